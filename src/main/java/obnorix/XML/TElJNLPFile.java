/*
 * Wraps an XML DOM document that holds a JNLP descriptor, loads and saves it through streams, and
 * edits its root <jnlp> element. Every accessor first resolves that root through getJnlpElement,
 * which throws EElJNLPError when the root is absent, so a document must be loaded before any
 * getter or setter is used. The codebase and href properties share getJnlpAttribute and
 * setJnlpAttribute, which read or create attributes on the root. setSecurity and
 * setAppletDescParameter add or remove child elements under the root. Saving always goes through a
 * UTF-8 codec.
 */
package obnorix.XML;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

/**
 * Provides access to a JNLP document.
 */
public class TElJNLPFile extends TSBBaseObject
{
	/**
	 * The DOM this object owns: loadFromStream fills it, every accessor reads or edits it, and
	 * Destroy frees it.
	 */
	protected TElXMLDOMDocument FDoc = new TElXMLDOMDocument();

	static {
		fpc_init_typed_consts_helper();
	}

	public TElJNLPFile()
	{
		super();
	}

	public void Destroy()
	{
		Object [] tempObject;
		// freeAndNil takes a one-element array so it can clear the reference, and the cleared
		// value is copied back into FDoc.
		tempObject = new Object [] {FDoc};
		SBUtils.freeAndNil(tempObject);
		FDoc = (TElXMLDOMDocument)(tempObject[0]);
		super.Destroy();
	}

	/**
	 * Loads the JNLP document from the given stream.
	 */
	public final void loadFromStream(TElStream stream)
	{
		FDoc.loadFromStream(stream);
	}

	public final void saveToStream(TElStream stream)
	{
		TElXMLUTF8Codec FUTF8Codec;
		FUTF8Codec = new TElXMLUTF8Codec();
		try
		{
			// The codec is created for each save and released in the finally block, even when
			// saving throws.
			FDoc.saveToStream(stream, (short) 0, FUTF8Codec);
		}
		finally
		{
			Object [] tempObject;
			tempObject = new Object [] {FUTF8Codec};
			SBUtils.freeAndNil(tempObject);
			FUTF8Codec = (TElXMLUTF8Codec)(tempObject[0]);
		}
	}

	public final TElXMLDOMElement getJnlpElement()
	{
		TElXMLDOMElement Result;
		// A missing root throws EElJNLPError with code 225281 rather than returning null, so
		// callers never get a null root.
		Result = (TElXMLDOMElement)(FDoc.findNode("jnlp"));
		if (Result == null)
		{
			throw new EElJNLPError(225281, "<jnlp> node not found");
		}
		return Result;
	}

	public final String getJnlpCodebase()
	{
		String Result;
		Result = getJnlpAttribute("codebase");
		return Result;
	}

	public final void setJnlpCodebase(String value)
	{
		setJnlpAttribute("codebase", value);
	}

	public final String getJnlpHref()
	{
		String Result;
		Result = getJnlpAttribute("href");
		return Result;
	}

	public final void setJnlpHref(String value)
	{
		setJnlpAttribute("href", value);
	}

	final String getJnlpAttribute(String attribute)
	{
		String Result;
		TElXMLDOMNode jnlpEl;
		TElXMLDOMNamedNodeMap Attributes;
		TElXMLDOMAttr Result2;
		jnlpEl = getJnlpElement();
		Attributes = jnlpEl.getAttributes();
		Result2 = (TElXMLDOMAttr)(Attributes.getNamedItem(attribute));
		// A missing attribute yields an empty string, so callers cannot tell an absent attribute
		// from an empty one.
		if (Result2 != null)
		{
			Result = Result2.getValue();
		}
		else
		{
			Result = SBStrUtils.EmptyString;
		}
		return Result;
	}

	final void setJnlpAttribute(String attribute, String value)
	{
		TElXMLDOMNode jnlpEl;
		TElXMLDOMAttr Attr;
		TElXMLDOMNamedNodeMap Attributes;
		jnlpEl = getJnlpElement();
		Attributes = jnlpEl.getAttributes();
		Attr = (TElXMLDOMAttr)(Attributes.getNamedItem(attribute));
		// A missing attribute is created and attached to the root before its value is set, so this
		// method both adds and updates.
		if (Attr == null)
		{
			Attr = FDoc.createAttribute(attribute);
			Attributes.add_2((TElXMLDOMNode)Attr);
		}
		Attr.setValue(value);
	}

	public final void setSecurity(TSBJNLPSecurityValue security)
	{
		TElXMLDOMNode jnlpEl;
		TElXMLDOMNode securityEl;
		TElXMLDOMNode allPermEl;
		jnlpEl = getJnlpElement();
		securityEl = jnlpEl.findNode("security");
		// A security ordinal of 0 means no security element; if none exists, the method returns
		// without touching the document.
		if (securityEl == null)
		{
			if (security.fpcOrdinal() == 0)
			{
				return;
			}
			securityEl = FDoc.createElement("security");
			jnlpEl.appendChild(securityEl);
		}
		// A nonzero ordinal ensures <security><all-permissions/></security>, reusing existing
		// elements so no duplicate is added.
		if (security.fpcOrdinal() != 0)
		{
			allPermEl = securityEl.findNode("all-permissions");
			if (allPermEl == null)
			{
				allPermEl = FDoc.createElement("all-permissions");
				securityEl.appendChild(allPermEl);
			}
		}
		else
		{
			// Ordinal 0 removes the whole <security> element, including its children.
			jnlpEl.removeChild(securityEl);
		}
	}

	public final void setAppletDescParameter(String paramName, String paramValue)
	{
		TElXMLDOMElement paramElement;
		TElXMLDOMNodeList children;
		TElXMLDOMAttr attrName;
		TElXMLDOMAttr attrValue;
		int l;
		int i;
		TElXMLDOMNode appletDescEl;
		TElXMLDOMNode child;
		appletDescEl = getJnlpElement().findNode("applet-desc");
		children = appletDescEl.getChildNodes();
		paramElement = null;
		// l is the last child index; when <applet-desc> has no children, the loop is skipped and a
		// new param is created.
		l = children.getLength() - 1;
		if (l >= 0)
		{
			i = -1;
			do
			{
				i++;
				child = children.getItem(i);
				// Only element nodes (node type 1) named "param" are checked, and the first whose
				// name attribute matches paramName stops the search.
				if (child.getNodeType() == 1 && SBStrUtils.stringEquals(child.getNodeName(), "param") != false)
				{
					if (SBStrUtils.stringEquals(((TElXMLDOMElement)child).getAttribStrings("name"), paramName, true) != false)
					{
						paramElement = (TElXMLDOMElement)child;
						break;
					}
				}
			}
			while (!(l <= i));
		}
		if (paramElement == null)
		{
			// A new param gets a double-quoted name attribute and is appended after the existing
			// children of <applet-desc>.
			paramElement = FDoc.createElement("param");
			attrName = FDoc.createAttribute("name");
			attrName.setQuote((char)34);
			attrName.setValue(paramName);
			paramElement.getAttributes().add_2((TElXMLDOMNode)(attrName));
			appletDescEl.appendChild((TElXMLDOMNode)(paramElement));
		}
		// An existing value attribute is overwritten in place; a missing one is created with
		// double quotes.
		if (!paramElement.hasAttribute("value"))
		{
			attrValue = FDoc.createAttribute("value");
			attrValue.setQuote((char)34);
			attrValue.setValue(paramValue);
			paramElement.getAttributes().add_2((TElXMLDOMNode)(attrValue));
		}
		else
		{
			paramElement.setAttribStrings("value", paramValue);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
