package obnorix.SFTPClient;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;

/**
 * An SFTP client.
 */
public class TElSftpClient extends TSBBaseObject {
	/**
	 * Used internally.
	 */
	protected TElSftpRemovalManager FRemovalManager;

	/**
	 * Used internally.
	 */
	protected int FLastSyncError;

	protected TElSftpOperation FSyncRequestComplete;

	/**
	 * Used internally.
	 */
	protected String FLastSyncComment;

	/**
	 * Used internally.
	 */
	protected byte[] FLastSyncHandle;

	protected TSBOperationErrorHandling FOperationErrorHandling;

	protected TElSftpOperation FSyncRequest;

	/**
	 * Sends a request to open a file. In synchronous mode, waits until the
	 * request completes.
	 * 
	 * @param path Path of the file to be opened.
	 * @param desiredAccess Access rights to the file.
	 * @param openFlags Open flags.
	 * @param attributes File attributes.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean openFile(String path, int desiredAccess, int openFlags, TElSftpFileAttributes attributes) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			sendOpenFile(encodeString(path), desiredAccess, attributes, openFlags);
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soOpenFile;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					// This loop ends only when FSyncRequestComplete holds the same operation as
					// FSyncRequest, or when the message loop's invoke() returns false. In the
					// second case the loop stops without a completion, and the result then rests
					// on FLastSyncError alone.
					if (!getMessageLoop().invoke()) {
						break;
					}

					// sleep(0) yields the thread between message loop passes instead of spinning
					// at full speed.
					SBThreading.sleep(0);
					// Allow to work
				}

				// Both fields go back to soNone so that the next synchronous call starts from a
				// clean state. If FSyncRequestComplete kept soOpenFile, a later openFile wait
				// would see a match at once and return before its own reply arrived.
				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				// A non-zero FLastSyncError makes the call return false. That error may have been
				// left by an earlier call unless the caller cleared it, which is why the Sync
				// wrappers reset it first.
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Opens a file in synchronous mode, throwing an EElSFTPError if the client
	 * is not in synchronous mode or the request fails.
	 * 
	 * @param fileName File name.
	 * @param access Access rights to the file.
	 * @param openFlags Open flags.
	 * @param attributes File attributes.
	 * @return The handle of the opened file.
	 */
	public final byte[] openFileSync(String fileName, int access, int openFlags, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		// FLastSyncError is cleared before the call because openFile only reads it. A stale value
		// from an earlier request would turn this call into a false failure.
		FLastSyncError = 0;
		if (!openFile(fileName, access, openFlags, attributes)) {
			// A not-connected failure also lands here. In that case the error carries whatever
			// FLastSyncError and FLastSyncComment hold after doError.
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		// The handle is read from FLastSyncHandle after the wait. This method does not clear that
		// field, so it holds whatever was last stored there.
		return FLastSyncHandle;
	}

	/**
	 * Sends a request to open a directory. In synchronous mode, waits until the
	 * request completes.
	 * 
	 * @param path Path of the directory.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean openDirectory(String path) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			sendOpenDir(encodeString(path));
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soOpenDirectory;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Opens a directory in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param path Path of the directory.
	 * @return The handle of the opened directory.
	 */
	public final byte[] openDirectorySync(String path) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		// FLastSyncError is cleared first so that only an error from this request makes
		// openDirectory return false.
		FLastSyncError = 0;
		if (!openDirectory(path)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		// The directory handle comes from the same FLastSyncHandle field used for file handles.
		return FLastSyncHandle;
	}

	/**
	 * Sends a request to remove a file. In synchronous mode, waits until the
	 * request completes.
	 * 
	 * @param path Path to a file to be deleted.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean removeFile(String path) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			byte[] tmpPath = encodeString(path);
			int[] recordNumber = new int[]{0};
			// The record number is returned through a one-element array, which stands in for an
			// out parameter.
			sendRemoveFile(tmpPath, recordNumber);
			int num = recordNumber[0];
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soRemoveFile;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Removes a file in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param fileName A file to be removed.
	 */
	public final void removeFileSync(String fileName) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!removeFile(fileName)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Starts removing the specified files with a removal manager. Throws an
	 * EElSFTPError if a removal is already in progress. In synchronous mode,
	 * waits until the removal completes.
	 * 
	 * @param files A list of files.
	 * @return False if the component is not connected or the synchronous
	 * removal failed, true otherwise.
	 */
	public final boolean removeFiles(TElStringList files) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else if (FRemovalManager != null) {
			// A non-null FRemovalManager marks a removal in progress. This method sets it and
			// never clears it, so a second call throws until the field is reset to null.
			throw new EElSFTPError("Removal is already in progress");
		}
		else {
			FRemovalManager = prepareRemoval(files);
			if (getSynchronousMode()) {
				// Here FSyncRequest is set before run() starts, not after sending as in the
				// single-request methods. The awaited operation is therefore already recorded
				// while the removal manager works.
				FSyncRequest = TElSftpOperation.soRemoveFile;
			}

			// run() is called in both modes. Only the wait below depends on synchronous mode.
			FRemovalManager.run();
			if (getSynchronousMode()) {
				// The removal is awaited as one soRemoveFile operation, whatever the number of
				// files in the list.
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Removes a series of files in synchronous mode. A failure throws an
	 * EElSFTPError unless the operation error handling mode is the one with
	 * ordinal 2.
	 * 
	 * @param files A list of files to be removed.
	 */
	public final void removeFilesSync(TElStringList files) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		// When the operation error handling mode has ordinal 2, a failed removal is not raised and
		// the method returns normally. Callers then have to inspect FLastSyncError themselves.
		if (!removeFiles(files) && FOperationErrorHandling.fpcOrdinal() != 2) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to rename a file. In synchronous mode, waits until the
	 * request completes.
	 * 
	 * @param oldName An old file name.
	 * @param newName A new file name.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean renameFile(String oldName, String newName) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			sendRenameFile(encodeString(oldName), encodeString(newName));
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soRenameFile;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Renames a file in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param oldName An old file name.
	 * @param newName A new file name.
	 */
	public final void renameFileSync(String oldName, String newName) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!renameFile(oldName, newName)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to create a directory. In synchronous mode, waits until
	 * the request completes.
	 * 
	 * @param directory Directory to be created.
	 * @param attributes Attributes.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean makeDirectory(String directory, TElSftpFileAttributes attributes) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			sendMkDir(encodeString(directory), attributes);
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soMakeDirectory;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Creates a directory in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param directory A path of the directory to be created.
	 * @param attributes Attributes.
	 */
	public final void makeDirectorySync(String directory, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!makeDirectory(directory, attributes)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to remove a directory. In synchronous mode, waits until
	 * the request completes.
	 * 
	 * @param path Directory to be removed.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean removeDirectory(String path) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			sendRmDir(encodeString(path));
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soRemoveDirectory;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Removes a directory in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param path A path of the directory to be removed.
	 */
	public final void removeDirectorySync(String path) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!removeDirectory(path)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Frees the text handle info matching the given handle and drops it from
	 * the client's text handle list.
	 */
	public static final void removeTextHandleFromList(CloseHandleContext ctx, byte[] handle) {
		// pp stays -1 when no entry matches, and that leaves the list untouched.
		int pp = -1;
		TSBSftpTextHandleInfo h = null;
		{
			int pos = 0;
			// This is a linear scan, and handles are compared by content rather than by reference.
			// Only the first matching entry is taken.
			for (; (pos < ctx.client.FTextHandles.getCount()); pos++) {
				if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) (ctx.client.FTextHandles.getItem(pos))).Handle)) {
					pp = pos;
					h = ((TSBSftpTextHandleInfo) (ctx.client.FTextHandles.getItem(pp)));
					break;
				}

			}

		}

		if (pp >= 0) {
			// freeAndNil takes an array slot so that it can free the object and clear the
			// reference. The cleared value is copied back into h afterwards.
			Object[] holder = new Object[1];
			holder[0] = h;
			SBUtils.freeAndNil(holder);
			h = ((TSBSftpTextHandleInfo) (holder[0]));
			// The entry is removed by its index after freeing. pp is still valid because nothing
			// else changes the list between the search and the removal.
			ctx.client.FTextHandles.removeAt(pp);
		}

	}

	/**
	 * Sends a request to close a handle, first dropping it from the text
	 * handle list if it is a text handle. In synchronous mode, waits until the
	 * request completes.
	 * 
	 * @param handle A handle to close.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean closeHandle(byte[] handle) {
		CloseHandleContext context = new CloseHandleContext();
		context.client = this;
		boolean result = false;
		if (!context.client.getActive()) {
			context.client.doError(6, "SFTP component not connected");
		}
		else {
			// The text handle entry is dropped before the close request is sent. The list
			// therefore loses the entry even if the close later fails or the wait ends early.
			if (context.client.isTextHandle(handle)) {
				removeTextHandleFromList(context, handle);
			}

			context.client.sendClose(handle);
			if (context.client.getSynchronousMode()) {
				// This is the same wait as in the other methods, reached through context.client,
				// which here is always this instance.
				context.client.FSyncRequest = TElSftpOperation.soCloseHandle;
				while (context.client.FSyncRequest.fpcOrdinal() != context.client.FSyncRequestComplete.fpcOrdinal()) {
					if (!context.client.getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				context.client.FSyncRequest = TElSftpOperation.soNone;
				context.client.FSyncRequestComplete = TElSftpOperation.soNone;
				if (context.client.FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Closes a handle in synchronous mode, throwing an EElSFTPError if the
	 * client is not in synchronous mode or the request fails.
	 * 
	 * @param handle A handle to close.
	 */
	public final void closeHandleSync(byte[] handle) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		// FLastSyncError is cleared first so that only an error from this close request counts.
		FLastSyncError = 0;
		if (!closeHandle(handle)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Requests the attributes of the file with the given path. In synchronous
	 * mode, waits until the request completes.
	 * 
	 * @param path Path to a file.
	 * @param followLinks True to send a STAT request, false to send an LSTAT
	 * request.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean requestAttributes(String path, boolean followLinks) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			// With followLinks false an LSTAT is sent, so a link's own attributes are requested.
			// With followLinks true a STAT is sent, which requests those of its target.
			if (!followLinks) {
				sendLStat(encodeString(path));
			}
			else {
				sendStat(encodeString(path));
			}

			if (getSynchronousMode()) {
				// Both STAT and LSTAT wait on the same soRequestAttributes operation.
				FSyncRequest = TElSftpOperation.soRequestAttributes;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Requests the attributes of a file in synchronous mode, throwing an
	 * EElSFTPError if the client is not in synchronous mode or the request
	 * fails.
	 * 
	 * @param path Path to a file.
	 * @param followLinks True to send a STAT request, false to send an LSTAT
	 * request.
	 */
	public final void requestAttributesSync(String path, boolean followLinks) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!requestAttributes(path, followLinks)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Requests the attributes of the file associated with a handle. In
	 * synchronous mode, waits until the request completes.
	 * 
	 * @param handle A handle of a file.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean requestAttributes(byte[] handle) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			sendFStat(handle);
			if (getSynchronousMode()) {
				// The handle-based FSTAT shares soRequestAttributes with the path-based request,
				// so completions of the two cannot be told apart by operation.
				FSyncRequest = TElSftpOperation.soRequestAttributes;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Requests the attributes of an opened file in synchronous mode, throwing
	 * an EElSFTPError if the client is not in synchronous mode or the request
	 * fails.
	 * 
	 * @param handle A handle of a file.
	 */
	public final void requestAttributesSync(byte[] handle) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!requestAttributes(handle)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to change the attributes of the file with the given
	 * path. In synchronous mode, waits until the request completes.
	 * 
	 * @param filePath A file to change the attributes of.
	 * @param attributes Attributes.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean setAttributes(String filePath, TElSftpFileAttributes attributes) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			sendSetStat(encodeString(filePath), attributes);
			if (getSynchronousMode()) {
				// The path-based SETSTAT and the handle-based FSETSTAT both wait on
				// soSetAttributes.
				FSyncRequest = TElSftpOperation.soSetAttributes;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Changes the attributes of a file in synchronous mode, throwing an
	 * EElSFTPError if the client is not in synchronous mode or the request
	 * fails.
	 * 
	 * @param filePath A file to change the attributes of.
	 * @param attributes Attributes.
	 */
	public final void setAttributesSync(String filePath, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!setAttributes(filePath, attributes)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to change the attributes of the file associated with a
	 * handle. In synchronous mode, waits until the request completes.
	 * 
	 * @param handle A handle of a file.
	 * @param attributes Attributes.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean setAttributesByHandle(byte[] handle, TElSftpFileAttributes attributes) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			sendFSetStat(handle, attributes);
			if (getSynchronousMode()) {
				// This waits on the same operation as setAttributes by path.
				FSyncRequest = TElSftpOperation.soSetAttributes;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	/**
	 * Changes the attributes of the file associated with a handle in
	 * synchronous mode, throwing an EElSFTPError if the client is not in
	 * synchronous mode or the request fails.
	 * 
	 * @param handle A handle of a file.
	 * @param attributes Attributes.
	 */
	public final void setAttributesByHandleSync(byte[] handle, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!setAttributesByHandle(handle, attributes)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends a request to read the target of a symbolic link. In synchronous
	 * mode, waits until the request completes.
	 * 
	 * @param filePath Path of the link.
	 * @return False if the component is not connected or the synchronous
	 * request failed, true otherwise.
	 */
	public final boolean readSymLink(String filePath) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			sendReadlink(encodeString(filePath));
			if (getSynchronousMode()) {
				// Only the success or failure of the readlink request is reported here. This
				// method does not return the link target.
				FSyncRequest = TElSftpOperation.soReadSymLink;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
					if (!getMessageLoop().invoke()) {
						break;
					}

					SBThreading.sleep(0);
					// Allow to work
				}

				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = TElSftpOperation.soNone;
				if (FLastSyncError != 0) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

}
