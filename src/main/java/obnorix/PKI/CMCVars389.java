/*
 * Record holding one reference to its owning attribute, null until a caller sets it.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class CMCVars389  extends  FpcBaseRecordType
{
	public  TElCMCStatusInfoV2Attribute owner;
	
	public  CMCVars389()
	{
		super();
	}
}
