/*
 * Implements an HTTP and HTTPS client on top of the SSL socket client. Public verbs such as get,
 * post, put, head and customRequest queue body streams in FDataStreams, set a content length and
 * call performRequest with a numeric method code: 0 custom, 1 GET, 2 POST, 3 HEAD, 4 OPTIONS, 5
 * DELETE, 6 TRACE, 7 PUT. Each round of performRequest runs initiateRequest, which parses the URL,
 * builds the headers and inserts the serialized request head as the first data stream, then
 * initBeforeSending and performExchange; rounds repeat while a redirection or authentication retry
 * sets FDoReconnect. performExchange sends the queued streams in buffer-sized pieces, optionally
 * chunked and compressed, and pumps the message loop. handleIncomingData gathers received bytes in
 * FBuffer, parses the head through parseHeader, decodes the body in processDataBlock and passes it
 * to handleReadyData for events, the output stream and progress.
 */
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
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TElHTTPEncodingProcessor;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.TElStringTokenizer;
import obnorix.HTTPCommon.SBHTTPSCommon;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStreams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBRandom;
import obnorix.HTTPCommon.TElWebSocketBase;
import obnorix.SSLClient.EElSSLClientConnectionLostError;
import obnorix.SSLClient.EElSimpleSSLClientError;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.HTTPCommon.TElHTTPMultipartWriterList;
import obnorix.HTTPCommon.TElHTTPMultipartWriterPart;
import obnorix.HTTPCommon.TSBHTTPMultipartMode;
import obnorix.HTTPCommon.EElHTTPSError;
import obnorix.Base.TSBInteger;
import obnorix.HTTPCommon.EElHTTPSContentError;
import obnorix.Base.EObnoRixError;
import obnorix.SSLClient.EElSocketClientConnectionLostError;

/**
 * Connection handling, sockets, DNS, SOCKS, web tunnel and TLS settings come from
 * TElCustomSimpleSSLClient. This class calls setEnabled once per request to decide whether TLS is
 * used, and it uses getActive, open, close, FSocket and FClient to manage the link across
 * keep-alive rounds.
 */
public class TElHTTPSClient extends TElCustomSimpleSSLClient 
{
	/*
		HTTP Server state-dependent parameters
	*/
	protected String FTargetHost; // Destination address
	/**
	 * Filled by initiateRequest from the URL port, or from the scheme defaults 443, 80 or 21. It
	 * is compared with FPrevPort to decide whether an open connection can be reused, and
	 * setUpHeaders uses it to choose whether the Host header carries a port.
	 */
	protected int FTargetPort; // Destination port
	/**
	 * initBeforeSending sets the handshake stage, performRequest sets the request stage before the
	 * exchange, and performExchange sets the response stage once every data stream has been sent.
	 * The socket poll in performExchange waits 200 ms only when the ordinal of this field is 2;
	 * otherwise it polls without waiting.
	 */
	protected TSBHTTPClientConnStage FConnStage;
	
	
	/**
	 * Set by handleIncomingData when an interim 100 status is parsed. While FUsing100Continue is
	 * true, performExchange loops on this flag before sending more body data. initBeforeSending
	 * and resetConnectionComplete clear it.
	 */
	protected boolean F100ContinueReceived;
	
	/* -------------------------------------------------------------------------------- */
	/*
	Control parameters
	*/
    //contains the last received response
	protected int FRequestMethod;

	// Status
	protected int FBasicStep;
	/**
	 * Counts Digest challenges answered for the current document. While it is below 1,
	 * handleIncomingData skips the challenge body. At the end of a Digest 401 or 407 it is
	 * incremented: values 1 to 3 trigger a retry, and 4 throws error 100358. It goes back to 0
	 * when a document finishes and in resetAuth.
	 */
	protected int FDigestStep;
	/**
	 * Counts Negotiate challenges when Kerberos is on. The challenge body is skipped while the
	 * count is below 2. Each 401 whose header line starts with "www-authenticate: negotiate" adds
	 * one and retries, up to 3; the fourth throws error 100358.
	 */
	protected int FNegotiateStep;
	/**
	 * Compared with 2 in handleIncomingData to decide whether the body of an NTLM 401 or 407
	 * challenge is skipped. It is set back to 0 at the end of every document and in
	 * handleConnCloseException.
	 */
	protected int FNTLMStep;
	/**
	 * Loop condition of performRequest: while it is true after an exchange, another round is
	 * started with FRelocationURL. Redirections and resetForAuth set it. Each round clears it
	 * right after initBeforeSending, and cancelRequest clears it so the loop stops.
	 */
	protected boolean FDoReconnect;
	/**
	 * Set when a 301, 302, 307 or 308 response to a custom, POST or PUT request is followed. The
	 * body streams are kept instead of disposed: the document-end cleanup skips disposal, and
	 * performExchange calls returnSentStreams so the next round resends the body.
	 * resetConnectionPartial clears it.
	 */
	protected boolean FIntoDataRedirection;
	/**
	 * When true, initiateRequest withholds the body and sends Content-Length 0, and
	 * performExchange sends only the first stream, the request head. authHeaderLoaded copies it
	 * into FInAuth. resetAuth and resetConnectionPartial clear it.
	 */
	protected boolean FMoreAuth;
	protected boolean FInAuth; //Are we in the process of authorization now?
    //effective keep-alive flag
	protected boolean FDigestAuth; //Are we using digest authentication now?
	/**
	 * Besides selecting NTLM challenge handling in handleIncomingData, this flag makes
	 * setUpHeaders switch the keep-alive policy to kapPreferKeepAlive and hold back the Basic
	 * Authorization header until FBasicStep is non-zero.
	 */
	protected boolean FNTLMAuth; //Are we using NTLM authentication now?
	protected boolean FForceNTLMAuth;
	/**
	 * Read only by initBeforeSending. It takes effect when compression is enabled and
	 * FRequestCompressionLevel is above 0; true sets the request processor to gzip, false to
	 * deflate.
	 */
	protected boolean FRequestCompressionGZip; //Determines whether we should use gzip or deflate compression for request bodies
	/**
	 * A value above 0, together with getUseCompression, makes initBeforeSending set up
	 * FRequCompressedProcessor with this level. A value of 0 leaves request bodies uncompressed.
	 */
	protected int FRequestCompressionLevel;
	/**
	 * Set after every successful sendData in performExchange. Once set, performRequest no longer
	 * retries a failed exchange on a reused connection, because the server may already have acted
	 * on part of the request. resetConnectionPartial clears it.
	 */
	protected boolean FDataSentInRequest; //Determines whether request body has been transmitted already or not
	/**
	 * Enables the Negotiate branch of challenge handling in handleIncomingData. Like NTLM and
	 * Digest, it also makes setUpHeaders switch the keep-alive policy to kapPreferKeepAlive. It is
	 * false by default.
	 */
	protected boolean FKerberosAuth;
	/**
	 * When true, which is the default, resetForAuth repeats an authentication round against
	 * FActualCurrURL if no relocation is pending. The retry then goes to the URL that produced the
	 * challenge, not to the original URL.
	 */
	protected boolean FAuthStickToLastURL;
	/**
	 * Set by initiateRequest when it adds "Expect: 100-continue". performExchange then sends after
	 * every stream instead of filling the buffer, and waits for F100ContinueReceived within the
	 * socket timeout. resetConnectionComplete clears it.
	 */
	protected boolean FUsing100Continue;
	/**
	 * The URL passed to initiateRequest for the current round. It becomes the first argument of
	 * doRedirection and is copied into the SAML parameters.
	 */
	protected String FURL;
	/**
	 * The URL actually requested in the current round of performRequest: the pending relocation if
	 * there is one, otherwise the trimmed caller URL. resetForAuth reuses it as the retry target.
	 */
	protected String FActualCurrURL;
	/**
	 * When not empty at the top of a round, performRequest requests this URL instead of the
	 * caller's. Followed redirections and resetForAuth set it. initBeforeSending clears it after
	 * initiateRequest has consumed it, and resetConnectionComplete also clears it.
	 */
	protected String FRelocationURL;
	/**
	 * Everything in the status line after the first space following the status code. It is empty
	 * when the code is the last token.
	 */
	protected String FServerReasonPhrase;
	/**
	 * Parsed from the status line by parseHeader. performRequest returns it when a header was
	 * parsed, so an unfollowed 3xx, or a 401 after the retries run out, is returned as is.
	 */
	protected int FServerStatusCode;
	/**
	 * Either hvHTTP10 or hvHTTP11; parseHeader rejects any other version token with error 100359.
	 * Its ordinal feeds the keep-alive decision in parseHeader.
	 */
	protected TSBHTTPVersion FServerVersion;

	// Transfer authentication data here
	protected String FCurUsername;
	/**
	 * Together with FCurUsername, this holds the credentials of the current request: the
	 * URL-decoded user info from the URL or, where that is empty, the request parameters.
	 * setUpHeaders turns them into a Basic Authorization header.
	 */
	protected String FCurPassword;
	/**
	 * Effective keep-alive decision. setUpHeaders sets it from the policy and FVersion, then
	 * parseHeader overrides it from the policy, the server version and the Connection and
	 * Proxy-Connection headers. After an exchange, performRequest closes an active connection when
	 * it is false.
	 */
	protected boolean FCurrentKeepAlive;

	// Counters
	protected long FUploaded;
	/**
	 * Body bytes passed to handleReadyData for the current response. It is the second argument of
	 * the download progress events and is reset per round.
	 */
	protected long FDownloaded;
	/**
	 * Bytes expected to be uploaded, including the serialized request head, or -1 for a chunked
	 * body. For example, a 100-byte body plus a 180-byte head gives 280. It is the first argument
	 * of the upload progress events.
	 */
	protected long FToUpload;
	/**
	 * Number of redirections followed in the current performRequest call. It is compared with
	 * FMaxRedirections before following another, and only resetConnectionComplete sets it back to
	 * 0.
	 */
	protected int FRelocationCount;

	// Flags    
	protected boolean FSSLEnabled;
	/** Indicates whether to use the encryption. */
	protected boolean FUseEncryption;

	/**
	 * False until parseHeader has found a complete header block. handleIncomingData sets it back
	 * to false after an interim status other than 101 or 102, so the next header block in the
	 * buffer is parsed as well.
	 */
	protected boolean FHeaderParsed;
	/**
	 * Buffer bytes consumed by processDataBlock for the current response, counted before decoding.
	 * With Content-Length 10, a first block consuming 6 and a second consuming 4 reach 10, which
	 * marks the end of the document.
	 */
	protected long FPassedLength;
	/**
	 * Host of the last round that reached the exchange. With FPrevPort it tells initiateRequest
	 * whether an active connection points elsewhere and must be closed. The comparison ignores
	 * case.
	 */
	protected String FPrevHost;
	/**
	 * Stored as a short and compared after masking with 0xFFFF, so ports above 32767 still match.
	 * For example, 40000 is stored as -25536 and masks back to 40000.
	 */
	protected short FPrevPort;


	/* -------------------------------------------------------------------------------- */
	protected String FHTTPProxyHost = ""; 
	/**
	 * Defaults to 3128; the setter accepts only 1 to 65535. It is used as the connection port for
	 * plain HTTP through the proxy and reported as the tunnel port otherwise.
	 */
	protected int FHTTPProxyPort = 3128;
	/**
	 * The username and password below are sent as Basic Proxy-Authorization when
	 * FHTTPProxyAuthentication is 1, and are handed out by getWebTunnelSettings for encrypted
	 * requests through the proxy.
	 */
	protected String FHTTPProxyUsername = ""; 
	protected String FHTTPProxyPassword = ""; 

	/**
	 * Proxy authentication mode as an integer: 1 makes setUpHeaders add a Basic
	 * Proxy-Authorization header, 2 joins Digest challenge handling for 407 responses, and 3 joins
	 * NTLM handling.
	 */
	protected int FHTTPProxyAuthentication = 0;
	/** Indicates whether an HTTP proxy is used. */
	protected boolean FUseHTTPProxy = false; 

	/*
		Client headers, cookies and transfer encodings
	*/

	protected TElStringList FRequestHeaders = new TElStringList();

	/**
	 * Raw header lines of the last response, status line first, as splitHeaders produced them.
	 * Values are read back with getHeaderByName. initBeforeSending and splitHeaders clear it.
	 */
	protected TElStringList FResponseHeaders = new TElStringList();

	/**
	 * Caller-supplied cookie strings. They are appended last to the Cookie header, after cookies
	 * from the cookie manager and from the request parameters.
	 */
	protected TElStringList FRequestCookies = new TElStringList();

	/**
	 * Set-Cookie or Set-Cookie2 values of the last response, added by doCookie and passed to the
	 * cookie manager. Cleared per request and again by splitHeaders.
	 */
	protected TElStringList FResponseCookies = new TElStringList();
	
	
	/**
	 * Upper-cased Transfer-Encoding tokens in header order, or null when the header is absent.
	 * parseHeader creates it, and parseHeader and doDocumentEnd free it.
	 */
	protected TElStringList FTransferEncodings;
	/**
	 * Holds one buffer more than there are transfer encodings. Slot 0 holds raw body bytes, slot
	 * i+1 holds the output of decoding stage i, and the last slot is drained as the decoded body.
	 * With "gzip, chunked" there are 3 slots: stage 0 undoes CHUNKED from slot 0 into slot 1, and
	 * stage 1 undoes GZIP into slot 2.
	 */
	protected byte FTransferEncodingStates[][];
	/** Data streams waiting to be sent. */
	protected TSBObjectList FDataStreams = new TSBObjectList();
	/** Data streams that have been sent. */
	protected TSBObjectList FSentStreams = new TSBObjectList();
	/**
	 * When set, it supplies the Cookie header for FURLBase2 and stores received cookies with the
	 * response Date. It is shared by reference with the upgrade client of startWS, and
	 * setCookieManager only stores the reference.
	 */
	protected TElCookieManager FCookieManager;
    //the last request method issued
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
	/**
	 * Used when the body comes from events. performExchange asks it for each next block once the
	 * first stream is sent, and a block of 0 bytes ends the body.
	 */
	protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();
	/**
	 * Consulted by processDataBlock for a Transfer-Encoding token other than CHUNKED, GZIP or
	 * DEFLATE. The handler may return its own processor to decode that stage.
	 */
	protected TSBHTTPUnsupportedTransferEncoding FOnUnsupportedTransferEncoding = new TSBHTTPUnsupportedTransferEncoding();
	protected TSBHTTPBeforeWebSocketClientUsedEvent FOnBeforeWebSocketClientUsed = new TSBHTTPBeforeWebSocketClientUsedEvent();
	protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();


	/* -------------------------------------------------------------------------------- */
	protected Date FDate; 

	/**
	 * Set only when a final response with a body begins, after OnDocumentBegin is fired. It guards
	 * doDocumentEnd, so OnDocumentEnd never fires without a matching begin.
	 */
	protected boolean FDocumentStarted;
	/**
	 * Ends the receive loop of performExchange. It is set when the body is complete by length or
	 * by decoder, for 204, 205 and 304 responses, and when a closed connection counts as a normal
	 * end.
	 */
	protected boolean FEndOfDocument;
	/**
	 * Offset in FBuffer where the body starts after the header block. handleIncomingData shifts
	 * the buffer by this amount once the header is parsed.
	 */
	protected int FContentStart;
	/**
	 * Response body length from Content-Length, or -1 when unknown. HEAD and OPTIONS responses,
	 * and DELETE responses without a length, are forced to 0 so the document ends at once.
	 */
	protected long FContentLength;
	/**
	 * Collects received bytes until a header is parsed. After that it holds only body bytes that
	 * processDataBlock did not consume yet, such as an incomplete chunk.
	 */
	protected byte FBuffer[];


    /**
     * Both delimiters start as CRLF, but parseHeader replaces them with the ones
     * httpHeaderGetDelimiter finds in the received header. splitHeaders treats two end delimiters
     * in a row as the end of the header block.
     */
    protected byte FEndOfHeaderDelimiter[]; // CRLF
    protected byte FHeaderElemDelimiter[]; // CRLF
	/**
	 * Caller-owned stream that receives the decoded body. It is never freed here, and
	 * getMultipartResponse reads it from position 0.
	 */
	protected TElStream FOutputStream;

	/**
	 * Treated like the end of the document by the cleanup at the end of handleIncomingData.
	 * initBeforeSending clears it.
	 */
	protected boolean FFatalIOError;

	/**
	 * Set for 204, 205 and 304 responses and for authentication challenges whose body should be
	 * discarded. handleReadyData drops data while it is set, and handleIncomingData clears it when
	 * the document ends.
	 */
	protected boolean FSkipData;

	/* -------------------------------------------------------------------------------- */
	/*
	Information about request and response
	*/

	protected String FURLBase;
	/**
	 * FURLBase followed by the directory part of the request path, ending in a slash. It is the
	 * scope for cookies and the base for redirect targets whose path has no slash.
	 */
	protected String FURLBase2;

	/**
	 * When true and no explicit Authorization is configured, setUpHeaders sends the
	 * request-parameters password as a Bearer token.
	 */
	protected boolean FUseOAuth2 = false;



	/**
	 * Source of most request headers and of the body length: -1 means unknown, and any other value
	 * makes setUpHeaders send Content-Length.
	 */
	protected TElHTTPRequestParams FRequestParameters;
	
	/**
	 * Its ordinal drives keep-alive. In setUpHeaders, 0 follows the HTTP version, 1 forces
	 * keep-alive, 2 sends no header and follows the version, and 3 forces close. parseHeader then
	 * maps the same ordinals onto the response headers.
	 */
	protected TSBHTTPKeepAlivePolicy FKeepAlivePolicy;
	/**
	 * Frames outgoing body data as chunks in performExchange, and marks the final chunk with
	 * encodeLastData. It is re-initialized with true before every request.
	 */
	protected TElHTTPChunkedProcessor FReqChunkedProcessor;
	/**
	 * Decodes chunked response data in processDataBlock and reports through its decoded flag when
	 * the terminating chunk has been read.
	 */
	protected TElHTTPChunkedProcessor FRespChunkedProcessor;
	/**
	 * True when the body comes from OnDynamicDataNeeded rather than from queued streams. post(url)
	 * and put(url) set it, and performRequest clears it in its finally block, so it lasts for one
	 * call.
	 */
	protected boolean FReadUsingEvent;
	/**
	 * Set when the response Transfer-Encoding lists CHUNKED. FChunkedReq below is the request-side
	 * counterpart: it makes performExchange frame the body as chunks and sets FToUpload to -1.
	 */
	protected boolean FChunked;
	protected boolean FChunkedReq;

	/**
	 * When true, requests advertise "Accept-Encoding: gzip, deflate", Content-Encoding of
	 * responses is decoded, and request compression becomes possible.
	 */
	protected boolean FUseCompression;
	/**
	 * Undoes the response Content-Encoding. The next processor undoes GZIP or DEFLATE named in
	 * Transfer-Encoding, and FRequCompressedProcessor compresses request bodies.
	 */
	protected TElHTTPCompressedProcessor FRespCompressedProcessor;
	protected TElHTTPCompressedProcessor FRespTransCompressedProcessor;
	protected TElHTTPCompressedProcessor FRequCompressedProcessor;

	/**
	 * Size of the buffer performExchange fills before each send, 32768 by default. The setter
	 * ignores values of 0 or below.
	 */
	protected int FSendBufferSize;

	/**
	 * Limit on redirections followed per call. -1 means no limit, and the setter rejects values
	 * below -1.
	 */
	protected int FMaxRedirections;

	/**
	 * Filled with NTLM, Digest and Negotiate, in that order, by both constructors.
	 */
	protected TElStringList FAuthPrefs;
	/**
	 * WWW-Authenticate values that parseHeader collects from every response, and FPDoAuthor the
	 * Proxy-Authenticate values. Both lists keep growing across responses until resetAuth clears
	 * them.
	 */
	protected TElStringList FDoAuthor;
	protected TElStringList FPDoAuthor;
	/**
	 * When true, initiateRequest adds "Expect: 100-continue" to requests that carry a body.
	 */
	protected boolean FUse100Continue;

	/* -------------------------------------------------------------------------------- */
	protected String FCustomRequestMethod;

	/**
	 * Extra headers for the proxy. getWebTunnelSettings copies them into the tunnel headers when
	 * it reports the HTTP proxy as the tunnel.
	 */
	protected TElStringList FHTTPProxyRequestHeaders;

	/**
	 * When true, the default, handleReadyData drops the bodies of 301, 302, 303, 307 and 308
	 * responses.
	 */
	protected boolean FSuppressRedirectionContent;

	/**
	 * Requested protocol version. It selects the version string of the request line, and its
	 * ordinal 0 turns keep-alive off under policies 0 and 2.
	 */
	protected TSBHTTPVersion FVersion;
	/**
	 * When false, an unknown transfer encoding with no event-supplied processor throws 100361;
	 * when true its bytes are passed through as they are.
	 */
	protected boolean FIgnoreUnknownTransferEncodings;
	/**
	 * Set by initBeforeSending for each request and cleared after the first successful parse in
	 * getMultipartResponse. FMultipartResponse below caches that parse.
	 */
	protected boolean FParseResponse;
	protected TElHTTPMultipartReaderList FMultipartResponse;

	/**
	 * When true, a URL fragment after '#' is kept in the request path and in resolved redirect
	 * targets instead of being dropped.
	 */
	protected boolean FAllowHashSignInURL;

	static
	{
		fpc_init_typed_consts_helper();
	}
		
	
	/**
	 * Both constructors set the same defaults: port 80, a 32 KiB send buffer, 10 redirections,
	 * HTTP/1.1, compression on, the standard keep-alive policy and NTLM, Digest and Negotiate as
	 * authentication preferences.
	 */
	public TElHTTPSClient(TSBBaseObject AOwner)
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
		// Request-side processors are initialized with true and response-side ones with false,
		// here and in every later reset.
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
		// resetAuth clears the lists returned by getAuthorizationRequest and getProxyAuthRequest,
		// so FDoAuthor and FPDoAuthor must exist before this call.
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
	
	/**
	 * Repeats the initialization of the owner constructor line by line, so a default changed in
	 * one must also be changed in the other.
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

	/**
	 * Frees the owned lists, processors and streams, then releases buffers and strings before the
	 * base class is destroyed.
	 */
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
		// Forced disposal of every queued and sent stream must come before the two lists are
		// freed, so that streams marked to be freed on sending are freed as well.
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
		// Null whenever the last response had no Transfer-Encoding or its document already ended.
		if (FTransferEncodings != null)
		{
			ref = new Object[] {FTransferEncodings};
			SBUtils.freeAndNil(ref);
			FTransferEncodings = (TElStringList) ref[0];
		}
		FCustomRequestMethod = "";
		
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

		// The base class is destroyed last because the code above still uses stream lists and
		// processors owned by this object.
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
		// A multipart list parsed from the previous stream no longer matches the new one, so it is
		// freed and getMultipartResponse will parse again.
		FOutputStream = AOutputStream;
		Object[] ref = {FMultipartResponse};
		SBUtils.freeAndNil(ref);
		FMultipartResponse = (TElHTTPMultipartReaderList) ref[0];
	}
	
	/**
	 * Handlers run only when assigned. Unlike the document and header events, exceptions from
	 * these WebSocket handlers propagate to startWS unchanged.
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
	 * performRequest calls this right after initiateRequest in every round. It resets response
	 * parsing state and counters, re-initializes all processors and sets up request compression
	 * for the coming exchange.
	 */
	protected final void initBeforeSending()
	{
		FHeaderParsed = false;
		FDownloaded = 0;
		FUploaded = 0;
		FContentStart = 0;
		// -1 means the body length is unknown until a Content-Length header is parsed.
		FContentLength = -1;
		FBuffer = new byte[0];
		FResponseHeaders.clear();
		FResponseCookies.clear();
		FPassedLength = 0;
		
		FFatalIOError = false;
		FChunked = false;
		FReqChunkedProcessor.initialize(true);
		FRespChunkedProcessor.initialize(false);
		FRespCompressedProcessor.reset();
		FRespTransCompressedProcessor.reset();
		FRequCompressedProcessor.reset();
		// Both the compression switch and a level above 0 are needed; with level 0 the request
		// processor stays reset without a gzip or deflate flag, so bodies are sent as they are.
		if (getUseCompression() && (getRequestCompressionLevel() > 0))
		{
			FRequCompressedProcessor.initialize(true);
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
		// Forces the next getMultipartResponse call to parse the new output instead of returning a
		// list from an earlier request.
		FParseResponse = true;
		FConnStage = TSBHTTPClientConnStage.csHandshake;
	}
	
	/**
	 * Replaces FTransferEncodingStates with ACount empty buffers. parseHeader passes the number of
	 * encodings plus one, so the last slot can take the fully decoded output.
	 */
	protected final void initTransferEncodingStates(int ACount)
	{
		byte[][] tempb = FTransferEncodingStates;
		FTransferEncodingStates = new byte[ACount][] ;
		tempb = (byte[][]) system.fpc_setlength_dynarr_generic(tempb, FTransferEncodingStates, false, true);
		FTransferEncodingStates = tempb;

		{
			int  for1 = (FTransferEncodingStates != null ? FTransferEncodingStates.length : 0) - 1;
			for (int i = 0; i <= for1; i++)
				FTransferEncodingStates[i] = SBUtils.emptyArray();			
		}
			
	}
	
	/**
	 * Frees every queued data stream wrapper and empties the list; performRequest calls it in its
	 * finally block so no request body outlives the call.
	 */
	protected final void freeDataStreams()
	{
		if (FDataStreams != null && FDataStreams.getCount() > 0)
		{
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
	 * createSAMLParams copies the request state into the adapter parameters, and applySAMLParams
	 * copies back only the reconnect flag, redirect flag, relocation URL, method, content length
	 * and content type. The stream lists are passed by reference, while status and URL are read
	 * only.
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
	
	protected final void applySAMLParams(TElHTTPSClientParams AParams)
	{
		FDoReconnect = AParams.getDoReconnect();
		FIntoDataRedirection = AParams.getIntoDataRedirection();
		FRelocationURL = AParams.getRelocationURL();
		FRequestMethod = AParams.getRequestMethod();
		FRequestParameters.setContentLength(AParams.getContentLength());
		FRequestParameters.setContentType(AParams.getContentType());
	}

    /**
     * Handler exceptions go to defaultExceptionHandler and are rethrown only when it returns true.
     * The transfer encodings are freed afterwards so the next response starts without any, and the
     * SAML adapter sees the document end last.
     */
    protected final void doDocumentEnd() {
        if (FOnDocumentEnd.method.code != null) {
            try {
                FOnDocumentEnd.invoke(this);
            } catch (java.lang.Exception er) {
                if (SBBaseClasses.defaultExceptionHandler(er, getInternalObjectID())) {
                    throw er;
                }
            }
        }

        if (FTransferEncodings != null) {
            Object[] __Self = {FTransferEncodings};
            SBUtils.freeAndNil(__Self);
            FTransferEncodings = (TElStringList) __Self[0];
        }

        if (FSAMLAdapter != null) {
            TElHTTPSClientParams params = new TElHTTPSClientParams();
            try {
                createSAMLParams(params);
                FSAMLAdapter.handleDocumentEnd(params);
                applySAMLParams(params);
            } finally {
                Object[] __Self = {params};
                SBUtils.freeAndNil(__Self);
                params = (TElHTTPSClientParams) __Self[0];
            }
        }
    }

    /**
     * Same exception policy as doDocumentEnd. handleIncomingData calls it only for a final status
     * with a body that is not skipped.
     */
    protected final void doDocumentBegin() {
        if (FOnDocumentBegin.method.code != null) {
            try {
                FOnDocumentBegin.invoke(this);
            } catch (java.lang.Exception er) {
                if (SBBaseClasses.defaultExceptionHandler(er, getInternalObjectID())) {
                    throw er;
                }
            }
        }
    }

    /**
     * The cookie is stored before the event fires, so a handler that reads getResponseCookies
     * already sees it.
     */
    protected final void doCookie(String Value) {

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoCookie", 
                "Cookie: " + Value);
        }

        FResponseCookies.add(Value);
        if (FOnCookie.method.code != null) {
            try {
                FOnCookie.invoke(this, Value);
            } catch (java.lang.Exception er) {
                if (SBBaseClasses.defaultExceptionHandler(er, getInternalObjectID())) {
                    throw er;
                }
            }
        }
    }

    /**
     * Only for custom, POST and PUT requests, which carry a body. All pending streams move behind
     * the sent ones and the first sent stream, the request head that initiateRequest inserted, is
     * dropped. The rest are rewound to their start offsets and queued again, so [head, body]
     * becomes [body] for the next round, which gets a new head. At least the head must be in
     * FSentStreams.
     */
    protected final void returnSentStreams() {
        if (FRequestMethod == 0 || FRequestMethod == 2 || FRequestMethod == 7) {
            for (int i = 0, stop = FDataStreams.getCount() - 1; i <= stop; i++) {
                FSentStreams.add(FDataStreams.getItem(i));
            }
            FDataStreams.clear();
            // the first sent stream is dropped, the rest are rewound and queued again
            TElDataStream dataStream = (TElDataStream) (FSentStreams.getItem(0));
            if (dataStream.getFreeOnSent()) {
                dataStream.getStream().Free();
            }

            FSentStreams.removeAt(0);
            for (int i = 0, stop = FSentStreams.getCount() - 1; i <= stop; i++) {
                dataStream = (TElDataStream) (FSentStreams.getItem(i));
                dataStream.getStream().setPosition(dataStream.getStart());
                FDataStreams.add(dataStream);
            }
            FSentStreams.clear();
        }
    }

    /**
     * A first challenge value with no space after position 0, such as a bare scheme name, clears
     * FInAuth; in every case FInAuth then ends up equal to FMoreAuth.
     */
    public static final void $handleIncomingData$836$authHeaderLoaded(final $SBHTTPSClient$$_fpc_nestedvars$201 owner) {
        if (((owner.$self.getAuthorizationRequest().getCount() > 0) && (SBStrUtils.stringIndexOf(owner.$self.getAuthorizationRequest().getString(0), ' ') < 1)) || 
            ((owner.$self.getProxyAuthRequest().getCount() > 0) && (SBStrUtils.stringIndexOf(owner.$self.getProxyAuthRequest().getString(0), ' ') < 1))) {
            if (owner.$self.FInAuth) {
                owner.$self.FInAuth = false;
            }
        }
        owner.$self.FInAuth = owner.$self.FMoreAuth;
    }

    public static final String $handleIncomingData$836$getAbsPath(final $SBHTTPSClient$$_fpc_nestedvars$201 owner, String path) {
        String AbsPath;
        String[] tmpPath = {""};
        String[] tmpHash = {""};
        String[] tmpParams = {""};
        short[] tmpPort = {(short) 0};
        String[] tmpHost = {""};
        String[] tmpQuery = {""};
        String[] tmpProtocol = {""};
        String[] tmpUserInfo = {""};

        SBStrUtils.parseURL(path, true, tmpProtocol, tmpUserInfo, tmpHost, tmpQuery, tmpPort, tmpPath, tmpHash, tmpParams);

        if ((tmpQuery[0] == null ? 0 : tmpQuery[0].length()) != 0) {
            AbsPath = path;
        } else if (owner.$self.FAllowHashSignInURL && ((tmpHash[0] == null ? 0 : tmpHash[0].length()) > 0)) {
            if (SBStrUtils.stringIndexOf(tmpPath[0], '/') >= 1) {
                AbsPath = owner.$self.FURLBase + tmpPath[0] + "#" + tmpHash[0] + tmpParams[0];
            } else {
                AbsPath = owner.$self.FURLBase2 + tmpPath[0] + "#" + tmpHash[0] + tmpParams[0];
            }
        } else if (SBStrUtils.stringIndexOf(tmpPath[0], '/') >= 1) {
            AbsPath = owner.$self.FURLBase + tmpPath[0] + tmpParams[0];
        } else {
            AbsPath = owner.$self.FURLBase2 + tmpPath[0] + tmpParams[0];

        }
        return AbsPath;
    }

    /**
     * Prepares an authentication retry: the body streams are queued again, a connection without
     * keep-alive is closed, FDoReconnect makes performRequest start another round, and with
     * FAuthStickToLastURL the retry goes to the URL that produced the challenge.
     */
    public static final void $handleIncomingData$836$resetForAuth(final $SBHTTPSClient$$_fpc_nestedvars$201 owner) {
        owner.$self.returnSentStreams();
        if (!owner.$self.FCurrentKeepAlive) {
            owner.$self.doClose(false);
        }
        owner.$self.FDoReconnect = true;

        if (((owner.$self.FRelocationURL == null) ? 0 : owner.$self.FRelocationURL.length()) == 0 && owner.$self.FAuthStickToLastURL) {
            owner.$self.FRelocationURL = owner.$self.FActualCurrURL;
        }
    }

    /**
     * Case-insensitive prefix match of the whole header line against value. "WWW-Authenticate:
     * NTLM abc" matches "www-authenticate: ntlm", but "WWW-Authenticate:NTLM" does not, because
     * the colon must be followed by exactly one space. stringSubstring is 1-based, so the
     * comparison starts at the first character.
     */
    protected final boolean isHeaderByValue(TElStringList list, String value)
    {
        boolean result;
        String U;
        int I;

        result = false;
        U = SBStrUtils.stringToUpper(value);
        I = 0;
        while (I < list.getCount())
        {
            if ((U == null ? 0 : U.length()) <= (list.getString(I) == null ? 0 : list.getString(I).length()))
                if (system.fpc_unicodestr_compare_equal(U, SBStrUtils.stringToUpper(SBStrUtils.stringSubstring(list.getString(I), 1, U == null ? 0 : U.length()))) == 0)
                {
                    result = true;
                    return result;
                }

            I++;
        }

        return result;
    }

    /**
     * Called with every block of incoming bytes, and by performExchange with an empty block once
     * the request is sent. It appends the bytes to FBuffer, parses the header until a final status
     * arrives, handles redirections, decodes the body through processDataBlock, and at the end of
     * the document starts authentication retries or disposes the request streams and fires
     * OnDocumentEnd.
     */
    @Override
    protected void handleIncomingData(TObject sender, byte[] incomingData)
    {
        $SBHTTPSClient$$_fpc_nestedvars$201 $nestedVars = new $SBHTTPSClient$$_fpc_nestedvars$201();
        TSBBoolean SkipOthers = new TSBBoolean();
        int I;
        TSBBoolean SkipMainPart, Relocate;
        TSBString NewURL = new TSBString();
        int OldSize, NewSize;
        $nestedVars.$self = this;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", incomingData, 0, (incomingData != null ? incomingData.length : 0));
        }

        // Records activity for the timeout logic of the base class, also for an empty block.
        $nestedVars.$self.FLastOpTick = (int)(SBDateUtils.getTickCount()) ;
        if ((incomingData != null ? incomingData.length : 0) > 0)
        {
            $nestedVars.$self.FBuffer = SBBufferUtils.sbConcatArrays($nestedVars.$self.FBuffer, incomingData);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FHeaderParsed: " + SBUtils.sbBoolToStr($nestedVars.$self.FHeaderParsed));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FServerStatusCode: " + SBStrUtils.intToStr($nestedVars.$self.FServerStatusCode));
            }

            /* Parse the server response header until a final status arrives */
            if (!$nestedVars.$self.FHeaderParsed || $nestedVars.$self.FServerStatusCode < 200)
            {
                // parseHeader returns without setting FHeaderParsed while no end delimiter has
                // arrived, so an incomplete header simply waits for the next block with FBuffer
                // kept.
                $nestedVars.$self.parseHeader($nestedVars.$self.FBuffer);
                if ($nestedVars.$self.FHeaderParsed)
                {
                    // 101 and 102 are accepted like final statuses. Any other 1xx, such as 100
                    // Continue, clears FHeaderParsed again, and the buffer shift below removes
                    // that interim header so the real header is parsed from offset 0 next time.
                    if (($nestedVars.$self.FServerStatusCode >= 200) || ($nestedVars.$self.FServerStatusCode == 101) || ($nestedVars.$self.FServerStatusCode == 102))
                    {
                        if (($nestedVars.$self.FServerStatusCode == 301) || ($nestedVars.$self.FServerStatusCode == 302) || ($nestedVars.$self.FServerStatusCode == 303) || ($nestedVars.$self.FServerStatusCode == 307) || ($nestedVars.$self.FServerStatusCode == 308))
                        {
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                            {
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FRelocationCount: " + SBStrUtils.intToStr($nestedVars.$self.FRelocationCount));
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FRequestMethod: " + SBStrUtils.intToStr($nestedVars.$self.FRequestMethod));
                            }

                            // Resolved before the limit check so OnRedirection and the SAML
                            // adapter see the absolute target.
                            TSBString.assign($handleIncomingData$836$getAbsPath($nestedVars, TElHTTPUtils.getHeaderByName($nestedVars.$self.FResponseHeaders, "Location"))).fpcDeepCopy(NewURL);
                            // With the default limit of 10, a redirection arriving when
                            // FRelocationCount is already 10 is not followed and no handler is
                            // called, so performRequest returns the 3xx status.
                            if (($nestedVars.$self.FMaxRedirections != -1) && ($nestedVars.$self.FRelocationCount >= $nestedVars.$self.FMaxRedirections))
                                Relocate = TSBBoolean.assign(false);
                            else
                            {
                                // By default only 303, or any redirection of a GET (1) or HEAD
                                // (3), is followed; doRedirection lets the SAML adapter and then
                                // OnRedirection change both the target and this decision.
                                Relocate = TSBBoolean.assign(($nestedVars.$self.FServerStatusCode == 303) || (($nestedVars.$self.FRequestMethod == 1) || ($nestedVars.$self.FRequestMethod == 3)));
                                $nestedVars.$self.doRedirection($nestedVars.$self.FURL, NewURL, Relocate);
                            }

                            if (TSBBoolean.assign(Relocate))
                            {
                                // A followed 303 turns any method other than GET and HEAD into
                                // GET, and that request is sent without its body.
                                if (($nestedVars.$self.FServerStatusCode == 303) && (($nestedVars.$self.FRequestMethod != 1) && ($nestedVars.$self.FRequestMethod != 3)))
                                    $nestedVars.$self.FRequestMethod = 1;

                                if (($nestedVars.$self.FServerStatusCode != 303) && (($nestedVars.$self.FRequestMethod == 0) || ($nestedVars.$self.FRequestMethod == 2) || ($nestedVars.$self.FRequestMethod == 7)))
                                {
                                    /* Move the current data streams into sent data */
                                    $nestedVars.$self.FIntoDataRedirection = true;
                                    // The remaining body is not disposed: the move keeps the
                                    // streams, and performExchange later calls returnSentStreams
                                    // to rewind them for the next round.
                                    $nestedVars.$self.moveStreamsToSent(true, false);
                                }

                                // The actual reconnect happens in performRequest, which loops
                                // while FDoReconnect is set and requests FRelocationURL.
                                $nestedVars.$self.FDoReconnect = true;
                                $nestedVars.$self.FRelocationURL = TSBString.assign(NewURL);
                                $nestedVars.$self.FRelocationCount++;
                            }
                        }
                    }
                    else
                        $nestedVars.$self.FHeaderParsed = false;

                    // These statuses carry no body, so the document ends as soon as the header is
                    // parsed.
                    if (($nestedVars.$self.FServerStatusCode == 304) || ($nestedVars.$self.FServerStatusCode == 204) || ($nestedVars.$self.FServerStatusCode == 205))
                    {
                        $nestedVars.$self.FSkipData = true;
                        $nestedVars.$self.FEndOfDocument = true;
                    }

                    if ($nestedVars.$self.FServerStatusCode == 100)
                        $nestedVars.$self.F100ContinueReceived = true;

                    // The body of an NTLM challenge is skipped while fewer than two NTLM steps
                    // have been made. The three checks below do the same for Digest before its
                    // first step, for Basic when NTLM or Digest is on, and for Negotiate before
                    // its second step.
                    if (($nestedVars.$self.FNTLMAuth || ($nestedVars.$self.FHTTPProxyAuthentication == 3)) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: ntlm")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: ntlm"))) && ($nestedVars.$self.FNTLMStep < 2))
                        $nestedVars.$self.FSkipData = true;

                    if (($nestedVars.$self.FDigestAuth || ($nestedVars.$self.FHTTPProxyAuthentication == 2)) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: digest")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: digest"))) && ($nestedVars.$self.FDigestStep < 1))
                        $nestedVars.$self.FSkipData = true;

                    if (($nestedVars.$self.FNTLMAuth || $nestedVars.$self.FDigestAuth || ($nestedVars.$self.FHTTPProxyAuthentication == 2) || ($nestedVars.$self.FHTTPProxyAuthentication == 3)) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: basic")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: basic"))) && ($nestedVars.$self.FBasicStep < 1))
                        $nestedVars.$self.FSkipData = true;

                    if ($nestedVars.$self.FKerberosAuth && ($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: negotiate") && ($nestedVars.$self.FNegotiateStep < 2))
                        $nestedVars.$self.FSkipData = true;

                    // HEAD (3), PUT (7) and OPTIONS (4), as well as 204 and 205 responses, never
                    // start a document, so OnDocumentBegin and OnDocumentEnd are not fired for
                    // them.
                    I = $nestedVars.$self.FRequestMethod;
                    SkipMainPart = TSBBoolean.assign((I == 3) || (I == 7) || (I == 4) || $nestedVars.$self.FServerStatusCode == 204 || $nestedVars.$self.FServerStatusCode == 205);
                    if (!$nestedVars.$self.FSkipData && ($nestedVars.$self.FServerStatusCode >= 200) && !TSBBoolean.assign(SkipMainPart))
                    {
                        /* Start reading content */
                        $nestedVars.$self.FDocumentStarted = true;
                        $nestedVars.$self.doDocumentBegin();
                    }

                    // Move start of the content to the start of buffer
                    SBBufferUtils.sbMove($nestedVars.$self.FBuffer, $nestedVars.$self.FContentStart, $nestedVars.$self.FBuffer, 0, ($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0) - $nestedVars.$self.FContentStart);
                    // After the shift, FBuffer holds only bytes that follow the header block.
                    $nestedVars.$self.FBuffer = (byte[])system.fpc_setlength_dynarr_generic($nestedVars.$self.FBuffer, new byte[($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0) - $nestedVars.$self.FContentStart] , false, true);
                }
            }
        }

        // Runs for every block once a final header is known, including the block that contained
        // the header.
        if ($nestedVars.$self.FHeaderParsed)
        {
            TSBBoolean.assign(false).fpcDeepCopy(SkipOthers);

            OldSize = (($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0));
            if ((($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0) > 0))
            {
                byte[][] FBuffer1 = new byte[][]{$nestedVars.$self.FBuffer};
                // processDataBlock consumes what it can decode and leaves the rest. If 100 bytes
                // are buffered and 20 remain, FPassedLength grows by 80.
                $nestedVars.$self.processDataBlock(FBuffer1, SkipOthers);
                $nestedVars.$self.FBuffer = FBuffer1[0];
                NewSize = 0;
                if (($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0) > 0)
                {
                    NewSize += ($nestedVars.$self.FBuffer != null ? $nestedVars.$self.FBuffer.length : 0);
                }

                $nestedVars.$self.FPassedLength += (OldSize - NewSize);
            }

            // HEAD and OPTIONS responses, and DELETE responses without a length, end immediately
            // with a content length of 0.
            if (($nestedVars.$self.FRequestMethod == 3) || ($nestedVars.$self.FRequestMethod == 4) || (($nestedVars.$self.FRequestMethod == 5) && ($nestedVars.$self.FContentLength == -1)))
            {
                if ($nestedVars.$self.FContentLength == -1)
                    $nestedVars.$self.FContentLength = 0;

                TSBBoolean.assign(true).fpcDeepCopy(SkipOthers);
            }

            // While a skipped challenge body is being received and request streams are still
            // queued, the end is not declared, because the request itself is not fully sent yet.
            if (!$nestedVars.$self.FSkipData || $nestedVars.$self.FMoreAuth || ($nestedVars.$self.FDataStreams.getCount() == 0))
            {
                // SkipOthers is true when the decoders report the last chunk or the method has no
                // body. Otherwise the end is reached when FPassedLength reaches a known
                // FContentLength; with -1 only the decoder or a closed connection can end the
                // document.
                if (TSBBoolean.or(SkipOthers, ($nestedVars.$self.FContentLength != -1) && ($nestedVars.$self.FContentLength <= $nestedVars.$self.FPassedLength)))
                {
                    $nestedVars.$self.FEndOfDocument = true;
                }
            }
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, $nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FEndOfDocument: " + SBUtils.sbBoolToStr($nestedVars.$self.FEndOfDocument));

        /* If the document is completely gotten */
        if ($nestedVars.$self.FEndOfDocument)
        {
            $nestedVars.$self.FSkipData = false;
            $handleIncomingData$836$authHeaderLoaded($nestedVars);

            if (($nestedVars.$self.FNTLMAuth|| ($nestedVars.$self.FHTTPProxyAuthentication == 3)) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: ntlm")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: ntlm"))))
            {
                $handleIncomingData$836$resetForAuth($nestedVars);
                return;
            }

            if (($nestedVars.$self.FDigestAuth || ($nestedVars.$self.FHTTPProxyAuthentication == 2)) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: digest")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: digest"))))
            {
                $nestedVars.$self.FDigestStep++;
                // Digest challenges are retried three times: the counter reaches 1, 2 and 3 with a
                // retry each time, and the fourth challenge throws.
                if ($nestedVars.$self.FDigestStep > 3)
                    throw new EElHTTPSClientError(100358, "Cannot get valid Digest response from server.");
                else
                {
                    $handleIncomingData$836$resetForAuth($nestedVars);
                    return;
                }
            }

            if ((($nestedVars.$self.FNTLMAuth || $nestedVars.$self.FDigestAuth) || (($nestedVars.$self.FHTTPProxyAuthentication == 2) || ($nestedVars.$self.FHTTPProxyAuthentication == 3))) && ((($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: basic")) || (($nestedVars.$self.FServerStatusCode == 407) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "proxy-authenticate: basic"))))
            {
                $nestedVars.$self.FBasicStep++;
                // Basic is retried once. A second Basic challenge falls through to normal
                // completion, so performRequest returns the 401 or 407.
                if ($nestedVars.$self.FBasicStep <= 1)
                {
                    $handleIncomingData$836$resetForAuth($nestedVars);
                    return;
                }
            }

            if ($nestedVars.$self.FKerberosAuth && (($nestedVars.$self.FServerStatusCode == 401) && $nestedVars.$self.isHeaderByValue($nestedVars.$self.FResponseHeaders, "www-authenticate: negotiate")))
            {
                $nestedVars.$self.FNegotiateStep++;
                // Same limits as Digest: three retries, and the fourth Negotiate challenge throws.
                if ($nestedVars.$self.FNegotiateStep > 3)
                    throw new EElHTTPSClientError(100358, "Cannot get valid Negotiate response from server.");
                else
                {
                    $handleIncomingData$836$resetForAuth($nestedVars);
                    return;
                }
            }
        }

        if (($nestedVars.$self.FEndOfDocument || $nestedVars.$self.FFatalIOError))
        {
            // After a followed redirection the body streams must survive for resending; otherwise
            // every request stream is disposed now.
            if (!$nestedVars.$self.FIntoDataRedirection)
                $nestedVars.$self.moveStreamsToSent(true, true);

            $nestedVars.$self.FNTLMStep = 0;
            $nestedVars.$self.FDigestStep = 0;
            $nestedVars.$self.FBasicStep = 0;
            $nestedVars.$self.FNegotiateStep = 0;

            /* If document is opened then close it */
            if ($nestedVars.$self.FDocumentStarted)
                $nestedVars.$self.doDocumentEnd();

            $nestedVars.$self.FDocumentStarted = false;
            $nestedVars.$self.FEndOfDocument = true;
        }

    }

    /**
     * The OnSendData handler receives a fresh copy of the slice, so it cannot change the buffer
     * that is about to be written to the socket.
     */
    protected final void doSendData(byte[] data, int offset, int count)
    {
    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoSendData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoSendData", data, offset, count);
        }


        if (FOnSendData.method.code != null)
            FOnSendData.invoke(this, SBBufferUtils.cloneArray(data, offset, count));
    }

  /**
   * Decodes one block of body bytes held in data[0]. Transfer encodings are undone first,
   * last-listed first, through the state buffers; Content-Encoding follows, and the result goes to
   * handleReadyData. noMoreData is set to true only when every decoder in use reports that the
   * data is complete.
   */
  protected final void processDataBlock(byte [][] data, TSBBoolean noMoreData) {
    TSBBoolean unsupported = new TSBBoolean();
    TSBHTTPEncodingProcessorRef processor = new TSBHTTPEncodingProcessorRef();
    TSBBoolean dataDecoded = new TSBBoolean();
    TSBBoolean dataDecompressed = new TSBBoolean();
    int [] consumed = {0};
    byte [] intermediateOutput = new byte [0];
    byte [] currentRecord = new byte [0];
    boolean transferEncoded = false;
    boolean alreadyCompressed = false;

    if (!(((data[0] != null) ?  data[0].length : 0) == 0)) {
      if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ProcessDataBlock", "Buffer:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ProcessDataBlock", data[0], 0, (data[0] != null) ? data[0].length : 0);
      }
      // A transfer-encoded response uses the state pipeline; alreadyCompressed means the
      // Content-Encoding decoder must run after it.
      transferEncoded = (FTransferEncodings != null) && FTransferEncodings.getCount() > 0;
      alreadyCompressed = FRespCompressedProcessor.getGzipped() || FRespCompressedProcessor.getDeflated();
      TSBBoolean.assign(false).fpcDeepCopy(dataDecoded);
      if (transferEncoded) {
        // Raw bytes join any undecoded remainder from earlier blocks in slot 0.
        FTransferEncodingStates[0] = SBBufferUtils.sbConcatArrays(FTransferEncodingStates[0], data[0]);
        // encodings are undone starting from the last one listed; stage i reads state i and appends its output to state i + 1
        int encodingIndex = FTransferEncodings.getCount() - 1;
        // For "gzip, chunked" the first pass (i 0) undoes CHUNKED and the second (i 1) undoes
        // GZIP. Each pass reads slot i and appends to slot i+1.
        for (int i = 0; encodingIndex >= 0; i++, encodingIndex--) {
          byte [] source = FTransferEncodingStates[i];
          int sourceLength = (source != null) ?  source.length : 0;
          if (SBStrUtils.stringEquals(FTransferEncodings.getString(encodingIndex), "CHUNKED")) {
            intermediateOutput = FRespChunkedProcessor.decodeData(source, 0, sourceLength, consumed, dataDecoded);
          }
           else {
            // GZIP and DEFLATE stages need the transfer processor flags that parseHeader set from
            // the same header; if they are missing, error 100362 is thrown.
            if (SBStrUtils.stringEquals(FTransferEncodings.getString(encodingIndex), "GZIP") || SBStrUtils.stringEquals(FTransferEncodings.getString(encodingIndex), "DEFLATE")) {
              if (FRespTransCompressedProcessor.getGzipped() || FRespTransCompressedProcessor.getDeflated()) {
                intermediateOutput = FRespTransCompressedProcessor.decodeData(source, 0, sourceLength, consumed, dataDecoded);
              }
               else  {
                throw new EElHTTPSClientError(100362, "Error while decoding response Transfer-Encoding");
              }
            }
             else  {
              // For any other token the OnUnsupportedTransferEncoding handler may report success
              // and supply a processor. Without one, FIgnoreUnknownTransferEncodings passes the
              // bytes through and otherwise error 100361 is thrown.
              TSBBoolean.assign(false).fpcDeepCopy(unsupported);
              doUnsupportedTransferEncoding(FTransferEncodings.getString(encodingIndex), processor, unsupported);
              TElHTTPEncodingProcessor tmpVal;
              tmpVal = processor.Value;
              if (TSBBoolean.and(unsupported, tmpVal != null)) {
                intermediateOutput = tmpVal.decodeData(source, 0, sourceLength, consumed, dataDecoded);
              }
               else  {
                if (FIgnoreUnknownTransferEncodings) {
                  intermediateOutput = SBStrUtils.sbCopy(source);
                  consumed[0] = sourceLength;
                }
                 else  {
                  throw new EElHTTPSClientError(100361, "Unknown encoding in Transfer-Encoding header");
                }
              }
            }
          }
          // Bytes a decoder did not consume stay at the front of slot i to be completed by the
          // next block; slot i is emptied when everything was consumed.
          if (sourceLength <= consumed[0]) {
            currentRecord = new byte [0];
          }
           else  {
            SBBufferUtils.sbMove(source, consumed[0], source, 0, sourceLength - consumed[0]);
            currentRecord = (byte [])system.fpc_setlength_dynarr_generic(source, new byte [sourceLength - consumed[0]], false, true);
          }
          FTransferEncodingStates[i] = currentRecord;
          FTransferEncodingStates[i + 1] = SBBufferUtils.sbConcatArrays(FTransferEncodingStates[i + 1], intermediateOutput);
          // On the first pass the caller's bytes now live in slot 0, so data[0] is emptied to tell
          // handleIncomingData that the whole block was taken.
          if ((FTransferEncodings.getCount() - 1) ==  encodingIndex) {
            data[0] = new byte [0];
          }
        }
      }

      if (!transferEncoded) {
        intermediateOutput = data[0];
      }
       else  {
        // The last slot holds fully transfer-decoded data; it is handed on and emptied so nothing
        // is delivered twice.
        intermediateOutput = FTransferEncodingStates[FTransferEncodingStates.length - 1];
        FTransferEncodingStates[FTransferEncodingStates.length - 1] = SBUtils.emptyArray();
      }

      if ((intermediateOutput != null ? intermediateOutput.length : 0) != 0) {
        // Without Content-Encoding, dataDecompressed starts true, so completion depends only on
        // dataDecoded. For a plain body both stay such that noMoreData is false and the end comes
        // from Content-Length.
        TSBBoolean.assign(!alreadyCompressed).fpcDeepCopy(dataDecompressed);
        if (alreadyCompressed) {
          // Decompressed output can be empty while the decoder still needs more input, which is
          // why its length is checked again before delivery.
          intermediateOutput = FRespCompressedProcessor.decodeData(intermediateOutput, 0, (intermediateOutput != null) ?  intermediateOutput.length : 0, consumed, dataDecompressed);
          if (!transferEncoded) {
            data[0] = new byte [0];
          }
        }
        if ((intermediateOutput != null ? intermediateOutput.length : 0) > 0) {
          handleReadyData(intermediateOutput);
        }

        if (!alreadyCompressed && !transferEncoded) {
          data[0] = new byte [0];
        }

        TSBBoolean.assign(TSBBoolean.and(dataDecoded, dataDecompressed)).fpcDeepCopy(noMoreData);
      }
       else  {
        // With no output, only the transfer decoders can report completion, for example a
        // terminating chunk arriving on its own.
        dataDecoded.fpcDeepCopy(noMoreData);
      }

      if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ProcessDataBlock", "NoMoreData: " + SBUtils.sbBoolToStr(TSBBoolean.assign(noMoreData)));
      }
    }
  }

  /**
   * Used between rounds of one call, after a retry, redirection or authentication reconnect; it
   * keeps FRelocationCount and FRelocationURL so the next round can follow them.
   */
  protected final void resetConnectionPartial() {
    FChunked = false;
    FChunkedReq = false;
    FReqChunkedProcessor.initialize(true);
    FRespChunkedProcessor.initialize(false);
    FBuffer = new byte [0];
    FRespCompressedProcessor.reset();
    FRespTransCompressedProcessor.reset();
    FRequCompressedProcessor.reset();
    FDataSentInRequest = false;
    FHeaderParsed = false;
    FContentStart = 0;
    FPassedLength = 0;
    FEndOfDocument = false;
    FDownloaded = 0;
    FUploaded = 0;
    FMoreAuth = false;
    FIntoDataRedirection = false;
    FDate = new Date();
  }

  /**
   * Full reset for a new call or a finished exchange. Besides the partial reset it forgets
   * relocation state and the 100-continue handshake.
   */
  protected final void resetConnectionComplete() {
    resetConnectionPartial();
    FRelocationCount = 0;
    FRelocationURL = "";
    F100ContinueReceived = false;
    FUsing100Continue = false;
  }

  /**
   * Splits the raw header block into FResponseHeaders, status line first. For "HTTP/1.1 200
   * OK\r\nA: b\r\n\r\n", ends (CRLFCRLF) is at 21, p is cut after the blank line, and the loop
   * adds "HTTP/1.1 200 OK" and "A: b". It stops when only the final delimiter remains, where no
   * doubled delimiter is left to find.
   */
  public static final void splitHeaders(ParseHeaderState CO, byte [] headers) {
    int NewPos = 0;
    int pos = 0;
    byte [] p = null;

    byte [] ends = null;

    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, (CO.client).getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitHeaders", "Headers:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, (CO.client).getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitHeaders", headers, 0, (headers != null) ? headers.length : 0);
    }
    (CO.client).FResponseHeaders.clear();
    (CO.client).FResponseCookies.clear();
    // The end of the header block is the end delimiter twice in a row; only bytes up to and
    // including it are split, so body bytes in the same buffer are never read as headers.
    ends = SBBufferUtils.sbConcatArrays((CO.client).FEndOfHeaderDelimiter, (CO.client).FEndOfHeaderDelimiter);
    pos = SBStrUtils.sbPos((CO.client).FHeaderElemDelimiter, headers, 0);
    NewPos = SBStrUtils.sbPos(ends, headers, 0);
    p = SBStrUtils.sbCopy(headers, 0,  NewPos + (((CO.client).FEndOfHeaderDelimiter != null ? (CO.client).FEndOfHeaderDelimiter.length : 0) << 1));
    while (pos >= 0) {
      (CO.client).FResponseHeaders.add(SBUtils.stringOfBytes(SBStrUtils.sbCopy(p, 0, pos)));
      p = SBStrUtils.sbCopy(p,  pos + ((CO.client).FHeaderElemDelimiter != null ? (CO.client).FHeaderElemDelimiter.length : 0), (p != null ? p.length : 0));
      pos = SBStrUtils.sbPos((CO.client).FHeaderElemDelimiter, p, 0);
      NewPos = SBStrUtils.sbPos(ends, p, 0);
      // When the end marker comes before the next element delimiter, the block is finished if both
      // delimiters are equal; otherwise splitting continues at the end marker.
      if (NewPos < pos) {
        if ((SBBufferUtils.compareArrays((CO.client).FHeaderElemDelimiter, (CO.client).FEndOfHeaderDelimiter) == 0) || (NewPos >= pos)) {
          break;
        }
        pos = NewPos;
      }
    }
  }

    /**
     * Parses a complete response head. It finds the delimiters, checks the status line, splits the
     * headers, lets OnReceivingHeaders edit them, then reads Date, cookies, transfer and content
     * encodings, Connection, authentication challenges and Content-Length. At the end it sets
     * FHeaderParsed, fires a progress event and either records where the body starts or cancels
     * the request.
     */
    protected final void parseHeader(byte[] header) {
        ParseHeaderState state = new ParseHeaderState();
        TSBBoolean cancel = new TSBBoolean();
        int headerLength;
        TElStringTokenizer tok;
        int p;
        String co;
        int statusEndPos;
        byte[] startLine;
        byte[] versionBytes;
        byte[] restBytes;
        state.client = this;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ParseHeader", "Header:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ParseHeader", header, 0, header != null ? header.length : 0);
        }
        headerLength = header != null ? header.length : 0;

        // Here header contains full header, so let's fetch the delimiters first
        byte[][] elemDelimiter = {FHeaderElemDelimiter};
        byte[][] endDelimiter = {FEndOfHeaderDelimiter};
        int[] endDelimPos = {0};
        boolean delimiterFound = SBHTTPSCommon.httpHeaderGetDelimiter(header, 0, headerLength, elemDelimiter,
            endDelimiter, endDelimPos);
        FHeaderElemDelimiter = elemDelimiter[0];
        FEndOfHeaderDelimiter = endDelimiter[0];
        // No complete header yet; FHeaderParsed stays false and the caller waits for more bytes.
        if (!delimiterFound)
            return;

        // Copy start line...
        p = SBStrUtils.sbPos(FEndOfHeaderDelimiter, header, 0);
        if (p < 0)
            throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");

        // For "HTTP/1.1 404 Not Found" the status line is split into the version "HTTP/1.1", the
        // code 404 and the reason "Not Found". Without a space after the code, as in "HTTP/1.1
        // 200", the reason is empty.
        startLine = SBStrUtils.sbCopy(header, 0, p);

        // and parse it.
        // The server version ends at the first space.
        p = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.SpaceByteArray), startLine, 0);
        if (p == -1)
            throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");

        // Next, we fetch server version.
        versionBytes = SBStrUtils.sbCopy(startLine, 0, p);
        restBytes = SBStrUtils.sbCopy(startLine, p + 1, startLine != null ? startLine.length : 0);

        // Only HTTP/1.0 and HTTP/1.1 are accepted; any other first token, such as a non-HTTP
        // greeting, raises error 100359.
        if (SBBufferUtils.compareMem(versionBytes, SBHTTPSConstants.HTTP10ByteArray))
            FServerVersion = TSBHTTPVersion.hvHTTP10;
        else if (SBBufferUtils.compareMem(versionBytes, SBHTTPSConstants.HTTP11ByteArray))
            FServerVersion = TSBHTTPVersion.hvHTTP11;
        else
            throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");

        // Next, we extract server status code...
        statusEndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.SpaceByteArray), restBytes, 0);
        if (statusEndPos == -1)
            statusEndPos = restBytes != null ? restBytes.length : 0;

        try
        {
            // A non-numeric code becomes error 100359 unless defaultExceptionHandler asks for the
            // original exception to be rethrown.
            FServerStatusCode = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBStrUtils.sbCopy(restBytes, 0, statusEndPos)));
        }
        catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;

            throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");
        }

        // Then we extract server reason phrase.
        FServerReasonPhrase = SBUtils.stringOfBytes(SBStrUtils.sbCopy(restBytes, statusEndPos + 1, restBytes != null ? restBytes.length : 0));

        // The event below receives the live FResponseHeaders, so lines a handler adds, edits or
        // removes change how the loop that follows interprets them.
        splitHeaders(state, header);

        // now we can proceed with other headers.
        doReceivingHeaders(FResponseHeaders);

        // All response-specific decoding state is cleared before the headers are read, so nothing
        // carries over from an interim response or an earlier round.
        FContentLength = -1;
        FChunked = false;
        FRespCompressedProcessor.reset();
        FRespTransCompressedProcessor.reset();
        FRespCompressedProcessor.setGzipped(false);
        FRespCompressedProcessor.setDeflated(false);
        FRespTransCompressedProcessor.setGzipped(false);
        FRespTransCompressedProcessor.setDeflated(false);

        if (FTransferEncodings != null) {
            Object[] encodingsRef = {FTransferEncodings};
            SBUtils.freeAndNil(encodingsRef);
            FTransferEncodings = (TElStringList) encodingsRef[0];
        }

        FChunked = false;
        // Starting value before any Connection header. Ordinal 1 keeps the connection alive, 3
        // closes it, and 0 and 2 keep it alive only for a server version whose ordinal is not 0.
        switch (FKeepAlivePolicy.fpcOrdinal()) {
            case 1:
                FCurrentKeepAlive = true;
                break;
            case 3:
                FCurrentKeepAlive = false;
                break;
            case 0:
            case 2: {
                if (FServerVersion.fpcOrdinal() != 0)
                    FCurrentKeepAlive = true;
                else
                    FCurrentKeepAlive = false;
            }
            break;
        }

        // Passed to the cookie manager as a format hint; it is 4 for Set-Cookie and changes to 3
        // once a Set-Cookie2 header is seen.
        int ckValsCnt = 4;
        TElStringList cookies2 = null;
        TElStringList cookies = null;

        for (int i = 0, loopCnt1 = FResponseHeaders.getCount() - 1; i <= loopCnt1; i++)
        {
            co = FResponseHeaders.getString(i);
            String[] names = new String[1];
            String[] values = new String[1];
            // Splits at the first ':'; a line without one yields a name only, and the branches
            // below then read no value.
            boolean valuePresent = SBStrUtils.stringSplitPV(co, names, values, (char) 58);
            String name;
            if (!valuePresent) {
                name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(co));
            } else {
                name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(names[0]));
                values[0] = SBStrUtils.stringTrim(values[0]);
            }

            if (system.fpc_unicodestr_compare_equal(name, "DATE") == 0) {
                try
                {
                    // An unparsable Date falls back to the current UTC time instead of failing the
                    // response.
                    FDate = TElHTTPUtils.httpTimeToDateTime(values[0]);
                }
                catch (Exception ee)
                {
                    if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
                        throw ee;

                    FDate = SBDateUtils.utcNow();
                }
            }
            else if (system.fpc_unicodestr_compare_equal(name, "SET-COOKIE") == 0)
            {
                if (cookies == null) {
                    cookies = new TElStringList();
                }
                cookies.add(values[0]);
            }
            else if (system.fpc_unicodestr_compare_equal(name, "SET-COOKIE2") == 0)
            {
                if (cookies2 == null) {
                    cookies2 = new TElStringList();
                }
                cookies2.add(values[0]);
                ckValsCnt = 3;
            }
            else if (system.fpc_unicodestr_compare_equal(name, "TRANSFER-ENCODING") == 0)
            {
                // Tokens are upper-cased and trimmed; empty tokens are dropped, so "chunked, ,
                // gzip" yields CHUNKED and GZIP and three state slots.
                name = SBStrUtils.stringToUpper(values[0]);
                tok = new TElStringTokenizer();
                try {
                    tok.setDelimiters(",");
                    tok.setTrimSpaces(true);
                    tok.setReturnEmptyTokens(false);
                    tok.setSourceString(name);
                    FTransferEncodings = tok.getAll();
                    initTransferEncodingStates(FTransferEncodings.getCount() + 1);
                } finally {
                    Object[] tokRef = {tok};
                    SBUtils.freeAndNil(tokRef);
                }

                if (FTransferEncodings.indexOf("CHUNKED") >= 0)
                    FChunked = true;

                if (FTransferEncodings.indexOf("GZIP") >= 0)
                    FRespTransCompressedProcessor.setGzipped(true);

                if (FTransferEncodings.indexOf("DEFLATE") >= 0)
                    FRespTransCompressedProcessor.setDeflated(true);
            }
            else if (system.fpc_unicodestr_compare_equal(name, "CONTENT-ENCODING") == 0)
            {
                if (getUseCompression())
                {
                    name = SBStrUtils.stringToUpper(values[0]);

                    // stringIndexOf is 1-based, so a result of 1 or more means the token occurs
                    // anywhere in the value.
                    if (SBStrUtils.stringIndexOf(name, "GZIP") >= 1)
                        FRespCompressedProcessor.setGzipped(true);

                    if (SBStrUtils.stringIndexOf(name, "DEFLATE") >= 1)
                        FRespCompressedProcessor.setDeflated(true);
                }
            }
            else if (system.fpc_unicodestr_compare_equal(name, "CONNECTION") == 0)
            {
                name = SBStrUtils.stringToUpper(values[0]);
                // Under policy 1, and for newer servers under 0 and 2, the connection stays open
                // unless the header says close. For an HTTP/1.0 server under 0 and 2 it stays open
                // only when the header says keep-alive, and under policy 3 it stays closed.
                switch (FKeepAlivePolicy.fpcOrdinal()) {
                    case 1:
                        FCurrentKeepAlive = !SBStrUtils.stringEquals(name, "CLOSE");
                        break;
                    case 0:
                    case 2: {
                        if (FServerVersion.fpcOrdinal() != 0)
                            FCurrentKeepAlive = !SBStrUtils.stringEquals(name, "CLOSE");
                        else
                            FCurrentKeepAlive = SBStrUtils.stringEquals(name, "KEEP-ALIVE");
                    }
                    break;
                }
            }
            else if (system.fpc_unicodestr_compare_equal(name, "PROXY-CONNECTION") == 0 && FUseHTTPProxy)
            {
                if (!SBStrUtils.stringEquals(SBStrUtils.stringToUpper(values[0]), "KEEP-ALIVE"))
                    FCurrentKeepAlive = false;
            }
            else if (system.fpc_unicodestr_compare_equal(name, "WWW-AUTHENTICATE") == 0)
            {
                FDoAuthor.add(values[0]);
            }
            else if (system.fpc_unicodestr_compare_equal(name, "PROXY-AUTHENTICATE") == 0)
            {
                FPDoAuthor.add(values[0]);
            }
            else if (system.fpc_unicodestr_compare_equal(name, "CONTENT-LENGTH") == 0)
            {
                // The last Content-Length header wins if several are present.
                FContentLength = SBStrUtils.strToInt64(values[0]);
            }
        }
        // Set-Cookie2 headers take precedence over Set-Cookie ones
        if (cookies2 == null)
            cookies2 = cookies;

        // Each cookie goes through doCookie, which stores it and fires OnCookie, before the cookie
        // manager receives the whole list.
        if (cookies2 != null)
        {
            for (int i = 0, loopCnt2 = cookies2.getCount() - 1; i <= loopCnt2; i++)
                doCookie(cookies2.getString(i));

        }
        if (FCookieManager != null)
            FCookieManager.setCookiesForURL(FURLBase2, FResponseCookies, FDate, ckValsCnt);

        SBUtils.releaseArray(new byte[][] {restBytes});
        SBUtils.releaseArray(new byte[][] {versionBytes});
        // Marked as parsed before the progress event so that cancelRequest, called on cancel, sees
        // a parsed response.
        FHeaderParsed = true;
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        doProgress(FContentLength, 0L, cancel);
        if (!(TSBBoolean.assign(cancel)))
        {
            // The body starts after the doubled end delimiter. With CRLF and an endDelimPos of 21
            // that is offset 25. The response decompressors are also prepared here only when the
            // request was not cancelled.
            FContentStart = endDelimPos[0] + ((FEndOfHeaderDelimiter != null ? FEndOfHeaderDelimiter.length : 0) << 1);
            FRespCompressedProcessor.initialize(false);
            FRespTransCompressedProcessor.initialize(false);
        }
        else
            cancelRequest();
    }

    /**
     * Builds the Cookie request line from three sources joined by "; ": the cookie manager for
     * FURLBase2, which also sets format[0], then the cookies of the request parameters, then
     * FRequestCookies. Formats 2 and 3 add a $Version="1" prefix. It returns an empty string when
     * no source has a cookie.
     */
    public static final String getRequestCookiesForPath(ComposeRequestNestedVars state, String path, int[] format) {
        boolean first;
        StringBuilder cks;
        String s;
        format[0] = 0;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "AGetRequestCookies", "Path: " + (path != null ? path : ""));
        }

        first = true;
        format[0] = 0;
        cks = new StringBuilder();
        if (state.$self.FCookieManager != null)
        {
            s = state.$self.FCookieManager.getCookiesForURL(state.$self.FURLBase2, state.$self.getSSLEnabled(), format);
            if (!SBStrUtils.stringIsEmpty(s))
            {
                first = false;
                cks.append(s);
            }
        }

        if (state.$self.FRequestParameters.getCookies().getCount() > 0)
        {
            if (!first) {
                cks.append("; ");
            }

            first = false;
            cks.append(state.$self.FRequestParameters.getCookie());
        }

        if (state.$self.FRequestCookies.getCount() > 0)
        {
            for (int i2 = 0, loopCnt1 = state.$self.FRequestCookies.getCount() - 1; i2 <= loopCnt1; i2++)
            {
                if (!first) {
                    cks.append("; ");
                }

                first = false;
                cks.append(state.$self.FRequestCookies.getString(i2));
            }

        }
        if (!first)
        {
            if (format[0] > 1 && format[0] < 4)
                s = "Cookie: $Version=\"1\"; " + cks.toString();
            else
                s = "Cookie: " + cks.toString();
        }
        else
            s = "";
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "AGetRequestCookies", "Format: " + SBStrUtils.intToStr(format[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "AGetRequestCookies", "Result: " + s);
        }
        return s;
    }

	// Protected helpers that compose HTTP requests, move data streams to the sent list,
	// encode header and form values, split parameters and report web tunnel settings,
	// with optional debug dumping of each step.
	protected final void composeRequest(int method, String path) {
		// Inserts the request line at index 0 of the request headers and any Cookie line at index
		// 1. Method code 0 uses FCustomRequestMethod, and other codes index HTTPCommandStrings at
		// code minus one, so GET (1) reads element 0. It must run after setUpHeaders, which clears
		// the list.
		ComposeRequestNestedVars nestedVars = new ComposeRequestNestedVars();
		nestedVars.$self = this;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] methodMsg = {""};
			system.fpc_initialize_array_unicodestring(methodMsg, 0);
			methodMsg[0] = "";
			system.fpc_unicodestr_concat(methodMsg, "Method: ", SBStrUtils.intToStr(method));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", methodMsg[0]);
			String[] pathMsg = {""};
			system.fpc_initialize_array_unicodestring(pathMsg, 0);
			pathMsg[0] = "";
			system.fpc_unicodestr_concat(pathMsg, "Path: ", path);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", pathMsg[0]);
		}
		String methodStr;
		if (method == 0) {
			methodStr = nestedVars.$self.FCustomRequestMethod;
		}
		else {
			methodStr = SBHTTPSConstants.HTTPCommandStrings[method - 1];
		}
		String[] requestLineBuf = {""};
		system.fpc_initialize_array_unicodestring(requestLineBuf, 0);
		requestLineBuf[0] = "";
		String[] requestLineParts = {methodStr, " ", SBHTTPSClient.safePath(path), " ", SBHTTPSConstants.HTTPVersionStrings[nestedVars.$self.FVersion.fpcOrdinal()]};
		system.fpc_unicodestr_concat_multi(requestLineBuf, requestLineParts);
		String requestLine = requestLineBuf[0];
		nestedVars.$self.getRequestHeaders().insert(0, requestLine);
		String[] requestLineRef = {requestLine};
		system.fpc_initialize_array_unicodestring(requestLineRef, 0);
		requestLineRef[0] = requestLine;
		SBUtils.releaseString(requestLineRef);
		requestLine = requestLineRef[0];
		String[] methodRef = {methodStr};
		system.fpc_initialize_array_unicodestring(methodRef, 0);
		methodRef[0] = methodStr;
		SBUtils.releaseString(methodRef);
		methodStr = methodRef[0];
		int[] cookieCountRef = new int[1];
		String reqCookies = getRequestCookiesForPath(nestedVars, path, cookieCountRef);
		int storedCount = cookieCountRef[0];
		if ((reqCookies == null ? 0 : reqCookies.length()) > 0) {
			nestedVars.$self.getRequestHeaders().insert(1, reqCookies);
			String[] cookiesRef = {reqCookies};
			system.fpc_initialize_array_unicodestring(cookiesRef, 0);
			cookiesRef[0] = reqCookies;
			SBUtils.releaseString(cookiesRef);
			reqCookies = cookiesRef[0];
		}
	}
	/**
	 * With forceToSent every queued stream moves to FSentStreams; otherwise only streams read to
	 * the end move, so [head fully read, body at 10 of 100] moves only the head. With disposeSent
	 * every sent wrapper is freed, together with its stream when that stream is marked to be freed
	 * on sending.
	 */
	protected final void moveStreamsToSent(boolean forceToSent, boolean disposeSent) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] forceMsg = {""};
			system.fpc_initialize_array_unicodestring(forceMsg, 0);
			forceMsg[0] = "";
			system.fpc_unicodestr_concat(forceMsg, "ForceToSent: ", SBUtils.sbBoolToStr(forceToSent));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", forceMsg[0]);
			String[] disposeMsg = {""};
			system.fpc_initialize_array_unicodestring(disposeMsg, 0);
			disposeMsg[0] = "";
			system.fpc_unicodestr_concat(disposeMsg, "DisposeSent: ", SBUtils.sbBoolToStr(disposeSent));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", disposeMsg[0]);
		}
		// A removed stream shifts the next one into index i, so i only advances on kept streams
		int i = 0;
		// Removing an item shifts the next one into index i, so i advances only when a stream is
		// kept.
		while (i < FDataStreams.getCount()) {
			TElDataStream dataStream = (TElDataStream) FDataStreams.getItem(i);
			if (forceToSent || SBStreams.streamSize(dataStream.getStream()) == dataStream.getStream().getPosition()) {
				FDataStreams.removeAt(i);
				FSentStreams.add_2(dataStream);
			}
			else {
				i++;
			}
		}
		if (disposeSent) {
			for ( int j = 0, stop_1 = FSentStreams.getCount() - 1; j <= stop_1; ++j ) {
				TElDataStream dataStream = (TElDataStream) FSentStreams.getItem(j);
				if (dataStream.getFreeOnSent()) {
					dataStream.getStream().Free();
				}
				dataStream.setStream(null);
				Object[] streamRef = {dataStream};
				SBUtils.freeAndNil(streamRef);
				dataStream = (TElDataStream) streamRef[0];
				FSentStreams.setItem(j, null);
			}
			FSentStreams.clear();
		}
	}
	/**
	 * Values made only of printable ASCII (0x20 to 0x7E) are returned unchanged. Any other
	 * character turns the whole value into one MIME encoded word "=?charset?b?base64?=". Without a
	 * charset the value is encoded as UTF-8 and labelled utf-8; an empty value is returned as it
	 * is.
	 */
	protected final String encodeFieldValue(String value, String charset) {
		String result = value;
		String resCharset = charset;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] valueMsg = {""};
			system.fpc_initialize_array_unicodestring(valueMsg, 0);
			valueMsg[0] = "";
			system.fpc_unicodestr_concat(valueMsg, "Value: ", value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", valueMsg[0]);
			String[] charsetMsg = {""};
			system.fpc_initialize_array_unicodestring(charsetMsg, 0);
			charsetMsg[0] = "";
			system.fpc_unicodestr_concat(charsetMsg, "Charset: ", charset);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", charsetMsg[0]);
		}
		int strLen = value == null ? 0 : value.length();
		int i = 0;
		boolean needEncoding = false;
		// Any character outside printable ASCII requires an encoded word
		while (true) {
			// The loop stops at the first character outside printable ASCII, which is enough to
			// decide that encoding is needed.
			if (!(strLen >= 1)) break;
			i++;
			if (value.charAt(i - 1) < (char)0x20 || value.charAt(i - 1) > (char)0x7E) {
				needEncoding = true;
				break;
			}
			if (strLen <= i) {
				break;
			}
		}
		if (needEncoding) {
			byte[] DataOut;
			if ((charset == null ? 0 : charset.length()) != 0) {
				DataOut = SBStrUtils.encodeString(value, charset);
			}
			else {
				DataOut = SBStrUtils.strToUTF8(value);
				resCharset = "utf-8";
			}
			String[] encodedBuf = {""};
			system.fpc_initialize_array_unicodestring(encodedBuf, 0);
			encodedBuf[0] = "";
			String[] encodedParts = {"=?", resCharset, "?b?", SBEncoding.base64EncodeArray(DataOut, false), "?="};
			system.fpc_unicodestr_concat_multi(encodedBuf, encodedParts);
			result = encodedBuf[0];
			byte[][] dataRef = new byte[1][];
			system.fpc_initialize_array_dynarr(dataRef, 0);
			dataRef[0] = DataOut;
			SBUtils.releaseArray(dataRef);
			DataOut = dataRef[0];
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] resultMsg = {""};
			system.fpc_initialize_array_unicodestring(resultMsg, 0);
			resultMsg[0] = "";
			system.fpc_unicodestr_concat(resultMsg, "Result: ", result);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", resultMsg[0]);
		}
		return result;
	}
	/**
	 * Produces one form-data part: the boundary line, a Content-Disposition line with the name, a
	 * blank line and the value, each ending in CRLF. The boundary must already include its leading
	 * dashes, since it is written as the delimiter line.
	 */
	protected final String encodeFormData(String name, String value, String boundary) {
		String result = "";
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] nameMsg = {""};
			system.fpc_initialize_array_unicodestring(nameMsg, 0);
			nameMsg[0] = "";
			system.fpc_unicodestr_concat(nameMsg, "Name: ", name);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", nameMsg[0]);
			String[] valueMsg = {""};
			system.fpc_initialize_array_unicodestring(valueMsg, 0);
			valueMsg[0] = "";
			system.fpc_unicodestr_concat(valueMsg, "Value: ", value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", valueMsg[0]);
			String[] boundaryMsg = {""};
			system.fpc_initialize_array_unicodestring(boundaryMsg, 0);
			boundaryMsg[0] = "";
			system.fpc_unicodestr_concat(boundaryMsg, "Boundary: ", boundary);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", boundaryMsg[0]);
		}
		result = SBStrUtils.format("%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n", new Object[] {boundary, name, value});
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] resultMsg = {""};
			system.fpc_initialize_array_unicodestring(resultMsg, 0);
			resultMsg[0] = "";
			system.fpc_unicodestr_concat(resultMsg, "Result: ", result);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", resultMsg[0]);
		}
		return result;
	}
	/**
	 * Splits "name=value" with stringSplitPV. When there is no value the whole parameter becomes
	 * the name and valueExists is false, so "flag" yields the name "flag".
	 */
	protected final void splitParam(String param, String[] paramName, String[] paramValue, TSBBoolean valueExists) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] paramMsg = {""};
			system.fpc_initialize_array_unicodestring(paramMsg, 0);
			paramMsg[0] = "";
			system.fpc_unicodestr_concat(paramMsg, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", paramMsg[0]);
		}
		String[] nameRef = {""};
		system.fpc_initialize_array_unicodestring(nameRef, 0);
		String[] valueRef = {""};
		system.fpc_initialize_array_unicodestring(valueRef, 0);
		boolean hasValue = SBStrUtils.stringSplitPV(param, nameRef, valueRef);
		String tempParamName = nameRef[0];
		paramName[0] = tempParamName;
		String tempParamValue = valueRef[0];
		paramValue[0] = tempParamValue;
		TSBBoolean.assign(hasValue).fpcDeepCopy(valueExists);
		if (TSBBoolean.not(valueExists)) {
			paramName[0] = param;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] nameMsg = {""};
			system.fpc_initialize_array_unicodestring(nameMsg, 0);
			nameMsg[0] = "";
			system.fpc_unicodestr_concat(nameMsg, "ParamName: ", paramName[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", nameMsg[0]);
			String[] valueMsg = {""};
			system.fpc_initialize_array_unicodestring(valueMsg, 0);
			valueMsg[0] = "";
			system.fpc_unicodestr_concat(valueMsg, "ParamValue: ", paramValue[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", valueMsg[0]);
			String[] existsMsg = {""};
			system.fpc_initialize_array_unicodestring(existsMsg, 0);
			existsMsg[0] = "";
			system.fpc_unicodestr_concat(existsMsg, "ValueExists: ", SBUtils.sbBoolToStr(TSBBoolean.assign(valueExists)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", existsMsg[0]);
		}
	}
	/**
	 * Plain HTTP through a proxy, or any request without a proxy, or any request with web
	 * tunneling configured, uses the base class settings. An encrypted request through an HTTP
	 * proxy without web tunneling reports the HTTP proxy host, port, authentication, credentials
	 * and request headers as the tunnel.
	 */
	@Override
	protected boolean getWebTunnelSettings(String[] address, int[] port, int[] auth, String[] userID, String[] password, TElStringList tunnelHeaders) {
		address[0] = null;
		userID[0] = null;
		password[0] = null;
		port[0] = 0;
		auth[0] = 0;
		boolean result = false;
		if (!FUseHTTPProxy || !FUseEncryption || getUseWebTunneling()) {
			String[] addressRef = {""};
			system.fpc_initialize_array_unicodestring(addressRef, 0);
			int[] portRef = new int[1];
			int[] authRef = new int[1];
			String[] userIDRef = {""};
			system.fpc_initialize_array_unicodestring(userIDRef, 0);
			String[] passwordRef = {""};
			system.fpc_initialize_array_unicodestring(passwordRef, 0);
			result = super.getWebTunnelSettings(addressRef, portRef, authRef, userIDRef, passwordRef, tunnelHeaders);
			String tempAddress = addressRef[0];
			address[0] = tempAddress;
			port[0] = portRef[0];
			auth[0] = authRef[0];
			String tempUserID = userIDRef[0];
			userID[0] = tempUserID;
			String tempPassword = passwordRef[0];
			password[0] = tempPassword;
		}
		else {
			address[0] = getHTTPProxyHost();
			port[0] = getHTTPProxyPort();
			auth[0] = getHTTPProxyAuthentication();
			userID[0] = getHTTPProxyUsername();
			password[0] = getHTTPProxyPassword();
			if (tunnelHeaders != null) {
				tunnelHeaders.assign(getHTTPProxyRequestHeaders());
			}
			result = true;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] addressMsg = {""};
			system.fpc_initialize_array_unicodestring(addressMsg, 0);
			addressMsg[0] = "";
			system.fpc_unicodestr_concat(addressMsg, "Address: ", address[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", addressMsg[0]);
			String[] portMsg = {""};
			system.fpc_initialize_array_unicodestring(portMsg, 0);
			portMsg[0] = "";
			system.fpc_unicodestr_concat(portMsg, "Port: ", SBStrUtils.intToStr(port[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", portMsg[0]);
			String[] authMsg = {""};
			system.fpc_initialize_array_unicodestring(authMsg, 0);
			authMsg[0] = "";
			system.fpc_unicodestr_concat(authMsg, "Auth: ", SBStrUtils.intToStr(auth[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", authMsg[0]);
			String[] userIDMsg = {""};
			system.fpc_initialize_array_unicodestring(userIDMsg, 0);
			userIDMsg[0] = "";
			system.fpc_unicodestr_concat(userIDMsg, "UserId: ", userID[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", userIDMsg[0]);
			String[] passwordMsg = {""};
			system.fpc_initialize_array_unicodestring(passwordMsg, 0);
			passwordMsg[0] = "";
			String passwordValue = password[0];
			// The password is dumped masked, one '*' per character
			system.fpc_unicodestr_concat(passwordMsg, "Password: ", SBUtils.stringOfChar((char)0x2A, passwordValue == null ? 0 : passwordValue.length()));
			// Only the length of the password reaches the dump, never its characters.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", passwordMsg[0]);
			if (tunnelHeaders != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", "Headers:");
				for ( int i = 0, stop_1 = tunnelHeaders.getCount() - 1; i <= stop_1; ++i ) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tunnelHeaders.getString(i));
				}
			}
		}
		return result;
	}

	/**
	 * Prepares one round. It parses the URL, picks credentials, TLS use and port, rebuilds
	 * headers, decides how the body is framed, switches the target to the proxy for plain HTTP
	 * through a proxy, serializes the request head, queues it as the first data stream and sets
	 * the address and port to connect to.
	 */
	protected void initiateRequest(int method, String url)
	{
    	  InitiateRequestVars var = new InitiateRequestVars();
      var.self = this;

    	  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, var.self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", "" + "Method: " + SBStrUtils.intToStr(method));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, var.self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", "" + "URL: " + url);
          }
        var.self.FCurUsername = "";
        var.self.FCurPassword = "";
        if (var.self.FSAMLAdapter != null)
        	var.self.FSAMLAdapter.reset();
        // A URL without a scheme is parsed as https when SSL is enabled and as http otherwise.
        String defaultProtocol = !var.self.getSSLEnabled() ? "http" : "https";
        String[] protocols = new String[] { "" };
        String[] usernames = new String[] { var.self.FCurUsername };
        String[] passwords = new String[] { var.self.FCurPassword };
        String[] hosts = new String[] { "" };
        short[] ports = new short[] { (short)0 };
        String[] paths = new String[] { "" };
        String[] anchors = new String[] { "" };
        String[] params = new String[] { "" };
        SBStrUtils.parseURL(url, false, protocols, usernames, passwords, hosts, ports, paths, anchors, params, defaultProtocol);
        String protocol = protocols[0];
        var.self.FCurUsername = usernames[0];
        var.self.FCurPassword = passwords[0];
        String host = hosts[0];
        // Ports arrive as shorts, and the mask restores values above 32767.
        int uport = ports[0] & 0xFFFF;
        String path = paths[0];
        String anchor = anchors[0];
        String param = params[0];
        boolean b;
        int iss;
        // b marks a secure scheme, https or wss; iss is 1 for http, ws, https and wss. Other
        // schemes are allowed only through an HTTP proxy.
        if (!SBStrUtils.stringEquals(protocol, "https", true) && !SBStrUtils.stringEquals(protocol, "wss", true))
          b = false;
        else
          b = true;
        if (!SBStrUtils.stringEquals(protocol, "http", true) && !SBStrUtils.stringEquals(protocol, "ws", true) && !b)
          iss = 0;
        else
          iss = 1;
        if ((iss == 0) && !var.self.getUseHTTPProxy())
          throw new EElHTTPSClientError(100355, "Unsupported protocol name (%s) specified in URL", protocol);
        // User info from the URL is percent-decoded; an empty username or password is then
        // replaced by the one stored in the request parameters.
        var.self.FCurUsername = SBEncoding.urlDecode(var.self.FCurUsername, false);
        var.self.FCurPassword = SBEncoding.urlDecode(var.self.FCurPassword, false);

        // Use username and password from store
        if (SBStrUtils.stringIsEmpty(var.self.FCurUsername))
          var.self.FCurUsername = var.self.FRequestParameters.getUsername();
        if (SBStrUtils.stringIsEmpty(var.self.FCurPassword))
          var.self.FCurPassword = var.self.FRequestParameters.getPassword();
        // A secure scheme through a proxy always enables TLS. An unknown scheme keeps the
        // FSSLEnabled setting, and a known scheme enables TLS exactly when it is secure.
        var.self.FUseEncryption = b;
        if (b && var.self.getUseHTTPProxy())
          var.self.setEnabled(var.self.FUseEncryption);
        else
          if (iss == 0)
            var.self.setEnabled(var.self.FSSLEnabled);
          else
            if (!SBStrUtils.stringIsEmpty(protocol))
              var.self.setEnabled(var.self.FUseEncryption);
            else var.self.setEnabled(var.self.FSSLEnabled);
        // With no explicit port, secure schemes get 443, http, ws or a missing scheme get 80, ftp
        // gets 21, and any other scheme stays at 0.
        if (uport == 0)
          if (b)
            uport = 443;
          else
            if ((iss != 0) || SBStrUtils.stringIsEmpty(protocol))
              uport = 80;
            else
              if (SBStrUtils.stringEquals(protocol, "ftp", true))
                uport = 21;
        if (SBStrUtils.stringIsEmpty(path))
          path = "/";
        var.self.FTargetHost = host;
        var.self.FTargetPort = uport;
        var.self.FURL = url;
        if (uport == 0)
          var.self.FURLBase = protocol + "://" + host;
        else
          var.self.FURLBase = protocol + "://" + host + ":" + SBStrUtils.intToStr(uport);
        if (path.compareTo("/") != 0)
          var.self.FURLBase2 = var.self.FURLBase + getDirStr(var, path);
        else
          var.self.FURLBase2 = var.self.FURLBase + path;
        // Append the anchor to the path when hash signs are allowed in the URL
        if (var.self.FAllowHashSignInURL && (anchor == null ? 0 : anchor.length()) > 0)
          path = path + "#" + anchor;
        // The query is appended after the optional fragment. The whole string becomes the request
        // target unless the proxy branch below replaces it with the absolute URL.
        String requestPath = path + param;
        // setUpHeaders clears and rebuilds the header list, so headers set with setRequestHeader
        // before a request are lost; lasting headers belong in the custom headers of the request
        // parameters.
        var.self.setUpHeaders();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, var.self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", "" + "RequestMethod: " + SBStrUtils.intToStr(var.self.FRequestMethod));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, var.self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", "" + "MoreAuth: " + SBUtils.sbBoolToStr(var.self.FMoreAuth));
          }
        // Body framing applies only to custom (0), POST (2) and PUT (7) requests that have streams
        // or read the body from events.
        var.self.FChunkedReq = false;
        switch (var.self.FRequestMethod)
        {
          case 0:
          case 2:
          case 7:
            if ((var.self.FDataStreams.getCount() > 0) || var.self.FReadUsingEvent)
              if (!var.self.FMoreAuth)
              {
                // Chunking is chosen when the body comes from events without a known length, or
                // when any queued stream cannot report its size.
                var.self.FChunkedReq = (var.self.FReadUsingEvent && (var.self.FRequestParameters.getContentLength() == -1)) || gotUndefLengthDataStream(var);
                // Compressed request bodies always go out chunked, because the compressed size is
                // not known in advance; the Transfer-Encoding header names both steps.
                if (var.self.getUseCompression() && (var.self.FRequCompressedProcessor.getDeflated() || var.self.FRequCompressedProcessor.getGzipped()))
                {
                  var.self.FChunkedReq = true;
                  var.self.FToUpload = -1;
                  if (var.self.FRequCompressedProcessor.getDeflated())
                    var.self.setRequestHeader("Transfer-Encoding", "chunked,deflate");
                  else
                    var.self.setRequestHeader("Transfer-Encoding", "chunked,gzip");
                }
                else
                  if (!var.self.FChunkedReq)
                    if (var.self.FRequestParameters.getContentLength() != -1)
                    {
                      // With a declared length the header is added here only for event-driven
                      // bodies; setUpHeaders has already added it in the other cases.
                      var.self.FToUpload = var.self.FRequestParameters.getContentLength();
                      if (var.self.FReadUsingEvent)
                        var.self.setRequestHeader("Content-Length", SBStrUtils.intToStr(var.self.FRequestParameters.getContentLength()));
                    }
                    else
                    {
                      // Each stream counts from its start offset. Streams of 100 bytes from 0 and
                      // 50 bytes from 10 give a Content-Length of 140.
                      var.self.FToUpload = 0;
                      for (int i = 0, last = (var.self.FDataStreams.getCount() - 1); i <= last; i++)
                      {
                        long start = ((TElDataStream)var.self.FDataStreams.getItem(i)).getStart();
                        long size = SBStreams.streamSize(((TElDataStream)var.self.FDataStreams.getItem(i)).getStream());
                        size -= start;
                        var.self.FToUpload += size;
                      }
                      var.self.setRequestHeader("Content-Length", SBStrUtils.intToStr(var.self.FToUpload));
                    }
                  else
                  {
                    var.self.FToUpload = -1;
                    var.self.setRequestHeader("Transfer-Encoding", "chunked");
                  }
                if (var.self.FUse100Continue)
                {
                  var.self.setRequestHeader("Expect", "100-continue");
                  var.self.FUsing100Continue = true;
                }
              }
              else
              {
                // During an authentication handshake the body is withheld and Content-Length 0 is
                // announced.
                var.self.FToUpload = 0;
                var.self.setRequestHeader("Content-Length", SBStrUtils.intToStr(var.self.FToUpload));
              }
        }
        // Plain HTTP through a proxy connects to the proxy and sends the absolute URL as the
        // request target.
        if (var.self.FUseHTTPProxy && !var.self.FUseEncryption && !var.self.getUseWebTunneling())
        {
          host = var.self.FHTTPProxyHost;
          uport = var.self.FHTTPProxyPort & 0xFFFF;
          requestPath = url;
        } 
        // OnPreparedHeaders runs after the request line and Cookie line are inserted, so a handler
        // sees and can edit the final list.
        var.self.composeRequest(method, requestPath);
        var.self.doPreparedHeaders(var.self.FRequestHeaders);
        byte[] requestBytes = SBUtils.emptyArray();
        // Every header line is sent as UTF-8 followed by CRLF, and an extra CRLF ends the head.
        for (int i = 0, last = (var.self.getRequestHeaders().getCount() - 1); i <= last; i++)
        {
          requestBytes = SBBufferUtils.sbConcatArrays(requestBytes, SBStrUtils.strToUTF8(var.self.getRequestHeaders().getString(i)), TByteArrayConst.assign(SBConstants.CRLFByteArray));
        }
        requestBytes = SBBufferUtils.sbConcatArrays(requestBytes, TByteArrayConst.assign(SBConstants.CRLFByteArray));
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, var.self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", "" + "Request: " + SBUtils.stringOfBytes(requestBytes));
        // performRequest passes FRequestMethod as method, so this keeps the field in step when the
        // method is the same.
        var.self.FRequestMethod = method;
        TElMemoryStream stream = new TElMemoryStream();
        stream.write(requestBytes, 0, (requestBytes) != null ? requestBytes.length : 0);
        stream.setPosition(0L);
        // The head goes first in the queue and is freed once sent; returnSentStreams relies on it
        // being the first sent stream.
        var.self.FDataStreams.insert(0, new TElDataStream(stream, true));
        // For chunked bodies FToUpload stays at -1; otherwise the head size is added to the body
        // total.
        if (!var.self.FChunkedReq)
        {
          long streamSize = SBStreams.streamSize(stream);
          var.self.FToUpload += streamSize;
        } 
        // An open connection to a different host or port cannot be reused, so it is closed and the
        // remembered endpoint is cleared.
        if (var.self.getActive() && ((SBStrUtils.upperCase(var.self.FPrevHost).compareTo(SBStrUtils.upperCase(var.self.FTargetHost)) != 0) 
                                                      || (var.self.FPrevPort & 0xFFFF) != var.self.FTargetPort))
        {
          var.self.close(false);
          var.self.FPrevHost = "";
          var.self.FPrevPort = 0;
        } 
        var.self.setAddress(host);
        var.self.setPort(uport);
        byte[][] requestHolder = new byte[][] { requestBytes };
        SBUtils.releaseArray(requestHolder);
        requestBytes = requestHolder[0];
    }

	/**
	 * Returns the path up to and including its last slash: "/a/b/c.html" gives "/a/b/", and a path
	 * with no slash gives "".
	 */
	public static final String getDirStr(InitiateRequestVars var, String s) {
		int pos = SBStrUtils.sbRightPos("/", s);
		return pos < 1 ? "" : SBStrUtils.stringSubstring(s, 1, pos);
	}

	/**
	 * True when any queued stream throws from getSize or reports a negative size; an empty queue
	 * gives false.
	 */
	public static final boolean gotUndefLengthDataStream(InitiateRequestVars var) {
		boolean result = true;
		for(int i = 0; i <= var.self.FDataStreams.getCount() - 1; i++) {
			long count;
			try {
				count = ((TElDataStream)var.self.FDataStreams.getItem(i)).getStream().getSize();
			} catch(Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, var.self.getInternalObjectID())) throw e;
				return result;
			}
			if (count < 0)
				return result;
		}

		result = false;

		return result;
	}

	/**
	 * Closes a connection that became readable while idle, with FReportClosing off so the close is
	 * not reported. Errors from close are swallowed unless defaultExceptionHandler asks for a
	 * rethrow.
	 */
	public static final void resetClosedSocket(PerformRequestNestedVars var) {
		var.owner.FReportClosing = false;
		try {
			var.owner.close(false);
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, var.owner.getInternalObjectID())) throw e;
		}
		var.owner.FReportClosing = true;
	}

    /**
     * Runs one request to completion. It checks the license, resets all per-call state and then
     * loops over rounds of initiateRequest, open and performExchange until no reconnect is
     * pending. It returns the final status code; if no header was received it throws a connection
     * error, and on any failure it closes the connection.
     */
    protected final int performRequest(int method, String URL) {
        try
        {
            int result = -1;
            PerformRequestNestedVars frame = new PerformRequestNestedVars();
            frame.owner = this;
            String tmpURL;
            boolean SentErr = false;
            boolean ContinueRequest = false;
            int errCode = 0;
            // set once a failed open has already closed the connection
            boolean closedOnOpenError = false;

            if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, frame.owner.getInternalObjectID(), 
                    "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", 
                    "Method: " + SBStrUtils.intToStr(method));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, frame.owner.getInternalObjectID(), 
                    "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", 
                    "URL: " + URL);
            }
            SBUtils.checkLicenseKey();
            if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(11)) && (!SBUtils.swSPackageIncluded(12)))
            {
                throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. " +
                    "Please check if you have a license for the components that you are trying to use.");
            }
            SBRandom.sbRndSeed(SBUtils.emptyArray());
            frame.owner.FDocumentStarted = false;
            frame.owner.resetConnectionComplete();
            frame.owner.resetAuth();
            frame.owner.FRequestMethod = method;
            try
            {
                try 
                {
                    do
                    {
                        // Later rounds follow the pending relocation, which redirections and
                        // authentication retries set.
                        if (!SBStrUtils.stringIsEmpty(frame.owner.FRelocationURL))
                        {
                            tmpURL = frame.owner.FRelocationURL;
                        }
                        else
                        {
                            tmpURL = SBStrUtils.stringTrim(URL);
                        }
                        frame.owner.FActualCurrURL = tmpURL;
                        // A kept-alive connection that is already readable before anything is sent
                        // is closed quietly, so this round opens a fresh one.
                        if ((frame.owner.getActive()) && (frame.owner.FSocket.canReceive((short)(0))))
                        {
                            resetClosedSocket(frame);
                        }
                        frame.owner.initiateRequest(frame.owner.FRequestMethod, tmpURL);
                        frame.owner.initBeforeSending();
                        // Only a round that reused an open connection may be retried, because a
                        // failure there can come from the server having closed an idle link.
                        ContinueRequest = frame.owner.getActive();
                        frame.owner.FDoReconnect = false;
                        if (!frame.owner.getActive())
                        {
                            try 
                            {
                                // Open failures close the connection at once and are rethrown as
                                // EElHTTPSConnectionShutdownError with the original error code;
                                // certificate validation failures get their own message.
                                frame.owner.open();
                            }
                            catch (EElSSLClientConnectionLostError E)
                            {
                                if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
                                {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, frame.owner.getInternalObjectID(), 
                                        "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", 
                                        E);
                                }
                                frame.owner.close(true);
                                closedOnOpenError = true;
                                throw new EElHTTPSConnectionShutdownError(100353, "Connection failed due to error %d", E.getErrorCode());
                            }
                            catch (EElSimpleSSLClientError E2)
                            {
                                if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
                                {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, frame.owner.getInternalObjectID(), 
                                        "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", 
                                        E2);
                                }
                                frame.owner.close(true);
                                closedOnOpenError = true;
                                if (SBSSLCommon.isCertificateValidationError(E2.getErrorCode()))
                                {
                                    throw new EElHTTPSConnectionShutdownError(100353, "TLS certificate validation failed: error %d; " +
                                        "the connection will be terminated", E2.getErrorCode());
                                }
                                else
                                {
                                    throw new EElHTTPSConnectionShutdownError(100353, "Connection failed due to error %d", E2.getErrorCode());
                                }
                            }
                        }
                        frame.owner.FConnStage = TSBHTTPClientConnStage.csRequest;
                        frame.owner.FPrevHost = frame.owner.FTargetHost;
                        frame.owner.FPrevPort = (short)(frame.owner.FTargetPort);
                        errCode = frame.owner.performExchange();
                        // A failed exchange is retried once, only on a reused connection, and only
                        // when no request bytes have been sent; otherwise the loop ends with -1.
                        if (errCode != 0)
                        {
                            if ((!ContinueRequest) || (SentErr) || (frame.owner.FDataSentInRequest))
                            {
                                result = -1;
                                break;
                            }
                            SentErr = true;
                            frame.owner.resetConnectionPartial();
                            result = -1;
                            continue;
                        }
                        if (!frame.owner.FHeaderParsed)
                        {
                            result = -1;
                        }
                        else
                        {
                            result = frame.owner.FServerStatusCode;
                        }
                        // A keep-alive or already closed connection is only reset; a reconnect
                        // keeps relocation state through the partial reset. Otherwise the
                        // connection is closed after every round.
                        if ((frame.owner.FCurrentKeepAlive) || ((!frame.owner.getActive())))
                        {
                            if (!frame.owner.FDoReconnect)
                            {
                                frame.owner.resetConnectionComplete();
                            }
                            else
                            {
                                frame.owner.resetConnectionPartial();
                            }
                        }
                        else
                        {
                            frame.owner.close(false);
                        }
                        if (frame.owner.FSAMLAdapter != null)
                        {
                            TElHTTPSClientParams pms = new TElHTTPSClientParams();
                            try
                            {
                                frame.owner.createSAMLParams(pms);
                                frame.owner.FSAMLAdapter.handlePerformExchange(pms);
                                frame.owner.applySAMLParams(pms);
                            }
                            finally
                            {
                                Object[] tmpObjArray5 = new Object[]{pms};
                                SBUtils.freeAndNil(tmpObjArray5);
                                pms = (TElHTTPSClientParams)tmpObjArray5[0];
                            }
                        }
                    }
                    while (!(!frame.owner.FDoReconnect));
                    if (result != -1)
                    {
                        return result;
                    }
                    // A finished exchange that never produced a header is reported with code
                    // 100354; an exchange error is reported with its own code.
                    if (errCode == 0)
                    {
                        throw new EElHTTPSConnectionShutdownError(100363, "Connection lost due to error %d", 100354);
                    }
                    throw new EElSSLClientConnectionLostError(100363, "Connection lost due to error %d", errCode);
                }
                finally
                {
                    // Queued streams are freed and event reading is switched off whatever the
                    // outcome, so the next call starts clean.
                    frame.owner.freeDataStreams();
                    frame.owner.FReadUsingEvent = false;
                }
            }
            catch (Exception failure)
            {
                // The open error handlers have already closed the connection, so it is not closed
                // a second time.
                if (!closedOnOpenError)
                {
                    frame.owner.close(true);
                }
                throw failure;
            }
        }
        catch (Throwable undeclared)
        {
            // lets checked exceptions pass without a throws clause
            throw rethrow(undeclared);
        }
    }

    /**
     * Opens a WebSocket through a separate client that copies this client's connection, proxy,
     * SOCKS, tunnel, TLS and certificate settings and events. It sends a GET with the Upgrade
     * headers and a fresh key, and accepts only a 101 whose Upgrade, Connection and
     * Sec-WebSocket-Accept headers match. On success the session receives the WebSocket client and
     * socket and the upgrade client stays open; otherwise it returns the status or -1.
     */
    public final int startWS(String URL, TSBWebSocketClientSession session)
        throws ClassNotFoundException
    {
        try
        {
            TElHTTPSClient upgradeClient;
            TElWebSocketClient wsClient;
            String wsKey;
            int result;

            if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "StartWS", 
                    "URL: " + URL);
            }
            upgradeClient = new TElHTTPSClient();
            wsClient = null;
            result = -1;
            try 
            {
                upgradeClient.setCertStorage(getCertStorage());
                upgradeClient.setClientCertStorage(getClientCertStorage());
                upgradeClient.setCookieManager(getCookieManager());
                upgradeClient.getDNS().assign(getDNS());
                upgradeClient.setOnDNSKeyNeeded(getOnDNSKeyNeeded());
                upgradeClient.setOnDNSKeyValidate(getOnDNSKeyValidate());
                upgradeClient.setOnDNSResolve(getOnDNSResolve());
                upgradeClient.setAutoValidateCertificates(getAutoValidateCertificates());
                upgradeClient.setHTTPProxyAuthentication(getHTTPProxyAuthentication());
                upgradeClient.setHTTPProxyHost(getHTTPProxyHost());
                upgradeClient.setHTTPProxyPassword(getHTTPProxyPassword());
                upgradeClient.setHTTPProxyPort(getHTTPProxyPort());
                upgradeClient.setHTTPProxyUsername(getHTTPProxyUsername());
                upgradeClient.getHTTPProxyRequestHeaders().assign(getHTTPProxyRequestHeaders());
                upgradeClient.setUseHTTPProxy(getUseHTTPProxy());
                upgradeClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
                upgradeClient.setLocalAddress(getLocalAddress());
                upgradeClient.setLocalPort(getLocalPort());
                upgradeClient.setMaxRedirections(getMaxRedirections());
                upgradeClient.setRenegotiationAttackPreventionMode(getRenegotiationAttackPreventionMode());
                upgradeClient.getRequestParameters().setUserAgent(getRequestParameters().getUserAgent());
                upgradeClient.getSocketBinding().assign(getSocketBinding());
                upgradeClient.setSocketTimeout(getSocketTimeout());
                upgradeClient.setSocksAuthentication(getSocksAuthentication());
                upgradeClient.setSocksPassword(getSocksPassword());
                upgradeClient.setSocksPort(getSocksPort());
                upgradeClient.setSocksResolveAddress(getSocksResolveAddress());
                upgradeClient.setSocksServer(getSocksServer());
                upgradeClient.setSocksUseIPv6(getSocksUseIPv6());
                upgradeClient.setSocksUserCode(getSocksUserCode());
                upgradeClient.setSocksVersion(getSocksVersion());
                upgradeClient.setUseSocks(getUseSocks());
                upgradeClient.setSSLEnabled(getSSLEnabled());
                upgradeClient.setSuppressRedirectionContent(getSuppressRedirectionContent());
                upgradeClient.setUseDigestAuth(getUseDigestAuth());
                upgradeClient.setUseIPv6(getUseIPv6());
                upgradeClient.setUseNTLMAuth(getUseNTLMAuth());
                upgradeClient.setVersions(getVersions());
                upgradeClient.setWebTunnelAddress(getWebTunnelAddress());
                upgradeClient.setWebTunnelAuthentication(getWebTunnelAuthentication());
                upgradeClient.setWebTunnelPassword(getWebTunnelPassword());
                upgradeClient.setWebTunnelPort(getWebTunnelPort());
                upgradeClient.getWebTunnelRequestHeaders().assign(getWebTunnelRequestHeaders());
                upgradeClient.setWebTunnelUserId(getWebTunnelUserId());
                upgradeClient.setUseWebTunneling(getUseWebTunneling());
                upgradeClient.setOnCertificateChoose(getOnCertificateChoose());
                upgradeClient.setOnCertificateNeededEx(getOnCertificateNeededEx());
                upgradeClient.setOnCertificateStatus(getOnCertificateStatus());
                upgradeClient.setOnCertificateValidate(getOnCertificateValidate());
                upgradeClient.setOnBeforeWebSocketClientUsed(getOnBeforeWebSocketClientUsed());
                upgradeClient.setOnWebSocketConnectionEstablished(getOnWebSocketConnectionEstablished());
                upgradeClient.setOnCertValidatorPrepared(getOnCertValidatorPrepared());
                upgradeClient.setOnCertValidatorFinished(getOnCertValidatorFinished());
                wsClient = new TElWebSocketClient();
                wsClient.setParentObject(upgradeClient);
                doBeforeWebSocketClientUsed(wsClient, upgradeClient);
                wsKey = TElWebSocketClient.createWebSocketKey(TElWebSocketClient.class);
                upgradeClient.getRequestParameters().setConnection("Upgrade");
                upgradeClient.getRequestParameters().getCustomHeaders().add("Upgrade: websocket");
                upgradeClient.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Version: 13");
                upgradeClient.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Key: " + wsKey);
                String protocolStr = wsClient.getProtocolStr();
                if (((protocolStr == null ) ? 0 : protocolStr.length()) > 0)
                {
                    upgradeClient.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Protocol: " + protocolStr);
                }
                String extensionsStr = wsClient.getExtensionsStr();
                if (((extensionsStr == null ) ? 0 : extensionsStr.length()) > 0)
                {
                    upgradeClient.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Extensions: " + extensionsStr);
                }
                // performExchange leaves its loop as soon as a 101 header is parsed, so the
                // connection is not read any further.
                result = upgradeClient.get(URL);
                if (result == 101)
                {
                    String upgr;
                    String conn;

                    upgr = TElHTTPUtils.getHeaderByName(upgradeClient.getResponseHeaders(), "Upgrade");
                    conn = TElHTTPUtils.getHeaderByName(upgradeClient.getResponseHeaders(), "Connection");
                    // The header values are compared upper-cased and only need to contain the
                    // tokens, so "keep-alive, Upgrade" passes the Connection check.
                    if ((SBStrUtils.stringIndexOf(SBStrUtils.upperCase(upgr), "WEBSOCKET") >= 1) && (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(conn), "UPGRADE") >= 1))
                    {
                        String serverKey = TElHTTPUtils.getHeaderByName(upgradeClient.getResponseHeaders(), "Sec-WebSocket-Accept");
                        // The server must echo the accept value derived from the key that was
                        // sent; any other value yields -1 and the connection is closed.
                        if (SBStrUtils.stringEquals(serverKey, TElWebSocketBase.createWebSocketAccept(wsClient.getClass(), wsKey)))
                        {
                            wsClient.setPeerSubProtocolStr(TElHTTPUtils.getHeaderByName(upgradeClient.getResponseHeaders(), "Sec-WebSocket-Protocol"));
                            wsClient.setPeerExtensionsStr(TElHTTPUtils.getHeaderByName(upgradeClient.getResponseHeaders(), "Sec-WebSocket-Extensions"));
                            wsClient.setControl(upgradeClient.getClient());
                            doWebSocketConnectionEstablished(wsClient);
                            session.WSClient = wsClient;
                            session.Socket = upgradeClient.getInternalSocket();
                        }
                        else
                        {
                            result = -1;
                        }
                    }
                    else
                    {
                        result = -1;
                    }
                }
            }
            finally
            {
                // Any result other than a verified 101 closes the upgrade connection and frees the
                // WebSocket client, so nothing leaks after a failed handshake.
                if (result != 101)
                {
                    upgradeClient.close(true);
                    Object[] tmpObjArray6 = new Object[]{wsClient};
                    SBUtils.freeAndNil(tmpObjArray6);
                    wsClient = (TElWebSocketClient)tmpObjArray6[0];
                }
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            // lets checked exceptions pass without a throws clause
            throw rethrow(undeclared);
        }
    }

    /**
     * Method code 0 sends FCustomRequestMethod as the method. With no body the content length is
     * -1 and no Content-Length header is sent.
     */
    public final int customRequest(String URL, String method)
    {
        FDataStreams.clear();
        FRequestParameters.setContentLength(-((long)(1)));
        FCustomRequestMethod = method;
        return performRequest(0, URL);
    }

    /**
     * The string is sent as UTF-8 with Content-Length set to its byte count; a 3-character string
     * with one two-byte character announces 4.
     */
    public final int customRequest(String URL, String method, String data)
    {
        byte[] tmpRefStr;

        tmpRefStr = SBStrUtils.strToUTF8(data);
        FDataStreams.clear();
        FDataStreams.add(new TElDataStream(tmpRefStr));
        FRequestParameters.setContentLength((long)((tmpRefStr != null ) ? tmpRefStr.length : 0));
        FCustomRequestMethod = method;
        return performRequest(0, URL);
    }

    public final int customRequest(String URL, String method, byte[] data)
    {
        FDataStreams.clear();
        FDataStreams.add(new TElDataStream(data));
        FRequestParameters.setContentLength((long)((data != null ) ? data.length : 0));
        FCustomRequestMethod = method;
        return performRequest(0, URL);
    }

    /**
     * The stream's full size becomes Content-Length; ownsData decides whether the stream is freed
     * once sent.
     */
    public final int customRequest(String URL, String method, TElStream data, boolean ownsData)
    {
        FDataStreams.clear();
        FDataStreams.add(new TElDataStream(data, ownsData));
        FRequestParameters.setContentLength(SBStreams.streamSize(data));
        FCustomRequestMethod = method;
        return performRequest(0, URL);
    }

    /**
     * GET sends no body; any streams left from an earlier call are dropped first.
     */
    public final int get(String URL)
    {
        int result = 0;
        if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Get", 
                "URL: " + URL);
        }
        FDataStreams.clear();
        FRequestParameters.setContentLength(-((long)(1)));
        result = performRequest(1, URL);
        if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Get", 
                "Result: " + SBStrUtils.intToStr(result));
        }
        return result;
    }

    /**
     * HEAD responses end right after the header because handleIncomingData treats method 3 as
     * carrying no body.
     */
    public final int head(String url)
    {
        if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Head", "URL: "+url);
        FDataStreams.clear();
		FRequestParameters.setContentLength((long)-1);
        int result = performRequest(3, url);
        if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Head", "Result: "+SBStrUtils.intToStr(result));
        return result;
    }
    /**
     * OPTIONS responses end right after the header, like HEAD responses.
     */
    public final int options(String url)
	{
		if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Options", "URL: "+url);
        FDataStreams.clear();
		FRequestParameters.setContentLength((long)-1);
        int result = performRequest(4, url);
        if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Options", "Result: "+SBStrUtils.intToStr(result));
        return result;
	}

	/**
	 * A DELETE response without Content-Length ends right after its header.
	 */
	public final int delete(String url)
	{
		if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Delete", "URL: "+url);
        FDataStreams.clear();
		FRequestParameters.setContentLength((long)-1);
        int result = performRequest(5, url);
        if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Delete", "Result: "+SBStrUtils.intToStr(result));
        return result;
	}

	/**
	 * TRACE is sent without a body, with method code 6.
	 */
	public final int trace(String url)
	{
		if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Trace", "URL: "+url);
        FDataStreams.clear();
		FRequestParameters.setContentLength((long)-1);
        int result = performRequest(6, url); 
        if (SBDumper.Dumper != null && true != (SBDumper.Dumper.getLevel().fpcOrdinal() == 0))   
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"HTTPClient","SBHTTPSClient","TElHTTPSClient","Trace", "Result: "+SBStrUtils.intToStr(result));
        return result;
	}

	/**
	 * The body comes from OnDynamicDataNeeded. With no declared length initiateRequest chooses
	 * chunked framing.
	 */
	public final int post(String url)
	{
		int tmp;
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"URL: " + url);
		}
		
		// no body given: the request body is supplied through events
		FReadUsingEvent = true;
		FDataStreams.clear();
		FRequestParameters.setContentLength((long)-1);
		tmp = performRequest(2, url);
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"Result: " + SBStrUtils.intToStr(tmp));
		}
		return tmp;
	}

	/**
	 * Content-Length is left at -1, so initiateRequest computes it from the queued stream: the
	 * UTF-8 byte count of the content.
	 */
	public final int post(String url, String content)
	{
		int tmp;
		byte[] tmp2;
		TElMemoryStream ms;
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"URL: " + url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"Content: " + content);
		}
		
			ms = new TElMemoryStream();
				tmp2 = SBStrUtils.strToUTF8(content);
				ms.write(tmp2, 0,(tmp2 != null) ? tmp2.length : 0);
				byte[][] tmp2Holder = new byte[1][];
				tmp2Holder[0] = tmp2;
				SBUtils.releaseArray(tmp2Holder);
			ms.setPosition((long)0);
			FDataStreams.clear();
			FDataStreams.add_2(new TElDataStream(ms, true));
			FRequestParameters.setContentLength((long)-1);
			tmp = performRequest(2, url);
			if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
					"Result: " + SBStrUtils.intToStr(tmp));
			}
			return tmp;
		
	}

	/**
	 * The array is copied into an owned memory stream, so changing it during the request has no
	 * effect.
	 */
	public final int post(String url, byte[] content)
	{
		
		int tmp;
		TElMemoryStream ms;
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"URL: " + url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"Content:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				content, 0, (content != null) ? content.length : 0);
		}
		
			ms = new TElMemoryStream();
				ms.write(content,0,(content != null) ? content.length : 0);
			ms.setPosition((long)0);
			FDataStreams.clear();
			FDataStreams.add_2(new TElDataStream(ms, true));
			FRequestParameters.setContentLength((long)-1);
			tmp = performRequest(2, url);
			if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
					"Result: " + SBStrUtils.intToStr(tmp));
			}
			return tmp;
		
	}

	/**
	 * The stream is queued as given; closeContent decides whether it is freed once sent.
	 * initiateRequest works out its length from its size.
	 */
	public final int post(String url, TElStream content, boolean closeContent)
	{
		int tmp;
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"URL: " + url);
			if ( (content == null) )
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
					"Content: empty");
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
					"Content:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
					content);
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"CloseStream: " + SBUtils.sbBoolToStr(closeContent));
		}
		
		FDataStreams.clear();
		FDataStreams.add_2(new TElDataStream(content, closeContent));
		FRequestParameters.setContentLength((long)-1);
		tmp = performRequest(2, url);
		if ( ( SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post",
				"Result: " + SBStrUtils.intToStr(tmp));
		}
		return tmp;
	}

	/**
	 * Same as the full overload with no charset, so non-ASCII field names fall back to UTF-8
	 * encoded words.
	 */
	public final int postWebForm(String url, TElStringList content, String name, String filename, TElStream data, String mimeType, boolean isLastInput)
	{
		return postWebForm(url, content, name, filename, data, mimeType, isLastInput, "");
	}

	/**
	 * Without a file stream the fields are sent urlencoded, with the given content type or
	 * "application/x-www-form-urlencoded". With a file the body is multipart/form-data queued as
	 * four streams: field parts, file part header, file data and closing boundary.
	 */
	public final int postWebForm(String Host, TElStringList Fields, String FileField, String Filename, TElStream FileStream, String ContentType, boolean CloseStream, String Charset)
	{
		int result;
		TSBBoolean eq = new TSBBoolean();
		int i = -1;
		String boundary = "";
		String name = "";
		String value = "";
		String pair = "";
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] logLine = new String[1];
			system.fpc_initialize_array_unicodestring(logLine, 0);
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "URL: ", Host);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
			if (Fields == null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Fields: empty");
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Fields:");
				int lcv1 = Fields.getCount() - 1;
				if (lcv1 >= 0)
				{
					int j = -1;
					do
					{
						j++;
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", Fields.getString(j));
					} while (lcv1 > j);
				}
			}
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "FileField: ", FileField);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "FileName: ", Filename);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
			if (FileStream == null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Content: empty");
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "FileStream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", FileStream);
			}
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "ContentType: ", ContentType);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "Charset: ", Charset);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "CloseStream: ", SBUtils.sbBoolToStr(CloseStream));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
		}
		TSBBoolean.assign(false).fpcDeepCopy(eq);
		FDataStreams.clear();
		FRequestParameters.setContentLength(-1L);
		if (FileStream == null)
		{
			if (!SBStrUtils.stringIsEmpty(ContentType))
			{
				FRequestParameters.setContentType(ContentType);
			}
			else
			{
				FRequestParameters.setContentType("application/x-www-form-urlencoded");
			}
			if (Fields != null)
			{
				byte[] Content = new byte[0];
				int lcv2 = Fields.getCount() - 1;
				if (lcv2 >= 0)
				{
					do
					{
						i++;
						String nvp = Fields.getString(i);
						String[] nameRef = new String[1];
						system.fpc_initialize_array_unicodestring(nameRef, 0);
						nameRef[0] = name;
						String[] valueRef = new String[1];
						system.fpc_initialize_array_unicodestring(valueRef, 0);
						valueRef[0] = value;
						splitParam(nvp, nameRef, valueRef, eq);
						name = nameRef[0];
						value = valueRef[0];
						// A field without a value is sent as its name alone, or as "name=" when it
						// ends with '='; a field with a value becomes "name=value" with both sides
						// URL-encoded in the charset.
						if (!TSBBoolean.assign(eq))
						{
							if (name.charAt((name == null ? 0 : name.length()) - 1) != (char)61)
							{
								pair = SBEncoding.urlEncode(name, Charset);
							}
							else
							{
								// a field given as "name=" is sent with an empty value
								String trimmedName = SBStrUtils.stringSubstring(name, 1, (name == null ? 0 : name.length()) - 1);
								String[] pairRef = new String[1];
								system.fpc_initialize_array_unicodestring(pairRef, 0);
								pairRef[0] = pair;
								system.fpc_unicodestr_concat(pairRef, SBEncoding.urlEncode(trimmedName, Charset), "=");
								pair = pairRef[0];
								String[] trimmedRef = new String[1];
								system.fpc_initialize_array_unicodestring(trimmedRef, 0);
								trimmedRef[0] = trimmedName;
								SBUtils.releaseString(trimmedRef);
							}
						}
						else
						{
							String[] pairRef = new String[1];
							system.fpc_initialize_array_unicodestring(pairRef, 0);
							pairRef[0] = pair;
							String[] pairParts = new String[3];
							system.fpc_initialize_array_unicodestring(pairParts, 0);
							pairParts[0] = SBEncoding.urlEncode(name, Charset);
							pairParts[1] = "=";
							pairParts[2] = SBEncoding.urlEncode(value, Charset);
							system.fpc_unicodestr_concat_multi(pairRef, pairParts);
							pair = pairRef[0];
						}
						byte[] pairBytes;
						// Every pair but the first is preceded by '&', since i counts from 0.
						if (i != 0)
						{
							String[] separated = new String[1];
							system.fpc_initialize_array_unicodestring(separated, 0);
							separated[0] = "";
							system.fpc_unicodestr_concat(separated, "&", pair);
							pairBytes = SBUtils.bytesOfString(separated[0]);
						}
						else
						{
							pairBytes = SBUtils.bytesOfString(pair);
						}
						byte[] joined = SBBufferUtils.sbConcatArrays(Content, pairBytes);
						byte[][] contentRef = new byte[1][];
						system.fpc_initialize_array_dynarr(contentRef, 0);
						contentRef[0] = Content;
						SBUtils.releaseArray(contentRef);
						byte[][] pairBytesRef = new byte[1][];
						system.fpc_initialize_array_dynarr(pairBytesRef, 0);
						pairBytesRef[0] = pairBytes;
						SBUtils.releaseArray(pairBytesRef);
						Content = joined;
					} while (lcv2 > i);
				}
				TElMemoryStream contentStream = new TElMemoryStream();
				contentStream.write(Content, 0, Content != null ? Content.length : 0);
				byte[][] contentRef = new byte[1][];
				system.fpc_initialize_array_dynarr(contentRef, 0);
				contentRef[0] = Content;
				SBUtils.releaseArray(contentRef);
				contentStream.setPosition(0L);
				FDataStreams.add_2(new TElDataStream(contentStream, true));
			}
		}
		else
		{
			// The given content type applies to the file part only; the request itself is always
			// multipart/form-data in this branch.
			String partContentType = !SBStrUtils.stringIsEmpty(ContentType) ? ContentType : "application/octet-stream";
			boundary = "-----------------------------114782935826962";
			String[] headerValue = new String[1];
			system.fpc_initialize_array_unicodestring(headerValue, 0);
			headerValue[0] = "";
			// the Content-Type parameter leaves out the two leading dashes of the delimiter line
			system.fpc_unicodestr_concat(headerValue, "multipart/form-data; boundary=", SBStrUtils.stringSubstring(boundary, 3, 44 - 2));
			FRequestParameters.setContentType(headerValue[0]);
			byte[] Content = new byte[0];
			if ((Fields != null) && (Fields.getCount() > 0))
			{
				int lcv3 = Fields.getCount() - 1;
				if (lcv3 >= 0)
				{
					do
					{
						i++;
						String nvp = Fields.getString(i);
						String[] nameRef = new String[1];
						system.fpc_initialize_array_unicodestring(nameRef, 0);
						nameRef[0] = name;
						String[] valueRef = new String[1];
						system.fpc_initialize_array_unicodestring(valueRef, 0);
						valueRef[0] = value;
						splitParam(nvp, nameRef, valueRef, eq);
						name = nameRef[0];
						value = valueRef[0];
						if (TSBBoolean.not(eq))
						{
							value = "";
						}
						// Every field becomes its own part; a field without a value is sent with
						// an empty value.
						pair = encodeFormData(name, value, boundary);
						byte[] pairBytes = SBStrUtils.strToUTF8(pair);
						byte[] joined = SBBufferUtils.sbConcatArrays(Content, pairBytes);
						byte[][] contentRef = new byte[1][];
						system.fpc_initialize_array_dynarr(contentRef, 0);
						contentRef[0] = Content;
						SBUtils.releaseArray(contentRef);
						byte[][] pairBytesRef = new byte[1][];
						system.fpc_initialize_array_dynarr(pairBytesRef, 0);
						pairBytesRef[0] = pairBytes;
						SBUtils.releaseArray(pairBytesRef);
						Content = joined;
					} while (lcv3 > i);
				}
			}
			TElMemoryStream fieldsStream = new TElMemoryStream();
			fieldsStream.write(Content, 0, Content != null ? Content.length : 0);
			byte[][] contentRef = new byte[1][];
			system.fpc_initialize_array_dynarr(contentRef, 0);
			contentRef[0] = Content;
			SBUtils.releaseArray(contentRef);
			fieldsStream.setPosition(0L);
			FDataStreams.add_2(new TElDataStream(fieldsStream, true));
			TElMemoryStream fileHeaderStream = new TElMemoryStream();
			String[] fileHeader = new String[1];
			system.fpc_initialize_array_unicodestring(fileHeader, 0);
			fileHeader[0] = "";
			String[] fileHeaderParts = new String[11];
			system.fpc_initialize_array_unicodestring(fileHeaderParts, 0);
			fileHeaderParts[0] = boundary;
			fileHeaderParts[1] = "\r\n";
			fileHeaderParts[2] = "Content-Disposition: form-data; name=\"";
			// The field name and file name may contain any characters; encodeFieldValue turns
			// non-ASCII ones into encoded words.
			fileHeaderParts[3] = encodeFieldValue(FileField, Charset);
			fileHeaderParts[4] = "\"; filename=\"";
			fileHeaderParts[5] = encodeFieldValue(Filename, Charset);
			fileHeaderParts[6] = "\"";
			fileHeaderParts[7] = "\r\n";
			fileHeaderParts[8] = "Content-Type: ";
			fileHeaderParts[9] = partContentType;
			fileHeaderParts[10] = "\r\n\r\n";
			system.fpc_unicodestr_concat_multi(fileHeader, fileHeaderParts);
			byte[] fileHeaderBytes = SBUtils.bytesOfString(fileHeader[0]);
			fileHeaderStream.write(fileHeaderBytes, 0, fileHeaderBytes != null ? fileHeaderBytes.length : 0);
			fileHeaderStream.setPosition(0L);
			FDataStreams.add_2(new TElDataStream(fileHeaderStream, true));
			// The caller's file stream is sent directly after its part header and freed afterwards
			// only when CloseStream is true.
			FDataStreams.add_2(new TElDataStream(FileStream, CloseStream));
			String[] trailer = new String[1];
			system.fpc_initialize_array_unicodestring(trailer, 0);
			trailer[0] = "";
			// The closing delimiter line is the boundary followed by "--", preceded by a CRLF that
			// ends the file data.
			String[] trailerParts = new String[4];
			system.fpc_initialize_array_unicodestring(trailerParts, 0);
			trailerParts[0] = "\r\n";
			trailerParts[1] = boundary;
			trailerParts[2] = "--";
			trailerParts[3] = "\r\n";
			system.fpc_unicodestr_concat_multi(trailer, trailerParts);
			byte[] trailerBytes = SBUtils.bytesOfString(trailer[0]);
			TElMemoryStream trailerStream = new TElMemoryStream();
			trailerStream.write(trailerBytes, 0, trailerBytes != null ? trailerBytes.length : 0);
			byte[][] trailerBytesRef = new byte[1][];
			system.fpc_initialize_array_dynarr(trailerBytesRef, 0);
			trailerBytesRef[0] = trailerBytes;
			SBUtils.releaseArray(trailerBytesRef);
			trailerStream.setPosition(0L);
			FDataStreams.add_2(new TElDataStream(trailerStream, true));
		}
		result = performRequest(2, Host);
		String[] released = new String[1];
		system.fpc_initialize_array_unicodestring(released, 0);
		released[0] = boundary;
		SBUtils.releaseString(released);
		released[0] = name;
		SBUtils.releaseString(released);
		released[0] = value;
		SBUtils.releaseString(released);
		released[0] = pair;
		SBUtils.releaseString(released);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] logLine = new String[1];
			system.fpc_initialize_array_unicodestring(logLine, 0);
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "Result: ", SBStrUtils.intToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
		}
		return result;
	}

	/**
	 * Related-mode start, start-info and type parameters are left empty, and so is the charset.
	 */
	public final int postMultipart(String URL, TSBHTTPMultipartMode MultipartMode, TElHTTPMultipartWriterList Parts)
	{
		int result;
		result = postMultipart(URL, MultipartMode, "", "", "", Parts);
		return result;
	}

	/**
	 * Delegates with an empty charset, so non-ASCII names in part headers are encoded as UTF-8.
	 */
	public final int postMultipart(String URL, TSBHTTPMultipartMode MultipartMode, String FieldName, String FileName, String SingleContentType, TElHTTPMultipartWriterList Parts)
	{
		int result;
		result = postMultipart(URL, MultipartMode, FieldName, FileName, SingleContentType, Parts, "");
		return result;
	}

	/**
	 * Builds the header block of one part, each line ending in CRLF; the caller adds the blank
	 * line. In form-data mode (ordinal 0) a part without its own disposition gets one from its
	 * field name and file name. Type, ID, transfer encoding, description and an explicit
	 * disposition are then set, and custom headers are merged last.
	 */
	public static final String formatPartHeaders(PostMultipartVars Context, TElHTTPMultipartWriterPart Part)
	{
		TElStringList Headers = new TElStringList();
		String result;
		try
		{
			String contentDisposition = Part.getContentDisposition();
			result = "";
			// form-data parts without their own disposition get one from the field and file names
			if ((contentDisposition == null ? 0 : contentDisposition.length()) == 0 && Context.MultipartMode.fpcOrdinal() == 0)
			{
				String[] dispositionRef = new String[1];
				system.fpc_initialize_array_unicodestring(dispositionRef, 0);
				dispositionRef[0] = "";
				String[] dispositionParts = new String[3];
				system.fpc_initialize_array_unicodestring(dispositionParts, 0);
				dispositionParts[0] = "form-data; name=\"";
				dispositionParts[1] = Context.self.encodeFieldValue(Part.getFieldName(), Context.Charset);
				dispositionParts[2] = "\"";
				system.fpc_unicodestr_concat_multi(dispositionRef, dispositionParts);
				String disposition = dispositionRef[0];
				String filename = Part.getFilename();
				if ((filename == null ? 0 : filename.length()) > 0)
				{
					String[] withFilename = new String[1];
					system.fpc_initialize_array_unicodestring(withFilename, 0);
					withFilename[0] = disposition;
					String[] filenameParts = new String[4];
					system.fpc_initialize_array_unicodestring(filenameParts, 0);
					filenameParts[0] = disposition;
					filenameParts[1] = "; filename=\"";
					filenameParts[2] = Context.self.encodeFieldValue(Part.getFilename(), Context.Charset);
					filenameParts[3] = "\"";
					system.fpc_unicodestr_concat_multi(withFilename, filenameParts);
					disposition = withFilename[0];
				}
				Context.self.setHeaderByName(Headers, "Content-Disposition", disposition);
				String[] releasedDisposition = new String[1];
				system.fpc_initialize_array_unicodestring(releasedDisposition, 0);
				releasedDisposition[0] = disposition;
				SBUtils.releaseString(releasedDisposition);
			}
			String contentType = Part.getContentType();
			if ((contentType == null ? 0 : contentType.length()) > 0)
			{
				Context.self.setHeaderByName(Headers, "Content-Type", Part.getContentType());
			}
			String contentID = Part.getContentID();
			if ((contentID == null ? 0 : contentID.length()) > 0)
			{
				Context.self.setHeaderByName(Headers, "Content-ID", Part.getContentID());
			}
			String contentTransferEncoding = Part.getContentTransferEncoding();
			if ((contentTransferEncoding == null ? 0 : contentTransferEncoding.length()) > 0)
			{
				Context.self.setHeaderByName(Headers, "Content-Transfer-Encoding", Part.getContentTransferEncoding());
			}
			String contentDescription = Part.getContentDescription();
			if ((contentDescription == null ? 0 : contentDescription.length()) > 0)
			{
				Context.self.setHeaderByName(Headers, "Content-Description", Part.getContentDescription());
			}
			String explicitDisposition = Part.getContentDisposition();
			if ((explicitDisposition == null ? 0 : explicitDisposition.length()) > 0)
			{
				Context.self.setHeaderByName(Headers, "Content-Disposition", Part.getContentDisposition());
			}
			if (Part.getCustomHeaders().getCount() > 0)
			{
				TElHTTPUtils.mergeHeaders(Part.getCustomHeaders(), Headers);
			}
			int lcv5 = Headers.getCount() - 1;
			if (lcv5 >= 0)
			{
				int cntr = -1;
				do
				{
					cntr++;
					String[] resultRef = new String[1];
					system.fpc_initialize_array_unicodestring(resultRef, 0);
					resultRef[0] = result;
					String[] lineParts = new String[3];
					system.fpc_initialize_array_unicodestring(lineParts, 0);
					lineParts[0] = result;
					lineParts[1] = Headers.getString(cntr);
					lineParts[2] = "\r\n";
					system.fpc_unicodestr_concat_multi(resultRef, lineParts);
					result = resultRef[0];
				} while (lcv5 > cntr);
			}
		}
		finally
		{
			Object[] headersRef = {Headers};
			SBUtils.freeAndNil(headersRef);
		}
		return result;
	}

  // Part of the class TElHTTPSClient: the PUT and multipart POST request methods,
  // which build the request body and send it through performRequest.
  // Members used here, declared in other parts:
  //   protected final int performRequest(int i, String s)
  //   public static final String formatPartHeaders(PostMultipartVars vars, TElHTTPMultipartWriterPart part)
  /**
   * Sends multipart data to the server using the POST method.
   * 
   * @param url               the request target.
   * @param multipartMode     the multipart mode (form data or related parts).
   * @param relatedStart      the "start" parameter of a multipart/related content type.
   * @param relatedStartInfo  the "start-info" parameter of a multipart/related content type.
   * @param relatedType       the "type" parameter of a multipart/related content type.
   * @param partsList         the parts to be sent; must not be empty.
   * @param charset           the default charset of the parts.
   * @return                  the result of the request.
   */
  public final  int postMultipart( String url, TSBHTTPMultipartMode multipartMode, 
	  String relatedStart, String relatedStartInfo, 
	  String relatedType, TElHTTPMultipartWriterList partsList, 
      String charset)    
  {
    // The context carries the charset, mode and client that formatPartHeaders needs for every
    // part.
    PostMultipartVars pvars = new PostMultipartVars();
    pvars.Charset = charset;
    pvars.self = this;
    pvars.MultipartMode = multipartMode;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("URL: ").append(url == null ? "" : url).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("MultipartMode: ").append(SBStrUtils.intToStr(pvars.MultipartMode.fpcOrdinal())).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("RelatedStart: ").append(relatedStart == null ? "" : relatedStart).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("RelatedStartInfo: ").append(relatedStartInfo == null ? "" : relatedStartInfo).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("RelatedType: ").append(relatedType == null ? "" : relatedType).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("Charset: ").append(pvars.Charset == null ? "" : pvars.Charset).toString());
    }
    
    // remove all Data Streams
    FDataStreams.clear();
    
    String contentType = "";
    FRequestParameters.setContentLength( -1);
    
    // An empty or missing part list is rejected before anything is queued.
    if ((partsList == null) || (partsList.getCount() == 0))
      throw new EElHTTPSError("Invalid PartsList parameter");
    
    // the boundary in the header is the delimiter without its two leading dashes
    if (pvars.MultipartMode.fpcOrdinal() == 0)
    {
      // Form-data mode (ordinal 0) sets only the boundary parameter. Related mode (ordinal 1) adds
      // start and, when given, start-info and type.
      FRequestParameters.setContentType( new java.lang.StringBuilder().append("multipart/form-data; boundary=").append(SBStrUtils.stringSubstring("-----------------------------114781935816962", 3, 42)).toString());
    }
    else if (pvars.MultipartMode.fpcOrdinal() == 1)
    {
      contentType =  new java.lang.StringBuilder().append("multipart/related; boundary=").append(SBStrUtils.stringSubstring("-----------------------------114781935816962", 3, 42)).append("; start=\"").append(relatedStart == null ? "" : relatedStart).append("\"").toString();
      if (relatedStartInfo != null && relatedStartInfo.length() > 0)
        contentType =  new java.lang.StringBuilder().append(contentType).append("; start-info=\"").append(relatedStartInfo).append("\"").toString();
      if (relatedType != null && relatedType.length() > 0)
        contentType =  new java.lang.StringBuilder().append(contentType).append("; type=\"").append(relatedType).append("\"").toString();
      FRequestParameters.setContentType( contentType);
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "PartsList:");
    }
    TElHTTPMultipartWriterPart tmppart;
    int partsListCnt = partsList.getCount() - 1;
    int index=-1;
    if (partsListCnt >= 0)
      do 
      {
      index=index+1;
      // create body of the part
      tmppart = partsList.getPart( index);
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", formatPartHeaders( pvars, tmppart));
      }
      // add multipart header
      contentType =  new java.lang.StringBuilder().append("-----------------------------114781935816962").append("\r\n").append(formatPartHeaders( pvars, tmppart)).append("\r\n").toString();
      // Every part after the first needs a CRLF before its delimiter line to end the previous
      // part's content.
      if (index > 0)
      {
        contentType =  new java.lang.StringBuilder().append("\r\n").append(contentType).toString();
      }
      // A part without a stream carries its field value inline, UTF-8 encoded in the same block as
      // its headers; a part with a stream gets its header block and then the stream itself.
      if (tmppart.getStream() == null)
      {
        // FieldValue
        String fieldValue = tmppart.getFieldValue();
        // build array representing the current part
        byte [] newdata =  SBStrUtils.strToUTF8(new java.lang.StringBuilder().append(contentType).append(fieldValue == null ? "" : fieldValue).toString());
        FDataStreams.add_2(new TElDataStream( newdata));
      }
      else
      {
        // Stream
        byte [] newdata =  SBStrUtils.strToUTF8( contentType);
        FDataStreams.add_2(new TElDataStream( newdata));
        // add part's stream
        FDataStreams.add_2(new TElDataStream( tmppart.getStream(), tmppart.getCloseStream()));
      }
    }while (!(partsListCnt == index));
    
    // closing boundary
    String closing =  new java.lang.StringBuilder().append("\r\n").append("-----------------------------114781935816962").append("--").append("\r\n").toString();
    // The closing delimiter is the boundary plus "--" and CRLF; it is queued last, so the body
    // ends right after it.
    byte [] newdata =  SBUtils.bytesOfString( closing);
    FDataStreams.add_2(new TElDataStream( newdata));
    
    SBUtils.releaseArray(new byte[][] { newdata });
    SBUtils.releaseString(new String[] { "-----------------------------114781935816962" });
    SBUtils.releaseString(new String[] { contentType });
    // the content type and the body streams are set; send the POST request
    int result = performRequest( 2, url);
    // Content-Length stays -1, so initiateRequest sums the sizes of every queued part stream.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", new java.lang.StringBuilder().append("Result: ").append(SBStrUtils.intToStr(result)).toString());
    }
    
    return result;
  }

  /**
   * Sends PUT request to the HTTP server.
   * 
   * @param url   the request target.
   * @return      the result of the request.
   */
  public final  int put( String url)  
  {
    // With no declared length and the body read from events, the request goes out chunked.
    return put( url, -1L);
  }

  /**
   * Sends PUT request to the HTTP server.

   * @param url            the request target.
   * @param contentLength  the number of bytes of data that will be referred by event handler.
   * @return      the result of the request.
   */
  public final  int put( String url, long contentLength)  
  {
    // A length other than -1 makes setUpHeaders and initiateRequest send Content-Length instead of
    // chunking the body read from events.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("URL: ").append(url == null ? "" : url).toString());
    }
    FReadUsingEvent = true;
    FDataStreams.clear();
    FRequestParameters.setContentLength( contentLength);
    int result = performRequest( 7, url);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("Result: ").append(SBStrUtils.intToStr(result)).toString());
    }
    return result;
  }

  /**
   * Sends data to the HTTP server using the PUT request method.

   * @param url            the request target.
   * @param data           a text string, sent UTF-8 encoded.
   * @return      the result of the request.
   */
  public final  int put( String url, String data)  
  {
    // The text is sent as UTF-8 from an owned memory stream; its Content-Length is the byte count,
    // not the character count.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("URL: ").append(url == null ? "" : url).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("Content: ").append(data == null ? "" : data).toString());
    }
    
    
    TElMemoryStream tmpstream = new TElMemoryStream();
    
    byte [] tmpdata =  SBStrUtils.strToUTF8(data);
    
    tmpstream.write(tmpdata, 0, tmpdata != null ? tmpdata.length : 0);
    
    SBUtils.releaseArray(new byte[][] { tmpdata });
    
    tmpstream.setPosition( 0);
    FDataStreams.clear();
    FRequestParameters.setContentLength( -1);
    FDataStreams.add_2(new TElDataStream(tmpstream, true));
    
    int result = performRequest( 7, url);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("Result: ").append(SBStrUtils.intToStr(result)).toString());
    }
    return result;
    
  }

  /**
   * Sends binary data to the HTTP server using the PUT request method.

   * @param url            the request target.
   * @param data           a binary array.
   * @return      the result of the request.
   */
  public final  int put( String url, byte [] data)  
  {
    // The array is copied into an owned stream whose size becomes the Content-Length.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("URL: ").append(url == null ? "" : url).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", "Content:");
      SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", data, 0, data != null ? data.length : 0);
    }
    TElMemoryStream tmpstream = new TElMemoryStream();
    tmpstream.write( data, 0, data != null ? data.length : 0);
    tmpstream.setPosition( 0);
    
    // remove all previous data streams
    FDataStreams.clear();
    FRequestParameters.setContentLength( -1);
    FDataStreams.add_2(new TElDataStream(tmpstream, true));
    
    int result = performRequest( 7, url);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("Result: ").append(SBStrUtils.intToStr(result)).toString());
    }
    return result;
  }

  /**
   * Sends data to the HTTP server using the PUT request method.

   * @param url            the request target.
   * @param data           a binary array to be sent.
   * @param index          specifies beginning location data is to read from.
   * @param size           specifies the number of bytes to read.
   * @return      the result of the request.
   */
  public final  int put( String url, byte [] data, int index, int size)  
  {
    
    // Only size bytes from index are copied and sent; the rest of the array is ignored.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("URL: ").append(url == null ? "" : url).toString());
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", "Content:");
      SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", data, index, size);
    }
    
    TElMemoryStream tmpstream = new TElMemoryStream();
    tmpstream.write( data, index, size);
    tmpstream.setPosition( 0);
    
    // remove all previous data streams
    FDataStreams.clear();
    FRequestParameters.setContentLength( -1);
    FDataStreams.add_2(new TElDataStream(tmpstream, true));
    
    int result = performRequest( 7, url);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", new java.lang.StringBuilder().append("Result: ").append(SBStrUtils.intToStr(result)).toString());
    }
    return result;
    
  }

  /**
   * The caller's stream is queued as is and freed once sent only when closeStream is true.
   */
  public final int put(String url, TElStream content, boolean closeStream) 
  {
    int result;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] urlText = {""};
      system.fpc_unicodestr_concat(urlText, "URL: ", url);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", 
              "Put", urlText[0]);
      if (content == null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", 
                "Put", "Content: empty");
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient",
                "Put", "Content:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient",
                "Put", content);
      };
      String[] closeText = {""};
      system.fpc_unicodestr_concat(closeText, "CloseStream: ", SBUtils.sbBoolToStr(closeStream));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", 
              "Put", closeText[0]);
    };
    FRequestParameters.setContentLength(-1L);
    FDataStreams.clear();
    FDataStreams.add_2(new TElDataStream(content, closeStream));
    result = performRequest(7, url);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] resultText = {""};
      system.fpc_unicodestr_concat(resultText, "Result: ", SBStrUtils.intToStr(result));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", 
              "Put", resultText[0]);
    };
    return result;
  }

  /**
   * Disposes every request stream, closes the connection and clears FDoReconnect, so
   * performRequest does not start another round. It is called from progress cancellations and from
   * parseHeader.
   */
  public final void cancelRequest() 
    //Use this method to dismiss the currently active HTTP request.
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", 
              "CancelRequest", "Canceling request");
    moveStreamsToSent(true, true);
    freeAfterReceiving();
    close(false);
    FDoReconnect = false;
  }

  public final String getHeaderByName(TElStringList headers, String name) 
  {
    return TElHTTPUtils.getHeaderByName(headers, name);
  }

  public final void getHeadersByName(TElStringList headers, String name, TElStringList values) 
  {
    TElHTTPUtils.getHeadersByName(headers, name, values);
  }

  public final void setHeaderByName(TElStringList headers, String name, String value) 
  {
    TElHTTPUtils.setHeaderByName(headers, name, value);
  }

  /**
   * Replaces or adds one line of the current request headers; setUpHeaders clears them at the
   * start of each request, so this only lasts within one request.
   */
  public final void setRequestHeader(String name, String value) 
    //Sets the value of a request header.
  {
    setHeaderByName(FRequestHeaders, name, value);
  }

  public final void clearRequest() 
    //Clears request headers and cookies.
  {
    FRequestHeaders.clear();
    FRequestCookies.clear();
  }

  public final void clearResponse() 
    //Clears response headers and cookies.
  {
    FResponseHeaders.clear();
    FResponseCookies.clear();
  }

  /**
   * True when the Content-Type of the last response starts with "multipart/", in any letter case.
   */
  public final boolean getIsResponseMultipart() 
  {
    boolean result;
    String HeaderStr;
    String tmpStr;
    HeaderStr = getHeaderByName(getResponseHeaders(), "Content-Type");
    result = !SBStrUtils.stringIsEmpty(HeaderStr);
    if (result)
    {
      tmpStr = SBStrUtils.stringToLower(HeaderStr);
      result = SBStrUtils.stringStartsWith(tmpStr, "multipart/");
    };

    return result;
  }

  /**
   * Parses the output stream as multipart using the response Content-Type. The stream is read from
   * position 0, and its previous position is restored. A parse happens at most once per request;
   * later calls return the cached list. An output stream must be set before the first call.
   */
  public final TElHTTPMultipartReaderList getMultipartResponse() 
    //Returns multipart response as a TElHTTPMultipartReaderList object.
  {
    TElHTTPMultipartReaderList result;
    long TmpPos;
    String HeaderStr;
    if (!FParseResponse)
    {
      result = FMultipartResponse;
      return result;
    };
    if (FMultipartResponse != null)
    {
      Object[] oldList = {FMultipartResponse};
      SBUtils.freeAndNil(oldList);
      FMultipartResponse = (TElHTTPMultipartReaderList) oldList[0];
    };
    FMultipartResponse = new TElHTTPMultipartReaderList();
    try
    {
      TmpPos = FOutputStream.getPosition();
      FOutputStream.setPosition(0);
      HeaderStr = getHeaderByName(getResponseHeaders(), "Content-Type");
      FMultipartResponse.parseStream(HeaderStr, FOutputStream);
      HeaderStr = "";
      FParseResponse = false;
      getOutputStream().setPosition(TmpPos);
    }
    catch (Throwable e)
    {
      Object[] failedList = {FMultipartResponse};
      SBUtils.freeAndNil(failedList);
      FMultipartResponse = (TElHTTPMultipartReaderList) failedList[0];
      throw e;
    };
    result = FMultipartResponse;
    return result;
  }

  /**
   * Returns false when there is no output stream or no target. A non-multipart body is copied
   * whole; a multipart body is accepted only when it has exactly one part and that part is not
   * itself multipart, and otherwise an error is thrown.
   */
  public final boolean getProcessedOutput(TElStream output) 
    //Copies the received data to the stream; a multipart response must consist of a single plain part.
  {
    boolean result;
    TElHTTPMultipartReaderList MultipartResp;
    byte[] ArrBuiltIn;
    result = (FOutputStream != null) && output != null;

    if (result)
      if (!getIsResponseMultipart())
    {
      {
        TElStream stream = FOutputStream;
        SBStreams.copyStream(stream, output, 0, SBStreams.streamSize(stream), true);
      }
    }
    else
    {
      MultipartResp = getMultipartResponse();
      if (MultipartResp.getCount() == 1 && !MultipartResp.getValuesByIndex(0).getIsMultipart())
      {
        ArrBuiltIn = MultipartResp.getValuesByIndex(0).getContent();
        output.write(ArrBuiltIn, 0, ArrBuiltIn != null ? ArrBuiltIn.length : 0);
      }
      else
        throw new EElHTTPSContentError("This format is not supported. Please use MultipartOutput property instead.");
    };

    return result;
  }

  /**
   * cancel is reset to false before the handler runs, so it is true afterwards only if the handler
   * set it.
   */
  protected final void doProgress(long current, long total, TSBBoolean cancel)
  {
    TSBBoolean.assign(false).fpcDeepCopy(cancel);
    if (FOnProgress.method.code != null)
      FOnProgress.invoke(this, current, total, cancel);
  }

  /**
   * produced starts at 0, so without a handler performExchange receives an empty block and treats
   * the body as finished.
   */
  protected final void doDynamicDataNeeded(byte[] data, int size, TSBInteger produced)
  {
    TSBInteger.assign(0).fpcDeepCopy(produced);
    if (FOnDynamicDataNeeded.method.code != null)
      FOnDynamicDataNeeded.invoke(this, data, size, produced);
  }

  /**
   * The SAML adapter can change the target URL and the follow decision first; OnRedirection then
   * sees those values and can change them again.
   */
  protected final void doRedirection(String method, TSBString path, TSBBoolean handled)
  {
    TElHTTPSClientParams params;
    if (FSAMLAdapter != null)
    {
      params = new TElHTTPSClientParams();
      try
      {
        createSAMLParams(params);
        params.setNewURL(TSBString.assign(path));
        params.setAllowRedirection(TSBBoolean.assign(handled));
        FSAMLAdapter.handleRedirection(params);
        applySAMLParams(params);
        TSBString.assign(params.getNewURL()).fpcDeepCopy(path);
        TSBBoolean.assign(params.getAllowRedirection()).fpcDeepCopy(handled);
      }
      finally
      {
        Object[] paramsHolder = {params};
        SBUtils.freeAndNil(paramsHolder);
      }
    };
    if (FOnRedirection.method.code != null)
      FOnRedirection.invoke(this, method, path, handled);
  }

  /**
   * Handler exceptions go to defaultExceptionHandler and are rethrown only when it says so;
   * doReceivingHeaders below follows the same rule.
   */
  protected final void doPreparedHeaders(TElStringList headers)
  {
    if (FOnPreparedHeaders.method.code != null)
    {
      try
      {
        FOnPreparedHeaders.invoke(this, headers);
      }
      catch (Exception ex)
      {
        if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
          throw ex;
      }
    }
  }

  protected final void doReceivingHeaders(TElStringList headers)
  {
    if (FOnReceivingHeaders.method.code != null)
    {
      try
      {
        FOnReceivingHeaders.invoke(this, headers);
      }
      catch (Exception ex)
      {
        if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
          throw ex;
      }
    }
  }

  /**
   * Rebuilds FRequestHeaders from the request parameters for one request. Authorization prefers an
   * explicit value, then an OAuth2 Bearer token taken from the password, then Basic from the
   * current credentials; the custom headers of the parameters are merged last.
   */
  protected final void setUpHeaders() 
  {
    String TmpStr;
    FRequestHeaders.clear();
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getAccept()))
      setRequestHeader("Accept", FRequestParameters.getAccept());
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getAcceptCharset()))
      setRequestHeader("Accept-Charset", FRequestParameters.getAcceptCharset());
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getAcceptLanguage()))
      setRequestHeader("Accept-Language", FRequestParameters.getAcceptLanguage());
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getContentType()))
      if (FRequestMethod == 0 || FRequestMethod == 2 || FRequestMethod == 7)
        setRequestHeader("Content-Type", FRequestParameters.getContentType());
    if (FRequestParameters.getContentLength() != -1)
      setRequestHeader("Content-Length", SBStrUtils.intToStr(FRequestParameters.getContentLength()));
    if (FRequestParameters.getContentRangeStart() >= 0 && FRequestParameters.getContentRangeEnd() > 0)
    {
      String[] rangeText = {""};
      system.fpc_unicodestr_concat_multi(rangeText, new String[]{"bytes ", SBStrUtils.intToStr(FRequestParameters.getContentRangeStart()), 
                "-", 
                SBStrUtils.intToStr(FRequestParameters.getContentRangeEnd()), 
                "/"});
      TmpStr = rangeText[0];
      if (FRequestParameters.getContentRangeFullSize() != -1)
        TmpStr += SBStrUtils.intToStr(FRequestParameters.getContentRangeFullSize());
      else
        TmpStr += "*";
      setRequestHeader("Content-Range", TmpStr);
    };
    if (FRequestParameters.getDate().getTime() != 0)
      setRequestHeader("Date", TElHTTPUtils.dateTimeToHTTPTime(FRequestParameters.getDate()));
    // Without an explicit host, a non-default port is appended: port 8080 over plain HTTP gives
    // "h:8080", while 443 with TLS enabled gives "h" alone.
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getHost()))
      setRequestHeader("Host", FRequestParameters.getHost());
    else
      if ((!getEnabled() && FTargetPort != 80) || (getEnabled() && FTargetPort != 443))
      {
        String[] hostText = {""};
        system.fpc_unicodestr_concat_multi(hostText, new String[]{FTargetHost, ":", SBStrUtils.intToStr(FTargetPort)});
        setRequestHeader("Host", hostText[0]);
      }
    else
      setRequestHeader("Host", FTargetHost);
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getFrom()))
      setRequestHeader("From", FRequestParameters.getFrom());
    String authorization = FRequestParameters.getAuthorization();
    if ((authorization == null ? 0 : authorization.length()) != 0)
      setRequestHeader("Authorization", FRequestParameters.getAuthorization());
    else
      if (FUseOAuth2 && !SBStrUtils.stringIsEmpty(FRequestParameters.getPassword()))
      {
        String[] bearerText = {""};
        system.fpc_unicodestr_concat(bearerText, "Bearer ", FRequestParameters.getPassword());
        setRequestHeader("Authorization", bearerText[0]);
      }
    else
      if ((FCurUsername == null ? 0 : FCurUsername.length()) != 0 || (FCurPassword == null ? 0 : FCurPassword.length()) != 0)
      {
        // with NTLM or Digest, Basic credentials are sent only once FBasicStep is set
        if (!FNTLMAuth && !FDigestAuth || FBasicStep != 0)
        {
          // Basic credentials are base64 of "user:password", so user a with password b is sent as
          // "Basic YTpi".
          String[] basicText = {""};
          system.fpc_unicodestr_concat(basicText, "Basic ", encodeUsername(FCurUsername, FCurPassword));
          setRequestHeader("Authorization", basicText[0]);
        }
      };

    // Basic proxy credentials are added only for proxy mode 1 and when a proxy username is set.
    if (!SBStrUtils.stringIsEmpty(FHTTPProxyUsername) && getUseHTTPProxy() && FHTTPProxyAuthentication 
            == 1)
    {
      String[] proxyText = {""};
      system.fpc_unicodestr_concat(proxyText, "Basic ", encodeUsername(FHTTPProxyUsername, FHTTPProxyPassword));
      setRequestHeader("Proxy-Authorization", proxyText[0]);
    }
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getReferer()))
      setRequestHeader("Referer", FRequestParameters.getReferer());
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getUserAgent()))
      setRequestHeader("User-Agent", FRequestParameters.getUserAgent());
    else
      setRequestHeader("User-Agent", SBHTTPSClient.httpGetUserAgent());
    if (getUseCompression())
      setRequestHeader("Accept-Encoding", "gzip, deflate");
    // The setter changes the stored policy, so later requests keep kapPreferKeepAlive even after
    // these schemes are turned off.
    if (FNTLMAuth || FDigestAuth || FKerberosAuth)
      setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getConnection()))
      setRequestHeader("Connection", FRequestParameters.getConnection());
    else
    {
      switch (FKeepAlivePolicy.fpcOrdinal())
      {
        case 0 : 
          // An explicit Connection value in the request parameters bypasses this block. Otherwise
          // ordinal 0 asks for keep-alive on any version whose ordinal is not 0 and for close on
          // the other.
          if (FVersion.fpcOrdinal() != 0)
          {
            setRequestHeader("Connection", "keep-alive");
            FCurrentKeepAlive = true;
          }
          else
          {
            setRequestHeader("Connection", "Close");
            FCurrentKeepAlive = false;
          };
        break;
        case 1 : 
          setRequestHeader("Connection", "keep-alive");
          FCurrentKeepAlive = true;
        break;
        case 2 : 
          // no header; keep-alive follows the protocol version
          if (FVersion.fpcOrdinal() != 0)
            FCurrentKeepAlive = true;
          else
            FCurrentKeepAlive = false;
        // Ordinal 2 sends no Connection header at all and relies on the version default.
        break;
        case 3 : 
          setRequestHeader("Connection", "Close");
          FCurrentKeepAlive = false;
        break;
      }; /* case */
    };
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getIfMatch()))
      setRequestHeader("If-Match", FRequestParameters.getIfMatch());
    if (!SBStrUtils.stringIsEmpty(FRequestParameters.getIfNoneMatch()))
      setRequestHeader("If-None-Match", FRequestParameters.getIfNoneMatch());
    if (FRequestParameters.getCustomHeaders().getCount() > 0)
      TElHTTPUtils.mergeHeaders(FRequestParameters.getCustomHeaders(), FRequestHeaders);
  }

    /**
     * The class implements the HTTPS (SSL-secured HTTP) protocol client.
     */
    protected final String encodeUsername(String username, String pwd) {
        // Returns base64 of "username:pwd" without line breaks; with "a" and "b" that is "YTpi".
        String[] res = new String[]{""};
        system.fpc_unicodestr_concat_multi(res, new String[]{username, ":", pwd});
        return (SBEncoding.base64EncodeString(res[0], false));
    }

    /**
     * Delivers decoded body bytes to the SAML adapter, the OnData event and the output stream, in
     * that order. It then counts them and reports progress, cancelling the request if the handler
     * asks. Bytes are dropped while FSkipData is set or when a redirection body is suppressed.
     */
    protected final void handleReadyData(byte[] buf) {
        TSBBoolean cancel = new TSBBoolean();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleReadyData", "Buf:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleReadyData", buf, 0, (buf != null) ? (buf.length) : (0));
        }
        cancel = TSBBoolean.assign(false);
        if (!FSkipData) {
            if (FSuppressRedirectionContent) {
                if ((FServerStatusCode == 301 || FServerStatusCode == 302 || FServerStatusCode == 303 || FServerStatusCode == 307 || FServerStatusCode == 308)) {
                    return;
                }
            }
            if (FSAMLAdapter != null) {
                FSAMLAdapter.handleReadyData(buf);
            }
            if (FOnData.method.code != null) {
                FOnData.invoke(this, buf);
            }
            if (FOutputStream != null) {
                FOutputStream.write(buf, 0, (buf != null) ? (buf.length) : (0));
            }
            FDownloaded = FDownloaded + ((buf != null) ? (buf.length) : (0));
            doProgress(FContentLength, FDownloaded, cancel);
            if (TSBBoolean.assign(cancel)) {
                cancelRequest();
            }
        }
    }

    /**
     * Cleans up after a lost connection and decides whether the document ended normally;
     * if not, the error code is stored in CloseCode[0].
     */
    public static final void handleConnCloseException(ExchangeState AState, Exception e, int errorcode, int[] CloseCode) {
        // ReqWithBody is false for HEAD, PUT and OPTIONS, whose responses have no body to finish.
        // A close counts as a normal end when the connection is not kept alive and no known-length
        // body is pending, or when keep-alive had a body-less response already parsed. When the
        // close comes in the middle of a kept-alive or known-length body, it is accepted only if a
        // reconnect to a relocation is pending.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, AState.owner.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformExchange", e);
        }
        if (((AState.owner.FRequestMethod == 3) || (AState.owner.FRequestMethod == 7) || (AState.owner.FRequestMethod == 4))) {
            AState.ReqWithBody = false;
        } else {
            AState.ReqWithBody = true;
        }
        if ((AState.owner.FCurrentKeepAlive || ((AState.owner.FContentLength != -1L) && AState.ReqWithBody)) && !(AState.owner.FCurrentKeepAlive && !AState.ReqWithBody && AState.owner.FHeaderParsed)) {
            if (AState.owner.FDoReconnect && (((AState.owner.FRelocationURL == null) ? (0) : (AState.owner.FRelocationURL.length())) != 0)) {
                AState.CloseOK = true;
            } else {
                AState.CloseOK = false;
            }
        } else {
            AState.CloseOK = true;
        }
        // A normal end finishes the document as handleIncomingData would: steps reset,
        // OnDocumentEnd fired if the document began.
        if (AState.CloseOK) {
            AState.owner.FEndOfDocument = true;
            AState.owner.FNTLMStep = 0;
            AState.owner.FDigestStep = 0;
            AState.owner.FBasicStep = 0;
            AState.owner.FNegotiateStep = 0;
            if (AState.owner.FDocumentStarted) {
                AState.owner.doDocumentEnd();
            }
            AState.owner.FDocumentStarted = false;
        }
        // Streams survive only for a redirection resend; in every case the connection is closed,
        // and the error code is reported only when the document did not end normally.
        if (!AState.owner.FIntoDataRedirection) {
            AState.owner.moveStreamsToSent(true, true);
        }
        AState.owner.freeAfterReceiving();
        AState.owner.close(true);
        if (!AState.owner.FEndOfDocument) {
            CloseCode[0] = errorcode;
        }
    }

    /**
     * Sends the queued request streams and receives the response on the current connection. It
     * returns 0 when the document ends normally, an error code from the lost connection, or
     * 0x12001 when the message loop fails. When a redirection kept the body, the sent streams are
     * queued again before returning.
     */
    protected final int performExchange() {
        int result = 0;
        byte[] res = new byte[0];
        TSBInteger IntLen = new TSBInteger();
        TSBBoolean cancel = new TSBBoolean();
        int rc;
        byte[] b;
        int toBeSent;
        long Chunks;
        boolean Finished;
        boolean Failure;
        int Errc;
        boolean Synched;
        byte[] InBuf;
        int Start;
        byte[] OutBuf;
        int WaitTime;
        java.util.Date startt;
        ExchangeState state = new ExchangeState();
        state.hiddenCloseOK = false;
        state.hiddenReqWithBody = false;
        state.owner = this;
        cancel = TSBBoolean.assign(false);
        IntLen = TSBInteger.assign(0);
        res = SBUtils.emptyArray();
        // One buffer of the send buffer size is reused for every piece of request data read from
        // the streams.
        res = (byte[])system.fpc_setlength_dynarr_generic(res, new byte[state.owner.getSendBufferSize()], false, true);
        b = res;
        try {
            toBeSent = 0;
            rc = 0;
            state.owner.FLastOpTick = (int)(SBDateUtils.getTickCount());
            Failure = false;
            Errc = 0;
            Chunks = 0;
            Finished = false;
            Synched = false;
            WaitTime = 0;
            // An initial progress event reports the total to upload; cancelling here stops the
            // request before anything is sent.
            state.owner.doProgress(state.owner.FToUpload, 0, cancel);
            if (TSBBoolean.assign(cancel)) {
                state.owner.cancelRequest();
                return result;
            }
            while (!(state.owner.FEndOfDocument)) {
                if (state.owner.doMessageLoop(true)) {
                    if (state.owner.FEndOfDocument) {
                        break;
                    }
                } else {
                    return 0x12001;
                }
                // After a 101 upgrade the connection belongs to the WebSocket client, so this loop
                // stops reading.
                if (state.owner.FHeaderParsed && (state.owner.FServerStatusCode == 101)) {
                    break;
                }
                // After the first stream is sent, each pass asks the event for the next block and
                // queues it as a stream. A block of 0 bytes sets Synched, marking the end of the
                // body.
                if ((state.owner.FReadUsingEvent && Chunks != 0) && !Synched) {
                    state.owner.doDynamicDataNeeded(b, (b != null) ? (b.length) : (0), IntLen);
                    Synched = TSBInteger.equal(IntLen, 0);
                    TElMemoryStream mem = new TElMemoryStream();
                    if (TSBInteger.greater(IntLen, 0)) {
                        mem.write(b, 0, TSBInteger.assign(IntLen));
                        mem.setPosition(0);
                    }
                    state.owner.FDataStreams.add(new TElDataStream(mem, true));
                }
                try {
                    if ((state.owner.FDataStreams.getCount() > 0) && !Failure) {
                        // During an authentication handshake only the first stream, the request
                        // head, is sent.
                        if (!state.owner.FMoreAuth || Chunks == 0) {
                            if (!state.owner.FChunkedReq) {
                                // A piece is bounded by the free buffer space and, for non-chunked
                                // bodies, by what the current stream has left.
                                rc = (int)(SBUtils.min(state.owner.getSendBufferSize() - toBeSent, SBStreams.streamSize(((TElDataStream)(state.owner.FDataStreams.getItem(0))).getStream()) - ((TElDataStream)(state.owner.FDataStreams.getItem(0))).getStream().getPosition()));
                            } else {
                                rc = state.owner.getSendBufferSize() - toBeSent;
                            }
                            rc = ((TElDataStream)(state.owner.FDataStreams.getItem(0))).getStream().read(b, toBeSent, rc);
                            toBeSent += rc;
                            // A fully read stream moves to the sent list, and Chunks counts
                            // completed streams.
                            if (SBStreams.streamPosition(((TElDataStream)(state.owner.FDataStreams.getItem(0))).getStream()) == SBStreams.streamSize(((TElDataStream)(state.owner.FDataStreams.getItem(0))).getStream())) {
                                state.owner.moveStreamsToSent(false, false);
                                Chunks++;
                                Finished = true;
                            }
                            // keep filling the buffer while more data is pending and nothing forces a send
                            if ((state.owner.FDataStreams.getCount() > 0) && !state.owner.FMoreAuth && (state.owner.getSendBufferSize() > toBeSent) && !state.owner.FUsing100Continue && !(state.owner.FChunkedReq && Synched)) {
                                // Skipping the send here lets several small streams share one
                                // network write.
                                continue;
                            }
                            try {
                                // Chunk framing and request compression apply only once more than
                                // one stream has completed, so the buffer with the head goes out
                                // unframed. The final chunk is written when the queue is empty and
                                // the event has signalled the end.
                                if (state.owner.FChunkedReq && (Chunks > 1)) {
                                    if ((state.owner.getUseCompression() && (state.owner.FRequCompressedProcessor.getDeflated() || state.owner.FRequCompressedProcessor.getGzipped())) && (toBeSent > 0)) {
                                        InBuf = state.owner.FRequCompressedProcessor.encodeData(b, 0, toBeSent);
                                        Start = ((InBuf != null) ? (InBuf.length) : (0));
                                    } else {
                                        InBuf = b;
                                        Start = toBeSent;
                                    }
                                    if ((state.owner.FDataStreams.getCount() == 0) && Synched) {
                                        OutBuf = state.owner.FReqChunkedProcessor.encodeLastData(InBuf, 0, Start);
                                    } else {
                                        OutBuf = state.owner.FReqChunkedProcessor.encodeData(InBuf, 0, Start);
                                    }
                                    rc = ((OutBuf != null) ? (OutBuf.length) : (0));
                                } else {
                                    OutBuf = b;
                                    rc = toBeSent;
                                }
                                // OnSendData sees each piece just before it is written; buffers
                                // created by the chunk encoder are released afterwards.
                                if (rc > 0) {
                                    state.owner.doSendData(OutBuf, 0, rc);
                                    state.owner.sendData(OutBuf, 0, rc);
                                    if (b != OutBuf) {
                                        byte[][] arr = new byte[][]{OutBuf};
                                        system.fpc_initialize_array_dynarr(arr, 0);
                                        arr[0] = OutBuf;
                                        SBUtils.releaseArray(arr);
                                    }
                                    state.owner.FDataSentInRequest = true;
                                    state.owner.FUploaded = state.owner.FUploaded + rc;
                                    state.owner.doProgress(state.owner.FToUpload, state.owner.FUploaded, cancel);
                                    if (TSBBoolean.assign(cancel)) {
                                        state.owner.cancelRequest();
                                    }
                                }
                                toBeSent = 0;
                            } catch (EObnoRixError ee) {
                                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, state.owner.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformExchange", ee);
                                }
                                Errc = ee.getErrorCode();
                                Failure = true;
                            } catch (Exception ee) {
                                if (SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())) {
                                    throw ee;
                                }
                                Failure = true;
                            }
                            // wait for the server's 100-Continue reply
                            if (state.owner.FUsing100Continue) {
                                // Waits for 100 Continue while the socket timeout allows, with 0
                                // meaning no limit; WaitTime accumulates the milliseconds spent,
                                // and each poll waits up to 200 ms for data.
                                while (!(state.owner.F100ContinueReceived) && (((state.owner.getSocketTimeout() > WaitTime) || (state.owner.getSocketTimeout() == 0)))) {
                                    startt = SBDateUtils.utcNow();
                                    if (!state.owner.doMessageLoop(true)) {
                                        throw new EElSSLClientConnectionLostError(0x12001, "");
                                    }
                                    if ((!state.owner.FSocket.canReceive(200))) {
                                        if (Failure) {
                                            throw new EElSSLClientConnectionLostError(Errc, "");
                                        }
                                    } else {
                                        state.owner.FClient.dataAvailable();
                                    }
                                    WaitTime += Math.round(SBDateUtils.utcNow().getTime() - startt.getTime() + 0.5F);
                                }
                            }
                            // The request is complete when no streams remain and event-supplied
                            // data has ended. Body bytes that arrived with the header are then
                            // decoded by calling handleIncomingData with an empty block.
                            if ((state.owner.FDataStreams.getCount() == 0) && (!state.owner.FReadUsingEvent || Synched)) {
                                state.owner.dataRequestSent();
                                state.owner.FConnStage = TSBHTTPClientConnStage.csResponse;
                                if (state.owner.FHeaderParsed) {
                                    state.owner.handleIncomingData(state.owner.FClient, SBUtils.emptyArray());
                                }
                            }
                        }
                    }
                    // Reads available data through the base client, which calls
                    // handleIncomingData; a pending send failure surfaces here as a lost
                    // connection.
                    if (!state.owner.FSocket.canReceive(((state.owner.FConnStage.fpcOrdinal() == 2) ? (200) : (0)))) {
                        if (Failure) {
                            throw new EElSSLClientConnectionLostError(Errc, "");
                        }
                    } else {
                        state.owner.FClient.dataAvailable();
                    }
                } catch (EElSocketClientConnectionLostError e) {
                    int[] CloseCode = new int[]{Errc};
                    handleConnCloseException(state, e, e.getErrorCode(), CloseCode);
                    Errc = CloseCode[0];
                    break;
                } catch (EElSSLClientConnectionLostError e) {
                    int[] CloseCode = new int[]{Errc};
                    handleConnCloseException(state, e, e.getErrorCode(), CloseCode);
                    Errc = CloseCode[0];
                    break;
                } catch (Exception e) {
                    state.owner.moveStreamsToSent(true, true);
                    state.owner.freeAfterReceiving();
                    state.owner.close(true);
                    throw e;
                }
            }
            // After a redirection that kept the body, the streams are queued again without their
            // old head for the next round.
            if (!state.owner.FIntoDataRedirection) {
                return Errc;
            }
            state.owner.returnSentStreams();
            return Errc;
        } finally {
            // The send buffer is released on every exit, including exceptions.
            byte[][] arr = new byte[][]{b};
            system.fpc_initialize_array_dynarr(arr, 0);
            arr[0] = b;
            SBUtils.releaseArray(arr);
        }
    }

    /**
     * Clears Digest, Basic and Negotiate progress and both challenge lists before a new call, so
     * challenges from an earlier request are not answered again.
     */
    protected final void resetAuth() {
        FDigestStep = 0;
        FBasicStep = 0;
        FNegotiateStep = 0;
        FMoreAuth = false;
        FSkipData = false;
        this.getAuthorizationRequest().clear();
        this.getProxyAuthRequest().clear();
    }

    /**
     * Copies the given request parameters into the client's request parameters.
     */
    public final void setRequestParameters(TElHTTPRequestParams parameters) {
        // Copies the values of parameters into this client's own instance; the argument stays
        // owned by the caller.
        FRequestParameters.assign(parameters);
    }

    /**
     * Handles unsupported transfer encoding.
     * Internal method.
     */
    protected final void doUnsupportedTransferEncoding(String scheme, TSBHTTPEncodingProcessorRef encoding, TSBBoolean success) {
        // The event's invoke gives the handler its own copy of the encoding reference and copies
        // the processor it sets back.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoUnsupportedTransferEncoding", "Encoding: " + scheme);
        }
        if (FOnUnsupportedTransferEncoding.method.code != null) {
            FOnUnsupportedTransferEncoding.invoke(this, scheme, encoding, success);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoUnsupportedTransferEncoding", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Called once the whole request has been sent.
     * Internal method.
     */
    protected final void dataRequestSent() {
    }

    /**
     * Empty here; it is called by cancelRequest, handleConnCloseException and the error paths of
     * performExchange after the streams are disposed.
     */
    protected final void freeAfterReceiving() {
    }

    /**
     * Returns whether the '#' character is allowed in the request URL.
     */
    public boolean getAllowHashSignInURL() {
        return FAllowHashSignInURL;
    }

    /**
     * Returns whether authorization information is re-submitted after a redirection.
     */
    public boolean getAuthStickToLastURL() {
        return FAuthStickToLastURL;
    }

    /**
     * Returns the live FDoAuthor list, which parseHeader fills with WWW-Authenticate values;
     * getProxyAuthRequest does the same for FPDoAuthor.
     */
    protected TElStringList getAuthorizationRequest() {
        return FDoAuthor;
    }

    /**
     * Returns the size of the data returned by the server in this request.
     * Corresponds to the "Content-Length" header.
     */
    public long getContentLength() {
        // -1 while the response length is unknown or before any header was parsed.
        return FContentLength;
    }

    /**
     * The cookie manager object that handles incoming cookies and sends back
     * proper cookies to the server.
     */
    public TElCookieManager getCookieManager() {
        return FCookieManager;
    }

    /**
     * The time provided by the server via the "Date" HTTP header.
     */
    public java.util.Date getDate() {
        return FDate;
    }

    /**
     * If this property is True, NTLM is used for HTTP authentication even when Negotiate authentication is switched on.
     */
    public boolean getForceNTLMAuth() {
        return FForceNTLMAuth;
    }

    /**
     * The authentication method to be used with the HTTP proxy server.
     */
    public int getHTTPProxyAuthentication() {
        return FHTTPProxyAuthentication;
    }

    /**
     * The host name of the HTTP proxy server.
     */
    public String getHTTPProxyHost() {
        return FHTTPProxyHost;
    }

    /**
     * The password to be used when connecting to an HTTP proxy server.
     */
    public String getHTTPProxyPassword() {
        return FHTTPProxyPassword;
    }

    /**
     * The port number to be used when connecting to an HTTP proxy server.
     */
    public int getHTTPProxyPort() {
        return FHTTPProxyPort;
    }

    /**
     * Additional headers that accompany the requests sent to the proxy.
     */
    public TElStringList getHTTPProxyRequestHeaders() {
        return FHTTPProxyRequestHeaders;
    }

    /**
     * The username for the HTTP proxy server.
     */
    public String getHTTPProxyUsername() {
        return FHTTPProxyUsername;
    }

    /**
     * The HTTP version to be used by the client.
     */
    public TSBHTTPVersion getHTTPVersion() {
        return FVersion;
    }

	/**
	 * This class implements the client-side of HTTP and HTTPS protocols.
	 *
	 */
	public boolean getIgnoreUnknownTransferEncodings() {
		return FIgnoreUnknownTransferEncodings;
	}

	/**
	 * Returns the stored policy, which setUpHeaders may have switched to kapPreferKeepAlive.
	 */
	public TSBHTTPKeepAlivePolicy getKeepAlivePolicy() {
		TSBHTTPKeepAlivePolicy kapStandardDefined = TSBHTTPKeepAlivePolicy.kapStandardDefined;
		return FKeepAlivePolicy;
	}

	public int getMaxRedirections() {
		return FMaxRedirections;
	}

	/**
	 * Event getters return copies, so changing the returned object does not change the handler;
	 * use the setters to replace a handler.
	 */
	public TSBHTTPBeforeWebSocketClientUsedEvent getOnBeforeWebSocketClientUsed() {
		TSBHTTPBeforeWebSocketClientUsedEvent event = new TSBHTTPBeforeWebSocketClientUsedEvent();
		FOnBeforeWebSocketClientUsed.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPCookieEvent getOnCookie() {
		TSBHTTPCookieEvent event = new TSBHTTPCookieEvent();
		FOnCookie.fpcDeepCopy(event);
		return event;
	}

	public TSBDataEvent getOnData() {
		TSBDataEvent event = new TSBDataEvent();
		FOnData.fpcDeepCopy(event);
		return event;
	}

	public TNotifyEvent getOnDocumentBegin() {
		TNotifyEvent event = new TNotifyEvent();
		FOnDocumentBegin.fpcDeepCopy(event);
		return event;
	}

	public TNotifyEvent getOnDocumentEnd() {
		TNotifyEvent event = new TNotifyEvent();
		FOnDocumentEnd.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPDynamicDataNeededEvent getOnDynamicDataNeeded() {
		TSBHTTPDynamicDataNeededEvent event = new TSBHTTPDynamicDataNeededEvent();
		FOnDynamicDataNeeded.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPHeadersEvent getOnPreparedHeaders() {
		TSBHTTPHeadersEvent event = new TSBHTTPHeadersEvent();
		FOnPreparedHeaders.fpcDeepCopy(event);
		return event;
	}

	public TSBProgressEvent getOnProgress() {
		TSBProgressEvent event = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPHeadersEvent getOnReceivingHeaders() {
		TSBHTTPHeadersEvent event = new TSBHTTPHeadersEvent();
		FOnReceivingHeaders.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPRedirectionEvent getOnRedirection() {
		TSBHTTPRedirectionEvent event = new TSBHTTPRedirectionEvent();
		FOnRedirection.fpcDeepCopy(event);
		return event;
	}

	public TSBDataEvent getOnSendData() {
		TSBDataEvent event = new TSBDataEvent();
		FOnSendData.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPUnsupportedTransferEncoding getOnUnsupportedTransferEncoding() {
		TSBHTTPUnsupportedTransferEncoding encoding = new TSBHTTPUnsupportedTransferEncoding();
		FOnUnsupportedTransferEncoding.fpcDeepCopy(encoding);
		return encoding;
	}

	public TSBHTTPWebSocketConnectionEstablishedEvent getOnWebSocketConnectionEstablished() {
		TSBHTTPWebSocketConnectionEstablishedEvent event = new TSBHTTPWebSocketConnectionEstablishedEvent();
		FOnWebSocketConnectionEstablished.fpcDeepCopy(event);
		return event;
	}

	/**
	 * The stream to save incoming response body to.
	 *
	 */
	public TElStream getOutputStream() {
		return FOutputStream;
	}

	protected TElStringList getProxyAuthRequest() {
		return FPDoAuthor;
	}

	/**
	 * Whether gzip compression is used when making requests.
	 *
	 */
	public boolean getRequestCompressionGZip() {
		return FRequestCompressionGZip;
	}

	/**
	 * Controls request body compression level.
	 *
	 */
	public int getRequestCompressionLevel() {
		return FRequestCompressionLevel;
	}

	/**
	 * List of cookies to be sent in the requests.
	 *
	 */
	public TElStringList getRequestCookies() {
		return FRequestCookies;
	}

	/**
	 * Request headers.
	 *
	 */
	public TElStringList getRequestHeaders() {
		return FRequestHeaders;
	}

	/**
	 * Request parameters.
	 *
	 */
	public TElHTTPRequestParams getRequestParameters() {
		return FRequestParameters;
	}

	/**
	 * The list of cookies returned with the last request.
	 *
	 */
	public TElStringList getResponseCookies() {
		return FResponseCookies;
	}

	/**
	 * Response headers.
	 *
	 */
	public TElStringList getResponseHeaders() {
		return FResponseHeaders;
	}

	/**
	 * Specifies the custom SAML adapter.
	 *
	 */
	public TElCustomSAMLAdapter getSAMLAdapter() {
		return FSAMLAdapter;
	}

	/**
	 * Indicates whether the connection is HTTPS (true), or HTTP (false).
	 *
	 */
	public boolean getSSLEnabled() {
		return FSSLEnabled;
	}

	/**
	 * The size of data buffer used in a single OnSendData event call.
	 *
	 */
	public int getSendBufferSize() {
		return FSendBufferSize;
	}

	/**
	 * The reason phrase, returned by the last request.
	 *
	 */
	public String getServerReasonPhrase() {
		return FServerReasonPhrase;
	}

	/**
	 * The status code, returned by the last request.
	 *
	 */
	public int getServerStatusCode() {
		return FServerStatusCode;
	}

	/**
	 * When set to true, HTTP/HTTPS client won't parse response body if redirection headers are received.
	 *
	 */
	public boolean getSuppressRedirectionContent() {
		return FSuppressRedirectionContent;
	}

	/**
	 * Whether the client sends an Expect: 100-continue header.
	 *
	 */
	public boolean getUse100Continue() {
		return FUse100Continue;
	}

	/**
	 * If set to true, the client will attempt to request compressed data for all requests.
	 *
	 */
	public boolean getUseCompression() {
		return FUseCompression;
	}

	/**
	 * Specifies whether Digest authentication is used.
	 *
	 */
	public boolean getUseDigestAuth() {
		return FDigestAuth;
	}

	/**
	 * Determines whether an HTTP proxy is used or not.
	 *
	 */
	public boolean getUseHTTPProxy() {
		return FUseHTTPProxy;
	}

	/**
	 * Use this property to enable or disable Kerberos authentication.
	 *
	 */
	public boolean getUseKerberosAuth() {
		return FKerberosAuth;
	}

	/**
	 * Specifies whether NTLM authentication is used.
	 *
	 */
	public boolean getUseNTLMAuth() {
		return FNTLMAuth;
	}

	/**
	 * Determines whether the connection will use an OAuth2 access token.
	 *
	 */
	public boolean getUseOAuth2() {
		return FUseOAuth2;
	}

	public void setAllowHashSignInURL(boolean allow) {
		FAllowHashSignInURL = allow;
	}

	public void setAuthStickToLastURL(boolean stick) {
		FAuthStickToLastURL = stick;
	}

	/**
	 * Only the reference is stored; the manager is not freed by this client and may be shared with
	 * other clients.
	 */
	public final void setCookieManager(TElCookieManager manager) {
		if (FCookieManager != manager) {
			this.FCookieManager = manager;
		}
	}

	public void setForceNTLMAuth(boolean force) {
		FForceNTLMAuth = force;
	}

	/**
	 * Authentication type used with the HTTP proxy server.
	 *
	 */
	public void setHTTPProxyAuthentication(int authentication) {
		FHTTPProxyAuthentication = authentication;
	}

	/**
	 * Defines the host for the HTTP proxy connection (if used).
	 *
	 */
	public void setHTTPProxyHost(String host) {
		FHTTPProxyHost = host;
	}

	/**
	 * Defines the password used to authenticate with an HTTP proxy.
	 *
	 */
	public void setHTTPProxyPassword(String password) {
		FHTTPProxyPassword = password;
	}

	/**
	 * Defines the port for the HTTP proxy connection (if used).
	 * Values outside 1..65535 are ignored.
	 *
	 */
	public final void setHTTPProxyPort(int port) {
		if (port != FHTTPProxyPort && port > 0 && port < 65536) {
			this.FHTTPProxyPort = port;
		}
	}

	/**
	 * Defines the username to use when authenticating with an HTTP proxy.
	 *
	 */
	public void setHTTPProxyUsername(String username) {
		FHTTPProxyUsername = username;
	}

	/**
	 * Sets the HTTP protocol version used for requests.
	 *
	 */
	public void setHTTPVersion(TSBHTTPVersion version) {
		FVersion = version;
	}

	/**
	 * Specifies whether unknown transfer encodings are ignored.
	 *
	 */
	public void setIgnoreUnknownTransferEncodings(boolean ignore) {
		FIgnoreUnknownTransferEncodings = ignore;
	}

	/**
	 * Defines the KeepAlive policy of the client.
	 *
	 */
	public void setKeepAlivePolicy(TSBHTTPKeepAlivePolicy policy) {
		FKeepAlivePolicy = policy;
	}

	/**
	 * Number of times the client will follow one redirection after another.
	 * Values below -1 are ignored.
	 *
	 */
	public final void setMaxRedirections(int count) {
		if (count != FMaxRedirections && count >= -1) {
			this.FMaxRedirections = count;
		}
	}

	/**
	 * Raised before a WebSocket client is used.
	 *
	 */
	public void setOnBeforeWebSocketClientUsed(TSBHTTPBeforeWebSocketClientUsedEvent event) {
		// Event setters copy the given handler into the client's own event object, so later
		// changes to the argument have no effect.
		event.fpcDeepCopy(this.FOnBeforeWebSocketClientUsed);
	}

	/**
	 * Raised when a cookie is received with a response from HTTP/HTTPS server.
	 *
	 */
	public void setOnCookie(TSBHTTPCookieEvent event) {
		event.fpcDeepCopy(this.FOnCookie);
	}

	/**
	 * Used to pass the server response body to the application.
	 *
	 */
	public void setOnData(TSBDataEvent event) {
		event.fpcDeepCopy(this.FOnData);
	}

	/**
	 * Raised when the client is about to start processing a new HTTP/HTTPS document.
	 *
	 */
	public void setOnDocumentBegin(TNotifyEvent event) {
		event.fpcDeepCopy(this.FOnDocumentBegin);
	}

	/**
	 * Raised when the data from an HTTP/HTTPS document has been fully processed.
	 *
	 */
	public void setOnDocumentEnd(TNotifyEvent event) {
		event.fpcDeepCopy(this.FOnDocumentEnd);
	}

	/**
	 * Raised when request body data is needed.
	 *
	 */
	public void setOnDynamicDataNeeded(TSBHTTPDynamicDataNeededEvent event) {
		event.fpcDeepCopy(this.FOnDynamicDataNeeded);
	}

	/**
	 * Raised when client has finished preparing headers to be sent to server.
	 *
	 */
	public void setOnPreparedHeaders(TSBHTTPHeadersEvent event) {
		event.fpcDeepCopy(this.FOnPreparedHeaders);
	}

	/**
	 * Allows monitoring the progress of the connection.
	 *
	 */
	public void setOnProgress(TSBProgressEvent event) {
		event.fpcDeepCopy(this.FOnProgress);
	}

	/**
	 * Raised when client has received headers from server.
	 *
	 */
	public void setOnReceivingHeaders(TSBHTTPHeadersEvent event) {
		event.fpcDeepCopy(this.FOnReceivingHeaders);
	}

	/**
	 * Raised when a redirection is received from server.
	 *
	 */
	public void setOnRedirection(TSBHTTPRedirectionEvent event) {
		event.fpcDeepCopy(this.FOnRedirection);
	}

	/**
	 * Used to get the request body from application.
	 *
	 */
	public void setOnSendData(TSBDataEvent event) {
		event.fpcDeepCopy(this.FOnSendData);
	}

	/**
	 * Raised when server's response contains an unsupported transfer encoding.
	 *
	 */
	public void setOnUnsupportedTransferEncoding(TSBHTTPUnsupportedTransferEncoding encoding) {
		encoding.fpcDeepCopy(this.FOnUnsupportedTransferEncoding);
	}

	/**
	 * Raised when a WebSocket connection has been established.
	 *
	 */
	public void setOnWebSocketConnectionEstablished(TSBHTTPWebSocketConnectionEstablishedEvent event) {
		event.fpcDeepCopy(this.FOnWebSocketConnectionEstablished);
	}

	/**
	 * Set this setting to true to enable gzip compression when making requests.
	 *
	 */
	public void setRequestCompressionGZip(boolean gzip) {
		FRequestCompressionGZip = gzip;
	}

	/**
	 * Controls request body compression level.
	 *
	 */
	public void setRequestCompressionLevel(int level) {
		FRequestCompressionLevel = level;
	}

	/**
	 * Specifies the custom SAML adapter.
	 *
	 */
	public void setSAMLAdapter(TElCustomSAMLAdapter adapter) {
		FSAMLAdapter = adapter;
	}

	/**
	 * Read by initiateRequest for URLs without a scheme and for unknown schemes; an explicit http
	 * or https scheme overrides it for that request.
	 */
	public void setSSLEnabled(boolean enabled) {
		FSSLEnabled = enabled;
	}

	/**
	 * The size of data buffer used in a single OnSendData event call.
	 * Non-positive values are ignored.
	 *
	 */
	public final void setSendBufferSize(int size) {
		if (size != FSendBufferSize && size > 0) {
			this.FSendBufferSize = size;
		}
	}

	/**
	 * When set to true, HTTP/HTTPS client won't parse response body if redirection headers are received.
	 *
	 */
	public void setSuppressRedirectionContent(boolean suppress) {
		FSuppressRedirectionContent = suppress;
	}

	/**
	 * Whether the client sends an Expect: 100-continue header.
	 *
	 */
	public void setUse100Continue(boolean use) {
		FUse100Continue = use;
	}

	/**
	 * If set to true, the client will attempt to request compressed data for all requests.
	 *
	 */
	public void setUseCompression(boolean use) {
		FUseCompression = use;
	}

	/**
	 * Specifies whether Digest authentication is used.
	 *
	 */
	public void setUseDigestAuth(boolean use) {
		FDigestAuth = use;
	}

	/**
	 * Determines whether an HTTP proxy is used or not.
	 *
	 */
	public void setUseHTTPProxy(boolean use) {
		FUseHTTPProxy = use;
	}

	/**
	 * Use this property to enable or disable Kerberos authentication.
	 *
	 */
	public void setUseKerberosAuth(boolean use) {
		FKerberosAuth = use;
	}

	/**
	 * Specifies whether NTLM authentication is used.
	 *
	 */
	public void setUseNTLMAuth(boolean use) {
		FNTLMAuth = use;
	}

	/**
	 * Determines whether the connection will use an OAuth2 access token.
	 *
	 */
	public void setUseOAuth2(boolean use) {
		FUseOAuth2 = use;
	}

	/**
	 * Casts to the type variable T, which erases to Throwable, so any exception, checked or not,
	 * is thrown without a throws clause; the return type lets callers write "throw rethrow(e)" to
	 * satisfy flow analysis.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
