/*
 * Holds the read-only Cryptographic Algorithm attribute, an integer attribute whose value is
 * limited to codes 1 to 27 by setValue and again when it is loaded. saveToNode writes the base
 * attribute part and then an Attribute Value child encoded as an enumeration. loadFromNode checks
 * the Attribute tag, lets loadFromBaseNode find the value child and validates its integer.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCryptographicAlgorithmAttribute extends TElKMIPIntegerAttribute
{
    public static void fpc_init_typed_consts_helper()
    {
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPCryptographicAlgorithmAttribute()
    {
        super();
        this.clear();
        this.FName = "Cryptographic Algorithm";
        super.FReadOnly = true;
    }

    public TElKMIPCryptographicAlgorithmAttribute(int AAlgorithmName)
    {
        // Chaining to the default constructor sets the name and the read-only flag first; an
        // out-of-range code such as 0 or 28 then makes construction throw.
        this();
        this.setValue(AAlgorithmName);
    }

    @Override
    public void setValue(int AValue)
    {
        // known algorithm codes are 1..27
        if (!((AValue >= 1 && AValue <= 27)))
        {
            throw new EElKMIPError("Unknown Cryptographic Algorithm");
        }
        FValue = AValue;
    }

    @Override
    public void saveToNode(obnorix.KMIPCommon.TElKMIPNode AAttribute, boolean AAddName)
    {
        if (!this.isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }
        super.saveToNode(AAttribute, AAddName);
        // TTLV type 5: enumeration
        AAttribute.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 5, FValue, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)));
    }

    @Override
    public void loadFromNode(obnorix.KMIPCommon.TElKMIPNode AAttribute)
    {
        if (!SBBufferUtils.compareContent(AAttribute.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
        {
            throw new EElKMIPError("Wrong Tag Name");
        }
        this.clear();
        // A negative index means the node has no Attribute Value child, which is treated as
        // invalid.
        int lvAttrValueIndex = this.loadFromBaseNode(AAttribute);
        if (lvAttrValueIndex < 0)
        {
            throw new EElKMIPError("Invalid Attribute");
        }
        int lvValue = AAttribute.getChildNode(lvAttrValueIndex).getValueAsInteger();
        if (!((lvValue >= 1 && lvValue <= 27)))
        {
            throw new EElKMIPError("Unknown Cryptographic Algorithm");
        }
        this.setValue(lvValue);
        if (!this.isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    @Override
    public boolean isSupportedObject(int AVariant)
    {
        // True only for object variants 1 to 5 and 9; any other variant, including 6 to 8, gives
        // false.
        boolean result = false;
        switch (AVariant)
        {
            case 1:
            case 2:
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

}
