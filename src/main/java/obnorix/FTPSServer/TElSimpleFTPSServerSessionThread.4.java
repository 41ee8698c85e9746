package obnorix.FTPSServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLServer.TElSimpleSSLServerConnectionInfo;

/**
 * Serves one client session: the TElFTPSServer callbacks are routed here to the control and data
 * sockets and to the file adapter or the read/write events.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread
{
	/**
	 * Holds the tick count cut to int. It is refreshed only when bytes actually arrive on the
	 * control or data channel.
	 */
	protected int FLastActivityTime;
	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
	protected TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();
	protected TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();
	protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
	protected TElSimpleFTPSServer FOwner;
	protected TElSocket FSocket;
	protected TElSocket FDataSocket;
	protected TElSocket FDataListeningSocket;
	// 2 - file data goes through the OnReadFile/OnWriteFile events instead of the file system adapter
	protected int FFileAction;
	protected TObject FOpenedFile;
	protected byte[] FCmdSpool;
	protected byte[] FDataSpool;
	protected int FDataSpoolLen;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected boolean FReleaseFileSystemAdapter;
	protected String FRemoteAddress;
	protected int FRemotePort;
	protected String FControlChannelLog;
	protected TElClientSocketBinding FLocalBinding;
	protected TElFTPSServer FFTPSServer;
	protected TElMemoryCertStorage FClientChain;
	protected boolean FCmdReceived;
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	protected void cleanup()
	{
		// Connections are closed before the objects behind them are freed. The file system adapter
		// is freed only when this session owns it.
		if (getDataConnectionOpened())
			closeDataConnection();
		if (FFTPSServer.getActive())
			FFTPSServer.close();
		if (FReleaseFileSystemAdapter)
		{
			// Each field goes through a one-element holder so that freeAndNil can clear the
			// reference, which is then written back to the field.
			Object[] tempObj_0 = new Object[]{FFileSystemAdapter};
			SBUtils.freeAndNil(tempObj_0);
			FFileSystemAdapter = (TElCustomFileSystemAdapter) tempObj_0[0];
		}
		Object[] tempObj_1 = new Object[]{FLocalBinding};
		SBUtils.freeAndNil(tempObj_1);
		FLocalBinding = (TElClientSocketBinding) tempObj_1[0];
		Object[] tempObj_2 = new Object[]{FFTPSServer};
		SBUtils.freeAndNil(tempObj_2);
		FFTPSServer = (TElFTPSServer) tempObj_2[0];
		Object[] tempObj_3 = new Object[]{FSocket};
		SBUtils.freeAndNil(tempObj_3);
		FSocket = (TElSocket) tempObj_3[0];
		Object[] tempObj_4 = new Object[]{FClientChain};
		SBUtils.freeAndNil(tempObj_4);
		FClientChain = (TElMemoryCertStorage) tempObj_4[0];
	}

	/**
	 * Address and port are always filled in. SSL details come only while FFTPSServer exists, and
	 * isData picks the data channel over the control channel.
	 */
	public final void getConnectionInfo(boolean isData, TElSimpleSSLServerConnectionInfo connectionInfo, TElMemoryCertStorage certificateChain)
	{
		connectionInfo.setAddress(FRemoteAddress);
		connectionInfo.setPort(FRemotePort);
		if (FFTPSServer != null)
		{
			if (!isData) 
				connectionInfo.getConnectionInfo().assign(FFTPSServer.getControlChannelSSLConnectionInfo());
			else
				connectionInfo.getConnectionInfo().assign(FFTPSServer.getDataChannelSSLConnectionInfo());
		}
		if (certificateChain != null)
			FClientChain.exportTo(certificateChain);
	}

	/**
	 * Returns true and sets error 103443 when the owner is read-only. Otherwise error is left
	 * untouched.
	 */
	protected final boolean checkReadOnly(TSBInteger error)
	{
		boolean result;
		result = FOwner.getReadOnly();
		if (result)
			TSBInteger.assign(103443).fpcDeepCopy(error);
		return result;
	}

	protected final void setLocalBinding(TElClientSocketBinding value)
	{
		// Copies the settings into the existing binding object instead of replacing the reference,
		// so the object freed in cleanup stays the one created for this session.
		FLocalBinding.assign(value);
	}

	protected final void handleFTPSServerCommandUnhandled(TObject sender, String command, String parameters, TSBBoolean stop)
	{
		if (FOnCommandUnhandled.method.code != null)
			 FOnCommandUnhandled.invoke(this, command, parameters, stop);
	}

	protected final void handleFTPSServerCmdReceive(TObject sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		// Nothing is read unless the socket state is 4 and canReceive(0) holds, so this callback
		// reports zero bytes instead of reading.
		if (FSocket.getState() != 4 || !FSocket.canReceive(0))
			TSBInteger.assign(0).fpcDeepCopy(written);
		else
		{
			byte[][] bufferRef = new byte[1][];
        	system.fpc_initialize_array_dynarr(bufferRef,0);
			bufferRef[0] = buffer;
			int[] receivedRef = new int[]{0};
			int NETResult = FSocket.receive(bufferRef, maxSize, receivedRef);
			buffer = bufferRef[0];
			int received = receivedRef[0];
			if (NETResult != 0)
				throw new EElSimpleFTPSServerError("Control channel transfer error");
			// Zero bytes received closes the FTPS session. A negative count is passed on
			// unchanged, and only a positive count refreshes the activity time.
			if (received <= 0) 
			{
				if (received == 0)
					FFTPSServer.close();
			}
			else
				FLastActivityTime = (int)SBDateUtils.getTickCount();
			TSBInteger.assign(received).fpcDeepCopy(written);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", buffer, 0, maxSize);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", "" + ("MaxSize: " + SBStrUtils.intToStr(maxSize)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", "" + ("Written: " + SBStrUtils.intToStr(written.value)));
		}
	}

	protected final void handleFTPSServerCmdSend(TObject sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", buffer, 0, (buffer != null) ? buffer.length : 0);
		}
		// The command spool grows by exactly the buffer length on each call, and each reply is
		// appended after what is already queued.
		int len = (FCmdSpool != null) ? FCmdSpool.length : 0;
		FCmdSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCmdSpool, new byte[len + ((buffer != null) ? buffer.length : 0)], false, true);
		SBBufferUtils.sbMove(buffer, 0, FCmdSpool, len, (buffer != null) ? buffer.length : 0);
	}

	protected final void handleFTPSServerDataReceive(TObject sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		// In passive mode the data connection is opened here, on the first read after the
		// listening socket exists.
		if (FFTPSServer.getPassiveMode() && (FDataListeningSocket != null) && (FDataSocket == null))
			openDataConnection();
		if (FDataSocket == null)
			TSBInteger.assign(0).fpcDeepCopy(written);
		else
		if (FDataSocket.getState() != 4 || !FDataSocket.canReceive(0))
			TSBInteger.assign(0).fpcDeepCopy(written);
		else
		{
			int NETResult = FDataSocket.receive(buffer, maxSize, written);
			if (NETResult != 0)
				throw new EElSimpleFTPSServerError("Data channel transfer error");
		else
		if (TSBInteger.greater(written, 0))
			FLastActivityTime = (int)SBDateUtils.getTickCount();
		else
		if (TSBInteger.equal(written, 0))
			FFTPSServer.closeDataConnection();
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", buffer, 0, maxSize);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", "" + ("MaxSize: " + SBStrUtils.intToStr(maxSize)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", "" + ("Written: " + SBStrUtils.intToStr(written.value)));
		}
	}

	protected final void handleFTPSServerDataSend(TObject sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", buffer, 0, (buffer != null) ? buffer.length : 0);
		}
		int totalNSize = FDataSpoolLen + ((buffer != null) ? buffer.length : 0);
		int spoolSize = (FDataSpool != null) ? FDataSpool.length : 0;
		// The spool grows only when needed and by at least 16384 bytes. Example: with 1000 bytes
		// spooled, a 500-byte buffer and a 1024-byte spool, 1500 > 1024, so the new size is
		// max(1500, 17408) = 17408.
		if (spoolSize < totalNSize)
			FDataSpool = (byte[]) system.fpc_setlength_dynarr_generic(FDataSpool, new byte[(int)SBUtils.max((long) totalNSize, spoolSize + 16384)], false, true);
		SBBufferUtils.sbMove(buffer, 0, FDataSpool, FDataSpoolLen, (buffer != null) ? buffer.length : 0);
		// FDataSpoolLen, not FDataSpool.length, marks the end of the pending data. The array may
		// be larger.
		FDataSpoolLen = totalNSize;
	}

	protected final void handleFTPSServerTransferDataNeeded(TObject sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		TSBInteger readResult = new TSBInteger();
		if (FOpenedFile == null)
			TSBInteger.assign(0).fpcDeepCopy(written);
		else
		{
			TSBInteger.assign(0).fpcDeepCopy(readResult);
			if (FFileAction != 2)
			{
				// Back-pressure: once 262144 bytes (256 KiB) wait in the data spool, the file is
				// not read and zero bytes are reported until the spool drains.
				if (FDataSpoolLen >= 262144)
					TSBInteger.assign(0).fpcDeepCopy(written);
				else
				{
			TSBInteger.assign(FFileSystemAdapter.fileRead(FOpenedFile, buffer, 0, maxSize, (readResult))).fpcDeepCopy(written);
			if (TSBInteger.not_equal(readResult, 0))
				throw new EElSimpleFTPSServerError(TSBInteger.assign(readResult), "Read operation failed due to error %d", TSBInteger.assign(readResult));
		else
			if (FFileSystemAdapter.fileGetSize(FOpenedFile) == FFileSystemAdapter.fileGetPosition(FOpenedFile))
				FFTPSServer.transferDataFinished();
				}
			}
			else
			{
				// Event mode without an OnReadFile handler fails with error 103474. With a
				// handler, the transfer ends when the handler writes zero bytes.
				if (FOnReadFile.method.code == null)
				TSBInteger.assign(103474).fpcDeepCopy(readResult);
			else
				FOnReadFile.invoke(this, buffer, maxSize, written, (readResult));
			if (TSBInteger.not_equal(readResult, 0))
			throw new EElSimpleFTPSServerError(TSBInteger.assign(readResult), "Read operation failed due to error %d", TSBInteger.assign(readResult));
			else
			if (TSBInteger.equal(written, 0))
				FFTPSServer.transferDataFinished();
			}
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", buffer, 0, maxSize);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", "" + ("MaxSize: " + SBStrUtils.intToStr(maxSize)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", "" + ("Written: " + SBStrUtils.intToStr(written.value)));
		}
	}

	protected final void handleFTPSServerTransferDataAvailable(TObject sender, byte[] buffer)
	{
		TSBInteger writeResult = new TSBInteger();
		// With no open file, incoming data is neither written nor dumped.
		if (FOpenedFile != null)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataAvailable", "Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataAvailable", buffer, 0, (buffer != null) ? buffer.length : 0);
			}
			TSBInteger.assign(0).fpcDeepCopy(writeResult);
			if (FFileAction != 2)
			{
				FFileSystemAdapter.fileWrite(FOpenedFile, buffer, 0, (buffer != null) ? buffer.length : 0, (writeResult));
				if (TSBInteger.not_equal(writeResult, 0))
					throw new EElSimpleFTPSServerError(TSBInteger.assign(writeResult), "Write operation failed due to error %d", TSBInteger.assign(writeResult));
			}
		else
		{
			// Uploads in event mode without an OnWriteFile handler fail with error 103474 rather
			// than dropping the data.
			if (FOnWriteFile.method.code == null)
				TSBInteger.assign(103474).fpcDeepCopy(writeResult);
			else
				FOnWriteFile.invoke(this, buffer, (writeResult));
			if (TSBInteger.not_equal(writeResult, 0))
			throw new EElSimpleFTPSServerError(TSBInteger.assign(writeResult), "Write operation failed due to error %d", TSBInteger.assign(writeResult));
			}
		}
	}

	protected final void handleFTPSServerCommandReceived(TObject sender, String command, String parameters, TSBBoolean stop)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServerSessionThread", "HandleFTPSServerCommandReceived", "" + ("Input: " + "" + command + " " + parameters));
		FCmdReceived = true;
		// Only the command word goes into the log, prefixed with "<<<" and ended with CRLF.
		// Parameters are not logged.
		FControlChannelLog = "" + (FControlChannelLog != null ? FControlChannelLog : "") + "<<<" + "" + command + "\r\n";
		if (FOnCommandReceived.method.code != null)
			 FOnCommandReceived.invoke(this, command, parameters, stop);
	}

}
