package obnorix.SFTPServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSFTPServerCloseHandleEvent;
import obnorix.SFTPCommon.TElSFTPServerCopyRemoteFileEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateHardLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateSymLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerFindCloseEvent;
import obnorix.SFTPCommon.TElSFTPServerFindFirstEvent;
import obnorix.SFTPCommon.TElSFTPServerFindNextEvent;
import obnorix.SFTPCommon.TElSFTPServerOpenFileEvent;
import obnorix.SFTPCommon.TElSFTPServerReadEvent;
import obnorix.SFTPCommon.TElSFTPServerReadSymLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerReceiveEvent;
import obnorix.SFTPCommon.TElSFTPServerRemoveEvent;
import obnorix.SFTPCommon.TElSFTPServerRenameFileEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAbsolutePathEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributes2Event;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAvailableSpaceEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestFileHashByHandleEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestFileHashEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestHomeDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestStatVFSEvent;
import obnorix.SFTPCommon.TElSFTPServerReturnPathEvent;
import obnorix.SFTPCommon.TElSFTPServerSendEvent;
import obnorix.SFTPCommon.TElSFTPServerSendVendorIDEvent;
import obnorix.SFTPCommon.TElSFTPServerSetAttributes2Event;
import obnorix.SFTPCommon.TElSFTPServerSetAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerWriteEvent;
import obnorix.SFTPCommon.TElSftpCheckFileExtension;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpCopyFileExtension;
import obnorix.SFTPCommon.TElSftpExtendedReply;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.SSHCommon.SBSSHUtils;

/**
 * Server side of the SFTP protocol (versions 2 to 6): reads request packets through OnReceive,
 * hands each request to the matching event and writes the reply packets through OnSend. File and
 * directory handles are slots of FHandles; the handle string sent to the client is the slot index.
 */
public class TElSFTPServer extends TObject
{
	protected TElSFTPServerReceiveEvent FOnReceive = new TElSFTPServerReceiveEvent();
	protected TElSFTPServerSendEvent FOnSend = new TElSFTPServerSendEvent();
	protected TNotifyEvent FOnOpen = new TNotifyEvent();
	protected TNotifyEvent FOnClose = new TNotifyEvent();
	protected TElSFTPServerCloseHandleEvent FOnCloseHandle = new TElSFTPServerCloseHandleEvent();
	protected TElSFTPServerCreateDirectoryEvent FOnCreateDirectory = new TElSFTPServerCreateDirectoryEvent();
	protected TElSFTPServerFindCloseEvent FOnFindClose = new TElSFTPServerFindCloseEvent();
	protected TElSFTPServerFindFirstEvent FOnFindFirst = new TElSFTPServerFindFirstEvent();
	protected TElSFTPServerFindNextEvent FOnFindNext = new TElSFTPServerFindNextEvent();
	protected TElSFTPServerOpenFileEvent FOnOpenFile = new TElSFTPServerOpenFileEvent();
	protected TElSFTPServerReadEvent FOnReadFile = new TElSFTPServerReadEvent();
	protected TElSFTPServerRemoveEvent FOnRemove = new TElSFTPServerRemoveEvent();
	protected TElSFTPServerRenameFileEvent FOnRenameFile = new TElSFTPServerRenameFileEvent();
	protected TElSFTPServerRequestAbsolutePathEvent FOnRequestAbsolutePath = new TElSFTPServerRequestAbsolutePathEvent();
	protected TElSFTPServerRequestAttributesEvent FOnRequestAttributes = new TElSFTPServerRequestAttributesEvent();
	protected TElSFTPServerRequestAttributes2Event FOnRequestAttributes2 = new TElSFTPServerRequestAttributes2Event();
	protected TElSFTPServerSetAttributesEvent FOnSetAttributes = new TElSFTPServerSetAttributesEvent();
	protected TElSFTPServerSetAttributes2Event FOnSetAttributes2 = new TElSFTPServerSetAttributes2Event();
	protected TElSFTPServerWriteEvent FOnWriteFile = new TElSFTPServerWriteEvent();
	protected TElSFTPServerRequestFileHashEvent FOnRequestFileHash = new TElSFTPServerRequestFileHashEvent();
	protected TElSFTPServerRequestFileHashByHandleEvent FOnRequestFileHashByHandle = new TElSFTPServerRequestFileHashByHandleEvent();
	protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
	protected TElSFTPServerRequestAvailableSpaceEvent FOnRequestAvailableSpace = new TElSFTPServerRequestAvailableSpaceEvent();
	protected TElSFTPServerReturnPathEvent FOnMakeTempFolder = new TElSFTPServerReturnPathEvent();
	protected TElSFTPServerReturnPathEvent FOnRequestTempFolder = new TElSFTPServerReturnPathEvent();
	protected TElSFTPServerCopyRemoteFileEvent FOnCopyRemoteFile = new TElSFTPServerCopyRemoteFileEvent();
	protected TElSFTPServerReadSymLinkEvent FOnReadSymLink = new TElSFTPServerReadSymLinkEvent();
	protected TElSFTPServerSendVendorIDEvent FOnSendVendorID = new TElSFTPServerSendVendorIDEvent();
	protected TElSFTPServerRequestStatVFSEvent FOnRequestStatVFS = new TElSFTPServerRequestStatVFSEvent();
	protected TElSFTPServerCreateHardLinkEvent FOnCreateHardLink = new TElSFTPServerCreateHardLinkEvent();
	protected TElSFTPServerRequestHomeDirectoryEvent FOnRequestHomeDirectory = new TElSFTPServerRequestHomeDirectoryEvent();
	protected TElSFTPServerCreateSymLinkEvent FOnCreateSymLink = new TElSFTPServerCreateSymLinkEvent();

	/**
	 * Bit N set enables protocol version N.
	 */
	protected short FVersions = 124;
	protected String FFilenameCharset = "";
	protected int FVersion;
	protected boolean FActive;
	protected byte[] FInBuffer = new byte[0];
	protected int FInLen;
	protected TSBSftpHandle[] FHandles = new TSBSftpHandle[0];

	public TElSFTPServer()
	{
		super();
	}

	// ---- public interface ----

	public void open()
	{
		FActive = true;
		FVersion = 0;
		// Bytes left from an earlier session are dropped. Version 0 means every packet but INIT is
		// refused until negotiation.
		FInLen = 0;
		// Every slot is created up front, so getAllocated can be asked of any index.
		FHandles = new TSBSftpHandle[SBSftpServer.DEFAULT_HANDLE_COUNT];
		for (int i = 0; i < FHandles.length; i++)
			FHandles[i] = new TSBSftpHandle();
	}

	/**
	 * Releases every handle still allocated through the close events and fires OnClose once.
	 */
	public void close()
	{
		if (!FActive)
			return;
		// Cleared first, so the dataAvailable loop stops after a packet that closed the server,
		// and a second close returns at once.
		FActive = false;
		for (int i = 0; i < FHandles.length; i++)
			if (FHandles[i].getAllocated())
				releaseHandle(FHandles[i], new TSBInteger(), new TSBString());
		if (FOnClose.method.code != null)
			FOnClose.invoke(this);
	}

	/**
	 * Takes what OnReceive delivers and processes every complete packet it holds.
	 */
	public void dataAvailable()
	{
		// Without OnReceive there is no input source, so nothing is done.
		if (!FActive || (FOnReceive.method.code == null))
			return;
		byte[] buf = new byte[SBSftpServer.BUFFER_SIZE];
		TSBInteger got = new TSBInteger();
		FOnReceive.invoke(this, buf, buf.length, got);
		// A count of zero or less means no data arrived this time.
		if (got.value <= 0)
			return;
		if (FInLen + got.value > FInBuffer.length)
		{
			// The buffer grows to exactly the bytes held and never shrinks.
			byte[] grown = new byte[FInLen + got.value];
			SBBufferUtils.sbMove(FInBuffer, 0, grown, 0, FInLen);
			FInBuffer = grown;
		}
		SBBufferUtils.sbMove(buf, 0, FInBuffer, FInLen, got.value);
		FInLen += got.value;
		// FActive is rechecked because a processed packet may have closed the server.
		while (FActive && (FInLen >= 4))
		{
			int len = SBSSHUtils.readLength(FInBuffer, 0, FInLen);
			// len counts the type byte plus the body, so it must be at least 1. For example, 9
			// puts the type at offset 4, gives 8 body bytes and consumes 13 bytes.
			if ((len < 1) || (len > SBSftpServer.BUFFER_SIZE))
			{
				doError(5, SBSftpServer.SDisconnectInvalidPacketSize);
				close();
				return;
			}
			// An incomplete frame waits for the next call.
			if (FInLen < len + 4)
				break;
			byte[] packet = new byte[len - 1];
			SBBufferUtils.sbMove(FInBuffer, 5, packet, 0, len - 1);
			int type = FInBuffer[4] & 0xFF;
			// The frame is consumed before dispatch, so an exception in processPacket cannot make
			// the loop parse the same packet again.
			SBBufferUtils.sbMove(FInBuffer, len + 4, FInBuffer, 0, FInLen - len - 4);
			FInLen -= len + 4;
			try
			{
				processPacket(type, packet);
			}
			catch (RuntimeException e)
			{
				doError(5, SBSftpServer.SInvalidPacket);
				// INIT carries a version, not a request id, so it gets no STATUS. Other packets
				// need 4 bytes to recover the id for status 5 (BAD_MESSAGE).
				if (packet.length >= 4 && type != 1)
					sendStatus(SBSSHUtils.readLength(packet, 0, packet.length), 5, SBSftpServer.SInvalidPacket);
			}
		}
	}

	// ---- packet dispatch ----

	protected void processPacket(int type, byte[] p)
	{
		if (type == 1)
		{
			processInit(p);
			return;
		}
		// Before INIT has negotiated a version, no request is answered; only OnError hears of it.
		if (FVersion == 0)
		{
			doError(5, SBSftpServer.SInvalidPacket);
			return;
		}
		// Every request starts with a uint32 request id, so its fields begin at offset 4.
		int[] pos = {4};
		int id = SBSSHUtils.readLength(p, 0, p.length);
		switch (type)
		{
			case 3: processOpen(id, p, pos); break;
			case 4: processClose(id, p, pos); break;
			case 5: processRead(id, p, pos); break;
			case 6: processWrite(id, p, pos); break;
			// Type 7 is LSTAT, which does not follow links; 17 is STAT.
			case 7: processStat(id, p, pos, false); break;
			case 8: processFStat(id, p, pos); break;
			case 9: processSetStat(id, p, pos); break;
			case 10: processFSetStat(id, p, pos); break;
			case 11: processOpenDir(id, p, pos); break;
			case 12: processReadDir(id, p, pos); break;
			// REMOVE and RMDIR both raise OnRemove with only the path, so the handler cannot tell
			// them apart.
			case 13: case 15: processRemove(id, p, pos); break;
			case 14: processMkDir(id, p, pos); break;
			case 16: processRealPath(id, p, pos); break;
			case 17: processStat(id, p, pos, true); break;
			case 18: processRename(id, p, pos); break;
			case 19: processReadLink(id, p, pos); break;
			case 20: processLink(id, p, pos); break;
			case 200: processExtended(id, p, pos); break;
			default:
				sendStatus(id, 8, SBSftpServer.SUnsupportedPacketType);
		}
	}

	protected void processInit(byte[] p)
	{
		int clientVersion = SBSSHUtils.readLength(p, 0, p.length);
		int version = 0;
		// Picks the highest version that is no higher than the client's and is enabled in
		// FVersions. With the default 124 (bits 2 to 6), a client offering 6 gets 6, and one
		// offering 3 gets 3.
		for (int v = SBSftpServer.SFTP_MIN_VERSION; v <= SBSftpServer.SFTP_MAX_VERSION; v++)
			if ((v <= clientVersion) && ((FVersions & (1 << v)) != 0))
				version = v;
		// With no common version, no VERSION reply is sent and the server closes.
		if (version == 0)
		{
			doError(5, SBSftpServer.SUnsupportedVersion);
			close();
			return;
		}
		FVersion = version;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put32(out, version);
		// The newline extension exists from version 4 on; it announces a single LF byte as the
		// line end.
		if (version >= 4)
		{
			putString(out, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_NEWLINE));
			putString(out, new byte[] {10});
		}
		sendPacket(2, out);
		// OnOpen fires only after a version has been agreed.
		if (FOnOpen.method.code != null)
			FOnOpen.invoke(this);
	}

	protected void processOpen(int id, byte[] p, int[] pos)
	{
		String path = readName(p, pos);
		int modes;
		int locks = 0;
		int desiredAccess = 0;
		// Below version 5, the low seven pflags bits pass unchanged as modes.
		if (FVersion < 5)
		{
			int pflags = read32(p, pos);
			modes = pflags & 0x7F;
		}
		else
		{
			// From version 5 on, the packet carries the desired-access mask, then flags whose low
			// three bits are the disposition.
			desiredAccess = read32(p, pos);
			int flags = read32(p, pos);
			modes = SBSftpCommon.uInt32ToFileOpenModes(flags);
			locks = SBSftpCommon.uInt32ToFileOpenAccess(flags);
			// These set the same bits 1 and 2 that version 3 pflags use for read and write. Bit 1
			// is read-data; bits 2 and 4 are write-data and append-data.
			if ((desiredAccess & 1) != 0) modes |= 1;
			if ((desiredAccess & 6) != 0) modes |= 2;
			// Dispositions 0 and 1 add the version 3 CREAT|EXCL (0x28) and CREAT|TRUNC (0x18);
			// disposition 2 adds nothing.
			switch (flags & 7)
			{
				case 0: modes |= 0x28; break;
				case 1: modes |= 0x18; break;
				case 3: modes |= 0x80; break;
				case 4: modes |= 0x10; break;
			}
		}
		TElSftpFileAttributes attrs = readAttributes(p, pos);
		TSBObject handle = new TSBObject();
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		// Fields are parsed before the handler check, so a truncated packet answers BAD_MESSAGE
		// rather than 8 (OP_UNSUPPORTED).
		if (FOnOpenFile.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		FOnOpenFile.invoke(this, path, modes, locks, desiredAccess, attrs, handle, err, msg);
		// A non-zero err from the handler is sent as the status; otherwise the handler's object
		// becomes the handle data.
		if (err.value != 0)
			sendStatus(id, err.value, msg.value);
		else
			sendHandle(id, (TObject) handle.value, false, path);
	}

	protected void processClose(int id, byte[] p, int[] pos)
	{
		TSBSftpHandle h = readHandle(id, p, pos);
		if (h == null)
			return;
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		// The slot is freed even when the close event reports an error; with no close event, the
		// reply is OK.
		releaseHandle(h, err, msg);
		sendStatus(id, err.value, msg.value);
	}

	protected void processRead(int id, byte[] p, int[] pos)
	{
		TSBSftpHandle h = readHandle(id, p, pos);
		if (h == null)
			return;
		long offset = read64(p, pos);
		// The length is unsigned on the wire. It is capped at BUFFER_SIZE - 64 so the DATA reply
		// (id, length, payload) stays within BUFFER_SIZE, and a request for 0xFFFFFFFF bytes gets
		// the cap.
		int len = (int) Math.min(Integer.toUnsignedLong(read32(p, pos)), SBSftpServer.BUFFER_SIZE - 64);
		if (FOnReadFile.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		byte[] buf = new byte[len];
		TSBInteger read = new TSBInteger();
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		FOnReadFile.invoke(this, h.getData(), offset, buf, 0, len, read, err, msg);
		// Zero bytes read with no error means end of file: status 1 (EOF).
		if (err.value != 0)
			sendStatus(id, err.value, msg.value);
		else if (read.value <= 0)
			sendStatus(id, 1, "");
		else
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			put32(out, id);
			put32(out, read.value);
			out.write(buf, 0, read.value);
			sendPacket(103, out);
		}
	}

	protected void processWrite(int id, byte[] p, int[] pos)
	{
		TSBSftpHandle h = readHandle(id, p, pos);
		if (h == null)
			return;
		long offset = read64(p, pos);
		byte[] data = readString(p, pos);
		if (FOnWriteFile.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		// The whole data string goes to the handler in one call.
		FOnWriteFile.invoke(this, h.getData(), offset, data, 0, data.length, err, msg);
		sendStatus(id, err.value, msg.value);
	}

	protected void processStat(int id, byte[] p, int[] pos, boolean followLinks)
	{
		String path = readName(p, pos);
		TElSftpFileAttributes attrs = new TElSftpFileAttributes();
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		if (FOnRequestAttributes.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		FOnRequestAttributes.invoke(this, path, followLinks, attrs, err, msg);
		// Attributes are sent only when err is 0.
		sendAttributes(id, attrs, err, msg);
	}

	protected void processFStat(int id, byte[] p, int[] pos)
	{
		TSBSftpHandle h = readHandle(id, p, pos);
		if (h == null)
			return;
		TElSftpFileAttributes attrs = new TElSftpFileAttributes();
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		if (FOnRequestAttributes2.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		FOnRequestAttributes2.invoke(this, h.getData(), attrs, err, msg);
		sendAttributes(id, attrs, err, msg);
	}

	protected void processSetStat(int id, byte[] p, int[] pos)
	{
		String path = readName(p, pos);
		TElSftpFileAttributes attrs = readAttributes(p, pos);
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		if (FOnSetAttributes.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		FOnSetAttributes.invoke(this, path, attrs, err, msg);
		sendStatus(id, err.value, msg.value);
	}

	protected void processFSetStat(int id, byte[] p, int[] pos)
	{
		TSBSftpHandle h = readHandle(id, p, pos);
		if (h == null)
			return;
		TElSftpFileAttributes attrs = readAttributes(p, pos);
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		if (FOnSetAttributes2.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		FOnSetAttributes2.invoke(this, h.getData(), attrs, err, msg);
		sendStatus(id, err.value, msg.value);
	}

	/**
	 * The search itself starts at the first READDIR (OnFindFirst), so opening only takes a slot.
	 */
	protected void processOpenDir(int id, byte[] p, int[] pos)
	{
		String path = readName(p, pos);
		if (FOnFindFirst.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		// The handle data stays null until the first READDIR stores the search object from
		// OnFindFirst.
		sendHandle(id, null, true, path);
	}

	/**
	 * Sends up to DEFAULT_FILELIST_COUNT entries; a search that has ended answers with EOF.
	 */
	protected void processReadDir(int id, byte[] p, int[] pos)
	{
		TSBSftpHandle h = readHandle(id, p, pos);
		if (h == null)
			return;
		// A file handle is refused here with 9 (INVALID_HANDLE).
		if (!h.getDirectory())
		{
			sendStatus(id, 9, SBSftpServer.SInvalidHandle);
			return;
		}
		ByteArrayOutputStream entries = new ByteArrayOutputStream();
		int count = 0;
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		// The size check runs before each entry, so a batch may end somewhat above half of
		// BUFFER_SIZE.
		while (!h.getEof() && (count < SBSftpServer.DEFAULT_FILELIST_COUNT) && (entries.size() < SBSftpServer.BUFFER_SIZE / 2))
		{
			TElSftpFileInfo info = new TElSftpFileInfo();
			err.value = 0;
			// The first READDIR runs OnFindFirst and keeps its search object in the handle;
			// OnFindNext and OnFindClose then receive that object.
			if (!h.getInfoUsed())
			{
				TSBObject search = new TSBObject();
				FOnFindFirst.invoke(this, h.getName(), search, info, err, msg);
				h.setData((TObject) search.value);
				h.setInfoUsed(true);
			}
			else if (FOnFindNext.method.code != null)
				FOnFindNext.invoke(this, h.getData(), info, err, msg);
			else
				err.value = 1;
			// Any handler error ends the listing for good. It is reported only when this batch is
			// empty; otherwise the next READDIR answers EOF.
			if (err.value != 0)
			{
				h.setEof(true);
				break;
			}
			putFileInfo(entries, info);
			count++;
		}
		if (count == 0)
		{
			// With no error, an empty batch means the search had already ended, so the reply is
			// status 1 (EOF).
			sendStatus(id, (err.value != 0) ? err.value : 1, msg.value);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put32(out, id);
		put32(out, count);
		byte[] b = entries.toByteArray();
		out.write(b, 0, b.length);
		sendPacket(104, out);
	}

	protected void processRemove(int id, byte[] p, int[] pos)
	{
		String path = readName(p, pos);
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		if (FOnRemove.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		FOnRemove.invoke(this, path, err, msg);
		sendStatus(id, err.value, msg.value);
	}

	protected void processMkDir(int id, byte[] p, int[] pos)
	{
		String path = readName(p, pos);
		TElSftpFileAttributes attrs = readAttributes(p, pos);
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		if (FOnCreateDirectory.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		FOnCreateDirectory.invoke(this, path, attrs, err, msg);
		sendStatus(id, err.value, msg.value);
	}

	protected void processRealPath(int id, byte[] p, int[] pos)
	{
		String path = readName(p, pos);
		TElStringList compose = new TElStringList();
		// Version 6 may add a control byte and compose paths. The byte is skipped and rcNoCheck is
		// passed in its place.
		if ((FVersion >= 6) && (pos[0] < p.length))
		{
			pos[0]++;
			while (pos[0] < p.length)
				compose.add(readName(p, pos));
		}
		TSBString result = new TSBString();
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		if (FOnRequestAbsolutePath.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		FOnRequestAbsolutePath.invoke(this, path, result, TSBSftpRealpathControl.rcNoCheck, compose, err, msg);
		if (err.value != 0)
		{
			sendStatus(id, err.value, msg.value);
			return;
		}
		TElSftpFileInfo info = new TElSftpFileInfo();
		// The reply is a NAME with a single entry whose long name equals its name.
		info.setName(result.value);
		info.setLongName(result.value);
		sendName(id, info);
	}

	protected void processRename(int id, byte[] p, int[] pos)
	{
		String oldPath = readName(p, pos);
		String newPath = readName(p, pos);
		// Flags exist from version 5 on and are optional; a packet ending after the new path gets
		// 0.
		int flags = ((FVersion >= 5) && (pos[0] + 4 <= p.length)) ? read32(p, pos) : 0;
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		if (FOnRenameFile.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		FOnRenameFile.invoke(this, oldPath, newPath, flags, err, msg);
		sendStatus(id, err.value, msg.value);
	}

	protected void processReadLink(int id, byte[] p, int[] pos)
	{
		String path = readName(p, pos);
		TElSftpFileInfo info = new TElSftpFileInfo();
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		if (FOnReadSymLink.method.code == null)
		{
			sendStatus(id, 8, "");
			return;
		}
		FOnReadSymLink.invoke(this, path, info, err, msg);
		if (err.value != 0)
			sendStatus(id, err.value, msg.value);
		else
			sendName(id, info);
	}

	/**
	 * SYMLINK (versions 3 to 5: link path, target path) and LINK (version 6: new link path,
	 * existing path, symbolic flag).
	 */
	protected void processLink(int id, byte[] p, int[] pos)
	{
		String linkPath = readName(p, pos);
		String targetPath = readName(p, pos);
		// Before version 6, every request is a symlink. Version 6 reads the flag byte after the
		// two paths, and a missing byte throws, which dataAvailable answers as BAD_MESSAGE.
		boolean symbolic = (FVersion < 6) || (p[pos[0]] != 0);
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		// Both events take the target first and the link path second, the reverse of the wire
		// order.
		if (symbolic && (FOnCreateSymLink.method.code != null))
			FOnCreateSymLink.invoke(this, targetPath, linkPath, err, msg);
		else if (!symbolic && (FOnCreateHardLink.method.code != null))
			FOnCreateHardLink.invoke(this, targetPath, linkPath, err, msg);
		else
			err.value = 8;
		sendStatus(id, err.value, msg.value);
	}

	protected void processExtended(int id, byte[] p, int[] pos)
	{
		byte[] name = readString(p, pos);
		// Everything after the name is the extension's own data; each branch parses it from offset
		// 0.
		byte[] data = new byte[p.length - pos[0]];
		SBBufferUtils.sbMove(p, pos[0], data, 0, data.length);
		TSBInteger err = new TSBInteger();
		TSBString msg = new TSBString();
		if (SBBufferUtils.compareContent(name, SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE) || SBBufferUtils.compareContent(name, SBSftpCommon.SSH_EXT_CHECK_FILE_NAME))
		{
			TElSftpCheckFileExtension ext = new TElSftpCheckFileExtension();
			loadExtension(ext, name, data);
			TElSftpCheckFileReply reply = new TElSftpCheckFileReply();
			// A handle that is not a live 4-byte slot gets 9 (INVALID_HANDLE); an empty handle
			// hashes by name instead.
			if (ext.getHandle() != null && ext.getHandle().length > 0)
			{
				TSBSftpHandle h = findHandle(ext.getHandle());
				if (h == null)
				{
					sendStatus(id, 9, SBSftpServer.SInvalidHandle);
					return;
				}
				if (FOnRequestFileHashByHandle.method.code == null)
					err.value = 8;
				else
					FOnRequestFileHashByHandle.invoke(this, h.getData(), ext, reply, err, msg);
			}
			else if (FOnRequestFileHash.method.code == null)
				err.value = 8;
			else
				FOnRequestFileHash.invoke(this, ext, reply, err, msg);
			sendExtendedReply(id, reply, err, msg);
		}
		else if (SBBufferUtils.compareContent(name, SBSftpCommon.SSH_EXT_SPACE_AVAILABLE))
		{
			int[] dpos = {0};
			String path = readName(data, dpos);
			TElSftpSpaceAvailableReply reply = new TElSftpSpaceAvailableReply();
			if (FOnRequestAvailableSpace.method.code == null)
				err.value = 8;
			else
				FOnRequestAvailableSpace.invoke(this, path, reply, err, msg);
			sendExtendedReply(id, reply, err, msg);
		}
		else if (SBBufferUtils.compareContent(name, SBSftpCommon.SSH_EXT_STATVFS))
		{
			int[] dpos = {0};
			String path = readName(data, dpos);
			TElSftpStatVFSReply reply = new TElSftpStatVFSReply();
			if (FOnRequestStatVFS.method.code == null)
				err.value = 8;
			else
				FOnRequestStatVFS.invoke(this, path, reply, err, msg);
			sendExtendedReply(id, reply, err, msg);
		}
		else if (SBBufferUtils.compareContent(name, SBSftpCommon.SSH_EXT_HOME_DIRECTORY))
		{
			int[] dpos = {0};
			String user = readName(data, dpos);
			TSBString home = new TSBString();
			if (FOnRequestHomeDirectory.method.code == null)
				err.value = 8;
			else
				FOnRequestHomeDirectory.invoke(this, user, home, err, msg);
			sendPathReply(id, home, err, msg);
		}
		else if (SBBufferUtils.compareContent(name, SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER) || SBBufferUtils.compareContent(name, SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER))
		{
			// Both temp-folder extensions share one event type; the name picks the handler.
			TElSFTPServerReturnPathEvent ev = SBBufferUtils.compareContent(name, SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER) ? FOnMakeTempFolder : FOnRequestTempFolder;
			TSBString path = new TSBString();
			if (ev.method.code == null)
				err.value = 8;
			else
				ev.invoke(this, path, err, msg);
			sendPathReply(id, path, err, msg);
		}
		else if (SBBufferUtils.compareContent(name, SBSftpCommon.SSH_EXT_COPY_FILE))
		{
			TElSftpCopyFileExtension ext = new TElSftpCopyFileExtension();
			loadExtension(ext, name, data);
			if (FOnCopyRemoteFile.method.code == null)
				err.value = 8;
			else
				FOnCopyRemoteFile.invoke(this, ext.getSource(), ext.getDestination(), ext.getOverwrite(), err, msg);
			sendStatus(id, err.value, msg.value);
		}
		else if (SBBufferUtils.compareContent(name, SBSftpCommon.SSH_EXT_VENDOR_ID))
		{
			TElSftpVendorIDExtension ext = new TElSftpVendorIDExtension();
			loadExtension(ext, name, data);
			TSBBoolean supported = new TSBBoolean();
			// Vendor-id is accepted by default; only a handler clearing supported makes the reply
			// 8.
			supported.value = true;
			if (FOnSendVendorID.method.code != null)
				FOnSendVendorID.invoke(this, ext, supported);
			sendStatus(id, supported.value ? 0 : 8, supported.value ? "" : SBSftpServer.SUnsupportedValue);
		}
		else
			sendStatus(id, 8, SBSftpServer.SUnsupportedExtension);
	}

	// ---- handles ----

	/**
	 * Takes the first free slot, growing the table up to MAX_HANDLE_COUNT; replies with the handle
	 * string, or with a failure status when no slot is left.
	 */
	protected void sendHandle(int id, TObject data, boolean directory, String name)
	{
		int index = -1;
		for (int i = 0; i < FHandles.length; i++)
			if (!FHandles[i].getAllocated())
			{
				index = i;
				break;
			}
		// The table grows only when every slot is taken, doubling up to MAX_HANDLE_COUNT & 0xFF,
		// so it never passes 255 slots. For example, 16 full slots become 32.
		if ((index < 0) && (FHandles.length < (SBSftpServer.MAX_HANDLE_COUNT & 0xFF)))
		{
			index = FHandles.length;
			TSBSftpHandle[] grown = new TSBSftpHandle[Math.min(FHandles.length * 2, SBSftpServer.MAX_HANDLE_COUNT & 0xFF)];
			System.arraycopy(FHandles, 0, grown, 0, FHandles.length);
			for (int i = FHandles.length; i < grown.length; i++)
				grown[i] = new TSBSftpHandle();
			FHandles = grown;
		}
		if (index < 0)
		{
			// Status 4 (FAILURE): no slot left.
			sendStatus(id, 4, SBSftpServer.SNoMoreHandlesAvailable);
			return;
		}
		TSBSftpHandle h = FHandles[index];
		// Every field is reset because released slots are reused.
		h.setAllocated(true);
		h.setDirectory(directory);
		h.setName(name);
		h.setData(data);
		h.setEof(false);
		h.setInfoUsed(false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put32(out, id);
		// The handle string is the 4-byte big-endian slot index, so slot 3 is 00 00 00 03;
		// findHandle accepts exactly this form.
		putString(out, SBBufferUtils.getByteArrayFromDWordBE(index));
		sendPacket(102, out);
	}

	protected TSBSftpHandle findHandle(byte[] handle)
	{
		// Only 4-byte handles can be ours; anything else, empty included, is invalid.
		if ((handle == null) || (handle.length != 4))
			return null;
		int index = SBSSHUtils.readLength(handle, 0, 4);
		// An out-of-range or released slot is rejected.
		if ((index < 0) || (index >= FHandles.length) || !FHandles[index].getAllocated())
			return null;
		return FHandles[index];
	}

	protected TSBSftpHandle readHandle(int id, byte[] p, int[] pos)
	{
		TSBSftpHandle h = findHandle(readString(p, pos));
		if (h == null)
			sendStatus(id, 9, SBSftpServer.SInvalidHandle);
		return h;
	}

	protected void releaseHandle(TSBSftpHandle h, TSBInteger err, TSBString msg)
	{
		if (h.getDirectory())
		{
			// FindClose runs only if OnFindFirst ran, since only then does the data hold a search
			// object.
			if (h.getInfoUsed() && (FOnFindClose.method.code != null))
				FOnFindClose.invoke(this, h.getData(), err, msg);
		}
		else if (FOnCloseHandle.method.code != null)
			FOnCloseHandle.invoke(this, h.getData(), err, msg);
		// The slot is freed whatever the close event reports.
		h.setAllocated(false);
		h.setData(null);
	}

	// ---- replies ----

	/**
	 * Codes above the SFTP status range become SSH_FX_FAILURE, 104 (unsupported operation)
	 * SSH_FX_OP_UNSUPPORTED; version 3 knows codes up to 8 only.
	 */
	protected void sendStatus(int id, int code, String message)
	{
		// For example, 40 becomes 4, and under version 3 code 9 (INVALID_HANDLE) also becomes 4.
		if (code == 104)
			code = 8;
		else if ((code < 0) || (code > 31) || ((FVersion <= 3) && (code > 8)))
			code = 4;
		// An empty message is replaced by SSuccess on success and stays empty on failure.
		if ((message == null) || (message.length() == 0))
			message = (code == 0) ? SBSftpServer.SSuccess : "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put32(out, id);
		put32(out, code);
		// From version 3 on, the packet adds the message in UTF-8 regardless of FilenameCharset,
		// plus an empty language tag. Earlier versions send only the id and code.
		if (FVersion >= 3)
		{
			putString(out, message.getBytes(StandardCharsets.UTF_8));
			putString(out, new byte[0]);
		}
		sendPacket(101, out);
	}

	protected void sendAttributes(int id, TElSftpFileAttributes attrs, TSBInteger err, TSBString msg)
	{
		if (err.value != 0)
		{
			sendStatus(id, err.value, msg.value);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put32(out, id);
		// Encoded in the attribute layout of the negotiated version.
		byte[] b = attrs.saveToBuffer(FVersion);
		out.write(b, 0, b.length);
		sendPacket(105, out);
	}

	protected void sendName(int id, TElSftpFileInfo info)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put32(out, id);
		put32(out, 1);
		putFileInfo(out, info);
		sendPacket(104, out);
	}

	protected void sendPathReply(int id, TSBString path, TSBInteger err, TSBString msg)
	{
		if (err.value != 0)
		{
			sendStatus(id, err.value, msg.value);
			return;
		}
		TElSftpFileInfo info = new TElSftpFileInfo();
		info.setName(path.value);
		info.setLongName(path.value);
		sendName(id, info);
	}

	protected void sendExtendedReply(int id, TElSftpExtendedReply reply, TSBInteger err, TSBString msg)
	{
		if (err.value != 0)
		{
			sendStatus(id, err.value, msg.value);
			return;
		}
		// Order matters: the reply data is read only after saveToBuffer.
		reply.saveToBuffer();
		byte[] data = reply.getReplyData();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put32(out, id);
		// Null reply data sends just the id.
		if (data != null)
			out.write(data, 0, data.length);
		sendPacket(201, out);
	}

	protected void putFileInfo(ByteArrayOutputStream out, TElSftpFileInfo info)
	{
		putString(out, nameBytes(info.getName()));
		// Only versions up to 3 carry a longname; an empty one repeats the short name.
		if (FVersion <= 3)
		{
			String longName = info.getLongName();
			putString(out, nameBytes(((longName == null) || (longName.length() == 0)) ? info.getName() : longName));
		}
		byte[] b = info.getAttributes().saveToBuffer(FVersion);
		out.write(b, 0, b.length);
	}

	protected void sendPacket(int type, ByteArrayOutputStream body)
	{
		byte[] b = body.toByteArray();
		byte[] packet = new byte[b.length + 5];
		// The length counts the type byte: an 8-byte body gives length 9 and a 13-byte packet.
		SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromDWordBE(b.length + 1), 0, packet, 0, 4);
		packet[4] = (byte) type;
		SBBufferUtils.sbMove(b, 0, packet, 5, b.length);
		// Without OnSend the reply is dropped.
		if (FOnSend.method.code != null)
			FOnSend.invoke(this, packet, 0, packet.length);
	}

	protected void doError(int code, String message)
	{
		if (FOnError.method.code != null)
			FOnError.invoke(this, code, message);
	}

	// ---- packet fields ----

	static void put32(ByteArrayOutputStream out, int value)
	{
		byte[] b = SBBufferUtils.getByteArrayFromDWordBE(value);
		out.write(b, 0, b.length);
	}

	static void putString(ByteArrayOutputStream out, byte[] value)
	{
		byte[] b = SBSSHUtils.writeString(value, false);
		out.write(b, 0, b.length);
	}

	static int read32(byte[] p, int[] pos)
	{
		int v = SBSSHUtils.readLength(p, pos[0], p.length);
		pos[0] += 4;
		return v;
	}

	static long read64(byte[] p, int[] pos)
	{
		long v = SBSSHUtils.readUINT64(p, pos[0], p.length);
		pos[0] += 8;
		return v;
	}

	static byte[] readString(byte[] p, int[] pos)
	{
		int len = SBSSHUtils.readLength(p, pos[0], p.length);
		// A length that runs past the packet throws, and dataAvailable answers BAD_MESSAGE. For
		// example, a 10-byte packet at pos 2 allows at most 4 bytes.
		if ((len < 0) || (len > p.length - pos[0] - 4))
			throw new IndexOutOfBoundsException(SBSftpServer.SInvalidPacket);
		byte[] v = new byte[len];
		SBBufferUtils.sbMove(p, pos[0] + 4, v, 0, len);
		pos[0] += 4 + len;
		return v;
	}

	protected String readName(byte[] p, int[] pos)
	{
		return new String(readString(p, pos), nameCharset());
	}

	private Charset nameCharset()
	{
		// FilenameCharset applies only up to version 3; from version 4 on, names are UTF-8. An
		// unknown charset name makes Charset.forName throw, which is answered as BAD_MESSAGE.
		if ((FVersion <= 3) && (FFilenameCharset != null) && (FFilenameCharset.length() > 0))
			return Charset.forName(FFilenameCharset);
		return StandardCharsets.UTF_8;
	}

	protected byte[] nameBytes(String name)
	{
		// A null name is sent as an empty string.
		return ((name == null) ? "" : name).getBytes(nameCharset());
	}

	protected TElSftpFileAttributes readAttributes(byte[] p, int[] pos)
	{
		TElSftpFileAttributes attrs = new TElSftpFileAttributes();
		byte[] rest = new byte[p.length - pos[0]];
		SBBufferUtils.sbMove(p, pos[0], rest, 0, rest.length);
		// loadFromBuffer returns the bytes it consumed, which moves pos past the attributes.
		pos[0] += attrs.loadFromBuffer(rest, rest.length, FVersion);
		return attrs;
	}

	static void loadExtension(TSBSftpExtendedAttribute ext, byte[] name, byte[] data)
	{
		ext.setExtType(name);
		ext.setExtData(data);
		// Type and data are set before loadFromBuffer parses them.
		ext.loadFromBuffer();
	}

	// ---- properties ----

	public short getVersions() { return FVersions; }
	/**
	 * Bit N enables version N within SFTP_MIN_VERSION..SFTP_MAX_VERSION, so 0x48 enables 3 and 6.
	 * The value is read at the next INIT.
	 */
	public void setVersions(short Value) { FVersions = Value; }
	public String getFilenameCharset() { return FFilenameCharset; }
	/**
	 * Used for file names up to version 3 only; an empty value means UTF-8.
	 */
	public void setFilenameCharset(String Value) { FFilenameCharset = Value; }
	/**
	 * Stays 0 until an INIT succeeds.
	 */
	public int getVersion() { return FVersion; }
	public boolean getActive() { return FActive; }

	public void setOnReceive(TElSFTPServerReceiveEvent Value) { FOnReceive = Value; }
	public void setOnSend(TElSFTPServerSendEvent Value) { FOnSend = Value; }
	public void setOnOpen(TNotifyEvent Value) { FOnOpen = Value; }
	public void setOnClose(TNotifyEvent Value) { FOnClose = Value; }
	public void setOnCloseHandle(TElSFTPServerCloseHandleEvent Value) { FOnCloseHandle = Value; }
	public void setOnCreateDirectory(TElSFTPServerCreateDirectoryEvent Value) { FOnCreateDirectory = Value; }
	public void setOnFindClose(TElSFTPServerFindCloseEvent Value) { FOnFindClose = Value; }
	public void setOnFindFirst(TElSFTPServerFindFirstEvent Value) { FOnFindFirst = Value; }
	public void setOnFindNext(TElSFTPServerFindNextEvent Value) { FOnFindNext = Value; }
	public void setOnOpenFile(TElSFTPServerOpenFileEvent Value) { FOnOpenFile = Value; }
	public void setOnReadFile(TElSFTPServerReadEvent Value) { FOnReadFile = Value; }
	public void setOnRemove(TElSFTPServerRemoveEvent Value) { FOnRemove = Value; }
	public void setOnRenameFile(TElSFTPServerRenameFileEvent Value) { FOnRenameFile = Value; }
	public void setOnRequestAbsolutePath(TElSFTPServerRequestAbsolutePathEvent Value) { FOnRequestAbsolutePath = Value; }
	public void setOnRequestAttributes(TElSFTPServerRequestAttributesEvent Value) { FOnRequestAttributes = Value; }
	public void setOnRequestAttributes2(TElSFTPServerRequestAttributes2Event Value) { FOnRequestAttributes2 = Value; }
	public void setOnSetAttributes(TElSFTPServerSetAttributesEvent Value) { FOnSetAttributes = Value; }
	public void setOnSetAttributes2(TElSFTPServerSetAttributes2Event Value) { FOnSetAttributes2 = Value; }
	public void setOnWriteFile(TElSFTPServerWriteEvent Value) { FOnWriteFile = Value; }
	public void setOnRequestFileHash(TElSFTPServerRequestFileHashEvent Value) { FOnRequestFileHash = Value; }
	public void setOnRequestFileHashByHandle(TElSFTPServerRequestFileHashByHandleEvent Value) { FOnRequestFileHashByHandle = Value; }
	public void setOnError(TSBSftpErrorEvent Value) { FOnError = Value; }
	public void setOnRequestAvailableSpace(TElSFTPServerRequestAvailableSpaceEvent Value) { FOnRequestAvailableSpace = Value; }
	public void setOnMakeTempFolder(TElSFTPServerReturnPathEvent Value) { FOnMakeTempFolder = Value; }
	public void setOnRequestTempFolder(TElSFTPServerReturnPathEvent Value) { FOnRequestTempFolder = Value; }
	public void setOnCopyRemoteFile(TElSFTPServerCopyRemoteFileEvent Value) { FOnCopyRemoteFile = Value; }
	public void setOnReadSymLink(TElSFTPServerReadSymLinkEvent Value) { FOnReadSymLink = Value; }
	public void setOnSendVendorID(TElSFTPServerSendVendorIDEvent Value) { FOnSendVendorID = Value; }
	public void setOnRequestStatVFS(TElSFTPServerRequestStatVFSEvent Value) { FOnRequestStatVFS = Value; }
	public void setOnCreateHardLink(TElSFTPServerCreateHardLinkEvent Value) { FOnCreateHardLink = Value; }
	public void setOnRequestHomeDirectory(TElSFTPServerRequestHomeDirectoryEvent Value) { FOnRequestHomeDirectory = Value; }
	public void setOnCreateSymLink(TElSFTPServerCreateSymLinkEvent Value) { FOnCreateSymLink = Value; }
}
