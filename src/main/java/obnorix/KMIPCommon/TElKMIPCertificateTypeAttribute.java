/*
 * Certificate Type attribute: an integer attribute that is named and read-only from construction
 * and whose value is limited to certificate types 1 and 2. saveToNode lets the base class write
 * the common attribute parts and then appends the value child. loadFromNode relies on
 * loadFromBaseNode to locate that child and validates its integer the same way setValue does.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertificateTypeAttribute extends TElKMIPIntegerAttribute
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPCertificateTypeAttribute()
    {
        // Reset before the name and read-only flag are set, so the value starts unset.
        clear();
        FName = "Certificate Type";
        FReadOnly = true;
    }

    public TElKMIPCertificateTypeAttribute(int value)
    {
        this();
        setValue(value);
    }

    public void setValue(int value)
    {
        // only the known certificate types (1 and 2) are accepted
        switch (value)
        {
            case 1:
            case 2:
            {
                FValue = value;
            }
            break;
            default:
            {
                throw new EElKMIPError("Unknown Certificate Type");
            }
        }
    }

    public void saveToNode(TElKMIPNode node, boolean template)
    {
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }

        // The base part is written first, and the value child is appended after it.
        super.saveToNode(node, template);
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 5, FValue, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_TYPE)));
    }

    public void loadFromNode(TElKMIPNode node)
    {
        int res;
        int idx;

        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
        {
            throw new EElKMIPError("Wrong Tag Name");
        }

        clear();

        // loadFromBaseNode returns the index of the value child, or a negative number when the
        // base part could not be read.
        idx = loadFromBaseNode(node);
        if (idx < 0)
        {
            throw new EElKMIPError("Invalid Attribute");
        }
        res = node.getChildNode(idx).getValueAsInteger();
        // Checked again here before calling setValue, so an out-of-range number such as 3 is
        // rejected with the same message either way.
        switch (res)
        {
            case 1:
            case 2:
            {
                setValue(res);
            }
            break;
            default:
            {
                throw new EElKMIPError("Unknown Certificate Type");
            }
        }

        if (!isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    public boolean isSupportedObject(int object_type)
    {
        // only certificate objects (type 1) carry this attribute
        return object_type == 1;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
    
}
