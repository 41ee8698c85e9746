/*
 * Recycles byte arrays and objects to cut down on allocation. Byte arrays whose length falls in a
 * registered range are kept in size-banded pools. A shared counter tracks the pooled total and
 * triggers cleanup once it passes FLimit. Objects that implement TElIManagedObject are reset and
 * pooled per class. Objects that implement TElICachableObject go into per-class caches keyed by a
 * caller-supplied id. Pools and caches for objects are created lazily in concurrent maps. The
 * array pool list is fixed after construction and then made read-only.
 */
package obnorix.Base;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMemoryManager extends TObject {

    Collection FObjectPoolList;

    List FArrayPools;

    Map FObjectPools;

    Map FCaches;

    /**
     * FMin and FMax bound the lengths eligible for pooling; FMin starts at 0 and no registered min
     * is below it, so it stays 0.
     */
    int FMin;

    int FMax;

    int FLimit;

    AtomicInteger FPoolsSize;

    public TElMemoryManager() {
        super();

        // Ten bands are registered, from the empty band 0..0 up to 30721..92160, so FMax ends at
        // 92160. The list must be filled before it is wrapped as unmodifiable, because
        // registerArrayPool adds to it.
        FArrayPools = new java.util.ArrayList(10);
        registerArrayPool(0, 0);
        registerArrayPool(1, 128);
        registerArrayPool(129, 256);
        registerArrayPool(257, 512);
        registerArrayPool(513, 1024);
        registerArrayPool(1025, 2048);
        registerArrayPool(2049, 4096);
        registerArrayPool(4097, 10 * 1024);
        registerArrayPool(10 * 1024 + 1, 30 * 1024);
        registerArrayPool(30 * 1024 + 1, 90 * 1024);
        FArrayPools = Collections.unmodifiableList(FArrayPools);
        FObjectPools = new ConcurrentHashMap();
        FCaches = new ConcurrentHashMap();
        // FLimit is measured in array length units, the same units FPoolsSize adds and subtracts.
        FLimit = 1048576;
        FPoolsSize = new AtomicInteger();
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    final void registerArrayPool(int min, int max) {
        FArrayPools.add(new TElArr1JBytePool(new TElJavaLock(), min, max));
        if (FMax < max)
            FMax = max;
        if (FMin > min)
            FMin = min;
    }

    /**
     * Without a registered pool for the class, a fresh instance is made by reflection, which can
     * throw the declared exceptions.
     */
    public final Object acquireObject(Class tp) throws IllegalAccessException, InstantiationException {
        TElObjectPool pool;
        Object result;
        pool = (TElObjectPool) FObjectPools.get(tp);
        if (pool != null)
            result = pool.get();
        else
            result = tp.newInstance();
        return result;
    }

    public final void releaseObject(Object obj) {
        TElObjectPool pool;
        TElBinaryObjectCache cache;
        // A cachable object is freed unless its class cache still holds it, so objects in a cache
        // stay alive after release.
        if ((((obj)) instanceof TElICachableObject)) {
            cache = ((TElBinaryObjectCache) FCaches.get(obj.getClass()));
            if (cache == null || !cache.isCached(obj))
                ((TObject) obj).Free();
        } else {
            if ((((obj)) instanceof TElIManagedObject)) {
                pool = (TElObjectPool) FObjectPools.get(obj.getClass());
                // The pool for a managed type is created on first release, keyed by the exact
                // runtime class. reset runs before the object re-enters the pool.
                if (pool == null) {
                    pool = new TElObjectPool(new TElJavaLock(), (Class) obj.getClass());
                    FObjectPools.put(obj.getClass(), pool);
                }
                ((TElIManagedObject) obj).reset();
                pool.put(obj);
            } else {
                throw new RuntimeException("Trying to release an object of unsupported type");
            }
        }
    }

    /**
     * Returns null when no cache exists yet for the type; otherwise the cache decides what an
     * unknown id gives.
     */
    public final Object acquireObject(Object cacheId, Class type) {
        Object result;
        TElBinaryObjectCache cache;
        cache = ((TElBinaryObjectCache) FCaches.get(type));
        if (cache != null)
            result = cache.get(cacheId);
        else
            result = null;
        return result;
    }

    public final void cacheObject(Object cacheId, Object obj) {
        TElBinaryObjectCache cache;
        if (!(((obj)) instanceof TElICachableObject)) {
            throw new RuntimeException("Trying to cache non TElICachableObject object");
        }
        // The cache key is obj's runtime class, so lookups through acquireObject(cacheId, type)
        // must pass that exact class.
        cache = ((TElBinaryObjectCache) FCaches.get(obj.getClass()));
        if (cache == null) {
            cache = new TElBinaryObjectCache(new TElJavaLock(), obj.getClass());
            FCaches.put(obj.getClass(), cache);
        }
        cache.put(cacheId, obj);
    }

    public final Object acquireArray(Class tp, int length) {
        Object result;
        TElArrayPool pool;
        byte[] arr;
        arr = new byte[0];
        // For example, length 300 lies within 0..92160 and looks up a pool by the index
        // TElArrayPool.getKey returns, while length 100000 skips pooling. Both fallbacks allocate
        // a byte array whatever tp is.
        if (length >= FMin && length <= FMax) {
            pool = (TElArrayPool) FArrayPools.get(TElArrayPool.getKey(tp, length));
            if (pool != null) {
                // A pool hit subtracts the length from the running total, mirroring the addition
                // in releaseArray.
                FPoolsSize.addAndGet(-length);
                result = pool.get(length);
            } else {
                arr = (byte[]) system.fpc_setlength_dynarr_generic(arr, new byte[length], false, true);
                result = arr;
            }
        } else {
            arr = (byte[]) system.fpc_setlength_dynarr_generic(arr, new byte[length], false, true);
            result = arr;
        }
        return result;
    }

    public final void releaseArray(Object arr) {
        int length;
        TElArrayPool pool;
        length = Array.getLength(arr);
        // Arrays outside the pooled range, or with no matching pool, are just dropped and left to
        // the garbage collector.
        if (length >= FMin && length <= FMax) {
            pool = (TElArrayPool) FArrayPools.get(TElArrayPool.getKey(arr.getClass(), length));
            if (pool != null) {
                pool.put(arr);
                // Adding the length and comparing happen in one atomic step; passing FLimit
                // triggers a full cleanup.
                if (FLimit < FPoolsSize.addAndGet(length))
                    cleanup();
            }
        }
    }

    public final void cleanup() {
        int size;

        size = 0;

        // The counter is rebuilt from the pools' own sizes after trimming, which brings back into
        // line any drift caused by the per-call additions and subtractions.
        for (Iterator iterator = FArrayPools.iterator(); iterator.hasNext(); ){
            TElArrayPool pool = (TElArrayPool) iterator.next();
            pool.cleanup();
            size += pool.getSize();
        }
        FPoolsSize.set(size);
        for (Iterator iterator = FObjectPools.values().iterator(); iterator.hasNext(); ){
            ((TElObjectPool)iterator.next()).cleanup();
        }
    }

    public final void release() {
        // Empties every array pool, object pool and cache, and resets the pooled total to 0; pool
        // and cache objects themselves stay registered.
        for (Iterator iterator = FArrayPools.iterator(); iterator.hasNext(); ){
            ((TElArrayPool)iterator.next()).release();
        }
        FPoolsSize.set(0);
        for (Iterator iterator = FObjectPools.values().iterator(); iterator.hasNext(); ){
            ((TElObjectPool)iterator.next()).release();
        }
        for (Iterator iterator = FCaches.values().iterator(); iterator.hasNext(); ){
            ((TElCache)iterator.next()).release();
        }
    }

    public int getLimit() {
        return FLimit;
    }

    /**
     * A lower limit takes effect on the next releaseArray, which is the only place the limit is
     * checked.
     */
    public void setLimit(int newLimit) {
        FLimit = newLimit;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
