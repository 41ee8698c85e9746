/*
 * Represents the Name attribute: a name string plus a name type limited to 1 or 2, with the base
 * FMultiple flag turned on. Values come from the constructors, setters, assign or loadFromNode.
 * saveToNode writes them under an attribute-value node after the inherited attribute fields.
 * isSet, which needs a positive type and a non-empty string, is checked before saving and after
 * loading. Unlike the batch items, failures here are thrown as EElKMIPError instead of being
 * recorded.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPNameAttribute extends TElKMIPAttribute {
    /**
     * Zero after clear(), which isSet treats as not set; otherwise 1 or 2 when set through
     * setNameType or loadFromNode.
     */
    protected int FNameType;
    protected String FNameValue;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPNameAttribute() {
        super();
        // The name and multiple flag are assigned after clear() has reset the fields.
        clear();
        FName = "Name";
        FMultiple = true;
    }

    public TElKMIPNameAttribute(String nameValue, int nameType, int index) {
        this();
        // Stored without checks; an empty value keeps isSet false.
        FNameValue = nameValue;
        setNameType(nameType);

        FIndex = index;
    }

    public final void setNameType(int value) {
        // only name types 1 and 2 are accepted
        if ((((value - 1) ^ 0x80000000) >= 0x80000002)) {
            throw new EElKMIPError("Unknown Name Type");
        }
        FNameType = value;
    }

    @Override
    protected void clear() {
        super.clear();
        FNameType = 0;
        FNameValue = "";
    }

    @Override
    public boolean isSet() {
        boolean result = false;
        if (!(super.isSet())) {
            return result;
        }
        // Catches the cleared state, where the type is 0.
        if (FNameType <= 0) {
            return result;
        }
        if ((FNameValue == null ? 0 : FNameValue.length()) != 0) {
            result = true;
        }
        return result;
    }

    @Override
    public void saveToNode(TElKMIPNode node, boolean topLevelAttribute) {
        int attributeChildId;
        if (!isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }
        super.saveToNode(node, topLevelAttribute);
        // The name value is written before the name type, both inside one attribute-value child.
        attributeChildId = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
        node.getChildNode(attributeChildId).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_VALUE), 7, FNameValue));
        node.getChildNode(attributeChildId).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_TYPE), 5, FNameType, null));
    }

    @Override
    public void loadFromNode(TElKMIPNode node) {
        int nodeCount;
        int attributeChildId;
        int i;
        int nameType;
        // Errors here are thrown rather than recorded, so callers such as the batch items'
        // loadFromNode must catch them.
        if (!(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        clear();
        // Returns the index of the attribute-value child, or a negative value when it is absent.
        nodeCount = loadFromBaseNode(node);
        if (nodeCount < 0) {
            throw new EElKMIPError("Invalid Attribute");
        }
        attributeChildId = nodeCount;
        nodeCount = node.getChildNode(attributeChildId).getChildNodesCount() - 1;
        if (nodeCount >= 0) {
            i = -1;
            do {
                i++;
                // Children with other tags are skipped without error, and a repeated tag
                // overwrites the earlier value.
                if (SBBufferUtils.compareContent(node.getChildNode(attributeChildId).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_VALUE)) {
                    FNameValue = node.getChildNode(attributeChildId).getChildNode(i).getValueAsString();
                }

                if (SBBufferUtils.compareContent(node.getChildNode(attributeChildId).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_TYPE)) {
                    nameType = node.getChildNode(attributeChildId).getChildNode(i).getValueAsInteger();
                    // The same unsigned range test as setNameType.
                    if ((((nameType - 1) ^ 0x80000000) >= 0x80000002)) {
                        throw new EElKMIPError("Unknown Name Type");
                    }
                    setNameType(nameType);
                }
            } while (!(nodeCount == i));
        }
        // Both a name value and a valid type must have been found.
        if (!(isSet())) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    @Override
    public void assign(TElKMIPAttribute source) {
        if (!(source instanceof TElKMIPNameAttribute)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(source);
        FNameValue = ((TElKMIPNameAttribute) source).getNameValue();
        // Copied straight into the field, without the range check in setNameType.
        FNameType = ((TElKMIPNameAttribute) source).getNameType();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Properties

    public int getNameType() {
        return FNameType;
    }

    public String getNameValue() {
        return FNameValue;
    }

    public void setNameValue(String value) {
        FNameValue = value;
    }

}
