/*
 * Runs one accepted SSH connection on its own thread. internalExecute opens the TElSSHServer
 * engine and polls FSocket, feeding the engine data until the thread is terminated, the socket
 * leaves state 4 or a timeout fires; it then closes both and waits for child threads to finish.
 * setupServer points thirty-three engine events at this class's doSrv handlers by method name and
 * copies settings from the owning TElSimpleSSHServer. The engine's traffic goes through doSrvSend
 * and doSrvReceive, which refresh FLastActivityTime, the clock both timeouts read. Subsystem and
 * forwarding threads are kept in two lists, each guarded by its own shared resource and pruned by
 * terminate callbacks.
 */
package obnorix.SSHServer;

import obnorix.Base.TElThread;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBits;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.SBSSHConstants;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHPublicKeyAttributes;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSBSSHPublicKeyAddEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyListAttributesEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyListEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyRemoveEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyStatusEvent;
import obnorix.SSHCommon.TSSHAuthenticationFailedEvent;
import obnorix.SSHCommon.TSSHAuthenticationSucceededEvent;
import obnorix.SSHCommon.TSSHCloseConnectionEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TSSHKexInitReceivedEvent;
import obnorix.SSHCommon.TSSHOpenConnectionEvent;
import obnorix.SSHCommon.TSSHReceiveEvent;
import obnorix.SSHCommon.TSSHSendEvent;

public class TElSimpleSSHServerSessionThread extends TElCustomSessionThread
{
	/**
	 * Milliseconds allowed between activity ticks before the first authentication attempt; zero
	 * turns the check off, and internalExecute stops checking once FAuthAttempt is set.
	 */
	protected int FHandshakeTimeout;
	
	/**
	 * Tick count narrowed to int, set when execution starts and after each successful receive or
	 * partial send; both timeouts measure elapsed time from this value, so they count idle time,
	 * not total session time.
	 */
	protected int FLastActivityTime;
	
	protected TElSimpleSSHServer FOwner;
	
	protected long FSessionId;
	
	/**
	 * Milliseconds of idleness allowed at any stage of the session; zero turns the check off.
	 */
	protected int FSessionTimeout;
	
	protected TElSocket FSocket;
	
	protected TElSSHServer FSSHServer;
	
	/**
	 * Subsystem and client-forwarding threads started by this session; read or change it only
	 * while holding FSubsystemThreadsAccess.
	 */
	protected ArrayList FSubsystemThreads;
	
	protected TElSharedResource FSubsystemThreadsAccess;
	
	/**
	 * Listening threads created for accepted server-forwarding requests; read or change it only
	 * while holding FServerForwardingsAccess.
	 */
	protected ArrayList FServerForwardings;
	
	protected TElSharedResource FServerForwardingsAccess;
	
	/**
	 * Set by doSrvAuthAttempt; once true, the handshake timeout is no longer applied.
	 */
	protected boolean FAuthAttempt;
	
	/**
	 * Remote address and port cached by setSocket, so getConnectionInfo can report them without
	 * touching the socket.
	 */
	protected String FAddress;
	
	protected int FPort;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
    public void Destroy()
    {
        super.Destroy();
    }

	@Override
    protected void cleanup()
    {
        // freeAndNil takes its target through a one-element array because Java cannot pass a field
        // by reference; the value left in the array is written back into the field. The forwarding
        // and subsystem lists and their guards are released before the engine, and the base
        // cleanup runs last.
        Object[] serverForwardingsAccess = { FServerForwardingsAccess };
        SBUtils.freeAndNil(serverForwardingsAccess);
        FServerForwardingsAccess = (TElSharedResource)serverForwardingsAccess[0];
        Object[] serverForwardings = { FServerForwardings };
        SBUtils.freeAndNil(serverForwardings);
        FServerForwardings = (ArrayList)serverForwardings[0];
        Object[] subsystemThreadsAccess = { FSubsystemThreadsAccess };
        SBUtils.freeAndNil(subsystemThreadsAccess);
        FSubsystemThreadsAccess = (TElSharedResource)subsystemThreadsAccess[0];
        Object[] subsystemThreads = { FSubsystemThreads };
        SBUtils.freeAndNil(subsystemThreads);
        FSubsystemThreads = (ArrayList)subsystemThreads[0];
        Object[] sshServer = { FSSHServer };
        SBUtils.freeAndNil(sshServer);
        FSSHServer = (TElSSHServer)sshServer[0];
        super.cleanup();
    }

	@Override
    protected void internalExecute()
    {
        // subsystemsDone is used as a flag: zero means threads are still registered, and any
        // nonzero value ends the wait loop.
        int currentTime = 0;
        int subsystemsDone = 0;
        boolean forwardingsDone = false;
        int lastIndex = 0;

        // Starts the idle clock here, so a client that sends nothing at all still hits the
        // handshake or session timeout.
        FLastActivityTime = (int)SBDateUtils.getTickCount();

        FSSHServer.open();
        // Each pass waits up to 50 ms for input; when none arrives it sleeps 1 ms, so the timeout
        // checks below run at least about every 50 ms even on a silent connection.
        while (!getTerminated() && (FSocket.getState() == 4))
        {

            try
            {
                if (!FSocket.canReceive(50))
                {
                    SBThreading.sleep(1);
                }
                else
                {
                    // The engine pulls the waiting bytes itself through the receive event, which
                    // ends in doSrvReceive.
                    FSSHServer.dataAvailable();
                }
                // timeouts are compared as unsigned values
                if (!FAuthAttempt && (FHandshakeTimeout != 0))
                {
                    currentTime = (int)SBDateUtils.getTickCount();
                    // XOR with 0x80000000 flips the sign bit of both sides, so the signed
                    // comparison behaves as an unsigned one. For example, a timeout of 5000
                    // against an elapsed difference of 0xFFFFFFFF, which is -1 when signed,
                    // compares as 5000 < 4294967295, and the connection closes.
                    if (((FHandshakeTimeout ^ 0x80000000) < (SBDateUtils.tickDiff(FLastActivityTime, currentTime) ^ 0x80000000)))
                    {
                        // The handshake timeout passes true to the engine's close, while the
                        // session timeout below passes false; both then close the socket and leave
                        // the loop.
                        FSSHServer.close(true);
                        FSocket.close(true);
                        break;
                    }
                }

                if (FSessionTimeout != 0)
                {
                    currentTime = (int)SBDateUtils.getTickCount();
                    if (((FSessionTimeout ^ 0x80000000) < (SBDateUtils.tickDiff(FLastActivityTime, currentTime) ^ 0x80000000)))
                    {
                        FSSHServer.close(false);
                        FSocket.close(true);
                        break;
                    }
                }
                // A normal pass skips the break below; any exception instead ends the loop, and it
                // is logged only when a dumper exists with a nonzero level.
                continue;
            }
            catch (Exception e)
            {
                if (SBDumper.Dumper == null || SBDumper.Dumper.getLevel().fpcOrdinal() == 0)
                {
                    break;
                }
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SSHServer", "SBSimpleSSHServer",
                        "TElSimpleSSHServerSessionThread", "InternalExecute", e);
            }
            break;
        }

        try
        {
            // Closes the engine if the socket is still in state 4 or the engine still reports
            // active; the argument is true only when the socket has already left state 4.
            if (FSocket.getState() == 4 || FSSHServer.getActive())
            {
                FSSHServer.close(FSocket.getState() != 4);
            }

            if (FSocket.getState() == 4)
            {
                FSocket.close(false);
            }
        }
        catch (Exception e)
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SSHServer", "SBSimpleSSHServer",
                        "TElSimpleSSHServerSessionThread", "InternalExecute", e);
            }
        }

        // wait for the subsystem threads to finish
        while (true)
        {
            // Polls under the read lock until every subsystem thread has removed itself through
            // onThreadTerminate, sleeping 1 ms between checks.
            FSubsystemThreadsAccess.waitToRead();
            {
                try
                {
                    subsystemsDone = (FSubsystemThreads.getCount() != 0) ? 0 : 3;
                }
                finally
                {
                    FSubsystemThreadsAccess.done();
                }
            }

            if (subsystemsDone != 0)
            {
                break;
            }

            SBThreading.sleep(1);
        }

        // Asks each forwarding listener to terminate under the read lock. The do-while visits
        // indices 0 through lastIndex, so with three listeners it terminates items 0, 1 and 2, and
        // with an empty list it skips the loop.
        FServerForwardingsAccess.waitToRead();
        {
            try
            {
                lastIndex = FServerForwardings.getCount() - 1;
                if (lastIndex >= 0)
                {
                    int index = -1;
                    do
                    {
                        index = index + 1;
                        ((TElSimpleSSHServerForwardingListeningThread)(FServerForwardings.getItem(index))).
                                terminate();
                    }
                    while (lastIndex > index);
                }
            }
            finally
            {
                FServerForwardingsAccess.done();
            }
        }

        // wait for the forwarding listeners to finish
        while (true)
        {
            // Polls until onForwardingListenerTerminate has removed every listener from the list,
            // so the session thread outlives all of them.
            FServerForwardingsAccess.waitToRead();
            {
                try
                {
                    forwardingsDone = (FServerForwardings.getCount() != 0) ? false : true;
                }
                finally
                {
                    FServerForwardingsAccess.done();
                }
            }

            if (forwardingsDone)
            {
                break;
            }

            SBThreading.sleep(1);
        }

    }
	
	/**
	 * Builds a thread for either of the two public-key subsystem names and routes the key server's
	 * open, close, status, add, remove, list and list-attributes events to the doPubKey handlers.
	 * Any other name returns null, which tells doSrvOpenSubsystem to defer to the owner's event.
	 * If any step throws, the half-built thread is freed and the error is rethrown.
	 */
	protected TElSSHSubsystemThread getInternalSubsystem(TElSSHTunnelConnection Connection, String Name) throws ClassNotFoundException
	{
	    TElSSHSubsystemThread result = null;
	    TElPublicKeySSHSubsystemHandler handler = null;
	    TNotifyEvent notifEvent;
	    TSBSSHPublicKeyStatusEvent pubkeyStatEvent;
	    TSBSSHPublicKeyAddEvent pubkeyAddEvent;
	    TSBSSHPublicKeyRemoveEvent pubkeyRemoveEvent;
	    TSBSSHPublicKeyListEvent pubkeyListEvent;
	    TSBSSHPublicKeyListAttributesEvent pubkeyListAttribEvent;
	    TElSSHPublicKeyServer keyServ;
	    
	    try
	    {
			if ((SBStrUtils.compareStr(Name, "publickey") == 0) || (SBStrUtils.compareStr(Name, "publickey@vandyke.com") == 0))
			{
			    handler = new TElPublicKeySSHSubsystemHandler(Connection, true);
			    result  = new TElSSHSubsystemThread(handler, Connection, true);
			
			    // The handler is fetched again from the thread before each event is set, so every
			    // event lands on the server of the handler the thread actually holds.
			    keyServ = ((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer();
			    
			    notifEvent = new TNotifyEvent(this, "doPubKeyOpen", new Class[] { TObject.class });
			    keyServ.setOnOpen(notifEvent);
			    
			    keyServ = ((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer();
			    
			    notifEvent = new TNotifyEvent(this, "doPubKeyClose", new Class[] { TObject.class });
			    keyServ.setOnClose(notifEvent);
			    
			    keyServ = ((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer();
			    
			    pubkeyStatEvent = new TSBSSHPublicKeyStatusEvent(this, "doPubKeyStatus", new Class[] { TObject.class, int.class, String.class, String.class });
			    keyServ.setOnStatus(pubkeyStatEvent);
			
			    keyServ = ((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer();
			    
			    pubkeyAddEvent = new TSBSSHPublicKeyAddEvent(this, "doPubKeyAdd", new Class[] { TObject.class, TElSSHKey.class, TElSSHPublicKeyAttributes.class, boolean.class, TSBInteger.class, TSBString.class });
			    keyServ.setOnAdd(pubkeyAddEvent);
			
			    keyServ = ((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer();
			    
			    pubkeyRemoveEvent = new TSBSSHPublicKeyRemoveEvent(this, "doPubKeyRemove", new Class[] { TObject.class, TElSSHKey.class, TSBInteger.class, TSBString.class });
			    keyServ.setOnRemove(pubkeyRemoveEvent);
			    
			    keyServ = ((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer();
			    
			    pubkeyListEvent = new TSBSSHPublicKeyListEvent(this, "doPubKeyList", new Class[] { TObject.class, ArrayList.class, ArrayList.class, TSBInteger.class, TSBString.class });
			    keyServ.setOnList(pubkeyListEvent);
			
			    keyServ = ((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer();
			    
			    pubkeyListAttribEvent = new TSBSSHPublicKeyListAttributesEvent(this, "doPubKeyListAttributes", new Class[] { TObject.class, TElStringList.class, TElBits.class, TSBInteger.class, TSBString.class });
			    keyServ.setOnListAttributes(pubkeyListAttribEvent);
			}
	    }
	    catch (Throwable exception)
	    {
			Object[] resultHolder = { result };
			SBUtils.freeAndNil(resultHolder);
			result = (TElSSHSubsystemThread)resultHolder[0];
			throw exception;
	    }
	
	    return result;
	}


	/**
	 * Terminate callback for forwarding listeners; it needs the write lock because internalExecute
	 * and doSrvServerForwardingCancel read the list from other threads.
	 */
	protected final void onForwardingListenerTerminate(TObject sender)
	{
	    FServerForwardingsAccess.waitToWrite();
	    try
	    {
		FServerForwardings.remove(sender);
	    }
	    finally
	    {
	    	FServerForwardingsAccess.done();
	    }
	}
	
	/**
	 * A null socket clears the cached address to an empty string and the port to 0; otherwise both
	 * are read once, at assignment.
	 */
	public final void setSocket(TElSocket Value)
	{
		this.FSocket = Value;
		if (FSocket == null)
		{
			this.FAddress = "";
			this.FPort = 0;
		}
		else
		{
			this.FAddress = Value.getRemoteIPAddress();
			this.FPort = Value.getPort();
		}
	}
	
	/**
	 * With no owner handler, the request is answered with status 1 and the text "Unsupported".
	 * Otherwise the owner's handler receives this thread as sender and fills Status and StatusText
	 * itself.
	 */
	protected final void doPubKeyAdd(TObject Sender, TElSSHKey Key, TElSSHPublicKeyAttributes Attributes, boolean IsUpdate, TSBInteger Status, TSBString StatusText)
	{
	    if (FOwner.getOnPubKeyAdd().method.code == null)
	    {
			TSBInteger.assign(1).fpcDeepCopy(Status);
			TSBString.assign("Unsupported").fpcDeepCopy(StatusText);
			return;
	    }
	    FOwner.getOnPubKeyAdd().invoke(this, Key, Attributes, IsUpdate, Status, StatusText);
	}

	protected final void doPubKeyClose(TObject Sender)
	{
	    if (FOwner.getOnPubKeyClose().method.code != null)
	    {
	    	FOwner.getOnPubKeyClose().invoke(this);
	    }
	}

	protected final void doPubKeyList(TObject Sender, ArrayList Keys, ArrayList Attributes, TSBInteger Status, TSBString StatusText)
	{
	    if (FOwner.getOnPubKeyList().method.code == null)
	    {
			TSBInteger.assign(1).fpcDeepCopy(Status);
			TSBString.assign("Unsupported").fpcDeepCopy(StatusText);
			return;
	    }
	    
	    FOwner.getOnPubKeyList().invoke(this, Keys, Attributes, Status, StatusText);
	}

	protected final void doPubKeyListAttributes(TObject Sender, TElStringList SupportedVersions, TElBits SupportedExtensions, TSBInteger Status, TSBString StatusText)
	{
		if (FOwner.getOnPubKeyListAttributes().method.code == null)
	    {
			TSBInteger.assign(1).fpcDeepCopy(Status);
			TSBString.assign("Unsupported").fpcDeepCopy(StatusText);
			return;
	    }
		
		FOwner.getOnPubKeyListAttributes().invoke(this, SupportedVersions, SupportedExtensions, Status, StatusText); 
	}

	/**
	 * Forwards only when the owner has a handler assigned; a null method code means the event is
	 * empty.
	 */
	protected final void doPubKeyOpen(TObject Sender)
	{
	    if (FOwner.getOnPubKeyOpen().method.code != null)
	    {
	    	FOwner.getOnPubKeyOpen().invoke(this);
    	}
	}

	protected final void doPubKeyRemove(TObject Sender, TElSSHKey Key, TSBInteger Status, TSBString StatusText)
	{
	    if (FOwner.getOnPubKeyRemove().method.code == null)
	    {
	    	TSBInteger.assign(1).fpcDeepCopy(Status);
			TSBString.assign("Unsupported").fpcDeepCopy(StatusText);
			return;
    	}
	    FOwner.getOnPubKeyRemove().invoke(this, Key, Status, StatusText);
	}
	
	protected final void doPubKeyStatus(TObject Sender, int ID, String StatusMessage, String Language)
	{
	    if (FOwner.getOnPubKeyStatus().method.code != null)
	    	FOwner.getOnPubKeyStatus().invoke(this, ID, StatusMessage, Language);
    }

	/**
	 * Defaults to accepting the attempt and records that authentication has begun, which stops the
	 * handshake timeout; the owner's handler may still set Accept to false.
	 */
	protected final void doSrvAuthAttempt(TObject Sender, String Username, int Service, TSBBoolean Accept)
	{
	    TSBBoolean.assign(true).fpcDeepCopy(Accept);
	    FAuthAttempt = true;
	    if (FOwner.getOnAuthAttempt().method.code != null)
	    {
	    	FOwner.getOnAuthAttempt().invoke(this, Username, Service, Accept);
	    }
	}

	protected final void doSrvAuthBanner(TObject Sender, String Username, int Service, TSBString Banner, byte[] Language)
	{
		if (FOwner.getOnAuthBanner().method.code != null)
		{
			FOwner.getOnAuthBanner().invoke(this, Username, Service, Banner, Language);			
		}
	}
	
	protected final void doSrvAuthFailed(TObject Sender, int Service)
	{
		if (FOwner.getOnAuthFailed().method.code != null)
		{
			FOwner.getOnAuthFailed().invoke(this, Service);
		}
	}

	protected final void doSrvAuthSucceeded(TObject Sender, int Service)
	{
		if (FOwner.getOnAuthSucceeded().method.code != null)
		{
    		FOwner.getOnAuthSucceeded().invoke(this, Service);
    	}
	}

	/**
	 * Host-based login is refused by default and succeeds only if the owner's handler sets Accept
	 * to true.
	 */
	protected final void doSrvAuthHostbased(TObject Sender, String Username, String ClientHost, String ClientUsername, TElSSHKey HostKey, TSBBoolean Accept)
	{
	    TSBBoolean.assign(false).fpcDeepCopy(Accept);
		if (FOwner.getOnAuthHostbased().method.code != null)
	    {
	    	FOwner.getOnAuthHostbased().invoke(this, Username, ClientHost, ClientUsername, HostKey, Accept);
	    }
	}

	protected final void doSrvAuthKeyboard(TObject Sender, String Username, TElStringList SupportedMethods, TSBString Title, TSBString Instructions, TElStringList Prompts, TElBits Echo)
	{
	   if (FOwner.getOnAuthKeyboard().method.code != null)
	    {
		    FOwner.getOnAuthKeyboard().invoke(this, Username, SupportedMethods, Title, Instructions, Prompts, Echo);
	    }
	}

	protected final void doSrvAuthKeyboardResponse(TObject Sender, TElStringList Prompts, TElStringList Responses, TSBString Title, TSBString Instructions, TElStringList SupportedMethods, TElBits Echo, TSBBoolean Accept)
	{
	    TSBBoolean.assign(false).fpcDeepCopy(Accept);
		if (FOwner.getOnAuthKeyboardResponse().method.code != null)
	    {
	    	FOwner.getOnAuthKeyboardResponse().invoke(this, Prompts, Responses, Title, Instructions, SupportedMethods, Echo, Accept);
	    }
	}
	
	/**
	 * The password is first checked against the owner's user list, and the owner's handler, if
	 * any, may then override Params.Accept.
	 */
	protected final void doSrvAuthPassword(TObject Sender, String Username, String Password, TSSHAuthPasswordEventParams Params)
	{
	    Params.Accept =  FOwner.getUsers().isValidPassword(Username, Password);
	    if (FOwner.getOnAuthPassword().method.code != null)
	    {
	    	FOwner.getOnAuthPassword().invoke(this, Username, Password, Params);
        }
	}

	protected final void doSrvAuthPasswordChange(TObject Sender, String Username, String SubMethodName, String SubMethodDetails, TSBBoolean Accept)
	{
	    TSBBoolean.assign(false).fpcDeepCopy(Accept);
	    if (FOwner.getOnAuthPasswordChange().method.code != null)
	    {
		    FOwner.getOnAuthPasswordChange().invoke(this, Username, SubMethodName, SubMethodDetails, Accept);
    	}
	}
	
	/**
	 * Same pattern as password authentication: the user list decides the default, and the owner's
	 * handler has the final word.
	 */
	protected final void doSrvAuthPublicKey(TObject Sender, String Username, TElSSHKey Key, TSBBoolean Accept)
	{
	    TSBBoolean.assign(FOwner.getUsers().isValidSSHKey(Username, Key)).fpcDeepCopy(Accept);
	    if (FOwner.getOnAuthPublicKey().method.code != null)
	    {
	    	FOwner.getOnAuthPublicKey().invoke(this, Username, Key, Accept);
    	}
	}	

	/**
	 * Client forwarding, command and shell requests default to the owner's matching Allow flag;
	 * subsystems default to accepted.
	 */
	protected final void doSrvBeforeOpenClientForwarding(TObject Sender, String Host, int Port, String OriginHost, int OriginPort, TSBBoolean Accept)
	{
	  	TSBBoolean.assign(FOwner.getAllowClientForwarding()).fpcDeepCopy(Accept);
	    if (FOwner.getOnBeforeOpenClientForwarding().method.code != null)
	    {
	    FOwner.getOnBeforeOpenClientForwarding().invoke(this, Host, Port, OriginHost, OriginPort, Accept);
	    }
	}
		
	protected final void doSrvBeforeOpenCommand(TObject Sender, TElSSHTunnelConnection Channel, String CommandText, TSBBoolean Accept)
	{
	    TSBBoolean.assign(FOwner.getAllowCommand()).fpcDeepCopy(Accept);
	    if (FOwner.getOnBeforeOpenCommand().method.code != null)
	    {
	    	FOwner.getOnBeforeOpenCommand().invoke(this, Channel, CommandText, Accept);
    	}
	}
	
	protected final void doSrvBeforeOpenSubsystem(TObject Sender, String SubsystemName, TElSSHTunnelConnection Channel, TSBBoolean Accept)
	{
	    TSBBoolean.assign(true).fpcDeepCopy(Accept);
	    if (FOwner.getOnBeforeOpenSubsystem().method.code != null)
	    {
	    	FOwner.getOnBeforeOpenSubsystem().invoke(this, SubsystemName, Channel, Accept);
	    }
	}
	
	/**
	 * Closes the socket if it is still in state 4 before notifying the owner; a null socket is
	 * skipped.
	 */
	protected final void doSrvClose(TObject Sender)
	{
	    if (FSocket != null && (FSocket.getState() == 4))
    	{
	    	FSocket.close(false);
    	}
	    if (FOwner.getOnCloseConnection().method.code != null)
	    {
	    	FOwner.getOnCloseConnection().invoke(this);	
	    }
	}
	
	protected final void doSrvError(TObject Sender, int ErrorType)
	{
	   if (FOwner.getOnError().method.code != null)
	    {
		    FOwner.getOnError().invoke(this, ErrorType);
	    }
	}
	
	protected final void doSrvFurtherAuthNeeded(TObject Sender, String Username, TSBBoolean Accept)
	{
		if (FOwner.getOnFurtherAuthNeeded().method.code != null)
	    {
	    	FOwner.getOnFurtherAuthNeeded().invoke(this, Username, Accept);
	    }
	}
	
	protected final void doSrvOpen(TObject Sender)
	{
	    if (FOwner.getOnOpenConnection().method.code != null)
	    {
	    	FOwner.getOnOpenConnection().invoke(this);
	    }
	}
	
	/**
	 * Starts a thread that relays the channel to Host and Port. It frees itself when done and is
	 * registered in the subsystem list under the write lock before resume, so onThreadTerminate
	 * always finds it in the list. The owner is notified only after the thread is running.
	 */
	protected final void doSrvOpenClientForwarding(TObject Sender, TElSSHTunnelConnection Channel, String Host, int Port, String OriginHost, int OriginPort)
	{
	    TElSSHSubsystemThread forwardingThread = new TElSSHSubsystemThread(new TElClientTCPForwardingSSHSubsystemHandler(Channel, true), Channel, true);
	    ((TElClientTCPForwardingSSHSubsystemHandler)forwardingThread.getHandler()).setHost(Host);
	    ((TElClientTCPForwardingSSHSubsystemHandler)forwardingThread.getHandler()).setPort(Port);
	    TNotifyEvent notifEvent = new TNotifyEvent(this, "onThreadTerminate", new Class[] { TObject.class });
	    forwardingThread.setOnTerminateSubsystem(notifEvent);
	    forwardingThread.setFreeOnTerminate(true);
	    FSubsystemThreadsAccess.waitToWrite();
	    try
	    {
			FSubsystemThreads.add(forwardingThread);
	    }
	    finally
	    {
	    	FSubsystemThreadsAccess.done();
	    }
	    forwardingThread.resume();
	    if (FOwner.getOnOpenClientForwarding().method.code != null)
	    {
	    	FOwner.getOnOpenClientForwarding().invoke(this, Channel, Host, Port, OriginHost, OriginPort);
	    }
	}
	
	protected final void doSrvOpenCommand(TObject Sender, TElSSHTunnelConnection Channel, String CommandText)
	{
	    if (FOwner.getOnOpenCommand().method.code != null)
	    {
	    	FOwner.getOnOpenCommand().invoke(this, Channel, CommandText);
	    }
	}
	
	/**
	 * The channel's data object is expected to be a forwarding session thread; it receives the
	 * channel and is resumed before the owner is notified.
	 */
	protected final void doSrvOpenServerForwarding(TObject Sender, TElSSHTunnelConnection Channel)
	{
	   ((TElSimpleSSHServerForwardingSessionThread)Channel.getData()).setConnection(Channel);
	    ((TElSimpleSSHServerForwardingSessionThread)Channel.getData()).resume();
	    if (FOwner.getOnOpenServerForwarding().method.code != null)
	    {
	    	FOwner.getOnOpenServerForwarding().invoke(this, Channel);
	    }
	}
	
	protected final void doSrvOpenSession(TObject Sender, TElSSHTunnelConnection Channel)
	{
	    if (FOwner.getOnOpenSession().method.code != null)
	    {
	    	FOwner.getOnOpenSession().invoke(this, Channel);
	    }
	}
	
	protected final void doSrvOpenShell(TObject Sender, TElSSHTunnelConnection Channel)
	{
	    if (FOwner.getOnOpenShell().method.code != null)
	    {
	    	FOwner.getOnOpenShell().invoke(this, Channel);
	    }
	}
	
	/**
	 * Built-in subsystems run on their own self-freeing thread, tracked like forwarding threads;
	 * the owner's open-subsystem event fires only for names getInternalSubsystem does not handle.
	 */
	protected void doSrvOpenSubsystem(TObject Sender, TElSSHTunnelConnection Channel, String SubsystemName) throws ClassNotFoundException
	{
	    TNotifyEvent notifEvent;
	    TElSSHSubsystemThread internalSubsys = getInternalSubsystem(Channel, SubsystemName);
	    if (internalSubsys == null)
	    {
			if (FOwner.getOnOpenSubsystem().method.code != null)
			{
			    FOwner.getOnOpenSubsystem().invoke(this, Channel, SubsystemName);
			}
	    }
	    else
	    {
			notifEvent = new TNotifyEvent(this, "onThreadTerminate", new Class[] { TObject.class });
			internalSubsys.setOnTerminateSubsystem(notifEvent);
			internalSubsys.setFreeOnTerminate(true);
		    FSubsystemThreadsAccess.waitToWrite();
		    try
		    {
		    	FSubsystemThreads.add(internalSubsys);
		    }
		    finally
		    {
		    	FSubsystemThreadsAccess.done();	
		    }
		    internalSubsys.resume();
	    }
	}

	/**
	 * Reads only when data is ready, leaving ReadCount untouched otherwise. A nonzero receive
	 * result or a zero-byte read closes the socket, and only a successful read refreshes the idle
	 * clock.
	 */
	protected final void doSrvReceive(TObject Sender, byte[] Buffer, int Size, TSBInteger ReadCount)
	{
	    if (FSocket.canReceive(0))
	    	if ( (FSocket.receive(Buffer, Size, ReadCount) != 0) || TSBInteger.equal(ReadCount, 0))
	    		FSocket.close(true);
	    	else
	    	{
	    		this.FLastActivityTime = (int)SBDateUtils.getTickCount();	
	    	}
	}

	/**
	 * A null buffer means zero bytes, so nothing is sent.
	 */
	protected final void doSrvSend(TObject Sender, byte[] Buffer)
	{
	    int BytesToWrite = (Buffer!=null) ? Buffer.length : 0;

	    if (FSocket != null)
	    {
	    	
			int BytesWritten = 0;
			int BytesPreWritten = 0;				
			// Loops until all bytes are written or the socket leaves state 4, sleeping 1 ms
			// whenever the socket cannot send. For example, with 100 bytes, a first send of 60
			// moves the offset to 60 and leaves 40, and the next send starts at offset 60.
			while ((BytesToWrite > 0) && (FSocket.getState() == 4))	
			{
				if (!FSocket.canSend(0))
			    	SBThreading.sleep(1);
			    else
			    {
					int[] sentHolder = { BytesPreWritten };
					int sendResult = FSocket.send(Buffer, BytesWritten, BytesToWrite, sentHolder);
					BytesPreWritten = sentHolder[0];
					// The socket is closed only when a send both reports an error and wrote
					// nothing; an error after a partial write still counts the written bytes.
					if ( (sendResult != 0) && 
							( BytesPreWritten == 0))
					{
					    FSocket.close(true);
					    return;
					}
					BytesWritten += BytesPreWritten;
					BytesToWrite -= BytesPreWritten;
					this.FLastActivityTime = (int)SBDateUtils.getTickCount();
			    }
			}
	    }
	}

	/**
	 * Finds the first forwarding entry whose socket address and port match the request, terminates
	 * it and stops searching; the owner is notified whether or not a match was found.
	 */
	protected final void doSrvServerForwardingCancel(TObject Sender, String Address, int Port)
	{
		int lastIndex = 0;
	    FServerForwardingsAccess.waitToRead();
	    try
	    {
			lastIndex = FServerForwardings.getCount() - 1;
			if (lastIndex >= 0)
			{
			    int index = -1;
			    do
			    {
					index ++;
					if ((system.fpc_unicodestr_compare_equal(((TElSimpleSSHServerForwardingSessionThread)FServerForwardings.getItem(index)).getSocket().getAddress(), Address) == 0) && (((TElSimpleSSHServerForwardingSessionThread)FServerForwardings.getItem(index)).getSocket().getPort() == Port ))
					{
					    ((TElSimpleSSHServerForwardingSessionThread)FServerForwardings.getItem(index)).terminate();
					    break;
					}
			    }
			    while (lastIndex > index);
			}
	    }
	    finally
	    {
	    	FServerForwardingsAccess.done();
	    }
	
	    if (FOwner.getOnServerForwardingCancel().method.code != null)
	    {
		    FOwner.getOnServerForwardingCancel().invoke(this, Address, Port);
	    }
	}

	protected final void doSrvServerForwardingFailed(TObject Sender, TObject Channel)
	{

	    ((TElSimpleSSHServerForwardingSessionThread)Channel).getHandler().terminate();
	    if (FOwner.getOnServerForwardingFailed().method.code != null)
	    {
	    	FOwner.getOnServerForwardingFailed().invoke(this,Channel);
	    }
	}

	/**
	 * Accept starts as the owner's server-forwarding flag and AllocatedPort as the requested port;
	 * the owner's handler may change either before the final Accept value is read.
	 */
	protected final void doSrvServerForwardingRequest(TObject Sender, String Address, int Port, TSBBoolean Accept, TSBInteger AllocatedPort)
	{
		TNotifyEvent notifEvent;
		TElSimpleSSHServerForwardingListeningThread rstSess;
	    TSBBoolean.assign(FOwner.getAllowServerForwarding()).fpcDeepCopy(Accept);

	    TSBInteger.assign(Port).fpcDeepCopy(AllocatedPort);

	    if (FOwner.getOnServerForwardingRequest().method.code != null)
	    {
	    	FOwner.getOnServerForwardingRequest().invoke(this, Address, Port, Accept, AllocatedPort);
	    }
	    
	    if (TSBBoolean.assign(Accept))
	    {
			rstSess = new TElSimpleSSHServerForwardingListeningThread();
			try
			{
			    // The listener binds to the requested address and the possibly reassigned port,
			    // and takes dual-stack mode from the owner's socket settings.
			    rstSess.setOwner(this.getOwner());
			    
			    rstSess.getSocket().getListenBinding().setLocalIntfAddress(Address);
				rstSess.getSocket().getListenBinding().setPort(TSBInteger.assign(AllocatedPort));
				rstSess.getSocket().getListenBinding().setDualStack(this.getOwner().getSocketSettings().getDualStack());
			    
			    rstSess.setFreeOnTerminate(true);
			    rstSess.setSSHServer(FSSHServer);
	
			    notifEvent = new TNotifyEvent(this, "onForwardingListenerTerminate", new Class[] { TObject.class });
			    rstSess.setOnSessionTerminate(notifEvent);
			    // The listener is registered before resume, so its terminate callback can always
			    // remove it.
			    FServerForwardingsAccess.waitToWrite();
			    try
			    {
					FServerForwardings.add(rstSess);
			    }
			    finally
			    {
			    	FServerForwardingsAccess.done();
			    }
			    rstSess.resume();
			}
			catch (Exception e)
			{
			    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SSHServer", "SBSimpleSSHServer",
						"TElSimpleSSHServerSessionThread", "DoSrvServerForwardingRequest", e);
			    // If setup fails, the listener is freed and the request is refused by setting
			    // Accept to false.
			    Object[] sessionHolder = { rstSess };
			    SBUtils.freeAndNil(sessionHolder);
			    rstSess = (TElSimpleSSHServerForwardingListeningThread)sessionHolder[0];
			    TSBBoolean.assign(false).fpcDeepCopy(Accept);
			}
		}
	}

	protected final void doSrvBeforeOpenSession(TObject Sender, TSBBoolean Accept)
	{
		if (FOwner.getOnBeforeOpenSession().method.code != null)
		{
		    FOwner.getOnBeforeOpenSession().invoke(this, Accept);
		}
	}


	protected final void doSrvKexInitReceived(TObject Sender, TElStringList Algorithms)
	{
	    if (FOwner.getOnKexInitReceived().method.code != null)
	    {
	    	FOwner.getOnKexInitReceived().invoke(this, Algorithms);	
	    }
	}

	protected final void doSrvEnvironmentVariableReceived(TObject Sender, TElSSHTunnelConnection Channel, String VarName, String VarValue)
	{
		if (FOwner.getOnEnvironmentVariableReceived().method.code != null)
		{
	    	FOwner.getOnEnvironmentVariableReceived().invoke(this, Channel, VarName, VarValue);
		}
	}

	protected final void doSrvBeforeOpenShell(TObject Sender, TElSSHTunnelConnection Connection,
			  TSBBoolean Accept)
	{
	    TSBBoolean.assign(FOwner.getAllowShell()).fpcDeepCopy(Accept);
	    if (FOwner.getOnBeforeOpenShell().method.code != null)
	    {
	    	FOwner.getOnBeforeOpenShell().invoke(this, Connection, Accept);
	    }
	}
	
	protected final void doSrvSpecialMessage(TObject Sender, int MessageType, byte[] Body, int BodySize)
	{
	    if (FOwner.getOnSpecialMessageReceived().method.code != null)
	    {
	    	FOwner.getOnSpecialMessageReceived().invoke(this, MessageType, Body, BodySize);
	    }
	}
	
	protected final void onThreadTerminate(TObject sender)
	{
	    FSubsystemThreadsAccess.waitToWrite();
	    try
	    {
			FSubsystemThreads.remove(sender);
	    }
	    finally
	    {
	    	FSubsystemThreadsAccess.done();
	    }
	}
	    

	/**
	 * Each event names its target handler as a string plus the exact parameter types, so renaming
	 * a doSrv method or changing its signature breaks the binding. Class.forName("[B") is the
	 * class of byte[]. Checked exceptions, such as the one Class.forName can throw, escape through
	 * sneakyThrow unwrapped.
	 */
	protected void setupServer() 
	{
	    TSSHAuthAttemptEvent notifEvent1;
	    TSSHAuthenticationFailedEvent notifEvent2;
	    TSSHAuthenticationSucceededEvent notifEvent3;
	    TSSHAuthPasswordEvent notifEvent4;
	    TSSHAuthPublicKeyEvent notifEvent5;
	    TSSHAuthKeyboardEvent notifEvent6;
	    TSSHAuthKeyboardResponseEvent notifEvent7;
	    TSSHAuthBannerEvent notifEvent8;
	    TSSHAuthHostbasedEvent notifEvent9;
	    TSSHAuthPasswordChangeEvent notifEvent10;
	    TSSHFurtherAuthNeededEvent notifEvent11;
	    TSSHSendEvent notifEvent12;
	    TSSHReceiveEvent notifEvent13;
	    TSSHOpenConnectionEvent notifEvent14;
	    TSSHCloseConnectionEvent notifEvent15;
	    TSSHErrorEvent notifEvent16;
	    TSSHOpenShellEvent notifEvent17;
	    TSSHOpenCommandEvent notifEvent18;
	    TSSHOpenSubsystemEvent notifEvent19;
	    TSSHBeforeOpenClientForwardingEvent notifEvent20;
	    TSSHOpenClientForwardingEvent notifEvent21;
	    TSSHOpenServerForwardingEvent notifEvent22;
	    TSSHServerForwardingFailedEvent notifEvent23;
	    TSSHServerForwardingRequestEvent notifEvent24;
	    TSSHServerForwardingCancelEvent notifEvent25;
	    TSSHBeforeOpenShellEvent notifEvent26;
	    TSSHBeforeOpenSubsystemEvent notifEvent27;
	    TSSHBeforeOpenCommandEvent notifEvent28;
	    TSSHOpenSessionEvent notifEvent29;
	    TSSHSpecialMessageEvent notifEvent30;
	    TSSHBeforeOpenSessionEvent notifEvent31;
	    TSSHKexInitReceivedEvent notifEvent32;
	    TSSHEnvironmentVariableReceivedEvent notifEvent33;

	    try
	    {
			FSSHServer.setSoftwareName("ObnoRix");

			notifEvent1 = new TSSHAuthAttemptEvent(this, "doSrvAuthAttempt", new Class[] { TObject.class, String.class, int.class, TSBBoolean.class });
			FSSHServer.setOnAuthAttempt(notifEvent1);
			notifEvent2 = new TSSHAuthenticationFailedEvent(this, "doSrvAuthFailed", new Class[] { TObject.class, int.class });
			FSSHServer.setOnAuthFailed(notifEvent2);
			notifEvent3 = new TSSHAuthenticationSucceededEvent(this, "doSrvAuthSucceeded", new Class[] { TObject.class, int.class });
			FSSHServer.setOnAuthSucceeded(notifEvent3);
			notifEvent4 = new TSSHAuthPasswordEvent(this, "doSrvAuthPassword", new Class[] { TObject.class, String.class, String.class, TSSHAuthPasswordEventParams.class });
			FSSHServer.setOnAuthPassword(notifEvent4);
			notifEvent5 = new TSSHAuthPublicKeyEvent(this, "doSrvAuthPublicKey", new Class[] { TObject.class, String.class, TElSSHKey.class, TSBBoolean.class });
			FSSHServer.setOnAuthPublicKey(notifEvent5);
			notifEvent6 = new TSSHAuthKeyboardEvent(this, "doSrvAuthKeyboard", new Class[] { TObject.class, String.class, TElStringList.class, TSBString.class, TSBString.class, TElStringList.class, TElBits.class });
			FSSHServer.setOnAuthKeyboard(notifEvent6);
			notifEvent7 = new TSSHAuthKeyboardResponseEvent(this, "doSrvAuthKeyboardResponse", new Class[] { TObject.class, TElStringList.class, TElStringList.class, TSBString.class, TSBString.class, TElStringList.class, TElBits.class, TSBBoolean.class });
			FSSHServer.setOnAuthKeyboardResponse(notifEvent7);
			notifEvent8 = new TSSHAuthBannerEvent(this, "doSrvAuthBanner", new Class[] { TObject.class, String.class, int.class, TSBString.class, Class.forName("[B") });
			FSSHServer.setOnAuthBanner(notifEvent8);
			notifEvent9 = new TSSHAuthHostbasedEvent(this, "doSrvAuthHostbased", new Class[] { TObject.class, String.class, String.class, String.class, TElSSHKey.class, TSBBoolean.class });
			FSSHServer.setOnAuthHostbased(notifEvent9);
			notifEvent10 = new TSSHAuthPasswordChangeEvent(this, "doSrvAuthPasswordChange", new Class[] { TObject.class, String.class, String.class, String.class, TSBBoolean.class });
			FSSHServer.setOnAuthPasswordChange(notifEvent10);
			notifEvent11 = new TSSHFurtherAuthNeededEvent(this, "doSrvFurtherAuthNeeded", new Class[] { TObject.class, String.class, TSBBoolean.class });
			FSSHServer.setOnFurtherAuthNeeded(notifEvent11);
			notifEvent12 = new TSSHSendEvent(this, "doSrvSend", new Class[] { TObject.class, Class.forName("[B") });
			FSSHServer.setOnSend(notifEvent12);
			notifEvent13 = new TSSHReceiveEvent(this, "doSrvReceive", new Class[] { TObject.class, Class.forName("[B"), int.class, TSBInteger.class });
			FSSHServer.setOnReceive(notifEvent13);
			notifEvent14 = new TSSHOpenConnectionEvent(this, "doSrvOpen", new Class[] { TObject.class });
			FSSHServer.setOnOpenConnection(notifEvent14);
			notifEvent15 = new TSSHCloseConnectionEvent(this, "doSrvClose", new Class[] { TObject.class });
			FSSHServer.setOnCloseConnection(notifEvent15);
			notifEvent16 = new TSSHErrorEvent(this, "doSrvError", new Class[] { TObject.class, int.class });
			FSSHServer.setOnError(notifEvent16);
			notifEvent17 = new TSSHOpenShellEvent(this, "doSrvOpenShell", new Class[] { TObject.class, TElSSHTunnelConnection.class });
			FSSHServer.setOnOpenShell(notifEvent17);
			notifEvent18 = new TSSHOpenCommandEvent(this, "doSrvOpenCommand", new Class[] { TObject.class, TElSSHTunnelConnection.class, String.class });
			FSSHServer.setOnOpenCommand(notifEvent18);
			notifEvent19 = new TSSHOpenSubsystemEvent(this, "doSrvOpenSubsystem", new Class[] { TObject.class, TElSSHTunnelConnection.class, String.class });
			FSSHServer.setOnOpenSubsystem(notifEvent19);
			notifEvent20 = new TSSHBeforeOpenClientForwardingEvent(this, "doSrvBeforeOpenClientForwarding", new Class[] { TObject.class, String.class, int.class, String.class, int.class, TSBBoolean.class });
			FSSHServer.setOnBeforeOpenClientForwarding(notifEvent20);
			notifEvent21 = new TSSHOpenClientForwardingEvent(this, "doSrvOpenClientForwarding", new Class[] { TObject.class, TElSSHTunnelConnection.class, String.class, int.class, String.class, int.class });
			FSSHServer.setOnOpenClientForwarding(notifEvent21);
			notifEvent22 = new TSSHOpenServerForwardingEvent(this, "doSrvOpenServerForwarding", new Class[] { TObject.class, TElSSHTunnelConnection.class });
			FSSHServer.setOnOpenServerForwarding(notifEvent22);
			notifEvent23 = new TSSHServerForwardingFailedEvent(this, "doSrvServerForwardingFailed", new Class[] { TObject.class, TObject.class });
			FSSHServer.setOnServerForwardingFailed(notifEvent23);
			notifEvent24 = new TSSHServerForwardingRequestEvent(this, "doSrvServerForwardingRequest", new Class[] { TObject.class, String.class, int.class, TSBBoolean.class, TSBInteger.class });
			FSSHServer.setOnServerForwardingRequest(notifEvent24);
			notifEvent25 = new TSSHServerForwardingCancelEvent(this, "doSrvServerForwardingCancel", new Class[] { TObject.class, String.class, int.class });
			FSSHServer.setOnServerForwardingCancel(notifEvent25);
			notifEvent26 = new TSSHBeforeOpenShellEvent(this, "doSrvBeforeOpenShell", new Class[] { TObject.class, TElSSHTunnelConnection.class, TSBBoolean.class });
			FSSHServer.setOnBeforeOpenShell(notifEvent26);
			notifEvent27 = new TSSHBeforeOpenSubsystemEvent(this, "doSrvBeforeOpenSubsystem", new Class[] { TObject.class, String.class, TElSSHTunnelConnection.class, TSBBoolean.class });
			FSSHServer.setOnBeforeOpenSubsystem(notifEvent27);
			notifEvent28 = new TSSHBeforeOpenCommandEvent(this, "doSrvBeforeOpenCommand", new Class[] { TObject.class, TElSSHTunnelConnection.class, String.class, TSBBoolean.class });
			FSSHServer.setOnBeforeOpenCommand(notifEvent28);
			notifEvent29 = new TSSHOpenSessionEvent(this, "doSrvOpenSession", new Class[] { TObject.class, TElSSHTunnelConnection.class });
			FSSHServer.setOnOpenSession(notifEvent29);
			notifEvent30 = new TSSHSpecialMessageEvent(this, "doSrvSpecialMessage", new Class[] { TObject.class, int.class, Class.forName("[B"), int.class });
			FSSHServer.setOnSpecialMessageReceived(notifEvent30);
			notifEvent31 = new TSSHBeforeOpenSessionEvent(this, "doSrvBeforeOpenSession", new Class[] { TObject.class, TSBBoolean.class });
			FSSHServer.setOnBeforeOpenSession(notifEvent31);
			notifEvent32 = new TSSHKexInitReceivedEvent(this, "doSrvKexInitReceived", new Class[] { TObject.class, TElStringList.class });
			FSSHServer.setOnKexInitReceived(notifEvent32);
			notifEvent33 = new TSSHEnvironmentVariableReceivedEvent(this, "doSrvEnvironmentVariableReceived", new Class[] { TObject.class, TElSSHTunnelConnection.class, String.class, String.class });
			FSSHServer.setOnEnvironmentVariableReceived(notifEvent33);
	
			// copying properties
			if (FOwner.getKeyStorage() == null || FOwner.getKeyStorage().getCount() <= 0)
			{
			    FSSHServer.setKeyStorage(FOwner.getInternalKeyStorage());
			}
			else
			{
			    FSSHServer.setKeyStorage(FOwner.getKeyStorage());
			}

			if (FOwner.getKexKeyStorage() != null)
			    FSSHServer.setKexKeyStorage(FOwner.getKexKeyStorage());

			// Registers both public-key subsystem names, so the engine lets through the requests
			// that getInternalSubsystem serves.
			FSSHServer.getAllowedSubsystems().add("publickey");
			FSSHServer.getAllowedSubsystems().add("publickey@vandyke.com");
			if (FOwner.getForceCompression()) // disable compression algorithm 0, enable 1 and 2
			{
			    FSSHServer.setCompressionAlgorithm((short) 0, false);
			    FSSHServer.setCompressionAlgorithm((short) 1, true);
			    FSSHServer.setCompressionAlgorithm((short) 2, true);
			}
	
			FSSHServer.setSSHAuthOrder(FOwner.getSSHAuthOrder());
	
			// An empty owner software name keeps "ObnoRix", set above.
			if (!SBStrUtils.stringIsEmpty(FOwner.getSoftwareName()))
				FSSHServer.setSoftwareName(FOwner.getSoftwareName());
			FSSHServer.setCompressionLevel(FOwner.getCompressionLevel());
			FSSHServer.setAuthenticationTypes(FOwner.getAuthenticationTypes());
			FSSHServer.setCloseIfNoActiveTunnels(FOwner.getCloseIfNoActiveTunnels());
			FSSHServer.setUseUTF8(FOwner.getUseUTF8());
			FSSHServer.setCryptoProviderManager(FOwner.getCryptoProviderManager());
			FSSHServer.setRemoteCharset(FOwner.getRemoteCharset());
	
			FSSHServer.setObfuscateHandshake(FOwner.getObfuscateHandshake());
			FSSHServer.setObfuscationPassword(FOwner.getObfuscationPassword());
	    }
	    catch (Throwable e)
	    {
	    	throw sneakyThrow(e);
	    }
	}

 	/**
 	 * Address and port are always copied; the algorithm, key-exchange and traffic details are
 	 * filled only when an engine exists.
 	 */
 	public final void getConnectionInfo(TElSimpleSSHServerConnectionInfo info)
 	{
	    
		info.FAddress = FAddress;
		info.FPort = FPort;
		if (FSSHServer != null)
		{
			info.FEncryptionAlgorithmCS = FSSHServer.getEncryptionAlgorithmClientToServer();
			info.FEncryptionAlgorithmSC = FSSHServer.getEncryptionAlgorithmServerToClient();
		
			// Indices outside 0 to 36 report 0 bits. Inside that range, the table value is shifted
			// left by 3, which multiplies it by eight: a table value of 16 gives 128.
			if ((info.FEncryptionAlgorithmCS >= 0) && (info.FEncryptionAlgorithmCS <= 36))
				info.FEncryptionKeyBitsCS = SBSSHConstants.SSH2CipherKeyLengths[info.FEncryptionAlgorithmCS] << 3;
			else
				info.FEncryptionKeyBitsCS = 0;
		
			if ((info.FEncryptionAlgorithmSC >= 0) && (info.FEncryptionAlgorithmSC <= 36))
				info.FEncryptionKeyBitsSC = SBSSHConstants.SSH2CipherKeyLengths[info.FEncryptionAlgorithmSC] << 3;
			else
				info.FEncryptionKeyBitsSC = 0;
		
			info.FMacAlgorithmCS = FSSHServer.getMacAlgorithmClientToServer();
			info.FMacAlgorithmSC = FSSHServer.getMacAlgorithmServerToClient();
			info.FCompressionAlgorithmCS = FSSHServer.getCompressionAlgorithmClientToServer();
			info.FCompressionAlgorithmSC = FSSHServer.getCompressionAlgorithmServerToClient();
			info.FKexAlgorithm = FSSHServer.getKexAlgorithm();
			info.FKexBits = FSSHServer.getKexBits();
			info.FPublicKeyAlgorithm = FSSHServer.getPublicKeyAlgorithm();
			// The version reported is fixed at 2.
			info.FVersion = 2;
			info.FClientSoftwareName = FSSHServer.getClientSoftwareName();
			info.FKexLines = FSSHServer.getKexLines();
			info.FTotalBytesSent = FSSHServer.getTotalBytesSent();
			info.FTotalBytesReceived = FSSHServer.getTotalBytesReceived();
		}
		
	}
 	
	/**
	 * Passes true to the base constructor and allocates the engine, both lists and their guards.
	 */
	public TElSimpleSSHServerSessionThread()
	{
		super(true);
		FSSHServer = new TElSSHServer();
		FSubsystemThreads = new ArrayList();
		FSubsystemThreadsAccess = new TElSharedResource();
		FServerForwardings = new ArrayList();
		FServerForwardingsAccess = new TElSharedResource();
		FAuthAttempt = false;
		FAddress = "";
		FPort = 0;
	}
	
	/**
	 * Passes the flag through but allocates nothing, so the engine, lists and guards stay null
	 * after this constructor.
	 */
	public TElSimpleSSHServerSessionThread(boolean createSuspended)
	{
		super(createSuspended);
	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ on cls by name and parameter types and invokes it,
	 * so the instance returned comes from the method that name resolves to.
	 */
	public static TElSimpleSSHServerSessionThread create(Class<? extends TElSimpleSSHServerSessionThread> cls)
	{
		return (new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).invoke();
	}

	public static TElSimpleSSHServerSessionThread create(Class<? extends TElThread> cls, boolean CreateSuspended)
	{
		return (new CreateProcVar1(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class,boolean.class})).invoke(CreateSuspended);
	}

	public static TElSimpleSSHServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElSimpleSSHServerSessionThread> cls)
	{
		return new TElSimpleSSHServerSessionThread();
	}

	public static TElSimpleSSHServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElThread> cls, boolean CreateSuspended)
	{
		return new TElSimpleSSHServerSessionThread(CreateSuspended);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getHandshakeTimeout()
	{
		return FHandshakeTimeout;
	}
	
	public TElSimpleSSHServer getOwner()
	{
		return FOwner;
	}
	
	public TElSSHServer getSSHServer()
	{
		return FSSHServer;
	}
	
	public long getSessionId()
	{
		return FSessionId;
	}
	
	public int getSessionTimeout()
	{
		return FSessionTimeout;
	}
	
	public TElSocket getSocket()
	{
		return FSocket;
	}
	
	public void setHandshakeTimeout(int Value)
	{
		this.FHandshakeTimeout = Value;
	}
	
	public void setOwner(TElSimpleSSHServer Value)
	{
		this.FOwner = Value;
	}
	
	public void setSessionId(long Value)
	{
		this.FSessionId = Value;
	}
	
	public void setSessionTimeout(int Value)
	{
		this.FSessionTimeout = Value;
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
        
    private final static class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
        }

        public CreateProcVar(Object _target, String Name, Class [] ArgumentTypes)
        {
            super(_target, Name, ArgumentTypes);
        }

        public CreateProcVar(TMethod AMethod)
        {
            super(AMethod);
        }

        /**
         * Casts the reflective call's result to this class; the call takes no extra arguments.
         */
        public final TElSimpleSSHServerSessionThread invoke()
        {
            return (TElSimpleSSHServerSessionThread)invokeObjectFunc(new Object[]{});
        }
    }

    private final static class CreateProcVar1 extends FpcBaseProcVarType
    {
        public CreateProcVar1()
        {
        }

        public CreateProcVar1(Object _target, String Name, Class [] ArgumentTypes)
        {
            super(_target, Name, ArgumentTypes);
        }

        public CreateProcVar1(TMethod AMethod)
        {
            super(AMethod);
        }

        /**
         * Boxes CreateSuspended as the single argument of the reflective call.
         */
        public final TElSimpleSSHServerSessionThread invoke(boolean CreateSuspended)
        {
            return (TElSimpleSSHServerSessionThread)invokeObjectFunc(new Object[]{CreateSuspended});
        }
    }
	
    
}
