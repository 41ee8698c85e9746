/*
 * Models an element type that reuses TElXMLAnyType with the default local name "OtherRef".
 * Instances come from the constructors, or from createInstance, which the base type can call to
 * make a fresh element of the same kind. They can also come from create, which reaches a static
 * factory on a given class by reflection, so a subclass named in clazz can supply its own
 * instance.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 *
 *  The XML OtherRef element.
 */
public class TElXMLOtherRef extends TElXMLAnyType
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElXMLOtherRef(short tagID)
	{
		super(tagID, "OtherRef", false);
	}

	
	public TElXMLOtherRef(short tagID, String localName)
	{
		super(tagID, localName, false);
	}

	
	public TElXMLOtherRef(short tagID, String localName, boolean skipWhenWriting)
	{
		super(tagID, localName, skipWhenWriting);
	}


	/**
	 * The new element always gets the default name "OtherRef" and skipWhenWriting false, whatever
	 * local name this instance was built with.
	 */
	@Override
	protected TElXMLAdESElement createInstance(short tagID)
	{
		return new TElXMLOtherRef(tagID);
	}
	
	public TElXMLOtherRef()
	{
	}
	
	/**
	 * Binds create__fpcvirtualclassmethod__ on clazz by name, copies that binding into
	 * createMethod and invokes it with the remaining arguments. The result is cast to
	 * TElXMLOtherRef, so a factory that returns another type fails with a ClassCastException.
	 */
	public static TElXMLOtherRef create(Class<? extends TElXMLAdESElement> clazz, short tagID, String localName, boolean skipWhenWriting)
	{
		// dispatches to create__fpcvirtualclassmethod__ of the given class
		CreateProcVar createMethod = new CreateProcVar();
		CreateProcVar virtualMethod = new CreateProcVar(clazz, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, short.class, String.class, boolean.class});
		virtualMethod.fpcDeepCopy(createMethod);
		return createMethod.invoke(tagID, localName, skipWhenWriting);
	}
	
	public static TElXMLOtherRef create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> clazz, short tagID, String localName, boolean skipWhenWriting)
	{
		return new TElXMLOtherRef(tagID, localName, skipWhenWriting);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}
		
		public CreateProcVar(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		
		public CreateProcVar(TMethod method)
		{
			super(method);
		}
		
		public final TElXMLOtherRef invoke(short tagID, String localName, boolean skipWhenWriting)
		{
			return (TElXMLOtherRef)invokeObjectFunc(new Object[]{tagID, localName, skipWhenWriting});
		}
	}
	
}
