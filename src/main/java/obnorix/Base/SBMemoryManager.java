/*
 * Holds the Class object for byte[], resolved once at load and used when binding reflective
 * adapters. It also holds ten byte constants from 0 to 9 and a pool cleanup timeout.
 */
package obnorix.Base;

public final class SBMemoryManager 
{
	static Class Arr1JByteClass;

	static {
		try
		{
			// "[B" is the JVM binary name for byte[], and a failure here is rethrown unchecked
			// from the static initializer.
			Arr1JByteClass = Class.forName("[B");
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	static final byte Key_0_0
	 = (byte)(511-511);

	static final byte Key_1_128
	 = (byte)(11 -10);

	static final byte Key_129_256
	 = (byte)2;

	static final byte Key_257_512
	 = (byte)(20 -17);

	static final byte Key_513_1024
	 = (byte)4;

	static final byte Key_1025_2048
	 = (byte)(32 -27);

	static final byte Key_2049_4096
	 = (byte)0x06;

	static final byte Key_4097_10240
	 = (byte)7;

	static final byte Key_10241_30720
	 = (byte)8;

	static final byte Key_30721_92160
	 = (byte)(16 -7);

	static final short POOL_CLEANUP_TIMEOUT
	 = (short)10000;

	private static <T extends Exception> RuntimeException rethrow(Throwable rethrow) throws T
	{
		throw (T)rethrow;
	}

}
