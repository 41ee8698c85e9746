/*
 * Holds one mutable int of flags as an object.
 */
package app.signing;

final class CertFlags
{
	public CertFlags ()
	{
	}

	public int flags;
};
