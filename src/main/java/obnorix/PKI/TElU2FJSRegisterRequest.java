/*
 * Holds the application ID, challenge and version strings of one register request as plain get/set
 * properties whose values start empty.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TElU2FJSRegisterRequest extends TObject
{
	String FApplicationID = "";
	String FChallenge = "";
	String FVersion = "";

	public TElU2FJSRegisterRequest()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		// Each string is passed to releaseString through a one-element holder so the call can
		// replace it. The result is written back before the base destructor runs.
		String[] tempVar = new String[] { FApplicationID };
		SBUtils.releaseString(tempVar);
		FApplicationID = tempVar[0];
		String[] tempVar2 = new String[] { FChallenge };
		SBUtils.releaseString(tempVar2);
		FChallenge = tempVar2[0];
		String[] tempVar3 = new String[] { FVersion };
		SBUtils.releaseString(tempVar3);
		FVersion = tempVar3[0];
		super.Destroy();
	}

	public String getApplicationID()
	{
		return FApplicationID;
	}

	public String getChallenge()
	{
		return FChallenge;
	}

	public String getVersion()
	{
		return FVersion;
	}

	public void setApplicationID(String value)
	{
		FApplicationID = value;
	}

	public void setChallenge(String value)
	{
		FChallenge = value;
	}

	public void setVersion(String value)
	{
		FVersion = value;
	}

}
