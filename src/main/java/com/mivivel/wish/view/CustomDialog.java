/*
 * Single-button dialog whose Builder overrides create() to construct a CustomDialog and pass it to
 * apply. build() only returns create(), so both entry points give the same subclass with the same
 * settings.
 */
package com.mivivel.wish.view;

import android.content.Context;

/**
 * 单按钮提示框，样式同 CommonDialog。
 */
public class CustomDialog extends CommonDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder extends CommonDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            apply(dialog);
            return dialog;
        }

        @Override
        public CustomDialog build() {
            return create();
        }
    }
}
