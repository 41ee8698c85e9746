/*
 * Record holding one reference to its owning signature info, null until set.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class JAdESVars400  extends  FpcBaseRecordType
{
	public  TElJAdESSignatureInfo owner;
	
	public  JAdESVars400()
	{
		super();
	}
}
