/*
 * Holds eleven public static int values whose names give their hex form, all with high bytes
 * 0x7f0f. For example, mipmap_7f0f0009 is 2131689472 + 9 = 2131689481.
 */
package com.bridevan.football;

public final class R$mipmap {
    public static int mipmap_7f0f0009=2131689481;
    public static int mipmap_7f0f000e=2131689486;
    public static int mipmap_7f0f000f=2131689487;
    public static int mipmap_7f0f0010=2131689488;
    public static int mipmap_7f0f0011=2131689489;
    public static int mipmap_7f0f0013=2131689491;
    public static int mipmap_7f0f0015=2131689493;
    public static int mipmap_7f0f0016=2131689494;
    public static int mipmap_7f0f0017=2131689495;
    public static int mipmap_7f0f0018=2131689496;
    public static int mipmap_7f0f001c=2131689500;
}
