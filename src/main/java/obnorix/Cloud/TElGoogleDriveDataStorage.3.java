package obnorix.Cloud;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOAuth2GrantType;

/**
 * Data storage backed by Google Drive. It keeps the OAuth client credentials, the redirect URL,
 * the read-only flag and the root selection used to build the OAuth client.
 */
public class TElGoogleDriveDataStorage extends TElCustomDataStorage {
    protected String FClientID = SBStrUtils.EmptyString;
    protected String FClientSecret = SBStrUtils.EmptyString;
    protected boolean FReadOnly;
    protected String FRedirectURL;
    protected TSBGoogleDriveRoot FRoot;

    /**
     * Turns an optional folder into the one-element parent-ID array that the create and copy
     * requests expect.
     */
    protected final String[] convertParent(TElGoogleDriveFolder AParent) {
        String[] Result;
        Result = new String[0];
        system.fpc_initialize_array_unicodestring(Result, 0);
        String[] message;
        // Logging happens only when a dumper exists and its level is not the lowest ordinal. With
        // logging off, the message strings are never built.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0) {
            if (AParent == null) {
                SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "Cloud",
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "ConvertParent",
                    "AParent: NULL");
            } else {
                message = new String[1];
                system.fpc_initialize_array_unicodestring(message, 0);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "AParent ID: ", AParent.getID());
                SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "Cloud",
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "ConvertParent",
                    message[0]);
            }
        }
        String[] dims = new String[1];
        system.fpc_initialize_array_unicodestring(dims, 0);
        // The array is sized to exactly one element before the single parent ID is stored in it.
        Result = (String [])system.fpc_setlength_dynarr_generic(Result, dims, false, true);
        if (AParent != null) {
            Result[0] = AParent.getID();
        } else {
            // A null folder maps to the literal parent ID "root", so a parentless folder overload
            // places the item at the top of the drive.
            Result[0] = "root";
        }
        return Result;
    }

    /**
     * Team-drive form of convertParent. It differs from the folder form only in what it produces
     * for a null parent.
     */
    protected final String[] convertParent(TElGoogleDriveTeamDrive AParent) {
        String[] Result;
        Result = new String[0];
        system.fpc_initialize_array_unicodestring(Result, 0);
        String[] message;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0) {
            if (AParent == null) {
                SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "Cloud",
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "ConvertParent",
                    "AParent: NULL");
            } else {
                message = new String[1];
                system.fpc_initialize_array_unicodestring(message, 0);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "AParent ID: ", AParent.getID());
                SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "Cloud",
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "ConvertParent",
                    message[0]);
            }
        }
        String[] dims = new String[1];
        system.fpc_initialize_array_unicodestring(dims, 0);
        Result = (String [])system.fpc_setlength_dynarr_generic(Result, dims, false, true);
        if (AParent != null) {
            Result[0] = AParent.getID();
        } else {
            // A null team drive yields a single empty-string parent, not "root". Callers therefore
            // get a one-element array either way, and its one entry is empty when there is no team
            // drive.
            Result[0] = "";
        }
        return Result;
    }

    /**
     * Collects the "id" field of each entry in a JSON parents array, logging the input and the
     * result when debug dumping is on.
     */
    protected final String[] convertParents(TElJsonArray AArr) {
        String[] Result;
        Result = new String[0];
        system.fpc_initialize_array_unicodestring(Result, 0);
        String[] message;
        String[] dims;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && AArr != null) {
            message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Arr: ", AArr.write());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "ConvertParents",
                message[0]);
        }
        if (AArr != null) {
            dims = new String[AArr.getLength()];
            system.fpc_initialize_array_unicodestring(dims, 0);
            Result = (String [])system.fpc_setlength_dynarr_generic(Result, dims, false, true);
            int index = AArr.getLength() - 1;
            for (int i = 0; i <= index; ++i) {
                // Each array element is expected to be an object with an "id" string. The result
                // keeps the array's order and length, one ID per entry.
                Result[i] = AArr.getObjectIfExists(i).getStringValue("id");
            }
        } else {
            // A null array gives an empty parent list, not null, so callers can always read the
            // length.
            Result = new String[0];
            system.fpc_initialize_array_unicodestring(Result, 0);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "ConvertParents",
                "Result:");
            // A null Result counts as length 0 here, so the logging loop runs zero times.
            int index = ((Result != null) ? Result.length : 0) - 1;
            for (int i = 0; i <= index; ++i) {
                SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "Cloud",
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "ConvertParents",
                    Result[i]);
            }
        }
        return Result;
    }

    /**
     * Copies the object under its current name and description into the given folder, or into
     * "root" when the folder is null.
     */
    public final TElGoogleDriveDataStorageObject copyObject(TElGoogleDriveDataStorageObject AObject, TElGoogleDriveFolder AParent) {
        TElGoogleDriveDataStorageObject Result;
        Result = this.copyObject(AObject, AObject.getName(), AObject.getDescription(), AParent);
        return Result;
    }

    /**
     * Copies AObject under a new name and description. The copy params object is always freed,
     * even when the copy throws.
     */
    public final TElGoogleDriveDataStorageObject copyObject(TElGoogleDriveDataStorageObject AObject, String AName, String ADescription, TElGoogleDriveFolder AParent) {
        TElGoogleDriveDataStorageObject Result;
        boolean starred = AObject.getStarred();
        String[] parent = this.convertParent(AParent);
        // The starred flag is taken from the source object, so a copy keeps its star. Name and
        // description come from the arguments.
        TElGoogleDriveCopyParams callObj = new TElGoogleDriveCopyParams(AName, ADescription, starred, parent, false, SBStrUtils.EmptyString);
        try {
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[1];
            handlers[0] = null;
            // The single-slot handlers array acts as an out-parameter. dsCopyObject may place a
            // security handler in slot 0, which is read back afterwards.
            Result = (TElGoogleDriveDataStorageObject) (this.dsCopyObject(AObject, callObj, handlers, null));
            TElCustomDataStorageSecurityHandler handler = handlers[0];
        } finally {
            Object[] holder = new Object[1];
            holder[0] = callObj;
            SBUtils.freeAndNil(holder);
            callObj = (TElGoogleDriveCopyParams) holder[0];
        }
        return Result;
    }

    /**
     * Team-drive form of the copy that keeps the source name and description.
     */
    public final TElGoogleDriveDataStorageObject copyObject(TElGoogleDriveDataStorageObject AObject, TElGoogleDriveTeamDrive AParent) {
        TElGoogleDriveDataStorageObject Result;
        Result = this.copyObject(AObject, AObject.getName(), AObject.getDescription(), AParent);
        return Result;
    }

    /**
     * Team-drive form of the named copy. A null drive passes an empty parent ID.
     */
    public final TElGoogleDriveDataStorageObject copyObject(TElGoogleDriveDataStorageObject AObject, String AName, String ADescription, TElGoogleDriveTeamDrive AParent) {
        TElGoogleDriveDataStorageObject Result;
        boolean starred = AObject.getStarred();
        String[] parent = this.convertParent(AParent);
        TElGoogleDriveCopyParams callObj = new TElGoogleDriveCopyParams(AName, ADescription, starred, parent, false, SBStrUtils.EmptyString);
        try {
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[1];
            handlers[0] = null;
            Result = (TElGoogleDriveDataStorageObject) (this.dsCopyObject(AObject, callObj, handlers, null));
            TElCustomDataStorageSecurityHandler handler = handlers[0];
        } finally {
            Object[] holder = new Object[1];
            holder[0] = callObj;
            SBUtils.freeAndNil(holder);
            callObj = (TElGoogleDriveCopyParams) holder[0];
        }
        return Result;
    }

    /**
     * Picks the concrete object class from the JSON mimeType. Only the class is chosen here; the
     * ID, kind and parent logged below come from the newly constructed object.
     */
    protected final TElGoogleDriveDataStorageObject createDataObject(TElJsonObject AData) {
        TElGoogleDriveDataStorageObject Result;
        Result = null;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0) {
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Data: ", AData.getText());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "CreateDataObject",
                message[0]);
        }
        String mime = AData.getStringValue("mimeType", SBStrUtils.EmptyString);
        // The exact folder MIME type is tested first, because it also starts with the Google-apps
        // prefix tested below. Reversing the two checks would turn folders into documents.
        if (!SBStrUtils.stringEquals(mime, "application/vnd.google-apps.folder")) {
            // Any other Google-apps MIME type becomes a document, and everything else, including a
            // missing mimeType (the empty default), becomes a plain file.
            if (!SBStrUtils.stringStartsWith(mime, "application/vnd.google-apps.")) {
                Result = new TElGoogleDriveFile(this);
            } else {
                Result = new TElGoogleDocument(this);
            }
        } else {
            Result = new TElGoogleDriveFolder(this);
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0) {
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Result ID: ", Result.getID());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "CreateDataObject",
                message[0]);
            String[] kindMessage = new String[1];
            system.fpc_initialize_array_unicodestring(kindMessage, 0);
            kindMessage[0] = "";
            system.fpc_unicodestr_concat(kindMessage, "Result Kind: ", Result.getKind());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "CreateDataObject",
                kindMessage[0]);
            String[] parentMessage = new String[1];
            system.fpc_initialize_array_unicodestring(parentMessage, 0);
            parentMessage[0] = "";
            system.fpc_unicodestr_concat(parentMessage, "Result Parent: ", Result.getParent());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "CreateDataObject",
                parentMessage[0]);
        }
        return Result;
    }

    /**
     * Creates a folder directly under "root" and returns it loaded from the server's response. The
     * caller owns the result.
     */
    public final TElGoogleDriveFolder createFolder(String AName, String ADescription) {
        TElGoogleDriveFolder Result;
        String[] data = new String[0];
        system.fpc_initialize_array_unicodestring(data, 0);
        String[] dims = new String[1];
        system.fpc_initialize_array_unicodestring(dims, 0);
        data = (String [])system.fpc_setlength_dynarr_generic(data, dims, false, true);
        data[0] = "root";
        TElJsonObject jsonObj = this.fileInsert(AName, ADescription, "application/vnd.google-apps.folder", false, data, false, SBStrUtils.EmptyString);
        try {
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = data;
            // The parent array is released right after the insert call. It is not needed again,
            // and load() works only from the returned JSON.
            SBUtils.releaseArray(arrayRef);
            data = arrayRef[0];
            Result = new TElGoogleDriveFolder(this);
            try {
                Result.load(jsonObj, false);
            } catch (Throwable e) {
                Object[] holder = new Object[1];
                holder[0] = Result;
                SBUtils.freeAndNil(holder);
                TElGoogleDriveFolder folder = (TElGoogleDriveFolder) holder[0];
                throw e;
            }
        } finally {
            Object[] jsonHolder = new Object[1];
            jsonHolder[0] = jsonObj;
            SBUtils.freeAndNil(jsonHolder);
            jsonObj = (TElJsonObject) jsonHolder[0];
        }
        return Result;
    }

    /**
     * Creates a folder under AParent, or under "root" when AParent is null.
     */
    public final TElGoogleDriveFolder createFolder(TElGoogleDriveFolder AParent, String AName, String ADescription) {
        TElGoogleDriveFolder Result;
        String[] parent = new String[0];
        system.fpc_initialize_array_unicodestring(parent, 0);
        parent = this.convertParent(AParent);
        TElJsonObject jsonObj = this.fileInsert(AName, ADescription, "application/vnd.google-apps.folder", false, parent, false, SBStrUtils.EmptyString);
        try {
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = parent;
            SBUtils.releaseArray(arrayRef);
            parent = arrayRef[0];
            Result = new TElGoogleDriveFolder(this);
            try {
                Result.load(jsonObj, false);
            } catch (Throwable e) {
                Object[] holder = new Object[1];
                holder[0] = Result;
                SBUtils.freeAndNil(holder);
                TElGoogleDriveFolder folder = (TElGoogleDriveFolder) holder[0];
                throw e;
            }
        } finally {
            Object[] jsonHolder = new Object[1];
            jsonHolder[0] = jsonObj;
            SBUtils.freeAndNil(jsonHolder);
            jsonObj = (TElJsonObject) jsonHolder[0];
        }
        return Result;
    }

    /**
     * Creates a folder in a team drive. A null drive sends an empty parent ID.
     */
    public final TElGoogleDriveFolder createFolder(TElGoogleDriveTeamDrive AParent, String AName, String ADescription) {
        TElGoogleDriveFolder Result;
        Result = null;
        String[] parent = new String[0];
        system.fpc_initialize_array_unicodestring(parent, 0);
        parent = this.convertParent(AParent);
        TElJsonObject jsonObj = this.fileInsert(AName, ADescription, "application/vnd.google-apps.folder", false, parent, false, SBStrUtils.EmptyString);
        try {
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = parent;
            SBUtils.releaseArray(arrayRef);
            parent = arrayRef[0];
            Result = new TElGoogleDriveFolder(this);
            try {
                Result.load(jsonObj, false);
            } catch (Throwable e) {
                Object[] holder = new Object[1];
                holder[0] = Result;
                SBUtils.freeAndNil(holder);
                TElGoogleDriveFolder folder = (TElGoogleDriveFolder) holder[0];
                throw e;
            }
        } finally {
            Object[] jsonHolder = new Object[1];
            jsonHolder[0] = jsonObj;
            SBUtils.freeAndNil(jsonHolder);
            jsonObj = (TElJsonObject) jsonHolder[0];
        }
        return Result;
    }

    /**
     * Builds a new OAuth2 client for the authorization-code flow. The caller owns it, and each
     * call returns a separate instance.
     */
    protected final TElOAuth2Client createOAuthClient() {
        TElOAuth2Client Result;
        Result = new TElOAuth2Client();
        Result.setAuthURL("https://accounts.google.com/o/oauth2/auth");
        Result.setClientID(this.FClientID);
        Result.setClientSecret(this.FClientSecret);
        Result.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
        if (!SBStrUtils.stringIsEmpty(this.FRedirectURL)) {
            Result.setRedirectURL(this.FRedirectURL);
        } else {
            // Without a configured redirect URL, the out-of-band redirect URN is used. The
            // authorization code is then shown to the user instead of being sent to a local
            // endpoint.
            Result.setRedirectURL("urn:ietf:wg:oauth:2.0:oob");
        }
        // Root ordinal 1 works in the application data folder only
        if ((this.FRoot).fpcOrdinal() != 1) {
            // Outside the application data folder, the read-only flag picks between the full drive
            // scope and the read-only scope.
            if (!this.FReadOnly) {
                Result.setScope("https://www.googleapis.com/auth/drive");
            } else {
                Result.setScope("https://www.googleapis.com/auth/drive.readonly");
            }
        } else {
            Result.setScope("https://www.googleapis.com/auth/drive.appdata");
        }
        Result.setTokenURL("https://accounts.google.com/o/oauth2/token");
        // Client parameters are sent in the request body rather than as URL parameters.
        Result.setUseURLParams(false);
        return Result;
    }

    /**
     * Creates an empty object under "root" by writing a zero-length stream through dsWriteObject.
     * The created object is returned through the params object.
     */
    public final TElGoogleDriveDataStorageObject createObject(String AName, String ADescription, String AMime, boolean AStarred, TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException {
        TElGoogleDriveDataStorageObject Result;
        Result = null;
        String[] parent = new String[0];
        system.fpc_initialize_array_unicodestring(parent, 0);
        String[] dims = new String[1];
        system.fpc_initialize_array_unicodestring(dims, 0);
        parent = (String [])system.fpc_setlength_dynarr_generic(parent, dims, false, true);
        parent[0] = "root";
        TElGoogleDriveCreateParams callObj = new TElGoogleDriveCreateParams(AName, ADescription, AMime, AStarred, parent, false, SBStrUtils.EmptyString);
        TElMemoryStream ms = new TElMemoryStream();
        try {
            // A zero-length write creates the object with its metadata only.
            this.dsWriteObject(ms, 0L, null, callObj, ASecurityHandler);
            Result = callObj.FObj;
            // Ownership of the created object passes to the caller here. Clearing FObj before the
            // params object is freed in the finally block keeps that free from touching the
            // returned instance.
            callObj.FObj = null;
        } finally {
            // The stream, the params object and the parent array are all released whether or not
            // the write succeeds.
            Object[] streamHolder = new Object[1];
            streamHolder[0] = ms;
            SBUtils.freeAndNil(streamHolder);
            ms = (TElMemoryStream) streamHolder[0];
            Object[] paramsHolder = new Object[1];
            paramsHolder[0] = callObj;
            SBUtils.freeAndNil(paramsHolder);
            callObj = (TElGoogleDriveCreateParams) paramsHolder[0];
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = parent;
            SBUtils.releaseArray(arrayRef);
            parent = arrayRef[0];
        }
        return Result;
    }

    /**
     * Creates an empty object in AParent, or in "root" when AParent is null.
     */
    public final TElGoogleDriveDataStorageObject createObject(TElGoogleDriveFolder AParent, String AName, String ADescription, String AMime, boolean AStarred, TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException {
        TElGoogleDriveDataStorageObject Result;
        Result = null;
        String[] parent = new String[0];
        system.fpc_initialize_array_unicodestring(parent, 0);
        parent = this.convertParent(AParent);
        TElGoogleDriveCreateParams callObj = new TElGoogleDriveCreateParams(AName, ADescription, AMime, AStarred, parent, false, SBStrUtils.EmptyString);
        TElMemoryStream ms = new TElMemoryStream();
        try {
            this.dsWriteObject(ms, 0L, null, callObj, ASecurityHandler);
            Result = callObj.FObj;
            callObj.FObj = null;
        } finally {
            Object[] streamHolder = new Object[1];
            streamHolder[0] = ms;
            SBUtils.freeAndNil(streamHolder);
            ms = (TElMemoryStream) streamHolder[0];
            Object[] paramsHolder = new Object[1];
            paramsHolder[0] = callObj;
            SBUtils.freeAndNil(paramsHolder);
            callObj = (TElGoogleDriveCreateParams) paramsHolder[0];
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = parent;
            SBUtils.releaseArray(arrayRef);
            parent = arrayRef[0];
        }
        return Result;
    }

    /**
     * Creates an empty object in a team drive. A null drive gives an empty parent ID.
     */
    public final TElGoogleDriveDataStorageObject createObject(TElGoogleDriveTeamDrive AParent, String AName, String ADescription, String AMime, boolean AStarred, TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException {
        TElGoogleDriveDataStorageObject Result;
        Result = null;
        String[] parent = new String[0];
        system.fpc_initialize_array_unicodestring(parent, 0);
        parent = this.convertParent(AParent);
        TElGoogleDriveCreateParams callObj = new TElGoogleDriveCreateParams(AName, ADescription, AMime, AStarred, parent, false, SBStrUtils.EmptyString);
        TElMemoryStream ms = new TElMemoryStream();
        try {
            this.dsWriteObject(ms, 0L, null, callObj, ASecurityHandler);
            Result = callObj.FObj;
            callObj.FObj = null;
        } finally {
            Object[] streamHolder = new Object[1];
            streamHolder[0] = ms;
            SBUtils.freeAndNil(streamHolder);
            ms = (TElMemoryStream) streamHolder[0];
            Object[] paramsHolder = new Object[1];
            paramsHolder[0] = callObj;
            SBUtils.freeAndNil(paramsHolder);
            callObj = (TElGoogleDriveCreateParams) paramsHolder[0];
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = parent;
            SBUtils.releaseArray(arrayRef);
            parent = arrayRef[0];
        }
        return Result;
    }
}
