/*
 * Represents one comment on a Box file, filled from the JSON objects returned by the file's data
 * storage. load copies the reply's fields into this object, and refresh, setMessage, reply and
 * delete send their requests through the owning file's storage. reply chooses which comment to
 * answer and inserts the new comment into the owner's comment list. delete removes this comment
 * from that list.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxComment extends TSBBaseObject
{
    
    protected Date  FCreatedAt;
    
    protected TElBoxUserInfo FCreatedBy;
    
    protected String FID;
    
    protected boolean FIsReply;
    
    protected String FMessage;
    
    protected Date  FModifiedAt;
    
    /**
     * Needed by every server call, and its comment list is updated by reply and delete.
     */
    protected TElBoxFile FOwner;
    
    protected String FTaggedMessage;
    
    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    protected final TElBoxDataStorage getStorage()
    {
        if (FOwner == null) throw new EElBoxDataStorageError(129043, "Box data storage not found");
        return FOwner.getStorage();
    }
    
    /**
     * Resets every field to its empty value and frees the creator info, so FCreatedBy becomes
     * null.
     */
    protected final void clear()
    {
        String[] ss = {FID};
        SBUtils.releaseString(ss);
        FID = SBStrUtils.EmptyString;
        String[] ss1 = {FMessage};
        SBUtils.releaseString(ss1);
        FMessage = SBStrUtils.EmptyString;
        String[] ss2 = {FTaggedMessage};
        SBUtils.releaseString(ss2);
        FTaggedMessage = SBStrUtils.EmptyString;
        Object[] os = {FCreatedBy};
        SBUtils.freeAndNil(os);
        FCreatedBy = (TElBoxUserInfo) os[0];
        FCreatedAt = SBDateUtils.emptyDateTime();
        FModifiedAt = SBDateUtils.emptyDateTime();
        FIsReply = false;
    }
    
    /**
     * With Update false, all fields are cleared first. With Update true, the existing creator
     * object is reused, and each date's current value is passed as the fallback for its parse.
     */
    protected final void load(TElJsonObject Source, boolean Update)
    {
        String Origin = null;
        TElJsonObject JsonValue = null;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            if (Source != null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxComment", "Load", ("Data: " + Source.getText()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxComment", "Load", ("Update: " + SBUtils.sbBoolToStr(Update)));
        }
        // clear the internal properties if it's not update
        if (!Update) clear();
        // check type
        Origin = Source.getStringValue("type");
        // Any other "type" value raises error 129067 naming both the received and expected types.
        if (!SBStrUtils.stringEquals(Origin, "comment")) throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", Origin, "comment");
        // retrieve properties
        FID = Source.getStringValue("id");
        FIsReply = Source.getBooleanValue("is_reply_comment", false);
        FMessage = Source.getStringValue("message", SBStrUtils.EmptyString);
        FTaggedMessage = Source.getStringValue("tagged_message", SBStrUtils.EmptyString);
        FCreatedAt = SBBoxDataStorage.parseBoxDateTime(Source.getStringValue("created_at", SBStrUtils.EmptyString), FCreatedAt);
        FModifiedAt = SBBoxDataStorage.parseBoxDateTime(Source.getStringValue("modified_at", SBStrUtils.EmptyString), FModifiedAt);
        JsonValue = Source.getObjectIfExists("created_by");
        if (JsonValue != null)
        {
            // The creator object is created on first use only and stays null if the reply has no
            // created_by object.
            if (FCreatedBy == null) FCreatedBy = new TElBoxUserInfo();
            FCreatedBy.load(JsonValue, Update);
        }
    }
    
    /**
     * Dates and the creator info are cloned, and the strings are assigned directly. A null Source
     * resets this comment instead.
     */
    protected final void assign(TElBoxComment Source)
    {
        if (Source != null)
        {
            FCreatedAt = SBDateUtils.dateTimeClone(Source.FCreatedAt);
            FCreatedBy = Source.FCreatedBy != null ? Source.FCreatedBy.clone_2() : null;
            FID = Source.FID;
            FIsReply = Source.FIsReply;
            FMessage = Source.FMessage;
            FModifiedAt = SBDateUtils.dateTimeClone(Source.FModifiedAt);
            FTaggedMessage = Source.FTaggedMessage;
        }
        else
        {
            clear();
        }
    }

    public TElBoxComment()
    {
    }

    /**
     * Starts with empty strings and dates and no creator until load fills them.
     */
    public TElBoxComment(TElBoxFile Owner)
    {
        super();
        FOwner = Owner;
        FCreatedAt = SBDateUtils.emptyDateTime();
        FCreatedBy = null;
        FID = SBStrUtils.EmptyString;
        FIsReply = false;
        FMessage = SBStrUtils.EmptyString;
        FModifiedAt = SBDateUtils.emptyDateTime();
        FTaggedMessage = SBStrUtils.EmptyString;
    }

    public void Destroy()
    {
        String[] ss = {FID};
        SBUtils.releaseString(ss);
        FID = ss[0];
        String[] ss1 = {FMessage};
        SBUtils.releaseString(ss1);
        FMessage = ss1[0];
        String[] ss2 = {FTaggedMessage};
        SBUtils.releaseString(ss2);
        FTaggedMessage = ss2[0];
        Object[] os = {FCreatedBy};
        SBUtils.freeAndNil(os);
        FCreatedBy = (TElBoxUserInfo) os[0];
        super.Destroy();
    }

    /**
     * The copy keeps the same owner file but has its own dates and creator object.
     */
    public final TElBoxComment clone_2()
    {
        TElBoxComment Result = null;
        Result = new TElBoxComment(FOwner);
        Result.assign(this);
        return Result;
    }

    /**
     * After the server delete, this comment leaves the owner's list and loses its owner, so any
     * later server call on it fails in getStorage.
     */
    public final void delete()
    {
        getStorage().commentDelete(FID, SBStrUtils.EmptyString);
        FOwner.FComments.remove(this);
        FOwner = null;
    }

    /**
     * Requests the listed fields for this comment's ID and passes this object along with the field
     * list.
     */
    public final void refresh()
    {
        getStorage().commentGet(FID, SBStrUtils.EmptyString, "type,id,is_reply_comment,message,created_by,created_at,modified_at,tagged_message", this);
    }

    /**
     * Adds a reply through the storage and returns the new comment, which the owner's comment list
     * then holds.
     */
    public final TElBoxComment reply(String Message)
    {
        TElBoxComment Result = null;
        String ParentFileID = SBStrUtils.EmptyString;
        TElJsonObject JsonReply = null;
        TElBoxComment NewComment = null;
        // find the original comment to reply to
        if (!FIsReply)
        {
            ParentFileID = FID;
        }
        else
        {
            ParentFileID = FOwner.getComments().findOriginal(this);
        }
        if (SBStrUtils.stringIsEmpty(ParentFileID)) throw new EElBoxDataStorageError(129051, "Cannot find original file or comment");
        JsonReply = getStorage().commentAdd(ParentFileID, Message, true);
        try
        {
            // create new comment object
            NewComment = new TElBoxComment(FOwner);
            try
            {
                NewComment.load(JsonReply, false);
                // add the object to the comments list
                FOwner.getComments().insertReply(this, NewComment);
                Result = NewComment;
                // Clearing the local keeps the finally block from freeing the comment the list now
                // holds.
                NewComment = null;
            }
            finally
            {
                Object[] os = {NewComment};
                SBUtils.freeAndNil(os);
                NewComment = (TElBoxComment) os[0];
            }
        }
        finally
        {
            Object[] os = {JsonReply};
            SBUtils.freeAndNil(os);
            JsonReply = (TElJsonObject) os[0];
        }
        return Result;
    }

    /**
     * Sends an update only when the text differs and passes this object with the field list;
     * FMessage is not assigned here.
     */
    public final void setMessage(String Value)
    {
        if (!SBStrUtils.stringEquals(FMessage, Value)) getStorage().commentUpdate(FID, SBStrUtils.EmptyString, "type,id,is_reply_comment,message,created_by,created_at,modified_at,tagged_message", Value, this);
    }

    //  property
    public Date getCreatedAt()
    {
        return FCreatedAt;
    }

    //  property
    public TElBoxUserInfo getCreatedBy()
    {
        return FCreatedBy;
    }

    //  property
    public String getID()
    {
        return FID;
    }

    //  property
    public boolean getIsReply()
    {
        return FIsReply;
    }

    //  property
    public String getMessage()
    {
        return FMessage;
    }

    //  property
    public Date getModifiedAt()
    {
        return FModifiedAt;
    }

    //  property
    public String getTaggedMessage()
    {
        return FTaggedMessage;
    }
}
