package obnorix.SFTPClient;

import org.freepascal.rtl.system;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SSHClient.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient 
{
protected boolean FCopyEmptyDirs;

	/**
	 * Enumerates a local directory tree and transfers its files and folders to a
	 * remote directory, handling errors and cancellation along the way.
	 */
	public final void uploadFiles(String LocalDir, String LocalMask, String RemoteDir, TSBFileTransferMode FileFormat, TSBFileCopyMode CopyMode, boolean error, TSBCaseConversion CaseConversion, boolean Recurse)
    {
		try
		{
			TSBBoolean skip = new TSBBoolean();
			TSBBoolean abort = new TSBBoolean();
			UploadFrame locals = new UploadFrame();
			TElVFSEntryInformationList files;
			int ofs;
			TElStringList preDirs;
			TElStringList dirs;
			TElStringList emptyDirs;
			TElStringList dirList;
			String currRemoteDir;
			String currLocalFile;
			String s;
			String errorMessage = "";
			int errorCode = 0;
			boolean errorOccurred = false;
			boolean fileError = false;

			locals.hiddenFSAdapter = null;
			TSBBoolean.assign(false).fpcDeepCopy(skip);
			TSBBoolean.assign(false).fpcDeepCopy(abort);
			files = new TElVFSEntryInformationList();
			locals.FSAdapter = this.currentFSAdapter();
			// Any nonzero result from enumeration is a failure and raises an error before any
			// remote change is made.
			ofs = locals.FSAdapter.enumDirectoryEntries(LocalDir, LocalMask, Recurse, files);
			if (ofs != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterError(ofs, LocalDir);
			}

			preDirs = null;
			if (CopyMode.fpcOrdinal() == 2)
			{
				preDirs = new TElStringList();
			}
			dirs = new TElStringList();
			emptyDirs = new TElStringList();
			try
			{
				// An empty enumeration still creates the target directory when empty directories
				// are copied, so an empty local tree produces an empty remote one. A skip or abort
				// here ends the whole operation.
				if ((files.getCount() == 0) && this.FCopyEmptyDirs)
				{
					TSBBoolean.assign(false).fpcDeepCopy(skip);
					TSBBoolean.assign(false).fpcDeepCopy(abort);
					if (!this.dirExists(RemoteDir))
					{
						this.conditionallyCreateRemoteDirectory(RemoteDir, skip, abort);
					}
					if (TSBBoolean.or(skip, abort))
					{
						return;
					}
				}

				// get the dir list
				for (int stop_1 = files.getCount() - 1, ofs_1 = 0; ofs_1 <= stop_1; ofs_1++)
				{
					// Ordinal 2 of the file type marks a directory; the trailing separator added
					// below makes each name an unambiguous prefix, so "a" does not match "ab/x".
					if (files.getItem(ofs_1).getFileType().fpcOrdinal() == 2)
					{
						s = files.getItem(ofs_1).getFullName();
						if (!SBStrUtils.stringEndsWith(s, system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator())) && !SBStrUtils.stringEndsWith(s, system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator2())))
						{
							s = (s + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()));
						}
						dirs.add(s);
					}

				}
				// Despite the comment below, this collects every directory that is a prefix of
				// some entry's full name (found at position 1, the string routines being 1-based).
				// Because a directory's own entry matches itself, each directory is listed at most
				// once thanks to the break.
				if (!(this.getCopyEmptyDirs()))
				{
					// remove empty dirs from the pre-directory list
					for (int stop_2 = dirs.getCount() - 1, ofs_1 = 0; ofs_1 <= stop_2; ofs_1++)
					{
						for (int stop_3 = files.getCount() - 1, i_1 = 0; i_1 <= stop_3; i_1++)
						{
							if (SBStrUtils.stringIndexOf(files.getItem(i_1).getFullName(), dirs.getString(ofs_1)) == 1)
							{
								emptyDirs.add(dirs.getString(ofs_1));
								break;
							}

						}
					}
				}

				// With FCopyEmptyDirs off, only the prefix-matched directories are created; with
				// it on, all enumerated directories are.
				if (!this.FCopyEmptyDirs)
				{
					dirList = emptyDirs;
				}
				else
				{
					dirList = dirs;
				}

				// create the remote directories; a skipped directory drops its whole subtree
				currRemoteDir = "";
				int dirIndex = 0;
				while (dirIndex < dirList.getCount())
				{
					String dirName = dirList.getString(dirIndex);
					String convertedDir;
					if (CaseConversion.fpcOrdinal() == 1)
					{
						convertedDir = SBStrUtils.lowerCase(dirName);
					}
					else
					{
						if (CaseConversion.fpcOrdinal() == 2)
						{
							convertedDir = SBStrUtils.upperCase(dirName);
						}
						else
						{
							convertedDir = dirName;
						}
					}
					if (SBStrUtils.stringEndsWith(RemoteDir, "/"))
					{
						currRemoteDir = (RemoteDir + convertedDir);
					}
					else
					{
						currRemoteDir = (RemoteDir + "/" + convertedDir);
					}
					// Remote paths always use '/', so a local separator such as '\' is rewritten
					// after concatenation. For example, with RemoteDir "/up" and name "sub\f.txt",
					// the result is "/up/sub/f.txt".
					if (!(locals.FSAdapter.getPathSeparator() == '/'))
					{
						currRemoteDir = SBStrUtils.stringReplace(currRemoteDir, system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()), "/");
					}
					TSBBoolean.assign(false).fpcDeepCopy(skip);
					TSBBoolean.assign(false).fpcDeepCopy(abort);
					if (!this.dirExists(currRemoteDir))
					{
						this.conditionallyCreateRemoteDirectory(currRemoteDir, skip, abort);
					}
					if (TSBBoolean.assign(abort))
					{
						return;
					}
					// On skip, every file and every later directory under this one is dropped, so
					// no uploads are attempted into a directory that was never created. Both loops
					// advance their index only when nothing was removed, because removal shifts
					// the next item into the current slot.
					if (TSBBoolean.assign(skip))
					{
						int i_1 = 0;
						while (i_1 < files.getCount())
						{
							if (this.elementBelongsToSubtree(locals, files.getItem(i_1), dirName))
							{
								files.remove(i_1);
							}
							else
							{
								i_1++;
							}
						}
						i_1 = dirIndex + 1;
						while (i_1 < dirList.getCount())
						{
							if (this.directoryElementBelongsToSubtree(locals, dirList.getString(i_1), dirName))
							{
								dirList.removeAt(i_1);
							}
							else
							{
								i_1++;
							}
						}
					}
					dirIndex++;
				}

				// upload files
				for (int stop_4 = files.getCount() - 1, ofs_1 = 0; ofs_1 <= stop_4; ofs_1++)
				{
					if (files.getItem(ofs_1).getFileType().fpcOrdinal() == 2)
					{
						continue;
					}
					if (CaseConversion.fpcOrdinal() == 1)
					{
						currLocalFile = SBStrUtils.lowerCase(files.getItem(ofs_1).getFullName());
					}
					else
					{
						if (CaseConversion.fpcOrdinal() == 2)
						{
							currLocalFile = SBStrUtils.upperCase(files.getItem(ofs_1).getFullName());
						}
						else
						{
							currLocalFile = files.getItem(ofs_1).getFullName();
						}
					}
					if (SBStrUtils.stringEndsWith(RemoteDir, "/"))
					{
						currRemoteDir = (RemoteDir + currLocalFile);
					}
					else
					{
						currRemoteDir = (RemoteDir + "/" + currLocalFile);
					}
					if (!(locals.FSAdapter.getPathSeparator() == '/'))
					{
						currRemoteDir = SBStrUtils.stringReplace(currRemoteDir, system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()), "/");
					}
					TSBBoolean.assign(false).fpcDeepCopy(skip);
					TSBBoolean.assign(false).fpcDeepCopy(abort);

					// A LocalDir that already ends in the separator is not given a second one; an
					// empty or null LocalDir falls to the else branch and gets a separator prefix.
					if ((LocalDir == null ? 0 : LocalDir.length()) > 0)
					{
						if (!(locals.FSAdapter.getPathSeparator() == LocalDir.charAt(LocalDir.length() - 1)))
						{
							currLocalFile = (LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName());
						}
						else
						{
							currLocalFile = (LocalDir + files.getItem(ofs_1).getFullName());
						}
					}
					else
					{
						currLocalFile = (LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName());
					}

					this.doFileOperation(TSBSftpFileOperation.sfoUploadFile, currRemoteDir, currLocalFile, skip, abort);
					if (TSBBoolean.assign(abort))
					{
						return;
					}
					// A handler that sets skip leaves the file untransferred and unreported.
					if (!TSBBoolean.not(skip))
					{
						continue;
					}

					try
					{
						// A cancellation exception ends the whole upload quietly; any other
						// failure is rethrown when error handling is ordinal 1 or the default
						// handler claims it, and is otherwise recorded so the loop continues with
						// the next file.
						this.internalUploadFile(currLocalFile, currRemoteDir, FileFormat, -1L, true);
						fileError = false;
					}
					catch (EElInternalMultipleFileOperationCancellationException cancelError)
					{
						// File transfer cancelled
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", cancelError);
						}
						return;
					}
					catch (Exception uploadError)
					{
						if ((this.getOperationErrorHandling().fpcOrdinal() == 1) || SBBaseClasses.defaultExceptionHandler(uploadError, this.getInternalObjectID()))
						{
							throw uploadError;
						}
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", uploadError);
						}
						errorMessage = uploadError.getMessage();
						if (uploadError instanceof EObnoRixError)
						{
							errorCode = ((EObnoRixError)(uploadError)).getErrorCode();
						}
						else
						{
							errorCode = -1;
						}
						fileError = true;
						errorOccurred = true;
					}

					// abort is cleared so that only the result handler's own answer decides
					// whether to stop.
					TSBBoolean.assign(false).fpcDeepCopy(abort);
					// Error code 120837 left on the client marks the file as failed even when no
					// exception was raised.
					if (this.FErrorCode == 120837)
					{
						errorCode = this.FErrorCode;
						fileError = true;
					}
					if (fileError)
					{
						this.doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, currRemoteDir, ("" + LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName()), errorCode, errorMessage, abort);
					}
					else
					{
						this.doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, currRemoteDir, ("" + LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName()), 0, "", abort);
					}
					if (TSBBoolean.assign(abort))
					{
						return;
					}
					// Failed files are never queued for or subjected to local deletion.
					if (fileError)
					{
						continue;
					}
					// In copy mode 2, local files are deleted only after all uploads finish; in
					// mode 1, each file is deleted right after its own upload. preDirs exists only
					// in mode 2, which is why its creation and release are guarded by the same
					// check.
					if (CopyMode.fpcOrdinal() == 2)
					{
						preDirs.add(("" + LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName()));
					}
					else if (CopyMode.fpcOrdinal() == 1)
					{
						boolean[] errorOccurredRef = { errorOccurred };
						boolean[] fileErrorRef = { fileError };
						int[] errorCodeRef = { errorCode };
						String[] errorMessageRef = { errorMessage };
						this.postTransferDeleteLocalFile(locals.FSAdapter, ("" + LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName()), errorOccurredRef, fileErrorRef, errorCodeRef, errorMessageRef, skip, abort);
						errorOccurred = errorOccurredRef[0];
						fileError = fileErrorRef[0];
						errorCode = errorCodeRef[0];
						errorMessage = errorMessageRef[0];
						if (TSBBoolean.assign(abort))
						{
							return;
						}
					}
				}

				if (CopyMode.fpcOrdinal() == 2)
				{
					for (int stop_5 = preDirs.getCount() - 1, x = 0; x <= stop_5; x++)
					{
						boolean[] errorOccurredRef = { errorOccurred };
						boolean[] fileErrorRef = { fileError };
						int[] errorCodeRef = { errorCode };
						String[] errorMessageRef = { errorMessage };
						this.postTransferDeleteLocalFile(locals.FSAdapter, preDirs.getString(x), errorOccurredRef, fileErrorRef, errorCodeRef, errorMessageRef, skip, abort);
						errorOccurred = errorOccurredRef[0];
						fileError = fileErrorRef[0];
						errorCode = errorCodeRef[0];
						errorMessage = errorMessageRef[0];
						if (TSBBoolean.assign(abort))
						{
							return;
						}
					}
				}

			}
			finally
			{
				Object[] filesRef = { files };
				SBUtils.freeAndNil(filesRef);
				Object[] dirsRef = { dirs };
				SBUtils.freeAndNil(dirsRef);
				Object[] emptyDirsRef = { emptyDirs };
				SBUtils.freeAndNil(emptyDirsRef);
				if (CopyMode.fpcOrdinal() == 2)
				{
					Object[] preDirsRef = { preDirs };
					SBUtils.freeAndNil(preDirsRef);
				}
			}

			// Errors that were swallowed per file surface once at the end as a single exception
			// carrying the last code and message, unless error handling is ordinal 2.
			if (errorOccurred)
			{
				if (this.getOperationErrorHandling().fpcOrdinal() != 2)
				{
					throw new EElSimpleSFTPClientError(errorCode, errorMessage, errorCode);
				}

			}
		}
		catch (Throwable undeclared)
		{
			// Checked exceptions are rethrown without being declared in the signature.
			throw rethrow(undeclared);
		}

	}


}
