/*
 * Keeps an ordered list of TElU2FUserKey objects for one user, with creation, lookup by handle or
 * public key, and clearing. When an owner collection is given, every operation except getCount
 * holds the owner's FAccess for reading or writing. With a null owner, nothing is locked.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElU2FUserKeys extends TObject
{
	protected TElU2FUsers FOwner;
	protected ArrayList FKeys;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElU2FUserKeys(TElU2FUsers owner)
	{
		super();
		FOwner = owner;
		FKeys = new ArrayList();
	}
	
	protected final TElU2FUserKey getKey(int index)
	{
		if (FOwner != null)
			FOwner.FAccess.waitToRead();

		try
		{
			return (TElU2FUserKey) FKeys.getItem(index);
		}
		finally
		{
			if (FOwner != null)
				FOwner.FAccess.done();
		}
	}

	public final int getCount()
	{
		return FKeys.getCount();
	}

	public final /* overload */ TElU2FUserKey add()
	{
		TElU2FUserKey result = null;
		TElU2FUserKey key = null;
		// The key is built outside the lock, so only the append runs under write access.
		key = new TElU2FUserKey();
		if (FOwner != null)
			FOwner.FAccess.waitToWrite();

		try
		{
			FKeys.add_2(key);
			result = key;
		}
		finally
		{
			if (FOwner != null)
				FOwner.FAccess.done();
		}

		return result;
	}

	public final /* overload */ TElU2FUserKey add(byte[] keyHandle, byte[] publicKey, int counter, String version)
	{
		TElU2FUserKey result = null;
		TElU2FUserKey key = null;
		key = new TElU2FUserKey();
		if (FOwner != null)
			FOwner.FAccess.waitToWrite();

		try
		{
			FKeys.add_2(key);
			result = key;
			// A null or empty array leaves the key's default empty array. A non-empty one is
			// cloned, so later changes to the caller's array do not reach the key.
			if ((keyHandle != null ? keyHandle.length : 0) > 0)
				result.setKeyHandle(SBBufferUtils.cloneArray(keyHandle));

			if ((publicKey != null ? publicKey.length : 0) > 0)
				result.setPublicKey(SBBufferUtils.cloneArray(publicKey));

			result.setCounter(counter);
			result.setVersion(version);
		}
		finally
		{
			if (FOwner != null)
				FOwner.FAccess.done();
		}

		return result;
	}

	public final /* overload */ TElU2FUserKey add(byte[] keyHandle, byte[] publicKey, int counter)
	{
		return add(keyHandle, publicKey, counter, "U2F_V2");
	}

	public final TElU2FUserKey lookup(byte[] keyHandle, byte[] publicKey)
	{
		TElU2FUserKey result = null;
		TElU2FUserKey key = null;
		if (FOwner != null)
			FOwner.FAccess.waitToRead();

		try
		{
			result = null;
			for (int i = 0; i <= FKeys.getCount() - 1; i++)
			{
				key = (TElU2FUserKey) FKeys.getItem(i);
				// A null or empty criterion matches every key. For example, lookup(handle, null)
				// returns the first key with that handle, and two empty criteria return the first
				// key, or null when the list is empty.
				if (((keyHandle != null ? keyHandle.length : 0) > 0) && (SBBufferUtils.compareArrays(keyHandle, key.getKeyHandle()) != 0))
					continue;
				if (((publicKey != null ? publicKey.length : 0) > 0) && (SBBufferUtils.compareArrays(publicKey, key.getPublicKey()) != 0))
					continue;
				result = key;
				break;
			}
		}
		finally
		{
			if (FOwner != null)
				FOwner.FAccess.done();
		}

		return result;
	}

	public final void clear()
	{
		if (FOwner != null)
			FOwner.FAccess.waitToWrite();

		try
		{
			for (int i = 0; i <= FKeys.getCount() - 1; i++)
			{
				// Each key is freed through freeAndNil before the list is emptied, so keys handed
				// out earlier must not be used after clear.
				Object[] key = {(TElU2FUserKey) FKeys.getItem(i)};
				SBUtils.freeAndNil(key);
			}

			FKeys.clear();
		}
		finally
		{
			if (FOwner != null)
				FOwner.FAccess.done();
		}
	}

	@Override
	public void Destroy()
	{
		clear();
		Object[] keys = {FKeys};
		SBUtils.freeAndNil(keys);
		FKeys = (ArrayList) keys[0];
		FOwner = null;
		super.Destroy();
	}

	/**
	 * Leaves FKeys null; the owner constructor is needed for a working list.
	 */
	public TElU2FUserKeys()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Public accessor for the protected getKey.
	 */
	public final TElU2FUserKey tElU2FUserKeys$Keys$public$getter$123(int index)
	{
		return getKey(index);
	}
}
