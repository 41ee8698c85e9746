/*
 * Record type with no fields, only a public no-argument constructor.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBWebDAVClientNestedVars106 extends FpcBaseRecordType
{
	public SBWebDAVClientNestedVars106()
	{
	}
}
