// Stand-in for LeanCloud ChatKit's conversation screen. No LeanCloud IM service here: it shows the
// conversation's title and that the chat is not available, and sends nothing.
package cn.leancloud.chatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class LCIMConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? "聊天" : title);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("聊天服务暂不可用");
        setContentView(textView);
    }
}
