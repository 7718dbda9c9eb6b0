/*
 * Shows an image message with an optional question above it, in a rounded image view whose box
 * size comes from two dimension resources. initView reads those sizes once into static fields,
 * adds the layout, and opens the image viewer on tap. bind sets the question text and the matching
 * background, and fits the picture into a portrait or landscape box by its aspect ratio. It then
 * loads the picture with Picasso, rotating local files by their EXIF orientation.
 */
package cn.leancloud.chatkit.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.activity.LCIMImageActivity;
import cn.leancloud.chatkit.utils.ChatConstants;
import cn.leancloud.chatkit.utils.LogUtil;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.squareup.picasso.Picasso;
import com.mivivel.library.ImageRoundView;
import com.mivivel.wish.R;

import java.io.File;
import java.io.IOException;

public class MasterImageHolder extends ChatItemHolder {
    protected ImageRoundView imageView;
    protected TextView textView;
    protected LinearLayout container;
    /**
     * Shared by all instances. A value of 0 means the size has not yet been read from resources.
     */
    private static int imageHeight = 0;
    private static int imageWidth = 0;

    public MasterImageHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    /**
     * 读取指定图片的旋转角度
     *
     * @param path
     *         图片绝对路径
     *
     * @return 图片的旋转角度
     */
    public static int readOrientation(String path) {
        // Only the three plain rotation EXIF values map to degrees. Normal, missing and mirrored
        // orientations give 0, as does a file that cannot be read, after its stack trace is
        // printed.
        int orientation = 0;
        try {
            ExifInterface mExifInterface = new ExifInterface(path);
            if (mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            } else if (mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
            } else if (mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return orientation;
    }

    @Override
    public void initView() {
        super.initView();

        // Only the first holder reads the dimensions, and later holders reuse the static values.
        if (imageHeight <= 0) {
            imageHeight = (int) getContext().getResources().getDimension(R.dimen.chat_image_height);
            imageWidth = (int) getContext().getResources().getDimension(R.dimen.chat_image_width);
        }
        contentLayout.addView(View.inflate(getContext(), R.layout.lcim_chat_item_master_image_layout, null));
        container = (LinearLayout) itemView.findViewById(R.id.chat_master_image_lay);
        textView = (TextView) itemView.findViewById(R.id.chat_problem);
        imageView = (ImageRoundView) itemView.findViewById(R.id.chat_item_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), LCIMImageActivity.class);
                    intent.setPackage(getContext().getPackageName());
                    // The viewer gets the path and URL of the message bound at tap time, as for
                    // plain image rows.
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
        AVIMMessage message = (AVIMMessage) data;
        // The placeholder is set first so a reused row shows no stale picture. When the message
        // has neither a path nor a URL, nothing replaces it.
        imageView.setImageResource(R.drawable.chat_img_default);
        if (message instanceof AVIMImageMessage) {
            AVIMImageMessage imageMessage = (AVIMImageMessage) message;
            String localPath = imageMessage.getLocalFilePath();
            String text = imageMessage.getText();
            // A question switches the container to the left bubble background. Without one, the
            // container gets a separate shape background.
            if (!TextUtils.isEmpty(text)) {
                textView.setText("问题：" + text);
                textView.setVisibility(View.VISIBLE);
                container.setBackgroundResource(R.drawable.lcim_chat_item_left_bg);
            } else {
                textView.setVisibility(View.GONE);
                container.setBackgroundResource(R.drawable.chat_master_image_shape_bg);
            }

            double height = imageMessage.getHeight();
            double width = imageMessage.getWidth();
            //设置宽高
            double maxHeight = imageHeight;
            double maxWidth = imageWidth;
            if (0 != height && 0 != width) {
                double ratio = height / width;

                // Tall or square images (ratio at least 1) use the configured box as it is. Wide
                // images swap its sides, so the box turns sideways with the image.
                if(ratio >= 1){
                    maxHeight = imageHeight;
                    maxWidth =  imageWidth;

                }else{
                    maxHeight =  imageWidth;
                    maxWidth = imageHeight;
                }

                // The image is scaled to touch the box, up as well as down. Example with a box 200
                // wide and 300 high: a 1000 by 2000 image has ratio 2, which is at least 1.5, so
                // height is 300 and width 150. A 2000 by 1000 image uses a box 300 wide and 200
                // high; its ratio 0.5 is below 0.667, so width is 300 and height 150.
                if (ratio >= (maxHeight / maxWidth)) {
                    height = maxHeight;
                    width = height / ratio;
                } else {
                    width = maxWidth;
                    height = width * ratio;
                }
            } else {
                // If either size is missing, the configured box is used unchanged.
                height = maxHeight;
                width = maxWidth;
            }
            imageView.getLayoutParams().height = (int) height;
            imageView.getLayoutParams().width = (int) width;

            if (!TextUtils.isEmpty(localPath)) {
                int angle = readOrientation(localPath);
                // Only local files are rotated by their EXIF angle. The resize target is the
                // truncated box from the layout params, with no crop.
                Picasso.with(getContext().getApplicationContext()).load(new File(localPath)).rotate((float) angle).resize(imageView.getLayoutParams().width, imageView.getLayoutParams().height).into(imageView);
            } else if (!TextUtils.isEmpty(imageMessage.getFileUrl())) {
                Picasso.with(getContext().getApplicationContext()).load(imageMessage.getFileUrl()).resize( imageView.getLayoutParams().width, imageView.getLayoutParams().height).into(imageView);
            }
        }
    }
}
