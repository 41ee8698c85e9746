package obnorix.Cloud;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.TElHTTPUtils;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage
{
	protected long FChunkedUploadThreshold = 157286400L;
	protected boolean FUpdateViewedDateOnWrite;
	
	protected TElHTTPSClient FHttpClient;
	protected TElMemoryStream FHttpOutput;

	@Override
	protected void dsRawReadBlock(long Offset, long Size, TElStream Stream, long[] Transferred, TElCustomDataStorageObject Obj, TObject Params, TSBDataStorageProgressFunc Progress)
	{
		// dump parameters if needed
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawReadBlock", "Offset: " + SBStrUtils.intToStr(Offset));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawReadBlock", "Size: " + SBStrUtils.intToStr(Size));
			if (Stream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawReadBlock", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawReadBlock", Stream);
			}
		}
	}


		if ((Obj == null) || !(Obj instanceof TElGoogleDriveDataStorageObject))
		{
			throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
		}
		else if (Obj instanceof TElGoogleDriveFolder)
		{
			throw new EElGoogleDriveDataStorageError(129074, "Cannot read from a folder object");
		}
		else if (Obj instanceof TElGoogleDocument)
		{
			throw new EElGoogleDriveDataStorageError(129074, "Cannot read from a Google document object; use export instead");
		}

		long CurPos = SBStreams.streamPosition(Stream);

		int RangeRegID = -1;
		// A positive Size or Offset requests a partial read through a Range header; both
		// non-positive reads the whole file. A non-positive Size with an offset reads to the end
		// of the file.
		if ((Size > 0) || (Offset > 0))
		{
			if (Offset < 0) Offset = 0;
			if (Size <= 0)
			{
				// Example: file size 100, Offset 30 gives Size 70 and the header "bytes=30-99". An
				// offset past the end gives a negative size and is rejected.
				Size = ((TElGoogleDriveFile)Obj).getFileSize() - Offset;
				if (Size < 0)
				{
					throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
				}
			}
			String range = "Range: bytes=" + SBStrUtils.intToStr(Offset) + "-";
			if (Size > 0)
			{
				range = range + SBStrUtils.intToStr(Offset + Size - 1);
			}
			// The header's index is kept so the finally block removes exactly this entry and later
			// requests don't inherit the range.
			RangeRegID = FHttpClient.getRequestParameters().getCustomHeaders().add(range);
		}
		else
		{
			Size = ((TElGoogleDriveFile)Obj).getFileSize();
		}

		checkTransport();

		int RespCode;

		dsStartOperation(TSBDataStorageOperation.dsoRead);
		
		// Response bytes go through a proxy stream that reports progress; the client's own output
		// stream is restored afterwards so later requests write to FHttpOutput again.
		TElProxyStream ps = createProxyStream(Stream, Size, false, Progress);
		FHttpClient.setOutputStream(ps);
		try
		{
		{
			String SourceUrl = fileComposeUrl(((TElGoogleDriveFile)Obj).getID(), SBStrUtils.EmptyString, SBStrUtils.EmptyString);
			SourceUrl = SourceUrl + "alt=media";

	RespCode = FHttpClient.get(SourceUrl);
		}

		}
		finally
		{
			FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
			FHttpClient.setOutputStream(FHttpOutput);
			Object[] psRef = {ps};
			SBUtils.freeAndNil(psRef);
			ps = (TElProxyStream)psRef[0];
			if (RangeRegID >= 0)
				FHttpClient.getRequestParameters().getCustomHeaders().removeAt(RangeRegID);
		}

		// 206 is expected for ranged reads and 200 for full ones.
		if ((RespCode != 200) && (RespCode != 206))
		{
			throw new EElGoogleDriveDataStorageError(129029, RespCode, "HTTP request to Google Drive server failed\r\nStatus: %d; message: %s", RespCode, FHttpClient.getServerReasonPhrase());
		}
		else
		{
			// Transferred is measured from the stream position, not from Size, so a short response
			// reports only what actually arrived.
			Transferred[0] = SBStreams.streamPosition(Stream) - CurPos;
		}

		dsFinishOperation(TSBDataStorageOperation.dsoRead);

				// dump parameters if needed
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawReadBlock", "Read: " + SBStrUtils.intToStr(Transferred[0]));
			
		}
	}

	}

	@Override
	protected void dsRawReadObject(TElStream Stream, TElCustomDataStorageObject Obj, TObject Params, TSBDataStorageProgressFunc Progress)
	{
		long[] TmpTransferred = new long[]{0};
		// -1 for both Offset and Size selects the whole-file read without a Range header.
		dsRawReadBlock(-1,  -1, Stream, TmpTransferred, Obj, Params, Progress);
		long Transferred = TmpTransferred[0];
	}
	
	@Override
	protected void dsRawWriteBlock(TElStream Stream, long Offset, long Size, byte[] Meta, boolean MetaIsString, long[] Transferred, TElCustomDataStorageObject Obj, TObject Params, TSBDataStorageProgressFunc Progress)
	{
		throw new EElGoogleDriveDataStorageError(129026, "Unsupported operation");
	}

	@Override
	protected void dsRawWriteObject(TElStream Stream, long Size, byte[] Meta, TElCustomDataStorageObject Obj, TObject Params, TSBDataStorageProgressFunc Progress)
	{
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Stream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawWriteObject", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawWriteObject", Stream);
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawWriteObject", "Count: " + SBStrUtils.intToStr(Size));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawWriteObject", "Metadata:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawWriteObject", Meta, 0, (Meta != null ? (int)(Meta.length) : 0));
		}
	}


		// Custom metadata is not accepted on writes to this storage; any non-empty Meta is
		// rejected.
		if ((Meta != null ? (int)(Meta.length) : 0) != 0)
		{
			throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
		}
			
		long RangeStart = 0;
		String UploadUrl;
		if (Obj != null)
		{
			if (!(Obj instanceof TElGoogleDriveDataStorageObject))
			{
				throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
			}
			else if (Obj instanceof TElGoogleDriveFolder)
			{
				throw new EElGoogleDriveDataStorageError(129074, "Cannot write to a folder object");
			}
			else if (Obj instanceof TElGoogleDocument)
			{
				throw new EElGoogleDriveDataStorageError(129026, "Unsupported operation");
			}

			// A stored resumable URL means an earlier upload was interrupted; fileResume asks the
			// server how far it got and the upload continues from there.
			if (!SBStrUtils.stringIsEmpty(((TElGoogleDriveFile)Obj).getResumableUploadUrl()))
			{
				RangeStart = fileResume(((TElGoogleDriveFile)Obj).getResumableUploadUrl());
				UploadUrl = ((TElGoogleDriveFile)Obj).getResumableUploadUrl();
			}
			else
			{
				UploadUrl = fileUpdate(((TElGoogleDriveDataStorageObject)Obj).getID(), false, FUpdateViewedDateOnWrite);
			}
		}
		else
		{
			// Without an existing object a new file is created, which needs
			// TElGoogleDriveCreateParams; the created object is handed back through CP.FObj.
			if ((Params == null) || (!(Params instanceof TElGoogleDriveCreateParams)))
			{
				throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
			}
			else
			{
				TElGoogleDriveCreateParams CP = (TElGoogleDriveCreateParams)Params;
				UploadUrl = fileInsert(CP.getName(), CP.getDescription(), CP.getMimeType(), CP.getStarred(), CP.getParents());
				Obj = new TElGoogleDriveFile(this);
				((TElGoogleDriveFile)Obj).FName = CP.getName();
				((TElGoogleDriveFile)Obj).FDescription = CP.getDescription();
				((TElGoogleDriveFile)Obj).FMimeType = CP.getMimeType();
				((TElGoogleDriveFile)Obj).FStarred = CP.getStarred();
				((TElGoogleDriveFile)Obj).FParents = SBBufferUtils.cloneArray(CP.getParents());
				((TElGoogleDriveFile)Obj).FResumableUploadUrl = UploadUrl;
				CP.FObj = (TElGoogleDriveDataStorageObject)Obj;
			}
		}

		if (Stream != null)
		{
			long CurPos = SBStreams.streamPosition(Stream);
			// When resuming, the server dictates where the upload continues; the stream is moved
			// there and a caller-given Size is adjusted by the same distance so the end point
			// stays fixed. Example: RangeStart 1000, position 0, Size 5000 gives Size 4000 from
			// position 1000.
			if ((RangeStart != 0) && (RangeStart != CurPos))
			{
				if (Size != 0)
				{
					Size += RangeStart - CurPos;
				}
				SBStreams.setStreamPosition(Stream, RangeStart);
				CurPos = SBStreams.streamPosition(Stream);
			}

			// Size of zero or less, or one larger than what remains, means "upload to the end of
			// the stream".
			long LimSize = SBStreams.streamSize(Stream) - CurPos;
			if ((Size <= 0) || (Size >= LimSize))
				Size = LimSize;

			if (Size > 0)
			{
				dsStartOperation(TSBDataStorageOperation.dsoWrite);

				TElProxyStream Source = createProxyStream(Stream, Size, true, Progress);
				try
				{
					long FragmentStart = CurPos;
					long FragmentSize = Size;
					// Uploads whose end (resume offset plus remaining bytes) stays below the
					// threshold go in one PUT; the default of 157286400 bytes is 150 MiB.
					if (RangeStart + FragmentSize < FChunkedUploadThreshold)
					{
						SBStreams.streamClear(FHttpOutput);
						// On a resumed single-shot upload the Content-Range must describe the tail
						// being sent against the full stream size; otherwise range fields are
						// zeroed so none is sent.
						if (RangeStart != 0)
						{
							FHttpClient.getRequestParameters().setContentRangeStart(RangeStart);
							FHttpClient.getRequestParameters().setContentRangeEnd(RangeStart + FragmentSize - 1);
							FHttpClient.getRequestParameters().setContentRangeFullSize(SBStreams.streamSize(Stream));
						}
						else
						{
							FHttpClient.getRequestParameters().setContentRangeStart(0);
							FHttpClient.getRequestParameters().setContentRangeEnd(0);
							FHttpClient.getRequestParameters().setContentRangeFullSize(0);
						}
						FHttpClient.getRequestParameters().setContentType(((TElGoogleDriveDataStorageObject)Obj).getMimeType());
						// Headers are cleared so a Range header left by a read does not travel
						// with the upload.
						FHttpClient.getRequestParameters().getCustomHeaders().clear();
						int statusCode = FHttpClient.put(UploadUrl, Source, false);
						if (statusCode != 200)
						{
							throw new EElGoogleDriveDataStorageError(129029, FHttpClient.getServerStatusCode(), "HTTP request to Google Drive server failed\r\nStatus: %d; message: %s", FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
						}
					}
					else
					{
						// Chunked mode reopens the source at arbitrary offsets per fragment, which
						// this stream type is refused for.
						if (Stream instanceof TElProtectedObjectUploadStream)
						{
							throw new EElGoogleDriveDataStorageError(129026, "Cannot write protected objects in chunked mode.");
						}

						while (true)
						{
							SBStreams.streamClear(FHttpOutput);

							long FragmentEnd;
							// next chunk: the configured chunk size, or what is left if that is less
							if (getChunkedUploadChunkSize() <= Size)
							{
								FragmentSize = getChunkedUploadChunkSize();
							}
							else
							{
								FragmentSize = Size;
							}
								FragmentEnd = FragmentStart + FragmentSize;
							TElProxyStream Fragment = new TElProxyStream(Source, FragmentStart , FragmentSize, true);
							try
							{
								// A fragment shorter than requested means the source ran out
								// before Size bytes, so the offsets sent to the server would be
								// wrong.
								if (SBStreams.streamSize(Fragment) != FragmentSize)
								{
									throw new EElGoogleDriveDataStorageError(129025, "Invalid operation parameter(s)");
								}

								FHttpClient.getRequestParameters().setContentRangeStart(FragmentStart);
								FHttpClient.getRequestParameters().setContentRangeEnd(FragmentEnd - 1);
								FHttpClient.getRequestParameters().setContentRangeFullSize(SBStreams.streamSize(Stream));
								FHttpClient.getRequestParameters().setContentType(((TElGoogleDriveDataStorageObject)Obj).getMimeType());
								FHttpClient.getRequestParameters().getCustomHeaders().clear();
								
								int statusCode = FHttpClient.put(UploadUrl, Fragment, false);
								// 200 ends the chunk loop, 308 means the server accepted part of
								// the data and expects more, and any other code is reported as an
								// error.
								if (statusCode == 200)
								{
									break;
								}
								else if (statusCode != 308)
								{
									if (SBStreams.streamSize(FHttpOutput) != 0)
									{
										TElJsonObject[] e = new TElJsonObject[]{parseServerResponse()};
										raiseServerError(statusCode, e);
										TElJsonObject __tmp0 = e[0];

									}
									else
									{
										throw new EElGoogleDriveDataStorageError(129075, "Failed to complete the resumable upload\r\nStatus: %d; message: %s");
									}
								}
								else
								{
									// continue resumable upload
									String Range = TElHTTPUtils.getHeaderByName(FHttpClient.getResponseHeaders(), "Range");
									if (SBStrUtils.stringIsEmpty(Range))
									{
										throw new EElGoogleDriveDataStorageError(129070, 129071, "Cannot resume file upload\r\nReason:\r\nno Range header field in server response");
									}

									// The number after the last '-' is taken as the end offset; a
									// space is tried as a separator only when no '-' occurs past
									// the first character.
									int p = SBStrUtils.stringLastIndexOf(Range, (char)45);
									if (p < 1)
									{
										p = SBStrUtils.stringLastIndexOf(Range, (char)32);
									}

									if (p < 1)
										throw new EElGoogleDriveDataStorageError(129070, 129071, "invalid Range field format \"%s\"");

									long[] CurFragmentEnd0 = new long[1];
									boolean gotCurFragmentEnd = SBStrUtils.tryStrToInt64(SBStrUtils.stringSubstring(Range, p + 1), CurFragmentEnd0);
									long CurFragmentEnd = CurFragmentEnd0[0];
									if (!gotCurFragmentEnd)
									{
										throw new EElGoogleDriveDataStorageError(129070, 129071, "invalid integer in Range field \"%s\"");
									}

									// The Range header reports the last byte stored (inclusive);
									// adding one makes it an exclusive end comparable with
									// FragmentEnd. Example: "bytes=0-262143" gives 262144.
									CurFragmentEnd++;

									// The server's committed end can fall short of what was sent;
									// shrink this fragment to what was accepted so the next chunk
									// resends the rest from CurFragmentEnd.
									if (FragmentEnd != CurFragmentEnd)
									{
										FragmentSize = CurFragmentEnd - FragmentStart;
									}

									// Size counts bytes still to send; FragmentStart moves to the
									// first byte the server has not stored.
									Size -= FragmentSize;
									FragmentStart = CurFragmentEnd;
								}
							}
							finally
							{
								Object[] FragmentRef = {Fragment};
								SBUtils.freeAndNil(FragmentRef);
								Fragment = (TElProxyStream)FragmentRef[0];
							}
						}
					}
				}
				finally
				{
					Object[] SourceRef = {Source};
					SBUtils.freeAndNil(SourceRef);
					Source = (TElProxyStream)SourceRef[0];
					SBUtils.releaseString(new String[]{UploadUrl});

					FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
					FHttpClient.getRequestParameters().setContentRangeStart(0);
					FHttpClient.getRequestParameters().setContentRangeEnd(0);
					FHttpClient.getRequestParameters().setContentRangeFullSize(0);
					FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);

				}

				// A successful upload returns the file's JSON, which refreshes Obj; an empty body
				// is treated as a failure.
				if (SBStreams.streamSize(FHttpOutput) != 0)
				{
					TElJsonObject JO = parseServerResponse();
					try
					{
						((TElGoogleDriveFile)Obj).load(JO, true);
					}
					finally
					{
						Object[] JORef = {JO};
						SBUtils.freeAndNil(JORef);
						JO = (TElJsonObject)JORef[0];
					}
				}
				else
				{
					throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
				}

				dsFinishOperation(TSBDataStorageOperation.dsoWrite);

			}
		}

	}

}
