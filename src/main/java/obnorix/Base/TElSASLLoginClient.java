/*
 * Implements the SASL LOGIN client mechanism as a three-step exchange counted by FStep, without
 * reading the challenge contents. The first call sends an empty response, the second sends the
 * UserName value and the third the Password value, each converted by bytesOfString. getComplete
 * turns true once FStep passes 2.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElSASLLoginClient extends TElSASLClient { 
	
	/**
	 * Number of challenges answered so far; getComplete compares it with 2.
	 */
	int FStep = 0;
	
	
	public final String getPassword()
	{
		return getValue("Password");
		
	}


	public final String getUserName()
	{
		return getValue("UserName");
		
	}


	@Override
	public void processChallenge(byte[] challenge, byte[][] response)
	{
		response[0] = null;
		response[0] = new byte[0];
		// A negative step ends the call early with the empty response set just above.
		if (FStep < 0)
			return;

		// From step 3 on no case matches, so further calls return an empty response and FStep
		// stays where it is.
		switch (FStep){

			case 0:
				{              
					FStep++;
				}
				break;
			case 1:
				{              
					response[0] = SBUtils.bytesOfString(requestValue("UserName"));
					FStep++;
				}
				break;
			case 2:
				{              
					response[0] = SBUtils.bytesOfString(requestValue("Password"));
					FStep++;
				}
				break;
		}
	}


	public final void setPassword(String value)
	{
		setValue("Password", value);
		
	}


	public final void setUserName(String value)
	{
		setValue("UserName", value);
		
	}


	public static TElSASLLoginClient create(Class<? extends TElSASLClient> cls)
	{
		// dispatches to create__fpcvirtualclassmethod__ of the given class
		VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
		FpcBaseProcVarType target = new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		target.fpcDeepCopy(procVar);
		return procVar.invoke();
	}


	public static TElSASLLoginClient create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> cls)
	{
		return new TElSASLLoginClient();
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}


	@Override
	public boolean getComplete()
	{
		return FStep > 2;
	}


	@Override
	public String getMechanismName()
	{
		return "LOGIN";
	}
	
	
	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
	    public VirtualClassMethodProcVar() {
	    }

		public VirtualClassMethodProcVar(Object instance, String methodName, Class<?>[] params) {
			super(instance, methodName, params);
		}

		public VirtualClassMethodProcVar(TMethod method) {
			super(method);
		}

		public final TElSASLLoginClient invoke() {
			return (TElSASLLoginClient) invokeObjectFunc(new Object[0]);
		}
	}


}
