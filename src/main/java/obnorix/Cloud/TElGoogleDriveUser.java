/*
 * Holds a Google Drive user record read from a JSON object whose kind, when present, must be
 * "drive#user". load fills the fields either from a cleared state or on top of the current values.
 * assign and clone_2 copy all five fields between instances. Destroy releases the four strings
 * before running the base destructor, and only the e-mail address has a public setter.
 */
package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveUser extends TSBBaseObject {

    protected String FDisplayName = SBStrUtils.EmptyString;
    protected boolean FIsMe = false;
    protected String FPermissionID = SBStrUtils.EmptyString;
    protected String FPhotoLink = SBStrUtils.EmptyString;
    protected String FEmailAddress = SBStrUtils.EmptyString;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Each string goes through a one-element array so SBUtils.releaseString can replace it, and
     * the slot is written back to the field; the boolean needs no release.
     */
    @Override
    public void Destroy() {
        String displayNameRef[] = {FDisplayName};
        SBUtils.releaseString(displayNameRef);
        FDisplayName = displayNameRef[0];
        String permissionIDRef[] = {FPermissionID};
        SBUtils.releaseString(permissionIDRef);
        FPermissionID = permissionIDRef[0];
        String photoLinkRef[] = {FPhotoLink};
        SBUtils.releaseString(photoLinkRef);
        FPhotoLink = photoLinkRef[0];
        String emailAddressRef[] = {FEmailAddress};
        SBUtils.releaseString(emailAddressRef);
        FEmailAddress = emailAddressRef[0];
        super.Destroy();
    }

    /**
     * A null source resets every field to its default through clear instead of copying.
     */
    protected final void assign(TElGoogleDriveUser from) {
        if (from != null) {
            FDisplayName = from.FDisplayName;
            FIsMe = from.FIsMe;
            FPermissionID = from.FPermissionID;
            FPhotoLink = from.FPhotoLink;
            FEmailAddress = from.FEmailAddress;
        } else clear();
    }

    protected final void clear() {
        FDisplayName = SBStrUtils.EmptyString;
        FIsMe = false;
        FPermissionID = SBStrUtils.EmptyString;
        FPhotoLink = SBStrUtils.EmptyString;
        FEmailAddress = SBStrUtils.EmptyString;
    }

    /**
     * Builds a fresh instance and fills it from this one through assign.
     */
    public final TElGoogleDriveUser clone_2() {
        TElGoogleDriveUser result = new TElGoogleDriveUser();
        result.assign(this);
        return result;
    }

    /**
     * Logging runs only when a global dumper exists and its level ordinal is nonzero. With update
     * false the fields are cleared first. Each read then passes the current value as the default,
     * so a key missing from source keeps that field: with update true and a source holding only
     * displayName, just FDisplayName changes.
     */
    protected final void load(TElJsonObject source, boolean update) {
        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                TElDumper dumper = SBDumper.Dumper;
                dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveUser", "Load", "Data: " + source.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveUser", "Load", "Update: " + SBUtils.sbBoolToStr(update));
            }
        }
        if (!update)
            clear();
        String kind = source.getStringValue("kind", SBStrUtils.EmptyString);
        // An absent or empty kind is accepted; any other value than "drive#user" throws error
        // 129067 before any field is read from source.
        if (!SBStrUtils.stringIsEmpty(kind) && !SBStrUtils.stringEquals(kind, "drive#user"))
            throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", kind, "drive#user");
        FDisplayName = source.getStringValue("displayName", FDisplayName);
        FIsMe = source.getBooleanValue("me", FIsMe);
        FPermissionID = source.getStringValue("permissionId", FPermissionID);
        FPhotoLink = source.getStringValue("photoLink", FPhotoLink);
        FEmailAddress = source.getStringValue("emailAddress", FEmailAddress);
    }

    public static void fpc_init_typed_consts_helper() {}

    public String getDisplayName() {
        return FDisplayName;
    }

    public boolean getIsMe() {
        return FIsMe;
    }

    public String getPermissionID() {
        return FPermissionID;
    }

    public String getPhotoLink() {
        return FPhotoLink;
    }

    public String getEmailAddress() {
        return FEmailAddress;
    }

    public void setEmailAddress(String value) {
        FEmailAddress = value;
    }

}
