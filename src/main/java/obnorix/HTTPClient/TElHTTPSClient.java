package obnorix.HTTPClient;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBProgressEvent;
import obnorix.HTTPCommon.TElCookieManager;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.HTTPCommon.TElHTTPSClientParams;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient 
{
	/*
		HTTP Server state-dependent parameters
	*/
	protected String FTargetHost; // Destination address
	protected int FTargetPort; // Destination port
	protected TSBHTTPClientConnStage FConnStage;
	
	
	protected boolean F100ContinueReceived;
	
	/* -------------------------------------------------------------------------------- */
	/*
	Control parameters
	*/
	protected int FRequestMethod;

	// Status
	protected int FBasicStep;
	protected int FDigestStep;
	protected int FNegotiateStep;
	protected int FNTLMStep;
	protected boolean FDoReconnect;
	protected boolean FIntoDataRedirection;
	protected boolean FMoreAuth;
	protected boolean FInAuth; //Are we in the process of authorization now?
	protected boolean FDigestAuth; //Are we using digest authentication now?
	protected boolean FNTLMAuth; //Are we using NTLM authentication now?
	protected boolean FForceNTLMAuth;
	protected boolean FRequestCompressionGZip; //Determines whether we should use gzip or deflate compression for request bodies
	protected int FRequestCompressionLevel;
	protected boolean FDataSentInRequest; //Determines whether request body has been transmitted already or not
	protected boolean FKerberosAuth;
	protected boolean FAuthStickToLastURL;
	protected boolean FUsing100Continue;
	protected String FURL;
	protected String FActualCurrURL;
	protected String FRelocationURL;
	protected String FServerReasonPhrase;
	protected int FServerStatusCode;
	protected TSBHTTPVersion FServerVersion;

	// Transfer authentication data here
	protected String FCurUsername;
	protected String FCurPassword;
	protected boolean FCurrentKeepAlive;

	// Counters
	protected long FUploaded;
	protected long FDownloaded;
	protected long FToUpload;
	protected int FRelocationCount;

	// Flags    
	protected boolean FSSLEnabled;
	protected boolean FUseEncryption;

	protected boolean FHeaderParsed;
	protected long FPassedLength;
	protected String FPrevHost;
	protected short FPrevPort;


	/* -------------------------------------------------------------------------------- */
	protected String FHTTPProxyHost = ""; 
	/**
	 * 3128 is the default proxy port until the caller sets one.
	 */
	protected int FHTTPProxyPort = 3128;
	protected String FHTTPProxyUsername = ""; 
	protected String FHTTPProxyPassword = ""; 

	protected int FHTTPProxyAuthentication = 0;
	protected boolean FUseHTTPProxy = false; 

	/*
		Client headers, cookies and transfer encodings
	*/

	protected TElStringList FRequestHeaders = new TElStringList();

	protected TElStringList FResponseHeaders = new TElStringList();

	protected TElStringList FRequestCookies = new TElStringList();

	protected TElStringList FResponseCookies = new TElStringList();
	
	
	protected TElStringList FTransferEncodings;
	/**
	 * One byte-array state per transfer encoding; it is sized by initTransferEncodingStates.
	 */
	protected byte FTransferEncodingStates[][];
	protected TSBObjectList FDataStreams = new TSBObjectList();
	protected TSBObjectList FSentStreams = new TSBObjectList();
	protected TElCookieManager FCookieManager;
	protected TElCustomSAMLAdapter FSAMLAdapter;

	/* -------------------------------------------------------------------------------- */
	/*
	Event handlers
	*/
	protected TNotifyEvent FOnDocumentBegin = new TNotifyEvent();
	protected TNotifyEvent FOnDocumentEnd = new TNotifyEvent();
	protected TSBDataEvent FOnData = new TSBDataEvent();
	protected TSBHTTPHeadersEvent FOnReceivingHeaders = new TSBHTTPHeadersEvent();
	protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
	protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();
	protected TSBHTTPCookieEvent FOnCookie = new TSBHTTPCookieEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBDataEvent FOnSendData = new TSBDataEvent();
	protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();
	protected TSBHTTPUnsupportedTransferEncoding FOnUnsupportedTransferEncoding = new TSBHTTPUnsupportedTransferEncoding();
	protected TSBHTTPBeforeWebSocketClientUsedEvent FOnBeforeWebSocketClientUsed = new TSBHTTPBeforeWebSocketClientUsedEvent();
	protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();


	/* -------------------------------------------------------------------------------- */
	protected Date FDate; 

	protected boolean FDocumentStarted;
	protected boolean FEndOfDocument;
	protected int FContentStart;
	protected long FContentLength;
	protected byte FBuffer[];


    /**
     * Both delimiters are set to CRLF in the constructor.
     */
    protected byte FEndOfHeaderDelimiter[]; // CRLF
    protected byte FHeaderElemDelimiter[]; // CRLF
	protected TElStream FOutputStream;

	protected boolean FFatalIOError;

	protected boolean FSkipData;

	/* -------------------------------------------------------------------------------- */
	/*
	Information about request and response
	*/

	protected String FURLBase;
	protected String FURLBase2;

	protected boolean FUseOAuth2 = false;



	protected TElHTTPRequestParams FRequestParameters;
	
	protected TSBHTTPKeepAlivePolicy FKeepAlivePolicy;
	protected TElHTTPChunkedProcessor FReqChunkedProcessor;
	protected TElHTTPChunkedProcessor FRespChunkedProcessor;
	protected boolean FReadUsingEvent;
	protected boolean FChunked;
	protected boolean FChunkedReq;

	protected boolean FUseCompression;
	protected TElHTTPCompressedProcessor FRespCompressedProcessor;
	protected TElHTTPCompressedProcessor FRespTransCompressedProcessor;
	protected TElHTTPCompressedProcessor FRequCompressedProcessor;

	protected int FSendBufferSize;

	/**
	 * Upper bound on the number of redirections followed; the default is 10.
	 */
	protected int FMaxRedirections;

	protected TElStringList FAuthPrefs;
	protected TElStringList FDoAuthor;
	protected TElStringList FPDoAuthor;
	protected boolean FUse100Continue;

	/* -------------------------------------------------------------------------------- */
	protected String FCustomRequestMethod;

	protected TElStringList FHTTPProxyRequestHeaders;

	protected boolean FSuppressRedirectionContent;

	protected TSBHTTPVersion FVersion;
	protected boolean FIgnoreUnknownTransferEncodings;
	protected boolean FParseResponse;
	protected TElHTTPMultipartReaderList FMultipartResponse;

	protected boolean FAllowHashSignInURL;

	static
	{
		fpc_init_typed_consts_helper();
	}
		
	
	/**
	 * Both constructors set the same defaults; a change to one must be made in the other as well.
	 */
	public TElHTTPSClient(TSBBaseObject AOwner)
	{
		super();
		// The default port is 80, the plain HTTP port; it has to be changed when connecting to an
		// HTTPS target.
		setPort(80);
		FDate = new Date();
		FBuffer = new byte[0];
		
		FEndOfHeaderDelimiter = TByteArrayConst.assign(SBConstants.CRLFByteArray);
		FHeaderElemDelimiter = TByteArrayConst.assign(SBConstants.CRLFByteArray);
		FRequestParameters = new TElHTTPRequestParams();
		FKeepAlivePolicy = TSBHTTPKeepAlivePolicy.kapStandardDefined;
		FReqChunkedProcessor = new TElHTTPChunkedProcessor();
		FRespChunkedProcessor = new TElHTTPChunkedProcessor();
		FReadUsingEvent = false;
		FChunked = false;
		FChunkedReq = false;
		FReqChunkedProcessor.initialize(true);
		FRespChunkedProcessor.initialize(false);
		FUseCompression = true;
		FRespCompressedProcessor = new TElHTTPCompressedProcessor();
		FRespCompressedProcessor.initialize(false);
		FRespTransCompressedProcessor = new TElHTTPCompressedProcessor();
		FRespTransCompressedProcessor.initialize(false);
		FRequCompressedProcessor = new TElHTTPCompressedProcessor();
		FRequCompressedProcessor.initialize(true);
		// Request bodies are sent in blocks of at most 32768 bytes by default.
		FSendBufferSize = 32768;
		// A redirect chain may be followed at most 10 times by default.
		FMaxRedirections = 10;
		FAuthPrefs = new TElStringList();
		FDoAuthor = new TElStringList();
		FPDoAuthor = new  TElStringList();
		FUse100Continue = false;
		// Authentication state is reset before the preference list is filled.
		resetAuth();
		// The schemes are listed in order of preference: NTLM first, then Digest, then Negotiate.
		FAuthPrefs.add("NTLM");
		FAuthPrefs.add("Digest");
		FAuthPrefs.add("Negotiate");
		// clear the header event handlers by copying empty ones into them
		new TSBHTTPHeadersEvent().fpcDeepCopy(FOnPreparedHeaders);
		
		new TSBHTTPHeadersEvent().fpcDeepCopy(FOnReceivingHeaders);
		FCustomRequestMethod = "";
		FHTTPProxyRequestHeaders = new TElStringList();
		// By default the body of a redirection response is not passed on.
		FSuppressRedirectionContent = true;
		FVersion = TSBHTTPVersion.hvHTTP11;
		FIgnoreUnknownTransferEncodings = false;
		FParseResponse = false;
		FMultipartResponse = null;
		FAllowHashSignInURL = false;
		FKerberosAuth = false;
		FAuthStickToLastURL = true;
	}
	
	/**
	 * Parameterless form with the same defaults as the owner constructor.
	 */
	public TElHTTPSClient()
	{
		super();
		setPort(80);
		FDate = new Date();
		FBuffer = new byte[0];
		
		FEndOfHeaderDelimiter = TByteArrayConst.assign(SBConstants.CRLFByteArray);
		FHeaderElemDelimiter = TByteArrayConst.assign(SBConstants.CRLFByteArray);
		FRequestParameters = new TElHTTPRequestParams();
		FKeepAlivePolicy = TSBHTTPKeepAlivePolicy.kapStandardDefined;
		FReqChunkedProcessor = new TElHTTPChunkedProcessor();
		FRespChunkedProcessor = new TElHTTPChunkedProcessor();
		FReadUsingEvent = false;
		FChunked = false;
		FChunkedReq = false;
		FReqChunkedProcessor.initialize(true);
		FRespChunkedProcessor.initialize(false);
		FUseCompression = true;
		FRespCompressedProcessor = new TElHTTPCompressedProcessor();
		FRespCompressedProcessor.initialize(false);
		FRespTransCompressedProcessor = new TElHTTPCompressedProcessor();
		FRespTransCompressedProcessor.initialize(false);
		FRequCompressedProcessor = new TElHTTPCompressedProcessor();
		FRequCompressedProcessor.initialize(true);
		FSendBufferSize = 32768;
		FMaxRedirections = 10;
		FAuthPrefs = new TElStringList();
		FDoAuthor = new TElStringList();
		FPDoAuthor = new  TElStringList();
		FUse100Continue = false;
		resetAuth();
		FAuthPrefs.add("NTLM");
		FAuthPrefs.add("Digest");
		FAuthPrefs.add("Negotiate");
		// clear the header event handlers by copying empty ones into them
		new TSBHTTPHeadersEvent().fpcDeepCopy(FOnPreparedHeaders);
		
		new TSBHTTPHeadersEvent().fpcDeepCopy(FOnReceivingHeaders);
		FCustomRequestMethod = "";
		FHTTPProxyRequestHeaders = new TElStringList();
		FSuppressRedirectionContent = true;
		FVersion = TSBHTTPVersion.hvHTTP11;
		FIgnoreUnknownTransferEncodings = false;
		FParseResponse = false;
		FMultipartResponse = null;
		FAllowHashSignInURL = false;
		FKerberosAuth = false;
		FAuthStickToLastURL = true;
	}

	@Override
	public void Destroy()
	{
		// freeAndNil and releaseArray take their argument by reference through a one-element array
		Object[] ref = {FHTTPProxyRequestHeaders};
		SBUtils.freeAndNil(ref);
		FHTTPProxyRequestHeaders = (TElStringList) ref[0];
		ref = new Object[] {FRequestHeaders};
		SBUtils.freeAndNil(ref);
		FRequestHeaders = (TElStringList) ref[0];
		ref = new Object[] {FResponseHeaders};
		SBUtils.freeAndNil(ref);
		FResponseHeaders = (TElStringList) ref[0];
		ref = new Object[] {FRequestCookies};
		SBUtils.freeAndNil(ref);
		FRequestCookies = (TElStringList) ref[0];
		ref = new Object[] {FResponseCookies};
		SBUtils.freeAndNil(ref);
		FResponseCookies = (TElStringList) ref[0];
		ref = new Object[] {FDoAuthor};
		SBUtils.freeAndNil(ref);
		FDoAuthor = (TElStringList) ref[0];
		ref = new Object[] {FPDoAuthor};
		SBUtils.freeAndNil(ref);
		FPDoAuthor = (TElStringList) ref[0];
		ref = new Object[] {FAuthPrefs};
		SBUtils.freeAndNil(ref);
		FAuthPrefs = (TElStringList) ref[0];
		// Pending data streams are moved to the sent list before either list is freed.
		moveStreamsToSent(true, true);
		ref = new Object[] {FDataStreams};
		SBUtils.freeAndNil(ref);
		FDataStreams = (TSBObjectList) ref[0];
		ref = new Object[] {FSentStreams};
		SBUtils.freeAndNil(ref);
		FSentStreams = (TSBObjectList) ref[0];
		ref = new Object[] {FRequestParameters};
		SBUtils.freeAndNil(ref);
		FRequestParameters = (TElHTTPRequestParams) ref[0];
		ref = new Object[] {FReqChunkedProcessor};
		SBUtils.freeAndNil(ref);
		FReqChunkedProcessor = (TElHTTPChunkedProcessor) ref[0];
		ref = new Object[] {FRespChunkedProcessor};
		SBUtils.freeAndNil(ref);
		FRespChunkedProcessor = (TElHTTPChunkedProcessor) ref[0];
		ref = new Object[] {FRespCompressedProcessor};
		SBUtils.freeAndNil(ref);
		FRespCompressedProcessor = (TElHTTPCompressedProcessor) ref[0];
		ref = new Object[] {FRespTransCompressedProcessor};
		SBUtils.freeAndNil(ref);
		FRespTransCompressedProcessor = (TElHTTPCompressedProcessor) ref[0];
		ref = new Object[] {FRequCompressedProcessor};
		SBUtils.freeAndNil(ref);
		FRequCompressedProcessor = (TElHTTPCompressedProcessor) ref[0];
		ref = new Object[] {FMultipartResponse};
		SBUtils.freeAndNil(ref);
		FMultipartResponse = (TElHTTPMultipartReaderList) ref[0];
		// The transfer-encoding list may never have been created, so it is freed only when
		// present.
		if (FTransferEncodings != null)
		{
			ref = new Object[] {FTransferEncodings};
			SBUtils.freeAndNil(ref);
			FTransferEncodings = (TElStringList) ref[0];
		}
		FCustomRequestMethod = "";
		
		// The releaseArray call also takes its argument through a one-element array, and the field
		// is assigned back from it afterwards.
		byte[][] arrayRef = {FBuffer};
		SBUtils.releaseArray(arrayRef);
		FBuffer = arrayRef[0];
		FHTTPProxyHost = "";
		FHTTPProxyUsername = "";
		FHTTPProxyPassword = "";
		FServerReasonPhrase = "";
		FPrevHost = "";
		FTargetHost = "";
		FURL = "";
		FURLBase = "";
		FURLBase2 = "";
		FRelocationURL = "";

		FOutputStream = null;
		arrayRef = new byte[][] {FEndOfHeaderDelimiter};
		SBUtils.releaseArray(arrayRef);
		FEndOfHeaderDelimiter = arrayRef[0];
		arrayRef = new byte[][] {FHeaderElemDelimiter};
		SBUtils.releaseArray(arrayRef);
		FHeaderElemDelimiter = arrayRef[0];

		// The base class is torn down last, after every object this class created has been
		// released.
		super.Destroy();
	}
	
	/*
	Note that you can receive the document request result directly to the
	user-provided output stream, which is passed to this procedure so that
	it is not necessary to allocate memory for the whole document, e.g. if
	the file being downloaded is very large. 
	*/
	public void setOutputStream(TElStream AOutputStream)
	{
		FOutputStream = AOutputStream;
		// Any multipart reader list is freed when a new output stream is set, so a later response
		// is not split into parts held in memory.
		Object[] ref = {FMultipartResponse};
		SBUtils.freeAndNil(ref);
		FMultipartResponse = (TElHTTPMultipartReaderList) ref[0];
	}
	
	/**
	 * The event fires only when a handler is assigned; an empty handler is a no-op.
	 */
	protected final void doBeforeWebSocketClientUsed(TElWebSocketClient AWebSocketClient, TElHTTPSClient AConnectionClient)
	{
		if (FOnBeforeWebSocketClientUsed.method.code != null)
			FOnBeforeWebSocketClientUsed.invoke(this, AWebSocketClient, AConnectionClient);
	}

	protected final void doWebSocketConnectionEstablished(TElWebSocketClient AWebSocketClient)
	{
		if (FOnWebSocketConnectionEstablished.method.code != null)
			FOnWebSocketConnectionEstablished.invoke(this, AWebSocketClient);
	}
	
	/**
	 * Clears all per-response state so that nothing from the previous exchange leaks into the next
	 * one; it must run before each request is sent.
	 */
	protected final void initBeforeSending()
	{
		FHeaderParsed = false;
		FDownloaded = 0;
		FUploaded = 0;
		FContentStart = 0;
		// -1 marks the response length as unknown until headers are parsed, so 0 stays available
		// for a genuinely empty body.
		FContentLength = -1;
		FBuffer = new byte[0];
		FResponseHeaders.clear();
		FResponseCookies.clear();
		FPassedLength = 0;
		
		FFatalIOError = false;
		FChunked = false;
		// The chunked processors are re-initialised for each exchange; true selects the request
		// side and false the response side, matching the constructor.
		FReqChunkedProcessor.initialize(true);
		FRespChunkedProcessor.initialize(false);
		// The response decompressors are reset so that a new body does not continue an old stream.
		FRespCompressedProcessor.reset();
		FRespTransCompressedProcessor.reset();
		FRequCompressedProcessor.reset();
		// Request compression is set up only when compression is on and the level is positive; a
		// level of 0 leaves the request processor reset and bodies go out uncompressed.
		if (getUseCompression() && (getRequestCompressionLevel() > 0))
		{
			FRequCompressedProcessor.initialize(true);
			// Deflate is the choice unless gzip was requested for request bodies.
			if (!FRequestCompressionGZip)
				FRequCompressedProcessor.setDeflated(true);
			else
				FRequCompressedProcessor.setGzipped(true);
			FRequCompressedProcessor.setCompressionLevel(getRequestCompressionLevel());
		}
		FEndOfDocument = false;
		FPassedLength = 0;
		FRelocationURL = "";
		F100ContinueReceived = false;
		// Every new request starts with response parsing on and the connection stage back at the
		// handshake.
		FParseResponse = true;
		FConnStage = TSBHTTPClientConnStage.csHandshake;
	}
	
	protected final void initTransferEncodingStates(int ACount)
	{
		byte[][] tempb = FTransferEncodingStates;
		FTransferEncodingStates = new byte[ACount][] ;
		// The resized array is assigned back because the length-setting helper returns the resized
		// instance; every slot is then reset below, so no state carries over from a previous
		// response.
		tempb = (byte[][]) system.fpc_setlength_dynarr_generic(tempb, FTransferEncodingStates, false, true);
		FTransferEncodingStates = tempb;

		{
			// Each transfer encoding gets its own state slot, starting empty; a count of zero
			// leaves the array with no slots and the loop does nothing.
			int  for1 = (FTransferEncodingStates != null ? FTransferEncodingStates.length : 0) - 1;
			for (int i = 0; i <= for1; i++)
				FTransferEncodingStates[i] = SBUtils.emptyArray();			
		}
			
	}
	
	/**
	 * Only entries that are TElDataStream instances are freed; other entries are just dropped from
	 * the list by clear().
	 */
	protected final void freeDataStreams()
	{
		if (FDataStreams != null && FDataStreams.getCount() > 0)
		{
			// Freeing inside the loop does not change the count, because entries are released
			// through a temporary reference while the list itself is cleared only afterwards.
			for (int i = 0; i < FDataStreams.getCount(); i++)
			{
				if (FDataStreams.getItem(i) instanceof TElDataStream)
				{
					Object[] ref = {(TElDataStream) FDataStreams.getItem(i)};
					SBUtils.freeAndNil(ref);
				}
			}
			FDataStreams.clear();
		}
	}
	
	/**
	 * Copies the request state the SAML adapter needs into AParams; the stream lists are passed as
	 * the same list objects, not copies.
	 */
	protected final void createSAMLParams(TElHTTPSClientParams AParams)
	{
		AParams.setDoReconnect(FDoReconnect);
		AParams.setIntoDataRedirection(FIntoDataRedirection);
		AParams.setRelocationURL(FRelocationURL);
		AParams.setRequestMethod(FRequestMethod);
		AParams.setContentLength(FRequestParameters.getContentLength());
		AParams.setContentType(FRequestParameters.getContentType());
		AParams.setSentStreams(FSentStreams);
		AParams.setDataStreams(FDataStreams);
		AParams.setServerStatusCode(FServerStatusCode);
		AParams.setURL(FURL);
	}
	
	/**
	 * Takes back only the fields the adapter may change; the streams, status code and URL are not
	 * read back from AParams.
	 */
	protected final void applySAMLParams(TElHTTPSClientParams AParams)
	{
		FDoReconnect = AParams.getDoReconnect();
		FIntoDataRedirection = AParams.getIntoDataRedirection();
		FRelocationURL = AParams.getRelocationURL();
		FRequestMethod = AParams.getRequestMethod();
		FRequestParameters.setContentLength(AParams.getContentLength());
		FRequestParameters.setContentType(AParams.getContentType());
	}
	
}
