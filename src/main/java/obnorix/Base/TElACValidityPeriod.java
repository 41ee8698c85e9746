/*
 * Holds an attribute-certificate validity window as two dates. It converts them to and from an
 * ASN.1 SEQUENCE of exactly two GeneralizedTime values (tag 0x18), with not-before first and
 * not-after second. A new instance starts at the current UTC time and is ten minutes long.
 * loadFromTag replaces both dates, while saveToTag appends two new children to the tag it is
 * given.
 */
package obnorix.Base;

import java.util.Date;

public class TElACValidityPeriod extends TSBBaseObject
{
    protected Date FNotBeforeTime;
    protected Date FNotAfterTime;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        if (!tag.checkType((byte)0x30,true))
            throw new EElAttrCertificateError(37377,"Wrong attribute certificate format");
        // Exactly two children are accepted; fewer or more raise the same format error.
        if (tag.getCount() != 2)
            throw new EElAttrCertificateError(37377,"Wrong attribute certificate format");
        TElASN1SimpleTag sctag = null;
        sctag = (TElASN1SimpleTag)(tag.getField(0));
        if (!sctag.checkType((byte)0x18,false))
            throw new EElAttrCertificateError(37377,"Wrong attribute certificate format");
        // FNotBeforeTime is assigned before the second child is checked, so a failure there leaves
        // the first date already changed.
        FNotBeforeTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(sctag.getContent()));
        sctag = (TElASN1SimpleTag)(tag.getField(1));
        if (!sctag.checkType((byte)0x18,false))
            throw new EElAttrCertificateError(37377,"Wrong attribute certificate format");
        FNotAfterTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(sctag.getContent()));
    }

    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
        TElASN1SimpleTag sctag = null;
        tag.setTagId((byte)0x30);
        // Child order must match loadFromTag: not-before goes into the first appended child and
        // not-after into the second.
        sctag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
        sctag.setTagId((byte)0x18);
        String s = SBDateUtils.dateTimeToGeneralizedTime(FNotBeforeTime);
        sctag.setContent(SBUtils.bytesOfString(s));
        sctag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
        sctag.setTagId((byte)0x18);
        s = SBDateUtils.dateTimeToGeneralizedTime(FNotAfterTime);
        sctag.setContent(SBUtils.bytesOfString(s));
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public Date getNotAfterTime()
    {
        return FNotAfterTime;
    }

    public Date getNotBeforeTime()
    {
        return FNotBeforeTime;
    }

    /**
     * The setters do not check that not-before precedes not-after.
     */
    public void setNotAfterTime(Date value)
    {
        FNotAfterTime = value;
    }

    public void setNotBeforeTime(Date value)
    {
        FNotBeforeTime = value;
    }

    public TElACValidityPeriod()
    {
        // Default window: for example, an instance created at 12:00:00 UTC gets a not-after time
        // of 12:10:00 UTC.
        FNotBeforeTime = SBDateUtils.utcNow();
        FNotAfterTime = SBDateUtils.dateTimeAddMinutes(FNotBeforeTime,10);
    }
}
