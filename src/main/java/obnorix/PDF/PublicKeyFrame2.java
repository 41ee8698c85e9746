package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding one public-key security handler reference; owner stays null until assigned.
 */
final class PublicKeyFrame2 extends FpcBaseRecordType
{
	public TElPDFPublicKeySecurityHandler /* obnorix.PDF.TElPDFPublicKeySecurityHandler */ owner;

	public PublicKeyFrame2 ()
	{
	}

}
