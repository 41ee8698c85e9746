/*
 * Record holding a request reference plus three byte-array lists and three $hidden counterparts of
 * the same names; every field starts null.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class PKCS10Vars18  extends  FpcBaseRecordType
{
	public  byte[][] $hiddenLst;
	public  byte[][] $hiddenSetLst;
	public  byte[][] $hiddenTmpLst;
	public  TElCertificateRequest $self;
	public  byte[][] Lst;
	public  byte[][] SetLst;
	public  byte[][] TmpLst;
	
	public  PKCS10Vars18()
	{
		super();
	}
}
