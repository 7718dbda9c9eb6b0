/*
 * Compares WishPlanItem records by lastUpdated, so that sorting puts the most recently updated
 * record first. Each value is formatted as a date string to whole seconds and parsed back, and
 * then the millisecond times are compared.
 */
package com.mivivel.wish.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 将时间戳转换成可以排序的格式
 */

public class WishPlanItemSort implements Comparator<WishPlanItem> {

    /**
     * @param TimeStamp  时间戳
     * @param dataFormat 需要转换成的格式
     */
    private String TimeStamp2Date(String TimeStamp, String dataFormat) {

        String res;

        // Treats the stamp as seconds, so a value of 5 becomes 5000 milliseconds.
        Long timmp_L = Long.parseLong(TimeStamp) * 1000;
        Date data = new Date(timmp_L);
        SimpleDateFormat select_Formart = new SimpleDateFormat(dataFormat);
        res = select_Formart.format(data);

        return res;
    }

    @Override
    public int compare(WishPlanItem o1, WishPlanItem o2) {

        String time1 = TimeStamp2Date(o1.lastUpdated + "", "yyyy-MM-dd HH:mm:ss");
        String time2 = TimeStamp2Date(o2.lastUpdated + "", "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = format.parse(time1);
            Date dt2 = format.parse(time2);
            // The larger time sorts first: lastUpdated 200 against 100 returns -1, which puts o1
            // ahead.
            if (dt1.getTime() - dt2.getTime() > 0) {
                return -1;
            } else if (dt1.getTime() - dt2.getTime() < 0) {
                return 1;
            } else {
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only reached after a parse failure, which is printed, and the pair is then treated as
        // equal.
        return 0;
    }
}
