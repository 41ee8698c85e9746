/*
 * Gathers the constants a client of the Azure Key Vault REST service relies on: header names,
 * per-cloud host templates, the API version and URL paths, JSON member names, operation and
 * key-usage bit flags, error codes and message templates. No methods are declared. The only
 * derived values come from compile-time string concatenation and from adding offsets to the error
 * base.
 */
package obnorix.PKI;

final public class SBKeyVault {
	/**
	 * HTTP header names match case-insensitively, so the lowercase "authorization" is equivalent
	 * to any other casing.
	 */
	static final String CHeaderContentType = "Content-Type";

	static final String CAuthorization = "authorization";

	static final String CWwwAuthenticate = "WWW-Authenticate";

	static final String CKeyVaultProtocol = "https://";

	/**
	 * Four host templates, each taking one string argument in %s ahead of the first dot.
	 */
	static final String CKeyVaultCloudDomain = "%s.vault.azure.net";

	static final String CKeyVaultGermanCloudDomain = "%s.vault.microsoftazure.de";

	static final String CKeyVaultChinaCloudDomain = "%s.vault.azure.cn";

	static final String CKeyVaultUSGovermentDomain = "%s.vault.usgovcloudapi.net";

	/**
	 * A compile-time constant, so both concatenations below fold into literals and change along
	 * with it.
	 */
	static final String CKeyVaultApiVersion = "7.1";

	/**
	 * Evaluates to "?api-version=7.1"; the leading ? makes it start a query string rather than
	 * extend one.
	 */
	static final String CKeyVaultApiVersionParam = "?api-version="
			+ CKeyVaultApiVersion;

	/**
	 * Path segments with a leading slash and no trailing one, so they join by plain concatenation.
	 */
	static final String CKeyVaultKeysUrlPath = "/keys";

	static final String CKeyVaultSecretsUrlPath = "/secrets";

	static final String CKeyVaultCertificatesUrlPath = "/certificates";

	static final String CKeyVaultCreateUrlPath = "/create";

	static final String CKeyVaultImportUrlPath = "/import";

	static final String CKeyVaultEncryptUrlPath = "/encrypt";

	static final String CKeyVaultDecryptUrlPath = "/decrypt";

	static final String CKeyVaultSignUrlPath = "/sign";

	static final String CKeyVaultVerifyUrlPath = "/verify";

	/**
	 * Evaluates to "/keys?api-version=7.1&maxresults=1", which already carries the version, so it
	 * needs no separate CKeyVaultApiVersionParam.
	 */
	static final String CKeyVaultAuthUrlPathAndParams = "/keys?api-version="
			+ CKeyVaultApiVersion
			+ "&maxresults=1";

	/**
	 * One %s followed by the fixed /oauth2/token path.
	 */
	static final String CKeyVaultAuthUrlTemplate = "%s/oauth2/token";

	static final String CApplicationWwwFormUrlEncoded = "application/x-www-form-urlencoded";

	static final String CApplicationJson = "application/json";

	static final String CApplicationPkcs12 = "application/x-pkcs12";

	static final String CCommandPatch = "PATCH";

	static final String CId = "";

	/**
	 * JSON member names are case-sensitive, so spellings such as "exp", "contentType" and
	 * "key_size" must stay exact.
	 */
	static final String CAttributes = "attributes";

	static final String CKeyOps = "";

	static final String CKty = "";

	static final String CKid = "";

	static final String CEnabled = "enabled";

	static final String CExpires = "exp";

	static final String CNotBefore = "";

	static final String CCreated = "created";

	static final String CUpdated = "updated";

	static final String CValue = "value";

	static final String CContentType = "contentType";

	static final String CKey = "key";

	static final String CCer = "";

	static final String CManaged = "managed";

	static final String CCrv = "";

	static final String CQi = "";

	static final String CX5t = "";

	static final String CKeySize = "key_size";

	static final String CKeyUsage = "key_usage";

	static final String CReuseKey = "reuse_key";

	static final String CExportable = "exportable";

	static final String CPolicy = "policy";

	static final String CDigest = "digest";

	static final String CAlg = "";

	static final String CDp = "";

	static final String CDq = "";

	static final String CEs256K = "";

	static final String CEs384 = "";

	static final String CEs512 = "";

	static final String CError = "error";

	static final String CCode = "code";

	static final String CMessage = "message";

	static final String CInnerError = "innererror";

	static final String CKeyNotFound = "KeyNotFound";

	static final String CCertificateNotFound = "CertificateNotFound";

	static final String CSecretNotFound = "SecretNotFound";

	static final String CResource = "resource";

	static final String CNextLink = "nextLink";

	static final String CUsageCRLSign = "";

	/**
	 * The vault* usage flags below carry these same names after their prefix.
	 */
	static final String CUsageDataEncipherment = "dataEncipherment";

	static final String CUsageDecipherOnly = "decipherOnly";

	static final String CUsageDigitalSignature = "digitalSignature";

	static final String CUsageEncipherOnly = "encipherOnly";

	static final String CUsageKeyAgreement = "keyAgreement";

	static final String CUsageKeyCertSign = "keyCertSign";

	static final String CUsageKeyEncipherment = "keyEncipherment";

	static final String CUsageNonRepudiation = "nonRepudiation";

	static final String CEc = "";

	static final String CRsa = "RSA";

	static final String CKeyProps = "key_props";

	static final String CSecretProps = "secret_props";

	static final String CX509Props = "x509_props";

	static final String CEs256 = "";

	static final String CP256K = "";

	static final String CP256 = "";

	static final String CP384 = "";

	static final String CP521 = "";

	static final String CRs256 = "";

	static final String CRs384 = "";

	static final String CRs512 = "";

	static final String CPs256 = "";

	static final String CPs384 = "";

	static final String CPs512 = "";

	static final byte CD = 100, CE = 101, CN = 110,
			CP = 112, CQ = 113, CX = 120, CY = 121;

	/**
	 * The flags vaultEncrypt to vaultUnwrapKey below carry these six names in the same order, with
	 * values 1 to 32.
	 */
	static final String COpEncrypt = "encrypt", COpDecrypt = "decrypt",
			COpSign = "sign", COpVerify = "verify",
			COpWrapKey = "wrapKey", COpUnwrapKey = "unwrapKey";

	static final String CRsaOaep = "", CRsaOaep256 = "", CRsa1_5 = "RSA1_5";

	/**
	 * Two flag sets share one declaration and reuse the same values: vaultEncrypt and vaultCRLSign
	 * are both 1, so a mask must be read as either operations or usages. vaultKeyEncipherment is
	 * -128 because 128 does not fit a signed byte. Its bit pattern is 0x80, and widening it to int
	 * sign-extends to 0xFFFFFF80 unless it is masked with 0xFF.
	 */
	public static final byte vaultEncrypt = 1, vaultDecrypt = 2,
			vaultSign = 4, vaultVerify = 8, vaultWrapKey = 16,
			vaultUnwrapKey = 32, vaultCRLSign = 1, vaultDataEncipherment = 2,
			vaultDecipherOnly = 4, vaultDigitalSignature = 8,
			vaultEncipherOnly = 16, vaultKeyAgreement = 32,
			vaultKeyCertSign = 64, vaultKeyEncipherment = -128;

	/**
	 * 256 exceeds a byte, so this ninth usage flag is a short; all nine usage bits together make
	 * 511 once -128 is read as 128.
	 */
	public static final short vaultNonRepudiation = 256;

	static final String CPwd = "";

	/**
	 * 28672 is 0x7000; the seven codes below run from 28673 to 28679.
	 */
	public static final short SB_KEY_VAULT_ERROR_BASE = 28672;

	public static final short SB_KEY_VAULT_ERROR_INVALID_PARAMETER = SB_KEY_VAULT_ERROR_BASE
			+ 1;

	public static final short SB_KEY_VAULT_ERROR_INVALID_STATE = SB_KEY_VAULT_ERROR_BASE
			+ 2;

	public static final short SB_KEY_VAULT_ERROR_AUTHORIZATION_FAILED = SB_KEY_VAULT_ERROR_BASE
			+ 3;

	public static final short SB_KEY_VAULT_ERROR_INVALID_RESPONSE = SB_KEY_VAULT_ERROR_BASE
			+ 4;

	public static final short SB_KEY_VAULT_ERROR_SERVER_ERROR = SB_KEY_VAULT_ERROR_BASE
			+ 5;

	public static final short SB_KEY_VAULT_ERROR_OPERATION_FAILED = SB_KEY_VAULT_ERROR_BASE
			+ 6;

	public static final short SB_KEY_VAULT_ERROR_MANAGED = SB_KEY_VAULT_ERROR_BASE
			+ 7;

	static final String SEmptyServerResponse = "Empty server response received";

	static final String SInvalidJsonStructure = "JSON packet does not contains required fields";

	static final String SInvalidDataFormat = "Invalid received data format or JSON type";

	/**
	 * %d takes the requested size in bits; the text names 2048, 3072 and 4096.
	 */
	static final String SUnsupportedKeySize = "Unsupported key size: %d bits. Supported key sizes are 2048, 3072 and 4096 bits";

	/**
	 * The first %s takes the received type and the second the expected one, which the \" escapes
	 * wrap in quotes.
	 */
	static final String SInvalidContentType = "Invalid content type received: %s; expected \"%s\" or similar";

	/**
	 * Takes an integer and then three strings; the \r\n sequences split the text into three lines.
	 */
	static final String SServerErrorTemplate = "Azure Key Vault server reports the following error: %d \"%s\"\r\nCode: %s\r\nDescription: %s";

	/**
	 * Shorter form with only the integer and the quoted string.
	 */
	static final String SServerHttpErrorTemplate = "Azure Key Vault server reports the following error: %d \"%s\"";

	/**
	 * Texts for an absent error code and an absent description.
	 */
	static final String SServerErrorNoCode = "<no code>";

	static final String SServerErrorNoDesc = "<no description>";

	static final String SVaultNoTransport = "No transport component attached";

	static final String SVaultNoName = "VaultName is required";

	static final String SVaultNoClientID = "ClientID is required";

	static final String SVaultNoClientSecret = "ClientSecret is required";

	static final String SVaultUnsupportedEnvironment = "Unsupported environment specified";

	static final String SVaultAlreadyOpen = "Azure Key Vault already connected";

	static final String SVaultNotOpen = "Azure Key Vault is not connected";

	static final String SVaultAuthorizationFailed = "Authorization failed due to an unknown error";

	static final String SVaultUnsupportedEncryptionAlgorithm = "Unsupported encryption algorithm";

	static final String SVaultUnsupportedSignatureAlgorithm = "Unsupported signature algorithm";

	static final String SVaultUnsupportedKeyType = "Unsupported key type";

	static final String SVaultOperationFailed = "Failed to perform operation due to unknown reason";

	/**
	 * Each of these templates takes one %s; in SObjectNotExists and SSecretAlreadyExists it is the
	 * object name.
	 */
	static final String SCannotUpdateUpdated = "Cannot update the object \"%s\" already updated on the server; please refresh local data first";

	static final String SObjectManaged = "Object \"%s\" is managed by Key Vault and no changes are allowed to the object";

	static final String SObjectNotExists = "Object with name \"%s\" does not exist";

	static final String SSecretAlreadyExists = "Secret with name \"%s\" already exists";

	/**
	 * Messages for names that are empty or contain characters other than alphanumerics and dashes.
	 */
	static final String SObjectNameEmpty = "Object name cannot be empty";

	static final String SObjectNameInvalid = "Object name can contain only alphanumerics and dashes";

	/**
	 * %s is the rejected curve name; the text lists the four accepted ones.
	 */
	static final String SUnsupportedCurveName = "Unsupported EC curve name: %s. Supported curves are P-256, P-256K, P-384 and P-521";

	/**
	 * %s takes the full object ID from which no name could be extracted.
	 */
	static final String SInvalidID = "Invalid object ID \"%s\" - cannot extract its name";
}
