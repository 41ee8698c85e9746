package obnorix.SFTPClient;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TSBSftpAbsolutePathEvent;
import obnorix.SFTPCommon.TSBSftpDirectoryListingEvent;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;
import obnorix.SFTPCommon.TSBSftpNameEvent;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElSftpClient extends TSBBaseObject {
	protected int FLastSyncError;
	protected String FLastSyncText;
	protected int FSFTPVersion;
	protected TElSftpOperation FSyncRequestComplete;
	protected TElSSHTunnelConnection FTunnelConnection;
	protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
	protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();
	protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();
	protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
	protected ArrayList FTransfers;
	protected boolean FSBB3Compatible;
	protected TElSftpRemovalManager FRemovalManager;
	protected TSBOperationErrorHandling FOperationErrorHandling;
	protected TElSftpOperation FSyncRequest;

	// Context shared between parseHandle and its nested helper
	static final class ParseHandleContext {
		TElSftpClient self;
	}

	protected final void parseStatus(byte[] data, int length) {
		byte[] text;
		int code;
		int id;
		TSBSftpRequestInfo info;
		int i;
		text = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp",
					"TElSFTPClient", "ParseStatus", "");
		}
		try {
			// A status packet holds the request id and status code as 4-byte values, followed by
			// an optional message starting at offset 8.
			id = SBSSHUtils.readLength(data, 0, length);
			code = SBSSHUtils.readLength(data, 4, length);
			if (length > 8) {
				text = SBSSHUtils.readBuffer(data, 8, length);
			}
		} catch (final Exception e) {
			// When the default handler asks for it, the exception is rethrown; otherwise the
			// malformed packet closes the whole connection.
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
				throw e;
			}
			this.doError(101, "Invalid Packet");
			this.doCloseConnection();
			this.FTunnelConnection.close(false);
			return;
		}

		final TSBSftpRequestInfo[] pInfo = new TSBSftpRequestInfo[1];
		// The request is popped before dispatch, so a second status carrying the same id finds no
		// entry and is ignored.
		this.popRequest(id, pInfo);
		info = pInfo[0];

		if (info != null) {

			TSBSftpRequestInfo ai;
			int i1;
			int ecode;
			byte[] buf;
			String stext;

			i1 = info.Request;
			ai = info;
			final Object[] pAi = {ai};
			SBUtils.freeAndNil(pAi);
			ai = (TSBSftpRequestInfo) pAi[0];
			info = ai;
			stext = this.decodeString(text);
			ecode = code;
			final byte[][] result = new byte[1][];
			system.fpc_initialize_array_dynarr(result, 0);
			result[0] = text;
			SBUtils.releaseArray(result);
			buf = result[0];

			// Statuses for request 13 belong to the removal manager while one exists and never
			// reach the general callbacks.
			if ((i1 == 13) && (this.FRemovalManager != null)) {
				// A removal error stops the whole removal only when error handling has ordinal 1;
				// otherwise the manager receives every status and decides itself.
				if ((ecode == 0) || (this.FOperationErrorHandling.fpcOrdinal() != 1)) {
					{
						this.FRemovalManager.processStatus(id, ecode, stext);
					}
				} else {
					this.FRemovalManager.terminate();
					final Object[] pManager = {this.FRemovalManager};
					SBUtils.freeAndNil(pManager);
					this.FRemovalManager = (TElSftpRemovalManager) pManager[0];
				}
			} else {
				if (i1 == 5) {
					for (i = 0; i <= (this.FTransfers.getCount() - 1); i++) {
						// The first transfer manager that accepts the id owns the status; later
						// managers are not asked.
						if (((TElSftpTransferManager) this.FTransfers.getItem(i)).processStatus(id, ecode, stext)) {
							// A transfer status is reported as success while the last sync error
							// is still 0 or 1, so an expected end-of-data status does not surface
							// as an error.
							if ((this.FLastSyncError == 0) || (this.FLastSyncError == 1)) {
								ecode = 0;
							}
							break;
						}
					}
				}
				// In SBB3-compatible mode, statuses for requests 5 and 6 reach the transfer
				// managers without also firing the general success or error callbacks.
				if (((i1 != 5) && (i1 != 6)) || !this.FSBB3Compatible) {
					if (ecode == 0) {
						this.doSuccess(stext);
					} else {
						this.doError(ecode, stext);
					}
				}
				// Request 6 statuses go to the transfer managers only after the general callback
				// has run, the reverse of request 5.
				if (i1 == 6) {
					for (i = 0; i <= (this.FTransfers.getCount() - 1); i++) {
						if (((TElSftpTransferManager) this.FTransfers.getItem(i)).processStatus(id, ecode, stext)) {
							break;
						}
					}
				}
				// A status answering request 3 means the open failed, so its pending open entry is
				// dropped here to keep the open queue aligned with later handle replies.
				if (i1 == 3) {
					final int[] pLastOpenRequest = new int[1];
					this.popOpenRequest(pLastOpenRequest);
					i = pLastOpenRequest[0];
				}
			}
		}
	}

	public static final void addTextHandleToList(ParseHandleContext context, byte[] handle) {
		// The handle is cloned so that releasing the reply buffer afterwards leaves the stored
		// entry unchanged.
		TSBSftpTextHandleInfo info = new TSBSftpTextHandleInfo();
		info.Handle = SBBufferUtils.cloneArray(handle);
		info.Cache = SBUtils.emptyArray();
		info.RealOffset = 0L;
		context.self.FTextHandles.add_2(info);
	}

	protected final void parseHandle(byte[] data, int length) {
		final ParseHandleContext context = new ParseHandleContext();

		byte[] buf;
		int id;

		buf = new byte[0];

		context.self = this;
		try {
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.self.getInternalObjectID(), "SFTP",
						"SBSftp", "TElSFTPClient", "ParseHandle", "");
			}
			try {
				id = SBSSHUtils.readLength(data, 0, length);
				buf = SBSSHUtils.readBuffer(data, 4, length);
			} catch (final Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, context.self.getInternalObjectID())) {
					throw e;
				}
				context.self.doError(101, "Invalid Packet");
				context.self.doCloseConnection();
				context.self.FTunnelConnection.close(false);
				return;
			}

			final TElSftpClient client = context.self;
			TSBSftpRequestInfo ai;
			int flags;

			final TSBSftpRequestInfo[] pInfo = new TSBSftpRequestInfo[1];
			client.popRequest(id, pInfo);
			final Object[] pAi = {pInfo[0]};
			SBUtils.freeAndNil(pAi);
			ai = (TSBSftpRequestInfo) pAi[0];

			final TElSftpClient client1 = context.self;
			final int[] pFlags = new int[1];
			// Open requests are popped in arrival order, so each handle reply must consume exactly
			// one entry even when its flags are unused.
			client1.popOpenRequest(pFlags);
			flags = pFlags[0];
			// files opened with flag 0x40 get a text handle entry
			if ((flags & 0x40) == 0x40) {
				TElSftpClient.addTextHandleToList(context, buf);
			}

			// doOpenFile runs after the text handle is registered, so a callback can already use
			// the handle in text mode.
			context.self.doOpenFile(buf);
		} finally {
			final byte[][] result = new byte[1][];
			system.fpc_initialize_array_dynarr(result, 0);
			result[0] = buf;
			SBUtils.releaseArray(result);
			buf = result[0];
		}
	}

	protected final void parseName(byte[] data, int length) {
		TElSftpFileInfo[] fis;
		byte[] buf, attrbuf;
		buf = new byte[0];
		attrbuf = new byte[0];
		fis = new TElSftpFileInfo[0];
		try {
			int i;
			int offset;
			int cnt;
			TSBSftpRequestInfo ai;
			int bLength;
			int id;

			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP",
						"SBSftp", "TElSFTPClient", "ParseName", "");
			}
			cnt = 0;
			try {
				id = SBSSHUtils.readLength(data, 0, length);
				cnt = SBSSHUtils.readLength(data, 4, length);
				// every entry carries at least a 4-byte name length
				if ((cnt < 0) || (cnt > ((length - 8) / 4))) {
					cnt = 0;
					this.doError(101, "Invalid Packet");
					this.doCloseConnection();
					this.FTunnelConnection.close(false);
					return;
				}
				fis = (TElSftpFileInfo[]) system.fpc_setlength_dynarr_generic(fis, new TElSftpFileInfo[cnt], false,
						true);
				for (i = 0; i <= (cnt - 1); i++) {
					fis[i] = new TElSftpFileInfo();
				}
				offset = 8;
				for (i = 0; i <= (cnt - 1); i++) {
					buf = SBSSHUtils.readBuffer(data, offset, length);
					bLength = (buf != null) ? buf.length : 0;
					fis[i].setName(this.decodeString(buf));
					// Each string costs its 4-byte length prefix plus its bytes, e.g. a 5-byte
					// name moves offset by 9.
					offset += bLength + 4;
					// a long name is only sent by protocol versions up to 3
					if ((this.FSFTPVersion >= 0) && (this.FSFTPVersion <= 3)) {
						buf = SBSSHUtils.readBuffer(data, offset, length);
						bLength = (buf != null) ? buf.length : 0;
						fis[i].setLongName(this.decodeString(buf));
						offset += bLength + 4;
					}
					// Attributes take up the rest of the packet; parseFileAttributes returns the
					// bytes used, and offset advances by that amount to reach the next entry.
					bLength = length - offset;
					attrbuf = (byte[]) system.fpc_setlength_dynarr_generic(attrbuf, new byte[bLength], false, true);
					SBBufferUtils.sbMove(data, offset, attrbuf, 0, bLength);
					offset += this.parseFileAttributes(attrbuf, length, fis[i].getAttributes());
				}
			} catch (final Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
					throw e;
				}
				this.doError(101, "Invalid Packet");
				this.doCloseConnection();
				this.FTunnelConnection.close(false);
				// Entries built before the failure are freed here, because the normal cleanup
				// below is skipped by the return.
				for (i = 0; i <= (cnt - 1); i++) {
					fis[i].Free();
				}
				return;
			}

			final TSBSftpRequestInfo[] pInfo = new TSBSftpRequestInfo[1];
			this.popRequest(id, pInfo);
			ai = pInfo[0];
			// An empty listing for request 12 sets sync error 1, which marks the end of the
			// directory for a synchronous caller.
			if ((ai.Request == 12) && (cnt == 0)) {
				this.FLastSyncError = 1;
			}

			if ((ai.Request == 12) && (this.FOnDirectoryListing.method.code != null)) {
				this.FOnDirectoryListing.invoke(this, fis);
			} else {
				if (ai.Request == 200) {
					// Request 200 fires the listing event for several entries or the name event
					// for exactly one; with no entries neither event fires.
					if ((this.FOnDirectoryListing.method.code != null) && (fis.length > 1)) {
						this.FOnDirectoryListing.invoke(this, fis);
					} else if ((this.FOnName.method.code != null) && (fis.length == 1)) {
						this.FOnName.invoke(this, fis[0]);
					}

				} else if (ai.Request == 19) {
					if (this.FOnDirectoryListing.method.code != null) {
						this.FOnDirectoryListing.invoke(this, fis);
					}
				} else if (ai.Request == 16) {
					if (this.FOnAbsolutePath.method.code != null) {
						// Request 16 expects at least one entry; fis[0] is read without a count
						// check.
						this.FOnAbsolutePath.invoke(this, fis[0].getName());
					}
					this.FLastSyncText = fis[0].getName();
				}
			}

			if (ai != null) {
				final Object[] pAi = {ai};
				SBUtils.freeAndNil(pAi);
				ai = (TSBSftpRequestInfo) pAi[0];
			}

			for (i = 0; i <= (cnt - 1); i++) {
				fis[i].Free();
			}

			// Setting this after the callbacks lets a synchronous waiter see the reply only once
			// the events have run and the entries have been freed.
			this.FSyncRequestComplete = this.FSyncRequest;
		} finally {
			byte[][] result = new byte[1][];
			system.fpc_initialize_array_dynarr(result, 0);
			result[0] = buf;
			SBUtils.releaseArray(result);
			buf = result[0];
			result = new byte[1][];
			system.fpc_initialize_array_dynarr(result, 0);
			result[0] = attrbuf;
			SBUtils.releaseArray(result);
			attrbuf = result[0];
		}
	}

	protected final void parseAttrs(byte[] data, int length) {
		byte[] attrbuf;
		attrbuf = new byte[0];
		try {
			int bLength;
			TSBSftpRequestInfo ai;
			TElSftpFileAttributes atr;
			int id;
			int offset;
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP",
						"SBSftp", "TElSFTPClient", "ParseAttrs", "");
			}
			offset = 4;
			atr = new TElSftpFileAttributes();
			try {
				try {
					id = SBSSHUtils.readLength(data, 0, length);
					// The buffer is sized to the full packet while only length minus 4 bytes are
					// copied, and the same smaller length is passed for parsing.
					attrbuf = (byte[]) system.fpc_setlength_dynarr_generic(attrbuf, new byte[length], false, true);
					bLength = length - offset;
					SBBufferUtils.sbMove(data, offset, attrbuf, 0, bLength);
					this.parseFileAttributes(attrbuf, bLength, atr);
				} catch (final Exception e) {
					if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
						throw e;
					}
					this.doError(101, "Invalid Packet");
					this.doCloseConnection();
					this.FTunnelConnection.close(false);
					return;
				}

				final TSBSftpRequestInfo[] pInfo = new TSBSftpRequestInfo[1];
				this.popRequest(id, pInfo);
				final Object[] pAi = {pInfo[0]};
				SBUtils.freeAndNil(pAi);
				ai = (TSBSftpRequestInfo) pAi[0];
				if (this.FOnFileAttributes.method.code != null) {
					this.FOnFileAttributes.invoke(this, atr);
				}
			} finally {
				// The attributes object is freed after the callback returns, so handlers must copy
				// anything they keep.
				final Object[] pAtr = {atr};
				SBUtils.freeAndNil(pAtr);
				atr = (TElSftpFileAttributes) pAtr[0];
			}
			this.FSyncRequestComplete = this.FSyncRequest;
		} finally {
			final byte[][] result = new byte[1][];
			system.fpc_initialize_array_dynarr(result, 0);
			result[0] = attrbuf;
			SBUtils.releaseArray(result);
			attrbuf = result[0];
		}
	}

}
