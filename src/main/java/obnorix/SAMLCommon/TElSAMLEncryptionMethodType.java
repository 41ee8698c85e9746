/*
 * Holds one EncryptionMethod description from SAML metadata: an algorithm identifier, plus an
 * optional key size, optional OAEP parameters and an optional digest algorithm. loadFromXML clears
 * the object and fills it from an existing element. saveToXML builds a new element from the
 * current values, and isEmpty tells whether anything is set. Each load or save replaces the stored
 * XML element reference with the one just read or created.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.SBXMLSec;

public class TElSAMLEncryptionMethodType extends TElSAMLElement 
{
	protected String FAlgorithm;
	protected String FDigestMethod;
	protected byte[] FOAEPparams;
	/**
	 * A value of 0 or below counts as unset: saveToXML does not write it and isEmpty treats it as
	 * empty.
	 */
	protected int FKeySize;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public  TElSAMLEncryptionMethodType()
	{
		super();
		FAlgorithm = SBXMLDefs.EmptyXMLString;
		FKeySize = 0;
		FOAEPparams = new byte[0];
		FDigestMethod = SBXMLDefs.EmptyXMLString;
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FAlgorithm = SBXMLDefs.EmptyXMLString;
		FKeySize = 0;
		FOAEPparams = new byte[0];
		FDigestMethod = SBXMLDefs.EmptyXMLString;
	}
	
	@Override
	public void Destroy()
	{
		byte[][] oaepHolder;
		oaepHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(oaepHolder, 0);
		oaepHolder[0] = FOAEPparams;
		SBUtils.releaseArray(oaepHolder);
		FOAEPparams = oaepHolder[0];
		oaepHolder = null;
		String[] algorithmHolder;
		algorithmHolder = new String[1];
		system.fpc_initialize_array_unicodestring(algorithmHolder, 0);
		algorithmHolder[0] = FAlgorithm;
		SBUtils.releaseString(algorithmHolder);
		FAlgorithm = algorithmHolder[0];
		algorithmHolder = null;
		String[] digestMethodHolder;
		digestMethodHolder = new String[1];
		system.fpc_initialize_array_unicodestring(digestMethodHolder, 0);
		digestMethodHolder[0] = FDigestMethod;
		SBUtils.releaseString(digestMethodHolder);
		FDigestMethod = digestMethodHolder[0];
		digestMethodHolder = null;
		super.Destroy();
		return;
	}
	
	public final boolean isEmpty()
	{
		boolean Result;
		boolean b1 = false;
		boolean b2 = false;
		boolean b3 = false;
		boolean b4 = false;
		// Null and zero-length strings or arrays count alike as empty, so setting a field to null
		// still leaves the object empty.
		b1 = 0 == (FAlgorithm != null ? FAlgorithm.length() : 0);
		// Any non-positive key size counts as unset; for example, FKeySize = -5 with every other
		// field empty gives true.
		b2 = 0 >= FKeySize;
		b3 = 0 == (FOAEPparams != null ? FOAEPparams.length : 0);
		b4 = 0 == (FDigestMethod != null ? FDigestMethod.length() : 0);
		Result = b1 && b2 && b3 && b4;
		return Result;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement el)
	{
		TElXMLDOMElement e = null;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && el != null)
		{
			String[] message = new String[1];
			system.fpc_initialize_array_unicodestring(message, 0);
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Element: ", el.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEncryptionMethodType", "LoadFromXML", message[0]);
		};
		// Clearing happens before the null check, so a call with null still wipes earlier values
		// before throwing.
		clear();
		if (el == null)
		{
			throw new EElXMLEncryptedDataStructureError(725003, "No XML element available.");
		}
		// Only the local name is compared, so an element named EncryptionMethod in any namespace
		// is accepted.
		if (system.fpc_unicodestr_compare_equal(el.getLocalName(), "EncryptionMethod") != 0)
		{
			throw new EElXMLEncryptedDataStructureError(725009, "Invalid XML element.");
		}
		FXMLElement = el;
		FAlgorithm = el.getAttribStrings("Algorithm");
		e = SBXMLSec.findChildElementEnc(el, "KeySize");
		if (e != null)
		{
			// Surrounding whitespace is trimmed before parsing, so a KeySize text of " 128 "
			// yields 128.
			FKeySize = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(e)));
		}
		// A missing child leaves the cleared default in place: key size 0, empty OAEP bytes or
		// empty digest method.
		e = SBXMLSec.findChildElementEnc(el, "OAEPparams");
		if (e != null)
		{
			FOAEPparams = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(e));
		}
		// DigestMethod is looked up with the signature-namespace helper, unlike KeySize and
		// OAEPparams, which use the encryption-namespace one. Only its Algorithm attribute is
		// kept.
		e = SBXMLSec.findChildElementSig(el, "DigestMethod");
		if (e != null)
		{
			FDigestMethod = e.getAttribStrings("Algorithm");
		}
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument d, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement Result;
		TElXMLDOMElement e = null;
		String s = "";
		// Trace output is written only when a dumper is installed with a non-zero level, and it
		// serialises the whole document before any other work.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && d != null)
		{
			String[] message = new String[1];
			system.fpc_initialize_array_unicodestring(message, 0);
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Document: ", d.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEncryptionMethodType", "SaveToXML", message[0]);
		};
		if (d == null)
		{
			throw new EElXMLEncryptionError(725002, "No XML document available.");
		}
		// A new element is created on every call and replaces FXMLElement. When all values are
		// empty, it is written with no attributes and no children.
		FXMLElement = d.createElementNS("urn:oasis:names:tc:SAML:2.0:metadata", "EncryptionMethod");
		Result = FXMLElement;
		if ((FAlgorithm != null ? FAlgorithm.length() : 0) > 0)
		{
			FXMLElement.setAttribStrings("Algorithm", FAlgorithm);
		}
		try
		{
			// Children are appended in a fixed order (KeySize, OAEPparams, DigestMethod), each
			// only when its value is set.
			if (getKeySize() > 0)
			{
				e = d.createElementNS("http://www.w3.org/2001/04/xmlenc#", "KeySize");
				s = SBStrUtils.intToStr(FKeySize);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, FXMLElement, e, s, ((short)0));
			}
			if ((FOAEPparams != null ? FOAEPparams.length : 0) > 0)
			{
				e = d.createElementNS("http://www.w3.org/2001/04/xmlenc#", "OAEPparams");
				s = SBXMLUtils.convertToBase64String(FOAEPparams);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, FXMLElement, e, s, ((short)1));
			}
			if ((FDigestMethod != null ? FDigestMethod.length() : 0) > 0)
			{
				e = d.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
				e.setAttribStrings("Algorithm", FDigestMethod);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FXMLElement, e);
			}
		}
		finally
		{
			// Releases the last formatted text; s holds whichever child value was written last.
			String[] textHolder = new String[1];
			system.fpc_initialize_array_unicodestring(textHolder, 0);
			textHolder[0] = s;
			SBUtils.releaseString(textHolder);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && FXMLElement != null)
		{
			String[] message = new String[1];
			system.fpc_initialize_array_unicodestring(message, 0);
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", FXMLElement.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEncryptionMethodType", "SaveToXML", message[0]);
		};
		return Result;
	}
	
	public final void setOAEPparams(byte[] Value)
	{
		// Stores a copy, so later changes to the caller's array do not affect this object.
		// getOAEPparams, by contrast, hands back the stored array itself.
		FOAEPparams = SBBufferUtils.cloneArray(Value);
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getAlgorithm()
	{
		return FAlgorithm;
	}
	
	public String getDigestMethod()
	{
		return FDigestMethod;
	}
	
	public int getKeySize()
	{
		return FKeySize;
	}
	
	public byte[] getOAEPparams()
	{
		return FOAEPparams;
	}
	
	public void setAlgorithm(String Value)
	{
		FAlgorithm = Value;
	}
	
	public void setDigestMethod(String Value)
	{
		FDigestMethod = Value;
	}
	
	public void setKeySize(int Value)
	{
		FKeySize = Value;
	}
	
}
