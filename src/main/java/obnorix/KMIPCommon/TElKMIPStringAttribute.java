/*
 * Holds a KMIP attribute whose value is a text string, adding that value to what the base
 * attribute class reads and writes. The value is written as a text-string Attribute Value child
 * after the base fields. It is loaded from the child index that loadFromBaseNode returns. Saving
 * and loading throw when isSet fails or the tag is wrong, and assign throws for a source of
 * another type.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPStringAttribute extends TElKMIPAttribute
{
    protected String FValue;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected void clear()
    {
        super.clear();

        // Empties the value so a later load cannot keep an earlier string.
        FValue = "";
    }

    @Override
    public void saveToNode(TElKMIPNode node, boolean saveNameAndStatus)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");

        super.saveToNode(node, saveNameAndStatus);

        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE),
                7 /* text string */, FValue));
    }

    @Override
    public void loadFromNode(TElKMIPNode node)
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
            throw new EElKMIPError("Wrong Tag Name");

        clear();

        // A negative index means there is no value child, which is treated as an invalid
        // attribute.
        int valueIndex = this.loadFromBaseNode(node);
        if (valueIndex < 0)
            throw new EElKMIPError("Invalid Attribute");

        FValue = node.getChildNode(valueIndex).getValueAsString();

        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");
    }

    @Override
    public void assign(TElKMIPAttribute source)
    {
        if (!(source instanceof TElKMIPStringAttribute))
            throw new EElKMIPError("Invalid type cast");

        // The base fields are copied first, then the string value.
        super.assign(source);

        FValue = ((TElKMIPStringAttribute)source).getValue();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public String getValue()
    {
        return FValue;
    }

    /**
     * No check; any string, including null or empty, is stored as given.
     */
    public void setValue(String value)
    {
        FValue = value;
    }
}
