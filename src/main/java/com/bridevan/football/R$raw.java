/*
 * Holds one public static int, raw_7f110000, equal to 0x7f110000, which is 2131820544.
 */
package com.bridevan.football;

public final class R$raw {
    public static int raw_7f110000=2131820544;
}
