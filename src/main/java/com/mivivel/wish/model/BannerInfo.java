/*
 * Wrapper whose only field is the list of banner entries.
 */
package com.mivivel.wish.model;

import java.util.List;

public class BannerInfo {
    public List<BannerItem> banners;
}
