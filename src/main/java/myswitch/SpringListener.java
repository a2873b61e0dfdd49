/*
 * Redeclares Rebound's four spring callbacks on an interface of the same name in this package.
 */
package myswitch;

import com.facebook.rebound.Spring;

public interface SpringListener extends com.facebook.rebound.SpringListener {
  void onSpringUpdate(Spring spring);
  void onSpringAtRest(Spring spring);
  void onSpringActivate(Spring spring);
  void onSpringEndStateChange(Spring spring);
}
