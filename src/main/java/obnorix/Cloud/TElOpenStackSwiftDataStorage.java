/*
 * Implements a data-storage backend that uses OpenStack Keystone for login and service discovery,
 * and Swift object storage for containers and objects, all over one shared HTTPS client.
 * Authorization posts credentials or a token to Keystone and keeps the returned token, its expiry
 * and the user id; later discovery calls reuse these. Each request path calls checkTransport
 * first, which routes response bodies into a shared memory buffer that parseResponse turns into
 * JSON or a synthetic error object. Public methods wrap their arguments in parameter objects and
 * call the ds* overrides, which bracket the work with start and finish calls and delegate to the
 * perform, upload and download helpers.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.TElHTTPUtils;

/**
 * Keystone calls (services, projects) send FAuthorizationToken. Swift calls (containers, objects)
 * instead take the token from the container's account, and container-level methods call
 * refreshToken on that account before the request. One instance therefore holds one Keystone
 * identity, while its containers can belong to different accounts.
 */
public class TElOpenStackSwiftDataStorage extends TElCustomDataStorage {
    
    /**
     * Character code 47, the '/' character, is the one character validateContainerName rejects
     * inside a container name.
     */
    static char invalidContainerNameChar = (char) 47;
    
    /**
     * When true, internalList skips entries that cannot be processed, and uploadObject logs a
     * failed refresh of the result item instead of rethrowing it.
     */
    protected boolean FLiberalMode;
    /**
     * Expiry time parsed from the Keystone token response; closeSession resets it to the empty
     * date.
     */
    protected Date FTokenExpiresAt;
    
    /**
     * Bytes handled so far by the active proxy stream; the four-argument createProxyStream resets
     * it to 0.
     */
    protected long FProxyProcessed;
    /**
     * Expected total for progress reports. -1 means unknown, in which case handleProxyAfterWrite
     * takes the value from the response Content-Length on the first write.
     */
    protected long FProxyTotal;
    /**
     * Progress callback used by the proxy handlers and copied in by createProxyStream. Together
     * with the two counters above it is shared instance state, so only one transfer per instance
     * can report progress at a time.
     */
    protected TSBDataStorageProgressFunc FProxyCurrProgressFunc =
        new TSBDataStorageProgressFunc();
    
    /**
     * Keystone base URL. normalURL strips one trailing slash from it before '/v3/...' paths are
     * appended.
     */
    protected String FKeystoneURL = "http://localhost/identity";
    protected String FUserName = SBStrUtils.EmptyString;
    protected String FUserId = SBStrUtils.EmptyString;
    protected String FDomainName = SBStrUtils.EmptyString;
    protected String FDomainId = SBStrUtils.EmptyString;
    protected String FPassword = SBStrUtils.EmptyString;
    protected String FTokenId = SBStrUtils.EmptyString;
    /**
     * Token taken from the X-Subject-Token header of the last successful authorization, and sent
     * as X-Auth-Token on Keystone discovery calls.
     */
    protected String FAuthorizationToken = SBStrUtils.EmptyString;
    /**
     * Metadata key used when embedded metadata mode is off. Secured metadata is stored under it as
     * the header X-Object-Meta-<key>. uploadObject writes that header, and getObjectInfo,
     * internalList and dsGetSecMetadata look it up by the same name.
     */
    protected String FSecMetadataID = "eldosdefsecinfo";
    
    /**
     * Shared HTTP client. Every request reuses its custom header list, content type and output
     * stream, so calls on one instance must not overlap.
     */
    protected TElHTTPSClient FHttpClient;
    /**
     * Buffer that collects response bodies for parseResponse. checkTransport creates it lazily;
     * setHttpClient and closeSession free it.
     */
    protected TElMemoryStream FHttpOutput;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Starts with no client, so setHttpClient must be called before any request, or checkTransport
     * throws. Overwriting is off, so createObject refuses names that already exist, and embedded
     * metadata mode is on.
     */
    public TElOpenStackSwiftDataStorage() {
        super();
        FHttpClient = null;
        FHttpOutput = null;
        FOverwrite = false;
        FEmbeddedMetadataMode = true;
    }
    
    /**
     * Ends the session first, which closes the connection and frees the buffer. It then wipes the
     * token string through releaseString and drops the client reference; the client itself is not
     * freed here.
     */
    @Override
    public void Destroy() {
        closeSession();
        String[] token = new String[]{FAuthorizationToken};
        SBUtils.releaseString(token);
        FAuthorizationToken = token[0];
        FHttpClient = null;
        super.Destroy();
    }
    
    /**
     * Before switching clients, the old client is detached from the shared buffer if it still
     * writes into it, and the buffer is freed. checkTransport creates a fresh buffer for the new
     * client on the next request.
     */
    public final void setHttpClient(TElHTTPSClient value) {
        if (FHttpClient != null) {
            if (FHttpClient.getOutputStream() == FHttpOutput)
                FHttpClient.setOutputStream(null);
            Object[] os = {FHttpOutput};
            SBUtils.freeAndNil(os);
            FHttpOutput = (TElMemoryStream) os[0];
        }
        FHttpClient = value;
    }
    
    @Override
    public boolean getEmbeddedMetadataMode() {
        return FEmbeddedMetadataMode;
    }
    
    /**
     * Embedded metadata mode cannot be changed on this storage: any call throws the
     * unsupported-operation error.
     */
    @Override
    public void setEmbeddedMetadataMode(boolean value) {
        throw new EElOpenStackSwiftDataStorageError(129026, "Unsupported operation");
    }
    
    protected final String normalURL(String url) {
        if (url != null && url.length() > 0 && (url.charAt(url.length()-1)) == '/')
            return SBStrUtils.stringRemove(url, url.length());
        else return url;
    }
    
    /**
     * Makes sure response bodies land where parseResponse reads them. If the client already writes
     * into the shared buffer, the buffer is emptied so an old body is not parsed again. If the
     * client writes nowhere, the buffer is created when needed and attached. An output stream
     * supplied by a caller is left in place.
     */
    protected final void checkTransport() {
        if (FHttpClient == null)
            throw new EElOpenStackSwiftDataStorageError(129039, "HTTP client not found");
        if (FHttpClient.getOutputStream() != null) {
            if (FHttpClient.getOutputStream() == FHttpOutput) SBStreams.streamClear(FHttpOutput);
        } else {
            if (FHttpOutput == null)
                FHttpOutput = new TElMemoryStream();
            FHttpClient.setOutputStream(FHttpOutput);
        }
    }
    
    /**
     * Builds a Keystone v3 authentication request, posts it, and returns the X-Subject-Token
     * header. The parsed expiry goes into expiresAt[0] and the user id into FUserId, which
     * listAccounts later uses. A non-empty tokenId selects token authentication; otherwise
     * password authentication is used. expiresAt[0] is cleared at the start, so it stays empty if
     * the call fails.
     */
    protected final String internalAutorize(String tokenId, String userId, String userName, String domainId, String domainName, String password, String projectId, Date[] expiresAt) {
        String result = SBStrUtils.EmptyString;
        byte[] requestBody = null;
        Date date = SBDateUtils.emptyDateTime();
        expiresAt[0] = SBDateUtils.emptyDateTime();
        
        checkTransport();
        // Token branch body has the shape {auth:{identity:{methods:['token'], token:{id}},
        // scope:{...}}}.
        if (!SBStrUtils.stringIsEmpty(tokenId)) {
            TElJsonObject request = new TElJsonObject();
            TElJsonObject requestAuth = new TElJsonObject();
            TElJsonObject requestIdentity = new TElJsonObject();
            TElJsonObject requestScope = new TElJsonObject();
            TElJsonObject tokenObject = new TElJsonObject();
            TElJsonObject scopeProject = new TElJsonObject();
            TElJsonArray methods = new TElJsonArray();
            try {
                tokenObject.setStringValue("id", tokenId);
                methods.append("token");
                requestIdentity.setArray("methods", methods);
                requestIdentity.setObject("token", tokenObject);
                requestAuth.setObject("identity", requestIdentity);
                // A project id scopes the token to that project; without one, system scope
                // {system:{all:true}} is requested. Both authorize methods pass an empty project
                // id, so they always take the system branch.
                if (!SBStrUtils.stringIsEmpty(projectId)) {
                    scopeProject.setStringValue("id", projectId);
                    requestScope.setObject("project", scopeProject);
                } else {
                    scopeProject.setBooleanValue("all", true);
                    requestScope.setObject("system", scopeProject);
                }
                requestAuth.setObject("scope", requestScope);
                request.setObject("auth", requestAuth);
                // The serialized request bytes are returned through the one-element array.
                byte[][] body = new byte[][]{new byte[0]};
                request.write(body, 0);
                requestBody = body[0];
            } finally {
                // The JSON nodes are freed in the finally block so a serialization failure does
                // not leak them; by this point requestBody already holds the bytes.
                SBUtils.freeAndNil(new Object[]{tokenObject});
                SBUtils.freeAndNil(new Object[]{requestIdentity});
                SBUtils.freeAndNil(new Object[]{scopeProject});
                SBUtils.freeAndNil(new Object[]{requestScope});
                SBUtils.freeAndNil(new Object[]{requestAuth});
                SBUtils.freeAndNil(new Object[]{request});
            }
        } else {
            TElJsonObject request = new TElJsonObject();
            TElJsonObject requestAuth = new TElJsonObject();
            TElJsonObject requestIdentity = new TElJsonObject();
            TElJsonObject requestScope = new TElJsonObject();
            TElJsonObject requestPass = new TElJsonObject();
            TElJsonObject requestUser = new TElJsonObject();
            TElJsonObject scopeProject = new TElJsonObject();
            TElJsonObject userDomain = new TElJsonObject();
            TElJsonArray methods = new TElJsonArray();
            try {
                // A user id identifies the user on its own. Otherwise the user name needs a
                // domain, chosen in this order: domain id, then domain name, then the name
                // 'Default'. For example, an empty id, the name 'demo' and no domain fields send
                // user {name:'demo', domain:{name:'Default'}}.
                if (!SBStrUtils.stringIsEmpty(userId)) {
                    //User ID
                    requestUser.setStringValue("id", userId);
                } else {
                    requestUser.setStringValue("name", userName);
                    if (!SBStrUtils.stringIsEmpty(domainId)) userDomain.setStringValue("id", domainId);
                    else if (!SBStrUtils.stringIsEmpty(domainName)) userDomain.setStringValue("name", domainName);
                    else userDomain.setStringValue("name", "Default");
                    requestUser.setObject("domain", userDomain);
                }
                // The password is added in both cases, so an id-based login also sends it.
                requestUser.setStringValue("password", password);
                requestPass.setObject("user", requestUser);
                methods.append("password");
                requestIdentity.setArray("methods", methods);
                requestIdentity.setObject("password", requestPass);
                requestAuth.setObject("identity", requestIdentity);
                if (!SBStrUtils.stringIsEmpty(projectId)) {
                    scopeProject.setStringValue("id", projectId);
                    requestScope.setObject("project", scopeProject);
                } else {
                    scopeProject.setBooleanValue("all", true);
                    requestScope.setObject("system", scopeProject);
                }
                requestAuth.setObject("scope", requestScope);
                request.setObject("auth", requestAuth);
                byte[][] body = new byte[][]{new byte[0]};
                request.write(body, 0);
                requestBody = body[0];
            } finally {
                SBUtils.freeAndNil(new Object[]{userDomain});
                SBUtils.freeAndNil(new Object[]{requestUser});
                SBUtils.freeAndNil(new Object[]{requestPass});
                SBUtils.freeAndNil(new Object[]{requestIdentity});
                SBUtils.freeAndNil(new Object[]{scopeProject});
                SBUtils.freeAndNil(new Object[]{requestScope});
                SBUtils.freeAndNil(new Object[]{requestAuth});
                SBUtils.freeAndNil(new Object[]{request});
            }
        }
        String requestUrl = normalURL(FKeystoneURL)  +"/v3" +"/auth/tokens";
        // Leftover custom headers are cleared so that no X-Auth-Token from an earlier call travels
        // with the login request.
        FHttpClient.getRequestParameters().getCustomHeaders().clear();
        FHttpClient.getRequestParameters().setContentType("application/json");
        // The request body contains the password or token, so it is wiped with releaseArray
        // whether or not the post succeeds. The content type is reset for the next request.
        try {
            FHttpClient.post(requestUrl, requestBody);
        } finally {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
            byte[][] bodyRef = new byte[][]{requestBody};
            SBUtils.releaseArray(bodyRef);
            requestBody = bodyRef[0];
        }
        // The body is parsed before the status is checked, so that it can be attached to the
        // server error on failure.
        TElJsonEntity root = parseResponse();
        
        try {
            // Keystone must answer 201. Any other status raises a server error that carries the
            // parsed body when there is one.
            if (FHttpClient.getServerStatusCode() == 201) {
                //Got Item.
                if (!(root instanceof TElJsonObject))
                    throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
                // The token comes from the response header, not the JSON body; the body supplies
                // only the expiry and the user.
                result = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Subject-Token");
                TElJsonObject tokenInfo = ((TElJsonObject) root).getObjectIfExists("token");
                if (tokenInfo == null)
                    throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
                // expires_at is handed to parseOpenStackDateTime; a missing field is passed as an
                // empty string.
                date = SBOpenStackSwiftDataStorage.parseOpenStackDateTime(tokenInfo.getStringValue("expires_at", SBStrUtils.EmptyString));
                expiresAt[0] = date;
                TElJsonObject userInfo = tokenInfo.getObjectIfExists("user");
                if (userInfo == null)
                    throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
                FUserId = userInfo.getStringValue("id", SBStrUtils.EmptyString);
            } else {
                //Error detected.
                if (root != null)
                    throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), root);
                else
                    throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
            }
        }
        finally {
            // The parsed response is released once it has been read or attached to the exception.
            Object[] os = {root};
            SBUtils.freeAndNil(os);
            root = (TElJsonEntity) os[0];
        }
        
        return result;
    }
    
    /**
     * Sends a GET with the token and optional extra headers, and returns the parsed JSON body,
     * which the caller must free. expectedStatusCode lists the accepted statuses; null or empty
     * accepts any status. With {200, 204}, a 204 reply is accepted and returns null when the body
     * was empty, while a 404 raises a server error that carries the error body.
     */
    protected final TElJsonEntity performGet(String url, String authToken, TElStringList customHeaders, String contentType, int[] expectedStatusCode) {
        TElJsonEntity responseJson = null;
        int[] expectedCodes = new int[expectedStatusCode != null ? expectedStatusCode.length : 0];
        // The accepted codes are copied into a local array before the request.
        system.fpc_copy_shallow_array(expectedStatusCode, expectedCodes, -1, -1);
        boolean isExpectedCode = false;
        
        checkTransport();
        try {
            // The caller's headers replace the cleared list, and the token header is appended
            // after them.
            FHttpClient.getRequestParameters().getCustomHeaders().clear();
            FHttpClient.getRequestParameters().setContentType("application/json");
            if (customHeaders != null)
                FHttpClient.getRequestParameters().getCustomHeaders().assign(customHeaders);
            FHttpClient.getRequestParameters().getCustomHeaders().add("X-Auth-Token:" +authToken);
            FHttpClient.get(url);
        } finally {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
        }
        
        // exceptionIndex is the last index of the accepted-code list; -1 means the list is empty
        // and every status is accepted.
        int exceptionIndex = expectedCodes.length-1;
        if (exceptionIndex >= 0){
            for (int i=0; i < (exceptionIndex+1); i++)
                if (FHttpClient.getServerStatusCode() == expectedCodes[i]) {
                    isExpectedCode = true;
                    break;
                }
        } else
            isExpectedCode = true;
        
        // Parsing happens whatever the status: on success the body is returned, on failure it is
        // attached to the exception.
        responseJson = parseResponse();
        if (isExpectedCode) {
            //Got Item.
            return responseJson;
        } else {
            //Error detected.
            if (responseJson == null)
                throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
            else {
                // The finally block frees the parsed body after it has been passed to the
                // exception, as the exception propagates.
                try {
                    throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), responseJson);
                } finally {
                    Object[] os = {responseJson};
                    SBUtils.freeAndNil(os);
                    responseJson = (TElJsonEntity) os[0];
                }
            }
        }
    }
    
    /**
     * Same flow as performGet but with a PUT that has no body. It creates containers, and triggers
     * server-side copies through headers such as X-Copy-From.
     */
    protected final TElJsonEntity performPut(String url, String authToken, TElStringList customHeaders, String contentType, int[] expectedStatusCode) {
        TElJsonEntity responseJson = null;
        int[] expectedCodes = new int[expectedStatusCode != null ? expectedStatusCode.length : 0];
        system.fpc_copy_shallow_array(expectedStatusCode, expectedCodes, -1, -1);
        boolean isExpectedCode = false;
        
        checkTransport();
        try {
            FHttpClient.getRequestParameters().getCustomHeaders().clear();
            FHttpClient.getRequestParameters().setContentType("application/json");
            if (customHeaders != null)
                FHttpClient.getRequestParameters().getCustomHeaders().assign(customHeaders);
            FHttpClient.getRequestParameters().getCustomHeaders().add("X-Auth-Token:" +authToken);
            FHttpClient.put(url);
        } finally {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
        }
        
        int exceptionIndex = expectedCodes.length-1;
        if (exceptionIndex >= 0){
            for (int i=0; i < (exceptionIndex+1); i++)
                if (FHttpClient.getServerStatusCode()  == expectedCodes[i]) {
                    isExpectedCode = true;
                    break;
                }
        } else
            isExpectedCode = true;
        
        responseJson = parseResponse();
        if (isExpectedCode) {
            //Got Item.
            return responseJson;
        } else {
            //Error detected.
            if (responseJson == null)
                throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
            else {
                try {
                    throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), responseJson);
                } finally {
                    Object[] os = {responseJson};
                    SBUtils.freeAndNil(os);
                    responseJson = (TElJsonEntity) os[0];
                }
            }
        }
    }
    
    /**
     * Sends DELETE with the token and throws unless the status equals expectedStatusCode; 0
     * disables the check. No body is parsed on failure, so the error carries only the status and
     * reason phrase.
     */
    protected final void performDelete(String url, String authToken, int expectedStatusCode) {
        checkTransport();
        try {
            FHttpClient.getRequestParameters().getCustomHeaders().clear();
            FHttpClient.getRequestParameters().getCustomHeaders().add("X-Auth-Token:" +authToken);
            FHttpClient.getRequestParameters().setContentType("application/json");
            FHttpClient.delete(url);
        } finally {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
        }
        
        if (expectedStatusCode !=  0 && FHttpClient.getServerStatusCode()  != expectedStatusCode) {
            //Error detected.
            throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
        }
    }
    
    /**
     * Sends a POST with an empty body, the token and the caller's headers; updateContainer uses it
     * to change ACLs and metadata. An expected code of 0 accepts any status.
     */
    protected final void performPost(String url, String authToken, TElStringList customHeaders, String contentType, int expectedStatusCode) {
        checkTransport();
        FHttpClient.getRequestParameters().getCustomHeaders().clear();
        if (customHeaders != null)
            FHttpClient.getRequestParameters().getCustomHeaders().assign(customHeaders);
        FHttpClient.getRequestParameters().getCustomHeaders().add("X-Auth-Token:" +authToken);
        FHttpClient.post(url, "");
        
        if (expectedStatusCode != 0 && FHttpClient.getServerStatusCode() != expectedStatusCode) {
            //Error detected.
            throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
        }
    }
    
    /**
     * Uploads content with PUT using only the caller's headers, so the caller must include
     * X-Auth-Token itself, as uploadObject does. A null stream sends a PUT with no body. The
     * response is parsed only when the status differs from the expected one, to build the error.
     */
    protected final void performContentPut(String url, TElStringList customHeaders, int expectedStatusCode, TElStream content) {
        TElJsonEntity responseJson = null;
        
        checkTransport();
        try {
            FHttpClient.getRequestParameters().getCustomHeaders().clear();
            if (customHeaders != null)
                FHttpClient.getRequestParameters().getCustomHeaders().assign(customHeaders);
            if (content != null)
                FHttpClient.put(url, content, false);
            else
                FHttpClient.put(url);
        } finally {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
        }
        
        if (expectedStatusCode !=  0 && FHttpClient.getServerStatusCode()  != expectedStatusCode) {
            //Error detected.
            responseJson = parseResponse();
            if (responseJson == null)
                throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
            else {
                try {
                    throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), responseJson);
                } finally {
                    Object[] os = {responseJson};
                    SBUtils.freeAndNil(os);
                    responseJson = (TElJsonEntity) os[0];
                }
            }
        }
    }
    
    /**
     * Downloads into the caller's stream by making it the client's output stream for the duration
     * of the GET. Accepted codes work as in performGet; downloadObject passes {200, 206}, so both
     * full and partial (Range) responses count as success.
     */
    protected final void performContentGet(String url, TElStringList customHeaders, int[] expectedStatusCode, TElStream content) {
        TElJsonEntity responseJson = null;
        int[] expectedCodes = new int[expectedStatusCode != null ? expectedStatusCode.length : 0];
        system.fpc_copy_shallow_array(expectedStatusCode, expectedCodes, -1, -1);
        boolean isExpectedCode = false;
        
        checkTransport();
        try {
            FHttpClient.getRequestParameters().getCustomHeaders().clear();
            if (customHeaders != null)
                FHttpClient.getRequestParameters().getCustomHeaders().assign(customHeaders);
            FHttpClient.setOutputStream(content);
            FHttpClient.get(url);
        } finally {
            // Resetting the output to null lets the next checkTransport attach the shared buffer
            // again; otherwise later responses would be written into the caller's stream.
            FHttpClient.setOutputStream(null);
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
        }
        
        int exceptionIndex = expectedCodes.length-1;
        if (exceptionIndex >= 0){
            for (int i=0; i < (exceptionIndex+1); i++)
                if (FHttpClient.getServerStatusCode()  == expectedCodes[i]) {
                    isExpectedCode = true;
                    break;
                }
        } else
            isExpectedCode = true;
        
        if (!isExpectedCode) {
            //Error detected.
            responseJson = parseResponse();
            if (responseJson == null)
                throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
            else {
                try {
                    throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), responseJson);
                } finally {
                    Object[] os = {responseJson};
                    SBUtils.freeAndNil(os);
                    responseJson = (TElJsonEntity) os[0];
                }
            }
        }
    }
    
    /**
     * Turns the shared buffer into JSON. An empty buffer yields null. A JSON content type is
     * parsed, and a parse error is only logged at debug level, so that case also yields null. Any
     * other non-empty body becomes a synthetic object: a 503 with the text 'busy' gives
     * {error:{code:'503', message:'busy'}}.
     */
    protected final TElJsonEntity parseResponse() {
        TElJsonEntity result = null;
        TElJsonObject responseJson = null;
        byte[] responseBytes = null;
        
        if (SBStreams.streamSize(FHttpOutput)  != 0) {
            if (SBStrUtils.stringStartsWith(FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type"), "application/json", true)) {
                responseBytes = SBStreams.streamReadAll(FHttpOutput);
                try {
                    result = TElJsonEntity.read(responseBytes);
                } catch (java.lang.Exception ignored) {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                                   "SBOpenStackSwiftDataStorage", "TElOpenStackSwiftDataStorage", "ParseResponse", ignored);
                }
                // The raw response bytes are wiped after parsing.
                byte[][] bytesRef = new byte[][]{responseBytes};
                SBUtils.releaseArray(bytesRef);
                responseBytes = bytesRef[0];
            } else {
                // Creating fake root element to indicate error.
                result = new TElJsonObject();
                responseJson = new TElJsonObject();
                responseJson.setStringValue("code", SBStrUtils.intToStr(FHttpClient.getServerStatusCode()));
                responseJson.setStringValue("message", SBUtils.stringOfBytes(SBStreams.streamReadAll(FHttpOutput)));
                ((TElJsonObject) result).setObject("error", responseJson);
            }
        }
        
        return result;
    }
    
    /**
     * Wraps a stream so that reads or writes through it report progress. readOp true means the
     * HTTP client reads from the proxy during an upload, so handleProxyAfterRead is hooked. false
     * means the client writes downloaded bytes into it, so handleProxyAfterWrite is hooked. The
     * shared counters are reset and the callback is copied; a length of -1 marks an unknown total.
     */
    protected final TElStream createProxyStream(TElStream inpStream, long length, boolean readOp, TSBDataStorageProgressFunc currProgressFunc) {
        
        TElProxyStream result = null;
        TSBDataStorageProgressFunc proxyCurrProgressFunc = new TSBDataStorageProgressFunc();  // TSBDataStorageProgressFunc
        currProgressFunc.fpcDeepCopy(proxyCurrProgressFunc);
        
        result = new TElProxyStream(inpStream);
        if (!readOp) {
            TSBProxyStreamReadWriteEvent proc = new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite",
                new Class[]{TObject.class, long.class});
            result.setOnAfterWrite(proc);
        } else {
            TSBProxyStreamReadWriteEvent proc = new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead",
                new Class[]{TObject.class, long.class});
            result.setOnAfterRead(proc);
        }
        FProxyProcessed = 0;
        FProxyTotal = length;
        proxyCurrProgressFunc.fpcDeepCopy(FProxyCurrProgressFunc);
        return result;
    }
    
    /**
     * Variant without progress setup: it hooks handleProxyAfterRead but leaves the counters and
     * callback of the previous transfer as they were.
     */
    protected final TElStream createProxyStream(TElStream inpStream) {
        
        TElProxyStream result = null;
        result = new TElProxyStream(inpStream);
        
        TSBProxyStreamReadWriteEvent proc = new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead",
            new Class[]{TObject.class, long.class});
        result.setOnAfterRead(proc);
        
        return result;
    }
    
    /**
     * Called after each read from an upload proxy. It reports the byte count as it stood before
     * this read, then adds count. With a total of 1000 and reads of 400 and 600, the reports carry
     * 0, then 400.
     */
    protected final void handleProxyAfterRead(TObject sender, long count) {
        reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
        FProxyProcessed += count;
    }
    
    /**
     * Called after each write into a download proxy. When the total is unknown (-1), it is taken
     * from the response Content-Length on the first write, and an initial 0-byte report is sent if
     * nothing has been counted yet. A full read of a 1000-byte object written as 400 and 600 bytes
     * gives the reports (1000, 0), (1000, 400) and (1000, 1000).
     */
    protected final void handleProxyAfterWrite(TObject sender, long count) {
        if (FProxyTotal  == -1) {
            //With HTTP streaming, the length can be unknown when the request is fired.
            FProxyTotal = FHttpClient.getContentLength();
            if (FProxyProcessed  == 0)
                reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
        }
        FProxyProcessed += count;
        reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
    }
    
    /**
     * Calls the callback, through a copy of the function reference, only when a method is set;
     * otherwise it does nothing. The cancel flag is reset to false before each call. If the
     * callback sets the flag, the cancellation error is thrown from inside the proxy handler, and
     * so out of the running HTTP call.
     */
    protected final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation req, long total, long processed) {
        
        TSBBoolean cancel = new TSBBoolean();
        TSBDataStorageProgressFunc aProgressFunc = new TSBDataStorageProgressFunc();  // TSBDataStorageProgressFunc
        
        progressFunc.fpcDeepCopy(aProgressFunc);
        if (aProgressFunc.method.code != null) {
            TSBBoolean.assign(false).fpcDeepCopy((cancel));
            aProgressFunc.invoke(req, total, processed, null, cancel);
            if (TSBBoolean.assign(cancel))
                throw new EElOpenStackSwiftDataStorageError(129042, "Synchronous operation has been cancelled");
        }
    }
    
    /**
     * Accepts names of 6 to 256 characters that contain no '/'. The code treats an index below 1
     * as not found. 'photos' passes; 'docs' (4 characters) fails on length; 'a/bcdef' fails on the
     * slash; null counts as length 0 and fails.
     */
    protected final void validateContainerName(String name) {
        
        int len = (name != null ? name.length() : 0);
        
        if (len >= 6 && len <= 256) {
            if (SBStrUtils.stringIndexOf(name, invalidContainerNameChar) < 1) {
                return;
            }
        }
        throw new EElOpenStackSwiftDataStorageError(129040, "Invalid container name");
    }
    
    /**
     * Accepts 1 to 1024 characters with no control character below 32, no DEL, no backslash (92),
     * no leading or trailing '/', and no '//' inside. 'dir/file.txt' passes, while '/file', 'dir/'
     * and 'dir//file' fail. Null or empty names fail the length check, which also keeps charAt(0)
     * in range.
     */
    protected final void validateObjectName(String name) {
        int len = (name != null ? name.length() : 0);
        int i = 0;
        if (len >= 1 && len <= 1024) {
            for (i = 0; i <= len-1; i++) {
                if ((((name.charAt(i)) < 32) || (name.charAt(i) == '\u007F') || (((name.charAt(i)) ==  92))))
                    throw new EElOpenStackSwiftDataStorageError(129040, "Invalid object name");
            }
            if (((name.charAt(0)) == 47))
                throw new EElOpenStackSwiftDataStorageError(129040, "Invalid object name");
            if (((name.charAt(len-1)) == 47))
                throw new EElOpenStackSwiftDataStorageError(129040, "Invalid object name");
            if (SBStrUtils.stringIndexOf(name, "//") > 0)
                throw new EElOpenStackSwiftDataStorageError(129040, "Invalid object name");
        } else
            throw new EElOpenStackSwiftDataStorageError(129040, "Invalid object name");
    }
    
    protected final String composeAccountUrl(TElOpenStackSwiftDataStorageService srv, TElOpenStackSwiftDataStorageAccount acct) {
        String result = "";
        String urlTemplate = srv.getURL();
        
        //Substituting the placeholders in the storage URL.
        if (SBStrUtils.stringIndexOf(urlTemplate, "$(project_id)s") >= 1)
            result = SBStrUtils.stringReplace(urlTemplate, "$(project_id)s", acct.getId());
        else if (SBStrUtils.stringIndexOf(urlTemplate, "$(tenant_id)s") >= 1)
            result = SBStrUtils.stringReplace(urlTemplate, "$(tenant_id)s", acct.getId());
        else
            result = urlTemplate + acct.getId();
        return result;
    }
    
    /**
     * Appends the URL-encoded container name to the account URL.
     */
    protected final String composeContainerUrl(TElOpenStackSwiftDataStorageService srv, TElOpenStackSwiftDataStorageAccount acct, String name) {
        String result = "";
        result = composeAccountUrl(srv, acct) +"/" +SBEncoding.urlEncode(name);
        return result;
    }
    
    protected final String composeContainerUrl(TElOpenStackSwiftDataStorageContainer containerOrContainerName) {
        String result = "";
        result = composeContainerUrl(containerOrContainerName.getService(), containerOrContainerName.getAccount(), containerOrContainerName.getName());
        return result;
    }
    
    /**
     * Appends the URL-encoded object name to the container URL; the service and account come from
     * the container.
     */
    protected final String composeObjectUrl(TElOpenStackSwiftDataStorageContainer containerOrContainerName, String name) {
        String result = "";
        result = composeContainerUrl(containerOrContainerName) +"/" +SBEncoding.urlEncode(name);
        return result;
    }
    
    /**
     * Fetches object properties with HEAD and returns a new object owned by the caller, or throws
     * a server error for any status other than 200. Size, modification time and content type come
     * from standard headers, and X-Object-Meta-* headers fill the info list. In non-embedded mode
     * the secured flag comes from the metadata key; in embedded mode it comes from
     * dsGetEmbSecMetadata.
     */
    protected final TElOpenStackSwiftDataStorageObject getObjectInfo(TElOpenStackSwiftDataStorageContainer container, String name) {
        TElOpenStackSwiftDataStorageObject result = null;
        
        String param = "";
        checkTransport();
        
        param = composeObjectUrl(container, name);
        // HEAD responses carry no body, so only the status and headers are used and parseResponse
        // is not called.
        FHttpClient.getRequestParameters().getCustomHeaders().clear();
        FHttpClient.getRequestParameters().getCustomHeaders().add("X-Auth-Token: " + container.getAccount()
            .getAuthorizationToken());
        FHttpClient.head(param);
        
        if (FHttpClient.getServerStatusCode()  == 200) {
            //200 OK - object data is returned.
            result = new TElOpenStackSwiftDataStorageObject(container);
            result.FName = name;
            // A missing or unparsable Content-Length gives size 0.
            result.FSize = SBStrUtils.strToIntDef(FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Length"), 0);
            result.FLastModified =  TElHTTPUtils.httpTimeToDateTime( FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Last-Modified"));
            result.FContentType = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type");
            //Copying metadata headers as object properties.
            int headerCount = FHttpClient.getResponseHeaders().getCount();
            for (int index = 0; index <= headerCount - 1; index++) {
                String info = FHttpClient.getResponseHeaders().getString(index);
                if (SBStrUtils.stringStartsWith(info, "X-Object-Meta-", true)) {
                    String[] parts = SBStrUtils.stringSplit(info, ':');
                    String caption = "", value = "";
                    //Loading a metadata pair.
                    if (!(parts == null) && parts.length  == 2) {
                        // 'X-Object-Meta-' is 14 characters long, so taking the substring from
                        // position 15 leaves the metadata name. 'X-Object-Meta-Color: red' splits
                        // into 'X-Object-Meta-Color' and ' red', giving the pair Color=red. A
                        // header whose value contains another ':' splits into more than two parts
                        // and is skipped.
                        caption = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(parts[0], 15));
                        value = SBStrUtils.stringTrim(parts[1]);
                        result.getInfo().add(caption, value);
                    }
                }
            }
            result.FMetadataRetrieved = true;
            
            // In non-embedded mode, any non-empty value under FSecMetadataID marks the object as
            // secured.
            if (FEmbeddedMetadataMode == false) {
                //Getting secured metadata.
                if (!SBStrUtils.stringIsEmpty(result.getInfo().valueByName(FSecMetadataID)))
                    result.FSecured = true;
            } else {
                // In embedded mode, the object counts as secured when dsGetEmbSecMetadata returns
                // a non-empty byte array for it.
                TElOpenStackSwiftObjectReadParams params = new TElOpenStackSwiftObjectReadParams(container, name);
                try {
                    byte[] [] aMetadata  = new byte[][]{SBUtils.emptyArray()};  // Byte[]
                    dsGetEmbSecMetadata(null, params, aMetadata);
                    if (((aMetadata[0] != null ? aMetadata[0].length : 0)) > 0)
                        result.FSecured = true;
                } finally {
                    SBUtils.freeAndNil(new Object[]{params});
                }
            }
        } else
            throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
        
        return result;
    }
    
    /**
     * Requests one page of the container listing as JSON, with optional prefix, delimiter, limit
     * and marker parameters; prefix 'img' and limit 100 add '&prefix=img&limit=100'.
     * aLastObjectName[0] carries the marker in and the name of the last returned object out, so
     * the next call resumes after it.
     */
    protected final void internalList(TElOpenStackSwiftDataStorageContainer container, String prefix, String delimiter, int limit, TElDataStorageObjectList fileList, String[] aLastObjectName) {
        String param = "";
        
        param = composeContainerUrl(container) +"?" +"format=json";
        if (!SBStrUtils.stringIsEmpty(prefix))
            param = param +"&" +"prefix" +"=" +SBEncoding.urlEncode(prefix);
        if (!SBStrUtils.stringIsEmpty(delimiter))
            param = param +"&" +"delimiter" +"=" +SBEncoding.urlEncode(delimiter);
        if (limit > 0)
            param = param +"&" +"limit" +"=" +SBStrUtils.intToStr(limit);
        if (!SBStrUtils.stringIsEmpty(aLastObjectName[0]))
            param = param +"&" +"marker" +"=" +SBEncoding.urlEncode(aLastObjectName[0]);
        TElJsonEntity responseJson = performGet(param, container.getAccount().getAuthorizationToken(), null, "application/json", new int[]{200});
        
        try {
            if (!(responseJson instanceof TElJsonArray))
                throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
            // The marker is cleared before the entries are read and set again only when the last
            // array element is processed, so an empty page leaves it empty.
            aLastObjectName[0] = SBStrUtils.EmptyString;
            int itemCount = ((TElJsonArray) responseJson).getLength();
            for (int index = 0; index <= itemCount - 1; index++) {
                // Each entry has its own try block. An entry that is not a JSON object, or that
                // fails in loadFromJSON or addToList, falls through to the liberal-mode check:
                // strict mode throws, liberal mode skips the entry.
                try {
                    if (((TElJsonArray) responseJson).getItem(index) instanceof TElJsonObject) {
                        TElOpenStackSwiftDataStorageObject fl = new TElOpenStackSwiftDataStorageObject(container);
                        fl.loadFromJSON((TElJsonObject) ((TElJsonArray) responseJson).getItem(index));
                        if (FEmbeddedMetadataMode == false) {
                            //Getting secured metadata.
                            if (!SBStrUtils.stringIsEmpty(fl.getInfo().valueByName(FSecMetadataID)))
                                fl.FSecured = true;
                        }
                        fl.addToList(fileList);
                        if (((TElJsonArray) responseJson).getLength() - 1  == index)
                            aLastObjectName[0] = fl.getName();
                        continue;
                    }
                } catch (java.lang.Exception ignored) {
                }
                // Entry could not be processed
                if (getLiberalMode() == false)
                    throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
            }
        } finally {
            Object[] os = {responseJson};
            SBUtils.freeAndNil(os);
            responseJson = (TElJsonEntity) os[0];
        }
    }
    
    /**
     * Uploads content with PUT, then reads the object back with HEAD to return fresh properties.
     * The headers carry the token, the stream size as Content-Length, optional content type and
     * disposition, and each user metadata pair as X-Object-Meta-<name>. When metadata bytes are
     * given, their string form is added under X-Object-Meta-<FSecMetadataID>. A given resultItem
     * is filled in and returned; otherwise a new object goes to the caller.
     */
    protected final TElOpenStackSwiftDataStorageObject uploadObject(TElOpenStackSwiftDataStorageContainer container, String name, String contentType, String contentDisposition, TElOpenStackSwiftInfo info, byte[] metadata, TElStream content, TElOpenStackSwiftDataStorageObject resultItem) {
        TElOpenStackSwiftDataStorageObject result = null;
        TElOpenStackSwiftDataStorageObject itemTemp = null;
        
        String param = "";
        
        param = composeObjectUrl(container, name);
        TElStringList customHeaders = new TElStringList();
        try {
            customHeaders.add("X-Auth-Token: " + container.getAccount().getAuthorizationToken());
            customHeaders.add("Content-Length: " +SBStrUtils.intToStr(SBDataStorageUtils.tryGetStreamSize(content)));
            if (!SBStrUtils.stringIsEmpty(contentType))
                customHeaders.add("Content-Type: " + contentType);
            if (!SBStrUtils.stringIsEmpty(contentDisposition))
                customHeaders.add("Content-Disposition: " +contentDisposition);
            if (info != null) {
                int infoCount = info.getCount();
                for (int index = 0; index <= infoCount - 1; index++)
                    customHeaders.add("X-Object-Meta-" + info.getNameAt(index) + ": " + info.getValueAt(
                    index));
            }
            // binaryToString turns the bytes into header text; dsGetSecMetadata reverses this with
            // stringToBinary on the same key.
            if (((metadata != null ? metadata.length : 0)) > 0)
                customHeaders.add("X-Object-Meta-" + FSecMetadataID + ": " + 
                SBBufferUtils.binaryToString(metadata));
            // Swift must answer 201; any other status throws before the object is read back.
            performContentPut(param, customHeaders, 201, content);
            itemTemp = acquireObject(container, name);
            try {
                if (resultItem == null)
                    result = new TElOpenStackSwiftDataStorageObject(container);
                else
                    result = resultItem;
                // If copying the fresh properties fails, a newly created result is freed. Strict
                // mode rethrows the error; liberal mode logs it and returns resultItem unchanged,
                // or null when none was given.
                try {
                    result.assign(itemTemp);
                } catch (java.lang.Exception ignored) {
                    if (resultItem == null) {
                        Object[] os = {result};
                        SBUtils.freeAndNil(os);
                        result = (TElOpenStackSwiftDataStorageObject) os[0];
                    }
                    if (getLiberalMode() == false)
                        throw ignored;
                    else
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOpenStackSwiftDataStorage", "TElOpenStackSwiftDataStorage", "UploadObject", ignored);
                }
            } finally {
                SBUtils.freeAndNil(new Object[]{itemTemp});
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{customHeaders});
        }
        return result;
    }
    
    /**
     * Downloads the whole object or a byte range into content; -1 marks pos or count as unset.
     * With both unset, no Range header is sent. pos 100 with count 50 sends 'bytes=100-149'; pos
     * -1 with count 50 starts at 0 and gives 'bytes=0-49'; pos 10 with count -1 gives the open
     * range 'bytes=10-'.
     */
    protected final void downloadObject(TElOpenStackSwiftDataStorageContainer container, String name, long pos, long count, TElStream content, TElOpenStackSwiftDataStorageObject resultItem) {
        
        String param = "";
        String bytesRange = SBStrUtils.EmptyString;
        
        param = composeObjectUrl(container, name);
        TElStringList customHeaders = new TElStringList();
        try {
            // The token here comes from the container's account, as in the other requests.
            customHeaders.add("X-Auth-Token: " + container.getAccount().getAuthorizationToken());
            if (pos  != -1 || count  != -1) {
                if (pos  == -1) pos = 0;
                bytesRange = "bytes=";
                bytesRange = bytesRange +SBStrUtils.intToStr(pos) +"-";
                if (count  != -1)
                    bytesRange = bytesRange +SBStrUtils.intToStr(pos+count-1);
                customHeaders.add("Range:" +bytesRange);
            }
            // 200 covers a full response and 206 a partial one.
            performContentGet(param, customHeaders, new int[]{200, 206}, content);
        } finally {
            SBUtils.freeAndNil(new Object[]{customHeaders});
        }
    }
    
    /**
     * Resolves the object named by the parameters with HEAD, inside a read-info operation bracket;
     * the returned object belongs to the caller. Anything other than base params is rejected.
     */
    @Override
    protected TElCustomDataStorageObject dsAcquireObject(TObject parametersObj) {
        TElCustomDataStorageObject result = null;
        TElOpenStackSwiftBaseParams params = null;
        
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        if ((parametersObj != null) && (parametersObj instanceof TElOpenStackSwiftBaseParams))
            params = (TElOpenStackSwiftBaseParams) parametersObj;
        else
            throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
        result = getObjectInfo(params.getContainer(), params.getObjectName());
        dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
        return result;
    }
    
    /**
     * Runs one listing page. The marker stored in params.FLastObjectName is passed in and the new
     * marker written back, which is how listNext continues where the previous call stopped.
     */
    @Override
    protected void dsList(TObject opinfoObj, TElDataStorageObjectList items) {
        TElOpenStackSwiftDataStorageContainer container = null;
        String prefix = "";
        String delimiter = "";
        int limit = 0;
        TElOpenStackSwiftObjectListParams params = null;
        String [] aMarker = new String[]{""};
        
        dsStartOperation(TSBDataStorageOperation.dsoList);
        if ((opinfoObj != null) && (opinfoObj instanceof TElOpenStackSwiftObjectListParams))
            params = (TElOpenStackSwiftObjectListParams) opinfoObj;
        else
            throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
        container = params.getContainer();
        prefix = params.getPrefix();
        delimiter = params.getDelimiter();
        limit = params.getMaxObjectCount();
        aMarker[0] = params.FLastObjectName;
        internalList(container, prefix, delimiter, limit, items, aMarker);
        params.FLastObjectName = aMarker[0];
        dsFinishOperation(TSBDataStorageOperation.dsoList);
    }
    
    /**
     * Frees the object through the one-element array, so the caller's slot ends up null; any other
     * object type is rejected.
     */
    @Override
    protected void dsReleaseObject(TElCustomDataStorageObject[] oObj, TObject paramInfo) {
        if (oObj[0] instanceof TElOpenStackSwiftDataStorageObject) {
            Object[] os = {oObj[0]};
            SBUtils.freeAndNil(os);
            oObj[0] = (TElCustomDataStorageObject) os[0];
        } else
            throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
    }
    
    /**
     * Deletes by parameters when they are Swift base params, otherwise by the given object's
     * container and name. Swift must answer 204. After success, the object in oObj[0], if any, is
     * freed and its slot set to null, so callers must not use it afterwards.
     */
    @Override
    protected void dsDeleteObject(TElCustomDataStorageObject[] oObj, TObject paramInfo) {
        TElOpenStackSwiftDataStorageContainer container = null;
        TElOpenStackSwiftBaseParams params = null;
        TElOpenStackSwiftDataStorageObject fileObject = null;
        String param = "";
        String name = "";
        
        dsStartOperation(TSBDataStorageOperation.dsoDelete);
        if ((paramInfo == null) || !(paramInfo instanceof TElOpenStackSwiftBaseParams)) {
            if ((oObj[0] != null) && (oObj[0] instanceof TElOpenStackSwiftDataStorageObject)) {
                fileObject = (TElOpenStackSwiftDataStorageObject) oObj[0];
                container = fileObject.getContainer();
                name = fileObject.getName();
            } else
                throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
        } else {
            params = (TElOpenStackSwiftBaseParams) paramInfo;
            container = params.getContainer();
            name = params.getObjectName();
        }
        param = composeObjectUrl(container, name);
        performDelete(param, container.getAccount().getAuthorizationToken(), 204);
        dsFinishOperation(TSBDataStorageOperation.dsoDelete);
        if (oObj[0] != null) {
            Object[] os = {oObj[0]};
            SBUtils.freeAndNil(os);
            oObj[0] = (TElCustomDataStorageObject) os[0];
        }
    }
    
    /**
     * Partial writes are not supported; every call throws.
     */
    @Override
    protected void dsRawWriteBlock(TElStream src, long srcsize, long dstpos, byte[] meta, boolean processmeta, long[] count, TElCustomDataStorageObject obj, TObject paramInfo, TSBDataStorageProgressFunc progressfunc) {
        progressfunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
        throw new EElOpenStackSwiftDataStorageError(129026, "Unsupported operation");
    }
    
    /**
     * Uploads a whole object. Target and properties come from write params when given, otherwise
     * from the existing object. An empty content type becomes 'application/octet-stream'. The
     * progress total is the source size, capped by srcsize when srcsize is positive and smaller: a
     * 5000-byte source with srcsize 2000 reports against 2000. Metadata bytes are refused in
     * embedded mode.
     */
    @Override
    protected void dsRawWriteObject(TElStream src, long srcsize, byte[] meta, TElCustomDataStorageObject obj, TObject paramInfo, TSBDataStorageProgressFunc progressfunc) {
        TSBDataStorageProgressFunc aProgressFunc = new TSBDataStorageProgressFunc();  // TSBDataStorageProgressFunc
        TElStream stream = null;
        long len = 0;
        TElOpenStackSwiftDataStorageContainer acct = null;
        TElOpenStackSwiftInfo metadataCollection = null;
        String contentType = SBStrUtils.EmptyString;
        String contentDisposition = SBStrUtils.EmptyString;
        String objectName = SBStrUtils.EmptyString;
        
        progressfunc.fpcDeepCopy(aProgressFunc);
        if (FEmbeddedMetadataMode && (((meta != null ? meta.length : 0)) > 0))
            throw new EElOpenStackSwiftDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
        // paramInfo is cast without a type check, so it must be null or write params.
        TElOpenStackSwiftObjectWriteParams params = (TElOpenStackSwiftObjectWriteParams) paramInfo;
        if (params == null) {
            if ((obj == null) || !(obj instanceof TElOpenStackSwiftDataStorageObject))
                throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
            metadataCollection = ((TElOpenStackSwiftDataStorageObject)obj).getInfo();
            contentDisposition = SBStrUtils.EmptyString;
            acct = ((TElOpenStackSwiftDataStorageObject)obj).getContainer();
            objectName = ((TElOpenStackSwiftDataStorageObject)obj).getName();
            contentType = ((TElOpenStackSwiftDataStorageObject)obj).getContentType();
        } else {
            acct = params.getContainer();
            objectName = params.getObjName();
            contentType = params.getContentType();
            contentDisposition = params.getContentDisposition();
            metadataCollection = params.getInfo();
        }
        if ((contentType == null ? 0 : contentType.length()) == 0)
            contentType = "application/octet-stream";
        len = SBDataStorageUtils.tryGetStreamSize(src);
        if (((srcsize  > 0) && (srcsize < len)))
            len = srcsize;
        dsStartOperation(TSBDataStorageOperation.dsoWrite);
        // readOp is true because the HTTP client reads the upload body from the proxy; the proxy
        // is freed in all cases.
        stream = createProxyStream(src, len, true, aProgressFunc);
        try {
            uploadObject(acct, objectName, contentType, contentDisposition, metadataCollection, meta, stream, (TElOpenStackSwiftDataStorageObject)obj);
        } finally {
            SBUtils.freeAndNil(new Object[]{stream});
        }
        dsFinishOperation(TSBDataStorageOperation.dsoWrite);
    }
    
    /**
     * Downloads a range, or with -1 values the whole object, into dest through a progress proxy.
     * The target comes from read params, otherwise from obj; paramInfo must be null or read params
     * because it is cast unchecked. dstsize[0] receives the size of dest after the download, which
     * includes anything dest already held.
     */
    @Override
    protected void dsRawReadBlock(long srcpos, long count, TElStream dest, long[] dstsize, TElCustomDataStorageObject obj, TObject paramInfo, TSBDataStorageProgressFunc progressfunc) {
        TSBDataStorageProgressFunc aProgressFunc = new TSBDataStorageProgressFunc();  // TSBDataStorageProgressFunc
        TElStream stream = null;
        TElOpenStackSwiftDataStorageContainer acct = null;
        String name = SBStrUtils.EmptyString;
        TElOpenStackSwiftObjectReadParams params = null;
        
        progressfunc.fpcDeepCopy(aProgressFunc);
        params = (TElOpenStackSwiftObjectReadParams) paramInfo;
        if (params == null) {
            if ((obj == null) || !(obj instanceof TElOpenStackSwiftDataStorageObject))
                throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
            acct = ((TElOpenStackSwiftDataStorageObject)obj).getContainer();
            name = ((TElOpenStackSwiftDataStorageObject)obj).getName();
        } else {
            acct = params.getContainer();
            name = params.getObjectName();
        }
        dsStartOperation(TSBDataStorageOperation.dsoRead);
        // readOp is false because the client writes downloaded bytes into the proxy, which drives
        // handleProxyAfterWrite; count is the progress total, or -1 when unknown.
        stream = createProxyStream(dest, count, false, aProgressFunc);
        try {
            downloadObject(acct, name, srcpos, count, stream, (TElOpenStackSwiftDataStorageObject)obj);
        } finally {
            if (dest != stream)
                SBUtils.freeAndNil(new Object[]{stream});
        }
        // When the response reports zero content length, a single (0, 0) progress report is
        // issued, so the callback still hears about an empty transfer.
        if (FHttpClient.getContentLength() == 0)
            reportProgress(aProgressFunc, TSBDataStorageOperation.dsoRead, 0, 0);
        dstsize[0] = SBStreams.streamSize(dest);
        dsFinishOperation(TSBDataStorageOperation.dsoRead);
    }
    
    /**
     * Whole-object read: delegates to dsRawReadBlock with position and count set to -1, so no
     * Range header is sent, and discards the returned size.
     */
    @Override
    protected void dsRawReadObject(TElStream dest, TElCustomDataStorageObject obj, TObject paramInfo, TSBDataStorageProgressFunc progressfunc) {
        long[] aCount  = new long[]{0};
        TSBDataStorageProgressFunc aProgressFunc = new TSBDataStorageProgressFunc();  // TSBDataStorageProgressFunc
        
        progressfunc.fpcDeepCopy(aProgressFunc);
        dsRawReadBlock(-1, -1, dest, aCount, obj, paramInfo, aProgressFunc);
    }
    
    /**
     * Builds candidate copy names: index 0 gives 'report.txt.copy', 1 gives 'report.txt.copy.1', 2
     * gives 'report.txt.copy.2'.
     */
    public static final String getNextKeyName(final OpenStackSwiftDataStorageVars344 nestedVars, String mainKeyName, int idx) {
        String result = null;
        
        if (idx  != 0)
            result = mainKeyName +".copy" +"." +SBStrUtils.intToStr(idx);
        else
            result = mainKeyName +".copy";
        return result;
    }
    
    /**
     * Copies an object on the server with a PUT that carries X-Copy-From, so no content passes
     * through the client. With copy params the destination is explicit. Otherwise the copy goes
     * into the source container under the first free name from getNextKeyName, each candidate
     * checked with objectExists. The new object is read back with HEAD and returned to the caller.
     */
    @Override
    protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject src, TObject paramInfo, byte[] meta, boolean processmeta, TSBDataStorageProgressFunc progressfunc) {
        TElCustomDataStorageObject result = null;
        OpenStackSwiftDataStorageVars344 nestedVars = new OpenStackSwiftDataStorageVars344();
        progressfunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
        if (FEmbeddedMetadataMode && (((meta != null ? meta.length : 0)) > 0))
            throw new EElOpenStackSwiftDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
        String srcName = SBStrUtils.EmptyString;
        TElOpenStackSwiftDataStorageContainer srcContainer = null;
        String destName = SBStrUtils.EmptyString;
        TElOpenStackSwiftDataStorageContainer destContainer = null;
        TElOpenStackSwiftObjectCopyParams params = null;
        String param = "";
        boolean fileExists = false;
        dsStartOperation(TSBDataStorageOperation.dsoCopy);
        if ((paramInfo == null) || !(paramInfo instanceof TElOpenStackSwiftObjectCopyParams)) {
            if (!(src instanceof TElOpenStackSwiftDataStorageObject))
                throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
            srcContainer = ((TElOpenStackSwiftDataStorageObject)src).getContainer();
            srcName = ((TElOpenStackSwiftDataStorageObject)src).getName();
            destContainer = srcContainer;
            int counter = 0;
            // Each probe is a listing request, so a name that already has several copies costs one
            // request per taken candidate.
            do {
                destName = getNextKeyName(nestedVars, srcName, counter);
                fileExists = this.objectExists(destContainer, destName);
                if (fileExists  == false)
                    break;
                counter++;
            } while (true);
        } else {
            params = (TElOpenStackSwiftObjectCopyParams) paramInfo;
            srcContainer = params.getSrcContainer();
            srcName = params.getSrcObjName();
            destContainer = params.getDestContainer();
            destName = params.getDestObjName();
        }
        // The destination name is validated in both branches before any request is sent.
        validateObjectName(destName);
        param = composeObjectUrl(destContainer, destName);
        TElStringList customHeaders = new TElStringList();
        try {
            //Sending a request to copy.
            customHeaders.add("X-Copy-From: " +SBEncoding.urlEncode(srcContainer.getName() +"/" +srcName));
            performPut(param, destContainer.getAccount().getAuthorizationToken(), customHeaders, "application/json", new int[]{201});
            result = acquireObject(destContainer, destName);
        } finally {
            SBUtils.freeAndNil(new Object[]{customHeaders});
        }
        return result;
    }
    
    /**
     * Reads secured metadata stored as an object header in non-embedded mode. The object is named
     * by srcObj, or by base or read params. The header value is decoded into metadata[0], which
     * stays empty when the object has no value. Errors go to defaultExceptionHandler, which
     * decides whether to rethrow; when it does not, false is returned.
     */
    @Override
    protected boolean dsGetSecMetadata(TElCustomDataStorageObject srcObj, TObject paramInfo, byte[][] metadata) {
        boolean result = false;
        
        if (FEmbeddedMetadataMode)
            throw new EElOpenStackSwiftDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
        TElOpenStackSwiftDataStorageContainer containerObj = null;
        TElOpenStackSwiftDataStorageObject objectInfo = null;
        String name = SBStrUtils.EmptyString;
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        if (srcObj instanceof TElOpenStackSwiftDataStorageObject) {
            containerObj = ((TElOpenStackSwiftDataStorageObject)srcObj).getContainer();
            name = ((TElOpenStackSwiftDataStorageObject)srcObj).getName();
        } else if (paramInfo instanceof TElOpenStackSwiftBaseParams) {
            containerObj = ((TElOpenStackSwiftBaseParams)paramInfo).getContainer();
            name = ((TElOpenStackSwiftBaseParams)paramInfo).getObjectName();
        } else if (paramInfo instanceof TElOpenStackSwiftObjectReadParams) {
            containerObj = ((TElOpenStackSwiftObjectReadParams)paramInfo).getContainer();
            name = ((TElOpenStackSwiftObjectReadParams)paramInfo).getObjectName();
        } else
            throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
        metadata[0] = SBUtils.emptyArray();
        try {
            objectInfo = getObjectInfo(containerObj, name);
            if (objectInfo != null) {
                try {
                    // First pass gets the required size, second pass decodes the data
                    int[] size = new int[]{0};
                    SBBufferUtils.stringToBinary(objectInfo.getInfo().valueByName(FSecMetadataID), metadata[0], size);
                    // The array is sized to the count reported by the first pass, then trimmed
                    // again to the count the second pass actually wrote.
                    metadata[0] = (byte[]) system.fpc_setlength_dynarr_generic(metadata[0], new byte[size[0]], false, true);
                    SBBufferUtils.stringToBinary(objectInfo.getInfo().valueByName(FSecMetadataID), metadata[0], size);
                    metadata[0] = (byte[]) system.fpc_setlength_dynarr_generic(metadata[0], new byte[size[0]], false, true);
                } finally {
                    SBUtils.freeAndNil(new Object[]{objectInfo});
                }
            }
            result = true;
        } catch (java.lang.Exception ignored) {
            // When the handler does not rethrow, result stays false and the read-info operation is
            // still finished.
            if (SBBaseClasses.defaultExceptionHandler(ignored, getInternalObjectID()))
                throw ignored;
        }
        dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
        return result;
    }
    
    @Override
    protected void dsSetSecMetadata(byte[] metadata, TElCustomDataStorageObject destObj, TObject paramInfo) {
        // This entry point throws. In this class, secured metadata reaches the server through the
        // metadata argument of uploadObject.
        throw new EElOpenStackSwiftDataStorageError(129026, "Unsupported operation");
    }
    
    /**
     * Password login: sends FUserName, FDomainId or FDomainName, and FPassword with no user id, so
     * the user is identified by name within a domain. On success the token and expiry replace the
     * stored values. On failure internalAutorize throws and both stored fields keep their old
     * values.
     */
    public final void authorizeByPassword() {
        String userId = SBStrUtils.EmptyString;
        String tokenId = SBStrUtils.EmptyString;
        String userName = FUserName;
        String domainName = FDomainName;
        String domainId = FDomainId;
        String password = FPassword;
        String projectId = SBStrUtils.EmptyString;
        Date [] aTokenExpiresAt  = new Date[]{FTokenExpiresAt};
        String  aAuthorizationToken =
            internalAutorize(tokenId, userId, userName, domainId, domainName, password, projectId, aTokenExpiresAt);
        FTokenExpiresAt = aTokenExpiresAt[0];
        FAuthorizationToken = aAuthorizationToken;
    }
    
    /**
     * Token login: exchanges FTokenId for a new token. If FTokenId is empty, internalAutorize
     * takes the password branch with empty credentials.
     */
    public final void authorizeByToken() {
        String tokenId = FTokenId;
        String userId = SBStrUtils.EmptyString;
        String userName = SBStrUtils.EmptyString;
        String domainName = SBStrUtils.EmptyString;
        String domainId = SBStrUtils.EmptyString;
        String password = SBStrUtils.EmptyString;
        String projectId = SBStrUtils.EmptyString;
        Date [] aTokenExpiresAt  = new Date[]{FTokenExpiresAt};
        String  aAuthorizationToken =
            internalAutorize(tokenId, userId, userName, domainId, domainName, password, projectId, aTokenExpiresAt);
        FTokenExpiresAt = aTokenExpiresAt[0];
        FAuthorizationToken = aAuthorizationToken;
    }
    
    //Disconnection
    public final void closeSession() {
        // Closes the connection and detaches the buffer before freeing it, then clears the token
        // and expiry. A later request recreates the buffer through checkTransport, but Keystone
        // calls send an empty token until authorization runs again.
        if (FHttpClient != null) {
            FHttpClient.setOutputStream(null);
            FHttpClient.close(false);
        }
        Object[] os = {FHttpOutput};
        SBUtils.freeAndNil(os);
        FHttpOutput = (TElMemoryStream) os[0];
        FAuthorizationToken = SBStrUtils.EmptyString;
        FTokenExpiresAt = SBDateUtils.emptyDateTime();
    }
    
    /**
     * Finds object-store services in Keystone and, for each one, its public endpoints. The first
     * enabled endpoint of each service is added to serviceInfo together with the service's id,
     * name, description and enabled flag. A service with no enabled endpoint is skipped, and a
     * null serviceInfo only runs the requests and checks.
     */
    public final void listServices(TElOpenStackSwiftDataStorageServiceList serviceInfo) {
        
        String requestUrl = "";
        TElJsonEntity responseJson = null;
        TElJsonEntity responseEndpoints = null;
        checkTransport();
        
        String sid = "";
        String sname = "";
        String sdesc = "";
        boolean sActive = false;
        String sregId = "";
        String sregRegionId = "";
        String sregCapt = "";
        String sregUrl = "";
        
        // Keystone calls use FAuthorizationToken from authorization rather than an account token,
        // and the services are filtered by the type 'object-store'.
        requestUrl = normalURL(FKeystoneURL)  +"/v3" +"/services" +"?" +"type=object-store";
        
        FHttpClient.getRequestParameters().getCustomHeaders().clear();
        FHttpClient.getRequestParameters().getCustomHeaders().add("X-Auth-Token:" +FAuthorizationToken);
        FHttpClient.getRequestParameters().setContentType("application/json");
        try {
            FHttpClient.get(requestUrl);
        } finally {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
        }
        
        responseJson = parseResponse();
        try {
            if (FHttpClient.getServerStatusCode() != 200) {
                //Error detected.
                if (responseJson != null)
                    throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), responseJson);
                else
                    throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
            }
            if (!(responseJson instanceof TElJsonObject))
                throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
            TElJsonArray serviceList = ((TElJsonObject) responseJson).getArrayIfExists("services");
            if (serviceList == null)
                throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
            int serviceCount = serviceList.getLength();
            for (int index = 0; index <= serviceCount - 1; index++) {
                if (serviceList.getItem(index) instanceof TElJsonObject) {
                    sid = ((TElJsonObject) serviceList.getItem(index)).getStringValue("id", SBStrUtils.EmptyString);
                    sname = ((TElJsonObject) serviceList.getItem(index)).getStringValue("name", SBStrUtils.EmptyString);
                    sdesc = ((TElJsonObject) serviceList.getItem(index)).getStringValue("description", SBStrUtils.EmptyString);
                    sActive = ((TElJsonObject) serviceList.getItem(index)).getBooleanValue("enabled", false);
                    //Getting endpoints
                    SBStreams.streamClear(FHttpOutput);
                    // checkTransport is not called again inside the loop, so the buffer is emptied
                    // by hand before each endpoint request. The custom headers, including
                    // X-Auth-Token, are not cleared and carry over from the services request.
                    requestUrl = normalURL(FKeystoneURL)  +"/v3" +"/endpoints" +"?" +"service_id" +"=" +sid +"&" +"interface=public";
                    FHttpClient.getRequestParameters().setContentType("application/json");
                    try {
                        FHttpClient.get(requestUrl);
                    } finally {
                        FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
                    }
                    responseEndpoints = parseResponse();
                    if (FHttpClient.getServerStatusCode() != 200) {
                        //Error detected.
                        if (responseEndpoints != null)
                            throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), responseEndpoints);
                        else
                            throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
                    }
                    if (!(responseEndpoints instanceof TElJsonObject))
                        throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
                    TElJsonArray endpointList = ((TElJsonObject) responseEndpoints).getArrayIfExists("endpoints");
                    if (endpointList != null) {
                        int endpointCount = endpointList.getLength();
                        // Only enabled endpoints count, and the loop stops at the first one, so
                        // each service contributes at most one entry.
                        for (int instanceIndex = 0; instanceIndex <= endpointCount - 1; instanceIndex++) {
                            //Looking for active.
                            if (!(endpointList.getItem(instanceIndex) instanceof TElJsonObject) ||
                                !((TElJsonObject) endpointList.getItem(instanceIndex)).getBooleanValue("enabled", false))
                                continue;
                            if (serviceInfo != null) {
                                sregId = ((TElJsonObject) endpointList.getItem(instanceIndex)).getStringValue("id", SBStrUtils.EmptyString);
                                sregRegionId = ((TElJsonObject) endpointList.getItem(instanceIndex)).getStringValue("region_id", SBStrUtils.EmptyString);
                                sregCapt = ((TElJsonObject) endpointList.getItem(instanceIndex)).getStringValue("region", SBStrUtils.EmptyString);
                                sregUrl = ((TElJsonObject) endpointList.getItem(instanceIndex)).getStringValue("url", SBStrUtils.EmptyString);
                                serviceInfo.addService(sid, sname, sdesc, sActive, sregId, sregRegionId, sregCapt, sregUrl);
                            }
                            break;
                        }
                        SBUtils.freeAndNil(new Object[]{endpointList});
                    }
                }
            }
        } finally {
            Object[] os = {responseJson};
            SBUtils.freeAndNil(os);
            responseJson = (TElJsonEntity) os[0];
        }
    }
    
    /**
     * Lists the projects of the authorized user, using the FUserId captured by internalAutorize,
     * so authorization must run first. Each JSON object under 'projects' becomes an account with
     * id, name, description, enabled flag, domain id and parent id; entries that are not objects
     * are skipped.
     */
    public final void listAccounts(TElOpenStackSwiftDataStorageAccountList accountInfo) {
        TElJsonEntity responseJson = null;
        String requestUrl = "";
        checkTransport();
        String aid = "";
        String aname = "";
        String adesc = "";
        boolean aActive = false;
        String aDomainId = "";
        String aParentId = "";
        
        requestUrl = normalURL(FKeystoneURL)  +"/v3" +"/users" +"/" +FUserId +"/" +"projects";
        FHttpClient.getRequestParameters().getCustomHeaders().clear();
        FHttpClient.getRequestParameters().getCustomHeaders().add("X-Auth-Token:" +FAuthorizationToken);
        FHttpClient.getRequestParameters().setContentType("application/json");
        try {
            FHttpClient.get(requestUrl);
        } finally {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
        }
        
        responseJson = parseResponse();
        try {
            if (FHttpClient.getServerStatusCode() != 200) {
                //Error detected.
                if (responseJson != null)
                    throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), responseJson);
                else
                    throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
            }
            if (!(responseJson instanceof TElJsonObject))
                throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
            TElJsonArray accountList = ((TElJsonObject) responseJson).getArrayIfExists("projects");
            if (accountList == null)
                throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
            int accountCount = accountList.getLength();
            for (int index = 0; index <= accountCount - 1; index++) {
                if (!(accountList.getItem(index) instanceof TElJsonObject))
                    continue;
                if (accountInfo != null) {
                    aid = ((TElJsonObject) accountList.getItem(index)).getStringValue("id", SBStrUtils.EmptyString);
                    aname = ((TElJsonObject) accountList.getItem(index)).getStringValue("name", SBStrUtils.EmptyString);
                    adesc = ((TElJsonObject) accountList.getItem(index)).getStringValue("description", SBStrUtils.EmptyString);
                    aActive = ((TElJsonObject) accountList.getItem(index)).getBooleanValue("enabled", false);
                    aDomainId = ((TElJsonObject) accountList.getItem(index)).getStringValue("domain_id", SBStrUtils.EmptyString);
                    aParentId = ((TElJsonObject) accountList.getItem(index)).getStringValue("parent_id", SBStrUtils.EmptyString);
                    accountInfo.addAccount(aid, aname, adesc, aActive, aDomainId, aParentId);
                }
            }
        } finally {
            Object[] os = {responseJson};
            SBUtils.freeAndNil(os);
            responseJson = (TElJsonEntity) os[0];
        }
    }
    
    /**
     * Confirms the container exists with a listing request, then creates a container object bound
     * to this storage and fills in its ACLs and metadata with HEAD. The caller owns the result and
     * frees it with releaseContainer.
     */
    public final TElOpenStackSwiftDataStorageContainer acquireContainer(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String containerName) {
        TElOpenStackSwiftDataStorageContainer result = null;
        
        if (!containerExists(service, account, containerName))
            throw new EElOpenStackSwiftDataStorageError(129034, "Container does not exist");
        result = new TElOpenStackSwiftDataStorageContainer(this, service, account);
        result.FName = containerName;
        refreshContainerMetadata(result);
        return result;
    }
    
    public final void releaseContainer(TElOpenStackSwiftDataStorageContainer container) {
        SBUtils.freeAndNil(new Object[]{container});
    }
    
    //	Get a list of containers
    public final void listContainers(TElOpenStackSwiftDataStorageContainerList containerList, TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account) {
        this.listContainers(containerList, service, account, SBStrUtils.EmptyString);
    }
    
    //	Get a list of containers
    public final void listContainers(TElOpenStackSwiftDataStorageContainerList containerList, TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String prefix) {
        TElJsonEntity responseJson = null;
        String requestUrl = "";
        
        // Service and account are both required, and refreshToken(true) is called on the account
        // before the request is built.
        if (service == null)
            throw new EElOpenStackSwiftDataStorageError(129094, "OpenStackSwift service component not found");
        if (account == null)
            throw new EElOpenStackSwiftDataStorageError(129095, "OpenStackSwift account component not found");
        
        account.refreshToken(true);
        // The prefix narrows the listing on the server; containerExists relies on this to fetch
        // only candidate names.
        requestUrl = composeAccountUrl(service, account) +"?" +"format=json";
        if (!SBStrUtils.stringIsEmpty(prefix))
            requestUrl = requestUrl +"&" +"prefix" +"=" +SBEncoding.urlEncode(prefix);
        
        //Obtaining a list of containers.
        responseJson = performGet(requestUrl, account.getAuthorizationToken(), null, "application/json", new int[]{200, 204});
        try {
            // A 204 reply has no body: the account has no containers, so the list is emptied.
            if (!(responseJson instanceof TElJsonArray) && !(responseJson == null && FHttpClient.getServerStatusCode() == 204))
                throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
            if (containerList != null)
                containerList.loadFromJSON((TElJsonArray) responseJson, service, 
                    account);
        } finally {
            Object[] os = {responseJson};
            SBUtils.freeAndNil(os);
            responseJson = (TElJsonEntity) os[0];
        }
    }
    
    //	Get a list of containers
    public final void listContainers(TElStringList containerList, TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account) {
        this.listContainers(containerList, service, account, SBStrUtils.EmptyString);
    }
    
    //	Get a list of containers
    public final void listContainers(TElStringList containerList, TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String prefix) {
        // String-list variant: loads containers into a temporary container list, appends only
        // their names to the caller's list, which is not cleared first, and frees the temporary
        // list.
        TElOpenStackSwiftDataStorageContainerList accountsLst = new TElOpenStackSwiftDataStorageContainerList(this);
        
        try {
            listContainers(accountsLst, service, account, prefix);
            if (containerList != null) {
                int containerCount = accountsLst.getCount();
                for (int index = 0; index <= containerCount - 1; index++)
                    containerList.add(accountsLst.getContainer(index).getName());
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{accountsLst});
        }
    }
    
    //	Get a list of containers
    public final String[] listContainers(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account) {
       	return this.listContainers(service, account, SBStrUtils.EmptyString);
    }
    
    //	Get a list of containers
    public final String[] listContainers(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String prefix) {
        // Array variant: sized to the container count, so an account with no containers yields an
        // empty array.
        String[] result  = new String [0];  // TStringDynArray
        TElOpenStackSwiftDataStorageContainerList accountsLst = new TElOpenStackSwiftDataStorageContainerList(this);
        
        try {
            listContainers(accountsLst, service, account, prefix);
            result = new String[accountsLst.getCount()];
            int containerCount = accountsLst.getCount();
            for (int index = 0; index <= containerCount - 1; index++)
                result[index] = accountsLst.getContainer(index).getName();
        } finally {
            SBUtils.freeAndNil(new Object[]{accountsLst});
        }
        return result;
    }
    
    //	Create a new container
    public final TElOpenStackSwiftDataStorageContainer createContainer(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String name) {
        return this.createContainer(service, account, name, SBStrUtils.EmptyString, SBStrUtils.EmptyString,
            null);
    }
    
    //	Create a new container
    public final TElOpenStackSwiftDataStorageContainer createContainer(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String name, String readACL, String writeACL, TElOpenStackSwiftInfo metadata) {
        // Validates the name, then PUTs the container with optional read and write ACL headers and
        // X-Container-Meta-<name> headers; 201 and 202 both count as success. The new container is
        // returned through acquireContainer, which adds a listing request and a HEAD request.
        TElStringList customHeaders = null;
        String param = "";
        
        if (service == null)
            throw new EElOpenStackSwiftDataStorageError(129094, "OpenStackSwift service component not found");
        if (account == null)
            throw new EElOpenStackSwiftDataStorageError(129095, "OpenStackSwift account component not found");
        this.validateContainerName(name);
        
        account.refreshToken(true);
        param = composeContainerUrl(service, account, name);
        customHeaders = new TElStringList();
        try {
            if (!SBStrUtils.stringIsEmpty(readACL))
                customHeaders.add("X-Container-Read: " + readACL);
            if (!SBStrUtils.stringIsEmpty(writeACL))
                customHeaders.add("X-Container-Write: " + writeACL);
            if (metadata != null) {
                int metadataCount = metadata.getCount();
                for (int i = 0; i <= metadataCount - 1; i++)
                    customHeaders.add("X-Container-Meta-" + metadata.getNameAt(i) + ": " + 
                        metadata.getValueAt(i));
            }
            performPut(param, account.getAuthorizationToken(), customHeaders, "application/json", new int[]{201, 202});
            // The return inside try still runs the finally block, so the header list is freed on
            // both paths.
            return this.acquireContainer(service, account, name);
        } finally {
            SBUtils.freeAndNil(new Object[]{customHeaders});
        }
    }
    
    //	Reload the metadata of the container
    public final void refreshContainerMetadata(TElOpenStackSwiftDataStorageContainer container) {
        // Reloads ACLs and metadata with HEAD. The status must be 204; otherwise a server error is
        // thrown and the container keeps its old values. The info list is cleared and refilled
        // from X-Container-Meta-* headers; that prefix is 17 characters long, so
        // 'X-Container-Meta-Owner: ops' yields Owner=ops. Values containing ':' are skipped.
        String param = "";
        checkTransport();
        
        if (container.getService()  == null)
            throw new EElOpenStackSwiftDataStorageError(129094, "OpenStackSwift service component not found");
        if (container.getAccount()  == null)
            throw new EElOpenStackSwiftDataStorageError(129095, "OpenStackSwift account component not found");
        container.getAccount().refreshToken(true);
        param = composeContainerUrl(container.getService(), container.getAccount(), container.getName());
        FHttpClient.getRequestParameters().getCustomHeaders().clear();
        FHttpClient.getRequestParameters().getCustomHeaders().add("X-Auth-Token: " + container.getAccount()
            .getAuthorizationToken());
        FHttpClient.head(param);
        if (FHttpClient.getServerStatusCode()  == 204) {
            //204 - container data is returned.
            container.FACLRead = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Container-Read");
            container.FACLWrite = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Container-Write");
            //Copying metadata headers as container properties.
            container.getInfo().clear();
            int headerCount = FHttpClient.getResponseHeaders().getCount();
            for (int i = 0; i <= headerCount - 1; i++) {
                String info = FHttpClient.getResponseHeaders().getString(i);
                if (SBStrUtils.stringStartsWith(info, "X-Container-Meta-", true)) {
                    String[] parts = SBStrUtils.stringSplit(info, ':');
                    String caption = "", value = "";
                    //Loading a metadata pair.
                    if (!(parts == null) && parts.length  == 2) {
                        caption = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(parts[0], 18));
                        value = SBStrUtils.stringTrim(parts[1]);
                        container.getInfo().add(caption, value);
                    }
                }
            }
        } else
            throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
    }
    
    //	Delete the container by name
    public final void deleteContainer(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String name) {
        // Deletes the container by URL after refreshing the account token; Swift must answer 204.
        String param = "";
        
        if (service == null)
            throw new EElOpenStackSwiftDataStorageError(129094, "OpenStackSwift service component not found");
        if (account == null)
            throw new EElOpenStackSwiftDataStorageError(129095, "OpenStackSwift account component not found");
        
        account.refreshToken(true);
        param = composeContainerUrl(service, account, name);
        performDelete(param, account.getAuthorizationToken(), 204);
    }
    
    //	Delete the container by name
    public final void deleteContainer(TElOpenStackSwiftDataStorageContainer container) {
        // The server-side delete runs before the local object is freed, so a failed delete leaves
        // the object usable.
        this.deleteContainer(container.getService(), container.getAccount(), container.getName());
        this.releaseContainer(container);
    }
    
    //	Checks the container for existence on the service.
    public final boolean containerExists(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String name) {
        // Lists containers whose names start with name and looks for an exact match. For 'logs', a
        // listing of 'logs' and 'logs-old' returns true, while a listing of only 'logs-old'
        // returns false.
        boolean result = false;
        
        TElOpenStackSwiftDataStorageContainerList accountsLst = new TElOpenStackSwiftDataStorageContainerList(this);
        try {
            //Obtaining a list of containers, filtering for the required one.
            listContainers(accountsLst, service, account, name);
            int containerCount = accountsLst.getCount();
            for (int index = 0; index <= containerCount - 1; index++) {
                if (SBStrUtils.stringEquals(accountsLst.getContainer(index).getName(), name)) {
                    result = true;
                    break;
                }
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{accountsLst});
        }
        return result;
    }
    
    //	Check the container for existence on the service.
    public final boolean containerExists(TElOpenStackSwiftDataStorageContainer container) {
        return this.containerExists(container.getService(), container.getAccount(), container.getName());
    }
    
    //	Set up the container
    public final void updateContainer(TElOpenStackSwiftDataStorageContainer container, String readACL, String writeACL, TElOpenStackSwiftInfo metadata, TElStringList excludeMetadata) {
        // Sends ACLs and metadata with POST and expects 204. Empty ACL arguments leave those
        // headers out. Each name in excludeMetadata is sent as 'X-Container-Meta-<name>: ' with an
        // empty value.
        TElStringList customHeaders = null;
        String param = "";
        
        if (container.getService()  == null)
            throw new EElOpenStackSwiftDataStorageError(129094, "OpenStackSwift service component not found");
        if (container.getAccount()  == null)
            throw new EElOpenStackSwiftDataStorageError(129095, "OpenStackSwift account component not found");
        container.getAccount().refreshToken(true);
        param = composeContainerUrl(container.getService(), container.getAccount(), container.getName());
        customHeaders = new TElStringList();
        try {
            if (!SBStrUtils.stringIsEmpty(readACL))
                customHeaders.add("X-Container-Read: " + readACL);
            if (!SBStrUtils.stringIsEmpty(writeACL))
                customHeaders.add("X-Container-Write: " + writeACL);
            if (metadata != null) {
                int metadataCount = metadata.getCount();
                for (int i = 0; i <= metadataCount - 1; i++)
                    customHeaders.add("X-Container-Meta-" + metadata.getNameAt(i) + ": " + 
                        metadata.getValueAt(i));
            }
            if (excludeMetadata != null) {
                int excludeCount = excludeMetadata.getCount();
                for (int i = 0; i <= excludeCount - 1; i++)
                    customHeaders.add("X-Container-Meta-" + excludeMetadata.getString(i) + ": ");
            }
            performPost(param, container.getAccount().getAuthorizationToken(), customHeaders, "application/json", 204);
        } finally {
            SBUtils.freeAndNil(new Object[]{customHeaders});
        }
    }
    
    //	Create file info object
    public final TElOpenStackSwiftDataStorageObject acquireObject(TElOpenStackSwiftDataStorageContainer container, String name) {
        // Wraps container and name in base params and runs dsAcquireObject, so the HEAD request
        // happens inside a read-info operation. The params are freed; the object goes to the
        // caller.
        TElOpenStackSwiftDataStorageObject result = null;
        TElOpenStackSwiftBaseParams params = new TElOpenStackSwiftBaseParams(container, name);
        try {
            result = (TElOpenStackSwiftDataStorageObject) dsAcquireObject(params);
        } finally {
            SBUtils.freeAndNil(new Object[]{params});
        }
        return result;
    }
    
    //	Gets the list of objects in the specified container.
    public final void list(TElOpenStackSwiftDataStorageContainer container, TElDataStorageObjectList objectInfo) {
        // A maxObjectCount of -1 sends no limit, since internalList adds one only for positive
        // values.
        this.list(container, objectInfo, SBStrUtils.EmptyString, SBStrUtils.EmptyString, -1);
    }
    
    //	Gets the list of objects in the specified container.
    public final void list(TElOpenStackSwiftDataStorageContainer container, TElDataStorageObjectList objectInfo, String prefix, String delimiter, int maxObjectCount) {
        // Runs a single listing request with no marker; continuing past it is done with listInit
        // and listNext.
        TElOpenStackSwiftObjectListParams params = new TElOpenStackSwiftObjectListParams(container, prefix, delimiter, maxObjectCount);
        try {
            dsList(params, objectInfo);
        } finally {
            SBUtils.freeAndNil(new Object[]{params});
        }
    }
    
    //	Gets the list of objects in the specified container.
    public final String[] list(TElOpenStackSwiftDataStorageContainer container) {
        String [] result  = new String [0];  // TStringDynArray
        
        result = list(container, SBStrUtils.EmptyString, SBStrUtils.EmptyString, -1);
        return result;
    }
    
    //	Gets the list of objects in the specified container.
    public final String[] list(TElOpenStackSwiftDataStorageContainer container, String prefix, String delimiter, int maxObjectCount) {
        // Collects the names from a temporary object list, which is freed afterwards.
        String[] result  = new String [0];  // TStringDynArray
        
        TElDataStorageObjectList objectInfo = new TElDataStorageObjectList();
        try {
            list(container, objectInfo, prefix, delimiter, maxObjectCount);
            result = new String[objectInfo.getCount()];
            int objectCount = objectInfo.getCount();
            for (int index = 0; index <= objectCount - 1; index++)
                result[index] = objectInfo.getObject(index).getName();
        } finally {
            SBUtils.freeAndNil(new Object[]{objectInfo});
        }
        return result;
    }
    
    //	Initializes a new list operation
    public final TElOpenStackSwiftDataStorageListState listInit(TElOpenStackSwiftDataStorageContainer container) {
        TElOpenStackSwiftDataStorageListState result = null;
        
        result = this.listInit(container, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
        return result;
    }
    
    //	Initializes a new list operation
    public final TElOpenStackSwiftDataStorageListState listInit(TElOpenStackSwiftDataStorageContainer container, String prefix, String delimiter) {
        TElOpenStackSwiftDataStorageListState result = null;
        
        // The state holds container, prefix and delimiter; listNext fills in the marker.
        result = new TElOpenStackSwiftDataStorageListState(container, prefix, delimiter);
        return result;
    }
    
    //	Continues a list operation.
    public final void listNext(TElOpenStackSwiftDataStorageListState listState, TElDataStorageObjectList objectInfo) {
        this.listNext(listState, objectInfo, -1);
    }
    
    //	Continues a list operation.
    public final void listNext(TElOpenStackSwiftDataStorageListState listState, TElDataStorageObjectList objectInfo, int maxObjectCount) {
        
        // Throws once the state reports completion. Otherwise it lists the next page after the
        // stored marker, saves the new marker and marks the state as executed.
        if (listState.completed())
            throw new EElOpenStackSwiftDataStorageError(129031, "Listing has been completed by previous calls");
        
        TElOpenStackSwiftObjectListParams params = new TElOpenStackSwiftObjectListParams(listState.FContainer, listState.FPrefix, listState.FDelimiter, maxObjectCount, listState.FLastObjectName);
        try {
            dsList(params, objectInfo);
            listState.FLastObjectName = params.FLastObjectName;
            listState.FExecuted = true;
        } finally {
            SBUtils.freeAndNil(new Object[]{params});
        }
    }
    
    //	Continues a list operation.
    public final String[] listNext(TElOpenStackSwiftDataStorageListState listState) {
        String[] result  = new String [0];  // TStringDynArray
        
        result = this.listNext(listState, -1);
        return result;
    }
    
    //	Continues a list operation.
    public final String[] listNext(TElOpenStackSwiftDataStorageListState listState, int maxObjectCount) {
        // Array variant: the names from one page, in listing order.
        String[] result  = new String [0];  // TStringDynArray
        
        TElDataStorageObjectList objectInfo = new TElDataStorageObjectList();
        try {
            this.listNext(listState, objectInfo, maxObjectCount);
            result = new String[objectInfo.getCount()];
            int resultCount = (result != null ? result.length : 0);
            for (int index = 0; index <= resultCount - 1; index++)
                result[index] = objectInfo.getObject(index).getName();
        } finally {
            SBUtils.freeAndNil(new Object[]{objectInfo});
        }
        return result;
    }
    
    //	Finalize the list operation.
    public final void listFinal(TSBObject listState) {
        // Frees the state. Only the local array slot is cleared, so the caller's variable still
        // refers to the freed object.
        Object[] os = {listState};
        SBUtils.freeAndNil(os);
    }
    
    //	Creating a new object
    public final TElOpenStackSwiftDataStorageObject createObject(TElOpenStackSwiftDataStorageContainer container, String name) throws ClassNotFoundException {
        TElOpenStackSwiftDataStorageObject result = null;
        result = createObject(container, name, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, null);
        return result;
    }
    
    //	Creating a new object
    public final TElOpenStackSwiftDataStorageObject createObject(TElOpenStackSwiftDataStorageContainer container, String name, TElCustomDataStorageSecurityHandler securitySettings) throws ClassNotFoundException {
        TElOpenStackSwiftDataStorageObject result = null;
        result = createObject(container, name, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, securitySettings);
        return result;
    }
    
    //	Creating a new object
    public final TElOpenStackSwiftDataStorageObject createObject(TElOpenStackSwiftDataStorageContainer container, String name, String contentType, String contentDisposition, TElOpenStackSwiftInfo metadata) throws ClassNotFoundException {
        TElOpenStackSwiftDataStorageObject result = null;
        result = createObject(container, name, contentType, contentDisposition, metadata, null);
        return result;
    }
    
    //	Creating a new object
    public final TElOpenStackSwiftDataStorageObject createObject(TElOpenStackSwiftDataStorageContainer container, String name, String contentType, String contentDisposition, TElOpenStackSwiftInfo metadata, TElCustomDataStorageSecurityHandler securitySettings) throws ClassNotFoundException {
        TElOpenStackSwiftDataStorageObject result = null;
        TElMemoryStream stream = null;
        
        // Unless overwriting is enabled, an existing object raises an error. An empty memory
        // stream is then written under the name with the given properties, and the object is read
        // back with HEAD for the caller.
        if (!FOverwrite && objectExists(container, name))
            throw new EElOpenStackSwiftDataStorageError(129032, "Object already exists");
        stream = new TElMemoryStream();
        try {
            writeObject(container, name, stream, contentType, contentDisposition, metadata, securitySettings);
            result = this.acquireObject(container, name);
        }
        finally {
            SBUtils.freeAndNil(new Object[]{stream});
        }
        return result;
    }
    
    //	Delete the object by name
    public final void deleteObject(TElOpenStackSwiftDataStorageContainer container, String name) {
        TElOpenStackSwiftBaseParams params = new TElOpenStackSwiftBaseParams(container, name);
        
        TElCustomDataStorageObject [] oObj  = new TElCustomDataStorageObject []{null};  // TElCustomDataStorageObject
        // Deletes by container and name with no object, so dsDeleteObject has nothing to free
        // afterwards.
        dsDeleteObject(oObj, params);
    }
    
    //	Remove the file from the server, releasing the object
    public final void deleteObject(TElOpenStackSwiftDataStorageObject object) {
        // The object is released only after the delete has succeeded.
        this.deleteObject(object.getContainer(), object.getName());
        this.releaseObject(object);
    }
    
    //	Checks whether the object exists
    public final boolean objectExists(TElOpenStackSwiftDataStorageContainer container, String name) {
        // Lists objects with the name as prefix and looks for an exact match; 'a.txt' is found
        // among 'a.txt' and 'a.txt.copy'.
        boolean result = false;
        TElDataStorageObjectList dataObjectItems = new TElDataStorageObjectList();
        try {
            //Obtaining a list of objects, filtering for the required one.
            list(container, dataObjectItems, name, SBStrUtils.EmptyString, -1);
            int objectCount = dataObjectItems.getCount();
            for (int index = 0; index <= objectCount - 1; index++)
                if (SBStrUtils.stringEquals(dataObjectItems.getObject(index).getName(), name)) {
                    result = true;
                    break;
                }
        } finally {
            SBUtils.freeAndNil(new Object[]{dataObjectItems});
        }
        return result;
    }
    
    //	Checks whether the file pointed to by the object exists
    public final boolean objectExists(TElOpenStackSwiftDataStorageObject object) {
        return this.objectExists(object.getContainer(), object.getName());
    }
    
    //	Reload the file object with status data
    public final void refreshObject(TElOpenStackSwiftDataStorageObject object) {
        // Fetches fresh properties with HEAD and copies them into the given object; a non-200
        // status throws and leaves the object unchanged.
        TElOpenStackSwiftDataStorageObject obj = getObjectInfo(object.getContainer(), object.getName());
        object.assign(obj);
    }
    
    //	Writes an object using the specified stream
    public final void writeObject(TElOpenStackSwiftDataStorageContainer container, String name, TElStream source, TElCustomDataStorageSecurityHandler securitySettings) throws ClassNotFoundException {
        writeObject(container, name, source, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, securitySettings);
    }
    
    //	Writes an object using the specified stream
    public final void writeObject(TElOpenStackSwiftDataStorageContainer container, String name, TElStream source, String contentType, String contentDisposition, TElOpenStackSwiftInfo metadata, TElCustomDataStorageSecurityHandler securitySettings) throws ClassNotFoundException {
        // The name is checked before any request. Write params then carry container, name and
        // properties to the inherited dsWriteObject together with the security settings.
        validateObjectName(name);
        TElOpenStackSwiftObjectWriteParams params = new TElOpenStackSwiftObjectWriteParams(container, name, contentType, contentDisposition, metadata);
        try {
            dsWriteObject(source, 0, null, params, securitySettings);
        } finally {
            SBUtils.freeAndNil(new Object[]{params});
        }
    }
    
    //	Writes the content of the stream to the object.
    public final void writeObject(TElOpenStackSwiftDataStorageObject object, TElStream source, TElCustomDataStorageSecurityHandler securitySettings) throws ClassNotFoundException {
        this.writeObject(object.getContainer(), object.getName(), source, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, securitySettings);
    }
    
    //	Writes the content of the stream to the object.
    public final void writeObject(TElOpenStackSwiftDataStorageObject object, TElStream source, String contentType, String contentDisposition, TElOpenStackSwiftInfo metadata, TElCustomDataStorageSecurityHandler securitySettings) throws ClassNotFoundException {
        this.writeObject(object.getContainer(), object.getName(), source, contentType, contentDisposition, metadata, securitySettings);
    }
    
    //	Extract the contents of the specified object into the specified stream.
    public final void readObject(TElOpenStackSwiftDataStorageContainer container, String name, TElStream dest) throws ClassNotFoundException {
        // Reads with read params and no object. A security handler created during the read is
        // freed here, because nothing keeps it.
        TElOpenStackSwiftObjectReadParams params = new TElOpenStackSwiftObjectReadParams(container, name);
        try {
            TElCustomDataStorageSecurityHandler [] securitySettings  = new TElCustomDataStorageSecurityHandler []{null};  // TElCustomDataStorageSecurityHandler
            dsReadObject(dest, null, params, securitySettings);
            if (securitySettings[0] != null)
                SBUtils.freeAndNil(new Object[]{securitySettings[0]});
        } finally {
            SBUtils.freeAndNil(new Object[]{params});
        }
    }
    
    //	Extract the contents of the specified object into the specified stream.
    public final void readObject(TElOpenStackSwiftDataStorageObject object, TElStream dest) throws ClassNotFoundException {
        // Passes in the object's current handler. If the read returns a different handler, the old
        // one is freed and the new one stored on the object, so later reads reuse it.
        TElCustomDataStorageSecurityHandler securitySettings = (object.FHandler != null) ? object.FHandler : null;
        TElOpenStackSwiftObjectReadParams params = new TElOpenStackSwiftObjectReadParams(object.getContainer(), object.getName());
        try {
            TElCustomDataStorageSecurityHandler [] tmp  = new TElCustomDataStorageSecurityHandler []{securitySettings};  // TElCustomDataStorageSecurityHandler
            dsReadObject(dest, object, params, tmp);
            securitySettings = tmp[0];
            if ((securitySettings != null) && (securitySettings  != object.FHandler)) {
                if (object.FHandler != null) {
                    Object[] os = {object.FHandler};
                    SBUtils.freeAndNil(os);
                    object.FHandler = (TElCustomDataStorageSecurityHandler) os[0];
                }
                object.FHandler = securitySettings;
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{params});
        }
    }
    
    //	Reads a block of the object starting at the position pointed to by startpos
    public final void readBlock(TElOpenStackSwiftDataStorageContainer container, String name, TElStream dest, long startpos, long count, TSBLong dstsize) {
        // Reads count bytes from startpos into dest, and dstsize receives the resulting
        // destination size. As in readObject, a handler created during the read is freed.
        TElOpenStackSwiftObjectReadParams params = new TElOpenStackSwiftObjectReadParams(container, name);
        try {
            long[] dst  = new long[]{dstsize.value};
            TElCustomDataStorageSecurityHandler [] securitySettings  = new TElCustomDataStorageSecurityHandler []{null};  // TElCustomDataStorageSecurityHandler
            dsReadBlock(startpos, count, dest, dst, null, params, securitySettings);
            dstsize.value = dst[0];
            if (securitySettings[0] != null)
                SBUtils.freeAndNil(new Object[]{securitySettings[0]});
        } finally {
            SBUtils.freeAndNil(new Object[]{params});
        }
    }
    
    //	Reads a block of the object starting at the position pointed to by startpos
    public final void readBlock(TElOpenStackSwiftDataStorageObject object, TElStream dest, long startpos, long count, TSBLong dstsize) {
        // Passes the object and no params, so the raw read takes container and name from the
        // object. Handlers are replaced as in readObject(object, dest).
        TElCustomDataStorageSecurityHandler securitySettings = (object.FHandler != null) ? object.FHandler : null;
        TElOpenStackSwiftObjectReadParams params = new TElOpenStackSwiftObjectReadParams(object.getContainer(), object.getName());
        try {
            long[] dst  = new long[]{dstsize.value};
            TElCustomDataStorageSecurityHandler [] tmp  = new TElCustomDataStorageSecurityHandler []{securitySettings};  // TElCustomDataStorageSecurityHandler
            dsReadBlock(startpos, count, dest, dst, object, null, tmp);
            dstsize.value = dst[0];
            securitySettings = tmp[0];
            if ((securitySettings != null) && (securitySettings != object.FHandler)) {
                if (object.FHandler != null) {
                    Object[] os = {object.FHandler};
                    SBUtils.freeAndNil(os);
                    object.FHandler = (TElCustomDataStorageSecurityHandler) os[0];
                }
                object.FHandler = securitySettings;
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{params});
        }
    }
    
    //	Copy the contents of the object to another object
    public final TElCustomDataStorageObject copyObject(TElOpenStackSwiftDataStorageContainer srcContainer, String srcObjName, TElOpenStackSwiftDataStorageContainer destContainer, String destObjName) {
        // Server-side copy to an explicit destination. Empty metadata and an empty progress
        // function are passed, so no progress is reported and the embedded-mode metadata check
        // passes.
        TElCustomDataStorageObject result = null;
        TElOpenStackSwiftObjectCopyParams params = new TElOpenStackSwiftObjectCopyParams(srcContainer, srcObjName, destContainer, destObjName);
        try {
            byte[] securitySettings = SBUtils.emptyArray();
            TSBDataStorageProgressFunc aProgressFunc = new TSBDataStorageProgressFunc();  // TSBDataStorageProgressFunc
            result = dsRawCopyObject(null, params, securitySettings, true, aProgressFunc);
        } finally {
            SBUtils.freeAndNil(new Object[]{params});
        }
        return result;
    }
    
    
    public static void fpc_init_typed_consts_helper() {}
    
    //	OpenStackSwift Authorization token.
    public String getAuthorizationToken() {
        return FAuthorizationToken;
    }
    
    //	OpenStackSwift Domain ID.
    public String getDomainId() {
        return FDomainId;
    }
    
    //	OpenStackSwift Domain name.
    public String getDomainName() {
        return FDomainName;
    }
    
    //	Reference to the HTTP client engine.
    public TElHTTPSClient getHTTPClient() {
        return FHttpClient;
    }
    
    /**
     * OpenStackSwift Keystone (Identity) service URL.
     */
    public String getKeystoneURL() {
        return FKeystoneURL;
    }
    
    /**
     * Set to True to ignore non-fatal errors during object listing and upload (for example an object entry cannot be processed).
     */
    public boolean getLiberalMode() {
        return FLiberalMode;
    }
    
    /**
     * Password for user based authorization.
     */
    public String getPassword() {
        return FPassword;
    }
    
    /**
     * Key used for secured-metadata headers in non-embedded mode.
     */
    public String getSecMetadataID() {
        return FSecMetadataID;
    }
    
    /**
     * Expiry of the current token: empty before authorization and after closeSession.
     */
    public Date getTokenExpiresAt() {
        return FTokenExpiresAt;
    }
    
    /**
     * OpenStack Swift Token ID. To use token based authorization, set this property.
     */
    public String getTokenId() {
        return FTokenId;
    }
    
    //	OpenStackSwift User ID.
    public String getUserId() {
        return FUserId;
    }
    
    /**
     * User name. If you want to perform user based authentication, set this property and other credentials. To use token based authorization, set Token ID.
     */
    public String getUserName() {
        return FUserName;
    }
    
    /**
     * Domain ID for user based authorization.
     */
    public void setDomainId(String value) {
        FDomainId = value;
    }
    
    /**
     * Domain name for user based authorization.
     */
    public void setDomainName(String value) {
        FDomainName = value;
    }
    
    /**
     * OpenStackSwift Keystone (Identity) service URL.
     */
    public void setKeystoneURL(String value) {
        FKeystoneURL = value;
    }
    
    /**
     * Set to True to ignore non-fatal errors during object listing and upload (for example an object entry cannot be processed).
     */
    public void setLiberalMode(boolean value) {
        FLiberalMode = value;
    }
    
    /**
     * Password for user based authorization.
     */
    public void setPassword(String value) {
        FPassword = value;
    }
    
    /**
     * After a change of key, getObjectInfo, internalList and dsGetSecMetadata no longer find
     * secured metadata that objects received under the old key.
     */
    public void setSecMetadataID(String value) {
        FSecMetadataID = value;
    }
    
    /**
     * OpenStack Swift Token ID. To use token based authorization, set this property.
     */
    public void setTokenId(String value) {
        FTokenId = value;
    }
    
    /**
     * User name. If you want to perform user based authentication, set this property and other credentials. To use token based authorization, set Token ID.
     */
    public void setUserName(String value) {
        FUserName = value;
    }
    
}
