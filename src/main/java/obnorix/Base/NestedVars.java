package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame shared by TElX509Certificate's nested readers readRDNSequence, readTime and readSPKI:
 * the certificate being loaded (self). The loader's own frame, SBX509FpcNestedVars, extends it,
 * so the readers are called with that frame; its self must name the certificate too.
 */
class NestedVars extends FpcBaseRecordType
{
	/**
	 * This must be set before any nested reader runs, since the readers load into this
	 * certificate.
	 */
	public TElX509Certificate self;

	public NestedVars()
	{
		super();
	}
}
