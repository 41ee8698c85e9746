/*
 * Keeps an ordered list of certificate identifiers that it owns, so clear, delete and Destroy free
 * the identifiers they remove. Entries arrive either ready-made through add and insert, or built
 * from a certificate by addCertificate, which fills in the digest, issuer name and serial number.
 * hasCertificate scans the list in order and returns the index of the first identifier whose
 * isMatch accepts the certificate, or -1.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;

public class TElXMLCertIDList extends TObject {
  protected ArrayList FCertIDs = new ArrayList();

  /**
   * A null identifier is refused with -1 and not stored; otherwise the result of add_2 is
   * returned.
   */
  public final int add(TElXMLCertID CertID) {
    int result;
    if (CertID == null) {
      result = -1;
      return result;
    }
    result = FCertIDs.add_2((Object)CertID);
    return result;
  }

  /**
   * Uses a SHA-1 digest taken from the certificate's stored hash and marks the serial number as
   * not hex.
   */
  public final int addCertificate(TElX509Certificate Certificate, short Version) {
    int result;
    TElXMLCertID CertID;
    if (Certificate != null) {
        CertID = new TElXMLCertID(Version);
        CertID.getCertDigest().setDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1");
        CertID.getCertDigest().setDigestValue(SBBufferUtils.digestToBinary160(Certificate.getHashSHA1()));
        CertID.getIssuerSerial().setSerialNumber(Certificate.getSerialNumber());
        CertID.getIssuerSerial().setHexSerialNumber(false);
        // The issuer RDN is copied into the identifier's own RDN object with assign, not shared
        // with the certificate.
        CertID.getIssuerSerial().getIssuerRDN().assign(Certificate.getIssuerRDN());
        result = FCertIDs.add_2((Object)CertID);
    } else {
      result = -1;
    }
    return result;
  }

  public final int addCertificate(TElX509Certificate Certificate, short DigestMethod, short Version) {
    return addCertificate(Certificate, DigestMethod, false, Version);
  }

  public final int addCertificate(TElX509Certificate Certificate, short DigestMethod, boolean HexSerialNumber, short Version) {
    TElHashFunction HashFunction;
    int result;
    TElXMLCertID CertID;

    if (Certificate != null) {
      CertID = new TElXMLCertID(Version);
      try {
        // The digest method URI is set first, from the same DigestMethod code that picks the
        // hashing branch below.
        CertID.getCertDigest().setDigestMethod(SBXMLSec.digestMethodToURI(DigestMethod));
        // 1 is SHA-1, 0 is MD5; other methods are hashed from the certificate binary
        switch (DigestMethod) {
          case 1:
            CertID.getCertDigest().setDigestValue(SBBufferUtils.digestToBinary160(Certificate.getHashSHA1()));
          break;
          case 0:
            CertID.getCertDigest().setDigestValue(SBBufferUtils.digestToBinary128(Certificate.getHashMD5()));
          break;
          default:
            HashFunction = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(DigestMethod), (TElCustomCryptoProvider) null);
            try {
              HashFunction.update(Certificate.getCertificateBinary(), 0, Certificate.getCertificateSize());
              CertID.getCertDigest().setDigestValue(HashFunction.finish());
            } finally {
              Object[] HashFunctionRef = {HashFunction};
              SBUtils.freeAndNil(HashFunctionRef);
            }
        }
        CertID.getIssuerSerial().setSerialNumber(Certificate.getSerialNumber());
        CertID.getIssuerSerial().setHexSerialNumber(HexSerialNumber);
        CertID.getIssuerSerial().getIssuerRDN().assign(Certificate.getIssuerRDN());
      } catch (Throwable e) {
        Object[] CertIDRef = {CertID};
        SBUtils.freeAndNil(CertIDRef);
        throw e;
      }

      result = FCertIDs.add_2((Object)CertID);
    } else {
      result = -1;
    }
    return result;
  }

  public final void clear() {
    int i;
    int stop;
    // Each entry is freed and its slot set to null before the list itself is emptied.
    stop = FCertIDs.getCount() - 1;
    i = 0;

    if (stop >= 0) {
      do {
        ((TElXMLCertID)FCertIDs.getItem(i)).Free();
        FCertIDs.setItem(i, null);
        i = i + 1;
      } while (!(stop < i));
    }
    FCertIDs.clear();
  }

  public final void delete(int Index) {
    // Valid indexes run from 0 to getCount()-1; for example, with 3 entries index 3 raises error
    // 724995.
    if (Index < 0 || getCount() <= Index) {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
    }
    ((TElXMLCertID)FCertIDs.getItem(Index)).Free();
    FCertIDs.removeAt(Index);
  }

  @Override
  public void Destroy() {
    clear();
    // clear runs first so the identifiers are freed before the list that holds them.
    Object[] CertIDsRef = {FCertIDs};
    SBUtils.freeAndNil(CertIDsRef);
    FCertIDs = (ArrayList) CertIDsRef[0];
    super.Destroy();
  }

  public final TElXMLCertID getCertID(int Index) {
    TElXMLCertID result;
    if (Index < 0 || getCount() <= Index) {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
    }
    result = (TElXMLCertID)FCertIDs.getItem(Index);
    return result;
  }

  public final int getCount() {
    return FCertIDs.getCount();
  }

  public final int hasCertificate(TElX509Certificate Certificate) {
    return hasCertificate(Certificate, false);
  }

  /**
   * Returns -1 for a null certificate or when nothing matches. ignoreEmptySerial is passed to each
   * isMatch call unchanged.
   */
  protected final int hasCertificate(TElX509Certificate Certificate, boolean ignoreEmptySerial) {
    int i;
    int stop;

    if (null == Certificate) {
      return -1;
    }
    stop = FCertIDs.getCount() - 1;
    i = 0;
    if (stop >= 0) {
      do {
        if (((TElXMLCertID)FCertIDs.getItem(i)).isMatch(Certificate, ignoreEmptySerial)) {
          return i;
        }
        i = i + 1;
      } while (!(stop < i));
    }
    return -1;
  }

  /**
   * The list takes ownership of the inserted identifier, which is later freed by clear, delete or
   * Destroy.
   */
  public final void insert(int Index, TElXMLCertID CertID) {
    FCertIDs.insert(Index, (Object)CertID);
  }


  static {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {
  }
}
