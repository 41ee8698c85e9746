/*
 * Base for pools that hand out arrays by requested length within a minimum and a maximum; get
 * holds the pool lock around the subclass's doGet and counts each successful get.
 */
package obnorix.Base;

public abstract class TElArrayPool extends TElPool
{
	protected int FMin;
	protected int FMax;
	
	protected abstract Object doGet(int size);
	
	public TElArrayPool(TElLock lock, int min, int max)
	{
		super(lock);
		FMin = min;
		FMax = max;
	}
	
	public TElArrayPool()
	{
	}
	
	public TElArrayPool(TElLock lock)
	{
		super(lock);
	}
	
	public final Object get(int size)
	{
		Object result = null;
		FLock.readLock();
		try
		{
			result = doGet(size);
			FGets++;
		}
		finally
		{
			FLock.done();
		}
		
		return result;
	}
	
	public int getMinLength()
	{
		return FMin;
	}
	
	public int getMaxLength()
	{
		return FMax;
	}
	
	public static int getKey(final Class clazz, int size)
	{
		int result = 0;
		result = -1;
		// Only byte-array classes get a key: 0 for empty, then buckets 1 to 9 up to 92160 bytes,
		// so 300 maps to 3, while 92161 or any other class maps to -1.
		if (clazz.equals((SBMemoryManager.Arr1JByteClass))) 
		{
			if (size == 0) 
				result = 0;
			else if ((size >= 1) && (size <= 128)) 
				result = 1;
			else if ((size >= 129) && (size <= 256)) 
				result = 2;
			else if ((size >= 257) && (size <= 512)) 
				result = 3;
			else if ((size >= 513) && (size <= 1024)) 
				result = 4;
			else if ((size >= 1025) && (size <= 2048)) 
				result = 5;
			else if ((size >= 2049) && (size <= 4096)) 
				result = 6;
			else if ((size >= 4097) && (size <= 10240)) 
				result = 7;
			else if ((size >= 10241) && (size <= 30720)) 
				result = 8;
			else if ((size >= 30721) && (size <= 92160)) 
				result = 9;
			
		}
		
		return result;
	}
}
