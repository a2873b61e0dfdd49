package myswitch;

/**
 * Hooks called before and after each spring system integration pass.
 */
public interface SpringSystemListener {
  void onBeforeIntegrate(BaseSpringSystem springSystem);
  void onAfterIntegrate(BaseSpringSystem springSystem);
}
