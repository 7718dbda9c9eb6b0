// Stand-in for the OnLoadMoreListener (obfuscated name d.a_2) of SmartRefreshLayout
// (com.scwang.smartrefresh). Written from the app's calls.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.j;

public interface a_2 {

    /** The user scrolled past the end of the content: load the next page. */
    void i(j refreshLayout);
}
