/*
 * Models a WS-Security KeyIdentifier element as four strings: an optional wsu identifier, the
 * ValueType and EncodingType attributes, and the text value. loadFromXML validates an element and
 * fills the fields from it, while saveToXML builds a new element from them. Between the two, the
 * fields can change through the setters or through setData and setCertificate, which Base64-encode
 * binary input into the value. extractCertificates reverses setCertificate: it decodes the value
 * and adds an X.509 certificate to a storage when the type pair marks it as one.
 */
package obnorix.XMLSecurity;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEKeyIdentifier extends TElXMLCustomElement
{
	static
	{
		fpc_init_typed_consts_helper();
	}


	/**
	 * Element identifier, read and written through the SBXMLWSSCore wsu helpers rather than as a
	 * plain attribute.
	 */
	protected String FID;
	protected String FValueType;
	protected String FEncodingType;
	/**
	 * Base64 text content, trimmed on load; getData decodes it.
	 */
	protected String FValue;

	public String getEncodingType()
	{
		return FEncodingType;
	}

	public String getID()
	{
		return FID;
	}

	public String getValue()
	{
		return FValue;
	}

	public String getValueType()
	{
		return FValueType;
	}

	public void setEncodingType(String value)
	{
		FEncodingType = value;
	}

	public void setID(String value)
	{
		FID = value;
	}

	public void setValue(String value)
	{
		FValue = value;
	}

	public void setValueType(String value)
	{
		FValueType = value;
	}
	@Override
	public void clear()
	{
		super.clear();
		// Resets every field to the empty XML string, so a later saveToXML writes none of them.
		FID = SBXMLDefs.EmptyXMLString;
		FValueType = SBXMLDefs.EmptyXMLString;
		FEncodingType = SBXMLDefs.EmptyXMLString;
		FValue = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void Destroy()
	{
		{
			// Each field in turn goes to releaseString through a one-element array and gets back
			// whatever the array then holds; the base cleanup runs last.
			String[] sbHeapTmp0 = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(sbHeapTmp0, 0);
			sbHeapTmp0[0] = FID;
			obnorix.Base.SBUtils.releaseString(sbHeapTmp0);
			FID = sbHeapTmp0[0];
		}
		{
			String[] sbHeapTmp0 = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(sbHeapTmp0, 0);
			sbHeapTmp0[0] = FValueType;
			obnorix.Base.SBUtils.releaseString(sbHeapTmp0);
			FValueType = sbHeapTmp0[0];
		}
		{
			String[] sbHeapTmp0 = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(sbHeapTmp0, 0);
			sbHeapTmp0[0] = FEncodingType;
			obnorix.Base.SBUtils.releaseString(sbHeapTmp0);
			FEncodingType = sbHeapTmp0[0];
		}
		{
			String[] sbHeapTmp0 = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(sbHeapTmp0, 0);
			sbHeapTmp0[0] = FValue;
			obnorix.Base.SBUtils.releaseString(sbHeapTmp0);
			FValue = sbHeapTmp0[0];
		}
		super.Destroy();
	}

	public final byte [] getData()
	{
		// Decodes FValue as Base64 whatever EncodingType says; extractCertificates checks the type
		// pair before relying on it.
		return obnorix.XML.SBXMLUtils.convertFromBase64String(FValue);
	}

	public final void extractCertificates(TElCustomCertStorage aCertStorage)
	{
		// Both URIs must match exactly as setCertificate writes them. A value set through setData
		// alone keeps its earlier ValueType, so it is skipped unless that ValueType was already
		// X509v3.
		if ((org.freepascal.rtl.system.fpc_unicodestr_compare_equal(FValueType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3") == 0)
				&& 
		   (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(FEncodingType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary") == 0))
		{
			byte[] aCertData = getData();
			// If the decode yields null or no bytes, nothing is added and no certificate object is
			// created.
			if ((aCertData != null ? aCertData.length : 0) != 0)
			{
				// Created before the try so the finally block can always free it.
				TElX509Certificate aCert = new TElX509Certificate(null);
				try
				{
					
					aCert.loadFromBuffer(aCertData, 0, (aCertData != null ? aCertData.length : 0));
					// Reached only if parsing succeeded; an exception from either call propagates
					// once the finally block has run.
					aCertStorage.add(aCert, true);
				}
				finally
				{
					// The certificate object is freed and the decoded buffer released on every
					// path, including after a successful add.
					Object[] sbHeapTmp0 = new Object[]{aCert};
					obnorix.Base.SBUtils.freeAndNil(sbHeapTmp0);
					aCert = (TElX509Certificate)sbHeapTmp0[0];
					{
						byte[][] sbHeapTmp1 = new byte[1][];
						org.freepascal.rtl.system.fpc_initialize_array_dynarr(sbHeapTmp1, 0);
						sbHeapTmp1[0] = aCertData;
						obnorix.Base.SBUtils.releaseArray(sbHeapTmp1);
						aCertData = sbHeapTmp1[0];
					}
				}
			}
		}
		return;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement anElement)
	{
		clear();
		if (anElement == null)
			throw new EElXMLWSSError(725003, "No XML element available.");
		// Only a KeyIdentifier in the secext namespace is accepted; clear has already run, so a
		// rejected element leaves all four fields empty.
		if ((org.freepascal.rtl.system.fpc_unicodestr_compare_equal(anElement.getLocalName(), "KeyIdentifier") != 0) || (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(anElement.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") != 0))
			throw new EElXMLWSSError(725009, "Invalid XML element.");
		FXMLElement = anElement;
		// No attribute value is checked here; whatever ValueType and EncodingType hold is stored
		// as found.
		FID = SBXMLWSSCore.wsuGetElementId(FXMLElement);
		FEncodingType = FXMLElement.getAttribStrings("EncodingType");
		FValueType = FXMLElement.getAttribStrings("ValueType");
		// Surrounding whitespace is trimmed from the element text before it is stored, so
		// indentation around the Base64 value is not kept in FValue.
		FValue = obnorix.Base.SBStrUtils.stringTrim(obnorix.XML.SBXMLUtils.getStrictTextFromXMLElement(anElement));
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter)
	{
		TElXMLDOMElement result = null;
		if (aDocument == null)
			throw new EElXMLWSSError(725002, "No XML document available.");
		// Each call creates a new element and repoints FXMLElement to it; this method does not
		// append it anywhere, so the caller must insert the returned element.
		result = aDocument.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd","KeyIdentifier");
		FXMLElement = result;
		// Each part is written only when it is non-empty, so a cleared identifier produces a bare
		// element with no attributes or text.
		if ((FID != null ? FID.length() : 0) > 0)
			SBXMLWSSCore.wsuSetElementId(FXMLElement, FID);
		if ((FEncodingType != null ? FEncodingType.length() : 0) > 0)
			FXMLElement.setAttribStrings("EncodingType", FEncodingType);
		if ((FValueType != null ? FValueType.length() : 0) > 0)
			FXMLElement.setAttribStrings("ValueType", FValueType);
		if ((FValue != null ? FValue.length() : 0) > 0)
			obnorix.XML.TElXMLCustomFormatter.appendText(obnorix.XML.TElXMLCustomFormatter.class, aFormatter, result, FValue, (short) 1);
		return result;
	}

	public final void setCertificate(TElX509Certificate aCert)
	{
		// Allocates a buffer of exactly getCertificateSize bytes and copies that many bytes of the
		// binary encoding into it; a null aCert fails here.
		byte[] aCertData = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(new byte[0], new byte[aCert.getCertificateSize()], false, true);
		obnorix.Base.SBBufferUtils.sbMove(aCert.getCertificateBinary(), 0, aCertData, 0, aCert.getCertificateSize());
		// The temporary buffer is released right after encoding, and only the Base64 text is kept.
		FValue = obnorix.XML.SBXMLUtils.convertToBase64String(aCertData);
		{
			byte[][] sbHeapTmp0 = new byte[1][];
			org.freepascal.rtl.system.fpc_initialize_array_dynarr(sbHeapTmp0, 0);
			sbHeapTmp0[0] = aCertData;
			obnorix.Base.SBUtils.releaseArray(sbHeapTmp0);
			aCertData = sbHeapTmp0[0];
		}
		// Both type URIs are set together so that extractCertificates accepts this value later.
		FValueType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";
		FEncodingType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";
	}

	public final void setData(byte [] aData)
	{
		// Only EncodingType changes and ValueType keeps its earlier value. For example, setData on
		// the bytes 01 02 03 stores the text AQID.
		FValue = obnorix.XML.SBXMLUtils.convertToBase64String(aData);
		FEncodingType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";
	}

	public static void fpc_init_typed_consts_helper(){}

}
