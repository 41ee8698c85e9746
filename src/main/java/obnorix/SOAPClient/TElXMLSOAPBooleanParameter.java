/*
 * Holds a SOAP parameter whose text is a boolean. It reads "1" or "true" as true and "0" or
 * "false" as false, and always writes "true" or "false". Loading trims the element text, and the
 * class-level factory accepts an element only when the element has no child elements and its text
 * passes getValue. Otherwise the factory yields null instead of an object.
 */
package obnorix.SOAPClient;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPBooleanParameter extends TElXMLSOAPBaseParameter
{
  public static TElXMLSOAPCustomParameter createFromXML(Class __ParamType, TElXMLDOMElement element)
{
	return TElXMLSOAPBaseParameter.createFromXML(__ParamType, element);
}

public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class __ParamType, TElXMLDOMElement element)
{
	{
		// Any child element means the content is structured, so this type declines with null and
		// lets the caller try other parameter types.
		TElXMLDOMNode i = element.getFirstChild();
		while (i != null)
		{
			// node type 1: element node
			if (i.getNodeType() == 1)
			{
				return null;
			}
			i = i.getNextSibling();
		}
	}
	TElXMLSOAPBooleanParameter result = new TElXMLSOAPBooleanParameter();
	try
	{
		result.loadFromXML(element);
		// The result is discarded because the call only validates: text such as "yes" throws here
		// and ends up in the catch below.
		result.getValue();
		return (TElXMLSOAPCustomParameter)result;
	}
	catch (java.lang.Exception _e0)
	{
		// When the handler returns true, the exception propagates; otherwise the partly loaded
		// object is freed and null is returned.
		if (SBBaseClasses.defaultExceptionHandler(_e0, ""))
		{
			throw _e0;
		}
		else
		{
			Object[] temp1 = new Object[1];
			temp1[0] = result;
			SBUtils.freeAndNil(temp1);
			result = (TElXMLSOAPBooleanParameter)temp1[0];
			return null;
		}
	}
}

@Override
public TElXMLSOAPCustomParameter clone_2()
{
	TElXMLSOAPCustomParameter result;
	result = (TElXMLSOAPCustomParameter)new TElXMLSOAPBooleanParameter();
	((TElXMLSOAPBooleanParameter)result).setParameterName(FParameterName);
	((TElXMLSOAPBooleanParameter)result).setParameterNamespaceURI(FParameterNamespaceURI);
	cloneAttributes(((TElXMLSOAPBooleanParameter)result));
	((TElXMLSOAPBooleanParameter)result).setStringValue(FStringValue);
	return result;
}

public final boolean getValue()
{
	boolean result;
	// Words are compared after lowering case, so "TRUE" and "False" are accepted, while the digits
	// must be exactly "1" or "0".
	result = system.fpc_unicodestr_compare_equal(FStringValue, "1") == 0
		|| system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(FStringValue),
		"true") == 0;
	// Only a false result whose text is also neither "0" nor "false" is an error, so "2" throws
	// while "0" returns false.
	if ((!result) && (system.fpc_unicodestr_compare_equal(FStringValue, "0") != 0
		&& system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(FStringValue),
		"false") != 0))
	{
		throw new EElXMLSOAPParameterError(729860, "Invalid boolean value");
	}
	return result;
}

@Override
public void loadFromXML(TElXMLDOMElement element)
{
	super.loadFromXML(element);
	// Trimming lets text such as " true " with surrounding whitespace pass getValue.
	FStringValue = SBStrUtils.stringTrim(FStringValue);
}

public final void setValue(boolean value)
{
	if (!value)
	{
		FStringValue = "false";
	}
	else
	{
		FStringValue = "true";
	}
}

static {
	TElXMLSOAPBooleanParameter.fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}
}
