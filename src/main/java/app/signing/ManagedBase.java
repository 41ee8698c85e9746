/*
 * release runs the doRelease hook, which subclasses override; the base version does nothing.
 */
package app.signing;

public class ManagedBase extends LegacyCompat
{
	protected boolean busy;

	public void doRelease()
	{
	}

	public void release()
	{
		doRelease();
	}

	public ManagedBase()
	{
		super();
		this.busy = false;
	}
}
