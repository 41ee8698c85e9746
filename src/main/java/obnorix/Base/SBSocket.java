/*
 * Gathers the socket layer's shared constants and a few static helpers. The constants cover
 * Winsock-style error numbers, proxy and HAProxy PROXY-protocol field values, socket kinds and
 * states, and error codes built from a facility value plus a protocol flag. The helpers ask
 * java.net.InetAddress for local host names and addresses, classify addresses, turn DNS lookup
 * status codes into exceptions, and lazily create one shared DNS hosts-file manager under the
 * SBUtils global lock. Helpers that call InetAddress catch every Throwable and pass it to rethrow,
 * so checked exceptions such as UnknownHostException leave them without being declared.
 */
package obnorix.Base;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class SBSocket
{
	public static final short SB_MAX_PROXY_HEADER_SIZE = (short)536;
	
	/**
	 * Null, used as the value meaning no socket handle.
	 */
	public static final Object INVALID_SOCKET = null;
	public static final byte SOCKET_ERROR = -1;

	/**
	 * Winsock error numbers under their usual names; the SB_SOCKET_ERROR_CODE_ constants further
	 * down repeat the same seven values, so a code compares equal under either name.
	 */
	public static final short WSAEWOULDBLOCK = 10035;
	public static final short WSAEINPROGRESS = 10036;
	public static final short WSAEADDRINUSE = 10048;
	public static final short WSAECONNRESET = 10054;
	public static final short WSAEISCONN = 10056;
	public static final short WSAESHUTDOWN = 10058;
	public static final short WSAETIMEDOUT = 10060;
	
	/**
	 * Authentication kinds numbered 0 to 3; wtaFirst and wtaLast mark the ends of that range, so a
	 * loop from first to last visits all four.
	 */
	public static final byte wtaNoAuthentication = 0;
    public static final byte wtaBasic = 1;
    public static final byte wtaDigest = 2;
    public static final byte wtaNTLM = 3;
    public static final byte wtaFirst = wtaNoAuthentication;
    public static final byte wtaLast = wtaNTLM;
    
	/**
	 * SOCKS version selector, followed by the SOCKS authentication choices.
	 */
	public static final byte elSocks4 = 0;
    public static final byte elSocks5 = 1;
    
    public static final byte saNoAuthentication = 0;
    public static final byte saUsercode = 1;
    
    public static final byte bpFlexible = 0;
    public static final byte bpStrict = 1;
    
    /**
     * Field values of the HAProxy PROXY protocol version 2 header: transport protocol, then
     * command, then address family, numbered as that header numbers them.
     */
    public static final byte SB_HAPROXY_PROT_UNSPEC = 0;
    public static final byte SB_HAPROXY_PROT_TCP = 1;
    public static final byte SB_HAPROXY_PROT_UDP = 2;

    public static final byte SB_HAPROXY_CMD_LOCAL = 0;
    public static final byte SB_HAPROXY_CMD_PROXY = 1;

    public static final byte SB_HAPROXY_AF_UNSPEC = 0;
    public static final byte SB_HAPROXY_AF_INET = 1;
    public static final byte SB_HAPROXY_AF_INET6 = 2;
    public static final byte SB_HAPROXY_AF_UNIX = 3;
	
	/**
	 * Aliases so the STREAM and DGRAM names used by the version 2 header map to the TCP and UDP
	 * values.
	 */
	public static final byte SB_HAPROXY_PROT_STREAM = SB_HAPROXY_PROT_TCP;
    public static final byte SB_HAPROXY_PROT_DGRAM = SB_HAPROXY_PROT_UDP;
	
	/**
	 * Text pieces of a version 1 header, which starts with "PROXY " and then names TCP4, TCP6 or
	 * UNKNOWN.
	 */
	static final String HAPROXY_HEADER_V1_STR = "PROXY ";
    static final String HAPROXY_PROTOCOL_TCP4_STR = "TCP4";
    static final String HAPROXY_PROTOCOL_TCP6_STR = "TCP6";
    static final String HAPROXY_PROTOCOL_UNKNOWN_STR = "UNKNOWN";
	
    /**
     * Twelve-character signature that opens a version 2 header, with an embedded NUL character.
     */
    static final String HAPROXY_HEADER_V2_STR = "\r\n\r\n\0\r\nQUIT\n";
    /**
     * Shutdown direction selectors: receive, send or both.
     */
    static final byte SD_RECEIVE = 0;
    static final byte SD_SEND = 1;
    static final byte SD_BOTH = 2;
    public static final int istStream = 0;
    public static final int istDatagram = 1;
	
	/**
	 * The iss values are the state numbers that the sWrongSocketState message formats with %d, and
	 * the ist values are what sInvalidSocketType formats.
	 */
	public static final int issNotASocket = 0;
    public static final int issInitializing = 1;
    public static final int issInitialized = 2;
    public static final int issBound = 3;
    public static final int issConnected = 4;
    public static final int issListening = 5;
    public static final int issConnecting = 6;
    public static final String cLocalHostAddrV4 = "127.0.0.1";
    public static final String cLocalHostAddrV6 = "::1";
    public static final String cLocalHostName = "localhost";
	
	public static final short ERROR_SOCKET_PROTOCOL_ERROR_FLAG = ((short)0x800); // 2048
	
	static final int DEF_TIMEOUT = 0xea60; // 60000
	
	public static final int ERROR_FACILITY_SOCKET = (23 << 12); // 0x17000
    
    // Error codes
    public static final int SB_SOCKET_ERROR_NOT_A_SOCKET = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 3;
    /**
     * Each protocol error code is the facility plus the 0x800 flag plus a small index; for example
     * the not-a-socket code above is 0x17000 + 0x800 + 3 = 0x17803, or 96259.
     */
    public static final int SB_SOCKET_ERROR_WRONG_SOCKET_STATE = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 2;
    public static final int SB_SOCKET_ERROR_WINSOCK_INIT_FAILED = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 1;
    public static final int SB_SOCKET_ERROR_INVALID_ADDRESS = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 4;
    public static final int SB_SOCKET_ERROR_ACCEPT_FAILED = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 5;
    public static final int SB_SOCKET_ERROR_ADDRESS_FAMILY_MISMATCH = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 6;
    public static final int SB_SOCKET_ERROR_INVALID_SOCKET_TYPE = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 7;
    public static final int SB_SOCKET_ERROR_SOCKS_NEGOTIATION_FAILED = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 8;
    public static final int SB_SOCKET_ERROR_SOCKS_AUTH_FAILED = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 9;
    public static final int SB_SOCKET_ERROR_SOCKS_FAILED_TO_RESOLVE_DESTINATION_ADDRESS = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 10;
    public static final int SB_SOCKET_ERROR_DNS_SECURITY_FAILURE = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 11;
    public static final int SB_SOCKET_ERROR_DNS_TIMEOUT = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 12;
    public static final int SB_SOCKET_ERROR_WEBTUNNEL_NEGOTIATION_FAILED = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 13;
    public static final int SB_SOCKET_ERROR_TIMEOUT = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 14;
    public static final int SB_SOCKET_ERROR_NO_PROXY_HEADER = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 15;
    public static final int SB_SOCKET_ERROR_WRONG_PROXY_HEADER = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 16;
    public static final int SB_SOCKET_ERROR_PRELIMINARY_DISCONNECTION = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 17;
    public static final int SB_SOCKET_ERROR_BIND_FAILED = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 18;
    /**
     * Has no protocol flag, so its value is 0x17001 (94209), outside the flagged range used by the
     * codes above.
     */
    public static final int SB_SOCKET_ERROR_CONN_CLOSED_BY_USER = ERROR_FACILITY_SOCKET + 1;
    
    public static final short SB_SOCKET_ERROR_CODE_WOULDBLOCK = 10035;
    public static final short SB_SOCKET_ERROR_CODE_INPROGRESS = 10036;
    public static final short SB_SOCKET_ERROR_CODE_CONNRESET = 10054;
    public static final short SB_SOCKET_ERROR_CODE_ISCONN = 10056;
    public static final short SB_SOCKET_ERROR_CODE_TIMEDOUT = 10060;
    public static final short SB_SOCKET_ERROR_CODE_ADDRINUSE = 10048;
    public static final short SB_SOCKET_ERROR_CODE_SHUTDOWN = 10058;
    
    static final String sWinsockInitFailed = "Winsock initialization failed";
    /**
     * This and sInvalidSocketType are format strings that take a number and then a text.
     */
    static final String sWrongSocketState = "Wrong socket state %d in %s";
    static final String sNotASocket = "Not a socket";
    static final String sCannotResolveHostname = "Cannot resolve address";
    static final String sInvalidAddress = "Invalid address";
    static final String sAcceptFailed = "Accept failed";
    static final String sAddressFamilyMismatch = "Socket handle is IPv6 and could not be used with IPv4 address";
    static final String sInvalidSocketType = "Invalid socket type %d in %s";
    static final String sTimeout = "Timeout";
    static final String sSocketNotConnected = "Socket not connected";
    static final String sCantReceiveProxyHeader = "Could not receive expected proxy header";
    static final String sInvalidProxyHeader = "Expected proxy header not valid";
    static final String sOperationFailed = "Operation failed";
    static final String sInternalError = "Internal error";
	
	// Vars
		
	public static boolean G_UseOwnDNSResolver;	
	/**
	 * Null until the first call to dnsHostsFileManager creates it.
	 */
	static TElDNSHostsFileManager G_DNSHostsFileManager;

	/**
	 * Default socket buffer size in bytes, set to 82 KiB (83968) in the static block; public and
	 * not final, so it can be changed at run time.
	 */
	public static int G_DefSocketBufferSize;
	static boolean SocketsIPv6Enabled;
	static final String sNoDNSServers = "No DNS servers specified and no system servers obtained";
	static final String sSocksNegotiationFailed = "Socks negotiation failed with error %d";
    static final String sDefaultUserAgent = "User-agent: ObnoRix";
	
	static TByteArrayConst HAPROXY_HEADER_V1 = new TByteArrayConst();
	static TByteArrayConst HAPROXY_PROTOCOL_TCP4 = new TByteArrayConst();
	static TByteArrayConst HAPROXY_PROTOCOL_TCP6 = new TByteArrayConst();
	static TByteArrayConst HAPROXY_PROTOCOL_UNKNOWN = new TByteArrayConst();
	static TByteArrayConst HAPROXY_HEADER_V2 = new TByteArrayConst();
	
	static
	{
		G_DNSHostsFileManager = null;
		G_UseOwnDNSResolver = false;
		G_DefSocketBufferSize = 82 * 1024;
	}


	/**
	 * With IPv6 false, returns the address getLocalHost reports, without checking its family. With
	 * IPv6 true, resolves the canonical host name again and returns the first IPv6 address in
	 * resolver order, or an empty string when none is found.
	 */
	public static final String getLocalAddress(boolean IPv6)
	{
		try
		{
			String result = "";
			InetAddress addr = InetAddress.getLocalHost();
			if (!IPv6)
				return addr.getHostAddress();
			else
			{
				InetAddress[] allAddresses = InetAddress.getAllByName(addr.getCanonicalHostName());

				// A null array gives an upper bound of -1, so the loop body never runs.
				for (int i = 0, _i_max = (allAddresses != null ? allAddresses.length : 0) - 1; i <= _i_max; i++)
				{
					if (allAddresses[i] instanceof Inet6Address)
						return allAddresses[i].getHostAddress();
				}

			}

			return result;
		}
		catch (Throwable e) { throw rethrow(e); }
	}


	/**
	 * Appends to sl without clearing it, adding the text form of each address whose family is
	 * selected, in resolver order; with both flags false nothing is added.
	 */
	public static final void getAllLocalAddresses(TElStringList sl, boolean IPv4, boolean IPv6)
	{
		try
		{
			InetAddress addr = InetAddress.getLocalHost();
			InetAddress[] allAddresses = InetAddress.getAllByName(addr.getCanonicalHostName());

			for (int i = 0, _i_max = (allAddresses != null ? allAddresses.length : 0) - 1; i <= _i_max; i++)
			{
				if (IPv4)
				{
					if (allAddresses[i] instanceof Inet4Address)
						sl.add(allAddresses[i].getHostAddress());
				}

				if (IPv6)
				{
					if (allAddresses[i] instanceof Inet6Address)
						sl.add(allAddresses[i].getHostAddress());
				}

			}

		}
		catch (Throwable e) { throw rethrow(e); }
	}


	public static final String getLocalDNSName()
	{
		try
		{
			InetAddress addr = InetAddress.getLocalHost();
			return addr.getHostName();
		}
		catch (Throwable e) { throw rethrow(e); }
	}


	/**
	 * Delegates to InetAddress.getByName and lets UnknownHostException propagate as declared,
	 * unlike the other helpers here.
	 */
	static final InetAddress resolveHostName(String hostname, boolean preferIPv6) throws UnknownHostException

	{
		InetAddress result = null;
		result = InetAddress.getByName(hostname);
		return result;
	}

	/**
	 * Classifies by the length of the raw address: 16 bytes counts as IPv6, a 4-byte IPv4 address
	 * does not.
	 */
	public static final boolean isIPv6Address(InetAddress ia)
	{
		boolean result = false;
		byte[] b = ia.getAddress();
		result = (b != null) && (b.length == 16);
		return result;
	}

	/**
	 * The timeout and DNS-over-TLS codes are thrown first, before any DNSSEC check; after that the
	 * result is true only for code 0.
	 */
	static final boolean checkLookupResult(boolean validated, byte checkedSecurityFlags, int errorCode, byte requestedSecurityFlags)
	{
		final int errorTimeout = 0xa703;
		final int dnslibErrorUseTLS = 42756;
		final int errorDomainIsInsecure = 42754;

		boolean result = false;
		byte reqSecFlagsInt = 0, checkedSecFlagsInt = 0;
		
		reqSecFlagsInt = (requestedSecurityFlags);
		checkedSecFlagsInt = (checkedSecurityFlags);
		if (errorCode == errorTimeout)
			throw new EElDNSTimeoutError();
		else
			if (errorCode == dnslibErrorUseTLS)
				throw new EElDNSClientError(42837, "Cannot resolve a domain name using DNS-over-TLS protocol");

		// A validated answer fails when the requested and checked flag sets share no bit, unless
		// the code marks the domain as insecure; for example requested 0x03 and checked 0x04 give
		// 0x03 & 0x04 = 0 and throw.
		if ((validated) && ((errorCode != errorDomainIsInsecure)) && ((reqSecFlagsInt & checkedSecFlagsInt & 0xff) == 0))
			throw new EElDNSSECSecurityFailureError(reqSecFlagsInt);

		result = errorCode == 0;
		return result;
	}

	static final int addressToInt(InetAddress ia)
	{
		int result = 0;

		byte[] adr = ia.getAddress();
		result = SBUtils.getUInt32(SBUtils.jByteArrayToByteArray(adr), 0);
		return result;
	}

	/**
	 * Double-checked creation: the unlocked test skips the global lock once the manager exists,
	 * and the second test under the lock stops two threads that both saw null from creating two
	 * managers. The lock is released in finally even if construction or registration throws.
	 */
	public static final TElDNSHostsFileManager dnsHostsFileManager()
	{
		
		if (G_DNSHostsFileManager == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_DNSHostsFileManager == null)
				{
					G_DNSHostsFileManager = new TElDNSHostsFileManager();
					SBUtils.registerGlobalObject(G_DNSHostsFileManager);
				}

			}
			finally { SBUtils.releaseGlobalLock(); }
		}

		TElDNSHostsFileManager result = G_DNSHostsFileManager;
		return result;
	}

	/**
	 * Rounds up to a power of two by spreading the highest set bit of value - 1 into every lower
	 * bit and adding 1: 5 gives 4 (100), then 111 (7), then 8; 8 gives 7 then 8; 1 gives 0 then 1.
	 * 0 gives -1 (all ones) then 0, and inputs above 2^30 wrap to Integer.MIN_VALUE.
	 */
	static final int clp2(int value)
	{
		int v = value - 1;
		v |= v >>> 1;
		v |= v >>> 2;
		v |= v = (v >>> 4);
		v |= v >>> 8;
		v |= v >>> 16;
		return v + 1;
	}	
	
	private static void finalizeImplicit()
	{
	}

	// Rethrows any exception, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so any Throwable is thrown unchanged; the RuntimeException
		// return type lets callers write throw rethrow(e), so the compiler treats that branch as
		// ending.
		throw (T) thrown;
	}
}
