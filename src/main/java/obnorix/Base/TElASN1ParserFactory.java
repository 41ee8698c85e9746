package obnorix.Base;

/**
 * A factory for creating and recycling ASN.1 parsers.
 * <p> 
 * The methods of this class are thread-safe in the sense that it is safe to call them from 
 * several threads using the same factory object. Parser objects allocated, however, are not. Two
 * threads may request a parser simultaneously; however, they are different parsers. No thread 
 * should use parser objects obtained by another thread.
 *
 */

public class TElASN1ParserFactory extends TSBBaseObject
{
    protected TElSharedResource FCS;
    protected ArrayList FList;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElASN1ParserFactory()
	{
		super();
		FCS = new TElSharedResource();
		FList = new ArrayList();
	}
	
	@Override
	public void Destroy()
	{
		clear(false);
        { final Object[] _input = { FCS }; SBUtils.freeAndNil(_input); FCS = (TElSharedResource) _input[0]; }
        { final Object[] _input = { FList }; SBUtils.freeAndNil(_input); FList = (ArrayList) _input[0]; }
        super.Destroy();
	}
	
	/**
	Look for and return a free parser object.
	  This method looks for a free parser object in the pool. If a free item is not found,
	  a new object is allocated.
	*/
	public final TElASN1Parser getASN1Parser()
	{
		TElASN1Parser Result;
		// Searching and marking a parser busy happen under one write lock, so two threads never
		// get the same pooled parser.
		FCS.waitToWrite();
		try
		{
			{
				int low = 0, high = 0;
				low = 0;
				high = (FList.getCount()- 1);
				if (low <= high)
				{
					int i = -1;
					do
					{
						i++;
						// The first free parser of any type is reused.
						if (!((TElASN1Parser)(FList.getItem(i))).FBusy){
							Result = ((TElASN1Parser)(FList.getItem(i)));
							Result.FBusy = true;
							return Result;					
						}					
					}
					while (!(high <= i));
				}
			}
			// No free parser found: a new one is created, marked busy and added to the pool.
			Result = null;
			if (Result == null)
			{
				Result = new TElASN1Parser() ;
				Result.FBusy = true;
				FList.add_2(Result);
			}
			return Result;
		}
		finally
		{
			FCS.done();
		}
	}
	
	 /**
	  * Look for and return a parser object of a given type.
	  * This method looks for a free parser object in the pool. If a free item is not found,
	  * a new object of the given type is allocated.
	  */
	public final TElASN1Parser getASN1Parser(Class<? extends TElASN1Parser> AParserType)
	{
		TElASN1Parser Result;
		FCS.waitToWrite();
		try
		{
			{
				int low = 0, high = 0;
				low = 0;
				high = (FList.getCount()- 1);
				if (low <= high)
				{
					int i = -1;
					do
					{
						i++;
						if (!((TElASN1Parser)(FList.getItem(i))).FBusy)
							if (AParserType.isInstance(((TElASN1Parser)(FList.getItem(i)))))
							{
								Result = ((TElASN1Parser)(FList.getItem(i)));
								Result.FBusy = true;
								return Result;
							}
					}
					while (!(high <= i));
				}
			}
			Result = null;
			if (Result == null)
			{
				Result = TElASN1Parser.createInstance(AParserType);
				Result.FBusy = true;
				FList.add_2(Result);
			}
			return Result;
		}
		finally
		{
			FCS.done();
		}
	}
	
	/**
	 * Release an ASN.1 parser object.
	 * This method releases an ASN.1 parser object and returns it to the pool for later use.
	 * @param Value The object to release.
	 */
	public final void releaseASN1Parser(TElASN1Parser[] Value)
	{
		// Null or not-busy parsers are ignored, so releasing twice does nothing.
		if ((Value[0] != null) && Value[0].FBusy)
		{
			FCS.waitToWrite();
			TElASN1Parser x;
			boolean found;
			found = false;
			try
			{
				{
					int low = 0, high = 0;
					low = 0;
					high = (FList.getCount()- 1);
					if (low <= high)
					{
						int i = -1;
						do
						{
							i++;
							if (FList.getItem(i) == Value[0])
							{
								x = ((TElASN1Parser)(FList.getItem(i)));
								// The parser is reset before being marked free, so the next caller
								// gets a clean one.
								x.reset();
								x.FBusy = false;
								found = true;
								break;
							}
						}
						while (!(high <= i));
					}
				}
			} 
			finally
			{
				FCS.done();
			}
			// Throws outside the lock, after it has been released.
			if (!found)
				throw new EElASN1Error(520, "Object not found in the pool");
			// The caller's reference is cleared so the released parser is not used again.
			Value[0] = null;
		}
	}
	
	public final void clear(boolean freeAll)
	{
		FCS.waitToWrite();
		try
		{
			{
				int low = 0, high = 0;
				low = 0;
				high = (FList.getCount()- 1);
				if (low <= high)
				{
					int i = -1;
					TElASN1Parser obj;
					do
					{
						i++;
						obj = ((TElASN1Parser)(FList.getItem(i)));
						// Busy parsers are freed only when freeAll is set.
						if ((!obj.FBusy) || freeAll)
						{ final Object[] _input = { obj }; SBUtils.freeAndNil(_input); obj = (TElASN1Parser) _input[0]; }
					}
					while (!(high <= i));
				}
			}
		}
		finally
		{
			try
			{
				// The list is always emptied, even if freeing an item throws; busy parsers left
				// unfreed are dropped from the pool.
				FList.clear();
			}
			finally
			{
				FCS.done();
			}
		}		
	}

	public static void fpc_init_typed_consts_helper() {

	}
	
}
