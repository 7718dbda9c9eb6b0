package com.mivivel.wish.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.mivivel.wish.R;

/**
 * 版本更新提示，样式同 CommonDialog：右边“更新”，左边“以后再说”为关闭按钮，强制更新时可隐藏关闭按钮并禁止取消。
 */
public class AppUpdateDialog extends CommonDialog {

    public AppUpdateDialog(Context context) {
        super(context);
    }

    public static class Builder extends CommonDialog.Builder {
        private boolean cancelable = true;
        private boolean closeButtonVisible = true;

        public Builder(Context context) {
            super(context);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCloseButtonVisible(boolean visible) {
            this.closeButtonVisible = visible;
            return this;
        }

        /**
         * 关闭按钮的监听
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            setNegativeButton("以后再说", listener);
            return this;
        }

        @Override
        public AppUpdateDialog create() {
            AppUpdateDialog dialog = new AppUpdateDialog(context);
            apply(dialog);
            dialog.setCancelable(cancelable);
            if (!closeButtonVisible) {
                dialog.findViewById(R.id.dialog_negative).setVisibility(View.GONE);
            }
            return dialog;
        }
    }
}
