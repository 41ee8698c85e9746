package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Unicode 8.0 decomposition data for the blocks whose in-plane high byte starts with hex digit E,
 * read through the slot tables of SBChSUnicodeDecomposition. Every table has 256 entries, one per
 * low byte: C holds the canonical combining class, T the decomposition type (-1 none, 0 canonical,
 * 1 + index into SBChSUnicode.CompatFormat for a compatibility tag), V the decomposition as uppercase
 * hex code points separated by one space ("" for none), I 1 where the character is the first of a
 * two-character canonical decomposition.
 */
public final class SBChSUnicodeDecomposition_E
{
	public static short[] DecompositionC1E800_1E8FF;
	public static short[] DecompositionT1EE00_1EEFF;
	public static String[] DecompositionV1EE00_1EEFF;

	static
	{
		DecompositionC1E800_1E8FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u00dc\u00dc\u00dc\u00dc\u00dc\u00dc\u00dc\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000",
			DecompositionC1E800_1E8FF, 0, 256);
		DecompositionT1EE00_1EEFF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u0001\u0001\u0001\u0001\uffff\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001" +
			"\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001" +
			"\uffff\u0001\u0001\uffff\u0001\uffff\uffff\u0001\uffff\u0001\u0001\u0001\u0001\u0001\u0001\u0001" +
			"\u0001\u0001\u0001\uffff\u0001\u0001\u0001\u0001\uffff\u0001\uffff\u0001\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\u0001\uffff\uffff\uffff\uffff\u0001\uffff\u0001\uffff\u0001\uffff\u0001\u0001\u0001" +
			"\uffff\u0001\u0001\uffff\u0001\uffff\uffff\u0001\uffff\u0001\uffff\u0001\uffff\u0001\uffff\u0001" +
			"\uffff\u0001\u0001\uffff\u0001\uffff\uffff\u0001\u0001\u0001\u0001\uffff\u0001\u0001\u0001\u0001" +
			"\u0001\u0001\u0001\uffff\u0001\u0001\u0001\u0001\uffff\u0001\u0001\u0001\u0001\uffff\u0001\uffff" +
			"\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\uffff\u0001\u0001\u0001\u0001\u0001" +
			"\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\uffff\uffff\uffff\uffff" +
			"\uffff\u0001\u0001\u0001\uffff\u0001\u0001\u0001\u0001\u0001\uffff\u0001\u0001\u0001\u0001\u0001" +
			"\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff",
			DecompositionT1EE00_1EEFF, 0, 256);
		DecompositionV1EE00_1EEFF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV1EE00_1EEFF, 0);
		fillV1EE00_1EEFF();
	}

	private static void fillV1EE00_1EEFF()
	{
		String[] v = DecompositionV1EE00_1EEFF;
		v[0x00] = "0627";
		v[0x01] = "0628";
		v[0x02] = "062C";
		v[0x03] = "062F";
		v[0x05] = "0648";
		v[0x06] = "0632";
		v[0x07] = "062D";
		v[0x08] = "0637";
		v[0x09] = "064A";
		v[0x0A] = "0643";
		v[0x0B] = "0644";
		v[0x0C] = "0645";
		v[0x0D] = "0646";
		v[0x0E] = "0633";
		v[0x0F] = "0639";
		v[0x10] = "0641";
		v[0x11] = "0635";
		v[0x12] = "0642";
		v[0x13] = "0631";
		v[0x14] = "0634";
		v[0x15] = "062A";
		v[0x16] = "062B";
		v[0x17] = "062E";
		v[0x18] = "0630";
		v[0x19] = "0636";
		v[0x1A] = "0638";
		v[0x1B] = "063A";
		v[0x1C] = "066E";
		v[0x1D] = "06BA";
		v[0x1E] = "06A1";
		v[0x1F] = "066F";
		v[0x21] = "0628";
		v[0x22] = "062C";
		v[0x24] = "0647";
		v[0x27] = "062D";
		v[0x29] = "064A";
		v[0x2A] = "0643";
		v[0x2B] = "0644";
		v[0x2C] = "0645";
		v[0x2D] = "0646";
		v[0x2E] = "0633";
		v[0x2F] = "0639";
		v[0x30] = "0641";
		v[0x31] = "0635";
		v[0x32] = "0642";
		v[0x34] = "0634";
		v[0x35] = "062A";
		v[0x36] = "062B";
		v[0x37] = "062E";
		v[0x39] = "0636";
		v[0x3B] = "063A";
		v[0x42] = "062C";
		v[0x47] = "062D";
		v[0x49] = "064A";
		v[0x4B] = "0644";
		v[0x4D] = "0646";
		v[0x4E] = "0633";
		v[0x4F] = "0639";
		v[0x51] = "0635";
		v[0x52] = "0642";
		v[0x54] = "0634";
		v[0x57] = "062E";
		v[0x59] = "0636";
		v[0x5B] = "063A";
		v[0x5D] = "06BA";
		v[0x5F] = "066F";
		v[0x61] = "0628";
		v[0x62] = "062C";
		v[0x64] = "0647";
		v[0x67] = "062D";
		v[0x68] = "0637";
		v[0x69] = "064A";
		v[0x6A] = "0643";
		v[0x6C] = "0645";
		v[0x6D] = "0646";
		v[0x6E] = "0633";
		v[0x6F] = "0639";
		v[0x70] = "0641";
		v[0x71] = "0635";
		v[0x72] = "0642";
		v[0x74] = "0634";
		v[0x75] = "062A";
		v[0x76] = "062B";
		v[0x77] = "062E";
		v[0x79] = "0636";
		v[0x7A] = "0638";
		v[0x7B] = "063A";
		v[0x7C] = "066E";
		v[0x7E] = "06A1";
		v[0x80] = "0627";
		v[0x81] = "0628";
		v[0x82] = "062C";
		v[0x83] = "062F";
		v[0x84] = "0647";
		v[0x85] = "0648";
		v[0x86] = "0632";
		v[0x87] = "062D";
		v[0x88] = "0637";
		v[0x89] = "064A";
		v[0x8B] = "0644";
		v[0x8C] = "0645";
		v[0x8D] = "0646";
		v[0x8E] = "0633";
		v[0x8F] = "0639";
		v[0x90] = "0641";
		v[0x91] = "0635";
		v[0x92] = "0642";
		v[0x93] = "0631";
		v[0x94] = "0634";
		v[0x95] = "062A";
		v[0x96] = "062B";
		v[0x97] = "062E";
		v[0x98] = "0630";
		v[0x99] = "0636";
		v[0x9A] = "0638";
		v[0x9B] = "063A";
		v[0xA1] = "0628";
		v[0xA2] = "062C";
		v[0xA3] = "062F";
		v[0xA5] = "0648";
		v[0xA6] = "0632";
		v[0xA7] = "062D";
		v[0xA8] = "0637";
		v[0xA9] = "064A";
		v[0xAB] = "0644";
		v[0xAC] = "0645";
		v[0xAD] = "0646";
		v[0xAE] = "0633";
		v[0xAF] = "0639";
		v[0xB0] = "0641";
		v[0xB1] = "0635";
		v[0xB2] = "0642";
		v[0xB3] = "0631";
		v[0xB4] = "0634";
		v[0xB5] = "062A";
		v[0xB6] = "062B";
		v[0xB7] = "062E";
		v[0xB8] = "0630";
		v[0xB9] = "0636";
		v[0xBA] = "0638";
		v[0xBB] = "063A";
	}
}
