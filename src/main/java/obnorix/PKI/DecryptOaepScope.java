package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;
import obnorix.Base.TElCPParameters;

/**
 * Locals of the OAEP decryption of TElPKCS11CryptoProvider: the crypto context and the parameters built for the software fallback.
 */
final class DecryptOaepScope extends FpcBaseRecordType
{
	public TElCPParameters Pars;
	public TElPKCS11CryptoContext TokenCtx;
	public TElCPParameters hiddenPars;
	public TElPKCS11CryptoContext hiddenTokenCtx;

	public DecryptOaepScope()
	{
	}
}
