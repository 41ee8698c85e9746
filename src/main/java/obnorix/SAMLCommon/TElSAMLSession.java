/*
 * Holds per-session values: an identifier, its expiry, a URL, relay state, a request object and a
 * cookie-set flag. generate creates the identifier and the expiry together; callers set the other
 * fields through plain setters. The three strings start empty.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSAMLSession extends TSBBaseObject
{
	protected String FURL;
	protected String FSession;
	/**
	 * Null until generate runs, since there is no setter for it.
	 */
	protected Date FExpires;
	protected boolean FCookieSet;
	protected String FRelayState;
	protected TElSAMLRequestAbstractType FRequest;

	public TElSAMLSession()
	{
		FURL = SBStrUtils.EmptyString;
		FSession = SBStrUtils.EmptyString;
		FCookieSet = false;
		FRelayState = SBStrUtils.EmptyString;
	}

	/**
	 * Only the three strings are released, each through a one-element array whose result is
	 * written back; FRequest is left as it is.
	 */
	public void Destroy()
	{
		String[] temp = new String[1];
		system.fpc_initialize_array_unicodestring(temp,0);
		temp[0] = FURL;
		SBUtils.releaseString(temp);
		FURL = temp [0];
		String[] temp1 = new String[1];
		system.fpc_initialize_array_unicodestring(temp1,0);
		temp1[0] = FSession;
		SBUtils.releaseString(temp1);
		FSession = temp1 [0];
		String[] temp2 = new String[1];
		system.fpc_initialize_array_unicodestring(temp2,0);
		temp2[0] = FRelayState;
		SBUtils.releaseString(temp2);
		FRelayState = temp2 [0];
	}

	public void generate(int timeout)
	{
		// Calling generate again replaces both values. For example, generate(60000) gives a new
		// random identifier and an expiry one minute after the current UTC time, because the
		// timeout is added in milliseconds.
		FSession = SBXMLSAMLCore.randomString();
		FExpires = SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), timeout);
	}

	
	public boolean getCookieSet()
	{
		return FCookieSet;
	}

	
	public Date getExpires()
	{
		return FExpires;
	}

	
	public String getRelayState()
	{
		return FRelayState;
	}

	
	public TElSAMLRequestAbstractType getRequest()
	{
		return FRequest;
	}

	
	public String getSession()
	{
		return FSession;
	}

	
	public String getURL()
	{
		return FURL;
	}

	
	public void setCookieSet(boolean Value)
	{
		FCookieSet  =
				Value;
	}

	
	public void setRelayState(String Value)
	{
		FRelayState  =
				Value;
	}

	
	public void setRequest(TElSAMLRequestAbstractType Value)
	{
		FRequest  =
				Value;
	}

	
	public void setSession(String Value)
	{
		FSession  =
				Value;
	}

	
	public void setURL(String Value)
	{
		FURL  =
				Value;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
