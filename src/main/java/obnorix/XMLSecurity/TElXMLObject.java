/*
 * Models a ds:Object element from XML-DSig as optional Id, MimeType and Encoding attributes plus
 * an ordered list of content items. loadFromXML sorts each child into a typed wrapper (signature
 * properties, manifest, signature) or a deep clone of the DOM node. saveToXML walks the same list
 * in order to rebuild the element. FDataList owns everything in it: clearData frees each item, and
 * both clear and Destroy go through it.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLObject extends TElXMLCustomElement 
{
	/**
	 * Mixed content in document order: TElXMLSignatureProperties, TElXMLManifest, TElXMLSignature
	 * or cloned TElXMLDOMNode instances.
	 */
	protected ArrayList FDataList = new ArrayList();

	protected String FID = SBXMLDefs.EmptyXMLString;

	protected String FMimeType = SBXMLDefs.EmptyXMLString;

	protected String FEncoding = SBXMLDefs.EmptyXMLString;

	@Override
	public void clear()
	{
		super.clear();
		clearData();
		FID = SBXMLDefs.EmptyXMLString;
		FMimeType = SBXMLDefs.EmptyXMLString;
		FEncoding = SBXMLDefs.EmptyXMLString;
	}

	protected final void clearData()
	{
		int i, stop__0;
		i = 0;
		stop__0 = FDataList.getCount() - 1;
		if (stop__0 >= i)
		do
		{
			((TObject)FDataList.getItem(i)).Free();
			FDataList.setItem(i, null);
			i++;
		} while (!(stop__0 < i));
		FDataList.clear();
	}

	@Override
	public void Destroy()
	{
		clearData();
		Object[] dataListHolder = {FDataList};
		SBUtils.freeAndNil(dataListHolder);
		FDataList = (ArrayList)dataListHolder[0];
		String[] idHolder = new String[1];
		system.fpc_initialize_array_unicodestring(idHolder, 0);
		idHolder[0] = FID;
		SBUtils.releaseString(idHolder);
		FID = idHolder[0];
		String[] mimeTypeHolder = new String[1];
		system.fpc_initialize_array_unicodestring(mimeTypeHolder, 0);
		mimeTypeHolder[0] = FMimeType;
		SBUtils.releaseString(mimeTypeHolder);
		FMimeType = mimeTypeHolder[0];
		String[] encodingHolder = new String[1];
		system.fpc_initialize_array_unicodestring(encodingHolder, 0);
		encodingHolder[0] = FEncoding;
		SBUtils.releaseString(encodingHolder);
		FEncoding = encodingHolder[0];
		super.Destroy();
	}

	/**
	 * True only when all three attributes are null or empty and no content items exist.
	 */
	public final boolean isEmpty()
	{
		boolean result;
		result = ((FID == null) ? 0 : FID.length()) == 0 && ((FMimeType == null) ? 0 : FMimeType.length()) == 0 && ((FEncoding == null) ? 0 : FEncoding.length()) == 0 && FDataList.getCount() == 0;
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		TElXMLDOMNode node;
		// Clears before validating, so a failed load still leaves the object empty.
		clear();
		if (element == null)
			throw new EElXMLSecurityError(725006, "No XML element available.");
		// Accepted when the local name is "Object" and either the namespace is XML-DSig or the
		// prefix is "ds".
		if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "Object") != 0 || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0 && system.fpc_unicodestr_compare_equal(element.getPrefix(), "ds") != 0))
			throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", "ds", "Object");
		// The DOM element is kept as FXMLElement, while the children below are copied or wrapped.
		FXMLElement = element;
		FID = element.getAttribStrings("Id");
		FMimeType = element.getAttribStrings("MimeType");
		FEncoding = element.getAttribStrings("Encoding");
		node = element.getFirstChild();
		while (node != null)
		{
			{
				// This branch takes non-element nodes and elements outside the XML-DSig namespace
				// that also lack a "ds" prefix.
				if (node.getNodeType() != 1 || (system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0 && system.fpc_unicodestr_compare_equal(node.getPrefix(), "ds") != 0))
				{
					// Comments, other elements and so on are cloned as is; text nodes are kept
					// only if they contain more than whitespace.
					if (node.getNodeType() != 3)
						FDataList.add_2(node.cloneNode(true));
					else
					{
						// whitespace-only text nodes are skipped
						String text = SBStrUtils.stringTrim(node.getNodeValue());
						if (((text == null) ? 0 : text.length()) > 0)
							FDataList.add_2(node.cloneNode(true));
					}
				}
				else
					if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "SignatureProperties") != 0)
					{
						if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "Manifest") != 0)
						{
							// XML-DSig elements other than SignatureProperties, Manifest and
							// Signature are kept as plain clones.
							if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "Signature") != 0)
								FDataList.add_2(node.cloneNode(true));
							else
							{
								TElXMLSignature signature = new TElXMLSignature();
								// The wrapper is added before it parses, so the list owns it and
								// frees it even if loadFromXML throws.
								FDataList.add_2(signature);
								signature.loadFromXML((TElXMLDOMElement)node);
							}
						}
						else
						{
							TElXMLManifest manifest = new TElXMLManifest();
							FDataList.add_2(manifest);
							manifest.loadFromXML((TElXMLDOMElement)node);
						}
					}
					else
					{
						TElXMLProperties properties = new TElXMLSignatureProperties();
						FDataList.add_2(properties);
						properties.loadFromXML((TElXMLDOMElement)node);
					}
			}
			node = node.getNextSibling();
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		TElXMLDOMElement element;
		int i, stop__0;
		TElXMLDOMElement manifestElement;
		if (document == null)
			throw new EElXMLSecurityError(725002, "No XML document available.");
		// A new element is always created in the target document and replaces FXMLElement;
		// attributes are written only when non-empty.
		element = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Object");
		FXMLElement = element;
		if (((FID == null) ? 0 : FID.length()) > 0)
			element.setAttribStrings("Id", FID);
		if (((FMimeType == null) ? 0 : FMimeType.length()) > 0)
			element.setAttribStrings("MimeType", FMimeType);
		if (((FEncoding == null) ? 0 : FEncoding.length()) > 0)
			element.setAttribStrings("Encoding", FEncoding);
		i = 0;
		stop__0 = FDataList.getCount() - 1;
		if (stop__0 >= i)
		do
		{
			// Items are dispatched by runtime type; an item matching none of the four types is not
			// written.
			if ((TObject)FDataList.getItem(i) instanceof TElXMLSignatureProperties)
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter,element, (TElXMLSignatureProperties)FDataList.getItem(i), document);
			else
				if ((TObject)FDataList.getItem(i) instanceof TElXMLManifest)
				{
					// The formatter is pushed with the Object element around the manifest's own
					// saveToXML, and the returned element is appended only after the pop.
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter,element);
					manifestElement = ((TElXMLManifest)FDataList.getItem(i)).saveToXML(document, formatter);
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter,element, manifestElement);
				}
				else
					if ((TObject)FDataList.getItem(i) instanceof TElXMLSignature)
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter,element, (TElXMLSignature)FDataList.getItem(i), document);
					else
						if ((TObject)FDataList.getItem(i) instanceof TElXMLDOMNode)
							element.appendChild(((TElXMLDOMNode)FDataList.getItem(i)).cloneNode(true, document));
			i++;
		} while (!(stop__0 < i));
		result = element;
		return result;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
/* properties */

	public ArrayList getDataList()
	{
		return FDataList;
	}

	public String getEncoding()
	{
		return FEncoding;
	}

	public String getID()
	{
		return FID;
	}

	public String getMimeType()
	{
		return FMimeType;
	}

	public void setEncoding(String value)
	{
		FEncoding = value;
	}

	public void setID(String value)
	{
		FID = value;
	}

	public void setMimeType(String value)
	{
		FMimeType = value;
	}
};
