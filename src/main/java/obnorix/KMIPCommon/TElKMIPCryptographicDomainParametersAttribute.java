/*
 * Holds the read-only Cryptographic Domain Parameters attribute: a Q length and a recommended
 * curve code, each using 0 to mean absent. saveToNode writes the base attribute part, then an
 * Attribute Value structure with a child only for each field greater than 0. loadFromNode clears
 * both fields, finds that structure through loadFromBaseNode and reads the two known children by
 * tag. isSet defers entirely to the base class, so an attribute with neither field set is still
 * written, as an empty Attribute Value structure.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCryptographicDomainParametersAttribute extends TElKMIPAttribute
{
    public static void fpc_init_typed_consts_helper()
    {
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Stored without a range check by setQLength; a zero or negative value is kept but is not
     * written by saveToNode.
     */
    protected int FQLength;

    /**
     * Either 0 after clear or a code in 1..68, since setRecommendedCurve rejects anything else.
     */
    protected int FRecommendedCurve;

    public TElKMIPCryptographicDomainParametersAttribute()
    {
        super();
        this.clear();
        this.FName = "Cryptographic Domain Parameters";
        super.FReadOnly = true;
    }

    @Override
    protected void clear()
    {
        super.clear();
        this.FQLength = 0;
        this.FRecommendedCurve = 0;
    }

    @Override
    public boolean isSet()
    {
        boolean result;
        result = super.isSet();
        return result;
    }

    @Override
    public void saveToNode(obnorix.KMIPCommon.TElKMIPNode AAttribute, boolean AAddName)
    {
        if (!this.isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }
        super.saveToNode(AAttribute, AAddName);
        int lvAttrValueLocation = AAttribute.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
        // Example: a Q length of 256 and a curve of 0 produce an Attribute Value with only the
        // QLength child.
        if (FQLength > 0)
        {
            // TTLV type 2: integer
            AAttribute.getChildNode(lvAttrValueLocation).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_QLENGTH), 2, FQLength, null));
        }
        if (FRecommendedCurve > 0)
        {
            // TTLV type 5: enumeration
            AAttribute.getChildNode(lvAttrValueLocation).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE), 5, FRecommendedCurve, null));
        }
    }

    @Override
    public void loadFromNode(obnorix.KMIPCommon.TElKMIPNode AAttribute)
    {
        if (!SBBufferUtils.compareContent(AAttribute.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
        {
            throw new EElKMIPError("Wrong Tag Name");
        }
        // Clearing first means a field missing from the node reads back as 0, so the next save
        // leaves it out.
        this.clear();
        int lvAttributeValueIndex = this.loadFromBaseNode(AAttribute);
        if (lvAttributeValueIndex < 0)
        {
            throw new EElKMIPError("Invalid Attribute");
        }
        TElKMIPNode lvAttributeValueNode = AAttribute.getChildNode(lvAttributeValueIndex);
        int lvHighBound = lvAttributeValueNode.getChildNodesCount() - 1;
        if (lvHighBound >= 0)
        {
            // Children with other tags are skipped without any report; if a tag repeats, the later
            // value overwrites the earlier one.
            for (int i = 0; i <= lvHighBound; i++)
            {
                if (SBBufferUtils.compareContent(lvAttributeValueNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_QLENGTH))
                {
                    this.setQLength(lvAttributeValueNode.getChildNode(i).getValueAsInteger());
                }
                if (SBBufferUtils.compareContent(lvAttributeValueNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE))
                {
                    int lvCurve = lvAttributeValueNode.getChildNode(i).getValueAsInteger();
                    // An out-of-range curve throws at once, and any Q length read earlier stays in
                    // place.
                    if (!((lvCurve >= 1 && lvCurve <= 68)))
                    {
                        throw new EElKMIPError("Unknown Recommended Curve");
                    }
                    this.setRecommendedCurve(lvCurve);
                }
            }
        }
        if (!this.isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    @Override
    public void assign(TElKMIPAttribute ASource)
    {
        if (!(ASource instanceof TElKMIPCryptographicDomainParametersAttribute))
        {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(ASource);
        // Both fields are read through the source's getters after the base copy, with no range
        // check on them.
        this.FQLength = ((TElKMIPCryptographicDomainParametersAttribute)ASource).getQLength();
        this.FRecommendedCurve = ((TElKMIPCryptographicDomainParametersAttribute)(ASource)).getRecommendedCurve();
    }

    public final void setRecommendedCurve(int Value)
    {
        // known curve codes are 1..68
        if (!((Value >= 1 && Value <= 68)))
        {
            throw new EElKMIPError("Unknown Recommended Curve");
        }
        FRecommendedCurve = Value;
    }

    @Override
    public boolean isSupportedObject(int AVariant)
    {
        // True only for variants 3, 4, 5 and 9; any other variant gives false.
        boolean result = false;
        switch (AVariant)
        {
            case 3:
            case 4:
            case 5:
            case 9:
            {
                result = true;
                break;
            }
            
        }
        return result;
    }

    public final void setQLength(int Value)
    {
        FQLength = Value;
    }

    public int getQLength()
    {
        return FQLength;
    }


    public int getRecommendedCurve()
    {
        return FRecommendedCurve;
    }

}
