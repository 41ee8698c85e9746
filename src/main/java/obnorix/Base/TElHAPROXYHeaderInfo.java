/*
 * Parses a proxy header from the front of a received buffer, in either the text form matched by
 * HAPROXY_HEADER_V1 or the binary form matched by HAPROXY_HEADER_V2. It fills in the version,
 * command, protocol type, address family, addresses, ports and any extra bytes. parse returns the
 * header's byte length on success, 0 when more data is needed and -1 when the data is not a valid
 * header, so a caller can append bytes and retry until the result is nonzero. Instances come from
 * create, which finds a factory method by name on the class passed in.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElHAPROXYHeaderInfo extends TElCustomProxyHeaderInfo
{
	
	protected byte FProtocolVersion;
	protected byte FCommand;
	protected byte FProtocolType;
	protected byte FAddressFamily;
	protected byte[] FDestAddress = SBUtils.emptyArray();
	protected int FDestPort;
	protected byte[] FRawHeaderExtra = SBUtils.emptyArray();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	protected int parse(byte[] rawData)
	{
		int Result = 0;
		boolean valid = false;
		int pos = 0;
		int ePos = 0;
		int h = 0;
		boolean end;
		int portva = 0;
		int headerLength = 0;
		int endPos = 0;
		// Every field is reset and the arrays are released first, so a failed or partial parse
		// leaves nothing from an earlier call.
		FProtocolVersion = 0;
		FCommand = 0;
		FProtocolType = 0;
		FAddressFamily = 0;
		FDestPort = 0;
		FSourcePort = 0;
		{
			byte[][] destRef = new byte[1][];
			destRef[0] = FDestAddress;
			byte[][] sourceRef = new byte[1][];
			sourceRef[0] = FSourceAddress;
			byte[][] extraRef = new byte[1][];
			extraRef[0] = FRawHeaderExtra;
			byte[][] completeRef = new byte[1][];
			completeRef[0] = FCompleteRawHeader;
			SBUtils.releaseArrays(destRef, sourceRef, extraRef, completeRef);
			FDestAddress = destRef[0];
			FSourceAddress = sourceRef[0];
			FRawHeaderExtra = extraRef[0];
			FCompleteRawHeader = completeRef[0];
		}
		
		Result = 0;
		if ((rawData == null ? 0 : rawData.length) < 15)
		{
			return Result;
		}
		else
		{
			if (SBBufferUtils.compareContent(rawData, 0, SBSocket.HAPROXY_HEADER_V1.length(), TByteArrayConst.assign(SBSocket.HAPROXY_HEADER_V1)))
			{
				FProtocolVersion = 1;
				// look for the CRLF that ends the header line
				ePos = SBSocket.HAPROXY_HEADER_V1.length();
				// ePos stops on the CR of the first CR LF pair. If no pair appears before the last
				// byte, the line is still incomplete and 0 is returned.
				while ((rawData.length > ePos + 1) && !((((rawData[ePos]) & 0xFF) == 13) && (((rawData[ePos + 1]) & 0xFF) == 10)))
					ePos++;
				if (rawData.length <= ePos + 1)
				{
					// the header line is not complete yet
					return Result;
				}
				pos = SBSocket.HAPROXY_HEADER_V1.length();
				valid = false;
				if (SBBufferUtils.compareContent(rawData, pos, SBSocket.HAPROXY_PROTOCOL_TCP4.length(), TByteArrayConst.assign(SBSocket.HAPROXY_PROTOCOL_TCP4)))
				{
					pos += SBSocket.HAPROXY_PROTOCOL_TCP4.length();
					FProtocolType = 1;
					FAddressFamily = 1;
					valid = true;
				}
				else
				{
					if (SBBufferUtils.compareContent(rawData, pos, SBSocket.HAPROXY_PROTOCOL_TCP6.length(), TByteArrayConst.assign(SBSocket.HAPROXY_PROTOCOL_TCP6)))
					{
						pos += SBSocket.HAPROXY_PROTOCOL_TCP6.length();
						FProtocolType = 1;
						FAddressFamily = 2;
						valid = true;
					}
					else
					{
						if (SBBufferUtils.compareContent(rawData, pos, SBSocket.HAPROXY_PROTOCOL_UNKNOWN.length(), TByteArrayConst.assign(SBSocket.HAPROXY_PROTOCOL_UNKNOWN)))
						{
							pos += SBSocket.HAPROXY_PROTOCOL_UNKNOWN.length();
							// No further parsing necessary.
							FProtocolType = 0;
							FAddressFamily = 0;
							valid = true;
						}
					}
				}
				if (!valid)
				{
					Result = -1;
					return Result;
				}
				// With the UNKNOWN protocol the rest of the line is skipped, and the addresses and
				// ports stay empty.
				if (FProtocolType != 0)
				{
					// we have separate parts only if the PROTOCOL is not UNKNOWN.
					valid = false;
					// The rest of the line must read: space, source address, space, destination
					// address, space, source port, space, destination port. Any missing part
					// leaves valid false and gives -1. Addresses are kept as the text bytes from
					// the line.
					if ((pos < ePos) && ((rawData[pos] & 0xFF) == 32))
					{
						pos++;
						h = pos;
						while ((pos < ePos) && ((rawData[pos] & 0xFF) != 32))
							pos++;
						if (ePos > pos)
						{
							FSourceAddress = SBBufferUtils.cloneArray(rawData, h, pos - h);
							pos++;
							h = pos;
							while ((pos < ePos) && ((rawData[pos] & 0xFF) != 32))
								pos++;
							if (ePos > pos)
							{
								FDestAddress = SBBufferUtils.cloneArray(rawData, h, pos - h);
								pos++;
								end = false;
								// read the source port, terminated by a space
								portva = 0;
								do
								{
									if (pos >= ePos)
									{
										end = true;
									}
									else
										if ((rawData[pos] & 0xFF) == 32)
										end = true;
									else
										if (((rawData[pos] & 0xFF) < 48) || ((rawData[pos] & 0xFF) > 57))
									{
										Result = -1;
										return Result;
									}
									else
									{
										// Digits accumulate one at a time, so "8080" gives 8, 80,
										// 808, 8080. The check after each digit rejects anything
										// above 65535, so "65536" fails at its last digit.
										portva = (portva * 10) + ((rawData[pos] & 0xFF) - 48);
										pos++;
										if (portva > 65535)
										{
											// That is too much, return an error.
											Result = -1;
											return Result;
										}
									}
								}
								while (!(end));
								// Reaching ePos here means the line ended after the source port
								// with no destination port, which is invalid.
								if (pos < ePos)
								{
									FSourcePort = portva;
									pos++;
									end = false;
									// read the destination port, terminated by the end of the line
									portva = 0;
									do
									{
										// The destination port runs to the end of the line, so a
										// trailing space counts as a non-digit and gives -1.
										if (pos >= ePos)
										{
											end = true;
										}
										else
											if (((rawData[pos] & 0xFF) < 48) || ((rawData[pos] & 0xFF) > 57))
										{
											Result = -1;
											return Result;
										}
										else
										{
											portva = (portva * 10) + ((rawData[pos] & 0xFF) - 48);
											pos++;
											if (portva > 65535)
											{
												// That is too much, return an error.
												Result = -1;
												return Result;
											}
										}
									}
									while (!(end));
									FDestPort = portva;
									valid = true;
								}
							}
						}
					}
					if (!valid)
					{
						Result = -1;
						return Result;
					}
				}
				// The 2 covers the CR LF, so the result counts every byte of the line including
				// its terminator.
				Result = ePos + 2;
				FCompleteRawHeader = SBBufferUtils.cloneArray(rawData, 0, Result);
				return Result;
			}
			else
			{
				if (SBBufferUtils.compareContent(rawData, 0, SBSocket.HAPROXY_HEADER_V2.length(), TByteArrayConst.assign(SBSocket.HAPROXY_HEADER_V2)))
				{
					pos = SBSocket.HAPROXY_HEADER_V2.length();
					// The high four bits of the byte after the signature must hold 2; any other
					// value falls through to -1.
					FProtocolVersion = (byte)((((rawData[pos]) & 0xFF) & 240) >>> 4);
					if ((FProtocolVersion & 0xFF) == 2)
					{
						// The low four bits hold the command, and the next byte's high and low
						// halves hold the address family and protocol type. Values above 1, 3 and
						// 2 respectively are rejected.
						FCommand = (byte)(((rawData[pos]) & 0xFF) & 15);
						pos++;
						FAddressFamily = (byte)((((rawData[pos]) & 0xFF) & 240) >>> 4);
						FProtocolType = (byte)(((rawData[pos]) & 0xFF) & 15);
						pos++;
						if (((FCommand & 0xFF) <= 1) && ((FAddressFamily & 0xFF) <= 3) && ((FProtocolType & 0xFF) <= 2))
						{
							if (rawData.length > pos + 1)
							{
								// headerLength is a big-endian 16-bit count of the bytes that
								// follow it. For example, bytes 0x00 0x0C give 12, so endPos is
								// pos + 12 and the whole header is endPos bytes.
								headerLength = SBBufferUtils.getWordFromByteArrayBE(rawData, pos) & 0xFFFF;
								pos += 2;
								endPos = pos + headerLength;
								if (rawData.length >= endPos)
								{
									// Addresses and ports are read only for command 1. With
									// command 0, everything up to endPos goes to FRawHeaderExtra.
									if ((FCommand & 0xFF) == 1)
									{
										// Family 1 needs 4 + 4 address bytes plus two 2-byte
										// ports, 12 in all, and family 2 needs 16 + 16 + 2 + 2 =
										// 36. A family whose block is larger than headerLength
										// reads nothing here.
										if (((FAddressFamily & 0xFF) == 1) && (headerLength >= 12))
										{
											FSourceAddress = SBBufferUtils.cloneArray(rawData, pos, 4);
											pos += 4;
											FDestAddress = SBBufferUtils.cloneArray(rawData, pos, 4);
											pos += 4;
											FSourcePort = SBBufferUtils.getWordFromByteArrayBE(rawData, pos) & 0xFFFF;
											pos += 2;
											FDestPort = SBBufferUtils.getWordFromByteArrayBE(rawData, pos) & 0xFFFF;
											pos += 2;
										}
										else
										{
											if (((FAddressFamily & 0xFF) == 2) && (headerLength >= 36))
											{
												FSourceAddress = SBBufferUtils.cloneArray(rawData, pos, 16);
												pos += 16;
												FDestAddress = SBBufferUtils.cloneArray(rawData, pos, 16);
												pos += 16;
												FSourcePort = SBBufferUtils.getWordFromByteArrayBE(rawData, pos) & 0xFFFF;
												pos += 2;
												FDestPort = SBBufferUtils.getWordFromByteArrayBE(rawData, pos) & 0xFFFF;
												pos += 2;
											}
											else
											{
												// Family 3 holds two 108-byte addresses and no
												// ports, 216 bytes in all.
												if (((FAddressFamily & 0xFF) == 3) && (headerLength >= 216))
												{
													FSourceAddress = SBBufferUtils.cloneArray(rawData, pos, 108);
													pos += 108;
													FDestAddress = SBBufferUtils.cloneArray(rawData, pos, 108);
													pos += 108;
												}
											}
										}
									}
									if (endPos > pos)
										FRawHeaderExtra = SBBufferUtils.cloneArray(rawData, pos, endPos - pos);
									FCompleteRawHeader = SBBufferUtils.cloneArray(rawData, 0, endPos);
									Result = endPos;
								}
							}
							// 0 if the header is not complete yet
							return Result;
						}
					}
				}
			}
		}
		
		// Reached when the data matches neither signature, or when the binary version or field
		// values are out of range.
		Result = -1;
		return Result;
	}
	
	public static TElHAPROXYHeaderInfo create(Class<? extends TElCustomProxyHeaderInfo> _self)
	{
		CreateProcVarType createProc = new CreateProcVarType();
		// dispatch to the class's own create__fpcvirtualclassmethod__ by name
		FpcBaseProcVarType lookup = new CreateProcVarType(_self, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		lookup.fpcDeepCopy(createProc);
		return createProc.invoke();
	}
	
	public static TElHAPROXYHeaderInfo create__fpcvirtualclassmethod__(Class<? extends TElCustomProxyHeaderInfo> _self)
	{
		return new TElHAPROXYHeaderInfo();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public byte getAddressFamily()
	{
		return (byte)(FAddressFamily & 0xff);
	}
	
	public byte getCommand()
	{
		return (byte)(FCommand & 0xff);
	}
	
	/**
	 * Holds raw bytes (4, 16 or 108 of them) after a binary header, but the address text after a
	 * text header.
	 */
	public byte[] getDestinationAddress()
	{
		return FDestAddress;
	}
	
	public int getDestinationPort()
	{
		return FDestPort;
	}
	
	public byte getProtocolType()
	{
		return (byte)(FProtocolType & 0xff);
	}
	
	public byte getProtocolVersion()
	{
		return (byte)(FProtocolVersion & 0xff);
	}
	
	public byte[] getRawHeaderExtra()
	{
		return FRawHeaderExtra;
	}
	
	private static final class CreateProcVarType extends FpcBaseProcVarType
	{
		public CreateProcVarType()
		{}
		
		public CreateProcVarType(Object aobjSelf, String astrProcName, Class[] aarrParams)
		{
			super(aobjSelf, astrProcName, aarrParams);
		}
		
		public CreateProcVarType(TMethod aprocVar)
		{
			super(aprocVar);
		}
		
		public final TElHAPROXYHeaderInfo invoke()
		{
			return (TElHAPROXYHeaderInfo)invokeObjectFunc(new Object[0]);
		}
	}
	
}
