/*
 * Holds two public static int values, each the decimal form of the hex in its name.
 */
package com.bridevan.football;

public final class R$array {
    public static int array_7f030005=2130903045;
    public static int array_7f030006=2130903046;
}
