package obnorix.Base;

/**
 * State of an asynchronous (distributed) signing exchange: its type ("standard"), subtypes such as
 * "pkcs1sig" or "pkcs7sig", the generator, opaque user data and the messages passed between the
 * client and the signing server. Written as a node named "ObnoRixAsyncState" with the children
 * Type, Subtypes (one Subtype per entry), Generator, UserData (hex) and Messages (one Message per
 * message).
 */
public class TElDCAsyncState extends TSBBaseObject
{
	protected String FStateType = "";
	protected TElStringList FStateSubtypes = new TElStringList();
	protected String FGenerator = "";
	protected byte[] FUserData = new byte[0];
	protected TElDCMessageList FMessages = new TElDCMessageList();

	public TElDCAsyncState()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		Object[] messagesRef = {FMessages};
		SBUtils.freeAndNil(messagesRef);
		FMessages = (TElDCMessageList)messagesRef[0];
		Object[] subtypesRef = {FStateSubtypes};
		SBUtils.freeAndNil(subtypesRef);
		FStateSubtypes = (TElStringList)subtypesRef[0];
		super.Destroy();
	}

	/**
	 * Copies type, subtypes, generator and user data of Source; its messages too (as copies) when
	 * CopyMessages is set, otherwise the messages of this state are left as they are.
	 */
	public final void assign(TElDCAsyncState Source, boolean CopyMessages)
	{
		FStateType = Source.FStateType;
		FStateSubtypes.assign(Source.FStateSubtypes);
		FGenerator = Source.FGenerator;
		// The user data is copied, so the two states never share the array.
		FUserData = SBBufferUtils.cloneArray(Source.FUserData);
		if (CopyMessages)
		{
			// This state's messages are dropped before those of Source are added.
			FMessages.clear();
			for (int i = 0; i < Source.FMessages.getCount(); i++)
				FMessages.add(Source.FMessages.getMessage(i), true);
		}
	}

	public final TElDCAsyncState clone_2()
	{
		TElDCAsyncState result = new TElDCAsyncState();
		// A clone always copies the messages too.
		result.assign(this, true);
		return result;
	}

	/**
	 * The first message that is an instance of MessageType, or null.
	 */
	public final TElDCBaseMessage findMessageByType(Class<? extends TElDCBaseMessage> MessageType)
	{
		for (int i = 0; i < FMessages.getCount(); i++)
			if (MessageType.isInstance(FMessages.getMessage(i)))
				return FMessages.getMessage(i);
		return null;
	}

	/**
	 * Subtypes compare without regard to case.
	 */
	public final boolean subtypePresent(String Subtype)
	{
		for (int i = 0; i < FStateSubtypes.getCount(); i++)
			if (SBStrUtils.compareStr(SBStrUtils.lowerCase(FStateSubtypes.getString(i)), SBStrUtils.lowerCase(Subtype)) == 0)
				return true;
		return false;
	}

	public final void saveToNode(TElDCNode Node)
	{
		Node.setName("ObnoRixAsyncState");
		Node.addNode("Type", FStateType);
		Node.addNode("Subtypes", FStateSubtypes, "Subtype");
		Node.addNode("Generator", FGenerator);
		// Written as hex, which loadFromNode reads back with base16DecodeString.
		Node.addNode("UserData", SBBufferUtils.binaryToString(FUserData));
		// The Messages node is written even when there are no messages.
		TElDCNode mn = Node.getNode(Node.addNode());
		mn.setName("Messages");
		for (int i = 0; i < FMessages.getCount(); i++)
		{
			TElDCNode sub = mn.getNode(mn.addNode());
			sub.setName("Message");
			FMessages.getMessage(i).saveToNode(sub);
		}
	}

	/**
	 * Replaces the content of this state with the state in Node; node names compare without regard
	 * to case.
	 */
	public final void loadFromNode(TElDCNode Node)
	{
		// A wrong node name throws before any field of this state has changed.
		if (0 != SBStrUtils.compareStr(SBStrUtils.lowerCase(Node.getName()), SBStrUtils.lowerCase("ObnoRixAsyncState")))
			throw new EElDCAsyncStateError("Bad asynchronous state format");
		FStateType = Node.readString("Type", "", false);
		// Cleared first, so the loaded subtypes replace the old ones instead of being appended.
		FStateSubtypes.clear();
		Node.readStringList("Subtypes", FStateSubtypes, false);
		FGenerator = Node.readString("Generator", "", false);
		FUserData = SBEncoding.base16DecodeString(Node.readString("UserData", "", false));
		FMessages.clear();
		// The factory picks each message's class from its MessageType.
		TElDCMessageFactory factory = new TElDCMessageFactory();
		try
		{
			// Only the first Messages node is read, and only its Message children; any other
			// children are skipped.
			for (int i = 0; i < Node.getNodeCount(); i++)
			{
				if (0 != SBStrUtils.compareStr(SBStrUtils.lowerCase(Node.getNode(i).getName()), SBStrUtils.lowerCase("Messages")))
					continue;
				TElDCNode mn = Node.getNode(i);
				for (int j = 0; j < mn.getNodeCount(); j++)
					if (0 == SBStrUtils.compareStr(SBStrUtils.lowerCase(mn.getNode(j).getName()), SBStrUtils.lowerCase("Message")))
						FMessages.add(factory.createInstance(mn.getNode(j)), false);
				break;
			}
		}
		finally
		{
			Object[] factoryRef = {factory};
			SBUtils.freeAndNil(factoryRef);
		}
	}

	public final void saveToStream(TElStream Stream, TElDCEncoding Encoding)
	{
		TElDCNode node = new TElDCNode();
		try
		{
			saveToNode(node);
			node.saveToStream(Stream, Encoding);
		}
		finally
		{
			Object[] nodeRef = {node};
			SBUtils.freeAndNil(nodeRef);
		}
	}

	public final void loadFromStream(TElStream Stream, TElDCEncoding Encoding)
	{
		TElDCNode node = new TElDCNode();
		try
		{
			node.loadFromStream(Stream, 0, Encoding);
			loadFromNode(node);
		}
		finally
		{
			Object[] nodeRef = {node};
			SBUtils.freeAndNil(nodeRef);
		}
	}

	public final TElDCMessageList getMessages()
	{
		return FMessages;
	}

	public final String getStateType()
	{
		return FStateType;
	}

	public final void setStateType(String Value)
	{
		FStateType = Value;
	}

	public final TElStringList getStateSubtypes()
	{
		return FStateSubtypes;
	}

	public final String getGenerator()
	{
		return FGenerator;
	}

	public final byte[] getUserData()
	{
		// Returns the stored array itself, so changing its bytes changes the state. setUserData,
		// by contrast, copies.
		return FUserData;
	}

	public final void setUserData(byte[] Value)
	{
		FUserData = SBBufferUtils.cloneArray(Value);
	}
}
