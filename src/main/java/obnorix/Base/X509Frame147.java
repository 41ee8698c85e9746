/*
 * Holds one TElX509Certificate reference in owner, null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class X509Frame147 extends FpcBaseRecordType
{
	public TElX509Certificate owner;
}
