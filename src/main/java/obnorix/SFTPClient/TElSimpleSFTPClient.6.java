package obnorix.SFTPClient;

import java.util.Date;

import org.freepascal.rtl.system;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSFileTimes;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import obnorix.SSHClient.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient
{
	protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
	protected boolean FAdjustFileTimes;
	protected boolean FPreserveExistingFileTimes;
	protected boolean FDeleteFailedDownloads;
	
	public final void downloadFile(String remotePath, String localPath, TSBFileTransferMode mode, long offset)
	{
		internalDownloadFile(remotePath, localPath, mode, offset, false);
	}
	
	/**
	 * multiElement is true when called as part of a multi-file operation, where cancellation must
	 * propagate as an exception instead of a plain return.
	 */
	protected final void internalDownloadFile(String remotePath, String localPath, TSBFileTransferMode mode, long offset, boolean multiElement)
	{
		boolean isNew, preserveTimes;
		TElVFSFileTimes tm = new TElVFSFileTimes();
		TElStream fs = null;
		TElVFSOutputFileStream efs;
		int res;
		TElVFSEntryInformation entry;
		long srcSize;
		String dirName;
		String newPath;
		boolean overwrite;
		long lastGoodPos;
		TElSftpFileAttributes attributes;
		TSBBoolean overwriteParam = new TSBBoolean();
		TSBBoolean stopParam = new TSBBoolean();

		TSBBoolean requestCancel = new TSBBoolean();

		TElCustomFileSystemAdapter fsAdapter = currentFSAdapter();
		efs = new TElVFSOutputFileStream();
		FErrorCode = 0;

		// Mode 1 never replaces an existing local file; it reports 120837 through FErrorCode
		// instead of throwing.
		if ((mode.fpcOrdinal() == 1) && (fsAdapter.fileExists(localPath)))
		{
			FErrorCode = 120837;
			return;
		}

		// Mode 4 skips the transfer when both files exist and their sizes match; a directory at
		// localPath is an error rather than a skip.
		if (mode.fpcOrdinal() == 4)
		{
			if (fsAdapter.fileExists(localPath) && fileExists(remotePath))
			{
				entry = new TElVFSEntryInformation();

				try
				{
					fsAdapter.getEntryInformation(localPath, entry);
					if (entry.getFileType().fpcOrdinal() != 1)
					{
						throw new EElSimpleSFTPClientError(120836, "Destination entry %s exists and is not a file - can not override", localPath);
					}

					srcSize = entry.getSize();
					if (getFileSize(remotePath) == srcSize)
					{
						FErrorCode = 120837;
						return;
					}
				}
				finally
				{
					{Object[] os = {entry}; SBUtils.freeAndNil(os); entry = (TElVFSEntryInformation)os[0];};
				}

			}

		}

		// The full path is resolved first so that a relative localPath still yields its real
		// parent directory.
		dirName = fsAdapter.getDirectoryName(fsAdapter.getFullPath(localPath));
		if (!fsAdapter.directoryExists(dirName))
		{
			TSBBoolean.assign(false).fpcDeepCopy(stopParam); 
			TSBBoolean.assign(false).fpcDeepCopy(requestCancel); 
			conditionallyCreateLocalDirectory(dirName, fsAdapter, stopParam, requestCancel);
			// stopParam ends this file quietly; requestCancel also aborts a multi-element
			// operation through the internal exception, which callers that handle one file at a
			// time never see.
			if (TSBBoolean.assign(stopParam))
				return;
			if (TSBBoolean.assign(requestCancel))
			{
				if (multiElement)
					throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
				else
					return;
			}
		}

		if ((mode.fpcOrdinal() == 6) && (fsAdapter.fileExists(localPath)))
		{
			TSBBoolean.assign(false).fpcDeepCopy(overwriteParam); 

			if (FOnFileNameChangeNeeded.method.code != null)
			{
				newPath = localPath;
        do 
        {
          {
            TSBSftpFileNameChangeNeededEvent __event = FOnFileNameChangeNeeded;
            String[] newPath_ = new String[1];
            system.fpc_initialize_array_unicodestring(newPath_, 0);
            newPath_[0] = newPath;
            __event.invoke(this, newPath_, overwriteParam);
            newPath = newPath_[0];
          }
        	if (0 == (newPath == null ? 0 : newPath.length()))
						break;
        }
        while (!TSBBoolean.or(!fsAdapter.fileExists(newPath), overwriteParam)); 
				if ((newPath == null ? 0 : newPath.length()) != 0)
				{
					// Mode 6 moves the existing local file aside to the new name so the download
					// can still go to localPath; when the handler returns the same name, nothing
					// is moved.
					if (system.fpc_unicodestr_compare_equal(localPath, newPath) != 0)
					{
						// The move target is deleted first only when the handler allowed
						// overwriting it.
						if (TSBBoolean.and(overwriteParam, fsAdapter.fileExists(newPath)))
						{
							fsAdapter.fileDelete(newPath);
						}

						fsAdapter.fileMove(localPath, newPath);
					}

				}
				else
					return;
			}
			else
			{
				// Without a handler, modes 5 and 6 cannot pick a name, so an existing target is
				// silently skipped with FErrorCode left at 0.
				return;
			}

		}
		else
		if ((mode.fpcOrdinal() == 5) && (fsAdapter.fileExists(localPath)))
		{
			TSBBoolean.assign(false).fpcDeepCopy(overwriteParam); 
			if (FOnFileNameChangeNeeded.method.code != null)
			{
				newPath = localPath;
        do 
        {
          {
            TSBSftpFileNameChangeNeededEvent __event = FOnFileNameChangeNeeded;
            String[] newPath_ = new String[1];
            system.fpc_initialize_array_unicodestring(newPath_, 0);
            newPath_[0] = newPath;
            __event.invoke(this, newPath_, overwriteParam);
            newPath = newPath_[0];
          }
        	if (0 == (newPath == null ? 0 : newPath.length()))
						break;
        }
        while (!TSBBoolean.or(!fsAdapter.fileExists(newPath), overwriteParam));
				if ((newPath == null ? 0 : newPath.length()) != 0)
				{
					// Mode 5 leaves the existing file alone and downloads to the new name instead.
					localPath = newPath;
				}
				else
					return;
			}
			else
			{
				return;
			}

		}

		isNew = false;
		// Times are captured before the stream is opened, because opening and writing would change
		// them; a failed fileGetTimes just turns preservation off.
		if ((fsAdapter.fileExists(localPath) && FPreserveExistingFileTimes) && (fsAdapter.fileGetTimes(localPath, tm) == 0))
		{
			preserveTimes = true;
		}
		else
		{
			preserveTimes = false;
		}


		// only modes 2 and 3 reopen an existing file instead of recreating it
		overwrite = (mode.fpcOrdinal() != 2) && (mode.fpcOrdinal() != 3);
		if ((overwrite || !fsAdapter.fileExists(localPath)))
		{
			res = fsAdapter.getFileStream(localPath, 4, 
			obnorix.Base.TSBFileShareMode.ssmDenyWrite, efs);
      {
        TElStream openedStream = efs.Stream;
        fs = openedStream;
      }
			isNew = true;
			if (res != 0)
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, res, localPath);
		}
		else
		if ((mode.fpcOrdinal() == 2) || (mode.fpcOrdinal() == 3))
		{
			// Modes 2 and 3 reach here only when the local file already exists, so it is reopened
			// with flag 10 rather than recreated with flag 4.
			res = fsAdapter.getFileStream(localPath, 10, 
			obnorix.Base.TSBFileShareMode.ssmDenyWrite, efs);
      {
        TElStream openedStream = efs.Stream;
        fs = openedStream;
      }
			if (res != 0)
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, res, localPath);

			// Mode 3 with an explicit offset must not resume past the end of the local file; the
			// stream is freed before throwing so the file is not left open.
			if ((mode.fpcOrdinal() == 3) && (offset != -1L) && (fsAdapter.fileGetSize(fs) < offset))
			{
				{Object[] os = {fs}; SBUtils.freeAndNil(os); fs = (TElStream)os[0];};
				throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int)offset);
			}

		}
		else
		{
			return;
		}


		// lastGoodPos stays -1 if downloadStream throws before the finally reads the position, so
		// a failed download is deleted only when the stream was freshly created, deleting is
		// enabled and nothing was written (position 0).
		lastGoodPos = -1;
		try
		{
			try
			{
				downloadStream(remotePath, fs, mode, offset);
			}
			finally
			{
				// The position is read before the stream is freed; it is the only record of how
				// far the failed transfer got.
				lastGoodPos = fs.getPosition();
				{Object[] os = {fs}; SBUtils.freeAndNil(os); fs = (TElStream)os[0];};
			}
		}
		catch (Exception __e)
		{
			if ((isNew) && (FDeleteFailedDownloads) && (lastGoodPos == 0))
			{
				fsAdapter.fileDelete(localPath);
			}
			throw __e;
		}

		if (preserveTimes)
		{
			fsAdapter.fileSetTimes(localPath, tm.CreationTime, tm.ModificationTime, tm.LastAccessTime);
		}
		else
		if (FAdjustFileTimes)
		{
			attributes = new TElSftpFileAttributes();

			try
			{
				// 448 selects the time attributes requested here; the same mask is used wherever
				// times are read or written.
				attributes.setIncludedAttributes(448);

				requestAttributes(remotePath, true, attributes);
				// Zero modification or access times are treated as attributes the server did not
				// return; a zero creation time falls back to the modification time.
				if ((attributes.getMTimeCardinal() == 0) || (attributes.getATimeCardinal() == 0))
					throw new EElSimpleSFTPClientError("Failed to read file attributes");
				if (attributes.getCTimeCardinal() == 0)
					attributes.setCTimeCardinal(attributes.getMTimeCardinal());
				if (fsAdapter.fileSetTimes(localPath, attributes.getCTime(), attributes.getMTime(), attributes.getATime()) != 0)
					throw new EElSimpleSFTPClientError(120834, "Failed to write file attributes");
			}
			finally
			{
				{Object[] os = {attributes}; SBUtils.freeAndNil(os); attributes = (TElSftpFileAttributes)os[0];};
			}

		}

	}

	public final void uploadFile(String localPath, String remotePath, TSBFileTransferMode mode, long offset)
	{
		internalUploadFile(localPath, remotePath, mode, offset, false);
	}

	/**
	 * Mirrors internalDownloadFile with the remote side as target: modes 4, 5 and 6 check the
	 * remote file, and naming conflicts are resolved by renaming or removing remote files.
	 */
	protected final void internalUploadFile(String localPath, String remotePath, TSBFileTransferMode mode, long offset, boolean multiElement)
	{
		TElCustomFileSystemAdapter fsAdapter;
		TElVFSOutputFileStream efs;
		TElStream fs;
		TElVFSFileTimes tm;
		int res;
		boolean preserve;
		TElVFSEntryInformation entry;
		long srcSize;
		TElSftpFileAttributes attributes;
		Date createTime = null;
		Date modifyTime = null;
		Date accessTime = null;
		String newPath;
		TSBBoolean overwriteParam = new TSBBoolean();

		fsAdapter = currentFSAdapter();
		efs = new TElVFSOutputFileStream();
		tm = new TElVFSFileTimes();
		FErrorCode = 0;
		if ((mode.fpcOrdinal() == 4) && (fileExists(remotePath)) && (fsAdapter.fileExists(localPath)))
		{
			entry = new TElVFSEntryInformation();

			try
			{
				fsAdapter.getEntryInformation(localPath, entry);
				if (entry.getFileType().fpcOrdinal() != 1)
				{
					throw new EElSimpleSFTPClientError(120835, "Source entry %s exists and is not a file - can not read", localPath);
				}

				srcSize = entry.getSize();
				if (getFileSize(remotePath) == srcSize)
				{
					FErrorCode = 120837;
					return;
				}
			}
			finally
			{
				{Object[] os = {entry}; SBUtils.freeAndNil(os); entry = (TElVFSEntryInformation)os[0];};
			}
		}

		if ((mode.fpcOrdinal() == 6) && (fileExists(remotePath)))
		{
			if (FOnFileNameChangeNeeded.method.code != null)
			{
				newPath = remotePath;
        do 
        {
          {
            TSBSftpFileNameChangeNeededEvent __event = FOnFileNameChangeNeeded;
            String[] newPath_ = new String[1];
            system.fpc_initialize_array_unicodestring(newPath_, 0);
            newPath_[0] = newPath;
            __event.invoke(this, newPath_, overwriteParam);
            newPath = newPath_[0];
          }
        	if (0 == (newPath == null ? 0 : newPath.length()))
						break;
        }
        while (!TSBBoolean.or(!fileExists(newPath), overwriteParam)); 
				if ((newPath == null ? 0 : newPath.length()) != 0)
				{
					// Mode 6 renames the existing remote file out of the way so the upload can
					// still target remotePath.
					if (system.fpc_unicodestr_compare_equal(remotePath, newPath) != 0)
					{
						if (TSBBoolean.and(overwriteParam, fileExists(newPath)))
						{
							removeFile(newPath);
						}

						renameFile(remotePath, newPath);
					}

				}
				else
				{
					return;
				}

			}
			else
			{
				return;
			}

		}
		else
		if ((mode.fpcOrdinal() == 5) && (fileExists(remotePath)))
		{
			if (FOnFileNameChangeNeeded.method.code != null)
			{
				newPath = remotePath;
        do 
        {
          {
            TSBSftpFileNameChangeNeededEvent __event = FOnFileNameChangeNeeded;
            String[] newPath_ = new String[1];
            system.fpc_initialize_array_unicodestring(newPath_, 0);
            newPath_[0] = newPath;
            __event.invoke(this, newPath_, overwriteParam);
            newPath = newPath_[0];
          }
        	if (0 == (newPath == null ? 0 : newPath.length()))
						break;
        }
        while (!TSBBoolean.or(!fileExists(newPath), overwriteParam)); 
				if ((newPath == null ? 0 : newPath.length()) != 0)
				{
					remotePath = newPath;
				}
				else
					return;
			}
			else
			{
				return;
			}

		}

		// Remote times are read before the upload overwrites them, then written back afterwards.
		if (FPreserveExistingFileTimes)
		{
			preserve = fileExists(remotePath);
		}
		else
		{
			preserve = false;
		}


		if (preserve)
		{
			attributes = new TElSftpFileAttributes();

			try
			{
				attributes.setIncludedAttributes(448);

				requestAttributes(remotePath, true, attributes);
				createTime = attributes.getCTime();
				modifyTime = attributes.getMTime();
				accessTime = attributes.getATime();
			}
			finally
			{
				{Object[] os = {attributes}; SBUtils.freeAndNil(os); attributes = (TElSftpFileAttributes)os[0];};
			}

		}

		// Flag 1 opens the local source for reading; a failure raises before any remote file is
		// touched.
		res = fsAdapter.getFileStream(localPath, 1, 
		obnorix.Base.TSBFileShareMode.ssmDenyWrite, efs);
    {
      TElStream openedStream = efs.Stream;
      fs = openedStream;
    }
		if (res != 0)
		{
			SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, res, localPath);
		}

		try
		{
			internalUploadStream(fs, remotePath, mode, offset, multiElement);
		}
		finally
		{
			{Object[] os = {fs}; SBUtils.freeAndNil(os); fs = (TElStream)os[0];};
		}

		if (!preserve)
		{
			if (FAdjustFileTimes)
			{
				// The times are copied even when reading failed, but the check right after throws
				// before they are used.
				res = fsAdapter.fileGetTimes(localPath, tm);
				{
					createTime = tm.CreationTime;
					modifyTime = tm.ModificationTime;
					accessTime = tm.LastAccessTime;
				}
				if (res != 0)
				{
					throw new EElSimpleSFTPClientError("Failed to read file attributes");
				}

				attributes = new TElSftpFileAttributes();

				try
				{
					attributes.setIncludedAttributes(448);

					// The casts keep the low 32 bits of the Unix time, the width of the SFTP time
					// fields.
					attributes.setATimeCardinal((int)SBDateUtils.dateTimeToUnixTime(accessTime));
					attributes.setMTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(modifyTime));
					attributes.setCTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(createTime));
					setAttributes(remotePath, attributes);
				}
				finally
				{
					{Object[] os = {attributes}; SBUtils.freeAndNil(os); attributes = (TElSftpFileAttributes)os[0];};
				}

			}

		}
		else
		{
			attributes = new TElSftpFileAttributes();

			try
			{

        attributes.setIncludedAttributes(448);

				attributes.setATimeCardinal((int)SBDateUtils.dateTimeToUnixTime(accessTime));
				attributes.setMTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(modifyTime));
				attributes.setCTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(createTime));
				setAttributes(remotePath, attributes);
			}
			finally
			{
				{Object[] os = {attributes}; SBUtils.freeAndNil(os); attributes = (TElSftpFileAttributes)os[0];};
			}

		}

	}

	public final void downloadFile(String remotePath, String localPath, TSBFileTransferMode mode)
	{
		// An offset of -1 means no explicit offset; the resume-size check in mode 3 is then
		// skipped.
		downloadFile(remotePath, localPath, mode, -1L);
	}

	public final void uploadFile(String localPath, String remotePath, TSBFileTransferMode mode)
	{
		uploadFile(localPath, remotePath, mode, -1L);
	}

}
