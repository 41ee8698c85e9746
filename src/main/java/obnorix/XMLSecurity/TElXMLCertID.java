/*
 * Models a XAdES certificate identifier made of a certificate digest, an issuer name with serial
 * number and, outside version 1, an optional URI attribute. loadFromXML fills the two child
 * objects from CertDigest and IssuerSerial elements in the element's namespace, and saveToXML
 * writes them back in that order after the base element. isMatch checks a certificate against the
 * stored data in three steps (digest, then issuer name, then serial number) and stops at the first
 * mismatch. The child objects are created by the versioned constructors and freed in Destroy, so
 * this instance owns them.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLCertID extends TElXMLAdESElement {

  protected TElXMLDigestAlgAndValue FCertDigest;
  protected TElXMLIssuerSerial FIssuerSerial;
  protected String FURI;

  @Override
  public void assign(TElXMLAdESElement Obj) {
    throw new EElXMLAdESError("Not implemented");
  }

  @Override
  public void clear() {
    super.clear();
    // The child objects are reset in place rather than replaced, so references obtained earlier
    // from getCertDigest or getIssuerSerial stay valid after clear.
    FCertDigest.clear();
    FIssuerSerial.clear();
    FURI = SBXMLDefs.EmptyXMLString;
  }

  @Override
  protected TElXMLAdESElement createInstance(short version) {
    return new TElXMLCertID(version);
  }

  @Override
  public void Destroy() {
    // Each owned value goes through a one-slot array so that freeAndNil can free it and write null
    // back into the field.
    Object[] IssuerSerialRef = {FIssuerSerial};
    SBUtils.freeAndNil(IssuerSerialRef);
    FIssuerSerial = (TElXMLIssuerSerial) IssuerSerialRef[0];
    Object[] CertDigestRef = {FCertDigest};
    SBUtils.freeAndNil(CertDigestRef);
    FCertDigest = (TElXMLDigestAlgAndValue) CertDigestRef[0];
    String[] URIRef = {FURI};
    SBUtils.releaseString(URIRef);
    FURI = URIRef[0];
    super.Destroy();
  }

  @Override
  public boolean isEmpty() {
    // The URI is not considered here, so an identifier holding only a URI still counts as empty.
    return FCertDigest.isEmpty() && FIssuerSerial.isEmpty();
  }

  public final boolean isMatch(TElX509Certificate Certificate) {
    return  isMatch(Certificate,  false);
  }

  /**
   * Returns false for a null certificate. With IgnoreEmptySerial set, a stored serial that is null
   * or has length zero makes the result true once the digest and issuer have matched, and the
   * serial comparison is skipped.
   */
  public final boolean isMatch(TElX509Certificate Certificate, boolean IgnoreEmptySerial) {
    boolean result = false;
    byte[] HashValue;
    int i;

    if (null == Certificate) {
      return false;
    }
    // For SHA-1 and MD5 the certificate's stored hashes are used, converted to 20-byte and 16-byte
    // buffers, instead of hashing the certificate encoding again.
    if (system.fpc_unicodestr_compare_equal(this.getCertDigest().getDigestMethod(), "http://www.w3.org/2000/09/xmldsig#sha1") == 0) {
      HashValue = SBBufferUtils.digestToBinary160(Certificate.getHashSHA1());
      boolean digestMatches = SBBufferUtils.compareMem(this.getCertDigest().getDigestValue(), HashValue);
      byte[][] HashValueRef = {HashValue};
      SBUtils.releaseArray(HashValueRef);
      HashValue = HashValueRef[0];
      if (!digestMatches) {
        return false;
      }
    } else if (system.fpc_unicodestr_compare_equal(this.getCertDigest().getDigestMethod(), "http://www.w3.org/2001/04/xmldsig-more#md5") == 0) {
      HashValue = SBBufferUtils.digestToBinary128(Certificate.getHashMD5());
      boolean digestMatches = SBBufferUtils.compareMem(this.getCertDigest().getDigestValue(), HashValue);
      byte[][] HashValueRef = {HashValue};
      SBUtils.releaseArray(HashValueRef);
      HashValue = HashValueRef[0];
      if (!digestMatches) {
        return false;
      }
    } else {
      try {
        // Any other URI is mapped to a hash algorithm and the whole certificate encoding is
        // hashed. The outcome is kept in i (0 for a match, 2 for a mismatch) so the decision is
        // made only after the hash function has been freed.
        TElHashFunction hashFunction = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(this.getCertDigest().getDigestMethod())), (TElCustomCryptoProvider) null);
        try {
          hashFunction.update(Certificate.getCertificateBinary(), 0, Certificate.getCertificateSize());
          HashValue = hashFunction.finish();
          if (!SBBufferUtils.compareMem(this.getCertDigest().getDigestValue(), HashValue)) {
            i = 2;
          } else {
            i = 0;
          }
          byte[][] HashValueRef = {HashValue};
          SBUtils.releaseArray(HashValueRef);
          HashValue = HashValueRef[0];
        } finally {
          Object[] HashFunctionRef = {hashFunction};
          SBUtils.freeAndNil(HashFunctionRef);
        }
      } catch (Exception e) {
        // Errors from an unmapped algorithm or from hashing go to the default handler. If it
        // returns true the exception is rethrown; otherwise the certificate is reported as not
        // matching.
        if (SBBaseClasses.defaultExceptionHandler(e, "")) {
          throw e;
        }
        return false;
      }
      if (i != 0) {
        return false;
      }
    }
    // Issuer names are compared as strings using the non-strict rule of
    // nonstrictCompareRDNAsStrings.
    if (!SBRDN.nonstrictCompareRDNAsStrings(this.getIssuerSerial().getIssuerRDN(), Certificate.getIssuerRDN())) {
      return false;
    }
    byte[] serialNumber = this.getIssuerSerial().getSerialNumber();
    i = serialNumber != null ? serialNumber.length : 0;
    if ((i == 0 && IgnoreEmptySerial)) {
      return true;
    }
    // Both serial numbers are passed through toCryptoBinary before the content comparison, so the
    // two sides are compared in the same form.
    byte[] certSN = SBXMLSec.toCryptoBinary(Certificate.getSerialNumber());
    byte[] issuerSN = SBXMLSec.toCryptoBinary(this.getIssuerSerial().getSerialNumber());
    result = SBBufferUtils.compareContent(certSN, issuerSN);
    byte[][] certSNRef = {certSN};
    SBUtils.releaseArray(certSNRef);
    certSN = certSNRef[0];
    byte[][] issuerSNRef = {issuerSN};
    SBUtils.releaseArray(issuerSNRef);
    issuerSN = issuerSNRef[0];
    return result;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement Node) {
    TElXMLDOMElement CurrElement;

    super.loadFromXML(Node);
    // Version 1 has no URI attribute, so the attribute is read only for other versions and cleared
    // for version 1.
    if (FVersion != 1) {
      FURI = Node.getAttribStrings("URI");
    } else {
      FURI = "";
    }
    // A missing CertDigest or IssuerSerial child is tolerated, and this method then leaves the
    // corresponding object unchanged.
    CurrElement = SBXMLSec.findChildElementXAdES(Node, "CertDigest", FNamespaceURI);
    if (CurrElement != null) {
      FCertDigest.loadFromXML(CurrElement);
    }
    CurrElement = SBXMLSec.findChildElementXAdES(Node, "IssuerSerial", FNamespaceURI);
    if (CurrElement != null) {
      FIssuerSerial.loadFromXML(CurrElement);
    }
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter) {
    TElXMLDOMElement result;
	result = super.saveToXML(Doc, Formatter);
	if (FVersion != 1) {
      // The URI attribute is written only when the version is not 1 and the URI is non-empty.
      if ((FURI == null ? 0 : FURI.length()) > 0) 
        result.setAttribStrings("URI", FURI);
    }
    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FCertDigest, Doc);
    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FIssuerSerial, Doc);
    return result;
  }

  /**
   * Fails with error 726278 for version 1, which is consistent with loadFromXML and saveToXML
   * ignoring the URI for that version.
   */
  public final void setURI(String Value) {
    if (FVersion == 1) {
      throw new EElXMLAdESError(726278, "Property not supported in specified XAdES version.");
    } else {
      FURI = Value;
    }
  }

  /**
   * Wraps a reflective call to a named static method so that create can dispatch to the
   * create__fpcvirtualclassmethod__ of the class it is given.
   */
  static private final class CreateProcVar extends FpcBaseProcVarType {
    
    public CreateProcVar() {}
    
    public CreateProcVar(Object arcObj, String arcMethodName, Class[] arcArgs) {
      super(arcObj, arcMethodName, arcArgs);
    }

    public CreateProcVar(TMethod tm) {
      super(tm);
    }

    public final TElXMLCertID invoke(short version, String name, boolean required) {
      return (TElXMLCertID)invokeObjectFunc(new Object[] {version, name, required});
    }
    
  }
  
  /**
   * The argument type list mirrors the signature of create__fpcvirtualclassmethod__, including the
   * leading Class parameter, because the method is looked up by name and parameter types.
   */
  static public TElXMLCertID create(Class<? extends TElXMLAdESElement> cls, short version, String name, boolean required) {
    return new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Short.TYPE, String.class, Boolean.TYPE})
        .invoke(version, name, required);
  }

  // for reflection
  static public TElXMLCertID create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short version, String name, boolean required) {
    return new TElXMLCertID(version, name, required)
        ;
  }

  public TElXMLDigestAlgAndValue getCertDigest() {
    return this.FCertDigest;
  }

  public TElXMLIssuerSerial getIssuerSerial() {
    return this.FIssuerSerial;
  }

  public String getURI() {
    return this.FURI;
  }


  static {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {
  }




  public TElXMLCertID() {
  }
  /**
   * The element name defaults to "Cert" and is not required. The children are built after the base
   * constructor, because IssuerSerial reads the FNamespaceURI that the base constructor set.
   */
  public TElXMLCertID(short Version) {
    super(Version, "Cert", false);
    FCertDigest = new TElXMLDigestAlgAndValue(Version, "CertDigest");
    FIssuerSerial = new obnorix.XMLSecurity.TElXMLIssuerSerial("IssuerSerial", FNamespaceURI, "");
    FURI = SBXMLDefs.EmptyXMLString;
  }
  public TElXMLCertID(short Version, String AName) {
    super(Version, AName, false);
    FCertDigest = new TElXMLDigestAlgAndValue(Version, "CertDigest");
    FIssuerSerial = new obnorix.XMLSecurity.TElXMLIssuerSerial("IssuerSerial", FNamespaceURI, "");
    FURI = SBXMLDefs.EmptyXMLString;
  }
  public TElXMLCertID(short Version, String AName, boolean ARequired) {
    super(Version, AName, ARequired);
    FCertDigest = new TElXMLDigestAlgAndValue(Version, "CertDigest");
    FIssuerSerial = new obnorix.XMLSecurity.TElXMLIssuerSerial("IssuerSerial", FNamespaceURI, "");
    FURI = SBXMLDefs.EmptyXMLString;
  }


}
