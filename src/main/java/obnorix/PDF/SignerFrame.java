/*
 * Holds a TElMessageSigner under two names, Signer and hiddenSigner, plus a
 * TElPDFPublicKeySecurityHandler. All three are null after construction, since the constructor
 * assigns nothing.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElMessageSigner;

final class SignerFrame extends FpcBaseRecordType
{
	public TElMessageSigner /* obnorix.Base.TElMessageSigner */ hiddenSigner;
	public TElPDFPublicKeySecurityHandler /* obnorix.PDF.TElPDFPublicKeySecurityHandler */ handler;
	public TElMessageSigner /* obnorix.Base.TElMessageSigner */ Signer;

	public SignerFrame ()
	{
	}

}
