// Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl), written from this project's callers.
package org.freepascal.rtl;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the Pascal records. A record is a value: fpcDeepCopy copies this record into the given
 * one, clone makes a new independent copy. Records that do not write their own fpcDeepCopy get a
 * field-by-field copy (see copyValue).
 */
public abstract class FpcBaseRecordType implements Cloneable
{
	public FpcBaseRecordType()
	{
	}

	public void fpcDeepCopy(FpcBaseRecordType result)
	{
		Class<?> c = getClass();
		while (c != null && c != FpcBaseRecordType.class)
		{
			for (Field f : c.getDeclaredFields())
			{
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				try
				{
					f.setAccessible(true);
					f.set(result, copyValue(f.get(this), f.get(result)));
				}
				catch (IllegalAccessException e)
				{
					throw new IllegalStateException(e);
				}
			}
			c = c.getSuperclass();
		}
	}

	/**
	 * The value v to store where old is: a record is copied into old (or cloned); an array is
	 * copied into old when old is another array of the same length (a fixed-size array that the
	 * constructor made), otherwise shared like a dynamic array.
	 */
	private static Object copyValue(Object v, Object old)
	{
		if (v instanceof FpcBaseRecordType)
		{
			if (old instanceof FpcBaseRecordType && old != v && old.getClass() == v.getClass())
			{
				((FpcBaseRecordType) v).fpcDeepCopy((FpcBaseRecordType) old);
				return old;
			}
			return ((FpcBaseRecordType) v).clone();
		}
		if (v != null && old != null && v != old && v.getClass().isArray() && v.getClass() == old.getClass()
				&& Array.getLength(v) == Array.getLength(old))
		{
			int n = Array.getLength(v);
			if (v instanceof Object[])
				for (int i = 0; i < n; i++)
					((Object[]) old)[i] = copyValue(((Object[]) v)[i], ((Object[]) old)[i]);
			else
				System.arraycopy(v, 0, old, 0, n);
			return old;
		}
		return v;
	}

	/** Sets the managed fields to their initial values; records that have some override it. */
	public void fpcInitializeRec()
	{
	}

	@Override
	public Object clone()
	{
		FpcBaseRecordType result;
		try
		{
			Constructor<? extends FpcBaseRecordType> ctor = getClass().getDeclaredConstructor();
			ctor.setAccessible(true);
			result = ctor.newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			try
			{
				result = (FpcBaseRecordType) super.clone();
			}
			catch (CloneNotSupportedException e2)
			{
				throw new IllegalStateException(e2);
			}
		}
		fpcDeepCopy(result);
		return result;
	}
}
