/*
 * Holds the application ID, challenge, version and key handle of one sign request as get/set
 * properties. The strings start empty and the key handle starts as an empty array.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TElU2FJSSignRequest extends TObject
{
	String FApplicationID = "";
	String FChallenge = "";
	String FVersion = "";
	byte[] FKeyHandle = new byte[0];

	public TElU2FJSSignRequest()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		// Each field is released through a one-element holder so the helper can replace it, then
		// written back. The strings use releaseString and the key handle uses releaseArray.
		String[] tempVar = new String[] { FApplicationID };
		SBUtils.releaseString(tempVar);
		FApplicationID = tempVar[0];
		String[] tempVar2 = new String[] { FChallenge };
		SBUtils.releaseString(tempVar2);
		FChallenge = tempVar2[0];
		String[] tempVar3 = new String[] { FVersion };
		SBUtils.releaseString(tempVar3);
		FVersion = tempVar3[0];
		byte[][] tempVar4 = new byte[][] { FKeyHandle };
		SBUtils.releaseArray(tempVar4);
		FKeyHandle = tempVar4[0];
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

	public byte[] getKeyHandle()
	{
		return FKeyHandle;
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

	/**
	 * Keeps the given array reference as is, and Destroy later releases whatever is stored here.
	 */
	public void setKeyHandle(byte[] value)
	{
		FKeyHandle = value;
	}

	public void setVersion(String value)
	{
		FVersion = value;
	}

}
