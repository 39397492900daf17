// Stand-in for React Native's ViewManager: this project's package has no views, so nothing more is
// needed than the type.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
