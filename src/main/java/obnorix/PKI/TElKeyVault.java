/*
 * Manages a session with a remote key vault's REST interface through an attached HTTPS client,
 * authenticating with OAuth2 client credentials. open() checks state and credentials and builds
 * the base URL from the environment and vault name. It then sends a tokenless probe whose
 * WWW-Authenticate header supplies the authorization URL and resource, fetches a token, and
 * creates the certificate, key and secret collections bound to the base URL. A non-empty access
 * token is what marks the session as open, and close() clears it. Every perform* request borrows
 * the one shared HTTP client, sets it up with the token, content type and output stream, and
 * resets it in a finally block.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJSON;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;
import obnorix.HTTPCommon.TElHTTPUtils;

/**
 * Holds the connection settings, the current token, its expiry and the three collections for one
 * session. All requests go through a single HTTP client whose request parameters each call
 * overwrites.
 */
public class TElKeyVault extends TSBBaseObject
{
	/**
	 * Filled from the bearer challenge in getAuthParams. The token endpoint is this value plus
	 * "/oauth2/token", and performGet requires a session only once it is non-empty.
	 */
	protected String FAuthUrl;
	protected String FBaseUrl;
	protected TElKeyVaultCertificates FCertificates;
	protected TElKeyVaultKeys FKeys;
	protected TElKeyVaultSecrets FSecrets;
	/**
	 * Compared by exact, case-sensitive match in updateTransportSecurity.
	 */
	protected String FTransportSettings;
	/**
	 * A non-empty value is the sole test of whether a session is established.
	 */
	protected String FAccessToken = SBStrUtils.EmptyString;
	/**
	 * Stored 60 seconds before the server's real expiry. The empty date means the expiry is
	 * unknown, and then the token is never refreshed.
	 */
	protected Date FAccessTokenExpires = SBDateUtils.emptyDateTime();
	protected boolean FAutoOpen = false;
	protected String FClientID = SBStrUtils.EmptyString;
	protected String FClientSecret = SBStrUtils.EmptyString;
	protected TSBKeyVaultEnvironment FEnvironment = TSBKeyVaultEnvironment.vaultCloud;
	/**
	 * Destroy and setHttpClient detach this client without freeing it here.
	 */
	protected TElHTTPSClient FHttpClient = null;
	protected String FResource = SBStrUtils.EmptyString;
	protected boolean FUseCertificates = false;
	protected boolean FUseKeys = false;
	protected boolean FUseSecrets = false;
	protected String FVaultName = SBStrUtils.EmptyString;
	@Override
	public void Destroy() {
	close();
	setHttpClient((TElHTTPSClient)null);
	// releaseString takes its argument through a one-element array, acting as a by-reference
	// parameter, and the result is written back to the field.
	String[] ref = new String[]{FAuthUrl};
	SBUtils.releaseString(ref);
	FAuthUrl = ref[0];
	ref[0] = FClientID;
	SBUtils.releaseString(ref);
	FClientID = ref[0];
	ref[0] = FClientSecret;
	SBUtils.releaseString(ref);
	FClientSecret = ref[0];
	ref[0] = FResource;
	SBUtils.releaseString(ref);
	FResource = ref[0];
	ref[0] = FVaultName;
	SBUtils.releaseString(ref);
	FVaultName = ref[0];
	super.Destroy();
	}
	/**
	 * Checks run in this order and all use code 0x7001, so only the first missing value is
	 * reported.
	 */
	protected final void checkCredentials()
	{
	if (SBStrUtils.stringIsEmpty(FClientID)){
	throw new EElKeyVaultError(0x7001, "ClientID is required");
	}
	if (SBStrUtils.stringIsEmpty(FClientSecret)){
	throw new EElKeyVaultError(0x7001, "ClientSecret is required");
	}
	if (SBStrUtils.stringIsEmpty(FVaultName)){
	throw new EElKeyVaultError(0x7001, "VaultName is required");
	}
	}
	/**
	 * The caller owns and must free the returned client. FAuthUrl and FResource must already be
	 * set by getAuthParams, otherwise the token URL would be just "/oauth2/token".
	 */
	protected final TElOAuth2Client createOAuth2Client()
	{
	TElOAuth2Client result = null;
	result = new TElOAuth2Client();
	result.setClientID(FClientID);
	result.setClientSecret(FClientSecret);
	result.setGrantType(TSBOAuth2GrantType.oauthClientCredentials);
	result.setCustomParam("resource", FResource);
	result.setTokenURL(SBStrUtils.format("%s/oauth2/token", new Object[]{(Object)FAuthUrl}));
	result.setUseURLParams(true);
	return result;
	}
	/**
	 * The refresh POST calls getAccessToken again, so the token is cleared first. The nested call
	 * then sees an empty expiry, returns the empty token instead of recursing, and the empty token
	 * turns OAuth2 off for that request.
	 */
	protected final String getAccessToken()
	{
	String result = SBStrUtils.EmptyString;
	// Only an expired token is refreshed; without an expiry time the stored token is used as is
	if (!SBDateUtils.isEmptyDateTime(FAccessTokenExpires) && !SBDateUtils.dateTimeBefore(SBDateUtils.dateTimeUtcNow(), FAccessTokenExpires)){
	clearAccessToken();
	refreshAccessToken();
	result = FAccessToken;
	}
	else {
	result = FAccessToken;
	}
	return result;
	}
	/**
	 * With AutoOpen set, a missing session is opened on demand instead of raising 0x7001.
	 */
	protected final void checkSessionEstablished()
	{
	if (!isSessionEstablished()){
	if (!FAutoOpen){
	throw new EElKeyVaultError(0x7001, "Azure Key Vault is not connected");
	}
	else {
	open();
	}
	}
	}
	protected final void checkSessionNotEstablished()
	{
	if (isSessionEstablished()){
	throw new EElKeyVaultError(0x7001, "Azure Key Vault already connected");
	}
	}
	protected final void checkTransport()
	{
	if (FHttpClient == null){
	throw new EElKeyVaultError(0x7001, "No transport component attached");
	}
	}
	protected final void clearAccessToken()
	{
	setAccessToken(SBStrUtils.EmptyString, SBDateUtils.emptyDateTime());
	}
	/**
	 * Detaching the output stream matters because each perform* method frees its stream right
	 * after this call. Clearing the password removes the token from the client between requests.
	 */
	protected final void cleanupHttpClient()
	{
	if (FHttpClient != null){
	FHttpClient.setOutputStream(null);
	FHttpClient.getRequestParameters().getCustomHeaders().clear();
	FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
	FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
	FHttpClient.setUseOAuth2(false);
	}
	}
	protected final void clearUrls()
	{
	String[] ref = new String[]{FAuthUrl};
	SBUtils.releaseString(ref);
	FAuthUrl = ref[0];
	ref[0] = FResource;
	SBUtils.releaseString(ref);
	FResource = ref[0];
	ref[0] = FBaseUrl;
	SBUtils.releaseString(ref);
	FBaseUrl = ref[0];
	}
	/**
	 * Does nothing unless a token exists, so calling it twice or before open is harmless.
	 * Afterwards the collections are nil and the getters fall back to checkSessionEstablished.
	 */
	public final void close()
	{
	if (!SBStrUtils.stringIsEmpty(FAccessToken)){
	cleanupHttpClient();
	Object[] os = {FSecrets};
	SBUtils.freeAndNil(os);
	FSecrets = (TElKeyVaultSecrets)os[0];
	os = new Object[]{FKeys};
	SBUtils.freeAndNil(os);
	FKeys = (TElKeyVaultKeys)os[0];
	os = new Object[]{FCertificates};
	SBUtils.freeAndNil(os);
	FCertificates = (TElKeyVaultCertificates)os[0];
	clearAccessToken();
	clearUrls();
	}
	}
	/**
	 * An existing collection is returned without checking the session. When it is nil, the call
	 * either opens the session (AutoOpen), which creates the collection, or throws. getKeys and
	 * getSecrets follow the same rule.
	 */
	public final TElKeyVaultCertificates getCertificates()
	{
	TElKeyVaultCertificates result = null;
	if (FCertificates == null){
	checkSessionEstablished();
	}
	result = FCertificates;
	return result;
	}
	public final TElKeyVaultKeys getKeys()
	{
	TElKeyVaultKeys result = null;
	if (FKeys == null){
	checkSessionEstablished();
	}
	result = FKeys;
	return result;
	}
	public final TElKeyVaultSecrets getSecrets()
	{
	TElKeyVaultSecrets result = null;
	if (FSecrets == null){
	checkSessionEstablished();
	}
	result = FSecrets;
	return result;
	}
	protected final boolean isSessionEstablished()
	{
	boolean result = false;
	result = !SBStrUtils.stringIsEmpty(FAccessToken);
	return result;
	}
	/**
	 * checkSessionNotEstablished has already ensured the token is empty, and performGet skips the
	 * session check while FAuthUrl is empty. The probe therefore goes out without authorization,
	 * expecting status 401 (0x191), and dontFailOnError keeps that reply from raising.
	 */
	public static void getAuthParams(final KeyVaultVars496 state)
	{
	String url = SBStrUtils.EmptyString;
	TElKeyVaultResponse response = null;
	String authHeader = SBStrUtils.EmptyString;
	// Asks for at most one key, since only the status and response headers of this reply are used.
	url = state.vault.FBaseUrl + "/keys?api-version=7.1&maxresults=1";
	response = state.vault.performGet(url, 0x191, true, false, true);
	try {
	String[] urlRef = new String[]{url};
	SBUtils.releaseString(urlRef);
	url = urlRef[0];
	authHeader = TElHTTPUtils.getHeaderByName(response.getHeader(), "WWW-Authenticate");
	state.vault.FAuthUrl = TElKeyVaultUtils.getBearerParam(TElKeyVaultUtils.class, authHeader, "authorization");
	state.vault.FResource = TElKeyVaultUtils.getBearerParam(TElKeyVaultUtils.class, authHeader, "resource");
	String[] authHeaderRef = new String[]{authHeader};
	SBUtils.releaseString(authHeaderRef);
	authHeader = authHeaderRef[0];
	}
	finally
	{
	Object[] os = {response};
	SBUtils.freeAndNil(os);
	response = (TElKeyVaultResponse)os[0];
	}
	}
	/**
	 * The order is fixed: the base URL must exist before the probe, and the probe's authorization
	 * URL and resource must exist before the token request. The collections are created only after
	 * a token has been obtained.
	 */
	public final void open()
	{
	final KeyVaultVars496 state = new KeyVaultVars496();
	state.vault = this;
	state.vault.checkSessionNotEstablished();
	state.vault.checkCredentials();
	state.vault.prepareUrls();
	getAuthParams(state);
	state.vault.refreshAccessToken();
	state.vault.FCertificates = new TElKeyVaultCertificates(state.vault, state.vault.FBaseUrl);
	state.vault.FKeys = new TElKeyVaultKeys(state.vault, state.vault.FBaseUrl);
	state.vault.FSecrets = new TElKeyVaultSecrets(state.vault, state.vault.FBaseUrl);
	}
	/**
	 * Expects status 200 (0xc8). The response body is collected in a memory stream, which is freed
	 * in finally whatever happens.
	 */
	protected final TElKeyVaultResponse performDelete(final String url, final boolean onlyStatusCode, final boolean dontFailOnError)
	{
	TElKeyVaultResponse result = null;
	TElStream resStream = null;
	TElMemoryStream stream = null;
	checkTransport();
	checkSessionEstablished();
	stream = new TElMemoryStream();
	resStream = stream;
	try {
	setupHttpClient(getAccessToken(), SBStrUtils.EmptyString, stream);
	FHttpClient.delete(url);
	TElStream[] resStreamRef = new TElStream[]{resStream};
	// The stream goes in by reference, so whatever the array holds after processServerResponse
	// returns is what the finally block frees.
	result = TElKeyVaultUtils.processServerResponse(TElKeyVaultUtils.class, FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), FHttpClient.getResponseHeaders(), resStreamRef, 0xc8, onlyStatusCode, false, dontFailOnError);
	resStream = resStreamRef[0];
	}
	finally
	{
	cleanupHttpClient();
	Object[] os = {resStream};
	SBUtils.freeAndNil(os);
	resStream = (TElStream)os[0];
	}
	return result;
	}
	/**
	 * statusCode is the expected reply status; getAuthParams, for example, passes 0x191.
	 */
	protected final TElKeyVaultResponse performGet(final String url, final int statusCode, final boolean onlyStatusCode, final boolean getNotSendIfLocked, final boolean dontFailOnError)
	{
	TElKeyVaultResponse result = null;
	TElStream resStream = null;
	TElMemoryStream stream = null;
	checkTransport();
	if (!SBStrUtils.stringIsEmpty(FAuthUrl)){
	checkSessionEstablished();
	}
	stream = new TElMemoryStream();
	resStream = stream;
	try {
	setupHttpClient(getAccessToken(), SBStrUtils.EmptyString, stream);
	FHttpClient.get(url);
	TElStream[] resStreamRef = new TElStream[]{resStream};
	result = TElKeyVaultUtils.processServerResponse(TElKeyVaultUtils.class, FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), FHttpClient.getResponseHeaders(), resStreamRef, statusCode, onlyStatusCode, getNotSendIfLocked, dontFailOnError);
	resStream = resStreamRef[0];
	}
	finally
	{
	cleanupHttpClient();
	Object[] os = {resStream};
	SBUtils.freeAndNil(os);
	resStream = (TElStream)os[0];
	}
	return result;
	}
	/**
	 * The JSON body is written to its own stream and rewound so sending starts at its first byte.
	 * The reply goes to a second stream, and both are freed in finally.
	 */
	protected final TElKeyVaultResponse performPatch(final String url, final TElJsonObject value, final int statusCode, final boolean dontFailOnError)
	{
	TElKeyVaultResponse result = null;
	TElStream resStream = null;
	TElMemoryStream stream = null;
	TElMemoryStream resStream2 = null;
	checkTransport();
	checkSessionEstablished();
	stream = new TElMemoryStream();
	resStream2 = new TElMemoryStream();
	resStream = resStream2;
	try {
	value.write(stream);
	SBStreams.streamRewind(stream);
	setupHttpClient(getAccessToken(), SBJSON.CJsonMimeType, resStream2);
	FHttpClient.customRequest(url, "PATCH", stream, false);
	TElStream[] resStreamRef = new TElStream[]{resStream};
	result = TElKeyVaultUtils.processServerResponse(TElKeyVaultUtils.class, FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), FHttpClient.getResponseHeaders(), resStreamRef, statusCode, false, true, false);
	resStream = resStreamRef[0];
	}
	finally
	{
	cleanupHttpClient();
	Object[] os = {resStream};
	SBUtils.freeAndNil(os);
	resStream = (TElStream)os[0];
	Object[] os1 = {stream};
	SBUtils.freeAndNil(os1);
	stream = (TElMemoryStream)os1[0];
	}
	return result;
	}
	/**
	 * Serializes the JSON to a byte array, sends it as JSON through the byte-array overload, then
	 * releases the buffer.
	 */
	protected final TElKeyVaultResponse performPost(final String url, final TElJsonObject value, final int statusCode, final boolean onlyStatusCode, final boolean getNotSendIfLocked, final boolean dontFailOnError)
	{
	TElKeyVaultResponse result = null;
	byte[] data = null;
	data = new byte[0];
	byte[][] dataRef = new byte[][]{data};
	value.write(dataRef, 0);
	data = dataRef[0];
	result = performPost(url, SBJSON.CJsonMimeType, data, statusCode, onlyStatusCode, getNotSendIfLocked, dontFailOnError);
	dataRef[0] = data;
	SBUtils.releaseArray(dataRef);
	data = dataRef[0];
	return result;
	}
	/**
	 * Only a form-encoded body, the content type of the OAuth2 token request, may be sent without
	 * a session, because the token is fetched before one exists. The content type is compared
	 * without regard to case.
	 */
	protected final TElKeyVaultResponse performPost(final String url, final String contentType, final byte[] data, final int statusCode, final boolean onlyStatusCode, final boolean getNotSendIfLocked, final boolean dontFailOnError)
	{
	TElKeyVaultResponse result = null;
	TElStream resStream = null;
	TElMemoryStream stream = null;
	checkTransport();
	if (!SBStrUtils.stringEqualsIgnoreCase(contentType, "application/x-www-form-urlencoded")){
	checkSessionEstablished();
	}
	stream = new TElMemoryStream();
	resStream = stream;
	try {
	setupHttpClient(getAccessToken(), contentType, stream);
	FHttpClient.post(url, data);
	TElStream[] resStreamRef = new TElStream[]{resStream};
	result = TElKeyVaultUtils.processServerResponse(TElKeyVaultUtils.class, FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), FHttpClient.getResponseHeaders(), resStreamRef, statusCode, onlyStatusCode, getNotSendIfLocked, dontFailOnError);
	resStream = resStreamRef[0];
	}
	finally
	{
	cleanupHttpClient();
	Object[] os = {resStream};
	SBUtils.freeAndNil(os);
	resStream = (TElStream)os[0];
	}
	return result;
	}
	/**
	 * Same flow as performPatch but sent as PUT: the body is serialized and rewound, and the reply
	 * is read into a separate stream.
	 */
	protected final TElKeyVaultResponse performPut(final String url, final TElJsonObject value, final int statusCode, final boolean dontFailOnError)
	{
	TElKeyVaultResponse result = null;
	TElStream resStream = null;
	TElMemoryStream stream = null;
	TElMemoryStream resStream2 = null;
	checkTransport();
	checkSessionEstablished();
	stream = new TElMemoryStream();
	resStream2 = new TElMemoryStream();
	resStream = resStream2;
	try {
	value.write(stream);
	SBStreams.streamRewind(stream);
	setupHttpClient(getAccessToken(), SBJSON.CJsonMimeType, resStream2);
	FHttpClient.put(url, stream, false);
	TElStream[] resStreamRef = new TElStream[]{resStream};
	result = TElKeyVaultUtils.processServerResponse(TElKeyVaultUtils.class, FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), FHttpClient.getResponseHeaders(), resStreamRef, statusCode, false, true, false);
	resStream = resStreamRef[0];
	}
	finally
	{
	cleanupHttpClient();
	Object[] os = {resStream};
	SBUtils.freeAndNil(os);
	resStream = (TElStream)os[0];
	Object[] os1 = {stream};
	SBUtils.freeAndNil(os1);
	stream = (TElMemoryStream)os1[0];
	}
	return result;
	}
	protected final void prepareUrls()
	{
	// The vault host suffix is chosen by the environment's ordinal
	switch (FEnvironment.fpcOrdinal()){
	case 0:
	FBaseUrl = "https://" + SBStrUtils.format("%s.vault.azure.net", new Object[]{(Object)SBStrUtils.stringToLower(FVaultName)});
	break;
	case 1:
	FBaseUrl = "https://" + SBStrUtils.format("%s.vault.azure.cn", new Object[]{(Object)SBStrUtils.stringToLower(FVaultName)});
	break;
	case 2:
	FBaseUrl = "https://" + SBStrUtils.format("%s.vault.usgovcloudapi.net", new Object[]{(Object)SBStrUtils.stringToLower(FVaultName)});
	break;
	case 3:
	FBaseUrl = "https://" + SBStrUtils.format("%s.vault.microsoftazure.de", new Object[]{(Object)SBStrUtils.stringToLower(FVaultName)});
	break;
	default:
	throw new EElKeyVaultError(0x7001, "Unsupported environment specified");
	}
	}
	/**
	 * Runs the client-credentials exchange in two steps: start() builds the token request, which
	 * is posted through this class, and process() parses the reply. onlyStatusCode with expected
	 * status 0 and dontFailOnError pass even error replies on to the OAuth2 client.
	 */
	protected final void refreshAccessToken()
	{
	TElOAuth2Client client = null;
	TElOAuth2Request req1 = null;
	TElOAuth2Request req2 = null;
	TElKeyVaultResponse response = null;
	String contentType = null;
	byte[] requestData = null;
	requestData = new byte[0];
	try {
	client = createOAuth2Client();
	try {
	req1 = client.start();
	contentType = TElKeyVaultUtils.getContentType(TElKeyVaultUtils.class, req1.getHeader());
	response = performPost(req1.getURL(), contentType, req1.getBody(), 0, true, false, true);
	requestData = SBStreams.streamReadAll((TElStream)response.getBody());
	Object[] os = {req1};
	SBUtils.freeAndNil(os);
	req1 = (TElOAuth2Request)os[0];
	req2 = client.process(response.getHeader(), requestData);
	// If the OAuth2 client did not finish the exchange, no token is stored and error 0x7003 is
	// raised.
	if (!client.getComplete()){
	Object[] os1 = {req2};
	SBUtils.freeAndNil(os1);
	req2 = (TElOAuth2Request)os1[0];
	throw new EElKeyVaultError(0x7003, "Authorization failed due to an unknown error");
	}
	}
	finally
	{
	String[] contentTypeRef = new String[]{contentType};
	SBUtils.releaseString(contentTypeRef);
	contentType = contentTypeRef[0];
	byte[][] dataRef = new byte[][]{requestData};
	SBUtils.releaseArray(dataRef);
	requestData = dataRef[0];
	Object[] os = {response};
	SBUtils.freeAndNil(os);
	response = (TElKeyVaultResponse)os[0];
	Object[] os1 = {req1};
	SBUtils.freeAndNil(os1);
	req1 = (TElOAuth2Request)os1[0];
	Object[] os2 = {req2};
	SBUtils.freeAndNil(os2);
	req2 = (TElOAuth2Request)os2[0];
	}
	// Runs after the inner finally has freed the requests, but while the OAuth2 client still
	// exists to read the token and expiry from.
	setAccessToken(client.getAccessToken(), client.getExpiresAt());
	}
	finally
	{
	Object[] os = {client};
	SBUtils.freeAndNil(os);
	client = (TElOAuth2Client)os[0];
	}
	}
	/**
	 * For example, a server expiry of 12:00:00 is stored as 11:59:00, so getAccessToken refreshes
	 * a minute early. An empty expiry stays empty.
	 */
	protected final void setAccessToken(final String token, final Date expires)
	{
	String[] oldToken = new String[]{FAccessToken};
	SBUtils.releaseString(oldToken);
	FAccessToken = token;
	if (!SBDateUtils.isEmptyDateTime(expires)){
	FAccessTokenExpires = SBDateUtils.dateTimeAddSeconds(expires, -60);
	}
	else {
	FAccessTokenExpires = SBDateUtils.emptyDateTime();
	}
	}
	/**
	 * Assigning the same instance again does nothing. A new client is set to prefer keep-alive,
	 * follow at most 3 redirects and use HTTP/1.1, and then the transport settings are applied to
	 * it.
	 */
	public final void setHttpClient(final TElHTTPSClient value)
	{
	if (FHttpClient != value){
	if (FHttpClient != null){
	cleanupHttpClient();
	FHttpClient = null;
	}
	FHttpClient = value;
	if (FHttpClient != null){
	FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
	FHttpClient.setMaxRedirections(3);
	FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
	updateTransportSecurity();
	}
	}
	}
	/**
	 * The token travels as the request password, with OAuth2 switched on only when the token is
	 * non-empty. Custom headers are cleared so nothing from an earlier request leaks into this
	 * one.
	 */
	protected final void setupHttpClient(final String token, final String contentType, final TElStream stream)
	{
	FHttpClient.getRequestParameters().setPassword(token);
	FHttpClient.setUseOAuth2(!SBStrUtils.stringIsEmpty(token));
	FHttpClient.getRequestParameters().getCustomHeaders().clear();
	FHttpClient.getRequestParameters().setContentType(contentType);
	FHttpClient.setOutputStream(stream);
	}
	public final void setTransportSettings(final String value)
	{
	FTransportSettings = value;
	updateTransportSecurity();
	}
	/**
	 * Only the two exact values shown switch automatic certificate validation on; any other value
	 * leaves the client's setting unchanged.
	 */
	protected final void updateTransportSecurity()
	{
	if (FHttpClient == null){
	return;
	}
	if (SBStrUtils.stringEquals(FTransportSettings, "SSLMode=TLSTrustAll") || SBStrUtils.stringEquals(FTransportSettings, "SSLMode=TLSTrustSystem")){
	FHttpClient.setAutoValidateCertificates(true);
	}
	}
	protected final void doCertValidate(final TObject sender, final TElX509Certificate certificate, final TElX509CertificateValidateResult validateResult)
	{
	}
	static {
	fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
	public boolean getAutoOpen() {
	return FAutoOpen;
	}
	public String getClientID() {
	return FClientID;
	}
	public String getClientSecret() {
	return FClientSecret;
	}
	public TSBKeyVaultEnvironment getEnvironment() {
	return FEnvironment;
	}
	public TElHTTPSClient getHTTPClient() {
	return FHttpClient;
	}
	public String getTransportSettings() {
	return FTransportSettings;
	}
	public String getVaultName() {
	return FVaultName;
	}
	public void setAutoOpen(boolean value) {
	FAutoOpen = value;
	}
	/**
	 * Read by open() and, through createOAuth2Client, at each token refresh, so a change takes
	 * effect at the next refresh.
	 */
	public void setClientID(String value) {
	FClientID = value;
	}
	public void setClientSecret(String value) {
	FClientSecret = value;
	}
	/**
	 * Read only in prepareUrls during open(), so a change affects the base URL only at the next
	 * open.
	 */
	public void setEnvironment(TSBKeyVaultEnvironment value) {
	FEnvironment = value;
	}
	/**
	 * Lowercased into the base URL at open(); changing it during a session does not move existing
	 * requests.
	 */
	public void setVaultName(String value) {
	FVaultName = value;
	}
}
