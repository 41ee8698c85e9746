package obnorix.Cloud;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElWinAzureDataStorage extends TElCustomDataStorage {
    protected String FAccountKey;
    protected String FAccountName;
    protected TElHTTPSClient FHTTPClient;
    protected boolean FUseDelayedPut;
    protected boolean FUseSSL;
    protected TSBWinAzureBeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBWinAzureBeforeRequestSigningEvent();
    protected boolean FDevMode = false;
    protected TElStringList FAzHeaders = new TElStringList();
    protected boolean FUseCRCCheck = false;
    /**
     * -1 is the initial value for the default maximum blob size.
     */
    protected long FDefaultMaxBlobSize = -1L;
    protected boolean FUsePadding = true;
    protected String FSecMetadataID = "eldosdefsecinfo";
    protected String FContentLengthMetadataID = "eldoscontentlength";
    protected int FCopyTimeout = 30000;
    protected boolean FUseURLEncoding = true;

    // Builds the SAS query string for a container, or for a blob when objectName is not empty.
    public final String createSharedAccessSignature(String containerName,
            String objectName, TElWinAzureSingleAccessPolicy spol)
    {
        // The hidden hash function is left null; all hashing here goes through HF.
        SignatureState state = new SignatureState();
        state.hiddenHashFunction = null;
        TElHMACKeyMaterial hmackey = new TElHMACKeyMaterial(null);
        String tmp;
        try {
            // The account key is stored base64-encoded; it is decoded to raw bytes before it
            // becomes the HMAC key, so a key that is not valid base64 fails here.
            hmackey.setKey(SBUtils.bytesOfString(SBEncoding.base64DecodeString(FAccountKey)));
            state.HF = new TElHashFunction(29443, hmackey);
            try {
                hashStringValue(state, spol.getPermissions(), true);
                // A start time equal to the zero OLE date counts as unset, so it is signed as an
                // empty string and later left out of the query.
                String t1 = (spol.getStartTime().compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0) ? "" : SBDateUtils.dateTimeToISO8601Time(spol.getStartTime(), false);
                hashStringValue(state, t1, true);
                String t2 = (spol.getExpiryTime().compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0) ? "" : SBDateUtils.dateTimeToISO8601Time(spol.getExpiryTime(), false);
                hashStringValue(state, t2, true);
                // The canonical resource is built without the HTTP prefix, and the account name is
                // included only outside dev mode.
                tmp = getResourceURL(false, FAccountName, containerName, objectName, null, "", !FDevMode);
                hashStringValue(state, tmp, true);
                // The policy ID, when present, is the last field signed and the only one hashed
                // with false; without an ID the resource URL ends the string-to-sign.
                if (!SBStrUtils.stringIsEmpty(spol.getID())) {
                    hashStringValue(state, spol.getID(), false);
                }
                // The signature is sent as base64 and is URL-encoded below, because base64 can
                // contain '+', '/' and '='.
                String sig = SBEncoding.base64EncodeArray(state.HF.finish(), false);

                tmp = "";
                // Query parameters mirror the signed fields: an empty start, expiry or permission
                // is omitted here, just as it was hashed as empty above.
                if ((t1 != null ? t1.length() : 0) > 0) {
                    tmp = tmp + "st=" + SBEncoding.urlEncode(t1) + "&";
                }
                if ((t2 != null ? t2.length() : 0) > 0) {
                    tmp = tmp + "se=" + SBEncoding.urlEncode(t2) + "&";
                }
                if ((spol.getPermissions() != null ? spol.getPermissions().length() : 0) > 0) {
                    tmp = tmp + "sp=" + spol.getPermissions() + "&";
                }
                // A non-empty object name makes the signature blob-scoped ("sr=b"); otherwise it
                // covers the whole container ("sr=c").
                if ((objectName != null ? objectName.length() : 0) != 0) {
                    tmp = tmp + "sr=b&";
                } else {
                    tmp = tmp + "sr=c&";
                }
                if (!SBStrUtils.stringIsEmpty(spol.getID())) {
                    tmp = tmp + "si=" + spol.getID() + "&";
                }
                // "sig" always comes last, so the result never ends with a stray '&'.
                tmp = tmp + "sig=" + SBEncoding.urlEncode(sig);
                return tmp;
            } finally {
                // The hash function is released before the key material it was built from, because
                // this finally block runs before the outer one.
                Object[] os = {state.HF};
                SBUtils.freeAndNil(os);
                state.HF = (TElHashFunction) os[0];
            }
        } finally {
            // The key material is released even when decoding the key or creating the hash fails.
            Object[] os = {hmackey};
            SBUtils.freeAndNil(os);
            hmackey = (TElHMACKeyMaterial) os[0];
        }
    }

    /**
     * Container-scoped overload: an empty object name selects "sr=c".
     */
    public final String createSharedAccessSignature(String containerName,
            TElWinAzureSingleAccessPolicy spol)
    {
        return createSharedAccessSignature(containerName, "", spol);
    }

    public final String createSharedAccessSignature(TElWinAzureDataStorageObject object,
            TElWinAzureSingleAccessPolicy spol)
    {
        return createSharedAccessSignature(object.getContainerName(), object.getName(), spol);
    }

    public final String createSharedAccessSignature(TElWinAzureDataStorageContainer container,
            TElWinAzureSingleAccessPolicy spol)
    {
        return createSharedAccessSignature(container.getName(), "", spol);
    }

    public final void closeSession() {
        if (FHTTPClient != null) {
            // The output stream is detached before the client is closed, so the caller's stream is
            // not used by the close.
            FHTTPClient.setOutputStream(null);
            FHTTPClient.close(false);
        }
    }

    /**
     * Only space and tab count as white space; line breaks do not.
     */
    public static final boolean isWhiteSpaceChar(CharState context, char ch) {
        return (ch == ' ') || (ch == '\t');
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getAccountKey() {
        return FAccountKey;
    }

    public String getAccountName() {
        return FAccountName;
    }

    public TElStringList getAzureHeaders() {
        return FAzHeaders;
    }

    public String getContentLengthMetadataID() {
        return FContentLengthMetadataID;
    }

    public int getCopyTimeout() {
        return FCopyTimeout;
    }

    public long getDefaultMaxBlobSize() {
        return FDefaultMaxBlobSize;
    }

    public boolean getDevMode() {
        return FDevMode;
    }

    @Override
    public boolean getEmbeddedMetadataMode() {
        return super.getEmbeddedMetadataMode();
    }

    public TElHTTPSClient getHTTPClient() {
        return FHTTPClient;
    }

    protected final String getHTTPPrefix() {
        return !FUseSSL ? ("http://") : ("https://");
    }

    public TSBWinAzureBeforeRequestSigningEvent getOnBeforeRequestSigning() {
        // A deep copy is returned, so changing the returned event does not change the handler this
        // storage holds.
        TSBWinAzureBeforeRequestSigningEvent result = new TSBWinAzureBeforeRequestSigningEvent();
        FOnBeforeRequestSigning.fpcDeepCopy(result);
        return result;
    }

    public String getSecMetadataID() {
        return FSecMetadataID;
    }

    public boolean getUseCRCCheck() {
        return FUseCRCCheck;
    }

    public boolean getUseDelayedPut() {
        return FUseDelayedPut;
    }

    public boolean getUsePadding() {
        return FUsePadding;
    }

    public boolean getUseSSL() {
        return FUseSSL;
    }

    public boolean getUseURLEncoding() {
        return FUseURLEncoding;
    }

    public void setAccountKey(String value) {
        FAccountKey = value;
    }

    public void setAccountName(String value) {
        FAccountName = value;
    }

    public void setContentLengthMetadataID(String value) {
        FContentLengthMetadataID = value;
    }

    public void setCopyTimeout(int value) {
        FCopyTimeout = value;
    }

    public void setDefaultMaxBlobSize(long value) {
        FDefaultMaxBlobSize = value;
    }

    public void setDevMode(boolean value) {
        FDevMode = value;
    }

    @Override
    public void setEmbeddedMetadataMode(boolean value) {
        super.setEmbeddedMetadataMode(value);
    }

    public final void setHTTPClient(TElHTTPSClient value) {
        FHTTPClient = value;
    }

    public void setOnBeforeRequestSigning(TSBWinAzureBeforeRequestSigningEvent value) {
        // The value is copied into the held event rather than stored, so later changes to the
        // argument have no effect.
        value.fpcDeepCopy(FOnBeforeRequestSigning);
    }

    public void setSecMetadataID(String value) {
        FSecMetadataID = value;
    }

    public void setUseCRCCheck(boolean value) {
        FUseCRCCheck = value;
    }

    public void setUseDelayedPut(boolean value) {
        FUseDelayedPut = value;
    }

    public void setUsePadding(boolean value) {
        FUsePadding = value;
    }

    public void setUseSSL(boolean value) {
        FUseSSL = value;
    }

    public void setUseURLEncoding(boolean value) {
        FUseURLEncoding = value;
    }
}
