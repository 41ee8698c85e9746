/*
 * Keeps OAuth 2 application entries in an in-memory list guarded by a shared resource, which is
 * only ever taken for writing, so every access is exclusive. Each public accessor takes the
 * reentrant lock, works on FInfos and releases the lock in finally. A caller can therefore wrap
 * several calls in its own lock() and unlock() and see a consistent list. The storage owns its
 * entries: clear and Destroy free them, while remove hands the removed entry back unfreed. Lookups
 * by client ID scan the list and return the first match or null.
 */
package obnorix.HTTPServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;

/**
 * Represents an in-memory storage for OAuth 2 applications.
 *  
 */
public class TElHTTPOAuth2MemoryApplicationStorage extends TElHTTPOAuth2CustomApplicationStorage
{
    /**
     * Only waitToWrite and done are called on it, so readers exclude each other as well as
     * writers.
     */
    protected TElSharedResource FMtx = new TElSharedResource();
    protected ArrayList FInfos = new ArrayList();
    /**
     * Volatile so that a thread testing ownership in lock sees the value another thread wrote;
     * FDepth is touched only by the owning thread.
     */
    private volatile Thread FOwner;
    private int FDepth;
    
    
    public void Destroy()
    {
        // Entries are freed before the list, and the list before the mutex, because the mutex
        // guards both.
        this.FMtx.waitToWrite();
        try {
            int tmpStep = 1;
            int tmpTo = this.FInfos.getCount() - tmpStep;
            int ii = -1;
            // With an empty list tmpTo is -1, so ii + 1 = 0 exceeds it and the loop body is
            // skipped; with three entries ii runs 0, 1, 2.
            if (ii + tmpStep <= tmpTo)
                do {
                    ii += tmpStep;
                    Object[] arr9 = 
                        new Object[1];
                    arr9[0] = (TElHTTPOAuth2ApplicationInfo)this.FInfos.getItem(ii);
                    // freeAndNil takes a one-element array as a by-reference slot; the list still
                    // holds the old reference, but the list itself is freed right after.
                    SBUtils.freeAndNil(arr9);
                    TElHTTPOAuth2ApplicationInfo info = (TElHTTPOAuth2ApplicationInfo)arr9[0];
                } while (!(ii + tmpStep > tmpTo));
            Object[] arr10 = 
                new Object[1];
            arr10[0] = this.FInfos;
            SBUtils.freeAndNil(arr10);
            this.FInfos = (ArrayList)(arr10[0]);
        } finally {
            // Freed in finally so the mutex is disposed of even when freeing an entry throws.
            Object[] arr11 = new Object[1];
            arr11[0] = this.FMtx;
            SBUtils.freeAndNil(arr11);
            this.FMtx = (TElSharedResource)arr11[0];
        }
        super.Destroy();
    }

    /**
     * A repeated lock by the thread that holds the write lock only counts the nesting, so the
     * public methods that lock internally do not wait on a lock this thread already holds.
     */
    public void lock()
    {
        if (this.FOwner == Thread.currentThread()) {
            this.FDepth++;
            return;
        }
        this.FMtx.waitToWrite();
        this.FOwner = Thread.currentThread();
        this.FDepth = 1;
        this.FLocked = true;
    }

    /**
     * Only releases the mutex when the outermost lock of the calling thread is undone, so an
     * unmatched unlock does nothing.
     */
    public void unlock()
    {
        if (this.FOwner != Thread.currentThread()) {
            return;
        }
        if (--this.FDepth == 0) {
            this.FOwner = null;
            this.FLocked = false;
            this.FMtx.done();
        }
    }

    public void clear()
    {
        this.lock();
        try {
            int tmpStep = 1;
            int tmpTo = this.FInfos.getCount() - tmpStep;
            int ii = -1;
            if (ii + tmpStep <= tmpTo)
                do {
                    ii += tmpStep;
                    Object[] arr14 = 
                        new Object[1];
                    arr14[0] = (TElHTTPOAuth2ApplicationInfo)this.FInfos.getItem(ii);
                    // The list is emptied only after every entry is freed, so no freed object
                    // stays reachable through getApplicationInfo or find.
                    SBUtils.freeAndNil(arr14);
                    TElHTTPOAuth2ApplicationInfo info = (TElHTTPOAuth2ApplicationInfo)arr14[0];
                } while (!(ii + tmpStep > tmpTo));
            this.FInfos.clear();
        } finally {
            this.unlock();
        }
    }

    public int add(TElHTTPOAuth2ApplicationInfo info)
    {
        this.lock();
        try {
            return this.FInfos.add_2(info);
        } finally {
            this.unlock();
        }
    }

    public TElHTTPOAuth2ApplicationInfo remove(int Index)
    {
        this.lock();
        try {
            // The entry is read before removeAt shifts the later entries down, and it is not
            // freed, so the caller takes ownership.
            Object result = this.FInfos.getItem(Index);
            this.FInfos.removeAt(Index);
            return (TElHTTPOAuth2ApplicationInfo)result;
        } finally {
            this.unlock();
        }
    }

    public TElHTTPOAuth2ApplicationInfo find(String clientID)
    {
        this.lock();
        try {
            int tmpStep = 1;
            int tmpTo = this.FInfos.getCount() - tmpStep;
            int ii = -1;
            if (ii + tmpStep <= tmpTo)
                do {
                    ii += tmpStep;
                    // Compares each entry's client ID in order; returning from inside try still
                    // runs the finally that unlocks.
                    if (SBStrUtils.stringEquals(clientID, ((TElHTTPOAuth2ApplicationInfo)this.FInfos.getItem(ii)).getClientID())) {
                        return (TElHTTPOAuth2ApplicationInfo)this.FInfos.getItem(ii);
                    }
                } while (!(ii + tmpStep > tmpTo));
            return null;
        } finally {
            this.unlock();
        }
    }

    public int getCount()
    {
        this.lock();
        try {
            // The count can change once unlock returns, unless the caller holds lock() around this
            // call and the indexed reads that follow.
            return this.FInfos.getCount();
        } finally {
            this.unlock();
        }
    }

    public TElHTTPOAuth2ApplicationInfo getApplicationInfo(int index)
    {
        this.lock();
        try {
            return (TElHTTPOAuth2ApplicationInfo)this.FInfos.getItem(index);
        } finally {
            this.unlock();
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
