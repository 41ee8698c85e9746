package obnorix.DC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDCOperation;

/**
 * Base of the handlers that a TElDCStandardServer asks, in turn, to take an operation request. A
 * handler says which operations (and operation IDs, from FAcceptedOperationIDs) it supports and
 * turns a supported request into its reply message.
 */
public abstract class TElDCOperationHandler extends TSBBaseObject
{
	protected TElStringList FAcceptedOperationIDs = new TElStringList();

	static {
		fpc_init_typed_consts_helper();
	}

	public TElDCOperationHandler()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		// Passed through a one-element array so freeAndNil can replace the reference; copying
		// os[0] back keeps the field in step.
		Object[] os = {FAcceptedOperationIDs};
		SBUtils.freeAndNil(os);
		FAcceptedOperationIDs = (TElStringList)os[0];
		super.Destroy();
	}

	/**
	 * Decides which requests this handler takes; the operation ID can be matched against
	 * FAcceptedOperationIDs.
	 */
	protected abstract boolean isOperationSupported(TSBDCOperation operation, String operationID);

	/** The reply to a supported request; null lets the server answer with a plain base message. */
	protected abstract TElDCBaseMessage process(TElDCOperationRequestMessage message);

	public static void fpc_init_typed_consts_helper()
	{
	}
}
