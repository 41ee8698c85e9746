/*
 * Implements the SASL PLAIN client mechanism, which sends all credentials in one message. The
 * first processChallenge call reads UserName and Password, builds one response from them and sets
 * FComplete. Every later call returns an empty response. The challenge bytes are never read.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSASLPlainClient extends TElSASLClient { 
	
	boolean FComplete = false;
	
	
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
		byte[] uname = SBUtils.emptyArray();
		uname = SBUtils.emptyArray();
		// Once the credentials have been sent, later challenges get an empty message and the
		// password is not sent again.
		if (FComplete == true)
		{
			response[0] = new byte[0];
		}
		else
		{
			int unameLen = 0;  
			int passwordLen = 0;  
			int index;
			uname = SBUtils.bytesOfString(requestValue("UserName"));
			byte[] password = SBUtils.bytesOfString(requestValue("Password"));
			// A null byte array counts as length 0, so a missing value still yields a complete
			// message with an empty field.
			unameLen = (uname!= null) ? uname.length : 0; 
			passwordLen = (password!= null) ? password.length : 0; 
			// message layout: NUL username NUL password
			response[0] = (byte[]) system.fpc_setlength_dynarr_generic(response[0], new byte[unameLen + passwordLen + 2], false, true);
			response[0][0] = 0;
			// index tracks the write position. It starts after the leading zero and moves past the
			// username, so the second zero lands at 1 + unameLen.
			index = 1;
			if (unameLen > 0)
			{
				SBBufferUtils.sbMove(uname, 0, response[0], index, unameLen);
				index += unameLen;
			}

			response[0][index] = 0;
			index++;
			if (passwordLen > 0)
				SBBufferUtils.sbMove(password, 0, response[0], index, passwordLen);

			FComplete = true;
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


	public static TElSASLPlainClient create(Class<? extends TElSASLClient> cls)
	{
		// dispatches to create__fpcvirtualclassmethod__ of the given class
		VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
		FpcBaseProcVarType target = new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		target.fpcDeepCopy(procVar);
		return procVar.invoke();
	}


	public static TElSASLPlainClient create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> cls)
	{
		return new TElSASLPlainClient();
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
		return FComplete;
	}


	@Override
	public String getMechanismName()
	{
		return "PLAIN";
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

		public final TElSASLPlainClient invoke() {
			return (TElSASLPlainClient) invokeObjectFunc(new Object[0]);
		}
	}


}
