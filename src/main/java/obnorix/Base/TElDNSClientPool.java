/*
 * Hands out DNS clients by server address. Unencrypted requests always get a fresh TElDNSClient,
 * while encrypted requests share one client per address that the DNS-over-TLS factory builds.
 * Shared clients sit in entries that FEntries keeps sorted by address, ignoring case, so findEntry
 * can binary-search them and acquireClient can insert new ones where the search ended. Each entry
 * counts its holders: releaseClient lowers that count, and purge frees entries with no holders
 * whose client is inactive or that are forced out.
 */
package obnorix.Base;

/**
 * Provides pooling of active DNS clients.
 */
public class TElDNSClientPool extends TSBBaseObject {
    protected TElDNSClientPoolFactory FDNSOverTLSFactory;
    protected TElCriticalSection FLock = new TElCriticalSection();
    protected ArrayList FEntries = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        // clear frees every entry first, then the list and the lock are freed; the factory
        // reference is only dropped, not freed.
        clear();
        Object[] entriesHolder = new Object[]{FEntries};
        SBUtils.freeAndNil(entriesHolder);
        FEntries = (ArrayList)entriesHolder[0];
        Object[] lockHolder = new Object[]{FLock};
        SBUtils.freeAndNil(lockHolder);
        FLock = (TElCriticalSection)lockHolder[0];
        FDNSOverTLSFactory = null;
        super.Destroy();
    }

    /**
     * Binary search over the sorted entries. On a match it stops at once with index on that entry;
     * otherwise index ends at the insertion point. For addresses a, c, e and a search for d, it
     * probes c, then e, and returns false with index 2.
     */
    protected final boolean findEntry(String address, int[] index) {
        boolean result = false;
        int L = 0;
        int H = 0;
        int I = 0;
        int C = 0;
        index[0] = 0;
        result = false;
        L = 0;
        H = FEntries.getCount() - 1;
        while (H >= L) {
            // Parsed as (L + H) >>> 1 because + binds tighter than >>>, and the unsigned shift
            // keeps the midpoint non-negative.
            I = L + H >>> 1;
            C = SBStrUtils.stringCompareIgnoreCase(((TElDNSClientPoolEntry)FEntries.getItem(I)).getAddress(), address);
            if (C < 0) {
                L = I + 1;
            } else {
                H = I - 1;
                if (C == 0) {
                    result = true;
                    L = I;
                }
            }
        }
        index[0] = L;
        return result;
    }

    public final void clear() {
        int i = 0;
        TElDNSClientPoolEntry e = null;
        FLock.acquire();
        try {
            for (i = 0; i <= FEntries.getCount() - 1; i++) {
                e = (TElDNSClientPoolEntry)FEntries.getItem(i);
                // Each slot is nulled before its entry is freed, then the list is emptied.
                FEntries.setItem(i, null);
                Object[] entryHolder = new Object[]{e};
                SBUtils.freeAndNil(entryHolder);
                e = (TElDNSClientPoolEntry)entryHolder[0];
            }
            FEntries.clear();
        } finally {
            FLock.release();
        }
    }

    public final void purge(boolean force) {
        int i = 0;
        TElDNSClientPoolEntry e = null;
        FLock.acquire();
        try {
            i = 0;
            while (i < FEntries.getCount()) {
                e = (TElDNSClientPoolEntry)FEntries.getItem(i);
                // An entry that still has references is never removed, even with force; without
                // force, only entries whose client exists and is inactive are removed.
                if ((force || (e.getClient() != null && !e.getClient().getActive())) && (e.getRefs() == 0)) {
                    // i stays put after a removal because removeAt shifts the next entry into slot
                    // i.
                    FEntries.removeAt(i);
                    Object[] entryHolder = new Object[]{e};
                    SBUtils.freeAndNil(entryHolder);
                    e = (TElDNSClientPoolEntry)entryHolder[0];
                } else {
                    i++;
                }
            }
        } finally {
            FLock.release();
        }
    }

    public final void releaseClient(TElCustomDNSClient client, boolean terminate) {
        int i = 0;
        // A plain TElDNSClient is never pooled, so it is freed directly and the lock is not taken.
        if (client instanceof TElDNSClient) {
            Object[] clientHolder = new Object[]{client};
            SBUtils.freeAndNil(clientHolder);
            client = (TElCustomDNSClient)clientHolder[0];
            return;
        }
        FLock.acquire();
        try {
            int[] indexHolder = new int[] {i};
            boolean found = findEntry(client.getAddress(), indexHolder);
            i = indexHolder[0];
            // An address with no entry is ignored. terminate true frees the entry's client once
            // its count reaches zero; terminate false only lowers the count and leaves the client
            // for reuse.
            if (found) {
                ((TElDNSClientPoolEntry)FEntries.getItem(i)).release(!terminate);
            }
        } finally {
            FLock.release();
        }
    }

    public final TElCustomDNSClient acquireClient(String address, boolean encrypted) {
        TElCustomDNSClient result = null;
        int i = 0;
        TElDNSClientPoolEntry e = null;
        TElCustomDNSClient c = null;
        if (!encrypted) {
            c = new TElDNSClient();
            c.setAddress(address);
            result = c;
            return result;
        }
        // With no factory set, encrypted requests return null.
        if (FDNSOverTLSFactory == null) {
            return null;
        }
        FLock.acquire();
        try {
            // Entries with no references and an inactive client are dropped before the search, so
            // a dead client at this address gets replaced.
            purge(false);
            int[] indexHolder = new int[] {i};
            boolean found = findEntry(address, indexHolder);
            i = indexHolder[0];
            if (!found) {
                c = FDNSOverTLSFactory.createClient(address);
                if (c != null) {
                    e = new TElDNSClientPoolEntry(c);
                    // Inserting at the index findEntry returned keeps the list sorted; the acquire
                    // that follows starts the count at 1, and if the factory returns null nothing
                    // is stored and null is returned.
                    FEntries.insert(i, e);
                    e.acquire();
                }
            } else {
                e = (TElDNSClientPoolEntry)FEntries.getItem(i);
                c = e.acquire();
            }
            result = c;
        } finally {
            FLock.release();
        }
        return result;
    }

    public final void setDNSOverTLSFactory(TElDNSClientPoolFactory factory) {
        FDNSOverTLSFactory = factory;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElDNSClientPoolFactory getDNSOverTLSFactory() {
        return FDNSOverTLSFactory;
    }
}
