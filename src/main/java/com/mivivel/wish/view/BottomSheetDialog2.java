package com.mivivel.wish.view;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;

/**
 * 从底部弹出的面板（选学校、选批次等），即 design 库的 BottomSheetDialog。
 */
public class BottomSheetDialog2 extends BottomSheetDialog {

    public BottomSheetDialog2(Context context) {
        super(context);
    }
}
