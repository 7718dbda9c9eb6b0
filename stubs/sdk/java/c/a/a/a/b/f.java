// Stand-in for MPAndroidChart's IValueFormatter under the second shrink (c.a.a.a = charting, name
// f). The app implements it with the entry typed either as n or as Entry.
package c.a.a.a.b;

import c.a.a.a.f.j;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.n;

public interface f {

    default String a(float value, n entry, int dataSetIndex, j viewPortHandler) {
        return String.valueOf(value);
    }

    default String a(float value, Entry entry, int dataSetIndex, j viewPortHandler) {
        return String.valueOf(value);
    }
}
