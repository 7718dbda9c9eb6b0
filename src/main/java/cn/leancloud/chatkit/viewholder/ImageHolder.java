/*
 * Shows an image message as a picture sized to fit within 300 by 400 pixels inside the chat row.
 * initView adds the image layout to the base row's content area, gives the picture a bubble
 * background for its side, and opens the image viewer on tap. bind resets the picture to a
 * placeholder and sizes the view while keeping the aspect ratio. It then loads the picture with
 * Picasso from the local file if there is one, otherwise from the URL.
 */
package cn.leancloud.chatkit.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.leancloud.chatkit.activity.LCIMImageActivity;
import cn.leancloud.chatkit.utils.ChatConstants;
import cn.leancloud.chatkit.utils.LogUtil;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;

import java.io.File;

public class ImageHolder extends ChatItemHolder {
    protected ImageView imageView;

    public ImageHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        // The image layout is added into the base row's content area, so the image view is found
        // through itemView afterwards.
        contentLayout.addView(View.inflate(getContext(), R.layout.lcim_chat_item_image_layout, null));
        imageView = (ImageView) itemView.findViewById(R.id.chat_item_image_view);
        if (isLeft) {
            imageView.setBackgroundResource(R.drawable.lcim_chat_item_left_bg);
        } else {
            imageView.setBackgroundResource(R.drawable.lcim_chat_item_right_bg);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), LCIMImageActivity.class);
                    intent.setPackage(getContext().getPackageName());
                    // Both the local path and the remote URL of the message bound at tap time are
                    // passed to the viewer.
                    intent.putExtra(ChatConstants.IMAGE_LOCAL_PATH, ((AVIMImageMessage) message).getLocalFilePath());
                    intent.putExtra(ChatConstants.IMAGE_URL, ((AVIMImageMessage) message).getFileUrl());
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    if (LogUtil.debugEnabled) Log.i(ChatConstants.LOG_TAG, exception.toString());
                }
            }
        });

    }

    @Override
    public void bind(Object data, int pos) {
        super.bind(data, pos);
        // Reset first so a reused row does not show the previous message's picture while the new
        // one loads.
        imageView.setImageResource(R.drawable.chat_img_default);
        AVIMMessage message = (AVIMMessage) data;
        if (message instanceof AVIMImageMessage) {
            AVIMImageMessage imageMessage = (AVIMImageMessage) message;
            String localPath = imageMessage.getLocalFilePath();
            double height = imageMessage.getHeight();
            double width = imageMessage.getWidth();
            //设置宽高
            double maxHeight = 400;
            double maxWidth = 300;
            // Example: a 600 wide, 1200 high image has ratio 2, which is above 400/300, so height
            // is capped at 400 and width becomes 200. A 1200 by 600 image has ratio 0.5, so width
            // becomes 300 and height 150. If width or height is missing, the full 300 by 400 box
            // is used.
            if (0 != height && 0 != width) {
                double ratio = height / width;
                if (ratio > (maxHeight / maxWidth)) {
                    height = (height > maxHeight) ? maxHeight : height;
                    width = height / ratio;
                } else {
                    width = (width > maxWidth) ? maxWidth : width;
                    height = width * ratio;
                }
            } else {
                height = maxHeight;
                width = maxWidth;
            }
            // The casts truncate, so 133.3 becomes 133. The same truncated values are used as the
            // Picasso resize target below.
            imageView.getLayoutParams().height =(int) height;
            imageView.getLayoutParams().width = (int) width;

            // A local file takes precedence over the URL. centerCrop fills the computed box
            // exactly.
            if (!TextUtils.isEmpty(localPath)) {
                Picasso.with(getContext().getApplicationContext()).load(new File(localPath)).resize((int) width, (int) height).centerCrop().into(imageView);
            } else if (!TextUtils.isEmpty(imageMessage.getFileUrl())) {
                Picasso.with(getContext().getApplicationContext()).load(imageMessage.getFileUrl()).resize((int) width, (int) height).centerCrop().into(imageView);
            } else {
                imageView.setImageResource(R.drawable.chat_img_default);
            }
        }
    }

}
