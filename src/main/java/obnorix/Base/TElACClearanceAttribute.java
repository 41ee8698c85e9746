/*
 * Attribute for clearances that keeps two parallel lists: FClearances with the parsed objects and
 * the inherited FValues with each clearance's encoded bytes. addClearance encodes the clearance
 * into FValues right away, so saveToTag leaves all writing to the base class. loadFromTag lets the
 * base class fill FValues and then parses each entry into a clearance object. removeClearance
 * deletes the same index from both lists so they stay aligned.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElACClearanceAttribute extends TElACAttribute
{
	protected ArrayList FClearances = new ArrayList();


	public TElACClearanceAttribute()
	{
		super();
		// The type OID is set here, so every instance is typed as a clearance attribute before any
		// load or save.
		FType = TByteArrayConst.assign(SBAttrCert.SB_OID_AC_AT_CLEARANCE);
	}

	public void Destroy()
	{
		for (int i = 0, stop = FClearances.getCount() - 1; i <= stop; i++)
			((TElACClearance) (FClearances.getItem(i))).Free();

		Object[] tempObjects_ = new Object[1];
		tempObjects_[0] = FClearances;
		SBUtils.freeAndNil(tempObjects_);
		FClearances = (ArrayList) tempObjects_[0];

		super.Destroy();
	}

	public final TElACClearance getClearance(int index)
	{
		TElACClearance result;

		if ((index < 0) || (FClearances.getCount() <= index))
			result = null;
		else
			result = (TElACClearance) FClearances.getItem(index);
		return result;
	}

	public final int getClearanceCount()
	{
		return FClearances.getCount();
	}

	/**
	 * Encodes the clearance into a temporary tag and serializes it to bytes in two saveToBuffer
	 * passes. It appends those bytes to FValues and only then adds the object, so both lists gain
	 * one entry at matching indexes when they started aligned.
	 */
	public final int addClearance(TElACClearance clearance)
	{
		int result;

        int length;
        TElASN1ConstrainedTag tag;
        byte[] fakeBuffer = new byte[0];
        byte[] value;
        tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            clearance.saveToTag(tag);
            byte[][] tempBArrays_ = new byte[1][];

			system.fpc_initialize_array_dynarr(tempBArrays_, 0);
			tempBArrays_[0] = fakeBuffer;
            int[] tempIntArray_0 = new int[1];
            int[] refVar__0 = new int[]{0};

			// first pass only measures the required buffer size
			tag.saveToBuffer(tempBArrays_, 0, refVar__0);
            fakeBuffer = tempBArrays_[0];
            length = refVar__0[0];
            int bufferLength = length;

			// The buffer is sized from the first pass's length; the second pass writes into it and
			// reports how many bytes it wrote.
			byte[] sizedBuffer = new byte[bufferLength];
			tempIntArray_0[0] = length;

			fakeBuffer = (byte[]) system.fpc_setlength_dynarr_generic(fakeBuffer, sizedBuffer, false, true);
            byte[][] tempBArrays_0 = new byte[1][];

			system.fpc_initialize_array_dynarr(tempBArrays_0, 0);
			tempBArrays_0[0] = fakeBuffer;

			tag.saveToBuffer(tempBArrays_0, 0, tempIntArray_0);
            fakeBuffer = tempBArrays_0[0];
            int resultLength = tempIntArray_0[0];

			// The result is cut to the written length before it is stored, so FValues holds
			// exactly the encoding.
			byte[] resultBuffer = new byte[resultLength];

			value = (byte[]) system.fpc_setlength_dynarr_generic(fakeBuffer, resultBuffer, false, true);
            FValues.add(value);
        }
        finally
        {
            // The temporary tag is freed whether encoding succeeds or throws; on a throw nothing
            // is added to either list.
            if (tag != null)
            {
                Object[] tempObjects_ = new Object[1];
                tempObjects_[0] = tag;
                SBUtils.freeAndNil(tempObjects_);
                tag = (TElASN1ConstrainedTag) tempObjects_[0];
            }
        }
        result = FClearances.add_2(clearance);
        return result;
	}

	public final void removeClearance(int index)
	{
		// Both lists shrink at the same index; an out-of-range index changes neither.
		if ((index >= 0) && (FClearances.getCount() > index))
		{
			FClearances.removeAt(index);
			FValues.delete(index);
		}
	}

	/**
	 * Each value must parse as a buffer with at least one field, and its first field is read as
	 * the clearance SEQUENCE. A bad value throws 37377; clearances parsed before it stay in
	 * FClearances.
	 */
	public void loadFromTag(TElASN1ConstrainedTag tag)
	{
		int i;
		TElASN1ConstrainedTag subtag;
		TElACClearance clearance;


		super.loadFromTag(tag);

		for (i = 0; i <= FValues.getCount() - 1; i++)
		{
			subtag = TElASN1ConstrainedTag.createInstance();
			try
			{
                if (!subtag.loadFromBuffer(FValues.getItem(i), 0, (FValues.getItem(i) != null) ? FValues.getItem(i).length : 0) || (subtag.getCount() == 0))
                    throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

                clearance = new TElACClearance();
                try
                {
                    clearance.loadFromTag((TElASN1ConstrainedTag) subtag.getField(0));
                    FClearances.add_2(clearance);
                }
                catch (Throwable e)
                {
                    // The half-loaded clearance is freed before rethrowing, so it is never left
                    // outside the list.
                    Object[] tempObjects_1 = new Object[1];
                    tempObjects_1[0] = clearance;
                    SBUtils.freeAndNil(tempObjects_1);
                    clearance = (TElACClearance) tempObjects_1[0];
                    throw e;
                }
			}
			finally
			{
				if (subtag != null)
				{
					Object[] tempObjects_0 = new Object[1];
					tempObjects_0[0] = subtag;
					SBUtils.freeAndNil(tempObjects_0);
					subtag = (TElASN1ConstrainedTag) tempObjects_0[0];
				}
			}
		}
	}

	/**
	 * FValues already carries the encoded clearances, so the base class writes everything.
	 */
	public void saveToTag(TElASN1ConstrainedTag tag)
	{

		super.saveToTag(tag);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TElACClearanceAttribute.fpc_init_typed_consts_helper();
	}
}
