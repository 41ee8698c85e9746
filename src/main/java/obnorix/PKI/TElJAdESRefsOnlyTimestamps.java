/*
 * Timestamp container type that adds nothing beyond its base container's behaviour.
 */
package obnorix.PKI;

public class TElJAdESRefsOnlyTimestamps extends TElJAdESTimestampContainer 
{
	public TElJAdESRefsOnlyTimestamps()
	{
		super();
	}
}
