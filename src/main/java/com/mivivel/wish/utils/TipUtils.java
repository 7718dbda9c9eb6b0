/*
 * Shows user feedback: a titled dialog whose single button dismisses it, and toasts with custom
 * layouts centred on screen. Each toast method hands its work to the activity's UI thread, so
 * callers may be on any thread, inflates its layout there and attaches it to a Toast created from
 * the application context. The icon variants use toast_common with an icon and a long duration;
 * the text-only variant uses toast_check with a short one.
 */
package com.mivivel.wish.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.wish.R;
import com.mivivel.wish.WishApplication;
import com.mivivel.wish.view.CustomDialog;

public class TipUtils {
    /**
     * Builds a CustomDialog with the shared title, the given text and the btn_sure button, whose
     * listener only dismisses the dialog, then shows it at once.
     */
    public static void createDialog(Context context, String tip) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.dialog_title)
                .setMessage(tip).setPositiveButton(R.string.btn_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same dialog as the two-argument form, but the button label comes from resId.
     */
    public static void createDialog(Context context, String tip, @StringRes int resId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.dialog_title)
                .setMessage(tip).setPositiveButton(resId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The parameters are copied into finals so the anonymous Runnable can capture them; the layout
     * is inflated with a null parent, so it gets no layout params from a container.
     */
    public static void showToast(Activity activity, String text, int imgId) {
        final Activity mActivity = activity;
        final String message = text;
        final int iconResId = imgId;
        // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
        // posts it to the main queue, so the toast may appear after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View toastRoot = inflater.inflate(R.layout.toast_common, null);
                ImageView img = (ImageView) toastRoot.findViewById(R.id.toast_icon);
                TextView txt = (TextView) toastRoot.findViewById(R.id.toast_txt);
                img.setImageResource(iconResId);
                txt.setText(message);

                // The Toast is created on the application context while its view comes from the
                // activity's inflater; centre gravity with zero offsets and LENGTH_LONG replace
                // the defaults.
                Toast toast = new Toast(WishApplication.getInstance());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastRoot);
                toast.show();
            }
        });
    }

    /**
     * Like the String overload, but the message is resolved with getString inside the Runnable on
     * the UI thread, so an unknown resId throws there, not at the call site.
     */
    public static void showToast(Activity activity, int messageResId, int imgId) {
        final Activity mActivity = activity;
        final int resId = messageResId;
        final int iconResId = imgId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View toastRoot = inflater.inflate(R.layout.toast_common, null);
                ImageView img = (ImageView) toastRoot.findViewById(R.id.toast_icon);
                TextView txt = (TextView) toastRoot.findViewById(R.id.toast_txt);
                img.setImageResource(iconResId);
                txt.setText(mActivity.getString(resId));

                Toast toast = new Toast(WishApplication.getInstance());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastRoot);
                toast.show();
            }
        });
    }

    /**
     * Takes the same steps as showToast(Activity, String, int): toast_common layout, icon,
     * centred, long duration.
     */
    public static void showIconToast(Activity activity, String text, int imgId) {
        final Activity mActivity = activity;
        final String message = text;
        final int iconResId = imgId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View toastRoot = inflater.inflate(R.layout.toast_common, null);
                ImageView img = (ImageView) toastRoot.findViewById(R.id.toast_icon);
                TextView txt = (TextView) toastRoot.findViewById(R.id.toast_txt);
                img.setImageResource(iconResId);
                txt.setText(message);

                Toast toast = new Toast(WishApplication.getInstance());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastRoot);
                toast.show();
            }
        });
    }

    /**
     * Takes the same steps as showToast(Activity, int, int), resolving the text on the UI thread.
     */
    public static void showIconToast(Activity activity, int messageResId, int imgId) {
        final Activity mActivity = activity;
        final int resId = messageResId;
        final int iconResId = imgId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View toastRoot = inflater.inflate(R.layout.toast_common, null);
                ImageView img = (ImageView) toastRoot.findViewById(R.id.toast_icon);
                TextView txt = (TextView) toastRoot.findViewById(R.id.toast_txt);
                img.setImageResource(iconResId);
                txt.setText(mActivity.getString(resId));

                Toast toast = new Toast(WishApplication.getInstance());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastRoot);
                toast.show();
            }
        });
    }

    /**
     * Text-only variant: uses the toast_check layout and its toast_content view, sets no icon, and
     * shows for LENGTH_SHORT.
     */
    public static void showToast(Activity activity, String text) {
        final Activity mActivity = activity;
        final String message = text;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View toastRoot = inflater.inflate(R.layout.toast_check, null);
                TextView txt = (TextView) toastRoot.findViewById(R.id.toast_content);
                txt.setText(message);

                Toast toast = new Toast(WishApplication.getInstance());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastRoot);
                toast.show();
            }
        });
    }
}
