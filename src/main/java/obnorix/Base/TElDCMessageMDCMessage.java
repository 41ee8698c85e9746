/*
 * Message carrying a target operation identifier and a byte-array code, stored in "Target" and
 * "MDC" child nodes. customSaveToNode writes the bytes as text through binaryToString, and
 * customLoadFromNode turns that text back into bytes with base16DecodeString. Incoming byte arrays
 * are copied both in assign and in setMDC, but getMDC hands out the internal array. Its type ID
 * "Message.MDC" is the key the message factory compares against the node's MessageType. The static
 * create method reaches a named static factory on the given class through a proc-var wrapper.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Modification Detection Code message class.
 * <br>
 * <br>It has the following slots:
 * <br>
 * <br><b>Slot</b>:Target target operation identifier
 * <br><b>Slot</b>:MDC modification detection code
 * <br>
 */
public class TElDCMessageMDCMessage extends TElDCBaseMessage
{
    static
    {
    	fpc_init_typed_consts_helper();
    }

    public TElDCMessageMDCMessage()
    {
    	// Starting with an empty array and empty string means saving a freshly built message never
    	// passes null to the node writer.
    	FMDC = SBUtils.emptyArray();
        FTargetID = "";
    }

    @Override
    public void assign(TElDCBaseMessage source)
    {
        // Only the same message type may be copied; any other type throws before base fields or
        // local fields are touched.
        if (!(source instanceof TElDCMessageMDCMessage))
        {
            throw new EElDCMessageError("Bad object type");
        }

        super.assign(source);

        TElDCMessageMDCMessage mdcSource = (TElDCMessageMDCMessage)source;

        FTargetID = mdcSource.FTargetID;
        // Copied so that later changes to the source's array do not show up in this message.
        FMDC = SBBufferUtils.cloneArray(mdcSource.FMDC);
    }

    @Override
    public TElDCBaseMessage createInstance()
    {
        return new TElDCMessageMDCMessage();
    }

    @Override
    public TElDCBaseMessage clone_2()
    {
        TElDCBaseMessage clone = new TElDCMessageMDCMessage();
        // Cloning reuses assign, so the clone gets the base fields plus its own copy of the MDC
        // bytes.
        clone.assign(this);
        return clone;
    }

    @Override
    protected void customSaveToNode(TElDCNode node)
    {
        // Debug output is written only when a dumper exists and its level ordinal is not zero.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCMessageMDCMessage", "CustomSaveToNode", "TargetID: " + FTargetID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCMessageMDCMessage", "CustomSaveToNode", "MDC: " + SBBufferUtils.binaryToString(FMDC));
        }

        node.addNode("Target", FTargetID);
        node.addNode("MDC", SBBufferUtils.binaryToString(FMDC));
    }

    @Override
    protected void customLoadFromNode(TElDCNode node)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCMessageMDCMessage", "CustomLoadFromNode", "TargetID: " + node.readString("Target", "", false));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCMessageMDCMessage", "CustomLoadFromNode", "MDC: " + node.readString("MDC", "", false));
        }

        // Missing slots read as the empty string, since the required flag is false.
        FTargetID = node.readString("Target", "", false);
        FMDC = SBEncoding.base16DecodeString(node.readString("MDC", "", false));
    }

    public static TElDCMessageMDCMessage create(Class<? extends TElDCMessageMDCMessage> messageClass)
    {
    	VirtualClassMethodProcVar method;
    	// Wraps the static method create__fpcvirtualclassmethod__, declared with one Class
    	// parameter, on messageClass and casts the invocation's result to this type.
    	return (method = new VirtualClassMethodProcVar(messageClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).invoke();
    }

    public static TElDCMessageMDCMessage create__fpcvirtualclassmethod__(Class<? extends TElDCMessageMDCMessage> messageClass)
    {
    	// The class argument is ignored; a plain TElDCMessageMDCMessage is always returned.
    	return new TElDCMessageMDCMessage();
    }

    public TElDCMessageMDCMessage(TElDCBaseMessage create)
    {
        super(create);
    }

    protected String FTargetID;
    protected byte[] FMDC;

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final void setMDC(byte[] value)
    {
        // Stores a copy, so the caller may reuse its array afterwards.
        FMDC = SBBufferUtils.cloneArray(value);
    }

    public byte[] getMDC()
    {
        // Returns the stored array itself, so writes to it change this message's MDC.
        return FMDC;
    }

    @Override
    protected String getMessageTypeID()
    {
        return "Message.MDC";
    }

    /**
     * Specifies the operation whose integrity is protected.
     */

    public String getTargetID()
    {
        return FTargetID;
    }

    public void setTargetID(String value)
    {
        FTargetID = value;
    }

	/**
	 * Typed proc-var wrapper whose invoke casts the object result of the underlying call to
	 * TElDCMessageMDCMessage.
	 */
	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
	{
		public VirtualClassMethodProcVar() {}

		public VirtualClassMethodProcVar(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public VirtualClassMethodProcVar(TMethod method)
		{
			super(method);
		}

		public final TElDCMessageMDCMessage invoke()
		{
			return (TElDCMessageMDCMessage)invokeObjectFunc(new Object[0]);
		}
	}
}
