/*
 * Performs elliptic-curve Diffie-Hellman through the generic public-key interface of its base
 * class. The encrypt path needs a public key and, on finish, writes that key's encoded point Q to
 * the output. The decrypt path needs a secret key, collects the peer's encoded point in FSpool
 * across update calls, then combines it with the private value d and writes the trailing
 * field-width bytes of the resulting X coordinate. FSpool is the state shared by init, update and
 * final, so each init must run before its updates and final. Static create methods pick a
 * constructor through a reflective lookup on a given class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInECDHPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	protected void writeToOutput(byte[] buffer, int index, int count)
	{
		super.writeToOutput(buffer, index, count);
	}

	protected void reset()
	{
		super.reset();
		// The spool is emptied after the base reset so the next operation does not see input left
		// over from an earlier one.
		FSpool = new byte[0];
	}

	public TElBuiltInECDHPublicKeyCrypto()
	{
		super();
	}

	public TElBuiltInECDHPublicKeyCrypto(byte[] key)
	{
	}

	public TElBuiltInECDHPublicKeyCrypto(int algType)
	{
	}
	public boolean getSupportsEncryption ()
	{
		return true;
	}
	public boolean getSupportsSigning ()
	{
		return false;
	}
	protected byte [] FSpool;
	public void Destroy()
	{
		// The one-element array lets releaseArray replace the reference, and the value it leaves
		// is copied back into FSpool before the base class is destroyed.
		byte[][] spoolRef = new byte[][] { FSpool };
		SBUtils.releaseArray(spoolRef);
		FSpool = spoolRef[0];
		super.Destroy();
	}
	
	public void encryptInit()
	{
		// Encryption needs key material holding a public key; a missing key and a key that is not
		// public both fail with the same error.
		if (FKeyMaterial == null)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		if (!(FKeyMaterial.getIsPublic()))
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		// Starts each encryption with an empty spool.
		FSpool = new byte[0];
	}
	
	public void encryptUpdate(byte[] input, int index, int count)
	{
		{
			byte[] oldSpool = FSpool;
			
			
			int oldLength = 0;
			if (oldSpool != null)
			{
				oldLength = oldSpool.length;
			}
			// The new spool is sized to the old length plus count, and the input goes in at offset
			// oldLength, so calls append in order: 10 bytes then 5 bytes give a 15-byte spool with
			// the second chunk at positions 10 to 14.
			byte[] newSpool = new byte[oldLength + count];
			FSpool = (byte[])(  system.fpc_setlength_dynarr_generic(oldSpool, newSpool, false, true));
			SBBufferUtils.sbMove(input, index, FSpool, oldLength, count);
		}
	}
	
	public void encryptFinal()
	{
		byte[] keyProp = new byte[0];
		// The output is the key's EC_Q property; a null or empty value is rejected before anything
		// is written.
		keyProp = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
		if ((keyProp != null ? keyProp.length : 0) == 0)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Invalid public key");
		}
		writeToOutput(keyProp, 0, (keyProp != null ? keyProp.length : 0));
		// Releases the local copy of the property once it has been written.
		byte[][] keyPropRef = new byte[][] { keyProp };
		SBUtils.releaseArray(keyPropRef);
	}
	
	public void decryptInit()
	{
		// Decryption needs key material holding a secret key, since the private value d is read in
		// decryptFinal.
		if (FKeyMaterial == null)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		if (!(FKeyMaterial.getIsSecret()))
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		FSpool = new byte[0];
	}
	
	public void decryptUpdate(byte[] input, int index, int count)
	{
		{
			// Appends input to the spool exactly as encryptUpdate does; the collected bytes are
			// the peer's encoded point.
			byte[] oldSpool = FSpool;
			
			
			int oldLength = 0;
			if (oldSpool != null)
			{
				oldLength = oldSpool.length;
			}
			byte[] newSpool = new byte[oldLength + count];
			FSpool = (byte[])(  system.fpc_setlength_dynarr_generic(oldSpool, newSpool, false, true));
			SBBufferUtils.sbMove(input, index, FSpool, oldLength, count);
		}
	}
	
	public void decryptFinal()
	{
		byte[] buf = new byte[0];
		byte[] x = new byte[0];
		byte[] y = new byte[0];
		byte[] a = new byte[0];
		byte[] b = new byte[0];
		byte[] d = new byte[0];
		byte[] p = new byte[0];
		byte[] n = new byte[0];
		// A null or empty spool means no peer point was supplied, so the method fails before any
		// key properties are read.
		if ((FSpool == null) || (FSpool.length < 1))
		{
			throw new EElBuiltInCryptoProviderError("Invalid input block size");
		}
		try
		{
			int bs = 0;
			int bd = 0;
			// The cast requires the key material to be a TElBuiltInECCryptoKey; any other key type
			// raises ClassCastException here.
			TElECDomainParameters params = ((TElBuiltInECCryptoKey) FKeyMaterial).FDomainParameters;
			byte[][] xRef = new byte[][] { x };
			int[] xLenRef = new int[] { bs };
			byte[][] yRef = new byte[][] { y };
			int[] yLenRef = new int[] { bd };
			// the first call with empty buffers yields the coordinate sizes
			SBECCommon.bufferToPoint(FSpool, params, xRef, xLenRef, yRef, yLenRef);
			x = xRef[0];
			bs = xLenRef[0];
			y = yRef[0];
			bd = yLenRef[0];
			// Sizes x and y to the lengths reported by the first call so the second call can fill
			// them.
			x = (byte[])(  system.fpc_setlength_dynarr_generic(x, new byte[bs], false, true));
			y = (byte[])(  system.fpc_setlength_dynarr_generic(y, new byte[bd], false, true));
			byte[] spool = FSpool;
			params = ((TElBuiltInECCryptoKey) FKeyMaterial).FDomainParameters;
			xRef = new byte[][] { x };
			xLenRef = new int[] { bs };
			yRef = new byte[][] { y };
			yLenRef = new int[] { bd };
			// A false result means the spool could not be read as a point of this curve, and
			// decryption fails.
			boolean converted = SBECCommon.bufferToPoint(spool, params, xRef, xLenRef, yRef, yLenRef);
			x = xRef[0];
			bs = xLenRef[0];
			y = yRef[0];
			bd = yLenRef[0];
			if (converted == false)
			{
				throw new EElBuiltInCryptoProviderError("Decryption failed");
			}
			n = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
			d = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
			p = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
			a = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
			b = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
			// The field size and field type are stored as integer key properties and decoded from
			// their byte buffers.
			int ps = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
			int fieldType = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
			// All nine big integers are created before the inner try so its finally block can
			// destroy each one, whichever step fails.
			TLInt[] ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt Hx = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt Hy = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt p_ = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt A = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt B = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt d_ = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt n_ = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt RX = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt RY = ref[0];
			try
			{
				ref = new TLInt[] { Hx };
				// Each byte buffer is loaded into its big integer, with a length of 0 when the
				// buffer is null.
				SBMath.pointerToLInt(ref, x, x != null ? x.length : 0);
				Hx = ref[0];
				ref = new TLInt[] { Hy };
				SBMath.pointerToLInt(ref, y, y != null ? y.length : 0);
				Hy = ref[0];
				ref = new TLInt[] { n_ };
				SBMath.pointerToLInt(ref, n, n != null ? n.length : 0);
				n_ = ref[0];
				ref = new TLInt[] { d_ };
				SBMath.pointerToLInt(ref, d, d != null ? d.length : 0);
				d_ = ref[0];
				ref = new TLInt[] { p_ };
				SBMath.pointerToLInt(ref, p, p != null ? p.length : 0);
				p_ = ref[0];
				ref = new TLInt[] { A };
				SBMath.pointerToLInt(ref, a, a != null ? a.length : 0);
				A = ref[0];
				ref = new TLInt[] { B };
				SBMath.pointerToLInt(ref, b, b != null ? b.length : 0);
				B = ref[0];
				// The field type selects the curve routine; both routines take the peer point, the
				// curve values and d, and any other field type throws EElECError.
				if (fieldType == 24577)
				{
					// prime field
					TLInt[] rxRef = new TLInt[] { RX };
					TLInt[] ryRef = new TLInt[] { RY };
					SBECMath.ecpFpExpJA(Hx, Hy, p_, A, d_, rxRef, ryRef, ps);
					RX = rxRef[0];
					RY = ryRef[0];
				}
				else
				{
					if (fieldType == 24578)
					{
						// binary field
						TLInt[] rxRef = new TLInt[] { RX };
						TLInt[] ryRef = new TLInt[] { RY };
						SBECMath.ecpf2mPExpLDA(Hx, Hy, A, B, p_, d_, rxRef, ryRef, ps);
						RX = rxRef[0];
						RY = ryRef[0];
					}
					else
					{
						throw new EElECError("Decryption failed");
					}
				}
				// The buffer is sized at four bytes per unit of lLength(RX), and lIntToPointer may
				// shrink cl to the count it actually wrote.
				int cl = SBMath.lLength(RX) << 2;
				buf = (byte[])(  system.fpc_setlength_dynarr_generic(buf, new byte[cl], false, true));
				byte[][] bufRef = new byte[][] { buf };
				int[] clRef = new int[] { cl };
				SBMath.lIntToPointer(RX, bufRef, clRef);
				buf = bufRef[0];
				cl = clRef[0];
				// Rounds the field size up to whole bytes: 521 bits gives (521 + 7) >>> 3 = 66.
				int keyLen = ((((TElBuiltInECCryptoKey) FKeyMaterial).FDomainParameters.getFieldBits() + 7) >>> 3 );
				// Takes the last keyLen bytes of the converted X: with cl = 68 and keyLen = 66,
				// output starts at offset 2.
				writeToOutput(buf, cl - keyLen, keyLen);
			}
			finally
			{
				// Destroys every big integer, including on the error paths.
				TLInt[] destroyRef = new TLInt[] { Hx };
				SBMath.lDestroy(destroyRef);
				Hx = destroyRef[0];
				destroyRef = new TLInt[] { Hy };
				SBMath.lDestroy(destroyRef);
				Hy = destroyRef[0];
				destroyRef = new TLInt[] { A };
				SBMath.lDestroy(destroyRef);
				A = destroyRef[0];
				destroyRef = new TLInt[] { B };
				SBMath.lDestroy(destroyRef);
				B = destroyRef[0];
				destroyRef = new TLInt[] { p_ };
				SBMath.lDestroy(destroyRef);
				p_ = destroyRef[0];
				destroyRef = new TLInt[] { d_ };
				SBMath.lDestroy(destroyRef);
				d_ = destroyRef[0];
				destroyRef = new TLInt[] { n_ };
				SBMath.lDestroy(destroyRef);
				n_ = destroyRef[0];
				destroyRef = new TLInt[] { RX };
				SBMath.lDestroy(destroyRef);
				RX = destroyRef[0];
				destroyRef = new TLInt[] { RY };
				SBMath.lDestroy(destroyRef);
				RY = destroyRef[0];
			}
		}
		finally
		{
			// The outer finally releases all working byte arrays whether the computation finished
			// or threw.
			byte[][] holder = new byte[][] { buf };
			SBUtils.releaseArray(holder);
			holder = new byte[][] { x };
			SBUtils.releaseArray(holder);
			holder = new byte[][] { y };
			SBUtils.releaseArray(holder);
			holder = new byte[][] { a };
			SBUtils.releaseArray(holder);
			holder = new byte[][] { b };
			SBUtils.releaseArray(holder);
			holder = new byte[][] { d };
			SBUtils.releaseArray(holder);
			holder = new byte[][] { p };
			SBUtils.releaseArray(holder);
			holder = new byte[][] { n };
			SBUtils.releaseArray(holder);
		}
	}
	
	public long estimateOutputSize(byte[] input, long index, long count, TSBBuiltInPublicKeyOperation operation)
	{
		long result = 0;
		do
		{
			int fieldWidth = 0;
			int ordinal = operation.fpcOrdinal();
			// Ordinals 2 and 4 are rejected as signing operations.
			if ((ordinal == 2) || (ordinal == 4))
			{
				throw new EElBuiltInCryptoProviderError("Not a signing algorithm");
			}
			// Applies the same algorithm check as setKeyMaterial.
			if (getKeyMaterial().getAlgorithm() != 29701)
			{
				throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
			}
			// Field width in bytes, rounded up from the field's bit count.
			fieldWidth = ((((TElBuiltInECCryptoKey) FKeyMaterial).FDomainParameters.getFieldBits() + 7) >>> 3 );
			switch (operation.fpcOrdinal())
			{
				case 0:
				{
					// Room for one leading byte plus two coordinates: a 256-bit field gives 1 +
					// (32 << 1) = 65.
					result = 1 + (fieldWidth << 1);
					break;
				}
				case 1:
				{
					// One coordinate's width, matching what decryptFinal writes.
					result = fieldWidth;
					break;
				}
				default:
				{
					// Every other operation is estimated as zero bytes.
					result = 0;
					break;
				}
			}
		}
		while (false);
		return result;
	}
	
	@Override
	public void setKeyMaterial(TElCustomCryptoKey value)
	{
		// Only key material of algorithm 29701 is accepted; a null value throws
		// NullPointerException at this call.
		if (value.getAlgorithm() != 29701)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		FKeyMaterial = value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	private static final class CreatorNoArgs extends FpcBaseProcVarType
	{
		public CreatorNoArgs()
		{
		}

		public CreatorNoArgs(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreatorNoArgs(TMethod method)
		{
			super(method);
		}

		public final TElBuiltInECDHPublicKeyCrypto invoke()
		{
			return (TElBuiltInECDHPublicKeyCrypto) invokeObjectFunc(new Object[0]);
		}
	}
	/**
	 * Builds a plain instance, whatever class is passed.
	 */
	public static TElBuiltInECDHPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls)
	{
		return new TElBuiltInECDHPublicKeyCrypto();
	}
	
	// resolves create__fpcvirtualclassmethod__ on the given class, so subclasses can override it
	public static TElBuiltInECDHPublicKeyCrypto create(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls)
	{
		// Binds a lookup to cls for the creator method with a Class parameter, copies it into var
		// and invokes it, so a subclass's own creator method can be chosen.
		CreatorNoArgs var = new CreatorNoArgs();
		FpcBaseProcVarType lookup = new CreatorNoArgs(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
		lookup.fpcDeepCopy(var);
		return var.invoke();
	}
	
	private static final class CreatorInt extends FpcBaseProcVarType
	{
		public CreatorInt()
		{
		}

		public CreatorInt(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreatorInt(TMethod method)
		{
			super(method);
		}

		public final TElBuiltInECDHPublicKeyCrypto invoke(int algType)
		{
			return (TElBuiltInECDHPublicKeyCrypto) invokeObjectFunc(new Object[] { algType });
		}
	}
	public static TElBuiltInECDHPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls, int algType)
	{
		return new TElBuiltInECDHPublicKeyCrypto(algType);
	}
	
	public static TElBuiltInECDHPublicKeyCrypto create(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls, int algType)
	{
		CreatorInt var = new CreatorInt();
		// Same lookup as the no-argument create, matching a creator that takes a Class and an int.
		FpcBaseProcVarType lookup = new CreatorInt(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE });
		lookup.fpcDeepCopy(var);
		return var.invoke(algType);
	}
	
	private static final class CreatorBytes extends FpcBaseProcVarType
	{
		public CreatorBytes()
		{
		}

		public CreatorBytes(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreatorBytes(TMethod method)
		{
			super(method);
		}

		public final TElBuiltInECDHPublicKeyCrypto invoke(byte[] key)
		{
			return (TElBuiltInECDHPublicKeyCrypto) invokeObjectFunc(new Object[] { key });
		}
	}
	public static TElBuiltInECDHPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls, byte[] key)
	{
		return new TElBuiltInECDHPublicKeyCrypto(key);
	}
	
	public static TElBuiltInECDHPublicKeyCrypto create(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls, byte[] key) throws java.lang.ClassNotFoundException
	{
		CreatorBytes var = new CreatorBytes();
		// "[B" is the JVM name of byte[], which is why this create declares
		// ClassNotFoundException.
		FpcBaseProcVarType lookup = new CreatorBytes(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B") });
		lookup.fpcDeepCopy(var);
		return var.invoke(key);
	}
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls, byte[] algOID)
	{
		return false;
	}
	
	/**
	 * Passes the OID query to the base class; this class's own OID variant always answers false.
	 */
	protected static boolean isAlgorithmSupported(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls, byte[] algOID) throws java.lang.ClassNotFoundException
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, algOID);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls, int algID)
	{
		// The only integer algorithm ID this class reports as supported is 29705.
		return algID == 29705;
	}
	
	protected static boolean isAlgorithmSupported(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls, int algID)
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, algID);
	}
	
	protected static String getName(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls)
	{
		return TElBuiltInPublicKeyCrypto.getName(cls);
	}
	
	protected static String getName__fpcvirtualclassmethod__(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls)
	{
		return "ECDH";
	}
	
	protected static String getDescription(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls)
	{
		return TElBuiltInPublicKeyCrypto.getDescription(cls);
	}
	
	protected static String getDescription__fpcvirtualclassmethod__(java.lang.Class<? extends TElBuiltInPublicKeyCrypto> cls)
	{
		return "Implements ECDH key exchange algorithm";
	}
}
