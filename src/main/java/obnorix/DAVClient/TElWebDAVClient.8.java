package obnorix.DAVClient;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBSeekOrigin;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.HTTPClient.TSBHTTPDynamicDataNeededEvent;
import obnorix.HTTPClient.TSBHTTPRedirectionEvent;

public class TElWebDAVClient extends TSBBaseObject 
{

	// Public methods
	public final TElWebDAVLock lock(String url, String owner, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, int timeout)
	{
		
		// The owner argument wins when it is non-empty; otherwise the client-wide FOwner is sent
		// with the LOCK request.
		String o = null;
		String token = null;
		int code = 0;
		TElMemoryStream response = null;
		
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		if (!SBStrUtils.stringIsEmpty(owner))
		{
			o = owner;
		}
		else
		{
			o = FOwner;
		}
		
		response = new TElMemoryStream();
		
		try
		{
			FHTTPSWebDAVClient.setOutputStream(response);
			code = FHTTPSWebDAVClient.lock(urlEncodeInt(url), SBStrUtils.EmptyString, o, scope, depth, timeout);
			if (!SBWebDAVClient.httpSuccess(code))
			{
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
			
			// The Lock-Token response header is preferred; the body is only parsed when that
			// header is missing or empty.
			token = FHTTPSWebDAVClient.getHeaderByName(FHTTPSWebDAVClient.getResponseHeaders(), "Lock-Token");
			if (SBStrUtils.stringIsEmpty(token))
			{
				// The HTTP client has just written the body into this stream, so it must be
				// rewound before the token can be parsed from the XML.
				response.setPosition(0);
				token = TElWebDAVLock.readTokenFromXML(response);
			}
			
			return new TElWebDAVLock(url, o, scope, depth, timeout, token);
		}
		finally
		{
			Object[] freed = {response};
			SBUtils.freeAndNil(freed);
			response = (TElMemoryStream)freed[0];
		}
	}
	
	public final TElWebDAVLock lock(TElWebDAVStorageObject obj, String owner, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, int timeout)
	{
		// An object that supports neither exclusive nor shared locks gets null back and no request
		// is sent.
		if ((!obj.getSupportsExclusiveLock()) && (!obj.getSupportsSharedLock()))
		{
			return null;
		}
		else
		{
			return lock(obj.getFullURL(), owner, scope, depth, timeout);
		}
	}
	
	public final void unlock(String url, TElWebDAVLock lock)
	{
		unlock(url, lock, null);
	}
	
	public final void unlock(String url, TElWebDAVLock lock, TElWebDAVErrorList errors)
	{
		
		int code = 0;
		TElWebDAVMultistatusResponse response = null;
		TElMemoryStream responseStream = null;
		
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		responseStream = new TElMemoryStream();
		
		try
		{
			FHTTPSWebDAVClient.setOutputStream(responseStream);
			code = FHTTPSWebDAVClient.unlock(urlEncodeInt(url), lock.toString());
			// Rewound so the multistatus parser reads the body from its start.
			responseStream.setPosition(0);
			// A 207 reply is only parsed when the caller passed an error list. In that branch the
			// lock object is never marked unlocked, even if every resource was released.
			if ((code == 207) && (errors != null))
			{
				response = new TElWebDAVMultistatusResponse();
				response.loadFromStream(responseStream);
				try
				{
					int iteratorCounter = -1;
					int iteratorMax = response.getCount() - 1;
					// An empty multistatus adds nothing; the guard keeps the do-while from reading
					// index 0.
					if (iteratorMax >= 0)
					{
						do
						{
							iteratorCounter++;
							errors.add(new TElWebDAVErrorResponse(response.getResponse(iteratorCounter)));
						} while (iteratorMax != iteratorCounter);
					}
				}
				finally
				{
					Object[] freed = {response};
					SBUtils.freeAndNil(freed);
					response = (TElWebDAVMultistatusResponse)freed[0];
				}
			}
			else
			{
				// Only a 204 reply marks the local lock object as released. Other success codes
				// leave its state unchanged.
				if (code == 204)
				{
					lock.unlock();
				}
			}
			
			// The status is checked after any 207 errors have been collected, so the list is
			// already filled when the exception is thrown.
			if (!SBWebDAVClient.httpSuccess(code))
			{
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		}
		finally
		{
			Object[] freed = {responseStream};
			SBUtils.freeAndNil(freed);
			responseStream = (TElMemoryStream)freed[0];
		}
	}
	
	public final void refreshLock(String url, TElWebDAVLock lock)
	{
		
		int code = 0;
		
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		TElMemoryStream response = new TElMemoryStream();
		try
		{
			FHTTPSWebDAVClient.setOutputStream(response);
			// A refresh reuses LOCK with the lock's If header and an empty owner. Scope, depth and
			// timeout are passed as fixed values, and the response body is discarded.
			code = FHTTPSWebDAVClient.lock(urlEncodeInt(url), lock.getToIfHeader(), "", TSBWebDAVLockScope.wlsExclusive, TSBWebDAVDepth.wddInfinity, 0);
			if (!SBWebDAVClient.httpSuccess(code))
			{
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
			
		}
		finally
		{
			Object[] freed = {response};
			SBUtils.freeAndNil(freed);
			response = (TElMemoryStream)freed[0];
		}
	}
	
	public final void downloadFile(String url, String filePath)
	{
		downloadFile(url, filePath, TSBFileTransferMode.ftmOverwrite);
	}
	
	public final void downloadFile(String url, String filePath, TSBFileTransferMode mode)
	{
		downloadFile(url, filePath, mode, -1);
	}
	
	public final void downloadFile(String url, String filePath, TSBFileTransferMode mode, long resumeOffset)
	{
		
		TElStream stream = null;
		TElCustomFileSystemAdapter adapter = null;
		int res = 0;
		TElVFSOutputFileStream vfsStream = new TElVFSOutputFileStream();
		
		adapter = currentFSAdapter();
		
		// mode 1 skips an existing local file
		if ((mode.fpcOrdinal() == 1) && (adapter.fileExists(filePath)))
		{
			// no download required
			return;
		}
		else if (((mode.fpcOrdinal() != 2) && (mode.fpcOrdinal() != 3)) || (!adapter.fileExists(filePath)))
		{
			// create a new local file
			res = adapter.getFileStream(filePath, 4, TSBFileShareMode.ssmDenyWrite, vfsStream);
			stream = vfsStream.Stream;
			if (res != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterError(res, filePath);
			}
			
		}
		else if (mode.fpcOrdinal() == 3)
		{
			// resume: open the existing local file for appending
			res = adapter.getFileStream(filePath, 10, TSBFileShareMode.ssmDenyWrite, vfsStream);
			stream = vfsStream.Stream;
			if (res != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterError(res, filePath);
			}
			
			// The local file must hold at least resumeOffset bytes. The stream is freed here
			// because the try/finally below has not started yet.
			if ((resumeOffset != -1) && (adapter.fileGetSize(stream) < resumeOffset))
			{
				Object[] freed = {stream};
				SBUtils.freeAndNil(freed);
				stream = (TElStream)freed[0];
				throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)resumeOffset);
			}
		}
		else
		{
			// append: open the existing local file for appending
			res = adapter.getFileStream(filePath, 10, TSBFileShareMode.ssmDenyWrite, vfsStream);
			stream = vfsStream.Stream;
			if (res != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterError(res, filePath);
			}
		}
		
		try
		{
			// The mode and offset are passed on, so downloadStream positions the stream and builds
			// any Range header itself.
			downloadStream(url, stream, mode, resumeOffset);
		}
		finally
		{
			Object[] freed = {stream};
			SBUtils.freeAndNil(freed);
			stream = (TElStream)freed[0];
		}
	}
	
	public final void downloadStream(String url, TElStream stream, TSBFileTransferMode mode)
	{
		downloadStream(url, stream, mode, -1);
	}
	
	public final void downloadStream(String url, TElStream stream, TSBFileTransferMode mode, long resumeOffset)
	{
		
		int code = 0;
		long startOffset = 0;
		long fileSize = 0;
		
		// advance the tick counter unless getTimeLen() reports exactly 1
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
		{
			SBWebDAVClient.tickCounter();
		}
		
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		// init current stream position
		// for append and resume modes
		if (mode.fpcOrdinal() == 2)
		{
			// Append always writes after the current end of the local stream.
			stream.seek(0, TSBSeekOrigin.soFromEnd);
		}
		else if (mode.fpcOrdinal() == 3)
		{
			// Resume needs the server size to build the Range end, and fails if it is unknown
			// (-1).
			fileSize = getFileSize(url);
			if (fileSize == -1)
			{
				throw new EElWebDAVClientError(178437, "Can not read file size");
			}
			
			// -1 means resume from the end of the local data. For example, 100 local bytes give
			// startOffset 100.
			if (resumeOffset == -1)
			{
				startOffset = SBStreams.streamSize(stream);
			}
			else
			{
				startOffset = resumeOffset;
			}
			
			if (stream.getLength() < startOffset)
			{
				throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)startOffset);
			}
			
			if (resumeOffset == -1)
			{
				stream.seek(0, TSBSeekOrigin.soFromEnd);
			}
			else
			{
				// With an explicit offset, local bytes after that offset are overwritten by the
				// downloaded data.
				stream.seek(resumeOffset, TSBSeekOrigin.soFromBeginning);
			}
		}
		
		FHTTPSWebDAVClient.setOutputStream(stream);
		
		// build HTTP range
		// header (if needed)
		if (mode.fpcOrdinal() == 3)
		{
			// An offset of 0 sends no Range header, so the whole file is requested. For example,
			// startOffset 100 and a server size of 250 give "Range: bytes=100-249".
			if (startOffset > 0)
			{
				TElStringList customHeaders = FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
				customHeaders.add(SBStrUtils.EmptyString + "Range: bytes=" + SBStrUtils.intToStr(startOffset) + "-" + SBStrUtils.intToStr(fileSize - 1));
			}
		}
		
		try
		{
			code = FHTTPSWebDAVClient.get(urlEncodeInt(url));
		}
		finally
		{
			// All custom headers are cleared, not just Range, so a Range header never carries over
			// into later requests on the shared HTTP client.
			FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
		}
		
		if (!SBWebDAVClient.httpSuccess(code))
		{
			throw new EElWebDAVClientError(178441, code, "HTTP error", code);
		}
	}
	
	public final void uploadFile(String filePath, String url, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		uploadFile(filePath, url, TSBFileTransferMode.ftmOverwrite, -1, locks, errors);
	}
	
	public final void uploadFile(String filePath, String url, TSBFileTransferMode mode, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		uploadFile(filePath, url, mode, -1, locks, errors);
	}
	
	public final void uploadFile(String filePath, String url, TSBFileTransferMode mode, long resumeOffset, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		
		TElStream stream = null;
		TElCustomFileSystemAdapter adapter = null;
		int res = 0;
		TElVFSOutputFileStream vfsStream = new TElVFSOutputFileStream();
		
		adapter = currentFSAdapter();
		
		// open the local file for reading
		res = adapter.getFileStream(filePath, 1, TSBFileShareMode.ssmDenyWrite, vfsStream);
		stream = vfsStream.Stream;
		if (res != 0)
		{
			SBCustomFSAdapter.raiseVFSAdapterError(res, filePath);
		}
		
		try
		{
			uploadStream(stream, url, mode, resumeOffset, locks, errors);
		}
		finally
		{
			Object[] freed = {stream};
			SBUtils.freeAndNil(freed);
			stream = (TElStream)freed[0];
		}
	}
	
	public final void uploadStream(TElStream stream, String url, TSBFileTransferMode mode, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		uploadStream(stream, url, mode, -1, locks, errors);
	}
	
	public final void uploadStream(TElStream stream, String url, TSBFileTransferMode mode, long resumeOffset, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		
		boolean reqSent = false;
		int code = 0;
		long fileSize = 0;
		
		String locksHeader = null;
		TElMemoryStream response = null;
		TElWebDAVMultistatusResponse multistatus = null;
		
		// advance the tick counter unless getTimeLen() reports exactly 1
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
		{
			SBWebDAVClient.tickCounter();
		}
		
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		if (locks == null)
		{
			// With no locks an empty If header is passed to PUT.
			locksHeader = SBStrUtils.EmptyString;
		}
		else
		{
			locksHeader = locks.getToIfHeader();
		}
		
		reqSent = true;
		
		if ((mode.fpcOrdinal() == 1) || (mode.fpcOrdinal() == 2) || (mode.fpcOrdinal() == 3))
		{
			try
			{
				// try to get file size
				fileSize = getFileSize(url);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
				fileSize = -1;
			}
			
			if (fileSize != -1)
			{
				if (mode.fpcOrdinal() == 1)
				{
					// skip: the file already exists on the server
					reqSent = false;
					// Skip mode sends nothing when the server already has the file.
					resumeOffset = 0;
				}
				else if (mode.fpcOrdinal() == 2)
				{
					// append after the data already on the server
					reqSent = true;
					// Append sends the whole local stream after the server data. For example, 1000
					// server bytes and 300 local bytes give the Content-Range 1000-1299.
					resumeOffset = fileSize;
				}
				else
				{
					// Resume uploads only when the local stream is longer than the server copy.
					// The offset may not exceed the server size, and the local stream is
					// positioned there.
					reqSent = (stream.getLength() > fileSize);
					if (resumeOffset == -1)
					{
						resumeOffset = fileSize;
					}
					
					if (fileSize < resumeOffset)
					{
						throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)resumeOffset);
					}
					
					if (resumeOffset != 0)
					{
						stream.setPosition(resumeOffset);
					}
				}
			}
			else
			{
				// A missing server file means a full upload from offset 0, whatever the mode.
				resumeOffset = 0;
			}
		}
		else
		{
			resumeOffset = 0;
		}
		
		if (reqSent)
		{
			// Content-Range is set only for a positive offset; offset 0 sends the body without a
			// range.
			if (resumeOffset > 0)
			{
				if (mode.fpcOrdinal() == 2)
				{
					FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(resumeOffset);
					FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(resumeOffset + SBStreams.streamSize(stream) - 1);
				}
				else if (mode.fpcOrdinal() == 3)
				{
					FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(resumeOffset);
					long position = stream.getPosition();
					// The remaining bytes are counted from the current position. For example, 1500
					// local bytes and resume at 1000 give the range 1000-1499.
					FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(resumeOffset + SBStreams.streamSize(stream) - position - 1);
				}
			}
			
			response = new TElMemoryStream();
			try
			{
				FHTTPSWebDAVClient.setOutputStream(response);
				code = FHTTPSWebDAVClient.put(urlEncodeInt(url), stream, false, locksHeader);
				response.setPosition(0);
				if (!SBWebDAVClient.httpSuccess(code))
				{
					throw new EElWebDAVClientError(178441, code, "HTTP error", code);
				}
				
				// The error list is only filled after the status has passed the success check.
				if ((code == 207) && (errors != null))
				{
					multistatus = new TElWebDAVMultistatusResponse();
					try
					{
						multistatus.loadFromStream(response);
						int iteratorCounter = -1;
						int iteratorMax = multistatus.getCount() - 1;
						if (iteratorMax >= 0)
						{
							do
							{
								iteratorCounter++;
								errors.add(new TElWebDAVErrorResponse(multistatus.getResponse(iteratorCounter)));
							} while (iteratorMax != iteratorCounter);
						}
					}
					finally
					{
						Object[] freed = {multistatus};
						SBUtils.freeAndNil(freed);
						multistatus = (TElWebDAVMultistatusResponse)freed[0];
					}
				}
			}
			finally
			{
				Object[] freed = {response};
				SBUtils.freeAndNil(freed);
				response = (TElMemoryStream)freed[0];
				// The range fields are reset to -1 so they do not apply to the next request on the
				// shared HTTP client.
				FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1);
				FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1);
				FHTTPSWebDAVClient.getRequestParameters().setContentRangeFullSize(-1);
			}
		}
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}

	protected final TElCustomFileSystemAdapter currentFSAdapter()
	{
		// An adapter set by the caller takes precedence over the disk adapter created at
		// construction.
		if (FFileSystemAdapter != null)
		{
			return FFileSystemAdapter;
		}
		else
		{
			return FDefaultFSAdapter;
		}
	}

	public TElStringList getAddressBookURLs()
	{
		return FAddressBookURLs;
	}

	public boolean getAllowHashSignInURL()
	{
		return FAllowHashSignInURL;
	}

	public boolean getAuthenticated()
	{
		return FAuthenticated;
	}

	public String getBaseURL()
	{
		return FBaseURL;
	}

	public TElWebDAVPrincipal getCurrentUserPrincipal()
	{
		return FCurrentUserPrincipal;
	}

	public boolean getEncodeURL()
	{
		return FEncodeURL;
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	public TElHTTPSWebDAVClient getHTTPSWebDAVClient()
	{
		return FHTTPSWebDAVClient;
	}

	public boolean getIncludeBackLinks()
	{
		return FIncludeBackLinks;
	}

	public String getLastListedURL()
	{
		return FLastListedURL;
	}

	public TSBDataEvent getOnData()
	{
		TSBDataEvent result = new TSBDataEvent();
		FOnData.fpcDeepCopy(result);
		return result;
	}

	public TSBHTTPDynamicDataNeededEvent getOnDynamicDataNeeded()
	{
		TSBHTTPDynamicDataNeededEvent result = new TSBHTTPDynamicDataNeededEvent();
		FOnDynamicDataNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBHTTPRedirectionEvent getOnRedirection()
	{
		TSBHTTPRedirectionEvent result = new TSBHTTPRedirectionEvent();
		FOnRedirection.fpcDeepCopy(result);
		return result;
	}

	public String getOwner()
	{
		return FOwner;
	}

	public short getSupportedClasses()
	{
		return FSupportedClasses;
	}

	public boolean getUseOptionsForExistenceCheck()
	{
		return FUseOptionsForExistenceCheck;
	}

	public void setAllowHashSignInURL(boolean value)
	{
		FAllowHashSignInURL = value;
	}

	public void setEncodeURL(boolean value)
	{
		FEncodeURL = value;
	}

	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		FFileSystemAdapter = value;
	}

	public void setIncludeBackLinks(boolean value)
	{
		FIncludeBackLinks = value;
	}

	public void setOnData(TSBDataEvent tSBDataEvent)
	{
		tSBDataEvent.fpcDeepCopy(FOnData);
	}

	public void setOnDynamicDataNeeded(TSBHTTPDynamicDataNeededEvent tSBHTTPDynamicDataNeededEvent)
	{
		tSBHTTPDynamicDataNeededEvent.fpcDeepCopy(FOnDynamicDataNeeded);
	}

	public void setOnRedirection(TSBHTTPRedirectionEvent tSBHTTPRedirectionEvent)
	{
		tSBHTTPRedirectionEvent.fpcDeepCopy(FOnRedirection);
	}

	public void setOwner(String value)
	{
		FOwner = value;
	}

	public void setUseOptionsForExistenceCheck(boolean value)
	{
		FUseOptionsForExistenceCheck = value;
	}

	protected TElCustomFileSystemAdapter FFileSystemAdapter;

	protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;

	protected short FSupportedClasses;

	protected TSBHTTPRedirectionEvent FOnRedirection;
	protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded;
	protected TSBDataEvent FOnData;

	protected String FBaseURL;
	protected String FOwner;
	protected String FLastListedURL;
	protected boolean FIncludeBackLinks;
	protected boolean FEncodeURL;
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	protected boolean FAuthenticated;
	protected TElWebDAVPrincipal FCurrentUserPrincipal;
	protected TElStringList FAddressBookURLs;
	protected boolean FAllowHashSignInURL;

	protected boolean FUseOptionsForExistenceCheck;

	{
		FOnRedirection = new TSBHTTPRedirectionEvent();
		FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();
		FOnData = new TSBDataEvent();
		FBaseURL = SBStrUtils.EmptyString;
		FOwner = SBStrUtils.EmptyString;
		FLastListedURL = SBStrUtils.EmptyString;
		FIncludeBackLinks = true;
		FEncodeURL = true;
		// The default disk adapter is used whenever FFileSystemAdapter is null.
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FAuthenticated = false;
		FCurrentUserPrincipal = null;
		FAddressBookURLs = new TElStringList();
		FAllowHashSignInURL = false;
		FUseOptionsForExistenceCheck = false;
	}

}
