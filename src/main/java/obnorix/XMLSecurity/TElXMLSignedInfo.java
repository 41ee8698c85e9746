/*
 * Models the SignedInfo element of an XML signature: an Id, a canonicalization algorithm with an
 * optional inclusive-namespace prefix list, a signature method, a list of references and one
 * separate signed-properties reference. loadFromXML first clears the object, then fills these
 * fields from a DOM element. saveToXML builds a new xmldsig SignedInfo element through a
 * formatter, writing canonicalization, signature method and references in that order. The
 * reference list is either created here on demand and owned, or supplied through setReferences and
 * not owned; clear and Destroy dispose of it only when it is owned.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSignedInfo extends TElXMLCustomElement
{
	protected String FID;
	protected String FCanonicalizationMethod;
	/**
	 * Written as the PrefixList attribute of an exclusive-canonicalization InclusiveNamespaces
	 * child; when empty, no such child is written.
	 */
	protected String FInclNSPrefixList;
	/**
	 * Namespace prefix that saveToXML declares on the InclusiveNamespaces element; it starts as
	 * "ec".
	 */
	protected String FExclCanonPrefix;
	protected TElXMLSignatureMethodType FSignatureMethod;
	protected TElXMLReferenceList FReferences;
	/**
	 * True only while FReferences was created by getReferences; clear, Destroy and setReferences
	 * check it before disposing of the list.
	 */
	protected boolean FOwnReferences;
	protected TElXMLReference FSigPropRef;
	/**
	 * Position among the references before which FSigPropRef is written; -1, or any value the loop
	 * never reaches, puts it after all references.
	 */
	protected int FSigPropRefIndex;
	
	public TElXMLSignedInfo()
	{
		super();
		
		FID 
			= SBXMLDefs.EmptyXMLString;
		FCanonicalizationMethod 
			= SBXMLDefs.EmptyXMLString;
		FInclNSPrefixList 
			= SBXMLDefs.EmptyXMLString;
		FExclCanonPrefix 
			= "ec";
		FSignatureMethod 
			= (obnorix.XMLSecurity.TElXMLSignatureMethodType)null;
		FReferences 
			= (obnorix.XMLSecurity.TElXMLReferenceList)null;
		FOwnReferences 
			= false;
		FSigPropRef 
			= (obnorix.XMLSecurity.TElXMLReference)null;
		FSigPropRefIndex 
			= -1;
	}
	
	/**
	 * Resets every field except FExclCanonPrefix, which keeps its value across clears. An owned
	 * reference list is disposed of; a caller-supplied list is only dropped, so the caller still
	 * holds it.
	 */
	public void clear()
	{
		super.clear();
		FID = SBXMLDefs.EmptyXMLString;
		FCanonicalizationMethod = SBXMLDefs.EmptyXMLString;
		FInclNSPrefixList = SBXMLDefs.EmptyXMLString;
		// Each disposable field passes through a one-element holder so the helper can replace the
		// reference, and the field takes back whatever the holder contains afterwards.
		Object[] sigPropRefHolder = {FSigPropRef};
		SBUtils.freeAndNil(sigPropRefHolder);
		FSigPropRef = (obnorix.XMLSecurity.TElXMLReference)sigPropRefHolder[0];
		Object[] signatureMethodHolder = {FSignatureMethod};
		SBUtils.freeAndNil(signatureMethodHolder);
		FSignatureMethod = (obnorix.XMLSecurity.TElXMLSignatureMethodType)signatureMethodHolder[0];
		if (!FOwnReferences) {
			FReferences = (obnorix.XMLSecurity.TElXMLReferenceList)null;
		}
		else {
			Object[] referencesHolder = {FReferences};
			SBUtils.freeAndNil(referencesHolder);
			FReferences = (obnorix.XMLSecurity.TElXMLReferenceList)referencesHolder[0];
		}
		FSigPropRefIndex = -1;
		FOwnReferences = false;
	}

	/**
	 * Disposes of the same objects as clear, releases all four strings including the exclusive
	 * prefix, and calls the base destructor last.
	 */
	public void Destroy()
	{
		Object[] signatureMethodHolder = {FSignatureMethod};
		SBUtils.freeAndNil(signatureMethodHolder);
		FSignatureMethod = (obnorix.XMLSecurity.TElXMLSignatureMethodType)signatureMethodHolder[0];
		if (!FOwnReferences) {
			FReferences = (obnorix.XMLSecurity.TElXMLReferenceList)null;
		}
		else {
			Object[] referencesHolder = {FReferences};
			SBUtils.freeAndNil(referencesHolder);
			FReferences = (obnorix.XMLSecurity.TElXMLReferenceList)referencesHolder[0];
		}
		Object[] sigPropRefHolder = {FSigPropRef};
		SBUtils.freeAndNil(sigPropRefHolder);
		FSigPropRef = (obnorix.XMLSecurity.TElXMLReference)sigPropRefHolder[0];
		String[] idHolder = {FID};
		SBUtils.releaseString(idHolder);
		FID = idHolder[0];
		String[] canonMethodHolder = {FCanonicalizationMethod};
		SBUtils.releaseString(canonMethodHolder);
		FCanonicalizationMethod = canonMethodHolder[0];
		String[] prefixListHolder = {FInclNSPrefixList};
		SBUtils.releaseString(prefixListHolder);
		FInclNSPrefixList = prefixListHolder[0];
		String[] exclPrefixHolder = {FExclCanonPrefix};
		SBUtils.releaseString(exclPrefixHolder);
		FExclCanonPrefix = exclPrefixHolder[0];
		super.Destroy();
	}
	
	/**
	 * Creates an empty list on first access and marks it owned, so a later clear or Destroy
	 * disposes of it; loadFromXML goes through here to collect parsed references.
	 */
	public final TElXMLReferenceList getReferences() /* property  */ 
	{
		if (FReferences == null) 
		{
			FReferences = new TElXMLReferenceList();
			FOwnReferences = true;
		}
		
		return FReferences;
	}

	/**
	 * Creates an empty signature method on first access. clear and Destroy dispose of this field
	 * whether it was made here or supplied through setSignatureMethod.
	 */
	public final TElXMLSignatureMethodType getSignatureMethod() /* property  */ 
	{
		if (FSignatureMethod == null) 
		{
			FSignatureMethod = new TElXMLSignatureMethodType();
		}
		
		return FSignatureMethod;
	}

	/**
	 * Returns true only when Id and canonicalization method are empty, the signature method is
	 * absent or empty, there are no references and no signed-properties reference is set. The
	 * prefix list and exclusive prefix are not checked. It returns false at the first field that
	 * holds data.
	 */
	public final boolean isEmpty()
	{
		boolean result;
		result = ((FID == null) ? 0 : FID.length()) == 0;
		if (!result) 
		{
			return result;
		}
		
		result = ((FCanonicalizationMethod == null) ? 0 : FCanonicalizationMethod.length()) == 0;
		if (!result) 
		{
			return result;
		}
		
		result = (FSignatureMethod == null) || FSignatureMethod.isEmpty();
		if (!result) 
		{
			return result;
		}
		
		result = (FReferences == null) || (FReferences.getCount() <= 0);
		if (!result) 
		{
			return result;
		}
		
		result = FSigPropRef == null;
		if (!result) 
		{
			return result;
		}
		
		return result;
	}

	public void loadFromXML(TElXMLDOMElement element)
	{
		TElXMLDOMNode ChildNode = null;
		TElXMLDOMElement ChildElement = null;
		TElXMLDOMElement CanonMethodElement = null;
		TElXMLDOMElement SignatureMethodElement = null;
		TElXMLReference ChildReference = null;
		// Clearing happens before the null check, so a call with null still wipes the previous
		// contents before it throws.
		clear();
		if (element == null) 
		{
			throw new EElXMLSecurityError(725006, "No XML element available.");
		}
		
		// The compare helper returns 0 on a match. The element is accepted when its local name is
		// SignedInfo and either its namespace is xmldsig or its prefix is ds. For example,
		// ds:SignedInfo in another namespace passes, while x:SignedInfo in another namespace
		// throws.
		if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "SignedInfo") != 0 || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0 && system.fpc_unicodestr_compare_equal(element.getPrefix(), "ds") != 0)) 
		{
			throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", "ds","SignedInfo");
		}
		
		FXMLElement = element;
		FID = element.getAttribStrings("Id");
		CanonMethodElement = SBXMLSec.findChildElementSig(element, "CanonicalizationMethod");
		if (CanonMethodElement != null) 
		{
			FCanonicalizationMethod = CanonMethodElement.getAttribStrings("Algorithm");
			{
				ChildNode = CanonMethodElement.getFirstChild();
				// Under CanonicalizationMethod, only an exclusive-c14n InclusiveNamespaces
				// element, text nodes (type 3) and comments (type 8) are allowed; any other child
				// throws. If several InclusiveNamespaces elements appear, the PrefixList of the
				// last one is kept.
				while (ChildNode != null) 
				{
					if (ChildNode.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(ChildNode.getLocalName(), "InclusiveNamespaces") == 0 && system.fpc_unicodestr_compare_equal(ChildNode.getNamespaceURI(), "http://www.w3.org/2001/10/xml-exc-c14n#") == 0) 
					{
						FInclNSPrefixList = ((TElXMLDOMElement)(ChildNode)).getAttribStrings("PrefixList");
					}
					else if (ChildNode.getNodeType() != 3 && ChildNode.getNodeType() != 8) 
					{
						throw new EElXMLTransformError(725009, "Invalid XML element.");
					}
					
					ChildNode = ChildNode.getNextSibling();
				}
			}
		}
		
		// The signature method object is created only when a SignatureMethod child exists;
		// otherwise it stays null after clear.
		SignatureMethodElement = SBXMLSec.findChildElementSig(element, "SignatureMethod");
		if (SignatureMethodElement != null) 
		{
			getSignatureMethod().loadFromXML(SignatureMethodElement);
		}
		
		{
			ChildNode = element.getFirstChild();
			// Scans the direct children in document order and accepts Reference elements by the
			// same namespace-or-prefix rule as the root. Each reference is added to the list
			// before it loads, so if its load throws, a partly filled reference stays in the list.
			while (ChildNode != null) 
			{
				if (ChildNode.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(ChildNode.getLocalName(), "Reference") == 0 && (system.fpc_unicodestr_compare_equal(ChildNode.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0 || system.fpc_unicodestr_compare_equal(ChildNode.getPrefix(), "ds") == 0)) 
				{
					ChildElement = (TElXMLDOMElement)(ChildNode);
					ChildReference = new TElXMLReference();
					getReferences().add(ChildReference);
					ChildReference.loadFromXML(ChildElement);
				}
				
				ChildNode = ChildNode.getNextSibling();
			}
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		TElXMLDOMElement CanonMethodElement = null;
		TElXMLDOMElement InclNamespacesElement = null;
		int I = 0;
		if (document == null) 
		{
			throw new EElXMLSecurityError(725002, "No XML document available.");
		}
		
		// The new element is stored in FXMLElement before any child is built, so the field is
		// already set if a later step fails.
		result = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "SignedInfo");
		FXMLElement = result;
		boolean InclSigProp = false;
		if (((FID == null) ? 0 : FID.length()) > 0) 
		{
			result.setAttribStrings("Id", FID);
		}
		
		if (((FCanonicalizationMethod == null) ? 0 : FCanonicalizationMethod.length()) > 0) 
		{
			CanonMethodElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod");
			CanonMethodElement.setAttribStrings("Algorithm", FCanonicalizationMethod);
			// result is pushed onto the formatter around the inner append of InclusiveNamespaces,
			// and the matching pop comes before the canonicalization element itself is appended to
			// result.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
			if (((FInclNSPrefixList == null) ? 0 : FInclNSPrefixList.length()) > 0) 
			{
				InclNamespacesElement = document.createElementNS("http://www.w3.org/2001/10/xml-exc-c14n#", "InclusiveNamespaces");
				// Declares FExclCanonPrefix for the exc-c14n namespace on the new element before
				// its PrefixList attribute is set.
				SBXMLUtils.addPrefixes(InclNamespacesElement, FExclCanonPrefix, "http://www.w3.org/2001/10/xml-exc-c14n#");
				InclNamespacesElement.setAttribStrings("PrefixList", FInclNSPrefixList);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, CanonMethodElement, InclNamespacesElement);
			}
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, CanonMethodElement);
		}
		
		try
		{
			if (FSignatureMethod != null && !FSignatureMethod.isEmpty()) 
			{
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignatureMethod, document);
			}
			
			if (FReferences != null && FReferences.getCount() > 0) 
			{
				{
					// Example: with three references and FSigPropRefIndex 1, the output order is
					// reference 0, the signed-properties reference, reference 1, reference 2. With
					// index 3 or -1, nothing is inserted inside the loop.
					I = 0;
					while (true) 
					{
						// the signed properties reference is written at its stored position among the references
						if (FSigPropRef != null && FSigPropRefIndex == I) 
						{
							TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSigPropRef, document);
							InclSigProp = true;
						}
						
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FReferences.getReference(I), document);
						if (FReferences.getCount() - 1 <= I) 
						{
							break;
						}
						
						I++;
					}
				}
			}
			
			// If the loop never reached FSigPropRefIndex, or there were no references, the
			// signed-properties reference is written after everything else.
			if (FSigPropRef != null && !InclSigProp) 
			{
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSigPropRef, document);
			}
		}
		catch (java.lang.Throwable __exception)
		{
			// On any failure while appending, the partly built element goes to the disposal helper
			// and the original exception is rethrown, so the caller gets no element.
			Object[] resultHolder = {result};
			SBUtils.freeAndNil(resultHolder);
			result = (obnorix.XML.TElXMLDOMElement)resultHolder[0];
			throw __exception;
		}
		
		return result;
	}

	/**
	 * Replacing the list disposes of the current one only if this object created it. The new list
	 * is never owned, so clear and Destroy leave it to the caller. Passing the list already held
	 * changes nothing.
	 */
	public final void setReferences(TElXMLReferenceList value) /* property  */ 
	{
		if (FReferences != value) 
		{
			if (FOwnReferences) 
			{
				Object[] referencesHolder = {FReferences};
				SBUtils.freeAndNil(referencesHolder);
				FReferences = (obnorix.XMLSecurity.TElXMLReferenceList)referencesHolder[0];
			}
			
			FOwnReferences = false;
			FReferences = value;
		}
	}

	public /* property  */ String getCanonicalizationMethod()
	{
		return FCanonicalizationMethod;
	}
	
	public /* property  */ String getExclusiveCanonicalizationPrefix()
	{
		return FExclCanonPrefix;
	}
	
	public /* property  */ String getID()
	{
		return FID;
	}
	
	public /* property  */ String getInclusiveNamespacesPrefixList()
	{
		return FInclNSPrefixList;
	}
	
	public /* property  */ obnorix.XMLSecurity.TElXMLReference getSigPropRef()
	{
		return FSigPropRef;
	}
	
	public /* property  */ void setCanonicalizationMethod(final String value)
	{
		FCanonicalizationMethod = value;
	}
	
	public /* property  */ void setExclusiveCanonicalizationPrefix(final String value)
	{
		FExclCanonPrefix = value;
	}
	
	public /* property  */ void setID(final String value)
	{
		FID = value;
	}
	
	public /* property  */ void setInclusiveNamespacesPrefixList(final String value)
	{
		FInclNSPrefixList = value;
	}
	
	public /* property  */ void setSignatureMethod(obnorix.XMLSecurity.TElXMLSignatureMethodType value)
	{
		FSignatureMethod = value;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}

}
