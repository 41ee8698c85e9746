package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Unicode 8.0 decomposition data for the blocks whose in-plane high byte starts with hex digit 2,
 * read through the slot tables of SBChSUnicodeDecomposition. Every table has 256 entries, one per
 * low byte: C holds the canonical combining class, T the decomposition type (-1 none, 0 canonical,
 * 1 + index into SBChSUnicode.CompatFormat for a compatibility tag), V the decomposition as uppercase
 * hex code points separated by one space ("" for none), I 1 where the character is the first of a
 * two-character canonical decomposition.
 */
public final class SBChSUnicodeDecomposition_2
{
	public static short[] DecompositionC2000_20FF;
	public static short[] DecompositionT2000_20FF;
	public static String[] DecompositionV2000_20FF;
	public static short[] DecompositionT2100_21FF;
	public static String[] DecompositionV2100_21FF;
	public static short[] DecompositionI2100_21FF;
	public static short[] DecompositionT2200_22FF;
	public static String[] DecompositionV2200_22FF;
	public static short[] DecompositionI2200_22FF;
	public static String[] DecompositionV2300_23FF;
	public static short[] DecompositionT2400_24FF;
	public static String[] DecompositionV2400_24FF;
	public static short[] DecompositionT2A00_2AFF;
	public static String[] DecompositionV2A00_2AFF;
	public static short[] DecompositionI2A00_2AFF;
	public static short[] DecompositionC2C00_2CFF;
	public static short[] DecompositionT2C00_2CFF;
	public static String[] DecompositionV2C00_2CFF;
	public static short[] DecompositionC2D00_2DFF;
	public static short[] DecompositionT2D00_2DFF;
	public static String[] DecompositionV2D00_2DFF;
	public static short[] DecompositionT2E00_2EFF;
	public static String[] DecompositionV2E00_2EFF;
	public static short[] DecompositionT2F00_2FFF;
	public static String[] DecompositionV2F00_2FFF;

	static
	{
		DecompositionC2000_20FF = new short[256];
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
			"\u00e6\u00e6\u0001\u0001\u00e6\u00e6\u00e6\u00e6\u0001\u0001\u0001\u00e6\u00e6\u0000\u0000\u0000" +
			"\u0000\u00e6\u0000\u0000\u0000\u0001\u0001\u00e6\u00dc\u00e6\u0001\u0001\u00dc\u00dc\u00dc\u00dc" +
			"\u00e6\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000",
			DecompositionC2000_20FF, 0, 256);
		DecompositionT2000_20FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u0000\u0000\u0010\u0010\u0010\u0010\u0010\u0002\u0010\u0010\u0010\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\u0002\uffff\uffff\uffff\uffff\uffff\u0010\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\u0010\u0010\u0010\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0002" +
			"\uffff\uffff\uffff\u0010\u0010\uffff\u0010\u0010\uffff\uffff\uffff\uffff\u0010\uffff\u0010\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0010\u0010\u0010\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0010\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0010" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\u0008\u0008\uffff\uffff\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008\u0008" +
			"\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\uffff" +
			"\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\u0009\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0010\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff",
			DecompositionT2000_20FF, 0, 256);
		DecompositionV2000_20FF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV2000_20FF, 0);
		fillV2000_20FF();
		DecompositionT2100_21FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u0010\u0010\u0001\u0010\uffff\u0010\u0010\u0010\uffff\u0010\u0001\u0001\u0001\u0001\u0001\u0001" +
			"\u0001\u0001\u0001\u0001\uffff\u0001\u0010\uffff\uffff\u0001\u0001\u0001\u0001\u0001\uffff\uffff" +
			"\u0008\u0010\u0008\uffff\u0001\uffff\u0000\uffff\u0001\uffff\u0000\u0000\u0001\u0001\uffff\u0001" +
			"\u0001\u0001\uffff\u0001\u0001\u0010\u0010\u0010\u0010\u0001\uffff\u0010\u0001\u0001\u0001\u0001" +
			"\u0001\uffff\uffff\uffff\uffff\u0001\u0001\u0001\u0001\u0001\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u000f\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0000\u0000\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0000\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0000\u0000\u0000" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff",
			DecompositionT2100_21FF, 0, 256);
		DecompositionV2100_21FF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV2100_21FF, 0);
		fillV2100_21FF();
		DecompositionI2100_21FF = new short[256];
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
			"\u0001\u0000\u0001\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0001\u0000\u0001\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000",
			DecompositionI2100_21FF, 0, 256);
		DecompositionT2200_22FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\uffff\uffff\uffff\uffff\u0000\uffff\uffff\uffff\uffff\u0000\uffff\uffff\u0000\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\u0000\uffff\u0000\uffff\uffff\uffff\uffff\uffff\u0010\u0010\uffff\u0010" +
			"\u0010\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\u0000\uffff\uffff\u0000\uffff\uffff\u0000\uffff\u0000\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\u0000\uffff\u0000\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0000\u0000\u0000" +
			"\u0000\u0000\uffff\uffff\u0000\u0000\uffff\uffff\u0000\u0000\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\u0000\u0000\uffff\uffff\u0000\u0000\uffff\uffff\u0000\u0000\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0000\u0000\u0000\u0000" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\u0000\u0000\u0000\u0000\uffff\uffff\uffff\uffff\uffff\uffff\u0000\u0000\u0000\u0000\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff",
			DecompositionT2200_22FF, 0, 256);
		DecompositionV2200_22FF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV2200_22FF, 0);
		fillV2200_22FF();
		DecompositionI2200_22FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0000\u0001\u0000\u0000\u0001\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0001\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0001\u0000\u0001\u0000\u0000\u0001\u0000\u0000\u0000\u0000\u0001\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0001\u0000\u0000\u0001\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0001\u0001\u0000\u0000\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0001\u0000\u0000" +
			"\u0000\u0000\u0001\u0001\u0000\u0000\u0001\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0001\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0001\u0001\u0000\u0001\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000",
			DecompositionI2200_22FF, 0, 256);
		DecompositionV2300_23FF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV2300_23FF, 0);
		fillV2300_23FF();
		DecompositionT2400_24FF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0007\u0007\u0007\u0007\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007" +
			"\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\u0007\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff",
			DecompositionT2400_24FF, 0, 256);
		DecompositionV2400_24FF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV2400_24FF, 0);
		fillV2400_24FF();
		DecompositionT2A00_2AFF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0010\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\u0010\u0010\u0010\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0000\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff",
			DecompositionT2A00_2AFF, 0, 256);
		DecompositionV2A00_2AFF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV2A00_2AFF, 0);
		fillV2A00_2AFF();
		DecompositionI2A00_2AFF = new short[256];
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
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000",
			DecompositionI2A00_2AFF, 0, 256);
		DecompositionC2C00_2CFF = new short[256];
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
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u00e6" +
			"\u00e6\u00e6\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000",
			DecompositionC2C00_2CFF, 0, 256);
		DecompositionT2C00_2CFF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0009\u0008\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff",
			DecompositionT2C00_2CFF, 0, 256);
		DecompositionV2C00_2CFF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV2C00_2CFF, 0);
		fillV2C00_2CFF();
		DecompositionC2D00_2DFF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0009" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000" +
			"\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6" +
			"\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6\u00e6",
			DecompositionC2D00_2DFF, 0, 256);
		DecompositionT2D00_2DFF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0008" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff",
			DecompositionT2D00_2DFF, 0, 256);
		DecompositionV2D00_2DFF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV2D00_2DFF, 0);
		fillV2D00_2DFF();
		DecompositionT2E00_2EFF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0010" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\u0010\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff",
			DecompositionT2E00_2EFF, 0, 256);
		DecompositionV2E00_2EFF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV2E00_2EFF, 0);
		fillV2E00_2EFF();
		DecompositionT2F00_2FFF = new short[256];
		system.fpc_tcon_smallint_array_from_string(
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010" +
			"\u0010\u0010\u0010\u0010\u0010\u0010\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff" +
			"\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff",
			DecompositionT2F00_2FFF, 0, 256);
		DecompositionV2F00_2FFF = new String[256];
		system.fpc_initialize_array_unicodestring(DecompositionV2F00_2FFF, 0);
		fillV2F00_2FFF();
	}

	private static void fillV2000_20FF()
	{
		String[] v = DecompositionV2000_20FF;
		v[0x00] = "2002";
		v[0x01] = "2003";
		v[0x02] = "0020";
		v[0x03] = "0020";
		v[0x04] = "0020";
		v[0x05] = "0020";
		v[0x06] = "0020";
		v[0x07] = "0020";
		v[0x08] = "0020";
		v[0x09] = "0020";
		v[0x0A] = "0020";
		v[0x11] = "2010";
		v[0x17] = "0020 0333";
		v[0x24] = "002E";
		v[0x25] = "002E 002E";
		v[0x26] = "002E 002E 002E";
		v[0x2F] = "0020";
		v[0x33] = "2032 2032";
		v[0x34] = "2032 2032 2032";
		v[0x36] = "2035 2035";
		v[0x37] = "2035 2035 2035";
		v[0x3C] = "0021 0021";
		v[0x3E] = "0020 0305";
		v[0x47] = "003F 003F";
		v[0x48] = "003F 0021";
		v[0x49] = "0021 003F";
		v[0x57] = "2032 2032 2032 2032";
		v[0x5F] = "0020";
		v[0x70] = "0030";
		v[0x71] = "0069";
		v[0x74] = "0034";
		v[0x75] = "0035";
		v[0x76] = "0036";
		v[0x77] = "0037";
		v[0x78] = "0038";
		v[0x79] = "0039";
		v[0x7A] = "002B";
		v[0x7B] = "2212";
		v[0x7C] = "003D";
		v[0x7D] = "0028";
		v[0x7E] = "0029";
		v[0x7F] = "006E";
		v[0x80] = "0030";
		v[0x81] = "0031";
		v[0x82] = "0032";
		v[0x83] = "0033";
		v[0x84] = "0034";
		v[0x85] = "0035";
		v[0x86] = "0036";
		v[0x87] = "0037";
		v[0x88] = "0038";
		v[0x89] = "0039";
		v[0x8A] = "002B";
		v[0x8B] = "2212";
		v[0x8C] = "003D";
		v[0x8D] = "0028";
		v[0x8E] = "0029";
		v[0x90] = "0061";
		v[0x91] = "0065";
		v[0x92] = "006F";
		v[0x93] = "0078";
		v[0x94] = "0259";
		v[0x95] = "0068";
		v[0x96] = "006B";
		v[0x97] = "006C";
		v[0x98] = "006D";
		v[0x99] = "006E";
		v[0x9A] = "0070";
		v[0x9B] = "0073";
		v[0x9C] = "0074";
		v[0xA8] = "0052 0073";
	}

	private static void fillV2100_21FF()
	{
		String[] v = DecompositionV2100_21FF;
		v[0x00] = "0061 002F 0063";
		v[0x01] = "0061 002F 0073";
		v[0x02] = "0043";
		v[0x03] = "00B0 0043";
		v[0x05] = "0063 002F 006F";
		v[0x06] = "0063 002F 0075";
		v[0x07] = "0190";
		v[0x09] = "00B0 0046";
		v[0x0A] = "0067";
		v[0x0B] = "0048";
		v[0x0C] = "0048";
		v[0x0D] = "0048";
		v[0x0E] = "0068";
		v[0x0F] = "0127";
		v[0x10] = "0049";
		v[0x11] = "0049";
		v[0x12] = "004C";
		v[0x13] = "006C";
		v[0x15] = "004E";
		v[0x16] = "004E 006F";
		v[0x19] = "0050";
		v[0x1A] = "0051";
		v[0x1B] = "0052";
		v[0x1C] = "0052";
		v[0x1D] = "0052";
		v[0x20] = "0053 004D";
		v[0x21] = "0054 0045 004C";
		v[0x22] = "0054 004D";
		v[0x24] = "005A";
		v[0x26] = "03A9";
		v[0x28] = "005A";
		v[0x2A] = "004B";
		v[0x2B] = "00C5";
		v[0x2C] = "0042";
		v[0x2D] = "0043";
		v[0x2F] = "0065";
		v[0x30] = "0045";
		v[0x31] = "0046";
		v[0x33] = "004D";
		v[0x34] = "006F";
		v[0x35] = "05D0";
		v[0x36] = "05D1";
		v[0x37] = "05D2";
		v[0x38] = "05D3";
		v[0x39] = "0069";
		v[0x3B] = "0046 0041 0058";
		v[0x3C] = "03C0";
		v[0x3D] = "03B3";
		v[0x3E] = "0393";
		v[0x3F] = "03A0";
		v[0x40] = "2211";
		v[0x45] = "0044";
		v[0x46] = "0064";
		v[0x47] = "0065";
		v[0x48] = "0069";
		v[0x49] = "006A";
		v[0x50] = "0031 2044 0037";
		v[0x51] = "0031 2044 0039";
		v[0x52] = "0031 2044 0031 0030";
		v[0x53] = "0031 2044 0033";
		v[0x54] = "0032 2044 0033";
		v[0x55] = "0031 2044 0035";
		v[0x56] = "0032 2044 0035";
		v[0x57] = "0033 2044 0035";
		v[0x58] = "0034 2044 0035";
		v[0x59] = "0031 2044 0036";
		v[0x5A] = "0035 2044 0036";
		v[0x5B] = "0031 2044 0038";
		v[0x5C] = "0033 2044 0038";
		v[0x5D] = "0035 2044 0038";
		v[0x5E] = "0037 2044 0038";
		v[0x5F] = "0031 2044";
		v[0x60] = "0049";
		v[0x61] = "0049 0049";
		v[0x62] = "0049 0049 0049";
		v[0x63] = "0049 0056";
		v[0x64] = "0056";
		v[0x65] = "0056 0049";
		v[0x66] = "0056 0049 0049";
		v[0x67] = "0056 0049 0049 0049";
		v[0x68] = "0049 0058";
		v[0x69] = "0058";
		v[0x6A] = "0058 0049";
		v[0x6B] = "0058 0049 0049";
		v[0x6C] = "004C";
		v[0x6D] = "0043";
		v[0x6E] = "0044";
		v[0x6F] = "004D";
		v[0x70] = "0069";
		v[0x71] = "0069 0069";
		v[0x72] = "0069 0069 0069";
		v[0x73] = "0069 0076";
		v[0x74] = "0076";
		v[0x75] = "0076 0069";
		v[0x76] = "0076 0069 0069";
		v[0x77] = "0076 0069 0069 0069";
		v[0x78] = "0069 0078";
		v[0x79] = "0078";
		v[0x7A] = "0078 0069";
		v[0x7B] = "0078 0069 0069";
		v[0x7C] = "006C";
		v[0x7D] = "0063";
		v[0x7E] = "0064";
		v[0x7F] = "006D";
		v[0x89] = "0030 2044 0033";
		v[0x9A] = "2190 0338";
		v[0x9B] = "2192 0338";
		v[0xAE] = "2194 0338";
		v[0xCD] = "21D0 0338";
		v[0xCE] = "21D4 0338";
		v[0xCF] = "21D2 0338";
	}

	private static void fillV2200_22FF()
	{
		String[] v = DecompositionV2200_22FF;
		v[0x04] = "2203 0338";
		v[0x09] = "2208 0338";
		v[0x0C] = "220B 0338";
		v[0x24] = "2223 0338";
		v[0x26] = "2225 0338";
		v[0x2C] = "222B 222B";
		v[0x2D] = "222B 222B 222B";
		v[0x2F] = "222E 222E";
		v[0x30] = "222E 222E 222E";
		v[0x41] = "223C 0338";
		v[0x44] = "2243 0338";
		v[0x47] = "2245 0338";
		v[0x49] = "2248 0338";
		v[0x60] = "003D 0338";
		v[0x62] = "2261 0338";
		v[0x6D] = "224D 0338";
		v[0x6E] = "003C 0338";
		v[0x6F] = "003E 0338";
		v[0x70] = "2264 0338";
		v[0x71] = "2265 0338";
		v[0x74] = "2272 0338";
		v[0x75] = "2273 0338";
		v[0x78] = "2276 0338";
		v[0x79] = "2277 0338";
		v[0x80] = "227A 0338";
		v[0x81] = "227B 0338";
		v[0x84] = "2282 0338";
		v[0x85] = "2283 0338";
		v[0x88] = "2286 0338";
		v[0x89] = "2287 0338";
		v[0xAC] = "22A2 0338";
		v[0xAD] = "22A8 0338";
		v[0xAE] = "22A9 0338";
		v[0xAF] = "22AB 0338";
		v[0xE0] = "227C 0338";
		v[0xE1] = "227D 0338";
		v[0xE2] = "2291 0338";
		v[0xE3] = "2292 0338";
		v[0xEA] = "22B2 0338";
		v[0xEB] = "22B3 0338";
		v[0xEC] = "22B4 0338";
		v[0xED] = "22B5 0338";
	}

	private static void fillV2300_23FF()
	{
		String[] v = DecompositionV2300_23FF;
		v[0x29] = "3008";
		v[0x2A] = "3009";
	}

	private static void fillV2400_24FF()
	{
		String[] v = DecompositionV2400_24FF;
		v[0x60] = "0031";
		v[0x61] = "0032";
		v[0x62] = "0033";
		v[0x63] = "0034";
		v[0x64] = "0035";
		v[0x65] = "0036";
		v[0x66] = "0037";
		v[0x67] = "0038";
		v[0x68] = "0039";
		v[0x69] = "0031 0030";
		v[0x6A] = "0031 0031";
		v[0x6B] = "0031 0032";
		v[0x6C] = "0031 0033";
		v[0x6D] = "0031 0034";
		v[0x6E] = "0031 0035";
		v[0x6F] = "0031 0036";
		v[0x70] = "0031 0037";
		v[0x71] = "0031 0038";
		v[0x72] = "0031 0039";
		v[0x73] = "0032 0030";
		v[0x74] = "0028 0031 0029";
		v[0x75] = "0028 0032 0029";
		v[0x76] = "0028 0033 0029";
		v[0x77] = "0028 0034 0029";
		v[0x78] = "0028 0035 0029";
		v[0x79] = "0028 0036 0029";
		v[0x7A] = "0028 0037 0029";
		v[0x7B] = "0028 0038 0029";
		v[0x7C] = "0028 0039 0029";
		v[0x7D] = "0028 0031 0030 0029";
		v[0x7E] = "0028 0031 0031 0029";
		v[0x7F] = "0028 0031 0032 0029";
		v[0x80] = "0028 0031 0033 0029";
		v[0x81] = "0028 0031 0034 0029";
		v[0x82] = "0028 0031 0035 0029";
		v[0x83] = "0028 0031 0036 0029";
		v[0x84] = "0028 0031 0037 0029";
		v[0x85] = "0028 0031 0038 0029";
		v[0x86] = "0028 0031 0039 0029";
		v[0x87] = "0028 0032 0030 0029";
		v[0x88] = "0031 002E";
		v[0x89] = "0032 002E";
		v[0x8A] = "0033 002E";
		v[0x8B] = "0034 002E";
		v[0x8C] = "0035 002E";
		v[0x8D] = "0036 002E";
		v[0x8E] = "0037 002E";
		v[0x8F] = "0038 002E";
		v[0x90] = "0039 002E";
		v[0x91] = "0031 0030 002E";
		v[0x92] = "0031 0031 002E";
		v[0x93] = "0031 0032 002E";
		v[0x94] = "0031 0033 002E";
		v[0x95] = "0031 0034 002E";
		v[0x96] = "0031 0035 002E";
		v[0x97] = "0031 0036 002E";
		v[0x98] = "0031 0037 002E";
		v[0x99] = "0031 0038 002E";
		v[0x9A] = "0031 0039 002E";
		v[0x9B] = "0032 0030 002E";
		v[0x9C] = "0028 0061 0029";
		v[0x9D] = "0028 0062 0029";
		v[0x9E] = "0028 0063 0029";
		v[0x9F] = "0028 0064 0029";
		v[0xA0] = "0028 0065 0029";
		v[0xA1] = "0028 0066 0029";
		v[0xA2] = "0028 0067 0029";
		v[0xA3] = "0028 0068 0029";
		v[0xA4] = "0028 0069 0029";
		v[0xA5] = "0028 006A 0029";
		v[0xA6] = "0028 006B 0029";
		v[0xA7] = "0028 006C 0029";
		v[0xA8] = "0028 006D 0029";
		v[0xA9] = "0028 006E 0029";
		v[0xAA] = "0028 006F 0029";
		v[0xAB] = "0028 0070 0029";
		v[0xAC] = "0028 0071 0029";
		v[0xAD] = "0028 0072 0029";
		v[0xAE] = "0028 0073 0029";
		v[0xAF] = "0028 0074 0029";
		v[0xB0] = "0028 0075 0029";
		v[0xB1] = "0028 0076 0029";
		v[0xB2] = "0028 0077 0029";
		v[0xB3] = "0028 0078 0029";
		v[0xB4] = "0028 0079 0029";
		v[0xB5] = "0028 007A 0029";
		v[0xB6] = "0041";
		v[0xB7] = "0042";
		v[0xB8] = "0043";
		v[0xB9] = "0044";
		v[0xBA] = "0045";
		v[0xBB] = "0046";
		v[0xBC] = "0047";
		v[0xBD] = "0048";
		v[0xBE] = "0049";
		v[0xBF] = "004A";
		v[0xC0] = "004B";
		v[0xC1] = "004C";
		v[0xC2] = "004D";
		v[0xC3] = "004E";
		v[0xC4] = "004F";
		v[0xC5] = "0050";
		v[0xC6] = "0051";
		v[0xC7] = "0052";
		v[0xC8] = "0053";
		v[0xC9] = "0054";
		v[0xCA] = "0055";
		v[0xCB] = "0056";
		v[0xCC] = "0057";
		v[0xCD] = "0058";
		v[0xCE] = "0059";
		v[0xCF] = "005A";
		v[0xD0] = "0061";
		v[0xD1] = "0062";
		v[0xD2] = "0063";
		v[0xD3] = "0064";
		v[0xD4] = "0065";
		v[0xD5] = "0066";
		v[0xD6] = "0067";
		v[0xD7] = "0068";
		v[0xD8] = "0069";
		v[0xD9] = "006A";
		v[0xDA] = "006B";
		v[0xDB] = "006C";
		v[0xDC] = "006D";
		v[0xDD] = "006E";
		v[0xDE] = "006F";
		v[0xDF] = "0070";
		v[0xE0] = "0071";
		v[0xE1] = "0072";
		v[0xE2] = "0073";
		v[0xE3] = "0074";
		v[0xE4] = "0075";
		v[0xE5] = "0076";
		v[0xE6] = "0077";
		v[0xE7] = "0078";
		v[0xE8] = "0079";
		v[0xE9] = "007A";
		v[0xEA] = "0030";
	}

	private static void fillV2A00_2AFF()
	{
		String[] v = DecompositionV2A00_2AFF;
		v[0x0C] = "222B 222B 222B 222B";
		v[0x74] = "003A 003A 003D";
		v[0x75] = "003D 003D";
		v[0x76] = "003D 003D 003D";
		v[0xDC] = "2ADD 0338";
	}

	private static void fillV2C00_2CFF()
	{
		String[] v = DecompositionV2C00_2CFF;
		v[0x7C] = "006A";
		v[0x7D] = "0056";
	}

	private static void fillV2D00_2DFF()
	{
		String[] v = DecompositionV2D00_2DFF;
		v[0x6F] = "2D61";
	}

	private static void fillV2E00_2EFF()
	{
		String[] v = DecompositionV2E00_2EFF;
		v[0x9F] = "6BCD";
		v[0xF3] = "9F9F";
	}

	private static void fillV2F00_2FFF()
	{
		String[] v = DecompositionV2F00_2FFF;
		v[0x00] = "4E00";
		v[0x01] = "4E28";
		v[0x02] = "4E36";
		v[0x03] = "4E3F";
		v[0x04] = "4E59";
		v[0x05] = "4E85";
		v[0x06] = "4E8C";
		v[0x07] = "4EA0";
		v[0x08] = "4EBA";
		v[0x09] = "513F";
		v[0x0A] = "5165";
		v[0x0B] = "516B";
		v[0x0C] = "5182";
		v[0x0D] = "5196";
		v[0x0E] = "51AB";
		v[0x0F] = "51E0";
		v[0x10] = "51F5";
		v[0x11] = "5200";
		v[0x12] = "529B";
		v[0x13] = "52F9";
		v[0x14] = "5315";
		v[0x15] = "531A";
		v[0x16] = "5338";
		v[0x17] = "5341";
		v[0x18] = "535C";
		v[0x19] = "5369";
		v[0x1A] = "5382";
		v[0x1B] = "53B6";
		v[0x1C] = "53C8";
		v[0x1D] = "53E3";
		v[0x1E] = "56D7";
		v[0x1F] = "571F";
		v[0x20] = "58EB";
		v[0x21] = "5902";
		v[0x22] = "590A";
		v[0x23] = "5915";
		v[0x24] = "5927";
		v[0x25] = "5973";
		v[0x26] = "5B50";
		v[0x27] = "5B80";
		v[0x28] = "5BF8";
		v[0x29] = "5C0F";
		v[0x2A] = "5C22";
		v[0x2B] = "5C38";
		v[0x2C] = "5C6E";
		v[0x2D] = "5C71";
		v[0x2E] = "5DDB";
		v[0x2F] = "5DE5";
		v[0x30] = "5DF1";
		v[0x31] = "5DFE";
		v[0x32] = "5E72";
		v[0x33] = "5E7A";
		v[0x34] = "5E7F";
		v[0x35] = "5EF4";
		v[0x36] = "5EFE";
		v[0x37] = "5F0B";
		v[0x38] = "5F13";
		v[0x39] = "5F50";
		v[0x3A] = "5F61";
		v[0x3B] = "5F73";
		v[0x3C] = "5FC3";
		v[0x3D] = "6208";
		v[0x3E] = "6236";
		v[0x3F] = "624B";
		v[0x40] = "652F";
		v[0x41] = "6534";
		v[0x42] = "6587";
		v[0x43] = "6597";
		v[0x44] = "65A4";
		v[0x45] = "65B9";
		v[0x46] = "65E0";
		v[0x47] = "65E5";
		v[0x48] = "66F0";
		v[0x49] = "6708";
		v[0x4A] = "6728";
		v[0x4B] = "6B20";
		v[0x4C] = "6B62";
		v[0x4D] = "6B79";
		v[0x4E] = "6BB3";
		v[0x4F] = "6BCB";
		v[0x50] = "6BD4";
		v[0x51] = "6BDB";
		v[0x52] = "6C0F";
		v[0x53] = "6C14";
		v[0x54] = "6C34";
		v[0x55] = "706B";
		v[0x56] = "722A";
		v[0x57] = "7236";
		v[0x58] = "723B";
		v[0x59] = "723F";
		v[0x5A] = "7247";
		v[0x5B] = "7259";
		v[0x5C] = "725B";
		v[0x5D] = "72AC";
		v[0x5E] = "7384";
		v[0x5F] = "7389";
		v[0x60] = "74DC";
		v[0x61] = "74E6";
		v[0x62] = "7518";
		v[0x63] = "751F";
		v[0x64] = "7528";
		v[0x65] = "7530";
		v[0x66] = "758B";
		v[0x67] = "7592";
		v[0x68] = "7676";
		v[0x69] = "767D";
		v[0x6A] = "76AE";
		v[0x6B] = "76BF";
		v[0x6C] = "76EE";
		v[0x6D] = "77DB";
		v[0x6E] = "77E2";
		v[0x6F] = "77F3";
		v[0x70] = "793A";
		v[0x71] = "79B8";
		v[0x72] = "79BE";
		v[0x73] = "7A74";
		v[0x74] = "7ACB";
		v[0x75] = "7AF9";
		v[0x76] = "7C73";
		v[0x77] = "7CF8";
		v[0x78] = "7F36";
		v[0x79] = "7F51";
		v[0x7A] = "7F8A";
		v[0x7B] = "7FBD";
		v[0x7C] = "8001";
		v[0x7D] = "800C";
		v[0x7E] = "8012";
		v[0x7F] = "8033";
		v[0x80] = "807F";
		v[0x81] = "8089";
		v[0x82] = "81E3";
		v[0x83] = "81EA";
		v[0x84] = "81F3";
		v[0x85] = "81FC";
		v[0x86] = "820C";
		v[0x87] = "821B";
		v[0x88] = "821F";
		v[0x89] = "826E";
		v[0x8A] = "8272";
		v[0x8B] = "8278";
		v[0x8C] = "864D";
		v[0x8D] = "866B";
		v[0x8E] = "8840";
		v[0x8F] = "884C";
		v[0x90] = "8863";
		v[0x91] = "897E";
		v[0x92] = "898B";
		v[0x93] = "89D2";
		v[0x94] = "8A00";
		v[0x95] = "8C37";
		v[0x96] = "8C46";
		v[0x97] = "8C55";
		v[0x98] = "8C78";
		v[0x99] = "8C9D";
		v[0x9A] = "8D64";
		v[0x9B] = "8D70";
		v[0x9C] = "8DB3";
		v[0x9D] = "8EAB";
		v[0x9E] = "8ECA";
		v[0x9F] = "8F9B";
		v[0xA0] = "8FB0";
		v[0xA1] = "8FB5";
		v[0xA2] = "9091";
		v[0xA3] = "9149";
		v[0xA4] = "91C6";
		v[0xA5] = "91CC";
		v[0xA6] = "91D1";
		v[0xA7] = "9577";
		v[0xA8] = "9580";
		v[0xA9] = "961C";
		v[0xAA] = "96B6";
		v[0xAB] = "96B9";
		v[0xAC] = "96E8";
		v[0xAD] = "9751";
		v[0xAE] = "975E";
		v[0xAF] = "9762";
		v[0xB0] = "9769";
		v[0xB1] = "97CB";
		v[0xB2] = "97ED";
		v[0xB3] = "97F3";
		v[0xB4] = "9801";
		v[0xB5] = "98A8";
		v[0xB6] = "98DB";
		v[0xB7] = "98DF";
		v[0xB8] = "9996";
		v[0xB9] = "9999";
		v[0xBA] = "99AC";
		v[0xBB] = "9AA8";
		v[0xBC] = "9AD8";
		v[0xBD] = "9ADF";
		v[0xBE] = "9B25";
		v[0xBF] = "9B2F";
		v[0xC0] = "9B32";
		v[0xC1] = "9B3C";
		v[0xC2] = "9B5A";
		v[0xC3] = "9CE5";
		v[0xC4] = "9E75";
		v[0xC5] = "9E7F";
		v[0xC6] = "9EA5";
		v[0xC7] = "9EBB";
		v[0xC8] = "9EC3";
		v[0xC9] = "9ECD";
		v[0xCA] = "9ED1";
		v[0xCB] = "9EF9";
		v[0xCC] = "9EFD";
		v[0xCD] = "9F0E";
		v[0xCE] = "9F13";
		v[0xCF] = "9F20";
		v[0xD0] = "9F3B";
		v[0xD1] = "9F4A";
		v[0xD2] = "9F52";
		v[0xD3] = "9F8D";
		v[0xD4] = "9F9C";
		v[0xD5] = "9FA0";
	}
}
