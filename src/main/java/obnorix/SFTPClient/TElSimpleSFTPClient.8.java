package obnorix.SFTPClient;

import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SSHClient.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient
{
	protected long FCurrUploadDelta;
	protected long FCurrUploadOffset;
	protected long FTotalUploadSize;
	protected boolean FUploading;
	protected boolean FASCIIMode;
	protected int FDefaultTransferBlock;
	protected boolean FUseTruncateFlagOnUpload;

	protected final void internalUploadStream(TElStream stream, String remoteFile, TSBFileTransferMode mode, long resumeOffset, boolean raiseCancelExceptionOnStop)
	{
		try
		{
			TSBBoolean fileNotFound, cancel;
			byte[] handle = new byte[0];
			byte[] buffer = new byte[0];
			int bytesRead, oflags, blockSize;
			long offset = 0, uploadOffset = 0;

			TElSftpFileAttributes localAttrs = null;

			cancel = new TSBBoolean();
			fileNotFound = new TSBBoolean();
			SBUtils.emptyArray();
			blockSize = FDefaultTransferBlock;

			if (blockSize == 0)
				blockSize = getRealUploadBlockSize();

			try
			{
				boolean resumeMightBePerformed;

				// set opening flags
				if (!FASCIIMode)
				{
					// binary upload
					oflags = 26;
				}
				else
				{
					// ASCII upload
					oflags = 90;
				}

				// Bit 0x40 is only set in the ASCII flag value (90 versus 26), so this rejects
				// resume mode for text transfers before any request is sent.
				if (mode.fpcOrdinal() == 3 && (oflags & 0x40) != 0)
					throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers"); // bad flag combination

				// set processing modes
				if (mode.fpcOrdinal() != 1 && mode.fpcOrdinal() != 2 && mode.fpcOrdinal() != 3)
				{
					resumeMightBePerformed = true;
					offset = 0;
				}
				else
				{
					// set when the remote file does not exist
					boolean remoteFileMissing;

					try
					{
						localAttrs = new TElSftpFileAttributes();

						try
						{
							localAttrs.setIncludedAttributes(1);
							requestAttributes(remoteFile, true, localAttrs);

							// If the server returned no size attribute, nothing can be decided
							// about existing content, so the upload goes ahead from offset 0.
							if ((localAttrs.getIncludedAttributes() & 1) != 1)
								resumeMightBePerformed = true;
							else if (mode.fpcOrdinal() == 1)
							{
								// the remote file exists and is left as it is
								resumeMightBePerformed = false;
							}
							else if (mode.fpcOrdinal() == 2)
							{
								// append to the end of the remote file
								offset = localAttrs.getSize();
								resumeMightBePerformed = true;
							}
							else if (mode.fpcOrdinal() == 3)
							{
								// resume only while the remote file is shorter than the source
								resumeMightBePerformed = localAttrs.getSize() < stream.getLength();
								// A resumeOffset of -1 means to continue from the current remote
								// size. An explicit value may not exceed that size, or the written
								// data would leave a gap.
								offset = resumeOffset == -1 ? localAttrs.getSize() : resumeOffset;

								// Example: remote size 1000 with resumeOffset 1200 is rejected,
								// while resumeOffset 800 rewrites from byte 800.
								if (localAttrs.getSize() < offset)
								{
									/* Offset too long */
									throw new EElSimpleSFTPClientError(120833,
										"Resume offset %d is too large", (int) offset);
								}
							}
							else
								resumeMightBePerformed = true;
						}
						finally
						{
							// The attributes object is released whether or not the request threw,
							// so the error path below never sees a live instance.
							Object[] attrsRef = new Object[] { localAttrs };
							SBUtils.freeAndNil(attrsRef);
						}

						remoteFileMissing = false;
					}
					catch (EElSFTPError e)
					{
						// 2: no such file
						if (e.getErrorCode() != 2)
							throw e;

						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", e);

						resumeMightBePerformed = true;
						remoteFileMissing = true;
					}

					// Append and resume drop bits 0x18 from the open flags and add their own. For
					// a binary upload, append gives (26 & ~0x18) | 0x84 = 0x86 and resume gives
					// 0x82. A missing remote file keeps the plain create flags instead.
					if (mode.fpcOrdinal() == 2 && resumeMightBePerformed && !remoteFileMissing)
						oflags = (oflags & ~0x18) | 0x84;
					else if (mode.fpcOrdinal() == 3 && resumeMightBePerformed && !remoteFileMissing)
						oflags = (oflags & ~0x18) | 0x80;
				}

				// Overwrite mode keeps bit 0x10 only when FUseTruncateFlagOnUpload is set.
				if (mode.fpcOrdinal() == 0 && !FUseTruncateFlagOnUpload)
					oflags = oflags & ~0x10;

				// This is false only when mode 1 found an existing file or resume found nothing
				// left to send; in that case the method does nothing.
				if (resumeMightBePerformed)
				{
					try
					{
						String dir = SBStrUtils.sbExtractFilePath(remoteFile);
						if (!dirExists(dir))
						{
							TSBBoolean.assign(false).fpcDeepCopy(fileNotFound);
							TSBBoolean.assign(false).fpcDeepCopy(cancel);
							// The directory path gets a trailing "/" before it is handed to
							// conditionallyCreateRemoteDirectory.
							if ((dir == null ? 0 : dir.length()) > 0 && !SBStrUtils.stringEndsWith(dir, "/"))
								dir = dir + "/";
							conditionallyCreateRemoteDirectory(dir, fileNotFound, cancel);

							// The callback outcome ends the upload silently here, without opening
							// the file.
							if (TSBBoolean.assign(fileNotFound))
								return;

							if (TSBBoolean.assign(cancel))
							{
								if (raiseCancelExceptionOnStop)
									throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
								return;
							}
						}
					}
					catch (EElInternalMultipleFileOperationCancellationException ee)
					{
						throw ee;
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}

					try
					{
						handle = openFile(remoteFile, oflags, null);
					}
					catch (EElSFTPError e)
					{
						// Only in overwrite mode, a "no such file" reply is retried: any leftover
						// entry is removed, then the file is opened again with bit 0x20 added.
						if (e.getErrorCode() == 2 && mode.fpcOrdinal() == 0)
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", e);

							if (fileExists(remoteFile))
								removeFile(remoteFile);

							handle = openFile(remoteFile, oflags | 0x20, null);
						}
						else
							throw e;
					}

					FUploading = true;

					try
					{
						// An empty handle skips the transfer, but the finally block still runs.
						if ((handle != null ? handle.length : 0) > 0)
						{
							FCurrUploadDelta = 0;
							FCurrUploadOffset = offset;
							uploadOffset = offset;

							// In append mode the source is read from its current position, while
							// the remote writes start at the remote file's end. The other modes
							// seek the source to the same offset as the remote write.
							if (offset != 0 && mode.fpcOrdinal() != 2)
								stream.setPosition(offset);

							try
							{
								FTotalUploadSize = SBStreams.streamSize(stream);
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;

								// -1 marks an unknown total size for the progress callback. The
								// loop then stops on the first zero-byte read.
								FTotalUploadSize = -1;
							}

							buffer = new byte[blockSize];

							TSBBoolean.assign(false).fpcDeepCopy(cancel);
							// Progress is reported once before the first block, so the caller can
							// cancel before any data is written.
							doProgress(FTotalUploadSize, 0, cancel);

							if (TSBBoolean.assign(cancel))
								throw new EElOperationCancelledError("Synchronous operation has been cancelled");

							while (true)
							{
								try
								{
									bytesRead = stream.read(buffer, 0, blockSize);
								}
								catch (Exception e)
								{
									// If a read fails and the handler declines to rethrow, the
									// read counts as zero bytes, which ends the loop like end of
									// stream.
									bytesRead = 0;

									if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
										throw e;
								}

								if (bytesRead > 0)
								{
									// uploadOffset drives the remote write position.
									// FCurrUploadOffset holds the same running total for code
									// outside this method.
									write(handle, uploadOffset, buffer, 0, bytesRead);
									uploadOffset += bytesRead;
									FCurrUploadOffset += bytesRead;
								}

								// Both branches reduce to bytesRead == 0, so a zero-byte read
								// always ends the loop whatever the known size is.
								if ((FTotalUploadSize == -1 && bytesRead == 0) || (FTotalUploadSize >= 0 && bytesRead == 0))
									break;

								TSBBoolean.assign(false).fpcDeepCopy(cancel);
								doProgress(FTotalUploadSize, uploadOffset, cancel);

								if (TSBBoolean.assign(cancel))
									throw new EElOperationCancelledError("Synchronous operation has been cancelled");
							}

							if (FASCIIMode)
								finalizeTextWrite(handle);
						}
					}
					finally
					{
						// The handle is closed only while the session is active and, on the
						// internal socket, only when its state is 4, so no close request is sent
						// over a connection that is going away.
						FUploading = false;

						if (getActive())
						{
							if (!getUseInternalSocket() || (getUseInternalSocket() && FSocket.getState() == 4))
								closeHandle(handle);
						}
					}
				}
			}
			finally
			{
				// The buffer is released on every exit path, including early returns and
				// exceptions.
				byte[][] bufferRef = new byte[][] { buffer };
				SBUtils.releaseArray(bufferRef);
			}
		}
		catch (Throwable thrown)
		{
			// Checked exceptions are wrapped through rethrow$ so the method signature needs no
			// throws clause.
			throw rethrow$(thrown);
		}
	}

	public final void uploadStream(TElStream stream, String remoteFile, TSBFileTransferMode mode)
	{
		// -1 selects the default resume offset, which is the current remote file size.
		uploadStream(stream, remoteFile, mode, -1);
	}

	public final void uploadStream(TElStream stream, String remoteFile, boolean overwrite)
	{
		try
		{
			TSBBoolean cancel;
			byte[] handle = new byte[0];
			byte[] buffer = new byte[0];
			int bytesRead, oflags, blockSize;
			long offset = 0;

			// When overwrite is true, the remote file is written from offset 0 and no remote
			// attributes are checked first.
			if (overwrite)
			{
				cancel = new TSBBoolean();
				blockSize = FDefaultTransferBlock;

				if (blockSize == 0)
					blockSize = getRealUploadBlockSize();

				try
				{
					// set opening flags
					if (!FASCIIMode)
						// binary operation
						oflags = 26;
					else
						// ASCII operation
						oflags = 90;

					// Without the truncate option, a remote file longer than the source keeps its
					// trailing bytes.
					if (!FUseTruncateFlagOnUpload)
						oflags = oflags & ~0x10;

					try
					{
						handle = openFile(remoteFile, oflags, null);
					}
					catch (EElSFTPError e)
					{
						// 2: no such file
						if (e.getErrorCode() == 2)
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadStream", e);

							if (fileExists(remoteFile))
								removeFile(remoteFile);

							// This is the same recovery as in internalUploadStream: remove any
							// leftover entry, then retry the open with bit 0x20 added.
							handle = openFile(remoteFile, oflags | 0x20, null);
						}
						else
							throw e;
					}

					FUploading = true;

					try
					{
						if ((handle != null ? handle.length : 0) > 0)
						{
							FCurrUploadDelta = 0;
							FCurrUploadOffset = 0;
							offset = 0;

							try
							{
								FTotalUploadSize = SBStreams.streamSize(stream);
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;

								FTotalUploadSize = -1;
							}

							buffer = new byte[blockSize];

							TSBBoolean.assign(false).fpcDeepCopy(cancel);
							doProgress(FTotalUploadSize, offset, cancel);

							if (TSBBoolean.assign(cancel))
								throw new EElOperationCancelledError("Synchronous operation has been cancelled");

							while (true)
							{
								try
								{
									bytesRead = stream.read(buffer, 0, blockSize);
								}
								catch (Exception e)
								{
									bytesRead = 0;

									if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
										throw e;
								}

								if (bytesRead > 0)
								{
									write(handle, offset, buffer, 0, bytesRead);
									offset += bytesRead;
									FCurrUploadOffset += bytesRead;
								}

								if ((FTotalUploadSize == -1 && bytesRead == 0) || (FTotalUploadSize >= 0 && bytesRead == 0))
									break;

								TSBBoolean.assign(false).fpcDeepCopy(cancel);
								doProgress(FTotalUploadSize, offset, cancel);

								if (TSBBoolean.assign(cancel))
									throw new EElOperationCancelledError("Synchronous operation has been cancelled");
							}

							if (FASCIIMode)
								finalizeTextWrite(handle);
						}
					}
					finally
					{
						FUploading = false;

						if (getActive())
						{
							if (!getUseInternalSocket() || (getUseInternalSocket() && FSocket.getState() == 4))
								closeHandle(handle);
						}
					}
				}
				finally
				{
					byte[][] bufferRef = new byte[][] { buffer };
					SBUtils.releaseArray(bufferRef);
				}
			}
			else
				uploadStream(stream, remoteFile, TSBFileTransferMode.ftmOverwrite, -1);
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}
}
