package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;

/**
 * Unit-level members of the Authenticode layer: little-endian PE field conversion, the digest
 * algorithms an Authenticode signature may name (with their OIDs), the statement type OIDs, the
 * "<<<Obsolete>>>" stamps of SpcPeImageData, and the tag that marks certificates taken from
 * timestamps.
 */
public final class SBAuthenticode
{
	/** Tag of the certificates added from a timestamp, so that they can be removed as a group. */
	public static final TObject AuthenticodeTagMark = new TObject();

	/** SpcString of SpcPeImageData.file: "<<<Obsolete>>>" as BMPString (unicode) and IA5String (ascii). */
	public static final byte[] SB_AUTHENTICODE_PE_IMAGE_DATA_UNICODE_STAMP = "<<<Obsolete>>>".getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
	/**
	 * The unicode stamp is 28 bytes: 14 characters at 2 bytes each, since UTF_16BE writes no byte
	 * order mark.
	 */
	public static final byte[] SB_AUTHENTICODE_PE_IMAGE_DATA_ASCII_STAMP = SBUtils.bytesOfString("<<<Obsolete>>>");

	/* digest algorithm OIDs (RFC 1321, NIST CSOR) */
	static final byte[] OID_MD5 = {(byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x02, (byte)0x05};
	static final byte[] OID_SHA1 = {(byte)0x2b, (byte)0x0e, (byte)0x03, (byte)0x02, (byte)0x1a};
	static final byte[] OID_SHA224 = {(byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x04};
	static final byte[] OID_SHA256 = {(byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x01};
	static final byte[] OID_SHA384 = {(byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x02};
	static final byte[] OID_SHA512 = {(byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x03};
	static final byte[] OID_SHA3_224 = {(byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x07};
	static final byte[] OID_SHA3_256 = {(byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x08};
	static final byte[] OID_SHA3_384 = {(byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x09};
	static final byte[] OID_SHA3_512 = {(byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x0a};

	/* SPC statement types: individual and commercial code signing (1.3.6.1.4.1.311.2.1.21/22) */
	static final byte[] OID_SPC_INDIVIDUAL = {(byte)0x2b, (byte)0x06, (byte)0x01, (byte)0x04, (byte)0x01, (byte)0x82, (byte)0x37, (byte)0x02, (byte)0x01, (byte)0x15};
	static final byte[] OID_SPC_COMMERCIAL = {(byte)0x2b, (byte)0x06, (byte)0x01, (byte)0x04, (byte)0x01, (byte)0x82, (byte)0x37, (byte)0x02, (byte)0x01, (byte)0x16};

	/**
	 * Only tickCounter changes this value.
	 */
	static long G_TickCounter = 0;

	/** Reads a little-endian 32-bit value (PE headers and WIN_CERTIFICATE fields). */
	public static final int bytesToUInt32(byte[] buf, int offset)
	{
		// The & 0xFF masks are needed because Java bytes are signed; without them a byte such as
		// 0x80 would sign-extend and overwrite the higher bytes. For example, bytes 01 02 03 04
		// read as 0x04030201. Values of 2^31 and above come out negative, so mask with 0xFFFFFFFFL
		// to get the unsigned value. offset + 3 must lie inside buf.
		return (buf[offset] & 0xFF) | ((buf[offset + 1] & 0xFF) << 8) | ((buf[offset + 2] & 0xFF) << 16) | ((buf[offset + 3] & 0xFF) << 24);
	}

	public static final byte[] uInt32ToBytes(int value)
	{
		// This is the inverse of bytesToUInt32: 0x04030201 becomes {01, 02, 03, 04}. Each cast
		// keeps the low 8 bits, so it makes no difference whether the shift is >>> or >>.
		return new byte[] {(byte)value, (byte)(value >>> 8), (byte)(value >>> 16), (byte)(value >>> 24)};
	}

	/** Sets the length of a hash function array, keeping the items that remain. */
	public static final void hfaSetLength(TElHashFunction[][] arr, int len)
	{
		// arr is a holder whose slot 0 is replaced, so it needs at least one element. A null
		// arr[0] yields len nulls, growing pads with nulls, and shrinking drops the tail. A
		// negative len throws NegativeArraySizeException.
		TElHashFunction[] result = new TElHashFunction[len];
		if (arr[0] != null)
			System.arraycopy(arr[0], 0, result, 0, Math.min(len, arr[0].length));
		arr[0] = result;
	}

	public static final byte[] getDigestAlgorithmOID(TSBAuthenticodeDigestAlgorithm alg)
	{
		switch (alg)
		{
			case acdMD5: return SBBufferUtils.cloneArray(OID_MD5);
			case acdSHA1: return SBBufferUtils.cloneArray(OID_SHA1);
			case acdSHA224: return SBBufferUtils.cloneArray(OID_SHA224);
			case acdSHA256: return SBBufferUtils.cloneArray(OID_SHA256);
			case acdSHA384: return SBBufferUtils.cloneArray(OID_SHA384);
			case acdSHA512: return SBBufferUtils.cloneArray(OID_SHA512);
			case acdSHA3_224: return SBBufferUtils.cloneArray(OID_SHA3_224);
			case acdSHA3_256: return SBBufferUtils.cloneArray(OID_SHA3_256);
			case acdSHA3_384: return SBBufferUtils.cloneArray(OID_SHA3_384);
			case acdSHA3_512: return SBBufferUtils.cloneArray(OID_SHA3_512);
			// acdUnknown gets an empty OID, which both reverse lookups depend on when they skip
			// it.
			default: return SBUtils.emptyArray();
		}
	}

	/** The hash algorithm code of an Authenticode digest algorithm. */
	public static final int getDigestAlgorithm(TSBAuthenticodeDigestAlgorithm alg)
	{
		return SBConstants.getHashAlgorithmByOID(getDigestAlgorithmOID(alg));
	}

	public static final TSBAuthenticodeDigestAlgorithm getAuthenticodeDigestAlgorithm(byte[] oid)
	{
		// This is a linear scan in declaration order, so the first match wins. acdUnknown is
		// skipped so its empty OID cannot match an empty input, and unmatched input still falls
		// through to acdUnknown.
		for (TSBAuthenticodeDigestAlgorithm d : TSBAuthenticodeDigestAlgorithm.values())
			if ((d != TSBAuthenticodeDigestAlgorithm.acdUnknown) && SBBufferUtils.compareContent(oid, getDigestAlgorithmOID(d)))
				return d;
		return TSBAuthenticodeDigestAlgorithm.acdUnknown;
	}

	public static final TSBAuthenticodeDigestAlgorithm getAuthenticodeDigestAlgorithm(int algorithm)
	{
		// Each step rebuilds an OID and looks up its code. acdUnknown is skipped so that the code
		// of its empty OID never selects it by match.
		for (TSBAuthenticodeDigestAlgorithm d : TSBAuthenticodeDigestAlgorithm.values())
			if ((d != TSBAuthenticodeDigestAlgorithm.acdUnknown) && (getDigestAlgorithm(d) == algorithm))
				return d;
		return TSBAuthenticodeDigestAlgorithm.acdUnknown;
	}

	public static final byte[] getStatementTypeOID(TSBAuthenticodeStatementType statementType)
	{
		switch (statementType)
		{
			case acsIndividual: return SBBufferUtils.cloneArray(OID_SPC_INDIVIDUAL);
			case acsCommercial: return SBBufferUtils.cloneArray(OID_SPC_COMMERCIAL);
			// Any other statement type gets an empty OID.
			default: return SBUtils.emptyArray();
		}
	}

	public static final byte[] hashBuffer(int algorithm, byte[] data)
	{
		TElHashFunction hash = new TElHashFunction(algorithm, (TElCustomCryptoProvider)null);
		// The digest is taken before the finally block runs, and Free also runs if update or
		// finish throws.
		try
		{
			hash.update(data);
			return hash.finish();
		}
		finally
		{
			hash.Free();
		}
	}

	/** Adds every certificate of source to dest; each copy keeps the tag of its original. */
	public static final void copyCertificates(TElCustomCertStorage source, TElCustomCertStorage dest)
	{
		for (int i = 0; i < source.getCount(); i++)
		{
			TElX509Certificate cert = source.getCertificate(i);
			dest.add(cert, true);
			// This relies on add placing the new certificate last. Copying the tag keeps
			// AuthenticodeTagMark certificates identifiable in dest, so they can still be removed
			// as a group.
			dest.getCertificate(dest.getCount() - 1).setTag(cert.getTag());
		}
	}

	public static final void tickCounter()
	{
		G_TickCounter++;
	}
}
