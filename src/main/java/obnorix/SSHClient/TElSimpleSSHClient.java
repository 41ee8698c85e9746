/*
 * Wraps an SSH client in a blocking, stream-style API. Callers open a session in subsystem,
 * command-list or shell mode, then send bytes or text and poll for what comes back. Data and
 * extended data arrive through callbacks hooked onto the tunnel's connection and are appended to
 * two growable buffers. receiveData drains those buffers, and the text helpers and the
 * command-execution loop are built on it. Every blocking wait repeatedly pumps doMessageLoop until
 * the connection or channel appears or FErrorCode or FTunnelErrorCode becomes non-zero; after each
 * wait those codes are turned into EElSimpleSSHClientError. executeCommand either opens a session
 * carrying the command or opens an extra command tunnel on an active session, gathers output until
 * idle timeout or close, then releases the tunnel and, unless timeouts are allowed, closes the
 * client.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.TElCommandSSHTunnel;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElInteractiveSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElShellSSHTunnel;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;
import obnorix.SSHCommon.TElTerminalInfo;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHCommandCompletedEvent;
import obnorix.SSHCommon.TSSHCommandExecutionEvent;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

public class TElSimpleSSHClient extends TElSSHBaseClient 
{
	/**
	 * Set by onTunnelOpen and cleared by onTunnelClose and open; while it is null, the send
	 * methods skip the write and getActive reports false for non-command tunnels.
	 */
	protected TElSSHTunnelConnection FConnection;
	/**
	 * Set to true at the start of receiveData and tested in that method's wait-loop condition.
	 */
	protected boolean FDataReceived;
	protected byte[]  FExtDataBuf;
	/**
	 * Counts the valid bytes at the front of FExtDataBuf; the array can be longer than this.
	 */
	protected int FExtDataLen;
	/**
	 * When non-empty, open chooses subsystem mode ahead of both command and shell mode.
	 */
	protected String  FSubsystem;
	protected TElTerminalInfo FTerminalInfo;
	/**
	 * Written by handleTunnelError and reset to 0 by open and prepareTunnel; the wait loops read
	 * it to decide whether to stop or raise.
	 */
	protected int FTunnelErrorCode;
	protected TSSHErrorEvent FOnTunnelError = new TSSHErrorEvent();
	protected TSSHCommandExecutionEvent FOnSendCommandRequest = new TSSHCommandExecutionEvent();
	protected TSSHCommandCompletedEvent FOnCommandCompleted = new TSSHCommandCompletedEvent();
	protected TElStringList FEnvironment = new TElStringList()/*owned*/;
	/**
	 * Entry 0 is what getCommand and setCommand read and write; a non-empty list makes open use
	 * command mode.
	 */
	protected TElStringList FCommands = new TElStringList()/*owned*/;
	protected boolean FRequestTerminal = true;
	protected int FExitStatus = 0;
	protected String  FExitSignal = "";
	protected String  FExitMessage = "";
	/**
	 * Starts at 1 and is overwritten from the connection each time extended data arrives.
	 */
	protected int FExtDataType = 1;
	/**
	 * When set, onTunnelOpen closes the local side of command and subsystem channels right after
	 * they open.
	 */
	protected boolean FSendCommandEOF = false;
	/**
	 * Chooses how long internalExecuteCommand sleeps between idle polling cycles.
	 */
	protected boolean FThrottleControl = true;
	protected boolean FRaiseExceptionOnCommandTimeout = false;
	protected boolean FRaiseExceptionOnTunnelFailure = false;
	/**
	 * When set, the send methods process any socket data already waiting after each write.
	 */
	protected boolean FCheckForIncomingDataOnSend = true;
	
	

	@Override
	protected boolean dataAreInBuffers() {
		// True while either buffer still holds unread bytes.
		return FDataLen > 0 || FExtDataLen > 0;
	}
	
	
	/**
	 * Registered as the tunnel's open handler by both open and prepareTunnel. Storing the
	 * connection here is what ends their wait loops. The handlers are bound by method name and
	 * parameter classes ("[B" is the JVM name of byte[]), so renaming onTunnelData,
	 * onTunnelExtData or doConnClosed breaks the binding.
	 */
	protected final void onTunnelOpen(TObject sender, TElSSHTunnelConnection connection) throws ClassNotFoundException {
		FConnection = (TElSSHClientTunnelConnection) connection;
		FConnection.setOnData(new TSSHDataEvent(this, "onTunnelData", new Class[] {TObject.class, Class.forName("[B")}));
		FConnection.setOnExtendedData(new TSSHDataEvent(this, "onTunnelExtData",new Class[] {TObject.class, Class.forName("[B")}));  
		FConnection.setOnClose(new TSSHChannelCloseEvent(this, "doConnClosed", new Class[]{TObject.class, TSSHCloseType.class}));
    	// Shell tunnels are excluded, so an interactive shell keeps its input open even when
    	// FSendCommandEOF is set.
    	if ((((FConnection.getTunnel() instanceof TElCommandSSHTunnel ) || (FConnection.getTunnel() instanceof TElSubsystemSSHTunnel )) )&&(FSendCommandEOF))
        {
            FConnection.closeLocal(false);
        }

      
	}
	
	protected final void handleTunnelError(TObject sender, int errorCode, TObject info) {
		// A zero code is stored as 705 so FTunnelErrorCode still becomes non-zero and the wait
		// loops see the failure; the handler receives the raw code, which can be 0.
		if (errorCode == 0)
            FTunnelErrorCode = 705;
        else
            FTunnelErrorCode = errorCode;
        // A null method code means no handler is assigned, so the event is skipped.
        if (FOnTunnelError.method.code != null) {
        	FOnTunnelError.invoke(this, errorCode);
		}
	}

	
	/**
	 * Appends a chunk to the standard-data buffer, growing it only when too small, and then only
	 * to the exact length needed. Example: with FDataLen 10 and a 10-byte array, 6 incoming bytes
	 * resize it to 16, are copied at index 10, and FDataLen becomes 16.
	 */
	protected final void onTunnelData(TObject sender, byte[] data) {
		if (SBDumper.Dumper!= null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "OnTunnelData", "Tunnel data received (" + SBStrUtils.intToStr(data != null ? data.length : 0)  + " bytes)");
			// An empty or null chunk returns before the buffer is touched.
			if ((( data != null ? data.length : 0)  == 0) || (( data != null ? data.length : 0)  == 0))
        return;

    if (FDataBuf == null || FDataLen + ( data != null ? data.length : 0)  > ( FDataBuf != null ? FDataBuf.length : 0) )
        FDataBuf = (byte[]) system.fpc_setlength_dynarr_generic(FDataBuf, new byte[FDataLen + ( data != null ? data.length : 0) ], false, true);
    SBBufferUtils.sbMove(data, 0, FDataBuf, FDataLen, ( data != null ? data.length : 0) );
    FDataLen += ( data != null ? data.length : 0) ;		
	}
	
	/**
	 * Same append logic as onTunnelData, but aimed at the extended buffer and with no early return
	 * for empty chunks.
	 */
	protected final void onTunnelExtData(TObject sender, byte[] data) {
		if (SBDumper.Dumper!= null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "OnTunnelExtData", "Tunnel extended data received (" + SBStrUtils.intToStr(data != null ? data.length : 0)  + " bytes)");
		
		
		if (FExtDataBuf == null || FExtDataLen + ( data != null ? data.length : 0)  > ( FExtDataBuf != null ? FExtDataBuf.length : 0) )
        FExtDataBuf = (byte[]) system.fpc_setlength_dynarr_generic(FExtDataBuf, new byte[FExtDataLen + ( data != null ? data.length : 0) ], false, true);
		
		SBBufferUtils.sbMove(data, 0, FExtDataBuf, FExtDataLen, ( data != null ? data.length : 0) );
		FExtDataLen += ( data != null ? data.length : 0) ;
		// The extended data type is refreshed only when the sender is a client tunnel connection;
		// otherwise the previous value is kept.
		if (sender instanceof TElSSHClientTunnelConnection)
			FExtDataType = ((TElSSHClientTunnelConnection)sender).getExtendedDataType();
		
		}

	/**
	 * Registered as the connection's close handler; it records exit information and, for command
	 * tunnels, reports which command finished.
	 */
	protected final void doConnClosed(TObject sender, TSSHCloseType closeType) {
		
		if (sender instanceof TElSSHTunnelConnection)
		{
			TElSSHTunnelConnection Connection = (TElSSHTunnelConnection) sender;
			copyExitInfo(Connection);
			if (Connection.getTunnel() instanceof TElCommandSSHTunnel)
			{
				String completedCommand = null;
				// An active index that is negative or past the end of the command list falls back
				// to the tunnel's single command. With 2 commands, index 1 reports entry 1, while
				// index 2 reports getCommand().
				if ((((TElCommandSSHTunnel)Connection.getTunnel()).getActiveCommand() < 0)||(((TElCommandSSHTunnel)Connection.getTunnel()).getCommands().getCount()<=((TElCommandSSHTunnel)Connection.getTunnel()).getActiveCommand()))
					completedCommand = ((TElCommandSSHTunnel)Connection.getTunnel()).getCommand();
				else
					completedCommand = ((TElCommandSSHTunnel)Connection.getTunnel()).getCommands().getString(((TElCommandSSHTunnel)Connection.getTunnel()).getActiveCommand());
				doCommandCompleted(completedCommand, Connection.getExitStatus(), Connection.getExitMessage(), Connection.getExitSignal());	
			}
		}	
	}

	
	

	protected final void copyExitInfo(TElSSHTunnelConnection connection)
	{
		FExitStatus = connection.getExitStatus();
		FExitSignal = connection.getExitSignal();
		FExitMessage = connection.getExitMessage();
	}
	
	/**
	 * Returns the first command in the list, or "" when the list is empty.
	 */
	public final String getCommand()
	{
		String result = "";
		if (FCommands.getCount() <= 0)
			result = "";
		else
			result = FCommands.getString(0);

		return result;
		
	}

	public final void setCommand(String value)
	{
		// A null or empty value clears the whole list, not only entry 0; a non-empty value
		// replaces or adds entry 0 and leaves any later entries alone.
		if ((value == null ? 0 : value.length()) <= 0)
			FCommands.clear();
		else if (FCommands.getCount() <= 0)
			FCommands.add(value);
		else
			FCommands.setString(0, value);
	}
	
	public final short getVersions() {
		short result = 0;
    result = FClient.getVersions();
    return result;
	}

	public final void setVersions(short Value) {
    FClient.setVersions(Value);
		
	}


	@Override
	public boolean getActive() {
		boolean result = false;
    // Command tunnels count as active between commands: with 3 commands and active index 1,
    // getActive is true even while FConnection is briefly null.
    if (!(FTunnel instanceof TElCommandSSHTunnel ))
        result = FClient.getActive()&& (FConnection != null); 
    else
        result = FClient.getActive() && ((FConnection != null) || (((TElCommandSSHTunnel)FTunnel).getActiveCommand() < ((TElCommandSSHTunnel)FTunnel).getCommands().getCount()));

    return result;
	}

	public final short getVersion() {
		short result = 0;
    result = FClient.getVersion();
    return result;
	}

	
	/**
	 * Invokes the tunnel-error handler without recording the code in FTunnelErrorCode.
	 */
	protected final void doTunnelError(TObject sender, int errorCode)
	{
		if (FOnTunnelError.method.code != null) 
			FOnTunnelError.invoke(this, errorCode);
		
	}
	
	@Override
	protected int getCheckWaitTimeForSend()
	{
		// Send checks wait up to the socket timeout, whereas getCheckWaitTimeForReceive waits 1.
		return getSocketTimeout();
	}
	
	
	

	/**
	 * Hooked into FClient by the constructor. The exit fields are cleared after the handler runs,
	 * so results of the previous command are not reported as those of the next.
	 */
	protected final void doSendCommandRequest(TObject sender, String command, int timeout)
	{
		if (FOnSendCommandRequest.method.code != null) 
			FOnSendCommandRequest.invoke(this, command, timeout);
		FExitStatus = 0;
		FExitSignal = "";
		FExitMessage = "";
	}
	
	protected final void doCommandCompleted(String command, int status, String message, String signal)
	{
		if (FOnCommandCompleted.method.code != null) 
			FOnCommandCompleted.invoke(this, command, status, message, signal);
	}
	
	
	public final void close()
	{
		// Closes silently when the session is not active.
		if (!getActive())
        FSocketSilentClose = true;
    else
        FSocketSilentClose = false;
    try
    {
        FClient.close(FSocketSilentClose);
    }
    finally
    {
        FSocketSilentClose = false;
    }
    // just in case - reset the state
    releaseTunnel();
    FDataLen = 0;
    FDataBuf = new byte[0];
    FExtDataLen = 0;
    FExtDataBuf = new byte[0];	
	}
	
	@Override
	public void close(boolean graceful)
	{
		// Pumps messages until pending outgoing data is flushed. A failed message loop sets
		// FErrorCode, and the loop condition then ends the wait.
		if (graceful)
		{
			// let the pending outgoing data of the connection be sent first
			while (FConnection != null && FConnection.getHasUnsentData() && FClient.getActive() && FErrorCode == 0)
			{
				if (!doMessageLoop(false))
				{
					FErrorCode = 501;
					doError(this, FErrorCode);
				}
			}
		}
		close();
	}
	
	@Override
	public void open()
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open",
                "Establishing new connection");

        // Exit, error and keyboard-interactive state from any earlier session is cleared before
        // the new connection starts.
        FTunnelErrorCode = 0;
        FConnection = null;
        FExitStatus = 0;
        FExitSignal = "";
        FExitMessage = "";
        FKbdIntName = "";
        FKbdIntInstruction = "";

        // just in case - reset the state
        releaseTunnel();

        super.open();
        // Makes the client close when its last tunnel ends; internalExecuteCommand turns this off
        // when timeouts are allowed.
        FClient.setCloseIfNoActiveTunnels(true);

        // Mode order is subsystem first, then command list, then shell; only command and shell
        // tunnels receive terminal settings.
        if ((FSubsystem == null ? 0 : FSubsystem.length())  > 0)
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open",
                    "Mode: subsystem");

            FTunnel = new TElSubsystemSSHTunnel();
            ((TElSubsystemSSHTunnel)FTunnel).setSubsystem(FSubsystem);
            ((TElSubsystemSSHTunnel)FTunnel).getEnvironment().assign(FEnvironment);
        }
        else
        {
            if (getCommands().getCount() != 0)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open",
                        "Mode: command ("  + getCommands().getString(0) + ")");

                FTunnel = new TElCommandSSHTunnel();
                // Each command is copied into the tunnel's own list, so changing FCommands later
                // does not alter the opened tunnel.
                for (int i = 0, loopTo = getCommands().getCount()  - 1; i <= loopTo; i++)
                    ((TElCommandSSHTunnel)FTunnel).getCommands().add(getCommands().getString(i));
            }
            else 
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open",
                        "Mode: shell");

                FTunnel = new TElShellSSHTunnel();
            }

            ((TElInteractiveSSHTunnel)FTunnel).getEnvironment().assign(FEnvironment);
            ((TElInteractiveSSHTunnel)FTunnel).setTerminalInfo(FTerminalInfo);
            ((TElInteractiveSSHTunnel)FTunnel).setRequestTerminal(FRequestTerminal);
        }

        // Joins the tunnel to the client's tunnel list and binds the open, close and error
        // handlers by method name, like the connection handlers in onTunnelOpen.
        FTunnel.setTunnelList(FTunnelList);
        FTunnel.setOnOpen(new TTunnelEvent(this, "onTunnelOpen", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
        FTunnel.setOnClose(new TTunnelEvent(this, "onTunnelClose", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
        FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new Class[]{TObject.class, int.class, TObject.class}));
        boolean saveUseInternalSocket = FDoUseInternalSocket;

        FClient.open();


        // First wait, for the SSH session itself. It ends when the client is active, on a
        // transport error, or on a tunnel error when FRaiseExceptionOnTunnelFailure is set.
        while ((!FClient.getActive()) && (FErrorCode == 0))
        {
            if (!doMessageLoop(false))
            {
                FErrorCode = 501;
                doError(this, FErrorCode);
            }

            if ((FTunnelErrorCode != 0) && FRaiseExceptionOnTunnelFailure)
                break;
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open",
                "SSH connection established. Waiting for shell connection to be opened.");


        // Second wait, for the channel; FConnection is filled in by onTunnelOpen. It uses the same
        // exit conditions as the first wait.
        while ((FConnection == null) && (FErrorCode == 0))
        {
            if (!doMessageLoop(false))
            {
                FErrorCode = 501;
                doError(this, FErrorCode);
            }

            if ((FTunnelErrorCode != 0) && FRaiseExceptionOnTunnelFailure)
                break;
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (FErrorCode != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open",
                    "Shell connection is not opened");
            else
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open",
                    "Shell connection opened.");
        }


        // A connection error is raised ahead of any tunnel error.
        if (FErrorCode != 0)
        {
            int errorCode = FErrorCode;
            if (errorCode != 0)
                throw new EElSimpleSSHClientError(errorCode,
                    "Connection failed due to error %d",
                   errorCode);
        }

        // A tunnel error becomes an exception only when FRaiseExceptionOnTunnelFailure is set.
        if ((FTunnelErrorCode != 0) && getRaiseExceptionOnTunnelFailure())
        {
            int tunnelErrorCode = FTunnelErrorCode;
            if (tunnelErrorCode != 0)
                throw new EElSimpleSSHClientError(tunnelErrorCode,"Failed to open SSH tunnel due to error %d",
                   tunnelErrorCode);
        }
    }
	
	/**
	 * Records the exit results and drops the channel, so later sends skip the write and waits that
	 * watch FConnection see it gone.
	 */
	protected final void onTunnelClose(TObject sender, TElSSHTunnelConnection Con)
    { 
		if (Con != null)
			copyExitInfo(Con);
		FConnection = null;
	}
	
	@Override
	public boolean canReceive(int timeout) {
		// Buffered data answers true at once without touching the socket; a timeout of -2 checks
		// only the buffers, and any other value defers to the base check.
		return ((FDataLen > 0||FExtDataLen > 0) ? true : (timeout == -2? false : super.canReceive(timeout)));
	}
	
	
	public final void sendData(byte[] buffer, int size)
	{
		// Throws when not connected; this two-argument form always writes from offset 0.
		if (!FClient.getActive())
			throw new EElSimpleSSHClientError("SSH component not connected");
		FLastOpTick = (int) SBDateUtils.getTickCount();
		if (FConnection != null)
			FConnection.sendData(buffer, 0, size);
		// Draining the socket after the write lets incoming packets reach the data callbacks while
		// the caller is only sending.
		if (FCheckForIncomingDataOnSend && FDoUseInternalSocket)
		{
			while (FSocket.canReceive(0))
				FClient.dataAvailable();
		}
	}
	
	/**
	 * Unlike the two-argument form, this one does not check FClient.getActive() before writing.
	 */
	public final void sendData(byte[] buffer, int offset, int size)
	{
		    FLastOpTick = (int) SBDateUtils.getTickCount();
		    if (FConnection != null)
		        FConnection.sendData(buffer,  offset, size);
		    if (FCheckForIncomingDataOnSend)
		    {
		        if (( FDoUseInternalSocket && (FDoUseInternalSocket)))
		        {
		            while (FSocket.canReceive(0))
		                FClient.dataAvailable();
		        }
		    }
	}
	
	public final void sendData(byte[] buffer)
	{
		// A null buffer goes on as a zero-length write.
		if (buffer == null)
			sendData(buffer, 0, 0);
		else sendData(buffer, 0, buffer.length);
	}
	
	public final void sendEOF()
	{
		 if (!FClient.getActive())
		        throw new EElSimpleSSHClientError("SSH component not connected");
		    FLastOpTick = (int) SBDateUtils.getTickCount();
		    if (FConnection != null)
		        FConnection.closeLocal(true);	
	}
	
	
	public final void sendKeepAlive()
	{
		// Does nothing when the client is inactive or no channel is open.
		if (FClient.getActive())
        if (FConnection != null)
        	FClient.sendKeepAlive(FConnection);
	}
	
	/**
	 * offset and extOffset work in both directions: on entry each holds how many bytes the caller
	 * wants from that stream, and on return how many were copied. The method blocks while both
	 * buffers are empty and the client is active, pumping messages. It then copies from the front
	 * of each buffer, moves the remainder down, and shrinks the array once it is more than twice
	 * the data left.
	 */
	public final void receiveData(byte[] buffer, TSBInteger offset, byte[] extBuffer, TSBInteger extOffset)
	{
		 if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
		          getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "ReceiveData", "Start");

		    FLastOpTick = (int) SBDateUtils.getTickCount();
		    FDataReceived = true;
		    while ((((FDataLen == 0 && FExtDataLen == 0) && FDataReceived) && FClient.getActive()))
		    {
		        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
		              getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "ReceiveData",
		              "Size is greater than FDataLen. Calling DoMessageLoop.");
		        // A failed message loop throws immediately instead of returning an empty read.
		        if (!doMessageLoop(true))
		            throw new EElSimpleSSHClientError(94209,"Connection error %d",501);

		        try
		        {
		            FClient.dataAvailable();
		        }
		        catch ( EElSimpleSSHClientError E)
		        {
		            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
		                  getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "ReceiveData", E);
		            break;
		        }
		    }

		    if (FDataLen <= 0)
		        TSBInteger.assign(0).fpcDeepCopy(offset);
		    else
		    {
		        int len = (int) SBUtils.min(TSBInteger.assign_2(offset), FDataLen);
		        // A zero request or an empty destination reports 0 and leaves the buffered bytes
		        // in place.
		        if (len <= 0 || (buffer != null ? buffer.length : 0) == 0)
		            TSBInteger.assign(0).fpcDeepCopy(offset);
		        else
		        {
		            SBBufferUtils.sbMove(FDataBuf, 0, buffer, 0, len);
		            // Example: FDataLen 100 and a request of 30 copy 30 bytes, move 70 from index
		            // 30 to 0, and leave FDataLen at 70. A request of 150 copies all 100 and sets
		            // offset to 100 and FDataLen to 0.
		            if (TSBInteger.lower(offset, FDataLen))
		            {
		                SBBufferUtils.sbMove(FDataBuf, TSBInteger.assign(offset), FDataBuf, 0, TSBInteger.assign(TSBInteger.minus(FDataLen, offset)));
		                FDataLen -= offset.value;
		            }
		            else
		            {
		                TSBInteger.assign(FDataLen).fpcDeepCopy(offset);
		                FDataLen = 0;
		            }

		            // now shrink the buffer
		            if (((FDataBuf != null ? FDataBuf.length : 0) >>> 1) > FDataLen)
		                FDataBuf = (byte[]) system.fpc_setlength_dynarr_generic(FDataBuf, new byte[FDataLen], false, true);
		        }
		    }

		    if (FExtDataLen <= 0)
		        TSBInteger.assign(0).fpcDeepCopy(extOffset);
		    else
		    {
		        int len = (int) SBUtils.min(TSBInteger.assign_2(extOffset), FExtDataLen);
		        if (len <= 0 || (extBuffer != null ? extBuffer.length : 0) == 0)
		            TSBInteger.assign(0).fpcDeepCopy(extOffset);
		        else
		        {
		            SBBufferUtils.sbMove(FExtDataBuf, 0, extBuffer, 0, len);
		            // Same split as the standard stream: keep the rest when less than everything
		            // was requested, otherwise report the buffered length.
		            if (TSBInteger.lower(extOffset, FExtDataLen))
		            {
		                SBBufferUtils.sbMove(FExtDataBuf, TSBInteger.assign(extOffset), FExtDataBuf, 0, TSBInteger.assign(TSBInteger.minus(FExtDataLen, extOffset)));
		                FExtDataLen -= extOffset.value;
		            }
		            else
		            {
		                TSBInteger.assign(FExtDataLen).fpcDeepCopy(extOffset);
		                FExtDataLen = 0;
		            }

		            // now shrink the buffer
		            if (((FExtDataBuf != null ? FExtDataBuf.length : 0) >>> 1) > FExtDataLen)
		                FExtDataBuf = (byte[]) system.fpc_setlength_dynarr_generic(FExtDataBuf, new byte[FExtDataLen], false, true);
		        }
		    }
	}
	
	
	/**
	 * Reads standard data only, up to size bytes, copying them into buffer starting at offset and
	 * returning the count. Extended data is requested as 0 bytes, so it stays buffered.
	 */
	public final int receiveData(byte[] buffer, int offset, int size, boolean isExtended)
	{
		TSBInteger offs = new TSBInteger();
		TSBInteger extOffs = new TSBInteger();
		byte[] buf = new byte[0];
		byte[] extBuf = new byte[0];
		TSBInteger.assign(size).fpcDeepCopy(offs);
		TSBInteger.assign(0).fpcDeepCopy(extOffs);
		// The scratch array is sized to the request so receiveData never copies more than it can
		// hold.
		buf = new byte[TSBInteger.assign(offs)];
		try
		{
			receiveData(buf, offs, extBuf, extOffs);
			SBBufferUtils.sbMove(buf, 0, buffer, offset, TSBInteger.assign(offs));
			return TSBInteger.assign(offs);
		}
		finally {
			SBUtils.releaseArray(new byte[][] {buf});
			SBUtils.releaseArray(new byte[][] {extBuf});
		}
		
	}
	
	/**
	 * The value is stored for future tunnels and also pushed to a current shell or command tunnel;
	 * a subsystem tunnel is not updated.
	 */
	public final void setTerminalInfo(TElTerminalInfo Value)
	{
		 FTerminalInfo = Value;
		    if (FTunnel != null)
		    {
		        if ( FTunnel instanceof TElShellSSHTunnel )
		     
		            ((TElShellSSHTunnel)FTunnel).setTerminalInfo(Value);
		        else if ( FTunnel instanceof TElCommandSSHTunnel )
		            ((TElCommandSSHTunnel)FTunnel).setTerminalInfo(Value);
		    }	
	}
	
	public final boolean getEarlyIdString()
	{
		boolean result = false;
    result = FClient.getEarlyIdString();
    return result;
	}

	public final void setEarlyIdString(boolean bValue)
	{
     FClient.setEarlyIdString(bValue);
	}
	
	
	public final void sendText(String Data)
	{
		// Goes through sendData(byte[]), so it throws when not connected, like the two-argument
		// send.
		sendData(SBSSHCommon.sshEncodeString(Data,getUseUTF8(), null));
	}
	
	
	/**
	 * Reads up to 32768 bytes of each stream in one call, trims each array to the count actually
	 * copied, and decodes both with the client's UTF-8 setting.
	 */
	public final void receiveText(TSBString data, TSBString extData)
	{
		TSBInteger offs = new TSBInteger();
		TSBInteger extOffs = new TSBInteger();
		data.fpcInitializeRec();
		extData.fpcInitializeRec();
		byte[] buf = new byte[0];
		byte[] extBuf = new byte[0];
		TSBInteger.assign(32768).fpcDeepCopy(offs);
		TSBInteger.assign(32768).fpcDeepCopy(extOffs);
		buf = new byte[TSBInteger.assign(offs)];
		extBuf = new byte[TSBInteger.assign(extOffs)];
		try {
			receiveData(buf, offs, extBuf, extOffs);
			// Trimming is needed because the decoder would otherwise also turn the unused tail of
			// the 32768-byte array into text.
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(offs)], false, true);
			extBuf = (byte[]) system.fpc_setlength_dynarr_generic(extBuf, new byte[TSBInteger.assign(extOffs)], false, true);
			TSBString.assign(SBSSHCommon.sshDecodeString(buf, getUseUTF8(), null)).fpcDeepCopy(data);
			TSBString.assign(SBSSHCommon.sshDecodeString(extBuf, getUseUTF8(), null)).fpcDeepCopy(extData);
			
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {buf});
			SBUtils.releaseArray(new byte[][] {extBuf});
		}
	}
	
	
	/**
	 * Reads and decodes up to 32768 bytes of standard data; extended data is requested as 0 bytes
	 * and stays buffered for receiveExtendedText.
	 */
	public final String receiveText()
	{
		TSBInteger offs = new TSBInteger();
		TSBInteger extOffs = new TSBInteger();
		byte[] buf = new byte[0];
		byte[] extBuf = new byte[0];
		TSBInteger.assign(32768).fpcDeepCopy(offs);
		TSBInteger.assign(0).fpcDeepCopy(extOffs);
		buf = new byte[TSBInteger.assign(offs)];
		try
		{
			receiveData(buf, offs, extBuf, extOffs);
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(offs)], false, true);
			return SBSSHCommon.sshDecodeString(buf, getUseUTF8(), null);			
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {buf});
			SBUtils.releaseArray(new byte[][] {extBuf});
		}
	}
	
	
	public final String receiveExtendedText()
	{
		TSBInteger offs = new TSBInteger();
		TSBInteger extOffs = new TSBInteger();
		byte[] buf = new byte[0];
		byte[] extBuf = new byte[0];
		// Requesting 0 standard bytes makes receiveData report 0 for that stream and leave
		// standard data buffered.
		TSBInteger.assign(0).fpcDeepCopy(offs);
		TSBInteger.assign(32768).fpcDeepCopy(extOffs);
		extBuf = new byte[TSBInteger.assign(extOffs)];
		try
		{
			receiveData(buf, offs, extBuf, extOffs);			
			extBuf = (byte[]) system.fpc_setlength_dynarr_generic(extBuf, new byte[TSBInteger.assign(extOffs)], false, true);
			return SBSSHCommon.sshDecodeString(extBuf, getUseUTF8(), null);			
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {buf});
			SBUtils.releaseArray(new byte[][] {extBuf});
		}
		
	}
	
	
	/**
	 * Opens one more command tunnel on a client that is already connected. AutoOpen is off so the
	 * explicit open(null) runs only after every handler is attached. The method then waits for
	 * onTunnelOpen to fill in FConnection. The wait also ends at once if FConnection is already
	 * non-null on entry.
	 */
	protected final TElCustomSSHTunnel prepareTunnel(String command)
	{
		FTunnelErrorCode = 0;
    TElCustomSSHTunnel tunnel;
    tunnel = new TElCommandSSHTunnel();
    ((TElCommandSSHTunnel)tunnel).setRequestTerminal(FRequestTerminal);
    ((TElCommandSSHTunnel)tunnel).getEnvironment().assign(FEnvironment);
    ((TElCommandSSHTunnel)tunnel).setTerminalInfo(FTerminalInfo);
    ((TElCommandSSHTunnel)tunnel).setCommand(command);
    ((TElCommandSSHTunnel)tunnel).setAutoOpen(false);
    ((TElCommandSSHTunnel)tunnel).setTunnelList(FTunnelList);
    ((TElCommandSSHTunnel)tunnel).setOnOpen(new TTunnelEvent(this, "onTunnelOpen", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
	((TElCommandSSHTunnel)tunnel).setOnClose(new TTunnelEvent(this, "onTunnelClose", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
    ((TElCommandSSHTunnel)tunnel).setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new Class[]{TObject.class, int.class, TObject.class}));


    ((TElCommandSSHTunnel)tunnel).open(null);
    // Unlike the waits in open, this loop also stops on any tunnel error, whatever
    // FRaiseExceptionOnTunnelFailure says.
    while ((FConnection == null && FErrorCode == 0) && FTunnelErrorCode == 0)
    {
        if (!doMessageLoop(false))
        {
            FErrorCode = 501;
            doError(this, FErrorCode);
        }

        if ((FTunnelErrorCode != 0) && getRaiseExceptionOnTunnelFailure())
            break;
    }

    if (FErrorCode != 0)
    {
        int errorCode = FErrorCode;
        if (errorCode != 0)
            throw new EElSimpleSSHClientError(errorCode,
                "Connection failed due to error %d",
                 errorCode);
    }

    // When the flag is not set, the tunnel is returned despite the error, and the caller's read
    // loop finds no channel to read.
    if ((FTunnelErrorCode != 0) && (getRaiseExceptionOnTunnelFailure()))
    {
        int tunnelErrorCode = FTunnelErrorCode;
        if (tunnelErrorCode != 0)
            throw new EElSimpleSSHClientError(tunnelErrorCode,
                "Failed to open SSH tunnel due to error %d",
                 tunnelErrorCode);
    }

return tunnel;
    
}

	
	protected final void releaseTunnel()
	{
		if (FTunnel != null)
		{
			// The tunnel is detached from the client's tunnel list before it is freed.
			FTunnel.setTunnelList(null);
			// The one-element array lets freeAndNil replace the reference, and the result is
			// written back to FTunnel.
			Object[] tunnelRef = {FTunnel};
			SBUtils.freeAndNil(tunnelRef);
			FTunnel = (TElCustomSSHTunnel) tunnelRef[0];
		}
	}
	
	/**
	 * Same release, applied to a reference the caller holds in a one-element array; a null entry
	 * does nothing.
	 */
	protected final void releaseTunnel(TElCustomSSHTunnel [] tunnel)
	{
		
  if (tunnel[0] != null)
  {
    tunnel[0].setTunnelList(null);
    Object[] tunnelRef = {tunnel[0]};
    SBUtils.freeAndNil(tunnelRef);
    tunnel[0] = (TElCustomSSHTunnel) tunnelRef[0];
  }
		
	}
	
	
	/**
	 * Runs one command and collects its output until the idle timeout, the end of the session, or
	 * the end of the channel. Standard output goes into the return value. Extended output is added
	 * to it when doWait is set, or otherwise to response[0].
	 */
	protected final byte[] internalExecuteCommand(String command, byte[] [] response, boolean doWait, boolean allowTimeout)
	{
    TSBInteger bufRead = new TSBInteger();
    TSBInteger extRead = new TSBInteger();
    TElCustomSSHTunnel tunnel = null;
    int lastDataTime = 0;
    byte[] dataBuild = new byte[0];
    byte[] data1 = new byte[0];
    byte[] data2 = new byte[0];
    byte[] tmp1 = new byte[0];
    byte[] tmp2 = new byte[0];
    int idleCycleCount = 0;
    boolean timeoutExceeded = false;
    int ticksUsed = 0;
    int timeout = 0;

    // Each read pulls up to 64 KiB per stream.
    data1 = new byte[65536];
    data2 = new byte[65536];

    dataBuild = SBUtils.emptyArray();
    response[0] = SBUtils.emptyArray();

    // wasActive decides both how the command is started and what the finally block releases.
    boolean wasActive = getActive();

    if (!wasActive) // we are connecting and executing a command at the 
        // same time
    {
        setCommand(command);

        open();
        // With allowTimeout the client stays open after the command ends instead of closing with
        // its last tunnel.
        if (allowTimeout)
            FClient.setCloseIfNoActiveTunnels(false);
    }
    else 
        // if we already connected, just initiate the command
    {
        tunnel = prepareTunnel(command);
    }

    try
    {
    try
    {
        idleCycleCount = 0;
        // The idle clock starts here, so time spent connecting or opening the channel above does
        // not count against FCommandTimeout.
        lastDataTime = (int) SBDateUtils.getTickCount();

        while (true)
        {
            // The timeout measures time since the last data or since the start, not total runtime.
            // lastDataTime is refreshed inside the loop whenever data arrives.
            ticksUsed = SBDateUtils.tickDiff(lastDataTime, (int) SBDateUtils.getTickCount());
            // the command timeout is compared as an unsigned value
            if (Integer.compareUnsigned(FCommandTimeout, ticksUsed) < 0)
            {
                timeoutExceeded = true;
                break;
            }

           // Each cycle waits up to 500 ms in canReceive; the throttle value computed further down
           // only feeds the sleep.
           timeout = 500;
            boolean haveData = false;
            
            try
            {            	
            	// Any failure while checking for data is treated as "no data" so the loop can
            	// still drain and end normally.
            	haveData = canReceive(timeout);
            }
            catch (Throwable E)
            {
            }

            // Reading continues after the session ends for as long as buffered data remains.
            if (getActive() || haveData)
            {
                if (haveData)
                {
                    TSBInteger.assign(65536).fpcDeepCopy(bufRead);
                    TSBInteger.assign(65536).fpcDeepCopy(extRead);

                    // Both lengths are set to the scratch size before the call and hold the copied
                    // counts after it.
                    receiveData(data1, bufRead, data2, extRead);

                    if (TSBInteger.greater(bufRead, 0))
                    {
                        tmp1 = SBBufferUtils.cloneArray(data1, 0, TSBInteger.assign(bufRead));

                        byte[] oldData = dataBuild;
                        dataBuild = SBBufferUtils.sbConcatArrays(dataBuild, tmp1);
                        SBUtils.releaseArray(new byte[][] {oldData});
                        SBUtils.releaseArray(new byte[][] {tmp1});
                    }

                    if (TSBInteger.greater(extRead, 0))
                    {
                        tmp2 = SBBufferUtils.cloneArray(data2, 0, TSBInteger.assign(extRead));

                        if (doWait)
                        {
                            byte[] oldData = dataBuild;
                            dataBuild = SBBufferUtils.sbConcatArrays(dataBuild, tmp2);
                            SBUtils.releaseArray(new byte[][] {oldData});
                            SBUtils.releaseArray(new byte[][] {tmp2});
                        }
                        else
                        {
                            byte[] oldResponse = response[0];
                            response[0] = SBBufferUtils.sbConcatArrays(response[0], tmp2);
                            SBUtils.releaseArray(new byte[][] {oldResponse});
                            SBUtils.releaseArray(new byte[][] {tmp2});
                        }
                    }
                }
                else
                {
                    TSBInteger.assign(0).fpcDeepCopy(bufRead);
                    TSBInteger.assign(0).fpcDeepCopy(extRead);
                }

                if (TSBInteger.greater(TSBInteger.plus(bufRead, extRead), 0))
                {
                    // Any received byte resets the idle counter and the timeout clock.
                    idleCycleCount = 0;
                    lastDataTime = (int) SBDateUtils.getTickCount();
                }
                else
                    idleCycleCount++;

                if (FThrottleControl)
                {
                    // Idle cycles 0 to 20 sleep 0 ms, 21 to 120 sleep 50 ms, and from 121 on sleep
                    // 500 ms; with throttling off the loop never sleeps.
                    if (idleCycleCount > 120)
                        timeout = 500;
                    else if (idleCycleCount > 20)
                        timeout = 50;
                    else
                        timeout = 0;
                }
                else
                    timeout = 0;

                // The loop continues while the client is active and the session either
                // auto-closes, has just received data, or still has a connection. Otherwise it
                // ends once no data came in this cycle.
                if (getActive() && (FClient.getCloseIfNoActiveTunnels() || idleCycleCount <= 0 ||
                    FConnection != null))
                {
                    // Sleeps between polls while the session is still expected to produce output.
                    SBThreading.sleep(timeout);
                }
                else if (!haveData)
                {
                    // a closed connection may still hold received data: read on until it is drained
                    break;
                }
            }
            else
                // finish the cycle
                break;
        }
    }
    finally
    {
        // Only a tunnel created by prepareTunnel is released here; a session opened by this call
        // is ended through close(true).
        if (wasActive)
        {
            TElCustomSSHTunnel[] tunnelRef = {tunnel};
            releaseTunnel(tunnelRef);
        }

        // Without allowTimeout the whole client is closed, even if it was already active before
        // this call.
        if (!allowTimeout)
        {
            close(true);
        }

        SBUtils.releaseArray(new byte[][] {data1});
        SBUtils.releaseArray(new byte[][] {data2});
    }
    }
    catch (Exception e)
    {
        // The handler decides whether the exception propagates; if it does not, execution
        // continues and the output collected so far is returned.
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            throw e;
    }

    // The timeout exception comes only after cleanup and only when enabled; otherwise partial
    // output is returned.
    if (timeoutExceeded && FRaiseExceptionOnCommandTimeout)
        throw new EElSimpleSSHClientError("Command execution timeout exceeded");

    return dataBuild;
    
	}
	
	
	/**
	 * Extended output collected separately, when doWait is false, goes into a temporary array that
	 * is released, so only the returned data reaches the caller.
	 */
	public final byte [] executeCommand(String command, boolean doWait, boolean allowTimeout)
	{
		byte [] responseData = null;
    byte[][] dataRef = new byte[1][];
    dataRef[0] = new byte[0];

    responseData = internalExecuteCommand(command, dataRef, doWait, allowTimeout);
    SBUtils.releaseArray(dataRef);
    return responseData;
	}

	public final byte [] executeCommand(String command, boolean doWait)
	{		
        return executeCommand( command,  doWait,  false);
	}

	public final byte [] executeCommand(String command)
	{
		return executeCommand(command, true, false);
	}
	
	/**
	 * response holds the command's extended output on return; doWait is forced false so that
	 * output stays apart from the returned standard data.
	 */
	public final byte [] executeCommand(String command, byte [] [] response, boolean allowTimeout)
	{
		byte[][] dataRef = new byte[1][];
		dataRef[0] = response[0];
		byte [] responseData = internalExecuteCommand(command, dataRef, false, allowTimeout);
		response[0] = dataRef[0];
		return responseData;
	}
	
	public final byte [] executeCommand(String command, byte [] [] response)
	{
		return executeCommand(command, response, false);
	}
	
	public boolean getCheckForIncomingDataOnSend()
	{
		return FCheckForIncomingDataOnSend;
	}
	
	@Override
	protected int getCheckWaitTimeForReceive()
	{
		// Receive checks wait 1, much shorter than the socket timeout used for sends.
		return 1;
	}
	
	public TElStringList getCommands()
	{
		return FCommands;
	}
	
	public TElStringList getEnvironment()
	{
		return FEnvironment;
	}
	
	public String getExitMessage()
	{
		return FExitMessage;
	}
	
	public String getExitSignal()
	{
		return FExitSignal;
	}
	
	public int getExitStatus()
	{
		return FExitStatus;
	}
	
	public int getExtendedDataType()
	{
		return FExtDataType;
	}
	
	
	/**
	 * Returns a copy, so changing the returned event does not alter the stored handler.
	 */
	public TSSHCommandCompletedEvent getOnCommandCompleted() {
        TSSHCommandCompletedEvent value = new TSSHCommandCompletedEvent();
        FOnCommandCompleted.fpcDeepCopy(value);
        return value;
    }
	
	
	public TSSHCommandExecutionEvent getOnSendCommandRequest() {
        TSSHCommandExecutionEvent value = new TSSHCommandExecutionEvent();
        FOnSendCommandRequest.fpcDeepCopy(value);
        return value;
    }
	
	
	public TSSHErrorEvent getOnTunnelError() {
        TSSHErrorEvent value = new TSSHErrorEvent();
        FOnTunnelError.fpcDeepCopy(value);
        return value;
    }
	
	public boolean getRaiseExceptionOnCommandTimeout()
	{
		return FRaiseExceptionOnCommandTimeout;
	}
	
	public boolean getRaiseExceptionOnTunnelFailure()
	{
		return FRaiseExceptionOnTunnelFailure;
	}
	
	public boolean getRequestTerminal()
	{
		return FRequestTerminal;
	}
	
	public boolean getSendCommandEOF()
	{
		return FSendCommandEOF;
	}
	
	public String getSubsystem()
	{
		return FSubsystem;
	}
	
	public TElTerminalInfo getTerminalInfo()
	{
		return FTerminalInfo;
	}
	
	public boolean getThrottleControl()
	{
		return FThrottleControl;
	}
	
	public final boolean getUseUTF8()
	{
		boolean bResult = false;
		 
        // Text encoding follows the underlying client, so sendText and the receive-text methods
        // share one setting.
        bResult = FClient.getUseUTF8();
		
        return bResult;
	}
	
	public final void setUseUTF8(boolean bValue)
	{
		FClient.setUseUTF8(bValue);
	}
	
	public final long getTotalBytesSent()
	{
		long lResult = 0;
		 
        lResult = FClient.getTotalBytesSent();
		
        return lResult;
	}
	
	public final long getTotalBytesReceived()
	{
		long lResult = 0;
		 
        lResult = FClient.getTotalBytesReceived();
		
        return lResult;
	}
		
	/**
	 * Uses FClient, which therefore must already exist when the base constructor finishes; command
	 * requests from the client are routed to doSendCommandRequest.
	 */
	public TElSimpleSSHClient()
	{		
		 FClient.setOnSendCommandRequest(new TSSHCommandExecutionEvent(this, "doSendCommandRequest", new Class[]{TObject.class, String.class, int.class}));
	}

	/**
	 * Frees the owned lists and the tunnel, releases the extended buffer and subsystem string, and
	 * calls the base Destroy last.
	 */
	@Override
	public void Destroy()
	{
		Object[] environmentRef = {FEnvironment};
		SBUtils.freeAndNil(environmentRef);
		FEnvironment = (TElStringList) environmentRef[0];
		Object[] tunnelRef = {FTunnel};
		SBUtils.freeAndNil(tunnelRef);
		FTunnel = (TElCustomSSHTunnel) tunnelRef[0];
		Object[] commandsRef = {FCommands};
		SBUtils.freeAndNil(commandsRef);
		FCommands = (TElStringList) commandsRef[0];
		byte[][] extDataRef = {FExtDataBuf};
		SBUtils.releaseArray(extDataRef);
		FExtDataBuf = extDataRef[0];
		String[] subsystemRef = {FSubsystem};
		SBUtils.releaseString(subsystemRef);
		FSubsystem = subsystemRef[0];
		super.Destroy();
	}
	
	/**
	 * Copies the given event into the stored field, so later changes to the argument do not affect
	 * the handler in use.
	 */
	public void setOnCommandCompleted(TSSHCommandCompletedEvent value)
	{
		value.fpcDeepCopy(FOnCommandCompleted);
	}

	public void setOnSendCommandRequest(TSSHCommandExecutionEvent value)
	{
		value.fpcDeepCopy(FOnSendCommandRequest);
	}

	public void setOnTunnelError(TSSHErrorEvent value)
	{
		value.fpcDeepCopy(FOnTunnelError);
	}


	public void setCheckForIncomingDataOnSend(boolean value)
	{
		FCheckForIncomingDataOnSend = value;
	}
	
		
	public void setRaiseExceptionOnCommandTimeout(boolean value)
	{
		FRaiseExceptionOnCommandTimeout = value;
	}
	
	public void setRaiseExceptionOnTunnelFailure(boolean value)
	{
		FRaiseExceptionOnTunnelFailure = value;
	}
	
	public void setRequestTerminal(boolean value)
	{
		FRequestTerminal = value;
	}
	
	public void setSendCommandEOF(boolean value)
	{
		FSendCommandEOF = value;
	}
	
	/**
	 * Read only by open, so a change applies from the next connection on.
	 */
	public void setSubsystem(String value)
	{
		FSubsystem = value;
	}
	
	public void setThrottleControl(boolean value)
	{
		FThrottleControl = value;
	}

}
