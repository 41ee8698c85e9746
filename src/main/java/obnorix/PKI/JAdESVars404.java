/*
 * Record holding a signature info, two dates and an int array of reasons, all null until assigned.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

final class JAdESVars404  extends  FpcBaseRecordType
{
	public  Date hiddenVm;
	public  TElJAdESSignatureInfo signature;
	public  int[] Reasons;
	public  Date VM;
	
	public  JAdESVars404()
	{
		super();
	}
}
