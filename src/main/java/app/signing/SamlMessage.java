/*
 * Parses one inbound SAML message and exposes its parts through getters. parseMessage clears the
 * per-message state and builds an encryption handler. When signatureVerification is on it also
 * builds a signature handler whose events come back to the four callback methods. It can unwrap
 * the text through a redirect, POST or SOAP binding, then parses the XML and reads the root
 * element twice: once through loadRequestHeader without a handler, then through loadMessage with
 * one. loadMessage records messageKind, the signature results and the data for that kind; for
 * responses and authz-query evidence it also fills the assertion list that loadAssertion and
 * loadAdviceAssertion later copy, one assertion at a time, into assertionValidation and the shared
 * subject, condition and statement holders. Certificate and revocation options sit in one
 * ValidationConfig used by the signature handler, the getters and setters, and the named-setting
 * hooks.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBString;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLAssertionElement;
import obnorix.SAMLCommon.TElSAMLAssertionIDRefElement;
import obnorix.SAMLCommon.TElSAMLAssertionIDRequestElement;
import obnorix.SAMLCommon.TElSAMLAssertionType;
import obnorix.SAMLCommon.TElSAMLAssertionURIRefElement;
import obnorix.SAMLCommon.TElSAMLAttributeElement;
import obnorix.SAMLCommon.TElSAMLAttributeQueryElement;
import obnorix.SAMLCommon.TElSAMLAttributeStatementElement;
import obnorix.SAMLCommon.TElSAMLAttributeType;
import obnorix.SAMLCommon.TElSAMLAuthnQueryElement;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLAuthzDecisionQueryElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLConditionsElement;
import obnorix.SAMLCommon.TElSAMLElement;
import obnorix.SAMLCommon.TElSAMLEncryptedAssertionElement;
import obnorix.SAMLCommon.TElSAMLEncryptionHandler;
import obnorix.SAMLCommon.TElSAMLEvidenceElement;
import obnorix.SAMLCommon.TElSAMLIDPListElement;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.SAMLCommon.TElSAMLManageNameIDRequestElement;
import obnorix.SAMLCommon.TElSAMLNameIDMappingRequestElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLResponseElement;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSecurityHandler;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLStatementAbstractType;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TElSAMLSubjectElement;
import obnorix.SAMLCommon.TElSAMLSubjectQueryElement;
import obnorix.SAMLCommon.TSBSAMLCertValidatorFinishedEvent;
import obnorix.SAMLCommon.TSBSAMLCertValidatorPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLDataType;
import obnorix.SAMLCommon.TSBSAMLXMLSignatureFoundEvent;
import obnorix.SAMLCommon.TSBSAMLXMLSignatureValidatedEvent;
import obnorix.SAMLCommon.TSBSAMLXMLSignatureValidity;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Implements the four certificate and signature event callbacks itself so parseMessage can
 * register this object on the signature handler. The two signature events reach listener only when
 * the constructor's owner implements SignatureEvents; the two validator events always go to
 * settings.
 */
public class SamlMessage
    extends SamlNameIdParser
    implements TSBSAMLCertValidatorFinishedEvent.Callback,
        TSBSAMLCertValidatorPreparedEvent.Callback, TSBSAMLXMLSignatureFoundEvent.Callback,
        TSBSAMLXMLSignatureValidatedEvent.Callback
{
    /**
     * Index returned by SamlBindings.bindingToIndex for the binding parseMessage detected; set to
     * 0 when binding detection is skipped because signatureRequired is false.
     */
    protected int bindingType;

    /**
     * Text last passed to parseMessage, exactly as given, before any binding decoding; the binding
     * detect and load calls read it from here.
     */
    protected String requestData;

    /**
     * Local name reported by the binding detect call; set to empty when binding detection is
     * skipped.
     */
    protected String messageText;

    /**
     * SamlBindings.dataTypeCode of the data type the binding reported; set to 0 when binding
     * detection is skipped.
     */
    protected int bindingCode;

    /**
     * Bytes fed to the XML parser: UTF-8 of the decoded binding payload, UTF-8 of requestData when
     * no binding runs, or the raw artifact bytes for an artifact message. readSetting("Body")
     * decodes this array.
     */
    protected byte[] rawBytes;

    /**
     * Assertion list of the loaded response or evidence element, set only by loadElement;
     * parseMessage sets it to null, and it stays null for messages that carry no assertions.
     */
    protected ArrayList assertions;

    /**
     * Kind code written by loadMessage: 1 to 10 for the request types in the order they are tested
     * there, 11 for any status response, 0 after parseMessage resets it.
     */
    protected int messageKind;

    /**
     * Receives the signature-found and signature-validated events; null unless the owner passed to
     * the constructor implements SignatureEvents, in which case both callbacks return without
     * doing anything.
     */
    protected SignatureEvents listener;

    /**
     * Holds the certificate lists, CRLs, OCSP responses, offline and lenient flags, chain builder
     * and the chain validation result of the last message; every settings getter and setter
     * delegates here.
     */
    protected ValidationConfig settings;

    protected String inResponseTo;

    protected String destination;

    protected String localName;

    protected SamlIdentifier issuerHolder;

    protected CertificateWrapper certificate;

    protected SamlManageNameIdRequest manageNameIdRequest;

    protected SamlSubjectConfirmationSettings subjectConfirmations;

    /**
     * The constructor assigns this field and subjectConfirmations from one new object, so
     * getSubjectConfirmations returns the live list that each loaded assertion clears and refills.
     */
    protected SamlSubjectConfirmationSettings subjectConfirmationsCopy;

    protected SamlIdentifier subjectName;

    protected String issueInstant;

    protected SamlConditionDataFactory conditions;

    /**
     * Same object as conditions, set in the constructor; getConditionsList therefore shows the
     * conditions of the assertion loaded last.
     */
    protected SamlConditionDataFactory conditionsCopy;

    protected SamlIdentifier querySubject;

    protected SamlAssertionIdRequestData assertionIdRequest;

    protected String consent;

    protected String version;

    /**
     * The attribute list filled only for an attribute query (messageKind 4); cleared before each
     * such load.
     */
    protected SamlAttributeItem attributeQueries;

    /**
     * Same object as attributeQueries, so getAttributeQueries reflects the latest attribute query.
     */
    protected SamlAttributeItem attributeQueriesCopy;

    protected SamlStatementItem statements;

    /**
     * Same object as statements; loadAssertionType clears it, so it holds only the statements of
     * the assertion loaded last.
     */
    protected SamlStatementItem statementsCopy;

    protected SamlConditionDataFactory authnConditions;

    /**
     * Same object as authnConditions, which only an AuthnRequest (messageKind 6) fills.
     */
    protected SamlConditionDataFactory authnConditionsCopy;

    protected SamlLogoutRequest logoutRequest;

    protected String requestId;

    /**
     * When true (the constructor default) parseMessage builds a signature handler and the second
     * XML pass runs with it attached; when false no signature results are written, so
     * signatureValidity and the chain results keep their previous values.
     */
    protected boolean signatureVerification;

    protected SamlAuthnQueryData authnQuery;

    protected String artifact;

    protected SamlNameIdMappingRequest nameIdMappingRequest;

    /**
     * Signed flag of the root request or status response, written by both loadRequestHeader and
     * loadMessage.
     */
    protected boolean signed;

    protected AuthzDecisionQuery authzDecision;

    protected SamlArtifactData artifactHolder;

    protected SamlSubjectConfirmationSettings subjectOut;

    protected SamlSubjectConfirmationSettings subjectOutCopy;

    protected SamlStatusResponseData responseHolder;

    protected SamlAuthnRequest authnRequest;

    protected SamlRequestData assertionValidation;

    /**
     * Number of items in assertions; loadAssertion and loadAdviceAssertion require it to be
     * non-zero and use it as the upper bound for the index.
     */
    protected int assertionCount;

    protected CertificateWrapper encryptionCertificate;

    protected SamlAttributeItem attributeStatements;

    /**
     * Same object as attributeStatements, which holds the attributes of every attribute statement
     * in the assertion loaded last.
     */
    protected SamlAttributeItem attributeStatementsCopy;

    protected SamlIdentifier issuerId;

    protected SamlIdpEntryItem idpList;

    /**
     * Same object as idpList, filled only from the Scoping of an AuthnRequest.
     */
    protected SamlIdpEntryItem idpListCopy;

    /**
     * When true parseMessage tries the redirect, POST and SOAP bindings in that order and throws
     * if none detects the input; when false the input is parsed directly as XML and the binding
     * fields are zeroed.
     */
    protected boolean signatureRequired;

    protected CertificateWrapper signingCertificate;

    /**
     * Input and output of the redirect binding: its signed flag decides whether redirect
     * signatures are verified, and after a load it receives the binding's URL, encoding, relay
     * state and signature algorithm.
     */
    protected SamlSessionData redirectMessage;

    /**
     * Input and output of the POST binding: its mode is applied before loading, and after a load
     * it receives URL, relay state and body.
     */
    protected SamlSessionInfo postMessage;

    /**
     * Code from toValidityCode for the root message signature; only written when the root element
     * has a handler, so a message read with verification off leaves the old value.
     */
    protected int signatureValidity;

    /**
     * Validation time given to the signature handler; skipped when CoreUtils.isNullOrZero accepts
     * it, which includes the constructor default if that call treats it as zero.
     */
    protected Date validationMoment;

    /**
     * Encryption handler created fresh for each parse; passed to every nested loader so issuers,
     * subjects, attributes and encrypted assertions can be decoded with encryptionCertificate.
     */
    protected TElSAMLSecurityHandler securityHandler;

    /**
     * Signature handler created only when signatureVerification is true; attached to the root
     * element for the second XML pass.
     */
    protected TElSAMLSecurityHandler signatureHandler;

    /**
     * Parsed XML of the current message; parseMessage hands the previous one to CoreUtils.ignore
     * and replaces it, and sets it to null again on any failure.
     */
    protected TElXMLDOMDocument document;

    /**
     * Root SAML element of the current message; loadAssertion and loadAdviceAssertion refuse to
     * run while it is null.
     */
    protected TElSAMLElement element;

    public SamlMessage(Object owner, Object parent)
    {
        super(owner, parent);
        // Only an owner implementing SignatureEvents becomes listener; any other owner leaves
        // signature events unreported.
        if ((owner instanceof SignatureEvents)) {
            this.listener = ((SignatureEvents)owner);
        }

        this.settings = new ValidationConfig();
        this.inResponseTo = "";
        this.destination = "";
        this.localName = "";
        this.issuerHolder = new SamlIdentifier();
        this.certificate = null;
        this.manageNameIdRequest = new SamlManageNameIdRequest();
        // One object serves both the working field and the field the getter returns; the same
        // pattern repeats for conditions, attribute queries, statements, authn conditions,
        // subjectOut, attribute statements and the IdP list.
        this.subjectConfirmationsCopy =
            (this.subjectConfirmations = new SamlSubjectConfirmationSettings());
        this.subjectName = new SamlIdentifier();
        this.issueInstant = "";
        this.conditionsCopy =
            (this.conditions = new SamlConditionDataFactory());
        this.querySubject = new SamlIdentifier();
        this.assertionIdRequest = new SamlAssertionIdRequestData();
        this.consent = "";
        this.version = "";
        this.attributeQueriesCopy =
            (this.attributeQueries = new SamlAttributeItem());
        this.statementsCopy =
            (this.statements = new SamlStatementItem());

        this.authnConditionsCopy =
            (this.authnConditions = new SamlConditionDataFactory());
        this.logoutRequest = new SamlLogoutRequest();
        this.requestId = "";
        // Verification is on unless setSignatureVerification(false) is called before parseMessage.
        this.signatureVerification = true;
        this.authnQuery = new SamlAuthnQueryData();
        this.artifact = "";
        this.nameIdMappingRequest = new SamlNameIdMappingRequest();
        this.signed = false;
        this.authzDecision = new AuthzDecisionQuery();
        this.artifactHolder = new SamlArtifactData();
        this.subjectOutCopy =
            (this.subjectOut = new SamlSubjectConfirmationSettings());
        this.responseHolder = new SamlStatusResponseData();
        this.authnRequest = new SamlAuthnRequest();
        this.attributeStatementsCopy =
            (this.attributeStatements = new SamlAttributeItem());
        this.assertionValidation = new SamlRequestData();
        this.assertionCount = 0;
        this.encryptionCertificate = null;
        this.issuerId = new SamlIdentifier();
        this.idpListCopy = (this.idpList = new SamlIdpEntryItem());
        this.signatureRequired = false;
        this.signingCertificate = null;
        this.redirectMessage = new SamlSessionData();
        this.postMessage = new SamlSessionInfo();
        this.signatureValidity = 0;
        // text is inherited from SamlNameIdParser and starts empty like the other string fields.
        this.text = "";

        this.securityHandler = null;
        this.signatureHandler = null;
        this.document = null;
        this.element = null;
        // Default validation moment; parseMessage passes it on only when CoreUtils.isNullOrZero
        // rejects it.
        this.validationMoment = CoreUtils.defaultDate();

        // Both initialize calls run on every construction, before any message is parsed.
        SBXMLSAMLCore.initialize();
        Registry.getInstance().initialize();
    }

    public String getArtifact()
    {
        return this.artifact;
    }

    public int getBindingType()
    {
        return this.bindingType;
    }

    public SamlNameIdMappingRequest getNameIdMapping()
    {
        return this.nameIdMappingRequest;
    }

    public boolean isSigned()
    {
        return this.signed;
    }

    public AuthzDecisionQuery getAuthzDecision()
    {
        return this.authzDecision;
    }

    public SamlArtifactData getArtifactHolder()
    {
        return this.artifactHolder;
    }

    public SamlStatusResponseData getResponse()
    {
        return this.responseHolder;
    }

    public SamlAuthnRequest getAuthnRequest()
    {
        return this.authnRequest;
    }

    public SamlRequestData getAssertionValidation()
    {
        return this.assertionValidation;
    }

    public int getAssertionCount()
    {
        return this.assertionCount;
    }

    public CertificateWrapper getEncryptionCertificate()
    {
        return this.encryptionCertificate;
    }

    public SamlAttributeItem getAttributeStatements()
    {
        // Returns the shared list object, so it changes with each loadAssertion or
        // loadAdviceAssertion call.
        return this.attributeStatementsCopy;
    }

    public String getIssuerId()
    {
        // Text form of the issuer of the assertion loaded last, not the issuer of the root
        // message; getIssuer returns that one.
        return this.issuerId.toString();
    }

    public SamlIdpEntryItem getIdpList()
    {
        return this.idpListCopy;
    }

    public boolean isSignatureRequired()
    {
        return this.signatureRequired;
    }

    public CertificateWrapper getSigningCertificate()
    {
        return this.signingCertificate;
    }

    public SamlSessionData getRedirectMessage()
    {
        return this.redirectMessage;
    }

    public SamlSessionInfo getPostMessage()
    {
        return this.postMessage;
    }

    public int getMessageKind()
    {
        return this.messageKind;
    }

    /**
     * Returns the chain validation result that loadMessage stored from
     * HashAlgorithms.certValidityCode of the root signature handler.
     */
    public int getValidityPeriod()
    {
        return this.settings.getChainValidationResult();
    }

    /**
     * Returns the chain validation details that loadMessage stored from HashAlgorithms.sameCode of
     * the handler's validity reason.
     */
    public int getClockSkew()
    {
        return this.settings.getChainValidationDetails();
    }

    public int getSignatureValidity()
    {
        return this.signatureValidity;
    }

    /**
     * Returns the validation log copied from the root signature handler by loadMessage.
     */
    public String getSettingsText()
    {
        return this.settings.getValidationLog();
    }

    public AuthSettings getAssertionStore()
    {
        return this.settings.getProxySettings();
    }

    public ConnectionOptions getRequestSettings()
    {
        return this.settings.getSocketSettings();
    }

    public SslSettings getOcspSettings()
    {
        return this.settings.getTLSSettings();
    }

    protected int toValidityCode(TSBSAMLXMLSignatureValidity value)
    {
        // Null and any unlisted value yield 1. The mapping is ssvValid 0, ssvCorrupted 2,
        // ssvSignerNotFound 3, ssvFailure 4, ssvUnknown 1 and ssvReferenceCorrupted 5; for example
        // ssvFailure passes the first three inequalities and fails the fourth, giving 4.
        int result = 1;
        if (value != null) {
            if ((value !=
                TSBSAMLXMLSignatureValidity.ssvValid)) {
                if ((value !=
                    TSBSAMLXMLSignatureValidity.ssvCorrupted)) {
                    if ((value !=
                        TSBSAMLXMLSignatureValidity.ssvSignerNotFound)) {
                        if ((value !=
                            TSBSAMLXMLSignatureValidity.ssvFailure)) {
                            if ((value !=
                                TSBSAMLXMLSignatureValidity.ssvUnknown)) {
                                if ((value ==
                                    TSBSAMLXMLSignatureValidity.ssvReferenceCorrupted))
                                {
                                    result = 5;
                                }
                            }
                        } else {
                            result = 4;
                        }
                    } else {
                        result = 3;
                    }
                } else {
                    result = 2;
                }
            } else {
                result = 0;
            }
        }
        return result;
    }

    public void loadAssertion(int index)
    {
        // Needs a parsed root element and at least one assertion; a status response that is not a
        // Response, or a request without evidence, ends in the "Data is not loaded" exception.
        if ((this.element != null) &&
            (this.assertionCount != 0)) {
            // Valid indexes run from 0 to assertionCount - 1; with 3 assertions, index 3 is
            // reported through CoreUtils.throwIndexError.
            if ((index < 0) ||
                (index >= this.assertionCount)) {
                CoreUtils.throwIndexError(index, "Assertion index is out of bounds");
            }
            Object candidate = this.assertions.getItem(index);
            // An item that is not a TElSAMLAssertionType is passed on as null, which clears all
            // assertion state and loads nothing.
            loadAssertionType(
                !(candidate instanceof TElSAMLAssertionType) ? null :
                    (TElSAMLAssertionType)candidate);
            return;
        }
         // Reached only when element is null or assertionCount is 0.
         throw new XmlSecurityException(30408710, "Data is not loaded");
    }

    public void loadAdviceAssertion(int index, int adviceIndex)
    {
        // Same preconditions and index rule as loadAssertion; adviceIndex then selects an
        // assertion inside the Advice of the chosen assertion.
        if ((this.element != null) &&
            (this.assertionCount != 0)) {
            if ((index < 0) ||
                (index >= this.assertionCount)) {
                CoreUtils.throwIndexError(index, "Assertion index is out of bounds");
            }
            Object candidate = this.assertions.getItem(index);
            TElSAMLAssertionType assertion =
                !(candidate instanceof TElSAMLAssertionType) ? null :
                    (TElSAMLAssertionType)candidate;
            TElSAMLAssertionElement assertionElement =
                !(assertion instanceof TElSAMLAssertionElement) ? null :
                    (TElSAMLAssertionElement)assertion;
            // When the chosen item is not a TElSAMLAssertionElement (for example an ID or URI
            // reference) the method returns without changing any state.
            if (assertionElement != null)
            {
                // The advice bound is the Advice assertion count; assertionValidation's index
                // after loadAssertion holds the same count, so a caller can loop 0 to that value
                // minus 1.
                if (
                    (adviceIndex < 0) ||
                        (adviceIndex >=
                            (!(assertion instanceof TElSAMLAssertionElement) ? null :
                                (TElSAMLAssertionElement)assertion).getAdvice().getAssertionCount()))
                {
                    CoreUtils.throwIndexError(adviceIndex, "Advice assertion index is out of bounds");
                }

                // Loading an advice assertion overwrites the same holders that loadAssertion
                // fills, so the parent assertion's data is replaced.
                loadAssertionType(
                    (!(assertion instanceof TElSAMLAssertionElement) ? null :
                        (TElSAMLAssertionElement)assertion).getAdvice().getAssertion(adviceIndex));
            }

            return;
        }
         throw new XmlSecurityException(30408710, "Data is not loaded");
    }

    public void setSettingsEntry(CrlList value)
    {
        this.settings.setCrlList(value);
    }

    /**
     * Passes the old wrapper to CoreUtils.ignore, then stores a new wrapper filled by copyFrom;
     * null leaves no signing certificate, which turns off redirect signature verification in
     * parseMessage.
     */
    public void setSigningCertificate(CertificateWrapper value)
    {
        CoreUtils.ignore(this.signingCertificate);
        this.signingCertificate = null;
        if (value != null) {
            this.signingCertificate = new CertificateWrapper();
            this.signingCertificate.copyFrom(value);
        }
    }

    public void setTrustedCertificates(CertificateWrapperList value)
    {
        this.settings.setCertificates(value);
    }

    public void setOcspResponses(OcspResponseList value)
    {
        this.settings.setOcspResponses(value);
    }

    public void loadFromStream(InputStream stream)
    {
        // Reads the whole stream into memory before decoding.
        byte[] buf = SBUtils.streamToBuffer(stream, 0);
        String data;
        try {
            // The bytes are decoded as UTF-8; a failure from the String constructor is wrapped in
            // XmlSecurityException.
            data = new String(buf, new String("utf-8"));
        } catch (Exception e) {
            throw new XmlSecurityException(e);
        }

        // The decoded text goes through the same path as a direct parseMessage call, including
        // binding detection when signatureRequired is set.
        parseMessage(data);
    }

    /**
     * Names that ValidationConfig recognises are stored there; every other name goes to
     * SamlNameIdParser.
     */
    @Override
    protected void applySetting(String name, String value)
    {
        if (this.settings.isKnownProperty(name)) {
            this.settings.setConfigProperty(name, value);
        } else {
            super.applySetting(name, value);
        }
    }

    /**
     * Unlike the wrapper setters, this one clones the X509 certificate into the new wrapper's own
     * certificate; null clears the field. loadMessage and loadAssertionElement call it with the
     * signer certificate of each checked signature.
     */
    public void setCertificate(TElX509Certificate value)
    {
        CoreUtils.ignore(this.certificate);
        this.certificate = null;
        if (value != null) {
            this.certificate = new CertificateWrapper();
            value.clone(this.certificate.getCertificate(), false);
        }
    }

    /**
     * Copies one assertion into assertionValidation, the issuer, the subject, the conditions and
     * the statement lists. An assertion without Conditions leaves both condition dates empty.
     */
    protected void loadAssertionElement(TElSAMLAssertionElement assertion)
    {
        // Signed state is copied even when no handler was attached, so an assertion parsed without
        // verification still reports whether it carried a signature.
        this.assertionValidation.setSigned(assertion.getSigned());
        if (assertion.getHandler() != null) {
            // Signature results are read only when the assertion has a handler, which happens when
            // the second XML pass ran with the signature handler; otherwise the fields keep the
            // values set by reset.
            this.assertionValidation.setPriority(toValidityCode(
                (!((assertion.getHandler()) instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)(assertion.getHandler())).getValidateSignatureDetailedResult()));


            // Certificate validity goes to depth and its reason code to scope, each through the
            // HashAlgorithms conversion also used for the root message.
            this.assertionValidation.setDepth(HashAlgorithms.certValidityCode(
                (!((assertion.getHandler()) instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)(assertion.getHandler())).getCertValidity()));
            this.assertionValidation.setScope(HashAlgorithms.sameCode(
                (!((assertion.getHandler()) instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)(assertion.getHandler())).getCertValidityReason()));
            this.assertionValidation.setBody(
                (!((assertion.getHandler()) instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)(assertion.getHandler())).getValidationLog());
            // Replaces certificate with this assertion's signer, so getCertificate afterwards
            // returns the assertion signer rather than the root message signer.
            setCertificate(
                (!((assertion.getHandler()) instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)(assertion.getHandler())).getCertificate());
        }

        this.assertionValidation.setVersion(assertion.getVersion());
        // The assertion ID is stored as recipient and the issue instant text as session index; the
        // getters of SamlRequestData with those names return these values.
        this.assertionValidation.setRecipient(assertion.getID());
        this.assertionValidation.setSessionIndex(CoreUtils.dateToString(assertion.getIssueInstant()));
        if (assertion.getConditions() != null) {
        // NotBefore goes to subject and NotOnOrAfter to nameQualifier, both as text from
        // CoreUtils.dateToString.
        this.assertionValidation.setSubject(CoreUtils.dateToString(assertion.getConditions().getNotBefore()));
        this.assertionValidation.setNameQualifier(CoreUtils.dateToString(assertion.getConditions().getNotOnOrAfter()));
        }

        // Fills issuerId, which getIssuerId reports; the root message issuer stays in
        // issuerHolder.
        this.issuerId.loadFrom(assertion.getIssuer(), this.securityHandler);
        // Fills the shared subjectName and subjectConfirmations; loadSubject clears both first, so
        // an assertion without a Subject leaves them empty.
        loadSubject(
            assertion.getSubject(),
            this.subjectName,
            this.subjectConfirmations);
        // A null Conditions element leaves conditions empty, because loadConditions clears the
        // target before its null check.
        loadConditions(
            assertion.getConditions(),
            this.conditions);
        // Index holds the Advice assertion count, or 0 when the assertion has no Advice.
        this.assertionValidation.setIndex(0);
        if (assertion.getAdvice() != null) {
            this.assertionValidation.setIndex(assertion.getAdvice().getAssertionCount());
        }
        // last is count minus 1, so a count of 0 gives -1 and the do-while loop is skipped
        // entirely.
        int last = assertion.getStatementCount() - 1;
        if (last >= 0)
        {
            int index = 0;
            do {
                SamlStatementData holder = new SamlStatementData();
                try {
                    TElSAMLStatementAbstractType statement = assertion.getStatement(index);
                    // The holder converts the statement, then a copy is added to statements; the
                    // finally block hands the holder to CoreUtils.ignore on every path.
                    holder.fromStatement(statement, this.securityHandler);

                    this.statements.add(holder);
                    // Only attribute statements list their attribute names.
                    if (holder.getStatementType() != 1)
                    {
                        // In a do-while this continue jumps to the loop condition, so index still
                        // advances and the finally block still runs for non-attribute statements.
                        continue;
                    }
                    TElSAMLAttributeStatementElement attributeStatement =
                        !(statement instanceof TElSAMLAttributeStatementElement) ? null :
                            (TElSAMLAttributeStatementElement)statement;
                    // Starts the name list from an empty string before any attribute is appended.
                    holder.setAttributes("");

                    // attributeStatement comes from an instanceof cast, so this call relies on
                    // type code 1 meaning an attribute statement element.
                    int attributeLast = attributeStatement.getAttributeCount() - 1;
                    if (attributeLast >= 0)
                    {
                        int sub = 0;
                        do {
                            SamlAttributeData attrHolder = new SamlAttributeData();
                            try {
                                 TElSAMLAttributeType attr = attributeStatement.getAttribute(sub);
                                 TElSAMLAttributeElement attribute =
                                     !(attr instanceof TElSAMLAttributeElement) ? null :
                                         (TElSAMLAttributeElement)attr;
                                 // Each attribute records the index of the statement it came from,
                                 // so entries of attributeStatements can be grouped back by
                                 // statement.
                                 attrHolder.setIndex(index);
                                 attrHolder.fromAttribute(attribute, this.securityHandler);

                                 this.attributeStatements.add(attrHolder);
                                 // Names are appended with a CRLF after each; for attributes "a"
                                 // and "b" the text grows from "" to "a\r\n" to "a\r\nb\r\n".
                                 holder.setAttributes(
                                     (!((holder.getAttributes()).equals(null)) ? holder.getAttributes() : null) +
                                         ((!((attrHolder.getName()).equals(null)) ? attrHolder.getName() : null) +
                                             "\r\n"));
                            } finally {
                                 CoreUtils.ignore(attrHolder);
                            }
                        }
                        while (++sub <= attributeLast);
                    }
                    // the list holds a copy of holder, taken before the names were gathered
                    ((SamlStatementData)this.statements.get(this.statements.size() - 1)).setAttributes(holder.getAttributes());
                } finally {
                    CoreUtils.ignore(holder);
                }
            }
            while (++index <= last);
        }
    }

    protected void loadAssertionType(TElSAMLAssertionType value)
    {
        // All assertion holders are reset before the type checks, so a null or unrecognised value
        // leaves everything empty rather than showing the previous assertion.
        this.assertionValidation.reset();
        this.issuerId.reset();
        this.subjectName.reset();
        this.subjectConfirmations.clear();
        this.conditions.clear();
        this.statements.clear();
        this.attributeStatements.clear();
        // An encrypted assertion is decrypted in place before the reference and assertion checks
        // below, so the assertion branch can read its decrypted content.
        if ((value instanceof TElSAMLEncryptedAssertionElement
            )) {
            // The encrypted text is captured as audience before decrypt runs.
            this.assertionValidation.setAudience(
                (!(value instanceof TElSAMLEncryptedAssertionElement) ? null :
                    (TElSAMLEncryptedAssertionElement)value).getEncryptedElement().getTextValue());

            (!(value instanceof TElSAMLEncryptedAssertionElement) ? null :
                (TElSAMLEncryptedAssertionElement)value).getEncryptedElement().setHandler(this.securityHandler);
            (!(value instanceof TElSAMLEncryptedAssertionElement) ? null :
                (TElSAMLEncryptedAssertionElement)value).decrypt();
        }
        // An ID reference sets ttl 0 and stores its value as destination; a URI reference sets ttl
        // 1 and stores its value as issuer; neither loads issuer, subject or statements.
        if ((value instanceof TElSAMLAssertionIDRefElement
            )) {
            this.assertionValidation.setTtl(0);
            this.assertionValidation.setDestination(
                (!(value instanceof TElSAMLAssertionIDRefElement) ? null :
                    (TElSAMLAssertionIDRefElement)value).getValue());
        } else {
            if ((value instanceof TElSAMLAssertionURIRefElement
                )) {
                this.assertionValidation.setTtl(1);
                this.assertionValidation.setIssuer(
                    (!(value instanceof TElSAMLAssertionURIRefElement) ? null :
                        (TElSAMLAssertionURIRefElement)value).getValue());
            } else {
                if ((value instanceof TElSAMLAssertionElement
                    )) {
                    // ttl 3 marks an assertion that came in encrypted and 2 a plain one; both then
                    // go through loadAssertionElement.
                    this.assertionValidation.setTtl((value instanceof TElSAMLEncryptedAssertionElement
                        ) ? 3 : 2);
                    loadAssertionElement(
                        !(value instanceof TElSAMLAssertionElement) ? null :
                            (TElSAMLAssertionElement)value);
                }
            }
        }
    }

    protected void loadConditions(TElSAMLConditionsElement source, SamlConditionDataFactory target)
    {
        // The target is cleared before the null check, so a missing Conditions element still
        // empties it.
        target.clear();
        if (source == null) {
            return;
        }
        // Conditions are copied in document order, one SamlConditionData per condition; a count of
        // 0 gives last = -1 and skips the loop.
        int last = source.getConditionCount() - 1;
        if (last >= 0)
        {
            int index = 0;
            do {
                SamlConditionData holder = new SamlConditionData();
                try {
                    holder.loadFrom(source.getCondition(index));

                    // A copy of holder goes into the list; the finally block hands the holder to
                    // CoreUtils.ignore afterwards, so the same pattern repeats in the other
                    // loaders.
                    target.add(holder);
                } finally {
                    CoreUtils.ignore(holder);
                }
            }
            while (++index <= last);
        }
    }

    protected void loadElement(TElSAMLElement value)
    {
        // Only a Response or an Evidence element carries an assertion list here; any other element
        // type is rejected as invalid input.
        if ((value instanceof TElSAMLResponseElement
            )) {
            this.assertions =
                (!(value instanceof TElSAMLResponseElement) ? null :
                    (TElSAMLResponseElement)value).getAssertions();
        } else {
            if ((value instanceof TElSAMLEvidenceElement
                )) {
                this.assertions =
                    (!(value instanceof TElSAMLEvidenceElement) ? null :
                        (TElSAMLEvidenceElement)value).getAssertions();
            } else {
                throw new XmlSecurityException(30408709, "Invalid input data");
            }
        }
        // assertionCount follows the list size at load time and bounds later loadAssertion calls.
        this.assertionCount = this.assertions.getCount();
    }

    protected void loadIdpList(TElSAMLIDPListElement source, SamlIdpEntryItem target)
    {
        // Clears first, so a Scoping element without an IDPList leaves the list empty.
        target.clear();
        if (source == null) {
            return;
        }
        // Entries are copied in document order; an empty IDPList gives last = -1 and skips the
        // loop.
        int last = source.getIDPEntryCount() - 1;
        if (last >= 0)
        {
            int index = 0;
            do {
                SamlIdpEntry holder = new SamlIdpEntry();
                try {
                    holder.loadFrom(source.getIDPEntry(index));

                    target.add(holder);
                } finally {
                    CoreUtils.ignore(holder);
                }
            }
            while (++index <= last);
        }
    }

    protected void loadSubject(TElSAMLSubjectElement source, SamlIdentifier identifier, SamlSubjectConfirmationSettings confirmation)
    {
        // Both outputs are cleared before the null check, so a missing Subject leaves an empty
        // identifier and no confirmations.
        identifier.reset();
        confirmation.clear();
        if (source != null) {
            // The identifier is decoded with securityHandler, which carries encryptionCertificate.
            identifier.loadFrom(source.getID(), this.securityHandler);

            // Confirmations are read in document order; zero confirmations skip the loop.
            int last = source.getSubjectConfirmationCount() - 1;
            if (last >= 0)
            {
                int index = 0;
                do {
                    SamlSubjectConfirmationData holder = new SamlSubjectConfirmationData();
                    try {
                        holder.readFrom(source.getSubjectConfirmation(index), this.securityHandler);

                        confirmation.add(holder);
                    } finally {
                        CoreUtils.ignore(holder);
                    }
                }
                while (++index <= last);
            }
        }
    }

    public void setStrictMode(boolean value)
    {
        // setStrictMode stores its value as the offline flag in settings, read by isOfflineMode
        // and passed to the signature handler on the next parse.
        this.settings.setOfflineMode(value);
    }

    public void loadFromBytes(byte[] bytes)
    {
        // Wraps the array in a stream and decodes it as UTF-8 text, the same as loadFromStream.
        loadFromStream(new ByteArrayInputStream(bytes));
    }

    public CertificateWrapperList getTrustedCertificates()
    {
        return this.settings.getCertificates();
    }

    public CertificateWrapperList getKnownCertificates()
    {
        return this.settings.getKnownCertificates();
    }

    public CertificateWrapperList getBlockedCertificates()
    {
        return this.settings.getBlockedCertificates();
    }

    public CrlList getCrlList()
    {
        return this.settings.getCrlList();
    }

    public OcspResponseList getOcspResponses()
    {
        return this.settings.getOcspResponses();
    }

    public String getValidationMomentText()
    {
        // Formats the stored moment, including the constructor default when no value was set.
        return CoreUtils.dateToString(this.validationMoment);
    }

    public boolean isOfflineMode()
    {
        return this.settings.isOfflineMode();
    }

    public boolean isLenientMode()
    {
        return this.settings.isLenientMode();
    }

    @Override
    protected String readSetting(String name)
    {
        // Known ValidationConfig names are answered from settings before any other check.
        if (this.settings.isKnownProperty(name)) {
            return this.settings.getConfigProperty(name);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "Body")) {
            // "Body" is matched ignoring case and returns rawBytes decoded from UTF-8 and passed
            // through Defaults.INSTANCE.parse; before any parse rawBytes is null.
            return Defaults.INSTANCE.parse(
                SBStrUtils.utf8ToStr(this.rawBytes));
        }
        return super.readSetting(name);
    }

    /**
     * Called near the start of parseMessage, before any handler is built; the matching
     * clearSettings runs in the finally block around the XML parsing.
     */
    protected void resetSettings()
    {
        this.settings.loadStores();
    }

    public void setEncryptionCertificate(CertificateWrapper value)
    {
        CoreUtils.ignore(this.encryptionCertificate);
        this.encryptionCertificate = null;
        if (value != null) {
            this.encryptionCertificate = new CertificateWrapper();
            this.encryptionCertificate.copyFrom(value);
        }
    }

    public void setKnownCertificates(CertificateWrapperList value)
    {
        this.settings.setKnownCertificates(value);
    }

    protected void loadRequestHeader(TElSAMLElement value)
    {
        if ((value instanceof TElSAMLRequestAbstractType
            )) {
            // Runs after the first XML pass without a signature handler; it reads only header
            // fields, and loadMessage rereads the same fields after the second pass.
            this.signed = (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getSigned();
            this.consent = (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getConsent();
            this.destination = (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getDestination();
            this.requestId = (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getID();
            this.issueInstant = CoreUtils.dateToString( (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getIssueInstant());
            this.version = (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getVersion();
            // The issuer is decoded with securityHandler into issuerHolder, which getIssuer
            // reports.
            this.issuerHolder.loadFrom((
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getIssuer(),
                this.securityHandler);
        } else if ((value instanceof TElSAMLStatusResponseType
            )) {
            this.signed = (
                !(value instanceof TElSAMLStatusResponseType) ? null :
                    (TElSAMLStatusResponseType)value).getSigned();
            this.consent = (
                !(value instanceof TElSAMLStatusResponseType) ? null :
                    (TElSAMLStatusResponseType)value).getConsent();
            this.destination = (
                !(value instanceof TElSAMLStatusResponseType) ? null :
                    (TElSAMLStatusResponseType)value).getDestination();
            this.requestId = (
                !(value instanceof TElSAMLStatusResponseType) ? null :
                    (TElSAMLStatusResponseType)value).getID();
            this.issueInstant = CoreUtils.dateToString( (
                !(value instanceof TElSAMLStatusResponseType) ? null :
                    (TElSAMLStatusResponseType)value).getIssueInstant());
            this.version = (
                !(value instanceof TElSAMLStatusResponseType) ? null :
                    (TElSAMLStatusResponseType)value).getVersion();
            // inResponseTo is written only for status responses; a request leaves it with whatever
            // value it held before.
            this.inResponseTo = (
                !(value instanceof TElSAMLStatusResponseType) ? null :
                    (TElSAMLStatusResponseType)value).getInResponseTo();
            this.issuerHolder.loadFrom((
                !(value instanceof TElSAMLStatusResponseType) ? null :
                    (TElSAMLStatusResponseType)value).getIssuer(),
                this.securityHandler);
        } else {
            // Any root element that is neither a request nor a status response is rejected.
            throw new XmlSecurityException(30408709, "Invalid input data");
        }
    }

    public void setLenientMode(boolean value)
    {
        this.settings.setLenientMode(value);
    }

    /**
     * Called in the finally block of the XML parse in parseMessage, so it runs whether or not
     * loading succeeds.
     */
    protected void clearSettings()
    {
        this.settings.clearStores();
    }

    public void setBlockedCertificates(CertificateWrapperList value)
    {
        this.settings.setBlockedCertificates(value);
    }

    protected void loadMessage(TElSAMLElement value)
    {
        if ((value instanceof TElSAMLRequestAbstractType
            )) {
            // Request branch: the header and signature results are read first, then the request
            // type decides messageKind and which holder is filled.
            this.signed = (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getSigned();
            // Signature results exist only when a handler is attached, which requires
            // signatureVerification during parseMessage.
            if ((
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getHandler() != null) {
                    // The detailed signature result becomes signatureValidity through
                    // toValidityCode; a handler that is not a TElSAMLSignatureHandler would leave
                    // the cast null.
                    this.signatureValidity = toValidityCode(
                        (!((
                            !(value instanceof TElSAMLRequestAbstractType) ? null :
                                (TElSAMLRequestAbstractType)value).getHandler() instanceof TElSAMLSignatureHandler) ? null :
                                    (TElSAMLSignatureHandler)(
                                        !(value instanceof TElSAMLRequestAbstractType) ? null :
                                            (TElSAMLRequestAbstractType)value).getHandler()).getValidateSignatureDetailedResult());

                // Certificate validity and reason codes are stored in settings, where
                // getValidityPeriod and getClockSkew read them.
                this.settings.setChainValidationResult(HashAlgorithms.certValidityCode(
                    (!((
                        !(value instanceof TElSAMLRequestAbstractType) ? null :
                            (TElSAMLRequestAbstractType)value).getHandler() instanceof TElSAMLSignatureHandler) ? null :
                                (TElSAMLSignatureHandler)(
                                    !(value instanceof TElSAMLRequestAbstractType) ? null :
                                        (TElSAMLRequestAbstractType)value).getHandler()).getCertValidity()));
                this.settings.setChainValidationDetails(HashAlgorithms.sameCode(
                    (!((
                        !(value instanceof TElSAMLRequestAbstractType) ? null :
                            (TElSAMLRequestAbstractType)value).getHandler() instanceof TElSAMLSignatureHandler) ? null :
                                (TElSAMLSignatureHandler)(
                                    !(value instanceof TElSAMLRequestAbstractType) ? null :
                                        (TElSAMLRequestAbstractType)value).getHandler()).getCertValidityReason()));
                this.settings.setValidationLog(
                    (!((
                        !(value instanceof TElSAMLRequestAbstractType) ? null :
                            (TElSAMLRequestAbstractType)value).getHandler() instanceof TElSAMLSignatureHandler) ? null :
                                (TElSAMLSignatureHandler)(
                                    !(value instanceof TElSAMLRequestAbstractType) ? null :
                                        (TElSAMLRequestAbstractType)value).getHandler()).getValidationLog());
                // The signer certificate replaces certificate; a later loadAssertion may replace
                // it again.
                setCertificate(
                    (!((
                        !(value instanceof TElSAMLRequestAbstractType) ? null :
                            (TElSAMLRequestAbstractType)value).getHandler() instanceof TElSAMLSignatureHandler) ? null :
                                (TElSAMLSignatureHandler)(
                                    !(value instanceof TElSAMLRequestAbstractType) ? null :
                                        (TElSAMLRequestAbstractType)value).getHandler()).getCertificate());
            }

            this.consent = (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getConsent();
            this.destination = (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getDestination();
            this.requestId = (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getID();
            this.issueInstant = CoreUtils.dateToString( (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getIssueInstant());
            this.version = (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getVersion();
            this.issuerHolder.loadFrom( (
                !(value instanceof TElSAMLRequestAbstractType) ? null :
                    (TElSAMLRequestAbstractType)value).getIssuer(),
                this.securityHandler);
            // Request types are tested in this order and the first match sets messageKind; the
            // first three branches return at once.
            if ((value instanceof TElSAMLAssertionIDRequestElement
                )) {
                this.messageKind = 1;
                this.assertionIdRequest.loadFrom(
                    !(value instanceof TElSAMLAssertionIDRequestElement) ? null :
                        (TElSAMLAssertionIDRequestElement)value);
                return;
            }
            if ((value instanceof TElSAMLSubjectQueryElement
                )) {
                this.messageKind = 2;
                // Subject queries, authn queries, attribute queries, authz decision queries and
                // AuthnRequests all write into querySubject and subjectOut, so only the current
                // message's subject is kept.
                loadSubject(
                    (!(value instanceof TElSAMLSubjectQueryElement) ? null :
                        (TElSAMLSubjectQueryElement)value).getSubject(),
                    this.querySubject,
                    this.subjectOut);
                return;
            }
            if ((value instanceof TElSAMLAuthnQueryElement
                )) {
                this.messageKind = 3;
                loadSubject(
                    (
                        !(value instanceof TElSAMLAuthnQueryElement) ? null :
                            (TElSAMLAuthnQueryElement)value).getSubject(),
                        this.querySubject,
                        this.subjectOut);
                this.authnQuery.fromAuthnQuery(
                    !(value instanceof TElSAMLAuthnQueryElement) ? null :
                        (TElSAMLAuthnQueryElement)value);
                return;
            }
            // The attribute query does not return early; control falls through to the end of the
            // method. Its attributes replace those in attributeQueries, which is cleared first.
            if ((value instanceof TElSAMLAttributeQueryElement
                )) {
                this.messageKind = 4;
                TElSAMLAttributeQueryElement source =
                    !(value instanceof TElSAMLAttributeQueryElement) ? null :
                        (TElSAMLAttributeQueryElement)value;
                loadSubject(
                    source.getSubject(),
                    this.querySubject,
                    this.subjectOut);
                // The list is emptied before the attributes are copied, so attributes from an
                // earlier attribute query do not remain.
                this.attributeQueries.clear();
                int last = source.getAttributeCount() - 1;
                if (last >= 0)
                {
                    int index = 0;
                    do {
                        SamlAttributeData holder = new SamlAttributeData();
                        try {
                             // Each attribute is decoded with securityHandler and copied into
                             // attributeQueries in document order.
                             holder.fromAttribute(source.getAttribute(index), this.securityHandler);

                             this.attributeQueries.add(holder);
                        } finally {
                             CoreUtils.ignore(holder);
                        }
                    }
                    while (++index <= last);
                }
            } else {
                if ((value instanceof TElSAMLAuthzDecisionQueryElement
                    )) {
                    this.messageKind = 5;
                    TElSAMLAuthzDecisionQueryElement query =
                        !(value instanceof TElSAMLAuthzDecisionQueryElement) ? null :
                            (TElSAMLAuthzDecisionQueryElement)value;
                    loadSubject(
                        query.getSubject(),
                        this.querySubject,
                        this.subjectOut);
                    // The authz decision data is read before the evidence, and the evidence then
                    // replaces assertions and assertionCount through loadElement.
                    this.authzDecision.readFrom(query);
                    // Evidence of an authz decision query, when present, is loaded as assertions.
                    value = query.getEvidence();
                    // Without evidence, assertions stays null from the reset in parseMessage, so
                    // loadAssertion reports that no data is loaded.
                    if (value != null) loadElement(value);
                } else {
                    if ((value instanceof TElSAMLAuthnRequestElement
                        )) {
                        this.messageKind = 6;
                        TElSAMLAuthnRequestElement authnRequest =
                            !(value instanceof TElSAMLAuthnRequestElement) ? null :
                                (TElSAMLAuthnRequestElement)value;
                        loadSubject(
                            authnRequest.getSubject(),
                            this.querySubject,
                            this.subjectOut);
                        // AuthnRequest conditions go to authnConditions, not to the assertion
                        // conditions list.
                        loadConditions(
                            authnRequest.getConditions(),
                            this.authnConditions);
                        // The IdP list is read only when Scoping is present; otherwise idpList
                        // keeps its previous entries.
                        if (authnRequest.getScoping() != null) {
                            loadIdpList(
                                authnRequest.getScoping().getIDPList(),
                                this.idpList);
                        }
                        // The AuthnRequest holder is filled after subject, conditions and scoping
                        // have been copied.
                        this.authnRequest.readFrom(authnRequest);
                    } else {
                        if ((value instanceof TElSAMLManageNameIDRequestElement
                            )) {
                            this.messageKind = 7;
                            this.manageNameIdRequest.loadFrom(
                                !(value instanceof TElSAMLManageNameIDRequestElement) ? null :
                                    (TElSAMLManageNameIDRequestElement)value,
                                this.securityHandler);
                        } else {
                            if ((value instanceof TElSAMLLogoutRequestElement
                                )) {
                                this.messageKind = 8;
                                this.logoutRequest.loadFrom(
                                    !(value instanceof TElSAMLLogoutRequestElement) ? null :
                                        (TElSAMLLogoutRequestElement)value,
                                    this.securityHandler);
                            } else {
                                if ((value instanceof TElSAMLNameIDMappingRequestElement
                                    )) {
                                    this.messageKind = 9;
                                    this.nameIdMappingRequest.loadFrom(
                                        !(value instanceof TElSAMLNameIDMappingRequestElement) ? null :
                                            (TElSAMLNameIDMappingRequestElement)value,
                                        this.securityHandler);
                                } else {
                                    if ((value instanceof TElSAMLArtifactResolveElement
                                        )) {
                                        this.messageKind = 10;
                                        // ArtifactResolve keeps only the artifact text; no
                                        // artifact data is decoded from it here.
                                        this.artifact =
                                            (
                                                !(value instanceof TElSAMLArtifactResolveElement) ? null :
                                                    (TElSAMLArtifactResolveElement)value).getArtifact();
                                    } else {
                                        // A request of any other type is rejected after its header
                                        // fields were already stored.
                                        throw new XmlSecurityException(30408709, "Invalid input data");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if ((value instanceof TElSAMLStatusResponseType
            )) {
            // All status responses share kind 11; the Response subtype alone adds assertions
            // below.
            this.messageKind = 11;
            this.signed =
                (
                    !(value instanceof TElSAMLStatusResponseType) ? null :
                        (TElSAMLStatusResponseType)value).getSigned();
            if ((
                !(value instanceof TElSAMLStatusResponseType) ? null :
                    (TElSAMLStatusResponseType)value).getHandler() != null) {
                // Status responses take the same signature path as requests, writing
                // signatureValidity, the chain results in settings, the validation log and
                // certificate.
                this.signatureValidity = toValidityCode(
                    (!((
                        !(value instanceof TElSAMLStatusResponseType) ? null :
                            (TElSAMLStatusResponseType)value).getHandler() instanceof TElSAMLSignatureHandler) ? null :
                                (TElSAMLSignatureHandler)(
                                    !(value instanceof TElSAMLStatusResponseType) ? null :
                                        (TElSAMLStatusResponseType)value).getHandler()).getValidateSignatureDetailedResult());

                this.settings.setChainValidationResult(HashAlgorithms.certValidityCode(
                    (!((
                        !(value instanceof TElSAMLStatusResponseType) ? null :
                            (TElSAMLStatusResponseType)value).getHandler() instanceof TElSAMLSignatureHandler) ? null :
                                (TElSAMLSignatureHandler)(
                                    !(value instanceof TElSAMLStatusResponseType) ? null :
                                        (TElSAMLStatusResponseType)value).getHandler()).getCertValidity()));
                this.settings.setChainValidationDetails(HashAlgorithms.sameCode(
                    (!((
                        !(value instanceof TElSAMLStatusResponseType) ? null :
                            (TElSAMLStatusResponseType)value).getHandler() instanceof TElSAMLSignatureHandler) ? null :
                                (TElSAMLSignatureHandler)(
                                    !(value instanceof TElSAMLStatusResponseType) ? null :
                                        (TElSAMLStatusResponseType)value).getHandler()).getCertValidityReason()));
                this.settings.setValidationLog(
                    (!((
                        !(value instanceof TElSAMLStatusResponseType) ? null :
                            (TElSAMLStatusResponseType)value).getHandler() instanceof TElSAMLSignatureHandler) ? null :
                                (TElSAMLSignatureHandler)(
                                    !(value instanceof TElSAMLStatusResponseType) ? null :
                                        (TElSAMLStatusResponseType)value).getHandler()).getValidationLog());
                setCertificate(
                    (!((
                        !(value instanceof TElSAMLStatusResponseType) ? null :
                            (TElSAMLStatusResponseType)value).getHandler() instanceof TElSAMLSignatureHandler) ? null :
                                (TElSAMLSignatureHandler)(
                                    !(value instanceof TElSAMLStatusResponseType) ? null :
                                        (TElSAMLStatusResponseType)value).getHandler()).getCertificate());
            }

            this.consent =
                (
                    !(value instanceof TElSAMLStatusResponseType) ? null :
                        (TElSAMLStatusResponseType)value).getConsent();
            this.destination =
                (
                    !(value instanceof TElSAMLStatusResponseType) ? null :
                        (TElSAMLStatusResponseType)value).getDestination();
            this.requestId =
                (
                    !(value instanceof TElSAMLStatusResponseType) ? null :
                        (TElSAMLStatusResponseType)value).getID();
            this.issueInstant =
                CoreUtils.dateToString(
                    (
                        !(value instanceof TElSAMLStatusResponseType) ? null :
                            (TElSAMLStatusResponseType)value).getIssueInstant());
            this.version =
                ( !(value instanceof TElSAMLStatusResponseType) ? null :
                    (TElSAMLStatusResponseType)value).getVersion();
            this.inResponseTo =
                (
                    !(value instanceof TElSAMLStatusResponseType) ? null :
                        (TElSAMLStatusResponseType)value).getInResponseTo();
            this.issuerHolder.loadFrom(
                (
                    !(value instanceof TElSAMLStatusResponseType) ? null :
                        (TElSAMLStatusResponseType)value).getIssuer(),
                this.securityHandler);
            // Status details are read with securityHandler into responseHolder, which getResponse
            // returns.
            this.responseHolder.readFrom(
                !(value instanceof TElSAMLStatusResponseType) ? null :
                    (TElSAMLStatusResponseType)value,
                this.securityHandler);
            // Other status responses such as LogoutResponse carry no assertion list, so assertions
            // stays null for them.
            if ((value instanceof TElSAMLResponseElement)) {
                loadElement(value);
            }
        } else {
            throw new XmlSecurityException(30408709, "Invalid input data");
        }
    }

    public void setSignatureRequired(boolean value)
    {
        this.signatureRequired = value;
    }

    /**
     * Returns the same object as subjectOut, which query loads refill.
     */
    public SamlSubjectConfirmationSettings getSubjectOut()
    {
        return this.subjectOutCopy;
    }

    public void setValidationMoment(String value)
    {
        // The text is parsed here, so a malformed value fails at this call rather than during
        // parseMessage.
        this.validationMoment = CoreUtils.parseDate(value);
    }

    public void setSignatureVerification(boolean value)
    {
        // Takes effect on the next parseMessage call, where it decides whether a signature handler
        // is built.
        this.signatureVerification = value;
    }

    public String getSubjectText()
    {
        // Text of the subject from the last query or AuthnRequest, not the assertion subject;
        // getSubjectNameText returns that one.
        return this.querySubject.toString();
    }

    public void parseMessage(String message)
    {
        // State from the previous message is cleared before anything can fail, so a failed parse
        // does not leave the old assertions or element reachable.
        this.requestData = message;
        this.messageKind = 0;
        this.localName = "";
        TSBSAMLDataType requestType = TSBSAMLDataType.sdtNone;
        this.assertionCount = 0;
        this.assertions = null;
        CoreUtils.ignore(this.securityHandler);
        CoreUtils.ignore(this.signatureHandler);
        CoreUtils.ignore(this.element);
        CoreUtils.ignore(this.document);
        TSBString localName = new TSBString();

        this.securityHandler = null;
        this.signatureHandler = null;
        this.element = null;
        this.document = null;
        // Prepares the settings stores before the signature handler takes the known certificate
        // store from them.
        resetSettings();
        try {
            TElSAMLBinding binding = null;
            byte[] artifactData = null;
            String enc = null;
            // A new encryption handler is built for every message; it receives
            // encryptionCertificate only when one is set.
            this.securityHandler = new TElSAMLEncryptionHandler();

            CertificateWrapper cert = this.encryptionCertificate;
            if (cert != null) {
                (!(this.securityHandler instanceof TElSAMLEncryptionHandler) ? null :
                    (TElSAMLEncryptionHandler)this.securityHandler).setCertificate(
                    cert.getCertificate());
            }
            int bindingFlag = 0;
            if (this.signatureVerification) {
                // The handler checks references and certificates and records failures instead of
                // throwing, so a bad signature still yields a parsed message with a low
                // signatureValidity.
                this.signatureHandler = new TElSAMLSignatureHandler();
                (!(this.signatureHandler instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)this.signatureHandler).setValidateReferences(true);
                (!(this.signatureHandler instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)this.signatureHandler).setValidateCertificate(true);
                (!(this.signatureHandler instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)this.signatureHandler).setThrowExceptionOnFailure(false);
                (!(this.signatureHandler instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)this.signatureHandler).setOfflineMode(this.settings.isOfflineMode());

                (!(this.signatureHandler instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)this.signatureHandler).setKnownCertStorage(this.settings.getKnownCertStore());
                // The validation moment is applied only when it is set to a real value.
                if (!CoreUtils.isNullOrZero(this.validationMoment)) {
                    (!(this.signatureHandler instanceof TElSAMLSignatureHandler) ? null :
                        (TElSAMLSignatureHandler)this.signatureHandler).setValidationMoment(this.validationMoment);
                }
                (!(this.signatureHandler instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)this.signatureHandler).setOnValidatorPrepared(  new TSBSAMLCertValidatorPreparedEvent(this));
                (!(this.signatureHandler instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)this.signatureHandler).setOnValidatorFinished(  new TSBSAMLCertValidatorFinishedEvent(this));
                (!(this.signatureHandler instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)this.signatureHandler).setOnSignatureFound(  new TSBSAMLXMLSignatureFoundEvent(this));
                (!(this.signatureHandler instanceof TElSAMLSignatureHandler) ? null :
                    (TElSAMLSignatureHandler)this.signatureHandler).setOnSignatureValidated(  new TSBSAMLXMLSignatureValidatedEvent(this));
            }

            if (this.signatureRequired) {
                // Redirect detection runs first on the text, POST detection on its UTF-8 bytes,
                // SOAP detection on the text again; the first result other than sdtNone chooses
                // the binding.
                requestType = TElSAMLRedirectBinding.detect(this.requestData, localName);
                if (requestType != TSBSAMLDataType.sdtNone) {
                    // Redirect signatures are verified only when redirectMessage is marked signed
                    // and a signing certificate is set; the key then comes from that certificate.
                    binding = new TElSAMLRedirectBinding();
                    (!(binding instanceof TElSAMLRedirectBinding) ? null :
                        (TElSAMLRedirectBinding)binding).setVerifySignatures(this.redirectMessage.getSigned() && this.signingCertificate != null);
                    if (
                        (!(binding instanceof TElSAMLRedirectBinding) ? null :
                            (TElSAMLRedirectBinding)binding).getVerifySignatures()) {
                        (!(binding instanceof TElSAMLRedirectBinding) ? null :
                            (TElSAMLRedirectBinding)binding).setKeyMaterial(this.signingCertificate.getCertificate().getKeyMaterial());
                    }
                    // 8 for redirect, 16 for POST and 2 for SOAP are the flags mapped to
                    // bindingType by SamlBindings.bindingToIndex below.
                    bindingFlag = 8;
                } else {
                    requestType = TElSAMLPOSTBinding.detect(SBStrUtils.strToUTF8(this.requestData), localName);
                    if (requestType != TSBSAMLDataType.sdtNone) {
                        binding = new TElSAMLPOSTBinding();
                        (!(binding instanceof TElSAMLPOSTBinding) ? null :
                            (TElSAMLPOSTBinding)binding).setMode(
                            SamlBindings.toPostMode(this.postMessage.getMode()));
                        bindingFlag = 16;
                    } else {
                        requestType = TElSAMLSOAPBinding.detect(this.requestData, localName);
                        if (requestType != TSBSAMLDataType.sdtNone) {
                            binding = new TElSAMLSOAPBinding();
                            bindingFlag = 2;
                        }
                    }
                }
                // Input no binding recognises fails here when binding detection is required.
                if (binding == null) {
                    throw new XmlSecurityException(30408706, "Invalid binding type");
                }
                // Requests and responses come back as encoded text in enc; an artifact comes back
                // as bytes and skips XML parsing.
                if (requestType == TSBSAMLDataType.sdtRequest) {
                    enc = binding.loadRequest(this.requestData);
                } else if (requestType == TSBSAMLDataType.sdtResponse) {
                    enc = binding.loadResponse(this.requestData);
                } else if (requestType == TSBSAMLDataType.sdtArtifact) {
                    artifactData = binding.loadArtifact(this.requestData);
                }
                // Redirect fields are copied as URL to uri, encoding to value, relay state to type
                // and signature algorithm to target.
                if ((binding instanceof TElSAMLRedirectBinding)) {
                    this.redirectMessage.setUri((!(binding instanceof TElSAMLRedirectBinding) ? null :
                        (TElSAMLRedirectBinding)binding).getURL());
                    this.redirectMessage.setValue((!(binding instanceof TElSAMLRedirectBinding) ? null :
                        (TElSAMLRedirectBinding)binding).getEncoding());
                    this.redirectMessage.setType((!(binding instanceof TElSAMLRedirectBinding) ? null :
                        (TElSAMLRedirectBinding)binding).getRelayState());
                    this.redirectMessage.setTarget((!(binding instanceof TElSAMLRedirectBinding) ? null :
                        (TElSAMLRedirectBinding)binding).getSignatureAlg());
                } else if ((binding instanceof TElSAMLPOSTBinding)) {
                     this.postMessage.setURL((!(binding instanceof TElSAMLPOSTBinding) ? null :
                         (TElSAMLPOSTBinding)binding).getURL());
                     this.postMessage.setRelayState((!(binding instanceof TElSAMLPOSTBinding) ? null :
                         (TElSAMLPOSTBinding)binding).getRelayState());
                     this.postMessage.setBody((!(binding instanceof TElSAMLPOSTBinding) ? null :
                         (TElSAMLPOSTBinding)binding).getBody());
                 }
                // The binding is recorded before the XML is parsed, so these fields hold values
                // even if parsing then fails.
                this.bindingType = SamlBindings.bindingToIndex((short)bindingFlag);
                this.bindingCode = SamlBindings.dataTypeCode(requestType);
                this.messageText = localName.value;
                if (requestType == TSBSAMLDataType.sdtArtifact) {
                    this.rawBytes = artifactData;
                    // The artifact bytes are decoded into artifactHolder, and rawBytes keeps them
                    // for readSetting("Body").
                    TElSAMLArtifact artifactObject = new TElSAMLArtifact();
                        try {
                            artifactObject.loadFromBuffer(artifactData);

                            this.artifactHolder.loadFrom(artifactObject);
                        } finally {
                            CoreUtils.ignore(artifactObject);
                        }
                    // An artifact carries no XML document to parse.
                    return;
                } else {
                    // The decoded payload becomes the parser input as UTF-8 bytes.
                    this.rawBytes = ((byte[])SBStrUtils.strToUTF8(enc));
                }
            } else {
                // Without binding detection the binding fields are zeroed and requestData is
                // parsed as XML directly.
                this.bindingType = 0;
                this.bindingCode = 0;
                this.messageText = "";
                this.rawBytes = ((byte[])SBStrUtils.strToUTF8(this.requestData));
            }
            this.document = new TElXMLDOMDocument();

            try
            {
                TElMemoryStream stream = new TElMemoryStream();
                try {
                    byte[] rawBytes = this.rawBytes;
                    // A null rawBytes writes zero bytes; the stream is rewound before loading so
                    // the parser reads from the start.
                    stream.write(rawBytes, 0, rawBytes != null ? rawBytes.length : 0);

                    stream.setPosition(0L);
                    this.document.loadFromStream(stream);
                } finally {
                    CoreUtils.ignore(stream);
                }

                // The root local name decides the message class when no binding reported a data
                // type.
                this.localName = this.document.getDocumentElement().getLocalName();
                // Ten request names mark a request and four response names mark a response; any
                // other root name is rejected. For example a root named LogoutResponse sets
                // sdtResponse.
                if (requestType == TSBSAMLDataType.sdtNone) {
                    if ((!SBStrUtils.stringEquals(this.localName, "AssertionIDRequest")) &&
                        (!SBStrUtils.stringEquals(this.localName, "SubjectQuery")) &&
                        (!SBStrUtils.stringEquals(this.localName, "AuthnQuery")) &&
                        (!SBStrUtils.stringEquals(this.localName, "AttributeQuery")) &&
                        (!SBStrUtils.stringEquals(this.localName, "AuthzDecisionQuery")) &&
                        (!SBStrUtils.stringEquals(this.localName, "AuthnRequest")) &&
                        (!SBStrUtils.stringEquals(this.localName, "ManageNameIDRequest")) &&
                        (!SBStrUtils.stringEquals(this.localName, "NameIDMappingRequest")) &&
                        (!SBStrUtils.stringEquals(this.localName, "LogoutRequest")) &&
                        (!SBStrUtils.stringEquals(this.localName, "ArtifactResolve"))) {
                        if ((SBStrUtils.stringEquals(this.localName, "Response")) ||
                            (SBStrUtils.stringEquals(this.localName, "LogoutResponse")) ||
                            (SBStrUtils.stringEquals(this.localName, "ArtifactResponse")) ||
                            (SBStrUtils.stringEquals(this.localName, "NameIDMappingResponse"))) {
                            requestType = TSBSAMLDataType.sdtResponse;
                        } else {
                            throw new XmlSecurityException(30408709, "Invalid input data");
                        }
                    } else {
                        requestType = TSBSAMLDataType.sdtRequest;
                    }
                }
                // A request root is read as TElSAMLRequestAbstractType, and every other case as
                // TElSAMLResponseElement.
                this.element = (requestType == TSBSAMLDataType.sdtRequest) ? TElSAMLRequestAbstractType.getInstance(this.document) : TElSAMLResponseElement.getInstance(this.document);
                 if (this.element == null) {
                     throw new XmlSecurityException(30408709, "Invalid input data");
                 }
                // First pass reads the header without a handler, second pass validates with it.
                this.element.setHandler(null);
                this.element.loadFromXML(this.document.getDocumentElement());
                loadRequestHeader(this.element);

                if (this.signatureVerification) {
                    (this.element).setHandler(this.signatureHandler);
                }
                // The element is cleared before the second load so data from the first pass is not
                // merged with the handler-driven pass.
                this.element.clear();
                this.element.loadFromXML(this.document.getDocumentElement());
                // loadMessage runs only after both passes succeed; it sets messageKind and the
                // kind-specific holders.
                loadMessage(this.element);
            } finally {
                clearSettings(); }
        } catch (Exception e) {
            // On any failure, including the XmlSecurityException thrown inside, element and
            // document are dropped and the exception is wrapped again before leaving.
            CoreUtils.ignore(this.element);
            CoreUtils.ignore(this.document);
            this.element = null; this.document = null;
            throw new XmlSecurityException(e);
        }
    }

    public String getInResponseTo()
    {
        return this.inResponseTo;
    }

    public void loadFromFile(String fileName)
    {
        try {
            InputStream stream;
            // The stream is opened outside the inner try, so a failure to open skips the close
            // call.
            stream = CoreUtils.openInput(fileName);
            try {
                loadFromStream(stream);
            } finally {
                // Closing runs whether or not parsing succeeds; an exception from close replaces
                // one from loadFromStream.
                stream.close();
            }
        } catch (IOException e) {
            // An IOException from opening, reading or closing leaves this method unchanged and
            // undeclared, through rethrow.
            throw rethrow(e);
        }
    }

    public String getDestination()
    {
        return this.destination;
    }

    public String getLocalName()
    {
        return this.localName;
    }

    public String getIssuer()
    {
        // Issuer of the root message, set by both header readers.
        return this.issuerHolder.toString();
    }

    public CertificateWrapper getCertificate()
    {
        return this.certificate;
    }

    public SamlManageNameIdRequest getManageNameIdRequest()
    {
        return this.manageNameIdRequest;
    }

    public SamlSubjectConfirmationSettings getSubjectConfirmations()
    {
        // Returns the shared list, refilled by every loaded assertion.
        return this.subjectConfirmationsCopy;
    }

    public String getSubjectNameText()
    {
        return this.subjectName.toString();
    }

    public String getIssueInstant()
    {
        return this.issueInstant;
    }

    public SamlConditionDataFactory getConditionsList()
    {
        return this.conditionsCopy;
    }

    public SamlAssertionIdRequestData getAssertionIdRequest()
    {
        return this.assertionIdRequest;
    }

    public String getConsent()
    {
        return this.consent;
    }

    public String getVersion()
    {
        return this.version;
    }

    public SamlAttributeItem getAttributeQueries()
    {
        return this.attributeQueriesCopy;
    }

    public SamlStatementItem getStatementsList()
    {
        return this.statementsCopy;
    }

    public SamlConditionDataFactory getAuthnConditions()
    {
        return this.authnConditionsCopy;
    }

    public SamlLogoutRequest getLogoutRequest()
    {
        return this.logoutRequest;
    }

    public String getRequestId()
    {
        return this.requestId;
    }

    public boolean isSignatureVerification()
    {
        return this.signatureVerification;
    }

    public SamlAuthnQueryData getAuthnQuery()
    {
        return this.authnQuery;
    }

    @Override
    public final void tsbsamlCertValidatorFinishedEventCallback(TObject sender, TElX509CertificateValidator validator, TElX509Certificate certificate, TSBCertificateValidity validity, int depth)
    {
        // Hands each finished certificate validator back to the chain builder in settings.
        this.settings.getChainBuilder().attachDefaultValidator(validator);
    }

    @Override
    public final TElX509CertificateValidator tsbsamlCertValidatorPreparedEventCallback(TObject sender, TElX509CertificateValidator validator, TElX509Certificate certificate)
    {
        // Applies the settings stores and options to the validator, then attaches the chain
        // builder, and returns the same validator so the signature handler keeps using it.
        this.settings.configureValidator(validator);

        this.settings.getChainBuilder().attachToValidator(validator);
        return validator;
    }

    @Override
    public final void tsbsamlxmlSignatureFoundEventCallback(TObject sender, String elementID, byte[] elementHash, byte[] signatureHash, boolean referenceValidityDetailResult, TSBBoolean referenceValidityFullResult, TSBBoolean cancel)
    {
        if (this.listener != null) {
            // The two in-out flags are boxed in one-element arrays so the listener can change
            // them; their values are written back after the call, letting the listener override
            // the reference result or cancel.
            boolean[] refValidFull =
                CoreUtils.singletonBooleanArray(referenceValidityFullResult.value);
            boolean[] cancelRef =
                CoreUtils.singletonBooleanArray(cancel.value);
            this.listener.fireSignatureFound(elementID, elementHash, signatureHash, referenceValidityDetailResult, refValidFull, cancelRef);
            referenceValidityFullResult.value =
                CoreUtils.unpackBoolean(refValidFull);
            cancel.value = CoreUtils.unpackBoolean(cancelRef);
        }
    }

    @Override
    public final void tsbsamlxmlSignatureValidatedEventCallback(TObject sender, String elementID, byte[] elementHash, byte[] signatureHash, int signatureValidityCode)
    {
        if (this.listener != null) {
            // Forwards the validity code unchanged; nothing is stored on this object.
            this.listener.fireSignatureValidated(elementID, elementHash, signatureHash, signatureValidityCode);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast lets T be inferred as an unchecked type at the call site; the
        // RuntimeException return type lets callers write throw rethrow(e) so the compiler treats
        // that path as ending.
        throw (T)thrown;
    }

    /**
     * Codec subclass with a protected constructor; its single shared INSTANCE decodes the "Body"
     * setting in readSetting.
     */
    public static class Defaults
        extends SamlNameIdParser.NameIdCodec
    {
        public static final Defaults INSTANCE =
            new Defaults();

        protected Defaults()
        {
        }
    }
}
