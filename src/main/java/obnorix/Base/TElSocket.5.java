package obnorix.Base;
import java.net.InetAddress;
import org.freepascal.rtl.system;

public class TElSocket extends obnorix.Base.TSBBaseObject
{
	protected TElDNSSettings FDNS;
	protected boolean FSocksUseIPv6;
	protected String FSocksServer;
	protected int FSocksPort;
	protected String FSocksUserCode;
	protected int FSocksVersion;
	protected int FSocksAuthentication;
	protected boolean FSocksResolveAddress;
	protected String FSocksPassword;
	protected String FAddress;
	protected int FPort;

	protected final int socksConnect(int msTimeout)
	 {
		try
		{
		int Result = 0;
		byte[] buffer = new byte[0];
		String holdString = "";
		int holdPort = 0;
		int bytesSent = 0;
		int bytesReceived = 0;
		boolean sndrcv = false;
		byte[] dwaddr = new byte[0];
		InetAddress adrr = null;
		int bp = 0;
		int i = 0;
		byte[][] sendBuf = new byte[1][];
		byte[][] recvBuf = new byte[1][];
		int[] sent;
		int[] received;
		try
		
		{
			byte[] hostName = SBUtils.bytesOfString(FAddress);
			holdString = FAddress;
			// Only the low 16 bits are kept, because the port is written as two bytes in both
			// protocol versions.
			holdPort = FPort & 0xFFFF;
			// The proxy address replaces the target just for this connect. The finally block
			// restores the target even if asyncConnect throws.
			FAddress = FSocksServer;
			FPort = FSocksPort;
			try
			
			{
				Result = asyncConnect(msTimeout);
			}
			finally
			
			{
				FAddress = SBUtils.stringOfBytes(hostName);
				FPort = holdPort;
			}
			// The handshake continues only when the socket reached state 4. Otherwise the connect
			// result is returned unchanged.
			if (getState() != 4)
				return Result;
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[1024], false, true);
			// Until a step succeeds this code is the result, so every early return reports a
			// failure.
			Result = 96264;
			try
			
			{
				if (FSocksVersion != 1)
				
				{
					// SOCKS4 CONNECT request
					buffer[0] = (byte)4;
					buffer[1] = (byte)1;
					buffer[2] = (byte)(holdPort >>> 8 & 0xFF);
					buffer[3] = (byte)(holdPort & 0xFF);
					if (FSocksUserCode == null)
						i = 0;
					else
						i = FSocksUserCode.length();
					if (i > 0)
						SBBufferUtils.sbMove(SBUtils.getBytesStr(FSocksUserCode), 0, buffer, 8, i);
					// bp is the request length: the 8-byte header, the user id, and its
					// terminating zero. For example, a 3-character user id gives bp = 12.
					bp = i + 9;
					buffer[8 + i] = (byte)0;
					try
					
					{
						adrr = InetAddress.getByName(SBUtils.stringOfBytes(hostName));
					}
					catch (Exception e)
					
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}
					if (adrr != null)
						SBBufferUtils.writeDWordToByteArrayLE(SBSocket.addressToInt(adrr), buffer, 4);
					else
						if (!FSocksResolveAddress)
						
						{
							FDNS.setSocketTimeout(msTimeout);
							adrr = FDNS.resolveHostName(SBUtils.stringOfBytes(hostName), false);
							if (adrr == null)
								return Result;
							SBBufferUtils.writeDWordToByteArrayLE(SBSocket.addressToInt(adrr), buffer, 4);
						}
						else
						
						{
							// SOCKS4a: invalid address 0.0.0.x, host name follows the user id
							if (hostName == null)
								i = 0;
							else
								i = hostName.length;
							// 16777216 * 255 is written little-endian as 00 00 00 FF, the address
							// 0.0.0.255. That tells the proxy a host name follows the user id.
							SBBufferUtils.writeDWordToByteArrayLE(16777216 * 255, buffer, 4);
							SBBufferUtils.sbMove(hostName, 0, buffer, bp, i);
							buffer[bp + i] = (byte)0;
							// bp now also covers the host name and its zero terminator.
							bp = bp + i + 1;
						}
					sendBuf[0] = buffer;
					recvBuf[0] = buffer;
					sent = new int[1];
					received = new int[1];
					// The same 1024-byte buffer is used for both the request and the reply, so the
					// request bytes are overwritten.
					sndrcv = socksSendReceive(msTimeout, sendBuf, bp, sent, recvBuf, 1024, received, false);
					buffer = sendBuf[0];
					bytesSent = sent[0];
					buffer = recvBuf[0];
					bytesReceived = received[0];
					if (!(sndrcv))
						return Result;
					// reply code 90 means the request was granted
					if ((buffer[1] & 0xFF) != 90)
						return Result;
					Result = 0;
					// A SOCKS4 reply is 8 bytes long. Anything received after it is already
					// tunnelled data and is handed on through returnData.
					if (bytesReceived > 8)
						returnData(buffer, 8, bytesReceived - 8);
				}
				else
				
				{
					// SOCKS5
					bp = 4;
					// VER  NMETHODS METHODS
					// 1    1          1 to 255
					if (FSocksAuthentication >= 0)
						switch (FSocksAuthentication)
						{
							case 0: 
								// 261 is written little-endian as 05 01 00 00. With bp = 3, only
								// VER 5, one method, and method 0 are sent.
								SBBufferUtils.writeDWordToByteArrayLE(261, buffer, 0);
								bp = 3;
								break;
							case 1: 
								// 33554949 is written little-endian as 05 01 00 02, and all four
								// bytes are sent with bp = 4.
								SBBufferUtils.writeDWordToByteArrayLE(33554949, buffer, 0);
								break;
						}
					sendBuf[0] = buffer;
					recvBuf[0] = buffer;
					sent = new int[1];
					received = new int[1];
					sndrcv = socksSendReceive(msTimeout, sendBuf, bp, sent, recvBuf, 1024, received, false);
					buffer = sendBuf[0];
					bytesSent = sent[0];
					buffer = recvBuf[0];
					bytesReceived = received[0];
					if (!(sndrcv))
						return Result;
					// invalid authentication method value
					if (((buffer[0] & 0xFF) == 5) && ((buffer[1] & 0xFF) == 255))
						return Result;
					if (((buffer[0] & 0xFF) == 5) && ((buffer[1] & 0xFF) == 2))
					
					{
						// username/password authentication
						if (FSocksUserCode == null)
							i = 0;
						else
							i = FSocksUserCode.length();
						buffer[0] = 1;
						// Lengths are stored as a single byte, so only the low 8 bits of each
						// length are written.
						buffer[1] = (byte)(i & 255);
						if (i > 0)
							SBBufferUtils.sbMove(SBUtils.getBytesStr(FSocksUserCode), 0, buffer, 2, i);
						if (FSocksPassword == null)
							bytesReceived = 0;
						else
							bytesReceived = FSocksPassword.length();
						// bytesReceived is reused here to hold the password length, which sits
						// right after the user name.
						buffer[i + 2] = (byte)(bytesReceived & 255);
						if (bytesReceived > 0)
							SBBufferUtils.sbMove(SBUtils.getBytesStr(FSocksPassword), 0, buffer, i + 3, bytesReceived);
						sendBuf[0] = buffer;
						recvBuf[0] = buffer;
						sent = new int[1];
						received = new int[1];
						sndrcv = socksSendReceive(msTimeout, sendBuf, i + bytesReceived + 3, sent, recvBuf, 1024, received, false);
						buffer = sendBuf[0];
						bytesSent = sent[0];
						buffer = recvBuf[0];
						bytesReceived = received[0];
						// VER STATUS
						// 1   1
						// if status <> 0 then authentication failed.
						if (!(sndrcv) || ((buffer[1] & 0xFF) != 0))
							return Result;
					}
					try
					
					{
						adrr = InetAddress.getByName(SBUtils.stringOfBytes(hostName));
					}
					catch (Exception e)
					
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}
					// The address always starts at offset 4, after VER, CMD, RSV and ATYP. i ends
					// up at the offset where the port goes.
					i = 4;
					if (adrr != null)
					
					{
						dwaddr = SBUtils.jByteArrayToByteArray(adrr.getAddress());
						SBBufferUtils.sbMove(dwaddr, 0, buffer, 4, dwaddr != null ? dwaddr.length : 0);
						// i is 8 for IPv4 and 20 for IPv6.
						i = (SBSocket.isIPv6Address(adrr)) ? (4 + 16) : (4 + 4);
						buffer[2] = (byte)0;
						buffer[3] = (SBSocket.isIPv6Address(adrr)) ? (byte)4 : (byte)1;
					}
					else
					
					{
						if (!FSocksResolveAddress)
						
						{
							try
							
							{
								FDNS.setSocketTimeout(msTimeout);
								adrr = FDNS.resolveHostName(SBUtils.stringOfBytes(hostName), FSocksUseIPv6);
								dwaddr = SBUtils.jByteArrayToByteArray(adrr.getAddress());
								SBBufferUtils.sbMove(dwaddr, 0, buffer, 4, dwaddr != null ? dwaddr.length : 0);
								i = (SBSocket.isIPv6Address(adrr)) ? (4 + 16) : (4 + 4);
								setDestination(holdString, adrr);
							}
							catch (Exception e)
							
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;
								return Result;
							}
							buffer[2] = (byte)0;
							buffer[3] = (SBSocket.isIPv6Address(adrr)) ? (byte)4 : (byte)1;
						}
						else
						
						{
							if (hostName == null)
								bytesReceived = 0;
							else
								bytesReceived = hostName.length;
							// The domain form puts a length byte at offset 4 and the name from
							// offset 5. For example, an 11-byte name makes i = 16.
							SBBufferUtils.sbMove(hostName, 0, buffer, i + 1, bytesReceived);
							i = i + 1 + bytesReceived;
							setDestination(FAddress);
							buffer[3] = (byte)3;
							buffer[4] = (byte)(bytesReceived & 255);
							buffer[2] = (byte)0;
						}
					}
					buffer[0] = (byte)5;
					buffer[1] = (byte)1;
					// The port is sent big-endian, right after the address.
					buffer[i] = (byte)(holdPort >>> 8 & 0xFF);
					buffer[i + 1] = (byte)(holdPort & 0xFF);
					sendBuf[0] = buffer;
					recvBuf[0] = buffer;
					sent = new int[1];
					received = new int[1];
					sndrcv = socksSendReceive(msTimeout, sendBuf, i + 2, sent, recvBuf, 1024, received, false);
					buffer = sendBuf[0];
					bytesSent = sent[0];
					buffer = recvBuf[0];
					bytesReceived = received[0];
					if (!(sndrcv))
						return Result;
					// the reply code becomes the result; 0 means success
					Result = buffer[1] & 0xFF;
					if (Result != -1)
					
					{
						// VER REP RSV   ATYPE BND.ADDR BND.PORT
						// 1   1   X'00' 1                  2
						// address type
						// IP v4 address: X'01'
						// DOMAINNAME: X'03'
						// IP v6 address: X'04'
						switch (buffer[3] & 255)
						{
							case 1: 
								// A reply with an IPv4 address is 4 header bytes, 4 address bytes
								// and a 2-byte port, which totals 10.
								i = 10;
								break;
							case 3: 
								// A domain reply is the 4 header bytes, 1 length byte, the name
								// and a 2-byte port.
								i = (buffer[4] & 255) + 7;
								break;
							case 4: 
								// A reply with an IPv6 address is 4 + 16 + 2 = 22 bytes.
								i = 22;
								break;
							default: 
								i = -1;
								break;
						}
						// Bytes beyond the reply are passed on only when the address type is
						// known.
						if (i != -1)
							if (bytesReceived > i)
								returnData(buffer, i, bytesReceived - i);
					}
				}
				return Result;
			}
			finally
			
			{
				// After any failure, a socket still in state 4 is closed so no half-negotiated
				// proxy link is left open.
				if (Result != 0)
					if (getState() == 4)
						close(false);
			}
		}
		finally
		
		{
			// The buffers are released on every exit path, including the early returns.
			SBUtils.releaseArray(new byte[][] {buffer});
			SBUtils.releaseArray(new byte[][] {dwaddr});
		}
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

}
