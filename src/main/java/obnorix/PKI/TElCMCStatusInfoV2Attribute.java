/*
 * Holds the value of a CMC status info v2 control attribute and converts it to and from ASN.1: a
 * top-level SEQUENCE of an INTEGER status, a SEQUENCE of body part references, an optional
 * UTF8String and at most one of fail info, pend info or extended fail info. saveToBuffer builds a
 * temporary tag tree from the fields and writes only the first choice whose Has flag is set,
 * checking HasFailInfo, then HasPendInfo, then HasExtendedFailInfo. loadFromBuffer parses the same
 * layout and passes the trailing field to readOtherStatusInfo, which dispatches to readFailInfo,
 * readPendInfo or readExtendedFailInfo; each of these, on success, sets its own flag and clears
 * the other two. Body part references, pend info and extended fail info objects held in the fields
 * are freed by Destroy.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

/** 
     The CMC Status Info v2 control attribute: a status code, the referenced body parts, an optional status string
     and optional failure, pending or extended failure information.
     */
public class TElCMCStatusInfoV2Attribute extends TElControlAttribute
{
    /**
     * Procedure-variable wrapper whose invoke calls the bound function with an empty argument
     * array and casts the result to TElCMCStatusInfoV2Attribute; create uses it.
     */
    private static final class CreateProcVarType extends FpcBaseProcVarType
    {
        public CreateProcVarType()
        {
            super();
        }

        public CreateProcVarType(Object object, String procedureName, Class[] paramTypes)
        {
            super(object, procedureName, paramTypes);
        }

        public CreateProcVarType(TMethod method)
        {
            super(method);
        }

        public final TElCMCStatusInfoV2Attribute invoke()
        {
            return (TElCMCStatusInfoV2Attribute) invokeObjectFunc(new Object[0]);
        }
    }

    int FCMCStatus = 0;

    /**
     * Holds TElBodyPartReference objects (TElBodyPartID or TElBodyPartPath after a load); the
     * attribute owns every entry and Destroy frees each one.
     */
    ArrayList FBodyList = new ArrayList();

    String FStatusString = "";

    /**
     * The three Has flags pick which optional item saveToBuffer writes; only the read methods keep
     * them exclusive, since the setters assign each flag independently.
     */
    boolean FHasFailInfo = false;

    boolean FHasPendInfo = false;

    boolean FHasExtendedFailInfo = false;

    int FFailInfo = 0;

    /**
     * Must be non-null whenever FHasPendInfo is set, because saveToBuffer reads its token and time
     * in that case; the same holds for FExtendedFailInfo with FHasExtendedFailInfo.
     */
    TElPendInfo FPendInfo = null;

    TElExtendedFailInfo FExtendedFailInfo = null;

    /** 
     Status code.
     */
    public final int getCMCStatus(){
        return FCMCStatus;
    }

    public final void setCMCStatus(int value){
        // Stores through setCMSStatus, which only assigns the field.
        setCMSStatus(value);
    }

    final void setCMSStatus(int value){
        FCMCStatus = value;
    }

    /** 
     Number of body part references.
     */
    public final int getBodyListCount(){
        return FBodyList.getCount();
    }

    /** 
     Optional status string.
     */
    public final String getStatusString(){
        return FStatusString;
    }

    public final void setStatusString(String value){
        FStatusString = value;
    }

    /** 
     Only one of fail information, pending information or extended fail information should be present.
         Returns true if fail information is present. If HasFailInfo is true, then FailInfo is present and its value can be used.
         */
    public final boolean getHasFailInfo(){
        return FHasFailInfo;
    }

    public final void setHasFailInfo(boolean value){
        FHasFailInfo = value;
    }

    /** 
     Integer identifying the failure if HasFailInfo property is true. To use this property set HasFailInfo property to true.
     */
    public final int getFailInfo(){
        return FFailInfo;
    }

    public final void setFailInfo(int value){
        FFailInfo = value;
    }

    /** 
     Only one of fail information, pending information or extended fail information should be present.
         Returns true if pending information is present. If HasPendInfo is true,
         then PendInfo is present and its value can be used.
         */
    public final boolean getHasPendInfo(){
        return FHasPendInfo;
    }

    public final void setHasPendInfo(boolean value){
        FHasPendInfo = value;
    }

    /** 
     Object, storing pending information if HasPendInfo property is true. To use this property set HasPendInfo property to true.
     */
    public final TElPendInfo getPendInfo(){
        return FPendInfo;
    }

    public final void setPendInfo(TElPendInfo value){
        FPendInfo = value;
    }

    /** 
     Only one of fail information, pending information or extended fail information should be present.
         Returns true if extended failure information is present. If HasExtendedFailInfo
         is true, then ExtendedFailInfo is present and its value can be used.
         */
    public final boolean getHasExtendedFailInfo(){
        return FHasExtendedFailInfo;
    }

    public final void setHasExtendedFailInfo(boolean value){
        FHasExtendedFailInfo = value;
    }

    /** 
     Object, storing extended failure information if HasExtendedFailInfo property is true. To use this property set HasExtendedFailInfo property to true.
     */
    public final TElExtendedFailInfo getExtendedFailInfo(){
        return FExtendedFailInfo;
    }

    public final void setExtendedFailInfo(TElExtendedFailInfo value){
        FExtendedFailInfo = value;
    }

    @Override
    public byte[] getOID()
    {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_STATUS_INFO_V2);
    }

    /**
     * Appends value and returns the result of add_2; Destroy later frees every entry, so the
     * caller hands the object over to this attribute.
     */
    public final int addBodyPartReference(TElBodyPartReference value)
    {
        return FBodyList.add_2(value);
    }

    public final void removeBodyPartReferece(int index) throws Exception
    {
        // Valid indexes run from 0 to getBodyListCount() - 1; with 3 entries, index 3 fails
        // because 3 <= 3.
        if ((index < 0) || (FBodyList.getCount() <= index))
            throw new Exception("Index out of range");
        FBodyList.removeAt(index);
    }

    public final TElBodyPartReference getBodyList(int index) throws Exception
    {
        if ((index < 0) || (FBodyList.getCount() <= index))
            throw new Exception("Index out of range");
        return (TElBodyPartReference)(FBodyList.getItem(index));
    }

    @Override
    public void Destroy()
    {
        int last = FBodyList.getCount() - 1;
        for (int i = 0; i <= last; i++)
            SBUtils.freeAndNil(new Object[] {(TElBodyPartReference) FBodyList.getItem(i)});
        // Entries are freed before the list; freeAndNil takes a one-element array so it can clear
        // the slot, and the field is read back from that slot.
        Object[] bodyList = {FBodyList};
        SBUtils.freeAndNil(bodyList);
        FBodyList = (ArrayList) bodyList[0];
        if (FPendInfo != null)
        {
            Object[] pendInfo = {FPendInfo};
            SBUtils.freeAndNil(pendInfo);
            FPendInfo = (TElPendInfo) pendInfo[0];
        }
        if (FExtendedFailInfo != null)
        {
            Object[] extendedFailInfo = {FExtendedFailInfo};
            SBUtils.freeAndNil(extendedFailInfo);
            FExtendedFailInfo = (TElExtendedFailInfo) extendedFailInfo[0];
        }
        // The parent's Destroy runs last, after all owned objects are released.
        super.Destroy();
    }

    /**
     * Serialises into a temporary tree rooted at seq1 and returns the result of seq1.saveToBuffer;
     * seq1 is freed in the finally block even when an exception escapes.
     */
    @Override
    public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size)
    {
        TElASN1ConstrainedTag seq1 = null;
        TElASN1ConstrainedTag seq2 = null;
        TElASN1ConstrainedTag seq3 = null;
        TElASN1SimpleTag tag = null;
        TElASN1SimpleTag tag1 = null;
        int i = 0;
        TObject obj = null;
        seq1 = TElASN1ConstrainedTag.createInstance();
        try
        {
            seq1.setTagId((byte) 48);
            tag = (TElASN1SimpleTag) seq1.getField(seq1.addField(false));
            SBASN1Tree.asn1WriteInteger(tag, FCMCStatus);
            // An empty body list is refused with EElCertificateRequestError before anything is
            // written; the status INTEGER already added is discarded with seq1.
            if (FBodyList.getCount() == 0)
                throw new EElCertificateRequestError("BodyList property should contain at least one value");
            seq2 = (TElASN1ConstrainedTag) seq1.getField(seq1.addField(true));
            seq2.setTagId((byte) 48);
            // An INTEGER is appended for each TElBodyPartID and a nested constructed field for
            // each TElBodyPartPath; an entry of any other class adds nothing.
            for (i = 0; i <= (FBodyList.getCount() - 1); i++)
            {
                obj = ((TObject)FBodyList.getItem(i));
                if (obj instanceof TElBodyPartID)
                {
                    tag = (TElASN1SimpleTag) seq2.getField(seq2.addField(false));
                    ((TElBodyPartID) obj).saveToTag(tag);
                }
                else 
                    if (obj instanceof TElBodyPartPath)
                    {
                        seq3 = (TElASN1ConstrainedTag) seq2.getField(seq2.addField(true));
                        ((TElBodyPartPath) obj).saveToTag(seq3);
                    }
            }
            // An empty or null status string is left out. The tag's own header is switched off
            // because writeUTF8String supplies the complete encoded element.
            if ((FStatusString == null ? 0 : FStatusString.length()) > 0)
            {
                tag = (TElASN1SimpleTag) seq1.getField(seq1.addField(false));
                tag.setWriteHeader(false);
                tag.setContent(SBASN1.writeUTF8String(FStatusString));
            }
            // Only one branch runs: with HasFailInfo and HasPendInfo both true, only the fail info
            // INTEGER is written, and extended fail info is written only when neither of the other
            // two flags is set.
            if (FHasFailInfo)
            {
                tag = (TElASN1SimpleTag) seq1.getField(seq1.addField(false));
                SBASN1Tree.asn1WriteInteger(tag, FFailInfo);
            }
            else 
                if (FHasPendInfo)
                {
                    // Pend info is a SEQUENCE of an OCTET STRING token and then a GeneralizedTime,
                    // each pre-encoded by SBASN1 with the tag header disabled; readPendInfo
                    // expects this order.
                    seq3 = (TElASN1ConstrainedTag) seq1.getField(seq1.addField(true));
                    seq3.setTagId((byte) 48);
                    tag1 = (TElASN1SimpleTag) seq3.getField(seq3.addField(false));
                    tag1.setWriteHeader(false);
                    tag1.setContent(SBASN1.writeOctetString(FPendInfo.getPendToken()));
                    tag1 = (TElASN1SimpleTag) seq3.getField(seq3.addField(false));
                    tag1.setWriteHeader(false);
                    tag1.setContent(SBASN1.writeGeneralizedTime(FPendInfo.getPendTime()));
                }
                else 
                    if (FHasExtendedFailInfo)
                    {
                        // Extended fail info is a SEQUENCE of an OID (tag 6) holding the raw OID
                        // bytes, then the value bytes emitted with no header; readExtendedFailInfo
                        // stores the value's complete encoding, header included, which matches
                        // writing it here as it stands.
                        seq3 = (TElASN1ConstrainedTag) seq1.getField(seq1.addField(true));
                        seq3.setTagId((byte) 48);
                        tag1 = (TElASN1SimpleTag) seq3.getField(seq3.addField(false));
                        tag1.setTagId((byte) 6);
                        tag1.setContent(FExtendedFailInfo.getFailInfoOID());
                        tag1 = (TElASN1SimpleTag) seq3.getField(seq3.addField(false));
                        tag1.setWriteHeader(false);
                        tag1.setContent(FExtendedFailInfo.getFailInfoValue());
                    }
            return seq1.saveToBuffer(buffer, offset, size);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {seq1});
        }
    }

    /**
     * Parses the buffer as one ASN.1 element and fills the fields, throwing
     * EElCertificateRequestError for any layout it rejects; only FBodyList is cleared beforehand,
     * so the status string and the three Has flags keep earlier values when the buffer lacks those
     * parts.
     */
    @Override
    public void loadFromBuffer(byte[] buffer, int offset, int size)
    {
        TElASN1ConstrainedTag seq = null;
        TElASN1ConstrainedTag seq1 = null;
        TElASN1SimpleTag tag = null;
        TElBodyPartID bodyId = null;
        TElBodyPartPath bodyPath = null;
        TElASN1ConstrainedTag tmpTag = null;
        TElASN1CustomTag otherTag = null;
        seq = TElASN1ConstrainedTag.createInstance();
        try
        {
            // The buffer must hold exactly one top-level element, and it must be constructed; the
            // outer SEQUENCE then needs 2 to 4 fields: status, body list and up to two optional
            // items.
            if (!seq.loadFromBuffer(buffer, offset, size) || (seq.getCount() != 1))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            if (!seq.getField(0).getIsConstrained())
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            seq1 = (TElASN1ConstrainedTag) seq.getField(0);
            if (!seq1.checkType((byte) 48, true) || (seq1.getCount() < 2) || (seq1.getCount() > 4))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            if (seq1.getField(0).getIsConstrained())
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            // Field 0 must be a primitive INTEGER (tag 2); it becomes the status code.
            tag = (TElASN1SimpleTag) seq1.getField(0);
            if (!tag.checkType((byte) 2, false))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            FCMCStatus = SBASN1Tree.asn1ReadInteger(tag);
            if (!((TElASN1ConstrainedTag) seq1.getField(1)).getIsConstrained())
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            tmpTag = (TElASN1ConstrainedTag) seq1.getField(1);
            if (!tmpTag.checkType((byte) 48, true))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            // Each body list entry is dispatched by tag: INTEGER becomes a TElBodyPartID, SEQUENCE
            // a TElBodyPartPath, and anything else aborts the load. The local is set to null after
            // adding because the list now owns the object.
            FBodyList.clear();
            for (int i = 0; i <= (tmpTag.getCount() - 1); i++)
                if (!tmpTag.getField(i).checkType((byte) 2, false))
                {
                    if (!tmpTag.getField(i).checkType((byte) 48, true))
                        throw new EElCertificateRequestError("Control attribute values is corrupted");
                    TElASN1ConstrainedTag pathTag = (TElASN1ConstrainedTag) tmpTag.getField(i);
                    bodyPath = new TElBodyPartPath();
                    bodyPath.loadFromTag(pathTag);
                    FBodyList.add_2(bodyPath);
                    bodyPath = null;
                }
                else 
                {
                    tag = (TElASN1SimpleTag) tmpTag.getField(i);
                    bodyId = new TElBodyPartID();
                    bodyId.loadFromTag(tag);
                    FBodyList.add_2(bodyId);
                    bodyId = null;
                }
            // Field 2 is either a UTF8String (tag 12) status string or other status info. When it
            // is other status info, a fourth field is not read, so with 4 fields and fail info in
            // field 2, field 3 is ignored.
            if (seq1.getCount() > 2)
            {
                otherTag = seq1.getField(2);
                boolean hasStatusString = false;
                if (otherTag.checkType((byte) 12, false))
                {
                    FStatusString = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) otherTag).getContent());
                    hasStatusString = true;
                }
                else
                    readOtherStatusInfo(otherTag);
                // the fourth field can only follow a status string
                if (hasStatusString && seq1.getCount() == 4)
                {
                    readOtherStatusInfo(seq1.getField(3));
                }
            }
        }
        finally
        {
            // The parsed tree is freed on every exit, including when an exception is thrown.
            SBUtils.freeAndNil(new Object[] {seq});
        }
    }

    /**
     * Reads the INTEGER fail info and marks it as the only present choice.
     */
    private void readFailInfo(TElASN1SimpleTag failInfoTag)
    {
        FFailInfo = SBASN1Tree.asn1ReadInteger(failInfoTag);
        FHasPendInfo = false;
        FHasFailInfo = true;
        FHasExtendedFailInfo = false;
    }

    /**
     * Replaces FPendInfo with a new object filled from field 0 (OCTET STRING, tag 4) and field 1
     * (GeneralizedTime, tag 24); readOtherStatusInfo has already checked that there are exactly
     * two fields. On any failure the new object is freed, FPendInfo ends null and the error is
     * rethrown; the flags change only after both fields are read.
     */
    private void readPendInfo(TElASN1ConstrainedTag pendInfoTag)
    {
        TElASN1SimpleTag fieldTag = null;

        FPendInfo = new TElPendInfo();
        try
        {
            fieldTag = (TElASN1SimpleTag) pendInfoTag.getField(0);
            if (!fieldTag.checkType((byte) 4, false))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            FPendInfo.FPendToken = fieldTag.getContent();
            fieldTag = (TElASN1SimpleTag) pendInfoTag.getField(1);
            if (!fieldTag.checkType((byte) 24, false))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            // The content bytes are turned into a string and parsed as GeneralizedTime.
            FPendInfo.FPendTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(fieldTag.getContent()));
            FHasPendInfo = true;
            FHasFailInfo = false;
            FHasExtendedFailInfo = false;
        }
        catch (Throwable e)
        {
            Object[] pendInfo = {FPendInfo};
            SBUtils.freeAndNil(pendInfo);
            FPendInfo = (TElPendInfo) pendInfo[0];
            throw e;
        }
    }

    /**
     * Replaces FExtendedFailInfo with a new object: field 0 must be an OID whose content becomes
     * FailInfoOID, and field 1, whatever its type, is serialised whole as FailInfoValue. As in
     * readPendInfo, a failure frees the new object, leaves the field null and rethrows.
     */
    private void readExtendedFailInfo(TElASN1ConstrainedTag extendedFailInfoTag)
    {
        FExtendedFailInfo = new TElExtendedFailInfo();
        try
        {
            TElASN1SimpleTag oidTag = (TElASN1SimpleTag) extendedFailInfoTag.getField(0);
            if (!oidTag.checkType((byte) 6, false))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            FExtendedFailInfo.setFailInfoOID(oidTag.getContent());
            TElASN1CustomTag valueTag = extendedFailInfoTag.getField(1);
            byte[][] tmpValue = new byte[][] {new byte[0]};
            int[] tmpValueSize = new int[] {0};
            // the first call only reports the required size
            valueTag.saveToBuffer(tmpValue, 0, tmpValueSize);
            // The array is sized from the reported length, filled by the second call, then trimmed
            // to the length that call reports; the byte[][] and int[] wrappers act as in/out slots
            // for the buffer and its size.
            tmpValue[0] = (byte[]) system.fpc_setlength_dynarr_generic(tmpValue[0], new byte[tmpValueSize[0]], false, true);
            valueTag.saveToBuffer(tmpValue, 0, tmpValueSize);
            tmpValue[0] = (byte[]) system.fpc_setlength_dynarr_generic(tmpValue[0], new byte[tmpValueSize[0]], false, true);
            FExtendedFailInfo.setFailInfoValue(tmpValue[0]);
            SBUtils.releaseArray(tmpValue);
            FHasPendInfo = false;
            FHasFailInfo = false;
            FHasExtendedFailInfo = true;
        }
        catch (Throwable e)
        {
            Object[] extendedFailInfo = {FExtendedFailInfo};
            SBUtils.freeAndNil(extendedFailInfo);
            FExtendedFailInfo = (TElExtendedFailInfo) extendedFailInfo[0];
            throw e;
        }
    }

    /**
     * An INTEGER is fail info; a SEQUENCE must have exactly two fields and is pend info when its
     * first field is an OCTET STRING, or extended fail info when it is an OID; anything else in a
     * SEQUENCE fails the load. A field of any other type is passed over without error.
     */
    private void readOtherStatusInfo(TElASN1CustomTag otherTag)
    {
        if (otherTag.checkType((byte) 2, false))
        {
            readFailInfo((TElASN1SimpleTag) otherTag);
        }
        else 
            if (otherTag.checkType((byte) 48, true))
            {
                TElASN1ConstrainedTag seqTag = (TElASN1ConstrainedTag) otherTag;
                if (seqTag.getCount() != 2)
                    throw new EElCertificateRequestError("Control attribute values is corrupted");
                if (seqTag.getField(0).checkType((byte) 4, false))
                {
                    readPendInfo(seqTag);
                }
                else 
                    if (seqTag.getField(0).checkType((byte) 6, false))
                    {
                        readExtendedFailInfo(seqTag);
                    }
                    else 
                    {
                        throw new EElCertificateRequestError("Control attribute values is corrupted");
                    }
            }
    }

    /**
     * Looks up the class method named create__fpcvirtualclassmethod__ through cls, copies the
     * bound procedure variable into createProcVar and calls it, casting the result to this class.
     */
    public static TElCMCStatusInfoV2Attribute create(Class<? extends TElControlAttribute> cls)
    {
        CreateProcVarType createProcVar = new CreateProcVarType();
        new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(createProcVar);
        return createProcVar.invoke();
    }

    /**
     * Ignores cls and returns a new TElCMCStatusInfoV2Attribute; create reaches it by name.
     */
    public static TElCMCStatusInfoV2Attribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls)
    {
        return new TElCMCStatusInfoV2Attribute();
    }

    /**
     * Has an empty body, so the static initializer below does no further work.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }
}
