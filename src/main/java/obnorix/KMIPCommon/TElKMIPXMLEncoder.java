/*
 * Converts trees of TElKMIPNode to and from an XML document, so that KMIP messages can be written
 * and read as XML. The encode methods build a DOM document whose root element comes from
 * internalEncode, which recurses through structure children and writes each leaf's value as a
 * "value" attribute. The decode methods load a DOM and walk it with internalDecode, which rebuilds
 * the node tree and hands Attribute structures to decodeAttribute. Element naming and value
 * formats follow the protected flags, which are read on each call, so a setter affects only later
 * encodes and decodes. Both byte-array overloads wrap the stream overloads through a temporary
 * memory stream.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElKMIPXMLEncoder extends TElKMIPEncoder
{
    /**
     * When true, every element is named TTLV, with the tag bytes in a tag attribute after a 0x
     * prefix and the readable name in a name attribute. When false, the element itself is named
     * after the tag.
     */
    protected boolean FUseTTLVTag = false;

    /**
     * When false, enumeration values are written as 0x followed by the four big-endian bytes of
     * the value; when true, as the text from getEnumAsText. Decoding does not read this flag.
     */
    protected boolean FEnumsAsText = false;

    /**
     * Same choice for integer masks, with the text form from getMaskAsText using a space
     * separator. Decoding does not read this flag.
     */
    protected boolean FMasksAsText = false;
    /**
     * Structures normally omit the type attribute, and this forces it out; it is used only when
     * encoding, while decoding reads the type attribute in every case.
     */
    protected boolean FShowStructure = false;
    /**
     * Passed to getEnumValue whenever an enumeration value is decoded; it is the only flag that is
     * on by default.
     */
    protected boolean FEnumerationLiberalMode = true;
    public TElKMIPXMLEncoder()
    {
        super();
    }

    @Override
    public void encode(TElKMIPNode node, TElStream stream)
    {
        // Dump output is produced only when a dumper is installed and its level ordinal is
        // nonzero; the same check guards every dump in this class.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", "Input Node:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", node);
        }
        // The document is local to this call and is freed in the finally block even if encoding or
        // saving throws.
        TElXMLDOMDocument doc = new TElXMLDOMDocument();
        try
        {
            // The whole tree becomes one root element, and because internalEncode recurses, a deep
            // node tree means equally deep recursion.
            doc.appendChild(internalEncode(node, doc));
            doc.saveToStream(stream);
        }
        finally
        {
            // freeAndNil takes a one-element array so it can clear the reference, and the cleared
            // value is copied back into the local.
            Object[] docRef = {doc};
            SBUtils.freeAndNil(docRef);
            doc = (TElXMLDOMDocument)docRef[0];
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", stream);
        }
    }

    @Override
    public void encode(TElKMIPNode node, byte[][] outBuffer)
    {
        // Encodes into a scratch memory stream first because the output size is known only after
        // saving.
        TElMemoryStream mem = new TElMemoryStream();
        try
        {
            encode(node, mem);
            // outBuffer is a one-element holder: element zero is resized to exactly the stream
            // size, so any earlier contents are replaced.
            outBuffer[0] = (byte[])system.fpc_setlength_dynarr_generic(outBuffer[0], new byte[(int)(SBStreams.streamSize(mem))], false, true);
            // Rewinds so the read starts at the first byte written rather than at the current
            // position.
            mem.setPosition(0L);
            // The length guard covers a null array; with an empty stream the array has length zero
            // and nothing is read.
            mem.read(outBuffer[0], 0, outBuffer[0] == null ? 0 : outBuffer[0].length);
        }
        finally
        {
            Object[] memRef = {mem};
            SBUtils.freeAndNil(memRef);
            mem = (TElMemoryStream)memRef[0];
        }
    }

    /**
     * Builds the DOM element for one node and, for structures, for all of its descendants. The
     * name comes from the tag, the type attribute from tagTypeName, and every leaf value goes into
     * a value attribute whose text depends on the type and the flags. For example, an enumeration
     * of value 5 with FEnumsAsText false gets 0x followed by binaryToString of the bytes 00 00 00
     * 05.
     */
    protected final TElXMLDOMElement internalEncode(TElKMIPNode node, TElXMLDOMDocument doc)
    {
        TElXMLDOMElement local_result;
        // Default form: the element is named by camelCase of the tag's registered name.
        if (!FUseTTLVTag)
        {
            local_result = doc.createElement(SBKMIPEncodingCommon.camelCase(SBKMIPEncodingCommon.tagNameByValue(node.getTagName())));
        }		
        else
        {
            local_result = doc.createElement("TTLV");
            String[] tagText = {""};
            // The tag bytes follow a 0x prefix, and getNodeTagName requires exactly that prefix
            // when reading them back.
            system.fpc_unicodestr_concat(tagText, "0x", SBBufferUtils.binaryToString(node.getTagName()));
            local_result.setAttribStrings("tag", tagText[0]);
            local_result.setAttribStrings("name", SBKMIPEncodingCommon.camelCase(SBKMIPEncodingCommon.tagNameByValue(node.getTagName())));
        }		
        // Only structures can lose the type attribute, and only when FShowStructure is off.
        if ((node.getTagType() != 1) || FShowStructure)
            local_result.setAttribStrings("type", SBKMIPEncodingCommon.tagTypeName(node.getTagType()));		
        // A type code with no case here produces an element that carries only its name and type
        // attributes.
        switch (node.getTagType())
        {
            case 1: // structure
            {
                // The loop is skipped when there are no children. The do-while starts at -1 and
                // pre-increments, so it visits indexes 0 to count-1 in order, and decoding appends
                // children back in that same order.
                if (0 <= ((node.getChildNodesCount() - 1)))
                {
                    int i = -1;
                    do
                    {
                        i++;
                        local_result.appendChild(internalEncode(node.getChildNode(i), doc));
                    }
                    while (!(((node.getChildNodesCount() - 1) <= i)));
                }
                break;
            }			
            case 2: // integer, possibly a mask
            {
                // Plain integers use the node's own string form; masks take the 0x form or the
                // text form, as FMasksAsText selects.
                if (!node.getIsMask())
                    local_result.setAttribStrings("value", node.getValueAsString());
                else if (!FMasksAsText)
                {
                    String[] maskText = {""};
                    // The mask is written as 0x followed by the four big-endian bytes of the
                    // value; for example, 3 gives the bytes 00 00 00 03.
                    system.fpc_unicodestr_concat(maskText, "0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())));
                    local_result.setAttribStrings("value", maskText[0]);
                }
                else
                    local_result.setAttribStrings("value", SBKMIPEncodingCommon.getMaskAsText(node.getEnumTagName(), node.getValueAsInteger(), " "));
                break;
            }			
            // types written through their string form
            case 3:
            case 7:
            case 10:
            {
                local_result.setAttribStrings("value", node.getValueAsString());
                break;
            }			
            case 5: // enumeration
            {
                if (!FEnumsAsText)
                {
                    String[] enumText = {""};
                    system.fpc_unicodestr_concat(enumText, "0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())));
                    local_result.setAttribStrings("value", enumText[0]);
                }
                else
                    local_result.setAttribStrings("value", SBKMIPEncodingCommon.getEnumAsText(node.getEnumTagName(), node.getValueAsInteger()));
                break;
            }			
            case 6: // boolean
            {
                // Booleans are written as lowercase true or false, which matches the exact "true"
                // test in internalDecode.
                if (!node.getValueAsBoolean())
                    local_result.setAttribStrings("value", "false");
                else
                    local_result.setAttribStrings("value", "true");
                break;
            }			
            // types written as binary data
            case 4:
            case 8:
            {
                // Binary values go through binaryToString with no 0x prefix, unlike tags, masks
                // and enumerations.
                local_result.setAttribStrings("value", SBBufferUtils.binaryToString(node.getValueAsByteArray()));
                break;
            }			
            case 9: // date-time
            {
                // Date-times use the XML date-time form with seconds, and xmlStringToDateTime
                // parses that form on decode.
                local_result.setAttribStrings("value", SBXMLUtils.dateTimeToXMLString(node.getValueAsDateTime(), TSBXMLDateTimeFormat.xdfDateTimeWithSeconds));
                break;
            }
        }
        return local_result;
    }

    @Override
    public void decode(TElStream stream, TElKMIPNode node)
    {
        // Unlike encode, the input dump here also requires a non-null stream.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (stream != null))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", stream);
        }
        TElXMLDOMDocument doc = new TElXMLDOMDocument();
        try
        {
            // Loading always starts at position zero, so a stream that has already been advanced
            // is still read from its beginning, whatever position the dump above left.
            stream.setPosition(0L);
            doc.loadFromStream(stream);
            // The document root fills the caller's node directly, and its descendants become new
            // child nodes.
            internalDecode(doc.getDocumentElement(), node);
        }
        finally
        {
            Object[] docRef = {doc};
            SBUtils.freeAndNil(docRef);
            doc = (TElXMLDOMDocument)docRef[0];
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", "Result Node:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", node);
        }
    }

    @Override
    public void decode(byte[] value, TElKMIPNode node)
    {
        TElMemoryStream mem = new TElMemoryStream();
        try
        {
            // Copies the bytes into a memory stream so that the stream overload does the work; a
            // null array writes nothing and leaves the stream empty.
            mem.write(value, 0, value == null ? 0 : value.length);
            mem.setPosition(0L);
            decode(mem, node);
        }
        finally
        {
            Object[] memRef = {mem};
            SBUtils.freeAndNil(memRef);
            mem = (TElMemoryStream)memRef[0];
        }
    }

    /**
     * Resolves an element's KMIP tag bytes. A non-TTLV element is looked up by its own name. A
     * TTLV element uses its tag attribute when present, otherwise its name attribute, and throws
     * EElKMIPError if both are empty. tagValueByName is called with true here, unlike the false
     * used in decodeAttribute.
     */
    protected final byte[] getNodeTagName(TElXMLDOMElement elem)
    {
        byte[] local_result;
        // compare_equal returns zero on a match, so this branch runs for every element name other
        // than TTLV.
        if (0 != system.fpc_unicodestr_compare_equal(elem.getNodeName(), "TTLV"))
            local_result = SBKMIPEncodingCommon.tagValueByName(elem.getNodeName(), true);
        else if ((elem.getAttribStrings("tag") == null ? 0 : elem.getAttribStrings("tag").length()) == 0)
        {
            if ((elem.getAttribStrings("name") == null ? 0 : elem.getAttribStrings("name").length()) == 0)
                throw new EElKMIPError("Invalid XML Message");			
            local_result = SBKMIPEncodingCommon.tagValueByName(elem.getAttribStrings("name"), true);
        }		
        else
        {
            String s = elem.getAttribStrings("tag");
            // The prefix must begin at the first character, so a bare "12" or an "x0x12" is
            // rejected.
            if (SBStrUtils.stringIndexOf(s, "0x") != 1)
                throw new EElKMIPError("Invalid XML Message");			
            // Removes the two prefix characters, leaving only the text that stringToBinary
            // converts.
            s = SBStrUtils.stringRemove(s, 1, 2);
            local_result = SBUtils.emptyArray();
            int[] local_result_length = new int[1];
            int[] local_result_length_1 = new int[1];
            local_result_length_1[0] = 0;
            // Two-pass conversion: given a zero length, the first call leaves the needed size in
            // the length cell and the array is sized to it. The second call fills the array and
            // sets the real length, and the final resize trims any slack.
            SBBufferUtils.stringToBinary(s, local_result, local_result_length_1);
            local_result = (byte[])system.fpc_setlength_dynarr_generic(local_result, new byte[local_result_length_1[0]], false, true);
            local_result_length[0] = local_result_length_1[0];
            SBBufferUtils.stringToBinary(s, local_result, local_result_length);
            local_result = (byte[])system.fpc_setlength_dynarr_generic(local_result, new byte[local_result_length[0]], false, true);
        }
        return local_result;
    }

    /**
     * Decodes an Attribute structure, whose value can only be read once its name is known. Each
     * child element becomes a child node of tag: the name is stored as a string and resolved into
     * tName, the index is stored as an integer, and the value node gets only its tag and type in
     * the loop. The value element's index p is kept so the value is decoded after the loop, once
     * tName is set, wherever the name element appeared. Children with other tags get a tag name
     * and nothing more.
     */
    protected final void decodeAttribute(TElXMLDOMElement node, TElKMIPNode tag)
    {
        byte[] tName = SBUtils.emptyArray();
        // i does double duty: it first holds the last index for the empty-element test, then
        // serves as the loop counter.
        int i = ((node.getChildNodes().getLength() - 1));
        int p = -1;
        int nameNodeIndex = -1;
        int valNodeIndex = -1;
        if (0 <= i)
        {
            i = -1;
            do
            {
                i++;
                // Text and other non-element children are skipped and add no node.
                if (node.getChildNodes().getItem(i) instanceof TElXMLDOMElement)
                {
                    nameNodeIndex = tag.addChildNode(null);
                    tag.getChildNode(nameNodeIndex).setTagName(getNodeTagName(((TElXMLDOMElement)node.getChildNodes().getItem(i))));
                    if (SBBufferUtils.compareContent(tag.getChildNode(nameNodeIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))
                    {
                        tag.getChildNode(nameNodeIndex).setTagType(7);
                        tag.getChildNode(nameNodeIndex).setValueAsString(((TElXMLDOMElement)node.getChildNodes().getItem(i)).getAttribStrings("value"));
                        // If tagValueByName cannot resolve the attribute name, the exception is
                        // swallowed and tName stays empty; whether that matters is decided after
                        // the loop.
                        try
                        {
                            tName = SBKMIPEncodingCommon.tagValueByName(tag.getChildNode(nameNodeIndex).getValueAsString(), false);
                        }
                        catch (Throwable e)
                        {
                        }
                    }
                    else
                    {
                        if (SBBufferUtils.compareContent(tag.getChildNode(nameNodeIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX))
                        {
                            tag.getChildNode(nameNodeIndex).setTagType(2);
                            // A missing or non-numeric index becomes 0.
                            tag.getChildNode(nameNodeIndex).setValueAsInteger(SBStrUtils.strToIntDef(((TElXMLDOMElement)node.getChildNodes().getItem(i)).getAttribStrings("value"), 0));
                        }
                        else
                        {
                            if (SBBufferUtils.compareContent(tag.getChildNode(nameNodeIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE))
                            {
                                tag.getChildNode(nameNodeIndex).setTagType(SBKMIPEncodingCommon.tagTypeValue(((TElXMLDOMElement)node.getChildNodes().getItem(i)).getAttribStrings("type")));
                                // If several value elements occur, the last one wins for both
                                // indexes, and the earlier value nodes keep only their tag and
                                // type.
                                valNodeIndex = nameNodeIndex;
                                p = i;
                            }
                        }
                    }
                }
            }
            while (!((i == (node.getChildNodes().getLength() - 1))));
        }
        // Enumerations and masks need the resolved attribute name to turn text into numbers, so an
        // empty tName is rejected for them.
        if (((tName == null ? 0 : tName.length) == 0) && (tag.getChildNode(valNodeIndex).getIsMask() || (tag.getChildNode(valNodeIndex).getTagType() == 5)))
            throw new EElKMIPError("Invalid XML Message");		
        // Nothing more is done when no value element was found.
        if (p >= 0)
        {
            tag.getChildNode(valNodeIndex).setEnumTagName(tName);
            // Other types are decoded by internalDecode on the value element. That call sets the
            // tag name and type again from the element and, for integers, replaces the enum tag
            // name set above with the node's own tag.
            if (!tag.getChildNode(valNodeIndex).getIsMask())
            {
                if (tag.getChildNode(valNodeIndex).getTagType() != 5)
                    internalDecode(((TElXMLDOMElement)node.getChildNodes().getItem(p)), tag.getChildNode(valNodeIndex));
                else
                    tag.getChildNode(valNodeIndex).setValueAsInteger(SBKMIPEncodingCommon.getEnumValue(tName, ((TElXMLDOMElement)node.getChildNodes().getItem(p)).getAttribStrings("value"), FEnumerationLiberalMode, true));
            }
            else
                tag.getChildNode(valNodeIndex).setValueAsInteger(SBKMIPEncodingCommon.getMaskValue(tName, ((TElXMLDOMElement)node.getChildNodes().getItem(p)).getAttribStrings("value"), " "));
        }
    }

    /**
     * Fills tag from one element and, for structures, recursively from its child elements,
     * reversing internalEncode. The tag name and type are set first because the value branches
     * depend on both: the type picks the branch, and the tag serves as the enumeration or mask
     * lookup key.
     */
    protected final void internalDecode(TElXMLDOMElement node, TElKMIPNode tag)
    {
        byte[] nData = SBUtils.emptyArray();
        tag.setTagName(getNodeTagName(node));
        tag.setTagType(SBKMIPEncodingCommon.tagTypeValue(node.getAttribStrings("type")));
        switch (tag.getTagType())
        {
            case 1: // structure
            {
                // Attribute structures go to decodeAttribute, because the meaning of their value
                // depends on a sibling element.
                if (!SBBufferUtils.compareContent(tag.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
                {
                    if (0 <= ((node.getChildNodes().getLength() - 1)))
                    {
                        int i = -1;
                        do
                        {
                            i++;
                            // Each element child gets a freshly added node and is decoded into it;
                            // non-element children add nothing.
                            if (node.getChildNodes().getItem(i) instanceof TElXMLDOMElement)
                                internalDecode(((TElXMLDOMElement)node.getChildNodes().getItem(i)), tag.getChildNode(tag.addChildNode(null)));
                        }
                        while (!(((node.getChildNodes().getLength() - 1) <= i)));
                    }
                }
                else
                    decodeAttribute(node, tag);
                break;
            }			
            case 2: // integer, possibly a mask
            {
                // The node's own tag becomes its mask lookup key, and it is set before the mask
                // test that follows.
                tag.setEnumTagName(tag.getTagName());
                // strToIntDef turns a missing or malformed value into 0 rather than failing; masks
                // go to getMaskValue with the same space separator that getMaskAsText uses on
                // encode.
                if (!tag.getIsMask())
                    tag.setValueAsInteger(SBStrUtils.strToIntDef(node.getAttribStrings("value"), 0));
                else
                    tag.setValueAsInteger(SBKMIPEncodingCommon.getMaskValue(tag.getEnumTagName(), node.getAttribStrings("value"), " "));
                break;
            }			
            // types read through their string form
            case 3:
            case 7:
            case 10:
            {
                tag.setValueAsString(node.getAttribStrings("value"));
                break;
            }			
            case 5: // enumeration
            {
                tag.setEnumTagName(tag.getTagName());
                // Enumerations are read with the node's own tag as the lookup key, and
                // FEnumerationLiberalMode is passed through to getEnumValue.
                tag.setValueAsInteger(SBKMIPEncodingCommon.getEnumValue(tag.getEnumTagName(), node.getAttribStrings("value"), FEnumerationLiberalMode, true));
                break;
            }			
            case 6: // boolean
            {
                // Any value other than one equal to "true" per stringEquals yields false.
                if (!SBStrUtils.stringEquals(node.getAttribStrings("value"), "true"))
                    tag.setValueAsBoolean(false);
                else
                    tag.setValueAsBoolean(true);
                break;
            }			
            // types read as binary data
            case 4:
            case 8:
            {
                String s = node.getAttribStrings("value");
                nData = SBUtils.emptyArray();
                int[] nLength = new int[1];
                int[] nLength_1 = new int[1];
                nLength_1[0] = 0;
                // Same two-pass sizing as for TTLV tags in getNodeTagName; the second call reads
                // the attribute again rather than using s.
                SBBufferUtils.stringToBinary(s, nData, nLength_1);
                nData = (byte[])system.fpc_setlength_dynarr_generic(nData, new byte[nLength_1[0]], false, true);
                nLength[0] = nLength_1[0];
                SBBufferUtils.stringToBinary(node.getAttribStrings("value"), nData, nLength);
                nData = (byte[])system.fpc_setlength_dynarr_generic(nData, new byte[nLength[0]], false, true);
                tag.setValueAsByteArray(nData);
                break;
            }			
            case 9: // date-time
            {
                tag.setValueAsDateTime(SBXMLUtils.xmlStringToDateTime(node.getAttribStrings("value")));
                break;
            }
        }
    }

    static 
    {
        // Runs the typed-constant initializer once when the class loads; the helper has an empty
        // body.
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper()
    {
    }
    @Override
    public String getContentType()
    {
        // A fixed XML media type that does not depend on any flag.
        return "application/xml";
    }
    /**
     * The getters and setters below only read or store the flags, and a new value takes effect
     * from the next encode or decode call.
     */
    public boolean getEnumerationLiberalMode()
    {
        return FEnumerationLiberalMode;

    }

    public boolean getEnumsAsText()
    {
        return FEnumsAsText;

    }

    public boolean getMasksAsText()
    {
        return FMasksAsText;

    }

    public boolean getShowStructure()
    {
        return FShowStructure;

    }

    public boolean getUseTTLVTag()
    {
        return FUseTTLVTag;

    }

    /**
     * Changing a flag has no effect on trees or documents that were already processed.
     */
    public void setEnumerationLiberalMode(boolean value)
    {
        FEnumerationLiberalMode = value;
    }

    public void setEnumsAsText(boolean value)
    {
        FEnumsAsText = value;
    }

    public void setMasksAsText(boolean value)
    {
        FMasksAsText = value;
    }

    public void setShowStructure(boolean value)
    {
        FShowStructure = value;
    }

    public void setUseTTLVTag(boolean value)
    {
        FUseTTLVTag = value;
    }

}
