// Stand-in for the item click listener (obfuscated name b) of SpringActionMenu
// (com.lilei.springactionmenu). Written from the app's calls.
package com.lilei.springactionmenu;

public interface b {

    /** The item tapped: 0 is the centre button, 1 and on the items in the order added. */
    void a(int position);

    /** The menu opened (true) or closed (false). */
    void a(boolean open);
}
