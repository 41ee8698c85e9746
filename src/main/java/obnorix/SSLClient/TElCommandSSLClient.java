/*
 * Runs a line-based command and reply exchange over the inherited SSL connection. sendCmd sends
 * one CRLF-terminated command. getReply then alternates readReply, which looks for a complete
 * reply in the shared FInBuffer, with readFromCtl, which appends one more receive to that buffer.
 * A reply is one or more lines, each starting with a three-digit code, and it ends at the line
 * whose code is followed by a space. Its full text is kept in FLastGotString, and its code is
 * checked against the caller's accepted list.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceivedTextDataEvent;
import obnorix.Base.TSBSentTextDataEvent;

public class TElCommandSSLClient extends TElSimpleSSLClient
{
	/**
	 * Holds bytes received but not yet consumed as a reply; readReply removes each complete reply
	 * from the front and keeps any bytes after it for the next call.
	 */
	protected byte[] FInBuffer;
	/**
	 * Text of the most recent complete reply, with every line and terminator included, as returned
	 * by getLastReply.
	 */
	protected String FLastGotString;
	protected TSBSentTextDataEvent FOnSent;
	protected TSBReceivedTextDataEvent FOnReceived;
	/**
	 * Size of each receive in readFromCtl, 1024 by default; setCommandBufferSize keeps it
	 * positive.
	 */
	protected int FCommandBufferSize;
	
	public TElCommandSSLClient()
	{
		FOnSent = new TSBSentTextDataEvent();
		FOnReceived = new TSBReceivedTextDataEvent();
		
		FCommandBufferSize = 1024;
	}
	
	public void Destroy()
	{
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = FInBuffer;
		SBUtils.releaseArray(bufferHolder);
		FInBuffer = bufferHolder[0];
		String[] stringHolder = new String[1];
		system.fpc_initialize_array_unicodestring(stringHolder, 0);
		stringHolder[0] = FLastGotString;
		SBUtils.releaseString(stringHolder);
		FLastGotString = stringHolder[0];
		super.Destroy();
	}
	
	/**
	 * Accepts any reply when expected is null or empty; otherwise the reply must equal one of its
	 * entries, e.g. expected {220, 250} accepts 250 and rejects 500.
	 */
	protected final boolean checkReply(short reply, short[] expected)
	{
		boolean result;
		result = false;
		if (((expected != null) ? expected.length : 0) != 0)
		{
			int last = ((expected != null) ? expected.length : 0) - 1;
			for (int i = 0; i <= last; i += 1)
				if (expected[i] == reply)
				{
					result = true;
					return true;
				}
		}
		else
			result = true;
		return result;
	}
	
	/**
	 * Blocks until readReply finds a complete reply, reading one more chunk from the connection
	 * after each miss, then parses the code from FLastGotString. Replies under four characters, or
	 * whose code is not numeric, raise error 165889.
	 */
	protected final short getReply() 
	{
		short result;
		boolean end_;
		String s;
		end_ = false;
		do {
			String[] replyHolder = new String[1];
			system.fpc_initialize_array_unicodestring(replyHolder, 0);
			end_ = readReply(replyHolder);
			s = replyHolder[0];
			if (end_)
				break;
			readFromCtl(false);
		}  while (true);
		FLastGotString = s;
		String[] sHolder = new String[1];
		system.fpc_initialize_array_unicodestring(sHolder, 0);
		sHolder[0] = s;
		SBUtils.releaseString(sHolder);
		String releasedS = sHolder[0];
		if ((FLastGotString == null) || (FLastGotString.length() < 4))
			throw new EElSSLCmdClientError(165889,"Invalid server reply");
		String codeStr = SBStrUtils.stringSubstring(FLastGotString,1,3);
		// strToIntDef yields -1 for a non-numeric code, which the check below turns into an error.
		result = (short) SBStrUtils.strToIntDef(codeStr,-1);
		String[] codeHolder = new String[1];
		system.fpc_initialize_array_unicodestring(codeHolder, 0);
		codeHolder[0] = codeStr;
		SBUtils.releaseString(codeHolder);
		String releasedCode = codeHolder[0];
		if (result < 0)
			throw new EElSSLCmdClientError(165889,result,"Invalid server reply");
		return result;
	}
	
	/**
	 * Makes exactly one receiveData call per invocation, because the loop condition is false, and
	 * appends what arrived to FInBuffer. bytesRead goes in as the buffer capacity and is then used
	 * as the count to append.
	 */
	protected final void readFromCtl(boolean expectZeroBytes)
	{
		TSBInteger bytesRead;
		byte[] buffer;
		bytesRead = new TSBInteger();
		buffer = new byte[0];
		try {
			do {
				buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[FCommandBufferSize], false, true);
				TSBInteger.assign(FCommandBufferSize).fpcDeepCopy(bytesRead);
				receiveData(buffer,bytesRead,false);
				{
					byte[] newBuffer;
					int oldLen = 0;
					if (FInBuffer != null)
						oldLen = FInBuffer.length;
					// Grows FInBuffer to the old length plus the bytes received, e.g. 10 buffered
					// plus 30 received gives 40, with the new bytes copied to offsets 10 through
					// 39.
					newBuffer = new byte[TSBInteger.assign(TSBInteger.plus(oldLen,bytesRead))];
					SBBufferUtils.sbMove(buffer,0,FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, newBuffer, false, true),oldLen,TSBInteger.assign(bytesRead));
				}
			}  while (false);
		} finally {
			byte[][] bufferHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferHolder, 0);
			bufferHolder[0] = buffer;
			SBUtils.releaseArray(bufferHolder);
			byte[] releasedBuffer = bufferHolder[0];
		}
	}
	
	/**
	 * Scans FInBuffer line by line from its start for a complete reply. Returns false and leaves
	 * the buffer untouched if fewer than four bytes are buffered or no line terminator follows. On
	 * success s[0] holds every line of the reply, and the consumed bytes are dropped from
	 * FInBuffer.
	 */
	protected final boolean readReply(String[] s)
	{
		boolean result;
		int lineLen;
		int idx;
		byte[] line;
		int prevLen;
		boolean multiline;
		int code;
		int mcode;
		int newlineidx;
		s[0] = null;
		prevLen = 0;
		multiline = true;
		mcode = -1;
		result = false;
		s[0] = SBStrUtils.EmptyString;
		if ((FInBuffer != null) && (FInBuffer.length >= 4))
			for (; ; )
			{
				idx = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFByteArray),FInBuffer,prevLen);
				// Falls back to a bare LF when no CRLF follows; newlineidx records the terminator
				// length so that idx ends just past it.
				if (idx < 0)
				{
					idx = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFByteArray),FInBuffer,prevLen);
					if (idx < 0)
						return result;
					else
						newlineidx = 1;
				}
				else
					newlineidx = 2;
				idx += newlineidx;
				// Rejects the reply once more than 8192 bytes are buffered, which bounds how far
				// FInBuffer can grow.
				if ((FInBuffer != null) && (FInBuffer.length > 8192))
					throw new EElSSLCmdClientError(165889,"Invalid server reply");
				lineLen = idx - prevLen;
				line = SBStrUtils.sbCopy(FInBuffer,prevLen,lineLen);
				doReceived(line);
				byte[][] lineHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(lineHolder, 0);
				lineHolder[0] = line;
				SBUtils.releaseArray(lineHolder);
				byte[] releasedLine = lineHolder[0];
				// Lines shorter than four bytes, or whose code does not parse to a positive
				// number, are skipped as continuation text.
				if (lineLen >= 4)
				{
					String codeStr = SBUtils.stringOfBytes(FInBuffer,prevLen,3);
					code = SBStrUtils.strToIntDef(codeStr,-1);
					String[] codeHolder = new String[1];
					system.fpc_initialize_array_unicodestring(codeHolder, 0);
					codeHolder[0] = codeStr;
					SBUtils.releaseString(codeHolder);
					String releasedCode = codeHolder[0];
					if (code > 0)
					{
						// multiline is true only while the first line is examined, so mcode keeps
						// the first line's code.
						if (multiline)
							mcode = code;
						// a space after the three-digit code marks the last line of the reply
						if ((FInBuffer[3 + prevLen] & 255) == 32)
						{
							// A final line that follows other lines must repeat the first line's
							// code. Example: "250-a\r\n250 ok\r\n" ends a 15-byte reply, while
							// "250-a\r\n251 ok\r\n" raises an error.
							if (!multiline && (code != mcode))
								throw new EElSSLCmdClientError(165889,code,"Invalid server reply");
							else
							{
								s[0] = SBUtils.stringOfBytes(FInBuffer,0,idx);
								{
									byte[] rest;
									int bufLen = 0;
									if (FInBuffer != null)
										bufLen = FInBuffer.length;
									// When nothing follows the reply the buffer is released;
									// otherwise the trailing bytes become the new FInBuffer.
									if (bufLen <= idx)
									{
										{
											byte[][] bufHolder = new byte[1][];
											system.fpc_initialize_array_dynarr(bufHolder, 0);
											bufHolder[0] = FInBuffer;
											SBUtils.releaseArray(bufHolder);
											FInBuffer = bufHolder[0];
										}
									}
									else
									{
										rest = SBStrUtils.sbCopy(FInBuffer,idx,bufLen - idx);
										{
											byte[][] oldHolder = new byte[1][];
											system.fpc_initialize_array_dynarr(oldHolder, 0);
											oldHolder[0] = FInBuffer;
											SBUtils.releaseArray(oldHolder);
											byte[] releasedOld = oldHolder[0];
										}
										FInBuffer = rest;
									}
								}
								result = true;
								return result;
							}
						}
					}
				}
				prevLen = idx;
				multiline = false;
			}
		return result;
	}
	
	/**
	 * Fails with 73739 when not connected. The encoded command is released in the finally block
	 * whether or not sending succeeds. A code outside expected raises 165889, with the command and
	 * the reply text in the message.
	 */
	public final short sendCmd(String s, short[] expected)
	{
		short result;
		byte[] data;
		data = new byte[0];
		if (!getActive())
			throw new EElSSLCmdClientError(73739,"Connection not present");
		try {
			String[] cmdHolder = new String[1];
			system.fpc_initialize_array_unicodestring(cmdHolder, 0);
			cmdHolder[0] = "";
			system.fpc_unicodestr_concat(cmdHolder,s,"\r\n");
			data = SBUtils.bytesOfString(cmdHolder[0]);
			sendData(data);
			doSent(data);
		} finally {
			byte[][] dataHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(dataHolder, 0);
			dataHolder[0] = data;
			SBUtils.releaseArray(dataHolder);
			byte[] releasedData = dataHolder[0];
		}
		result = getReply();
		if (!checkReply(result,expected))
			throw new EElSSLCmdClientError(165889,result,"Unaccepted server reply.\r\nCommand: %s\r\nReply: %s",s,FLastGotString);
		return result;
	}
	
	protected final void doSent(byte[] data)
	{
		// The handler runs only when a method has been assigned.
		if (FOnSent.method.code != null)
			FOnSent.invoke(this,data);
	}
	
	protected final void doReceived(byte[] data)
	{
		if (FOnReceived.method.code != null)
			FOnReceived.invoke(this,data);
	}
	
	protected int getCommandBufferSize()
	{
		return FCommandBufferSize;
	}
	
	public String getLastReply()
	{
		return FLastGotString;
	}
	
	/**
	 * Returns a new event object filled from the stored one by fpcDeepCopy; setOnReceived fills
	 * the stored one the same way.
	 */
	public TSBReceivedTextDataEvent getOnReceived()
	{
		TSBReceivedTextDataEvent copy;
		copy = new TSBReceivedTextDataEvent();
		FOnReceived.fpcDeepCopy(copy);
		return copy;
	}
	
	public TSBSentTextDataEvent getOnSent()
	{
		TSBSentTextDataEvent copy;
		copy = new TSBSentTextDataEvent();
		FOnSent.fpcDeepCopy(copy);
		return copy;
	}
	
	/**
	 * Ignores zero and negative sizes, so readFromCtl never allocates an empty receive buffer.
	 */
	protected final void setCommandBufferSize(int value)
	{
		if (value > 0)
			FCommandBufferSize = value;
	}
	
	public void setOnReceived(TSBReceivedTextDataEvent value)
	{
		value.fpcDeepCopy(FOnReceived);
	}
	
	public void setOnSent(TSBSentTextDataEvent value)
	{
		value.fpcDeepCopy(FOnSent);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
