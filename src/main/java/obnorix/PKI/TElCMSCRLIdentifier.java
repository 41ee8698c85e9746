/*
 * Holds a CRL reference made of an issuer name, a time and a number, and reads or writes it as an
 * ASN.1 SEQUENCE of an issuer SEQUENCE, a UTCTime (tag 23) and an optional INTEGER. loadFromTag
 * calls clear first, so absent parts fall back to their defaults; the issuer object is owned by
 * this class and freed in Destroy.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElRelativeDistinguishedName;

/** 
     Represents a CRL Identifier object that allows to reference a CRL within CMS.
     */
public class TElCMSCRLIdentifier extends TObject
{
    protected TElRelativeDistinguishedName FIssuer = new TElRelativeDistinguishedName();

    /**
     * Defaults to the date for OLE automation value 0.0; clear restores the same value.
     */
    protected java.util.Date FTime = SBDateUtils.dateTimeFromOADate(0.0);

    protected int FNumber = 0;

    /** 
     The issuer of the CRL.
     */
    public TElRelativeDistinguishedName getIssuer()
    {
        return FIssuer;
    }

    /** 
     The time of the CRL.
     */
    public java.util.Date getTime()
    {
        return FTime;
    }

    public void setTime(java.util.Date value)
    {
        FTime = value;
    }

    /** 
     The number of the CRL.
     */
    public int getNumber()
    {
        return FNumber;
    }

    public void setNumber(int value)
    {
        FNumber = value;
    }

    @Override
    public void Destroy()
    {
        Object[] issuer = {FIssuer};
        SBUtils.freeAndNil(issuer);
        FIssuer = (TElRelativeDistinguishedName) issuer[0];
        super.Destroy();
    }

    /** 
     Clears the CRL Identifier object by resetting all of its fields.
     */
    public final void clear()
    {
        // The issuer object is emptied in place rather than replaced, so an object returned
        // earlier by getIssuer remains the one in use.
        FIssuer.clear();
        FTime = SBDateUtils.dateTimeFromOADate(0.0);
        FNumber = 0;
    }

    protected final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        clear();
        // Accepts 2 or 3 fields; a third field that is not an INTEGER is ignored and FNumber stays
        // 0 from clear.
        if (((tag.getTagId() & 255) != 48) || (tag.getCount() < 2) || (tag.getCount() > 3) || !tag.getField(0).checkType((byte) 48, true) || !tag.getField(1).checkType((byte) 23, false))
            throw new EElCMSError(9220, "Invalid CRL Identifier");
        FIssuer.loadFromTag(((TElASN1ConstrainedTag) tag.getField(0)), false);
        FTime = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) tag.getField(1)).getContent()), false);
        if ((tag.getCount() == 3) && tag.getField(2).checkType((byte) 2, false))
            FNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) tag.getField(2));
    }

    protected final void saveToTag(TElASN1ConstrainedTag tag)
    {
        tag.setTagId((byte) 48);
        TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
        seq.setTagId((byte) 48);
        FIssuer.saveToTag(seq);
        TElASN1SimpleTag simpleTag = (TElASN1SimpleTag) tag.getField(tag.addField(false));
        simpleTag.setTagId((byte) 23);
        simpleTag.setContent(SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(FTime, false)));
        // A number of 0, the default, is still written as an INTEGER; only a negative number
        // leaves the third field out.
        if (FNumber >= 0)
        {
            simpleTag = (TElASN1SimpleTag) tag.getField(tag.addField(false));
            simpleTag.setTagId((byte) 2);
            SBASN1Tree.asn1WriteInteger(simpleTag, FNumber);
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }
}
