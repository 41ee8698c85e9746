/*
 * Converts between DNS enumerations and their numeric wire codes, and reads and writes parts of a
 * DNS message: domain names as length-prefixed labels with compression pointers, IPv4 and IPv6
 * addresses, and length-prefixed strings. writeDomainName, writeIPv4Address and writeString take a
 * one-element byte[][] holding the target array and a one-element int[] cursor; they write at the
 * cursor and advance it, so consecutive calls append in order. None of them grows the array, so
 * the caller must size it first. readDomainName instead advances a short cursor read as an
 * unsigned 16-bit offset. The name helpers count, strip and compare labels, and on Android
 * nameserver addresses are read from system properties by reflection.
 */
package obnorix.Base;

import java.lang.reflect.Method;

/**
 * Stateless static helpers shared by the DNS code; every member is static and the class keeps no
 * fields.
 */
public final class SBDNSSECUtils 
{
	
	/**
	 * Maps a resource type to its DNS numeric type code, for example dnsIPv6Address to 28. Any
	 * enum value without a case, such as dnsUnknownResource, throws EElDNSSECError 42802, so a
	 * code of 99 read through resourceCodeToType cannot be written back.
	 */
	public static final short resourceTypeToCode(TSBDNSResourceType type) 
    {
        switch (type)
        {
            case dnsDomainNamePointer: 
                return 12;
            case dnsDelegationSigner: 
                return 43;
            case dnsExtensions: 
                return 41;
            case dnsHostInfo: 
                return 13;
            case dnsMailExchange: 
                return 15;
            case dnsMailInfo: 
                return 14;
            case dnsNameServer: 
                return 2;
            case dnsNextSecure: 
                return 47;
            case dnsNextSecure3: 
                return 50;
            case dnsNextSecure3Param: 
                return 51;
            case dnsPublicKey: 
                return 48;
            case dnsServiceLocation: 
                return 33;
            case dnsSignature: 
                return 46;
            case dnsStartOfAuthority: 
                return 6;
            case dnsTextStrings: 
                return 16;
            case dnsAll: 
                return 255;
            case dnsIPv4Address: 
                return 1;
            case dnsIPv6Address: 
                return 28;
            case dnsWellKnownService: 
                return 11;
            case dnsCanonicalName: 
                return 5;
            default:
                throw new EElDNSSECError(42802, "Invalid resource type"); 
        }
    }
	
	/**
	 * Inverse of resourceTypeToCode for the same twenty codes. An unlisted code yields
	 * dnsUnknownResource instead of throwing, so parsing an unfamiliar record type does not abort.
	 */
	public static final TSBDNSResourceType resourceCodeToType(short code) 
    {
        switch (code) 
        {
            case 255: 
                return TSBDNSResourceType.dnsAll;
            case 1: 
                return TSBDNSResourceType.dnsIPv4Address;
            case 2: 
                return TSBDNSResourceType.dnsNameServer;
            case 12: 
                return TSBDNSResourceType.dnsDomainNamePointer;
            case 13: 
                return TSBDNSResourceType.dnsHostInfo;
            case 43: 
                return TSBDNSResourceType.dnsDelegationSigner;
            case 28: 
                return TSBDNSResourceType.dnsIPv6Address;
            case 15: 
                return TSBDNSResourceType.dnsMailExchange;
            case 14: 
                return TSBDNSResourceType.dnsMailInfo;
            case 47: 
                return TSBDNSResourceType.dnsNextSecure;
            case 50: 
                return TSBDNSResourceType.dnsNextSecure3;
            case 51: 
                return TSBDNSResourceType.dnsNextSecure3Param;
            case 48: 
                return TSBDNSResourceType.dnsPublicKey;
            case 33: 
                return TSBDNSResourceType.dnsServiceLocation;
            case 46: 
                return TSBDNSResourceType.dnsSignature;
            case 6: 
                return TSBDNSResourceType.dnsStartOfAuthority;
            case 16: 
                return TSBDNSResourceType.dnsTextStrings;
            case 5: 
                return TSBDNSResourceType.dnsCanonicalName;
            case 41: 
                return TSBDNSResourceType.dnsExtensions;
            case 11: 
                return TSBDNSResourceType.dnsWellKnownService;
            default:
            	return TSBDNSResourceType.dnsUnknownResource;
        }
    }

    public static final boolean isSubdomain(String domainName, String possibleSubDomain) 
    {          
        // An empty candidate counts as a match only when domainName has no dot after its first
        // character.
        if ((SBStrUtils.stringIsEmpty(possibleSubDomain)) && ((SBStrUtils.stringIndexOf(domainName, '.') < 1))) 
            return true;

        // A negative offset means the candidate is longer than the name, so it cannot be a suffix.
        int offset = ((domainName != null) ? domainName.length() : 0) - ((possibleSubDomain != null) ? possibleSubDomain.length() : 0);
        if (offset < 0)
            return false;

        String tmp = domainName.substring(offset);
        
        if (possibleSubDomain.equalsIgnoreCase(tmp)) 
        {
            if (offset > 0) 
                // the matching suffix must start right after a dot
                return domainName.charAt(offset - 1) == '.';
            else
                return true;
        }
        else
            return false;
    }

	/**
	 * Counts labels as the number of dots plus one. For "a.b.c" the loop finds dots at 1 and 3,
	 * then indexOf returns -1, giving 3. A trailing dot adds one more, so "a.b." also gives 3.
	 */
	public static final int labelCount(String domainName)
	{
		if( ((domainName != null) ? domainName.length() : 0) == 0 )
			return 0;

		int labelCount = 0;
		int id = -1;

		do 
		{
			// Stepping one past the previous dot keeps indexOf from finding the same dot again.
			// The first pass starts at 0.
			id++;
			id = domainName.indexOf(".", id);

			labelCount++;
		}
		while(!(id < 0));

		// A leading '*' wildcard label is not counted, so "*.a.b" gives 2.
		if( domainName.charAt(0) == '*' )
			labelCount--;

		return labelCount;
	}

	public static final String extractLabels(String domainName, int labelCount)
	{
		if(	((domainName != null) ? domainName.length() : 0) == 0 || labelCount == 0 )
			return "";

		int i = ((domainName != null) ? domainName.length() : 0);
		while( i >= 1 )
		{
			i = i - 1;
			if( domainName.charAt(i) == '.' )
			{
				labelCount--;
				if( labelCount == 0 )
				{
					domainName = SBStrUtils.stringSubstring(domainName, i + 1 + 1);
					return domainName;
				}
			}
		}

		return domainName;
	}

	/**
	 * index[0] is the 1-based position of the last character of the label to read, so the first
	 * call passes the name's length. The label ending there is returned, and index[0] is set to
	 * the position just before its dot. When no dot precedes the label, index[0] becomes -1. For
	 * "a.b" with index 3, the result is "b" and index becomes 1; the next call returns "a" and
	 * index becomes -1.
	 */
	public static final String getNextLabel(/*var */SBDNSSECUtilsNestedVars151 vars, String domainName, /*var */int[] index)
	{
		// i ends at the 1-based position of the dot before the label, or 0
		int i = index[0];
		while( i >= 1 )
		{
			if( domainName.charAt(i - 1) == '.' )
				break;
			i = i - 1;
		}

		String label;
		// The first branch cuts between the dot and the end position. The second handles a
		// leftmost label with no dot before it. With index 0 or less, the label is empty.
		if( i >= 1 )
			label = SBStrUtils.stringSubstring(domainName, i + 1, index[0] - i);
		else
		if( index[0] >= 1 )
			label = SBStrUtils.stringSubstring(domainName, 1, index[0]);
		else
			label = "";

		index[0] = i - 1;
		return label;
	}

	/// <summary>
	/// Compares two domain names.
	/// </summary>
	/// <param name="domainName1">The first name.</param>
	/// <param name="domainName2">The second name.</param>
	/// <returns>Less than zero if domainName1 is lexically before domainName2; 
	/// 0 if domainName1 and domainName2 are the same; 
	/// greater than zero if domainName1 is lexically after domainName2.</returns>        
	public static final int compareDomainNames(String domainName1, String domainName2)
	{
		int result = 0;
		SBDNSSECUtilsNestedVars151 vars = new SBDNSSECUtilsNestedVars151();
		// Names that are the same text, ignoring case, are equal without splitting them into
		// labels.
		if( 

		(SBStrUtils.sameText(domainName1, domainName2)) )
			return result;

		int d1Idx = ((domainName1 != null) ? domainName1.length() : 0), d2Idx = ((domainName2 != null) ? domainName2.length() : 0);
		String d1Label = "", d2Label = "";
		// An empty first name sorts before anything; otherwise an empty second name sorts after.
		if( !(d1Idx >= 1) )
			return -1;
		else
		if( !(d2Idx >= 1) )
			return 1;

		while( true )
		{
			// getNextLabel returns its new position through an array, so each cursor is wrapped
			// and then copied back after the call.
			int[] d1IdxObj = new int[] { d1Idx };
			d1Label = getNextLabel(/*var */vars, domainName1, /*var */d1IdxObj);
			d1Idx = d1IdxObj[0];
			int[] d2IdxObj = new int[] { d2Idx };
			d2Label = getNextLabel(/*var */vars, domainName2, /*var */d2IdxObj);
			d2Idx = d2IdxObj[0];

			result = d1Label.compareToIgnoreCase(d2Label);

			// Continues only while labels match and both names still have labels. A difference, or
			// either name running out, ends the walk.
			if( !(result == 0 && (d1Idx >= 1) && (d2Idx >= 1)) )
				break;
		};

		String[] d1LabelObj = new String[] { d1Label };
		SBUtils.releaseString(d1LabelObj);
		String[] d2LabelObj = new String[] { d2Label };
		SBUtils.releaseString(d2LabelObj);

		// Labels matched up to the point where one name ran out. For "a.example.com" against
		// "example.com", "com" and "example" match, d2Idx becomes -1 while d1Idx is still 1, so
		// the result is 1. Swapping the arguments gives -1.
		if( result == 0 )
		{
			if( d1Idx >= 1 || d2Idx < 1 )
			{
				if( d2Idx < 1 && d1Idx >= 1 )
					result = 1;
			}
			else
				result = -1;
		}

		return result;
	}
	
	/**
	 * Reads a wire-format name starting at index[0] and returns its labels joined by dots.
	 * index[0] is left just past the name: past the zero terminator, or past the two-byte pointer.
	 * For the bytes 3 'w' 'w' 'w' 0, the result is "www" and the cursor moves 5.
	 */
	public static final String readDomainName(byte[] packet, /*var */short[] index)
    {
        String result = "";
        int len = 0;
        // compression pointers may only refer to data before the start of this name
        int start = index[0] & 0xFFFF;
        
        while (((packet != null ? packet.length : 0) > (index[0] & 0xFFFF))) 
        {
            len = (char) (packet[index[0] & 0xFFFF]) & 0xFF;

            index[0] = (short) (((index[0] & 0xFFFF) + 1) & 0xFFFF);
            // Any length byte above 0x3F is treated as a compression pointer. Its low six bits and
            // the next byte form a 14-bit offset, so 0xC0 0x0C points to offset 12.
            if( len > 0x3F )
            {
            	// Redirect
            	len = (short) (((short) len & 0x3F)) << 8;
                if( (packet != null ? packet.length : 0) > (index[0] & 0xFFFF) )
                {
                	len = len | ((char) (packet[index[0] & 0xFFFF]) & 0xFF);
                	index[0] = (short) (((index[0] & 0xFFFF) + 1) & 0xFFFF);

                	// Pointing at or after this name's start would let pointers loop, so such a
                	// pointer ends the name with what has been read so far.
                	if( (len & 0xFFFF) >= start )
                		break;

        			if( (result != null ? result.length() : 0) > 0 )
        				result = result + (".");

		            // The target is read with a fresh cursor, so the caller's index stays just
		            // after the pointer. A pointer always ends the name.
		            result = result + readDomainName(packet, new short[] { (short) (len & 0xFFFF) });
                }
                break;
            }
            
            if (len > 0)
            {
            	if( (packet != null ? packet.length : 0) <= (index[0] & 0xFFFF) )
            		break;
            	else
            	{
            		// A label running past the end of the packet is cut to the remaining bytes
            		// rather than failing.
            		len = (int) (SBUtils.min((long) len, (long) ((packet != null ? packet.length : 0) - (index[0] & 0xFFFF))) & 0xFF);

        			if( (result != null ? result.length() : 0) > 0 )
        				result = result + (".");

		            result = result + SBUtils.stringOfBytes(packet, index[0] & 0xFFFF, len);
		            index[0] = (short) ((index[0] & 0xFFFF) + len);
                }
            }
            else
            	break;
        }        
        
        return result;
    }

	/**
	 * Emits one label: the length byte vars.B at the cursor, then vars.B bytes copied from
	 * vars.Data at vars.Start. With vars.B equal to 0, only the zero byte is written, which is the
	 * name terminator.
	 */
	public static final void writeLabel(/*var */SBDNSSECUtilsNestedVars139 vars)
	{
		vars.Buffer[0][(vars.Index[0] & 0xFFFFFFFF)] = (byte) ((vars.B & 0xFF) & 0xFF);
		vars.Index[0]++;
		
		if( (vars.B & 0xFF) > 0 )
		{
			SBBufferUtils.sbMove(vars.Data, (vars.Start & 0xFFFFFFFF), vars.Buffer[0], (vars.Index[0] & 0xFFFFFFFF), (vars.B & 0xFF));
			vars.Index[0] += (vars.B & 0xFF);
		}
	}

	/**
	 * Encodes a dotted name as length-prefixed labels followed by a zero byte. "ab.c" becomes 2
	 * 'a' 'b' 1 'c' 0.
	 */
	public static final void writeDomainName(String domainName, byte[][] buffer, /*var */int[] index)
	{
		int i = 0;
		SBDNSSECUtilsNestedVars139 vars = new SBDNSSECUtilsNestedVars139();

			vars.Index = index;
			vars.Buffer = buffer;
			vars.Data = SBUtils.bytesOfString(domainName);

			vars.B = 0;
			vars.Start = 0;

			// vars.B counts the bytes of the current label, and vars.Start marks where that label
			// begins in vars.Data.
			for( i = 0; i <= (vars.Data != null ? vars.Data.length : 0) - 1; i++ )
			{
				if( ((vars.Data[i] & 0xFF) & 0xFF) == 0x2E )
				{
					// a dot ends the current label
					writeLabel(/*var */vars);
					vars.B = 0;
					vars.Start = i + 1;
				}
				else
					vars.B = (byte) ((vars.B & 0xFF) + 1 & 0xFF);
			}
			
			// The last label has no dot after it, so it is flushed here. With a trailing dot, as
			// in "ab.c.", vars.B is already 0 and nothing extra is written.
			if( (vars.B & 0xFF) > 0 )
			{
				writeLabel(/*var */vars);
				vars.B = 0;
			}

			// Writes the terminating zero-length label.
			writeLabel(/*var */vars);

			byte[][] dataobj = new byte[][]{ vars.Data };
			SBUtils.releaseArray(dataobj);
			vars.Data = dataobj[0];

	}

	/**
	 * Writes four bytes, one per dotted decimal component. Anything other than exactly four
	 * components throws EElDNSSECError 42816 before any byte is written.
	 */
	public static final void writeIPv4Address(String address, byte[][] buffer, /*var */int[] index)
	{
	    String[] components = new String[]{ };
        components = SBStrUtils.stringSplit(address, '.', true);

        if( components == null || components.length != 4 )
        {
        	String[][] componentsobj = new String[][] { components };
        	SBUtils.releaseArray(componentsobj);
        	throw new EElDNSSECError(42816, "Invalid IPv4 address: %s", address);
        }

        // On a bad component, the bytes for earlier components are already written and index[0]
        // has already advanced.
        for( int i = 0; i <= 3; i++ )
        {
            try
            {
            	int value = Integer.parseInt(components[i]);
            	if( value < Byte.MIN_VALUE || value > 255 )
            		throw new NumberFormatException(components[i]);
            	buffer[0][(index[0] & 0xFFFFFFFF)] = (byte) (value & 0xFF); 
                index[0]++;
            }
            catch (Exception e)
            {
                // The default handler decides whether the original exception propagates. Otherwise
                // it is logged at debug level when a dumper is active, and rethrown as
                // EElDNSSECError 42816.
                if( SBBaseClasses.defaultExceptionHandler(e, "") )
                	throw e;

            	if( SBDumper.Dumper != null )
            		if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
                		SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "Base", "SBDNSSECUtils", "", "WriteIPv4Address", e);

            	String[][] componentsobj = new String[][] { components };
            	SBUtils.releaseArray(componentsobj);
            	throw new EElDNSSECError(42816, "Invalid IPv4 address: %s", address);
            }
	    }
	}

	/**
	 * Needs exactly eight colon-separated groups, so shortened forms with fewer groups throw
	 * EElDNSSECError 42817. Each group is given to strToInt with a '$' prefix, and the value is
	 * written through swapUInt16 at the cursor.
	 */
	public static final void writeIPv6Address(String address, byte[][] buffer, /*var */int[] index)
	{
	    String[] components = new String[] { };
        components = SBStrUtils.stringSplit(address, ':', true);

	    if( !(components != null && components.length == 8) )
	    {
	    	String[][] componentsobj = new String[][] { components };
	    	SBUtils.releaseArray(componentsobj);
	    	throw new EElDNSSECError(42817, "Invalid IPv6 address or unsupported format: %s", address);
	    }

	    for( int i = 0; i <= 7; i++ )
	    {
	    	try
	    	{
	            short value = (short) SBStrUtils.strToInt("$" + components[i]);

	            SBUtils.swapUInt16(value, buffer, index);
	        }
	        catch (Exception e)
	        {
	        	// Same handling as writeIPv4Address: the default handler may rethrow; otherwise
	        	// the error is logged and reported as 42817.
	        	if( SBBaseClasses.defaultExceptionHandler(e, "") )
	        		throw e;

            	if( SBDumper.Dumper != null )
            		if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
                		SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "Base", "SBDNSSECUtils", "", "WriteIPv6Address", e);

	        	String[][] componentsobj = new String[][] { components };
	        	SBUtils.releaseArray(componentsobj);
	        	throw new EElDNSSECError(42817, SBStrUtils.format("Invalid IPv6 address or unsupported format: %s", new Object[] { address }));
	        }
		}
	}
	
	/**
	 * Writes one length byte followed by the string's bytes. An empty or null string produces a
	 * single zero byte.
	 */
	public static final void writeString(String text, byte[][] buffer, /*var */int[] index)
    { 
        byte[] data = SBUtils.bytesOfString(text);
        int len = ((data != null ? data.length : 0));
        
        buffer[0][index[0]] = (byte) (len & 0xFF);
        index[0] = index[0] + 1;
        if (len > 0)
        {
        	SBBufferUtils.sbMove(data, 0, buffer[0], index[0], len);
        	index[0] += len;
        }
        
        byte[][] dataobj = new byte[][] { data };
        SBUtils.releaseArray(dataobj);
        data = dataobj[0];
    }
	
	/**
	 * Maps a response code to its numeric RCODE. dnsSignatureFailure and dnsInvalidVersion both
	 * give 16, so rCodeToResponseCode needs the tsig flag to tell them apart. Unlisted values
	 * throw EElDNSSECError 42804.
	 */
	public static final short responseCodeToRCode(TSBDNSResponseCode responseCode)
    {
        switch (responseCode)
        {
            case dnsBadTruncation: 
                return 22;
            case dnsInvalidRequest: 
                return 1;
            case dnsKeyNotRecognized: 
                return 17;
            case dnsNameError: 
                return 3;
            case dnsNoError: 
                return 0;
            case dnsNotAuthoritative: 
                return 9;
            case dnsNotImplemented: 
                return 4;
            case dnsNotInZone: 
                return 10;
            case dnsServerError: 
                return 2;
            case dnsSignatureFailure: 
                return 16;
            case dnsInvalidVersion: 
                return 16;
            case dnsSignatureTimeout: 
                return 18;
            case dnsDuplicateKeyName: 
                return 20;
            case dnsInvalidKeyMode: 
                return 19;
            case dnsAlgorithmNotSupported: 
                return 21;
            case dnsQueryRefused: 
                return 5;
            case dnsRRSetExists: 
                return 7;
            case dnsRRSetNotExists: 
                return 8;
            case dnsNameExists: 
                return 6;
            default:
                throw new EElDNSSECError(42804, "Invalid response code"); 
        }
    }
	
	/**
	 * Inverse of responseCodeToRCode. For 16, a true tsig flag selects dnsInvalidVersion and a
	 * false one selects dnsSignatureFailure.
	 */
	public static final TSBDNSResponseCode rCodeToResponseCode(short rcode, boolean tsig)
    {
        switch (rcode)
        {
            case 0: 
                return TSBDNSResponseCode.dnsNoError;
            case 22: 
                return TSBDNSResponseCode.dnsBadTruncation;
            case 1: 
                return TSBDNSResponseCode.dnsInvalidRequest;
            case 2: 
                return TSBDNSResponseCode.dnsServerError;
            case 3: 
                return TSBDNSResponseCode.dnsNameError;
            case 4: 
                return TSBDNSResponseCode.dnsNotImplemented;
            case 5: 
                return TSBDNSResponseCode.dnsQueryRefused;
            case 6: 
                return TSBDNSResponseCode.dnsNameExists;
            case 7: 
                return TSBDNSResponseCode.dnsRRSetExists;
            case 8: 
                return TSBDNSResponseCode.dnsRRSetNotExists;
            case 9: 
                return TSBDNSResponseCode.dnsNotAuthoritative;
            case 10: 
                return TSBDNSResponseCode.dnsNotInZone;
            case 16: 
                return tsig ? TSBDNSResponseCode.dnsInvalidVersion : TSBDNSResponseCode.dnsSignatureFailure;
            case 17: 
                return TSBDNSResponseCode.dnsKeyNotRecognized;
            case 18: 
                return TSBDNSResponseCode.dnsSignatureTimeout;
            case 19: 
                return TSBDNSResponseCode.dnsInvalidKeyMode;
            case 20: 
                return TSBDNSResponseCode.dnsDuplicateKeyName;
            case 21: 
                return TSBDNSResponseCode.dnsAlgorithmNotSupported;
            default:
            {
                // codes 3841..4095 are for private use
                int ercode = (rcode & 0xFFFF) - 3841;
                // rcode is read as unsigned, so 4000 gives 159 and maps to dnsPrivate. 4095 is the
                // top of the range. A negative short reads above 4095 and maps to
                // dnsUnknownResponse.
                if (ercode >= 0 && ercode <= 254)
                    return TSBDNSResponseCode.dnsPrivate;

                return TSBDNSResponseCode.dnsUnknownResponse;
            }
        }
    }
	
	/**
	 * Maps an operation code to its 4-bit OPCODE. Unlisted values throw EElDNSSECError 42803.
	 */
	public static final byte operationCodeToOpCode(TSBDNSOperationCode opCode)
    {
        switch (opCode)
        {
            case dnsInverseQuery: 
                return  1;
            case dnsStandardQuery: 
                return  0;
            case dnsNotification: 
                return  4;
            case dnsUpdate: 
                return  5;
            case dnsStatusRequest: 
                return  2;
            default:
                throw new EElDNSSECError(42803, "Invalid operation code"); 
        }
    }
	
	/**
	 * Value 3 and every value above 5 are not listed, so they give dnsUnknownOperation.
	 */
	public static final TSBDNSOperationCode opCodeToOperationCode(byte opCode)
    {
        switch (opCode)
        {
            case 0: 
                return TSBDNSOperationCode.dnsStandardQuery;
            case 1: 
                return TSBDNSOperationCode.dnsInverseQuery;
            case 2: 
                return TSBDNSOperationCode.dnsStatusRequest;
            case 4: 
                return TSBDNSOperationCode.dnsNotification;
            case 5: 
                return TSBDNSOperationCode.dnsUpdate;
            default:
                return TSBDNSOperationCode.dnsUnknownOperation;
        }
    }
	
	/**
	 * The index is read as unsigned 16-bit, so a short of -1 checks offset 65535. With a buffer of
	 * 10 bytes, index 10 throws EElDNSSECError 42800, and a null buffer always throws.
	 */
	public static final void checkBufferBounds(byte[] buffer, short index)
    {
        if (((buffer != null ? buffer.length : 0) <= (index & 0xFFFF)))
            throw new EElDNSSECError(42800, "Out of buffer. Offset: %d. Buffer size: %d", index & 0xFFFF, ((buffer != null ? buffer.length : 0))); 
    }

	/**
	 * Formats 16 bytes as eight groups of four hex digits joined by ':', never shortening zero
	 * runs. The loop reads input[0..15] in steps of two, so input must hold at least 16 bytes.
	 */
	public static final String iPv6ToString(byte[] input) 
	{
		String result = "";
		short v = 0;
		int i = 0;
		StringBuilder tmp = new StringBuilder();

		i = 0;
		do 
		{
			v = SBUtils.swapUInt16(input, i);

			if (i > 0)
				tmp.append((char)58);

			tmp = tmp.append((SBUtils.intToHex(((char)v & 0xFFFF), 4)));

			i = i + 2;
		}
		while (!(i == 16));
		return tmp.toString();
	}

	/**
	 * Reads the properties net.dns1 through net.dns4 through the reflected SystemProperties.get
	 * and adds each non-empty value to list. On other platforms the lookup throws, and the list is
	 * left unchanged.
	 */
	public static final void getSystemNameServers(TElStringList list, boolean flag)
	{
		try
		{
			Method method = Class.forName("android.os.SystemProperties").getMethod("get", Class.forName("java.lang.String"));
			int i = 0;
			do
			{
				i++;
				String server = (String) method.invoke(null, new Object[] { "net.dns" + SBStrUtils.intToStr(i) });
				if (server != null && server.length() > 0)
					list.add(server);
			}
			while (i < 4);
		}
		catch (Throwable e)
		{
			// android.os.SystemProperties is only present on Android
		}
	}

	/**
	 * Returns true when list holds any entry after the lookup, including entries that were there
	 * before the call. Any failure gives false.
	 */
	public static final boolean checkSystemNameServers(TElStringList list, boolean flag)
	{
		boolean result = false;
		try
		{
			getSystemNameServers(list, flag);
			if (list.getCount() > 0)
				result = true;
		}
		catch (Throwable e)
		{
		}
		return result;
	}

	private static final void finalizeUtils() {
		
	}
    
}
