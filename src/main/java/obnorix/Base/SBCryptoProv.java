package obnorix.Base;

/**
 * Identifiers of the properties that crypto providers, keys, contexts and objects exchange as
 * byte strings (SB_*PROP_*), of the object types and of the algorithm schemes. Each value is a
 * distinct ASCII name; providers and keys compare them by content.
 */
public final class SBCryptoProv
{
	/**
	 * Key property names all start with keyprop-, so none equals a context, object or provider
	 * property name, even where the rest matches, as with the hash algorithm, MGF algorithm, salt
	 * size and trailer field names.
	 */
	public static final TByteArrayConst SB_KEYPROP_DH_G = TByteArrayConst.assign("keyprop-dh-g");
	public static final TByteArrayConst SB_KEYPROP_DH_P = TByteArrayConst.assign("keyprop-dh-p");
	public static final TByteArrayConst SB_KEYPROP_DH_PEER_Y = TByteArrayConst.assign("keyprop-dh-peer-y");
	public static final TByteArrayConst SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS = TByteArrayConst.assign("keyprop-dh-preserve-group-params");
	public static final TByteArrayConst SB_KEYPROP_DH_X = TByteArrayConst.assign("keyprop-dh-x");
	public static final TByteArrayConst SB_KEYPROP_DH_Y = TByteArrayConst.assign("keyprop-dh-y");
	/**
	 * DH, DSA and ElGamal each have their own g, p, x and y names, so a parameter stored under one
	 * algorithm's name is never found under another's.
	 */
	public static final TByteArrayConst SB_KEYPROP_DSA_G = TByteArrayConst.assign("keyprop-dsa-g");
	public static final TByteArrayConst SB_KEYPROP_DSA_P = TByteArrayConst.assign("keyprop-dsa-p");
	public static final TByteArrayConst SB_KEYPROP_DSA_Q = TByteArrayConst.assign("keyprop-dsa-q");
	public static final TByteArrayConst SB_KEYPROP_DSA_QBITS = TByteArrayConst.assign("keyprop-dsa-qbits");
	/**
	 * Strict validation has one name per algorithm here and for EdDSA below; the two are different
	 * strings, so a lookup by one does not match a value stored under the other.
	 */
	public static final TByteArrayConst SB_KEYPROP_DSA_STRICT_VALIDATION = TByteArrayConst.assign("keyprop-dsa-strict-validation");
	public static final TByteArrayConst SB_KEYPROP_DSA_X = TByteArrayConst.assign("keyprop-dsa-x");
	public static final TByteArrayConst SB_KEYPROP_DSA_Y = TByteArrayConst.assign("keyprop-dsa-y");
	/**
	 * EC names with an -int suffix (curve, field, field type) are separate strings from the names
	 * without it, so a value stored under one is not found under the other.
	 */
	public static final TByteArrayConst SB_KEYPROP_EC_A = TByteArrayConst.assign("keyprop-ec-a");
	public static final TByteArrayConst SB_KEYPROP_EC_B = TByteArrayConst.assign("keyprop-ec-b");
	public static final TByteArrayConst SB_KEYPROP_EC_BP = TByteArrayConst.assign("keyprop-ec-bp");
	public static final TByteArrayConst SB_KEYPROP_EC_COMPRESS_POINTS = TByteArrayConst.assign("keyprop-ec-compress-points");
	public static final TByteArrayConst SB_KEYPROP_EC_CURVE = TByteArrayConst.assign("keyprop-ec-curve");
	public static final TByteArrayConst SB_KEYPROP_EC_CURVE_INT = TByteArrayConst.assign("keyprop-ec-curve-int");
	public static final TByteArrayConst SB_KEYPROP_EC_D = TByteArrayConst.assign("keyprop-ec-d");
	public static final TByteArrayConst SB_KEYPROP_EC_FIELD = TByteArrayConst.assign("keyprop-ec-field");
	public static final TByteArrayConst SB_KEYPROP_EC_FIELD_BITS = TByteArrayConst.assign("keyprop-ec-field-bits");
	public static final TByteArrayConst SB_KEYPROP_EC_FIELD_INT = TByteArrayConst.assign("keyprop-ec-field-int");
	public static final TByteArrayConst SB_KEYPROP_EC_FIELD_TYPE = TByteArrayConst.assign("keyprop-ec-field-type");
	public static final TByteArrayConst SB_KEYPROP_EC_FIELD_TYPE_INT = TByteArrayConst.assign("keyprop-ec-field-type-int");
	public static final TByteArrayConst SB_KEYPROP_EC_H = TByteArrayConst.assign("keyprop-ec-h");
	public static final TByteArrayConst SB_KEYPROP_EC_HYBRID_POINTS = TByteArrayConst.assign("keyprop-ec-hybrid-points");
	public static final TByteArrayConst SB_KEYPROP_EC_K1 = TByteArrayConst.assign("keyprop-ec-k1");
	public static final TByteArrayConst SB_KEYPROP_EC_K2 = TByteArrayConst.assign("keyprop-ec-k2");
	public static final TByteArrayConst SB_KEYPROP_EC_K3 = TByteArrayConst.assign("keyprop-ec-k3");
	public static final TByteArrayConst SB_KEYPROP_EC_K4 = TByteArrayConst.assign("keyprop-ec-k4");
	public static final TByteArrayConst SB_KEYPROP_EC_M = TByteArrayConst.assign("keyprop-ec-m");
	public static final TByteArrayConst SB_KEYPROP_EC_N = TByteArrayConst.assign("keyprop-ec-n");
	public static final TByteArrayConst SB_KEYPROP_EC_P = TByteArrayConst.assign("keyprop-ec-p");
	public static final TByteArrayConst SB_KEYPROP_EC_Q = TByteArrayConst.assign("keyprop-ec-q");
	public static final TByteArrayConst SB_KEYPROP_EC_QX = TByteArrayConst.assign("keyprop-ec-qx");
	public static final TByteArrayConst SB_KEYPROP_EC_QY = TByteArrayConst.assign("keyprop-ec-qy");
	public static final TByteArrayConst SB_KEYPROP_EC_RAW_POINT_FORMAT = TByteArrayConst.assign("keyprop-ec-raw-point-format");
	public static final TByteArrayConst SB_KEYPROP_EC_SEED = TByteArrayConst.assign("keyprop-ec-seed");
	public static final TByteArrayConst SB_KEYPROP_EC_SUBGROUP_BITS = TByteArrayConst.assign("keyprop-ec-subgroup-bits");
	public static final TByteArrayConst SB_KEYPROP_EC_X = TByteArrayConst.assign("keyprop-ec-x");
	public static final TByteArrayConst SB_KEYPROP_EC_Y = TByteArrayConst.assign("keyprop-ec-y");
	/**
	 * EdDSA keys use their own public and secret key names rather than the EC x, y and d names.
	 */
	public static final TByteArrayConst SB_KEYPROP_EDDSA_PUBLIC_KEY = TByteArrayConst.assign("keyprop-eddsa-public-key");
	public static final TByteArrayConst SB_KEYPROP_EDDSA_SECRET_KEY = TByteArrayConst.assign("keyprop-eddsa-secret-key");
	public static final TByteArrayConst SB_KEYPROP_EDDSA_STRICT_VALIDATION = TByteArrayConst.assign("keyprop-eddsa-strict-validation");
	public static final TByteArrayConst SB_KEYPROP_ELGAMAL_G = TByteArrayConst.assign("keyprop-elgamal-g");
	public static final TByteArrayConst SB_KEYPROP_ELGAMAL_P = TByteArrayConst.assign("keyprop-elgamal-p");
	public static final TByteArrayConst SB_KEYPROP_ELGAMAL_X = TByteArrayConst.assign("keyprop-elgamal-x");
	public static final TByteArrayConst SB_KEYPROP_ELGAMAL_Y = TByteArrayConst.assign("keyprop-elgamal-y");
	/**
	 * The GOST R 34.10-1994 values carry the year in the name and the paramset names below do not,
	 * so the two are separate sets of names.
	 */
	public static final TByteArrayConst SB_KEYPROP_GOST_R3410_1994_A = TByteArrayConst.assign("keyprop-gost-r3410-1994-a");
	public static final TByteArrayConst SB_KEYPROP_GOST_R3410_1994_C = TByteArrayConst.assign("keyprop-gost-r3410-1994-c");
	public static final TByteArrayConst SB_KEYPROP_GOST_R3410_1994_D = TByteArrayConst.assign("keyprop-gost-r3410-1994-d");
	public static final TByteArrayConst SB_KEYPROP_GOST_R3410_1994_P = TByteArrayConst.assign("keyprop-gost-r3410-1994-p");
	public static final TByteArrayConst SB_KEYPROP_GOST_R3410_1994_Q = TByteArrayConst.assign("keyprop-gost-r3410-1994-q");
	public static final TByteArrayConst SB_KEYPROP_GOST_R3410_1994_X = TByteArrayConst.assign("keyprop-gost-r3410-1994-x");
	public static final TByteArrayConst SB_KEYPROP_GOST_R3410_1994_X0 = TByteArrayConst.assign("keyprop-gost-r3410-1994-x0");
	public static final TByteArrayConst SB_KEYPROP_GOST_R3410_1994_Y = TByteArrayConst.assign("keyprop-gost-r3410-1994-y");
	public static final TByteArrayConst SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET = TByteArrayConst.assign("keyprop-gost-r3410-digest-paramset");
	public static final TByteArrayConst SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET = TByteArrayConst.assign("keyprop-gost-r3410-encryption-paramset");
	public static final TByteArrayConst SB_KEYPROP_GOST_R3410_PARAMSET = TByteArrayConst.assign("keyprop-gost-r3410-paramset");
	/**
	 * The general id, issuer, label and subject names each have an objprop- counterpart further
	 * down. Those are different strings, so a key property is not read back through the object
	 * name, nor the reverse.
	 */
	public static final TByteArrayConst SB_KEYPROP_HASH_ALGORITHM = TByteArrayConst.assign("keyprop-hash-algorithm");
	public static final TByteArrayConst SB_KEYPROP_ID = TByteArrayConst.assign("keyprop-id");
	public static final TByteArrayConst SB_KEYPROP_ISSUER = TByteArrayConst.assign("keyprop-issuer");
	public static final TByteArrayConst SB_KEYPROP_KEYFORMAT = TByteArrayConst.assign("keyprop-keyformat");
	public static final TByteArrayConst SB_KEYPROP_KEYPASSPHRASE = TByteArrayConst.assign("keyprop-keypassphrase");
	/**
	 * KMIP and PKCS #11 names keep the back end in the string, so their identifier, id and label
	 * names never collide with the general keyprop-id and keyprop-label. Label, strlabel and the
	 * PKCS #11 label are three distinct names.
	 */
	public static final TByteArrayConst SB_KEYPROP_KMIP_CREATE_PUBLIC = TByteArrayConst.assign("keyprop-kmip-create-public");
	public static final TByteArrayConst SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER = TByteArrayConst.assign("keyprop-kmip-public-uniqueidentifier");
	public static final TByteArrayConst SB_KEYPROP_KMIP_UNIQUEIDENTIFIER = TByteArrayConst.assign("keyprop-kmip-uniqueidentifier");
	public static final TByteArrayConst SB_KEYPROP_LABEL = TByteArrayConst.assign("keyprop-label");
	public static final TByteArrayConst SB_KEYPROP_MGF_ALGORITHM = TByteArrayConst.assign("keyprop-mgf-algorithm");
	public static final TByteArrayConst SB_KEYPROP_NO_LENGTH_CHECKS = TByteArrayConst.assign("keyprop-no-length-checks");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT = TByteArrayConst.assign("keyprop-pkcs11-create-free-object");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_CREATE_PUBLIC = TByteArrayConst.assign("keyprop-pkcs11-create-public");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION = TByteArrayConst.assign("keyprop-pkcs11-force-object-creation");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_ID = TByteArrayConst.assign("keyprop-pkcs11-id");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_KEY_HANDLE = TByteArrayConst.assign("keyprop-pkcs11-key-handle");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_LABEL = TByteArrayConst.assign("keyprop-pkcs11-label");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_PERSISTENT = TByteArrayConst.assign("keyprop-pkcs11-persistent");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_PRIVATE = TByteArrayConst.assign("keyprop-pkcs11-private");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_PUBKEY_HANDLE = TByteArrayConst.assign("keyprop-pkcs11-pubkey-handle");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_PUBLIC_KEY_FIRST = TByteArrayConst.assign("keyprop-pkcs11-public-key-first");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_SENSITIVE = TByteArrayConst.assign("keyprop-pkcs11-sensitive");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_SESSION_HANDLE = TByteArrayConst.assign("keyprop-pkcs11-session-handle");
	public static final TByteArrayConst SB_KEYPROP_PKCS11_SUBJECT = TByteArrayConst.assign("keyprop-pkcs11-subject");
	public static final TByteArrayConst SB_KEYPROP_RSA_D = TByteArrayConst.assign("keyprop-rsa-d");
	public static final TByteArrayConst SB_KEYPROP_RSA_E = TByteArrayConst.assign("keyprop-rsa-e");
	/**
	 * This same object is published as SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1, next
	 * to the OAEP and PSS format names defined there, so changing its text changes both.
	 */
	public static final TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = TByteArrayConst.assign("keyprop-rsa-keyformat-pkcs1");
	public static final TByteArrayConst SB_KEYPROP_RSA_M = TByteArrayConst.assign("keyprop-rsa-m");
	public static final TByteArrayConst SB_KEYPROP_RSA_RAWKEY = TByteArrayConst.assign("keyprop-rsa-rawkey");
	public static final TByteArrayConst SB_KEYPROP_SALT_SIZE = TByteArrayConst.assign("keyprop-salt-size");
	public static final TByteArrayConst SB_KEYPROP_SERIAL_NUMBER = TByteArrayConst.assign("keyprop-serial-number");
	public static final TByteArrayConst SB_KEYPROP_STD_FORMAT = TByteArrayConst.assign("keyprop-std-format");
	public static final TByteArrayConst SB_KEYPROP_STRLABEL = TByteArrayConst.assign("keyprop-strlabel");
	public static final TByteArrayConst SB_KEYPROP_SUBJECT = TByteArrayConst.assign("keyprop-subject");
	public static final TByteArrayConst SB_KEYPROP_TRAILER_FIELD = TByteArrayConst.assign("keyprop-trailer-field");
	public static final TByteArrayConst SB_KEYPROP_WIN32_CONTAINERNAME = TByteArrayConst.assign("keyprop-win32-containername");

	/**
	 * The ChaCha20-Poly1305 names are separate strings from the general AEAD associated data,
	 * nonce and tag size names, so a value set under one is not seen under the other.
	 */
	public static final TByteArrayConst SB_CTXPROP_AEADCHACHA20POLY1305_AAD = TByteArrayConst.assign("ctxprop-aeadchacha20poly1305-aad");
	public static final TByteArrayConst SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE = TByteArrayConst.assign("ctxprop-aeadchacha20poly1305-poly1305mode");
	public static final TByteArrayConst SB_CTXPROP_AEADCHACHA20POLY1305_TAG = TByteArrayConst.assign("ctxprop-aeadchacha20poly1305-tag");
	public static final TByteArrayConst SB_CTXPROP_AEAD_ASSOCIATED_DATA = TByteArrayConst.assign("ctxprop-aead-associated-data");
	public static final TByteArrayConst SB_CTXPROP_AEAD_NONCE = TByteArrayConst.assign("ctxprop-aead-nonce");
	public static final TByteArrayConst SB_CTXPROP_AEAD_TAG_SIZE = TByteArrayConst.assign("ctxprop-aead-tag-size");
	public static final TByteArrayConst SB_CTXPROP_ALGORITHM_SCHEME = TByteArrayConst.assign("ctxprop-algorithm-scheme");
	public static final TByteArrayConst SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE = TByteArrayConst.assign("ctxprop-ccm-associated-data-size");
	public static final TByteArrayConst SB_CTXPROP_CCM_PAYLOAD_SIZE = TByteArrayConst.assign("ctxprop-ccm-payload-size");
	public static final TByteArrayConst SB_CTXPROP_CHACHA20_COUNTER = TByteArrayConst.assign("ctxprop-chacha20-counter");
	public static final TByteArrayConst SB_CTXPROP_CTR_LITTLE_ENDIAN = TByteArrayConst.assign("ctxprop-ctr-little-endian");
	public static final TByteArrayConst SB_CTXPROP_EC_PLAIN_ECDSA = TByteArrayConst.assign("ctxprop-ec-plain-ecdsa");
	public static final TByteArrayConst SB_CTXPROP_EDDSA_CONTEXT = TByteArrayConst.assign("ctxprop-eddsa-context");
	public static final TByteArrayConst SB_CTXPROP_EDDSA_HASHED_EDDSA = TByteArrayConst.assign("ctxprop-eddsa-hashed-eddsa");
	/**
	 * GOST 28147-1989 and GOST R 34.11-1994 each have a parameters and a paramset name, four
	 * distinct strings in all.
	 */
	public static final TByteArrayConst SB_CTXPROP_GOST28147_1989_PARAMETERS = TByteArrayConst.assign("ctxprop-gost28147-1989-parameters");
	public static final TByteArrayConst SB_CTXPROP_GOST28147_1989_PARAMSET = TByteArrayConst.assign("ctxprop-gost28147-1989-paramset");
	public static final TByteArrayConst SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING = TByteArrayConst.assign("ctxprop-gost28147-1989-use-key-meshing");
	public static final TByteArrayConst SB_CTXPROP_GOST3410_CEK_MAC = TByteArrayConst.assign("ctxprop-gost3410-cek-mac");
	public static final TByteArrayConst SB_CTXPROP_GOST3410_EPHEMERAL_KEY = TByteArrayConst.assign("ctxprop-gost3410-ephemeral-key");
	public static final TByteArrayConst SB_CTXPROP_GOST3410_UKM = TByteArrayConst.assign("ctxprop-gost3410-ukm");
	public static final TByteArrayConst SB_CTXPROP_GOSTR3411_1994_PARAMETERS = TByteArrayConst.assign("ctxprop-gostr3411-1994-parameters");
	public static final TByteArrayConst SB_CTXPROP_GOSTR3411_1994_PARAMSET = TByteArrayConst.assign("ctxprop-gostr3411-1994-paramset");
	public static final TByteArrayConst SB_CTXPROP_HASH_ALGORITHM = TByteArrayConst.assign("ctxprop-hash-algorithm");
	public static final TByteArrayConst SB_CTXPROP_HASH_FUNC_OID = TByteArrayConst.assign("ctxprop-hash-func-oid");
	public static final TByteArrayConst SB_CTXPROP_INPUT_IS_HASH = TByteArrayConst.assign("ctxprop-input-is-hash");
	public static final TByteArrayConst SB_CTXPROP_MACALGORITHM = TByteArrayConst.assign("ctxprop-macalgorithm");
	public static final TByteArrayConst SB_CTXPROP_MGF_ALGORITHM = TByteArrayConst.assign("ctxprop-mgf-algorithm");
	public static final TByteArrayConst SB_CTXPROP_PADDING_TYPE = TByteArrayConst.assign("ctxprop-padding-type");
	public static final TByteArrayConst SB_CTXPROP_SALT_SIZE = TByteArrayConst.assign("ctxprop-salt-size");
	public static final TByteArrayConst SB_CTXPROP_SHAKE_OUTPUT_LENGTH = TByteArrayConst.assign("ctxprop-shake-output-length");
	public static final TByteArrayConst SB_CTXPROP_SKIP_KEYSTREAM_BYTES = TByteArrayConst.assign("ctxprop-skip-keystream-bytes");
	public static final TByteArrayConst SB_CTXPROP_STR_LABEL = TByteArrayConst.assign("ctxprop-str-label");
	public static final TByteArrayConst SB_CTXPROP_TRAILER_FIELD = TByteArrayConst.assign("ctxprop-trailer-field");
	public static final TByteArrayConst SB_CTXPROP_USE_ALGORITHM_PREFIX = TByteArrayConst.assign("ctxprop-use-algorithm-prefix");

	/**
	 * Algorithm property names use their own algprop- prefix and share no string with the key or
	 * context names.
	 */
	public static final TByteArrayConst SB_ALGPROP_BLOCK_SIZE = TByteArrayConst.assign("algprop-block-size");
	public static final TByteArrayConst SB_ALGPROP_DEFAULT_KEY_SIZE = TByteArrayConst.assign("algprop-default-key-size");
	public static final TByteArrayConst SB_ALGPROP_DIGEST_SIZE = TByteArrayConst.assign("algprop-digest-size");

	/**
	 * The object handle and session handle here are objprop- names, separate from the keyprop- and
	 * provprop- session handle names with the same ending.
	 */
	public static final TByteArrayConst SB_OBJPROP_ID = TByteArrayConst.assign("objprop-id");
	public static final TByteArrayConst SB_OBJPROP_ISSUER = TByteArrayConst.assign("objprop-issuer");
	public static final TByteArrayConst SB_OBJPROP_KMIP_UNIQUEIDENTIFIER = TByteArrayConst.assign("objprop-kmip-uniqueidentifier");
	public static final TByteArrayConst SB_OBJPROP_LABEL = TByteArrayConst.assign("objprop-label");
	public static final TByteArrayConst SB_OBJPROP_OBJECT_TYPE = TByteArrayConst.assign("objprop-object-type");
	public static final TByteArrayConst SB_OBJPROP_PKCS11_OBJ_HANDLE = TByteArrayConst.assign("objprop-pkcs11-obj-handle");
	public static final TByteArrayConst SB_OBJPROP_PKCS11_SESSION_HANDLE = TByteArrayConst.assign("objprop-pkcs11-session-handle");
	public static final TByteArrayConst SB_OBJPROP_SUBJECT = TByteArrayConst.assign("objprop-subject");

	/**
	 * Object type names use the objtype- prefix, so none of them equals a property name.
	 */
	public static final TByteArrayConst SB_OBJTYPE_DATA = TByteArrayConst.assign("objtype-data");
	public static final TByteArrayConst SB_OBJTYPE_UNKNOWN = TByteArrayConst.assign("objtype-unknown");
	public static final TByteArrayConst SB_OBJTYPE_X509CERTIFICATE = TByteArrayConst.assign("objtype-x509certificate");

	/**
	 * SB_PROVPROP_SESSION_HANDLE is a separate string from the key and object session handle
	 * names; each level is looked up by its own name.
	 */
	public static final TByteArrayConst SB_PROVPROP_DLL_PATH = TByteArrayConst.assign("provprop-dll-path");
	public static final TByteArrayConst SB_PROVPROP_ENCODER_TYPE = TByteArrayConst.assign("provprop-encoder-type");
	public static final TByteArrayConst SB_PROVPROP_HOST = TByteArrayConst.assign("provprop-host");
	public static final TByteArrayConst SB_PROVPROP_MAJOR_PROTOCOL_VERSION = TByteArrayConst.assign("provprop-major-protocol-version");
	public static final TByteArrayConst SB_PROVPROP_MINOR_PROTOCOL_VERSION = TByteArrayConst.assign("provprop-minor-protocol-version");
	public static final TByteArrayConst SB_PROVPROP_PASSWORD = TByteArrayConst.assign("provprop-password");
	public static final TByteArrayConst SB_PROVPROP_PORT = TByteArrayConst.assign("provprop-port");
	public static final TByteArrayConst SB_PROVPROP_READER_NAME = TByteArrayConst.assign("provprop-reader-name");
	public static final TByteArrayConst SB_PROVPROP_SC_AID = TByteArrayConst.assign("provprop-sc-aid");
	public static final TByteArrayConst SB_PROVPROP_SC_DATA = TByteArrayConst.assign("provprop-sc-data");
	public static final TByteArrayConst SB_PROVPROP_SC_EXP = TByteArrayConst.assign("provprop-sc-exp");
	public static final TByteArrayConst SB_PROVPROP_SC_HANDLE = TByteArrayConst.assign("provprop-sc-handle");
	public static final TByteArrayConst SB_PROVPROP_SC_MODULUS = TByteArrayConst.assign("provprop-sc-modulus");
	public static final TByteArrayConst SB_PROVPROP_SESSION_HANDLE = TByteArrayConst.assign("provprop-session-handle");
	public static final TByteArrayConst SB_PROVPROP_TRANSPORT_SETTINGS = TByteArrayConst.assign("provprop-transport-settings");
	public static final TByteArrayConst SB_PROVPROP_TRANSPORT_TYPE = TByteArrayConst.assign("provprop-transport-type");
	public static final TByteArrayConst SB_PROVPROP_USERNAME = TByteArrayConst.assign("provprop-username");
	public static final TByteArrayConst SB_PROVPROP_VAULT_CLIENTID = TByteArrayConst.assign("provprop-vault-clientid");
	public static final TByteArrayConst SB_PROVPROP_VAULT_CLIENTSECRET = TByteArrayConst.assign("provprop-vault-clientsecret");
	public static final TByteArrayConst SB_PROVPROP_VAULT_NAME = TByteArrayConst.assign("provprop-vault-name");

	/**
	 * SBCryptoProvBuiltIn re-exports these three objects under the same names. The PKCS #5 and
	 * ANSI X.923 scheme names exist only there.
	 */
	public static final TByteArrayConst SB_ALGSCHEME_OAEP = TByteArrayConst.assign("algscheme-oaep");
	public static final TByteArrayConst SB_ALGSCHEME_PKCS1 = TByteArrayConst.assign("algscheme-pkcs1");
	public static final TByteArrayConst SB_ALGSCHEME_PSS = TByteArrayConst.assign("algscheme-pss");

	/**
	 * Raised by the provider manager when no registered provider supports the operation on the
	 * algorithm (given by its code).
	 */
	public static final void raiseNoSuitableProvError(int Operation, int Algorithm, int Mode)
	{
		// This always throws, so the void return is never reached. Both overloads use code 88088,
		// so a handler that checks the code cannot tell them apart.
		throw new EElCryptoProviderError(88088, "No suitable crypto provider for operation %d on algorithm %d (mode %d)", Operation, Algorithm, Mode);
	}

	/**
	 * Same error, with the algorithm given as its OID and parameters in text form.
	 */
	public static final void raiseNoSuitableProvError(int Operation, String OID, String Params, int Mode)
	{
		// Java string concatenation writes a null OID or Params as the text null, so building the
		// message does not itself fail on null input.
		throw new EElCryptoProviderError(88088, "No suitable crypto provider for operation " + Operation + " on algorithm " + OID + " (parameters " + Params + ", mode " + Mode + ")");
	}
}
