// Stand-in for the page holder creator (obfuscated name a.a) of ConvenientBanner
// (com.bigkoo.convenientbanner). Written from the app's calls.
package com.bigkoo.convenientbanner.a;

public interface a {

    /** Makes a new page holder (a b). */
    Object a();
}
