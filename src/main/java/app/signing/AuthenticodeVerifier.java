/*
 * Verifies Authenticode signatures of input given as a file name, an InputStream or a byte array,
 * and exposes the outcome through getters. Many settings live in a Session. The constructor
 * registers bridge listeners on that session and on its chain builder; their events come back
 * through the forward and relay methods to the notify methods, and from there to an owner that
 * implements SignatureValidationEventListener. verify() opens the input with a
 * TElAuthenticodeManager, creates one certificate validator, then checks each signature,
 * optionally its chain and its timestamp, and stores the results in fields. Configure before
 * calling verify(), which clears the previous results first.
 */
package app.signing;

import java.io.InputStream;
import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.PKI.TElAuthenticodeManager;
import obnorix.PKI.TElAuthenticodeSignature;
import obnorix.PKI.TSBAuthenticodeValidity;

// AuthenticodeVerifier verifies Authenticode signatures of a file, a stream or a byte array.
public class AuthenticodeVerifier extends BaseSigner
{
	/**
	 * Converter shared through INSTANCE that readSetting and applySetting use to format and parse
	 * the BufferSize and TempPath values.
	 */
	public static class Defaults extends BaseSigner.ValueConverter
	{
		protected Defaults()
		{

		};

		public static final Defaults INSTANCE = new Defaults();
	};

	/**
	 * Session that most configuration methods delegate to; verify() also stores the chain
	 * validation result, details and log in it, overwriting them for each signature.
	 */
	protected Session verifier;
	protected SignatureValidationEventListener listener;
	/**
	 * Non-null only while verify() loops over the signatures, between initValidator and
	 * releaseValidator.
	 */
	protected TElX509CertificateValidator validator;
	/**
	 * Input sources: verify() uses fileName when it is non-empty, otherwise inputStream, otherwise
	 * inputData.
	 */
	protected String fileName;
	protected byte [] inputData;
	protected InputStream inputStream;
	/**
	 * When non-empty, a stream input is wrapped in a TElTempFileStream created with this path
	 * instead of a TElMemoryStream; it has no effect on file or byte-array input.
	 */
	protected String tempPath;
	/**
	 * Passed to the manager's setBufferSize; defaults to 1048576 (1024 × 1024) and is exposed as
	 * the BufferSize setting.
	 */
	protected int bufferSize;
	protected OcspResponseList chainOptions;
	protected CrlList chainElements;
	/**
	 * Certificates embedded in all signatures of the last verify() call; cleared when verify()
	 * starts and filled for each signature.
	 */
	protected CertificateWrapperList certificates;
	/**
	 * One AuthenticodeInfo per signature, in the manager's order; currentSignature points at the
	 * entry being processed or processed last.
	 */
	protected AuthenticodeInfoList signatureList;
	protected AuthenticodeInfo currentSignature;
	/**
	 * Status of the signature being processed or processed last; reset to 1 before each one, and
	 * any value other than 0 after validation clears signatureValid.
	 */
	protected int signatureStatus;
	protected TspTokenInfo timestamps;
	/**
	 * Both checksums come from the manager right after opening; they stay 0 when opening throws.
	 */
	protected int actualChecksum;
	protected int specifiedChecksum;
	protected CertificateWrapper timestampCertificate;
	protected CertificateWrapper signingCertificate;
	/**
	 * Overall verdict: set true when verify() begins and only ever cleared afterwards.
	 */
	protected boolean signatureValid;
	/**
	 * Result of the manager's open; false makes verify() stop before any signature is examined.
	 */
	protected boolean signed;
	/**
	 * Accumulates the certificates the validator used in each signing-certificate chain check of
	 * the last verify() call.
	 */
	protected CertificateWrapperList usedCertificates;
	/**
	 * When not null or zero, the fixed moment at which signing chains are validated, overriding
	 * both the timestamp time and the current time.
	 */
	protected Date validationTime;
	protected String label;

	public AuthenticodeVerifier(Object owner, Object target)
	{
		super(owner, target);

		// Only an owner that implements the listener gets events; otherwise every notify method
		// is a no-op.
		if (owner instanceof SignatureValidationEventListener)
			this.listener = (SignatureValidationEventListener)owner;
		// The session has to exist before the bridges below can register on it and on its chain
		// builder.
		this.verifier = new Session();

		this.verifier.addListener(new FlagsForwarder(this));
		this.verifier.addListener(new FlagForwarder(this));
		this.verifier.addListener(new BytesFlagsForwarder(this));
		this.verifier.addListener(new StringForwarder(this));
		this.verifier.addListener(new PairForwarder(this));
		this.verifier.getChainBuilder().addListener(new IntForwarder(this));
		this.verifier.getChainBuilder().addListener(new IntsForwarder(this));
		this.verifier.getChainBuilder().addListener(new IntsPairForwarder(this));
		// ErrorEventBridge, CertNeededBridge, TLSEstablishedEventBridge, ShutdownEventBridge and
		// CertNeededEventBridge call back into forwardError, relayTLSHandshake,
		// relayTLSEstablished, relayShutdown and relayOption respectively.
		this.verifier.getChainBuilder().addListener(new ErrorEventBridge(this));
		this.verifier.getChainBuilder().addListener(new CertNeededBridge(this));
		this.verifier.getChainBuilder().addListener(new TLSEstablishedEventBridge(this));
		this.verifier.getChainBuilder().addListener(new ShutdownEventBridge(this));
		this.verifier.getChainBuilder().addListener(new CertNeededEventBridge(this));

		this.chainOptions = new OcspResponseList();
		this.chainElements = new CrlList();
		this.label = "";
		this.certificates = new CertificateWrapperList();
		this.signatureStatus = 1;
		this.signatureList = new AuthenticodeInfoList();
		this.currentSignature = null;

		this.inputStream = null;
		this.fileName = "";
		this.actualChecksum = 0;
		this.specifiedChecksum = 0;
		this.signed = false;
		this.signatureValid = false;
		this.timestampCertificate = null;
		this.signingCertificate = null;
		this.usedCertificates = new CertificateWrapperList();
		this.timestamps = new TspTokenInfo();
		this.validationTime = CoreUtils.defaultDate();
		this.bufferSize = 1048576;
		this.tempPath = "";

		Registry.getInstance().initialize();
	};

	public AuthSettings getProxy()
	{
		return this.verifier.getProxySettings();
	};

	/**
	 * Lets the listener decide whether this signature and its chain are verified. Both flags
	 * travel in one-element arrays that the listener may overwrite, and the enabled and verified
	 * fields carry them back. Returns null without a listener, which verify() treats as both true.
	 * Example: if the listener sets verifyChainRef[0] to false, the result holds enabled true and
	 * verified false, so only the chain check is skipped.
	 */
	protected OptionFlags notifySignatureFound(TElPKCS7Issuer authenticodeSigner, boolean hasCertificate, boolean verifySignature, boolean verifyChain)
	{
		if (this.listener == null)
			return null;

		boolean[] verifySignatureRef = CoreUtils.singletonBooleanArray(verifySignature);
		boolean[] verifyChainRef = CoreUtils.singletonBooleanArray(verifyChain);
		this.listener.fireSignatureFound(authenticodeSigner.getIssuer().saveToDNString(), authenticodeSigner.getSerialNumber(), authenticodeSigner.getSubjectKeyIdentifier(), hasCertificate, verifySignatureRef, verifyChainRef);

		OptionFlags result = new OptionFlags();
		result.enabled = CoreUtils.unpackBoolean(verifySignatureRef);
		result.verified = CoreUtils.unpackBoolean(verifyChainRef);
		return result;
	};

	protected void notifyError(int errorCode, String description)
	{
		if (this.listener != null)
			this.listener.fireError(errorCode, description);
	};

	protected void notifyChainElementNeeded(int kind, String certRDN, String caCertRDN)
	{
		if (this.listener != null)
			this.listener.fireChainElementNeeded(kind, certRDN, caCertRDN);
	};

	protected void notifyChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] action)
	{
		if (this.listener != null)
			this.listener.fireChainElementDownload(kind, certRDN, caCertRDN, location, action);
	};

	protected void notifyTLSShutdown(String host)
	{
		if (this.listener != null)
			this.listener.fireTLSShutdown(host);
	};

	protected void notifyTLSEstablished(String host, String version, String ciphersuite, byte [] connectionId, boolean[] abort)
	{
		if (this.listener != null)
			this.listener.fireTLSEstablished(host, version, ciphersuite, connectionId, abort);
	};

	protected void notifyChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action)
	{
		if (this.listener != null)
			this.listener.fireChainValidationProgress(eventKind, certRDN, caCertRDN, action);
	};

	protected void notifyTLSCertValidate(String serverHost, String serverIP, boolean[] accept)
	{
		if (this.listener != null)
			this.listener.fireTLSCertValidate(serverHost, serverIP, accept);
	};

	protected void notifyTLSHandshake(String host, boolean[] abort)
	{
		if (this.listener != null)
			this.listener.fireTLSHandshake(host, abort);
	};

	/**
	 * The timestamp is passed as text through CoreUtils.dateToString; the last two listener
	 * arguments are always 0.
	 */
	protected void notifyTimestampValidated(TElPKCS7Issuer authenticodeTimestamp, Date timeStamp, int validationResult)
	{
		if (this.listener != null)
			this.listener.fireTimestampValidated(authenticodeTimestamp.getIssuer().saveToDNString(), authenticodeTimestamp.getSerialNumber(), authenticodeTimestamp.getSubjectKeyIdentifier(), CoreUtils.dateToString(timeStamp), validationResult, 0, 0);
	};

	protected void notifyChainValidated(TElRelativeDistinguishedName certificateIssuer, int validationResult, int elementsProcessed)
	{
		if (this.listener == null)
			return;

		this.listener.fireChainValidated(certificateIssuer.saveToDNString(), validationResult, elementsProcessed);
	};

	/**
	 * Same round trip as notifySignatureFound, for the timestamp signer; verify() reads enabled as
	 * whether to check the timestamp and verified as whether to validate its chain.
	 */
	protected OptionFlags notifyTimestampFound(TElPKCS7Issuer timeStamp, boolean foundCertificate, boolean verifySignature, boolean verifyChain)
	{
		if (this.listener == null)
			return null;

		boolean[] verifySignatureRef = CoreUtils.singletonBooleanArray(verifySignature);
		boolean[] verifyChainRef = CoreUtils.singletonBooleanArray(verifyChain);
		this.listener.fireTimestampFound(timeStamp.getIssuer().saveToDNString(), timeStamp.getSerialNumber(), timeStamp.getSubjectKeyIdentifier(), foundCertificate, verifySignatureRef, verifyChainRef);

		OptionFlags result = new OptionFlags();
		result.enabled = CoreUtils.unpackBoolean(verifySignatureRef);
		result.verified = CoreUtils.unpackBoolean(verifyChainRef);
		return result;
	};

	protected void notifySignatureValidated(TElPKCS7Issuer authenticodeSigner, int validationResult)
	{
		if (this.listener == null)
			return;

		this.listener.fireSignatureValidated(authenticodeSigner.getIssuer().saveToDNString(), authenticodeSigner.getSerialNumber(), authenticodeSigner.getSubjectKeyIdentifier(), validationResult);
	};

	/**
	 * Lookup order is any key the session knows, then BufferSize and TempPath compared without
	 * case, then the base class, so a session property with either of those names would take
	 * precedence.
	 */
	@Override
	protected String readSetting(String key)
	{
		if (this.verifier.isKnownProperty(key))
			return this.verifier.getConfigProperty(key);
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "BufferSize"))
			return Defaults.INSTANCE.formatInt(this.bufferSize);
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
			return Defaults.INSTANCE.formatString(this.tempPath);
		else
			return super.readSetting(key);
	};

	/**
	 * Follows readSetting's order, so each key is stored in exactly one place; a new BufferSize is
	 * used from the next verify() on.
	 */
	@Override
	protected void applySetting(String key, String value)
	{
		if (this.verifier.isKnownProperty(key))
			this.verifier.setConfigProperty(key, value);
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "BufferSize"))
			this.bufferSize = Defaults.INSTANCE.parseInt(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
			this.tempPath = Defaults.INSTANCE.parseString(value);
		else
			super.applySetting(key, value);
	};

	/**
	 * Loads the session stores, creates the validator, lets the session configure it and attaches
	 * the chain builder to it. If any step throws, releaseValidator undoes what was done and the
	 * error is rethrown. This is why verify() calls this method outside the try whose finally
	 * releases the validator.
	 */
	protected void initValidator()
	{
		try
		{
			verifier.loadStores();

			this.validator = new TElX509CertificateValidator();
			this.verifier.configureValidator(validator);
			this.verifier.getChainBuilder().attachToValidator(this.validator);
		}
		catch (Throwable e)
		{
			this.releaseValidator();
			throw e;
		}
	};

	/**
	 * Reverses initValidator: hands the validator to the chain builder's attachDefaultValidator,
	 * drops it, then clears the session stores. After a failed initValidator the validator can
	 * still be null here.
	 */
	protected void releaseValidator()
	{
		this.verifier.getChainBuilder().attachDefaultValidator(this.validator);
		CoreUtils.ignore(this.validator);
		this.validator = null;
		this.verifier.clearStores();
	};

	/**
	 * This and the other package-private forward and relay methods are the entry points the bridge
	 * classes use to reach the protected notify methods.
	 */
	void forwardError(int errorCode, String description)
	{
		notifyError(errorCode, description);
	};

	void forwardChainElementNeeded(int kind, String certRDN, String caCertRDN)
	{
		notifyChainElementNeeded(kind, certRDN, caCertRDN);
	};

	void forwardChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] action)
	{
		notifyChainElementDownload(kind, certRDN, caCertRDN, location, action);
	};

	/**
	 * After the listener hears the request, every certificate in the session's TLS client chain is
	 * added to the chain builder's retrieved certificates, whether or not a listener exists. A
	 * chain set during the event through setTLSClientChain is therefore included. An empty chain
	 * gives ubound -1 and adds nothing.
	 */
	protected void forwardCertNeeded(String host, String caNames)
	{
		if (this.listener != null)
			this.listener.fireTLSCertNeeded(host, caNames);

		for (int i = 0, ubound = this.verifier.getCertChain().count() - 1; i <= ubound; i++)
			this.verifier.getChainBuilder().getRetrievedCertificates().add(this.verifier.getCertChain().getEntry(i).getCertificate(), true);
	};

	/**
	 * Throws 0x100002 when no input is given or when both a file name and a stream are given, and
	 * 0x1b00001 when the named file is missing. A byte array given alongside either one is
	 * ignored. Resources are released by nested finally blocks in reverse order of creation: first
	 * the validator, then the manager (closed and dropped), then the input wrapper.
	 */
	public void verify()
	{
		TElAuthenticodeManager manager = null;
		AuthenticodeInfo info = null;
		boolean verifySignature;

		// Check for input stream or file name.
		if (CoreUtils.isNullOrEmpty(this.fileName) && this.inputStream == null && ((this.inputData != null)?this.inputData.length:0) == 0)
			CoreUtils.throwIntError(0x100002, "Neither input filename nor an input stream have been provided");

		// Check for input stream or file name.
		if (!CoreUtils.isNullOrEmpty(this.fileName) && this.inputStream != null)
			CoreUtils.throwIntError(0x100002, "Either input filename or input stream should be specified, but not both");

		// Check for input file existence.
		if (!CoreUtils.isNullOrEmpty(this.fileName) && !SBUtils.fileExists(this.fileName))
			CoreUtils.throwIntError(0x1b00001, "The input file does not exist");

		// It ends true only when the input is signed and every signature was verified with status
		// 0; chain and timestamp results never clear it.
		this.signatureValid = true;

		// Initialize the attributes.
		this.actualChecksum = 0;
		this.certificates.clear();
		this.chainElements.clear();
		this.chainOptions.clear();

		// Initialize the signature attributes.
		this.signatureList.clear();
		this.currentSignature = null;

		// Initialize other attributes.
		this.signed = false;
		this.specifiedChecksum = 0;
		this.usedCertificates.clear();

		CoreUtils.ignore(this.signingCertificate);
		this.signingCertificate = null;

		CoreUtils.ignore(this.timestampCertificate);
		this.timestampCertificate = null;

		this.timestamps.reset();

		// Prepare the input stream.
		TElStream input = null;
		// With a file name the manager opens the file itself and input stays null. Otherwise a
		// stream wins over inputData; for example, an empty fileName, a set inputStream and an
		// empty tempPath give a TElMemoryStream over that stream.
		if (CoreUtils.isNullOrEmpty(this.fileName))
		{
			if (this.inputStream == null)
				input = StreamUtils.toMemoryStream(this.inputData);
			else if (CoreUtils.isNullOrEmpty(this.tempPath))
				input = new TElMemoryStream(this.inputStream);
			else
				input = new TElTempFileStream(this.tempPath, this.inputStream);
		};

		try
		{
			manager = new TElAuthenticodeManager();

			try
			{
				manager.setBufferSize(bufferSize);

				try
				{
					this.signed = !CoreUtils.isNullOrEmpty(fileName) ? manager.open(this.fileName) : manager.open(input);
				}
				catch (Exception ee)
				{
					StreamUtils.wrapAndThrow(ee);
				};

				try
				{
					// Read before the signed check, so checksums are reported for unsigned input
					// too.
					this.actualChecksum = manager.getActualChecksum();
					this.specifiedChecksum = manager.getSpecifiedChecksum();

					fireIntercept(0, "AuthenticodeVerifier.Manager", manager);

					if (!signed)
					{
						this.signatureValid = false;
						// Returning here still runs the finally blocks that close the manager and
						// the input; no validator exists yet to release.
						return;
					}

					// One validator serves all signatures; its releaseValidator call is in the
					// finally below.
					initValidator();

					try
					{
						int ubound = manager.getSignatureCount() - 1;
						for (int i = 0; i <= ubound; i++)
						{
							// Per-signature state is reset on each pass. Afterwards the signing
							// and timestamp certificates, timestamps and status describe only the
							// last signature, while certificates, usedCertificates and
							// signatureList accumulate over all of them.
							CoreUtils.ignore(this.signingCertificate);
							CoreUtils.ignore(this.timestampCertificate);

							this.signingCertificate = null;
							this.timestampCertificate = null;
							this.timestamps.reset();
							verifier.reset();

							this.currentSignature = null;
							this.signatureStatus = 1;

							TElAuthenticodeSignature authenticodeSignature = manager.getSignatures(i);

							fireIntercept(0, "AuthenticodeVerifier.Signature", authenticodeSignature);

							PgpStorageUtils.saveCertList(authenticodeSignature.getCertificates(), this.certificates, false);

							// The two true arguments are the defaults offered to the listener for
							// signature and chain verification.
							OptionFlags flags = this.notifySignatureFound(authenticodeSignature.getSigner(), authenticodeSignature.getSigningCertificate() != null, true, true);
							// Without a listener the requested defaults apply.
							verifySignature = (flags == null) || flags.enabled;
							boolean verifyChain = (flags == null) || flags.verified;

							info = new AuthenticodeInfo();
							// If loadFrom throws, the unfinished info is dropped and verify() ends
							// with signatureList holding only the earlier signatures.
							try
							{
								info.loadFrom(authenticodeSignature);
							}
							catch (Throwable e)
							{
								CoreUtils.ignore(info);
								throw e;
							};

							signatureList.add(info);

							this.currentSignature = signatureList.getItem(this.signatureList.count() - 1);

							// A signature the listener declined counts as invalid, and its chain
							// and timestamp are not examined.
							if (!verifySignature)
								this.signatureValid = false;
							else
							{
								this.signatureStatus = AttributeCodec.fromValidity(authenticodeSignature.getValidity());
								if (authenticodeSignature.getSigningCertificate() != null)
								{
									this.signingCertificate = new CertificateWrapper();
									// The signing certificate is cloned into a wrapper held by
									// this object instead of keeping the manager's object.
									authenticodeSignature.getSigningCertificate().clone(this.signingCertificate.getCertificate(), false);
								};

								notifySignatureValidated(authenticodeSignature.getSigner(), this.signatureStatus);

								if (this.signatureStatus != 0)
									this.signatureValid = false;

								// Needs both the listener's consent and an embedded signing
								// certificate; the chain outcome is recorded but does not change
								// signatureValid.
								if (verifyChain && authenticodeSignature.getSigningCertificate() != null)
								{
									fireIntercept(0, "AuthenticodeVerifier.BeforeSignatureChainValidate.Validator", validator);

									// A set validationTime wins; otherwise a timestamp whose
									// validity is acvValid supplies its signing time; otherwise
									// the current UTC time is used. Example: with validationTime
									// unset and a timestamp that is not acvValid, the current time
									// is used.
									Date validationMoment = (!CoreUtils.isNullOrZero(this.validationTime)) ? this.validationTime : ((authenticodeSignature.getTimestamp() == null || authenticodeSignature.getTimestamp().getValidity() != TSBAuthenticodeValidity.acvValid) ? SBDateUtils.dateTimeUtcNow(): authenticodeSignature.getTimestamp().getSigningTime());

									TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
									this.validator.validate(authenticodeSignature.getSigningCertificate(), authenticodeSignature.getCertificates(), false, validationMoment, result);

									// getChainValidationResult, getChainValidationDetails and
									// getValidationLog return these session values, which the next
									// signature overwrites.
									this.verifier.setChainValidationResult(HashAlgorithms.fromChainValidity(result.Validity));
									this.verifier.setChainValidationDetails(HashAlgorithms.fromChainValidityReasons(result.Reason));
									this.verifier.setValidationLog(this.validator.getInternalLogger().getLog().getText());

									// The same three values are copied into the current record, so
									// each signatureList entry keeps its own chain outcome.
									this.currentSignature.version = this.verifier.getChainValidationResult();
									this.currentSignature.flags = this.verifier.getChainValidationDetails();
									this.currentSignature.timestampAuthority = this.verifier.getValidationLog();

									PgpStorageUtils.saveCertList(this.validator.getUsedCertificates(), this.usedCertificates, false);

									notifyChainValidated(authenticodeSignature.getSigningCertificate().getSubjectRDN(), this.verifier.getChainValidationResult(), this.verifier.getChainValidationDetails());
								};

								// Runs whenever a timestamp exists, even if the signing chain
								// check was skipped.
								if (authenticodeSignature.getTimestamp() != null)
								{
									fireIntercept(0, "AuthenticodeVerifier.Timestamp", authenticodeSignature.getTimestamp());

									OptionFlags timestampFlags = this.notifyTimestampFound(authenticodeSignature.getTimestamp().getSigner(), authenticodeSignature.getTimestamp().getSigningCertificate() != null, true, true);
									// Null flags mean there is no listener, and then the timestamp
									// and its chain are both checked.
									boolean verifyTimestamp = (timestampFlags == null) || timestampFlags.enabled;
									boolean verifyTimestampChain = (timestampFlags == null) || timestampFlags.verified;

									if (verifyTimestamp)
									{
										this.timestamps.setHashAlgorithm(HashAlgorithms.fromDigestAlgorithm(authenticodeSignature.getTimestamp().getSignatureDigestAlgorithm()));
										this.timestamps.setTime(authenticodeSignature.getTimestamp().getSigningTime());
										this.timestamps.setTimestampType(AttributeCodec.fromTimestampType(authenticodeSignature.getTimestamp().getTimestampType()));
										this.timestamps.setPolicyFlag(AttributeCodec.fromValidity(authenticodeSignature.getTimestamp().getValidity()));
										this.timestamps.setPolicyFlag(AttributeCodec.fromValidity(authenticodeSignature.getTimestamp().getValidity()));

										// Only an acvValid timestamp sets the record's timestamp,
										// which getCurrentTimestampText shows.
										if (authenticodeSignature.getTimestamp().getValidity() == TSBAuthenticodeValidity.acvValid)
											this.currentSignature.timestamp = authenticodeSignature.getTimestamp().getSigningTime();

										if (authenticodeSignature.getTimestamp().getSigningCertificate() != null)
										{
											this.timestampCertificate = new CertificateWrapper();
											authenticodeSignature.getTimestamp().getSigningCertificate().clone(this.timestampCertificate.getCertificate(), false);
										};

										notifyTimestampValidated(authenticodeSignature.getTimestamp().getSigner(), authenticodeSignature.getTimestamp().getSigningTime(), this.timestamps.getPolicyFlag());

										// The timestamp's chain is validated at the timestamp's
										// own signing time, not at validationTime.
										if (verifyTimestampChain && authenticodeSignature.getTimestamp().getSigningCertificate() != null)
										{
											fireIntercept(0, "AuthenticodeVerifier.BeforeTimestampChainValidate.Validator", validator);

											TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
											this.validator.validate(authenticodeSignature.getTimestamp().getSigningCertificate(), authenticodeSignature.getCertificates(), false, authenticodeSignature.getTimestamp().getSigningTime(), result);
										};
									};
								};
							};
						};
					}
					finally
					{
						// Runs even when a signature throws, so the chain builder and stores are
						// restored before the manager is closed.
						releaseValidator();
					};
				}
				finally
				{
					manager.close();
				};
			}
			finally
			{
				CoreUtils.ignore(manager);
			};
		}
		finally
		{
			// input is null on the file-name path, so only a wrapped stream or byte array is
			// closed here.
			if (input != null)
			{
				input.close();
				CoreUtils.ignore(input);
			};
		};
	};

	public String getValidationTimeText()
	{
		return CoreUtils.dateToString(this.validationTime);
	};

	public ConnectionOptions getSocketSettings()
	{
		return this.verifier.getSocketSettings();
	};

	public SslSettings getTLSSettings()
	{
		return this.verifier.getTLSSettings();
	};

	void forwardTLSEstablished(String host, String version, String ciphersuite, byte [] connectionId, boolean[] abort)
	{
		this.notifyTLSEstablished(host, version, ciphersuite, connectionId, abort);
	};

	public CertificateWrapperList getTLSClientChain()
	{
		return verifier.getCertChain();
	};

	void forwardChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action)
	{
		notifyChainValidationProgress(eventKind, certRDN, caCertRDN, action);
	};

	public CertificateWrapperList getTLSServerChain()
	{
		return verifier.getValidatedCerts();
	};

	public int getRevocationCheck()
	{
		return verifier.getRevocationCheck();
	};

	void forwardTLSCertValidate(String serverHost, String serverIP, boolean[] accept)
	{
		notifyTLSCertValidate(serverHost, serverIP, accept);
	};

	void forwardTLSHandshake(String host, boolean[] abort)
	{
		notifyTLSHandshake(host, abort);
	};

	public boolean isOfflineMode()
	{
		return verifier.isOfflineMode();
	};

	public boolean isIgnoreChainValidationErrors()
	{
		return verifier.isLenientMode();
	};

	public String getCurrentSignerName()
	{
		return (this.currentSignature != null) ? CoreUtils.dateToString(this.currentSignature.signingTime) : "";
	};

	public String getCurrentTimestampText()
	{
		return (this.currentSignature != null) ? CoreUtils.dateToString(this.currentSignature.timestamp) : "";
	};

	public CrlList getChainElements()
	{
		return chainElements;
	};

	public OcspResponseList getValidationOptions()
	{
		return chainOptions;
	};

	public String getLabel()
	{
		return this.label;
	};

	public void setLabel(String value)
	{
		this.label = value;
	};

	public String getFileName()
	{
		return fileName;
	};

	public InputStream getInputStream()
	{
		return inputStream;
	};

	public int getChainValidationDetails()
	{
		return verifier.getChainValidationDetails();
	};

	public void setFileName(String value)
	{
		this.fileName = value;
	};

	public void setInputData(byte [] value)
	{
		this.inputData = CoreUtils.copyOfBytes(value);
	};

	public CertificateWrapperList getKnownCertificates()
	{
		return verifier.getKnownCertificates();
	};

	public void setRevocationCheck(int value)
	{
		verifier.setRevocationCheck(value);
	};

	public void setBlockedCertificates(CertificateWrapperList value)
	{
		verifier.setBlockedCertificates(value);
	};

	public void setKnownCertificates(CertificateWrapperList value)
	{
		verifier.setKnownCertificates(value);
	};

	public void setTrustedCertificates(CertificateWrapperList value)
	{
		verifier.setCertificates(value);
	};

	public void setKnownCRLs(CrlList value)
	{
		verifier.setCrlList(value);
	};

	public void setOcspResponses(OcspResponseList value)
	{
		verifier.setOcspResponses(value);
	};

	public CertificateWrapperList getBlockedCertificates()
	{
		return verifier.getBlockedCertificates();
	};

	public OcspResponseList getOcspResponses()
	{
		return verifier.getOcspResponses();
	};

	public CrlList getKnownCRLs()
	{
		return verifier.getCrlList();
	};

	public CertificateWrapperList getTrustedCertificates()
	{
		return verifier.getCertificates();
	};

	public AuthenticodeInfo getCurrentSignature()
	{
		return currentSignature;
	};

	public AuthenticodeInfoList getSignatureList()
	{
		return signatureList;
	};

	public int getSignatureStatus()
	{
		return signatureStatus;
	};

	public void setIgnoreChainValidationErrors(boolean value)
	{
		verifier.setLenientMode(value);
	};

	public void setOfflineMode(boolean value)
	{
		verifier.setOfflineMode(value);
	};

	public void setInputStream(InputStream value)
	{
		this.inputStream = value;
	};

	public boolean isVerified()
	{
		return signed;
	};

	public boolean isSignatureValid()
	{
		return signatureValid;
	};

	public CertificateWrapper getSigningCertificate()
	{
		return signingCertificate;
	};

	public int getSpecifiedChecksum()
	{
		return specifiedChecksum;
	};

	public int getActualChecksum()
	{
		return actualChecksum;
	};

	public CertificateWrapperList getCertificates()
	{
		return certificates;
	};

	public CertificateWrapperList getUsedCertificates()
	{
		return usedCertificates;
	};

	public CertificateWrapper getTimestampCertificate()
	{
		return timestampCertificate;
	};

	/**
	 * Parsed with CoreUtils.parseDate; verify() ignores it while CoreUtils.isNullOrZero reports it
	 * as unset.
	 */
	public void setValidationTime(String value)
	{
		this.validationTime = CoreUtils.parseDate(value);
	};

	public byte [] getInputData()
	{
		return inputData;
	};

	/**
	 * After verify(), true only when the last signature's timestamp was checked and carried a
	 * signing certificate.
	 */
	public boolean hasTimestamp()
	{
		return this.timestampCertificate != null;
	};

	public void setTLSClientChain(CertificateWrapperList value)
	{
		this.verifier.setCertChain(value);
	};

	public TspTokenInfo getTimestamps()
	{
		return timestamps;
	};

	public int getChainValidationResult()
	{
		return verifier.getChainValidationResult();
	};

	public String getValidationLog()
	{
		return verifier.getValidationLog();
	};

	void relayTLSCertNeeded(String host, String caNames)
	{
		this.forwardCertNeeded(host, caNames);
	};

	/**
	 * The setting name and value are passed on as the host and CA names of a certificate-needed
	 * request.
	 */
	void relayOption(String settingName, String settingValue)
	{
		this.forwardCertNeeded(settingName, settingValue);
	};

	void relayShutdown(String message)
	{
		notifyTLSShutdown(message);
	};

	void relayTLSEstablished(String host, String version, String ciphersuite, byte [] connectionId, boolean[] abort)
	{
		this.forwardTLSEstablished(host, version, ciphersuite, connectionId, abort);
	};

	void relayTLSHandshake(String host, boolean[] abort)
	{
		forwardTLSHandshake(host, abort);
	};

	void relayTLSShutdown(String host)
	{
		notifyTLSShutdown(host);
	};
};
