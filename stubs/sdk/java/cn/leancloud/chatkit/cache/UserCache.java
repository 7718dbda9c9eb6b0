// Stand-in for LeanCloud ChatKit's UserCache: chat users by id. No profile service here, so a user
// not yet known is made from its id.
package cn.leancloud.chatkit.cache;

import cn.leancloud.chatkit.ChatUser;

import com.avos.avoscloud.AVCallback;

import java.util.HashMap;
import java.util.Map;

public class UserCache {

    private static final UserCache instance = new UserCache();

    private final Map<String, ChatUser> users = new HashMap<>();

    public static UserCache getInstance() {
        return instance;
    }

    public synchronized void getUser(String id, AVCallback<ChatUser> callback) {
        ChatUser user = users.get(id);
        if (user == null) {
            user = new ChatUser(id, id);
            users.put(id, user);
        }
        callback.done(user, null);
    }
}
