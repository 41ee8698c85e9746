/*
 * Derives a numeric one-time password from a secret key and up to 8 bytes of counter data. The
 * byte overload of generatePassword right-aligns the data into an 8-byte block and takes an HMAC
 * of it using the algorithm id in FHashAlgorithm. It then takes four bytes at an offset given by
 * the low nibble of the last digest byte and reduces the resulting 31-bit value to FPasswordLen
 * decimal digits. The int overload converts a non-negative counter to bytes and delegates to it.
 */
package obnorix.PKI;

import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;

public class TElHOTPPasswordGenerator extends TSBBaseObject {
    /**
     * Assigned through cloneArray in the constructor and setKeySecret, and released through
     * releaseArray in Destroy.
     */
    protected byte[] FKeySecret;
    protected int FPasswordLen;
    protected int FHashAlgorithm;

	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElHOTPPasswordGenerator(byte[] aKeySecret, int aPasswordLen)
	{
		super();
		
		FKeySecret = SBBufferUtils.cloneArray(aKeySecret);
		FPasswordLen = aPasswordLen;
		// No setter in this class changes the algorithm id, so every instance hashes with this
		// value.
		FHashAlgorithm = 29441;
	}
	
	public TElHOTPPasswordGenerator()
	{
		super();
		
		FKeySecret = SBUtils.emptyArray();
		FPasswordLen = 0;
		FHashAlgorithm = 29441;
	}
	
	@Override
	public void Destroy()
	{
		// releaseArray works on a one-slot holder so it can replace the reference; the slot is
		// copied back into the field.
		byte[][] tmpKeySecret = new byte[1][];
		tmpKeySecret[0] = FKeySecret;
	
		SBUtils.releaseArray(tmpKeySecret);
		
		FKeySecret = tmpKeySecret[0];
		
		super.Destroy();
	}
	
	public final void setKeySecret(byte[] aValue)
	{
    	FKeySecret = SBBufferUtils.cloneArray(aValue);
	}
	
	public String generatePassword(byte[] aData)
	{
		byte[] bytes;
		byte[] tmpData;
		TElHMACKeyMaterial keyMaterial;
		TElHashFunction hashFunction;
		String result;
		
		bytes = SBUtils.emptyArray();
		
		if (SBUtils.emptyArray() == FKeySecret)
			throw new EElOTPError("Key secret is not set");
	
		if (FPasswordLen <= 0)
			throw new EElOTPError("Password length is not set");
		
		if (SBUtils.emptyArray() == aData)
			throw new EElOTPError("Hashed data is empty");
		
		// More than 8 bytes cannot fit the fixed block below; shorter or null data is zero-padded
		// on the left.
		if (aData != null && aData.length > 8)
			throw new EElOTPError("Hashed data is too long");
		
		// Fixed 8-byte block; for example, data {0x01, 0x02} becomes 00 00 00 00 00 00 01 02.
		tmpData = new byte[8];
		for (int i = 0; i < 8; i++)
			tmpData[i] = 0;
		

		// right-align the data in the 8-byte buffer
		for (int i = 0; i < (aData != null ? aData.length : 0); i++)
			tmpData[8 - aData.length + i] = (byte)(tmpData[8 - aData.length + i] | (aData[i] & 0xff));
		
		// Owned here and freed in the outer finally, after the hash function that uses it.
		keyMaterial = new TElHMACKeyMaterial(null);
		try
        {	
			keyMaterial.setKey(FKeySecret);
					
			hashFunction = new TElHashFunction(FHashAlgorithm, keyMaterial);
			try
            {	
				hashFunction.reset();
				hashFunction.update(tmpData, 0, tmpData.length);
				bytes = hashFunction.finish();

				// The low nibble of the last digest byte picks an offset from 0 to 15, so the
				// digest must be at least 19 bytes long for the four reads to stay in range.
				// Example: a last byte of 0x03 gives offset 3, and bytes 3 to 6 of 0x81 00 00 2A
				// become 0x0100002A = 16777258.
				int intValue = (bytes[(bytes != null ? bytes.length : 0) - 1] & 0xFF);
				int offset = intValue & 0xF;
				intValue = (bytes[offset] & 0xFF);
				// Masking the top bit keeps the value non-negative, with a maximum of 2147483647.
				intValue = (intValue & 0x7F) << 24;
				intValue = intValue + ((bytes[offset + 1] & 0xFF) << 16);
				intValue = intValue + ((bytes[offset + 2] & 0xFF) << 8);
				intValue = intValue + (bytes[offset + 3] & 0xFF);
				
				// At 10 digits or more no reduction is applied, because the 31-bit value never
				// exceeds 10 digits; the padding loop then supplies any leading zeros.
				if (FPasswordLen < 10)
				{
					{
						int passwordLen = FPasswordLen;
						// Keeps the last FPasswordLen digits; for length 6, 16777258 % 1000000
						// gives 777258.
						intValue %= ((passwordLen < 1) ? 1 : (1 * (long)(Math.pow(10, (passwordLen - 1 + 1)))));
					}
				}
				
				result = SBStrUtils.intToStr(intValue);
				// Left-pads with zeros to the exact length; for example, 4321 at length 6 becomes
				// "004321".
				while ((result == null ? 0 : result.length()) < FPasswordLen)
					result = ("0" + result);
			}
			finally
            {
				// Frees the hash function and releases the digest even when an exception is
				// thrown.
				Object[] os = {hashFunction};
				SBUtils.freeAndNil(os);
				hashFunction = (TElHashFunction) os[0];
				byte[][] tmpBytes = new byte[1][];
				tmpBytes[0] = bytes;
				SBUtils.releaseArray(tmpBytes);
			}
		}
		finally
        {
			Object[] os = {keyMaterial};
			SBUtils.freeAndNil(os);
			keyMaterial = (TElHMACKeyMaterial) os[0];
		}
		
		return result;
	}
	
	public String generatePassword(int counter)
	{
		// Negative counters are rejected before conversion.
		if (counter < 0)
			throw new EElOTPError("Counter value is incorrect");
		
		// The counter is formatted as hex with 16 digits requested and decoded back to bytes; the
		// byte overload then right-aligns them into the 8-byte block.
		return generatePassword(SBEncoding.base16DecodeString(SBUtils.intToHex(counter, 16)));
	}
  
	/**
	 * Resolves create__fpcvirtualclassmethod__ on cls by reflection and invokes it with the key
	 * and length, so the class passed in decides which constructor runs.
	 */
	public static TElHOTPPasswordGenerator create(Class<? extends TElHOTPPasswordGenerator> cls, byte[] aKeySecret, int aPasswordLen) throws ClassNotFoundException {
		__fpc_virtualclassmethod_pv_t68 v = new TElHOTPPasswordGenerator.__fpc_virtualclassmethod_pv_t68();
		new __fpc_virtualclassmethod_pv_t68(cls, "create__fpcvirtualclassmethod__", (new Class[] {Class.class, Class.forName("[B"), Integer.TYPE})).fpcDeepCopy(v); 
		return v.invoke(aKeySecret, aPasswordLen);
	}
	
	public static TElHOTPPasswordGenerator create__fpcvirtualclassmethod__(Class<? extends TElHOTPPasswordGenerator> cls, byte[] aKeySecret, int aPasswordLen) {
		return(new TElHOTPPasswordGenerator(aKeySecret, aPasswordLen));
	}
	
	public final byte[] getKeySecret()
	{
		return FKeySecret;
	}
	public int getPasswordLen()
	{
		return FPasswordLen;
	}
	public void setPasswordLen(int aValue)
	{
		FPasswordLen = aValue;
	}
	private static final class __fpc_virtualclassmethod_pv_t68 extends org.freepascal.rtl.FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t68() {}
		public __fpc_virtualclassmethod_pv_t68(Object obj, String methodName, Class[] paramTypes) { super(obj, methodName, paramTypes); }
		public __fpc_virtualclassmethod_pv_t68(TMethod aMethod) { super(aMethod); }
		public final TElHOTPPasswordGenerator invoke(byte[] aKeySecret, int aPasswordLen) { return (TElHOTPPasswordGenerator)invokeObjectFunc(new Object[] {aKeySecret, aPasswordLen}); }
	}
	public static void fpc_init_typed_consts_helper() { }
}
