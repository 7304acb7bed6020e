/*
 * Holds eighteen public static int values, each the decimal form of the hex in its name. All share
 * the high bytes 0x7f06, so the smallest, color_7f060032, is 2131099648 + 50 = 2131099698.
 */
package com.bridevan.football;

public final class R$color {
    public static int color_7f060032=2131099698;
    public static int color_7f060034=2131099700;
    public static int color_7f060038=2131099704;
    public static int color_7f060039=2131099705;
    public static int color_7f06003b=2131099707;
    public static int color_7f06003e=2131099710;
    public static int color_7f06003f=2131099711;
    public static int color_7f060040=2131099712;
    public static int color_7f060042=2131099714;
    public static int color_7f060043=2131099715;
    public static int color_7f060044=2131099716;
    public static int color_7f060046=2131099718;
    public static int color_7f06004b=2131099723;
    public static int color_7f060052=2131099730;
    public static int color_7f060054=2131099732;
    public static int color_7f060056=2131099734;
    /**
     * The entry number jumps here from 0x56 to 0x348, so the values are not contiguous: 0x348 is
     * 840, and 2131099648 + 840 = 2131100488.
     */
    public static int color_7f060348=2131100488;
    public static int color_7f060349=2131100489;
}
