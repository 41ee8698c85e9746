/*
 * Converts a tree of KMIP nodes to JSON text and back. Encoding builds one JSON object per node
 * with internalEncode, recursing through structure children, then writes the tree to a byte array
 * or a stream. Decoding parses the JSON and walks it with internalDecode, which fills the caller's
 * node and adds child nodes as it goes. Each node becomes an object with "tag", an optional "name"
 * and "type", and a "value" whose form depends on the tag type and the six flags. Attribute
 * structures go through decodeAttribute, because the attribute name must be resolved before an
 * enumeration or mask value can be read.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPJSONEncoder extends TElKMIPEncoder 
{
    /**
     * When set, "tag" holds the camel-cased tag name and no "name" key is written; when clear,
     * "tag" holds 0x plus the hex of the tag bytes and "name" holds the readable name.
     */
    protected boolean FTagsAsText = false;
    /**
     * When set, enumeration values are written as text from getEnumAsText; this takes priority
     * over FValuesAsHex for enumerations.
     */
    protected boolean FEnumsAsText = false;
    /**
     * When set, mask values are written as names joined by "|"; when clear, masks are always
     * written as four-byte hex, whatever FValuesAsHex says.
     */
    protected boolean FMasksAsText = false;
    /**
     * Switches integer, Int64, non-text enumeration, boolean, date and non-mask values to 0x plus
     * big-endian hex bytes; byte arrays of type 4 are hex either way.
     */
    protected boolean FValuesAsHex = false;
    /**
     * Structures (type 1) get a "type" key only when this is set; every other type always gets
     * one.
     */
    protected boolean FShowStructure = false;
    /**
     * Used only on decode, where it is passed to getEnumValue for every enumeration lookup; it is
     * the only flag that starts out true.
     */
    protected boolean FEnumerationLiberalMode = true;

    /**
     * The encode methods produce, and the decode methods expect, JSON text.
     */
    @Override
    public String getContentType() { return "application/json"; }
    public boolean getEnumerationLiberalMode()  { return FEnumerationLiberalMode; }
    public boolean getEnumsAsText()  { return FEnumsAsText; }
    public boolean getMasksAsText()  { return FMasksAsText; }
    public boolean getShowStructure()  { return FShowStructure; }
    public boolean getTagsAsText()  { return FTagsAsText; }
    public boolean getValuesAsHex()  { return FValuesAsHex; }
    public void setEnumerationLiberalMode(boolean  Value)  { FEnumerationLiberalMode = Value; }
    public void setEnumsAsText(boolean  Value)  { FEnumsAsText = Value; }
    public void setMasksAsText(boolean  Value)  { FMasksAsText = Value; }
    public void setShowStructure(boolean  Value)  { FShowStructure = Value; }
    public void setTagsAsText(boolean  Value)  { FTagsAsText = Value; }
    public void setValuesAsHex(boolean  Value)  { FValuesAsHex = Value; }
    public TElKMIPJSONEncoder()
    {
        super();
        
    }

    /**
     * Builds the JSON object for one node and, for structures, for its whole subtree by calling
     * itself on each child in order. The caller owns the returned object and must free it.
     * hexValue is a one-slot out parameter that fpc_unicodestr_concat fills with "0x" plus the hex
     * text; it is rewritten before every use.
     */
    protected final TElJsonObject internalEncode(TElKMIPNode node)
    {
        TElJsonObject result;
        TElJsonArray childItems;
        String[] hexValue = new String[1];
        hexValue[0] = "";

        result = new TElJsonObject();
        if (!FTagsAsText)
       	{
            system.fpc_unicodestr_concat(hexValue, "0x", SBBufferUtils.binaryToString(node.getTagName()));
            result.setStringValue("tag", hexValue[0]);
            result.setStringValue("name", SBKMIPEncodingCommon.camelCase(SBKMIPEncodingCommon.tagNameByValue(node.getTagName())));
        }
        else
        {
        	result.setStringValue("tag", SBKMIPEncodingCommon.camelCase(SBKMIPEncodingCommon.tagNameByValue(node.getTagName())));
        }
        // An object decoded without a "type" key passes an empty string to tagTypeValue, so output
        // written with FShowStructure off relies on that mapping to read structures back.
        if (!(node.getTagType() == 1) || FShowStructure)
        	result.setStringValue("type", SBKMIPEncodingCommon.tagTypeName(node.getTagType()));
        switch (node.getTagType())
        {
            // Type 10 is read as a 32-bit integer; in hex form 42 becomes 0x plus the hex of the
            // four bytes 00 00 00 2A, which getIntegerValue reads back.
            case 10 :
            {
                if (!FValuesAsHex)
                	result.setStringValue("value", node.getValueAsString());
                else
                {
                	system.fpc_unicodestr_concat(hexValue, "0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())));
                	result.setStringValue("value", hexValue[0]);
                }
                break;
            }
            case 3 :
            {
                if (!FValuesAsHex)
                {
                    // Negative values are also below this bound, so they are always written as
                    // decimal text. For example, 4503599627370496 fails the test and becomes 0x
                    // plus the hex of the bytes 00 10 00 00 00 00 00 00.
                    if (node.getValueAsInt64() < 4503599627370496L)
                    	result.setStringValue("value", node.getValueAsString());
                        // values of 2^52 and above are written as hex
                    else
                    {
                    	system.fpc_unicodestr_concat(hexValue, "0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromInt64BE(node.getValueAsInt64())));
                    	result.setStringValue("value", hexValue[0]);
                    }
                }
                else
                {
                    // Eight bytes are always written, which matches the exact length getInt64Value
                    // requires when reading back.
                    system.fpc_unicodestr_concat(hexValue, "0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromInt64BE(node.getValueAsInt64())));
                	result.setStringValue("value", hexValue[0]);
                }
                break;
            }
            case 4 :
            {
                // Type 4 ignores FValuesAsHex and always carries the 0x prefix; the decoder strips
                // the prefix if it is present.
                system.fpc_unicodestr_concat(hexValue, "0x", SBBufferUtils.binaryToString(node.getValueAsByteArray()));
                result.setStringValue("value", hexValue[0]);
                break;
            }
            case 5 :
            {
                // The first else pairs with the inner test, so FEnumsAsText overrides FValuesAsHex
                // for enumerations.
                if (!FEnumsAsText)
                	if (!FValuesAsHex)
                    	result.setStringValue("value", node.getValueAsString());
                	else
                    {
                        system.fpc_unicodestr_concat(hexValue, "0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())));
                        result.setStringValue("value", hexValue[0]);
                    }
                else
                	result.setStringValue("value", SBKMIPEncodingCommon.getEnumAsText(node.getEnumTagName(), node.getValueAsInteger()));
                break;
            }
            case 6 :
            {
                // In hex form a boolean takes eight bytes, 0 or 1, because the decoder reads it
                // through getInt64Value, which accepts only eight-byte hex; any value other than 1
                // decodes as false.
                if (!FValuesAsHex)
                	if (!node.getValueAsBoolean())
                		result.setStringValue("value", "false");
                	else
                		result.setStringValue("value", "true");
                else
                	if (!node.getValueAsBoolean())
                    {
                        system.fpc_unicodestr_concat(hexValue, "0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromInt64BE((long) 0)));
                        result.setStringValue("value", hexValue[0]);
                    }
                	else
                    {
                        system.fpc_unicodestr_concat(hexValue, "0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromInt64BE((long) 1)));
                        result.setStringValue("value", hexValue[0]);
                    }
                break;
            }
            case 7 :
            {
                result.setStringValue("value", node.getValueAsString());
                break;
            }
            case 8 :
            {
                // Unlike type 4, this hex text has no 0x prefix, and the decoder for type 8 does
                // not strip one.
                result.setStringValue("value", SBBufferUtils.binaryToString(node.getValueAsByteArray()));
                break;
            }
            case 9 :
            {
                // The hex form stores the date as Unix time in eight big-endian bytes, and the
                // decoder turns it back with unixTimeToDateTime.
                if (!FValuesAsHex)
                	result.setStringValue("value", SBDateUtils.dateTimeToISO8601Time(node.getValueAsDateTime(), false));
                else
                {
                    system.fpc_unicodestr_concat(hexValue, "0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromInt64BE(SBDateUtils.dateTimeToUnixTime(node.getValueAsDateTime()))));
                    result.setStringValue("value", hexValue[0]);
                }
                break;
            }
            case 2 :
            {
                // Non-mask integers follow FValuesAsHex, but masks ignore it: they are hex unless
                // FMasksAsText asks for names.
                if (!node.getIsMask())
                	if (!FValuesAsHex)
                    	result.setStringValue("value", node.getValueAsString());
                	else
                    {
                        system.fpc_unicodestr_concat(hexValue, "0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())));
                        result.setStringValue("value", hexValue[0]);
                    }
                else
                    if (!FMasksAsText)
                    {
                        system.fpc_unicodestr_concat(hexValue, "0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())));
                        result.setStringValue("value", hexValue[0]);
                    }
                    else
                        result.setStringValue("value", SBKMIPEncodingCommon.getMaskAsText(node.getEnumTagName(), node.getValueAsInteger(), "|"));
                break;
            }
            case 1 :
            {
                // Children are encoded recursively in index order, so the JSON array keeps the
                // node's child order. The finally block frees the local array even when encoding a
                // child throws.
                childItems = new TElJsonArray();
                try
                {
                    for (int i = 0, stop = node.getChildNodesCount() - 1; i <= stop; i++)
                        childItems.append(internalEncode(node.getChildNode(i)));
                    result.setArray("value", childItems);
                }
                finally
                {
                	Object[] ref = {childItems};
                	SBUtils.freeAndNil(ref);
                	childItems = (TElJsonArray) ref[0];
                }
                break;
            }
        }
        return result;
    }

    /**
     * Parses a 32-bit value from either decimal text or 0x plus exactly four bytes of hex. Any
     * other hex length, or decimal text that strToInt rejects, raises EElKMIPError.
     */
    protected final int getIntegerValue(String value)
    {
        int result;
        byte[] data;
        data = new byte[0];

        // A match at position 1 means the text starts with 0x; stringRemove then drops those two
        // characters, so the remaining text is pure hex.
        if (SBStrUtils.stringIndexOf(value, "0x") == 1)
        {
        	value = SBStrUtils.stringRemove(value, 1, 2);
            // the first call only reports the needed size
            int[] size = new int[] {0};
            SBBufferUtils.stringToBinary(value, data, size);
            // The buffer is sized from the first pass, filled by the second, then trimmed to the
            // byte count actually written. That final count is what the length check below tests.
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[size[0]], false, true);
            SBBufferUtils.stringToBinary(value, data, size);
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[size[0]], false, true);
            // For example, "0x0000002A" yields four bytes that assemble to 42; "0x2A" yields one
            // byte and is rejected. Each byte is masked with 0xff so sign extension cannot spill
            // into the higher bits.
            if (size[0] != 4)
            	throw new EElKMIPError("Invalid integer value");
            else
            	result = (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
        }
        else
        {
        	// Any failure of the decimal parse is logged at error level when the dumper is active,
        	// then replaced with EElKMIPError; the original exception is not passed on.
        	try
            {
                result = SBStrUtils.strToInt(value);
            }
            catch (Throwable e)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "GetIntegerValue", "Invalide integer value: " + value);
                throw new EElKMIPError("Invalid JSON Message");
            }
        }
        return result;
    }

    /**
     * Reads an Int64 value written either as 0x plus exactly eight big-endian bytes or as decimal
     * text.
     */
    protected final long getInt64Value(String value)
    {
        long result;
        byte[] data;

        data = new byte[0];
        if (SBStrUtils.stringIndexOf(value, "0x") == 1)
        {
            value = SBStrUtils.stringRemove(value, 1, 2);
            int[] size = new int[] {0};
            SBBufferUtils.stringToBinary(value, data, size);
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[size[0]], false, true);
            SBBufferUtils.stringToBinary(value, data, size);
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[size[0]], false, true);
            // For example, "0x000000000000002A" gives eight bytes and 42, while "0x2A" throws.
            if (size[0] != 8)
            	throw new EElKMIPError("Invalid integer value");
            else
            	result = SBBufferUtils.getInt64FromByteArrayBE(data, 0);
        }
        else
            try
            {
                // As in getIntegerValue, a parse failure is logged and rethrown as EElKMIPError.
                result = SBStrUtils.strToInt64(value);
            }
            catch (Throwable e)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "GetInt64Value", "Invalide integer value: " + value);
                throw new EElKMIPError("Invalid JSON Message");
            }
        return result;
    }

    /**
     * Returns the tag bytes for a JSON object, read from its "tag" key either as 0x plus hex or as
     * a name that tagValueByName resolves. This accepts both forms the encoder writes, whatever
     * FTagsAsText is. The length of hex tags is not checked here.
     */
    protected final byte[] getNodeTagName(TElJsonObject jsonObject)
    {
        byte[] result;
        String tagString;

        tagString = jsonObject.getStringValue("tag");
        if (SBStrUtils.stringIndexOf(tagString, "0x") == 1)
        {
	        tagString = SBStrUtils.stringRemove(tagString, 1, 2);
            result = new byte[0];
            int[] size = new int[] {0};
            SBBufferUtils.stringToBinary(tagString, result, size);
            result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[size[0]], false, true);
            SBBufferUtils.stringToBinary(tagString, result, size);
            result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[size[0]], false, true);
        }
        else
            result = SBKMIPEncodingCommon.tagValueByName(tagString, true);
        return result;
    }

    /**
     * Decodes an attribute structure. Each array element becomes a new child of node, but only the
     * name, index and value children get a type or value. The value is decoded last because
     * reading an enumeration or mask needs the tag resolved from the attribute name, and the name
     * may come after the value in the array.
     */
    protected final void decodeAttribute(TElJsonObject jsonObject, TElKMIPNode node)
    {
        TElJsonArray listOfObjects;
        byte[] childAttrTagName;
        int attrNameNodeIndex, attrValueNodeIndex, attrIndexNodeIndex;
        int newChildPos, attrValueObjectIndex;
        childAttrTagName = SBUtils.emptyArray();
        attrNameNodeIndex = -1;
        attrIndexNodeIndex = -1;
        attrValueNodeIndex = -1;
        attrValueObjectIndex = -1;
        newChildPos = -1;
        listOfObjects = jsonObject.getArray("value");
        for (int i = 0, stop = listOfObjects.getLength() - 1; i <= stop; i++)
        {
            // A child is appended for every element, including ones with other tags; those are
            // left with only their tag name set.
            newChildPos = node.addChildNode(null);
            node.getChildNode(newChildPos).setTagName(getNodeTagName(listOfObjects.getObject(i)));
            if (SBBufferUtils.compareContent(node.getChildNode(newChildPos).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))
            {
                attrNameNodeIndex = newChildPos;
                node.getChildNode(attrNameNodeIndex).setTagType(7);
                node.getChildNode(attrNameNodeIndex).setValueAsString(listOfObjects.getObject(i).getStringValue("value"));
                // A name that tagValueByName cannot resolve is ignored here, which leaves
                // childAttrTagName empty. The check after the loop rejects that case only for
                // enumeration and mask values.
                try
                {
                	childAttrTagName = SBKMIPEncodingCommon.tagValueByName(node.getChildNode(attrNameNodeIndex).getValueAsString(), false);
                }
                catch (Throwable e)
                {
                }
            }
            else
                if (SBBufferUtils.compareContent(node.getChildNode(newChildPos).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX))
                {
                    attrIndexNodeIndex = newChildPos;
                    node.getChildNode(attrIndexNodeIndex).setTagType(2);
                    node.getChildNode(attrIndexNodeIndex).setValueAsInteger(getIntegerValue(listOfObjects.getObject(i).getStringValue("value")));
                }
                else
                    if (SBBufferUtils.compareContent(node.getChildNode(newChildPos).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE))
                    {
                        attrValueNodeIndex = newChildPos;
                        attrValueObjectIndex = i;
                        // Only the type is set now; attrValueObjectIndex records which JSON
                        // element to decode once the name is known. If several value elements
                        // appear, the last one is the one decoded.
                        node.getChildNode(attrValueNodeIndex).setTagType(SBKMIPEncodingCommon.tagTypeValue(listOfObjects.getObject(i).getStringValue("type", "")));
                    }
        }

        // masks and enumerations need the attribute name to resolve to a known tag
        if ((childAttrTagName != null?childAttrTagName.length:0) == 0 && (node.getChildNode(attrValueNodeIndex).getIsMask() || node.getChildNode(attrValueNodeIndex).getTagType() == 5))
            throw new EElKMIPError("Invalid JSON Message");
        // Nothing more happens when the array held no attribute value element.
        if (attrValueObjectIndex >= 0)
        {
            // Plain values are decoded by internalDecode, which sets the tag name and type again
            // from the JSON object. Enumerations and masks are read against the attribute's
            // resolved tag, not against the value node's own tag.
            node.getChildNode(attrValueNodeIndex).setEnumTagName(childAttrTagName);
            if (!node.getChildNode(attrValueNodeIndex).getIsMask())
            	if (node.getChildNode(attrValueNodeIndex).getTagType() != 5)
                	internalDecode(listOfObjects.getObject(attrValueObjectIndex), node.getChildNode(attrValueNodeIndex));
                else
                	node.getChildNode(attrValueNodeIndex).setValueAsInteger(SBKMIPEncodingCommon.getEnumValue(childAttrTagName, listOfObjects.getObject(attrValueObjectIndex).getStringValue("value"), true, FEnumerationLiberalMode));
            else
                node.getChildNode(attrValueNodeIndex).setValueAsInteger(SBKMIPEncodingCommon.getMaskValue(childAttrTagName, listOfObjects.getObject(attrValueObjectIndex).getStringValue("value"), "|"));
        }
    }

    /**
     * Fills node from one JSON object: first its tag name, then its type, then a value parsed
     * according to that type. Structures recurse, adding one child per element of "value".
     * Attribute structures are handed to decodeAttribute. A type code not listed in the switch
     * leaves the node with a tag and type but no value.
     */
    protected final void internalDecode(TElJsonObject jsonObject, TElKMIPNode node)
    {
        byte[] bytesValue;
        String dateValueString;
        String baValue;
        int newPos;
        TElJsonArray jsonArray;
        int[] size;

        bytesValue = new byte[0];
        node.setTagName(getNodeTagName(jsonObject));
        // When the "type" key is missing, the empty default is passed to tagTypeValue, so the
        // node's type depends on that mapping.
        node.setTagType(SBKMIPEncodingCommon.tagTypeValue(jsonObject.getStringValue("type", "")));
        switch (node.getTagType())
        {
            case 10 :
            {
                node.setValueAsInteger(getIntegerValue(jsonObject.getStringValue("value")));
                break;
            }
            case 1 :
            {
                // A structure with no "value" array decodes to a node with no children rather than
                // failing.
                if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
                {
                    jsonArray = jsonObject.getArrayIfExists("value");
                    if (jsonArray != null)
                        for (int i = 0, stop = jsonArray.getLength() - 1; i <= stop; i++)
                        {
                            newPos = node.addChildNode(null);
                            internalDecode(jsonArray.getObject(i), node.getChildNode(newPos));
                        }
                }
                else
                	decodeAttribute(jsonObject, node);
                break;
            }
            case 3 :
            {
                node.setValueAsInt64(getInt64Value(jsonObject.getStringValue("value")));
                break;
            }
            case 4 :
            {
                baValue = jsonObject.getStringValue("value");
                // The 0x prefix is optional here, so hex with or without it gives the same bytes.
                if (SBStrUtils.stringIndexOf(baValue, "0x") == 1)
                    baValue = SBStrUtils.stringRemove(baValue, 1, 2);
                size = new int[] {0};
                SBBufferUtils.stringToBinary(baValue, bytesValue, size);
                bytesValue = (byte[]) system.fpc_setlength_dynarr_generic(bytesValue, new byte[size[0]], false, true);
                SBBufferUtils.stringToBinary(baValue, bytesValue, size);
                node.setValueAsByteArray((byte[]) system.fpc_setlength_dynarr_generic(bytesValue, new byte[size[0]], false, true));
                break;
            }
            case 2 :
            {
                // Integers use their own tag as the enumeration tag, so a mask is resolved against
                // the node's tag; non-mask integers go through getIntegerValue's decimal or
                // four-byte hex rules.
                node.setEnumTagName(node.getTagName());
                if (!node.getIsMask())
                    node.setValueAsInteger(getIntegerValue(jsonObject.getStringValue("value")));
                else
                    node.setValueAsInteger(SBKMIPEncodingCommon.getMaskValue(node.getEnumTagName(), jsonObject.getStringValue("value"), "|"));
                break;
            }
            case 5 :
            {
                // The text is passed straight to getEnumValue together with
                // FEnumerationLiberalMode; this method does no parsing of its own.
                node.setEnumTagName(node.getTagName());
                node.setValueAsInteger(SBKMIPEncodingCommon.getEnumValue(node.getEnumTagName(), jsonObject.getStringValue("value"), true, FEnumerationLiberalMode));
                break;
            }
            case 6 :
            {
                baValue = jsonObject.getStringValue("value");
                // Hex booleans must be eight-byte hex, or getInt64Value throws. Text is true only
                // when it matches "true" through stringEquals; any other text gives false.
                if (SBStrUtils.stringIndexOf(baValue, "0x") == 1)
                	if (getInt64Value(baValue) != 1)
                		node.setValueAsBoolean(false);
                	else
                		node.setValueAsBoolean(true);
                else
                	if (SBStrUtils.stringEquals(baValue, "true"))
                		node.setValueAsBoolean(true);
                	else
                		node.setValueAsBoolean(false);
                break;
            }
            case 7 :
            {
                node.setValueAsString(jsonObject.getStringValue("value"));
                break;
            }
            case 8 :
            {
                // No prefix is stripped, matching the encoder, which writes type 8 hex without 0x.
                baValue = jsonObject.getStringValue("value");
                size = new int[] {0};
                SBBufferUtils.stringToBinary(baValue, bytesValue, size);
                bytesValue = (byte[]) system.fpc_setlength_dynarr_generic(bytesValue, new byte[size[0]], false, true);
                SBBufferUtils.stringToBinary(jsonObject.getStringValue("value"), bytesValue, size);
                node.setValueAsByteArray((byte[]) system.fpc_setlength_dynarr_generic(bytesValue, new byte[size[0]], false, true));
                break;
            }
            case 9 :
            {
                dateValueString = jsonObject.getStringValue("value");
                // A 0x value is read as eight-byte Unix time; anything else is parsed as ISO 8601
                // text.
                if (SBStrUtils.stringIndexOf(dateValueString, "0x") == 1)
                    node.setValueAsDateTime(SBDateUtils.unixTimeToDateTime(getInt64Value(dateValueString)));
                else
                	node.setValueAsDateTime(SBDateUtils.iso8601TimeToDateTime(dateValueString));
                break;
            }
        }
    }

    /**
     * Parses input as JSON text and decodes it into the caller's node, which receives the root tag
     * and all of its children. When the dumper is active, the input is traced before parsing and
     * the resulting node is dumped after decoding.
     */
    @Override
    public void decode(byte[] input, TElKMIPNode node)
    {
        TElJsonObject jsonObject;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", input, 0, input != null?input.length:0);
        }
        jsonObject = new TElJsonObject();
        try
        {
            // If parsing or decoding throws, the finally block still frees the JSON object, and
            // the exception skips the result dump that follows.
            jsonObject.setText(SBUtils.stringOfBytes(input));
            internalDecode(jsonObject, node);
        }
        finally
        {
        	Object[] ref = {jsonObject};
        	SBUtils.freeAndNil(ref);
        	jsonObject = (TElJsonObject) ref[0];
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", "Result:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", node);
        }
    }

    /**
     * Same as the byte-array decode, but the JSON text is read from the stream.
     */
    @Override
    public void decode(TElStream input, TElKMIPNode node)
    {
        TElJsonObject jsonObject;

        // The trace of the input is skipped for a null stream; the read below still runs.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && input != null)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", input);
        }
        jsonObject = new TElJsonObject();
        try
        {
            // streamReadAll consumes the stream, so the stream's position after this call depends
            // on that helper.
            jsonObject.setText(SBUtils.stringOfBytes(SBStreams.streamReadAll(input)));
            internalDecode(jsonObject, node);
        }
        finally
        {
        	Object[] ref = {jsonObject};
        	SBUtils.freeAndNil(ref);
        	jsonObject = (TElJsonObject) ref[0];
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", "Result:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", node);
        }
    }

    /**
     * Encodes node and its subtree into JSON text and stores the bytes in buffer[0], which serves
     * as the out parameter; the previous contents of that slot are replaced.
     */
    @Override
    public void encode(TElKMIPNode node, byte[][] buffer)
    {
        TElJsonObject jsonTree;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode", "Input Node:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode", node);
        }
        // internalEncode runs before the try, so if it throws there is no tree yet to free.
        jsonTree = internalEncode(node);
        try
        {
            // The JSON tree is written as text and converted to bytes; the finally block frees the
            // tree whether or not this succeeds.
            buffer[0] = SBUtils.bytesOfString(jsonTree.write());
        }
        finally
        {
        	Object[] ref = {jsonTree};
        	SBUtils.freeAndNil(ref);
        	jsonTree = (TElJsonObject) ref[0];
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode", buffer[0], 0, buffer[0] != null?buffer[0].length:0);
        }
    }

    /**
     * Delegates to the byte-array encode and writes the resulting bytes to the stream.
     */
    @Override
    public void encode(TElKMIPNode node, TElStream buffer)
    {
        byte[] arr;
        arr = new byte[0];

        try
        {
        	byte[][] arr1 = new byte[1][];
        	arr1[0] = arr;
            // The one-slot array carries the result out of encode, which replaces arr with the
            // encoded bytes.
            encode(node, arr1);
            arr = arr1[0];
            
            SBStreams.streamWrite(buffer, arr);
        }
        finally
        {
        	// The temporary byte array is released whether or not the stream write succeeds.
        	byte[][] arr1 = new byte[1][];
        	arr1[0] = arr;
        	SBUtils.releaseArray(arr1);
        	arr = arr1[0];
        }
    }


    static {
        // The static block only calls fpc_init_typed_consts_helper, whose body is empty, so
        // loading the class sets up no extra state.
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
