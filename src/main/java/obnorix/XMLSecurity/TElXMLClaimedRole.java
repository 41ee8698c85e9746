/*
 * Represents a ClaimedRole element as an any-type XAdES value and adds only ways to construct it
 * on top of TElXMLAnyType. The constructors chain down to one that takes owner, local name and the
 * exclusive-canonicalization flag, with the defaults "ClaimedRole" and false. create dispatches
 * through a procedure variable to a named static method of the class passed in, so that class
 * decides the concrete type.
 */
package obnorix.XMLSecurity;

public class TElXMLClaimedRole extends TElXMLAnyType
{
	static {
		fpc_init_typed_consts_helper();
	}

	@SuppressWarnings("rawtypes")	
	private final static class ClaimedRoleFactory extends org.freepascal.rtl.FpcBaseProcVarType {

		public ClaimedRoleFactory() {
		}
		
		@SuppressWarnings("unchecked")
		public ClaimedRoleFactory(Object pself, String pprocname, Class[] argclss) {
			super(pself, pprocname, argclss);
		}
		
		public ClaimedRoleFactory(org.freepascal.rtl.TMethod method) {
			super(method);
		}
		
		public TElXMLClaimedRole invoke(short owner, String localName, boolean exclusiveC14N)
		{
			// Boxes the three arguments in declaration order and casts the result, so the bound
			// method has to return a TElXMLClaimedRole.
			Object retObj = invokeObjectFunc(new Object[]{Short.valueOf(owner), localName, Boolean.valueOf(exclusiveC14N)});
			return (TElXMLClaimedRole)retObj;
		}
	}
	
	// Dispatches to the virtual class constructor of the given class
	public static TElXMLClaimedRole create(Class<? extends TElXMLAdESElement> clazz, short owner, String localName, boolean exclusiveC14N)
	{
		ClaimedRoleFactory lh = new ClaimedRoleFactory();
		// Binds the method name and parameter types to clazz, then copies that binding into the
		// empty factory lh, which makes the call.
		ClaimedRoleFactory r = new ClaimedRoleFactory(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class});
		r.fpcDeepCopy(lh);
		return lh.invoke(owner, localName, exclusiveC14N);
	}
	
	protected TElXMLAdESElement createInstance(short owner)
	{
		return new TElXMLClaimedRole(owner);
	}
	
	public TElXMLClaimedRole(short owner)
	{
		this(owner, "ClaimedRole");
	}
	
	public TElXMLClaimedRole(short owner, String localName)
	{
		this(owner, localName, false);
	}
	
	public TElXMLClaimedRole(short owner, String localName, boolean exclusiveC14N)
	{
		super(owner, localName, exclusiveC14N);
	}
	
	public TElXMLClaimedRole()
	{
	}
	
	@SuppressWarnings("unused")	
	public static TElXMLClaimedRole create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> callerClass, short owner, String localName, boolean exclusiveC14N)
	{
		return new TElXMLClaimedRole(owner, localName, exclusiveC14N);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
