/*
 * Holds seven byte codes, numbered one through seven, under a shared internal-exception prefix,
 * with no behavior attached here.
 */
package obnorix.PGP;

public final class SBPGPExceptions {
	public static final byte SB_PGP_INTEX_1 = 1;
	public static final byte SB_PGP_INTEX_2 = 2;
	public static final byte SB_PGP_INTEX_3 = 3;
	public static final byte SB_PGP_INTEX_4 = 4;
	public static final byte SB_PGP_INTEX_5 = 5;
	public static final byte SB_PGP_INTEX_6 = 6;
	public static final byte SB_PGP_INTEX_7 = 7;
	
}
