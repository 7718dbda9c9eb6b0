// Stand-in for OnMenuItemClickListener (obfuscated name c_2) of PowerMenu (com.skydoves.powermenu).
// Written from the app's calls.
package com.skydoves.powermenu;

public interface c_2<T> {

    void a(int position, T item);
}
