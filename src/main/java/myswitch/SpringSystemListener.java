/*
 * Redeclares Rebound's before-integrate and after-integrate callbacks on a same-named interface in
 * this package.
 */
package myswitch;

import com.facebook.rebound.BaseSpringSystem;

public interface SpringSystemListener extends com.facebook.rebound.SpringSystemListener {
  void onBeforeIntegrate(BaseSpringSystem springSystem);
  void onAfterIntegrate(BaseSpringSystem springSystem);
}
