// Stand-in for LeanCloud ChatKit's image screen: shows a chat image full size, from its local path
// or else its URL.
package cn.leancloud.chatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.leancloud.chatkit.utils.ChatConstants;

import com.squareup.picasso.Picasso;

import java.io.File;

public class LCIMImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        String localPath = getIntent().getStringExtra(ChatConstants.IMAGE_LOCAL_PATH);
        String url = getIntent().getStringExtra(ChatConstants.IMAGE_URL);
        if (!TextUtils.isEmpty(localPath)) {
            Picasso.with(this).load(new File(localPath)).into(imageView);
        } else if (!TextUtils.isEmpty(url)) {
            Picasso.with(this).load(url).into(imageView);
        }
    }
}
