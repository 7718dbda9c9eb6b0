// Stand-in for the menu item (obfuscated name a) of the TopRightMenu popup (com.zaaach.toprightmenu):
// its text and the values the app keeps with it. Written from the app's calls; obfuscated names kept.
package com.zaaach.toprightmenu;

public class a {
    /** A value kept with the item. */
    public String b;
    /** The text shown. */
    public String c;
    /** A level kept with the item. */
    public int d;
    /** A university id kept with the item. */
    public String e;

    public a(String text) {
        this.c = text;
    }

    public a(String text, String value) {
        this.c = text;
        this.b = value;
    }

    public a(String text, int level, String university) {
        this.c = text;
        this.d = level;
        this.e = university;
    }
}
