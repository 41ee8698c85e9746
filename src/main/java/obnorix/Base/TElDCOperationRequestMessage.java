/*
 * Models a request message that carries an operation kind, operation, document and transaction
 * identifiers, source and hash-algorithm bytes, a requested-certificates option and signing
 * certificate details. customSaveToNode writes these fields as named child nodes of a TElDCNode,
 * and customLoadFromNode reads them back under the same keys. assign and clone_2 copy one message
 * into another. The byte arrays are cloned, and the owned TElRelativeDistinguishedName is filled
 * in place, so the copy keeps its own instance. Destroy releases every field before handing off to
 * the base class, and the static create helpers build instances through a class method looked up
 * by name.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDCOperationRequestMessage extends TElDCBaseMessage
{
    /**
     * Defaults to dcUnknown and is written out as text through operationTypeToStr, so any value
     * must be one that conversion and strToOperationType both accept.
     */
    protected TSBDCOperation FOperation;
    protected String FOperationID;
    protected String FDocumentID;
    /**
     * setSource and assign store clones, but getSource returns this same array, so callers who
     * change the returned bytes change the message.
     */
    protected byte[] FSource;
    protected byte[] FHashAlgorithm;
    protected TSBDCRequestedCertificatesOption FRequestedCertificates;
    /**
     * Owned by this message: created in the no-argument constructor, filled in place by assign and
     * readRDN, and freed by Destroy; replacing the reference would bypass all three.
     */
    protected TElRelativeDistinguishedName FSigningCertInfo;
    protected String FTransactionID;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Gives every field a non-null default: empty strings, empty byte arrays, rcoSigningOnly for
     * requested certificates and a fresh empty RDN.
     */
    public TElDCOperationRequestMessage()
    {
        super();
        FOperation = TSBDCOperation.dcUnknown;
        FOperationID = SBStrUtils.EmptyString;
        FDocumentID = SBStrUtils.EmptyString;
        FSource = SBUtils.emptyArray();
        FHashAlgorithm = SBUtils.emptyArray();
        FRequestedCertificates = TSBDCRequestedCertificatesOption.rcoSigningOnly;
        FSigningCertInfo = new TElRelativeDistinguishedName();
        FTransactionID = "";
    }

    /**
     * Each field is passed through a one-element holder array so the release helper can replace
     * the reference, and the result is written back to the field afterwards.
     */
    public void Destroy()
    {
        String[] tempOperationID = new String[1];
        system.fpc_initialize_array_unicodestring(tempOperationID ,0);
        tempOperationID[0] = FOperationID;
        SBUtils.releaseString(tempOperationID);
        FOperationID = tempOperationID[0];
        String[] tempDocumentID = new String[1];
        system.fpc_initialize_array_unicodestring(tempDocumentID ,0);
        tempDocumentID[0] = FDocumentID;
        SBUtils.releaseString(tempDocumentID);
        FDocumentID = tempDocumentID[0];
        byte[][] tempSource = new byte[1][];
        system.fpc_initialize_array_dynarr(tempSource ,0);
        tempSource[0] = FSource;
        byte[][] tempHashAlgorithm = new byte[1][];
        system.fpc_initialize_array_dynarr(tempHashAlgorithm ,0);
        tempHashAlgorithm[0] = FHashAlgorithm;
        // Both byte arrays are released in one call, and only then are their holder slots copied
        // back into the fields.
        SBUtils.releaseArrays(tempSource, tempHashAlgorithm);
        FSource = tempSource[0];
        FHashAlgorithm = tempHashAlgorithm[0];
        String[] tempTransactionID = new String[1];
        system.fpc_initialize_array_unicodestring(tempTransactionID ,0);
        tempTransactionID[0] = FTransactionID;
        SBUtils.releaseString(tempTransactionID);
        FTransactionID = tempTransactionID[0];
        Object[] tempObject = new Object[1];
        tempObject[0] = FSigningCertInfo;
        // freeAndNil works on the holder slot, so the value copied back is whatever the helper
        // left there rather than the old object.
        SBUtils.freeAndNil(tempObject);
        FSigningCertInfo = (TElRelativeDistinguishedName)tempObject[0];
        // The base class is destroyed last, after this class has released its own fields.
        super.Destroy();
    }

    public void assign(TElDCBaseMessage src)
    {
        // Any other message type is rejected before the base class copies anything, so a failed
        // assign leaves this object untouched.
        if (!(src instanceof TElDCOperationRequestMessage))
            throw new EElDCMessageError("Bad object type");
        super.assign(src);
        // The instanceof test above has already passed, so the null branch of this conditional is
        // never taken.
        TElDCOperationRequestMessage msg = (TElDCOperationRequestMessage)((src instanceof TElDCOperationRequestMessage ) ? src : null);
        FOperation = msg.FOperation;
        FOperationID = msg.FOperationID;
        FDocumentID = msg.FDocumentID;
        // Arrays are cloned so that later edits to either message's bytes do not show through in
        // the other, while strings and enum values are shared as they are.
        FSource = SBBufferUtils.cloneArray(msg.FSource);
        FHashAlgorithm = SBBufferUtils.cloneArray(msg.FHashAlgorithm);
        FRequestedCertificates = msg.FRequestedCertificates;
        // The source RDN is copied into this message's own instance, keeping ownership separate
        // for Destroy.
        FSigningCertInfo.assign(msg.FSigningCertInfo);
        FTransactionID = msg.FTransactionID;
    }

    public TElDCBaseMessage createInstance()
    {
        return new TElDCOperationRequestMessage();
    }

    /**
     * Builds a default instance and copies this one into it; the type check in assign passes
     * because both are TElDCOperationRequestMessage.
     */
    public TElDCBaseMessage clone_2()
    {
        TElDCBaseMessage result;
        result = new TElDCOperationRequestMessage();
        result.assign(this);
        return result;
    }

    protected void customSaveToNode(TElDCNode msgNode)
    {
        // The debug block runs only when a dumper exists and its level ordinal is non-zero, and it
        // never changes what gets saved.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "Operation: " + SBDC.operationTypeToStr(FOperation));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "OperationID: " + FOperationID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "DocumentID: " + FDocumentID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "Source: " + SBBufferUtils.binaryToString(FSource));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "HashAlgorithm: " + SBBufferUtils.binaryToString(FHashAlgorithm));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "RequestedCertificates: " + SBDC.requestedCertificatesToStr(FRequestedCertificates));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "TransactionID: " + FTransactionID);
        }
        msgNode.addNode("Operation", SBDC.operationTypeToStr(FOperation));
        msgNode.addNode("OperationID", FOperationID);
        // A null or empty DocumentID writes no node; on load the missing key falls back to the
        // default "", so a saved "" returns as "".
        if ((FDocumentID != null ? FDocumentID.length() : 0) > 0)
        {
            msgNode.addNode("DocumentID", FDocumentID);
        };
        // Byte fields are saved as text through binaryToString and read back by customLoadFromNode
        // with base16DecodeString.
        msgNode.addNode("Source", SBBufferUtils.binaryToString(FSource));
        msgNode.addNode("HashAlgorithm", SBBufferUtils.binaryToString(FHashAlgorithm));
        msgNode.addNode("RequestedCerts", SBDC.requestedCertificatesToStr(FRequestedCertificates));
        // The RDN is nested under SigningCertInfo, with "Element" passed as the tag for its
        // entries.
        msgNode.addNode("SigningCertInfo", FSigningCertInfo, "Element");
        msgNode.addNode("TrID", FTransactionID);
    }

    protected void customLoadFromNode(TElDCNode msgNode)
    {
        // These debug lines read each key again, with the same defaults used for the real load
        // below.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "Operation: " + msgNode.readString("Operation", "Unknown", false));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "OperationID: " + msgNode.readString("OperationID", "", false));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "DocumentID: " + msgNode.readString("DocumentID", "", false));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "Source: " + msgNode.readString("Source", "", false));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "HashAlgorithm: " + msgNode.readString("HashAlgorithm", "", false));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "RequestedCertificates: " + msgNode.readString("RequestedCerts", "None", false));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", "TransactionID: " + msgNode.readString("TrID", "", false));
        }
        // A missing Operation node yields the string "Unknown", which is what strToOperationType
        // receives.
        FOperation = SBDC.strToOperationType(msgNode.readString("Operation", "Unknown", false));
        FOperationID = msgNode.readString("OperationID", "", false);
        FDocumentID = msgNode.readString("DocumentID", "", false);
        FSource = SBEncoding.base16DecodeString(msgNode.readString("Source", "", false));
        FHashAlgorithm = SBEncoding.base16DecodeString(msgNode.readString("HashAlgorithm", "", false));
        // A missing RequestedCerts node passes "None" to the conversion, not the rcoSigningOnly
        // value set by the constructor.
        FRequestedCertificates = SBDC.strToRequestedCertificates(msgNode.readString("RequestedCerts", "None", false));
        // readRDN fills the existing FSigningCertInfo in place instead of replacing it.
        msgNode.readRDN("SigningCertInfo", FSigningCertInfo, false);
        FTransactionID = msgNode.readString("TrID", "", false);
    }

    protected String getMessageTypeID()
    {
        return "Message.OperationRequest";
    }

    /**
     * Stores a clone, so the caller can reuse its array without changing this message.
     */
    public final void setSource(byte[] value)
    {
        FSource = SBBufferUtils.cloneArray(value);
    }

    public final void setHashAlgorithm(byte[] value)
    {
        FHashAlgorithm = SBBufferUtils.cloneArray(value);
    }

    /**
     * Only passes the parent to the base constructor; the field defaults set by the no-argument
     * constructor are not applied here, so the fields start as Java defaults.
     */
    public TElDCOperationRequestMessage(TElDCBaseMessage parentObject)
    {
        super(parentObject);
    }

    public static void fpc_init_typed_consts_helper()
    {

    }

    public String getDocumentID()
    {
        return FDocumentID;
    }

    public byte[] getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    public TSBDCOperation getOperation()
    {
        TSBDCOperation dcUnknown = TSBDCOperation.dcUnknown;
        return FOperation;
    }

    public String getOperationID()
    {
        return FOperationID;
    }

    public TSBDCRequestedCertificatesOption getRequestedCertificates()
    {
        TSBDCRequestedCertificatesOption rcoNone = TSBDCRequestedCertificatesOption.rcoNone;
        return FRequestedCertificates;
    }

    public TElRelativeDistinguishedName getSigningCertInfo()
    {
        return FSigningCertInfo;
    }

    public byte[] getSource()
    {
        return FSource;
    }

    public String getTransactionID()
    {
        return FTransactionID;
    }

    public void setDocumentID(String value)
    {
        FDocumentID = value;
    }

    public void setOperation(TSBDCOperation value)
    {
        FOperation = value;
    }

    public void setOperationID(String value)
    {
        FOperationID = value;
    }

    public void setRequestedCertificates(TSBDCRequestedCertificatesOption value)
    {
        FRequestedCertificates = value;
    }

    public void setTransactionID(String value)
    {
        FTransactionID = value;
    }

    /**
     * Wraps a target and method name; Invoke calls it with an empty argument array and casts the
     * result to this class.
     */
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar() {
        }
        public VirtualClassMethodProcVar(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }
        public VirtualClassMethodProcVar(TMethod m) {
            super(m);
        }
        public final TElDCOperationRequestMessage Invoke()
        {
            return (TElDCOperationRequestMessage) this.invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * Builds an empty callable, resolves create__fpcvirtualclassmethod__ on cls with a Class
     * parameter, deep-copies that resolution into f and calls it.
     */
    public static TElDCOperationRequestMessage create(final Class<? extends TElDCOperationRequestMessage> cls) {
        VirtualClassMethodProcVar f = new VirtualClassMethodProcVar();
        // resolve the virtual class method of the given class and copy it into f
        new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(f);
        return f.Invoke();
    }

    /**
     * Always returns a new default TElDCOperationRequestMessage, whatever class is passed in.
     */
    public static TElDCOperationRequestMessage create__fpcvirtualclassmethod__(final Class<? extends TElDCOperationRequestMessage> cls) {
        return new TElDCOperationRequestMessage();
    }
}
