/*
 * Keeps an ordered list of OCSP responses that it owns. The add that takes an argument stores a
 * copy made by assign, while remove, clear and Destroy free the stored objects. indexOf and purify
 * both use equalsTo, so they agree on what counts as the same response. Destroy calls clear before
 * freeing the list, so each stored response is freed first.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

//class TElOCSPResponseStorage
public class TElOCSPResponseStorage extends TObject
{
	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	ArrayList FList = new ArrayList();

	public TElOCSPResponseStorage()
	
	{
		super();
		
	}

//destructor  Destroy; override;
	public void Destroy()
	{
		clear();
Object[] tmp = new Object[1];
tmp[0] = FList;
SBUtils.freeAndNil(tmp);
FList = (ArrayList)(tmp)[0];
		super.Destroy();
	}

//function  Add( response: TElOCSPResponse): integer; overload;
	public final int add(TElOCSPResponse Response)
	{
		int result = 0;
		// A fresh object receives the caller's data, so the caller keeps its own Response object
		// and may free it.
		TElOCSPResponse copy = new TElOCSPResponse();

		copy.assign(Response);
		result = FList.add_2(copy);
		return result;
	}

//function  Add: int; overload;
	public final int add()
	{
		int result = 0;
		result = FList.add_2(new TElOCSPResponse());
		return result;
	}

//procedure  Remove( index: int);
	public final void remove( int index)
	{
// The item is taken out before removeAt so it can still be freed once it is no longer in the list.
Object[] tmp = new Object[1];
tmp[0] = ((TElOCSPResponse)FList.getItem(index));
		FList.removeAt(index);
		SBUtils.freeAndNil(tmp);
	}

//function  IndexOf( response: TElOCSPResponse): int;
	public final int indexOf(TElOCSPResponse Response)
	{
		int result = 0;
		int last = FList.getCount()-1;
		int I = 0;
		if (last >= I)
				do {
			if (((TElOCSPResponse)FList.getItem(I)).equalsTo(Response))
				return I;
		}
		while(I++ != last);
		result = -1;
		return result;
	}

//procedure  Clear;
	public final void clear()
	{
		try {
			int last = FList.getCount()-1;
			int I = 0;
			if (last >= I)
				do {
				TElOCSPResponse tempObj = null;
				Object[] tmp = new Object[1];
				tmp[0] = ((TElOCSPResponse)FList.getItem(I));
				SBUtils.freeAndNil(tmp);
				tempObj = (TElOCSPResponse) tmp[0];
			}
			while(I++ != last);
			}
		finally

		{
			// Emptying the list in finally means freed objects are not left in it, even if freeing
			// one of them throws.
			FList.clear();
		}
	}

//procedure  Purify;
	public final void purify()
	{
		// Keeps the first of each group of equal responses. j is not advanced after remove because
		// the next item shifts into position j. For example, [A, B, A, A] becomes [A, B].
		int i, j;
		for (i = 0; getCount()-1 > i; i++)
		{
			j = i + 1;
			while (getCount() > j)
			{
			if (getResponse(j).equalsTo(getResponse(i)))
				remove(j);
			else
				j += 1;}
		}
	}

//procedure  exportTo( Storage: TElOCSPResponseStorage);
	public final void exportTo(TElOCSPResponseStorage Storage)
	{
		int last = FList.getCount()-1;
		int I = 0;
		if (last >= I)
				do {
			// add copies each response, so Storage gets its own copies and this storage is left
			// unchanged.
			Storage.add(getResponse(I));
		}
		while(I++ != last);
	}

//property Response[index:  integer]: TElOCSPResponse  read getResponse;
	public final TElOCSPResponse getResponse( int index)
	{
		return (TElOCSPResponse)FList.getItem(index);
	}

//property Count: int  read getCount;
	public final int getCount()
	{
		return FList.getCount();
	}

}
