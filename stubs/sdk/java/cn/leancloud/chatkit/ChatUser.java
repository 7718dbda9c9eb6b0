// Stand-in for LeanCloud ChatKit's user profile (cn.leancloud.chatkit): a chat user's id and name.
package cn.leancloud.chatkit;

public class ChatUser {

    private final String userId;
    private final String name;

    public ChatUser(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
