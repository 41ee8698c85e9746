package obnorix.SFTPClient;

import obnorix.Base.EObnoRixError;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SFTPCommon.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSHClient.TElSSHBaseClient;
import obnorix.SSHCommon.TElCustomSSHTunnel;

/**
 * SFTP client that reports each file operation through before and after events, with an error
 * policy set by getOperationErrorHandling.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient
{
	protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();
	
	/**
	 * Runs the tunnel-open-failed handler and reports whether processing should go on.
	 */
	protected final boolean doTunnelOpenFailed(TElCustomSSHTunnel tunnel)
	{
		boolean result = false;
		TSBBoolean cancel = new TSBBoolean();
		// With no handler attached, a failed tunnel open is accepted and true is returned.
		if (FOnTunnelOpenFailed.method.code != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			FOnTunnelOpenFailed.invoke(this, tunnel, cancel);
			// True unless the handler set cancel.
			result = TSBBoolean.not(cancel);
		}
		else
		{
			result = true;
		}
		return result;
	}

	/**
	 * Creates the remote directory path unless a before-operation handler cancels it. The outcome
	 * is passed to the result handler, which may set canceled.
	 */
	protected final void conditionallyCreateRemoteDirectory(String path, TSBBoolean cancel, TSBBoolean canceled)
	{
		// Both flags start false so a handler that leaves them alone lets the directory be
		// created.
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		TSBBoolean.assign(false).fpcDeepCopy(canceled);

		this.doFileOperation(TSBSftpFileOperation.sfoMakeDir, path, "", cancel, canceled);

		// The directory is made only if no handler set cancel or canceled. On a skip no result
		// event fires.
		if (!TSBBoolean.or(canceled, cancel))
		{
			String errorMessage = "";
			int errorCode = -1;
			boolean exceptional = false;
			try
			{
				this.createDirectoryPath(path);
			}
			catch (Exception ee)
			{
				// Rethrow when error handling has ordinal 1 or the default handler asks for it.
				// Otherwise the failure goes to the result event and the batch goes on.
				if (this.getOperationErrorHandling().fpcOrdinal() == 1 || (obnorix.Base.SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())))
				{
					throw ee;
				}
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "ConditionallyCreateRemoteDirectory", ee);
				}
				errorMessage = ee.getMessage();
				exceptional = true;
				// -1 marks a failure that carries no ObnoRix error code.
				errorCode = (ee instanceof EObnoRixError) ? (((EObnoRixError) ee).getErrorCode()) : (-1);
			}

			if (exceptional)
			{
				this.doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, path, "", errorCode, errorMessage, canceled);
			}
			else
			{
				this.doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, path, "", 0, "", canceled);
			}
		}
	}

	/**
	 * Deletes the remote file after a transfer, between the sfoDeleteFile before and result
	 * events.
	 */
	protected final void postTransferDeleteRemoteFile(String remotePath, boolean[] errorFailed, boolean[] errorProcessed, int[] errorCode, String[] errorMessage, TSBBoolean cancel, TSBBoolean canceled)
	{
		this.doFileOperation(TSBSftpFileOperation.sfoDeleteFile, remotePath, "", cancel, canceled);
		// Skip the delete if a handler set canceled, or if cancel is no longer false.
		if (TSBBoolean.assign(canceled) || !TSBBoolean.not(cancel))
		{
			return;
		}
		errorProcessed[0] = false;
		try
		{
			this.removeFile(remotePath);
		}
		catch (Exception ee)
		{
			if (this.getOperationErrorHandling().fpcOrdinal() == 1 || (obnorix.Base.SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())))
			{
				throw ee;
			}
			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "PostTransferDeleteRemoteFile", ee);
			}
			// The error is recorded for the caller through the one-element arrays instead of being
			// rethrown. errorCode keeps its prior value for errors that are not
			// EObnoRixError.
			errorProcessed[0] = true;
			errorFailed[0] = true;
			errorMessage[0] = ee.getMessage();
			if (ee instanceof EObnoRixError)
			{
				errorCode[0] = ((EObnoRixError) ee).getErrorCode();
			}
		}

		// canceled is reset so that only the result handler decides whether the batch stops.
		TSBBoolean.assign(false).fpcDeepCopy(canceled);
		if (!errorProcessed[0])
		{
			this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, remotePath, "", 0, "", canceled);
		}
		else
		{
			this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, remotePath, "", errorCode[0], errorMessage[0], canceled);
		}
	}

	public final void downloadFiles(String remotePath, String localPath, String fileMask, TSBFileTransferMode transferMode, boolean recursive, TSBCaseConversion caseConversion, boolean overwriteExisting)
	{
		this.downloadFiles(remotePath, localPath, fileMask, transferMode, TSBFileCopyMode.fcmCopy, recursive, caseConversion, overwriteExisting);
	}

	public final void downloadFiles(String remotePath, String localPath, String fileMask, TSBFileTransferMode transferMode, boolean recursive, TSBCaseConversion caseConversion, boolean overwriteExisting, boolean deleteOnCompletion)
	{
		// deleteOnCompletion picks fcmCopyAndDeleteOnCompletion over plain fcmCopy.
		this.downloadFiles(remotePath, localPath, fileMask, transferMode, deleteOnCompletion ? (TSBFileCopyMode.fcmCopyAndDeleteOnCompletion) : (TSBFileCopyMode.fcmCopy), recursive, caseConversion, overwriteExisting);
	}

	/**
	 * Same pattern as the remote variant, but for the local side. The path goes in the second path
	 * slot and localCreator makes the directory.
	 */
	protected final void conditionallyCreateLocalDirectory(String path, TElCustomFileSystemAdapter localCreator, TSBBoolean cancel, TSBBoolean canceled)
	{
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		TSBBoolean.assign(false).fpcDeepCopy(canceled);

		this.doFileOperation(TSBSftpFileOperation.sfoMakeDir, "", path, cancel, canceled);

		if (!TSBBoolean.or(canceled, cancel))
		{
			String errorMessage = "";
			int errorCode = -1;
			boolean exceptional = false;
			try
			{
				localCreator.directoryMake(path);
			}
			catch (Exception ee)
			{
				if (this.getOperationErrorHandling().fpcOrdinal() == 1 || (obnorix.Base.SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())))
				{
					throw ee;
				}
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "ConditionallyCreateLocalDirectory", ee);
				}
				errorMessage = ee.getMessage();
				exceptional = true;
				errorCode = (ee instanceof EObnoRixError) ? (((EObnoRixError) ee).getErrorCode()) : (-1);
			}

			if (exceptional)
			{
				this.doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, "", path, errorCode, errorMessage, canceled);
			}
			else
			{
				this.doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, "", path, 0, "", canceled);
			}
		}
	}

	public final void downloadFiles(String remotePath, String localPath, String fileMask, TSBFileTransferMode transferMode, TSBFileCopyMode copyMode, boolean recursive, TSBCaseConversion caseConversion, boolean overwriteExisting)
	{
		try
		{
			this.recursiveDownloadFiles(remotePath, localPath, fileMask, transferMode, copyMode, recursive, caseConversion, overwriteExisting);
		}
		catch (EElInternalMultipleFileOperationCancellationException ee)
		{
			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "DownloadFiles", ee);
			}
		}
		catch (Exception ee)
		{
			throw ee;
		}
	}
};
