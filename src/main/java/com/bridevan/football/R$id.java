/*
 * Holds public static int values, most named id_ plus a hex number, such as id_7f0a008c, which
 * holds 0x7f0a008c. Six more fields are named idTourText through idTourText6. Every value lies
 * from 2131361797 (0x7f0a0005) to 2131362784 (0x7f0a03e0). Because the top byte is 0x7f, every
 * value stays below Integer.MAX_VALUE (2147483647) and is positive. The fields are non-final, so
 * they are not constant expressions: switch case labels and annotation values cannot use them, and
 * a reassignment by any code is seen by every later reader.
 */
package com.bridevan.football;

public final class R$id {
    /**
     * Worked case: 0x7f0a0000 is 2131361792 and 0x8c is 140, so this holds 2131361932. This row
     * opens seven ascending runs, starting at 0x8c, 0x148, 0x1b0, 0x258, 0x2e4, 0x34b and 0x38b.
     */
    public static int id_7f0a008c=2131361932;
    public static int id_7f0a0148=2131362120;
    public static int id_7f0a01b0=2131362224;
    public static int id_7f0a0258=2131362392;
    public static int id_7f0a02e4=2131362532;
    public static int id_7f0a034b=2131362635;
    public static int id_7f0a038b=2131362699;
    /**
     * The second row steps each run forward: 0x91 after 0x8c, 0x14d after 0x148, and so on. The
     * steps are uneven. Declaration order changes no value, so a field can be added on any line.
     */
    public static int id_7f0a0091=2131361937;
    public static int id_7f0a014d=2131362125;
    public static int id_7f0a01b1=2131362225;
    public static int id_7f0a0259=2131362393;
    public static int id_7f0a02e7=2131362535;
    public static int id_7f0a034c=2131362636;
    public static int id_7f0a038c=2131362700;
    /**
     * 0xa0 is 160, so this holds 2131361952. This low run keeps climbing to 0xc7 before the
     * idTourText fields.
     */
    public static int id_7f0a00a0=2131361952;
    public static int id_7f0a0154=2131362132;
    public static int id_7f0a01c9=2131362249;
    public static int id_7f0a025a=2131362394;
    public static int id_7f0a02e8=2131362536;
    public static int id_7f0a034d=2131362637;
    public static int id_7f0a038d=2131362701;
    public static int id_7f0a00a3=2131361955;
    public static int id_7f0a0155=2131362133;
    public static int id_7f0a01ca=2131362250;
    public static int id_7f0a025b=2131362395;
    public static int id_7f0a02ef=2131362543;
    public static int id_7f0a034e=2131362638;
    public static int id_7f0a038e=2131362702;
    public static int id_7f0a00a5=2131361957;
    public static int id_7f0a0156=2131362134;
    public static int id_7f0a01cb=2131362251;
    public static int id_7f0a025f=2131362399;
    public static int id_7f0a02f0=2131362544;
    public static int id_7f0a034f=2131362639;
    public static int id_7f0a038f=2131362703;
    public static int id_7f0a00a8=2131361960;
    public static int id_7f0a0157=2131362135;
    public static int id_7f0a01cc=2131362252;
    public static int id_7f0a0260=2131362400;
    public static int id_7f0a02f2=2131362546;
    public static int id_7f0a0350=2131362640;
    public static int id_7f0a0391=2131362705;
    public static int id_7f0a00ac=2131361964;
    public static int id_7f0a0158=2131362136;
    public static int id_7f0a01ce=2131362254;
    public static int id_7f0a0261=2131362401;
    public static int id_7f0a02f3=2131362547;
    public static int id_7f0a0351=2131362641;
    public static int id_7f0a0392=2131362706;
    public static int id_7f0a00ae=2131361966;
    public static int id_7f0a0159=2131362137;
    public static int id_7f0a01d1=2131362257;
    public static int id_7f0a0266=2131362406;
    public static int id_7f0a02f5=2131362549;
    public static int id_7f0a0353=2131362643;
    public static int id_7f0a0396=2131362710;
    public static int id_7f0a00af=2131361967;
    public static int id_7f0a015a=2131362138;
    public static int id_7f0a01d9=2131362265;
    public static int id_7f0a0267=2131362407;
    public static int id_7f0a02f6=2131362550;
    public static int id_7f0a0355=2131362645;
    public static int id_7f0a03a3=2131362723;
    public static int id_7f0a00b4=2131361972;
    public static int id_7f0a015c=2131362140;
    /**
     * This run skips from 0x1d9 (2131362265) to 0x1f3 (2131362291), so the entry numbers here are
     * sparse.
     */
    public static int id_7f0a01f3=2131362291;
    public static int id_7f0a0268=2131362408;
    public static int id_7f0a02f7=2131362551;
    public static int id_7f0a0356=2131362646;
    public static int id_7f0a03a4=2131362724;
    public static int id_7f0a00bd=2131361981;
    public static int id_7f0a0161=2131362145;
    public static int id_7f0a01f4=2131362292;
    public static int id_7f0a026c=2131362412;
    public static int id_7f0a02f8=2131362552;
    public static int id_7f0a0357=2131362647;
    public static int id_7f0a03a5=2131362725;
    public static int id_7f0a00be=2131361982;
    public static int id_7f0a0162=2131362146;
    public static int id_7f0a01f5=2131362293;
    public static int id_7f0a026d=2131362413;
    public static int id_7f0a02f9=2131362553;
    public static int id_7f0a0358=2131362648;
    public static int id_7f0a03ab=2131362731;
    public static int id_7f0a00bf=2131361983;
    public static int id_7f0a0163=2131362147;
    public static int id_7f0a01fd=2131362301;
    public static int id_7f0a026e=2131362414;
    public static int id_7f0a02fa=2131362554;
    public static int id_7f0a0359=2131362649;
    public static int id_7f0a03ae=2131362734;
    public static int id_7f0a00c4=2131361988;
    public static int id_7f0a0168=2131362152;
    public static int id_7f0a0201=2131362305;
    public static int id_7f0a026f=2131362415;
    public static int id_7f0a02fb=2131362555;
    public static int id_7f0a035a=2131362650;
    public static int id_7f0a03af=2131362735;
    public static int id_7f0a00c5=2131361989;
    public static int id_7f0a0169=2131362153;
    public static int id_7f0a0207=2131362311;
    public static int id_7f0a0271=2131362417;
    public static int id_7f0a02fc=2131362556;
    public static int id_7f0a035b=2131362651;
    public static int id_7f0a03b0=2131362736;
    /**
     * 0xc7 is 199, giving 2131361991. The next values after it, 0xca through 0xcf, are held by the
     * idTourText fields rather than by hex-named ones.
     */
    public static int id_7f0a00c7=2131361991;
    public static int id_7f0a016a=2131362154;
    public static int id_7f0a020b=2131362315;
    public static int id_7f0a0273=2131362419;
    public static int id_7f0a02fd=2131362557;
    public static int id_7f0a035c=2131362652;
    public static int id_7f0a03b1=2131362737;
    /**
     * This name carries no hex. Its value 2131361994 is 2131361792 + 202, that is 0x7f0a00ca, the
     * lowest of the six idTourText values.
     */
    public static int idTourText2=2131361994;
    public static int id_7f0a016b=2131362155;
    public static int id_7f0a020c=2131362316;
    public static int id_7f0a0274=2131362420;
    public static int id_7f0a030b=2131362571;
    public static int id_7f0a035d=2131362653;
    public static int id_7f0a03b2=2131362738;
    /**
     * 2131361995 is 0x7f0a00cb, one above idTourText2, so suffix order is not value order here.
     * One idTourText value cannot be worked out by counting from another field's suffix.
     */
    public static int idTourText=2131361995;
    public static int id_7f0a0173=2131362163;
    public static int id_7f0a020e=2131362318;
    public static int id_7f0a0276=2131362422;
    public static int id_7f0a030c=2131362572;
    public static int id_7f0a035e=2131362654;
    public static int id_7f0a03b4=2131362740;
    /**
     * From here suffix and value agree: idTourText3 through idTourText6 hold 2131361996 to
     * 2131361999, that is 0x7f0a00cc to 0x7f0a00cf, one apart.
     */
    public static int idTourText3=2131361996;
    public static int id_7f0a0174=2131362164;
    public static int id_7f0a020f=2131362319;
    public static int id_7f0a0277=2131362423;
    public static int id_7f0a030d=2131362573;
    public static int id_7f0a035f=2131362655;
    public static int id_7f0a03b5=2131362741;
    /**
     * 2131361997 - 2131361792 = 205, which is 0xcd.
     */
    public static int idTourText4=2131361997;
    public static int id_7f0a0175=2131362165;
    public static int id_7f0a0210=2131362320;
    public static int id_7f0a0279=2131362425;
    public static int id_7f0a030e=2131362574;
    public static int id_7f0a0360=2131362656;
    public static int id_7f0a03b6=2131362742;
    public static int idTourText5=2131361998;
    public static int id_7f0a0176=2131362166;
    public static int id_7f0a0211=2131362321;
    public static int id_7f0a027a=2131362426;
    public static int id_7f0a030f=2131362575;
    public static int id_7f0a0361=2131362657;
    public static int id_7f0a03b7=2131362743;
    public static int idTourText6=2131361999;
    public static int id_7f0a0177=2131362167;
    public static int id_7f0a0212=2131362322;
    public static int id_7f0a027c=2131362428;
    public static int id_7f0a0310=2131362576;
    public static int id_7f0a0362=2131362658;
    public static int id_7f0a03b8=2131362744;
    /**
     * The low run resumes at 0xdf (223), giving 2131362015, so no field here holds 0xd0 through
     * 0xde.
     */
    public static int id_7f0a00df=2131362015;
    public static int id_7f0a0178=2131362168;
    public static int id_7f0a0213=2131362323;
    public static int id_7f0a027e=2131362430;
    public static int id_7f0a0311=2131362577;
    public static int id_7f0a0363=2131362659;
    public static int id_7f0a03b9=2131362745;
    public static int id_7f0a00e0=2131362016;
    public static int id_7f0a017a=2131362170;
    public static int id_7f0a0214=2131362324;
    public static int id_7f0a027f=2131362431;
    public static int id_7f0a0312=2131362578;
    public static int id_7f0a0364=2131362660;
    public static int id_7f0a03ba=2131362746;
    public static int id_7f0a00ef=2131362031;
    public static int id_7f0a017b=2131362171;
    public static int id_7f0a0215=2131362325;
    public static int id_7f0a0280=2131362432;
    public static int id_7f0a0313=2131362579;
    public static int id_7f0a0365=2131362661;
    public static int id_7f0a03bb=2131362747;
    public static int id_7f0a00f0=2131362032;
    public static int id_7f0a017c=2131362172;
    public static int id_7f0a0216=2131362326;
    public static int id_7f0a0281=2131362433;
    public static int id_7f0a0314=2131362580;
    public static int id_7f0a0366=2131362662;
    public static int id_7f0a03bc=2131362748;
    /**
     * id_7f0a0005 opens a further run and holds the smallest value in the class, 2131361792 + 5 =
     * 2131361797. From this row, each row takes eight fields, one per run, until the highest run
     * ends.
     */
    public static int id_7f0a0005=2131361797;
    public static int id_7f0a00f1=2131362033;
    public static int id_7f0a017d=2131362173;
    public static int id_7f0a0218=2131362328;
    public static int id_7f0a0283=2131362435;
    public static int id_7f0a0315=2131362581;
    public static int id_7f0a0367=2131362663;
    public static int id_7f0a03be=2131362750;
    public static int id_7f0a0006=2131361798;
    public static int id_7f0a00f5=2131362037;
    public static int id_7f0a017f=2131362175;
    public static int id_7f0a022a=2131362346;
    public static int id_7f0a0284=2131362436;
    public static int id_7f0a0316=2131362582;
    public static int id_7f0a0368=2131362664;
    /**
     * 0x3c5 is 965, giving 2131362757. The highest run jumps here from 0x3be, then next to 0x3cc.
     */
    public static int id_7f0a03c5=2131362757;
    /**
     * The run opened by 0x0005 steps unevenly: 0x0005, 0x0006, then 0x0010 (16, so 2131361808),
     * then 0x0034 (52, so 2131361844).
     */
    public static int id_7f0a0010=2131361808;
    public static int id_7f0a00ff=2131362047;
    public static int id_7f0a0180=2131362176;
    public static int id_7f0a022b=2131362347;
    public static int id_7f0a0285=2131362437;
    public static int id_7f0a0317=2131362583;
    public static int id_7f0a0369=2131362665;
    public static int id_7f0a03cc=2131362764;
    public static int id_7f0a0034=2131361844;
    public static int id_7f0a0101=2131362049;
    public static int id_7f0a0181=2131362177;
    public static int id_7f0a022c=2131362348;
    public static int id_7f0a0286=2131362438;
    public static int id_7f0a0318=2131362584;
    public static int id_7f0a036a=2131362666;
    public static int id_7f0a03cf=2131362767;
    public static int id_7f0a004a=2131361866;
    public static int id_7f0a0112=2131362066;
    public static int id_7f0a0182=2131362178;
    public static int id_7f0a0233=2131362355;
    public static int id_7f0a0287=2131362439;
    public static int id_7f0a0319=2131362585;
    public static int id_7f0a036b=2131362667;
    public static int id_7f0a03d0=2131362768;
    public static int id_7f0a004f=2131361871;
    public static int id_7f0a0114=2131362068;
    public static int id_7f0a0183=2131362179;
    public static int id_7f0a0237=2131362359;
    public static int id_7f0a0288=2131362440;
    public static int id_7f0a031a=2131362586;
    public static int id_7f0a036c=2131362668;
    public static int id_7f0a03d1=2131362769;
    public static int id_7f0a0050=2131361872;
    public static int id_7f0a0118=2131362072;
    public static int id_7f0a0184=2131362180;
    public static int id_7f0a023e=2131362366;
    public static int id_7f0a0289=2131362441;
    public static int id_7f0a031b=2131362587;
    public static int id_7f0a036d=2131362669;
    public static int id_7f0a03d4=2131362772;
    public static int id_7f0a0056=2131361878;
    public static int id_7f0a0119=2131362073;
    public static int id_7f0a0185=2131362181;
    public static int id_7f0a023f=2131362367;
    public static int id_7f0a028a=2131362442;
    public static int id_7f0a031c=2131362588;
    public static int id_7f0a036e=2131362670;
    public static int id_7f0a03d5=2131362773;
    public static int id_7f0a005d=2131361885;
    public static int id_7f0a011a=2131362074;
    public static int id_7f0a0186=2131362182;
    public static int id_7f0a0240=2131362368;
    public static int id_7f0a028e=2131362446;
    public static int id_7f0a031d=2131362589;
    public static int id_7f0a036f=2131362671;
    public static int id_7f0a03d6=2131362774;
    public static int id_7f0a006b=2131361899;
    public static int id_7f0a011e=2131362078;
    public static int id_7f0a018c=2131362188;
    public static int id_7f0a0241=2131362369;
    public static int id_7f0a029a=2131362458;
    public static int id_7f0a031e=2131362590;
    public static int id_7f0a0370=2131362672;
    public static int id_7f0a03df=2131362783;
    public static int id_7f0a0072=2131361906;
    public static int id_7f0a011f=2131362079;
    public static int id_7f0a018f=2131362191;
    public static int id_7f0a0242=2131362370;
    public static int id_7f0a029b=2131362459;
    public static int id_7f0a031f=2131362591;
    public static int id_7f0a0371=2131362673;
    /**
     * 0x3e0 is 992, giving 2131362784, the largest value in the class. With the highest run ended
     * here, the rows after this one hold seven fields again.
     */
    public static int id_7f0a03e0=2131362784;
    public static int id_7f0a0073=2131361907;
    public static int id_7f0a0121=2131362081;
    public static int id_7f0a0191=2131362193;
    public static int id_7f0a0243=2131362371;
    public static int id_7f0a029c=2131362460;
    public static int id_7f0a0320=2131362592;
    public static int id_7f0a0372=2131362674;
    /**
     * 0x76 is 118, so this holds 2131361910. The run opened by 0x0005 continues from here down to
     * 0x8a in the last row.
     */
    public static int id_7f0a0076=2131361910;
    public static int id_7f0a0124=2131362084;
    public static int id_7f0a0192=2131362194;
    public static int id_7f0a0244=2131362372;
    public static int id_7f0a029d=2131362461;
    public static int id_7f0a0321=2131362593;
    public static int id_7f0a0373=2131362675;
    public static int id_7f0a0077=2131361911;
    public static int id_7f0a0128=2131362088;
    public static int id_7f0a0193=2131362195;
    public static int id_7f0a0246=2131362374;
    public static int id_7f0a02a3=2131362467;
    public static int id_7f0a0322=2131362594;
    public static int id_7f0a0374=2131362676;
    public static int id_7f0a0078=2131361912;
    public static int id_7f0a0129=2131362089;
    public static int id_7f0a0195=2131362197;
    public static int id_7f0a0248=2131362376;
    public static int id_7f0a02a5=2131362469;
    public static int id_7f0a0323=2131362595;
    public static int id_7f0a037e=2131362686;
    public static int id_7f0a0079=2131361913;
    public static int id_7f0a0132=2131362098;
    public static int id_7f0a0199=2131362201;
    public static int id_7f0a024b=2131362379;
    public static int id_7f0a02b0=2131362480;
    public static int id_7f0a0324=2131362596;
    public static int id_7f0a037f=2131362687;
    public static int id_7f0a007e=2131361918;
    public static int id_7f0a0133=2131362099;
    public static int id_7f0a019a=2131362202;
    public static int id_7f0a024c=2131362380;
    public static int id_7f0a02b1=2131362481;
    public static int id_7f0a0325=2131362597;
    public static int id_7f0a0380=2131362688;
    public static int id_7f0a007f=2131361919;
    public static int id_7f0a0135=2131362101;
    public static int id_7f0a019d=2131362205;
    public static int id_7f0a024d=2131362381;
    public static int id_7f0a02b9=2131362489;
    public static int id_7f0a0326=2131362598;
    public static int id_7f0a0381=2131362689;
    public static int id_7f0a0080=2131361920;
    public static int id_7f0a0136=2131362102;
    public static int id_7f0a01a0=2131362208;
    public static int id_7f0a024e=2131362382;
    public static int id_7f0a02bb=2131362491;
    public static int id_7f0a0327=2131362599;
    public static int id_7f0a0382=2131362690;
    public static int id_7f0a0082=2131361922;
    public static int id_7f0a0137=2131362103;
    public static int id_7f0a01a1=2131362209;
    public static int id_7f0a024f=2131362383;
    public static int id_7f0a02be=2131362494;
    public static int id_7f0a0328=2131362600;
    public static int id_7f0a0383=2131362691;
    public static int id_7f0a0083=2131361923;
    public static int id_7f0a0138=2131362104;
    public static int id_7f0a01a2=2131362210;
    public static int id_7f0a0250=2131362384;
    public static int id_7f0a02bf=2131362495;
    public static int id_7f0a032a=2131362602;
    public static int id_7f0a0384=2131362692;
    public static int id_7f0a0084=2131361924;
    public static int id_7f0a0139=2131362105;
    public static int id_7f0a01a3=2131362211;
    public static int id_7f0a0251=2131362385;
    public static int id_7f0a02c5=2131362501;
    public static int id_7f0a032b=2131362603;
    public static int id_7f0a0385=2131362693;
    public static int id_7f0a0085=2131361925;
    public static int id_7f0a013a=2131362106;
    public static int id_7f0a01a6=2131362214;
    public static int id_7f0a0253=2131362387;
    public static int id_7f0a02c8=2131362504;
    public static int id_7f0a032c=2131362604;
    public static int id_7f0a0386=2131362694;
    public static int id_7f0a0086=2131361926;
    public static int id_7f0a013b=2131362107;
    public static int id_7f0a01ad=2131362221;
    public static int id_7f0a0255=2131362389;
    public static int id_7f0a02c9=2131362505;
    public static int id_7f0a032d=2131362605;
    public static int id_7f0a0387=2131362695;
    public static int id_7f0a0087=2131361927;
    public static int id_7f0a013c=2131362108;
    public static int id_7f0a01ae=2131362222;
    public static int id_7f0a0256=2131362390;
    public static int id_7f0a02e0=2131362528;
    public static int id_7f0a032f=2131362607;
    public static int id_7f0a0388=2131362696;
    /**
     * The closing row holds 0x8a, 0x144, 0x1af, 0x257, 0x2e3, 0x330 and 0x389. Several of these
     * lie just below values in the opening row (0x8c, 0x148, 0x1b0, 0x258, 0x2e4), so read by
     * value, the list picks up again at its first row.
     */
    public static int id_7f0a008a=2131361930;
    public static int id_7f0a0144=2131362116;
    public static int id_7f0a01af=2131362223;
    public static int id_7f0a0257=2131362391;
    public static int id_7f0a02e3=2131362531;
    public static int id_7f0a0330=2131362608;
    /**
     * 0x389 is 905, so the last field holds 2131361792 + 905 = 2131362697.
     */
    public static int id_7f0a0389=2131362697;
}
