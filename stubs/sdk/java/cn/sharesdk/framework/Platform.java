// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): a share channel and the content handed
// to it.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private final int sortId;

    public Platform(int sortId) {
        this.sortId = sortId;
    }

    public int getSortId() {
        return sortId;
    }

    /** The content of one share, by field name. */
    public static class ShareParams extends HashMap<String, Object> {

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }

        public void setTitle(String title) {
            put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setSiteUrl(String siteUrl) {
            put("siteUrl", siteUrl);
        }
    }
}
