/*
 * Record holding a signature reference and two integer counts; the counts start at zero and the
 * reference at null.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class CMSVars851  extends  FpcBaseRecordType
{
	public  int outerOldCount;
	public  TElCMSSignature self;
	public  int OldCount;
	
	public  CMSVars851()
	{
		super();
	}
}
