/*
 * Generates time-based one-time passwords on the client side. The client keeps the key secret,
 * password length, hash algorithm id and time interval, and owns one TElTOTPPasswordGenerator.
 * getPassword copies all four settings into that generator right before each generation, so setter
 * changes take effect on the next password. The overload without a timestamp uses the current UTC
 * time. The static create resolves create__fpcvirtualclassmethod__ on the given class through a
 * proc var and calls it.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TSBBaseObject;

/*
  Class TElTOTPClient
*/
public class TElTOTPClient extends obnorix.PKI.TElOTPClient
{
	/**
	 * Length of one time step in seconds, handed to the generator on every getPassword call; the
	 * key constructor sets it to 30.
	 */
	protected int FTimeInterval;
    /**
     * Generator owned by this client; Destroy frees it.
     */
    TElTOTPPasswordGenerator FTOTPPasswordGenerator;
    
	public TElTOTPClient (byte [] keySecret, int passwordLen) 
	{
		
		super(keySecret, passwordLen);
		// Default hash algorithm id; the generator rejects it when generating if it is not in its
		// supported list.
		FHashAlgorithm = 29441;
		FTimeInterval = 30;
		FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(keySecret, passwordLen);
	}
	
	public void Destroy()
	{
		// freeAndNil receives the reference through a one-element array so it can replace it;
		// reading the element back stores whatever freeAndNil left there.
		Object[] generatorRef = {FTOTPPasswordGenerator};
		obnorix.Base.SBUtils.freeAndNil(generatorRef);
		FTOTPPasswordGenerator = (TElTOTPPasswordGenerator) generatorRef[0];
		
		super.Destroy();
	}

	/**
	 * After the license check, the four settings are pushed into the shared generator and a
	 * password is generated for ts.
	 */
	public final String getPassword(java.util.Date ts) 
	{
		
		obnorix.Base.SBUtils.checkLicenseKey
		();
		if (obnorix.Base.SBUtils.swSLicenseKeySet
		() && !obnorix.Base.SBUtils.swSPackageIncluded
		(1)) {
			throw new obnorix.Base.EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		};
		byte tmpByte[] = new byte[0];
		tmpByte = obnorix.Base.SBUtils.emptyArray
		();
		obnorix.Base.SBRandom.sbRndSeed
		(tmpByte);
		FTOTPPasswordGenerator.setKeySecret(FKeySecret);
		FTOTPPasswordGenerator.setPasswordLen(FPasswordLen);
		FTOTPPasswordGenerator.setHashAlgorithm(FHashAlgorithm);
		FTOTPPasswordGenerator.setTimeInterval(FTimeInterval);
		return FTOTPPasswordGenerator.generatePassword(ts);
		
	}
	
	public final String getPassword() 
	{
		
		return getPassword(obnorix.Base.SBDateUtils.utcNow
		());
		
	}
	public int getHashAlgorithm () 
	{
		return FHashAlgorithm;
	}
	public int getTimeInterval () 
	{
		return FTimeInterval;
	}
	public void setHashAlgorithm (int Value) 
	{
		FHashAlgorithm = Value;
	}
	public void setTimeInterval (int Value) 
	{
		FTimeInterval = Value;
	}
	/**
	 * The no-argument constructors build the generator with an empty key and length 0 and leave
	 * FTimeInterval at 0, unlike the key constructor, which sets 30.
	 */
	public TElTOTPClient () 
	{
		super();
		FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(obnorix.Base.SBUtils.emptyArray(), 0);
	}
	public TElTOTPClient (TSBBaseObject AOwner) 
	{
		super(AOwner);
		FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(obnorix.Base.SBUtils.emptyArray(), 0);
	}
	/**
	 * Class.forName("[B") is the byte[] class, which is why this method declares
	 * ClassNotFoundException; the bound proc var is deep-copied into proc, which is then invoked
	 * with the key and length.
	 */
	public static TElTOTPClient create (Class<? extends TElOTPClient> aClazz, byte[] keySecret, int passwordLen) 
	throws ClassNotFoundException
	{
		TElTOTPClient ret = null;
	
		CreateProcVar proc = new CreateProcVar();
		FpcBaseProcVarType method = new CreateProcVar(aClazz, "create__fpcvirtualclassmethod__", 
				new Class[]{Class.class, Class.forName("[B"), Integer.TYPE});
		method.fpcDeepCopy(proc);
		ret = proc.invoke(keySecret, passwordLen);
		return ret;
	}
	/**
	 * aClazz is not used; this always builds a plain TElTOTPClient.
	 */
	public static TElTOTPClient create__fpcvirtualclassmethod__ (Class<? extends TElOTPClient> aClazz, byte[] keySecret, int passwordLen) 
	{
		return new TElTOTPClient(keySecret, passwordLen);
	}
    private final static class CreateProcVar extends FpcBaseProcVarType
    {
    	public CreateProcVar()
    	{
    	}
    	public CreateProcVar(Object target, String methodName, Class[] paramTypes)
    	{
    		super(target, methodName, paramTypes);
    	}
    	public CreateProcVar(TMethod method)
    	{
    		super(method);
    	}
    	public final TElTOTPClient invoke(byte[] keySecret, int passwordLen)
    	{
    		return (TElTOTPClient)this.invokeObjectFunc(new Object[]{keySecret, passwordLen});
    	}
    }
	public static void fpc_init_typed_consts_helper () 
	{
			
	}
	/**
	 * Guard so the (empty) typed-constant helper runs only once, from the static initializer.
	 */
	private static boolean initialized;
	 static 
	{
		if (!initialized) 
		{
			initialized = true;
			fpc_init_typed_consts_helper();
		}
	}
}
