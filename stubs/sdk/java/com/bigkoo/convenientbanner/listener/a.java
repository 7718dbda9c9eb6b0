// Stand-in for the page click listener (obfuscated name listener.a) of ConvenientBanner
// (com.bigkoo.convenientbanner). Written from the app's calls.
package com.bigkoo.convenientbanner.listener;

public interface a {

    void a(int position);
}
