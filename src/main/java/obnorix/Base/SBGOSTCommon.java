/*
 * Holds shared constants for the GOST algorithms: the cipher's block and key sizes, named
 * parameter-set strings, size values for each set, and a 32-byte key-mesh array. All fields are
 * static and belong to the class, so every user reads the same values. The only work done at class
 * load is filling the key-mesh array in the static initializer, and no method here reads or
 * changes the other fields.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

final public class SBGOSTCommon
{
	/**
	 * The block is 8 bytes, so input must be processed in whole multiples of 8 bytes.
	 */
	final static public byte c_GOST_BlockSize = (byte)8;
	/**
	 * The key is 32 bytes, which is 256 bits; the key-mesh array below has the same length.
	 */
	final static public byte c_GOST_KeySize = (byte)32;
	/**
	 * These strings are public, static and not final, so any code can reassign them, and readers
	 * see whatever value was stored last.
	 */
	static public String SB_GOST28147_89_TestParamSet = "";
	/**
	 * Stays null until the static initializer runs, which then allocates and fills exactly 32
	 * bytes.
	 */
	public static byte[] SB_GOST_CRYPTOPRO_KEYMESH_C;
	static public String SB_GOST28147_89_CryptoPro_A_ParamSet = "";
	static public String SB_GOST28147_89_CryptoPro_B_ParamSet = "";
	static public String SB_GOST28147_89_CryptoPro_C_ParamSet = "";
	static public String SB_GOST28147_89_CryptoPro_D_ParamSet = "";
	static public String SB_GOST3411_94_SBox = "";
	static public String SB_GOSTR3410_94_CryptoPro_A_ParamSet_P = "";
	static public String SB_GOSTR3410_94_CryptoPro_A_ParamSet_Q = "";
	static public String SB_GOSTR3410_94_CryptoPro_A_ParamSet_A = "";
	static public String SB_GOSTR3410_94_CryptoPro_B_ParamSet_P = "";
	static public String SB_GOSTR3410_94_CryptoPro_B_ParamSet_Q = "";
	static public String SB_GOSTR3410_94_CryptoPro_B_ParamSet_A = "";
	static public String SB_GOSTR3410_94_CryptoPro_C_ParamSet_P = "";
	static public String SB_GOSTR3410_94_CryptoPro_C_ParamSet_Q = "";
	static public String SB_GOSTR3410_94_CryptoPro_C_ParamSet_A = "";
	static public String SB_GOSTR3410_94_CryptoPro_D_ParamSet_P = "";
	static public String SB_GOSTR3410_94_CryptoPro_D_ParamSet_Q = "";
	static public String SB_GOSTR3410_94_CryptoPro_D_ParamSet_A = "";
	static public String SB_GOSTR3410_94_TestParamSet_P = "";
	static public String SB_GOSTR3410_94_TestParamSet_Q = "";
	static public String SB_GOSTR3410_94_TestParamSet_A = "";
	/**
	 * Each set has a size value paired by name with its P, Q and A strings: 512 for the test set
	 * and 1024 for every CryptoPro set.
	 */
	static public int SB_GOSTR3410_94_TestParamSet_T = 512;
	static public int SB_GOSTR3410_94_CryptoPro_A_ParamSet_T = 1024;
	static public int SB_GOSTR3410_94_CryptoPro_B_ParamSet_T = 1024;
	static public int SB_GOSTR3410_94_CryptoPro_C_ParamSet_T = 1024;
	static public int SB_GOSTR3410_94_CryptoPro_D_ParamSet_T = 1024;
	static public String SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_P = "";
	static public String SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_Q = "";
	static public String SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_A = "";
	static public String SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_P = "";
	static public String SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_Q = "";
	static public String SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_A = "";
	static public String SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_P = "";
	static public String SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_Q = "";
	static public String SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_A = "";
	static public int SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_T = 1024;
	static public int SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_T = 1024;
	static public int SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_T = 1024;
	static public String SB_GOSTR3411_94_TestParamSet = "";
	static public String SB_GOSTR3411_94_CryptoProParamSet = "";

	static {
		// The array is created and assigned inside the argument list, so the field already refers
		// to it when the helper copies 32 bytes from the string into positions 0 through 31.
		system.fpc_tcon_byte_array_from_string ("\u6900\u7222\u64c9\u0423\u8d3a\udb96\u46e9\u2ac4\u18fe\uac94\u00ed\u0712\uc086\udcc2\uef4c\ua92b", SB_GOST_CRYPTOPRO_KEYMESH_C = new byte[32], 0, 32);
	}

	/**
	 * Empty, so the class has nothing to release when it is finalized.
	 */
	private static final void finalizeImplicit ()
	{
	}

}
