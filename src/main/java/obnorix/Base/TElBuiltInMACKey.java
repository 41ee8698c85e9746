/*
 * Holds a MAC key for the built-in crypto provider as two byte arrays: a key value and a nonce
 * that serves as the IV. Callers can generate, import, export, clone, compare and release it. The
 * key reports itself as public, exportable and not secret, so clearSecret, exportSecret and
 * importSecret do nothing or report zero bytes, while the public-side calls work on FValue. The
 * static create reaches the constructor through create__fpcvirtualclassmethod__ by a reflective
 * call. Destroy releases both arrays before the base class teardown runs.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInMACKey extends TElBuiltInCryptoKey
{

	/**
	 * Wraps a reflective call to a creation method that takes a provider, and casts the returned
	 * object to TElBuiltInMACKey.
	 */
	private static final class ProcVarCreate120 extends FpcBaseProcVarType
	{
		public ProcVarCreate120()
		{
		};

		public ProcVarCreate120(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public ProcVarCreate120(TMethod method)
		{
			super(method);
		}

		public final TElBuiltInMACKey invoke(TElCustomCryptoProvider provider)
		{
			return (TElBuiltInMACKey) invokeObjectFunc(new Object[] { provider });
		}

	}
	/**
	 * Nonce exposed through getIV and setIV; it takes part in equals and is carried over by clone,
	 * but exportPublic and importPublic never touch it.
	 */
	protected byte [] FNonce;
	
	/**
	 * Key bytes; getBits, exportPublic and equals all measure it with null treated as zero length,
	 * and reset leaves it as an empty array.
	 */
	protected byte [] FValue;

	static {
		fpc_init_typed_consts_helper();
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElBuiltInMACKey create(Class<? extends TElCustomCryptoKey> _Cls ,TElCustomCryptoProvider provider)
	{
		ProcVarCreate120 _v = new ProcVarCreate120();
		// The method is looked up by name and parameter types on the class passed in, then copied
		// into _v, which is the handle actually invoked.
		ProcVarCreate120 ___v = new ProcVarCreate120
			(_Cls
			,"create__fpcvirtualclassmethod__"
			, new Class[] { Class.class,TElCustomCryptoProvider.class});
		___v.fpcDeepCopy(_v);
		return _v.invoke(provider);
	}
	public static TElBuiltInMACKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> _Cls,
		TElCustomCryptoProvider provider)
	{
		return new TElBuiltInMACKey(provider);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public  TElBuiltInMACKey()
	{
	}

	public  TElBuiltInMACKey(
		TElCustomCryptoProvider provider)
	{
	    super(provider);
	}

	@Override
	public  void  changeAlgorithm(int value)
	{
	}
	
	@Override
	public  void  clearPublic()
	{
	    // Only FValue is emptied through reset, so FNonce survives a clearPublic.
	    reset();
	}
	
	@Override
	public  void  clearSecret()
	{
	}
	
	@Override
	public  TElCustomCryptoKey  clone(
		TElCPParameters p)
	    
	{
	    TElCustomCryptoKey result = null;
	    if (!(FCryptoProvider instanceof TElBuiltInCryptoProvider))
	    {
	        throw new EElBuiltInCryptoProviderError(88084, "Unsupported crypto provider");
	    }
	    // The value goes through setValue and the nonce is assigned to the field directly, both
	    // passed through cloneArray first.
	    result = new TElBuiltInMACKey(FCryptoProvider);
	    {
	        ((TElBuiltInMACKey)result).setValue(SBBufferUtils.cloneArray(FValue));
	        ((TElBuiltInMACKey)result).FNonce = SBBufferUtils.cloneArray(FNonce);
	    }
	    return result;
	}
	
	@Override
	public  TElCustomCryptoKey  clonePublic(
		TElCPParameters p)
	    
	{
	    // With no secret part, the public clone and the full clone are the same operation.
	    return clone(p);
	}
	
	@Override
	public  void  exportPublic(
		byte [][] buffer,
		int offset,
		int [] size,
		TElCPParameters p)
	    
	{
	    // Only the required size is requested
	    if ((size[0] == 0) || ((buffer[0] == null ? 0 : buffer[0].length) == 0))
	    {
	        // A zero size or an empty buffer turns the call into a size query: for a 20-byte key
	        // size[0] becomes 20 and nothing is written.
	        size[0] = (FValue == null ? 0 : FValue.length);
	        return;
	    }
	    // Otherwise size[0] is the capacity: with a 20-byte key, size 16 throws 88080, while size
	    // 32 copies 20 bytes at offset and sets size[0] to 20.
	    if ((FValue == null ? 0 : FValue.length) > size[0])
	    {
	        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
	    }
	    size[0] = (FValue == null ? 0 : FValue.length);
	    SBBufferUtils.sbMove(FValue, 0, buffer[0], offset, size[0]);
	}
	
	@Override
	public  void  exportSecret(
		byte [][] buffer,
		int offset,
		int [] size,
		TElCPParameters p)
	    
	{
	    // No secret is held, so the reported length is zero and the buffer is left untouched.
	    size[0] = 0;
	}
	
	@Override
	public  int  getAlgorithm()
	{
	    // Every key of this class reports algorithm 0, so the algorithm test in equals passes for
	    // any two of them.
	    return 0;
	}
	@Override
	public  boolean  getIsExportable()
	
	{
	    return true;
	}
	
	@Override
	public  TElCustomCryptoKeyContainer  getKeyContainer()
	
	{
	    return null;
	}
	@Override
	public  int  getMode()
	
	{
	    return 0;
	}
	@Override
	public  byte []  getIV()
	{
	    // Returns the field itself, unlike setIV, which stores the result of cloneArray; writes
	    // into the returned array reach this key.
	    return FNonce;
	}
	
	@Override
	public  void  setIV(byte [] value)
	{
		FNonce = SBBufferUtils.cloneArray(value);
	}
	
	@Override
	public  boolean  getIsPersistent()
	
	{
	    return false;
	}
	@Override
	public  boolean  getIsPublic()
	
	{
	    return true;
	}
	
	@Override
	public  boolean  getIsSecret()
	
	{
	    return false;
	}
	
	@Override
	public  boolean  getIsValid()
	
	{
	    return true;
	}
	
	@Override
	public  byte []  getKeyProp(
		byte [] id,
		byte [] value)
	
	{
	    return super.getKeyProp(id, value);
	}
	
	@Override
	public  void  setKeyProp(
		byte [] id,
		byte [] value)
	
	{
	    super.setKeyProp(id, value);
	}
	@Override
	public  byte []  getValue()
	{
	    // Returns the stored array itself, while setValue stores the result of cloneArray.
	    return FValue;
	}
	
	@Override
	public  void  setValue(byte [] value)
	{ 
		FValue = SBBufferUtils.cloneArray(value);
	}
	
	@Override
	public  void  importPublic(
		byte [] buffer,
		int offset,
		int size,
		TElCPParameters p)
	    
	{
	    // Exactly size bytes starting at offset are taken from buffer; FNonce is not touched.
	    FValue = new byte[size];
	    SBBufferUtils.sbMove(buffer, offset, FValue, 0, size);
	}
	
	@Override
	public  void  importSecret(
		byte [] buffer,int offset,
		int size, 
		TElCPParameters p)
		
	{
	}
	
	@Override
	public  void  setMode(
		int value)
	
	{
	}
	
	@Override
	public  void  Destroy()
	{
	    // releaseArray receives a one-element holder so it can replace the reference, and the
	    // holder's element is written back; both arrays are handled before super.Destroy runs.
	    byte [][] value = { FValue };
	    SBUtils.releaseArray(value);
	    FValue = value[0];
	    byte [][] nonce = { FNonce };
	    SBUtils.releaseArray(nonce);
	    FNonce = nonce[0];
	    super.Destroy();
	}
	
	@Override
	public  void  generate(
		int bits,
		TElCPParameters p,
		TSBProgressFunc func,
		TObject src)
	    
	{
	    func.fpcDeepCopy(new TSBProgressFunc());
	    // bit count rounded up to whole bytes
	    FValue = new byte[((-1 + bits) >>> 3) + 1];
	    // The whole new array is filled by SBRandom; p and src are not read.
	    SBRandom.sbRndGenerate(FValue, 0, (FValue == null ? 0 : FValue.length));
	}
	
	@Override
	public  int  getBits()
	
	{
	    // Counts whole bytes, so a 17-byte key generated from 129 bits reports 136.
	    return (FValue == null ? 0 : FValue.length) << 3;
	}
	@Override
	public  void  reset()
	
	{
	    super.reset();
	    // Leaves a zero-length value, while FNonce is kept.
	    FValue = new byte[0];
	}
	
	@Override
	public  boolean  equals(
		TElCustomCryptoKey key,
		boolean includeSecret,
		TElCPParameters parameters)
	    
	{
	    boolean result = false;
	    byte [] m = new byte [0];
	    try
	    {
	        result = false;
	        m = new byte[0];
	        // includeSecret and parameters are not consulted; keys match when the algorithm, the
	        // value bytes and the nonce bytes all agree, and each pair is compared by length
	        // first, so compareMem runs only on equal lengths.
	        if (key.getAlgorithm() == getAlgorithm())
	        {
	            m = ((TElBuiltInMACKey)key).getValue();
	            result = ((m == null ? 0 : m.length) == (FValue == null ? 0 : FValue.length)
	                        && SBBufferUtils.compareMem(FValue, 0, m, 0, (FValue == null ? 0 : FValue.length)));
	            m = ((TElBuiltInMACKey)key).FNonce;
	            result = result 
	                && ((m == null ? 0 : m.length) == (FNonce == null ? 0 : FNonce.length))
	                && SBBufferUtils.compareMem(FNonce, 0, m, 0, (FNonce == null ? 0 : FNonce.length));
	        }
	    }
	    finally
	    {
	        SBUtils.releaseArray(new byte [][] { m });
	    }
	    return result;
	}
	
	@Override
	public  boolean  matches(
		TElCustomCryptoKey key,
		TElCPParameters parameters)
	    
	{
	    // Matching ignores secrets, which this class never holds, so it reduces to equals.
	    return equals(key, false, parameters);
	}

}
