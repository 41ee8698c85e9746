/*
 * Client side of SASL CRAM-MD5. The first processChallenge call returns an empty response. The
 * second computes HMAC-MD5 over the server challenge keyed with Password, and answers with
 * UserName, a space and the digest as 32 hex characters. getComplete is true after that second
 * call.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElSASLCRAMMD5Client extends TElSASLClient
{
    /**
     * 0 before the first call, 1 while waiting for the server challenge, 2 once answered; later
     * calls return an empty response.
     */
    int FStep;

    static
    {
        fpc_init_typed_consts_helper();
    }

   //public
    public final String getPassword()
    {
    	return getValue("Password");
    }
    public final void setPassword(String value)
    {
    	setValue("Password", value);
    }
    public final String getUserName()
    {
    	return getValue("UserName");
    }
    public final void setUserName(String value)
    {
    	setValue("UserName", value);
    }
    @Override
    public void processChallenge(byte[] challenge, byte[][] response)
    {
    	response[0] = null;
    	String userName;
    	byte[] pass, userNameB;
    	int len;
    	TMessageDigest128 digest = new TMessageDigest128();
        response[0] = new byte[0];
        switch (FStep) {
            case 0: {
                FStep++;
                break;
            }
            case 1: {
            	// An empty or null challenge throws EElSASLError 47697 before FStep advances, so
            	// the step stays at 1.
            	len = challenge != null ? challenge.length : 0;
                if (len == 0) {
                    throw new EElSASLError(47697, "Server challenge cannot be empty");
                }
                // Values that were never set become empty strings here, giving an empty HMAC key
                // or an empty user name.
                pass = SBUtils.bytesOfString(requestValue("Password"));
                SBHMAC.hashMACMD5(challenge, challenge != null ? challenge.length : 0, pass).fpcDeepCopy(digest);
                userNameB = SBUtils.bytesOfString(requestValue("UserName"));
                // response is "<user name> <32 hex digits of the HMAC>"
                response[0] = new byte[1 + (userNameB != null ? userNameB.length : 0) + 32];
                // Example: user name "bob" gives 3 + 1 + 32 = 36 bytes, with "bob" at 0..2, the
                // space at 3 and the hex digest at 4..35.
                len = userNameB != null ? userNameB.length : 0;
                if (len > 0) {
                    SBBufferUtils.sbMove(userNameB, 0, response[0], 0, len);
                }
                // With an empty user name len is 0, so the space lands at index 0 and the digest
                // starts at 1.
                response[0][len] = ' ';
                // userNameB is reused to hold the digest text copied after the space.
                userNameB = SBUtils.bytesOfString(SBBufferUtils.digestToStr128(digest, true));
                SBBufferUtils.sbMove(userNameB, 0, response[0], len + 1, userNameB != null ? userNameB.length : 0);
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
    	return "CRAM-MD5";
    }
    
    public TElSASLCRAMMD5Client()
    {
    	this.FStep = 0;
    }
    
    public static TElSASLCRAMMD5Client create(Class<? extends TElSASLClient> classtype) 
    {
    	ClassCreateProc167 proc = new ClassCreateProc167(classtype, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    	return proc.invoke();
    }
    
    public static TElSASLCRAMMD5Client create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> classtype) 
    {
    	return new TElSASLCRAMMD5Client();
    }
    
    private static final class ClassCreateProc167 extends FpcBaseProcVarType {
    	public ClassCreateProc167()
    	{
    		super();
    	}
    	
    	public ClassCreateProc167(Object target, String methodName, java.lang.Class[] methodParams) 
    	{
    		super(target, methodName, methodParams);
    	}
    	
    	public ClassCreateProc167(TMethod method) 
    	{
    		super(method);
    	}
    	
    	public final TElSASLCRAMMD5Client invoke() 
    	{
    		return (TElSASLCRAMMD5Client)invokeObjectFunc(new Object[] {});
    	}
    	
    }
    
	public static void fpc_init_typed_consts_helper()
	{
		return;
	}

}
