// Stand-in for the RefreshLayout interface (obfuscated name a.j) of SmartRefreshLayout
// (com.scwang.smartrefresh): what a load-more listener may call back. Written from the app's calls.
package com.scwang.smartrefresh.layout.a;

public interface j {

    /** Ends the load started for the listener. */
    void b();
}
