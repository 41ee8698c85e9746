package obnorix;

/**
 * Holds only compile-time constants. Java copies static final primitives and String literals into
 * the classes that use them, so after changing any value here, rebuild every caller or it keeps
 * the old value.
 */
public class Constants {
    /**
     * General error codes sit in the 0x1000xx range. The component codes below use 0x1000000 and
     * up, with the component in the upper digits and a running index in the low digits, so a new
     * code must stay inside its own component's block.
     */
    public static final int SB_ERROR_INVALID_PARAMETER = 0x100001;
    public static final int SB_ERROR_INVALID_SETUP = 0x100002;
    public static final int SB_ERROR_INVALID_STATE = 0x100003;
    public static final int SB_ERROR_INVALID_VALUE = 0x100004;
    public static final int SB_ERROR_NO_PRIVATE_KEY = 0x100005;
    public static final int SB_ERROR_CANCELLED_BY_USER = 0x100006;
    
    /**
     * ASiC block starts here. The low digits count from 1, so the next ASiC code is 0x1000007.
     */
    public static final int SB_ERROR_ASIC_UNSUPPORTED_LEVEL = 0x1000001;
    public static final int SB_ERROR_ASIC_UNSUPPORTED_SIGNATURE_FORM = 0x1000002;
    public static final int SB_ERROR_ASIC_UNSUPPORTED_SIGNATURE_TYPE = 0x1000003;
    public static final int SB_ERROR_ASIC_UNSUPPORTED_EXTRACTION_MODE = 0x1000004;
    public static final int SB_ERROR_ASIC_INPUTFILE_NOT_EXISTS = 0x1000005;
    public static final int SB_ERROR_ASIC_OUTPUTFILE_ALREADY_EXISTS = 0x1000006;
    
    /**
     * Each component block is kept apart by its leading hex digits, here 0x12. A new component
     * needs a prefix no other block uses.
     */
    public static final int SB_ERROR_FTP_UNSUPPORTED_FILEOPERATION = 0x1200001;
    
    public static final int SB_ERROR_HTTP_UNSUPPORTED_KEEPALIVEPOLICY = 0x1300001;
    
    public static final int SB_ERROR_KMIP_REQUEST_FAILED = 0x1400001;
    public static final int SB_ERROR_KMIP_INPUTFILE_NOT_EXISTS = 0x1400002;
    public static final int SB_ERROR_KMIP_UNSUPPORTED_KEY_ALGORITHM = 0x1400003;
    public static final int SB_ERROR_KMIP_INVALID_KEY = 0x1400004;
    
    public static final int SB_ERROR_MAIL_ASSEMBLY_FAILED = 0x1500001;
    public static final int SB_ERROR_MAIL_PARSING_FAILED = 0x1500002;
    public static final int SB_ERROR_MAIL_NO_DECRYPTION_CERTIFICATE = 0x1500003;
    
    public static final int SB_ERROR_OFFICE_INPUTFILE_NOT_EXISTS = 0x1700001;
    public static final int SB_ERROR_OFFICE_UNSUPPORTED_DOCUMENT_FORMAT = 0x1700002;
    public static final int SB_ERROR_OFFICE_DOCUMENT_NOT_SIGNABLE = 0x1700003;
    public static final int SB_ERROR_OFFICE_DOCUMENT_NOT_SIGNED = 0x1700004;
    public static final int SB_ERROR_OFFICE_DOCUMENT_ENCRYPTED = 0x1700005;
    public static final int SB_ERROR_OFFICE_DOCUMENT_NOT_ENCRYPTABLE = 0x1700006;
    public static final int SB_ERROR_OFFICE_DOCUMENT_NOT_ENCRYPTED = 0x1700007;
    public static final int SB_ERROR_OFFICE_DOCUMENT_UNKNOWN_ENCRYPTION = 0x1700008;
    public static final int SB_ERROR_OFFICE_INVALID_PASSWORD = 0x1700009;
    public static final int SB_ERROR_OFFICE_SIGNATURE_NOT_FOUND = 0x170000A;
    
    public static final int SB_ERROR_OTP_USER_NOT_FOUND = 0x1800001;
    
    /**
     * The SSH block (0x21) comes before PDF (0x19) in source order, so order in the file does not
     * follow the numeric range. Check the values, not the position, before picking a new prefix.
     */
    public static final int SB_ERROR_SSH_INVALID_KEY = 0x2100001;
    
    public static final int SB_ERROR_PDF_INPUTFILE_NOT_EXISTS = 0x1900001;
    public static final int SB_ERROR_PDF_ENCRYPTED = 0x1900002;
    public static final int SB_ERROR_PDF_NOT_ENCRYPTED = 0x1900003;
    public static final int SB_ERROR_PDF_UNKNOWN_ENCRYPTION_TYPE = 0x1900004;
    public static final int SB_ERROR_PDF_INVALID_PASSWORD = 0x1900005;
    public static final int SB_ERROR_PDF_DECRYPTION_FAILED = 0x1900006;
    public static final int SB_ERROR_PDF_SIGNED = 0x1900007;
    public static final int SB_ERROR_PDF_NOT_SIGNED = 0x1900008;
    public static final int SB_ERROR_PDF_INAPPROPRIATE_SIGNATURE = 0x1900009;
    public static final int SB_ERROR_PDF_NOT_SUPPORTED = 0x190000A;
    
    public static final int SB_ERROR_PGP_FILE_NOT_EXISTS = 0x1A00001;
    public static final int SB_ERROR_PGP_INVALID_KEY = 0x1A00002;
    public static final int SB_ERROR_PGP_NO_PUBLIC_KEY = 0x1A00003;
    public static final int SB_ERROR_PGP_NO_SECRET_KEY = 0x1A00004;
    public static final int SB_ERROR_PGP_NOT_FOUND = 0x1A00005;
    public static final int SB_ERROR_PGP_OPERATION_ON_SUBKEY = 0x1A00006;
    
    public static final int SB_ERROR_SAML_INVALID_BINDING_NAME = 0x1D00001;
    public static final int SB_ERROR_SAML_INVALID_BINDING_TYPE = 0x1D00002;
    public static final int SB_ERROR_SAML_SP_BASE_DIRECTORY_NOT_SET = 0x1D00003;
    
    public static final int SB_ERROR_SFTP_UNSUPPORTED_FILEOPERATION = 0x1E00001;
    
    public static final int SB_ERROR_SOAP_INPUTFILE_NOT_EXISTS = 0x2000001;
    public static final int SB_ERROR_SOAP_INVALID_KEY_TYPE = 0x2000002;
    public static final int SB_ERROR_SOAP_SIGNATURE_NOT_FOUND = 0x2000003;
    public static final int SB_ERROR_SOAP_UNSUPPORTED_SIGNATURE_TYPE = 0x2000004;
    /**
     * SOAP client codes start at 0x2000101, apart from the 0x20000xx codes above. New client-side
     * codes continue from 0x2000103, and other SOAP codes continue from 0x2000005.
     */
    public static final int SB_ERROR_SOAP_CLIENT_UNEXPECTED_HTTP_STATUS_CODE = 0x2000101;
    public static final int SB_ERROR_SOAP_CLIENT_SERVICE_FAILED = 0x2000102;
    
    public static final int SB_ERROR_XML_INPUTFILE_NOT_EXISTS = 0x2600001;
    public static final int SB_ERROR_XML_DATAFILE_NOT_EXISTS = 0x2600002;
    public static final int SB_ERROR_XML_UNSUPPORTED_SIGNATURE_METHOD_TYPE = 0x2600003;
    public static final int SB_ERROR_XML_UNSUPPORTED_HASH_ALGORITHM = 0x2600004;
    public static final int SB_ERROR_XML_UNSUPPORTED_KEY_TYPE = 0x2600005;
    public static final int SB_ERROR_XML_INVALID_KEY_TYPE = 0x2600006;
    public static final int SB_ERROR_XML_INVALID_ENCRYPTION_METHOD = 0x2600007;
    public static final int SB_ERROR_XML_NOT_FOUND = 0x2600008;
    public static final int SB_ERROR_XML_NO_ELEMENT_ID = 0x2600009;
    
    
    /// <summary> Certificate and signature algorithm names. </summary>
    public static final String SB_CERT_ALGORITHM_BLAKE2B_160_ECDSA = "id-ecdsa-with-blake2b160";
    /**
     * The names in this group are matched as strings, so a change to the text, including its case,
     * changes which algorithm is picked.
     */
    public static final String SB_CERT_ALGORITHM_BLAKE2B_160_ECDSA_PLAIN = "id-ecdsa-plain-with-blake2b160";
    public static final String SB_CERT_ALGORITHM_BLAKE2B_160_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-blake2b160";
    public static final String SB_CERT_ALGORITHM_BLAKE2B_256_ECDSA = "id-ecdsa-with-blake2b256";
    public static final String SB_CERT_ALGORITHM_BLAKE2B_256_ECDSA_PLAIN = "id-ecdsa-plain-with-blake2b256";
    public static final String SB_CERT_ALGORITHM_BLAKE2B_256_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-blake2b256";
    public static final String SB_CERT_ALGORITHM_BLAKE2B_384_ECDSA = "id-ecdsa-with-blake2b384";
    public static final String SB_CERT_ALGORITHM_BLAKE2B_384_ECDSA_PLAIN = "id-ecdsa-plain-with-blake2b384";
    public static final String SB_CERT_ALGORITHM_BLAKE2B_384_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-blake2b384";
    public static final String SB_CERT_ALGORITHM_BLAKE2B_512_ECDSA = "id-ecdsa-with-blake2b512";
    public static final String SB_CERT_ALGORITHM_BLAKE2B_512_ECDSA_PLAIN = "id-ecdsa-plain-with-blake2b512";
    public static final String SB_CERT_ALGORITHM_BLAKE2B_512_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-blake2b512";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_128_ECDSA = "id-ecdsa-with-blake2s128";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_128_ECDSA_PLAIN = "id-ecdsa-plain-with-blake2s128";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_128_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-blake2s128";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_160_ECDSA = "id-ecdsa-with-blake2s160";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_160_ECDSA_PLAIN = "id-ecdsa-plain-with-blake2s160";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_160_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-blake2s160";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_224_ECDSA = "id-ecdsa-with-blake2s224";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_224_ECDSA_PLAIN = "id-ecdsa-plain-with-blake2s224";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_224_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-blake2s224";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_256_ECDSA = "id-ecdsa-with-blake2s256";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_256_ECDSA_PLAIN = "id-ecdsa-plain-with-blake2s256";
    public static final String SB_CERT_ALGORITHM_BLAKE2S_256_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-blake2s256";
    /**
     * From here on the group mixes key algorithm names with signature algorithm names.
     */
    public static final String SB_CERT_ALGORITHM_DH_PUBLIC = "dhpublicnumber";
    public static final String SB_CERT_ALGORITHM_EC = "id-ecPublicKey";
    public static final String SB_CERT_ALGORITHM_EDDSA = "id-EdDSA";
    public static final String SB_CERT_ALGORITHM_EDDSA_ED25519 = "id-Ed25519";
    public static final String SB_CERT_ALGORITHM_EDDSA_ED25519_PH = "id-Ed25519ph";
    public static final String SB_CERT_ALGORITHM_EDDSA_ED448 = "id-Ed448";
    public static final String SB_CERT_ALGORITHM_EDDSA_ED448_PH = "id-Ed448ph";
    public static final String SB_CERT_ALGORITHM_EDDSA_SIGNATURE = "id-EdDSA-sig";
    public static final String SB_CERT_ALGORITHM_GOST_R3410_1994 = "id-GostR3410-94";
    public static final String SB_CERT_ALGORITHM_GOST_R3410_2001 = "id-GostR3410-2001";
    public static final String SB_CERT_ALGORITHM_GOST_R3411_WITH_R3410_1994 = "id-GostR3411-94-with-GostR3410-94";
    public static final String SB_CERT_ALGORITHM_GOST_R3411_WITH_R3410_2001 = "id-GostR3411-94-with-GostR3410-2001";
    public static final String SB_CERT_ALGORITHM_ID_DSA = "id-dsa";
    public static final String SB_CERT_ALGORITHM_ID_DSA_BLAKE2S_224 = "id-dsa-with-blake2s224";
    public static final String SB_CERT_ALGORITHM_ID_DSA_BLAKE2S_256 = "id-dsa-with-blake2s256";
    public static final String SB_CERT_ALGORITHM_ID_DSA_SHA1 = "id-dsa-with-sha1";
    public static final String SB_CERT_ALGORITHM_ID_DSA_SHA224 = "id-dsa-with-sha224";
    public static final String SB_CERT_ALGORITHM_ID_DSA_SHA256 = "id-dsa-with-sha256";
    public static final String SB_CERT_ALGORITHM_ID_DSA_SHA3_224 = "id-dsa-with-sha3-224";
    public static final String SB_CERT_ALGORITHM_ID_DSA_SHA3_256 = "id-dsa-with-sha3-256";
    public static final String SB_CERT_ALGORITHM_ID_ELGAMAL = "elGamal";
    public static final String SB_CERT_ALGORITHM_ID_RSAOAEP = "id-RSAES-OAEP";
    public static final String SB_CERT_ALGORITHM_ID_RSAPSS = "id-RSASSA-PSS";
    public static final String SB_CERT_ALGORITHM_ID_RSA_ENCRYPTION = "rsaEncryption";
    public static final String SB_CERT_ALGORITHM_MD2_RSA_ENCRYPTION = "md2withRSAEncryption";
    public static final String SB_CERT_ALGORITHM_MD5_RSA_ENCRYPTION = "md5withRSAEncryption";
    /**
     * This value and SB_CERT_ALGORITHM_SPECIFIED_ECDSA are not tied to one hash, unlike the names
     * around them.
     */
    public static final String SB_CERT_ALGORITHM_RECOMMENDED_ECDSA = "ecdsa-recommended";
    public static final String SB_CERT_ALGORITHM_RIPEMD160_ECDSA_PLAIN = "ecdsa-plain-RIPEMD160";
    public static final String SB_CERT_ALGORITHM_RSASIGNATURE_RIPEMD160 = "ripemd160withRSA";
    public static final String SB_CERT_ALGORITHM_SHA1_ECDSA = "ecdsa-with-SHA1";
    public static final String SB_CERT_ALGORITHM_SHA1_ECDSA_PLAIN = "ecdsa-plain-SHA1";
    public static final String SB_CERT_ALGORITHM_SHA1_RSA_ENCRYPTION = "sha1withRSAEncryption";
    public static final String SB_CERT_ALGORITHM_SHA224_ECDSA = "ecdsa-with-SHA224";
    public static final String SB_CERT_ALGORITHM_SHA224_ECDSA_PLAIN = "ecdsa-plain-SHA224";
    public static final String SB_CERT_ALGORITHM_SHA224_RSA_ENCRYPTION = "sha224WithRSAEncryption";
    public static final String SB_CERT_ALGORITHM_SHA256_ECDSA = "ecdsa-with-SHA256";
    public static final String SB_CERT_ALGORITHM_SHA256_ECDSA_PLAIN = "ecdsa-plain-SHA256";
    public static final String SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION = "sha256WithRSAEncryption";
    public static final String SB_CERT_ALGORITHM_SHA384_ECDSA = "ecdsa-with-SHA384";
    public static final String SB_CERT_ALGORITHM_SHA384_ECDSA_PLAIN = "ecdsa-plain-SHA384";
    public static final String SB_CERT_ALGORITHM_SHA384_RSA_ENCRYPTION = "sha384WithRSAEncryption";
    public static final String SB_CERT_ALGORITHM_SHA3_224_ECDSA = "id-ecdsa-with-sha3-224";
    public static final String SB_CERT_ALGORITHM_SHA3_224_ECDSA_PLAIN = "id-ecdsa-plain-with-sha3-224";
    public static final String SB_CERT_ALGORITHM_SHA3_224_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-sha3-224";
    public static final String SB_CERT_ALGORITHM_SHA3_256_ECDSA = "id-ecdsa-with-sha3-256";
    public static final String SB_CERT_ALGORITHM_SHA3_256_ECDSA_PLAIN = "id-ecdsa-plain-with-sha3-256";
    public static final String SB_CERT_ALGORITHM_SHA3_256_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-sha3-256";
    public static final String SB_CERT_ALGORITHM_SHA3_384_ECDSA = "id-ecdsa-with-sha3-384";
    public static final String SB_CERT_ALGORITHM_SHA3_384_ECDSA_PLAIN = "id-ecdsa-plain-with-sha3-384";
    public static final String SB_CERT_ALGORITHM_SHA3_384_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-sha3-384";
    public static final String SB_CERT_ALGORITHM_SHA3_512_ECDSA = "id-ecdsa-with-sha3-512";
    public static final String SB_CERT_ALGORITHM_SHA3_512_ECDSA_PLAIN = "id-ecdsa-plain-with-sha3-512";
    public static final String SB_CERT_ALGORITHM_SHA3_512_RSA_ENCRYPTION = "id-rsassa-pkcs1-v1_5-with-sha3-512";
    public static final String SB_CERT_ALGORITHM_SHA512_ECDSA = "ecdsa-with-SHA512";
    public static final String SB_CERT_ALGORITHM_SHA512_ECDSA_PLAIN = "ecdsa-plain-SHA512";
    public static final String SB_CERT_ALGORITHM_SHA512_RSA_ENCRYPTION = "sha512WithRSAEncryption";
    public static final String SB_CERT_ALGORITHM_SPECIFIED_ECDSA = "ecdsa-specified";
    public static final String SB_CERT_ALGORITHM_WHIRLPOOL_RSA_ENCRYPTION = "whirlpoolWithRSAEncryption";
    
    
    /// <summary> Elliptic curve names. </summary>
    public static final String SB_EC_BRAINPOOLP160R1 = "BRAINPOOLP160R1";
    /**
     * Curve names are upper-case strings. Several curves go by two names here, such as NISTP256,
     * PRIME256V1 and SECP256R1. They are separate strings, so code that compares names does not
     * treat them as equal.
     */
    public static final String SB_EC_BRAINPOOLP160T1 = "BRAINPOOLP160T1";
    public static final String SB_EC_BRAINPOOLP192R1 = "BRAINPOOLP192R1";
    public static final String SB_EC_BRAINPOOLP192T1 = "BRAINPOOLP192T1";
    public static final String SB_EC_BRAINPOOLP224R1 = "BRAINPOOLP224R1";
    public static final String SB_EC_BRAINPOOLP224T1 = "BRAINPOOLP224T1";
    public static final String SB_EC_BRAINPOOLP256R1 = "BRAINPOOLP256R1";
    public static final String SB_EC_BRAINPOOLP256T1 = "BRAINPOOLP256T1";
    public static final String SB_EC_BRAINPOOLP320R1 = "BRAINPOOLP320R1";
    public static final String SB_EC_BRAINPOOLP320T1 = "BRAINPOOLP320T1";
    public static final String SB_EC_BRAINPOOLP384R1 = "BRAINPOOLP384R1";
    public static final String SB_EC_BRAINPOOLP384T1 = "BRAINPOOLP384T1";
    public static final String SB_EC_BRAINPOOLP512R1 = "BRAINPOOLP512R1";
    public static final String SB_EC_BRAINPOOLP512T1 = "BRAINPOOLP512T1";
    public static final String SB_EC_C2ONB191V4 = "C2ONB191V4";
    public static final String SB_EC_C2ONB191V5 = "C2ONB191V5";
    public static final String SB_EC_C2ONB239V4 = "C2ONB239V4";
    public static final String SB_EC_C2ONB239V5 = "C2ONB239V5";
    public static final String SB_EC_C2PNB163V1 = "C2PNB163V1";
    public static final String SB_EC_C2PNB163V2 = "C2PNB163V2";
    public static final String SB_EC_C2PNB163V3 = "C2PNB163V3";
    public static final String SB_EC_C2PNB176W1 = "C2PNB176W1";
    public static final String SB_EC_C2PNB208W1 = "C2PNB208W1";
    public static final String SB_EC_C2PNB272W1 = "C2PNB272W1";
    public static final String SB_EC_C2PNB304W1 = "C2PNB304W1";
    public static final String SB_EC_C2PNB368W1 = "C2PNB368W1";
    public static final String SB_EC_C2TNB191V1 = "C2TNB191V1";
    public static final String SB_EC_C2TNB191V2 = "C2TNB191V2";
    public static final String SB_EC_C2TNB191V3 = "C2TNB191V3";
    public static final String SB_EC_C2TNB239V1 = "C2TNB239V1";
    public static final String SB_EC_C2TNB239V2 = "C2TNB239V2";
    public static final String SB_EC_C2TNB239V3 = "C2TNB239V3";
    public static final String SB_EC_C2TNB359V1 = "C2TNB359V1";
    public static final String SB_EC_C2TNB431R1 = "C2TNB431R1";
    public static final String SB_EC_CURVE25519 = "CURVE25519";
    public static final String SB_EC_CURVE448 = "CURVE448";
    public static final String SB_EC_GOSTCPA = "GOSTCPA";
    public static final String SB_EC_GOSTCPB = "GOSTCPB";
    public static final String SB_EC_GOSTCPC = "GOSTCPC";
    public static final String SB_EC_GOSTCPTEST = "GOSTCPTEST";
    public static final String SB_EC_GOSTCPXCHA = "GOSTCPXCHA";
    public static final String SB_EC_GOSTCPXCHB = "GOSTCPXCHB";
    public static final String SB_EC_NISTB163 = "NISTB163";
    public static final String SB_EC_NISTB233 = "NISTB233";
    public static final String SB_EC_NISTB283 = "NISTB283";
    public static final String SB_EC_NISTB409 = "NISTB409";
    public static final String SB_EC_NISTB571 = "NISTB571";
    public static final String SB_EC_NISTK163 = "NISTK163";
    public static final String SB_EC_NISTK233 = "NISTK233";
    public static final String SB_EC_NISTK283 = "NISTK283";
    public static final String SB_EC_NISTK409 = "NISTK409";
    public static final String SB_EC_NISTK571 = "NISTK571";
    public static final String SB_EC_NISTP192 = "NISTP192";
    public static final String SB_EC_NISTP224 = "NISTP224";
    public static final String SB_EC_NISTP256 = "NISTP256";
    public static final String SB_EC_NISTP384 = "NISTP384";
    public static final String SB_EC_NISTP521 = "NISTP521";
    public static final String SB_EC_PRIME192V1 = "PRIME192V1";
    public static final String SB_EC_PRIME192V2 = "PRIME192V2";
    public static final String SB_EC_PRIME192V3 = "PRIME192V3";
    public static final String SB_EC_PRIME239V1 = "PRIME239V1";
    public static final String SB_EC_PRIME239V2 = "PRIME239V2";
    public static final String SB_EC_PRIME239V3 = "PRIME239V3";
    public static final String SB_EC_PRIME256V1 = "PRIME256V1";
    public static final String SB_EC_SECP112R1 = "SECP112R1";
    public static final String SB_EC_SECP112R2 = "SECP112R2";
    public static final String SB_EC_SECP128R1 = "SECP128R1";
    public static final String SB_EC_SECP128R2 = "SECP128R2";
    public static final String SB_EC_SECP160K1 = "SECP160K1";
    public static final String SB_EC_SECP160R1 = "SECP160R1";
    public static final String SB_EC_SECP160R2 = "SECP160R2";
    public static final String SB_EC_SECP192K1 = "SECP192K1";
    public static final String SB_EC_SECP192R1 = "SECP192R1";
    public static final String SB_EC_SECP224K1 = "SECP224K1";
    public static final String SB_EC_SECP224R1 = "SECP224R1";
    public static final String SB_EC_SECP256K1 = "SECP256K1";
    public static final String SB_EC_SECP256R1 = "SECP256R1";
    public static final String SB_EC_SECP384R1 = "SECP384R1";
    public static final String SB_EC_SECP521R1 = "SECP521R1";
    public static final String SB_EC_SECT113R1 = "SECT113R1";
    public static final String SB_EC_SECT113R2 = "SECT113R2";
    public static final String SB_EC_SECT131R1 = "SECT131R1";
    public static final String SB_EC_SECT131R2 = "SECT131R2";
    public static final String SB_EC_SECT163K1 = "SECT163K1";
    public static final String SB_EC_SECT163R1 = "SECT163R1";
    public static final String SB_EC_SECT163R2 = "SECT163R2";
    public static final String SB_EC_SECT193R1 = "SECT193R1";
    public static final String SB_EC_SECT193R2 = "SECT193R2";
    public static final String SB_EC_SECT233K1 = "SECT233K1";
    public static final String SB_EC_SECT233R1 = "SECT233R1";
    public static final String SB_EC_SECT239K1 = "SECT239K1";
    public static final String SB_EC_SECT283K1 = "SECT283K1";
    public static final String SB_EC_SECT283R1 = "SECT283R1";
    public static final String SB_EC_SECT409K1 = "SECT409K1";
    public static final String SB_EC_SECT409R1 = "SECT409R1";
    public static final String SB_EC_SECT571K1 = "SECT571K1";
    public static final String SB_EC_SECT571R1 = "SECT571R1";
    
    
    /// <summary> Hash and MAC algorithm names. </summary>
    public static final String SB_HASH_ALGORITHM_BLAKE2B_160 = "BLAKE2B_160";
    public static final String SB_HASH_ALGORITHM_BLAKE2B_256 = "BLAKE2B_256";
    public static final String SB_HASH_ALGORITHM_BLAKE2B_384 = "BLAKE2B_384";
    public static final String SB_HASH_ALGORITHM_BLAKE2B_512 = "BLAKE2B_512";
    public static final String SB_HASH_ALGORITHM_BLAKE2S_128 = "BLAKE2S_128";
    public static final String SB_HASH_ALGORITHM_BLAKE2S_160 = "BLAKE2S_160";
    public static final String SB_HASH_ALGORITHM_BLAKE2S_224 = "BLAKE2S_224";
    public static final String SB_HASH_ALGORITHM_BLAKE2S_256 = "BLAKE2S_256";
    public static final String SB_HASH_ALGORITHM_CRC32 = "CRC32";
    public static final String SB_HASH_ALGORITHM_GOST_R3411_1994 = "GOST1994";
    public static final String SB_HASH_ALGORITHM_MD2 = "MD2";
    public static final String SB_HASH_ALGORITHM_MD4 = "MD4";
    public static final String SB_HASH_ALGORITHM_MD5 = "MD5";
    public static final String SB_HASH_ALGORITHM_POLY1305 = "POLY1305";
    public static final String SB_HASH_ALGORITHM_RIPEMD160 = "RIPEMD160";
    public static final String SB_HASH_ALGORITHM_SHA1 = "SHA1";
    public static final String SB_HASH_ALGORITHM_SHA224 = "SHA224";
    public static final String SB_HASH_ALGORITHM_SHA256 = "SHA256";
    public static final String SB_HASH_ALGORITHM_SHA384 = "SHA384";
    public static final String SB_HASH_ALGORITHM_SHA3_224 = "SHA3_224";
    public static final String SB_HASH_ALGORITHM_SHA3_256 = "SHA3_256";
    public static final String SB_HASH_ALGORITHM_SHA3_384 = "SHA3_384";
    public static final String SB_HASH_ALGORITHM_SHA3_512 = "SHA3_512";
    public static final String SB_HASH_ALGORITHM_SHA512 = "SHA512";
    public static final String SB_HASH_ALGORITHM_SHAKE_128 = "SHAKE_128";
    /**
     * The _LEN forms are separate names from SHAKE_128 and SHAKE_256 and are not interchangeable
     * with them.
     */
    public static final String SB_HASH_ALGORITHM_SHAKE_128_LEN = "SHAKE_128_LEN";
    public static final String SB_HASH_ALGORITHM_SHAKE_256 = "SHAKE_256";
    public static final String SB_HASH_ALGORITHM_SHAKE_256_LEN = "SHAKE_256_LEN";
    public static final String SB_HASH_ALGORITHM_SSL3 = "SSL3";
    public static final String SB_HASH_ALGORITHM_WHIRLPOOL = "WHIRLPOOL";
    /**
     * The MAC names reuse the same strings as the matching hash names ("SHA1", "SHA256",
     * "SHA512"). A string comparison cannot tell a MAC constant from a hash constant.
     */
    public static final String SB_MAC_ALGORITHM_HMAC_SHA1 = "SHA1";
    public static final String SB_MAC_ALGORITHM_HMAC_SHA256 = "SHA256";
    public static final String SB_MAC_ALGORITHM_HMAC_SHA512 = "SHA512";
    
    
    /// <summary> OpenPGP algorithm and curve names. </summary>
    public static final String SB_PGP_COMPRESSION_ALGORITHM_BZIP2 = "Bzip2";
    /**
     * The OpenPGP names are separate from the general symmetric names below, though some of the
     * strings match, such as "AES128". Others differ in case, such as "Idea" here and "IDEA" in
     * the general set.
     */
    public static final String SB_PGP_COMPRESSION_ALGORITHM_NONE = "Uncompressed";
    public static final String SB_PGP_COMPRESSION_ALGORITHM_ZIP = "ZIP";
    public static final String SB_PGP_COMPRESSION_ALGORITHM_ZLIB = "Zlib";
    /**
     * The OpenPGP curve strings differ from the SB_EC_ names. For example, "BRAINPOOLP256" here is
     * "BRAINPOOLP256R1" there, so the two sets are not interchangeable.
     */
    public static final String SB_PGP_CURVE_BRAINPOOLP256R1 = "BRAINPOOLP256";
    public static final String SB_PGP_CURVE_BRAINPOOLP512R1 = "BRAINPOOLP512";
    public static final String SB_PGP_CURVE_CURVE25519 = "CURVE25519";
    public static final String SB_PGP_CURVE_ED25519 = "ED25519";
    public static final String SB_PGP_CURVE_P256 = "P256";
    public static final String SB_PGP_CURVE_P384 = "P384";
    public static final String SB_PGP_CURVE_P521 = "P521";
    public static final String SB_PGP_PUBLIC_KEY_ALGORITHM_DSA = "DSA";
    public static final String SB_PGP_PUBLIC_KEY_ALGORITHM_ECDH = "ECDH";
    public static final String SB_PGP_PUBLIC_KEY_ALGORITHM_ECDSA = "ECDSA";
    public static final String SB_PGP_PUBLIC_KEY_ALGORITHM_EDDSA = "EDDSA";
    public static final String SB_PGP_PUBLIC_KEY_ALGORITHM_ELGAMAL = "Elgamal";
    public static final String SB_PGP_PUBLIC_KEY_ALGORITHM_ELGAMAL_ENCRYPT = "Elgamal-encrypt";
    public static final String SB_PGP_PUBLIC_KEY_ALGORITHM_RSA = "RSA";
    public static final String SB_PGP_PUBLIC_KEY_ALGORITHM_RSA_ENCRYPT = "RSA-encrypt";
    public static final String SB_PGP_PUBLIC_KEY_ALGORITHM_RSA_SIGN = "RSA-sign";
    public static final String SB_PGP_SYMMETRIC_ALGORITHM_3DES = "3DES";
    public static final String SB_PGP_SYMMETRIC_ALGORITHM_AES128 = "AES128";
    public static final String SB_PGP_SYMMETRIC_ALGORITHM_AES192 = "AES192";
    public static final String SB_PGP_SYMMETRIC_ALGORITHM_AES256 = "AES256";
    public static final String SB_PGP_SYMMETRIC_ALGORITHM_BLOWFISH = "Blowfish";
    public static final String SB_PGP_SYMMETRIC_ALGORITHM_CAST5 = "CAST5";
    public static final String SB_PGP_SYMMETRIC_ALGORITHM_IDEA = "Idea";
    public static final String SB_PGP_SYMMETRIC_ALGORITHM_PLAINTEXT = "Plaintext";
    public static final String SB_PGP_SYMMETRIC_ALGORITHM_TWOFISH256 = "Twofish256";
    
    
    /// <summary> Symmetric algorithm names. </summary>
    public static final String SB_SYMMETRIC_ALGORITHM_3DES = "3DES";
    /**
     * "Generic" and "Identity" in this set are names like the others and are matched as strings.
     */
    public static final String SB_SYMMETRIC_ALGORITHM_AES128 = "AES128";
    public static final String SB_SYMMETRIC_ALGORITHM_AES192 = "AES192";
    public static final String SB_SYMMETRIC_ALGORITHM_AES256 = "AES256";
    public static final String SB_SYMMETRIC_ALGORITHM_BLOWFISH = "Blowfish";
    public static final String SB_SYMMETRIC_ALGORITHM_CAMELLIA = "Camellia";
    public static final String SB_SYMMETRIC_ALGORITHM_CAMELLIA128 = "Camellia128";
    public static final String SB_SYMMETRIC_ALGORITHM_CAMELLIA192 = "Camellia192";
    public static final String SB_SYMMETRIC_ALGORITHM_CAMELLIA256 = "Camellia256";
    public static final String SB_SYMMETRIC_ALGORITHM_CAST128 = "CAST128";
    public static final String SB_SYMMETRIC_ALGORITHM_CHACHA20 = "ChaCha20";
    public static final String SB_SYMMETRIC_ALGORITHM_DES = "DES";
    public static final String SB_SYMMETRIC_ALGORITHM_GOST_28147_1989 = "GOST-28147-1989";
    public static final String SB_SYMMETRIC_ALGORITHM_IDEA = "IDEA";
    public static final String SB_SYMMETRIC_ALGORITHM_IDENTITY = "Identity";
    public static final String SB_SYMMETRIC_ALGORITHM_RABBIT = "Rabbit";
    public static final String SB_SYMMETRIC_ALGORITHM_RC2 = "RC2";
    public static final String SB_SYMMETRIC_ALGORITHM_RC4 = "RC4";
    public static final String SB_SYMMETRIC_ALGORITHM_SEED = "SEED";
    public static final String SB_SYMMETRIC_ALGORITHM_SERPENT = "Serpent";
    public static final String SB_SYMMETRIC_ALGORITHM_SERPENT128 = "Serpent128";
    public static final String SB_SYMMETRIC_ALGORITHM_SERPENT192 = "Serpent192";
    public static final String SB_SYMMETRIC_ALGORITHM_SERPENT256 = "Serpent256";
    public static final String SB_SYMMETRIC_ALGORITHM_SYMMETRIC = "Generic";
    public static final String SB_SYMMETRIC_ALGORITHM_TWOFISH = "Twofish";
    public static final String SB_SYMMETRIC_ALGORITHM_TWOFISH128 = "Twofish128";
    public static final String SB_SYMMETRIC_ALGORITHM_TWOFISH192 = "Twofish192";
    public static final String SB_SYMMETRIC_ALGORITHM_TWOFISH256 = "Twofish256";
    
    
    /// <summary> XML encryption algorithm names. </summary>
    public static final String SB_XML_ENCRYPTION_ALGORITHM_3DES = "3DES";
    /**
     * XML encryption names share some strings with the general symmetric set, but the set is
     * smaller.
     */
    public static final String SB_XML_ENCRYPTION_ALGORITHM_AES128 = "AES128";
    public static final String SB_XML_ENCRYPTION_ALGORITHM_AES192 = "AES192";
    public static final String SB_XML_ENCRYPTION_ALGORITHM_AES256 = "AES256";
    public static final String SB_XML_ENCRYPTION_ALGORITHM_CAMELLIA128 = "Camellia128";
    public static final String SB_XML_ENCRYPTION_ALGORITHM_CAMELLIA192 = "Camellia192";
    public static final String SB_XML_ENCRYPTION_ALGORITHM_CAMELLIA256 = "Camellia256";
    public static final String SB_XML_ENCRYPTION_ALGORITHM_DES = "DES";
    public static final String SB_XML_ENCRYPTION_ALGORITHM_RC4 = "RC4";
    public static final String SB_XML_ENCRYPTION_ALGORITHM_SEED = "SEED";
    
    
    /// <summary>
    /// <p> Archive compression algorithm. </p>
    /// </summary>
    
    /// <summary> Archive is not compressed. </summary>
    public static final int acaStored = 0;
    /// <summary> Reduced archive. </summary>
    public static final int acaReduce1 = 2;
    /// <summary> Reduced archive. </summary>
    public static final int acaReduce2 = 3;
    /// <summary> Reduced archive. </summary>
    public static final int acaReduce3 = 4;
    /// <summary> Reduced archive. </summary>
    public static final int acaReduce4 = 5;
    /// <summary> Shrunk archive. </summary>
    public static final int acaShrunk = 1;
    /// <summary> Imploded archive. </summary>
    public static final int acaImplode = 6;
    /// <summary> Tokenizing filter was applied on the archive. </summary>
    public static final int acaTokenizing = 7;
    /// <summary> Archive is compressed with DEFLATE. </summary>
    public static final int acaDeflate = 8;
    /// <summary> Archive is compressed with DEFLATE64. </summary>
    public static final int acaDeflate64 = 9;
    /// <summary> Old TERSE algorithm. </summary>
    public static final int acaTerseOld = 10;
    /// <summary> Archive is compressed with BZIP2. </summary>
    public static final int acaBzip2 = 12;
    /// <summary> Archive is compressed with LZMA algorithm. </summary>
    public static final int acaLzma = 14;
    /// <summary> New TERSE algorithm. </summary>
    public static final int acaTerseNew = 18;
    /// <summary> Archive is compressed with LZ77 algorithm. </summary>
    public static final int acaLz77 = 19;
    /// <summary> Archive is compressed with WavPack algorithm. </summary>
    public static final int acaWavPack = 97;
    /// <summary> Archive is compressed with PPMD v1 algorithm. </summary>
    public static final int acaPPMDv1 = 98;
    /// <summary> Archive uses WinZIP AES encryption. </summary>
    public static final int acaWinzipAES = 99;
    /// <summary> Archive uses an unknown compression algorithm. </summary>
    public static final int acaUnknown = 0xFFFF;
    
    
    /**
     * These string values share the "csl" prefix with the int constants near the end of the class,
     * but they are a separate group with a separate type.
     */
    public static final String cslUnspecified = "unspecified";
    public static final String cslFile = "file";
    public static final String cslJava = "java";
    public static final String cslMemory = "memory";
    public static final String cslKMIP = "kmip";
    public static final String cslPKCS11 = "pkcs11";
    public static final String cslSystem = "system";
    /**
     * Values are lower-case strings.
     */
    public static final String cslApple = "apple";
    
    
    /// <summary> Format of the input data is unknown. </summary>
    public static final int aftUnknown = 0x0000;
    /// <summary> Zip archive file. </summary>
    public static final int aftZip = 0x0001;
    /// <summary> Gzipped file. </summary>
    public static final int aftGzip = 0x0002;
    /// <summary> BZIP2 archive file. </summary>
    public static final int aftBzip2 = 0x0003;
    /// <summary> Tar file. </summary>
    public static final int aftTar = 0x0004;
    /// <summary> Tar file packed with gzip compression. </summary>
    public static final int aftTarGzip = 0x0005;
    /// <summary> Tar file packed with BZIP2 compression. </summary>
    public static final int aftTarBzip2 = 0x0006;
    
    
    /**
     * Numbered 0 to 3. Callers store one value, not a combination.
     */
    public static final int acrInsert = 0x0000;
    public static final int acrIgnore = 0x0001;
    public static final int acrReplace = 0x0002;
    public static final int acrError = 0x0003;
    
    
    /**
     * These are bit flags, one power of two each, so they can be ORed together. A new flag must
     * take 128.
     */
    public static final int aspAcceptUnsignedRequests = 1;
    public static final int aspIgnorePKCS1Requests = 2;
    public static final int aspIgnorePKCS7Requests = 4;
    public static final int aspIgnoreRequestTSA = 8;
    public static final int aspIgnoreRequestSigningTime = 16;
    public static final int aspIgnoreRequestPKCS7Settings = 32;
    /**
     * 64 is the highest bit used in this group.
     */
    public static final int aspAlwaysTimestampSigs = 64;
    
    
    /// <summary>
    /// <p> Authentication types. </p>
    /// </summary>
    
    /// <summary> Authentication using .rhosts file. </summary>
    public static final int atRhosts = 0x00000001;
    /// <summary> Authentication using public keys. </summary>
    public static final int atPublicKey = 0x00000002;
    /// <summary> Authentication using passwords. </summary>
    public static final int atPassword = 0x00000004;
    /// <summary> Host-based authentication. </summary>
    public static final int atHostbased = 0x00000008;
    /// <summary> Keyboard authentication. </summary>
    public static final int atKeyboard = 0x00000010;
    /// <summary> GSS with Mic authentication. </summary>
    public static final int atGssWithMic = 0x00000020;
    /// <summary> GSS with Keyex authentication. </summary>
    public static final int atGssKeyex = 0x00000040;
    /// <summary> Public-key agent authentication. </summary>
    public static final int atPublicKeyAgent = 0x00000080;
    
    
    /**
     * Numbered from 1, so 0 is not a member of this group.
     */
    public static final int catAcceptOnce = 1;
    public static final int catAcceptPermanently = 2;
    public static final int catReject = 3;
    
    
    /// <summary>
    /// <p> Signature validation flags. </p>
    /// </summary>
    
    public static final int cerrUnknown = 0x00000001;
    /// <summary> Mandatory validation element 'message-digest' is missing or placed in an incorrect context. </summary>
    public static final int cerrNoMessageDigest = 0x00000002;
    /**
     * Bit flag in the signature validation set. Flags combine with OR.
     */
    public static final int cerrNoContentType = 0x00000004;
    /// <summary> Mandatory validation element 'signing-certificate' is missing or placed in an incorrect context. </summary>
    public static final int cerrNoSigningCertificate = 0x00000008;
    /// <summary> Mandatory validation element 'signature-policy' is missing or placed in an incorrect context. </summary>
    public static final int cerrNoSignaturePolicy = 0x00000010;
    /// <summary> Mandatory validation element 'signature-timestamp' is missing or placed in an incorrect context. </summary>
    public static final int cerrNoSignatureTimestamp = 0x00000020;
    /// <summary> Mandatory validation element 'complete-certificate-references' is missing or placed in an incorrect context. </summary>
    public static final int cerrNoCertificateReferences = 0x00000040;
    /// <summary> Mandatory validation element 'complete-revocation-references' is missing or placed in an incorrect context. </summary>
    public static final int cerrNoRevocationReferences = 0x00000080;
    /// <summary> Mandatory validation element 'certificate-values' is missing or placed in an incorrect context. </summary>
    public static final int cerrNoCertificateValues = 0x00000100;
    /// <summary> Mandatory validation element 'revocation-values' is missing or placed in an incorrect context. </summary>
    public static final int cerrNoRevocationValues = 0x00000200;
    /// <summary> Mandatory validation element 'time-stamped-validation-data' is missing or placed in an incorrect context. </summary>
    public static final int cerrNoTimestampedValidationData = 0x00000400;
    /**
     * The bits are not assigned in source order. 0x8000 is used by cerrNoSigningTime further down,
     * and 0x10000 by cerrMisplacedSigPolicyStore.
     */
    public static final int cerrNoArchivalTimestamp = 0x00000800;
    /**
     * Bit flag, 0x1000.
     */
    public static final int cerrUnexpectedValidationElements = 0x00001000;
    /// <summary> One or more mandatory validation elements are missing in the signature. </summary>
    public static final int cerrMissingValidationElements = 0x00002000;
    /**
     * After this flag, the next free bit is above 0x10000, because 0x8000 and 0x10000 are both
     * taken below.
     */
    public static final int cerrInvalidATSHashIndex = 0x00004000;
    /**
     * Uses 0x10000, which is higher than the cerrNoSigningTime value that follows it in source.
     */
    public static final int cerrMisplacedSigPolicyStore = 0x00010000;
    /// <summary> 'SigningTime' attribute is missing. </summary>
    public static final int cerrNoSigningTime = 0x00008000;
    
    
    /// <summary> Field is not included into the certificate. </summary>
    public static final int cesNotIncluded = 0x0000;
    /// <summary> Field is include into the certificate but is marked as critical. </summary>
    public static final int cesCritical = 0x0001;
    /// <summary> Field is included into the certificate but not marked as critical. </summary>
    public static final int cesNonCritical = 0x0002;
    
    
    /**
     * Sequential values from 0, one format each, not flags.
     */
    public static final int cetDefault = 0x0000;
    public static final int cetBinary = 0x0001;
    public static final int cetBase64 = 0x0002;
    public static final int cetCompact = 0x0003;
    public static final int cetJSON = 0x0004;
    
    
    /// <summary>
    /// <p> Settings used to login to the FTP server. </p>
    /// </summary>
    
    /// <summary> Use plain login (USER/PASS). </summary>
    public static final int cfsoPlainLogin = 0x00000001;
    /// <summary> Use encryption. </summary>
    public static final int cfsoEncryption = 0x00000002;
    /**
     * Bit flags for FTP login settings. They combine with OR, and each new setting needs the next
     * unused power of two, 0x40.
     */
    public static final int cfsoAuth = 0x00000004;
    /**
     * Bit 0x08. The data-channel flags below use 0x10 and 0x20.
     */
    public static final int cfsoClearControlChannel = 0x00000008;
    /// <summary> Clear data channel (FTP). </summary>
    public static final int cfsoClearDataChannel = 0x00000010;
    /// <summary> Encrypted data channel (FTPS). </summary>
    public static final int cfsoEncryptedDataChannel = 0x00000020;
    
    
    /// <summary>
    /// <p> Certificate key types. </p>
    /// </summary>
    
    /// <summary> Contains private key. </summary>
    public static final int cktPrivate = 0;
    /// <summary> Does not contain private key. </summary>
    public static final int cktPublic = 1;
    
    
    /// <summary>
    /// <p> Flags of certificate key usage. </p>
    /// <p> Defines intended key usage as specified in X.509 certificate. </p>
    /// </summary>
    
    /// <summary> No intended usage specified. </summary>
    public static final int ckuUnknown = 0x00000000;
    /// <summary> Certificate is intended for digital signature purposes. </summary>
    public static final int ckuDigitalSignature = 0x00000001;
    /// <summary> Certificate is intended for non-repudiation purposes. </summary>
    public static final int ckuNonRepudiation = 0x00000002;
    /// <summary> Certificate is intended for key encipherment purposes. </summary>
    public static final int ckuKeyEncipherment = 0x00000004;
    /// <summary> Certificate is intended for data encipherment purposes. </summary>
    public static final int ckuDataEncipherment = 0x00000008;
    /// <summary> Certificate is intended for key agreement purposes. </summary>
    public static final int ckuKeyAgreement = 0x00000010;
    /// <summary> Certificate is intended to sign certificates. </summary>
    public static final int ckuKeyCertSign = 0x00000020;
    /// <summary> Certificate is intended to sign CRLs. </summary>
    public static final int ckuCRLSign = 0x00000040;
    /**
     * Key usage bits run from 0x1 to 0x20000 with no gaps. The next new usage is 0x40000.
     */
    public static final int ckuEncipherOnly = 0x00000080;
    /// <summary> Intended to decipher data and keys. </summary>
    public static final int ckuDecipherOnly = 0x00000100;
    /// <summary> For SSL and TLS servers authentication. </summary>
    public static final int ckuServerAuthentication = 0x00000200;
    /// <summary> For SSL and TLS clients authentication. </summary>
    public static final int ckuClientAuthentication = 0x00000400;
    /// <summary> For code signing purposes. </summary>
    public static final int ckuCodeSigning = 0x00000800;
    /// <summary> For email protection purposes. </summary>
    public static final int ckuEmailProtection = 0x00001000;
    /// <summary> For trusted timestamping purposes. </summary>
    public static final int ckuTimeStamping = 0x00002000;
    /// <summary> For OCSP responder validation. </summary>
    public static final int ckuOCSPSigning = 0x00004000;
    /// <summary> For logon to Smart Card. </summary>
    public static final int ckuSmartCardLogon = 0x00008000;
    /// <summary> Internal value used in Kerberos PKInit. </summary>
    public static final int ckuKeyPurposeClientAuth = 0x00010000;
    /// <summary> Internal value used in Kerberos PKInit. </summary>
    public static final int ckuKeyPurposeKDC = 0x00020000;
    
    
    /**
     * Protocol version bits. Several versions can be enabled at once by ORing them. 32 is TLS 1.3.
     */
    public static final int csbSSL2 = 1;
    public static final int csbSSL3 = 2;
    public static final int csbTLS1 = 4;
    public static final int csbTLS11 = 8;
    public static final int csbTLS12 = 16;
    public static final int csbTLS13 = 32;
    
    
    /**
     * Validation reason bits. A result may carry several at once, so test them with AND rather
     * than equality.
     */
    public static final int cvrBadData = 0x00000001;
    /// <summary> Revoked. </summary>
    public static final int cvrRevoked = 0x00000002;
    /// <summary> Not yet valid. </summary>
    public static final int cvrNotYetValid = 0x00000004;
    /// <summary> Expired. </summary>
    public static final int cvrExpired = 0x00000008;
    /// <summary> Invalid signature. </summary>
    public static final int cvrInvalidSignature = 0x00000010;
    /// <summary> Unknown CA. </summary>
    public static final int cvrUnknownCA = 0x00000020;
    /// <summary> CA unauthorized. </summary>
    public static final int cvrCAUnauthorized = 0x00000040;
    /// <summary> CRL not verified. </summary>
    public static final int cvrCRLNotVerified = 0x00000080;
    /// <summary> OCSP response not verified. </summary>
    public static final int cvrOCSPNotVerified = 0x00000100;
    /// <summary> Identity mismatch. </summary>
    public static final int cvrIdentityMismatch = 0x00000200;
    /// <summary> Absent key usage field. </summary>
    public static final int cvrNoKeyUsage = 0x00000400;
    /// <summary> Certificate is blacklisted. </summary>
    public static final int cvrBlocked = 0x00000800;
    /// <summary> Internal failure. </summary>
    public static final int cvrFailure = 0x00001000;
    /// <summary> Chain loop detected. </summary>
    public static final int cvrChainLoop = 0x00002000;
    /// <summary> A certificate with a weak algorithm has been detected. </summary>
    public static final int cvrWeakAlgorithm = 0x00004000;
    /**
     * 0x8000 is the highest reason bit in this group.
     */
    public static final int cvrUserEnforced = 0x00008000;
    
    
    /// <summary>
    /// <p> Possible certificate validation status. </p>
    /// <p> Describes possible certificate validation statuses. </p>
    /// </summary>
    
    /// <summary> Certificate is valid. </summary>
    public static final int cvtValid = 0x00;
    /// <summary> Validation performed, but no matching CA certificate found. As such, it might be impossible to establish the integrity of the certificate. </summary>
    public static final int cvtValidButUntrusted = 0x01;
    /// <summary> Certificate is invalid. </summary>
    public static final int cvtInvalid = 0x02;
    /// <summary> Certificate validity cannot be established. </summary>
    public static final int cvtCantBeEstablished = 0x03;
    
    
    /**
     * Numbered from 1.
     */
    public static final int fraAuto = 1;
    public static final int fraCustom = 2;
    public static final int fraAbort = 3;
    
    
    /**
     * 0 is a valid member here, the first of two values.
     */
    public static final int hmmFormData = 0;
    /// <summary> Related resources. </summary>
    public static final int hmmRelated = 1;
    
    
    /// <summary>
    /// <p> IMAP message flags. </p>
    /// <p> Specifies the IMAP message flags. </p>
    /// </summary>
    
    /// <summary> Message was answered. </summary>
    public static final int imapMessageAnswered = 1;
    /// <summary> Message was marked as deleted. </summary>
    public static final int imapMessageDeleted = 2;
    /// <summary> Message is marked as the ongoing draft editing. </summary>
    public static final int imapMessageDraft = 4;
    /// <summary> Message is flagged. </summary>
    public static final int imapMessageFlagged = 8;
    /// <summary> Indicates a message that was recently added to the message store. </summary>
    public static final int imapMessageRecent = 16;
    /// <summary> Message was viewed. </summary>
    public static final int imapMessageSeen = 32;
    
    
    /// <summary>
    /// <p> List of supported formats of Key files. </p>
    /// </summary>
    
    /// <summary> Format is undefined. </summary>
    public static final int kffUnknown = 0x0000;
    /// <summary> Automatic format identification. </summary>
    public static final int kffAuto = 0x0001;
    /// <summary> DER encoded format. </summary>
    public static final int kffDER = 0x0002;
    /// <summary> Format is PEM. </summary>
    public static final int kffPEM = 0x0003;
    /// <summary> Standard JSON key format. </summary>
    public static final int kffJSON = 0x0004;
    
    
    /// <summary> Automatically identify the type of the key. </summary>
    public static final int ktAuto = 0x00;
    /**
     * ktAuto is 0, so a zero key type means automatic detection, not "no key".
     */
    public static final int ktPublic = 0x01;
    /**
     * Only three values exist: 0, 1 and 2.
     */
    public static final int ktSecret = 0x02;
    
    
    /**
     * 0 means unknown, and the known kinds run from 1 to 3.
     */
    public static final int metUnknown = 0;
    public static final int metCertEncrypted = 1;
    public static final int metKeyEncrypted = 2;
    public static final int metCertEncryptedAndAuthenticated = 3;
    
    
    /**
     * Sequential values, with 0 as the unknown format.
     */
    public static final int mtfUnknown = 0;
    public static final int mtfRFC5544 = 1;
    public static final int mtfCMS = 2;
    public static final int mtfTSPReply = 3;
    
    
    /**
     * Numbered from 1. 0 is not a defined status.
     */
    public static final int ostOk = 1;
    public static final int ostNoSuchFile = 2;
    public static final int ostAccessDenied = 3;
    public static final int ostWriteProtect = 4;
    public static final int ostUnsupported = 5;
    public static final int ostInvalidParameter = 6;
    public static final int ostEOF = 7;
    
    
    /**
     * Powers of two from 1 upward with 0 as unknown, so these values can be combined as a mask.
     */
    public static final int otUnknown = 0;
    public static final int otCertificate = 1;
    public static final int otSymmetricKey = 2;
    public static final int otPublicKey = 4;
    public static final int otPrivateKey = 8;
    
    
    /// <summary>
    /// <p> Context of validation timestamp. </p>
    /// </summary>
    
    public static final int tstUnknown = 0x00;
    /**
     * The values are not listed in numeric order. 0x0A and 0x0B appear swapped in source, and 0x0C
     * to 0x0E follow.
     */
    public static final int tstLegacy = 0x01;
    public static final int tstTrusted = 0x02;
    public static final int tstGeneric = 0x03;
    public static final int tstESC = 0x04;
    public static final int tstContent = 0x05;
    public static final int tstCertsAndCRLs = 0x06;
    public static final int tstArchive = 0x07;
    public static final int tstArchive2 = 0x08;
    public static final int tstArchive3 = 0x09;
    /**
     * 0x0B. The next entry holds 0x0A.
     */
    public static final int tstAllDataObjects = 0x0B;
    /**
     * 0x0A, one less than the entry above.
     */
    public static final int tstIndividualDataObjects = 0x0A;
    public static final int tstSignature = 0x0C;
    public static final int tstRefsOnly = 0x0D;
    public static final int tstSigAndRefs = 0x0E;
    
    
    /// <summary>
    /// <p> PDF encryption permissions. </p>
    /// <p> This enumeration lists encryption permissions that are applicable to specific areas of the encrypted PDF. </p>
    /// </summary>
    
    /// <summary> Add or modify annotations. </summary>
    public static final int pepAnnotations = 0x01;
    /// <summary> Assemble the document. </summary>
    public static final int pepAssemble = 0x02;
    /// <summary> Extract text and graphics. </summary>
    public static final int pepExtract = 0x04;
    /// <summary> Extract text and graphics in accessibility mode. </summary>
    public static final int pepExtractAcc = 0x08;
    /// <summary> Fill form fields. </summary>
    public static final int pepFillInForms = 0x10;
    /// <summary> Print in high quality. </summary>
    public static final int pepHighQualityPrint = 0x20;
    /// <summary> Print in low quality. </summary>
    public static final int pepLowQualityPrint = 0x40;
    /// <summary> General document modification. </summary>
    public static final int pepModify = 0x80;
    
    
    /// <summary> Unrecognized or unsupported algorithm identifier. </summary>
    public static final int pfiBadAlg = 0;
    /**
     * pfi values are listed out of numeric order. All nine numbers from 0 to 8 are used: pfiBadAlg
     * 0, pfiBadMessageCheck 1, pfiBadRequest 2, pfiBadTime 3, pfiBadCertId 4, pfiBadDataFormat 5,
     * pfiWrongAuthority 6, pfiIncorrectData 7, pfiMissingTimestamp 8, plus pfiBadPOP 9. A new
     * value starts at 10.
     */
    public static final int pfiBadCertId = 4;
    /// <summary> The data format of the message is either not known or invalid. </summary>
    public static final int pfiBadDataFormat = 5;
    /// <summary> Message check failed due to bad signature check. </summary>
    public static final int pfiBadMessageCheck = 1;
    /// <summary> Encapsulated client message proof-of-possession is invalid. </summary>
    public static final int pfiBadPOP = 9;
    /// <summary> Transaction not permitted or supported. </summary>
    public static final int pfiBadRequest = 2;
    /**
     * 3.
     */
    public static final int pfiBadTime = 3;
    /**
     * 7.
     */
    public static final int pfiIncorrectData = 7;
    /**
     * 8.
     */
    public static final int pfiMissingTimestamp = 8;
    /**
     * 6.
     */
    public static final int pfiWrongAuthority = 6;
    
    
    /// <summary>
    /// <p> PKI validity status. </p>
    /// <p> Defines various validation statuses of a PKI. </p>
    /// </summary>
    
    /// <summary> Certificate is valid. </summary>
    public static final int pkvStrictlyValid = 0x00;
    /// <summary> Certificate is valid, but the chain contains intermediate certificates whose trust cannot be verified due to no trusted CA certificate in the chain. </summary>
    public static final int pkvValid = 0x01;
    /// <summary> Certificate is not valid. </summary>
    public static final int pkvInvalid = 0x02;
    /// <summary> Validation routine failed due to an internal error or bad data. </summary>
    public static final int pkvFailure = 0x03;
    /// <summary> CA certificate details are unknown, so it is impossible to verify the certificate. </summary>
    public static final int pkvUnknown = 0x04;
    
    
    /// <summary>
    /// <p> Possible statuses of the PKI status info structure. </p>
    /// </summary>
    
    /// <summary> The PKI request was granted. </summary>
    public static final int psGranted = 0;
    /// <summary> The PKI request was granted by the server, but certain attributes were modified. </summary>
    public static final int psGrantedWithMods = 1;
    /// <summary> PKI request has been rejected. </summary>
    public static final int psRejection = 2;
    /// <summary> Request processing cannot be fulfilled at an instant and will be queued or otherwise processed later. </summary>
    public static final int psWaiting = 3;
    /**
     * Continues the status sequence that starts at psGranted = 0.
     */
    public static final int psRevocationWarning = 4;
    /// <summary> Certificate revocation has been processed. </summary>
    public static final int psRevocationNotification = 5;
    /**
     * 6 is the highest PKI status.
     */
    public static final int psKeyUpdateWarning = 6;
    
    
    /**
     * Sequential values from 0.
     */
    public static final int pstNormal = 0;
    public static final int pstOnePass = 1;
    public static final int pstDetached = 2;
    /**
     * 3 is the last value in this group.
     */
    public static final int pstCleartext = 3;
    
    
    /// <summary>
    /// <p> Qualified information source types. </p>
    /// <p> Values of this enumeration specify qualified information source types, such as Certificate or Trust Service List. </p>
    /// </summary>
    
    /// <summary> Information source type is unknown. </summary>
    public static final int qisUnknown = 0x0000;
    /// <summary> Qualified information is stored in certificate statements. </summary>
    public static final int qisCertificate = 0x0001;
    /// <summary> Qualified information is stored in the Trusted Service statuses. </summary>
    public static final int qisTSL = 0x0002;
    /// <summary> Qualified information is stored both in the Certificate extensions and the Trusted Service statuses. </summary>
    public static final int qisBoth = 0x0003;
    
    
    /// <summary>
    /// <p> Possible reasons of the certificate revocation. </p>
    /// </summary>
    
    /// <summary> No reason specified. </summary>
    public static final int rrUnknown = 0x0000;
    /// <summary> Unspecified. </summary>
    public static final int rrUnspecified = 0x0001;
    /// <summary> User key has been disclosed. </summary>
    public static final int rrKeyCompromise = 0x0002;
    /// <summary> Internal keys of the CA have been stolen or susceptible to cryptanalysis. </summary>
    public static final int rrCACompromise = 0x0004;
    /// <summary> Certificate subject's binded attributes have been changed but certificate's key hasn't been disclosed. </summary>
    public static final int rrAffiliationChanged = 0x0008;
    /// <summary> Previous certificate has been superseded by the new one. </summary>
    public static final int rrSuperseded = 0x0010;
    /// <summary> Certificate is no longer used, i.e. usage is stopped but there's no compromise. </summary>
    public static final int rrCessationOfOperation = 0x0020;
    /// <summary> The certificate should not be used until further notice. </summary>
    public static final int rrCertificateHold = 0x0040;
    /// <summary> A certificate has been removed from a Certificate Revocation List. </summary>
    public static final int rrRemoveFromCRL = 0x0080;
    /// <summary> Privilege has been withdrawn from the certificate owner (for the attribute certificate). </summary>
    public static final int rrPrivilegeWithdrawn = 0x0100;
    /// <summary> Authority revoked its attributes certificates. </summary>
    public static final int rrAACompromise = 0x0200;
    
    
    /**
     * 0 is unknown. Request and response are 1 and 2.
     */
    public static final int saoUnknown = 0x00;
    public static final int saoRequest = 0x01;
    public static final int saoResponse = 0x02;
    
    
    /// <summary>
    /// <p> Streaming cipher modes. </p>
    /// <p> Cipher modes supported by the symmetric encryption procedure. </p>
    /// </summary>
    
    /// <summary> The most appropriate mode for the algorithm is used. </summary>
    public static final int scmDefault = 0;
    /// <summary> Electronic Code Book mode. </summary>
    public static final int scmECB = 1;
    /// <summary> Cipher Block Chaining mode. </summary>
    public static final int scmCBC = 2;
    /// <summary> Counter mode. </summary>
    public static final int scmCTR = 3;
    /// <summary> 8-bit mode. </summary>
    public static final int scmCFB8 = 4;
    /// <summary> Galois/Counter Mode. </summary>
    public static final int scmGCM = 5;
    /// <summary> Counter with CBC-MAC. </summary>
    public static final int scmCCM = 6;
    
    
    /// <summary>
    /// <p> Symmetric encryption padding types. </p>
    /// <p> Padding types supported by the symmetric encryption procedure. </p>
    /// </summary>
    
    /// <summary> No padding. </summary>
    public static final int scpNone = 0;
    /// <summary> PKCS5 padding. </summary>
    public static final int scpPKCS5 = 1;
    /// <summary> ANSI X.923 padding. </summary>
    public static final int scpANSIX923 = 2;
    
    
    /// <summary>
    /// <p> Qualification status of a timestamping service. </p>
    /// <p> Lists possible qualification statuses of a timestamping service. </p>
    /// </summary>
    
    /// <summary> Service qualification status is unknown. </summary>
    public static final int sqsUnknown = 0x0000;
    /// <summary> There is no additional qualification available for the service. </summary>
    public static final int sqsNone = 0x0001;
    /// <summary> A granted 'qualified' status. </summary>
    public static final int sqsGranted = 0x0002;
    /// <summary> Service has been withdrawn from the national TSL due to failure to meet general criteria. </summary>
    public static final int sqsWithdrawn = 0x0003;
    /// <summary> Service's qualified status has been set only by national law. </summary>
    public static final int sqsSetByNationalLaw = 0x0004;
    /**
     * The qualification statuses form one sequence, 0x00 to 0x13 with no gaps, and are not flags.
     */
    public static final int sqsDeprecatedByNationalLaw = 0x0005;
    /// <summary> Service has been recognized as qualified at national level. </summary>
    public static final int sqsRecognizedAtNationalLevel = 0x0006;
    /// <summary> Service has been deprecated at national level. </summary>
    public static final int sqsDeprecatedAtNationalLevel = 0x0007;
    /**
     * 0x08.
     */
    public static final int sqsUnderSupervision = 0x0008;
    /// <summary> Service is ceasing activity. </summary>
    public static final int sqsSupervisionInCessation = 0x0009;
    /**
     * 0x0A.
     */
    public static final int sqsSupervisionCeased = 0x000A;
    /**
     * 0x0B.
     */
    public static final int sqsSupervisionRevoked = 0x000B;
    /// <summary> The service has been accredited. </summary>
    public static final int sqsAccredited = 0x000C;
    /// <summary> The accreditation has been ceased. </summary>
    public static final int sqsAccreditationCeased = 0x000D;
    /// <summary> The accreditation has been revoked. </summary>
    public static final int sqsAccreditationRevoked = 0x000E;
    /// <summary> Service is in accordance with the Regulation. </summary>
    public static final int sqsInAccordance = 0x000F;
    /// <summary> Service is in accordance with the Regulation and its validity has expired. </summary>
    public static final int sqsExpired = 0x0010;
    /// <summary> Qualification has been suspended. </summary>
    public static final int sqsSuspended = 0x0011;
    /// <summary> Qualification has been revoked. </summary>
    public static final int sqsRevoked = 0x0012;
    /// <summary> Service is not in accordance with the Regulation, but its qualification was granted and it may behave as a qualified one. </summary>
    public static final int sqsNotInAccordance = 0x0013;
    
    
    /**
     * Two groups share the st prefix and overlap numerically. stUnknown and stUnauthenticated are
     * both 0, stUser and stPKCS1Detached are both 1, and stAdministrator and stPKCS7Detached are
     * both 2. The value alone does not say which group it came from.
     */
    public static final int stUnknown = 0x00;
    public static final int stUser = 0x01;
    public static final int stAdministrator = 0x02;
    /**
     * Same number as stUnknown.
     */
    public static final int stUnauthenticated = 0;
    /**
     * The signature type values run from 1 to 5.
     */
    public static final int stPKCS1Detached = 1;
    public static final int stPKCS7Detached = 2;
    public static final int stPKCS7Enveloping = 3;
    public static final int stPKCS7MACDetached = 4;
    /**
     * 5 is the highest signature type.
     */
    public static final int stPKCS7MACEnveloping = 5;
    
    
    /// <summary>
    /// <p> Ternary signature validity. </p>
    /// <p> Defines various signature validity values. </p>
    /// </summary>
    
    /// <summary> Signature is valid. </summary>
    public static final int svtValid = 0x00;
    /// <summary> Validity of the signature has not beed established, thus it is not known whether it is valid. </summary>
    public static final int svtUnknown = 0x01;
    /// <summary> Signature is corrupted. </summary>
    public static final int svtCorrupted = 0x02;
    /// <summary> Signature being checked is not found in collection by signature file name. </summary>
    public static final int svtSignerNotFound = 0x03;
    /// <summary> Signature validations failed due to an internal error. </summary>
    public static final int svtFailure = 0x04;
    
    
    /**
     * Only 0 and 1 are defined.
     */
    public static final int svfText = 0x0000;
    public static final int svfBinary = 0x0001;
    
    
    /// <summary>
    /// <p> Defines how duplicate timestamps are to be treated. </p>
    /// </summary>
    
    /// <summary> Timestamp must be ignored. </summary>
    public static final int tcrIgnore = 0x0000;
    /// <summary> Timestamp must be replaced with a new one. </summary>
    public static final int tcrReplace = 0x0001;
    /// <summary> Error must be raised. </summary>
    public static final int tcrError = 0x0002;
    
    
    /**
     * Sequential values from 0, not flags.
     */
    public static final int uskDefault = 0x0000;
    public static final int uskFull = 0x0001;
    public static final int uskKeepField = 0x0002;
    public static final int uskKeepAppearance = 0x0003;
    
    
    /**
     * Sequential values from 0. 0 is automatic.
     */
    public static final int veaAuto = 0;
    public static final int veaContinue = 1;
    public static final int veaReject = 2;
    public static final int veaAcceptNow = 3;
    public static final int veaAbortNow = 4;
    
    
    /**
     * 0 means no restriction bits. The others are single bits from 0x01 to 0x20 and can be
     * combined.
     */
    public static final int wroUnknown = 0x00;
    /// <summary> Do not allow to rotate pages. </summary>
    public static final int wroNoRotate = 0x01;
    /// <summary> Do not allow to view document. </summary>
    public static final int wroNoView = 0x02;
    /// <summary> Do not allow to zoom in/out. </summary>
    public static final int wroNoZoom = 0x04;
    /**
     * Bit 0x08.
     */
    public static final int wroPrint = 0x08;
    /// <summary> Do not allow to edit document. </summary>
    public static final int wroReadOnly = 0x10;
    /**
     * Bit 0x20 is the highest bit in this group.
     */
    public static final int wroToggleNoView = 0x20;
    
    
    /// <summary>
    /// <p> XML signature validity types. </p>
    /// <p> Various signature validity values. </p>
    /// </summary>
    
    /// <summary> Signature is valid. </summary>
    public static final int xsvValid = 0x00;
    /// <summary> Validity of the signature has not beed established, thus it is not known whether it is valid. </summary>
    public static final int xsvUnknown = 0x01;
    /// <summary> Signature is corrupted. </summary>
    public static final int xsvCorrupted = 0x02;
    /// <summary> Signature being checked is not found inside the XML by signature Id. </summary>
    public static final int xsvSignerNotFound = 0x03;
    /// <summary> Signature validations failed due to an internal error. </summary>
    public static final int xsvFailure = 0x04;
    /**
     * Extends the validity values that start at xsvValid = 0. The first five match the svt values
     * one for one, and 5 exists only here.
     */
    public static final int xsvReferenceCorrupted = 0x05;
    
    
    /// <summary>
    /// <p> CAdES-BES-based standards of formatting signatures. </p>
    /// <p> List of CAdES-BES-based standards of formatting signatures. </p>
    /// </summary>
    
    /// <summary> Signature is not CAdES. </summary>
    public static final int cslUnknown = 0;
    /// <summary> Signature is CAdES-BES. </summary>
    public static final int cslBES = 1;
    /// <summary> Signature is CAdES-EPES. </summary>
    public static final int cslEPES = 2;
    /// <summary> Supports CMS signature timestamping (CAdES-T). </summary>
    public static final int cslT = 3;
    /// <summary> Supports full references for certificates and revocation data (CAdES-C). </summary>
    public static final int cslC = 4;
    /// <summary> Supports complete validation references (variant 1) and timestamp (CAdES-X Type 1). </summary>
    public static final int cslXType1 = 5;
    /// <summary> Supports complete validation references (variant 2), validation data and timestamp (CAdES-X Type 2). </summary>
    public static final int cslXType2 = 6;
    /// <summary> Supports complete validation references (variant 1), including signature and timestamp, and validation data, including signature and timestamp (CAdES-X Long Type 1). </summary>
    public static final int cslXLType1 = 7;
    /// <summary> Supports complete validation references (variant 2), including signature and timestamp, and validation data, including signature and timestamp (CAdES-X Long Type 2). </summary>
    public static final int cslXLType2 = 8;
    /**
     * The baseline levels take 9 to 12 and come between the classic X Long levels (7 and 8) and
     * the extended levels (13 to 21).
     */
    public static final int cslBaselineB = 9;
    /**
     * 10.
     */
    public static final int cslBaselineT = 10;
    /**
     * 11.
     */
    public static final int cslBaselineLT = 11;
    /**
     * 12.
     */
    public static final int cslBaselineLTA = 12;
    /// <summary> Extended CAdES-BES (CAdES-ext-BES). </summary>
    public static final int cslExtendedBES = 13;
    /// <summary> Extended CAdES-EPES (CAdES-ext-EPES). </summary>
    public static final int cslExtendedEPES = 14;
    /// <summary> Extended CAdES-T (CAdES-ext-T). </summary>
    public static final int cslExtendedT = 15;
    /// <summary> Extended CAdES-C (CAdES-ext-C). </summary>
    public static final int cslExtendedC = 16;
    /// <summary> Extended CAdES-X Type 1 (CAdES-ext-X-Type-1). </summary>
    public static final int cslExtendedXType1 = 17;
    /// <summary> Extended CAdES-X Type 2 (CAdES-ext-X-Type-2). </summary>
    public static final int cslExtendedXType2 = 18;
    /// <summary> Extended CAdES-X Long Type 1 (CAdES-ext-X-Long-Type-1). </summary>
    public static final int cslExtendedXLType1 = 19;
    /// <summary> Extended CAdES-X Long Type 2 (CAdES-ext-X-Long-Type-2). </summary>
    public static final int cslExtendedXLType2 = 20;
    /// <summary> Extended CAdES-A (CAdES-ext-A). </summary>
    public static final int cslExtendedA = 21;
    /**
     * 22 is the highest value, placed after the extended levels even though it is a classic level.
     */
    public static final int cslA = 22;
    
    
    /// <summary>
    /// <p> Contents of an ASiC container. </p>
    /// </summary>
    
    /// <summary> No valid content found within the ASiC container. </summary>
    public static final int cssUnknown = 0;
    /// <summary> Data file contained within the ASiC container . </summary>
    public static final int cssData = 1;
    /// <summary> Signature file contained within the ASiC container; the signature file corresponds to a data file in the ASiC container. </summary>
    public static final int cssSignature = 2;
    /// <summary> Timestamp file contained within the ASiC container; the timestamp file corresponds to a data file in the ASiC container. </summary>
    public static final int cssTimestamp = 3;
    
    
    /// <summary> Format is unknown. </summary>
    public static final int cfmUnknown = 0;
    /**
     * 1. Format values run from 0 to 7 in sequence.
     */
    public static final int cfmDER = 1;
    /// <summary> PEM format. </summary>
    public static final int cfmPEM = 2;
    /// <summary> PFX format. </summary>
    public static final int cfmPFX = 3;
    /// <summary> SPC format. </summary>
    public static final int cfmSPC = 4;
    /// <summary> PVK format. </summary>
    public static final int cfmPVK = 5;
    /// <summary> PKCS8 format </summary>
    public static final int cfmPKCS8 = 6;
    /// <summary> .NET format. </summary>
    public static final int cfmNET = 7;
    
    
    /// <summary>
    /// <p> Available operations on remote file. </p>
    /// <p> List of operations to be performed on a remote file. </p>
    /// </summary>
    
    /// <summary> Download file to local storage. </summary>
    public static final int cffoDownloadFile = 0x0000;
    /// <summary> Upload file to the server. </summary>
    public static final int cffoUploadFile = 0x0001;
    /// <summary> Delete file from the server. </summary>
    public static final int cffoDeleteFile = 0x0002;
    /// <summary> Create a folder on the server. </summary>
    public static final int cffoMakeDir = 0x0003;
    
    
    /// <summary>
    /// <p> Available operations on remote file. </p>
    /// <p> List of operations to be performed on a remote file. </p>
    /// </summary>
    
    /// <summary> Download file to local storage. </summary>
    public static final int csfoDownloadFile = 0x0000;
    /// <summary> Upload file to the server. </summary>
    public static final int csfoUploadFile = 0x0001;
    /// <summary> Delete file from the server. </summary>
    public static final int csfoDeleteFile = 0x0002;
    /// <summary> Create a folder on the server. </summary>
    public static final int csfoMakeDir = 0x0003;
    
    
    /// <summary>
    /// <p> List of SSL/TLS options. </p>
    /// </summary>
    
    /// <summary> Server expects shutdown message type when terminating. </summary>
    public static final int cssloExpectShutdownMessage = 0x0001;
    /**
     * SSL/TLS option bits. Combine them with OR, and give each new option the next unused power of
     * two.
     */
    public static final int cssloOpenSSLDTLSWorkaround = 0x0002;
    /// <summary> DH/DHE authentication key key length should be a multiple of 8 bits. </summary>
    public static final int cssloDisableKexLengthAlignment = 0x0004;
    /**
     * Bit 0x0008.
     */
    public static final int cssloForceUseOfClientCertHashAlg = 0x0008;
    /// <summary> Server name extension is added automatically, even if it hasnt been provided by the application. </summary>
    public static final int cssloAutoAddServerNameExtension = 0x0010;
    /**
     * Bit 0x0020.
     */
    public static final int cssloAcceptTrustedSRPPrimesOnly = 0x0020;
    /**
     * Bit 0x0040.
     */
    public static final int cssloDisableSignatureAlgorithmsExtension = 0x0040;
    /**
     * Bit 0x0080.
     */
    public static final int cssloIntolerateHigherProtocolVersions = 0x0080;
    /**
     * Bit 0x0100.
     */
    public static final int cssloStickToPrefCertHashAlg = 0x0100;
    /**
     * Bit 0x0200. The next option after cssloUseHandshakeBatches would take 0x0800.
     */
    public static final int cssloNoImplicitTLS12Fallback = 0x0200;
    /// <summary> Use TLS1.3-alike handshake batch structure when performing TLS1.2 handshake. </summary>
    public static final int cssloUseHandshakeBatches = 0x0400;
}
