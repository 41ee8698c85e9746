/*
 * Record type holding one public TElWebDAVClient reference in its self field.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBWebDAVClientNestedVars394 extends FpcBaseRecordType
{
	public TElWebDAVClient self;
	
	public SBWebDAVClientNestedVars394()
	{
	}
}
