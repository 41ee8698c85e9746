/*
 * Keeps the comments of one storage object as a list that is fetched lazily. A null FList means
 * "not fetched yet", so getCount, getItem and add call refresh(false) first. refresh clears the
 * list and then requests pages from the storage, following nextPageToken until it is empty. load
 * appends each page's comments to the list. The collection owns its comment objects: clear frees
 * every item and the list, and Destroy calls clear.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElGoogleDriveComments extends  TSBBaseObject 
{

	protected TElGoogleDriveDataStorageObject FOwner;
	/**
	 * Null means not loaded, which is different from an empty list after a fetch that found no
	 * comments.
	 */
	protected ArrayList FList;
	
	public TElGoogleDriveComments(TElGoogleDriveDataStorageObject AOwner)
	{
		super();
		this.FOwner = AOwner;
		this.FList = null;
	}
	
	@Override
	public void Destroy()
	{
		clear();
		this.FOwner = null;
		super.Destroy();
	}
	
	/**
	 * Loads the existing comments first so the new one is appended after them, then posts the text
	 * and builds the comment from the response. Returns the index add_2 gives. The response is
	 * freed in every case, and the new comment is freed if load throws.
	 */
	public final int add(String ATitle)
	{
		int _result = 0;
		TElJsonObject response =  null;
		TElGoogleDriveComment comment =  null; 
		if (this.FList == null)
			this.refresh(false);
		response = this.getStorage().commentInsert(this.FOwner.getID(), ATitle, "author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved");
		try
		{
			comment = new TElGoogleDriveComment(this.FOwner);
			try
			{
				comment.load(response, false);
			}

			catch (Throwable e)
			{
				Object[] commentRef =  new Object[ 1 ];
				commentRef[0] = comment;
				SBUtils.freeAndNil(commentRef);
				comment = (TElGoogleDriveComment)commentRef[0];
				throw e;
			}
			_result = this.FList.add_2(comment);
		}

		finally
		{
			Object[] responseRef =  new Object[ 1 ];
			responseRef[0] = response;
			SBUtils.freeAndNil(responseRef);
			response = (TElJsonObject)responseRef[0];
		}
		return _result;
	}
	
	/**
	 * A source that was never loaded leaves this list null too, so the next access fetches again.
	 * The clones keep the owner of the source comments.
	 */
	protected final void assign(TElGoogleDriveComments AObj)
	{
		int i = 0;
		this.clear();
		if (AObj.FList != null)
		{
			this.FList = new ArrayList();
			if ((AObj.FList.getCount() - 1) >= 0)
			{
				i = -1;
				do
				{
					i = ((i + 1) & 0xFFFFFFFF);
					this.FList.add_2(((TElGoogleDriveComment)(AObj.FList.getItem(i))).clone_2());
				} 
				while (!((AObj.FList.getCount() - 1) <= i));
			}
		}
	}
	
	/**
	 * Each slot is set to null before its comment is freed, and the list itself ends up null, so
	 * the next access triggers a fresh fetch.
	 */
	protected final void clear()
	{
		int i = 0;
		if (this.FList != null)
		{
			if ((this.FList.getCount() - 1) >= 0)
			{
				i = -1;
				do
				{
					i = ((i + 1) & 0xFFFFFFFF);
					TElGoogleDriveComment item = ((TElGoogleDriveComment)(this.FList.getItem(i)));
					this.FList.setItem(i, null);
					Object[] itemRef =  new Object[ 1 ];
					itemRef[0] = item;
					SBUtils.freeAndNil(itemRef);
					item = (TElGoogleDriveComment)itemRef[0];
				} 
				while (!((this.FList.getCount() - 1) <= i));
			}
			Object[] listRef =  new Object[ 1 ];
			listRef[0] = this.FList;
			SBUtils.freeAndNil(listRef);
			this.FList = (ArrayList)listRef[0];
		}
	}
	
	/**
	 * The first call can send a remote request.
	 */
	public final int getCount()
	{
		int _result = 0;
		if (this.FList == null)
			this.refresh(false);
		_result = this.FList.getCount();
		return _result;
	}
	
	public final TElGoogleDriveComment getItem(int AIndex)
	{
		TElGoogleDriveComment _result = null;
		if (this.FList == null)
			this.refresh(false);
		_result = ((TElGoogleDriveComment)(this.FList.getItem(AIndex)));
		return _result;
	}
	
	protected final TElGoogleDriveDataStorage getStorage()
	{
		TElGoogleDriveDataStorage _result = null;
		if (this.FOwner == null)
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		_result = this.FOwner.getStorage();
		return _result;
	}
	
	/**
	 * An accepted kind breaks out of the single-pass loop; any other kind falls through to the
	 * throw (error 129067). An empty kind or "drive#commentList" is accepted. Comments are
	 * appended, not replaced, so pages add up. Array entries that are not objects are skipped. A
	 * page without comments still creates the empty list, which marks the list as loaded.
	 */
	protected final void load(TElJsonObject AObj)
	{ 
		do
		{
			String kind = AObj.getStringValue("kind", SBStrUtils.EmptyString);
			if (SBStrUtils.stringIsEmpty(kind) || SBStrUtils.stringEquals(kind, "drive#commentList", true))
			{
				if (this.FList == null)
					this.FList = new ArrayList();
				TElJsonArray comments = AObj.getArrayIfExists("comments");
				if ((comments != null) && (comments.getLength() != 0))
				{
					int i = 0;
					if ((comments.getLength() - 1) >= 0)
					{
						i = -1;
						do
						{
							i = ((i + 1) & 0xFFFFFFFF);
							TElJsonObject commentObj = comments.getObjectIfExists(i);
							if (commentObj != null)
							{
								TElGoogleDriveComment comment = new TElGoogleDriveComment(this.FOwner);
								try
								{
									comment.load(commentObj, false);
									this.FList.add_2(comment);
								}

								catch (Throwable e)
								{
									Object[] commentRef =  new Object[ 1 ];
									commentRef[0] = comment;
									SBUtils.freeAndNil(commentRef);
									comment = (TElGoogleDriveComment)commentRef[0];
									throw e;
								}
							}
						} 
						while (!((comments.getLength() - 1) <= i));
					}
				}
				break;
			}
			throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", kind, "drive#commentList");
		} 
		while (false);
	}
	
	public final void refresh(boolean AFullRefresh)
	{
		this.refresh(SBDateUtils.emptyDateTime(), AFullRefresh);
	}
	
	/**
	 * v starts empty for the first page, and the loop runs until a response has no nextPageToken.
	 * For example, a first page returning token "t" and a second with none makes two requests, and
	 * the list holds both pages' comments.
	 */
	public final void refresh(java.util.Date AUpdateDate, boolean AFullRefresh)
	{
		String v = SBStrUtils.EmptyString;
		this.clear();
		do
		{
			TElJsonObject response = this.getStorage().commentList(this.FOwner.getID(), AFullRefresh, AUpdateDate, 0, v, "kind,nextPageToken,comments(author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved)");
			try
			{
				// If load throws, the finally block still frees the response, and the exception
				// leaves the list partly filled.
				this.load(response);
				v = response.getStringValue("nextPageToken", SBStrUtils.EmptyString);
			}

			finally
			{
				Object[] responseRef =  new Object[ 1 ];
				responseRef[0] = response;
				SBUtils.freeAndNil(responseRef);
				response = (TElJsonObject)responseRef[0];
			}
		} 
		while (!( SBStrUtils.stringIsEmpty(v)));
	}
	
	public TElGoogleDriveComments()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElGoogleDriveDataStorageObject getOwner()
	{
		TElGoogleDriveDataStorageObject _result = null;
		_result = this.FOwner;
		return _result;
	}
	
}
