package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Read-only integer attribute named "Cryptographic Length", the key length in bits.
 */
public class TElKMIPCryptographicLengthAttribute extends TElKMIPIntegerAttribute
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPCryptographicLengthAttribute()
    {
        this.clear();
        this.FName = "Cryptographic Length";
        this.FReadOnly = true;
    }

    public TElKMIPCryptographicLengthAttribute(int value)
    {
        this();
        this.setValue(value);
    }

    public void setValue(int value)
    {
        this.FValue = value;
    }

    public void saveToNode(TElKMIPNode node, boolean saveName)
    {
        // An unset attribute is refused before anything is added to the node.
        if (!this.isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }
        super.saveToNode(node, saveName);
        // The value is added as an Integer (type 2) Attribute Value after the children written by
        // the base class.
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 2, this.FValue, null));
    }

    public void loadFromNode(TElKMIPNode node)
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
        {
            throw new EElKMIPError("Wrong Tag Name");
        }
        this.clear();
        int valueIdx = this.loadFromBaseNode(node);
        if (valueIdx < 0)
        {
            throw new EElKMIPError("Invalid Attribute");
        }
        this.setValue(node.getChildNode(valueIdx).getValueAsInteger());
        // This check runs after setValue, so a loaded value that leaves the attribute unset is
        // still rejected.
        if (!this.isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
