/*
 * Holds one value of a date picker column together with its kind, and shows it with a year, month
 * or day suffix.
 */
package com.soldenor.mlplayer.wheel;

/**
 * 日期滚轮的一项：年、月或日的数值
 */
public class DateItem {

    public static final int TYPE_YEAR = 0;
    public static final int TYPE_MONTH = 1;
    public static final int TYPE_DAY = 2;

    private final int type;
    private final int value;

    public DateItem(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getShowText() {
        switch (type) {
            case TYPE_YEAR:
                return value + "年";
            case TYPE_MONTH:
                return value + "月";
            // Any type other than year or month, including unknown ones, gets the day suffix.
            default:
                return value + "日";
        }
    }
}
