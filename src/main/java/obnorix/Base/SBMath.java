package obnorix.Base;

import org.freepascal.rtl.FpcPointerThreadVar;
import org.freepascal.rtl.system;
import org.freepascal.rtl.TObject;

public final class SBMath
{
  public static final short MAXDIGIT = 768;

  static final String SMathOperationCanceled = "Mathematical operation canceled";

  static final short SmallPrimesCount = 2048;

  public static final String sDivisionByZero = "Division by zero";

  public static final String sNumberTooLarge = "Number too large";

  public static final byte RandKeyLength = 2;

  static int[] SmallPrimes = new int[2048];

    /**
     * Per-nibble symbol table: each input byte becomes two characters, the high nibble first, then
     * the low nibble.
     */
  static byte[] HexSyms = new byte[16];

	//static fpc_thread var for big numbers
  static FpcPointerThreadVar Q1 = new FpcPointerThreadVar();

  static FpcPointerThreadVar R1 = new FpcPointerThreadVar();

  static FpcPointerThreadVar R2 = new FpcPointerThreadVar();

  static
  {
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0002\u0000\u0003\u0000\u0005\u0000\u0007\u0000\u000b\u0000\015\u0000\u0011\u0000\u0013\u0000\u0017\u0000\u001d\u0000\u001f\u0000%\u0000)\u0000+\u0000/\u00005\u0000;\u0000=\u0000C\u0000G\u0000I\u0000O\u0000S\u0000Y\u0000a\u0000e\u0000g\u0000k\u0000m\u0000q\u0000\u007f\u0000\u0083\u0000\u0089\u0000\u008b\u0000\u0095\u0000\u0097\u0000\u009d\u0000\u00a3\u0000\u00a7\u0000\u00ad\u0000\u00b3\u0000\u00b5\u0000\u00bf\u0000\u00c1\u0000\u00c5\u0000\u00c7\u0000\u00d3\u0000\u00df\u0000\u00e3\u0000\u00e5\u0000\u00e9\u0000\u00ef\u0000\u00f1\u0000\u00fb\u0000\u0101\u0000\u0107\u0000\u010d\u0000\u010f\u0000\u0115\u0000\u0119\u0000\u011b\u0000\u0125\u0000\u0133\u0000\u0137\u0000\u0139\u0000\u013d\u0000\u014b\u0000\u0151\u0000\u015b\u0000\u015d\u0000\u0161\u0000\u0167\u0000\u016f\u0000\u0175\u0000\u017b\u0000\u017f\u0000\u0185\u0000\u018d\u0000\u0191\u0000\u0199\u0000\u01a3\u0000\u01a5\u0000\u01af\u0000\u01b1\u0000\u01b7\u0000\u01bb\u0000\u01c1\u0000\u01c9\u0000\u01cd\u0000\u01cf\u0000\u01d3\u0000\u01df\u0000\u01e7\u0000\u01eb\u0000\u01f3\u0000\u01f7\u0000\u01fd\u0000\u0209\u0000\u020b\u0000\u021d\u0000\u0223\u0000\u022d\u0000\u0233\u0000\u0239\u0000\u023b\u0000\u0241\u0000\u024b\u0000\u0251\u0000\u0257\u0000\u0259\u0000\u025f\u0000\u0265\u0000\u0269\u0000\u026b\u0000\u0277\u0000\u0281\u0000\u0283\u0000\u0287\u0000\u028d\u0000\u0293\u0000\u0295\u0000\u02a1\u0000\u02a5\u0000\u02ab\u0000\u02b3\u0000\u02bd\u0000\u02c5\u0000\u02cf\u0000\u02d7\u0000\u02dd\u0000\u02e3\u0000\u02e7\u0000\u02ef\u0000\u02f5\u0000\u02f9\u0000\u0301\u0000\u0305\u0000\u0313\u0000\u031d\u0000\u0329\u0000\u032b\u0000\u0335\u0000\u0337\u0000\u033b\u0000\u033d\u0000\u0347\u0000\u0355\u0000\u0359\u0000\u035b\u0000\u035f\u0000\u036d\u0000\u0371\u0000\u0373\u0000\u0377\u0000\u038b\u0000\u038f\u0000\u0397\u0000\u03a1\u0000\u03a9\u0000\u03ad\u0000\u03b3\u0000\u03b9\u0000\u03c7\u0000\u03cb\u0000\u03d1\u0000\u03d7\u0000\u03df\u0000\u03e5\u0000\u03f1\u0000\u03f5\u0000\u03fb\u0000\u03fd\u0000\u0407\u0000\u0409\u0000\u040f\u0000\u0419\u0000\u041b\u0000\u0425\u0000\u0427\u0000\u042d\u0000\u043f\u0000\u0443\u0000\u0445\u0000\u0449\u0000\u044f\u0000\u0455\u0000\u045d\u0000\u0463\u0000\u0469\u0000\u047f\u0000\u0481\u0000\u048b\u0000\u0493\u0000\u049d\u0000\u04a3\u0000\u04a9\u0000\u04b1\u0000\u04bd\u0000\u04c1\u0000\u04c7\u0000\u04cd\u0000\u04cf\u0000\u04d5\u0000\u04e1\u0000\u04eb\u0000\u04fd\u0000\u04ff\u0000\u0503\u0000\u0509\u0000\u050b\u0000\u0511\u0000\u0515\u0000\u0517\u0000\u051b\u0000\u0527\u0000\u0529\u0000\u052f\u0000\u0551\u0000\u0557\u0000\u055d\u0000\u0565\u0000\u0577\u0000\u0581\u0000\u058f\u0000\u0593\u0000\u0595\u0000\u0599\u0000\u059f\u0000\u05a7\u0000\u05ab\u0000\u05ad\u0000\u05b3\u0000\u05bf\u0000\u05c9\u0000\u05cb\u0000\u05cf\u0000\u05d1\u0000\u05d5\u0000\u05db\u0000\u05e7\u0000\u05f3\u0000\u05fb\u0000\u0607\u0000\u060d\u0000\u0611\u0000\u0617\u0000\u061f\u0000\u0623\u0000\u062b\u0000\u062f\u0000\u063d\u0000\u0641\u0000\u0647\u0000\u0649\u0000\u064d\u0000\u0653\u0000\u0655\u0000\u065b\u0000\u0665\u0000\u0679\u0000\u067f\u0000\u0683\u0000\u0685\u0000\u069d\u0000\u06a1\u0000\u06a3\u0000\u06ad\u0000\u06b9\u0000\u06bb\u0000\u06c5\u0000\u06cd\u0000\u06d3\u0000\u06d9\u0000\u06df\u0000\u06f1\u0000\u06f7\u0000\u06fb\u0000\u06fd\u0000\u0709\u0000\u0713\u0000\u071f\u0000\u0727\u0000\u0737\u0000\u0745\u0000\u074b\u0000\u074f\u0000\u0751\u0000\u0755\u0000\u0757\u0000\u0761\u0000\u076d\u0000\u0773\u0000\u0779\u0000\u078b\u0000\u078d\u0000\u079d\u0000\u079f\u0000\u07b5\u0000\u07bb\u0000\u07c3\u0000\u07c9\u0000\u07cd\u0000\u07cf\u0000\u07d3\u0000\u07db\u0000\u07e1\u0000\u07eb\u0000\u07ed\u0000\u07f7\u0000\u0805\u0000\u080f\u0000\u0815\u0000\u0821\u0000\u0823\u0000\u0827\u0000\u0829\u0000\u0833\u0000\u083f\u0000\u0841\u0000\u0851\u0000\u0853\u0000\u0859\u0000\u085d\u0000\u085f\u0000\u0869\u0000\u0871\u0000\u0883\u0000\u089b\u0000\u089f\u0000\u08a5\u0000\u08ad\u0000\u08bd\u0000\u08bf\u0000\u08c3\u0000\u08cb\u0000\u08db\u0000\u08dd\u0000\u08e1\u0000\u08e9\u0000\u08ef\u0000\u08f5\u0000\u08f9\u0000\u0905\u0000\u0907\u0000\u091d\u0000\u0923\u0000\u0925\u0000\u092b\u0000\u092f\u0000\u0935\u0000\u0943\u0000\u0949\u0000\u094d\u0000\u094f\u0000\u0955\u0000\u0959\u0000\u095f\u0000\u096b\u0000\u0971\u0000\u0977\u0000\u0985\u0000\u0989\u0000\u098f\u0000\u099b\u0000\u09a3\u0000\u09a9\u0000\u09ad\u0000\u09c7\u0000\u09d9\u0000\u09e3\u0000\u09eb\u0000\u09ef\u0000\u09f5\u0000\u09f7\u0000\u09fd\u0000\u0a13\u0000\u0a1f\u0000\u0a21\u0000\u0a31\u0000\u0a39\u0000\u0a3d\u0000\u0a49\u0000\u0a57\u0000\u0a61\u0000\u0a63\u0000\u0a67\u0000\u0a6f\u0000\u0a75\u0000\u0a7b\u0000\u0a7f\u0000\u0a81\u0000\u0a85\u0000\u0a8b\u0000\u0a93\u0000\u0a97\u0000\u0a99\u0000\u0a9f\u0000\u0aa9\u0000\u0aab\u0000\u0ab5\u0000\u0abd\u0000\u0ac1\u0000\u0acf\u0000\u0ad9\u0000\u0ae5\u0000\u0ae7\u0000\u0aed\u0000\u0af1\u0000\u0af3\u0000\u0b03\u0000\u0b11\u0000\u0b15\u0000\u0b1b\u0000\u0b23\u0000\u0b29\u0000\u0b2d\u0000\u0b3f\u0000\u0b47\u0000\u0b51\u0000\u0b57\u0000\u0b5d\u0000\u0b65\u0000\u0b6f\u0000\u0b7b\u0000\u0b89\u0000\u0b8d\u0000\u0b93\u0000\u0b99\u0000\u0b9b\u0000\u0bb7\u0000\u0bb9\u0000\u0bc3\u0000\u0bcb\u0000\u0bcf\u0000\u0bdd\u0000\u0be1\u0000\u0be9\u0000\u0bf5\u0000\u0bfb\u0000\u0c07\u0000\u0c0b\u0000\u0c11\u0000\u0c25\u0000\u0c2f\u0000\u0c31\u0000\u0c41\u0000\u0c5b\u0000\u0c5f\u0000\u0c61\u0000\u0c6d\u0000\u0c73\u0000\u0c77\u0000\u0c83\u0000\u0c89\u0000\u0c91\u0000\u0c95\u0000\u0c9d\u0000\u0cb3\u0000\u0cb5\u0000\u0cb9\u0000\u0cbb\u0000\u0cc7\u0000\u0ce3\u0000\u0ce5\u0000\u0ceb\u0000\u0cf1\u0000\u0cf7\u0000\u0cfb\u0000\u0d01\u0000\u0d03\u0000\u0d0f\u0000\u0d13\u0000\u0d1f\u0000\u0d21\u0000\u0d2b\u0000\u0d2d\u0000\u0d3d\u0000\u0d3f\u0000\u0d4f\u0000\u0d55\u0000\u0d69\u0000\u0d79\u0000\u0d81\u0000\u0d85\u0000\u0d87\u0000\u0d8b\u0000\u0d8d\u0000\u0da3\u0000\u0dab\u0000\u0db7\u0000\u0dbd\u0000\u0dc7\u0000\u0dc9\u0000\u0dcd\u0000\u0dd3\u0000\u0dd5\u0000\u0ddb\u0000\u0de5\u0000\u0de7\u0000\u0df3\u0000\u0dfd\u0000\u0dff\u0000\u0e09\u0000\u0e17\u0000\u0e1d\u0000\u0e21\u0000\u0e27\u0000\u0e2f\u0000\u0e35\u0000\u0e3b\u0000\u0e4b\u0000\u0e57\u0000\u0e59\u0000\u0e5d\u0000\u0e6b\u0000\u0e71\u0000\u0e75\u0000\u0e7d\u0000\u0e87\u0000\u0e8f\u0000\u0e95\u0000\u0e9b\u0000\u0eb1\u0000\u0eb7\u0000\u0eb9\u0000\u0ec3\u0000\u0ed1\u0000\u0ed5\u0000\u0edb\u0000\u0eed\u0000\u0eef\u0000\u0ef9\u0000\u0f07\u0000\u0f0b\u0000\u0f0d\u0000\u0f17\u0000\u0f25\u0000\u0f29\u0000\u0f31\u0000\u0f43\u0000\u0f47\u0000\u0f4d\u0000\u0f4f\u0000\u0f53\u0000\u0f59\u0000\u0f5b\u0000\u0f67\u0000\u0f6b\u0000\u0f7f\u0000\u0f95\u0000\u0fa1\u0000\u0fa3\u0000\u0fa7\u0000\u0fad\u0000\u0fb3\u0000\u0fb5\u0000\u0fbb\u0000\u0fd1\u0000\u0fd3\u0000\u0fd9\u0000\u0fe9\u0000\u0fef\u0000\u0ffb\u0000\u0ffd\u0000\u1003\u0000\u100f\u0000\u101f\u0000\u1021\u0000\u1025\u0000\u102b\u0000\u1039\u0000\u103d\u0000\u103f\u0000\u1051\u0000\u1069\u0000\u1073\u0000\u1079\u0000\u107b\u0000\u1085\u0000\u1087\u0000\u1091\u0000\u1093\u0000\u109d\u0000\u10a3\u0000\u10a5\u0000\u10af\u0000\u10b1\u0000\u10bb\u0000\u10c1\u0000\u10c9\u0000\u10e7\u0000\u10f1\u0000\u10f3\u0000\u10fd\u0000\u1105\u0000\u110b\u0000\u1115\u0000\u1127\u0000\u112d\u0000\u1139\u0000\u1145\u0000\u1147\u0000\u1159\u0000\u115f\u0000\u1163\u0000\u1169\u0000\u116f\u0000\u1181\u0000\u1183\u0000\u118d\u0000\u119b\u0000\u11a1\u0000\u11a5\u0000\u11a7\u0000\u11ab\u0000\u11c3\u0000\u11c5\u0000\u11d1\u0000\u11d7\u0000\u11e7\u0000\u11ef\u0000\u11f5\u0000\u11fb\u0000\u120d\u0000\u121d\u0000\u121f\u0000\u1223\u0000\u1229\u0000\u122b\u0000\u1231\u0000\u1237\u0000\u1241\u0000\u1247\u0000\u1253\u0000\u125f\u0000\u1271\u0000\u1273\u0000\u1279\u0000\u127d\u0000\u128f\u0000\u1297\u0000\u12af\u0000\u12b3\u0000\u12b5\u0000\u12b9\u0000\u12bf\u0000\u12c1\u0000\u12cd\u0000\u12d1\u0000\u12df\u0000\u12fd\u0000\u1307\u0000\u130d\u0000\u1319\u0000\u1327\u0000\u132d\u0000\u1337\u0000\u1343\u0000\u1345\u0000\u1349\u0000\u134f\u0000\u1357\u0000\u135d\u0000\u1367\u0000\u1369\u0000\u136d\u0000\u137b\u0000\u1381\u0000\u1387\u0000\u138b\u0000\u1391\u0000\u1393\u0000\u139d\u0000\u139f\u0000\u13af\u0000\u13bb\u0000\u13c3\u0000\u13d5\u0000\u13d9\u0000\u13df\u0000\u13eb\u0000\u13ed\u0000\u13f3\u0000\u13f9\u0000\u13ff\u0000\u141b\u0000\u1421\u0000\u142f\u0000\u1433\u0000\u143b\u0000\u1445\u0000\u144d\u0000\u1459\u0000\u146b\u0000\u146f\u0000\u1471\u0000\u1475\u0000\u148d\u0000\u1499\u0000\u149f\u0000\u14a1\u0000\u14b1\u0000\u14b7\u0000\u14bd\u0000\u14cb\u0000\u14d5\u0000\u14e3\u0000\u14e7\u0000\u1505\u0000\u150b\u0000\u1511\u0000\u1517\u0000\u151f\u0000\u1525\u0000\u1529\u0000\u152b\u0000\u1537\u0000\u153d\u0000\u1541\u0000\u1543\u0000\u1549\u0000\u155f\u0000\u1565\u0000\u1567\u0000\u156b\u0000\u157d\u0000\u157f\u0000\u1583\u0000\u158f\u0000\u1591\u0000\u1597\u0000\u159b\u0000\u15b5\u0000\u15bb\u0000\u15c1\u0000\u15c5\u0000\u15cd\u0000\u15d7\u0000\u15f7\u0000\u1607\u0000\u1609\u0000\u160f\u0000\u1613\u0000\u1615\u0000\u1619\u0000\u161b\u0000\u1625\u0000\u1633\u0000\u1639\u0000\u163d\u0000\u1645\u0000\u164f\u0000\u1655\u0000\u1669\u0000\u166d\u0000\u166f\u0000\u1675\u0000\u1693\u0000\u1697\u0000\u169f\u0000\u16a9\u0000\u16af\u0000\u16b5\u0000\u16bd\u0000\u16c3\u0000\u16cf\u0000\u16d3\u0000\u16d9\u0000\u16db\u0000\u16e1\u0000\u16e5\u0000\u16eb\u0000\u16ed\u0000\u16f7\u0000\u16f9\u0000\u1709\u0000\u170f\u0000\u1723\u0000\u1727\u0000\u1733\u0000\u1741\u0000\u175d\u0000\u1763\u0000\u1777\u0000\u177b\u0000\u178d\u0000\u1795\u0000\u179b\u0000\u179f\u0000\u17a5\u0000\u17b3\u0000\u17b9\u0000\u17bf\u0000\u17c9\u0000\u17cb\u0000\u17d5\u0000\u17e1\u0000\u17e9\u0000\u17f3\u0000\u17f5\u0000\u17ff\u0000\u1807\u0000\u1813\u0000\u181d\u0000\u1835\u0000\u1837\u0000\u183b\u0000\u1843\u0000\u1849\u0000\u184d\u0000\u1855\u0000\u1867\u0000\u1871\u0000\u1877\u0000\u187d\u0000\u187f\u0000\u1885\u0000\u188f\u0000\u189b\u0000\u189d\u0000\u18a7\u0000\u18ad\u0000\u18b3\u0000\u18b9\u0000\u18c1\u0000\u18c7\u0000\u18d1\u0000\u18d7\u0000\u18d9\u0000\u18df\u0000\u18e5\u0000\u18eb\u0000\u18f5\u0000\u18fd\u0000\u1915\u0000\u191b\u0000\u1931\u0000\u1933\u0000\u1945\u0000\u1949\u0000\u1951\u0000\u195b\u0000\u1979\u0000\u1981\u0000\u1993\u0000\u1997\u0000\u1999\u0000\u19a3\u0000\u19a9\u0000\u19ab\u0000\u19b1\u0000\u19b5\u0000\u19c7\u0000\u19cf\u0000\u19db\u0000\u19ed\u0000\u19fd\u0000\u1a03\u0000\u1a05\u0000\u1a11\u0000\u1a17\u0000\u1a21\u0000\u1a23\u0000\u1a2d\u0000\u1a2f\u0000\u1a35\u0000\u1a3f\u0000\u1a4d\u0000\u1a51\u0000\u1a69\u0000\u1a6b\u0000\u1a7b\u0000\u1a7d\u0000\u1a87\u0000\u1a89\u0000\u1a93\u0000\u1aa7\u0000\u1aab\u0000\u1aad\u0000\u1ab1\u0000\u1ab9\u0000\u1ac9\u0000\u1acf\u0000\u1ad5\u0000\u1ad7\u0000\u1ae3\u0000\u1af3\u0000\u1afb\u0000\u1aff\u0000\u1b05\u0000\u1b23\u0000\u1b25\u0000\u1b2f\u0000\u1b31\u0000\u1b37\u0000\u1b3b\u0000\u1b41\u0000\u1b47\u0000\u1b4f\u0000\u1b55\u0000\u1b59\u0000\u1b65\u0000\u1b6b\u0000\u1b73\u0000\u1b7f\u0000\u1b83\u0000\u1b91\u0000\u1b9d\u0000\u1ba7\u0000\u1bbf\u0000\u1bc5\u0000\u1bd1\u0000\u1bd7\u0000\u1bd9\u0000\u1bef\u0000\u1bf7\u0000\u1c09\u0000\u1c13\u0000\u1c19\u0000\u1c27\u0000\u1c2b\u0000\u1c2d\u0000\u1c33\u0000\u1c3d\u0000\u1c45\u0000\u1c4b\u0000\u1c4f\u0000\u1c55\u0000\u1c73\u0000\u1c81\u0000\u1c8b\u0000\u1c8d\u0000\u1c99\u0000\u1ca3\u0000\u1ca5\u0000\u1cb5\u0000\u1cb7\u0000\u1cc9\u0000\u1ce1\u0000\u1cf3\u0000\u1cf9\u0000\u1d09\u0000\u1d1b\u0000\u1d21\u0000\u1d23\u0000\u1d35\u0000\u1d39\u0000\u1d3f\u0000\u1d41\u0000\u1d4b\u0000\u1d53\u0000\u1d5d\u0000\u1d63\u0000\u1d69\u0000\u1d71\u0000\u1d75\u0000\u1d7b\u0000\u1d7d\u0000\u1d87\u0000\u1d89\u0000\u1d95\u0000\u1d99\u0000\u1d9f\u0000\u1da5\u0000\u1da7\u0000\u1db3\u0000\u1db7\u0000\u1dc5\u0000\u1dd7\u0000\u1ddb\u0000\u1de1\u0000\u1df5\u0000\u1df9\u0000\u1e01\u0000\u1e07\u0000\u1e0b\u0000\u1e13\u0000\u1e17\u0000\u1e25\u0000\u1e2b\u0000\u1e2f\u0000\u1e3d\u0000\u1e49\u0000\u1e4d\u0000\u1e4f\u0000\u1e6d\u0000\u1e71\u0000\u1e89\u0000\u1e8f\u0000\u1e95\u0000\u1ea1\u0000\u1ead\u0000\u1ebb\u0000\u1ec1\u0000\u1ec5\u0000\u1ec7\u0000\u1ecb\u0000\u1edd\u0000\u1ee3\u0000\u1eef\u0000\u1ef7\u0000\u1efd\u0000\u1f01\u0000\u1f0d\u0000\u1f0f\u0000\u1f1b\u0000\u1f39\u0000\u1f49\u0000\u1f4b\u0000\u1f51\u0000\u1f67\u0000\u1f75\u0000\u1f7b\u0000\u1f85\u0000\u1f91\u0000\u1f97\u0000\u1f99\u0000\u1f9d\u0000\u1fa5\u0000\u1faf\u0000\u1fb5\u0000\u1fbb\u0000\u1fd3\u0000\u1fe1\u0000\u1fe7\u0000\u1feb\u0000\u1ff3\u0000\u1fff\u0000\u2011\u0000\u201b\u0000\u201d\u0000\u2027\u0000\u2029\u0000\u202d\u0000\u2033\u0000\u2047\u0000\u204d\u0000\u2051\u0000\u205f\u0000\u2063\u0000\u2065\u0000\u2069\u0000\u2077\u0000\u207d\u0000\u2089\u0000\u20a1\u0000\u20ab\u0000\u20b1\u0000\u20b9\u0000\u20c3\u0000\u20c5\u0000\u20e3\u0000\u20e7\u0000\u20ed\u0000\u20ef\u0000\u20fb\u0000\u20ff\u0000\u210d\u0000\u2113\u0000\u2135\u0000\u2141\u0000\u2149\u0000\u214f\u0000\u2159\u0000\u215b\u0000\u215f\u0000\u2173\u0000\u217d\u0000\u2185\u0000\u2195\u0000\u2197\u0000\u21a1\u0000\u21af\u0000\u21b3\u0000\u21b5\u0000\u21c1\u0000\u21c7\u0000\u21d7\u0000\u21dd\u0000\u21e5\u0000\u21e9\u0000\u21f1\u0000\u21f5\u0000\u21fb\u0000\u2203\u0000\u2209\u0000\u220f\u0000\u221b\u0000\u2221\u0000\u2225\u0000\u222b\u0000\u2231\u0000\u2239\u0000\u224b\u0000\u224f\u0000\u2263\u0000\u2267\u0000\u2273\u0000\u2275\u0000\u227f\u0000\u2285\u0000\u2287\u0000\u2291\u0000\u229d\u0000\u229f\u0000\u22a3\u0000\u22b7\u0000\u22bd\u0000\u22db\u0000\u22e1\u0000\u22e5\u0000\u22ed\u0000\u22f7\u0000\u2303\u0000\u2309\u0000\u230b\u0000\u2327\u0000\u2329\u0000\u232f\u0000\u2333\u0000\u2335\u0000\u2345\u0000\u2351\u0000\u2353\u0000\u2359\u0000\u2363\u0000\u236b\u0000\u2383\u0000\u238f\u0000\u2395\u0000\u23a7\u0000\u23ad\u0000\u23b1\u0000\u23bf\u0000\u23c5\u0000\u23c9\u0000\u23d5\u0000\u23dd\u0000\u23e3\u0000\u23ef\u0000\u23f3\u0000\u23f9\u0000\u2405\u0000\u240b\u0000\u2417\u0000\u2419\u0000\u2429\u0000\u243d\u0000\u2441\u0000\u2443\u0000\u244d\u0000\u245f\u0000\u2467\u0000\u246b\u0000\u2479\u0000\u247d\u0000\u247f\u0000\u2485\u0000\u249b\u0000\u24a1\u0000\u24af\u0000\u24b5\u0000\u24bb\u0000\u24c5\u0000\u24cb\u0000\u24cd\u0000\u24d7\u0000\u24d9\u0000\u24dd\u0000\u24df\u0000\u24f5\u0000\u24f7\u0000\u24fb\u0000\u2501\u0000\u2507\u0000\u2513\u0000\u2519\u0000\u2527\u0000\u2531\u0000\u253d\u0000\u2543\u0000\u254b\u0000\u254f\u0000\u2573\u0000\u2581\u0000\u258d\u0000\u2593\u0000\u2597\u0000\u259d\u0000\u259f\u0000\u25ab\u0000\u25b1\u0000\u25bd\u0000\u25cd\u0000\u25cf\u0000\u25d9\u0000\u25e1\u0000\u25f7\u0000\u25f9\u0000\u2605\u0000\u260b\u0000\u260f\u0000\u2615\u0000\u2627\u0000\u2629\u0000\u2635\u0000\u263b\u0000\u263f\u0000\u264b\u0000\u2653\u0000\u2659\u0000\u2665\u0000\u2669\u0000\u266f\u0000\u267b\u0000\u2681\u0000\u2683\u0000\u268f\u0000\u269b\u0000\u269f\u0000\u26ad\u0000\u26b3\u0000\u26c3\u0000\u26c9\u0000\u26cb\u0000\u26d5\u0000\u26dd\u0000\u26ef\u0000\u26f5\u0000\u2717\u0000\u2719\u0000\u2735\u0000\u2737\u0000\u274d\u0000\u2753\u0000\u2755\u0000\u275f\u0000\u276b\u0000\u276d\u0000\u2773\u0000\u2777\u0000\u277f\u0000\u2795\u0000\u279b\u0000\u279d\u0000\u27a7\u0000\u27af\u0000\u27b3\u0000\u27b9\u0000\u27c1\u0000\u27c5\u0000\u27d1\u0000\u27e3\u0000\u27ef\u0000\u2803\u0000\u2807\u0000\u280d\u0000\u2813\u0000\u281b\u0000\u281f\u0000\u2821\u0000\u2831\u0000\u283d\u0000\u283f\u0000\u2849\u0000\u2851\u0000\u285b\u0000\u285d\u0000\u2861\u0000\u2867\u0000\u2875\u0000\u2881\u0000\u2897\u0000\u289f\u0000\u28bb\u0000\u28bd\u0000\u28c1\u0000\u28d5\u0000\u28d9\u0000\u28db\u0000\u28df\u0000\u28ed\u0000\u28f7\u0000\u2903\u0000\u2905\u0000\u2911\u0000\u2921\u0000\u2923\u0000\u293f\u0000\u2947\u0000\u295d\u0000\u2965\u0000\u2969\u0000\u296f\u0000\u2975\u0000\u2983\u0000\u2987\u0000\u298f\u0000\u299b\u0000\u29a1\u0000\u29a7\u0000\u29ab\u0000\u29bf\u0000\u29c3\u0000\u29d5\u0000\u29d7\u0000\u29e3\u0000\u29e9\u0000\u29ed\u0000\u29f3\u0000\u2a01\u0000\u2a13\u0000\u2a1d\u0000\u2a25\u0000\u2a2f\u0000\u2a4f\u0000\u2a55\u0000\u2a5f\u0000\u2a65\u0000\u2a6b\u0000\u2a6d\u0000\u2a73\u0000\u2a83\u0000\u2a89\u0000\u2a8b\u0000\u2a97\u0000\u2a9d\u0000\u2ab9\u0000\u2abb\u0000\u2ac5\u0000\u2acd\u0000\u2add\u0000\u2ae3\u0000\u2aeb\u0000\u2af1\u0000\u2afb\u0000\u2b13\u0000\u2b27\u0000\u2b31\u0000\u2b33\u0000\u2b3d\u0000\u2b3f\u0000\u2b4b\u0000\u2b4f\u0000\u2b55\u0000\u2b69\u0000\u2b6d\u0000\u2b6f\u0000\u2b7b\u0000\u2b8d\u0000\u2b97\u0000\u2b99\u0000\u2ba3\u0000\u2ba5\u0000\u2ba9\u0000\u2bbd\u0000\u2bcd\u0000\u2be7\u0000\u2beb\u0000\u2bf3\u0000\u2bf9\u0000\u2bfd\u0000\u2c09\u0000\u2c0f\u0000\u2c17\u0000\u2c23\u0000\u2c2f\u0000\u2c35\u0000\u2c39\u0000\u2c41\u0000\u2c57\u0000\u2c59\u0000\u2c69\u0000\u2c77\u0000\u2c81\u0000\u2c87\u0000\u2c93\u0000\u2c9f\u0000\u2cad\u0000\u2cb3\u0000\u2cb7\u0000\u2ccb\u0000\u2ccf\u0000\u2cdb\u0000\u2ce1\u0000\u2ce3\u0000\u2ce9\u0000\u2cef\u0000\u2cff\u0000\u2d07\u0000\u2d1d\u0000\u2d1f\u0000\u2d3b\u0000\u2d43\u0000\u2d49\u0000\u2d4d\u0000\u2d61\u0000\u2d65\u0000\u2d71\u0000\u2d89\u0000\u2d9d\u0000\u2da1\u0000\u2da9\u0000\u2db3\u0000\u2db5\u0000\u2dc5\u0000\u2dc7\u0000\u2dd3\u0000\u2ddf\u0000\u2e01\u0000\u2e03\u0000\u2e07\u0000\u2e0d\u0000\u2e19\u0000\u2e1f\u0000\u2e25\u0000\u2e2d\u0000\u2e33\u0000\u2e37\u0000\u2e39\u0000\u2e3f\u0000\u2e57\u0000\u2e5b\u0000\u2e6f\u0000\u2e79\u0000\u2e7f\u0000\u2e85\u0000\u2e93\u0000\u2e97\u0000\u2e9d\u0000\u2ea3\u0000\u2ea5\u0000\u2eb1\u0000\u2eb7\u0000\u2ec1\u0000\u2ec3\u0000\u2ecd\u0000\u2ed3\u0000\u2ee7\u0000\u2eeb\u0000\u2f05\u0000\u2f09\u0000\u2f0b\u0000\u2f11\u0000\u2f27\u0000\u2f29\u0000\u2f41\u0000\u2f45\u0000\u2f4b\u0000\u2f4d\u0000\u2f51\u0000\u2f57\u0000\u2f6f\u0000\u2f75\u0000\u2f7d\u0000\u2f81\u0000\u2f83\u0000\u2fa5\u0000\u2fab\u0000\u2fb3\u0000\u2fc3\u0000\u2fcf\u0000\u2fd1\u0000\u2fdb\u0000\u2fdd\u0000\u2fe7\u0000\u2fed\u0000\u2ff5\u0000\u2ff9\u0000\u3001\u0000\u300d\u0000\u3023\u0000\u3029\u0000\u3037\u0000\u303b\u0000\u3055\u0000\u3059\u0000\u305b\u0000\u3067\u0000\u3071\u0000\u3079\u0000\u307d\u0000\u3085\u0000\u3091\u0000\u3095\u0000\u30a3\u0000\u30a9\u0000\u30b9\u0000\u30bf\u0000\u30c7\u0000\u30cb\u0000\u30d1\u0000\u30d7\u0000\u30df\u0000\u30e5\u0000\u30ef\u0000\u30fb\u0000\u30fd\u0000\u3103\u0000\u3109\u0000\u3119\u0000\u3121\u0000\u3127\u0000\u312d\u0000\u3139\u0000\u3143\u0000\u3145\u0000\u314b\u0000\u315d\u0000\u3161\u0000\u3167\u0000\u316d\u0000\u3173\u0000\u317f\u0000\u3191\u0000\u3199\u0000\u319f\u0000\u31a9\u0000\u31b1\u0000\u31c3\u0000\u31c7\u0000\u31d5\u0000\u31db\u0000\u31ed\u0000\u31f7\u0000\u31ff\u0000\u3209\u0000\u3215\u0000\u3217\u0000\u321d\u0000\u3229\u0000\u3235\u0000\u3259\u0000\u325d\u0000\u3263\u0000\u326b\u0000\u326f\u0000\u3275\u0000\u3277\u0000\u327b\u0000\u328d\u0000\u3299\u0000\u329f\u0000\u32a7\u0000\u32ad\u0000\u32b3\u0000\u32b7\u0000\u32c9\u0000\u32cb\u0000\u32cf\u0000\u32d1\u0000\u32e9\u0000\u32ed\u0000\u32f3\u0000\u32f9\u0000\u3307\u0000\u3325\u0000\u332b\u0000\u332f\u0000\u3335\u0000\u3341\u0000\u3347\u0000\u335b\u0000\u335f\u0000\u3367\u0000\u336b\u0000\u3373\u0000\u3379\u0000\u337f\u0000\u3383\u0000\u33a1\u0000\u33a3\u0000\u33ad\u0000\u33b9\u0000\u33c1\u0000\u33cb\u0000\u33d3\u0000\u33eb\u0000\u33f1\u0000\u33fd\u0000\u3401\u0000\u340f\u0000\u3413\u0000\u3419\u0000\u341b\u0000\u3437\u0000\u3445\u0000\u3455\u0000\u3457\u0000\u3463\u0000\u3469\u0000\u346d\u0000\u3481\u0000\u348b\u0000\u3491\u0000\u3497\u0000\u349d\u0000\u34a5\u0000\u34af\u0000\u34bb\u0000\u34c9\u0000\u34d3\u0000\u34e1\u0000\u34f1\u0000\u34ff\u0000\u3509\u0000\u3517\u0000\u351d\u0000\u352d\u0000\u3533\u0000\u353b\u0000\u3541\u0000\u3551\u0000\u3565\u0000\u356f\u0000\u3571\u0000\u3577\u0000\u357b\u0000\u357d\u0000\u3581\u0000\u358d\u0000\u358f\u0000\u3599\u0000\u359b\u0000\u35a1\u0000\u35b7\u0000\u35bd\u0000\u35bf\u0000\u35c3\u0000\u35d5\u0000\u35dd\u0000\u35e7\u0000\u35ef\u0000\u3605\u0000\u3607\u0000\u3611\u0000\u3623\u0000\u3631\u0000\u3635\u0000\u3637\u0000\u363b\u0000\u364d\u0000\u364f\u0000\u3653\u0000\u3659\u0000\u3661\u0000\u366b\u0000\u366d\u0000\u368b\u0000\u368f\u0000\u36ad\u0000\u36af\u0000\u36b9\u0000\u36bb\u0000\u36cd\u0000\u36d1\u0000\u36e3\u0000\u36e9\u0000\u36f7\u0000\u3701\u0000\u3703\u0000\u3707\u0000\u371b\u0000\u373f\u0000\u3745\u0000\u3749\u0000\u374f\u0000\u375d\u0000\u3761\u0000\u3775\u0000\u377f\u0000\u378d\u0000\u37a3\u0000\u37a9\u0000\u37ab\u0000\u37c9\u0000\u37d5\u0000\u37df\u0000\u37f1\u0000\u37f3\u0000\u37f7\u0000\u3805\u0000\u380b\u0000\u3821\u0000\u3833\u0000\u3835\u0000\u3841\u0000\u3847\u0000\u384b\u0000\u3853\u0000\u3857\u0000\u385f\u0000\u3865\u0000\u386f\u0000\u3871\u0000\u387d\u0000\u388f\u0000\u3899\u0000\u38a7\u0000\u38b7\u0000\u38c5\u0000\u38c9\u0000\u38cf\u0000\u38d5\u0000\u38d7\u0000\u38dd\u0000\u38e1\u0000\u38e3\u0000\u38ff\u0000\u3901\u0000\u391d\u0000\u3923\u0000\u3925\u0000\u3929\u0000\u392f\u0000\u393d\u0000\u3941\u0000\u394d\u0000\u395b\u0000\u396b\u0000\u3979\u0000\u397d\u0000\u3983\u0000\u398b\u0000\u3991\u0000\u3995\u0000\u399b\u0000\u39a1\u0000\u39a7\u0000\u39af\u0000\u39b3\u0000\u39bb\u0000\u39bf\u0000\u39cd\u0000\u39dd\u0000\u39e5\u0000\u39eb\u0000\u39ef\u0000\u39fb\u0000\u3a03\u0000\u3a13\u0000\u3a15\u0000\u3a1f\u0000\u3a27\u0000\u3a2b\u0000\u3a31\u0000\u3a4b\u0000\u3a51\u0000\u3a5b\u0000\u3a63\u0000\u3a67\u0000\u3a6d\u0000\u3a79\u0000\u3a87\u0000\u3aa5\u0000\u3aa9\u0000\u3ab7\u0000\u3acd\u0000\u3ad5\u0000\u3ae1\u0000\u3ae5\u0000\u3aeb\u0000\u3af3\u0000\u3afd\u0000\u3b03\u0000\u3b11\u0000\u3b1b\u0000\u3b21\u0000\u3b23\u0000\u3b2d\u0000\u3b39\u0000\u3b45\u0000\u3b53\u0000\u3b59\u0000\u3b5f\u0000\u3b71\u0000\u3b7b\u0000\u3b81\u0000\u3b89\u0000\u3b9b\u0000\u3b9f\u0000\u3ba5\u0000\u3ba7\u0000\u3bad\u0000\u3bb7\u0000\u3bb9\u0000\u3bc3\u0000\u3bcb\u0000\u3bd1\u0000\u3bd7\u0000\u3be1\u0000\u3be3\u0000\u3bf5\u0000\u3bff\u0000\u3c01\u0000\u3c0d\u0000\u3c11\u0000\u3c17\u0000\u3c1f\u0000\u3c29\u0000\u3c35\u0000\u3c43\u0000\u3c4f\u0000\u3c53\u0000\u3c5b\u0000\u3c65\u0000\u3c6b\u0000\u3c71\u0000\u3c85\u0000\u3c89\u0000\u3c97\u0000\u3ca7\u0000\u3cb5\u0000\u3cbf\u0000\u3cc7\u0000\u3cd1\u0000\u3cdd\u0000\u3cdf\u0000\u3cf1\u0000\u3cf7\u0000\u3d03\u0000\u3d0d\u0000\u3d19\u0000\u3d1b\u0000\u3d1f\u0000\u3d21\u0000\u3d2d\u0000\u3d33\u0000\u3d37\u0000\u3d3f\u0000\u3d43\u0000\u3d6f\u0000\u3d73\u0000\u3d75\u0000\u3d79\u0000\u3d7b\u0000\u3d85\u0000\u3d91\u0000\u3d97\u0000\u3d9d\u0000\u3dab\u0000\u3daf\u0000\u3db5\u0000\u3dbb\u0000\u3dc1\u0000\u3dc9\u0000\u3dcf\u0000\u3df3\u0000\u3e05\u0000\u3e09\u0000\u3e0f\u0000\u3e11\u0000\u3e1d\u0000\u3e23\u0000\u3e29\u0000\u3e2f\u0000\u3e33\u0000\u3e41\u0000\u3e57\u0000\u3e63\u0000\u3e65\u0000\u3e77\u0000\u3e81\u0000\u3e87\u0000\u3ea1\u0000\u3eb9\u0000\u3ebd\u0000\u3ebf\u0000\u3ec3\u0000\u3ec5\u0000\u3ec9\u0000\u3ed7\u0000\u3edb\u0000\u3ee1\u0000\u3ee7\u0000\u3eef\u0000\u3eff\u0000\u3f0b\u0000\u3f0d\u0000\u3f37\u0000\u3f3b\u0000\u3f3d\u0000\u3f41\u0000\u3f59\u0000\u3f5f\u0000\u3f65\u0000\u3f67\u0000\u3f79\u0000\u3f7d\u0000\u3f8b\u0000\u3f91\u0000\u3fad\u0000\u3fbf\u0000\u3fcd\u0000\u3fd3\u0000\u3fdd\u0000\u3fe9\u0000\u3feb\u0000\u3ff1\u0000\u3ffd\u0000\u401b\u0000\u4021\u0000\u4025\u0000\u402b\u0000\u4031\u0000\u403f\u0000\u4043\u0000\u4045\u0000\u405d\u0000\u4061\u0000\u4067\u0000\u406d\u0000\u4087\u0000\u4091\u0000\u40a3\u0000\u40a9\u0000\u40b1\u0000\u40b7\u0000\u40bd\u0000\u40db\u0000\u40df\u0000\u40eb\u0000\u40f7\u0000\u40f9\u0000\u4109\u0000\u410b\u0000\u4111\u0000\u4115\u0000\u4121\u0000\u4133\u0000\u4135\u0000\u413b\u0000\u413f\u0000\u4159\u0000\u4165\u0000\u416b\u0000\u4177\u0000\u417b\u0000\u4193\u0000\u41ab\u0000\u41b7\u0000\u41bd\u0000\u41bf\u0000\u41cb\u0000\u41e7\u0000\u41ef\u0000\u41f3\u0000\u41f9\u0000\u4205\u0000\u4207\u0000\u4219\u0000\u421f\u0000\u4223\u0000\u4229\u0000\u422f\u0000\u4243\u0000\u4253\u0000\u4255\u0000\u425b\u0000\u4261\u0000\u4273\u0000\u427d\u0000\u4283\u0000\u4285\u0000\u4289\u0000\u4291\u0000\u4297\u0000\u429d\u0000\u42b5\u0000\u42c5\u0000\u42cb\u0000\u42d3\u0000\u42dd\u0000\u42e3\u0000\u42f1\u0000\u4307\u0000\u430f\u0000\u431f\u0000\u4325\u0000\u4327\u0000\u4333\u0000\u4337\u0000\u4339\u0000\u434f\u0000\u4357\u0000\u4369\u0000\u438b\u0000\u438d\u0000\u4393\u0000\u43a5\u0000\u43a9\u0000\u43af\u0000\u43b5\u0000\u43bd\u0000\u43c7\u0000\u43cf\u0000\u43e1\u0000\u43e7\u0000\u43eb\u0000\u43ed\u0000\u43f1\u0000\u43f9\u0000\u4409\u0000\u440b\u0000\u4417\u0000\u4423\u0000\u4429\u0000\u443b\u0000\u443f\u0000\u4445\u0000\u444b\u0000\u4451\u0000\u4453\u0000\u4459\u0000\u4465\u0000\u446f\u0000\u4483\u0000\u448f\u0000\u44a1\u0000\u44a5\u0000\u44ab\u0000\u44ad\u0000\u44bd\u0000\u44bf\u0000\u44c9\u0000\u44d7\u0000\u44db\u0000\u44f9\u0000\u44fb\u0000\u4505\u0000\u4511\u0000\u4513\u0000\u452b\u0000\u4531\u0000\u4541\u0000\u4549\u0000\u4553\u0000\u4555\u0000\u4561\u0000\u4577\u0000\u457d\u0000\u457f\u0000\u458f\u0000\u45a3\u0000\u45ad\u0000\u45af\u0000\u45bb\u0000\u45c7", SmallPrimes, 0, 2048);
    system.fpc_tcon_byte_array_from_string("\u3031\u3233\u3435\u3637\u3839\u4142\u4344\u4546", HexSyms, 0, 16);
  }

	/**
	 * Converts the whole of algNames to a number. A null array counts as length zero.
	 */
	public final static void pointerToLInt(TLInt[] a, byte[] algNames)
	{
        int len = algNames != null ? algNames.length : 0;

        TLInt[] numRef = new TLInt[1];
        numRef[0] = a[0];
        SBMath.pointerToLInt(numRef, algNames, 0, len);
        a[0] = numRef[0];
	}

	/**
	 * Reads MaxSize big-endian bytes into a newly created number in a[0]. The caller's a[0]
	 * reference is replaced, not reused.
	 */
	public final static void pointerToLInt(TLInt[] a, byte[] algNames, int MaxSize)
	{
        try
        {
            char[] HexSrc = new char[0];

            // The digit count is MaxSize / 4, rounded down, and is at most 768. For example,
            // MaxSize 3072 gives 768 digits, and 3076 is rejected.
            int tmpSize = MaxSize >>> 2;
            if (tmpSize > 768)
                throw new EElMathException("Number too large");
            
            TLInt[] createRef = new TLInt[1];
            SBMath.lCreate(createRef);
            a[0] = createRef[0];
            // This Length is provisional; lInit sets the digits from the hex text built below.
            a[0].Length = tmpSize;

            // skip leading zero bytes
            int I = 0;
            // Leading zero bytes are dropped, so an all-zero input produces empty hex text.
            while (MaxSize > I)
            {
                if ((algNames[I] & 0xff) != 0)
                    break;
                I = I + 1;
            }

            // The hex text holds two characters per remaining byte. For example, bytes 00 00 1A 2B
            // leave two bytes and four characters.
            HexSrc = (char[])system.fpc_setlength_dynarr_generic(HexSrc, new char[MaxSize - I << 1], false, true);

            int Start = I;
            while (MaxSize > I)
            {
                // C is the character position of byte I, counted from the first non-zero byte.
                int C = I - Start << 1;
                HexSrc[C] = (char)(HexSyms[(algNames[I] & 0xFF) >>> 4] & 0xFF);
                HexSrc[C + 1] = (char)(HexSyms[algNames[I] & 0xF] & 0xFF);
                I = I + 1;
            }
            
            TLInt[] initRef = new TLInt[1];
            initRef[0] = a[0];
            SBMath.lInit(initRef, new String(HexSrc));
            a[0] = initRef[0];
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }

	}

    /**
     * Copies the algNamesLen bytes starting at algNamesOffset into a fresh buffer, then converts
     * exactly that many bytes.
     */
    public final static void pointerToLInt(TLInt[] a, byte[] algNames, int algNamesOffset, 
    	int algNamesLen)
	{
        byte[] P = new byte[0];

        P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[algNamesLen], false, true);

        SBBufferUtils.sbMove(algNames, algNamesOffset, P, 0, algNamesLen);
        
        int len = P != null ? P.length : 0;

        TLInt[] numRef = new TLInt[1];
        numRef[0] = a[0];
        SBMath.pointerToLInt(numRef, P, len);
        a[0] = numRef[0];
	}

	/**
	 * Writes the minimal big-endian form of a, with no leading zero bytes, into target[0]. On
	 * entry size[0] is the capacity of target[0]; on return it is the number of bytes written. A
	 * value whose bytes are all zero writes nothing and sets size[0] to 0.
	 */
	public final static void lIntToPointerTrunc(TLInt a, byte[][] target, int[] size)
	{
        try
        {
            byte[] tmp = new byte[0];

            int[] sizeArr = new int[1];
            // The buffer holds 4 bytes per digit. For example, 3 digits give 12 bytes before the
            // leading zeros are trimmed.
            byte[] sized = new byte[SBMath.lLength(a) << 2];
            sizeArr[0] = sized.length;
            int[] S = sizeArr;

            tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, sized, false, true);
            
            byte[][] tmpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef, 0);
            tmpRef[0] = tmp;
            SBMath.lIntToPointer(a, tmpRef, S);
            tmp = tmpRef[0];

            // skip leading zero bytes
            int i = 0;
            while (i < S[0] && (tmp[i] & 0xFF) == 0)
                i = i + 1;

            if (S[0] <= i)
                size[0] = 0;
            else
            {
                // Throws instead of truncating when the trimmed value does not fit the caller's
                // capacity.
                if ((S[0] - i) > size[0])
                    throw new EElMathException("Output buffer too small");
                size[0] = S[0] - i;

                SBBufferUtils.sbMove(tmp, i, target[0], 0, S[0] - i);
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
        
	}

    /**
     * Replaces target[0] with a new buffer of exactly 4 * Length bytes. Leading zero bytes are
     * kept.
     */
    public final static void lIntToPointer(TLInt a, byte[][] target)
    {
        byte[][] targetRef = new byte[1][];
        targetRef[0] = target[0];
        targetRef[0] = (byte[])system.fpc_setlength_dynarr_generic(targetRef[0], new byte[a.Length << 2], false, true);
        target[0] = targetRef[0];

        // write digits big-endian, most significant digit first
        int trgPtr = 0;
        // The highest digit is written first, each one as four bytes, most significant byte first.
        // For example, a digit 0x01020304 becomes the bytes 01 02 03 04.
        int i = a.Length;
        if (i >= 1)
        {
            do
            {
                i = i - 1;
                target[0][trgPtr] = (byte)((a.Digits[i] >>> 24) & 0xFF);
                target[0][trgPtr + 1] = (byte)((a.Digits[i] >>> 16) & 0xFF);
                target[0][trgPtr + 2] = (byte)((a.Digits[i] >>> 8) & 0xFF);
                target[0][trgPtr + 3] = (byte)(a.Digits[i]&0xFF);
                trgPtr = trgPtr + 4;
            }
            while (!(i <= 0));
        }

    }

    /**
     * Like the two-argument form, and also reports the buffer length in size[0].
     */
    public final static void lIntToPointer(TLInt a, byte[][] target, int[] size)
    {
        byte[][] targetRef = new byte[1][];
        system.fpc_initialize_array_dynarr(targetRef, 0);
        targetRef[0] = target[0];
        SBMath.lIntToPointer(a, targetRef);
        target[0] = targetRef[0];
        size[0] = (target[0] != null ? target[0].length : 0);

    }

    /**
     * Copies the 4 * Length byte form into target[0] at trgOffset when size[0] is large enough.
     * Otherwise nothing is copied and false is returned. In both cases size[0] ends up holding the
     * required length.
     */
    public final static boolean lIntToPointer(TLInt a, byte[][] target, int trgOffset, int[] size)
    {
        int[] sizeArr = new int[1];
        sizeArr[0] = size[0];
        int[] S = sizeArr;

        boolean Result = true;
        byte[] tmp = SBUtils.emptyArray();

        byte[][] tmpRef = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef, 0);
        tmpRef[0] = tmp;
        SBMath.lIntToPointer(a, tmpRef);
        tmp = tmpRef[0];
        if ((tmp != null ? tmp.length : 0) <= S[0])
        {
            size[0] = (tmp != null ? tmp.length : 0);
            SBBufferUtils.sbMove(tmp, 0, target[0], trgOffset, size[0]);
        }
        else
        {
            size[0] = (tmp != null ? tmp.length : 0);
            Result = false;
        }

        return Result;
    }

    /**
     * Hex text of the 4 * Length byte form. Leading zero bytes are not stripped.
     */
    public final static String lIntToHex(TLInt a)
	{
        String Result = null;

        byte[] tmp = new byte[0];

        int[] sizeArr = new int[1];
        byte[] sized = new byte[SBMath.lLength(a) << 2];
        sizeArr[0] = sized.length;
        int[] S = sizeArr;

        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, sized, false, true);
        
        byte[][] tmpRef = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef, 0);
        tmpRef[0] = tmp;
        SBMath.lIntToPointer(a, tmpRef, S);
        tmp = tmpRef[0];

        Result = SBBufferUtils.binaryToString(tmp, 0, S[0]);

        byte[][] releaseRef = new byte[1][];
        system.fpc_initialize_array_dynarr(releaseRef, 0);
        releaseRef[0] = tmp;
        // Releases the scratch buffer after its text has been produced.
        SBUtils.releaseArray(releaseRef);
        tmp = releaseRef[0];

        return Result;
	}

    /**
     * Replaces the upper 32 bits of a[0] and keeps the lower 32. For example, with a[0] =
     * 0x0000000011112222 and value 5, the result is 0x0000000511112222.
     */
    public final static void setHighInt(long[] a, int value)
    {
        {
            a[0] = (a[0] & 4294967295L) | ((value & 4294967295L) << 32);
        }
    }

    /**
     * Replaces the lower 32 bits of a[0] and keeps the upper 32. Masking value with 0xFFFFFFFF
     * stops a negative int from sign-extending into the high half.
     */
    public final static void setLowInt(long[] a, int value)
    {
        {
            a[0] = (a[0] & -4294967296L) | (value & 4294967295L);
        }
    }

    public final static void lShl(TLInt[] a)
	{
        try
        {
            // Digits[Length] is written below as the overflow slot, so Length must stay under the
            // 768-digit capacity.
            if (a[0].Length >= 768)
                throw new EElMathException("Number too large");
            // The slot is cleared first so that it receives only the bit shifted out of the old
            // top digit.
            a[0].Digits[a[0].Length] = 0;
            int I = a[0].Length + 1;
            if (I >= 2)
            {
                do
                {
                    I = I - 1;
                    // Each digit takes in the top bit of the digit below it. Digit 0 is handled
                    // after the loop.
                    a[0].Digits[I] = (a[0].Digits[I] << 1) | (a[0].Digits[I - 1] >>> 31);
                }
                while (!(I <= 1));
            }

            a[0].Digits[0] = a[0].Digits[0] << 1;
            // Length grows by one only when a bit actually carried into the new slot.
            if (a[0].Digits[a[0].Length] != 0)
                a[0].Length = a[0].Length + 1;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
	}

    /**
     * Shifts a[0] left by Value bits in place. Value splits into whole words and leftover bits;
     * for example, 37 gives wv = 1 and bv = 5.
     */
    public final static void lShlEx(TLInt[] a, int Value)
	{
        try
        {
            if (Value != 0)
            {
                int wv = Value >>> 5;
                int bv = Value & 31;
                // Writing starts at Digits[Length + wv], which must lie inside the 768-digit
                // capacity.
                if ((a[0].Length + wv) >= 768)
                    throw new EElMathException("Number too large");
                if (bv != 0)
                {
                    // The new top word receives the bits shifted out of the old top digit, and is
                    // written before that digit is overwritten.
                    a[0].Digits[a[0].Length + wv] = a[0].Digits[a[0].Length - 1] >>> (32 - bv);

                    // The loop runs from high to low, so each source digit is read before any
                    // shifted value lands on it.
                    int I = a[0].Length;
                    if (I >= 2)
                    {
                        do
                        {
                            I = I - 1;
                            a[0].Digits[I + wv] = (a[0].Digits[I] << bv) | (a[0].Digits[I - 1] >>> (32 - bv));
                        }
                        while (!(I <= 1));
                    }

                    a[0].Digits[wv + 0] = a[0].Digits[0] << bv;
                    // The vacated low wv words are zero-filled.
                    I = wv;
                    if (I >= 1)
                    {
                        do
                        {
                            I = I - 1;
                            a[0].Digits[I] = 0;
                        }
                        while (!(I <= 0));
                    }

                    // the extra top word counts only when it received bits
                    if ((a[0].Digits[a[0].Length + wv] ^ 0x80000000) <= (0 ^ 0x80000000))
                        a[0].Length = a[0].Length + wv;
                    else
                        a[0].Length = a[0].Length + wv + 1;
                }
                else
                {
                    {
                        // With a whole-word shift the digits move up unchanged, highest first, so
                        // no source digit is overwritten before it is read.
                        int SBStartIdx = a[0].Length;
                        if (SBStartIdx >= 1)
                        {
                            do
                            {
                                SBStartIdx = SBStartIdx - 1;
                                a[0].Digits[SBStartIdx + wv] = a[0].Digits[SBStartIdx];
                            }
                            while (!(SBStartIdx <= 0));
                        }
                    }
                    {
                        int SBStartIdx = wv;
                        if (SBStartIdx >= 1)
                        {
                            do
                            {
                                SBStartIdx = SBStartIdx - 1;
                                a[0].Digits[SBStartIdx] = 0;
                            }
                            while (!(SBStartIdx <= 0));
                        }
                    }
                    a[0].Length = a[0].Length + wv;
                }
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
	}

    /**
     * Writes a shifted left by Shift bits into res[0]; a is left as it was. The work is done one
     * bit at a time on a copy, so the cost grows with the bit length of a.
     */
    public final static void lShlNum(TLInt a, TLInt[] res, int Shift)
	{
        try
        {
            int WordShift = Shift >>> 5;
            int BitShift = Shift % 32;
            // unsigned comparison against the digit capacity
            if (((a.Length + WordShift + 1) ^ 0x80000000) > (768 ^ 0x80000000))
                throw new EElMathException("Number too large");

            TLInt[] numRef = new TLInt[1];
            SBMath.lCreate(numRef);
            TLInt wa = numRef[0];
            TLInt[] copyRef = new TLInt[1];
            copyRef[0] = wa;
            SBMath.lCopy(copyRef, a);
            wa = copyRef[0];

            {
                // Only the digits this routine can set are cleared; bits are ORed into them below.
                int finalizeN = (a.Length + WordShift + 1) ^ 0x80000000;
                if (finalizeN >= (1 ^ 0x80000000))
                {
                    int SBStartIdx = 0;
                    do
                    {
                        res[0].Digits[SBStartIdx] = 0;
                        SBStartIdx = SBStartIdx + 1;
                    }
                    while (!(finalizeN <= (SBStartIdx ^ 0x80000000)));
                }
            }
            int sh = 0;

            // move the bits of the copy one by one to their shifted position
            while (!SBMath.lNull(wa))
            {
                int vp = wa.Digits[0] & 1;
                // tp is a 1-based word index. For example, with sh = 40 and Shift = 8, tp = 3 and
                // sp = 16, so the bit lands in Digits[2] at position 16.
                int tp = (sh >>> 5) + WordShift + 1;
                int sp = (sh & 31) + BitShift;

                // Bit positions that pass 31 move on to the next word.
                if ((sp ^ 0x80000000) >= (32 ^ 0x80000000))
                {
                    sp = sp - 32;
                    tp = tp + 1;
                }

                vp = vp << sp;
                res[0].Digits[(tp - 1) + 0] = vp | res[0].Digits[(tp - 1) + 0];

                numRef[0] = wa;
                SBMath.lShr(numRef);
                wa = numRef[0];
                sh = sh + 1;
            }

            // Starts from the largest possible length, and lTrim then removes the top zero digits.
            res[0].Length = WordShift + a.Length + 1;
            numRef[0] = res[0];
            SBMath.lTrim(numRef);
            numRef[0] = wa;
            SBMath.lDestroy(numRef);
            wa = numRef[0];
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
	}

    /**
     * Shifts a[0] right by one bit in place. The guard exists because Digits[Length] is read as
     * the zero source for the top digit.
     */
    public final static void lShr(TLInt[] a)
	{
        try
        {
            if (a[0].Length >= 768)
                throw new EElMathException("Number too large");
            a[0].Digits[a[0].Length] = 0;
            int I = 0;
            int finalizeN = a[0].Length;
            if (finalizeN >= 1)
            {
                do
                {
                    a[0].Digits[I] = (a[0].Digits[I] >>> 1) | (a[0].Digits[I + 1] << 31);
                    I = I + 1;
                }
                while (!(finalizeN <= I));
            }

            // Length drops by at most one and never below 1, so zero stays a one-digit number.
            if (a[0].Digits[a[0].Length - 1] == 0 && a[0].Length > 1)
                a[0].Length = a[0].Length - 1;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
	}

    /**
     * Shifts a[0] right by Value bits in place. When wv exceeds Length, the result is zero with
     * Length 1.
     */
    public final static void lShrEx(TLInt[] a, int Value)
	{
        try
        {
            if (Value != 0)
            {
                if (a[0].Length >= 768)
                    throw new EElMathException("Number too large");

                int wv = Value >>> 5;
                int bv = Value & 31;
                if (a[0].Length >= wv)
                {
                    if (bv != 0)
                    {
                        int I = 0;
                        // Every digit below the top result digit combines two source words. The
                        // top result digit is written after the loop from the last source digit
                        // alone.
                        int finalizeN = a[0].Length - wv - 1;
                        if (finalizeN >= 1)
                        {
                            do
                            {
                                a[0].Digits[I] = (a[0].Digits[I + wv] >>> bv) | (a[0].Digits[I + wv + 1] << (32 - bv));
                                I = I + 1;
                            }
                            while (!(finalizeN <= I));
                        }

                        a[0].Digits[a[0].Length - wv - 1] = a[0].Digits[a[0].Length - 1] >>> bv;
                        // Length shrinks by one more when the top result digit became zero.
                        if (a[0].Digits[a[0].Length - wv - 1] != 0)
                            a[0].Length = a[0].Length - wv;
                        else
                            a[0].Length = a[0].Length - wv - 1;
                    }
                    else
                    {
                        int I = 0;
                        int finalizeN = a[0].Length - wv;
                        if (finalizeN >= 1)
                        {
                            do
                            {
                                a[0].Digits[I] = a[0].Digits[I + wv];
                                I = I + 1;
                            }
                            while (!(finalizeN <= I));
                        }

                        a[0].Length = a[0].Length - wv;
                    }
                }
                else
                {
                    a[0].Length = 1;
                    a[0].Digits[0] = 0;
                }
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
	}

    /**
     * Writes a shifted right by Shift bits into res[0]. Digits[Length] is set to zero so that the
     * top result digit reads a zero neighbour.
     */
    public final static void lShrNum(TLInt a, TLInt[] res, int Shift)
	{
        try
        {
            if (a.Length >= 768)
                throw new EElMathException("Number too large");
            a.Digits[a.Length] = 0;

            int wv = Shift >>> 5;
            {
                int finalizeN = (a.Length - wv) ^ 0x80000000;
                if (finalizeN >= (1 ^ 0x80000000))
                {
                    int SBStartIdx = 0;
                    do
                    {
                        // The low Shift & 31 bits of the next word become the high bits of each
                        // result digit. When that count is 0 the mask is 0, so the neighbour adds
                        // nothing even though Java reduces a shift of 32 to 0.
                        res[0].Digits[SBStartIdx] = (a.Digits[SBStartIdx + wv + 1] & ((1 << (Shift & 31)) - 1)) << (32 - (Shift & 31)) | (a.Digits[SBStartIdx + wv] >>> (Shift & 31));
                        SBStartIdx = SBStartIdx + 1;
                    }
                    while (!(finalizeN <= (SBStartIdx ^ 0x80000000)));
                }
            }

            // bv equals wv here: the number of whole words the length shrinks by.
            int bv = Shift / 32;
            res[0].Length = a.Length - bv;
            // Top zero digits are dropped, keeping Length at 1 or more.
            while (res[0].Digits[res[0].Length - 1] == 0 && res[0].Length > 1)
                res[0].Length = res[0].Length - 1;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
	}

    /**
     * Applies lSub with a freshly created number tmp1 and writes the result back into a[0]. tmp1
     * is destroyed afterwards.
     */
    public final static void lDec(TLInt[] a)
	{
        TLInt[] createRef = new TLInt[1];
        SBMath.lCreate(createRef);
        TLInt tmp1 = createRef[0];
        TLInt[] resRef = new TLInt[1];
        resRef[0] = a[0];
        SBMath.lSub(a[0], tmp1, resRef);
        a[0] = resRef[0];
        resRef[0] = tmp1;
        SBMath.lDestroy(resRef);
        tmp1 = resRef[0];
	}

    /**
     * Applies lAdd with a freshly created number tmp1 and writes the result back into a[0]. tmp1
     * is destroyed afterwards.
     */
    public final static void lInc(TLInt[] a)
	{
        TLInt[] createRef = new TLInt[1];
        SBMath.lCreate(createRef);
        TLInt tmp1 = createRef[0];
        TLInt[] resRef = new TLInt[1];
        resRef[0] = a[0];
        SBMath.lAdd(a[0], tmp1, resRef);
        a[0] = resRef[0];
        resRef[0] = tmp1;
        SBMath.lDestroy(resRef);
        tmp1 = resRef[0];
	}

    /**
     * Adds the unsigned 32-bit b to a and writes the result into res[0]. Digits above the carry
     * chain are copied unchanged.
     */
    public final static void lAdd(TLInt a, int b, TLInt[] res)
	{
        try
        {
            if (a.Length > 768)
                throw new EElMathException("Number too large");
            res[0].Length = a.Length;

            if (a.Length != 0)
            {
                int J = 2;
                // unsigned overflow check for the lowest digit
                if ((4294967295L - (b & 4294967295L)) < (a.Digits[0] & 4294967295L))
                {
                    res[0].Digits[0] = b + a.Digits[0];

                    // propagate the carry through all-ones digits
                    while (J <= a.Length)
                    {
                        // A digit of -1 (0xFFFFFFFF) becomes 0 and passes the carry on. The first
                        // other digit absorbs the carry.
                        if (a.Digits[J - 1] != -1)
                            break;
                        else
                            res[0].Digits[J - 1] = 0;
                        J = J + 1;
                    }

                    // Every digit was all ones, so the carry needs a new top digit and the
                    // capacity is checked first.
                    if (a.Length < J)
                    {
                        if (res[0].Length >= 768)
                            throw new EElMathException("Number too large");
                        res[0].Digits[J - 1] = 1;
                        res[0].Length = res[0].Length + 1;
                    }
                    else
                    {
                        res[0].Digits[J - 1] = a.Digits[J - 1] + 1;
                        J = J + 1;
                    }
                }
                else
                    res[0].Digits[0] = b + a.Digits[0];

                // J is one past the last digit touched, and the remaining digits are copied as
                // they are.
                if (a.Length >= J)
                {
                    int I = J - 1;
                    do
                    {
                        res[0].Digits[I] = a.Digits[I];
                        I = I + 1;
                    }
                    while (!(a.Length <= I));
                }
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
        
	}

    /**
     * Signed addition. When the Sign flags differ, the work goes to lSub: one flag is set
     * temporarily and then restored unless res[0] is that same operand object.
     */
    public final static void lAdd(TLInt a, TLInt b, TLInt[] res)
	{
        try
        {
            if (a.Length > 768 || b.Length > 768)
                throw new EElMathException("Number too large");

            if (!b.Sign && a.Sign)
            {
                b.Sign = true;
                TLInt[] resRef = new TLInt[1];
                resRef[0] = res[0];
                SBMath.lSub(a, b, resRef);
                res[0] = resRef[0];
                if (res[0] != b)
                    b.Sign = false;
            }
            else if (!a.Sign && b.Sign)
            {
                a.Sign = true;
                TLInt[] resRef = new TLInt[1];
                resRef[0] = res[0];
                SBMath.lSub(b, a, resRef);
                res[0] = resRef[0];
                if (res[0] != a)
                    a.Sign = false;
            }
            else
            {
                // The shorter operand is added first. If the order is reversed, the call recurses
                // with the operands swapped.
                if (b.Length <= a.Length)
                {
                    res[0].Sign = true;
                    int I = 0;
                    int finalizeN = b.Length;
                    long carry = 0;
                    long s = 0;
                    if (finalizeN >= 1)
                    {
                        do
                        {
                            // Digits are widened to unsigned 64-bit values. Any sum above
                            // 0xFFFFFFFF gives back 2^32 and carries 1.
                            carry = carry + (b.Digits[I] & 4294967295L) + (a.Digits[I] & 4294967295L);
                            if ((carry ^ 0x8000000000000000L) > (0x00000000FFFFFFFFL ^ 0x8000000000000000L))
                            {
                                carry = carry - 0x0000000100000000L;
                                s = 1;
                            }
                            else
                                s = 0;
                            res[0].Digits[I] = (int)(carry & 0xFFFFFFFF);
                            carry = s;
                            I = I + 1;
                        }
                        while (!(finalizeN <= I));
                    }
                    I = b.Length;
                    finalizeN = a.Length;
                    // The longer operand's remaining digits take in the carry alone.
                    if ((a.Length) >= (b.Length + 1))
                    {
                        do
                        {
                            carry = carry + (a.Digits[I] & 4294967295L);
                            if ((carry ^ 0x8000000000000000L) > (0x00000000FFFFFFFFL ^ 0x8000000000000000L))
                            {
                                carry = carry - 0x0000000100000000L;
                                s = 1;
                            }
                            else
                                s = 0;
                            res[0].Digits[I] = (int)(carry & 0xFFFFFFFF);
                            carry = s;
                            I = I + 1;
                        }
                        while (!((a.Length) <= I));
                    }
                    // A final carry adds a top digit of 1, which needs room under the 768-digit
                    // capacity.
                    if ((int)carry <= 0)
                        res[0].Length = a.Length;
                    else
                    {
                        if (a.Length >= 768)
                            throw new EElMathException("Number too large");
                        res[0].Digits[a.Length + 0] = 1;
                        res[0].Length = a.Length + 1;
                    }
                    // res[0].Sign was set to true above and is cleared only when both operands
                    // have Sign false.
                    if (!a.Sign && !b.Sign)
                        res[0].Sign = false;
                }
                else
                {
                    TLInt[] resRef = new TLInt[1];
                    resRef[0] = res[0];
                    SBMath.lAdd(b, a, resRef);
                }
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
        
	}

  /**
   * Multi-word integers stored as 32-bit digits, least significant first; Sign true means
   * non-negative, false negative. Lengths above 768 are refused as too large.
   */
  // Subtracts 32-bit value from el-Int
  public static final void lSub(TLInt x, int y, TLInt[] z) // Z = X - Y;
  {
    try
    {
      int i;
      int ySign;
      if (x.Length > 768)
        throw new EElMathException("Number too large");
      z[0].Length = x.Length;
      if (x.Length != 0)
      {
        ySign = y;
        // Java int is signed, so flipping the top bit makes a signed compare order the words as
        // unsigned; true means the low digit borrows.
        if ((x.Digits[0]^0x80000000) < (ySign^0x80000000))
        {
          // The two's-complement form of x - y, which wraps modulo 2^32 as the borrow needs.
          z[0].Digits[0] = ~ySign+x.Digits[0]+1;
          i = 2;
          // The borrow runs through zero digits, each becoming all ones; the loop stops at the
          // first nonzero digit or past the top.
          while (!(i > x.Length || x.Digits[i-1] != 0))
          {
            z[0].Digits[i-1] = 0xFFFFFFFF;
            i++;
          }
          if (x.Length >= i)
          {
            z[0].Digits[i-1] = x.Digits[i-1] - 1;
            // If the borrow empties the top digit, the length shrinks by one so no leading zero
            // digit is kept.
            if (i == x.Length && z[0].Digits[i-1] == 0)
              z[0].Length--;
            i++;
          }
        }
        else
        {
          z[0].Digits[0] = x.Digits[0] - ySign;
          i = 2;
        }
        // Digits above the borrow are copied unchanged, because z may be a different object from
        // x.
        if (x.Length >= i)
        {
          int k = i - 1;
          do
          {
            z[0].Digits[k] = x.Digits[k];
            k++;
          }
          while (x.Length >= k + 1);
        }
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Computes Z = X - Y
  public static final void lSub(TLInt x, TLInt y, TLInt[] z)
  {
    try
    {
      TLInt k0;
      TLInt[] tmpDiscard_z = new TLInt[1];

      if (x.Length > 768 || y.Length > 768)
        throw new EElMathException("Number too large");

      // x >= 0 and y < 0: y's sign is flipped for the add and then restored, because x and y are
      // changed in place.
      if (!x.Sign && y.Sign)
      {
        x.Sign = true;
        tmpDiscard_z[0] = z[0];
        lAdd(x, y, tmpDiscard_z);
        // z may have been replaced by lAdd, so the holder value is read back before its sign is
        // set.
        z[0] = tmpDiscard_z[0];
        x.Sign = false;
        z[0].Sign = false;
      }
      else if (!y.Sign && x.Sign)
      {
        y.Sign = true;
        tmpDiscard_z[0] = z[0];
        lAdd(x, y, tmpDiscard_z);
        z[0] = tmpDiscard_z[0];
        y.Sign = false;
        z[0].Sign = true;
      }
      else if (!y.Sign && !x.Sign)
      {
        // Both negative: x - y = |y| - |x|, so both are made positive for that subtraction.
        x.Sign = true;
        y.Sign = true;
        tmpDiscard_z[0] = z[0];
        lSub(y, x, tmpDiscard_z);
        z[0] = tmpDiscard_z[0];
        // The sign is not restored on an operand that is also the result, because that object now
        // holds z.
        if (z[0] != y)
          y.Sign = false;
        if (z[0] != x)
          x.Sign = false;
      }
      else
      {
        // Both magnitudes are here treated as non-negative and x >= y, so a plain digit-by-digit
        // subtraction with borrow works.
        if (!lGreater(y, x))
        {
          k0 = z[0];
          if (x.Length >= 1)
          {
            int k = 0;
            long temp = 0;
            do
            {
              long s = y.Length >= k + 1 ? 0xFFFFFFFFL & y.Digits[k] : 0; // int as unsigned
              long dx = 0xFFFFFFFFL & x.Digits[k]; // int as unsigned
              // Same unsigned trick on 64-bit values: a borrow occurs when the digit is less than
              // subtrahend plus the incoming borrow. Example: dx=0, s=1, temp=0 stores 0xFFFFFFFF
              // and carries 1.
              if ((dx ^ 0x8000000000000000L) < ((s + temp) ^ 0x8000000000000000L))
              {
                k0.Digits[k] = (int)(dx - s - temp + 0x100000000L);
                temp = 1;
              }
              else
              {
                k0.Digits[k] = (int)(dx - s - temp);
                temp = 0;
              }
              k++;
            }
            while (x.Length >= k + 1);
          }
          k0.Length = x.Length;
          // Leading zero digits are dropped but at least one digit is kept, so zero has length 1.
          while (k0.Digits[k0.Length - 1] == 0 && k0.Length > 1)
            k0.Length--;
          k0.Sign = true;
        }
        else
        {
          tmpDiscard_z[0] = z[0];
          // When y > x, x - y = -(y - x), so the operands swap and the sign is set to negative.
          lSub(y, x, tmpDiscard_z);
          k0 = tmpDiscard_z[0];
          k0.Sign = false;
        }
        // Both inputs negative means the magnitude result must be negated again.
        if (!x.Sign && !y.Sign)
        {
          if (!k0.Sign)
            k0.Sign = true;
          else
            k0.Sign = false;
        }
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Checks if X > Y
  public static final boolean lGreater(TLInt x, TLInt y)
  {
    try
    {
      boolean result = false;
      if (x.Length > 768 || y.Length > 768)
        throw new EElMathException("Number too large");
      int k = x.Length;
      if (y.Length != k)
      {
        if (y.Length < k)
          result = true;
      }
      else
      {
        // Equal lengths: walk from the top digit down to the first digit that differs, or to digit
        // 0.
        while (true)
        {
          if (y.Digits[k-1] != x.Digits[k-1] || k <= 1)
          {
            // The unsigned compare of the deciding digit. Sign is ignored; only magnitudes are
            // compared.
            if ((y.Digits[k-1]^0x80000000) < (x.Digits[k-1]^0x80000000))
              result = true;
            return result;
          }
          k--;
        }
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Checks if X = Y
  public static final boolean lEqual(TLInt x, TLInt y)
  {
    try
    {
      boolean result = false;
      if (x.Length > 768 || y.Length > 768)
        throw new EElMathException("Number too large");
      // Equal when lengths and signs match, or when both are zero whatever their signs, so +0
      // equals -0.
      if (y.Length == x.Length && (((y.Sign^x.Sign ? 1 : 0) & 255) == 0 || lNull(x) && lNull(y)))
      {
        result = true;
        if (x.Length >= 1)
        {
          int k = 0;
          do
          {
            if (y.Digits[k] != x.Digits[k])
            {
              result = false;
              break;
            }
            k++;
          }
          while (x.Length >= k + 1);
        }
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Compares two el-Ints
  public static final int lCompare(TLInt x, TLInt y) throws EElMathException // positive if x>y, 0 if x=y, negative if x<y
  {
    int k;
    int result = 0;
    if (x.Length > 768 || y.Length > 768)
      throw new EElMathException("Number too large");
    k = x.Length;
    // Unequal lengths decide by digit count alone; this assumes inputs carry no leading zero
    // digits.
    if (y.Length != k)
      return k - y.Length;
    while (true)
    {
      if (y.Digits[k-1] != x.Digits[k-1] || k <= 1)
      {
        if (y.Digits[k-1] != x.Digits[k-1])
          result = (y.Digits[k-1]^0x80000000) < (x.Digits[k-1]^0x80000000) ? 1 : -1;
        return result;
      }
      k--;
    }
  }

  // Checks if X is zero
  public static final boolean lNull(TLInt x)
  {
    try
    {
      boolean result = true;
      // Length 0 and a single zero digit are both taken as zero without a scan.
      if (x.Length >= 1 && (x.Length != 1 || x.Digits[0] != 0))
      {
        if (x.Length > 768)
          throw new EElMathException("Number too large");
        int k = x.Length;
        if (k >= 1)
        {
          int i = 0;
          do
          {
            if (x.Digits[i] != 0)
            {
              result = false;
              break;
            }
            i++;
          }
          while (k >= i + 1);
        }
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Checks if X is even
  public static final boolean lIsEven(TLInt x)
  {
    // An empty number counts as zero and so as even.
    return x.Length == 0 || (x.Digits[0] & 1) == 0;
  }

  // Checks if X is odd
  public static final boolean lIsOdd(TLInt x)
  {
    return x.Length > 0 && (x.Digits[0] & 1) == 1;
  }

  // Checks if X = 1
  public static final boolean lIsOne(TLInt x)
  {
    try
    {
      boolean result = false;
      if (x.Length != 0)
      {
        boolean r1;

        if (x.Length == 1)
        {
          r1 = x.Digits[0] == 1;
          result = r1;
          return result;
        }
        // A multi-digit value is one only if the low digit is 1 and every higher digit is 0.
        if (x.Digits[0] != 1)
          r1 = false;
        else
          r1 = true;
        if (x.Length > 768)
          throw new EElMathException("Number too large");
        if (r1)
        {
          int k = 1;
          while (true)
          {
            if (x.Digits[k] != 0)
              return result;
            if (x.Length <= k + 1)
              break;
            k++;
          }
        }
        result = r1;
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Checks if X is negative
  public static final boolean lIsNegative(TLInt x)
  {
    return !x.Sign;
  }

  // Zeros el-Int
  public static final void lZero(TLInt[] x)
  {
    // Every one of the 768 digits is cleared, not just the used ones, and Sign is left as it was.
    x[0].Digits[0] = 0;
    x[0].Length = 1;
    int i = 1;
    while (true)
    {
      x[0].Digits[i] = 0;
      if (i + 1 >= 768)
        return;
      i++;
    }
  }

  // Copies el-Int
  public static final void lCopy(TLInt[] tli, TLInt tIn)
  {
    try
    {
      int k;

      if (tIn.Length > 768)
        throw new EElMathException("Number too large");

      if (tIn.Length >= 1)
      {
        int i = 0;
        do
        {
          tli[0].Digits[i] = tIn.Digits[i];
          i++;
        }
        while (tIn.Length >= i + 1);
      }
      tli[0].Length = tIn.Length;
      tli[0].Sign = tIn.Sign;
      k = tli[0].Length;
      // Digits above the copied length are cleared so later code reading past Length sees zeros.
      if (k + 1<= 768)
      {
        do
        {
          tli[0].Digits[k] = 0;
          k = k + 1;
        }
        while (k < 768);
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Copies el-Int
  public static final void lCopy2(TLInt tlo, TLInt tIn)
  {
    TLInt[] ref1 = new TLInt[] {tlo};
    lCopy(ref1, tIn);
    // This reassigns only the local parameter; the caller still sees the same object, which lCopy
    // filled.
    tlo = ref1[0];
  }

  // Shifts el-Int left by the given number of 32-bit digits
  public static final void lShiftLeft(TLInt[] x, int shift)
  {
    try
    {
      if (x[0].Length + shift > 768)
        throw new EElMathException("Number too large");

      // Digits move from the top down so a source digit is read before the shift overwrites it.
      // Example: length 2, shift 1 moves digit 1 to 2, then digit 0 to 1, then clears digit 0.
      int k = x[0].Length + 1;
      if (k - 1 + ~0x7FFFFFFF >= -0x7FFFFFFF)
      {
        do
        {
          x[0].Digits[k + shift - 1-1] = x[0].Digits[k-1 - 1];
          k--;
        }
        while (k + ~0x7FFFFFFF > -0x7FFFFFFF);
      }

      if (shift + ~0x7FFFFFFF >= -0x7FFFFFFF)
      {
        k = 0;
        do
        {
          x[0].Digits[k] = 0;
          k++;
        }
        while (shift + ~0x7FFFFFFF > k + ~0x7FFFFFFF);
      }
      x[0].Length += shift;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Trims el-Int (removes redundant leading zeroes)
  public static final void lTrim(TLInt[] pX)
  {
    try
    {
      if (pX[0].Length > 768)
        throw new EElMathException("Number too large");

      // Unlike the trim in lSub, this may leave Length at 0 for a zero value.
      while (pX[0].Length > 0 && pX[0].Digits[pX[0].Length-1] == 0)
        pX[0].Length--;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Multiplies el-Int by el-Int
  public static final void lMult(TLInt x, TLInt y, TLInt[] z)
  {
    try
    {
      int k;
      TLInt x0;
      TLInt y0;
      TLInt tmpHold, tmpCreated;
      TLInt[] tmpDiscard_x = new TLInt[1], tmpDiscard_y0 = new TLInt[1], tmpDiscard_tmpHold = new TLInt[1], tmpDiscard_x0 = new TLInt[1], tmpDiscard_y = new TLInt[1];

      if (x.Length > 768 || y.Length > 768)
        throw new EElMathException("Number too large");

      if (lNull(x) || lNull(y))
      {
        tmpDiscard_x[0] = z[0];
        lZero(tmpDiscard_x);
        z[0] = tmpDiscard_x[0];
      }
      else
      {
        // The larger operand is kept as x so the loop runs over the shorter y.
        if (lGreater(y, x))
        {
          tmpDiscard_x[0] = z[0];
          lMult(y, x, tmpDiscard_x);
          z[0] = tmpDiscard_x[0];
          x0 = z[0];
        }
        else
        {
          x0 = z[0];
          lCreate(tmpDiscard_y0);
          y0 = tmpDiscard_y0[0];
          lCreate(tmpDiscard_tmpHold);
          tmpHold = tmpDiscard_tmpHold[0];
          tmpCreated = tmpHold;
          tmpDiscard_x0[0] = x0;
          lZero(tmpDiscard_x0);
          x0 = tmpDiscard_x0[0];
          tmpDiscard_y0[0] = y0;
          lZero(tmpDiscard_y0);
          y0 = tmpDiscard_y0[0];
          tmpDiscard_tmpHold[0] = tmpHold;
          lZero(tmpDiscard_tmpHold);
          tmpHold = tmpDiscard_tmpHold[0];

          if (y.Length >= 1)
          {
            k = 0;
            do
            {
              tmpDiscard_y[0] = y0;
              // Schoolbook multiply: x times one digit of y, shifted k digits and added into the
              // running sum.
              lMultSh(x, y.Digits[k], tmpDiscard_y);
              y0 = tmpDiscard_y[0];
              tmpDiscard_y[0] = y0;
              lShiftLeft(tmpDiscard_y, k);
              y0 = tmpDiscard_y[0];
              tmpDiscard_tmpHold[0] = tmpHold;
              lAdd(x0, y0, tmpDiscard_tmpHold);
              tmpHold = tmpDiscard_tmpHold[0];
              tmpDiscard_x0[0] = x0;
              // The sum lands in tmpHold and is swapped into x0, so the two buffers alternate;
              // after an odd number of swaps the result sits in the created temporary.
              lSwap(tmpDiscard_x0, tmpDiscard_tmpHold);
              x0 = tmpDiscard_x0[0];
              tmpHold = tmpDiscard_tmpHold[0];
              k++;
            }
            while (y.Length >= k + 1);
          }
          z[0] = x0;
          // the product ended up in the temporary: copy it back into the caller's object
          if (tmpHold != tmpCreated)
          {
            tmpDiscard_tmpHold[0] = tmpHold;
            lCopy(tmpDiscard_tmpHold, x0);
            tmpDiscard_x0[0] = x0;
            lSwap(tmpDiscard_tmpHold, tmpDiscard_x0);
            tmpHold = tmpDiscard_tmpHold[0];
            x0 = tmpDiscard_x0[0];
            z[0] = x0;
          }
          tmpDiscard_y[0] = tmpHold;
          lDestroy(tmpDiscard_y);
        }
        // The product is negative when the signs differ.
        if (y.Sign != x.Sign)
          x0.Sign = false;
        else
          x0.Sign = true;
        tmpDiscard_x[0] = x0;
        lTrim(tmpDiscard_x);
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Computes bit count of el-Int
  public static final int lBitCount(TLInt x) // computes minimum number of bits required to represent X
  {
    try
    {
      int k;

      if (x.Length > 768)
        throw new EElMathException("Number too large");
      k = x.Length;
      // Leading zero digits are skipped; a value that is all zero still reads digit 0, giving 0
      // bits.
      while (k + ~0x7FFFFFFF > -0x7FFFFFFF && x.Digits[k-1] == 0)
        k--;
      int d = x.Digits[k-1];
      int result = 32 * (k-1);
      // The loop shifts d right until it is zero, counting bit positions. Example: top digit 5
      // with k=2 gives 32+3 = 35.
      while ((d^0x80000000) > -0x80000000)
      {
        d = (int)((0xFFFFFFFFL & d) >> 1);
        result++;
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Returns Length of el-Int
  public static final int lLength(TLInt x) // returns number of digits in el-Int
  {
    return x.Length;
  }

  // Computes Z = X / Y, R = X mod Y
  public static final void lDivMod(TLInt x, TLInt y, TLInt[] z, TLInt[] r) // Z = X div Y, R = X mod Y
  {
    try
    {
      int qmask, qdigit;
      int n;
      int shift;
      int _shift;
      TLInt tmpDiscard_a, tmpDiscard_b, tmpDiscard_y;
      TLInt[] tmpDiscard_a1 = new TLInt[1], tmpDiscard_b1 = new TLInt[1], tmpDiscard_z = new TLInt[1], tmpDiscard_r = new TLInt[1], tmpDiscard_r1 = new TLInt[1], tmpDiscard_r2 = new TLInt[1];

      if (x.Length > 768 || y.Length > 768)
        throw new EElMathException("Number too large");

      if (lNull(y))
        throw new EElMathException("Division by zero");
      else
      {
        // The remainder starts as a copy of x in r's object and is reduced in place, with buffer b
        // taking turns through swaps.
        tmpDiscard_y = r[0];
        lCreate(tmpDiscard_a1);
        tmpDiscard_a = tmpDiscard_a1[0];
        lCreate(tmpDiscard_b1);
        tmpDiscard_b = tmpDiscard_b1[0];
        tmpDiscard_z[0] = z[0];
        lZero(tmpDiscard_z);
        z[0] = tmpDiscard_z[0];
        tmpDiscard_r[0] = tmpDiscard_y;
        lCopy(tmpDiscard_r, x);
        tmpDiscard_y = tmpDiscard_r[0];
        n = lBitCount(y);
        // Binary long division: the quotient has at most shift+1 bits, y shifted by shift is the
        // first trial, and a negative shift means the quotient is 0.
        shift = lBitCount(x) - n;
        if (shift < 0)
          shift = 0;
        qmask = 1 << (shift % 32);
        // Example: shift 40 gives qmask bit 8 in quotient digit index 1, so 2 digits.
        qdigit = 1 + (shift >>> 5);
        if (qdigit + ~0x7FFFFFFF >= -0x7FFFFFFF)
        {
          int k = 0;
          do
          {
            z[0].Digits[k] = 0;
            k++;
          }
          while (qdigit + ~0x7FFFFFFF > k + ~0x7FFFFFFF);
        }
        z[0].Length = qdigit;
        for (_shift = shift; _shift >= 0; _shift--)
        {
          tmpDiscard_a1[0] = tmpDiscard_a;
          lShlNum(y, tmpDiscard_a1, _shift);
          tmpDiscard_a = tmpDiscard_a1[0];
          // When the shifted divisor fits in the remainder, this quotient bit is set and the
          // divisor is subtracted.
          if (!lGreater(tmpDiscard_a, tmpDiscard_y))
          {
            z[0].Digits[qdigit-1] |= qmask;
            tmpDiscard_r2[0] = tmpDiscard_b;
            lSub(tmpDiscard_y, tmpDiscard_a, tmpDiscard_r2);
            tmpDiscard_r1[0] = tmpDiscard_y;
            lSwap(tmpDiscard_r2, tmpDiscard_r1);
            tmpDiscard_b = tmpDiscard_r2[0];
            tmpDiscard_y = tmpDiscard_r1[0];
          }
          qmask >>>= 1;
          // When the mask passes bit 0 it wraps to bit 31 of the next lower digit.
          if (qmask == 0)
          {
            qdigit--;
            qmask = 1 << 31;
          }
        }
        tmpDiscard_b1[0] = tmpDiscard_y;
        // The remainder may now be the swap buffer, so r is pointed at whichever object holds it.
        if (r[0] != tmpDiscard_b1[0])
          r[0] = tmpDiscard_b1[0];
        tmpDiscard_a1[0] = tmpDiscard_a;
        lDestroy(tmpDiscard_a1);
        tmpDiscard_b1[0] = tmpDiscard_b;
        lDestroy(tmpDiscard_b1);
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

  // Initializes el-Int from string
  public static final void lInit(TLInt[] tli, String Str)
  {
    try
    {
      short[] digits = new short[8];

      String s = Str;
      int initLength = s == null ? 0 : s.length();
      if ((initLength) != 0)
      {
      	boolean initSign;
        if (Str.charAt(0) == '-')
        {
          initSign = false;
          // The second argument is taken as a 1-based start, dropping the leading minus sign.
          s = SBStrUtils.stringSubstring(Str, 2);
        }
        else
          initSign = true;
        initLength = s == null ? 0 : s.length();

        int j = 1;
        // Hex text is read from its end, 8 characters at a time, each packed into one 32-bit
        // digit, least significant first. Example: "1A2B3C4D5" gives digits 0xA2B3C4D5 and 0x1.
        int i = initLength;
        while (i >= 1)
        {
          digits[0] = 0;
          digits[1] = 0;
          digits[2] = 0;
          digits[3] = 0;
          digits[4] = 0;
          digits[5] = 0;
          digits[6] = 0;
          digits[7] = 0;

          digits[0] = (short)(hexToDecDigit(s.charAt(i-1)) & 0xFFFF);
          if (i > 1)
            digits[1] = (short)(hexToDecDigit(s.charAt(i-2)) & 0xFFFF);
          if (i > 2)
            digits[2] = (short)(hexToDecDigit(s.charAt(i-3)) & 0xFFFF);
          if (i > 3)
            digits[3] = (short)(hexToDecDigit(s.charAt(i-4)) & 0xFFFF);
          if (i > 4)
            digits[4] = (short)(hexToDecDigit(s.charAt(i-5)) & 0xFFFF);
          if (i > 5)
            digits[5] = (short)(hexToDecDigit(s.charAt(i-6)) & 0xFFFF);
          if (i > 6)
            digits[6] = (short)(hexToDecDigit(s.charAt(i-7)) & 0xFFFF);
          if (i > 7)
            digits[7] = (short)(hexToDecDigit(s.charAt(i-8)) & 0xFFFF);

          // A 769th digit would go past the 768-digit limit, so the input is refused instead.
          if (j <= 768)
            tli[0].Digits[j - 1] = (digits[0] & 0xFFFF) + ((digits[1] & 0xFFFF) << 4) + ((digits[2] & 0xFFFF) << 8) + ((digits[3] & 0xFFFF) << 12) + ((digits[4] & 0xFFFF) << 16) + ((digits[5] & 0xFFFF) << 20) + ((digits[6] & 0xFFFF) << 24) + ((digits[7] & 0xFFFF) << 28);
          else
            throw new EElMathException("Number too large");
          j++;
          i -= 8;
        }
        tli[0].Length = j - 1;
        tli[0].Sign = initSign;
      }
      else
      {
        // Null or empty text gives +0 with length 1.
        tli[0].Digits[0] = 0;
        tli[0].Length = 1;
        tli[0].Sign = true;
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow(undeclared$);
    }
  }

	/**
	 * Sets t[0] to a one-word value with Sign true. Digits past Length are zeroed so that stale
	 * words from earlier use cannot leak into later arithmetic.
	 */
	public static final void lInit(TLInt[] t, int val) {
		t[0].Length = 1;
		t[0].Digits[0] = val;
		t[0].Sign = true;
		for(int i = 1;i < 768;++i) {
			t[0].Digits[i] = 0;
		}
	}

	/**
	 * Stores the magnitude in 32-bit words, with Digits[0] least significant. Sign false marks a
	 * negative value.
	 */
	public static final void lInit(TLInt[] t, long val) {
		if (val < 0L) {
			(t[0]).Sign = false;
		} else {
			(t[0]).Sign = true;
		}

		if (val < 0L) {
			val = -val;
		}

		// A magnitude above 2^32-1 needs two words. For example, 0x100000002 gives Digits[0]=2 and
		// Digits[1]=1.
		if (val > 4294967295L) {
			(t[0]).Length = 2;
			(t[0]).Digits[0] = (int)val;
			(t[0]).Digits[1] = (int)(val >>> 32);
		} else {
			(t[0]).Length = 1;
			(t[0]).Digits[0] = (int)val;
		}

		// Zeroes every word above Length. Other routines can then read Digits up to 768 without
		// checking Length.
		for(int i1 = (t[0]).Length;i1 < 768;++i1) {
			(t[0]).Digits[i1] = 0;
		}

	}

	/**
	 * Always allocates a fresh TLInt whose value is 1, not 0. Callers that need zero must reset it
	 * explicitly.
	 */
	public static final void lCreate(TLInt[] t1) {
		t1[0] = null;
		t1[0] = new TLInt();
		t1[0].Length = 1;
		t1[0].Digits[0] = 1;

		for(int i = 1;i < 768;++i) {
			t1[0].Digits[i] = 0;
		}

		t1[0].Sign = true;
		// Disposed starts false, so lDestroy can detect a second destroy of the same object.
		t1[0].Disposed = false;
	}

	/**
	 * Fills the low sz words with random 32-bit values. sz above 768, the fixed word capacity, is
	 * rejected before any word is written.
	 */
	public static final void lGenerate(TLInt[] t, int sz) {
		try {
			if (sz > 768) {
				throw new EElMathException("Number too large");
			} else {
				int ct = 0;

				if (sz >= 1) {
					while(true) {
						++ct;
						int tenByteNumber = SBRandom.sbRndGenerate(0);
						t[0].Digits[ct - 1] = tenByteNumber;
						// Post-tested loop: exactly sz words are written when sz >= 1.
						if (sz <= ct) {
							break;
						}
					}
				}

				t[0].Length = sz;
				t[0].Sign = true;

				for(int i = t[0].Length;i < 768;++i) {
					t[0].Digits[i] = 0;
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Wipes every digit before dropping the reference, so the value does not stay in memory. A
	 * null slot is ignored, and destroying an already disposed object throws.
	 */
	public static final void lDestroy(TLInt[] t) {
		try {
			if (t[0] != null) {
				if ((t[0]).Disposed) {
					throw new EElMathException("Object already disposed of");
				}

				t[0].Length = 0;

				for(int i = 0;i < 768;++i) {
					t[0].Digits[i] = 0;
				}

				t[0].Disposed = true;
				// Clearing the caller's slot means a repeated lDestroy on the same array element
				// becomes a no-op.
				t[0] = null;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	/**
	 * Maps 0..9 to '0'..'9' (48+d) and 10..15 to 'A'..'F' (55+d). For example, 11 maps to
	 * 55+11=66, which is 'B'.
	 */
	public static final char decToHexDigit(int d) {
		return d < 10 ? system.fpc_char_to_uchar((byte)(48 + d & 255)) : system.fpc_char_to_uchar((byte)(55 + d & 255));
	}

	/**
	 * Accepts upper- or lower-case hex digits. Returns -1 for any other character, so callers must
	 * check for it.
	 */
	public static final int hexToDecDigit(char c) {
		int ch = system.upCase(c);
		if (ch >= 48 && ch <= 57) {
			return ch - 48;
		} else {
			return ch >= 65 && ch <= 70 ? ch - 55 : -1;
		}
	}

	/**
	 * Always produces exactly 8 characters, most significant nibble first. For example, 0x1F gives
	 * "0000001F".
	 */
	public static final String decToHex(int d) {
		char[] res = new char[8];
		res[7] = decToHexDigit(d & 15);
		res[6] = decToHexDigit(d >>> 4 & 15);
		res[5] = decToHexDigit(d >>> 8 & 15);
		res[4] = decToHexDigit(d >>> 12 & 15);
		res[3] = decToHexDigit(d >>> 16 & 15);
		res[2] = decToHexDigit(d >>> 20 & 15);
		res[1] = decToHexDigit(d >>> 24 & 15);
		res[0] = decToHexDigit(d >>> 28 & 15);
		return system.fpc_widechararray_to_unicodestr(res, true);
	}

	/**
	 * Each word becomes a fixed-width 8-digit hex block, and words are emitted from the highest
	 * index down. Concatenating them therefore gives the full big-endian hex number, prefixed with
	 * "-" when Sign is false.
	 */
	public static final String lToStr(TLInt n) {
		try {
			if (n.Length > 768) {
				throw new EElMathException("Number too large");
			} else {
				String res = n.Sign ? "" : "-";

				for(int i = n.Length; i >= 1; --i) {
					String[] stringRef1 = new String[1];
					system.fpc_initialize_array_unicodestring(stringRef1, 0);
					stringRef1[0] = res;
					system.fpc_unicodestr_concat(stringRef1, res, decToHex(n.Digits[i - 1]));
					res = stringRef1[0];
				}

				return res;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Converts the number's bytes from lIntToPointer into a Base64 string.
	 */
	public final static String lToBase64(TLInt n) throws EElMathException {
		byte[] r = new byte[0];
		byte[] tmp = new byte[0];
		if (lLength(n) > 768) {
			throw new EElMathException("Number too large");
		} else {
			try {
				int sz = 0;
				tmp = new byte[0];
				byte[][] pRef1 = new byte[1][];
				system.fpc_initialize_array_dynarr(pRef1, 0);
				pRef1[0] = r;
				lIntToPointer(n, pRef1);
				r = pRef1[0];
				byte[][] pRef2 = new byte[1][];
				system.fpc_initialize_array_dynarr(pRef2, 0);
				pRef2[0] = tmp;
				int[] iRef1 = new int[]{sz};
				// first call only reports the required output size
				SBEncoding.base64Encode(r, pRef2, iRef1, false);
				sz = iRef1[0];
				tmp = pRef2[0];
				tmp = SBBufferUtils.newByteArray(sz);
				pRef2 = new byte[1][];
				system.fpc_initialize_array_dynarr(pRef2, 0);
				pRef2[0] = tmp;
				iRef1 = new int[]{sz};
				// The second call fills the buffer sized by the first call and reports the bytes
				// actually written.
				SBEncoding.base64Encode(r, pRef2, iRef1, false);
				tmp = pRef2[0];
				sz = iRef1[0];
				// Trims the buffer to the written length so no trailing bytes reach the string.
				tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[sz], false, true);
				return SBUtils.stringOfBytes(tmp);
			} finally {
				byte[][] pRef1 = new byte[1][];
				system.fpc_initialize_array_dynarr(pRef1, 0);
				pRef1[0] = r;
				SBUtils.releaseArray(pRef1);
				r = pRef1[0];
				pRef1 = new byte[1][];
				system.fpc_initialize_array_dynarr(pRef1, 0);
				pRef1[0] = tmp;
				SBUtils.releaseArray(pRef1);
				tmp = pRef1[0];
			}
		}
	}

	/**
	 * Computes a^e mod m recursively, halving the exponent at each level, so recursion depth grows
	 * with the bit length of e. The result is written into r[0], and every temporary created here
	 * is destroyed before returning.
	 */
	public static final void lModPower(TLInt a, TLInt e, TLInt m, TLInt[] r) throws EElMathException {
		TLInt e1 = null;
		TLInt a2 = null;
		TLInt m2 = null;
		TLInt y = null;
		if (a.Length <= 768 && e.Length <= 768 && m.Length <= 768) {
			if (lNull(m)) {
				throw new EElMathException("Division by zero");
			} else {
				TLInt[] tLIntRef1 = new TLInt[]{y};
				lCreate(tLIntRef1);
				y = tLIntRef1[0];
				tLIntRef1 = new TLInt[]{m2};
				lCreate(tLIntRef1);
				m2 = tLIntRef1[0];
				// Base case e = 1: the result is simply a mod m.
				if (e.Length == 1 && e.Digits[0] == 1) {
					tLIntRef1 = new TLInt[]{r[0]};
					lMod(a, m, tLIntRef1);
					r[0] = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{y};
					lDestroy(tLIntRef1);
					y = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{m2};
					lDestroy(tLIntRef1);
					m2 = tLIntRef1[0];
					return;
				} else {
					tLIntRef1 = new TLInt[]{e1};
					lCreate(tLIntRef1);
					e1 = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{a2};
					lCreate(tLIntRef1);
					a2 = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{e1};
					lCopy(tLIntRef1, e);
					e1 = tLIntRef1[0];
					// recursive square-and-multiply on the halved exponent
					if (lIsEven(e1)) {
						tLIntRef1 = new TLInt[]{e1};
						lShr(tLIntRef1);
						e1 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{y};
						lModPower(a, e1, m, tLIntRef1);
						y = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{m2};
						lMult(y, y, tLIntRef1);
						m2 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{r[0]};
						lMod(m2, m, tLIntRef1);
						r[0] = tLIntRef1[0];
					} else {
						tLIntRef1 = new TLInt[]{e1};
						lDec(tLIntRef1);
						e1 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{e1};
						lShr(tLIntRef1);
						e1 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{y};
						lModPower(a, e1, m, tLIntRef1);
						y = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{a2};
						lMult(y, y, tLIntRef1);
						a2 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{m2};
						lMod(a2, m, tLIntRef1);
						m2 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{y};
						lMult(m2, a, tLIntRef1);
						y = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{r[0]};
						lMod(y, m, tLIntRef1);
						r[0] = tLIntRef1[0];
					}

					tLIntRef1 = new TLInt[]{e1};
					lDestroy(tLIntRef1);
					e1 = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{y};
					lDestroy(tLIntRef1);
					y = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{m2};
					lDestroy(tLIntRef1);
					m2 = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{a2};
					lDestroy(tLIntRef1);
					a2 = tLIntRef1[0];
					return;
				}
			}
		} else {
			throw new EElMathException("Number too large");
		}
	}

	// Binary extended Euclidean algorithm: g receives gcd(a, b), inv receives the
	// coefficient of a, brought to a non-negative value by adding b.
	public static final void lgcd(TLInt a, TLInt b, TLInt[] g, TLInt[] inv) {
		TLInt x = null;
		TLInt y = null;
		TLInt u = null;
		TLInt v = null;
		TLInt coefA = null;
		TLInt coefB = null;
		TLInt coefC = null;
		TLInt tmp = null;
		TLInt scale = null;
		TLInt coefD = null;
		try {
			if (b.Length <= 768 && a.Length <= 768) {
				if (!lNull(b) && !lNull(a)) {
					TLInt[] tLIntRef1 = new TLInt[]{x};
					lCreate(tLIntRef1);
					x = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{y};
					lCreate(tLIntRef1);
					y = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{u};
					lCreate(tLIntRef1);
					u = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{v};
					lCreate(tLIntRef1);
					v = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefA};
					lCreate(tLIntRef1);
					coefA = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefB};
					lCreate(tLIntRef1);
					coefB = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefC};
					lCreate(tLIntRef1);
					coefC = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{tmp};
					lCreate(tLIntRef1);
					tmp = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{scale};
					lCreate(tLIntRef1);
					scale = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefD};
					lCreate(tLIntRef1);
					coefD = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{x};
					lCopy(tLIntRef1, b);
					x = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{y};
					lCopy(tLIntRef1, a);
					y = tLIntRef1[0];
					scale.Length = 1;
					scale.Digits[0] = 1;

					// Strips common factors of 2 from both inputs into scale. The odd/even steps
					// below require at least one of x, y to be odd. For example, a=12 and b=8
					// leave y=3, x=2 and scale=4.
					while(lIsEven(x) && lIsEven(y)) {
						tLIntRef1 = new TLInt[]{x};
						lShr(tLIntRef1);
						x = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{y};
						lShr(tLIntRef1);
						y = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{scale};
						lShl(tLIntRef1);
						scale = tLIntRef1[0];
					}

					// Invariants: coefA*x + coefB*y = u and coefC*x + coefD*y = v.
					tLIntRef1 = new TLInt[]{u};
					lCopy(tLIntRef1, x);
					u = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{v};
					lCopy(tLIntRef1, y);
					v = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefB};
					lZero(tLIntRef1);
					coefB = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefC};
					lZero(tLIntRef1);
					coefC = tLIntRef1[0];
					coefD.Length = 1;
					coefD.Digits[0] = 1;
					TLInt[] tLIntRef2;

					while(true) {
						if (!lIsEven(u)) {
							while(lIsEven(v)) {
								tLIntRef1 = new TLInt[]{v};
								lShr(tLIntRef1);
								v = tLIntRef1[0];
								// To halve v while keeping the invariant, both coefficients must
								// be even. If either is odd, adding y to coefC and subtracting x
								// from coefD leaves the sum unchanged and makes both even.
								if (!lIsEven(coefC) || !lIsEven(coefD)) {
									tLIntRef1 = new TLInt[]{tmp};
									lAdd(coefC, y, tLIntRef1);
									tmp = tLIntRef1[0];
									tLIntRef1 = new TLInt[]{coefC};
									tLIntRef2 = new TLInt[]{tmp};
									lSwap(tLIntRef1, tLIntRef2);
									coefC = tLIntRef1[0];
									tmp = tLIntRef2[0];
									tLIntRef1 = new TLInt[]{coefC};
									lShr(tLIntRef1);
									coefC = tLIntRef1[0];
									tLIntRef1 = new TLInt[]{tmp};
									lSub(coefD, x, tLIntRef1);
									tmp = tLIntRef1[0];
									tLIntRef1 = new TLInt[]{coefD};
									tLIntRef2 = new TLInt[]{tmp};
									lSwap(tLIntRef1, tLIntRef2);
									coefD = tLIntRef1[0];
									tmp = tLIntRef2[0];
									tLIntRef1 = new TLInt[]{coefD};
									lShr(tLIntRef1);
									coefD = tLIntRef1[0];
								} else {
									tLIntRef1 = new TLInt[]{coefC};
									lShr(tLIntRef1);
									coefC = tLIntRef1[0];
									tLIntRef1 = new TLInt[]{coefD};
									lShr(tLIntRef1);
									coefD = tLIntRef1[0];
								}
							}

							// The larger of u, v is reduced by the smaller, and the same
							// subtraction is applied to its coefficient pair so the invariant
							// still holds.
							if (!lGreater(v, u)) {
								tLIntRef1 = new TLInt[]{u};
								lSub(u, v, tLIntRef1);
								u = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{tmp};
								lSub(coefA, coefC, tLIntRef1);
								tmp = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{coefA};
								tLIntRef2 = new TLInt[]{tmp};
								lSwap(tLIntRef1, tLIntRef2);
								coefA = tLIntRef1[0];
								tmp = tLIntRef2[0];
								tLIntRef1 = new TLInt[]{tmp};
								lSub(coefB, coefD, tLIntRef1);
								tmp = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{coefB};
								tLIntRef2 = new TLInt[]{tmp};
								lSwap(tLIntRef1, tLIntRef2);
								coefB = tLIntRef1[0];
								tmp = tLIntRef2[0];
							} else {
								tLIntRef1 = new TLInt[]{v};
								lSub(v, u, tLIntRef1);
								v = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{tmp};
								lSub(coefC, coefA, tLIntRef1);
								tmp = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{coefC};
								tLIntRef2 = new TLInt[]{tmp};
								lSwap(tLIntRef1, tLIntRef2);
								coefC = tLIntRef1[0];
								tmp = tLIntRef2[0];
								tLIntRef1 = new TLInt[]{tmp};
								lSub(coefD, coefB, tLIntRef1);
								tmp = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{coefD};
								tLIntRef2 = new TLInt[]{tmp};
								lSwap(tLIntRef1, tLIntRef2);
								coefD = tLIntRef1[0];
								tmp = tLIntRef2[0];
							}

							// The loop ends only when u reaches zero. v then holds the odd part of
							// the gcd, so the gcd is scale*v.
							if (!lNull(u)) {
								continue;
							}

							tLIntRef1 = new TLInt[]{tmp};
							lMult(scale, v, tLIntRef1);
							tmp = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{scale};
							tLIntRef2 = new TLInt[]{tmp};
							lSwap(tLIntRef1, tLIntRef2);
							scale = tLIntRef1[0];
							tmp = tLIntRef2[0];

							// Adds b until coefD is non-negative, so inv is returned in a form
							// usable as a modular inverse of a when the gcd is 1.
							while(lIsNegative(coefD)) {
								tLIntRef1 = new TLInt[]{tmp};
								lAdd(coefD, b, tLIntRef1);
								tLIntRef1 = new TLInt[]{tLIntRef1[0]};
								tLIntRef2 = new TLInt[]{coefD};
								lSwap(tLIntRef1, tLIntRef2);
								tmp = tLIntRef1[0];
								coefD = tLIntRef2[0];
							}

							tLIntRef1 = new TLInt[]{g[0]};
							lCopy(tLIntRef1, scale);
							g[0] = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{inv[0]};
							lCopy(tLIntRef1, coefD);
							inv[0] = tLIntRef1[0];
							return;
						}

						tLIntRef1 = new TLInt[]{u};
						lShr(tLIntRef1);
						u = tLIntRef1[0];
						// Same parity correction as for v, applied to the coefA/coefB pair before
						// u is halved.
						if (!lIsEven(coefA) || !lIsEven(coefB)) {
							tLIntRef1 = new TLInt[]{tmp};
							lAdd(coefA, y, tLIntRef1);
							tmp = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{coefA};
							tLIntRef2 = new TLInt[]{tmp};
							lSwap(tLIntRef1, tLIntRef2);
							coefA = tLIntRef1[0];
							tmp = tLIntRef2[0];
							tLIntRef1 = new TLInt[]{coefA};
							lShr(tLIntRef1);
							coefA = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{tmp};
							lSub(coefB, x, tLIntRef1);
							tmp = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{coefB};
							tLIntRef2 = new TLInt[]{tmp};
							lSwap(tLIntRef1, tLIntRef2);
							coefB = tLIntRef1[0];
							tmp = tLIntRef2[0];
							tLIntRef1 = new TLInt[]{coefB};
							lShr(tLIntRef1);
							coefB = tLIntRef1[0];
						} else {
							tLIntRef1 = new TLInt[]{coefA};
							lShr(tLIntRef1);
							coefA = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{coefB};
							lShr(tLIntRef1);
							coefB = tLIntRef1[0];
						}
					}
				} else {
					throw new EElMathException("Division by zero");
				}
			} else {
				throw new EElMathException("Number too large");
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// ************** Montgomery modular reduction ***********************************
	public static final void lMontgomery(TLInt X, TLInt Y, TLInt Modulus, TLInt[] AResult)
	throws EElMathException
	{
		// Every operand is capped at 768 digits, matching the fixed digit capacity used throughout
		// this class; larger inputs are rejected before any work starts.
		if (X.Length > 768 ||
			Y.Length > 768 ||
			Modulus.Length > 768 )
			throw new EElMathException("Number too large");

		if (lNull(Modulus))
			throw new EElMathException("Division by zero");

		TLInt Remainder = null;
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			Remainder = _t[0];
		}
		
		TLInt XX1 = null;
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			XX1 = _t[0];
		}
		
		TLInt R = null;
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			R = _t[0];
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = XX1; 
		      lCopy(_o, X); 
		   XX1 = _o[0]; 
		}

		{
		   TLInt[] _o = new TLInt[1]; _o[0] = Remainder; 
		      lZero(_o); 
		   Remainder = _o[0]; 
		}

		int lengthinbits = 0;
		// Each pass consumes one bit of X, least significant first, and halves Remainder;
		// lengthinbits records how many halvings must later be undone.
		while (!lNull(XX1))
		{
			lengthinbits++;
			if (lIsOdd(XX1))
			{
				TLInt[] _o = new TLInt[1]; _o[0] = R;
				lAdd(Remainder, Y, _o);
				TLInt[] _o1 = new TLInt[1]; _o1[0] = _o[0]; TLInt[] _o2 = new TLInt[1]; _o2[0] = Remainder; 
				  lSwap(_o1, _o2); 
				R = _o1[0];
				Remainder = _o2[0];
			}
			// Adding Modulus when Remainder is odd makes it even, so the following shift drops no
			// bit and the value stays congruent modulo an odd Modulus.
			if (lIsOdd(Remainder))
			{
				TLInt[] _o = new TLInt[1]; _o[0] = R;
				lAdd(Remainder, Modulus, _o);
				TLInt[] _o1 = new TLInt[1]; _o1[0] = _o[0]; TLInt[] _o2 = new TLInt[1]; _o2[0] = Remainder; 
				  lSwap(_o1, _o2); 
				R = _o1[0];
				Remainder = _o2[0];
			}
			{
			   TLInt[] _o = new TLInt[1]; _o[0] = Remainder; 
			      lShr(_o); 
			   Remainder = _o[0]; 
			}
			{
			   TLInt[] _o = new TLInt[1]; _o[0] = XX1; 
			      lShr(_o); 
			   XX1 = _o[0]; 
			}
		}

		// This subtraction is a single correction step; the lModEx call below finishes the
		// reduction.
		if (lGreater(Remainder, Modulus))
		{
			TLInt[] _o = new TLInt[1]; _o[0] = R;
			lSub(Remainder, Modulus, _o);
			TLInt LReduced = _o[0];
			{
			   TLInt[] _o1 = new TLInt[1]; _o1[0] = Remainder; TLInt[] _o2 = new TLInt[1]; _o2[0] = LReduced; 
			      lSwap(_o1, _o2); 
			   Remainder = _o1[0]; R = _o2[0]; 
			}
			
		}

		{
		   TLInt[] _o = new TLInt[1]; _o[0] = AResult[0];
		      lModEx(Remainder, Modulus, _o); AResult[0] = _o[0]; 
		}
		
		// The result is doubled once per bit of X, which exactly cancels the halving done in the
		// loop above, so the output is X*Y mod Modulus and not its Montgomery-scaled form.
		if (lengthinbits >= 1)
		{
			for (int i = 0; ; )
			{
				i++;

				{
				   TLInt[] _o = new TLInt[1]; _o[0] = AResult[0]; 
				      lShl(_o); AResult[0] = _o[0]; 
				}

				// After each doubling at most one subtraction keeps the value below twice Modulus,
				// because the value was already reduced before the shift.
				if (lGreater(AResult[0], Modulus))
				{
					TLInt LReduced;
					{
					   TLInt[] _o = new TLInt[1]; _o[0] = R;
					      lSub(AResult[0], Modulus, _o);
					   LReduced = _o[0]; 
					}
					
					{
					   TLInt[] _o1 = new TLInt[1]; _o1[0] = AResult[0]; TLInt[] _o2 = new TLInt[1]; _o2[0] = LReduced; 
					      lSwap(_o1, _o2); 
					   AResult[0] = _o1[0]; R = _o2[0]; 
					}
					
				}

				if (lengthinbits <= i)
					break;
			}
		}

		{
		   // R only ever holds scratch values that were swapped out, so it is freed together with
		   // the other temporaries.
		   TLInt[] _o = new TLInt[1]; _o[0] = R; 
		      lDestroy(_o); R = _o[0]; 
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = XX1; 
		      lDestroy(_o); XX1 = _o[0]; 
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = Remainder; 
		      lDestroy(_o); Remainder = _o[0]; 
		}
		
	}

	/**
	 * This exchanges only references, so no digits are copied; callers rely on it to move a
	 * freshly computed value into place and reuse the old buffer as scratch.
	 */
	public static final void lSwap(TLInt[] A, TLInt[] B)
	{
		TLInt T = A[0];
		A[0] = B[0];
		B[0] = T;
	}

	// ************** Modulo *********************************************************
	public static final void lMod(TLInt A, TLInt B, TLInt[] Value)
	throws EElMathException
	{
		if (A.Length > 768 ||
			B.Length > 768)
			throw new EElMathException("Number too large");

		if (lNull(B))
			throw new EElMathException("Division by zero");

{
		TLInt
			Remainder = null,
			Divr = null,
			SumRadix = null;
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			Remainder = _t[0];
		}
		
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			Divr = _t[0];
		}
		
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			SumRadix = _t[0];
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = Remainder; 
		      lCopy(_o, B); 
		   Remainder = _o[0]; 
		}		
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = Value[0]; 
		      lCopy(_o, A); Value[0] = _o[0]; 
		}
		
		// When A is not greater than B, Value already holds A and is returned unchanged, even if A
		// equals B.
		if (lGreater(Value[0], B))
		{
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = Divr; 
		      lCopy(_o, Remainder); Divr = _o[0]; 
		}
		
			// This loop doubles Divr until it exceeds Value, keeping the previous power-of-two
			// multiple of B in Remainder.
			do
			{
			   {
			      TLInt[] _o1 = new TLInt[1]; _o1[0] = Remainder; TLInt[] _o2 = new TLInt[1]; _o2[0] = Divr; 
			         lSwap(_o1, _o2); 
			      Remainder = _o1[0]; Divr = _o2[0]; 
			   }
			   
			   {
			      TLInt[] _o = new TLInt[1]; _o[0] = SumRadix; 
			         lAdd(Divr, Remainder, _o); SumRadix = _o[0]; 
			   }

			   {
			     TLInt[] _o1 = new TLInt[1]; _o1[0] = SumRadix; TLInt[] _o2 = new TLInt[1]; _o2[0] = Divr; 
			        lSwap(_o1, _o2); SumRadix = _o1[0]; Divr = _o2[0]; 
			   }
			   
			} while (
				lGreater(Value[0], Divr));
			// This loop walks the multiples back down, subtracting each one that fits, like binary
			// long division. It stops once Remainder has been halved back below the original B.
			do
			{
				if (lGreater(Value[0], Remainder))
				{
				   {
				      TLInt[] _o = new TLInt[1]; _o[0] = SumRadix; 
				         lSub(Value[0], Remainder, _o); SumRadix = _o[0]; 
				   }

				   {
				      TLInt[] _o1 = new TLInt[1]; _o1[0] = SumRadix; TLInt[] _o2 = new TLInt[1]; _o2[0] = Value[0]; 
				         lSwap(_o1, _o2); SumRadix = _o1[0]; Value[0] = _o2[0]; 
				   }
				} else
				{
					// An exact match is zeroed here because lGreater is strict and the subtraction
					// branch does not handle equality.
					if (lEqual(Value[0], Remainder))
					{
					   TLInt[] _o = new TLInt[1]; _o[0] = Value[0]; 
					      lZero(_o); Value[0] = _o[0]; 
					}
				}

			   {
			      TLInt[] _o1 = new TLInt[1]; _o1[0] = Remainder; TLInt[] _o2 = new TLInt[1]; _o2[0] = Divr; 
			         lSwap(_o1, _o2); Remainder = _o1[0]; Divr = _o2[0]; 
			   }

			   {
			      TLInt[] _o = new TLInt[1]; _o[0] = SumRadix; 
			         lSub(Remainder, Divr, _o); SumRadix = _o[0]; 
			   }

			   {
			     TLInt[] _o1 = new TLInt[1]; _o1[0] = SumRadix; TLInt[] _o2 = new TLInt[1]; _o2[0] = Remainder; 
			        lSwap(_o1, _o2); SumRadix = _o1[0]; Remainder = _o2[0]; 
			   }		

			} while (!(
				lGreater(Remainder, Divr)));
		}

		{
			TLInt[] _t = new TLInt[1]; _t[0] = Remainder;
			lDestroy(_t);
			Remainder = _t[0];
		}
		
		{
			TLInt[] _t = new TLInt[1]; _t[0] = Divr;
			lDestroy(_t);
			Divr = _t[0];
		}
		
		{
			TLInt[] _t = new TLInt[1]; _t[0] = SumRadix;
			lDestroy(_t);
			SumRadix = _t[0];
		}					
	}
	}

	public static final void lbAddPowB(TLInt A, TLInt B, int K)
	throws EElMathException
	{
		// Calculates B := A + b^K
		if ((A.Length > 768) ||
			((K ^ 0x80000000) >= (768 ^ 0x80000000)))
			throw new EElMathException("Number too large");

		int i = 1;
		for (; (i ^ 0x80000000) <= (K ^ 0x80000000); i++)
			B.Digits[i - 1] = A.Digits[i - 1];

		{
			// The carry starts with its high word set to 1, which adds exactly one unit at digit
			// K+1 while the upper digits of A are copied.
			long[] _c = new long[]{ 0 };
			setHighInt(_c, 1);
			long Carry = _c[0];
			for (; (i ^ 0x80000000) <= ((A.Length) ^ 0x80000000); i++)
			{
				int i0 = i - 1;
				Carry = getHighInt(Carry)+ (A.Digits[i0])&0xFFFFFFFFL ;
				B.Digits[i0] = getLowInt(Carry);
			}
		}

		B.Length = A.Length;
		// When b^K lies above A's top digit, zero digits are padded up to position K and a final
		// digit 1 is appended. For example, A of length 2 and K = 4 gives digits a0, a1, 0, 0, 1.
		if (K >= A.Length)
		{
			int j = A.Length;
			
			for(;(K ^ 0x80000000) >= (j+1 ^ 0x80000000);j++){
				B.Length++;
				B.Digits[j] = 0;
			}
			B.Length++;
			B.Digits[B.Length - 1] = 1;
		}
	}

	public static final void lbm(TLInt modulus, TLInt mu, int length)
	throws EElMathException
	{
		TLInt[] Two = new TLInt[1];
		lCreate(Two);
		TLInt TTwo = Two[0];
		TLInt[] Old = new TLInt[1];
		lCreate(Old);
		TLInt OldRadix = Old[0];

		{
		   TLInt[] _o = new TLInt[1]; _o[0] = TTwo; 
		      lZero(_o); TTwo = _o[0]; 
		}

		// mu := b^(2k) div modulus, k being the digit count of a length-bit number
		lbAddPowB(TTwo, TTwo, (int)((((length + (1 << 5)) & 0xFFFFFFFFL) - 1) >>> 5) << 1);

		{
			TLInt[] _o1 = new TLInt[1]; _o1[0] = mu; TLInt[] _o2 = new TLInt[1]; _o2[0] = OldRadix; 
			   // Only the quotient is kept as mu. The remainder goes into OldRadix and is
			   // discarded.
			   lDivMod(TTwo, modulus, _o1, _o2); 
			mu = _o1[0]; OldRadix = _o2[0]; 
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = TTwo; 
		      lDestroy(_o); TTwo = _o[0]; 
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = OldRadix; 
		      lDestroy(_o); OldRadix = _o[0]; 
		}
	}

	public static final void lbDivPowB(TLInt A, TLInt B, int K)
	throws EElMathException
	{
		// Calculates B := A div b^K
		if (A.Length > 768)
			throw new EElMathException("Number too large");
		{
			// If K is at least A.Length, no digits are copied and B becomes zero.
			int UpperBound = A.Length - K;
			if (UpperBound >= 1)
			{
				for (int i = 0; ;)
				{
					i++;
					B.Digits[i - 1] = A.Digits[i + K - 1];

					if ((i ^ 0x80000000) >= (UpperBound ^ 0x80000000))
						break;
				}
			}

			B.Length = A.Length - K;
			if (B.Length < 1)
			{
				B.Digits[0] = 0;
				B.Length = 1;
			}
		}
	}

	public static final void lbModPowB(TLInt A, TLInt Radix, int K)
	throws EElMathException
	{
		// Calculates Radix := A mod b^K
		if (A.Length > 768)
			throw new EElMathException("Number too large");
		{
			int UpperBound = (int)SBUtils.min(K & 0xFFFFFFFFL, A.Length);
			if (UpperBound >= 1)
			{
				for (int i = 0; i < UpperBound; i++)
					Radix.Digits[i] = A.Digits[i];
			}

			// The length is clamped to A.Length so that a K larger than A does not produce leading
			// garbage digits. A.Length is read first, as Radix may be A itself.
			Radix.Length = A.Length;
			if (K < Radix.Length)
				Radix.Length = K;
		}
	}

	public static final void lbMul(TLInt A, TLInt B, TLInt R, int OnlyLoDigits, int OnlyHiDigits)
	throws EElMathException
	{
		if ((A.Length > 768) ||
			(B.Length > 768) )
			throw new EElMathException("Number too large");

		{
		   TLInt[] _o = new TLInt[1]; _o[0] = R; 
		      lZero(_o); R = _o[0]; 
		}
		
		int XLn = A.Length;
		int YLn = B.Length;
		// OnlyHiDigits limits the rows and columns that get multiplied. Callers pass 768 to mean
		// unlimited, and values above the operands' combined length are clamped here.
		if (OnlyHiDigits > A.Length + YLn)
			OnlyHiDigits = B.Length+A.Length ;

		{
			int UpperBound;			
			UpperBound = (int) (SBUtils.min(SBUtils.min((long) A.Length, (long) B.Length), R.Length) + 1L);
			// Digits above each operand's length are zeroed up to the 768 cap, so the partial
			// products that follow read zeros and not stale data.
			if ((UpperBound ^ 0x80000000) <= (768 ^ 0x80000000))
			{
				for (int i = UpperBound - 1; ;)
				{
					i++;
					if (i > A.Length)
						A.Digits[i-1] = 0 ;
					if (i > B.Length)
						B.Digits[i-1] = 0 ;
					if (i > R.Length)
						R.Digits[i-1] = 0 ;

					if ((i ^ 0x80000000) >= (768 ^ 0x80000000))
						break;
				}
			}
		}

		//Make room for carry
		A.Digits[A.Length] = 0;
		B.Digits[B.Length]= 0;
		R.Digits[R.Length] = 0;

		//Input check
		if ((OnlyLoDigits ^ 0x80000000) > ((0) ^ 0x80000000))
			OnlyLoDigits--;

		//Do the work
		int LastDigit = OnlyHiDigits - 1;
		if ((LastDigit ^ 0x80000000) >= (OnlyLoDigits ^ 0x80000000))
		{
			int i = -1;
			int rowStart = 1;
			int aIdx = 1;
			do
			{
				i++;

				if (A.Digits[aIdx - 1] != 0 && (LastDigit ^ 0x80000000) >= (OnlyLoDigits ^ 0x80000000))
				{
					int j = -1;
					int k = rowStart;
					int bIdx = 1;
					do
					{
						j++;

						if (B.Digits[bIdx - 1] != 0 && k >= OnlyLoDigits)
						{
							long ng0 = B.Digits[bIdx-1]& 0xFFFFFFFFL;
							long ng1 = A.Digits[aIdx-1]& 0xFFFFFFFFL;
							long ng = ng1 * ng0 ;
							
							long ng2 = getLowInt(ng) & 0xFFFFFFFFL;					
							ng2 = (R.Digits[k-1]&0xFFFFFFFFL) + ng2;
							
							int lowdigits = getLowInt(ng2);
							R.Digits[k-1]= lowdigits;
							
							long carry = getHighInt(ng2) + getHighInt(ng) & 0xFFFFFFFFL;
							
							// Store carry into next word
							int m = k;
							// The carry is pushed upward until it is absorbed, so one partial
							// product can change many higher digits.
							while(carry!= 0){
								ng2 = carry + (R.Digits[m]&0xFFFFFFFFL);
								lowdigits = getLowInt(ng2);
								R.Digits[m]= lowdigits;
								carry = getHighInt(ng2)&0xFFFFFFFFL;
								m++;
							}
						}

						bIdx++;
						k++;
					} while ((LastDigit ^ 0x80000000) > (j ^ 0x80000000));
				}

				aIdx++;
				rowStart++;
			} while ((LastDigit ^ 0x80000000) > (i ^ 0x80000000));
		}

		// The length is estimated from the digit window and then capped at the combined operand
		// length plus one; lTrim removes any leading zeros.
		R.Length = (int) (((LastDigit & 0xFFFFFFFFL) + 1L) << 1);
		if (B.Length + XLn + 1 < R.Length)
			R.Length = XLn + B.Length + 1;

		{
		   TLInt[] _o = new TLInt[1]; _o[0] = R; 
		      lTrim(_o); R = _o[0]; 
		}
	}

	public static final void lbMod(TLInt A, TLInt B, TLInt C, TLInt[] D, int K)
	throws EElMathException
	{
		// reduces A modulo B, with C from lbm, placing the result into D
		if ((A.Length > 768) ||
			(B.Length > 768) ||
			(C.Length > 768))
			throw new EElMathException("Number too large");
		
		// M is the digit count of a K-bit modulus, the same value lbm used to build mu.
		int M = (int) ((((K + (1 << 5)) & 0xFFFFFFFFL) - 1) >>> 5);
		
		// Q1, R1 and R2 are per-thread scratch values that are created once and reused across
		// calls, so this method never frees them.
		if (Q1.getReadWriteReference()[0] == null) {
		  TLInt[] _t = new TLInt[1];
		  lCreate(_t);  
		  Q1.getReadWriteReference()[0] = _t[0];
		}
		
		if (R1.getReadWriteReference()[0] == null) {
		  TLInt[] _t = new TLInt[1];
		  lCreate(_t);  
		  R1.getReadWriteReference()[0] = _t[0];
		}
		
		if (R2.getReadWriteReference()[0] == null) {
		  TLInt[] _t = new TLInt[1];
		  lCreate(_t);  
		  R2.getReadWriteReference()[0] = _t[0];
		}
		
		{
		  TLInt[] _o = new TLInt[1];
		  _o[0] = (TLInt)R1.getReadWriteReference()[0];
          lZero(_o); 
	      R1.getReadWriteReference()[0] = _o[0];
      }
		
		{
		  TLInt[] _o = new TLInt[1];
		  _o[0] = (TLInt)R2.getReadWriteReference()[0];
          lZero(_o); 
	      R2.getReadWriteReference()[0] = _o[0];
      }
		
		{
		  TLInt[] _o = new TLInt[1];
		  _o[0] = (TLInt)Q1.getReadWriteReference()[0];
          lZero(_o); 
	      Q1.getReadWriteReference()[0] = _o[0];
      }
		// This is Barrett reduction. The quotient estimate is (A div b^(M-1)) * mu div b^(M+1),
		// and both sides are taken mod b^(M+1) before subtracting.
		lbDivPowB(A, (TLInt)R1.getReadWriteReference()[0], M - 1);
		lbMul((TLInt)R1.getReadWriteReference()[0], C, (TLInt)Q1.getReadWriteReference()[0], M + 1, 768);
		lbDivPowB((TLInt)Q1.getReadWriteReference()[0], (TLInt)Q1.getReadWriteReference()[0], M + 1);
		lbModPowB(A, (TLInt)R1.getReadWriteReference()[0], M + 1);
		lbMul((TLInt)Q1.getReadWriteReference()[0], B, (TLInt)R2.getReadWriteReference()[0], 0, M + 1);
		lbModPowB((TLInt)R2.getReadWriteReference()[0], (TLInt)R2.getReadWriteReference()[0], M + 1);
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = D[0]; 
		      lSub((TLInt)R1.getReadWriteReference()[0], (TLInt)R2.getReadWriteReference()[0], _o); D[0] = _o[0]; 
		}
		
		// A negative difference means it wrapped modulo b^(M+1). Adding b^(M+1) back brings it
		// into range.
		if (D[0].Sign == false)
		{
			lbAddPowB((TLInt)R1.getReadWriteReference()[0], (TLInt)R1.getReadWriteReference()[0], M + 1);
			{
			   TLInt[] _o = new TLInt[1]; _o[0] = D[0]; 
			      lSub((TLInt)R1.getReadWriteReference()[0], (TLInt)R2.getReadWriteReference()[0], _o); D[0] = _o[0]; 
			}
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = (TLInt)Q1.getReadWriteReference()[0]; 
		      lSub(D[0], B, _o); Q1.getReadWriteReference()[0] = _o[0]; 
		}
		
		if (((TLInt)Q1.getReadWriteReference()[0]).Sign)
		{
		   {
		     TLInt[] _o1 = new TLInt[1]; _o1[0] = D[0]; TLInt[] _o2 = new TLInt[1]; _o2[0] = (TLInt)Q1.getReadWriteReference()[0]; 
		        lSwap(_o1, _o2); D[0] = _o1[0]; Q1.getReadWriteReference()[0] = _o2[0]; 
		   }
			((TLInt)Q1.getReadWriteReference()[0]).Sign = true;
		}
			
				
		// Only a few subtractions of B are expected here, because the Barrett estimate falls short
		// of the true quotient by at most a small amount.
		while (((TLInt)Q1.getReadWriteReference()[0]).Sign)
		{
			{
			   TLInt[] _o = new TLInt[1]; _o[0] = (TLInt)Q1.getReadWriteReference()[0]; 
			      lSub(D[0], B, _o); Q1.getReadWriteReference()[0] = _o[0]; 
			}
			
			if (((TLInt)Q1.getReadWriteReference()[0]).Sign)
			{
			   TLInt[] _o1 = new TLInt[1]; _o1[0] = D[0]; TLInt[] _o2 = new TLInt[1]; _o2[0] = (TLInt)Q1.getReadWriteReference()[0]; 
			      lSwap(_o1, _o2); D[0] = _o1[0]; Q1.getReadWriteReference()[0] = _o2[0]; 
			}
			
		}		
	}

	public static final void lbPowMod(TLInt A, TLInt B, TLInt C, TLInt[] Result, TLInt Mu)
	throws EElMathException
	{
		// Calculates R := (A ^ B) mod C using the left-to-right classic algorithm

		if ((A.Length > 768) ||
			(C.Length > 768) ||
			(B.Length > 768))
			throw new EElMathException("Number too large");
		
		TLInt Temp = null; 
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			Temp = _t[0];
		}
		
		// The top bit of B is used by starting with Result = A. The remaining i-1 bits are then
		// processed from high to low as square and conditional multiply.
		int i = lBitCount(B);
		if ((i - 1) != 0)
		{			
			int idx = i - 2;
			int d = (idx>>>5) + 1; //shr 5
			// d is the 1-based digit holding bit idx, and bit is its mask within that digit. For
			// example, idx = 33 gives d = 2 and bit = 1 << 1.
			int bit = 1 << (idx % (1 << 5)); 
			{
			   TLInt[] _o = new TLInt[1]; _o[0] = Result[0]; 
			      lCopy(_o, A); Result[0] = _o[0]; 
			}
			
			int CBits = lBitCount(C);
			lbm(C, Mu, CBits);
			for (; idx >= 0; idx--)
			{
				{
				   TLInt[] _o = new TLInt[1]; _o[0] = Temp; 
				      lMult(Result[0], Result[0], _o); Temp = _o[0]; 
				}
				
				{
				   TLInt[] _o = new TLInt[1]; _o[0] = Result[0]; 
				      lbMod(Temp, C, Mu, _o, CBits); Result[0] = _o[0]; 
				}
				
				if ((B.Digits[d - 1] & bit) != 0)
				{
					{
					   TLInt[] _o = new TLInt[1]; _o[0] = Temp; 
					      lMult(Result[0], A, _o); Temp = _o[0]; 
					}
					
					{
					   TLInt[] _o = new TLInt[1]; _o[0] = Result[0]; 
					      lbMod(Temp, C, Mu, _o, CBits); Result[0] = _o[0]; 
					}
					
				}

				// When idx reaches a digit boundary, the scan moves to the top bit of the next
				// lower digit.
				if ((idx % (1 << 5)) != 0)
					bit = bit >>> 1;
				else
				{
					d--;
					bit = 1 << 31;
				}
			}

			// Any negative result is raised into range by adding C until its sign is positive.
			while (!Result[0].Sign)
			{
				{
				   TLInt[] _o = new TLInt[1]; _o[0] = Temp; 
				      lAdd(Result[0], C, _o); Temp = _o[0]; 
				}
				
				{
				   TLInt[]
				   	_o1 = new TLInt[1]; _o1[0] = Temp; TLInt[] _o2 = new TLInt[1]; 
				   	_o2[0] = Result[0];
				     lSwap(_o1, _o2); 
				   Temp = _o1[0]; Result[0]= _o2[0]; 
				}				       
			}

	        {
			  TLInt[] _o = new TLInt[1]; _o[0] = Temp; 
			     lDestroy(_o); Temp = _o[0]; 
			}
		    
		}
		else		
		{
			// When B has one significant bit or fewer, the result is set to 1 directly. In that
			// path Temp is not destroyed, and Mu is left unset.
			Result[0].Digits[0] = 1;
			Result[0].Length = 1;
		}
	}

	static final int lGetBit(TLInt A, int K)
	{
		// K is a 1-based bit index. For example, K = 33 reads bit 0 of the second digit.
		return (A.Digits[(int) ((((K & 0xFFFFFFFFL) - 1L) >>> 5) + 1L) - 1] >>> ((K - 1) & 0x1F)) & 1 ;
	}

  public static final void lmMul( TLInt Arg1, TLInt Arg2, TLInt ArgM, TLInt[] Res ) throws EElMathException {
    // Every operand is limited to 768 digits, the fixed capacity of a TLInt buffer.
    if ( Arg1.Length > 768 || Arg2.Length > 768 || ArgM.Length > 768 ) {
      throw new EElMathException( "Number too large" );
    }
    TLInt[] workRef = new TLInt[1];
    lCreate( workRef );
    TLInt work = workRef[0];
    TLInt[] radixRef = new TLInt[1];
    lCreate( radixRef );
    TLInt radixBuf = radixRef[0];
    TLInt[] inverseRef = new TLInt[1];
    lCreate( inverseRef );
    TLInt inverseBuf = inverseRef[0];
    TLInt resBuf = Res[0];
    work.Digits[0] = ArgM.Digits[0];
    // radix 2^32
    TLInt[] initRef = { radixBuf };
    lInit( initRef, "100000000" );
    TLInt termM = initRef[0];
    TLInt[] accRef = { resBuf };
    TLInt[] invRef = { inverseBuf };
    // The inverse of the lowest modulus digit modulo the radix is returned in the second output.
    // The Montgomery factor below is derived from it.
    lgcd( work, termM, accRef, invRef );
    TLInt acc = accRef[0];
    TLInt sum = invRef[0];
    // Montgomery factor taken from the inverse of the lowest modulus digit
    long mn = 4294967295L - ( sum.Digits[0] & 0xFFFFFFFFL );
    acc.Digits[0] = 0;
    acc.Length = 1;

    // digits of Arg1 are walked with an unsigned bound
    int limit = Arg1.Length ^ 0x80000000;
    if ( limit >= -2147483647 ) {
      int i = 0;
      while ( true ) {
        int next = i + 1;
        // Each step adds x_i * y_0 to the low accumulator digit. It then derives u from that sum
        // and mn, and adds x_i * Arg2 + u * ArgM before dropping one digit.
        work.Digits[0] = Arg1.Digits[i];
        work.Length = 1;
        int y0 = Arg2.Digits[0];
        TLInt[] productRef = { termM };
        lMultSh( work, y0, productRef );
        TLInt product = productRef[0];
        work.Digits[0] = acc.Digits[0];
        TLInt[] lowSumRef = { sum };
        lAdd( product, work, lowSumRef );
        TLInt lowSum = lowSumRef[0];
        TLInt[] uRef = { work };
        lMultSh( lowSum, (int) mn, uRef );
        TLInt uTerm = uRef[0];
        long u = uTerm.Digits[0] & 0xFFFFFFFFL;
        int xi = Arg1.Digits[i];
        TLInt[] termYRef = { uTerm };
        lMultSh( Arg2, xi, termYRef );
        TLInt termY = termYRef[0];
        TLInt[] termMRef = { product };
        lMultSh( ArgM, (int) u, termMRef );
        termM = termMRef[0];
        TLInt[] sumRef = { lowSum };
        lAdd( acc, termY, sumRef );
        sum = sumRef[0];
        TLInt[] workSumRef = { termY };
        lAdd( sum, termM, workSumRef );
        work = workSumRef[0];
        TLInt[] shiftRef = { acc };
        // The low 32 bits of acc + termY + termM are discarded by this shift. The quotient carries
        // into the next step.
        lShrNum( work, shiftRef, 32 );
        acc = shiftRef[0];
        if ( limit <= ( next ^ 0x80000000 ) ) {
          break;
        }
        i = next;
      }
    }

    // The result is reduced by repeated subtraction until it no longer exceeds ArgM. The buffers
    // are swapped so no new TLInt is allocated.
    while ( lGreater( acc, ArgM ) ) {
      TLInt[] diffRef = { work };
      lSub( acc, ArgM, diffRef );
      TLInt[] swapA = { diffRef[0] };
      TLInt[] swapB = { acc };
      lSwap( swapA, swapB );
      work = swapA[0];
      acc = swapB[0];
    }
    Res[0] = acc;

    TLInt[] destroyWork = { work };
    lDestroy( destroyWork );
    TLInt[] destroyTermM = { termM };
    lDestroy( destroyTermM );
    TLInt[] destroySum = { sum };
    lDestroy( destroySum );
  }

  public static final void lMultSh( TLInt Arg, int Multiplier, TLInt[] Res ) {
    try {
      if ( Arg.Length > 768 ) {
        throw new EElMathException( "Number too large" );
      }
      int len = Arg.Length;
      int carry;
      if ( len >= 1 ) {
        int i = 0;
        carry = 0;
        while ( true ) {
          int next = i + 1;
          // The product of two 32-bit values plus a 32-bit carry is at most 2^64 - 2^32. It cannot
          // overflow the unsigned 64-bit value.
          long v = ( carry & 0xFFFFFFFFL ) + ( Multiplier & 0xFFFFFFFFL ) * ( Arg.Digits[i] & 0xFFFFFFFFL );
          // unsigned comparison: v fits into one digit
          if ( ( 0x8000000000000000L ^ v ) <= -9223372032559808513L ) {
            carry = 0;
          } else {
            carry = (int) ( v >>> 32 );
            v &= 0xFFFFFFFFL;
          }
          Res[0].Digits[i] = (int) v;
          if ( len <= next ) {
            break;
          }
          i = next;
        }
      } else {
        carry = 0;
      }
      if ( carry == 0 ) {
        Res[0].Length = Arg.Length;
      } else {
        // The carry needs one extra digit, so a full 768-digit input cannot grow.
        if ( Arg.Length >= 768 ) {
          throw new EElMathException( "Number too large" );
        }
        Res[0].Digits[Arg.Length] = carry;
        Res[0].Length = Arg.Length + 1;
      }
      int n = Res[0].Length;
      // Trailing zero digits are trimmed, but at least one digit always remains so that zero has
      // length 1.
      while ( true ) {
        int prev = n - 1;
        if ( Res[0].Digits[prev] != 0 || n <= 1 ) {
          Res[0].Length = n;
          return;
        }
        n = prev;
      }
    } catch ( Throwable e ) {
      throw rethrow( e );
    }
  }

  public static final void lDivSh( TLInt Arg, int Divisor, TLInt[] Quotient, TLInt[] Remainder ) {
    try {
      if ( Arg.Length > 768 ) {
        throw new EElMathException( "Number too large" );
      }
      if ( Divisor == 0 ) {
        throw new EElMathException( "Division by zero" );
      }
      // The quotient starts with the dividend's length and is trimmed afterwards. The remainder
      // always fits in a single digit.
      Quotient[0].Length = Arg.Length;
      int len = Arg.Length;
      long rem = 0L;
      if ( len >= 1 ) {
        // Digits are processed from most to least significant. Because rem is always below
        // Divisor, (rem << 32) + digit stays inside 64 bits.
        for ( int j = len - 1; j >= 0; j-- ) {
          long dividend = ( rem << 32 ) + ( Arg.Digits[j] & 0xFFFFFFFFL );
          long divisor = Divisor & 0xFFFFFFFFL;
          Quotient[0].Digits[j] = (int) system.fpc_div_qword( divisor, dividend );
          rem = system.fpc_mod_qword( divisor, dividend );
        }
      }
      TLInt[] trimRef = { Quotient[0] };
      lTrim( trimRef );
      Quotient[0] = trimRef[0];
      Remainder[0].Digits[0] = (int) rem;
      Remainder[0].Length = 1;
    } catch ( Throwable e ) {
      throw rethrow( e );
    }
  }

  /**
   * Res needs LArg1plus1 + 1 digits of room. mn must be minus the inverse of Arg3's lowest digit
   * modulo 2^32, so that each step zeroes the low digit. For example, a modulus of 2 digits uses
   * Res digits 0 to 2.
   */
  static final void lmMontgomeryMul( TLInt Arg1, TLInt Arg2, TLInt Arg3, TLInt[] Res, int mn, int LArg1plus1 ) throws EElMathException {
    if ( Arg1.Length > 768 || Arg2.Length > 768 || Arg3.Length > 768 || LArg1plus1 >= 768 ) {
      throw new EElMathException( "Number too large" );
    }
    if ( lNull( Arg3 ) ) {
      throw new EElMathException( "Division by zero" );
    }

    int v1 = LArg1plus1 + 1;
    for ( int i = 0; i < v1; i++ ) {
      Res[0].Digits[i] = 0;
    }

    int B_x0 = Arg2.Digits[0];

    for ( int d = 0; d < LArg1plus1; d++ ) {
      int a = Arg1.Digits[d];
      // u is computed modulo 2^32 from the current low digit. Adding u * Arg3 then makes that
      // digit a multiple of the radix, so it can be dropped.
      int u = mn * ( Res[0].Digits[0] + a * B_x0 );
      long b0 = Arg2.Digits[0] & 0xFFFFFFFFL;
      long aU = a & 0xFFFFFFFFL;
      long prodB = b0 * aU;
      long uU = u & 0xFFFFFFFFL;
      long prodM = ( Arg3.Digits[0] & 0xFFFFFFFFL ) * uU;
      long low = ( prodB & 0xFFFFFFFFL ) + ( prodM & 0xFFFFFFFFL ) + ( Res[0].Digits[0] & 0xFFFFFFFFL );
      long carry = ( prodM >>> 32 ) + ( ( low >>> 32 ) + ( prodB >>> 32 ) );
      int carryLo = (int) carry;
      int carryHi = (int) ( carry >>> 32 );

      for ( int j = 1; j < LArg1plus1; j++ ) {
        long termB = ( Arg2.Digits[j] & 0xFFFFFFFFL ) * aU;
        long termM = ( Arg3.Digits[j] & 0xFFFFFFFFL ) * uU;
        long digit = ( carryLo & 0xFFFFFFFFL )
            + ( ( termB & 0xFFFFFFFFL ) + ( termM & 0xFFFFFFFFL ) + ( Res[0].Digits[j] & 0xFFFFFFFFL ) );
        // Writing to j - 1 performs the division by the radix while accumulating. The carry is
        // held as two 32-bit halves because three products can exceed 64 bits.
        Res[0].Digits[j - 1] = (int) digit;
        long next = ( carryHi & 0xFFFFFFFFL ) + ( ( termM >>> 32 ) + ( ( digit >>> 32 ) + ( termB >>> 32 ) ) );
        carryLo = (int) next;
        carryHi = (int) ( next >>> 32 );
      }

      long top = ( carryLo & 0xFFFFFFFFL ) + ( Res[0].Digits[LArg1plus1] & 0xFFFFFFFFL );
      Res[0].Digits[LArg1plus1 - 1] = (int) top;
      Res[0].Digits[LArg1plus1] = (int) ( ( top >>> 32 ) + ( carryHi & 0xFFFFFFFFL ) );
    }

    Res[0].Length = v1;

    TLInt[] r = { Res[0] };
    lTrim( r );
    Res[0] = r[0];

    // reduce once if the result is above the modulus
    if ( lGreater( Res[0], Arg3 ) ) {
      TLInt t = Res[0];
      TLInt[] subRef = { t };
      lSub( t, Arg3, subRef );
      Res[0] = subRef[0];
    }
    // Length is forced back to the fixed width so later loops over exactly LArg1plus1 digits see
    // zero padding.
    Res[0].Length = LArg1plus1;
  }

  public static final void lmModPower( TLInt Arg, TLInt Power, TLInt Modulus, TLInt[] Res, TSBMathProgressFunc ProgressFunc, TObject ProgressExternalObject, boolean RaiseOnCancel ) {
    try {
      TSBMathProgressFunc MathProgressFunc = new TSBMathProgressFunc();
      ProgressFunc.fpcDeepCopy( MathProgressFunc );

      if ( ( Arg.Length > 768 ) || ( Power.Length > 768 ) || ( Modulus.Length > 768 ) ) {
        throw new EElMathException( "Number too large" );
      }

      if ( lNull( Modulus ) ) {
        throw new EElMathException( "Division by zero" );
      }

      TLInt[] radixRef = new TLInt[1];
      lCreate( radixRef );
      TLInt radix = radixRef[0];
      TLInt[] m0Ref = new TLInt[1];
      lCreate( m0Ref );
      TLInt m0 = m0Ref[0];
      TLInt[] yBufRef = new TLInt[1];
      lCreate( yBufRef );
      TLInt yBuf = yBufRef[0];
      TLInt[] xBufRef = new TLInt[1];
      lCreate( xBufRef );
      TLInt xBuf = xBufRef[0];

      // Only an odd modulus is handled. For an even modulus Res is left as it was passed in.
      if ( !lIsEven( Modulus ) ) {
        // radix = 2^32
        radix.Length = 2;
        radix.Digits[0] = 0;
        radix.Digits[1] = 1;
        m0.Digits[0] = Modulus.Digits[0];

        TLInt[] gcdXRef = { xBuf };
        TLInt[] gcdYRef = { yBuf };
        lgcd( m0, radix, gcdXRef, gcdYRef );
        TLInt gcdX = gcdXRef[0];
        TLInt gcdY = gcdYRef[0];
        // mn is the negated inverse of the lowest modulus digit modulo 2^32, as lmMontgomeryMul
        // expects.
        int mn = 0 - gcdY.Digits[0];

        int len = Modulus.Length;
        // radix becomes 2^(32 * len)
        radix.Length = len + 1;
        radix.Digits[radix.Length - 1] = 1;
        for ( int i = 0; i < len; i++ ) {
          radix.Digits[i] = 0;
        }
        // The input is zero padded in place up to the modulus length, so the caller's Arg is
        // modified.
        for ( int i = Arg.Length; i < len; i++ ) {
          Arg.Digits[i] = 0;
        }

        TLInt[] rModMRef = { m0 };
        lModEx( radix, Modulus, rModMRef );
        TLInt rModM = rModMRef[0];
        TLInt[] productRef = { gcdY };
        // argMont = Arg * R mod Modulus, where R = 2^(32 * len). This puts Arg into Montgomery
        // form.
        lMult( rModM, Arg, productRef );
        TLInt product = productRef[0];
        TLInt[] argMontRef = { gcdX };
        lModEx( product, Modulus, argMontRef );
        TLInt argMont = argMontRef[0];
        for ( int i = argMont.Length; i < len; i++ ) {
          argMont.Digits[i] = 0;
        }
        argMont.Length = len;

        TLInt[] accRef = { rModM };
        lCopy( accRef, argMont );
        TLInt acc = accRef[0];

        // Bits are processed from the one below the highest set bit down to bit 0. The highest bit
        // is covered by starting acc at argMont.
        int nb2s = lBitCount( Power );
        if ( nb2s - 1 >= 1 ) {
          do {
            nb2s--;
            // Cancellation is checked once per exponent bit. On a silent cancel the method returns
            // with Res unchanged and the buffers not destroyed.
            if ( mathOperationCanceled( MathProgressFunc, ProgressExternalObject ) ) {
              if ( RaiseOnCancel ) {
                throw new EElMathException( "Mathematical operation canceled" );
              }
              return;
            }
            TLInt[] squareRef = { product };
            lmMontgomeryMul( acc, acc, Modulus, squareRef, mn, len );
            product = squareRef[0];
            // On a zero bit only the square is kept. On a one bit the square is multiplied by the
            // base as well.
            if ( lGetBit( Power, nb2s ) != 1 ) {
              TLInt[] swapA = { acc };
              TLInt[] swapB = { product };
              lSwap( swapA, swapB );
              acc = swapA[0];
              product = swapB[0];
            } else {
              TLInt[] mulRef = { acc };
              lmMontgomeryMul( product, argMont, Modulus, mulRef, mn, len );
              acc = mulRef[0];
            }
          } while ( nb2s > 1 );
        }

        // multiply by one to leave the Montgomery form
        product.Length = 1;
        product.Digits[0] = 1;
        for ( int i = 1; i < len; i++ ) {
          product.Digits[i] = 0;
        }
        TLInt[] resRef = { Res[0] };
        // Multiplying by 1 in Montgomery form yields acc * R^-1 mod Modulus, the ordinary result.
        lmMontgomeryMul( acc, product, Modulus, resRef, mn, len );
        Res[0] = resRef[0];
        TLInt[] trimRef = { Res[0] };
        lTrim( trimRef );
        Res[0] = trimRef[0];

        TLInt[] destroyRadix = { radix };
        lDestroy( destroyRadix );
        TLInt[] destroyAcc = { acc };
        lDestroy( destroyAcc );
        TLInt[] destroyProduct = { product };
        lDestroy( destroyProduct );
        TLInt[] destroyArgMont = { argMont };
        lDestroy( destroyArgMont );
      }
    } catch ( Throwable e ) {
      throw rethrow( e );
    }
  }

  public static final boolean lIsPrime( final TLInt Arg, TSBMathProgressFunc ProgressFunc, TObject ProgressExternalObject, boolean RaiseOnCancel ) {
    try {
      TSBMathProgressFunc MathProgressFunc = new TSBMathProgressFunc();
      ProgressFunc.fpcDeepCopy( MathProgressFunc );
      if ( Arg.Length > 768 ) {
        throw new EElMathException( "Number too large" );
      }
      boolean Result = false;
      int i = -1;
      int r = 0;

      // Trial division uses SmallPrimes[0..511]. A zero remainder returns false, including when
      // Arg is itself one of those primes.
      do {
        i++;
        int[] rRef = { r };
        lModSh( Arg, SmallPrimes[i], rRef );
        r = rRef[0];
        if ( r == 0 ) {
          return Result;
        }
      } while ( i < 511 );

      int j = 0;
      // Eight Rabin-Miller rounds with fresh random bases must all pass. A cancel inside a round
      // either raises or reports not prime.
      while ( true ) {
        j++;
        try {
          if ( !lRabinMillerPrimeTest( Arg, MathProgressFunc, ProgressExternalObject, true ) ) {
            return Result;
          }
          if ( 8 <= j ) {
            return true;
          }
        } catch ( Exception e ) {
          if ( SBBaseClasses.defaultExceptionHandler( e, "" ) ) {
            throw e;
          }
          if ( RaiseOnCancel ) {
            throw new EElMathException( "Mathematical operation canceled" );
          }
          return Result;
        }
      }
    } catch ( Throwable e ) {
      throw rethrow( e );
    }
  }

  public static final boolean lRabinMillerPrimeTest( final TLInt Arg, TSBMathProgressFunc ProgressFunc, TObject ProgressExternalObject, boolean RaiseOnCancel ) throws EElMathException 
  {
    TSBMathProgressFunc MathProgressFunc = new TSBMathProgressFunc();
    ProgressFunc.fpcDeepCopy( MathProgressFunc );

    if ( Arg.Length > 768 ) {
      throw new EElMathException( "Number too large" );
    }

    boolean Result = true;

    TLInt[] subRef = new TLInt[1];
    lCreate( subRef );
    TLInt subBuf = subRef[0];
    TLInt[] workRef = new TLInt[1];
    lCreate( workRef );
    TLInt work = workRef[0];
    TLInt[] dRef = new TLInt[1];
    lCreate( dRef );
    TLInt dBuf = dRef[0];
    TLInt[] baseRef = new TLInt[1];
    lCreate( baseRef );
    TLInt base = baseRef[0];

    TLInt[] argMinusOneRef = { subBuf };
    lSub( Arg, work, argMinusOneRef );
    TLInt argMinusOne = argMinusOneRef[0];
    TLInt[] copyRef = { dBuf };
    lCopy( copyRef, argMinusOne );
    TLInt d = copyRef[0];

    // strip factors of two from d
    int n = 0;
    // After this loop Arg - 1 = d * 2^n with d odd.
    while ( lIsEven( d ) ) {
      TLInt[] shiftRef = { work };
      lShrNum( d, shiftRef, 1 );
      TLInt[] swapA = { shiftRef[0] };
      TLInt[] swapB = { d };
      lSwap( swapA, swapB );
      work = swapA[0];
      d = swapB[0];
      n++;
    }

    int len = lLength( Arg );
    // For a single-digit Arg the base is taken from 1 up to Arg - 1. A zero result is replaced by
    // Arg - 1 so the base is never 0.
    if ( len <= 1 ) {
      int r = SBRandom.sbRndGenerate( Arg.Digits[0] - 1 );
      base.Digits[0] = Arg.Digits[0] - r - 1;
      if ( base.Digits[0] == 0 ) {
        base.Digits[0] = Arg.Digits[0] - 1;
      }
    } else {
      TLInt[] generateRef = { base };
      lGenerate( generateRef, len - 1 );
      base = generateRef[0];
    }

    TLInt y;
    try {
      TLInt[] powerRef = { work };
      lmModPower( base, d, Arg, powerRef, MathProgressFunc, ProgressExternalObject, true );
      y = powerRef[0];
    } catch ( Exception e ) {
      if ( SBBaseClasses.defaultExceptionHandler( e, "" ) ) {
        throw e;
      }
      TLInt[] destroyBase = { base };
      lDestroy( destroyBase );
      TLInt[] destroyD = { d };
      lDestroy( destroyD );
      TLInt[] destroyWork = { work };
      lDestroy( destroyWork );
      TLInt[] destroyArgMinusOne = { argMinusOne };
      lDestroy( destroyArgMinusOne );
      if ( RaiseOnCancel ) {
        throw new EElMathException( "Mathematical operation canceled" );
      }
      return false;
    }

    // A base is accepted when d-th power is 1 or Arg - 1. Otherwise y is squared up to n - 1
    // times, looking for Arg - 1.
    if ( !lIsOne( y ) && !lEqual( y, argMinusOne ) ) {
      int j = 0;
      while ( true ) {
        // unsigned comparisons against the count of stripped factors
        int limit = n ^ 0x80000000;
        if ( limit <= ( j ^ 0x80000000 ) ) {
          TLInt[] destroyArgMinusOne = { argMinusOne };
          lDestroy( destroyArgMinusOne );
          TLInt[] destroyY = { y };
          lDestroy( destroyY );
          TLInt[] destroyD = { d };
          lDestroy( destroyD );
          TLInt[] destroyBase = { base };
          lDestroy( destroyBase );
          return false;
        }
        j++;
        // Once j reaches n without y hitting Arg - 1, the loop continues only to fall into the
        // false return above.
        if ( limit <= ( 0x80000000 ^ j ) || lEqual( y, argMinusOne ) ) {
          if ( !lEqual( y, argMinusOne ) ) {
            continue;
          }
          TLInt[] destroyBase = { base };
          lDestroy( destroyBase );
          TLInt[] destroyD = { d };
          lDestroy( destroyD );
          TLInt[] destroyY = { y };
          lDestroy( destroyY );
          TLInt[] destroyArgMinusOne = { argMinusOne };
          lDestroy( destroyArgMinusOne );
          return Result;
        }
        TLInt[] squareRef = { d };
        lMult( y, y, squareRef );
        d = squareRef[0];
        TLInt[] modRef = { y };
        lModEx( d, Arg, modRef );
        y = modRef[0];
      }
    }

    TLInt[] destroyBase = { base };
    lDestroy( destroyBase );
    TLInt[] destroyD = { d };
    lDestroy( destroyD );
    TLInt[] destroyY = { y };
    lDestroy( destroyY );
    TLInt[] destroyArgMinusOne = { argMinusOne };
    lDestroy( destroyArgMinusOne );
    return Result;
  }

    // Stores the remainder of a divided by the unsigned value b in c[0].
    public static final void lModSh(TLInt a, int b, int[] c) throws EElMathException {

        if (a.Length > 768) {
            throw new EElMathException("Number too large");
        }
        
        if (b == 0) {
            throw new EElMathException("Division by zero");
        }
        
        int u = a.Length;
        
        // Start from the top digit; the loop walks down to digit 0.
        long[] carry = {a.Digits[u - 1] & 0xffffffffL};
        
        c[0] = 0;
        int i = u - 1;
        while (i > 0) {
            // The high half holds the remainder so far and the low half the next digit, so each
            // step reduces a 64-bit value by b. Two digits [d0, d1] give (d1 mod b) * 2^32 + d0,
            // then that mod b.
            setHighInt(carry, (int) system.fpc_mod_qword(b & 0xffffffffL, carry[0]));
            setLowInt(carry, a.Digits[--i]);
        }
        
        setHighInt(carry, (int) system.fpc_mod_qword(b & 0xffffffffL, carry[0]));

        // After the last reduction the remainder sits in the high half of carry.
        c[0] = getHighInt(carry[0]);
    }

    public static final void lGenPrime(TLInt a, int abits, boolean dcongr,
                                        TSBMathProgressFunc progressFunc, TObject progressData,
                                        boolean progressCancellable) {
        try {
            final int SIEVESIZE = 300;
            int[] sieve = new int[SIEVESIZE];
            TLInt dd, p1, p2, tmp;

            TSBMathProgressFunc func = new TSBMathProgressFunc();
            progressFunc.fpcDeepCopy(func);

            if (a.Length > 768) {
                throw new EElMathException("Number too large");
            }

            TLInt[] ref = new TLInt[1];
            lCreate(ref);
            dd = ref[0];
            ref = new TLInt[1];
            lCreate(ref);
            p1 = ref[0];
            ref = new TLInt[1];
            lCreate(ref);
            tmp = ref[0];
            ref = new TLInt[1];
            lCreate(ref);
            p2 = ref[0];

            TLInt[] rnd = {a};
            SBRandom.sbRndGenerateLInt(rnd, abits << 2);
            a = rnd[0];
            // Forcing bit 0 makes the candidate odd, so stepping by 2 keeps it odd.
            a.Digits[0] |= 1;
            // Setting the top bit keeps the random value at its full digit length; with dcongr the
            // next bit is set as well.
            a.Digits[a.Length - 1] |= 0x80000000;
            if (dcongr) {
              a.Digits[a.Length - 1] |= 0x40000000;
            }

            // sieve[i] holds a mod SmallPrimes[i + 1]
            for (int i = 0; i < SIEVESIZE; i++) {
                int[] rem = {sieve[i]};
                lModSh(a, SmallPrimes[i + 1], rem);
                sieve[i] = rem[0];
            }

            while (true) {
                int j = 1;
                // A zero residue means that small prime divides a, so a cannot be prime and the
                // scan stops early.
                while (sieve[j - 1] != 0 && j < SIEVESIZE) {
                    j++;
                }
                // Reaching the end of the sieve means no listed small prime divides a.
                if (j >= SIEVESIZE) {
                    // no small prime divides a: run Fermat tests with the first small primes as bases
                    TLInt[] diff = {p1};
                    lSub(a, p2, diff);
                    p1 = diff[0];
                    int r = 1;
                    while (true) {
                        // The base is a one-digit number taken from SmallPrimes, starting at index
                        // 1.
                        dd.Digits[0] = SmallPrimes[r];
                        dd.Length = 1;

                        try {
                            TLInt[] result = {tmp};
                            lmModPower(dd, p1, a, result, func, progressData, true);
                            tmp = result[0];
                        } catch (Exception e) {
                            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                                throw e;
                            }
                            if (progressCancellable) {
                                throw new EElMathException("Mathematical operation canceled");
                            }
                            return;
                        }
                        TLInt[] trimmed = {tmp};
                        lTrim(trimmed);
                        tmp = trimmed[0];

                        // Any result other than one rejects a; only after bases 1 to 5 all give
                        // one is a returned.
                        if (!lIsOne(tmp)) {
                            break;
                        }
                        r++;
                        if (r > 5) {
                            lDestroy(new TLInt[] {dd});
                            lDestroy(new TLInt[] {p1});
                            lDestroy(new TLInt[] {tmp});
                            lDestroy(new TLInt[] {p2});
                            return;
                        }
                    }
                }

                // Stepping by 2 keeps a odd; the sieve below is moved by the same 2.
                TLInt[] next = {a};
                lInc(next);
                lInc(next);
                a = next[0];

                for (int k = 0; k < SIEVESIZE; k++) {
                    // Each residue grows by 2 with a and wraps at its prime, so no new division is
                    // needed. With prime 3 and residue 2, 2 + 2 = 4 becomes 1.
                    sieve[k] += 2;
                    // Unsigned comparison, because primes and residues are handled as 32-bit
                    // unsigned digits.
                    if (Integer.compareUnsigned(SmallPrimes[k + 1], sieve[k]) <= 0) {
                        sieve[k] -= SmallPrimes[k + 1];
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static final void lGenPrimeEx(TLInt a,
                                            int abits,
                                            boolean dcongr,
                                            TSBMathProgressFunc progressFunc, 
                                            TObject progressData,
                                            boolean progressCancellable) {
        try {
            final int SIEVESIZE = 2048;
            TSBMathProgressFunc func = new TSBMathProgressFunc();
            progressFunc.fpcDeepCopy(func);

            int[] sieve = {};
            TLInt dd, p1, p2;
            int mask, bitval;

            if (a.Length > 768) {
                throw new EElMathException("Number too large");
            }

            sieve = (int[]) system.fpc_setlength_dynarr_generic(sieve, new int[SIEVESIZE], false, true);

            TLInt[] ref = new TLInt[1];
            lCreate(ref);
            dd = ref[0];
            ref = new TLInt[1];
            lCreate(ref);
            p1 = ref[0];
            ref = new TLInt[1];
            lCreate(ref);
            p2 = ref[0];

            // mask clears the bits above the requested bit length in the top digit
            bitval = abits % 32;
            // With abits = 40, bitval is 8 and the loop clears bits 31 down to 8, leaving mask
            // 0xFF. When abits is a multiple of 32 the mask stays all ones.
            mask = 0xffffffff;
            if (bitval > 0 && bitval <= 31)
                for (int i = 32; i-- > bitval; mask = mask ^ (1 << i));

            try {
                outer:
                while (true) { // start again with a fresh random number after too many tries
                    TLInt[] rnd = {a};
                    SBRandom.sbRndGenerateLInt(rnd, (abits + 7) >>> 3);
                    a = rnd[0];

                    a.Digits[a.Length - 1] &= mask;

                    a.Digits[0] |= 1;
                    // This sets the highest bit inside the requested length: bit 7 for abits = 40,
                    // bit 31 when abits % 32 is 0.
                    a.Digits[a.Length - 1] |= (1 << ((abits % 32 + 31) % 32));

                    if (dcongr) {
                        // When the top bit is bit 0 of the last digit, the next bit down is bit 31
                        // of the digit below it.
                        if (abits % 32 == 1) {
                            a.Digits[a.Length - 2] |= 0x80000000;
                        } else {
                            a.Digits[a.Length - 1] |= (1 << ((abits % 32 + 30) % 32));
                        }
                    }

                    // sieve[i] holds a mod SmallPrimes[i]
                    for (int i = 1; i < SIEVESIZE; i++) {
                        int[] pval = {sieve[i]};
                        lModSh(a, SmallPrimes[i], pval);
                        sieve[i] = pval[0];
                    }

                    int numiter = 0;
                    while (true) { // jump here repeatedly if next a in sieve is not prime
                        numiter++;
                        int j = 1;
                        // Index 0 is never read, so the scan and the updates below start at 1.
                        while (sieve[j] != 0 && j < SIEVESIZE - 1) {
                            j++;
                        }
                    
                        // Cancellation is checked once per candidate, so a long search can still
                        // be stopped between candidates.
                        if (mathOperationCanceled(func, progressData)) {
                            if (progressCancellable) {
                                throw new EElMathException("Mathematical operation canceled");
                            }
                            return;
                        }

                        // found a possible prime?
                        if (j >= SIEVESIZE - 1) {
                            int r = 1;
                            while (r <= 5) {
                                boolean passed;
                                try {
                                    // Five passes are needed before a is returned; the first
                                    // failure moves on to the next candidate.
                                    passed = lRabinMillerPrimeTest(a, func, progressData, true);
                                } catch (Exception e) {
                                    if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                                        throw e;
                                    }
                                    if (progressCancellable) {
                                        throw new EElMathException("Mathematical operation canceled");
                                    }
                                    return;
                                }
                                if (!passed) {
                                    break; // number is not prime, no sense to continue this loop
                                }
                                r++;
                            }
                            if (r > 5) {
                                return;
                            }
                        }

                        // number is not prime, try next one
                        TLInt[] next = {a};
                        lAdd(a, 2, next);
                        a = next[0];
                        for (int k = 1; k < SIEVESIZE; k++) {
                            sieve[k] += 2;
                            if (Integer.compareUnsigned(SmallPrimes[k], sieve[k]) <= 0) {
                                sieve[k] -= SmallPrimes[k];
                            }
                        }

                        // After 10000 candidates from one random start, a new random number is
                        // drawn and the sieve is rebuilt.
                        if (numiter >= 10000) {
                            continue outer;
                        }
                    }
                }
            } finally {
                lDestroy(new TLInt[] {dd});
                lDestroy(new TLInt[] {p1});
                lDestroy(new TLInt[] {p2});
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static final boolean lBitIsSet(TLInt x, int bit) {
        if (bit < 0) {
            return false;
        }
        // Digits hold 32 bits each: bit 40 is bit 8 of digit 1.
        int d = bit >>> 5;
        int b = bit & 0x1F;
        return (x.Digits[d] & (1 << b))  != 0;
    }

    public static final void lSetBit(TLInt[] x, int bit, boolean value) {
        try {
            if (x[0].Length > 768) {
                throw new EElMathException("Number too large");
            }

            int d = bit >>> 5;
            // Digit indices of 768 or more fall outside the 768-digit limit checked everywhere in
            // this class.
            if (d >= 768) {
                throw new EElMathException("Number too large");
            }
            if (!value) {
                x[0].Digits[d] = x[0].Digits[d] & ~(1 << (bit & 0x1F));
            } else {
                x[0].Digits[d] = x[0].Digits[d] | (1 << (bit & 0x1F));
            }
            d++;
            // Setting a bit above the current length grows Length to cover that digit, even when
            // the value is false.
            if (d > x[0].Length) {
                x[0].Length = d;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static final void lEnableFirstBit(TLInt[] a) {
        if (a[0].Length != 0) {
            a[0].Digits[0] = a[0].Digits[0] | 1;
        }
        else {
            a[0].Digits[0] = 1;
            a[0].Length = 1;
        }
    }

    public static final void lDisableFirstBit(TLInt[] a) {
        if (a[0].Length > 0) {
            a[0].Digits[0] = a[0].Digits[0] & ~1;
        }
    }

    public static final void lBitTruncate(TLInt[] a, int size) {
        // Rounds up to whole digits: size 40 keeps 2 digits.
        int length = (size + 31) >>> 5;

        if (length <= a[0].Length) {
            int oldlength = a[0].Length;
            // Digits above the new length are zeroed so they read as zero if Length grows again.
            if (oldlength >= length + 1) {
                int i = length;
                do {
                    a[0].Digits[i++] = 0;
                } while (oldlength > i);
            }

            a[0].Length = length;

            int sign = a[0].Length << 5;
            // Clears the bits between size and the end of the last kept digit one at a time; for
            // size 40 these are bits 40 to 63.
            while (size <= sign - 1) {
                sign--;
                lSetBit(a, sign, false);
            }
        }
    }

    public static final void lModEx(TLInt a, TLInt b, TLInt[] c) {
        try {
            if (a.Length > 768 || b.Length > 768) {
                throw new EElMathException("Number too large");
            }
            if (lNull(b)) {
                throw new EElMathException("Division by zero");
            }

            int abits = lBitCount(a);
            int bbits = lBitCount(b);
            int comp;

            // Bit counts decide the order without a digit-by-digit compare; only equal counts need
            // lCompare.
            if (abits < bbits) {
                comp = 1;
            } else {
                if (abits > bbits) {
                    comp = -1;
                } else {
                    comp = lCompare(b, a);
                }
            }

            // b larger than a: the remainder is a itself.
            if (comp > 0) {
                lCopy(c, a);
            } else
                if (comp == 0) {
                    lZero(c);
                } else {
                    // Same bit length and a > b means a - b < b, so one subtraction gives the
                    // remainder.
                    if (bbits == abits) {
                        lSub(a, b, c);
                    } else {
                        // bitwise long division; the running remainder alternates between c and bsh
                        boolean neg = false;
                        TLInt[] bsh = new TLInt[1];
                        lCreate(bsh);
                        lZero(c);
                        int bitdiff = abits - bbits;
                        
                        // The top bits of a are shifted in first without any subtraction, because
                        // together they stay below b.
                        for (int i = abits + 1; i > bitdiff + 2; i--) {
                            lShl(c);
                            c[0].Digits[0] |= lGetBit(a, i - 1);
                        }

                        int i = bitdiff + 1;
                      
                        if (i >= 1) {
                            do {
                                // neg tells which of c and bsh holds the current remainder; each
                                // subtraction writes into the other one.
                                if (!neg) {
                                    lShl(c);
                                    c[0].Digits[0] |= lGetBit(a, i);
                                    comp = lCompare(c[0], b);
                                    if (comp > 0) {
                                        lSub(c[0], b, bsh);
                                        neg = true;
                                    } else 
                                        if (comp == 0) {
                                            lZero(c);
                                        }
                                } else {
                                    lShl(bsh);
                                    bsh[0].Digits[0] |= lGetBit(a, i);
                                    comp = lCompare(bsh[0], b);
                                    if (comp > 0) {
                                        lSub(bsh[0], b, c);
                                        neg = false;
                                    } else 
                                        if (comp == 0) {
                                            lZero(c);
                                            neg = false;
                                        }
                                }
                            } while (i-- > 1);
                        }

                        // If the final remainder is in bsh it is copied into c, the result
                        // parameter.
                        if (neg) {
                            lCopy(c, bsh[0]);
                        }
                    
                        lDestroy(bsh);
                    }
                }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // A progress callback that returns false cancels the operation.
    public static final boolean mathOperationCanceled(TSBMathProgressFunc func, TObject progressData) {
        TSBMathProgressFunc func1 = new TSBMathProgressFunc();
        func.fpcDeepCopy(func1);
        // With no callback set the operation is never treated as canceled.
        return func1.method.code == null ? false : !func1.invoke(progressData);
    }

    public static final byte[] javaIntToSBBInt(byte[] javaInt) {
        byte[] res = null;
        // Null or empty input is rejected rather than read as zero.
        if (javaInt == null || javaInt.length == 0) {
            throw new IllegalArgumentException();
        }
        // BigInteger.toByteArray puts a leading zero byte in front of a magnitude whose high bit
        // is set; that sign byte is dropped here. A single byte is kept as it is, even when zero.
        if (javaInt.length == 1 || (javaInt[0] & 0xFF) != 0) {
            res = SBBufferUtils.cloneArray(javaInt);
        }
        else {
            res = new byte[javaInt.length - 1];
            SBBufferUtils.sbMove(javaInt, 1, res, 0, res.length);
        }
        return res;
    }

    public static final byte[] sbbIntToJavaInt(byte[] sbbInt) {
        byte[] res = null;
        if (sbbInt == null || sbbInt.length == 0) {
            throw new IllegalArgumentException();
        }
        // A zero byte is put in front of any value whose first byte is nonzero, so BigInteger does
        // not read a set high bit as a negative sign.
        if ((sbbInt[0] & 0xFF) != 0) {
            res = new byte[sbbInt.length + 1];
            res[0] = 0x00;
            SBBufferUtils.sbMove(sbbInt, 0, res, 1, sbbInt.length);
        }
        else {
            res = SBBufferUtils.cloneArray(sbbInt);
        }
        return res;
    }

    public static final int getHighInt(long something) {
        return (int)(something >>> 32);
    }

    public static final int getLowInt(long something) {
        // The int cast keeps the low 32 bits.
        return (int)(something & 0xFFFFFFFF);
    }

    // Passes checked exceptions on without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
