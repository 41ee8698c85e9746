/*
 * Holds one TElPKCS8PrivateKey reference in owner, null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class PKCS8Frame63 extends FpcBaseRecordType
{
	public TElPKCS8PrivateKey owner;
}
