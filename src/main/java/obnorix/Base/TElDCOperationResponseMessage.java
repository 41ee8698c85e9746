package obnorix.Base;

/**
 * The reply to an operation request: the operation, its result (e.g. a signature) and the keys
 * list (certificates of the signer and so on) that the server attaches.
 */
public class TElDCOperationResponseMessage extends TElDCBaseMessage
{
	protected TSBDCOperation FOperation = TSBDCOperation.dcUnknown;
	protected byte[] FOperationResult = new byte[0];
	protected TElRelativeDistinguishedName FKeysRDN = new TElRelativeDistinguishedName();

	public TElDCOperationResponseMessage()
	{
		super();
	}

	public TElDCOperationResponseMessage(TElDCBaseMessage Message)
	{
		super(Message);
	}

	@Override
	public void Destroy()
	{
		Object[] ref = {FKeysRDN};
		SBUtils.freeAndNil(ref);
		// Takes back what freeAndNil left in the slot instead of keeping the freed object.
		FKeysRDN = (TElRelativeDistinguishedName)ref[0];
		super.Destroy();
	}

	@Override
	public void assign(TElDCBaseMessage Source)
	{
		if (!(Source instanceof TElDCOperationResponseMessage))
			throw new EElDCMessageError("Bad object type");
		super.assign(Source);
		TElDCOperationResponseMessage msg = (TElDCOperationResponseMessage)Source;
		FOperation = msg.FOperation;
		// Copied, so the two messages never share the result array.
		FOperationResult = SBBufferUtils.cloneArray(msg.FOperationResult);
		// Copied into this message's own RDN; the source keeps its own object.
		FKeysRDN.assign(msg.FKeysRDN);
	}

	@Override
	public TElDCBaseMessage createInstance()
	{
		return new TElDCOperationResponseMessage();
	}

	@Override
	protected String getMessageTypeID()
	{
		return "Message.OperationResponse";
	}

	@Override
	protected void customSaveToNode(TElDCNode Node)
	{
		Node.addNode("Operation", SBDC.operationTypeToStr(FOperation));
		// Written with binaryToString and read back with base16DecodeString, so the two encodings
		// must stay matched.
		Node.addNode("OperationResult", SBBufferUtils.binaryToString(FOperationResult));
		Node.addNode("Keys", FKeysRDN, "Element");
	}

	@Override
	protected void customLoadFromNode(TElDCNode Node)
	{
		// A missing Operation node reads as "Unknown".
		FOperation = SBDC.strToOperationType(Node.readString("Operation", "Unknown", false));
		FOperationResult = SBEncoding.base16DecodeString(Node.readString("OperationResult", "", false));
		// Cleared first, so loading replaces the keys instead of adding to them.
		FKeysRDN.clear();
		Node.readRDN("Keys", FKeysRDN, false);
	}

	public final TSBDCOperation getOperation()
	{
		return FOperation;
	}

	public final void setOperation(TSBDCOperation Value)
	{
		FOperation = Value;
	}

	public final byte[] getOperationResult()
	{
		// Returns the stored array itself, not a copy.
		return FOperationResult;
	}

	public final void setOperationResult(byte[] Value)
	{
		// Copied, so later changes to the caller's array do not reach the message.
		FOperationResult = SBBufferUtils.cloneArray(Value);
	}

	public final TElRelativeDistinguishedName getKeysRDN()
	{
		return FKeysRDN;
	}
}
