/*
 * Client for an SSH public-key management subsystem carried over a subsystem tunnel. setTunnel
 * hooks the tunnel's open, close and error callbacks. On open, handleTunnelOpen hooks the channel
 * callbacks and sends a version request. Incoming bytes collect in FInBuffer and are cut into
 * 4-byte big-endian length-prefixed packets. Each packet is routed by its leading name string to a
 * parser that raises the matching user event. Requests (add, remove, list, listattributes) are
 * framed by sendOnTransportLayer, and FProcessingRequest blocks a new request until a version or
 * status reply clears it; the negotiated version decides whether packets carry a v1 description or
 * v2 attributes.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.EElSSHPublicKeyError;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHPublicKeyAttributes;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;
import obnorix.SSHCommon.TSBSSHPublicKeyAttributeEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyErrorEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyPublicKeyEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyStatusEvent;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

public class TElSSHPublicKeyClient extends TSBBaseObject
{
	TElSubsystemSSHTunnel FTunnel;
	TElSSHTunnelConnection FTunnelConnection;
	TNotifyEvent FOnOpenConnection = new TNotifyEvent();
	TNotifyEvent FOnCloseConnection = new TNotifyEvent();
	TSBSSHPublicKeyErrorEvent FOnError = new TSBSSHPublicKeyErrorEvent();
	TSBSSHPublicKeyStatusEvent FOnStatus = new TSBSSHPublicKeyStatusEvent();
	TSBSSHPublicKeyPublicKeyEvent FOnPublicKey = new TSBSSHPublicKeyPublicKeyEvent();
	TSBSSHPublicKeyAttributeEvent FOnAttribute = new TSBSSHPublicKeyAttributeEvent();
	/**
	 * Largest packet body accepted from the peer, and the size given to both buffers (16384 in the
	 * constructor).
	 */
	int FPubKeyBufferSize;
	/**
	 * Only its first 4 bytes are used, as scratch space for the outgoing length prefix.
	 */
	byte[] FOutBuffer;
	byte[] FInBuffer;
	/**
	 * Count of valid, not yet consumed bytes at the start of FInBuffer; whole packets are shifted
	 * out from the front.
	 */
	int FInBufferIndex;
	/**
	 * Stays -1 until a version reply has been read.
	 */
	int FRemoteVersion;
	int FLocalVersion;
	/**
	 * min(local, remote); stays 0 until a version reply arrives, and decides the field layout of
	 * publickey and add packets.
	 */
	int FActualVersion;
	boolean FActive;
	/**
	 * Set when a request is sent and cleared only by parseVersion or parseStatus, so a second
	 * request before the reply throws "Component is busy".
	 */
	boolean FProcessingRequest;
	String FSubsystem;

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected final void analyzeBuffer()
	{
		byte[] packet = new byte[0];
		// Loops while at least a full length header is buffered, so several packets that arrived
		// together are all handled in one call.
		while (FInBufferIndex >= 4)
		{
			int left = FInBufferIndex;
			// Rebuilds the big-endian 32-bit body length from bytes 0..3; e.g. 00 00 01 2C gives
			// 300.
			int packetLength = (FInBuffer[3] & 0xFF) | ((FInBuffer[0] & 0xFF) << 24) | ((FInBuffer[1] & 0xFF) << 16) | ((FInBuffer[2] & 0xFF) << 8);
			// lengths are compared as unsigned 32-bit values
			if (Integer.compareUnsigned(FPubKeyBufferSize, packetLength) < 0)
			{
				doError(6, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return;
			}

			// Parses only when the whole body is present; e.g. 20 bytes buffered with length 10
			// parses, consumes 14 bytes and leaves 6 for the next pass.
			if (Integer.compareUnsigned(left - 4, packetLength) >= 0)
			{
				packet = (byte[])(system.fpc_setlength_dynarr_generic(packet, new byte[packetLength], false, true));
				SBBufferUtils.sbMove(FInBuffer, 4, packet, 0, packetLength);
				// Parsing works on a copy, so the shift of the remaining bytes below does not
				// disturb the packet being handled.
				parseOnTransportLayer(packet, packetLength);
				// Moves the bytes after this packet to the front of the buffer, keeping the
				// unconsumed data contiguous from index 0.
				SBBufferUtils.sbMove(FInBuffer, (4 + packetLength), FInBuffer, 0, (FInBufferIndex - packetLength - 4));
				byte[][] packetRef = {packet};
				SBUtils.releaseArray(packetRef);
				packet = packetRef[0];
				FInBufferIndex -= (4 + packetLength);
			}
			else
				break;
		}
	}

	protected final void parseOnTransportLayer(byte[] data, int dataLength)
	{
		byte[] ms = new byte[0];
		try
		{
			int pos = 0;
			// Payload starts with a length-prefixed packet name; pos then skips the 4-byte prefix
			// plus the name length, e.g. "status" moves pos to 10.
			String packetType = SBSSHUtils.readString(data, pos, dataLength);
			pos += (4 + ((packetType == null) ? 0 : packetType.length()));
			int packetLength = dataLength - pos;
			// The rest of the payload is copied into ms so each parser sees its fields starting at
			// offset 0.
			ms = (byte[])(system.fpc_setlength_dynarr_generic(ms, new byte[packetLength], false, true));
			SBBufferUtils.sbMove(data, pos, ms, 0, packetLength);
			if (system.fpc_unicodestr_compare_equal(packetType, "version") == 0)
				parseVersion(ms, packetLength);
			else
				if (system.fpc_unicodestr_compare_equal(packetType, "status") == 0)
					parseStatus(ms, packetLength);
				else
					if (system.fpc_unicodestr_compare_equal(packetType, "publickey") == 0)
						parsePublicKey(ms, packetLength);
					else
						if (system.fpc_unicodestr_compare_equal(packetType, "attribute") == 0)
							parseAttribute(ms, packetLength);
						else
							sendStatus(8, "", "");

		}
		finally
		{
			byte[][] msRef = {ms};
			SBUtils.releaseArray(msRef);
			ms = msRef[0];
		}

	}

	protected final void parseVersion(byte[] data, int dataLength)
	{
		// Clears the busy flag set by sendVersion, whether or not the version is accepted.
		FProcessingRequest = false;
		try
		{
			FRemoteVersion = SBSSHUtils.readLength(data, 0, dataLength);
		}
		catch (Exception e)
		{
			// On a read failure the exception is rethrown if defaultExceptionHandler returns true;
			// otherwise status 7 goes to the peer and parsing stops.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			else
			{
				sendStatus(7, "", "");
				return;
			}

		}

		// E.g. remote 3 with local 2 gives 2; remote 0 gives 0 and is rejected by the range check
		// below.
		FActualVersion = (int)SBUtils.min((long)FLocalVersion, (long)FRemoteVersion);
		if ((FActualVersion < 1) || (FActualVersion > 2))
		{
			sendStatus(3, "Implementation supports only versions 1 and 2", "");
			doError(108, "Unsupported Protocol Version");
			doCloseConnection();
			FTunnelConnection.close(false);
		}
		else
		{
			// Only an accepted version marks the client active and raises OnOpenConnection; a
			// rejected one reports error 108 and closes the channel.
			FActive = true;
			if (FOnOpenConnection.method.code != null)
			{
				FOnOpenConnection.invoke(this);
			}
		}

	}

	protected final void parseStatus(byte[] data, int dataLength)
	{
		int statusCode = 0;
		String statusText = "";
		String languageTag = "";
		int pos = 0;
		try
		{
			// Clears the busy flag even when the fields below fail to parse.
			FProcessingRequest = false;

			statusCode = SBSSHUtils.readLength(data, 0, dataLength);
			// pos is always 0 here: the 4-byte code comes first, then the text string at offset 4.
			statusText = SBSSHUtils.readString(data, pos + 4, dataLength);
			// The language tag follows the code, the text's 4-byte length prefix and the text;
			// e.g. text "OK" puts the tag at offset 10.
			languageTag = SBSSHUtils.readString(data, pos + 8 + ((statusText == null) ? 0 : statusText.length()), dataLength);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			else
			{
				sendStatus(7, "", "");
				return;
			}

		}

		if (FOnStatus.method.code != null)
		{
			FOnStatus.invoke(this, statusCode, statusText, languageTag);
		}

	}

	protected final void parsePublicKey(byte[] data, int dataLength)
	{
		TElSSHPublicKeyAttributes attrs;
		TElSSHKey key;
		try
		{
			attrs = new TElSSHPublicKeyAttributes();
			key = new TElSSHKey();
			String description = "";
			String algorithm = "";
			String blob = "";
			String attrName = "";
			String attrValue = "";
			try
			{
				int pos = 0;
				// Only version 1 packets begin with a description string; for version 2 the
				// description stays empty.
				if (FActualVersion == 1)
				{
					description = SBSSHUtils.readString(data, pos, dataLength);
					pos += (4 + ((description == null) ? 0 : description.length()));
				}

				else
					description = "";

				algorithm = SBSSHUtils.readString(data, pos, dataLength);
				pos += (4 + ((algorithm == null) ? 0 : algorithm.length()));
				blob = SBSSHUtils.readString(data, pos, dataLength);
				pos += (4 + ((blob == null) ? 0 : blob.length()));
				int attrCount = 0;
				// Version 2 packets add a count followed by that many name/value string pairs
				// after the blob; version 1 has none.
				if (FActualVersion >= 2)
				{
					attrCount = SBSSHUtils.readLength(data, pos, dataLength);
					pos += 4;
					for (int i = 0, stop = attrCount - 1; i <= stop; i++)
					{
						attrName = SBSSHUtils.readString(data, pos, dataLength);
						pos += (4 + ((attrName == null) ? 0 : attrName.length()));
						attrValue = SBSSHUtils.readString(data, pos, dataLength);
						pos += (4 + ((attrValue == null) ? 0 : attrValue.length()));
						attrs.add(attrName, attrValue, false);
					}
				}


				// A nonzero load result is passed as the error code to OnError, and OnPublicKey is
				// not raised.
				int result = key.loadPublicKeyFromBlob(algorithm, SBUtils.bytesOfString(blob), 0, (blob == null) ? 0 : blob.length());
				if (result == 0)
				{
					// The description read for version 1 becomes the key's comment before it is
					// handed to the handler.
					key.setComment(description);
					if (FOnPublicKey.method.code != null)
					{
						FOnPublicKey.invoke(this, key, attrs);
					}

				}

				else
					doError(result, "Invalid public key");
			}
			finally
			{
				Object[] attrsRef = {attrs};
				// Key and attributes are freed once the handler returns, so a handler must take
				// whatever it needs from them during the call.
				SBUtils.freeAndNil(attrsRef);
				attrs = (TElSSHPublicKeyAttributes)attrsRef[0];
				Object[] keyRef = {key};
				SBUtils.freeAndNil(keyRef);
				key = (TElSSHKey)keyRef[0];
				String[] algorithmRef = {algorithm};
				SBUtils.releaseString(algorithmRef);
				algorithm = algorithmRef[0];
				String[] blobRef = {blob};
				SBUtils.releaseString(blobRef);
				blob = blobRef[0];
				String[] attrNameRef = {attrName};
				SBUtils.releaseString(attrNameRef);
				attrName = attrNameRef[0];
				String[] attrValueRef = {attrValue};
				SBUtils.releaseString(attrValueRef);
				attrValue = attrValueRef[0];
				String[] descriptionRef = {description};
				SBUtils.releaseString(descriptionRef);
				description = descriptionRef[0];
			}

		}
		catch (Exception e)
		{
			// Exceptions from the reads or the handler go through defaultExceptionHandler; when it
			// returns false, status 7 goes to the peer.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			else
			{
				sendStatus(7, "", "");
				return;
			}

		}

	}

	protected final void parseAttribute(byte[] data, int dataLength)
	{
		String name = "";
		boolean mandatory = false;
		int pos = 0;
		try
		{
			// An attribute packet holds a name string and then a boolean flag.
			name = SBSSHUtils.readString(data, pos, dataLength);
			pos += (4 + ((name == null) ? 0 : name.length()));
			mandatory = SBSSHUtils.readBoolean(data, pos, dataLength);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			else
			{
				sendStatus(7, "", "");
				return;
			}

		}

		if (FOnAttribute.method.code != null)
		{
			FOnAttribute.invoke(this, name, mandatory);
		}

	}

	/**
	 * Frames one packet: a 4-byte big-endian body length, then the body, sent as two separate
	 * writes; a null body is sent as a zero length with nothing after it.
	 */
	protected final void sendOnTransportLayer(byte[] data)
	{
		int dataCount = 0;
		if (data != null)
			dataCount = data.length;
		// E.g. a 300-byte body writes 00 00 01 2C.
		FOutBuffer[0] = (byte)((dataCount >>> 24) & 0xFF);
		FOutBuffer[1] = (byte)((dataCount >>> 16) & 0xFF);
		FOutBuffer[2] = (byte)((dataCount >>> 8) & 0xFF);
		FOutBuffer[3] = (byte)(dataCount & 0xFF);
		doSend(FOutBuffer, 4);
		doSend(data, (data != null) ? data.length : 0);
	}

	protected final void sendVersion()
	{
		FProcessingRequest = true;
		// Always offers version 2; the negotiated version is the smaller of this and the peer's
		// reply.
		sendOnTransportLayer(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("version"), false), SBBufferUtils.getByteArrayFromDWordBE(2)));
	}

	protected final void sendStatus(int statusCode, String statusText, String languageTag)
	{
		// Body layout: "status", 4-byte code, text string, language tag string.
		sendOnTransportLayer(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("status"), false), SBBufferUtils.getByteArrayFromDWordBE(statusCode), SBSSHUtils.writeString(SBUtils.bytesOfString(statusText), false), SBSSHUtils.writeString(SBUtils.bytesOfString(languageTag), false)));
	}

	// public
	public final void add(TElSSHKey key, TElSSHPublicKeyAttributes attrs, boolean force)
	{
		TSBString pktName = new TSBString();
		TSBInteger blobLen = new TSBInteger();
		byte[] result = new byte[0];
		byte[] blob = new byte[0];
		byte[] desc = new byte[0];
		if (FProcessingRequest)
			throw new EElSSHPublicKeyError("Component is busy");
		try
		{
			// Version 1 requests carry no trailer, so force and attrs are ignored there.
			if (FActualVersion < 2)
				result = new byte[0];
			else
				if (attrs == null)
					result = SBBufferUtils.sbConcatArrays(SBSSHUtils.writeBoolean(force), SBBufferUtils.getByteArrayFromDWordBE(0));
				else
				{
					result = SBBufferUtils.sbConcatArrays(SBSSHUtils.writeBoolean(force), SBBufferUtils.getByteArrayFromDWordBE(attrs.getCount()));
					for (int i = 0, stop = attrs.getCount() - 1; i <= stop; i++)
					{
						result = SBBufferUtils.sbConcatArrays(result, SBSSHUtils.writeString(SBUtils.bytesOfString(attrs.getAttrName(i)), false), SBSSHUtils.writeString(SBUtils.bytesOfString(attrs.getAttrValue(i)), false), SBSSHUtils.writeBoolean(attrs.getAttrMandatory(i)));
					}

				}


			TSBInteger.assign(0).fpcDeepCopy(blobLen);
			// The first call, with an empty buffer, only fills blobLen with the needed size; the
			// second call below writes the blob.
			key.savePublicKeyToBlob(pktName, blob, 0, blobLen);
			blob = (byte[])(system.fpc_setlength_dynarr_generic(blob, new byte[TSBInteger.assign(blobLen)], false, true));
			int res = key.savePublicKeyToBlob(pktName, blob, 0, blobLen);
			if (res != 0)
				throw new EElSSHPublicKeyError("Invalid public key");
			// Trims the blob to the length the second call reported, which may be smaller than the
			// size first requested.
			blob = (byte[])(system.fpc_setlength_dynarr_generic(blob, new byte[TSBInteger.assign(blobLen)], false, true));
			if (FActualVersion != 1)
				desc = SBUtils.emptyArray();
			else
				desc = SBSSHUtils.writeString(SBUtils.emptyArray(), false);
			// Set only after encoding succeeds, so an invalid key throws without leaving the
			// client busy.
			FProcessingRequest = true;
			sendOnTransportLayer(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("add"), false), desc, SBSSHUtils.writeString(SBUtils.bytesOfString(TSBString.assign(pktName)), false), SBSSHUtils.writeString(blob, false), result));
		}
		finally
		{
			byte[][] resultRef = {result};
			SBUtils.releaseArray(resultRef);
			result = resultRef[0];
			byte[][] blobRef = {blob};
			SBUtils.releaseArray(blobRef);
			blob = blobRef[0];
			byte[][] descRef = {desc};
			SBUtils.releaseArray(descRef);
			desc = descRef[0];
		}

	}

	// public
	public final void remove(TElSSHKey key)
	{
		TSBInteger blobLen = new TSBInteger();
		TSBString pktName = new TSBString();
		byte[] blob = new byte[0];
		if (FProcessingRequest)
			throw new EElSSHPublicKeyError("Component is busy");
		try
		{
			FProcessingRequest = true;

			TSBInteger.assign(0).fpcDeepCopy(blobLen);
			key.savePublicKeyToBlob(pktName, blob, 0, blobLen);
			blob = (byte[])(system.fpc_setlength_dynarr_generic(blob, new byte[TSBInteger.assign(blobLen)], false, true));
			int res = key.savePublicKeyToBlob(pktName, blob, 0, blobLen);
			blob = (byte[])(system.fpc_setlength_dynarr_generic(blob, new byte[TSBInteger.assign(blobLen)], false, true));
			if (res != 0)
				throw new EElSSHPublicKeyError("Invalid public key");
			sendOnTransportLayer(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(SBUtils.bytesOfString("remove"), false), SBSSHUtils.writeString(SBUtils.bytesOfString(TSBString.assign(pktName)), false), SBSSHUtils.writeString(blob, false)));
		}
		finally
		{
			byte[][] blobRef = {blob};
			SBUtils.releaseArray(blobRef);
			blob = blobRef[0];
		}

	}

	public final void list()
	{
		if (FProcessingRequest)
			throw new EElSSHPublicKeyError("Component is busy");
		FProcessingRequest = true;
		// The list request carries only its name.
		sendOnTransportLayer(SBSSHUtils.writeString(SBUtils.bytesOfString("list"), false));
	}

	public final void listAttributes()
	{
		if (FProcessingRequest)
			throw new EElSSHPublicKeyError("Component is busy");
		// listattributes exists only from version 2, so an older negotiated version throws before
		// anything is sent.
		if (FActualVersion < 2)
			throw new EElSSHPublicKeyError("Unsupported by protocol version");
		FProcessingRequest = true;
		sendOnTransportLayer(SBSSHUtils.writeString(SBUtils.bytesOfString("listattributes"), false));
	}

	protected final void handleTunnelOpen(TObject sender, TElSSHTunnelConnection connection) throws ClassNotFoundException
	{
		// The connection is cast to TElSSHClientTunnelConnection, so a connection of another class
		// throws ClassCastException here.
		FTunnelConnection = (TElSSHClientTunnelConnection)(connection);

		// Handlers are bound by method name and parameter types, so renaming a handler or changing
		// its signature must be mirrored in these strings.
		FTunnelConnection.setOnData(new TSSHDataEvent(this, "handleTunnelConnectionData", new Class[]{TObject.class, byte[].class}));

		FTunnelConnection.setOnExtendedData(new TSSHDataEvent(this, "handleTunnelConnectionExtendedData", new Class[]{TObject.class, byte[].class}));

		FTunnelConnection.setOnError(new TSSHErrorEvent(this, "handleTunnelConnectionError", new Class[]{TObject.class, int.class}));

		FTunnelConnection.setOnClose(new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", new Class[]{TObject.class, TSSHCloseType.class}));

		// The version handshake starts as soon as the channel opens; the client becomes active
		// only when parseVersion accepts the reply.
		sendVersion();
	}

	protected final void handleTunnelClose(TObject sender, TElSSHTunnelConnection connection)
	{
		doCloseConnection();
	}

	protected final void handleTunnelError(TObject sender, int errorCode, TObject errorAddress)
	{
		// Reports error 2 with the tunnel's own code in the message text.
		doError(2, ("Tunnel Error [" + SBStrUtils.intToStr(errorCode) + "]"));
		doCloseConnection();
	}

	protected final void handleTunnelConnectionData(TObject sender, byte[] data)
	{
		int count = 0;
		if (data != null)
			count = data.length;
		int offset = 0;
		while (offset < count)
		{
			// Copies no more than the free space left in FInBuffer, then lets analyzeBuffer
			// consume whole packets to make room; e.g. 20000 bytes into an empty buffer are taken
			// as 16384, then the rest.
			int chunk = Math.min(count - offset, FInBuffer.length - FInBufferIndex);
			// No free space means the buffer is full without one complete packet, so the input
			// cannot be framed and the channel is closed.
			if (chunk <= 0)
			{
				doError(6, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return;
			}
			SBBufferUtils.sbMove(data, offset, FInBuffer, FInBufferIndex, chunk);
			FInBufferIndex += chunk;
			offset += chunk;
			analyzeBuffer();
		}
	}

	protected final void handleTunnelConnectionExtendedData(TObject sender, byte[] data)
	{
		// Extended data is not stored; the call only re-scans bytes already buffered.
		analyzeBuffer();
	}

	protected final void handleTunnelConnectionClose(TObject sender, TSSHCloseType closeType)
	{
		// Any close from the channel is reported as error 110 before OnCloseConnection is raised.
		doError(110, "Connection closed by lower level protocol");
		doCloseConnection();
	}

	protected final void handleTunnelConnectionError(TObject sender, int errorCode)
	{
		doError(2, "Tunnel Error");
		doCloseConnection();
	}

	// public
	public final void setTunnel(TElSubsystemSSHTunnel Value)
	{
		FTunnel = Value;

		FTunnel.setOnOpen(new TTunnelEvent(this, "handleTunnelOpen", new Class[]{TObject.class, TElSSHTunnelConnection.class}));

		FTunnel.setOnClose(new TTunnelEvent(this, "handleTunnelClose", new Class[]{TObject.class, TElSSHTunnelConnection.class}));

		FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new Class[]{TObject.class, int.class, TObject.class}));

		FTunnel.setSubsystem(FSubsystem);
	}

	protected final void doSend(byte[] content, int count)
	{
		// Copies exactly count bytes into a fresh array, since callers pass the larger FOutBuffer
		// with count 4.
		byte[] buf = (byte[])(system.fpc_setlength_dynarr_generic(new byte[0], new byte[count], false, true));
		SBBufferUtils.sbMove(content, 0, buf, 0, count);
		try
		{
			FTunnelConnection.sendData(buf);
		}
		finally
		{
			byte[][] bufRef = {buf};
			SBUtils.releaseArray(bufRef);
			buf = bufRef[0];
		}

	}

	// protected
	protected final void doOpenConnection()
	{
		FActive = true;
		if (FOnOpenConnection.method.code != null)
		{
			FOnOpenConnection.invoke(this);
		}

	}

	// protected
	protected final void doError(int errcode, String msg)
	{
		if (FOnError.method.code != null)
		{
			FOnError.invoke(this, errcode, msg);
		}

	}

	// protected
	protected final void doCloseConnection()
	{
		// The flag is cleared before the handler runs, so getActive reports false inside
		// OnCloseConnection.
		FActive = false;
		if (FOnCloseConnection.method.code != null)
		{
			FOnCloseConnection.invoke(this);
		}

	}

	// public
	public TElSSHPublicKeyClient()
	{
		super();
		// Also the upper bound checked in analyzeBuffer for each incoming packet length.
		FPubKeyBufferSize = 16384;
		FOutBuffer = new byte[FPubKeyBufferSize];
		FInBuffer = new byte[FPubKeyBufferSize];
		FRemoteVersion = -1;
		FLocalVersion = 2;
		FActive = false;
		FProcessingRequest = false;
		// Default subsystem name, sent to the tunnel by setTunnel unless setSubsystem changes it.
		FSubsystem = "publickey";
	}

	// public
	@Override
	public void Destroy()
	{
		// Buffers and the subsystem string are released before the base class is destroyed.
		byte[][] outRef = {FOutBuffer};
		SBUtils.releaseArray(outRef);
		FOutBuffer = outRef[0];
		byte[][] inRef = {FInBuffer};
		SBUtils.releaseArray(inRef);
		FInBuffer = inRef[0];
		String[] subsystemRef = {FSubsystem};
		SBUtils.releaseString(subsystemRef);
		FSubsystem = subsystemRef[0];
		super.Destroy();
	}

	// public
	public final void setSubsystem(String Value)
	{
		FSubsystem = Value;
		// setTunnel also pushes the current name, so setSubsystem and setTunnel can be called in
		// either order.
		if (FTunnel != null)
			FTunnel.setSubsystem(FSubsystem);
	}

	public final boolean getActive()
	{
		// True only after a version reply was accepted and while a channel is held;
		// doCloseConnection clears FActive.
		return FActive && (FTunnelConnection != null);
	}

	public TSBSSHPublicKeyAttributeEvent getOnAttribute()
	{
		// Returns a fresh event object filled from the stored one by fpcDeepCopy instead of the
		// field itself.
		TSBSSHPublicKeyAttributeEvent result = new TSBSSHPublicKeyAttributeEvent();
		FOnAttribute.fpcDeepCopy(result);
		return result;
	}

	public void setOnAttribute(TSBSSHPublicKeyAttributeEvent value)
	{
		// The given value is copied into the stored event by fpcDeepCopy, so the field keeps its
		// own object.
		value.fpcDeepCopy(FOnAttribute);
	}

	public TNotifyEvent getOnCloseConnection()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}

	public void setOnCloseConnection(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public TSBSSHPublicKeyErrorEvent getOnError()
	{
		TSBSSHPublicKeyErrorEvent result = new TSBSSHPublicKeyErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}

	public void setOnError(TSBSSHPublicKeyErrorEvent value)
	{
		value.fpcDeepCopy(FOnError);
	}

	public TNotifyEvent getOnOpenConnection()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}

	public void setOnOpenConnection(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnOpenConnection);
	}

	public TSBSSHPublicKeyPublicKeyEvent getOnPublicKey()
	{
		TSBSSHPublicKeyPublicKeyEvent result = new TSBSSHPublicKeyPublicKeyEvent();
		FOnPublicKey.fpcDeepCopy(result);
		return result;
	}

	public void setOnPublicKey(TSBSSHPublicKeyPublicKeyEvent value)
	{
		value.fpcDeepCopy(FOnPublicKey);
	}

	public TSBSSHPublicKeyStatusEvent getOnStatus()
	{
		TSBSSHPublicKeyStatusEvent result = new TSBSSHPublicKeyStatusEvent();
		FOnStatus.fpcDeepCopy(result);
		return result;
	}

	public void setOnStatus(TSBSSHPublicKeyStatusEvent value)
	{
		value.fpcDeepCopy(FOnStatus);
	}

	public int getRemoteVersion()
	{
		// -1 until the peer's version reply has been read.
		return FRemoteVersion;
	}

	public String getSubsystem()
	{
		return FSubsystem;
	}

	public final TElSubsystemSSHTunnel getTunnel()
	{
		return FTunnel;
	}

	public int getVersion()
	{
		// Negotiated version; 0 before the handshake, otherwise 1 or 2 once accepted.
		return FActualVersion;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
