/*
 * Base for SASL client mechanisms. Named string values are kept in FValues as name=value lines and
 * found by their lowercased name. Subclasses read them with requestValue inside processChallenge,
 * which a caller repeats until getComplete is true. OnGetValue and OnChallenge handlers are copied
 * in and out by value, and wrapData and unwrapData copy data through unchanged.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract class TElSASLClient extends TObject
{
    /**
     * Each entry is a "name=value" line, with the name stored as passed to setValue.
     */
    TElStringList FValues;
    TSBSASLGetValueEvent FOnGetValue;
    TSBSASLChallengeEvent FOnChallenge;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TSBSASLSecurityLevel getSecurityLevel()
    {
    	return TSBSASLSecurityLevel.saslAuthOnly;
    }
    
    //public 
    public TSBSASLChallengeEvent getOnChallenge()
    {
    	// Returns a copy, so changing the result does not change the stored handler; the setter
    	// copies into the existing field in the same way.
    	TSBSASLChallengeEvent result = new TSBSASLChallengeEvent();
    	FOnChallenge.fpcDeepCopy(result);
    	return result;
    }
    public void setOnChallenge(TSBSASLChallengeEvent value)
    {
    	value.fpcDeepCopy(FOnChallenge);
    }
    public TSBSASLGetValueEvent getOnGetValue()
    {
    	TSBSASLGetValueEvent result = new TSBSASLGetValueEvent();
    	FOnGetValue.fpcDeepCopy(result);
    	return result;
    }
    public void setOnGetValue(TSBSASLGetValueEvent value)
    {
    	value.fpcDeepCopy(FOnGetValue);
    }
    public final String getValue(String name)
    {
    	try
    	{
	    	// A null or empty name raises an Exception, which rethrow passes on unchecked.
	    	if ((name != null ? name.length() : 0) == 0)
	    	{
	    		throw new Exception("Value name cannot be empty");
	    	}
	    	return FValues.value(SBStrUtils.lowerCase(name));
    	}
    	catch (Throwable ___e)
    	{
    		throw rethrow(___e);
    	}
    }
    public final void setValue(String name, String value)
    {
    	int i;
    	try
    	{
	    	if ((name != null ? name.length() : 0) == 0)
	    	{
	    		throw new Exception("Value name cannot be empty");
	    	}
	    	// Removing any matching entry first keeps one entry per name, and the new entry is
	    	// appended at the end; a null value is stored as empty.
	    	i = FValues.indexOfName(SBStrUtils.lowerCase(name));
	    	if (i != -1)
	    	{
	    		FValues.removeAt(i);
	    	}
	    	FValues.add("" + name + "=" + (value != null ? value : "") + "");
    	}
    	catch (Throwable ___e)
    	{
    		throw rethrow(___e);
    	}
    	return;
    }
    protected void doChallenge(TElStringList parameters)
    {
    	// The handler runs only when it has code assigned; otherwise the parameters are ignored.
    	if (FOnChallenge.method.code != null)
    	{
    		FOnChallenge.invoke(parameters);
    	}
    	return;
    }
    /**
     * Reads only FValues and never asks OnGetValue, returning an empty string when the name has no
     * entry.
     */
    protected String requestValue(String name)
    {
    	String result;
    	result = SBStrUtils.EmptyString;
    	if (this.valueExists(name))
    	{
    		result = FValues.value(SBStrUtils.lowerCase(name));
    	}
    	return result;
    }
    /**
     * Clears value[0], then returns true only when an OnGetValue handler is assigned, giving
     * whatever it stored; FValues is neither read nor updated.
     */
    protected boolean requestValue(String name, String[] value)
    {
    	boolean result;
    	value[0] = "";
    	result = (FOnGetValue.method.code != null);
        if(result) {
        	String[] valueA = new String[1];
        	system.fpc_initialize_array_unicodestring(valueA, 0);
            FOnGetValue.invoke(name, valueA);
            value[0] = valueA[0];
        }
    	return result;
    }
    public boolean unwrapData(byte[] data, int offset, int len, byte[][] output, int outputOffset, int[] outputLen)
    {
    	// Succeeds only if outputLen[0] is at least len and output holds outputOffset +
    	// outputLen[0] bytes. outputLen[0] is always set to len, so a failure reports the needed
    	// size. For example, len 10 with outputLen 8 returns false and sets outputLen to 10.
    	boolean result = outputLen[0] >= len && (output[0] != null ? output[0].length : 0) >= outputLen[0] + outputOffset;
    	if (result)
    	{
    		SBBufferUtils.sbMove(data, offset, output[0], outputOffset, len);
    	}
    	outputLen[0] = len;
    	return result;
    }
    public boolean wrapData(byte[] data, int offset, int len, byte[][] output, int outputOffset, int[] outputLen)
    {
    	// Same unchanged copy and the same capacity checks as unwrapData.
    	boolean result = outputLen[0] >= len && (output[0] != null ? output[0].length : 0) >= outputLen[0] + outputOffset;
    	if (result)
    	{
    		SBBufferUtils.sbMove(data, offset, output[0], outputOffset, len);
    	}
    	outputLen[0] = len;
    	return result;
    }
    public abstract String getMechanismName();
    public abstract void processChallenge(byte[] challenge, byte[][] response);
    public abstract boolean getComplete();
    @Override
    public void Destroy()
    {
        Object[] Object_tmp = new Object[]{FValues};
        SBUtils.freeAndNil(Object_tmp);
        FValues = (TElStringList)Object_tmp[0];
        super.Destroy();
        return;
    }
    public boolean valueExists(String name)
    {
    	boolean result = false;
    	try
    	{
	    	if ((name != null ? name.length() : 0) == 0)
	    	{
	    		throw new Exception("Value name cannot be empty");
	    	}
	    	result = FValues.indexOfName(SBStrUtils.lowerCase(name)) != -1;
    	}
    	catch (Throwable ___e)
    	{
    		throw rethrow(___e);
    	}
    	return result;
    }
    
    public TElSASLClient()
    {
    	this.FOnChallenge = new TSBSASLChallengeEvent();
    	this.FOnGetValue = new TSBSASLGetValueEvent();
    	this.FValues = new TElStringList();
    }
    
    public static TElSASLClient create(Class<? extends TElSASLClient> classtype) 
    {
    	ClassCreateProc92 proc = new ClassCreateProc92(classtype, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    	return proc.invoke();
    }
    
    /**
     * The base factory returns null, so create on this class yields no object.
     */
    public static TElSASLClient create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> classtype) 
    {
    	return null;
    }
    
    private static final class ClassCreateProc92 extends FpcBaseProcVarType {
    	public ClassCreateProc92()
    	{
    		super();
    	}
    	
    	public ClassCreateProc92(Object target, String methodName, java.lang.Class[] methodParams) 
    	{
    		super(target, methodName, methodParams);
    	}
    	
    	public ClassCreateProc92(TMethod method) 
    	{
    		super(method);
    	}
    	
    	public final TElSASLClient invoke() 
    	{
    		return (TElSASLClient)invokeObjectFunc(new Object[] {});
    	}
    	
    }
    
	public static void fpc_init_typed_consts_helper()
	{
		return;
	}

    /**
     * The generic cast lets any Throwable, checked or not, leave methods that have no throws
     * clause. Its RuntimeException return type exists only so callers can write "throw
     * rethrow(e)", and it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }
}
