package obnorix.SFTPClient;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.SSHClient.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient
{
	protected TElSharedResource FSR;
	protected TElSftpClient FSFTPClient;
	protected TElSftpOperation FCurOp;
	protected Object FOpParams;
	protected String FOpStrParams;
	
	public final int read(byte[] handle, long offset, byte[] buffer, int bufferOffset, int count) {
		int result;
		// Every server call holds the write lock, so only one SFTP request runs at a time on this
		// client; FLastOpTick records when it started.
		FSR.waitToWrite();
		try {
			FCurOp = TElSftpOperation.soRead;
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			result = FSFTPClient.readSync(handle, offset, buffer, bufferOffset, count);
			return result;
		} finally {
			FSR.done();
		}
	}
	
	/**
	 * Walks the tree depth first and removes each directory after its children, so every
	 * removeDirectory call meets an empty directory. Non-directory entries are skipped here, so
	 * they must already be gone.
	 */
	protected final void removeDirectorySubtree(String directory) {
		try {
			byte[] handle = SBUtils.emptyArray();
			try {
				handle = openDirectory(directory);
				try {
					ArrayList entries = new ArrayList();
					try {
						readDirectory(handle, entries);
						for (int i = 0; i <= entries.getCount() - 1; i++) {
							// "." and ".." must be skipped, or the recursion would revisit this
							// directory or climb to its parent.
							if ((system.fpc_unicodestr_compare_equal(((TElSftpFileInfo)entries.getItem(i)).getName(), ".") == 0) || (system.fpc_unicodestr_compare_equal(((TElSftpFileInfo)entries.getItem(i)).getName(), "..") == 0)) {
								continue;
							}
							if (!((TElSftpFileInfo)entries.getItem(i)).getAttributes().getDirectory()) {
								continue;
							}
							String subDirectory = directory + ((TElSftpFileInfo)entries.getItem(i)).getName();
							// Each subdirectory path gets a trailing '/' so that its children can
							// be appended to it directly.
							if ((subDirectory == null ? 0 : subDirectory.length()) > 0 && subDirectory.charAt((subDirectory == null ? 0 : subDirectory.length()) - 1) != (char) (0x2F)) subDirectory += (char) (0x2F);
							removeDirectorySubtree(subDirectory);
						}
						for (int i = 0; i <= entries.getCount() - 1; i++) ((TElSftpFileInfo)entries.getItem(i)).Free();
					} finally {
						SBUtils.freeAndNil(new Object[] {entries});
					}
				} finally {
					// The handle is closed before the directory is removed, since an open handle
					// on it can stop the removal.
					closeHandle(handle);
				}
				removeDirectory(directory);
			} catch (Exception e) {
				// the error is passed on unless the error handling setting or the default handler swallows it
				if (getOperationErrorHandling().fpcOrdinal() == 1 || SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
					throw e;
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	public final void removeDirectory(String directory) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.removeDirectorySync(directory);
		} finally {
			FSR.done();
		}
	}
	
	public final void removeDirectory(String directory, boolean recursive) {
		// An empty path does nothing, which also keeps the last-character check below from failing
		// on an empty string.
		if ((directory == null ? 0 : directory.length()) == 0) {
			return;
		}
		if (!recursive) {
			removeDirectory(directory);
		}
		 else {
			// A trailing '/' is added so that removeFiles and removeDirectorySubtree can append
			// names straight to this path.
			if (directory.charAt((directory == null ? 0 : directory.length()) - 1) != (char) (0x2F)) {
				directory = directory + (char) (0x2F);
			}
			// Files go first, across the whole tree, because a server will only remove an empty
			// directory; removeDirectorySubtree then removes only directories, deepest first.
			removeFiles(directory, "*", false, true);
			removeDirectorySubtree(directory);
		}
	}
	
	public final void removeFile(String fileName) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.removeFileSync(fileName);
		} finally {
			FSR.done();
		}
	}
	
	protected final void getFilenamesMatchingTheMask
		(
			String directory,
			String mask,
			boolean caseSensitive,
			boolean recursive,
			TElStringList result
		) {
		String fileName = "";
		ArrayList files = null;
		TElStringTokenizer st = null;
		boolean match = false;
		TElBuiltinExpressionEvaluator evl = null;
		String expr = "";
		TElStringList masks = null;
		byte[] handle;
		// a mask starting with "expr:" is an expression, otherwise a '|'-separated list of file masks
		if (SBStrUtils.stringStartsWith(mask, "expr:", true)) {
			// The "expr:" prefix is five characters, so the expression starts at the sixth
			// character and runs for length minus 5 characters; for "expr:A>1" (8 chars) this
			// takes 3 characters, "A>1", assuming the substring helper counts from 1.
			expr = SBStrUtils.stringSubstring(mask, (int)(6), (int)((mask == null ? 0 : mask.length()) - 5));
			evl = new TElBuiltinExpressionEvaluator();
			evl.setExpression(expr);
		}
		 else {
			if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
				throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
			}
			 else {
				st = new TElStringTokenizer();
				st.setDelimiters("|");
				st.setSourceString(mask);
				masks = st.getAll();
			}
		}
		try {
			if ((directory == null ? 0 : directory.length()) > 0 && directory.charAt((directory == null ? 0 : directory.length()) - 1) != (char) (0x2F)) directory += (char) (0x2F);
			handle = openDirectory(directory);
			try {
				files = new ArrayList();
				try {
					readDirectory(handle, files);
					for (int i = 0; i <= files.getCount() - 1; i++) {
						if (system.fpc_unicodestr_compare_equal(((TElSftpFileInfo)files.getItem(i)).getName(), ".") != 0 && system.fpc_unicodestr_compare_equal(((TElSftpFileInfo)files.getItem(i)).getName(), "..") != 0) {
							if (((TElSftpFileInfo)files.getItem(i)).getAttributes().getDirectory()) {
								if (recursive) {
									// The subdirectory path is passed without a trailing '/'; the
									// recursive call adds one before opening it.
									getFilenamesMatchingTheMask(directory + ((TElSftpFileInfo)files.getItem(i)).getName(), mask, caseSensitive, recursive, result);
								}
								continue;
							}
							// In mask mode a name matches when any of the '|'-separated masks
							// matches it; the loop stops at the first match.
							if (SBStrUtils.stringIsEmpty(expr)) {
								match = false;
								if (SBStrUtils.stringIsEmpty(fileName)) {
									for (int j = 0; j <= masks.getCount() - 1; j++) {
										match = SBStrUtils.filenameMatchesMask(((TElSftpFileInfo)files.getItem(i)).getName(), masks.getString(j), caseSensitive);
										if (match) {
											break;
										}
									}
								}
							}
							 else {
								evl.getVariables().clear();
								evl.getVariables().add("CurrentTime", (TObject)(Object)SBDateUtils.dateTimeUtcNow());
								evl.getVariables().add("FileName", (TObject)(Object)((TElSftpFileInfo)files.getItem(i)).getName());
								// Only the attributes the server sent are set as variables, so an
								// expression must not count on FileSize, FileCTime or FileMTime
								// being present.
								if (((TElSftpFileInfo)files.getItem(i)).getAttributes().isAttributeIncluded(1)) {
									// The size is cast to int, so sizes of 2 GiB and above wrap to
									// other values in the expression.
									evl.getVariables().add("FileSize", (TObject)(Object)Integer.valueOf((int)(((TElSftpFileInfo)files.getItem(i)).getAttributes().getSize())));
								}
								if (((TElSftpFileInfo)files.getItem(i)).getAttributes().isAttributeIncluded(256)) {
									evl.getVariables().add("FileCTime", (TObject)(Object)((TElSftpFileInfo)files.getItem(i)).getAttributes().getCTime());
								}
								if (((TElSftpFileInfo)files.getItem(i)).getAttributes().isAttributeIncluded(128)) {
									evl.getVariables().add("FileMTime", (TObject)(Object)((TElSftpFileInfo)files.getItem(i)).getAttributes().getMTime());
								}
								// The expression must give a Boolean; any other result type makes
								// this cast fail.
								match = (Boolean)evl.getResultValue();
							}
							if (match) {
								result.add(directory + ((TElSftpFileInfo)files.getItem(i)).getName());
							}
						}
					}
					// The entries are freed only when the loop ends normally; if an error is
					// thrown, only the list itself is freed.
					for (int i = 0; i <= files.getCount() - 1; i++) ((TElSftpFileInfo)files.getItem(i)).Free();
				} finally {
					SBUtils.freeAndNil(new Object[] {files});
				}
			} finally {
				closeHandle(handle);
			}
		} finally {
			SBUtils.freeAndNil(new Object[] {evl});
			SBUtils.freeAndNil(new Object[] {st});
			SBUtils.freeAndNil(new Object[] {masks});
			SBUtils.releaseString(new String[] {expr});
			SBUtils.releaseString(new String[] {fileName});
		}
	}
	
	public final void removeFiles(String directory, String mask, boolean caseSensitive, boolean recursive) {
		// An empty directory does nothing here, so the root is never reached by an empty argument.
		if ((directory == null ? 0 : directory.length()) == 0) {
			return;
		}
		TElStringList files = new TElStringList();
		try {
			// The list is built before the lock is taken, since openDirectory and readDirectory
			// take the lock themselves for each request.
			getFilenamesMatchingTheMask(directory, mask, caseSensitive, recursive, files);
			FSR.waitToWrite();
			try {
				FLastOpTick = ((int)SBDateUtils.getTickCount());
				FSFTPClient.removeFilesSync(files);
			} finally {
				FSR.done();
			}
		} finally {
			SBUtils.freeAndNil(new Object[] {files});
		}
	}
	
	public final void removeFiles(TElStringList fileNames) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.removeFilesSync(fileNames);
		} finally {
			FSR.done();
		}
	}
	
	public final void removeFiles(String[] fileNames) {
		// A null array is treated as an empty one and still sends a (empty) removal request.
		String[] fileNamesCopy = fileNames == null ? new String[0] : fileNames.clone();
		TElStringList localFileNames = new TElStringList();
		try {
			for (int i = 0; i <= fileNamesCopy.length - 1; i++) localFileNames.add(fileNamesCopy[i]);
			removeFiles(localFileNames);
		} finally {
			SBUtils.freeAndNil(new Object[] {localFileNames});
		}
	}
	
	public final void renameFile(String oldFileName, String newFileName) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.renameFileSync(oldFileName, newFileName);
		} finally {
			FSR.done();
		}
	}
	
	public final String requestAbsolutePath(String path) {
		String result = "";
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soRequestAbsolutePath;
			FSFTPClient.requestAbsolutePathSync(path);
		} finally {
			FSR.done();
		}
		// The result is read after the lock is released; it comes from FOpStrParams, which this
		// method never assigns, so the value must be stored elsewhere while the synchronous
		// request runs with FCurOp set to soRequestAbsolutePath.
		result = FOpStrParams;
		return result;
	}
	
	public final String requestAbsolutePathEx(String path, TSBSftpRealpathControl control, TElStringList composePath) {
		String result = "";
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soRequestAbsolutePath;
			FSFTPClient.requestAbsolutePathExSync(path, control, composePath);
		} finally {
			FSR.done();
		}
		result = FOpStrParams;
		return result;
	}
	
	public final void requestAttributes(String path, boolean followSymLinks, TElSftpFileAttributes attributes) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soRequestAttributes;
			FOpParams = attributes;
			// A null attributes object asks the server for no attribute fields (mask 0).
			if (attributes == null) {
				FSFTPClient.getExtendedProperties().setRequestAttributes(0);
			}
			 else {
				FSFTPClient.getExtendedProperties().setRequestAttributes(attributes.getIncludedAttributes());
			}
			FSFTPClient.requestAttributesSync(path, followSymLinks);
		} finally {
			FSR.done();
		}
	}
	
	public final void requestAttributes(byte[] handle, TElSftpFileAttributes attributes) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soRequestAttributes;
			FOpParams = attributes;
			FSFTPClient.requestAttributesSync(handle);
		} finally {
			FSR.done();
		}
	}
	
	public final void setAttributes(String path, TElSftpFileAttributes attributes) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.setAttributesSync(path, attributes);
		} finally {
			FSR.done();
		}
	}
	
	public final void setAttributesByHandle(byte[] handle, TElSftpFileAttributes attributes) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.setAttributesByHandleSync(handle, attributes);
		} finally {
			FSR.done();
		}
	}
	
	public final void textSeek(byte[] handle, long linePos) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.textSeekSync(handle, linePos);
		} finally {
			FSR.done();
		}
	}
	
	public final void setVersions(short value) {
		FSFTPClient.setVersions(value);
	}
	
}
