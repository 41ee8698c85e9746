/*
 * Builds message objects from a serialized node tree by matching the node's "MessageType" value
 * against a list of prototype message instances. The constructor registers ten default prototypes,
 * and callers may append more with registerClass. The stream overload parses a node from the
 * stream, hands it to the node overload and frees the node afterwards even if parsing or creation
 * throws. The node overload asks the first matching prototype for a fresh instance and fills it
 * from the node. When nothing matches, it falls back to an unsupported-message object.
 */
package obnorix.Base;

/**
 * TElDCMessageFactory controls automatic recreating of the message from the stream.
 */
public class TElDCMessageFactory extends TSBBaseObject
{
    static
    {
    	fpc_init_typed_consts_helper();
    }

    /**
     * Holds prototype instances only; they are never returned directly, only used to spawn new
     * objects through their createInstance.
     */
    protected ArrayList FRegisteredClasses = new ArrayList();

    public TElDCMessageFactory()
    {
    	registerDefaultMessageClasses();
    }

    @Override
    public void Destroy()
    {
        unregisterClasses();
        // freeAndNil works through a one-element array so the field can be set to whatever the
        // helper leaves in slot zero.
        java.lang.Object[] tempList = new java.lang.Object[] {FRegisteredClasses};
        SBUtils.freeAndNil(tempList);
        FRegisteredClasses = (ArrayList)tempList[0];
        super.Destroy();
    }

    protected final void registerDefaultMessageClasses()
    {
        registerClass(new TElDCBaseMessage());
        registerClass(new TElDCOperationRequestMessage());
        registerClass(new TElDCOperationResponseMessage());
        registerClass(new TElDCBatchMessage());
        registerClass(new TElDCMessageMDCMessage());
        registerClass(new TElDCUnsupportedMessage());
        registerClass(new TElDCErrorMessage());
        registerClass(new TElDCDataMessage());
        registerClass(new TElDCParametersMessage());
        registerClass(new TElDCSignatureMessage());
    }

    protected final void unregisterClasses()
    {
        FRegisteredClasses.clear();
    }

    public final void registerClass(TElDCBaseMessage mclass)
    {
        FRegisteredClasses.add_2(mclass);
    }

    public final TElDCBaseMessage createInstance(TElStream stream, TElDCEncoding encoding)
    {
        TElDCNode node = new TElDCNode();
        try
        {
            // Reads from the stream's current position; the 0 and encoding arguments are passed
            // straight to the node loader.
            node.loadFromStream(stream, 0, encoding);
            return createInstance(node);
        }
        finally
        {
        	java.lang.Object[] tempVar = new java.lang.Object[] {node};
            SBUtils.freeAndNil(tempVar);
        	node = (TElDCNode)tempVar[0];
        }
    }

    public final TElDCBaseMessage createInstance(TElDCNode node)
    {
        // try find out custom class

        String messageType = node.readString("MessageType", "", true);
        TElDCBaseMessage msg = null;
        // Scans in registration order and stops at the first case-insensitive ID match, so a
        // prototype added later with an ID already used by a default is never reached.
        for (int i = 0; i <= (FRegisteredClasses.getCount() - 1); i++)
        {
            TElDCBaseMessage msgClass = (TElDCBaseMessage)FRegisteredClasses.getItem(i);
            if (SBStrUtils.compareStr(SBStrUtils.lowerCase(msgClass.getMessageTypeID()), SBStrUtils.lowerCase(messageType)) == 0)
            {
                msg = msgClass.createInstance();
                msg.loadFromNode(node);
                break;
            }
        }

        // Unknown or missing types yield an empty TElDCUnsupportedMessage rather than null, so
        // callers never need a null check.
        return msg != null ? msg : new TElDCUnsupportedMessage();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
