/*
 * Revocation references type that adds nothing to its custom base class.
 */
package obnorix.PKI;

public class TElJAdESRevocationReferences extends TElJAdESCustomRevocationReferences
{
	public TElJAdESRevocationReferences()
	{
		super();
	}
}
