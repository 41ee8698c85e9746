/*
 * Holds one resource path from an If header with its ordered condition states, which it owns and
 * frees in Destroy. States are added only through the protected add, called by
 * TElWebDAVIfHeader.process in the same package. getCount and getStatesCount return the same
 * number.
 */
package obnorix.DAVServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebDAVIfResource extends org.freepascal.rtl.TObject 
{
	protected String FURI;
	protected ArrayList FList;
	
	protected final void add(TElWebDAVIfState State)
	{
		FList.add_2(State);
	}

	public final TElWebDAVIfState getStateByIndex(int Index)
	{
		return (TElWebDAVIfState)FList.getItem(Index);
	}
	
	public final int getCount()
	{
		return getStatesCount();
	}
	
	public final int getStatesCount()
	{
		return FList.getCount();
	}
	
	public String getURI()
	{
		return FURI;
	}

	public TElWebDAVIfResource()
	{
		super();
	}

	public TElWebDAVIfResource(String URI)
	{
		super();
		FURI = URI;
		FList = new ArrayList();
	}
	
	@Override
	public void Destroy()
	{
		TElWebDAVIfState CurrectItem;
		for (int ii = 0; ii <= FList.getCount() - 1; ii++)
		{
			CurrectItem = (TElWebDAVIfState)FList.getItem(ii);
			Object[] os = {CurrectItem};
			SBUtils.freeAndNil(os);
		}
		Object[] os = {FList};
		SBUtils.freeAndNil(os);
		FList = (ArrayList)os[0];
		super.Destroy();
	}
}
