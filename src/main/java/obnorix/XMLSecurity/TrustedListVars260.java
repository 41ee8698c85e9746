package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElX509Certificate;

// Locals of an SBTrustedList routine that its nested routines share
final class TrustedListVars260 extends FpcBaseRecordType
{
	/**
	 * Filled and read by the nested routines of the owning routine; holds a certificate alongside
	 * Cert.
	 */
	public TElX509Certificate certAlias;

	/**
	 * The manager whose routine these locals belong to, so nested routines can reach its members.
	 */
	public TElTrustedListManager self;

	public TElX509Certificate Cert;

	/**
	 * Fields start out null and are set by the owning routine before its nested routines run.
	 */
	public TrustedListVars260()
	{}
}
