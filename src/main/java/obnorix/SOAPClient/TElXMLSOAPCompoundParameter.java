/*
 * Represents a structured SOAP parameter whose value is an ordered list of child parameters, each
 * saved as a child element. Children added before the first load act as templates: loadFromXML
 * freezes their number in FCustomParamsCount. Each incoming child element then fills a matching
 * empty template, or a clone of an already filled one. Failing that, it becomes a new parameter
 * built from a type registered in the parameters manager, falling back to another compound. Items
 * past the template count count as loaded data: clear keeps and empties the templates but frees
 * those extra items, while Destroy frees everything.
 */
package obnorix.SOAPClient;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.EElXMLSOAPError;

public class TElXMLSOAPCompoundParameter extends TElXMLSOAPCustomParameter
{
  /**
   * Items are owned here: delete, clearItems and Destroy free them.
   */
  ArrayList FItems; /* of TElXMLSOAPCustomParameter */
/**
 * This stays -1 until the first load or initCustomParamsCount runs. Afterwards the first
 * FCustomParamsCount items are templates, and any later ones were appended while loading.
 */
protected int FCustomParamsCount;

/**
 * Unlike the typed adders, this does no name check and no template bookkeeping. It returns the
 * result of add_2, and the list then holds param.
 */
public final int add(TElXMLSOAPCustomParameter param)
{
	return FItems.add_2(param);
}

/**
 * The short overloads give the child this compound's own namespace URI.
 */
public final int addString(String name, String stringValue)
{
	return addString(name, getParameterNamespaceURI(), stringValue,
		true);
}

public final int addString(String name, String paramNSURI, String stringValue)
{
	return addString(name, paramNSURI, stringValue, true);
}

public final int addString(String name, String paramNSURI, String stringValue, boolean normalize)
{
	// A null or empty name is rejected before any child object is created.
	if ((name == null ? 0 : name.length()) == 0)
	{
		throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
	}
	TElXMLSOAPStringParameter proptr;
	proptr = new TElXMLSOAPStringParameter();
	proptr.setParameterName(name);
	proptr.setParameterNamespaceURI(paramNSURI);
	if (!normalize)
	{
		proptr.setStringValue(stringValue);
	}
	else
	{
		// CRLF is replaced first and a lone CR second, so "a\r\nb\rc" becomes "a\nb\nc". The
		// reverse order would turn each CRLF into two newlines.
		proptr.setStringValue(SBStrUtils.stringReplace(SBStrUtils.stringReplace(stringValue,
			"\r\n", "\n"), "\r", "\n"));
	}
	return add(proptr);
}

public final int addBoolean(String name, boolean value)
{
	return addBoolean(name, getParameterNamespaceURI(), value);
}

public final int addBoolean(String name, String paramNSURI, boolean value)
{
	if ((name == null ? 0 : name.length()) == 0)
	{
		throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
	}
	TElXMLSOAPBooleanParameter proptr;
	proptr = new TElXMLSOAPBooleanParameter();
	proptr.setParameterName(name);
	proptr.setParameterNamespaceURI(paramNSURI);
	proptr.setValue(value);
	return add(proptr);
}

public final int addInteger(String name, int value)
{
	return addInteger(name, getParameterNamespaceURI(), value);
}

public final int addInteger(String name, String paramNSURI, int value)
{
	if ((name == null ? 0 : name.length()) == 0)
	{
		throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
	}
	TElXMLSOAPIntegerParameter proptr;
	proptr = new TElXMLSOAPIntegerParameter();
	proptr.setParameterName(name);
	proptr.setParameterNamespaceURI(paramNSURI);
	proptr.setValue(value);
	return add(proptr);
}

public final int addInt64(String name, long value)
{
	return addInt64(name, getParameterNamespaceURI(), value);
}

public final int addInt64(String name, String paramNSURI, long value)
{
	if ((name == null ? 0 : name.length()) == 0)
	{
		throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
	}
	TElXMLSOAPInt64Parameter proptr;
	proptr = new TElXMLSOAPInt64Parameter();
	proptr.setParameterName(name);
	proptr.setParameterNamespaceURI(paramNSURI);
	proptr.setValue(value);
	return add(proptr);
}

public final int addDouble(String name, double value)
{
	return addDouble(name, getParameterNamespaceURI(), value);
}

public final int addDouble(String name, String paramNSURI, double value)
{
	if ((name == null ? 0 : name.length()) == 0)
	{
		throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
	}
	TElXMLSOAPDoubleParameter proptr;
	proptr = new TElXMLSOAPDoubleParameter();
	proptr.setParameterName(name);
	proptr.setParameterNamespaceURI(paramNSURI);
	proptr.setValue(value);
	return add(proptr);
}

public final int addDateTime(String name, Date value)
{
	return addDateTime(name, getParameterNamespaceURI(), value);
}

public final int addDateTime(String name, String paramNSURI, Date value)
{
	if ((name == null ? 0 : name.length()) == 0)
	{
		throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
	}
	TElXMLSOAPDateTimeParameter proptr;
	proptr = new TElXMLSOAPDateTimeParameter();
	proptr.setParameterName(name);
	proptr.setParameterNamespaceURI(paramNSURI);
	proptr.setValue(value);
	return add(proptr);
}

public final int addBase64Binary(String name, byte[] value)
{
	return addBase64Binary(name, getParameterNamespaceURI(), value);
}

public final int addBase64Binary(String name, String paramNSURI, byte[] value)
{
	if ((name == null ? 0 : name.length()) == 0)
	{
		throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
	}
	TElXMLSOAPBase64BinaryParameter proptr;
	proptr = new TElXMLSOAPBase64BinaryParameter();
	proptr.setParameterName(name);
	proptr.setParameterNamespaceURI(paramNSURI);
	proptr.setValue(value);
	return add(proptr);
}

public final int addCompound(String name)
{
	return addCompound(name, getParameterNamespaceURI());
}

public final int addCompound(String name, String paramNSURI)
{
	if ((name == null ? 0 : name.length()) == 0)
	{
		throw new EElXMLSOAPParameterError(729864, "Invalid parameter name");
	}
	TElXMLSOAPCompoundParameter proptr;
	proptr = new TElXMLSOAPCompoundParameter();
	proptr.setParameterName(name);
	proptr.setParameterNamespaceURI(paramNSURI);
	return add(proptr);
}

@Override
public void clear()
{
	super.clear();
	clearItems(false);
}

/**
 * Keeps the first FCustomParamsCount items and only clears them. With withVirtual set, or before
 * the count is set, nothing is kept. For example, with a count of 2 and 5 items, items 0 and 1 are
 * cleared, 2 to 4 are freed, and 2 items remain.
 */
protected final void clearItems(boolean withVirtual)
{
	int range_from;
	int range_to;
	int i;
	int trimCount;
	range_from = FCustomParamsCount;
	if (withVirtual || range_from < 0)
	{
		range_from = 0;
	}
	range_to = range_from - 1;
	i = 0;
	if (i <= range_to)
	{
		do
		{
			((TElXMLSOAPCustomParameter)FItems.getItem(i)).clear();
			i++;
		}
		while (!(i > range_to));
	}
	range_from = range_to + 1;
	trimCount = FItems.getCount() - range_from;
	if (trimCount > 0)
	{
		i = range_from;
		range_to = FItems.getCount() - 1;
		if (i <= range_to)
		{
			do
			{
				((TElXMLSOAPCustomParameter)FItems.getItem(i)).Free();
				FItems.setItem(i, null);
				i++;
			}
			while (!(i > range_to));
		}
		// Freed slots are removed from the end down to the kept range; when nothing is kept, the
		// whole list is cleared at once.
		if (range_from > 0)
		{
			while (FItems.getCount() > range_from)
			{
				i = FItems.getCount() - 1;
				FItems.removeAt(i);
			}
		}
		else
		{
			FItems.clear();
		}
	}
}

@Override
public TElXMLSOAPCustomParameter clone_2()
{
	TElXMLSOAPCustomParameter result;
	int range_to;
	int i;
	result = new TElXMLSOAPCompoundParameter();
	((TElXMLSOAPCompoundParameter)result).setParameterName(FParameterName);
	((TElXMLSOAPCompoundParameter)result).setParameterNamespaceURI(FParameterNamespaceURI);
	cloneAttributes(((TElXMLSOAPCompoundParameter)result));
	((TElXMLSOAPCompoundParameter)result).FCustomParamsCount = FCustomParamsCount;
	range_to = FItems.getCount() - 1;
	i = 0;
	if (i <= range_to)
	{
		do
		{
			((TElXMLSOAPCompoundParameter)result).add(((TElXMLSOAPCustomParameter)FItems.getItem(i)).clone_2());
			i++;
		}
		while (!(i > range_to));
	}
	return result;
}

/**
 * Any exception during loading goes to the default handler: either it propagates, or the object is
 * freed and null is returned.
 */
public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class __ParamType, TElXMLDOMElement element)
{
	TElXMLSOAPCompoundParameter result = new TElXMLSOAPCompoundParameter();
	try
	{
		result.loadFromXML(element);
	}
	catch (java.lang.Exception _e0)
	{
		if (SBBaseClasses.defaultExceptionHandler(_e0, ""))
		{
			throw _e0;
		}
		else
		{
			Object[] temp2 = new Object[1];
			temp2[0] = result;
			SBUtils.freeAndNil(temp2);
			result = (TElXMLSOAPCompoundParameter)temp2[0];
			return null;
		}
	}
	return (TElXMLSOAPCustomParameter)result;
}

@Override
public void Destroy()
{
	// Every item, templates included, is freed before the list itself.
	clearItems(true);
	Object[] temp3 = new Object[1];
	temp3[0] = FItems;
	SBUtils.freeAndNil(temp3);
	FItems = (ArrayList)temp3[0];
	super.Destroy();
}

public final void delete(int index)
{
	if (index < 0 || FItems.getCount() <= index)
	{
		throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", index);
	}
	((TElXMLSOAPCustomParameter)FItems.getItem(index)).Free();
	FItems.removeAt(index);
	// Deleting a template lowers the boundary by one, so the first loaded item does not slide into
	// the template range.
	if (index < FCustomParamsCount)
	{
		FCustomParamsCount--;
	}
}

public final int getCount()
{
	return FItems.getCount();
}

final TElXMLSOAPCustomParameter getItem(int index)
{
	TElXMLSOAPCustomParameter result;
	if (index < 0 || FItems.getCount() <= index)
	{
		throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", index);
	}
	result = (TElXMLSOAPCustomParameter)FItems.getItem(index);
	return result;
}

/**
 * Acts only while the count is unset. It freezes the current items as templates and recurses into
 * compound children, so nested templates are marked before their elements load.
 */
protected final void initCustomParamsCount()
{
	int range_to;
	int i;
	if (FCustomParamsCount < 0)
	{
		FCustomParamsCount = FItems.getCount();
		range_to = FItems.getCount() - 1;
		i = 0;
		if (i <= range_to)
		{
			do
			{
				if (((TElXMLSOAPCustomParameter)FItems.getItem(i)) instanceof TElXMLSOAPCompoundParameter)
				{
					((TElXMLSOAPCompoundParameter)FItems.getItem(i)).initCustomParamsCount();
				}
				i++;
			}
			while (!(i > range_to));
		}
	}
}

@Override
public void loadFromXML(TElXMLDOMElement element)
{
	if (FCustomParamsCount < 0)
	{
		// This must come before loading, or items appended below would be counted as templates.
		initCustomParamsCount();
	}
	super.loadFromXML(element);
	loadItemsFromXML(element);
}

protected void loadItemsFromXML(TElXMLDOMElement element)
{
	TElXMLDOMNode paramsNode;
	TElXMLDOMElement param;
	int range_to;
	int i;
	TElXMLSOAPCustomParameter proptr;
	TElXMLSOAPCustomParameter templateProp;
	TElXMLSOAPParametersManager manager;
	{
		paramsNode = element.getFirstChild();
		while (paramsNode != null)
		{
			// node type 1: element node
			if (paramsNode.getNodeType() == 1)
			{
				param = (TElXMLDOMElement)paramsNode;
				proptr = null;
				templateProp = null;
				// Only templates are searched here, matched by both local name and namespace URI.
				range_to = FCustomParamsCount - 1;
				i = 0;
				if (i <= range_to)
				{
					do
					{
						proptr = getItems(i);
						if (system.fpc_unicodestr_compare_equal(proptr.getParameterName(),
							param.getLocalName()) == 0 && system.fpc_unicodestr_compare_equal(proptr.getParameterNamespaceURI(),
							param.getNamespaceURI()) == 0)
						{
							// A template without an element is filled in place, and the break
							// leaves proptr set to mark the element as handled.
							if (proptr.getXMLElement() == null)
							{
								try
								{
									proptr.loadFromXML(param);
									break;
								}
								catch (java.lang.Exception _e1)
								{
									// A failed load is logged at debug level when a dumper is
									// active, and the search moves on to the next matching
									// template.
									if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
									{
										SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SOAPClient", "SBXMLSOAPClient", "TElXMLSOAPCompoundParameter", "LoadItemsFromXML", _e1);
									}
								}
							}
							else
							{
								// already filled template: a copy of it takes the element
								templateProp = proptr;
							}
						}
						// proptr is cleared on every pass that does not break, so after the loop
						// it is non-null only when a template was filled.
						proptr = null;
						i++;
					}
					while (!(i > range_to));
				}
				// When every matching template is already filled, the last match is cloned, and
				// the copy is loaded and appended. If that load fails, the copy is freed and the
				// manager search below runs.
				if (templateProp != null && proptr == null)
				{
					proptr = templateProp.clone_2();
					try
					{
						proptr.loadFromXML(param);
						FItems.add_2(proptr);
					}
					catch (java.lang.Exception _e2)
					{
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SOAPClient", "SBXMLSOAPClient", "TElXMLSOAPCompoundParameter", "LoadItemsFromXML", _e2);
						}
						Object[] temp4 = new Object[1];
						temp4[0] = proptr;
						SBUtils.freeAndNil(temp4);
						proptr = (TElXMLSOAPCustomParameter)temp4[0];
					}
				}
				if (proptr == null)
				{
					manager = SBXMLSOAPClient.soapParametersManager();
					// Registrations are tried from last to first, so later ones win. An empty name
					// or namespace URI in a registration matches any element.
					i = manager.getCount() - 1;
					if (i >= 0)
					{
						do
						{
							if (((((manager.getParamNames(i) == null ? 0 : manager.getParamNames(i).length()) <= 0)
								|| (system.fpc_unicodestr_compare_equal(manager.getParamNames(i),
								param.getLocalName()) == 0))) && (((manager.getParamNamespaceURIs(i) == null ? 0 : manager.getParamNamespaceURIs(i).length()) <= 0)
								|| (system.fpc_unicodestr_compare_equal(manager.getParamNamespaceURIs(i), param.getNamespaceURI()) == 0)))
							{
								proptr = TElXMLSOAPCustomParameter.createFromXML(manager.getParamClasses(i), param);
								// createFromXML may return null, for example from the boolean type
								// for an element with child elements; the search then continues
								// with earlier registrations.
								if (proptr != null)
								{
									break;
								}
							}
							i--;
						}
						while (!(i < 0));
					}
					if (proptr == null)
					{
						// With no match, the element loads as a nested compound. This can still
						// yield null through the exception handler, and then nothing is added.
						proptr = TElXMLSOAPCompoundParameter.createFromXML__fpcvirtualclassmethod__(TElXMLSOAPCompoundParameter.class, param);
					}
					if (proptr != null)
					{
						FItems.add_2(proptr);
					}
				}
			}
			paramsNode = paramsNode.getNextSibling();
		}
	}
}

@Override
public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
{
	TElXMLDOMElement result;
	result = super.saveToXML(document, formatter);
	// Children are appended after the base class builds this element, in list order, with
	// templates first.
	saveItemsToXML(result, document, formatter);
	return result;
}

protected void saveItemsToXML(TElXMLDOMElement result, TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
{
	int range_to;
	int i;
	range_to = FItems.getCount() - 1;
	i = 0;
	if (i <= range_to)
	{
		do
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, (TElXMLSOAPCustomParameter)FItems.getItem(i), document);
			i++;
		}
		while (!(i > range_to));
	}
}

public static TElXMLSOAPCustomParameter createFromXML(Class __ParamType, TElXMLDOMElement element)
{
	return TElXMLSOAPCustomParameter.createFromXML(__ParamType, element);
}

static {
	TElXMLSOAPCompoundParameter.fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

/**
 * Public accessor with the same bounds check as getItem.
 */
public final TElXMLSOAPCustomParameter getItems(int index)
{
	TElXMLSOAPCustomParameter result;
	result = getItem(index);
	return result;
}

{
	// A new compound starts with an empty list and an unset template count.
	FItems = new ArrayList();
	FCustomParamsCount = -1;
}



}
