// Stand-in for the Easemob chat SDK 2.x interface EMEventListener.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
