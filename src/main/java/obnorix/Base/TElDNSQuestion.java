/*
 * Models one entry of a DNS question section: a name, a 16-bit type code with its enum form, and a
 * class fixed at 1. read parses name, type and class from a buffer at a position the caller holds,
 * checking bounds before each field. write sends the wire form to a stream, turning the name into
 * length-prefixed labels either in order or, for one resource type, reversed with a fixed suffix.
 * setResourceCode and setResourceType keep FCode and FType in step.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElDNSQuestion extends TSBBaseObject {
	short FCode = 0;
	String FName = SBStrUtils.EmptyString;
	TSBDNSResourceType FType = TSBDNSResourceType.dnsUnknownResource;

	/**
	 * Strings are immutable, so sharing FName needs no copy.
	 */
	public void assign(TElDNSQuestion source) {
		FCode = source.FCode;
		FName = source.FName;
		FType = source.FType;
	}

	/**
	 * bufferSize[0] is the read position: it enters at the start of the question and leaves just
	 * past the class field. It is a short but is masked to 16 bits when used, so positions act as
	 * 0..65535.
	 */
	public void read(byte[] buffer, short[] bufferSize) {
		/*
		0  1  2  3  4  5  6  7  8  9  0  1  2  3  4  5
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
		|                                               |
		/                     QNAME                     /
		/                                               /
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
		QNAME           a domain name represented as a sequence
						of labels, where each label consists
						of a length octet followed by that
						number of octets.  The domain name
						terminates with the zero length octet
						for the null label of the root.
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
		|                     QTYPE                     |
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
		QTYPE           a two octet code which specifies the type
						of the query.  The values for this field
						include all codes valid for a TYPE field,
						together with some more general codes
						which can match more than one type of
						RR.
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
		|                     QCLASS                    |
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
		QCLASS          a two octet code that specifies the class
						of the query.  For example, the QCLASS
						field is IN for the Internet.
		 */
		
		/*
		0  1  2  3  4  5  6  7  8  9  0  1  2  3  4  5
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
		|                                               |
		NAME                                            /
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
		TYPE                    2
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
		CLASS                   2
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
		*/

		SBDNSSECUtils.checkBufferBounds(buffer, bufferSize[0]);
		// readDomainName advances its own copy of the position, which is copied back once the name
		// is read.
		short[] v_bufferSize = new short[1];
		v_bufferSize[0] = bufferSize[0];
		FName = SBDNSSECUtils.readDomainName(buffer, v_bufferSize);
		bufferSize[0] = v_bufferSize[0];

		SBDNSSECUtils.checkBufferBounds(buffer, bufferSize[0]);
		// The two bytes at the position give the type code, stored through setResourceCode so
		// FType is derived from it.
		setResourceCode((short)(((int)(SBUtils.swapUInt16(buffer, ((int)(bufferSize[0])) & 0xffff))) & 0xffff));
		bufferSize[0] = (short)(bufferSize[0] + ((short)(2)));

		SBDNSSECUtils.checkBufferBounds(buffer, bufferSize[0]);
		// Only class 1 is accepted; any other value throws error 42805 with the position still at
		// the class field.
		if (((((int)(SBUtils.swapUInt16(buffer, ((int)(bufferSize[0])) & 0xffff))) & 0xffff)) !=  1)
			throw new EElDNSSECError(42805, "Unknown question class: %d (0x%0:.4x)", ((int)(SBUtils.swapUInt16(buffer, ((int)(bufferSize[0])) & 0xffff))) & 0xffff);
		bufferSize[0] = (short)(bufferSize[0] + ((short)(2)));
	}
	
	/**
	 * A differing code is stored and FType looked up from it; an equal code changes nothing.
	 */
	public final void setResourceCode(short value) {
		if (((((int)(FCode)) & 0xffff)) != ((((int)(value)) & 0xffff))) 
		{
			FCode = (short)((((int)(value)) & 0xffff));
			FType = SBDNSSECUtils.resourceCodeToType(FCode);
		}
	}
	
	public final void setResourceType(TSBDNSResourceType value) {
		if (value.fpcOrdinal() != FType.fpcOrdinal()) 
		{
			FType = value;
			// Ordinal 0 maps to code 0 without a lookup; every other type takes its code from
			// resourceTypeToCode.
			if (FType.fpcOrdinal() != 0)
				FCode = (short)((((int)(SBDNSSECUtils.resourceTypeToCode(FType))) & 0xffff));
			else
				FCode = (short)(0);
		}
	}
	
	public void write(TElStream Destination) {
		byte[] buf1;
		buf1 = SBUtils.emptyArray();

		// Type ordinal 6 writes the name as a reversed address; every other type as a plain
		// domain.
		if (FType.fpcOrdinal() != 6) 
			writeDomain(Destination);
		else 
			writeAddress(Destination);
		
		// Each 16-bit value passes through a one-element array so swapUInt16 can replace buf1; two
		// bytes are then written, the code first, then class 1.
		byte[][] temp = new byte[][] { buf1 };
		SBUtils.swapUInt16(FCode, temp);
		buf1 = temp[0];
		Destination.write(buf1, 0, 2);
		temp = new byte[][] { buf1 };
		SBUtils.swapUInt16(((short)1), temp);
		buf1 = temp[0];
		Destination.write(buf1, 0, 2);

		temp = new byte[][] { buf1 };
		SBUtils.releaseArray(temp);
	}

	protected void writeAddress(TElStream Destination) {
		boolean ipv6 = false;

		// A colon, .IP6. or .ip6. found at position 1 or later selects IPv6; any other name is
		// written as IPv4.
		if (((SBStrUtils.stringIndexOf(FName, ':')) >= 1) || ((SBStrUtils.stringIndexOf(FName, ".IP6.")) >= 1) || ((SBStrUtils.stringIndexOf(FName, ".ip6.")) >= 1)) 
			ipv6 = true;

		if (ipv6) 
			writeIPv6Address(Destination);
		else 
			writeIPv4Address(Destination);
	}
	
	protected void writeDomain(TElStream Destination) {
		byte[] v;
		String s;
		{
			if (((((FName) != null ? FName.length() : 0)) > 0) ) 
			{
				// A name with no dot at position 1 or later gets .local appended, so host becomes
				// host.local.
				if (((SBStrUtils.stringIndexOf(FName, '.')) >= 1) || ((SBStrUtils.stringIndexOf(FName, ".local")) >= 1)) 
					v = SBUtils.bytesOfString(FName);
				else 
				{{
					String[] temp = new String[1];
					temp[0] = "";
					system.fpc_unicodestr_concat(temp, FName, ".local");
					s = temp[0];
				}
						v = SBUtils.bytesOfString(s);
						SBUtils.releaseString(new String[] { s });
				}
				// Splits the bytes at each dot (46) into a length byte and a label: host.local
				// gives 4 host 5 local, then the closing 0. A trailing dot adds no empty label,
				// but two adjacent dots write a 0 length byte mid-name.
				int p = 0;
				int e = (((v) != null ? v.length : 0));
				while (p<e) {
					int nextDot = p;
					while (nextDot<e) {
						if (((int)(v[nextDot])) == 46)
							break;
						nextDot ++;
					}
					int segSiz = nextDot - p;
					// Only the low 8 bits of a label length survive: a 300-byte label is written
					// as length 44 with its first 44 bytes, and the rest up to the next dot is
					// skipped.
					segSiz = ((segSiz) & 0xff);
					Destination.writeByte((byte)(segSiz));
					Destination.write(v, p, segSiz);
					p = nextDot + 1;
				}
				SBUtils.releaseArray(new byte[][] { v });
			}
			// The zero byte ends the name; an empty name writes only this byte.
			Destination.writeByte((byte)0);
		}
	}

	protected void writeIPv4Address(TElStream Destination) {
		int nextDot;
		byte[] postfix;
		postfix = new byte[13];

		// "\7IN-ADDR\4ARPA" label sequence
		postfix[0] = (byte)(7);
		postfix[1] = 73;
		postfix[2] = 78;
		postfix[3] = 45;
		postfix[4] = 65;
		postfix[5] = 68;
		postfix[6] = 68;
		postfix[7] = 82;
		postfix[8] = (byte)(4);
		postfix[9] = 65;
		postfix[10] = 82;
		postfix[11] = 80;
		postfix[12] = 65;

		byte[] nsHost;

		// Only a name already holding the reverse suffix in all-lower or all-upper case goes to
		// writeDomain unchanged.
		if (!(((SBStrUtils.stringIndexOf(FName, ".in-addr.arpa")) >= 1) || ((SBStrUtils.stringIndexOf(FName, SBStrUtils.upperCase(".in-addr.arpa"))) >= 1)))
		{
			
			if (((((FName) != null ? FName.length() : 0)) > 0) ) 
			{
				nsHost = SBUtils.bytesOfString(FName);
				int e = (((((nsHost) != null ? nsHost.length : 0)) - 1));
				int p = e;
				// labels are written in reverse order
				while (true) {
					nextDot = p;
					while (nextDot>=0) {
						if (((int)(nsHost[nextDot])) == 46)
							break;
						nextDot --;
					}
					int segSiz = p - nextDot;
					segSiz = ((segSiz) & 0xff);
					Destination.write(new byte[] {(byte)(segSiz)}, 0, 1);
					Destination.write(nsHost, nextDot + 1, segSiz);
					p = nextDot - 1;
					// Reaching the start of the name ends the loop and is the only place the
					// postfix is written, so an empty name gets just the zero byte.
					if (nextDot < 0) {
						SBUtils.releaseArray(new byte[][] { nsHost });
						Destination.write(postfix, 0, 13);
						break;
					}
				}
			}
			Destination.write(new byte[] {(byte)0 }, 0, 1);
		}
		else 
			writeDomain(Destination);
	}

	protected void writeIPv6Address(TElStream Destination) {
		throw new EElNotImplementedError("Not implemented");
	}

	public static void fpc_init_typed_consts_helper() {
		
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public String getName() {
	return FName;
}

	public short getResourceCode() {
	return FCode;
}
	public TSBDNSResourceType getResourceType() {
	return FType;
}
	public void setName(String value) {
	FName = value;
}
}
