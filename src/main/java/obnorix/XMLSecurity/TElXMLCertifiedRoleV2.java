/*
 * Represents a version-2 certified role: the base encapsulated PKI data plus two optional
 * children, an X509AttributeCertificate and an OtherAttributeCertificate. Both children stay null
 * until a getter is called, and the getters create them on first use with this object's version.
 * loadFromXML fills a child only when a matching element exists in the same namespace. saveToXML
 * writes a child only when it exists and is non-empty, so an unused child never appears in the
 * output. clear and Destroy free both children, and after clear the getters build fresh ones.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLCertifiedRoleV2 extends TElXMLEncapsulatedPKIData
{
	/**
	 * Created lazily by getX509AttributeCertificate, and null means absent; code that must not
	 * create it reads the field directly, as isEmpty and saveToXML do.
	 */
	protected TElXMLEncapsulatedPKIData FX509AttributeCertificate;
	protected TElXMLAnyType FOtherAttributeCertificate;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public void assign(TElXMLAdESElement Source)
	{
		// Source must be this same type; any other element raises error 726275 before anything is
		// copied.
		if (!(Source instanceof TElXMLCertifiedRoleV2))
			throw new EElXMLAdESError(726275, "Invalid type cast");
		// After the base data, a child is copied only when Source has one, and the getter creates
		// the target on demand. A child that is null in Source leaves this object's child as it
		// was.
		super.assign(Source);
		if (((TElXMLCertifiedRoleV2)Source).FX509AttributeCertificate != null)
			this.getX509AttributeCertificate().assign(((TElXMLCertifiedRoleV2)Source).FX509AttributeCertificate);
		if (((TElXMLCertifiedRoleV2)Source).FOtherAttributeCertificate != null)
			this.getOtherAttributeCertificate().assign(((TElXMLCertifiedRoleV2)Source).FOtherAttributeCertificate);
	}
	
	public void clear()
	{
		super.clear();
		{
			// Children are freed and their fields reset to null rather than emptied, so isEmpty
			// and saveToXML treat them as absent until a getter recreates them.
			Object[] Holder =  { this.FX509AttributeCertificate };
			SBUtils.freeAndNil(Holder);
			this.FX509AttributeCertificate = (TElXMLEncapsulatedPKIData)Holder[0];
		}
		{
			Object[] Holder =  { this.FOtherAttributeCertificate };
			SBUtils.freeAndNil(Holder);
			this.FOtherAttributeCertificate = (TElXMLAnyType)Holder[0];
		}
	}
	
	public TElXMLCertifiedRoleV2(short AVersion)
	{
		super(AVersion,"CertifiedRole", false);
		this.FX509AttributeCertificate = null;
		this.FOtherAttributeCertificate = null;
	}
	
	public TElXMLCertifiedRoleV2(short AVersion, String AName)
	{
		super(AVersion, AName, false);
		this.FX509AttributeCertificate = null;
		this.FOtherAttributeCertificate = null;
	}
	
	public TElXMLCertifiedRoleV2(short AVersion, String AName, boolean ACreateLocalCopy)
	{
		super(AVersion, AName, ACreateLocalCopy);
		this.FX509AttributeCertificate = null;
		this.FOtherAttributeCertificate = null;
	}
	
	protected TElXMLAdESElement createInstance(short AVersion)
	{
		return new TElXMLCertifiedRoleV2(AVersion);
	}
	
	public void Destroy()
	{
		{
			Object[] Holder =  { this.FX509AttributeCertificate };
			SBUtils.freeAndNil(Holder);
			this.FX509AttributeCertificate = (TElXMLEncapsulatedPKIData)Holder[0];
		}
		{
			Object[] Holder =  { this.FOtherAttributeCertificate };
			SBUtils.freeAndNil(Holder);
			this.FOtherAttributeCertificate = (TElXMLAnyType)Holder[0];
		}
		super.Destroy();
	}
	
	public final TElXMLEncapsulatedPKIData getX509AttributeCertificate()
	{
		TElXMLEncapsulatedPKIData Result;
		if (this.FX509AttributeCertificate == null)
			this.FX509AttributeCertificate = new TElXMLEncapsulatedPKIData(this.FVersion, "X509AttributeCertificate");
		Result = this.FX509AttributeCertificate;
		return Result;
	}
	
	public final TElXMLAnyType getOtherAttributeCertificate()
	{
		TElXMLAnyType Result;
		if (this.FOtherAttributeCertificate == null)
			this.FOtherAttributeCertificate = new TElXMLAnyType(this.FVersion, "OtherAttributeCertificate");
		Result = this.FOtherAttributeCertificate;
		return Result;
	}
	
	public boolean isEmpty()
	{
		boolean Result;
		// Returns true when each child is either absent or empty; data held by the base class is
		// not checked here.
		Result = (this.FX509AttributeCertificate == null || this.FX509AttributeCertificate.isEmpty()) && (this.FOtherAttributeCertificate == null || this.FOtherAttributeCertificate.isEmpty());
		return Result;
	}
	
	public void loadFromXML(TElXMLDOMElement Node)
	{
		super.loadFromXML(Node);
		TElXMLDOMElement SubNode;
		// The lookup uses this element's namespace URI; a missing child leaves the field
		// untouched, so a child set earlier survives loading a node that lacks it.
		SubNode = SBXMLSec.findChildElementXAdES(Node, "X509AttributeCertificate", this.FNamespaceURI);
		if (SubNode != null)
			this.getX509AttributeCertificate().loadFromXML(SubNode);
		SubNode = SBXMLSec.findChildElementXAdES(Node, "OtherAttributeCertificate", this.FNamespaceURI);
		if (SubNode != null)
			this.getOtherAttributeCertificate().loadFromXML(SubNode);
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement Result;
		Result = super.saveToXML(Doc, Formatter);
		// Children are appended after the base content, X509AttributeCertificate first. Null and
		// empty children are skipped, such as one that exists only because its getter was called.
		if (this.FX509AttributeCertificate != null && !this.FX509AttributeCertificate.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Result, this.FX509AttributeCertificate, Doc);
		if (this.FOtherAttributeCertificate != null && !this.FOtherAttributeCertificate.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Result, this.FOtherAttributeCertificate, Doc);
		return Result;
	}
	
	public TElXMLCertifiedRoleV2() {}

	
	// Dispatches to create__fpcvirtualclassmethod__ of the given class at run time
	public static TElXMLCertifiedRoleV2 create(Class<? extends TElXMLAdESElement> staticClass, short a0, String a1, boolean a2) 
	{
		// Looks up create__fpcvirtualclassmethod__ on staticClass and calls it with version, name
		// and local-copy flag, so a subclass passed in can build its own instance.
		VirtualCreateProcVar ProcVar = new VirtualCreateProcVar();
		new VirtualCreateProcVar(staticClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(ProcVar);
		return ProcVar.invoke(a0, a1, a2);
	}
	
	static public TElXMLCertifiedRoleV2 create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> staticClass, short a0, String a1, boolean a2)
	{ return new TElXMLCertifiedRoleV2(a0, a1, a2); }  

	
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	private static final class VirtualCreateProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateProcVar() {}
		public VirtualCreateProcVar(Object obj, String m_name, Class<?>[] types) {super(obj,m_name,types);}
		public VirtualCreateProcVar(TMethod method) {super(method);}

		public final TElXMLCertifiedRoleV2 invoke(short a0, String a1, boolean a2) 
		{ return (TElXMLCertifiedRoleV2)invokeObjectFunc(new Object[]{(Short)a0 ,a1 ,(Boolean)a2}); }
	}


}
