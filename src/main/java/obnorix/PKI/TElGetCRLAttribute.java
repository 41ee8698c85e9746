/*
 * Holds the CMC GetCRL control attribute, made of the issuer name plus an optional CRL name, time
 * and reason flags, and converts it to and from DER. Absent optional values are marked by the
 * field defaults (null name, OLE date 0.0 time, zero flags), which saveToBuffer uses to decide
 * what to omit. loadFromBuffer walks the elements after the issuer by position, trying a general
 * name first and then a time or reason flags, so the elements must appear in that order. The two
 * name objects are owned by the attribute and freed by Destroy.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBASN1;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBInteger;

// TElGetCRLAttribute
//   CMC GetCRL control attribute
 
public class TElGetCRLAttribute extends TElControlAttribute
{
    
    TElRelativeDistinguishedName FIssuerName = null;
    TElGeneralName FCRLName = null;
    /**
     * OLE date 0.0 is the "no time" marker: saveToBuffer omits the time element whenever FTime
     * equals it, so this exact instant cannot itself be encoded.
     */
    Date FTime = SBDateUtils.dateTimeFromOADate(0.0);
    /**
     * Zero means no reason flags; the element is written only when the value is nonzero.
     */
    int FReasonFlags = 0;

    public void Destroy() 
    {
        if (FIssuerName != null)
        {
            Object[] os = {FIssuerName};
            SBUtils.freeAndNil(os);
            FIssuerName = (TElRelativeDistinguishedName) os[0];
        }
        if (FCRLName != null)
        {
            Object[] os = {FCRLName};
            SBUtils.freeAndNil(os);
            FCRLName = (TElGeneralName) os[0];
        }
        super.Destroy();
    }

    public byte[] getOID() 
    {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_GET_CRL);
    }
    
    public boolean saveToBuffer(byte[] buffer, int bufferOffset, TSBInteger bufferLength) 
    {
        {
            TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
            try
            {
                seq.setTagId((byte)(0x30));
                TElASN1ConstrainedTag subseq = (TElASN1ConstrainedTag)(seq.getField(seq.addField(true)));
                // The issuer name is mandatory: it is always the first element and must be set
                // before saving.
                FIssuerName.saveToTag(subseq);
                if (FCRLName != null)
                {
                    // The CRL name goes into a non-constructed child, which
                    // TElGeneralName.saveToTag fills in.
                    TElASN1SimpleTag tmpTag0 = (TElASN1SimpleTag)(seq.getField(seq.addField(false)));
                    FCRLName.saveToTag(tmpTag0);
                }

                if (!(FTime.equals(SBDateUtils.dateTimeFromOADate(0.0))))
                {
                    {
                        TElASN1SimpleTag tmpTag0 = (TElASN1SimpleTag)(seq.getField(seq.addField(false)));
                        // Header writing is off, so the complete GeneralizedTime encoding from
                        // writeGeneralizedTime supplies the tag and length.
                        tmpTag0.setWriteHeader(false);
                        tmpTag0.setContent(SBASN1.writeGeneralizedTime(FTime));
                    }

                }

                if (FReasonFlags != 0)
                {
                    {
                        TElASN1SimpleTag tmpTag0 = (TElASN1SimpleTag)(seq.getField(seq.addField(false)));
                        tmpTag0.setWriteHeader(false);
                        // Same raw-content approach for the reason flags, whose encoding comes
                        // from SBCMC.writeReasonFlags.
                        tmpTag0.setContent(SBCMC.writeReasonFlags(FReasonFlags));
                    }

                }

                return seq.saveToBuffer(buffer, bufferOffset, bufferLength);
            }
            finally
            {
                Object[] os = {seq};
                SBUtils.freeAndNil(os);
            }
        }
    }

    public void loadFromBuffer(byte[] buffer, int bufferOffset, int bufferLength) 
    {
        TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (!seq.loadFromBuffer(buffer, bufferOffset, bufferLength))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            if ((seq.getCount() != 1) || !(seq.getField(0).getIsConstrained()))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            TElASN1ConstrainedTag body = (TElASN1ConstrainedTag)(seq.getField(0));
            // Allows one to four elements: the issuer name followed by at most three optional
            // ones.
            if ((body.getCount() < 1) || (body.getCount() > 4))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            if (!(body.getField(0).getIsConstrained()))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            TElASN1ConstrainedTag subseq = (TElASN1ConstrainedTag)(body.getField(0));
            FIssuerName = new TElRelativeDistinguishedName();
            if (!FIssuerName.loadFromTag(subseq, false))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            boolean nameRead = false;
            int i = 1;
            // Worked order: for [issuer, name, time, flags], i=1 loads the name, i=2 the time and
            // i=3 the flags. For [issuer, time], if the general-name loader rejects the time
            // element, nameRead is set and the same i=1 element is then read as the time.
            while (body.getCount() > i)
            {
                TElASN1CustomTag tmpTag0 = body.getField(i);
                // The general-name attempt happens only at position 1 and only once: success moves
                // i on, and failure sets nameRead so that the retry of the same position skips
                // this branch.
                if ((i == 1) && !nameRead)
                {
                    FCRLName = new TElGeneralName();
                    if (!FCRLName.loadFromTag(tmpTag0))
                    {
                        // not a CRL name: drop it and re-examine the same field as time or reasons
                        Object[] os = {FCRLName};
                        SBUtils.freeAndNil(os);
                        FCRLName = (TElGeneralName) os[0];
                        nameRead = true;
                        continue;
                    }

                }
                else if (((i == 1) || (i == 2)) && tmpTag0.checkType((byte)(0x18), false))
                    FTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(tmpTag0)).getContent()));
                else if (tmpTag0.checkType((byte)(0x03), false))
                    FReasonFlags = SBCMC.readReasonFlags(((TElASN1SimpleTag)(tmpTag0)).getContent());
                else
                    throw new EElCertificateRequestError("Control attribute values is corrupted");
                i++;
            }

        }
        finally
        {
            // Runs on every exit, including the thrown corruption errors, so the temporary tree is
            // freed on error paths too.
            Object[] os = {seq};
            SBUtils.freeAndNil(os);
        }
   }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Same name-based construction as the encrypted POP attribute: create__fpcvirtualclassmethod__
     * is looked up on the passed class.
     */
    static public TElGetCRLAttribute create(Class<? extends TElControlAttribute> _class_) {
        return new VirtualCreateProcVar(_class_, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
    }

    static public TElGetCRLAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> _class_) {
        return new TElGetCRLAttribute();
    }

    private static final class VirtualCreateProcVar extends FpcBaseProcVarType {
        public VirtualCreateProcVar() {
            super();
        }

        public VirtualCreateProcVar(Object component, String methodName, Class argTypes[]) {
            super(component, methodName, argTypes);
        }

        public VirtualCreateProcVar(TMethod aMethod) {
            super(aMethod);
        }

        public final TElGetCRLAttribute invoke() {
            return (TElGetCRLAttribute) invokeObjectFunc(new Object[0]);
        }
    }

    public final TElGeneralName getCRLName()
    {
        return FCRLName;
    }

    public final TElRelativeDistinguishedName getIssuerName()
    {
        return FIssuerName;
    }

    public final int getReasons()
    {
        return FReasonFlags;
    }

    public final Date getTime()
    {
        return FTime;
    }

    /**
     * The setters keep the passed reference, so a name object set here is freed by Destroy along
     * with the attribute.
     */
    public final void setCRLName(TElGeneralName value)
    {
        FCRLName = value;
    }

    public final void setIssuerName(TElRelativeDistinguishedName value)
    {
        FIssuerName = value;
    }

    public final void setReasons(int value)
    {
        FReasonFlags = value;
    }

    public final void setTime(Date value)
    {
        FTime = value;
    }

}
