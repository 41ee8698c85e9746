package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxDataStorage extends TElCustomDataStorage {
    /**
     * The access token and its expiry start empty, and this class has no setters for them, so they
     * are read through getters only.
     */
    protected String FAccessToken = obnorix.Base.SBStrUtils.EmptyString;

    /**
     * Holds the expiry of the current access token; it starts as the empty date value, not null.
     */
    protected java.util.Date FAccessTokenExpiresAt = obnorix.Base.SBDateUtils.emptyDateTime();

    protected String FClientID = obnorix.Base.SBStrUtils.EmptyString;

    protected String FClientSecret = obnorix.Base.SBStrUtils.EmptyString;

    protected obnorix.HTTPClient.TElHTTPSClient FHttpClient;

    /**
     * Unlike the client ID and secret, the redirect URL and refresh token have no initial value
     * and stay null until they are set.
     */
    protected String FRedirectURL;

    protected String FRefreshToken;

    /**
     * Set and read only through the accessors shown here; nothing else in this file reads it.
     */
    protected boolean FUseETags;

    protected TElBoxGroups FGroups;

    protected TElBoxUsers FUsers;

    protected final obnorix.Base.TElJsonObject userUpdate(String userId, obnorix.Base.TElJsonObject changes, TElBoxUser obj) {
        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", ("UserId: " + userId));
            if (changes != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", ("Changes: " + changes.getText()));

            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", "Obj: NULL");
        }
        // LOG

        String url;
        obnorix.Base.TElJsonObject jobj;
        int res;
        obnorix.Base.TElMemoryStream request;
        url = userComposeUrl(userId, obnorix.Base.SBStrUtils.EmptyString, obnorix.Base.SBStrUtils.EmptyString);
        request = new obnorix.Base.TElMemoryStream();
        try {
            // changes is dereferenced here with no null check, so a null changes object throws;
            // the logging above only skips its text when null.
            changes.write(request);
            // The stream is rewound to the start after writing, otherwise performPut would read
            // from the end and send an empty body.
            obnorix.Base.SBStreams.setStreamPosition(request, 0);
            {
                obnorix.Base.TElJsonObject[] _jobj_ = new obnorix.Base.TElJsonObject[1];
                res = performPut(url, obnorix.Base.SBStrUtils.EmptyString, request, "application/json", false, _jobj_);
                jobj = _jobj_[0];
            }
            // Any status other than 200 is passed to raiseServerError along with the parsed
            // response body, so a successful update must answer exactly 200.
            if (res != 200) {
                {
                    obnorix.Base.TElJsonObject[] _jobj_ = new obnorix.Base.TElJsonObject[1];
                    _jobj_[0] = jobj;
                    raiseServerError(res, _jobj_);
                    jobj = _jobj_[0];
                }
            }
        } finally {
            {
                obnorix.Base.TElMemoryStream[] _request_ = new obnorix.Base.TElMemoryStream[1];
                _request_[0] = request;
                obnorix.Base.SBUtils.freeAndNil(_request_);
                request = _request_[0];
            }
            {
                String[] _url_ = new String[1];
                _url_[0] = url;
                obnorix.Base.SBUtils.releaseString(_url_);
                url = _url_[0];
            }
        }

        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (jobj != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", ("Result: " + jobj.getText()));
        // LOG

        if (obj != null) {
            // the response is loaded into the given object and then released
            try {
                // When obj is given, the response is always freed after loading, so the method
                // then returns null; the caller only receives the JSON when obj is null.
                obj.load(jobj, true);
            } finally {
                obnorix.Base.TElJsonObject[] _jobj_ = new obnorix.Base.TElJsonObject[1];
                _jobj_[0] = jobj;
                obnorix.Base.SBUtils.freeAndNil(_jobj_);
                jobj = _jobj_[0];
            }
        }

        return jobj;
    }

    protected final String userEmailAliasComposeUrl(String userId, String aliasId, String fields) {
        StringBuilder url;
        String tmpUrl;
        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", ("UserId: " + userId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", ("AliasId: " + aliasId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", ("Fields: " + fields));
        }
        // LOG

        url = new StringBuilder("/email_aliases");
        // An empty aliasId addresses the alias collection, which list and add use; a non-empty one
        // addresses a single alias, which delete uses.
        if (!obnorix.Base.SBStrUtils.stringIsEmpty(aliasId)) {
            url.append('/');
            url.append(aliasId);
        }

        // The text is copied out before the builder is released, because the builder is not used
        // after freeAndNil.
        tmpUrl = url.toString();
        {
            StringBuilder[] _url_ = new StringBuilder[1];
            _url_[0] = url;
            obnorix.Base.SBUtils.freeAndNil(_url_);
            url = _url_[0];
        }
        // The alias path is built first and then handed to userComposeUrl as the sub-path, so the
        // result is the user URL with "/email_aliases" or "/email_aliases/{aliasId}" inside it,
        // and the fields go on at the end.
        tmpUrl = userComposeUrl(userId, tmpUrl, fields);

        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", ("Result: " + tmpUrl));
        // LOG

        return tmpUrl;
    }

    protected final obnorix.Base.TElJsonObject userEmailAliasAdd(String userId, String email, String fields) {
        String url;
        obnorix.Base.TElJsonObject obj;
        obnorix.Base.TElJsonObject log;
        int res;
        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", ("UserId: " + userId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", ("Email: " + email));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", ("Fields: " + fields));
        }
        // LOG

        url = userEmailAliasComposeUrl(userId, obnorix.Base.SBStrUtils.EmptyString, fields);
        // The request body is a JSON object holding only the "email" key; performPost takes the
        // object itself instead of a pre-written stream.
        obj = new obnorix.Base.TElJsonObject();
        try {
            obj.setStringValue("email", email);
            {
                String _url_ = url;
                obnorix.Base.TElJsonObject[] _log_ = new obnorix.Base.TElJsonObject[1];
                res = performPost(_url_, obnorix.Base.SBStrUtils.EmptyString, obj, false, _log_);
                log = _log_[0];
            }
            // Creating an alias is accepted only with status 201; a 200 or any other code is
            // reported through raiseServerError.
            if (res != 201) {
                {
                    obnorix.Base.TElJsonObject[] _log_ = new obnorix.Base.TElJsonObject[1];
                    _log_[0] = log;
                    raiseServerError(res, _log_);
                    log = _log_[0];
                }
            }
        } finally {
            {
                obnorix.Base.TElJsonObject[] _obj_ = new obnorix.Base.TElJsonObject[1];
                _obj_[0] = obj;
                obnorix.Base.SBUtils.freeAndNil(_obj_);
                obj = _obj_[0];
            }
            {
                String[] _url_ = new String[1];
                _url_[0] = url;
                obnorix.Base.SBUtils.releaseString(_url_);
                url = _url_[0];
            }
        }

        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (log != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", ("Result: " + log.getText()));
        // LOG

        return log;
    }

    protected final void userEmailAliasDelete(String userId, String aliasId) {
        String url;
        obnorix.Base.TElJsonObject obj;
        int res;
        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasDelete", ("UserId: " + userId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasDelete", ("AliasId: " + aliasId));
        }
        // LOG

        url = userEmailAliasComposeUrl(userId, aliasId, obnorix.Base.SBStrUtils.EmptyString);
        {
            String _url_ = url;
            obnorix.Base.TElJsonObject[] _obj_ = new obnorix.Base.TElJsonObject[1];
            // Only this call passes true for the fourth argument; every other request in this file
            // passes false.
            res = performDelete(_url_, obnorix.Base.SBStrUtils.EmptyString, true, _obj_);
            obj = _obj_[0];
        }
        // Deletion succeeds only on 204. If raiseServerError throws, the URL release below is
        // skipped because it is not in a finally block.
        if (res != 204) {
            {
                obnorix.Base.TElJsonObject[] _obj_ = new obnorix.Base.TElJsonObject[1];
                _obj_[0] = obj;
                raiseServerError(res, _obj_);
                obj = _obj_[0];
            }
        }
        {
            String[] _url_ = new String[1];
            _url_[0] = url;
            obnorix.Base.SBUtils.releaseString(_url_);
            url = _url_[0];
        }
    }

    protected final obnorix.Base.TElJsonObject userEmailAliasList(String userId, String fields) {
        String url;
        obnorix.Base.TElJsonObject items;
        int res;
        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", ("UserId: " + userId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", ("Fields: " + fields));
        }
        // LOG

        url = userEmailAliasComposeUrl(userId, obnorix.Base.SBStrUtils.EmptyString, fields);
        {
            String _url_ = url;
            obnorix.Base.TElJsonObject[] _items_ = new obnorix.Base.TElJsonObject[1];
            res = performGet(_url_, obnorix.Base.SBStrUtils.EmptyString, false, _items_);
            items = _items_[0];
        }
        // A listing is accepted only with status 200, and the parsed response is returned to the
        // caller without being freed here.
        if (res != 200) {
            {
                obnorix.Base.TElJsonObject[] _items_ = new obnorix.Base.TElJsonObject[1];
                _items_[0] = items;
                raiseServerError(res, _items_);
                items = _items_[0];
            }
        }
        {
            String[] _url_ = new String[1];
            _url_[0] = url;
            obnorix.Base.SBUtils.releaseString(_url_);
            url = _url_[0];
        }

        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (items != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", ("Result: " + items.getText()));
        // LOG

        return items;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getAccessToken() {
        return FAccessToken;
    }

    public java.util.Date getAccessTokenExpiration() {
        return FAccessTokenExpiresAt;
    }

    public String getClientID() {
        return FClientID;
    }

    public void setClientID(String Value) {
        FClientID = Value;
    }

    public String getClientSecret() {
        return FClientSecret;
    }

    public void setClientSecret(String Value) {
        FClientSecret = Value;
    }

    public TElBoxGroups getGroups() {
        return FGroups;
    }

    public obnorix.HTTPClient.TElHTTPSClient getHTTPClient() {
        return FHttpClient;
    }

    public String getRedirectURL() {
        return FRedirectURL;
    }

    public void setRedirectURL(String Value) {
        FRedirectURL = Value;
    }

    public String getRefreshToken() {
        return FRefreshToken;
    }

    public void setRefreshToken(String Value) {
        FRefreshToken = Value;
    }

    public boolean getUseETags() {
        return FUseETags;
    }

    public void setUseETags(boolean Value) {
        FUseETags = Value;
    }

    public TElBoxUsers getUsers() {
        return FUsers;
    }
}
