// Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl), written from this project's callers.
package org.freepascal.rtl;

/**
 * Root of the Pascal classes. Destroy is the virtual destructor that classes override (calling
 * super.Destroy()); Free calls it.
 */
public class TObject
{
	public TObject()
	{
	}

	public void Destroy()
	{
	}

	public void Free()
	{
		Destroy();
	}
}
