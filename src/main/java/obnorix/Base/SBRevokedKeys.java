/*
 * Tells whether a key string matches one of 16 stored 20-byte hashes. calculateHashNET folds the
 * input bytes into eight byte-sized accumulators that form an RC4 key. It then RC4-encrypts the
 * input's first 20 bytes, zero-padded, with that key to get a 20-byte hash. isKeyRevoked compares
 * that hash with the rows of _RevokedKeys in turn.
 */
package obnorix.Base;

import java.lang.reflect.Array;

import org.freepascal.rtl.system;

public final class SBRevokedKeys {

	/**
	 * Table of 16 rows of 20 bytes, filled in the static initializer.
	 */
	static byte[][] _RevokedKeys;

	static final byte[] calculateHashNET(byte[] str)
	{
		byte[] result = new byte[0];
		TRC4Context RC4Context = new TRC4Context();
		CalculateHashNETNestedVars nestedVars = new CalculateHashNETNestedVars();
		int i;

		int a = 90;
		int b = 12;
		int c = 34;
		int d = 0;

		int dd = 255;
		int e = 0;
		int ee = 0;

		i = -1;
		while (true)
		{
		  i++;
		  if (i >= ((str!= null)?str.length:0)) break;
		  // Each byte updates the accumulators in order, and later accumulators depend on earlier
		  // ones. For the single byte 0x01, the key comes out as 1, 1, 91, 13, 240, 1, 91, 111.
		  d = (d ^ (str[i] & 0xFF)) & 0xFF;
		  ee = (ee + (str[i] & 0xFF)) & 0xFF;
		  a = (a ^ ee) & 0xFF;
		  b = (b + d) & 0xFF;
		  dd = ((~(str[i] & 0xFF) & 0xFF) + (dd - b)) & 0xFF;
		  c = (c + ee + d + a + dd) & 0xFF;
		  e = (e + (((str[i] & 0xFF) << 8) | a)) & 0xFFFF;
		}

		byte[] key = new byte[8];
		key[0] = (byte)d;
		key[1] = (byte)ee;
		key[2] = (byte)a;
		key[3] = (byte)b;
		key[4] = (byte)dd;
		key[5] = (byte)((e >>> 8) & 0xFF);
		key[6] = (byte)(e & 0xFF);
		key[7] = (byte)c;

		SBRC4.initialize(RC4Context,key);
		byte[] buffer = new byte[0];
		byte[] r = new byte[0];
		buffer = new byte[20];
		r = new byte[20];
		system.fillchar(buffer,20,(byte)0);
		// Input longer than 20 bytes reaches the hash beyond its first 20 bytes only through the
		// key. Shorter input is padded with the zeros written just before.
		SBBufferUtils.sbMove(str, 0, buffer, 0, calculateHashNETIntMin(nestedVars,((str!= null)?str.length:0),20));
		

		byte[][] _fpc_Result = new byte[1][];
		system.fpc_initialize_array_dynarr(_fpc_Result, 0);
		_fpc_Result[0] = r;
		SBRC4.encrypt(RC4Context,buffer,_fpc_Result,20);
		r = _fpc_Result[0];

		result = new byte[20];
		SBBufferUtils.sbMove(r, 0, result, 0, (result!= null)?result.length:0);

		return result;
	}

	public static final boolean isKeyRevoked(String TmpStr)
	{
		boolean result;
		int i;
		byte[] PasBuf = calculateHashNET(SBUtils.bytesOfString(TmpStr));
		i = -1;
		result = false;
		// Checks the rows in order and returns true at the first exact match.
		do
		{
			i = i + 1;
			if (SBBufferUtils.compareMem(_RevokedKeys[i],PasBuf))
			{
				result = true;
				break;
			}
		}
		while (!(i >= 15));
		return result;
	}

	public static final int calculateHashNETIntMin(CalculateHashNETNestedVars _fpc_nestedvars, int A, int B)
	{
		return (B <= A ? B : A);
	}

	static
	{
		int[] sizesArray = new int[2];
		sizesArray[0] = 16;
		sizesArray[1] = 20;

		// Array.newInstance with sizes 16 and 20 allocates every row at once.
		_RevokedKeys = (byte[][])Array.newInstance(byte.class, sizesArray);
		system.fpc_tcon_byte_array_from_string("\0\0\0\0\0\0\0\0\0\0", _RevokedKeys[0], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[1], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[2], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[3], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[4], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[5], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[6], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[7], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[8], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[9], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[10], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[11], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[12], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[13], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[14], 0, 20);
		system.fpc_tcon_byte_array_from_string("", _RevokedKeys[15], 0, 20);

	}

}
