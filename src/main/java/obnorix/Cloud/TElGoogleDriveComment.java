/*
 * Represents one comment on a Google Drive storage object, holding its author, text, HTML text,
 * ID, dates, deleted flag, status and replies. load fills the fields from a JSON object, and
 * assign and clone_2 copy them from another comment. delete, refresh and setContent send requests
 * through the owner's storage. Each of these reaches the storage through getStorage, which throws
 * while the comment has no owner. The comment owns its author and replies objects and frees both
 * in Destroy, while the owner is only referenced.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveComment extends  TSBBaseObject 
{

	/**
	 * Null until load or assign finds an author; owned by this comment and freed by Destroy, load
	 * (full) and assign.
	 */
	protected TElGoogleDriveUser FAuthor;
	protected String FContent;
	protected java.util.Date FCreatedDate;
	protected boolean FDeleted;
	protected String FHtmlContent;
	protected String FID;
	protected java.util.Date FModifiedDate;
	/**
	 * Referenced, not owned: Destroy and delete only set it to null, and a null owner makes every
	 * storage call throw.
	 */
	protected TElGoogleDriveDataStorageObject FOwner;
	/**
	 * Created in the constructor with this comment as its owner, so assign can call
	 * FReplies.assign without a null check.
	 */
	protected TElGoogleDriveReplies FReplies;
	protected TSBGoogleDriveCommentStatus FStatus;
	
	/**
	 * Starts with empty strings, empty dates, no author, open status and an empty replies
	 * collection.
	 */
	public TElGoogleDriveComment(TElGoogleDriveDataStorageObject AOwner)
	{
		super();
		this.FOwner = AOwner;
		this.FAuthor = null;
		this.FContent = SBStrUtils.EmptyString;
		this.FCreatedDate = SBDateUtils.emptyDateTime();
		this.FDeleted = false;
		this.FHtmlContent = SBStrUtils.EmptyString;
		this.FID = SBStrUtils.EmptyString;
		this.FModifiedDate = SBDateUtils.emptyDateTime();
		this.FReplies = new TElGoogleDriveReplies( this);
		this.FStatus = TSBGoogleDriveCommentStatus.gdcsOpen;
	}
	
	@Override
	public void Destroy()
	{
		// Strings, the author and the replies collection are released here.
		String[] contentRef =  new String[ 1 ];
		system.fpc_initialize_array_unicodestring( contentRef, 0);
		contentRef[0] = this.FContent;
		SBUtils.releaseString(contentRef);
		this.FContent = contentRef[0];
		String[] htmlContentRef =  new String[ 1 ];
		system.fpc_initialize_array_unicodestring( htmlContentRef, 0);
		htmlContentRef[0] = this.FHtmlContent;
		SBUtils.releaseString(htmlContentRef);
		this.FHtmlContent = htmlContentRef[0];
		String[] idRef =  new String[ 1 ];
		system.fpc_initialize_array_unicodestring( idRef, 0);
		idRef[0] = this.FID;
		SBUtils.releaseString(idRef);
		this.FID = idRef[0];
		Object[] authorRef =  new Object[ 1 ];
		authorRef[0] = this.FAuthor;
		// freeAndNil works on the array slot and leaves it null, so copying the slot back clears
		// the field.
		SBUtils.freeAndNil(authorRef);
		this.FAuthor = (TElGoogleDriveUser)authorRef[0];
		Object[] repliesRef =  new Object[ 1 ];
		repliesRef[0] = this.FReplies;
		SBUtils.freeAndNil(repliesRef);
		this.FReplies = (TElGoogleDriveReplies)repliesRef[0];
		// The owner is not freed here because this comment does not own it.
		this.FOwner = null;
		super.Destroy();
	}
	
	/**
	 * A null source changes nothing. The author is copied into an existing or new user object, or
	 * freed when the source has none, so the two comments never share one author instance. Dates
	 * go through dateTimeClone rather than being assigned directly.
	 */
	public final void assign(TElGoogleDriveComment AObj)
	{
		if (AObj != null)
		{
			if (AObj.FAuthor != null)
			{
				if (this.FAuthor == null)
					this.FAuthor = new TElGoogleDriveUser();
				this.FAuthor.assign(AObj.FAuthor);
			}
			else
			{
				Object[] authorRef =  new Object[ 1 ];
				authorRef[0] = this.FAuthor;
				SBUtils.freeAndNil(authorRef);
				this.FAuthor = (TElGoogleDriveUser)authorRef[0];
			}
			this.FContent = AObj.FContent;
			this.FCreatedDate = SBDateUtils.dateTimeClone(AObj.FCreatedDate);
			this.FDeleted = AObj.FDeleted;
			this.FHtmlContent = AObj.FHtmlContent;
			this.FID = AObj.FID;
			this.FModifiedDate = SBDateUtils.dateTimeClone(AObj.FModifiedDate);
			this.FStatus = AObj.FStatus;
			this.FReplies.assign(AObj.getReplies());
		}
	}
	
	/**
	 * The copy points at the same owner as this comment; only the comment data and replies are
	 * copied into it.
	 */
	public final TElGoogleDriveComment clone_2()
	{
		TElGoogleDriveComment _result = new TElGoogleDriveComment(this.FOwner);
		_result.assign(this);
		return _result;
	}
	
	/**
	 * The storage request runs first, so if it throws, the comment stays in the owner's list and
	 * keeps its owner. Afterwards the comment is removed from that list and detached, so later
	 * calls to refresh, setContent or delete throw error 129043; the object itself is not freed
	 * here.
	 */
	public final void delete()
	{
		this.getStorage().commentDelete(this.FOwner.getID(), this.FID);
		this.FOwner.FComments.FList.remove(this);
		this.FOwner = null;
	}
	
	/**
	 * Throws error 129043 when the comment has no owner, for example after delete.
	 */
	protected final TElGoogleDriveDataStorage getStorage()
	{
		TElGoogleDriveDataStorage _result = null;
		if (this.FOwner == null)
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		_result = this.FOwner.getStorage();
		return _result;
	}
	
	/**
	 * With APartial false every field except the deleted flag is reset first, so keys missing from
	 * the JSON fall back to defaults. With APartial true the current values act as those defaults.
	 * Status is recomputed either way: partial JSON without "resolved" still sets it to open.
	 */
	protected final void load(TElJsonObject AObj, boolean APartial)
	{
		// Debug output is written only when a dumper exists and its level is not the first one; it
		// logs the raw JSON text and the partial flag.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = this.getInternalObjectID();
			String[] dataMessage =  new String[ 1 ];
			system.fpc_initialize_array_unicodestring( dataMessage, 0);
			dataMessage[0] = "";
			system.fpc_unicodestr_concat(dataMessage, "Data: ", AObj.getText());
			dumper.writeString(level, objectID, "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveComment", "Load", dataMessage[0]);
			TElDumper dumper2 = SBDumper.Dumper;
			TSBDumperDetailLevel level2 = TSBDumperDetailLevel.ddlDebug;
			String objectID2 = this.getInternalObjectID();
			String[] updateMessage =  new String[ 1 ];
			system.fpc_initialize_array_unicodestring( updateMessage, 0);
			updateMessage[0] = "";
			system.fpc_unicodestr_concat(updateMessage, "Update: ", SBUtils.sbBoolToStr(APartial));
			dumper2.writeString(level2, objectID2, "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveComment", "Load", updateMessage[0]);
		}
		if (!APartial)
		{
			Object[] authorRef =  new Object[ 1 ];
			authorRef[0] = this.FAuthor;
			SBUtils.freeAndNil(authorRef);
			this.FAuthor = (TElGoogleDriveUser)authorRef[0];
			String[] contentRef =  new String[ 1 ];
			system.fpc_initialize_array_unicodestring( contentRef, 0);
			contentRef[0] = this.FContent;
			SBUtils.releaseString(contentRef);
			this.FContent = contentRef[0];
			String[] htmlContentRef =  new String[ 1 ];
			system.fpc_initialize_array_unicodestring( htmlContentRef, 0);
			htmlContentRef[0] = this.FHtmlContent;
			SBUtils.releaseString(htmlContentRef);
			this.FHtmlContent = htmlContentRef[0];
			String[] idRef =  new String[ 1 ];
			system.fpc_initialize_array_unicodestring( idRef, 0);
			idRef[0] = this.FID;
			SBUtils.releaseString(idRef);
			this.FID = idRef[0];
			this.FCreatedDate = SBDateUtils.emptyDateTime();
			this.FModifiedDate = SBDateUtils.emptyDateTime();
			this.FStatus = TSBGoogleDriveCommentStatus.gdcsOpen;
		}
		String kind = AObj.getStringValue("kind", SBStrUtils.EmptyString);
		// An empty kind is accepted; any other kind except "drive#comment" throws error 129067
		// before any field is changed.
		if (!SBStrUtils.stringIsEmpty(kind) && !SBStrUtils.stringEquals(kind, "drive#comment"))
			throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", kind, "drive#comment");
		this.FID = AObj.getStringValue("id", this.FID);
		this.FContent = AObj.getStringValue("content", this.FContent);
		this.FHtmlContent = AObj.getStringValue("htmlContent", this.FHtmlContent);
		this.FDeleted = AObj.getBooleanValue("deleted", this.FDeleted);
		// A date is parsed only when its key holds a non-empty string; otherwise the reset or
		// previous date is kept.
		String createdTime = AObj.getStringValue("createdTime", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(createdTime))
			this.FCreatedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(createdTime);
		String modifiedTime = AObj.getStringValue("modifiedTime", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(modifiedTime))
			this.FModifiedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(modifiedTime);
		// A missing "resolved" key reads as false, so the comment is then treated as open.
		if (!AObj.getBooleanValue("resolved", false))
			this.FStatus = TSBGoogleDriveCommentStatus.gdcsOpen;
		else
			this.FStatus = TSBGoogleDriveCommentStatus.gdcsResolved;
		// After a full load the author was freed above, so a present "author" builds a new user
		// object and a missing one leaves the author null.
		TElJsonObject authorObj = AObj.getObjectIfExists("author");
		if (authorObj != null)
		{
			if (this.FAuthor == null)
				this.FAuthor = new TElGoogleDriveUser();
			this.FAuthor.load(authorObj, false);
		}
	}
	
	public final void refresh()
	{
		// The requested field list matches the keys load reads, and this comment is passed as the
		// object the result belongs to.
		this.getStorage().commentGet(this.FOwner.getID(), this.FID, true, "author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved", this);
	}
	
	/**
	 * A request is sent only when the new text differs from the current one; FContent itself is
	 * not assigned in this method.
	 */
	public final void setContent(String AValue)
	{
		if (!SBStrUtils.stringEquals(this.FContent, AValue))
			this.getStorage().commentUpdate(this.FOwner.getID(), this.FID, AValue, "author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved", this);
	}
	
	public TElGoogleDriveComment()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElGoogleDriveUser getAuthor()
	{
		TElGoogleDriveUser _result = null;
		_result = this.FAuthor;
		return _result;
	}
	
	public String getContent()
	{
		String _result = null;
		_result = this.FContent;
		return _result;
	}
	
	public java.util.Date getCreatedDate()
	{
		java.util.Date _result = null;
		_result = this.FCreatedDate;
		return _result;
	}
	
	public boolean getDeleted()
	{
		boolean _result = false;
		_result = this.FDeleted;
		return _result;
	}
	
	public String getHtmlContent()
	{
		String _result = null;
		_result = this.FHtmlContent;
		return _result;
	}
	
	public String getID()
	{
		String _result = null;
		_result = this.FID;
		return _result;
	}
	
	public java.util.Date getModifiedDate()
	{
		java.util.Date _result = null;
		_result = this.FModifiedDate;
		return _result;
	}
	
	public TElGoogleDriveDataStorageObject getOwner()
	{
		TElGoogleDriveDataStorageObject _result = null;
		_result = this.FOwner;
		return _result;
	}
	
	public TElGoogleDriveReplies getReplies()
	{
		TElGoogleDriveReplies _result = null;
		_result = this.FReplies;
		return _result;
	}
	
	public TSBGoogleDriveCommentStatus getStatus()
	{
		TSBGoogleDriveCommentStatus _result = TSBGoogleDriveCommentStatus.gdcsOpen;
		_result = this.FStatus;
		return _result;
	}
	
}
