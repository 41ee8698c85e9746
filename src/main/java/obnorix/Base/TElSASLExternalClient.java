/*
 * Implements the SASL EXTERNAL client mechanism. processChallenge runs once per server challenge,
 * and FStep picks what to send. The first call answers with the UTF-8 bytes of the AuthID value,
 * or with an empty message if none is set. The second call only marks the exchange done.
 * FComplete, read through getComplete, turns true on the first call only when an AuthID is
 * present, and otherwise on the second.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSASLExternalClient extends TElSASLClient { 
	
	boolean FComplete = false;
	int FStep = 0;
	
	
	public final String getAuthID()
	{
		return getValue("AuthID");
		
	}


	@Override
	public void processChallenge(byte[] challenge, byte[][] response)
	{
		// Every call starts from a non-null empty response, which is what goes out for step 1 and
		// for any later step.
		response[0] = null;
		response[0] = new byte[0];
		switch (FStep){

			case 0:
				{            
					String id = "";
					int idLen;
					id = requestValue("AuthID");
					idLen = (id!= null) ? id.length() : 0; 
					if (idLen > 0)
					{
						byte[] idAsBytes = SBStrUtils.strToUTF8(id);
						// The length is taken again from the UTF-8 bytes because non-ASCII
						// characters make it larger than the character count, e.g. "é" is one char
						// but two bytes.
						idLen = (idAsBytes!= null) ? idAsBytes.length : 0; 
						if (idLen > 0)
						{
							response[0] = (byte[]) system.fpc_setlength_dynarr_generic(response[0], new byte[idLen], false, true);
							SBBufferUtils.sbMove(idAsBytes, 0, response[0], 0, idLen);
						}

						FComplete = true;
					}

					FStep++;
				}
				break;
			case 1:
				{            
					FStep++;
					FComplete = true;
				}
				break;
		}
	}


	public final void setAuthID(String value)
	{
		setValue("AuthID", value);
		
	}


	public static TElSASLExternalClient create(Class<? extends TElSASLClient> cls)
	{
		// dispatches to create__fpcvirtualclassmethod__ of the given class
		VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
		FpcBaseProcVarType target = new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		target.fpcDeepCopy(procVar);
		return procVar.invoke();
	}


	public static TElSASLExternalClient create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> cls)
	{
		return new TElSASLExternalClient();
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
		return "EXTERNAL";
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

		public final TElSASLExternalClient invoke() {
			return (TElSASLExternalClient) invokeObjectFunc(new Object[0]);
		}
	}


}
