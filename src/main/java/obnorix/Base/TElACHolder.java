/*
 * Holder of an attribute certificate, made of up to three optional parts: base certificate id,
 * entity name and object digest info. loadFromTag walks the fields of the given tag and builds the
 * part matching each context tag [0], [1] or [2]. saveToTag writes back only the non-null parts,
 * in that order, each under its context tag. Destroy passes all three parts to freeAndNil, whether
 * they were loaded here or set through the setters.
 */
package obnorix.Base;

public class TElACHolder extends TSBBaseObject
{
	protected TElACIssuerSerial FBaseCertID;
    protected TElGeneralNames FEntityName;
    protected TElACObjectDigestInfo FObjectDigestInfo;


    /**
     * Releases the three parts in field order before the base object; a part that was never set is
     * still passed to freeAndNil.
     */
    public void Destroy()
    {
            Object[] tempObjects_ = new Object[1];
            tempObjects_[0] = FBaseCertID;
            SBUtils.freeAndNil(tempObjects_);
            FBaseCertID = (TElACIssuerSerial) tempObjects_[0];
            tempObjects_[0] = FEntityName;
            SBUtils.freeAndNil(tempObjects_);
            FEntityName = (TElGeneralNames) tempObjects_[0];
            tempObjects_[0] = FObjectDigestInfo;
            SBUtils.freeAndNil(tempObjects_);
            FObjectDigestInfo = (TElACObjectDigestInfo) tempObjects_[0];

            super.Destroy();
    }

    /**
     * Checks only each field's tag id, not the outer tag's own type. An empty tag leaves all three
     * parts as they were, and any tag id other than 0xA0, 0xA1 or 0xA2 throws 37377.
     */
    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        int i;
        TElASN1ConstrainedTag stag;


        for (i = 0; i <= tag.getCount() - 1; i++)
        {
                stag = (TElASN1ConstrainedTag) tag.getField(i);
                switch (stag.getTagId() & 0xFF)
                {
                        case 0xA0:
                            FBaseCertID = new TElACIssuerSerial();
                            try
                            {
                                FBaseCertID.loadFromTag(stag);
                            }
                            catch (Throwable e)
                            {
                                // A part that fails to load is freed and the error is rethrown;
                                // parts loaded from earlier fields stay.
                                Object[] tempObjects_ = new Object[1];
                                tempObjects_[0] = FBaseCertID;
                                SBUtils.freeAndNil(tempObjects_);
				FBaseCertID = (TElACIssuerSerial) tempObjects_[0];
                                throw e;
                            }
                            break;

                        case 0xA0+0x01:
                            FEntityName = new TElGeneralNames();
                            try
                            {
                                FEntityName.loadFromTag(stag, false);
                            }
                            catch (Throwable e)
                            {
                                Object[] tempObjects_1 = new Object[1];
                                tempObjects_1[0] = FEntityName;
                                SBUtils.freeAndNil(tempObjects_1);
				FEntityName = (TElGeneralNames) tempObjects_1[0];
                                throw e;
                            }
                            break;

                        case 0xA0+0x02:
                            FObjectDigestInfo = new TElACObjectDigestInfo();
                            try
                            {
                                FObjectDigestInfo.loadFromTag(stag);
                            }
                            catch (Throwable e)
                            {
                        Object[] tempObjects_2 = new Object[1];
                        tempObjects_2[0] = FObjectDigestInfo;
                        SBUtils.freeAndNil(tempObjects_2);
                        FObjectDigestInfo = (TElACObjectDigestInfo) tempObjects_2[0];
                                throw e;
                            }
                            break;

                        // A field tagged 0x30 or 0xA3, for example, lands here.
                        default:
                            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
                }
        }
    }

    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
        TElASN1ConstrainedTag stag;


        // Fields are added in the fixed order [0], [1], [2], whatever order they were read in.
        tag.setTagId((byte) 0x30);
        if (FBaseCertID != null)
        {
                stag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
                FBaseCertID.saveToTag(stag);
                // The context tag is set after the part saves itself, so any tag id the part's
                // saveToTag writes is replaced.
                stag.setTagId((byte) 0xA0);
        }
        if (FEntityName != null)
        {
                stag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
                FEntityName.saveToTag(stag);
                stag.setTagId((byte) 0xA1);
        }
        if (FObjectDigestInfo != null)
        {
                stag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
                FObjectDigestInfo.saveToTag(stag);
                stag.setTagId((byte) 0xA2);
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElACIssuerSerial getBaseCertID()
    {
        return FBaseCertID;
    }

    public TElGeneralNames getEntityName()
    {
        return FEntityName;
    }

    public TElACObjectDigestInfo getObjectDigestInfo()
    {
        return FObjectDigestInfo;
    }


    /**
     * Assigns the reference; the object passed in is freed by Destroy along with the holder.
     */
    public void setBaseCertID(TElACIssuerSerial value)
    {
        FBaseCertID = value;
    }

    public void setEntityName(TElGeneralNames value)
    {
        FEntityName = value;
    }

    public void setObjectDigestInfo(TElACObjectDigestInfo value)
    {
        FObjectDigestInfo = value;
    }

    static
    {
            TElACHolder.fpc_init_typed_consts_helper();
    }
}
