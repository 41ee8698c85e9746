/*
 * Wraps a parsed request tree and turns it into a list of single-server requests. The constructor
 * rejects a null root, and beginProcess then dispatches on the root node's lower-cased name. A
 * state collection is unpacked into one request per state; a single state is handled only when its
 * Type is "standard". Each request joins FRequests only after its own beginProcess returns. The
 * parameter, signing-certificate and requested-certificate getters read the first request, or fall
 * back to an empty placeholder or rcoNone.
 */
package obnorix.DC;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncStateCollection;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDCServerRequest extends TSBBaseObject
{
	/**
	 * Holds TElDCSingleServerRequest items; clear and Destroy free each one.
	 */
	protected ArrayList FRequests;
	protected TElDCNode FReqRoot;
	/**
	 * Returned by getParameters and getSigningCertInfo while the list is empty, so those getters
	 * do not return null in that case.
	 */
	protected TElRelativeDistinguishedName FDummyParams;
	protected TElDCStandardServer FOwner;

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected final TElDCSingleServerRequest getRequest(int index) 
	{
		TElDCSingleServerRequest result;
		result = (TElDCSingleServerRequest)FRequests.getItem(index);
		return result;
	}

	/**
	 * Accepts only a node named "obnorixasyncstate" whose Type reads "standard", compared
	 * case-insensitively.
	 */
	protected final void beginProcessState(TElDCNode state) 
	{
		// Debug output is written only when a dumper is installed and its level ordinal is
		// nonzero; the null test here guards only the logging.
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (state != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerRequest", "BeginProcessState", "Root Name: " + state.getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerRequest", "BeginProcessState", "Root Value: " + state.getValue());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerRequest", "BeginProcessState", "Root NodeCount: " + SBStrUtils.intToStr(state.getNodeCount()));
				}
			}
		}

		if (SBStrUtils.compareStr(SBStrUtils.lowerCase(state.getName()), "obnorixasyncstate") != 0)
			throw new EElDCServerError("Unsupported state type");

		if (SBStrUtils.compareStr(SBStrUtils.lowerCase(state.readString("Type", "", false)), "standard") != 0)
			throw new EElDCServerError("Unsupported state type");

		TElDCSingleServerRequest request = new TElDCSingleServerRequest(FOwner);
		try
		{
			request.beginProcess(state);
			FRequests.add_2(request);
		}
		catch (Throwable e)
		{
			// the request is kept by FRequests only on success
			Object[] os = {request};
			// Only the failed request is freed before the exception propagates to the caller.
			SBUtils.freeAndNil(os);
			throw e;
		}
	} // BeginProcessState
	
	/**
	 * Requires a root named "obnorixasyncstatecollection" (case-insensitive) and starts one
	 * request per contained state, in collection order.
	 */
	protected final void beginProcessStates(TElDCNode AStateCollection)
	{
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (AStateCollection != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerRequest", "BeginProcessStates", "Root Name: " + AStateCollection.getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerRequest", "BeginProcessStates", "Root Value: " + AStateCollection.getValue());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerRequest", "BeginProcessStates", "Root NodeCount: " + SBStrUtils.intToStr(AStateCollection.getNodeCount()));
				}
			}
		}
		
		if (SBStrUtils.compareStr(SBStrUtils.lowerCase(AStateCollection.getName()), "obnorixasyncstatecollection") != 0)
			throw new EElDCServerError("Unsupported state type");

		// The temporary collection is freed in the finally block whether loading and processing
		// succeed or fail.
		TElDCAsyncStateCollection sc = new TElDCAsyncStateCollection(true);
		try
		{
			sc.loadFromNode(AStateCollection);

			// An empty collection adds nothing and returns normally. If the second of three states
			// fails, the first request stays in FRequests, the second is freed, and the third is
			// never started.
			for (int i = 0; i <= sc.getCount() - 1; i++)
			{
				TElDCSingleServerRequest request = new TElDCSingleServerRequest(FOwner);
				try
				{
					request.beginProcess(sc.getStates(i), true);
					FRequests.add_2(request);
				}
				catch (Throwable e)
				{
					Object[] os = {request};
					SBUtils.freeAndNil(os);
					throw e;
				}
			}
		}
		finally
		{
			Object[] os = {sc};
			SBUtils.freeAndNil(os);
		}
	} // BeginProcessStates

	/**
	 * FRequests is created before the null check, so a null root throws only after the list
	 * exists; the owner is stored without a check.
	 */
	public TElDCServerRequest(TElDCStandardServer AOwner, TElDCNode AReqRoot) 
	{
		super();
		FRequests = new ArrayList();
		if (AReqRoot == null)
			throw new EElDCServerError("Invalid request");

		FReqRoot = AReqRoot;
		FDummyParams = new TElRelativeDistinguishedName();
		FOwner = AOwner;
	}

	/**
	 * Sets no fields, so FRequests, FReqRoot, FDummyParams and FOwner stay null.
	 */
	public TElDCServerRequest()
	{
	}

	@Override
	public void Destroy() 
	{
		// clear must run before FRequests is freed, because it reaches the items through that
		// list; each write-back stores what freeAndNil left in the array.
		clear();
		Object[] os = {FRequests};
		SBUtils.freeAndNil(os);
		FRequests = (ArrayList)os[0];
		Object[] os1 = {FDummyParams};
		SBUtils.freeAndNil(os1);
		FDummyParams = (TElRelativeDistinguishedName)os1[0];
		Object[] os2 = {FReqRoot};
		SBUtils.freeAndNil(os2);
		FReqRoot = (TElDCNode)os2[0];
		super.Destroy();
	} // Destroy

	/**
	 * A single state whose Type is not "standard" starts nothing and throws nothing, so
	 * getRequestCount stays 0; a root with any other name throws.
	 */
	public final void beginProcess()
	{
		String rootName = SBStrUtils.lowerCase(FReqRoot.getName());
		if (SBStrUtils.compareStr(rootName, "obnorixasyncstatecollection") == 0)
		{
			beginProcessStates(FReqRoot);
		}
		else if (SBStrUtils.compareStr(rootName, "obnorixasyncstate") == 0)
		{
			if (SBStrUtils.compareStr(SBStrUtils.lowerCase(FReqRoot.readString("Type", "", false)), "standard") == 0)
				beginProcessState(FReqRoot);
		}
		else
			throw new EElDCServerError("Unsupported state type");
	} // BeginProcess

	public final void clear() 
	{
		// With i starting at 0, fin equals last; an empty list gives fin = -1 and no iterations.
		// Clearing afterwards keeps freed objects out of the list.
		for (int i = 0, last = FRequests.getCount() - 1, fin = last + i; i <= fin; i++)
			((TElDCSingleServerRequest)FRequests.getItem(i)).Free();

		FRequests.clear();
	}

	public final TElDCSingleServerRequest getRequests(int Index)
	{
		return getRequest(Index);
	}

	public final int getRequestCount()
	{
		return FRequests.getCount();
	}

	/**
	 * This getter and the two below answer from request 0 only; with two requests, the second
	 * request's values are never reported here.
	 */
	public final TElRelativeDistinguishedName getParameters()
	{
		if (FRequests.getCount() <= 0)
			return FDummyParams;
		else
			return ((TElDCSingleServerRequest)FRequests.getItem(0)).getParameters();
	}

	public final TElRelativeDistinguishedName getSigningCertInfo()
	{
		if (FRequests.getCount() <= 0)
			return FDummyParams;
		else
			return ((TElDCSingleServerRequest)FRequests.getItem(0)).getSigningCertInfo();
	}

	public final TSBDCRequestedCertificatesOption getRequestedCertificates()
	{
		if (FRequests.getCount() <= 0)
			return TSBDCRequestedCertificatesOption.rcoNone;
		else
			return ((TElDCSingleServerRequest)FRequests.getItem(0)).getRequestedCertificates();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
