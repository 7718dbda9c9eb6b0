/*
 * A dialog without a title bar, plus a Builder that collects the title, message and two button
 * texts with their listeners. create() inflates dialog_common and binds these onto it. A button
 * with a listener calls it with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE and does not
 * dismiss. A button without a listener only dismisses.
 */
package com.mivivel.wish.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivivel.wish.R;

/**
 * 通用提示框：标题、内容和左右两个按钮。按钮只回调监听器，由监听器决定是否关闭；没有监听器的按钮点了就关闭。
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
        // The feature has to be requested before any content is set. apply() sets the content only
        // after this constructor has run, so the order holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        protected Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            // Resource ids are resolved to strings at once, with the builder's context.
            this.title = context.getString(resId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            this.message = context.getString(resId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(resId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            // Calling this again replaces both the text and the listener.
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(resId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CommonDialog create() {
            CommonDialog dialog = new CommonDialog(context);
            // Each call builds a new dialog from the builder's current state, so one builder can
            // produce several dialogs.
            apply(dialog);
            return dialog;
        }

        public CommonDialog build() {
            return create();
        }

        /**
         * 把标题、内容和按钮装到对话框上；没有文字的部分隐藏
         */
        protected void apply(final Dialog dialog) {
            // The layout must hold all four ids. findViewById gives null for a missing one, and
            // the casts and calls below then throw.
            dialog.setContentView(R.layout.dialog_common);
            TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
            TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);
            titleView.setText(title);
            // TextUtils.isEmpty treats null and "" alike, so either one hides the title.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            bindButton(dialog, (Button) dialog.findViewById(R.id.dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) dialog.findViewById(R.id.dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
        }

        private void bindButton(final Dialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides a button. An empty string still shows an empty button, unlike the
            // title and message.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This branch leaves the dialog open, so a listener that wants it closed must
                    // call dismiss itself.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
