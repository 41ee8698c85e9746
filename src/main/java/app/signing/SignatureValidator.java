/*
 * Validates signatures and timestamps through the certificate library. It holds the settings and
 * the certificate, CRL and OCSP lists that feed the library's validators, and it relays TLS, chain
 * and timestamp events to an XmlSignatureEventListener taken from the owner. Callers fill the
 * public lists through setters that copy into owned buffers. clearStorages and loadChainStorages
 * then move those buffers into in-memory storages, which configureValidator hands to each chain
 * validator. Timestamping runs createTspClient and then configureTspClient, which points TLS and
 * timestamp callbacks back at this object. applySetting and readSetting route string settings
 * either to SignatureConfig items or to fields here, and pass unknown keys to the base class.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TElHTTPTSPClient;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLClient.TSBCertificateNeededExEvent;
import obnorix.SSLClient.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSLClient.TSBSSLCertValidatorPreparedEvent;
import obnorix.SSLClient.TSBTLSEstablishedEvent;
import obnorix.SSLClient.TSBTLSPrepareEvent;
import obnorix.SSLClient.TSBTLSShutdownEvent;

/**
 * The class implements the library callback interfaces itself. Each event object built with `this`
 * in attachTlsCallbacks and configureTspClient therefore calls back into the matching
 * tsb...Callback method at the end of the class.
 */
public class SignatureValidator extends BaseSigner implements TSBCertificateValidateEvent.Callback, TSBTimestampNeededEvent.Callback, TSBCertificateNeededExEvent.Callback, TSBSSLCertValidatorFinishedEvent.Callback, TSBSSLCertValidatorPreparedEvent.Callback, TSBTLSEstablishedEvent.Callback, TSBTLSPrepareEvent.Callback, TSBTLSShutdownEvent.Callback
{
	/**
	 * Converter used to parse and format setting values in applySetting and readSetting. The
	 * protected constructor means callers use the shared instance.
	 */
	public static class Defaults extends BaseSigner.ValueConverter
	{
		public static final Defaults instance = new SignatureValidator.Defaults();
		
		protected Defaults()
		{
		}
	}

	/**
	 * Target of every report* method. It is null when the owner given to the constructor is not a
	 * listener, and then those reports are silently dropped.
	 */
	protected XmlSignatureEventListener signatureListener = null;
	
	protected String localName = "";
	
	protected String serviceUrl = "";
	
	protected String sourceName = "";
	
	protected InputStream inputStream = null;
	
	protected OutputStream outputStream = null;
	
	/**
	 * Starts as an empty array rather than null, so callers of getPayload get a usable array
	 * before any setPayload.
	 */
	protected byte[] payload = CoreUtils.emptyBytes();
	
	protected byte[] responseData = CoreUtils.emptyBytes();
	
	protected String tempPath = "";
	
	/**
	 * Owned backing list for chainCertificates. setChainCertificates copies into it, and
	 * loadChainStorages reads it into trustedCertStorage, even after chainCertificates has been
	 * set to null (the buffer is then empty).
	 */
	protected CertificateWrapperList chainBuffer = new CertificateWrapperList();
	
	/**
	 * Owned backing list for signerCertificates; loadChainStorages reads it into
	 * validationCertStorage.
	 */
	protected CertificateWrapperList signerCertBuffer = new CertificateWrapperList();
	
	/**
	 * Owned backing list for timestampCertificates. It feeds timestampCertStorage in
	 * loadChainStorages and loadTimestampStorage, and applyTimestampSignerInfo compares its count
	 * with that storage.
	 */
	protected CertificateWrapperList timestampBuffer = new CertificateWrapperList();
	
	/**
	 * Owned backing list for crlList; loadChainStorages and loadCrlStorage copy it into
	 * crlStorage.
	 */
	protected CrlList crlBuffer = new CrlList();
	
	/**
	 * Created in the constructor, where ocspList is pointed at it.
	 */
	protected OcspResponseList ocspBuffer;
	
	protected CertificateWrapperList chainCertificates;
	
	protected CertificateWrapperList signerCertificates;
	
	protected CertificateWrapperList timestampCertificates;
	
	protected CrlList crlList;
	
	protected OcspResponseList ocspList;
	
	/**
	 * Library storages. loadChainStorages rebuilds them from the buffers and clearStorages empties
	 * them, and configureValidator passes them to every validator it sets up, so they must be
	 * loaded before validation starts.
	 */
	protected TElMemoryCertStorage trustedCertStorage;
	
	protected TElMemoryCertStorage validationCertStorage;
	
	protected TElMemoryCertStorage timestampCertStorage;
	
	protected TElMemoryCRLStorage crlStorage;
	
	protected TElOCSPResponseStorage ocspStorage;
	
	/**
	 * Index table of certificates. findCertificateIndex and applyTimestampSignerInfo only append
	 * to it here, so the indices they store in SignatureConfig and TspTokenInfo entries keep
	 * pointing at the same certificate.
	 */
	protected CertificateWrapperList certIndex;
	
	protected CrlList crlIndex;
	
	protected OcspResponseList ocspIndex;
	
	/**
	 * Set from the GracePeriod setting and handed unchanged to the library validator in
	 * configureValidator.
	 */
	protected int gracePeriod;
	
	/**
	 * Defaults to 1 in the constructor; passed as the first setting to the validator.
	 */
	protected int validationMode;
	
	protected boolean forceCompleteChainValidation;
	
	protected boolean ignoreChainValidationErrors;
	
	protected boolean ignoreChainIssues;
	
	protected boolean implicitlyTrustSelfSignedCertificates;
	
	protected boolean ignoreOcspNoCheckExtension;
	
	protected boolean promoteLongOcspResponses;
	
	protected boolean checkValidityPeriodForTrusted;
	
	protected boolean forceCompleteChainValidationForTrusted;
	
	protected boolean useValidationCache;
	
	protected boolean ignoreChainLoops;
	
	protected boolean dislikeOpenEndedOcsps;
	
	/**
	 * When true, configureValidator passes true for the chain-issue flag whatever
	 * ignoreChainIssues holds.
	 */
	protected boolean tolerateMinorChainIssues;
	
	protected boolean useSystemCertificates;
	
	protected boolean ignoreSystemTrust;
	
	protected boolean useMicrosoftCtl;
	
	protected Date signingTime;
	
	protected AuthSettings validationLog;
	
	protected ConnectionOptions validationSettings;
	
	protected SslSettings validatorLogger;
	
	protected CertificateValidationBridge certificateValidator;
	
	protected CertificateWrapperList clientCertList;
	
	protected CertificateWrapperList signatureDocuments;
	
	protected CertificateWrapperList signatureDocumentsBuffer;
	
	protected TElMemoryCertStorage clientCertStorage;
	
	/**
	 * Position in getSignatureDocuments for the next TLS client certificate to hand out. -1 means
	 * the first certificate-needed event of a connection has not run yet; attachTlsCallbacks
	 * resets it to -1.
	 */
	protected int certNeededIndex;
	
	/**
	 * When true, the TLS validation callbacks ask the listener with ok preset to true whatever the
	 * library's validity result was.
	 */
	protected boolean acceptAllCertificates;
	
	/**
	 * When true, validators prepared for TLS connections get the same settings as signature
	 * validation through configureValidator.
	 */
	protected boolean useValidatorForTls;
	
	/**
	 * Per-connection TLS results: client-auth flag, accumulated validation log, chain result and
	 * details. configureTspClient resets it; readSetting exposes it under the TLS* keys.
	 */
	protected ChannelInfo tlsValidationState;
	
	protected String documentId;
	
	protected String tspHashAlgorithm;
	
	protected String tspRequestPolicy;
	
	/**
	 * Hex text of a timestamp response. tsbTimestampNeededEventCallback clears it, then expects
	 * the listener or fireTimestampRequest to fill it.
	 */
	protected String timestampResponse;
	
	protected String certificateName;
	
	protected boolean logEnabled;
	
	protected boolean reportEnabled;
	
	protected CertificateWrapper signingCertificate;
	
	/**
	 * documentBuffer and documentBuffers start as the same list. setSignatureDocuments copies into
	 * documentBuffers and repoints documentBuffer, and resetDocumentStore reads documentBuffers.
	 */
	protected CertificateWrapperList documentBuffer;
	
	protected CertificateWrapperList documentBuffers;
	
	/**
	 * Rebuilt by resetDocumentStore from the signing certificate plus documentBuffers.
	 */
	protected TElMemoryCertStorage asyncCertStorage;
	
	protected FileEntry asyncDocument;
	
	protected String schemeParams;
	
	protected SignatureConfigList signatureList;
	
	protected SignatureConfig signatureItem;
	
	/**
	 * The same object as signatureItem after construction. Plain setting keys that this item knows
	 * are therefore routed to it before the named keys in applySetting and readSetting.
	 */
	protected SignatureConfig validatorSettingsItem;
	
	/**
	 * Entries matched against TSP info by findMatchingIndex. applyTimestampInfo and
	 * applyTimestampSignerInfo update them, and getSignatureList returns this list.
	 */
	protected TspTokenInfoList timestampInfoList;
	
	public SignatureValidator(Object owner, Object context)
	{
		super(owner, context);
		// The caller's sink is handed in as the owner, as ConfigurableObject does for its sink.
		this.signatureListener = owner instanceof XmlSignatureEventListener ? (XmlSignatureEventListener) owner : null;
		// Each public list starts pointing at its owned buffer, so the getters return non-null
		// lists until a setter is passed null.
		this.crlList = this.crlBuffer;
		this.ocspList = (this.ocspBuffer = new OcspResponseList());
		this.chainCertificates = this.chainBuffer;
		this.signerCertificates = this.signerCertBuffer;
		this.timestampCertificates = this.timestampBuffer;
		this.trustedCertStorage = new TElMemoryCertStorage(null);
		this.validationCertStorage = new TElMemoryCertStorage(null);
		this.timestampCertStorage = new TElMemoryCertStorage(null);
		this.crlStorage = new TElMemoryCRLStorage();
		this.ocspStorage = new TElOCSPResponseStorage();
		this.certIndex = new CertificateWrapperList();
		this.crlIndex = new CrlList();
		this.ocspIndex = new OcspResponseList();
		// Defaults: no grace period, validation mode 1, chain-validation errors ignored, system
		// certificates used, trusted certificates checked for validity period and fully
		// chain-validated.
		this.gracePeriod = 0;
		this.validationMode = 1;
		this.forceCompleteChainValidation = false;
		this.ignoreChainValidationErrors = true;
		this.ignoreChainIssues = false;
		this.implicitlyTrustSelfSignedCertificates = false;
		this.checkValidityPeriodForTrusted = true;
		this.ignoreOcspNoCheckExtension = false;
		this.promoteLongOcspResponses = false;
		this.forceCompleteChainValidationForTrusted = true;
		this.useValidationCache = false;
		this.ignoreChainLoops = false;
		this.dislikeOpenEndedOcsps = false;
		this.tolerateMinorChainIssues = false;
		this.useSystemCertificates = true;
		this.ignoreSystemTrust = false;
		this.useMicrosoftCtl = false;
		// Signing time starts from CoreUtils.getDefaultDate until setSigningTime parses a string.
		this.signingTime = CoreUtils.getDefaultDate();
		this.validationLog = new AuthSettings();
		this.validationSettings = new ConnectionOptions();
		this.validatorLogger = new SslSettings();
		// The bridge shares the three settings objects that getValidationSettings,
		// getValidationLogger and getValidatorLogger return. Changes made through those getters
		// are therefore seen by the bridge and by configureProxy.
		this.certificateValidator = new CertificateValidationBridge(this.validationSettings, this.validationLog, this.validatorLogger, null);
		// Each forwarder carries this object, so the bridge's certificate-needed, retriever,
		// validation and error notifications come back into this class's report methods.
		this.certificateValidator.addCertificateNeededListener(new ForwardingSink(this));
		this.certificateValidator.addRetrieverListener(new ForwardingSinkWithArray(this));
		this.certificateValidator.addValidationListener(new NotifyForwarder(this));
		this.certificateValidator.addErrorListener(new ErrorForwarder(this));
		// signatureDocuments and its buffer start as one list, which setSignatureDocumentsAlt
		// later copies into.
		this.signatureDocuments = (this.signatureDocumentsBuffer = new CertificateWrapperList());
		this.clientCertList = new CertificateWrapperList();
		this.clientCertStorage = new TElMemoryCertStorage(null);
		// -1 marks that no TLS certificate-needed event has been handled yet.
		this.certNeededIndex = -1;
		this.acceptAllCertificates = false;
		this.useValidatorForTls = false;
		this.tlsValidationState = new ChannelInfo();
		this.documentId = "";
		this.tspHashAlgorithm = "";
		this.tspRequestPolicy = "";
		this.timestampResponse = "";
		this.certificateName = "";
		this.logEnabled = false;
		this.reportEnabled = false;
		this.signingCertificate = null;
		this.documentBuffer = (this.documentBuffers = new CertificateWrapperList());
		this.asyncCertStorage = new TElMemoryCertStorage(null);
		this.asyncDocument = new FileEntry();
		this.schemeParams = "";
		// createConfigRoot is overridable and raises an error here, so a subclass must override
		// it. Java runs that override before the subclass's own field initializers, so the
		// override must not rely on them.
		this.signatureList = this.createConfigRoot();
		// The new-signature item is created from the root list; it receives every NewSignature.*
		// setting.
		this.signatureItem = (SignatureConfig)this.signatureList.createItem();
		this.validatorSettingsItem = this.signatureItem;
		this.timestampInfoList = new TspTokenInfoList();
		// Registry initialization runs last, after all fields are in place.
		Registry.getInstance().initialize();
		return;
	}
	
	/**
	 * Returns the position of the certificate in certIndex, appending a new wrapper when indexOf
	 * does not find it. A null certificate gives -1. For example, an empty index returns 0 for the
	 * first new certificate, and then 0 again for that same certificate when indexOf matches it.
	 */
	protected int findCertificateIndex(TElX509Certificate certificate)
	{
		int index;
		if ((certificate != null) == false)
		{
			return -1;
		}
		index = this.certIndex.indexOf(certificate);
		if (index < 0)
		{
			CertificateWrapper newCert = new CertificateWrapper();
			// If wrapping fails, the half-built wrapper goes to CoreUtils.ignore and the error is
			// rethrown, so nothing is added to certIndex.
			try
			{
				newCert.setCertificate(certificate, false);
			}
			catch (Throwable e)
			{
				CoreUtils.ignore(newCert);
				throw e;
			}
			index = this.certIndex.addAndIndex(newCert);
		}
		return index;
	}
	
	
	/**
	 * Every report* method below follows this pattern. It reads the listener into a local, calls
	 * it only when it is non-null, and passes array arguments through so the listener can write
	 * answers (cancel, ok) back into them.
	 */
	protected void reportError(int code, String message)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireError(code, message);
		}
		return;
	}
	
	protected void reportChainValidated(int result, String resultDescription, int certType, int reason)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireChainValidated(result, resultDescription, certType, reason);
		}
		return;
	}
	
	protected void reportChainElementNeeded(int certValidity, String connectionId, String url)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireChainElementNeeded(certValidity, connectionId, url);
		}
		return;
	}
	
	/**
	 * cancel is a one-element int array the listener may write to.
	 */
	protected void reportChainElementDownload(int operation, String connectionId, String url, String content, int[] cancel)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireChainElementDownload(operation, connectionId, url, content, cancel);
		}
		return;
	}
	
	protected void reportSignatureValidated(int index, String localName, byte[] certificate, byte[] docId, int result)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireSignatureValidated(index, localName, certificate, docId, result);
		}
		return;
	}
	
	protected void reportTimestampValidated(int index, String localName, byte[] certificate, byte[] docId, String signingTime, int valid, int validity, int dataValidity)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireTimestampValidated(index, localName, certificate, docId, signingTime, valid, validity, dataValidity);
		}
		return;
	}
	
	/**
	 * cancel and ok are one-element boolean arrays the listener may overwrite; callers read them
	 * back after the call.
	 */
	protected void reportSignatureFound(int index, String localName, byte[] certificate, byte[] docId, boolean custom, boolean[] cancel, boolean[] ok)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireSignatureFound(index, localName, certificate, docId, custom, cancel, ok);
		}
		return;
	}
	
	/**
	 * Copies a non-null list into the owned crlBuffer and points crlList at it. Null empties the
	 * buffer and sets crlList to null. Passing the list crlList already points at does nothing,
	 * which also avoids copying the buffer onto itself.
	 */
	public void setCrlList(CrlList newList)
	{
		CrlList target;
		if (newList != this.crlList)
		{
			if (newList != null)
			{
				this.crlBuffer.copyFrom(newList);
				target = this.crlBuffer;
			}
			else
			{
				this.crlBuffer.clear();
				target = null;
			}
			this.crlList = target;
		}
	}
	
	/**
	 * Drops the current wrapper, then stores a new wrapper whose certificate is filled by cloning
	 * from the caller's certificate; the caller's wrapper object is not kept. Null leaves no
	 * signing certificate.
	 */
	public void setSigningCertificate(CertificateWrapper value)
	{
		CoreUtils.ignore(this.signingCertificate);
		this.signingCertificate = null;
		if (value != null)
		{
			this.signingCertificate = new CertificateWrapper();
			value.getCertificate().clone(this.signingCertificate.getCertificate(), true);
		}
		return;
	}
	
	/**
	 * Same copy-into-buffer pattern as setCrlList: null clears chainBuffer and leaves
	 * chainCertificates null, while loadChainStorages still reads the (now empty) buffer.
	 */
	public void setChainCertificates(CertificateWrapperList newList)
	{
		CertificateWrapperList target;
		if (newList != this.chainCertificates)
		{
			if (newList != null)
			{
				this.chainBuffer.copyFrom(newList);
				target = this.chainBuffer;
			}
			else
			{
				this.chainBuffer.clear();
				target = null;
			}
			this.chainCertificates = target;
		}
	}
	
	/**
	 * Same copy-into-buffer pattern for OCSP responses, using ocspBuffer.
	 */
	public void setOcspList(OcspResponseList newList)
	{
		OcspResponseList target;
		if (newList != this.ocspList)
		{
			if (newList != null)
			{
				this.ocspBuffer.copyFrom(newList);
				target = this.ocspBuffer;
			}
			else
			{
				this.ocspBuffer.clear();
				target = null;
			}
			this.ocspList = target;
		}
	}
	
	/**
	 * Stores the certificate's position in certIndex in item.signatureCount. It then copies the
	 * indexed wrapper's subject DN, issuer DN, serial number and subject key id into
	 * signatureAlgorithm, signerName, signerCertificate and signedData, in that order. A null
	 * certificate sets the index to -1 and the text and byte fields to empty values.
	 */
	protected void fillSignerInfo(SignatureConfig item, TElX509Certificate certificate)
	{
		if (certificate != null)
		{
			item.signatureCount = this.findCertificateIndex(certificate);
			// The wrapper is read back from certIndex, not built from the argument, so the values
			// come from the stored entry.
			CertificateWrapper cert = this.certIndex.getCertificateAt(item.signatureCount);
			item.signatureAlgorithm = cert.getSubjectDn();
			item.signerName = cert.getIssuerDn();
			item.signerCertificate = cert.getSerialNumber();
			item.signedData = cert.getSubjectKeyId();
		}
		else
		{
			item.signatureCount = -1;
			item.signatureAlgorithm = "";
			item.signerName = "";
			item.signerCertificate = CoreUtils.emptyBytes();
			item.signedData = CoreUtils.emptyBytes();
		}
		return;
	}
	
	public void setOutputStream(OutputStream value)
	{
		this.outputStream = value;
		return;
	}
	
	/**
	 * Routes a setting in a fixed order: NewSignature.* to the new-signature item, Signatures[n].*
	 * to the n-th configured signature, then keys known to validatorSettingsItem, then the named
	 * keys below, and finally the base class. Earlier branches win, so a property name the
	 * settings item knows shadows a same-named key further down.
	 */
	@Override
	protected void applySetting(String key, String value)
	{
		int idx;
		String subKey;
		String indexText;
		String message;
		int index;
		SignatureConfig item;
		// Prefix matching ignores case (last argument true).
		if (SBStrUtils.stringStartsWith(key, "NewSignature.", true))
		{
			// Removes the 13-character prefix "NewSignature." and trims, so "NewSignature.Foo"
			// becomes "Foo".
			subKey = CoreUtils.trimString(SBStrUtils.stringRemove(key, 1, 13));
			if (this.signatureItem.isKnownProperty(subKey))
			{
				item = this.signatureItem;
				item.setConfigProperty(subKey, value);
			}
			else
			{
				// The error message carries the full key when there is one, otherwise only the
				// fixed text.
				if ((key != null) == false)
				{
					message = "Unknown config property name: ";
				}
				else
				{
					message = "Unknown config property name: ".concat(key);
				}
				CoreUtils.throwError(message);
			}
		}
		else if (SBStrUtils.stringStartsWith(key, "Signatures[", true))
		{
			// the key has the form Signatures[<index>].<property>
			idx = CoreUtils.indexOf(key, ".");
			// A Signatures[ key without any dot is rejected as an unknown property.
			if (idx < CoreUtils.indexStart())
			{
				if ((key != null) == false)
				{
					message = "Unknown config property name: ";
				}
				else
				{
					message = "Unknown config property name: ".concat(key);
				}
				CoreUtils.throwError(message);
			}
			// The text before the first dot gives the index, and everything after it, trimmed, is
			// the property name. Any further dots stay in the property name.
			indexText = CoreUtils.trimString(CoreUtils.substring(key, CoreUtils.indexStart(), CoreUtils.indexLengthDelta() + idx - 1));
			subKey = CoreUtils.trimString(CoreUtils.substringFrom(key, idx + 1));
			index = CoreUtils.parseIntText(indexText);
			// The index must lie in 0 to count-1. With three configured signatures,
			// Signatures[3].X reports "Index out of bounds", as does a negative index.
			if (index >= 0 && index < this.signatureList.count())
			{
				if (this.signatureList.getSignatureConfig(index).isKnownProperty(subKey))
				{
					item = this.signatureList.getSignatureConfig(index);
					item.setConfigProperty(subKey, value);
				}
				else
				{
					if ((key != null) == false)
					{
						message = "Unknown config property name: ";
					}
					else
					{
						message = "Unknown config property name: ".concat(key);
					}
					CoreUtils.throwError(message);
				}
			}
			else
			{
				CoreUtils.throwError("Index out of bounds");
			}
		}
		else if (this.validatorSettingsItem != null && this.validatorSettingsItem.isKnownProperty(key))
		{
			this.validatorSettingsItem.setConfigProperty(key, value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "GracePeriod"))
		{
			// GracePeriod is parsed as an integer by the shared converter; the numeric checks are
			// left to that converter.
			this.gracePeriod = SignatureValidator.Defaults.instance.parseInt(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "ForceCompleteChainValidation"))
		{
			this.ignoreChainValidationErrors = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TolerateMinorChainIssues"))
		{
			this.tolerateMinorChainIssues = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseSystemCertificates"))
		{
			this.useSystemCertificates = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreSystemTrust"))
		{
			this.ignoreSystemTrust = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseMicrosoftCTL"))
		{
			this.useMicrosoftCtl = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "ImplicitlyTrustSelfSignedCertificates"))
		{
			this.implicitlyTrustSelfSignedCertificates = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreOCSPNoCheckExtension"))
		{
			this.ignoreOcspNoCheckExtension = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "PromoteLongOCSPResponses"))
		{
			this.promoteLongOcspResponses = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "CheckValidityPeriodForTrusted"))
		{
			this.checkValidityPeriodForTrusted = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "ForceCompleteChainValidationForTrusted"))
		{
			this.forceCompleteChainValidationForTrusted = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseValidationCache"))
		{
			this.useValidationCache = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreChainLoops"))
		{
			this.ignoreChainLoops = ConfigurableObject.ValueConverter.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "DislikeOpenEndedOCSPs"))
		{
			this.dislikeOpenEndedOcsps = ConfigurableObject.ValueConverter.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreChainValidationErrors"))
		{
			// The IgnoreChainValidationErrors key and setIgnoreChainValidationErrors share
			// ignoreChainIssues, which configureValidator passes on unless
			// tolerateMinorChainIssues overrides it.
			this.ignoreChainIssues = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (this.certificateValidator != null && CoreUtils.equalsIgnoreCaseNullable(key, "ChainInterimResult"))
		{
			this.certificateValidator.setValidityResult(SignatureValidator.Defaults.instance.parseInt(value));
		}
		else if (this.certificateValidator != null && CoreUtils.equalsIgnoreCaseNullable(key, "ChainInterimDetails"))
		{
			this.certificateValidator.setReasonCode(SignatureValidator.Defaults.instance.parseInt(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseValidatorSettingsForTLSValidation"))
		{
			this.useValidatorForTls = SignatureValidator.Defaults.instance.validateBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TimestampResponse"))
		{
			// TimestampResponse can be set from inside the TimestampRequest notification, which is
			// how tsbTimestampNeededEventCallback receives a response.
			this.timestampResponse = SignatureValidator.Defaults.instance.asText(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspHashAlgorithm"))
		{
			// The hash name is normalized on entry, so readSetting returns the normalized form,
			// not the text that was set.
			this.tspHashAlgorithm = HashAlgorithms.normalizeName(SignatureValidator.Defaults.instance.asText(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspReqPolicy"))
		{
			this.tspRequestPolicy = SignatureValidator.Defaults.instance.asText(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "SchemeParams"))
		{
			this.schemeParams = SignatureValidator.Defaults.instance.asText(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "AsyncDocumentID"))
		{
			this.asyncDocument.setLabel(SignatureValidator.Defaults.instance.asText(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
		{
			this.tempPath = SignatureValidator.Defaults.instance.asText(value);
		}
		else
		{
			// Keys that no branch here matches go to BaseSigner.
			super.applySetting(key, value);
		}
		return;
	}
	
	/**
	 * Overridable hook; the body here only raises through CoreUtils.throwAbstract.
	 */
	protected void handleUnsupportedEvent(String eventType, String eventData, String url, String certificateData, String[] certificateContent)
	{
		CoreUtils.throwAbstract();
		return;
	}
	
	protected void reportTlsEstablished(String username, String password, String certPassword, byte[] signature, boolean[] cancel)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireTLSEstablished(username, password, certPassword, signature, cancel);
		}
		return;
	}
	
	protected void reportChainValidationProgress(String localName, String certificateData, String tlsProxy, int[] cancel)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireChainValidationProgress(localName, certificateData, tlsProxy, cancel);
		}
		return;
	}
	
	/**
	 * Called by tsbTimestampNeededEventCallback when the notification left no response. A subclass
	 * must override it and return hex text in tspUrl[0]; the body here raises through
	 * CoreUtils.throwAbstract.
	 */
	protected void fireTimestampRequest(String docId, String localName, String[] tspUrl, boolean[] handled)
	{
		CoreUtils.throwAbstract();
		return;
	}
	
	protected void reportTlsCertValidate(String aName, String aCertificate, boolean[] cancel)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireTLSCertValidate(aName, aCertificate, cancel);
		}
		return;
	}
	
	protected void reportTlsHandshake(String localName, boolean[] cancel)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireTLSHandshake(localName, cancel);
		}
		return;
	}
	
	/**
	 * Copies the timestamp result fields into the matching TspTokenInfo entry, then reports the
	 * validated timestamp. Signer details come from the entry when one matched, from the TSP info
	 * otherwise, and are empty when info is null. The reported index is -1 when nothing matched.
	 */
	protected void applyTimestampInfo(TElClientTSPInfo info, int type, int sigAlgorithm, int validity, String url)
	{
		TspTokenInfo tokenInfo;
		int index;
		// The index comes from timestampInfoList, and getSignatureList returns that same list, so
		// the lookup and the update address one entry.
		index = this.timestampInfoList.findMatchingIndex(info);
		if (index >= 0)
		{
			tokenInfo = this.getSignatureList().getItemAt(index);
			tokenInfo.setPolicyFlag(type);
			tokenInfo.setVersion(sigAlgorithm);
			tokenInfo.setNonceFlag(validity);
			tokenInfo.setPolicyId(url);
		}
		else
		{
			tokenInfo = null;
		}
		if (info != null)
		{
			if (tokenInfo != null)
			{
				this.reportTimestampValidated(index, tokenInfo.getSignerIssuer(), tokenInfo.getSignerSerial(), tokenInfo.getSignerSubjectKeyId(), tokenInfo.getTimeString(), type, sigAlgorithm, validity);
			}
			else
			{
				// Without a matching entry the TSP info's own issuer, serial, key id and time,
				// converted to text, are reported instead.
				this.reportTimestampValidated(index, info.getSignerIssuerRDN(), info.getSignerSerialNumber(), info.getSignerSubjectKeyIdentifier(), CoreUtils.dateToString(info.getTime()), type, sigAlgorithm, validity);
			}
		}
		else
		{
			this.reportTimestampValidated(index, "", CoreUtils.emptyBytes(), CoreUtils.emptyBytes(), "", type, sigAlgorithm, validity);
		}
		return;
	}
	
	/**
	 * Matches the TSP info to a TspTokenInfo entry and records the timestamp type. It resolves the
	 * signer certificate and stores its certIndex position in the entry, then lets the listener
	 * answer through the cancel and newSigner flags. If the signer could not be found, it reloads
	 * the timestamp storage and tries once more.
	 */
	protected void applyTimestampSignerInfo(TElClientTSPInfo info, int timestampType, TSBBoolean cancel, TSBBoolean newSigner)
	{
		TspTokenInfo tokenInfo;
		TElX509Certificate signer;
		int index;
		boolean[] tempBool;
		boolean[] newSignerFlag;
		index = -1;
		tokenInfo = null;
		signer = null;
		if (info != null)
		{
			index = this.timestampInfoList.findMatchingIndex(info);
			if (index >= 0)
			{
				tokenInfo = this.timestampInfoList.getItem(index);
				tokenInfo.setTimestampType(timestampType);
				// The signer embedded in the token is tried first; otherwise it is looked up in
				// timestampCertStorage.
				signer = info.getSignerCertificate();
				if ((signer != null) == false)
				{
					signer = info.getSignerCertificate(this.timestampCertStorage);
				}
				if (signer != null)
				{
					// Reuses an existing certIndex entry when indexOf finds the signer; otherwise
					// it wraps the signer and appends it, which keeps one index per certificate
					// that indexOf can match.
					tokenInfo.setMatchIndex(this.certIndex.indexOf(signer));
					if (tokenInfo.getMatchIndex() < 0)
					{
						CertificateWrapper newCert = new CertificateWrapper();
						try
						{
							newCert.setCertificate(signer);
						}
						catch (Throwable e)
						{
							CoreUtils.ignore(newCert);
							throw e;
						}
						tokenInfo.setMatchIndex(this.certIndex.addAndIndex(newCert));
					}
				}
			}
		}
		// The in/out TSBBoolean values are unwrapped into one-element arrays for the listener and
		// written back after the report, so the listener's answers reach the caller.
		tempBool = CoreUtils.singletonBooleanArray(cancel.value);
		newSignerFlag = CoreUtils.singletonBooleanArray(newSigner.value);
		if (info != null)
		{
			if (tokenInfo != null)
			{
				// The custom argument reports whether a signer certificate was found before the
				// event.
				this.reportTimestampFound(index, tokenInfo.getSignerIssuer(), tokenInfo.getSignerSerial(), tokenInfo.getSignerSubjectKeyId(), signer != null, tempBool, newSignerFlag);
			}
			else
			{
				this.reportTimestampFound(index, info.getSignerIssuerRDN(), info.getSignerSerialNumber(), info.getSignerSubjectKeyIdentifier(), signer != null, tempBool, newSignerFlag);
			}
		}
		else
		{
			this.reportTimestampFound(index, "", CoreUtils.emptyBytes(), CoreUtils.emptyBytes(), signer != null, tempBool, newSignerFlag);
		}
		cancel.value = CoreUtils.unpackBoolean(tempBool);
		newSigner.value = CoreUtils.unpackBoolean(newSignerFlag);
		// The retry runs only when the storage's size differs from the timestamp buffer's. For
		// example, with three certificates in the buffer and two in the storage, the storage is
		// reloaded from the buffer and the signer is looked up again. Equal sizes skip the reload.
		if (signer == null && info != null && tokenInfo != null && this.timestampCertStorage.getCount() != this.timestampBuffer.count())
		{
			this.loadTimestampStorage();
			signer = info.getSignerCertificate(this.timestampCertStorage);
			if (signer != null)
			{
				tokenInfo.setMatchIndex(this.certIndex.indexOf(signer));
				if (tokenInfo.getMatchIndex() < 0)
				{
					CertificateWrapper newCert = new CertificateWrapper();
					try
					{
						newCert.setCertificate(signer);
					}
					catch (Throwable e)
					{
						CoreUtils.ignore(newCert);
						throw e;
					}
					tokenInfo.setMatchIndex(this.certIndex.addAndIndex(newCert));
				}
			}
		}
		return;
	}
	
	protected void configureTspClient(TElCustomTSPClient tspClient, TElHTTPSClient httpClient, String tspUrl)
	{
		TElFileTSPClient eventSource;
		TElHTTPTSPClient httpTspClient;
		// The state is reset so results from an earlier connection are not read back through the
		// TLS* settings.
		this.tlsValidationState.reset();
		this.attachTlsCallbacks(httpClient);
		this.configureProxy(httpClient);
		// An empty TspHashAlgorithm falls back to the fixed code 28932; otherwise the configured
		// name is mapped to its digest code.
		tspClient.setHashAlgorithm((this.tspHashAlgorithm != null ? this.tspHashAlgorithm.length() : 0) > 0 ? HashAlgorithms.digestAlgorithmCode(this.tspHashAlgorithm) : 28932);
		if ((this.tspRequestPolicy != null ? this.tspRequestPolicy.length() : 0) > 0)
		{
			// The policy string is converted to an OID and sent only when one was configured.
			tspClient.setReqPolicy(SBStrUtils.strToOID(this.tspRequestPolicy));
		}
		// The prefix check ignores case, matching createTspClient, which builds a file client for
		// this prefix.
		if (SBStrUtils.stringStartsWith(tspUrl, "virtual://", true))
		{
			if ((tspClient instanceof TElFileTSPClient) == false)
			{
				eventSource = null;
			}
			else
			{
				eventSource = (TElFileTSPClient)tspClient;
			}
			// The virtual client is configured with the hash name read back from the client, so it
			// matches the code set just above.
			HashAlgorithms.configureTspClient(eventSource, tspUrl, HashAlgorithms.hashAlgorithmName(tspClient.getHashAlgorithm()));
			if ((tspClient instanceof TElFileTSPClient) == false)
			{
				eventSource = null;
			}
			else
			{
				eventSource = (TElFileTSPClient)tspClient;
			}
			// Timestamp requests for virtual URLs are then answered by
			// tsbTimestampNeededEventCallback on this object.
			eventSource.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
		}
		else
		{
			if ((tspClient instanceof TElHTTPTSPClient) == false)
			{
				httpTspClient = null;
			}
			else
			{
				httpTspClient = (TElHTTPTSPClient)tspClient;
			}
			// For http and https URLs the HTTP timestamp client sends its request through
			// httpClient, which already carries this object's TLS callbacks and proxy.
			httpTspClient.setHTTPClient(httpClient);
			if ((tspClient instanceof TElHTTPTSPClient) == false)
			{
				httpTspClient = null;
			}
			else
			{
				httpTspClient = (TElHTTPTSPClient)tspClient;
			}
			httpTspClient.setURL(tspUrl);
		}
		return;
	}
	
	/**
	 * Applies this object's validation settings and storages to a library validator. It is used
	 * for signature validation and, when useValidatorForTls is set, for TLS validators in
	 * tsbsslCertValidatorPreparedEventCallback.
	 */
	protected void configureValidator(TElX509CertificateValidator validator)
	{
		// The chain-issue flag passed is true whenever tolerateMinorChainIssues is set, and
		// ignoreChainIssues otherwise. The storages are passed as they are, so they must already
		// be loaded.
		HashAlgorithms.configureValidator(validator, this.validationMode, this.forceCompleteChainValidation, this.tolerateMinorChainIssues ? true : this.ignoreChainIssues, this.gracePeriod, this.useSystemCertificates, this.ignoreSystemTrust, this.useMicrosoftCtl, this.trustedCertStorage, this.timestampCertStorage, this.crlStorage, this.ocspStorage, this.validationCertStorage);
		validator.setImplicitlyTrustSelfSignedCertificates(this.implicitlyTrustSelfSignedCertificates);
		validator.setIgnoreOCSPNoCheckExtension(this.ignoreOcspNoCheckExtension);
		validator.setPromoteLongOCSPResponses(this.promoteLongOcspResponses);
		validator.setCheckValidityPeriodForTrusted(this.checkValidityPeriodForTrusted);
		validator.setForceCompleteChainValidationForTrusted(this.forceCompleteChainValidationForTrusted);
		validator.setCacheValidationResults(this.useValidationCache);
		return;
	}
	
	public CrlList getCrlList()
	{
		return this.crlList;
	}
	
	public OcspResponseList getOcspList()
	{
		return this.ocspList;
	}
	
	public CertificateWrapperList getCertIndex()
	{
		return this.certIndex;
	}
	
	public CrlList getCrlIndex()
	{
		return this.crlIndex;
	}
	
	public OcspResponseList getOcspIndex()
	{
		return this.ocspIndex;
	}
	
	public CertificateWrapper getSigningCertificate()
	{
		return this.signingCertificate;
	}
	
	public CertificateWrapperList getDocumentBuffer()
	{
		return this.documentBuffer;
	}
	
	public FileEntry getExternalCrypto()
	{
		return this.asyncDocument;
	}
	
	/**
	 * The three settings getters return the same objects the constructor handed to the bridge, in
	 * the order validationLog, validationSettings, validatorLogger.
	 */
	public AuthSettings getValidationSettings()
	{
		return this.validationLog;
	}
	
	public ConnectionOptions getValidationLogger()
	{
		return this.validationSettings;
	}
	
	public SslSettings getValidatorLogger()
	{
		return this.validatorLogger;
	}
	
	public CertificateWrapperList getSignatureDocuments()
	{
		return this.signatureDocuments;
	}
	
	/**
	 * Returns clientCertList, the list the TLS validation callbacks fill with the peer's
	 * certificate chains.
	 */
	public CertificateWrapperList getSignatureDocumentsCopy()
	{
		return this.clientCertList;
	}
	
	public boolean isForceCompleteChainValidation()
	{
		return this.forceCompleteChainValidation;
	}
	
	public boolean isIgnoreChainValidationErrors()
	{
		return this.ignoreChainIssues;
	}
	
	public int getValidationMode()
	{
		return this.validationMode;
	}
	
	/**
	 * Formats signingTime through CoreUtils.dateToString; before setSigningTime this is the
	 * default date.
	 */
	public String getSigningTimeText()
	{
		return CoreUtils.dateToString(this.signingTime);
	}
	
	public String getDocumentId()
	{
		return this.documentId;
	}
	
	public String getCertificateName()
	{
		return this.certificateName;
	}
	
	public boolean isLogEnabled()
	{
		return this.logEnabled;
	}
	
	public boolean isReportEnabled()
	{
		return this.reportEnabled;
	}
	
	public TspTokenInfoList getSignatureList()
	{
		return this.timestampInfoList;
	}
	
	/**
	 * These package-level reset methods only delegate. Each one calls either clearStorages, which
	 * empties the library storages, or loadChainStorages, which refills them from the buffers.
	 */
	final void resetSignatureList()
	{
		this.clearStorages();
	}
	
	final void resetTlsState()
	{
		this.loadChainStorages();
	}
	
	final void resetValidators()
	{
		this.clearStorages();
	}
	
	final void resetValidatorsAlt()
	{
		this.clearStorages();
	}
	
	/**
	 * Applies the three shared settings objects to the HTTP client; configureTspClient calls it
	 * for each timestamp connection.
	 */
	protected void configureProxy(TElHTTPSClient httpClient)
	{
		ProxyConfigurer.configureHttpProxy(httpClient, this.validationSettings, this.validationLog, this.validatorLogger);
	}
	
	/**
	 * Rebuilds asyncCertStorage. It empties the storage, adds the signing certificate first when
	 * one is set, and then loads every certificate in documentBuffers.
	 */
	protected void resetDocumentStore()
	{
		this.asyncCertStorage.clear();
		if (this.signingCertificate != null && this.signingCertificate.getCertificate() != null)
		{
			this.asyncCertStorage.add(this.signingCertificate.getCertificate(), true);
		}
		PgpStorageUtils.loadCertListChecked(this.documentBuffers, this.asyncCertStorage, false, false);
		return;
	}
	
	/**
	 * Empties all seven library storages but leaves the owned buffers and public lists untouched,
	 * so a following loadChainStorages can restore the five validation storages.
	 */
	protected void clearStorages()
	{
		this.trustedCertStorage.clear();
		this.validationCertStorage.clear();
		this.timestampCertStorage.clear();
		this.crlStorage.clear();
		this.ocspStorage.clear();
		this.clientCertStorage.clear();
		this.asyncCertStorage.clear();
		return;
	}
	
	/**
	 * Copies each owned buffer into its storage: chain to trusted, signer to validation, timestamp
	 * to timestamp, plus CRLs and OCSP responses. The client and async storages are not refilled
	 * here.
	 */
	protected void loadChainStorages()
	{
		PgpStorageUtils.loadCertList(this.chainBuffer, this.trustedCertStorage, true);
		PgpStorageUtils.loadCertList(this.signerCertBuffer, this.validationCertStorage, true);
		PgpStorageUtils.loadCertList(this.timestampBuffer, this.timestampCertStorage, true);
		PgpStorageUtils.loadCrlList(this.crlBuffer, this.crlStorage, true);
		PgpStorageUtils.loadOcspList(this.ocspBuffer, this.ocspStorage, true);
		return;
	}
	
	/**
	 * Reloads only the timestamp storage; applyTimestampSignerInfo uses it before its second
	 * signer lookup.
	 */
	protected void loadTimestampStorage()
	{
		PgpStorageUtils.loadCertList(this.timestampBuffer, this.timestampCertStorage, true);
		return;
	}
	
	protected void loadCrlStorage()
	{
		PgpStorageUtils.loadCrlList(this.crlBuffer, this.crlStorage, true);
		return;
	}
	
	protected void loadOcspStorage()
	{
		PgpStorageUtils.loadOcspList(this.ocspBuffer, this.ocspStorage, true);
		return;
	}
	
	public String getServiceUrl()
	{
		return this.serviceUrl;
	}
	
	public InputStream getInputStream()
	{
		return this.inputStream;
	}
	
	public byte[] getPayload()
	{
		return this.payload;
	}
	
	public String getSourceName()
	{
		return this.sourceName;
	}
	
	public OutputStream getOutputStream()
	{
		return this.outputStream;
	}
	
	public byte[] getResponseData()
	{
		return this.responseData;
	}
	
	public CertificateWrapperList getChainCertificates()
	{
		return this.chainCertificates;
	}
	
	public CertificateWrapperList getTimestampCertificates()
	{
		return this.timestampCertificates;
	}
	
	public CertificateWrapperList getSignerCertificates()
	{
		return this.signerCertificates;
	}
	
	/**
	 * Package-level entry point that returns the same index as findCertificateIndex.
	 */
	final int findCertificateIndexAlt(TElX509Certificate certificate)
	{
		return this.findCertificateIndex(certificate);
	}
	
	/**
	 * Reads a setting with the same routing order as applySetting. It also serves read-only keys:
	 * the bridge's current certificate, CA certificate, CRL and OCSP data, and the TLS results
	 * kept in tlsValidationState. Unmatched keys go to BaseSigner.
	 */
	@Override
	protected String readSetting(String key)
	{
		int idx;
		String subKey;
		String indexText;
		String message;
		int index;
		SignatureConfig item;
		String result;
		if (SBStrUtils.stringStartsWith(key, "NewSignature.", true))
		{
			// Same 13-character prefix removal as applySetting, so NewSignature.Foo reads property
			// Foo of the new-signature item.
			subKey = CoreUtils.trimString(SBStrUtils.stringRemove(key, 1, 13));
			if (this.signatureItem.isKnownProperty(subKey))
			{
				item = this.signatureItem;
				result = item.getConfigProperty(subKey);
			}
			else
			{
				if ((key != null) == false)
				{
					message = "Unknown config property name: ";
				}
				else
				{
					message = "Unknown config property name: ".concat(key);
				}
				CoreUtils.throwError(message);
				// result is set to null after the error call so that every path assigns it.
				result = null;
			}
		}
		else if (SBStrUtils.stringStartsWith(key, "Signatures[", true))
		{
			// the key has the form Signatures[<index>].<property>
			idx = CoreUtils.indexOf(key, ".");
			if (idx < CoreUtils.indexStart())
			{
				if ((key != null) == false)
				{
					message = "Unknown config property name: ";
				}
				else
				{
					message = "Unknown config property name: ".concat(key);
				}
				CoreUtils.throwError(message);
			}
			// The index and property are split at the first dot exactly as in applySetting, so a
			// key that can be written can be read back the same way.
			indexText = CoreUtils.trimString(CoreUtils.substring(key, CoreUtils.indexStart(), CoreUtils.indexLengthDelta() + idx - 1));
			subKey = CoreUtils.trimString(CoreUtils.substringFrom(key, idx + 1));
			index = CoreUtils.parseIntText(indexText);
			if (index >= 0 && index < this.signatureList.count())
			{
				if (this.signatureList.getSignatureConfig(index).isKnownProperty(subKey))
				{
					item = this.signatureList.getSignatureConfig(index);
					result = item.getConfigProperty(subKey);
				}
				else
				{
					if ((key != null) == false)
					{
						message = "Unknown config property name: ";
					}
					else
					{
						message = "Unknown config property name: ".concat(key);
					}
					CoreUtils.throwError(message);
					result = null;
				}
			}
			else
			{
				CoreUtils.throwError("Index out of bounds");
				result = null;
			}
		}
		else if (this.validatorSettingsItem != null && this.validatorSettingsItem.isKnownProperty(key))
		{
			result = this.validatorSettingsItem.getConfigProperty(key);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "GracePeriod"))
		{
			result = SignatureValidator.Defaults.instance.formatInt(this.gracePeriod);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "ForceCompleteChainValidation"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.ignoreChainValidationErrors);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TolerateMinorChainIssues"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.tolerateMinorChainIssues);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseSystemCertificates"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.useSystemCertificates);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreSystemTrust"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.ignoreSystemTrust);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseMicrosoftCTL"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.useMicrosoftCtl);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "ImplicitlyTrustSelfSignedCertificates"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.implicitlyTrustSelfSignedCertificates);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreOCSPNoCheckExtension"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.ignoreOcspNoCheckExtension);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "PromoteLongOCSPResponses"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.promoteLongOcspResponses);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "CheckValidityPeriodForTrusted"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.checkValidityPeriodForTrusted);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "ForceCompleteChainValidationForTrusted"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.forceCompleteChainValidationForTrusted);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseValidationCache"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.useValidationCache);
		}
		else if (SBStrUtils.stringEquals(key, "IgnoreChainLoops", true))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.ignoreChainLoops);
		}
		else if (SBStrUtils.stringEquals(key, "DislikeOpenEndedOCSPs", true))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.dislikeOpenEndedOcsps);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreChainValidationErrors"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.ignoreChainIssues);
		}
		else if (this.certificateValidator != null && CoreUtils.equalsIgnoreCaseNullable(key, "ChainInterimResult"))
		{
			result = SignatureValidator.Defaults.instance.formatInt(this.certificateValidator.getValidityResult());
		}
		else if (this.certificateValidator != null && CoreUtils.equalsIgnoreCaseNullable(key, "ChainInterimDetails"))
		{
			result = SignatureValidator.Defaults.instance.formatInt(this.certificateValidator.getReasonCode());
		}
		else if (this.certificateValidator != null && CoreUtils.equalsIgnoreCaseNullable(key, "ChainCurrentCert"))
		{
			result = SignatureValidator.Defaults.instance.asIs(HashAlgorithms.certToHex(this.certificateValidator.getCurrentCertificate()));
		}
		else if (this.certificateValidator != null && CoreUtils.equalsIgnoreCaseNullable(key, "ChainCurrentCACert"))
		{
			result = SignatureValidator.Defaults.instance.asIs(HashAlgorithms.certToHex(this.certificateValidator.getIssuerCertificate()));
		}
		else if (this.certificateValidator != null && CoreUtils.equalsIgnoreCaseNullable(key, "ChainCurrentCRLSize"))
		{
			result = SignatureValidator.Defaults.instance.formatInt(this.certificateValidator.getCurrentCrl().getCRLSize());
		}
		else if (this.certificateValidator != null && CoreUtils.equalsIgnoreCaseNullable(key, "ChainCurrentCRL"))
		{
			result = SignatureValidator.Defaults.instance.asIs(HashAlgorithms.crlToString(this.certificateValidator.getCurrentCrl()));
		}
		else if (this.certificateValidator != null && CoreUtils.equalsIgnoreCaseNullable(key, "ChainCurrentOCSP"))
		{
			result = SignatureValidator.Defaults.instance.asIs(HashAlgorithms.ocspResponseToString(this.certificateValidator.getCurrentOcspResponse()));
		}
		else if (this.certificateValidator != null && CoreUtils.equalsIgnoreCaseNullable(key, "ChainCurrentOCSPSigner"))
		{
			result = SignatureValidator.Defaults.instance.asIs(HashAlgorithms.certToHex(this.certificateValidator.getSignerCertificate()));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSClientAuthRequested"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.tlsValidationState.getClientAuthRequested());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSValidationLog"))
		{
			result = SignatureValidator.Defaults.instance.asIs(this.tlsValidationState.getValidationLog());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSChainValidationResult"))
		{
			result = SignatureValidator.Defaults.instance.formatInt(this.tlsValidationState.getChainValidationResult());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSChainValidationDetails"))
		{
			result = SignatureValidator.Defaults.instance.formatInt(this.tlsValidationState.getChainValidationDetails());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseValidatorSettingsForTLSValidation"))
		{
			result = SignatureValidator.Defaults.instance.formatBoolean(this.useValidatorForTls);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TimestampResponse"))
		{
			result = SignatureValidator.Defaults.instance.asIs(this.timestampResponse);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspHashAlgorithm"))
		{
			result = SignatureValidator.Defaults.instance.asIs(this.tspHashAlgorithm);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspReqPolicy"))
		{
			result = SignatureValidator.Defaults.instance.asIs(this.tspRequestPolicy);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "SchemeParams"))
		{
			result = SignatureValidator.Defaults.instance.asIs(this.schemeParams);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "AsyncDocumentID"))
		{
			result = SignatureValidator.Defaults.instance.asIs(this.asyncDocument.getLabel());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
		{
			result = SignatureValidator.Defaults.instance.asIs(this.tempPath);
		}
		else
		{
			result = super.readSetting(key);
		}
		return result;
	}
	
	/**
	 * Package-level entry points that pass their arguments unchanged to the matching protected
	 * report methods.
	 */
	void reportErrorAlt(int code, String message)
	{
		this.reportError(code, message);
		return;
	}
	
	void reportChainElementNeededAlt(int index, String localName, String certificateData)
	{
		this.reportChainElementNeeded(index, localName, certificateData);
		return;
	}
	
	void reportChainElementDownloadAlt(int index, String localName, String certificateData, String content, int[] cancel)
	{
		this.reportChainElementDownload(index, localName, certificateData, content, cancel);
		return;
	}
	
	protected void reportTimestampFound(int index, String localName, byte[] certificate, byte[] docId, boolean custom, boolean[] cancel, boolean[] ok)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireTimestampFound(index, localName, certificate, docId, custom, cancel, ok);
		}
		return;
	}
	
	/**
	 * Same copy-into-buffer pattern as setCrlList, using timestampBuffer; null clears the buffer
	 * and leaves the getter returning null.
	 */
	public void setTimestampCertificates(CertificateWrapperList newList)
	{
		CertificateWrapperList target;
		if (newList != this.timestampCertificates)
		{
			if (newList != null)
			{
				this.timestampBuffer.copyFrom(newList);
				target = this.timestampBuffer;
			}
			else
			{
				this.timestampBuffer.clear();
				target = null;
			}
			this.timestampCertificates = target;
		}
	}
	
	public void setInputStream(InputStream value)
	{
		this.inputStream = value;
		return;
	}
	
	protected void reportTlsCertNeeded(String name, String certificate)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireTLSCertNeeded(name, certificate);
		}
		return;
	}
	
	void reportChainValidationProgressAlt(String localName, String certificateData, String tlsProxy, int[] cancel)
	{
		this.reportChainValidationProgress(localName, certificateData, tlsProxy, cancel);
		return;
	}
	
	/**
	 * Package-level entry points for the timestamp and validator methods; they pass their
	 * arguments through unchanged.
	 */
	final void applyTimestampSignerInfoAlt(TElClientTSPInfo info, int timestampType, TSBBoolean cancel, TSBBoolean newSigner)
	{
		this.applyTimestampSignerInfo(info, timestampType, cancel, newSigner);
		return;
	}
	
	final void applyTimestampInfoAlt(TElClientTSPInfo info, int type, int sigAlgorithm, int validity, String url)
	{
		this.applyTimestampInfo(info, type, sigAlgorithm, validity, url);
		return;
	}
	
	final void configureValidatorAlt(TElX509CertificateValidator validator)
	{
		this.configureValidator(validator);
		return;
	}
	
	/**
	 * Points every TLS event of the client at this object. It resets certNeededIndex first, so the
	 * next certificate-needed event starts a fresh pass over the client certificates.
	 */
	protected void attachTlsCallbacks(TElHTTPSClient httpClient)
	{
		this.certNeededIndex = -1;
		httpClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
		httpClient.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this));
		httpClient.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this));
		httpClient.setOnTLSPrepare(new TSBTLSPrepareEvent(this));
		httpClient.setOnTLSEstablished(new TSBTLSEstablishedEvent(this));
		httpClient.setOnTLSShutdown(new TSBTLSShutdownEvent(this));
		httpClient.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this));
		return;
	}
	
	public void setPayload(byte[] value)
	{
		this.payload = CoreUtils.copyOfBytes(value);
		return;
	}
	
	final void resetChainBuffers()
	{
		this.loadChainStorages();
	}
	
	final void resetStorages()
	{
		this.clearStorages();
	}
	
	final void resetStorages2()
	{
		this.clearStorages();
	}
	
	final void resetChainBuffers2()
	{
		this.loadChainStorages();
	}
	
	final void resetStorages3()
	{
		this.clearStorages();
	}
	
	final void resetStorages4()
	{
		this.clearStorages();
	}
	
	final void resetChainBuffers3()
	{
		this.loadChainStorages();
	}
	
	final void resetStorages5()
	{
		this.clearStorages();
	}
	
	final void resetStorages6()
	{
		this.clearStorages();
	}
	
	final int findCertificateIndexB(TElX509Certificate certificate)
	{
		return this.findCertificateIndex(certificate);
	}
	
	/**
	 * Same copy-into-buffer pattern, using signerCertBuffer, which loadChainStorages puts into
	 * validationCertStorage.
	 */
	public void setSignerCertificates(CertificateWrapperList newList)
	{
		CertificateWrapperList target;
		if (newList != this.signerCertificates)
		{
			if (newList != null)
			{
				this.signerCertBuffer.copyFrom(newList);
				target = this.signerCertBuffer;
			}
			else
			{
				this.signerCertBuffer.clear();
				target = null;
			}
			this.signerCertificates = target;
		}
	}
	
	protected void reportNotification(String notificationData, String xmlData)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireNotification(notificationData, xmlData);
		}
		return;
	}
	
	/**
	 * Compares against documentBuffer but copies into documentBuffers; the constructor made them
	 * one list. resetDocumentStore reads documentBuffers.
	 */
	public void setSignatureDocuments(CertificateWrapperList newList)
	{
		CertificateWrapperList target;
		if (newList != this.documentBuffer)
		{
			if (newList != null)
			{
				this.documentBuffers.copyFrom(newList);
				target = this.documentBuffers;
			}
			else
			{
				this.documentBuffers.clear();
				target = null;
			}
			this.documentBuffer = target;
		}
	}
	
	/**
	 * Sets the client certificates offered in TLS: tsbCertificateNeededExEventCallback hands them
	 * out, and the validation callbacks load them into clientCertStorage. Null clears the buffer
	 * and leaves signatureDocuments null.
	 */
	public void setSignatureDocumentsAlt(CertificateWrapperList newList)
	{
		CertificateWrapperList target;
		if (newList != this.signatureDocuments)
		{
			if (newList != null)
			{
				this.signatureDocumentsBuffer.copyFrom(newList);
				target = this.signatureDocumentsBuffer;
			}
			else
			{
				this.signatureDocumentsBuffer.clear();
				target = null;
			}
			this.signatureDocuments = target;
		}
	}
	
	protected void reportTlsShutdown(String localName)
	{
		XmlSignatureEventListener lastSink = this.signatureListener;
		if (lastSink != null)
		{
			lastSink.fireTLSShutdown(localName);
		}
		return;
	}
	
	/**
	 * Called from the constructor to build the signature configuration list; the body here raises
	 * through CoreUtils.throwAbstract, so subclasses must override it.
	 */
	protected SignatureConfigList createConfigRoot()
	{
		CoreUtils.throwAbstract();
		return null;
	}
	
	protected TElCustomTSPClient createTspClient(String tspUrl)
	{
		TElCustomTSPClient result;
		if (CoreUtils.isNullOrEmpty(tspUrl))
		{
			CoreUtils.throwIntError(1048578, "No timestamp server specified");
		}
		if (SBStrUtils.stringStartsWith(tspUrl, "http://", true) || SBStrUtils.stringStartsWith(tspUrl, "https://", true))
		{
			result = new TElHTTPTSPClient();
		}
		else if (SBStrUtils.stringStartsWith(tspUrl, "virtual://", true))
		{
			result = new TElFileTSPClient(null);
		}
		else
		{
			CoreUtils.throwIntError(1048584, "Unsupported timestamp type");
			result = null;
		}
		return result;
	}
	
	public void setValidationMode(int newMode)
	{
		this.validationMode = newMode;
		return;
	}
	
	public void setServiceUrl(String value)
	{
		this.serviceUrl = value;
		return;
	}
	
	public void setSourceName(String value)
	{
		this.sourceName = value;
		return;
	}
	
	/**
	 * The text is parsed by CoreUtils.parseDate; getSigningTimeText formats it back with
	 * CoreUtils.dateToString.
	 */
	public void setSigningTime(String value)
	{
		this.signingTime = CoreUtils.parseDate(value);
		return;
	}
	
	public void setDocumentId(String value)
	{
		this.documentId = value;
		return;
	}
	
	public void setCertificateName(String value)
	{
		this.certificateName = value;
		return;
	}
	
	public void setForceCompleteChainValidation(boolean value)
	{
		this.forceCompleteChainValidation = value;
		return;
	}
	
	public void setIgnoreChainValidationErrors(boolean value)
	{
		this.ignoreChainIssues = value;
		return;
	}
	
	public void setReportEnabled(boolean value)
	{
		this.reportEnabled = value;
		return;
	}
	
	/**
	 * Supplies TLS client certificates one per call. On the first call of a connection it reports
	 * the server's acceptable CA names and gives every client certificate to the bridge's
	 * retrieved certificates. Later calls return the next certificate from getSignatureDocuments
	 * and null when none are left. With two certificates, calls return the first, the second, then
	 * null.
	 */
	@Override
	public final TElX509Certificate tsbCertificateNeededExEventCallback(TObject sender)
	{
		String connectionId;
		TElCustomSimpleSSLClient client;
		String dnList;
		String dn;
		TElX509CertificateEx result;
		// certNeededIndex below zero marks the first call since attachTlsCallbacks.
		if (this.certNeededIndex < 0)
		{
			connectionId = DtlsBase.ConnectionInfoHelper.DEFAULT.getHost(sender);
			dnList = "";
			if ((sender instanceof TElCustomSimpleSSLClient) == false)
			{
				client = null;
			}
			else
			{
				client = (TElCustomSimpleSSLClient)sender;
			}
			// Each acceptable CA name is followed by CRLF, so the listener gets one DN per line; a
			// null DN still adds an empty line, keeping lines aligned with CA positions.
			for (int i = 0, stop = client.getExtensions().getAcceptableCACount() - 1; i <= stop; i++)
			{
				if ((sender instanceof TElCustomSimpleSSLClient) == false)
				{
					client = null;
				}
				else
				{
					client = (TElCustomSimpleSSLClient)sender;
				}
				dn = client.getExtensions().getAcceptableCA(i).saveToDNString();
				if (dn != null)
				{
					dnList = dnList.concat(dn);
				}
				dnList = dnList.concat("\r\n");
			}
			this.reportTlsCertNeeded(connectionId, dnList);
			// The buffer is used here, not the public list; after setSignatureDocumentsAlt(null)
			// the buffer is empty and the loop adds nothing.
			for (int i = 0, stop = this.signatureDocumentsBuffer.count() - 1; i <= stop; i++)
			{
				this.certificateValidator.getRetrievedCertificates().add(this.signatureDocumentsBuffer.getEntry(i).getCertificate(), true);
			}
			this.certNeededIndex = 0;
		}
		// The public list may be null after setSignatureDocumentsAlt(null); then no certificate is
		// returned.
		if (this.getSignatureDocuments() != null && this.certNeededIndex < this.getSignatureDocuments().count())
		{
			result = this.getSignatureDocuments().getEntry(this.certNeededIndex).getCertificate();
			this.certNeededIndex++;
		}
		else
		{
			result = null;
		}
		return result;
	}
	
	/**
	 * Decides a certificate's validity in a TLS handshake. Only the end certificate, which has no
	 * chain or is the chain's first element, goes to the listener; any other certificate is marked
	 * valid without asking. When the listener accepts, the client certificates are loaded into
	 * clientCertStorage and attached to the connection for client authentication.
	 */
	@Override
	public final void tsbCertificateValidateEventCallback(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult validateResult)
	{
		TElCustomSimpleSSLClient client;
		if ((sender instanceof TElCustomSimpleSSLClient) == false)
		{
			client = null;
		}
		else
		{
			client = (TElCustomSimpleSSLClient)sender;
		}
		if (client != null)
		{
			// The client-auth flag is recorded before the decision so readSetting can report it
			// even when validation fails.
			this.tlsValidationState.clientAuthRequested = client.getConnectionInfo().getClientAuthRequested();
			if (certificate.getChain() == null || certificate.getChain().getCertificate(0).equals(certificate))
			{
				PgpStorageUtils.addCertChainToList(certificate, this.clientCertList, true);
				// The listener starts from ok=true when acceptAllCertificates is set or the
				// library found the certificate valid, and from false otherwise; its answer in
				// okBoolean replaces the library's verdict.
				boolean valid = this.acceptAllCertificates || validateResult.Validity == TSBCertificateValidity.cvOk;
				boolean[] okBoolean = CoreUtils.singletonBooleanArray(valid);
				this.reportTlsCertValidate(client.getRemoteHost(), client.getRemoteIP(), okBoolean);
				valid = CoreUtils.unpackBoolean(okBoolean);
				if (valid)
				{
					validateResult.Validity = TSBCertificateValidity.cvOk;
					// With no client certificate list the storage is emptied, so a storage from an
					// earlier connection is not offered again.
					if (this.signatureDocuments != null)
					{
						PgpStorageUtils.loadCertList(this.signatureDocuments, this.clientCertStorage, true);
					}
					else
					{
						this.clientCertStorage.clear();
					}
					client.setClientCertStorage(this.clientCertStorage);
				}
				else
				{
					validateResult.Validity = TSBCertificateValidity.cvInvalid;
				}
			}
			else
			{
				// Certificates after the first in a chain are always accepted here; the decision
				// is taken once for the end certificate.
				validateResult.Validity = TSBCertificateValidity.cvOk;
			}
		}
		return;
	}
	
	/**
	 * Answers a virtual timestamp request. It reads the whole request, hex-encodes it, and offers
	 * it first in a TimestampRequest notification, where the listener can set the
	 * TimestampResponse setting. If the response is still empty, it asks fireTimestampRequest. A
	 * non-empty hex response is decoded and written to the response stream, and only then is
	 * result set to true.
	 */
	@Override
	public final void tsbTimestampNeededEventCallback(TObject sender, TElStream request, TElStream response, TSBBoolean result)
	{
		int requestSize;
		byte[] requestBytes;
		String hexRequest;
		String[] respBuf;
		boolean[] handled;
		byte[] responseBytes;
		// result stays false unless a response has been written.
		result.value = false;
		// The stream size is narrowed to int, and the stream is rewound so the whole request is
		// read from the start.
		requestSize = (int)request.getSize();
		requestBytes = new byte[requestSize];
		request.setPosition(0L);
		request.read(requestBytes, 0, requestSize);
		hexRequest = CoreUtils.bytesToHex(requestBytes, 0, requestSize);
		// The response field is cleared first, so a response from an earlier request cannot answer
		// this one.
		this.timestampResponse = "";
		this.reportNotification("TimestampRequest", hexRequest);
		// fireTimestampRequest is asked only when the notification left no response; the handled
		// flag starts as true.
		if (CoreUtils.isNullOrEmpty(this.timestampResponse))
		{
			respBuf = CoreUtils.singletonStringArray("");
			handled = CoreUtils.singletonBooleanArray(true);
			this.fireTimestampRequest(this.getDocumentId(), hexRequest, respBuf, handled);
			this.timestampResponse = CoreUtils.unpackString(respBuf);
		}
		if (!CoreUtils.isNullOrEmpty(this.timestampResponse))
		{
			// Any error from decoding the hex or writing the stream is absorbed, and result then
			// stays false.
			try
			{
				responseBytes = CoreUtils.hexToBytes(this.timestampResponse);
				response.write(responseBytes, 0, responseBytes != null ? responseBytes.length : 0);
				result.value = true;
			}
			catch (Throwable e)
			{
			}
		}
		return;
	}
	
	/**
	 * Records the library's TLS chain validation for the connection: it appends the validator log,
	 * stores the result and reason codes and the client-auth flag, and collects the peer chain
	 * into clientCertList. When peer verification is on in the SSL settings, the listener has the
	 * final say, as in tsbCertificateValidateEventCallback. Finally the bridge is attached to the
	 * validator.
	 */
	@Override
	public final void tsbsslCertValidatorFinishedEventCallback(TObject sender, TElX509CertificateValidator validator, TElX509Certificate certificate, TElX509CertificateValidateResult result)
	{
		TElCustomSimpleSSLClient client;
		String data;
		String newData;
		if ((sender instanceof TElCustomSimpleSSLClient) == false)
		{
			client = null;
		}
		else
		{
			client = (TElCustomSimpleSSLClient)sender;
		}
		if (client != null)
		{
			// The new log text is appended to what earlier validations of this connection logged;
			// a null on either side keeps the other.
			data = this.tlsValidationState.getValidationLog();
			newData = validator.getInternalLogger().getLog().getText();
			if (data != null)
			{
				if (newData != null)
				{
					data = data.concat(newData);
				}
			}
			else
			{
				data = newData;
			}
			this.tlsValidationState.setValidationLog(data);
			this.tlsValidationState.setChainValidationResult(HashAlgorithms.certValidityCode(result.Validity));
			this.tlsValidationState.setChainValidationDetails(HashAlgorithms.validationReasonCode(result.Reason));
			this.tlsValidationState.clientAuthRequested = client.getConnectionInfo().getClientAuthRequested();
			PgpStorageUtils.addCertChainToList(certificate, this.clientCertList, true);
			// Without peer verification the library's result is left unchanged and no client
			// certificates are attached here.
			if (this.getValidatorLogger().isVerifyPeer())
			{
				boolean valid = this.acceptAllCertificates || result.Validity == TSBCertificateValidity.cvOk;
				boolean[] okBoolean = CoreUtils.singletonBooleanArray(valid);
				this.reportTlsCertValidate(client.getRemoteHost(), client.getRemoteIP(), okBoolean);
				valid = CoreUtils.unpackBoolean(okBoolean);
				if (valid)
				{
					result.Validity = TSBCertificateValidity.cvOk;
					if (this.signatureDocuments != null)
					{
						PgpStorageUtils.loadCertList(this.signatureDocuments, this.clientCertStorage, true);
					}
					else
					{
						this.clientCertStorage.clear();
					}
					client.setClientCertStorage(this.clientCertStorage);
				}
				else
				{
					result.Validity = TSBCertificateValidity.cvInvalid;
				}
			}
			this.certificateValidator.attachDefaultValidator(validator);
		}
		return;
	}
	
	/**
	 * Runs before the library validates a TLS chain. It applies the signature validation settings
	 * only when UseValidatorSettingsForTLSValidation is on, always attaches the bridge, and
	 * returns the same validator for the library to use.
	 */
	@Override
	public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(TObject sender, TElX509CertificateValidator validator, TElX509Certificate certificate)
	{
		if (this.useValidatorForTls)
		{
			this.configureValidator(validator);
		}
		this.certificateValidator.attachToValidator(validator);
		return validator;
	}
	
	/**
	 * Fills an ExternalSignature from the connection and reports its name, certificate,
	 * digestAlgorithm and signatureBytes fields as the four values of the TLS-established event;
	 * the object goes to CoreUtils.ignore even if reporting fails.
	 */
	@Override
	public final void tsbtlsEstablishedEventCallback(TObject sender)
	{
		ExternalSignature signature;
		boolean[] cancel;
		signature = new ExternalSignature();
		try
		{
			DtlsBase.ConnectionInfoHelper.DEFAULT.fillInfo(sender, signature);
			cancel = CoreUtils.singletonBooleanArray(false);
			this.reportTlsEstablished(signature.name, signature.certificate, signature.digestAlgorithm, signature.signatureBytes, cancel);
		}
		finally
		{
			CoreUtils.ignore(signature);
		}
		return;
	}
	
	/**
	 * Reports the host before the handshake, giving the listener a cancel flag that starts as
	 * false.
	 */
	@Override
	public final void tsbtlsPrepareEventCallback(TObject sender)
	{
		boolean[] cancel;
		cancel = CoreUtils.singletonBooleanArray(false);
		this.reportTlsHandshake(DtlsBase.ConnectionInfoHelper.DEFAULT.getHost(sender), cancel);
		return;
	}
	
	/**
	 * Reports the host of the connection being shut down.
	 */
	@Override
	public final void tsbtlsShutdownEventCallback(TObject sender)
	{
		this.reportTlsShutdown(DtlsBase.ConnectionInfoHelper.DEFAULT.getHost(sender));
	}
	
	
}
