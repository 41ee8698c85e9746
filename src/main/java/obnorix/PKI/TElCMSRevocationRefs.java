/*
 * Keeps an ordered list of revocation-reference sets as a CMS attribute value and caches its
 * encoding. setValue parses a buffer into the list and marks the cache as current. add, remove and
 * clear change the list and mark the cache for rebuilding. getValue then either returns the cached
 * bytes or encodes every set into one outer SEQUENCE, using the write mode and the empty-record
 * flag.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;

public class TElCMSRevocationRefs extends TElCMSProperty
{
	/**
	 * Owns its TElCMSRevocationRef entries; remove, clear and Destroy free them.
	 */
	protected ArrayList FList;
	protected TSBCMSRevocationRefsWriteMode FWriteMode;
	protected boolean FAddASN1ExplicitTagsForEmptyRecords;

	public TElCMSRevocationRefs()
	{
		super();
		FList = new ArrayList();
		FWriteMode = TSBCMSRevocationRefsWriteMode.rrwmWriteAll;
		FAddASN1ExplicitTagsForEmptyRecords = false;
	}

	@Override
	public void Destroy()
	{
		clear();
        Object[] TempObjects = new Object[1];
		TempObjects[0] = FList;
		SBUtils.freeAndNil(TempObjects);
		FList = (ArrayList)TempObjects[0];
		super.Destroy();
	}

	public final int add()
	{
		int ret;

		ret = FList.add_2(new TElCMSRevocationRef());

		// Any change to the list marks the cached encoding as stale, so getValue rebuilds it.
		FRecalculateValue = true;
		return ret;
	}

	public final void remove(int index)
	{
		(( TElCMSRevocationRef )FList.getItem(index)).Free();
		FList.removeAt(index);
		FRecalculateValue = true;
	}

	public final void clear()
	{
		int i;

		for (i = 0; i <= (getRefCount() - 1); i++)
		{
			(( TElCMSRevocationRef )FList.getItem(i)).Free();
		}

		FList.clear();
		FRecalculateValue = true;
	}

	public final TElCMSRevocationRef getRevocationRef(int index)
	{
		return ( TElCMSRevocationRef ) FList.getItem(index);
	}

	public final int getRefCount()
	{
		return FList.getCount();
	}

	@Override
	protected byte[] getObjectID()
	{
		return TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_REFS);
	}

	/**
	 * The rebuilt bytes are stored in FValue, but only setValue clears FRecalculateValue, so while
	 * it stays set each call encodes again. The write-mode and flag setters, and edits made
	 * through getRevocationRef, do not set it.
	 */
	@Override
	protected byte[] getValue()
	{
		int i;
		byte[]/* TByteArray */ temp;
		byte[][] tempRef;
		int[] tempSize;
		TElASN1ConstrainedTag tag;

		byte[]/* TByteArray */ result = null;

		temp = new byte[0];
		if (!FRecalculateValue)
		{
			result = SBBufferUtils.cloneArray(FValue);
		}
		else
		{
			tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				tag.setTagId(( byte )0x30);
				for (i = 0; i <= (getRefCount() - 1); i++)
				{
					getRevocationRef(i).saveToTag((( TElASN1ConstrainedTag )tag.getField(tag.addField(true))), FAddASN1ExplicitTagsForEmptyRecords, FWriteMode);
				}

				// first pass determines the required size, second pass writes the data
				tempRef = new byte[1][];
				system.fpc_initialize_array_dynarr(tempRef, 0);
				tempRef[0] = temp;
				tempSize = new int[] {0};
				tag.saveToBuffer(tempRef, tempSize);
				// Resizes to the length reported by the first pass so the second pass has a buffer
				// of the right size; tempSize then gives the final length.
				result = (byte[])system.fpc_setlength_dynarr_generic(tempRef[0], new byte[tempSize[0]], false, true);

				tempRef = new byte[1][];
				system.fpc_initialize_array_dynarr(tempRef, 0);
				tempRef[0] = result;
				tag.saveToBuffer(tempRef, tempSize);
				result = (byte[])system.fpc_setlength_dynarr_generic(tempRef[0], new byte[tempSize[0]], false, true);
			}
			finally
			{
				{
					Object[] TempObjects = new Object[1];
					TempObjects[0] = tag;
					SBUtils.freeAndNil(TempObjects);
					tag = (TElASN1ConstrainedTag) TempObjects[0];
				}
			}
			FValue = SBBufferUtils.cloneArray(result);
		}
		return result;

	}

	@Override
	protected void setValue(byte[]/* TByteArray */  value)
	{
		int i;
		TElASN1ConstrainedTag tag;
		TElASN1ConstrainedTag field;

		// Clearing first makes a load replace the list instead of appending, since each ref's
		// loadFromTag only appends.
		clear();
		super.setValue(value);
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!tag.loadFromBuffer(value))
			{
				throw new EElCMSError( 9218, "Invalid revocation references");
			}

			// The buffer must decode to exactly one SEQUENCE; each constrained child becomes a new
			// ref, and primitive children are skipped.
			if (!(tag.getCount() != 1 || !tag.getField(0).checkType(( byte )0x30, true)))
			{
				field = ( TElASN1ConstrainedTag )tag.getField(0);
				for (i = 0; i <= (field.getCount() - 1); i++)
				{
					if (field.getField(i).getIsConstrained())
					{

						getRevocationRef(add()).loadFromTag(( TElASN1ConstrainedTag )field.getField(i));
					}
				}
			}
			else
			{
				throw new EElCMSError( 9218, "Invalid revocation references");
			}

		}
		finally
		{
			{
				Object[] TempObjects = new Object[1];
				TempObjects[0] = tag;
				SBUtils.freeAndNil(TempObjects);
				tag = (TElASN1ConstrainedTag) TempObjects[0];
			}
		}
		// Set only after a successful parse, so getValue serves the stored value. If parsing
		// throws, the flag stays set from clear and add, and any refs parsed so far remain in the
		// list.
		FRecalculateValue = false;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getAddASN1ExplicitTagsForEmptyRecords() {
		return FAddASN1ExplicitTagsForEmptyRecords;
	}

	public TSBCMSRevocationRefsWriteMode getWriteMode() {
		return FWriteMode;
	}

	public void setAddASN1ExplicitTagsForEmptyRecords(boolean AValue) {
		FAddASN1ExplicitTagsForEmptyRecords = AValue;
	}

	public void setWriteMode(TSBCMSRevocationRefsWriteMode AValue) {
		FWriteMode = AValue;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
