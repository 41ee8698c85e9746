/*
 * Implements Diffie-Hellman as a built-in public-key crypto object. The encrypt and decrypt paths
 * each run in three steps. Init checks the key material and empties FSpool, update appends input
 * to FSpool, and final raises a base to an exponent modulo the DH prime. The base and exponent
 * come from the key's DH properties, except that a non-empty FSpool replaces the exponent. The
 * result goes out through writeToOutput. The static create overloads reach their matching
 * create__fpcvirtualclassmethod__ methods by reflection on the class passed in.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInDHPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	/**
	 * Collects every byte given to the update methods since the last init or reset. When it is
	 * non-empty at final time, its bytes are used as the exponent.
	 */
	byte[] FSpool;

	
	// Dispatches through reflection to the virtual class constructor of the given class
	public static TElBuiltInDHPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> __cls)
	{
		// Local wrapper that invokes the bound class method with an empty argument array and casts
		// the result.
		class ProcVarCreateDefault extends FpcBaseProcVarType
		{
			public ProcVarCreateDefault(){}
			public ProcVarCreateDefault(Object inst, String methodName, Class<?>[] parTypes){
				super(inst, methodName, parTypes);
			}
			public ProcVarCreateDefault(TMethod that){
				super(that);
			}
			public final TElBuiltInDHPublicKeyCrypto invoke(
			)
			{
				Object[] args = new Object[0];
				return (TElBuiltInDHPublicKeyCrypto)invokeObjectFunc(args);
			}
		}
		FpcBaseProcVarType ptr;
		ProcVarCreateDefault tmp = new ProcVarCreateDefault();
		// Binds to the one-argument variant below, since the parameter types list only Class.
		ptr = new ProcVarCreateDefault(__cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
		ptr.fpcDeepCopy(tmp);
		// tmp, not ptr, is the object invoked, after fpcDeepCopy has been called with tmp.
		return tmp.invoke();
	}

	/**
	 * Always builds a plain instance; __cls is not consulted.
	 */
	public static TElBuiltInDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls)
	{
		return new TElBuiltInDHPublicKeyCrypto();
	}

	public static TElBuiltInDHPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> __cls, int keySize)
	{
		class ProcVarCreateInt extends FpcBaseProcVarType
		{
			public ProcVarCreateInt(){}
			public ProcVarCreateInt(Object inst, String methodName, Class<?>[] parTypes){
				super(inst, methodName, parTypes);
			}
			public ProcVarCreateInt(TMethod that){
				super(that);
			}
			public final TElBuiltInDHPublicKeyCrypto invoke(
				int keySize
			)
			{
				Object[] args = new Object[]{keySize};
				return (TElBuiltInDHPublicKeyCrypto)invokeObjectFunc(args);
			}
		}
		FpcBaseProcVarType ptr;
		ProcVarCreateInt tmp = new ProcVarCreateInt();
		// The parameter types Class and int select the keySize variant of the class method.
		ptr = new ProcVarCreateInt(__cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, int.class});
		ptr.fpcDeepCopy(tmp);
		return tmp.invoke(keySize
		);
	}

	public static TElBuiltInDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls, int keySize)
	{
		return new TElBuiltInDHPublicKeyCrypto(keySize
		);
	}

	public static TElBuiltInDHPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> __cls, byte[] algIdentifier) throws ClassNotFoundException
	{
		class ProcVarCreateData extends FpcBaseProcVarType
		{
			public ProcVarCreateData(){}
			public ProcVarCreateData(Object inst, String methodName, Class<?>[] parTypes){
				super(inst, methodName, parTypes);
			}
			public ProcVarCreateData(TMethod that){
				super(that);
			}
			public final TElBuiltInDHPublicKeyCrypto invoke(
				byte[] algIdentifier
			)
			{
				Object[] args = new Object[]{algIdentifier};
				return (TElBuiltInDHPublicKeyCrypto)invokeObjectFunc(args);
			}
		}
		FpcBaseProcVarType ptr;
		ProcVarCreateData tmp = new ProcVarCreateData();
		// Class.forName("[B") names byte[].class, which is why this overload declares
		// ClassNotFoundException.
		ptr = new ProcVarCreateData(__cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Class.forName("[B")});
		ptr.fpcDeepCopy(tmp);
		return tmp.invoke(algIdentifier
		);
	}

	public static TElBuiltInDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls, byte[] algIdentifier)
	{
		return new TElBuiltInDHPublicKeyCrypto(algIdentifier
		);
	}

	/**
	 * Defers to the base class with __cls. This class's own answer, "DH", sits in the
	 * __fpcvirtualclassmethod__ variant below.
	 */
	protected static String getName(Class<? extends TElBuiltInPublicKeyCrypto> __cls)
	{
		return TElBuiltInPublicKeyCrypto.getName(__cls);
	}

	protected static String getName__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls)
	{
		return "DH";
	}

	protected static String getDescription(Class<? extends TElBuiltInPublicKeyCrypto> __cls)
	{
		return TElBuiltInPublicKeyCrypto.getDescription(__cls);
	}

	protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls)
	{
		return "Implements Diffie-Hellman key exchange algorithm";
	}

	/**
	 * Encryption is reported as supported and signing is not, matching estimateOutputSize, which
	 * rejects operation ordinals 2 and 4.
	 */
	public boolean getSupportsEncryption(){ return true; } 

	public boolean getSupportsSigning(){ return false; } 

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> __cls, int key)
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(__cls, key);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls, int key)
	{
		// Only the algorithm constant 29703 is accepted, the same value that setKeyMaterial and
		// estimateOutputSize require of the key.
		return key == 29703;
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> __cls, byte[] __algorithmID) throws ClassNotFoundException
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(__cls, __algorithmID);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls, byte[] __algorithmID)
	{
		// No byte-form algorithm identifier is recognised.
		return false;
	}

	public void encryptInit()
	{
		// Encryption needs public key material. Both failures raise the same error code and
		// message.
		if ( FKeyMaterial == null )
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		if ( !FKeyMaterial.getIsPublic() )
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

		// Starting with an empty spool discards input left over from an earlier operation.
		FSpool = new byte[0];
	}

	public void encryptUpdate(byte[] inp, int inpOffset, int inpSize)
	{
		int l;

		// A null spool counts as length 0, so update also works before any init.
		l = FSpool != null ? FSpool.length : 0;
		// Grows the spool by inpSize and copies inp from inpOffset to its tail. For example, a
		// 3-byte spool fed 5 bytes becomes 8 bytes, with the new ones at indices 3 to 7.
		SBBufferUtils.sbMove(inp, inpOffset, FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[l+inpSize], false, true), l, inpSize);
	}

	public void encryptFinal()
	{
		byte[] base = new byte[0];
		byte[] res;
		byte[] X = new byte[0];
		byte[] Y = new byte[0];
		byte[] P = new byte[0];
		TLInt a;
		TLInt a1;
		TLInt m;
		TLInt r;
		int len;
		FpcBaseProcVarType tmp;

		// res starts non-null so the outer finally can release it even if an early step throws.
		res = new byte[0];
		try
		{
			// All four big integers are created before the inner try, so its finally can destroy
			// each one.
			TLInt[] __refArg0 = new TLInt[1];
			SBMath.lCreate(__refArg0);
			a = __refArg0[0];
			TLInt[] __refArg1 = new TLInt[1];
			SBMath.lCreate(__refArg1);
			a1 = __refArg1[0];
			TLInt[] __refArg2 = new TLInt[1];
			SBMath.lCreate(__refArg2);
			m = __refArg2[0];
			TLInt[] __refArg3 = new TLInt[1];
			SBMath.lCreate(__refArg3);
			r = __refArg3[0];

			try
			{
				// In this path X holds the generator DH_G, Y holds the private value DH_X and P
				// holds the prime DH_P.
				X = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), SBUtils.emptyArray());
				Y = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), SBUtils.emptyArray());
				P = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.emptyArray());

				TLInt[] __refArg4 = new TLInt[] {a};
				SBMath.pointerToLInt(__refArg4, X, X != null ? X.length : 0);
				a = __refArg4[0];

				// a spooled input replaces the key's exponent
				if ( (FSpool != null ? FSpool.length : 0) == 0 )
				{
					TLInt[] __refArg5 = new TLInt[] {a1};
					SBMath.pointerToLInt(__refArg5, Y, Y != null ? Y.length : 0);
					a1 = __refArg5[0];
				}
				else
				{
					TLInt[] __refArg6 = new TLInt[] {a1};
					SBMath.pointerToLInt(__refArg6, FSpool, FSpool != null ? FSpool.length : 0);
					a1 = __refArg6[0];
				}
				TLInt[] __refArg7 = new TLInt[] {m};
				SBMath.pointerToLInt(__refArg7, P, P != null ? P.length : 0);
				m = __refArg7[0];

				TLInt[] __refArg8 = new TLInt[] {r};
				tmp = new TSBMathProgressFunc();
				// Computes r = a^a1 mod m. For example, generator 2, exponent 5 and prime 23 give
				// 32 mod 23 = 9.
				SBMath.lmModPower(a, a1, m, __refArg8, (TSBMathProgressFunc)tmp, null, false);
				r = __refArg8[0];
				// The buffer gets four bytes for each unit that lLength reports, so 64 units give
				// 256 bytes.
				len = SBMath.lLength(r) << 2;
				res = (byte[])system.fpc_setlength_dynarr_generic(res, new byte[len], false, true);
				byte[][] __refArg9 = new byte[][] {res};
				// len travels by reference, and the count left in __refArg10 after lIntToPointer
				// is the count written out.
				int[] __refArg10 = new int[] {len};
				SBMath.lIntToPointer(r, __refArg9, __refArg10);
				res = __refArg9[0];

				writeToOutput(res, 0, __refArg10[0]);
			}
			finally
			{
				{
					// Runs whether key lookup or the power step succeeded or threw, so no big
					// integer outlives the call.
					TLInt[] __ref10 = new TLInt[] {a};
					SBMath.lDestroy(__ref10);
					a = __ref10[0];

					TLInt[] __ref12 = new TLInt[] {a1};
					SBMath.lDestroy(__ref12);
					a1 = __ref12[0];

					TLInt[] __ref14 = new TLInt[] {m};
					SBMath.lDestroy(__ref14);
					m = __ref14[0];

					TLInt[] __ref16 = new TLInt[] {r};
					SBMath.lDestroy(__ref16);
					r = __ref16[0];
				}
			}
		}
		finally
		{
			// Releases the working byte arrays, including the copies of key properties, after the
			// big integers are gone.
			byte[][] __ref18 = new byte[][] {res};
			SBUtils.releaseArray(__ref18);
			res = __ref18[0];
			byte[][] __ref19 = new byte[][] {base};
			SBUtils.releaseArray(__ref19);
			base = __ref19[0];
			byte[][] __ref20 = new byte[][] {X};
			SBUtils.releaseArray(__ref20);
			X = __ref20[0];
			byte[][] __ref21 = new byte[][] {Y};
			SBUtils.releaseArray(__ref21);
			Y = __ref21[0];
			byte[][] __ref22 = new byte[][] {P};
			SBUtils.releaseArray(__ref22);
			P = __ref22[0];
		}
	}

	public void decryptInit()
	{
		// Decryption needs secret key material, since the private value DH_X is read below.
		if ( FKeyMaterial == null )
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		if ( !FKeyMaterial.getIsSecret() )
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

		FSpool = new byte[0];
	}

	public void decryptUpdate(byte[] inp, int inpOffset, int inpSize)
	{
		int l;

		l = FSpool != null ? FSpool.length : 0;
		SBBufferUtils.sbMove(inp, inpOffset, FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[l+inpSize], false, true), l, inpSize);
	}

	public void decryptFinal()
	{
		byte[] base = new byte[0];
		byte[] res;
		byte[] X = new byte[0];
		byte[] Y = new byte[0];
		byte[] P = new byte[0];
		TLInt a;
		TLInt a1;
		TLInt m;
		TLInt r;
		int len;
		FpcBaseProcVarType tmp;

		res = new byte[0];
		try
		{
			TLInt[] __refArg0 = new TLInt[1];
			SBMath.lCreate(__refArg0);
			a = __refArg0[0];
			TLInt[] __refArg1 = new TLInt[1];
			SBMath.lCreate(__refArg1);
			a1 = __refArg1[0];
			TLInt[] __refArg2 = new TLInt[1];
			SBMath.lCreate(__refArg2);
			m = __refArg2[0];
			TLInt[] __refArg3 = new TLInt[1];
			SBMath.lCreate(__refArg3);
			r = __refArg3[0];

			try
			{
				// Here the base is the peer's public value DH_PEER_Y rather than the generator.
				P = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.emptyArray());
				Y = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBUtils.emptyArray());

				TLInt[] __refArg4 = new TLInt[] {a};
				SBMath.pointerToLInt(__refArg4, Y, Y != null ? Y.length : 0);
				a = __refArg4[0];

				// a spooled input replaces the private exponent
				if ( (FSpool != null ? FSpool.length : 0) == 0 )
				{
					// The private value is fetched only when no spooled exponent was supplied.
					X = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), SBUtils.emptyArray());
					TLInt[] __refArg5 = new TLInt[] {a1};
					SBMath.pointerToLInt(__refArg5, X, X != null ? X.length : 0);
					a1 = __refArg5[0];
				}
				else
				{
					TLInt[] __refArg6 = new TLInt[] {a1};
					SBMath.pointerToLInt(__refArg6, FSpool, FSpool != null ? FSpool.length : 0);
					a1 = __refArg6[0];
				}
				TLInt[] __refArg7 = new TLInt[] {m};
				SBMath.pointerToLInt(__refArg7, P, P != null ? P.length : 0);
				m = __refArg7[0];

				TLInt[] __refArg8 = new TLInt[] {r};
				tmp = new TSBMathProgressFunc();
				// Computes the shared value peerY^x mod P. For example, a peer value of 8, x = 6
				// and P = 23 give 8^6 mod 23 = 13.
				SBMath.lmModPower(a, a1, m, __refArg8, (TSBMathProgressFunc)tmp, null, false);
				r = __refArg8[0];
				len = SBMath.lLength(r) << 2;
				res = (byte[])system.fpc_setlength_dynarr_generic(res, new byte[len], false, true);
				byte[][] __refArg9 = new byte[][] {res};
				int[] __refArg10 = new int[] {len};
				SBMath.lIntToPointer(r, __refArg9, __refArg10);
				res = __refArg9[0];

				writeToOutput(res, 0, __refArg10[0]);
			}
			finally
			{
				{
					TLInt[] __ref10 = new TLInt[] {a};
					SBMath.lDestroy(__ref10);
					a = __ref10[0];

					TLInt[] __ref12 = new TLInt[] {a1};
					SBMath.lDestroy(__ref12);
					a1 = __ref12[0];

					TLInt[] __ref14 = new TLInt[] {m};
					SBMath.lDestroy(__ref14);
					m = __ref14[0];

					TLInt[] __ref16 = new TLInt[] {r};
					SBMath.lDestroy(__ref16);
					r = __ref16[0];
				}
			}
		}
		finally
		{
			byte[][] __ref18 = new byte[][] {res};
			SBUtils.releaseArray(__ref18);
			res = __ref18[0];
			byte[][] __ref19 = new byte[][] {base};
			SBUtils.releaseArray(__ref19);
			base = __ref19[0];
			byte[][] __ref20 = new byte[][] {X};
			SBUtils.releaseArray(__ref20);
			X = __ref20[0];
			byte[][] __ref21 = new byte[][] {Y};
			SBUtils.releaseArray(__ref21);
			Y = __ref21[0];
			byte[][] __ref22 = new byte[][] {P};
			SBUtils.releaseArray(__ref22);
			P = __ref22[0];
		}
	}

	/**
	 * Output size is the key length rounded up to whole bytes; for example, 2048 bits give 256 and
	 * 2047 bits also give 256. The input is not inspected.
	 */
	public long estimateOutputSize(byte[] inp, long inpOffset, long inpSize, TSBBuiltInPublicKeyOperation operation)
	{
		int opLen;

		long result = 0;
		// Rounds the key's bit count up to whole bytes. Per the method comment, 2047 and 2048 bits
		// both give 256.
		opLen = (getKeyMaterial().getBits() + 7) >>> 3;

		switch ( operation.fpcOrdinal() )
		{
			// Ordinals 2 and 4 are the signing-side operations and are refused before the key is
			// checked.
			case 2: case 4: throw new EElBuiltInCryptoProviderError("Not a signing algorithm");
		}

		// Estimates are given only for key material with the DH algorithm constant.
		if ( getKeyMaterial().getAlgorithm() != 29703 )
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

		// only the first two operations are limited by the key size
		if ( Integer.compareUnsigned(operation.fpcOrdinal(), 2) < 0 )
		{
			// opLen is widened to long for the comparison. With a 256-byte key, an inpSize of 300
			// throws, while 256 passes.
			if ( opLen < inpSize )
				throw new EElBuiltInCryptoProviderError("Input too long");
		}

		result = opLen;
		return result;
	}

	public void setKeyMaterial(TElCustomCryptoKey keyMaterial)
	{
		// The algorithm check comes before the store, so a wrong key never replaces the current
		// one. A null keyMaterial fails at getAlgorithm with a NullPointerException.
		if ( keyMaterial.getAlgorithm() != 29703 )
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

		FKeyMaterial = keyMaterial;
	}

	protected void writeToOutput(byte[] outp, int outpOffset, int outpSize)
	{
		super.writeToOutput(outp, outpOffset, outpSize);
	}

	protected void reset()
	{
		super.reset();

		// Empties the spool after the base reset, so the next final falls back to the key's own
		// exponent.
		FSpool = new byte[0];
	}

	public void Destroy()
	{
		// destructor for TElBuiltInDHPublicKeyCrypto
		super.Destroy();
	}

	public TElBuiltInDHPublicKeyCrypto(byte[] algIdentifier)
	{
	}

	public TElBuiltInDHPublicKeyCrypto(int keySize)
	{
	}

	public TElBuiltInDHPublicKeyCrypto()
	{
		super();
	}

	static
	{
		// Runs the typed-constant helper once, when the class is initialised.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
