/*
 * Holds one reply to a Drive comment, filled from a JSON object by load and linked to the comment
 * that owns it, through which it reaches the data storage. Changes go through the storage: delete
 * calls replyDelete and then removes this reply from the owner's reply list, and setContent hands
 * this reply to replyUpdate without writing FContent itself. assign copies another reply's fields,
 * cloning the dates and copying the author into a user object this reply owns, and clone_2 builds
 * a new reply under the same owner and assigns into it. Destroy releases the strings, frees the
 * author and drops the owner link.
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

public class TElGoogleDriveReply
   extends TSBBaseObject
{
   /**
    * Comment that holds this reply; it is null after delete or Destroy, and from then on
    * getStorage throws.
    */
   protected TElGoogleDriveComment FOwner;
   protected TSBGoogleDriveReplyAction FAction;
   /**
    * Owned by this reply: assign and load create it when needed, and Destroy frees it; it stays
    * null when no author was loaded.
    */
   protected TElGoogleDriveUser FAuthor;
   protected String FContent;
   protected Date FCreatedDate;
   protected boolean FDeleted;
   protected String FHtmlContent;
   protected String FID;
   protected Date FModifiedDate;

   static
   {
     fpc_init_typed_consts_helper();
   }

   /**
    * Starts with no action, no author, empty strings and empty dates, so a first load behaves the
    * same whether aUpdate is true or false.
    */
   public TElGoogleDriveReply(TElGoogleDriveComment aOwner)
  {
    super();
    FOwner = aOwner;
    FAction = TSBGoogleDriveReplyAction.gdraNoAction;
    FAuthor = null;
	FContent = SBStrUtils.EmptyString;
	FCreatedDate = SBDateUtils.emptyDateTime();
    FDeleted = false;
    FHtmlContent = SBStrUtils.EmptyString;
    FID = SBStrUtils.EmptyString;
	FModifiedDate = SBDateUtils.emptyDateTime();
  }

  /**
   * Leaves every field at its Java default (null strings, dates and action, deleted false) instead
   * of the empty values the owner constructor sets.
   */
  public TElGoogleDriveReply()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy() 
  {
    // the helpers take their argument by reference through a one-element array
    String[] content = {FContent};
    SBUtils.releaseString(content);
    FContent = content[0];
    String[] htmlContent = {FHtmlContent};
    SBUtils.releaseString(htmlContent);
    FHtmlContent = htmlContent[0];
    String[] id = {FID};
    SBUtils.releaseString(id);
    FID = id[0];
    Object[] author = {FAuthor};
    SBUtils.freeAndNil(author);
    FAuthor = (TElGoogleDriveUser) author[0];
    FOwner = null;
    super.Destroy();
  }

  /**
   * A null source leaves this reply unchanged, and the owner is never copied. When the source has
   * an author, the existing author object is reused or a new one is created and filled, so the two
   * replies share no user object; otherwise this reply's author is freed.
   */
  public final void assign(TElGoogleDriveReply aSource)
  {
    if (aSource != null)
    {
      if (aSource.FAuthor != null)
      {
        if (FAuthor == null)
          FAuthor = new TElGoogleDriveUser();
        FAuthor.assign(aSource.FAuthor);
      }
      else
      {
        Object[] author = {FAuthor};
        SBUtils.freeAndNil(author);
        FAuthor = (TElGoogleDriveUser) author[0];
      }
      FAction = aSource.FAction;
      FContent = aSource.FContent;
      FCreatedDate = SBDateUtils.dateTimeClone(aSource.FCreatedDate);
      FDeleted = aSource.FDeleted;
      FHtmlContent = aSource.FHtmlContent;
      FID = aSource.FID;
      FModifiedDate = SBDateUtils.dateTimeClone(aSource.FModifiedDate);
    }
  }

  public final TElGoogleDriveReply clone_2()
  {
    // The copy shares the owner but is not added to the owner's reply list.
    TElGoogleDriveReply result = new TElGoogleDriveReply(FOwner);
    result.assign(this);
    return result;
  }

  public final void delete()
  {
    // The server delete runs first, so if replyDelete throws, the reply stays in the list and
    // keeps its owner.
    getStorage().replyDelete(FOwner.getOwner().getID(), FOwner.getID(), FID);
    FOwner.FReplies.FList.remove(this);
    // From here on getStorage throws error 129043, so a second delete or a setContent call fails.
    FOwner = null;
  }

  protected final TElGoogleDriveDataStorage getStorage()
  {
    if (FOwner == null)
      throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
    return FOwner.getStorage();
  }

  /**
   * With aUpdate false, the author, strings and dates are reset first, so keys missing from the
   * JSON leave them empty. With aUpdate true, the current values serve as defaults for missing
   * keys. The deleted flag and the action are not reset in either mode.
   */
  protected final void load(TElJsonObject aObject, boolean aUpdate)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
			String[] dataMsg = {""};
			system.fpc_unicodestr_concat(dataMsg, "Data: ", aObject.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID() , "Cloud", "SBGoogleDriveDataStorage" , "TElGoogleDriveReply" , "Load" , dataMsg[0]);
			String[] updateMsg = {""};
			system.fpc_unicodestr_concat(updateMsg, "Update: ", SBUtils.sbBoolToStr(aUpdate));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID() , "Cloud", "SBGoogleDriveDataStorage" , "TElGoogleDriveReply" , "Load" , updateMsg[0]);
    }
    if (!aUpdate)
    {
      Object[] author = {FAuthor};
      SBUtils.freeAndNil(author);
      FAuthor = (TElGoogleDriveUser) author[0];
      String[] content = {FContent};
      SBUtils.releaseString(content);
      FContent = content[0];
      String[] htmlContent = {FHtmlContent};
      SBUtils.releaseString(htmlContent);
      FHtmlContent = htmlContent[0];
      String[] id = {FID};
      SBUtils.releaseString(id);
      FID = id[0];
	    FCreatedDate = SBDateUtils.emptyDateTime();
	    FModifiedDate = SBDateUtils.emptyDateTime();
    }
    String kindStr = aObject.getStringValue("kind", SBStrUtils.EmptyString);
    // A missing or empty kind is accepted. Any other kind throws 129067 before a field is read,
    // though after the reset when aUpdate is false.
    if (! SBStrUtils.stringIsEmpty(kindStr) && !SBStrUtils.stringEquals(kindStr, "drive#reply"))
		throw new EElGoogleDriveDataStorageError(129067,
			"Unexpected object kind: \"%s\"; expected: \"%s\"", kindStr, "drive#reply");
    FID = aObject.getStringValue("id", FID);
    FContent = aObject.getStringValue("content", FContent);
    FHtmlContent = aObject.getStringValue("htmlContent", FHtmlContent);
    FDeleted = aObject.getBooleanValue("deleted", FDeleted);
		String dateStr = aObject.getStringValue("createdTime", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(dateStr))
			FCreatedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(dateStr);
		dateStr = aObject.getStringValue("modifiedTime", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(dateStr))
			FModifiedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(dateStr);
    String actionStr = aObject.getStringValue("action", SBStrUtils.EmptyString);
    // Only resolve and reopen change the action; any other or missing value keeps the current one,
    // for example gdraNoAction on a fresh reply.
    if (SBStrUtils.stringEquals(actionStr, "resolve", true))
		  FAction = TSBGoogleDriveReplyAction.gdraResolve;
	  else if (SBStrUtils.stringEquals(actionStr, "reopen", true))
		  FAction = TSBGoogleDriveReplyAction.gdraReopen;
    TElJsonObject authorObj = aObject.getObjectIfExists("author");
    if (authorObj != null)
    {
      if (FAuthor == null)
  	    FAuthor = new TElGoogleDriveUser();
      // The author is loaded with aUpdate false, so its fields come only from this JSON even when
      // the reply itself is being updated.
      FAuthor.load(authorObj, false);
    }
  }

  public final void setContent(String newValue)
  {
    // Unchanged content makes no storage call. The HTML content is passed to the storage as an
    // empty string.
    if (!SBStrUtils.stringEquals(FContent, newValue))
      getStorage().replyUpdate(FOwner.getOwner().getID(), FOwner.getID(), FID, newValue, SBStrUtils.EmptyString, this);
  }

  public TElGoogleDriveUser getAuthor() 
  {
	  return FAuthor;
  }

  public String getContent() 
  {
	  return FContent;
  }

  public Date getCreatedDate() 
  {
	  return FCreatedDate;
  }

  public boolean getDeleted() 
  {
	  return FDeleted;
  }

  public String getHtmlContent() 
  {
	  return FHtmlContent;
  }

  public String getID() 
  {
	  return FID;
  }

  public Date getModifiedDate() 
  {
	  return FModifiedDate;
  }

  public TElGoogleDriveComment getOwner() 
  {
	  return FOwner;
  }
}
