/*
 * Provides a MIME encoding stream that reports its encoding name as "binary" and otherwise keeps
 * the behaviour of its 8-bit parent stream. Class-level operations come in pairs: a public entry
 * point and a "__fpcvirtualclassmethod__" body. The create entry points bind a proc-var to the
 * named body on the supplied class and invoke it, so the class argument decides which body runs.
 * The constructors pass the reader, source length and target offset straight to TEl8BitStream.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElStream;

public class TElBinaryStream extends TEl8BitStream 
{
	public static String getEncodingName(Class<? extends TElMimeEncodingStream> clazz)
	{
		return TEl8BitStream.getEncodingName(clazz);
	}
	/**
	 * Returns the fixed name "binary". getEncodingName does not call this directly; it passes the
	 * class on to TEl8BitStream.getEncodingName.
	 */
	public static String getEncodingName__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> clazz)
	{
		return "binary";
	}
	
	protected static int getSplitOutLenDefault(Class<? extends TElMimeEncodingStream> clazz)
	{
		return TEl8BitStream.getSplitOutLenDefault(clazz);
	}
	/**
	 * Keeps the parent's default split length unchanged.
	 */
	protected static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> clazz)
	{
		return TEl8BitStream.getSplitOutLenDefault__fpcvirtualclassmethod__(clazz);
	}
	
	/**
	 * Typed wrapper around a proc-var, so the reflective result of the bound method is cast back
	 * to TElBinaryStream.
	 */
	private final static class CreateNoArgProcVar extends FpcBaseProcVarType
	{
		public CreateNoArgProcVar() { }
		public CreateNoArgProcVar(TMethod m) { super(m); }
		public CreateNoArgProcVar(Object aSelf, String aClassName, Class[] aTypes) { super(aSelf,  aClassName, aTypes); }
		public final TElBinaryStream invoke()
		{
			return (TElBinaryStream) invokeObjectFunc( new Object[0] );
		}

	}

	private final static class CreateArgsProcVar extends FpcBaseProcVarType
	{
		public CreateArgsProcVar() { }
		public CreateArgsProcVar(TMethod m) { super(m); }
		public CreateArgsProcVar(Object aSelf, String aClassName, Class[] aTypes) { super(aSelf,  aClassName, aTypes); }
		/**
		 * Boxes the three arguments into an Object array in declaration order, with the ints
		 * autoboxed, before the reflective call.
		 */
		public final TElBinaryStream invoke(TElStream a, int b, int c)
		{
			return (TElBinaryStream) invokeObjectFunc( new Object[]{a, b, c} );
		}

	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class.
	public static TElBinaryStream create(Class<? extends TElCustomMIMEStream> clazz)
	{

		CreateNoArgProcVar v = new CreateNoArgProcVar();
		
		// The type array must match the target's signature, including its leading Class parameter,
		// or the method cannot be bound.
		FpcBaseProcVarType p = new CreateNoArgProcVar(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class});

		// v starts unbound and receives p's binding through the deep copy, which is what lets
		// v.invoke reach the bound method.
		p.fpcDeepCopy(v);
		
		
		return v.invoke( );
	}
	public static TElBinaryStream create(Class<? extends TElMimeEncodingStream> clazz, TElStream a, int b, int c)
	{

		CreateArgsProcVar v = new CreateArgsProcVar();
		
		// Lists Class, TElStream and two ints, matching the four-argument
		// create__fpcvirtualclassmethod__ overload.
		FpcBaseProcVarType p = new CreateArgsProcVar(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElStream.class, int.class, int.class});

		p.fpcDeepCopy(v);
		
		
		return v.invoke( a, b, c );
	}
	
	public static TElBinaryStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> clazz)
	{
	{
			return new TElBinaryStream();
		}

		}
	/**
	 * clazz is not used here, so this body always returns a TElBinaryStream.
	 */
	public static TElBinaryStream create__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> clazz, TElStream a, int b, int c)
	{
	{
			return new TElBinaryStream(a, b, c);
		}

		}
	
	public TElBinaryStream()
	{
		;
	}
	public TElBinaryStream(TElStream reader, int srcLen, int targetDataOffset)
	{
		super(reader, srcLen, targetDataOffset);
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	static {
		fpc_init_typed_consts_helper();
	}
}
