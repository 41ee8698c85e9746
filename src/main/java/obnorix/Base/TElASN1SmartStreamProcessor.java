/*
 * Runs ASN.1 parsing against a list of registered tag paths. Each processBuffer or processStream
 * call builds a new TElASN1StreamProcessor, binds its tag events to this object, runs it and frees
 * it in a finally block. On each tag begin, the first path in FPaths whose tagMatches accepts the
 * tag is chosen. The shared known-path handler runs first, if assigned, and then the path's own
 * handler, and both can change one action value. Tags that match no path go to the unknown-path
 * handler and cause an error unless TolerateUnknownPaths is set.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElASN1SmartStreamProcessor extends TSBBaseObject
{
	protected TSBASN1TagPathHandler FOnKnownPath;
	protected TSBASN1TagPathHandler FOnUnknownPath;
	/**
	 * Holds TElASN1TagPath items; each item's FOwned flag decides whether removal or clearing
	 * frees it.
	 */
	protected ArrayList FPaths;
	/**
	 * False at construction and again after reset, so unmatched tags raise an error by default.
	 */
	protected boolean FTolerateUnknownPaths;
	protected Object FUserData;
	/**
	 * The action starts at tpaContinue and is passed through the handlers in turn, so a later
	 * handler sees and may override what an earlier one chose.
	 */
	protected final void handleASN1SPTagBegin(TObject Sender, TElASN1TagInfo Tag, TSBBoolean Result)
	{
		int I;
		TSBASN1TagPathAction TempAction;
		TSBASN1TagPathAction[] ActionRef;
		TElASN1TagInfo TempTag;
		TElASN1TagPath ElectedPath;
		TempAction = TSBASN1TagPathAction.tpaContinue;
		ElectedPath = null;
		// The first match wins, so a path added earlier takes precedence over a later path that
		// also matches the tag.
		for (I = 0; I <= FPaths.getCount() - 1; I ++)
		{
			if (((TElASN1TagPath)(FPaths.getItem(I))).tagMatches(Tag))
			{
				ElectedPath = (TElASN1TagPath)(FPaths.getItem(I));
				break;
			}
		}
		if (ElectedPath != null)
		{
			// A handler is invoked only when its method code is set. The action it leaves becomes
			// the starting action for the path's own handler.
			if (FOnKnownPath.method.code != null)
			{
				TempTag = Tag;
				// the handler's action is passed by reference through a one-element array
				ActionRef = new TSBASN1TagPathAction[] { TempAction };
				FOnKnownPath.invoke(this, ElectedPath, TempTag, ActionRef);
				TempAction = ActionRef[0];
			}
			
			if (ElectedPath.FHandler.method.code != null)
			{
				TempTag = Tag;
				ActionRef = new TSBASN1TagPathAction[] { TempAction };
				ElectedPath.FHandler.invoke(this, ElectedPath, TempTag, ActionRef);
				TempAction = ActionRef[0];
			}
			
		}
		else
		{
			if (FOnUnknownPath.method.code != null)
			{
				TempTag = Tag;
				ActionRef = new TSBASN1TagPathAction[] { TempAction };
				FOnUnknownPath.invoke(this, null, TempTag, ActionRef);
				TempAction = ActionRef[0];
			}
			
			// The unknown-path handler has already run at this point, so it sees the tag even when
			// processing then fails.
			if (!FTolerateUnknownPaths)
			{
				throw new EElASN1PathError(522, "Unknown/disallowed ASN.1 path");
			}
			
		}
		// action ordinal 1 yields true, ordinal 2 terminates, every other action yields false
		if (TempAction.fpcOrdinal() == 1)
		{
			// Result is an out parameter, so the value is deep-copied into it instead of
			// reassigning the reference.
			TSBBoolean.assign(true).fpcDeepCopy(Result);
		}
		else
			if (TempAction.fpcOrdinal() == 2)
			{
				throw new EElASN1Error(523, "Processing terminated");
			}
			else
			{
				TSBBoolean.assign(false).fpcDeepCopy(Result);
			}
	
	}
	
	protected final void handleASN1SPTagData(TObject Sender, TElASN1TagInfo Tag, byte [] Buffer, int StartIndex, int Count, TSBBoolean Result)
	{
	}
	
	protected final void handleASN1SPTagEnd(TObject Sender, TElASN1TagInfo Tag)
	{
	}
	
	protected final TElASN1StreamProcessor createAndSetupStreamProcessor()
	{
		TElASN1StreamProcessor Result;
		try
		{
			Result = new TElASN1StreamProcessor();
			// The handlers are bound by method name and parameter types, so renaming or changing
			// the signature of a handle method breaks this binding.
			Result.setOnTagBegin(new TSBASN1StreamProcessorTagBeginEvent(this, "handleASN1SPTagBegin", new Class[] { TObject.class, TElASN1TagInfo.class, TSBBoolean.class}));
			Result.setOnTagEnd(new TSBASN1StreamProcessorTagEndEvent(this, "handleASN1SPTagEnd", new Class[] { TObject.class, TElASN1TagInfo.class}));
			// Class.forName("[B") gives the byte[] class, matching the Buffer parameter of
			// handleASN1SPTagData.
			Result.setOnTagData(new TSBASN1StreamProcessorTagDataEvent(this, "handleASN1SPTagData", new Class[] { TObject.class, TElASN1TagInfo.class, Class.forName("[B"), int.class, int.class, TSBBoolean.class}));
			return Result;
		}
		catch (Throwable e)
		{
			// Checked exceptions from the reflective lookup propagate unchanged instead of being
			// wrapped.
			throw rethrow(e);
		}
		
	}
	
	public TElASN1SmartStreamProcessor()
	{
		super();
		FOnKnownPath = new TSBASN1TagPathHandler();
		FOnUnknownPath = new TSBASN1TagPathHandler();
		FPaths = new ArrayList();
		FTolerateUnknownPaths = false;
		FUserData = null;
	}
	
	public void Destroy()
	{
		// reset frees the owned paths before the list itself is freed.
		reset();
		{
			Object[] a = new Object[] {FPaths};
			obnorix.Base.SBUtils.freeAndNil(a);
			FPaths = (ArrayList)(a[0]);
		}
		super.Destroy();
	}
	
	public final void reset()
	{
		clearKnownPaths();
		FTolerateUnknownPaths = false;
	}
	
	/**
	 * This overload passes MaySkipContent as true, while the two-argument processStream passes
	 * false.
	 */
	public final int processBuffer(byte [] Buffer, int StartIndex, int Count)
	{
		int Result = 0;
		TElASN1StreamProcessor sp;
		sp = createAndSetupStreamProcessor();
		try
		{
			Result = sp.processBuffer(Buffer, StartIndex, Count, true);
		}
		finally
		{
			{
				// The processor is freed even when a handler or the terminate action throws.
				Object[] a = new Object[] {sp};
				obnorix.Base.SBUtils.freeAndNil(a);
				sp = (TElASN1StreamProcessor)(a[0]);
			}
		}
		return Result;
	}
	
	public final int processBuffer(byte [] Buffer, int StartIndex, int Count, boolean MaySkipContent)
	{
		int Result = 0;
		TElASN1StreamProcessor sp;
		sp = createAndSetupStreamProcessor();
		try
		{
			Result = sp.processBuffer(Buffer, StartIndex, Count, MaySkipContent);
		}
		finally
		{
			{
				Object[] a = new Object[] {sp};
				obnorix.Base.SBUtils.freeAndNil(a);
				sp = (TElASN1StreamProcessor)(a[0]);
			}
		}
		return Result;
	}
	
	public final long processStream(TElStream Stream, long Count)
	{
		return processStream(Stream, Count, false);
	}
	
	public final long processStream(TElStream Stream, long Count, boolean MaySkipContent)
	{
		long Result = 0;
		TElASN1StreamProcessor sp;
		sp = createAndSetupStreamProcessor();
		try
		{
			Result = sp.processStream(Stream, Count, true, MaySkipContent);
		}
		finally
		{
			{
				Object[] a = new Object[] {sp};
				obnorix.Base.SBUtils.freeAndNil(a);
				sp = (TElASN1StreamProcessor)(a[0]);
			}
		}
		return Result;
	}
	
	/**
	 * When CopyPath is false, the caller's path is stored and Owned decides whether this object
	 * frees it later. When CopyPath is true, a copy is stored and always marked owned. The return
	 * value is the index in FPaths.
	 */
	public final int addKnownPath(TElASN1TagPath Path, TSBASN1TagPathHandler Handler, boolean Owned, boolean CopyPath)
	{
		int Result = 0;
		TSBASN1TagPathHandler H;
		TElASN1TagPath PathCopy;
		H = new TSBASN1TagPathHandler();
		Handler.fpcDeepCopy(H);
		if (!CopyPath)
		{
			Path.FOwned = Owned;
		}
		else
		{
			PathCopy = new TElASN1TagPath();
			PathCopy.assign(Path);
			PathCopy.FOwned = true;
			Path = PathCopy;
		}
		
		H.fpcDeepCopy(Path.FHandler);
		Result = FPaths.add_2(Path);
		return Result;
	}
	
	public final int addKnownPath(String Path, TSBASN1TagPathHandler Handler)
	{
		int Result = 0;
		TElASN1TagPath p;
		TSBASN1TagPathHandler H;
		H = new TSBASN1TagPathHandler();
		Handler.fpcDeepCopy(H);
		p = new TElASN1TagPath();
		p.initFromString(Path);
		H.fpcDeepCopy(p.FHandler);
		p.FOwned = true;
		Result = FPaths.add_2(p);
		return Result;
	}
	
	/**
	 * The path gets a new, empty handler, so only FOnKnownPath can act on tags that match it.
	 */
	public final int addKnownPath(String Path)
	{
		int Result = 0;
		TElASN1TagPath p;
		TSBASN1TagPathHandler H;
		p = new TElASN1TagPath();
		p.initFromString(Path);
		H = new TSBASN1TagPathHandler();
		H.fpcDeepCopy(p.FHandler);
		p.FOwned = true;
		Result = FPaths.add_2(p);
		return Result;
	}
	
	public final void removeKnownPath(int Index)
	{
		TElASN1TagPath p;
		p = (TElASN1TagPath)FPaths.getItem(Index);
		// Removing shifts every later path down by one index.
		FPaths.removeAt(Index);
		if (p.FOwned)
		{
			{
				Object[] a = new Object[] {p};
				obnorix.Base.SBUtils.freeAndNil(a);
				p = (TElASN1TagPath)(a[0]);
			}
		}
		
	}
	
	public final void clearKnownPaths()
	{
		// Unowned paths are left for the caller to free; the list is emptied either way.
		for (int i = 0; i <= FPaths.getCount() - 1; i ++)
		{
			TElASN1TagPath item = (TElASN1TagPath)(FPaths.getItem(i));
			if (item.FOwned)
			{
				{
					Object[] a = new Object[] {item};
					obnorix.Base.SBUtils.freeAndNil(a);
					item = (TElASN1TagPath)(a[0]);
				}
			}
			
		}
		FPaths.clear();
	}
	
	protected final TElASN1TagPath getPath(int Index)
	{
		return ((TElASN1TagPath)(FPaths.getItem(Index)));
	}
	
	public final int getPathCount()
	{
		return FPaths.getCount();
	}
	
	/**
	 * Getters return copies and setters copy into the fields, so changing a passed or returned
	 * handler later does not affect this object.
	 */
	public TSBASN1TagPathHandler getOnKnownPath()
	{
		TSBASN1TagPathHandler tempVar = new TSBASN1TagPathHandler();
		FOnKnownPath.fpcDeepCopy(tempVar);
		return tempVar;
	}
	
	public void setOnKnownPath(TSBASN1TagPathHandler value)
	{
		value.fpcDeepCopy(FOnKnownPath);
	}
	
	public TSBASN1TagPathHandler getOnUnknownPath()
	{
		TSBASN1TagPathHandler tempVar = new TSBASN1TagPathHandler();
		FOnUnknownPath.fpcDeepCopy(tempVar);
		return tempVar;
	}
	
	public void setOnUnknownPath(TSBASN1TagPathHandler value)
	{
		value.fpcDeepCopy(FOnUnknownPath);
	}
	
	public final TElASN1TagPath getPaths(int Index)
	{
		return getPath(Index);
	}
	
	public boolean getTolerateUnknownPaths()
	{
		return FTolerateUnknownPaths;
	}
	
	public void setTolerateUnknownPaths(boolean value)
	{
		FTolerateUnknownPaths = value;
	}
	
	public Object getUserData()
	{
		return FUserData;
	}
	
	public void setUserData(Object value)
	{
		FUserData = value;
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// rethrows any throwable, checked ones included, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Type erasure makes this cast unchecked at run time, so the original throwable
		// propagates. The RuntimeException return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
