// Stand-in for LeanCloud ChatKit's FileDownloader, which fetches a message's file to a local path.
// No IM service here, so there is no message file to fetch: the callback, if any, gets an error.
package cn.leancloud.chatkit.cache;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;

public class FileDownloader {

    public static void download(String url, String localPath, AVCallback<Void> callback) {
        if (callback != null) {
            callback.done(null, new AVException("no chat service: " + url));
        }
    }
}
