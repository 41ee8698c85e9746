/*
 * Holds four string criteria for choosing a signing certificate: common name, key ID, key usage
 * and fingerprint. The constructor sets each one to the empty string, empty() reports whether all
 * four are still empty, and Destroy releases each string before calling the base Destroy.
 */
package obnorix.DC;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDCSignCertificateSearchCriteria extends TSBBaseObject
{
	protected String FCommonName, FKeyID, FKeyUsage, FFingerprint;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public String getCommonName()
	{
		return FCommonName;
	}

	public void setCommonName(String value) 
	{ 
		FCommonName = value; 
	}
	
	public String getKeyID()
	{
		return FKeyID;
	}

	public void setKeyID(String value) 
	{ 
		FKeyID = value; 
	}
	
	public String getKeyUsage()
	{
		return FKeyUsage;
	}

	public void setKeyUsage(String value) 
	{ 
		FKeyUsage = value; 
	}
	
	public String getFingerprint()
	{
		return FFingerprint;
	}

	public void setFingerprint(String value) 
	{ 
		FFingerprint = value; 
	}

	public TElDCSignCertificateSearchCriteria() 
	{
		FCommonName = SBStrUtils.EmptyString;
		FKeyID = SBStrUtils.EmptyString;
		FFingerprint = SBStrUtils.EmptyString;
		
		// The setter only assigns the field, so this ends in the same state as the direct
		// assignments above.
		setKeyUsage(SBStrUtils.EmptyString);
	}

	@Override
	public void Destroy() 
	{
		String[] ss = {FCommonName};
		SBUtils.releaseString(ss);
		FCommonName = ss[0];
		String[] ss1 = {FKeyID};
		SBUtils.releaseString(ss1);
		FKeyID = ss1[0];
		String[] ss2 = {FKeyUsage};
		SBUtils.releaseString(ss2);
		FKeyUsage = ss2[0];
		String[] ss3 = {FFingerprint};
		SBUtils.releaseString(ss3);
		FFingerprint = ss3[0];

		super.Destroy();
	}

	/**
	 * A single non-empty field makes this false; for example, setting only the fingerprint gives
	 * false.
	 */
	public final boolean empty() 
	{
		return ((SBStrUtils.stringIsEmpty(FCommonName)) && (SBStrUtils.stringIsEmpty(FKeyID)) && (SBStrUtils.stringIsEmpty(FKeyUsage)) && (SBStrUtils.stringIsEmpty(FFingerprint)));
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
