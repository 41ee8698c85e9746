/*
 * Client-side one-time-password source that turns a counter into a numeric password through an
 * owned TElHOTPPasswordGenerator. The key secret and password length live in fields inherited from
 * TElOTPClient. getPassword copies both into the generator on every call, so values changed on the
 * client after construction are picked up. A license check runs before the generator is used.
 */
package obnorix.PKI;

import org.freepascal.rtl.TMethod;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElHOTPClient extends TElOTPClient {
    TElHOTPPasswordGenerator FHOTPPasswordGenerator;

	static {
		fpc_init_typed_consts_helper();
	}
	
    public TElHOTPClient(byte[] aKeySecret, int aPasswordLen)
    {
    	super(aKeySecret, aPasswordLen);
    	
    	// default hash algorithm id
    	FHashAlgorithm = 29441; 
        // Built from getPasswordLen() rather than aPasswordLen, so it uses whatever the base
        // constructor stored.
        FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(aKeySecret, getPasswordLen());
    }
	
	@Override
	public void Destroy()
	{
		// The generator is released through freeAndNil's one-slot array before the base class
		// tears down the rest.
		Object[] os = {FHOTPPasswordGenerator};
		SBUtils.freeAndNil(os);
		FHOTPPasswordGenerator = (TElHOTPPasswordGenerator) os[0];
		super.Destroy();
	}
	
	public final String getPassword(int aCounter)
	{
		// The explicit throw below happens only when a key is set and that key does not include
		// package 1; with no key set, the test falls through.
		SBUtils.checkLicenseKey();
		
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		// Pushing key and length on each call keeps the generator in step with the client's
		// fields, which may have changed since construction.
		FHOTPPasswordGenerator.setKeySecret(FKeySecret);
		FHOTPPasswordGenerator.setPasswordLen(FPasswordLen);
		return FHOTPPasswordGenerator.generatePassword(aCounter);
	}
	
	public TElHOTPClient()
	{
		super();
		// Starts with an empty key and length 0; getPassword overwrites both before generating,
		// and the generator rejects a length of 0 or less.
		FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(SBUtils.emptyArray(), 0);
	}
	
	public TElHOTPClient(TSBBaseObject Sender)
	{
		super(Sender);
		FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(SBUtils.emptyArray(), 0);
	}
	
	/**
	 * Resolves create__fpcvirtualclassmethod__ on cls by reflection, matching the (Class, byte[],
	 * int) signature, so the class passed in decides which constructor runs.
	 */
	public static TElHOTPClient create(Class<? extends TElOTPClient> cls, byte[] aKeySecret, int aPasswordLen) throws ClassNotFoundException {
		__fpc_virtualclassmethod_pv_t34 v = new TElHOTPClient.__fpc_virtualclassmethod_pv_t34();
		new __fpc_virtualclassmethod_pv_t34(cls, "create__fpcvirtualclassmethod__", (new Class[] {Class.class, Class.forName("[B"), Integer.TYPE})).fpcDeepCopy(v); 
		return v.invoke(aKeySecret, aPasswordLen);
	}
	
	public static TElHOTPClient create__fpcvirtualclassmethod__(Class<? extends TElOTPClient> cls, byte[] aKeySecret, int aPasswordLen) {
		return(new TElHOTPClient(aKeySecret, aPasswordLen));
	}
	
	private static final class __fpc_virtualclassmethod_pv_t34 extends org.freepascal.rtl.FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t34() {}
		public __fpc_virtualclassmethod_pv_t34(Object obj, String methodName, Class[] paramTypes) { super(obj, methodName, paramTypes); }
		public __fpc_virtualclassmethod_pv_t34(TMethod aMethod) { super(aMethod); }
		public final TElHOTPClient invoke(byte[] aKeySecret, int aPasswordLen) { return (TElHOTPClient)invokeObjectFunc(new Object[] {aKeySecret, aPasswordLen}); }
	}
	
	public static void fpc_init_typed_consts_helper() { }
}
