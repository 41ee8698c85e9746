/*
 * Represents a single CertifiedRole entry whose data, loading and saving come from the
 * encapsulated PKI data base class; it changes only the default element name and the type it
 * creates. The one-argument constructor and createInstance both give the name CertifiedRole.
 * create resolves create__fpcvirtualclassmethod__ on the class passed in and invokes it with
 * version, name and local-copy flag, so a subclass can construct itself.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElXMLCertifiedRole extends TElXMLEncapsulatedPKIData
{

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElXMLCertifiedRole(short AVersion)
	{
		super(AVersion,"CertifiedRole", false);
	}
	
	public TElXMLCertifiedRole(short AVersion, String AName)
	{
		super(AVersion, AName, false);
	}
	
	public TElXMLCertifiedRole(short AVersion, String AName, boolean ACreateLocalCopy)
	{
		super(AVersion, AName, ACreateLocalCopy);
	}
	
	protected TElXMLAdESElement createInstance(short AVersion)
	{
		// Uses the one-argument constructor, so instances built through this hook carry the
		// default name CertifiedRole rather than a caller-chosen one.
		return new TElXMLCertifiedRole(AVersion);
	}
	
	public TElXMLCertifiedRole() {}

	
	// Dispatches to create__fpcvirtualclassmethod__ of the given class at run time
	public static TElXMLCertifiedRole create(Class<? extends TElXMLAdESElement> staticClass, short a0, String a1, boolean a2) 
	{
		VirtualCreateProcVar ProcVar = new VirtualCreateProcVar();
		new VirtualCreateProcVar(staticClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(ProcVar);
		return ProcVar.invoke(a0, a1, a2);
	}
	
	static public TElXMLCertifiedRole create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> staticClass, short a0, String a1, boolean a2)
	{ return new TElXMLCertifiedRole(a0, a1, a2); }  

	
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	private static final class VirtualCreateProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateProcVar() {}
		public VirtualCreateProcVar(Object obj, String m_name, Class<?>[] types) {super(obj,m_name,types);}
		public VirtualCreateProcVar(TMethod method) {super(method);}

		public final TElXMLCertifiedRole invoke(short a0, String a1, boolean a2) 
		{ return (TElXMLCertifiedRole)invokeObjectFunc(new Object[]{(Short)a0 ,a1 ,(Boolean)a2}); }
	}


}
