/*
 * Implements the 8bit MIME transfer encoding as a pass-through stream: reads are served by the
 * base class's inner-stream reader and writes go straight to the inner stream, so no bytes are
 * transformed in either direction. The static create overloads look up
 * create__fpcvirtualclassmethod__ by name on the class they are given, bind it in a
 * procedural-variable wrapper and invoke it. getEncodingName and getSplitOutLenDefault route
 * through the base class's static versions, while the __fpcvirtualclassmethod__ variants supply
 * this class's own answers.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElStream;

public class TEl8BitStream
	extends TElMimeEncodingStream
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public int read(byte[] buffer, int offset, int count)
	{
		// No decoding happens, so the result is exactly what readFromInnerStream reports for the
		// requested range.
		return (readFromInnerStream(buffer, offset, count));
	}

	public int writeEx(byte[] buffer, int offset, int count)
	{
		long FPos;
		// The result is the distance the inner stream's position moved rather than count; for
		// example, position 100 before and 130 after gives 30.
		FPos = fStream.getPosition();
		fStream.write(buffer, offset, count);
		return ((int)(fStream.getPosition() - FPos));
	}

	/**
	 * Constructor
	 */
	public TEl8BitStream()
	{
	}

	/**
	 * Constructor
	 * 
	 * @param aStream The inner stream.
	 */
	public TEl8BitStream(TElStream aStream, int splitOnLen, int splitOutLen)
	{
		// The base constructor takes the inner stream and both split lengths.
		super(aStream, splitOnLen, splitOutLen);
	}

	public static TEl8BitStream create(Class<? extends TElCustomMIMEStream> clazz)
	{
		// dispatch to the class's create__fpcvirtualclassmethod__ through a procedural variable
		CreateProcVar procVar = new CreateProcVar();
		// The parameter type list must match the static overload exactly for the lookup by name to
		// succeed.
		FpcBaseProcVarType bound = new CreateProcVar(clazz, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class});
		// procVar, filled from bound through fpcDeepCopy, is the object that gets invoked, and its
		// result is cast to this class.
		bound.fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	public static TEl8BitStream create(Class<? extends TElMimeEncodingStream> clazz, TElStream aStream, int splitOnLen, int splitOutLen)
	{
		CreateWithStreamProcVar procVar = new CreateWithStreamProcVar();
		FpcBaseProcVarType bound = new CreateWithStreamProcVar(clazz, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, TElStream.class, int.class, int.class});
		bound.fpcDeepCopy(procVar);
		return procVar.invoke(aStream, splitOnLen, splitOutLen);
	}

	public static TEl8BitStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> clazz)
	{
		return new TEl8BitStream();
	}

	public static TEl8BitStream create__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> clazz, TElStream aStream, int splitOnLen, int splitOutLen)
	{
		return new TEl8BitStream(aStream, splitOnLen, splitOutLen);
	}

	static public void fpc_init_typed_consts_helper()
	{
	}

	public static String getEncodingName(Class<? extends TElMimeEncodingStream> clazz)
	{
		return TElMimeEncodingStream.getEncodingName(clazz);
	}

	public static String getEncodingName__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> clazz)
	{
		// This is the name that identifies the encoding for this class.
		return "8bit";
	}

	protected static int getSplitOutLenDefault(Class<? extends TElMimeEncodingStream> clazz)
	{
		return TElMimeEncodingStream.getSplitOutLenDefault(clazz);
	}

	protected static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> clazz)
	{
		// No class-specific default is defined here, so the base class's value is returned.
		return TElMimeEncodingStream.getSplitOutLenDefault__fpcvirtualclassmethod__(clazz);
	}

	private static final class CreateProcVar
		extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}

		public CreateProcVar(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public CreateProcVar(TMethod method)
		{
			super(method);
		}

		public final TEl8BitStream invoke()
		{
			return (TEl8BitStream) invokeObjectFunc(new Object[0]);
		}
	}

	private static final class CreateWithStreamProcVar
		extends FpcBaseProcVarType
	{
		public CreateWithStreamProcVar()
		{
		}

		public CreateWithStreamProcVar(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public CreateWithStreamProcVar(TMethod method)
		{
			super(method);
		}

		public final TEl8BitStream invoke(TElStream aStream, int splitOnLen, int splitOutLen)
		{
			return (TEl8BitStream) invokeObjectFunc(new Object[]{aStream, splitOnLen, splitOutLen});
		}
	}
}
