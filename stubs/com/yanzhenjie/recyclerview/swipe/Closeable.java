/*
 * Stand-in for the older Closeable of recyclerview-swipe, which the only version served (1.1.4)
 * lacks: OnSwipeMenuItemClickListener maps it to 1.1.4's SwipeMenuBridge.closeMenu().
 */
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {
    void smoothCloseMenu();
}
