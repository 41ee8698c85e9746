/*
 * Recycles instances of one class. doGet hands out the most recently returned object, or creates a
 * new one by reflection, and doPut takes objects back without duplicates. doCleanup trims the free
 * list by the ratio of gets to puts counted in FGets and FPuts.
 */
package obnorix.Base;

//class TElObjectPool
public class TElObjectPool extends TElPool
{
	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	protected java.util.ArrayList FList;
	protected Class FClass;

	public TElObjectPool(TElLock ALock, Class AClass)
	
	{
		super(ALock);
		FList = new java.util.ArrayList();
		FClass = AClass;
		
	}

//destructor  Destroy; override;
	public void Destroy()
	{
		super.Destroy();
	}

//function  doGet: ObjectPointer; override;
	protected Object doGet() throws IllegalAccessException, InstantiationException
	{
		Object result = null;
		int c;
		c = FList.size();
		// The list works as a stack, taken from its end. newInstance needs an accessible
		// no-argument constructor on FClass.
		if (c <= 0)
		{
		Object tmp = FClass.newInstance();	result = tmp;
		}
		else
		{
		Object tmp = FList.get(c - 1);	result = tmp;
		FList.remove(c - 1);
		}
		return result;
	}

//procedure  doPut(  instance: ObjectPointer); override;
	protected void doPut(Object Obj)
	{
		// contains compares with equals, so an object equal to one already pooled is not added
		// again.
		if (!FList.contains(Obj))
			FList.add(Obj);
	}

//procedure  doCleanup; override;
	protected void doCleanup()
	{
		if ((FGets == 0) && (FPuts == 0))
			return;
		// With 2 gets and 4 puts, R is 0.5. Six pooled objects then give ToDel 3, so entries 3 to
		// 5 are dropped and 3 remain. Gets with no puts make R infinite, and the method returns.
		// Puts with no gets make R 0 and empty the list. The counters are reset only when the list
		// was not empty.
		double R = ((double)FGets) / ((double)FPuts);
		if (1 <= R)
			return;
		int c = FList.size();
		if (c > 0)
		{
			int ToDel = (int)(Math.round(R * c));
			FList.subList(ToDel, c).clear();
			FGets = 0;
			FPuts = 0;
		}
	}

//procedure  doRelease; override;
	protected void doRelease()
	{
		FList.clear();
		FGets = 0;
		FPuts = 0;
		FSize = 0;
	}

  public  TElObjectPool()
	
	{
		super();
	}

  public  TElObjectPool(TElLock ALock)
	
	{
		super(ALock);
	}

	public Class getNodeClass()
	{
		return FClass;
	}

}
