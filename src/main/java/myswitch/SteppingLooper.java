/*
 * Drives a Rebound spring system through explicit calls to step instead of a frame clock.
 */
package myswitch;

import com.facebook.rebound.SpringLooper;

public class SteppingLooper extends SpringLooper {
  private long mLastTime;
  private boolean mStarted;

  @Override
  public void start() {
    mStarted = true;
    mLastTime = 0;
  }

  @Override
  public void stop() {
    mStarted = false;
  }

  /**
   * Adds timeDelta to a clock that start resets to 0, then runs one loop at that time: after
   * start, step(16) calls loop(16). Returns false before start or when no system is attached,
   * otherwise whether the system is idle.
   */
  public boolean step(long timeDelta) {

    if (mSpringSystem == null || !mStarted) {
      return false;
    }

    long currentTime = mLastTime + timeDelta;
    mSpringSystem.loop(currentTime);
    mLastTime = currentTime;

    return mSpringSystem.getIsIdle();
  }
}
