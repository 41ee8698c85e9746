/*
 * Stores one user's U2F challenge and registered keys, and converts them to and from a flat byte
 * buffer. getData writes name, password, challenge, the key count and each key's fields. setData
 * reads them back in the same order, so the two methods must change together. When the user
 * belongs to a TElU2FUsers collection, both methods hold that collection's FAccess for reading or
 * writing.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUsers;

public class TElU2FUser extends TElCustomUser
{
	/**
	 * Owning collection. Its FAccess guards getData and setData; when it is null, those methods
	 * lock nothing.
	 */
	protected TElU2FUsers FOwner;
	protected String FChallenge;
	// List of user's registered keys
	protected TElU2FUserKeys FUserKeys;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public String getChallenge()
	{
		return FChallenge;
	}

	public void setChallenge(String value)
	{
		FChallenge = value;
	}

	/**
	 * Two-pass export: the size is written to count[0] first, and data is filled only when data[0]
	 * is at least that size, so a caller can ask for the size and then call again with
	 * a buffer.
	 */
	@Override
	public void getData(byte[][] data, int[] count)
	{
		TElU2FUserKey curKey = null;
		int capacity = 0;;
		int curCapacity = 0;
		int totalCapacity = 0;
		capacity = 0;
		if (FOwner != null)
			FOwner.FAccess.waitToRead();

		try
		{
			for (int i = 0; i <= FUserKeys.getCount() - 1; i++)
			{
				curKey = FUserKeys.getKey(i);
				curCapacity = estimateStringSize(curKey.getVersion());
				curCapacity += estimateBufferSize(curKey.getPublicKey());
				curCapacity += estimateBufferSize(curKey.getKeyHandle());
				// Reserves 8 bytes per key for the counter and transports integers that are
				// written below.
				curCapacity += 8;
				capacity += curCapacity;
			}

			// The extra 4 bytes cover the key-count integer. The components are summed in a
			// different order from the one they are written in, but only the total matters.
			totalCapacity = estimateStringSize(FChallenge) + estimateStringSize(FPassword) + estimateStringSize(FName) + 4 + capacity;
			count[0] = totalCapacity;
			if ((data[0] != null ? data[0].length : 0) >= totalCapacity)
			{
				// count keeps the estimated size; the write position is tracked separately
				int[] pos = {0};
				writeStr(data, pos, FName);
				writeStr(data, pos, FPassword);
				writeStr(data, pos, FChallenge);
				writeInt(data, pos, FUserKeys.getCount());
				for (int i = 0; i <= FUserKeys.getCount() - 1; i++)
				{
					curKey = FUserKeys.getKey(i);
					writeBuf(data, pos, curKey.getKeyHandle());
					writeBuf(data, pos, curKey.getPublicKey());
					writeInt(data, pos, curKey.getCounter());
					writeStr(data, pos, curKey.getVersion());
					// Only the low 8 bits of transports are stored, and setData masks the same way
					// on read.
					writeInt(data, pos, curKey.getTransports() & 0xff);
				}
			}
		}
		finally
		{
			if (FOwner != null)
				FOwner.FAccess.done();
		}
	}

	@Override
	public void setData(byte[] data, int count)
	{
		TElU2FUserKey curKey = null;
		if (FOwner != null)
			FOwner.FAccess.waitToWrite();

		try
		{
			int numKeys = 0;
			int[] pos = {0};
			FName = readStr(data, pos);
			FPassword = readStr(data, pos);
			FChallenge = readStr(data, pos);
			numKeys = readInt(data, pos);
			// Stops when the input is used up or when the list reaches numKeys. The list is not
			// cleared first, so keys already in it count toward numKeys.
			while ((count > pos[0]) && (FUserKeys.getCount() < numKeys))
			{
				curKey = FUserKeys.add();
				curKey.setKeyHandle(readBuf(data, pos));
				curKey.setPublicKey(readBuf(data, pos));
				curKey.setCounter(readInt(data, pos));
				curKey.setVersion(readStr(data, pos));
				curKey.setTransports((short)(readInt(data, pos) & 0xff));
			}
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
		// The SBUtils helpers take one-element arrays as by-reference slots, and each result is
		// written back to its field.
		Object[] userKeys = {FUserKeys};
		SBUtils.freeAndNil(userKeys);
		FUserKeys = (TElU2FUserKeys) userKeys[0];
		String[] challenge = {FChallenge};
		SBUtils.releaseString(challenge);
		FChallenge = challenge[0];
		FOwner = null;
		super.Destroy();
	}

	/**
	 * Looks the factory method up by name and parameter types on objClass rather than binding to
	 * this class, then invokes it with name.
	 */
	public static TElU2FUser create(Class<? extends TElU2FUser> objClass, String name)
	{
		// Virtual class method: resolved by name on the given class
		VirtualClassMethodProc proc = new VirtualClassMethodProc();
		VirtualClassMethodProc lookup = new VirtualClassMethodProc(objClass, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, String.class});
		lookup.fpcDeepCopy(proc);
		return proc.invoke(name);
	}

	private static final class VirtualClassMethodProc extends FpcBaseProcVarType
	{
		public VirtualClassMethodProc()
		{
		}

		public VirtualClassMethodProc(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public VirtualClassMethodProc(TMethod method)
		{
			super(method);
		}

		public final TElU2FUser invoke(String name)
		{
			return (TElU2FUser) invokeObjectFunc(new Object[]{name});
		}
	}

	/**
	 * objClass is not used, so this always builds a plain TElU2FUser.
	 */
	public static TElU2FUser create__fpcvirtualclassmethod__(Class<? extends TElU2FUser> objClass, String name)
	{
		return new TElU2FUser(name);
	}

	public TElU2FUser(String name)
	{
		super(name);
		FChallenge = "";
		FUserKeys = new TElU2FUserKeys(FOwner);
	}

	public TElU2FUserKeys getKeys()
	{
		return FUserKeys;
	}

	/**
	 * Leaves FChallenge and FUserKeys null; only the named constructor initialises them.
	 */
	public TElU2FUser()
	{
	}

	public static void addUser(TElUsers users, String name, String password)
	{
		TElU2FUser user = new TElU2FUser(name);
		// The cast throws ClassCastException unless users is a TElU2FUsers. The owner is set
		// before the user is added, so its lock is in place from the start.
		user.FOwner = (TElU2FUsers)(users);
		user.setPassword(password);
		users.addUser(user);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
