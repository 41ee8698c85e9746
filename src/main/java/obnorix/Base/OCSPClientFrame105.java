/*
 * Holds a TElOCSPClient in self and two certificates, Cert and outerCert.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class OCSPClientFrame105 extends FpcBaseRecordType
{
	public TElOCSPClient self;
	public TElX509Certificate Cert;
	public TElX509Certificate outerCert;
}
