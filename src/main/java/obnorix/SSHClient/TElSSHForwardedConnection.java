/*
 * Runs one forwarded connection on its own thread, pumping bytes between a local TElSocket and an
 * SSH tunnel channel until both sides reach state ordinal 3. Socket input is collected in
 * FChannelBuffer and drained into the channel, and channel data arriving through onConnectionData
 * is collected in FSocketBuffer and drained into the socket. The owner must hand over the socket
 * and channel with setSocket and setConnection, or set the host and port and call
 * setEstablishSocketConnection, before execute runs. When an owner-level interceptor exists, it
 * receives the traffic and open/close events instead of the buffers. Options such as DNS, proxy
 * and SOCKS callbacks are routed through the owning session, whose FCS guards every use of the
 * tunnel connection.
 */
package obnorix.SSHClient;

public class TElSSHForwardedConnection extends obnorix.Base.TElThread
{
	/**
	 * Holds a reflective reference to a static factory so that create can build whichever class it
	 * is given; invoke passes createSuspended and casts the result.
	 */
	private static final class VirtualClassMethodProcVar extends org.freepascal.rtl.FpcBaseProcVarType
	{
		public VirtualClassMethodProcVar()
		{
		
		}
		public VirtualClassMethodProcVar(java.lang.Object aobject, java.lang.String name, java.lang.Class[] paramtypes)
		{
			super(aobject, name, paramtypes);
		}
		public VirtualClassMethodProcVar(org.freepascal.rtl.TMethod method)
		{
			super(method);
		}
		public final obnorix.SSHClient.TElSSHForwardedConnection invoke(boolean createSuspended)
		{
			return ((obnorix.SSHClient.TElSSHForwardedConnection) this.invokeObjectFunc(new java.lang.Object[]{createSuspended}));
		}
	}

	// Idle-time thresholds and the matching sleep periods used to throttle an inactive connection
	static int[] inactivityThresholds;
	static int[] inactivitySleepPeriods;

	static
	{
		inactivityThresholds = new int[4];
		// Both four-element tables are filled by the runtime's typed-constant helpers, and index i
		// of one pairs with index i of the other when execute throttles an idle connection.
		inactivitySleepPeriods = new int[4];
		org.freepascal.rtl.system.fpc_tcon_cardinal_array_from_string("", inactivityThresholds, 0, 4);
		org.freepascal.rtl.system.fpc_tcon_longint_array_from_string("", inactivitySleepPeriods, 0, 4);
		fpc_init_typed_consts_helper();
	}

	boolean FAutoAdjustPriority;
	int FBoundPort;
	obnorix.SSHCommon.TElSSHTunnelConnection FConnection;
	org.freepascal.rtl.TObject FData;
	java.lang.String FDestHost;
	int FDestPort;
	boolean FDestUsingIPv6;
	boolean FEstablishSocketConnection;
	int FExitStatus;
	java.lang.String FExitSignal;
	java.lang.String FExitMessage;
	java.lang.String FForwardedHost;
	int FForwardedPort;
	boolean FForwardedUsingIPv6;
	int FKeepAlivePeriod;
	int FMaxCacheSize;
	/**
	 * Passed by value to socksAccept during dynamic forwarding; nothing shown in this class sets
	 * it.
	 */
	obnorix.Base.TSBBoolean FResolveDynamicForwardingAddresses = new obnorix.Base.TSBBoolean();
	long FSentToChannel;
	long FSentToSocket;
	obnorix.Base.TElSocket FSocket;
	int FSocketReadBufSize;
	int FSocketWriteBufSize;
	boolean FUseOwnerProxySettings;
	java.lang.String FHost;
	obnorix.SSHClient.TElSSHForwardingTunnel FTunnel;
	int FPort;
	obnorix.SSHClient.TElSSHForwardingSession FOwner;
	/**
	 * Reader/writer guard for FSocketBuffer, which onConnectionData fills and the thread loop
	 * drains.
	 */
	obnorix.Base.TElSharedResource FSharedResource;
	/**
	 * Socket-to-channel queue. Its capacity can exceed FChannelBufferLen, which counts the valid
	 * bytes at the front; the array grows but is never shrunk.
	 */
	byte[] FChannelBuffer;
	int FChannelBufferLen;
	/**
	 * Channel-to-socket queue, kept at exactly its content length; FSocketBufferEmpty mirrors
	 * whether it is empty so the loop can test it cheaply.
	 */
	byte[] FSocketBuffer;
	boolean FSocketBufferEmpty;
	long FReceivedFromSocket;
	long FReceivedFromChannel;
	obnorix.SSHClient.TSBSSHForwardingSocketState FSocketState;
	obnorix.SSHClient.TSBSSHForwardingChannelState FChannelState;
	/**
	 * Guards this connection's own state changes and callbacks; the owner's FCS guards calls on
	 * FConnection.
	 */
	obnorix.Base.TElCriticalSection FCS;
	/**
	 * Set together with FTerminating by startTermination; when false, execute closes the socket
	 * without waiting for FSocketBuffer to drain.
	 */
	boolean FFlushCachedData;
	boolean FTerminating;
	boolean FUseDynamicForwarding;
	/**
	 * Destination captured by socksConnect during SOCKS negotiation and applied to
	 * FDynForwardingTunnel in connectLocalTunnel.
	 */
	java.lang.String FDynDestHost;
	int FDynDestPort;
	obnorix.SSHCommon.TElLocalPortForwardSSHTunnel FDynForwardingTunnel;
	
	public TElSSHForwardedConnection(obnorix.SSHClient.TElSSHForwardingSession session)
	{
		// Passes true for createSuspended, so fields can be configured after construction;
		// counters start at zero, both sides start in the establishing state, and buffer sizes
		// take the forwarding defaults.
		super(true);
		FOwner = session;
		FSharedResource = new obnorix.Base.TElSharedResource();
		FChannelBuffer = new byte[0];
		FChannelBufferLen = 0;
		FSocketBuffer = new byte[0];
		FSocketBufferEmpty = true;
		FReceivedFromSocket = 0L;
		FReceivedFromChannel = 0L;
		FSentToSocket = 0L;
		FSentToChannel = 0L;
		FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssEstablishing;
		FChannelState = obnorix.SSHClient.TSBSSHForwardingChannelState.fcsEstablishing;
		FCS = new obnorix.Base.TElCriticalSection();
		FEstablishSocketConnection = false;
		FHost = "";
		FPort = 0;
		FUseOwnerProxySettings = false;
		FAutoAdjustPriority = true;
		FKeepAlivePeriod = 0;
		FFlushCachedData = true;
		FTerminating = false;
		FUseDynamicForwarding = false;
		FDynForwardingTunnel = null;
		FSocketReadBufSize = obnorix.SSHClient.SBSSHForwarding.SB_DEF_SOCKET_READ_BUFFER_SIZE;
		FSocketWriteBufSize = obnorix.SSHClient.SBSSHForwarding.SB_DEF_SOCKET_WRITE_BUFFER_SIZE;
		FMaxCacheSize = obnorix.SSHClient.SBSSHForwarding.SB_DEF_MAX_CACHE_SIZE;
		FExitStatus = 0;
		FExitSignal = "";
		FExitMessage = "";
	}
	
	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array as an in/out slot, and the field is reassigned from
		// the slot afterwards so it ends up holding what freeAndNil left there.
		if (FSocket != null)
		{
			java.lang.Object[] aobject = new java.lang.Object[1];
			aobject[0] = FSocket;
			obnorix.Base.SBUtils.freeAndNil(aobject);
			FSocket = (obnorix.Base.TElSocket) aobject[0];
		}
		java.lang.Object[] aobject0 = new java.lang.Object[1];
		aobject0[0] = FCS;
		obnorix.Base.SBUtils.freeAndNil(aobject0);
		FCS = (obnorix.Base.TElCriticalSection) aobject0[0];
		java.lang.Object[] aobject1 = new java.lang.Object[1];
		aobject1[0] = FSharedResource;
		obnorix.Base.SBUtils.freeAndNil(aobject1);
		FSharedResource = (obnorix.Base.TElSharedResource) aobject1[0];
		super.Destroy();
	}
	
	public final void close()
	{
		// Only raises the terminated flag; execute polls it, closes whichever side is still in
		// ordinal 1 and unregisters itself from the owner.
		terminate();
	}
	
	/**
	 * Shared by every socket-close path in execute, so the interceptor learns of each close in one
	 * place; it refreshes the cached interceptor in nestedVars before calling it.
	 */
	public static final void $execute$2806$socketClose(SBSSHForwardingNestedVars1031 nestedVars)
	{
		nestedVars.Intercept = nestedVars.$self.getIntercept();
		if (nestedVars.Intercept != null)
			nestedVars.Intercept.socketClose(nestedVars.$self);
	}
	
	@Override
	protected void execute()
	{
		try
		{
			final SBSSHForwardingNestedVars1031 nestedVars = new SBSSHForwardingNestedVars1031();
			boolean wasActivity = false;
			byte[] buf = new byte[0];
			byte[] buf1 = new byte[0];
			int keepAliveTick = 0;
			int activityStartTick = 0;
			int workCycles = 0;
			int nsp = 0;
			int writePos = 0;
			int writeLen = 0;
			int cyclesSinceLastRun = 0;
			int rr = 0;
			int sw = 0;
			nestedVars.hiddenIntercept = null;
			nestedVars.$self = this;
			// Outbound mode: a new socket is created and connected only when
			// FEstablishSocketConnection is set and FHost is non-empty; otherwise FSocket must
			// already have been supplied through setSocket.
			if (nestedVars.$self.FEstablishSocketConnection && ((nestedVars.$self.FHost == null) ? 0 : nestedVars.$self.FHost.length()) > 0)
			{
				nestedVars.$self.FSocket = new obnorix.Base.TElSocket();
				try
				{
					nestedVars.$self.FSocket.setSocketType(0);
					// The DNS handlers are bound by method name and parameter types, so renaming
					// onDNSKeyNeeded, onDNSKeyValidate or onDNSResolve or changing their
					// signatures breaks this binding at run time.
					nestedVars.$self.FSocket.setOnDNSKeyNeeded(new obnorix.Base.TSBDNSKeyNeededEvent(nestedVars.$self,"onDNSKeyNeeded",new java.lang.Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class, java.lang.Short.TYPE, java.lang.Byte.TYPE, java.lang.Class.forName("[Lobnorix.Base.TElDNSPublicKeyRecord;"), obnorix.Base.TSBBoolean.class}));
					nestedVars.$self.FSocket.setOnDNSKeyValidate(new obnorix.Base.TSBDNSKeyValidateEvent(nestedVars.$self,"onDNSKeyValidate",new java.lang.Class[]{org.freepascal.rtl.TObject.class, obnorix.Base.TElDNSPublicKeyRecord.class, obnorix.Base.TSBBoolean.class}));
					nestedVars.$self.FSocket.setOnDNSResolve(new obnorix.Base.TSBDNSResolveEvent(nestedVars.$self,"onDNSResolve",new java.lang.Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class, obnorix.Base.TElDNSResourceRecordSet.class, java.lang.Integer.TYPE, java.lang.Byte.TYPE}));
					nestedVars.$self.connectViaSocket();
				}
				catch (obnorix.Base.EElDNSSECError e)
				{
					// A DNSSEC failure is logged at debug level when a dumper is active, reported
					// to the owner, and both sides are marked closed so the main loop does not
					// run.
					if (obnorix.Base.SBDumper.Dumper != null)
						if (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "", "SSHClient", "SBSSHForwarding", "TElSSHForwardedConnection", "Execute", e);
					nestedVars.$self.onDNSError(e.getErrorCode());
					nestedVars.$self.FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssClosed;
					nestedVars.$self.FChannelState = obnorix.SSHClient.TSBSSHForwardingChannelState.fcsClosed;
				}
				catch (java.lang.Exception e)
				{
					// defaultExceptionHandler decides whether the exception propagates; if it is
					// swallowed, both sides are marked closed and execute goes straight to
					// cleanup.
					boolean flag = obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, "");
					if (flag)
						throw e;
					nestedVars.$self.FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssClosed;
					nestedVars.$self.FChannelState = obnorix.SSHClient.TSBSSHForwardingChannelState.fcsClosed;
				}
			}
			// Dynamic forwarding runs SOCKS negotiation on FSocket first, because socksConnect
			// records the destination that connectLocalTunnel then opens through the tunnel.
			if (nestedVars.$self.FUseDynamicForwarding)
				try
				{
					nestedVars.$self.performSocksNegotiation();
					nestedVars.$self.connectLocalTunnel();
				}
				catch (java.lang.Exception e)
				{
					boolean flag = obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, "");
					if (flag)
						throw e;
					nestedVars.$self.FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssClosed;
					nestedVars.$self.FChannelState = obnorix.SSHClient.TSBSSHForwardingChannelState.fcsClosed;
				}
			// Priority decides how many work cycles run between sleeps and how long each sleep is
			switch (nestedVars.$self.FOwner.FOwner.FPriority.fpcOrdinal())
			{
				case 0:
					workCycles = 1000;
					nsp = 10;
					break;
				case 1:
					workCycles = 2000;
					nsp = 10;
					break;
				default:
					workCycles = 0;
					nsp = 0;
					break;
			}
			// buf, sized by FSocketReadBufSize, is reused for socket reads and for chunks sent to
			// the channel; buf1, sized by FSocketWriteBufSize, holds chunks taken from
			// FSocketBuffer for the socket.
			buf = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buf, new byte[nestedVars.$self.FSocketReadBufSize], false, true);
			buf1 = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buf1, new byte[nestedVars.$self.FSocketWriteBufSize], false, true);
			keepAliveTick = (int) obnorix.Base.SBDateUtils.getTickCount();
			activityStartTick = keepAliveTick;
			// Runs until terminated or until both the socket and channel states have ordinal 3, so
			// one side can close while the other keeps draining.
			while (!nestedVars.$self.getTerminated() && (nestedVars.$self.FSocketState.fpcOrdinal() != 3 || nestedVars.$self.FChannelState.fpcOrdinal() != 3))
			{
				// The socket side is serviced only while its state has ordinal 1 and the socket
				// itself reports state 4, the value setSocket maps to fssActive.
				if (nestedVars.$self.FSocketState.fpcOrdinal() == 1 && nestedVars.$self.FSocket.getState() == 4)
				{
					try
					{
						// Reading pauses while FChannelBufferLen is at or above FMaxCacheSize, so
						// a channel that cannot send leaves bytes waiting in the socket rather
						// than growing the cache without limit; canReceive(0) only polls.
						if (nestedVars.$self.FMaxCacheSize > nestedVars.$self.FChannelBufferLen && nestedVars.$self.FSocket.canReceive(0))
						{
							byte[][] aarray = new byte[1][];
							org.freepascal.rtl.system.fpc_initialize_array_dynarr(aarray, 0);
							aarray[0] = buf;
							int j = (buf != null)? buf.length: 0;
							int[] aint = new int[1];
							aint[0] = rr;
							// receive uses one-element arrays as out parameters for the buffer and
							// the received count, which are copied back right after.
							nestedVars.$self.FSocket.receive(aarray, j, aint);
							buf = aarray[0];
							rr = aint[0];
							// A non-positive count is treated as the peer closing the socket.
							if (rr <= 0)
							{
								nestedVars.$self.FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssClosed;
								nestedVars.$self.FSocket.close(true);
								$execute$2806$socketClose(nestedVars);
							}
							else
							{
								// With an interceptor, a copy of exactly the received bytes goes
								// to it and nothing is queued for the channel.
								nestedVars.Intercept = nestedVars.$self.getIntercept();
								if (nestedVars.Intercept != null)
									nestedVars.Intercept.socketRead(nestedVars.$self, obnorix.Base.SBBufferUtils.cloneArray(buf, 0, rr));
								else
									nestedVars.$self.writeToChannelBuffer(buf, 0, rr);
							}
							nestedVars.$self.FReceivedFromSocket += rr;
							wasActivity = true;
						}
						// Sends when part of a chunk is still pending from an earlier cycle or
						// FSocketBuffer has new data.
						if (writePos < writeLen || !nestedVars.$self.FSocketBufferEmpty)
						{
							// Keeps moving chunks into the socket while it stays open, the last
							// chunk was non-empty, and no socket-to-channel data is waiting, so
							// channel traffic is not starved by a long socket write.
							do
							{
								// A new chunk is taken from FSocketBuffer only after the previous
								// one is fully sent; readFromSocketBuffer removes those bytes from
								// the queue.
								if (writeLen <= writePos)
								{
									rr = nestedVars.$self.readFromSocketBuffer(buf1, 0, (buf1 != null)? buf1.length: 0);
									writeLen = rr;
									writePos = 0;
								}
								if (writeLen > writePos)
								{
									rr = writeLen - writePos;
									int remaining = rr;
									// position just after the last confirmed send
									int sentPos = writePos;
									int attempts = 0;
									try
									{
										// Example: a 500-byte chunk with 200 bytes accepted leaves
										// writePos 200 and remaining 300, and the next pass sends
										// from offset 200.
										while (remaining > 0)
										{
											// Each poll waits up to 100 on canSend; a failed poll
											// sleeps another 100 and counts one attempt.
											if (nestedVars.$self.FSocket.canSend(100))
											{
												int[] sentRef = new int[1];
												sentRef[0] = sw;
												nestedVars.$self.FSocket.send(buf1, writePos, remaining, sentRef);
												sw = sentRef[0];
												if (sw <= 0)
												{
													nestedVars.$self.FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssClosed;
													nestedVars.$self.FSocket.close(true);
													$execute$2806$socketClose(nestedVars);
													break;
												}
												writePos += sw;
												remaining -= sw;
												nestedVars.$self.FSentToSocket += sw;
												sentPos += sw;
											}
											else
											{
												obnorix.Base.SBThreading.sleep(100);
												attempts++;
											}
											// After the eleventh failed poll the loop gives up for
											// this cycle; writePos keeps the unsent tail of buf1
											// for the next cycle.
											if (attempts > 10)
												break;
										}
									}
									finally
									{
										// Runs even if send throws, so writePos reflects only
										// bytes the socket accepted before the exception reaches
										// the outer handler.
										writePos = sentPos;
									}
									wasActivity = true;
								}
							}
							while (nestedVars.$self.FSocketState.fpcOrdinal() == 1 && nestedVars.$self.FSocket.getState() == 4 && rr != 0 && nestedVars.$self.FChannelBufferLen <= 0);
						}
					}
					catch (java.lang.Exception e)
					{
						// An unhandled socket error closes only the socket side; the channel may
						// still drain and close later through the branches below.
						boolean flag = obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, "");
						if (flag)
							throw e;
						nestedVars.$self.FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssClosed;
						$execute$2806$socketClose(nestedVars);
						wasActivity = true;
					}
				}
				// The channel side runs only while its state has ordinal 1 and bytes are queued;
				// canSend is read under the owner's lock because the connection is shared with the
				// session.
				if (nestedVars.$self.FChannelState.fpcOrdinal() == 1 && nestedVars.$self.FChannelBufferLen > 0)
				{
					boolean canSend;
					nestedVars.$self.FOwner.FCS.acquire();
					try
					{
						canSend = nestedVars.$self.FConnection != null && nestedVars.$self.FConnection.canSend();
					}
					finally
					{
						nestedVars.$self.FOwner.FCS.release();
					}
					if (canSend)
					{
						do
						{
							// Drains the queue in chunks of buf's length until
							// readFromChannelBuffer returns 0.
							rr = nestedVars.$self.readFromChannelBuffer(buf, 0, (buf != null)? buf.length: 0);
							if (rr > 0)
							{
								boolean sendSuccessful = false;
								// Retries one chunk until sendData runs, the thread is terminated,
								// or the channel leaves ordinal 1; between tries it sleeps nsp,
								// the priority-dependent pause.
								while (!sendSuccessful && !nestedVars.$self.getTerminated() && nestedVars.$self.FChannelState.fpcOrdinal() == 1)
								{
									nestedVars.$self.FOwner.FCS.acquire();
									try
									{
										if (nestedVars.$self.FConnection != null && nestedVars.$self.FChannelState.fpcOrdinal() == 1)
										{
											nestedVars.$self.FConnection.sendData(buf, 0, rr);
											sendSuccessful = true;
										}
									}
									finally
									{
										nestedVars.$self.FOwner.FCS.release();
									}
									if (!sendSuccessful)
										obnorix.Base.SBThreading.sleep(nsp);
								}
								if (sendSuccessful)
									nestedVars.$self.FSentToChannel += rr;
								wasActivity = true;
							}
						}
						while (rr != 0);
					}
				}
				boolean mustTerminate;
				nestedVars.$self.FCS.acquire();
				try
				{
					// Read under FCS because startTermination sets these two flags from another
					// thread.
					mustTerminate = nestedVars.$self.FTerminating && !nestedVars.$self.FFlushCachedData;
				}
				finally
				{
					nestedVars.$self.FCS.release();
				}
				// The unsigned comparisons test for the closing or closed state
				if (nestedVars.$self.FSocketState.fpcOrdinal() == 1 && ((nestedVars.$self.FChannelState.fpcOrdinal() - 2 ^ -2147483648) < -2147483646)
						&& (((nestedVars.$self.FSocketBuffer != null)? nestedVars.$self.FSocketBuffer.length: 0) == 0 || mustTerminate))
				{
					// The socket is closed only once the channel is closing or closed and
					// FSocketBuffer is empty, unless mustTerminate forbids waiting for that data.
					nestedVars.$self.FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssClosing;
					nestedVars.$self.FSocket.close(true);
					$execute$2806$socketClose(nestedVars);
					wasActivity = true;
				}
				else
					if (nestedVars.$self.FChannelState.fpcOrdinal() == 1 && ((nestedVars.$self.FSocketState.fpcOrdinal() - 2 ^ -2147483648) < -2147483646) && nestedVars.$self.FChannelBufferLen == 0)
					{
						// Reached when the channel has ordinal 1, FChannelBufferLen is 0, and the
						// socket-state test (ordinal - 2) ^ MIN_VALUE < MIN_VALUE + 2 holds:
						// ordinal 3 gives 1 ^ MIN_VALUE = MIN_VALUE + 1, true, while ordinal 1
						// gives -1 ^ MIN_VALUE = MAX_VALUE, false.
						nestedVars.$self.FOwner.FCS.acquire();
						try
						{
							if (nestedVars.$self.FConnection != null)
							{
								nestedVars.$self.FChannelState = obnorix.SSHClient.TSBSSHForwardingChannelState.fcsClosing;
								nestedVars.$self.FConnection.close(true);
							}
						}
						finally
						{
							nestedVars.$self.FOwner.FCS.release();
						}
						wasActivity = true;
					}
					else
						if (nestedVars.$self.FSocketState.fpcOrdinal() == 2 && nestedVars.$self.FSocket.getState() != 4)
						{
							// A socket in ordinal 2 whose socket object no longer reports state 4
							// is finally marked closed.
							nestedVars.$self.FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssClosed;
							$execute$2806$socketClose(nestedVars);
							wasActivity = true;
						}
				// Tick values are kept as int; differences wrap correctly as long as the real
				// interval fits in 32 bits.
				int tick = (int) obnorix.Base.SBDateUtils.getTickCount();
				if (!wasActivity)
				{
					// A keep-alive goes out only on an idle cycle, when a positive period has
					// elapsed since the last one and the channel still has ordinal 1.
					if (nestedVars.$self.getKeepAlivePeriod() > 0 && tick - keepAliveTick > nestedVars.$self.getKeepAlivePeriod() && nestedVars.$self.FChannelState.fpcOrdinal() == 1)
					{
						nestedVars.$self.FOwner.FCS.acquire();
						try
						{
							nestedVars.$self.FOwner.FClient.sendKeepAlive(nestedVars.$self.FConnection);
						}
						finally
						{
							nestedVars.$self.FOwner.FCS.release();
						}
						keepAliveTick = (int) obnorix.Base.SBDateUtils.getTickCount();
					}
					if (nestedVars.$self.FAutoAdjustPriority)
					{
						// Scans indices 3 down to 0 and applies the sleep period paired with the
						// first threshold that the idle time exceeds; if none is exceeded, no
						// extra sleep is taken.
						int level = 4;
						do
						{
							level--;
							// Both ticks are widened as unsigned 32-bit values, so the idle span
							// stays non-negative when the counter wraps.
							long idle = (tick & 0xFFFFFFFFL) - (activityStartTick & 0xFFFFFFFFL);
							if ((inactivityThresholds[level] & 0xFFFFFFFFL) < idle)
							{
								obnorix.Base.SBThreading.sleep(inactivitySleepPeriods[level]);
								break;
							}
						}
						while (level > 0);
					}
				}
				else
				{
					// Any activity tells the owner the connection is live and restarts both the
					// keep-alive and idle timers.
					nestedVars.$self.FOwner.refreshConnection(nestedVars.$self);
					keepAliveTick = tick;
					activityStartTick = keepAliveTick;
				}
				// Called on every cycle, whether or not data moved.
				nestedVars.$self.FOwner.doConnectionWork(nestedVars.$self);
				cyclesSinceLastRun++;
				// With workCycles 1000, cyclesSinceLastRun must reach 1001 before the nsp pause
				// and reset, so one sleep falls on every 1001 cycles; with workCycles 0 every
				// cycle ends in sleep(0).
				if (workCycles != 0 && workCycles >= cyclesSinceLastRun)
					wasActivity = false;
				else
				{
					obnorix.Base.SBThreading.sleep(nsp);
					wasActivity = false;
					cyclesSinceLastRun = 0;
				}
			}
			// On termination, each side still in ordinal 1 is moved to closing; the socket close
			// also notifies the interceptor.
			if (nestedVars.$self.getTerminated())
			{
				if (nestedVars.$self.FSocketState.fpcOrdinal() == 1)
				{
					nestedVars.$self.FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssClosing;
					nestedVars.$self.FSocket.close(true);
					$execute$2806$socketClose(nestedVars);
				}
				if (nestedVars.$self.FChannelState.fpcOrdinal() == 1)
				{
					nestedVars.$self.FOwner.FCS.acquire();
					try
					{
						if (nestedVars.$self.FConnection != null)
						{
							nestedVars.$self.FChannelState = obnorix.SSHClient.TSBSSHForwardingChannelState.fcsClosing;
							nestedVars.$self.FConnection.close(false);
						}
					}
					finally
					{
						nestedVars.$self.FOwner.FCS.release();
					}
				}
			}
			// Replaces the data handler with an empty event under FCS, so channel data arriving
			// after the loop is no longer written into this object's buffers.
			nestedVars.$self.FCS.acquire();
			try
			{
				if (nestedVars.$self.FConnection != null)
					nestedVars.$self.FConnection.setOnData(new obnorix.SSHCommon.TSSHDataEvent());
			}
			finally
			{
				nestedVars.$self.FCS.release();
			}
			// Last step: the owner drops this connection from its list after both sides are
			// handled.
			nestedVars.$self.FOwner.removeConnectionFromList(nestedVars.$self);
		}
		catch (java.lang.Throwable thrown)
		{
			// Lets checked exceptions from the body escape execute without declaring them.
			throw rethrowUnchecked(thrown);
		}
	}
	
	public final void setSocket(obnorix.Base.TElSocket socket)
	{
		FCS.acquire();
		try
		{
			FSocket = socket;
			// Maps the socket's own state onto FSocketState: 4 gives fssActive, 6 gives
			// fssEstablishing, and any other value gives fssClosed.
			if (socket.getState() != 4)
				if (FSocket.getState() != 6)
					FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssClosed;
				else
					FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssEstablishing;
			else
				FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssActive;
		}
		finally
		{
			FCS.release();
		}
	}
	
	protected final void setConnection(obnorix.SSHCommon.TElSSHTunnelConnection connection) throws java.lang.ClassNotFoundException
	{
		FCS.acquire();
		try
		{
			FConnection = connection;
			// Registers onConnectionData by name and signature; Class.forName("[B") is the
			// byte-array type, which is why this method declares ClassNotFoundException.
			connection.setOnData(new obnorix.SSHCommon.TSSHDataEvent(this,"onConnectionData",new java.lang.Class[]{org.freepascal.rtl.TObject.class, java.lang.Class.forName("[B")}));
			FChannelState = obnorix.SSHClient.TSBSSHForwardingChannelState.fcsActive;
		}
		finally
		{
			FCS.release();
		}
	}
	
	final void startTermination(boolean FlushCachedData)
	{
		FCS.acquire();
		try
		{
			// Both values are written under FCS so execute reads a consistent pair when it
			// computes mustTerminate.
			FFlushCachedData = FlushCachedData;
			FTerminating = true;
		}
		finally
		{
			FCS.release();
		}
	}
	
	protected final void connClosed()
	{
		FCS.acquire();
		try
		{
			// The exit status, signal and message are copied before FConnection is dropped, so the
			// getters keep working after the channel is gone.
			FChannelState = obnorix.SSHClient.TSBSSHForwardingChannelState.fcsClosed;
			if (FConnection != null)
			{
				FConnection.setOnData(new obnorix.SSHCommon.TSSHDataEvent());
				FExitStatus = FConnection.getExitStatus();
				FExitSignal = FConnection.getExitSignal();
				FExitMessage = FConnection.getExitMessage();
			}
			FConnection = null;
			obnorix.SSHClient.TElSSHForwardingIntercept interceptor = getIntercept();
			if (interceptor != null)
				interceptor.channelClose(this);
		}
		finally
		{
			FCS.release();
		}
	}
	
	final void onConnectionData(org.freepascal.rtl.TObject sender, byte[] data)
	{
		FCS.acquire();
		try
		{
			// Runs under FCS; without an interceptor the bytes are appended to FSocketBuffer for
			// the thread loop to write to the socket.
			obnorix.SSHClient.TElSSHForwardingIntercept interceptor = getIntercept();
			int dlen = 0;
			if (interceptor != null)
				interceptor.channelRead(this, data);
			else
			{
				if (data != null)
					dlen = data.length;
				else
					dlen = 0;
				writeToSocketBuffer(data, 0, dlen);
			}
			FReceivedFromChannel += dlen;
		}
		finally
		{
			FCS.release();
		}
	}
	
	final void onDNSError(int error)
	{
		// The owner's handler fields are shared among connections, so values pass through FLastInt
		// under FGuiCS and doSynchronize then invokes doDNSError on the owner.
		if (FOwner.FOwner.FOnDNSError.method.code != null)
		{
			FOwner.FGuiCS.acquire();
			try
			{
				FOwner.FLastInt = error;
				FOwner.doSynchronize(new obnorix.Base.TThreadMethod(FOwner,"doDNSError",new java.lang.Class[0]));
			}
			finally
			{
				FOwner.FGuiCS.release();
			}
		}
	}
	
	final void onDNSKeyNeeded(org.freepascal.rtl.TObject sender, java.lang.String host, short iqry, byte iqry_sec, obnorix.Base.TElDNSPublicKeyRecord[] publicKeys, obnorix.Base.TSBBoolean needDNSSEC)
	{
		// Masks restore unsigned values: a short of -1 becomes 65535 and a byte of -56 becomes
		// 200.
		int _iqry = (iqry & 65535);
		int _iqry_sec = (iqry_sec & 255);
		if (FOwner.FOwner.onDNSKeyNeededAssigned())
		{
			FOwner.FGuiCS.acquire();
			try
			{
				FOwner.FLastStr1 = host;
				FOwner.FLastInt = _iqry;
				FOwner.FLastInt2 = _iqry_sec;
				// publicKeys[0] is an in/out slot: it is handed to the owner through FLastObj and
				// replaced with whatever the owner's handler left there.
				FOwner.FLastObj = publicKeys[0];
				needDNSSEC.fpcDeepCopy(FOwner.FLastBool);
				FOwner.doSynchronize(new obnorix.Base.TThreadMethod(FOwner,"doDNSKeyNeeded",new java.lang.Class[0]));
				publicKeys[0] = (obnorix.Base.TElDNSPublicKeyRecord) FOwner.FLastObj;
				FOwner.FLastBool.fpcDeepCopy(needDNSSEC);
			}
			finally
			{
				FOwner.FGuiCS.release();
			}
		}
	}
	
	final void onDNSKeyValidate(org.freepascal.rtl.TObject sender, obnorix.Base.TElDNSPublicKeyRecord publicKey, obnorix.Base.TSBBoolean isValid)
	{
		if (FOwner.FOwner.onDNSKeyValidateAssigned())
		{
			FOwner.FGuiCS.acquire();
			try
			{
				FOwner.FLastObj = publicKey;
				// isValid is copied into FLastBool before the synchronized call and copied back
				// afterwards, so the owner's decision reaches the caller's flag.
				isValid.fpcDeepCopy(FOwner.FLastBool);
				FOwner.doSynchronize(new obnorix.Base.TThreadMethod(FOwner,"doDNSKeyValidate",new java.lang.Class[0]));
				FOwner.FLastBool.fpcDeepCopy(isValid);
			}
			finally
			{
				FOwner.FGuiCS.release();
			}
		}
	}
	
	final void onDNSResolve(org.freepascal.rtl.TObject sender, java.lang.String host, obnorix.Base.TElDNSResourceRecordSet records, int iqry, byte iqry_sec)
	{
		int _iqry_sec = (iqry_sec & 255);
		if (FOwner.FOwner.onDNSResolveAssigned())
		{
			FOwner.FGuiCS.acquire();
			try
			{
				// Passes values one way only; nothing is read back from the owner after
				// doDNSResolve runs.
				FOwner.FLastStr1 = host;
				FOwner.FLastObj = records;
				FOwner.FLastInt = iqry;
				FOwner.FLastInt2 = _iqry_sec;
				FOwner.doSynchronize(new obnorix.Base.TThreadMethod(FOwner,"doDNSResolve",new java.lang.Class[0]));
			}
			finally
			{
				FOwner.FGuiCS.release();
			}
		}
	}
	
	final void connectViaSocket()
	{
		// Copies destination, socket and DNS settings from the owner's owner; the proxy and
		// web-tunnel settings are applied only when FUseOwnerProxySettings is set.
		FSocket.setAddress(FHost);
		FSocket.setPort(FPort);
		FSocket.applySettings(FOwner.FOwner.getSocketSettings());
		FSocket.setUseIPv6(FOwner.FOwner.getDestUseIPv6());
		if (FOwner.FOwner.FDestUseDNS)
		{
			FSocket.getDNS().assign(FOwner.FOwner.getDNS());
			FSocket.getDNS().setEnabled(true);
		}
		if (FUseOwnerProxySettings)
		{
			FSocket.setUseSocks(FOwner.FOwner.getUseSocks());
			FSocket.setSocksAuthentication(FOwner.FOwner.getSocksAuthentication());
			FSocket.setSocksPassword(FOwner.FOwner.getSocksPassword());
			FSocket.setSocksUserCode(FOwner.FOwner.getSocksUserCode());
			FSocket.setSocksPort(FOwner.FOwner.getSocksPort());
			FSocket.setSocksResolveAddress(FOwner.FOwner.getSocksResolveAddress());
			FSocket.setSocksServer(FOwner.FOwner.getSocksServer());
			FSocket.setSocksPort(FOwner.FOwner.getSocksPort());
			FSocket.setSocksVersion(FOwner.FOwner.getSocksVersion());
			FSocket.setSocksUseIPv6(FOwner.FOwner.getSocksUseIPv6());
			FSocket.setUseWebTunneling(FOwner.FOwner.getUseWebTunneling());
			FSocket.setWebTunnelAddress(FOwner.FOwner.getWebTunnelAddress());
			FSocket.setWebTunnelPort(FOwner.FOwner.getWebTunnelPort());
			FSocket.setWebTunnelAuthentication(FOwner.FOwner.getWebTunnelAuthentication());
			FSocket.setWebTunnelUserId(FOwner.FOwner.getWebTunnelUserId());
			FSocket.setWebTunnelPassword(FOwner.FOwner.getWebTunnelPassword());
			FSocket.getWebTunnelRequestHeaders().assign(FOwner.FOwner.getWebTunnelRequestHeaders());
		}
		// A non-zero result from connect becomes an EElSSHForwardingError carrying that code,
		// which execute's generic handler turns into closed states.
		int res = FSocket.connect(FOwner.FOwner.getSocketTimeout());
		if (res != 0)
			throw new obnorix.SSHClient.EElSSHForwardingError(obnorix.Base.SBStrUtils.format("SSH connection error (%d)", new java.lang.Object[]{res}));
		FSocketState = obnorix.SSHClient.TSBSSHForwardingSocketState.fssActive;
		// The address family actually used is recorded on this connection and on FTunnel, when it
		// is set.
		boolean IPv6 = FSocket.getUsingIPv6();
		FDestUsingIPv6 = IPv6;
		if (FTunnel != null)
			FTunnel.FUsingIPv6 = IPv6;
		obnorix.SSHClient.TElSSHForwardingIntercept interceptor = getIntercept();
		if (interceptor != null)
			interceptor.socketOpen(this);
	}
	
	final void performSocksNegotiation() throws java.lang.ClassNotFoundException, java.net.UnknownHostException
	{
		// Acts as the SOCKS server on FSocket; the three handlers are bound by name, so
		// socksAuthMethodChoose, socksAuthPassword and socksConnect must keep their names and
		// parameter types.
		FSocket.socksAccept(FOwner.FOwner.getSocketTimeout(), new obnorix.Base.TSBSocksAuthMethodChooseEvent(this,"socksAuthMethodChoose",new java.lang.Class[]{org.freepascal.rtl.TObject.class, java.lang.Class.forName("[I"), java.lang.Class.forName("[I"), obnorix.Base.TSBBoolean.class}), new obnorix.Base.TSBSocksAuthPasswordEvent(this,"socksAuthPassword",new java.lang.Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class, java.lang.String.class, obnorix.Base.TSBBoolean.class}), new obnorix.Base.TSBSocksConnectEvent(this,"socksConnect",new java.lang.Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class, java.lang.Integer.TYPE, obnorix.Base.TSBBoolean.class}), true, obnorix.Base.TSBBoolean.assign(FResolveDynamicForwardingAddresses));
	}
	
	final void connectLocalTunnel()
	{
		// Opens the tunnel only for a local-port session under a TElSSHLocalPortForwarding with
		// FDynForwardingTunnel set; in any other case nothing happens.
		if (FOwner instanceof obnorix.SSHClient.TElSSHLocalPortForwardingSession && FOwner.FOwner instanceof obnorix.SSHClient.TElSSHLocalPortForwarding && FDynForwardingTunnel != null)
		{
			FOwner.FCS.acquire();
			try
			{
				FDynForwardingTunnel.setToHost(FDynDestHost);
				FDynForwardingTunnel.setToPort(FDynDestPort);
				if (((obnorix.SSHClient.TElSSHLocalPortForwarding) FOwner.FOwner).getReportRealClientLocationToServer())
				{
					// When real client location is reported, the socket's remote IP and port are
					// passed as the originator.
					java.lang.String originatorIP = FSocket.getRemoteIPAddress();
					int originatorPort = FSocket.getPort();
					FDynForwardingTunnel.open(this, originatorIP, originatorPort);
				}
				else
					FDynForwardingTunnel.open(this);
			}
			finally
			{
				FOwner.FCS.release();
			}
		}
	}
	
	final void socksAuthMethodChoose(org.freepascal.rtl.TObject sender, int[] methods, int[] chosenMethod, obnorix.Base.TSBBoolean proceed)
	{
		// The delegate gets a copy of methods, so it cannot modify the caller's array;
		// chosenMethod goes through a one-element array in both directions.
		int[] _methods = new int[(methods != null)? methods.length: 0];
		org.freepascal.rtl.system.fpc_copy_shallow_array(methods, _methods, -1, -1);
		if (!(FOwner instanceof obnorix.SSHClient.TElSSHLocalPortForwardingSession))
			obnorix.Base.TSBBoolean.assign(true).fpcDeepCopy(proceed);
		else
		{
			int[] argArray = new int[1];
			argArray[0]= chosenMethod[0];
			((obnorix.SSHClient.TElSSHLocalPortForwardingSession) FOwner).doConnectionSocksAuthMethodChoose(this, _methods, argArray, proceed);
			chosenMethod[0] = argArray[0];
		}
	}
	
	final void socksAuthPassword(org.freepascal.rtl.TObject sender, java.lang.String userId, java.lang.String password, obnorix.Base.TSBBoolean proceed)
	{
		if (FOwner instanceof obnorix.SSHClient.TElSSHLocalPortForwardingSession)
			((obnorix.SSHClient.TElSSHLocalPortForwardingSession) FOwner).doConnectionSocksAuthPassword(this, userId, password, proceed);
		else
			obnorix.Base.TSBBoolean.assign(false).fpcDeepCopy(proceed);
	}
	
	final void socksConnect(org.freepascal.rtl.TObject sender, java.lang.String destHost, int destPort, obnorix.Base.TSBBoolean proceed)
	{
		// The destination is recorded before the decision, so connectLocalTunnel sees it whenever
		// negotiation succeeds.
		FDynDestHost = destHost;
		FDynDestPort = destPort;
		if (!(FOwner instanceof obnorix.SSHClient.TElSSHLocalPortForwardingSession))
			obnorix.Base.TSBBoolean.assign(false).fpcDeepCopy(proceed);
		else
			((obnorix.SSHClient.TElSSHLocalPortForwardingSession) FOwner).doConnectionSocksConnect(this, destHost, destPort, proceed);
	}
	
	final int readFromSocketBuffer(byte[] buf, int offset, int len)
	{
		int result = 0;
		FSharedResource.waitToRead();
		try
		{
			// Example: a 10-byte buffer read with len 4 copies 4 bytes, shifts the remaining 6 to
			// the front, and shrinks the array to 6.
			result = (int) obnorix.Base.SBUtils.min((long) len, (FSocketBuffer != null)? FSocketBuffer.length: 0);
			obnorix.Base.SBBufferUtils.sbMove(FSocketBuffer, 0, buf, offset, result);
			obnorix.Base.SBBufferUtils.sbMove(FSocketBuffer, result, FSocketBuffer, 0, ((FSocketBuffer != null)? FSocketBuffer.length: 0) - result);
			FSocketBuffer = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FSocketBuffer, new byte[((FSocketBuffer != null)? FSocketBuffer.length: 0) - result], false, true);
			FSocketBufferEmpty = !((((FSocketBuffer != null)? FSocketBuffer.length: 0)) != 0);
		}
		finally
		{
			FSharedResource.done();
		}
		return result;
	}
	
	final int readFromChannelBuffer(byte[] buf, int offset, int len)
	{
		// Returns at most len bytes; the rest shifts to the front and the array keeps its
		// capacity. Example: 5 valid bytes read with len 3 leaves FChannelBufferLen at 2.
		int result = (int) obnorix.Base.SBUtils.min((long) len, (long) FChannelBufferLen);
		obnorix.Base.SBBufferUtils.sbMove(FChannelBuffer, 0, buf, offset, result);
		obnorix.Base.SBBufferUtils.sbMove(FChannelBuffer, result, FChannelBuffer, 0, ((FChannelBuffer != null)? FChannelBuffer.length: 0) - result);
		FChannelBufferLen -= result;
		return result;
	}
	
	final void writeToSocketBuffer(byte[] buf, int offset, int len)
	{
		FSharedResource.waitToWrite();
		try
		{
			int oldLen = (FSocketBuffer != null)? FSocketBuffer.length: 0;
			// The array grows to exactly oldLen + len on every append, under the writer side of
			// FSharedResource.
			FSocketBuffer = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FSocketBuffer, new byte[oldLen + len], false, true);
			obnorix.Base.SBBufferUtils.sbMove(buf, offset, FSocketBuffer, oldLen, len);
			FSocketBufferEmpty = false;
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	final void writeToChannelBuffer(byte[] buf, int offset, int len)
	{
		int oldLen = FChannelBufferLen;
		int oldBufLen = (FChannelBuffer != null)? FChannelBuffer.length: 0;
		int newLen = oldLen + len;
		// Grows only when the valid bytes would pass the current capacity, and then to exactly
		// newLen.
		if (newLen > oldBufLen)
			FChannelBuffer = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FChannelBuffer, new byte[newLen], false, true);
		obnorix.Base.SBBufferUtils.sbMove(buf, offset, FChannelBuffer, oldLen, len);
		FChannelBufferLen += len;
	}
	
	protected final obnorix.SSHClient.TElSSHForwardingIntercept getIntercept()
	{
		// Returns null when the connection has no session or the session has no owner, so callers
		// fall back to the buffers.
		if (FOwner == null || FOwner.FOwner == null)
			return null;
		return FOwner.FOwner.FIntercept;
	}
	
	public TElSSHForwardedConnection()
	{
	
	}
	public TElSSHForwardedConnection(boolean createSuspended)
	{
		super(createSuspended);
	}
	public static obnorix.SSHClient.TElSSHForwardedConnection create(java.lang.Class<? extends obnorix.Base.TElThread> objectClass, boolean createSuspended)
	{
		// Resolves create__fpcvirtualclassmethod__ on objectClass by name, so a subclass declaring
		// that static method with the same signature builds its own type.
		final obnorix.SSHClient.TElSSHForwardedConnection.VirtualClassMethodProcVar pv = new obnorix.SSHClient.TElSSHForwardedConnection.VirtualClassMethodProcVar();
		new obnorix.SSHClient.TElSSHForwardedConnection.VirtualClassMethodProcVar(objectClass,"create__fpcvirtualclassmethod__",new java.lang.Class[]{java.lang.Class.class, java.lang.Boolean.TYPE}).fpcDeepCopy(pv);
		return pv.invoke(createSuspended);
	}
	public static obnorix.SSHClient.TElSSHForwardedConnection create__fpcvirtualclassmethod__(java.lang.Class<? extends obnorix.Base.TElThread> theClass, boolean createSuspended)
	{
		return new obnorix.SSHClient.TElSSHForwardedConnection(createSuspended);
	}
	public boolean getAutoAdjustPriority()
	{
		return FAutoAdjustPriority;
	}
	public int getBoundPort()
	{
		return FBoundPort;
	}
	public obnorix.SSHClient.TSBSSHForwardingChannelState getChannelState()
	{
		obnorix.SSHClient.TSBSSHForwardingChannelState temp = obnorix.SSHClient.TSBSSHForwardingChannelState.fcsEstablishing;
		// Returns the current field value; the establishing default is always overwritten.
		temp = FChannelState;
		return temp;
	}
	protected obnorix.SSHCommon.TElSSHTunnelConnection getConnection()
	{
		return FConnection;
	}
	public org.freepascal.rtl.TObject getData()
	{
		return FData;
	}
	public java.lang.String getDestHost()
	{
		return FDestHost;
	}
	public int getDestPort()
	{
		return FDestPort;
	}
	public boolean getDestUsingIPv6()
	{
		return FDestUsingIPv6;
	}
	protected boolean getEstablishSocketConnection()
	{
		return FEstablishSocketConnection;
	}
	public java.lang.String getExitMessage()
	{
		return FExitMessage;
	}
	public java.lang.String getExitSignal()
	{
		return FExitSignal;
	}
	public int getExitStatus()
	{
		return FExitStatus;
	}
	public java.lang.String getForwardedHost()
	{
		return FForwardedHost;
	}
	public int getForwardedPort()
	{
		return FForwardedPort;
	}
	public boolean getForwardedUsingIPv6()
	{
		return FForwardedUsingIPv6;
	}
	protected java.lang.String getHost()
	{
		return FHost;
	}
	public int getKeepAlivePeriod()
	{
		return FKeepAlivePeriod;
	}
	public int getMaxCacheSize()
	{
		return FMaxCacheSize;
	}
	protected int getPort()
	{
		return FPort;
	}
	public long getReceivedFromChannel()
	{
		return FReceivedFromChannel;
	}
	public long getReceivedFromSocket()
	{
		return FReceivedFromSocket;
	}
	public long getSentToChannel()
	{
		return FSentToChannel;
	}
	public long getSentToSocket()
	{
		return FSentToSocket;
	}
	public obnorix.Base.TElSocket getSocket()
	{
		return FSocket;
	}
	public int getSocketReadBufSize()
	{
		return FSocketReadBufSize;
	}
	public obnorix.SSHClient.TSBSSHForwardingSocketState getSocketState()
	{
		obnorix.SSHClient.TSBSSHForwardingSocketState temp = obnorix.SSHClient.TSBSSHForwardingSocketState.fssEstablishing;
		// Returns the current field value; the establishing default is always overwritten.
		temp = FSocketState;
		return temp;
	}
	public int getSocketWriteBufSize()
	{
		return FSocketWriteBufSize;
	}
	protected boolean getUseOwnerProxySettings()
	{
		return FUseOwnerProxySettings;
	}
	public void setAutoAdjustPriority(boolean value)
	{
		FAutoAdjustPriority = value;
	}
	public void setData(org.freepascal.rtl.TObject value)
	{
		FData = value;
	}
	protected void setEstablishSocketConnection(boolean value)
	{
		FEstablishSocketConnection = value;
	}
	protected void setHost(java.lang.String value)
	{
		FHost = value;
	}
	public void setKeepAlivePeriod(int value)
	{
		FKeepAlivePeriod = value;
	}
	public void setMaxCacheSize(int value)
	{
		FMaxCacheSize = value;
	}
	protected void setPort(int value)
	{
		FPort = value;
	}
	public void setSocketReadBufSize(int value)
	{
		FSocketReadBufSize = value;
	}
	public void setSocketWriteBufSize(int value)
	{
		FSocketWriteBufSize = value;
	}
	protected void setUseOwnerProxySettings(boolean value)
	{
		FUseOwnerProxySettings = value;
	}
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrowUnchecked(java.lang.Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
