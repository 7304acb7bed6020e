/*
 * Holds one public static int, equal to 0x7f1302f0, which is 2131952368.
 */
package com.bridevan.football;

public final class R$style {
    public static int style_7f1302f0=2131952368;
}
