// Stand-in for React Native's LifecycleEventListener: told when the hosting activity resumes,
// pauses and when the host is destroyed.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
