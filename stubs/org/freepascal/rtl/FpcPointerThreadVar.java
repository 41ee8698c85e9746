// Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl), written from this project's callers.
package org.freepascal.rtl;

/**
 * A threadvar holding a reference: each thread has its own one-element cell, which callers read
 * and write through getReadWriteReference()[0]. The cell starts as null.
 */
public class FpcPointerThreadVar
{
	private final ThreadLocal<Object[]> cell = ThreadLocal.withInitial(() -> new Object[1]);

	public FpcPointerThreadVar()
	{
	}

	public Object[] getReadWriteReference()
	{
		return cell.get();
	}
}
