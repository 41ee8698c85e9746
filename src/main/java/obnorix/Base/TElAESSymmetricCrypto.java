/*
 * Provides the AES cipher class of the symmetric crypto hierarchy, plus static key-wrap routines
 * built on it. Constructors forward to TElSymmetricCrypto, and the two mode-only ones also set the
 * algorithm identifier. keyWrapEncrypt and keyWrapDecrypt each create a private ECB instance with
 * no padding and attach a TElSymmetricKeyMaterial holding Key. They then run six passes over the
 * 8-byte data blocks with an 8-byte integrity register, and free both objects and their work
 * arrays in a finally block. The create overloads dispatch by name to the static
 * create__fpcvirtualclassmethod__ factories, and the key-length and support queries delegate to
 * the base class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElAESSymmetricCrypto extends TElSymmetricCrypto
{
	
//-----------------------------------------------------------------------------
// public instance constructor
//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public TElAESSymmetricCrypto(int KeyBitLength, TSBSymmetricCryptoMode CryptoMode, TElCustomCryptoProvider Provider)
{
	super(KeyBitLength, CryptoMode, Provider);
}



/**
 * Passes the raw key blob to the base constructor in place of a bit length.
 */
public TElAESSymmetricCrypto(byte[] KeyBlob, TSBSymmetricCryptoMode CryptoMode, TElCustomCryptoProvider Provider)
{
	super(KeyBlob, CryptoMode, Provider);
}



/**
 * Mode-only constructor: with no key length or blob given, FAlgID is assigned after the base
 * constructor runs, replacing any value the base gave it.
 */
public TElAESSymmetricCrypto(TSBSymmetricCryptoMode CryptoMode, TElCustomCryptoProvider Provider)
{
	super(CryptoMode, Provider);
	// algorithm identifier of this cipher
	FAlgID = 28677;
}



public TElAESSymmetricCrypto(int KeyBitLength, TSBSymmetricCryptoMode CryptoMode,
	TElCustomCryptoProviderManager FactoryManager, TElCustomCryptoProvider Provider)
{
	super(KeyBitLength, CryptoMode, FactoryManager, Provider);
}



//-----------------------------------------------------------------------------
public TElAESSymmetricCrypto(byte[] KeyBlob, TSBSymmetricCryptoMode CryptoMode,
	TElCustomCryptoProviderManager FactoryManager, TElCustomCryptoProvider Provider)
{
	super(KeyBlob, CryptoMode, FactoryManager, Provider);
}



//-----------------------------------------------------------------------------
public TElAESSymmetricCrypto(TSBSymmetricCryptoMode CryptoMode,
	TElCustomCryptoProviderManager FactoryManager, TElCustomCryptoProvider Provider)
{
	super(CryptoMode, FactoryManager, Provider);
	// Same identifier as the provider-only mode constructor; the two assignments must stay equal.
	FAlgID = 28677;
}



//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public static byte[] keyWrapDecrypt(Class<? extends TElAESSymmetricCrypto> implsClass, int KeyBitLength, byte[] Data, byte[] Key, byte[] IV, TElCustomCryptoProviderManager FactoryManager)
{
	// Unwraps Data under the key-encryption key Key and returns the key bytes, 8 fewer than Data;
	// implsClass is not used. Throws EElSymmetricCryptoError if IV is not 8 bytes, if Data is not
	// a multiple of 8 bytes or is under 16 bytes, or if the recovered integrity register differs
	// from IV.
	byte[] Result = {};
	int dataLength = 0;
	int r = 0;// Counter variable for some internal purposes
	int j = 0;
	int k = 0;
	int i = 0;
	byte[] A;
	byte[] Buffer;
	byte[] B;
	byte[] R;
	int BufferLength = 0;
	TElAESSymmetricCrypto Crypto;
	TElSymmetricKeyMaterial KeyMat;
	
	A = new byte[0];
	Buffer = new byte[0];
	B = new byte[0];
	R = new byte[0];
	// IV is the value the integrity register must equal after unwrapping; both branches compare
	// all 8 bytes against it.
	if (IV == null || IV.length != 8)
		throw new EElSymmetricCryptoError("Provided initialization vector has wrong size");
	
	// Counts 8-byte semiblocks including the leading register block; e.g. 40 bytes gives 5,
	// meaning 4 key semiblocks.
	dataLength = (Data != null? Data.length : 0) >>> 3;// Dividing length in bytes by 8
	
	// Rejects lengths that are not a multiple of 8 and anything below two semiblocks; a null Data
	// counts as length 0 and fails here.
	if (((Data != null? Data.length : 0) & 7) != 0 || dataLength - 1 <= 0)
		throw new EElSymmetricCryptoError("The length of the encrypted data in Key Wrap must be 16, 24, 32 and etc. bytes.");
	
	// We will need two objects for our purposes
	Crypto = new TElAESSymmetricCrypto(KeyBitLength, TSBSymmetricCryptoMode.cmECB, FactoryManager, null);
	// No padding, because every call passes exactly one whole block and padding would change the
	// output length.
	Crypto.setPadding( TSBSymmetricCipherPadding.cpNone );
	
	KeyMat = new TElSymmetricKeyMaterial(FactoryManager, null);
	try 
	{
		KeyMat.setKey(Key);
		Crypto.setKeyMaterial(KeyMat);
		// For AES this is 16 bytes, i.e. two semiblocks: the register plus one data semiblock.
		BufferLength = Crypto.getBlockSize();
		// Allocating proper buffer size
		
		Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[BufferLength], false, true);
		// Exactly two semiblocks (16 bytes) are unwrapped with one ECB decryption instead of six
		// passes, matching the single-semiblock branch of keyWrapEncrypt.
		if (dataLength == 2)
		{
			// Single Data Block
			byte[][] BufferRef = new byte[1][];
			// The one-element array is the by-reference output slot; decrypt may place a different
			// array there, so Buffer is reread from it afterwards.
			system.fpc_initialize_array_dynarr(BufferRef, 0);
			BufferRef[0] = Buffer;
			Crypto.decrypt(Data, 0, BufferLength, BufferRef, 0, BufferLength);
			Buffer = BufferRef[0];
			
			// The first 8 decrypted bytes are the register; any mismatch with IV means a wrong key
			// or damaged data.
			for (int idx = 0; idx <= 7; idx++)
			{
				if ((IV[idx] & 0xff) != (Buffer[idx] & 0xff))
					throw new EElSymmetricCryptoError("The encrypted data in Key Wrap is corrupted or Key Encryption Key (KEK) is incorrect.");
				
			}
			Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[8], false, true);
			// The last 8 bytes of the decrypted block are the unwrapped key.
			SBBufferUtils.sbMove(Buffer, 8, Result, 0, 8);
		}
		else
		{
			// B is one cipher block laid out as register (bytes 0-7) followed by one data
			// semiblock (bytes 8-15).
			B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BufferLength], false, true);
			
			A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[8], false, true);
			// A starts as the first semiblock of Data and R as the remaining n semiblocks, which
			// are rewritten in place over the passes.
			R = (byte[]) system.fpc_setlength_dynarr_generic(R, new byte[(Data != null? Data.length : 0) - 8], false, true);
			SBBufferUtils.sbMove(Data, 0, A, 0, A != null? A.length : 0);
			SBBufferUtils.sbMove(Data, 8, R, 0, R != null? R.length : 0);
			// Initialized once, then decryptUpdate is called per block; ECB decrypts each block
			// independently, so order across blocks only matters for the register.
			Crypto.initializeDecryption();
			// Passes run j = 5 down to 0 and, inside each, i = n down to 1, the exact reverse of
			// keyWrapEncrypt, so the step counter falls from 6n to 1.
			j = 6;
			do 
			{
				j--;
				for (i = dataLength - 1; i >= 1; i--)
				{
					// constructing B
					for (k = 0; k <= 3; k++)
						B[k] = (byte) (A[k] & 0xff);
					
					// Step counter equal to the one used when wrapping; with n = 3 the first step
					// is i = 3, j = 5, r = 3 + 5*3 = 18, and the last is i = 1, j = 0, r = 1.
					r = i + (j * (dataLength - 1));
					// Now implementing t xor A, t taken as a big-endian 64-bit value
					for (k = 4; k <= 7; k++)
					{
						// k = 4 takes bits 24-31 of r and k = 7 bits 0-7, so r is xored as the low
						// half of a big-endian 64-bit value; e.g. r = 18 changes only B[7], by xor
						// 0x12.
						int tByte = (r >>> ((7 - k) << 3)) & 0xff;
						B[k] = (byte) (((A[k] & 0xff) ^ tByte) & 0xff);
					}
					// Semiblock i of R sits at offset (i-1)*8 because R excludes the register
					// block.
					SBBufferUtils.sbMove(R, (i - 1) << 3, B, 8, 8);

                    // Implementing the actual decryption
                    byte[][] BufferRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(BufferRef, 0);
                    BufferRef[0] = Buffer;
                    // decryptUpdate returns the byte count written, which is kept in BufferLength
                    // and used as the length on the next call.
                    BufferLength = Crypto.decryptUpdate(B, 0, BufferLength, BufferRef, 0, BufferLength);
                    Buffer = BufferRef[0];
                    // Implementing assignation of A and R for the next round
					SBBufferUtils.sbMove(Buffer, 0, A, 0, 8);
					SBBufferUtils.sbMove(Buffer, 8, R, (i - 1) << 3, 8);
				}
			}
			while (j > 0);
			// After all six passes the register must equal IV, otherwise nothing is returned.
			for (int idx = 0; idx <= 7; idx++)
			{
				if ((A[idx] & 0xff) != (IV[idx] & 0xff))
					throw new EElSymmetricCryptoError("The encrypted data in Key Wrap is corrupted or Key Encryption Key (KEK) is incorrect.");
				
			}
			// Generating output value - the unwrapped key data R
			Result = R;
		}
	} 
	finally
	{
		// Runs on success and on any exception: the cipher and key material are freed, then each
		// work array is released, all through one-element arrays, the by-reference form these
		// helpers take.
		Object[] CryptoRef = {Crypto};
		SBUtils.freeAndNil(CryptoRef);
		Object[] KeyMatRef = {KeyMat};
		SBUtils.freeAndNil(KeyMatRef);
		byte[][] ARef = new byte[1][];
		system.fpc_initialize_array_dynarr(ARef, 0);
		ARef[0] = A;
		SBUtils.releaseArray(ARef);
		byte[][] RRef = new byte[1][];
		system.fpc_initialize_array_dynarr(RRef, 0);
		RRef[0] = R;
		SBUtils.releaseArray(RRef);
		byte[][] BRef = new byte[1][];
		system.fpc_initialize_array_dynarr(BRef, 0);
		BRef[0] = B;
		SBUtils.releaseArray(BRef);
		byte[][] BufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(BufferRef, 0);
		BufferRef[0] = Buffer;
		SBUtils.releaseArray(BufferRef);
	}
	
	return Result;
}



//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public static byte[] keyWrapEncrypt(Class<? extends TElAESSymmetricCrypto> implsClass, int KeyBitLength, byte[] Data, byte[] Key, byte[] IV, TElCustomCryptoProviderManager FactoryManager)
{
	// Wraps Data under Key and returns 8 bytes more than Data: the final register followed by the
	// n wrapped semiblocks; implsClass is not used. Throws EElSymmetricCryptoError if IV is not 8
	// bytes or if Data is empty or not a multiple of 8.
	byte[] Result = {};
	int k = 0;
	int j = 0;
	int i = 0;
	byte[] B;
	byte[] R;
	byte[] Buffer;
	int t = 0;// Special counter for key wrapping
	int lengthR = 0;
	int BufferLength = 0;
	TElSymmetricCrypto Crypto;
	TElSymmetricKeyMaterial KeyMat;
	
	// The whole body sits in a catch-all that rethrows the same Throwable through
	// rethrowUnchecked, so checked exceptions from callees leave without being declared.
	try {
	Result = new byte[0];
	B = new byte[0];
	R = new byte[0];
	Buffer = new byte[0];
	if (IV == null || IV.length != 8)
		throw new EElSymmetricCryptoError("Provided initialization vector has wrong size");
	
	// The length of the data
	lengthR = (Data != null? Data.length : 0) >>> 3;// Dividing length in bytes by 8
	// Unlike unwrapping, a single 8-byte semiblock is allowed; null or empty Data is rejected.
	// E.g. 24 bytes gives lengthR = 3.
	if (((Data != null? Data.length : 0) & 7) != 0 || lengthR <= 0)
		throw new EElSymmetricCryptoError("The length of the data in Key Wrap must be 8, 16, 24 and etc. bytes.");
	
	// We will need two objects for our purposes
	Crypto = new TElAESSymmetricCrypto(KeyBitLength, TSBSymmetricCryptoMode.cmECB, FactoryManager, null);
	Crypto.setPadding( TSBSymmetricCipherPadding.cpNone );
	
	KeyMat = new TElSymmetricKeyMaterial(FactoryManager, null);
	try 
	{
		KeyMat.setKey(Key);
		Crypto.setKeyMaterial(KeyMat);
		// Allocate variables for the block
		BufferLength = Crypto.getBlockSize();
		// R is the cipher input (register then semiblock) and B the cipher output, one block each.
		R = (byte[]) system.fpc_setlength_dynarr_generic(R, new byte[BufferLength], false, true);
		B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BufferLength], false, true);
		
		// Only one data block
		if (lengthR == 1)
		{
			// Single semiblock: IV followed by Data forms one 16-byte block that is encrypted
			// once, giving a 16-byte result without the six passes.
			SBBufferUtils.sbMove(IV, 0, R, 0, IV != null? IV.length : 0);
			SBBufferUtils.sbMove(Data, 0, R, IV != null? IV.length : 0, Data != null? Data.length : 0);
			byte[][] BRef = new byte[1][];
			system.fpc_initialize_array_dynarr(BRef, 0);
			BRef[0] = B;
			Crypto.encrypt(R, 0, BufferLength, BRef, 0, BufferLength);
			B = BRef[0];
			Result = B;
		}
		else
		{
			// Buffer reserves bytes 0-7 for the final register and holds semiblock i at offset
			// i*8, so indexes 1..n address data directly.
			Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[8 + (Data != null? Data.length : 0)], false, true);
			SBBufferUtils.sbMove(Data, 0, Buffer, 8, Data != null? Data.length : 0);
			Crypto.initializeEncryption();
			// IV serves as the integrity register below; work on a copy so the caller's array stays unchanged
			IV = IV.clone();
			// Six passes j = 0..5, each stepping i = 1..n, so t climbs from 1 to 6n;
			// keyWrapDecrypt walks the same values backwards.
			for (j = 0; j <= 5; j++)
			{
				if (lengthR >= 1)
					for (i = 1; i <= lengthR; i++)
					{
						// all procedures internal  as  in decryption
						SBBufferUtils.sbMove(IV, 0, R, 0, 8);
						// The input block is the current register followed by semiblock i.
						SBBufferUtils.sbMove(Buffer, i << 3, R, 8, 8);
						byte[][] BRef = new byte[1][];
						system.fpc_initialize_array_dynarr(BRef, 0);
						BRef[0] = B;
						// encryptUpdate returns the byte count written, reused as the length on
						// the next call.
						BufferLength = Crypto.encryptUpdate(R, 0, BufferLength, BRef, 0, BufferLength);
						B = BRef[0];

                        // The new register is the high 8 bytes of the ciphertext with t xored into
                        // its low 4 bytes, big-endian.
                        for (k = 0; k <= 3; k++)
							IV[k] = (byte) (B[k] & 0xff);
						
						// E.g. n = 2, pass j = 1, i = 2 gives t = 2 + 1*2 = 4, so only byte 7 of
						// the register is xored, with 4.
						t = i + (j * lengthR);
						for (k = 4; k <= 7; k++)
						{
							int tByte = (t >>> ((7 - k) << 3)) & 0xff;
							IV[k] = (byte) (((B[k] & 0xff) ^ tByte) & 0xff);
						}
						
						// The low 8 bytes of the ciphertext overwrite semiblock i in place.
						SBBufferUtils.sbMove(B, 8, Buffer, i << 3, 8);
					}
				
			}
			// The register after the last step becomes the first 8 bytes of the output.
			SBBufferUtils.sbMove(IV, 0, Buffer, 0, 8);
			// Resulting value is returned
			Result = Buffer;
		}
	} 
	finally
	{
		// Frees the cipher and key material and releases the work arrays whether wrapping
		// succeeded or threw.
		Object[] CryptoRef = {Crypto};
		SBUtils.freeAndNil(CryptoRef);
		Object[] KeyMatRef = {KeyMat};
		SBUtils.freeAndNil(KeyMatRef);
		byte[][] BufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(BufferRef, 0);
		BufferRef[0] = Buffer;
		SBUtils.releaseArray(BufferRef);
		byte[][] RRef = new byte[1][];
		system.fpc_initialize_array_dynarr(RRef, 0);
		RRef[0] = R;
		SBUtils.releaseArray(RRef);
		byte[][] BRef = new byte[1][];
		system.fpc_initialize_array_dynarr(BRef, 0);
		BRef[0] = B;
		SBUtils.releaseArray(BRef);
	}
	
	return Result;
	} catch (Throwable __ex)
	{
		throw rethrowUnchecked(__ex);
	}
}



//-----------------------------------------------------------------------------
public static byte[] getDefaultKeyWrapIV(Class<? extends TElAESSymmetricCrypto> implsClass)
{
	// Builds a fresh 8-byte array with every byte set to 0xA6 on each call, the length both
	// key-wrap methods demand for IV.
	byte[] Result = {};
	Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[8], false, true);
	SBBufferUtils.fillByteArray( Result, (byte) 0xa6);
	return Result;
}


    /**
     * Implicitly calls the base no-argument constructor, so no key, mode or provider is set here.
     */
    public TElAESSymmetricCrypto()
    {
    }
    /**
     * Forwards an explicit internal block size together with key length, mode and provider.
     */
    public TElAESSymmetricCrypto(int KeyBitLength, int internalBlockSize, TSBSymmetricCryptoMode cryptoMode,TElCustomCryptoProvider currentProvider)
    {
        super(KeyBitLength, internalBlockSize, cryptoMode, currentProvider);
    }
    public TElAESSymmetricCrypto(int keyBitLength, int internalBlockSize,TSBSymmetricCryptoMode cryptoMode,TElCustomCryptoProviderManager focusedProviderFactory,TElCustomCryptoProvider currentProvider)
    {
        super(keyBitLength, internalBlockSize, cryptoMode, focusedProviderFactory, currentProvider);
    }
    /**
     * Typed wrapper over FpcBaseProcVarType for the key length, mode and provider factory
     * signature; invoke boxes the arguments and casts the result.
     */
    private static final class CreateKeyLengthRef extends FpcBaseProcVarType
    {
      public CreateKeyLengthRef()
      {
      }

      public CreateKeyLengthRef(Object ADelegate, String AMethodName, Class[] MethodParamsTypes)
      {
        super(ADelegate, AMethodName, MethodParamsTypes );
      }

      public CreateKeyLengthRef(TMethod method)
      {
        super(method);
      }

      public final TElAESSymmetricCrypto invoke( int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
      {
            // keyLength is autoboxed to Integer in the argument array; a returned object of
            // another type fails the cast with ClassCastException.
            return (TElAESSymmetricCrypto) invokeObjectFunc(new Object[]{keyLength, mode, provider});
      }
    }
    /**
     * Binds a call target to impls, the name create__fpcvirtualclassmethod__ and a parameter list
     * starting with Class, copies it into func with fpcDeepCopy, then invokes it, so the object
     * comes from the method of that name bound to impls.
     */
    public static TElAESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> impls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        CreateKeyLengthRef func = new CreateKeyLengthRef();
        new CreateKeyLengthRef(impls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
        return func.invoke(keyLength, mode, provider );
    }
    /**
     * Same wrapper shape as CreateKeyLengthRef, for the key blob, mode and provider signature.
     */
    private static final class CreateKeyBlobRef extends FpcBaseProcVarType
    {
      public CreateKeyBlobRef()
      {
      }

      public CreateKeyBlobRef(Object ADelegate, String AMethodName, Class[] MethodParamsTypes)
      {
        super(ADelegate, AMethodName, MethodParamsTypes );
      }

      public CreateKeyBlobRef(TMethod method)
      {
        super(method);
      }

      public final TElAESSymmetricCrypto invoke( byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
      {
            return (TElAESSymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, provider});
      }
    }
    public static TElAESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> impls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        CreateKeyBlobRef func = new CreateKeyBlobRef();
        // Class.forName("[B") is the JVM name of byte[], used to select the key-blob overload; it
        // is why this method declares ClassNotFoundException.
        new CreateKeyBlobRef(impls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
        return func.invoke(key, mode, provider );
    }
    private static final class CreateModeRef extends FpcBaseProcVarType
    {
      public CreateModeRef()
      {
      }

      public CreateModeRef(Object ADelegate, String AMethodName, Class[] MethodParamsTypes)
      {
        super(ADelegate, AMethodName, MethodParamsTypes );
      }

      public CreateModeRef(TMethod method)
      {
        super(method);
      }

      public final TElAESSymmetricCrypto invoke( TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
      {
            return (TElAESSymmetricCrypto) invokeObjectFunc(new Object[]{mode, provider});
      }
    }
    /**
     * Same dispatch as the key-length create, for the mode and provider signature.
     */
    public static TElAESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> impls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        CreateModeRef func = new CreateModeRef();
        new CreateModeRef(impls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
        return func.invoke(mode, provider );
    }
    private static final class CreateKeyLengthManagerRef extends FpcBaseProcVarType
    {
      public CreateKeyLengthManagerRef()
      {
      }

      public CreateKeyLengthManagerRef(Object ADelegate, String AMethodName, Class[] MethodParamsTypes)
      {
        super(ADelegate, AMethodName, MethodParamsTypes );
      }

      public CreateKeyLengthManagerRef(TMethod method)
      {
        super(method);
      }

      public final TElAESSymmetricCrypto invoke( int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
      {
            return (TElAESSymmetricCrypto) invokeObjectFunc(new Object[]{keyLength, mode, manager, provider});
      }
    }
    /**
     * Same dispatch, adding the provider manager to the parameter list.
     */
    public static TElAESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> impls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        CreateKeyLengthManagerRef func = new CreateKeyLengthManagerRef();
        new CreateKeyLengthManagerRef(impls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
        return func.invoke(keyLength, mode, manager, provider );
    }
    private static final class CreateKeyBlobManagerRef extends FpcBaseProcVarType
    {
      public CreateKeyBlobManagerRef()
      {
      }

      public CreateKeyBlobManagerRef(Object ADelegate, String AMethodName, Class[] MethodParamsTypes)
      {
        super(ADelegate, AMethodName, MethodParamsTypes );
      }

      public CreateKeyBlobManagerRef(TMethod method)
      {
        super(method);
      }

      public final TElAESSymmetricCrypto invoke( byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
      {
            return (TElAESSymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, manager, provider});
      }
    }
    /**
     * Key-blob dispatch with a provider manager; byte[] is again looked up by its JVM name.
     */
    public static TElAESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> impls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        CreateKeyBlobManagerRef func = new CreateKeyBlobManagerRef();
        new CreateKeyBlobManagerRef(impls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
        return func.invoke(key, mode, manager, provider );
    }
    private static final class CreateModeManagerRef extends FpcBaseProcVarType
    {
      public CreateModeManagerRef()
      {
      }

      public CreateModeManagerRef(Object ADelegate, String AMethodName, Class[] MethodParamsTypes)
      {
        super(ADelegate, AMethodName, MethodParamsTypes );
      }

      public CreateModeManagerRef(TMethod method)
      {
        super(method);
      }

      public final TElAESSymmetricCrypto invoke( TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
      {
            return (TElAESSymmetricCrypto) invokeObjectFunc(new Object[]{mode, manager, provider});
      }
    }
    /**
     * Mode, manager and provider dispatch.
     */
    public static TElAESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> impls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        CreateModeManagerRef func = new CreateModeManagerRef();
        new CreateModeManagerRef(impls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
        return func.invoke(mode, manager, provider );
    }
    private static final class CreateBlockSizeRef extends FpcBaseProcVarType
    {
      public CreateBlockSizeRef()
      {
      }

      public CreateBlockSizeRef(Object ADelegate, String AMethodName, Class[] MethodParamsTypes)
      {
        super(ADelegate, AMethodName, MethodParamsTypes );
      }

      public CreateBlockSizeRef(TMethod method)
      {
        super(method);
      }

      public final TElAESSymmetricCrypto invoke( int keyBitLength, int internalBlockSize, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider currentProvider)
      {
            return (TElAESSymmetricCrypto) invokeObjectFunc(new Object[]{keyBitLength, internalBlockSize, cryptoMode, currentProvider});
      }
    }
    /**
     * Dispatch for the signature that carries an explicit internal block size.
     */
    public static TElAESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> impls, int keyBitLength, int internalBlockSize, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider currentProvider)
    {
        CreateBlockSizeRef func = new CreateBlockSizeRef();
        new CreateBlockSizeRef(impls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
        return func.invoke(keyBitLength, internalBlockSize, cryptoMode, currentProvider );
    }
    private static final class CreateBlockSizeManagerRef extends FpcBaseProcVarType
    {
      public CreateBlockSizeManagerRef()
      {
      }

      public CreateBlockSizeManagerRef(Object ADelegate, String AMethodName, Class[] MethodParamsTypes)
      {
        super(ADelegate, AMethodName, MethodParamsTypes );
      }

      public CreateBlockSizeManagerRef(TMethod method)
      {
        super(method);
      }

      public final TElAESSymmetricCrypto invoke( int keyBitLength, int internalBlockSize, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager focusedProviderFactory, TElCustomCryptoProvider currentProvider)
      {
            return (TElAESSymmetricCrypto) invokeObjectFunc(new Object[]{keyBitLength, internalBlockSize, cryptoMode, focusedProviderFactory, currentProvider});
      }
    }
    /**
     * Block-size dispatch with a provider manager as well.
     */
    public static TElAESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> impls, int keyBitLength, int internalBlockSize, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager focusedProviderFactory, TElCustomCryptoProvider currentProvider)
    {
        CreateBlockSizeManagerRef func = new CreateBlockSizeManagerRef();
        new CreateBlockSizeManagerRef(impls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
        return func.invoke(keyBitLength, internalBlockSize, cryptoMode, focusedProviderFactory, currentProvider );
    }
    /**
     * Static factories reached by name from the create methods; each ignores implsClass and calls
     * the constructor with the remaining parameters.
     */
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, int KeyBitLength, int internalBlockSize, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider currentProvider) {
        return new TElAESSymmetricCrypto(KeyBitLength, internalBlockSize, cryptoMode, currentProvider);
    }
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, int keyBitLength, int internalBlockSize, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager focusedProviderFactory, TElCustomCryptoProvider currentProvider) {
        return new TElAESSymmetricCrypto(keyBitLength, internalBlockSize, cryptoMode, focusedProviderFactory, currentProvider);
    }
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, int KeyBitLength, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider currentProvider) {
        return new TElAESSymmetricCrypto(KeyBitLength, cryptoMode, currentProvider);
    }
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, int keyBitLength, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager focusedProviderFactory, TElCustomCryptoProvider currentProvider) {
        return new TElAESSymmetricCrypto(keyBitLength, cryptoMode, focusedProviderFactory, currentProvider);
    }
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider currentProvider) {
        return new TElAESSymmetricCrypto(cryptoMode, currentProvider);
    }
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager focusedProviderFactory, TElCustomCryptoProvider currentProvider) {
        return new TElAESSymmetricCrypto(cryptoMode, focusedProviderFactory, currentProvider);
    }
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, byte[] KeyBlob, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider currentProvider) {
        return new TElAESSymmetricCrypto(KeyBlob, cryptoMode, currentProvider);
    }
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, byte[] KeyBlob, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager focusedProviderFactory, TElCustomCryptoProvider currentProvider) {
        return new TElAESSymmetricCrypto(KeyBlob, cryptoMode, focusedProviderFactory, currentProvider);
    }
    /**
     * These overloads forward unchanged to TElSymmetricCrypto, passing implsClass through, so AES
     * keeps the base rules for default key and block lengths.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, int KeyBitLength, TElSymmetricKeyAndBlockLengths Res, TElCustomCryptoProviderManager value, TElCustomCryptoProvider currentProvider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(implsClass, KeyBitLength, Res, value, currentProvider);
    }
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, int KeyBitLength, TElSymmetricKeyAndBlockLengths Res, TElCustomCryptoProvider currentProvider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(implsClass, KeyBitLength, Res, currentProvider);
    }
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> implsClass, int KeyBitLength, TElSymmetricKeyAndBlockLengths Res, TElCustomCryptoProviderManager value, TElCustomCryptoProvider currentProvider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(implsClass, KeyBitLength, Res, value, currentProvider);
    }
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> implsClass, int KeyBitLength, TElSymmetricKeyAndBlockLengths Res, TElCustomCryptoProvider currentProvider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(implsClass, KeyBitLength, Res, currentProvider);
    }
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, byte[] Key, TElSymmetricKeyAndBlockLengths Res, TElCustomCryptoProviderManager value, TElCustomCryptoProvider currentProvider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(implsClass, Key, Res, value, currentProvider);
    }
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, byte[] Key, TElSymmetricKeyAndBlockLengths Res, TElCustomCryptoProvider currentProvider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(implsClass, Key, Res, currentProvider);
    }
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> implsClass, byte[] Key, TElSymmetricKeyAndBlockLengths Res, TElCustomCryptoProviderManager value, TElCustomCryptoProvider currentProvider) throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(implsClass, Key, Res, value, currentProvider);
    }
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> implsClass, byte[] Key, TElSymmetricKeyAndBlockLengths Res, TElCustomCryptoProvider currentProvider) throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(implsClass, Key, Res, currentProvider);
    }
    /**
     * Support checks likewise forward unchanged to the base class with the same implsClass.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, int KeyBitLength, TElCustomCryptoProviderManager value, TElCustomCryptoProvider currentProvider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(implsClass, KeyBitLength, value, currentProvider);
    }
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, int KeyBitLength, TElCustomCryptoProvider currentProvider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(implsClass, KeyBitLength, currentProvider);
    }
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> implsClass, int KeyBitLength, TElCustomCryptoProviderManager value, TElCustomCryptoProvider currentProvider) {
        return TElSymmetricCrypto.isAlgorithmSupported(implsClass, KeyBitLength, value, currentProvider);
    }
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> implsClass, int KeyBitLength, TElCustomCryptoProvider currentProvider) {
        return TElSymmetricCrypto.isAlgorithmSupported(implsClass, KeyBitLength, currentProvider);
    }
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, byte[] Key, TElCustomCryptoProviderManager value, TElCustomCryptoProvider currentProvider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(implsClass, Key, value, currentProvider);
    }
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> implsClass, byte[] Key, TElCustomCryptoProvider currentProvider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(implsClass, Key, currentProvider);
    }
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> implsClass, byte[] Key, TElCustomCryptoProviderManager value, TElCustomCryptoProvider currentProvider) throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(implsClass, Key, value, currentProvider);
    }
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> implsClass, byte[] Key, TElCustomCryptoProvider currentProvider) throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(implsClass, Key, currentProvider);
    }
    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrowUnchecked(e), and
        // nothing is ever returned.
        throw (T) thrown;
    }
    public static void fpc_init_typed_consts_helper()
    {
    }
    static
    {
        // Runs once when the class is initialized; the helper's body is empty.
        fpc_init_typed_consts_helper();
    }
}
