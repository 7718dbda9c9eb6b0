// Stand-in for FilterCheckedTextView of the baiiu filter menu (com.baiiu.filter.view): a row of a
// filter list that shows whether it is the chosen one. Written from the app's calls.
package com.baiiu.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class FilterCheckedTextView extends CheckedTextView {

    public FilterCheckedTextView(Context context) {
        this(context, null);
    }

    public FilterCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setTextColor(checked ? 0xFF59B4FF : 0xFF333333);
        setBackgroundColor(checked ? 0xFFFFFFFF : 0x00000000);
    }
}
