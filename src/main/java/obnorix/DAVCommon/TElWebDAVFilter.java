/*
 * Base node of a tree of named WebDAV filters, linked only through parent references. getFullPath
 * walks from a node up to the root, prefixing "/" and each non-empty name. For example, "c" under
 * "b" under an unnamed root yields "/b/c". loadFromXML and saveToXML throw here, so serializing
 * requires a subclass that overrides them. The static create builds a node by invoking a class
 * method looked up by name on the given class.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVFilter extends TSBBaseObject
{
	/**
	 * Parent link only: no child list is kept, and Destroy does not free the parent.
	 */
	protected TElWebDAVFilter FParent;
	protected String FName;
	
	@Override
	public void Destroy()
	{
		String[] tempVar0 = new String[1];
		tempVar0[0] = FName;
		SBUtils.releaseString(tempVar0);
		FName = tempVar0[0];
		super.Destroy();
	}
	
	public boolean loadFromXML(TElXMLDOMElement Element)
	{
		throw new EElWebDAVError("Not implemented");
	}
	
	public void saveToXML(TElXMLDOMElement Element)
	{
		throw new EElWebDAVError("Not implemented");
	}
	
	public final String getFullPath()
	{
		String ResultStr = SBStrUtils.EmptyString;
		TElWebDAVFilter Filter = this;
		// The walk stops at the node whose parent is null, so parent links must not form a cycle.
		while (Filter != null)
		{
			String Name = Filter.getName();
			// Null and empty names are skipped, so unnamed levels add no empty "//" segment.
			if ((Name == null ? 0 : Name.length()) > 0)
				ResultStr = "/" + Filter.getName() + ResultStr;
			Filter = Filter.getParent();
		}
		return ResultStr;
	}
	
	public TElWebDAVFilter(TElWebDAVFilter AParent)
	{
		super();
		FParent = AParent;
		// A new node starts with an empty name and contributes nothing to paths until it is named.
		FName = SBStrUtils.EmptyString;
	}
	
	// dispatches to the create__fpcvirtualclassmethod__ of the given class
	public static TElWebDAVFilter create(Class<? extends TElWebDAVFilter> selfclass, TElWebDAVFilter AParent)
	{
		// The target is looked up on selfclass by the name "create__fpcvirtualclassmethod__" with
		// parameters (Class, TElWebDAVFilter). It is copied into procVar and then invoked with
		// AParent.
		CreateProcVar procVar = new CreateProcVar();
		new CreateProcVar(selfclass, "create__fpcvirtualclassmethod__", new Class[] {
			Class.class,
			TElWebDAVFilter.class
		}).fpcDeepCopy(procVar);
		return procVar.invoke(AParent);
	}
	
	public static TElWebDAVFilter create__fpcvirtualclassmethod__(Class<? extends TElWebDAVFilter> selfclass, TElWebDAVFilter AParent)
	{
		// This version ignores selfclass and always returns a plain TElWebDAVFilter.
		return new TElWebDAVFilter(AParent);
	}
	
	public TElWebDAVFilter()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Forwards to the protected isEmpty, which returns false in this class.
	 */
	public boolean getEmpty()
	{
		return isEmpty();
	}
	
	public String getName()
	{
		return FName;
	}
	
	public TElWebDAVFilter getParent()
	{
		return FParent;
	}
	
	protected boolean isEmpty()
	{
		return false;
	}
	
	public void setName(String value)
	{
		FName = value;
	}
	
	public void setParent(TElWebDAVFilter value)
	{
		FParent = value;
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
		
		public final TElWebDAVFilter invoke(TElWebDAVFilter AParent)
		{
			return (TElWebDAVFilter) invokeObjectFunc(new Object[] { AParent });
		}
	}
	
}
