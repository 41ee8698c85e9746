package obnorix.PKI;

import obnorix.Base.SBConstants;
import obnorix.Base.TByteArrayConst;

/**
 * Unit-level members of the CMS layer: the signing option bits of TElCMSSignature, the OIDs of
 * commitment types and signature policy qualifiers, the timestamp attribute type of each
 * TSBCMSTimestampType, and the RC2 effective key length encoding of RFC 2268.
 */
public final class SBCMS
{
	/* signing options (TElCMSSignature.SigningOptions) */
	public static final int csoInsertMessageDigests = 0x00001;
	/**
	 * Each option is a distinct bit. Combine options with | and test one with (options & flag) !=
	 * 0. The next free bit is 0x40000.
	 */
	public static final int csoInsertSigningTime = 0x00002;
	public static final int csoInsertContentType = 0x00004;
	public static final int csoUseGeneralizedTimeFormat = 0x00008;
	public static final int csoIncludeCertToMessage = 0x00010;
	public static final int csoIncludeCertToAttributes = 0x00020;
	public static final int csoImzagerMIMCompatibility = 0x00040;
	public static final int csoForceSigningCertificateV2Usage = 0x00080;
	public static final int csoAnnexKArchiveTimestampV2Mode = 0x00100;
	public static final int csoDigitPADSSCompatibility = 0x00200;
	public static final int csoCompareRDNAsStrings = 0x00400;
	public static final int csoIgnoreDERReqInArchiveTimestamps = 0x00800;
	public static final int csoSkipEnvContentInfoOnSigArchival = 0x01000;
	public static final int csoUseGenericSigAlgorithmOIDs = 0x02000;
	public static final int csoUsePlainContentForTimestampHashes = 0x04000;
	public static final int csoUseATSHashIndexV1 = 0x08000;
	public static final int csoCheckATSHashIndexElements = 0x10000;
	public static final int csoDEREncodeContentForATSv2 = 0x20000;

	/* commitment types, id-cti-ets-* (1.2.840.113549.1.9.16.6.n) */
	public static final TByteArrayConst SB_OID_CTI_PROOF_OF_ORIGIN = TByteArrayConst.assign(new byte[] {(byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x06, (byte)0x01});
	public static final TByteArrayConst SB_OID_CTI_PROOF_OF_RECEIPT = TByteArrayConst.assign(new byte[] {(byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x06, (byte)0x02});
	public static final TByteArrayConst SB_OID_CTI_PROOF_OF_DELIVERY = TByteArrayConst.assign(new byte[] {(byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x06, (byte)0x03});
	public static final TByteArrayConst SB_OID_CTI_PROOF_OF_SENDER = TByteArrayConst.assign(new byte[] {(byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x06, (byte)0x04});
	public static final TByteArrayConst SB_OID_CTI_PROOF_OF_APPROVAL = TByteArrayConst.assign(new byte[] {(byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x06, (byte)0x05});
	public static final TByteArrayConst SB_OID_CTI_PROOF_OF_CREATION = TByteArrayConst.assign(new byte[] {(byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x06, (byte)0x06});

	/* signature policy qualifiers, id-spq-ets-uri and id-spq-ets-unotice (1.2.840.113549.1.9.16.5.n) */
	public static final TByteArrayConst SB_OID_SPQ_URI = TByteArrayConst.assign(new byte[] {(byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x05, (byte)0x01});
	public static final TByteArrayConst SB_OID_SPQ_UNOTICE = TByteArrayConst.assign(new byte[] {(byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x05, (byte)0x02});

	/**
	 * Attribute type of the unsigned attribute that carries the id of an asynchronous (DC)
	 * signing operation. The value is the maker's own OID, which this source does not carry
	 * (like the other maker OIDs, e.g. SBDataStorage.SB_OID_ELDOS_*), so it stays empty here.
	 */
	public static final TByteArrayConst SB_OID_ELDOS_PKI_CMS_ASYNCID = new TByteArrayConst();

	/**
	 * RFC 2268 RC2 parameter version for an effective key length in bits (0..255); lengths of 256
	 * bits and more are encoded as themselves.
	 */
	public static final byte[] RC2KeyLength2Identifiers = new byte[256];
	/** The inverse of RC2KeyLength2Identifiers: effective key bits for a parameter version. */
	static final byte[] RC2Identifiers2KeyLength = new byte[256];

	/**
	 * Only tickCounter changes this value.
	 */
	static long G_TickCounter = 0;

	static {
		// Static initializers run in textual order. The two tables are declared above this block,
		// so they are allocated before they are filled; moving this block above them would throw a
		// NullPointerException during class initialization.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		// This table has 256 entries, indexed by effective key bits 0..255.
		int[] table = {
			0xbd, 0x56, 0xea, 0xf2, 0xa2, 0xf1, 0xac, 0x2a, 0xb0, 0x93, 0xd1, 0x9c, 0x1b, 0x33, 0xfd, 0xd0,
			0x30, 0x04, 0xb6, 0xdc, 0x7d, 0xdf, 0x32, 0x4b, 0xf7, 0xcb, 0x45, 0x9b, 0x31, 0xbb, 0x21, 0x5a,
			0x41, 0x9f, 0xe1, 0xd9, 0x4a, 0x4d, 0x9e, 0xda, 0xa0, 0x68, 0x2c, 0xc3, 0x27, 0x5f, 0x80, 0x36,
			0x3e, 0xee, 0xfb, 0x95, 0x1a, 0xfe, 0xce, 0xa8, 0x34, 0xa9, 0x13, 0xf0, 0xa6, 0x3f, 0xd8, 0x0c,
			0x78, 0x24, 0xaf, 0x23, 0x52, 0xc1, 0x67, 0x17, 0xf5, 0x66, 0x90, 0xe7, 0xe8, 0x07, 0xb8, 0x60,
			0x48, 0xe6, 0x1e, 0x53, 0xf3, 0x92, 0xa4, 0x72, 0x8c, 0x08, 0x15, 0x6e, 0x86, 0x00, 0x84, 0xfa,
			0xf4, 0x7f, 0x8a, 0x42, 0x19, 0xf6, 0xdb, 0xcd, 0x14, 0x8d, 0x50, 0x12, 0xba, 0x3c, 0x06, 0x4e,
			0xec, 0xb3, 0x35, 0x11, 0xa1, 0x88, 0x8e, 0x2b, 0x94, 0x99, 0xb7, 0x71, 0x74, 0xd3, 0xe4, 0xbf,
			0x3a, 0xde, 0x96, 0x0e, 0xbc, 0x0a, 0xed, 0x77, 0xfc, 0x37, 0x6b, 0x03, 0x79, 0x89, 0x62, 0xc6,
			0xd7, 0xc0, 0xd2, 0x7c, 0x6a, 0x8b, 0x22, 0xa3, 0x5b, 0x05, 0x5d, 0x02, 0x75, 0xd5, 0x61, 0xe3,
			0x18, 0x8f, 0x55, 0x51, 0xad, 0x1f, 0x0b, 0x5e, 0x85, 0xe5, 0xc2, 0x57, 0x63, 0xca, 0x3d, 0x6c,
			0xb4, 0xc5, 0xcc, 0x70, 0xb2, 0x91, 0x59, 0x0d, 0x47, 0x20, 0xc8, 0x4f, 0x58, 0xe0, 0x01, 0xe2,
			0x16, 0x38, 0xc4, 0x6f, 0x3b, 0x0f, 0x65, 0x46, 0xbe, 0x7e, 0x2d, 0x7b, 0x82, 0xf9, 0x40, 0xb5,
			0x1d, 0x73, 0xf8, 0xeb, 0x26, 0xc7, 0x87, 0x97, 0x25, 0x54, 0xb1, 0x28, 0xaa, 0x98, 0x9d, 0xa5,
			0x64, 0x6d, 0x7a, 0xd4, 0x10, 0x81, 0x44, 0xef, 0x49, 0xd6, 0xae, 0x2e, 0xdd, 0x76, 0x5c, 0x2f,
			0xa7, 0x1c, 0xc9, 0x09, 0x69, 0x9a, 0x83, 0xcf, 0x29, 0x39, 0xb9, 0xe9, 0x4c, 0xff, 0x43, 0xab};
		// The (byte) casts store values 128..255 as negative bytes, so every reader masks with &
		// 0xFF. For example, 200 is stored as -56 and read back as 200.
		for (int i = 0; i < 256; i++)
		{
			RC2KeyLength2Identifiers[i] = (byte)table[i];
			// The inverse is complete only if each value 0..255 appears exactly once. Slots that
			// are never written stay 0, and for a repeated value the later index wins.
			RC2Identifiers2KeyLength[table[i]] = (byte)i;
		}
	}

	/**
	 * Effective RC2 key length in bits for the version number of RC2 parameters (its last byte
	 * when longer than one byte).
	 */
	public static final int getRC2KeyLengthByIdentifier(byte[] identifier)
	{
		// A null identifier is treated as an empty one.
		int len = (identifier == null) ? 0 : identifier.length;
		// Only the last byte is used, so the result is always 0..255. A two-byte version {0x01,
		// 0x00}, which is 256, is looked up at index 0.
		if (len > 1)
			return RC2Identifiers2KeyLength[identifier[len - 1] & 0xFF] & 0xFF;
		if (len == 1)
			return RC2Identifiers2KeyLength[identifier[0] & 0xFF] & 0xFF;
		// An empty or null identifier reads the entry for version 0.
		return RC2Identifiers2KeyLength[0] & 0xFF;
	}

	/** The attribute type under which a timestamp of the given type is stored. */
	public static final byte[] getTimestampTypeOID(TSBCMSTimestampType type)
	{
		// A null type throws a NullPointerException at the switch. Every type without its own
		// case, including ones added later, gets the plain timestamp token type.
		switch (type)
		{
			case cvtESC:
				return TByteArrayConst.assign(SBConstants.SB_OID_ESCTIMESTAMP);
			case cvtCertsAndCRLs:
				return TByteArrayConst.assign(SBConstants.SB_OID_CERTCRLTIMESTAMP);
			case cvtArchive:
				return TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP);
			case cvtArchive2:
				return TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP2);
			case cvtArchive3:
				return TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP3);
			case cvtContent:
				return TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TIMESTAMP);
			default:
				return TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN);
		}
	}

	public static final void tickCounter()
	{
		G_TickCounter++;
	}
}
