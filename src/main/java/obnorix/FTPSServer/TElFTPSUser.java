/*
 * An FTPS server user account: the base user plus a base path and two speed limits. The static
 * addUser overloads build a user, set its password and add it to a TElUsers collection. assign
 * copies the three extra fields from another FTPS user or from a universal user, and clone_2
 * builds on assign. getData and setData flatten and restore the fields in one fixed order: name,
 * password, salt, base path, incoming limit, outgoing limit. Any change to one of the two must be
 * made in the other as well.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUsers;

public class TElFTPSUser extends TElCustomUser
{
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Builds and adds a user with only a name and a password. The object created is a plain
	 * TElFTPSUser whatever class is passed as cls.
	 */
	public static void addUser(Class<? extends TElFTPSUser> cls, TElUsers users, String name, String password)
	{
		TElFTPSUser user = new TElFTPSUser(name);
		user.setPassword(password);
		users.addUser(user);
	}

	public static void addUser(Class<? extends TElFTPSUser> cls, TElUsers users, String name, String password, String basePath)
	{
		TElFTPSUser user = new TElFTPSUser(name);
		user.setPassword(password);
		// The field is written directly, so the checkLocked call in setBasePath does not happen
		// here.
		user.FBasePath = basePath;
		users.addUser(user);
	}

	public static void addUser(Class<? extends TElFTPSUser> cls, TElUsers users, String name, String password, String basePath, int outgoingSpeedLimit, int incomingSpeedLimit)
	{
		TElFTPSUser user = new TElFTPSUser(name);
		user.setPassword(password);
		user.FBasePath = basePath;
		user.FOutgoingSpeedLimit = outgoingSpeedLimit;
		user.FIncomingSpeedLimit = incomingSpeedLimit;
		users.addUser(user);
	}

	/**
	 * Creates a user under the same name, then lets assign copy both the base fields and the FTPS
	 * fields.
	 */
	public TElCustomUser clone_2()
	{
		TElCustomUser result = new TElFTPSUser(getName());
		result.assign(this);
		return result;
	}

	/**
	 * The base fields are copied first. The three FTPS fields are copied only from an FTPS or
	 * universal source; any other user type leaves them unchanged.
	 */
	public void assign(TElCustomUser source)
	{
		super.assign(source);
		if (!(source instanceof TElFTPSUser))
		{
			if (source instanceof TElUniversalUser)
			{
				TElUniversalUser source1 = (TElUniversalUser)(source);
				FBasePath = source1.getBasePath();
				FOutgoingSpeedLimit = source1.getOutgoingSpeedLimit();
				FIncomingSpeedLimit = source1.getIncomingSpeedLimit();
			}
		}
		else
		{
			TElFTPSUser source1 = (TElFTPSUser)(source);
			FBasePath = source1.getBasePath();
			FOutgoingSpeedLimit = source1.getOutgoingSpeedLimit();
			FIncomingSpeedLimit = source1.getIncomingSpeedLimit();
		}
	}

	/**
	 * len[0] always receives the byte size needed. data[0] is filled only when it is at least that
	 * long, so a null or short buffer just reports the size. Example: name "bob" and password "pw"
	 * with null salt and null base path give 16 + 6 + 4 + 0 + 0 + 8 = 34 bytes.
	 */
	public void getData(byte[][] data, int[] len)
	{
		// Each char counts Character.SIZE / 8 = 2 bytes, so a base path "abc" adds 6, and a null
		// string adds 0.
		int basePathLen = ((FBasePath == null) ? 0 : FBasePath.length()) * (Character.SIZE / 8);
		int saltLen = ((FSalt == null) ? 0 : FSalt.length()) * (Character.SIZE / 8);
		int passwordLen = ((FPassword == null) ? 0 : FPassword.length()) * (Character.SIZE / 8);
		// The four ints cover the name, password, salt and base path fields and the two ints are
		// the speed limits.
		len[0] = 4 * (Integer.SIZE / 8) + ((FName == null) ? 0 : FName.length()) * (Character.SIZE / 8) + passwordLen + saltLen + basePathLen + 2 * (Integer.SIZE / 8);
		// only serialize when the caller's buffer is large enough
		if (((data[0] == null) ? 0 : data[0].length) >= len[0])
		{
			// A single cursor shared by every write call, advanced past each field in turn.
			int[] pos = {0};
			writeStr(data, pos, FName);
			writeStr(data, pos, FPassword);
			writeStr(data, pos, FSalt);
			writeStr(data, pos, FBasePath);
			// The incoming limit goes before the outgoing one, which is the order setData reads
			// them back.
			writeInt(data, pos, getIncomingSpeedLimit());
			writeInt(data, pos, getOutgoingSpeedLimit());
		}
	}

	/**
	 * Each setter calls checkLocked before storing, unlike the direct field writes in addUser,
	 * assign and setData.
	 */
	public final void setBasePath(String value)
	{
		checkLocked();
		FBasePath = value;
	}

	public final void setOutgoingSpeedLimit(int value)
	{
		checkLocked();
		FOutgoingSpeedLimit = value;
	}

	public final void setIncomingSpeedLimit(int value)
	{
		checkLocked();
		FIncomingSpeedLimit = value;
	}

	/**
	 * len is not consulted; reading follows the cursor through the same field order that getData
	 * writes.
	 */
	public void setData(byte[] data, int len)
	{
		int[] pos = {0};
		FName = readStr(data, pos);
		FPassword = readStr(data, pos);
		FSalt = readStr(data, pos);
		FBasePath = readStr(data, pos);
		FIncomingSpeedLimit = readInt(data, pos);
		FOutgoingSpeedLimit = readInt(data, pos);
	}

	public TElFTPSUser()
	{
		super();
	}

	public TElFTPSUser(String name)
	{
		super(name);
	}

	/**
	 * These fields are protected, so TElFTPSUsers in this package writes them directly.
	 */
	protected String FBasePath;
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;

	/**
	 * The type of the result is decided by whichever create__fpcvirtualclassmethod__ is found for
	 * cls. The one declared here always returns a plain TElFTPSUser.
	 */
	public static TElFTPSUser create(Class<? extends TElFTPSUser> cls, String name)
	{
		// dispatches to the class's create__fpcvirtualclassmethod__ by reflection
		CreateFtpsUserProcVar temp = new CreateFtpsUserProcVar();
		new CreateFtpsUserProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class}).fpcDeepCopy(temp);
		return temp.invoke(name);
	}

	public static TElFTPSUser create__fpcvirtualclassmethod__(Class<? extends TElFTPSUser> cls, String name)
	{
		return new TElFTPSUser(name);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getBasePath()
	{
		return FBasePath;
	}

	public int getIncomingSpeedLimit()
	{
		return FIncomingSpeedLimit;
	}

	public int getOutgoingSpeedLimit()
	{
		return FOutgoingSpeedLimit;
	}

	/**
	 * Typed wrapper whose invoke passes the name and casts the reflected call's result to
	 * TElFTPSUser.
	 */
	private static final class CreateFtpsUserProcVar extends FpcBaseProcVarType 
	{
		public CreateFtpsUserProcVar()
		{
		}

		public CreateFtpsUserProcVar(Object image, String methodName, Class[] parameterTypes)
		{
			super(image, methodName, parameterTypes);
		}

		public CreateFtpsUserProcVar(TMethod method)
		{
			super(method);
		}

		public final TElFTPSUser invoke(String name)
		{
			return (TElFTPSUser)(invokeObjectFunc(new Object[] {name}));
		}
	}
}
