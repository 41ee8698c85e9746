package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.KMIPCommon.SBKMIPConstants;

/**
 * Maps the engine's algorithm, curve, mode and padding names to KMIP codes through the name
 * tables of SBKMIPConstants: entry k of each table holds the name of code k+1. A name that is
 * not in the table gives -1.
 */
public final class KmipCodes {

    private KmipCodes() {
    }

    private static int indexOf(String name, String[] names) {
        // A null name or table gives -1, the same as a name that is not listed.
        if (name == null || names == null) return -1;
        // Case is ignored and the first match wins, so "rsa" and "RSA" give the same code.
        for (int i = 0; i < names.length; i++)
            if (SBStrUtils.stringCompareIgnoreCase(name, names[i]) == 0) return i + 1;
        return -1;
    }

    /**
     * This set decides which codes asymmetricAlgorithm accepts and symmetricAlgorithm rejects; a
     * code added here moves sides.
     */
    private static boolean isAsymmetric(int code) {
        return code == SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_RSA
            || code == SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_DSA
            || code == SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_ECDSA
            || code == SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_DH
            || code == SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_ECDH
            || code == SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_ECMQV
            || code == SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_EC;
    }

    /** KMIP code of a public-key algorithm (RSA, DSA, ECDSA, DH, ECDH, ECMQV, EC), else -1. */
    public static int asymmetricAlgorithm(String name) {
        int code = indexOf(name, SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS);
        return (code != -1 && isAsymmetric(code)) ? code : -1;
    }

    /** KMIP code of any other cryptographic algorithm (ciphers, HMACs), else -1. */
    public static int symmetricAlgorithm(String name) {
        int code = indexOf(name, SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS);
        return (code != -1 && !isAsymmetric(code)) ? code : -1;
    }

    /**
     * A KMIP curve name, or a component curve name (obnorix.Constants SB_EC_*) whose KMIP constant
     * differs only by prefix: NISTP256 is P-256, PRIME192V2 is ANSIX9P192V2, C2PNB163V1 is
     * ANSIX9C2PNB163V1; the SECP/SECT/BRAINPOOL names are the same in both.
     */
    public static int curve(String name) {
        int code = indexOf(name, SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS);
        // KMIP names are tried first; a null name stops here, so the prefix rules below never see
        // null.
        if (code != -1 || name == null) return code;
        String upper = name.toUpperCase();
        // "NISTP256": character 4 is "P" and the rest "256", giving "P-256"; a bare "NISTP" is too
        // short and gives -1.
        if (upper.startsWith("NIST") && upper.length() > 5) return indexOf(upper.substring(4, 5) + "-" + upper.substring(5), SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS);
        // "PRIME192V2" becomes "ANSIX9P192V2".
        if (upper.startsWith("PRIME")) return indexOf("ANSIX9P" + upper.substring(5), SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS);
        // The whole name is kept: "C2PNB163V1" becomes "ANSIX9C2PNB163V1".
        if (upper.startsWith("C2")) return indexOf("ANSIX9" + upper, SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS);
        return -1;
    }

    /** The component's hash names (obnorix.Constants SB_HASH_ALGORITHM_*) that KMIP knows. */
    private static final String[] HASH_NAMES = {"MD2", "MD4", "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "RIPEMD160", "WHIRLPOOL"};
    /**
     * Must stay in step with HASH_NAMES: entry i is the KMIP code of HASH_NAMES[i].
     */
    private static final int[] HASH_CODES = {
        SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_MD2, SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_MD4,
        SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_MD5, SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_SHA1,
        SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_SHA224, SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_SHA256,
        SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_SHA384, SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_SHA512,
        SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_RIPEMD160, SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_WHIRLPOOL};

    /** A component hash name ("SHA256") or a KMIP one ("SHA-256"). */
    public static int hashAlgorithm(String name) {
        int i = indexOf(name, HASH_NAMES);
        // indexOf counts from 1, so the code sits at i - 1; "SHA256" gives i 6 and reads
        // HASH_CODES[5].
        if (i != -1) return HASH_CODES[i - 1];
        return indexOf(name, SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_STRS);
    }

    public static int blockCipherMode(String name) {
        return indexOf(name, SBKMIPConstants.SB_KMIP_BLOCK_CIPHER_MODE_STRS);
    }

    public static int paddingMethod(String name) {
        return indexOf(name, SBKMIPConstants.SB_KMIP_PADDING_METHOD_STRS);
    }

    /**
     * The component's object type (KMIPObject.otCertificate 1, otSymmetricKey 2, otPublicKey 4,
     * otPrivateKey 8) of a KMIP object type code; 0 (otUnknown) for any other code.
     */
    public static int objectTypeName(int objectType) {
        switch (objectType) {
            case SBKMIPConstants.SB_KMIP_OBJECT_TYPE_CERTIFICATE: return 1;
            case SBKMIPConstants.SB_KMIP_OBJECT_TYPE_SYMMETRIC_KEY: return 2;
            case SBKMIPConstants.SB_KMIP_OBJECT_TYPE_PUBLIC_KEY: return 4;
            case SBKMIPConstants.SB_KMIP_OBJECT_TYPE_PRIVATE_KEY: return 8;
            default: return 0;
        }
    }
}
