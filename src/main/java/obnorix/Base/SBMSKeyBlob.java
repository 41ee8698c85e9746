/*
 * Converts keys between ASN.1 encodings and the MS key blob binary layout. That layout is an
 * 8-byte header (blob type, version, two reserved bytes, a little-endian algorithm id), then an
 * algorithm-specific struct, then key values stored least significant byte first. parseMSKeyBlob
 * reads the header through parsePublicKeyStruc and chooses the RSA, DSS, GOST or raw-copy path
 * from the blob type and algorithm id. writeMSKeyBlobEx, writeMSKeyBlob, writeMSPublicKeyBlob and
 * writeMSDSSPublicKeyBlob build blobs using the private helpers below. Output buffers and sizes
 * are passed as one-element arrays; when capacity is short, most writers store the needed size and
 * report failure so the caller can retry.
 */
package obnorix.Base;

import org.freepascal.rtl.ShortstringClass;

/**
 * Holds only static members; the sole shared state is the two 32-byte arrays below, which are
 * filled once at class load and afterwards only read.
 */
public final class SBMSKeyBlob
{
	/**
	 * Selectors that callers pass as blobType to writeMSKeyBlob, writeMSPublicKeyBlob and
	 * estimateBlobSize; they are not the header type codes written into the blob.
	 */
	public static final byte SB_KEY_BLOB_RSA = (byte)0x01;
	public static final byte SB_KEY_BLOB_DSS = (byte)0x02;

	/**
	 * Result codes returned by parseMSKeyBlob and its helpers, where 0 means success; they sit in
	 * one consecutive range, one value apart.
	 */
	public static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_BLOB_TYPE = (int)8449L;
	public static final int SB_MSKEYBLOB_ERROR_INVALID_FORMAT = (int)8450L;
	public static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_VERSION = (int)8451L;
	public static final int SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL = (int)8452L;
	public static final int SB_MSKEYBLOB_ERROR_NO_PRIVATE_KEY = (int)8453L;

	public static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_ALGORITHM = (int)8454L;


	/**
	 * Header byte 0 values; parsePublicKeyStruc accepts 1 and the closed range 6 to 8, so any
	 * other code, for example 2, is rejected as an unsupported blob type.
	 */
	static final byte MS_SIMPLEKEYBLOB = (byte)(1);
	static final byte MS_PUBLICKEYBLOB = (byte)(6);
	static final byte MS_PRIVATEKEYBLOB = (byte)(7);
	static final byte MS_PLAINTEXTKEYBLOB = (byte)(8);

	/**
	 * Header byte 1 value; parsePublicKeyStruc rejects any other version.
	 */
	static final byte MS_VERSION = (byte)(2);
	/**
	 * Written at offset 12 of the GOST blob header by writeMSKeyBlobEx; parseMSKeyBlob checks for
	 * the same value (32) at that offset before unwrapping.
	 */
	static final byte MS_CP_VERSION = (byte)(0x20);

	/**
	 * Each array holds 32 bytes set by the static initializer; the GOST parser and writer copy it
	 * into their local kek buffer instead of passing the array on.
	 */
	static byte [] parseMSKeyBlobKekPassword = new byte[32];
	static byte [] writeCPGOSTPrivateKeyKekPassword = new byte[32];

	/**
	 * Runs once when the class loads, before any method reads the two arrays, filling all 32 bytes
	 * of each.
	 */
	static
	{
		org.freepascal.rtl.system.fpc_tcon_byte_array_from_string("", writeCPGOSTPrivateKeyKekPassword, 0, 32);
		org.freepascal.rtl.system.fpc_tcon_byte_array_from_string("", parseMSKeyBlobKekPassword, 0, 32);
	}

	/**
	 * Decodes the 8-byte blob header at bufPos, storing the type and the algorithm id in the out
	 * arrays and returning 0 or an error code. It does no bounds check, so the caller must
	 * guarantee 8 readable bytes, as parseMSKeyBlob does by requiring bufSize >= 8.
	 */
	static final int parsePublicKeyStruc(byte [] buf, int bufPos, int [] bslBlobType, int [] bslAIA)
	{
		int Result;
		byte blobType;
		int our1;
		int aia;

		Result = 0;
		// Out values are zeroed first so a caller sees 0 for any field not reached before an early
		// error return.
		bslBlobType[0] = 0;
		bslAIA[0] = 0;

		blobType = buf[bufPos];
		if ((blobType & 255) != (int)MS_SIMPLEKEYBLOB)
		{
			// only the public, private and plain text blob types are accepted besides the simple one
			if ((blobType & 255) < (int)MS_PUBLICKEYBLOB || (blobType & 255) > (int)MS_PLAINTEXTKEYBLOB)
			{
				return SB_MSKEYBLOB_ERROR_UNSUPPORTED_BLOB_TYPE;
			}
		}

		// The type is stored before the version and reserved-byte checks, so on those errors the
		// caller still learns which blob type was present.
		bslBlobType[0] = blobType & 255;

		if ((buf[bufPos + 1] & 255) != (int)MS_VERSION)
		{
			return SB_MSKEYBLOB_ERROR_UNSUPPORTED_VERSION;
		}
		// Both reserved bytes must be zero; any other value makes the header invalid.
		if ((buf[bufPos + 2] & 255) != 0 || (buf[bufPos + 3] & 255) != 0)
		{
			return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
		}

		// The algorithm id is little-endian: bytes 00 A4 00 00 at offsets 4..7 give 0x0000A400,
		// the value parseMSKeyBlob matches for RSA.
		our1 = ((int)buf[bufPos + 7] & 255) << 24;
		our1 = our1 | ((int)buf[bufPos + 6] & 255) << 16;
		our1 = our1 | ((int)buf[bufPos + 5] & 255) << 8;
		our1 = our1 | ((int)buf[bufPos + 4] & 255);

		aia = our1;
		bslAIA[0] = aia;

		return Result;
	}

	/**
	 * Reads the 12-byte RSA struct at bufPos (magic, bit length, public exponent, each
	 * little-endian) and checks the magic against the header blob type. The caller must ensure 12
	 * readable bytes; parseMSKeyBlob checks dataSize >= 12 first.
	 */
	static final int parseRSAPUBKEY(byte [] buf, int bufPos, int blobType, int [] keyBits, int [] pubExponent)
	{
		int Result;
		int dword1;

		Result = 0;
		keyBits[0] = 0;
		pubExponent[0] = 0;

		// Bytes are combined low byte first, so the four bytes written by writeRSAPrivateKey at
		// its struct start assemble to 0x32415352.
		dword1 = (((int)buf[bufPos + 2] & 255) << 16) | (((int)buf[bufPos + 3] & 255) << 24) | (((int)buf[bufPos + 1] & 255) << 8) | ((int)buf[bufPos] & 255);
		// Each magic is valid only with its matching header type: the first constant with type 6
		// and the second with type 7. A private magic inside a public header fails both tests and
		// returns INVALID_FORMAT.
		if (dword1 != 0x31415352 || blobType != 6)
		{
			if (dword1 != 0x32415352 || blobType != 7)
			{
				Result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
				return Result;
			}
		}
		// Bit length and exponent are left as raw 32-bit values; callers derive byte counts from
		// keyBits themselves.
		keyBits[0] = (((int)buf[bufPos + 6] & 255) << 16) | (((int)buf[bufPos + 7] & 255) << 24) | (((int)buf[bufPos + 5] & 255) << 8) | ((int)buf[bufPos + 4] & 255);
		pubExponent[0] = (((int)buf[bufPos + 10] & 255) << 16) | (((int)buf[bufPos + 11] & 255) << 24) | (((int)buf[bufPos + 9] & 255) << 8) | ((int)buf[bufPos + 8] & 255);

		return Result;
	}

	/**
	 * Writes the 12-byte RSA struct at bufPos for a public or private blob type. bufSize is
	 * in/out: on entry it is the room available, on return it is always 12 except when the type is
	 * rejected, which leaves it untouched and writes nothing.
	 */
	static final int writeRSAPUBKEY(int blobType, int keyBits, int pubExponent, byte [][] buf, int bufPos, int [] bufSize)
	{
		int Result;
		int dword1;

		// With fewer than 12 bytes of room nothing is written; the needed size is reported and
		// BUFFER_TOO_SMALL returned.
		if (bufSize[0] >= 12)
		{
			// Only the two key blob types have a magic; any other type returns INVALID_FORMAT
			// before a byte is stored.
			switch (blobType)
			{
				case (int)MS_PUBLICKEYBLOB:
					dword1 = 0x31415352;
					break;
				case (int)MS_PRIVATEKEYBLOB:
					dword1 = 0x32415352;
					break;
				default:
					Result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
					return Result;
			}

			// All three values are stored little-endian, the byte order parseRSAPUBKEY reads back.
			buf[0][bufPos] = (byte)(dword1 & 255);
			buf[0][bufPos + 1] = (byte)((dword1 >> 8) & 255);
			buf[0][bufPos + 2] = (byte)((dword1 >> 16) & 255);
			buf[0][bufPos + 3] = (byte)((dword1 >> 24) & 255);
			buf[0][bufPos + 4] = (byte)(keyBits & 255);
			buf[0][bufPos + 5] = (byte)((keyBits >> 8) & 255);
			buf[0][bufPos + 6] = (byte)((keyBits >> 16) & 255);
			buf[0][bufPos + 7] = (byte)((keyBits >> 24) & 255);
			buf[0][bufPos + 8] = (byte)(pubExponent & 255);
			buf[0][bufPos + 9] = (byte)((pubExponent >> 8) & 255);
			buf[0][bufPos + 10] = (byte)((pubExponent >> 16) & 255);
			buf[0][bufPos + 11] = (byte)((pubExponent >> 24) & 255);

			// 3 << 2 is 12, the fixed struct size, reported after success as the number of bytes
			// written.
			bufSize[0] = 3 << 2;

			Result = 0;
		}
		else
		{
			bufSize[0] = 3 << 2;
			Result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
		}
		return Result;
	}

	/**
	 * Reads the 8-byte DSS struct (magic and little-endian bit length) at bufPos. Unlike
	 * parseRSAPUBKEY it receives no blob type, so either magic is accepted whatever the header
	 * says.
	 */
	static final int parseDSSPUBKEY(byte [] buf, int bufPos, int [] keyBits)
	{
		int Result;
		int dword1;

		Result = 0;
		keyBits[0] = 0;

		dword1 = (((int)buf[bufPos + 2] & 255) << 16) | (((int)buf[bufPos + 3] & 255) << 24) | (((int)buf[bufPos + 1] & 255) << 8) | ((int)buf[bufPos] & 255);
		if (dword1 != 0x31535344 && dword1 != 0x32535344)
		{
			Result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
			return Result;
		}

		// Only the bit length is extracted; parseMSKeyBlob turns it into a byte count with >>> 3.
		keyBits[0] = (((int)buf[bufPos + 6] & 255) << 16) | (((int)buf[bufPos + 7] & 255) << 24) | (((int)buf[bufPos + 5] & 255) << 8) | ((int)buf[bufPos + 4] & 255);

		return Result;
	}

	/**
	 * Builds a DER SEQUENCE of two INTEGERs from big-endian modulus and exponent bytes and writes
	 * it through saveToBuffer into buf/bufSize. The boolean result is exactly what saveToBuffer
	 * returns, so a too-small buffer shows up as false.
	 */
	static final boolean encodeRSAPublicKey(byte [] mod, byte [] exp, byte [][] buf, int [] bufSize)
	{
		boolean Result;
		byte [] s1 = new byte [0];
		int mLen;
		int eLen;
		TElASN1ConstrainedTag rsaPublicKey;
		TElASN1SimpleTag intField;
		int delta;
		byte [] newmod;
		byte [] newexp;

		Result = false;
		try
		{
			// Lengths fall back to 0 for null arrays, but mod[0] and exp[0] are still read below,
			// so both arrays must be non-empty.
			mLen = (mod != null) ? mod.length : 0;
			eLen = (exp != null) ? exp.length : 0;

			rsaPublicKey = TElASN1ConstrainedTag.createInstance();
			try
			{
				// 0x30 is the SEQUENCE tag and 2 the INTEGER tag used for each field added below.
				rsaPublicKey.setTagId((byte)(0x30));
				intField = (TElASN1SimpleTag) rsaPublicKey.getField(rsaPublicKey.addField(false));
				intField.setTagId((byte)(2));

				// A first byte of 0x80 or more would make the INTEGER negative, so one zero byte
				// is put in front: a 128-byte modulus starting 0xC3 becomes 129 bytes with delta
				// 1.
				if ((mod[0] & 255) >= 0x80)
				{
					newmod = new byte [mLen + 1];
					s1 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(s1, newmod, false, true);
					delta = 1;
					s1[0] = 0;
				}
				else
				{
					newmod = new byte [mLen + 0];
					s1 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(s1, newmod, false, true);
					delta = 0;
				}

				// The modulus is copied after the optional zero byte; the count is the resized
				// length minus delta, which equals mLen in both branches.
				SBBufferUtils.sbMove(mod, 0, s1, delta, (s1 != null ? s1.length : 0) - delta);
				intField.setContent(SBBufferUtils.cloneArray(s1));

				intField = (TElASN1SimpleTag) rsaPublicKey.getField(rsaPublicKey.addField(false));
				intField.setTagId((byte)(2));

				if ((exp[0] & 255) >= 0x80)
				{
					newexp = new byte [eLen + 1];
					s1 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(s1, newexp, false, true);
					delta = 1;
					s1[0] = 0;
				}
				else
				{
					newexp = new byte [eLen + 0];
					s1 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(s1, newexp, false, true);
					delta = 0;
				}
				s1 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(s1, new byte [eLen], false, true);

				SBBufferUtils.sbMove(exp, 0, s1, delta, (s1 != null ? s1.length : 0) - delta);
				intField.setContent(SBBufferUtils.cloneArray(s1));

				// saveToBuffer takes its buffer and size through one-element arrays; copying back
				// lets it replace buf[0] or update the size for the caller.
				byte [][] tmpBuf = new byte[][]{ buf[0] };
				int [] tmpSize = new int[]{ bufSize[0] };
				Result = rsaPublicKey.saveToBuffer(tmpBuf, tmpSize);
				buf[0] = tmpBuf[0];
				bufSize[0] = tmpSize[0];
			}
			finally
			{
				// The ASN.1 tree is freed in finally so it is released even when building or
				// saving throws.
				Object [] tmpObjArray = new Object[]{ rsaPublicKey };
				SBUtils.freeAndNil(tmpObjArray);
				rsaPublicKey = (TElASN1ConstrainedTag) tmpObjArray[0];
			}
		}
		finally
		{
			// The scratch array is released in the outer finally because it was allocated before
			// the tree existed and is reassigned several times.
			byte [][] tmpByteArrayVar0;
			tmpByteArrayVar0 = new byte[][]{ s1 };
			SBUtils.releaseArray(tmpByteArrayVar0);
			s1 = tmpByteArrayVar0[0];
		}
		return Result;
	}

	/**
	 * Reads a DSS private key body at s1[pos] and encodes it with SBDSA.encodePrivateKey into
	 * s2/len2. The body holds four little-endian values: keyBytes bytes into toUse, 20 into p,
	 * keyBytes into g, 20 into x. The caller must check that 2 * keyBytes + 40 bytes are readable
	 * from pos.
	 */
	static final int dss2PrivateKey(byte [] s1, int pos, int keyBytes, byte [][] s2, int [] len2)
	{
		int Result;
		byte [] toUse = new byte [0];
		byte [] p = new byte [0];
		byte [] g = new byte [0];
		byte [] x = new byte [0];
		byte [] priv = new byte [0];
		int i;
		byte [][] tmpByteArrayArray0;
		int [] tmpIntArray0;
		TLInt [] tmpLIntArray;
		TLInt lx;
		TLInt lg;
		TLInt lp;
		TLInt ly;

		try
		{
			toUse = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(toUse, new byte [keyBytes], false, true);
			// Filling from the last index while pos advances reverses the order, turning
			// little-endian blob bytes into big-endian arrays.
			for (i = keyBytes - 1; i >= 0; --i)
			{
				toUse[i] = (byte)((int)(s1[pos]) & 255);
				++pos;
			}
			p = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(p, new byte [20], false, true);
			for (i = 20-1; i >= 0; --i)
			{
				p[i] = (byte)((int)(s1[pos]) & 255);
				++pos;
			}
			g = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(g, new byte [keyBytes], false, true);
			for (i = keyBytes - 1; i >= 0; --i)
			{
				g[i] = (byte)((int)(s1[pos]) & 255);
				++pos;
			}
			x = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(x, new byte [20], false, true);
			for (i = 20-1; i >= 0; --i)
			{
				x[i] = (byte)((int)(s1[pos]) & 255);
				++pos;
			}
			// priv is a zeroed placeholder 4 bytes longer than g, used only for the first encode;
			// the real public value replaces it later.
			priv = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(priv, new byte [(g != null ? g.length : 0) + 4], false, true);

			tmpByteArrayArray0 = new byte[][]{ s2[0] };
			tmpIntArray0 = new int[]{ len2[0] };
			boolean tmpBool;
			// The first encode writes into s2/len2 with the placeholder; if it fails the method
			// stops with BUFFER_TOO_SMALL, leaving whatever encodePrivateKey put in len2.
			tmpBool = SBDSA.encodePrivateKey(toUse, p, g, priv, x, tmpByteArrayArray0, tmpIntArray0);
			s2[0] = tmpByteArrayArray0[0];
			len2[0] = tmpIntArray0[0];

			Result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
			if (tmpBool)
			{
				// the public value is computed as g ^ x mod p
				tmpLIntArray = new TLInt[1];
				// Four big integers are created for x, g, toUse and the result, and all are
				// destroyed after the power is computed.
				SBMath.lCreate(tmpLIntArray);
				lx = tmpLIntArray[0];
				tmpLIntArray = new TLInt[1];
				SBMath.lCreate(tmpLIntArray);
				lg = tmpLIntArray[0];
				tmpLIntArray = new TLInt[1];
				SBMath.lCreate(tmpLIntArray);
				lp = tmpLIntArray[0];
				tmpLIntArray = new TLInt[1];
				SBMath.lCreate(tmpLIntArray);
				ly = tmpLIntArray[0];

				tmpLIntArray = new TLInt[]{ lx };
				// x converts from its 20 bytes, and g and toUse from keyBytes bytes each, so these
				// counts must match the array sizes set above.
				SBMath.pointerToLInt(tmpLIntArray, x, 20);
				lx = tmpLIntArray[0];
				tmpLIntArray = new TLInt[]{ lg };
				SBMath.pointerToLInt(tmpLIntArray, g, keyBytes);
				lg = tmpLIntArray[0];
				tmpLIntArray = new TLInt[]{ lp };
				SBMath.pointerToLInt(tmpLIntArray, toUse, keyBytes);
				lp = tmpLIntArray[0];

				tmpLIntArray = new TLInt[]{ ly };
				SBMath.lmModPower(lg, lx, lp, tmpLIntArray, new TSBMathProgressFunc(), null, false);
				ly = tmpLIntArray[0];

				// The result is sized at four bytes per limb reported by lLength before
				// lIntToPointer fills it.
				priv = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(priv, new byte [SBMath.lLength(ly) << 2], false, true);
				tmpByteArrayArray0 = new byte[][]{ priv };
				SBMath.lIntToPointer(ly, tmpByteArrayArray0);
				priv = tmpByteArrayArray0[0];

				tmpLIntArray = new TLInt[]{ lx };
				SBMath.lDestroy(tmpLIntArray);
				tmpLIntArray = new TLInt[]{ lg };
				SBMath.lDestroy(tmpLIntArray);
				tmpLIntArray = new TLInt[]{ lp };
				SBMath.lDestroy(tmpLIntArray);
				tmpLIntArray = new TLInt[]{ ly };
				SBMath.lDestroy(tmpLIntArray);

				tmpByteArrayArray0 = new byte[][]{ s2[0] };
				tmpIntArray0 = new int[]{ len2[0] };
				boolean tmpBool1;
				// The second encode overwrites s2/len2 with the key that carries the computed
				// public value; only its success turns Result into 0.
				tmpBool1 = SBDSA.encodePrivateKey(toUse, p, g, priv, x, tmpByteArrayArray0, tmpIntArray0);
				s2[0] = tmpByteArrayArray0[0];
				len2[0] = tmpIntArray0[0];

				if (tmpBool1)
				{
					Result = 0;
				}
			}
		}
		finally
		{
			// Every temporary array is released in finally, including after an exception in the
			// arithmetic or encoding.
			tmpByteArrayArray0 = new byte[][]{ toUse };
			SBUtils.releaseArray(tmpByteArrayArray0);
			toUse = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ p };
			SBUtils.releaseArray(tmpByteArrayArray0);
			p = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ g };
			SBUtils.releaseArray(tmpByteArrayArray0);
			g = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ x };
			SBUtils.releaseArray(tmpByteArrayArray0);
			x = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ priv };
			SBUtils.releaseArray(tmpByteArrayArray0);
			priv = tmpByteArrayArray0[0];
		}

		return Result;
	}

	/**
	 * Returns an upper size estimate for the blob writeMSKeyBlob will produce from an ASN.1
	 * private key, or 0 for an unknown selector. Any structural mismatch throws EElMSKeyBlobError,
	 * which writeMSKeyBlob catches.
	 */
	static final int estimateBlobSize(byte [] buf, byte blobType)
	{
		int Result;
		TElASN1ConstrainedTag tld;
		int len1;
		byte [] content;
		Object [] tmpObjArray;

		Result = 0;
		switch (blobType)
		{
			case SB_KEY_BLOB_RSA:
				tld = TElASN1ConstrainedTag.createInstance();
				try
				{
					// The input must parse as exactly one constructed top-level element; the RSA
					// case further demands 9 children and the DSS case 6.
					if (!tld.loadFromBuffer(buf) || tld.getCount() != 1 || !tld.getField(0).getIsConstrained())
					{
						throw new EElMSKeyBlobError("");
					}
					if (((TElASN1ConstrainedTag)(tld.getField(0))).getCount() != 9)
					{
						throw new EElMSKeyBlobError("");
					}

					// Field 1 is the modulus INTEGER, whose DER content may carry a leading zero
					// byte.
					content = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tld.getField(0))).getField(1))).getContent();
					len1 = content != null ? content.length : 0;
					// The estimate is five times the content length plus 16: a 129-byte modulus
					// gives 645 + 16 = 661, above the 8 + 12 + 128 + 5 * 64 + 128 = 596 bytes
					// writeRSAPrivateKey emits for a 1024-bit key.
					Result = len1 + (len1 << 2) + 4 * 4;
				}
				finally
				{
					tmpObjArray = new Object[]{ tld };
					SBUtils.freeAndNil(tmpObjArray);
					tld = (TElASN1ConstrainedTag) tmpObjArray[0];
				}
				break;

			case SB_KEY_BLOB_DSS:
				tld = TElASN1ConstrainedTag.createInstance();
				try
				{
					if (!tld.loadFromBuffer(buf) || tld.getCount() != 1 || !tld.getField(0).getIsConstrained())
					{
						throw new EElMSKeyBlobError("");
					}
					if (((TElASN1ConstrainedTag)(tld.getField(0))).getCount() != 6)
					{
						throw new EElMSKeyBlobError("");
					}

					content = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tld.getField(0))).getField(1))).getContent();
					len1 = content != null ? content.length : 0;
					// Twice the second field's content length plus 96: a 129-byte value gives 354,
					// while the writer emits 8 + 128 + 20 + 128 + 20 + 24 = 328 bytes for a
					// 1024-bit key with 20-byte q and x.
					Result = 96 + (len1 << 1);
				}
				finally
				{
					tmpObjArray = new Object[]{ tld };
					SBUtils.freeAndNil(tmpObjArray);
					tld = (TElASN1ConstrainedTag) tmpObjArray[0];
				}
				break;

			default:
				Result = 0;
				break;
		}
		return Result;
	}

	/**
	 * Decodes an ASN.1 DSA private key and writes the DSS private body at bufPos: struct, p, q, g,
	 * x (each little-endian), x padded to 20 bytes, a seed counter and 20 random seed bytes.
	 * Returns the byte count written, or -1 if decoding fails. y is decoded but not placed in the
	 * blob. buf[0] must already be large enough; no bound is checked.
	 */
	static final int writeDSSPrivateKey(byte [] keyBlob, byte [][] buf, int bufPos)
	{
		int Result;
		byte [] p = new byte [0];
		byte [] q = new byte [0];
		byte [] g = new byte [0];
		byte [] y = new byte [0];
		byte [] x = new byte [0];
		int len0;
		int len1;
		int len2;
		int len3;
		int len4;
		int plen;
		int qlen;
		int glen;
		int xlen;
		int keySize;
		int i;
		int delta;
		byte [][] tmpByteArrayArray0;
		byte [][] tmpByteArrayArray1;
		byte [][] tmpByteArrayArray2;
		byte [][] tmpByteArrayArray3;
		byte [][] tmpByteArrayArray4;
		int [] tmpIntArray0;
		int [] tmpIntArray1;
		int [] tmpIntArray2;
		int [] tmpIntArray3;
		int [] tmpIntArray4;

		Result = -1;
		try
		{
			// The first decode runs with zero lengths and empty arrays, so it only fills in the
			// five required lengths.
			tmpIntArray0 = new int[]{ 0 };
			tmpIntArray1 = new int[]{ 0 };
			tmpIntArray2 = new int[]{ 0 };
			tmpIntArray3 = new int[]{ 0 };
			tmpIntArray4 = new int[]{ 0 };
			tmpByteArrayArray0 = new byte[][]{ p };
			tmpByteArrayArray1 = new byte[][]{ q };
			tmpByteArrayArray2 = new byte[][]{ g };
			tmpByteArrayArray3 = new byte[][]{ y };
			tmpByteArrayArray4 = new byte[][]{ x };
			SBDSA.decodePrivateKey(keyBlob, tmpByteArrayArray0, tmpIntArray0, tmpByteArrayArray1, tmpIntArray1, tmpByteArrayArray2, tmpIntArray2, tmpByteArrayArray3, tmpIntArray3, tmpByteArrayArray4, tmpIntArray4);
			p = tmpByteArrayArray0[0];
			len0 = tmpIntArray0[0];
			q = tmpByteArrayArray1[0];
			len1 = tmpIntArray1[0];
			g = tmpByteArrayArray2[0];
			len2 = tmpIntArray2[0];
			y = tmpByteArrayArray3[0];
			len3 = tmpIntArray3[0];
			x = tmpByteArrayArray4[0];
			len4 = tmpIntArray4[0];

			// All five values must be present; a zero length for any of them leaves Result at -1.
			if (len0 > 0 && len1 > 0 && len2 > 0 && len4 > 0 && len3 > 0)
			{
				p = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(p, new byte [len0], false, true);
				q = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(q, new byte [len1], false, true);
				g = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(g, new byte [len2], false, true);
				y = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(y, new byte [len3], false, true);
				x = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(x, new byte [len4], false, true);

				tmpIntArray0 = new int[]{ len0 };
				tmpIntArray1 = new int[]{ len1 };
				tmpIntArray2 = new int[]{ len2 };
				tmpIntArray3 = new int[]{ len3 };
				tmpIntArray4 = new int[]{ len4 };
				tmpByteArrayArray0 = new byte[][]{ p };
				tmpByteArrayArray1 = new byte[][]{ q };
				tmpByteArrayArray2 = new byte[][]{ g };
				tmpByteArrayArray3 = new byte[][]{ y };
				tmpByteArrayArray4 = new byte[][]{ x };
				// The second decode fills arrays sized from the first pass; the lengths it returns
				// are used to trim the arrays again.
				boolean decoded = SBDSA.decodePrivateKey(keyBlob, tmpByteArrayArray0, tmpIntArray0, tmpByteArrayArray1, tmpIntArray1, tmpByteArrayArray2, tmpIntArray2, tmpByteArrayArray3, tmpIntArray3, tmpByteArrayArray4, tmpIntArray4);
				p = tmpByteArrayArray0[0];
				len0 = tmpIntArray0[0];
				q = tmpByteArrayArray1[0];
				len1 = tmpIntArray1[0];
				g = tmpByteArrayArray2[0];
				len2 = tmpIntArray2[0];
				y = tmpByteArrayArray3[0];
				len3 = tmpIntArray3[0];
				x = tmpByteArrayArray4[0];
				len4 = tmpIntArray4[0];

				if (decoded)
				{
					p = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(p, new byte [len0], false, true);
					q = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(q, new byte [len1], false, true);
					g = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(g, new byte [len2], false, true);
					x = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(x, new byte [len4], false, true);

					// leading zero bytes are dropped; q and x keep at least 20 bytes, g at least the length of p
					while ((p[0] & 255) == 0)
					{
						p = SBBufferUtils.cloneArray(p, 1, p != null ? p.length : 0);
					}
					// q keeps at least 20 bytes, so a 21-byte q with a leading zero becomes 20
					// bytes, while a 20-byte q with a leading zero stays 20.
					while ((q[0] & 255) == 0 && q != null && q.length > 20)
					{
						q = SBBufferUtils.cloneArray(q, 1, q != null ? q.length : 0);
					}
					// g is trimmed only while it is longer than p: a 129-byte g with a leading
					// zero and a 128-byte p becomes 128 bytes.
					while ((g[0] & 255) == 0)
					{
						if ((g != null ? g.length : 0) <= (p != null ? p.length : 0))
						{
							break;
						}
						g = SBBufferUtils.cloneArray(g, 1, g != null ? g.length : 0);
					}
					while ((x[0] & 255) == 0 && x != null && x.length > 20)
					{
						x = SBBufferUtils.cloneArray(x, 1, x != null ? x.length : 0);
					}

					// Lengths are taken after trimming, so the bit length and all offsets use the
					// trimmed sizes.
					plen = p != null ? p.length : 0;
					qlen = q != null ? q.length : 0;
					glen = g != null ? g.length : 0;
					xlen = x != null ? x.length : 0;

					// DSSPUBKEY: magic "DSS2" and the key length in bits
					keySize = plen << 3;
					// The key length written is plen * 8, so a 128-byte p gives 1024.
					buf[0][bufPos] = (byte)(0x44);
					buf[0][bufPos + 1] = (byte)(0x53);
					buf[0][bufPos + 2] = (byte)(0x53);
					buf[0][bufPos + 3] = (byte)(0x32);
					buf[0][bufPos + 4] = (byte) (keySize & 255);
					buf[0][bufPos + 5] = (byte) ((keySize >> 8) & 255);
					buf[0][bufPos + 6] = (byte) ((keySize >> 16) & 255);
					buf[0][bufPos + 7] = (byte) ((keySize >> 24) & 255);

					// delta tracks the next free byte, starting right after the 8-byte struct.
					delta = bufPos + 8;
					i = plen - 1;
					while (i >= 0)
					{
						// Index i counts down while the target index counts up, so p[plen-1], the
						// least significant byte, lands at delta.
						buf[0][delta + plen - 1 - i] = (byte)((int)(p[i]) & 255);
						--i;
					}
					delta = delta + plen;
					i = qlen - 1;
					while (i >= 0)
					{
						buf[0][delta + qlen - 1 - i] = (byte)((int)(q[i]) & 255);
						--i;
					}
					delta = delta + qlen;
					i = glen - 1;
					while (i >= 0)
					{
						buf[0][delta + glen - 1 - i] = (byte)((int)(g[i]) & 255);
						--i;
					}
					delta = delta + glen;
					i = xlen - 1;
					while (i >= 0)
					{
						buf[0][delta + xlen - 1 - i] = (byte)((int)(x[i]) & 255);
						--i;
					}
					delta = delta + xlen;
					// When x is shorter than 20 bytes, the gap up to 20 is zero-filled: an 18-byte
					// x gets two zero bytes and delta then moves 2 further.
					i = 19 - xlen;
					while (i >= 0)
					{
						buf[0][delta + i] = (byte)(0);
						--i;
					}
					delta = delta + (20 - xlen);
					// DSSSEED: counter 0xFFFFFFFF followed by random seed bytes
					i = 3;
					// Four bytes of 0xFF form the counter that precedes the seed.
					while (i >= 0)
					{
						buf[0][delta + i] = (byte)(-1);
						--i;
					}
					delta = delta + 4;
					i = 20-1;
					while (i >= 0)
					{
						// The seed is 20 bytes drawn from SBRandom, so two calls on the same key
						// give different output.
						buf[0][delta + i] = (byte)(SBRandom.sbRndGenerate(256) & 255);
						--i;
					}
					delta = delta + 20;
					// The count excludes the 8-byte header written by writeMSKeyBlob, which adds 8
					// itself.
					Result = delta - bufPos;
				}
			}
		}
		finally
		{
			tmpByteArrayArray0 = new byte[][]{ p };
			SBUtils.releaseArray(tmpByteArrayArray0);
			p = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ q };
			SBUtils.releaseArray(tmpByteArrayArray0);
			q = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ g };
			SBUtils.releaseArray(tmpByteArrayArray0);
			g = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ y };
			SBUtils.releaseArray(tmpByteArrayArray0);
			y = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ x };
			SBUtils.releaseArray(tmpByteArrayArray0);
			x = tmpByteArrayArray0[0];
		}

		return Result;
	}

	/**
	 * Writes the RSA private blob body at bufPos from a DER RSA private key of at least 9
	 * primitive fields: struct, modulus, p, q, exponent1, exponent2, coefficient and private
	 * exponent, each little-endian. Returns bytes written or -1. The read order of ASN.1 fields
	 * (1, 2, 4 to 8, then 3) matches the order parseMSKeyBlob reads the values back.
	 */
	static final int writeRSAPrivateKey(byte [] keyBlob, byte [][] buf, int bufPos)
	{
		int Result;
		byte [] modulus = SBUtils.emptyArray();
		byte [] pubExponent = SBUtils.emptyArray();
		byte [] p = SBUtils.emptyArray();
		byte [] q = SBUtils.emptyArray();
		byte [] exponent1 = SBUtils.emptyArray();
		byte [] exponent2 = SBUtils.emptyArray();
		byte [] coeff = SBUtils.emptyArray();
		byte [] privExponent = SBUtils.emptyArray();
		byte [] oldp = SBUtils.emptyArray();
		int keySize;
		int halfSize;
		int len;
		TElASN1ConstrainedTag tld;
		boolean valid;
		int delta0;
		int i;
		byte [][] tmpByteArrayArray0;
		Object [] tmpObjArray;

		Result = -1;
		try
		{
			tld = TElASN1ConstrainedTag.createInstance();
			try
			{
				// A valid key parses to one constructed element with at least 9 children; fields
				// beyond the ninth are ignored.
				valid = tld.loadFromBuffer(keyBlob) && tld.getCount() == 1 && tld.getField(0).getIsConstrained()
						&& ((TElASN1ConstrainedTag)(tld.getField(0))).getCount() >= 9;
				if (valid)
				{
					// Any constructed field among the first nine makes the input invalid, since
					// each is read below as a simple tag.
					for (i = 0; i <= 8; ++i)
					{
						if (((TElASN1ConstrainedTag)(tld.getField(0))).getField(i).getIsConstrained())
						{
							valid = false;
							break;
						}
					}
				}

				if (valid)
				{
					// modulus
					modulus = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tld.getField(0))).getField(1))).getContent();

					// Leading zeros are stripped so keySize reflects the real modulus: 129 content
					// bytes starting with 00 give 128 bytes and keySize 1024.
					delta0 = 0;
					while (((modulus != null ? modulus.length : 0) - 1 >= delta0 && (modulus[delta0] & 255) == 0))
					{
						++delta0;
					}

					modulus = SBBufferUtils.cloneArray(modulus, delta0, (modulus != null ? modulus.length : 0) - delta0);

					keySize = (modulus != null ? modulus.length : 0) << 3;

					// RSAPUBKEY: magic "RSA2" and the key length in bits
					buf[0][bufPos] = (byte)(0x52);
					buf[0][bufPos + 1] = (byte)(0x53);
					buf[0][bufPos + 2] = (byte)(0x41);
					buf[0][bufPos + 3] = (byte)(0x32);
					buf[0][bufPos + 4] = (byte)(keySize & 255);
					buf[0][bufPos + 5] = (byte)((keySize >> 8) & 255);
					buf[0][bufPos + 6] = (byte)((keySize >> 16) & 255);
					buf[0][bufPos + 7] = (byte)((keySize >> 24) & 255);

					// public exponent, stored as a little-endian 32-bit value
					pubExponent = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tld.getField(0))).getField(2))).getContent();
					// Exponents longer than 4 bytes skip everything below, leaving Result at -1
					// after the struct's first 8 bytes have been written.
					len = pubExponent != null ? pubExponent.length : 0;
					if (len <= 4)
					{
						if (len < 4)
						{
							// Shorter exponents are left-padded to 4 bytes: 01 00 01 becomes 00 01
							// 00 01.
							oldp = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(oldp, new byte [4], false, true);
							org.freepascal.rtl.system.fillchar(oldp, 4, (byte)0);
							SBBufferUtils.sbMove(pubExponent, 0, oldp, 4 - len, len);
							pubExponent = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(pubExponent, new byte [4], false, true);
							SBBufferUtils.sbMove(oldp, 0, pubExponent, 0, 4);
						}

						// Bytes are stored in reverse to make the value little-endian: 00 01 00 01
						// is written as 01 00 01 00.
						buf[0][bufPos + 8] = (byte)((int)(pubExponent[3]) & 255);
						buf[0][bufPos + 9] = (byte)((int)(pubExponent[2]) & 255);
						buf[0][bufPos + 10] = (byte)((int)(pubExponent[1]) & 255);
						buf[0][bufPos + 11] = (byte)((int)(pubExponent[0]) & 255);

						delta0 = bufPos + 12;
						len = modulus != null ? modulus.length : 0;
						for (i = 0; i < len; ++i)
						{
							buf[0][delta0 + i] = (byte)((int)(modulus[len - i - 1]) & 255);
						}
						delta0 = delta0 + len;

						// the CRT values take half of the modulus length each
						halfSize = keySize >>> 4;

						// prime1 (p)
						p = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tld.getField(0))).getField(4))).getContent();
						// halfSize is the modulus byte count halved, for example 64 for a 1024-bit
						// key; each of the five CRT values is stripped of leading zeros and padded
						// back to this width.
						i = 0;
						while (((p != null ? p.length : 0) > i && (p[i] & 255) == 0))
						{
							++i;
						}
						p = SBBufferUtils.cloneArray(p, i, (p != null ? p.length : 0));
						len = p != null ? p.length : 0;
						// Only shorter values are padded; a value longer than halfSize is written
						// at full length, which would shift every later offset.
						if (len < halfSize)
						{
							oldp = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(oldp, new byte [halfSize], false, true);
							SBBufferUtils.zeroBytes(oldp);
							SBBufferUtils.sbMove(p, 0, oldp, halfSize - len, len);
							p = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(p, new byte [halfSize], false, true);
							SBBufferUtils.sbMove(oldp, 0, p, 0, halfSize);
						}
						len = p != null ? p.length : 0;
						for (i = 0; i < len; ++i)
						{
							buf[0][delta0 + i] = (byte)((int)(p[len - i - 1]) & 255);
						}
						delta0 = delta0 + len;

						// prime2 (q)
						q = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tld.getField(0))).getField(5))).getContent();
						i = 0;
						while (((q != null ? q.length : 0) > i && (q[i] & 255) == 0))
						{
							++i;
						}
						q = SBBufferUtils.cloneArray(q, i, (q != null ? q.length : 0));
						len = q != null ? q.length : 0;
						if (len < halfSize)
						{
							oldp = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(oldp, new byte [halfSize], false, true);
							SBBufferUtils.zeroBytes(oldp);
							SBBufferUtils.sbMove(q, 0, oldp, halfSize - len, len);
							q = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(q, new byte [halfSize], false, true);
							SBBufferUtils.sbMove(oldp, 0, q, 0, halfSize);
						}
						len = q != null ? q.length : 0;
						for (i = 0; i < len; ++i)
						{
							buf[0][delta0 + i] = (byte)((int)(q[len - i - 1]) & 255);
						}
						delta0 = delta0 + len;

						// exponent1
						exponent1 = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tld.getField(0))).getField(6))).getContent();
						i = 0;
						while (((exponent1 != null ? exponent1.length : 0) > i && (exponent1[i] & 255) == 0))
						{
							++i;
						}
						exponent1 = SBBufferUtils.cloneArray(exponent1, i, (exponent1 != null ? exponent1.length : 0));
						len = exponent1 != null ? exponent1.length : 0;
						if (len < halfSize)
						{
							oldp = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(oldp, new byte [halfSize], false, true);
							SBBufferUtils.zeroBytes(oldp);
							SBBufferUtils.sbMove(exponent1, 0, oldp, halfSize - len, len);
							exponent1 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(exponent1, new byte [halfSize], false, true);
							SBBufferUtils.sbMove(oldp, 0, exponent1, 0, halfSize);
						}
						len = exponent1 != null ? exponent1.length : 0;
						for (i = 0; i < len; ++i)
						{
							buf[0][delta0 + i] = (byte)((int)(exponent1[len - i - 1]) & 255);
						}
						delta0 = delta0 + len;

						// exponent2
						exponent2 = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tld.getField(0))).getField(7))).getContent();
						i = 0;
						while (((exponent2 != null ? exponent2.length : 0) > i && (exponent2[i] & 255) == 0))
						{
							++i;
						}
						exponent2 = SBBufferUtils.cloneArray(exponent2, i, (exponent2 != null ? exponent2.length : 0));
						len = exponent2 != null ? exponent2.length : 0;
						if (len < halfSize)
						{
							oldp = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(oldp, new byte [halfSize], false, true);
							SBBufferUtils.zeroBytes(oldp);
							SBBufferUtils.sbMove(exponent2, 0, oldp, halfSize - len, len);
							exponent2 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(exponent2, new byte [halfSize], false, true);
							SBBufferUtils.sbMove(oldp, 0, exponent2, 0, halfSize);
						}
						len = exponent2 != null ? exponent2.length : 0;
						for (i = 0; i < len; ++i)
						{
							buf[0][delta0 + i] = (byte)((int)(exponent2[len - i - 1]) & 255);
						}
						delta0 = delta0 + len;

						// coefficient
						coeff = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tld.getField(0))).getField(8))).getContent();
						i = 0;
						while (((coeff != null ? coeff.length : 0) > i && (coeff[i] & 255) == 0))
						{
							++i;
						}
						coeff = SBBufferUtils.cloneArray(coeff, i, (coeff != null ? coeff.length : 0));
						len = coeff != null ? coeff.length : 0;
						if (len < halfSize)
						{
							oldp = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(oldp, new byte [halfSize], false, true);
							SBBufferUtils.zeroBytes(oldp);
							SBBufferUtils.sbMove(coeff, 0, oldp, halfSize - len, len);
							coeff = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(coeff, new byte [halfSize], false, true);
							SBBufferUtils.sbMove(oldp, 0, coeff, 0, halfSize);
						}
						len = coeff != null ? coeff.length : 0;
						for (i = 0; i < len; ++i)
						{
							buf[0][delta0 + i] = (byte)((int)(coeff[len - i - 1]) & 255);
						}
						delta0 = delta0 + len;

						// private exponent, padded to the full modulus length
						privExponent = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tld.getField(0))).getField(3))).getContent();
						i = 0;
						while (((privExponent != null ? privExponent.length : 0) > i && (privExponent[i] & 255) == 0))
						{
							++i;
						}
						privExponent = SBBufferUtils.cloneArray(privExponent, i, (privExponent != null ? privExponent.length : 0));
						len = privExponent != null ? privExponent.length : 0;
						// The private exponent is padded to the full modulus byte count, keySize
						// >>> 3, rather than to halfSize.
						if (len < keySize >>> 3)
						{
							oldp = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(oldp, new byte [keySize >>> 3], false, true);
							SBBufferUtils.zeroBytes(oldp);
							SBBufferUtils.sbMove(privExponent, 0, oldp, (keySize >>> 3) - len, len);
							privExponent = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(privExponent, new byte [keySize >>> 3], false, true);
							SBBufferUtils.sbMove(oldp, 0, privExponent, 0, keySize >>> 3);
						}
						len = privExponent != null ? privExponent.length : 0;
						for (i = 0; i < len; ++i)
						{
							buf[0][delta0 + i] = (byte)((int)(privExponent[len - i - 1]) & 255);
						}
						delta0 = delta0 + len;

						// The count excludes the 8-byte header; writeMSKeyBlob adds it.
						Result = delta0 - bufPos;
					}
				}
			}
			finally
			{
				// The ASN.1 tree is freed before the byte arrays, each of which is released in the
				// outer finally.
				tmpObjArray = new Object[]{ tld };
				SBUtils.freeAndNil(tmpObjArray);
				tld = (TElASN1ConstrainedTag) tmpObjArray[0];
			}
		}
		finally
		{
			tmpByteArrayArray0 = new byte[][]{ modulus };
			SBUtils.releaseArray(tmpByteArrayArray0);
			modulus = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ p };
			SBUtils.releaseArray(tmpByteArrayArray0);
			p = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ q };
			SBUtils.releaseArray(tmpByteArrayArray0);
			q = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ exponent1 };
			SBUtils.releaseArray(tmpByteArrayArray0);
			exponent1 = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ exponent2 };
			SBUtils.releaseArray(tmpByteArrayArray0);
			exponent2 = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ coeff };
			SBUtils.releaseArray(tmpByteArrayArray0);
			coeff = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ privExponent };
			SBUtils.releaseArray(tmpByteArrayArray0);
			privExponent = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ oldp };
			SBUtils.releaseArray(tmpByteArrayArray0);
			oldp = tmpByteArrayArray0[0];
		}

		return Result;
	}

	/**
	 * Wraps a 32-byte GOST private key under a KEK built from the static array and a fresh 8-byte
	 * random ukm, then DER-encodes the wrapping. The encoding holds the ukm, the wrapped key with
	 * its MAC, and algorithm parameters from oid, followed by a 4-byte zero octet string. It
	 * copies the encoding to buf[0] at bufPos and returns 98 only when the encoding is exactly 98
	 * bytes long; otherwise it returns 0.
	 */
	static final int writeCPGOSTPrivateKey(byte [] privKey, byte [][] buf, int bufPos, TElAlgorithmIdentifier oid)
	{
		int Result;
		byte [] ukm = new byte [0];
		byte [] mac = new byte [0];
		byte [] zeroes = new byte [0];
		byte [] key = new byte [0];
		byte [] wrappedKey = new byte [0];
		byte [] kek = new byte [0];
		byte [] scratch = new byte [0];
		byte [] encoded = new byte [0];
		int encodedSize;
		TElASN1ConstrainedTag keyTag;
		TElASN1ConstrainedTag seqTag;
		TElASN1ConstrainedTag wrapTag;
		TElASN1ConstrainedTag paramsTag;
		byte [][] tmpByteArrayArray0;
		byte [][] tmpByteArrayArray1;
		int [] tmpIntArray0;
		int [] tmpIntArray1;
		Object [] tmpObjArray;

		Result = 0;
		// A null key or any length other than 32 returns 0 before anything is allocated.
		if (privKey == null || privKey.length != 32)
		{
			return Result;
		}

		try
		{
			ukm = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(ukm, new byte [8], false, true);
			mac = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(mac, new byte [4], false, true);
			zeroes = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(zeroes, new byte [4], false, true);
			key = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(key, new byte [32], false, true);
			kek = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(kek, new byte [32], false, true);
			scratch = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(scratch, new byte [32], false, true);
			wrappedKey = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(wrappedKey, new byte [32], false, true);

			// A new ukm is drawn on every call, so two calls on the same key give different blobs.
			SBRandom.sbRndGenerate(ukm, 8);
			SBBufferUtils.sbMove(privKey, 0, key, 0, 32);
			// The KEK is a copy of the static array, so the wrap never alters shared state.
			SBBufferUtils.sbMove(writeCPGOSTPrivateKeyKekPassword, 0, kek, 0, 32);

			tmpByteArrayArray0 = new byte[][]{ wrappedKey };
			tmpIntArray0 = new int[]{ 32 };
			tmpByteArrayArray1 = new byte[][]{ mac };
			tmpIntArray1 = new int[]{ 4 };
			// The wrap yields a 32-byte wrapped key and a 4-byte MAC; if it fails, Result stays 0
			// and nothing is written to buf.
			boolean wrapped = SBGOST2814789.keyWrapCryptoPro(ukm, key, kek, tmpByteArrayArray0, tmpIntArray0, tmpByteArrayArray1, tmpIntArray1);
			wrappedKey = tmpByteArrayArray0[0];
			mac = tmpByteArrayArray1[0];

			if (wrapped)
			{
				zeroes[0] = 0;
				zeroes[1] = 0;
				zeroes[2] = 0;
				zeroes[3] = 0;

				// The tree is a SEQUENCE of an inner SEQUENCE and an OCTET STRING; the inner one
				// holds the ukm OCTET STRING, a wrapped-key SEQUENCE and a [0] parameters element.
				keyTag = TElASN1ConstrainedTag.createInstance();
				try
				{
					keyTag.setTagId((byte)(0x30));
					keyTag.addField(true);
					keyTag.addField(false);

					seqTag = (TElASN1ConstrainedTag) keyTag.getField(0);
					seqTag.setTagId((byte)(0x30));
					seqTag.addField(false);
					seqTag.addField(true);
					seqTag.addField(true);
					((TElASN1SimpleTag) seqTag.getField(0)).setTagId((byte)(4));
					((TElASN1SimpleTag) seqTag.getField(0)).setContent(ukm);

					// wrapped key and its MAC
					wrapTag = (TElASN1ConstrainedTag) seqTag.getField(1);
					wrapTag.setTagId((byte)(0x30));
					wrapTag.addField(false);
					wrapTag.getField(0).setTagId((byte)(4));
					((TElASN1SimpleTag) wrapTag.getField(0)).setContent(wrappedKey);
					wrapTag.addField(false);
					wrapTag.getField(1).setTagId((byte)(4));
					((TElASN1SimpleTag) wrapTag.getField(1)).setContent(mac);

					// algorithm parameters
					paramsTag = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) keyTag.getField(0)).getField(2);
					// The parameters element is tagged 0xA0 and holds a BIT STRING with fixed
					// content, then the algorithm identifier from oid, also retagged 0xA0.
					paramsTag.setTagId((byte)(0xA0));
					paramsTag.addField(false);
					paramsTag.getField(0).setTagId((byte)(3));
					((TElASN1SimpleTag) paramsTag.getField(0)).setContent(SBUtils.bytesOfString(""));
					paramsTag.addField(true);
					oid.saveToTag((TElASN1ConstrainedTag) paramsTag.getField(1));
					paramsTag.getField(1).setTagId((byte)(0xA0));
					// When the identifier's second child has three elements, the third is removed,
					// which changes the encoded length the 98-byte check depends on.
					if (((TElASN1ConstrainedTag) paramsTag.getField(1)).getCount() >= 2
							&& ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) paramsTag.getField(1)).getField(1)).getCount() == 3)
					{
						((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) paramsTag.getField(1)).getField(1)).removeField(2);
					}

					((TElASN1SimpleTag) keyTag.getField(1)).setTagId((byte)(4));
					((TElASN1SimpleTag) keyTag.getField(1)).setContent(zeroes);

					// the first call only reports the needed size
					tmpByteArrayArray0 = new byte[][]{ encoded };
					tmpIntArray0 = new int[]{ 0 };
					keyTag.saveToBuffer(tmpByteArrayArray0, tmpIntArray0);
					encoded = tmpByteArrayArray0[0];
					encodedSize = tmpIntArray0[0];
					encoded = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(encoded, new byte [encodedSize], false, true);

					tmpByteArrayArray0 = new byte[][]{ encoded };
					tmpIntArray0 = new int[]{ encodedSize };
					// The second save fills a buffer of exactly the size the first call reported.
					keyTag.saveToBuffer(tmpByteArrayArray0, tmpIntArray0);
					encoded = tmpByteArrayArray0[0];
					encodedSize = tmpIntArray0[0];
					encoded = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(encoded, new byte [encodedSize], false, true);
				}
				finally
				{
					tmpObjArray = new Object[]{ keyTag };
					SBUtils.freeAndNil(tmpObjArray);
					keyTag = (TElASN1ConstrainedTag) tmpObjArray[0];
				}

				// 98 bytes is the layout parseMSKeyBlob's fixed offsets assume; with two-byte tag
				// and length headers the ukm starts 6 bytes in, the wrapped key 18 bytes in and
				// the MAC 52 bytes in.
				if (encodedSize == 98)
				{
					SBBufferUtils.sbMove(encoded, 0, buf[0], bufPos, encodedSize);
					Result = 98;
				}
			}
		}
		finally
		{
			// The key copy, KEK copy, wrapped key and encoding are all released in finally,
			// including when wrapping fails.
			tmpByteArrayArray0 = new byte[][]{ ukm };
			SBUtils.releaseArray(tmpByteArrayArray0);
			ukm = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ mac };
			SBUtils.releaseArray(tmpByteArrayArray0);
			mac = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ zeroes };
			SBUtils.releaseArray(tmpByteArrayArray0);
			zeroes = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ key };
			SBUtils.releaseArray(tmpByteArrayArray0);
			key = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ wrappedKey };
			SBUtils.releaseArray(tmpByteArrayArray0);
			wrappedKey = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ kek };
			SBUtils.releaseArray(tmpByteArrayArray0);
			kek = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ scratch };
			SBUtils.releaseArray(tmpByteArrayArray0);
			scratch = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ encoded };
			SBUtils.releaseArray(tmpByteArrayArray0);
			encoded = tmpByteArrayArray0[0];
		}
		return Result;
	}

	/**
	 * Writes a private key blob for the key type given by oid. RSA and DSA identifiers go to
	 * writeMSKeyBlob; a GOST identifier produces a 16-byte header followed by the 98-byte wrapped
	 * key; any other identifier sets bufSize to 0 and returns false.
	 */
	public static final boolean writeMSKeyBlobEx(byte [] privKey, byte [][] buf,  int [] bufSize, TElAlgorithmIdentifier oid)
	{
		boolean Result;
		int algId;
		int written;
		byte [] italic = new byte [0];

		try
		{
			if (oid instanceof TElRSAAlgorithmIdentifier)
			{
				Result = writeMSKeyBlob(privKey, buf, bufSize, SB_KEY_BLOB_RSA);
			}
			else
			{
				if (oid instanceof TElDSAAlgorithmIdentifier)
				{
					Result = writeMSKeyBlob(privKey, buf, bufSize, SB_KEY_BLOB_DSS);
				}
				else
				{
					if (oid instanceof TElGOST3410AlgorithmIdentifier)
					{
						// GOST output is always 16 + 98 = 114 bytes; with less room that size is
						// reported and false returned.
						if (bufSize[0] < 16 + 98)
						{
							bufSize[0] = 16 + 98;
							Result = false;
						}
						else
						{
							// The blob is built in a local 114-byte array and copied to buf[0]
							// only on success, so a failed wrap leaves the caller's buffer
							// unchanged.
							italic = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(italic, new byte [114], false, true);
							italic[0] = MS_PRIVATEKEYBLOB;
							italic[1] = MS_VERSION;
							italic[2] = 0;
							italic[3] = 0;
							algId = 0;
							// The algorithm id depends on which GOST OID oid carries; an unmatched
							// OID leaves it 0.
							if (SBBufferUtils.compareContent(oid.getAlgorithmOID(), SBConstants.SB_OID_GOST_R3410_1994))
							{
								algId = 0x1E2E0000;
							}
							else
							{
								if (SBBufferUtils.compareContent(oid.getAlgorithmOID(), SBConstants.SB_OID_GOST_R3410_2001))
								{
									algId = 0x232E0000;
								}
							}

							// The id is written high byte first, so 0x1E2E0000 becomes 1E 2E 00
							// 00, which parsePublicKeyStruc reads back little-endian as 0x2E1E.
							italic[4] = (byte)((algId >> 24) & 255);
							italic[5] = (byte)((algId >> 16) & 255);
							italic[6] = (byte)((algId >> 8) & 255);
							italic[7] = (byte)(algId & 255);
							// Bytes 8..11 hold a fixed four-byte marker; parseMSKeyBlob compares
							// the same offsets against its own marker constant.
							italic[8] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(0) & 255);
							italic[9] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(1) & 255);
							italic[10] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(2) & 255);
							italic[11] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(3) & 255);
							// Offset 12 carries MS_CP_VERSION, the value parseMSKeyBlob checks for
							// before unwrapping.
							italic[12] = MS_CP_VERSION;
							italic[13] = 0;
							italic[14] = 0;
							italic[15] = 0;

							byte [][] tmpByteArrayArray0 = new byte[][]{ italic };
							// The key body is written at offset 16, right after the header built
							// above.
							written = writeCPGOSTPrivateKey(privKey, tmpByteArrayArray0, 16, oid);
							italic = tmpByteArrayArray0[0];
							// A zero result means the key was not 32 bytes, the wrap failed or the
							// encoding was not 98 bytes; bufSize is then set to 0.
							if (written <= 0)
							{
								bufSize[0] = 0;
								Result = false;
							}
							else
							{
								bufSize[0] = written + 16;
								// buf[0] must already hold 114 bytes, because the copy writes into
								// the caller's array without resizing it.
								SBBufferUtils.sbMove(italic, 0, buf[0], 0, bufSize[0]);
								Result = true;
							}
						}
					}
					else
					{
						bufSize[0] = 0;
						Result = false;
					}
				}
			}
		}
		finally
		{
			byte [][] tmpByteArrayArray1 = new byte[][]{ italic };
			SBUtils.releaseArray(tmpByteArrayArray1);
			italic = tmpByteArrayArray1[0];
		}

		return Result;
	}

	/**
	 * Parses a complete blob in buf and writes the key to s1[0]: an ASN.1 RSA public or private
	 * key, an ASN.1 DSA private key, a 32-byte unwrapped GOST key, or the raw bytes after the
	 * header for other blob types. len1 is in/out: it gives the room in s1[0] for the GOST and raw
	 * paths, and on return it holds the size produced or needed. blobType receives the header
	 * type.
	 */
	public static final int parseMSKeyBlob(byte [] buf, byte [][] s1, int [] len1, int [] blobType)
	{
		int Result;
		int bufSize;
		int dataSize;
		int bslBlobType;
		int bslAIA;
		int keyBits;
		int pubExp;
		int modLen;
		int halfLen;
		int i;
		byte [] pairs = new byte [0];
		byte [] modulus = new byte [0];
		byte [] privExponent = new byte [0];
		byte [] prime1 = new byte [0];
		byte [] prime2 = new byte [0];
		byte [] exponent1 = new byte [0];
		byte [] exponent2 = new byte [0];
		byte [] coeff = new byte [0];
		byte [] iv = new byte [0];
		byte [] kek = new byte [0];
		byte [] encryptedKey = new byte [0];
		byte [] decryptedKey = new byte [0];
		byte [] mac = new byte [0];
		byte [] ms = new byte [0];
		byte [][] tmpByteArrayArray0;
		int [] tmpIntArray0;
		int [] tmpIntArray1;

		// blobType and Result are set before any check, so a buffer shorter than 8 bytes yields
		// type 0 and INVALID_FORMAT.
		blobType[0] = 0;
		Result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
		try
		{
			// pairs receives the public exponent as four big-endian bytes for encodeRSAPublicKey
			// and SBRSA.encodePrivateKey.
			pairs = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(pairs, new byte [4], false, true);
			bufSize = (buf != null) ? buf.length : 0;

			if (bufSize >= 8)
			{
				tmpIntArray0 = new int[1];
				tmpIntArray1 = new int[1];
				Result = parsePublicKeyStruc(buf, 0, tmpIntArray0, tmpIntArray1);
				bslBlobType = tmpIntArray0[0];
				blobType[0] = bslBlobType;
				bslAIA = tmpIntArray1[0];

				if (Result == 0)
				{
					// dataSize counts the bytes after the 8-byte header; the GOST check below
					// requires exactly 106.
					dataSize = bufSize - 8;

					if (bslBlobType == MS_PUBLICKEYBLOB || bslBlobType == MS_PRIVATEKEYBLOB)
					{
						Result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
						// Public and private blobs need at least the 12-byte RSA struct; shorter
						// data returns INVALID_FORMAT.
						if (dataSize >= 12)
						{
							// Both algorithm ids route to the RSA path, so an RSA blob written
							// with either id is accepted.
							if (bslAIA == 0xA400 || bslAIA == 0x2400)
							{
								// RSA
								tmpIntArray0 = new int[1];
								tmpIntArray1 = new int[1];
								Result = parseRSAPUBKEY(buf, 8, bslBlobType, tmpIntArray0, tmpIntArray1);
								keyBits = tmpIntArray0[0];
								pubExp = tmpIntArray1[0];

								if (Result == 0)
								{
									// The little-endian exponent becomes big-endian bytes: 65537
									// gives 00 01 00 01.
									pairs[0] = (byte)((pubExp >>> 24) & 255);
									pairs[1] = (byte)((pubExp >>> 16) & 255);
									pairs[2] = (byte)((pubExp >>> 8) & 255);
									pairs[3] = (byte)(pubExp & 255);

									Result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
									// modLen is the modulus byte count: 1024 bits give 128.
									modLen = keyBits >>> 3;
									// The modulus starts at offset 20 (8-byte header plus 12-byte
									// struct), so 128 modulus bytes require at least 148 bytes of
									// buffer.
									if (modLen <= bufSize - 20)
									{
										if (blobType[0] == MS_PUBLICKEYBLOB)
										{
											modulus = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(modulus, new byte [modLen], false, true);
											for (i = 0; i < modLen; ++i)
											{
												// Reading from the end of the modulus region
												// reverses the little-endian blob value into
												// big-endian order.
												modulus[i] = (byte)((int)(buf[20 + modLen - i - 1]) & 255);
											}

											tmpByteArrayArray0 = new byte[][]{ s1[0] };
											tmpIntArray0 = new int[]{ len1[0] };
											boolean tmpBool;
											tmpBool = encodeRSAPublicKey(modulus, pairs, tmpByteArrayArray0, tmpIntArray0);
											s1[0] = tmpByteArrayArray0[0];
											len1[0] = tmpIntArray0[0];

											// A false result from the encoder is reported as
											// BUFFER_TOO_SMALL, whatever its cause.
											Result = tmpBool ? 0 : SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
										}
										else
										{
											// halfLen is the CRT value width, a quarter of keyBits
											// in bits halved again: 1024 bits give 64 bytes.
											halfLen = keyBits >>> 4;
											// The body after offset 20 is 2 * modLen + 5 * halfLen
											// bytes, which equals keyBits/2 + keyBits/16; for 1024
											// bits that is 512 + 64 = 576, so buf needs at least
											// 596 bytes.
											if ((long)(keyBits >>> 1) + halfLen <= (long)bufSize - 20)
											{
												modulus = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(modulus, new byte [modLen], false, true);
												privExponent = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(privExponent, new byte [modLen], false, true);
												prime1 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(prime1, new byte [halfLen], false, true);
												prime2 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(prime2, new byte [halfLen], false, true);
												exponent1 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(exponent1, new byte [halfLen], false, true);
												exponent2 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(exponent2, new byte [halfLen], false, true);
												coeff = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(coeff, new byte [halfLen], false, true);

												// little-endian values in order: modulus, prime1, prime2, exponent1, exponent2, coefficient, private exponent
												for (i = 0; i < modLen; ++i)
												{
													modulus[i] = (byte)((int)(buf[20 + modLen - i - 1]) & 255);
													// The private exponent is the last value: for 1024
													// bits it spans offsets 468 to 595, and index i
													// reads it from its end backwards.
													privExponent[i] = (byte)((int)(buf[20 + ((modLen << 1) + halfLen * 5) - i - 1]) & 255);
												}
												for (i = 0; i < halfLen; ++i)
												{
													prime1[i] = (byte)((int)(buf[20 + (modLen + halfLen) - i - 1]) & 255);
													prime2[i] = (byte)((int)(buf[20 + ((halfLen << 1) + modLen) - i - 1]) & 255);
													// keyBits * 3 >>> 4 equals 3 * halfLen, so exponent1
													// ends at 20 + modLen + 3 * halfLen; for 1024 bits
													// it spans offsets 276 to 339, and coefficient
													// similarly spans 404 to 467.
													exponent1[i] = (byte)((int)(buf[20 + ((keyBits * 3 >>> 4) + modLen) - i - 1]) & 255);
													exponent2[i] = (byte)((int)(buf[20 + ((halfLen << 2) + modLen) - i - 1]) & 255);
													coeff[i] = (byte)((int)(buf[20 + ((keyBits * 5 >>> 4) + modLen) - i - 1]) & 255);
												}

												tmpByteArrayArray0 = new byte[][]{ s1[0] };
												tmpIntArray0 = new int[]{ len1[0] };
												boolean tmpBool;
												// The ASN.1 private key is written through
												// one-element arrays into s1/len1, so the encoder
												// can replace s1[0] or report its size in len1.
												tmpBool = SBRSA.encodePrivateKey(modulus, pairs, privExponent, prime1, prime2, exponent1, exponent2, coeff, tmpByteArrayArray0, tmpIntArray0);
												s1[0] = tmpByteArrayArray0[0];
												len1[0] = tmpIntArray0[0];

												Result = tmpBool ? 0 : SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
											}
										}
									}
								}
							}
							else if (bslAIA == 0x2200)
							{
								// DSS
								tmpIntArray0 = new int[1];
								// keyBits comes from the DSSPUBKEY bit length and is converted to
								// the byte width of p and g.
								parseDSSPUBKEY(buf, 8, tmpIntArray0);
								modLen = tmpIntArray0[0] >>> 3;
								// The private body begins at offset 16 and needs 2 * modLen + 40
								// bytes: for 1024 bits, 296 bytes, so the buffer must be at least
								// 312 bytes long.
								if ((modLen << 1) + 40 <= bufSize - 16)
								{
									Result = dss2PrivateKey(buf, 16, modLen, s1, len1);
								}
							}
							else if (bslAIA == 0x2E1E || bslAIA == 0x2E23)
							{
								// GOST R 34.10 key wrapped with the CryptoPro algorithm
								if (len1[0] >= 32)
								{
									// 106 is 114 minus the 8-byte header, the exact size
									// writeMSKeyBlobEx produces for GOST keys.
									if (dataSize == 106)
									{
										ms = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(ms, new byte [4], false, true);
										SBBufferUtils.sbMove(buf, 8, ms, 0, 4);
										// The four bytes at offset 8 must match a fixed marker;
										// otherwise Result stays INVALID_FORMAT.
										if (SBBufferUtils.compareMem(ms, 0, SBUtils.bytesOfString(""), 0, 4))
										{
											SBBufferUtils.sbMove(buf, 12, ms, 0, 4);
											// Offset 12 must hold 32, the MS_CP_VERSION value the
											// writer places there.
											if ((ms[0] & 255) == 32)
											{
												iv = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(iv, new byte [8], false, true);
												mac = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(mac, new byte [4], false, true);
												kek = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(kek, new byte [32], false, true);
												encryptedKey = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(encryptedKey, new byte [32], false, true);
												decryptedKey = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(decryptedKey, new byte [32], false, true);

												// The ukm is read as the IV at offset 22, the
												// wrapped key at 34 and the MAC at 68: the 98-byte
												// encoding starts at 16 and each nested header takes
												// two bytes.
												SBBufferUtils.sbMove(buf, 22, iv, 0, 8);
												SBBufferUtils.sbMove(buf, 34, encryptedKey, 0, 32);
												SBBufferUtils.sbMove(buf, 68, mac, 0, 4);
												SBBufferUtils.sbMove(parseMSKeyBlobKekPassword, 0, kek, 0, 32);

												tmpByteArrayArray0 = new byte[][]{ decryptedKey };
												tmpIntArray0 = new int[]{ dataSize };
												boolean tmpBool2;
												// Unwrapping uses a KEK copied from the static
												// array; a MAC mismatch or other failure leaves
												// Result as INVALID_FORMAT.
												tmpBool2 = SBGOST2814789.keyUnwrapCryptoPro(iv, encryptedKey, kek, mac, tmpByteArrayArray0, tmpIntArray0);
												decryptedKey = tmpByteArrayArray0[0];
												if (tmpBool2)
												{
													// s1[0] must hold at least 32 bytes, which the
													// len1[0] >= 32 check above is meant to guarantee.
													SBBufferUtils.sbMove(decryptedKey, 0, s1[0], 0, 32);
													len1[0] = 32;
													Result = 0;
												}
											}
										}
									}
								}
								else
								{
									// With less than 32 bytes of room, the needed size is reported
									// without any parsing of the GOST data.
									len1[0] = 32;
									Result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
								}
							}
							else
							{
								// Public or private blobs with an unrecognised algorithm id return
								// success without writing anything to s1 or len1.
								Result = 0;
							}
						}
					}
					else
					{
						// Simple and plain-text blobs are copied verbatim after the header when
						// s1[0] has room for dataSize bytes.
						Result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
						if (len1[0] >= dataSize)
						{
							SBBufferUtils.sbMove(buf, 8, s1[0], 0, dataSize);
							Result = 0;
						}
						// len1 is set to dataSize whether or not the copy happened, so a failing
						// caller learns the size it needs.
						len1[0] = dataSize;
					}
				}
			}
		}
		finally
		{
			// Every temporary, including the unwrapped key, is released in finally on all paths.
			tmpByteArrayArray0 = new byte[][]{ modulus };
			SBUtils.releaseArray(tmpByteArrayArray0);
			modulus = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ privExponent };
			SBUtils.releaseArray(tmpByteArrayArray0);
			privExponent = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ prime1 };
			SBUtils.releaseArray(tmpByteArrayArray0);
			prime1 = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ prime2 };
			SBUtils.releaseArray(tmpByteArrayArray0);
			prime2 = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ exponent1 };
			SBUtils.releaseArray(tmpByteArrayArray0);
			exponent1 = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ exponent2 };
			SBUtils.releaseArray(tmpByteArrayArray0);
			exponent2 = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ coeff };
			SBUtils.releaseArray(tmpByteArrayArray0);
			coeff = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ iv };
			SBUtils.releaseArray(tmpByteArrayArray0);
			iv = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ kek };
			SBUtils.releaseArray(tmpByteArrayArray0);
			kek = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ encryptedKey };
			SBUtils.releaseArray(tmpByteArrayArray0);
			encryptedKey = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ decryptedKey };
			SBUtils.releaseArray(tmpByteArrayArray0);
			decryptedKey = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ mac };
			SBUtils.releaseArray(tmpByteArrayArray0);
			mac = tmpByteArrayArray0[0];

			tmpByteArrayArray0 = new byte[][]{ ms };
			SBUtils.releaseArray(tmpByteArrayArray0);
			ms = tmpByteArrayArray0[0];
		}
		return Result;
	}

	/**
	 * Writes an RSA or DSS private blob: the estimate gates the buffer, an 8-byte header is
	 * written, and the body comes from writeRSAPrivateKey or writeDSSPrivateKey. keyBlob is the
	 * ASN.1 private key, and blobType selects the algorithm through SB_KEY_BLOB_RSA or
	 * SB_KEY_BLOB_DSS.
	 */
	public static final boolean writeMSKeyBlob(byte [] keyBlob, byte [][] buf, int [] bufSize, byte blobType)
	{
		boolean Result;
		int estimatedSize;
		int algId;
		int written;
		byte [][] tmpByteArrayArray0;

		Result = false;
		try
		{
			estimatedSize = estimateBlobSize(keyBlob, blobType);
		}
		catch (Exception e)
		{
			// Exceptions from estimateBlobSize are passed to the default handler, which decides
			// whether to rethrow; otherwise bufSize becomes 0 and false is returned.
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw e;
			}
			bufSize[0] = 0;
			return Result;
		}

		// The estimate can exceed the real output, so bufSize is a capacity check, and the true
		// size is set below only after writing.
		if (bufSize[0] >= estimatedSize)
		{
			buf[0][0] = MS_PRIVATEKEYBLOB;
			buf[0][1] = MS_VERSION;
			buf[0][2] = 0;
			buf[0][3] = 0;
			switch (blobType & 255)
			{
				case SB_KEY_BLOB_DSS:
					algId = 0x00220000;
					break;
				case SB_KEY_BLOB_RSA:
					algId = 0x00A40000;
					break;
				default:
					algId = 0;
					break;
			}
			// Writing the id high byte first makes 0x00A40000 appear as 00 A4 00 00, which
			// parsePublicKeyStruc reads back as 0xA400; 0x00220000 likewise becomes 0x2200.
			buf[0][4] = (byte)((algId >> 24) & 255);
			buf[0][5] = (byte)((algId >> 16) & 255);
			buf[0][6] = (byte)((algId >> 8) & 255);
			buf[0][7] = (byte)(algId & 255);

			if (algId == 0x00220000)
			{
				tmpByteArrayArray0 = new byte[][]{ buf[0] };
				written = writeDSSPrivateKey(keyBlob, tmpByteArrayArray0, 8);
				buf[0] = tmpByteArrayArray0[0];
			}
			else if (algId == 0x00A40000)
			{
				tmpByteArrayArray0 = new byte[][]{ buf[0] };
				written = writeRSAPrivateKey(keyBlob, tmpByteArrayArray0, 8);
				buf[0] = tmpByteArrayArray0[0];
			}
			else
			{
				written = -1;
			}

			// -1 marks a failed body write or an unknown selector; bufSize then keeps the caller's
			// value while the header bytes stay in buf.
			if (written != -1)
			{
				bufSize[0] = written + 8;
				Result = true;
			}
		}
		else
		{
			// An unknown selector estimates 0, so it passes the size check and fails later with
			// written -1.
			bufSize[0] = estimatedSize;
		}
		return Result;
	}

	/**
	 * Writes an RSA public blob at bufPos from the DER public key held in pubKey[pubKeyPos,
	 * pubKeyPos + pubKeySize): header, 12-byte struct, then the modulus little-endian. Only the
	 * RSA selector is accepted; bufSize reports the bytes written.
	 */
	public static final boolean writeMSPublicKeyBlob(byte [] pubKey, int pubKeyPos, int pubKeySize, byte [][] buf, int bufPos, int [] bufSize, byte blobType)
	{
		boolean Result;
		byte [] modulus = new byte [0];
		byte [] exponent = new byte [0];
		byte [] params = SBUtils.emptyArray();
		byte [] trimmedModulus;
		int modLen;
		int expLen;
		int len;
		int bslPubExp;
		int pubExp;
		int shift;
		int delta0;
		int i;
		byte [][] tmpModulus;
		byte [][] tmpExponent;
		byte [][] tmpParams;
		int [] tmpModLen;
		int [] tmpExpLen;

		Result = false;

		if ((blobType & 255) != SB_KEY_BLOB_RSA)
		{
			bufSize[0] = 0;
			return Result;
		}

		// The room required is twice the input size plus 1024, a fixed bound instead of the exact
		// output size.
		if (bufSize[0] < (pubKeySize << 1) + 1024)
		{
			bufSize[0] = (pubKeySize << 1) + 1024;
			return Result;
		}

		buf[0][bufPos] = MS_PUBLICKEYBLOB;
		buf[0][bufPos + 1] = MS_VERSION;
		buf[0][bufPos + 2] = 0;
		buf[0][bufPos + 3] = 0;

		switch (blobType & 255)
		{
			case SB_KEY_BLOB_DSS:
				bslPubExp = 0x00220000;
				break;
			case SB_KEY_BLOB_RSA:
				bslPubExp = 0x00A40000;
				break;
			default:
				bslPubExp = 0;
				break;
		}

		buf[0][bufPos + 4] = (byte)((bslPubExp >> 24) & 255);
		buf[0][bufPos + 5] = (byte)((bslPubExp >> 16) & 255);
		buf[0][bufPos + 6] = (byte)((bslPubExp >> 8) & 255);
		buf[0][bufPos + 7] = (byte)(bslPubExp & 255);
		// delta0 moves past the 8-byte header to where the RSA struct starts.
		delta0 = bufPos + 8;

		if (bslPubExp == 0x00A40000)
		{
			// the first call only reports the component sizes
			tmpModulus = new byte[][]{ modulus };
			tmpModLen = new int[]{ 0 };
			tmpExponent = new byte[][]{ exponent };
			tmpExpLen = new int[]{ 0 };
			tmpParams = new byte[][]{ params };
			// The first decode runs with zero lengths to learn the modulus and exponent sizes
			// before the arrays are allocated.
			SBRSA.decodePublicKey(SBBufferUtils.cloneArray(pubKey, pubKeyPos, pubKeySize), tmpModulus, tmpModLen, tmpExponent, tmpExpLen, tmpParams, true);
			modulus = tmpModulus[0];
			modLen = tmpModLen[0];
			exponent = tmpExponent[0];
			expLen = tmpExpLen[0];
			params = tmpParams[0];

			modulus = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(modulus, new byte [modLen], false, true);
			exponent = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(exponent, new byte [expLen], false, true);

			tmpModulus = new byte[][]{ modulus };
			tmpModLen = new int[]{ modLen };
			tmpExponent = new byte[][]{ exponent };
			tmpExpLen = new int[]{ expLen };
			tmpParams = new byte[][]{ params };
			// If this decode fails, false is returned with the header already written and bufSize
			// unchanged.
			boolean tmpBool3 = SBRSA.decodePublicKey(SBBufferUtils.cloneArray(pubKey, pubKeyPos, pubKeySize), tmpModulus, tmpModLen, tmpExponent, tmpExpLen, tmpParams, true);
			modulus = tmpModulus[0];
			modLen = tmpModLen[0];
			exponent = tmpExponent[0];
			expLen = tmpExpLen[0];
			params = tmpParams[0];

			if (tmpBool3)
			{
				// The bit length and written modulus use the trimmed length, so a DER modulus with
				// a leading zero still gives 1024 bits for 128 significant bytes.
				trimmedModulus = SBBufferUtils.trimLeadingZeros((byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(modulus, new byte [modLen], false, true));
				len = trimmedModulus != null ? trimmedModulus.length : 0;

				// big-endian exponent bytes to an integer
				pubExp = 0;
				shift = 0;
				for (i = expLen - 1; i >= 0; --i)
				{
					// Exponent bytes 01 00 01 give 0x01, then 0x00 shifted by 8, then 0x01 shifted
					// by 16, for 65537 in total.
					pubExp |= (exponent[i] & 255) << shift;
					shift += 8;
				}

				byte [][] tmpBuf = new byte[][]{ buf[0] };
				// The struct always fits here because the room check above exceeds 12, so the call
				// only writes and sets the size to 12.
				int [] tmpSize = new int[]{ 12 };
				writeRSAPUBKEY(MS_PUBLICKEYBLOB, len << 3, pubExp, tmpBuf, delta0, tmpSize);
				buf[0] = tmpBuf[0];
				delta0 = delta0 + tmpSize[0];

				// The modulus is written reversed, least significant byte first, right after the
				// struct.
				for (i = 0; i < len; ++i)
				{
					buf[0][delta0 + i] = (byte)((int)(trimmedModulus[len - i - 1]) & 255);
				}

				// The size counts from bufPos: a 128-byte modulus gives 8 + 12 + 128 = 148.
				bufSize[0] = delta0 + len - bufPos;
				Result = true;
			}
		}

		return Result;
	}

	/**
	 * Writes a DSS public blob at bufPos from big-endian p, q, g and y: header, magic, bit length,
	 * then p, q (20 bytes), g and y, each little-endian, and a seed struct. p's significant length
	 * sets the width of the g and y slots.
	 */
	public static final boolean writeMSDSSPublicKeyBlob(byte [] p, byte [] q, byte [] g, byte [] y, byte [][] buf, int bufPos, int [] bufSize)
	{
		boolean Result;
		int plen;
		int qlen;
		int glen;
		int ylen;
		int delta0;
		int count;
		int i;

		Result = false;
		// The room required is a fixed 1024 bytes, whatever the sizes of the values.
		if (bufSize[0] < 128 + 896)
		{
			bufSize[0] = 128 + 896;
			Result = false;
			return Result;
		}

		plen = (p != null) ? p.length : 0;
		qlen = (q != null) ? q.length : 0;
		glen = (g != null) ? g.length : 0;
		ylen = (y != null) ? y.length : 0;

		buf[0][bufPos] = MS_PUBLICKEYBLOB;
		buf[0][bufPos + 1] = MS_VERSION;
		buf[0][bufPos + 2] = 0;
		buf[0][bufPos + 3] = 0;
		// The id bytes 00 22 00 00 read back little-endian as 0x2200, the value parseMSKeyBlob
		// treats as DSS.
		buf[0][bufPos + 4] = (byte)(0x00);
		buf[0][bufPos + 5] = (byte)(0x22);
		buf[0][bufPos + 6] = (byte)(0x00);
		buf[0][bufPos + 7] = (byte)(0x00);

		buf[0][bufPos + 8] = (byte)('D');
		buf[0][bufPos + 9] = (byte)('S');
		buf[0][bufPos + 10] = (byte)('S');
		buf[0][bufPos + 11] = (byte)('1');

		// length of p without leading zero bytes
		delta0 = 0;
		while (plen > delta0 && p[delta0] == 0)
		{
			++delta0;
		}
		delta0 = plen - delta0;

		// The bit length uses p's significant byte count: a 129-byte p with a leading zero gives
		// delta0 128 and 1024 bits.
		i = delta0 << 3;
		buf[0][bufPos + 12] = (byte)(i & 255);
		buf[0][bufPos + 13] = (byte)((i >> 8) & 255);
		buf[0][bufPos + 14] = (byte)((i >> 16) & 255);
		buf[0][bufPos + 15] = (byte)((i >> 24) & 255);
		// The p, q, g and y regions (3 * delta0 + 20 bytes) are zeroed first, so shorter values
		// end with zero high-order bytes.
		SBBufferUtils.fillChar(buf[0], delta0 * 3 + 20, (byte)0, bufPos + 16);
		for (i = delta0 - 1; i >= 0; --i)
		{
			// p is reversed into its slot; only the significant delta0 bytes are read from the end
			// of p.
			buf[0][bufPos + 16 + i] = (byte)((int)(p[plen - i - 1]) & 255);
		}
		i = bufPos + 16 + delta0;

		// q takes at most 20 bytes
		for (count = (int)SBUtils.min(19L, qlen - 1); count >= 0; --count)
		{
			// q is written least significant byte first and capped at 20 bytes; a longer q keeps
			// only its low 20 bytes, and an empty q writes nothing.
			buf[0][i + count] = (byte)((int)(q[qlen - count - 1]) & 255);
		}
		i = i + 20;

		// g fills at most delta0 bytes; a g longer than p's significant length keeps only its
		// low-order bytes.
		for (count = (int)(SBUtils.min(delta0 & 0xffffffffL, glen) - 1L); count >= 0; --count)
		{
			buf[0][i + count] = (byte)((int)(g[glen - count - 1]) & 255);
		}
		i = i + delta0;

		// y follows the same rule as g, in its own delta0-byte slot.
		for (count = (int)(SBUtils.min(delta0 & 0xffffffffL, ylen) - 1L); count >= 0; --count)
		{
			buf[0][i + count] = (byte)((int)(y[ylen - count - 1]) & 255);
		}
		i = i + delta0;

		// DSSSEED: counter 0xFFFFFFFF and an empty seed
		buf[0][i] = (byte)(-1);
		buf[0][i + 1] = (byte)(-1);
		buf[0][i + 2] = (byte)(-1);
		buf[0][i + 3] = (byte)(-1);
		// The 20 seed bytes are zero, unlike writeDSSPrivateKey, which fills them randomly.
		SBBufferUtils.fillChar(buf[0], 20, (byte)0, i + 4);

		// The size counts from bufPos: with delta0 128 it is 16 + 384 + 20 + 24 = 444 bytes.
		bufSize[0] = i + 24 - bufPos;

		Result = true;
		return Result;
	}
}
