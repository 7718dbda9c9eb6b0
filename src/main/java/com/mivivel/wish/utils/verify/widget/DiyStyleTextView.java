/*
 * A TextView that colors each part of its text matched by a stored regular expression. Every
 * setText call passes through the private setText, which records each match's start and text in
 * two parallel lists. It then covers each match with a span that paints it in the stored color.
 */
package com.mivivel.wish.utils.verify.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 按正则匹配到的文本单独修改颜色，暂不设置点击效果
 */

public class DiyStyleTextView extends AppCompatTextView {

    //缓存正则
    private String colorRegex = "";
    //缓存修改的颜色
    private int color = 0x00000000;
    //获取内容的下标集合
    private ArrayList<Integer> indexArr = new ArrayList<Integer>();
    //获取内容字段的集合
    private ArrayList<String> strArr = new ArrayList<String>();


    public DiyStyleTextView(Context context) {
        super(context);
    }

    public DiyStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置特殊文字的颜色改变
     * 特殊文字的正则
     * 特殊文字修改后的颜色
     */
    private DiyStyleTextView setColorRegex(String colorRegex, int color) {
        // Only stores the values; text already shown is not recolored until setText runs again.
        this.colorRegex = colorRegex;
        this.color = color;

        return this;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        //获取改变文字颜色的样式
        text = setText(text, false);
        super.setText(text, type);
    }

    private CharSequence setText(CharSequence charSequence, Boolean flag) {
        if (TextUtils.isEmpty(charSequence)) {
            if (flag) {
                //全局设置文字
                super.setText(charSequence);
            }
            return charSequence;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
        // The TextView constructor can call setText before this class's field initializers run, so
        // colorRegex may be null here; TextUtils.isEmpty treats null as empty and skips this
        // branch.
        if (!TextUtils.isEmpty(colorRegex)) {
            // Both lists are cleared so matches from earlier text are not reused; entry i in one
            // list belongs with entry i in the other.
            indexArr.clear();
            strArr.clear();
            //进行正则的筛选
            Pattern pattern = Pattern.compile(colorRegex);
            Matcher matcher = pattern.matcher(charSequence);
            while (matcher.find()) {
                //计算出内容的字端
                strArr.add(matcher.group());
                //计算出内容的下标
                indexArr.add(matcher.start());
            }

            for (int i = 0; i < indexArr.size(); i++) {
                int startIndex = indexArr.get(i);
                String colorString = strArr.get(i);
                // For the regex \d+ on "Pay 30 in 5", the matches are 30 at 4 and 5 at 10, giving
                // spans 4 to 6 and 10 to 11.
                int endIndex = startIndex + colorString.length();
                //设置文字的颜色
                spannableStringBuilder.setSpan(new TextViewClickSpan(colorString), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (flag) {
            //全局设置文字
            super.setText(spannableStringBuilder);
        }
        return spannableStringBuilder;
    }


    private class TextViewClickSpan extends ClickableSpan {

        public TextViewClickSpan(String colorString) {

        }

        @Override
        public void onClick(@NonNull View view) {

        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // The superclass sets the link color and underline; setting the color afterwards keeps
            // the underline and reads the outer color field at each draw, so a later color change
            // shows on redraw.
            ds.setColor(color);
        }
    }
}
