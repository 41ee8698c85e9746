package obnorix.SFTPClient;

import org.freepascal.rtl.system;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SSHClient.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient {
	/*
	** Uploads files from a local directory to a remote one in plain copy mode.
	*/
	public final void uploadFiles(String path, String remotePath, String maskString, TSBFileTransferMode fileAlreadyExistsFlag, boolean recursive, TSBCaseConversion nameConversion, boolean preserveTimeStamps) {
		uploadFiles(path, remotePath, maskString, fileAlreadyExistsFlag, TSBFileCopyMode.fcmCopy, recursive, nameConversion, preserveTimeStamps);
	}

	/*
	** Uploads files from a local directory to a remote one; when deleteFilesOnCompletion is set,
	** the local files are deleted once they have been transferred.
	*/
	public final void uploadFiles(String path, String remotePath, String maskString, TSBFileTransferMode fileAlreadyExistsFlag, boolean recursive, TSBCaseConversion nameConversion, boolean preserveTimeStamps, boolean deleteFilesOnCompletion) {
		TSBFileCopyMode copyMode;
		// Plain copy is the default, so the local files are kept unless deletion is requested.
		copyMode = TSBFileCopyMode.fcmCopy;
		if (deleteFilesOnCompletion) {
			copyMode = TSBFileCopyMode.fcmCopyAndDeleteOnCompletion;
		}
		uploadFiles(path, remotePath, maskString, fileAlreadyExistsFlag, copyMode, recursive, nameConversion, preserveTimeStamps);
	}

	/**
	 * Postprocesses a file that was uploaded in <B>deleteOnCompletion</B> mode (i.e. deletes it).
	 */
	protected final void postTransferDeleteLocalFile(TElCustomFileSystemAdapter xadapter, String localFileName, boolean[] xfailed, boolean[] deleteFailed, int[] errorCode, String[] errorMessage, TSBBoolean cont, TSBBoolean abort) {
		doFileOperation(TSBSftpFileOperation.sfoDeleteFile, "", localFileName, cont, abort);
		// The local file is deleted only when the pre-operation handler neither aborted nor set
		// cont. Otherwise the file is left alone and no result callback is made.
		if (!TSBBoolean.assign(abort) && TSBBoolean.not(cont)) {
			// deleteFailed is cleared on entry, so a value left over from an earlier file never
			// reaches the result callback.
			deleteFailed[0] = false;
			try {
				int res;
				res = xadapter.fileDelete(localFileName);
				if (res != 0) {
					SBCustomFSAdapter.raiseVFSAdapterError(res, localFileName);
				}
			}
			catch (Exception e_) {
				// When error handling has ordinal 1, or the default handler claims the exception,
				// it is rethrown and none of the output arrays are filled.
				if ((getOperationErrorHandling().fpcOrdinal() == 1) || (SBBaseClasses.defaultExceptionHandler(e_, getInternalObjectID()))) {
					
					throw e_;
				}
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "PostTransferDeleteLocalFile", e_);
				}
				deleteFailed[0] = true;
				xfailed[0] = true;
				errorMessage[0] = e_.getMessage();
				// Only EObnoRixError carries an error code, so every other exception is
				// reported with code -1.
				if (!(e_ instanceof EObnoRixError)) {
					errorCode[0] = -1;
				} else {
					errorCode[0] = (((EObnoRixError) e_).getErrorCode());
				}
			}
			// abort is cleared before the result callback, so the handler starts from false and
			// any abort seen afterwards comes only from its own answer.
			TSBBoolean.assign(false).fpcDeepCopy(abort);
			if (!deleteFailed[0]) {
				doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", localFileName, 0, "", abort);
			} else {
				doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", localFileName, errorCode[0], errorMessage[0], abort);
			}
			TSBBoolean.assign(abort);
		}
	}

	public static final boolean elementBelongsToSubtree(SBSimpleSftpNestedVars sbv, TElVFSEntryInformation entry, String basePath) {
		boolean result;
		String elementPath;
		elementPath = entry.getFullName();
		result = true;
		// entries of file type 2 without a trailing separator get one appended before the prefix check
		if ((entry.getFileType().fpcOrdinal() == 2) && !SBStrUtils.stringEndsWith(entry.getFullName(), system.fpc_uchar_to_unicodestr(sbv.FSAdapter.getPathSeparator()))
				&& !SBStrUtils.stringEndsWith(entry.getFullName(), system.fpc_uchar_to_unicodestr(sbv.FSAdapter.getPathSeparator2()))) {
			// The concatenation helper writes its result through a one-element array, so the path
			// is staged in tempStr_0 and copied back into elementPath afterwards.
			String[] tempStr_0 = new String[1];
			system.fpc_initialize_array_unicodestring(tempStr_0, 0);
			tempStr_0[0] = elementPath;
			system.fpc_unicodestr_concat(tempStr_0, elementPath, system.fpc_uchar_to_unicodestr(sbv.FSAdapter.getPathSeparator()));
			elementPath = tempStr_0[0];
		}
		// stringIndexOf appears to use 1-based positions here, so a result of 1 means basePath is
		// a prefix of elementPath. A match anywhere later, or no match, gives false.
		result = SBStrUtils.stringIndexOf(elementPath, basePath) == 1;
		return result;
	}

	public static final boolean directoryElementBelongsToSubtree(SBSimpleSftpNestedVars sbv, String elementPath, String basePath) {
		// Directory paths are compared as given, with no separator appended, unlike
		// elementBelongsToSubtree.
		return SBStrUtils.stringIndexOf(elementPath, basePath) == 1;
	}


}
