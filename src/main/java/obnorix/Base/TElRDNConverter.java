/*
 * Converts a relative distinguished name, a list of OID, value and tag entries, to and from one
 * text string such as "/C=US/CN=a b". Two parallel lists map short prefixes to OID bytes; the
 * constructor fills them, and both directions use them to choose between a readable prefix and a
 * dotted OID. saveToDNString escapes values of known OIDs and writes other values as '#' plus the
 * text form of their whole ASN.1 encoding. loadFromDNString splits on unescaped separators,
 * unescapes each value and picks its string tag from the characters it holds. The separator and
 * the leading-separator flag can be set between calls and affect both directions.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElRDNConverter extends TSBBaseObject
{
    /**
     * FPrefixes and FOIDs are parallel: entry k of one belongs to entry k of the other, which
     * addPair keeps by always adding to both. Lookups use indexOf, so when an OID has several
     * prefixes the first one added wins.
     */
    protected TElStringList FPrefixes;
    protected TElByteArrayList FOIDs;
    protected String FSeparator = "/";
    /**
     * When true, saved strings start with the separator, e.g. "/CN=a" instead of "CN=a".
     */
    protected boolean FInsertSeparatorPrefix;
    
    public TElRDNConverter()
    {
        super();
        FPrefixes = new TElStringList();
        FOIDs = new TElByteArrayList();
        FInsertSeparatorPrefix = true;
        // The prefix table has to be filled here, because every lookup in both conversion
        // directions depends on it.
        setupKnownOIDs();
    }
    
    @Override
    public void Destroy()
    {
        // freeAndNil works on an array slot so it can clear the reference; copying the slot back
        // stores that result in the field.
        Object[] TempObj = {FPrefixes};
        SBUtils.freeAndNil(TempObj);
        FPrefixes = (TElStringList )(TempObj[0]);
        
        TempObj = new Object[] {FOIDs};
        SBUtils.freeAndNil(TempObj);
        FOIDs = (TElByteArrayList )(TempObj[0]);
        
        super.Destroy();
    }
    
    /**
     * Adding to both lists in one step is what keeps the indexes of FPrefixes and FOIDs aligned.
     */
    protected final void addPair(String prefix, byte[] oid)
    {
        FPrefixes.add(prefix);
        FOIDs.add(oid);
    }
    
    protected final void setupKnownOIDs()
    {
        // Order matters: for the e-mail and serial number OIDs the first prefix ("E", "SN") is
        // what saving emits, while later aliases such as "emailAddress" are only accepted when
        // loading.
        addPair("C", TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY)); // Country
        addPair("ST", TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE)); // State or province
        addPair("L", TByteArrayConst.assign(SBConstants.SB_CERT_OID_LOCALITY)); // Locality
        addPair("O", TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION)); // Organization
        addPair("OU", TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT)); // Organizational Unit
        addPair("CN", TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME)); // Common Name
        addPair("N", TByteArrayConst.assign(SBConstants.SB_CERT_OID_NAME)); // Name
        addPair("G", TByteArrayConst.assign(SBConstants.SB_CERT_OID_GIVEN_NAME)); // Given Name
        addPair("S", TByteArrayConst.assign(SBConstants.SB_CERT_OID_SURNAME)); // Surname
        addPair("I", TByteArrayConst.assign(SBConstants.SB_CERT_OID_INITIALS)); // Initials
        addPair("T", TByteArrayConst.assign(SBConstants.SB_CERT_OID_TITLE)); // Title
        addPair("E", TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL)); // e-Mail address
        addPair("Email", TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL)); // e-Mail address
        addPair("emailAddress", TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL)); // e-Mail address
        addPair("SN", TByteArrayConst.assign(SBConstants.SB_CERT_OID_SERIAL_NUMBER)); // Serial number
        addPair("serialNumber", TByteArrayConst.assign(SBConstants.SB_CERT_OID_SERIAL_NUMBER)); // Serial number
        addPair("DC", TByteArrayConst.assign(SBConstants.SB_CERT_OID_DOMAIN_COMPONENT)); // domainComponent
    }
    
    /**
     * Builds the string by appending one "prefix=value" part per attribute, with separators only
     * between parts and an optional one in front.
     */
    public final String saveToDNString(TElRelativeDistinguishedName name)
    {
        String result = "";
        String str;
        // With no attributes, the result is just this leading separator or an empty string.
        if (!FInsertSeparatorPrefix)
        	result = "";
        else
        	result = FSeparator;
        for (int i = 0, stop_1 = name.getCount() - 1; i <= stop_1; i++)
        {
            // The index found here decides both how the attribute is named and how its value is
            // written.
            int prefix = FOIDs.indexOf(name.getOID(i));
            if (prefix < 0)
            	str = SBStrUtils.oidToStr(name.getOID(i));
            else
            	str = FPrefixes.getString(prefix);
            byte[] value = name.getValue(i);
            String tmp = "";
            if (prefix < 0)
            {
                // For an OID with no prefix, the value is rebuilt as a simple tag with its
                // original tag id and written as '#' plus binaryToString of the whole encoding,
                // which the '#' branch of loadFromDNString reads back into tag and content.
                TElASN1SimpleTag nc = new TElASN1SimpleTag();
                try
                {
                    nc.setTagId((byte) (name.getTag(i) & 0xFF));
                    nc.setContent(value);
                    byte[][] enc = {new byte[0]};
                    int[] off = {0};
                    // first call only reports the required size
                    nc.saveToBuffer(enc, 0, off);
                    // The buffer is sized to the length the first call reported, so the second
                    // call can write the encoding.
                    enc[0] = (byte[]) system.fpc_setlength_dynarr_generic(enc[0], new byte[off[0]], false, true);
                    nc.saveToBuffer(enc, 0, off);
                    // Trims the buffer to the byte count the second call actually reported.
                    enc[0] = (byte[]) system.fpc_setlength_dynarr_generic(enc[0], new byte[off[0]], false, true);
                    tmp = tmp + "#" + SBBufferUtils.binaryToString(enc[0]);
                }
                finally
                {
                    Object[] TempObj = {nc};
                    SBUtils.freeAndNil(TempObj);
                    nc = (TElASN1SimpleTag )(TempObj[0]);
                }
            }
            else
            {
                // Known OIDs are written as text: the content is decoded according to its tag
                // before escaping.
                tmp = SBASN1Tree.asn1ReadString(value, name.getTag(i) & 0xFF);
                String value2 = "";
                // These count the run of characters with code 32 or less at each end, e.g. "  ab "
                // gives 2 at the start and 1 at the end.
                int trailingSpacesStart = 0;
                int trailingSpacesEnd = 0;
                int len = (tmp == null) ? 0 : tmp.length();
                // Count leading spaces and control characters first
                if (len >= 1)
                {
                    for (int j = 0; j < len; j++)
                    {
                        if (tmp.charAt(j) <= 32) // shall be escaped?
                        // need to escape all leading spaces
                        trailingSpacesStart++;
                        else
                        break;
                    }
                }
                len = (tmp == null) ? 0 : tmp.length();
                if (len >= 1)
                {
                    // If every character is 32 or less, both counts equal the length, and every
                    // character gets hex-escaped below.
                    for (int j = len - 1; j >= 0; j--)
                    {
                        if (tmp.charAt(j) <= 32) // shall be escaped?
                        // need to escape all trailing spaces
                        trailingSpacesEnd++;
                        else
                        break;
                    }
                }
                
                len = (tmp == null) ? 0 : tmp.length();
                if (len >= 1)
                {
                    for (int j = 0, stop_2 = len - 1; j <= stop_2; j++)
                    {
                        int xlatLen = (tmp == null) ? 0 : tmp.length();
                        // A character is written as itself only if it lies outside both end runs
                        // and its code is at least 32. Otherwise it falls to the hex escape, so a
                        // leading space becomes a backslash plus intToHex of 32, while an inner
                        // space stays as it is.
                        if ((j >= trailingSpacesStart) && (xlatLen - (j + 1) >= trailingSpacesEnd) && (tmp.charAt(j) >= 32))
                        {
                            // Only a '#' in first position is escaped, which keeps a text value
                            // apart from the '#' hex form used for OIDs without a prefix.
                            if (j == 0 && tmp.charAt(j) == '#')
                            {
                                value2 = value2 + "\\" + tmp.charAt(j);
                            }
                            else
                            if (tmp.charAt(j) == ',' || tmp.charAt(j) == '=' || tmp.charAt(j) == '+'
                            || tmp.charAt(j) == '<' || tmp.charAt(j) == '>' || tmp.charAt(j) == '\\'
                            || tmp.charAt(j) == ';' || tmp.charAt(j) == '\"' || tmp.charAt(j) == '/')
                            {
                                // These characters, '/' among them, get a backslash, which the
                                // loader's escape check reads back as the literal character.
                                value2 = value2 + "\\" + tmp.charAt(j);
                            }
                            else
                            {
                                value2 = value2 + tmp.charAt(j);
                            }
                        }
                        else
                        {
                            value2 = value2 + "\\" + SBUtils.intToHex(tmp.charAt(j), 2);
                        }
                    }
                }
                // Once its escaped copy is in value2, the decoded string is released before tmp is
                // replaced.
                SBUtils.releaseString(new String[] { tmp });
                tmp = value2;
            }
            str = str + "=" + tmp;
            SBUtils.releaseString(new String[] { tmp });
            // Adds no separator after the last attribute, e.g. C "US" and CN "a b" with the prefix
            // on give "/C=US/CN=a b".
            if (name.getCount() - 1 != i)
            	str = str + FSeparator;
            result = result + str;
        }
        return result;
    }
    
    /**
     * Maps a prefix to its OID bytes by exact position in the table, returning an empty array when
     * the prefix is not found.
     */
    public final byte[] getKnownOIDByName(String prefix)
    {
        int pos = FPrefixes.indexOf(prefix);
        if (pos < 0)
        	return SBUtils.emptyArray();
        else
        	return FOIDs.getItem(pos);
    }
    
    
    
    /**
     * Returns the first prefix registered for the OID, so the e-mail OID gives "E", or "" when the
     * OID is not in the table.
     */
    public final String getNameByKnownOID(byte[] oid)
    {
        int pos = FOIDs.indexOf(oid);
        if (pos < 0)
        	return "";
        else
        	return FPrefixes.getString(pos);
    }
    
    
    
    /**
     * Clears name first, then handles one separator-delimited segment per pass of the outer loop,
     * adding one entry for each segment of the form name=value.
     */
    public final void loadFromDNString(TElRelativeDistinguishedName name, String dn, boolean liberalMode)
    {
        String oid;
        String value;
        String curDNPart;
        String decoded;
        int separator = 1;
        int eqPos;
        int prefixIndex;
        byte[] previousValue;
        int i;
        int hexdigit1;
        int hexdigit2;
        char ch;
        boolean requireOctetString;
        boolean requireUTF8String;
        // previousValue serves as the starting buffer for the size query of stringToBinary and
        // then holds the content read from a '#' value.
        previousValue = new byte[0];
        name.clear();
        curDNPart = dn;
        // The loop goes on while the last search found a separator; the final segment is taken
        // with separator below 1, which ends it.
        while (separator >= 1)
        {
            separator = 1;
            while (true)
            {
                // Positions are 1-based. A match preceded by a backslash is skipped by searching
                // again one place further on, e.g. in "CN=a\/b/O=x" the '/' at 6 is skipped and
                // the one at 8 is used.
                separator = SBStrUtils.stringIndexOf(curDNPart, FSeparator, separator);
                if (separator < 1)
                // No more separators
                break;
                else
                if (separator == 1)
                break;
                else
                if (separator > 1 && curDNPart.charAt(separator - 2) != '\\')
                break;
                
                separator++;
            }
            decoded = "";
            if (separator < 1)
            {
                value = curDNPart;
                curDNPart = "";
            }
            else
            {
                // The segment is everything before the separator; the search resumes on the text
                // after it.
                value = SBStrUtils.stringSubstring(curDNPart, 1, separator - 1);
                curDNPart = SBStrUtils.stringSubstring(curDNPart, separator + 1);
            }
            // Trimming drops surrounding spaces; a segment that is empty after trimming adds
            // nothing.
            value = SBStrUtils.stringTrim(value);
            // Now we have 'part' with exact RDN string
            if (((value == null) ? 0 : value.length()) > 0)
            {
                // Only the first '=' splits name from value, so later '=' characters stay in the
                // value; a segment with none is ignored.
                eqPos = SBStrUtils.stringIndexOf(value, '=');
                if (eqPos < 1)
                {
                    // wrong RDN string, it doesn't contain value, just OID
                }
                else
                {
                    oid = SBStrUtils.stringSubstring(value, 1, eqPos - 1);
                    value = SBStrUtils.stringSubstring(value, eqPos + 1);
                    // The name is matched against the prefix table as it stands; if it is not
                    // found, it is read as dotted OID text instead.
                    prefixIndex = FPrefixes.indexOf(oid);
                    if (prefixIndex >= 0)
                    {
                        // These flags, set from the unescaped characters, choose the string tag at
                        // the end.
                        requireOctetString = false;
                        requireUTF8String = false;
                        // decodedText is decoded up to index textUpTo, with UTF-8 runs of escaped octets read as text
                        String decodedText = "";
                        int textUpTo = 0;
                        // Unescape the value and check it for further processing
                        i = 1;
                        // i is 1-based, so the current character is value.charAt(i - 1).
                        while (((value == null) ? 0 : value.length()) >= i)
                        {
                            if (value.charAt(i - 1) == '\\')
                            {
                                // escaped character! Retrieve
                                if ((((value == null) ? 0 : value.length()) > i) &&
                                    (value.charAt(i) == ',' || value.charAt(i) == '=' || value.charAt(i) == '+' ||
                                    value.charAt(i) == '<' || value.charAt(i) == '>' || value.charAt(i) == '\\' ||
                                    value.charAt(i) == ';' || value.charAt(i) == '\"' || value.charAt(i) == '#' ||
                                    value.charAt(i) == '/'))
                                {
                                    // escaped special character, keep it as is
                                    ch = value.charAt(i);
                                    // The extra i++ together with the one at the end of the loop
                                    // steps past both the backslash and the special character.
                                    decoded = decoded + ch;
                                    i++;
                                }
                                else
                                {
                                    // A digit counts only when hexToDecDigit gives zero or more;
                                    // characters from 256 up are never read as digits.
                                    hexdigit1 = -1;
                                    hexdigit2 = -1;
                                    if ((i + 1 <= ((value == null) ? 0 : value.length())) && (value.charAt(i) < 256))
                                    hexdigit1 = SBMath.hexToDecDigit(value.charAt(i));
                                    if ((i + 2 <= ((value == null) ? 0 : value.length())))
                                    {
                                        if (value.charAt(i + 1) < 256)
                                        {
                                            hexdigit2 = SBMath.hexToDecDigit(value.charAt(i + 1));
                                        }
                                    }
                                    if (hexdigit1 >= 0 || hexdigit2 >= 0)
                                    {
                                        // The two digits form one octet, and i moves past both
                                        // digits.
                                        ch = (char)((hexdigit1 << 4) + hexdigit2);
                                        i += 2;
                                        // A run of escaped octets from 0x80 up is UTF-8 text, e.g. "\C3\A9" yields 'é' (an
                                        // OCTET STRING keeps the octets); where it is no valid UTF-8, each octet stays one char.
                                        String octets = "" + ch;
                                        // Further escapes are taken into the same run while the
                                        // first octet is 0x80 or more and each next escape starts
                                        // with a hex digit of 8 or more. For "\C3\A9" the first
                                        // octet is 0xC3, and the loop adds 0xA9 and moves i by 3.
                                        while ((hexdigit1 >= 8) && (hexdigit2 >= 0) && (i + 3 <= value.length()) && (value.charAt(i) == '\\') && (value.charAt(i + 1) < 256) && (value.charAt(i + 2) < 256) &&
                                            (SBMath.hexToDecDigit(value.charAt(i + 1)) >= 8) && (SBMath.hexToDecDigit(value.charAt(i + 2)) >= 0))
                                        {
                                            octets = octets + (char)((SBMath.hexToDecDigit(value.charAt(i + 1)) << 4) + SBMath.hexToDecDigit(value.charAt(i + 2)));
                                            i += 3;
                                        }
                                        // The octets are kept as one character each unless
                                        // decoding them as UTF-8 and encoding the text back gives
                                        // exactly the same bytes.
                                        String text = SBStrUtils.utf8ToStr(SBUtils.bytesOfString(octets));
                                        if (!SBBufferUtils.compareContent(SBStrUtils.strToUTF8(text), SBUtils.bytesOfString(octets)))
                                            text = octets;
                                        // decoded keeps raw octets for the Printable and Octet
                                        // String cases, while decodedText mirrors decoded up to
                                        // textUpTo with UTF-8 runs turned into text.
                                        decodedText = decodedText + decoded.substring(textUpTo) + text;
                                        decoded = decoded + octets;
                                        textUpTo = decoded.length();
                                        // The flag checks below see the last decoded character, so
                                        // "\C3\A9" giving 'é' (above 127) selects a UTF8String.
                                        ch = text.charAt(text.length() - 1);
                                    }
                                    else
                                    if (i + 1 > ((value == null) ? 0 : value.length()))
                                    {
                                        // this is actually an error
                                        ch = value.charAt(i - 1);
                                        // A backslash at the very end of the value is kept as a
                                        // literal backslash.
                                        decoded = decoded + ch;
                                    }
                                    else
                                    {
                                        // keep the same value
                                        ch = value.charAt(i);
                                        // A backslash before a character that is neither hex nor
                                        // special is dropped and the character is kept.
                                        decoded = decoded + ch;
                                        i++;
                                    }
                                }
                            }
                            else
                            {
                                // no escape, just keep the same
                                ch = value.charAt(i - 1);
                                decoded = decoded + ch;
                            }
                            // Flags only ever turn on; the flags set by any one character decide
                            // the tag for the whole value.
                            if (ch > 127)
                            {
                                requireUTF8String = true;
                            }
                            if ((ch < 32) || (ch == 127))
                            {
                                requireOctetString = true;
                            }
                            i++;
                        }
                        // Tag 4 (OCTET STRING) wins if any control character appeared, otherwise
                        // 12 (UTF8String) if any character was above 127, otherwise 19
                        // (PrintableString). E.g. "Caf\C3\A9" is stored as the UTF-8 bytes of
                        // "Café" with tag 12.
                        if (!requireOctetString)
                        {
                            if (!requireUTF8String)
                            // Require Printable String
                            name.add(FOIDs.getItem(prefixIndex), SBUtils.bytesOfString(decoded), (byte) 19);
                            else
                            // Require UTF8 String
                            name.add(FOIDs.getItem(prefixIndex), SBStrUtils.strToUTF8(decodedText + decoded.substring(textUpTo)), (byte) 12);
                        }
                        else
                        // Require Octet String
                        name.add(FOIDs.getItem(prefixIndex), SBUtils.bytesOfString(decoded), (byte) 4);
                    }
                    else
                    {
                        // With an unknown name, a value starting with '#' holds encoded ASN.1 in
                        // text form; after the '#' is removed it is turned back into bytes and
                        // parsed.
                        if ((((value == null) ? 0 : value.length()) > 0) && (value.charAt(0) == '#'))
                        {
                            value = SBStrUtils.stringRemove(value, 1, 1);
                            int[] size = new int[1];
                            int[] needed = {0};
                            // The first call only reports in needed the size the buffer must have;
                            // the second fills the sized buffer and the last resize trims it to
                            // the byte count reported.
                            SBBufferUtils.stringToBinary(value, previousValue, needed);
                            size[0] = needed[0];
                            byte[] buffer = (byte[]) system.fpc_setlength_dynarr_generic(previousValue, new byte[needed[0]], false, true);
                            SBBufferUtils.stringToBinary(value, buffer, size);
                            buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size[0]], false, true);
                            byte type = (byte)0;
                            // try to decode the value as asn.1
                            TElASN1ConstrainedTag seq = new TElASN1ConstrainedTag();
                            try
                            {
                                // The bytes must parse and hold exactly one primitive element;
                                // anything else throws EElRelativeDistinguishedNameError.
                                if (seq.loadFromBuffer(buffer, 0, size[0]))
                                {
                                    if (seq.getCount() != 1 || (seq.getField(0)).getIsConstrained())
                                    {
                                        throw new EElRelativeDistinguishedNameError("Wrong RDN value format");
                                    }
                                    else
                                    {
                                        TElASN1SimpleTag val_ = (TElASN1SimpleTag)seq.getField(0);
                                        {
                                            type = val_.getTagId();
                                            previousValue = val_.getContent();
                                        }
                                        // And now we have all needed information - Tag, Type and content
                                    }
                                }
                                else
                                {
                                    throw new EElRelativeDistinguishedNameError("Wrong RDN value format");
                                }
                            }
                            finally
                            {
                                Object[] TempObj = {seq};
                                SBUtils.freeAndNil(TempObj);
                                seq = (TElASN1ConstrainedTag )(TempObj[0]);
                            }
                            // The tag and content of that element are stored under the OID parsed
                            // from the name text.
                            name.add(SBStrUtils.strToOID(oid), previousValue, (byte) (type & 0xFF));
                        }
                        else
                        {
                            try
                            {
                                // A plain value under an unknown name is stored as raw bytes with
                                // tag 0.
                                name.add(SBStrUtils.strToOID(oid), SBUtils.bytesOfString(value), (byte) 0);
                            }
                            catch (Exception E)
                            {
                                // An exception goes out again when defaultExceptionHandler returns
                                // true, and otherwise only when liberalMode is off.
                                if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID()))
                                {
                                    throw E;
                                }
                                if (!liberalMode)
                                	throw E;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Runs the helper once when the class is loaded; its body is empty.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    /**
     * Reports whether saveToDNString starts its result with the separator.
     */
    public boolean getInsertSeparatorPrefix()
    {
		return FInsertSeparatorPrefix;
	}

    /**
     * The same separator joins parts on save and splits them on load.
     */
    public String getSeparator()
    {
		return FSeparator;
	}

    /**
     * Takes effect from the next call to saveToDNString.
     */
    public void setInsertSeparatorPrefix(boolean newValue)
    {
		FInsertSeparatorPrefix = newValue;
	}

    /**
     * Affects both saving and loading, so strings should be read back with the same separator they
     * were written with.
     */
    public void setSeparator(String newValue)
    {
		FSeparator = newValue;
	}
    
}
