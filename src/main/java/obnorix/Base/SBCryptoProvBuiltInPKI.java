package obnorix.Base;

/**
 * Helpers of the built-in public key algorithms: the RSA key format names, key parameter
 * normalisation, and the DigestInfo wrapping of PKCS #1 v1.5 signatures.
 */
public final class SBCryptoProvBuiltInPKI
{
	/** values of the SB_KEYPROP_KEYFORMAT property of RSA keys */
	public static final TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = SBCryptoProv.SB_KEYPROP_RSA_KEYFORMAT_PKCS1;
	public static final TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_OAEP = TByteArrayConst.assign("keyprop-rsa-keyformat-oaep");
	public static final TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PSS = TByteArrayConst.assign("keyprop-rsa-keyformat-pss");

	/**
	 * The unsigned big-endian value param without its leading zero bytes; a zero value keeps one
	 * byte.
	 */
	public static final byte[] trimParam(byte[] param)
	{
		// A null param counts as empty: the loop does not run and null is returned as given.
		int len = param != null ? param.length : 0;
		int i = 0;
		// Stopping before the last byte keeps one zero for an all-zero value: {0,0} gives {0}, and
		// {0,0,5} gives {5}.
		while (i < len - 1 && param[i] == 0)
			i++;
		// With no leading zero the caller gets param itself, not a copy, so the result shares its
		// bytes.
		return i == 0 ? param : SBBufferUtils.cloneArray(param, i, len - i);
	}

	/** Writes x into output[0] as an unsigned big-endian number without leading zero bytes. */
	public static final void lIntToByteArray(TLInt x, byte[][] output)
	{
		byte[][] buf = new byte[][] { output[0] };
		SBMath.lIntToPointer(x, buf);
		output[0] = trimParam(buf[0]);
	}

	/**
	 * The built-in RSA primitive signs the data as given, so a PKCS #1 v1.5 signature of a digest
	 * always needs the digest wrapped in its DigestInfo first.
	 */
	public static final boolean algorithmPrefixNeeded()
	{
		return true;
	}

	/**
	 * This writes a DER definite length: one byte below 0x80, otherwise 0x81 or 0x82 and then one
	 * or two length bytes. For example, 200 gives 81 C8 and 300 gives 82 01 2C. It covers lengths
	 * up to 0xFFFF.
	 */
	static final void writeLength(java.io.ByteArrayOutputStream out, int length)
	{
		if (length < 0x80)
			out.write(length);
		else if (length < 0x100)
		{
			out.write(0x81);
			out.write(length);
		}
		else
		{
			out.write(0x82);
			out.write(length >>> 8);
			out.write(length & 0xFF);
		}
	}

	/**
	 * The DER DigestInfo of hash: SEQUENCE { SEQUENCE { hashOID, NULL }, OCTET STRING hash }.
	 */
	public static final byte[] addAlgorithmPrefix(byte[] hash, byte[] hashOID)
	{
		int hashLen = hash != null ? hash.length : 0;
		int oidLen = hashOID != null ? hashOID.length : 0;
		// hashOID holds only the OID content bytes; the tag and length are written here. For a
		// 32-byte hash and a 9-byte OID, the algorithm sequence body is 13 bytes, the outer body
		// 49 and the result 51.
		java.io.ByteArrayOutputStream alg = new java.io.ByteArrayOutputStream();
		alg.write(SBASN1Tree.SB_ASN1_OBJECT);
		writeLength(alg, oidLen);
		if (oidLen > 0)
			alg.write(hashOID, 0, oidLen);
		// The algorithm parameters are an explicit NULL of length zero.
		alg.write(SBASN1Tree.SB_ASN1_NULL);
		alg.write(0);
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		body.write(SBASN1Tree.SB_ASN1_SEQUENCE);
		writeLength(body, alg.size());
		body.write(alg.toByteArray(), 0, alg.size());
		body.write(SBASN1Tree.SB_ASN1_OCTETSTRING);
		writeLength(body, hashLen);
		if (hashLen > 0)
			body.write(hash, 0, hashLen);
		java.io.ByteArrayOutputStream result = new java.io.ByteArrayOutputStream();
		result.write(SBASN1Tree.SB_ASN1_SEQUENCE);
		writeLength(result, body.size());
		result.write(body.toByteArray(), 0, body.size());
		return result.toByteArray();
	}

	/**
	 * The built-in RSA-PSS/OAEP code generates masks with MGF1 over the operation's hash, so an
	 * MGF is consistent when it is MGF1 in general (513) or MGF1 bound to that same hash.
	 */
	public static final boolean isConsistentMGF(int mgfAlgorithm, int hashAlgorithm)
	{
		if (mgfAlgorithm == 513)
			return true;
		// Any other MGF must map back to the very hash in use. A hash code of 32767 is never
		// consistent this way, even if hashAlgorithmByMGF1 returns 32767.
		return hashAlgorithm != 32767 && SBConstants.hashAlgorithmByMGF1(mgfAlgorithm) == hashAlgorithm;
	}
}
