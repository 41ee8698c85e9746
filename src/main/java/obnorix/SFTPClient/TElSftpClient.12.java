package obnorix.SFTPClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.SFTPCommon.TSBSftpTransferCompletedEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SSHClient.TElSSHClientTunnelConnection;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;

public class TElSftpClient extends TSBBaseObject  {
	/**
	 * Occurs if the SSH tunnel that the connection is passing through is established successfully.
	 *
	 */
	protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
	/**
	 * Occurs when a data packet is received.
	 *
	 */
	protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
	/**
	 * Occurs when a read or write operation is finished.
	 *
	 */
	protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
	/**
	 * Occurs when a file transfer proceeds.
	 *
	 */
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	/**
	 * Stores incoming packets until they can be processed.
	 *
	 */
	protected byte[] FInBuffer;
	/**
	 * FInBuffer buffer's index.
	 *
	 */
	protected int FInBufferIndex;
	protected byte[] FOutBuffer;
	/**
	 * Current packet ID counter.
	 *
	 */
	protected int FCurrentID;
	/**
	 * SSH tunnel connection that carries the SFTP traffic.
	 *
	 */
	protected TElSSHTunnelConnection FTunnelConnection;

	protected String FLastSyncComment;
	protected int FLastSyncError;
	protected long FReceivedSize;
	protected TElSftpOperation FSyncRequest;
	protected TElSftpOperation FSyncRequestComplete;
	protected boolean FSynchronousMode;
	/**
	 * If this is TRUE, we have already connected.
	 *
	 */
	protected boolean FActive;
	/**
	 * Contains information about running file transfers.
	 *
	 */
	protected ArrayList FTransfers;
	/**
	 * Indicates that this client works in legacy mode, and provides
	 * all data to the OnData event handler.
	 *
	 */
	protected boolean FSBB3Compatible;
	/**
	 * Spools received data before it is passed to the OnData event handler.
	 *
	 */
	protected byte[] FDataSpool;
	/**
	 * Local line ending convention (used for text transfer mode only).
	 *
	 */
	protected byte[] FLocalNewLineConvention;
	/**
	 * Line ending convention of the remote system
	 * (used for text transfer mode only).
	 *
	 */
	protected byte[] FNewLineConvention;
	protected final void sendExtended(byte[] extType, byte[] extData)
	{
		int prevID;
		byte[][]realData = new byte[1][];
		system.fpc_initialize_array_dynarr(realData, 0);
				realData[0] = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromDWordBE(FCurrentID), SBSSHUtils.writeString(extType, false));
		// The request body is written from offset 5, leaving the first five bytes of FOutBuffer
		// for the length and packet type that sendOnTransportLayer fills in.
		SBBufferUtils.sbMove(realData[0], 0, FOutBuffer, 5, realData[0]!=null?realData[0].length:(int)0);
		int realLen;
				if ((extData!=null?extData.length:(int)0) > 0)
		{
			SBBufferUtils.sbMove(extData, 0, FOutBuffer, 5 + (realData[0]!=null?realData[0].length:(int)0), extData!=null?extData.length:(int)0);
			// realLen counts only the request ID, the extension name and the extension data, not
			// the five header bytes.
			realLen = (realData[0]!=null?realData[0].length:(int)0) + (extData!=null?extData.length:(int)0);
		}
		else
		{
						realLen = realData[0]!=null?realData[0].length:(int)0;
		}
				SBUtils.releaseArray(realData);
		// The ID is saved before sending because sendOnTransportLayer advances FCurrentID; the
		// saved value is what locates the queued request afterwards.
		prevID = FCurrentID;
				sendOnTransportLayer(realLen, (byte)200 /*SSH_FXP_EXTENDED*/);
		TSBSftpRequestInfo si;
		TSBSftpRequestInfo[]si1;
		si1 = new TSBSftpRequestInfo[1];
		// The request queued by the send is taken out and pushed back with ExtType set, so the
		// reply handler can tell which extension the reply answers.
		popRequest(prevID, si1);
		si = si1[0];
										si.ExtType = SBUtils.stringOfBytes(extType);
		pushRequest(si);
	}
	/**
	 * Returns true while the pending synchronous request has not completed.
	 *
	 */
	protected final boolean intMessageLoop()
	{
		// The loop keeps running until the completion handler copies FSyncRequest into
		// FSyncRequestComplete.
		return FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal();
	}
	protected final void handleTunnelOpen(TObject Sender, TElSSHTunnelConnection TunnelConnection) throws ClassNotFoundException
	{
		// The cast fails with a ClassCastException unless a client-side tunnel connection is
		// passed in.
		FTunnelConnection = (TElSSHClientTunnelConnection)TunnelConnection;
                FTunnelConnection.setOnData(new TSSHDataEvent(this, "handleTunnelConnectionData", new Class[] {TObject.class,byte[].class}));
                FTunnelConnection.setOnExtendedData(new TSSHDataEvent(this, "handleTunnelConnectionExtendedData", new Class[] {TObject.class,byte[].class}));
                FTunnelConnection.setOnError(new TSSHErrorEvent(this, "handleTunnelConnectionError", new Class[] {TObject.class,int.class}));
                FTunnelConnection.setOnClose(new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", new Class[] {TObject.class,TSSHCloseType.class}));
		// In asynchronous mode openInternal runs the SFTP start-up and the connection is reported
		// there; in synchronous mode the client is marked active and OnOpenConnection fires at
		// once.
		if (!getSynchronousMode())
		{
			openInternal();
		}
		else
		{
			FActive = true;
			if(FOnOpenConnection.method.code != null)FOnOpenConnection.invoke(this);
		}
	}
	protected final void handleTunnelClose(TObject Sender, TElSSHTunnelConnection TunnelConnection)
	{
		doCloseConnection();
	}
	protected final void handleTunnelError(TObject Sender, int ErrorCode, TObject ErrorData)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}
	protected final void handleTunnelConnectionData(TObject Sender, byte[]Data)
	{
			int count = Data!=null?Data.length:0;
		int len = 0;
		len = FInBuffer!=null?FInBuffer.length:(int)0;
		// The buffer grows only when the free space after FInBufferIndex is too small, and then to
		// exactly FInBufferIndex plus count bytes, keeping the bytes already received.
		if (len - FInBufferIndex < count)
		{
			FInBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInBuffer, new byte[FInBufferIndex +  count], false, true);
		}
				SBBufferUtils.sbMove(Data, 0, FInBuffer, FInBufferIndex, count);
		FInBufferIndex += count;
				// analizeBuffer is expected to take out complete packets and adjust
				// FInBufferIndex, so partial packets stay buffered until more data arrives.
				analizeBuffer();
	}
	protected final void handleTunnelConnectionExtendedData(TObject Sender, byte[]Data)
	{
				// Extended (stderr) data is not added to FInBuffer; only pending input is analyzed
				// again.
				analizeBuffer();
	}
	protected final void handleTunnelConnectionClose(TObject Sender, TSSHCloseType CloseType)
	{
		doError(103, "Connection closed by lower level protocol");
		doCloseConnection();
	}
	protected final void handleTunnelConnectionError(TObject Sender, int ErrorCode)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}
	final void handleTransferManagerData(TObject TransferManager, byte[]Data)
	{
		int len;
       // Outside legacy mode each chunk goes straight to OnData; in legacy mode chunks pile up in
       // FDataSpool and are delivered in one piece when the transfer finishes.
       if (!FSBB3Compatible)
	       {
               if(FOnData.method.code != null)FOnData.invoke(this, Data);
	       }
       else
	       {
	           len = FDataSpool!=null?FDataSpool.length:(int)0;
	           SBBufferUtils.sbMove(Data, 0, FDataSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataSpool,
                       new byte[len + (Data!=null?Data.length:(int)0)], false, true), len, (Data!=null?Data.length:(int)0));
	       }
	}
	/**
	 * Appends a part of the buffer to the cache of the text handle that
	 * matches the given handle.
	 *
	 */
		public static final void appendToTextHandleCache(SBSftpAsciiDataNestedVars nestedVars, byte[]Handle, byte[]Buffer, int Source, int Count)
	{
		{
			int lastIndex = 0;
			int handleIndex;
			int handleCount;
						// Handles are matched by content, and only the first matching text handle
						// gets the data; if none matches, nothing is stored.
						handleCount = nestedVars.self.FTextHandles.getCount();
			
			lastIndex = handleCount - 1;
			if (lastIndex >= 0)
			{
				handleIndex = -1;
				for (;;)
				{
					handleIndex++;
					if (SBBufferUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Handle))
					{
						int len = 0;
						len = ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Cache!=null?((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Cache.length:(int)0;
						((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Cache = (byte[])system.fpc_setlength_dynarr_generic(((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Cache,
                            new byte[len + Count], false, true);
						SBBufferUtils.sbMove(Buffer, Source, ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Cache, len, Count);
						break;
					}
						// The loop stops after the last index, so an empty list is skipped by the
						// check above.
						if (lastIndex <= handleIndex)
					{
						break;
					}
				}
			}
		}
	}
	/**
	 * Handles incoming data in the ASCII mode.
	 *
	 */
	final void handleTransferManagerASCIIData(TObject transferManager, byte[]buffer)
	{
		SBSftpAsciiDataNestedVars nestedVars = new SBSftpAsciiDataNestedVars();
		nestedVars.self = this;
        appendToTextHandleCache(nestedVars, ((TElSftpTransferManager)transferManager).getHandle(), buffer, 0, buffer!=null?buffer.length:(int)0);
	}
	/**
	 * Sends a read request and returns its request ID.
	 *
	 */
		final int handleTransferManagerReadRequest(TObject transferManager, byte[]handle, long offset, int length)
	{
		int retVal = 0;
		int lastId;
{
		lastId = FCurrentID;
        sendRead(handle, offset, 0, length, 0);
		retVal = lastId;
}
				return retVal;
	}
	/**
	 * Sends a write request, converting line endings in text mode, and
	 * returns its request ID.
	 *
	 */
		final int handleTransferManagerWriteRequest(TObject transferManager, byte[]handle, byte[]buffer, int index, long offset, int count, boolean flush)
	{
		int retVal = 0;
		byte[]buf = new byte[0];
		byte[]naviCache = new byte[0];
{
		try
		{
		  int realOfs;
		  int[] cnt;
		  // Line endings are converted only in text mode and only when the remote and local
		  // conventions differ; otherwise the buffer is sent unchanged.
		  if (!((TElSftpTransferManager)transferManager).getTextMode() || SBBufferUtils.compareContent(FNewLineConvention, FLocalNewLineConvention))
		  {
			cnt = new int[] {0};
                  sendWrite(handle, offset, buffer, index, count, cnt);
			retVal = cnt[0];
		  }
		  else
		  {
			  byte[][]buf1;
			  byte[][]naviCache1;
			  buf1 = new byte[1][];
			  system.fpc_initialize_array_dynarr(buf1, 0);
						buf1[0] = buf;
			  naviCache1 = new byte[1][];
			  system.fpc_initialize_array_dynarr(naviCache1, 0);
						naviCache1[0] = naviCache;
              // convertNewLine uses the handle's cache to hold back input that cannot be converted
              // yet, such as a line ending split across two calls, and returns the leftover in
              // naviCache for the next write.
              convertNewLine(FLocalNewLineConvention, FNewLineConvention, getCacheForTextHandle(handle), buffer, index, count, buf1, naviCache1);
						buf = buf1[0];
						naviCache = naviCache1[0];
			setCacheForTextHandle(handle, naviCache);
			// After conversion the write position in the remote file no longer equals the caller's
			// offset, so the offset tracked for the handle is used and advanced by the converted
			// length.
			realOfs = (int)getRealOffsetForTextHandle(handle);
			cnt = new int[] {0};
                  sendWrite(handle, realOfs, buf, 0, buf!=null?buf.length:(int)0, cnt);
			retVal = cnt[0];
			// The tracked offset is kept as an int, so text-mode writes go wrong beyond 2 GB.
			setRealOffsetForTextHandle(handle, realOfs + (buf!=null?buf.length:(int)0));
		  }
		}
		finally
		{
			byte[][]buf2 = new byte[1][];
			system.fpc_initialize_array_dynarr(buf2, 0);
			buf2[0] = buf;
			SBUtils.releaseArray(buf2);
			byte[][]naviCache2 = new byte[1][];
			system.fpc_initialize_array_dynarr(naviCache2, 0);
			naviCache2[0] = naviCache;
			SBUtils.releaseArray(naviCache2);
		}
}
				return retVal;
	}
	/**
	 * Appends a part of the buffer to the decoded cache of the text handle
	 * that matches the given handle.
	 *
	 */
		public static final void appendToTextHandleDecodedCache(SBSftpFinishNestedVars nestedVars, byte[]Handle, byte[]Buffer, int Source, int Count)
	{
		{
			int lastIndex = 0;
			int handleIndex;
			int handleCount;
						handleCount = nestedVars.self.FTextHandles.getCount();
			
			lastIndex = handleCount - 1;
			if (lastIndex >= 0)
			{
				handleIndex = -1;
				for (;;)
				{
					handleIndex++;
					if (SBBufferUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).Handle))
					{
						int len = 0;
						len = ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).DecodedCache!=null?((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).DecodedCache.length:(int)0;
						((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).DecodedCache = (byte[])system.fpc_setlength_dynarr_generic(((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).DecodedCache,
                            new byte[len + Count], false, true);
						SBBufferUtils.sbMove(Buffer, Source, ((TSBSftpTextHandleInfo)nestedVars.self.FTextHandles.getItem(handleIndex)).DecodedCache, len, Count);
						break;
					}
						if (lastIndex <= handleIndex)
					{
						break;
					}
				}
			}
		}
	}
	final void handleTransferManagerFinish(TObject transferManager)
	{
		SBSftpFinishNestedVars nestedVars = new SBSftpFinishNestedVars();
		byte[]buf = new byte[0];
		byte[]naviCache = new byte[0];
		String errStr = "";
				TSBSftpTransferDirection dir = TSBSftpTransferDirection.tdDownload;
		boolean txtMode;
		int errorCode = 0;
		byte[]handle;
{
		try
		{
		  nestedVars.self = this;
// Every value needed later is read before the manager is freed, because transferManager is nil
// after freeAndNil.
nestedVars.self.FReceivedSize = ((TElSftpTransferManager)transferManager).getReceived();
		  dir = ((TElSftpTransferManager)transferManager).getDirection();
		  txtMode = ((TElSftpTransferManager)transferManager).getTextMode();
		  handle = ((TElSftpTransferManager)transferManager).getHandle();
		  errorCode = ((TElSftpTransferManager)transferManager).getLastError();
			errStr = ((TElSftpTransferManager)transferManager).getLastComment();
		  FTransfers.remove(transferManager);
		  Object[] managerRef = {transferManager};
		  SBUtils.freeAndNil(managerRef);
		  transferManager = (TObject)managerRef[0];
		  if (!nestedVars.self.FSBB3Compatible)
		  {
			// Direction ordinal 0 is a download: calling convertNewLine with no new input flushes
			// whatever is still in the handle cache.
			if (txtMode && dir.fpcOrdinal() == 0)
			{
				byte[][]buf1 = new byte[1][];
				system.fpc_initialize_array_dynarr(buf1, 0);
				buf1[0] = buf;
				byte[][]naviCache1 = new byte[1][];
				system.fpc_initialize_array_dynarr(naviCache1, 0);
				naviCache1[0] = naviCache;
				nestedVars.self.convertNewLine(nestedVars.self.FNewLineConvention, nestedVars.self.FLocalNewLineConvention, nestedVars.self.getCacheForTextHandle(handle), null, 0, 0, buf1, naviCache1);
				buf = buf1[0];
				naviCache = naviCache1[0];
				nestedVars.self.setCacheForTextHandle(handle, naviCache);
				// The flushed text is also kept in the decoded cache.
				appendToTextHandleDecodedCache(nestedVars, handle, buf, 0, buf!=null?buf.length:(int)0);
                       if(FOnData.method.code != null)FOnData.invoke(this, buf);
			}
			// Any error from the transfer is saved for synchronous callers to read back.
			if (errorCode != (int)0)
			{
				nestedVars.self.FLastSyncError = errorCode;
				nestedVars.self.FLastSyncComment = errStr;
			}
			if (!FSynchronousMode)
			{
                       if(FOnTransferCompleted.method.code != null)FOnTransferCompleted.invoke(this, (int)nestedVars.self.FReceivedSize);
			}
			else
			{
				// Setting the completion flag ends intMessageLoop for a synchronous caller.
				nestedVars.self.FSyncRequestComplete = nestedVars.self.FSyncRequest;
			}
		  }
		  else
		  {
			dataDelivery:
			{
				if (dir.fpcOrdinal() == 0)
				{
					if(FOnData.method.code != null)
					{
				            // In legacy binary mode the whole spooled download goes to OnData in
				            // one call and the text-mode conversion is skipped.
				            if (!txtMode)
				{
					FOnData.invoke(this, FDataSpool);
					break dataDelivery;
				}
				byte[][]buf1 = new byte[1][];
				system.fpc_initialize_array_dynarr(buf1, 0);
				buf1[0] = buf;
				byte[][]naviCache1 = new byte[1][];
				system.fpc_initialize_array_dynarr(naviCache1, 0);
				naviCache1[0] = naviCache;
				nestedVars.self.convertNewLine(nestedVars.self.FNewLineConvention, nestedVars.self.FLocalNewLineConvention, nestedVars.self.getCacheForTextHandle(handle), null, 0, 0, buf1, naviCache1);
				buf = buf1[0];
				naviCache = naviCache1[0];
				nestedVars.self.setCacheForTextHandle(handle, naviCache);
				if (FOnData.method.code != null)
				{
                               FOnData.invoke(this, buf);
				}
					}
				}
				else
				{
					// In legacy mode an upload (ordinal 1) reports success using the last
					// synchronous comment.
					if (dir.fpcOrdinal() == 1)
					{
                               doSuccess(FLastSyncComment);
					}
				}
			}
			if (nestedVars.self.FSynchronousMode)
			{
				nestedVars.self.FSyncRequestComplete = nestedVars.self.FSyncRequest;
			}
		  }
		}
		finally
		{
			byte[][]naviCache2 = new byte[1][];
			system.fpc_initialize_array_dynarr(naviCache2, 0);
			naviCache2[0] = naviCache;
			SBUtils.releaseArray(naviCache2);
			byte[][]buf2 = new byte[1][];
			system.fpc_initialize_array_dynarr(buf2, 0);
			buf2[0] = buf;
			SBUtils.releaseArray(buf2);
			String[]errStr1 = new String[1];
			system.fpc_initialize_array_unicodestring(errStr1, 0);
			errStr1[0] = errStr;
			SBUtils.releaseString(errStr1);
		}
}
	}
	final void handleTransferManagerProgress(TObject transferManager, long processed, long total, TSBBoolean cancel/*out*/)
	{
		if(FOnProgress.method.code == null)
		{
			// With no OnProgress handler the transfer is never cancelled.
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
		}
		else
		{
                FOnProgress.invoke(this, processed, total, cancel);
		}
	}
	final void clearTransfers()
	{
		{
			int lastIndex = 0;
			int i;
						// Each manager is stopped before being freed, and the list is emptied
						// afterwards so no freed manager stays in it.
						lastIndex = FTransfers.getCount() - 1;
			if (lastIndex >= 0)
			{
				i = -1;
				for (;;)
				{
					i++;
					((TElSftpTransferManager)FTransfers.getItem(i)).terminate();
					((TElSftpTransferManager)FTransfers.getItem(i)).Free();
						if (lastIndex <= i)
					{
						break;
					}
				}
			}
		}
		FTransfers.clear();
	}
}
