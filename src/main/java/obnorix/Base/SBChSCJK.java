package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Chinese, Japanese and Korean charsets: the tables of the GB 18030 and ISO-2022 converters, and
 * initialize, which registers the multi-byte CJK charsets with SBChSConvBase.
 */
public final class SBChSCJK
{

	/**
	 * GB 18030 four-byte ranges of the Basic Multilingual Plane as (low, high) pairs: entry 2k and
	 * 2k+1 of GB_18030_Raw_Ranges bound a run of linear four-byte indexes, the same entries of
	 * GB_18030_Uni_Ranges the run of code points it maps to. TPlGB_18030Code loads both from its
	 * charset resource and empties them again in finalizeCharset.
	 */
	public static volatile short[] GB_18030_Uni_Ranges = new short[0];
	public static short[] GB_18030_Raw_Ranges = new short[0];
	/**
	 * Number of values and first value of each of the four bytes of a GB 18030 four-byte sequence:
	 * 0x81..0xFE, 0x30..0x39, 0x81..0xFE, 0x30..0x39.
	 */
	public static short[] GB_18030_Ranges = new short[4];
	public static short[] GB_18030_Bases = new short[4];

	/**
	 * ISO-2022-JP (RFC 1468) escape sequences, one per charset of TPlISO_2022_JP (ASCII,
	 * JIS X 0201-Roman, JIS X 0208-1983, JIS C 6226-1978); each charset is its own group.
	 */
	public static TByteArrayConst[] ISO_2022_JPEscapes = new TByteArrayConst[4];
	/**
	 * ISO-2022-JP-1 (RFC 2237) escape sequences for ASCII, JIS X 0201-Roman, JIS X 0201-Katakana,
	 * JIS X 0208-1983, JIS C 6226-1978 and JIS X 0212-1990.
	 */
	public static TByteArrayConst[] ISO_2022_JP_1Escapes = new TByteArrayConst[6];
	/**
	 * ISO-2022-JP-2 (RFC 1554) escape sequences: those of ISO-2022-JP-1 followed by GB 2312-80 and
	 * KS C 5601-1987.
	 */
	public static TByteArrayConst[] ISO_2022_JP_2Escapes = new TByteArrayConst[8];
	/**
	 * ISO-2022-KR (RFC 1557): the designation of KS C 5601 to G1 (the ASCII charset needs none) and
	 * the locking shifts SI (G0) and SO (G1).
	 */
	public static TByteArrayConst[] ISO_2022_KRGroupDesignations = new TByteArrayConst[2];
	public static TByteArrayConst[] ISO_2022_KRGroupShifts = new TByteArrayConst[2];
	/**
	 * ISO-2022-CN (RFC 1922), groups G0 (ASCII), G1 (SO designations) and G2 (SS2 designations):
	 * locking shifts SI and SO, single shift SS2 (ESC N) and the designations of GB 2312, CNS 11643
	 * plane 1 (to G1) and CNS 11643 plane 2 (to G2).
	 */
	public static TByteArrayConst[] ISO_2022_CNShifts = new TByteArrayConst[3];
	public static TByteArrayConst[] ISO_2022_CNSingleShifts = new TByteArrayConst[3];
	public static TByteArrayConst[] ISO_2022_CNDesignations = new TByteArrayConst[4];
	/**
	 * ISO-2022-CN-EXT (RFC 1922): ISO-2022-CN plus group G3 with single shift SS3 (ESC O) and the
	 * designations of CNS 11643 planes 3 to 7 to G3.
	 */
	public static TByteArrayConst[] ISO_2022_CN_EXTShifts = new TByteArrayConst[4];
	public static TByteArrayConst[] ISO_2022_CN_EXTSingleShifts = new TByteArrayConst[4];
	public static TByteArrayConst[] ISO_2022_CN_EXTDesignations = new TByteArrayConst[9];

	static
	{
		system.fpc_tcon_smallint_array_from_string("\u007e\n\u007e\n", GB_18030_Ranges, 0, 4);
		system.fpc_tcon_smallint_array_from_string("\u0081\u0030\u0081\u0030", GB_18030_Bases, 0, 4);

		ISO_2022_JPEscapes[0] = TByteArrayConst.assign("\u001b(B");
		ISO_2022_JPEscapes[1] = TByteArrayConst.assign("\u001b(J");
		ISO_2022_JPEscapes[2] = TByteArrayConst.assign("\u001b$B");
		ISO_2022_JPEscapes[3] = TByteArrayConst.assign("\u001b$@");

		ISO_2022_JP_1Escapes[0] = TByteArrayConst.assign("\u001b(B");
		ISO_2022_JP_1Escapes[1] = TByteArrayConst.assign("\u001b(J");
		ISO_2022_JP_1Escapes[2] = TByteArrayConst.assign("\u001b(I");
		ISO_2022_JP_1Escapes[3] = TByteArrayConst.assign("\u001b$B");
		ISO_2022_JP_1Escapes[4] = TByteArrayConst.assign("\u001b$@");
		ISO_2022_JP_1Escapes[5] = TByteArrayConst.assign("\u001b$(D");

		ISO_2022_JP_2Escapes[0] = TByteArrayConst.assign("\u001b(B");
		ISO_2022_JP_2Escapes[1] = TByteArrayConst.assign("\u001b(J");
		ISO_2022_JP_2Escapes[2] = TByteArrayConst.assign("\u001b(I");
		ISO_2022_JP_2Escapes[3] = TByteArrayConst.assign("\u001b$B");
		ISO_2022_JP_2Escapes[4] = TByteArrayConst.assign("\u001b$@");
		ISO_2022_JP_2Escapes[5] = TByteArrayConst.assign("\u001b$(D");
		ISO_2022_JP_2Escapes[6] = TByteArrayConst.assign("\u001b$A");
		ISO_2022_JP_2Escapes[7] = TByteArrayConst.assign("\u001b$(C");

		ISO_2022_KRGroupDesignations[0] = TByteArrayConst.assign("");
		ISO_2022_KRGroupDesignations[1] = TByteArrayConst.assign("\u001b$)C");
		ISO_2022_KRGroupShifts[0] = TByteArrayConst.assign("\u000f");
		ISO_2022_KRGroupShifts[1] = TByteArrayConst.assign("\u000e");

		ISO_2022_CNShifts[0] = TByteArrayConst.assign("\u000f");
		ISO_2022_CNShifts[1] = TByteArrayConst.assign("\u000e");
		ISO_2022_CNShifts[2] = TByteArrayConst.assign("");
		ISO_2022_CNSingleShifts[0] = TByteArrayConst.assign("");
		ISO_2022_CNSingleShifts[1] = TByteArrayConst.assign("");
		ISO_2022_CNSingleShifts[2] = TByteArrayConst.assign("\u001bN");
		ISO_2022_CNDesignations[0] = TByteArrayConst.assign("");
		ISO_2022_CNDesignations[1] = TByteArrayConst.assign("\u001b$)A");
		ISO_2022_CNDesignations[2] = TByteArrayConst.assign("\u001b$)G");
		ISO_2022_CNDesignations[3] = TByteArrayConst.assign("\u001b$*H");

		ISO_2022_CN_EXTShifts[0] = TByteArrayConst.assign("\u000f");
		ISO_2022_CN_EXTShifts[1] = TByteArrayConst.assign("\u000e");
		ISO_2022_CN_EXTShifts[2] = TByteArrayConst.assign("");
		ISO_2022_CN_EXTShifts[3] = TByteArrayConst.assign("");
		ISO_2022_CN_EXTSingleShifts[0] = TByteArrayConst.assign("");
		ISO_2022_CN_EXTSingleShifts[1] = TByteArrayConst.assign("");
		ISO_2022_CN_EXTSingleShifts[2] = TByteArrayConst.assign("\u001bN");
		ISO_2022_CN_EXTSingleShifts[3] = TByteArrayConst.assign("\u001bO");
		ISO_2022_CN_EXTDesignations[0] = TByteArrayConst.assign("");
		ISO_2022_CN_EXTDesignations[1] = TByteArrayConst.assign("\u001b$)A");
		ISO_2022_CN_EXTDesignations[2] = TByteArrayConst.assign("\u001b$)G");
		ISO_2022_CN_EXTDesignations[3] = TByteArrayConst.assign("\u001b$*H");
		ISO_2022_CN_EXTDesignations[4] = TByteArrayConst.assign("\u001b$+I");
		ISO_2022_CN_EXTDesignations[5] = TByteArrayConst.assign("\u001b$+J");
		ISO_2022_CN_EXTDesignations[6] = TByteArrayConst.assign("\u001b$+K");
		ISO_2022_CN_EXTDesignations[7] = TByteArrayConst.assign("\u001b$+L");
		ISO_2022_CN_EXTDesignations[8] = TByteArrayConst.assign("\u001b$+M");
	}

	static boolean bIsInit;

	/**
	 * Registers the CJK charsets once; later calls do nothing.
	 */
	public static final void initialize()
	{
		if (!bIsInit)
		{
			bIsInit = true;
			SBChSConvBase.registerCharset(TPlShiftJIS.class);
			SBChSConvBase.registerCharset(TPlEUC_JP.class);
			SBChSConvBase.registerCharset(TPlISO_2022_JP.class);
			SBChSConvBase.registerCharset(TPlISO_2022_JP_1.class);
			SBChSConvBase.registerCharset(TPlISO_2022_JP_2.class);
			SBChSConvBase.registerCharset(TPlGBK.class);
			SBChSConvBase.registerCharset(TPlGB_18030.class);
			SBChSConvBase.registerCharset(TPlHZ_GB_2312.class);
			SBChSConvBase.registerCharset(TPlISO_2022_CN.class);
			SBChSConvBase.registerCharset(TPlISO_2022_CN_EXT.class);
			SBChSConvBase.registerCharset(TPlEUC_TW.class);
			SBChSConvBase.registerCharset(TPlBigFiveHKSCS.class);
			SBChSConvBase.registerCharset(TPlEUC_KR.class);
			SBChSConvBase.registerCharset(TPlISO_2022_KR.class);
			SBChSConvBase.registerCharset(TPlJohab.class);
		}
	}
}
