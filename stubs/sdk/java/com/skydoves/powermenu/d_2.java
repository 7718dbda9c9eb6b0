// Stand-in for PowerMenuItem (obfuscated name d_2) of PowerMenu (com.skydoves.powermenu): an item's
// title and whether it is the selected one. Written from the app's calls; obfuscated names kept.
package com.skydoves.powermenu;

public class d_2 {
    /** The title. */
    public String a;
    /** Whether it is the selected item. */
    public boolean b;

    public d_2(String title, boolean selected) {
        this.a = title;
        this.b = selected;
    }
}
