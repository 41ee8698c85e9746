/*
 * Keeps an ordered list of key materials behind a shared reader/writer resource. add and remove
 * take the write side and getKey the read side, each released in a finally block. When FCloneKeys
 * is true (the default), add stores a clone and Destroy frees the stored entries. When it is
 * false, the caller's objects are stored and Destroy only takes them out of the list.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElKeyMaterialStorage extends TSBBaseObject
{
	protected TElSharedResource FSharedResource;
	protected TSBObjectList FKeyList;
	protected boolean FCloneKeys;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public  TElKeyMaterialStorage(TSBBaseObject AOwner) {
  
   // AOwner is not stored; both constructors set up identical state.
   super();  FSharedResource = new TElSharedResource();FKeyList = new TSBObjectList();FCloneKeys = true;
}

public  TElKeyMaterialStorage() {
  
   super();  FSharedResource = new TElSharedResource();FKeyList = new TSBObjectList();FCloneKeys = true;
}

public void Destroy()
{
	TObject K;
	while (FKeyList.getCount() > 0)
	{
		K = (TObject)FKeyList.getItem(0);
		// Takes the first entry out of the list, then frees it only when the storage made it as a
		// clone.
		FKeyList.extract((TObject)FKeyList.getItem(0));
		if (FCloneKeys)
		{
			Object[] __tmpObject = { K };
			SBUtils.freeAndNil(__tmpObject);
			K = (TObject)__tmpObject[0];
		}
	}
	Object[] __tmpFKeyList = { FKeyList };
	SBUtils.freeAndNil(__tmpFKeyList);
	FKeyList = (TSBObjectList)__tmpFKeyList[0];
	Object[] __tmpFSharedResource = { FSharedResource };
	SBUtils.freeAndNil(__tmpFSharedResource);
	FSharedResource = (TElSharedResource)__tmpFSharedResource[0];
	super.Destroy();
}

/**
 * Removes from the last index down, so each call hits a valid index until the list is empty.
 */
public final void clear()
{
	while (getCount() > 0) remove((getCount()-1));
}

public final void importFrom(TElKeyMaterialStorage ASource)
{
	int I;
	I = (ASource.getCount()-1);
	if (I >= 0)
		{ int I__ = -1;
		do
		{
			I__ = I__+ 1;
			add(ASource.getKeys(I__));
		} while (!(I__ >= I));
		}
}

public final void add(TElKeyMaterial AKeyMaterial)
{
	// A null key is ignored and the lock is not taken.
	if (AKeyMaterial != null)
	{
		FSharedResource.waitToWrite();
		try
		{
			if (!FCloneKeys) FKeyList.add_2(AKeyMaterial);
			else FKeyList.add_2(((TElKeyMaterial)AKeyMaterial.clone()));
		}
		finally
		{
			FSharedResource.done();
		}
	}
}

public final void remove(int Index)
{
	TElKeyMaterial K;
	FSharedResource.waitToWrite();
	try
	{
		// Indexes at or beyond the count leave the list unchanged.
		if (FKeyList.getCount() > Index)
		{
			K = (TElKeyMaterial)FKeyList.getItem(Index);
			FKeyList.removeAt(Index);
		}
	}
	finally
	{
		FSharedResource.done();
	}
}

public final TElKeyMaterial getKey(int Index)
{
	TElKeyMaterial Result = null;
	FSharedResource.waitToRead();
	try
	{
		// Returns null rather than failing for negative or too-large indexes.
		if (Index < 0) Result = null;
		else if (FKeyList.getCount() > Index) Result = (TElKeyMaterial)FKeyList.getItem(Index);
		else Result = null;
	}
	finally
	{
		FSharedResource.done();
	}
	return Result;
}

public final int getCount()
{
	int Result = 0;
	Result = FKeyList.getCount();
	return Result;
}

public static void fpc_init_typed_consts_helper()
{
}

public boolean getCloneKeys()
{
	return FCloneKeys;
}

public TSBObjectList getKeyList()
{
	return FKeyList;
}

public final TElKeyMaterial getKeys(int Index)
{
	return getKey(Index);
}

public void setCloneKeys(boolean Value)
{
	FCloneKeys = Value;
}

}
