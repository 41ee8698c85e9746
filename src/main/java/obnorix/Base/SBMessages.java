/*
 * Holds the shared constants and small helpers for message processing: error codes built as a
 * facility base plus an offset, one-bit option flags for signing, encryption, decryption and
 * verification, and two 256-entry lookup tables that the static initializer fills before any
 * method reads them. getRC2KeyLengthByIdentifier reads the second table. getAEADCrypto turns an
 * algorithm identifier into a cipher instance through a factory the caller supplies.
 * certCorrespondsToIssuer matches a certificate against an issuer reference, moveEx copies bytes
 * into a caller-owned array, and tickCounter advances a global counter. All fields are static, so
 * every caller shares them.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Every member is static, so callers use the class name and need no instance.
 */
final public class SBMessages
{
    // global constants
    public static final short ERROR_FACILITY_CMSBASE                         =   0x2000;

    // generic errors
    public static final int SB_MESSAGE_ERROR_NO_ENCRYPTED_DATA              =   ERROR_FACILITY_CMSBASE + 0x0001;
    public static final int SB_MESSAGE_ERROR_NO_CERTIFICATE                 =   ERROR_FACILITY_CMSBASE + 0x0002;
    public static final int SB_MESSAGE_ERROR_KEY_DECRYPTION_FAILED          =   ERROR_FACILITY_CMSBASE + 0x0003;
    public static final int SB_MESSAGE_ERROR_BUFFER_TOO_SMALL               =   ERROR_FACILITY_CMSBASE + 0x0004;
    public static final int SB_MESSAGE_ERROR_CONTENT_DECRYPTION_FAILED      =   ERROR_FACILITY_CMSBASE + 0x0005;
    public static final int SB_MESSAGE_ERROR_INVALID_FORMAT                 =   ERROR_FACILITY_CMSBASE + 0x0006;
    public static final int SB_MESSAGE_ERROR_NO_RECIPIENTS                  =   ERROR_FACILITY_CMSBASE + 0x0007;
    public static final int SB_MESSAGE_ERROR_UNSUPPORTED_ALGORITHM          =   ERROR_FACILITY_CMSBASE + 0x0008;
    public static final int SB_MESSAGE_ERROR_ENCRYPTION_FAILED              =   ERROR_FACILITY_CMSBASE + 0x0009;
    public static final int SB_MESSAGE_ERROR_INVALID_KEY_LENGTH             =   ERROR_FACILITY_CMSBASE + 0x000a;
    public static final int SB_MESSAGE_ERROR_NO_SIGNED_DATA                 =   ERROR_FACILITY_CMSBASE + 0x000b;
    public static final int SB_MESSAGE_ERROR_INVALID_SIGNATURE              =   ERROR_FACILITY_CMSBASE + 0x000c;
    public static final int SB_MESSAGE_ERROR_INVALID_DIGEST                 =   ERROR_FACILITY_CMSBASE + 0x000d;
    public static final int SB_MESSAGE_ERROR_SIGNING_FAILED                 =   ERROR_FACILITY_CMSBASE + 0x000e;
    public static final int SB_MESSAGE_ERROR_INTERNAL_ERROR                 =   ERROR_FACILITY_CMSBASE + 0x000f;
    public static final int SB_MESSAGE_ERROR_INVALID_MAC                    =   ERROR_FACILITY_CMSBASE + 0x0010;
    public static final int SB_MESSAGE_ERROR_UNSUPPORTED_SIGNATURE_TYPE     =   ERROR_FACILITY_CMSBASE + 0x0011;
    public static final int SB_MESSAGE_ERROR_INVALID_COUNTERSIGNATURE       =   ERROR_FACILITY_CMSBASE + 0x0012;
    public static final int SB_MESSAGE_ERROR_DIGEST_NOT_FOUND               =   ERROR_FACILITY_CMSBASE + 0x0013;
    public static final int SB_MESSAGE_ERROR_UNSUPPORTED_DIGEST_ALGORITHM   =   ERROR_FACILITY_CMSBASE + 0x0014;
    public static final int SB_MESSAGE_ERROR_CANCELLED_BY_USER              =   ERROR_FACILITY_CMSBASE + 0x0015;
    public static final int SB_MESSAGE_ERROR_VERIFICATION_FAILED            =   ERROR_FACILITY_CMSBASE + 0x0016;
    public static final int SB_MESSAGE_ERROR_DIGEST_CALCULATION_FAILED      =   ERROR_FACILITY_CMSBASE + 0x0017;
    public static final int SB_MESSAGE_ERROR_MAC_CALCULATION_FAILED         =   ERROR_FACILITY_CMSBASE + 0x0018;
    public static final int SB_MESSAGE_ERROR_TSPCLIENT_NOT_FOUND            =   ERROR_FACILITY_CMSBASE + 0x0019;
    public static final int SB_MESSAGE_ERROR_BAD_TIMESTAMP                  =   ERROR_FACILITY_CMSBASE + 0x001a;
    /**
     * Offsets 0x001c and 0x001b are listed out of order, and so are 0x0026 and 0x0025 further
     * down. Declaration order does not affect the values. Offsets 0x0001 to 0x0030 are each used
     * exactly once, so a new code must take an unused offset such as 0x0031.
     */
    public static final int SB_MESSAGE_ERROR_KEYOP_FAILED_DSA               =   ERROR_FACILITY_CMSBASE + 0x001c;
    public static final int SB_MESSAGE_ERROR_KEYOP_FAILED_RSA               =   ERROR_FACILITY_CMSBASE + 0x001b;
    public static final int SB_MESSAGE_ERROR_KEYOP_FAILED_RSA_PSS           =   ERROR_FACILITY_CMSBASE + 0x001d;
    public static final int SB_MESSAGE_ERROR_NO_COMPRESSED_DATA             =   ERROR_FACILITY_CMSBASE + 0x001e;
    public static final int SB_MESSAGE_ERROR_KEYOP_FAILED_EC                =   ERROR_FACILITY_CMSBASE + 0x001f;
    public static final int SB_MESSAGE_ERROR_DC_BAD_ASYNC_STATE             =   ERROR_FACILITY_CMSBASE + 0x0020;
    public static final int SB_MESSAGE_ERROR_DC_SERVER_ERROR                =   ERROR_FACILITY_CMSBASE + 0x0021;
    public static final int SB_MESSAGE_ERROR_DC_MODULE_UNAVAILABLE          =   ERROR_FACILITY_CMSBASE + 0x0022;
    /**
     * The two templates with %d expect one integer argument, so String.format(SInvalidKeyLength,
     * 5) yields "Invalid key length: 5".
     */
    static final String SCancelledByUser = "Cancelled by user";
    static final String SInvalidKeyLength = "Invalid key length: %d";
    static final String SUnsupportedAlgorithm = "Unsupported algorithm: %d";

    public static final int SB_MESSAGE_ERROR_KEYOP_FAILED_GOST              =   ERROR_FACILITY_CMSBASE + 0x0023;

    public static final int SB_MESSAGE_ERROR_NO_CONTENT_OR_DATA_URI         =   ERROR_FACILITY_CMSBASE + 0x0024;

    public static final int SB_MESSAGE_ERROR_NO_TIMESTAMPED_DATA            =   ERROR_FACILITY_CMSBASE + 0x0026;
    public static final int SB_MESSAGE_ERROR_TIMESTAMPING_FAILED            =   ERROR_FACILITY_CMSBASE + 0x0025;
    public static final int SB_MESSAGE_ERROR_ASN_LIMIT_EXCEEDED             =   ERROR_FACILITY_CMSBASE + 0x0027;
    public static final int SB_MESSAGE_ERROR_DATA_NOT_AVAILABLE             =   ERROR_FACILITY_CMSBASE + 0x0028;

    public static final int SB_MESSAGE_ERROR_DC_ASYNC_STATE_UNVERIFIED      =   ERROR_FACILITY_CMSBASE + 0x0029;
    public static final int SB_MESSAGE_ERROR_DC_NO_STATE_STORAGE            =   ERROR_FACILITY_CMSBASE + 0x002a;
    public static final int SB_MESSAGE_ERROR_DC_FAILED_TO_CREATE_STREAM     =   ERROR_FACILITY_CMSBASE + 0x002b;
    public static final int SB_MESSAGE_ERROR_DC_NO_PRESIGNED_DATA           =   ERROR_FACILITY_CMSBASE + 0x002c;

    // message-specific errors

    public static final int SB_MESSAGE_ERROR_INVALID_ENCRYPTION_CIPHER_MODE           =   ERROR_FACILITY_CMSBASE + 0x002d;
    public static final int SB_MESSAGE_ERROR_NO_ONREMOTEDECRYPT_HANDLER               =   ERROR_FACILITY_CMSBASE + 0x002e;
    public static final int SB_MESSAGE_ERROR_DETACHED_EXPECTED                       =   ERROR_FACILITY_CMSBASE + 0x002f;
    public static final int SB_MESSAGE_ERROR_SETUP_INCONSISTENT                       =   ERROR_FACILITY_CMSBASE + 0x0030;

    /**
     * Signing options, one bit each, so several combine with bitwise OR. For example,
     * soInsertMessageDigests | soInsertSigningTime is 0x11.
     */
    public static final byte soInsertMessageDigests = 1;         // Insert message digests.
    public static final byte soIgnoreTimestampFailure = 2;       // Ignore timestamping failures.
    public static final byte soNoOuterContentInfo = 4;           // Do not produce or handle outer ContentInfo structure.
    public static final byte soRawCountersign = 8;               // Perform raw countersignatures.
    public static final byte soInsertSigningTime = 0x10;         // Insert signing time.
    public static final byte soUseGeneralizedTimeFormat = 0x20;  // Use the GeneralizedTime format.
    public static final byte soIgnoreBadCountersignatures = 0x40;// Ignore bad countersignatures.
    /**
     * The cast is needed because 0x80 is outside the byte range. The stored value is -128, so mask
     * it with 0xFF when widening to int before testing bits.
     */
    public static final byte soUseImplicitContent = (byte)0x80;  // Use implicit content.

    /**
     * Encryption options use their own bit space, so the value 1 here means something different
     * than in the signing set.
     */
    public static final byte eoIgnoreSupportedWin32Algorithms = 1;  // Ignore supported Win32 algorithms.
    public static final byte eoNoOuterContentInfo = 2;              // Do not produce or parse outer ContentInfo structure.

    public static final byte doNoOuterContentInfo = 1;              // Do not produce or parse outer ContentInfo structure.

    /**
     * Verification options. The highest bit used is 0x40, so no cast is needed, unlike
     * soUseImplicitContent.
     */
    public static final byte voUseEmbeddedCerts = 1;             // Use embedded certificates for verification.
    public static final byte voUseLocalCerts = 2;                // Use local certificates for verification.
    public static final byte voVerifyMessageDigests = 4;         // Verify message digests.
    public static final byte voVerifyTimestamps = 8;             // Verify timestamps.
    public static final byte voNoOuterContentInfo = 0x10;        // Do not produce or parse outer ContentInfo structure.
    public static final byte voLiberalMode = 0x20;               // Liberal mode.
    public static final byte voMsCtlMode = 0x40;                 // MS CTL mode.

    /**
     * Tables with one entry per possible byte value. The static block fills them, and
     * getRC2KeyLengthByIdentifier indexes the second with an unsigned byte.
     */
    static byte [] RC2KeyLength2Identifiers = new byte[256];
    static byte [] RC2Identifiers2KeyLength = new byte[256];

    static int SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER = 1;
    static int SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT = 1;

    /**
     * Incremented by tickCounter. As a static field it is shared by all callers.
     */
    static long G_TickCounter = 0;
    static int tickCounterMaxCount = 48;

    static
    {
        // Each call fills its target table from a string constant, starting at index 0 and
        // covering 256 entries. The block runs once, when the class is initialized, so the tables
        // are filled before any static method can read them.
        system.fpc_tcon_byte_array_from_string("\ubd56\ueaf2\ua2f1\uac2a\ub093\ud19c\u1b33\ufdd0\u3004\ub6dc\u7ddf\u324b\uf7cb\u459b\u31bb\u215a\u419f\ue1d9\u4a4d\u9eda\ua068\u2cc3\u275f\u8036\u3eee\ufb95\u1afe\ucea8\u34a9\u13f0\ua63f\ud80c\u7824\uaf23\u52c1\u6717\uf566\u90e7\ue807\ub860\u48e6\u1e53\uf392\ua472\u8c08\u156e\u8600\u84fa\uf47f\u8a42\u19f6\udbcd\u148d\u5012\uba3c\u064e\uecb3\u3511\ua188\u8e2b\u9499\ub771\u74d3\ue4bf\u3ade\u960e\ubc0a\ued77\ufc37\u6b03\u7989\u62c6\ud7c0\ud27c\u6a8b\u22a3\u5b05\u5d02\u75d5\u61e3\u188f\u5551\uad1f\u0b5e\u85e5\uc257\u63ca\u3d6c\ub4c5\ucc70\ub291\u590d\u4720\uc84f\u58e0\u01e2\u1638\uc46f\u3b0f\u6546\ube7e\u2d7b\u82f9\u40b5\u1d73\uf8eb\u26c7\u8797\u2554\ub128\uaa98\u9da5\u646d\u7ad4\u1081\u44ef\u49d6\uae2e\udd76\u5c2f\ua71c\uc909\u699a\u83cf\u2939\ub9e9\u4cff\u43ab", RC2KeyLength2Identifiers, 0, 256);
        system.fpc_tcon_byte_array_from_string("\u5dbe\u9b8b\u1199\u6e4d\u59f3\u85a6\u3fb7\u83c5\ue473\u6b3a\u685a\uc047\ua064\u340c\uf1d0\u52a5\ub91e\u9643\u41d8\ud42c\udbf8\u0777\u2aca\uebef\u101c\u160d\u3872\u2f89\uc1f9\u80c4\u6dae\u303d\uce20\u63fe\ue61a\uc7b8\u50e8\u2417\ufc25\u6fbb\u6aa3\u4453\ud9a2\u01ab\ubcb6\u1f98\uee9a\ua72d\u4f9e\u8eac\ue0c6\u4946\u29f4\u948a\uafe1\u5bc3\ub37b\u57d1\u7c9c\ued87\u408c\ue2cb\u9314\uc961\u2ee5\uccf6\u5ea8\u5cd6\u758d\u6295\u5869\u76a1\u4ab5\u5509\u7833\u82d7\udd79\uf51b\u0bde\u2621\u2874\u0497\u56df\u3cf0\u3739\udcff\u06a4\uea42\u08da\ub471\ub0cf\u127a\u4efa\u6c1d\u8400\uc87f\u9145\uaa2b\uc2b1\u8fd5\ubaf2\uad19\ub267\u36f7\u0f0a\u927d\ue39d\ue990\u3e23\u2766\u13ec\u8115\ubd22\ubf9f\u7ea9\u514b\u4cfb\u02d3\u7086\u31e7\u3b05\u0354\u6048\u6518\ud2cd\u5f32\u880e\u35fd", RC2Identifiers2KeyLength, 0, 256);
    }

    /**
     * Maps an AEAD algorithm identifier to a cipher instance created by the given factory, each
     * with a fixed cipher identifier and AEAD mode.
     */
    static final TElSymmetricCrypto getAEADCrypto(TElSymmetricCryptoFactory SymmetricCryptoFactory, int EncryptionAlgorithm)
    {
        // Stays null for any identifier outside the seven cases, so callers must check for null.
        // In that case the factory is never called, so a null factory is not dereferenced.
        TElSymmetricCrypto result = null;

        // maps AEAD algorithm identifiers to a cipher and an AEAD mode
        switch (EncryptionAlgorithm)
        {
            case 29953 :
                 // The only case that passes two algorithm identifiers to the factory, together
                 // with the combined ChaCha20-Poly1305 mode.
                 result = SymmetricCryptoFactory.createInstance(28708, 29462, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
                 break;

            case 29954 :
                 // Identifiers 29954 to 29956 pair with cipher identifiers 28677 to 28679 in GCM
                 // mode. Identifiers 29957 to 29959 reuse the same three cipher identifiers in CCM
                 // mode.
                 result = SymmetricCryptoFactory.createInstance(28677, TSBSymmetricCryptoMode.cmGCM);
                 break;

            case 29955 :
                 result = SymmetricCryptoFactory.createInstance(28678, TSBSymmetricCryptoMode.cmGCM);
                 break;

            case 29956 :
                 result = SymmetricCryptoFactory.createInstance(28679, TSBSymmetricCryptoMode.cmGCM);
                 break;

            case 29957 :
                 result = SymmetricCryptoFactory.createInstance(28677, TSBSymmetricCryptoMode.cmCCM);
                 break;

            case 29958 :
                 result = SymmetricCryptoFactory.createInstance(28678, TSBSymmetricCryptoMode.cmCCM);
                 break;

            case 29959 :
                 result = SymmetricCryptoFactory.createInstance(28679, TSBSymmetricCryptoMode.cmCCM);
                 break;
        }

        return result;
    }

    /**
     * Returns true when the certificate matches the issuer reference, either by issuer name plus
     * serial number or by subject key identifier, depending on the reference's type.
     */
    static final boolean certCorrespondsToIssuer(TElX509Certificate Cert, TElPKCS7Issuer Issuer)
    {
        boolean result = false;

        // Dispatches on the issuer type's ordinal. The labels (1 - 1) and (2 - 1) are ordinals 0
        // and 1, and any other ordinal leaves the result false.
        switch (Issuer.getIssuerType().fpcOrdinal())
        {
            case (1 - 1) :
                 // The name matches if either the structured RDN comparison or the string
                 // comparison succeeds. Only then is the serial number checked, so a name mismatch
                 // returns false without reading it.
                 if (SBRDN.compareRDN(Cert.getIssuerRDN(), Issuer.getIssuer()) ||
                     SBRDN.compareRDNAsStrings(Cert.getIssuerRDN(), Issuer.getIssuer()))
                 {
                     result = SBX509.serialNumberCorresponds(Cert, Issuer.getSerialNumber());
                 }
                 break;

            case (2 - 1) :
                 // Compares by content the key identifier stored in the issuer reference with the
                 // one in the certificate's extensions.
                 result = SBBufferUtils.compareContent(Issuer.getSubjectKeyIdentifier(),
                     Cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
                 break;
        }

        return result;
    }

    /**
     * Looks up a key length in RC2Identifiers2KeyLength, using one byte of the identifier as the
     * index. The result is always in the range 0 to 255.
     */
    static final int getRC2KeyLengthByIdentifier(byte [] Identifier)
    {
        int result = 0;

            if ((Identifier != null ? Identifier.length : 0) > 1)
            {
                // With two or more bytes, only the last byte is used. The & 0xFF turns a signed
                // byte into 0 to 255, so byte -1 (0xFF) reads entry 255.
                result = (RC2Identifiers2KeyLength[(Identifier[((Identifier != null ? Identifier.length : 0) - 1)]) & 0xFF]) & 0xFF;
            }
            else  if ((Identifier != null ? Identifier.length : 0) == 1)
              {
                result = (RC2Identifiers2KeyLength[(Identifier[0]) & 0xFF]) & 0xFF;
              }
              else
              {
                // A null or empty identifier falls back to entry 0.
                result = (RC2Identifiers2KeyLength[0]) & 0xFF;
              }

            return result;
    }

    /**
     * Copies up to Count bytes from SrcBuffer at SrcOffset into DstBuffer[0] at DestOffset and
     * returns the number copied. DstBuffer is a one-element holder, so the caller's array is
     * written in place.
     */
    static final int moveEx(byte [] SrcBuffer, int SrcOffset, byte [][] DstBuffer, int DestOffset, int Count)
    { int i = 0;
        int j = 0;
        int result = 0;

            result = 0;
            // Returns 0 without copying when the source is null or empty, the destination array is
            // null or empty, or Count is 0. DstBuffer itself must not be null, or Java throws
            // NullPointerException.
            if (((SrcBuffer != null ? SrcBuffer.length : 0) == 0) ||
                ((DstBuffer[0] != null ? DstBuffer[0].length : 0) == 0) ||
                (Count == 0))
            {
                return result;
            }

            // Count is capped at the whole source length, so Count 10 with a 4-byte source copies
            // 4 and returns 4. Offsets are not checked: offset plus count must stay within both
            // arrays, or Java throws ArrayIndexOutOfBoundsException. A negative Count copies
            // nothing and is returned unchanged.
            Count = (int)SBUtils.min((long)(Count), (long)(SrcBuffer != null ? SrcBuffer.length : 0));
            // j runs from 1 to Count, and i = j - 1 gives the zero-based position within the
            // block, added to each offset.
            for (j = 1; j <= (Count); j += 1) {
                i = j - 1;
                DstBuffer[0][i + DestOffset] = SrcBuffer[i + SrcOffset];
            }

            result = Count;
            return result;
    }

    /**
     * Adds one to G_TickCounter. Every caller shares this value.
     */
    static final void tickCounter()
    {
        G_TickCounter++;
    }
}
