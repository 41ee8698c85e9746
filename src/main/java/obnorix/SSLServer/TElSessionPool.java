/*
 * Keeps server session state for resumption: a list of TSBSessionContext records matched by
 * session ID, and a TLS 1.3 ticket manager matched by ticket bytes. Lookups and changes take
 * FSharedResource, readers through waitToRead and writers through waitToWrite, each released by
 * done in a finally block. Writers first call optionallyDropExpiredSessions, which at most once
 * per FInterval milliseconds removes timed-out entries and trims each store to FMaxCount. Single
 * removals pass through dropSession or dropTLS13Session, which fire the released event and free
 * attached info when the entry owns it.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.SSLCommon.TElSSLSessionTicketInfo;
import obnorix.SSLCommon.TElSSLSessionTicketManager;

/**
 * Dispatches and stores the server sessions.
 */
public class TElSessionPool extends TSBBaseObject 
{
    TSBSessionCreatedEvent FOnSessionCreated = new TSBSessionCreatedEvent();
    TSBSessionReleasedEvent FOnSessionReleased = new TSBSessionReleasedEvent();
    /**
     * add appends, so index 0 holds the oldest record; the FMaxCount trim depends on that order.
     */
    ArrayList FList = new ArrayList();
    TElSharedResource FSharedResource = new TElSharedResource();
    TElSSLSessionTicketManager FTLS13SessionTickets = new TElSSLSessionTicketManager();
    /**
     * The cap is applied during the sweep, not at insertion. Since add sweeps before appending,
     * either store can hold one entry more than FMaxCount until the next sweep.
     */
    int FMaxCount = 100;
    int FTimeout = 600000; // 10 minutes (in milliseconds)
    /**
     * Tick count of the last sweep. Starting at 0 means the first writer call sweeps once the tick
     * difference from 0 reaches FInterval.
     */
    int FLastExpirationCheck = 0;
    /**
     * Minimum number of milliseconds between sweeps.
     */
    int FInterval = 1000;
    byte[] FStatelessSymmetricKey;
    byte[] FStatelessHMACKey;
    /**
     * Destroys the session pool and releases all sessions.
     */
    public void Destroy() 
    {
        // Drops every non-null session so that the released event fires and owned info is freed.
        // The list is then freed whole rather than emptied entry by entry.
        int i;
        i = 0;
        while(FList.getCount() - 1 >= i) 
        {
            if(FList.getItem(i) != null) 
                dropSession((TSBSessionContext)(FList.getItem(i)));
            
            i ++;
        }
        // freeAndNil and releaseArray take a one-element array so they can clear the reference;
        // the result is copied back into the field.
        Object[] temp = new Object[1];
        temp[0] = FList;
        SBUtils.freeAndNil(temp);
        FList = (ArrayList)temp[0];
        
        temp[0] = FSharedResource;
        SBUtils.freeAndNil(temp);
        FSharedResource = (TElSharedResource)temp[0];
        
        temp[0] = FTLS13SessionTickets;
        SBUtils.freeAndNil(temp);
        FTLS13SessionTickets = (TElSSLSessionTicketManager)temp[0];
        byte[][] arg = new byte[1][];
        arg[0] = FStatelessSymmetricKey;
        SBUtils.releaseArray(arg);
        FStatelessSymmetricKey = arg[0];
        
        arg[0] = FStatelessHMACKey;
        SBUtils.releaseArray(arg);
        FStatelessHMACKey = arg[0];
        
        super.Destroy();
    }

    /**
     * Adds a new TLS session to the pool.
     *
     */
    public final void add(TObject sender, int version, byte[] masterKey, byte[] sessionID, boolean authDone, TObject sessionInfo, TSBBoolean freeOnRelease) 
    {
        TSBSessionContext ctx;
        // The handler receives this local copy of freeOnRelease, and the same copy is what gets
        // stored in the context.
        TSBBoolean freeOnReleaseCopy = new TSBBoolean();
        freeOnRelease.fpcDeepCopy(freeOnReleaseCopy);
        // Same session already exists
        if(getContext(sessionID) != null) 
        {
            return;
        }
        // The handler runs before the lock is taken and may replace sessionInfo through the
        // one-element array.
        if(FOnSessionCreated.method.code != null) 
        {
            TObject[] sessionInfoRef = new TObject[]{sessionInfo};
            FOnSessionCreated.invoke(this, sender, sessionID, sessionInfoRef, freeOnReleaseCopy);
            sessionInfo = sessionInfoRef[0];
        }
        
        FSharedResource.waitToWrite();
        try
        {
            optionallyDropExpiredSessions();
            ctx = new TSBSessionContext();
            ctx.SessionID = SBBufferUtils.cloneArray(sessionID);
            ctx.MasterKey = SBBufferUtils.cloneArray(masterKey);
            ctx.Version = version;
            // StartTime is the point from which getContext and the sweep measure FTimeout.
            ctx.StartTime = (int)SBDateUtils.getTickCount();
            ctx.AuthDone = authDone;
            ctx.SessionInfo = sessionInfo;
            ctx.FreeOnRelease = TSBBoolean.assign(freeOnReleaseCopy);
            FList.add_2(ctx);
        }
        finally
        {
            FSharedResource.done();
        }
        
    }

    /**
     * Adds a new TLS 1.3 session resumption ticket to the session pool.
     *
     */
    public final void addTLS13Session(TObject sender, int lifetime, int ageAdd, byte[] nonce, byte[] ticket, byte[] resumptionKey, int hashAlgorithm, short cipherSuite, String alpn, TObject sessionInfo, TSBBoolean freeOnRelease) 
    {
        TSBBoolean freeOnReleaseCopy = new TSBBoolean();
        freeOnRelease.fpcDeepCopy(freeOnReleaseCopy);
        if(FOnSessionCreated.method.code != null) 
        {
            TObject[] sessionInfoRef = new TObject[]{sessionInfo};
            FOnSessionCreated.invoke(this, sender, ticket, sessionInfoRef, freeOnReleaseCopy);
            sessionInfo = sessionInfoRef[0];
        }
        
        FSharedResource.waitToWrite();
        try
        {
            optionallyDropExpiredSessions();
            FTLS13SessionTickets.addTicket(lifetime, ageAdd, nonce, ticket, resumptionKey, hashAlgorithm, cipherSuite, alpn, sessionInfo, TSBBoolean.assign(freeOnReleaseCopy));
        }
        finally
        {
            FSharedResource.done();
        }
        
    }

    /**
     * Finds the first ticket whose bytes equal ticket. If its age is under its lifetime, it
     * returns a clone of the stored key and fills the three out arrays; otherwise it returns the
     * empty array and leaves them unchanged.
     */
    public final byte[] getTLS13Session(byte[] ticket, int ticketAge, int[] hashAlgorithm, short[] cipherSuite, TObject[] sessionInfo) 
    {
        FSharedResource.waitToRead();
        try
        {
            byte[] result = SBUtils.emptyArray();
            for (int i = 0; i <= (FTLS13SessionTickets.getCount()- 1); i++)
                if (SBBufferUtils.compareContent(FTLS13SessionTickets.getTickets(i).getTicket(),ticket) )
                {
                    long age = FTLS13SessionTickets.getTickets(i).getAge();
                    // The lifetime is multiplied by 1000 and masked to unsigned 32 bits before it
                    // is compared with getAge; for example, 7200 becomes 7200000.
                    long lifetime = (FTLS13SessionTickets.getTickets(i).getTicketLifetime() * 1000) & 0xffffffffL;
                    if (age < lifetime)
                    {
                        result = SBBufferUtils.cloneArray(FTLS13SessionTickets.getTickets(i).getKey());
                        hashAlgorithm[0] = FTLS13SessionTickets.getTickets(i).getHashAlgorithm();
                        cipherSuite[0] = FTLS13SessionTickets.getTickets(i).getCipherSuite();
                        sessionInfo[0] = FTLS13SessionTickets.getTickets(i).getSessionInfo();
                        break;
                    }
                    else
                        return result;
                }
            
            return result;
        }
        finally
        {
            FSharedResource.done();
        }
        
    }

    /**
     * Removes a TLS session from the pool.
     */
    public final void remove(byte[] sessionID) 
    {
        FSharedResource.waitToWrite();
        try
        {
            optionallyDropExpiredSessions();
            for(int i = 0; i <= FList.getCount() - 1; i++) 
                if(SBBufferUtils.compareMem(((TSBSessionContext)FList.getItem(i)).SessionID, sessionID))
                {
                    dropSession(((TSBSessionContext)FList.getItem(i)));
                    FList.removeAt(i);
                    break;
                }
            
        }
        finally
        {
            FSharedResource.done();
        }
        
    }

    /**
     * Removes a TLS 1.3 session resumption ticket from the pool.
     */
    public final void removeTLS13Session(byte[] ticket) 
    {
        FSharedResource.waitToWrite();
        try
        {
            optionallyDropExpiredSessions();
            for(int i = 0; i <= FTLS13SessionTickets.getCount() - 1; i++) 
                if(SBBufferUtils.compareContent(ticket, FTLS13SessionTickets.getTickets(i).getTicket()))
                {
                    dropTLS13Session(FTLS13SessionTickets.getTickets(i));
                    FTLS13SessionTickets.removeTicket(i);
                    break;
                }
            
        }
        finally
        {
            FSharedResource.done();
        }
        
    }

    /**
     * Retrieves session data.
     */
    public final TObject getContext(byte[] sessionID) 
    {
        TObject result;
        int tickDiff;
        FSharedResource.waitToRead();
        try
        {
            result = null;
            for(int i = 0; i <= FList.getCount() - 1; i++) 
            {
                if(SBBufferUtils.compareMem(((TSBSessionContext)FList.getItem(i)).SessionID, sessionID))
                {
                    tickDiff = SBDateUtils.tickDiff(((TSBSessionContext)FList.getItem(i)).StartTime, (int)SBDateUtils.getTickCount());
                    // The unsigned test FTimeout <= elapsed decides expiry. With the default
                    // 600000, an elapsed time of exactly 600000 already counts as expired here,
                    // while the sweep drops a session only above 600000.
                    if(Integer.compareUnsigned(FTimeout, tickDiff) <= 0) 
                        break;
                    
                    result = duplicateContext(((TSBSessionContext)FList.getItem(i)));
                    break;
                }
            }
        }
        finally
        {
            FSharedResource.done();
        }
        
        return result;
    }

    /**
     * Discards stored data for a session.
     */
    protected final void dropSession(TSBSessionContext Ctx) 
    {
        if(FOnSessionReleased.method.code != null) 
            FOnSessionReleased.invoke(this, Ctx.SessionID, Ctx.SessionInfo);
        
        if(Ctx.FreeOnRelease) 
        {
            Object[] temp = new Object[1];
            temp[0] = Ctx.SessionInfo;
            SBUtils.freeAndNil(temp);
        }
        
        Ctx.SessionInfo = null;
        byte[][] arg = new byte[1][];
        arg[0] = Ctx.SessionID;
        SBUtils.releaseArray(arg);
        
        Ctx.SessionID = arg[0];
        
        arg[0] = Ctx.MasterKey;
        SBUtils.releaseArray(arg);
        
        Ctx.MasterKey = arg[0];
        Ctx.cleanup();
    }

    /**
     * Discards stored data for a TLS 1.3 session.
     */
    protected final void dropTLS13Session(TElSSLSessionTicketInfo Ctx) 
    {
        if(FOnSessionReleased.method.code != null) 
            FOnSessionReleased.invoke(this, Ctx.getTicket(), Ctx.getSessionInfo());
        
        if(Ctx.getFreeOnRelease()) 
        {
            Object[] temp = new Object[1];
            temp[0] = Ctx.getSessionInfo();
            SBUtils.freeAndNil(temp);
            Ctx.setSessionInfo(null);
        }
        
    }

    /**
     * Sweeps only when at least FInterval ms, compared unsigned, have passed since
     * FLastExpirationCheck. For example, with FInterval 1000 and the last check at tick 5000, a
     * call at 5999 returns at once and a call at 6000 sweeps.
     */
    protected final void optionallyDropExpiredSessions() 
    {
        int nowTime = (int)SBDateUtils.getTickCount();
        int dif = SBDateUtils.tickDiff(FLastExpirationCheck, nowTime);
        if(Integer.compareUnsigned(FInterval, dif) <= 0) 
        {
            FLastExpirationCheck = nowTime;
            FSharedResource.waitToWrite();
            int i = 0;
            try
            {
                // i advances only past kept entries, because removeAt shifts the next entry into
                // slot i.
                while(FList.getCount() > i) 
                {
                    if(Integer.compareUnsigned(FTimeout, SBDateUtils.tickDiff(((TSBSessionContext)FList.getItem(i)).StartTime, (int)SBDateUtils.getTickCount())) < 0) 
                    {
                        dropSession(((TSBSessionContext)FList.getItem(i)));
                        FList.removeAt(i);
                    }
                    else
                        i ++;
                }
                // After expiry, the oldest sessions at index 0 are dropped until the count is at
                // most FMaxCount.
                while(FList.getCount() > FMaxCount) 
                {
                    dropSession(((TSBSessionContext)FList.getItem(0)));
                    FList.removeAt(0);
                }
                i = 0;
                while(FTLS13SessionTickets.getCount() > i) 
                    if(FTLS13SessionTickets.getTickets(i).getExpired() || (Integer.compareUnsigned(FTimeout, SBDateUtils.tickDiff(FTLS13SessionTickets.getTickets(i).getCreated(), (int)SBDateUtils.getTickCount())) < 0))
                    {
                        dropTLS13Session(FTLS13SessionTickets.getTickets(i));
                        FTLS13SessionTickets.removeTicket(i);
                    }
                    else
                        i ++;
                
                while(FTLS13SessionTickets.getCount() > FMaxCount) 
                {
                    dropTLS13Session(FTLS13SessionTickets.getTickets(0));
                    FTLS13SessionTickets.removeTicket(0);
                }
            }
            finally
            {
                FSharedResource.done();
            }
            
        }
        
    }

    /**
     * Clears the pool.
     */
    public final void clearSessionInfo() 
    {
        int i;
        FSharedResource.waitToWrite();
        try
        {
            i = 0;
            // i is never advanced, so each pass drops and removes the entry at index 0 until the
            // list is empty.
            while(FList.getCount() > i) 
            {
                dropSession(((TSBSessionContext)FList.getItem(i)));
                FList.removeAt(i);
            }
            FTLS13SessionTickets.clear();
        }
        finally
        {
            FSharedResource.done();
        }
        
    }

    /**
     * The copy shares SessionInfo with the source but has FreeOnRelease false, so dropping the
     * copy never frees info that the pooled record still holds.
     */
    protected final TSBSessionContext duplicateContext(TSBSessionContext source) 
    {
        TSBSessionContext result = new TSBSessionContext();
        result.SessionID = SBBufferUtils.cloneArray(source.SessionID);
        result.MasterKey = SBBufferUtils.cloneArray(source.MasterKey);
        result.Version = source.Version;
        result.StartTime = source.StartTime;
        result.AuthDone = source.AuthDone;
        result.SessionInfo = source.SessionInfo;
        result.FreeOnRelease = false;
        return result;
    }

    /**
     * Maximum number of sessions kept in the pool.
     */
    public int getMaxCount() 
    {
        return FMaxCount;
    }

    public void setMaxCount(int Value) 
    {
        FMaxCount = Value;
    }

    /**
     * TLS session timeout (in milliseconds). Default value is 600000.
     */
    public int getTimeout() 
    {
        return FTimeout;
    }

    public void setTimeout(int Value) 
    {
        FTimeout = Value;
    }

    /**
     * Fires when a new session is created.
     */
    public TSBSessionCreatedEvent getOnSessionCreated() 
    {
        // Returns a copy of the handler, so changing it does not rebind the pool's event. The
        // setter likewise copies its argument into the field.
        TSBSessionCreatedEvent result = new TSBSessionCreatedEvent();
        this.FOnSessionCreated.fpcDeepCopy(result);
        return result;
    }

    public void setOnSessionCreated(TSBSessionCreatedEvent handler) 
    {
        handler.fpcDeepCopy(this.FOnSessionCreated);
    }

    /**
     * Fires when a session is released.
     */
    public TSBSessionReleasedEvent getOnSessionReleased() 
    {
        TSBSessionReleasedEvent result = new TSBSessionReleasedEvent();
        this.FOnSessionReleased.fpcDeepCopy(result);
        return result;
    }

    public void setOnSessionReleased(TSBSessionReleasedEvent handler) 
    {
        handler.fpcDeepCopy(this.FOnSessionReleased);
    }

    public int getInterval() 
    {
        return FInterval;
    }

    public final void setInterval(int Value) 
    {
        FInterval = Value;
    }

    public TElSSLSessionTicketManager getTLS13SessionTickets() 
    {
        return FTLS13SessionTickets;
    }

    /**
     * Returns the field itself, so writing into the returned array changes the pool's key.
     */
    public byte[] getStatelessSymmetricKey() 
    {
        return FStatelessSymmetricKey;
    }

    public byte[] getStatelessHMACKey() 
    {
        return FStatelessHMACKey;
    }

    /**
     * Each pool instance gets its own 16 random bytes for each stateless key.
     */
    public TElSessionPool()
    {
        super();
        SBRandom.sbRndGenerate(FStatelessSymmetricKey = new byte[16], 0, 16);
        SBRandom.sbRndGenerate(FStatelessHMACKey = new byte[16], 0, 16);
    }
    static
    {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

}
