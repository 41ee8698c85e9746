package obnorix.Base;

/**
 * A message that groups other messages: they are written as child nodes named "Message" and read
 * back through the message factory.
 */
public class TElDCBatchMessage extends TElDCBaseMessage
{
	protected ArrayList FMessages = new ArrayList();

	public TElDCBatchMessage()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		clearMessages();
		super.Destroy();
	}

	/**
	 * Frees every held message, then empties the list; the batch owns all of them.
	 */
	final void clearMessages()
	{
		for (int i = 0; i < FMessages.getCount(); i++)
		{
			Object[] ref = {FMessages.getItem(i)};
			SBUtils.freeAndNil(ref);
		}
		FMessages.clear();
	}

	@Override
	public void assign(TElDCBaseMessage Source)
	{
		if (!(Source instanceof TElDCBatchMessage))
			throw new EElDCMessageError("Bad object type");
		super.assign(Source);
		// Old children are freed before the copies are added. Each child is cloned, so source and
		// copy never share a message.
		clearMessages();
		TElDCBatchMessage src = (TElDCBatchMessage)Source;
		for (int i = 0; i < src.FMessages.getCount(); i++)
			FMessages.add_2(((TElDCBaseMessage)src.FMessages.getItem(i)).clone_2());
	}

	@Override
	public TElDCBaseMessage createInstance()
	{
		return new TElDCBatchMessage();
	}

	@Override
	protected String getMessageTypeID()
	{
		return "Message.Batch";
	}

	public final int getCount()
	{
		return FMessages.getCount();
	}

	public final TElDCBaseMessage getMessage(int Index)
	{
		return (TElDCBaseMessage)FMessages.getItem(Index);
	}

	/**
	 * Adds the message; the batch owns it from then on.
	 */
	public final int add(TElDCBaseMessage Message)
	{
		return FMessages.add_2(Message);
	}

	@Override
	protected void customSaveToNode(TElDCNode Node)
	{
		for (int i = 0; i < FMessages.getCount(); i++)
		{
			// One child node per message, named "Message", in list order; customLoadFromNode reads
			// only nodes with that name.
			TElDCNode sub = Node.getNode(Node.addNode());
			sub.setName("Message");
			getMessage(i).saveToNode(sub);
		}
	}

	@Override
	protected void customLoadFromNode(TElDCNode Node)
	{
		// Loading replaces the current messages instead of appending to them.
		clearMessages();
		TElDCMessageFactory factory = new TElDCMessageFactory();
		try
		{
			for (int i = 0; i < Node.getNodeCount(); i++)
				if (SBStrUtils.compareStr(Node.getNode(i).getName(), "Message") == 0)
					FMessages.add_2(factory.createInstance(Node.getNode(i)));
		}
		finally
		{
			// The factory is freed even when creating a message throws; messages already added
			// stay in the batch.
			Object[] ref = {factory};
			SBUtils.freeAndNil(ref);
		}
	}
}
