package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElX509Certificate's loading routines shared with the nested readers
 * (readTBSCertificate, readSignatureAlgorithmIdentifier, ...): the certificate being filled
 * (cert; self where a reader names it so).
 */
final class SBX509FpcNestedVars extends FpcBaseRecordType
{
	public TElX509Certificate cert;
	public TElX509Certificate self;

	public SBX509FpcNestedVars()
	{
		super();
	}
}
