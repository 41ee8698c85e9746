/*
 * Holds a requirement type string and a list of handler objects that it owns. Handlers are read by
 * index. Destroy clears each slot, frees each handler, frees the list and then releases the type
 * string.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFRequirement extends TObject
{
	protected ArrayList FReqHandlers;
	protected String FReqType;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public void Destroy()
	{
		int i;
		TElPDFRequirementHandler h;
		
		for (i = 0; i <= FReqHandlers.getCount() - 1; i++)
		{
			h = (TElPDFRequirementHandler)FReqHandlers.getItem(i);
			// The slot is set to null before the handler is freed, so the list never keeps a
			// reference to a destroyed handler while teardown goes on.
			FReqHandlers.setItem(i, null);
			Object[] handler = {h};
			SBUtils.freeAndNil(handler);
			h = (TElPDFRequirementHandler) handler[0];
		}
		
		Object[] handlers = {FReqHandlers};
		SBUtils.freeAndNil(handlers);
		FReqHandlers = (ArrayList) handlers[0];
		// The string goes through a one-element array so releaseString can clear it, and the
		// result is stored back in the field.
		String[] reqType = new String[1];
		system.fpc_initialize_array_unicodestring(reqType, 0);
		reqType[0] = FReqType;
		SBUtils.releaseString(reqType);
		FReqType = reqType[0];
		
		super.Destroy();
	}
	
	protected final int getReqHandlerCount()
	{
		return FReqHandlers.getCount();
	}
	
	public final TElPDFRequirementHandler getReqHandler(int Index)
	{
		return (TElPDFRequirementHandler)FReqHandlers.getItem(Index);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	public final int getHandlerCount()
	{
		return getReqHandlerCount();

	}
	public String getRequirementType()
	{
		return FReqType;
	}
	
	public TElPDFRequirement()
	{
		FReqHandlers = new ArrayList();
		FReqType = SBStrUtils.EmptyString;
	}
}
