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

	protected Socket FSocket = null;
	protected DatagramSocket FDgrSocket = null;
	protected ServerSocket FServerSocket = null;
	protected byte[] FBuffer;
	protected int FBufStart;
	protected int FBufLen;
	protected boolean FUseIPv6 = false;
	protected boolean FUsingIPv6 = false;
	protected int FSktType = 0;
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
	protected boolean CloseRequest;
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	protected int FSocksVersion;
	protected boolean FUseWebTunneling;
	protected String FWebTunnelAddress;
	protected int FWebTunnelPort;
	protected String FWebTunnelUserId;
	protected int FWebTunnelAuthentication;
	protected String FWebTunnelPassword;
	protected int FProxyResult;
	protected boolean FShuttingDown;
	protected TElClientSocketBinding FLocalBinding;
	protected TElClientSocketBinding FListenBinding;
	protected String FDestHost;
	protected String FDestIP;
	public int LastNetError;

	protected TElDNSSettings FDNS;

	protected int FLastRecvTime;
	protected int FLastSentTime;
	protected int FLastRecvSpeed;
	protected int FLastSendSpeed;

	protected boolean FAutoAdjustBuffersSize;
	protected TElCustomProxyHeaderInfo FProxyHeaderInfo;
	protected boolean FExpectHAProxyHeader;

	protected int FblLastRecvSize;
	protected int FblLastRecvTime;
	protected int FblLastSentSize;
	protected int FblLastSentTime;

	protected int FBandwidthPolicy;

	protected TElStringList FWebTunnelRequestHeaders;
	protected TElStringList FWebTunnelResponseHeaders;
	protected String FWebTunnelResponseBody;
	protected int FWebTunnelResponseBodyLen;

	protected boolean FUseNagle;
	protected int FMinBufferSize;
	protected int FMaxBufferSize;
	protected double FBuffersAdjustStep;
	protected int FAutoRecvBufferSize;
	protected int FAutoSendBufferSize;
	protected int FRecvBufferSize;
	protected int FSendBufferSize;
	protected int FLastAsyncError;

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
				FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[SBSocket.G_DefSocketBufferSize],false, true);
			}

			FSocksVersion = 1;
			FProxyResult = 0;
			FShuttingDown = false;
			FLocalBinding = new TElClientSocketBinding();
			FListenBinding = new TElClientSocketBinding();
			LastNetError = 0;
			FDNS = new TElDNSSettings();

			// Handlers are bound by method name and exact parameter list, so renaming a handle*
			// method or changing its signature breaks this wiring.
			FDNS.setOnError(new TSBDNSErrorEvent(this, "handleDNSError", new Class[] {TObject.class, String.class, int.class, String.class } ));
			FDNS.setOnKeyNeeded(new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded", new Class[] {TObject.class, String.class, short.class, byte.class, Class.forName("[Lsecureblackbox.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class } ));
			FDNS.setOnKeyValidate(new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate", new Class[] {TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class } ));
			FDNS.setOnResolve(new TSBDNSResolveEvent(this, "handleDNSResolve", new Class[] {TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class } ));

			FBandwidthPolicy = 1;

			FWebTunnelRequestHeaders = new TElStringList();
			FWebTunnelRequestHeaders.add("User-agent: ObnoRix");
			FWebTunnelResponseHeaders = new TElStringList();
			FWebTunnelResponseBody = "";
			FWebTunnelResponseBodyLen = 0;

			// Automatic buffer sizing works between 8 KB and 512 KB in steps of 15%. The zero
			// sizes mean no explicit size has been applied yet.
			FMinBufferSize = 8192;
			FMaxBufferSize = 524288;
			FBuffersAdjustStep = 0.15;
			FAutoRecvBufferSize = 0;
			FAutoSendBufferSize = 0;
			FRecvBufferSize = 0;
			FSendBufferSize = 0;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Destructor.
	 */
	@Override
	public void Destroy()
	{
		// Close runs first, non-quietly, so the connection is shut down and drained before the
		// bindings, DNS settings and buffers it may use are released.
		close(false);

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
		super.Destroy();
	}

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
			throw rethrow$(undeclared);
		}
	}

	protected final void doSetUseNagle(boolean value) throws SocketException  {
		try
		{
			// TCP_NODELAY is the inverse of Nagle. It is applied only to FSktType 0 in state 2 or
			// higher. Earlier, intSetUseNagle just records the value in FUseNagle.
			if ((FSktType == 0) && (FState >= 2))
			{
				FSocket.setTcpNoDelay(!value);
			}
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
	}

	protected final void intSetUseNagle(boolean value) throws SocketException  {
		FUseNagle = value;
		doSetUseNagle(value);
	}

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
			// The recorded size is updated even when the handler swallows a failed
			// setSendBufferSize, so it may differ from the real socket value.
			FAutoSendBufferSize = value;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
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
			// The recorded size is updated even when the handler swallows a failed
			// setReceiveBufferSize.
			FAutoRecvBufferSize = value;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

	protected final String getRequestHeaders()
	{
		String result = "";

		// Every header line, the last included, ends with CRLF. An empty list yields "".
		for (int J = 0; J <= FWebTunnelRequestHeaders.getCount() - 1; J++)
		{
			result = result + FWebTunnelRequestHeaders.getString(J) + "\r\n";
		}

		return result;
	}

	public final void shutdownSocket()
	{
		shutdownSocket(TElShutdownDirection.sdSendAndReceive);
	}

	public final void shutdownSocket(TElShutdownDirection direction)
	{
		try
		{
			// FShuttingDown makes repeated calls no-ops until close resets it.
			if ((!FShuttingDown) && (FSocket != null))
			{
				FShuttingDown = true;
				try
				{
					// Ordinal 0 shuts down input, 1 shuts down output and 2 shuts down both.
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
			throw rethrow$(undeclared);
		}
	}

	protected final void pollRemainingDataForShutdown(int timeout)
	{
		byte[] buf = new byte[0];
		byte[][] tempBytes1 = new byte[1][];

		// Draining applies only when FSktType is not 1. The socket is made non-blocking first so
		// internalReceive returns instead of waiting.
		if (FSktType != 1)
		{
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[8192],false, true);

			setNonBlocking();
			int waited = 0;

			// A timeout of 0 drains until the peer closes or an error other than 10035 occurs,
			// with no time limit.
			while ((timeout > waited) || (timeout == 0))
			{
				long t1 = SBDateUtils.now().getTime();
				try
				{
					system.fpc_initialize_array_dynarr(tempBytes1,0);
					tempBytes1[0] = buf;
					int received = internalReceive(tempBytes1, 8192);
					buf = tempBytes1[0];
					if (received == 0)
						break;
					if (received == -1)
					{
						// 10035 means no data yet rather than a failure: wait 200 ms and poll
						// again. Any other -1 ends the drain.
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

				// Adding 0.5 before rounding counts every pass as at least 1 ms, so a finite
				// timeout always ends. For example, an elapsed time of 0 ms adds round(0.5) = 1,
				// and a 200 ms sleep adds about 201.
				waited = (int) (waited + Math.round(t2 - t1 + 0.5f));
			}
		}
	}

	protected final void createNewSelector() throws IOException  {
		// The previous selector is closed before it is replaced so its OS resources are released.
		if (FSelector != null)
			FSelector.close();
		FSelector = Selector.open();
	}

	public final void close(boolean quiet, int timeout)
	{
		close(quiet, timeout, false);
	}

	public final void close(boolean quiet)
	{
		// The default graceful close drains incoming data for up to 60000 ms.
		close(quiet, 60000);
	}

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
			// In state 1 the sockets are left open. Only CloseRequest is raised and the state is
			// reset, leaving the actual close to whoever is running in that state.
			if (FState != 1)
			{
				if (FSelector != null)
				{
					FSelector.close();
					FSelector = null;
				}

				if (FSocket != null)
				{
					FBufStart = 0;
					FBufLen = 0;

					if ((!quiet) && FSocket.isConnected())
					{
						// With immediately set, only the send side is shut down. The receive side
						// stays open so the poll below can still read what the peer sends.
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

						// FShuttingDown is cleared after the drain so that shutdownSocket works
						// again if this object is reused.
						FShuttingDown = false;
					}
					FSocket.close();
					FSocket = null;

					FUsingIPv6 = false;
					FState = 0;
				}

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
			throw rethrow$(undeclared);
		}
	}

	public final boolean canReceive(int timeout)
	{
		try
		{
			boolean result = false;

			result = true;
			// Bytes still waiting in FBuffer make the call succeed at once without touching the
			// socket.
			if (FBufStart >= FBufLen)
			{
				if ((getState() != 4) && (FSktType == 0))
					throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "CanReceive");

				boolean skipSocketCheck = false;
				if (FIncomingSpeedLimit > 0)
				{
					// The check below is an unsigned "fewer than 1000 ticks" test done with signed
					// ints: a tick difference of 999 gives 999 ^ 0x80000000 = -2147482649, which
					// is below -2147482648, while 1000 gives exactly -2147482648 and fails. With a
					// polling call (timeout 0) and the per-second quota already used, the socket
					// is not asked at all and false is returned.
					long tc = SBDateUtils.getTickCount();
					// unsigned comparison: fewer than 1000 ticks since the last limited receive
					if ((FBandwidthPolicy == 1) && (timeout == 0) && ((SBDateUtils.tickDiff(FblLastRecvTime, (int) tc) ^ 0x80000000) < -2147482648) && (FIncomingSpeedLimit <= FblLastRecvSize))
						skipSocketCheck = true;
				}

				if (!skipSocketCheck)
				{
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
								// Timeout mapping for Selector.select: -1 becomes 0, which waits
								// with no limit, and 0 becomes 1 ms so that a polling call cannot
								// block forever. Any other value is passed through in
								// milliseconds.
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
						SelectableChannel selChannel = FSocket.getChannel();
						if (selChannel.isBlocking())
							selChannel.configureBlocking(false);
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
									// The key is removed from the selected set so the next select
									// on the shared FSelector reports readiness again and does not
									// count this stale key.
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

					return false;
				}
				result = false;
			}
			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

	public final int asyncConnect(int timeout)
	{
		try
		{
			int result = 0;
			FProxyResult = 0;

			if (!((FState == 0) || (FState == 2) || (FState == 3)))
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "AsyncConnect");

			if (FSocket == null)
			{
				setSocketType(0);
				if (init(getUseIPv6()) != 0)
					throw new EElSocketError(96259, "Not a socket");
			}

			// The socket is taken from a SocketChannel so getChannel() is non-null.
			// setNonBlocking, canReceive and canSend depend on this for selector registration.
			FSocket = (SocketChannel.open()).socket();
			FSocket.connect(new InetSocketAddress(FAddress, FPort), timeout);

			// The local address and port are read only after connect, when the OS has assigned
			// them.
			FBoundAddress = FSocket.getLocalAddress().getHostAddress();
			FBoundPort = FSocket.getLocalPort();

			// State 4 is the state that canReceive and canSend require for FSktType 0.
			FState = 4;
			result = 0;

			doAfterConnect();

			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

	public final boolean canSend(int timeout)
	{
		try
		{
			boolean result = false;

			if (((getState() != 4)) && (FSktType == 0))
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "CanSend");

			if (FOutgoingSpeedLimit > 0)
			{
				int tc = (int) SBDateUtils.getTickCount();
				// unsigned comparison: fewer than 1000 ticks since the last limited send
				if ((FBandwidthPolicy == 1) && (timeout == 0) && ((SBDateUtils.tickDiff(FblLastSentTime, tc) ^ 0x80000000) < -2147482648) && (FOutgoingSpeedLimit <= FblLastSentSize))
				{
					// The per-second send quota is spent and this is a polling call, so the socket
					// is not queried.
					return false;
				}
			}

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

			result = false;

			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

	public final boolean canAccept(int timeout)
	{
		try
		{
			boolean result = false;

			if (getState() != 5 && FSktType == 0)
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "CanAccept");

			// Here only 0 is remapped, to 1 ms. The selector must already have an accept
			// registration, since nothing is registered in this method.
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
			throw rethrow$(undeclared);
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
		if (!FUseSocks)
		{
			if (!FUseWebTunneling)
			{
				result = asyncConnect(timeout);
			}
			else
			{
				String[] tempStringarray3 = new String[1];
				{
					system.fpc_initialize_array_unicodestring(tempStringarray3,0);
					tempStringarray3[0] = "";
					result = httpConnect(timeout, tempStringarray3);
				}
				if (result != 0)
				{
					// The second httpConnect runs only if the first failed and filled in
					// authentication data, so there are at most two attempts.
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

	public final int bind()
	{
		return bind(false);
	}

	public final int bind(boolean listener)
	{
		return bind(listener, false);
	}

}
