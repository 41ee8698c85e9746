package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElCPParameters;

/**
 * Hidden fields keep the enclosing routine's parameters and token context apart from the nested
 * ones; all start null.
 */
final class CryptoProvPKCS11Vars95  extends  FpcBaseRecordType
{
	public  TElCPParameters hiddenPars;
	public  TElPKCS11CryptoContext hiddenTokenCtx;
	public  TElCPParameters Pars;
	public  TElPKCS11CryptoContext TokenCtx;
	
	public  CryptoProvPKCS11Vars95()
	{
		super();
	}
}
