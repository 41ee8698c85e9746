/*
 * Byte-array pool that keeps one list of free arrays per exact length, from the minimum to the
 * maximum, indexed by length minus the minimum. Arrays handed out are zeroed, returned arrays are
 * added once to the list for their length, and FSize tracks the total bytes held. doCleanup trims
 * the lists using the get and put counters, and doRelease drops everything.
 */
package obnorix.Base;

import java.util.Arrays;

import org.freepascal.rtl.system;

public class TElArr1JBytePool extends TElArrayPool
{
	java.util.ArrayList[] FMap;
	Class FClass;
	
	public TElArr1JBytePool(TElLock lock, int min, int max)
	{
		super(lock, min, max);
		FClass = SBMemoryManager.Arr1JByteClass;
		FMap = (java.util.ArrayList[]) system.fpc_setlength_dynarr_generic(FMap, new java.util.ArrayList[(max - min) + 1], false, true);
	}
	
	public void Destroy()
	{
		super.Destroy();
	}
	
	public Class getNodeClass()
	{
		return FClass;
	}
	
	protected Object doGet()
	{
		throw sneakyThrow(new Exception("not supported"));
	}
	
	protected Object doGet(int size)
	{
		Object result = null;
		byte[] buf = new byte[0];
		// Lengths must lie between FMin and FMax, since size - FMin indexes FMap; with FMin 16, a
		// 20-byte request uses slot 4.
		if ((FMap[size - FMin] == null) || (FMap[size - FMin].size() == 0)) 
		{
			result = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
		}
		else
		{
			// Reuse the most recently pooled array of this size
			int t = FMap[size - FMin].size() - 1;
			result = FMap[size - FMin].get(t);
			FMap[size - FMin].remove(t);
			Arrays.fill((byte[]) result, (byte) 0);
			FSize -= size;
		}
		
		return result;
	}
	
	protected void doPut(Object obj)
	{
		int size = 0;
		size = (obj != null ? ((byte[])obj).length : 0);
		if (FMap[size - FMin] == null) 
		{
			FMap[size - FMin] = new java.util.ArrayList(5);
			FMap[size - FMin].add(obj);
			FSize += size;
		}
		else
		{
			// contains compares array references, so putting the same array twice stores it only
			// once and counts its bytes once.
			if (!(FMap[size - FMin].contains(obj))) 
			{
				FMap[size - FMin].add(obj);
				FSize += size;
			}
			
		}
		
	}
	
	protected void doCleanup()
	{
		int tmpCount = 0;
		long ts = 0;
		long ratio = 0;
		// With no gets or puts since the last cleanup, the lists are left unchanged.
		if ((FGets == 0) && (FPuts == 0)) 
			return;
		
		ratio = Double.doubleToLongBits(Double.longBitsToDouble(FGets) / Double.longBitsToDouble(FPuts));
		ts = java.lang.System.currentTimeMillis() - FLastGet;
		if ((1 <= Double.longBitsToDouble(ratio)) && (FTTL > ts)) 
			return;
		
		tmpCount = (FMap != null ? FMap.length : 0) - 1;
		{
			int __ = tmpCount;
			int t = 0;
			if (t <= __)
			{
				int t__ = t;
				do
				{
					if (FMap[t__] != null) 
					{
						tmpCount = FMap[t__].size();
						if (tmpCount > 0) 
						{
							// When gets keep up with puts, each non-empty list loses only its last
							// array, and only after FTTL has passed since the last get.
							if (1 <= Double.longBitsToDouble(ratio)) 
							{
								if (FTTL <= ts) 
								{
									tmpCount--;
									FMap[t__].remove(tmpCount);
									FSize -= FMin + t__;
								}
								
							}
							else
							{
								// Otherwise each list is cut to its count times the ratio,
								// rounded; with 10 arrays and a ratio of 0.3, 3 stay and FSize
								// falls by 7 times that slot's length.
								int newCount = (int) Math.round(tmpCount * Double.longBitsToDouble(ratio));
								FMap[t__].subList(newCount, tmpCount).clear();
								FSize -= (tmpCount - newCount) * (FMin + t__);
							}
							
						}
						
					}
					
					if (t__ == __)
						break;
					t__++;
				} while (true);
			}
		}
		
		FGets = 0;
		FPuts = 0;
	}
	
	protected void doRelease()
	{
		int t = (FMap != null ? FMap.length : 0) - 1;
		if (t >= 0)
		{
			int t__ = 0;
			do
			{
				if (FMap[t__] != null)
					FMap[t__].clear();
				FMap[t__] = null;
				if (t__ == t)
					break;
				t__++;
			} while (true);
		}
		
		FGets = 0;
		FPuts = 0;
		FSize = 0;
	}
	
	public TElArr1JBytePool()
	{
	}
	
	public TElArr1JBytePool(TElLock lock)
	{
		super(lock);
	}
	
	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
