package obnorix.Base;

/**
 * Pool of byte arrays for the protocol buffers. A released array that came from the pool is kept
 * (vacant) and handed out again for a later request of the same size, so large buffers are not
 * allocated over and over. Arrays handed out are zero-filled. Calls with useManager false (or a
 * disabled manager) allocate and drop arrays plainly.
 */
public class TElByteArrayManager extends TSBBaseObject
{
	protected ArrayList FArrays = new ArrayList();
	protected boolean FEnabled = true;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElByteArrayManager()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		synchronized (FArrays)
		{
			for (int i = 0; i < FArrays.getCount(); i++)
				SBUtils.freeAndNil(new Object[] { FArrays.getItem(i) });
			FArrays.clear();
		}
		super.Destroy();
	}

	public final boolean getEnabled()
	{
		return FEnabled;
	}

	public final void setEnabled(boolean Value)
	{
		FEnabled = Value;
	}

	/**
	 * Arrays are matched by identity, not by content.
	 */
	final TElByteArrayInfo find(byte[] A)
	{
		for (int i = 0; i < FArrays.getCount(); i++)
			if (((TElByteArrayInfo)FArrays.getItem(i)).FArray == A)
				return (TElByteArrayInfo)FArrays.getItem(i);
		return null;
	}

	public final byte[] getArray(int Size)
	{
		return getArray(Size, true);
	}

	public final byte[] getArray(int Size, boolean UseManager)
	{
		if (!UseManager || !FEnabled)
			return new byte[Size];
		synchronized (FArrays)
		{
			for (int i = 0; i < FArrays.getCount(); i++)
			{
				TElByteArrayInfo info = (TElByteArrayInfo)FArrays.getItem(i);
				// Only a vacant array of exactly the requested size is reused.
				if (info.FVacant && (info.FLength == Size))
				{
					info.FVacant = false;
					// A reused array is zeroed again before it is handed out.
					java.util.Arrays.fill(info.FArray, (byte)0);
					return info.FArray;
				}
			}
			// When no vacant array fits, a new one is allocated and recorded in the pool as in
			// use.
			TElByteArrayInfo info = new TElByteArrayInfo();
			info.FArray = new byte[Size];
			info.FLength = Size;
			info.FVacant = false;
			info.FOwner = this;
			FArrays.add_2(info);
			return info.FArray;
		}
	}

	public final void releaseArray(byte[][] A)
	{
		releaseArray(A, true);
	}

	/**
	 * Returns a pooled array to the pool (its content is wiped) and clears the reference.
	 */
	public final void releaseArray(byte[][] A, boolean UseManager)
	{
		// A null reference is left as it is.
		if (A[0] == null)
			return;
		if (UseManager)
		{
			synchronized (FArrays)
			{
				// An array that is not in the pool is only dropped, not wiped.
				TElByteArrayInfo info = find(A[0]);
				if (info != null)
				{
					java.util.Arrays.fill(info.FArray, (byte)0);
					info.FVacant = true;
				}
			}
		}
		A[0] = null;
	}

	public final void resizeArray(byte[][] A, int NewSize)
	{
		resizeArray(A, NewSize, true);
	}

	/**
	 * Replaces the array by one of NewSize bytes holding the same leading content; the old array
	 * goes back to the pool.
	 */
	public final void resizeArray(byte[][] A, int NewSize, boolean UseManager)
	{
		if ((A[0] != null) && (A[0].length == NewSize))
			return;
		// The new array is taken and filled before the old one is released, because releasing
		// wipes the old content and clears A[0].
		byte[] b = getArray(NewSize, UseManager);
		if (A[0] != null)
			System.arraycopy(A[0], 0, b, 0, Math.min(A[0].length, NewSize));
		releaseArray(A, UseManager);
		A[0] = b;
	}

	/**
	 * Moves the array into the pool (ToManager) or out of it, keeping its content.
	 */
	public final void changeArrayOwnership(byte[][] A, boolean ToManager)
	{
		if (A[0] == null)
			return;
		synchronized (FArrays)
		{
			TElByteArrayInfo info = find(A[0]);
			// Adding an array that is already pooled changes nothing.
			if (ToManager && (info == null))
			{
				info = new TElByteArrayInfo();
				info.FArray = A[0];
				info.FLength = A[0].length;
				info.FVacant = false;
				info.FOwner = this;
				FArrays.add_2(info);
			}
			else if (!ToManager && (info != null))
			{
				// Once removed, a later releaseArray no longer wipes or pools the array. The
				// caller keeps the array and its content.
				FArrays.removeAt(FArrays.indexOf(info));
				info.FArray = null;
			}
		}
	}
}
