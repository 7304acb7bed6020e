/*
 * Holds thirty-two public static int values, each the decimal form of the hex in its name. All
 * have high bytes 0x7f12, so they run from 2131886111 (0x7f12001f) to 2131886367 (0x7f12011f).
 * Being non-final, they are read from this class at run time and cannot serve as switch case
 * labels.
 */
package com.bridevan.football;

public final class R$string {
    public static int string_7f120112=2131886354;
    public static int string_7f120114=2131886356;
    public static int string_7f120115=2131886357;
    public static int string_7f120117=2131886359;
    public static int string_7f120118=2131886360;
    public static int string_7f12011f=2131886367;
    /**
     * Declaration order wraps here from 0x11f back to 0x1f. 0x1f is 31, and 2131886080 + 31 =
     * 2131886111, the smallest value in the class.
     */
    public static int string_7f12001f=2131886111;
    public static int string_7f120023=2131886115;
    public static int string_7f120025=2131886117;
    public static int string_7f120034=2131886132;
    public static int string_7f120038=2131886136;
    public static int string_7f120039=2131886137;
    public static int string_7f12003a=2131886138;
    public static int string_7f12003c=2131886140;
    public static int string_7f12003d=2131886141;
    public static int string_7f120059=2131886169;
    public static int string_7f12005a=2131886170;
    public static int string_7f12005c=2131886172;
    public static int string_7f120072=2131886194;
    public static int string_7f120074=2131886196;
    public static int string_7f120078=2131886200;
    public static int string_7f120084=2131886212;
    public static int string_7f120086=2131886214;
    public static int string_7f120098=2131886232;
    public static int string_7f1200f3=2131886323;
    public static int string_7f1200f4=2131886324;
    public static int string_7f1200f5=2131886325;
    public static int string_7f1200f8=2131886328;
    public static int string_7f1200f9=2131886329;
    public static int string_7f120102=2131886338;
    public static int string_7f120110=2131886352;
    public static int string_7f120111=2131886353;
}
