/*
 * Public English message texts for the KMIP server's error results, grouped by the check that
 * fails. The groups cover protocol and authentication, request parsing and duplicate fields,
 * object lookup and lifecycle state, attribute handling, offsets and activation dates,
 * cryptographic parameters and derivation, and what an object may be used for. The class declares
 * only constants.
 */
package obnorix.KMIPServer;

public final class SBKMIPServer
{
    /**
     * Protocol, authentication and parameter checks come first.
     */
    public static final String SProtocolMajorVersionMismatch = "Protocol major version mismatch";
    public static final String SErrorAuthentication = "Error checking authentication";
    public static final String SIncorrectParameters = "Incorrect parameters";
    public static final String SDuplicateName = "Object with the same Name attribute value already exists";
    public static final String SRejectedByUser = "Rejected by user";
    /**
     * This text covers a field repeated inside a header, batch item or payload;
     * SDuplicateAttributeName covers a repeated attribute name.
     */
    public static final String SErrorDuplicates = "The same field is contained in a header/batch item/payload more than once";
    public static final String SDuplicateAttributeName = "The same Attribute Name is present more than once";
    public static final String SObjectTypeNotRevoked = "Objects of this type is not able to be revoked";
    public static final String SUniqueIdentifierEmpty = "UniqueIdentifier is empty";
    public static final String SObjectNotFound = "Object not found";
    public static final String SInvalidCryptographicLength = "Invalid cryptographic length";
    public static final String SInvalidDerivationMethod = "Invalid derivation method";
    public static final String SInvalidDerivationParameters = "Invalid derivation parameters";
    public static final String SIncorrectObjectType = "Incorrect object type";
    public static final String SDerivationWithSecretData = "Ambiguous derivation data provided both with Derivation Data and Secret Data object";
    public static final String SAttributeIsReadOnly = "Attribute is read only";
    public static final String SInvalidCertificateRequestType = "Invalid certificate request type";
    public static final String SInvalidCertificateRequestKey = "Invalid certificate request key";
    /**
     * This text names the OnAuthenticationValidate event that the host must handle before
     * authentication can be checked.
     */
    public static final String SUnassignedValidationHandler = "Authentication validation handler is not assigned. Please handle the OnAuthenticationValidate event and implement proper authentication validation code there.";
    public static final String SAttributeNotExists = "The specified attribute does not exist";
    public static final String SAttributeNotSupported = "Attribute is not supported for this object";
    public static final String SAttributeInstanceNotExists = "No matching attribute instance exists";
    public static final String SServerMustBeInitialized = "Server must be initialized";
    /**
     * The lifecycle texts name the states they require: Pre-Active, Deactivated or Compromised for
     * destruction, and Pre-Active alone for SObjectStateNotPreActive.
     */
    public static final String SObjectStateNotDeactivated = "Objects with this state is not able to be deactivated";
    public static final String SObjectTypeNotActivated = "Objects of this type is not able to be activated";
    public static final String SAttributeAlreadyExists = "The specified attribute already exists";
    /**
     * This text is the result when a Correlation Value matches no outstanding operation.
     */
    public static final String SNoOpeartionWithCorrelationValue = "No outstanding operation with the specified Correlation Value exists";
    public static final String SObjectIsNotCertificate = "Object is not certificate";
    public static final String SErrorParsing = "Message cannot be parsed";
    public static final String SObjectStateNotDestroyed = "Object is not in Pre-Active, Deactivated or Compromised state";
    public static final String SObjectAlreadyDestroyed = "Object exists, but has already been destroyed";
    public static final String SObjectStateNotPreActive = "Object is not in Pre-Active state";
    public static final String SIllegalKeyFormatType = "Illegal key format type";
    /**
     * The Key variant covers the Process Start, Protect Stop and Deactivation dates, while the
     * KeyPair variant below covers only the Deactivation date.
     */
    public static final String SOffsetValueWithoutActivationDateKey = "An offset cannot be used to specify new Process Start, Protect Stop and/or Deactivation Date attribute values since no Activation Date has been specified for the existing key";
    public static final String SOffsetValueWithoutActivationDateKeyPair = "An offset cannot be used to specify new Deactivation Date attribute value since no Activation Date has been specified for the existing key";
    /**
     * These two texts apply when the public and private attribute sets disagree on algorithm or
     * length.
     */
    public static final String SNotSamePublicPrivateCryptographicAlgorithm = "Cryptographic algorithm in public and private attributes not same";
    public static final String SNotSamePublicPrivateCryptographicLength = "Cryptographic length in public and private attributes not same";
    /**
     * SCryptographicParametersNotSet and SNotSetCryptographicParameters are separate constants
     * with nearly the same wording, so callers must choose the name they want.
     */
    public static final String SCryptographicParametersNotSet = "Cryptographic parameters not set";
    public static final String SNotSetCryptographicAlgorithm = "Cryptographic algorithm is not set";
    public static final String SNotSetCryptographicUsageMask = "Cryptographic usage mask is not set";
    public static final String SNotSetCryptographicParameters = "Cryptographic parameters is not set";
    /**
     * As with the offset texts above, the Key variant lists four date attributes and the KeyPair
     * variant lists two.
     */
    public static final String SOffsetValueWithIllegalAttributesKey = "Offset field is not permitted to be specified at the same time as any of the Activation Date, Process Start Date, Protect Stop Date, or Deactivation Date attributes";
    public static final String SOffsetValueWithIllegalAttributesKeyPair = "Offset field is not permitted to be specified at the same time as any of the Activation Date or Deactivation Date attributes";
    /**
     * One text covers operations on an archived object, the other a repeated archive request.
     */
    public static final String SObjectIsArchived = "Object is archived";
    public static final String SObjectIsAlreadyArchived = "Object is already archived";
    /**
     * This text differs from the package-private SBKMIPBuiltInServer.SIllegalObjectType, so an
     * unqualified reference picks one text or the other depending on the class in scope.
     */
    public static final String SIllegalObjectType = "Object Type is not recognized";
    /**
     * These texts are used when an object's type or usage rules forbid the requested operation,
     * one text per operation.
     */
    public static final String SObjectCanNotEncrypt = "Object specified is not able to be used for encryption";
    public static final String SObjectCanNotDecrypt = "Object specified is not able to be used for decryption";
    public static final String SObjectCanNotMAC = "Object specified is not able to be used for generate MAC";
    public static final String SObjectCanNotVerifyMAC = "Object specified is not able to be used for MAC verification";
    public static final String SIllegalRevocationReason = "Revocation Reason is not recognized";
    public static final String SObjectNotCertified = "Object specified is not able to be certified";
    public static final String SObjectNotReKeyed = "Object specified is not able to be re-keyed";
    public static final String SObjectCanNotDeriveKey = "Object cannot derive key";
    public static final String SObjectCanNotSign = "Object specified is not able to be used for signing";
    public static final String SObjectCanNotVerifySign = "Object specified is not able to be used for signature verification";
    public static final String SNotSetCertificatesValidate = "Not set certificates for validate";
    /**
     * These texts apply when the key format type or object type of a supplied cryptographic object
     * does not match the stored object.
     */
    public static final String SDifferentKeyFormatTypes = "Object key format type does not match type of cryptographic object provided";
    public static final String SDifferentObjectTypes = "Object type does not match type of cryptographic object provided";
}
