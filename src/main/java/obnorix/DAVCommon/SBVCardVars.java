/*
 * Package-private empty record type with no fields and a no-argument constructor.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBVCardVars extends FpcBaseRecordType {

	public SBVCardVars ()
	{

	}

}
