package obnorix.SFTPClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SSHClient.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient 
{
	protected TElSftpOperation FCurOp;
	protected long FCurrDownloadOffset;
	protected long FCurrUploadDelta;
	protected long FCurrUploadOffset;
	protected TElStream FDownloadStream;
	protected Object FOpParams;
	protected long FTotalDownloadSize;
	protected long FTotalUploadSize;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	protected TElSftpClient FSFTPClient;
	protected boolean FDownloading;
	protected boolean FUploading;
	protected TElStream FExtendedResponseStream;
	protected TElSharedResource FSR;
	protected boolean FDeleteFailedDownloads;

	/**
	 * Downloads the file from the SFTP server in overwrite mode.
	 * 
	 * @param path The path on the SFTP server of the file to fetch.
	 * @param localFileName The name of the local file to save the retrieved data to.
	 */
	public final void downloadFile(String path, String localFileName) {
		downloadFile(path, localFileName, TSBFileTransferMode.ftmOverwrite);
	}
	
	/**
	 * Downloads the file from the SFTP server.
	 * 
	 * @param path The path on the SFTP server of the file to fetch.
	 * @param localFileName The name of the local file to save the retrieved data to.
	 * @param preserveAttributes If True, the local directory is created when missing and the data
	 *             is streamed through <b>downloadStream</b> with this flag; otherwise the file is
	 *             downloaded in overwrite mode.
	 */
	public final void downloadFile(String path, String localFileName, boolean preserveAttributes) {
		if (preserveAttributes) {
			TSBBoolean created = new TSBBoolean();
			TSBBoolean failed = new TSBBoolean();
			TElCustomFileSystemAdapter adapter = currentFSAdapter();
			FErrorCode = 0;
			String directoryName = adapter.getDirectoryName(adapter.getFullPath(localFileName));
			if (!adapter.directoryExists(directoryName)) {
				TSBBoolean.assign(false).fpcDeepCopy(created);
				TSBBoolean.assign(false).fpcDeepCopy(failed);
				conditionallyCreateLocalDirectory(directoryName, adapter, created, failed);
				// The download is abandoned without an exception both when the directory was just
				// created and when creation failed. In either case the local file is never opened.
				if (TSBBoolean.assign(created) || TSBBoolean.assign(failed)) {
					return;
				}            
			}
			TElVFSOutputFileStream vfsFileStream = new TElVFSOutputFileStream();
			// The local stream is opened with mode 4 and deny-write sharing. Any non-zero result
			// raises an error before the download starts.
			int res = adapter.getFileStream(localFileName, 4, TSBFileShareMode.ssmDenyWrite, vfsFileStream);
			TElStream localFS = vfsFileStream.Stream;
			if (res != 0) {
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, res, localFileName);
			}

			long pos = -1;
			try {
				try {
					downloadStream(path, localFS, preserveAttributes);
				} finally {            
					// The position is read before the stream is freed, because after freeAndNil
					// the stream can no longer be queried.
					pos = localFS.getPosition();
					SBUtils.freeAndNil(new Object[] {localFS});
				}
			} catch (Exception e) {
				// a failed download that wrote nothing leaves no empty local file behind
				if (FDeleteFailedDownloads && pos == 0) {
					adapter.fileDelete(localFileName);
				}
				// The original exception is always rethrown, whether or not the file was deleted.
				throw e;
			}
		} else {
			downloadFile(path, localFileName, TSBFileTransferMode.ftmOverwrite);
		}
	}
	
	/**
	 * Uploads a file to the SFTP server in overwrite mode.
	 * 
	 * @param localFileName The name of the local file to be uploaded to the server.
	 * @param path The name of the file on the SFTP server to create or overwrite with the data
	 *             from the local file.
	 */
	public final void uploadFile(String localFileName, String path) {
		uploadFile(localFileName, path, TSBFileTransferMode.ftmOverwrite);
	}
	
	/**
	 * Uploads a file to the SFTP server.
	 * 
	 * @param localFileName Filename of the local file to be uploaded to the remote server.
	 * @param path Name of the file on the remote server to create or overwrite with the data
	 *             from the local file.
	 * @param preserveAttributes If True, the local file is streamed through <b>uploadStream</b>
	 *             with this flag; otherwise the file is uploaded in overwrite mode.
	 */
	public final void uploadFile(String localFileName, String path, boolean preserveAttributes) {
		if (!preserveAttributes) {
			uploadFile(localFileName, path, TSBFileTransferMode.ftmOverwrite);
			return;
		}
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		TElVFSOutputFileStream vfsOutputFileStream = new TElVFSOutputFileStream();
		FErrorCode = 0;
		// The local file is opened with mode 1 and deny-write sharing. The stream is freed even
		// when the upload fails.
		int res = adapter.getFileStream(localFileName, 1, TSBFileShareMode.ssmDenyWrite, vfsOutputFileStream);
		TElStream localFS = vfsOutputFileStream.Stream;
		if (res != 0) {
			SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, res, localFileName);
		}
		try {
			uploadStream(localFS, path, preserveAttributes);
		} finally {            
			SBUtils.freeAndNil(new Object[] {localFS});
		}
	}
	
	@Override
	public boolean getActive() {
		TElSftpClient client = FSFTPClient;
		// The client is inactive when no SFTP client exists.
		return client != null && client.getActive();
	}
	
	/**
	 * Returns the error message related to the last synchronous operation.
	 */
	public final String getLastSyncComment() { 
		// For error codes 601 and 603, the message comes from the SSH-level FClient rather than
		// the SFTP client. getLastSyncError uses the same split.
		return (FErrorCode == 601 || FErrorCode == 603) ? FClient.getErrorString() : FSFTPClient.getLastSyncComment(); 
	}
	
	/**
	 * Returns the error code of the last synchronous operation.
	 */
	public final int getLastSyncError() { 
		return (FErrorCode == 601 || FErrorCode == 603) ? FErrorCode : FSFTPClient.getLastSyncError(); 
	}
	
	/**
	 * Returns the size of the SFTP data buffer of the underlying SFTP client.
	 */
	public final int getSftpBufferSize() { return FSFTPClient.getSftpBufferSize(); }
	
	/**
	 * Returns the SFTP version of the underlying SFTP client.
	 */
	public final short getVersion() { return FSFTPClient.getVersion(); }
	
	/**
	 * Returns the SFTP versions of the underlying SFTP client.
	 */
	public final short getVersions() { return FSFTPClient.getVersions(); }
	
	/**
	 * Returns whether the underlying SFTP client uses UTF-8 encoding.
	 */
	public final boolean getUseUTF8() { return FSFTPClient.getUseUTF8(); }
	
	/**
	 * Returns whether the underlying SFTP client uses UTF-8 for version 3 connections.
	 */
	public final boolean getUseUTF8OnV3() { return FSFTPClient.getUseUTF8OnV3(); }
	
	/**
	 * Returns the remote charset of the underlying SFTP client.
	 */
	public final String getRemoteCharset() { return FSFTPClient.getRemoteCharset(); }
	
	/**
	 * Returns whether the underlying SFTP client adjusts the download/upload block size.
	 */
	public final boolean getAutoAdjustTransferBlock() { return FSFTPClient.getAutoAdjustTransferBlock(); }
	
	/**
	 * Returns the download block size of the underlying SFTP client.
	 */
	public final int getDownloadBlockSize() { return FSFTPClient.getDownloadBlockSize(); }
	
	/**
	 * Returns the upload block size of the underlying SFTP client.
	 */
	public final int getUploadBlockSize() { return FSFTPClient.getUploadBlockSize(); }
	
	/**
	 * Returns the pipeline length of the underlying SFTP client.
	 */
	public final int getPipelineLength() { return FSFTPClient.getPipelineLength(); }
	
	
	public final TElSftpExtendedProperties getExtendedProperties() {
		return FSFTPClient.getExtendedProperties();
	}
	
	protected final void handleAttributes(TObject sender, TElSftpFileAttributes fileAttributes) {
		// Attributes are copied only while the pending operation has ordinal 13 and the caller
		// supplied a TElSftpFileAttributes target; otherwise the callback is ignored.
		if (FCurOp.fpcOrdinal() == 13 && FOpParams instanceof TElSftpFileAttributes) {
			fileAttributes.copyTo((TElSftpFileAttributes) FOpParams);
		}
	}
	
	protected final void handleSFTPError(TObject sender, int errorCode, String message) {
		FErrorCode = errorCode;
	}
	
	protected final void handleDirectoryListing(TObject sender, TElSftpFileInfo[] listing) {
		// The listing is copied into a fresh array first, so a null listing yields an empty array
		// and the loops below never touch null.
		TElSftpFileInfo[] res = new TElSftpFileInfo[listing != null ? listing.length : 0];
		system.fpc_copy_shallow_array(listing, res, -1, -1);
		if ((FCurOp.fpcOrdinal() == 8 || FCurOp.fpcOrdinal() == 18) && FOpParams instanceof TElSftpFileInfo) {
			// Only the first entry of the listing is copied when the pending operation expects a
			// single file info; any further entries are dropped.
			res[0].copyTo((TElSftpFileInfo) FOpParams);
			return;
		}
		
		// Each entry is copied into a new TElSftpFileInfo before it is added, so the caller's list
		// never shares objects with the listing that the client passed in.
		if (FCurOp.fpcOrdinal() == 7 && FOpParams instanceof ArrayList) {
			ArrayList list1 = (ArrayList) FOpParams;
			int lim = res.length - 1;
			int i = 0;
			// An empty listing gives lim = -1, so nothing is added and the do/while body never
			// runs on an empty array.
			if (lim < i) {
				return;
			}
			
			do {
				TElSftpFileInfo fileInfo = new TElSftpFileInfo();
				res[i].copyTo(fileInfo);
				list1.add_2(fileInfo);
				i++;
			} while (lim - i != -1);
		}
	}
	
	protected final void handleSftpData(TObject sender, byte[] buf) {
		// Data is consumed only while the pending operation has ordinal 6. A download stream takes
		// priority; otherwise the bytes are copied into FDataBuf, unless FDataBuf is the same
		// array or is empty.
		if (FCurOp.fpcOrdinal() == 6) {
			if (FDownloading && FDownloadStream != null) {
				FDownloadStream.write(buf, 0, buf != null ? buf.length : 0);
			} else if (FDataBuf != buf && (FDataBuf != null ? FDataBuf.length : 0) > 0) {
				SBBufferUtils.sbMove(buf, 0, FDataBuf, 0, buf != null ? buf.length : 0);
			}
		}
	}
	
	protected final void handleSftpExtendedReply(TObject sender, byte[] data) {
		if (FExtendedResponseStream != null) {
			FExtendedResponseStream.write(data, 0, data != null ? data.length : 0);
		}
	}
	
	protected final void handleSftpProgress(TObject sender, long dynTotal, long dynProgress, TSBBoolean abort) {
		long newTotal;
		long newProgress;
		if (FUploading) {
			// Upload progress is made absolute: the offset and delta of the current upload are
			// added to the client's per-call progress. For example, offset 1000, delta 24 and
			// dynProgress 500 give 1524 out of FTotalUploadSize.
			newProgress = FCurrUploadOffset + dynProgress + FCurrUploadDelta;
			newTotal = FTotalUploadSize;
		} else if (FDownloading) {
			newProgress = FCurrDownloadOffset + dynProgress;
			newTotal = FTotalDownloadSize;
		} else {
			newProgress = dynProgress;
			newTotal = dynTotal;
		}
		// A non-negative total never drops below progress, so a handler never sees more than 100%.
		// A negative total is passed through unchanged.
		if (newTotal < newProgress && newTotal >= 0) {
			newTotal = newProgress;
		}
		TSBProgressEvent progressEvent = FOnProgress;
		// With no handler assigned, abort is forced to false, so the transfer always continues.
		if (progressEvent.method.code == null) {
			TSBBoolean.assign(false).fpcDeepCopy(abort);
		} else {
			progressEvent = FOnProgress;
			progressEvent.invoke(this, newTotal, newProgress, abort);
		}
	}
	
	protected final void handleSftpStatVFS(TObject sender, TElSftpStatVFSReply stafs) {
		if (FOpParams instanceof TElSftpStatVFSReply) {
			((TElSftpStatVFSReply) FOpParams).assign(stafs);
		}
	}
	
	protected final void handleSftpFileHash(TObject sender, TElSftpCheckFileReply hash, TSBBoolean handled) {
		if (FOpParams instanceof TElSftpCheckFileReply) {
			((TElSftpCheckFileReply) FOpParams).assign(hash);
		}
		// Handled is always reset to false after the reply is copied into the caller's object.
		TSBBoolean.assign(false).fpcDeepCopy(handled);
	}
	
	protected final void handleSftpAvailableSpace(TObject sender, TElSftpSpaceAvailableReply spaceAvailable) {
		if (FOpParams instanceof TElSftpSpaceAvailableReply) {
			((TElSftpSpaceAvailableReply) FOpParams).assign(spaceAvailable);
		}
	}
	
	protected final void handleSftpName(TObject sender, TElSftpFileInfo name) {
		if (FOpParams instanceof TElSftpFileInfo) {
			name.copyTo((TElSftpFileInfo) FOpParams);
		}
	}
	
	protected final void handleSftpBlockTransferPrepared(
		TObject sender,
		long offset,
		long length,
		TSBSftpTransferDirection direction,
		boolean closeRequired,
		TSBInteger requestID,
		TSBInteger blockSize)
	{
		TSBSftpBlockTransferPreparedEvent preparedEvent = FOnBlockTransferPrepared;
		if (preparedEvent.method.code != null) {
			preparedEvent = FOnBlockTransferPrepared;
			preparedEvent.invoke(this, offset, length, direction, closeRequired, requestID, blockSize);
		}
	}
	
	public final void block(byte[] handle, long offset, long length, int mask) {
		// Every synchronous command holds the write lock of FSR for its whole run. This serialises
		// commands that share FCurOp and FOpParams, and the lock is released even on error.
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soBlock;
			FSFTPClient.blockSync(handle, offset, length, mask);
		} finally {
			FSR.done();
		}
	}
	
	public final void extensionCmd(String name, byte[] msgBody, TElStream responseStream) {
		FSR.waitToWrite();
		try {
			// The response stream is set only for the duration of the call and cleared in finally,
			// so extended replies that arrive later are dropped.
			FExtendedResponseStream = responseStream;
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FSFTPClient.extensionCmdSync(name, msgBody);
		} finally {
			FExtendedResponseStream = null;
			FSR.done();
		}
	}
	
	public final void extensionCmd(String name, TElStream responseStream) {
		FSR.waitToWrite();
		try {
			FExtendedResponseStream = responseStream;
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FSFTPClient.extensionCmdSync(name);
		} finally {
			FExtendedResponseStream = null;
			FSR.done();
		}
	}
	
	public final void createDirectoryPath(String path) {
		String prefix;
		String dirName;
		boolean exists;
		// A single trailing slash is removed, so "a/b/" and "a/b" are handled the same.
		if (SBStrUtils.stringEndsWith(path, "/")) {
			int len = (path != null ? path.length() : 0) - 1;
			prefix = SBStrUtils.stringSubstring(path, 1, len);
		} else {
			prefix = path;
		}
		dirName = SBStrUtils.sbExtractFileName(prefix);
		// An empty last component, such as the root or an empty path, stops the recursion.
		if ((dirName != null ? dirName.length() : 0) == 0) {
			return;
		}

		TElSftpFileAttributes fa = new TElSftpFileAttributes();
		exists = true;
		try {
			try {
				fa.setIncludedAttributes(1);
				// Only attribute set 1 is requested; the call just probes whether the path exists.
				// fa is freed before any error is examined.
				requestAttributes(prefix, true, fa);
			} finally {            
				SBUtils.freeAndNil(new Object[] {fa});
			}
		} catch (EElSFTPError e) {            
			// Only errors 2 and 10 are treated as "does not exist". Every other SFTP error is
			// rethrown, and nothing is created.
			if (e.getErrorCode() == 2 || e.getErrorCode() == 10) {
				exists = false;
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "CreateDirectoryPath", e);
				}
			} else {
				throw e;
			}
		}
		
		if (!exists) {
			// Parents are created first by recursing on the parent path, so directories are made
			// top-down. For "a/b/c", missing "a" and "a/b" are created before "c".
			createDirectoryPath(SBStrUtils.sbExtractFilePath(prefix));
			makeDirectory(prefix, null);
		}
	}
	
	public final void unblock(byte[] handle, long offset, long length) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soUnblock;
			FSFTPClient.unblockSync(handle, offset, length);
		} finally {
			FSR.done();
		}
	}
	
	public final void sendVendorID(TElSftpVendorIDExtension vendorID) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.sendVendorIDSync(vendorID);
		} finally {
			FSR.done();
		}
	}
	
	public final void requestFileHash(String path, TElSftpCheckFileReply reply) {
		// With 0 for start, length and block size, the hash is requested over the whole file,
		// offering the listed algorithms in this order.
		requestFileHash(path, 0, 0, 0, "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
	}
	
	protected final String getFileHashAlgorithmString(int algorithm) {
		// Algorithm ids are taken as offsets from 28929. Offsets 2, 7 and 8, and anything out of
		// range, raise error 120840.
		switch (algorithm - 28929) {
			case 0: return "sha1";
			case 1: return "md5";
			case 3: return "sha256";
			case 4: return "sha384";
			case 5: return "sha512";
			case 6: return "sha224";
			case 9: return "crc32";
			default: throw new EElSimpleSFTPClientError(120840, "Unsupported digest algorithm");
		}
	}
	
	public final void requestFileHash(String path, int algorithm, TElSftpCheckFileReply reply) {
		requestFileHash(path, 0, 0, 0, getFileHashAlgorithmString(algorithm), reply);
	}
	
	public final void requestFileHash(String path, long startPoint, long length, int blockSize, TElSftpCheckFileReply reply) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			// The reply object is stored in FOpParams so that handleSftpFileHash can fill it while
			// the synchronous call runs.
			FOpParams = reply;
			FSFTPClient.requestFileHashSync(path, startPoint, length, blockSize);
		} finally {
			FSR.done();
		}
	}
	
	public final void requestFileHash(String path, long startPoint, long length, int blockSize, String hashAlgorithms, TElSftpCheckFileReply reply) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashSync(path, startPoint, length, blockSize, hashAlgorithms);
		} finally {
			FSR.done();
		}
	}
	
	public final void requestFileHashByHandle(byte[] handle, long startPoint, long length, int blockSize, TElSftpCheckFileReply reply) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashByHandleSync(handle, startPoint, length, blockSize);
		} finally {
			FSR.done();
		}
	}
}
