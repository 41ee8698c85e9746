/*
 * Specialises the integer attribute for the KMIP State attribute: it is named "State", marked
 * read-only and limited to values 1 to 6. Saving appends the value as an enumeration after the
 * base fields. Loading reads the value through the base attribute parsing and throws on a wrong
 * tag, a missing value, a value out of range or a result that isSet rejects.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPStateAttribute extends TElKMIPIntegerAttribute
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void setValue(int value)
    {
        if (value < 1 || value > 6) /* known states are 1..6 */
            throw new EElKMIPError("Unknown State");

        FValue = value;
    }

    @Override
    public void saveToNode(TElKMIPNode node, boolean saveNameAndStatus)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");

        super.saveToNode(node, saveNameAndStatus);

        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE),
        5 /* enumeration */, FValue, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_STATE)));
    }

    @Override
    public void loadFromNode(TElKMIPNode node)
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
            throw new EElKMIPError("Wrong Tag Name");

        clear();

        // loadFromBaseNode returns the index of the value child, or a negative number when there
        // is none.
        int valueIndex = this.loadFromBaseNode(node);
        if (valueIndex < 0)
            throw new EElKMIPError("Invalid Attribute");

        int value = node.getChildNode(valueIndex).getValueAsInteger();
        if (value < 1 || value > 6) /* known states are 1..6 */
            throw new EElKMIPError("Unknown State");

        setValue(value);

        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");
    }

    public TElKMIPStateAttribute()
    {
        super();

        clear();
        this.FName = "State";
        FReadOnly = true;
    }

    public TElKMIPStateAttribute(int value)
    {
        // setValue runs after the default constructor, so a value outside 1..6 throws here.
        this();

        setValue(value);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
