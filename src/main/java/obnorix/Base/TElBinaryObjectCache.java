/*
 * Cache built on TElCache that is keyed by byte arrays: each key arrives as a byte[] and is
 * wrapped in a TElBinaryCacheKey, so the HashMap matches keys by content rather than by identity.
 */
package obnorix.Base;

import java.util.HashMap;

public class TElBinaryObjectCache extends TElCache
{
	protected HashMap FMap;
	protected Class FClass;

	public void Destroy()
	{
		super.Destroy();
	}

	protected java.lang.Object doGet(java.lang.Object Key)
	{
		java.lang.Object result = null;
		TElBinaryCacheKey Key1 = null;
		// A temporary key is enough for the lookup, because HashMap matches through equals and
		// hashCode; it is freed once the lookup is done.
		Key1 = new TElBinaryCacheKey((byte[])Key);
		result = FMap.get(Key1);
		Key1.Free();
		return result;
	}

	protected void doPut(java.lang.Object Key, java.lang.Object Data)
	{
		TElBinaryCacheKey CacheKey = null;
		CacheKey = new TElBinaryCacheKey((byte[])Key);
		FMap.put(CacheKey, Data);
	}

	protected boolean doIsCached(java.lang.Object Data)
	{
		// containsValue walks every entry, so this check costs more as the cache grows.
		return FMap.containsValue(Data);
	}

	protected void doRelease()
	{
		FMap.clear();
	}

	public TElBinaryObjectCache(TElLock aLock, Class aClass)
	{
		// Only this constructor creates FMap and sets FClass.
		super(aLock);
		this.FMap = new HashMap();
		this.FClass = aClass;
	}

	public TElBinaryObjectCache()
	{
	}

	public TElBinaryObjectCache(TElLock aLock)
	{
		super(aLock);
	}

	public static void fpc_init_typed_consts_helper()
	{
	
	}

	public Class getNodeClass()
	{
		return FClass;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
