package com.mivivel.wish.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从底部弹出的选项菜单：每个选项一行，最下面是取消。点选项回调 OnItemClickListener 并关闭。
 */
public class ActionSheet extends Dialog {

    public ActionSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static Builder createBuilder(Context context) {
        return new Builder(context);
    }

    public interface OnItemClickListener {
        void onItemClick(ActionSheet actionSheet, int index);
    }

    public static class Builder {
        private Context context;
        private int theme;
        private String[] titles = new String[0];
        private String cancelTitle = "取消";
        private OnItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.titles = titles;
            return this;
        }

        public Builder setCancelButtonTitle(String title) {
            this.cancelTitle = title;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            Context themed = theme != 0 ? new ContextThemeWrapper(context, theme) : context;
            final ActionSheet sheet = new ActionSheet(themed);
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout root = new LinearLayout(themed);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.parseColor("#F2F2F2"));
            for (int i = 0; i < titles.length; i++) {
                final int index = i;
                TextView item = createItem(themed, titles[i]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
                lp.bottomMargin = (int) density;
                root.addView(item, lp);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheet.dismiss();
                        if (listener != null) {
                            listener.onItemClick(sheet, index);
                        }
                    }
                });
            }
            TextView cancel = createItem(themed, cancelTitle);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
            lp.topMargin = (int) (8 * density);
            root.addView(cancel, lp);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheet.dismiss();
                }
            });
            sheet.setContentView(root);
            Window window = sheet.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            sheet.show();
            return sheet;
        }

        private TextView createItem(Context ctx, String text) {
            TextView view = new TextView(ctx);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(16);
            view.setTextColor(Color.parseColor("#333333"));
            view.setBackgroundColor(Color.WHITE);
            return view;
        }
    }
}
