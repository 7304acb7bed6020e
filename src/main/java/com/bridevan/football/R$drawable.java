/*
 * Holds public static int values named by their own hex form; for example, drawable_7f0800f6 is
 * 0x7f0800f6, which is 2131230966. Every value starts with 0x7f08, and they range from 2131230843
 * to 2131231172. The fields are mutable statics, not compile-time constants. So they are read from
 * this class at run time, cannot serve as switch case labels, and any reassignment is seen by
 * every later reader.
 */
package com.bridevan.football;

public final class R$drawable {
    /**
     * Worked case: 0x7f080000 is 2131230720 and 0xf6 is 246, so the sum is 2131230966.
     */
    public static int drawable_7f0800f6=2131230966;
    public static int drawable_7f080102=2131230978;
    public static int drawable_7f080103=2131230979;
    public static int drawable_7f080104=2131230980;
    public static int drawable_7f080105=2131230981;
    public static int drawable_7f08010b=2131230987;
    public static int drawable_7f08010c=2131230988;
    public static int drawable_7f08010d=2131230989;
    public static int drawable_7f080112=2131230994;
    public static int drawable_7f080113=2131230995;
    public static int drawable_7f080114=2131230996;
    public static int drawable_7f080115=2131230997;
    public static int drawable_7f080116=2131230998;
    public static int drawable_7f080117=2131230999;
    public static int drawable_7f08014d=2131231053;
    public static int drawable_7f08014e=2131231054;
    public static int drawable_7f08015d=2131231069;
    public static int drawable_7f08015e=2131231070;
    public static int drawable_7f080196=2131231126;
    public static int drawable_7f080197=2131231127;
    public static int drawable_7f08019a=2131231130;
    public static int drawable_7f08019b=2131231131;
    public static int drawable_7f08019c=2131231132;
    public static int drawable_7f08019d=2131231133;
    public static int drawable_7f08019e=2131231134;
    public static int drawable_7f0801a1=2131231137;
    /**
     * From here down to drawable_7f0801c4, the declarations alternate between a low run starting
     * at 0x7b and a high run starting at 0x1a2. Declaration order changes no value, because each
     * field spells its own. 0x7b is 123, and 2131230720 + 123 = 2131230843, the smallest value in
     * the class.
     */
    public static int drawable_7f08007b=2131230843;
    public static int drawable_7f0801a2=2131231138;
    public static int drawable_7f08007c=2131230844;
    public static int drawable_7f0801ab=2131231147;
    public static int drawable_7f080081=2131230849;
    public static int drawable_7f0801ac=2131231148;
    public static int drawable_7f080082=2131230850;
    public static int drawable_7f0801af=2131231151;
    public static int drawable_7f080084=2131230852;
    public static int drawable_7f0801b0=2131231152;
    public static int drawable_7f080092=2131230866;
    public static int drawable_7f0801b4=2131231156;
    public static int drawable_7f080093=2131230867;
    public static int drawable_7f0801b5=2131231157;
    public static int drawable_7f080094=2131230868;
    public static int drawable_7f0801c3=2131231171;
    public static int drawable_7f0800ab=2131230891;
    /**
     * 0x1c4 is 452, so this holds 2131230720 + 452 = 2131231172, the largest value here. After it,
     * only the low run continues, from 0xb4 up to 0xf4.
     */
    public static int drawable_7f0801c4=2131231172;
    public static int drawable_7f0800b4=2131230900;
    public static int drawable_7f0800b5=2131230901;
    public static int drawable_7f0800b6=2131230902;
    public static int drawable_7f0800b7=2131230903;
    public static int drawable_7f0800ba=2131230906;
    public static int drawable_7f0800bc=2131230908;
    public static int drawable_7f0800d9=2131230937;
    public static int drawable_7f0800da=2131230938;
    public static int drawable_7f0800db=2131230939;
    public static int drawable_7f0800e3=2131230947;
    public static int drawable_7f0800e4=2131230948;
    public static int drawable_7f0800e5=2131230949;
    public static int drawable_7f0800e6=2131230950;
    public static int drawable_7f0800e7=2131230951;
    public static int drawable_7f0800ee=2131230958;
    public static int drawable_7f0800f3=2131230963;
    public static int drawable_7f0800f4=2131230964;
}
