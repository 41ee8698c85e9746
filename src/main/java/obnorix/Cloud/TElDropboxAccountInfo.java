/*
 * Holds one Dropbox account's profile, filled by load from a JSON object with fields such as
 * account_id, name, country and team. refresh asks the owning storage to fetch the account by its
 * current ID and pass this object back to be filled, so getStorage must find a storage reference.
 * The storage-taking constructor sets every field to empty or unknown, which lets the getters
 * return defined values before any load. Destroy releases each string field and drops the storage
 * reference.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.TSBBaseObject;

public class TElDropboxAccountInfo extends TSBBaseObject {

    /**
     * AStorage is kept only as a reference for refresh; empty strings, false and the Unknown enum
     * values are what the getters report until load replaces them.
     */
    public TElDropboxAccountInfo(
            obnorix.Cloud.TElDropboxDataStorage AStorage) {
        FStorage = AStorage;
        FAbbreviatedName = obnorix.Base.SBStrUtils.EmptyString;
        FAccountID = obnorix.Base.SBStrUtils.EmptyString;
        FAccountType = obnorix.Cloud.TSBDropboxAccountType.datUnknown;
        FCountry = obnorix.Base.SBStrUtils.EmptyString;
        FDisabled = false;
        FDisplayName = obnorix.Base.SBStrUtils.EmptyString;
        FEmail = obnorix.Base.SBStrUtils.EmptyString;
        FEmailVerified = false;
        FFamiliarName = obnorix.Base.SBStrUtils.EmptyString;
        FGivenName = obnorix.Base.SBStrUtils.EmptyString;
        FIsPaired = false;
        FLocale = obnorix.Base.SBStrUtils.EmptyString;
        FProfilePhotoUrl = obnorix.Base.SBStrUtils.EmptyString;
        FReferralLink = obnorix.Base.SBStrUtils.EmptyString;
        FSurname = obnorix.Base.SBStrUtils.EmptyString;
        FTeamID = obnorix.Base.SBStrUtils.EmptyString;
        FTeamMemberID = obnorix.Base.SBStrUtils.EmptyString;
        FTeamName = obnorix.Base.SBStrUtils.EmptyString;
        FTeamSharedFolderJoinPolicy = obnorix.Cloud.TSBDropboxSharedFolderJoinPolicy.djpUnknown;
        FTeamSharedFolderMemberPolicy = obnorix.Cloud.TSBDropboxSharedFolderMemberPolicy.dmpUnknown;
        FTeamSharedLinkCreatePolicy = obnorix.Cloud.TSBDropboxSharedLinkCreatePolicy.dcpUnknown;
    }

    @Override
    public void Destroy() {
        // Each string field goes through the same steps: it is placed in a fresh one-element
        // holder, releaseString works on the holder, and the holder's content is written back to
        // the field.
        java.lang.String lValue = null;
        java.lang.String[] lHolder = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder, 0);
        lHolder[0] = FAbbreviatedName;
        obnorix.Base.SBUtils.releaseString(lHolder);
        lValue = lHolder[0];
        FAbbreviatedName = lValue;

        lValue = null;
        java.lang.String[] lHolder1 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder1, 0);
        lHolder1[0] = FAccountID;
        obnorix.Base.SBUtils.releaseString(lHolder1);
        lValue = lHolder1[0];
        FAccountID = lValue;

        lValue = null;
        java.lang.String[] lHolder2 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder2, 0);
        lHolder2[0] = FCountry;
        obnorix.Base.SBUtils.releaseString(lHolder2);
        lValue = lHolder2[0];
        FCountry = lValue;

        lValue = null;
        java.lang.String[] lHolder3 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder3, 0);
        lHolder3[0] = FDisplayName;
        obnorix.Base.SBUtils.releaseString(lHolder3);
        lValue = lHolder3[0];
        FDisplayName = lValue;

        lValue = null;
        java.lang.String[] lHolder4 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder4, 0);
        lHolder4[0] = FEmail;
        obnorix.Base.SBUtils.releaseString(lHolder4);
        lValue = lHolder4[0];
        FEmail = lValue;

        lValue = null;
        java.lang.String[] lHolder5 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder5, 0);
        lHolder5[0] = FFamiliarName;
        obnorix.Base.SBUtils.releaseString(lHolder5);
        lValue = lHolder5[0];
        FFamiliarName = lValue;

        lValue = null;
        java.lang.String[] lHolder6 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder6, 0);
        lHolder6[0] = FGivenName;
        obnorix.Base.SBUtils.releaseString(lHolder6);
        lValue = lHolder6[0];
        FGivenName = lValue;

        lValue = null;
        java.lang.String[] lHolder7 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder7, 0);
        lHolder7[0] = FLocale;
        obnorix.Base.SBUtils.releaseString(lHolder7);
        lValue = lHolder7[0];
        FLocale = lValue;

        lValue = null;
        java.lang.String[] lHolder8 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder8, 0);
        lHolder8[0] = FProfilePhotoUrl;
        obnorix.Base.SBUtils.releaseString(lHolder8);
        lValue = lHolder8[0];
        FProfilePhotoUrl = lValue;

        lValue = null;
        java.lang.String[] lHolder9 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder9, 0);
        lHolder9[0] = FReferralLink;
        obnorix.Base.SBUtils.releaseString(lHolder9);
        lValue = lHolder9[0];
        FReferralLink = lValue;

        lValue = null;
        java.lang.String[] lHolder10 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder10, 0);
        lHolder10[0] = FSurname;
        obnorix.Base.SBUtils.releaseString(lHolder10);
        lValue = lHolder10[0];
        FSurname = lValue;

        lValue = null;
        java.lang.String[] lHolder11 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder11, 0);
        lHolder11[0] = FTeamID;
        obnorix.Base.SBUtils.releaseString(lHolder11);
        lValue = lHolder11[0];
        FTeamID = lValue;

        lValue = null;
        java.lang.String[] lHolder12 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder12, 0);
        lHolder12[0] = FTeamMemberID;
        obnorix.Base.SBUtils.releaseString(lHolder12);
        lValue = lHolder12[0];
        FTeamMemberID = lValue;

        lValue = null;
        java.lang.String[] lHolder13 = new java.lang.String[1];
        system.fpc_initialize_array_unicodestring(lHolder13, 0);
        lHolder13[0] = FTeamName;
        obnorix.Base.SBUtils.releaseString(lHolder13);
        lValue = lHolder13[0];
        FTeamName = lValue;

        // Only the reference is dropped; the storage is not freed here.
        FStorage = null;
        super.Destroy();
    }

    /**
     * Required by refresh; when null, getStorage throws.
     */
    protected obnorix.Cloud.TElDropboxDataStorage FStorage;

    protected java.lang.String FAbbreviatedName;

    protected java.lang.String FAccountID;

    /**
     * Stays datUnknown unless the JSON has an account_type object.
     */
    protected obnorix.Cloud.TSBDropboxAccountType FAccountType;

    protected java.lang.String FCountry;

    protected boolean FDisabled;

    protected java.lang.String FDisplayName;

    protected java.lang.String FEmail;

    protected boolean FEmailVerified;

    protected java.lang.String FFamiliarName;

    protected java.lang.String FGivenName;

    protected boolean FIsPaired;

    protected java.lang.String FLocale;

    protected java.lang.String FProfilePhotoUrl;

    protected java.lang.String FReferralLink;

    protected java.lang.String FSurname;

    protected java.lang.String FTeamID;

    protected java.lang.String FTeamMemberID;

    protected java.lang.String FTeamName;

    protected obnorix.Cloud.TSBDropboxSharedFolderJoinPolicy FTeamSharedFolderJoinPolicy;

    protected obnorix.Cloud.TSBDropboxSharedFolderMemberPolicy FTeamSharedFolderMemberPolicy;

    protected obnorix.Cloud.TSBDropboxSharedLinkCreatePolicy FTeamSharedLinkCreatePolicy;

    protected final obnorix.Cloud.TElDropboxDataStorage getStorage() {
        // Objects made with the no-argument constructor reach this error on refresh, since that
        // constructor sets no storage.
        if (FStorage == null) {
            throw new obnorix.Cloud.EElDropboxDataStorageError(
                    129043, "No owner storage assigned");
        }
        return FStorage;
    }

    /**
     * Keys read with a default are reset on every load, so a missing "country" becomes empty and a
     * missing "disabled" becomes false. The account type, the name fields and the team fields
     * change only when their enclosing object is present, so a later load without them keeps
     * earlier values.
     */
    protected final void load(
            obnorix.Base.TElJsonObject AData) {
        obnorix.Base.TElJsonObject lJSON;

        // Read without a default, unlike the fields below.
        FAccountID = AData.getStringValue("account_id");

        // account_type is an object whose ".tag" string is mapped by strToAccountType.
        lJSON = AData.getObjectIfExists("account_type");

        if (lJSON != null) {
            FAccountType = obnorix.Cloud.SBDropboxDataStorage
                    .strToAccountType(lJSON.getStringValue(".tag"));
        }
        FCountry = AData.getStringValue("country",
                obnorix.Base.SBStrUtils.EmptyString);
        FDisabled = AData.getBooleanValue("disabled", false);
        FEmail = AData
                .getStringValue("email", obnorix.Base.SBStrUtils.EmptyString);
        FEmailVerified = AData.getBooleanValue("email_verified", false);
        FIsPaired = AData.getBooleanValue("is_paired", false);
        FLocale = AData
                .getStringValue("locale", obnorix.Base.SBStrUtils.EmptyString);
        FProfilePhotoUrl = AData.getStringValue("profile_photo_url",
                obnorix.Base.SBStrUtils.EmptyString);
        FReferralLink = AData.getStringValue("referral_link",
                obnorix.Base.SBStrUtils.EmptyString);
        FTeamMemberID = AData.getStringValue("team_member_id",
                obnorix.Base.SBStrUtils.EmptyString);
     
        // All five name parts come from the nested "name" object and default to empty one by one.
        lJSON = AData.getObjectIfExists("name");
        if (lJSON != null) {
            FAbbreviatedName = lJSON.getStringValue("abbreviated_name",
                    obnorix.Base.SBStrUtils.EmptyString);
            FDisplayName = lJSON.getStringValue("display_name",
                    obnorix.Base.SBStrUtils.EmptyString);
            FFamiliarName = lJSON.getStringValue("familiar_name",
                    obnorix.Base.SBStrUtils.EmptyString);
            FGivenName = lJSON.getStringValue("given_name",
                    obnorix.Base.SBStrUtils.EmptyString);
            FSurname = lJSON.getStringValue("surname",
                    obnorix.Base.SBStrUtils.EmptyString);
        }
    
        // Team data is read only when team_member_id is non-empty. Example: JSON with
        // "team_member_id": "" leaves FTeamID, FTeamName and the three policies as they were, even
        // if a "team" object is present.
        if (!obnorix.Base.SBStrUtils.stringIsEmpty(FTeamMemberID)) {
            lJSON = AData.getObjectIfExists("team");
            if (lJSON != null) {
                FTeamID = lJSON.getStringValue("id");
                FTeamName = lJSON.getStringValue("name");
                // lJSON now refers to the nested sharing_policies object; team id and name were
                // read before the switch.
                lJSON = lJSON.getObjectIfExists("sharing_policies");
                if (lJSON != null) {
                    obnorix.Base.TElJsonObject lSubTick;

                    // Each policy is an object whose ".tag" string is mapped to its enum; a
                    // missing policy object keeps the previous value, and a missing ".tag" passes
                    // an empty string to the mapper.
                    lSubTick = lJSON
                            .getObjectIfExists("shared_folder_join_policy");
                    if (lSubTick != null) {
                        FTeamSharedFolderJoinPolicy = obnorix.Cloud.SBDropboxDataStorage
                                .strToSharedFolderJoinPolicy(lSubTick
                                        .getStringValue(".tag",
                                                obnorix.Base.SBStrUtils.EmptyString));
                    }
                    lSubTick = lJSON
                            .getObjectIfExists("shared_folder_member_policy");
                    if (lSubTick != null) {
                        FTeamSharedFolderMemberPolicy = obnorix.Cloud.SBDropboxDataStorage
                                .strToSharedFolderMemberPolicy(lSubTick
                                        .getStringValue(".tag",
                                                obnorix.Base.SBStrUtils.EmptyString));
                    }
                    lSubTick = lJSON
                            .getObjectIfExists("shared_link_create_policy");
                    if (lSubTick != null) {
                        FTeamSharedLinkCreatePolicy = obnorix.Cloud.SBDropboxDataStorage
                                .strToSharedLinkCreatePolicy(lSubTick
                                        .getStringValue(".tag",
                                                obnorix.Base.SBStrUtils.EmptyString));
                    }
                }
            }
        }
    }

    public final void refresh() {
        // The current FAccountID selects the account and this object is handed over as the one to
        // fill, so an empty ID after construction is sent as is.
        getStorage().usersGetAccount(FAccountID, this);
    }

    /**
     * Leaves every field at its Java default: null strings, false flags, null enums and no
     * storage.
     */
    public TElDropboxAccountInfo() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public java.lang.String getAbbreviatedName() {

        return FAbbreviatedName;

    }

    public java.lang.String getAccountID() {

        return FAccountID;

    }

    public java.lang.String getCountry() {

        return FCountry;

    }

    public boolean getDisabled() {

        return FDisabled;

    }

    public java.lang.String getDisplayName() {

        return FDisplayName;

    }

    public java.lang.String getEmail() {

        return FEmail;

    }

    public boolean getEmailVerified() {

        return FEmailVerified;

    }

    public java.lang.String getFamiliarName() {

        return FFamiliarName;

    }

    public java.lang.String getGivenName() {

        return FGivenName;

    }

    public boolean getIsPaired() {

        return FIsPaired;

    }

    public java.lang.String getLocale() {

        return FLocale;

    }

    public java.lang.String getProfilePhotoUrl() {

        return FProfilePhotoUrl;

    }

    public java.lang.String getReferralLink() {

        return FReferralLink;

    }

    public java.lang.String getSurname() {

        return FSurname;

    }

    public java.lang.String getTeamID() {

        return FTeamID;

    }

    public java.lang.String getTeamMemberID() {

        return FTeamMemberID;

    }

    public java.lang.String getTeamName() {

        return FTeamName;

    }

    public obnorix.Cloud.TSBDropboxSharedFolderJoinPolicy getTeamSharedFolderJoinPolicy() {

        return FTeamSharedFolderJoinPolicy;
    }

    public obnorix.Cloud.TSBDropboxSharedFolderMemberPolicy getTeamSharedFolderMemberPolicy() {

        return FTeamSharedFolderMemberPolicy;
    }

    public obnorix.Cloud.TSBDropboxSharedLinkCreatePolicy getTeamSharedLinkCreatePolicy() {

        return FTeamSharedLinkCreatePolicy;
    }

    /**
     * Same value as getAccountID.
     */
    public java.lang.String getUID() {

        return FAccountID;

    }
}
