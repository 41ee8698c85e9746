/*
 * Wraps a TCP or UDP endpoint in a numeric state machine: init creates the native sockets and a
 * selector, bind and listen prepare the server side, connect reaches the peer directly, through a
 * SOCKS4/5 server or through an HTTP CONNECT tunnel, and accept hands out connections. FState
 * gates many calls (0 closed, 2 initialised, 3 bound, 5 listening, 4 connected), so they must come
 * in that order. Unread bytes, including data behind a proxy reply or header, wait in FBuffer,
 * which receive serves first. send and receive can throttle per second and retune OS buffer sizes;
 * socksAccept plays the SOCKS server side.
 */
package obnorix.Base;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;
import java.util.Date;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.net.Inet6Address;

public class TElSocket extends TSBBaseObject
{
	// Header tags looked up in web tunnel (HTTP proxy) responses by httpConnect.
	static String httpConnectExtractAuthDataTag = "Proxy-Authenticate:";
	static String httpConnectExtractContentLengthTag1 = "Transfer-Encoding: chunked";
	static String httpConnectExtractContentLengthTag2 = "Transfer-Encoding: Chunked";
	static String httpConnectExtractContentLengthTag3 = "Content-Length:";

	protected TSBDNSErrorEvent FOnDNSError = new TSBDNSErrorEvent();

	protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();

	protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();

	protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();

	/**
	 * Stream connection. asyncConnect and startAsyncConnect replace it with a socket from
	 * SocketChannel.open so it has a channel for the selector, and accept(int) replaces it with
	 * the accepted connection.
	 */
	protected Socket FSocket = null;
	/**
	 * Datagram endpoint used when FSktType is 1. bind replaces it with a channel-backed socket so
	 * canReceive and canSend can select on it.
	 */
	protected DatagramSocket FDgrSocket = null;
	/**
	 * Listening socket, created from ServerSocketChannel.open in init so bind can register its
	 * channel for accept events.
	 */
	protected ServerSocket FServerSocket = null;
	/**
	 * Read-ahead store holding bytes read from the socket or pushed back by returnData and
	 * appendData; only the range FBufStart to FBufLen is unread.
	 */
	protected byte[] FBuffer;
	/**
	 * When FBufStart reaches FBufLen the store counts as empty, and receive and canReceive go to
	 * the socket; close and init reset both to 0.
	 */
	protected int FBufStart;
	protected int FBufLen;
	/**
	 * Requested address family. FUsingIPv6 records the family actually chosen when init or sendTo
	 * set up the socket, and close clears it.
	 */
	protected boolean FUseIPv6 = false;
	protected boolean FUsingIPv6 = false;
	/**
	 * 0 selects the stream path (Socket, ServerSocket) and 1 the datagram path; setSocketType
	 * accepts a change only in state 0.
	 */
	protected int FSktType = 0;
	/**
	 * Lifecycle value read through getState: close sets 0, init sets 2 (1 while it runs), bind 3,
	 * listen 5, and a finished connect or accept 4; startAsyncConnect sets 1 while its connect
	 * runs.
	 */
	protected int FState = 0;
	protected String FAddress;
	protected String FBoundAddress;
	protected int FBoundPort;
	protected int FPort;
	protected boolean FUseSocks;
	protected boolean FSocksUseIPv6;
	protected String FSocksServer;
	protected int FSocksPort;
	protected boolean FSocksResolveAddress;
	protected int FSocksAuthentication;
	protected String FSocksUserCode;
	protected String FSocksPassword;
	protected int FTotalRecvTime;
	protected int FTotalSentTime;
	protected int FTotalRecvSize;
	protected int FTotalSentSize;
	/**
	 * Set by close when the state is 1, where the native handles are left in place.
	 */
	protected boolean CloseRequest;
	/**
	 * Bytes allowed per 1000-tick window in receive and send. A value of 0 turns throttling off,
	 * and throttling applies only while FBandwidthPolicy is 1.
	 */
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	protected int FSocksVersion;
	protected boolean FUseWebTunneling;
	protected String FWebTunnelAddress;
	protected int FWebTunnelPort;
	protected String FWebTunnelUserId;
	protected int FWebTunnelAuthentication;
	protected String FWebTunnelPassword;
	/**
	 * Status code of the last web tunnel reply, reset to 0 by connect, asyncConnect and
	 * httpConnect.
	 */
	protected int FProxyResult;
	/**
	 * Makes shutdownSocket run once; close resets it after its shutdown so the object can shut
	 * down a later connection.
	 */
	protected boolean FShuttingDown;
	protected TElClientSocketBinding FLocalBinding;
	protected TElClientSocketBinding FListenBinding;
	/**
	 * Cache of the peer name and IP reported by getRemoteHostname and getRemoteIPAddress.
	 * setDestination fills it only while both fields are empty, and close releases both.
	 */
	protected String FDestHost;
	protected String FDestIP;
	/**
	 * Last socket error code recorded by the connect paths; close, startAsyncConnect and
	 * finishAsyncConnect reset it to 0.
	 */
	public int LastNetError;

	protected TElDNSSettings FDNS;

	/**
	 * Tick of the previous receive or send, used to add the elapsed time to FTotalRecvTime or
	 * FTotalSentTime while buffer auto-adjustment is on.
	 */
	protected int FLastRecvTime;
	protected int FLastSentTime;
	/**
	 * Bytes-per-tick rate measured at the previous adjustment. A rate that does not fall shrinks
	 * the buffer; otherwise the buffer grows.
	 */
	protected int FLastRecvSpeed;
	protected int FLastSendSpeed;

	protected boolean FAutoAdjustBuffersSize;
	protected TElCustomProxyHeaderInfo FProxyHeaderInfo;
	protected boolean FExpectHAProxyHeader;

	/**
	 * Per-window throttling counters: the bytes moved since the window opened at FblLastRecvTime
	 * or FblLastSentTime. doAfterConnect opens fresh windows.
	 */
	protected int FblLastRecvSize;
	protected int FblLastRecvTime;
	protected int FblLastSentSize;
	protected int FblLastSentTime;

	/**
	 * Throttling, and the early false returned by canReceive and canSend, apply only when this is
	 * 1, the constructor's value.
	 */
	protected int FBandwidthPolicy;

	/**
	 * Lines sent in every CONNECT request after the Host line; the response headers and body
	 * fields hold the parsed reply.
	 */
	protected TElStringList FWebTunnelRequestHeaders;
	protected TElStringList FWebTunnelResponseHeaders;
	protected String FWebTunnelResponseBody;
	protected int FWebTunnelResponseBodyLen;

	protected boolean FUseNagle;
	protected int FMinBufferSize;
	protected int FMaxBufferSize;
	/**
	 * Fraction of the current size added or removed per adjustment step; the product passes
	 * through SBSocket.clp2 before use.
	 */
	protected double FBuffersAdjustStep;
	/**
	 * Size last applied by setSocketSendBufferSize or setSocketRecvBufferSize. The next adjustment
	 * starts from it.
	 */
	protected int FAutoRecvBufferSize;
	protected int FAutoSendBufferSize;
	/**
	 * Fixed sizes chosen by the user. Values of 0 or less leave sizing to FMaxBufferSize when
	 * auto-adjustment is on.
	 */
	protected int FRecvBufferSize;
	protected int FSendBufferSize;
	protected int FLastAsyncError;

	/**
	 * Shared selector for the stream paths. bind registers the server channel for accept, while
	 * canReceive, canSend and socksSendReceive re-register the client channel, which replaces its
	 * interest set each time.
	 */
	protected Selector FSelector;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates a new instance of the TElSocket class.
	 */
	public TElSocket()
	{
		try
		{
			{
				// The read-ahead store starts at SBSocket.G_DefSocketBufferSize bytes. receive
				// reads through it only while its length is at least the requested block.
				FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[SBSocket.G_DefSocketBufferSize],false, true);
			}

			// 1 selects the SOCKS5 branch of socksConnect; any other value gives SOCKS4.
			FSocksVersion = 1;
			FProxyResult = 0;
			FShuttingDown = false;
			FLocalBinding = new TElClientSocketBinding();
			FListenBinding = new TElClientSocketBinding();
			LastNetError = 0;
			FDNS = new TElDNSSettings();

			// FDNS reports events to the handle* methods below, which are looked up by name and
			// parameter types. A change to their signatures must be matched in these class lists.
			FDNS.setOnError(new TSBDNSErrorEvent(this, "handleDNSError", new Class[] {TObject.class, String.class, int.class, String.class } ));
			// The array parameter type is named through Class.forName with the JVM array
			// descriptor for TElDNSPublicKeyRecord[].
			FDNS.setOnKeyNeeded(new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded", new Class[] {TObject.class, String.class, short.class, byte.class, Class.forName("[Lobnorix.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class } ));
			FDNS.setOnKeyValidate(new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate", new Class[] {TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class } ));
			FDNS.setOnResolve(new TSBDNSResolveEvent(this, "handleDNSResolve", new Class[] {TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class } ));

			FBandwidthPolicy = 1;

			FWebTunnelRequestHeaders = new TElStringList();
			// Default header line, sent with each CONNECT through getRequestHeaders.
			FWebTunnelRequestHeaders.add("User-agent: ObnoRix");
			FWebTunnelResponseHeaders = new TElStringList();
			FWebTunnelResponseBody = "";
			FWebTunnelResponseBodyLen = 0;

			// Auto-adjustment keeps buffer sizes between 8192 and 524288 bytes and moves them by
			// 15 percent of the current size per step.
			FMinBufferSize = 8192;
			FMaxBufferSize = 524288;
			FBuffersAdjustStep = 0.15;
			FAutoRecvBufferSize = 0;
			FAutoSendBufferSize = 0;
			// Zero means no fixed size was set; init and accept then apply FMaxBufferSize only
			// when auto-adjustment is on.
			FRecvBufferSize = 0;
			FSendBufferSize = 0;
		}
		catch (Throwable undeclared)
		{
			// rethrowUnchecked passes checked exceptions on unchanged, so this method needs no
			// throws clause.
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Destructor.
	 */
	@Override
	public void Destroy()
	{
		// A non-quiet close shuts the stream down and drains incoming data for up to 60000 ms
		// before anything is freed.
		close(false);

		// SBUtils.freeAndNil takes the reference in a one-element array, so each field is
		// reassigned from the slot afterwards.
		Object[] tempObj2 = new Object[]{ FLocalBinding };
		SBUtils.freeAndNil(tempObj2);
		FLocalBinding = (TElClientSocketBinding) tempObj2[0];

		Object[] tempObj3 = new Object[]{ FListenBinding };
		SBUtils.freeAndNil(tempObj3);
		FListenBinding = (TElClientSocketBinding) tempObj3[0];

		Object[] tempObj4 = new Object[]{ FDNS };
		SBUtils.freeAndNil(tempObj4);
		FDNS = (TElDNSSettings) tempObj4[0];

		Object[] tempObj6 = new Object[]{ FWebTunnelRequestHeaders };
		SBUtils.freeAndNil(tempObj6);
		FWebTunnelRequestHeaders = (TElStringList) tempObj6[0];

		Object[] tempObj7 = new Object[]{ FWebTunnelResponseHeaders };
		SBUtils.freeAndNil(tempObj7);
		FWebTunnelResponseHeaders = (TElStringList) tempObj7[0];

		Object[] tempObj8 = new Object[]{ FProxyHeaderInfo };
		SBUtils.freeAndNil(tempObj8);
		FProxyHeaderInfo = (TElCustomProxyHeaderInfo) tempObj8[0];

		byte[][] tempBytes1 = new byte[1][];
		{
			system.fpc_initialize_array_dynarr(tempBytes1,0);
			tempBytes1[0] = FBuffer;
			SBUtils.releaseArray(tempBytes1);
			FBuffer = tempBytes1[0];
		}
		// The base destructor runs last, after every owned object has been released.
		super.Destroy();
	}

	/**
	 * Switches the stream channel to non-blocking mode so reads return at once. A Socket created
	 * with new Socket() has no channel and is left as it is.
	 */
	protected final void setNonBlocking()
	{
		try
		{
			if (FSocket != null)
			{
				SocketChannel fSocketChannel = FSocket.getChannel();
				if (fSocketChannel != null)
					fSocketChannel.configureBlocking(false);
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Applies the Nagle choice to a stream socket once init has run (state 2 or later); in other
	 * states the call does nothing.
	 */
	protected final void doSetUseNagle(boolean value) throws SocketException  {
		try
		{
			if ((FSktType == 0) && (FState >= 2))
			{
				// Nagle on means TCP_NODELAY off, hence the negation.
				FSocket.setTcpNoDelay(!value);
			}
		}
		catch (Exception e)
		{
			// defaultExceptionHandler decides the fate of a failure here and in many methods
			// below: true rethrows it, while false swallows it and the method goes on.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
	}

	/**
	 * Stores the choice and applies it now; setUseNagle only stores it.
	 */
	protected final void intSetUseNagle(boolean value) throws SocketException  {
		FUseNagle = value;
		doSetUseNagle(value);
	}

	/**
	 * Sets the OS send buffer of FSocket and records the size as the base for the next
	 * auto-adjustment.
	 */
	protected final void setSocketSendBufferSize(int value)
	{
		try
		{
			try
			{
				FSocket.setSendBufferSize(value);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
			}
			// Recorded even when the handler swallowed a failure, so the next adjustment works
			// from the requested size.
			FAutoSendBufferSize = value;
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}

	protected final void setSocketRecvBufferSize(int value)
	{
		try
		{
			try
			{
				FSocket.setReceiveBufferSize(value);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
			}
			// Recorded as the base for the next receive-side adjustment, even if the call failed
			// and the failure was swallowed.
			FAutoRecvBufferSize = value;
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Joins the extra tunnel headers, each ended by CRLF. A single line "User-agent: X" gives that
	 * line followed by CRLF, and an empty list gives an empty string.
	 */
	protected final String getRequestHeaders()
	{
		String result = "";

		for (int J = 0; J <= FWebTunnelRequestHeaders.getCount() - 1; J++)
		{
			result = result + FWebTunnelRequestHeaders.getString(J) + "\r\n";
		}

		return result;
	}

	/**
	 * Shuts down both directions.
	 */
	public final void shutdownSocket()
	{
		shutdownSocket(TElShutdownDirection.sdSendAndReceive);
	}

	/**
	 * Shuts down the stream socket by direction ordinal: 0 input, 1 output, 2 both. It acts only
	 * on FSocket, and only once until FShuttingDown is reset.
	 */
	public final void shutdownSocket(TElShutdownDirection direction)
	{
		try
		{
			if ((!FShuttingDown) && (FSocket != null))
			{
				// Set before the calls, so a failure that is swallowed still blocks a second
				// attempt.
				FShuttingDown = true;
				try
				{
					if ((direction.fpcOrdinal() == 0) || (direction.fpcOrdinal() == 2))
						FSocket.shutdownInput();
					if ((direction.fpcOrdinal() == 1) || (direction.fpcOrdinal() == 2))
						FSocket.shutdownOutput();
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						throw e;
				}
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Drains and discards incoming stream data after shutdown. The loop ends when a read returns
	 * nothing, on a swallowed failure, or once timeout ms have passed; a timeout of 0 drops the
	 * time limit.
	 */
	protected final void pollRemainingDataForShutdown(int timeout)
	{
		byte[] buf = new byte[0];
		byte[][] tempBytes1 = new byte[1][];

		// Datagram sockets have nothing to drain.
		if (FSktType != 1)
		{
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[8192],false, true);

			// With non-blocking reads, a read that finds no data returns 0, which ends the loop
			// instead of waiting.
			setNonBlocking();
			int waited = 0;

			while ((timeout > waited) || (timeout == 0))
			{
				long t1 = SBDateUtils.now().getTime();
				try
				{
					system.fpc_initialize_array_dynarr(tempBytes1,0);
					tempBytes1[0] = buf;
					// internalReceive turns end of stream into 0, so 0 means either the peer
					// closed or nothing is waiting.
					int received = internalReceive(tempBytes1, 8192);
					buf = tempBytes1[0];
					if (received == 0)
						break;
					if (received == -1)
					{
						if (LastNetError == 10035)
							SBThreading.sleep(200);
						else
							break;
					}
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						throw e;
					break;
				}

				long t2 = SBDateUtils.now().getTime();

				// Elapsed time is rounded up: 3 ms counts as round(3.5) = 4, and a 0 ms pass
				// counts as 1, so the loop always moves toward the timeout.
				waited = waited + Math.round(t2 - t1 + 0.5f);
			}
		}
	}

	/**
	 * Closes any previous selector first, which cancels its registrations; init and both accept
	 * methods rely on this.
	 */
	protected final void createNewSelector() throws IOException  {
		if (FSelector != null)
			FSelector.close();
		FSelector = Selector.open();
	}

	public final void close(boolean quiet, int timeout)
	{
		close(quiet, timeout, false);
	}

	/**
	 * Drains for up to 60000 ms during a graceful close.
	 */
	public final void close(boolean quiet)
	{
		close(quiet, 60000);
	}

	/**
	 * Releases the proxy header info and the destination cache, then closes whichever of the
	 * stream, datagram and server sockets exist, setting the state to 0 for each one it closes.
	 */
	public final void close(boolean quiet, int timeout, boolean immediately)
	{
		try
		{
			Object[] tempObj1 = new Object[]{ FProxyHeaderInfo };
			SBUtils.freeAndNil(tempObj1);
			FProxyHeaderInfo = (TElCustomProxyHeaderInfo) tempObj1[0];
			String[] tempStringarray4 = new String[1];
			{
				system.fpc_initialize_array_unicodestring(tempStringarray4,0);
				tempStringarray4[0] = FDestHost;
				SBUtils.releaseString(tempStringarray4);
				FDestHost = tempStringarray4[0];
			}
			String[] tempStringarray5 = new String[1];
			{
				system.fpc_initialize_array_unicodestring(tempStringarray5,0);
				tempStringarray5[0] = FDestIP;
				SBUtils.releaseString(tempStringarray5);
				FDestIP = tempStringarray5[0];
			}

			LastNetError = 0;
			// In state 1, init or startAsyncConnect is still running, so only CloseRequest is set
			// and the handles stay open.
			if (FState != 1)
			{
				// Closing the selector deregisters every channel on it. canReceive and the other
				// selector users need a new selector, from init or accept, before use.
				if (FSelector != null)
				{
					FSelector.close();
					FSelector = null;
				}

				if (FSocket != null)
				{
					FBufStart = 0;
					FBufLen = 0;

					// A graceful close needs a connected socket and quiet false. With immediately
					// set only the send side is shut, otherwise both sides; either way the
					// remaining input is drained for up to timeout ms.
					if ((!quiet) && FSocket.isConnected())
					{
						if (!immediately)
							shutdownSocket(TElShutdownDirection.sdSendAndReceive);
						else
							shutdownSocket(TElShutdownDirection.sdSend);

						try
						{
							pollRemainingDataForShutdown(timeout);
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw e;
						}

						// Reset so the next connection on this object can be shut down again.
						FShuttingDown = false;
					}
					FSocket.close();
					FSocket = null;

					FUsingIPv6 = false;
					FState = 0;
				}

				// shutdownSocket looks only at FSocket, which the block above has already closed
				// and cleared, so the datagram socket is simply closed.
				if (FDgrSocket != null)
				{
					FBufStart = 0;
					FBufLen = 0;
					if (!quiet)
					{
						shutdownSocket(TElShutdownDirection.sdSendAndReceive);
						FShuttingDown = false;
					}
					FDgrSocket.close();
					FDgrSocket = null;

					FUsingIPv6 = false;
					FState = 0;
				}

				// Buffer indexes are reset in each branch, so unread read-ahead data is dropped
				// together with the socket.
				if (FServerSocket != null)
				{
					FBufStart = 0;
					FBufLen = 0;
					if (!quiet)
					{
						shutdownSocket(TElShutdownDirection.sdSendAndReceive);
						FShuttingDown = false;
					}
					FServerSocket.close();
					FServerSocket = null;

					FUsingIPv6 = false;
					FState = 0;
				}
			}
			else
			{
				CloseRequest = true;
				FState = 0;
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Answers whether a receive would find data. It returns true at once when FBuffer holds unread
	 * bytes, false at once when the incoming budget for the current window is spent and timeout is
	 * 0, and otherwise the result of waiting on a selector for read readiness.
	 */
	public final boolean canReceive(int timeout)
	{
		try
		{
			boolean result = false;

			result = true;
			if (FBufStart >= FBufLen)
			{
				// The state check applies only to stream sockets, and only when FBuffer is empty.
				if ((getState() != 4) && (FSktType == 0))
					throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "CanReceive");

				boolean skipSocketCheck = false;
				if (FIncomingSpeedLimit > 0)
				{
					// With throttling on, a zero-timeout poll skips the socket once the window's
					// budget is used. A 4096 limit with 4096 bytes already read 300 ticks into the
					// window gives false without a select. -2147482648 is Integer.MIN_VALUE +
					// 1000, and flipping the sign bit turns the unsigned check into a signed one.
					long tc = SBDateUtils.getTickCount();
					// unsigned comparison: fewer than 1000 ticks since the last limited receive
					if ((FBandwidthPolicy == 1) && (timeout == 0) && ((SBDateUtils.tickDiff(FblLastRecvTime, (int) tc) ^ 0x80000000) < -2147482648) && (FIncomingSpeedLimit <= FblLastRecvSize))
						skipSocketCheck = true;
				}

				if (!skipSocketCheck)
				{
					// Datagram sockets use a throwaway selector, closed in the finally block, so
					// the shared FSelector is untouched.
					if (FSktType != 0)
					{
						Selector sel = Selector.open();
						boolean __tmpvalue = false;
						try
						{
							try
							{
								SelectableChannel sc = FDgrSocket.getChannel();
								sc.configureBlocking(false);
								sc.register(sel, SelectionKey.OP_READ);
								// Timeout mapping for select: -1 becomes 0, which waits with no
								// limit; 0 becomes 1 ms for a near-immediate poll; other values
								// pass through as milliseconds.
								int usedTimeout = (timeout != -1) ? ((timeout == 0) ? 1 : timeout) : 0;
								int count = sel.select(usedTimeout);
								__tmpvalue = (count != 0);
								return __tmpvalue;
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;
							}
							__tmpvalue = false;
						}
						finally
						{
							sel.close();
						}
						return __tmpvalue;
					}
					try
					{
						// Only a non-blocking channel can be registered with a selector.
						SelectableChannel selChannel = FSocket.getChannel();
						if (selChannel.isBlocking())
							selChannel.configureBlocking(false);
						// Re-registering with FSelector replaces the interest set with OP_READ,
						// dropping any OP_WRITE interest left by canSend.
						selChannel.register(FSelector, SelectionKey.OP_READ);

						int usedTimeout = (timeout != -1) ? ((timeout == 0) ? 1 : timeout) : 0;

						int count = FSelector.select(usedTimeout);
						if (count > 0)
						{
							Set<SelectionKey> selectedKeys = FSelector.selectedKeys();
							Iterator<SelectionKey> it = selectedKeys.iterator();

							while (it.hasNext())
							{
								SelectionKey key = it.next();
								if (key.isValid() && key.isReadable())
								{
									// The key is removed from the selected set so a later select
									// counts it again when it becomes ready anew.
									selectedKeys.remove(key);
									return true;
								}
							}
						}
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}

					// Reached on timeout, when no key is readable, or after a swallowed failure.
					return false;
				}
				result = false;
			}
			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Despite its name, connects with a blocking Socket.connect bounded by timeout ms, where 0
	 * waits without limit. Failures escape as exceptions rather than a non-zero result, so the
	 * value is 0 whenever the method returns normally.
	 */
	public final int asyncConnect(int timeout)
	{
		try
		{
			int result = 0;
			FProxyResult = 0;

			// Allowed only from state 0, 2 or 3, before any connection exists.
			if (!((FState == 0) || (FState == 2) || (FState == 3)))
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "AsyncConnect");

			// With no stream socket yet, the type is forced to stream and init runs, which also
			// builds the selector used later.
			if (FSocket == null)
			{
				setSocketType(0);
				if (init(getUseIPv6()) != 0)
					throw new EElSocketError(96259, "Not a socket");
			}

			// A fresh SocketChannel socket replaces FSocket so selector-based calls have a
			// channel. FAddress is resolved by InetSocketAddress through the system resolver, not
			// through FDNS.
			FSocket = (SocketChannel.open()).socket();
			FSocket.connect(new InetSocketAddress(FAddress, FPort), timeout);

			FBoundAddress = FSocket.getLocalAddress().getHostAddress();
			FBoundPort = FSocket.getLocalPort();

			// State 4 lets send, receive, canSend and canReceive run.
			FState = 4;
			result = 0;

			// Opens fresh throttling windows for the new connection.
			doAfterConnect();

			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Answers whether a send could proceed now. It returns false at once when the outgoing budget
	 * for the current window is spent and timeout is 0; otherwise it waits for write readiness,
	 * using the same timeout mapping as canReceive.
	 */
	public final boolean canSend(int timeout)
	{
		try
		{
			boolean result = false;

			if (((getState() != 4)) && (FSktType == 0))
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "CanSend");

			// Same unsigned window check as canReceive: with a 1000-byte limit, 1000 bytes sent
			// 200 ticks into the window return false without polling.
			if (FOutgoingSpeedLimit > 0)
			{
				int tc = (int) SBDateUtils.getTickCount();
				// unsigned comparison: fewer than 1000 ticks since the last limited send
				if ((FBandwidthPolicy == 1) && (timeout == 0) && ((SBDateUtils.tickDiff(FblLastSentTime, tc) ^ 0x80000000) < -2147482648) && (FOutgoingSpeedLimit <= FblLastSentSize))
				{
					return false;
				}
			}

			// Datagram sockets use a throwaway selector, closed in the finally block.
			if (FSktType != 0)
			{
				Selector sel = Selector.open();
				boolean __tmpvalue = false;
				try
				{
					try
					{
						SelectableChannel sc = FDgrSocket.getChannel();
						sc.configureBlocking(false);
						sc.register(sel, SelectionKey.OP_WRITE);
						int usedTimeout = (timeout != -1) ? ((timeout == 0) ? 1 : timeout) : 0;
						int count = sel.select(usedTimeout);
						__tmpvalue = (count != 0);
						return __tmpvalue;
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}
					__tmpvalue = false;
				}
				finally
				{
					sel.close();
				}
				return __tmpvalue;
			}

			try
			{
				SelectableChannel selChannel = null;
				switch (FSktType)
				{
					case 0:
						selChannel = FSocket.getChannel();
						break;
					case 1:
						selChannel = FDgrSocket.getChannel();
						break;
					default:
						break;
				}
				if (selChannel.isBlocking())
					selChannel.configureBlocking(false);

				// Re-registering replaces the interest set with OP_WRITE, so a channel waiting
				// here is not also watched for reads.
				selChannel.register(FSelector, SelectionKey.OP_WRITE);

				int usedTimeout = (timeout != -1) ? ((timeout == 0) ? 1 : timeout) : 0;
				int count = FSelector.select(usedTimeout);
				if (count > 0)
				{
					Set<SelectionKey> selectedKeys = FSelector.selectedKeys();
					Iterator<SelectionKey> it = selectedKeys.iterator();

					while (it.hasNext())
					{
						SelectionKey key = it.next();
						if (key.isValid() && key.isWritable())
						{
							selectedKeys.remove(key);
							return true;
						}
					}
				}
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
			}

			// Reached on timeout, with no writable key, or after a swallowed failure.
			result = false;

			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Waits up to timeout ms for a pending connection on the server channel that bind registered
	 * with FSelector for accept events. A timeout of 0 becomes a 1 ms poll.
	 */
	public final boolean canAccept(int timeout)
	{
		try
		{
			boolean result = false;

			if (getState() != 5 && FSktType == 0)
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "CanAccept");

			int usedTimeout = (timeout == 0) ? 1 : timeout;

			int count = 0;
			try
			{
				count = FSelector.select(usedTimeout);
				if (count > 0)
				{
					Set<SelectionKey> selectedKeys = FSelector.selectedKeys();
					Iterator<SelectionKey> it = selectedKeys.iterator();

					while (it.hasNext())
					{
						SelectionKey key = it.next();
						if (key.isAcceptable())
						{
							// The key leaves the selected set, so the select in accept can report
							// the still-queued connection again.
							selectedKeys.remove(key);
							return true;
						}
					}
				}
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
			}

			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Establishes a connection with the destination host specified in the Address and 
	 * Port properties, directly, through a SOCKS server or through a web tunnel.
	 *
	 *  If a web tunnel connection fails and yields authentication data, the connection 
	 * is attempted once more with that data.
	 */
	public final int connect(int timeout)
	{
		int result = 0;
		FProxyResult = 0;
		// SOCKS takes precedence, then the web tunnel, then a direct connect. setUseSocks and
		// setUseWebTunneling keep at most one of the two flags set.
		if (!FUseSocks)
		{
			if (!FUseWebTunneling)
			{
				result = asyncConnect(timeout);
			}
			else
			{
				// The one-element array carries authentication data between the two httpConnect
				// calls; it starts empty.
				String[] tempStringarray3 = new String[1];
				{
					system.fpc_initialize_array_unicodestring(tempStringarray3,0);
					tempStringarray3[0] = "";
					result = httpConnect(timeout, tempStringarray3);
				}
				if (result != 0)
				{
					if ((tempStringarray3[0] == null ? 0 :  tempStringarray3[0].length()) > 0)
					{
						result = httpConnect(timeout, tempStringarray3);
					}
				}
			}
		}
		else
		{
			result = socksConnect(timeout);
		}
		return result;
	}

	/**
	 * Binds with the listen binding and without address reuse.
	 */
	public final int bind()
	{
		return bind(false);
	}

	/**
	 * Passes reuseAddress as false.
	 */
	public final int bind(boolean listener)
	{
		return bind(listener, false);
	}

    /**
     * Header tags used by extractAuthData and extractContentLength.
     */
    static String proxyAuthenticateTag = "Proxy-Authenticate:";
    /**
     * Both capitalisations are listed because the lookup matches text exactly.
     */
    static String chunkedTagLower = "Transfer-Encoding: chunked";
    static String chunkedTagUpper = "Transfer-Encoding: Chunked";
    static String contentLengthTag = "Content-Length:";

    /**
     * Binds the stream server socket or the datagram socket to a local interface and port taken
     * from one of the two bindings, initialising the socket first when the state is 0. It returns
     * 0 and moves to state 3 on success, or -1 with the state unchanged.
     */
    public final int bind(boolean server, boolean reuseAddress){
        try {
            int result = 0;
            boolean v6 = false;
            InetAddress ntAddr;
            String szAddr;
            int dwPort;
            if(FState != 0 && FState != 2)
                throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "Bind");

            // server true takes the interface from FLocalBinding, false from FListenBinding; the
            // port below follows the same choice.
            if(!server)
                szAddr = FListenBinding.getLocalIntfAddress();
            else
                szAddr = FLocalBinding.getLocalIntfAddress();

            // A named interface is resolved and its family decides IPv6. With none, the IPv4
            // wildcard is used and FUseIPv6 decides.
            if((szAddr == null ? 0 : szAddr.length()) != 0){
                try {
                    ntAddr = SBSocket.resolveHostName(szAddr, FUseIPv6);
                } catch(Exception eSocket){
                    boolean handle = SBBaseClasses.defaultExceptionHandler(eSocket, this.getInternalObjectID());
                    if(handle) {
                        throw (eSocket);
                    }
                    else{
                        throw new EElSocketError(96260, "Invalid address");
                    }
                }
                v6 = SBSocket.isIPv6Address(ntAddr);
            }
            else{
                v6 = FUseIPv6;
                ntAddr = InetAddress.getByName("0.0.0.0");
            }

            if(FState == 0){
                // For a server-side IPv6 bind, FAddress must resolve through FDNS, or the bind
                // fails with Invalid address.
                if(server && v6){
                    if(FDNS.resolveHostName(FAddress, true) == null)
                        throw new EElSocketError(96260, "Invalid address");
                    else {
                        // v6 is recomputed from the local address, and when no interface is named
                        // the wildcard stays IPv4.
                        v6 = SBSocket.isIPv6Address(ntAddr);
                        //If not IPv6 address and no local interface is given, listen on IPv4
                        if(!v6 && (szAddr == null ? 0 : szAddr.length()) == 0){
                            ntAddr = InetAddress.getByName("0.0.0.0");
                        }
                    }
                }
                // init runs only from state 0; from state 2 the existing sockets are reused.
                int ires = init(v6);
                if(ires != 0)
                   throw new EElSocketError(96259, "Not a socket");
            }

            try {
                if(!server){
                    // Port choice: a non-zero port wins. Port 0 with no range binds to 0, letting
                    // the OS pick. Port 0 with a range takes the range start, at least 1, so 5000
                    // to 5010 gives 5000 and 0 to 10 gives 1. Only one port is tried.
                    if((FListenBinding.getPort() != 0) || ((FListenBinding.getPortRangeFrom() == 0) && (FListenBinding.getPortRangeTo() == 0)))
                        dwPort = FListenBinding.getPort();
                    else
                        dwPort = (int)SBUtils.max(FListenBinding.getPortRangeFrom(), 1L);
                }
                else{
                    if((FLocalBinding.getPort() != 0) || ((FLocalBinding.getPortRangeFrom() == 0) && (FLocalBinding.getPortRangeTo() == 0)))
                        dwPort = FLocalBinding.getPort();
                    else
                        dwPort = (int)SBUtils.max(FLocalBinding.getPortRangeFrom(), 1L);
                }

                // Stream binds always use FServerSocket, with a backlog of 128.
                switch (FSktType) {
                    case 0:
                        if(reuseAddress)
                            FServerSocket.setReuseAddress(true);
                        FServerSocket.bind(new InetSocketAddress(ntAddr, dwPort), 128);
                        ServerSocketChannel ch = FServerSocket.getChannel();
                        ch.configureBlocking(false);
                        // 16 is SelectionKey.OP_ACCEPT. This registration is what canAccept and
                        // accept wait on.
                        ch.register(FSelector, 16);
                        break;
                    case 1:
                        // A new channel-backed datagram socket replaces the one from init, so
                        // canReceive and canSend can select on it.
                        DatagramChannel ssc = DatagramChannel.open();
                        FDgrSocket = ssc.socket();
                        if(reuseAddress)
                            FDgrSocket.setReuseAddress(true);
                        FDgrSocket.bind(new InetSocketAddress(ntAddr, dwPort));
                        break;
                }

                if(FSktType == 0){
                    // For a ServerSocket, getInetAddress returns the bound local address.
                    FBoundAddress = FServerSocket.getInetAddress().getHostAddress();
                    FBoundPort = FServerSocket.getLocalPort();
                }
                else{
                    if(FSktType == 1){
                        FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
                        FBoundPort = FDgrSocket.getLocalPort();
                    }
                }
            } catch(Throwable e){
                result = -1;
            }

            if(result == 0)
                FState = 3;
            return result;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Only records state 5. The OS queue already exists, because ServerSocket.bind starts
     * listening as it binds.
     */
    public final int listen(){
        if(getState() != 3)
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "Listen");
        else
            FState = 5;
        return 0;
    }

    /**
     * Accepts one pending connection into this same object. The listening server socket stays,
     * FSocket becomes the accepted connection and the state becomes 4, so the object stops
     * listening. Returns -1 when nothing arrives within timeout ms.
     */
    public final int accept(int timeout){
        int result;
        Socket AcceptSocket;
        result = -1;
        if(getState() != 5)
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "Accept");
        // 0 becomes a 1 ms poll, as in canAccept.
        if(timeout == 0)
            timeout = 1;
        Set readyKeys = null;
        Iterator iter = null;
        SelectionKey key = null;
        try
        {
            if(FSelector.select(timeout) <= 0)
                return result;
            readyKeys = FSelector.selectedKeys();
            iter = readyKeys.iterator();
            while(iter.hasNext()){
                key = (SelectionKey) iter.next();
                // Only the server channel's accept key is acted on.
                if((FServerSocket.getChannel() == key.channel()) &&(key.isAcceptable())){
                    iter.remove();
                    AcceptSocket = FServerSocket.accept();
                    if(AcceptSocket == null)
                        throw new Exception("");
                    // An earlier FSocket, such as the unconnected one from init, is closed before
                    // being replaced.
                    if(FSocket != null)
                        FSocket.close();
                    FSocket = AcceptSocket;
                    // Local and peer addresses are taken from the accepted connection, so FAddress
                    // and FPort now describe the client.
                    FBoundAddress = FSocket.getLocalAddress().getHostAddress();
                    FBoundPort = FSocket.getLocalPort();
                    FAddress = FSocket.getInetAddress().getHostAddress();
                    FPort = FSocket.getPort();
                    // A fresh selector serves the accepted connection. The old one, which held the
                    // server channel's accept registration, is closed.
                    createNewSelector();
                }
            }
            result = 0;
        }
        catch (Throwable e){

        }
        // When a proxy header is expected, it is read before the caller sees the connection.
        if(FExpectHAProxyHeader)
            receiveProxyHeader(timeout);

        if(result == 0)
            FState = 4;
        return result;
    }

    /**
     * Accepts a pending connection into a new TElSocket returned through output, leaving this
     * object listening in state 5. output is null when nothing arrived within timeout ms.
     */
    public final void accept(int timeout, TSBObject output){
        try {
            Socket AcceptSocket;
            TElSocket AcceptedSocket = null;
            Set readyKeys = null;
            Iterator iter = null;
            SelectionKey key = null;
            // Cleared first so a timeout leaves null; the finally block writes the final value.
            output.value = null;

            try {
                if(getState() != 5)
                    throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "Accept");

                if(timeout == 0)
                    timeout = 1;
                int result = FSelector.select(timeout);
                if(result > 0) {
                    readyKeys = FSelector.selectedKeys();
                    iter = readyKeys.iterator();
                    while(iter.hasNext()){
                        key = (SelectionKey) iter.next();
                        if(!key.isAcceptable())
                            continue;

                        AcceptSocket = FServerSocket.accept();
                        if(AcceptSocket == null)
                            throw new Exception("");

                        AcceptedSocket = new TElSocket();
                        // The accepted object skips init and starts in state 4 with its own
                        // selector, so it can send and receive at once.
                        AcceptedSocket.FState = 4;
                        AcceptedSocket.FSocket = AcceptSocket;
                        // IPv6 flags are copied from the listener.
                        AcceptedSocket.FUseIPv6 = FUseIPv6;
                        AcceptedSocket.FUsingIPv6 = FUsingIPv6;
                        AcceptedSocket.FBoundAddress = AcceptSocket.getLocalAddress().getHostAddress();
                        AcceptedSocket.FBoundPort = AcceptSocket.getLocalPort();
                        AcceptedSocket.FAddress = AcceptSocket.getInetAddress().getHostAddress();
                        AcceptedSocket.FPort = AcceptSocket.getPort();
                        AcceptedSocket.createNewSelector();
                        // The proxy header is read on the accepted object, which stores it and
                        // keeps any data after it in that object's FBuffer.
                        if(FExpectHAProxyHeader)
                            AcceptedSocket.receiveProxyHeader(timeout);
                        // Removing the key lets the next select report further pending
                        // connections.
                        iter.remove();
                    }
                }
                if(AcceptedSocket != null){
                    // Buffer sizes follow the listener's settings: a fixed size wins, otherwise
                    // FMaxBufferSize when auto-adjustment is on, otherwise the OS default stays.
                    if(FSendBufferSize <= 0){
                        if(FAutoAdjustBuffersSize)
                            AcceptedSocket.setSocketSendBufferSize(FMaxBufferSize);
                    }
                    else
                        AcceptedSocket.setSocketSendBufferSize(FSendBufferSize);

                    if(FRecvBufferSize <= 0){
                        if(FAutoAdjustBuffersSize)
                            AcceptedSocket.setSocketRecvBufferSize(FMaxBufferSize);
                    }
                    else
                        AcceptedSocket.setSocketRecvBufferSize(FRecvBufferSize);
                }
            }
            finally
            {
                // Written in finally, so output carries the accepted object even if buffer setup
                // throws.
                output.value = AcceptedSocket;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    // Reads a HAProxy header from the socket; data received past the header is kept in FBuffer
    protected final void receiveHAProxyHeader(int timeout){
        // The header must arrive within a single read of at most 536 bytes.
        byte[] buffer = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[536], false, true);
        // If nothing is readable within timeout ms, the call fails with 96271.
        if(!canReceive(timeout))
            throw new EElSocketError(96271, "Could not receive expected proxy header");
        byte[][] bufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef, 0);
        bufferRef[0] = buffer;
        int[] lengthRef = {536};
        // receive serves any unread FBuffer bytes before reading the socket.
        receive(bufferRef, 536, lengthRef);
        buffer = bufferRef[0];
        int received = lengthRef[0];
        if(received == 0)
            throw new EElSocketError(96271, "Could not receive expected proxy header");
        // Any earlier header info is freed before the new one is parsed.
        Object[] headerRef = {FProxyHeaderInfo};
        SBUtils.freeAndNil(headerRef);
        FProxyHeaderInfo = (TElCustomProxyHeaderInfo) headerRef[0];
        FProxyHeaderInfo = new TElHAPROXYHeaderInfo();
        // parse returns the header length in bytes; a value below 1 means the bytes are not a
        // valid header.
        int headerLength = FProxyHeaderInfo.parse(buffer);
        if(headerLength < 1)
            throw new EElSocketError(96272, "Expected proxy header not valid");
        // Bytes read past the header go in front of any still-unread FBuffer bytes. With 300 bytes
        // read, a 100-byte header and 50 bytes pending, the store becomes 250 bytes, starting with
        // the 200 surplus bytes.
        if(received > headerLength){
            int pending = FBufLen - FBufStart;
            byte[] merged = new byte[received - headerLength + pending];
            SBBufferUtils.sbMove(buffer, headerLength, merged, 0, received - headerLength);
            SBBufferUtils.sbMove(FBuffer, FBufStart, merged, received - headerLength, pending);
            FBuffer = merged;
            FBufStart = 0;
            FBufLen = merged.length;
        }
    }

    /**
     * Reads the proxy header only when FExpectHAProxyHeader is set, which applySettings controls.
     */
    protected final void receiveProxyHeader(int timeout){
        if(FExpectHAProxyHeader)
            receiveHAProxyHeader(timeout);
    }

    /**
     * Resolves FAddress through FDNS, creates and optionally binds the stream socket, then
     * connects with a blocking Socket.connect and no time limit. On success finishAsyncConnect
     * moves to state 4 and 0 is returned; a swallowed failure returns -1 with the state back at 2.
     */
    public final int startAsyncConnect(int timeout) {
        try {
            int rc;
            int connectResult = 0;
            boolean v6;
            InetAddress addrInfo;
            if(getState() != 0 && getState() != 2 && getState() != 3)
                throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "StartAsyncConnect");

            // Before a socket exists the preference decides the family; afterwards the family
            // already in use decides.
            if(FSocket == null)
                v6 = FUseIPv6;
            else
                v6 = FUsingIPv6;

            addrInfo = FDNS.resolveHostName(FAddress, v6);
            if(addrInfo == null)
                throw new EElSocketError(96260, "Invalid address");
            // An IPv4 target is refused on an IPv6 socket with 96262; otherwise the socket is set
            // up for IPv4.
            if(!SBSocket.isIPv6Address(addrInfo)){
                if(FUsingIPv6)
                    throw new EElSocketError(96262, "Socket handle is IPv6 and could not be used with IPv4 address");
                v6 = false;
            }
            if(FSocket == null) {
                setSocketType(0);
                rc = init(v6);
                if (rc != 0)
                    throw new EElSocketError(96259, "Not a socket");
            }

            String localIntf = FLocalBinding.getLocalIntfAddress();
            // A local bind is needed only when an interface is named and the socket is not bound
            // yet.
            if((localIntf == null ? 0 : localIntf.length()) == 0 || (FState == 3))
                rc = 0;
            else
                rc = bind(true, FLocalBinding.getReuseAddress());

            if(rc == 0){
                // After init or bind the state must be 2 or 3; anything else means the socket was
                // used in the meantime.
                if(getState() != 2 && getState() != 3)
                    throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "StartAsyncConnect");
                LastNetError = 0;
                rc = -1;
                try {
                    // State 1 while connecting makes close only set CloseRequest.
                    FState = 1;
                    SocketChannel sc = SocketChannel.open();
                    FSocket = sc.socket();
                    // The connection goes to the address FDNS returned, not to FAddress again.
                    FSocket.connect(new InetSocketAddress(addrInfo, getPort()));
                }
                catch (Exception e) {
                    // A swallowed failure returns the state to 2 and leaves rc at -1.
                    if(SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;
                    FState = 2;
                    connectResult = -1;
                }
                if(connectResult == 0)
                    FState = 4;
                else
                    FState = 2;

                // Success runs finishAsyncConnect and returns connectResult, which is 0; failure
                // returns the -1 already in rc.
                if(FState == 4)
                    finishAsyncConnect();
                else if(FState != 6)
                    return rc;
                rc = connectResult;
            }
            return rc;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Completes a connect: sets state 4, clears the error, records the local address and opens the
     * throttling windows.
     */
    protected final void finishAsyncConnect(){
        FState = 4;
        LastNetError = 0;
        FBoundAddress = FSocket.getLocalAddress().getHostAddress();
        FBoundPort = FSocket.getLocalPort();
        doAfterConnect();
    }

    // Tells whether the socket is among the selected keys
    public static final boolean fdIsSet(AsyncConnectExNestedVars nestedVars, Socket socket, Set set){
        return set.contains(socket);
    }

    /**
     * Connects through startAsyncConnect while also watching a secondary socket. In the wait loop,
     * each readiness of that socket is passed to secondaryEvent, which can stop the attempt.
     * Returns 0 when connected, 10060 with LastNetError set when still not connected at the end,
     * or an error code from a failed wait.
     */
    public final int asyncConnectEx(int timeout, TElSocket secondarySocket, boolean secondarySend, boolean secondaryReceive, TElSocketSecondaryEvent secondaryEvent){
        try {
            TSBBoolean stop = new TSBBoolean();
            AsyncConnectExNestedVars nestedVars = new AsyncConnectExNestedVars();
            TElSocketSecondaryEvent onSecondary = new TElSocketSecondaryEvent();
            // The handler is copied into a local event for use during this call.
            secondaryEvent.fpcDeepCopy(onSecondary);
            int result = 0;
            int rc;
            // Binds first when a local interface is named and the socket is not yet bound; a bind
            // failure is returned as is.
            if(!SBStrUtils.stringIsEmpty(FLocalBinding.getLocalIntfAddress()) && FState != 3)
                rc = bind(true, FLocalBinding.getReuseAddress());
            else
                rc = 0;
            if(rc != 0)
                return rc;

            startAsyncConnect(timeout);
            int elapsed = 0;
            // The loop waits only while the state is 6 and, with a non-zero timeout, while time
            // remains.
            while(getState() == 6 && (timeout > elapsed || timeout == 0)){
                SocketChannel channel = FSocket.getChannel();
                if(channel.isBlocking())
                    channel.configureBlocking(false);
                // 4 is SelectionKey.OP_WRITE, the readiness watched for on the connecting channel.
                SelectionKey key = channel.register(FSelector, 4);
                SocketChannel secondaryChannel = secondarySocket.FSocket.getChannel();
                int ops;
                // Secondary interest: secondarySend adds OP_WRITE (4) and secondaryReceive adds
                // OP_READ (1), so both together give 5.
                if(secondarySend)
                    ops = 4;
                else
                    ops = 0;
                if(secondaryReceive)
                    ops |= 1;
                if(secondaryChannel.isBlocking())
                    secondaryChannel.configureBlocking(false);
                SelectionKey secondaryKey = secondaryChannel.register(FSelector, ops);
                int errorCode = -1;
                int waitTime;
                // A timeout of 0 waits without limit; otherwise the remaining budget times 1000 is
                // passed to select.
                if(timeout == 0)
                    waitTime = -1;
                else
                    waitTime = (timeout - elapsed) * 1000;
                Date started = SBDateUtils.utcNow();
                // 0: keep waiting, 2: failed, 4: connected
                int outcome;
                try {
                    // A zero wait becomes 1, so select polls instead of waiting without limit.
                    if(waitTime == 0)
                        waitTime = 1;
                    int count;
                    try {
                        FSelector.select(waitTime);
                        count = FSelector.selectedKeys().size();
                    }
                    catch (Exception e) {
                        if(SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                            throw e;
                        count = -1;
                    }
                    // A count of -1 marks a swallowed select failure: the state returns to 2 and
                    // LastNetError is returned. A count of 0 means keep waiting.
                    if(count <= 0){
                        if(count == -1){
                            FState = 2;
                            errorCode = LastNetError;
                            rc = errorCode;
                            outcome = 2;
                        }
                        else
                            outcome = 0;
                    }
                    else{
                        TSBBoolean.assign(false).fpcDeepCopy(stop);
                        if(fdIsSet(nestedVars, secondarySocket.FSocket, FSelector.selectedKeys())){
                            // Events reported to the handler use the same bits as the interest
                            // set: 1 for readable, 4 for writable.
                            int events = secondaryKey.isReadable() ? 1 : 0;
                            if(secondaryKey.isWritable())
                                events |= 4;
                            TSBBoolean.assign(false).fpcDeepCopy(stop);
                            if(onSecondary.method.code != null)
                                onSecondary.invoke(this, secondarySocket, events, stop);
                        }
                        // The connecting socket being ready ends the wait. Otherwise, a stop
                        // request from the handler closes quietly and returns errorCode, which is
                        // -1 here.
                        if(fdIsSet(nestedVars, FSocket, FSelector.selectedKeys()))
                            outcome = 4;
                        else if(TSBBoolean.assign(stop)){
                            FState = 2;
                            close(true);
                            rc = errorCode;
                            outcome = 2;
                        }
                        else
                            outcome = 0;
                    }
                }
                finally {
                    // Both registrations are cancelled after each wait, so each pass registers
                    // afresh.
                    key.cancel();
                    if(secondaryKey != null)
                        secondaryKey.cancel();
                }
                if(outcome == 2)
                    return rc;
                if(outcome == 0)
                    elapsed += Math.round(SBDateUtils.utcNow().getTime() - started.getTime() + 0.5F);
                result = 0;
            }
            // 10060 is the same code socksReadNBytes reports when a receive wait times out.
            if(getState() != 4){
                FState = 2;
                result = 10060;
                LastNetError = 10060;
            }
            if(FState == 4)
                doAfterConnect();
            return result;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Reverse-resolves the bound address. Outside states 3 and 4 there is no bound address and the
     * result is empty.
     */
    public final String getLocalHostName(){
        try {
            if(getState() != 3 && getState() != 4)
                return "";
            return InetAddress.getByName(getBoundAddress()).getHostName();
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * For a direct connection the cache is filled from FAddress on first use. Through SOCKS or a
     * tunnel it holds whatever the proxy code stored with setDestination.
     */
    public final String getRemoteHostname(){
        String result;
        if(!FUseSocks && !FUseWebTunneling){
            if(SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP))
                setDestination(FAddress);
            result = FDestHost;
        }
        else
            result = FDestHost;
        return result;
    }

    /**
     * Returns the peer IP: the cached one when both cache fields are set, else one derived from
     * FAddress, else the connected socket's peer address. Through a proxy, only the cached IP is
     * returned.
     */
    public final String getRemoteIPAddress(){
        String result;
        if(!FUseSocks && !FUseWebTunneling){
            if(!SBStrUtils.stringIsEmpty(FDestHost) && !SBStrUtils.stringIsEmpty(FDestIP))
                result = FDestIP;
            else{
                // setDestination fills FDestIP only when FAddress is a literal address without a
                // reverse name.
                setDestination(FAddress);
                if(!SBStrUtils.stringIsEmpty(FDestIP))
                    result = FDestIP;
                else{
                    // When FAddress gives no IP, the peer address of the connected socket is used
                    // and cached together with FAddress; a socket never connected has none.
                    java.net.InetAddress peer = (FSocket == null) ? null : FSocket.getInetAddress();
                    result = (peer == null) ? "" : peer.getHostAddress();
                    FDestIP = result;
                    FDestHost = FAddress;
                }
            }
        }
        else
            result = FDestIP;
        return result;
    }

    /**
     * Fills the destination cache once; later calls change nothing until close clears both fields.
     */
    public final void setDestination(String host){
        if(SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP)){
            try {
                InetAddress addr = InetAddress.getByName(host);
                String hostName = addr.getHostName();
                String hostAddress = addr.getHostAddress();
                // A host name comes back from getHostName as given and differs from its address,
                // so it is stored as FDestHost. A literal IP without a reverse name comes back
                // unchanged and is stored as FDestIP, while a literal IP with a reverse name is
                // stored as FDestHost.
                if(!SBStrUtils.stringEquals(hostName, hostAddress))
                    FDestHost = host;
                else
                    FDestIP = hostAddress;
            }
            catch (UnknownHostException e) {
                // An unresolvable name is still kept as the host.
                FDestHost = host;
            }
        }
    }

    /**
     * Fills the cache from host, and adds the known address when only the host was stored.
     */
    public final void setDestination(String host, InetAddress address){
        if(SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP)){
            setDestination(host);
            if(address != null && SBStrUtils.stringIsEmpty(FDestIP))
                FDestIP = address.getHostAddress();
        }
    }

    // Returns the text after the auth scheme of the Proxy-Authenticate header, up to the end of the line
    public static final String extractAuthData(SocketFrame352 nestedVars, byte[] data){
        String response = SBUtils.stringOfBytes(data);
        // stringIndexOf returns a 1-based position, and 0 or less when the tag is absent.
        int pos = SBStrUtils.stringIndexOf(response, proxyAuthenticateTag);
        String result = "";
        if(pos >= 1){
            // Removes everything through the tag plus one more character, the space after the
            // colon. For "Proxy-Authenticate: Basic realm=x" followed by CRLF this leaves "Basic
            // realm=x"; the next step drops "Basic ", and the loop stops at CR, giving "realm=x".
            String rest = SBStrUtils.stringRemove(response, 1, pos + (proxyAuthenticateTag == null ? 0 : proxyAuthenticateTag.length()));
            String value = SBStrUtils.stringRemove(rest, 1, SBStrUtils.stringIndexOf(rest, ' '));
            int len = value == null ? 0 : value.length();
            for(int i = 0; i < len; i++){
                if(value.charAt(i) == '\r')
                    return result;
                result = result + value.charAt(i);
            }
        }
        return result;
    }

    // Returns -2 for chunked transfer encoding, -1 if no valid Content-Length is found
    public static final int extractContentLength(SocketFrame352 nestedVars, byte[] data){
        String response = SBUtils.stringOfBytes(data);
        int pos = SBStrUtils.stringIndexOf(response, chunkedTagLower);
        if(pos < 1)
            pos = SBStrUtils.stringIndexOf(response, chunkedTagUpper);
        if(pos >= 1)
            return -2;

        // Content-Length is used only when no chunked header is present.
        int start = SBStrUtils.stringIndexOf(response, contentLengthTag);
        String value = "";
        if(start >= 1){
            // The tag and one following character are dropped and the value runs to the line end.
            // "Content-Length: 42" gives "42", then 42; a non-numeric value gives -1.
            String rest = SBStrUtils.stringRemove(response, 1, start + (contentLengthTag == null ? 0 : contentLengthTag.length()));
            int lineEnd = SBStrUtils.stringIndexOf(rest, "\r\n");
            String line = SBStrUtils.stringRemove(rest, lineEnd, (rest == null ? 0 : rest.length()) - lineEnd + 1);
            int len = line == null ? 0 : line.length();
            for(int i = 0; i < len; i++){
                if(line.charAt(i) == '\r')
                    break;
                value = value + line.charAt(i);
            }
        }
        return SBStrUtils.strToIntDef(SBStrUtils.stringTrim(value), -1);
    }

    /**
     * Splits a tunnel reply at the first blank line. The bytes after it become
     * FWebTunnelResponseBody and its length, and each header line after the status line is added
     * to FWebTunnelResponseHeaders. A reply without a blank line changes nothing.
     */
    public static final void extractResponseHeadersAndBody(SocketFrame352 vars, byte[] readBuf, int readBufLen) {
        byte[] bodyBuf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[readBufLen], false, true);
        SBBufferUtils.sbMove(readBuf, 0, bodyBuf, 0, readBufLen);
        // sbPos returns a 0-based index, or -1 when the separator is absent.
        int endOfHeaders = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), bodyBuf, 0);
        if (endOfHeaders >= 0) {
            int bodyStart = endOfHeaders + SBUtils.constLength(SBConstants.CRLFCRLFByteArray);
            byte[] body = SBStrUtils.sbCopy(bodyBuf, bodyStart, (bodyBuf != null ? bodyBuf.length : 0) - bodyStart);
            vars.self.FWebTunnelResponseBody = SBUtils.stringOfBytes(body);
            vars.self.FWebTunnelResponseBodyLen = body != null ? body.length : 0;
            // Only the bytes before the separator are kept for header parsing.
            byte[] headersBuf = (byte[]) system.fpc_setlength_dynarr_generic(bodyBuf, new byte[endOfHeaders], false, true);
            int nameLen = SBUtils.constLength(SBConstants.CRLFByteArray);
            // skip the status line
            int startRead = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), headersBuf, 0) + 1;
            while (true) {
                int pos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), headersBuf, startRead);
                String header;
                // A line ending in CRLF is copied up to the CRLF. The last line has no CRLF and
                // runs to the end of the header block.
                if (pos != -1) {
                    header = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headersBuf, startRead, pos - startRead));
                    // Moves past the CRLF to the start of the next line.
                    pos += nameLen;
                } else {
                    header = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headersBuf, startRead, endOfHeaders - startRead));
                }
                vars.self.FWebTunnelResponseHeaders.add(header);
                if (pos == -1) {
                    break;
                }
                startRead = pos;
            }
            SBUtils.releaseArray(new byte[][]{body});
        }
    }

    /**
     * Reads the rest of a tunnel reply in pieces of up to 8192 bytes and returns them
     * concatenated. It stops at the time limit, at MaxLength bytes, or, with no length limit, at
     * the end marker of a chunked body.
     */
    public static final byte[] pollRemainingData(SocketFrame352 vars, int TimeoutMs, int MaxLength) {
        TSBInteger received = new TSBInteger();
        byte[] result = new byte[0];
        byte[] data = new byte[0];
        int processedData = 0;
        int fullLen = 0;

        data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[8192], false, true);
        try {
            while (true) {
                // a timeout of 0 means no time limit, a MaxLength of -1 means no length limit
                if (!((TimeoutMs > fullLen || TimeoutMs == 0) && (MaxLength == -1 || MaxLength > processedData))) {
                    break;
                }
                Date startTime = SBDateUtils.now();
                // Only successful reads that return bytes grow the result; other passes just use
                // up time.
                if (vars.self.receive(data, 8192, received) == 0 && TSBInteger.greater(received, 0)) {
                    processedData = TSBInteger.assign(TSBInteger.plus(processedData, received));
                    int oldLen = result != null ? result.length : 0;
                    result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[TSBInteger.assign(TSBInteger.plus(oldLen, received))], false, true);
                    SBBufferUtils.sbMove(data, 0, result, oldLen, TSBInteger.assign(received));
                }
                int resultLen = result != null ? result.length : 0;
                // without a length limit, stop once the data ends with "0\r\n\r\n"
                if ((MaxLength == -1) && (resultLen >= 5) && ((result[resultLen - 1] & 0xff) == 10) && ((result[resultLen - 2] & 0xff) == 13) && ((result[resultLen - 3] & 0xff) == 10) && ((result[resultLen - 4] & 0xff) == 13) && ((result[resultLen - 5] & 0xff) == 48)) {
                    break;
                }
                long time = startTime.getTime();
                // Time is counted per pass and rounded up, so even a 0 ms pass moves toward the
                // limit.
                fullLen += Math.round(SBDateUtils.now().getTime() - time + 0.5F);
            }
        } finally {
            // The scratch buffer is released whether the loop ends normally or by an exception.
            SBUtils.releaseArray(new byte[][]{data});
        }
        return result;
    }

    /**
     * Connects to the web tunnel, sends an HTTP CONNECT for the target held in FAddress and FPort,
     * and reads and parses the reply. A 2xx reply over HTTP/1.0 or 1.1 leaves the connection open
     * in state 4, with any data after the headers kept for receive; other outcomes close it and
     * return 96269.
     */
    protected final int httpConnect(int Timeout, String[] DestAddress) {
        try {
            int result = 0;
            byte[] base64 = new byte[0];
            byte[] buf = new byte[0];
            byte[] responseBuf = new byte[0];
            int origPort = 0;
            String origAddress = "";
            TSBBoolean reconnect = new TSBBoolean();
            SocketFrame352 vars = new SocketFrame352();
            String toSend = "";
            int bufLen = 0;
            int pos = 0;
            vars.self = this;
            // Results of an earlier tunnel attempt are cleared.
            vars.self.FWebTunnelResponseHeaders.clear();
            vars.self.FWebTunnelResponseBody = "";
            // The target is saved and the tunnel address swapped in for asyncConnect. The target
            // is restored in finally, even when the connect throws.
            origAddress = vars.self.FAddress;
            // The port is limited to 16 bits for the request text.
            origPort = (vars.self.FPort & 0xFFFF);
            vars.self.FAddress = vars.self.FWebTunnelAddress;
            vars.self.FPort = vars.self.FWebTunnelPort;
            TSBBoolean.assign(false).fpcDeepCopy(reconnect);
            try {
                result = vars.self.asyncConnect(Timeout);
            }
            finally {
                vars.self.FAddress = origAddress;
                vars.self.FPort = origPort;
            }
            // One 2048-byte buffer carries the request out and the reply back.
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[2048], false, true);
            int status = result;
            try {
                // When the tunnel connect failed, asyncConnect's result is returned without
                // sending a request.
                if (vars.self.FState == 4) {
                    while (true) {
                        boolean isIPv6;
                        // Basic authentication is sent only when it is switched on and both user
                        // id and password are non-empty.
                        if (vars.self.FWebTunnelAuthentication != 0 && !SBStrUtils.stringIsEmpty(vars.self.FWebTunnelUserId) && !SBStrUtils.stringIsEmpty(vars.self.FWebTunnelPassword)) {
                            String credentials = SBStrUtils.format("%s:%s", new Object[]{vars.self.FWebTunnelUserId, vars.self.FWebTunnelPassword});
                            // the first call only reports the encoded size
                            byte[][] base64Ref = new byte[][]{base64};
                            int[] base64Len = {0};
                            SBEncoding.base64Encode(SBUtils.getBytesStr(credentials), base64Ref, base64Len, false);
                            int encodedSize = base64Len[0];
                            // The array is sized to the encoded length, and the encoding is
                            // repeated to fill it.
                            base64 = (byte[]) system.fpc_setlength_dynarr_generic(base64Ref[0], new byte[encodedSize], false, true);
                            if (encodedSize > 0) {
                                base64Ref = new byte[][]{base64};
                                base64Len = new int[]{encodedSize};
                                SBEncoding.base64Encode(SBUtils.getBytesStr(credentials), base64Ref, base64Len, false);
                                base64 = (byte[]) system.fpc_setlength_dynarr_generic(base64Ref[0], new byte[base64Len[0]], false, true);
                            }
                            try {
                                isIPv6 = SBSocket.isIPv6Address(InetAddress.getByName(origAddress));
                            } catch (Exception e) {
                                if (SBBaseClasses.defaultExceptionHandler(e, vars.self.getInternalObjectID())) {
                                    throw e;
                                }
                                isIPv6 = false;
                            }
                            String[] request = {""};
                            if (!isIPv6) {
                                // Request layout: CONNECT host:port HTTP/1.1, a Host line with the
                                // same value, the extra header lines, the Proxy-Authorization line
                                // and a blank line. For host h and port 443 it begins "CONNECT
                                // h:443 HTTP/1.1" followed by "Host: h:443".
                                system.fpc_unicodestr_concat_multi(request, new String[]{"CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n", vars.self.getRequestHeaders(), "Proxy-Authorization: Basic %s\r\n\r\n"});
                                toSend = SBStrUtils.format(request[0], new Object[]{origAddress, Integer.toString(origPort), origAddress, Integer.toString(origPort), SBUtils.getStringASCII(base64, 0, base64 != null ? base64.length : 0)});
                            } else {
                                system.fpc_unicodestr_concat_multi(request, new String[]{"CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n", vars.self.getRequestHeaders(), "Proxy-Authorization: Basic %s\r\n\r\n"});
                                toSend = SBStrUtils.format(request[0], new Object[]{origAddress, Integer.toString(origPort), origAddress, Integer.toString(origPort), SBUtils.getStringASCII(base64, 0, base64 != null ? base64.length : 0)});
                            }
                        } else {
                            try {
                                isIPv6 = SBSocket.isIPv6Address(InetAddress.getByName(origAddress));
                            } catch (Exception e) {
                                if (SBBaseClasses.defaultExceptionHandler(e, vars.self.getInternalObjectID())) {
                                    throw e;
                                }
                                isIPv6 = false;
                            }
                            String[] request = {""};
                            if (!isIPv6) {
                                system.fpc_unicodestr_concat_multi(request, new String[]{"CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n", vars.self.getRequestHeaders(), "\r\n"});
                                toSend = SBStrUtils.format(request[0], new Object[]{origAddress, Integer.toString(origPort), origAddress, Integer.toString(origPort)});
                            } else {
                                system.fpc_unicodestr_concat_multi(request, new String[]{"CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n", vars.self.getRequestHeaders(), "\r\n"});
                                toSend = SBStrUtils.format(request[0], new Object[]{origAddress, Integer.toString(origPort), origAddress, Integer.toString(origPort)});
                            }
                        }
                        // Records the target as the peer, since the socket itself is connected to
                        // the tunnel.
                        vars.self.setDestination(origAddress);
                        byte[] requestBytes = SBUtils.getBytesStr(toSend);
                        bufLen = (requestBytes != null ? requestBytes.length : 0);
                        SBBufferUtils.sbMove(requestBytes, 0, buf, 0, bufLen);
                        byte[][] sendBuf = new byte[][]{buf};
                        int[] sentLen = new int[1];
                        byte[][] recvBuf = new byte[][]{buf};
                        int[] recvLen = new int[1];
                        // Sends the request and reads until a blank line ends the reply headers;
                        // the reply overwrites buf.
                        boolean sent = vars.self.socksSendReceive(Timeout, sendBuf, bufLen, sentLen, recvBuf, 2048, recvLen, true);
                        buf = recvBuf[0];
                        bufLen = recvLen[0];
                        if (!sent) {
                            result = 96269;
                        }
                        if (sentLen[0] >= 12) {
                            status = result;
                        } else {
                            status = 96269;
                        }
                        // 96269 is returned here, and the finally block closes the tunnel
                        // connection because the state is 4.
                        if (status == 96269) {
                            result = status;
                            return result;
                        }
                        int major = 0;
                        int minor = 0;
                        int statusCode = 0;
                        try {
                            // status line "HTTP/x.y nnn"
                            try {
                                // Offsets follow the status line: in "HTTP/1.1 200", index 5 holds
                                // 1, index 7 holds 1 and indexes 9 to 11 hold 200. A parse failure
                                // that is swallowed leaves the unparsed values at 0.
                                major = Integer.parseInt(SBUtils.getStringASCII(buf, 5, 1));
                                minor = Integer.parseInt(SBUtils.getStringASCII(buf, 7, 1));
                                statusCode = Integer.parseInt(SBUtils.getStringASCII(buf, 9, 3));
                            } catch (Exception e) {
                                if (SBBaseClasses.defaultExceptionHandler(e, vars.self.getInternalObjectID())) {
                                    throw e;
                                }
                            }
                            // Only versions 1.0 and 1.1 are accepted.
                            if (major != 1 || minor != 0 && minor != 1) {
                                status = 96269;
                            } else {
                                status = 0;
                            }
                            if ((statusCode / 100) == 2) {
                                TSBBoolean.assign(false).fpcDeepCopy(reconnect);
                            }
                            // The body length decides how much more to read: -2 (chunked) reads
                            // until the end marker, a positive length reads what is still missing,
                            // and no length reads nothing more.
                            pos = extractContentLength(vars, buf);
                            byte[] responseHeadersAndBody = SBUtils.emptyArray();
                            if (pos <= 0) {
                                if (pos == -2) {
                                    responseHeadersAndBody = pollRemainingData(vars, Timeout, -1);
                                }
                            } else {
                                // Parsing first measures the body bytes already in buf. With
                                // Content-Length 100 and 30 body bytes received, 70 more are
                                // requested.
                                extractResponseHeadersAndBody(vars, buf, bufLen);
                                responseHeadersAndBody = pollRemainingData(vars, Timeout, pos - vars.self.FWebTunnelResponseBodyLen);
                            }
                            if ((responseHeadersAndBody != null ? responseHeadersAndBody.length : 0) > 0) {
                                // buf is cut to its used length before the extra bytes are
                                // appended.
                                buf = SBBufferUtils.sbConcatArrays((byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLen], false, true), responseHeadersAndBody);
                                bufLen = bufLen + (responseHeadersAndBody != null ? responseHeadersAndBody.length : 0);
                            }
                            // The status code is kept for getProxyResult, whether or not it is
                            // 2xx.
                            vars.self.FProxyResult = statusCode;
                            // The full reply is parsed again into the response headers and body.
                            extractResponseHeadersAndBody(vars, buf, bufLen);
                        } catch (Throwable e) {
                            // The result is set before rethrowing so the finally block can close
                            // the connection.
                            result = status;
                            throw e;
                        }
                        // A non-2xx reply empties the read-ahead store and fails with 96269.
                        if (((statusCode / 100) != 2) && (TSBBoolean.not(reconnect) || (vars.self.FWebTunnelAuthentication == 0))) {
                            vars.self.FBufLen = 0;
                            vars.self.FBufStart = 0;
                            TSBBoolean.assign(false).fpcDeepCopy(reconnect);
                            result = 96269;
                        } else {
                            result = status;
                        }
                        if (result == 0) {
                            extractAuthData(vars, buf);
                            if ((statusCode / 100) == 2) {
                                responseBuf = (byte[]) system.fpc_setlength_dynarr_generic(responseBuf, new byte[bufLen], false, true);
                                SBBufferUtils.sbMove(buf, 0, responseBuf, 0, bufLen);
                                // pass data received after the response headers back to the reader
                                pos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), responseBuf, 0);
                                // When the CRLFCRLF separator is missing or leaves at most one
                                // byte after it, a bare LFLF separator is tried instead. Data is
                                // handed back only when at least two bytes follow that separator.
                                if (pos < 0 || pos >= bufLen - 5) {
                                    pos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFLFByteArray), responseBuf, 0);
                                    if (pos >= 0 && pos < bufLen - 3) {
                                        vars.self.returnData(buf, pos + 2, bufLen - (pos + 2));
                                    }
                                } else {
                                    // Bytes after the blank line already belong to the tunnelled
                                    // stream and are pushed back so the next receive returns them
                                    // first. A separator at 20 in a 40-byte reply returns bytes 24
                                    // to 39.
                                    vars.self.returnData(buf, pos + 4, bufLen - (pos + 4));
                                }
                            }
                        }
                        // The loop repeats only while reconnect is true.
                        if (TSBBoolean.equal(reconnect, false)) {
                            break;
                        }
                    }
                }
            }
            finally {
                // A failed negotiation on an open connection closes it quietly.
                if ((vars.self.FState == 4) && (result != 0)) {
                    vars.self.close(true);
                }
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Creates the native objects not yet present (a plain Socket, a DatagramSocket and a
     * channel-backed ServerSocket, whatever the socket type) plus a fresh selector, then applies
     * the Nagle and buffer-size settings. Returns 0 with state 2, or -1 with state 0 after a
     * swallowed failure.
     */
    protected final int init(boolean useIPv6) throws IOException {
        int Result;
        int oldState = FState;

        Result = 0;
        // only a fresh or an already initialized socket may be initialized
        if ((oldState != 0) && (oldState != 2))
            throw new EElSocketError(96258,
                    "Wrong socket state %d in %s", getState(),
                    "Init");
        // Unread read-ahead data is dropped on each init.
        FBufStart = 0;
        FBufLen = 0;
        // From state 2 the existing objects are kept and only the settings are reapplied.
        if (oldState == 0) {
            FState = 1;
            try {
                if (FSocket == null)
                    FSocket = new Socket();
                if (FDgrSocket == null)
                    FDgrSocket = new DatagramSocket();
                if (FServerSocket == null)
                    FServerSocket = ServerSocketChannel.open().socket();
                // Gives the later bind and select calls a new selector.
                createNewSelector();
                // Only records the family; the native objects above are created the same way for
                // both families.
                if (useIPv6)
                    FUsingIPv6 = true;
            } catch (Exception E) {
                if (SBBaseClasses.defaultExceptionHandler(
                        E, getInternalObjectID()))
                    throw E;
                FState = 0;
                Result = -1;
            }
        }
        if (Result == 0) {
            FState = 2;
        }
        // Passing false makes doSetUseNagle turn TCP_NODELAY on for a stream socket, whatever
        // FUseNagle holds.
        doSetUseNagle(false);
        // A fixed size wins; otherwise auto-adjustment starts at FMaxBufferSize; with neither, the
        // OS default stays. Both calls act on FSocket.
        if (FSendBufferSize <= 0) {
            if (FAutoAdjustBuffersSize)
                setSocketSendBufferSize(FMaxBufferSize);
        } else
            setSocketSendBufferSize(FSendBufferSize);
        if (FRecvBufferSize <= 0) {
            if (FAutoAdjustBuffersSize)
                setSocketRecvBufferSize(FMaxBufferSize);
        } else
            setSocketRecvBufferSize(FRecvBufferSize);
        return Result;
    }

    /**
     * Receives one datagram on a bound datagram socket, waiting without limit, and returns its
     * length, sender address and sender port through the one-element arrays.
     */
    public final int receiveFrom(byte[][] buf, int count, int[] bytesReceived,
                                 String[] name, short[] port) {
        try {
            byte[] bBuf;
            DatagramPacket receivedDatagram;

            bBuf = new byte[0];
            // Only state 3, after bind, is accepted.
            if (getState() != 3)
                throw new EElSocketError(96258,
                        "Wrong socket state %d in %s", getState(),
                        "ReceiveFrom");
            try {
                bBuf = (byte[]) system.fpc_setlength_dynarr_generic(bBuf,
                        new byte[count], false, true);
                // A datagram longer than count bytes is cut to count by DatagramPacket.
                receivedDatagram = new DatagramPacket(bBuf, count);
                // canReceive leaves the channel non-blocking, and DatagramSocket.receive on a
                // non-blocking channel throws, so blocking mode is set again.
                FDgrSocket.getChannel().configureBlocking(true);
                FDgrSocket.receive(receivedDatagram);
                bytesReceived[0] = receivedDatagram.getLength();
                // The port goes through a short; callers mask it with 0xFFFF to read 0 to 65535.
                port[0] = (short) (receivedDatagram.getPort() & 0xFFFF);
                if (receivedDatagram.getAddress() != null)
                    name[0] = receivedDatagram.getAddress().getHostAddress();
                // buf[0] must hold at least count bytes.
                SBBufferUtils.sbMove(bBuf, 0, buf[0], 0, bytesReceived[0], false);
                return 0;
            } catch (Exception E) {
                // The count is cleared when the handler declines the failure; either way the
                // exception is rethrown.
                if (!SBBaseClasses.defaultExceptionHandler(
                        E, getInternalObjectID()))
                    bytesReceived[0] = 0;
                throw E;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Sends buf as one datagram to name and port, using FAddress when name is empty, and resolves
     * and initialises the socket on first use. On a connected socket it sends on the stream
     * instead. Returns 0, -1 after a swallowed failure, or LastNetError when a local bind fails.
     */
    public final int sendTo(byte[] buf, int offset, int count, int[] sentSize,
                            String name, short port, int Port) {
        try {
            int Result = 0;
            DatagramPacket sentDatagram;
            String FAddrOld;
            int saveRes;
            // The short port is read as unsigned, so -1 becomes 65535.
            int intPort = port & 0xFFFF;
            InetAddress tmpAddr;

            // In state 4 the stream send is used, and name and port are ignored.
            if (getState() == 4) {
                int[] intSentSize = new int[1];
                intSentSize[0] = sentSize[0];
                Result = send(buf, offset, count, intSentSize);
                sentSize[0] = intSentSize[0];
                return Result;
            }
            // A named local interface is bound first, and FAddress is restored afterwards.
            if (!SBStrUtils.stringIsEmpty(FLocalBinding.getLocalIntfAddress()) &&
                    (getState() != 3)) {
                FAddrOld = FAddress;
                try {
                    saveRes = bind(true, false);
                    if (saveRes != 0) {
                        sentSize[0] = 0;
                        return LastNetError;
                    }
                } finally {
                    FAddress = FAddrOld;
                }
            }

            // After init, the target must match the family in use, or the call fails with 96262.
            if (getState() != 0) {
                if (SBStrUtils.stringIsEmpty(name))
                    name = FAddress;
                tmpAddr = SBSocket.resolveHostName(name, FUsingIPv6);
                if (tmpAddr == null) {
                    throw new EElSocketError(96260, "Invalid address");
                }
                if (FUsingIPv6 && (!SBSocket.isIPv6Address(tmpAddr)) ||
                        !FUsingIPv6 && SBSocket.isIPv6Address(tmpAddr)) {
                    throw new EElSocketError(96262,
                            "Socket handle is IPv6 and could not be used with IPv4 address");
                }
            } else {
                // On first use the target is resolved through FDNS, and init picks the family from
                // the result.
                if (SBStrUtils.stringIsEmpty(name))
                    name = FAddress;
                tmpAddr = FDNS.resolveHostName(name, FUseIPv6);
                if (tmpAddr == null)
                    throw new EElSocketError(96260, "Invalid address");
                if (!SBSocket.isIPv6Address(tmpAddr)) {
                    if (init(false) != 0) {
                        throw new EElSocketError(96259, "Not a socket");
                    }
                } else {
                    if (init(FUseIPv6) != 0) {
                        throw new EElSocketError(96259, "Not a socket");
                    }
                }
            }
            sentDatagram = new DatagramPacket(SBUtils.byteArrayToJByteArray(buf),
                    offset, count, tmpAddr, intPort);

            // Blocking mode is restored before sending because canSend leaves the channel
            // non-blocking.
            try {
                //	 this is only to ensure blocking mode
                if (FDgrSocket.getChannel() != null)
                    FDgrSocket.getChannel().configureBlocking(true);
                FDgrSocket.send(sentDatagram);
                sentSize[0] = sentDatagram.getLength();
                // The first send from state 2 binds implicitly. The chosen local port and address
                // are recorded and the family is read back, while the state stays 2.
                if (FState == 2) {
                    FBoundPort = FDgrSocket.getLocalPort();
                    FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
                    if (SBSocket.isIPv6Address(FDgrSocket.getLocalAddress()))
                        FUsingIPv6 = true;
                }
            } catch (Exception E) {
                if (SBBaseClasses.defaultExceptionHandler(
                        E, getInternalObjectID()))
                    throw E;
                Result = -1;
            }

            return Result;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Opens fresh throttling windows at the current tick with nothing counted. It can be
     * overridden and runs after each successful connect.
     */
    protected void doAfterConnect() {
        FblLastRecvTime =
                FblLastSentTime = (int) SBDateUtils.getTickCount();
        FblLastSentSize = 0;
        FblLastRecvSize = 0;
    }

    /**
     * Reads up to count bytes from the stream channel into buf[0] and returns the count. End of
     * stream becomes 0, so 0 can mean the peer closed or, on a non-blocking channel, that nothing
     * was available. FSocket must have a channel.
     */
    protected final int internalReceive(byte[][] buf, int count) {
        try {
            int Result;
            ByteBuffer aBuffer;
            aBuffer = ByteBuffer.wrap(SBUtils.byteArrayToJByteArray(buf[0]), 0, count);
            Result = FSocket.getChannel().read(aBuffer);
            if (Result == -1) Result = 0;
            return Result;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Fills buf[0] with up to count bytes and reports the number in size[0]. Returns 0 on success,
     * including 0 bytes, and -1 on a read failure. Unread FBuffer bytes are served first;
     * otherwise the socket is read, through FBuffer when FBuffer is large enough.
     */
    public final int receive(byte[][] buf, int count, int[] size) {
        int Result = 0;
        int procRes;
        int curSpeed;
        boolean doWait;
        int blockSize;
        long curTick;
        int curTime;
        byte[][] tmpProcByteArray = new byte[1][];

        if (getState() != 4)
            throw new EElSocketError(96258,
                    "Wrong socket state %d in %s", getState(),
                    "Receive");

        // Auto-adjustment runs once more than 1000 ms of receive time has built up.
        if (FAutoAdjustBuffersSize) {
            if (FTotalRecvTime > 1000) {
                // Integer bytes per ms: 5,000,000 bytes over 2000 ms give 2500.
                curSpeed = FTotalRecvSize / FTotalRecvTime;
                // A rate no lower than last time shrinks the buffer while it is above
                // FMinBufferSize; a lower rate grows it while it is below FMaxBufferSize. Step
                // example: 65536 × 0.15 rounds to 9830, which goes through SBSocket.clp2 before
                // being subtracted or added.
                if ((FLastRecvSpeed > 0) &&
                        (FLastRecvSpeed <= curSpeed) &&
                        (FMinBufferSize < FAutoRecvBufferSize)) {
                    setSocketRecvBufferSize(FAutoRecvBufferSize - SBSocket.clp2((int) system.fpc_round_real(FAutoRecvBufferSize * FBuffersAdjustStep)));
                    FTotalRecvSize = 0;
                    FTotalRecvTime = 0;
                } else {
                    if ((FLastRecvSpeed > 0) &&
                            (FAutoRecvBufferSize < FMaxBufferSize)) {
                        setSocketRecvBufferSize(FAutoRecvBufferSize + SBSocket.clp2((int) system.fpc_round_real(FAutoRecvBufferSize * FBuffersAdjustStep)));
                        FTotalRecvSize = 0;
                        FTotalRecvTime = 0;
                    }
                }
                FLastRecvSpeed = curSpeed;
                // FLastRecvTime starts on the first measured pass.
                if (FLastRecvTime == 0)
                    FLastRecvTime = (int) SBDateUtils.getTickCount();
            }
        }

        if (FBufStart >= FBufLen) {
            // limit the amount read per second to the incoming speed limit
            if ((FIncomingSpeedLimit > 0) &&
                    (FBandwidthPolicy == 1)) {
                do {
                    curTick = SBDateUtils.getTickCount();
                    curTime = (int) curTick;
                    // the tick difference is compared as an unsigned value
                    if (Integer.compareUnsigned(SBDateUtils.tickDiff(FblLastRecvTime, curTime), 1000) >= 0) {
                        // A new 1000-tick window resets the counter and caps the block at the
                        // limit, so a 10000-byte request with a 4096 limit reads at most 4096
                        // bytes.
                        FblLastRecvSize = 0;
                        blockSize = SBUtils.min(count, FIncomingSpeedLimit);

                        FblLastRecvTime = curTime;
                        doWait = false;
                    } else {
                        //	 we have spent next second already, sleep for a bit
                        blockSize = SBUtils.min(count, FIncomingSpeedLimit - FblLastRecvSize);

                        // Budget left in the window: a 4096 limit with 3000 bytes already read
                        // allows 1096. With 4096 read nothing is left, so the loop sleeps 100 ms
                        // and checks again.
                        if (blockSize <= 0) {
                            doWait = true;
                            SBThreading.sleep(100);
                        } else
                            doWait = false;
                    }
                } while (doWait);
            } else
                blockSize = count;

            procRes = -1;
            try {
                // The FBuffer path is taken only when FBuffer's length is at least blockSize, so a
                // store shrunk by returnData can send reads straight to the caller's buffer.
                if ((FBuffer == null ? 0 : FBuffer.length) >= blockSize) {
                    // read into FBuffer and hand the data out from there
                    if (FIncomingSpeedLimit == 0)
                        blockSize = (FBuffer == null ? 0 : FBuffer.length);
                    tmpProcByteArray[0] = FBuffer;
                    procRes = internalReceive(tmpProcByteArray, blockSize);
                    FBuffer = tmpProcByteArray[0];
                    FblLastRecvSize = FblLastRecvSize + procRes;
                    // FBufStart is 0 here because the store was empty, so FBufLen marks the read
                    // length.
                    FBufLen = procRes;
                    // When nothing was read, the call reports 0 bytes with result 0.
                    if (procRes <= 0) {
                        size[0] = 0;
                        return Result;
                    }
                    tmpProcByteArray[0] = buf[0];
                    // The recursive call now finds data in FBuffer and copies it out.
                    receive(tmpProcByteArray, count, size);
                    buf[0] = tmpProcByteArray[0];
                    return Result;
                }
                // Otherwise the read goes directly into the caller's buffer.
                tmpProcByteArray[0] = buf[0];
                procRes = internalReceive(tmpProcByteArray, blockSize);
                buf[0] = tmpProcByteArray[0];
                FblLastRecvSize = FblLastRecvSize + procRes;
            } catch (Throwable E) {
                size[0] = 0;
                procRes = -1;
            }
            if (procRes == -1) {
                size[0] = 0;
                Result = -1;
            } else {
                size[0] = procRes;
                Result = 0;
            }
        } else {
            // Copies the smaller of the unread length and count. With start 100, length 300 and
            // count 50, it copies 50 and moves start to 150; with count 500 it copies 200 and
            // resets both indexes to 0.
            if (FBufLen - FBufStart <= count)
                size[0] = FBufLen - FBufStart;
            else
                size[0] = count;
            // we have data in FBuffer can use

            SBBufferUtils.sbMove(FBuffer, FBufStart, buf[0], 0, size[0]);
            if (FBufLen - FBufStart <= size[0])
                FBufStart = FBufLen = 0;
            else
                FBufStart = FBufStart + size[0];
            Result = 0;
        }
        // Successful calls add their elapsed ticks and bytes to the totals the next adjustment
        // reads.
        if (FAutoAdjustBuffersSize && (Result == 0)) {
            curTime = (int) SBDateUtils.getTickCount();
            blockSize = SBDateUtils.tickDiff(FLastRecvTime, curTime);
            FLastRecvTime = curTime;
            FTotalRecvTime = FTotalRecvTime + blockSize;
            FTotalRecvSize = FTotalRecvSize + size[0];
        }
        return Result;
    }

    /**
     * Pushes count bytes back in front of the unread data so the next receive returns them first.
     * With 10 bytes unread from index 0 and count 5, the store becomes 15 bytes with the new 5
     * first. Afterwards the store is exactly as long as its unread data.
     */
    protected final void returnData(byte[] buf, int offset, int count) {
        FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[FBufLen - FBufStart + count], false, true);
        // Unread bytes shift right by count before the new bytes are copied in at index 0.
        SBBufferUtils.sbMove(FBuffer, FBufStart, FBuffer,
                count, FBufLen - FBufStart);
        SBBufferUtils.sbMove(buf, offset, FBuffer, 0, count);
        FBufStart = 0;
        FBufLen = (FBuffer == null ? 0 : FBuffer.length);
    }

    /**
     * Adds count bytes after the unread data and moves the unread part to the start of a store
     * sized to fit both.
     */
    protected final void appendData(byte[] buf, int offset, int count) {
        FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[FBufLen - FBufStart + count], false, true);
        SBBufferUtils.sbMove(FBuffer, FBufStart, FBuffer, 0, FBufLen - FBufStart);
        SBBufferUtils.sbMove(buf, offset, FBuffer, FBufLen - FBufStart, count);
        FBufStart = 0;
        FBufLen = (FBuffer == null ? 0 : FBuffer.length);
    }

    /**
     * Writes up to count bytes from buf at offset in one channel write and reports the number
     * taken in size[0]. Throttling can cut count, and a non-blocking channel may take fewer bytes,
     * so callers loop on size[0]. Returns 0 or -1.
     */
    public final int send(byte[] buf, int offset, int count, int[] size) {
        int Result = -1;
        int sentLimited;
        int curSpeed;
        boolean doWait;
        int curTime;
        long curTick;
        ByteBuffer aBuffer;

        if (getState() != 4)
            throw new EElSocketError(96258,
                    "Wrong socket state %d in %s", getState(), "Send");
        // limit the amount sent per second to the outgoing speed limit
        if ((FOutgoingSpeedLimit > 0) &&
                (FBandwidthPolicy == 1)) {
            do {
                curTick = SBDateUtils.getTickCount();
                curTime = (int) (curTick);
                // the tick difference is compared as an unsigned value
                if (Integer.compareUnsigned(SBDateUtils.tickDiff(FblLastSentTime, curTime), 1000) >= 0) {
                    // A new window resets the counter and caps count at the limit.
                    FblLastSentSize = 0;
                    count = SBUtils.min(count, FOutgoingSpeedLimit);
                    FblLastSentTime = curTime;
                    doWait = false;
                } else {
                    //	 we have spent next second already, sleep for a bit
                    sentLimited = FblLastSentSize;
                    // Budget left: a 1000 limit with 700 bytes sent allows 300 of a 500-byte
                    // request. With nothing left, the loop sleeps 100 ms and checks again.
                    sentLimited = SBUtils.min(count, FOutgoingSpeedLimit - sentLimited);

                    if (sentLimited <= 0) {
                        doWait = true;
                        SBThreading.sleep(100);
                    } else {
                        doWait = false;
                        count = sentLimited;
                    }
                }
            } while (doWait);
        }

        // Same adjustment rule as receive: a rate that did not fall shrinks the send buffer while
        // it is above FMinBufferSize; otherwise the buffer grows while it is below FMaxBufferSize.
        if (FAutoAdjustBuffersSize) {
            if (FTotalSentTime > 1000) {
                curSpeed = FTotalSentSize / FTotalSentTime;
                if ((FLastSendSpeed > 0) &&
                        (FLastSendSpeed <= curSpeed) &&
                        (FMinBufferSize < FAutoSendBufferSize)) {
                    setSocketSendBufferSize(FAutoSendBufferSize - SBSocket.clp2((int) system.fpc_round_real(FAutoSendBufferSize * FBuffersAdjustStep)));
                    FTotalSentSize = 0;
                    FTotalSentTime = 0;
                } else {
                    if ((FLastSendSpeed > 0) &&
                            (FMaxBufferSize > FAutoSendBufferSize)) {
                        setSocketSendBufferSize(FAutoSendBufferSize + SBSocket.clp2((int) system.fpc_round_real(FAutoSendBufferSize * FBuffersAdjustStep)));
                        FTotalSentSize = 0;
                        FTotalSentTime = 0;
                    }
                }
                FLastSendSpeed = curSpeed;
                if (FLastSentTime == 0)
                    FLastSentTime = (int) SBDateUtils.getTickCount();
            }
        }

        try {
            // count bytes are copied into a fresh ByteBuffer, which is rewound to position 0
            // before the write.
            aBuffer = ByteBuffer.allocate(count);
            aBuffer.put(SBUtils.byteArrayToJByteArray(buf, offset, count));
            aBuffer.position(0);
            Result = FSocket.getChannel().write(aBuffer);
        } catch (Throwable E) {
            Result = -1;
        }
        // -1 comes only from the catch. Otherwise the byte count goes to size[0] and the
        // per-window counter.
        if (Result != -1) {
            size[0] = Result;
            FblLastSentSize = (FblLastSentSize + size[0]);
            Result = 0;
        } else {
            size[0] = 0;
            Result = -1;
        }

        // Successful sends add their elapsed ticks and bytes to the adjustment totals.
        if (FAutoAdjustBuffersSize && (Result == 0)) {
            curTime = (int) (SBDateUtils.getTickCount());
            sentLimited = SBDateUtils.tickDiff(FLastSentTime, curTime);
            FLastSentTime = curTime;
            FTotalSentTime = FTotalSentTime + sentLimited;
            FTotalSentSize = FTotalSentSize + size[0];
        }
        return Result;
    }

    /**
     * Copies socket settings. Buffer sizes take effect at the next init, accept or adjustment, and
     * setUseNagle only stores its value.
     */
    public final void applySettings(TElSocketSettings settings) {
        setAutoAdjustBuffersSize(settings.getAutoAdjustBuffersSize());
        setMinBufferSize(settings.getMinBufferSize());
        setMaxBufferSize(settings.getMaxBufferSize());
        setBuffersAdjustStep(settings.getBuffersAdjustStep());
        setRecvBufferSize(settings.getRecvBufferSize());
        setSendBufferSize(settings.getSendBufferSize());
        setUseNagle(settings.getUseNagle());
        FExpectHAProxyHeader = settings.getExpectHAProxyHeader();
    }

    /**
     * Changing the address is allowed only before a connection, in states 0, 2 and 3.
     */
    public final void setAddress(String value) {
        if ((FState != 0) && (FState != 2) && (FState != 3))
            throw new EElSocketError(96258,
                    "Wrong socket state %d in %s", getState(), "SetAddress");
        // Stored trimmed and converted to its ASCII form by SBPunycode.toASCII; getAddress
        // converts it back.
        FAddress = SBPunycode.toASCII(SBStrUtils.stringTrim(value));
    }

    public final String getAddress() {
        return SBPunycode.toUnicode(FAddress);
    }

    /**
     * Copies the lines into the existing list.
     */
    public final void setWebTunnelRequestHeaders(TElStringList value) {
        FWebTunnelRequestHeaders.assign(value);
    }

    /**
     * Stored in ASCII form like FAddress, but without trimming or a state check.
     */
    public final void setWebTunnelAddress(String value) {
        String tmpWthdrawn = SBPunycode.toASCII(value);
        FWebTunnelAddress = tmpWthdrawn;
    }

    public final String getWebTunnelAddress() {
        String tmpPunyDec = SBPunycode.toUnicode(FWebTunnelAddress);
        return tmpPunyDec;
    }

    public final void setPort(int value) {
        if ((FState != 0) && (FState != 2) && (FState != 3))
            throw new EElSocketError(96258,
                    "Wrong socket state %d in %s", getState(), "SetPort");
        FPort = value;
    }

    /**
     * Setting the current type again is allowed in any state; a change needs state 0.
     */
    public final void setSocketType(int value) {
        if (FSktType != value) {
            if (FState != 0) {
                throw new EElSocketError(96258,
                        "Wrong socket state %d in %s", getState(), "SetSocketType");
            } else {
                FSktType = value;
            }
        }
    }

    /**
     * Turning SOCKS on turns tunnelling off, and the reverse. Each setter calls the other only
     * with false, so the mutual calls stop after one step.
     */
    public final void setUseSocks(boolean value) {
        FUseSocks = value;
        if (value)
            setUseWebTunneling(false);
    }

    public final void setUseWebTunneling(boolean value) {
        FUseWebTunneling = value;
        if (value)
            setUseSocks(false);
    }

	/**
	 * Connects to the SOCKS server in place of the target, then negotiates a CONNECT to the saved
	 * target with SOCKS4/4a or SOCKS5, with optional username/password. On success the connection
	 * stays in state 4 and carries the tunnelled stream. On failure it is closed, and 96264 or the
	 * SOCKS5 reply code is returned.
	 */
	protected final int socksConnect(int msTimeout)
	 {
		try
		{
		int Result = 0;
		byte[] buffer = new byte[0];
		String holdString = "";
		int holdPort = 0;
		int bytesSent = 0;
		int bytesReceived = 0;
		boolean sndrcv = false;
		byte[] dwaddr = new byte[0];
		InetAddress adrr = null;
		int bp = 0;
		int i = 0;
		byte[][] sendBuf = new byte[1][];
		byte[][] recvBuf = new byte[1][];
		int[] sent;
		int[] received;
		try
		
		{
			// The target is saved both as bytes and as text, and the SOCKS server is swapped in
			// for asyncConnect.
			byte[] hostName = SBUtils.bytesOfString(FAddress);
			holdString = FAddress;
			holdPort = FPort & 0xFFFF;
			FAddress = FSocksServer;
			FPort = FSocksPort;
			try
			
			{
				Result = asyncConnect(msTimeout);
			}
			finally
			
			{
				// The target is restored from the saved bytes even when the connect throws.
				FAddress = SBUtils.stringOfBytes(hostName);
				FPort = holdPort;
			}
			// Without a connection to the SOCKS server, asyncConnect's result is returned.
			if (getState() != 4)
				return Result;
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[1024], false, true);
			// Preset to 96264 so each early return reports that code and the finally block closes
			// the connection.
			Result = 96264;
			try
			
			{
				// FSocksVersion 1 selects SOCKS5; any other value selects the SOCKS4 branch.
				if (FSocksVersion != 1)
				
				{
					// SOCKS4 CONNECT request
					buffer[0] = (byte)4;
					// Command 1 is CONNECT. The port follows in network order, so 1080 becomes
					// 0x04 0x38.
					buffer[1] = (byte)1;
					buffer[2] = (byte)(holdPort >>> 8 & 0xFF);
					buffer[3] = (byte)(holdPort & 0xFF);
					if (FSocksUserCode == null)
						i = 0;
					else
						i = FSocksUserCode.length();
					// The user id starts at offset 8, after the 4-byte address, and ends with a
					// zero byte; bp is the number of bytes to send. User "ab" fills bytes 8 and 9,
					// with the zero at 10 and bp 11.
					if (i > 0)
						SBBufferUtils.sbMove(SBUtils.getBytesStr(FSocksUserCode), 0, buffer, 8, i);
					bp = i + 9;
					buffer[8 + i] = (byte)0;
					try
					
					{
						// The target is taken as a literal IP or resolved with a system lookup;
						// failures go to the handler.
						adrr = InetAddress.getByName(SBUtils.stringOfBytes(hostName));
					}
					catch (Exception e)
					
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}
					// The IPv4 address fills bytes 4 to 7.
					if (adrr != null)
						SBBufferUtils.writeDWordToByteArrayLE(SBSocket.addressToInt(adrr), buffer, 4);
					else
						if (!FSocksResolveAddress)
						
						{
							// Without remote resolution, FDNS resolves the target within
							// msTimeout; failure returns 96264.
							FDNS.setSocketTimeout(msTimeout);
							adrr = FDNS.resolveHostName(SBUtils.stringOfBytes(hostName), false);
							if (adrr == null)
								return Result;
							SBBufferUtils.writeDWordToByteArrayLE(SBSocket.addressToInt(adrr), buffer, 4);
						}
						else
						
						{
							// SOCKS4a: invalid address 0.0.0.x, host name follows the user id
							if (hostName == null)
								i = 0;
							else
								i = hostName.length;
							SBBufferUtils.writeDWordToByteArrayLE(16777216 * 255, buffer, 4);
							// The host name follows the user id's zero byte and ends with its own
							// zero. Host "h1" after user "ab" fills bytes 11 and 12, with the zero
							// at 13 and bp 14.
							SBBufferUtils.sbMove(hostName, 0, buffer, bp, i);
							buffer[bp + i] = (byte)0;
							bp = bp + i + 1;
						}
					sendBuf[0] = buffer;
					recvBuf[0] = buffer;
					sent = new int[1];
					received = new int[1];
					// Returns after the first reply data; the 8-byte reply overwrites buffer.
					sndrcv = socksSendReceive(msTimeout, sendBuf, bp, sent, recvBuf, 1024, received, false);
					buffer = sendBuf[0];
					bytesSent = sent[0];
					buffer = recvBuf[0];
					bytesReceived = received[0];
					if (!(sndrcv))
						return Result;
					// reply code 90 means the request was granted
					if ((buffer[1] & 0xFF) != 90)
						return Result;
					Result = 0;
					// Bytes beyond the 8-byte reply already belong to the tunnelled stream and are
					// pushed back for receive.
					if (bytesReceived > 8)
						returnData(buffer, 8, bytesReceived - 8);
				}
				else
				
				{
					// SOCKS5
					bp = 4;
					// VER  NMETHODS METHODS
					// 1    1          1 to 255
					if (FSocksAuthentication >= 0)
						switch (FSocksAuthentication)
						{
							case 0: 
								// 261 is 0x105, so bytes 0 to 2 become 05 01 00: version 5, one
								// method, method 0 (no authentication). bp 3 sends only those
								// bytes.
								SBBufferUtils.writeDWordToByteArrayLE(261, buffer, 0);
								bp = 3;
								break;
							case 1: 
								// 33554949 is written little-endian as 05 02 00 02, two methods (0
								// and 2), and all four bytes are sent with bp = 4.
								SBBufferUtils.writeDWordToByteArrayLE(33554949, buffer, 0);
								break;
						}
					sendBuf[0] = buffer;
					recvBuf[0] = buffer;
					sent = new int[1];
					received = new int[1];
					sndrcv = socksSendReceive(msTimeout, sendBuf, bp, sent, recvBuf, 1024, received, false);
					buffer = sendBuf[0];
					bytesSent = sent[0];
					buffer = recvBuf[0];
					bytesReceived = received[0];
					// The method choice reply is VER followed by METHOD.
					if (!(sndrcv))
						return Result;
					// invalid authentication method value
					if (((buffer[0] & 0xFF) == 5) && ((buffer[1] & 0xFF) == 255))
						return Result;
					// Method 2 selects the username/password sub-negotiation: version 1, user
					// length, user, password length, password. User "ab" with password "xyz" sends
					// 01 02 a b 03 x y z, 8 bytes in all.
					if (((buffer[0] & 0xFF) == 5) && ((buffer[1] & 0xFF) == 2))
					
					{
						// username/password authentication
						if (FSocksUserCode == null)
							i = 0;
						else
							i = FSocksUserCode.length();
						buffer[0] = 1;
						buffer[1] = (byte)(i & 255);
						if (i > 0)
							SBBufferUtils.sbMove(SBUtils.getBytesStr(FSocksUserCode), 0, buffer, 2, i);
						// bytesReceived is reused here to hold the password length.
						if (FSocksPassword == null)
							bytesReceived = 0;
						else
							bytesReceived = FSocksPassword.length();
						buffer[i + 2] = (byte)(bytesReceived & 255);
						if (bytesReceived > 0)
							SBBufferUtils.sbMove(SBUtils.getBytesStr(FSocksPassword), 0, buffer, i + 3, bytesReceived);
						sendBuf[0] = buffer;
						recvBuf[0] = buffer;
						sent = new int[1];
						received = new int[1];
						sndrcv = socksSendReceive(msTimeout, sendBuf, i + bytesReceived + 3, sent, recvBuf, 1024, received, false);
						buffer = sendBuf[0];
						bytesSent = sent[0];
						buffer = recvBuf[0];
						bytesReceived = received[0];
						// VER STATUS
						// 1   1
						// if status <> 0 then authentication failed.
						if (!(sndrcv) || ((buffer[1] & 0xFF) != 0))
							return Result;
					}
					try
					
					{
						// A literal IP or a system lookup decides whether the address is sent as
						// IPv4, IPv6 or a name.
						adrr = InetAddress.getByName(SBUtils.stringOfBytes(hostName));
					}
					catch (Exception e)
					
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}
					// Bytes 0 to 3 are VER, CMD, RSV and ATYP; the address starts at 4.
					i = 4;
					if (adrr != null)
					
					{
						dwaddr = SBUtils.jByteArrayToByteArray(adrr.getAddress());
						SBBufferUtils.sbMove(dwaddr, 0, buffer, 4, dwaddr != null ? dwaddr.length : 0);
						// i ends just past the address, 8 for IPv4 or 20 for IPv6, where the port
						// goes; ATYP 1 marks IPv4 and ATYP 4 marks IPv6.
						i = (SBSocket.isIPv6Address(adrr)) ? (4 + 16) : (4 + 4);
						buffer[2] = (byte)0;
						buffer[3] = (SBSocket.isIPv6Address(adrr)) ? (byte)4 : (byte)1;
					}
					else
					
					{
						// Local resolution through FDNS. Any failure, including no address found,
						// returns 96264 through the catch unless the handler rethrows it.
						if (!FSocksResolveAddress)
						
						{
							try
							
							{
								FDNS.setSocketTimeout(msTimeout);
								adrr = FDNS.resolveHostName(SBUtils.stringOfBytes(hostName), FSocksUseIPv6);
								dwaddr = SBUtils.jByteArrayToByteArray(adrr.getAddress());
								SBBufferUtils.sbMove(dwaddr, 0, buffer, 4, dwaddr != null ? dwaddr.length : 0);
								i = (SBSocket.isIPv6Address(adrr)) ? (4 + 16) : (4 + 4);
								// Records the target name with the address it resolved to.
								setDestination(holdString, adrr);
							}
							catch (Exception e)
							
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;
								return Result;
							}
							buffer[2] = (byte)0;
							buffer[3] = (SBSocket.isIPv6Address(adrr)) ? (byte)4 : (byte)1;
						}
						else
						
						{
							if (hostName == null)
								bytesReceived = 0;
							else
								bytesReceived = hostName.length;
							// Remote resolution sends the name: ATYP 3, a length byte at 4 and the
							// name from 5. "h1" fills 5 and 6, i becomes 7, the port takes 7 and
							// 8, and 9 bytes are sent.
							SBBufferUtils.sbMove(hostName, 0, buffer, i + 1, bytesReceived);
							i = i + 1 + bytesReceived;
							setDestination(FAddress);
							buffer[3] = (byte)3;
							buffer[4] = (byte)(bytesReceived & 255);
							buffer[2] = (byte)0;
						}
					}
					// VER 5 and CMD 1 (CONNECT).
					buffer[0] = (byte)5;
					buffer[1] = (byte)1;
					// Port in network order after the address.
					buffer[i] = (byte)(holdPort >>> 8 & 0xFF);
					buffer[i + 1] = (byte)(holdPort & 0xFF);
					sendBuf[0] = buffer;
					recvBuf[0] = buffer;
					sent = new int[1];
					received = new int[1];
					sndrcv = socksSendReceive(msTimeout, sendBuf, i + 2, sent, recvBuf, 1024, received, false);
					buffer = sendBuf[0];
					bytesSent = sent[0];
					buffer = recvBuf[0];
					bytesReceived = received[0];
					if (!(sndrcv))
						return Result;
					// the reply code becomes the result; 0 means success
					Result = buffer[1] & 0xFF;
					if (Result != -1)
					
					{
						// VER REP RSV   ATYPE BND.ADDR BND.PORT
						// 1   1   X'00' 1                  2
						// address type
						// IP v4 address: X'01'
						// DOMAINNAME: X'03'
						// IP v6 address: X'04'
						switch (buffer[3] & 255)
						{
							// Reply length by address type: IPv4 4+4+2 = 10, a name 4+1+length+2,
							// IPv6 4+16+2 = 22.
							case 1: 
								i = 10;
								break;
							case 3: 
								i = (buffer[4] & 255) + 7;
								break;
							case 4: 
								i = 22;
								break;
							default: 
								i = -1;
								break;
						}
						// Bytes past the reply are pushed back for receive.
						if (i != -1)
							if (bytesReceived > i)
								returnData(buffer, i, bytesReceived - i);
					}
				}
				return Result;
			}
			finally
			
			{
				// A failed negotiation over an open connection is closed gracefully.
				if (Result != 0)
					if (getState() == 4)
						close(false);
			}
		}
		finally
		
		{
			// Scratch buffers are released on every exit path.
			SBUtils.releaseArray(new byte[][] {buffer});
			SBUtils.releaseArray(new byte[][] {dwaddr});
		}
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}

        /**
         * Sends sendLength bytes once the channel is writable, then collects reply data into
         * recvBuffers[0]. With untilHeaderEnd false it returns after the first chunk; otherwise it
         * keeps reading until CRLFCRLF or LFLF appears. A single deadline from t covers both
         * phases, and false means a timeout, a select failure, or a send or receive error.
         */
        protected final boolean socksSendReceive(int timeout, byte[][] sendBuffers, int sendLength, int[] sendCount, byte[][] recvBuffers, int recvSize, int[] recvCount, boolean untilHeaderEnd) throws ClosedChannelException {
            try{
            boolean result = false;
            byte[] reply = new byte[0];
            int t = 0;
            int ready = 0;
            sendCount[0] = 0;
            recvCount[0] = 0;
        
            sendCount[0] = 0;
        
            t = (int) SBDateUtils.getTickCount();
        
            // now we just have to wait until we can send
            do {
                int elapsed = SBDateUtils.tickDiff(t, (int) SBDateUtils.getTickCount());
                // Elapsed ticks are compared unsigned; past the deadline the call returns false.
                if (timeout > 0 && timeout <= (elapsed & 0xFFFFFFFFL)) return result;
        
                // Timeout 0 means wait without limit and is passed on as 0, which becomes repeated
                // 1 ms waits below; otherwise the remaining budget in milliseconds is handed to select.
                int readyEv;        
                if (timeout == 0) 
                    readyEv = 0;
                else 
                    readyEv = timeout - elapsed;
                
                // 1 = writable, 0 = not yet, -1 = select failed
                int eventStatus = 0;
                
		try
		{
			SelectableChannel channel = FSocket.getChannel();
    		
			if (channel.isBlocking()) channel.configureBlocking(false);
			// Registering replaces the interest set on the shared selector with OP_WRITE.
			channel.register(FSelector, SelectionKey.OP_WRITE);
		
			// With no limit, each wait is a 1 ms poll repeated by the loop.
			if (readyEv == 0) readyEv = 1;
			if (FSelector.select(readyEv) > 0)
			{
				Set<SelectionKey> keys = this.FSelector.selectedKeys();
		
				for (SelectionKey key : keys)
				{
			    	keys.remove(key);
		
			    	if (key.isValid() && key.isWritable())
			    	{
			    		eventStatus = 1;
			    		break;
			    	}
				}
			}		
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) throw e;
			eventStatus = -1;
		}
		
			ready = eventStatus;
                if (ready == -1) return result;
            } while (ready == 0);
            
            // OK now we can send
            byte[] buff2 = sendBuffers[0];
            int[] sent = {sendCount[0]};
            // A single send; sendCount reports how many bytes it took.
            int ret = send(buff2, 0, sendLength, sent);
            sendCount[0] = sent[0];
            if (ret == -1) return result;
        
            // clear the output buffer
            system.fillchar(recvBuffers[0], recvSize, (byte) 0);
        
            recvCount[0] = 0;
            int pos = 0;
			int szi2_ = 0;
        
            do {
                // now let's wait for incoming data...
                int elapsed = SBDateUtils.tickDiff(t, (int) SBDateUtils.getTickCount());
                if (timeout > 0 && timeout <= (elapsed & 0xFFFFFFFFL)) return result;
        
                int readyEv;        
                if (timeout == 0) 
                    readyEv = 0;
                else 
                    readyEv = timeout - elapsed;

                // 1 = readable, 0 = not yet, -1 = select failed
                int eventStatus = 0;
          		try
        		{
          			SelectableChannel channel = FSocket.getChannel();
              		
        			if (channel.isBlocking()) channel.configureBlocking(false);
        			// Interest switches to OP_READ for the reply.
        			channel.register(FSelector, SelectionKey.OP_READ);
    		
        			if (readyEv == 0) readyEv = 1;
        			if (FSelector.select(readyEv) > 0)
        			{
        				Set<SelectionKey> keys = this.FSelector.selectedKeys();
    		
        				for (SelectionKey key : keys)
        				{
        			    	keys.remove(key);
    		
        			    	if (key.isValid() && key.isReadable())
        			    	{
        			    		eventStatus = 1;
        			    		break;
        			    	}
        				}
        			}		
        		}
        		catch (Exception e)
        		{
        			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) throw e;
        			eventStatus = -1;
        		}
	
            	int ret2 = eventStatus;
            	
                if (ret2 == 0) continue;
                if (ret2 == -1) return result;
            
                // resize the temporary receive buffer
                reply = (byte[])system.fpc_setlength_dynarr_generic(reply, new byte[recvSize], false, true);
                byte[][] buff3 = new byte[1][];
                system.fpc_initialize_array_dynarr(buff3, 0);
                buff3[0] = reply;
                int[] received = {szi2_};
                // receive serves unread FBuffer bytes before the socket.
                int ret3 = receive(buff3, recvSize, received); 
                reply = buff3[0];
                szi2_ = received[0];
                if (ret3 == -1) return result;
            
                // OK, we've received some data, so let's save it in the output buffer then
                SBBufferUtils.sbMove(reply, 0, recvBuffers[0], pos, szi2_);
                pos = pos + szi2_; 
                recvCount[0] = recvCount[0] + szi2_;
                recvSize = recvSize - szi2_;
            
                // Without header mode, any data is enough.
                if (!untilHeaderEnd) return true;
            
                // and check if the header has been received
                int lastCrlf = recvCount[0] - 4;
                // The whole received area is rescanned after each chunk. With 10 bytes received,
                // indexes 0 to 6 are checked for the 4-byte separator.
                for (int idx = 0; idx <= lastCrlf; idx++) {
                    if (SBBufferUtils.compareMem(recvBuffers[0], idx, TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFCRLFByteArray))) return true; 
                }
                // A bare LFLF also ends the header.
                int lastLf = recvCount[0] - 2;
                for (int idx = 0; idx <= lastLf; idx++) {
                    if (SBBufferUtils.compareMem(recvBuffers[0], idx, TByteArrayConst.assign(SBConstants.LFLFByteArray), 0, SBUtils.constLength(SBConstants.LFLFByteArray))) return true; 
                }
            } while (true);
            }catch(Throwable thrown){ throw rethrowUnchecked(thrown);}
    }

    /**
     * Always throws an EElSocketError carrying error, so a call never returns and ends the
     * negotiation step.
     */
    public static final void socksReportError(SocksState state, int error) {
        throw new EElSocketError(error, "Socks negotiation failed with error %d", error);
    }

    /**
     * Reads exactly length bytes through the socket in state, looping over partial reads.
     * errorCode gets 0, the receive result, 10060 on a wait timeout, or 10054 when a read returns
     * nothing. With reportErrors the error is thrown, as forcedError when that is non-zero.
     */
    public static final byte[] socksReadNBytes(SocksState state, int length, int[] errorCode, boolean reportErrors, int forcedError) {
        byte[] result = new byte[0];
        byte[] temp = new byte[0];
        try {
            int readCount = 0;
            int ioError = 0;
            errorCode[0] = 0;

            // A Timeout of 0 becomes -1, which canReceive turns into a wait without limit.
            int timeout = -1;
            if (state.Timeout != 0) timeout = state.Timeout;

            byte[] dataBuffer = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[length], false, true);
            result = dataBuffer;

            int receivedCount = 0;
            int remaining = length;
            while (remaining > 0) {
                if (state.socket.canReceive(timeout)) {
                    temp = (byte[]) system.fpc_setlength_dynarr_generic(temp, new byte[remaining], false, true);
                    byte[][] args_temp_ = new byte[1][];
                    system.fpc_initialize_array_dynarr(args_temp_, 0);
                    args_temp_[0] = temp;
                    int[] countRef = {readCount};
                    ioError = state.socket.receive(args_temp_, remaining, countRef);
                    temp = args_temp_[0];
                    readCount = countRef[0];
                    errorCode[0] = ioError;
                    // Each chunk lands right after the bytes already collected.
                    if (ioError == 0) SBBufferUtils.sbMove(temp, 0, result, receivedCount, readCount);
                } else {
                    errorCode[0] = 10060; // WSAETIMEDOUT
                }

                if (errorCode[0] != 0) break;

                if (readCount == 0) {
                    errorCode[0] = 10054; // WSAECONNRESET
                    break;
                }

                receivedCount += readCount;
                remaining -= readCount;
            }

            // A timeout with forcedError 96264 throws 96264; with forcedError 0 it throws the real
            // code, 10060.
            if (errorCode[0] != 0 && reportErrors) {
                if (forcedError == 0) forcedError = errorCode[0];
                socksReportError(state, forcedError);
            }

            return result;
        } finally {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = temp;
            SBUtils.releaseArray(ref);
            temp = ref[0];
        }
    }

    /**
     * Reads one byte at a time up to a zero byte and returns the bytes before it, at most 256. A
     * 256th non-zero byte sets state.Err to -1 and stops the loop.
     */
    public static final byte[] socksReadUntilNull(SocksState state, int[] errorCode, boolean reportErrors, int forcedError) {
        byte[] temp = new byte[0];

        byte[] line = (byte[]) system.fpc_setlength_dynarr_generic(temp, new byte[256], false, true);
        int pos = 0;
        do {
            temp = socksReadNBytes(state, 1, errorCode, false, 0);
            if (errorCode[0] != 0) break;
            if ((temp[0] & 0xFF) == 0) break;
            line[pos] = (byte) (temp[0] & 0xFF);
            pos++;
            if (pos >= 256) {
                state.Err = -1;
                break;
            }
        } while (true);

        if (errorCode[0] != 0) {
            if (reportErrors) {
                if (forcedError == 0) forcedError = errorCode[0];
                socksReportError(state, forcedError);
            }
        } else {
            // On success the array is trimmed to the bytes read; after an error the 256-byte array
            // is returned as is.
            line = (byte[]) system.fpc_setlength_dynarr_generic(line, new byte[pos], false, true);
        }

        byte[][] ref = new byte[1][];
        system.fpc_initialize_array_dynarr(ref, 0);
        ref[0] = temp;
        SBUtils.releaseArray(ref);
        temp = ref[0];
        return line;
    }

    /**
     * Sends all length bytes, waiting for writability before each partial send. Returns 0, the
     * send result, or 10060 on a wait timeout, and throws the error (forcedError when non-zero)
     * when reportErrors is set.
     */
    public static final int socksSendNBytes(SocksState state, byte[] buffer, int length, boolean reportErrors, int forcedError) {
        int result = 0;
        int sendCount = 0;
        int timeout = -1;
        if (state.Timeout != 0) timeout = state.Timeout;

        int pos = 0;

        int remaining = length;
        while (remaining > 0) {
            if (state.socket.canSend(timeout)) {
                int[] countRef = {sendCount};
                result = state.socket.send(buffer, pos, remaining, countRef);
                sendCount = countRef[0];
            } else {
                result = 10060; // WSAETIMEDOUT
            }

            if (result != 0) break;

            // Advances by what the send actually took.
            pos += sendCount;
            remaining -= sendCount;
        }

        if (result != 0 && reportErrors) {
            if (forcedError == 0) forcedError = result;
            socksReportError(state, forcedError);
        }

        return result;
    }

    /**
     * Sends the 8-byte SOCKS4 reply, all zero except byte 1: 0x5A when granted and 0x5B when
     * rejected. A send failure throws 96264.
     */
    public static final void socksSendV4Status(SocksState state, boolean accepted) {
        byte[] packet = new byte[0];
        byte[] ref = (byte[]) system.fpc_setlength_dynarr_generic(packet, new byte[8], false, true);
        packet = ref;
        SBBufferUtils.fillChar(packet, 0, (byte) ((packet != null ? packet.length : 0) & 0xFF), 0);
        if (!accepted) packet[1] = (byte) 0x5B;
        else packet[1] = (byte) 0x5A;

        socksSendNBytes(state, packet, packet != null ? packet.length : 0, true, 96264);
        byte[][] args_packet_ = new byte[1][];
        system.fpc_initialize_array_dynarr(args_packet_, 0);
        args_packet_[0] = packet;
        SBUtils.releaseArray(args_packet_);
        packet = args_packet_[0];
    }

    /**
     * Sends a 10-byte SOCKS5 reply: version 5, the given reply code, reserved 0, address type 1,
     * and a zero IPv4 address and port. A send failure throws 96264.
     */
    public static final void socksSendV5Error(SocksState state, byte error) {
        int code = error & 0xFF;
        byte[] reply = new byte[0];
        byte[] ref = (byte[]) system.fpc_setlength_dynarr_generic(reply, new byte[10], false, true);
        reply = ref;
        SBBufferUtils.fillChar(reply, 0, (byte) ((reply != null ? reply.length : 0) & 0xFF), 0);
        reply[0] = (byte) 0x5;
        reply[1] = (byte) code;
        reply[3] = (byte) 0x1;

        socksSendNBytes(state, reply, reply != null ? reply.length : 0, true, 96264);
        byte[][] args_reply_ = new byte[1][];
        system.fpc_initialize_array_dynarr(args_reply_, 0);
        args_reply_[0] = reply;
        SBUtils.releaseArray(args_reply_);
        reply = args_reply_[0];
    }

    /**
     * Appends one method to state.AuthMethods, using this class's numbering: 0 for none and 1 for
     * username/password.
     */
    public static final void socksAddAuthMethod(SocksState state, int method) {
        int len = 0;
        if (state.AuthMethods != null) len = state.AuthMethods.length;
        state.AuthMethods = (int[]) system.fpc_setlength_dynarr_generic(state.AuthMethods, new int[len + 1], false, true);
        state.AuthMethods[len] = method;
    }

/**
 * Plays the SOCKS server on an accepted connection. It reads the client's request in SOCKS5 or
 * SOCKS4/4a form, lets onMethodChoose and onPassword decide authentication and onConnect decide
 * the connect, and sends the matching replies. Any refusal or protocol error throws an
 * EElSocketError, after which closeOnError closes the socket quietly. With resolveHost, host names
 * from the client become IP text before onConnect sees them.
 */
public final void socksAccept(int timeout, TSBSocksAuthMethodChooseEvent onMethodChoose, TSBSocksAuthPasswordEvent onPassword, TSBSocksConnectEvent onConnect, boolean closeOnError, boolean resolveHost) throws UnknownHostException {
try {
TSBBoolean allowed = new TSBBoolean();
TSBBoolean ok = new TSBBoolean();
TSBBoolean success = new TSBBoolean();

// ctx carries the socket, timeout, offered methods and last error to the static helpers.
SocksState ctx = new SocksState();
TSBSocksAuthMethodChooseEvent localMethodChoose = new TSBSocksAuthMethodChooseEvent();
// Local copies of the handlers are used for the whole exchange.
onMethodChoose.fpcDeepCopy(localMethodChoose);
TSBSocksAuthPasswordEvent localPassword = new TSBSocksAuthPasswordEvent();
onPassword.fpcDeepCopy(localPassword);
TSBSocksConnectEvent localConnect = new TSBSocksConnectEvent();
onConnect.fpcDeepCopy(localConnect);
byte[] buf = new byte[0];
byte[] addr = new byte[0];
byte[] username = new byte[0];
byte[] password = new byte[0];
byte[] address = new byte[0];
int[] n1 = new int[1];

ctx.AuthMethods = new int[0];
ctx.Err = 0;
ctx.socket = this;
ctx.Timeout = timeout;

try {
try {
 username = new byte[0];

 password = new byte[0];

 address = new byte[0];

 buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[2], false, true);

 // wait for SOCKS4/4a/5 header with minimum packet size 2
 n1[0] = ctx.Err;
 // The first two bytes are the version, then either the SOCKS5 method count or the SOCKS4 command.
 buf = socksReadNBytes(ctx, 2, n1, true, 96264);
 ctx.Err = n1[0];

 String cc = "";
 if ((buf[0] & 0xff) != 4)
 {
 if ((buf[0] & 0xff) != 5)
 {
 socksReportError(ctx, 96264);
 }
 else
 {
 // SOCKS5: collect the offered authentication methods
 int methodCount = buf[1] & 0xff;
 n1[0] = ctx.Err;
 buf = socksReadNBytes(ctx, methodCount, n1, true, 96264);
 ctx.Err = n1[0];

 int offered = buf != null ? buf.length : 0;
 // Offered methods 0 and 2 map to 0 and 1 in ctx.AuthMethods; other methods are dropped.
 for (int i = 0; i < offered; i++)
 {
 if ((buf[i] & 0xff) == 0)
 socksAddAuthMethod(ctx, 0);
 else if ((buf[i] & 0xff) == 2)
 socksAddAuthMethod(ctx, 1);
 }

 TSBBoolean.assign(false).fpcDeepCopy(allowed);

 int chosenMethod;
 // With no chooser, username/password is required whatever the client offered.
 if (localMethodChoose.method.code == null)
 {
 chosenMethod = 1;
 TSBBoolean.assign(true).fpcDeepCopy(allowed);
 }
 else
 {
 int[] method = {1};
 // The chooser sees the offered methods and can change both the method and whether the client is
 // allowed.
 localMethodChoose.invoke(ctx.socket, ctx.AuthMethods, method, allowed);
 chosenMethod = method[0];
 }

 int reply;
 // Method 0 answers 0 and method 1 answers 2; any other method, or a refusal, answers 255.
 if (!TSBBoolean.not(allowed))
 {
 if (chosenMethod == 0)
 reply = 0;
 else if (chosenMethod == 1)
 reply = 2;
 else
 reply = 255;
 }
 else
 reply = 255;

 buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[2], false, true);

 buf[0] = 5;

 buf[1] = (byte) (reply & 0xff);

 ctx.Err = socksSendNBytes(ctx, buf, 2, true, 96264);

 // After answering 255 the negotiation fails with 96265; an answer of 0 goes straight to the
 // request.
 if (reply != 2)
 {
 if (reply != 0)
 socksReportError(ctx, 96265);
 }
 else
 {
 // username/password sub-negotiation
 n1[0] = ctx.Err;
 buf = socksReadNBytes(ctx, 2, n1, false, 0);
 ctx.Err = n1[0];

 // The sub-negotiation must use version 1.
 if (ctx.Err != 0 || (buf[0] & 0xff) != 1)
 socksReportError(ctx, 96265);

 // user name followed by the password length byte
 n1[0] = ctx.Err;
 // Reads the user name and the password length byte together, so a name length of 3 reads 4 bytes.
 buf = socksReadNBytes(ctx, (buf[1] & 0xff) + 1, n1, true, 96265);
 ctx.Err = n1[0];

 // The user name is all but the last byte.
 username = (byte[]) system.fpc_setlength_dynarr_generic(username, new byte[(buf != null ? buf.length : 0) - 1], false, true);

 SBBufferUtils.sbMove(buf, 0, username, 0, username != null ? username.length : 0);

 n1[0] = ctx.Err;
 password = socksReadNBytes(ctx, buf[(buf != null ? buf.length : 0) - 1] & 0xff, n1, true, 96265);
 ctx.Err = n1[0];

 TSBBoolean.assign(false).fpcDeepCopy(ok);

 // With no password handler, ok stays false and the client is refused.
 if (localPassword.method.code != null)
 {
 localPassword.invoke(ctx.socket, SBStrUtils.utf8ToStr(username), SBStrUtils.utf8ToStr(password), ok);
 }

 buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[2], false, true);

 buf[0] = 1;

 // Status 0 means accepted and 1 refused; the reply goes out before a refusal is reported.
 if (!TSBBoolean.assign(ok))
 buf[1] = 1;
 else
 buf[1] = 0;

 ctx.Err = socksSendNBytes(ctx, buf, 2, true, 96265);

 if (TSBBoolean.not(ok))
 socksReportError(ctx, 96265);
 }

 // connection request
 n1[0] = ctx.Err;
 buf = socksReadNBytes(ctx, 4, n1, true, 96264);
 ctx.Err = n1[0];

 // Only version 5, command 1 (CONNECT) and reserved byte 0 are accepted.
 if ((buf[0] & 0xff) != 5 || (buf[1] & 0xff) != 1 || (buf[2] & 0xff) != 0)
 socksReportError(ctx, 96264);

 int addrLen;
 int addrType = buf[3] & 0xff;
 if (addrType == 1)
 {
 n1[0] = ctx.Err;
 addr = socksReadNBytes(ctx, 4, n1, true, 96264);
 ctx.Err = n1[0];

 // An IPv4 address becomes dotted decimal text.
 cc = SBStrUtils.intToStr(addr[0] & 0xff) + "." + SBStrUtils.intToStr(addr[1] & 0xff) + "."
 + SBStrUtils.intToStr(addr[2] & 0xff) + "." + SBStrUtils.intToStr(addr[3] & 0xff);

 addrLen = 4;
 }
 else if (addrType == 3)
 {
 n1[0] = ctx.Err;
 buf = socksReadNBytes(ctx, 1, n1, true, 96264);
 ctx.Err = n1[0];

 n1[0] = ctx.Err;
 // A name is one length byte followed by that many bytes.
 address = socksReadNBytes(ctx, buf[0] & 0xff, n1, true, 96264);
 ctx.Err = n1[0];

 if (!resolveHost)
 cc = SBStrUtils.utf8ToStr(address);
 else
 {
 try
 {
 // A resolution failure, including an empty answer, sends reply code 4 and fails with 96266 when
 // the handler does not rethrow.
 cc = ctx.socket.ipFromHost(SBStrUtils.utf8ToStr(address), ctx.socket.FUseIPv6);

 if ((cc == null ? 0 : cc.length()) == 0)
 throw new EElSocketError("");
 }
 catch (Exception e)
 {
 if (SBBaseClasses.defaultExceptionHandler(e, ctx.socket.getInternalObjectID()))
 throw e;

 socksSendV5Error(ctx, (byte) 4);

 socksReportError(ctx, 96266);
 }
 }

 // A name is answered with an IPv4-sized address field.
 addrLen = 4;
 }
 else if (addrType == 4)
 {
 addrLen = 16;

 n1[0] = ctx.Err;
 addr = socksReadNBytes(ctx, 16, n1, true, 96264);
 ctx.Err = n1[0];

 for (int i = 0; i <= 7; i++)
 {
 // Each pair of bytes becomes four hex digits and a colon, with no zero compression, so bytes 0x01
 // 0x02 give 0102 followed by a colon.
 cc = cc + SBUtils.intToHex(addr[i << 1] & 0xff, 2) + SBUtils.intToHex(addr[(i << 1) + 1] & 0xff, 2) + ":";
 }

 // drop the trailing colon
 cc = cc.substring(0, cc.length() - 1);
 }
 else
 {
 socksReportError(ctx, 96264);

 addrLen = 0;
 }

 // get the port part
 n1[0] = ctx.Err;
 buf = socksReadNBytes(ctx, 2, n1, true, 96264);
 ctx.Err = n1[0];

 // Port in network order: 0x1F 0x90 gives 8080.
 int ccc = (buf[0] & 0xff) << 8 | buf[1] & 0xff;

 TSBBoolean.assign(true).fpcDeepCopy(success);

 // The connect handler may clear success to refuse the request.
 if (localConnect.method.code != null)
 {
 localConnect.invoke(ctx.socket, cc, ccc, success);
 }

 // Reply layout: VER, REP, RSV, ATYP, an all-zero address of addrLen bytes and a zero port.
 buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[addrLen + 6], false, true);

 // padding, 0
 SBBufferUtils.fillChar(buf, buf != null ? buf.length : 0, (byte) 0, 0);

 // SOCKS protocol version, 5
 buf[0] = 5;

 // connection status
 if (TSBBoolean.not(success))
 buf[1] = 2;

 // address type
 if (addrLen != 4)
 buf[3] = 4;
 else
 buf[3] = 1;

 // send response
 socksSendNBytes(ctx, buf, buf != null ? buf.length : 0, true, 96264);

 // report error on failure
 if (TSBBoolean.not(success))
 socksReportError(ctx, 96264);
 }
 }
 else
 {
 // SOCKS4/4a: only the CONNECT command is supported
 if ((buf[1] & 0xff) != 1)
 {
 socksReportError(ctx, 96264);
 }
 else
 {
 n1[0] = ctx.Err;
 // The rest of the 8-byte SOCKS4 header: the port and the IPv4 address.
 buf = socksReadNBytes(ctx, 6, n1, true, 96264);
 ctx.Err = n1[0];

 int ccc = (buf[0] & 0xff) << 8 | buf[1] & 0xff;

 addr = (byte[]) system.fpc_setlength_dynarr_generic(addr, new byte[4], false, true);

 SBBufferUtils.sbMove(buf, 2, addr, 0, 4);

 n1[0] = ctx.Err;
 username = socksReadUntilNull(ctx, n1, true, 96264);
 ctx.Err = n1[0];

 // When any of the first three address bytes is non-zero, the address is used as dotted decimal
 // text.
 if ((addr[0] & 0xff) != 0 || (addr[1] & 0xff) != 0 || (addr[2] & 0xff) != 0)
 {
 cc = SBStrUtils.intToStr(addr[0] & 0xff) + "." + SBStrUtils.intToStr(addr[1] & 0xff) + "."
 + SBStrUtils.intToStr(addr[2] & 0xff) + "." + SBStrUtils.intToStr(addr[3] & 0xff);
 }
 else
 {
 // SOCKS4a: the host name follows the user id
 try
 {
 n1[0] = ctx.Err;
 address = socksReadUntilNull(ctx, n1, true, 96264);
 ctx.Err = n1[0];

 if (!resolveHost)
 cc = SBStrUtils.utf8ToStr(address);
 else
 {
 cc = "";
 try
 {
 // Resolved to IPv4 text, which is converted back to bytes in addr.
 cc = ctx.socket.ipFromHost(SBStrUtils.utf8ToStr(address), false);

 addr = SBUtils.jByteArrayToByteArray(InetAddress.getByName(cc).getAddress());

 if ((cc == null ? 0 : cc.length()) == 0)
 throw new EElSocketError("");
 }
 catch (Exception e)
 {
 if (SBBaseClasses.defaultExceptionHandler(e, ctx.socket.getInternalObjectID()))
 throw e;

 socksReportError(ctx, 96266);
 }
 }
 }
 catch (Exception e)
 {
 // When the handler declines the exception, the rejected status is sent first; the exception is
 // rethrown in both cases.
 if (!SBBaseClasses.defaultExceptionHandler(e, ctx.socket.getInternalObjectID()))
 {
 socksSendV4Status(ctx, false);
 throw e;
 }
 throw e;
 }
 }

 // authenticate
 TSBBoolean.assign(false).fpcDeepCopy(allowed);

 int chosenMethod;
 // With no chooser, the user id must pass onPassword.
 if (localMethodChoose.method.code == null)
 {
 chosenMethod = 1;
 TSBBoolean.assign(true).fpcDeepCopy(allowed);
 }
 else
 {
 // The chooser is offered both methods, 0 and 1.
 ctx.AuthMethods = (int[]) system.fpc_setlength_dynarr_generic(ctx.AuthMethods, new int[2], false, true);

 ctx.AuthMethods[0] = 0;

 ctx.AuthMethods[1] = 1;

 int[] method = {1};
 localMethodChoose.invoke(ctx.socket, ctx.AuthMethods, method, allowed);
 chosenMethod = method[0];
 }

 TSBBoolean.assign(false).fpcDeepCopy(ok);

 // Allowed with a method other than 1 passes at once, and a refusal fails. Method 1 asks
 // onPassword with the user id and an empty password, and fails when no handler is set.
 if (TSBBoolean.not(allowed) || chosenMethod != 1)
 {
 if (!TSBBoolean.not(allowed))
 TSBBoolean.assign(true).fpcDeepCopy(ok);
 }
 else
 {
 if (localPassword.method.code != null)
 {
 localPassword.invoke(ctx.socket, SBStrUtils.utf8ToStr(username), "", ok);
 }
 }

 // no auth passed
 if (TSBBoolean.not(ok))
 {
 socksSendV4Status(ctx, false);

 socksReportError(ctx, 96265);
 }

 // auth passed
 TSBBoolean.assign(true).fpcDeepCopy(success);

 if (localConnect.method.code != null)
 {
 localConnect.invoke(ctx.socket, cc, ccc, success);
 }

 // send response
 socksSendV4Status(ctx, TSBBoolean.assign(success));

 // report error on failure
 if (TSBBoolean.not(success))
 socksReportError(ctx, 96264);
 }
 }
}
catch (Exception e5)
{
 // A handled exception is rethrown at once. Otherwise the socket is closed when closeOnError is
 // set, and the original exception is rethrown.
 if (SBBaseClasses.defaultExceptionHandler(e5, ctx.socket.getInternalObjectID()))
 throw e5;

 if (closeOnError)
 {
 try
 {
 ctx.socket.close(true);
 }
 catch (Exception e)
 {
 if (SBBaseClasses.defaultExceptionHandler(e, ctx.socket.getInternalObjectID()))
 throw e;
 }
 }
 throw e5;
}
}
finally {

// Work buffers and the method list are released on every exit.
byte[][] tempVar = new byte[1][];
system.fpc_initialize_array_dynarr(tempVar,0);
((Object[])tempVar)[0] = buf;
SBUtils.releaseArray(tempVar);

byte[] byteBuf = tempVar[0];

byte[][] tempVar1 = new byte[1][];
system.fpc_initialize_array_dynarr(tempVar1,0);
tempVar1[0] = addr;
SBUtils.releaseArray(tempVar1);

byte[] byteBuf1 = tempVar1[0];

byte[][] tempVar2 = new byte[1][];
system.fpc_initialize_array_dynarr(tempVar2,0);
tempVar2[0] = username;
SBUtils.releaseArray(tempVar2);

byte[] byteBuf2 = tempVar2[0];

byte[][] tempVar3 = new byte[1][];
system.fpc_initialize_array_dynarr(tempVar3,0);
tempVar3[0] = password;
SBUtils.releaseArray(tempVar3);

byte[] byteBuf3 = tempVar3[0];

byte[][] tempVar4 = new byte[1][];
system.fpc_initialize_array_dynarr(tempVar4,0);
tempVar4[0] = address;
SBUtils.releaseArray(tempVar4);

byte[] byteBuf4 = tempVar4[0];

ctx.AuthMethods = new int[0];

}
}
catch (Throwable undeclared) {
throw rethrowUnchecked(undeclared);
}
}

    /**
     * Copies the settings into the existing binding object.
     */
    protected final void setLocalBinding(TElClientSocketBinding Value)
    {
        FLocalBinding.assign(Value);
    }

    public final void setListenBinding(TElClientSocketBinding Value)
    {
        FListenBinding.assign(Value);
    }

    /**
     * Resolves host to address text. In IPv4 mode it returns whatever InetAddress.getByName gives;
     * in IPv6 mode it returns the first IPv6 address, or an empty string when there is none.
     */
    public final String ipFromHost(String host, boolean ipv6)
    {
        try
        {
            String result = "";
            InetAddress[] ips;
            int i;
            if (!ipv6)
            {
                result = InetAddress.getByName(host).getHostAddress();
                return result;
            }
            else
                ips = InetAddress.getAllByName(host);
            // return the first IPv6 address found, or an empty string
            if ((ips != null ? ips.length : 0) != 0)
            {
                for (i = 0; i <= (ips != null ? ips.length : 0) - 1; i++)
                {
                    if (ips[i] instanceof Inet6Address)
                    {
                        result = ips[i].getHostAddress();
                        return result;
                    }
                }
            }
            return result;

        }
        catch (Throwable e)
        {
            throw rethrowUnchecked(e);
        }

    }

    /**
     * Copies into the existing FDNS object rather than replacing it.
     */
    public final void setDNS(TElDNSSettings newValue)
    {
        FDNS.assign(newValue);
    }

    /**
     * Forwards FDNS errors to OnDNSError, with this socket as the sender.
     */
    protected final void handleDNSError(TObject sender, String hostname, int errorCode, String errorText)
    {
        if (FOnDNSError.method.code != null)
            (FOnDNSError).invoke(this, hostname, errorCode, errorText);
    }

    /**
     * The key goes through a one-element array so a key supplied by the handler is passed back to
     * FDNS.
     */
    protected final void handleDNSKeyNeeded(TObject sender, String hostname, short keyAlgorithm, byte keyBits, TElDNSPublicKeyRecord[] key, TSBBoolean cancel)
    {
        // Masks the short and the byte to their unsigned values before they are narrowed again for
        // the call.
        int A = (int) keyAlgorithm & 0xffff;
        int B = (int) keyBits & 0xff;
        String hostnameL = hostname;
        if (FOnDNSKeyNeeded.method.code != null)
        {
            TElDNSPublicKeyRecord[] keyL = new TElDNSPublicKeyRecord[]{key[0]};
            (FOnDNSKeyNeeded).invoke(this, hostnameL, (short) A, (byte) B, keyL, cancel);
            key[0] = keyL[0];
        }
    }

    /**
     * Without a handler, validation fails with 42832 instead of leaving valid untouched.
     */
    protected final void handleDNSKeyValidate(TObject sender, TElDNSPublicKeyRecord key, TSBBoolean valid)
    {
        if (FOnDNSKeyValidate.method.code != null)
            (FOnDNSKeyValidate).invoke(this, key, valid);
        else
            throw new EElSocketError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
    }

    protected final void handleDNSResolve(TObject sender, String hostname, TElDNSResourceRecordSet records, int recordType, byte headerFlags)
    {
        int C = (int) headerFlags & 0xff;
        String hostnameL = hostname;
        if (FOnDNSResolve.method.code != null)
            (FOnDNSResolve).invoke(this, hostnameL, records, recordType, (byte) C);
    }

    /**
     * Adapter that reports the byte count through received.
     */
    public final int receive(byte[] buffer, int maxLength, TSBInteger received)
    {
        int result = 0;
        byte[][] buffers = new byte[1][];
        system.fpc_initialize_array_dynarr(buffers, 0);
        buffers[0] = buffer;
        int[] lengths;
        lengths = new int[1];
        lengths[0] = 0;
        result = receive(buffers, maxLength, lengths);
        buffer = buffers[0];
        received.value = lengths[0];
        return result;
    }

    public final int send(byte[] buffer, int count, int flags, TSBInteger sent)
    {
        int result = 0;
        int[] s;
        s = new int[1];
        s[0] = 0;
        result = send(buffer, 0, count, s);
        sent.value = s[0];
        return result;
    }

    /**
     * Adapter reporting the count, sender address and port through holder objects; the port is
     * widened to 0 to 65535.
     */
    public final int receiveFrom(byte[] buffer, int count, TSBInteger received, TSBString address, TSBInteger port)
    {
        int result = 0;
        byte[][] buffers = new byte[1][];
        system.fpc_initialize_array_dynarr(buffers, 0);
        buffers[0] = buffer;
        int[] lengths;
        lengths = new int[1];
        lengths[0] = 0;
        String[] addresses;
        addresses = new String[1];
        system.fpc_initialize_array_unicodestring(addresses, 0);
        addresses[0] = "";
        short[] ports;
        ports = new short[1];
        ports[0] = (short) 0;
        result = receiveFrom(buffers, count, lengths, addresses, ports);
        buffer = buffers[0];
        received.value = lengths[0];
        address.value = addresses[0];
        port.value = (int) ports[0] & 0xffff;
        return result;
    }

    public final int sendTo(byte[] buffer, int buflen, int flags, TSBInteger sent, String address, short port, int tos)
    {
        int result = 0;
        int[] s;
        s = new int[1];
        s[0] = 0;
        result = sendTo(buffer, 0, buflen, s, address, port, tos);
        sent.value = s[0];
        return result;
    }

    public static void finalizeWinSock(Class<? extends TElSocket> aClass)
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public static void initializeWinSock(Class<? extends TElSocket> aClass)
    {
    }

    public boolean getAutoAdjustBuffersSize()
    {
        return FAutoAdjustBuffersSize;
    }

    public String getBoundAddress()
    {
        return FBoundAddress;
    }

    public int getBoundPort()
    {
        return FBoundPort;
    }

    public double getBuffersAdjustStep()
    {
        return FBuffersAdjustStep;
    }

    public TElDNSSettings getDNS()
    {
        return FDNS;
    }

    public int getIncomingSpeedLimit()
    {
        return FIncomingSpeedLimit;
    }

    public TElClientSocketBinding getListenBinding()
    {
        return FListenBinding;
    }

    public int getMaxBufferSize()
    {
        return FMaxBufferSize;
    }

    public int getMinBufferSize()
    {
        return FMinBufferSize;
    }

    public DatagramSocket getNativeDatagramSocket()
    {
        return FDgrSocket;
    }

    public ServerSocket getNativeServerSocket()
    {
        return FServerSocket;
    }

    /**
     * After a connect, this is the channel-backed socket created by asyncConnect or
     * startAsyncConnect.
     */
    public Socket getNativeSocket()
    {
        return FSocket;
    }

    /**
     * Returns a copy of the handler, so changing the handler needs setOnDNSError.
     */
    public TSBDNSErrorEvent getOnDNSError()
    {
        TSBDNSErrorEvent result = new TSBDNSErrorEvent();

        FOnDNSError.fpcDeepCopy(result);

        return result;
    }

    public TSBDNSKeyNeededEvent getOnDNSKeyNeeded()
    {
        TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();

        FOnDNSKeyNeeded.fpcDeepCopy(result);

        return result;
    }

    public TSBDNSKeyValidateEvent getOnDNSKeyValidate()
    {
        TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();

        FOnDNSKeyValidate.fpcDeepCopy(result);

        return result;
    }

    public TSBDNSResolveEvent getOnDNSResolve()
    {
        TSBDNSResolveEvent result = new TSBDNSResolveEvent();

        FOnDNSResolve.fpcDeepCopy(result);

        return result;
    }

    public TElClientSocketBinding getOutgoingLocalBinding()
    {
        return FLocalBinding;
    }

    public int getOutgoingSpeedLimit()
    {
        return FOutgoingSpeedLimit;
    }

    public int getPort()
    {
        return FPort;
    }

    public TElCustomProxyHeaderInfo getProxyHeaderInfo()
    {
        return FProxyHeaderInfo;
    }

    /**
     * Status code of the last tunnel reply, or 0 after a reset.
     */
    public int getProxyResult()
    {
        return FProxyResult;
    }

    public int getRecvBufferSize()
    {
        return FRecvBufferSize;
    }

    public int getSendBufferSize()
    {
        return FSendBufferSize;
    }

    public int getSocketType()
    {
        return FSktType;
    }

    public int getSocksAuthentication()
    {
        return FSocksAuthentication;
    }

    public String getSocksPassword()
    {
        return FSocksPassword;
    }

    public int getSocksPort()
    {
        return FSocksPort;
    }

    public boolean getSocksResolveAddress()
    {
        return FSocksResolveAddress;
    }

    public String getSocksServer()
    {
        return FSocksServer;
    }

    public boolean getSocksUseIPv6()
    {
        return FSocksUseIPv6;
    }

    public String getSocksUserCode()
    {
        return FSocksUserCode;
    }

    public int getSocksVersion()
    {
        return FSocksVersion;
    }

    /**
     * 0 closed, 1 busy in init or connect, 2 initialised, 3 bound, 4 connected, 5 listening.
     */
    public int getState()
    {
        return FState;
    }

    public boolean getUseIPv6()
    {
        return FUseIPv6;
    }

    public boolean getUseNagle()
    {
        return FUseNagle;
    }

    public boolean getUseSocks()
    {
        return FUseSocks;
    }

    public boolean getUseWebTunneling()
    {
        return FUseWebTunneling;
    }

    public boolean getUsingIPv6()
    {
        return FUsingIPv6;
    }

    public int getWebTunnelAuthentication()
    {
        return FWebTunnelAuthentication;
    }

    public String getWebTunnelPassword()
    {
        return FWebTunnelPassword;
    }

    public int getWebTunnelPort()
    {
        return FWebTunnelPort;
    }

    public TElStringList getWebTunnelRequestHeaders()
    {
        return FWebTunnelRequestHeaders;
    }

    public String getWebTunnelResponseBody()
    {
        return FWebTunnelResponseBody;
    }

    public TElStringList getWebTunnelResponseHeaders()
    {
        return FWebTunnelResponseHeaders;
    }

    public String getWebTunnelUserId()
    {
        return FWebTunnelUserId;
    }

    public void setAutoAdjustBuffersSize(boolean Value)
    {
        FAutoAdjustBuffersSize = Value;
    }

    /**
     * Fraction of the current size used as the auto-adjustment step, 0.15 by default.
     */
    public void setBuffersAdjustStep(double Value)
    {
        FBuffersAdjustStep = Value;
    }

    /**
     * Bytes per 1000-tick window; 0 disables incoming throttling.
     */
    public void setIncomingSpeedLimit(int Value)
    {
        FIncomingSpeedLimit = Value;
    }

    public void setMaxBufferSize(int Value)
    {
        FMaxBufferSize = Value;
    }

    public void setMinBufferSize(int Value)
    {
        FMinBufferSize = Value;
    }

    /**
     * Copies the handler into the field.
     */
    public void setOnDNSError(TSBDNSErrorEvent value)
    {
        value.fpcDeepCopy(FOnDNSError);
    }

    public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent value)
    {
        value.fpcDeepCopy(FOnDNSKeyNeeded);
    }

    public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent value)
    {
        value.fpcDeepCopy(FOnDNSKeyValidate);
    }

    public void setOnDNSResolve(TSBDNSResolveEvent value)
    {
        value.fpcDeepCopy(FOnDNSResolve);
    }

    public final void setOutgoingLocalBinding(TElClientSocketBinding newValue)
    {
        setLocalBinding(newValue);
    }

    public void setOutgoingSpeedLimit(int Value)
    {
        FOutgoingSpeedLimit = Value;
    }

    /**
     * A value above 0 is applied at init and accept; 0 or less leaves sizing to auto-adjustment.
     */
    public void setRecvBufferSize(int Value)
    {
        FRecvBufferSize = Value;
    }

    public void setSendBufferSize(int Value)
    {
        FSendBufferSize = Value;
    }

    /**
     * 0 offers only no-authentication in the SOCKS5 greeting; 1 also offers username/password.
     */
    public void setSocksAuthentication(int Value)
    {
        FSocksAuthentication = Value;
    }

    public void setSocksPassword(String Value)
    {
        FSocksPassword = Value;
    }

    public void setSocksPort(int Value)
    {
        FSocksPort = Value;
    }

    public void setSocksResolveAddress(boolean Value)
    {
        FSocksResolveAddress = Value;
    }

    public void setSocksServer(String Value)
    {
        FSocksServer = Value;
    }

    public void setSocksUseIPv6(boolean Value)
    {
        FSocksUseIPv6 = Value;
    }

    public void setSocksUserCode(String Value)
    {
        FSocksUserCode = Value;
    }

    /**
     * 1 selects SOCKS5 in socksConnect; any other value selects SOCKS4.
     */
    public void setSocksVersion(int Value)
    {
        FSocksVersion = Value;
    }

    public void setUseIPv6(boolean Value)
    {
        FUseIPv6 = Value;
    }

    /**
     * Only stores the value; intSetUseNagle also applies it to the socket.
     */
    public void setUseNagle(boolean Value)
    {
        FUseNagle = Value;
    }

    /**
     * Non-zero adds Basic authentication to CONNECT when the user id and password are both set.
     */
    public void setWebTunnelAuthentication(int Value)
    {
        FWebTunnelAuthentication = Value;
    }

    public void setWebTunnelPassword(String Value)
    {
        FWebTunnelPassword = Value;
    }

    public void setWebTunnelPort(int Value)
    {
        FWebTunnelPort = Value;
    }

    public void setWebTunnelUserId(String Value)
    {
        FWebTunnelUserId = Value;
    }

    /**
     * Throws any Throwable without a checked declaration: T is inferred as an unchecked type at
     * each call and the cast is erased. The declared return type lets callers write throw
     * rethrowUnchecked(e).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T
    {
        throw (T) exception;
    }

}
