package obnorix.Base;

/**
 * The reply sent instead of a result when an operation failed: the error text and code.
 */
public class TElDCErrorMessage extends TElDCBaseMessage
{
	protected String FErrorMessage = "";
	protected int FCode;

	public TElDCErrorMessage()
	{
		super();
	}

	public TElDCErrorMessage(TElDCBaseMessage Message)
	{
		super(Message);
	}

	@Override
	public void assign(TElDCBaseMessage Source)
	{
		if (!(Source instanceof TElDCErrorMessage))
			throw new EElDCMessageError("Bad object type");
		super.assign(Source);
		// The common fields come from super.assign; only the text and the code are copied here.
		FErrorMessage = ((TElDCErrorMessage)Source).FErrorMessage;
		FCode = ((TElDCErrorMessage)Source).FCode;
	}

	@Override
	public TElDCBaseMessage createInstance()
	{
		return new TElDCErrorMessage();
	}

	@Override
	protected String getMessageTypeID()
	{
		return "Message.Error";
	}

	@Override
	protected void customSaveToNode(TElDCNode Node)
	{
		Node.addNode("ErrorMessage", FErrorMessage);
		Node.addNode("Code", FCode);
	}

	@Override
	protected void customLoadFromNode(TElDCNode Node)
	{
		// A missing node reads as an empty text and code 0.
		FErrorMessage = Node.readString("ErrorMessage", "", false);
		FCode = Node.readInteger("Code", 0, false);
	}

	public final String getErrorMessage()
	{
		return FErrorMessage;
	}

	public final void setErrorMessage(String Value)
	{
		// Null is stored as an empty string.
		FErrorMessage = Value != null ? Value : "";
	}

	public final int getCode()
	{
		return FCode;
	}

	public final void setCode(int Value)
	{
		FCode = Value;
	}
}
