// Stand-in for the option picker popup (obfuscated name com.bruce.pickerview.a.a) of the pickerview
// library: a bottom dialog listing the options and a confirm button that hands the picked one back.
// Written from the app's calls; obfuscated names kept (the builder is a_2, Java has no nested a in a).
package com.bruce.pickerview.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class a<T> {

    /** Told the position and the option picked. */
    public interface b<T> {
        void a(int position, T item);
    }

    /** Builds the popup. */
    public static class a_2<T> {
        private final Context context;
        private String confirmText = "确定";
        private int buttonTextSize = 16;
        private int optionTextSize = 18;
        private int confirmColor = Color.BLACK;

        public a_2(Context context) {
            this.context = context;
        }

        /** Text of the confirm button. */
        public a_2<T> a(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        /** Text size of the buttons, in sp. */
        public a_2<T> b(int size) {
            this.buttonTextSize = size;
            return this;
        }

        /** Text size of the options, in sp. */
        public a_2<T> c(int size) {
            this.optionTextSize = size;
            return this;
        }

        /** Colour of the confirm button. */
        public a_2<T> a(int color) {
            this.confirmColor = color;
            return this;
        }

        public a<T> a() {
            return new a<T>(this);
        }
    }

    private final a_2<T> builder;
    private List<T> options = new ArrayList<>();
    private int position;
    private b<T> listener;

    private a(a_2<T> builder) {
        this.builder = builder;
    }

    /** The options and the one picked at first. */
    public void a(List<T> options, int position) {
        this.options = options;
        this.position = position;
    }

    public void a(b<T> listener) {
        this.listener = listener;
    }

    /** Shows the popup at the bottom of the activity. */
    public void a(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setTextSize(builder.buttonTextSize);
        cancel.setPadding(pad, pad, pad, pad);
        TextView confirm = new TextView(activity);
        confirm.setText(builder.confirmText);
        confirm.setTextSize(builder.buttonTextSize);
        confirm.setTextColor(builder.confirmColor);
        confirm.setPadding(pad, pad, pad, pad);
        confirm.setGravity(Gravity.END);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        final ListView list = new ListView(activity);
        List<String> texts = new ArrayList<>();
        for (T option : options) {
            texts.add(textOf(option));
        }
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, texts) {
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(pos, convertView, parent);
                view.setTextSize(builder.optionTextSize);
                return view;
            }
        });
        if (position >= 0 && position < options.size()) {
            list.setItemChecked(position, true);
            list.setSelection(position);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                position = pos;
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (220 * activity.getResources().getDisplayMetrics().density)));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null && position >= 0 && position < options.size()) {
                    listener.a(position, options.get(position));
                }
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /** The text shown for an option: itself if text, else its first public text field. */
    private static String textOf(Object option) {
        if (option instanceof CharSequence) {
            return option.toString();
        }
        for (Field field : option.getClass().getFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                try {
                    Object value = field.get(option);
                    return value == null ? "" : value.toString();
                } catch (IllegalAccessException e) {
                    break;
                }
            }
        }
        return String.valueOf(option);
    }
}
