/*
 * Holds a TElMessageVerifier under two names, Verifier and hiddenVerifier, plus a
 * TElPDFPublicKeySecurityHandler. Each is null until assigned, since the constructor sets nothing.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElMessageVerifier;

final class VerifierFrame extends FpcBaseRecordType
{
	public TElMessageVerifier /* obnorix.Base.TElMessageVerifier */ hiddenVerifier;
	public TElPDFPublicKeySecurityHandler /* obnorix.PDF.TElPDFPublicKeySecurityHandler */ handler;
	public TElMessageVerifier /* obnorix.Base.TElMessageVerifier */ Verifier;

	public VerifierFrame ()
	{
	}

}
