/*
 * Creates documents and document types and reports the supported features. createDocumentType
 * builds a type with no owner document. createDocument assigns itself as the document's
 * implementation, takes ownership of the type, appends it first and then appends the root element.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;

public class TElXMLDOMImplementation extends TObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final boolean hasFeature(String feature, String version)
	{
		// True only when the feature is "xml" in any letter case and the version is exactly "1.0",
		// "1.1" or "2.0": ("XML", "2.0") gives true and ("xml", "3.0") false.
		return (system.fpc_unicodestr_compare_equal(version, "1.0") == 0 || system.fpc_unicodestr_compare_equal(version,
			"1.1") == 0 || system.fpc_unicodestr_compare_equal(version, "2.0") == 0) && (system.fpc_unicodestr_compare_equal
			(SBStrUtils.stringToLowerInvariant(feature), "xml") == 0);
	}

	public final TElXMLDOMDocumentType createDocumentType(String qualifiedName, String publicId, String systemId)
	{
		return new TElXMLDOMDocumentType(null, qualifiedName, publicId, systemId, "");
	}

	public final TElXMLDOMDocumentType createDocumentType(String qualifiedName, String publicId, String systemId,
		String internalSubset)
	{
		return new TElXMLDOMDocumentType(null, qualifiedName, publicId, systemId, internalSubset);
	}

	public final TElXMLDOMDocument createDocument(String namespaceURI, String qualifiedName, TElXMLDOMDocumentType
		doctype)
	{
		TElXMLDOMDocument result;
		result = new TElXMLDOMDocument();
		result.fImplementation = this;

		// The doctype's owner is set before its internal subset is applied again and before it is
		// appended, so the doctype comes before the root element.
		if (doctype != null)
		{
			doctype.fOwnerDocument = result;
			doctype.setInternalSubset(doctype.fInternalSubset);
			result.appendChild(doctype);
		}
		result.appendChild(result.createElementNS(namespaceURI, qualifiedName));

		// A root with an empty name is rejected only after the children have been appended.
		if ((result.getDocumentElement().fNodeName == null ? 0 : result.getDocumentElement
			().fNodeName.length()) == 0)
		{
			throw new EXMLDOMSyntax(725043, "CreateDocument w/ empty root tag name");
		}
		return result;
	}
}
