/*
 * Provides a base for authentication tokens stored as an ASN.1 SEQUENCE of an OBJECT IDENTIFIER
 * followed by a content SEQUENCE. saveToStream and loadFromStream handle that outer wrapper and
 * leave the content to saveToTag and loadFromTag, which do nothing here. The OID comes from
 * getAuthTokenOID, looked up for the runtime class, and loading checks it against the stored one.
 * In this class the OID is empty, validate always returns arFailure and clear throws.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElDCAuthToken extends TSBBaseObject
{
    protected void loadFromTag(TElASN1ConstrainedTag tag)
    {
    }

    protected void saveToTag(TElASN1ConstrainedTag tag)
    {
    }

    protected static byte[] getAuthTokenOID__fpcvirtualclassmethod__(Class<? extends TElDCAuthToken> clsRef)
    {
        byte[] result;
        result = SBUtils.emptyArray();
        return result;

    }
    /**
     * The proc-var is built from the class reference and the helper's name, copied into procVar
     * and invoked to produce the OID bytes for that class.
     */
    protected static byte[] getAuthTokenOID(Class<? extends TElDCAuthToken> clsRef)
    {
        byte[] result;
        VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();

        // bind the class-specific implementation of the OID getter and call it
        new VirtualClassMethodProcVar(clsRef, "getAuthTokenOID__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
        result = procVar.invoke();
        return result;

    }
    public final void loadFromStream(TElStream stream)
    {
        TElASN1ConstrainedTag tag;
        TElASN1ConstrainedTag tokenSeq;
        tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (tag.loadFromStream(stream, 0) == false)
                throw new EElDCAuthTokenError(4358, "Invalid auth token");
            // A failed load, or anything other than exactly one top-level SEQUENCE, raises error
            // code 4358.
            if ((tag.getCount() != 1) || (tag.getField(0).checkType((byte)(0x30), true) == false))
                throw new EElDCAuthTokenError(4358, "Invalid auth token");
            tokenSeq = (TElASN1ConstrainedTag) (tag.getField(0));
            // The wrapper must hold exactly an OID then a SEQUENCE, and the OID bytes must equal
            // those of the runtime class, so a token saved by a class with a different OID is
            // rejected.
            if ((tokenSeq.getCount() != 2) || (tokenSeq.getField(0).checkType((byte)(0x06), false) == false) || (tokenSeq.getField(1).checkType((byte)(0x30), true) == false) || (SBBufferUtils.compareContent(getAuthTokenOID(getClass()), ((TElASN1SimpleTag) (tokenSeq.getField(0))).getContent()) == false))
                throw new EElDCAuthTokenError(4358, "Invalid auth token");
            loadFromTag((TElASN1ConstrainedTag) (tokenSeq.getField(1)));
        }
        finally
        {
            Object[] tagRef =
            {
                tag
            };
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag) tagRef[0];
        } 

    }
    public final void saveToStream(TElStream stream)
    {
        TElASN1ConstrainedTag tag;
        TElASN1SimpleTag oidTag;
        TElASN1ConstrainedTag contentTag;
        // The tree is built, written to the stream passed in, and then freed.
        tag = new TElASN1ConstrainedTag();
        try
        {
            // Writes the layout loadFromStream checks for: SEQUENCE { OID of this class, SEQUENCE
            // { fields from saveToTag } }.
            tag.setTagId((byte)(0x30));
            oidTag = (TElASN1SimpleTag) (tag.getField(tag.addField(false)));
            oidTag.setTagId((byte)(0x06));
            oidTag.setContent(getAuthTokenOID(getClass()));
            contentTag = (TElASN1ConstrainedTag) (tag.getField(tag.addField(true)));
            contentTag.setTagId((byte)(0x30));
            saveToTag(contentTag);
            tag.saveToStream(stream);
        }
        finally
        {
            Object[] tagRef =
            {
                tag
            };
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag) tagRef[0];
        } 

    }
    public void clear()
    {
        throw new EElAuthenticatorError(4353, "Unsupported operation");
    }

    /**
     * The base token never validates, so every call returns arFailure.
     */
    public TSBAuthResult validate()
    {
        TSBAuthResult result;
        result = TSBAuthResult.arSuccess;
        result = TSBAuthResult.arFailure;
        return result;

    }
    @Override
    public void Destroy() 
    {
        super.Destroy();
    }
    
/**
 * Wraps the reflective call to the OID helper; invoke passes no arguments and casts the returned
 * object to a byte array.
 */
private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
{
    public VirtualClassMethodProcVar()
    {
    }
    public VirtualClassMethodProcVar(TMethod callback)
    {
        super(callback);
    }
    public VirtualClassMethodProcVar(Object owner, String methodName, Class[] argClasses)
    {
        super(owner, methodName, argClasses);
    }
    public final byte[] invoke()
    {
        return (byte[])invokeObjectFunc(new Object[0]);
    }
    
};
public static void fpc_init_typed_consts_helper(){} 
static {fpc_init_typed_consts_helper();}
};
