/*
 * Turns a timestamp into a time-based one-time password by reducing it to an HOTP counter.
 * generatePassword first checks the hash algorithm against
 * SBOTPCommon.SB_TOTP_SUPPORTED_ALGORITHMS and throws EElOTPError on a miss. It then decodes the
 * timestamp into calendar fields and rebuilds them as UTC epoch milliseconds. It divides the whole
 * seconds by the time interval and encodes the step count as an 8-byte counter for the inherited
 * HOTP generatePassword(byte[]). Key and length come from the inherited setters, while interval
 * and algorithm are set here.
 */
package obnorix.PKI;

import java.util.TimeZone;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/*
  Class TElTOTPPasswordGenerator
*/
public class TElTOTPPasswordGenerator extends obnorix.PKI.TElHOTPPasswordGenerator
{
	/**
	 * Step length in seconds; 30 from the key constructor, 0 from the no-argument one.
	 */
	protected int FTimeInterval;
	
	public TElTOTPPasswordGenerator (byte [] keySecret, int passwordLen) 
	{
		
		super(keySecret, passwordLen);
		FTimeInterval = 30;
		
	}
	
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Linear search of the supported-algorithm table; when the dumper is active at any level but
	 * none, it logs the argument and the result.
	 */
	protected final boolean isAlgorithmSupported (int Algorithm) 
	{
		boolean result = false;
		int j = 0;
		j = -1;
		if (obnorix.Base.SBDumper.Dumper != null && (obnorix.Base.SBDumper.Dumper).getLevel().fpcOrdinal() != (obnorix.Base.TSBDumperDetailLevel.ddlNone).fpcOrdinal()) 
		{
			(obnorix.Base.SBDumper.Dumper).writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPCommon", "TElTOTPPasswordGenerator", "IsAlgorithmSupported", "Algorithm: " + obnorix.Base.SBStrUtils.intToStr(Algorithm));
		};
		// j starts at -1 and is incremented first, so indices 0, 1 and 2 are examined and the loop
		// stops after index 2 or at the first match.
		do 
		{
			j++;
			if (SBOTPCommon.SB_TOTP_SUPPORTED_ALGORITHMS[j] == Algorithm) 
			{
				result = true;
				break;
			};
		} while (!(j >= 2));
		if (obnorix.Base.SBDumper.Dumper != null && (obnorix.Base.SBDumper.Dumper).getLevel().fpcOrdinal() != (obnorix.Base.TSBDumperDetailLevel.ddlNone).fpcOrdinal()) 
		{
			(obnorix.Base.SBDumper.Dumper).writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPCommon", "TElTOTPPasswordGenerator", "IsAlgorithmSupported", "Result: " + obnorix.Base.SBUtils.sbBoolToStr(result));
		};
		return result;
		
	}
	
	/**
	 * Throws before any time arithmetic if the current algorithm is unsupported, so a bad
	 * setHashAlgorithm value surfaces only here.
	 */
	public final String generatePassword (java.util.Date ts) 
	{
		String result = "";
		String s = "";
		byte[] st = null;
		if (!isAlgorithmSupported(FHashAlgorithm)) 
		{
			result = obnorix.Base.SBStrUtils.EmptyString;
			throw new obnorix.PKI.EElOTPError("Algorithm is not supported");
		};
		obnorix.Base.SBDateUtils.dateTimeFromOADate(25569.0);
		java.util.Date now = ts;
		// The decoded fields are read as UTC in this calendar, so the epoch milliseconds follow
		// the fields themselves and not the default time zone.
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		java.util.Calendar calendar = java.util.Calendar.getInstance(timeZone);
		short year = 0;
		short month = 0;
		short day = 0;
		short hour = 0;
		short min = 0;
		short sec = 0;
		short msec = 0;
		short[] yearOut = new short[1];
		short[] monthOut = new short[1];
		short[] dayOut = new short[1];
		short[] hourOut = new short[1];
		short[] minOut = new short[1];
		short[] secOut = new short[1];
		short[] msecOut = new short[1];
		// Out-parameters come back through one-element arrays.
		obnorix.Base.SBDateUtils.decodeDateTime(now, yearOut, monthOut, dayOut, hourOut, minOut, secOut, msecOut);
		year = yearOut[0];
		month = monthOut[0];
		day = dayOut[0];
		hour = hourOut[0];
		min = minOut[0];
		sec = secOut[0];
		msec = msecOut[0];
		int monthValue = month;
		int dayValue = day;
		int hourValue = hour;
		int minValue = min;
		int secValue = sec;
		// Calendar months are zero-based, hence month minus one. The milliseconds, which set()
		// leaves at their current value, are cleared; only getTimeInMillis is read below.
		calendar.set(year,monthValue - 1,dayValue,hourValue,minValue,secValue);
		calendar.set(java.util.Calendar.MILLISECOND, 0);
		// number of time steps since the Unix epoch, as 16 hex digits (8 bytes)
		s = obnorix.Base.SBUtils.intToHex((int)(system.fpc_round_real(calendar.getTimeInMillis() / 1000.0) / FTimeInterval), 16);
		// Worked example with a 30-second interval: fields 1970-01-01 00:01:30 give 90000 ms,
		// which is 90 s, and 90 / 30 = 3 steps. That becomes sixteen hex digits ending in 3 and
		// then eight bytes whose last byte is 3. Integer division floors, so 59 s still gives step
		// 1.
		st = obnorix.Base.SBEncoding.base16DecodeString(s);
		// The inherited HOTP generation combines this counter with the key, password length and
		// algorithm.
		return super.generatePassword(st);
	}
	public int getHashAlgorithm () 
	{
		return FHashAlgorithm;
	}
	public int getTimeInterval () 
	{
		return FTimeInterval;
	}
	/**
	 * The value is only stored here; it is checked against the supported list when
	 * generatePassword runs.
	 */
	public void setHashAlgorithm (int Value) 
	{
		FHashAlgorithm = Value;
	}
	public void setTimeInterval (int Value) 
	{
		FTimeInterval = Value;
	}
	/**
	 * Leaves FTimeInterval at 0, so setTimeInterval must be called before generatePassword.
	 */
	public TElTOTPPasswordGenerator () 
	{
		super();
	}
	/**
	 * Binds a proc var to create__fpcvirtualclassmethod__ on aClazz with the parameter types
	 * (Class, byte[], int), deep-copies it into proc and invokes it.
	 */
	public static TElTOTPPasswordGenerator create (Class<? extends TElHOTPPasswordGenerator> aClazz, byte[] keySecret, int passwordLen) 
	throws ClassNotFoundException
	{
		TElTOTPPasswordGenerator ret = null;
	
		CreateProcVar proc = new CreateProcVar();
		FpcBaseProcVarType method = new CreateProcVar(aClazz, "create__fpcvirtualclassmethod__", 
				new Class[]{Class.class, Class.forName("[B"), Integer.TYPE});
		method.fpcDeepCopy(proc);
		ret = proc.invoke(keySecret, passwordLen);
		return ret;
	}
	/**
	 * Ignores aClazz and always returns a TElTOTPPasswordGenerator.
	 */
	public static TElTOTPPasswordGenerator create__fpcvirtualclassmethod__ (Class<? extends TElHOTPPasswordGenerator> aClazz, byte[] keySecret, int passwordLen) 
	{
		return new TElTOTPPasswordGenerator(keySecret, passwordLen);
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
    	public final TElTOTPPasswordGenerator invoke(byte[] keySecret, int passwordLen)
    	{
    		return (TElTOTPPasswordGenerator)this.invokeObjectFunc(new Object[]{keySecret, passwordLen});
    	}
    }
	public static void fpc_init_typed_consts_helper () 
	{
			
	}
	/**
	 * Ensures the empty helper runs once per class initialization.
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
