package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding one public-key security handler reference; handler stays null until assigned.
 */
final class PublicKeyFrame2 extends FpcBaseRecordType
{
	public TElPDFPublicKeySecurityHandler /* obnorix.PDF.TElPDFPublicKeySecurityHandler */ handler;

	public PublicKeyFrame2 ()
	{
	}

}
