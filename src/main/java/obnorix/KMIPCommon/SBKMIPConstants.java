/*
 * Holds the numeric codes and display texts used when reading and writing KMIP messages: byte
 * codes for load outcomes and data types, int enumeration codes grouped by field, single-bit flags
 * for the usage and storage masks, and message strings. Each enumeration group is a gap-free run
 * of values bounded by its _FIRST and _LAST constants, and most groups have a _STRS array whose
 * entry i holds the text for value FIRST + i. For example, SB_KMIP_OPERATION_GET is 0x0A, so its
 * text sits at SB_KMIP_OPERATION_STRS[0x0A - 1], index 9, "Get". The arrays are filled by the
 * static initializer at the end, which the JVM runs once before any code can read an array field.
 * The mask flags are powers of two rather than a dense run, so each bit gets its own string
 * constant instead of an array slot.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

/**
    Defines a constant value used by the KMIP message.
 */
public final class SBKMIPConstants
{    
     /**
      * Outcome codes for loading a message, stored as signed bytes. The values 1 to 5 lie inside
      * 0..127, so each one widens to the same int when compared against an int literal. A code of
      * 0x80 or higher would widen to a negative number, so new codes must stay below 0x80 for such
      * comparisons to match. No constant in this group uses 0, so a zero byte matches none of
      * them.
      */
     public static final byte SB_KMIP_LOAD_RESULT_SUCCESS = (byte)0x01;
     
     /**
      * The five outcome codes are consecutive, so code minus SB_KMIP_LOAD_RESULT_FIRST always
      * falls in 0..4. For example, UNKNOWN_FIELD is 0x02, which gives offset 1. A code appended
      * after ERROR_PARSING also needs SB_KMIP_LOAD_RESULT_LAST raised, or a range test built on
      * FIRST and LAST will reject it.
      */
     public static final byte SB_KMIP_LOAD_RESULT_UNKNOWN_FIELD = (byte)0x02;

     public static final byte SB_KMIP_LOAD_RESULT_DUPLICATES = (byte)0x03;

     public static final byte SB_KMIP_LOAD_RESULT_UNKNOWN_ENUM = (byte)0x04;

     public static final byte SB_KMIP_LOAD_RESULT_ERROR_PARSING = (byte)0x05;

     /**
      * Lower bound of the load-result run. A byte b is a known outcome when FIRST <= b && b <=
      * LAST. For b = 0x03 both tests pass; for b = 0x00 the lower test fails.
      */
     public static final byte SB_KMIP_LOAD_RESULT_FIRST = (byte)0x01;

     /**
      * Upper bound of the load-result run; it must equal ERROR_PARSING as long as that is the
      * highest code. No text array exists for load results, so these bounds only support range
      * checks.
      */
     public static final byte SB_KMIP_LOAD_RESULT_LAST = (byte)0x05;

     /**
      * Data type codes for message items, held as bytes and numbered 1 through 0x0A without gaps.
      * No _STRS array is defined for this group, unlike the int enumerations further down.
      */
     public static final byte SB_KMIP_DATA_TYPE_STRUCTURE = (byte)0x01;

     public static final byte SB_KMIP_DATA_TYPE_INTEGER = (byte)0x02;

     public static final byte SB_KMIP_DATA_TYPE_LONGINTEGER = (byte)0x03;

     public static final byte SB_KMIP_DATA_TYPE_BIGINTEGER = (byte)0x04;

     public static final byte SB_KMIP_DATA_TYPE_ENUMERATION = (byte)0x05;

     public static final byte SB_KMIP_DATA_TYPE_BOOLEAN = (byte)0x06;

     public static final byte SB_KMIP_DATA_TYPE_TEXTSTRING = (byte)0x07;

     public static final byte SB_KMIP_DATA_TYPE_BYTESTRING = (byte)0x08;

     /**
      * DATETIME and INTERVAL are the two highest codes, 9 and 0x0A (10). Both stay far below the
      * 0x80 point where a byte widens to a negative int.
      */
     public static final byte SB_KMIP_DATA_TYPE_DATETIME = (byte)0x09;
     
     public static final byte SB_KMIP_DATA_TYPE_INTERVAL = (byte)0x0A;

     /**
      * Bounds of the data-type run. A code d is known when 0x01 <= d <= 0x0A; for d = 0x0B the
      * upper test fails, and for d = 0x00 the lower one does.
      */
     public static final byte SB_KMIP_DATA_TYPE_FIRST = (byte)0x01;

     public static final byte SB_KMIP_DATA_TYPE_LAST = (byte)0x0A;

     /**
      * Credential types start at 1, so the text for value v is SB_KMIP_CREDENTIAL_TYPE_STRS[v -
      * 1]. For USERNAME_PASSWORD = 1 that is index 0, "Username and Password". As a static final
      * int initialized by a literal, this is a compile-time constant that javac copies into every
      * class that uses it. Changing the number therefore needs those classes recompiled, or they
      * keep the old value.
      */
     public static final int SB_KMIP_CREDENTIAL_TYPE_USERNAME_PASSWORD = 1;

     public static final int SB_KMIP_CREDENTIAL_TYPE_DEVICE = 2;

     public static final int SB_KMIP_CREDENTIAL_TYPE_ATTESTATION = 3;

     /**
      * With FIRST = 1 and LAST = 3, the credential table needs LAST - FIRST + 1 = 3 slots, which
      * matches the new String[3] in the static block. Adding a type means raising LAST, enlarging
      * the array and appending its text in value order.
      */
     public static final int SB_KMIP_CREDENTIAL_TYPE_FIRST = 1;

     public static final int SB_KMIP_CREDENTIAL_TYPE_LAST = 3;
     
     /**
      * Declared with the brackets after the name, which Java treats the same as String[]. The
      * field is not final and is assigned in the static block; until then it is null. A read from
      * another class first triggers class initialization, so an outside reader never sees that
      * null.
      */
     public static String SB_KMIP_CREDENTIAL_TYPE_STRS[];

     /**
      * EC public key compression forms, values 1 to 4. The text for v is
      * SB_KMIP_KEY_COMPRESSION_TYPE_STRS[v - 1]; for COMPRESSED_HYBRID = 4 that is index 3, "EC
      * Public Key Type X9.62 Hybrid".
      */
     public static final int SB_KMIP_KEY_COMPRESSION_TYPE_UNCOMPRESSED = 1;

     public static final int SB_KMIP_KEY_COMPRESSION_TYPE_COMPRESSED_PRIME = 2;

     public static final int SB_KMIP_KEY_COMPRESSION_TYPE_COMPRESSED_CHAR2 = 3;

     public static final int SB_KMIP_KEY_COMPRESSION_TYPE_COMPRESSED_HYBRID = 4;

     /**
      * The compression range spans 4 values (4 - 1 + 1), the same as the length of its text array.
      */
     public static final int SB_KMIP_KEY_COMPRESSION_TYPE_FIRST = 1;

     public static final int SB_KMIP_KEY_COMPRESSION_TYPE_LAST = 4;     
     
     /**
      * Four entries, filled in value order: index 0 is the uncompressed form and index 3 the
      * hybrid form. Reordering the assignments in the static block would pair numbers with the
      * wrong text without any error.
      */
     public static String SB_KMIP_KEY_COMPRESSION_TYPE_STRS[];

     /**
      * Key format codes, 21 consecutive values starting at RAW = 1. The text for v sits at index v
      * - 1. For example, TRANSPARENT_RSA_PUBLIC_KEY = 11 maps to index 10, "Transparent RSA Public
      * Key".
      */
     public static final int SB_KMIP_KEY_FORMAT_TYPE_RAW = 1;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_OPAQUE = 2;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_PKCS1 = 3;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_PKCS8 = 4;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_X509 = 5;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_EC_PRIVATE_KEY = 6;

     /**
      * From TRANSPARENT_SYMMETRIC_KEY = 7 up to 21 the codes name transparent key layouts, in
      * private/public pairs for DSA, RSA, DH, ECDSA, ECDH, ECMQV and EC. Their texts fill indexes
      * 6 through 20.
      */
     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_SYMMETRIC_KEY = 7;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_DSA_PRIVATE_KEY = 8;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_DSA_PUBLIC_KEY = 9;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_RSA_PRIVATE_KEY = 10;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_RSA_PUBLIC_KEY = 11;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_DH_PRIVATE_KEY = 12;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_DH_PUBLIC_KEY = 13;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_ECDSA_PRIVATE_KEY = 14;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_ECDSA_PUBLIC_KEY = 15;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_ECDH_PRIVATE_KEY = 16;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_ECDH_PUBLIC_KEY = 17;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_ECMQV_PRIVATE_KEY = 18;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_ECMQV_PUBLIC_KEY = 19;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_EC_PRIVATE_KEY = 20;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_TRANSPARENT_EC_PUBLIC_KEY = 21;

     /**
      * FIRST = 1 and LAST = 21 give 21 slots, matching new String[21] below. A value such as 22
      * passes neither the range test nor the array bounds.
      */
     public static final int SB_KMIP_KEY_FORMAT_TYPE_FIRST = 1;

     public static final int SB_KMIP_KEY_FORMAT_TYPE_LAST = 21;   
     
     /**
      * Holds 21 texts in value order; the last slot, index 20, describes TRANSPARENT_EC_PUBLIC_KEY
      * = 21.
      */
     public static String SB_KMIP_KEY_FORMAT_TYPE_STRS[];

     /**
      * Key wrapping methods, values 1 to 5, with the text for v at index v - 1. ENCRYPT_SIGN = 3
      * maps to index 2, "Encrypt then MAC/sign", and SIGN_ENCRYPT = 4 maps to index 3, "MAC/sign
      * then encrypt". Swapping either the numbers or the two texts would silently describe the
      * opposite order of steps.
      */
     public static final int SB_KMIP_WRAPPING_METHOD_ENCRYPT = 1;

     public static final int SB_KMIP_WRAPPING_METHOD_SIGN = 2;

     public static final int SB_KMIP_WRAPPING_METHOD_ENCRYPT_SIGN = 3;

     public static final int SB_KMIP_WRAPPING_METHOD_SIGN_ENCRYPT = 4;

     public static final int SB_KMIP_WRAPPING_METHOD_TR31 = 5;

     /**
      * The wrapping-method range covers 5 values, the length of its text array; TR31 = 5 is the
      * last one.
      */
     public static final int SB_KMIP_WRAPPING_METHOD_FIRST = 1;

     public static final int SB_KMIP_WRAPPING_METHOD_LAST = 5;  
    
    
     /**
      * Five texts indexed by value - 1, so TR31 = 5 reads index 4, "TR-31".
      */
     public static String SB_KMIP_WRAPPING_METHOD_STRS[];
     
    /**
     * <summary>
     * EC Recommended Curves
     * </summary>
     */
     public static final int SB_KMIP_RECOMMENDED_CURVE_P192 = 1;

     /**
      * Curve codes run from 1 to 68 without gaps, and the text for v sits at
      * SB_KMIP_RECOMMENDED_CURVE_STRS[v - 1]. The first fifteen come in prime, K and B triples of
      * growing size: P-192, K-163 and B-163 take 1 to 3, and P-521, K-571 and B-571 take 13 to 15.
      * For P256 = 7 the text is index 6, "P-256".
      */
     public static final int SB_KMIP_RECOMMENDED_CURVE_K163 = 2;

     public static final int SB_KMIP_RECOMMENDED_CURVE_B163 = 3;

     public static final int SB_KMIP_RECOMMENDED_CURVE_P224 = 4;

     public static final int SB_KMIP_RECOMMENDED_CURVE_K233 = 5;

     public static final int SB_KMIP_RECOMMENDED_CURVE_B233 = 6;

     public static final int SB_KMIP_RECOMMENDED_CURVE_P256 = 7;

     public static final int SB_KMIP_RECOMMENDED_CURVE_K283 = 8;

     public static final int SB_KMIP_RECOMMENDED_CURVE_B283 = 9;

     public static final int SB_KMIP_RECOMMENDED_CURVE_P384 = 10;

     public static final int SB_KMIP_RECOMMENDED_CURVE_K409 = 11;

     public static final int SB_KMIP_RECOMMENDED_CURVE_B409 = 12;

     public static final int SB_KMIP_RECOMMENDED_CURVE_P521 = 13;

     public static final int SB_KMIP_RECOMMENDED_CURVE_K571 = 14;

     public static final int SB_KMIP_RECOMMENDED_CURVE_B571 = 15;

     /**
      * The SEC curve names begin at 16, so SECP112R1 maps to index 15. SECT239K1 = 33 ends that
      * run at index 32.
      */
     public static final int SB_KMIP_RECOMMENDED_CURVE_SECP112R1 = 16;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECP112R2 = 17;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECP128R1 = 18;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECP128R2 = 19;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECP160K1 = 20;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECP160R1 = 21;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECP160R2 = 22;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECP192K1 = 23;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECP224K1 = 24;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECP256K1 = 25;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECT113R1 = 26;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECT113R2 = 27;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECT131R1 = 28;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECT131R2 = 29;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECT163R1 = 30;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECT193R1 = 31;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECT193R2 = 32;

     public static final int SB_KMIP_RECOMMENDED_CURVE_SECT239K1 = 33;

     /**
      * The ANSI X9 names take 34 to 54. ANSIX9P192V2 = 34 reads index 33, and ANSIX9C2TNB431R1 =
      * 54 reads index 53.
      */
     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9P192V2 = 34;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9P192V3 = 35;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9P239V1 = 36;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9P239V2 = 37;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9P239V3 = 38;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2PNB163V1 = 39;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2PNB163V2 = 40;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2PNB163V3 = 41;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2PNB176V1 = 42;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2TNB191V1 = 43;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2TNB191V2 = 44;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2TNB191V3 = 45;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2PNB208W1 = 46;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2TNB239V1 = 47;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2TNB239V2 = 48;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2TNB239V3 = 49;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2PNB272W1 = 50;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2PNB304W1 = 51;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2TNB359V1 = 52;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2PNB368W1 = 53;

     public static final int SB_KMIP_RECOMMENDED_CURVE_ANSIX9C2TNB431R1 = 54;

     /**
      * Brainpool curves fill 55 to 68 in R1/T1 pairs by size. BRAINPOOLP160R1 = 55 reads index 54,
      * and BRAINPOOLP512T1 = 68 reads index 67, the last slot.
      */
     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP160R1 = 55;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP160T1 = 56;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP192R1 = 57;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP192T1 = 58;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP224R1 = 59;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP224T1 = 60;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP256R1 = 61;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP256T1 = 62;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP320R1 = 63;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP320T1 = 64;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP384R1 = 65;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP384T1 = 66;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP512R1 = 67;

     public static final int SB_KMIP_RECOMMENDED_CURVE_BRAINPOOLP512T1 = 68;

     /**
      * FIRST = 1 and LAST = 68 give 68 slots, matching new String[68]. A new curve needs LAST
      * raised and its text appended at index LAST - 1.
      */
     public static final int SB_KMIP_RECOMMENDED_CURVE_FIRST = 1;

     public static final int SB_KMIP_RECOMMENDED_CURVE_LAST = 68;
     
     /**
      * Sixty-eight curve names in value order. Each entry spells the curve the same way as its
      * constant, with a hyphen added in the P, K and B names.
      */
     public static String SB_KMIP_RECOMMENDED_CURVE_STRS[];
     
     /**
      * Certificate types, 1 and 2; X509 = 1 reads index 0, "X.509", and PGP = 2 reads index 1.
      */
     public static final int SB_KMIP_CERTIFICATE_TYPE_X509 = 1;

     public static final int SB_KMIP_CERTIFICATE_TYPE_PGP = 2;

     public static final int SB_KMIP_CERTIFICATE_TYPE_FIRST = 1;

     public static final int SB_KMIP_CERTIFICATE_TYPE_LAST = 2;
    
    
      /**
       * Two entries indexed by value - 1. The text "X.509" also appears in the key format table,
       * but in a separate array with its own indexing.
       */
      public static String SB_KMIP_CERTIFICATE_TYPE_STRS[];

     /**
      * Signature algorithm codes, 16 values from 1. The text for v is at index v - 1; ECDSA_SHA256
      * = 14 reads index 13, "ECDSA with SHA256". RSASSA_PSS = 8 sits between the RSA and DSA runs.
      */
     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_MD2_RSA = 1;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_MD5_RSA = 2;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_SHA1_RSA = 3;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_SHA224_RSA = 4;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_SHA256_RSA = 5;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_SHA384_RSA = 6;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_SHA512_RSA = 7;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_RSASSA_PSS = 8;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_DSA_SHA1 = 9;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_DSA_SHA224 = 10;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_DSA_SHA256 = 11;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_ECDSA_SHA1 = 12;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_ECDSA_SHA224 = 13;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_ECDSA_SHA256 = 14;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_ECDSA_SHA384 = 15;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_ECDSA_SHA512 = 16;

     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_FIRST = 1;

     /**
      * LAST = 16 matches the 16-slot text array; 17 would fall outside both the range and the
      * array.
      */
     public static final int SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_LAST = 16;
    
     /**
      * Sixteen texts in value order. The RSA entries take indexes 0 to 6, PSS index 7, DSA 8 to 10
      * and ECDSA 11 to 15.
      */
     public static String SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[];
     
     /**
      * Split key methods, values 1 to 4. XOR = 1 reads index 0, and POLYNOMIAL_SHARING_8 = 4 reads
      * index 3.
      */
     public static final int SB_KMIP_SPLIT_KEY_METHOD_XOR = 1;

     public static final int SB_KMIP_SPLIT_KEY_METHOD_POLYNOMIAL_SHARING_GF16 = 2;

     public static final int SB_KMIP_SPLIT_KEY_METHOD_POLYNOMIAL_SHARING_PRIME_FIELD = 3;

     public static final int SB_KMIP_SPLIT_KEY_METHOD_POLYNOMIAL_SHARING_8 = 4;

     public static final int SB_KMIP_SPLIT_KEY_METHOD_FIRST = 1;

     public static final int SB_KMIP_SPLIT_KEY_METHOD_LAST = 4;

     /**
      * Four texts, one per split method, indexed by value - 1.
      */
     public static String SB_KMIP_SPLIT_KEY_METHOD_STRS[];
     
     /**
      * Secret data kinds, 1 and 2. PASSWORD = 1 reads index 0, "Password", and SEED = 2 reads
      * index 1, "Seed".
      */
     public static final int SB_KMIP_SECRET_DATA_TYPE_PASSWORD = 1;

     public static final int SB_KMIP_SECRET_DATA_TYPE_SEED = 2;

     public static final int SB_KMIP_SECRET_DATA_TYPE_FIRST = 1;

     public static final int SB_KMIP_SECRET_DATA_TYPE_LAST = 2;
     
     /**
      * Two slots, as LAST - FIRST + 1 = 2.
      */
     public static String SB_KMIP_SECRET_DATA_TYPE_STRS[];
 
     /**
      * Name kinds, 1 and 2. TEXT = 1 reads index 0, "Uninterpreted Text String", and URI = 2 reads
      * index 1.
      */
     public static final int SB_KMIP_NAME_TYPE_TEXT = 1;

     public static final int SB_KMIP_NAME_TYPE_URI = 2;

     public static final int SB_KMIP_NAME_TYPE_FIRST = 1;

     public static final int SB_KMIP_NAME_TYPE_LAST = 2;
     
     /**
      * Two texts. The same two strings open the alternative-name and key-value-location tables,
      * but each table is indexed on its own.
      */
     public static String SB_KMIP_NAME_TYPE_STRS[];
    
     /**
      * Managed object kinds, 1 to 9. The text for v is at index v - 1; PGP_KEY = 9 reads index 8,
      * "PGP Key".
      */
     public static final int SB_KMIP_OBJECT_TYPE_CERTIFICATE = 1;

     public static final int SB_KMIP_OBJECT_TYPE_SYMMETRIC_KEY = 2;

     public static final int SB_KMIP_OBJECT_TYPE_PUBLIC_KEY = 3;

     public static final int SB_KMIP_OBJECT_TYPE_PRIVATE_KEY = 4;

     public static final int SB_KMIP_OBJECT_TYPE_SPLIT_KEY = 5;

     public static final int SB_KMIP_OBJECT_TYPE_TEMPLATE = 6;

     public static final int SB_KMIP_OBJECT_TYPE_SECRET_DATA = 7;

     public static final int SB_KMIP_OBJECT_TYPE_OPAQUE_OBJECT = 8;

     public static final int SB_KMIP_OBJECT_TYPE_PGP_KEY = 9;

     public static final int SB_KMIP_OBJECT_TYPE_FIRST = 1;

     /**
      * Nine values, matching new String[9] in the static block.
      */
     public static final int SB_KMIP_OBJECT_TYPE_LAST = 9;

     /**
      * Nine texts, with index 5 ("Template") describing TEMPLATE = 6.
      */
     public static String SB_KMIP_OBJECT_TYPE_STRS[];

     /**
      * Algorithm codes, 27 consecutive values from DES = 1. The text for v is at index v - 1; AES
      * = 3 reads index 2, "AES", and ONE_TIME_PAD = 27 reads index 26.
      */
     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_DES = 1;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_3DES = 2;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_AES = 3;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_RSA = 4;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_DSA = 5;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_ECDSA = 6;

     /**
      * The HMAC variants occupy 7 to 12, so their texts sit at indexes 6 to 11. HMAC_MD5 = 12
      * follows the SHA variants rather than preceding them.
      */
     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_HMAC_SHA1 = 7;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_HMAC_SHA224 = 8;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_HMAC_SHA256 = 9;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_HMAC_SHA384 = 10;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_HMAC_SHA512 = 11;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_HMAC_MD5 = 12;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_DH = 13;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_ECDH = 14;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_ECMQV = 15;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_BLOWFISH = 16;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_CAMELLIA = 17;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_CAST5 = 18;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_IDEA = 19;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_MARS = 20;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_RC2 = 21;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_RC4 = 22;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_RC5 = 23;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_SKIPJACK = 24;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_TWOFISH = 25;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_EC = 26;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_ONE_TIME_PAD = 27;

     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_FIRST = 1;

     /**
      * LAST = 27 gives 27 slots, matching the array length.
      */
     public static final int SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_LAST = 27;
   
     /**
      * Twenty-seven texts in value order.
      */
     public static String SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[];
    
     /**
      * Block cipher modes, 17 values from CBC = 1. The text for v sits at index v - 1; GCM = 9
      * reads index 8, "GCM".
      */
     public static final int SB_KMIP_BLOCK_CIPHER_MODE_CBC = 1;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_ECB = 2;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_PCBC = 3;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_CFB = 4;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_OFB = 5;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_CTR = 6;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_CMAC = 7;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_CCM = 8;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_GCM = 9;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_CBC_MAC = 10;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_XTS = 11;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_AESKEYWRAPPADDING = 12;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_NISTKEYWRAP = 13;

     /**
      * The X9.102 key-wrap modes take 14 to 17, with texts at indexes 13 to 16. X9102AKW2 = 17 is
      * the last slot.
      */
     public static final int SB_KMIP_BLOCK_CIPHER_MODE_X9102AESKW = 14;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_X9102TDKW = 15;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_X9102AKW1 = 16;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_X9102AKW2 = 17;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_FIRST = 1;

     public static final int SB_KMIP_BLOCK_CIPHER_MODE_LAST = 17;
 
     /**
      * Seventeen texts, as LAST - FIRST + 1 = 17.
      */
     public static String  SB_KMIP_BLOCK_CIPHER_MODE_STRS[];
    
     /**
      * Padding methods, 1 to 10. NONE is 1, not 0, so a zero value falls outside FIRST..LAST even
      * though "None" is a valid choice; it sits at index 0.
      */
     public static final int SB_KMIP_PADDING_METHOD_NONE = 1;

     public static final int SB_KMIP_PADDING_METHOD_OAEP = 2;

     public static final int SB_KMIP_PADDING_METHOD_PKCS5 = 3;

     public static final int SB_KMIP_PADDING_METHOD_SSL3 = 4;

     public static final int SB_KMIP_PADDING_METHOD_ZEROS = 5;

     public static final int SB_KMIP_PADDING_METHOD_ANSIX923 = 6;

     public static final int SB_KMIP_PADDING_METHOD_ISO10126 = 7;

     public static final int SB_KMIP_PADDING_METHOD_PKCS1 = 8;

     public static final int SB_KMIP_PADDING_METHOD_X931 = 9;

     /**
      * PSS = 10 is the highest padding code and reads index 9, "PSS".
      */
     public static final int SB_KMIP_PADDING_METHOD_PSS = 10;

     public static final int SB_KMIP_PADDING_METHOD_FIRST = 1;

     public static final int SB_KMIP_PADDING_METHOD_LAST = 10;
   
     /**
      * Ten texts indexed by value - 1.
      */
     public static String  SB_KMIP_PADDING_METHOD_STRS[];

     /**
      * Hash algorithms, 13 values from MD2 = 1. SHA256 = 6 reads index 5, "SHA-256", and
      * SHA512_256 = 13 reads index 12, "SHA-512/256".
      */
     public static final int SB_KMIP_HASHING_ALGORITHM_MD2 = 1;

     public static final int SB_KMIP_HASHING_ALGORITHM_MD4 = 2;

     public static final int SB_KMIP_HASHING_ALGORITHM_MD5 = 3;

     public static final int SB_KMIP_HASHING_ALGORITHM_SHA1 = 4;

     public static final int SB_KMIP_HASHING_ALGORITHM_SHA224 = 5;

     public static final int SB_KMIP_HASHING_ALGORITHM_SHA256 = 6;

     public static final int SB_KMIP_HASHING_ALGORITHM_SHA384 = 7;

     public static final int SB_KMIP_HASHING_ALGORITHM_SHA512 = 8;

     public static final int SB_KMIP_HASHING_ALGORITHM_RIPEMD160 = 9;

     public static final int SB_KMIP_HASHING_ALGORITHM_TIGER = 10;

     public static final int SB_KMIP_HASHING_ALGORITHM_WHIRLPOOL = 11;

     public static final int SB_KMIP_HASHING_ALGORITHM_SHA512_224 = 12;

     public static final int SB_KMIP_HASHING_ALGORITHM_SHA512_256 = 13;

     public static final int SB_KMIP_HASHING_ALGORITHM_FIRST = 1;

     /**
      * Thirteen values, matching new String[13].
      */
     public static final int SB_KMIP_HASHING_ALGORITHM_LAST = 13;
    
     /**
      * Thirteen texts in value order.
      */
     public static String SB_KMIP_HASHING_ALGORITHM_STRS[];

     /**
      * Key role codes, 21 values from BDK = 1. Each text repeats its constant's suffix, so KEK =
      * 11 reads index 10, "KEK".
      */
     public static final int SB_KMIP_KEY_ROLE_TYPE_BDK = 1;

     public static final int SB_KMIP_KEY_ROLE_TYPE_CVK = 2;

     public static final int SB_KMIP_KEY_ROLE_TYPE_DEK = 3;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MKAC = 4;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MKSMC = 5;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MKSMI = 6;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MKDAC = 7;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MKDN = 8;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MKCP = 9;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MKOTH = 10;

     public static final int SB_KMIP_KEY_ROLE_TYPE_KEK = 11;

     /**
      * The MAC roles take 12 to 17, so MAC97973 = 15 reads index 14.
      */
     public static final int SB_KMIP_KEY_ROLE_TYPE_MAC16609 = 12;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MAC97971 = 13;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MAC97972 = 14;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MAC97973 = 15;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MAC97974 = 16;

     public static final int SB_KMIP_KEY_ROLE_TYPE_MAC97975 = 17;

     public static final int SB_KMIP_KEY_ROLE_TYPE_ZPK = 18;

     public static final int SB_KMIP_KEY_ROLE_TYPE_PVKIBM = 19;

     public static final int SB_KMIP_KEY_ROLE_TYPE_PVKPVV = 20;

     public static final int SB_KMIP_KEY_ROLE_TYPE_PVKOTH = 21;

     public static final int SB_KMIP_KEY_ROLE_TYPE_FIRST = 1;

     /**
      * LAST = 21 matches the 21-slot array.
      */
     public static final int SB_KMIP_KEY_ROLE_TYPE_LAST = 21;

     /**
      * Twenty-one texts, one per role, indexed by value - 1.
      */
     public static String SB_KMIP_KEY_ROLE_TYPE_STRS[];

     /**
      * Object lifecycle states, 1 to 6. ACTIVE = 2 reads index 1, "Active", and
      * DESTROYED_COMPROMISED = 6 reads index 5, "Destroyed Compromised".
      */
     public static final int SB_KMIP_STATE_PRE_ACTIVE = 1;

     public static final int SB_KMIP_STATE_ACTIVE = 2;

     public static final int SB_KMIP_STATE_DEACTIVATED = 3;

     public static final int SB_KMIP_STATE_COMPROMISED = 4;

     public static final int SB_KMIP_STATE_DESTROYED = 5;

     public static final int SB_KMIP_STATE_DESTROYED_COMPROMISED = 6;

     public static final int SB_KMIP_STATE_FIRST = 1;

     /**
      * Six values, matching new String[6].
      */
     public static final int SB_KMIP_STATE_LAST = 6;
    
     /**
      * Six state texts in value order.
      */
     public static String SB_KMIP_STATE_STRS[];

     /**
      * Revocation reasons, 1 to 7, starting with UNSPECIFIED = 1. SUPERSEDED = 5 reads index 4,
      * "Superseded".
      */
     public static final int SB_KMIP_REVOCATION_REASON_CODE_UNSPECIFIED = 1;

     public static final int SB_KMIP_REVOCATION_REASON_CODE_KEY_COMPROMISE = 2;

     public static final int SB_KMIP_REVOCATION_REASON_CODE_CA_COMPROMISE = 3;

     public static final int SB_KMIP_REVOCATION_REASON_CODE_AFFILIATION_CHANGED = 4;

     public static final int SB_KMIP_REVOCATION_REASON_CODE_SUPERSEDED = 5;

     public static final int SB_KMIP_REVOCATION_REASON_CODE_CESSATION_OF_OPERATION = 6;

     public static final int SB_KMIP_REVOCATION_REASON_CODE_PRIVILEGE_WITHDRAWN = 7;

     public static final int SB_KMIP_REVOCATION_REASON_CODE_FIRST = 1;

     /**
      * Seven values, matching the array length.
      */
     public static final int SB_KMIP_REVOCATION_REASON_CODE_LAST = 7;
    
     /**
      * Seven texts indexed by value - 1.
      */
     public static String SB_KMIP_REVOCATION_REASON_CODE_STRS[];

     /**
      * Link types start at 257 (0x101), not 1, so the text for v sits at SB_KMIP_LINK_TYPE_STRS[v
      * - 257]. PARENT = 264 reads index 7, "Parent Link". Subtracting 1 instead would give 263,
      * far past the 11-slot array, and would throw ArrayIndexOutOfBoundsException.
      */
     public static final int SB_KMIP_LINK_TYPE_CERTIFICATE = 257;

     public static final int SB_KMIP_LINK_TYPE_PUBLIC_KEY = 258;

     public static final int SB_KMIP_LINK_TYPE_PRIVATE_KEY = 259;

     public static final int SB_KMIP_LINK_TYPE_DERIVATION_BASE_OBJECT = 260;

     public static final int SB_KMIP_LINK_TYPE_DERIVED_KEY = 261;

     public static final int SB_KMIP_LINK_TYPE_REPLACEMENT_OBJECT = 262;

     public static final int SB_KMIP_LINK_TYPE_REPLACED_OBJECT = 263;

     public static final int SB_KMIP_LINK_TYPE_PARENT = 264;

     public static final int SB_KMIP_LINK_TYPE_CHILD = 265;

     public static final int SB_KMIP_LINK_TYPE_PREVIOUS = 266;

     public static final int SB_KMIP_LINK_TYPE_NEXT = 267;

     /**
      * FIRST = 257 is the offset for this table. LAST - FIRST + 1 = 267 - 257 + 1 = 11 slots,
      * matching new String[11].
      */
     public static final int SB_KMIP_LINK_TYPE_FIRST = 257;

     /**
      * NEXT = 267 is the last link type; its text is at index 10, "Next Link".
      */
     public static final int SB_KMIP_LINK_TYPE_LAST = 267;

     /**
      * Eleven texts, where index 0 describes value 257.
      */
     public static String SB_KMIP_LINK_TYPE_STRS[];
    
     /**
      * Key derivation methods, 1 to 7. NIST800_108C = 5 reads index 4, "NIST800-108-C", and
      * NIST800_108DPI = 7 reads index 6.
      */
     public static final int SB_KMIP_DERIVATION_METHOD_PBKDF2 = 1;

     public static final int SB_KMIP_DERIVATION_METHOD_HASH = 2;

     public static final int SB_KMIP_DERIVATION_METHOD_HMAC = 3;

     public static final int SB_KMIP_DERIVATION_METHOD_ENCRYPT = 4;

     public static final int SB_KMIP_DERIVATION_METHOD_NIST800_108C = 5;

     public static final int SB_KMIP_DERIVATION_METHOD_NIST800_108F = 6;

     public static final int SB_KMIP_DERIVATION_METHOD_NIST800_108DPI = 7;

     public static final int SB_KMIP_DERIVATION_METHOD_FIRST = 1;

     /**
      * Seven values, matching new String[7].
      */
     public static final int SB_KMIP_DERIVATION_METHOD_LAST = 7;

     /**
      * Seven texts in value order.
      */
     public static String SB_KMIP_DERIVATION_METHOD_STRS[];

     /**
      * Certificate request encodings, 1 to 4. PKCS10 = 2 reads index 1, "PKCS#10".
      */
     public static final int SB_KMIP_CERTIFICATE_REQUEST_TYPE_CRMF = 1;

     public static final int SB_KMIP_CERTIFICATE_REQUEST_TYPE_PKCS10 = 2;

     public static final int SB_KMIP_CERTIFICATE_REQUEST_TYPE_PEM = 3;

     public static final int SB_KMIP_CERTIFICATE_REQUEST_TYPE_PGP = 4;

     public static final int SB_KMIP_CERTIFICATE_REQUEST_TYPE_FIRST = 1;

     public static final int SB_KMIP_CERTIFICATE_REQUEST_TYPE_LAST = 4;

     /**
      * Four texts indexed by value - 1.
      */
     public static String SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[];

     /**
      * Validity results, 1 to 3. UNKNOWN = 3 is a regular member with text "Unknown" at index 2,
      * unlike the separate SUnknownValidityIndicator message.
      */
     public static final int SB_KMIP_VALIDITY_INDICATOR_VALID = 1;

     public static final int SB_KMIP_VALIDITY_INDICATOR_INVALID = 2;

     public static final int SB_KMIP_VALIDITY_INDICATOR_UNKNOWN = 3;

     public static final int SB_KMIP_VALIDITY_INDICATOR_FIRST = 1;

     public static final int SB_KMIP_VALIDITY_INDICATOR_LAST = 3;

     /**
      * Three texts, as LAST - FIRST + 1 = 3.
      */
     public static String SB_KMIP_VALIDITY_INDICATOR_STRS[];

     /**
      * Query functions, 12 values from OPERATIONS = 1. PROFILES = 10 reads index 9, "Query
      * Profiles".
      */
     public static final int SB_KMIP_QUERY_FUNCTION_OPERATIONS = 1;

     public static final int SB_KMIP_QUERY_FUNCTION_OBJECTS = 2;

     public static final int SB_KMIP_QUERY_FUNCTION_SERVER_INFORMATION = 3;

     public static final int SB_KMIP_QUERY_FUNCTION_APPLICATION_NAMESPACES = 4;

     public static final int SB_KMIP_QUERY_FUNCTION_EXTENSION_LIST = 5;

     public static final int SB_KMIP_QUERY_FUNCTION_EXTENSION_MAP = 6;

     public static final int SB_KMIP_QUERY_FUNCTION_ATTESTATION_TYPES = 7;

     public static final int SB_KMIP_QUERY_FUNCTION_RNGS = 8;

     public static final int SB_KMIP_QUERY_FUNCTION_VALIDATIONS = 9;

     public static final int SB_KMIP_QUERY_FUNCTION_PROFILES = 10;

     public static final int SB_KMIP_QUERY_FUNCTION_CAPABILITIES = 11;

     public static final int SB_KMIP_QUERY_FUNCTION_CLIENT_REGISTRATION_METHODS = 12;

     public static final int SB_KMIP_QUERY_FUNCTION_FIRST = 1;

     /**
      * Twelve values, matching new String[12].
      */
     public static final int SB_KMIP_QUERY_FUNCTION_LAST = 12;

     /**
      * Twelve texts in value order, each prefixed with "Query".
      */
     public static String SB_KMIP_QUERY_FUNCTION_STRS[];

     /**
      * Cancellation outcomes, written in hex but equal to 1 to 5. COMPLETED = 0x03 reads index 2,
      * "Completed".
      */
     public static final int SB_KMIP_CANCELLATION_RESULT_CANCELED = 0x00000001;

     public static final int SB_KMIP_CANCELLATION_RESULT_UNABLE_CANCEL = 0x00000002;

     public static final int SB_KMIP_CANCELLATION_RESULT_COMPLETED = 0x00000003;

     public static final int SB_KMIP_CANCELLATION_RESULT_FAILED = 0x00000004;

     public static final int SB_KMIP_CANCELLATION_RESULT_UNAVAILABLE = 0x00000005;

     public static final int SB_KMIP_CANCELLATION_RESULT_FIRST = 0x00000001;

     /**
      * LAST = 5 matches the 5-slot text array.
      */
     public static final int SB_KMIP_CANCELLATION_RESULT_LAST = 0x00000005;

     /**
      * Five texts indexed by value - 1.
      */
     public static String SB_KMIP_CANCELLATION_RESULT_STRS[];

     /**
      * Put functions, 1 and 2. NEW = 1 reads index 0, "New", and REPLACE = 2 reads index 1.
      */
     public static final int SB_KMIP_PUT_FUNCTION_NEW = 0x00000001;

     public static final int SB_KMIP_PUT_FUNCTION_REPLACE = 0x00000002;

     public static final int SB_KMIP_PUT_FUNCTION_FIRST = 0x00000001;

     public static final int SB_KMIP_PUT_FUNCTION_LAST = 0x00000002;

     /**
      * Two texts, one per put function.
      */
     public static String SB_KMIP_PUT_FUNCTION_STRS[];

     /**
      * Operation codes 0x01 to 0x29, which is 1 to 41 with no gaps. The text for v sits at
      * SB_KMIP_OPERATION_STRS[v - 1].
      */
     public static final int SB_KMIP_OPERATION_CREATE = 0x00000001;

     public static final int SB_KMIP_OPERATION_CREATE_KEYPAIR = 0x00000002;

     public static final int SB_KMIP_OPERATION_REGISTER = 0x00000003;

     public static final int SB_KMIP_OPERATION_REKEY = 0x00000004;

     public static final int SB_KMIP_OPERATION_DERIVE_KEY = 0x00000005;

     public static final int SB_KMIP_OPERATION_CERTIFY = 0x00000006;

     public static final int SB_KMIP_OPERATION_RECERTIFY = 0x00000007;

     public static final int SB_KMIP_OPERATION_LOCATE = 0x00000008;

     public static final int SB_KMIP_OPERATION_CHECK = 0x00000009;

     /**
      * GET = 0x0A is 10 in decimal, so its text is at index 9, "Get".
      */
     public static final int SB_KMIP_OPERATION_GET = 0x0000000A;

     public static final int SB_KMIP_OPERATION_GET_ATTRIBUTES = 0x0000000B;

     public static final int SB_KMIP_OPERATION_GET_ATTRIBUTE_LIST = 0x0000000C;

     public static final int SB_KMIP_OPERATION_ADD_ATTRIBUTE = 0x0000000D;

     public static final int SB_KMIP_OPERATION_MODIFY_ATTRIBUTE = 0x0000000E;

     public static final int SB_KMIP_OPERATION_DELETE_ATTRIBUTE = 0x0000000F;

     public static final int SB_KMIP_OPERATION_OBTAIN_LEASE = 0x00000010;

     public static final int SB_KMIP_OPERATION_GET_USAGE_ALLOCATION = 0x00000011;

     public static final int SB_KMIP_OPERATION_ACTIVATE = 0x00000012;

     public static final int SB_KMIP_OPERATION_REVOKE = 0x00000013;

     public static final int SB_KMIP_OPERATION_DESTROY = 0x00000014;

     public static final int SB_KMIP_OPERATION_ARCHIVE = 0x00000015;

     public static final int SB_KMIP_OPERATION_RECOVER = 0x00000016;

     public static final int SB_KMIP_OPERATION_VALIDATE = 0x00000017;

     public static final int SB_KMIP_OPERATION_QUERY = 0x00000018;

     public static final int SB_KMIP_OPERATION_CANCEL = 0x00000019;

     public static final int SB_KMIP_OPERATION_POLL = 0x0000001A;

     public static final int SB_KMIP_OPERATION_NOTIFY = 0x0000001B;

     public static final int SB_KMIP_OPERATION_PUT = 0x0000001C;

     public static final int SB_KMIP_OPERATION_REKEY_KEYPAIR = 0x0000001D;

     public static final int SB_KMIP_OPERATION_DISCOVER_VERSIONS = 0x0000001E;

     /**
      * ENCRYPT = 0x1F is 31, so it reads index 30, "Encrypt"; DECRYPT = 0x20 (32) reads index 31.
      */
     public static final int SB_KMIP_OPERATION_ENCRYPT = 0x0000001F;

     public static final int SB_KMIP_OPERATION_DECRYPT = 0x00000020;

     public static final int SB_KMIP_OPERATION_SIGN = 0x00000021;

     public static final int SB_KMIP_OPERATION_SIGNATURE_VERIFY = 0x00000022;

     public static final int SB_KMIP_OPERATION_MAC = 0x00000023;

     public static final int SB_KMIP_OPERATION_MAC_VERIFY = 0x00000024;

     public static final int SB_KMIP_OPERATION_RNG_RETRIEVE = 0x00000025;

     public static final int SB_KMIP_OPERATION_RNG_SEED = 0x00000026;

     public static final int SB_KMIP_OPERATION_HASH = 0x00000027;

     public static final int SB_KMIP_OPERATION_CREATE_SPLIT_KEY = 0x00000028;

     public static final int SB_KMIP_OPERATION_JOIN_SPLIT_KEY = 0x00000029;

     public static final int SB_KMIP_OPERATION_FIRST = 0x00000001;

     /**
      * LAST = 0x29 = 41, matching new String[41]. JOIN_SPLIT_KEY's text is at index 40.
      */
     public static final int SB_KMIP_OPERATION_LAST = 0x00000029;

     /**
      * Forty-one operation texts in value order. This "Encrypt" entry is a separate string from
      * the wrapping-method "Encrypt", though both are equal literals and so refer to the same
      * interned String object.
      */
     public static String SB_KMIP_OPERATION_STRS[];

     /**
      * Result status is the one int group here that starts at 0, so the index equals the value
      * with no subtraction: FAILED = 1 reads index 1, "Operation Failed". Subtracting 1 as in the
      * other tables would turn SUCCESS = 0 into index -1 and throw.
      */
     public static final int SB_KMIP_RESULT_STATUS_SUCCESS = 0x00000000;

     public static final int SB_KMIP_RESULT_STATUS_FAILED = 0x00000001;

     public static final int SB_KMIP_RESULT_STATUS_PENDING = 0x00000002;

     public static final int SB_KMIP_RESULT_STATUS_UNDONE = 0x00000003;

     /**
      * FIRST = 0 and LAST = 3 give 4 slots, matching new String[4].
      */
     public static final int SB_KMIP_RESULT_STATUS_FIRST = 0x00000000;

     public static final int SB_KMIP_RESULT_STATUS_LAST = 0x00000003;

     /**
      * Four texts where index and value coincide, so index 0 is "Success".
      */
     public static String SB_KMIP_RESULT_STATUS_STRS[];

     /**
      * Result reasons 0x01 to 0x15, which is 1 to 21. The text for v sits at index v - 1;
      * PERMISSION_DENIED = 0x0C (12) reads index 11, "Permission Denied".
      */
     public static final int SB_KMIP_RESULT_REASON_ITEM_NOT_FOUND = 0x00000001;

     public static final int SB_KMIP_RESULT_REASON_RESPONSE_TOO_LARGE = 0x00000002;

     public static final int SB_KMIP_RESULT_REASON_AUTHENTICATION_NOT_SUCCESSFUL = 0x00000003;

     public static final int SB_KMIP_RESULT_REASON_INVALID_MESSAGE = 0x00000004;

     public static final int SB_KMIP_RESULT_REASON_OPERATION_NOT_SUPPORTED = 0x00000005;

     public static final int SB_KMIP_RESULT_REASON_MISSING_DATA = 0x00000006;

     public static final int SB_KMIP_RESULT_REASON_INVALID_FIELD = 0x00000007;

     public static final int SB_KMIP_RESULT_REASON_FEATURE_NOT_SUPPORTED = 0x00000008;

     public static final int SB_KMIP_RESULT_REASON_OPERATION_CANCELED_BY_REQUESTER = 0x00000009;

     public static final int SB_KMIP_RESULT_REASON_CRYPTOGRAPHIC_FAILURE = 0x0000000A;

     public static final int SB_KMIP_RESULT_REASON_ILLEGAL_OPERATION = 0x0000000B;

     public static final int SB_KMIP_RESULT_REASON_PERMISSION_DENIED = 0x0000000C;

     public static final int SB_KMIP_RESULT_REASON_OBJECT_ARCHIVED = 0x0000000D;

     public static final int SB_KMIP_RESULT_REASON_INDEX_OUT_OF_BOUNDS = 0x0000000E;

     public static final int SB_KMIP_RESULT_REASON_APPLICATION_NAMESPACE_NOT_SUPPORTED = 0x0000000F;

     public static final int SB_KMIP_RESULT_REASON_KEY_FORMAT_TYPE_NOT_SUPPORTED = 0x00000010;

     public static final int SB_KMIP_RESULT_REASON_KEY_COMPRESSION_TYPE_NOT_SUPPORTED = 0x00000011;

     public static final int SB_KMIP_RESULT_REASON_ENCODING_OPTION_ERROR = 0x00000012;

     public static final int SB_KMIP_RESULT_REASON_KEY_VALUE_NOT_PRESENT = 0x00000013;

     public static final int SB_KMIP_RESULT_REASON_ATTESTATION_REQUIRED = 0x00000014;

     public static final int SB_KMIP_RESULT_REASON_ATTESTATION_FAILED = 0x00000015;

     /**
      * GENERAL_FAILURE = 0x100 is 256, outside the FIRST..LAST range of 1 to 21. Indexing the
      * table with 256 - 1 = 255 would pass the 21-slot array and throw, so its text is held apart
      * in SB_KMIP_RESULT_REASON_GENERAL_FAILURE_STR.
      */
     public static final int SB_KMIP_RESULT_REASON_GENERAL_FAILURE = 0x00000100;

     public static final int SB_KMIP_RESULT_REASON_FIRST = 0x00000001;

     /**
      * LAST = 0x15 = 21 matches new String[21]; ATTESTATION_FAILED's text is at index 20.
      */
     public static final int SB_KMIP_RESULT_REASON_LAST = 0x00000015;

     /**
      * Twenty-one texts for the values 1 to 21 only; there is no slot for GENERAL_FAILURE.
      */
     public static String SB_KMIP_RESULT_REASON_STRS[];

     /**
      * Batch error continuation options, 1 to 3. STOP = 2 reads index 1, "Stop".
      */
     public static final int SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_CONTINUE = 0x00000001;

     public static final int SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STOP = 0x00000002;

     public static final int SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_UNDO = 0x00000003;

     public static final int SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_FIRST = 0x00000001;

     public static final int SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_LAST = 0x00000003;
     
    /**
     * Three texts indexed by value - 1.
     */
    public static String SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[];

     /**
      * Usage limit units, 1 and 2. BYTE = 1 reads index 0, "Byte".
      */
     public static final int SB_KMIP_USAGE_LIMITS_UNIT_BYTE = 0x00000001;

     public static final int SB_KMIP_USAGE_LIMITS_UNIT_OBJECT = 0x00000002;

     public static final int SB_KMIP_USAGE_LIMITS_UNIT_FIRST = 0x00000001;

     public static final int SB_KMIP_USAGE_LIMITS_UNIT_LAST = 0x00000002;
     
     /**
      * Two texts, as LAST - FIRST + 1 = 2.
      */
     public static String SB_KMIP_USAGE_LIMITS_UNIT_STRS[];

     /**
      * Encoding options, 1 and 2. NO = 1 reads index 0, "No Encoding", and TTLV = 2 reads index 1,
      * "TTLV Encoding".
      */
     public static final int SB_KMIP_ENCODING_OPTION_NO = 0x00000001;

     public static final int SB_KMIP_ENCODING_OPTION_TTLV = 0x00000002;

     public static final int SB_KMIP_ENCODING_OPTION_FIRST = 0x00000001;

     public static final int SB_KMIP_ENCODING_OPTION_LAST = 0x00000002;
     
     /**
      * Two texts in value order.
      */
     public static String SB_KMIP_ENCODING_OPTION_STRS[];

     /**
      * Object group member choices, 1 and 2. DEFAULT = 2 reads index 1, "Group Member Default".
      */
     public static final int SB_KMIP_OBJECT_GROUP_MEMBER_FRESH = 0x00000001;

     public static final int SB_KMIP_OBJECT_GROUP_MEMBER_DEFAULT = 0x00000002;

     public static final int SB_KMIP_OBJECT_GROUP_MEMBER_FIRST = 0x00000001;

     public static final int SB_KMIP_OBJECT_GROUP_MEMBER_LAST = 0x00000002;
     
     /**
      * Two texts indexed by value - 1.
      */
     public static String SB_KMIP_OBJECT_GROUP_MEMBER_STRS[];

     /**
      * Alternative name kinds, 1 to 7. The first two repeat the name-type texts, and DNS = 5 reads
      * index 4, "DNS Name". X509_DISTINGUISHED = 6 reads index 5, whose text names X.500.
      */
     public static final int SB_KMIP_ALTERNATIVE_NAME_TYPE_TEXT = 1;

     public static final int SB_KMIP_ALTERNATIVE_NAME_TYPE_URI = 2;

     public static final int SB_KMIP_ALTERNATIVE_NAME_TYPE_SERIAL_NUMBER = 3;

     public static final int SB_KMIP_ALTERNATIVE_NAME_TYPE_EMAIL_ADDRESS = 4;

     public static final int SB_KMIP_ALTERNATIVE_NAME_TYPE_DNS = 5;

     public static final int SB_KMIP_ALTERNATIVE_NAME_TYPE_X509_DISTINGUISHED = 6;

     public static final int SB_KMIP_ALTERNATIVE_NAME_TYPE_IP_ADDRESS = 7;

     public static final int SB_KMIP_ALTERNATIVE_NAME_TYPE_FIRST = 1;

     public static final int SB_KMIP_ALTERNATIVE_NAME_TYPE_LAST = 7;

     /**
      * Seven texts, matching LAST - FIRST + 1 = 7.
      */
     public static String SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[];

     /**
      * Key value location kinds, 1 and 2, with the same two texts as the name types in their own
      * array.
      */
     public static final int SB_KMIP_KEY_VALUE_LOCATION_TYPE_TEXT = 1;

     public static final int SB_KMIP_KEY_VALUE_LOCATION_TYPE_URI = 2;

     public static final int SB_KMIP_KEY_VALUE_LOCATION_TYPE_FIRST = 1;

     public static final int SB_KMIP_KEY_VALUE_LOCATION_TYPE_LAST = 2;

     /**
      * Two texts indexed by value - 1.
      */
     public static String SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[];

     /**
      * Attestation kinds, 1 to 3. SAML_ASSERTION = 3 reads index 2, "SAML Assertion".
      */
     public static final int SB_KMIP_ATTESTATION_TYPE_TPM_QUOTE = 1;

     public static final int SB_KMIP_ATTESTATION_TYPE_TCG_INTEGRITY_REPORT = 2;

     public static final int SB_KMIP_ATTESTATION_TYPE_SAML_ASSERTION = 3;

     public static final int SB_KMIP_ATTESTATION_TYPE_FIRST = 1;

     public static final int SB_KMIP_ATTESTATION_TYPE_LAST = 3;

     /**
      * Three texts in value order.
      */
     public static String SB_KMIP_ATTESTATION_TYPE_STRS[];

     /**
      * Random generator algorithms, 1 to 6, with UNSPECIFIED = 1 at index 0. ANSI_X962 = 6 reads
      * index 5, "ANSI X9.62".
      */
     public static final int SB_KMIP_RNG_ALGORITHM_UNSPECIFIED = 1;

     public static final int SB_KMIP_RNG_ALGORITHM_FIPS1862 = 2;

     public static final int SB_KMIP_RNG_ALGORITHM_DRBG = 3;

     public static final int SB_KMIP_RNG_ALGORITHM_NRBG = 4;

     public static final int SB_KMIP_RNG_ALGORITHM_ANSI_X931 = 5;

     public static final int SB_KMIP_RNG_ALGORITHM_ANSI_X962 = 6;

     public static final int SB_KMIP_RNG_ALGORITHM_FIRST = 1;

     public static final int SB_KMIP_RNG_ALGORITHM_LAST = 6;

     /**
      * Six texts indexed by value - 1.
      */
     public static String SB_KMIP_RNG_ALGORITHM_STRS[];

     /**
      * DRBG variants, 1 to 5. HMAC = 4 reads index 3, "HMAC".
      */
     public static final int SB_KMIP_DRBG_ALGORITHM_UNSPECIFIED = 1;

     public static final int SB_KMIP_DRBG_ALGORITHM_DUAL_EC = 2;

     public static final int SB_KMIP_DRBG_ALGORITHM_HASH = 3;

     public static final int SB_KMIP_DRBG_ALGORITHM_HMAC = 4;

     public static final int SB_KMIP_DRBG_ALGORITHM_CTR = 5;

     public static final int SB_KMIP_DRBG_ALGORITHM_FIRST = 1;

     public static final int SB_KMIP_DRBG_ALGORITHM_LAST = 5;

     /**
      * Five texts, matching LAST = 5.
      */
     public static String SB_KMIP_DRBG_ALGORITHM_STRS[];

     /**
      * FIPS 186 variations, 1 to 7. K_ORIGINAL = 6 reads index 5, "k-Original".
      */
     public static final int SB_KMIP_FIPS186_VARIATION_UNSPECIFIED = 1;

     public static final int SB_KMIP_FIPS186_VARIATION_GP_X_ORIGINAL = 2;

     public static final int SB_KMIP_FIPS186_VARIATION_GP_X_CHANGE_NOTICE = 3;

     public static final int SB_KMIP_FIPS186_VARIATION_X_ORIGINAL = 4;

     public static final int SB_KMIP_FIPS186_VARIATION_X_CHANGE_NOTICE = 5;

     public static final int SB_KMIP_FIPS186_VARIATION_K_ORIGINAL = 6;

     public static final int SB_KMIP_FIPS186_VARIATION_K_CHANGE_NOTICE = 7;

     public static final int SB_KMIP_FIPS186_VARIATION_FIRST = 1;

     public static final int SB_KMIP_FIPS186_VARIATION_LAST = 7;

     /**
      * Seven texts in value order.
      */
     public static String SB_KMIP_FIPS186_VARIATION_STRS[];

     /**
      * Validation authorities, 1 to 3. COMMON_CRITERIA = 3 reads index 2, "Common Criteria".
      */
     public static final int SB_KMIP_VALIDATION_AUTHORITY_TYPE_UNSPECIFIED = 1;

     public static final int SB_KMIP_VALIDATION_AUTHORITY_TYPE_NIST_CMVP = 2;

     public static final int SB_KMIP_VALIDATION_AUTHORITY_TYPE_COMMON_CRITERIA = 3;

     public static final int SB_KMIP_VALIDATION_AUTHORITY_TYPE_FIRST = 1;

     public static final int SB_KMIP_VALIDATION_AUTHORITY_TYPE_LAST = 3;

     /**
      * Three texts indexed by value - 1.
      */
     public static String SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[];

     /**
      * Validation kinds, 1 to 5. HYBRID = 5 reads index 4, "Hybrid".
      */
     public static final int SB_KMIP_VALIDATION_TYPE_UNSPECIFIED = 1;

     public static final int SB_KMIP_VALIDATION_TYPE_HARDWARE = 2;

     public static final int SB_KMIP_VALIDATION_TYPE_SOFTWARE = 3;

     public static final int SB_KMIP_VALIDATION_TYPE_FIRMWARE = 4;

     public static final int SB_KMIP_VALIDATION_TYPE_HYBRID = 5;

     public static final int SB_KMIP_VALIDATION_TYPE_FIRST = 1;

     public static final int SB_KMIP_VALIDATION_TYPE_LAST = 5;

     /**
      * Five texts, as LAST - FIRST + 1 = 5.
      */
     public static String SB_KMIP_VALIDATION_TYPE_STRS[];

     /**
      * Profile codes run from 0x01 to 0x78, which is 1 to 120. The text for v sits at
      * SB_KMIP_PROFILE_NAME_STRS[v - 1]. Codes 0x01 to 0x54 (1 to 84) cover profile versions up to
      * 1.2, grouped by family with client before server.
      */
     public static final int SB_KMIP_PROFILE_NAME_BASELINE_SERVER_BASIC_KMIP12 = 0x00000001;

     public static final int SB_KMIP_PROFILE_NAME_BASELINE_SERVER_TLS12_KMIP12 = 0x00000002;

     public static final int SB_KMIP_PROFILE_NAME_BASELINE_CLIENT_BASIC_KMIP12 = 0x00000003;

     public static final int SB_KMIP_PROFILE_NAME_BASELINE_CLIENT_TLS12_KMIP12 = 0x00000004;

     public static final int SB_KMIP_PROFILE_NAME_COMPLETE_SERVER_BASIC_KMIP12 = 0x00000005;

     public static final int SB_KMIP_PROFILE_NAME_COMPLETE_SERVER_TLS12_KMIP12 = 0x00000006;

     public static final int SB_KMIP_PROFILE_NAME_TAPE_LIBRARY_CLIENT_KMIP10 = 0x00000007;

     public static final int SB_KMIP_PROFILE_NAME_TAPE_LIBRARY_CLIENT_KMIP11 = 0x00000008;

     public static final int SB_KMIP_PROFILE_NAME_TAPE_LIBRARY_CLIENT_KMIP12 = 0x00000009;

     public static final int SB_KMIP_PROFILE_NAME_TAPE_LIBRARY_SERVER_KMIP10 = 0x0000000A;

     public static final int SB_KMIP_PROFILE_NAME_TAPE_LIBRARY_SERVER_KMIP11 = 0x0000000B;

     public static final int SB_KMIP_PROFILE_NAME_TAPE_LIBRARY_SERVER_KMIP12 = 0x0000000C;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP10 = 0x0000000D;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP11 = 0x0000000E;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP12 = 0x0000000F;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP10 = 0x00000010;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP11 = 0x00000011;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP12 = 0x00000012;

     public static final int SB_KMIP_PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP10 = 0x00000013;

     public static final int SB_KMIP_PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP11 = 0x00000014;

     public static final int SB_KMIP_PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP12 = 0x00000015;

     public static final int SB_KMIP_PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP10 = 0x00000016;

     public static final int SB_KMIP_PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP11 = 0x00000017;

     public static final int SB_KMIP_PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP12 = 0x00000018;

     public static final int SB_KMIP_PROFILE_NAME_BASIC_CRYPTOGRAPHIC_CLIENT_KMIP12 = 0x00000019;

     public static final int SB_KMIP_PROFILE_NAME_BASIC_CRYPTOGRAPHIC_SERVER_KMIP12 = 0x0000001A;

     public static final int SB_KMIP_PROFILE_NAME_ADVANCED_CRYPTOGRAPHIC_CLIENT_KMIP12 = 0x0000001B;

     public static final int SB_KMIP_PROFILE_NAME_ADVANCED_CRYPTOGRAPHIC_SERVER_KMIP12 = 0x0000001C;

     public static final int SB_KMIP_PROFILE_NAME_RNG_CRYPTOGRAPHIC_CLIENT_KMIP12 = 0x0000001D;

     public static final int SB_KMIP_PROFILE_NAME_RNG_CRYPTOGRAPHIC_SERVER_KMIP12 = 0x0000001E;

     public static final int SB_KMIP_PROFILE_NAME_BASIC_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP10 = 0x0000001F;

     public static final int SB_KMIP_PROFILE_NAME_INTERMEDIATE_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP10 = 0x00000020;

     public static final int SB_KMIP_PROFILE_NAME_ADVANCED_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP10 = 0x00000021;

     public static final int SB_KMIP_PROFILE_NAME_BASIC_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP11 = 0x00000022;

     public static final int SB_KMIP_PROFILE_NAME_INTERMEDIATE_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP11 = 0x00000023;

     public static final int SB_KMIP_PROFILE_NAME_ADVANCED_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP11 = 0x00000024;

     public static final int SB_KMIP_PROFILE_NAME_BASIC_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP12 = 0x00000025;

     public static final int SB_KMIP_PROFILE_NAME_INTERMEDIATE_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP12 = 0x00000026;

     public static final int SB_KMIP_PROFILE_NAME_ADVANCED_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP12 = 0x00000027;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_FOUNDRY_SERVER_KMIP10 = 0x00000028;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_FOUNDRY_SERVER_KMIP11 = 0x00000029;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_FOUNDRY_SERVER_KMIP12 = 0x0000002A;

     public static final int SB_KMIP_PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_CLIENT_KMIP10 = 0x0000002B;

     public static final int SB_KMIP_PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_CLIENT_KMIP11 = 0x0000002C;

     public static final int SB_KMIP_PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_CLIENT_KMIP12 = 0x0000002D;

     public static final int SB_KMIP_PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_SERVER_KMIP10 = 0x0000002E;

     public static final int SB_KMIP_PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_SERVER_KMIP11 = 0x0000002F;

     public static final int SB_KMIP_PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_SERVER_KMIP12 = 0x00000030;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS128_CLIENT_KMIP10 = 0x00000031;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS128_CLIENT_KMIP11 = 0x00000032;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS128_CLIENT_KMIP12 = 0x00000033;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS128_SERVER_KMIP10 = 0x00000034;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS128_SERVER_KMIP11 = 0x00000035;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS128_SERVER_KMIP12 = 0x00000036;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS192_CLIENT_KMIP10 = 0x00000037;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS192_CLIENT_KMIP11 = 0x00000038;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS192_CLIENT_KMIP12 = 0x00000039;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS192_SERVER_KMIP10 = 0x0000003A;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS192_SERVER_KMIP11 = 0x0000003B;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS192_SERVER_KMIP12 = 0x0000003C;

     public static final int SB_KMIP_PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_CLIENT_KMIP10 = 0x0000003D;

     public static final int SB_KMIP_PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_CLIENT_KMIP11 = 0x0000003E;

     public static final int SB_KMIP_PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_CLIENT_KMIP12 = 0x0000003F;

     public static final int SB_KMIP_PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_SERVER_KMIP10 = 0x00000040;

     public static final int SB_KMIP_PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_SERVER_KMIP11 = 0x00000041;

     public static final int SB_KMIP_PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_SERVER_KMIP12 = 0x00000042;

     public static final int SB_KMIP_PROFILE_NAME_HTTPS_CLIENT_KMIP10 = 0x00000043;

     public static final int SB_KMIP_PROFILE_NAME_HTTPS_CLIENT_KMIP11 = 0x00000044;

     public static final int SB_KMIP_PROFILE_NAME_HTTPS_CLIENT_KMIP12 = 0x00000045;

     public static final int SB_KMIP_PROFILE_NAME_HTTPS_SERVER_KMIP10 = 0x00000046;

     public static final int SB_KMIP_PROFILE_NAME_HTTPS_SERVER_KMIP11 = 0x00000047;

     public static final int SB_KMIP_PROFILE_NAME_HTTPS_SERVER_KMIP12 = 0x00000048;

     public static final int SB_KMIP_PROFILE_NAME_JSON_CLIENT_KMIP10 = 0x00000049;

     public static final int SB_KMIP_PROFILE_NAME_JSON_CLIENT_KMIP11 = 0x0000004A;

     public static final int SB_KMIP_PROFILE_NAME_JSON_CLIENT_KMIP12 = 0x0000004B;

     public static final int SB_KMIP_PROFILE_NAME_JSON_SERVER_KMIP10 = 0x0000004C;

     public static final int SB_KMIP_PROFILE_NAME_JSON_SERVER_KMIP11 = 0x0000004D;

     public static final int SB_KMIP_PROFILE_NAME_JSON_SERVER_KMIP12 = 0x0000004E;

     public static final int SB_KMIP_PROFILE_NAME_XML_CLIENT_KMIP10 = 0x0000004F;

     public static final int SB_KMIP_PROFILE_NAME_XML_CLIENT_KMIP11 = 0x00000050;

     public static final int SB_KMIP_PROFILE_NAME_XML_CLIENT_KMIP12 = 0x00000051;

     public static final int SB_KMIP_PROFILE_NAME_XML_SERVER_KMIP10 = 0x00000052;

     public static final int SB_KMIP_PROFILE_NAME_XML_SERVER_KMIP11 = 0x00000053;

     /**
      * XML_SERVER_KMIP12 = 0x54 is 84, the last code before the 1.3 run; it reads index 83, "XML
      * Server KMIP v1.2".
      */
     public static final int SB_KMIP_PROFILE_NAME_XML_SERVER_KMIP12 = 0x00000054;

     /**
      * The KMIP 1.3 profiles start at 0x55 (85), so this one reads index 84. From here each family
      * has one client and one server entry instead of three of each.
      */
     public static final int SB_KMIP_PROFILE_NAME_BASELINE_SERVER_BASIC_KMIP13 = 0x00000055;

     public static final int SB_KMIP_PROFILE_NAME_BASELINE_SERVER_TLS12_KMIP13 = 0x00000056;

     public static final int SB_KMIP_PROFILE_NAME_BASELINE_CLIENT_BASIC_KMIP13 = 0x00000057;

     public static final int SB_KMIP_PROFILE_NAME_BASELINE_CLIENT_TLS12_KMIP13 = 0x00000058;

     public static final int SB_KMIP_PROFILE_NAME_COMPLETE_SERVER_BASIC_KMIP13 = 0x00000059;

     public static final int SB_KMIP_PROFILE_NAME_COMPLETE_SERVER_TLS12_KMIP13 = 0x0000005A;

     public static final int SB_KMIP_PROFILE_NAME_TAPE_LIBRARY_CLIENT_KMIP13 = 0x0000005B;

     public static final int SB_KMIP_PROFILE_NAME_TAPE_LIBRARY_SERVER_KMIP13 = 0x0000005C;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP13 = 0x0000005D;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP13 = 0x0000005E;

     public static final int SB_KMIP_PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_CLIENT_KMIP13 = 0x0000005F;

     public static final int SB_KMIP_PROFILE_NAME_ASYMMETRIC_KEY_LIFECYCLE_SERVER_KMIP13 = 0x00000060;

     public static final int SB_KMIP_PROFILE_NAME_BASIC_CRYPTOGRAPHIC_CLIENT_KMIP13 = 0x00000061;

     public static final int SB_KMIP_PROFILE_NAME_BASIC_CRYPTOGRAPHIC_SERVER_KMIP13 = 0x00000062;

     public static final int SB_KMIP_PROFILE_NAME_ADVANCED_CRYPTOGRAPHIC_CLIENT_KMIP13 = 0x00000063;

     public static final int SB_KMIP_PROFILE_NAME_ADVANCED_CRYPTOGRAPHIC_SERVER_KMIP13 = 0x00000064;

     public static final int SB_KMIP_PROFILE_NAME_RNG_CRYPTOGRAPHIC_CLIENT_KMIP13 = 0x00000065;

     public static final int SB_KMIP_PROFILE_NAME_RNG_CRYPTOGRAPHIC_SERVER_KMIP13 = 0x00000066;

     public static final int SB_KMIP_PROFILE_NAME_BASIC_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP13 = 0x00000067;

     public static final int SB_KMIP_PROFILE_NAME_INTERMEDIATE_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP13 = 0x00000068;

     public static final int SB_KMIP_PROFILE_NAME_ADVANCED_SYMMETRIC_KEY_FOUNDRY_CLIENT_KMIP13 = 0x00000069;

     public static final int SB_KMIP_PROFILE_NAME_SYMMETRIC_KEY_FOUNDRY_SERVER_KMIP13 = 0x0000006A;

     public static final int SB_KMIP_PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_CLIENT_KMIP13 = 0x0000006B;

     public static final int SB_KMIP_PROFILE_NAME_OPAQUE_MANAGED_OBJECT_STORE_SERVER_KMIP13 = 0x0000006C;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS128_CLIENT_KMIP13 = 0x0000006D;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS128_SERVER_KMIP13 = 0x0000006E;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS192_CLIENT_KMIP13 = 0x0000006F;

     public static final int SB_KMIP_PROFILE_NAME_SUITE_B_MINLOS192_SERVER_KMIP13 = 0x00000070;

     public static final int SB_KMIP_PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_CLIENT_KMIP13 = 0x00000071;

     public static final int SB_KMIP_PROFILE_NAME_STORAGE_ARRAY_WITH_SELF_ENCRYPTING_DRIVE_SERVER_KMIP13 = 0x00000072;

     public static final int SB_KMIP_PROFILE_NAME_HTTPS_CLIENT_KMIP13 = 0x00000073;

     public static final int SB_KMIP_PROFILE_NAME_HTTPS_SERVER_KMIP13 = 0x00000074;

     public static final int SB_KMIP_PROFILE_NAME_JSON_CLIENT_KMIP13 = 0x00000075;

     public static final int SB_KMIP_PROFILE_NAME_JSON_SERVER_KMIP13 = 0x00000076;

     public static final int SB_KMIP_PROFILE_NAME_XML_CLIENT_KMIP13 = 0x00000077;

     public static final int SB_KMIP_PROFILE_NAME_XML_SERVER_KMIP13 = 0x00000078;

     /**
      * FIRST = 1 and LAST = 0x78 = 120 give 120 slots, matching new String[120].
      */
     public static final int SB_KMIP_PROFILE_NAME_FIRST = 0x00000001;

     public static final int SB_KMIP_PROFILE_NAME_LAST = 0x00000078;

     /**
      * One hundred twenty texts in value order. Index 119 describes XML_SERVER_KMIP13 = 0x78.
      */
     public static String SB_KMIP_PROFILE_NAME_STRS[];

     /**
      * Unwrap modes, 1 to 3. NOT_PROCESSED = 3 reads index 2, "Not Processed".
      */
     public static final int SB_KMIP_UNWRAP_MODE_UNSPECIFIED = 0x00000001;

     public static final int SB_KMIP_UNWRAP_MODE_PROCESSED = 0x00000002;

     public static final int SB_KMIP_UNWRAP_MODE_NOT_PROCESSED = 0x00000003;

     public static final int SB_KMIP_UNWRAP_MODE_FIRST = 0x00000001;

     public static final int SB_KMIP_UNWRAP_MODE_LAST = 0x00000003;
    
    
     /**
      * Three texts indexed by value - 1.
      */
     public static String SB_KMIP_UNWRAP_MODE_STRS[];

     /**
      * Destroy actions, 1 to 7. META_DATA_SHREDDED = 5 reads index 4, "Meta Data Shredded".
      */
     public static final int SB_KMIP_DESTROY_ACTION_UNSPECIFIED = 0x00000001;

     public static final int SB_KMIP_DESTROY_ACTION_KEY_MATERIAL_DELETED = 0x00000002;

     public static final int SB_KMIP_DESTROY_ACTION_KEY_MATERIAL_SHREDDED = 0x00000003;

     public static final int SB_KMIP_DESTROY_ACTION_META_DATA_DELETED = 0x00000004;

     public static final int SB_KMIP_DESTROY_ACTION_META_DATA_SHREDDED = 0x00000005;

     public static final int SB_KMIP_DESTROY_ACTION_DELETED = 0x00000006;

     public static final int SB_KMIP_DESTROY_ACTION_SHREDDED = 0x00000007;

     public static final int SB_KMIP_DESTROY_ACTION_FIRST = 0x00000001;

     public static final int SB_KMIP_DESTROY_ACTION_LAST = 0x00000007;

     /**
      * Seven texts in value order.
      */
     public static String SB_KMIP_DESTROY_ACTION_STRS[];

     /**
      * Shredding algorithms, 1 to 3. CRYPTOGRAPHIC = 2 reads index 1.
      */
     public static final int SB_KMIP_SHREDDING_ALGORITHM_UNSPECIFIED = 0x00000001;

     public static final int SB_KMIP_SHREDDING_ALGORITHM_CRYPTOGRAPHIC = 0x00000002;

     public static final int SB_KMIP_SHREDDING_ALGORITHM_UNSUPPORTED = 0x00000003;

     public static final int SB_KMIP_SHREDDING_ALGORITHM_FIRST = 0x00000001;

     public static final int SB_KMIP_SHREDDING_ALGORITHM_LAST = 0x00000003;
    
    
     /**
      * Three texts indexed by value - 1.
      */
     public static String SB_KMIP_SHREDDING_ALGORITHM_STRS[];

     /**
      * Random generator modes, 1 to 3. NONSHARED_INSTANTIATION = 3 reads index 2, "Non-Shared
      * Instantiation".
      */
     public static final int SB_KMIP_RNG_MODE_UNSPECIFIED = 0x00000001;

     public static final int SB_KMIP_RNG_MODE_SHARED_INSTANTIATION = 0x00000002;

     public static final int SB_KMIP_RNG_MODE_NONSHARED_INSTANTIATION = 0x00000003;

     public static final int SB_KMIP_RNG_MODE_FIRST = 0x00000001;

     public static final int SB_KMIP_RNG_MODE_LAST = 0x00000003;
    
    
     /**
      * Three texts, as LAST - FIRST + 1 = 3.
      */
     public static String SB_KMIP_RNG_MODE_STRS[];

     /**
      * Client registration methods, 1 to 5. CLIENT_GENERATED = 4 reads index 3, "Client
      * Generated".
      */
     public static final int SB_KMIP_CLIENT_REGISTRATION_METHOD_UNSPECIFIED = 0x00000001;

     public static final int SB_KMIP_CLIENT_REGISTRATION_METHOD_SERVER_PREGENERATED = 0x00000002;

     public static final int SB_KMIP_CLIENT_REGISTRATION_METHOD_SERVER_ONDEMAND = 0x00000003;

     public static final int SB_KMIP_CLIENT_REGISTRATION_METHOD_CLIENT_GENERATED = 0x00000004;

     public static final int SB_KMIP_CLIENT_REGISTRATION_METHOD_CLIENT_REGISTERED = 0x00000005;

     public static final int SB_KMIP_CLIENT_REGISTRATION_METHOD_FIRST = 0x00000001;

     public static final int SB_KMIP_CLIENT_REGISTRATION_METHOD_LAST = 0x00000005;
    
    
     /**
      * Five texts in value order.
      */
     public static String SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[];

     /**
      * Usage mask flags, each a single bit, so several can be combined in one int with |. For
      * example, ENCRYPT | DECRYPT = 0x04 | 0x08 = 0x0C. A flag F is set in mask m when (m & F) !=
      * 0. Because the values are not a dense run, there are no FIRST, LAST or array members for
      * them.
      */
     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_SIGN = 0x00000001;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_VERIFY = 0x00000002;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_ENCRYPT = 0x00000004;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_DECRYPT = 0x00000008;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_WRAP_KEY = 0x00000010;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_UNWRAP_KEY = 0x00000020;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_EXPORT = 0x00000040;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_MAC_GENERATE = 0x00000080;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_MAC_VERIFY = 0x00000100;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_DERIVE_KEY = 0x00000200;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_CONTENT_COMMITMENT = 0x00000400;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_KEY_AGREEMENT = 0x00000800;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_CERTIFICATE_SIGN = 0x00001000;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_CRL_SIGN = 0x00002000;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_GENERATE_CRYPTOGRAM = 0x00004000;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_VALIDATE_CRYPTOGRAM = 0x00008000;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_TRANSLATE_ENCRYPT = 0x00010000;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_TRANSLATE_DECRYPT = 0x00020000;

     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_TRANSLATE_WRAP = 0x00040000;

     /**
      * TRANSLATE_UNWRAP = 0x80000 is bit 19, the highest flag. The twenty flags cover bits 0 to
      * 19, so OR-ing them all gives 0xFFFFF, and any bit above 19 matches no flag.
      */
     public static final int SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_TRANSLATE_UNWRAP = 0x00080000;
    
         
     /**
      * One text per usage bit, paired by name with its flag. Turning a mask such as 0x03 into
      * words means testing each bit and collecting SIGN_STR and VERIFY_STR.
      */
     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_SIGN_STR = "Sign";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_VERIFY_STR = "Verify";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_ENCRYPT_STR = "Encrypt";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_DECRYPT_STR = "Decrypt";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_WRAP_KEY_STR = "Wrap Key";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_UNWRAP_KEY_STR = "Unwrap Key";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_EXPORT_STR = "Export";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_MAC_GENERATE_STR = "MAC Generate";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_MAC_VERIFY_STR = "MAC Verify";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_DERIVE_KEY_STR = "Derive Key";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_CONTENT_COMMITMENT_STR = "Content Commitment (Non Repudiation)";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_KEY_AGREEMENT_STR = "Key Agreement";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_CERTIFICATE_SIGN_STR = "Certificate Sign";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_CRL_SIGN_STR = "CRL Sign";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_GENERATE_CRYPTOGRAM_STR = "Generate Cryptogram";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_VALIDATE_CRYPTOGRAM_STR = "Validate Cryptogram";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_TRANSLATE_ENCRYPT_STR = "Translate Encrypt";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_TRANSLATE_DECRYPT_STR = "Translate Decrypt";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_TRANSLATE_WRAP_STR = "Translate Wrap";

     public static final String SB_KMIP_CRYPTOGRAPHIC_USAGE_MASK_TRANSLATE_UNWRAP_STR = "Translate Unwrap";
    
     /**
      * Storage status bits held as bytes. The int literals need no cast because each constant fits
      * a byte. ONLINE | ARCHIVAL yields the int 0x03, which must be cast back to byte before being
      * stored in a byte.
      */
     public static final byte SB_KMIP_STORAGE_STATUS_MASK_ONLINE = 0x01;

     public static final byte SB_KMIP_STORAGE_STATUS_MASK_ARCHIVAL = 0x02;
    
     /**
      * Texts for the two storage bits, paired by name with the masks above.
      */
     public static final String SB_KMIP_STORAGE_STATUS_MASK_ONLINE_STR = "On-line storage";

     public static final String SB_KMIP_STORAGE_STATUS_MASK_ARCHIVAL_STR = "Archival storage";
    
       
     /**
      * Text for SB_KMIP_RESULT_REASON_GENERAL_FAILURE, whose value 256 has no slot in
      * SB_KMIP_RESULT_REASON_STRS.
      */
     public static final String SB_KMIP_RESULT_REASON_GENERAL_FAILURE_STR = "General Failure";

     /**
      * Same characters as SB_KMIP_RESULT_REASON_STRS[20]. Both are compile-time string constants,
      * so they refer to one interned String object.
      */
     public static final String SAttestationFailed = "Attestation Failed";

     /**
      * The S-prefixed constants are message texts. The SUnknown group has one entry per
      * enumeration, named after it, for a value that has no text in that enumeration's table.
      */
     public static final String SUnknownCredentialType = "Unknown Credential Type";

     public static final String SUnknownKeyCompressionType = "Unknown Key Compression Type";

     public static final String SUnknownKeyFormatType = "Unknown Key Format Type";

     public static final String SUnknownWrappingMethod = "Unknown Wrapping Method";

     public static final String SUnknownRecommendedCurve = "Unknown Recommended Curve";

     public static final String SUnknownCertificateType = "Unknown Certificate Type";

     public static final String SUnknownDigitalSignatureAlgorithm = "Unknown Digital Signature Algorithm";

     public static final String SUnknownSplitKeyMethod = "Unknown Split Key Method";

     public static final String SUnknownSecretDataType = "Unknown Secret Data Type";

     public static final String SUnknownNameType = "Unknown Name Type";

     public static final String SUnknownObjectType = "Unknown Object Type";

     public static final String SUnknownCryptographicAlgorithm = "Unknown Cryptographic Algorithm";

     public static final String SUnknownBlockCipherMode = "Unknown Block Cipher Mode";

     public static final String SUnknownPaddingMethod = "Unknown Padding Method";

     public static final String SUnknownHashingAlgorithm = "Unknown Hashing Algorithm";

     public static final String SUnknownKeyRoleType = "Unknown Key Role Type";

     public static final String SUnknownState = "Unknown State";

     public static final String SUnknownRevocationReasonCode = "Unknown Revocation Reason Code";

     public static final String SUnknownLinkType = "Unknown LinkType";

     public static final String SUnknownDerivationMethod = "Unknown Derivation Method";

     public static final String SUnknownCertificateRequestType = "Unknown Certificate Request Type";

     /**
      * The usage mask has no table, so a value with bits above 19 set has no per-bit text; this
      * string names that case.
      */
     public static final String SUnknownCryptographicUsageMask = "Unknown Cryptographic Usage Mask";

     public static final String SUnknownValidityIndicator = "Unknown Validity Indicator";

     public static final String SUnknownQueryFunction = "Unknown Query Function";

     public static final String SUnknownCancellationResult = "Unknown Cancellation Result";

     public static final String SUnknownPutFunction = "Unknown Put Function";

     public static final String SUnknownOperation = "Unknown Operation";

     public static final String SUnknownResultStatus = "Unknown Result Status";

     public static final String SUnknownResultReason = "Unknown Result Reason";

     public static final String SUnknownBatchErrorContinuationOption = "Unknown Batch Error Continuation Option";

     public static final String SUnknownUsageLimitsUnit = "Unknown Usage Limits Unit";

     public static final String SUnknownEncodingOption = "Unknown Encoding Option";

     public static final String SUnknownObjectGroupMember = "Unknown Object Group Member";

     public static final String SUnknownAlternativeNameType = "Unknown Alternative Name Type";

     public static final String SUnknownKeyValueLocationType = "Unknown Key Value Location Type";

     public static final String SUnknownAttestationType = "Unknown Attestation Type";

     public static final String SUnknownRNGAlgorithm = "Unknown RNG Algorithm";

     public static final String SUnknownDRBGAlgorithm = "Unknown DRBG Algorithm";

     public static final String SUnknownFIPS186Variation = "Unknown FIPS186 Variation";

     public static final String SUnknownValidationAuthorityType = "Unknown Validation Authority Type";

     public static final String SUnknownValidationType = "Unknown Validation Type";

     /**
      * Paired by name with the profile codes, whose table covers only 0x01 to 0x78.
      */
     public static final String SUnknownProfileName = "Unknown Profile Name";

     public static final String SUnknownUnwrapMode = "Unknown Unwrap Mode";

     public static final String SUnknownDestroyAction = "Unknown Destroy Action";

     public static final String SUnknownShreddingAlgorithm = "Unknown Shredding Algorithm";

     public static final String SUnknownRNGMode = "Unknown RNG Mode";

     public static final String SUnknownClientRegistrationMethod = "Unknown Client Registration Method";
     
    
     /**
      * Messages about malformed input, one each for the general case and for the TTLV, XML and
      * JSON forms.
      */
     public static final String SInvalidMessage = "Invalid Message";

     public static final String SInvalidTTLVMessage = "Invalid TTLV Message";

     public static final String SInvalidXMLMessage = "Invalid XML Message";

     public static final String SInvalidJSONMessage = "Invalid JSON Message";

     public static final String SInvalidProtocolVersion = "Invalid Protocol Version";

     /**
      * The only message here written as a full sentence ending in a period.
      */
     public static final String SLeastOneFieldMessage = "You shall provide at least one field.";

     public static final String SInvalidAttribute = "Invalid Attribute";

     public static final String SWrongTagName = "Wrong Tag Name";

     public static final String SUnknownTagName = "Unknown Tag Name";

     public static final String SUnknownTagType = "Unknown Tag Type";

     /**
      * The parse, enumeration and type-cast messages share wording with the load-result codes at
      * the top (ERROR_PARSING, UNKNOWN_ENUM), though no link between them is made in this class.
      */
     public static final String SMessageCannotParsed = "Message cannot be parsed";

     public static final String SUnknownEnumeration = "Unknown Enumeration";

     public static final String SInvalidTypeCast = "Invalid type cast";

     /**
      * Worded to match the idea behind SB_KMIP_LOAD_RESULT_DUPLICATES; as with the others, the
      * pairing rests only on the names.
      */
     public static final String SDuplicateFields = "Message contains duplicate fields";

     public static final String SUnknownAttributeName = "Unknown Attribute Name";

     public static final String SUnknownProtocolVersion = "Unknown Protocol Version";

     /**
      * Text whose wording parallels SB_KMIP_LOAD_RESULT_UNKNOWN_FIELD.
      */
     public static final String SUnknownField = "Message contains unknown field(s)";

     public static final String SInvalidBatchItem = "Invalid Batch Item";

     public static final String SInvalidKeyValue = "Invalid Key Value";

     public static final String SInvalidKeyWrappingData = "Invalid Key Wrapping Data";

     public static final String SInvalidKeyBlock = "Invalid Key Block";

     public static final String SUnknownEnumerationValue = "Unknown Enumeration Value";

     public static final String SInvalidIntegerValue = "Invalid integer value";

     public static final String SInvalidDateTimeValue = "Invalid DateTime value";

     public static final String SInvalidKeyWrappingSpecification = "Invalid Key Wrapping Specification";

     public static final String SWrongResultStatus = "Wrong Result Status";

     public static final String SMessageMustContainBatchItems = "Message must contain batch items";

     public static final String SOperationNotSupported = "Operation not supported";

     public static final String SInvalidKeyInformation = "Invalid Key information";

     public static final String SInvalidTemplateAttribute = "Invalid Template Attribute";

     public static final String SInvalidExtensionInformation = "Invalid Extension Information";

     public static final String SInvalidRNGParameters = "Invalid RNG Parameters";

     public static final String SInvalidDerivationParameters = "Invalid Derivation Parameters";

     public static final String SInvalidValidationInformation = "Invalid Validation Information";

     public static final String SInvalidProfileInformation = "Invalid Profile Information";

     public static final String SInvalidCapabilityInformation = "Invalid Capability Information";

     public static final String SInvalidNonce = "Invalid Nonce";

     public static final String SWrongOperation = "Wrong Operation";

     public static final String SInvalidCredential = "Invalid Credential";

     public static final String SInvalidRevocationReason = "Invalid Revocation Reason";

     public static final String SInvalidObject = "Invalid Object";

     public static final String SInvalidMessageExtension = "Invalid Message Extension";

     public static final String SInvalidCryptographicParameters = "Invalid Cryptographic Parameters";

     /**
      * Message for an index outside a list's bounds, such as reading slot 21 of a 21-entry table.
      */
     public static final String SOutofBounds = "List index out of bounds";

     public static final String SRequiredParametersNotSpecified = "Required parameters are not specified";

     public static final String SUnknownObject = "Unknown Object";
    
     
      /**
       * Runs once, when the JVM initializes the class, and the JVM blocks other threads until it
       * finishes. Reading a compile-time constant such as SB_KMIP_OPERATION_GET does not start
       * initialization, because the value is inlined at the call site. Reading any _STRS field
       * does, so these arrays are filled before any outside read. Each table is built
       * independently, so the order of the blocks does not matter.
       */
      static
      {        
          // A new array starts with every slot null. Its length 3 equals LAST - FIRST + 1 for the
          // credential codes.
          SB_KMIP_CREDENTIAL_TYPE_STRS = new String[3];
          // The runtime helper from the imported system class is called on each table right after
          // allocation, with start index 0, and before any slot is set. Every slot is then
          // assigned below, so the texts come from those assignments.
          system.fpc_initialize_array_unicodestring(SB_KMIP_CREDENTIAL_TYPE_STRS, 0);
          SB_KMIP_CREDENTIAL_TYPE_STRS[0] = "Username and Password";
          SB_KMIP_CREDENTIAL_TYPE_STRS[1] = "Device";
          SB_KMIP_CREDENTIAL_TYPE_STRS[2] = "Attestation";
          
          // Four slots for compression codes 1 to 4; index i describes value i + 1.
          SB_KMIP_KEY_COMPRESSION_TYPE_STRS = new String[4];
          system.fpc_initialize_array_unicodestring(SB_KMIP_KEY_COMPRESSION_TYPE_STRS, 0);
          SB_KMIP_KEY_COMPRESSION_TYPE_STRS[0] = "EC Public Key Type Uncompressed";
          SB_KMIP_KEY_COMPRESSION_TYPE_STRS[1] = "EC Public Key Type X9.62 Compressed Prime";
          SB_KMIP_KEY_COMPRESSION_TYPE_STRS[2] = "EC Public Key Type X9.62 Compressed Char2";
          SB_KMIP_KEY_COMPRESSION_TYPE_STRS[3] = "EC Public Key Type X9.62 Hybrid";

          // Twenty-one slots for key formats 1 to 21. Each assignment's index is one less than the
          // matching constant, so index 5, "ECPrivateKey", pairs with EC_PRIVATE_KEY = 6.
          SB_KMIP_KEY_FORMAT_TYPE_STRS = new String[21];
          system.fpc_initialize_array_unicodestring(SB_KMIP_KEY_FORMAT_TYPE_STRS, 0);
          SB_KMIP_KEY_FORMAT_TYPE_STRS[0] = "Raw";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[1] = "Opaque";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[2] = "PKCS#1";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[3] = "PKCS#8";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[4] = "X.509";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[5] = "ECPrivateKey";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[6] = "Transparent Symmetric Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[7] = "Transparent DSA Private Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[8] = "Transparent DSA Public Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[9] = "Transparent RSA Private Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[10] = "Transparent RSA Public Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[11] = "Transparent DH Private Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[12] = "Transparent DH Public Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[13] = "Transparent ECDSA Private Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[14] = "Transparent ECDSA Public Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[15] = "Transparent ECDH Private Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[16] = "Transparent ECDH Public Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[17] = "Transparent ECMQV Private Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[18]= "Transparent ECMQV Public Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[19] = "Transparent EC Private Key";
          SB_KMIP_KEY_FORMAT_TYPE_STRS[20] = "Transparent EC Public Key";
          
          // Five wrapping texts; index 2 pairs with ENCRYPT_SIGN = 3.
          SB_KMIP_WRAPPING_METHOD_STRS = new String[5];
          system.fpc_initialize_array_unicodestring(SB_KMIP_WRAPPING_METHOD_STRS, 0);
          SB_KMIP_WRAPPING_METHOD_STRS[0] = "Encrypt";
          SB_KMIP_WRAPPING_METHOD_STRS[1] = "MAC/sign";
          SB_KMIP_WRAPPING_METHOD_STRS[2] = "Encrypt then MAC/sign";
          SB_KMIP_WRAPPING_METHOD_STRS[3] = "MAC/sign then encrypt";
          SB_KMIP_WRAPPING_METHOD_STRS[4] = "TR-31";
          
          // Sixty-eight curve texts. Index 6, "P-256", pairs with P256 = 7, and index 67 with
          // BRAINPOOLP512T1 = 68.
          SB_KMIP_RECOMMENDED_CURVE_STRS = new String[68];
          system.fpc_initialize_array_unicodestring(SB_KMIP_RECOMMENDED_CURVE_STRS, 0);
          SB_KMIP_RECOMMENDED_CURVE_STRS[0] = "P-192";
          SB_KMIP_RECOMMENDED_CURVE_STRS[1] = "K-163";
          SB_KMIP_RECOMMENDED_CURVE_STRS[2] = "B-163";
          SB_KMIP_RECOMMENDED_CURVE_STRS[3] = "P-224";
          SB_KMIP_RECOMMENDED_CURVE_STRS[4] = "K-233";
          SB_KMIP_RECOMMENDED_CURVE_STRS[5] = "B-233";
          SB_KMIP_RECOMMENDED_CURVE_STRS[6] = "P-256";
          SB_KMIP_RECOMMENDED_CURVE_STRS[7] = "K-283";
          SB_KMIP_RECOMMENDED_CURVE_STRS[8] = "B-283";
          SB_KMIP_RECOMMENDED_CURVE_STRS[9] = "P-384";
          SB_KMIP_RECOMMENDED_CURVE_STRS[10] = "K-409";
          SB_KMIP_RECOMMENDED_CURVE_STRS[11] = "B-409";
          SB_KMIP_RECOMMENDED_CURVE_STRS[12] = "P-521";
          SB_KMIP_RECOMMENDED_CURVE_STRS[13] = "K-571";
          SB_KMIP_RECOMMENDED_CURVE_STRS[14] = "B-571";
          SB_KMIP_RECOMMENDED_CURVE_STRS[15] = "SECP112R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[16] = "SECP112R2";
          SB_KMIP_RECOMMENDED_CURVE_STRS[17] = "SECP128R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[18] = "SECP128R2";
          SB_KMIP_RECOMMENDED_CURVE_STRS[19] = "SECP160K1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[20] = "SECP160R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[21] = "SECP160R2";
          SB_KMIP_RECOMMENDED_CURVE_STRS[22] = "SECP192K1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[23] = "SECP224K1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[24] = "SECP256K1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[25] = "SECT113R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[26] = "SECT113R2";
          SB_KMIP_RECOMMENDED_CURVE_STRS[27] = "SECT131R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[28] = "SECT131R2";
          SB_KMIP_RECOMMENDED_CURVE_STRS[29] = "SECT163R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[30] = "SECT193R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[31] = "SECT193R2";
          SB_KMIP_RECOMMENDED_CURVE_STRS[32] = "SECT239K1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[33] = "ANSIX9P192V2";
          SB_KMIP_RECOMMENDED_CURVE_STRS[34] = "ANSIX9P192V3";
          SB_KMIP_RECOMMENDED_CURVE_STRS[35] = "ANSIX9P239V1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[36] = "ANSIX9P239V2";
          SB_KMIP_RECOMMENDED_CURVE_STRS[37] = "ANSIX9P239V3";
          SB_KMIP_RECOMMENDED_CURVE_STRS[38] = "ANSIX9C2PNB163V1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[39] = "ANSIX9C2PNB163V2";
          SB_KMIP_RECOMMENDED_CURVE_STRS[40] = "ANSIX9C2PNB163V3";
          SB_KMIP_RECOMMENDED_CURVE_STRS[41] = "ANSIX9C2PNB176V1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[42] = "ANSIX9C2TNB191V1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[43] = "ANSIX9C2TNB191V2";
          SB_KMIP_RECOMMENDED_CURVE_STRS[44] = "ANSIX9C2TNB191V3";
          SB_KMIP_RECOMMENDED_CURVE_STRS[45] = "ANSIX9C2PNB208W1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[46] = "ANSIX9C2TNB239V1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[47] = "ANSIX9C2TNB239V2";
          SB_KMIP_RECOMMENDED_CURVE_STRS[48] = "ANSIX9C2TNB239V3";
          SB_KMIP_RECOMMENDED_CURVE_STRS[49] = "ANSIX9C2PNB272W1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[50] = "ANSIX9C2PNB304W1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[51] = "ANSIX9C2TNB359V1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[52] = "ANSIX9C2PNB368W1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[53] = "ANSIX9C2TNB431R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[54] = "BRAINPOOLP160R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[55] = "BRAINPOOLP160T1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[56] = "BRAINPOOLP192R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[57] = "BRAINPOOLP192T1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[58] = "BRAINPOOLP224R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[59] = "BRAINPOOLP224T1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[60] = "BRAINPOOLP256R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[61] = "BRAINPOOLP256T1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[62] = "BRAINPOOLP320R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[63] = "BRAINPOOLP320T1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[64] = "BRAINPOOLP384R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[65] = "BRAINPOOLP384T1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[66] = "BRAINPOOLP512R1";
          SB_KMIP_RECOMMENDED_CURVE_STRS[67] = "BRAINPOOLP512T1";
          
          // Two certificate type texts: index 0 for X509 = 1, index 1 for PGP = 2.
          SB_KMIP_CERTIFICATE_TYPE_STRS = new String[2];
          system.fpc_initialize_array_unicodestring(SB_KMIP_CERTIFICATE_TYPE_STRS, 0);
          SB_KMIP_CERTIFICATE_TYPE_STRS[0] = "X.509";
          SB_KMIP_CERTIFICATE_TYPE_STRS[1] = "PGP";
          
          // Sixteen signature algorithm texts. Index 7 pairs with RSASSA_PSS = 8.
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS = new String[16];
          system.fpc_initialize_array_unicodestring(SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS, 0);
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[0] = "MD2 with RSA Encryption (PKCS#1 v1.5)";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[1] = "MD5 with RSA Encryption (PKCS#1 v1.5)";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[2] = "SHA-1 with RSA Encryption (PKCS#1 v1.5)";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[3] = "SHA-224 with RSA Encryption (PKCS#1 v1.5)";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[4] = "SHA-256 with RSA Encryption (PKCS#1 v1.5)";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[5] = "SHA-384 with RSA Encryption (PKCS#1 v1.5)";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[6] = "SHA-512 with RSA Encryption (PKCS#1 v1.5)";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[7] = "RSASSA-PSS (PKCS#1 v2.1)";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[8] = "DSA with SHA-1";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[9] = "DSA with SHA224";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[10] = "DSA with SHA256";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[11] = "ECDSA with SHA-1";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[12] = "ECDSA with SHA224";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[13] = "ECDSA with SHA256";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[14] = "ECDSA with SHA384";
          SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[15] = "ECDSA with SHA512";
          
          // Four split method texts; index 0, "XOR", pairs with XOR = 1.
          SB_KMIP_SPLIT_KEY_METHOD_STRS = new String[4];
          system.fpc_initialize_array_unicodestring(SB_KMIP_SPLIT_KEY_METHOD_STRS, 0);
          SB_KMIP_SPLIT_KEY_METHOD_STRS[0] = "XOR";
          SB_KMIP_SPLIT_KEY_METHOD_STRS[1] = "Polynomial Sharing GF (216)";
          SB_KMIP_SPLIT_KEY_METHOD_STRS[2] = "Polynomial Sharing Prime Field";
          SB_KMIP_SPLIT_KEY_METHOD_STRS[3] = "Polynomial Sharing GF (28)";
          
          // Two secret data texts, in value order.
          SB_KMIP_SECRET_DATA_TYPE_STRS = new String[2];
          system.fpc_initialize_array_unicodestring(SB_KMIP_SECRET_DATA_TYPE_STRS, 0);
          SB_KMIP_SECRET_DATA_TYPE_STRS[0] = "Password";
          SB_KMIP_SECRET_DATA_TYPE_STRS[1] = "Seed";
          
          // Two name type texts; index 1, "URI", pairs with URI = 2.
          SB_KMIP_NAME_TYPE_STRS = new String[2];
          system.fpc_initialize_array_unicodestring(SB_KMIP_NAME_TYPE_STRS, 0);
          SB_KMIP_NAME_TYPE_STRS[0] = "Uninterpreted Text String";
          SB_KMIP_NAME_TYPE_STRS[1] = "URI";
          
          // Nine object type texts; index 5, "Template", pairs with TEMPLATE = 6.
          SB_KMIP_OBJECT_TYPE_STRS = new String[9];
          system.fpc_initialize_array_unicodestring(SB_KMIP_OBJECT_TYPE_STRS, 0);
          SB_KMIP_OBJECT_TYPE_STRS[0] = "Certificate";
          SB_KMIP_OBJECT_TYPE_STRS[1] = "Symmetric Key";
          SB_KMIP_OBJECT_TYPE_STRS[2] = "Public Key";
          SB_KMIP_OBJECT_TYPE_STRS[3] = "Private Key";
          SB_KMIP_OBJECT_TYPE_STRS[4] = "Split Key";
          SB_KMIP_OBJECT_TYPE_STRS[5] = "Template";
          SB_KMIP_OBJECT_TYPE_STRS[6] = "Secret Data";
          SB_KMIP_OBJECT_TYPE_STRS[7] = "Opaque Object";
          SB_KMIP_OBJECT_TYPE_STRS[8] = "PGP Key";
          
          // Twenty-seven algorithm texts; index 26, "One Time Pad", pairs with ONE_TIME_PAD = 27.
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS = new String[27];
          system.fpc_initialize_array_unicodestring(SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS, 0);
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[0] = "DES";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[1] = "3DES";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[2] = "AES";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[3] = "RSA";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[4] = "DSA";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[5] = "ECDSA";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[6] = "HMAC-SHA1";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[7] = "HMAC-SHA224";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[8] = "HMAC-SHA256";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[9] = "HMAC-SHA384";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[10] = "HMAC-SHA512";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[11] = "HMAC-MD5";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[12] = "DH";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[13] = "ECDH";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[14] = "ECMQV";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[15] = "Blowfish";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[16] = "Camellia";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[17] = "CAST5";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[18] = "IDEA";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[19] = "MARS";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[20] = "RC2";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[21] = "RC4";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[22] = "RC5";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[23] = "SKIPJACK";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[24] = "Twofish";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[25] = "EC";
          SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[26] = "One Time Pad";

          // Seventeen mode texts; index 9, "CBC-MAC", pairs with CBC_MAC = 10.
          SB_KMIP_BLOCK_CIPHER_MODE_STRS = new String[17];
          system.fpc_initialize_array_unicodestring(SB_KMIP_BLOCK_CIPHER_MODE_STRS, 0);
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[0] = "CBC";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[1] = "ECB";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[2] = "PCBC";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[3] = "CFB";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[4] = "OFB";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[5] = "CTR";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[6] = "CMAC";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[7] = "CCM";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[8] = "GCM";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[9] = "CBC-MAC";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[10] = "XTS";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[11] = "AESKeyWrapPadding";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[12] = "NISTKeyWrap";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[13] = "X9.102 AESKW";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[14] = "X9.102 TDKW";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[15] = "X9.102 AKW1";
          SB_KMIP_BLOCK_CIPHER_MODE_STRS[16] = "X9.102 AKW2";

          // Ten padding texts; index 0, "None", pairs with NONE = 1, not with 0.
          SB_KMIP_PADDING_METHOD_STRS = new String[10];
          system.fpc_initialize_array_unicodestring(SB_KMIP_PADDING_METHOD_STRS, 0);
          SB_KMIP_PADDING_METHOD_STRS[0] = "None";
          SB_KMIP_PADDING_METHOD_STRS[1] = "OAEP";
          SB_KMIP_PADDING_METHOD_STRS[2] = "PKCS5";
          SB_KMIP_PADDING_METHOD_STRS[3] = "SSL3";
          SB_KMIP_PADDING_METHOD_STRS[4] = "Zeros";
          SB_KMIP_PADDING_METHOD_STRS[5] = "ANSI X9.23";
          SB_KMIP_PADDING_METHOD_STRS[6] = "ISO 10126";
          SB_KMIP_PADDING_METHOD_STRS[7] = "PKCS1 v1.5";
          SB_KMIP_PADDING_METHOD_STRS[8] = "X9.31";
          SB_KMIP_PADDING_METHOD_STRS[9] = "PSS";
        
          // Thirteen hash texts; index 8, "RIPEMD-160", pairs with RIPEMD160 = 9.
          SB_KMIP_HASHING_ALGORITHM_STRS = new String[13];
          system.fpc_initialize_array_unicodestring(SB_KMIP_HASHING_ALGORITHM_STRS, 0);
          SB_KMIP_HASHING_ALGORITHM_STRS[0] = "MD2";
          SB_KMIP_HASHING_ALGORITHM_STRS[1] = "MD4";
          SB_KMIP_HASHING_ALGORITHM_STRS[2] = "MD5";
          SB_KMIP_HASHING_ALGORITHM_STRS[3] = "SHA-1";
          SB_KMIP_HASHING_ALGORITHM_STRS[4] = "SHA-224";
          SB_KMIP_HASHING_ALGORITHM_STRS[5] = "SHA-256";
          SB_KMIP_HASHING_ALGORITHM_STRS[6] = "SHA-384";
          SB_KMIP_HASHING_ALGORITHM_STRS[7] = "SHA-512";
          SB_KMIP_HASHING_ALGORITHM_STRS[8] = "RIPEMD-160";
          SB_KMIP_HASHING_ALGORITHM_STRS[9] = "Tiger";
          SB_KMIP_HASHING_ALGORITHM_STRS[10] = "Whirlpool";
          SB_KMIP_HASHING_ALGORITHM_STRS[11] = "SHA-512/224";
          SB_KMIP_HASHING_ALGORITHM_STRS[12] = "SHA-512/256";

          // Twenty-one role texts, each equal to its constant's suffix.
          SB_KMIP_KEY_ROLE_TYPE_STRS = new String[21];
          system.fpc_initialize_array_unicodestring(SB_KMIP_KEY_ROLE_TYPE_STRS, 0);
          SB_KMIP_KEY_ROLE_TYPE_STRS[0] = "BDK";
          SB_KMIP_KEY_ROLE_TYPE_STRS[1] = "CVK";
          SB_KMIP_KEY_ROLE_TYPE_STRS[2] = "DEK";
          SB_KMIP_KEY_ROLE_TYPE_STRS[3] = "MKAC";
          SB_KMIP_KEY_ROLE_TYPE_STRS[4] = "MKSMC";
          SB_KMIP_KEY_ROLE_TYPE_STRS[5] = "MKSMI";
          SB_KMIP_KEY_ROLE_TYPE_STRS[6] = "MKDAC";
          SB_KMIP_KEY_ROLE_TYPE_STRS[7] = "MKDN";
          SB_KMIP_KEY_ROLE_TYPE_STRS[8] = "MKCP";
          SB_KMIP_KEY_ROLE_TYPE_STRS[9] = "MKOTH";
          SB_KMIP_KEY_ROLE_TYPE_STRS[10] = "KEK";
          SB_KMIP_KEY_ROLE_TYPE_STRS[11] = "MAC16609";
          SB_KMIP_KEY_ROLE_TYPE_STRS[12] = "MAC97971";
          SB_KMIP_KEY_ROLE_TYPE_STRS[13] = "MAC97972";
          SB_KMIP_KEY_ROLE_TYPE_STRS[14] = "MAC97973";
          SB_KMIP_KEY_ROLE_TYPE_STRS[15] = "MAC97974";
          SB_KMIP_KEY_ROLE_TYPE_STRS[16] = "MAC97975";
          SB_KMIP_KEY_ROLE_TYPE_STRS[17] = "ZPK";
          SB_KMIP_KEY_ROLE_TYPE_STRS[18] = "PVKIBM";
          SB_KMIP_KEY_ROLE_TYPE_STRS[19] = "PVKPVV";
          SB_KMIP_KEY_ROLE_TYPE_STRS[20] = "PVKOTH";
          
          // Six state texts; index 4, "Destroyed", pairs with DESTROYED = 5.
          SB_KMIP_STATE_STRS = new String[6];
          system.fpc_initialize_array_unicodestring(SB_KMIP_STATE_STRS, 0);
          SB_KMIP_STATE_STRS[0] = "Pre-Active";
          SB_KMIP_STATE_STRS[1] = "Active";
          SB_KMIP_STATE_STRS[2] = "Deactivated";
          SB_KMIP_STATE_STRS[3] = "Compromised";
          SB_KMIP_STATE_STRS[4] = "Destroyed";
          SB_KMIP_STATE_STRS[5] = "Destroyed Compromised";

          // Seven revocation texts; index 0, "Unspecified", pairs with UNSPECIFIED = 1.
          SB_KMIP_REVOCATION_REASON_CODE_STRS = new String[7];
          system.fpc_initialize_array_unicodestring(SB_KMIP_REVOCATION_REASON_CODE_STRS, 0);
          SB_KMIP_REVOCATION_REASON_CODE_STRS[0] = "Unspecified";
          SB_KMIP_REVOCATION_REASON_CODE_STRS[1] = "Key Compromise";
          SB_KMIP_REVOCATION_REASON_CODE_STRS[2] = "CA Compromise";
          SB_KMIP_REVOCATION_REASON_CODE_STRS[3] = "Affiliation Changed";
          SB_KMIP_REVOCATION_REASON_CODE_STRS[4] = "Superseded";
          SB_KMIP_REVOCATION_REASON_CODE_STRS[5] = "Cessation of Operation";
          SB_KMIP_REVOCATION_REASON_CODE_STRS[6] = "Privilege Withdrawn";

          // Eleven link texts, offset by 257. Index 0 pairs with CERTIFICATE = 257 and index 10
          // with NEXT = 267.
          SB_KMIP_LINK_TYPE_STRS = new String[11];
          system.fpc_initialize_array_unicodestring(SB_KMIP_LINK_TYPE_STRS, 0);
          SB_KMIP_LINK_TYPE_STRS[0] = "Certificate Link";
          SB_KMIP_LINK_TYPE_STRS[1] = "Public Key Link";
          SB_KMIP_LINK_TYPE_STRS[2] = "Private Key Link";
          SB_KMIP_LINK_TYPE_STRS[3] = "Derivation Base Object Link";
          SB_KMIP_LINK_TYPE_STRS[4] = "Derived Key Link";
          SB_KMIP_LINK_TYPE_STRS[5] = "Replacement Object Link";
          SB_KMIP_LINK_TYPE_STRS[6] = "Replaced Object Link";
          SB_KMIP_LINK_TYPE_STRS[7] = "Parent Link";
          SB_KMIP_LINK_TYPE_STRS[8] = "Child Link";
          SB_KMIP_LINK_TYPE_STRS[9] = "Previous Link";
          SB_KMIP_LINK_TYPE_STRS[10] = "Next Link";

          // Seven derivation texts; index 0, "PBKDF2", pairs with PBKDF2 = 1.
          SB_KMIP_DERIVATION_METHOD_STRS = new String[7];
          system.fpc_initialize_array_unicodestring(SB_KMIP_DERIVATION_METHOD_STRS, 0);
          SB_KMIP_DERIVATION_METHOD_STRS[0] = "PBKDF2";
          SB_KMIP_DERIVATION_METHOD_STRS[1] = "HASH";
          SB_KMIP_DERIVATION_METHOD_STRS[2] = "HMAC";
          SB_KMIP_DERIVATION_METHOD_STRS[3] = "ENCRYPT";
          SB_KMIP_DERIVATION_METHOD_STRS[4] = "NIST800-108-C";
          SB_KMIP_DERIVATION_METHOD_STRS[5] = "NIST800-108-F";
          SB_KMIP_DERIVATION_METHOD_STRS[6] = "NIST800-108-DPI";

          // Four request type texts in value order.
          SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS = new String[4];
          system.fpc_initialize_array_unicodestring(SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS, 0);
          SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[0] = "CRMF";
          SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[1] = "PKCS#10";
          SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[2] = "PEM";
          SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[3] = "PGP";

          // Three validity texts; index 2, "Unknown", pairs with UNKNOWN = 3.
          SB_KMIP_VALIDITY_INDICATOR_STRS = new String[3];
          system.fpc_initialize_array_unicodestring(SB_KMIP_VALIDITY_INDICATOR_STRS, 0);
          SB_KMIP_VALIDITY_INDICATOR_STRS[0] = "Valid";
          SB_KMIP_VALIDITY_INDICATOR_STRS[1] = "Invalid";
          SB_KMIP_VALIDITY_INDICATOR_STRS[2] = "Unknown";

          // Twelve query texts; index 11 pairs with CLIENT_REGISTRATION_METHODS = 12.
          SB_KMIP_QUERY_FUNCTION_STRS = new String[12];
          system.fpc_initialize_array_unicodestring(SB_KMIP_QUERY_FUNCTION_STRS, 0);
          SB_KMIP_QUERY_FUNCTION_STRS[0] = "Query Operations";
          SB_KMIP_QUERY_FUNCTION_STRS[1] = "Query Objects";
          SB_KMIP_QUERY_FUNCTION_STRS[2] = "Query Server Information";
          SB_KMIP_QUERY_FUNCTION_STRS[3] = "Query Application Namespaces";
          SB_KMIP_QUERY_FUNCTION_STRS[4] = "Query Extension List";
          SB_KMIP_QUERY_FUNCTION_STRS[5] = "Query Extension Map";
          SB_KMIP_QUERY_FUNCTION_STRS[6] = "Query Attestation Types";
          SB_KMIP_QUERY_FUNCTION_STRS[7] = "Query RNGs";
          SB_KMIP_QUERY_FUNCTION_STRS[8] = "Query Validations";
          SB_KMIP_QUERY_FUNCTION_STRS[9] = "Query Profiles";
          SB_KMIP_QUERY_FUNCTION_STRS[10] = "Query Capabilities";
          SB_KMIP_QUERY_FUNCTION_STRS[11] = "Query Client Registration Methods";

          // Five cancellation texts; index 1, "Unable to Cancel", pairs with UNABLE_CANCEL = 2.
          SB_KMIP_CANCELLATION_RESULT_STRS = new String[5];
          system.fpc_initialize_array_unicodestring(SB_KMIP_CANCELLATION_RESULT_STRS, 0);
          SB_KMIP_CANCELLATION_RESULT_STRS[0] = "Canceled";
          SB_KMIP_CANCELLATION_RESULT_STRS[1] = "Unable to Cancel";
          SB_KMIP_CANCELLATION_RESULT_STRS[2] = "Completed";
          SB_KMIP_CANCELLATION_RESULT_STRS[3] = "Failed";
          SB_KMIP_CANCELLATION_RESULT_STRS[4] = "Unavailable";

          // Two put texts in value order.
          SB_KMIP_PUT_FUNCTION_STRS = new String[2];
          system.fpc_initialize_array_unicodestring(SB_KMIP_PUT_FUNCTION_STRS, 0);
          SB_KMIP_PUT_FUNCTION_STRS[0] = "New";
          SB_KMIP_PUT_FUNCTION_STRS[1] = "Replace";

          // Forty-one operation texts for codes 0x01 to 0x29. Index 29, "Discover Versions", pairs
          // with DISCOVER_VERSIONS = 0x1E = 30.
          SB_KMIP_OPERATION_STRS = new String[41];
          system.fpc_initialize_array_unicodestring(SB_KMIP_OPERATION_STRS, 0);
          SB_KMIP_OPERATION_STRS[0] = "Create";
          SB_KMIP_OPERATION_STRS[1] = "Create Key Pair";
          SB_KMIP_OPERATION_STRS[2] = "Register";
          SB_KMIP_OPERATION_STRS[3] = "Re-key";
          SB_KMIP_OPERATION_STRS[4] = "Derive Key";
          SB_KMIP_OPERATION_STRS[5] = "Certify";
          SB_KMIP_OPERATION_STRS[6] = "Re-certify";
          SB_KMIP_OPERATION_STRS[7] = "Locate";
          SB_KMIP_OPERATION_STRS[8] = "Check";
          SB_KMIP_OPERATION_STRS[9] = "Get";
          SB_KMIP_OPERATION_STRS[10] = "Get Attributes";
          SB_KMIP_OPERATION_STRS[11] = "Get Attribute List";
          SB_KMIP_OPERATION_STRS[12] = "Add Attribute";
          SB_KMIP_OPERATION_STRS[13] = "Modify Attribute";
          SB_KMIP_OPERATION_STRS[14] = "Delete Attribute";
          SB_KMIP_OPERATION_STRS[15] = "Obtain Lease";
          SB_KMIP_OPERATION_STRS[16] = "Get Usage Allocation";
          SB_KMIP_OPERATION_STRS[17] = "Activate";
          SB_KMIP_OPERATION_STRS[18] = "Revoke";
          SB_KMIP_OPERATION_STRS[19] = "Destroy";
          SB_KMIP_OPERATION_STRS[20] = "Archive";
          SB_KMIP_OPERATION_STRS[21] = "Recover";
          SB_KMIP_OPERATION_STRS[22] = "Validate";
          SB_KMIP_OPERATION_STRS[23] = "Query";
          SB_KMIP_OPERATION_STRS[24] = "Cancel";
          SB_KMIP_OPERATION_STRS[25] = "Poll";
          SB_KMIP_OPERATION_STRS[26] = "Notify";
          SB_KMIP_OPERATION_STRS[27] = "Put";
          SB_KMIP_OPERATION_STRS[28] = "Re-key Key Pair";
          SB_KMIP_OPERATION_STRS[29] = "Discover Versions";
          SB_KMIP_OPERATION_STRS[30] = "Encrypt";
          SB_KMIP_OPERATION_STRS[31] = "Decrypt";
          SB_KMIP_OPERATION_STRS[32] = "Sign";
          SB_KMIP_OPERATION_STRS[33] = "Signature Verify";
          SB_KMIP_OPERATION_STRS[34] = "MAC";
          SB_KMIP_OPERATION_STRS[35] = "MAC Verify";
          SB_KMIP_OPERATION_STRS[36] = "RNG Retrieve";
          SB_KMIP_OPERATION_STRS[37] = "RNG Seed";
          SB_KMIP_OPERATION_STRS[38] = "Hash";
          SB_KMIP_OPERATION_STRS[39] = "Create Split Key";
          SB_KMIP_OPERATION_STRS[40] = "Join Split Key";

          // Four status texts indexed directly by value, since this group starts at 0; index 2
          // pairs with PENDING = 2.
          SB_KMIP_RESULT_STATUS_STRS = new String[4];
          system.fpc_initialize_array_unicodestring(SB_KMIP_RESULT_STATUS_STRS, 0);
          SB_KMIP_RESULT_STATUS_STRS[0] = "Success";
          SB_KMIP_RESULT_STATUS_STRS[1] = "Operation Failed";
          SB_KMIP_RESULT_STATUS_STRS[2] = "Operation Pending";
          SB_KMIP_RESULT_STATUS_STRS[3] = "Operation Undone";

          // Twenty-one reason texts for 0x01 to 0x15. Index 12, "Object archived", pairs with
          // OBJECT_ARCHIVED = 0x0D = 13, and GENERAL_FAILURE gets no slot.
          SB_KMIP_RESULT_REASON_STRS = new String[21];
          system.fpc_initialize_array_unicodestring(SB_KMIP_RESULT_REASON_STRS, 0);
          SB_KMIP_RESULT_REASON_STRS[0] = "Item Not Found";
          SB_KMIP_RESULT_REASON_STRS[1] = "Response Too Large";
          SB_KMIP_RESULT_REASON_STRS[2] = "Authentication Not Successful";
          SB_KMIP_RESULT_REASON_STRS[3] = "Invalid Message";
          SB_KMIP_RESULT_REASON_STRS[4] = "Operation Not Supported";
          SB_KMIP_RESULT_REASON_STRS[5] = "Missing Data";
          SB_KMIP_RESULT_REASON_STRS[6] = "Invalid Field";
          SB_KMIP_RESULT_REASON_STRS[7] = "Feature Not Supported";
          SB_KMIP_RESULT_REASON_STRS[8] = "Operation Canceled By Requester";
          SB_KMIP_RESULT_REASON_STRS[9] = "Cryptographic Failure";
          SB_KMIP_RESULT_REASON_STRS[10] = "Illegal Operation";
          SB_KMIP_RESULT_REASON_STRS[11] = "Permission Denied";
          SB_KMIP_RESULT_REASON_STRS[12] = "Object archived";
          SB_KMIP_RESULT_REASON_STRS[13] = "Index Out of Bounds";
          SB_KMIP_RESULT_REASON_STRS[14] = "Application Namespace Not Supported";
          SB_KMIP_RESULT_REASON_STRS[15] = "Key Format Type Not Supported";
          SB_KMIP_RESULT_REASON_STRS[16] = "Key Compression Type Not Supported";
          SB_KMIP_RESULT_REASON_STRS[17] = "Encoding Option Error";
          SB_KMIP_RESULT_REASON_STRS[18] = "Key Value Not Present";
          SB_KMIP_RESULT_REASON_STRS[19] = "Attestation Required";
          SB_KMIP_RESULT_REASON_STRS[20] = "Attestation Failed";

          // Three continuation texts; index 2, "Undo", pairs with UNDO = 3.
          SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS = new String[3];
          system.fpc_initialize_array_unicodestring(SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS, 0);
          SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[0] = "Continue";
          SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[1] = "Stop";
          SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[2] = "Undo";
          
          // Two unit texts in value order.
          SB_KMIP_USAGE_LIMITS_UNIT_STRS = new String[2];
          system.fpc_initialize_array_unicodestring(SB_KMIP_USAGE_LIMITS_UNIT_STRS, 0);
          SB_KMIP_USAGE_LIMITS_UNIT_STRS[0] = "Byte";
          SB_KMIP_USAGE_LIMITS_UNIT_STRS[1] = "Object";
                    
          // Two encoding texts; index 1 pairs with TTLV = 2.
          SB_KMIP_ENCODING_OPTION_STRS = new String[2];
          system.fpc_initialize_array_unicodestring(SB_KMIP_ENCODING_OPTION_STRS, 0);
          SB_KMIP_ENCODING_OPTION_STRS[0] = "No Encoding";
          SB_KMIP_ENCODING_OPTION_STRS[1] = "TTLV Encoding";
          
          // Two group member texts in value order.
          SB_KMIP_OBJECT_GROUP_MEMBER_STRS = new String[2];
          system.fpc_initialize_array_unicodestring(SB_KMIP_OBJECT_GROUP_MEMBER_STRS, 0);
          SB_KMIP_OBJECT_GROUP_MEMBER_STRS[0] = "Group Member Fresh";
          SB_KMIP_OBJECT_GROUP_MEMBER_STRS[1] = "Group Member Default";

          // Seven alternative name texts; index 6, "IP Address", pairs with IP_ADDRESS = 7.
          SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS = new String[7];
          system.fpc_initialize_array_unicodestring(SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS, 0);
          SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[0] = "Uninterpreted Text String";
          SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[1] = "URI";
          SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[2] = "Object Serial Number";
          SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[3] = "Email Address";
          SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[4] = "DNS Name";
          SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[5] = "X.500 Distinguished Name";
          SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[6] = "IP Address";

          // Two location texts, with the same strings as the name types but stored in their own
          // array.
          SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS = new String[2];
          system.fpc_initialize_array_unicodestring(SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS, 0);
          SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[0] = "Uninterpreted Text String";
          SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[1] = "URI";
          
          // Three attestation texts; index 0 pairs with TPM_QUOTE = 1.
          SB_KMIP_ATTESTATION_TYPE_STRS = new String[3];
          system.fpc_initialize_array_unicodestring(SB_KMIP_ATTESTATION_TYPE_STRS, 0);
          SB_KMIP_ATTESTATION_TYPE_STRS[0] = "TPM Quote";
          SB_KMIP_ATTESTATION_TYPE_STRS[1] = "TCG Integrity Report";
          SB_KMIP_ATTESTATION_TYPE_STRS[2] = "SAML Assertion";
          
          // Six generator texts; index 1, "FIPS 186-2", pairs with FIPS1862 = 2.
          SB_KMIP_RNG_ALGORITHM_STRS = new String[6];
          system.fpc_initialize_array_unicodestring(SB_KMIP_RNG_ALGORITHM_STRS, 0);
          SB_KMIP_RNG_ALGORITHM_STRS[0] = "Unspecified";
          SB_KMIP_RNG_ALGORITHM_STRS[1] = "FIPS 186-2";
          SB_KMIP_RNG_ALGORITHM_STRS[2] = "DRBG";
          SB_KMIP_RNG_ALGORITHM_STRS[3] = "NRBG";
          SB_KMIP_RNG_ALGORITHM_STRS[4] = "ANSI X9.31";
          SB_KMIP_RNG_ALGORITHM_STRS[5] = "ANSI X9.62";
          
          // Five DRBG texts; index 1, "Dual-EC", pairs with DUAL_EC = 2.
          SB_KMIP_DRBG_ALGORITHM_STRS = new String[5];
          system.fpc_initialize_array_unicodestring(SB_KMIP_DRBG_ALGORITHM_STRS, 0);
          SB_KMIP_DRBG_ALGORITHM_STRS[0] = "Unspecified";
          SB_KMIP_DRBG_ALGORITHM_STRS[1] = "Dual-EC";
          SB_KMIP_DRBG_ALGORITHM_STRS[2] = "Hash";
          SB_KMIP_DRBG_ALGORITHM_STRS[3] = "HMAC";
          SB_KMIP_DRBG_ALGORITHM_STRS[4] = "CTR";

          // Seven variation texts; index 3, "x-Original", pairs with X_ORIGINAL = 4.
          SB_KMIP_FIPS186_VARIATION_STRS = new String[7];
          system.fpc_initialize_array_unicodestring(SB_KMIP_FIPS186_VARIATION_STRS, 0);
          SB_KMIP_FIPS186_VARIATION_STRS[0] = "Unspecified";
          SB_KMIP_FIPS186_VARIATION_STRS[1] = "GP x-Original";
          SB_KMIP_FIPS186_VARIATION_STRS[2] = "GP x-Change Notice";
          SB_KMIP_FIPS186_VARIATION_STRS[3] = "x-Original";
          SB_KMIP_FIPS186_VARIATION_STRS[4] = "x-Change Notice";
          SB_KMIP_FIPS186_VARIATION_STRS[5] = "k-Original";
          SB_KMIP_FIPS186_VARIATION_STRS[6] = "k-Change Notice";

          // Three authority texts; index 1, "NIST CMVP", pairs with NIST_CMVP = 2.
          SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS = new String[3];
          system.fpc_initialize_array_unicodestring(SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS, 0);
          SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[0] = "Unspecified";
          SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[1] = "NIST CMVP";
          SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[2] = "Common Criteria";

          // Five validation texts; index 2, "Software", pairs with SOFTWARE = 3.
          SB_KMIP_VALIDATION_TYPE_STRS = new String[5];
          system.fpc_initialize_array_unicodestring(SB_KMIP_VALIDATION_TYPE_STRS, 0);
          SB_KMIP_VALIDATION_TYPE_STRS[0] = "Unspecified";
          SB_KMIP_VALIDATION_TYPE_STRS[1] = "Hardware";
          SB_KMIP_VALIDATION_TYPE_STRS[2] = "Software";
          SB_KMIP_VALIDATION_TYPE_STRS[3] = "Firmware";
          SB_KMIP_VALIDATION_TYPE_STRS[4] = "Hybrid";

          // One hundred twenty profile texts for codes 0x01 to 0x78. Index i pairs with code i +
          // 1, so index 0 is BASELINE_SERVER_BASIC_KMIP12 = 0x01.
          SB_KMIP_PROFILE_NAME_STRS = new String[120];
          system.fpc_initialize_array_unicodestring(SB_KMIP_PROFILE_NAME_STRS, 0);
          SB_KMIP_PROFILE_NAME_STRS[0] = "Baseline Server Basic KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[1] = "Baseline Server TLS v1.2 KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[2] = "Baseline Client Basic KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[3] = "Baseline Client TLS v1.2 KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[4] = "Complete Server Basic KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[5] = "Complete Server TLS v1.2 KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[6] = "Tape Library Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[7] = "Tape Library Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[8] = "Tape Library Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[9] = "Tape Library Server KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[10] = "Tape Library Server KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[11] = "Tape Library Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[12] = "Symmetric Key Lifecycle Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[13] = "Symmetric Key Lifecycle Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[14] = "Symmetric Key Lifecycle Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[15] = "Symmetric Key Lifecycle Server KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[16] = "Symmetric Key Lifecycle Server KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[17] = "Symmetric Key Lifecycle Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[18] = "Asymmetric Key Lifecycle Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[19] = "Asymmetric Key Lifecycle Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[20] = "Asymmetric Key Lifecycle Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[21] = "Asymmetric Key Lifecycle Server KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[22] = "Asymmetric Key Lifecycle Server KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[23] = "Asymmetric Key Lifecycle Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[24] = "Basic Cryptographic Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[25] = "Basic Cryptographic Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[26] = "Advanced Cryptographic Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[27] = "Advanced Cryptographic Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[28] = "RNG Cryptographic Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[29] = "RNG Cryptographic Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[30] = "Basic Symmetric Key Foundry Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[31] = "Intermediate Symmetric Key Foundry Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[32] = "Advanced Symmetric Key Foundry Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[33] = "Basic Symmetric Key Foundry Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[34] = "Intermediate Symmetric Key Foundry Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[35] = "Advanced Symmetric Key Foundry Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[36] = "Basic Symmetric Key Foundry Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[37] = "Intermediate Symmetric Key Foundry Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[38] = "Advanced Symmetric Key Foundry Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[39] = "Symmetric Key Foundry Server KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[40] = "Symmetric Key Foundry Server KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[41] = "Symmetric Key Foundry Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[42] = "Opaque Managed Object Store Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[43] = "Opaque Managed Object Store Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[44] = "Opaque Managed Object Store Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[45] = "Opaque Managed Object Store Server KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[46] = "Opaque Managed Object Store Server KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[47] = "Opaque Managed Object Store Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[48] = "Suite B minLOS_128 Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[49] = "Suite B minLOS_128 Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[50] = "Suite B minLOS_128 Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[51] = "Suite B minLOS_128 Server KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[52] = "Suite B minLOS_128 Server KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[53] = "Suite B minLOS_128 Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[54] = "Suite B minLOS_192 Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[55] = "Suite B minLOS_192 Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[56] = "Suite B minLOS_192 Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[57] = "Suite B minLOS_192 Server KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[58] = "Suite B minLOS_192 Server KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[59] = "Suite B minLOS_192 Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[60] = "Storage Array with Self Encrypting Drive Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[61] = "Storage Array with Self Encrypting Drive Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[62] = "Storage Array with Self Encrypting Drive Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[63] = "Storage Array with Self Encrypting Drive Server KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[64] = "Storage Array with Self Encrypting Drive Server KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[65] = "Storage Array with Self Encrypting Drive Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[66] = "HTTPS Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[67] = "HTTPS Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[68] = "HTTPS Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[69] = "HTTPS Server KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[70] = "HTTPS Server KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[71] = "HTTPS Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[72] = "JSON Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[73] = "JSON Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[74] = "JSON Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[75] = "JSON Server KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[76] = "JSON Server KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[77] = "JSON Server KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[78] = "XML Client KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[79] = "XML Client KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[80] = "XML Client KMIP v1.2";
          SB_KMIP_PROFILE_NAME_STRS[81] = "XML Server KMIP v1.0";
          SB_KMIP_PROFILE_NAME_STRS[82] = "XML Server KMIP v1.1";
          SB_KMIP_PROFILE_NAME_STRS[83] = "XML Server KMIP v1.2";
          // Index 84 starts the 1.3 texts, pairing with BASELINE_SERVER_BASIC_KMIP13 = 0x55 = 85.
          SB_KMIP_PROFILE_NAME_STRS[84] = "Baseline Server Basic KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[85] = "Baseline Server TLS v1.2 KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[86] = "Baseline Client Basic KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[87] = "Baseline Client TLS v1.2 KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[88] = "Complete Server Basic KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[89] = "Complete Server TLS v1.2 KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[90] = "Tape Library Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[91] = "Tape Library Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[92] = "Symmetric Key Lifecycle Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[93] = "Symmetric Key Lifecycle Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[94] = "Asymmetric Key Lifecycle Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[95] = "Asymmetric Key Lifecycle Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[96] = "Basic Cryptographic Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[97] = "Basic Cryptographic Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[98] = "Advanced Cryptographic Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[99] = "Advanced Cryptographic Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[100] = "RNG Cryptographic Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[101] = "RNG Cryptographic Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[102] = "Basic Symmetric Key Foundry Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[103] = "Intermediate Symmetric Key Foundry Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[104] = "Advanced Symmetric Key Foundry Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[105] = "Symmetric Key Foundry Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[106] = "Opaque Managed Object Store Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[107] = "Opaque Managed Object Store Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[108] = "Suite B minLOS_128 Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[109] = "Suite B minLOS_128 Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[110] = "Suite B minLOS_192 Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[111] = "Suite B minLOS_192 Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[112] = "Storage Array with Self Encrypting Drive Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[113] = "Storage Array with Self Encrypting Drive Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[114] = "HTTPS Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[115] = "HTTPS Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[116] = "JSON Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[117] = "JSON Server KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[118] = "XML Client KMIP v1.3";
          SB_KMIP_PROFILE_NAME_STRS[119] = "XML Server KMIP v1.3";

          // Three unwrap texts; index 1, "Processed", pairs with PROCESSED = 2.
          SB_KMIP_UNWRAP_MODE_STRS = new String[3];
          system.fpc_initialize_array_unicodestring(SB_KMIP_UNWRAP_MODE_STRS, 0);
          SB_KMIP_UNWRAP_MODE_STRS[0] = "Unspecified";
          SB_KMIP_UNWRAP_MODE_STRS[1] = "Processed";
          SB_KMIP_UNWRAP_MODE_STRS[2] = "Not Processed";

          // Seven destroy texts; index 5, "Deleted", pairs with DELETED = 6.
          SB_KMIP_DESTROY_ACTION_STRS = new String[7];
          system.fpc_initialize_array_unicodestring(SB_KMIP_DESTROY_ACTION_STRS, 0);
          SB_KMIP_DESTROY_ACTION_STRS[0] = "Unspecified";
          SB_KMIP_DESTROY_ACTION_STRS[1] = "Key Material Deleted";
          SB_KMIP_DESTROY_ACTION_STRS[2] = "Key Material Shredded";
          SB_KMIP_DESTROY_ACTION_STRS[3] = "Meta Data Deleted";
          SB_KMIP_DESTROY_ACTION_STRS[4] = "Meta Data Shredded";
          SB_KMIP_DESTROY_ACTION_STRS[5] = "Deleted";
          SB_KMIP_DESTROY_ACTION_STRS[6] = "Shredded";

          // Three shredding texts; index 2, "Unsupported", pairs with UNSUPPORTED = 3.
          SB_KMIP_SHREDDING_ALGORITHM_STRS = new String[3];
          system.fpc_initialize_array_unicodestring(SB_KMIP_SHREDDING_ALGORITHM_STRS, 0);
          SB_KMIP_SHREDDING_ALGORITHM_STRS[0] = "Unspecified";
          SB_KMIP_SHREDDING_ALGORITHM_STRS[1] = "Cryptographic";
          SB_KMIP_SHREDDING_ALGORITHM_STRS[2] = "Unsupported";
          
          // Three mode texts; index 1 pairs with SHARED_INSTANTIATION = 2.
          SB_KMIP_RNG_MODE_STRS = new String[3];
          system.fpc_initialize_array_unicodestring(SB_KMIP_RNG_MODE_STRS, 0);
          SB_KMIP_RNG_MODE_STRS[0] = "Unspecified";
          SB_KMIP_RNG_MODE_STRS[1] = "Shared Instantiation";
          SB_KMIP_RNG_MODE_STRS[2] = "Non-Shared Instantiation";

          // Five registration texts; index 4, "Client Registered", pairs with CLIENT_REGISTERED =
          // 5. This is the last table filled.
          SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS = new String[5];
          system.fpc_initialize_array_unicodestring(SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS, 0);
          SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[0] = "Unspecified";
          SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[1] = "Server Pre-Generated";
          SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[2] = "Server On-Demand";
          SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[3] = "Client Generated";
          SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[4] = "Client Registered";

      }
}
