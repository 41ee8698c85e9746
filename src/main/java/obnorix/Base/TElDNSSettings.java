/*
 * Holds DNS configuration (servers, port, timeouts, IPv6, security checks, DNS-over-TLS policy,
 * certificate validator) and resolves host names with it. resolveHostName calls
 * internalResolveHostName, which tries InetAddress first and only on failure configures a cached
 * TElDNSResolver through getResolver and queries IPv6 and then IPv4 address records. The
 * resolver's error, key-needed and key-validate events come back through the handle methods to the
 * do methods, which fire this object's own handlers when assigned. FLastLookupResult carries each
 * lookup's outcome to resolveHostName's fallback decision, and Destroy frees the cached resolver
 * and the server list.
 */
package obnorix.Base;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.freepascal.rtl.TObject;

public class TElDNSSettings extends TSBBaseObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	protected TSBDNSErrorEvent FOnError;

	protected TSBDNSKeyNeededEvent FOnKeyNeeded;

	protected TSBDNSKeyValidateEvent FOnKeyValidate;

	protected TSBDNSResolveEvent FOnResolve;

	/**
	 * Bit set passed with each lookup status to SBSocket.checkLookupResult; resolveHostName also
	 * tests its lowest bit before falling back to the system resolver.
	 */
	protected byte FAllowStatuses;

	protected TElX509CertificateValidator FCertValidator;

	protected TSBDNSOverTLSPolicy FDNSOverTLSPolicy;

	protected boolean FEnabled;

	protected short FPort;

	/**
	 * Created on first use by getResolver and reused by later lookups; held as TObject, so every
	 * use casts it to TElDNSResolver.
	 */
	protected TObject FResolver;

	/**
	 * Configured name servers; when empty, a lookup loads system name servers for that call only,
	 * and when non-empty it is overwritten with the resolver's server list after each lookup.
	 */
	protected TElStringList FServers;

	protected int FQueryTimeout;

	protected int FTotalTimeout;

	protected int FSocketTimeout;

	protected boolean FUseDNSOverTLS;

	protected boolean FUseIPv6;

	protected boolean FUseSecurity;

	protected boolean FUseSocketTimeout;
	
	/**
	 * Result code of the latest lookup; internalResolveHostName resets it to 42754 on entry and
	 * changes it only on the DNS resolver path.
	 */
	protected int FLastLookupResult;

	public TElDNSSettings()
	{
		super();
		
		FOnError = new TSBDNSErrorEvent();
		FOnKeyNeeded = new TSBDNSKeyNeededEvent();
		FOnKeyValidate = new TSBDNSKeyValidateEvent();
		FOnResolve = new TSBDNSResolveEvent();
		FAllowStatuses = (byte)11;
		FCertValidator = null;
		FDNSOverTLSPolicy = TSBDNSOverTLSPolicy.dotDontUse;
		FEnabled = true;
		FPort = (short)53;
		FResolver = null;
		FServers = new TElStringList();
		FQueryTimeout = 15000;
		FTotalTimeout = 30000;
		FSocketTimeout = 0;
		FUseIPv6 = false;
		FUseSecurity = false;
		FUseSocketTimeout = true;
	    // Matches the reset value in internalResolveHostName, so resolveHostName's fallback test
	    // sees the same code before any lookup has run.
	    FLastLookupResult = 42754;
	}

	@Override
	public void Destroy()
	{
		{{
			// freeAndNil works on a one-element array, and the slot is read back so the field
			// holds whatever freeAndNil left there.
			Object[] resolverRef = new Object[] {FResolver};
			SBUtils.freeAndNil(resolverRef);
			FResolver = (TObject)resolverRef[0];
		}}
		{{
			Object[] serversRef = new Object[] {FServers};
			SBUtils.freeAndNil(serversRef);
			FServers = (TElStringList)serversRef[0];
		}}
		super.Destroy();
	}

	/**
	 * Copies settings by value and server entries into this object's existing list; event handlers
	 * and the cached resolver are not copied, and the certificate validator reference is shared.
	 * Value must not be null.
	 */
	public void assign(TElDNSSettings Value)
	{
		FAllowStatuses = Value.FAllowStatuses;
		FCertValidator = Value.FCertValidator;
		FDNSOverTLSPolicy = Value.FDNSOverTLSPolicy;
		FEnabled = Value.FEnabled;
		FPort = Value.FPort;
		FServers.assign(Value.FServers);
		FQueryTimeout = Value.FQueryTimeout;
		FTotalTimeout = Value.FTotalTimeout;
		FSocketTimeout = Value.FSocketTimeout;
		FUseDNSOverTLS = Value.FUseDNSOverTLS;
		FLastLookupResult = Value.FLastLookupResult;
		FUseIPv6 = Value.FUseIPv6;
		FUseSecurity = Value.FUseSecurity;
		FUseSocketTimeout = Value.FUseSocketTimeout;
	}

	protected void doError(String Client, int ResultCode, String ResultDescription)
	{
		// A handler runs only when assigned (non-null method code), so an unset event is a no-op.
		if (FOnError.method.code != null)
			FOnError.invoke(this, Client, ResultCode, ResultDescription);
	}

	protected void doKeyNeeded(String Client, short KeyTag, byte Algorithm, TElDNSPublicKeyRecord[] Keys, TSBBoolean Confirm)
	{
		if (FOnKeyNeeded.method.code != null)
		{
			// Keys is a one-element in/out array: the handler may replace the record, and the
			// replacement is written back to Keys[0] for the caller.
			TElDNSPublicKeyRecord[] keysRef = new TElDNSPublicKeyRecord[] {Keys[0]};
			FOnKeyNeeded.invoke(this, Client, KeyTag, Algorithm, keysRef, Confirm);
			Keys[0] = keysRef[0];
		}
	}

	protected void doKeyValidate(TElDNSPublicKeyRecord Key, TSBBoolean OK)
	{
		if (FOnKeyValidate.method.code != null)
			FOnKeyValidate.invoke(this, Key, OK);
	}

	protected void doResolve(String Server, TElDNSResourceRecordSet RecordSet, int Result, byte status)
	{
		if (FOnResolve.method.code != null)
			FOnResolve.invoke(this, Server, RecordSet, Result, (byte)(status&0xff));
	}

	/**
	 * Bound by name through reflection in getResolver, so its name and parameter types must match
	 * the Class array given there; Sender is not used.
	 */
	protected final void handleError(TObject Sender, String Client, int ResultCode, String ResultDescription)
	{
		doError(Client, ResultCode, ResultDescription);
	}

	protected final void handleKeyNeeded(TObject Sender, String Client, short KeyTag, byte Algorithm, TElDNSPublicKeyRecord[] Keys, TSBBoolean Confirm)
	{
		{
			// Algorithm goes through a one-element array only, and its value reaches doKeyNeeded
			// unchanged.
			byte [] algorithmRef = new byte [1];
			algorithmRef[0] = Algorithm;
			TElDNSPublicKeyRecord[] keysRef = new TElDNSPublicKeyRecord[] {Keys[0]};
			doKeyNeeded(Client, KeyTag, algorithmRef[0], keysRef, Confirm);
			Keys[0] = keysRef[0];
		}
	}

	protected final void handleKeyValidate(TObject Sender, TElDNSPublicKeyRecord Key, TSBBoolean OK)
	{
		doKeyValidate(Key, OK);
	}

	/**
	 * Returns null when nothing resolves. Example: with IPv6 false and a name InetAddress resolves
	 * only to an IPv6 address, the result is null and FLastLookupResult stays 42754; with the
	 * default AllowStatuses 11, 11 & 1 = 1, so the system resolver is tried.
	 */
	public final InetAddress resolveHostName(String HostName, boolean IPv6) throws UnknownHostException {
		InetAddress result;
		
		result = internalResolveHostName(HostName, IPv6);
		// fall back to the system resolver when the DNS lookup gave no answer
		if ((result == null) && (FEnabled && (((getAllowStatuses() & 0x1) == 0x1) && ((FLastLookupResult == 42752) || (FLastLookupResult == 42754))))) {
			result = SBSocket.resolveHostName(HostName, IPv6);
		}
		return result;
	}
		
	/**
	 * Any exception, checked or not, is rethrown through sneakyThrow, so exceptions other than
	 * UnknownHostException can escape.
	 */
	public final InetAddress internalResolveHostName(String HostName, boolean IPv6) throws UnknownHostException {
		try {
		InetAddress result = null;
		
		FLastLookupResult = 42754;
		// Trimming happens before the localhost comparison, so " localhost " also matches.
		HostName = SBStrUtils.stringTrim(HostName);
		// When disabled, the system resolver answers directly and FLastLookupResult keeps its
		// reset value.
		if (!FEnabled) {
			result = SBSocket.resolveHostName(HostName, IPv6);
		}
		else if (!SBStrUtils.stringEquals(HostName, "localhost", true)) {
			// only names that InetAddress could not resolve go to the DNS resolver
			boolean lookupNeeded = false;
			try {
				InetAddress tmp = InetAddress.getByName(HostName);
				// An IPv6 address is kept only when IPv6 was requested; otherwise the result stays
				// null and, since lookupNeeded stays false, no DNS query runs.
				if (!SBSocket.isIPv6Address(tmp) || IPv6) result = tmp;
			}
			catch (Exception ex) {
		        // If the handler lets the exception pass, a non-empty hosts-file entry replaces
		        // HostName and a DNS query is scheduled.
		        if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
		            throw ex;
				String s = SBSocket.dnsHostsFileManager().resolve(HostName, TElIPAddressVersionPreference.avpNoPreference);
				if ((s != null ? s.length() : 0) != 0) {
					HostName = SBStrUtils.stringTrim(s);
				}
				lookupNeeded = true;
			}
			if (lookupNeeded) {
				TElStringList defaultSrv = null;
				try {
					// When no servers are configured, system name servers are loaded into
					// defaultSrv; if that fails, 42758 is recorded and null returned. defaultSrv
					// stays null when FServers has entries, which later decides whether FServers
					// is overwritten.
					if (FServers.getCount() == 0 && !SBDNSSECUtils.checkSystemNameServers(defaultSrv = new TElStringList(), FUseIPv6)) {
						FLastLookupResult = 42758;
						return result;
					}
					// With defaultSrv null, getResolver falls back to this object's FServers.
					TElDNSResolver res = (TElDNSResolver)getResolver(defaultSrv);
					byte status;
					int lookupRes;
					// The IPv6 query runs first and returns at once on an accepted record;
					// otherwise control falls through to the IPv4 query.
					if (IPv6) {
						TElDNSResourceRecordSet response;
						{{
								{
									// lookup returns a result code and fills the record set and
									// status through the one-element arrays.
									byte[] statusRef = new byte[1];
									TElDNSResourceRecordSet[] setRef = new TElDNSResourceRecordSet[1];
									TSBDNSResourceType[] typeRef = new TSBDNSResourceType[]{TSBDNSResourceType.dnsIPv6Address};
									lookupRes = res.lookup(HostName, typeRef[0], setRef, statusRef);
									response = setRef[0];
									status = statusRef[0];
								}
								
								try {
									// OnResolve fires for every completed query, before the result
									// is checked.
									doResolve(HostName, response, lookupRes, status);
									FLastLookupResult = lookupRes;
									if (defaultSrv == null) FServers.assign(res.getServers());
									if (SBSocket.checkLookupResult(FUseSecurity, FAllowStatuses, lookupRes, status)) {
										try {
											// Only the first record of the set is used.
											result = InetAddress.getByName(((TElDNSIPv6AddressRecord)response.getItem(0)).getAddress());
											return result;
										}
										catch (Exception ex) {
									        if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
									            throw ex;
									        result = null;
										}
									}
								}
								finally {
									// The record set is freed on every path, including the early
									// return above.
									Object[] responseRef = new Object[] {response};
									SBUtils.freeAndNil(responseRef);
									response = (TElDNSResourceRecordSet)responseRef[0];
								}
								
						}}
					}
					TElDNSResourceRecordSet resp4;
					{{
							{
								byte[] statusRef = new byte[1];
								TElDNSResourceRecordSet[] setRef = new TElDNSResourceRecordSet[1];
								TSBDNSResourceType[] typeRef = new TSBDNSResourceType[]{TSBDNSResourceType.dnsIPv4Address};
								lookupRes = res.lookup(HostName, typeRef[0], setRef, statusRef);
								resp4 = setRef[0];
								status = statusRef[0];
							}
							
							try {
								doResolve(HostName, resp4, lookupRes, status);
								FLastLookupResult = lookupRes;
								if (defaultSrv == null) FServers.assign(res.getServers());
								if (SBSocket.checkLookupResult(FUseSecurity, FAllowStatuses, lookupRes, status)) {
									try {
										result = InetAddress.getByName(((TElDNSIPv4AddressRecord)resp4.getItem(0)).getAddress());
									}
									catch (Exception ex) {
								        if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
								            throw ex;
									}
								}
							}
							finally {
								Object[] responseRef = new Object[] {resp4};
								SBUtils.freeAndNil(responseRef);
								resp4 = (TElDNSResourceRecordSet)responseRef[0];
							}
							
					}}
				}
				finally {
					// defaultSrv is freed whether or not it was created.
					Object[] serversRef = new Object[] {defaultSrv};
					SBUtils.freeAndNil(serversRef);
					defaultSrv = (TElStringList)serversRef[0];
				}
			}
		}
		else {
			// localhost is never queried; the loopback literal is chosen by the IPv6 flag.
			if (!IPv6) result = InetAddress.getByName("127.0.0.1");
			else result = InetAddress.getByName("::1");
		}
		return result;
		}
		catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * The parameter shadows the field: non-null means use that list, null means use this object's
	 * FServers. All settings are pushed on every call, so changes made since the last lookup take
	 * effect.
	 */
	protected final TObject getResolver(TElStringList FServers)
	{
		try {
		if (FResolver == null)
		{
			FResolver = new TElDNSResolver();
			
			((TElDNSResolver)FResolver).setOnError(new TSBDNSErrorEvent(this,"handleError", new Class[] {TObject.class, String.class, int.class, String.class}));
			
			((TElDNSResolver)FResolver).setOnKeyNeeded(new TSBDNSKeyNeededEvent(this,"handleKeyNeeded", new Class[] {TObject.class, String.class, short.class, byte.class, Class.forName("[Lobnorix.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class}));

			((TElDNSResolver)FResolver).setOnKeyValidate(new TSBDNSKeyValidateEvent(this,"handleKeyValidate", new Class[] {TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
		}
		TObject result;
		
		((TElDNSResolver)FResolver).setCertValidator(FCertValidator);
		((TElDNSResolver)FResolver).setDNSOverTLSPolicy(FDNSOverTLSPolicy);
		((TElDNSResolver)FResolver).setPort(FPort);
		if (FServers != null) {
			((TElDNSResolver)FResolver).getServers().assign(FServers);
		}
		else ((TElDNSResolver)FResolver).getServers().assign(this.FServers);
		// Without a usable socket timeout, the query and total timeouts are used as set. Otherwise
		// the socket timeout becomes the total and is split per server, capped by FQueryTimeout
		// when non-zero. Example: 9000 ms over 3 servers gives 3000 ms per query, below the
		// default cap of 15000.
		if (!getUseSocketTimeout() || (getSocketTimeout() == 0))
		{
			((TElDNSResolver)FResolver).setQueryTimeout(FQueryTimeout);
			((TElDNSResolver)FResolver).setTotalTimeout(FTotalTimeout);
		}
		else
		{
			((TElDNSResolver)FResolver).setTotalTimeout(getSocketTimeout());
			// split the socket timeout between the servers
			((TElDNSResolver)FResolver).setQueryTimeout(getSocketTimeout() / ((TElDNSResolver)FResolver).getServers().getCount());
			if (FQueryTimeout != 0)
			{
				if (((TElDNSResolver)FResolver).getQueryTimeout() > FQueryTimeout)
					((TElDNSResolver)FResolver).setQueryTimeout(FQueryTimeout);
			}
		}
		((TElDNSResolver)FResolver).setUseIPv6(FUseIPv6);
		((TElDNSResolver)FResolver).setUseSecurity(FUseSecurity);
		result = FResolver;
		return result;
		}
		catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Only stored here; the new validator reaches the resolver on the next getResolver call.
	 */
	public final void setCertValidator(TElX509CertificateValidator Value)
	{
		if (FResolver != null)
			((TElDNSResolver)FResolver).setCertValidator(null);
		FCertValidator = Value;
	}

	/**
	 * Copies entries into the existing list rather than replacing it, so a list obtained from
	 * getServers stays current.
	 */
	public final void setServers(TElStringList Value)
	{
		this.FServers.assign(Value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte getAllowStatuses()
	{
		return FAllowStatuses;
	}

	public TElX509CertificateValidator getCertValidator()
	{
		return FCertValidator;
	}

	public TSBDNSOverTLSPolicy getDNSOverTLSPolicy()
	{
		TSBDNSOverTLSPolicy result = TSBDNSOverTLSPolicy.dotDontUse;
		result = FDNSOverTLSPolicy;
		return result;
	}

	public boolean getEnabled()
	{
		return FEnabled;
	}

	/**
	 * Event getters return a deep copy and setters copy into the stored object, so callers never
	 * hold the stored event.
	 */
	protected TSBDNSErrorEvent getOnError()
	{
		TSBDNSErrorEvent result = new TSBDNSErrorEvent();
		
		FOnError.fpcDeepCopy(result);
		return result;
	}

	protected TSBDNSKeyNeededEvent getOnKeyNeeded()
	{
		TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
		
		FOnKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	protected TSBDNSKeyValidateEvent getOnKeyValidate()
	{
		TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
		
		FOnKeyValidate.fpcDeepCopy(result);
		return result;
	}

	protected TSBDNSResolveEvent getOnResolve()
	{
		TSBDNSResolveEvent result = new TSBDNSResolveEvent();
		
		FOnResolve.fpcDeepCopy(result);
		return result;
	}

	public short getPort()
	{
		return FPort;
	}

	public int getQueryTimeout()
	{
		return FQueryTimeout;
	}

	public TElStringList getServers()
	{
		return FServers;
	}

	protected int getSocketTimeout()
	{
		return FSocketTimeout;
	}

	public int getTotalTimeout()
	{
		return FTotalTimeout;
	}

	public boolean getUseIPv6()
	{
		return FUseIPv6;
	}

	public boolean getUseSecurity()
	{
		return FUseSecurity;
	}

	public boolean getUseSocketTimeout()
	{
		return FUseSocketTimeout;
	}

	public void setAllowStatuses(byte Value)
	{
		FAllowStatuses = Value;
	}

	public void setDNSOverTLSPolicy(TSBDNSOverTLSPolicy Value)
	{
		FDNSOverTLSPolicy = Value;
	}

	public void setEnabled(boolean Value)
	{
		FEnabled = Value;
	}

	protected void setOnError(TSBDNSErrorEvent Value)
	{
		Value.fpcDeepCopy(FOnError);
	}

	protected void setOnKeyNeeded(TSBDNSKeyNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnKeyNeeded);
	}

	protected void setOnKeyValidate(TSBDNSKeyValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnKeyValidate);
	}

	protected void setOnResolve(TSBDNSResolveEvent Value)
	{
		Value.fpcDeepCopy(FOnResolve);
	}

	public void setPort(short Value)
	{
		FPort = Value;
	}

	public void setQueryTimeout(int Value)
	{
		FQueryTimeout = Value;
	}

	protected void setSocketTimeout(int Value)
	{
		FSocketTimeout = Value;
	}

	public void setTotalTimeout(int Value)
	{
		FTotalTimeout = Value;
	}

	public void setUseIPv6(boolean Value)
	{
		FUseIPv6 = Value;
	}

	public void setUseSecurity(boolean Value)
	{
		FUseSecurity = Value;
	}

	public void setUseSocketTimeout(boolean Value)
	{
		FUseSocketTimeout = Value;
	}

	// rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The return type lets callers write throw sneakyThrow(ex) so the compiler sees the block
		// end; the method never returns normally.
		throw (T) thrown;
	}

}
