/*
 * Builds XML signatures over the loaded input document, raw input bytes or separate data, and
 * writes the result in place or as a new document. Callers set options, may queue items with
 * submitFile or submitBytes, then call sign, signAsync or exportAsyncState, each of which runs
 * signData with a different pair of flags. signData loads the documents when no use is open,
 * creates a TElXMLSigner, places references and key info, generates and saves the signature, then
 * releases the signer. completeAsyncSign later finishes a signature from an exported async state.
 * While the signer exists, its format callbacks route whitespace and text through the formatter
 * and then to the listener.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.TElXMLFormatElementParams;
import obnorix.XMLSecurity.TElXMLKeyInfoHMACData;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLObject;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TSBXMLFormatElementEvent;
import obnorix.XMLSecurity.TSBXMLFormatTextEvent;
import obnorix.XMLSecurity.TSBXMLRemoteSignEvent;
import obnorix.XMLSecurity.TSBXMLResolveReferenceEvent;

/**
 * Core XML signer implementation.
 */
public class XmlSignComponent extends XmlVerifierComponent implements TSBXMLFormatElementEvent.Callback,
		TSBXMLFormatTextEvent.Callback
{
	/**
	 * Event sink taken from the constructor's first argument when it is an XmlEvents; the report
	 * methods use it only when signatureListener is null.
	 */
	protected XmlEvents listener;
	/**
	 * Stored as given when it is xml, data or base64 in any case; any other value becomes "XML".
	 * isXmlInput and buildTextObject read it.
	 */
	protected String inputType;
	/**
	 * Copied into each new signer by createSigner; an empty value lets addReference generate an
	 * "id-" identifier on the signer, which leaves this field unchanged.
	 */
	protected String envelopingObjectID;
	protected String envelopingObjectEncoding;
	protected String envelopingObjectMimeType;
	/**
	 * Non-null only inside signData or completeAsyncSign, between createSigner and releaseSigner.
	 * addReference, isDetachedSignature, the build methods and the format callbacks dereference
	 * it, so they may run only in that window.
	 */
	protected TElXMLSigner signer;

	/**
	 * Handles five setting names, matched without regard to case, and formats their values through
	 * SignerDefaults. Any other name falls through to the base class.
	 */
	@Override
	protected String readSetting(String settingName)
	{
		if (CoreUtils.equalsIgnoreCaseNullable(settingName, "EnvelopingObjectID"))
			return SignerDefaults.INSTANCE.formatValue(envelopingObjectID);
		else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "EnvelopingObjectEncoding"))
			return SignerDefaults.INSTANCE.formatValue(envelopingObjectEncoding);
		else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "EnvelopingObjectMimeType"))
			return SignerDefaults.INSTANCE.formatValue(envelopingObjectMimeType);
		else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "SignatureCompliance"))
			return SignerDefaults.INSTANCE.formatValue(getSignatureStandard());
		else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "InputType"))
			return SignerDefaults.INSTANCE.formatValue(inputType);

		return super.readSetting(settingName);
	}

	/**
	 * Creates a new Signer instance.
	 */
	public XmlSignComponent(Object override, Object listener)
	{
		// The base constructor runs first, so signatureItem exists before the cast below.
		super(override, listener);
		// The listener comes from the first argument; nothing changes if that argument is not an
		// XmlEvents.
		setListener(override);

		// This prefix starts every intercept stage name, for example
		// "XMLSigner.PrepareSignature.XMLSigner".
		eventPrefix = "XMLSigner";

		((ClaimedRoleHolder)this.signatureItem).setXAdES(false);

		// Input defaults to XML and the enveloping object fields start empty.
		inputType = "XML";
		envelopingObjectID = "";
		envelopingObjectEncoding = "";
		envelopingObjectMimeType = "";
		signer = null;
	}

	/**
	 * Adds a file to sign to the batch.
	 */
	public int submitFile(String dataFile, String inputFile, boolean resourcePath)
	{
		// The new reference takes the current digest algorithm, exclusive prefix and
		// canonicalization method, so it must be called after those are set. The returned index
		// comes from addAndIndex on entries. signData resolves such queued entries only while
		// countUnusedReferences finds one with position -1.
		XmlReference reference = new XmlReference();
		reference.setDigestMethod(signatureItem.getDigestAlgorithm());
		reference.setExclusivePrefix(exclusiveCanonPrefix);
		reference.setCanonicalization(getCanonicalizationMethod());
		reference.setLabel(dataFile);
		reference.setUriLabel(inputFile);
		reference.setEnabled(resourcePath);

		return entries.addAndIndex(reference);
	}

	/**
	 * Adds an array of bytes to sign to the batch.
	 */
	public int submitBytes(String dataFile, byte[] input)
	{
		// Same as submitFile, but the reference carries the bytes directly under the given URI and
		// has no canonicalization method set here.
		XmlReference reference = new XmlReference();
		reference.setDigestMethod(signatureItem.getDigestAlgorithm());
		reference.setExclusivePrefix(exclusiveCanonPrefix);
		reference.setUri(dataFile);
		reference.setUriData(input);

		return entries.addAndIndex(reference);
	}

	/**
	 * Signs the data with the signatureItem provided.
	 *
	 * @param asynchronousSignature
	 *            Whether the signature value is computed remotely.
	 * @param asynchronousSave
	 *            Whether an async state is produced instead of a completed signature.
	 */
	protected TElDCAsyncState signData(boolean asynchronousSignature, boolean asynchronousSave)
	{
		// Output and the previous signature value are reset first, so a failed call leaves no
		// stale result behind.
		outputData = CoreUtils.emptyBytes();
		XPathFilterNode Options = ((XPathFilterNode)signatureItem);
		Options.resetValidity();
		Options.signatureValue = CoreUtils.emptyBytes();

		// These input checks run only when no use is open; nested calls on the same component reuse
		// the document already loaded and append further signatures to it.
		if (updateDepth == 0)
		{
			// Non-XML input cannot be combined with signature type 4, because that type needs an
			// element found in a parsed document.
			if (!isXmlInput() && Options.signatureType == 4)
				CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");

			// XML input may be entirely absent only for signature type 1. Every other type needs a
			// file name, a stream or non-empty inputData.
			if (isXmlInput() && (Options.signatureType != 1) && CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null)
					&& (inputData != null ? inputData.length : 0) == 0)
				CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");

			if (!CoreUtils.isNullOrEmpty(outputFileName) && (outputStream != null))
				CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
		}

		// A zero canonicalization method is rejected on every path, nested or not.
		if (Options.canonicalizationMethod == 0)
			CoreUtils.throwIntError(1048578,"Requires an explicit canonicalization method");

		// A certificate with a private key is required only for local public-key signing. Remote,
		// async-save and HMAC signing get their key material elsewhere.
		if (!asynchronousSignature && !asynchronousSave && !Options.useHmacSigning)
		{
			if (!((signingCertificate != null) && (null != signingCertificate.getCertificate())))
				CoreUtils.throwIntError(1048578,"No signing certificate is provided");

			if (!signingCertificate.getCertificate().getPrivateKeyExists())
				CoreUtils.throwIntError(1048581,"The certificate does not have an associated private key");
		}

		if (updateDepth == 0)
		{
			// Both documents are replaced only when no use is open; nested calls keep signing into
			// the same documents.
			CoreUtils.ignore(document);
			// Fresh documents are created only here. Nested calls keep signing into whatever the
			// outer call loaded.
			document = new TElXMLDOMDocument();

			CoreUtils.ignore(dataDocument);
			dataDocument = new TElXMLDOMDocument();

			// XML input is parsed from a file or stream, or from inputData when it has bytes;
			// empty input leaves the document blank. Non-XML input is read into inputData only
			// from a file or stream, since byte input is already there.
			if (isXmlInput())
			{
				if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null))
				{
					if ((inputData != null ? inputData.length : 0) > 0)
						loadXmlDocument();
				}
				else
					loadXmlDocument();
			}
			else
			{
				if (!CoreUtils.isNullOrEmpty(inputFileName) || (inputStream != null))
					loadInput();
			}
			try
			{
				// Signatures already in the document are loaded, and verified when autoValidate is
				// on and verifiers exist, before a new one is added.
				loadSignatures();

				markDocumentLoaded();

				if (autoValidate && verifiers.getCount() > 0)
					verifyAllSignatures(false);
			}
			catch (XmlSecurityException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				StreamUtils.handleException(ex, "Failed to load the file");
			}
		}

		// Incremented before signing, so a value above 1 below means an outer use is open and
		// the document is kept across calls.
		updateDepth++;

		TElDCAsyncState state = null;
		boolean success = false;

		try
		{
			// The signer is created on each call and released in the inner finally block.
			signer = createSigner();

			// Separate data is loaded only for signature type 1 when a data file, data stream or
			// data bytes exist. It becomes a parsed data document for an XML data type, and
			// otherwise bytes are read, but only from a file or stream.
			if (signer.getSignatureType() == 1 &&
					(!CoreUtils.isNullOrEmpty(dataFileName) || dataStream != null || (dataBytes != null ? dataBytes.length : 0) > 0))
			{
				if (CoreUtils.isNullOrEmpty(dataFileName) && dataStream == null &&
						(dataBytes != null ? dataBytes.length : 0) == 0)
					CoreUtils.throwIntError(1048578, "Neither data filename nor a data stream have been provided");

				// A data file and a data stream together are rejected, as is a named data file
				// that does not exist.
				if (!CoreUtils.isNullOrEmpty(dataFileName) && (dataStream != null))
					CoreUtils.throwIntError(1048578, "Either data filename or data stream should be specified, but not both");

				if (!CoreUtils.isNullOrEmpty(dataFileName) && !SBUtils.fileExists(dataFileName))
					CoreUtils.throwIntError(39845890, "Data file does not exist");

				if (isXmlDataType())
					loadDataDocument();
				else if ((!CoreUtils.isNullOrEmpty(dataFileName) || dataStream != null))
					loadDataBytes();
			}

			if (asynchronousSignature)
			{
				// Only async document state 0 is accepted, and it maps to PKCS#1 remote signing.
				// Any other state fails before the signer is configured further.
				if (asyncDocument.getState() == 0)
					signer.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
				else
					CoreUtils.throwIntError(1048578, "Unsupported async sign method");
				// The signer is told whether the hash is computed externally, based on the async
				// document's read-only flag. Signing then calls back into this component through
				// the remote sign event.
				signer.getRemoteSigningParams().setExternalHashCalculation(asyncDocument.isReadOnly());
				signer.setOnRemoteSign(new TSBXMLRemoteSignEvent(this));
			}

			// Holds the signing certificate and the chain certificates. It feeds both the X509 key
			// info and the choice of signature method.
			TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);

			// XPath of the detached resource, empty for other signature types
			String xpath = "";

			TElXMLDOMElement rootElement = null;
			TElXMLDOMNode rootNode = null;
			TElXMLDOMNode envelopingNode = null;
			TElXMLObject signingObject = null;
			TElXMLKeyInfoX509Data keyDataX509 = null;
			TElXMLKeyInfoHMACData keyDataHMAC = null;
			TElXMLDOMDocument oldDocument = null;

			try
			{
				if (signer.getSignatureType() == 4)
				{
					// For type 4 the signature goes inside the element found by Options.xpath,
					// resolved with the ownRefs namespace list. A missing element is an error.
					rootElement = findElement(document, Options.xpath, ownRefs);
					rootNode = rootElement;
					if (rootNode == null)
						CoreUtils.throwIntError(39845896,
								"XML element not found: " +
										(Options.xpath != null ? Options.xpath : ""));
				}
				else if (signer.getSignatureType() == 2)
				{
					if (!isXmlInput())
					{
						// addReference runs while the type is still 2, so it sets or creates the
						// enveloping object ID on the signer. buildTextObject then reads that ID,
						// which keeps the object and the reference URI matching.
						if (countUnusedReferences() == 0)
							addReference((TElXMLDOMElement)(null));
						// Non-XML input is signed as type 1 with the input wrapped in an object,
						// because there is no parsed element to envelope.
						signer.setSignatureType((short)1);
						signingObject = buildTextObject();
					}
					else
					{
						TElXMLNodeSet rootNodes = XadesHelper.selectNodes(
								document, Options.xpath, ownRefs);
						try
						{
							// A null or empty node set is an error, reported with the XPath or an
							// empty string.
							if ((rootNodes == null) || (rootNodes.getCount() == 0))
								CoreUtils.throwIntError(39845896,
										"XML element not found: " +
												(Options.xpath != null ? Options.xpath : ""));

							// A single match is enveloped directly. Several matches are moved into
							// one object instead, and the signature is placed in the parent of the
							// first match.
							if (rootNodes.getCount() == 1)
								envelopingNode = rootNodes.getNode(0);
							else
							{
								// As with the text case, the reference and its object ID are
								// created before the type switch, so buildEnvelopingObject picks
								// up the same ID.
								if (countUnusedReferences() == 0)
									addReference((TElXMLDOMElement)(null));
								signer.setSignatureType((short)4);
								// The parent of the first matched node is cast to an element and
								// becomes the place for the signature.
								rootElement = (TElXMLDOMElement)(rootNodes.getNode(0).getParentNode());
								signingObject = buildEnvelopingObject(rootNodes);
							}
						}
						finally
						{
							// The node set is released even when the empty check throws.
							CoreUtils.ignore(rootNodes);
						}
						// For the single-match case rootElement is still null here, so rootNode is
						// null and envelopingNode carries the target.
						rootNode = rootElement;
					}
				}
				else
					xpath = detachedResourceUri;

				// Queued entries with position -1 are resolved against the data document and
				// dataBytes for a detached signature, and otherwise against the main document and
				// inputData. When there are none and the signer has no references yet, one default
				// reference is built for rootElement.
				if (countUnusedReferences() > 0)
				{
					if (isDetachedSignature())
						XadesHelper.resolveReferences(entries, signer.getReferences(), dataDocument, dataBytes, ownRefs,
								idAttributeName, idAttributeNamespaceUri,
								SBXMLUtils.stringToXMLString(xpath));
					else
						XadesHelper.resolveReferences(entries, signer.getReferences(), document, inputData, ownRefs,
								idAttributeName, idAttributeNamespaceUri,
								SBXMLUtils.stringToXMLString(xpath));
				}
				else if (signer.getReferences().getCount() == 0)
					addReference(rootElement);

				// The signing certificate is added first, then the chain. X509 key info is
				// attached only when at least one certificate ended up in storage.
				if (signingCertificate != null && signingCertificate.getCertificate() != null)
					certStorage.add(signingCertificate.getCertificate(), true);
				PgpStorageUtils.loadCertList(chainCertificates, certStorage, false);

				if (certStorage.getCount() > 0)
				{
					keyDataX509 = new TElXMLKeyInfoX509Data(false);
					keyDataX509.setIncludeKeyValue(includeKeyValue);
					keyDataX509.setIncludeDataParams(keyInfoDetails);
					keyDataX509.setCertStorage(certStorage);
					signer.setKeyData(keyDataX509);
				}

				// HMAC signing replaces any X509 key data set above with a copy of hmacKey. The
				// MAC method is derived from the digest algorithm, so changing the digest changes
				// the MAC.
				if (Options.useHmacSigning)
				{
					keyDataHMAC = new TElXMLKeyInfoHMACData(true);
					keyDataHMAC.getKey().setKey(SBBufferUtils.cloneArray(hmacKey));
					signer.setKeyData(keyDataHMAC);
					signer.setSignatureMethodType((short)1);
					signer.setMACMethod(SBXMLSec.getMACMethodFromDigestMethod(SBXMLSec.
							hashAlgorithmToDigestMethod(HashAlgorithms.digestAlgorithmCode(Options.digestAlgorithm))));
				}
				else
				{
					// For public-key signing the method comes from the certificates in storage,
					// the digest code and the PSS flag.
					signer.setSignatureMethodType((short)0);
					signer.setSignatureMethod(
							XadesHelper.getCertificateAlgorithm(certStorage,
									HashAlgorithms.digestAlgorithmCode(Options.digestAlgorithm), Options.usePss, true));
				}

				// The hook runs before the PrepareSignature intercept, so both see the signer
				// fully configured but not yet generated.
				beforePrepareSignature();

				String stageStr = (eventPrefix != null ? eventPrefix : "") + ".PrepareSignature.XMLSigner";
				fireIntercept(0, stageStr, signer);

				// Async save only prepares the signature, and the value is supplied later through
				// completeAsyncSign. Otherwise the signature is generated now.
				if (asynchronousSave)
					signer.generateSignatureAsync();
				else
					signer.generateSignature();
				afterGenerateSignature();

				// Prefixes and IDs are applied after generation, because the signature object they
				// act on exists only then.
				signer.getSignature().setSignaturePrefix(XadesHelper.normalizeId(signaturePrefix));
				signer.getSignature().getSignedInfo().setExclusiveCanonicalizationPrefix(
						XadesHelper.normalizeId(exclusiveCanonPrefix));

				// With a signature ID set, the qualifying properties target is set to "#" plus
				// that ID whenever a XAdES processor and its properties exist. For example, ID
				// "S1" gives target "#S1".
				if (!CoreUtils.isNullOrEmpty(Options.signatureId))
				{
					signer.getSignature().setID(Options.signatureId);
					if ((signer.getXAdESProcessor() != null))
					{
						if ((signer.getXAdESProcessor().getQualifyingProperties() != null))
						{
							signer.getXAdESProcessor().getQualifyingProperties().
							setTarget("#" + Options.signatureId);
						}
					}
				}

				if (!CoreUtils.isNullOrEmpty(Options.signedInfoId))
					signer.getSignature().getSignedInfo().setID(Options.signedInfoId);

				if (!CoreUtils.isNullOrEmpty(Options.signatureValueId))
					signer.getSignature().getSignatureValue().setID(Options.signatureValueId);

				if (!CoreUtils.isNullOrEmpty(Options.keyInfoId))
					signer.getSignature().getKeyInfo().setID(Options.keyInfoId);

				// A negative hmacOutputLength leaves the output length unset.
				if (Options.useHmacSigning && hmacOutputLength >= 0)
					signer.getSignature().getSignedInfo().getSignatureMethod().setHMACOutputLength(hmacOutputLength);

				// The object becomes owned by the signature
				if (signingObject != null)
				{
					signer.getSignature().getObjects().add(signingObject);
					// Clearing the local copy keeps the finally block from releasing an object
					// that the signature now holds.
					signingObject = null;
				}
				// Namespace declarations from Options are added to the signature's object list.
				Options.namespaces.fillObjectList(signer.getSignature().getObjects(), document);

				beforeSaveSignature();

				stageStr = (eventPrefix != null ? eventPrefix : "") + ".BeforeSign.XMLSigner";
				fireIntercept(0, stageStr, signer);

				try
				{
					// The formatter context tells the element callback where whitespace goes. A
					// single enveloped node uses its parent and the node, type 4 uses the root
					// element, and other cases use no context.
					if (signer.getSignatureType() == 2 && envelopingNode != null)
						formatter.setContext(envelopingNode.getParentNode(), envelopingNode);
					else if (signer.getSignatureType() == 4)
						formatter.setContext(rootNode, null);
					else
						formatter.setContext(null, null);

					if (!asynchronousSave)
					{
						// The type 1 save produces a new document that replaces the current one.
						// The old document is released here, and again by the finally block
						// through oldDocument.
						if (signer.getSignatureType() == 1)
						{
							oldDocument = document;
							document = signer.saveDetached();
							CoreUtils.ignore(oldDocument);
						}
						else
						{
							// Type 2 saves into the single matched node, and any other
							// non-detached type saves into rootElement.
							if (signer.getSignatureType() == 2)
								signer.saveEnveloping(envelopingNode);
							else
								signer.saveEnveloped(rootElement);
							oldDocument = null;
						}
					}
					else
					{
						// Async save for non-detached types targets rootNode, falling back to
						// envelopingNode. For type 1 a new empty document becomes the target, and
						// the old one is kept in oldDocument for release.
						if (signer.getSignatureType() != 1)
						{
							if (rootNode == null)
								rootNode = envelopingNode;
							oldDocument = null;
						}
						else
						{
							oldDocument = document;
							document = new TElXMLDOMDocument();
							rootNode = document;
						}

						// PKCS#1 is the only method; the state check repeats the earlier one for
						// this path.
						TSBDCAsyncSignMethod method = TSBDCAsyncSignMethod.asmPKCS1;
						if (asyncDocument.getState() == 0)
							method = TSBDCAsyncSignMethod.asmPKCS1;
						else
							CoreUtils.throwIntError(1048578, "Unsupported async sign method");

						TElDCClientPSKRequestSignatureHandler signatureHandler = new TElDCClientPSKRequestSignatureHandler();
						TElDCParameters dcParams = new TElDCParameters();
						try
						{
							// The tag is sent as an extra parameter only when it is non-empty.
							if ((asyncDocument.tag != null ? asyncDocument.tag.length() : 0) > 0)
								dcParams.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(asyncDocument.tag), (byte)0);

							// Key ID, secret, hash algorithm, public key algorithm and document ID
							// are all copied from asyncDocument fields. Authenticated requests ask
							// for the certificate chain.
							signatureHandler.setKeyID(asyncDocument.getName());
							signatureHandler.setKeySecret(asyncDocument.getPath());

							dcParams.setAsyncSignMethod(method);
							dcParams.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);

							dcParams.getSecurityParameters().setSignatureHandler(signatureHandler);

							dcParams.getSecurityParameters().setUseAuthenticatedRequests(true);

							dcParams.getSecurityParameters().setHashAlgorithm(asyncDocument.code);
							dcParams.setPublicKeyAlgorithm(asyncDocument.size);
							dcParams.setDocumentID(asyncDocument.getLabel());
							// The root node goes in through this holder and may come back
							// replaced, so it is read back only if it is still a DOM node.
							TSBObject pAsyncInfo = new TSBObject();
							pAsyncInfo.value = rootNode;

							state = signer.initiateAsyncSign(
									dcParams, pAsyncInfo, SBStrUtils.strToUTF8(asyncDocument.getOwner()));

							if (pAsyncInfo.value instanceof TElXMLDOMNode)
								rootNode = (TElXMLDOMNode)pAsyncInfo.value;
						}
						finally
						{
							CoreUtils.ignore(dcParams);
							CoreUtils.ignore(signatureHandler);
						}
					}
				}
				catch (Exception ex)
				{
					// On failure no async state is returned, and handleException processes the
					// error with a sign message.
					state = null;
					StreamUtils.handleException(ex, "Failed to sign data");
				}

				// The signature value is copied into Options so it is still readable after the
				// signer is released.
				Options.signatureValue = SBBufferUtils.cloneArray(signer.getSignature().getSignatureValue().getValue());

				// The hook and the AfterSign intercept run after the save, with the signature
				// value already copied.
				afterSign();

				stageStr = (eventPrefix != null ? eventPrefix : "") + ".AfterSign.XMLSigner";
				fireIntercept(0, stageStr, signer);

				// While an outer use is open, the new signature element is added explicitly to
				// the document kept across calls.
				if (updateDepth > 1)
					loadSignature(signer.getSignature().getXMLElement());
			}
			finally
			{
				// Key data is detached from the signer before the key objects, the certificate
				// storage and the signer are released.
				signer.setKeyData(null);
				CoreUtils.ignore(keyDataX509);
				CoreUtils.ignore(keyDataHMAC);

				CoreUtils.ignore(certStorage);
				CoreUtils.ignore(oldDocument);
				releaseSigner();

				// inputData is cleared only when it was read from a file or stream. Bytes supplied
				// by the caller are kept for later calls.
				if (!CoreUtils.isNullOrEmpty(inputFileName) || (inputStream != null))
					inputData = CoreUtils.emptyBytes();
				CoreUtils.ignore(signingObject);
			}
			// Reached only if nothing threw, so endOperation learns whether the signing succeeded.
			success = true;
		}
		finally
		{
			endOperation(success);
		}

		// Non-null only when an async save started remote signing. Synchronous and
		// remote-signature calls return null.
		return state;
	}

	/**
	 * Finds the element specified as a path for an enveloped signature.
	 */
	protected TElXMLDOMElement findElement(TElXMLDOMDocument document, String xPath, NameValueList namespaces)
	{
		// Delegates to XadesHelper; it exists as a separate method so subclasses can change how
		// the type 4 element is found.
		return XadesHelper.findElement(document, xPath, namespaces);
	}

	/**
	 * Builds an enveloping object out of a nodeset.
	 */
	protected TElXMLObject buildEnvelopingObject(TElXMLNodeSet pRootNodes)
	{
		// The object takes its ID, MIME type and encoding from the current signer, so addReference
		// must have set the ID first.
		TElXMLObject retVal;

		retVal = new TElXMLObject();
		retVal.setID(signer.getEnvelopingObjectID());
		retVal.setMimeType(signer.getEnvelopingObjectMimeType());
		retVal.setEncoding(signer.getEnvelopingObjectEncoding());

		int count = pRootNodes.getCount();
		// Each node is deep-cloned into the object and then removed from its parent, so the
		// original document loses them. For example, three matches give three clones and three
		// removals, and an empty set yields an empty object.
		if (count - 1 >= 0)
		{
			TElXMLDOMNode node;
			int i = 0;

			do
			{
				// Move the node into the object
				node = pRootNodes.getNode(i);
				retVal.getDataList().add_2(node.cloneNode(true));
				node.getParentNode().removeChild(node);
			}
			while (++i != count);
		}

		return retVal;
	}

	/**
	 * Creates and configures a new signer object.
	 */
	protected TElXMLSigner createSigner()
	{
		// Copies the Options and the enveloping fields into a new signer and routes its format and
		// resolve events back to this component.
		TElXMLSigner result;
		XPathFilterNode Options;

		Options = (XPathFilterNode)signatureItem;

		result = new TElXMLSigner(null);
		result.setSignatureType(Options.signatureType);
		result.setCanonicalizationMethod(Options.canonicalizationMethod);
		// The inclusive namespace prefix list is passed only for canonicalization methods 3 and 4.
		if ((Options.canonicalizationMethod == 3) || (Options.canonicalizationMethod == 4))
			result.setInclusiveNamespacesPrefixList(Options.inclusiveNamespacesPrefixList);

		result.setIncludeKey(includeKey);
		result.setKeyName(Options.keyName);
		result.setEnvelopingObjectID(envelopingObjectID);
		result.setEnvelopingObjectEncoding(envelopingObjectEncoding);
		result.setEnvelopingObjectMimeType(envelopingObjectMimeType);

		result.setSignatureCompliance(Options.flags);
		result.setOnFormatText(new TSBXMLFormatTextEvent(this));
		result.setOnFormatElement(new TSBXMLFormatElementEvent(this));
		result.setOnResolveReference(new TSBXMLResolveReferenceEvent(this));

		return result;
	}

	/**
	 * Only one sink gets each error: signatureListener when it is set, otherwise listener, and
	 * nothing when both are null.
	 */
	@Override
	protected void reportError(int errorCode, String errorMessage)
	{
		if (signatureListener != null)
			signatureListener.fireError(errorCode, errorMessage);
		else if (listener != null)
			listener.fireError(errorCode, errorMessage);
	}

	/**
	 * Arguments that are not an XmlEvents are ignored and leave the current listener in place.
	 */
	protected void setListener(Object org)
	{
		if (org instanceof XmlEvents)
			listener = (XmlEvents)org;
	}

	/**
	 * Sets the XPath that signData uses to find the type 4 element or the type 2 nodes.
	 */
	public void setElementName(String value)
	{
		((XPathFilterNode)signatureItem).setXPath(value);
	}

	/**
	 * Mirrors readSetting. Compliance and input type go through their setters, so they get the
	 * same validation as direct calls.
	 */
	@Override
	protected void applySetting(String settingName, String value)
	{
		if (CoreUtils.equalsIgnoreCaseNullable(settingName, "EnvelopingObjectID"))
			envelopingObjectID = SignerDefaults.INSTANCE.parseValue(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "EnvelopingObjectEncoding"))
			envelopingObjectEncoding = SignerDefaults.INSTANCE.parseValue(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "EnvelopingObjectMimeType"))
			envelopingObjectMimeType = SignerDefaults.INSTANCE.parseValue(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "SignatureCompliance"))
			setSignatureCompliance(SignerDefaults.INSTANCE.parseValue(value));
		else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "InputType"))
			setInputType(SignerDefaults.INSTANCE.parseValue(value));
		else
			super.applySetting(settingName, value);
	}

	/**
	 * External sign requests are forwarded to the listener and dropped when there is none.
	 */
	@Override
	protected void handleUnsupportedEvent(String requestType, String className, String methodName, String eventName, String[] arguments)
	{
		if (listener != null)
			listener.fireExternalSign(requestType, className, methodName, eventName, arguments);
	}

	protected void addReference(TElXMLDOMElement pRootNode)
	{
		TElXMLReference reference;
		String objectID;

		// Type 4 without an element adds nothing. signData relies on this when it calls with null
		// before switching the type to 4.
		if (signer.getSignatureType() == 4 && pRootNode == null)
			return;

		reference = new TElXMLReference();
		signer.getReferences().add(reference);
		reference.setDigestMethod(SBXMLSec.hashAlgorithmToDigestMethod(
				HashAlgorithms.digestAlgorithmCode(signatureItem.getDigestAlgorithm())));

		if (signer.getSignatureType() == 4)
		{
			// An element that is the document root is referenced by an empty URI. Any other
			// element is referenced by its ID, and when it has none an ID such as "id-12345" is
			// generated, written onto the element and used as "#id-12345".
			if (pRootNode.getParentNode() instanceof TElXMLDOMDocument)
				objectID = "";
			else
			{
				objectID = XadesHelper.getElementId(
						pRootNode, idAttributeName, idAttributeNamespaceUri);
				if ((objectID != null ? objectID.length() : 0) <= 0)
				{
					objectID = "id-" + CoreUtils.intToString(
							SBRandom.sbRndGenerate(Integer.MAX_VALUE));
					XadesHelper.setElementId(pRootNode, objectID, idAttributeName,
							idAttributeNamespaceUri);
				}
				objectID = "#" + objectID;
			}
			reference.setURI(objectID);
			reference.setURINode(pRootNode);
			reference.getTransformChain().addEnvelopedSignatureTransform();
		}
		else if (signer.getSignatureType() == 2)
		{
			// For type 2 the reference points at the enveloping object ID, and an empty ID is
			// replaced on the signer with a random "id-" value.
			objectID = signer.getEnvelopingObjectID();
			if ((objectID != null ? objectID.length() : 0) == 0)
			{
				objectID = "id-" + CoreUtils.intToString(
						SBRandom.sbRndGenerate(Integer.MAX_VALUE));
				signer.setEnvelopingObjectID(objectID);
			}
			objectID = signer.getEnvelopingObjectID();
			reference.setURI("#" + objectID);
		}
		else
		{
			// For other types the URI is detachedResourceUri. The content is either a copy of the
			// bytes or the document element with a canonicalization transform, taken from the data
			// source when detached and from the main input otherwise.
			objectID = detachedResourceUri;
			reference.setURI(objectID);
			if (isDetachedSignature())
			{
				if (!isXmlDataType())
				{
					reference.setURIData(SBBufferUtils.cloneArray(dataBytes));
				}
				else
				{
					reference.setURINode(dataDocument.getDocumentElement());
					reference.getTransformChain().addCanonicalizationTransform((short)1);
				}
			}
			else
			{
				if (!isXmlInput())
				{
					reference.setURIData(SBBufferUtils.cloneArray(inputData));
				}
				else
				{
					reference.setURINode(document.getDocumentElement());
					reference.getTransformChain().addCanonicalizationTransform((short)1);
				}
			}
		}
	}

	/**
	 * Fires the FormatText event.
	 */
	protected void notifyFormatText(String[] Value, int digestMethodID, int canonicalizationMethodID, String transformName)
	{
		// The value is passed in a one-element array so the listener can replace it in place;
		// nothing happens without a listener.
		if (listener != null)
			listener.fireFormatText(Value, digestMethodID, canonicalizationMethodID, transformName);
	}

	/**
	 * Fires the FormatElement event.
	 */
	protected void notifyFormatElement(String[] Start, String[] End,
									   int canonicalizationMethodID, String transformName, boolean inSigned)
	{
		// Start and end whitespace come in one-element arrays the listener may overwrite, and the
		// caller reads them back afterwards.
		if (listener != null)
			listener.fireFormatElement(Start, End, canonicalizationMethodID, transformName, inSigned);
	}

	/**
	 * Hook called right after the signature has been generated.
	 */
	protected void afterGenerateSignature()
	{
	}

	/**
	 * Hook called before the signature is prepared.
	 */
	protected void beforePrepareSignature()
	{
	}

	/**
	 * Reports resolve-reference notices to signatureListener through its DocumentEvents view when
	 * it is set, and otherwise to listener.
	 */
	@Override
	protected void reportNotificationAt(int errorCode, String errorMessage)
	{
		if (signatureListener != null)
		{
			DocumentEvents events =
					(signatureListener instanceof DocumentEvents)
							? (((DocumentEvents)(signatureListener))) : null;
			events.fireResolveReference(errorCode, errorMessage);
		}
		else if (listener != null)
			listener.fireResolveReference(errorCode, errorMessage);
	}

	/**
	 * Same routing as reportError: signatureListener first, then listener.
	 */
	@Override
	protected void reportNotification(String notificationType, String errorMessage)
	{
		if (signatureListener != null)
			signatureListener.fireNotification(notificationType, errorMessage);
		else if (listener != null)
		{
			listener.fireNotification(notificationType, errorMessage);
		}
	}

	/**
	 * Hook called before the signature is saved.
	 */
	protected void beforeSaveSignature()
	{
	}

	/**
	 * Sets the signature type.
	 */
	public void setSignatureType(int value)
	{
		((ClaimedRoleHolder)signatureItem).setSignatureType(value);
	}

	/**
	 * Reads the type that createSigner copies into each new signer.
	 */
	public int getSignatureType()
	{
		return ((ClaimedRoleHolder)signatureItem).getSignatureType();
	}

	/**
	 * Stores the value through setDigestAlgorithm, and getHashValue returns the same value.
	 */
	public void setKeyID(String value)
	{
		signatureItem.setDigestAlgorithm(value);
	}

	/**
	 * Hook called after the signature has been saved.
	 */
	protected void afterSign()
	{
	}

	/**
	 * Affects references built later by submitFile and by createSigner; signData rejects the value
	 * zero.
	 */
	public void setCanonicalizationMethod(int value)
	{
		((ClaimedRoleHolder)signatureItem).setCanonicalizationMethod(value);
	}

	/**
	 * Sets the signature compliance level.
	 */
	public void setSignatureCompliance(String value)
	{
		// Maps the value to compliance flags: empty or XML-DSig gives 0, and EBICS, EBICS_H3,
		// EBICS_H4 and EBICS_H5 give 1 to 4. For example, "EBICS_H4" gives 3 and changes a "ds"
		// prefix to "#auto", while going back to XML-DSig turns "#auto" into "ds". Any other name
		// raises an error.
		XPathFilterNode o;
		o = (XPathFilterNode)signatureItem;
		if (SBStrUtils.stringIsEmpty(value) || SBStrUtils.stringEquals(value, "XML-DSig", true))
		{
			o.flags = 0;
			if (SBStrUtils.stringEquals(signaturePrefix, "#auto"))
				signaturePrefix = "ds";
		}
		else if (SBStrUtils.stringEquals(value, "EBICS", true))
		{
			o.flags = 1;
			if (SBStrUtils.stringEquals(signaturePrefix, "ds"))
				signaturePrefix = "#auto";
		}
		else if (SBStrUtils.stringEquals(value, "EBICS_H3", true))
		{
			o.flags = 2;
			if (SBStrUtils.stringEquals(signaturePrefix, "ds"))
				signaturePrefix = "#auto";
		}
		else if (SBStrUtils.stringEquals(value, "EBICS_H4", true))
		{
			o.flags = 3;
			if (SBStrUtils.stringEquals(signaturePrefix, "ds"))
				signaturePrefix = "#auto";
		}
		else if (SBStrUtils.stringEquals(value, "EBICS_H5", true))
		{
			o.flags = 4;
			if (SBStrUtils.stringEquals(signaturePrefix, "ds"))
				signaturePrefix = "#auto";
		}
		else
			CoreUtils.throwIntError(1048580, "Unsupported signature compliance");
	}

	/**
	 * Releases the signer object.
	 */
	protected void releaseSigner()
	{
		// Clearing the field marks that no signing is in progress for the methods that need the
		// signer.
		CoreUtils.ignore(signer);
		signer = null;
	}

	/**
	 * Sets the input format.
	 */
	public void setInputType(String value)
	{
		// Example: "Base64" is kept as "Base64", while "text" or null becomes "XML".
		inputType = !SBStrUtils.stringEquals(value, "xml", true) && !SBStrUtils.stringEquals(value, "data", true) &&
				!SBStrUtils.stringEquals(value, "base64", true)
				? "XML" : value;
	}

	/**
	 * Completes asynchronous signing of data.
	 */
	public void completeAsyncSign(String asyncState)
	{
		boolean success = false;

		outputData = CoreUtils.emptyBytes();

		ClaimedRoleHolder Options = ((ClaimedRoleHolder)signatureItem);
		// Only XML input can be completed, because the state is applied to a parsed document.
		if (!SBStrUtils.stringEquals(inputType, "xml", true))
			CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");

		Options.signatureValue = CoreUtils.emptyBytes();

		try
		{
			// The document is reloaded from the current input, which should hold the output of the
			// earlier exportAsyncState call.
			loadXmlDocument();
		}
		catch (XmlSecurityException xe)
		{
			throw xe;
		}
		catch (Exception ex)
		{
			StreamUtils.handleException(ex, "Operation failed");
			return;
		}

		try
		{
			try
			{
				signer = createSigner();

				TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);

				// The state is parsed from the string using the async document label, and is read
				// as JSON when the flags equal 4.
				TElDCAsyncState state = AsyncStateDocs.findAsyncState(asyncState, asyncDocument.getLabel(),
						asyncDocument.getFlags() == 4);

				TElXMLKeyInfoX509Data keyDataX509 = null;

				try
				{
					// Key info is rebuilt the same way as in signData, so the completed signature
					// carries the certificates again.
					if (signingCertificate != null && signingCertificate.getCertificate() != null)
						certStorage.add(signingCertificate.getCertificate(), true);
					PgpStorageUtils.loadCertList(chainCertificates, certStorage, false);
					if (certStorage.getCount() > 0)
					{
						keyDataX509 = new TElXMLKeyInfoX509Data(false);
						keyDataX509.setIncludeKeyValue(includeKeyValue);
						keyDataX509.setIncludeDataParams(keyInfoDetails);
						keyDataX509.setCertStorage(certStorage);
						signer.setKeyData(keyDataX509);
					}

					String stageStr = (eventPrefix != null ? eventPrefix : "") + ".BeforeCompleteAsyncSign.XMLSigner";
					fireIntercept(0, stageStr, signer);

					// Completion fills in the signature value in the document, and that value is
					// copied into Options before the signer is released.
					signer.completeAsyncSign(document, state);

					Options.signatureValue = SBBufferUtils.cloneArray(signer.getSignature().getSignatureValue().getValue());
				}
				finally
				{
					CoreUtils.ignore(state);
					CoreUtils.ignore(certStorage);
					CoreUtils.ignore(keyDataX509);
					releaseSigner();
				}
				success = true;
			}
			finally
			{
				// endOperation runs even when completion fails, with success still false.
				endOperation(success);
			}
		}
		catch (XmlSecurityException xe)
		{
			throw xe;
		}
		catch (Exception ex)
		{
			StreamUtils.handleException(ex, "Operation failed");
		}
	}

	/**
	 * Loads the input data into memory.
	 */
	protected void loadInput()
	{
		try
		{
			// A named file takes precedence over a stream. The file is read whole and then closed,
			// even on error.
			if (!CoreUtils.isNullOrEmpty(inputFileName))
			{
				TElStream fs = StreamUtils.openStreamRead(inputFileName);
				try
				{
					inputData = StreamUtils.readAllBytes(fs);
				}
				finally
				{
					fs.close();
					CoreUtils.ignore(fs);
				}
			}
			else if (inputStream != null)
			{
				// The stream is buffered in memory when no tempPath is set, and in a temporary
				// file under tempPath otherwise.
				inputData = StreamUtils.readAllBytes(CoreUtils.isNullOrEmpty(tempPath)
						? new TElMemoryStream(inputStream)
						: new TElTempFileStream(tempPath, inputStream));
			}
		}
		catch (Exception ex)
		{
			StreamUtils.handleException(ex, "Failed to load the file");
		}
	}

	/**
	 * Reports whether the signature to be generated is of a detached type.
	 */
	protected boolean isDetachedSignature()
	{
		boolean result;

		// True only for type 1 with a separate data source, or with no input at all. For example,
		// type 1 with inputFileName set and no data gives false, so references then resolve
		// against the main document.
		result = (signer.getSignatureType() == 1);
		if (result)
			result = (!CoreUtils.isNullOrEmpty(dataFileName) ||
					dataStream != null ||
					((dataBytes != null ? dataBytes.length : 0) > 0) ||
					(CoreUtils.isNullOrEmpty(inputFileName) &&
							inputStream == null &&
							((inputData != null ? inputData.length : 0) == 0)));

		return result;
	}

	/**
	 * Reports whether the input file is in XML format.
	 */
	protected boolean isXmlInput()
	{
		// Compares ignoring case, so the default "XML" counts as XML input.
		return SBStrUtils.stringEquals(inputType, "xml", true);
	}

	/**
	 * Extracts additional data from a serialized async state.
	 */
	public String extractAdditionalData(String asyncState)
	{
		String result = null;

		try
		{
			// Uses the same decoding rules as completeAsyncSign. The BeforeExtractAsyncData
			// intercept sees the state before its data is read out as UTF-8 text.
			TElDCAsyncState state = AsyncStateDocs.findAsyncState(
					asyncState, asyncDocument.getLabel(), asyncDocument.getFlags() == 4);
			try
			{
				String stageStr = (eventPrefix != null ? eventPrefix : "") + ".BeforeExtractAsyncData.AsyncState";
				fireIntercept(0, stageStr, state);

				result = SBStrUtils.utf8ToStr(
						TElMessageSigner.extractAdditionalDataFromAsyncState(
								null, state));
			}
			finally
			{
				CoreUtils.ignore(state);
			}
		}
		catch (XmlSecurityException xe)
		{
			throw xe;
		}
		catch (Exception ex)
		{
			StreamUtils.handleException(ex, "Operation failed");
		}

		return result;
	}

	/**
	 * Builds an enveloping object holding the input data as text.
	 */
	protected TElXMLObject buildTextObject()
	{
		TElXMLObject retVal;

		retVal = new TElXMLObject();
		// The ID comes from the signer, so the reference made by addReference just before points
		// at this object.
		retVal.setID(signer.getEnvelopingObjectID());
		retVal.setMimeType(signer.getEnvelopingObjectMimeType());
		retVal.setEncoding(signer.getEnvelopingObjectEncoding());

		byte[] binaryText = inputData;
		// For base64 input the raw bytes are Base64-encoded into the text node; otherwise they are
		// decoded as UTF-8.
		if (SBStrUtils.stringEquals(inputType, "base64", true))
			retVal.getDataList().add_2(document.createTextNode(
					SBXMLUtils.convertToBase64String(binaryText)));
		else
			retVal.getDataList().add_2(document.createTextNode(
					SBStrUtils.utf8ToStr(binaryText), true));
		binaryText = CoreUtils.emptyBytes();
		return retVal;
	}

	public String getElementName()
	{
		return ((XPathFilterNode)signatureItem).getXPath();
	}

	public int getDigestMethod()
	{
		return ((ClaimedRoleHolder)signatureItem).getDigestMethod();
	}

	public int getCanonicalizationMethod()
	{
		return ((ClaimedRoleHolder)signatureItem).getCanonicalizationMethod();
	}

	public String getHashValue()
	{
		return signatureItem.getDigestAlgorithm();
	}

	/**
	 * Signs the provided data with the preset parameters.
	 */
	public void sign()
	{
		try
		{
			// Both flags are false: local signing with a certificate or HMAC key, and no async
			// state is returned.
			signData(false, false);
		}
		catch (XmlSecurityException se)
		{
			throw se;
		}
		catch (Exception ex)
		{
			StreamUtils.handleException(ex, "Failed to sign data");
		}
	}

	@Override
	public final void tsbxmlFormatElementEventCallback(TObject sender, TElXMLDOMElement element, int digestMethod, String transformName, TElXMLFormatElementParams formatParams)
	{
		// When the method code is 1, custom key info XML is applied first. The formatter then sets
		// the whitespace, and the listener may override it through the arrays.
		if (digestMethod == 1 && !CoreUtils.isNullOrEmpty(keyInfoCustomXml))
			XadesHelper.setKeyInfo(element, keyInfoCustomXml);

		formatter.applyWhitespace(element, digestMethod, transformName, formatParams);

		String[] start = CoreUtils.singletonStringArray(formatParams.StartTagWhitespace);
		String[] stop = CoreUtils.singletonStringArray(formatParams.EndTagWhitespace);
		notifyFormatElement(start, stop, digestMethod, transformName, XadesHelper.hasChildElements(element));

		formatParams.StartTagWhitespace = CoreUtils.unpackString(start);
		formatParams.EndTagWhitespace = CoreUtils.unpackString(stop);

		// Only for code 1 with non-empty start whitespace, and when the formatter allows
		// indentation, is the whitespace placed into the tree next to the signature.
		if (digestMethod == 1)
			if ((formatParams.StartTagWhitespace != null ? formatParams.StartTagWhitespace.length() : 0) > 0)
			{
				if (formatter.shouldIndent((signer.getSignatureType() != 2) &&
						formatter.getContextNode() == null))
				{
					// Detached output, or a formatter node that is not an element, gets the
					// whitespace at the document level.
					if ((signer.getSignatureType() == 1) ||
							!(formatter.getNode() instanceof TElXMLDOMElement))
						element.getOwnerDocument().appendChild(
								element.getOwnerDocument().createTextNode(
										formatParams.StartTagWhitespace));
					else if (signer.getSignatureType() == 4)
					{
						// Type 4 reuses a trailing text node that is blank after trimming (DOM
						// node type 3) by inserting before it. Otherwise it appends the
						// whitespace, then a newline with the level-0 indent.
						if (formatter.getNode().getLastChild() != null &&
								(formatter.getNode().getLastChild().getNodeType() == 3) &&
								(CoreUtils.isNullOrEmpty(CoreUtils.trimString(
										formatter.getNode().getLastChild().getNodeValue()))))
							SBXMLUtils.insertTextBeforeXMLElement(
									formatParams.StartTagWhitespace,
									(TElXMLDOMElement)(formatter.getNode()),
									formatter.getNode().getLastChild());
						else
						{
							SBXMLUtils.addTextToXMLElement(
									formatParams.StartTagWhitespace,
									(TElXMLDOMElement)(formatter.getNode()));
							String newLine = formatter.indentFor(0);
							newLine = "\n" + (newLine != null ? newLine : "");
							SBXMLUtils.addTextToXMLElement(newLine,
									(TElXMLDOMElement)(formatter.getNode()));
						}
					}
					else
					{
						// With a context node the whitespace goes just before it; otherwise it is
						// appended to the formatter node.
						if (formatter.getContextNode() != null)
							SBXMLUtils.insertTextBeforeXMLElement(
									formatParams.StartTagWhitespace,
									(TElXMLDOMElement)(formatter.getNode()),
									formatter.getContextNode());
						else
							SBXMLUtils.addTextToXMLElement(
									formatParams.StartTagWhitespace,
									(TElXMLDOMElement)(formatter.getNode()));
					}
				}
			}
	}

	@Override
	public final String tsbxmlFormatTextEventCallback(TObject sender, String text, short textType, int digestMethod, String transformName)
	{
		// The formatter wraps the text first, then the listener may replace the result in its
		// one-element array.
		String wrapped = formatter.wrapText(text, textType, digestMethod, transformName);
		String[] textOutVal = CoreUtils.singletonStringArray(wrapped);
		notifyFormatText(textOutVal, textType, digestMethod, transformName);
		wrapped = CoreUtils.unpackString(textOutVal);
		return wrapped;
	}

	/**
	 * Signs the provided data asynchronously with the preset parameters.
	 */
	public void signAsync()
	{
		try
		{
			// Uses remote signature computation through the remote sign event; no async state is
			// exported.
			signData(true, false);
		}
		catch (XmlSecurityException se)
		{
			throw se;
		}
		catch (Exception ex)
		{
			StreamUtils.handleException(ex, "Failed to sign data");
		}
	}

	/**
	 * Prepares the signature asynchronously and returns the serialized async state.
	 */
	public String exportAsyncState()
	{
		String result = null;

		try
		{
			// Prepares the signature without a value and serializes the returned state. The state
			// is written as JSON when the async document flags equal 4, and as XML otherwise, and
			// then returned as a UTF-8 string.
			TElDCAsyncState state = signData(false, true);
			try
			{
				TElMemoryStream stream = new TElMemoryStream();

				try
				{
					state.saveToStream(stream,
							asyncDocument.getFlags() == 4 ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
					result = SBStrUtils.utf8ToStr(SBStreams.streamReadAll(stream));
				}
				finally
				{
					CoreUtils.ignore(stream);
				}
			}
			finally
			{
				CoreUtils.ignore(state);
			}
		}
		catch (XmlSecurityException xe)
		{
			throw xe;
		}
		catch (Exception ex)
		{
			StreamUtils.handleException(ex, "Failed to sign data");
		}

		return result;
	}

	/**
	 * Counts submitted entries whose position is -1. signData resolves entries through XadesHelper
	 * only when this count is non-zero, and otherwise adds a default reference.
	 */
	int countUnusedReferences ()
	{
		int res = 0;

		for (int i = 0; i < entries.count(); i++)
		{
			if (entries.getParam(i).getPosition() == -1)
				res++;
		}

		return res;
	}

	/**
	 * A class representing the XMLSigner defaults.
	 */
	public static class SignerDefaults extends Defaults
	{
		/**
		 * Shared instance through which readSetting and applySetting format and parse setting
		 * values.
		 */
		public static final SignerDefaults INSTANCE = new SignerDefaults();

		protected SignerDefaults() {}
	}
}
