/*
 * Abstract base for trusted-list XML nodes that keeps the expected local element name and the TSL
 * version, which picks the namespace. loadFromXML(element, version) first calls the overridable
 * clear(), then checks the element's local name and namespace before storing the element and
 * version. Subclasses call it first and then read their own children. saveToXML creates a bare
 * element for the current version that subclasses fill in, and the three-argument overload sets
 * the version before dispatching to it. create picks the factory from the class argument.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMElement;

@SuppressWarnings("unchecked")
public abstract class TElTSLNode extends obnorix.XML.TElXMLCustomElement 
{
	static { fpc_init_typed_consts_helper();
	 }


/**
 * Local name that must match on load and is used as the element name on save; collections such as
 * TElTSLOtherTSLPointers.add overwrite it.
 */
protected String FXMLName;
/**
 * Selects the namespace and defaults to TSL_LAST_VERSION. Loads and the three-argument save change
 * it, and parent nodes copy their own value into children before saving them.
 */
protected short FTSLVersion;
public void assign(TElTSLNode node)
{
	// Copies only the name and version; subclasses check the node type and copy their own fields.
	FXMLName = node.FXMLName;
	FTSLVersion = node.FTSLVersion;
}
public TElTSLNode()
{
	FXMLName = SBXMLDefs.EmptyXMLString;
	FTSLVersion = SBTrustedListCore.TSL_LAST_VERSION;
}
public TElTSLNode(String name)
{
	FXMLName = name;
	FTSLVersion = SBTrustedListCore.TSL_LAST_VERSION;
}
public void Destroy()
{
	// Passes the name through a one-slot array so releaseString can replace the reference; the
	// field takes back whatever the slot holds.
	String[] ref = new String[1];
	system.fpc_initialize_array_unicodestring(ref, 0);
	ref[0] = FXMLName;
	SBUtils.releaseString(ref);
	FXMLName = ref[0];
	super.Destroy();
}
public void  loadFromXML(obnorix.XML.TElXMLDOMElement element)
{
	// Without a version argument, the newest TSL version is assumed.
	loadFromXML(element, SBTrustedListCore.TSL_LAST_VERSION);
}
public void  loadFromXML(obnorix.XML.TElXMLDOMElement element, short version)
{
	// Runs before validation, so a rejected element still leaves this node cleared.
	clear();
	if (element == null) 
		throw new EElTSLXMLError(741643, "No XML element available.");
	// A non-zero compare result means a mismatch. Both the local name and the namespace of the
	// given version must match, so a version 1 load rejects an element in a later version's
	// namespace.
	if ((system.fpc_unicodestr_compare_equal(element.getLocalName(), FXMLName) != 0) || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), SBTrustedListCore.getTSLNamespaceURI(version)) != 0)) 
		throw new EElTSLXMLError(741645, "Invalid XML element: expected %s:%s element", SBTrustedListCore.getTSLVersionedPrefix(version), FXMLName);
	// The element and version are stored only after both checks pass.
	FXMLElement = element;
	FTSLVersion = version;
}
public TElXMLDOMElement  saveToXML(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter formatter)
{
	TElXMLDOMElement result = null;
	if (document == null) 
		throw new EElTSLXMLError(741644, "No XML document available.");
	String namespaceURI = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
	result = document.createElementNS(namespaceURI, FXMLName);
	FXMLElement = result;
	return result;
}
public final TElXMLDOMElement  saveToXML(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter formatter, short version)
{
	TElXMLDOMElement result = null;
	// The version is set before the overridable save runs, so the subclass and the children it
	// versions all use the same namespace.
	FTSLVersion = version;
	result = saveToXML(document, formatter);
	return result;
}
public static TElTSLNode create(Class<? extends TElTSLNode> cls, String name)
{
	class ClassMethodProcVar extends FpcBaseProcVarType
	{
		public ClassMethodProcVar() {}
		public ClassMethodProcVar(Object self, String methodName, Class<?>[] methodParams)
		{
			super(self,  methodName,  methodParams);
		}
		public ClassMethodProcVar(TMethod m) {
			super(m);
		}
		public final TElTSLNode invoke(String name) {
			return (TElTSLNode)invokeObjectFunc(new Object[] { name });
		}
	};
	ClassMethodProcVar procVar =
		new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, String.class });
	return procVar.invoke(name);
}
/**
 * The base factory yields null; concrete subclasses declare their own static with the same name
 * and parameters, and create finds it on the passed class.
 */
public static TElTSLNode create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> cls, String name)
{
	return null;
}
/**
 * Parent nodes use this to skip writing empty children.
 */
public abstract boolean isEmpty() ;
public static void fpc_init_typed_consts_helper()
{
}
public short getTSLVersion()
{
	return FTSLVersion;
}
}
