package obnorix.Base;

/**
 * PKCS #12 (RFC 7292) identifiers and the helpers TElPKCS12Message uses for its PBE parameters,
 * iteration counts, key checks and error codes.
 */
public final class SBPKCS12
{
	/** bag types, pkcs-12 arc 1.2.840.113549.1.12.10.1 */
	public static final TByteArrayConst SB_OID_KEY_BAG = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x0c, (byte)0x0a, (byte)0x01, (byte)0x01 });
	public static final TByteArrayConst SB_OID_PKCS8_SHROUDED_KEY_BAG = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x0c, (byte)0x0a, (byte)0x01, (byte)0x02 });
	public static final TByteArrayConst SB_OID_CERT_BAG = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x0c, (byte)0x0a, (byte)0x01, (byte)0x03 });
	public static final TByteArrayConst SB_OID_CRL_BAG = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x0c, (byte)0x0a, (byte)0x01, (byte)0x04 });

	/** certificate and CRL types, PKCS #9 1.2.840.113549.1.9.22.1 (x509Certificate) and 1.2.840.113549.1.9.23.1 (x509CRL) */
	public static final TByteArrayConst SB_OID_CERT_TYPE_X509 = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x16, (byte)0x01 });
	public static final TByteArrayConst SB_OID_CRL_TYPE_X509 = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x17, (byte)0x01 });

	/** PKCS #9 localKeyId attribute, 1.2.840.113549.1.9.21 */
	public static final TByteArrayConst SB_OID_LOCAL_KEY_ID = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x15 });

	/**
	 * Reads an INTEGER's content as a big-endian number; only the last four bytes count.
	 */
	public static final int bufToInt(byte[] buffer)
	{
		int result = 0;
		int len = buffer != null ? buffer.length : 0;
		// Null or empty gives 0; only the last four bytes count, so 00 80 00 gives 0x8000 and the
		// 5-byte form from intToBuf reads back as the same int.
		for (int i = Math.max(0, len - 4); i < len; i++)
			result = (result << 8) | (buffer[i] & 0xFF);
		return result;
	}

	/**
	 * The INTEGER content of value: the shortest big-endian form, with a zero byte in front when
	 * the top bit would otherwise read as a sign.
	 */
	public static final byte[] intToBuf(int value)
	{
		byte[] full = SBBufferUtils.getByteArrayFromDWordBE(value);
		int i = 0;
		// Drops leading zero bytes while the next byte's top bit is clear: 2048 gives 08 00, 128
		// gives 00 80.
		while (i < 3 && full[i] == 0 && (full[i + 1] & 0x80) == 0)
			i++;
		// Negative values are written as their unsigned 32-bit value behind a zero byte: -1 gives
		// 00 FF FF FF FF.
		if (value < 0)
		{
			byte[] result = new byte[5];
			System.arraycopy(full, 0, result, 1, 4);
			return result;
		}
		return SBBufferUtils.cloneArray(full, i, 4 - i);
	}

	/**
	 * Compares two unsigned big-endian numbers (such as a modulus taken from a certificate and one
	 * taken from a private key) by value, so leading zero bytes do not matter.
	 */
	public static final boolean compareInt32Mem(byte[] value1, byte[] value2)
	{
		// Null reads as empty, so null, empty and all-zero values compare equal.
		int len1 = value1 != null ? value1.length : 0;
		int len2 = value2 != null ? value2.length : 0;
		int i1 = 0;
		int i2 = 0;
		while (i1 < len1 && value1[i1] == 0)
			i1++;
		while (i2 < len2 && value2[i2] == 0)
			i2++;
		if (len1 - i1 != len2 - i2)
			return false;
		for (; i1 < len1; i1++, i2++)
			if (value1[i1] != value2[i2])
				return false;
		return true;
	}

	/**
	 * Reads PKCS-12PbeParams, SEQUENCE { salt OCTET STRING, iterations INTEGER }, from its DER
	 * encoding; false when the encoding does not have that shape.
	 */
	public static final boolean processPBEAlgorithmParams(byte[] params, byte[][] salt, int[] iterations)
	{
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Anything but exactly one SEQUENCE of OCTET STRING then INTEGER gives false and
			// leaves salt and iterations untouched.
			if (!tag.loadFromBuffer(params, 0, params != null ? params.length : 0))
				return false;
			if (tag.getCount() != 1 || !tag.getField(0).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true))
				return false;
			TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag.getField(0);
			if (seq.getCount() != 2 || !seq.getField(0).checkType(SBASN1Tree.SB_ASN1_OCTETSTRING, false)
				|| !seq.getField(1).checkType(SBASN1Tree.SB_ASN1_INTEGER, false))
				return false;
			salt[0] = ((TElASN1SimpleTag) seq.getField(0)).getContent();
			// Iteration counts wider than four bytes keep only their low 32 bits.
			iterations[0] = bufToInt(((TElASN1SimpleTag) seq.getField(1)).getContent());
			return true;
		}
		finally
		{
			Object[] tagRef = { tag };
			// The tag is freed on every return path.
			SBUtils.freeAndNil(tagRef);
		}
	}

	/**
	 * Writes the algorithm parameters into tag. Without pbe these are PKCS-12PbeParams built from
	 * salt and iterations; with pbe (PBES2) the salt and iteration count are given to it and tag
	 * receives its PBES2-params.
	 */
	public static final void savePBEAlgorithmParams(byte[] salt, int iterations, TElASN1ConstrainedTag tag, TElPKCS5PBE pbe)
	{
		if (pbe == null)
		{
			tag.setTagId(SBASN1Tree.SB_ASN1_SEQUENCE);
			tag.addSimpleField(SBASN1Tree.SB_ASN1_OCTETSTRING, salt);
			tag.addSimpleField(SBASN1Tree.SB_ASN1_INTEGER, intToBuf(iterations));
		}
		else
		{
			pbe.setSalt(salt);
			pbe.setIterationCount(iterations);
			// Runs after salt and count are set so both appear in the written parameters.
			pbe.FEncryptionAlgorithmParams = pbe.writeESParams();
			tag.loadFromBufferSingle(pbe.getEncryptionAlgorithmParams());
		}
	}

	static final String errorMessage(int code)
	{
		switch (code)
		{
			case 7937: return "Invalid PFX data";
			case 7938: return "Invalid PFX structure";
			case 7939: return "Invalid PFX version";
			case 7940: return "Invalid PFX version";
			case 7941: return "Invalid authenticated safe content type";
			case 7942: return "Invalid authenticated safe data";
			case 7943: return "Invalid MAC data";
			case 7944: return "Invalid safe contents";
			case 7945: return "Invalid safe bag";
			case 7946: return "Invalid shrouded key bag";
			case 7947: return "Unsupported PBE algorithm";
			case 7948: return "Unsupported encryption algorithm";
			case 7949: return "Invalid PBE algorithm parameters";
			case 7950: return "Invalid certificate bag";
			case 7951: return "Unsupported certificate type";
			case 7952: return "Invalid private key";
			case 7953: return "Invalid MAC";
			case 7955: return "Invalid password";
			case 7956: return "Buffer too small";
			case 7957: return "Invalid CRL bag";
			case 7958: return "Unsupported CRL type";
			// Codes without an entry get the generic text.
			default: return "PKCS#12 error";
		}
	}

	/** Raises the error that a PKCS #12 result code stands for. */
	public static final void raisePKCS12Error(int code)
	{
		// Always throws; 7953 gives "Invalid MAC (7953)".
		throw new EElPKCS12Error(code, errorMessage(code) + " (" + code + ")");
	}
}
