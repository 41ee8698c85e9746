/*
 * Encodes and decodes a CMC status info control attribute: a SEQUENCE holding an INTEGER status, a
 * SEQUENCE of INTEGER body references, an optional UTF8String status string and then either an
 * INTEGER fail info or a SEQUENCE of pend token and pend time. saveToBuffer builds that tree from
 * the fields and writes it out. loadFromBuffer parses a buffer back into the fields, passing this
 * instance to its static helper methods through a CMCVars293 holder. FHasFailInfo and FHasPendInfo
 * choose the trailing element. The instance frees FPendInfo in Destroy.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElCMCStatusInfoAttribute extends TElControlAttribute
{
int FCMCStatus;
/**
 * Must hold at least one value when saving, or saveToBuffer throws.
 */
int[] FBodyList;
String FStatusString;
boolean FHasFailInfo;
/**
 * Set independently by the setters; saveToBuffer checks FHasFailInfo first, while the readers in
 * loadFromBuffer always set one flag and clear the other.
 */
boolean FHasPendInfo;
int FFailInfo;
/**
 * Stays null until it is set or read; it must be non-null when FHasPendInfo is true at save time.
 */
TElPendInfo FPendInfo;

static {
	fpc_init_typed_consts_helper();
}

public TElCMCStatusInfoAttribute()
{
    FCMCStatus = 0;
    FBodyList = new int[0];
    FStatusString = "";
    FHasFailInfo = false;
    FHasPendInfo = false;
    FFailInfo = 0;
    FPendInfo = null;
}

@Override
public void Destroy()
{
    Object [] temp = new Object[1];
    if (FPendInfo != null)
    {
        temp[0] = FPendInfo;
        SBUtils.freeAndNil(temp);
        FPendInfo = (TElPendInfo)temp[0];
    }
    super.Destroy();
}

public final void setBodyList(int[] Value)
{
    FBodyList = SBBufferUtils.cloneArray(Value);
}

// Dispatches to create__fpcvirtualclassmethod__ of the given class
public static TElCMCStatusInfoAttribute create(Class<? extends TElControlAttribute> entityClass)
{
    __fpc_virtualclassmethod_pv_t313 method = new __fpc_virtualclassmethod_pv_t313();
    new __fpc_virtualclassmethod_pv_t313(entityClass, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class}).fpcDeepCopy(method);
    // The cast in invoke requires the resolved method to return a TElCMCStatusInfoAttribute or
    // null.
    return method.invoke();
}

@Override
public byte[] getOID()
{
    byte[]result = null;
    result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_STATUS_INFO);
    return result;
}

@Override
public boolean saveToBuffer(byte[] Buffer, int Offset, TSBInteger size)
{
    boolean result = false;
    TElASN1ConstrainedTag tag = null;
    TElASN1SimpleTag simple_tag = null;
    // The tree is freed in the finally block on both the normal path and the throwing path.
    tag = TElASN1ConstrainedTag.createInstance();
    try
    {
        tag.setTagId((byte)48);

        simple_tag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
        SBASN1Tree.asn1WriteInteger(simple_tag, FCMCStatus);
        int cnt = FBodyList != null ? FBodyList.length : 0;
        // This check runs after the status INTEGER has been added; the tree is still released by
        // the finally block.
        if (cnt == 0)
            throw new EElCertificateRequestError("BodyList property should contain at least one value");

        TElASN1ConstrainedTag constr_tag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
        constr_tag.setTagId((byte)48);
        int min1 = 0;
        int max1 = (FBodyList != null ? FBodyList.length : 0) - 1;
        int i, j;
        if (max1 >= min1)
        {
            i = min1;
            do
            {
                simple_tag = (TElASN1SimpleTag)constr_tag.getField(constr_tag.addField(false));
                SBASN1Tree.asn1WriteInteger(simple_tag, FBodyList[i]);
                if (i == max1)
                    break;
                i++;
            } while(true);
        }

        // A null or empty status string leaves the element out entirely.
        j = FStatusString != null ? FStatusString.length() : 0;
        if (j > 0)
        {
            simple_tag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
            // The content comes already encoded from SBASN1.writeUTF8String, so the simple tag
            // writes it without adding a header of its own.
            simple_tag.setWriteHeader(false);
            simple_tag.setContent(SBASN1.writeUTF8String(FStatusString));
        }
        // Fail info takes precedence when both flags are true, and neither flag means no trailing
        // element; with status 0, body list {1} and no string or flags, the output is SEQUENCE {
        // INTEGER 0, SEQUENCE { INTEGER 1 } }.
        if (FHasFailInfo)
            SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)tag.getField(tag.addField(false)),
                FFailInfo);
            else
            if (FHasPendInfo)
            {
                // Pend info is written as a SEQUENCE of an OCTET STRING token followed by a
                // GeneralizedTime.
                constr_tag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
                constr_tag.setTagId((byte)48);

                simple_tag = (TElASN1SimpleTag)constr_tag.getField(constr_tag.addField(false));
                simple_tag.setWriteHeader(false);
                simple_tag.setContent(SBASN1.writeOctetString(FPendInfo.getPendToken()));
                
                simple_tag = (TElASN1SimpleTag)constr_tag.getField(constr_tag.addField(false));
                simple_tag.setWriteHeader(false);
                simple_tag.setContent(SBASN1.writeGeneralizedTime(FPendInfo.getPendTime()));
            }

        result = tag.saveToBuffer(Buffer, Offset, size);
        return result;
    }
finally
    {
        Object [] obj = new Object[1];
        obj[0] = tag;
        SBUtils.freeAndNil(obj);
        tag = (TElASN1ConstrainedTag)obj[0];
    }
}

public final void setCMCStatus(int value)
{
    setCMSStatus(value);
}

final void setCMSStatus(int value)
{
    FCMCStatus = value;
}

public final void setFailInfo(int value)
{
    FFailInfo = value;
}

public final void setHasFailInfo(boolean value)
{
    FHasFailInfo = value;
}

public final void setHasPendInfo(boolean value)
{
    FHasPendInfo = value;
}

/**
 * Only the reference is stored, and Destroy later frees the object passed in.
 */
public final void setPendInfo(TElPendInfo value)
{
    FPendInfo = value;
}

public final void setStatusString(String value)
{
    FStatusString = value;
}

public static TElCMCStatusInfoAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> entityClass)
{
    return new TElCMCStatusInfoAttribute();
}

@Override
public void loadFromBuffer(byte[] Buffer, int Offset, int Size)
{
    // nestedVars carries this instance to the static read helpers below.
    CMCVars293 nestedVars = new CMCVars293();
    nestedVars.$self = this;
    TElASN1ConstrainedTag tag = null;
    TElASN1ConstrainedTag constr_tag = null;
    TElASN1ConstrainedTag constr_tag2 = null;
    TElASN1SimpleTag simple_tag = null;
    int i;
    tag = TElASN1ConstrainedTag.createInstance();
    try
    {
        if (tag.loadFromBuffer(Buffer, Offset, Size) == false)
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        // The buffer must decode to exactly one constructed top-level element.
        if (tag.getCount() != 1 || tag.getField(0).getIsConstrained() == false)
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        
        constr_tag = (TElASN1ConstrainedTag)tag.getField(0);
        // At least the status and the body list must be present: the first as a primitive element,
        // the second as a constructed one.
        if (constr_tag.getCount() < 2 || constr_tag.getField(0).getIsConstrained() ||
            constr_tag.getField(1).getIsConstrained() == false)
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        
        simple_tag = (TElASN1SimpleTag)constr_tag.getField(0);
        if (simple_tag.checkType((byte)2, false) == false)
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        
        FCMCStatus = SBASN1Tree.asn1ReadInteger(simple_tag);

        constr_tag2 = (TElASN1ConstrainedTag)constr_tag.getField(1);
        if (constr_tag2.checkType((byte)48, true) == false)
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        
        // The list is resized to the number of children; constructed children are skipped without
        // writing their slot, so children INTEGER 5, SEQUENCE, INTEGER 7 set slots 0 and 2 to 5
        // and 7 and leave slot 1 untouched.
        FBodyList = (int [])system.fpc_setlength_dynarr_generic(FBodyList, 
            new int[constr_tag2.getCount()], false, true);
        int min1 = 0;
        int max1 = constr_tag2.getCount() - 1;
        if (max1 >= min1)
        {
            i = min1;
            do
            {
                if (constr_tag2.getField(i).getIsConstrained())
                {
                    if (i == max1)
                        break;
                    i++;
                    continue;
                }
                simple_tag = (TElASN1SimpleTag)constr_tag2.getField(i);
                FBodyList[i] = SBASN1Tree.asn1ReadInteger(simple_tag);
                if (i == max1)
                    break;
                i++;
            } while(true);
        }
        
        // With only two elements the method returns here, and the status string, fail info and
        // pend info keep the values they had before.
        if (constr_tag.getCount() <= 2)
            return;

        // If the third element is not a UTF8String (tag 12), it is read as the fail or pend
        // choice; otherwise it becomes the status string, and a fourth element is read only when
        // the count is exactly four.
        if (constr_tag.getField(2).checkType((byte)12, false) == false)
        {
            TElASN1CustomTag tag2 = constr_tag.getField(2);
            $loadFromBuffer$804$readOtherStatusInfo(nestedVars, tag2);
        }
        else
        {
            String tempStr = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)constr_tag.getField(2)).getContent());
            FStatusString = tempStr;
            if (constr_tag.getCount() == 4)
                $loadFromBuffer$804$readOtherStatusInfo(nestedVars, constr_tag.getField(3));
        }
    }
finally
    {
        Object [] obj = new Object[1];
        obj[0] = tag;
        SBUtils.freeAndNil(obj);
        tag = (TElASN1ConstrainedTag)obj[0];
    }
}

public final int[] getBodyList()
{
    return FBodyList;
}

public final int getCMCStatus()
{
    return FCMCStatus;
}

public final int getFailInfo()
{
    return FFailInfo;
}

public final boolean getHasFailInfo()
{
    return FHasFailInfo;
}

public final boolean getHasPendInfo()
{
    return FHasPendInfo;
}

public final TElPendInfo getPendInfo()
{
    return FPendInfo;
}

public final String getStatusString()
{
    return FStatusString;
}

public static void fpc_init_typed_consts_helper() { }

/**
 * Reads fail info and marks it as the only trailing choice that is present.
 */
public static final void $loadFromBuffer$804$readFailInfo(CMCVars293 $parentFP, TElASN1SimpleTag simple_tag)
{
	TElCMCStatusInfoAttribute $self = $parentFP.$self;
	$self.FFailInfo = SBASN1Tree.asn1ReadInteger(simple_tag);
	$self.FHasPendInfo = false;
	$self.FHasFailInfo = true;
}

public static final void $loadFromBuffer$804$readPendInfo(CMCVars293 $parentFP, TElASN1ConstrainedTag constr_tag)
{
	TElCMCStatusInfoAttribute $self = $parentFP.$self;
	TElASN1SimpleTag t;
	// The new object is assigned to the field before validation; any failure frees it, resets the
	// field to null and rethrows the error.
	$self.FPendInfo = new TElPendInfo();
	try
	{
		t = (TElASN1SimpleTag)constr_tag.getField(0);
		if (t.checkType((byte)4, false) == false)
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		// The token is the raw OCTET STRING content, and the time is parsed from the
		// GeneralizedTime content turned into a string.
		$self.FPendInfo.FPendToken = t.getContent();
			
		t = (TElASN1SimpleTag)constr_tag.getField(1);
		if (t.checkType((byte)24, false) == false)
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		Date FPendTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(t.getContent()));
		$self.FPendInfo.FPendTime = FPendTime;
		$self.FHasPendInfo = true;
		$self.FHasFailInfo = false;
	}
	catch (Throwable e)
	{
		Object [] obj = new Object[1];
		obj[0] = $self.FPendInfo;
		SBUtils.freeAndNil(obj);
		$self.FPendInfo = (TElPendInfo)obj[0];
		throw e;
	}
}

public static final void $loadFromBuffer$804$readOtherStatusInfo(CMCVars293 $parentFP, TElASN1CustomTag tag2)
{
	// An element that is neither INTEGER nor SEQUENCE is ignored, leaving the fail and pend fields
	// unchanged.
	if (tag2.checkType((byte)2, false))
		$loadFromBuffer$804$readFailInfo($parentFP, (TElASN1SimpleTag)tag2);
	else
		if (tag2.checkType((byte)48, true))
		{
			TElASN1ConstrainedTag constr_tag = (TElASN1ConstrainedTag)tag2;
			// The pend SEQUENCE must have exactly two children, and the first must be an OCTET
			// STRING; readPendInfo checks the second child.
			if (constr_tag.getCount() != 2)
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			else
			if (constr_tag.getField(0).checkType((byte)4, false) == false)
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			else
				$loadFromBuffer$804$readPendInfo($parentFP, constr_tag);
		}
}

/**
 * Procedure-variable wrapper used by create; invoke calls the bound method with no arguments and
 * casts the result.
 */
private static final class __fpc_virtualclassmethod_pv_t313 extends FpcBaseProcVarType
{
	public __fpc_virtualclassmethod_pv_t313() { }

	public __fpc_virtualclassmethod_pv_t313(Object o, String s, Class[] cs)
	{
		super(o, s, cs);
	}

	public __fpc_virtualclassmethod_pv_t313(TMethod method)
	{
		super(method);
	}

	public final TElCMCStatusInfoAttribute invoke()
	{
		return (TElCMCStatusInfoAttribute)invokeObjectFunc(new Object[0]);
	}
}
}
