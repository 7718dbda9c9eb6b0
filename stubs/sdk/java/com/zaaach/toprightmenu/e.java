// Stand-in for the centred TopRightMenu popup (obfuscated name e, com.zaaach.toprightmenu): the same
// menu with a set width and one item marked as selected. Written from the app's calls; obfuscated
// names kept.
package com.zaaach.toprightmenu;

import android.app.Activity;
import android.view.View;

import java.util.List;

public class e extends g {

    /** Told the position and the item tapped. */
    public interface a extends g.a {
    }

    public e(Activity activity, int selected) {
        super(activity);
        this.selected = selected;
    }

    @Override
    public e a(boolean showIcon) {
        return this;
    }

    /** The width of the menu, in px. */
    @Override
    public e a(int width) {
        this.width = width;
        return this;
    }

    @Override
    public e b(boolean dim) {
        super.b(dim);
        return this;
    }

    @Override
    public e c(boolean animate) {
        super.c(animate);
        return this;
    }

    /** The animation style of the menu. */
    public e c(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    @Override
    public e a(List<com.zaaach.toprightmenu.a> items) {
        super.a(items);
        return this;
    }

    public e a(a listener) {
        super.a(listener);
        return this;
    }

    /** Marks the selected item. */
    public void b(int selected) {
        this.selected = selected;
    }

    @Override
    public e a(View anchor, int xOffset, int yOffset) {
        super.a(anchor, xOffset, yOffset);
        return this;
    }
}
