/*
 * Timestamps data taken from a file, a stream or a byte array by sending it to a timestamp server,
 * and writes the stamped result to a file, a stream or an in-memory buffer. The constructor wires
 * an HTTPS client into an HTTP TSP client and registers this object as the handler for the TLS
 * certificate events and for the file TSP client's timestamp-needed event. Callers set the inputs,
 * outputs, server URL and named settings, then call execute. execute checks the inputs, picks a
 * TSP client by URL scheme and runs the timestamper. During the run the TLS callbacks fill
 * validationCerts and validationResult, which readSetting later reports, and the timestamp-needed
 * callback lets the listener supply a hex reply.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageTimestamper;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBMessageTimestamperTimestampType;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TElHTTPTSPClient;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLClient.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSLClient.TSBSSLCertValidatorPreparedEvent;

/**
 * Acts as its own callback target for all four event types, so each handler reads and writes this
 * object's fields directly.
 */
public class TimestampTask extends BaseSigner implements TSBCertificateValidateEvent.Callback, TSBTimestampNeededEvent.Callback, TSBSSLCertValidatorFinishedEvent.Callback, TSBSSLCertValidatorPreparedEvent.Callback
{
	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected String inputFileName;
	protected String outputFileName;
	protected String tspUrl;
	protected String fileName;
	protected String hashAlgorithm;
	protected boolean inputIsHash;
	protected byte[] inputData;
	protected byte[] outputData;
	protected TElHTTPSClient httpClient;
	protected TElHTTPTSPClient httpTspClient;
	protected TElMessageTimestamper timestamper;
	protected String reqPolicy;
	protected TElFileTSPClient fileTspClient;
	/**
	 * Hex text of a timestamp reply; each timestamp-needed event clears it, and the listener fills
	 * it either through the TimestampResponse setting or through fireTimestampRequest.
	 */
	protected String timestampResponse;
	protected AuthSettings configuration;
	protected ConnectionOptions options;
	protected SslSettings tlsSettings;
	/**
	 * Set only when the owner passed to the constructor implements TimestampCertListener;
	 * otherwise it stays null, and every callback checks for null before firing events.
	 */
	protected TimestampCertListener listener;
	protected CertificateValidationBridge certValidatorTracker;
	/**
	 * Either null or the same object as chainStore, because setClientCerts copies into chainStore
	 * instead of keeping the caller's list.
	 */
	protected CertificateWrapperList clientCerts;
	protected CertificateWrapperList validationCerts;
	protected TElMemoryCertStorage clientCertStorage;
	protected CertificateWrapperList chainStore;
	/**
	 * Holds the TLS results of the latest execute: execute resets it, the certificate callbacks
	 * fill it, and the TLS* settings in readSetting read it.
	 */
	protected ChannelInfo validationResult;
	/**
	 * When non-empty, caller-supplied streams are backed by temp-file streams under this path
	 * instead of memory streams.
	 */
	protected String tempPath;

	public TimestampTask(Object aOwner, Object aData)
	{
		super(aOwner, aData);
		if (aOwner instanceof TimestampCertListener) listener = (TimestampCertListener)aOwner;
		inputFileName = "";
		outputFileName = "";
		fileName = "";
		tempPath = "";
		inputStream = null;
		outputStream = null;
		tspUrl = "";
		hashAlgorithm = "SHA256";
		reqPolicy = "";
		inputIsHash = false;
		httpClient = new TElHTTPSClient();
		// With these three handlers registered, the certificate checks of httpClient's TLS
		// handshakes call back into this object.
		httpClient.setAutoValidateCertificates(true);
		httpClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
		httpClient.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this));
		httpClient.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this));
		httpTspClient = new TElHTTPTSPClient();
		httpTspClient.setHTTPClient(httpClient);
		fileTspClient = new TElFileTSPClient(null);
		// The file client starts with the HTTP client's hash algorithm; configureTspClient
		// overwrites it from hashAlgorithm when execute selects this client.
		fileTspClient.setHashAlgorithm(httpTspClient.getHashAlgorithm());
		fileTspClient.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
		timestamper = new TElMessageTimestamper(null);
		configuration = new AuthSettings();
		options = new ConnectionOptions();
		tlsSettings = new SslSettings();
		certValidatorTracker = new CertificateValidationBridge(options, configuration, tlsSettings, null);
		// Both fields point to one list, so the client certificate list starts empty rather than
		// null.
		clientCerts = chainStore = new CertificateWrapperList();
		validationCerts = new CertificateWrapperList();
		clientCertStorage = new TElMemoryCertStorage(null);
		validationResult = new ChannelInfo();
		Registry.getInstance().initialize();
	}

	public String getInputFileName()
	{
		return inputFileName;
	}

	/**
	 * Codes 1, 2 and 3 match the values getTimestampTypeCode returns; any other code leaves the
	 * current type unchanged.
	 */
	public void setTimestampTypeCode(int aValue)
	{
		switch (aValue)
		{
			case 1:
				timestamper.setTimestampType(TSBMessageTimestamperTimestampType.mttRFC5544);
				break;
			case 2:
				timestamper.setTimestampType(TSBMessageTimestamperTimestampType.mttCMS);
				break;
			case 3:
				timestamper.setTimestampType(TSBMessageTimestamperTimestampType.mttTSPReply);
		}
	}

	/**
	 * Passing the current list, which is chainStore itself, does nothing, so a list is never
	 * copied into itself. Passing null empties chainStore and leaves clientCerts null, which makes
	 * the validation callbacks clear clientCertStorage.
	 */
	public void setClientCerts(CertificateWrapperList newValue)
	{
		if (newValue != clientCerts)
		{
			if (newValue != null)
			{
				chainStore.copyFrom(newValue);
				clientCerts = chainStore;
			}
			else
			{
				chainStore.clear();
				clientCerts = null;
			}
		}
	}

	public void setInputStream(InputStream newValue)
	{
		inputStream = newValue;
	}

	public void setOutputStream(OutputStream newValue)
	{
		outputStream = newValue;
	}

	public void setInputFileName(String newValue)
	{
		inputFileName = newValue;
	}

	/**
	 * Names are matched with sameText, and unknown names go to the base class, so BaseSigner's
	 * settings still apply. A TimestampType value that setTimestampTypeName does not recognise
	 * leaves the type as it was.
	 */
	@Override
	protected void applySetting(String aName, String aValue)
	{
		if (CoreUtils.sameText(aName, "UseUndefSize"))
		{
			timestamper.setUseUndefSize(ValueFormatter.DEFAULT.parseBoolean(aValue));
		}
		else if (CoreUtils.sameText(aName, "MediaType"))
		{
			timestamper.setMediaType(ValueFormatter.DEFAULT.parseString(aValue));
		}
		else if (CoreUtils.sameText(aName, "ProtectMetadata"))
		{
			timestamper.setProtectMetadata(ValueFormatter.DEFAULT.parseBoolean(aValue));
		}
		else if (CoreUtils.sameText(aName, "TempPath"))
		{
			tempPath = ValueFormatter.DEFAULT.parseString(aValue);
		}
		else if (CoreUtils.sameText(aName, "TimestampResponse"))
		{
			timestampResponse = ValueFormatter.DEFAULT.parseString(aValue);
		}
		else if (CoreUtils.sameText(aName, "TimestampType"))
		{
			setTimestampTypeName(ValueFormatter.DEFAULT.parseString(aValue));
		}
		else if (CoreUtils.sameText(aName, "TspHashAlgorithm"))
		{
			hashAlgorithm = ValueFormatter.DEFAULT.asIs(aValue);
		}
		else if (CoreUtils.sameText(aName, "TspReqPolicy"))
		{
			reqPolicy = ValueFormatter.DEFAULT.asIs(aValue);
		}
		else
		{
			super.applySetting(aName, aValue);
		}
	}

	/**
	 * Called from execute for whichever client was selected. A non-empty reqPolicy is set as an
	 * OID; an empty one is not applied, so a policy already on the same client object stays in
	 * place.
	 */
	protected void configureTspClient(TElCustomTSPClient tsp)
	{
		// an empty algorithm name falls back to the SHA-256 digest id
		tsp.setHashAlgorithm((hashAlgorithm != null ? hashAlgorithm.length() : 0) == 0 ? 28932 : HashAlgorithms.digestAlgorithmCode(hashAlgorithm));
		if ((reqPolicy != null ? reqPolicy.length() : 0) > 0)
		{
			tsp.setReqPolicy(SBStrUtils.strToOID(reqPolicy));
		}
	}

	/**
	 * Hiding content is the inverse of the timestamper's IncludeContent flag, and isHideContent
	 * reads it back the same way.
	 */
	public void setHideContent(boolean newValue)
	{
		timestamper.setIncludeContent(!newValue);
	}

	public void setInputData(byte[] newValue)
	{
		inputData = CoreUtils.copyOfBytes(newValue);
	}

	public String getOutputFileName()
	{
		return outputFileName;
	}

	/**
	 * Besides the writable settings, reports the TLS results gathered by the certificate callbacks
	 * during the last execute; the four TLS* names have no counterpart in applySetting.
	 */
	@Override
	protected String readSetting(String aName)
	{
		String result;
		if (CoreUtils.sameText(aName, "UseUndefSize"))
		{
			result = ValueFormatter.DEFAULT.formatBoolean(timestamper.getUseUndefSize());
		}
		else if (CoreUtils.sameText(aName, "MediaType"))
		{
			result = ValueFormatter.DEFAULT.asIs(timestamper.getMediaType());
		}
		else if (CoreUtils.sameText(aName, "ProtectMetadata"))
		{
			result = ValueFormatter.DEFAULT.formatBoolean(timestamper.getProtectMetadata());
		}
		else if (CoreUtils.sameText(aName, "TempPath"))
		{
			result = ValueFormatter.DEFAULT.asIs(tempPath);
		}
		else if (CoreUtils.sameText(aName, "TLSClientAuthRequested"))
		{
			result = ValueFormatter.DEFAULT.formatBoolean(validationResult.getClientAuthRequested());
		}
		else if (CoreUtils.sameText(aName, "TLSValidationLog"))
		{
			result = ValueFormatter.DEFAULT.asIs(validationResult.getValidationLog());
		}
		else if (CoreUtils.sameText(aName, "TLSChainValidationResult"))
		{
			result = ValueFormatter.DEFAULT.formatInt(validationResult.getChainValidationResult());
		}
		else if (CoreUtils.sameText(aName, "TLSChainValidationDetails"))
		{
			result = ValueFormatter.DEFAULT.formatInt(validationResult.getChainValidationDetails());
		}
		else if (CoreUtils.sameText(aName, "TimestampResponse"))
		{
			result = ValueFormatter.DEFAULT.asIs(timestampResponse);
		}
		else if (CoreUtils.sameText(aName, "TimestampType"))
		{
			result = getTimestampTypeName();
		}
		else if (CoreUtils.sameText(aName, "TspHashAlgorithm"))
		{
			result = ValueFormatter.DEFAULT.asIs(hashAlgorithm);
		}
		else if (CoreUtils.sameText(aName, "TspReqPolicy"))
		{
			result = ValueFormatter.DEFAULT.asIs(reqPolicy);
		}
		else
		{
			result = super.readSetting(aName);
		}
		return result;
	}

	public void setInputIsHash(boolean newValue)
	{
		inputIsHash = newValue;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	public void setOutputFileName(String newValue)
	{
		outputFileName = newValue;
	}

	public void setTspUrl(String newValue)
	{
		tspUrl = newValue;
	}

	public byte[] getInputData()
	{
		return inputData;
	}

	public void setDataURI(String newValue)
	{
		timestamper.setDataURI(newValue);
	}

	public byte[] getOutputData()
	{
		return outputData;
	}

	public String getTspUrl()
	{
		return tspUrl;
	}

	public void setFileName(String newValue)
	{
		fileName = newValue;
	}

	/**
	 * An unrecognised name leaves the timestamp type unchanged.
	 */
	public void setTimestampTypeName(String aValue)
	{
		if (SBStrUtils.stringEquals(aValue, "RFC5544", true))
		{
			timestamper.setTimestampType(TSBMessageTimestamperTimestampType.mttRFC5544);
		}
		else if (SBStrUtils.stringEquals(aValue, "CMS", true))
		{
			timestamper.setTimestampType(TSBMessageTimestamperTimestampType.mttCMS);
		}
		else if (SBStrUtils.stringEquals(aValue, "TSPReply", true))
		{
			timestamper.setTimestampType(TSBMessageTimestamperTimestampType.mttTSPReply);
		}
	}

	public void setHashAlgorithm(String newValue)
	{
		hashAlgorithm = newValue;
	}

	public boolean isHideContent()
	{
		return !timestamper.getIncludeContent();
	}

	public String getDataURI()
	{
		return timestamper.getDataURI();
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Returns an empty string when no type is set or the type is none of the three known ones,
	 * matching the 0 that getTimestampTypeCode returns in those cases.
	 */
	public String getTimestampTypeName()
	{
		String result;
		TSBMessageTimestamperTimestampType timestampType = timestamper.getTimestampType();
		if (timestampType != null)
		{
			if (timestampType == TSBMessageTimestamperTimestampType.mttRFC5544)
				result = "RFC5544";
			else if (timestampType == TSBMessageTimestamperTimestampType.mttCMS)
				result = "CMS";
			else if (timestampType == TSBMessageTimestamperTimestampType.mttTSPReply)
				result = "TSPReply";
			else
				result = "";
		}
		else
			result = "";
		return result;
	}

	public int getTimestampTypeCode()
	{
		int result;
		TSBMessageTimestamperTimestampType timestampType = timestamper.getTimestampType();
		if (timestampType != null)
		{
			if (timestampType == TSBMessageTimestamperTimestampType.mttRFC5544)
				result = 1;
			else if (timestampType == TSBMessageTimestamperTimestampType.mttCMS)
				result = 2;
			else if (timestampType == TSBMessageTimestamperTimestampType.mttTSPReply)
				result = 3;
			else
				result = 0;
		}
		else
			result = 0;
		return result;
	}

	public String getHashAlgorithm()
	{
		return hashAlgorithm;
	}

	public boolean isInputIsHash()
	{
		return inputIsHash;
	}

	public AuthSettings getSettings()
	{
		return configuration;
	}

	public ConnectionOptions getConnectionOptions()
	{
		return options;
	}

	public SslSettings getTlsSettings()
	{
		return tlsSettings;
	}

	public CertificateWrapperList getClientCerts()
	{
		return clientCerts;
	}

	public CertificateWrapperList getCertificateChain()
	{
		return validationCerts;
	}

	/**
	 * Acts only on events from an SSL client. For the leaf certificate, the chain goes into
	 * validationCerts and the listener may overturn the library's verdict. If the certificate is
	 * allowed, clientCertStorage is refilled from clientCerts, or cleared when there are none, and
	 * handed to the client for client authentication.
	 */
	@Override
	public final void tsbCertificateValidateEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Result)
	{
		if (!(Sender instanceof TElCustomSimpleSSLClient)) return;
		TElCustomSimpleSSLClient client = Sender instanceof TElCustomSimpleSSLClient ? (TElCustomSimpleSSLClient)Sender : null;
		validationResult.clientAuthRequested = client.getConnectionInfo().getClientAuthRequested();
		// only the leaf certificate is judged here; the rest of the chain is accepted
		if (Certificate.getChain() == null || Certificate.getChain().getCertificate(0).equals(Certificate))
		{
			PgpStorageUtils.addCertChainToList(Certificate, validationCerts, true);
			// allow is a one-element array so the listener can change it. For example, a cvOk
			// result starts it true; if the listener sets it false, the result becomes cvInvalid.
			boolean[] allow = CoreUtils.packBoolean(Result.Validity == TSBCertificateValidity.cvOk);
			if (listener != null) listener.fireTLSCertValidate(client.getRemoteHost(), client.getRemoteIP(), allow);
			if (!(CoreUtils.unpackBoolean(allow)))
				Result.Validity = TSBCertificateValidity.cvInvalid;
			else
			{
				Result.Validity = TSBCertificateValidity.cvOk;
				if (clientCerts != null)
					PgpStorageUtils.loadCertList(clientCerts, clientCertStorage, true);
				else
					clientCertStorage.clear();
				client.setClientCertStorage(clientCertStorage);
			}
		}
		else
			Result.Validity = TSBCertificateValidity.cvOk;
	}

	/**
	 * Reads the whole stream to be stamped from position 0 and passes it as hex to the listener.
	 * The listener can answer by setting TimestampResponse while handling the TimestampRequest
	 * notification. If that leaves it empty, the listener answers through fireTimestampRequest's
	 * one-element response array. A non-empty answer is decoded and written to Timestamp; with no
	 * listener or an empty answer, Handled stays false.
	 */
	@Override
	public final void tsbTimestampNeededEventCallback(TObject Sender, TElStream DataToStamp, TElStream Timestamp, TSBBoolean Handled)
	{
		Handled.value = false;
		// The size is narrowed to int, so the whole request has to fit into one array.
		int count = (int)DataToStamp.getSize();
		byte[] data = new byte[count];
		DataToStamp.setPosition(0L);
		DataToStamp.read(data, 0, count);
		String hexData = CoreUtils.bytesToHex(data, 0, count);
		// Cleared first so a reply from an earlier request is not reused, and so the check below
		// can tell whether the notification handler set one.
		timestampResponse = "";
		if (listener != null)
		{
			listener.fireNotification("TimestampRequest", hexData);
			if ((timestampResponse != null ? timestampResponse.length() : 0) == 0)
			{
				String[] tempResponse = CoreUtils.packString("");
				boolean[] tempSkip = CoreUtils.packBoolean(true);
				listener.fireTimestampRequest(tspUrl, hexData, tempResponse, tempSkip);
				timestampResponse = CoreUtils.unpackString(tempResponse);
			}
		}
		if ((timestampResponse != null ? timestampResponse.length() : 0) > 0)
		{
			// A decode or write failure is swallowed, and because Handled is set only after the
			// write, it then stays false.
			try
			{
				data = CoreUtils.hexToBytes(timestampResponse);
				Timestamp.write(data, 0, data != null ? data.length : 0);
				Handled.value = true;
			}
			catch (Throwable ignored)
			{
			}
		}
	}

	/**
	 * Runs after the library has validated the server chain. Appends the validator's log to
	 * validationResult, stores the validity and reason codes, and adds the chain to
	 * validationCerts. The listener can overturn the verdict only when peer verification is on and
	 * a listener exists, with the same client-certificate handling as the validate callback.
	 * Finally the validator is handed to certValidatorTracker.
	 */
	@Override
	public final void tsbsslCertValidatorFinishedEventCallback(TObject Sender, TElX509CertificateValidator validator, TElX509Certificate certificate, TElX509CertificateValidateResult Result)
	{
		if (!(Sender instanceof TElCustomSimpleSSLClient)) return;
		TElCustomSimpleSSLClient client = Sender instanceof TElCustomSimpleSSLClient ? (TElCustomSimpleSSLClient)Sender : null;
		String log = validationResult.getValidationLog();
		String validatorLog = validator.getInternalLogger().getLog().getText();
		if (log == null || !log.equals(null))
		{
			if (validatorLog == null || !validatorLog.equals(null)) log = log.concat(validatorLog);
		}
		else
			log = validatorLog;
		validationResult.setValidationLog(log);
		validationResult.setChainValidationResult(HashAlgorithms.certValidityCode(Result.Validity));
		validationResult.setChainValidationDetails(HashAlgorithms.sameCode(Result.Reason));
		validationResult.clientAuthRequested = client.getConnectionInfo().getClientAuthRequested();
		PgpStorageUtils.addCertChainToList(certificate, validationCerts, true);
		if (tlsSettings.isVerifyPeer() && (listener != null))
		{
			boolean[] allow;
			if (Result.Validity == TSBCertificateValidity.cvOk)
				allow = CoreUtils.packBoolean(true);
			else
				allow = CoreUtils.packBoolean(false);
			listener.fireTLSCertValidate(client.getRemoteHost(), client.getRemoteIP(), allow);
			if (!(CoreUtils.unpackBoolean(allow))) Result.Validity = TSBCertificateValidity.cvInvalid;
			else
			{
				Result.Validity = TSBCertificateValidity.cvOk;
				if (clientCerts != null)
					PgpStorageUtils.loadCertList(clientCerts, clientCertStorage, true);
				else
					clientCertStorage.clear();
				client.setClientCertStorage(clientCertStorage);
			}
		}
		certValidatorTracker.attachDefaultValidator(validator);
	}

	/**
	 * Lets certValidatorTracker attach to the validator before it runs, and returns the same
	 * validator to the client unchanged.
	 */
	@Override
	public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(TObject Sender, TElX509CertificateValidator validator, TElX509Certificate certificate)
	{
		certValidatorTracker.attachToValidator(validator);
		return validator;
	}

	/**
	 * Input precedence is file name, then stream, then inputData. Giving both a file name and a
	 * stream is an error, but inputData is ignored without error when either of the others is set.
	 */
	public void execute()
	{
		if (CoreUtils.isEmpty(inputFileName) && (inputStream == null) && ((inputData != null ? inputData.length : 0) == 0))
			CoreUtils.raiseError(1048578, "Neither input filename nor an input stream have been provided");
		if (!(CoreUtils.isEmpty(inputFileName)) && (inputStream != null))
			CoreUtils.raiseError(1048578, "Either input filename or input stream should be specified, but not both");
		if (!(CoreUtils.isEmpty(inputFileName)) && !(SBUtils.fileExists(inputFileName)))
			CoreUtils.raiseError(28311553, "The input file does not exist");
		if (!(CoreUtils.isEmpty(outputFileName)) && (outputStream != null))
			CoreUtils.raiseError(1048578, "Either output filename or output stream should be specified, but not both");
		// Drops the client at index 0, the one a previous call added, so each run uses only the
		// client chosen for the current URL.
		timestamper.removeTSPClient(0);
		if (CoreUtils.isEmpty(tspUrl))
			CoreUtils.raiseError(1048578, "No timestamp server specified");
		else
		{
			if (SBStrUtils.stringStartsWith(tspUrl, "http://", true) || SBStrUtils.stringStartsWith(tspUrl, "https://", true))
			{
				ProxyConfigurer.configureHttpProxy(httpClient, options, configuration, tlsSettings);
				applyCookieManager(httpClient);
				httpTspClient.setURL(tspUrl);
				configureTspClient(httpTspClient);
				timestamper.addTSPClient(httpTspClient);
			}
			else if (SBStrUtils.stringStartsWith(tspUrl, "virtual://", true))
			{
				configureTspClient(fileTspClient);
				HashAlgorithms.configureTspClient(fileTspClient, tspUrl, "SHA256");
				timestamper.addTSPClient(fileTspClient);
			}
			else
				CoreUtils.raiseError(1048584, "Unsupported timestamp type");
		}
		// Reset so a run that fails leaves an empty result rather than the previous run's bytes.
		outputData = CoreUtils.emptyBytes();
		TElStream inputStr = null;
		TElStream mainStream;
		if (!(CoreUtils.isEmpty(inputFileName)))
			inputStr = StreamUtils.openStreamRead(inputFileName);
		else
			if (inputStream == null)
				inputStr = StreamUtils.toMemoryStream(inputData);
			else
			{
				if (CoreUtils.isEmpty(tempPath))
					inputStr = new TElMemoryStream(inputStream);
				else
					inputStr = new TElTempFileStream(tempPath, inputStream);
			}
		mainStream = inputStr;
		// Cleared after the input is opened and before the run, so this run's TLS callbacks fill
		// them from scratch.
		validationCerts.clear();
		validationResult.reset();
		TElStream s = null;
		try
		{
			TElStream outputStr = null;
			if (!(CoreUtils.isEmpty(outputFileName)))
				outputStr = StreamUtils.openStreamWrite(outputFileName);
			else
				if (outputStream == null)
					outputStr = new TElMemoryStream();
				else
				{
					if (CoreUtils.isEmpty(tempPath))
						outputStr = new TElMemoryStream(null, outputStream);
					else
						outputStr = new TElTempFileStream(tempPath, outputStream);
				}
			s = outputStr;
			try
			{
				applyCookieManager(httpClient);
				{
					// Hands interceptors the configured timestamper before it runs, so they can
					// still change its settings.
					fireIntercept(0, "MessageTimestamper.BeforeTimestamp.MessageTimestamper", timestamper);
				}
				// Without an explicit fileName, the name stored with the timestamp is derived from
				// the input file path.
				if (CoreUtils.isEmpty(fileName))
					timestamper.setFileName(SBStrUtils.sbExtractFileName(inputFileName));
				else
					timestamper.setFileName(fileName);
				timestamper.setInputIsHash(inputIsHash);
				// A non-zero result code is raised as the error code, with the message below.
				int res = timestamper.timestamp(mainStream, s, 0L);
				if (res != 0)
				{
					CoreUtils.raiseError(res, "Timestamping failed");
				}
				// Only the in-memory output is read back into outputData; output to a file or to a
				// caller's stream leaves it empty.
				if (CoreUtils.isEmpty(outputFileName) && (outputStream == null))
					outputData = StreamUtils.readAllBytes(s);
			}
			finally
			{
				// The nested finally blocks close the output first and then the input, even when
				// timestamping raises.
				s.close();
				CoreUtils.ignore(s);
			}
		}
		finally
		{
			mainStream.close();
			CoreUtils.ignore(mainStream);
		}
	}

	/**
	 * Adds no members to BaseSigner.ValueConverter; DEFAULT is the instance every setting read and
	 * write above uses.
	 */
	public static class ValueFormatter extends BaseSigner.ValueConverter
	{
		public static final ValueFormatter DEFAULT = new ValueFormatter();

		protected ValueFormatter()
		{
			super();
		}
	}
}
