package app.signing;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBInteger;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLAdviceElement;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLArtifactResponseElement;
import obnorix.SAMLCommon.TElSAMLAssertionElement;
import obnorix.SAMLCommon.TElSAMLAssertionIDRefElement;
import obnorix.SAMLCommon.TElSAMLAssertionIDRequestElement;
import obnorix.SAMLCommon.TElSAMLAssertionType;
import obnorix.SAMLCommon.TElSAMLAssertionURIRefElement;
import obnorix.SAMLCommon.TElSAMLAttributeElement;
import obnorix.SAMLCommon.TElSAMLAttributeQueryElement;
import obnorix.SAMLCommon.TElSAMLAttributeStatementElement;
import obnorix.SAMLCommon.TElSAMLAuthnQueryElement;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLAuthzDecisionQueryElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLConditionsElement;
import obnorix.SAMLCommon.TElSAMLEncryptedAssertionElement;
import obnorix.SAMLCommon.TElSAMLEncryptionHandler;
import obnorix.SAMLCommon.TElSAMLEvidenceElement;
import obnorix.SAMLCommon.TElSAMLIDPListElement;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.SAMLCommon.TElSAMLManageNameIDRequestElement;
import obnorix.SAMLCommon.TElSAMLManageNameIDResponseElement;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TElSAMLNameIDMappingRequestElement;
import obnorix.SAMLCommon.TElSAMLNameIDMappingResponseElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLResponseElement;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLScopingElement;
import obnorix.SAMLCommon.TElSAMLSecurityHandler;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLStatementAbstractType;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TElSAMLSubjectConfirmationElement;
import obnorix.SAMLCommon.TElSAMLSubjectElement;
import obnorix.SAMLCommon.TElSAMLSubjectQueryElement;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XMLSecurity.SBXMLSec;

/**
 * Overrides the inherited applySetting and readSetting to add four signature tags. Inherits the
 * text field, which the constructor sets to empty.
 */
public class SamlMessageBuilder extends SamlNameIdParser
{
	/**
	 * Zero means raw XML output. In serializeArtifact, 1 selects SOAP, 3 and 5 select redirect (5
	 * also writes an artifact) and 4 selects POST. Any other nonzero value fails there.
	 */
	protected int bindingType;
	/**
	 * Not owned here: it is the assertion list inside the current request or response. It is null
	 * whenever the element type has no such list, and setOutputType resets it for every new
	 * element.
	 */
	protected ArrayList assertions;
	/**
	 * When null or empty, writeTo buffers through a TElMemoryStream. Otherwise it uses a
	 * TElTempFileStream at this path.
	 */
	protected String tempFilePath;
	protected TimestampEvents owner;
	protected String inResponseTo;
	/**
	 * conditionList is the owned collection that fillAssertion reads. conditions is the reference
	 * the getter exposes, and setConditions(null) makes it null while leaving conditionList empty.
	 * The later pairs (statements, attributes, confirmations and others) follow the same
	 * owned/exposed scheme.
	 */
	protected SamlConditionDataFactory conditionList;
	protected SamlConditionDataFactory conditions;
	/**
	 * In the redirect binding, its URI becomes the URL and its type the relay state. Its encrypted
	 * flag sets force-sign, its target sets the signature algorithm and its value sets the
	 * encoding. Its required flag allows key material from the decryption certificate.
	 */
	protected SamlSessionData redirectOptions;
	protected String destination;
	/**
	 * Despite its name, this holds the name ID of an assertion's Subject. It is read and written
	 * through getSubjectId and setSubjectId.
	 */
	protected SamlIdentifier assertionIssuer;
	protected SamlStatementItem statements;
	protected SamlStatementItem statementsCopy;
	protected SamlSubjectConfirmationSettings confirmations;
	protected SamlSubjectConfirmationSettings confirmationsCopy;
	protected SamlIdpEntryItem idpEntries;
	protected SamlIdpEntryItem idpEntriesCopy;
	/**
	 * Issuer written into the request or status-response header by fillRequest and
	 * fillStatusResponse.
	 */
	protected SamlIdentifier issuer;
	protected CertificateWrapper signingCertificate;
	protected SamlManageNameIdRequest manageNameIdRequest;
	protected SamlSubjectConfirmationSettings subjectConfirmations;
	protected SamlSubjectConfirmationSettings subjectConfirmationsCopy;
	/**
	 * Parsed with CoreUtils.parseDate when set. An empty value makes the header use the current
	 * UTC time.
	 */
	protected String issueInstant;
	protected SamlAssertionIdRequestData assertionIdRequest;
	protected String consent;
	protected String version;
	protected SamlAttributeItem attributes;
	protected SamlAttributeItem attributesCopy;
	protected SamlConditionDataFactory authnConditions;
	protected SamlConditionDataFactory authnConditionsCopy;
	protected SamlLogoutRequest logoutRequest;
	/**
	 * Used as the ID of both requests and responses. An empty value makes SBXMLSAMLCore generate a
	 * fresh ID each time the element is built.
	 */
	protected String requestId;
	protected SamlAuthnQueryData authnQuery;
	protected String artifact;
	/**
	 * The Issuer of each assertion. fillAssertion throws if it is empty, and it is exposed through
	 * getAssertionIssuer and setAssertionIssuer.
	 */
	protected SamlIdentifier subjectIssuer;
	/**
	 * Zero means no element has been chosen, and setOutputType rejects zero. Values 1 to 10 build
	 * request elements and 11 builds a status response.
	 */
	protected int outputType;
	/**
	 * Drives createAssertion and fillAssertion: getTtl selects the assertion kind, and its other
	 * getters supply the ID, instant, validity bounds, version and signed flag.
	 */
	protected SamlRequestData assertionSpec;
	protected SamlNameIdMappingRequest nameIdMappingRequest;
	protected AuthzDecisionQuery authzQuery;
	protected SamlArtifactData artifactResolve;
	protected CertificateWrapper decryptionCertificate;
	protected SamlStatusResponseData statusResponse;
	protected SamlAuthnRequest authnRequestBuilder;
	protected boolean signRequest;
	protected SamlSessionInfo bindingParams;
	protected SamlAttributeItem attributeList;
	protected SamlAttributeItem attributeListCopy;
	protected CertificateWrapper encryptionCertificate;
	/**
	 * When true, non-binding output is written by the DOM document's own save methods instead of
	 * through a UTF-8 outer-XML string.
	 */
	protected boolean streamDocument;
	/**
	 * Subject name ID for query and AuthnRequest elements. This is separate from assertionIssuer,
	 * which is used inside assertions.
	 */
	protected SamlIdentifier subject;
	/**
	 * Created in setOutputType only when certificates are present, then handed to the signature
	 * handler. writeTo and writeToFile set this field back to null after every write.
	 */
	protected TElMemoryCertStorage certStorage;
	protected CertificateWrapperList certificates;
	protected CertificateWrapperList certificatesCopy;
	/**
	 * Both handlers are replaced on every setOutputType call. The encryption handler is passed to
	 * each saveTo, writeTo and toAttribute call that builds content.
	 */
	protected TElSAMLSecurityHandler encryptionHandler;
	protected TElSAMLSecurityHandler signatureHandler;
	/**
	 * After a successful setOutputType exactly one of request and response is non-null.
	 * checkDocumentCreated and the writers rely on this.
	 */
	protected TElSAMLRequestAbstractType request;
	protected TElSAMLStatusResponseType response;
	
	public SamlMessageBuilder(Object ownerObj, Object target)
	{
		super(ownerObj, target);
		// The owner stays null unless ownerObj is a TimestampEvents.
		if ((ownerObj instanceof TimestampEvents))
		{
			owner = ((TimestampEvents)((ownerObj instanceof TimestampEvents) ? ownerObj : null));
		}
		inResponseTo = "";
		// Both names start as the same object, so getConditions returns the owned list until
		// setConditions(null) separates them.
		conditions = (conditionList = new SamlConditionDataFactory());
		redirectOptions = new SamlSessionData();
		destination = "";
		assertionIssuer = new SamlIdentifier();
		statements = new SamlStatementItem();
		statementsCopy = statements;
		confirmations = new SamlSubjectConfirmationSettings();
		confirmationsCopy = confirmations;
		idpEntries = new SamlIdpEntryItem();
		idpEntriesCopy = idpEntries;
		issuer = new SamlIdentifier();
		signingCertificate = null;
		manageNameIdRequest = new SamlManageNameIdRequest();
		subjectConfirmations = new SamlSubjectConfirmationSettings();
		subjectConfirmationsCopy = subjectConfirmations;
		issueInstant = "";
		subject = new SamlIdentifier();
		assertionIdRequest = new SamlAssertionIdRequestData();
		consent = "";
		// Default protocol version written by fillRequest and fillStatusResponse unless setVersion
		// changes it.
		version = "2.0";
		attributes = new SamlAttributeItem();
		attributesCopy = attributes;
		authnConditions = new SamlConditionDataFactory();
		authnConditionsCopy = authnConditions;
		logoutRequest = new SamlLogoutRequest();
		requestId = "";
		authnQuery = new SamlAuthnQueryData();
		artifact = "";
		subjectIssuer = new SamlIdentifier();
		// With outputType 0 and no element, checkDocumentCreated makes every write throw until
		// setOutputType succeeds.
		outputType = 0;
		assertionSpec = new SamlRequestData();
		nameIdMappingRequest = new SamlNameIdMappingRequest();
		authzQuery = new AuthzDecisionQuery();
		confirmations = new SamlSubjectConfirmationSettings();
		confirmationsCopy = confirmations;
		artifactResolve = new SamlArtifactData();
		decryptionCertificate = null;
		statusResponse = new SamlStatusResponseData();
		authnRequestBuilder = new SamlAuthnRequest();
		signRequest = false;
		bindingParams = new SamlSessionInfo();
		attributeList = new SamlAttributeItem();
		attributeListCopy = attributeList;
		encryptionCertificate = null;
		streamDocument = false;
		text = "";
		certStorage = null;
		certificates = new CertificateWrapperList();
		certificatesCopy = certificates;
		encryptionHandler = null;
		signatureHandler = null;
		request = null;
		response = null;
	}
	
	public String getArtifact()
	{
		return artifact;
	}
	
	/**
	 * Returns the text form of subjectIssuer, the assertion Issuer that setAssertionIssuer parses
	 * into.
	 */
	public String getAssertionIssuer()
	{
		return subjectIssuer.toString();
	}
	
	public int getOutputType()
	{
		return outputType;
	}
	
	public int getBindingType()
	{
		return bindingType;
	}
	
	public SamlRequestData getAssertionSpec()
	{
		return assertionSpec;
	}
	
	public SamlNameIdMappingRequest getNameIdMappingRequest()
	{
		return nameIdMappingRequest;
	}
	
	public AuthzDecisionQuery getAuthzQuery()
	{
		return authzQuery;
	}
	
	public SamlArtifactData getArtifactResolve()
	{
		return artifactResolve;
	}
	
	public CertificateWrapper getDecryptionCertificate()
	{
		return decryptionCertificate;
	}
	
	public SamlStatusResponseData getStatusResponse()
	{
		return statusResponse;
	}
	
	public SamlAuthnRequest getAuthnRequestBuilder()
	{
		return authnRequestBuilder;
	}
	
	public boolean isSignRequest()
	{
		return signRequest;
	}
	
	public SamlSessionInfo getBindingParams()
	{
		return bindingParams;
	}
	
	/**
	 * Returns the exposed reference, which is null after setAttributeListValue(null) even though
	 * attributeList itself still exists.
	 */
	public SamlAttributeItem getAttributeList()
	{
		return attributeListCopy;
	}
	
	public int getAssertionCount()
	{
		// A missing list counts as zero, for example before setOutputType or when the output type
		// holds no assertions.
		return (assertions == null) ? 0 : assertions.getCount();
	}
	
	public CertificateWrapper getEncryptionCertificate()
	{
		return encryptionCertificate;
	}
	
	public boolean isStreamDocument()
	{
		return streamDocument;
	}
	
	public CertificateWrapperList getCertificatesCopy()
	{
		return certificatesCopy;
	}
	
	public String getCanonicalizationMethodUri()
	{
		// The signature settings live on the signature handler. Before setOutputType creates one,
		// this returns an empty string, and isSignatureAfterIssuer returns true.
		if ((signatureHandler instanceof TElSAMLSignatureHandler))
		{
			return SBXMLUtils.canonicalizationMethodToURI(((signatureHandler instanceof TElSAMLSignatureHandler) ? (TElSAMLSignatureHandler)signatureHandler : null).getCanonicalizationMethod());
		}
		return "";
	}
	
	public boolean isSignatureAfterIssuer()
	{
		if ((signatureHandler instanceof TElSAMLSignatureHandler))
		{
			return ((signatureHandler instanceof TElSAMLSignatureHandler) ? (TElSAMLSignatureHandler)signatureHandler : null).getSignatureAfterIssuer();
		}
		return true;
	}
	
	public String getSignatureMethodUri()
	{
		if ((signatureHandler instanceof TElSAMLSignatureHandler))
		{
			return SBXMLSec.signatureMethodToURI(((signatureHandler instanceof TElSAMLSignatureHandler) ? (TElSAMLSignatureHandler)signatureHandler : null).getSignatureMethod());
		}
		return "";
	}
	
	public String getDigestMethodUri()
	{
		if ((signatureHandler instanceof TElSAMLSignatureHandler))
		{
			return SBXMLSec.digestMethodToURI(((signatureHandler instanceof TElSAMLSignatureHandler) ? (TElSAMLSignatureHandler)signatureHandler : null).getDigestMethod());
		}
		return "";
	}
	
	public byte[] toBytes()
	{
		// Routes through writeTo, so the same binding, streaming and temp-file rules apply. It
		// throws if no element has been built.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		writeTo(stream);
		return stream.toByteArray();
	}
	
	public String toXmlString()
	{
		// Decodes the bytes from writeTo as UTF-8. For a nonzero bindingType this is the binding's
		// output rather than bare XML.
		return SBStrUtils.utf8ToStr(toBytes());
	}
	
	public int addAssertion()
	{
		try
		{
			// An AuthzDecisionQuery holds assertions inside Evidence. The first call creates
			// Evidence and points assertions at its list, and later calls find Evidence present
			// and skip this step.
			if (((request != null) && ((request instanceof TElSAMLAuthzDecisionQueryElement))) && (((request instanceof TElSAMLAuthzDecisionQueryElement) ? (TElSAMLAuthzDecisionQueryElement)request : null).getEvidence() == null))
			{
				((request instanceof TElSAMLAuthzDecisionQueryElement) ? (TElSAMLAuthzDecisionQueryElement)request : null).setEvidence(new TElSAMLEvidenceElement());
				assertions = ((request instanceof TElSAMLAuthzDecisionQueryElement) ? (TElSAMLAuthzDecisionQueryElement)request : null).getEvidence().getAssertions();
			}
			
			if (assertions == null)
			{
				// Reached when no element exists, or when the element type, such as an
				// ArtifactResponse or a plain request, exposes no assertion list.
				throw new XmlSecurityException(30408711, "Document not created or assertions are not supported for selected output type");
			}
			
			return assertions.add_2(createAssertion());
		}
		catch (Throwable error)
		{
			// Every failure, checked or not, leaves through rethrow with its original type. The
			// throw keyword only tells the compiler that this branch ends.
			throw rethrow(error);
		}
	}
	
	/**
	 * Clears only the inputs used to build assertions; request-level fields and any element
	 * already built are left as they are. It also clears attributeList, which feeds attribute
	 * statements, but not attributes, which feeds attribute queries.
	 */
	public void reset()
	{
		assertionSpec.reset();
		subjectIssuer.reset();
		assertionIssuer.reset();
		subjectConfirmations.clear();
		conditionList.clear();
		statements.clear();
		attributeList.clear();
	}
	
	public void setBindingType(int value)
	{
		bindingType = value;
	}
	
	public void removeAdviceAssertion(int index, int adviceIndex)
	{
		try
		{
			// Unlike removeAssertion, a missing assertion list is an error here.
			if (assertions == null)
			{
				throw new XmlSecurityException(30408711, "Document not created or assertions are not supported for selected output type");
			}
			
			if (index < 0 || index >= assertions.getCount())
			{
				CoreUtils.throwIndexError(index,"Assertion index is out of bounds");
			}
			
			Object assertion = assertions.getItem(index);
			TElSAMLAssertionType assertionType = (assertion instanceof TElSAMLAssertionType) ? (TElSAMLAssertionType)assertion : null;
			// Only a full assertion element can carry Advice. Reference and encrypted assertions
			// fall through without change.
			if ((assertionType instanceof TElSAMLAssertionElement))
			{
				if (adviceIndex < 0 || adviceIndex >= ((assertionType instanceof TElSAMLAssertionElement) ? (TElSAMLAssertionElement)assertionType : null).getAdvice().getAssertionCount())
				{
					CoreUtils.throwIndexError(index,"Advice assertion index is out of bounds");
				}
				
				TElSAMLAdviceElement advice = (((assertionType instanceof TElSAMLAssertionElement) ? (TElSAMLAssertionElement)assertionType : null)).getAdvice();
				advice.removeAssertion(adviceIndex);
				// Once the last advice assertion is gone, the Advice element is detached, so an
				// empty Advice is not serialized.
				if (advice.getAssertionCount() == 0)
				{
					CoreUtils.ignore(advice);
					(((assertionType instanceof TElSAMLAssertionElement) ? (TElSAMLAssertionElement)assertionType : null)).setAdvice(null);
				}
				
			}
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
		
	}
	
	/**
	 * Keeps its own copy of the certificate, and null clears it. The certificate reaches the
	 * signature handler only when setOutputType next builds one.
	 */
	public void setSigningCertificate(CertificateWrapper certificate)
	{
		CoreUtils.ignore(signingCertificate);
		signingCertificate = null;
		if (certificate != null)
		{
			signingCertificate = new CertificateWrapper();
			signingCertificate.copyFrom(certificate);
		}
		
	}
	
	public void setCertificates(CertificateWrapperList value)
	{
		// Passing the reference already exposed, for example
		// setCertificates(getCertificatesCopy()), does nothing, so the list is never copied onto
		// itself. Null empties the owned list and exposes null, which setOutputType treats as no
		// certificates.
		if (value != certificatesCopy)
		{
			CertificateWrapperList newValue = null;
			if (value != null)
			{
				certificates.copyFrom(value);
				newValue = certificates;
			}
			else
			{
				certificates.clear();
				newValue = null;
			}
			
			certificatesCopy = newValue;
		}
		
	}
	
	public void setArtifactResolve(SamlArtifactData value)
	{
		// Stores a copy, and null leaves the field null. serializeArtifact reads this field at
		// write time when bindingType is 5.
		CoreUtils.ignore(artifactResolve);
		artifactResolve = null;
		if (value != null)
		{
			artifactResolve = new SamlArtifactData();
			artifactResolve.copyFrom(value);
		}
		
	}
	
	protected void copyConditions(SamlConditionDataFactory aSource, TElSAMLConditionsElement aDest)
	{
		SamlConditionData source;
		// The destination is cleared first, so repeated calls replace conditions rather than
		// appending. Entries are converted with toCondition in source order.
		aDest.clear();
		int i = 0;
		for (int stop = aSource.count(); i != stop; ++i)
		{
			source = ((aSource.fetch(i) instanceof SamlConditionData) ? (SamlConditionData)aSource.fetch(i) : null);
			aDest.addCondition(source.toCondition());
		}
	}
	
	public void setConditions(SamlConditionDataFactory value)
	{
		// After setConditions(null), conditionList is empty, so fillAssertion adds no Conditions
		// element to new assertions.
		if (value != conditions)
		{
			SamlConditionDataFactory newValue = null;
			if (value != null)
			{
				conditionList.copyFrom(value);
				newValue = conditionList;
			}
			else
			{
				conditionList.clear();
				newValue = null;
			}
			
			conditions = newValue;
		}
		
	}
	
	public void setStatements(SamlStatementItem value)
	{
		if (value != statementsCopy)
		{
			SamlStatementItem newValue = null;
			if (value != null)
			{
				statements.copyFrom(value);
				newValue = statements;
			}
			else
			{
				statements.clear();
				newValue = null;
			}
			
			statementsCopy = newValue;
		}
		
	}
	
	public void setAttributes(SamlAttributeItem value)
	{
		if (value != attributesCopy)
		{
			SamlAttributeItem newValue = null;
			if (value != null)
			{
				attributes.copyFrom(value);
				newValue = attributes;
			}
			else
			{
				attributes.clear();
				newValue = null;
			}
			
			attributesCopy = newValue;
		}
		
	}
	
	protected void fillSubject(SamlIdentifier id, BaseItemList subConfirmations, TElSAMLSubjectElement dest) throws Throwable
	{
		SamlSubjectConfirmationData subConf = null;
		// An empty identifier adds no NameID. Each confirmation still becomes its own
		// SubjectConfirmation, added in list order.
		if (!id.isEmpty())
		{
			dest.setID(new TElSAMLNameIDElement());
			id.saveTo(dest.getID(), encryptionHandler);
		}
		
		int i = 0;
		for (int stop = subConfirmations.count(); i != stop; ++i)
		{
			TElSAMLSubjectConfirmationElement tempElement = dest.getSubjectConfirmation(dest.addSubjectConfirmation());
			subConf = ((subConfirmations.fetch(i) instanceof SamlSubjectConfirmationData) ? (SamlSubjectConfirmationData)subConfirmations.fetch(i) : null);
			subConf.writeTo(tempElement, encryptionHandler);
		}
	}
	
	public void setIdpEntries(SamlIdpEntryItem value)
	{
		if (value != idpEntriesCopy)
		{
			SamlIdpEntryItem newValue = null;
			if (value != null)
			{
				idpEntries.copyFrom(value);
				newValue = idpEntries;
			}
			else
			{
				idpEntries.clear();
				newValue = null;
			}
			
			idpEntriesCopy = newValue;
		}
		
	}
	
	public void setConfirmations(SamlSubjectConfirmationSettings value)
	{
		if (value != confirmationsCopy)
		{
			SamlSubjectConfirmationSettings newValue = null;
			if (value != null)
			{
				confirmations.copyFrom(value);
				newValue = confirmations;
			}
			else
			{
				confirmations.clear();
				newValue = null;
			}
			
			confirmationsCopy = newValue;
		}
		
	}
	
	public void writeTo(OutputStream output)
	{
		try
		{
			// A write needs an element built by setOutputType. Without one this throws before any
			// output is produced.
			checkDocumentCreated();
			Throwable exception = null;
			TElStream memoryStream = null;
			TElXMLDOMDocument document = new TElXMLDOMDocument();
			try
			{
				// The request is preferred when set. checkDocumentCreated has already ensured that
				// one of the two is non-null.
				TElXMLCustomElement elem = ((request == null) && (response == null)) ? null : (request != null) ? request : response;
				document.appendChild(elem.saveToXML(document));
				if (bindingType == 0)
				{
					// Without streaming, the root's outer XML is encoded as UTF-8 before the
					// stream opens. With streaming no buffer is made and saveToStream writes
					// instead.
					byte[] docBuffer = (!streamDocument) ? SBStrUtils.strToUTF8(document.getDocumentElement().getOuterXML()) : (byte[])null;
					// The stream wraps output. An empty tempFilePath keeps the data in memory, and
					// a set one stages it in a temporary file.
					memoryStream = (CoreUtils.isNullOrEmpty(tempFilePath)) ? (TElStream)new TElMemoryStream(null, output) : (TElStream)new TElTempFileStream(tempFilePath, output);
					try
					{
						if (streamDocument)
						{
							document.saveToStream(memoryStream);
						}
						else
						{
							memoryStream.write(docBuffer, 0, (docBuffer != null) ? docBuffer.length : 0);
						}
						
					}
					catch (Throwable e)
					{
						// A write failure is kept rather than thrown so the stream is still
						// closed. The failure is rethrown after the finally block below.
						exception = e;
					}
					memoryStream.close();
					CoreUtils.ignore(memoryStream);
				}
				else
				{
					// Any nonzero binding type is serialized by serializeArtifact. An unsupported
					// value fails there before the stream is created.
					byte[] buffer = serializeArtifact(document);
					memoryStream = (CoreUtils.isNullOrEmpty(tempFilePath)) ? (TElStream)new TElMemoryStream(null, output) : (TElStream)new TElTempFileStream(tempFilePath, output);
					try
					{
						memoryStream.write(buffer, 0, (buffer != null) ? buffer.length : 0);
					}
					catch (Throwable e)
					{
						exception = e;
					}
					memoryStream.close();
					CoreUtils.ignore(memoryStream);
				}
				
			}
			catch (Throwable t)
			{
				exception = t;
			}
			finally
			{
				// Runs on success and failure alike, so certStorage is null after every write
				// attempt.
				CoreUtils.ignore(document);
				CoreUtils.ignore(certStorage);
				certStorage = null;
			}
			
			if (exception != null)
			{
				throw exception;
			}
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
	}
	
	@Override
	protected void applySetting(String tag, String value)
	{
		// Tag names match without regard to case; for example "sigmethod" works like "SigMethod".
		// Each value goes to a setter that acts only once setOutputType has created the signature
		// handler, and unknown tags go to the parent class.
		if (CoreUtils.equalsIgnoreCaseNullable(tag, "SigCanonicalizationMethod"))
		{
			setCanonicalizationMethod(ValueCodec.instance.asText(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(tag, "SigAfterIssuer"))
		{
			setSignatureAfterIssuer(ValueCodec.instance.validateBoolean(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(tag, "SigMethod"))
		{
			setSignatureMethod(ValueCodec.instance.asText(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(tag, "SigDigestMethod"))
		{
			setDigestMethod(ValueCodec.instance.asText(value));
		}
		else
		{
			super.applySetting(tag, value);
		}
		
	}
	
	protected void writeFile(String fileName, byte[] buffer)
	{
		try
		{
			// Creates or overwrites fileName and writes the whole buffer; the finally block closes
			// the file even when the write fails.
			FileOutputStream fStream = new FileOutputStream(fileName);
			try
			{
				fStream.write(buffer);
			}
			finally
			{
				fStream.close();
			}
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
		
	}
	
	protected void fillAssertion(TElSAMLAssertionElement assertion) throws Throwable
	{
		// The assertion ID comes from assertionSpec.getRecipient(), or is generated when that is
		// null or empty. The issue instant is parsed from getSessionIndex(), or is the current UTC
		// time.
		assertion.setID(CoreUtils.isNullOrEmpty(assertionSpec.getRecipient()) ? SBXMLSAMLCore.generateID() : assertionSpec.getRecipient());
		assertion.setIssueInstant(CoreUtils.isNullOrEmpty(assertionSpec.getSessionIndex()) ? SBDateUtils.dateTimeUtcNow() : CoreUtils.parseDate(assertionSpec.getSessionIndex()));
		// A Conditions element is made only when conditionList has entries. The NotBefore and
		// NotOnOrAfter bounds, taken from getSubject and getNameQualifier, are set only inside
		// this branch, so without conditions they are not written at all.
		if (conditionList.count() > 0)
		{
			assertion.setConditions(new TElSAMLConditionsElement());
			copyConditions(conditionList, assertion.getConditions());
			if (!CoreUtils.isNullOrEmpty(assertionSpec.getSubject()))
			{
				assertion.getConditions().setNotBefore(CoreUtils.parseDate(assertionSpec.getSubject()));
			}
			
			if (!CoreUtils.isNullOrEmpty(assertionSpec.getNameQualifier()))
			{
				assertion.getConditions().setNotOnOrAfter(CoreUtils.parseDate(assertionSpec.getNameQualifier()));
			}
			
		}
		
		assertion.setVersion(assertionSpec.getVersion());
		assertion.setSigned(assertionSpec.isSigned());
		// The signature handler is attached only to assertions marked signed; unsigned ones carry
		// no handler.
		if (assertion.getSigned())
		{
			assertion.setHandler(signatureHandler);
		}
		
		// The issuer check comes after the ID and conditions are set but before the Issuer is
		// created. A missing issuer therefore aborts with error 30408708, and createAssertion's
		// caller never receives the half-filled assertion.
		if (subjectIssuer.isEmpty())
		{
			throw new XmlSecurityException(30408708, "Assertion issuer is not set");
		}
		
		assertion.setIssuer(new TElSAMLIssuerElement());
		subjectIssuer.saveTo(assertion.getIssuer(), encryptionHandler);
		// A Subject is added only when the subject name ID is set. Its confirmations come from
		// subjectConfirmations, not from confirmations, which serves query subjects.
		if (!assertionIssuer.isEmpty())
		{
			assertion.setSubject(new TElSAMLSubjectElement());
			fillSubject(assertionIssuer, subjectConfirmations, assertion.getSubject());
		}
		
		int count = statements.count();
		int i = 0;
		SamlStatementData stData = null;
		SamlAttributeData attrData = null;
		TElSAMLAttributeElement tempElem = null;
		Object stNative = null;
		if (i < count) {
			do {
				stData = ((statements.fetch(i) instanceof SamlStatementData) ? (SamlStatementData)statements.fetch(i) : null);
				stNative = stData.toStatement(encryptionHandler);
				assertion.addStatement((TElSAMLStatementAbstractType)stNative);
				// Statement type 1 is an attribute statement. Its converted attributes are cleared
				// and rebuilt from attributeList entries whose getIndex equals this statement's
				// position i. Example: with statements [attribute, other, attribute] and
				// attributeList indexes [0, 2, 0], statement 0 receives entries 0 and 2 and
				// statement 2 receives entry 1.
				if (stData.getStatementType() == 1)
				{
					(((stNative instanceof TElSAMLAttributeStatementElement) ? (TElSAMLAttributeStatementElement)stNative : null)).clear();
					int j = 0;
					int jCount = attributeList.count();
					if (j < jCount) {
						do {
							attrData = ((attributeList.fetch(j) instanceof SamlAttributeData) ? (SamlAttributeData)attributeList.fetch(j) : null);
							if (attrData.getIndex() == i)
							{
								tempElem = new TElSAMLAttributeElement();
								attrData.toAttribute(tempElem, encryptionHandler);
								(((stNative instanceof TElSAMLAttributeStatementElement) ? (TElSAMLAttributeStatementElement)stNative : null)).addAttribute(tempElem);
							}
							
							j++;
						} while (j < jCount);
					}
					
				}
				i++;
			} while (i < count);
		}
	}
	
	protected void fillRequest(TElSAMLRequestAbstractType target)
	{
		// Sets the header shared by all request kinds. setOutputType calls it after the
		// element-specific content is written.
		target.setConsent(consent);
		target.setDestination(destination);
		target.setVersion(version);
		target.setID(CoreUtils.isNullOrEmpty(requestId) ? SBXMLSAMLCore.generateID() : requestId);
		target.setIssueInstant(CoreUtils.isNullOrEmpty(issueInstant) ? SBDateUtils.dateTimeUtcNow() : CoreUtils.parseDate(issueInstant));
		target.setIssuer(new TElSAMLIssuerElement());
		issuer.saveTo(target.getIssuer(), encryptionHandler);
		target.setSigned(signRequest);
		// The signature handler is attached only when signRequest is set, and with the same flag
		// fillStatusResponse signs responses.
		if (signRequest)
		{
			target.setHandler(signatureHandler);
		}
		
	}
	
	protected void fillStatusResponse(TElSAMLStatusResponseType target)
	{
		target.setConsent(consent);
		target.setDestination(destination);
		target.setVersion(version);
		// Same header as fillRequest, plus InResponseTo. It uses the same requestId and
		// issueInstant fields, with the same fallbacks for empty values.
		target.setInResponseTo(inResponseTo);
		target.setID(CoreUtils.isNullOrEmpty(requestId) ? SBXMLSAMLCore.generateID() : requestId);
		target.setIssueInstant(CoreUtils.isNullOrEmpty(issueInstant) ? SBDateUtils.dateTimeUtcNow() : CoreUtils.parseDate(issueInstant));
		target.setIssuer(new TElSAMLIssuerElement());
		issuer.saveTo(target.getIssuer(), encryptionHandler);
		target.setSigned(signRequest);
		if (signRequest)
		{
			target.setHandler(signatureHandler);
		}
		
	}
	
	public void setSignRequest(boolean value)
	{
		signRequest = value;
	}
	
	protected byte[] serializeArtifact(TElXMLDOMDocument document)
	{
		try
		{
			byte[] result = null;
			Throwable exception = null;
			TElSAMLBinding binding = null;
			TElSAMLArtifact artifact = null;
			byte[] buffer = null;
			try
			{
				// Selects the binding from bindingType. Any value other than 1, 3, 4 or 5 ends in
				// throwIntError with 30408706, and the finally block below still runs.
				if ((bindingType == 3) || (bindingType == 5))
				{
					binding = new TElSAMLRedirectBinding();
				}
				else
				{
					if (bindingType == 4)
					{
						binding = new TElSAMLPOSTBinding();
						(((binding instanceof TElSAMLPOSTBinding) ? (TElSAMLPOSTBinding)binding : null)).setURL(bindingParams.getURL());
						(((binding instanceof TElSAMLPOSTBinding) ? (TElSAMLPOSTBinding)binding : null)).setMode(SamlBindings.toPostMode(bindingParams.getMode()));
						(((binding instanceof TElSAMLPOSTBinding) ? (TElSAMLPOSTBinding)binding : null)).setRelayState(bindingParams.getRelayState());
						(((binding instanceof TElSAMLPOSTBinding) ? (TElSAMLPOSTBinding)binding : null)).setBody(bindingParams.getBody());
						// The form template is set only when it is non-empty, so an empty or null
						// template leaves the binding's own form in use.
						if ((bindingParams.getFormTemplate() != null ? bindingParams.getFormTemplate().length() : 0) > 0)
						{
							(((binding instanceof TElSAMLPOSTBinding) ? (TElSAMLPOSTBinding)binding : null)).setFormTemplate(bindingParams.getFormTemplate());
						}
						
					}
					else
					{
						if (bindingType == 1)
						{
							binding = new TElSAMLSOAPBinding();
						}
						else
						{
							CoreUtils.throwIntError(30408706, "Invalid SAML binding type: ");
						}
						
					}
					
				}
				
				// The redirect settings apply to both binding types 3 and 5.
				if (((binding instanceof TElSAMLRedirectBinding) ? (TElSAMLRedirectBinding)binding : null) != null)
				{
					(((binding instanceof TElSAMLRedirectBinding) ? (TElSAMLRedirectBinding)binding : null)).setURL(redirectOptions.getUri());
					(((binding instanceof TElSAMLRedirectBinding) ? (TElSAMLRedirectBinding)binding : null)).setRelayState(redirectOptions.getType());
					(((binding instanceof TElSAMLRedirectBinding) ? (TElSAMLRedirectBinding)binding : null)).setForceSign(redirectOptions.getEncrypted());
					if ((redirectOptions.getTarget() != null ? redirectOptions.getTarget().length() : 0) > 0)
					{
						(((binding instanceof TElSAMLRedirectBinding) ? (TElSAMLRedirectBinding)binding : null)).setSignatureAlg(redirectOptions.getTarget());
					}
					
					if ((redirectOptions.getValue() != null ? redirectOptions.getValue().length() : 0) > 0)
					{
						(((binding instanceof TElSAMLRedirectBinding) ? (TElSAMLRedirectBinding)binding : null)).setEncoding(redirectOptions.getValue());
					}
					
					// Key material is given to the binding only when redirectOptions requires it
					// and a decryption certificate has been stored.
					if ((redirectOptions.getRequired()) && (decryptionCertificate != null))
					{
						((binding instanceof TElSAMLRedirectBinding) ? (TElSAMLRedirectBinding)binding : null).setKeyMaterial(decryptionCertificate.getCertificate().getKeyMaterial());
					}
					
					// Type 5 also builds an artifact from artifactResolve, and its bytes become
					// the payload written below.
					if (bindingType == 5)
					{
						artifact = new TElSAMLArtifact();
						artifact.initialize(artifactResolve.getArtifactText());
						artifact.setEndPointIndex((short)artifactResolve.getEndPointIndex());
						artifact.setSourceID(artifactResolve.getSourceId());
						TSBInteger size = new TSBInteger();
						buffer = SBUtils.emptyArray();
						// the first call only reports the required buffer size
						artifact.saveToBuffer(buffer, size);
						// After the first call sets size.value, the buffer is resized to exactly
						// that length, and the second call fills it.
						buffer = CoreUtils.resizeBytes(buffer, size.value);
						artifact.saveToBuffer(buffer, size);
					}
					
				}
				
				// With type 5 the output is the artifact alone and the document is not used.
				// Otherwise outputType 11 is saved as a response and every other type as a
				// request. Each result is encoded as UTF-8.
				if (bindingType == 5) {
					result = SBStrUtils.strToUTF8(binding.saveArtifact(buffer));
				} else if (outputType == 11) {
					result = SBStrUtils.strToUTF8(binding.saveResponse(document));
				} else {
					result = SBStrUtils.strToUTF8(binding.saveRequest(document));
				}
				
			}
			catch (Throwable e)
			{
				// Failures are held so the artifact and binding reach CoreUtils.ignore in the
				// finally block before being rethrown.
				exception = e;
			}
			finally
			{
				if (artifact != null)
				{
					CoreUtils.ignore(artifact);
				}
				
				if (binding != null)
				{
					CoreUtils.ignore(binding);
				}
				
			}
			
			if (exception != null)
			{
				throw exception;
			}
			
			return result;
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
	}
	
	public void bindingsReset()
	{
		// Nothing to do when there is no list or it is empty.
		if (assertions == null || assertions.getCount() == 0)
		{
			return;
		}
		
		int i = 0;
		// Hands each assertion to CoreUtils.ignore and then empties the list. The list belongs to
		// the current element, so that element loses all its assertions.
		for (int upperBound = assertions.getCount(); i != upperBound; ++i)
		{
			Object assertion = assertions.getItem(i);
			CoreUtils.ignore(((assertion instanceof TElSAMLAssertionType) ? (TElSAMLAssertionType)assertion : null));
		}
		
		assertions.clear();
	}
	
	@Override
	protected String readSetting(String tag)
	{
		// Mirrors applySetting. Values come from the current signature handler, so before
		// setOutputType they are empty strings or true.
		if (CoreUtils.equalsIgnoreCaseNullable(tag, "SigCanonicalizationMethod"))
		{
			return ValueCodec.instance.asIs(getCanonicalizationMethodUri());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(tag, "SigAfterIssuer"))
		{
			return ValueCodec.instance.formatBoolean(isSignatureAfterIssuer());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(tag, "SigMethod"))
		{
			return ValueCodec.instance.asIs(getSignatureMethodUri());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(tag, "SigDigestMethod"))
		{
			return ValueCodec.instance.asIs(getDigestMethodUri());
		}
		else
		{
			return super.readSetting(tag);
		}
		
	}
	
	protected void checkDocumentCreated()
	{
		try
		{
			// Both references are null before the first successful setOutputType; each write
			// method checks this first.
			if ((request == null) && (response == null))
			{
				throw new XmlSecurityException(30408711, "New document is not created");
			}
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
		
	}
	
	public void setOutputType(int value)
	{
		try
		{
			// Only zero is rejected before any state changes. Another unsupported value, such as
			// 12, is stored, the old element is dropped, and the final else branch below then
			// throws.
			if (value == 0)
			{
				throw new XmlSecurityException(30408708, "Invalid output content type");
			}
			else
			{
				outputType = value;
			}
			
			// The old list belonged to the element being dropped, so it is cleared before the
			// element is replaced.
			assertions = null;
			CoreUtils.ignore(encryptionHandler);
			CoreUtils.ignore(signatureHandler);
			CoreUtils.ignore(request);
			CoreUtils.ignore(response);
			CoreUtils.ignore(certStorage);
			encryptionHandler = null;
			signatureHandler = null;
			request = null;
			response = null;
			certStorage = null;
			
			// A new encryption handler is made on every call and gets the encryption certificate
			// only if one is stored at this moment.
			encryptionHandler = new TElSAMLEncryptionHandler();
			if (encryptionCertificate != null)
			{
				((encryptionHandler instanceof TElSAMLEncryptionHandler) ? (TElSAMLEncryptionHandler)encryptionHandler : null).setCertificate(encryptionCertificate.getCertificate());
			}
			
			// Reference validation is switched on. Canonicalization, signature and digest settings
			// made on the previous handler do not carry over to this one.
			signatureHandler = new TElSAMLSignatureHandler();
			((signatureHandler instanceof TElSAMLSignatureHandler) ? (TElSAMLSignatureHandler)signatureHandler : null).setValidateReferences(true);
			if (signingCertificate != null)
			{
				(((signatureHandler instanceof TElSAMLSignatureHandler) ? (TElSAMLSignatureHandler)signatureHandler : null)).setCertificate(signingCertificate.getCertificate());
			}
			
			// Builds a certificate store only when the exposed list is non-null and the owned list
			// has entries. Both are empty or null after setCertificates(null).
			if (certificatesCopy != null && certificates.count() > 0)
			{
				certStorage = new TElMemoryCertStorage(null);
				PgpStorageUtils.loadCertList(certificates, certStorage, true);
				(((signatureHandler instanceof TElSAMLSignatureHandler) ? (TElSAMLSignatureHandler)signatureHandler : null)).setCertStorage(certStorage);
			}
			
			// From here the stored fields are written into the new element. writeTo does not rerun
			// these steps, so call setOutputType again after changing them to rebuild the element.
			if (outputType == 1)
			{
				request = new TElSAMLAssertionIDRequestElement();
				assertionIdRequest.saveTo(((request instanceof TElSAMLAssertionIDRequestElement) ? (TElSAMLAssertionIDRequestElement)request : null));
			}
			else if (outputType == 2)
			{
				request = new TElSAMLSubjectQueryElement();
				// A Subject is created only when there is a subject identifier or at least one
				// confirmation. This same test recurs for each query and for AuthnRequest.
				if (!subject.isEmpty() || confirmations.count() > 0)
				{
					((request instanceof TElSAMLSubjectQueryElement) ? (TElSAMLSubjectQueryElement)request : null).setSubject(new TElSAMLSubjectElement());
					fillSubject(subject, confirmations, ((request instanceof TElSAMLSubjectQueryElement) ? (TElSAMLSubjectQueryElement)request : null).getSubject());
				}
				
			}
			else if (outputType == 3)
			{
				request = new TElSAMLAuthnQueryElement();
				if (!subject.isEmpty() || confirmations.count() > 0)
				{
					((request instanceof TElSAMLAuthnQueryElement) ? (TElSAMLAuthnQueryElement)request : null).setSubject(new TElSAMLSubjectElement());
					fillSubject(subject, confirmations, ((request instanceof TElSAMLAuthnQueryElement) ? (TElSAMLAuthnQueryElement)request : null).getSubject());
				}
				
				authnQuery.toAuthnQuery(((request instanceof TElSAMLAuthnQueryElement) ? (TElSAMLAuthnQueryElement)request : null));
			}
			else if (outputType == 4)
			{
				request = new TElSAMLAttributeQueryElement();
				if (!subject.isEmpty() || confirmations.count() > 0)
				{
					((request instanceof TElSAMLAttributeQueryElement) ? (TElSAMLAttributeQueryElement)request : null).setSubject(new TElSAMLSubjectElement());
					fillSubject(subject, confirmations, ((request instanceof TElSAMLAttributeQueryElement) ? (TElSAMLAttributeQueryElement)request : null).getSubject());
				}
				
				// An attribute query gets one attribute per entry of attributes, in order. The
				// separate attributeList feeds assertion attribute statements instead.
				int j = 0;
				Object attr = null;
				int index = 0;
				int upperBound = attributes.count();
				if (j <= upperBound - 1)
				{
					do
					{
						index = ((request instanceof TElSAMLAttributeQueryElement) ? (TElSAMLAttributeQueryElement)request : null).addAttribute();
						attr = attributes.fetch(j);
						((attr instanceof SamlAttributeData) ? (SamlAttributeData)attr : null).toAttribute(((request instanceof TElSAMLAttributeQueryElement) ? (TElSAMLAttributeQueryElement)request : null).getAttribute(index), encryptionHandler);
						j++;
					}
					while (j <= upperBound - 1);
				}
				
			}
			else if (outputType == 5)
			{
				request = new TElSAMLAuthzDecisionQueryElement();
				if (!subject.isEmpty() || confirmations.count() > 0)
				{
					((request instanceof TElSAMLAuthzDecisionQueryElement) ? (TElSAMLAuthzDecisionQueryElement)request : null).setSubject(new TElSAMLSubjectElement());
					fillSubject(subject, confirmations, ((request instanceof TElSAMLAuthzDecisionQueryElement) ? (TElSAMLAuthzDecisionQueryElement)request : null).getSubject());
				}
				
				authzQuery.applyTo(((request instanceof TElSAMLAuthzDecisionQueryElement) ? (TElSAMLAuthzDecisionQueryElement)request : null));
			}
			else if (outputType == 6)
			{
				request = new TElSAMLAuthnRequestElement();
				if (!subject.isEmpty() || confirmations.count() > 0)
				{
					((request instanceof TElSAMLAuthnRequestElement) ? (TElSAMLAuthnRequestElement)request : null).setSubject(new TElSAMLSubjectElement());
					fillSubject(subject, confirmations, ((request instanceof TElSAMLAuthnRequestElement) ? (TElSAMLAuthnRequestElement)request : null).getSubject());
				}
				
				// Scoping and its IDPList are created on the first entry, so an empty idpEntries
				// list leaves the request with no Scoping element.
				int j = 0;
				Object idp = null;
				int index = 0;
				int upperBound = idpEntries.count();
				if (j <= upperBound - 1)
				{
					do
					{
						if (((request instanceof TElSAMLAuthnRequestElement) ? (TElSAMLAuthnRequestElement)request : null).getScoping() == null)
						{
							((request instanceof TElSAMLAuthnRequestElement) ? (TElSAMLAuthnRequestElement)request : null).setScoping(new TElSAMLScopingElement());
							((request instanceof TElSAMLAuthnRequestElement) ? (TElSAMLAuthnRequestElement)request : null).getScoping().setIDPList(new TElSAMLIDPListElement());
						}
						
						index = ((request instanceof TElSAMLAuthnRequestElement) ? (TElSAMLAuthnRequestElement)request : null).getScoping().getIDPList().addIDPEntry();
						idp = idpEntries.fetch(j);
						((idp instanceof SamlIdpEntry) ? (SamlIdpEntry)idp : null).saveTo(((request instanceof TElSAMLAuthnRequestElement) ? (TElSAMLAuthnRequestElement)request : null).getScoping().getIDPList().getIDPEntry(index));
						j++;
					}
					while (j <= upperBound - 1);
				}
				
				// authnRequestBuilder writes its settings first. Each authnConditions entry is
				// then converted with toCondition and added to the request's Conditions element.
				authnRequestBuilder.applyTo(authnConditions, ((request instanceof TElSAMLAuthnRequestElement) ? (TElSAMLAuthnRequestElement)request : null));
				j = 0;
				Object condition = null;
				upperBound = authnConditions.count();
				if (j <= upperBound - 1)
				{
					do
					{
						condition = authnConditions.fetch(j);
						(((request instanceof TElSAMLAuthnRequestElement) ? (TElSAMLAuthnRequestElement)request : null)).getConditions().addCondition(((condition instanceof SamlConditionData) ? (SamlConditionData)condition : null).toCondition());
						j++;
					}
					while (j <= upperBound - 1);
				}
				
			}
			else if (outputType == 7)
			{
				request = new TElSAMLManageNameIDRequestElement();
				manageNameIdRequest.saveTo(((request instanceof TElSAMLManageNameIDRequestElement) ? (TElSAMLManageNameIDRequestElement)request : null), encryptionHandler);
			}
			else if (outputType == 8)
			{
				request = new TElSAMLLogoutRequestElement();
				logoutRequest.saveTo(((request instanceof TElSAMLLogoutRequestElement) ? (TElSAMLLogoutRequestElement)request : null), encryptionHandler);
			}
			else if (outputType == 9)
			{
				request = new TElSAMLNameIDMappingRequestElement();
				nameIdMappingRequest.saveTo(((request instanceof TElSAMLNameIDMappingRequestElement) ? (TElSAMLNameIDMappingRequestElement)request : null), encryptionHandler);
			}
			else if (outputType == 10)
			{
				// The artifact string goes in unchanged; it is separate from artifactResolve,
				// which only binding type 5 uses.
				request = new TElSAMLArtifactResolveElement();
				((request instanceof TElSAMLArtifactResolveElement) ? (TElSAMLArtifactResolveElement)request : null).setArtifact(artifact);
			}
			else if (outputType == 11)
			{
				// Response kind 0 builds a Response, 1 an ArtifactResponse and 2 a
				// NameIDMappingResponse. Only a Response exposes an assertion list below.
				if (statusResponse.getResponseKind() == 0)
				{
					response = new TElSAMLResponseElement();
				}
				else if (statusResponse.getResponseKind() == 1)
				{
					response = new TElSAMLArtifactResponseElement();
				}
				else if (statusResponse.getResponseKind() == 2)
				{
					response = new TElSAMLNameIDMappingResponseElement();
				}
				
				statusResponse.writeTo(response, encryptionHandler);
			}
			else
			{
				throw new XmlSecurityException(30408708, "Invalid output content type");
			}
			
			// The header is filled last, over the element-specific content. An AuthzDecisionQuery
			// exposes assertions only if Evidence already exists; otherwise addAssertion creates
			// it on first use.
			if (request != null)
			{
				fillRequest(request);
				if ((request instanceof TElSAMLAuthzDecisionQueryElement) && ((request instanceof TElSAMLAuthzDecisionQueryElement) ? (TElSAMLAuthzDecisionQueryElement)request : null).getEvidence() != null)
				{
					assertions = ((request instanceof TElSAMLAuthzDecisionQueryElement) ? (TElSAMLAuthzDecisionQueryElement)request : null).getEvidence().getAssertions();
				}
				
			}
			else if (response != null)
			{
				fillStatusResponse(response);
				if ((response instanceof TElSAMLResponseElement))
				{
					assertions = ((response instanceof TElSAMLResponseElement) ? (TElSAMLResponseElement)response : null).getAssertions();
				}
				
			}
			else
			{
				// Reached when kind 11 was chosen with a response kind other than 0, 1 or 2, since
				// neither element was then created.
				throw new XmlSecurityException(30408706, "Invalid output content type");
			}
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
		
	}
	
	public void setDecryptionCertificate(CertificateWrapper certificate)
	{
		// Stores a copy and null clears it. serializeArtifact reads it at write time, not
		// setOutputType.
		CoreUtils.ignore(decryptionCertificate);
		decryptionCertificate = null;
		if (certificate != null)
		{
			decryptionCertificate = new CertificateWrapper();
			decryptionCertificate.copyFrom(certificate);
		}
		
	}
	
	public void setAuthnConditions(SamlConditionDataFactory value)
	{
		// Same owned/exposed scheme. The owned authnConditions is what setOutputType reads when
		// building an AuthnRequest.
		if (value != authnConditionsCopy)
		{
			SamlConditionDataFactory newValue = null;
			if (value != null)
			{
				authnConditions.copyFrom(value);
				newValue = authnConditions;
			}
			else
			{
				authnConditions.clear();
				newValue = null;
			}
			
			authnConditionsCopy = newValue;
		}
		
	}
	
	public void setAttributeListValue(SamlAttributeItem value)
	{
		if (value != attributeListCopy)
		{
			SamlAttributeItem newValue = null;
			if (value != null)
			{
				attributeList.copyFrom(value);
				newValue = attributeList;
			}
			else
			{
				attributeList.clear();
				newValue = null;
			}
			
			attributeListCopy = newValue;
		}
		
	}
	
	public void setSubjectConfirmations(SamlSubjectConfirmationSettings value)
	{
		if (value != subjectConfirmationsCopy)
		{
			SamlSubjectConfirmationSettings newValue = null;
			if (value != null)
			{
				subjectConfirmations.copyFrom(value);
				newValue = subjectConfirmations;
			}
			else
			{
				subjectConfirmations.clear();
				newValue = null;
			}
			
			subjectConfirmationsCopy = newValue;
		}
		
	}
	
	public void setStreamDocument(boolean value)
	{
		streamDocument = value;
	}
	
	protected TElSAMLAssertionType createAssertion() throws Throwable
	{
		TElSAMLAssertionType result = null;
		// getTtl selects the kind. 0 gives an ID reference valued from getDestination, 1 a URI
		// reference valued from getIssuer, 2 a full assertion, and 3 an encrypted assertion tied
		// to the encryption handler. Any other value throws 30408708.
		if (assertionSpec.getTtl() == 0)
		{
			result = new TElSAMLAssertionIDRefElement();
			((result instanceof TElSAMLAssertionIDRefElement) ? (TElSAMLAssertionIDRefElement)result : null).setValue(assertionSpec.getDestination());
		}
		else if (assertionSpec.getTtl() == 1)
		{
			result = new TElSAMLAssertionURIRefElement();
			((result instanceof TElSAMLAssertionURIRefElement) ? (TElSAMLAssertionURIRefElement)result : null).setValue(assertionSpec.getIssuer());
		}
		else if (assertionSpec.getTtl() == 2)
		{
			result = new TElSAMLAssertionElement();
			fillAssertion(((result instanceof TElSAMLAssertionElement) ? (TElSAMLAssertionElement)result : null));
		}
		else if (assertionSpec.getTtl() == 3)
		{
			result = new TElSAMLEncryptedAssertionElement();
			(((result instanceof TElSAMLEncryptedAssertionElement) ? (TElSAMLEncryptedAssertionElement)result : null)).setHandler(encryptionHandler);
			fillAssertion(((result instanceof TElSAMLAssertionElement) ? (TElSAMLAssertionElement)result : null));
		}
		else
		{
			throw new XmlSecurityException(30408708, "Invalid assertion type");
		}
		
		return result;
	}
	
	public void removeAssertion(int index)
	{
		// A missing list is silently accepted here, unlike the add and advice methods, which
		// throw.
		if (assertions == null)
		{
			return;
		}
		
		if (index < 0 || index >= assertions.getCount())
		{
			CoreUtils.throwIndexError(index,"Assertion index is out of bounds");
		}
		
		TElSAMLAssertionType assertionType = null;
		Object assertion = assertions.getItem(index);
		assertionType = ((assertion instanceof TElSAMLAssertionType) ? (TElSAMLAssertionType)assertion : null);
		// The entry is passed to CoreUtils.ignore before being removed, so later entries shift
		// down by one index.
		CoreUtils.ignore(assertionType);
		assertions.removeAt(index);
	}
	
	public void setEncryptionCertificate(CertificateWrapper certificate)
	{
		// Stores a copy and null clears it. It reaches the encryption handler only when
		// setOutputType next runs.
		CoreUtils.ignore(encryptionCertificate);
		encryptionCertificate = null;
		if (certificate != null)
		{
			encryptionCertificate = new CertificateWrapper();
			encryptionCertificate.copyFrom(certificate);
		}
		
	}
	
	public void setSignatureAfterIssuer(boolean value)
	{
		if ((signatureHandler instanceof TElSAMLSignatureHandler))
		{
			((signatureHandler instanceof TElSAMLSignatureHandler) ? (TElSAMLSignatureHandler)signatureHandler : null).setSignatureAfterIssuer(value);
		}
		
	}
	
	public int addAdviceAssertion(int index)
	{
		try
		{
			// Stays -1 when the chosen entry is a reference or an encrypted assertion, since only
			// a full assertion element gets an Advice.
			int result = -1;
			if (assertions == null)
			{
				throw new XmlSecurityException(30408711, "Document not created or assertions are not supported for selected output type");
			}
			
			if (index < 0 || index >= assertions.getCount())
			{
				CoreUtils.throwIndexError(index,"Assertion index is out of bounds");
			}
			
			Object assertion = assertions.getItem(index);
			TElSAMLAssertionType assertionType = (assertion instanceof TElSAMLAssertionType) ? (TElSAMLAssertionType)assertion : null;
			if ((assertionType instanceof TElSAMLAssertionElement))
			{
				// Advice is created on first use, so repeated calls append to one Advice element.
				if ((((assertionType instanceof TElSAMLAssertionElement) ? (TElSAMLAssertionElement)assertionType : null)).getAdvice() == null)
				{
					(((assertionType instanceof TElSAMLAssertionElement) ? (TElSAMLAssertionElement)assertionType : null)).setAdvice(new TElSAMLAdviceElement());
				}
				
				result = ((assertionType instanceof TElSAMLAssertionElement) ? (TElSAMLAssertionElement)assertionType : null).getAdvice().addAssertion(createAssertion());
			}
			
			return result;
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
	}
	
	public String getInResponseTo()
	{
		return inResponseTo;
	}
	
	public void setInResponseTo(String value)
	{
		inResponseTo = value;
	}
	
	public SamlConditionDataFactory getConditions()
	{
		return conditions;
	}
	
	public void clearAdvice(int index)
	{
		try
		{
			if (assertions == null)
			{
				throw new XmlSecurityException(30408711, "Document not created or assertions are not supported for selected output type");
			}
			
			if (index < 0 || index >= assertions.getCount())
			{
				CoreUtils.throwIndexError(index,"Assertion index is out of bounds");
			}
			
			Object assertion = assertions.getItem(index);
			TElSAMLAssertionType assertionType = (assertion instanceof TElSAMLAssertionType) ? (TElSAMLAssertionType)assertion : null;
			// Only full assertion elements are touched. Others are left unchanged without an
			// error.
			if ((assertionType instanceof TElSAMLAssertionElement))
			{
				CoreUtils.ignore((((assertionType instanceof TElSAMLAssertionElement) ? (TElSAMLAssertionElement)assertionType : null)).getAdvice());
				(((assertionType instanceof TElSAMLAssertionElement) ? (TElSAMLAssertionElement)assertionType : null)).setAdvice(null);
			}
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
		
	}
	
	public void setDestination(String value)
	{
		destination = value;
	}
	
	public SamlSessionData getRedirectOptions()
	{
		return redirectOptions;
	}
	
	public void setSubjectId(String value)
	{
		// Parses into assertionIssuer, the name ID of assertion subjects, and not into subject.
		ValueCodec.instance.parseInto(value, assertionIssuer);
	}
	
	public String getDestination()
	{
		return destination;
	}
	
	public void setSubject(String value)
	{
		// Parses into the subject used by query and AuthnRequest elements.
		ValueCodec.instance.parseInto(value, subject);
	}
	
	public void setIssuer(String value)
	{
		// Parses into the issuer written into request and response headers.
		ValueCodec.instance.parseInto(value, issuer);
	}
	
	public String getSubjectId()
	{
		return assertionIssuer.toString();
	}
	
	public void setIssueInstant(String value)
	{
		issueInstant = value;
	}
	
	public SamlStatementItem getStatements()
	{
		return statementsCopy;
	}
	
	public void setConsent(String value)
	{
		consent = value;
	}
	
	public SamlSubjectConfirmationSettings getConfirmations()
	{
		return confirmationsCopy;
	}
	
	public void setVersion(String value)
	{
		version = value;
	}
	
	public SamlIdpEntryItem getIdpEntries()
	{
		return idpEntriesCopy;
	}
	
	public void setRequestId(String value)
	{
		requestId = value;
	}
	
	public String getIssuer()
	{
		return issuer.toString();
	}
	
	public void setArtifact(String value)
	{
		artifact = value;
	}
	
	public String getSubject()
	{
		return subject.toString();
	}
	
	public void setAssertionIssuer(String value)
	{
		// Parses into subjectIssuer, which fillAssertion writes as the assertion Issuer and
		// requires to be set.
		ValueCodec.instance.parseInto(value, subjectIssuer);
	}
	
	public CertificateWrapper getSigningCertificate()
	{
		return signingCertificate;
	}
	
	public void setCanonicalizationMethod(String value)
	{
		// Does nothing for a null or empty URI, or when no signature handler exists yet. The URI
		// is otherwise converted to the handler's method value; setSignatureMethod and
		// setDigestMethod follow the same rule.
		if (((signatureHandler instanceof TElSAMLSignatureHandler)) && (value != null ? value.length() : 0) > 0)
		{
			(((signatureHandler instanceof TElSAMLSignatureHandler) ? (TElSAMLSignatureHandler)signatureHandler : null)).setCanonicalizationMethod(SBXMLUtils.uriToCanonicalizationMethod(value));
		}
		
	}
	
	public SamlManageNameIdRequest getManageNameIdRequestValue()
	{
		return manageNameIdRequest;
	}
	
	public void setSignatureMethod(String value)
	{
		if (((signatureHandler instanceof TElSAMLSignatureHandler)) && (value != null ? value.length() : 0) > 0)
		{
			(((signatureHandler instanceof TElSAMLSignatureHandler) ? (TElSAMLSignatureHandler)signatureHandler : null)).setSignatureMethod(SBXMLSec.uriToSignatureMethod(value));
		}
		
	}
	
	public SamlSubjectConfirmationSettings getSubjectConfirmations()
	{
		return subjectConfirmationsCopy;
	}
	
	public void setDigestMethod(String value)
	{
		if (((signatureHandler instanceof TElSAMLSignatureHandler)) && (value != null ? value.length() : 0) > 0)
		{
			(((signatureHandler instanceof TElSAMLSignatureHandler) ? (TElSAMLSignatureHandler)signatureHandler : null)).setDigestMethod(SBXMLSec.uriToDigestMethod(value));
		}
		
	}
	
	public String getIssueInstant()
	{
		return issueInstant;
	}
	
	/**
	 * Follows writeTo, but writes the file directly without a temp stream. In non-streaming mode
	 * it writes canonical outer XML, so its bytes can differ from what writeTo produces for the
	 * same element.
	 */
	public void writeToFile(String fileName)
	{
		try
		{
			checkDocumentCreated();
			TElXMLDOMDocument document = new TElXMLDOMDocument();
			Throwable exception = null;
			try
			{
				TElXMLCustomElement elem = ((request == null) && (response == null)) ? null : (request != null) ? request : response;
				document.appendChild(elem.saveToXML(document));
				if (bindingType == 0)
				{
					if (!streamDocument)
					{
						writeFile(fileName, SBStrUtils.strToUTF8(document.getDocumentElement().getOuterXMLCanonical((short)1)));
					}
					else
					{
						document.saveToFile(fileName);
					}
					
				}
				else
				{
					// Binding output is built exactly as in writeTo and then written with
					// writeFile.
					writeFile(fileName, serializeArtifact(document));
				}
				
			}
			catch (Throwable e)
			{
				exception = e;
			}
			finally
			{
				// As in writeTo, certStorage is set to null after every attempt.
				CoreUtils.ignore(document);
				CoreUtils.ignore(certStorage);
				certStorage = null;
			}
			
			if (exception != null)
			{
				throw exception;
			}
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
	}
	
	public SamlAssertionIdRequestData getAssertionIdRequest()
	{
		return assertionIdRequest;
	}
	
	public String getConsent()
	{
		return consent;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public SamlAttributeItem getAttributeSet()
	{
		return attributesCopy;
	}
	
	public SamlConditionDataFactory getAuthnConditions()
	{
		return authnConditionsCopy;
	}
	
	public SamlLogoutRequest getLogoutRequest()
	{
		return logoutRequest;
	}
	
	public String getRequestId()
	{
		return requestId;
	}
	
	public SamlAuthnQueryData getAuthnQuery()
	{
		return authnQuery;
	}
	
	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so a checked exception passes through with its type unchanged.
		// The RuntimeException return type lets callers write "throw rethrow(error)" as the end of
		// a branch.
		throw (T) thrown;
	}
	
	/**
	 * Shared singleton used to parse identifier strings and to format setting values, built on the
	 * parent's NameIdCodec.
	 */
	public static class ValueCodec extends SamlNameIdParser.NameIdCodec
	{
		public static final ValueCodec instance = new ValueCodec();
		
		protected ValueCodec()
		{
		}
	}
	
}
