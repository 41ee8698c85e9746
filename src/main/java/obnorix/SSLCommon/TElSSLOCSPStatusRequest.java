/*
 * Holds the responder IDs and extension bytes of an OCSP status request. Responder IDs live in a
 * TElByteArrayList created in the constructor. setResponderIDCount resizes that list,
 * setResponderID replaces an entry with the result of cloneArray, and Destroy releases the
 * extension bytes and frees the list.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;

public class TElSSLOCSPStatusRequest extends TObject
{
	TElByteArrayList FResponderIDs;
	/**
	 * Null until setExtensions is called, since the constructor does not set it.
	 */
	byte[] FExtensions;

	@Override
	public void Destroy()
	{
		byte[][] FExtensionsHolder = new byte[][]{FExtensions};
		SBUtils.releaseArray(FExtensionsHolder);
		FExtensions = FExtensionsHolder[0];
		Object[] FResponderIDsHolder = new Object[]{FResponderIDs};
		SBUtils.freeAndNil(FResponderIDsHolder);
		FResponderIDs = (TElByteArrayList)FResponderIDsHolder[0];
		super.Destroy();
	}

    //#region Properties
	public final void setExtensions(byte[] value)
	{
		FExtensions = SBBufferUtils.cloneArray(value);
	}

	public final byte[] getResponderID(int Index)
	{
		return FResponderIDs.getItem(Index);
	}

	public final void setResponderID(int Index, byte[] value)
	{
		// The index must already exist; call setResponderIDCount first to make room.
		FResponderIDs.setItem(Index, SBBufferUtils.cloneArray(value));
	}

	public final int getResponderIDCount()
	{
		return FResponderIDs.getCount();
	}

	/**
	 * Shrinking deletes from the end, growing appends empty arrays; from a count of 3, a value of
	 * 1 deletes indexes 2 then 1, and a value of 5 appends two empty entries.
	 */
	public final void setResponderIDCount(int value)
	{
		if (FResponderIDs.getCount() > value)
		{
			while (FResponderIDs.getCount() > value)
			    FResponderIDs.delete(FResponderIDs.getCount() - 1);
		}
		else
		{
			if (FResponderIDs.getCount() < value)
			{
				while (FResponderIDs.getCount() < value)
				    FResponderIDs.add(SBUtils.emptyArray());
			}
		}
	}

    //#endregion

	public TElSSLOCSPStatusRequest()
	{
		super();
		FResponderIDs = new TElByteArrayList();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte[] getExtensions()
	{
		return FExtensions;
	}

}
