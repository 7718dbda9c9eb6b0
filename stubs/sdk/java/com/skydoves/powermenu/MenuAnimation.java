// Stand-in for MenuAnimation of PowerMenu (com.skydoves.powermenu): how the menu appears. Written from
// the app's calls.
package com.skydoves.powermenu;

public enum MenuAnimation {
    SHOWUP_BOTTOM_RIGHT
}
