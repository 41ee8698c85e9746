/*
 * Sends a port-knock sequence to a host before connecting or after disconnecting. Rule strings are
 * parsed into two lists of port entries, one for before and one for after, and knock walks one of
 * them. For each entry, knock either opens and closes a TCP connection or sends a one-byte UDP
 * datagram through an internal TElSocket. The SOCKS, web-tunnel and local-binding settings held
 * here are copied onto that socket on every knock call, so changes made between calls take effect
 * on the next knock. The socket's DNS events are routed back through this object's own handlers.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPortKnock extends TSBBaseObject 
{
	/**
	 * Raw rule text as last assigned; the setters store it before parsing, so it holds the new
	 * text even when parsing throws.
	 */
	protected String FAfterDisconnectRules;
	protected String FBeforeConnectRules;
	protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded;
	protected TSBDNSKeyValidateEvent FOnDNSKeyValidate;
	protected TSBDNSResolveEvent FOnDNSResolve;
	/**
	 * Entries parsed from the before-connect rules; knock(…, false) walks this list in order.
	 */
	protected ArrayList FBeforeList; // of  TElPortKnockEntry
	protected ArrayList FAfterList; // of  TElPortKnockEntry
	protected String FAddress;
	protected TElSocket FSocket;

	protected boolean FUseWebTunneling;
	protected String FWebTunnelAddress;
	protected int FWebTunnelPort;
	protected int FWebTunnelAuthentication;
	protected String FWebTunnelUserId;
	protected String FWebTunnelPassword;
	/**
	 * Proxy result read back from the socket after the most recent knock attempt, including a
	 * failed one.
	 */
	protected int FProxyResult;
	protected String FWebTunnelResponseBody;
	protected TElStringList FWebTunnelRequestHeaders;
	protected TElStringList FWebTunnelResponseHeaders;
	/**
	 * Passed unchanged to both the TCP connect and the UDP send; the constructor sets it to 15000.
	 */
	protected int FTimeout;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Delegates to the socket, so the IPv6 choice lives only there and is not re-copied by knock.
	 */
	public final boolean getUseIPv6()
	{
		boolean result;
		result = FSocket.getUseIPv6();
		return result;
	}

	public final boolean getUsingIPv6() 
	{
		boolean result;
		result = FSocket.getUsingIPv6();
		return result;
	}

	public final void setUseIPv6(boolean value)
	{
		FSocket.setUseIPv6(value);
	}

	protected boolean FUseSocks;
	protected String FSocksServer;
	protected int FSocksPort;
	protected String FSocksUserCode;
	protected String FSocksPassword;
	protected int FSocksVersion;
	protected int FSocksAuthentication;
	protected boolean FSocksResolveAddress;
	protected boolean FSocksUseIPv6;

	protected TElClientSocketBinding FSocketBinding;

	public boolean getUseSocks() 
	{
		return FUseSocks;
	}

	/**
	 * Turning SOCKS on turns web tunneling off, and the reverse also holds, so at most one proxy
	 * mode is set. The recursion stops because the nested call passes false.
	 */
	public final void setUseSocks(boolean value) 
	{
		FUseSocks = value;
		if (value)
			setUseWebTunneling(false);
	}

	public boolean getUseWebTunneling() 
	{
		return FUseWebTunneling;
	}

	public final void setUseWebTunneling(boolean value) 
	{
		FUseWebTunneling = value;
		if (value)
			setUseSocks(false);
	}

	/**
	 * Copies the given binding into the object held here, so the caller keeps ownership of its own
	 * instance.
	 */
	public final void setSocketBinding(TElClientSocketBinding binding)
	{
		FSocketBinding.assign(binding);
	}

	// Rules are a comma-separated list of "port" or "port:tcp" / "port:udp" entries;
	// protocol 0 = TCP, 1 = UDP
	protected static boolean parseRuleString(Class<? extends TElPortKnock> thisClass, String rules, boolean afterList, TElPortKnock keyObject)
	{
		boolean result = false;
		String[] arr = new String[0];
		String rule;
		String protocol;
		String sport;
		int icode = 0;
		int[] ret;

		// A null keyObject means validate only: nothing is cleared or added. Otherwise the target
		// list is emptied first, so on a failed parse it is left holding only the entries before
		// the bad one.
		if (keyObject != null)
			keyObject.clearPorts(afterList);
		arr = SBStrUtils.stringSplit(rules, ',');
		if (arr != null)
		for (String rule_ : arr)
		{
			rule = SBStrUtils.stringTrim(rule_);
			// Positions are 1-based, as the substring calls show: in "80:udp" the colon is at 3.
			icode = SBStrUtils.stringIndexOf(rule, ':');
			// An entry without a protocol whose port does not parse is skipped without error; with
			// a protocol, a bad port fails the whole string.
			if (icode < 1)
			{
				ret = new int[1];
				// A port that parses to 0 is accepted here but dropped by addPort.
				int port = system.fpc_val_sint_unicodestr(4, rule, ret);
				if (ret[0] == 0)
				{
					if (keyObject != null)
						keyObject.addPort(port, 0, afterList);
				}
				else
					continue;
			}
			else
			{
				// Tracing "80:udp": the port text is characters 1 to 2, "80"; the protocol starts
				// at 4 with length 6-3=3, "udp". Matching is case-insensitive, so "UDP" also
				// works.
				sport = SBStrUtils.stringSubstring(rule, 1, icode-1);

				ret = new int[1];
				int port = system.fpc_val_sint_unicodestr(4, sport, ret);
				protocol = SBStrUtils.lowerCase(SBStrUtils.stringSubstring(rule, icode+1, (rule == null ? 0 : rule.length())-icode));
				if (ret[0]!=0)
				{
					return false;
				}
				if ("udp".equals(protocol))
				{
					if (keyObject != null)
						keyObject.addPort(port, 1, afterList);
				}
				else
					if ("tcp".equals(protocol))
					{
						if (keyObject != null)
							keyObject.addPort(port, 0, afterList);
					}
					else
					{
						// An unknown protocol fails the whole string, but entries already added
						// stay in the list.
						return false;
					}
			}
		}
		result = true;
		return result;
	}

	/**
	 * Checks syntax only, by parsing with no target object, so no list is changed.
	 */
	public static boolean testRuleString(Class<? extends TElPortKnock> thisClass, String rules)
	{
		boolean result;
		result = parseRuleString(thisClass, rules, false, null);
		return result;
	}

	public final void knock(String defaultAddress, boolean afterList)
	{
		ArrayList list;
		TElPortKnockEntry item;
		byte[] oneByteArray = new byte[0];
		int[] sent = new int[1];
		int i;
		int last;

		if (!afterList)
			list = FBeforeList;
		else
			list = FAfterList;
		// A non-empty address set on this object takes priority over the caller's default.
		String fAddress = !SBStrUtils.stringIsEmpty(FAddress) ? FAddress : defaultAddress;

		// socks data
		FSocket.setUseSocks(getUseSocks());

		// Proxy settings are pushed onto the socket before any entry is sent, so every entry in
		// one call goes through the same proxy configuration.
		FSocket.setSocksAuthentication(getSocksAuthentication());
		FSocket.setSocksPassword(getSocksPassword());
		FSocket.setSocksUserCode(getSocksUserCode());
		FSocket.setSocksPort(getSocksPort());
		FSocket.setSocksResolveAddress(getSocksResolveAddress());
		FSocket.setSocksServer(getSocksServer());
		FSocket.setSocksPort(getSocksPort());
		FSocket.setSocksVersion(getSocksVersion());
		FSocket.setSocksUseIPv6(FSocksUseIPv6);

		// web tunneling
		FSocket.setUseWebTunneling(getUseWebTunneling());
		FSocket.setWebTunnelAddress(getWebTunnelAddress());
		FSocket.setWebTunnelPort(getWebTunnelPort());
		FSocket.setWebTunnelAuthentication(getWebTunnelAuthentication());
		FSocket.setWebTunnelUserId(getWebTunnelUserId());
		FSocket.setWebTunnelPassword(getWebTunnelPassword());
		// Copies the header contents, so editing the list returned by getWebTunnelRequestHeaders
		// only takes effect on the next knock.
		FSocket.getWebTunnelRequestHeaders().assign(getWebTunnelRequestHeaders());

		FSocket.setOutgoingLocalBinding(getSocketBinding());
		// Entries are knocked in list order. The first socket error ends the loop, and the
		// remaining entries are not sent.
		for (last = list.getCount() - 1, i = 0; i <= last; i++)
		{
			item = (TElPortKnockEntry)list.getItem(i);
			// Reset before each attempt, so the value always describes the latest entry.
			FProxyResult = 0;
			FSocket.setAddress(fAddress);
			FSocket.setPort(item.Port);
			FSocket.setSocketType(item.Protocol);
			try
			{
				try
				{
					// protocol 1 is UDP, anything else is knocked over TCP
					if (item.Protocol != 1)
					{
						// A TCP knock is a connect attempt followed at once by shutdown and close;
						// no data is sent.
						FSocket.startAsyncConnect(FTimeout);
						FSocket.shutdownSocket(TElShutdownDirection.sdSendAndReceive);
						FSocket.close(true);
					}
					else
					{
						// A UDP knock binds, sends one byte to the target, and closes.
						FSocket.bind(true);
						oneByteArray = (byte[])system.fpc_setlength_dynarr_generic(oneByteArray, new byte[1], false, true);
						// The port is cut to 16 bits; for example, 70000 & 0xffff = 4464.
						FSocket.sendTo(oneByteArray, 0, 1, sent, fAddress, (short)(item.Port & 0xffff), FTimeout);
						FSocket.close(true);
					}
				}
				finally
				{
					// Runs even when the attempt throws, so the proxy result and tunnel response
					// of a failed entry can still be read.
					FProxyResult = FSocket.getProxyResult();
					FWebTunnelResponseHeaders.assign(FSocket.getWebTunnelResponseHeaders());
					FWebTunnelResponseBody = FSocket.getWebTunnelResponseBody();
				}
			}
			catch (EElSocketError error__)
			{
				// Socket errors are rethrown as a port-knock error that keeps the same code and
				// message.
				throw new EElPortKnockError(error__.getErrorCode(), error__.getMessage());
			}
		}
	}

	public final void setAfterDisconnectRules(String value)
	{
		FAfterDisconnectRules = value;
		// Parses into the after-disconnect list. Invalid text throws after the list has been
		// cleared and possibly partly refilled.
		if (!parseRuleString(getClass(), value, true, this))
			throw new EElPortKnockError("Error occured when trying to parse the knock rule");
	}

	public final void setBeforeConnectRules(String value)
	{
		FBeforeConnectRules = value;
		if (!parseRuleString(getClass(), value, false, this))
			throw new EElPortKnockError("Error occured when trying to parse the knock rule");
	}

	protected final void addPort(int port, int protocol, boolean afterList)
	{
		ArrayList list;
		TElPortKnockEntry item;

		// Zero ports are ignored, so a rule like "0:tcp" adds nothing.
		if (port != 0)
		{
			if (!afterList)
				list = FBeforeList;
			else
				list = FAfterList;
			item = new TElPortKnockEntry();
			item.Port = port;
			item.Protocol = protocol;
			list.add_2(item);
		}
	}

	protected final void clearPorts(boolean afterList)
	{
		ArrayList list;
		int i;
		int last;
		TElPortKnockEntry item;

		if (!afterList)
			list = FBeforeList;
		else
			list = FAfterList;
		for (last = list.getCount() - 1, i = 0; i <= last; i++)
		{
			item = (TElPortKnockEntry)list.getItem(i);
			// Each slot is nulled before its entry is freed, and then the list is emptied.
			list.setItem(i, null);
			{
				// Object freeAndNilVarItem
				Object __temp0[] = new Object[1];
				__temp0[0] = (Object)item;
				SBUtils.freeAndNil(__temp0);
				item = (TElPortKnockEntry)__temp0[0];
			};
		}
		list.clear();
	}

	public final TElDNSSettings getDNS() 
	{
		TElDNSSettings result;
		result = FSocket.getDNS();
		return result;
	}

	public final void setDNS(TElDNSSettings value) 
	{
		FSocket.getDNS().assign(value);
	}

	protected final void handleDNSKeyNeeded(TObject sender, String domainName, short mode, byte algorithm, TElDNSPublicKeyRecord[] key, TSBBoolean cancel) 
	{
		int imode = mode & 0xFFFF;
		int ialgorithm = algorithm & 0xFF;
		// Forwards to the user handler only if one is assigned, with this object as the sender
		// instead of the socket.
		if (FOnDNSKeyNeeded.method.code != null)
			FOnDNSKeyNeeded.invoke(this, domainName, (short) imode, (byte) ialgorithm, key, cancel);
	}

	protected final void handleDNSKeyValidate(TObject sender, TElDNSPublicKeyRecord key, TSBBoolean accept) 
	{
		// Unlike the other two events, a missing validation handler is an error: the socket's key
		// check throws instead of passing.
		if (FOnDNSKeyValidate.method.code == null)
		{
			throw new EElPortKnockError(42832, "DNS key validation handler is not assigned. Please handle the " +
					"OnDNSKeyValidate event and implement proper key validation code there.");
		}
		FOnDNSKeyValidate.invoke(this, key, accept);
	}

	protected final void handleDNSResolve(TObject sender, String domainName, TElDNSResourceRecordSet records, int res, byte protocol) 
	{
		int iprotocol = protocol & 0xFF;
		if (FOnDNSResolve.method.code != null) 
			FOnDNSResolve.invoke(this, domainName, records, res, (byte) iprotocol);
	}

	/**
	 * Class.forName on the array type name is what can throw ClassNotFoundException. The event
	 * fields must exist before the socket wrappers are built, since the handlers read them.
	 */
	public TElPortKnock() throws ClassNotFoundException 
	{
		super();
		FTimeout = 15000;
		FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
		FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
		FOnDNSResolve = new TSBDNSResolveEvent();
		FBeforeList = new ArrayList();
		FAfterList = new ArrayList();

		FSocket = new TElSocket();
		// Each wrapper names a handler method here together with its parameter types; the types
		// must match the handler signatures exactly.
		FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded",
				new Class[]{TObject.class, String.class, short.class, byte.class,
				Class.forName("[Lobnorix.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class}));
		FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate",
				new Class[]{TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
		FSocket.setOnDNSResolve(new TSBDNSResolveEvent(this, "handleDNSResolve",
				new Class[]{TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));

		// Defaults: SOCKS port 1080, version 1 and empty credentials; web tunnel port 3128.
		FUseSocks = false;
		FSocksPort = 1080;
		FSocksUserCode = "";
		FSocksPassword = "";
		FSocksVersion = 1;

		FWebTunnelPort = 3128;
		FProxyResult = 0;
		FWebTunnelResponseBody = "";
		FSocketBinding = new TElClientSocketBinding();

		FWebTunnelRequestHeaders = new TElStringList();
		FWebTunnelResponseHeaders = new TElStringList();
	}

	@Override
	public void Destroy() 
	{
		// Entries are freed before their lists, and the socket before this object's base cleanup.
		clearPorts(true);
		clearPorts(false);

		{
			// Object freeAndNilVarFBeforeList
			Object __temp0[] = new Object[1];
			__temp0[0] = (Object)FBeforeList;
			SBUtils.freeAndNil(__temp0);
			FBeforeList = (ArrayList)__temp0[0];
		};
		{
			// Object freeAndNilVarFAfterList
			Object __temp0[] = new Object[1];
			__temp0[0] = (Object)FAfterList;
			SBUtils.freeAndNil(__temp0);
			FAfterList = (ArrayList)__temp0[0];
		};
		{
			// Object freeAndNilVarFSocket
			Object __temp0[] = new Object[1];
			__temp0[0] = (Object)FSocket;
			SBUtils.freeAndNil(__temp0);
			FSocket = (TElSocket)__temp0[0];
		};
		{
			// Object freeAndNilVarFWebTunnelRequestHeaders
			Object __temp0[] = new Object[1];
			__temp0[0] = (Object)FWebTunnelRequestHeaders;
			SBUtils.freeAndNil(__temp0);
			FWebTunnelRequestHeaders = (TElStringList)__temp0[0];
		};
		{
			// Object freeAndNilVarFWebTunnelResponseHeaders
			Object __temp0[] = new Object[1];
			__temp0[0] = (Object)FWebTunnelResponseHeaders;
			SBUtils.freeAndNil(__temp0);
			FWebTunnelResponseHeaders = (TElStringList)__temp0[0];
		};
		{
			// Object freeAndNilVarFSocketBinding
			Object __temp0[] = new Object[1];
			__temp0[0] = (Object)FSocketBinding;
			SBUtils.freeAndNil(__temp0);
			FSocketBinding = (TElClientSocketBinding)__temp0[0];
		};
		super.Destroy();
	}

	public String getAddress() 
	{
		return FAddress;
	}

	public String getAfterDisconnectRules() 
	{
		return FAfterDisconnectRules;
	}

	public String getBeforeConnectRules() 
	{
		return FBeforeConnectRules;
	}

	public TElSocket getInternalSocket() 
	{
		return FSocket;
	}

	public TSBDNSKeyNeededEvent getOnDNSKeyNeeded() 
	{
		// Returns a deep copy, so changing the returned event does not change the handler in use.
		TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
		FOnDNSKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent value) 
	{
		// Copies into the held field rather than replacing it. The socket's wrappers keep calling
		// handlers that read this same field, so a new handler is seen at once.
		value.fpcDeepCopy(FOnDNSKeyNeeded);
	}

	public TSBDNSKeyValidateEvent getOnDNSKeyValidate() 
	{
		TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
		FOnDNSKeyValidate.fpcDeepCopy(result);
		return result;
	}

	public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent value) 
	{
		value.fpcDeepCopy(FOnDNSKeyValidate);
	}

	public TSBDNSResolveEvent getOnDNSResolve() 
	{
		TSBDNSResolveEvent result = new TSBDNSResolveEvent();
		FOnDNSResolve.fpcDeepCopy(result);
		return result;
	}

	public void setOnDNSResolve(TSBDNSResolveEvent value) 
	{
		value.fpcDeepCopy(FOnDNSResolve);
	}

	/**
	 * Only meaningful after knock; reset to 0 before each entry is attempted.
	 */
	public int getProxyResult() 
	{
		return FProxyResult;
	}

	public TElClientSocketBinding getSocketBinding() 
	{
		return FSocketBinding;
	}

	public int getSocksAuthentication() 
	{
		return FSocksAuthentication;
	}

	public void setSocksAuthentication(int value) 
	{
		FSocksAuthentication = value;
	}

	public String getSocksPassword() 
	{
		return FSocksPassword;
	}

	public void setSocksPassword(String value) 
	{
		FSocksPassword = value;
	}

	public int getSocksPort() 
	{
		return FSocksPort;
	}

	public void setSocksPort(int value) 
	{
		FSocksPort = value;
	}

	public boolean getSocksResolveAddress() 
	{
		return FSocksResolveAddress;
	}

	public void setSocksResolveAddress(boolean value) 
	{
		FSocksResolveAddress = value;
	}

	public String getSocksServer() 
	{
		return FSocksServer;
	}

	public void setSocksServer(String value) 
	{
		FSocksServer = value;
	}

	public boolean getSocksUseIPv6() 
	{
		return FSocksUseIPv6;
	}

	public void setSocksUseIPv6(boolean value) 
	{
		FSocksUseIPv6 = value;
	}

	public String getSocksUserCode() 
	{
		return FSocksUserCode;
	}

	public void setSocksUserCode(String value) 
	{
		FSocksUserCode = value;
	}

	public int getSocksVersion() 
	{
		return FSocksVersion;
	}

	public void setSocksVersion(int value) 
	{
		FSocksVersion = value;
	}

	public int getTimeout() 
	{
		return FTimeout;
	}

	public void setTimeout(int value) 
	{
		FTimeout = value;
	}

	public String getWebTunnelAddress() 
	{
		return FWebTunnelAddress;
	}

	public void setWebTunnelAddress(String value) 
	{
		FWebTunnelAddress = value;
	}

	public int getWebTunnelAuthentication() 
	{
		return FWebTunnelAuthentication;
	}

	public void setWebTunnelAuthentication(int value) 
	{
		FWebTunnelAuthentication = value;
	}

	public String getWebTunnelPassword() 
	{
		return FWebTunnelPassword;
	}

	public void setWebTunnelPassword(String value) 
	{
		FWebTunnelPassword = value;
	}

	public int getWebTunnelPort() 
	{
		return FWebTunnelPort;
	}

	public void setWebTunnelPort(int value) 
	{
		FWebTunnelPort = value;
	}

	/**
	 * Returns the live list; edits here reach the socket on the next knock.
	 */
	public TElStringList getWebTunnelRequestHeaders() 
	{
		return FWebTunnelRequestHeaders;
	}

	/**
	 * Filled from the socket after each entry, so it reflects the last entry attempted.
	 */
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

	public void setWebTunnelUserId(String value) 
	{
		FWebTunnelUserId = value;
	}

	public void setAddress(String value) 
	{
		FAddress = value;
	}
	public static void fpc_init_typed_consts_helper() 
	{
	}
};
