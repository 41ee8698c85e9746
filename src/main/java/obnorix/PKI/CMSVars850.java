package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;

/**
 * Each field has an outer twin holding the enclosing routine's value, so nested levels keep
 * separate algorithm, crypto and digest state.
 */
final class CMSVars850  extends  FpcBaseRecordType
{
	public  int outerAlg;
	public  TElPublicKeyCrypto outerCrypto;
	public  byte[] outerEncDigest;
	public  boolean outerForcePSS;
	public  TElCMSSignature owner;
	public  int Alg;
	public  TElX509Certificate Cert;
	public  TElPublicKeyCrypto Crypto;
	public  byte[] EncDigest;
	public  boolean ForcePSS;
	
	public  CMSVars850()
	{
		super();
	}
}
