/*
 * Holds one date for a trusted-list NextUpdate node and reads or writes it in XML, with a layout
 * that depends on the TSL version. For version 1 the date is the element's own text. Later
 * versions wrap it in a child "dateTime" element in that version's namespace, and that child is
 * left out on save when the date is empty. The base class checks or creates the outer element, and
 * this class handles only the content inside it.
 */
package obnorix.XMLSecurity;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBDateUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

@SuppressWarnings("unchecked")
public class TElTSLNextUpdate extends obnorix.XMLSecurity.TElTSLNode 
{
	static { fpc_init_typed_consts_helper();
	 }


/**
 * Starts at the empty-date sentinel; isEmpty and saveToXML test against it, and clear resets it.
 */
protected Date FValue = SBDateUtils.emptyDateTime();
public void assign(TElTSLNode node)
{
	if (!(node instanceof obnorix.XMLSecurity.TElTSLNextUpdate))
		throw new EElTSLError(741381, "Invalid type cast");
	super.assign(node);
	FValue = ((obnorix.XMLSecurity.TElTSLNextUpdate)node).FValue;
}
public void clear()
{
	super.clear();
	FValue = SBDateUtils.emptyDateTime();
}
public TElTSLNextUpdate()
{
	super("NextUpdate");
}
public TElTSLNextUpdate(String name)
{
	super(name);
}
public void Destroy()
{
	super.Destroy();
}
public boolean isEmpty()
{
	return SBDateUtils.isEmptyDateTime(FValue);
}
public void  loadFromXML(obnorix.XML.TElXMLDOMElement element, short version)
{
	TElXMLDOMElement el = null;
	super.loadFromXML(element, version);
	// Version 1 reads the element's own text, while later versions need the dateTime child. If
	// that child is missing, FValue stays empty because super.loadFromXML has already called the
	// overridden clear().
	if (version != 1) 
	{
		el = SBXMLUtils.findChildElement(element, "dateTime", SBTrustedListCore.getTSLNamespaceURI(version));
		if (el != null) 
			FValue = SBXMLUtils.xmlStringToDateTime(SBXMLUtils.getStrictTextFromXMLElement(el));
	}
	else 
		FValue = SBXMLUtils.xmlStringToDateTime(SBXMLUtils.getStrictTextFromXMLElement(element));
}
public TElXMLDOMElement  saveToXML(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter formatter)
{
 
	TElXMLDOMElement el = null;
	TElXMLDOMElement result = super.saveToXML(document, formatter);
	// The date is formatted with seconds before the version branch. For version 1 it is appended
	// as direct text even when the date is empty, while later versions skip the whole child.
	String s = SBXMLUtils.dateTimeToXMLString(FValue, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds);
	if (FTSLVersion != 1) 
	{
		if (!SBDateUtils.isEmptyDateTime(FValue)) 
		{
			el = document.createElementNS(SBTrustedListCore.getTSLNamespaceURI(FTSLVersion), "dateTime");
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, el, s, (short) 0);
		}
	}
	else 
		TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, result, s, (short) 0);
	return result;
}
/**
 * Binds create__fpcvirtualclassmethod__ by name, with (Class, String) parameters, on the given
 * class and calls it with name. The class passed in therefore decides which factory builds the
 * node.
 */
public static TElTSLNextUpdate create(Class<? extends TElTSLNode> cls, String name)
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
		public final TElTSLNextUpdate invoke(String name) {
			return (TElTSLNextUpdate)invokeObjectFunc(new Object[] { name });
		}
	};
	ClassMethodProcVar procVar =
		new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, String.class });
	return procVar.invoke(name);
}
/**
 * Ignores cls and builds a TElTSLNextUpdate that carries the given XML local name.
 */
public static TElTSLNextUpdate create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> cls, String name)
{
	return new TElTSLNextUpdate(name);
}
public static void fpc_init_typed_consts_helper()
{
}
public Date getValue()
{
	return FValue;
}
public void setValue(Date Value)
{
	FValue = Value;
}
}
