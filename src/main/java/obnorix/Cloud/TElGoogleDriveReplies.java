package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/*
 * List of replies to a comment on a Google Drive file.
 * /
*/
public class TElGoogleDriveReplies extends TSBBaseObject
{
	/**
	 * Stays null until first use; getCount, getItem and add then load every page from the server.
	 */
	protected ArrayList FList;
	/*
	 * The comment the replies belong to
	 * /
	*/
	protected TElGoogleDriveComment FOwner;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/*
	 * Creates a new instance of {@link TElGoogleDriveReplies} class.
	 * /
	*/
	public TElGoogleDriveReplies(TElGoogleDriveComment AOwner) 
	{
		super();
		FOwner = AOwner;
	}


	/*
	 * Frees the replies and releases the owner.
	 * /
	*/
	@Override
	public void Destroy()
	{
		clear();
		// The owner is released only after clear, so clearing can still reach the owning comment.
		FOwner = null;
		super.Destroy();
	}

	/*
	 * Adds a new reply to the comment.
	 * 
	 * @param AContent The plain text content used to create this reply.
	 * 
	 * @param AAction The action to take on the parent comment.
	 * /
	*/
	public final int add(String AContent, TSBGoogleDriveReplyAction AAction)
	{
		/* Automatically load replies on first adding a reply / */
		if (FList == null)
			refresh(false);
		String Act = SBStrUtils.EmptyString;
		int actionOrdinal = AAction.fpcOrdinal();
		// Only ordinals 1 and 2 map to an action; any other value sends an empty action, meaning
		// the comment is left as it is.
		if ((actionOrdinal >= 1) && (actionOrdinal <= 2))
		{
			int actionOffset = actionOrdinal - 1;
			if (actionOrdinal == 1)
				Act = "resolve";
			else if (actionOffset == 1)
				Act = "reopen";
		}
		// The reply request needs the file ID taken from the comment's owner as well as the
		// comment ID.
		TElJsonObject response = getStorage().replyInsert(FOwner.getOwner().getID(), FOwner.getID(), AContent, Act, SBStrUtils.EmptyString);
		try
		{
			TElGoogleDriveReply reply = new TElGoogleDriveReply(FOwner);
			try
			{
				// If parsing fails the new reply is freed and the error rethrown, so the list is
				// not changed.
				reply.load(response, false);
			}
			catch(java.lang.Throwable e)
			{
				Object[] replyHolder = new Object[]{reply};
				SBUtils.freeAndNil(replyHolder);
				reply = (TElGoogleDriveReply) replyHolder[0];
				throw e;
			}

			return FList.add_2(reply);
		}
		finally
		{
			// The response is always freed once the reply has been parsed from it.
			Object[] responseHolder = new Object[]{response};
			SBUtils.freeAndNil(responseHolder);
		}
	}

	/*
	 * Use this method to assign one {@link TElGoogleDriveReplies} to another.
	 * 
	 * @param ASource {@link TElGoogleDriveReplies} to copy replies from.
	 * /
	*/
	protected final void assign(TElGoogleDriveReplies ASource)
	{
		clear();
		int i;
		if (ASource.FList != null)
		{
			// A null source leaves this list null, so the next read loads the replies from the
			// server.
			FList = new ArrayList();
			int stop = ASource.FList.getCount() - 1;
			if (stop >= 0)
			{
				i = -1;
				do
				{
					i++;
					// Replies are cloned so each collection owns and frees its own objects.
					FList.add_2(((TElGoogleDriveReply) ASource.FList.getItem(i)).clone_2());
				}
				while (stop > i);
			}
		}
	}

	/*
	 * Resets replies list.
	 * /
	*/
	protected final void clear()
	{
		if (FList != null)
		{
			int stop = FList.getCount() - 1;
			if (stop >= 0)
			{
				int i = -1;
				TElGoogleDriveReply reply = null;
				do
				{
					i++;
					reply = (TElGoogleDriveReply) FList.getItem(i);
					// The slot is emptied before freeing so the list never holds a freed reply.
					FList.setItem(i, null);
					Object[] replyHolder = new Object[]{reply};
					SBUtils.freeAndNil(replyHolder);
					reply = (TElGoogleDriveReply) replyHolder[0];
				}
				while (stop > i);
			}
			// Leaves FList null, so the next read triggers a fresh load.
			Object[] listHolder = new Object[]{FList};
			SBUtils.freeAndNil(listHolder);
			FList = (ArrayList) listHolder[0];
		}
	}

	/*
	 * Number of replies found.
	 * 
	 * @return Number of replies found.
	 * /
	*/
	public final int getCount()
	{
		/* Automatically load replies on first retrieval call if not already done / */
		if (FList == null)
			refresh(false);
		return FList.getCount();
	}

	/*
	 * Retrieves comment reply at given index.
	 * 
	 * @param AIndex Comment reply index (0-based).
	 * 
	 * @return Found {@link TElGoogleDriveReply} instance.
	 * /
	*/
	public final TElGoogleDriveReply getItem(int AIndex)
	{
		/* Automatically load replies on first retrieval call if not already done / */
		if (FList == null)
			refresh(false);
		return (TElGoogleDriveReply) FList.getItem(AIndex);
	}

	protected final TElGoogleDriveDataStorage getStorage()
	{
		if (FOwner == null)
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		return FOwner.getStorage();
	}

	/*
	 * Adds the replies of one page of a JSON reply list.
	 * 
	 * @param AJsonObject JSON response.
	 * /
	*/
	protected final void load(TElJsonObject AJsonObject)
	{
		// AJsonObject must not be null; unlike the permission list, this load has no null check.
		String Tmp = AJsonObject.getStringValue("kind", SBStrUtils.EmptyString);
		/* Runtime kind verification / */
		if (!SBStrUtils.stringIsEmpty(Tmp) && !SBStrUtils.stringEquals(Tmp, "drive#replyList", true))
			throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", Tmp, "drive#replyList");
		// The list is created only if absent, so later pages append to the replies from earlier
		// pages.
		if (FList == null)
			FList = new ArrayList();
		TElJsonArray replyArray = AJsonObject.getArrayIfExists("replies");
		if ((replyArray != null) && (replyArray.getLength() != 0))
		{
			int stop = replyArray.getLength() - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i++;
					Object[] itemHolder = new Object[]{replyArray.getObjectIfExists(i)};
					// Elements that are not objects are skipped.
					if (itemHolder[0] != null)
					{
						TElGoogleDriveReply reply = new TElGoogleDriveReply(FOwner);
						try
						{
							reply.load((TElJsonObject) itemHolder[0], false);
							FList.add_2(reply);
						}
						catch(java.lang.Throwable e)
						{
							itemHolder[0] = reply;
							SBUtils.freeAndNil(itemHolder);
							reply = (TElGoogleDriveReply) itemHolder[0];
							throw e;
						}
					}
				}
				while (stop > i);
			}
		}
	}

	/*
	 * Get up to date information about file replies.
	 * 
	 * @param AShowDeleted When set, deleted items will also be returned.
	 * /
	*/
	public final void refresh(boolean AShowDeleted)
	{
		// The list is cleared once before paging, and load then appends each page in turn.
		clear();
		String NextPageToken = SBStrUtils.EmptyString;
		do
		{
			// A page size of 0 is passed; the empty first token asks for the first page.
			TElJsonObject response = getStorage().replyList(FOwner.getOwner().getID(), FOwner.getID(), AShowDeleted, 0, NextPageToken, "kind,nextPageToken,replies");
			try
			{
				load(response);
				/* Store next page token / */
				NextPageToken = response.getStringValue("nextPageToken", SBStrUtils.EmptyString);
			}
			finally
			{
				Object[] responseHolder = new Object[]{response};
				SBUtils.freeAndNil(responseHolder);
			}
		}
		while (!(SBStrUtils.stringIsEmpty(NextPageToken)));
	}

	public TElGoogleDriveReplies()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
