/*
 * Empty final class with only a public no-argument constructor and no state.
 */
package obnorix.DC;

public final class DCBBoxJava
{
	public DCBBoxJava()
	{
	}
}
