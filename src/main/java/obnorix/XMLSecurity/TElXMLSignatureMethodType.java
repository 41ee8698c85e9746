/*
 * Maps a ds:SignatureMethod XML element to an algorithm URI string, an optional HMAC output length
 * and an optional algorithm-parameter object, and back again. loadFromXML resets the state through
 * clear, then fills the three fields from the element's Algorithm attribute and from its
 * HMACOutputLength, ParametersR3411 and RSAPSSParams children. saveToXML builds a new element from
 * whichever fields are set. FXMLElement is set to the element last read or written.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSignatureMethodType extends TElXMLCustomElement
{	
	protected String FAlgorithm;

	protected TElXMLAlgorithmParameters FParameters;

	/**
	 * Zero or a negative value means no HMACOutputLength child is written, and isEmpty treats it
	 * as unset.
	 */
	protected int FHMACOutputLength;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void clear() 
	{
		super.clear();
		FAlgorithm = SBXMLDefs.EmptyXMLString;
		FHMACOutputLength = 0;
		// The field is passed through a one-element array so freeAndNil can replace the reference,
		// and the field is then read back from the array; the same pattern recurs below.
		Object[] os = {FParameters};
		SBUtils.freeAndNil(os);
		FParameters = (TElXMLAlgorithmParameters) os[0];
	}

	public TElXMLSignatureMethodType() 
	{
		super();
		FAlgorithm = SBXMLDefs.EmptyXMLString;
	}

	public void Destroy() 
	{
		Object[] os = {FParameters};
		SBUtils.freeAndNil(os);
		FParameters = (TElXMLAlgorithmParameters) os[0];
		String[] ss = new String[1];
		ss[0] = FAlgorithm;
		SBUtils.releaseString(ss);
		FAlgorithm = ss[0];
		super.Destroy();
	}

	public final boolean isEmpty() 
	{
		// A null algorithm counts as length 0, so a fresh instance is empty, while algorithm ""
		// with a length of 160 is not.
		return (FAlgorithm == null ? 0 : FAlgorithm.length()) == 0 && (FHMACOutputLength <= 0);
	}

	public void loadFromXML(TElXMLDOMElement elem) 
	{
		TElXMLDOMElement hmacElement;
		TElXMLDOMElement algElement;

		// Resetting first drops FParameters, so the parameter blocks below start from null and
		// nothing from a previous load remains.
		clear();
		if (elem == null)
		{
			throw new EElXMLSecurityError(725006, "No XML element available.");
		}

		// the element is accepted if either the namespace or the prefix matches
		if ((system.fpc_unicodestr_compare_equal(elem.getLocalName(), "SignatureMethod") != 0) || 
			(system.fpc_unicodestr_compare_equal(elem.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0 && 
			(system.fpc_unicodestr_compare_equal(elem.getPrefix(), "ds") != 0)))
		{
			throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", 
				"ds", "SignatureMethod");
		}

		FXMLElement = elem;

		FAlgorithm = elem.getAttribStrings("Algorithm");
		hmacElement = SBXMLSec.findChildElementSig(elem, "HMACOutputLength");
		if (hmacElement != null)
		{
			// The child's text is trimmed before conversion, so " 160 " gives 160.
			FHMACOutputLength = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.
				getStrictTextFromXMLElement(hmacElement)));
		}

		algElement = SBXMLUtils.findChildElement(elem, "ParametersR3411", "urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec");
		if (algElement != null)
		{
			if (FParameters != null)
			{
				if (!(FParameters instanceof TElXMLGOSTR3411Parameters))
					throw new EElXMLError(725009, "Invalid XML element.");
			}
			else FParameters = new TElXMLGOSTR3411Parameters();
			FParameters.loadFromXML(algElement);

		}

		algElement = SBXMLUtils.findChildElement(elem, "RSAPSSParams", "http://www.w3.org/2007/05/xmldsig-more#", "pss");
		if (algElement != null)
		{
			// FParameters can only be non-null here if a ParametersR3411 child was loaded just
			// above, so an element carrying both parameter children throws 725009 at this point.
			if (FParameters != null)
			{
				if (!(FParameters instanceof TElXMLRSAPSSParameters))
					throw new EElXMLError(725009, "Invalid XML element.");
			}
			else FParameters = new TElXMLRSAPSSParameters();
			FParameters.loadFromXML(algElement);
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) 
	{
		TElXMLDOMElement elem;
		TElXMLDOMElement hmacElement;
		String tmp;

		if (doc == null)
		{
			throw new EElXMLSecurityError(725002, "No XML document available.");
		}

		tmp = "";
		elem = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "SignatureMethod");
		FXMLElement = elem;

		// The Algorithm attribute is written only when non-empty, so a null or empty algorithm
		// gives an element without it.
		if ((FAlgorithm == null ? 0 : FAlgorithm.length()) > 0)
		{
			elem.setAttribStrings("Algorithm", FAlgorithm);
		}

		try
		{
			if (FHMACOutputLength > 0)
			{
				hmacElement = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "HMACOutputLength");

				// For example, a length of 160 is written as the text "160" inside
				// HMACOutputLength.
				tmp = SBStrUtils.intToStr(FHMACOutputLength);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, elem, hmacElement, tmp, (short) 0);
			}
		}
		finally {
			// tmp is released whether or not the append throws.
			String[] ss = new String[1];
			ss[0] = tmp;
			SBUtils.releaseString(ss);
		}

		// Parameters are appended after HMACOutputLength, which fixes the child order of the
		// output.
		if (FParameters != null)
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, elem, FParameters, doc);
		}

		return elem;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getAlgorithm()
	{
		return FAlgorithm;
	}
	
	public TElXMLAlgorithmParameters getParameters()
	{
		return FParameters;
	}

	public int getHMACOutputLength()
	{
		return FHMACOutputLength;
	}

	public void setAlgorithm(String value)
	{
		FAlgorithm = value;
	}
	
	public void setParameters(TElXMLAlgorithmParameters value)
	{
		FParameters = value;
	}
	
	public void setHMACOutputLength(int value)
	{
		FHMACOutputLength = value;
	}
}
