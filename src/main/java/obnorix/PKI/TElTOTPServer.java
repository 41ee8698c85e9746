/*
 * Checks time-based one-time passwords on the server side. Parameters come from a user found by ID
 * in the inherited TElOTPUserStorage, from a TElTOTPUser object, or from explicit values. Every
 * overload loads the parameters into the one shared generator, so each call overwrites the
 * settings left by the previous one. A password generated for ts is compared first. If that fails
 * and FDelta is positive, the check moves outward one interval at a time, trying the step after
 * and then the step before, up to FDelta steps each way. The overloads without ts use the current
 * UTC time.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.TSBBaseObject;

/*
  Class TElTOTPServer
*/
public class TElTOTPServer extends obnorix.PKI.TElOTPServer
{
	/**
	 * Single generator reused by every validation; it starts with an empty key and length 0 until
	 * a call loads real parameters.
	 */
	TElTOTPPasswordGenerator FTOTPPasswordGenerator;
	
	public TElTOTPServer (TElOTPUserStorage otpStorage) 
	{
		
		super(otpStorage);
		FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(obnorix.Base.SBUtils.emptyArray(), 0);
		
	}
	
	public void Destroy()
	{
		
		super.Destroy();
	}

	/**
	 * Throws EElOTPError if storage is missing or empty, or if no suitable user is found, so a
	 * false result always means the password did not match.
	 */
	public final boolean isPasswordValid (String userID, String password, java.util.Date ts) 
	{
		boolean result = false;
		int n = 0;
		
		obnorix.Base.SBUtils.checkLicenseKey
		();
		if (obnorix.Base.SBUtils.swSLicenseKeySet
		() && !obnorix.Base.SBUtils.swSPackageIncluded
		(1)) {
			throw new obnorix.Base.EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		};
		if (FOTPUserStorage == null) 
		{
			throw new obnorix.PKI.EElOTPError("User storage is not set");
		};
		if (FOTPUserStorage.getCount() == 0) 
		{
			throw new obnorix.PKI.EElOTPError("User storage is empty");
		};
		byte tmpByte[] = new byte[0];
		tmpByte = obnorix.Base.SBUtils.emptyArray
		();
		obnorix.Base.SBRandom.sbRndSeed
		(tmpByte);
		int lastIndex = FOTPUserStorage.getCount() - 1;
		int cnt = 0;
		boolean fl = false;
		// Always true here, because an empty storage has already thrown; the scan covers indices 0
		// through lastIndex.
		if (lastIndex >= 0) 
		{
			cnt = -1;
			do 
			{
				cnt++;
				// A user with a matching ID but another class name is skipped and the scan
				// continues, so the first matching entry of the TOTP class is used.
				if (system.fpc_unicodestr_compare_equal(FOTPUserStorage.getUser(cnt).FUserID, userID) == 0) 
				{
					// The class-name test guards the casts to TElTOTPUser that follow.
					if (system.fpc_unicodestr_compare_equal(TElOTPUser.getName(FOTPUserStorage.getUser(cnt).getClass()), "TOTPUser") == 0) 
					{
						FTOTPPasswordGenerator.setPasswordLen(FOTPUserStorage.getUser(cnt).FPasswordLen);
						FTOTPPasswordGenerator.setKeySecret(FOTPUserStorage.getUser(cnt).FKeySecret);
						FTOTPPasswordGenerator.setTimeInterval(((TElTOTPUser)FOTPUserStorage.getUser(cnt)).FTimeInterval);
						FTOTPPasswordGenerator.setHashAlgorithm(((TElTOTPUser)FOTPUserStorage.getUser(cnt)).FHashAlgorithm);
						fl = true;
						break;
					};
				};
			} while (!(lastIndex <= cnt));
		};
		if (!fl) 
		{
			throw new obnorix.PKI.EElOTPError("User is not found in storage");
		};
		result = system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(ts), password) == 0;
		// lastIndex is reused as the window size. Example with FDelta 2 and a 30-second interval:
		// the order is ts+30, ts-30, ts+60, ts-60, and the method returns true at the first match.
		if (!result && FDelta > 0) 
		{
			lastIndex = FDelta;
			if (lastIndex >= 1) 
			{
				n = 0;
				do 
				{
					n++;
					if ((system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(obnorix.Base.SBDateUtils.dateTimeAddSeconds(ts, (n *FTOTPPasswordGenerator.getTimeInterval()))), password)) == 0) 
					{
						result = true;
						return result;
					};
					if ((system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(obnorix.Base.SBDateUtils.dateTimeAddSeconds(ts, (n *-FTOTPPasswordGenerator.getTimeInterval()))), password)) == 0) 
					{
						result = true;
						return result;
					};
				} while (!(lastIndex <= n));
			};
		};
		return result;
		
	}
	
	public final boolean isPasswordValid (String userID, String password) 
	{
		
		return isPasswordValid(userID, password, obnorix.Base.SBDateUtils.utcNow
		());
		
	}
	
	/**
	 * Same matching as the storage overload, but with caller-supplied parameters and no storage
	 * checks; the key, length, interval and algorithm are loaded before generation.
	 */
	public final boolean isPasswordValid (byte[] keySecret, int passwordLen, int timeInterval, int hashAlgorithm, String password, java.util.Date ts) 
	{
		boolean result = false;
		int n = 0;
		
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
		FTOTPPasswordGenerator.setKeySecret(keySecret);
		FTOTPPasswordGenerator.setPasswordLen(passwordLen);
		FTOTPPasswordGenerator.setTimeInterval(timeInterval);
		FTOTPPasswordGenerator.setHashAlgorithm(hashAlgorithm);
		result = system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(ts), password) == 0;
		// Same window as the storage overload: step n forward, then step n backward, for n from 1
		// to FDelta.
		if (!result && FDelta > 0) 
		{
			int delta = FDelta;
			if (delta >= 1) 
			{
				n = 0;
				do 
				{
					n++;
					if ((system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(obnorix.Base.SBDateUtils.dateTimeAddSeconds(ts, (n *FTOTPPasswordGenerator.getTimeInterval()))), password)) == 0) 
					{
						result = true;
						return result;
					};
					if ((system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(obnorix.Base.SBDateUtils.dateTimeAddSeconds(ts, (n *-FTOTPPasswordGenerator.getTimeInterval()))), password)) == 0) 
					{
						result = true;
						return result;
					};
				} while (!(delta <= n));
			};
		};
		return result;
		
	}
	
	/**
	 * Unpacks the user's key, length, interval and algorithm into the parameter overload; no
	 * storage lookup or class check is made.
	 */
	public final boolean isPasswordValid (TElTOTPUser otpUser, String password, java.util.Date ts) 
	{
		
		return isPasswordValid(otpUser.FKeySecret, otpUser.FPasswordLen, otpUser.FTimeInterval, otpUser.FHashAlgorithm, password, ts);
		
	}
	
	public final boolean isPasswordValid (TElTOTPUser otpUser, String password) 
	{
		
		return isPasswordValid(otpUser, password, obnorix.Base.SBDateUtils.utcNow
		());
		
	}
	public TElTOTPServer () 
	{
		super();
		FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(obnorix.Base.SBUtils.emptyArray(), 0);
	}
	public TElTOTPServer (TSBBaseObject AOwner) 
	{
		super(AOwner);
		FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(obnorix.Base.SBUtils.emptyArray(), 0);
	}
	
	/**
	 * Binds a proc var to create__fpcvirtualclassmethod__ on aClazz with the parameter types
	 * (Class, TElOTPUserStorage), copies it into proc and invokes it with the storage.
	 */
	public static TElTOTPServer create (Class<? extends TElOTPServer> aClazz, TElOTPUserStorage otpStorage) 
	{
		TElTOTPServer ret = null;
	
		CreateProcVar proc = new CreateProcVar();
		FpcBaseProcVarType method = new CreateProcVar(aClazz, "create__fpcvirtualclassmethod__", 
				new Class[]{Class.class, TElOTPUserStorage.class});
		method.fpcDeepCopy(proc);
		ret = proc.invoke(otpStorage);
		return ret;
	}
	/**
	 * Ignores aClazz and always builds a TElTOTPServer.
	 */
	public static TElTOTPServer create__fpcvirtualclassmethod__ (Class<? extends TElOTPServer> aClazz, TElOTPUserStorage otpStorage) 
	{
		return new TElTOTPServer(otpStorage);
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
    	public final TElTOTPServer invoke(TElOTPUserStorage otpStorage)
    	{
    		return (TElTOTPServer)this.invokeObjectFunc(new Object[]{otpStorage});
    	}
    }
	public static void fpc_init_typed_consts_helper () 
	{
			
		
	}
	/**
	 * Static guard so the empty helper runs only once.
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
