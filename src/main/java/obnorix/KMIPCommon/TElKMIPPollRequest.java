/*
 * Builds and parses a batch item carrying an asynchronous correlation value in its request
 * payload. The base class handles the batch item header, and this class adds or reads the payload.
 * It requires a non-empty correlation value on top of the base's own checks. Parse problems are
 * not thrown here but reported through SBKMIPCommon.parsingError with the strict flag, which
 * records a result code and message in FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPollRequest extends TElKMIPRequestBatchItem {
	// === static constructor
	static {
		fpc_init_typed_consts_helper();
	}

	protected byte[] FAsyncCorrelationValue;

	@Override
	protected void clear() {
		super.clear();
		
		FAsyncCorrelationValue = SBUtils.emptyArray();
	}

	public TElKMIPPollRequest()
	{
	}

	public TElKMIPPollRequest(int operation, byte[] uniqueBatchItemID)
	{
		super(operation, uniqueBatchItemID);
	}

	public TElKMIPPollRequest(byte[] asyncCorrelationValue, byte[] uniqueBatchItemID)
	{
		// Fixes the operation code in the base, so callers only supply the correlation value and
		// batch item ID.
		super(26, uniqueBatchItemID);
		FAsyncCorrelationValue = SBBufferUtils.cloneArray(asyncCorrelationValue);
	}

	@Override
	public boolean isSet()
	{
		int f1;
		f1 = (FAsyncCorrelationValue == null ? 0 : FAsyncCorrelationValue.length);
		return super.isSet() && (f1 > 0);
	}

	@Override
	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		int i1;

		// The base header children come first, followed by the payload structure holding the
		// correlation value.
		super.saveToNode(node);
		i1 = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

		node.getChildNode(i1).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE), (byte)8, FAsyncCorrelationValue));
	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean strict)
	{
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// The one-element arrays let parsingError update the load result and message, which
			// are then copied back to the fields. On a wrong tag the method returns at once,
			// before clear, so earlier state is kept.
			int[] t1 = new int[] {FLoadResult};
			String[] t2 = new String[] {FLoadErrorMessage};

			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, t1, t2);

			FLoadResult = t1[0];
			FLoadErrorMessage = t2[0];
			return;
		}

		clear();

		int i1;
		i1 = baseLoadFromNode(node, true);

		int f1;
		// baseLoadFromNode returns a child index, with -1 meaning none was found; only an index of
		// 0 or more is searched.
		f1 = (i1 > -1 ? 1 : 0);

		if (f1 <= 0)
		{
			int[] t1 = new int[] {FLoadResult};
			String[] t2 = new String[] {FLoadErrorMessage};

			SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, t1, t2);

			FLoadResult = t1[0];
			FLoadErrorMessage = t2[0];
		}
		else
		{
			TElKMIPNode context1;
			context1 = node.getChildNode(i1);

			// set once the correlation value has been read
			int found;
			// Counts up to one: a second correlation value is reported as a duplicate and still
			// overwrites the first.
			found = 0;
			int i2, i3;
			
			if ((i2 = context1.getChildNodesCount() - 1) >= 0)
			{
				i3 = -1;
				do
				{
					i3++;

					boolean b1 = SBBufferUtils.compareContent(context1.getChildNode(i3).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE);
					// Any other payload child is reported as unknown, and the loop goes on to the
					// next child when parsingError returns.
					if (!b1)
					{
						int[] t1 = new int[] {FLoadResult};
						String[] t2 = new String[] {FLoadErrorMessage};

						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, t1, t2);

						FLoadResult = t1[0];
						FLoadErrorMessage = t2[0];
					}
					else
					{
						if (found == 0)
							found = 1;
						else
						{
							int[] t1 = new int[] {FLoadResult};
							String[] t2 = new String[] {FLoadErrorMessage};

							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, t1, t2);

							FLoadResult = t1[0];
							FLoadErrorMessage = t2[0];
						}

						FAsyncCorrelationValue = context1.getChildNode(i3).getValueAsByteArray();
					}
				}
				while (i2 > i3);
			}
		}

		// Covers both an empty correlation value and a missing payload, so it can add a second
		// report after the one above.
		if (!isSet())
		{
			int[] t1 = new int[] {FLoadResult};
			String[] t2 = new String[] {FLoadErrorMessage};

			SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, t1, t2);

			FLoadResult = t1[0];
			FLoadErrorMessage = t2[0];
		}
	}

	@Override
	public void assign(TElKMIPRequestBatchItem _source)
	{
		if (!(_source instanceof TElKMIPPollRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(_source);
		setAsyncCorrelationValue(((TElKMIPPollRequest)_source).getAsyncCorrelationValue());
	}

	public byte[] getAsyncCorrelationValue()
	{
	    return FAsyncCorrelationValue;
	}

	public final void setAsyncCorrelationValue(byte[] Value)
	{
	    FAsyncCorrelationValue = SBBufferUtils.cloneArray(Value);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
