package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

/**
* Constants, the XML character property table and qualified name helpers shared by the XML DOM classes.
*/
public final class SBXMLCore {

	public static final String xmlGetPrefix (String name) {
		String result = "";
		int sep = 0;
		sep = SBStrUtils.stringIndexOf(name, (char)58);
		if (sep >= 1)
			result = SBStrUtils.stringSubstring(name, 1, sep - 1);
		else
			result = "";
		return result;
	}

	public static final String xmlGetLocalName (String name) {
		String sep_id = "";
		int sep = 0;
		sep = SBStrUtils.stringIndexOf(name, (char)58);
		if (sep >= 1)
			sep_id = SBStrUtils.stringSubstring(name, sep + 1);
		else
			sep_id = name;
		return sep_id;
	}

	static final short ctXMLencchars = (short)0x8000;

	static final int ctXMLverchars = 0x10000;

	static final int ctXMLattr1 = 0x40000;

	static final int ctXMLattr2 = 0x80000;

	static final short ctXMLnmtok1 = (short)0x100;

	static final byte ctXMLnmtok = (byte)0x80;

	static final short ctXMLpubid = (short)0x200;

	static final short ctXMLpubid_q1 = (short)0x400;

	static final short ctXMLpubid_q2 = (short)0x800;

	static final int ctXMLref = 0x20000;

	static final byte ctXMLBlank = (byte)0x01;

	static final byte ctXMLideo = (byte)0x02;

	static final byte ctXMLBaseChar = (byte)0x04;

	static final byte ctXMLCombining = (byte)0x08;

	static final byte ctXMLDigit = (byte)0x10;

	static final byte ctXMLextender = (byte)0x20;

	static final byte ctXMLletter = (byte)0x40;

	static final short ctDigit = (short)0x1000;

	static final short ctHexdigit = (short)0x2000;

	static final short ctLetter = (short)0x4000;

	public static final byte dlmCDATA = (byte)0x01;

	public static final byte dlmComment = (byte)0x02;

	public static final byte dlmText = (byte)0x04;

	public static final byte ntElement = (byte)1;

	public static final byte ntAttribute = (byte)2;

	public static final byte ntText = (byte)3;

	public static final byte ntCDataSection = (byte)4;

	public static final byte ntEntityReference = (byte)5;

	public static final byte ntEntity = (byte)6;

	public static final byte ntProcessingInstruction = (byte)7;

	public static final byte ntComment = (byte)8;

	public static final byte ntDocument = (byte)9;

	public static final byte ntDocumentType = (byte)10;

	public static final byte ntDocumentFragment = (byte)11;

	public static final byte ntNotation = (byte)12;

	public static short LoadAllData = (short)(dlmCDATA | dlmComment | dlmText);

	public static short LoadNoData = (short)0;

	  static final byte ExpIdxEqual = (byte)0;

	  static final byte ExpIdxSQuote = (byte)1;

	  static final byte ExpIdxDQuote = (byte)2;

	  static final byte ExpIdxAmp = (byte)3;

	  static final byte ExpIdxLT = (byte)4;

	  static final byte ExpIdxSlashGT = (byte)5;

	  static final byte ExpIdxGT = (byte)6;

	  static final byte ExpIdxLTSlash = (byte)7;

	  static final byte ExpIdxLTQ = (byte)8;

	  static final byte ExpIdxStCData = (byte)9;

	  static final byte ExpIdxStComment = (byte)10;

	  static final byte ExpIdxCDATA = (byte)11;

	  static final byte ExpIdxIdRefs = (byte)12;

	  static final byte ExpIdxIdRef = (byte)13;

	  static final byte ExpIdxId = (byte)14;

	  static final byte ExpIdxEntity = (byte)15;

	  static final byte ExpIdxEntities = (byte)16;

	  static final byte ExpIdxNMTokens = (byte)17;

	  static final byte ExpIdxNMToken = (byte)18;

	  static final byte ExpIdxNotation = (byte)19;

	  static final byte ExpIdxOParen = (byte)20;

	  static final byte ExpIdxCParen = (byte)21;

	  static final byte ExpIdxPercent = (byte)22;

	  static final byte ExpIdxPlus = (byte)23;

	  static final byte ExpIdxAsterisk = (byte)24;

	  static final byte ExpIdxQuestion = (byte)25;

	  static final byte ExpIdxHRequired = (byte)26;

	  static final byte ExpIdxHImplied = (byte)27;

	  static final byte ExpIdxHFixed = (byte)28;

	  static final byte ExpIdxExpty = (byte)29;

	  static final byte ExpIdxAny = (byte)30;

	  static final byte ExpIdxHPCDATA = (byte)31;

	  static final byte ExpIdxCParenAst = (byte)32;

	  static final byte ExpIdxSystem = (byte)33;

	  static final byte ExpIdxPublic = (byte)34;

	  static final byte ExpIdxStDoctype = (byte)35;

	  static final byte ExpIdxNDATA = (byte)36;

	  static final byte ExpIdxOSBracket = (byte)37;

	  static final byte ExpIdxCSBGT = (byte)38;

	  static final byte ExpIdxStEntity = (byte)39;

	  static final byte ExpIdxStElement = (byte)40;

	  static final byte ExpIdxStNotation = (byte)41;

	  static final byte ExpIdxStAttList = (byte)42;

	  static final byte ExpIdxStXML = (byte)43;

	  static final byte ExpIdxHash = (byte)44;

	  static final byte ExpIdxX = (byte)45;

	  static final byte ExpIdxEncoding = (byte)46;

	  static final byte ExpIdxStandalone = (byte)47;

	  static final byte ExpectationsCount = (byte)48;

	  static String[] ExpectationsArray = new String[48];

	  static byte [] ExpectationLengthArray = new byte[48];

	  static int[] XMLCharProps;

	  static boolean XMLCharPropsInitialized = false;

	static {
		system.fpc_initialize_array_unicodestring(ExpectationsArray, 0);
		system.fpc_tcon_byte_array_from_string("\u0101\u0101\u0102\u0102\u0209\u0405\u0605\u0006\u0808\u0708\u0101\u0101\u0101\u0908\u0605\u0307\u0206\u0609\u0501\u0208\u090a\u0905\u0100\u080a", ExpectationLengthArray, 0, 48);
		ExpectationsArray[0] = "=";
		ExpectationsArray[1] = "'";
		ExpectationsArray[2] = "\"";
		ExpectationsArray[3] = "&";
		ExpectationsArray[4] = "<";
		ExpectationsArray[5] = "/>";
		ExpectationsArray[6] = ">";
		ExpectationsArray[7] = "</";
		ExpectationsArray[8] = "<?";
		ExpectationsArray[9] = "<![CDATA[";
		ExpectationsArray[10] = "<!--";
		ExpectationsArray[11] = "CDATA";
		ExpectationsArray[12] = "IDREFS";
		ExpectationsArray[13] = "IDREF";
		ExpectationsArray[14] = "";
		ExpectationsArray[15] = "ENTITY";
		ExpectationsArray[16] = "ENTITIES";
		ExpectationsArray[17] = "NMTOKENS";
		ExpectationsArray[18] = "NMTOKEN";
		ExpectationsArray[19] = "NOTATION";
		ExpectationsArray[20] = "(";
		ExpectationsArray[21] = ")";
		ExpectationsArray[22] = "%";
		ExpectationsArray[23] = "+";
		ExpectationsArray[24] = "*";
		ExpectationsArray[25] = "?";
		ExpectationsArray[26] = "#REQUIRED";
		ExpectationsArray[27] = "#IMPLIED";
		ExpectationsArray[28] = "#FIXED";
		ExpectationsArray[29] = "EMPTY";
		ExpectationsArray[30] = "ANY";
		ExpectationsArray[31] = "#PCDATA";
		ExpectationsArray[32] = ")*";
		ExpectationsArray[33] = "SYSTEM";
		ExpectationsArray[34] = "PUBLIC";
		ExpectationsArray[35] = "<!DOCTYPE";
		ExpectationsArray[36] = "NDATA";
		ExpectationsArray[37] = "[";
		ExpectationsArray[38] = "]>";
		ExpectationsArray[39] = "<!ENTITY";
		ExpectationsArray[40] = "<!ELEMENT";
		ExpectationsArray[41] = "<!NOTATION";
		ExpectationsArray[42] = "<!ATTLIST";
		ExpectationsArray[43] = "<?xml";
		ExpectationsArray[44] = "#";
		ExpectationsArray[45] = "";
		ExpectationsArray[46] = "encoding";
		ExpectationsArray[47] = "standalone";
	}

	static final int readArr (TElStream S, byte[][] B){
		int result = 0;
		int Arg1Len = B[0] != null ? B[0].length : 0;
		result = S.read(B[0], 0, Arg1Len);
		return result;
	}

	public static final boolean isXMLblank (char ch) {
		boolean result = false;
		result = (XMLCharProps[ch] & ctXMLBlank) > 0;
		return result;
	}

	public static final boolean isXMLIdeographic (char ch) {
		boolean result = false;
		result = (XMLCharProps[ch] & ctXMLideo) > 0;
		return result;
	}

	public static final boolean isXMLBaseChar (char ch) {
		boolean result = false;
		result = (XMLCharProps[ch] & ctXMLBaseChar) > 0;
		return result;
	}

	public static final boolean isXMLCombining (char ch) {
		boolean result = false;
		result = (XMLCharProps[ch] & ctXMLCombining) > 0;
		return result;
	}

	public static final boolean isXMLDigit (char ch) {
		boolean result = false;
		result = (XMLCharProps[ch] & ctXMLDigit) > 0;
		return result;
	}

	public static final boolean isXMLExtender (char ch) {
		boolean result = false;
		result = (XMLCharProps[ch] & ctXMLextender) > 0;
		return result;
	}

	static final boolean isXMLnmtok1 (char ch) {
		boolean result = false;
		result = (XMLCharProps[ch] & ctXMLnmtok1) > 0;
		return result;
	}

	static final boolean isletter (char ch) {
		boolean result = false;
		result = (XMLCharProps[ch] & ctLetter) > 0;
		return result;
	}

	/*
	 * Builds the per-character flag table. Recurring combined values:
	 * 16836 = name letter (base char), 16834 = name letter (ideographic),
	 * 392 = combining char, 4496 = digit, 416 = extender;
	 * all of them also carry the name-token flags.
	 */
	static final void initializeXMLCharProps () {
		SBUtils.acquireGlobalLock();
		try {
			if (!XMLCharPropsInitialized) {
				XMLCharProps = (int[])system.fpc_setlength_dynarr_generic(XMLCharProps, new int[65536], false, true);
				XMLCharProps[0] = 131072;
				XMLCharProps[9] = 3585;
				XMLCharProps[10] = 3585;
				XMLCharProps[13] = 3585;
				XMLCharProps[' '] = 3585;
				XMLCharProps['!'] = 3584;
				XMLCharProps['"'] = 262144;
				for (int ch = '#'; ch < '&'; ch++) {
					XMLCharProps[ch] = 3584;
				}
				XMLCharProps['&'] = 921088;
				XMLCharProps['\''] = 524800;
				for (int ch = '('; ch < '-'; ch++) {
					XMLCharProps[ch] = 3584;
				}
				XMLCharProps['-'] = 102016;
				XMLCharProps['.'] = 102016;
				XMLCharProps['/'] = 3584;
				for (int ch = '0'; ch < ':'; ch++) {
					XMLCharProps[ch] = 114576;
				}
				XMLCharProps[':'] = 69504;
				XMLCharProps[';'] = 3584;
				XMLCharProps['<'] = 131072;
				XMLCharProps['='] = 3584;
				XMLCharProps['?'] = 3584;
				XMLCharProps['@'] = 3584;
				for (int ch = 'A'; ch < 'G'; ch++) {
					XMLCharProps[ch] = 126916;
				}
				for (int ch = 'G'; ch < '['; ch++) {
					XMLCharProps[ch] = 118724;
				}
				XMLCharProps['_'] = 102272;
				for (int ch = 'a'; ch < 'g'; ch++) {
					XMLCharProps[ch] = 126916;
				}
				for (int ch = 'g'; ch < '{'; ch++) {
					XMLCharProps[ch] = 118724;
				}
				XMLCharProps['|'] = 3584;
				XMLCharProps[183] = 416;
				for (int ch = 192; ch < 215; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 216; ch < 247; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 248; ch < 306; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 308; ch < 319; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 321; ch < 329; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 330; ch < 383; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 384; ch < 452; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 461; ch < 497; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[500] = 16836;
				XMLCharProps[501] = 16836;
				for (int ch = 506; ch < 536; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 592; ch < 681; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 699; ch < 706; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[720] = 416;
				XMLCharProps[721] = 416;
				for (int ch = 768; ch < 838; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[864] = 392;
				XMLCharProps[865] = 392;
				XMLCharProps[902] = 16836;
				XMLCharProps[903] = 416;
				for (int ch = 904; ch < 907; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[908] = 16836;
				for (int ch = 910; ch < 930; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 931; ch < 975; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 976; ch < 983; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[986] = 16836;
				XMLCharProps[988] = 16836;
				XMLCharProps[990] = 16836;
				XMLCharProps[992] = 16836;
				for (int ch = 994; ch < 1012; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1025; ch < 1037; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1038; ch < 1104; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1105; ch < 1117; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1118; ch < 1154; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1155; ch < 1159; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 1168; ch < 1221; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[1223] = 16836;
				XMLCharProps[1224] = 16836;
				XMLCharProps[1227] = 16836;
				XMLCharProps[1228] = 16836;
				for (int ch = 1232; ch < 1260; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1262; ch < 1270; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[1272] = 16836;
				XMLCharProps[1273] = 16836;
				for (int ch = 1329; ch < 1367; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[1369] = 16836;
				for (int ch = 1377; ch < 1415; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1425; ch < 1442; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 1443; ch < 1466; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 1467; ch < 1470; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[1471] = 392;
				XMLCharProps[1473] = 392;
				XMLCharProps[1474] = 392;
				XMLCharProps[1476] = 392;
				for (int ch = 1488; ch < 1515; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1520; ch < 1523; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1569; ch < 1595; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[1600] = 416;
				for (int ch = 1601; ch < 1611; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1611; ch < 1619; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 1632; ch < 1642; ch++) {
					XMLCharProps[ch] = 4496;
				}
				XMLCharProps[1648] = 392;
				for (int ch = 1649; ch < 1720; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1722; ch < 1727; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1728; ch < 1743; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 1744; ch < 1748; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[1749] = 16836;
				for (int ch = 1750; ch < 1765; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[1765] = 16836;
				XMLCharProps[1766] = 16836;
				XMLCharProps[1767] = 392;
				XMLCharProps[1768] = 392;
				for (int ch = 1770; ch < 1774; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 1776; ch < 1786; ch++) {
					XMLCharProps[ch] = 4496;
				}
				for (int ch = 2305; ch < 2308; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 2309; ch < 2362; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2364] = 392;
				XMLCharProps[2365] = 16836;
				for (int ch = 2366; ch < 2382; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 2385; ch < 2389; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 2392; ch < 2402; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2402] = 392;
				XMLCharProps[2403] = 392;
				for (int ch = 2406; ch < 2416; ch++) {
					XMLCharProps[ch] = 4496;
				}
				for (int ch = 2433; ch < 2436; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 2437; ch < 2445; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2447] = 16836;
				XMLCharProps[2448] = 16836;
				for (int ch = 2451; ch < 2473; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 2474; ch < 2481; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2482] = 16836;
				for (int ch = 2486; ch < 2490; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2492] = 392;
				for (int ch = 2494; ch < 2501; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[2503] = 392;
				XMLCharProps[2504] = 392;
				for (int ch = 2507; ch < 2510; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[2519] = 392;
				XMLCharProps[2524] = 16836;
				XMLCharProps[2525] = 16836;
				for (int ch = 2527; ch < 2530; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2530] = 392;
				XMLCharProps[2531] = 392;
				for (int ch = 2534; ch < 2544; ch++) {
					XMLCharProps[ch] = 4496;
				}
				XMLCharProps[2544] = 16836;
				XMLCharProps[2545] = 16836;
				XMLCharProps[2562] = 392;
				for (int ch = 2565; ch < 2571; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2575] = 16836;
				XMLCharProps[2576] = 16836;
				for (int ch = 2579; ch < 2601; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 2602; ch < 2609; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2610] = 16836;
				XMLCharProps[2611] = 16836;
				XMLCharProps[2613] = 16836;
				XMLCharProps[2614] = 16836;
				XMLCharProps[2616] = 16836;
				XMLCharProps[2617] = 16836;
				XMLCharProps[2620] = 392;
				for (int ch = 2622; ch < 2627; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[2631] = 392;
				XMLCharProps[2632] = 392;
				for (int ch = 2635; ch < 2638; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 2649; ch < 2653; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2654] = 16836;
				for (int ch = 2662; ch < 2672; ch++) {
					XMLCharProps[ch] = 4496;
				}
				XMLCharProps[2672] = 392;
				XMLCharProps[2673] = 392;
				for (int ch = 2674; ch < 2677; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 2689; ch < 2692; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 2693; ch < 2700; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2701] = 16836;
				for (int ch = 2703; ch < 2706; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 2707; ch < 2729; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 2730; ch < 2737; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2738] = 16836;
				XMLCharProps[2739] = 16836;
				for (int ch = 2741; ch < 2746; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2748] = 392;
				XMLCharProps[2749] = 16836;
				for (int ch = 2750; ch < 2758; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 2759; ch < 2762; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 2763; ch < 2766; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[2784] = 16836;
				for (int ch = 2790; ch < 2800; ch++) {
					XMLCharProps[ch] = 4496;
				}
				for (int ch = 2817; ch < 2820; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 2821; ch < 2829; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2831] = 16836;
				XMLCharProps[2832] = 16836;
				for (int ch = 2835; ch < 2857; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 2858; ch < 2865; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2866] = 16836;
				XMLCharProps[2867] = 16836;
				for (int ch = 2870; ch < 2874; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2876] = 392;
				XMLCharProps[2877] = 16836;
				for (int ch = 2878; ch < 2884; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[2887] = 392;
				XMLCharProps[2888] = 392;
				for (int ch = 2891; ch < 2894; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[2902] = 392;
				XMLCharProps[2903] = 392;
				XMLCharProps[2908] = 16836;
				XMLCharProps[2909] = 16836;
				for (int ch = 2911; ch < 2914; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 2918; ch < 2928; ch++) {
					XMLCharProps[ch] = 4496;
				}
				XMLCharProps[2946] = 392;
				XMLCharProps[2947] = 392;
				for (int ch = 2949; ch < 2955; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 2958; ch < 2961; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 2962; ch < 2966; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[2969] = 16836;
				XMLCharProps[2970] = 16836;
				XMLCharProps[2972] = 16836;
				XMLCharProps[2974] = 16836;
				XMLCharProps[2975] = 16836;
				XMLCharProps[2979] = 16836;
				XMLCharProps[2980] = 16836;
				for (int ch = 2984; ch < 2987; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 2990; ch < 2998; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 2999; ch < 3002; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3006; ch < 3011; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3014; ch < 3017; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3018; ch < 3022; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[3031] = 392;
				for (int ch = 3047; ch < 3056; ch++) {
					XMLCharProps[ch] = 4496;
				}
				for (int ch = 3073; ch < 3076; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3077; ch < 3085; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3086; ch < 3089; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3090; ch < 3113; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3114; ch < 3124; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3125; ch < 3130; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3134; ch < 3141; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3142; ch < 3145; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3146; ch < 3150; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[3157] = 392;
				XMLCharProps[3158] = 392;
				XMLCharProps[3168] = 16836;
				XMLCharProps[3169] = 16836;
				for (int ch = 3174; ch < 3184; ch++) {
					XMLCharProps[ch] = 4496;
				}
				XMLCharProps[3202] = 392;
				XMLCharProps[3203] = 392;
				for (int ch = 3205; ch < 3213; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3214; ch < 3217; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3218; ch < 3241; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3242; ch < 3252; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3253; ch < 3258; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3262; ch < 3269; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3270; ch < 3273; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3274; ch < 3278; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[3285] = 392;
				XMLCharProps[3286] = 392;
				XMLCharProps[3294] = 16836;
				XMLCharProps[3296] = 16836;
				XMLCharProps[3297] = 16836;
				for (int ch = 3302; ch < 3312; ch++) {
					XMLCharProps[ch] = 4496;
				}
				XMLCharProps[3330] = 392;
				XMLCharProps[3331] = 392;
				for (int ch = 3333; ch < 3341; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3342; ch < 3345; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3346; ch < 3369; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3370; ch < 3386; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3390; ch < 3396; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3398; ch < 3401; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3402; ch < 3406; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[3415] = 392;
				XMLCharProps[3424] = 16836;
				XMLCharProps[3425] = 16836;
				for (int ch = 3430; ch < 3440; ch++) {
					XMLCharProps[ch] = 4496;
				}
				for (int ch = 3585; ch < 3631; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[3632] = 16836;
				XMLCharProps[3633] = 392;
				XMLCharProps[3634] = 16836;
				XMLCharProps[3635] = 16836;
				for (int ch = 3636; ch < 3643; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3648; ch < 3654; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[3654] = 416;
				for (int ch = 3655; ch < 3663; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3664; ch < 3674; ch++) {
					XMLCharProps[ch] = 4496;
				}
				XMLCharProps[3713] = 16836;
				XMLCharProps[3714] = 16836;
				XMLCharProps[3716] = 16836;
				XMLCharProps[3719] = 16836;
				XMLCharProps[3720] = 16836;
				XMLCharProps[3722] = 16836;
				XMLCharProps[3725] = 16836;
				for (int ch = 3732; ch < 3736; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3737; ch < 3744; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3745; ch < 3748; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[3749] = 16836;
				XMLCharProps[3751] = 16836;
				XMLCharProps[3754] = 16836;
				XMLCharProps[3755] = 16836;
				XMLCharProps[3757] = 16836;
				XMLCharProps[3758] = 16836;
				XMLCharProps[3760] = 16836;
				XMLCharProps[3761] = 392;
				XMLCharProps[3762] = 16836;
				XMLCharProps[3763] = 16836;
				for (int ch = 3764; ch < 3770; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[3771] = 392;
				XMLCharProps[3772] = 392;
				XMLCharProps[3773] = 16836;
				for (int ch = 3776; ch < 3781; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[3782] = 416;
				for (int ch = 3784; ch < 3790; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3792; ch < 3802; ch++) {
					XMLCharProps[ch] = 4496;
				}
				XMLCharProps[3864] = 392;
				XMLCharProps[3865] = 392;
				for (int ch = 3872; ch < 3882; ch++) {
					XMLCharProps[ch] = 4496;
				}
				XMLCharProps[3893] = 392;
				XMLCharProps[3895] = 392;
				XMLCharProps[3897] = 392;
				XMLCharProps[3902] = 392;
				XMLCharProps[3903] = 392;
				for (int ch = 3904; ch < 3912; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3913; ch < 3946; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 3953; ch < 3973; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3974; ch < 3980; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 3984; ch < 3990; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[3991] = 392;
				for (int ch = 3993; ch < 4014; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 4017; ch < 4024; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[4025] = 392;
				for (int ch = 4256; ch < 4294; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 4304; ch < 4343; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[4352] = 16836;
				XMLCharProps[4354] = 16836;
				XMLCharProps[4355] = 16836;
				for (int ch = 4357; ch < 4360; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[4361] = 16836;
				XMLCharProps[4363] = 16836;
				XMLCharProps[4364] = 16836;
				for (int ch = 4366; ch < 4371; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[4412] = 16836;
				XMLCharProps[4414] = 16836;
				XMLCharProps[4416] = 16836;
				XMLCharProps[4428] = 16836;
				XMLCharProps[4430] = 16836;
				XMLCharProps[4432] = 16836;
				XMLCharProps[4436] = 16836;
				XMLCharProps[4437] = 16836;
				XMLCharProps[4441] = 16836;
				for (int ch = 4447; ch < 4450; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[4451] = 16836;
				XMLCharProps[4453] = 16836;
				XMLCharProps[4455] = 16836;
				XMLCharProps[4457] = 16836;
				XMLCharProps[4461] = 16836;
				XMLCharProps[4462] = 16836;
				XMLCharProps[4466] = 16836;
				XMLCharProps[4467] = 16836;
				XMLCharProps[4469] = 16836;
				XMLCharProps[4510] = 16836;
				XMLCharProps[4520] = 16836;
				XMLCharProps[4523] = 16836;
				XMLCharProps[4526] = 16836;
				XMLCharProps[4527] = 16836;
				XMLCharProps[4535] = 16836;
				XMLCharProps[4536] = 16836;
				XMLCharProps[4538] = 16836;
				for (int ch = 4540; ch < 4547; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[4587] = 16836;
				XMLCharProps[4592] = 16836;
				XMLCharProps[4601] = 16836;
				for (int ch = 7680; ch < 7836; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 7840; ch < 7930; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 7936; ch < 7958; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 7960; ch < 7966; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 7968; ch < 8006; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 8008; ch < 8014; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 8016; ch < 8024; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[8025] = 16836;
				XMLCharProps[8027] = 16836;
				XMLCharProps[8029] = 16836;
				for (int ch = 8031; ch < 8062; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 8064; ch < 8117; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 8118; ch < 8125; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[8126] = 16836;
				for (int ch = 8130; ch < 8133; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 8134; ch < 8141; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 8144; ch < 8148; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 8150; ch < 8156; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 8160; ch < 8173; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 8178; ch < 8181; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 8182; ch < 8189; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 8400; ch < 8413; ch++) {
					XMLCharProps[ch] = 392;
				}
				XMLCharProps[8417] = 392;
				XMLCharProps[8486] = 16836;
				XMLCharProps[8490] = 16836;
				XMLCharProps[8491] = 16836;
				XMLCharProps[8494] = 16836;
				for (int ch = 8576; ch < 8579; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[12293] = 416;
				XMLCharProps[12295] = 16834;
				for (int ch = 12321; ch < 12330; ch++) {
					XMLCharProps[ch] = 16834;
				}
				for (int ch = 12330; ch < 12336; ch++) {
					XMLCharProps[ch] = 392;
				}
				for (int ch = 12337; ch < 12342; ch++) {
					XMLCharProps[ch] = 416;
				}
				for (int ch = 12353; ch < 12437; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharProps[12441] = 392;
				XMLCharProps[12442] = 392;
				XMLCharProps[12445] = 416;
				XMLCharProps[12446] = 416;
				for (int ch = 12449; ch < 12539; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 12540; ch < 12543; ch++) {
					XMLCharProps[ch] = 416;
				}
				for (int ch = 12549; ch < 12589; ch++) {
					XMLCharProps[ch] = 16836;
				}
				for (int ch = 19968; ch < 40870; ch++) {
					XMLCharProps[ch] = 16834;
				}
				for (int ch = 44032; ch < 55204; ch++) {
					XMLCharProps[ch] = 16836;
				}
				XMLCharPropsInitialized = true;
			}
		} finally {
			SBUtils.releaseGlobalLock();
		}
	}

	public static final TElXMLDOMElement formatterAppendElement (TElXMLCustomFormatter self, TElXMLDOMElement element, TElXMLCustomElement elementFormatter, TElXMLDOMDocument document) {
		TElXMLDOMElement result = null;
		result = TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, self, element, elementFormatter, document);
		return result;
	}

	private static final void SBXMLCORE_$$_finalize_implicit ()
	{
	}

}
