/*
 * Pops a ciphertext byte array, decrypts it with a built-in symmetric cipher in CFB8 mode using a
 * key and IV taken from the hex string SBUtils.SB_SWS_SK, and pushes the plaintext back onto the
 * same stack. Decryption runs twice, first with no output room to learn the required size and then
 * into a buffer of that size, which is finally trimmed to the bytes actually written. The method
 * returns 14 on success. Any exception gives 73 and pushes whatever res holds at that moment,
 * which is an empty array if the failure came before the first decrypt returned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

class SwsSerialKeyDecryptor extends TElSwSBaseProcessingUnit
{
	
	public SwsSerialKeyDecryptor()
	{
	}
	
	public static SwsSerialKeyDecryptor create(Class<? extends TElSwSBaseProcessingUnit> cls)
	{
		ClassMethodPvB target = new ClassMethodPvB();
		new ClassMethodPvB(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(target);
		return target.invoke();
	}
	
	public static SwsSerialKeyDecryptor create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> nrInstance)
	{
		return new SwsSerialKeyDecryptor();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public int process(ArrayList stack)
	{
		byte[] res = new byte[0];
		int r = 0;
		try
		{
			byte[] s = SBUtils.swSPopByteArray(stack);
			// The hcupDisable policy keeps the factory on its built-in implementation.
			TElBuiltInSymmetricCryptoFactory cf = new TElBuiltInSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy.hcupDisable);
			try
			{
				// The cipher is chosen by the numeric ID 28677 together with CFB8 mode, in which
				// plaintext length equals ciphertext length.
				TElBuiltInSymmetricCrypto sc = cf.createInstance(28677, TSBBuiltInSymmetricCryptoMode.cmCFB8);
				try
				{
					TElCustomCryptoKey customCryptoKey;
					customCryptoKey = new TElBuiltInSymmetricCryptoKey(SBCryptoProvBuiltIn.builtInCryptoProvider());
					try
					{
						// The decoded string must be at least 32 bytes long: bytes 0 to 15 form
						// the key and bytes 16 to 31 the IV.
						byte[] keystr = SBEncoding.base16DecodeString(SBUtils.SB_SWS_SK);
						customCryptoKey.setValue(SBBufferUtils.cloneArray(keystr, 0, 16));
						customCryptoKey.setIV(SBBufferUtils.cloneArray(keystr, 16, 16));
						sc.setKeyMaterial(customCryptoKey);
						int len = 0;
						// A null input is passed with length 0 rather than causing a failure here.
						if (s != null)
						{
							len = s.length;
						}
						
						// first call with a zero output size only reports the size needed
						byte[][] resHolder = new byte[1][];
						system.fpc_initialize_array_dynarr(resHolder, 0);
						resHolder[0] = res;
						int[] outSize = { 0 };
						// outSize works as an in/out holder that enters as 0 and returns the
						// needed length, and resHolder lets decrypt replace the array.
						sc.decrypt(s, 0, len, resHolder, 0, outSize);
						res = resHolder[0];
						int size = outSize[0];
						
						// Allocates res at the reported size; in CFB8, 48 ciphertext bytes would
						// report 48.
						res = (byte[]) system.fpc_setlength_dynarr_generic(res, new byte[size], false, true);
						len = 0;
						if (s != null)
						{
							len = s.length;
						}
						
						byte[][] resHolder2 = new byte[1][];
						system.fpc_initialize_array_dynarr(resHolder2, 0);
						resHolder2[0] = res;
						// This call passes size as the available room, and outSize2 comes back
						// with the count actually written.
						int[] outSize2 = { size };
						sc.decrypt(s, 0, len, resHolder2, 0, outSize2);
						res = resHolder2[0];
						// Trims res to the written length so that no unused tail bytes get pushed.
						res = (byte[]) system.fpc_setlength_dynarr_generic(res, new byte[outSize2[0]], false, true);
					}
					finally
					{
						// The key is freed even when decryption throws, and freeAndNil gets a
						// one-element array so it can clear the reference.
						Object[] iocp = { customCryptoKey };
						SBUtils.freeAndNil(iocp);
						customCryptoKey = (TElCustomCryptoKey) iocp[0];
					}
				}
				finally
				{
					// The cipher is released after the key and before the factory, in reverse
					// order of creation.
					Object[] iocp = { sc };
					SBUtils.freeAndNil(iocp);
					sc = (TElBuiltInSymmetricCrypto) iocp[0];
				}
			}
			finally
			{
				Object[] iocp = { cf };
				SBUtils.freeAndNil(iocp);
				cf = (TElBuiltInSymmetricCryptoFactory) iocp[0];
			}
			// Reached only when every step above has completed without an exception.
			r = 14;
		}
		catch ( Exception E_V )
		{
			r = 73;
		}
		// The push happens on both success and failure, so the caller always finds one byte array
		// on top after this unit runs.
		SBUtils.swSPushByteArray(stack, res);
		return r;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	private static final class ClassMethodPvA extends FpcBaseProcVarType
	{
	  public ClassMethodPvA()
	  {
	  }
	
	  public ClassMethodPvA(Object newSelf, String methodName, Class[] args)
	  {
	    super(newSelf, methodName, args);
	  }
	
	  public ClassMethodPvA(TMethod mtd)
	  {
	    super(mtd);
	  }
	
	  public final SwsSerialKeyDecryptor invoke()
	  {
	    return (SwsSerialKeyDecryptor) invokeObjectFunc(new Object[0]);
	  }
	}
	
	private static final class ClassMethodPvB extends FpcBaseProcVarType
	{
	  public ClassMethodPvB()
	  {
	  }
	
	  public ClassMethodPvB(Object newSelf, String methodName, Class[] args)
	  {
	    super(newSelf, methodName, args);
	  }
	
	  public ClassMethodPvB(TMethod mtd)
	  {
	    super(mtd);
	  }
	
	  public final SwsSerialKeyDecryptor invoke()
	  {
	    return (SwsSerialKeyDecryptor) invokeObjectFunc(new Object[0]);
	  }
	}

}
