package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElSASLXOAuth2Client extends TElSASLClient { 
	
	boolean FComplete = false;
	
	
	public final String getAccessToken()
	{
		return getValue("AccessToken");
		
	}


	public final String getUserName()
	{
		return getValue("UserName");
		
	}


	@Override
	public void processChallenge(byte[] challenge, byte[][] response)
	{
		response[0] = null;
		if (FComplete == false)
		{
			String uname = requestValue("UserName");
			String token = requestValue("AccessToken");
			String s = "user="+uname+"\u0001"+"auth=Bearer "+token+"\u0001\u0001";
			SBUtils.releaseString(new String[] {uname});
			SBUtils.releaseString(new String[] {token});
			response[0] = SBUtils.bytesOfString(s);
			SBUtils.releaseString(new String[] {s});
			FComplete = true;
		}
		else
		{
			// a further challenge carries the server's JSON error response
			TElJsonEntity entity;
			try
			{
				entity = TElJsonEntity.read(challenge);
			}
			catch (Exception e)
			{
				if (SBDumper.Dumper != null)
					if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "Base", "SBSASL", "TElSASLXOAuth2Client", "ProcessChallenge", e);
				throw new EElSASLError(47702, "Failed to parse server response");
			}

			try 
			{
				if (entity instanceof TElJsonObject)
				{
					if (((TElJsonObject)entity).valueExists("status"))
					{
						int status = (int)((TElJsonObject)entity).getIntegerValue("status");
						throw new EElSASLError(47703, SBStrUtils.format("Authentication failed with status %d", new Object[] {(Integer)status}));
					}

				}

				throw new EElSASLError(47702, "Failed to parse server response");
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {entity});
			}
		}
	}


	public final void setAccessToken(String value)
	{
		setValue("AccessToken", value);
		
	}


	public final void setUserName(String value)
	{
		setValue("UserName", value);
		
	}


	public static TElSASLXOAuth2Client create(Class<? extends TElSASLClient> cls)
	{
		// dispatches to create__fpcvirtualclassmethod__ of the given class
		VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
		FpcBaseProcVarType target = new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		target.fpcDeepCopy(procVar);
		return procVar.invoke();
	}


	public static TElSASLXOAuth2Client create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> cls)
	{
		return new TElSASLXOAuth2Client();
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
		return "XOAUTH2";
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

		public final TElSASLXOAuth2Client invoke() {
			return (TElSASLXOAuth2Client) invokeObjectFunc(new Object[0]);
		}
	}


}
