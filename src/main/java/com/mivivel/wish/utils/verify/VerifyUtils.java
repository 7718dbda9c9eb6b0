/*
 * Shows a new slider puzzle dialog for the given activity, with the listener attached before show
 * so it receives the result.
 */
package com.mivivel.wish.utils.verify;

import android.app.Activity;

import com.mivivel.wish.utils.verify.widget.BlockPuzzleDialog;

public class VerifyUtils {

    /**
     * 弹出滑块验证框
     */
    public static void blockPuzzleDialog(Activity mActivity, BlockPuzzleDialog.OnResultsListener listener) {
        BlockPuzzleDialog blockPuzzleDialog = new BlockPuzzleDialog(mActivity);
        blockPuzzleDialog.setOnResultsListener(listener);
        blockPuzzleDialog.show();
    }
}
