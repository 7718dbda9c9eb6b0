// Stand-in for ShareSDK's ShareContentCustomizeCallback: adapts the content to the chosen channel.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
