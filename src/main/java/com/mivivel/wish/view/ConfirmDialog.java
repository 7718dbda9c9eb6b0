/*
 * Confirm dialog built through a Builder whose left and right setters pass straight to the
 * negative and positive button setters. create() constructs a ConfirmDialog from the builder's
 * context and hands it to apply before returning it, so the builder yields this subclass rather
 * than the base dialog type.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认框，样式同 CommonDialog；左按钮即取消位，右按钮即确定位。
 */
public class ConfirmDialog extends CommonDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public static class Builder extends CommonDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Returns this Builder, so chained calls can still reach setRightButton.
         */
        public Builder setLeftButton(String text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        public Builder setRightButton(String text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        @Override
        public ConfirmDialog create() {
            ConfirmDialog dialog = new ConfirmDialog(context);
            apply(dialog);
            return dialog;
        }
    }
}
