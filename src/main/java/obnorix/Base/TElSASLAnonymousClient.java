/*
 * Client side of SASL ANONYMOUS. processChallenge never reads the challenge bytes. The first call
 * returns an empty response, and the second returns the AuthID value encoded as UTF-8. After the
 * second call getComplete reports true. AuthID is read from the base class's value list through
 * requestValue.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElSASLAnonymousClient extends TElSASLClient
{
    /**
     * Counts processChallenge calls: 0 before the first call, 1 after the empty initial response,
     * and 2 once AuthID has been sent. At 2 and above, calls return an empty response and the
     * counter stops.
     */
    int FStep;

    static
    {
        fpc_init_typed_consts_helper();
    }

   //public
    public final String getAuthID()
    {
    	return getValue("AuthID");
    }
    public final void setAuthID(String value)
    {
    	setValue("AuthID", value);
    }
    @Override
    public void processChallenge(byte[]challenge, byte[][]response)
    {
    	response[0] = null;
    	String authID;
    	byte[] authIDB;
    	int len;
        // Each call starts from an empty response, so steps with no case return zero bytes.
        response[0] = new byte[0];
        switch (FStep) {
            case 0: {
                FStep++;
                break;
            }
            case 1: {
                // requestValue gives an empty string when AuthID was never set, which yields an
                // empty response while the step still advances.
                authID = requestValue("AuthID");
                authIDB = SBStrUtils.strToUTF8(authID);
                len = authIDB != null ? authIDB.length : 0;
                if (len > 0) {
                    response[0] = new byte[len];
                    {
                        SBBufferUtils.sbMove(authIDB, 0, response[0], 0, len);
                    }
                }
                FStep++;
                break;
            }
        }
    	return;
    }
    @Override
    public boolean getComplete()
    {
    	return FStep > 1;
    }
    @Override
    public String getMechanismName()
    {
    	return "ANONYMOUS";
    }
    
    public TElSASLAnonymousClient()
    {
    	this.FStep = 0;
    }
    
    /**
     * Calls create__fpcvirtualclassmethod__ by name through ClassCreateProc188, with classtype as
     * target, and casts the result to this class.
     */
    public static TElSASLAnonymousClient create(Class<? extends TElSASLClient> classtype) 
    {
    	ClassCreateProc188 proc = new ClassCreateProc188(classtype, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    	return proc.invoke();
    }
    
    public static TElSASLAnonymousClient create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> classtype) 
    {
    	return new TElSASLAnonymousClient();
    }
    
    private static final class ClassCreateProc188 extends FpcBaseProcVarType {
    	public ClassCreateProc188()
    	{
    		super();
    	}
    	
    	public ClassCreateProc188(Object target, String methodName, java.lang.Class[] methodParams) 
    	{
    		super(target, methodName, methodParams);
    	}
    	
    	public ClassCreateProc188(TMethod method) 
    	{
    		super(method);
    	}
    	
    	public final TElSASLAnonymousClient invoke() 
    	{
    		return (TElSASLAnonymousClient)invokeObjectFunc(new Object[] {});
    	}
    	
    }
    
	public static void fpc_init_typed_consts_helper()
	{
		return;
	}

}
