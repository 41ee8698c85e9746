/*
 * Holds one user account as returned by the remote storage API and sends changes to that account
 * back through the owning TElBoxDataStorage. load fills the fields from a JSON object of type
 * "user", and refresh, delete, removeFromEnterprise and the setters all go through getStorage, so
 * the object must still be attached to a storage. Each setter either sends a one-key update at
 * once or, between beginUpdate and endUpdate, adds its key to the shared FUpdate object so
 * endUpdate can send all keys in one request. clear and load share every field, and load on update
 * keeps the current values as fallbacks for absent keys.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxUser extends TElBoxUserInfo
{
    protected String FAddress;
    public String getAddress() { return FAddress; }
    protected String FAvatarURL;

    protected boolean FCanSeeManagedUsers;
    public boolean getCanSeeManagedUsers() { return FCanSeeManagedUsers; }
    /**
     * Holds SBDateUtils.emptyDateTime() until a non-empty "created_at" is loaded; FModifiedAt
     * follows the same rule.
     */
    protected Date FCreatedAt;
    protected boolean FIsExemptFromDeviceLimits;
    public boolean getIsExemptFromDeviceLimits() { return FIsExemptFromDeviceLimits; }
    protected boolean FIsExemptFromLoginVerification;
    public boolean getIsExemptFromLoginVerification() { return FIsExemptFromLoginVerification; }
    protected boolean FIsSyncEnabled;
    public boolean getIsSyncEnabled() { return FIsSyncEnabled; }
    protected String FJobTitle;
    public String getJobTitle() { return FJobTitle; }
    protected String FLanguage;
    public String getLanguage() { return FLanguage; }
    protected long FMaxUploadSize;
    protected Date FModifiedAt;
    protected String FPhone;
    public String getPhone() { return FPhone; }
    protected TSBBoxUserRole FRole;
        public TSBBoxUserRole getRole() { TSBBoxUserRole _ret = TSBBoxUserRole.burUnknown; _ret = FRole; return _ret; }
    protected long FSpaceAmount;
        public long getSpaceAmount() { return FSpaceAmount; }
    protected long FSpaceUsed;
        public long getSpaceUsed() { return FSpaceUsed; }
    protected TSBBoxUserStatus FStatus;
        public TSBBoxUserStatus getStatus() { TSBBoxUserStatus _ret = TSBBoxUserStatus.busUnknown; _ret = FStatus; return _ret; }
    /**
     * Storage that performs every request for this user; null after delete or when built with the
     * no-argument constructor, and getStorage then throws.
     */
    protected TElBoxDataStorage FStorage;
    protected TElBoxUserEmailAliases FEmailAliases;
    public TElBoxUserEmailAliases getEmailAliases() { return FEmailAliases; }
    /**
     * Created only when loaded JSON has an "enterprise" object; null otherwise.
     */
    protected TElBoxEnterprise FEnterprise;
    public TElBoxEnterprise getEnterprise() { return FEnterprise; }

    protected TElBoxGroupMemberships FMemberships;
    public TElBoxGroupMemberships getMemberships() { return FMemberships; }
    /**
     * Pending batched changes: null outside a batch, non-null from beginUpdate until endUpdate
     * sends it or clear frees it.
     */
    protected TElJsonObject FUpdate;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public String getID() { return super.getID(); }

    @Override
    public String getLogin() { return super.getLogin(); }

    @Override
    public String getName() { return super.getName(); }

    /**
     * Resets every field to its empty value and frees the enterprise and any pending batch, so
     * changes queued since beginUpdate are dropped and later setters send their values at once.
     * FEmailAliases and FMemberships must already exist, which the storage constructor ensures
     * before it calls this.
     */
    @Override
    protected void clear()
    {
        FAddress = "";
        FAvatarURL = "";
        FCanSeeManagedUsers = false;
        FCreatedAt = SBDateUtils.emptyDateTime();
        FIsExemptFromDeviceLimits = false;
        FIsExemptFromLoginVerification = false;
        FIsSyncEnabled = false;
        FJobTitle = "";
        FLanguage = "";
        FMaxUploadSize = 0;
        FModifiedAt = SBDateUtils.emptyDateTime();
        FPhone = "";
        FRole = TSBBoxUserRole.burUnknown;
        FSpaceAmount = 0;
        FSpaceUsed = 0;
        FStatus = TSBBoxUserStatus.busUnknown;
        FEmailAliases.clear();
        FMemberships.clear();
        // The one-element array lets freeAndNil act on the reference; whatever it leaves in the
        // holder is written back to the field.
        Object[] tempObj = {FEnterprise};
        SBUtils.freeAndNil(tempObj);
        FEnterprise = (TElBoxEnterprise)tempObj[0];
        Object[] tempObj2 = {FUpdate};
        SBUtils.freeAndNil(tempObj2);
        FUpdate = (TElJsonObject)tempObj2[0];
        super.clear();
    }

    /**
     * With update false the object is cleared first, so keys absent from data leave empty
     * defaults; with update true each absent key keeps the current value, because that value is
     * passed as the fallback. A null data only logs and, on a full load, leaves the object
     * cleared.
     */
    @Override
    protected void load(TElJsonObject data, boolean update)
    {
        TElJsonObject obj;
        String temp;
        // Logging runs only when a dumper is set and its level ordinal is not 0.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (data != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"Cloud", "SBBoxDataStorage", "TElBoxUser", "Load", "Data: " + data.getText());
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"Cloud", "SBBoxDataStorage", "TElBoxUser", "Load", "Update: " + SBUtils.sbBoolToStr(update));
        }
        if (!update)
        {
            clear();
        }
        if (data != null)
        {
            String t = data.getStringValue("type", "");
            if (!SBStrUtils.stringEquals(t, "user"))
            {
                // Any "type" other than "user", including a missing key, which reads as "", stops
                // the load with error 129067 before any field is changed.
                throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", (Object)t, (Object)"user");
            }
            // The id is read with no fallback, unlike the fields below it.
            FID = data.getStringValue("id");
            FName = data.getStringValue("name", FName);
            FLogin = data.getStringValue("login", FLogin);
            temp = data.getStringValue("created_at", "");
            // An empty or missing date leaves the current value, which is emptyDateTime after a
            // full load.
            if (!SBStrUtils.stringIsEmpty(temp))
            {
                FCreatedAt = SBBoxDataStorage.parseBoxDateTime(temp);
            }
            temp = data.getStringValue("modified_at", "");
            if (!SBStrUtils.stringIsEmpty(temp))
            {
                FModifiedAt = SBBoxDataStorage.parseBoxDateTime(temp);
            }
            FLanguage = data.getStringValue("language", FLanguage);
            FSpaceAmount = data.getIntegerValue("space_amount", FSpaceAmount);
            FSpaceUsed = data.getIntegerValue("space_used", FSpaceUsed);
            FMaxUploadSize = data.getIntegerValue("max_upload_size", FMaxUploadSize);
            // Unlike the scalar fields, the fallback is busUnknown and not the current FStatus;
            // role below follows the same pattern.
            FStatus = SBBoxDataStorage.strToUserStatusDef(data.getStringValue("status", ""), TSBBoxUserStatus.busUnknown);
            FJobTitle = data.getStringValue("job_title", FJobTitle);
            FPhone = data.getStringValue("phone", FPhone);
            FAddress = data.getStringValue("address", FAddress);
            FAvatarURL = data.getStringValue("avatar_url", FAvatarURL);
            FRole = SBBoxDataStorage.strToUserRoleDef(data.getStringValue("role", ""), TSBBoxUserRole.burUnknown);
            FCanSeeManagedUsers = data.getBooleanValue("can_see_managed_users", FCanSeeManagedUsers);
            FIsSyncEnabled = data.getBooleanValue("is_sync_enabled", FIsSyncEnabled);
            FIsExemptFromDeviceLimits = data.getBooleanValue("is_exempt_from_device_limits", FIsExemptFromDeviceLimits);
            FIsExemptFromLoginVerification = data.getBooleanValue("is_exempt_from_login_verification", FIsExemptFromLoginVerification);
            obj = data.getObjectIfExists("enterprise");
            if (obj != null)
            {
                // The enterprise object is created on first use and then reused, so a later load
                // overwrites it in place.
                if (FEnterprise == null)
                {
                    FEnterprise = new TElBoxEnterprise();
                }
                FEnterprise.load(obj);
            }
            else
            {
                // A missing "enterprise" key frees the current enterprise only on a full load; an
                // update keeps it.
                if (!update)
                {
                    Object[] tempObj = {FEnterprise};
                    SBUtils.freeAndNil(tempObj);
                    FEnterprise = (TElBoxEnterprise)tempObj[0];
                }
            }
        }
    }

    /**
     * Every server call goes through here, so a detached user fails with error 129043 before any
     * request is made.
     */
    protected final TElBoxDataStorage getStorage()
    {
        if (FStorage == null)
        {
            throw new EElBoxDataStorageError(129043, "Box data storage not found");
        }
        return FStorage;
    }

    /**
     * The alias and membership lists must be created before clear runs, because clear calls their
     * own clear methods.
     */
    public TElBoxUser (TElBoxDataStorage aStorage)
    {
        super();
        FStorage = aStorage;
        FEmailAliases = new TElBoxUserEmailAliases(this);
        FEnterprise = null;
        FMemberships = new TElBoxGroupMemberships(this);
        FUpdate = null;
        clear();
    }

    public TElBoxUser()
    {
    }

    /**
     * Frees the owned lists, the enterprise and any pending batch, then drops the storage
     * reference before the base class is destroyed.
     */
    @Override
    public void Destroy()
    {
        FAddress = "";
        FAvatarURL = "";
        FJobTitle = "";
        FLanguage = "";
        FPhone = "";
        Object[] tempObj = {FEmailAliases};
        SBUtils.freeAndNil(tempObj);
        FEmailAliases = (TElBoxUserEmailAliases)tempObj[0];
        Object[] tempObj2 = {FEnterprise};
        SBUtils.freeAndNil(tempObj2);
        FEnterprise = (TElBoxEnterprise)tempObj2[0];
        Object[] tempObj3 = {FMemberships};
        SBUtils.freeAndNil(tempObj3);
        FMemberships = (TElBoxGroupMemberships)tempObj3[0];
        Object[] tempObj4 = {FUpdate};
        SBUtils.freeAndNil(tempObj4);
        FUpdate = (TElJsonObject)tempObj4[0];
        FStorage = null;
        super.Destroy();
    }
    /**
     * The server delete runs first; only when it returns without throwing is the user removed from
     * the storage's FUsers list and detached. After that, any call through getStorage throws.
     */
    public final void delete()
    {
        getStorage().userDelete(FID);
        FStorage.FUsers.remove(this);
        FStorage = null;
    }

    /**
     * clear runs before the request, so fields the reply leaves out stay empty and any pending
     * batch is discarded. A full refresh asks for an explicit field list, while the partial one
     * passes "" as the field list; both pass this as the object to fill.
     */
    public final void refresh(boolean fullRefresh)
    {
        clear();
        if (!fullRefresh)
        {
            getStorage().userGet(FID, "", this);
        }
        else
        {
            getStorage().userGet(FID, "name,login,created_at,modified_at,language,space_amount,space_used,max_upload_size,status,job_title,phone,address,avatar_url,role,tracking_codes,can_see_managed_users,is_sync_enabled,is_exempt_from_device_limits,is_exempt_from_login_verification,enterprise", this);
        }
    }

    /**
     * Sends its one key at once through userUpdate, whether or not a batch is open, and leaves
     * FUpdate untouched.
     */
    public final void requestPasswordReset()
    {
        TElJsonObject obj = new TElJsonObject();
        try
        {
            obj.setBooleanValue("is_password_reset_required", true);
            getStorage().userUpdate(FID, obj, this);
        }
        finally
        {
            Object[] tempObj5 = {obj};
            SBUtils.freeAndNil(tempObj5);
            obj = (TElJsonObject)tempObj5[0];
        }
    }

    /**
     * Sends a PUT with the body {"enterprise": null} to the user's URL. The flag is added as a
     * "notify" query value, e.g. forceDelete false gives "notify=false" and true gives
     * "notify=true".
     */
    public final void removeFromEnterprise(boolean forceDelete)
    {
        TElMemoryStream strm = new TElMemoryStream();
        String url;
        TElJsonObject resp;
        try
        {
            // request body: {"enterprise": null}
            TElJsonObject req = new TElJsonObject();
            try
            {
                TElJsonValue v = new TElJsonValue();
                v.setIsNull(true);
                req.setValue("enterprise", v);
                req.write(strm);
            }
            finally
            {
                Object[] tempObj4 = {req};
                SBUtils.freeAndNil(tempObj4);
                TElJsonObject __Dummyreq = (TElJsonObject)tempObj4[0];
            }
            StringBuilder __strw_url = new StringBuilder(getStorage().userComposeUrl(FID, "", ""));
            try
            {
                // The parameter text is appended as-is to whatever userComposeUrl returns for this
                // user.
                __strw_url.append("notify");
                __strw_url.append('=');
                if (!forceDelete)
                {
                    __strw_url.append("false");
                }
                else
                {
                    __strw_url.append("true");
                }
                url = __strw_url.toString();
            }
            finally
            {
                Object[] tempObj9 = {__strw_url};
                SBUtils.freeAndNil(tempObj9);
                __strw_url = (StringBuilder)tempObj9[0];
            }
            // req.write left the stream at its end, so it is rewound or the PUT would send an
            // empty body.
            SBStreams.setStreamPosition(strm, 0L);
            TElJsonObject[] jsonObjectHolder1 = new TElJsonObject[1];
            FStorage.performPut(url, "", strm, "application/json", false, jsonObjectHolder1);
            resp = jsonObjectHolder1[0];
        }
        finally
        {
            Object[] tempObj5 = {strm};
            SBUtils.freeAndNil(tempObj5);
            TElMemoryStream _Dummystrm = (TElMemoryStream)tempObj5[0];
        }
        // The user leaves the storage's FUsers list but keeps FStorage, so unlike delete it can
        // still make calls.
        FStorage.FUsers.remove(this);
        if (resp != null)
        {
            try
            {
                // The reply is applied as an update, so keys it omits, including a missing
                // enterprise, keep their current values; the reply is then freed.
                load(resp, true);
            }
            finally
            {
                Object[] tempObj7 = {resp};
                SBUtils.freeAndNil(tempObj7);
                resp = (TElJsonObject)tempObj7[0];
            }
        }
    }

    /**
     * Outside a batch, sends {"address": value} at once; inside one, only records the key in
     * FUpdate for endUpdate. The local field is not assigned here. The setters below, up to
     * setStatus, follow the same pattern with their own key.
     */
    public final void setAddress(String value)
    {
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                obj.setStringValue("address", value);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj11 = {obj};
                SBUtils.freeAndNil(tempObj11);
                obj = (TElJsonObject)tempObj11[0];
            }
        }
        else
        {
            FUpdate.setStringValue("address", value);
        }
    }

    public final void setCanSeeManagedUsers(boolean value)
    {
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                // Boolean setters write a JSON boolean, so the body holds true or false rather
                // than a string.
                obj.setBooleanValue("can_see_managed_users", value);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj13 = {obj};
                SBUtils.freeAndNil(tempObj13);
                obj = (TElJsonObject)tempObj13[0];
            }
        }
        else
        {
            FUpdate.setBooleanValue("can_see_managed_users", value);
        }
    }

    public final void setIsExemptFromDeviceLimits(boolean value)
    {
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                obj.setBooleanValue("is_exempt_from_device_limits", value);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj15 = {obj};
                SBUtils.freeAndNil(tempObj15);
                obj = (TElJsonObject)tempObj15[0];
            }
        }
        else
        {
            FUpdate.setBooleanValue("is_exempt_from_device_limits", value);
        }
    }

    public final void setIsExemptFromLoginVerification(boolean value)
    {
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                obj.setBooleanValue("is_exempt_from_login_verification", value);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj17 = {obj};
                SBUtils.freeAndNil(tempObj17);
                obj = (TElJsonObject)tempObj17[0];
            }
        }
        else
        {
            FUpdate.setBooleanValue("is_exempt_from_login_verification", value);
        }
    }

    public final void setIsSyncEnabled(boolean value)
    {
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                obj.setBooleanValue("is_sync_enabled", value);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj19 = {obj};
                SBUtils.freeAndNil(tempObj19);
                obj = (TElJsonObject)tempObj19[0];
            }
        }
        else
        {
            FUpdate.setBooleanValue("is_sync_enabled", value);
        }
    }

    public final void setJobTitle(String value)
    {
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                obj.setStringValue("job_title", value);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj21 = {obj};
                SBUtils.freeAndNil(tempObj21);
                obj = (TElJsonObject)tempObj21[0];
            }
        }
        else
        {
            FUpdate.setStringValue("job_title", value);
        }
    }

    public final void setLanguage(String value)
    {
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                obj.setStringValue("language", value);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj23 = {obj};
                SBUtils.freeAndNil(tempObj23);
                obj = (TElJsonObject)tempObj23[0];
            }
        }
        else
        {
            FUpdate.setStringValue("language", value);
        }
    }

    public final void setName(String value)
    {
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                obj.setStringValue("name", value);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj25 = {obj};
                SBUtils.freeAndNil(tempObj25);
                obj = (TElJsonObject)tempObj25[0];
            }
        }
        else
        {
            FUpdate.setStringValue("name", value);
        }
    }

    public final void setPhone(String value)
    {
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                obj.setStringValue("phone", value);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj27 = {obj};
                SBUtils.freeAndNil(tempObj27);
                obj = (TElJsonObject)tempObj27[0];
            }
        }
        else
        {
            FUpdate.setStringValue("phone", value);
        }
    }


    /**
     * The enum is turned into its API string before branching, so the batched and immediate paths
     * send the same text.
     */
    public final void setRole(TSBBoxUserRole value)
    {
        String v = SBBoxDataStorage.userRoleToStr(value);
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                obj.setStringValue("role", v);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj29 = {obj};
                SBUtils.freeAndNil(tempObj29);
                obj = (TElJsonObject)tempObj29[0];
            }
        }
        else
        {
            FUpdate.setStringValue("role", v);
        }
    }

    public final void setSpaceAmount(long value)
    {
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                // Written as a JSON integer, matching how load reads "space_amount" with
                // getIntegerValue.
                obj.setIntegerValue("space_amount", value);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj31 = {obj};
                SBUtils.freeAndNil(tempObj31);
                obj = (TElJsonObject)tempObj31[0];
            }
        }
        else
        {
            FUpdate.setIntegerValue("space_amount", value);
        }
    }

    /**
     * Converts with userStatusToStr, the counterpart of the strToUserStatusDef call used in load.
     */
    public final void setStatus(TSBBoxUserStatus value)
    {
        String v = SBBoxDataStorage.userStatusToStr(value);
        if (FUpdate == null)
        {
            TElJsonObject obj = new TElJsonObject();
            try
            {
                obj.setStringValue("status", v);
                getStorage().userUpdate(FID, obj, this);
            }
            finally
            {
                Object[] tempObj33 = {obj};
                SBUtils.freeAndNil(tempObj33);
                obj = (TElJsonObject)tempObj33[0];
            }
        }
        else
        {
            FUpdate.setStringValue("status", v);
        }
    }


    /**
     * Opens a batch for the setters. Calling it again while a batch is open clears the queued keys
     * instead of keeping them.
     */
    public final void beginUpdate()
    {
        if (FUpdate != null)
        {
            FUpdate.clear();
        }
        else
        {
            FUpdate = new TElJsonObject();
        }
    }

    /**
     * Sends every queued key in one userUpdate call; without an open batch it does nothing.
     * FUpdate is freed only after the call returns, so if userUpdate throws the batch stays open
     * with its keys.
     */
    public final void endUpdate()
    {
        if (FUpdate != null)
        {
            getStorage().userUpdate(FID, FUpdate, this);
            Object[] tempObj35 = {FUpdate};
            SBUtils.freeAndNil(tempObj35);
            FUpdate = (TElJsonObject)tempObj35[0];
        }
    }

    @Override
    public void assign(TElBoxUserInfo src)
    {
        super.assign(src);
        if (src instanceof TElBoxUser)
        {
            TElBoxUser _user = (TElBoxUser)src;
        }
    }

    /**
     * The copy is built with the storage constructor, so it shares FStorage and starts from
     * clear's defaults; any field that assign does not copy keeps those defaults.
     */
    @Override
    public TElBoxUserInfo clone_2()
    {
        TElBoxUserInfo result = new TElBoxUser(FStorage);
        result.assign(this);
        return result;
    }



}
