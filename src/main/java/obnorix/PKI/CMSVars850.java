package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;

/**
 * Each field has a hidden twin holding the enclosing routine's value, so nested levels keep
 * separate algorithm, crypto and digest state.
 */
final class CMSVars850  extends  FpcBaseRecordType
{
	public  int hiddenAlg;
	public  TElPublicKeyCrypto hiddenCrypto;
	public  byte[] hiddenEncDigest;
	public  boolean hiddenForcePSS;
	public  TElCMSSignature self;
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
