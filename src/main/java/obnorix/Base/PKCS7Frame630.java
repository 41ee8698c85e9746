/*
 * Holds one TElPKCS7Message reference in owner, null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class PKCS7Frame630 extends FpcBaseRecordType
{
	public TElPKCS7Message owner;
}
