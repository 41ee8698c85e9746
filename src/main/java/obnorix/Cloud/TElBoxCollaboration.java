/*
 * Represents one Box collaboration linked to an owning folder: load fills it from a JSON object,
 * and the other methods change it remotely through the owner's storage. Every remote call
 * (refresh, setRole, accept and reject through setStatus, delete) reaches the storage through
 * getStorage, which throws when there is no owner, so the owner must be set first. Update calls
 * pass this object along with the request. delete removes the object from the owner's
 * FCollaborations list and drops the owner link, after which any further remote call throws. The
 * nested creator, user and group objects belong to this object and are freed by clear and Destroy.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Contains information about a collaboration between a user or a group and a file or a folder.
 */
public class TElBoxCollaboration extends TSBBaseObject {
    /**
     * The folder that owns this collaboration.
     */
    protected TElBoxFolder FOwner;
    /**
     * Holds the value of property Group.
     */
    protected TElBoxGroupInfo FGroup;
    /**
     * Holds the value of property User.
     */
    protected TElBoxUserInfo FUser;
    /**
     * Holds the value of property AcknowledgedAt.
     */
    protected Date FAcknowledgedAt;
    /**
     * Holds the value of property CreatedAt.
     */
    protected Date FCreatedAt;
    /**
     * Holds the value of property CreatedBy.
     */
    protected TElBoxUserInfo FCreatedBy;
    /**
     * Holds the value of property ExpiresAt.
     */
    protected Date FExpiresAt;
    /**
     * Holds the value of property ID.
     */
    protected String FID;
    /**
     * Holds the value of property ModifiedAt.
     */
    protected Date FModifiedAt;
    /**
     * Holds the value of property Role.
     */
    protected TSBBoxCollaborationRole FRole;
    /**
     * Holds the value of property Status.
     */
    protected TSBBoxCollaborationStatus FStatus;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * The constructor.
     */
    public  TElBoxCollaboration(TElBoxFolder owner) {
        super();
        // These defaults (empty dates, unknown role and status) are the values that load keeps for
        // any field missing from the JSON when update is true; FGroup and FUser stay null until
        // "accessible_by" is loaded.
        FOwner = owner;
        FAcknowledgedAt = SBDateUtils.emptyDateTime();
        FCreatedAt = SBDateUtils.emptyDateTime();
        FCreatedBy = null;
        FExpiresAt = SBDateUtils.emptyDateTime();
        FID = SBStrUtils.EmptyString;
        FModifiedAt = SBDateUtils.emptyDateTime();
        FRole = TSBBoxCollaborationRole.bcrUnknown;
        FStatus = TSBBoxCollaborationStatus.bcsUnknown;
    }

    /**
     * No owner is set here, so any remote call on such an instance throws through getStorage.
     */
    public TElBoxCollaboration() {
    }

    public Date getAcknowledgedAt() {
        return FAcknowledgedAt;
    }

    public Date getCreatedAt() {
        return FCreatedAt;
    }

    public TElBoxUserInfo getCreatedBy() {
        return FCreatedBy;
    }

    public Date getExpiresAt() {
        return FExpiresAt;
    }

    public TElBoxGroupInfo getGroup() {
        return FGroup;
    }

    public String getID() {
        return FID;
    }

    public Date getModifiedAt() {
        return FModifiedAt;
    }

    public TSBBoxCollaborationRole getRole() {
        return FRole;
    }

    public TSBBoxCollaborationStatus getStatus() {
        if (FStatus == TSBBoxCollaborationStatus.bcsUnknown) {
            return TSBBoxCollaborationStatus.bcsUnknown; 
        } else {
            return FStatus;
        }
    }

    public TElBoxUserInfo getUser() {
        return FUser;
    }

    /**
     * Accepts the collaboration.
     */
    public final void accept() {
        setStatus(TSBBoxCollaborationStatus.bcsAccepted);
    }

    protected final void clear() {
        // FID goes through releaseString by way of a one-element array, and is then set to the
        // empty string whatever the helper returned.
        String[] phAux = new String[1];
        system.fpc_initialize_array_unicodestring(phAux, 0);
        phAux[0] = FID;
        SBUtils.releaseString(phAux);
        FID = phAux[0];
        FID = SBStrUtils.EmptyString;
        // The creator, group and user objects are freed and their fields set to null, so a later
        // load creates them again only if the JSON holds them.
        Object[] refAux;
        refAux = new Object[]{FCreatedBy};
        SBUtils.freeAndNil(refAux);
        FCreatedBy = (TElBoxUserInfo) refAux[0];
        refAux = new Object[]{FGroup};
        SBUtils.freeAndNil(refAux);
        FGroup = (TElBoxGroupInfo) refAux[0];
        refAux = new Object[]{FUser};
        SBUtils.freeAndNil(refAux);
        FUser = (TElBoxUserInfo) refAux[0];
        FAcknowledgedAt = SBDateUtils.emptyDateTime();
        FCreatedAt = SBDateUtils.emptyDateTime();
        FExpiresAt = SBDateUtils.emptyDateTime();
        FModifiedAt = SBDateUtils.emptyDateTime();
        FRole = TSBBoxCollaborationRole.bcrUnknown;
        FStatus = TSBBoxCollaborationStatus.bcsUnknown;
    }

    /**
     * Cancels the collaboration.
     */
    public final void delete() {
        // getStorage runs first, so a missing owner throws here before the list removal below can
        // dereference FOwner.
        getStorage().collaborationDelete(FID, SBStrUtils.EmptyString);
        // Disconnect the collaboration from the folder that owns it
        FOwner.FCollaborations.remove(this);
        // Once the owner link is cleared, getStorage throws for this object.
        FOwner = null;
    }

    protected final TElBoxDataStorage getStorage() {
        if (FOwner == null) {
            throw new EElBoxDataStorageError(129043, "Box data storage not found");
        } else {
            return FOwner.getStorage();
        }
    }

    protected final void load(TElJsonObject obj, boolean update) {
        // Debug output is written only when a dumper exists and its level is non-zero; the JSON
        // text is dumped only when obj is non-null.
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (obj != null) {
                String[] phAux = new String[1];
                system.fpc_initialize_array_unicodestring(phAux, 0);
                phAux[0] = "";
                system.fpc_unicodestr_concat(phAux, "Data: ", obj.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxCollaboration", "Load", phAux[0]);
            }
            String[] phAux = new String[1];
            system.fpc_initialize_array_unicodestring(phAux, 0);
            phAux[0] = "";
            system.fpc_unicodestr_concat(phAux, "Update: ", SBUtils.sbBoolToStr(update));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxCollaboration", "Load", phAux[0]);
        }
        // When update is false, every field is reset first. When update is true, fields missing
        // from obj keep their current values, because each parse below takes the current field as
        // its default; for example, JSON without "expires_at" leaves FExpiresAt unchanged.
        if (!update) {
            clear();
        }
        String oType;
        oType = obj.getStringValue("type");
        // A wrong "type" throws before any field is assigned, but when update is false, clear has
        // already reset the object.
        if (!SBStrUtils.stringEquals(oType, "collaboration")) {
            throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", oType, "collaboration");
        }
        FID = obj.getStringValue("id");
        TElJsonObject fld;
        fld = obj.getObjectIfExists("created_by");
        if (fld != null) {
            // An existing creator object is reused and loaded with the same update flag.
            if (FCreatedBy == null) {
                FCreatedBy = new TElBoxUserInfo();
            }
            FCreatedBy.load(fld, update);
        }
        FAcknowledgedAt = SBBoxDataStorage.parseBoxDateTime(obj.getStringValue("acknowledged_at", SBStrUtils.EmptyString), FAcknowledgedAt);
        FCreatedAt = SBBoxDataStorage.parseBoxDateTime(obj.getStringValue("created_at", SBStrUtils.EmptyString), FCreatedAt);
        FExpiresAt = SBBoxDataStorage.parseBoxDateTime(obj.getStringValue("expires_at", SBStrUtils.EmptyString), FExpiresAt);
        FModifiedAt = SBBoxDataStorage.parseBoxDateTime(obj.getStringValue("modified_at", SBStrUtils.EmptyString), FModifiedAt);
        FRole = SBBoxDataStorage.strToCollaborationRoleDef(obj.getStringValue("role", SBStrUtils.EmptyString), FRole);
        FStatus = SBBoxDataStorage.strToCollaborationStatusDef(obj.getStringValue("status", SBStrUtils.EmptyString), FStatus);
        fld = obj.getObjectIfExists("accessible_by");
        // The "accessible_by" object is read as either a group or a user, and the other field is
        // freed, so at most one of FGroup and FUser is set afterwards; any other type leaves both
        // unchanged.
        if (fld != null) {
            oType = fld.getStringValue("type");
            if (SBStrUtils.stringEquals(oType, "group")) {
                Object[] refAux;
                refAux = new Object[]{FUser};
                SBUtils.freeAndNil(refAux);
                FUser = (TElBoxUserInfo) refAux[0];
                if (FGroup == null) {
                    FGroup = new TElBoxGroupInfo();
                }
                FGroup.load(fld, update);
            } else if (SBStrUtils.stringEquals(oType, "user")) {
                Object[] refAux;
                refAux = new Object[]{FGroup};
                SBUtils.freeAndNil(refAux);
                FGroup = (TElBoxGroupInfo) refAux[0];
                if (FUser == null) {
                    FUser = new TElBoxUserInfo();
                }
                FUser.load(fld, update);
            }
        }
    }

    /**
     * Updates the collaboration data by requesting it from the Box storage.
     */
    public final void refresh() {
        // This object is passed as the target, together with FID and empty strings for the other
        // two arguments.
        getStorage().collaborationGet(FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, this);
    }

    /**
     * Rejects the collaboration.
     */
    public final void reject() {
        setStatus(TSBBoxCollaborationStatus.bcsRejected);
    }

    /**
     * Modifies the current role of the collaborator.
     */
    public final void setRole(TSBBoxCollaborationRole role) {
        // The request object is freed in the finally block, even when collaborationUpdate throws.
        TElJsonObject rq = new TElJsonObject();
        try {
            rq.setStringValue("role", SBBoxDataStorage.collaborationRoleToStr(role));
            getStorage().collaborationUpdate(FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, rq, this);
        } finally {
            Object[] refAux;
            refAux = new Object[]{rq};
            SBUtils.freeAndNil(refAux);
            rq = (TElJsonObject) refAux[0];
        }
    }

    /**
     * Modifies the collaboration status.
     */
    protected final void setStatus(TSBBoxCollaborationStatus status) {
        // accept and reject both come through here; they differ only in the status string sent,
        // and the request is freed even when the update throws.
        TElJsonObject rq = new TElJsonObject();
        try {
            rq.setStringValue("status", SBBoxDataStorage.collaborationStatusToStr(status));
            getStorage().collaborationUpdate(FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, rq, this);
        } finally {
            Object[] refAux;
            refAux = new Object[]{rq};
            SBUtils.freeAndNil(refAux);
            rq = (TElJsonObject) refAux[0];
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // FID is released, the owned creator, group and user objects are freed, and the base
        // Destroy runs last; the owning folder is not touched.
        String[] phAux = new String[1];
        system.fpc_initialize_array_unicodestring(phAux, 0);
        phAux[0] = FID;
        SBUtils.releaseString(phAux);
        FID = phAux[0];
        Object[] refAux;
        refAux = new Object[]{FCreatedBy};
        SBUtils.freeAndNil(refAux);
        FCreatedBy = (TElBoxUserInfo) refAux[0];
        refAux = new Object[]{FGroup};
        SBUtils.freeAndNil(refAux);
        FGroup = (TElBoxGroupInfo) refAux[0];
        refAux = new Object[]{FUser};
        SBUtils.freeAndNil(refAux);
        FUser = (TElBoxUserInfo) refAux[0];
        super.Destroy();
    }

}
