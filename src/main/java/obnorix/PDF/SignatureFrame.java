/*
 * Holds one TElPDFSignature in owner, which is null until a caller assigns it.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class SignatureFrame extends FpcBaseRecordType
{
	public TElPDFSignature /* obnorix.PDF.TElPDFSignature */ owner;

	public SignatureFrame ()
	{
	}

}
