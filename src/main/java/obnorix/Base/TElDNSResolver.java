/*
 * Resolves one name and record type against DNS servers and, when FUseSecurity is set, checks the
 * DNSSEC signatures on positive answers and the proofs carried by negative ones. The public lookup
 * sets a time budget and a key cache that last for the one call. It then calls doLookup, which
 * checks the shared DNS cache first and otherwise goes through queryServers to queryServer.
 * queryServers picks UDP, TLS, or TLS followed by UDP from the policy ordinal. Answers then pass
 * through followCanonicalNames and verify. Verification recurses: verifyRecords and verifyKeys
 * call doLookup again for signer keys and parent DS records, so FTimeLeft, FTimeStarted,
 * FKeysCache, FTempServers, FTempOwner and FBypass hold state shared by all nested calls of one
 * lookup. Results travel as integer codes, and extra outputs come back through one-slot arrays.
 */
package obnorix.Base;

import java.util.Arrays;
import java.util.HashSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Configuration fields keep their values across lookups, while FTimeLeft, FTimeStarted,
 * FKeysCache, FTempServers, FTempOwner and FBypass only carry meaning while a lookup is running.
 */
public class TElDNSResolver extends TSBBaseObject
{
    /**
     * Passed into a new TElDNSOverTLSParameters for each server that queryTlsServers tries; stored
     * by reference, never copied.
     */
    protected TElX509CertificateValidator FCertValidator;
    /**
     * queryServers switches on this field's fpcOrdinal, so a policy must be set (directly or
     * through assign) before lookup is called.
     */
    protected TSBDNSOverTLSPolicy FDNSOverTLSPolicy;
    /**
     * Created at the start of the public lookup and freed in its finally block; verifyRecords and
     * verifyKeys search it first and add each key set that verifies, so later signatures in the
     * same lookup can be checked without another key query.
     */
    protected TElDNSKeysCache FKeysCache;
    /**
     * Name whose delegation FTempServers describes; doLookup compares it with the queried name to
     * decide whether to send the query to FTempServers.
     */
    protected String FTempOwner;
    /**
     * Remaining time budget in milliseconds for the current lookup; checkTimeLeft subtracts
     * elapsed time from it and reports failure once it drops below zero.
     */
    protected int FTimeLeft;
    /**
     * Tick count at the most recent checkTimeLeft call (or at lookup start), so each elapsed
     * interval is subtracted from FTimeLeft exactly once.
     */
    protected int FTimeStarted;
    /**
     * Each event object is invoked only when its method.code is non-null; setters copy into these
     * instances rather than replacing them.
     */
    protected TSBDNSErrorEvent FOnError = new TSBDNSErrorEvent();
    protected TSBDNSKeyNeededEvent FOnKeyNeeded = new TSBDNSKeyNeededEvent();
    protected TSBDNSKeyValidateEvent FOnKeyValidate = new TSBDNSKeyValidateEvent();
    protected TSBDNSResolverPrepareEvent FOnPrepare = new TSBDNSResolverPrepareEvent();
    protected TSBDNSResolverRequestEvent FOnRequest = new TSBDNSResolverRequestEvent();
    protected TSBDNSResolverResponseEvent FOnResponse = new TSBDNSResolverResponseEvent();
    /**
     * Set to true only around the SOA verification in verifyNonExistenceOfData, and only for
     * rrType ordinal 14, and reset right after; verifyRecords reads it to skip looking up keys for
     * a signer equal to the name being verified.
     */
    protected boolean FBypass = false;
    /**
     * Masked with 0xffff in the accessors and in assign, which leaves the short's bits unchanged.
     */
    protected short FPort = 53;
    /**
     * When empty, lookup asks SBDNSSECUtils.getSystemNameServers for servers instead; entries may
     * be a bare address or host=address.
     */
    protected TElStringList FServers = new TElStringList();
    /**
     * Per-query timeout handed to each client, capped by FTimeLeft in queryServer; lookup may
     * raise it, and the raised value stays in the field.
     */
    protected int FQueryTimeout = 5000;
    /**
     * Total budget for one lookup; a value of zero or below gives Integer.MAX_VALUE as the budget.
     */
    protected int FTotalTimeout = 30000;
    /**
     * Non-null only while doDSWorkaround holds name servers found for a parent name; doLookup then
     * routes matching queries to it.
     */
    protected TElStringList FTempServers = null;
    /**
     * When false, doLookup skips every signature and proof check and secStatusOut keeps its
     * initial value unless a cached negative path sets it.
     */
    protected boolean FUseSecurity = true;
    /**
     * When true, extractNameServers also records AAAA addresses and getSystemNameServers is asked
     * for IPv6 servers.
     */
    protected boolean FUseIPv6 = false;

    static
    {
        // initTypedConsts has an empty body, so the static block performs no work.
        initTypedConsts();
    }

    /**
     * Destructor
     */
    @Override
    public void Destroy()
    {
        // The field is passed inside a one-slot array so that freeAndNil can clear the slot;
        // reading the slot back stores whatever it left there into FServers. The same pattern is
        // used for every freed object in this class.
        Object[] os = {FServers};
        SBUtils.freeAndNil(os);
        FServers = (TElStringList) os[0];
        super.Destroy();
    }

    /**
     * Assigns one DNS resolver object to another
     */
    public void assign(TElDNSResolver resolver)
    {
        // Copies configuration only: events, the certificate validator and all per-lookup state
        // are left unchanged on this instance.
        FDNSOverTLSPolicy = resolver.FDNSOverTLSPolicy;
        FPort = (short) (resolver.FPort & 0xffff);
        // FServers keeps its own list object and is filled through assign instead of having the
        // other resolver's reference stored.
        FServers.assign(resolver.FServers);
        FQueryTimeout = resolver.FQueryTimeout;
        FTotalTimeout = resolver.FTotalTimeout;
        FUseIPv6 = resolver.getUseIPv6();
        FUseSecurity = resolver.FUseSecurity;
    }

    /**
     * Performs internal housekeeping, timeout checks.
     */
    protected final boolean checkTimeLeft()
    {
        // Elapsed time is measured from FTimeStarted, subtracted from FTimeLeft, and FTimeStarted
        // moves to now. Example: FTimeLeft 5000, started at tick 1000, called at 1300 gives 4700
        // and true; a second call at 1400 subtracts only 100. Once negative, FTimeLeft stays
        // negative and every later call returns false.
        int now = (int) SBDateUtils.getTickCount();
        int tickDiff = SBDateUtils.tickDiff(FTimeStarted, now);
        boolean z = (FTimeLeft -= tickDiff) >= 0;
        FTimeStarted = now;
        return z;
    }

    /**
     * Fall-back method for DS lookup.
     */
    protected final int doDSWorkaround(TElStringList list, String data, TElDNSResourceRecordSet rrset,
            byte[] outFlags)
    {
        // outFlags stays 0 when data has no labels, and becomes 1 once a query is attempted; a
        // successful DS lookup then overwrites it.
        outFlags[0] = (byte) 0;
        int dSWorkaround;
        // A name with zero labels has no parent to ask, so the method returns 42752 without
        // sending any query.
        int labelCount = SBDNSSECUtils.labelCount(data);
        if (labelCount != 0)
        {
            // A message object exists before the try so the finally block has something to free
            // even if queryServers throws before messageArray is read.
            TElDNSMessage message = new TElDNSMessage();
            try
            {
                outFlags[0] = (byte) 1;
                // Keeps labelCount - 1 labels of data and uses the result as the name whose NS
                // records are requested.
                String name = SBDNSSECUtils.extractLabels(data, labelCount - 1);
                TSBDNSResourceType dnsNameServer = TSBDNSResourceType.dnsNameServer;
                TElDNSMessage[] messageArray = new TElDNSMessage[1];
                int queryResult = queryServers(list, name, dnsNameServer, messageArray);
                message = messageArray[0];
                // Preset result for the case where the NS answer yields no name servers, so that
                // no DS query is sent.
                dSWorkaround = 42754;
                if (queryResult == 0)
                {
                    // the temporary server list is freed only if it was created here
                    boolean ownsTempServers = FTempServers == null;
                    if (FTempServers != null)
                    {
                        FTempServers.clear();
                    }
                    else
                    {
                        FTempServers = new TElStringList();
                    }
                    try
                    {
                        // With FTempServers filled and FTempOwner set, doLookup sends the DS query
                        // for data to these servers instead of to list.
                        FTempOwner = name;
                        // Answers supply the NS records and the additional section supplies their
                        // addresses, producing entries such as host=address for FTempServers.
                        if (extractNameServers(message.getAnswers(), message.getAdditionals(), FTempServers))
                        {
                            TElDNSResourceRecordSet[] setArray = new TElDNSResourceRecordSet[1];
                            byte[] flags = new byte[1];
                            // The DS lookup reuses the full doLookup path, including the cache and
                            // verification, with the freshly extracted servers.
                            dSWorkaround = doLookup(list, data, TSBDNSResourceType.dnsDelegationSigner, setArray,
                                    flags);
                            outFlags[0] = flags[0];
                            // moveRecords copies the found DS records into the caller's rrset and
                            // frees the set doLookup returned; a null set adds nothing.
                            moveRecords(setArray[0], rrset);
                        }
                    }
                    finally
                    {
                        // Frees FTempServers and clears the field only when this call created the
                        // list, so an outer workaround keeps its list.
                        if (ownsTempServers)
                        {
                            Object[] os = {FTempServers};
                            SBUtils.freeAndNil(os);
                            FTempServers = (TElStringList) os[0];
                        }
                    }
                    String[] sArray = new String[] {name};
                    SBUtils.releaseString(sArray);
                    name = sArray[0];
                }
                else
                {
                    // Any failure of the NS query is reported as 42754, except 42755, which is
                    // passed through unchanged so that callers can tell a time-out from other
                    // failures.
                    dSWorkaround = queryResult != 42755 ? 42754 : queryResult;
                }
            }
            finally
            {
                // The NS response is freed in all cases, because it is not added to the DNS cache
                // here.
                Object[] os = {message};
                SBUtils.freeAndNil(os);
                message = (TElDNSMessage) os[0];
            }
        }
        else
        {
            dSWorkaround = 42752;
        }
        return dSWorkaround;
    }

    /**
     * Invokes the OnError event.
     */
    protected void doError(String data, int errorCode, String errorStr)
    {
        // Errors are only reported; with no handler assigned, nothing else happens.
        if (FOnError.method.code != null)
        {
            FOnError.invoke(this, data, errorCode, errorStr);
        }
    }

    /**
     * Invokes the OnDNSKeyNeeded event.
     */
    protected void doKeyNeeded(TElDNSSignatureRecord sigRec, TElDNSPublicKeyRecord[] pubKeyRec,
            TSBBoolean doContinue)
    {
        if (FOnKeyNeeded.method.code != null)
        {
            String signer = sigRec.getSigner();
            // Key tag and algorithm are masked to 16 and 8 bits before the handler receives them,
            // matching how the cache and record sets are searched elsewhere.
            short keyTag = (short) (sigRec.getKeyTag() & 0xffff);
            byte algorithm = (byte) (sigRec.getAlgorithm() & 0xff);
            FOnKeyNeeded.invoke(this, signer, keyTag, algorithm, pubKeyRec, doContinue);
        }
    }

    /**
     * Invokes the OnDNSKeyValidate event; throws if it is not assigned.
     */
    protected TSBBoolean doKeyValidate(TElDNSPublicKeyRecord keyRec)
    {
        // The answer starts as false, so a handler that does not set it rejects the key.
        TSBBoolean outValue = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(outValue);
        if (FOnKeyValidate.method.code != null)
        {
            FOnKeyValidate.invoke(this, keyRec, outValue);
            return outValue;
        }
        // queryServer rethrows any EObnoRixError carrying code 42832, so a missing OnKeyValidate
        // handler aborts the whole lookup instead of turning into a result code.
        throw new EElDNSSECError(42832, "DNS key validation handler is not assigned. Please " +
                "handle the OnDNSKeyValidate event and implement proper " +
                "key validation code there.");
    }

    /**
     * Invokes the OnPrepare event.
     */
    protected void doPrepare(String clientAddr, String serverAddr, short serverPort, String name,
            TSBDNSResourceType rrType)
    {
        if (FOnPrepare.method.code != null)
        {
            // serverPort is masked with 0xffff, which leaves the short's bits unchanged.
            FOnPrepare.invoke(this, clientAddr, serverAddr, (short) (serverPort & 0xffff), name, rrType);
        }
    }

    /**
     * Invokes the OnRequest event.
     */
    protected void doRequest(TElDNSMessage message)
    {
        if (FOnRequest.method.code != null)
        {
            FOnRequest.invoke(this, message);
        }
    }

    /**
     * Invokes the OnResponse event.
     */
    protected void doResponse(TElDNSMessage message)
    {
        if (FOnResponse.method.code != null)
        {
            FOnResponse.invoke(this, message);
        }
    }

    /**
     * Extracts name servers and their A/AAAA from resource recordsets.
     */
    protected final boolean extractNameServers(TElDNSResourceRecordSet servers,
            TElDNSResourceRecordSet lookup, TElStringList outServers)
    {
        // Becomes true once any NS record is found, even if none of its hosts has an address in
        // lookup.
        boolean flag = false;
        if (servers != null)
        {
            // With no separate lookup set, addresses are searched for in the same set that holds
            // the NS records.
            if (lookup == null)
            {
                lookup = servers;
            }
            int index = servers.findAny(TSBDNSResourceType.dnsNameServer, 0);
            while (index >= 0)
            {
                String hostName = ((TElDNSNameServerRecord) servers.getItem(index)).getHostName();
                boolean added;
                int recordIndex;
                // With FUseIPv6 set, the first AAAA record of the host is added before its first A
                // record, so a host with both produces two entries, host=v6 and host=v4.
                if (FUseIPv6 && (recordIndex = lookup.find(hostName, TSBDNSResourceType.dnsIPv6Address, 0)) >= 0)
                {
                    outServers.add(hostName + "=" + ((TElDNSIPv6AddressRecord) lookup.getItem(recordIndex)).getAddress());
                    added = true;
                }
                else
                {
                    added = false;
                }
                // The A record is searched for regardless of FUseIPv6.
                recordIndex = lookup.find(hostName, TSBDNSResourceType.dnsIPv4Address, 0);
                if (recordIndex >= 0)
                {
                    outServers.add(hostName + "=" + ((TElDNSIPv4AddressRecord) lookup.getItem(recordIndex)).getAddress());
                    added = true;
                }
                // A host with no address record is added as a bare host name, which
                // queryUdpServers and queryTlsServers then use as the address.
                if (!added)
                {
                    outServers.add(hostName);
                }
                String[] sArray = new String[] {hostName};
                SBUtils.releaseString(sArray);
                hostName = sArray[0];
                // Continues after the current NS index, so each NS record is visited once and
                // findAny's negative result ends the loop.
                index = servers.findAny(TSBDNSResourceType.dnsNameServer, index + 1);
                flag = true;
            }
            // The sort covers every entry in outServers, including any that were in the list
            // before this call, because the list is not cleared here.
            if (outServers.getCount() > 0)
            {
                outServers.sort(new NameServersComparer());
            }
        }
        return flag;
    }

    /**
    * Performs a DNS lookup.
    */
    public final int lookup(String name, TSBDNSResourceType rrType,
            TElDNSResourceRecordSet outRRSet, TSBDNSSecurityStatusRef secStatus)
    {
        // Delegates to the array-based overload and then copies the records into the caller's set;
        // the returned set itself is freed by moveRecords.
        TElDNSResourceRecordSet[] set = new TElDNSResourceRecordSet[1];
        byte[] outValue = new byte[1];
        int lookup = this.lookup(name, rrType, set, outValue);
        moveRecords(set[0], outRRSet);
        // The security status is written even when the lookup fails, in which case it holds the
        // initial value 1.
        secStatus.value = outValue[0];
        return lookup;
    }

    /**
     * Appends copies of the records of a set that a lookup returned (null: none) to rrset, then
     * frees that set.
     */
    private static void moveRecords(TElDNSResourceRecordSet found, TElDNSResourceRecordSet rrset)
    {
        if (found != null)
        {
            for (int i = 0; i < found.getCount(); i++)
            {
                rrset.addCopy(found.getItem(i));
            }
            Object[] objArray = new Object[] { found };
            // found is a parameter, so the cleared slot is not written back; callers must not use
            // their own reference afterwards.
            SBUtils.freeAndNil(objArray);
        }
    }

    /**
    * Performs a DNS lookup.
    */
    public final int lookup(String name, TSBDNSResourceType rrType,
            TElDNSResourceRecordSet[] outRRSet, byte[] secStatusOut)
    {
        // Defaults returned when no servers are available or the lookup fails before doLookup sets
        // them: no record set and status 1.
        outRRSet[0] = null;
        secStatusOut[0] = (byte) 1;
        // Starts the clock that checkTimeLeft measures against for every query and key check in
        // this call.
        this.FTimeStarted = (int) SBDateUtils.getTickCount();
        // A fresh key cache per call means keys verified in one lookup are not trusted in the
        // next.
        this.FKeysCache = new TElDNSKeysCache();
        int result;
        try
        {
            TElStringList servers = new TElStringList();
            try
            {
                // Queries run on a copy because queryUdpServers and queryTlsServers rotate the
                // list they are given, and FServers must keep its order.
                if (this.FServers.getCount() != 0)
                {
                    servers.assign(this.FServers);
                }
                else
                {
                    // A failure to read system servers leaves the list empty, which falls through
                    // to 42754 below.
                    try
                    {
                        SBDNSSECUtils.getSystemNameServers(servers, this.FUseIPv6);
                    }
                    catch (Throwable exception1)
                    {
                        // no system name servers available
                    }
                }
                if (servers.getCount() != 0)
                {
                    // Example: FTotalTimeout 30000 gives a budget of 30000 ms, while 0 or -1 gives
                    // Integer.MAX_VALUE.
                    if (this.FTotalTimeout <= 0)
                    {
                        this.FTimeLeft = Integer.MAX_VALUE;
                    }
                    else
                    {
                        this.FTimeLeft = this.FTotalTimeout;
                    }
                    // Gives each server at least an equal share of the total budget. Example:
                    // budget 30000 with 4 servers gives 7500, so a FQueryTimeout of 5000 is raised
                    // to 7500. With an unlimited budget and one server, it becomes
                    // Integer.MAX_VALUE.
                    int timercount = this.FTimeLeft / servers.getCount();
                    if (this.FQueryTimeout < timercount)
                    {
                        this.FQueryTimeout = timercount;
                    }
                    TElDNSResourceRecordSet[] recordSetArray = new TElDNSResourceRecordSet[1];
                    byte[] num = new byte[1];
                    result = this.doLookup(servers, name, rrType, recordSetArray, num);
                    outRRSet[0] = recordSetArray[0];
                    secStatusOut[0] = num[0];
                }
                else
                {
                    // No servers from either source means no query is sent at all.
                    result = 42754;
                }
            }
            finally
            {
                Object[] objArray1 = new Object[] { servers };
                SBUtils.freeAndNil(objArray1);
                servers = (TElStringList) objArray1[0];
            }
        }
        finally
        {
            // The key cache is freed even when doLookup throws, so FKeysCache ends each lookup in
            // the state freeAndNil leaves it.
            Object[] objArray2 = new Object[] { this.FKeysCache };
            SBUtils.freeAndNil(objArray2);
            this.FKeysCache = (TElDNSKeysCache) objArray2[0];
        }
        return result;
    }

    /**
     * Collects the domain names of a server address from its PTR records.
     */
    public static final int getServerDomains(SBDNSSECNestedVars412 scope, String address, TElStringList servers,
            String[][] domains)
    {
        // The array starts empty, so a failed or empty PTR query returns a zero-length array,
        // never null.
        domains[0] = new String[0];
        TElDNSMessage[] messageArray = new TElDNSMessage[1];
        // The PTR query uses UDP over the same server list, through the resolver held in
        // scope.owner, and so rotates that list as well.
        int result = scope.owner.queryUdpServers(servers, address, TSBDNSResourceType.dnsDomainNamePointer,
                messageArray);
        TElDNSMessage message = messageArray[0];
        // A non-zero query result is returned unchanged together with the empty array.
        if (result == 0)
        {
            int index = 0;
            while (true)
            {
                // Each match grows the array by one; two PTR answers for address give a
                // two-element array, and the loop returns 0 once find reports no further match.
                index = message.getAnswers().find(address, TSBDNSResourceType.dnsDomainNamePointer, index);
                if (index < 0)
                {
                    return result;
                }
                int length = domains[0] != null ? domains[0].length : 0;
                domains[0] = Arrays.copyOf(domains[0] != null ? domains[0] : new String[0], length + 1);
                domains[0][length] = ((TElDNSDomainNamePointerRecord) message.getAnswers().getItem(index)).getDomain();
                index++;
            }
        }
        return result;
    }

    /**
     * Sends the query to the servers over TLS, one server after another.
     */
    protected final int queryTlsServers(TElStringList servers, String name,
            TSBDNSResourceType rrType, TElDNSMessage[] response)
    {
        // scope carries this resolver so that the static getServerDomains can query through it.
        SBDNSSECNestedVars412 scope = new SBDNSSECNestedVars412();
        response[0] = null;
        scope.owner = this;
        int index = 0;
        // 42756 is the starting result, and it is returned unchanged if every server answers 42756
        // or the pool hands out no client for any server.
        int resultCode = 42756;
        // the last result code decides whether the pooled client is discarded
        int lastCode = 42756;
        // Each pass looks at servers.getString(0) and then rotates it to the end, so index only
        // counts attempts; a list of n entries gives at most n attempts.
        while (servers.getCount() > index)
        {
            // Checked before each server, so a budget used up by earlier servers ends the loop
            // with 42755.
            if (!scope.owner.checkTimeLeft())
            {
                resultCode = 42755;
                break;
            }
            String address;
            // For an entry host=address, only the part after '=' is used as the address; an entry
            // without '=' is used whole.
            int separatorPos = SBStrUtils.stringIndexOf(servers.getString(0), '=');
            if (separatorPos >= 1)
            {
                SBStrUtils.stringSubstring(servers.getString(0), 1, separatorPos - 1);
                address = SBStrUtils.stringSubstring(servers.getString(0), separatorPos + 1);
            }
            else
            {
                address = servers.getString(0);
            }
            // Passes true here, whereas queryUdpServers passes false, and the two pools stay
            // apart.
            TElCustomDNSClient client = SBDNSSEC.dnsClientPool().acquireClient(address, true);
            // A null client skips this server without changing resultCode.
            if (client != null)
            {
                // The client stays locked until the finally block, which also frees the TLS
                // parameters and returns the client to the pool on every exit path.
                client.lock();
                TElDNSOverTLSParameters parameters = new TElDNSOverTLSParameters(scope.owner.FCertValidator);
                try
                {
                    // Returning here still runs the finally block, so the client is unlocked and
                    // released.
                    if (!scope.owner.checkTimeLeft())
                    {
                        return 42755;
                    }
                    // The same server is queried again only when its server domains were empty and
                    // a PTR lookup just filled them; every other path leaves this inner loop once.
                    while (true)
                    {
                        TElDNSMessage[] messageArray = new TElDNSMessage[1];
                        int code = scope.owner.queryServer(client, name, rrType, parameters, messageArray);
                        response[0] = messageArray[0];
                        // 42754 replaces the starting 42756 but not an earlier 42757, and the next
                        // server is tried.
                        if (code == 42754)
                        {
                            lastCode = code;
                            if (resultCode == 42756)
                            {
                                resultCode = 42754;
                            }
                            break;
                        }
                        // 42756 moves on to the next server and leaves resultCode as it was.
                        if (code == 42756)
                        {
                            lastCode = code;
                            break;
                        }
                        // For 42757, when the parameters hold no server domains yet, the domains
                        // are looked up from the address; a non-empty list is set and the same
                        // server is queried again.
                        if (code == 42757)
                        {
                            lastCode = code;
                            String[] serverDomains = parameters.getServerDomains();
                            if ((serverDomains != null ? serverDomains.length : 0) == 0)
                            {
                                // no server domains given: look them up by the server address and retry
                                String[][] domains = new String[1][];
                                // lastCode now holds the PTR query result, which also decides
                                // whether the client is released as reusable.
                                lastCode = getServerDomains(scope, address, servers, domains);
                                if (lastCode == 42755)
                                {
                                    return 42755;
                                }
                                if ((domains[0] != null ? domains[0].length : 0) != 0)
                                {
                                    parameters.setServerDomains(domains[0]);
                                    continue;
                                }
                                // When no domains were found, the PTR result becomes the code that
                                // is finally stored in lastCode.
                                code = lastCode;
                            }
                            // 42757 replaces only the starting 42756, so an earlier 42754 is kept.
                            if (resultCode == 42756)
                            {
                                resultCode = 42757;
                            }
                            lastCode = code;
                            break;
                        }
                        // Any other code, such as 0, 42752, 42755 or 42836, ends the whole loop
                        // and is returned at once.
                        lastCode = code;
                        return code;
                    }
                }
                finally
                {
                    Object[] objArray = new Object[] { parameters };
                    SBUtils.freeAndNil(objArray);
                    parameters = (TElDNSOverTLSParameters) objArray[0];
                    client.unlock();
                    SBDNSSEC.dnsClientPool().releaseClient(client, lastCode != 42756);
                }
            }
            // Example: servers [A,B] where A gives 42756 and B gives 42754: after A the list is
            // [B,A], and B turns resultCode into 42754; two attempts end the loop and 42754 is
            // returned.
            index = index + 1;
            if (servers.getCount() > 1)
            {
                servers.add(servers.getString(0));
                servers.removeAt(0);
            }
        }
        return resultCode;
    }

    /**
     * Sends the query to the servers over UDP, one server after another.
     */
    protected final int queryUdpServers(TElStringList servers, String name, TSBDNSResourceType rrType,
            TElDNSMessage[] response)
    {
        // With an empty list, the loop never runs and the method returns 42754 with a null
        // response.
        response[0] = null;
        int index = 0;
        // Holds the latest server's code; only 42754 and 42755 let the loop continue, so the
        // returned value is the last server's code.
        int resultCode = 42754;
        while (servers.getCount() > index)
        {
            String address;
            // Entries of the form host=address are reduced to the address, as in queryTlsServers.
            int pos = SBStrUtils.stringIndexOf(servers.getString(0), '=');
            if (pos >= 1)
            {
                SBStrUtils.stringSubstring(servers.getString(0), 1, pos - 1);
                address = SBStrUtils.stringSubstring(servers.getString(0), pos + 1);
            }
            else
            {
                address = servers.getString(0);
            }
            TElCustomDNSClient client = SBDNSSEC.dnsClientPool().acquireClient(address, false);
            try
            {
                TElDNSMessage[] messageArray = new TElDNSMessage[1];
                resultCode = this.queryServer(client, name, rrType, null, messageArray);
                response[0] = messageArray[0];
            }
            finally
            {
                // UDP clients go back to the pool with false on every path, including when
                // queryServer throws.
                SBDNSSEC.dnsClientPool().releaseClient(client, false);
            }
            // Example: [A,B,C] where A gives 42755 and B gives 0 returns 0 after two queries and
            // leaves the list as [B,C,A].
            if (resultCode != 42754 && resultCode != 42755)
            {
                return resultCode;
            }
            index = index + 1;
            if (servers.getCount() > 1)
            {
                servers.add(servers.getString(0));
                servers.removeAt(0);
            }
        }
        return resultCode;
    }

    /**
     * Sends the query according to the DNS over TLS policy.
     */
    protected final int queryServers(TElStringList servers, String name, TSBDNSResourceType rrType,
            TElDNSMessage[] response)
    {
        response[0] = null;
        // The policy's ordinal picks the transport; an ordinal outside 0 to 2 returns 42754
        // without querying.
        switch (this.FDNSOverTLSPolicy.fpcOrdinal())
        {
            // Ordinal 0 queries over UDP only.
            case 0:
            {
                TElDNSMessage[] messageArray = new TElDNSMessage[1];
                int resultCode = this.queryUdpServers(servers, name, rrType, messageArray);
                response[0] = messageArray[0];
                return resultCode;
            }
            // Ordinal 1 tries TLS first and falls back to UDP on the same, already rotated list.
            case 1:
            {
                TElDNSMessage[] messageArray2 = new TElDNSMessage[1];
                int resultCode = this.queryTlsServers(servers, name, rrType, messageArray2);
                response[0] = messageArray2[0];
                // A TLS result of 0 or 42755 is returned as it is, so a time-out is not retried
                // over UDP; any other code, including 42836, leads to the UDP attempt and its
                // result.
                if ((resultCode != 0) && (resultCode != 42755))
                {
                    TElDNSMessage[] messageArray3 = new TElDNSMessage[1];
                    resultCode = this.queryUdpServers(servers, name, rrType, messageArray3);
                    response[0] = messageArray3[0];
                    return resultCode;
                }
                return resultCode;
            }
            // Ordinal 2 uses TLS only, with no UDP fallback.
            case 2:
            {
                TElDNSMessage[] messageArray4 = new TElDNSMessage[1];
                int resultCode = this.queryTlsServers(servers, name, rrType, messageArray4);
                response[0] = messageArray4[0];
                // 42836 is the code queryServer returns for client error 42836, and under this
                // policy it is raised as an exception instead of being returned.
                if (resultCode == 42836)
                {
                    throw new EElDNSSECError(42836, "Cannot establish a TLS session without an X.509 certificate validator");
                }
                return resultCode;
            }
            default:
                return 42754;
        }
    }

    /**
     * Sends the query to a single server and maps the response to a result code.
     */
    protected final int queryServer(TElCustomDNSClient client, String name, TSBDNSResourceType rrType,
            TObject cookie, TElDNSMessage[] response)
    {
        response[0] = null;
        // Checks the budget before anything else, so when time is up no event fires and 42755 is
        // returned.
        if (this.checkTimeLeft())
        {
            // The client address is passed as an empty string; the server address and port come
            // from the pooled client.
            this.doPrepare(SBStrUtils.EmptyString, client.getAddress(), (short) (client.getPort() & 0xffff), name,
                    rrType);
            try
            {
                // The client timeout is the smaller of the remaining budget and the per-query
                // timeout. Example: FTimeLeft 1200 and FQueryTimeout 5000 give 1200.
                client.setTimeout((int) SBUtils.min((long) this.FTimeLeft, (long) this.FQueryTimeout));
                response[0] = client.lookup(name, rrType, cookie);
                // OnResponse sees every response that arrives, including ones rejected by the
                // checks below.
                this.doResponse(response[0]);
                // A truncated response, or one with neither the recursion-available nor the
                // authoritative flag, is not used and ends in 42754.
                if ((!response[0].getTruncated()) && (response[0].getRecursionAvailable() || response[0].getAuthoritative()))
                {
                    // Response code ordinal 4 maps to 42752 and ordinal 1 to 0; doLookup applies
                    // the same mapping to cached messages.
                    if (response[0].getResponseCode().fpcOrdinal() == 4)
                    {
                        return 42752;
                    }
                    if (response[0].getResponseCode().fpcOrdinal() == 1)
                    {
                        return 0;
                    }
                    return 42754;
                }
            }
            catch (EElDNSTimeoutError exception)
            {
                // Timeout errors are reported through OnError and become 42755, the same code as a
                // used-up budget.
                this.doError(client.getAddress(), exception.getErrorCode(), exception.getMessage());
                return 42755;
            }
            catch (EElDNSClientError exception)
            {
                this.doError(client.getAddress(), exception.getErrorCode(), exception.getMessage());
                // Client error codes 42836, 42837 and 42838 map to 42836, 42756 and 42757.
                // Example: error 42837 gives case 1 and returns 42756. Other client error codes
                // fall through to 42754.
                switch ((exception.getErrorCode() - 42836))
                {
                    case 0:
                        return 42836;

                    case 1:
                        return 42756;

                    case 2:
                        return 42757;
                }
            }
            catch (EObnoRixError exception2)
            {
                // The exception is written to the dumper only when one is installed and its level
                // ordinal is not 0.
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                {
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Base", "SBDNSSEC", "TElDNSResolver", "QueryServer", exception2);
                }
                this.doError(client.getAddress(), exception2.getErrorCode(), exception2.getMessage());
                // Code 42832, the one doKeyValidate throws, is rethrown so the lookup stops; other
                // library errors end in 42754.
                if (exception2.getErrorCode() == 42832)
                {
                    throw exception2;
                }
            }
            catch (Exception exception3)
            {
                // When the default handler returns true the exception propagates; otherwise it is
                // reported with code 0 and the method returns 42754.
                if (SBBaseClasses.defaultExceptionHandler(exception3, this.getInternalObjectID()))
                {
                    throw exception3;
                }
                this.doError(client.getAddress(), 0, exception3.getMessage());
            }
            return 42754;
        }
        return 42755;
    }

    /**
     * Follows the CNAME chain of the domain and combines the verification results.
     */
    protected final int followCanonicalNames(TElStringList outZones, TElDNSResourceRecordSet rrset,
            String[] inOutDomain)
    {
        int index;
        // 42778 means no CNAME was followed; doLookup checks for it to decide whether to combine
        // statuses.
        int num = 42778;
        // Names are stored lower-cased, so a chain that returns to an earlier name in any letter
        // case stops the walk, e.g. a to b to A.
        HashSet<String> visited = new HashSet<String>();
        // Each pass follows one CNAME record of the current name within rrset, so the chain is
        // only followed as far as the answer section reaches.
        while ((index = rrset.find(inOutDomain[0], TSBDNSResourceType.dnsCanonicalName, 0)) >= 0)
        {
            if (!visited.add(inOutDomain[0].toLowerCase()))
            {
                break;
            }
            // Every hop's CNAME set is verified, and 42779 from any hop stops the walk and is
            // returned at once.
            if (this.FUseSecurity)
            {
                int verifyResult = this.verify(outZones, rrset, inOutDomain[0], TSBDNSResourceType.dnsCanonicalName);
                if (verifyResult == 42779)
                {
                    return 42779;
                }
                // The first hop's result is taken as it is, and later hops are merged into it.
                if (num == 42778)
                {
                    num = verifyResult;
                }
                else if (verifyResult >= 42780)
                {
                    // Merging rules: 42782 from any hop sticks, 42780 replaces anything but 42782,
                    // and 42781 only replaces 0. Example: 0, then 42781, gives 42781; a later
                    // 42780 gives 42780; a later 42782 gives 42782 for good. Results below 42780
                    // leave num unchanged.
                    switch ((verifyResult - 42780))
                    {
                        case 0:
                            if (num != 42782)
                            {
                                num = 42780;
                            }
                            break;

                        case 1:
                            if (num == 0)
                            {
                                num = 42781;
                            }
                            break;

                        case 2:
                            num = 42782;
                            break;
                    }
                }
            }
            else
            {
                // Without security every hop sets 42780.
                num = 42780;
            }
            // The target becomes the next name to follow, and the caller receives the final name
            // through inOutDomain.
            inOutDomain[0] = ((TElDNSCanonicalNameRecord) rrset.getItem(index)).getDomain();
        }
        return num;
    }

    /**
     * Looks the name up in the DNS cache or on the servers and verifies the answer.
     */
    protected final int doLookup(TElStringList servers, String data, TSBDNSResourceType rrType,
            TElDNSResourceRecordSet[] outRRSet, byte[] secStatusOut)
    {
        // cname is the name whose records are collected; it changes only if followCanonicalNames
        // walks a chain.
        String cname = data;
        TElDNSMessage message = null;
        outRRSet[0] = null;
        secStatusOut[0] = (byte) 1;
        // a message taken from or added to the DNS cache is not freed here
        boolean cached = false;
        try
        {
            int num;
            int result = 42754;
            // The shared DNS cache is searched before any server is asked.
            message = SBDNSSEC.dnsCache().find(data, rrType);
            if (message == null)
            {
                num = 42754;
            }
            else
            {
                cached = true;
                // A cached message's response code maps the same way queryServer maps live
                // responses: ordinal 1 gives 0, ordinal 4 gives 42752, anything else gives 42754
                // and leads to a fresh query.
                if (message.getResponseCode().fpcOrdinal() == 1)
                {
                    num = 0;
                }
                else if (message.getResponseCode().fpcOrdinal() == 4)
                {
                    num = 42752;
                }
                else
                {
                    num = 42754;
                }
            }
            // Sent when the cache missed or the cached message's code mapped to 42754.
            if (num == 42754)
            {
                TElDNSMessage[] messageArray = new TElDNSMessage[1];
                // FTempServers is used only when it exists and either rrType has ordinal 14 or
                // data matches FTempOwner case-insensitively; otherwise servers is used. The &&
                // binds before the ||.
                if (this.FTempServers == null || rrType.fpcOrdinal() != 14 && !SBStrUtils.sameText(this.FTempOwner, data))
                {
                    num = this.queryServers(servers, data, rrType, messageArray);
                }
                else
                {
                    num = this.queryServers(this.FTempServers, data, rrType, messageArray);
                }
                message = messageArray[0];
            }
            // 42755 is the default result for every path where verification returns 42779, which
            // is the code verification gives when time runs out or a key query returns 42755.
            int status = 42755;
            // Without security, a 42752 answer is returned as it is and secStatusOut stays 1.
            if (num == 42752 && this.FUseSecurity)
            {
                int verifyResult = this.verifyNonExistenceOfName(servers, message, data, rrType);
                if (verifyResult != 42779)
                {
                    secStatusOut[0] = SBDNSSEC.vCodeToStatus(verifyResult);
                }
                else
                {
                    // A failed proof check turns the result into 42755, which also keeps the
                    // message out of the cache below.
                    num = 42755;
                }
            }
            if (num == 0)
            {
                if (message.getAnswers().getCount() > 0)
                {
                    int cnameStatus;
                    // rrType ordinal 3 skips CNAME following and leaves cnameStatus at 42778.
                    if (rrType.fpcOrdinal() == 3)
                    {
                        cnameStatus = 42778;
                    }
                    else
                    {
                        String[] domain = new String[] { data };
                        cnameStatus = this.followCanonicalNames(servers, message.getAnswers(), domain);
                        cname = domain[0];
                    }
                    // Records are gathered only for the final chain name and the requested type;
                    // answers for intermediate names are not copied out.
                    int index = message.getAnswers().find(cname, rrType, 0);
                    if (index >= 0)
                    {
                        outRRSet[0] = new TElDNSResourceRecordSet();
                        try
                        {
                            do
                            {
                                outRRSet[0].addCopy(message.getAnswers().getItem(index));
                                index = message.getAnswers().find(cname, rrType, index + 1);
                            }
                            while (index >= 0);
                        }
                        catch (Throwable e)
                        {
                            // A partly filled set is freed before the exception propagates, so the
                            // caller never receives it.
                            Object[] objArray = new Object[] { outRRSet[0] };
                            SBUtils.freeAndNil(objArray);
                            outRRSet[0] = (TElDNSResourceRecordSet) objArray[0];
                            throw e;
                        }
                        // When verification returns 42779, status stays 42755 and secStatusOut
                        // stays 1, but outRRSet still holds the copied records.
                        if (this.FUseSecurity)
                        {
                            int verifyResult = this.verify(servers, message.getAnswers(), cname, rrType);
                            if (verifyResult != 42779)
                            {
                                byte b = secStatusOut[0] = SBDNSSEC.vCodeToStatus(verifyResult);
                                // The status of the CNAME chain is merged with the target's status
                                // only when a chain was actually followed.
                                if (cnameStatus != 42778)
                                {
                                    secStatusOut[0] = SBDNSSEC.muxStatus(b,
                                            SBDNSSEC.vCodeToStatus(cnameStatus));
                                }
                                status = num;
                            }
                        }
                        else
                        {
                            status = num;
                        }
                        // Only a verified (or unchecked) positive answer that did not come from
                        // the cache is stored there; a successful add hands ownership to the
                        // cache, so the finally block no longer frees it.
                        if (!cached && status == 0)
                        {
                            cached = SBDNSSEC.dnsCache().add(message);
                        }
                        return status;
                    }
                }
                // No matching answer: an empty authority section gives 42753, authorities without
                // NS records lead to a proof of non-existence check, and authorities containing NS
                // records leave the result at 42754.
                if (message.getAuthorities().getCount() <= 0)
                {
                    result = 42753;
                }
                else if (message.getAuthorities().findAny(TSBDNSResourceType.dnsNameServer, 0) < 0)
                {
                    if (this.FUseSecurity)
                    {
                        int verifyResult = this.verifyNonExistenceOfData(servers, message, cname, rrType);
                        if (verifyResult != 42779)
                        {
                            secStatusOut[0] = SBDNSSEC.vCodeToStatus(verifyResult);
                            status = 42753;
                        }
                    }
                    else
                    {
                        status = 42753;
                    }
                    // Without security this is 42753; with security it is 42753 when the proof
                    // check returns anything but 42779, and 42755 otherwise.
                    result = status;
                }
            }
            else
            {
                // A negative name answer is cached only when it came from a server and, under
                // security, passed its proof check.
                if (!cached && num == 42752)
                {
                    cached = SBDNSSEC.dnsCache().add(message);
                }
                result = num;
            }
            return result;
        }
        finally
        {
            // The message is freed unless it came from the cache or was just stored there; a null
            // message is passed to freeAndNil as it is.
            if (!cached)
            {
                Object[] objArray = new Object[] { message };
                SBUtils.freeAndNil(objArray);
                message = (TElDNSMessage) objArray[0];
            }
        }
    }

    /**
     * Sets the name servers list.
     */
    public final void setServers(TElStringList value)
    {
        // Copies the contents into the existing list, so later changes to value do not affect the
        // resolver.
        FServers.assign(value);
    }

    /**
     * Performs semantic verification.
     */
    protected final int verify(TElStringList servers, TElDNSResourceRecordSet rrset, String name,
            TSBDNSResourceType rrType)
    {
        // rrType ordinal 17 goes to verifyKeys; every other type goes to verifyRecords.
        return (rrType.fpcOrdinal() != 17) ? this.verifyRecords(servers, rrset, name, rrType) :
                this.verifyKeys(servers, rrset, name);
    }

    /**
     * Adds all public keys of the verified set to the keys cache.
     */
    public static final void addKeysToCache(SBDNSSECNestedVars415 scope)
    {
        // Copies every record of the key type owned by Criteria, not just the one that verified,
        // so signatures by sibling keys in the same set can later be checked from the cache.
        for (int index = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0); index >= 0; index = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, index + 1))
        {
            scope.owner.FKeysCache.addCopy(scope.RRset.getItem(index));
        }
    }

    /**
     * Verifies a set of public keys against cached keys, the key validation handler,
     * the parent DS records and upper-level signers.
     */
    protected final int verifyKeys(TElStringList servers, TElDNSResourceRecordSet rrset,
            String name)
    {
        // scope bundles the resolver, the owner name and the set so addKeysToCache can be called
        // from several places.
        SBDNSSECNestedVars415 scope = new SBDNSSECNestedVars415();
        scope.owner = this;
        scope.Criteria = name;
        scope.RRset = rrset;
        int resultCode = 0;
        // A key set without any signature over it cannot be checked and yields 42780.
        int index = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
        if (index < 0)
        {
            return 42780;
        }
        // First pass: a signature made by a key already in FKeysCache proves the set at once, and
        // all keys are cached.
        while (index >= 0)
        {
            TElDNSSignatureRecord signatureRecord = (TElDNSSignatureRecord) scope.RRset.getItem(index);
            int cachedKeyIndex = scope.owner.FKeysCache.findKey(signatureRecord.getSigner(), (short) (signatureRecord.getKeyTag() & 0xffff), (byte) (signatureRecord.getAlgorithm() & 0xff), 0);
            while (cachedKeyIndex >= 0)
            {
                if (scope.RRset.verify(signatureRecord, (TElDNSPublicKeyRecord) scope.owner.FKeysCache.getItem(cachedKeyIndex)) == 0)
                {
                    addKeysToCache(scope);
                    return resultCode;
                }
                cachedKeyIndex = scope.owner.FKeysCache.findKey(signatureRecord.getSigner(), (short) (signatureRecord.getKeyTag() & 0xffff), (byte) (signatureRecord.getAlgorithm() & 0xff), cachedKeyIndex + 1);
            }
            index = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, index + 1);
        }
        // Second pass: a key that signs its own set and is approved by OnKeyValidate proves the
        // set when one of its signatures verifies.
        index = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
        while (index >= 0)
        {
            TElDNSPublicKeyRecord record3 = (TElDNSPublicKeyRecord) scope.RRset.getItem(index);
            int sigIndex = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, record3, 0);
            // Both arguments are evaluated before the call, so doKeyValidate runs for every key
            // here, even one with no signature; without an OnKeyValidate handler this throws 42832
            // out of the lookup.
            if (TSBBoolean.and(sigIndex >= 0, scope.owner.doKeyValidate(record3)))
            {
                while (sigIndex >= 0)
                {
                    if (scope.RRset.verify((TElDNSSignatureRecord) scope.RRset.getItem(sigIndex), record3) == 0)
                    {
                        // Same effect as addKeysToCache: every key of the set is added to the
                        // cache.
                        int keyIndex = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
                        while (keyIndex >= 0)
                        {
                            scope.owner.FKeysCache.addCopy(scope.RRset.getItem(keyIndex));
                            keyIndex = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, keyIndex + 1);
                        }
                        return resultCode;
                    }
                    sigIndex = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, record3, sigIndex + 1);
                }
            }
            index = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, index + 1);
        }

        // the keys are then checked against upper-level signers unless the DS check decided
        boolean checkUpperLevel = false;
        // Created before the try so the finally block always has a set to free.
        TElDNSResourceRecordSet set = new TElDNSResourceRecordSet();
        try
        {
            // The DS check at the parent runs only when the set carries a self-signed signature;
            // otherwise the result is 42780 and the upper-level check follows.
            if (scope.RRset.findSelfSignedSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0) >= 0)
            {
                TElDNSResourceRecordSet[] setArray = new TElDNSResourceRecordSet[1];
                byte[] statusArray = new byte[1];
                int code = scope.owner.doLookup(servers, scope.Criteria, TSBDNSResourceType.dnsDelegationSigner, setArray, statusArray);
                set = setArray[0];
                int status = statusArray[0] & 0xff;
                // A DS lookup that runs out of time gives 42779 and skips the upper-level check.
                if (code == 42755)
                {
                    resultCode = 42779;
                }
                else
                {
                    // 42753 from the DS lookup leads to a second try through doDSWorkaround, and
                    // its code and status replace the first ones.
                    if (code == 42753)
                    {
                        byte[] workaroundStatus = new byte[1];
                        // doDSWorkaround appends into the set, so a null result from the first
                        // lookup is replaced by an empty set.
                        if (set == null)
                        {
                            set = new TElDNSResourceRecordSet();
                        }
                        code = scope.owner.doDSWorkaround(servers, scope.Criteria, set, workaroundStatus);
                        status = workaroundStatus[0] & 0xff;
                    }
                    // Order matters: the checks run from 42779 through 42782 and 42781 to 42780
                    // before the DS records are used. Example: status 2 with code 0 gives 42781,
                    // and status 1 with code 0 gives 42780.
                    if (code == 42755)
                    {
                        resultCode = 42779;
                    }
                    else if ((code == 42752) || (status == 4))
                    {
                        resultCode = 42782;
                        checkUpperLevel = true;
                    }
                    else if ((code == 42754) || (status == 2) || ((code == 42753) && (status == 8)))
                    {
                        resultCode = 42781;
                        checkUpperLevel = true;
                    }
                    else if (status == 1)
                    {
                        resultCode = 42780;
                        checkUpperLevel = true;
                    }
                    else
                    {
                        // Each DS record is matched to keys in the set by name, key tag and
                        // algorithm, and a key counts only if record.validate accepts it and one
                        // of its signatures over the set verifies.
                        boolean verified = false;
                        search:
                        for (int dsIndex = set.find(scope.Criteria, TSBDNSResourceType.dnsDelegationSigner, 0); dsIndex >= 0; dsIndex = set.find(scope.Criteria, TSBDNSResourceType.dnsDelegationSigner, dsIndex + 1))
                        {
                            TElDNSDelegationSignerRecord record = (TElDNSDelegationSignerRecord) set.getItem(dsIndex);
                            for (int i = scope.RRset.findKey(record.getName(), (short) (record.getKeyTag() & 0xffff), (byte) (record.getAlgorithm() & 0xff), 0); i >= 0; i = scope.RRset.findKey(record.getName(), (short) (record.getKeyTag() & 0xffff), (byte) (record.getAlgorithm() & 0xff), i + 1))
                            {
                                TElDNSPublicKeyRecord keyRec = (TElDNSPublicKeyRecord) scope.RRset.getItem(i);
                                // The labelled break leaves both loops at the first key that
                                // passes both checks.
                                if (record.validate(keyRec) == 0)
                                {
                                    for (int sigIndex = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, keyRec, 0); sigIndex >= 0; sigIndex = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, keyRec, sigIndex + 1))
                                    {
                                        TElDNSSignatureRecord sigRec = (TElDNSSignatureRecord) scope.RRset.getItem(sigIndex);
                                        if (scope.RRset.verify(sigRec, keyRec) == 0)
                                        {
                                            addKeysToCache(scope);
                                            verified = true;
                                            break search;
                                        }
                                    }
                                }
                            }
                        }
                        // No matching DS-backed key gives 42782, which the upper-level check may
                        // still turn into 0.
                        if (verified)
                        {
                            resultCode = 0;
                        }
                        else
                        {
                            resultCode = 42782;
                            checkUpperLevel = true;
                        }
                    }
                }
            }
            else
            {
                resultCode = 42780;
                checkUpperLevel = true;
            }
        }
        finally
        {
            Object[] objArray = new Object[] { set };
            SBUtils.freeAndNil(objArray);
            set = (TElDNSResourceRecordSet) objArray[0];
        }
        // Signatures made by signers above the name are tried next, and a verified one sets the
        // result to 0 whatever the earlier checks decided.
        if (checkUpperLevel)
        {
            TElDNSResourceRecordSet set3 = new TElDNSResourceRecordSet();
            try
            {
                upperLevel:
                for (index = scope.RRset.findSignatureByUpperLevel(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0); index >= 0; index = scope.RRset.findSignatureByUpperLevel(scope.Criteria, TSBDNSResourceType.dnsPublicKey, index + 1))
                {
                    TElDNSSignatureRecord record4 = (TElDNSSignatureRecord) scope.RRset.getItem(index);
                    // set3 is reused while it already holds keys for this signer, so consecutive
                    // signatures by one signer need only one key query.
                    int keyIndex = set3.find(record4.getSigner(), TSBDNSResourceType.dnsPublicKey, 0);
                    // The previous set3 is cleared and then replaced by the new lookup's set
                    // without being freed first.
                    if ((set3.getCount() == 0) || (keyIndex < 0))
                    {
                        set3.clear();
                        TElDNSResourceRecordSet[] setArray = new TElDNSResourceRecordSet[1];
                        byte[] statusArray = new byte[1];
                        int code = scope.owner.doLookup(servers, record4.getSigner(), TSBDNSResourceType.dnsPublicKey, setArray, statusArray);
                        set3 = setArray[0];
                        if (set3 == null)
                        {
                            set3 = new TElDNSResourceRecordSet();
                        }
                        int status = statusArray[0] & 0xff;
                        // A time-out on a signer key lookup gives 42779 and stops the loop; the
                        // finally block still frees set3.
                        if (code == 42755)
                        {
                            resultCode = 42779;
                            break;
                        }
                        // Merging rules: 42782 always wins, 42781 replaces anything but 42782, and
                        // status 1 only replaces 0 with 42780.
                        if ((code == 42752) || (status == 4))
                        {
                            resultCode = 42782;
                        }
                        else if ((code == 42754) || (status == 2))
                        {
                            if (resultCode != 42782)
                            {
                                resultCode = 42781;
                            }
                        }
                        else if ((code == 42753) && (status == 8))
                        {
                            if (resultCode != 42782)
                            {
                                resultCode = 42781;
                            }
                        }
                        else if ((status == 1) && (resultCode == 0))
                        {
                            resultCode = 42780;
                        }
                    }
                    // A signer key matching the signature's tag and algorithm that verifies it
                    // proves the set; its keys are cached and the result becomes 0.
                    for (int k = set3.findKey(record4.getSigner(), (short) (record4.getKeyTag() & 0xffff), (byte) (record4.getAlgorithm() & 0xff), 0); k >= 0; k = set3.findKey(record4.getSigner(), (short) (record4.getKeyTag() & 0xffff), (byte) (record4.getAlgorithm() & 0xff), k + 1))
                    {
                        TElDNSPublicKeyRecord record6 = (TElDNSPublicKeyRecord) set3.getItem(k);
                        if (scope.RRset.verify(record4, record6) == 0)
                        {
                            addKeysToCache(scope);
                            resultCode = 0;
                            break upperLevel;
                        }
                    }
                }
            }
            finally
            {
                // Frees whichever set3 is current, including one returned by the last doLookup.
                Object[] objArray = new Object[] { set3 };
                SBUtils.freeAndNil(objArray);
                set3 = (TElDNSResourceRecordSet) objArray[0];
            }
        }
        return resultCode;
    }

    /**
     * Verifies whether negative response is valid.
     */
    protected final int verifyNonExistenceOfData(TElStringList servers, TElDNSMessage message,
            String name, TSBDNSResourceType rrType)
    {
        int resultCode;
        // A negative answer without an SOA record in its authority section cannot be proven and
        // yields 42782.
        int index = message.getAuthorities().findAny(TSBDNSResourceType.dnsStartOfAuthority, 0);
        if (index >= 0)
        {
            String str = ((TElDNSStartOfAuthorityRecord) message.getAuthorities().getItem(index)).getName();
            // FBypass applies only to this one SOA verification and is reset right after it.
            if (rrType.fpcOrdinal() == 14)
            {
                this.FBypass = true;
            }
            resultCode = this.verifyRecords(servers, message.getAuthorities(), str, TSBDNSResourceType.dnsStartOfAuthority);
            this.FBypass = false;
            // A failed SOA verification is returned unchanged, and no NSEC or NSEC3 check is made.
            if (resultCode == 0)
            {
                int[] outValue = new int[] { resultCode };
                // NSEC is tried first; NSEC3 only when no NSEC record is present; if neither
                // applies the result is 42780.
                boolean verified = this.verifyNonExistenceOfDataUsingNSEC(servers, message, name, str, rrType, outValue);
                resultCode = outValue[0];
                if (!verified)
                {
                    int[] outValue2 = new int[] { resultCode };
                    verified = this.verifyNonExistenceOfDataUsingNSEC3(servers, message, name, str, rrType, outValue2);
                    resultCode = outValue2[0];
                    if (!verified)
                    {
                        resultCode = 42780;
                    }
                }
                String[] sArray = new String[] {str};
                SBUtils.releaseString(sArray);
                str = sArray[0];
            }
        }
        else
        {
            // This code is returned when no SOA record was found.
            resultCode = 42782;
        }
        return resultCode;
    }

    /**
     * Verifies negative response proof using NSEC records.
     */
    protected final boolean verifyNonExistenceOfDataUsingNSEC(TElStringList servers,
            TElDNSMessage message, String name, String zoneName, TSBDNSResourceType rrType,
            int[] valFlags)
    {
        // false means no NSEC record at all, so the caller moves on to NSEC3.
        if (message.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0) < 0)
        {
            return false;
        }
        // A record owned by the name itself proves the name exists, and its type bitmap must then
        // lack rrType.
        int index = message.getAuthorities().find(name, TSBDNSResourceType.dnsNextSecure, 0);
        if (index >= 0)
        {
            // Any verification failure ends the check, and true is returned with that code.
            valFlags[0] = this.verifyRecords(servers, message.getAuthorities(), name, TSBDNSResourceType.dnsNextSecure);
            if (valFlags[0] != 0)
            {
                return true;
            }
            // The type bit being set means the type exists, so the negative answer is rejected
            // with 42782.
            if (((TElDNSNextSecureRecord) message.getAuthorities().getItem(index)).getResourceByType(rrType))
            {
                valFlags[0] = 42782;
                return true;
            }
            int sigIndex = message.getAuthorities().findSignature(name, TSBDNSResourceType.dnsNextSecure, 0);
            // When the signature's label count equals the owner's label count, the NSEC record was
            // not expanded from a wildcard, and the proof is accepted with valFlags still 0.
            if ((((TElDNSSignatureRecord) message.getAuthorities().getItem(sigIndex)).getLabels() & 0xff) == SBDNSSECUtils.labelCount(((TElDNSNextSecureRecord) message.getAuthorities().getItem(index)).getName()))
            {
                return true;
            }
        }
        // The scan has to find both a covering record and a wildcard record; reaching the end
        // without both gives 42782. Example: for name b.z, the record a.z with next name c.z
        // covers it, as long as compareDomainNames orders a.z before b.z and b.z before c.z.
        index = message.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0);
        boolean coveringVerified = false;
        boolean wildcardVerified = false;
        while (true)
        {
            if (index < 0)
            {
                valFlags[0] = 42782;
                break;
            }
            // A record covers the name when its owner sorts before the name and its next name
            // either sorts after it or wraps around to the zone apex. Each kind of record is
            // verified at most once, as tracked by coveringVerified and wildcardVerified.
            if (!coveringVerified && (SBDNSSECUtils.compareDomainNames(message.getAuthorities().getItem(index).getName(), name) < 0) && (SBStrUtils.sameText(((TElDNSNextSecureRecord) message.getAuthorities().getItem(index)).getNextDomainName(), zoneName) || (SBDNSSECUtils.compareDomainNames(name, ((TElDNSNextSecureRecord) message.getAuthorities().getItem(index)).getNextDomainName()) < 0)))
            {
                valFlags[0] = this.verifyRecords(servers, message.getAuthorities(), message.getAuthorities().getItem(index).getName(), TSBDNSResourceType.dnsNextSecure);
                if (valFlags[0] != 0)
                {
                    break;
                }
                coveringVerified = true;
            }
            // A wildcard NSEC record must verify and must not list rrType, or the proof fails.
            if (!wildcardVerified)
            {
                String recordName = message.getAuthorities().getItem(index).getName();
                if ((recordName == null ? 0 : recordName.length()) > 0 && (message.getAuthorities().getItem(index).getName().charAt(0) == '*'))
                {
                    valFlags[0] = this.verifyRecords(servers, message.getAuthorities(), message.getAuthorities().getItem(index).getName(), TSBDNSResourceType.dnsNextSecure);
                    if (valFlags[0] != 0)
                    {
                        break;
                    }
                    if (((TElDNSNextSecureRecord) message.getAuthorities().getItem(index)).getResourceByType(rrType))
                    {
                        valFlags[0] = 42782;
                        break;
                    }
                    wildcardVerified = true;
                }
            }
            // Stops once both kinds are verified, with valFlags holding the last successful
            // verification, which is 0.
            if (coveringVerified && wildcardVerified)
            {
                break;
            }
            index = message.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, index + 1);
        }
        // true is returned whenever any NSEC record exists; the outcome is carried in valFlags.
        return true;
    }

    /**
     * Verifies negative response proof using NSEC3 records.
     */
    protected final boolean verifyNonExistenceOfDataUsingNSEC3(TElStringList servers,
            TElDNSMessage message, String name, String zoneName, TSBDNSResourceType rrType, int[] valFlags)
    {
        String wildcardName = "";
        int index = message.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, 0);
        // Only NSEC3 records with algorithm value 1 are used, and the first one supplies the salt
        // and iteration count for all hashing below.
        while (index >= 0 && (((TElDNSNextSecure3Record) message.getAuthorities().getItem(index)).getAlgorithm() & 0xff) != 1)
        {
            index = message.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, index + 1);
        }
        // false means no usable NSEC3 record, and the caller then reports 42780.
        if (index < 0)
        {
            return false;
        }
        // The hash object is freed in the finally block on every exit path.
        TElNSEC3Hash hash = new TElNSEC3Hash(zoneName, zoneName, ((TElDNSNextSecure3Record) message.getAuthorities().getItem(index)).getSalt(), (short) (((TElDNSNextSecure3Record) message.getAuthorities().getItem(index)).getIterations() & 0xffff));
        String encloserName = "";
        try
        {
            // The name is hashed and turned into an owner name under the zone, and an NSEC3 record
            // owned by that hash means the name exists.
            index = message.getAuthorities().find(SBDNSSEC.nsec3HashToDomainName(SBDNSSEC.hashNSEC3ToBuffer(name, hash.getSalt(), hash.getIterations() & 0xffff), zoneName, true), TSBDNSResourceType.dnsNextSecure3, 0);
            if (index < 0)
            {
                TElDNSResourceRecordSet authorities = message.getAuthorities();
                String[] encloser = new String[1];
                int[] closestIndex = new int[1];
                int[] nextCloserIndex = new int[1];
                // Without an exact match, a closest encloser proof is needed: one record matching
                // the closest encloser and one covering the next closer name.
                boolean flag = SBDNSSEC.findClosestEncloser(authorities, hash, name, encloser, closestIndex, nextCloserIndex);
                encloserName = encloser[0];
                int closestIdx = closestIndex[0];
                int nextCloserIdx = nextCloserIndex[0];
                // Both NSEC3 records of the closest encloser proof must verify; the first failure
                // is left in valFlags.
                if (!flag)
                {
                    valFlags[0] = 42782;
                }
                else if ((valFlags[0] = this.verifyRecords(servers, message.getAuthorities(), ((TElDNSNextSecure3Record) message.getAuthorities().getItem(closestIdx)).getName(), TSBDNSResourceType.dnsNextSecure3)) == 0
                        && (valFlags[0] = this.verifyRecords(servers, message.getAuthorities(), ((TElDNSNextSecure3Record) message.getAuthorities().getItem(nextCloserIdx)).getName(), TSBDNSResourceType.dnsNextSecure3)) == 0)
                {
                    // For rrType other than ordinal 14, a wildcard at the closest encloser must be
                    // proven absent of the type; for ordinal 14, the next closer record must carry
                    // the opt-out flag instead.
                    if (rrType.fpcOrdinal() != 14)
                    {
                        // An empty encloser name gives the plain wildcard "*".
                        if ((encloserName == null ? 0 : encloserName.length()) != 0)
                        {
                            wildcardName = "*." + encloserName;
                        }
                        else
                        {
                            wildcardName = "*";
                        }
                        wildcardName = SBDNSSEC.nsec3HashToDomainName(SBDNSSEC.hashNSEC3ToBuffer(wildcardName, hash.getSalt(), hash.getIterations() & 0xffff), zoneName, true);
                        // The wildcard hash must match an NSEC3 owner exactly, again skipping
                        // records whose algorithm value is not 1.
                        int wildcardIndex = message.getAuthorities().find(wildcardName, TSBDNSResourceType.dnsNextSecure3, 0);
                        while (wildcardIndex >= 0 && (((TElDNSNextSecure3Record) message.getAuthorities().getItem(wildcardIndex)).getAlgorithm() & 0xff) != 1)
                        {
                            wildcardIndex = message.getAuthorities().find(wildcardName, TSBDNSResourceType.dnsNextSecure3, wildcardIndex + 1);
                        }
                        // A matching wildcard record passes only if it verifies and lists neither
                        // rrType nor CNAME; if it lists either, the result is 42782.
                        if (wildcardIndex >= 0)
                        {
                            if ((valFlags[0] = this.verifyRecords(servers, message.getAuthorities(), wildcardName, TSBDNSResourceType.dnsNextSecure3)) == 0
                                    && (((TElDNSNextSecure3Record) message.getAuthorities().getItem(wildcardIndex)).getResourceByType(rrType)
                                    || ((TElDNSNextSecure3Record) message.getAuthorities().getItem(wildcardIndex)).getResourceByType(TSBDNSResourceType.dnsCanonicalName)))
                            {
                                valFlags[0] = 42782;
                            }
                        }
                        else
                        {
                            // With no NSEC3 record for the wildcard hash, the proof fails.
                            valFlags[0] = 42782;
                        }
                    }
                    else if (!((TElDNSNextSecure3Record) message.getAuthorities().getItem(nextCloserIdx)).getOptOut())
                    {
                        valFlags[0] = 42782;
                    }
                }
            }
            else
            {
                // An exact match must verify and list neither rrType nor CNAME; otherwise the
                // proof fails with the verification code or 42782.
                if ((valFlags[0] = this.verifyRecords(servers, message.getAuthorities(), message.getAuthorities().getItem(index).getName(), TSBDNSResourceType.dnsNextSecure3)) == 0
                        && (((TElDNSNextSecure3Record) message.getAuthorities().getItem(index)).getResourceByType(rrType)
                        || ((TElDNSNextSecure3Record) message.getAuthorities().getItem(index)).getResourceByType(TSBDNSResourceType.dnsCanonicalName)))
                {
                    valFlags[0] = 42782;
                }
            }
        }
        finally
        {
            // Frees the hash and releases both strings, whether or not an exception is in flight.
            Object[] objArray = new Object[] { hash };
            SBUtils.freeAndNil(objArray);
            hash = (TElNSEC3Hash) objArray[0];
            String[] sArray = new String[] { wildcardName };
            SBUtils.releaseString(sArray);
            wildcardName = sArray[0];
            String[] sArray2 = new String[] { encloserName };
            SBUtils.releaseString(sArray2);
            encloserName = sArray2[0];
        }
        return true;
    }

    /**
     * Finds the covering NSEC record.
     */
    public static final int findCoveringNSEC(SBDNSSECNestedVars419 scope, TElDNSResourceRecordSet authorities,
            String name)
    {
        int index;
        // Returns the first NSEC record that covers name; the loop ends with index negative when
        // none does.
        for (index = authorities.findAny(TSBDNSResourceType.dnsNextSecure, 0); index >= 0; index = authorities.findAny(TSBDNSResourceType.dnsNextSecure, index + 1))
        {
            TElDNSNextSecureRecord record = (TElDNSNextSecureRecord) authorities.getItem(index);
            // A record covers name when its owner sorts before name and its next name either
            // equals the zone name (wrapping around) or sorts after name.
            if ((SBDNSSECUtils.compareDomainNames(record.getName(), name) < 0) && (SBStrUtils.sameText(record.getNextDomainName(), scope.ZoneName) || (SBDNSSECUtils.compareDomainNames(name, record.getNextDomainName()) < 0)))
            {
                break;
            }
        }
        return index;
    }

    /**
     * Verifies whether an NXDOMAIN response is valid.
     */
    protected final int verifyNonExistenceOfName(TElStringList servers, TElDNSMessage message,
            String name, TSBDNSResourceType rrType)
    {
        SBDNSSECNestedVars419 scope = new SBDNSSECNestedVars419();
        String wildcardName = "";
        scope.outerZoneName = "";
        // 42782 is the result when any required proof record is missing.
        int result = 42782;
        int index = message.getAuthorities().findAny(TSBDNSResourceType.dnsStartOfAuthority, 0);
        // No SOA record means the zone cannot be identified, and 42782 is returned.
        if (index < 0)
        {
            return result;
        }
        scope.ZoneName = ((TElDNSStartOfAuthorityRecord) message.getAuthorities().getItem(index)).getName();
        // The SOA record must verify before any NSEC or NSEC3 proof is considered; its failure
        // code is returned as it is.
        int num = this.verifyRecords(servers, message.getAuthorities(), scope.ZoneName, TSBDNSResourceType.dnsStartOfAuthority);
        if (num != 0)
        {
            return num;
        }
        // NSEC3 is used only when the authorities hold no NSEC record at all.
        if (message.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0) < 0)
        {
            index = message.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, 0);
            while (index >= 0 && (((TElDNSNextSecure3Record) message.getAuthorities().getItem(index)).getAlgorithm() & 0xff) != 1)
            {
                index = message.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, index + 1);
            }
            // No NSEC3 record with algorithm value 1 gives 42780.
            if (index < 0)
            {
                return 42780;
            }
            // Hashing parameters come from the first usable NSEC3 record, and the zone name is
            // used for both hash name arguments.
            TElNSEC3Hash hash = new TElNSEC3Hash(scope.ZoneName, scope.ZoneName, ((TElDNSNextSecure3Record) message.getAuthorities().getItem(index)).getSalt(), (short) (((TElDNSNextSecure3Record) message.getAuthorities().getItem(index)).getIterations() & 0xffff));
            String str = "";
            try
            {
                TElDNSResourceRecordSet set2 = message.getAuthorities();
                String[] encloser = new String[1];
                int[] closestIndex = new int[1];
                int[] nextCloserIndex = new int[1];
                // Finds the closest encloser of name together with the records matching it and
                // covering the next closer name.
                boolean flag = SBDNSSEC.findClosestEncloser(set2, hash, name, encloser, closestIndex, nextCloserIndex);
                str = encloser[0];
                int closestIdx = closestIndex[0];
                int nextCloserIdx = nextCloserIndex[0];
                // The closest encloser record must not list type code 39, and must not list NS
                // unless it also lists SOA; otherwise the result stays 42782.
                if (flag && !((TElDNSNextSecure3Record) message.getAuthorities().getItem(closestIdx)).getResourceByCode((short) 39)
                        && (!((TElDNSNextSecure3Record) message.getAuthorities().getItem(closestIdx)).getResourceByType(TSBDNSResourceType.dnsNameServer)
                        || ((TElDNSNextSecure3Record) message.getAuthorities().getItem(closestIdx)).getResourceByType(TSBDNSResourceType.dnsStartOfAuthority)))
                {
                    // Both records of the encloser proof must verify, and the first failure code
                    // becomes the result.
                    num = this.verifyRecords(servers, message.getAuthorities(), message.getAuthorities().getItem(closestIdx).getName(), TSBDNSResourceType.dnsNextSecure3);
                    if (num == 0)
                    {
                        num = this.verifyRecords(servers, message.getAuthorities(), message.getAuthorities().getItem(nextCloserIdx).getName(), TSBDNSResourceType.dnsNextSecure3);
                        if (num == 0)
                        {
                            // The wildcard under the closest encloser is *.encloser, or * when the
                            // encloser is empty.
                            if ((str == null ? 0 : str.length()) != 0)
                            {
                                wildcardName = "*." + str;
                            }
                            else
                            {
                                wildcardName = "*";
                            }
                            // A covering NSEC3 record for the wildcard must exist and verify; when
                            // none is found, the result stays 42782.
                            int covering = SBDNSSEC.findCoveringNSEC3(message.getAuthorities(), wildcardName, hash);
                            if (covering >= 0)
                            {
                                result = this.verifyRecords(servers, message.getAuthorities(), message.getAuthorities().getItem(covering).getName(), TSBDNSResourceType.dnsNextSecure3);
                            }
                        }
                        else
                        {
                            result = num;
                        }
                    }
                    else
                    {
                        result = num;
                    }
                }
            }
            finally
            {
                Object[] objArray = new Object[] { hash };
                SBUtils.freeAndNil(objArray);
                hash = (TElNSEC3Hash) objArray[0];
                String[] sArray = new String[] { scope.ZoneName };
                SBUtils.releaseString(sArray);
                scope.ZoneName = sArray[0];
                String[] sArray2 = new String[] { str };
                SBUtils.releaseString(sArray2);
                str = sArray2[0];
                String[] sArray3 = new String[] { wildcardName };
                SBUtils.releaseString(sArray3);
                wildcardName = sArray3[0];
            }
            return result;
        }
        // NSEC path: a record covering the name itself is needed; without one, the result stays
        // 42782.
        index = findCoveringNSEC(scope, message.getAuthorities(), name);
        if (index >= 0)
        {
            num = this.verifyRecords(servers, message.getAuthorities(), message.getAuthorities().getItem(index).getName(), TSBDNSResourceType.dnsNextSecure);
            if (num == 0)
            {
                // The wildcard checked is "*." followed by the name's last labelCount - 1 labels,
                // or "*" alone for a one-label name.
                int labels = SBDNSSECUtils.labelCount(name);
                int coveringIndex;
                if (labels != 1)
                {
                    coveringIndex = findCoveringNSEC(scope, message.getAuthorities(), "*." + SBDNSSECUtils.extractLabels(name, labels - 1));
                }
                else
                {
                    coveringIndex = findCoveringNSEC(scope, message.getAuthorities(), "*");
                }
                // A missing covering record for the wildcard leaves the result at 42782 even
                // though the name's own record verified.
                if (coveringIndex < 0)
                {
                    return result;
                }
                // When one NSEC record covers both the name and the wildcard, its earlier
                // verification is enough; otherwise the wildcard's record is verified and its code
                // returned.
                if (index != coveringIndex)
                {
                    return this.verifyRecords(servers, message.getAuthorities(), message.getAuthorities().getItem(coveringIndex).getName(), TSBDNSResourceType.dnsNextSecure);
                }
            }
            // Holds either 0, after a shared covering record, or the failure code of the first
            // verification.
            result = num;
        }
        return result;
    }

    /**
     * Verifies the signatures over the records with the given name and type.
     */
    protected final int verifyRecords(TElStringList servers, TElDNSResourceRecordSet rrset,
            String name, TSBDNSResourceType rrType)
    {
        TElDNSResourceRecordSet set = null;
        // the key set looked up for the signer; freed on exit
        TElDNSResourceRecordSet signerKeys = null;
        try
        {
            // No signature for name and type gives 42780 without any key query.
            int index = rrset.findSignature(name, rrType, 0);
            if (index < 0)
            {
                return 42780;
            }
            // status holds the key lookup's security status and num the result so far, which is
            // returned if no signature verifies.
            int status = 1;
            int num = 42780;
            do
            {
                TElDNSSignatureRecord record = (TElDNSSignatureRecord) rrset.getItem(index);
                // A signature that fails validate is skipped; unless the code is 42771 or 42772,
                // it also turns num into 42782 while num is still 42780.
                int validate = record.validate();
                if (validate == 0)
                {
                    // Cached keys are tried first, and any one that verifies the set returns 0 at
                    // once.
                    int keyIndex = FKeysCache.findKey(record.getSigner(), (short) (record.getKeyTag() & 0xffff), (byte) (record.getAlgorithm() & 0xff), 0);
                    while (keyIndex >= 0)
                    {
                        if (rrset.verify(record, (TElDNSPublicKeyRecord) FKeysCache.getItem(keyIndex)) == 0)
                        {
                            return 0;
                        }
                        keyIndex = FKeysCache.findKey(record.getSigner(), (short) (record.getKeyTag() & 0xffff), (byte) (record.getAlgorithm() & 0xff), keyIndex + 1);
                    }
                    // OnKeyNeeded gets the next chance; 0 or 42779 from it is final, and other
                    // codes lead to a key query.
                    int verifyResult = this.verifyWithEvent(rrset, record);
                    if ((verifyResult == 0) || (verifyResult == 42779))
                    {
                        return verifyResult;
                    }
                    // The signer's key set is looked up once per call and reused for the rest of
                    // the signatures. signerKeys holds it so the finally block frees it.
                    if (signerKeys == null)
                    {
                        // With FBypass set, rrType ordinal 4 and a signer equal to name, no key
                        // query is made; num becomes 42781 and the do-while moves to the next
                        // signature through its condition.
                        if ((rrType.fpcOrdinal() == 4) && this.FBypass && SBStrUtils.sameText(name, record.getSigner()))
                        {
                            index = rrset.findSignature(name, rrType, index + 1);
                            num = 42781;
                            continue;
                        }
                        signerKeys = new TElDNSResourceRecordSet();
                        TElDNSResourceRecordSet[] setArray = new TElDNSResourceRecordSet[1];
                        byte[] statusArray = new byte[1];
                        // The signer's key set comes through doLookup, which verifies it through
                        // verify in turn, so checking climbs from signer to signer until a cached,
                        // approved or DS-backed key is reached.
                        int code = this.doLookup(servers, record.getSigner(), TSBDNSResourceType.dnsPublicKey, setArray, statusArray);
                        set = setArray[0];
                        signerKeys = set;
                        status = statusArray[0] & 0xff;
                        // The key lookup's code decides at once: 42755 gives 42779, 42754 gives
                        // 42781, and any other non-zero code, or status 4, gives 42782.
                        if (code == 42755)
                        {
                            return 42779;
                        }
                        if (code == 42754)
                        {
                            return 42781;
                        }
                        if ((code != 0) || (status == 4))
                        {
                            return 42782;
                        }
                    }
                    // Keys in the looked-up set that match the signature's signer, tag and
                    // algorithm are tried in turn, and a failed verification sets num to 42782.
                    for (int k = set.findKey(record.getSigner(), (short) (record.getKeyTag() & 0xffff), (byte) (record.getAlgorithm() & 0xff), 0); k >= 0; k = set.findKey(record.getSigner(), (short) (record.getKeyTag() & 0xffff), (byte) (record.getAlgorithm() & 0xff), k + 1))
                    {
                        if (rrset.verify(record, (TElDNSPublicKeyRecord) set.getItem(k)) != 0)
                        {
                            num = 42782;
                        }
                        else
                        {
                            // A verified signature returns 0 only when the key lookup reported
                            // status 8; with any other status, the search continues with further
                            // keys and signatures.
                            if (status == 8)
                            {
                                return 0;
                            }
                            num = status != 2 || num != 42781 ? num : 42781;
                        }
                    }
                }
                else if ((num == 42780) && (validate != 42771) && (validate != 42772))
                {
                    num = 42782;
                }
                index = rrset.findSignature(name, rrType, index + 1);
            }
            while (index >= 0);
            return num;
        }
        finally
        {
            // Frees the signer key set from doLookup on every exit, including the early returns
            // inside the loop.
            Object[] objArray = new Object[] { signerKeys };
            SBUtils.freeAndNil(objArray);
            signerKeys = (TElDNSResourceRecordSet) objArray[0];
        }
    }

    /**
     * Verifies the signature with keys supplied by the OnDNSKeyNeeded event.
     */
    protected final int verifyWithEvent(TElDNSResourceRecordSet rrset, TElDNSSignatureRecord sigRec)
    {
        TSBBoolean outValue = new TSBBoolean();
        // The handler is asked again after each key that fails to verify, so it can offer keys one
        // at a time until it returns null or time runs out.
        while (true)
        {
            // The free flag is reset to false before each request, so a handler must set it again
            // for each key it wants the resolver to free.
            TSBBoolean.assign(false).fpcDeepCopy(outValue);
            TElDNSPublicKeyRecord pubKeyRec;
            try
            {
                TElDNSPublicKeyRecord[] records = new TElDNSPublicKeyRecord[] { null };
                this.doKeyNeeded(sigRec, records, outValue);
                pubKeyRec = records[0];
                // A null key means the handler has nothing more to offer, and 42774 is returned.
                if (pubKeyRec == null)
                {
                    return 42774;
                }
            }
            catch (Exception exception)
            {
                // Handler exceptions propagate only when the default handler returns true;
                // otherwise they give 42774.
                if (SBBaseClasses.defaultExceptionHandler(exception, this.getInternalObjectID()))
                {
                    throw exception;
                }
                return 42774;
            }
            int num = rrset.verify(sigRec, pubKeyRec);
            // When the handler set the flag, the key is freed right after it is used once.
            if (TSBBoolean.assign(outValue))
            {
                Object[] objArray = new Object[] { pubKeyRec };
                SBUtils.freeAndNil(objArray);
                pubKeyRec = (TElDNSPublicKeyRecord) objArray[0];
            }
            if (num == 0)
            {
                return 0;
            }
            // Between attempts the budget is checked, so a handler that keeps returning bad keys
            // ends with 42779.
            if (!this.checkTimeLeft())
            {
                return 42779;
            }
        }
    }

    /**
     * Creates an instance through the virtual class constructor of the given class.
     */
    public static TElDNSResolver create(Class<? extends TElDNSResolver> cls)
    {
        // Binds to the method named create__fpcvirtualclassmethod__ with a single Class parameter
        // on cls, so a subclass that declares its own such method can build its own type.
        VirtualClassMethodHolder holder = new VirtualClassMethodHolder();
        new VirtualClassMethodHolder(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(holder);
        return holder.invoke();
    }

    public static TElDNSResolver create__fpcvirtualclassmethod__(Class<? extends TElDNSResolver> cls)
    {
        // The base version ignores cls and always returns a plain TElDNSResolver.
        return new TElDNSResolver();
    }

    /**
     * Called once from the static block; the body is empty.
     */
    public static void initTypedConsts()
    {
    }

    /**
     * Indicates the certificate validator to use when doing DNS over TLS queries.
     */
    public TElX509CertificateValidator getCertValidator()
    {
        return FCertValidator;
    }

    /**
     * Indicates the user's DNSoverTLS policy.
     */
    public TSBDNSOverTLSPolicy getDNSOverTLSPolicy()
    {
        return FDNSOverTLSPolicy;
    }

    /**
     * Fires when an internal error occurs in the resolver.
     */
    public TSBDNSErrorEvent getOnError()
    {
        // Getters return a deep copy, so changing the returned event object does not change the
        // handler stored in the resolver.
        TSBDNSErrorEvent outEvent = new TSBDNSErrorEvent();
        FOnError.fpcDeepCopy(outEvent);
        return outEvent;
    }

    /**
     * Fires when DNS records are signed, but signing key is not present.
     */
    public TSBDNSKeyNeededEvent getOnKeyNeeded()
    {
        TSBDNSKeyNeededEvent outEvent = new TSBDNSKeyNeededEvent();
        FOnKeyNeeded.fpcDeepCopy(outEvent);
        return outEvent;
    }

    /**
     * Fires when new public key is introduced into key cache; allows to validate the key.
     */
    public TSBDNSKeyValidateEvent getOnKeyValidate()
    {
        TSBDNSKeyValidateEvent outEvent = new TSBDNSKeyValidateEvent();
        FOnKeyValidate.fpcDeepCopy(outEvent);
        return outEvent;
    }

    /**
     * Fires when resolver is ready to send a request.
     */
    public TSBDNSResolverPrepareEvent getOnPrepare()
    {
        TSBDNSResolverPrepareEvent outEvent = new TSBDNSResolverPrepareEvent();
        FOnPrepare.fpcDeepCopy(outEvent);
        return outEvent;
    }

    /**
     * Fires when resolver sends a DNS request to server.
     */
    public TSBDNSResolverRequestEvent getOnRequest()
    {
        TSBDNSResolverRequestEvent outEvent = new TSBDNSResolverRequestEvent();
        FOnRequest.fpcDeepCopy(outEvent);
        return outEvent;
    }

    /**
     * Fires when resolver receives a response from DNS server.
     */
    public TSBDNSResolverResponseEvent getOnResponse()
    {
        TSBDNSResolverResponseEvent outEvent = new TSBDNSResolverResponseEvent();
        FOnResponse.fpcDeepCopy(outEvent);
        return outEvent;
    }

    /**
     * Indicates the port to send DNS queries to.
     */
    public short getPort()
    {
        // The mask leaves the bits unchanged, so a port above 32767 reads back as a negative
        // short.
        return (short) (FPort & 0xffff);
    }

    /**
     * Indicates the query timeout for the resolver, in milliseconds.
     */
    public int getQueryTimeout()
    {
        return FQueryTimeout;
    }

    /**
     * Contains the servers to send DNS requests to.
     */
    public TElStringList getServers()
    {
        // Returns the live list; changes to it affect later lookups, which copy it only when they
        // start.
        return FServers;
    }

    /**
     * Indicates the total timeout for the resolver, in milliseconds.
     */
    public int getTotalTimeout()
    {
        return FTotalTimeout;
    }

    /**
     * Indicates whether IPv6-capable resources (AAAA) should be taken into account
     * when performing query.
     */
    public boolean getUseIPv6()
    {
        return FUseIPv6;
    }

    /**
     * Indicates whether the component performs DNSsec correctness checks on query results.
     */
    public boolean getUseSecurity()
    {
        return FUseSecurity;
    }

    /**
     * Indicates the certificate validator to use when doing DNS over TLS queries.
     */
    public void setCertValidator(TElX509CertificateValidator value)
    {
        // The validator is stored by reference and picked up each time queryTlsServers creates TLS
        // parameters.
        FCertValidator = value;
    }

    /**
     * Indicates the user's DNSoverTLS policy.
     */
    public void setDNSOverTLSPolicy(TSBDNSOverTLSPolicy value)
    {
        FDNSOverTLSPolicy = value;
    }

    /**
     * Fires when an internal error occurs in the resolver.
     */
    public void setOnError(TSBDNSErrorEvent value)
    {
        // Copies into the existing event object, so FOnError itself is never replaced.
        value.fpcDeepCopy(FOnError);
    }

    /**
     * Fires when DNS records are signed, but signing key is not present.
     */
    public void setOnKeyNeeded(TSBDNSKeyNeededEvent value)
    {
        value.fpcDeepCopy(FOnKeyNeeded);
    }

    /**
     * Fires when new public key is introduced into key cache; allows to validate the key.
     */
    public void setOnKeyValidate(TSBDNSKeyValidateEvent value)
    {
        value.fpcDeepCopy(FOnKeyValidate);
    }

    /**
     * Fires when resolver is ready to send a request.
     */
    public void setOnPrepare(TSBDNSResolverPrepareEvent value)
    {
        value.fpcDeepCopy(FOnPrepare);
    }

    /**
     * Fires when resolver sends a DNS request to server.
     */
    public void setOnRequest(TSBDNSResolverRequestEvent value)
    {
        value.fpcDeepCopy(FOnRequest);
    }

    /**
     * Fires when resolver receives a response from DNS server.
     */
    public void setOnResponse(TSBDNSResolverResponseEvent value)
    {
        value.fpcDeepCopy(FOnResponse);
    }

    /**
     * Indicates the port to send DNS queries to.
     */
    public void setPort(short value)
    {
        // As in getPort, the mask stores the same bits as value.
        FPort = (short) (value & 0xffff);
    }

    /**
     * Indicates the query timeout for the resolver, in milliseconds.
     */
    public void setQueryTimeout(int value)
    {
        // lookup may later raise this value to an equal share of the total budget.
        FQueryTimeout = value;
    }

    /**
     * Indicates the total timeout for the resolver, in milliseconds.
     */
    public void setTotalTimeout(int value)
    {
        // A value of zero or below means no total limit for later lookups.
        FTotalTimeout = value;
    }

    /**
     * Indicates whether IPv6-capable resources (AAAA) should be taken into account
     * when performing query.
     */
    public void setUseIPv6(boolean value)
    {
        FUseIPv6 = value;
    }

    /**
     * Indicates whether the component performs DNSsec correctness checks on query results.
     */
    public void setUseSecurity(boolean value)
    {
        FUseSecurity = value;
    }

    /**
     * Wraps a reflective method reference so create can call the class-specific factory and
     * receive a typed TElDNSResolver.
     */
    private static final class VirtualClassMethodHolder extends FpcBaseProcVarType
    {
        public VirtualClassMethodHolder()
        {
        }

        public VirtualClassMethodHolder(Object target, String methodName, Class[] types)
        {
            super(target, methodName, types);
        }

        public VirtualClassMethodHolder(TMethod m)
        {
            super(m);
        }

        public final TElDNSResolver invoke()
        {
            // Calls the bound method with an empty argument array and casts the result to
            // TElDNSResolver.
            return ((TElDNSResolver) this.invokeObjectFunc(new Object[0]));
        }
    }
}
