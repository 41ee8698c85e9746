/*
 * Models one pointer to another trusted list, made of a service-digital-identity list, a location
 * string and an additional-information block. The two child objects are owned: each constructor
 * makes them, clear and assign work on them in place, and Destroy frees them. Load looks up three
 * optional children in the namespace of the given version, and missing ones stay cleared. Save
 * always writes TSLLocation but writes the two child objects only when they are not empty, after
 * giving them this node's version.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;

@SuppressWarnings("unchecked")
public class TElTSLOtherTSLPointer extends obnorix.XMLSecurity.TElTSLNode 
{
	static { fpc_init_typed_consts_helper();
	 }


/**
 * Owned and created in both constructors; assign, clear and loadFromXML update this instance
 * rather than replacing it.
 */
protected TElTSLServiceDigitalIdentityList FServiceDigitalIdentities;
protected TElTSLAdditionalInformation FAdditionalInformation;
/**
 * Starts as an empty string; isEmpty treats null and zero length alike.
 */
protected String FTSLLocation;
public void assign(TElTSLNode node)
{
	// The type check runs before anything is copied, so a wrong node type leaves this object
	// unchanged.
	if (!(node instanceof obnorix.XMLSecurity.TElTSLOtherTSLPointer))
		throw new EElTSLError(741381, "Invalid type cast");
	super.assign(node);
	// Copies through each child's own assign, so this node keeps its own instances and Destroy
	// frees only those.
	FServiceDigitalIdentities.assign(((obnorix.XMLSecurity.TElTSLOtherTSLPointer)node).FServiceDigitalIdentities);
	FTSLLocation = ((obnorix.XMLSecurity.TElTSLOtherTSLPointer)node).FTSLLocation;
	FAdditionalInformation.assign(((obnorix.XMLSecurity.TElTSLOtherTSLPointer)node).FAdditionalInformation);
}
public void clear()
{
	super.clear();
	FServiceDigitalIdentities.clear();
	FAdditionalInformation.clear();
	// Releases the location through a one-slot array, the same way the base releases the name.
	String[] ref = new String[1];
	system.fpc_initialize_array_unicodestring(ref, 0);
	ref[0] = FTSLLocation;
	SBUtils.releaseString(ref);
	FTSLLocation = ref[0];
}
public TElTSLOtherTSLPointer()
{
	super("OtherTSLPointer");
	FServiceDigitalIdentities = new TElTSLServiceDigitalIdentityList();
	FAdditionalInformation = new TElTSLAdditionalInformation();
	FTSLLocation = SBStrUtils.EmptyString;
}
public TElTSLOtherTSLPointer(String name)
{
	super(name);
	FServiceDigitalIdentities = new TElTSLServiceDigitalIdentityList();
	FAdditionalInformation = new TElTSLAdditionalInformation();
	FTSLLocation = SBStrUtils.EmptyString;
}
public void Destroy()
{
	// Each owned child goes to freeAndNil in a one-slot array, and the field takes back the slot's
	// value.
	Object[] identitiesRef = { FServiceDigitalIdentities };
	SBUtils.freeAndNil(identitiesRef);
	FServiceDigitalIdentities = (TElTSLServiceDigitalIdentityList) identitiesRef[0];
	Object[] infoRef = { FAdditionalInformation };
	SBUtils.freeAndNil(infoRef);
	FAdditionalInformation = (TElTSLAdditionalInformation) infoRef[0];
	String[] ref = new String[1];
	system.fpc_initialize_array_unicodestring(ref, 0);
	ref[0] = FTSLLocation;
	SBUtils.releaseString(ref);
	FTSLLocation = ref[0];
	super.Destroy();
}
public boolean isEmpty()
{
	boolean result = false;
	// True only when all three parts are empty; for example, a set location alone makes the node
	// non-empty.
	result = FServiceDigitalIdentities.isEmpty() && FAdditionalInformation.isEmpty() && ((FTSLLocation == null ? 0 : FTSLLocation.length()) == 0);
	return result;
}
public void  loadFromXML(obnorix.XML.TElXMLDOMElement element, short version)
{
	TElXMLDOMElement el = null;
	String ns = null;
	// The base validates the element and calls clear, so children absent from the XML keep their
	// cleared state.
	super.loadFromXML(element, version);
	ns = SBTrustedListCore.getTSLNamespaceURI(version);
	// Each child is looked up by local name in this version's namespace, and a missing one is
	// skipped without error.
	el = SBXMLUtils.findChildElement(element, "ServiceDigitalIdentities", ns);
	if (el != null) 
		FServiceDigitalIdentities.loadFromXML(el, version);
	el = SBXMLUtils.findChildElement(element, "TSLLocation", ns);
	if (el != null) 
		FTSLLocation = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(el));
	el = SBXMLUtils.findChildElement(element, "AdditionalInformation", ns);
	if (el != null) 
		FAdditionalInformation.loadFromXML(el, version);
}
public TElXMLDOMElement  saveToXML(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter formatter)
{
	TElXMLDOMElement el = null;
	String ns = null;
	TElXMLDOMElement result = super.saveToXML(document, formatter);
	ns = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
	// The version is pushed into the child before appending, so it is written in the same
	// namespace as this node.
	if (!FServiceDigitalIdentities.isEmpty()) 
	{
		FServiceDigitalIdentities.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FServiceDigitalIdentities, document);
	}
	// Written even when the location is empty, unlike the two optional child objects.
	el = document.createElementNS(ns, "TSLLocation");
	TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, el, SBXMLUtils.stringToXMLString(FTSLLocation), (short) 0);
	if (!FAdditionalInformation.isEmpty()) 
	{
		FAdditionalInformation.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FAdditionalInformation, document);
	}
	return result;
}
public static TElTSLOtherTSLPointer create(Class<? extends TElTSLNode> cls, String name)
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
		public final TElTSLOtherTSLPointer invoke(String name) {
			return (TElTSLOtherTSLPointer)invokeObjectFunc(new Object[] { name });
		}
	};
	ClassMethodProcVar procVar =
		new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, String.class });
	return procVar.invoke(name);
}
/**
 * Ignores cls and builds a TElTSLOtherTSLPointer with the given XML name; create dispatches here.
 */
public static TElTSLOtherTSLPointer create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> cls, String name)
{
	return new TElTSLOtherTSLPointer(name);
}
public static void fpc_init_typed_consts_helper()
{
}
public TElTSLAdditionalInformation getAdditionalInformation()
{
	return FAdditionalInformation;
}
public TElTSLServiceDigitalIdentityList getServiceDigitalIdentities()
{
	return FServiceDigitalIdentities;
}
public String getTSLLocation()
{
	return FTSLLocation;
}
public void setTSLLocation(String Value)
{
	FTSLLocation = Value;
}
}
