// Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl), written from this project's callers.
package org.freepascal.rtl;

/**
 * A Pascal set of ordinal values (not enumerations): bit n is set when n is in the set.
 */
public class FpcBitSet extends java.util.BitSet
{
	public FpcBitSet()
	{
	}

	public static FpcBitSet of(int... elements)
	{
		FpcBitSet result = new FpcBitSet();
		for (int e : elements)
			result.set(e);
		return result;
	}

	/** The set [start..stop]; empty when stop < start. */
	public static FpcBitSet range(int start, int stop)
	{
		FpcBitSet result = new FpcBitSet();
		if (stop >= start)
			result.set(start, stop + 1);
		return result;
	}

	public boolean contains(int element)
	{
		return element >= 0 && get(element);
	}
}
