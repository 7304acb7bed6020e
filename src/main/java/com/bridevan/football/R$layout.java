/*
 * Holds public static int values named layout_ plus a hex number, such as layout_7f0d0037, which
 * holds 0x7f0d0037. The values run from 2131558429 (0x7f0d001d) to 2131558668 (0x7f0d010c).
 * Declaration order interleaves several ascending runs, so adding or moving a line changes no
 * value. The fields are non-final statics: they cannot be switch case labels, and any reassignment
 * is seen by every later reader.
 */
package com.bridevan.football;

public final class R$layout {
    /**
     * Worked case: 0x7f0d0000 is 2131558400 and 0x37 is 55, so this holds 2131558455. It begins
     * the first of three runs that this row opens.
     */
    public static int layout_7f0d0037=2131558455;
    /**
     * 0xbe is 190, giving 2131558590. This middle run climbs by one per row up to 0xd7.
     */
    public static int layout_7f0d00be=2131558590;
    /**
     * 0xf2 is 242, so 2131558400 + 242 = 2131558642. This third run climbs by one per row up to
     * 0x10c.
     */
    public static int layout_7f0d00f2=2131558642;
    /**
     * The first run skips from 0x37 to 0x49, so no field here holds a value from 2131558456 to
     * 2131558472.
     */
    public static int layout_7f0d0049=2131558473;
    public static int layout_7f0d00bf=2131558591;
    public static int layout_7f0d00f3=2131558643;
    public static int layout_7f0d004a=2131558474;
    public static int layout_7f0d00c0=2131558592;
    public static int layout_7f0d00f4=2131558644;
    public static int layout_7f0d004b=2131558475;
    public static int layout_7f0d00c1=2131558593;
    public static int layout_7f0d00f5=2131558645;
    public static int layout_7f0d004c=2131558476;
    public static int layout_7f0d00c2=2131558594;
    public static int layout_7f0d00f6=2131558646;
    public static int layout_7f0d004d=2131558477;
    public static int layout_7f0d00c3=2131558595;
    public static int layout_7f0d00f7=2131558647;
    public static int layout_7f0d004e=2131558478;
    public static int layout_7f0d00c4=2131558596;
    public static int layout_7f0d00f8=2131558648;
    public static int layout_7f0d004f=2131558479;
    public static int layout_7f0d00c5=2131558597;
    public static int layout_7f0d00f9=2131558649;
    public static int layout_7f0d0050=2131558480;
    public static int layout_7f0d00c6=2131558598;
    public static int layout_7f0d00fa=2131558650;
    public static int layout_7f0d0051=2131558481;
    public static int layout_7f0d00c7=2131558599;
    public static int layout_7f0d00fb=2131558651;
    public static int layout_7f0d0052=2131558482;
    public static int layout_7f0d00c8=2131558600;
    public static int layout_7f0d00fc=2131558652;
    public static int layout_7f0d0053=2131558483;
    public static int layout_7f0d00c9=2131558601;
    public static int layout_7f0d00fd=2131558653;
    public static int layout_7f0d0054=2131558484;
    public static int layout_7f0d00ca=2131558602;
    public static int layout_7f0d00fe=2131558654;
    public static int layout_7f0d0055=2131558485;
    public static int layout_7f0d00cb=2131558603;
    public static int layout_7f0d00ff=2131558655;
    public static int layout_7f0d0056=2131558486;
    public static int layout_7f0d00cc=2131558604;
    public static int layout_7f0d0100=2131558656;
    public static int layout_7f0d0057=2131558487;
    public static int layout_7f0d00cd=2131558605;
    public static int layout_7f0d0101=2131558657;
    public static int layout_7f0d0058=2131558488;
    public static int layout_7f0d00ce=2131558606;
    public static int layout_7f0d0102=2131558658;
    public static int layout_7f0d0059=2131558489;
    public static int layout_7f0d00cf=2131558607;
    public static int layout_7f0d0103=2131558659;
    public static int layout_7f0d005a=2131558490;
    public static int layout_7f0d00d0=2131558608;
    public static int layout_7f0d0104=2131558660;
    public static int layout_7f0d005b=2131558491;
    public static int layout_7f0d00d1=2131558609;
    public static int layout_7f0d0105=2131558661;
    public static int layout_7f0d005c=2131558492;
    public static int layout_7f0d00d2=2131558610;
    public static int layout_7f0d0106=2131558662;
    public static int layout_7f0d005d=2131558493;
    public static int layout_7f0d00d3=2131558611;
    public static int layout_7f0d0107=2131558663;
    public static int layout_7f0d005e=2131558494;
    public static int layout_7f0d00d4=2131558612;
    public static int layout_7f0d0108=2131558664;
    public static int layout_7f0d005f=2131558495;
    public static int layout_7f0d00d5=2131558613;
    public static int layout_7f0d0109=2131558665;
    public static int layout_7f0d0060=2131558496;
    public static int layout_7f0d00d6=2131558614;
    public static int layout_7f0d010a=2131558666;
    public static int layout_7f0d0061=2131558497;
    public static int layout_7f0d00d7=2131558615;
    public static int layout_7f0d010b=2131558667;
    /**
     * The first run ended at 0x61, and two new runs start here at 0x1d and 0x69, so this row holds
     * four fields. 0x1d is 29, giving 2131558429, the smallest value in the class.
     */
    public static int layout_7f0d001d=2131558429;
    public static int layout_7f0d0069=2131558505;
    public static int layout_7f0d00d8=2131558616;
    /**
     * 0x10c is 268, so this holds 2131558668, the largest value in the class. The run ends here,
     * which leaves three fields per row from the next line on.
     */
    public static int layout_7f0d010c=2131558668;
    public static int layout_7f0d001e=2131558430;
    public static int layout_7f0d006a=2131558506;
    public static int layout_7f0d00d9=2131558617;
    public static int layout_7f0d001f=2131558431;
    public static int layout_7f0d006b=2131558507;
    public static int layout_7f0d00da=2131558618;
    public static int layout_7f0d0020=2131558432;
    public static int layout_7f0d006c=2131558508;
    public static int layout_7f0d00db=2131558619;
    public static int layout_7f0d0021=2131558433;
    public static int layout_7f0d006d=2131558509;
    public static int layout_7f0d00dc=2131558620;
    public static int layout_7f0d0022=2131558434;
    public static int layout_7f0d006e=2131558510;
    public static int layout_7f0d00dd=2131558621;
    public static int layout_7f0d0023=2131558435;
    public static int layout_7f0d006f=2131558511;
    public static int layout_7f0d00de=2131558622;
    public static int layout_7f0d0024=2131558436;
    public static int layout_7f0d0070=2131558512;
    public static int layout_7f0d00df=2131558623;
    public static int layout_7f0d0025=2131558437;
    public static int layout_7f0d0071=2131558513;
    public static int layout_7f0d00e0=2131558624;
    public static int layout_7f0d0026=2131558438;
    public static int layout_7f0d0072=2131558514;
    public static int layout_7f0d00e1=2131558625;
    public static int layout_7f0d0027=2131558439;
    public static int layout_7f0d0073=2131558515;
    public static int layout_7f0d00e2=2131558626;
    public static int layout_7f0d0028=2131558440;
    public static int layout_7f0d0074=2131558516;
    public static int layout_7f0d00e3=2131558627;
    public static int layout_7f0d0029=2131558441;
    public static int layout_7f0d0075=2131558517;
    public static int layout_7f0d00e4=2131558628;
    public static int layout_7f0d002a=2131558442;
    public static int layout_7f0d0076=2131558518;
    public static int layout_7f0d00e5=2131558629;
    public static int layout_7f0d002b=2131558443;
    public static int layout_7f0d0077=2131558519;
    public static int layout_7f0d00e6=2131558630;
    public static int layout_7f0d002c=2131558444;
    public static int layout_7f0d0078=2131558520;
    public static int layout_7f0d00e7=2131558631;
    public static int layout_7f0d002d=2131558445;
    public static int layout_7f0d0079=2131558521;
    public static int layout_7f0d00e8=2131558632;
    public static int layout_7f0d002e=2131558446;
    public static int layout_7f0d007a=2131558522;
    public static int layout_7f0d00e9=2131558633;
    public static int layout_7f0d002f=2131558447;
    public static int layout_7f0d007b=2131558523;
    public static int layout_7f0d00ea=2131558634;
    public static int layout_7f0d0030=2131558448;
    /**
     * This run skips 0x7c, going straight from 0x7b (2131558523) to 0x7d (2131558525).
     */
    public static int layout_7f0d007d=2131558525;
    public static int layout_7f0d00eb=2131558635;
    public static int layout_7f0d0031=2131558449;
    /**
     * After 0x7d, this run jumps to 0xb8 (184, so 2131558584) and climbs to 0xbd, just below the
     * 0xbe near the top of the list.
     */
    public static int layout_7f0d00b8=2131558584;
    public static int layout_7f0d00ec=2131558636;
    public static int layout_7f0d0032=2131558450;
    public static int layout_7f0d00b9=2131558585;
    public static int layout_7f0d00ed=2131558637;
    public static int layout_7f0d0033=2131558451;
    public static int layout_7f0d00ba=2131558586;
    public static int layout_7f0d00ee=2131558638;
    public static int layout_7f0d0034=2131558452;
    public static int layout_7f0d00bb=2131558587;
    public static int layout_7f0d00ef=2131558639;
    public static int layout_7f0d0035=2131558453;
    public static int layout_7f0d00bc=2131558588;
    public static int layout_7f0d00f0=2131558640;
    public static int layout_7f0d0036=2131558454;
    public static int layout_7f0d00bd=2131558589;
    /**
     * The last field, 0xf1 (241), holds 2131558641. It sits one below layout_7f0d00f2 at the top
     * of the list, as 0x36 and 0xbd sit one below 0x37 and 0xbe.
     */
    public static int layout_7f0d00f1=2131558641;
}
