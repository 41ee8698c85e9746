package obnorix.HTTPCommon;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDataEvent;
import obnorix.SSLCommon.TElSSLClass;

/**
 * A WebSocket connection (RFC 6455) over a TLS control (a TElSSLClient or TElSSLServer) whose
 * upgrade handshake is done: it frames what is sent, takes over the control's OnData to read the
 * frames that arrive, answers pings and runs the closing handshake. In client mode (0) the frames
 * sent are masked and the frames received must not be; in server mode (1) it is the other way
 * round, which the subclasses check in processMsg.
 */
public abstract class TElWebSocketBase extends TObject
{
	/** The GUID that RFC 6455 appends to Sec-WebSocket-Key. */
	private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	protected TElSSLClass FControl;
	protected TObject FParentObject;
	/**
	 * Only WS_MODE_CLIENT masks outgoing frames; any other value sends them unmasked.
	 */
	protected int FMode;
	/** True from setControl until the connection is closed. */
	protected boolean FActive;
	/** True once this side has sent its Close frame. */
	protected boolean FCloseSent;
	protected String FProtocolStr = "";
	protected String FExtensionsStr = "";
	protected String FPeerSubProtocolStr = "";
	protected String FPeerExtensionsStr = "";
	/** Bytes received that do not yet make a whole frame. */
	protected byte[] FInBuffer = new byte[0];
	/** Opcode (1 text, 2 binary) of the fragmented message being received, 0 between messages. */
	protected int FMessageOpcode;
	protected CharsetDecoder FTextDecoder;
	/** Start of a UTF-8 sequence that the previous text fragment split. */
	protected byte[] FTextRest = new byte[0];
	protected TSBWSTextDataEvent FOnTextData = new TSBWSTextDataEvent();
	protected TSBWSBinaryDataEvent FOnBinaryData = new TSBWSBinaryDataEvent();
	protected TSBWSPongEvent FOnPong = new TSBWSPongEvent();
	protected TSBWSCloseConnectionEvent FOnCloseConnection = new TSBWSCloseConnectionEvent();

	public TElWebSocketBase()
	{
	}

	public TElWebSocketBase(TElSSLClass Control)
	{
		setControl(Control);
	}

	/** Sends one complete frame through the control. */
	protected abstract void intDoSend(byte[] Data);

	/** Closes the control; Force closes it without a TLS close exchange. */
	protected abstract void intCloseControl(boolean Force);

	/** Called when the peer names a subprotocol or an extension that was not offered. */
	protected void optionNotFound()
	{
	}

	/**
	 * The Sec-WebSocket-Accept value for a Sec-WebSocket-Key: the Base64 of the SHA-1 of the key
	 * followed by the RFC 6455 GUID.
	 */
	public static String createWebSocketAccept(Class<? extends TElWebSocketBase> cls, String Key)
	{
		byte[] keyBytes = (Key + WS_GUID).getBytes(StandardCharsets.US_ASCII);
		// 28929 is SHA-1
		return SBEncoding.base64EncodeArray(TElHashFunction.hash(TElHashFunction.class, 28929, keyBytes), false);
	}

	/**
	 * Takes over the control's incoming data and opens the connection.
	 */
	public void setControl(TElSSLClass Control)
	{
		// All receive and close state is reset, so a connection can be reused with a new control.
		FControl = Control;
		FInBuffer = new byte[0];
		FMessageOpcode = 0;
		FCloseSent = false;
		// A null control leaves the connection inactive, and every send is then refused.
		FActive = Control != null;
		// The handler is bound by its method name, so renaming handleControlData breaks frame
		// reception.
		if (Control != null)
			Control.setOnData(new TSBDataEvent(this, "handleControlData", new Class[] {TObject.class, byte[].class}));
	}

	/** Receives the data that the control decrypted and handles every whole frame in it. */
	protected final void handleControlData(TObject Sender, byte[] Data)
	{
		byte[] buf;
		// Null or empty data changes nothing.
		int len = Data != null ? Data.length : 0;
		if (len == 0)
			return;
		buf = new byte[FInBuffer.length + len];
		System.arraycopy(FInBuffer, 0, buf, 0, FInBuffer.length);
		System.arraycopy(Data, 0, buf, FInBuffer.length, len);
		FInBuffer = buf;
		// Stops as soon as a frame closes the connection, and any bytes after it are left unread.
		while (FActive)
		{
			TElWebSocketMessage msg = extractMessage();
			if (msg == null)
				break;
			try
			{
				processMsg(msg);
			}
			finally
			{
				// The message is freed even when processMsg throws.
				msg.Free();
			}
		}
	}

	/**
	 * Takes the first whole frame off FInBuffer; null when it holds no whole frame yet, or when the
	 * frame is malformed (then the connection is closed with status 1002).
	 */
	protected final TElWebSocketMessage extractMessage()
	{
		int pos;
		int lenCode;
		long payloadLen;
		TElWebSocketMessage msg;
		if (FInBuffer.length < 2)
			return null;
		// No extension is negotiated, so the RSV bits must be clear.
		if ((FInBuffer[0] & 0x70) != 0)
		{
			doCloseConnection(false, SBWebSocketCommon.WS_STATUS_PROTOCOL_ERROR);
			return null;
		}
		pos = 2;
		lenCode = FInBuffer[1] & 0x7F;
		if (lenCode == 126)
		{
			if (FInBuffer.length < 4)
				return null;
			// A 16-bit big-endian length: bytes 0x01 0x00 give 256.
			payloadLen = ((FInBuffer[2] & 0xFF) << 8) | (FInBuffer[3] & 0xFF);
			pos = 4;
		}
		else if (lenCode == 127)
		{
			// The 8-byte length needs ten header bytes before it can be read.
			if (FInBuffer.length < 10)
				return null;
			payloadLen = 0;
			for (int i = 2; i < 10; i++)
				payloadLen = (payloadLen << 8) | (FInBuffer[i] & 0xFF);
			pos = 10;
			// A negative value means the top bit was set. The cap keeps pos + payload, with up to
			// 14 header bytes (10 plus a 4-byte key), inside an int index.
			if ((payloadLen < 0) || (payloadLen > Integer.MAX_VALUE - 14))
			{
				doCloseConnection(false, SBWebSocketCommon.WS_STATUS_TOO_BIG_MESSAGE);
				return null;
			}
		}
		else
			payloadLen = lenCode;
		msg = new TElWebSocketMessage();
		msg.FFinal = (FInBuffer[0] & 0x80) != 0;
		msg.FOpcode = FInBuffer[0] & 0x0F;
		msg.FMask = (FInBuffer[1] & 0x80) != 0;
		if (msg.FMask)
		{
			// The frame is incomplete, so it waits for more data. FInBuffer is untouched, and
			// parsing restarts from the frame start next time.
			if (FInBuffer.length < pos + 4)
			{
				msg.Free();
				return null;
			}
			msg.FMaskingKey = new byte[4];
			System.arraycopy(FInBuffer, pos, msg.FMaskingKey, 0, 4);
			pos += 4;
		}
		// The sum is taken in long, so a large payloadLen cannot wrap around.
		if (FInBuffer.length < pos + payloadLen)
		{
			msg.Free();
			return null;
		}
		msg.FPayload = new byte[(int) payloadLen];
		System.arraycopy(FInBuffer, pos, msg.FPayload, 0, (int) payloadLen);
		if (msg.FMask)
			for (int i = 0; i < msg.FPayload.length; i++)
				msg.FPayload[i] ^= msg.FMaskingKey[i & 3];
		pos += (int) payloadLen;
		// The bytes after this frame are kept as the start of the next one.
		byte[] rest = new byte[FInBuffer.length - pos];
		System.arraycopy(FInBuffer, pos, rest, 0, rest.length);
		FInBuffer = rest;
		return msg;
	}

	/**
	 * Handles one received frame: data frames go to OnTextData or OnBinaryData (fragments
	 * included), a Ping is answered with a Pong, a Pong goes to OnPong and a Close ends the
	 * connection. A frame that breaks the protocol closes it with status 1002.
	 */
	protected void processMsg(TElWebSocketMessage Msg)
	{
		int status;
		// Opcodes 8 to 15 are control frames.
		if (Msg.FOpcode >= 8)
		{
			// control frames are never fragmented and carry at most 125 bytes
			if (!Msg.FFinal || (Msg.FPayload.length > 125))
			{
				doCloseConnection(false, SBWebSocketCommon.WS_STATUS_PROTOCOL_ERROR);
				return;
			}
			switch (Msg.FOpcode)
			{
				case SBWebSocketCommon.WS_OP_CLOSE:
					// Only the first two bytes count, big-endian (0x03 0xE8 gives 1000). A
					// one-byte payload counts as no status, and the reason text is ignored.
					if (Msg.FPayload.length >= 2)
						status = ((Msg.FPayload[0] & 0xFF) << 8) | (Msg.FPayload[1] & 0xFF);
					else
						status = SBWebSocketCommon.WS_STATUS_NO_STATUS_CODE;
					// The close counts as remote only when this side had not already sent its
					// Close, and in that case the peer's Close is answered.
					doCloseConnection(!FCloseSent, status);
					break;
				case SBWebSocketCommon.WS_OP_PING:
					// After this side's Close nothing more is sent, so no Pong either.
					if (!FCloseSent)
						sendFrame(SBWebSocketCommon.WS_OP_PONG, true, Msg.FPayload, 0, Msg.FPayload.length);
					break;
				case SBWebSocketCommon.WS_OP_PONG:
					// Each event fires only when a handler is assigned.
					if (FOnPong.method.code != null)
						FOnPong.invoke(this);
					break;
				default:
					doCloseConnection(false, SBWebSocketCommon.WS_STATUS_PROTOCOL_ERROR);
					break;
			}
			return;
		}
		int opcode = Msg.FOpcode;
		if (opcode == SBWebSocketCommon.WS_OP_CONTINUATION)
		{
			// A continuation with no fragmented message open is a protocol error.
			if (FMessageOpcode == 0)
			{
				doCloseConnection(false, SBWebSocketCommon.WS_STATUS_PROTOCOL_ERROR);
				return;
			}
			opcode = FMessageOpcode;
		}
		else if ((FMessageOpcode != 0) || ((opcode != SBWebSocketCommon.WS_OP_TEXT) && (opcode != SBWebSocketCommon.WS_OP_BINARY)))
		{
			// a new data frame inside a fragmented message, or a reserved opcode
			doCloseConnection(false, SBWebSocketCommon.WS_STATUS_PROTOCOL_ERROR);
			return;
		}
		// Set before decoding so the following continuations take this opcode. A final frame
		// clears it.
		FMessageOpcode = Msg.FFinal ? 0 : opcode;
		if (opcode == SBWebSocketCommon.WS_OP_TEXT)
		{
			// Text is decoded fragment by fragment, while binary fragments go out as they arrive.
			String text = decodeText(Msg.FPayload, Msg.FFinal);
			if (text == null)
			{
				doCloseConnection(false, SBWebSocketCommon.WS_STATUS_NOT_CONSISTENT_DATA);
				return;
			}
			if (FOnTextData.method.code != null)
				FOnTextData.invoke(this, text, Msg.FFinal);
		}
		else if (FOnBinaryData.method.code != null)
			FOnBinaryData.invoke(this, Msg.FPayload, Msg.FFinal);
	}

	/**
	 * Decodes a text fragment as UTF-8, keeping a sequence that the fragment splits for the next
	 * one; null when the text is not valid UTF-8.
	 */
	protected final String decodeText(byte[] Payload, boolean Last)
	{
		ByteBuffer in;
		CharBuffer out;
		CoderResult res;
		// REPORT makes invalid UTF-8 fail instead of being replaced, which leads to the 1007
		// close.
		if (FTextDecoder == null)
			FTextDecoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
		in = ByteBuffer.allocate(FTextRest.length + Payload.length);
		in.put(FTextRest).put(Payload).flip();
		// UTF-8 yields at most one char per input byte, so the buffer always holds the result.
		out = CharBuffer.allocate(in.remaining() + 1);
		// Unless Last is set, a trailing partial sequence stays unread in `in`.
		res = FTextDecoder.decode(in, out, Last);
		if (res.isError())
		{
			resetText();
			return null;
		}
		if (Last)
		{
			res = FTextDecoder.flush(out);
			// On the last fragment a leftover partial sequence is invalid text.
			if (res.isError() || in.hasRemaining())
			{
				resetText();
				return null;
			}
			resetText();
		}
		else
		{
			// Example: a 3-byte character split 2+1. The 2 bytes wait here and are put in front of
			// the next fragment.
			FTextRest = new byte[in.remaining()];
			in.get(FTextRest);
		}
		out.flip();
		return out.toString();
	}

	private void resetText()
	{
		FTextRest = new byte[0];
		if (FTextDecoder != null)
			FTextDecoder.reset();
	}

	/**
	 * Frames Data (Count bytes from Offset) and sends it; in client mode the payload is masked with
	 * a fresh random key.
	 */
	protected final void sendFrame(int Opcode, boolean Final, byte[] Data, int Offset, int Count)
	{
		// Example: 100 bytes need a 2-byte header, 200 bytes need 4 and 70000 bytes need 10.
		int headerLen = 2 + ((Count > 65535) ? 8 : ((Count > 125) ? 2 : 0));
		boolean masked = FMode == SBWebSocketCommon.WS_MODE_CLIENT;
		byte[] frame = new byte[headerLen + (masked ? 4 : 0) + Count];
		int pos;
		frame[0] = (byte) ((Final ? 0x80 : 0) | (Opcode & 0x0F));
		if (Count > 65535)
		{
			frame[1] = 127;
			for (int i = 0; i < 8; i++)
				frame[2 + i] = (byte) (((long) Count) >>> (8 * (7 - i)));
		}
		else if (Count > 125)
		{
			frame[1] = 126;
			frame[2] = (byte) (Count >>> 8);
			frame[3] = (byte) Count;
		}
		else
			frame[1] = (byte) Count;
		pos = headerLen;
		if (masked)
		{
			byte[] key = new byte[4];
			// Each frame gets its own key.
			SBRandom.sbRndGenerate(key, 4);
			// The mask bit goes in the second byte, next to the length.
			frame[1] |= (byte) 0x80;
			System.arraycopy(key, 0, frame, pos, 4);
			pos += 4;
			for (int i = 0; i < Count; i++)
				frame[pos + i] = (byte) (Data[Offset + i] ^ key[i & 3]);
		}
		else if (Count > 0)
			System.arraycopy(Data, Offset, frame, pos, Count);
		intDoSend(frame);
	}

	private void checkCanSend()
	{
		if (!FActive)
			throw new EElWebSocketException(SBWebSocketCommon.SNotActive);
		if (FCloseSent)
			throw new EElWebSocketException(SBWebSocketCommon.SClosing);
	}

	public void sendText(String Text)
	{
		byte[] data;
		checkCanSend();
		// Null text sends an empty text frame.
		data = (Text == null) ? new byte[0] : Text.getBytes(StandardCharsets.UTF_8);
		sendFrame(SBWebSocketCommon.WS_OP_TEXT, true, data, 0, data.length);
	}

	public void sendData(byte[] Data)
	{
		checkCanSend();
		// Null data sends an empty binary frame. Data is not read when Count is 0.
		sendFrame(SBWebSocketCommon.WS_OP_BINARY, true, Data, 0, Data != null ? Data.length : 0);
	}

	/**
	 * Sends the rest of Stream (from its position) as one binary message, in frames of
	 * DEFAULT_FRAME_LEN bytes.
	 */
	public void sendData(TElStream Stream)
	{
		// One chunk is read ahead so that the last frame sent can carry FIN.
		byte[] chunk = new byte[SBWebSocketCommon.DEFAULT_FRAME_LEN];
		byte[] next = new byte[SBWebSocketCommon.DEFAULT_FRAME_LEN];
		int opcode = SBWebSocketCommon.WS_OP_BINARY;
		int count;
		int nextCount;
		checkCanSend();
		count = Stream.read(chunk, 0, chunk.length);
		while (true)
		{
			// Example: 2.5 chunks go out as binary, then a continuation, then a continuation with
			// FIN. An empty stream sends one empty binary frame with FIN.
			nextCount = (count > 0) ? Stream.read(next, 0, next.length) : 0;
			sendFrame(opcode, nextCount <= 0, chunk, 0, Math.max(count, 0));
			if (nextCount <= 0)
				break;
			opcode = SBWebSocketCommon.WS_OP_CONTINUATION;
			// The buffers are swapped so the next read does not overwrite the chunk about to be
			// sent.
			byte[] t = chunk;
			chunk = next;
			next = t;
			count = nextCount;
		}
	}

	public void ping()
	{
		checkCanSend();
		sendFrame(SBWebSocketCommon.WS_OP_PING, true, new byte[0], 0, 0);
	}

	/**
	 * A forced close drops the connection at once; otherwise a Close frame (status 1000) is sent
	 * and the connection stays active until the peer's Close arrives.
	 */
	public void close(boolean Force)
	{
		// Closing an inactive connection does nothing, forced or not.
		if (!FActive)
			return;
		if (Force)
		{
			FActive = false;
			intCloseControl(true);
			// A forced close reports status 1006 without sending it, and it is never counted as
			// remote.
			if (FOnCloseConnection.method.code != null)
				FOnCloseConnection.invoke(this, false, SBWebSocketCommon.WS_STATUS_CONN_CLOSED_ABNORMALLY);
		}
		else if (!FCloseSent)
			sendClose(SBWebSocketCommon.WS_STATUS_OK);
	}

	private void sendClose(int Status)
	{
		byte[] payload;
		// Set before sending, so later sends are refused even if this frame fails to go out.
		FCloseSent = true;
		// 1005, 1006 and 1015 are never sent; a Close without a status has no payload
		if ((Status == SBWebSocketCommon.WS_STATUS_NO_STATUS_CODE) || (Status == SBWebSocketCommon.WS_STATUS_CONN_CLOSED_ABNORMALLY) || (Status == SBWebSocketCommon.WS_STATUS_TLS_HANDSHAKE_FAILURE))
			payload = new byte[0];
		else
			payload = new byte[] {(byte) (Status >>> 8), (byte) Status};
		sendFrame(SBWebSocketCommon.WS_OP_CLOSE, true, payload, 0, payload.length);
	}

	/**
	 * Ends the connection with Status: sends a Close frame unless one was sent, closes the
	 * control and reports the close to OnCloseConnection (InitiatedByRemote when the peer's Close
	 * came first).
	 */
	protected void doCloseConnection(boolean InitiatedByRemote, int Status)
	{
		// Makes repeated or re-entrant calls harmless, including those made from
		// OnCloseConnection.
		if (!FActive)
			return;
		if (!FCloseSent)
			sendClose(Status);
		// Cleared before closing the control and firing the event, so any re-entrant call returns
		// at once.
		FActive = false;
		FMessageOpcode = 0;
		resetText();
		intCloseControl(false);
		if (FOnCloseConnection.method.code != null)
			FOnCloseConnection.invoke(this, InitiatedByRemote, Status);
	}

	public boolean getActive()
	{
		return FActive;
	}

	public int getMode()
	{
		return FMode;
	}

	public void setMode(int Value)
	{
		FMode = Value;
	}

	public void setParentObject(TObject Value)
	{
		FParentObject = Value;
	}

	public String getProtocolStr()
	{
		return FProtocolStr;
	}

	public String getExtensionsStr()
	{
		return FExtensionsStr;
	}

	/** The subprotocol that the peer chose must be one of those offered in ProtocolStr. */
	public void setPeerSubProtocolStr(String Value)
	{
		// Null becomes empty. An empty value means the peer chose no subprotocol, and that is
		// accepted.
		FPeerSubProtocolStr = (Value == null) ? "" : Value.trim();
		if ((FPeerSubProtocolStr.length() > 0) && !listContains(FProtocolStr, FPeerSubProtocolStr))
			optionNotFound();
	}

	/** Every extension that the peer accepted must be one of those offered in ExtensionsStr. */
	public void setPeerExtensionsStr(String Value)
	{
		FPeerExtensionsStr = (Value == null) ? "" : Value.trim();
		if (FPeerExtensionsStr.length() == 0)
			return;
		// Stops at the first extension that was not offered, so optionNotFound fires at most once.
		for (String ext : FPeerExtensionsStr.split(","))
		{
			String name = ext.split(";")[0].trim();
			if ((name.length() > 0) && !listContains(FExtensionsStr, name))
			{
				optionNotFound();
				return;
			}
		}
	}

	/** Whether the comma-separated List names Item (extension parameters after ';' ignored). */
	private static boolean listContains(String List, String Item)
	{
		if (List == null)
			return false;
		// Example: "permessage-deflate; client_max_window_bits, x" names both "permessage-deflate"
		// and "x".
		for (String s : List.split(","))
			if (s.split(";")[0].trim().equals(Item))
				return true;
		return false;
	}

	public void setOnTextData(TSBWSTextDataEvent Value)
	{
		Value.fpcDeepCopy(FOnTextData);
	}

	public void setOnBinaryData(TSBWSBinaryDataEvent Value)
	{
		Value.fpcDeepCopy(FOnBinaryData);
	}

	public void setOnPong(TSBWSPongEvent Value)
	{
		Value.fpcDeepCopy(FOnPong);
	}

	public void setOnCloseConnection(TSBWSCloseConnectionEvent Value)
	{
		Value.fpcDeepCopy(FOnCloseConnection);
	}
}
