package obnorix.Base;

/**
 * A message of the distributed cryptography protocol. Every message has an ID (a fresh GUID),
 * a name, a parameter list and, for a reply, the message it answers. In a node it is written as
 * MessageType, ID, Name, Pars and OriginalMessage (a node of the same form), followed by what the
 * subclass adds in customSaveToNode; the message type selects the class when reading
 * (TElDCMessageFactory).
 */
public class TElDCBaseMessage extends TSBBaseObject
{
	protected String FID;
	protected String FName;
	protected TElRelativeDistinguishedName FPars;
	protected TElDCBaseMessage FOriginalMessage;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElDCBaseMessage()
	{
		super();
		// Every new message gets a fresh ID, including a reply made by the constructor below.
		FID = SBUtils.generateGUID();
		FName = "";
		FPars = new TElRelativeDistinguishedName();
		FOriginalMessage = null;
	}

	/**
	 * A reply to Message: it takes the name of the message it answers and keeps a copy of it.
	 */
	public TElDCBaseMessage(TElDCBaseMessage Message)
	{
		this();
		if (Message != null)
		{
			FName = Message.FName;
			// The reply holds its own copy, which Destroy frees; Message stays with the caller.
			FOriginalMessage = Message.clone_2();
		}
	}

	@Override
	public void Destroy()
	{
		Object[] ref = {FPars};
		SBUtils.freeAndNil(ref);
		FPars = (TElRelativeDistinguishedName)ref[0];
		ref = new Object[] {FOriginalMessage};
		SBUtils.freeAndNil(ref);
		FOriginalMessage = (TElDCBaseMessage)ref[0];
		super.Destroy();
	}

	public void assign(TElDCBaseMessage Source)
	{
		// The ID is copied too, so a clone carries the same ID as its source.
		FID = Source.FID;
		FName = Source.FName;
		FPars.assign(Source.FPars);
		// The old original message is freed before it is replaced.
		Object[] ref = {FOriginalMessage};
		SBUtils.freeAndNil(ref);
		FOriginalMessage = Source.FOriginalMessage != null ? Source.FOriginalMessage.clone_2() : null;
	}

	public TElDCBaseMessage createInstance()
	{
		return new TElDCBaseMessage();
	}

	/**
	 * A new message of the same class with the same content.
	 */
	public TElDCBaseMessage clone_2()
	{
		// createInstance is virtual. A subclass that does not override it clones into a plain base
		// message and loses its own fields.
		TElDCBaseMessage result = createInstance();
		result.assign(this);
		return result;
	}

	protected String getMessageTypeID()
	{
		return "Message.Base";
	}

	protected void customSaveToNode(TElDCNode Node)
	{
	}

	protected void customLoadFromNode(TElDCNode Node)
	{
	}

	public void saveToNode(TElDCNode Node)
	{
		Node.addNode("MessageType", getMessageTypeID());
		Node.addNode("ID", FID);
		Node.addNode("Name", FName);
		Node.addNode("Pars", FPars, "Element");
		if (FOriginalMessage != null)
		{
			TElDCNode orig = Node.getNode(Node.addNode());
			orig.setName("OriginalMessage");
			FOriginalMessage.saveToNode(orig);
		}
		// The subclass part is written after the common fields and after OriginalMessage.
		customSaveToNode(Node);
	}

	public void loadFromNode(TElDCNode Node)
	{
		FID = Node.readString("ID", "", false);
		FName = Node.readString("Name", "", false);
		FPars.clear();
		Node.readRDN("Pars", FPars, false);
		Object[] ref = {FOriginalMessage};
		SBUtils.freeAndNil(ref);
		FOriginalMessage = null;
		for (int i = 0; i < Node.getNodeCount(); i++)
			if (SBStrUtils.compareStr(Node.getNode(i).getName(), "OriginalMessage") == 0)
			{
				TElDCMessageFactory factory = new TElDCMessageFactory();
				try
				{
					// The factory rebuilds the original as the class named by its MessageType.
					FOriginalMessage = factory.createInstance(Node.getNode(i));
				}
				finally
				{
					Object[] fref = {factory};
					SBUtils.freeAndNil(fref);
				}
				break;
			}
		customLoadFromNode(Node);
	}

	/**
	 * Writes the message as a node named NodeName ("Message" when empty) through the encoding.
	 */
	public final void saveToStream(TElStream Stream, TElDCEncoding Encoding, String NodeName)
	{
		TElDCNode node = new TElDCNode();
		try
		{
			// A null or empty NodeName falls back to "Message".
			node.setName(((NodeName == null) || (NodeName.length() == 0)) ? "Message" : NodeName);
			saveToNode(node);
			node.saveToStream(Stream, Encoding);
		}
		finally
		{
			Object[] ref = {node};
			SBUtils.freeAndNil(ref);
		}
	}

	public final String getID()
	{
		return FID;
	}

	public final void setID(String Value)
	{
		FID = Value;
	}

	public final String getName()
	{
		return FName;
	}

	public final void setName(String Value)
	{
		FName = Value;
	}

	public final TElRelativeDistinguishedName getPars()
	{
		return FPars;
	}

	public final TElDCBaseMessage getOriginalMessage()
	{
		return FOriginalMessage;
	}
}
