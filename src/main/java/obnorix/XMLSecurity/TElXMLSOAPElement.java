/*
 * Models a SOAP element with a version, namespace URI and local name. It is either built as a new
 * DOM element inside a parent or bound later to an existing element by loadFromXML, which checks
 * the name and namespace. The static create overloads dispatch by name to a static factory on the
 * class passed in, so subclasses can return their own instances, while the base factories call the
 * matching constructors. When no namespace is given, the one SBXMLSOAPCore returns for the version
 * is used.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPElement extends TElXMLCustomElement
{

protected short FVersion;
/**
 * Local name and namespace that loadFromXML requires an element to have before accepting it.
 */
protected String FName;
protected String FNamespaceURI;

static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

/**
 * Typed wrappers that cast the result of a bound factory method: one for the version-only factory
 * and one that also takes the parent and before elements.
 */
private static final class CreateProc extends FpcBaseProcVarType
{
	public CreateProc(){}
	public CreateProc(Object target, String methodName, Class[] argumentTypes){super(target, methodName, argumentTypes);}
	public CreateProc(TMethod method) {super(method);}
	public final TElXMLSOAPElement invoke(short version1, String namespaceURI1, String name1)
	{
		return (TElXMLSOAPElement)invokeObjectFunc(new Object[]{version1, namespaceURI1, name1});
	}
}

private static final class CreateFromElementProc extends FpcBaseProcVarType
{
	public CreateFromElementProc(){}
	public CreateFromElementProc(Object target, String methodName, Class[] argumentTypes){super(target, methodName, argumentTypes);}
	public CreateFromElementProc(TMethod method) {super(method);}
	public final TElXMLSOAPElement invoke(TElXMLDOMElement element1, TElXMLDOMElement before1, short version1, String namespaceURI1, String name1)
	{
		return (TElXMLSOAPElement)invokeObjectFunc(new Object[]{element1, before1, version1, namespaceURI1, name1});
	}
}

public static TElXMLSOAPElement create(Class<? extends TElXMLSOAPElement> cls, TElXMLDOMElement parent, TElXMLDOMElement before,
                                       short version, String namespaceURI, String name) 
{
	CreateFromElementProc proc = new CreateFromElementProc();
	Class[] argumentTypes = new Class[]{Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, short.class, String.class, String.class};
	// The argument type array lists the Class parameter first, followed by the five values later
	// passed to invoke, matching the six-parameter static factory.
	new CreateFromElementProc(cls,
							  "create__fpcvirtualclassmethod__",
							  argumentTypes).fpcDeepCopy(proc);
	return proc.invoke(parent, before, version, namespaceURI, name);
}

public static TElXMLSOAPElement create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPElement> cls, TElXMLDOMElement parent, TElXMLDOMElement before,
                                       short version, String namespaceURI, String name) 
{
	return new TElXMLSOAPElement(parent, before, version, namespaceURI, name);
}

public static TElXMLSOAPElement create(Class<? extends TElXMLSOAPElement> cls, short version, String namespaceURI, String name) 
{
	CreateProc proc = new CreateProc();
	Class[] argumentTypes = new Class[]{Class.class, short.class, String.class, String.class};
	new CreateProc(cls,
				   "create__fpcvirtualclassmethod__",
				   argumentTypes).fpcDeepCopy(proc);
	return proc.invoke(version, namespaceURI, name);
}

public static TElXMLSOAPElement create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPElement> cls, short version, String namespaceURI, String name) 
{
	return new TElXMLSOAPElement(version, namespaceURI, name);
}

/**
* <b>Gets</b> the SOAP namespace URI.
*/
public String getNamespaceURI()
{
	return FNamespaceURI;
}

/**
* <b>Gets</b> the SOAP version used.
*/
public short getSOAPVersion()
{
	return FVersion;
}

public TElXMLSOAPElement(TElXMLDOMElement element, short version, String namespaceURI) 
{
	super();
	// Building from an existing element is rejected with an error after the base constructor runs;
	// an existing element is bound through loadFromXML instead.
	throw new EElXMLSOAPError(729093, "This operation is not supported");
}

/**
* <b>Constructs</b> SOAP element object base in the position designed.
* <p><b>Parameters:</b><br><u>parent</u> Element of XML document to use as a parent of the new object.<br><u>before</u> Element of XML document that should precede the new object in the document.<br><u>version</u> Version of SOAP to use.<br><u>namespaceURI</u> SOAP namespace URI for the version used..<br><u>name</u> Name of the new element.</p>
*/
public TElXMLSOAPElement(TElXMLDOMElement parent, TElXMLDOMElement before, short version, String namespaceURI, String name) 
{
	super();
	// A parent is required because the new element is created by the parent's owner document and
	// attached to the parent; a null parent raises an error before any field is set.
	if (parent != null) 
	{
		FVersion = version;
		FName = name;
		// A null or empty namespace falls back to the URI that SBXMLSOAPCore returns for the
		// version, so passing an empty string with a given version yields that version's
		// namespace.
		if ((namespaceURI == null ? 0 : namespaceURI.length()) != 0) 
		{
			FNamespaceURI = namespaceURI;
		}
		else 
		{
			FNamespaceURI = SBXMLSOAPCore.getSOAPNamespaceURI(FVersion);
		}
		FXMLElement = parent.getOwnerDocument().createElementNS(FNamespaceURI, FName);
		// When before is given, the element is inserted ahead of that child of parent; otherwise
		// it becomes the parent's last child.
		if (before != null) 
		{
			parent.insertBefore(FXMLElement, before);
		}
		else 
		{
			parent.appendChild(FXMLElement);
		}
	}
	else 
	{
		throw new EElXMLSOAPError(725003, "No XML element available.");
	}
}

/**
* <b>Constructs</b> SOAP element object base.
* <p><b>Parameters:</b><br><u>version</u> Version of SOAP to use.<br><u>namespaceURI</u> SOAP namespace URI for the version used. Can be empty string if the corresponding URI is used.<br><u>name</u> Name of the new element.</p>
*/
public TElXMLSOAPElement(short version, String namespaceURI, String name) 
{
	super();
	FVersion = version;
	FName = name;
	if ((namespaceURI == null ? 0 : namespaceURI.length()) != 0) 
	{
		FNamespaceURI = namespaceURI;
	}
	else 
	{
		FNamespaceURI = SBXMLSOAPCore.getSOAPNamespaceURI(FVersion);
	}
}

public TElXMLSOAPElement(short version, String namespaceURI) 
{
	super();
	FVersion = version;
	// The name is set to the empty XML string, so a later loadFromXML compares element local names
	// against that value.
	FName = SBXMLDefs.EmptyXMLString;
	if ((namespaceURI == null ? 0 : namespaceURI.length()) != 0) 
	{
		FNamespaceURI = namespaceURI;
	}
	else 
	{
		FNamespaceURI = SBXMLSOAPCore.getSOAPNamespaceURI(FVersion);
	}
}

public void Destroy() 
{
	// Each string is passed through SBUtils.releaseString in a one-element array, and the value
	// left there is written back before the base class is destroyed.
	String[] ss = new String[1];
	system.fpc_initialize_array_unicodestring(ss, 0);
	ss[0] = FName;
	SBUtils.releaseString(ss);
	FName = ss[0];
	String[] ss1 = new String[1];
	system.fpc_initialize_array_unicodestring(ss1, 0);
	ss1[0] = FNamespaceURI;
	SBUtils.releaseString(ss1);
	FNamespaceURI = ss1[0];
	super.Destroy();
}

public TElXMLSOAPElement()
{
}

public void loadFromXML(TElXMLDOMElement element) 
{
	// Clearing runs first, so base state is reset even when the argument is null or does not
	// match.
	clear();
	if (element == null) 
	{
		throw new EElXMLSOAPError(725003, "No XML element available.");
	}
	// The element is accepted only when its local name and namespace URI both equal FName and
	// FNamespaceURI, and a nonzero compare result means the strings differ; for example, an
	// element with the right name in another namespace is rejected.
	if ((system.fpc_unicodestr_compare_equal(element.getLocalName(), FName) != 0) || 
          (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), FNamespaceURI) != 0))
	{
		throw new EElXMLSOAPError(725009, "Invalid XML element.");
	}
		
	this.FXMLElement = element;
}

public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) 
{
	throw new EElXMLSOAPError(729093, "This operation is not supported");
}

}
