// Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl), written from this project's callers.
package org.freepascal.rtl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the procedural types: a TMethod (reflected method + target) that invokeObjectFunc calls.
 * When the target is a Class, the method is a (virtual) class method looked up by name from that
 * class upwards; a class method takes the class as its first argument, which the callers leave
 * out, so it is put in front of their arguments.
 */
public class FpcBaseProcVarType implements Cloneable
{
	public TMethod method = new TMethod();

	/** One Method object per looked-up method, so that method.code can be compared with ==. */
	private static final ConcurrentHashMap<List<Object>, Method> methodCache = new ConcurrentHashMap<>();
	private static final ConcurrentHashMap<Method, Method> methods = new ConcurrentHashMap<>();

	public FpcBaseProcVarType()
	{
	}

	public FpcBaseProcVarType(Object inst, String methodName, Class<?>... argTypes)
	{
		method.data = inst;
		Class<?> start = (inst instanceof Class) ? (Class<?>) inst : inst.getClass();
		List<Object> key = Arrays.asList(start, methodName, Arrays.asList((Object[]) argTypes));
		method.code = methodCache.computeIfAbsent(key, k -> findMethod(start, methodName, argTypes));
	}

	public FpcBaseProcVarType(TMethod meth)
	{
		meth.fpcDeepCopy(method);
	}

	private static Method findMethod(Class<?> start, String methodName, Class<?>[] argTypes)
	{
		Method found = null;
		for (Class<?> c = start; c != null && found == null; c = c.getSuperclass())
		{
			try
			{
				found = c.getDeclaredMethod(methodName, argTypes);
			}
			catch (NoSuchMethodException e)
			{
				// look in the parent class
			}
		}
		if (found == null)
		{
			try
			{
				found = start.getMethod(methodName, argTypes);
			}
			catch (NoSuchMethodException e)
			{
				throw new IllegalArgumentException("No method " + methodName + Arrays.toString(argTypes) + " in " + start.getName(), e);
			}
		}
		Method known = methods.putIfAbsent(found, found);
		if (known != null)
			return known;
		try
		{
			found.setAccessible(true);
		}
		catch (RuntimeException e)
		{
			// a public method of an accessible class can still be called
		}
		return found;
	}

	public void fpcDeepCopy(FpcBaseProcVarType result)
	{
		method.fpcDeepCopy(result.method);
	}

	@Override
	public Object clone()
	{
		try
		{
			FpcBaseProcVarType result = (FpcBaseProcVarType) super.clone();
			result.method = new TMethod();
			fpcDeepCopy(result);
			return result;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Class methods get the class (method.data) as their first argument. */
	protected Object[] getClassProcArgs(Object[] args)
	{
		Object[] result = new Object[args.length + 1];
		result[0] = method.data;
		System.arraycopy(args, 0, result, 1, args.length);
		return result;
	}

	@SuppressWarnings("unchecked")
	public <T> T invokeObjectFunc(Object... args)
	{
		if (args == null)
			args = new Object[0];
		Method m = method.code;
		try
		{
			if (m.getParameterCount() == args.length)
				return (T) m.invoke(method.data, args);
			return (T) m.invoke(method.data, getClassProcArgs(args));
		}
		catch (InvocationTargetException e)
		{
			throw FpcBaseProcVarType.<RuntimeException>sneakyThrow(e.getCause());
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> E sneakyThrow(Throwable t) throws E
	{
		throw (E) t;
	}
}
