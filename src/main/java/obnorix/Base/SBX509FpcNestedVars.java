package obnorix.Base;

/**
 * Frame of TElX509Certificate's loading routines shared with the nested readers
 * (readTBSCertificate, readSignatureAlgorithmIdentifier, ...): the certificate being filled.
 * The loader names it cert; the readers inherited from NestedVars name it self, so both must
 * be set to the certificate.
 */
final class SBX509FpcNestedVars extends NestedVars
{
	/**
	 * No constructor sets this, so it stays null until the loader assigns it, and it must refer to
	 * the same certificate as self.
	 */
	public TElX509Certificate cert;

	public SBX509FpcNestedVars()
	{
		super();
	}
}
