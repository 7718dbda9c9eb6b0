/*
 * Title-less dialog that inflates its layout in the constructor, exposes the name input directly,
 * and lets the caller attach click handlers to the two buttons. It sets no button handlers of its
 * own.
 */
package com.mivivel.wish.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.mivivel.wish.R;

/**
 * 保存志愿表时的命名框：输入框加“不保存”“保存”两个按钮，按钮的处理由调用方设置。
 */
public class EditNameDialog extends Dialog {
    private EditText editText;

    public EditNameDialog(Context context) {
        super(context);
        // requestWindowFeature must be called before setContentView; once content has been added,
        // the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_name);
        editText = (EditText) findViewById(R.id.et_wish_name);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setCancelListener(View.OnClickListener listener) {
        findViewById(R.id.btn_name_cancel).setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        findViewById(R.id.btn_name_confirm).setOnClickListener(listener);
    }
}
