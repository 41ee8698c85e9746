// Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl), written from this project's callers.
package org.freepascal.rtl;

/**
 * An element of an "array of const": a type tag and the boxed value.
 */
public class TVarRec
{
	public byte VType;
	public Object Value;

	public TVarRec()
	{
	}

	public int VInteger()
	{
		return ((Number) Value).intValue();
	}
}
