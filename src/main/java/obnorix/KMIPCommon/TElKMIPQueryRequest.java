/*
 * Models a KMIP Query request batch item whose payload is only a list of integer query functions.
 * saveToNode refuses an empty list through isSet, then writes one query-function node per entry in
 * list order. loadFromNode rebuilds the list from a batch item node. It reports a wrong tag, a
 * missing payload, unknown fields, values outside 1..12 and an empty result through
 * SBKMIPCommon.parsingError.
 */
package obnorix.KMIPCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPQueryRequest extends TElKMIPRequestBatchItem 
{
	/**
	 * Query functions in insertion order, read back by getQueryFunctions through a cast to
	 * Integer.
	 */
	protected ArrayList FQueryFunctions;

	/**
	 * Empties the function list so loadFromNode starts from nothing.
	 */
	protected /*override */void clear()
	{
		super.clear();
		clearQueryFunctions();
	}

	public TElKMIPQueryRequest(byte[] tag) 
	{
		super(24, tag);
		FQueryFunctions = new ArrayList();
	}

	public void Destroy()  
	{
		Object[] tempObj = {FQueryFunctions}; 
		SBUtils.freeAndNil(tempObj); FQueryFunctions = (ArrayList)tempObj[0]; 
		super.Destroy();
	}

	/** 
Returns true if this item is ready to be encoded. 
	 */
	public /* override*/boolean isSet()  
	{
		// An empty list makes the item unset, so saveToNode throws and loadFromNode reports an
		// invalid batch item.
		return super.isSet() && FQueryFunctions.getCount() > 0;
	}

	/** 
Saves the Query Request to the specified KMIP node. Throws an exception if the request is invalid.
	 * @param rootNode The node to save the request to. 
	 */

	public /* override*/void saveToNode(TElKMIPNode rootNode)  
	{
		int requestPayloadID;
		long i;

		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(rootNode);
		requestPayloadID = rootNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		i = (long) -(1);

		// The index starts at -1 and is incremented before use: with 2 functions it takes 0 then
		// 1. isSet has already ensured at least one entry.
		if (0 <= (long) FQueryFunctions.getCount() - 1)
			do
			{
				i++;
				rootNode.getChildNode(requestPayloadID).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_QUERY_FUNCTION), 5, getQueryFunctions((int)i), null));
			}
			while (!(i == (long) FQueryFunctions.getCount() - 1));
	}

	/** 
Loads the Query Request from the specified KMIP node. Problems found are reported through SBKMIPCommon.parsingError.
	 * @param rootNode The node from which to load the request. 
	 * @param ignoreErrors passed on to SBKMIPCommon.parsingError. 
	 */

	public /* override*/void loadFromNode(TElKMIPNode rootNode, boolean ignoreErrors)  
	{
		int queryFunction;
		long i;
		long j = 0;

		if (!SBBufferUtils.compareContent(rootNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", ignoreErrors, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
		else
		{
			clear();
			// The returned index selects the payload child; a negative value is reported as an
			// invalid batch item.
			i = baseLoadFromNode(rootNode, true);

			if (i <= (long) -(1))
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", ignoreErrors, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
			else
			{
				rootNode = rootNode.getChildNode((int)i);
				j = (long) -(1);

				if (0 <= (long) rootNode.getChildNodesCount() - 1)
					do
					{
						j++;

						/* switch */
						if ((SBBufferUtils.compareContent(rootNode.getChildNode((int)j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_QUERY_FUNCTION)))
						{
							queryFunction = rootNode.getChildNode((int)j).getValueAsInteger();
							// The value is added before its range 1..12 is checked, so an
							// out-of-range value stays in the list when parsingError returns.
							addQueryFunction(queryFunction);

							if (!(queryFunction >= 1) || !(queryFunction <= 12))
							{
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(4, "Unknown Query Function", ignoreErrors, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
						}
						else
						{
							// Any child other than a query function is reported and not stored.
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ignoreErrors, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					}
					while (!(j == (long) rootNode.getChildNodesCount() - 1));
			}
			// Also runs after a missing payload was reported, so an empty function list is
			// reported too.
			if (!this.isSet())
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", ignoreErrors, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
		}
	}

	public /* override*/void assign(TElKMIPRequestBatchItem source) 
	{
		long i;

		if (!(source instanceof TElKMIPQueryRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);
		// Appends the source's functions after any already held; the current list is not cleared
		// first.
		i = (long) -(1);

		if (0 <= (long) ((TElKMIPQueryRequest)source).getQueryFunctionCount() - 1)
			do
			{
				i++;
				addQueryFunction(((TElKMIPQueryRequest)source).getQueryFunctionAt((int)i));
			}
			while (!(i == (long) ((TElKMIPQueryRequest)source).getQueryFunctionCount() - 1));
	}

	protected final int getQueryFunctions(int Index) 
	{
		// The cast unboxes the stored item to int.
		return (Integer)FQueryFunctions.getItem(Index);
	}

	final public int getQueryFunction(int Index) 
	{
		return getQueryFunctions(Index);
	}

	final public int getQueryFunctionCount() 
	{
		return FQueryFunctions.getCount();
	}

	final public int addQueryFunction(int Value) 
	{
		return FQueryFunctions.add_2(Value);
	}

	final public void clearQueryFunctions() 
	{
		FQueryFunctions.clear();
	}

	final public int getQueryFunctionAt(int Index) 
	{
		return getQueryFunctions(Index);
	}

	public TElKMIPQueryRequest()
	{
		FQueryFunctions = new ArrayList();
	}

	public TElKMIPQueryRequest(int operation, byte[] tag)
	{
		super(operation, tag);
		FQueryFunctions = new ArrayList();
	}

	public static  void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

}
