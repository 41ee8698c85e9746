/*
 * Represents the read-only Certificate Length attribute, an integer attribute saved to and loaded
 * from TElKMIPNode trees. The base class handles the shared attribute fields and finds the value
 * child. This class writes or reads the integer in that child.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertificateLengthAttribute extends TElKMIPIntegerAttribute 
{
    static 
    {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPCertificateLengthAttribute() 
    {
        this.clear();
        // The name and read-only flag are assigned after clear runs.
        this.FName = "Certificate Length";
        this.FReadOnly = true;
    }

    public TElKMIPCertificateLengthAttribute(int value) 
    {
        this();
        this.setValue(value);
    }

    public void setValue(int value) 
    {
        // Stores the value as given, with no range check.
        this.FValue = value;
    }

    public void saveToNode(TElKMIPNode node, boolean saveName) 
    {
        // An incomplete attribute throws before anything is written to the node.
        if (!this.isSet()) 
        {
            throw new EElKMIPError("Invalid Attribute");
        } 
        else 
        {
            super.saveToNode(node, saveName);
            // The value child is appended after whatever the base class wrote.
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 2, this.FValue, null));
        }
    }

    public void loadFromNode(TElKMIPNode node) 
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) 
        {
            throw new EElKMIPError("Wrong Tag Name");
        } 
        else 
        {
            this.clear();
            // loadFromBaseNode returns the index of the value child, or a negative number when
            // there is none, which throws.
            int valueIdx = this.loadFromBaseNode(node);
            if (valueIdx < 0) 
            {
                throw new EElKMIPError("Invalid Attribute");
            } 
            else 
            {
                this.setValue(node.getChildNode(valueIdx).getValueAsInteger());
                // Completeness is checked again once the value is stored.
                if (!this.isSet()) 
                {
                    throw new EElKMIPError("Invalid Attribute");
                }
            }
        }
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    public boolean isSupportedObject(int objectType) 
    {
        // Only object type 1 supports this attribute; every other type returns false.
        return objectType == 1;
    }
}
