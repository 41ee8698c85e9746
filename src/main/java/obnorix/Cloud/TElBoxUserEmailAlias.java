/*
 * Represents one email alias of a Box user, filled from a JSON object of type email_alias and tied
 * to its owning TElBoxUser through FOwner. Every server call goes through getStorage, which
 * reaches the owner's data storage, so makePrimary and delete need an owner. delete also drops the
 * alias from the owner's alias list and clears FOwner, after which any further storage call
 * throws.
 */
package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxUserEmailAlias extends TSBBaseObject {
    protected TElBoxUser FOwner;
    protected String FID;
    protected String FEmail;
    protected boolean FIsConfirmed;

    /**
     * Starts with an empty ID and email and an unconfirmed state; the owner supplies storage
     * access and the login that getIsPrimary compares against.
     */
    public TElBoxUserEmailAlias(TElBoxUser owner) {
        super();
        FEmail = SBStrUtils.EmptyString;
        FID = SBStrUtils.EmptyString;
        FIsConfirmed = false;
        FOwner = owner;
    }

    public TElBoxUserEmailAlias() {}

    @Override
    public void Destroy() {
        // releaseString works on a one-element array standing in for a var parameter
        {
            String[] emailRef = {FEmail};
            SBUtils.releaseString(emailRef);
            FEmail = emailRef[0];
        }
        {
            String[] idRef = {FID};
            SBUtils.releaseString(idRef);
            FID = idRef[0];
        }
        super.Destroy();
    }

    /**
     * True only when an owner is set and its login matches this email under stringEquals with the
     * flag argument true, so a detached alias is never primary.
     */
    public final boolean getIsPrimary() {
        return (FOwner != null) && SBStrUtils.stringEquals(FEmail, FOwner.getLogin(), true);
    }

    protected final TElBoxDataStorage getStorage() {
        if (FOwner == null) {
            throw new EElBoxDataStorageError(129043, "Box data storage not found");
        }

        return FOwner.getStorage();
    }

    /**
     * With update false the fields are reset first, so missing email or is_confirmed keys yield
     * the reset values; with update true they keep their current values. entry is read without a
     * null check after logging, so it must be non-null, and a type other than email_alias throws
     * before id, email or confirmation are read.
     */
    protected final void load(TElJsonObject entry, boolean update) {
        // Debug output is written only when a dumper is installed and its level ordinal is
        // nonzero.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if (null != entry) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxUserEmailAlias", "Load", "Data: " + entry.getText());
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxUserEmailAlias", "Load", "Update: " + SBUtils.sbBoolToStr(update));
        }
        if (!update) {
            {
                String[] idRef = {FID};
                SBUtils.releaseString(idRef);
                FID = idRef[0];
            }
            {
                String[] emailRef = {FEmail};
                SBUtils.releaseString(emailRef);
                FEmail = emailRef[0];
            }
            FIsConfirmed = false;
        }

        String type = entry.getStringValue("type", SBStrUtils.EmptyString);

        if (!SBStrUtils.stringEquals(type, "email_alias")) {
            throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", type, "email_alias");
        }

        {
            String[] typeRef = {type};
            SBUtils.releaseString(typeRef);
        }

        FID = entry.getStringValue("id");
        FEmail = entry.getStringValue("email", FEmail);
        FIsConfirmed = entry.getBooleanValue("is_confirmed", FIsConfirmed);
    }

    /**
     * Makes this email the owner's login by sending a user update whose only key is login; the
     * params object is freed in finally even when the update throws.
     */
    public final void makePrimary() {
        TElJsonObject params = new TElJsonObject();
        try {
            params.setStringValue("login", FEmail);
            getStorage().userUpdate(FOwner.getID(), params, FOwner);
        } finally {
            {
                Object[] paramsRef = {params};
                SBUtils.freeAndNil(paramsRef);
                params = (TElJsonObject) paramsRef[0];
            }
        }
    }

    /**
     * The server delete runs first, so a failed call leaves the alias listed; only then is it
     * removed from the owner's alias list and its owner cleared, which makes later storage calls
     * throw.
     */
    public final void delete() {
        getStorage().userEmailAliasDelete(FOwner.getID(), FID);
        FOwner.FEmailAliases.FList.remove(this);
        FOwner = null;
    }

    public String getEmail() {
        return FEmail;
    }

    public String getID() {
        return FID;
    }

    public boolean getIsConfirmed() {
        return FIsConfirmed;
    }

    public TElBoxUser getOwner() {
        return FOwner;
    }
}
