package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage {
    protected String FAccessToken = SBStrUtils.EmptyString;

    protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();

    protected long FChunkedUploadThreshold = 157286400L;

    protected long FChunkedUploadChunkSize = 4194304L;

    protected TSBGoogleDriveRoot FRoot;

    protected TElHTTPSClient FHttpClient;

    protected TElMemoryStream FHttpOutput;

    protected boolean FUseTeamDrives;

    protected TElGoogleDriveTeamDrives FTeamDrives;

    protected boolean FUsePatchMethod;

    protected boolean FUpdateViewedDateOnWrite;

    protected boolean FReadOnly;

    protected String FClientID = SBStrUtils.EmptyString;

    protected String FClientSecret = SBStrUtils.EmptyString;

    protected String FRedirectURL;

    protected TElOAuth2Client FOAuth;

    protected String FRefreshToken;

    /**
     * Deletes a team drive by ID. An empty ID raises error 129030 before any request is made; any
     * status other than 204 No Content is passed to raiseServerError.
     */
    protected final void teamDriveDelete(String teamDriveId) {
        if ((SBDumper.Dumper != null)
                && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper = SBDumper.Dumper;
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveDelete", "TeamDriveID: " + teamDriveId);
        }
        if (SBStrUtils.stringIsEmpty(teamDriveId)) {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }
        String destinationURL = "https://www.googleapis.com/drive/v3/teamdrives/" + teamDriveId;
        TElJsonObject[] responseHolder = new TElJsonObject[1];
        int httpResult = this.performDelete(destinationURL, true, responseHolder);
        TElJsonObject responseObj = responseHolder[0];
        if (httpResult != 204) {
            TElJsonObject[] errorHolder = {responseObj};
            this.raiseServerError(httpResult, errorHolder);
            responseObj = errorHolder[0];
        }
        // The response object is released whether or not it was used.
        SBUtils.freeAndNil(new Object[] {responseObj});
    }

    /**
     * Returns the parsed JSON page of team drives. Empty query, pageToken or fields and a zero
     * maxResults are left out of the URL, so the server defaults apply. The URL may end in "?" or
     * "&", which the query string tolerates.
     */
    protected final TElJsonObject teamDriveList(String query, int maxResults, String pageToken, String fields) {
        TElJsonObject result = null;
        String url;
        if ((SBDumper.Dumper != null)
                && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveList", "Query: " + query);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveList", "MaxResults: " + SBStrUtils.intToStr(maxResults));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveList", "PageToken: " + pageToken);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveList", "Fields: " + fields);
        }

        url = "https://www.googleapis.com/drive/v3/teamdrives?";
        if (!SBStrUtils.stringIsEmpty(query)) {
            url += "q" + "=" + SBEncoding.urlEncode(query) + "&";
        }
        if (!SBStrUtils.stringIsEmpty(pageToken)) {
            url += "pageToken" + "=" + SBEncoding.urlEncode(pageToken) + "&";
        }
        if (maxResults != 0) {
            url += "pageSize" + "=" + SBStrUtils.intToStr(maxResults) + "&";
        }
        if (!SBStrUtils.stringIsEmpty(fields)) {
            url += "fields" + "=" + SBEncoding.urlEncode(fields);
        }
        TElJsonObject[] resultHolder = new TElJsonObject[1];
        int errCode = this.performGet(url, false, resultHolder);
        result = resultHolder[0];
        // raiseServerError receives the holder, so result is re-read from it afterwards in case
        // the call changed it.
        if (errCode != 200) {
            this.raiseServerError(errCode, resultHolder);
            result = resultHolder[0];
        }
        if (((SBDumper.Dumper != null)
                && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) && (result != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveList", "Result: " + result.getText());
        }
        return result;
    }

    /**
     * The callback is copied first, so a caller changing its own record during the call has no
     * effect. The interrupt flag starts false on each call; if the callback sets it, error 129042
     * is raised and the operation stops.
     */
    protected final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long processedBytes, long totalBytes) {
        TSBBoolean interrupt = new TSBBoolean();
        TSBDataStorageProgressFunc progressFunc2 = new TSBDataStorageProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc2);
        if (progressFunc2.method.code != null) {
            TSBBoolean.assign(false).fpcDeepCopy(interrupt);
            progressFunc2.invoke(operation, processedBytes, totalBytes, null, interrupt);
            if (TSBBoolean.assign(interrupt)) {
                throw new EElGoogleDriveDataStorageError(129042, "Operation interrupted by user");
            }
        }
    }

    public final void search(String query, TElDataStorageObjectList array) {
        TElGoogleDriveListParams option = new TElGoogleDriveListParams(query, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0);
        try {
            this.dsList(option, array);
        } finally {
            SBUtils.freeAndNil(new Object[] {option});
        }
    }

    /**
     * The listing is scanned in order and stops at the first entry whose name matches; the
     * comparison passes true as its last argument. An empty folder returns false.
     */
    public final boolean objectExists(TElGoogleDriveFolder parent, String name) {
        boolean result = false;
        TElDataStorageObjectList items = new TElDataStorageObjectList();
        try {
            this.list(parent, items);
            int item = -1;
            int lastIndex = items.getCount() - 1;
            if (lastIndex >= 0) {
                do {
                    item++;
                    if (SBStrUtils.stringEquals(items.getObject(item).getName(), name, true)) {
                        result = true;
                        break;
                    }
                } while (!(lastIndex <= item));
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {items});
        }
        return result;
    }

    /**
     * Same scan as above, over a listing that can include trashed items and apply an extra filter.
     */
    public final boolean objectExists(TElGoogleDriveFolder parent, String name, boolean searchInTrash, String searchFilter) {
        boolean result = false;
        TElDataStorageObjectList items = new TElDataStorageObjectList();
        try {
            this.list(parent, searchInTrash, searchFilter, items);
            int item = -1;
            int lastIndex = items.getCount() - 1;
            if (lastIndex >= 0) {
                do {
                    item++;
                    if (SBStrUtils.stringEquals(items.getObject(item).getName(), name, true)) {
                        result = true;
                        break;
                    }
                } while (!(lastIndex <= item));
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {items});
        }
        return result;
    }

    /**
     * Same name scan over the contents of a team drive.
     */
    public final boolean objectExists(TElGoogleDriveTeamDrive parent, String name) {
        boolean result = false;
        TElDataStorageObjectList items = new TElDataStorageObjectList();
        try {
            this.list(parent, items);
            int item = -1;
            int lastIndex = items.getCount() - 1;
            if (lastIndex >= 0) {
                do {
                    item++;
                    if (SBStrUtils.stringEquals(items.getObject(item).getName(), name, true)) {
                        result = true;
                        break;
                    }
                } while (!(lastIndex <= item));
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {items});
        }
        return result;
    }

    /**
     * The cached list is always emptied; it is reloaded only when team drives are enabled, so with
     * them disabled the count is zero.
     */
    public final void refreshDrives() {
        this.FTeamDrives.clear();
        if (this.FUseTeamDrives) {
            this.FTeamDrives.refresh();
        }
    }

    /**
     * Does nothing when team drives are disabled; no error is raised.
     */
    public final void createTeamDrive(String name) {
        if (this.FUseTeamDrives) {
            this.FTeamDrives.add(name);
        }
    }

    public final void setChunkedUploadChunkSize(long value) {
        // The value must be a multiple of 262144 bytes, i.e. its low 18 bits are zero. For
        // example, 4194304 = 16 × 262144 passes, while 300000 fails. Zero also passes this test.
        // Setting the current value again is always accepted.
        if ((value != this.FChunkedUploadChunkSize) && ((value & 262143) != 0L)) {
            throw new EElGoogleDriveDataStorageError(129030, "Upload chunk size must be at least and a multiple of 262144 bytes" + " " + "(256KB)");
        }

        this.FChunkedUploadChunkSize = value;
    }

    public final void setChunkedUploadThreshold(long threshold) {
        // The threshold must be at least 262144 and no smaller than the chunk size. With the
        // default 4 MB chunk, 157286400 passes and 1048576 fails. Setting the current value again
        // is always accepted.
        if ((threshold != this.FChunkedUploadThreshold) && ((threshold < 262144) || (threshold < this.FChunkedUploadChunkSize))) {
            throw new EElGoogleDriveDataStorageError(129030, "Chunked upload threshold must be at least 262144 bytes (256KB) and cannot be less then the chunk size");
        }

        this.FChunkedUploadThreshold = threshold;
    }

    public final void setHttpClient(TElHTTPSClient value) {
        // The output stream is detached only if the client still holds this object's buffer, so a
        // stream the caller attached is left untouched. The internal buffer is freed whenever a
        // client was set.
        if (this.FHttpClient != null) {
            if (this.FHttpClient.getOutputStream() == this.FHttpOutput) {
                this.FHttpClient.setOutputStream(null);
            }
            Object[] outputHolder = {this.FHttpOutput};
            SBUtils.freeAndNil(outputHolder);
            this.FHttpOutput = (TElMemoryStream) outputHolder[0];
        }
        this.FHttpClient = value;
    }

    public final TElGoogleDriveTeamDrive getTeamDrive(int itemIndex) {
        return this.FTeamDrives.getItem(itemIndex);
    }

    public final int getTeamDriveCount() {
        return this.FTeamDrives.getCount();
    }

    /**
     * Starts OAuth2 sign-in. With an access token already set it does nothing and returns an empty
     * string. Otherwise it first tries the stored refresh token and returns an empty string if
     * that works; if not, it returns the authorization URL the user must open.
     */
    public final String startAuthorization() {
        String result = SBStrUtils.EmptyString;
        TElOAuth2Request request = null;

        // Any client left from an earlier call is dropped first, so each call begins a new OAuth
        // exchange.
        Object[] oauthHolder = {this.FOAuth};
        SBUtils.freeAndNil(oauthHolder);
        this.FOAuth = (TElOAuth2Client) oauthHolder[0];
        if (SBStrUtils.stringIsEmpty(this.FAccessToken)) {
            this.closeSession();
            this.checkTransport();
            // Bearer auth is turned off while fetching a token, so the token request carries no
            // stale credential.
            this.FHttpClient.setUseOAuth2(false);
            this.FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
            this.FHttpClient.setMaxRedirections(3);
            this.FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);

            this.FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
            this.FOAuth = this.createOAuthClient();
            if (!SBStrUtils.stringIsEmpty(this.FRefreshToken)) {
                this.FOAuth.setRefreshToken(this.FRefreshToken);
                TElOAuth2Request req = this.FOAuth.refresh();

                try {
                    byte[] response = new byte[0];
                    this.FHttpClient.getRequestParameters().getCustomHeaders().assign(req.getHeader());
                    SBStreams.streamClear(this.FHttpOutput);
                    try {
                        this.FHttpClient.post(req.getURL(), req.getBody());
                    } finally {
                        this.FHttpClient.getRequestParameters().getCustomHeaders().clear();
                    }
                    // The buffer is sized to everything the refresh POST wrote into FHttpOutput,
                    // so the whole token response is read in one call; an empty body skips the
                    // read and passes an empty array to process.
                    response = (byte[]) system.fpc_setlength_dynarr_generic(response, new byte[(int)(SBStreams.streamSize(this.FHttpOutput))], false, true);
                    if ((response != null ? response.length : 0) > 0) {
                        SBStreams.streamRewind(this.FHttpOutput);
                        byte[][] responseHolder = {response};
                        SBStreams.streamRead(this.FHttpOutput, responseHolder, 0, (response != null ? response.length : 0));
                        response = responseHolder[0];
                        SBStreams.streamClear(this.FHttpOutput);
                    }
                    Object[] requestHolder = {req};
                    SBUtils.freeAndNil(requestHolder);
                    req = (TElOAuth2Request) requestHolder[0];
                    // A null request from process means the refresh finished and the token is
                    // usable; a non-null request means the refresh did not complete, and the code
                    // falls through to the interactive authorization below.
                    req = this.FOAuth.process(this.FHttpClient.getResponseHeaders(), response);
                    if (req == null) {
                        // Only a non-empty refresh token from the server replaces the stored one,
                        // so a response that omits it keeps the old token for the next call.
                        this.FAccessToken = this.FOAuth.getAccessToken();
                        this.FAccessTokenExpiresAt = this.FOAuth.getExpiresAt();
                        if (!SBStrUtils.stringIsEmpty(this.FOAuth.getRefreshToken())) {
                            this.FRefreshToken = this.FOAuth.getRefreshToken();
                        }
                        this.FHttpClient.setUseOAuth2(true);
                        this.FHttpClient.getRequestParameters().setPassword(this.FAccessToken);
                        this.FHttpClient.getRequestParameters().getCustomHeaders().clear();
                        Object[] clientHolder = {this.FOAuth};
                        SBUtils.freeAndNil(clientHolder);
                        this.FOAuth = (TElOAuth2Client) clientHolder[0];
                        // Returns the empty string after a successful refresh, which tells the
                        // caller that no browser step is needed.
                        return result;
                    }
                } finally {
                    // Frees whichever request is held at this point, either the one from process
                    // or null, on every path out of the block.
                    SBUtils.freeAndNil(new Object[] {req});
                }
            }
            // The offline access type asks the server for a refresh token along with the access
            // token; the custom params are cleared once the URL is built, so they do not carry
            // into later requests.
            this.FOAuth.setCustomParam("access_type", "offline");
            request = this.FOAuth.start();
            try {
                result = request.getURL();
                this.FOAuth.clearCustomParams();
            } finally {
                SBUtils.freeAndNil(new Object[] {request});
            }
        }
        return result;
    }

    static public void fpc_init_typed_consts_helper() {
    }

    public String getAccessToken() {
        return this.FAccessToken;
    }

    public Date getAccessTokenExpiration() {
        return this.FAccessTokenExpiresAt;
    }

    public long getChunkedUploadChunkSize() {
        return this.FChunkedUploadChunkSize;
    }

    public long getChunkedUploadThreshold() {
        return this.FChunkedUploadThreshold;
    }

    public String getClientID() {
        return this.FClientID;
    }

    public String getClientSecret() {
        return this.FClientSecret;
    }

    public TElHTTPSClient getHTTPClient() {
        return this.FHttpClient;
    }

    public boolean getReadOnly() {
        return this.FReadOnly;
    }

    public String getRedirectURL() {
        return this.FRedirectURL;
    }

    public String getRefreshToken() {
        return this.FRefreshToken;
    }

    public TSBGoogleDriveRoot getRoot() {
        return this.FRoot;
    }

    public boolean getUpdateViewedDateOnWrite() {
        return this.FUpdateViewedDateOnWrite;
    }

    public boolean getUsePatchMethod() {
        return this.FUsePatchMethod;
    }

    public boolean getUseTeamDrives() {
        return this.FUseTeamDrives;
    }

    public void setClientID(String value) {
        this.FClientID = value;
    }

    public void setClientSecret(String value) {
        this.FClientSecret = value;
    }

    public void setReadOnly(boolean value) {
        this.FReadOnly = value;
    }

    public void setRedirectURL(String value) {
        this.FRedirectURL = value;
    }

    public void setRefreshToken(String value) {
        this.FRefreshToken = value;
    }

    public void setRoot(TSBGoogleDriveRoot value) {
        this.FRoot = value;
    }

    public void setUpdateViewedDateOnWrite(boolean value) {
        this.FUpdateViewedDateOnWrite = value;
    }

    public void setUsePatchMethod(boolean value) {
        this.FUsePatchMethod = value;
    }

    public void setUseTeamDrives(boolean value) {
        this.FUseTeamDrives = value;
    }


    /**
     * Throws any Throwable without declaring it, using an unchecked cast to the type parameter.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

}
