package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Unicode 8.0 decomposition data for the blocks whose in-plane high byte starts with hex digit 3,
 * read through the slot tables of SBChSUnicodeDecomposition. Every table has 256 entries, one per
 * low byte: C holds the canonical combining class, T the decomposition type (-1 none, 0 canonical,
 * 1 + index into SBChSUnicode.CompatFormat for a compatibility tag), V the decomposition as uppercase
 * hex code points separated by one space ("" for none), I 1 where the character is the first of a
 * two-character canonical decomposition.
 */
public final class SBChSUnicodeDecomposition_3
{
	public static short[] DecompositionC3000_30FF;
	public static short[] DecompositionT3000_30FF;
	public static String[] DecompositionV3000_30FF;
	public static short[] DecompositionI3000_30FF;
	public static short[] DecompositionT3100_31FF;
	public static String[] DecompositionV3100_31FF;
	public static short[] DecompositionT3200_32FF;
	public static String[] DecompositionV3200_32FF;
	public static short[] DecompositionT3300_33FF;
	public static String[] DecompositionV3300_33FF;

	static
	{
		DecompositionC3000_30FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u00da\u00e4\u00e8\u00de\u00e0\u00e0" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0008\u0008\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000",
			DecompositionC3000_30FF, 0, 256);
		DecompositionT3000_30FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u000b\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\u0010\uffff\u0010\u0010\u0010\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0000\uffff\u0000\uffff" +
			"\u0000\uffff\u0000\uffff\u0000\uffff\u0000\uffff\u0000\uffff\u0000\uffff\u0000\uffff\u0000\uffff" +
			"\u0000\uffff\u0000\uffff\uffff\u0000\uffff\u0000\uffff\u0000\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\u0000\u0000\uffff\u0000\u0000\uffff\u0000\u0000\uffff\u0000\u0000\uffff\u0000\u0000\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\u0000\uffff\uffff\uffff\uffff\uffff\uffff\u0010\u0010\uffff\u0000\n" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0000\uffff\u0000\uffff" +
			"\u0000\uffff\u0000\uffff\u0000\uffff\u0000\uffff\u0000\uffff\u0000\uffff\u0000\uffff\u0000\uffff" +
			"\u0000\uffff\u0000\uffff\uffff\u0000\uffff\u0000\uffff\u0000\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\u0000\u0000\uffff\u0000\u0000\uffff\u0000\u0000\uffff\u0000\u0000\uffff\u0000\u0000\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\u0000\uffff\uffff\u0000\u0000\u0000\u0000\uffff\uffff\uffff\u0000\n",
			DecompositionT3000_30FF, 0, 256);
		DecompositionV3000_30FF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV3000_30FF, 0);
		fillV3000_30FF();
		DecompositionI3000_30FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0000\u0001\u0000\u0001\u0000\u0001" +
			"\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001" +
			"\u0000\u0001\u0000\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0001" +
			"\u0000\u0000\u0001\u0000\u0000\u0001\u0000\u0000\u0001\u0000\u0000\u0001\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0000\u0001\u0000\u0001\u0000\u0001" +
			"\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001" +
			"\u0000\u0001\u0000\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0001" +
			"\u0000\u0000\u0001\u0000\u0000\u0001\u0000\u0000\u0001\u0000\u0000\u0001\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001" +
			"\u0001\u0001\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000",
			DecompositionI3000_30FF, 0, 256);
		DecompositionT3100_31FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\uffff" +
			"\uffff\uffff\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff",
			DecompositionT3100_31FF, 0, 256);
		DecompositionV3100_31FF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV3100_31FF, 0);
		fillV3100_31FF();
		DecompositionT3200_32FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\uffff" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0007\u0007\u0007\u0007\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\u000e\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\uffff" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u000e\u000e\u000e\u000e" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\uffff",
			DecompositionT3200_32FF, 0, 256);
		DecompositionV3200_32FF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV3200_32FF, 0);
		fillV3200_32FF();
		DecompositionT3300_33FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u000e",
			DecompositionT3300_33FF, 0, 256);
		DecompositionV3300_33FF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV3300_33FF, 0);
		fillV3300_33FF();
	}

	private static void fillV3000_30FF()
	{
		String[] v = DecompositionV3000_30FF;
		v[0x00] = "0020";
		v[0x36] = "3012";
		v[0x38] = "5341";
		v[0x39] = "5344";
		v[0x3A] = "5345";
		v[0x4C] = "304B 3099";
		v[0x4E] = "304D 3099";
		v[0x50] = "304F 3099";
		v[0x52] = "3051 3099";
		v[0x54] = "3053 3099";
		v[0x56] = "3055 3099";
		v[0x58] = "3057 3099";
		v[0x5A] = "3059 3099";
		v[0x5C] = "305B 3099";
		v[0x5E] = "305D 3099";
		v[0x60] = "305F 3099";
		v[0x62] = "3061 3099";
		v[0x65] = "3064 3099";
		v[0x67] = "3066 3099";
		v[0x69] = "3068 3099";
		v[0x70] = "306F 3099";
		v[0x71] = "306F 309A";
		v[0x73] = "3072 3099";
		v[0x74] = "3072 309A";
		v[0x76] = "3075 3099";
		v[0x77] = "3075 309A";
		v[0x79] = "3078 3099";
		v[0x7A] = "3078 309A";
		v[0x7C] = "307B 3099";
		v[0x7D] = "307B 309A";
		v[0x94] = "3046 3099";
		v[0x9B] = "0020 3099";
		v[0x9C] = "0020 309A";
		v[0x9E] = "309D 3099";
		v[0x9F] = "3088 308A";
		v[0xAC] = "30AB 3099";
		v[0xAE] = "30AD 3099";
		v[0xB0] = "30AF 3099";
		v[0xB2] = "30B1 3099";
		v[0xB4] = "30B3 3099";
		v[0xB6] = "30B5 3099";
		v[0xB8] = "30B7 3099";
		v[0xBA] = "30B9 3099";
		v[0xBC] = "30BB 3099";
		v[0xBE] = "30BD 3099";
		v[0xC0] = "30BF 3099";
		v[0xC2] = "30C1 3099";
		v[0xC5] = "30C4 3099";
		v[0xC7] = "30C6 3099";
		v[0xC9] = "30C8 3099";
		v[0xD0] = "30CF 3099";
		v[0xD1] = "30CF 309A";
		v[0xD3] = "30D2 3099";
		v[0xD4] = "30D2 309A";
		v[0xD6] = "30D5 3099";
		v[0xD7] = "30D5 309A";
		v[0xD9] = "30D8 3099";
		v[0xDA] = "30D8 309A";
		v[0xDC] = "30DB 3099";
		v[0xDD] = "30DB 309A";
		v[0xF4] = "30A6 3099";
		v[0xF7] = "30EF 3099";
		v[0xF8] = "30F0 3099";
		v[0xF9] = "30F1 3099";
		v[0xFA] = "30F2 3099";
		v[0xFE] = "30FD 3099";
		v[0xFF] = "30B3 30C8";
	}

	private static void fillV3100_31FF()
	{
		String[] v = DecompositionV3100_31FF;
		v[0x31] = "1100";
		v[0x32] = "1101";
		v[0x33] = "11AA";
		v[0x34] = "1102";
		v[0x35] = "11AC";
		v[0x36] = "11AD";
		v[0x37] = "1103";
		v[0x38] = "1104";
		v[0x39] = "1105";
		v[0x3A] = "11B0";
		v[0x3B] = "11B1";
		v[0x3C] = "11B2";
		v[0x3D] = "11B3";
		v[0x3E] = "11B4";
		v[0x3F] = "11B5";
		v[0x40] = "111A";
		v[0x41] = "1106";
		v[0x42] = "1107";
		v[0x43] = "1108";
		v[0x44] = "1121";
		v[0x45] = "1109";
		v[0x46] = "110A";
		v[0x47] = "110B";
		v[0x48] = "110C";
		v[0x49] = "110D";
		v[0x4A] = "110E";
		v[0x4B] = "110F";
		v[0x4C] = "1110";
		v[0x4D] = "1111";
		v[0x4E] = "1112";
		v[0x4F] = "1161";
		v[0x50] = "1162";
		v[0x51] = "1163";
		v[0x52] = "1164";
		v[0x53] = "1165";
		v[0x54] = "1166";
		v[0x55] = "1167";
		v[0x56] = "1168";
		v[0x57] = "1169";
		v[0x58] = "116A";
		v[0x59] = "116B";
		v[0x5A] = "116C";
		v[0x5B] = "116D";
		v[0x5C] = "116E";
		v[0x5D] = "116F";
		v[0x5E] = "1170";
		v[0x5F] = "1171";
		v[0x60] = "1172";
		v[0x61] = "1173";
		v[0x62] = "1174";
		v[0x63] = "1175";
		v[0x64] = "1160";
		v[0x65] = "1114";
		v[0x66] = "1115";
		v[0x67] = "11C7";
		v[0x68] = "11C8";
		v[0x69] = "11CC";
		v[0x6A] = "11CE";
		v[0x6B] = "11D3";
		v[0x6C] = "11D7";
		v[0x6D] = "11D9";
		v[0x6E] = "111C";
		v[0x6F] = "11DD";
		v[0x70] = "11DF";
		v[0x71] = "111D";
		v[0x72] = "111E";
		v[0x73] = "1120";
		v[0x74] = "1122";
		v[0x75] = "1123";
		v[0x76] = "1127";
		v[0x77] = "1129";
		v[0x78] = "112B";
		v[0x79] = "112C";
		v[0x7A] = "112D";
		v[0x7B] = "112E";
		v[0x7C] = "112F";
		v[0x7D] = "1132";
		v[0x7E] = "1136";
		v[0x7F] = "1140";
		v[0x80] = "1147";
		v[0x81] = "114C";
		v[0x82] = "11F1";
		v[0x83] = "11F2";
		v[0x84] = "1157";
		v[0x85] = "1158";
		v[0x86] = "1159";
		v[0x87] = "1184";
		v[0x88] = "1185";
		v[0x89] = "1188";
		v[0x8A] = "1191";
		v[0x8B] = "1192";
		v[0x8C] = "1194";
		v[0x8D] = "119E";
		v[0x8E] = "11A1";
		v[0x92] = "4E00";
		v[0x93] = "4E8C";
		v[0x94] = "4E09";
		v[0x95] = "56DB";
		v[0x96] = "4E0A";
		v[0x97] = "4E2D";
		v[0x98] = "4E0B";
		v[0x99] = "7532";
		v[0x9A] = "4E59";
		v[0x9B] = "4E19";
		v[0x9C] = "4E01";
		v[0x9D] = "5929";
		v[0x9E] = "5730";
		v[0x9F] = "4EBA";
	}

	private static void fillV3200_32FF()
	{
		String[] v = DecompositionV3200_32FF;
		v[0x00] = "0028 1100 0029";
		v[0x01] = "0028 1102 0029";
		v[0x02] = "0028 1103 0029";
		v[0x03] = "0028 1105 0029";
		v[0x04] = "0028 1106 0029";
		v[0x05] = "0028 1107 0029";
		v[0x06] = "0028 1109 0029";
		v[0x07] = "0028 110B 0029";
		v[0x08] = "0028 110C 0029";
		v[0x09] = "0028 110E 0029";
		v[0x0A] = "0028 110F 0029";
		v[0x0B] = "0028 1110 0029";
		v[0x0C] = "0028 1111 0029";
		v[0x0D] = "0028 1112 0029";
		v[0x0E] = "0028 1100 1161 0029";
		v[0x0F] = "0028 1102 1161 0029";
		v[0x10] = "0028 1103 1161 0029";
		v[0x11] = "0028 1105 1161 0029";
		v[0x12] = "0028 1106 1161 0029";
		v[0x13] = "0028 1107 1161 0029";
		v[0x14] = "0028 1109 1161 0029";
		v[0x15] = "0028 110B 1161 0029";
		v[0x16] = "0028 110C 1161 0029";
		v[0x17] = "0028 110E 1161 0029";
		v[0x18] = "0028 110F 1161 0029";
		v[0x19] = "0028 1110 1161 0029";
		v[0x1A] = "0028 1111 1161 0029";
		v[0x1B] = "0028 1112 1161 0029";
		v[0x1C] = "0028 110C 116E 0029";
		v[0x1D] = "0028 110B 1169 110C 1165 11AB 0029";
		v[0x1E] = "0028 110B 1169 1112 116E 0029";
		v[0x20] = "0028 4E00 0029";
		v[0x21] = "0028 4E8C 0029";
		v[0x22] = "0028 4E09 0029";
		v[0x23] = "0028 56DB 0029";
		v[0x24] = "0028 4E94 0029";
		v[0x25] = "0028 516D 0029";
		v[0x26] = "0028 4E03 0029";
		v[0x27] = "0028 516B 0029";
		v[0x28] = "0028 4E5D 0029";
		v[0x29] = "0028 5341 0029";
		v[0x2A] = "0028 6708 0029";
		v[0x2B] = "0028 706B 0029";
		v[0x2C] = "0028 6C34 0029";
		v[0x2D] = "0028 6728 0029";
		v[0x2E] = "0028 91D1 0029";
		v[0x2F] = "0028 571F 0029";
		v[0x30] = "0028 65E5 0029";
		v[0x31] = "0028 682A 0029";
		v[0x32] = "0028 6709 0029";
		v[0x33] = "0028 793E 0029";
		v[0x34] = "0028 540D 0029";
		v[0x35] = "0028 7279 0029";
		v[0x36] = "0028 8CA1 0029";
		v[0x37] = "0028 795D 0029";
		v[0x38] = "0028 52B4 0029";
		v[0x39] = "0028 4EE3 0029";
		v[0x3A] = "0028 547C 0029";
		v[0x3B] = "0028 5B66 0029";
		v[0x3C] = "0028 76E3 0029";
		v[0x3D] = "0028 4F01 0029";
		v[0x3E] = "0028 8CC7 0029";
		v[0x3F] = "0028 5354 0029";
		v[0x40] = "0028 796D 0029";
		v[0x41] = "0028 4F11 0029";
		v[0x42] = "0028 81EA 0029";
		v[0x43] = "0028 81F3 0029";
		v[0x44] = "554F";
		v[0x45] = "5E7C";
		v[0x46] = "6587";
		v[0x47] = "7B8F";
		v[0x50] = "0050 0054 0045";
		v[0x51] = "0032 0031";
		v[0x52] = "0032 0032";
		v[0x53] = "0032 0033";
		v[0x54] = "0032 0034";
		v[0x55] = "0032 0035";
		v[0x56] = "0032 0036";
		v[0x57] = "0032 0037";
		v[0x58] = "0032 0038";
		v[0x59] = "0032 0039";
		v[0x5A] = "0033 0030";
		v[0x5B] = "0033 0031";
		v[0x5C] = "0033 0032";
		v[0x5D] = "0033 0033";
		v[0x5E] = "0033 0034";
		v[0x5F] = "0033 0035";
		v[0x60] = "1100";
		v[0x61] = "1102";
		v[0x62] = "1103";
		v[0x63] = "1105";
		v[0x64] = "1106";
		v[0x65] = "1107";
		v[0x66] = "1109";
		v[0x67] = "110B";
		v[0x68] = "110C";
		v[0x69] = "110E";
		v[0x6A] = "110F";
		v[0x6B] = "1110";
		v[0x6C] = "1111";
		v[0x6D] = "1112";
		v[0x6E] = "1100 1161";
		v[0x6F] = "1102 1161";
		v[0x70] = "1103 1161";
		v[0x71] = "1105 1161";
		v[0x72] = "1106 1161";
		v[0x73] = "1107 1161";
		v[0x74] = "1109 1161";
		v[0x75] = "110B 1161";
		v[0x76] = "110C 1161";
		v[0x77] = "110E 1161";
		v[0x78] = "110F 1161";
		v[0x79] = "1110 1161";
		v[0x7A] = "1111 1161";
		v[0x7B] = "1112 1161";
		v[0x7C] = "110E 1161 11B7 1100 1169";
		v[0x7D] = "110C 116E 110B 1174";
		v[0x7E] = "110B 116E";
		v[0x80] = "4E00";
		v[0x81] = "4E8C";
		v[0x82] = "4E09";
		v[0x83] = "56DB";
		v[0x84] = "4E94";
		v[0x85] = "516D";
		v[0x86] = "4E03";
		v[0x87] = "516B";
		v[0x88] = "4E5D";
		v[0x89] = "5341";
		v[0x8A] = "6708";
		v[0x8B] = "706B";
		v[0x8C] = "6C34";
		v[0x8D] = "6728";
		v[0x8E] = "91D1";
		v[0x8F] = "571F";
		v[0x90] = "65E5";
		v[0x91] = "682A";
		v[0x92] = "6709";
		v[0x93] = "793E";
		v[0x94] = "540D";
		v[0x95] = "7279";
		v[0x96] = "8CA1";
		v[0x97] = "795D";
		v[0x98] = "52B4";
		v[0x99] = "79D8";
		v[0x9A] = "7537";
		v[0x9B] = "5973";
		v[0x9C] = "9069";
		v[0x9D] = "512A";
		v[0x9E] = "5370";
		v[0x9F] = "6CE8";
		v[0xA0] = "9805";
		v[0xA1] = "4F11";
		v[0xA2] = "5199";
		v[0xA3] = "6B63";
		v[0xA4] = "4E0A";
		v[0xA5] = "4E2D";
		v[0xA6] = "4E0B";
		v[0xA7] = "5DE6";
		v[0xA8] = "53F3";
		v[0xA9] = "533B";
		v[0xAA] = "5B97";
		v[0xAB] = "5B66";
		v[0xAC] = "76E3";
		v[0xAD] = "4F01";
		v[0xAE] = "8CC7";
		v[0xAF] = "5354";
		v[0xB0] = "591C";
		v[0xB1] = "0033 0036";
		v[0xB2] = "0033 0037";
		v[0xB3] = "0033 0038";
		v[0xB4] = "0033 0039";
		v[0xB5] = "0034 0030";
		v[0xB6] = "0034 0031";
		v[0xB7] = "0034 0032";
		v[0xB8] = "0034 0033";
		v[0xB9] = "0034 0034";
		v[0xBA] = "0034 0035";
		v[0xBB] = "0034 0036";
		v[0xBC] = "0034 0037";
		v[0xBD] = "0034 0038";
		v[0xBE] = "0034 0039";
		v[0xBF] = "0035 0030";
		v[0xC0] = "0031 6708";
		v[0xC1] = "0032 6708";
		v[0xC2] = "0033 6708";
		v[0xC3] = "0034 6708";
		v[0xC4] = "0035 6708";
		v[0xC5] = "0036 6708";
		v[0xC6] = "0037 6708";
		v[0xC7] = "0038 6708";
		v[0xC8] = "0039 6708";
		v[0xC9] = "0031 0030 6708";
		v[0xCA] = "0031 0031 6708";
		v[0xCB] = "0031 0032 6708";
		v[0xCC] = "0048 0067";
		v[0xCD] = "0065 0072 0067";
		v[0xCE] = "0065 0056";
		v[0xCF] = "004C 0054 0044";
		v[0xD0] = "30A2";
		v[0xD1] = "30A4";
		v[0xD2] = "30A6";
		v[0xD3] = "30A8";
		v[0xD4] = "30AA";
		v[0xD5] = "30AB";
		v[0xD6] = "30AD";
		v[0xD7] = "30AF";
		v[0xD8] = "30B1";
		v[0xD9] = "30B3";
		v[0xDA] = "30B5";
		v[0xDB] = "30B7";
		v[0xDC] = "30B9";
		v[0xDD] = "30BB";
		v[0xDE] = "30BD";
		v[0xDF] = "30BF";
		v[0xE0] = "30C1";
		v[0xE1] = "30C4";
		v[0xE2] = "30C6";
		v[0xE3] = "30C8";
		v[0xE4] = "30CA";
		v[0xE5] = "30CB";
		v[0xE6] = "30CC";
		v[0xE7] = "30CD";
		v[0xE8] = "30CE";
		v[0xE9] = "30CF";
		v[0xEA] = "30D2";
		v[0xEB] = "30D5";
		v[0xEC] = "30D8";
		v[0xED] = "30DB";
		v[0xEE] = "30DE";
		v[0xEF] = "30DF";
		v[0xF0] = "30E0";
		v[0xF1] = "30E1";
		v[0xF2] = "30E2";
		v[0xF3] = "30E4";
		v[0xF4] = "30E6";
		v[0xF5] = "30E8";
		v[0xF6] = "30E9";
		v[0xF7] = "30EA";
		v[0xF8] = "30EB";
		v[0xF9] = "30EC";
		v[0xFA] = "30ED";
		v[0xFB] = "30EF";
		v[0xFC] = "30F0";
		v[0xFD] = "30F1";
		v[0xFE] = "30F2";
	}

	private static void fillV3300_33FF()
	{
		String[] v = DecompositionV3300_33FF;
		v[0x00] = "30A2 30D1 30FC 30C8";
		v[0x01] = "30A2 30EB 30D5 30A1";
		v[0x02] = "30A2 30F3 30DA 30A2";
		v[0x03] = "30A2 30FC 30EB";
		v[0x04] = "30A4 30CB 30F3 30B0";
		v[0x05] = "30A4 30F3 30C1";
		v[0x06] = "30A6 30A9 30F3";
		v[0x07] = "30A8 30B9 30AF 30FC 30C9";
		v[0x08] = "30A8 30FC 30AB 30FC";
		v[0x09] = "30AA 30F3 30B9";
		v[0x0A] = "30AA 30FC 30E0";
		v[0x0B] = "30AB 30A4 30EA";
		v[0x0C] = "30AB 30E9 30C3 30C8";
		v[0x0D] = "30AB 30ED 30EA 30FC";
		v[0x0E] = "30AC 30ED 30F3";
		v[0x0F] = "30AC 30F3 30DE";
		v[0x10] = "30AE 30AC";
		v[0x11] = "30AE 30CB 30FC";
		v[0x12] = "30AD 30E5 30EA 30FC";
		v[0x13] = "30AE 30EB 30C0 30FC";
		v[0x14] = "30AD 30ED";
		v[0x15] = "30AD 30ED 30B0 30E9 30E0";
		v[0x16] = "30AD 30ED 30E1 30FC 30C8 30EB";
		v[0x17] = "30AD 30ED 30EF 30C3 30C8";
		v[0x18] = "30B0 30E9 30E0";
		v[0x19] = "30B0 30E9 30E0 30C8 30F3";
		v[0x1A] = "30AF 30EB 30BC 30A4 30ED";
		v[0x1B] = "30AF 30ED 30FC 30CD";
		v[0x1C] = "30B1 30FC 30B9";
		v[0x1D] = "30B3 30EB 30CA";
		v[0x1E] = "30B3 30FC 30DD";
		v[0x1F] = "30B5 30A4 30AF 30EB";
		v[0x20] = "30B5 30F3 30C1 30FC 30E0";
		v[0x21] = "30B7 30EA 30F3 30B0";
		v[0x22] = "30BB 30F3 30C1";
		v[0x23] = "30BB 30F3 30C8";
		v[0x24] = "30C0 30FC 30B9";
		v[0x25] = "30C7 30B7";
		v[0x26] = "30C9 30EB";
		v[0x27] = "30C8 30F3";
		v[0x28] = "30CA 30CE";
		v[0x29] = "30CE 30C3 30C8";
		v[0x2A] = "30CF 30A4 30C4";
		v[0x2B] = "30D1 30FC 30BB 30F3 30C8";
		v[0x2C] = "30D1 30FC 30C4";
		v[0x2D] = "30D0 30FC 30EC 30EB";
		v[0x2E] = "30D4 30A2 30B9 30C8 30EB";
		v[0x2F] = "30D4 30AF 30EB";
		v[0x30] = "30D4 30B3";
		v[0x31] = "30D3 30EB";
		v[0x32] = "30D5 30A1 30E9 30C3 30C9";
		v[0x33] = "30D5 30A3 30FC 30C8";
		v[0x34] = "30D6 30C3 30B7 30A7 30EB";
		v[0x35] = "30D5 30E9 30F3";
		v[0x36] = "30D8 30AF 30BF 30FC 30EB";
		v[0x37] = "30DA 30BD";
		v[0x38] = "30DA 30CB 30D2";
		v[0x39] = "30D8 30EB 30C4";
		v[0x3A] = "30DA 30F3 30B9";
		v[0x3B] = "30DA 30FC 30B8";
		v[0x3C] = "30D9 30FC 30BF";
		v[0x3D] = "30DD 30A4 30F3 30C8";
		v[0x3E] = "30DC 30EB 30C8";
		v[0x3F] = "30DB 30F3";
		v[0x40] = "30DD 30F3 30C9";
		v[0x41] = "30DB 30FC 30EB";
		v[0x42] = "30DB 30FC 30F3";
		v[0x43] = "30DE 30A4 30AF 30ED";
		v[0x44] = "30DE 30A4 30EB";
		v[0x45] = "30DE 30C3 30CF";
		v[0x46] = "30DE 30EB 30AF";
		v[0x47] = "30DE 30F3 30B7 30E7 30F3";
		v[0x48] = "30DF 30AF 30ED 30F3";
		v[0x49] = "30DF 30EA";
		v[0x4A] = "30DF 30EA 30D0 30FC 30EB";
		v[0x4B] = "30E1 30AC";
		v[0x4C] = "30E1 30AC 30C8 30F3";
		v[0x4D] = "30E1 30FC 30C8 30EB";
		v[0x4E] = "30E4 30FC 30C9";
		v[0x4F] = "30E4 30FC 30EB";
		v[0x50] = "30E6 30A2 30F3";
		v[0x51] = "30EA 30C3 30C8 30EB";
		v[0x52] = "30EA 30E9";
		v[0x53] = "30EB 30D4 30FC";
		v[0x54] = "30EB 30FC 30D6 30EB";
		v[0x55] = "30EC 30E0";
		v[0x56] = "30EC 30F3 30C8 30B2 30F3";
		v[0x57] = "30EF 30C3 30C8";
		v[0x58] = "0030 70B9";
		v[0x59] = "0031 70B9";
		v[0x5A] = "0032 70B9";
		v[0x5B] = "0033 70B9";
		v[0x5C] = "0034 70B9";
		v[0x5D] = "0035 70B9";
		v[0x5E] = "0036 70B9";
		v[0x5F] = "0037 70B9";
		v[0x60] = "0038 70B9";
		v[0x61] = "0039 70B9";
		v[0x62] = "0031 0030 70B9";
		v[0x63] = "0031 0031 70B9";
		v[0x64] = "0031 0032 70B9";
		v[0x65] = "0031 0033 70B9";
		v[0x66] = "0031 0034 70B9";
		v[0x67] = "0031 0035 70B9";
		v[0x68] = "0031 0036 70B9";
		v[0x69] = "0031 0037 70B9";
		v[0x6A] = "0031 0038 70B9";
		v[0x6B] = "0031 0039 70B9";
		v[0x6C] = "0032 0030 70B9";
		v[0x6D] = "0032 0031 70B9";
		v[0x6E] = "0032 0032 70B9";
		v[0x6F] = "0032 0033 70B9";
		v[0x70] = "0032 0034 70B9";
		v[0x71] = "0068 0050 0061";
		v[0x72] = "0064 0061";
		v[0x73] = "0041 0055";
		v[0x74] = "0062 0061 0072";
		v[0x75] = "006F 0056";
		v[0x76] = "0070 0063";
		v[0x77] = "0064 006D";
		v[0x78] = "0064 006D 00B2";
		v[0x79] = "0064 006D 00B3";
		v[0x7A] = "0049 0055";
		v[0x7B] = "5E73 6210";
		v[0x7C] = "662D 548C";
		v[0x7D] = "5927 6B63";
		v[0x7E] = "660E 6CBB";
		v[0x7F] = "682A 5F0F 4F1A 793E";
		v[0x80] = "0070 0041";
		v[0x81] = "006E 0041";
		v[0x82] = "03BC 0041";
		v[0x83] = "006D 0041";
		v[0x84] = "006B 0041";
		v[0x85] = "004B 0042";
		v[0x86] = "004D 0042";
		v[0x87] = "0047 0042";
		v[0x88] = "0063 0061 006C";
		v[0x89] = "006B 0063 0061 006C";
		v[0x8A] = "0070 0046";
		v[0x8B] = "006E 0046";
		v[0x8C] = "03BC 0046";
		v[0x8D] = "03BC 0067";
		v[0x8E] = "006D 0067";
		v[0x8F] = "006B 0067";
		v[0x90] = "0048 007A";
		v[0x91] = "006B 0048 007A";
		v[0x92] = "004D 0048 007A";
		v[0x93] = "0047 0048 007A";
		v[0x94] = "0054 0048 007A";
		v[0x95] = "03BC 2113";
		v[0x96] = "006D 2113";
		v[0x97] = "0064 2113";
		v[0x98] = "006B 2113";
		v[0x99] = "0066 006D";
		v[0x9A] = "006E 006D";
		v[0x9B] = "03BC 006D";
		v[0x9C] = "006D 006D";
		v[0x9D] = "0063 006D";
		v[0x9E] = "006B 006D";
		v[0x9F] = "006D 006D 00B2";
		v[0xA0] = "0063 006D 00B2";
		v[0xA1] = "006D 00B2";
		v[0xA2] = "006B 006D 00B2";
		v[0xA3] = "006D 006D 00B3";
		v[0xA4] = "0063 006D 00B3";
		v[0xA5] = "006D 00B3";
		v[0xA6] = "006B 006D 00B3";
		v[0xA7] = "006D 2215 0073";
		v[0xA8] = "006D 2215 0073 00B2";
		v[0xA9] = "0050 0061";
		v[0xAA] = "006B 0050 0061";
		v[0xAB] = "004D 0050 0061";
		v[0xAC] = "0047 0050 0061";
		v[0xAD] = "0072 0061 0064";
		v[0xAE] = "0072 0061 0064 2215 0073";
		v[0xAF] = "0072 0061 0064 2215 0073 00B2";
		v[0xB0] = "0070 0073";
		v[0xB1] = "006E 0073";
		v[0xB2] = "03BC 0073";
		v[0xB3] = "006D 0073";
		v[0xB4] = "0070 0056";
		v[0xB5] = "006E 0056";
		v[0xB6] = "03BC 0056";
		v[0xB7] = "006D 0056";
		v[0xB8] = "006B 0056";
		v[0xB9] = "004D 0056";
		v[0xBA] = "0070 0057";
		v[0xBB] = "006E 0057";
		v[0xBC] = "03BC 0057";
		v[0xBD] = "006D 0057";
		v[0xBE] = "006B 0057";
		v[0xBF] = "004D 0057";
		v[0xC0] = "006B 03A9";
		v[0xC1] = "004D 03A9";
		v[0xC2] = "0061 002E 006D 002E";
		v[0xC3] = "0042 0071";
		v[0xC4] = "0063 0063";
		v[0xC5] = "0063 0064";
		v[0xC6] = "0043 2215 006B 0067";
		v[0xC7] = "0043 006F 002E";
		v[0xC8] = "0064 0042";
		v[0xC9] = "0047 0079";
		v[0xCA] = "0068 0061";
		v[0xCB] = "0048 0050";
		v[0xCC] = "0069 006E";
		v[0xCD] = "004B 004B";
		v[0xCE] = "004B 004D";
		v[0xCF] = "006B 0074";
		v[0xD0] = "006C 006D";
		v[0xD1] = "006C 006E";
		v[0xD2] = "006C 006F 0067";
		v[0xD3] = "006C 0078";
		v[0xD4] = "006D 0062";
		v[0xD5] = "006D 0069 006C";
		v[0xD6] = "006D 006F 006C";
		v[0xD7] = "0050 0048";
		v[0xD8] = "0070 002E 006D 002E";
		v[0xD9] = "0050 0050 004D";
		v[0xDA] = "0050 0052";
		v[0xDB] = "0073 0072";
		v[0xDC] = "0053 0076";
		v[0xDD] = "0057 0062";
		v[0xDE] = "0056 2215 006D";
		v[0xDF] = "0041 2215 006D";
		v[0xE0] = "0031 65E5";
		v[0xE1] = "0032 65E5";
		v[0xE2] = "0033 65E5";
		v[0xE3] = "0034 65E5";
		v[0xE4] = "0035 65E5";
		v[0xE5] = "0036 65E5";
		v[0xE6] = "0037 65E5";
		v[0xE7] = "0038 65E5";
		v[0xE8] = "0039 65E5";
		v[0xE9] = "0031 0030 65E5";
		v[0xEA] = "0031 0031 65E5";
		v[0xEB] = "0031 0032 65E5";
		v[0xEC] = "0031 0033 65E5";
		v[0xED] = "0031 0034 65E5";
		v[0xEE] = "0031 0035 65E5";
		v[0xEF] = "0031 0036 65E5";
		v[0xF0] = "0031 0037 65E5";
		v[0xF1] = "0031 0038 65E5";
		v[0xF2] = "0031 0039 65E5";
		v[0xF3] = "0032 0030 65E5";
		v[0xF4] = "0032 0031 65E5";
		v[0xF5] = "0032 0032 65E5";
		v[0xF6] = "0032 0033 65E5";
		v[0xF7] = "0032 0034 65E5";
		v[0xF8] = "0032 0035 65E5";
		v[0xF9] = "0032 0036 65E5";
		v[0xFA] = "0032 0037 65E5";
		v[0xFB] = "0032 0038 65E5";
		v[0xFC] = "0032 0039 65E5";
		v[0xFD] = "0033 0030 65E5";
		v[0xFE] = "0033 0031 65E5";
		v[0xFF] = "0067 0061 006C";
	}
}
