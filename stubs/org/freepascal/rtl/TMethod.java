// Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl), written from this project's callers.
package org.freepascal.rtl;

/**
 * A method pointer: the reflected method (code) and the object or class it is called on (data).
 * An unassigned procedural variable has code == null.
 */
public final class TMethod extends FpcBaseRecordType
{
	public java.lang.reflect.Method code;
	public Object data;

	public TMethod()
	{
	}

	@Override
	public void fpcDeepCopy(FpcBaseRecordType result)
	{
		TMethod dest = (TMethod) result;
		dest.code = code;
		dest.data = data;
	}

	@Override
	public Object clone()
	{
		TMethod result = new TMethod();
		fpcDeepCopy(result);
		return result;
	}
}
