/*
 * Carries a byte payload and a text identifier as a data message, adding both to the base
 * message's node save/load, copy and clone. Saving writes Data and DataID child nodes, loading
 * reads them back, and assign copies them from another data message after the base fields. create
 * builds instances through a proc-var that calls the class's static
 * create__fpcvirtualclassmethod__.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDCDataMessage extends TElDCBaseMessage 
{
	protected byte[] FData;
	protected String FDataID;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElDCDataMessage()
	{
		super();
		FData = SBUtils.emptyArray();
		FDataID = "";
	}

	public TElDCDataMessage(TElDCBaseMessage message)
	{
		super(message);
	}

	@Override
	protected void customSaveToNode(TElDCNode node)
	{
		// The debug dump runs only when a dumper is installed and its level ordinal is non-zero,
		// and it does not change what goes into the node.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCDataMessage", "CustomSaveToNode", "Data: " + SBBufferUtils.binaryToString(FData));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCDataMessage", "CustomSaveToNode", "DataID: " + FDataID);
		}

		// The payload goes into the node as the text from binaryToString, not as raw bytes.
		node.addNode("Data", obnorix.Base.SBBufferUtils.binaryToString(FData));
		node.addNode("DataID", FDataID);
	}

	@Override
	public void assign(TElDCBaseMessage message)
	{
		// The type is checked before super.assign, so a wrong type throws while this object is
		// still unchanged.
		if (!(message instanceof TElDCDataMessage))
			throw new EElDCMessageError("Bad object type");

		super.assign(message);
		TElDCDataMessage dataMessage = (TElDCDataMessage) message;
		// Cloning keeps the two messages from sharing one payload array.
		FData = SBBufferUtils.cloneArray(dataMessage.FData);
		FDataID = dataMessage.FDataID;
	}

	@Override
	protected void customLoadFromNode(TElDCNode node)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCDataMessage", "CustomLoadFromNode", "Data: " + node.readString("Data", "", false));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCDataMessage", "CustomLoadFromNode", "DataID: " + node.readString("DataID", "", false));
		}

		// A missing Data or DataID entry falls back to the empty-string default passed to
		// readString.
		FData = SBEncoding.base16DecodeString(node.readString("Data", "", false));
		FDataID = node.readString("DataID", "", false);
	}

	@Override
	protected String getMessageTypeID()
	{
		return "Message.Data";
	}

	@Override
	public TElDCBaseMessage createInstance()
	{
		return new TElDCDataMessage();
	}

	@Override
	public TElDCBaseMessage clone_2()
	{
		// Copying goes through assign, so the clone gets the base fields and its own copy of the
		// payload.
		TElDCDataMessage result = new TElDCDataMessage();
		result.assign(this);
		return result;
	}

	public final void setData(byte[] value)
	{
		// Stores a copy, but getData returns the stored array itself, so changes made through its
		// result reach this message.
		FData = obnorix.Base.SBBufferUtils.cloneArray(value);
	}

	public byte[] getData()
	{
		return FData;
	}

	public String getDataID()
	{
		return FDataID;
	}

	public void setDataID(String value)
	{
		FDataID = value;
	}

	// Dispatches to the static create__fpcvirtualclassmethod__ of the given class
	public static TElDCDataMessage create(Class<? extends TElDCDataMessage> c)
	{
		// target binds the named static method on c, and call is filled from it by fpcDeepCopy.
		// invoke then runs that binding and casts the result to TElDCDataMessage.
		CreateProcVar call = new CreateProcVar();
		FpcBaseProcVarType target = new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		target.fpcDeepCopy(call);
		return call.invoke();
	}

	public static TElDCDataMessage create__fpcvirtualclassmethod__(Class<? extends TElDCDataMessage> c)
	{
		return new TElDCDataMessage();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}

		public CreateProcVar(Object o, String methodName, Class[] parameterTypes)
		{
			super(o, methodName, parameterTypes);
		}

		public CreateProcVar(TMethod method)
		{
			super(method);
		}

		public final TElDCDataMessage invoke()
		{
			return (TElDCDataMessage) invokeObjectFunc(new Object[0]);
		}
	}
}
