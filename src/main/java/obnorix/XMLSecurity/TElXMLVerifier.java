/*
 * Verifies an XML signature loaded from a DOM element. load finds the Signature or AuthSignature
 * element, canonicalizes its SignedInfo into bytes, maps the SignatureMethod URI to numeric method
 * codes, and resolves and classifies the references. validateSignature checks those SignedInfo
 * bytes with an HMAC key or with public key material. It tries certificates from a supplied
 * storage, then certificates in KeyInfo, then other KeyInfo entries, until one succeeds.
 * validateReference recomputes reference digests over their resolved nodes, and removeSignature
 * detaches the signature element from its document; all of these read the state that load fills
 * in, so load must run first.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST2001PublicKeyCrypto;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElGOST94PublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLVerifier extends TElXMLSigProcessor {
  
  
  
  // protected fields
  
  protected TElXMLKeyInfoHMACData FHMACKey;
  /**
   * Bitmask set by load. It is 1 when no reference was counted and the signature's parent is the
   * document. Bit 2 is set when a reference target is found inside the signature element. Bit 4 is
   * set when a target lies outside it or is the whole document. removeSignature tests bit 2.
   */
  protected short FSignatureType;
  /**
   * Set by internalValidateSignature when verification could not start because no HMAC key, or no
   * key material of the matching class, was available; reset at the start of every attempt.
   */
  protected boolean FKeyDataNeeded;
  /**
   * Optional processor that load hands this verifier to after parsing; it must be assigned before
   * load to take part.
   */
  protected TElXAdESVerifier FXAdESProcessor;
  /**
   * Attribute name used by validateReference for ID lookups; an empty value selects the default
   * lookup of findElementById.
   */
  protected String FIDAttrName;
  
  
  // protected methods
  
  protected final void clear()
  {
	  // References are freed only when this object owns them; load stores the parsed signature's
	  // own list with ownership false, so in that case the field is just dropped.
	  if (!FOwnReferences)
		  FReferences = null;
	  else
	  {
		  // freeAndNil works on a one-element array so it can nil the slot, and the slot's value
		  // is written back as the field's new value.
		  Object[] refs = { FReferences };
		  SBUtils.freeAndNil(refs);
		  FReferences = (TElXMLReferenceList) refs[0];
	  }

	  FOwnReferences = false;
	  FKeyName = SBXMLDefs.EmptyXMLString;
	  FSignedInfo = new byte[0];
	  // The signature object from an earlier load is freed and the field nilled through the same
	  // array idiom.
	  Object[] sigs = { FSignature };
	  SBUtils.freeAndNil(sigs);
	  FSignature = (TElXMLSignature) sigs[0];
	  clearSignatureMethodParameters();
	  FSignatureType = 0;
	  FKeyDataNeeded = false;
	  // Because load starts with clear, an ID attribute name set before load is wiped here and
	  // must be set again before validateReference.
	  FIDAttrName = "";

  }
  
  
  // public constructors
  
  public TElXMLVerifier(  ) {
    // Creates a verifier without an owner.
    this(null);
     
  }
  
  /**
   * Starts with no HMAC key, no XAdES processor, signature type 0 and an empty ID attribute name;
   * the remaining state is filled in by load.
   */
  public TElXMLVerifier( TObject Owner ) {
    super( Owner );
     FHMACKey = null;
      FSignatureType = 0;
      FKeyDataNeeded = false;
      FXAdESProcessor = null;
      FIDAttrName = "";
  }
  
  
  // public destructors
  
  @Override
   public void Destroy() {
    // Only the references are dropped. The HMAC key and the XAdES processor are not freed here, so
    // whoever assigned them remains responsible for them.
    FHMACKey = null;
    FXAdESProcessor = null;
    super.Destroy();
  }
  
  
  // public methods
  
  public final void load( TElXMLDOMElement Element ) {
	    TElXMLDOMElement SignElement = null;
	    String SignedInfo_CM = "";
	    // Every load starts from a cleared state, so method codes, references and the canonical
	    // SignedInfo from an earlier load never leak into this one.
	    clear();

	    if (Element == null)
	      throw new EElXMLSecurityError(725003, "No XML element available.");

	    // the "Signature" element may be absent
	    // (in cases when verifying data signed with EBICS <AuthSignature> element)
	    if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "Signature") == 0 && 
	    		(system.fpc_unicodestr_compare_equal(Element.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0 || 
	    		 system.fpc_unicodestr_compare_equal(Element.getPrefix(), "ds") == 0))
	      SignElement = Element;
	    else 
	    {
	      // When the element is not itself a signature, the search runs in this order. First comes
	      // a Signature descendant in the XML signature namespace. Next is the element itself, if
	      // it is an AuthSignature in the H003 namespace or any urn:org:ebics: namespace. Then
	      // come AuthSignature descendants in the H003, H004 and H005 namespaces. Last is any
	      // AuthSignature node found by name alone.
	      SignElement = SBXMLUtils.findElementByName(Element, "Signature", "http://www.w3.org/2000/09/xmldsig#");
	      if (SignElement == null)
	      {
	    	// check whether we have EBICS <AuthSignature> element here
	    	if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "AuthSignature") == 0)
	    	{
	    		String ebicsVer = Element.getNamespaceURI();
		    	if (system.fpc_unicodestr_compare_equal(ebicsVer, "http://www.ebics.org/H003") == 0 || 
		    		SBStrUtils.stringStartsWith(ebicsVer, "urn:org:ebics:"))
		    	{
		    		SignElement = Element;
		    	}
	    	}
	    	
	    	if (SignElement == null) SignElement = SBXMLUtils.findElementByName(Element, "AuthSignature", "http://www.ebics.org/H003");
	    	if (SignElement == null) SignElement = SBXMLUtils.findElementByName(Element, "AuthSignature", "urn:org:ebics:H004");
	    	if (SignElement == null) SignElement = SBXMLUtils.findElementByName(Element, "AuthSignature", "urn:org:ebics:H005");
	    	
	    	if (SignElement == null) 
	    	{
	    		// The name-only search ignores namespaces. Its hit is kept only when the outer
	    		// element's namespace, not the found node's, starts with urn:org:ebics:.
	    		SignElement = (TElXMLDOMElement) Element.findNode("AuthSignature", true);
	    		if ((SignElement != null) && !SBStrUtils.stringStartsWith(Element.getNamespaceURI(), "urn:org:ebics:"))
	    			SignElement = null;
	    	}
	    	
	    	if (SignElement == null)
	    		throw new EElXMLSecurityError(725009, "Invalid XML element.");
	      }
	    }

	    // Parsing comes first because the canonicalization method, prefix list and compliance read
	    // next all come from the parsed signature.
	    getSignature().loadFromXML(SignElement);
	    FCanonicalizationMethod = SBXMLUtils.uriToCanonicalizationMethod(getSignature().getSignedInfo().getCanonicalizationMethod());
	    FInclNSPrefixList = getSignature().getSignedInfo().getInclusiveNamespacesPrefixList();
	    FSignatureCompliance = getSignature().getSignatureCompliance();
	    
	    try 
	    {
		      // If SignedInfo is absent, FSignedInfo stays the empty array set by clear, and
		      // internalValidateSignature then returns false without trying any key.
		      TElXMLDOMElement signedInfoElem = SBXMLSec.findChildElementSig(SignElement, "SignedInfo");
		      if (signedInfoElem != null)
		      {
		    	  // canonicalize the SignedInfo element
			      SignedInfo_CM = signedInfoElem.getOuterXMLCanonical(FCanonicalizationMethod, FInclNSPrefixList);

			      // These UTF-8 bytes of the canonical SignedInfo are exactly what the MAC or
			      // public-key signature is checked against. Canonicalizing with another method or
			      // prefix list would change the bytes and make verification fail.
			      FSignedInfo = SBStrUtils.strToUTF8(SignedInfo_CM);
			      // Output happens only when a dumper is installed and its level is nonzero: the
			      // byte count at debug detail, the raw bytes at trace detail.
			      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
			      {
			        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
			        		"XML", "SBXMLSig", "TElXMLVerifier", "Load",
			        		"Canonicalized SignedInfo (" + SBStrUtils.intToStr(FSignedInfo != null ? FSignedInfo.length : 0) + " bytes)");

			        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XML", "SBXMLSig", 
			        		"TElXMLVerifier", "Load", FSignedInfo, 0, FSignedInfo != null ? FSignedInfo.length : 0);
			      }
		      }
		
		      // Each supported URI sets the method type together with either FMACMethod or
		      // FSignatureMethod. internalValidateSignature and verifyRSA dispatch on these codes,
		      // so a new URI needs matching cases there. For example, rsa-sha256 gives type 0 with
		      // method 3, which verifyRSA sends down the PKCS#1 path; an unknown URI throws.
		      String ALGORITHM = getSignature().getSignedInfo().getSignatureMethod().getAlgorithm();
		
		      // signature method type 1 is HMAC, 0 is a public key signature
		      if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#hmac-md5") == 0)
		      {
		    	  FSignatureMethodType = 1;
		    	  FMACMethod = 0;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2000/09/xmldsig#hmac-sha1") == 0)
		      {
		    	  FSignatureMethodType = 1;
		    	  FMACMethod = 1;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#hmac-sha224") == 0)
		      {
		    	  FSignatureMethodType = 1;
		    	  FMACMethod = 2;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256") == 0)
		      {
		    	  FSignatureMethodType = 1;
		    	  FMACMethod = 3;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384") == 0)
		      {
		    	  FSignatureMethodType = 1;
		    	  FMACMethod = 4;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512") == 0)
		      {
		    	  FSignatureMethodType = 1;
		    	  FMACMethod = 5;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160") == 0)
		      {
		    	  FSignatureMethodType = 1;
		    	  FMACMethod = 6;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2000/09/xmldsig#dsa-sha1") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 0;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2000/09/xmldsig#rsa-sha1") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 2;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#rsa-md5") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 1;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 10;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 3;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 4;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 5;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160") == 0
		    		  || system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more/rsa-ripemd160") == 0)
		      {
		    	  // Reached for either spelling of the RSA-RIPEMD160 URI, with a hash or a slash
		    	  // before the algorithm name.
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 6;
		      }
		      else if (SBXMLDefs.xmlSignatureAlgorithmGOSTR341094_GOSTR3411.isEqual(ALGORITHM))
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 8;
		      }
		      else if (SBXMLDefs.xmlSignatureAlgorithmGOSTR34102001_GOSTR3411.isEqual(ALGORITHM))
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 9;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 11;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2009/xmldsig11#dsa-sha256") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 12;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 7;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 13;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 14;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 15;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 16;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 17;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 18;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#rsa-pss") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 19;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 20;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 21;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 22;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 23;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 24;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 25;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 26;
		      }
		      else if (system.fpc_unicodestr_compare_equal(ALGORITHM, "http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1") == 0)
		      {
		    	  FSignatureMethodType = 0;
		    	  FSignatureMethod = 27;
		      }
		      else
		        throw new EElXMLSecurityError(725780, "Unsupported signature algorithm.");

		      // A clone of the parameters is stored with the ownership flag set, so this verifier
		      // holds its own copy apart from the parsed signature's object; without parameters
		      // the field keeps what clear left.
		      if (getSignature().getSignedInfo().getSignatureMethod().getParameters() != null) 
		      {
		        FSignatureMethodParameters = getSignature().getSignedInfo().getSignatureMethod().getParameters().clone_2();
		        FOwnSignatureMethodParameters = true;
		      }

		      FKeyName = getSignature().getKeyInfo().getKeyName();
		      // The list belongs to the parsed signature, hence ownership false; clear drops it
		      // without freeing.
		      FReferences = getSignature().getSignedInfo().getReferences();
		      FOwnReferences = false;

		      // The processor receives this verifier only after the method codes, key name and
		      // references are in place.
		      if (FXAdESProcessor != null)
		          FXAdESProcessor.load(this);

			   // finally guess the signature type
			   FSignatureType = 0;
			   // ref_hit records whether any reference counted toward the type; references skipped
			   // by continue below leave it unchanged.
			   boolean ref_hit = false;

			   if (FReferences != null)
			   {
				   int LAST = FReferences.getCount() - 1;
				   if (LAST >= 0)
				   {
					   int I = -1;
					   do
					   {
						   I++;
						   TElXMLReference Ref = FReferences.getReference(I);
						   // Every reference, including ones skipped later, gets the process-data
						   // handler, which is bound by method name and these parameter types.
						   TSBXMLReferenceProcessDataEvent rpd = new TSBXMLReferenceProcessDataEvent(this, "handleReferenceProcessData", new Class[] { TObject.class, TElHashFunction.class, short.class } );
						   Ref.setOnProcessData(rpd);
						   String ref_uri = Ref.getURI();
						   // A non-empty URI, or a reference without a URI attribute, goes to ID
						   // extraction. An empty URI that is present as an attribute falls to the
						   // else branch and targets the whole document.
						   if ((ref_uri == null ? 0 : ref_uri.length()) != 0 || !Ref.getHasURI())
						   {
							   String[] ID = new String[] { "" };
							   // References whose URI yields no local ID are skipped. In a
							   // do-while, continue jumps straight to the loop test, so ref_hit
							   // stays unset for them and their URI node is not assigned here.
							   if (!SBXMLUtils.extractIdFromLocalURI(Ref.getURI(), ID) || (ID[0] == null ? 0 : ID[0].length()) <= 0)
								   continue;

							   // The first lookup is confined to the signature element's subtree;
							   // a hit there means the signed data lives inside the signature.
							   Ref.setURINode(SBXMLUtils.findElementById(SignElement, ID[0]));

							   // references to manifests, signature properties and signed properties do not affect the signature type
							   if (system.fpc_unicodestr_compare_equal(Ref.getRefType(), "http://www.w3.org/2000/09/xmldsig#Manifest") == 0 ||
									   system.fpc_unicodestr_compare_equal(Ref.getRefType(), "http://www.w3.org/2000/09/xmldsig#SignatureProperties") == 0 ||
									   system.fpc_unicodestr_compare_equal(Ref.getRefType(), "http://www.w3.org/2000/02/xmldsig#SignatureProperty") == 0 ||
									   system.fpc_unicodestr_compare_equal(Ref.getRefType(), "http://uri.etsi.org/01903/v1.1.1#SignedProperties") == 0 ||
									   system.fpc_unicodestr_compare_equal(Ref.getRefType(), "http://uri.etsi.org/01903/v1.2.2#SignedProperties") == 0 ||
									   system.fpc_unicodestr_compare_equal(Ref.getRefType(), "http://uri.etsi.org/01903#SignedProperties") == 0)
								   continue;

							   // If the target is not found inside the signature, bit 4 is set and
							   // the target is searched in the whole document, or is the document
							   // element itself for #xpointer(/). Example: a target inside a
							   // ds:Object sets bit 2, one in the document body sets bit 4, and
							   // having both gives type 6.
							   if (Ref.getURINode() == null)
							   {
								   FSignatureType |= 4;
								   if (!SBStrUtils.stringEquals(Ref.getURI(), "#xpointer(/)"))
									   Ref.setURINode(SBXMLUtils.findElementById(SignElement.getOwnerDocument().getDocumentElement(), ID[0]));
								   else
									   Ref.setURINode(SignElement.getOwnerDocument().getDocumentElement());
							   }
							   else
								   FSignatureType |= 2;
						   }
						   else
						   {
							   // An empty URI attribute always denotes the document element and
							   // counts as data outside the signature.
							   FSignatureType |= 4;
							   Ref.setURINode(SignElement.getOwnerDocument().getDocumentElement());
						   }

						   ref_hit = true;
					   } while (!(LAST <= I));
				   }
			   }

			   // no reference counted: a signature placed directly under the document is of type 1
			   if (!ref_hit)
			   {
				   // Only the direct parent is checked. A signature that counted no reference and
				   // sits directly under the document node gets type 1; otherwise the type stays
				   // 0.
				   TElXMLDOMNode PNode = SignElement.getParentNode();
				   if (PNode instanceof TElXMLDOMDocument)
				   {							  
					  FSignatureType = 1;
				   }
			   }
			}
			finally
			{
				// The canonical string is released even when an unsupported algorithm or a failed
				// lookup throws out of the method.
				SBUtils.releaseString(new String[] { SignedInfo_CM });
			}
  }

  /**
   * Returns true only when the current key verifies the stored SignedInfo bytes. A missing or
   * wrongly typed key yields false with FKeyDataNeeded set, so callers can tell it apart from a
   * signature that simply does not match.
   */
  protected final boolean internalValidateSignature() {
    boolean result = false;
    byte[] HMAC = new byte[0];
    FKeyDataNeeded = false;
    // With no loaded signature or no canonical SignedInfo, or, below, an empty SignatureValue,
    // there is nothing to verify; FKeyDataNeeded stays false in these cases.
    if ((FSignature == null) || ((FSignedInfo == null ? 0 : FSignedInfo.length) == 0))
      return result;
    byte[] signatureValue = getSignature().getSignatureValue().getValue();
    if ((signatureValue == null ? 0 : signatureValue.length) == 0)
      return result;
    try {
      if (FSignatureMethodType == 1) 
      {
    	if (FHMACKey != null) 
    	{
          // The MAC is computed over the canonical SignedInfo with the MAC code chosen by load.
          HMAC = calculateHMAC(FSignedInfo, FHMACKey.getKey(), FMACMethod);
          int hmacOutputLength = getSignature().getSignedInfo().getSignatureMethod().getHMACOutputLength();
          int hmacLen = HMAC == null ? 0 : HMAC.length;
          byte[] sigValue = getSignature().getSignatureValue().FValue;
          int sigLen = sigValue == null ? 0 : sigValue.length;
          // HMACOutputLength is in bits, and zero or below compares the full MAC. Example:
          // HMAC-SHA256 gives 32 bytes, and a length of 128 passes every test (128 is at least 80
          // and at least 32*4, and 16 bytes fits both arrays), so the first 16 bytes are compared.
          // A length of 64 is refused for being below 80.
          if (hmacOutputLength <= 0)
            result = SBBufferUtils.compareMem(sigValue, HMAC);
          else if (hmacOutputLength < 80 || hmacOutputLength < hmacLen * 4
                  || (hmacOutputLength >>> 3) > hmacLen || (hmacOutputLength >>> 3) > sigLen)
            // truncated outputs shorter than 80 bits or half the MAC length are not accepted
            result = false;
          else
            result = SBBufferUtils.compareMem(sigValue, 0, HMAC, 0, hmacOutputLength >>> 3);
        } 
    	else 
    	{
          // Without an HMAC key the result is reported as missing key data rather than as a
          // mismatch.
          FKeyDataNeeded = true;
          result = false;
        }
      } 
      else 
      {
        // Called before FKeyMaterial is examined, so each branch below tests whatever key material
        // is present afterwards.
        updateKeyMaterial(false, null);

        // Each family needs its own key material class. For example, RSA key material offered for
        // an ECDSA method sets FKeyDataNeeded instead of attempting verification. In every branch,
        // a result ordinal of 0 is the only one treated as success.
        if (FSignatureMethod == 0 || FSignatureMethod == 12)
        {
          // DSA
          if (FKeyMaterial == null || !(FKeyMaterial instanceof TElDSAKeyMaterial))
          {
            FKeyDataNeeded = true;
            result = false;
          }
          else if (verifyDSA(FSignedInfo, getSignature().getSignatureValue().FValue, (TElDSAKeyMaterial)FKeyMaterial, FSignatureMethod).fpcOrdinal() == 0) 
            result = true;
          else
            result = false;
        }
        else if (FSignatureMethod == 8 || FSignatureMethod == 9)
        {
          // GOST R 34.10-94 / 34.10-2001
          if (FKeyMaterial == null
        		  || (FSignatureMethod == 8 && !(FKeyMaterial instanceof TElGOST94KeyMaterial))
        		  || (FSignatureMethod == 9 && !(FKeyMaterial instanceof TElGOST2001KeyMaterial)))
          {
            FKeyDataNeeded = true;
            result = false;
          }
          else if (verifyGOST(FSignedInfo, getSignature().getSignatureValue().FValue, FKeyMaterial, FSignatureMethod, FSignatureMethodParameters).fpcOrdinal() == 0) 
            result = true;
          else
            result = false;
        }
        else if (FSignatureMethod == 7
        		|| FSignatureMethod == 13
        		|| FSignatureMethod == 14
        		|| FSignatureMethod == 15
        		|| FSignatureMethod == 16
        		|| FSignatureMethod == 17
        		|| FSignatureMethod == 18) 
        {
          // ECDSA
          if (FKeyMaterial == null || !(FKeyMaterial instanceof TElECKeyMaterial))
          {
            FKeyDataNeeded = true;
            result = false;
          }
          else if (verifyECDSA(FSignedInfo, getSignature().getSignatureValue().FValue, (TElECKeyMaterial)FKeyMaterial, FSignatureMethod).fpcOrdinal() == 0) 
            result = true;
          else
            result = false;
        } 
        else 
        {
          // Every remaining method code, the RSA PKCS#1 and PSS variants, ends up here.
          if (FKeyMaterial != null && (FKeyMaterial instanceof TElRSAKeyMaterial)) 
          {
            if (verifyRSA(FSignedInfo, getSignature().getSignatureValue().FValue, (TElRSAKeyMaterial)FKeyMaterial, FSignatureMethod).fpcOrdinal() == 0) 
            	result = true;
            else
            	result = false;
          }
          else
          {
            FKeyDataNeeded = true;
            result = false;
          }
        }
      }
    } 
    finally 
    {
      // The computed MAC is released whether verification succeeded, failed or threw.
      SBUtils.releaseArray(new byte[][] { HMAC });
    }

    return result;
  }
  
  
  /**
   * Same as passing no storage: only the signature's own key information is tried.
   */
  public final boolean validateSignature() {
    return validateSignature((TElCustomCertStorage) null);
  }
  
  public final boolean validateSignature( TElCustomCertStorage CertificateStorage ) {
    boolean result = false;
    // The license check runs before any verification; a license lacking the required package
    // throws.
    SBUtils.checkLicenseKey();

    if (SBUtils.swSLicenseKeySet()) 
    {
      if (!SBUtils.swSPackageIncluded(4))
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
      SBXMLSec.tickCounter();
    
    // The first attempt uses whatever key data is already set. The fallback below runs only if
    // that failed, the caller set no key data, and the method is not a MAC.
    result = internalValidateSignature();
    if (!result && (FKeyData == null) && (FSignatureMethodType != 1))
    {
		int I;
	
		// One temporary X.509 key-info object is reused. Its certificate is swapped for each
		// candidate and internalValidateSignature is run again, stopping at the first success.
		TElXMLKeyInfoX509Data keyInfoX509 = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
		
		FKeyData = keyInfoX509;
		
		try {
			if (CertificateStorage != null)
			{
				// Storage certificates are tried in index order. With three certificates where the
				// second verifies, the loop runs for I=0 and I=1 and then stops.
				int LAST = CertificateStorage.getCount() - 1;
				if (LAST >= 0)
				{
					I = -1;
					do 
					{
						I++;
						keyInfoX509.setCertificate(CertificateStorage.getCertificate(I));
						result = internalValidateSignature();
					} while (!result && LAST >= (I + 1));
				}
			}
		
			if (!result)
			{
				// Only if no storage certificate worked are the certificates from KeyInfo
				// extracted into a temporary memory storage and tried the same way; that storage
				// is freed afterwards.
				TElCustomCertStorage tempStorage = new TElMemoryCertStorage(null);
				try {
					FSignature.getKeyInfo().extractAllCertificates(tempStorage);
					int LAST = tempStorage.getCount() - 1;
					if (LAST >= 0)
					{
						I = -1;
						do {
							I++;
							keyInfoX509.setCertificate(tempStorage.getCertificate(I));
							result = internalValidateSignature();
						} while (!result && LAST >= (I + 1));
					}
				} finally {
					Object[] storages = { tempStorage };
					SBUtils.freeAndNil(storages);
				}
			}
		} finally {
			// The temporary key info is freed, and FKeyData and FSignerKeyData are cleared even
			// after a success, so a certificate-based success leaves getSignerKeyData returning
			// null.
			Object[] keyInfos = { keyInfoX509 };
			SBUtils.freeAndNil(keyInfos);
			FKeyData = null;
			FSignerKeyData = null;
		}

		// fall back to the non-X.509 key info entries of the signature
		if (!result)
		{
			// Each KeyInfo item that is key data but not X.509 data is tried as FKeyData in turn.
			// FKeyData is reset to null after each try, including a successful one.
			int LAST = FSignature.getKeyInfo().getCount() - 1;
			if (LAST >= 0)
			{
				I = -1;
				do {
					I++;
					if ((FSignature.getKeyInfo().getItem(I) instanceof TElXMLKeyInfoData) && 
							!(FSignature.getKeyInfo().getItem(I) instanceof TElXMLKeyInfoX509Data))
					{
						FKeyData = (TElXMLKeyInfoData)FSignature.getKeyInfo().getItem(I);
						result = internalValidateSignature();
						FKeyData = null;

						if (result)
							break;
					}
				} while (LAST >= (I + 1));
			}
		}
    }

    return result;
  }
  
  /**
   * Hashes the data with the digest paired with the method, then verifies that hash with a DSA
   * engine. A value of exactly twice the Q byte length is taken as r followed by s and DER-encoded
   * first; any other length goes to the engine unchanged.
   */
  protected final TSBPublicKeyVerificationResult verifyDSA( byte[] Data, byte[] Signature, TElDSAKeyMaterial KeyMaterial, short Method ) {
    byte[] Encoded = new byte[0];
    int DigestMethod;
    int Algorithm;
    
    // Method 12 selects one digest and hash-algorithm pair and every other code the other pair;
    // the numeric identifiers are passed on as they stand.
    if (Method != 12)
    {
    	Algorithm = 28929;
    	DigestMethod = 1;
    }
    else
    {
    	Algorithm = 28932;
    	DigestMethod = 3;
    }

    byte[] H = SBXMLSec.calculateDigest(Data, (short)DigestMethod, FCryptoProviderManager, null);

    TElDSAPublicKeyCrypto Signer = new TElDSAPublicKeyCrypto(4, FCryptoProviderManager, null);
    TSBPublicKeyVerificationResult result;

    try {
      Signer.setKeyMaterial(KeyMaterial);
      Signer.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
      Signer.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
      Signer.setInputIsHash(true);
      Signer.setHashAlgorithm(Algorithm);

      // Byte length of r or of s. For example, a 160-bit Q gives (160+7)>>>3 = 20, so a 40-byte
      // value is split at offset 20.
      int EncodedLen = (KeyMaterial.getQBits() + 7) >>> 3;
      if ((EncodedLen << 1) != (Signature != null ? Signature.length : 0))
        result = Signer.verifyDetached(H, 0, H != null ? H.length : 0, Signature, 0, Signature != null ? Signature.length : 0);
      else
      {
        // a plain r || s signature is DER-encoded before verification
        result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
        // The result starts as invalid, so a failed encoding is reported as an invalid signature
        // without calling the engine.
        byte[] SR = new byte[EncodedLen];
        SBBufferUtils.sbMove(Signature, 0, SR, 0, EncodedLen);
        byte[] SS = new byte[EncodedLen];
        SBBufferUtils.sbMove(Signature, EncodedLen, SS, 0, EncodedLen);

        // the first pass determines the encoded size
        byte[][] EncodedRef = new byte[][] { Encoded };
        int[] EncLen = new int[] { 0 };
        // This call runs with an empty buffer to learn the size in EncLen. The buffer is then
        // resized and the encoding repeated, and that second call's success decides whether
        // verification happens.
        SBDSA.encodeDSASignature(SR, SS, EncodedRef, EncLen);
        Encoded = (byte[]) system.fpc_setlength_dynarr_generic(EncodedRef[0], new byte[EncLen[0]], false, true);

        EncodedRef = new byte[][] { Encoded };
        boolean encodedOk = SBDSA.encodeDSASignature(SR, SS, EncodedRef, EncLen);
        Encoded = EncodedRef[0];
        if (encodedOk)
          result = Signer.verifyDetached(H, 0, H != null ? H.length : 0, Encoded, 0, EncLen[0]);
      }
    }
    finally
    {
      // The engine, the digest and the encoded form are released on every exit, including an
      // exception from the engine.
      Object[] signers = { Signer };
      SBUtils.freeAndNil(signers);
      SBUtils.releaseArray(new byte[][] { H });
      SBUtils.releaseArray(new byte[][] { Encoded });
    }

    return result;
  }
  
  /**
   * The digest is chosen from the method code, and the ECDSA engine is given the matching hash
   * algorithm. A value of exactly twice the field byte length is split into r and s and encoded
   * first. For example, a 256-bit field gives 32 bytes each, so a 64-byte value is split at 32;
   * other lengths are passed unchanged.
   */
  protected final TSBPublicKeyVerificationResult verifyECDSA( byte[] Data, byte[] Signature, TElECKeyMaterial KeyMaterial, short Method ) {
	  byte[] encoded = new byte[0];
	  TSBPublicKeyVerificationResult result;
	  short digestMethod = SBXMLSec.getDigestMethodFromSignatureMethod(Method);
	  byte[] h = SBXMLSec.calculateDigest(Data, digestMethod, FCryptoProviderManager, null);
	  
	  TElECDSAPublicKeyCrypto signer = new TElECDSAPublicKeyCrypto(21, FCryptoProviderManager, null);
	  
	  try
	  {
		  signer.setKeyMaterial(KeyMaterial);
		  signer.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
		  signer.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
		  signer.setInputIsHash(true);
		  signer.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(digestMethod));
		  
		  int encodedLen = (KeyMaterial.getFieldBits() + 7) >>> 3;
		  if ((encodedLen << 1) != (Signature != null ? Signature.length : 0))
		  {
			  result = signer.verifyDetached(h, 0, h != null ? h.length : 0, Signature, 0, Signature != null ? Signature.length : 0);
		  }
		  else
		  {
			  // a plain r || s signature is encoded before verification; the first pass determines the size
			  int[] encLen = new int[] { 0 };
			  byte[][] encodedRef = new byte[][] { encoded };
			  // The first pass sizes the output. After resizing, the second pass fills it, and the
			  // length it reports bounds the bytes handed to verification.
			  signer.encodeSignature(Signature, 0, encodedLen, Signature, encodedLen, encodedLen, encodedRef, 0, encLen);
			  
			  encoded = (byte[]) system.fpc_setlength_dynarr_generic(encodedRef[0], new byte[encLen[0]], false, true);
			  encodedRef = new byte[][] { encoded };
			  signer.encodeSignature(Signature, 0, encodedLen, Signature, encodedLen, encodedLen, encodedRef, 0, encLen);
			  encoded = encodedRef[0];
			  
			  result = signer.verifyDetached(h, 0, h != null ? h.length : 0, encoded, 0,  encLen[0]);	  
		  }
	  }
	  finally
	  {
		  Object[] signers = { signer };
		  SBUtils.freeAndNil(signers);
		  SBUtils.releaseArray(new byte[][] { h });
	  }
	  
	  return result;
  }
  
  /**
   * Both GOST methods hash with digest code 8 and the signature method parameters loaded by load.
   * Method 8 uses the 94 engine and any other code the 2001 engine. The signature bytes are passed
   * unchanged, without the re-encoding step of the DSA and ECDSA paths.
   */
  protected final TSBPublicKeyVerificationResult verifyGOST( byte[] Data, byte[] Signature, TElPublicKeyMaterial KeyMaterial, short Method, TElXMLAlgorithmParameters Parameters ) {
    TSBPublicKeyVerificationResult result;
    byte[] H = SBXMLSec.calculateDigest(Data, (short) 8, Parameters, FCryptoProviderManager, null);

    TElPublicKeyCrypto Signer;
    if (Method != 8)
      Signer = new TElGOST2001PublicKeyCrypto(FCryptoProviderManager, null);
    else
      Signer = new TElGOST94PublicKeyCrypto(FCryptoProviderManager, null);

    try {
      Signer.setKeyMaterial(KeyMaterial);
      Signer.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
      Signer.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
      Signer.setInputIsHash(true);
      Signer.setHashAlgorithm(28940);

      result = Signer.verifyDetached(H, 0, H != null ? H.length : 0, Signature, 0, Signature != null ? Signature.length : 0);
    } 
    finally {
      Object[] signers = { Signer };
      SBUtils.freeAndNil(signers);
      SBUtils.releaseArray(new byte[][] { H });
    }

    return result;
  }
  
  /**
   * The digest comes from the method code, except for method 19, where the key material's hash
   * algorithm decides it. Codes 1–6, 10 and 11 use constructor argument 0 and PKCS#1 mode; codes
   * 19–27 use argument 11 and PSS mode. Any other code throws after hashing but before an engine
   * is created.
   */
  protected final TSBPublicKeyVerificationResult verifyRSA( byte[] SignedInfo, byte[] Signature, TElRSAKeyMaterial KeyMaterial, short SignatureMethod ) 
  {
	TSBPublicKeyVerificationResult result;
    short dmn = SBXMLSec.getDigestMethodFromSignatureMethod(SignatureMethod);
    // for RSA-PSS the digest comes from the key material
    if (SignatureMethod == 19)
    	dmn = SBXMLSec.hashAlgorithmToDigestMethod(KeyMaterial.getHashAlgorithm());
    byte[] H = SBXMLSec.calculateDigest(SignedInfo, dmn, FCryptoProviderManager, null);
    int algPrefix;

    switch (SignatureMethod) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 10:
      case 11:
        algPrefix = 0;
        break;
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
        algPrefix = 11;
        break;
      default:
        throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
    }

    TElRSAPublicKeyCrypto Signer = new TElRSAPublicKeyCrypto(algPrefix, FCryptoProviderManager, null);
    
    try 
    {
      Signer.setKeyMaterial(KeyMaterial);
      Signer.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
      Signer.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
      Signer.setInputIsHash(true);
      // Algorithm prefix use is enabled, and the hash algorithm set below is the one derived from
      // dmn, so it matches the digest actually computed above.
      Signer.setUseAlgorithmPrefix(true);
      if (algPrefix != 11)
        Signer.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
      else
    	Signer.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);

      Signer.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(dmn));

      result = Signer.verifyDetached(H, 0, H != null ? H.length : 0, Signature, 0, Signature != null ? Signature.length : 0);
    } 
    finally 
    {
      Object[] signers = { Signer };
      SBUtils.freeAndNil(signers);
      SBUtils.releaseArray(new byte[][] { H });
    }
    return result;
  }
  
  /**
   * With a null argument, checks every reference in order and stops at the first failure; a
   * missing or empty list counts as valid. With a reference, resolves its target node if needed,
   * recomputes the digest and compares it with the stored value.
   */
  public final boolean validateReference( TElXMLReference Reference ) {
    byte[] digest = new byte[0];
    boolean result = false;
      
    if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
      SBXMLSec.tickCounter();
    String RefURI = "";
    try {
      if (Reference == null) 
      {
        if (getReferences() == null)
          return true;

        result = true;
        int LAST = getReferences().getCount() - 1;
        if (LAST >= 0)
        {
      	  int I = -1;
      	  do 
      	  {
      		  I++;
      		  // Null entries are skipped and leave result at the value from the previous entry.
      		  if (getReferences().getReference(I) != null)
      			  result = validateReference(getReferences().getReference(I));

      		  if (!result)
      			  break;
      	  } while (!(LAST <= I));
        }
      } 
      else 
      {
        // References already resolved, for example by load, keep their node.
        if (!Reference.isURIResolved())
        {
      	String Reference_URI = Reference.getURI();
          // The URI tests match load: a non-empty URI or no URI attribute goes through ID lookup,
          // while an empty URI attribute selects the document element.
          if ((Reference_URI == null ? 0 : Reference_URI.length()) != 0 || !Reference.getHasURI()) 
          {
            String[] ID = new String[] { "" };
            boolean extracted = SBXMLUtils.extractIdFromLocalURI(Reference.getURI(), ID);
            RefURI = ID[0];
            if (extracted && (RefURI == null ? 0 : RefURI.length()) > 0) 
            {
          	  // Without an ID attribute name the default ID lookup is used, and with one that
          	  // attribute is matched. In both cases the signature element's subtree is searched
          	  // before the whole document.
          	  if (FIDAttrName == null || FIDAttrName.length() == 0)
          	  {
          		  Reference.setURINode(SBXMLUtils.findElementById(getSignature().getXMLElement(), RefURI));
          		  if (Reference.getURINode() == null)
          			  Reference.setURINode(SBXMLUtils.findElementById(getSignature().getXMLElement().getOwnerDocument().getDocumentElement(), RefURI));
          	  }
          	  else
          	  {
          		  Reference.setURINode(SBXMLUtils.findElementById(getSignature().getXMLElement(), RefURI, FIDAttrName, ""));
          		  if (Reference.getURINode() == null)
          			  Reference.setURINode(SBXMLUtils.findElementById(getSignature().getXMLElement().getOwnerDocument().getDocumentElement(), RefURI, FIDAttrName, ""));
          	  }
            }
          }
          else
              Reference.setURINode(getSignature().getXMLElement().getOwnerDocument().getDocumentElement());
        }

        // The assigned handler is consulted only when built-in resolution left the reference
        // unresolved, and it receives the raw URI.
        if (FOnResolveReference.method.code != null && !Reference.isURIResolved())
          FOnResolveReference.invoke(this, Reference.getURI(), Reference);

        // The stored digest is kept aside because updateDigestValue overwrites it; it is written
        // back after the comparison.
        digest = Reference.getDigestValue();
        result = false;
        try {
          Reference.updateDigestValue(FCryptoProviderManager, null);
          result = SBBufferUtils.compareMem(digest, Reference.getDigestValue());
          // A match under any of the three digest computations counts as valid.
          if (!result) 
          {
            // retry with the alternative digest methods
            Reference.updateDigestValue(1, FCryptoProviderManager, null);
            result = SBBufferUtils.compareMem(digest, Reference.getDigestValue());
            if (!result) 
            {
              Reference.updateDigestValue(2, FCryptoProviderManager, null);
              result = SBBufferUtils.compareMem(digest, Reference.getDigestValue());
            }
          }
        } 
        catch (Exception ex) 
        {
          // Exceptions from digest computation are rethrown only when the default handler asks for
          // it; otherwise result stays false and the stored digest is still restored.
          if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
              throw ex;
        }
        // Restoring the stored digest leaves the reference as it was loaded, so later validations
        // compare against the original value rather than a recomputed one.
        Reference.setDigestValue(digest);
      }
    } 
    finally {
      // The saved digest and the extracted ID are released on every exit.
      SBUtils.releaseArray(new byte[][] { digest });
      SBUtils.releaseString(new String[] { RefURI });
    }
    return result;
  }
  
  /**
   * Validates every reference through the null case of validateReference.
   */
  public final boolean validateReferences() {
    return validateReference(null);
  }
  
  /**
   * Requires a loaded signature that is still attached to the DOM. Afterwards the signature object
   * is freed, so the validation methods find no signature until load runs again.
   */
  public final void removeSignature() {
    if ((FSignature == null) || (FSignature.getXMLElement() == null))
      throw new EElXMLSecurityError(725785, "Signature not loaded or already removed.");
    int LAST;
    int I;
    TElXMLDOMNode PNode;
    
    // Bit 2 means the signed data lives inside the signature's objects. Their DOM data nodes are
    // deep-cloned, in order, in front of the signature element before it is removed, so the
    // content stays in the document.
    if (((short)(FSignatureType & 2)) != 0) {
      // move the object content, except the qualifying properties, out of the signature before removing it
      PNode = FSignature.getXMLElement().getParentNode();
      LAST = getSignature().getObjects().getCount() - 1;
      if (LAST >= 0) {
        I = -1;
        do {
          I++;
          TElXMLObject obj = getSignature().getObjects().getObject(I);
          int LAST2 = obj.getDataList().getCount() - 1;
          if (LAST2 >= 0) {
            int I2 = -1;
            do {
              I2++;
              if (obj.getDataList().getItem(I2) instanceof TElXMLDOMNode) {
            	  TElXMLDOMNode dataNode = (TElXMLDOMNode) obj.getDataList().getItem(I2);
                // Non-element nodes are always copied; elements are copied unless their local name
                // marks XAdES qualifying properties.
                if ((dataNode.getNodeType() != 1) || 
                		(system.fpc_unicodestr_compare_equal(dataNode.getLocalName(), "QualifyingProperties") != 0 && 
                	     system.fpc_unicodestr_compare_equal(dataNode.getLocalName(), "QualifyingPropertiesReferences") != 0)) 
                {
                  PNode.insertBefore(dataNode.cloneNode(true), FSignature.getXMLElement());
                }
              }
            } while (!(LAST2 <= I2));
          }
        } while (!(LAST <= I));
      }
      PNode.removeChild(FSignature.getXMLElement());
    }
    else {
      // Without bit 2 the signature element is simply removed from its parent.
      FSignature.getXMLElement().getParentNode().removeChild(FSignature.getXMLElement());
    }
    Object[] sigs = { FSignature };
    SBUtils.freeAndNil(sigs);
    FSignature = (TElXMLSignature) sigs[0];
  }
  
  
  // public properties
  
  public short getCanonicalizationMethod() {
      // Set by load from the SignedInfo canonicalization URI; it is the method used to
      // canonicalize SignedInfo.
      return FCanonicalizationMethod;
    }
  
  
  
  
  /**
   * Key for MAC methods; without it internalValidateSignature reports that key data is needed.
   */
  public TElXMLKeyInfoHMACData getHMACKey() {
      return FHMACKey;
    }
  
  
  public void setHMACKey( TElXMLKeyInfoHMACData Value ) {
      // Survives load, since clear does not reset it.
      FHMACKey = Value;
    }
  
  public String getIDAttrName() {
      return FIDAttrName;
    }
  
  
  /**
   * Because load clears this name, set it after load and before validateReference.
   */
  public void setIDAttrName( String Value ) {
      FIDAttrName = Value;
    }
  
  
  public String getInclusiveNamespacesPrefixList() {
      return FInclNSPrefixList;
    }
  
  /**
   * Reflects only the last internalValidateSignature call. validateSignature may run several, so
   * the value belongs to the last candidate tried.
   */
  public boolean getKeyDataNeeded() {
      return FKeyDataNeeded;
    }
  
  public String getKeyName() {
      return FKeyName;
    }
  
  public short getMACMethod() {
      return FMACMethod;
    }
  
  /**
   * The list owned by the loaded signature; load sets the target nodes of the references it can
   * resolve.
   */
  public TElXMLReferenceList getReferences() {
      return FReferences;
    }
  
  
  
  public short getSignatureCompliance() {
      return FSignatureCompliance;
    }
  
  public short getSignatureMethod() {
      return FSignatureMethod;
    }
  
  public short getSignatureMethodType() {
      return FSignatureMethodType;
    }
  
  public short getSignatureType() {
      return FSignatureType;
    }
  
  public TElX509Certificate getSignerCertificate() {
      return FSignerCertificate;
    }
  
  public TElXMLKeyInfoData getSignerKeyData() {
      // Null after validateSignature has run its certificate fallback, whatever the outcome.
      return FSignerKeyData;
    }
  
  public TElXAdESVerifier getXAdESProcessor() {
      return FXAdESProcessor;
    }
  
  
  /**
   * Takes effect at the next load, which hands the verifier to this processor.
   */
  public void setXAdESProcessor( TElXAdESVerifier Value ) {
      FXAdESProcessor = Value;
    }
  
}
