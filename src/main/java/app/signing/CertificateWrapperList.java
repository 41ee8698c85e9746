/*
 * Keeps an ordered list of CertificateWrapper items on top of BaseItemList. Lookups map a PKCS#7
 * issuer reference, or a certificate, to the position of the first matching entry.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBPKCS7IssuerType;

/**
 * Holds CertificateWrapper items. Both lookups scan linearly and return the first match, or -1 when
 * nothing matches.
 */
public class CertificateWrapperList extends BaseItemList {

  /**
   * The issuer type decides the test. Issuer-and-serial compares each entry's issuer name and
   * serial number. Any other type compares subject key identifiers, and only on entries whose bit
   * 2 is set, so entries without that extension never match.
   */
  public int findIssuer(TElPKCS7Issuer issuer) {
    for (int I = 0, stop = count() - 1; I <= stop; I++) {
      TElX509Certificate cert = this.getCertificateAt(I).getCertificate();
      if (issuer.getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber) {
        if (SBRDN.compareRDN(issuer.getIssuer(), cert.getIssuerRDN()) &&
            SBBufferUtils.compareContent(cert.getSerialNumber(), issuer.getSerialNumber())) {
          return I;
        }
      } else {
        if ((cert.getExtensions().getIncluded() & 2) == 2 &&
            SBBufferUtils.compareContent(issuer.getSubjectKeyIdentifier(),
                cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier())) {
          return I;
        }
      }
    }
    return -1;
  }

  /**
   * A null certificate returns -1 at once. Otherwise equality is decided by sameCertificate, not
   * by reference.
   */
  public int indexOf(TElX509Certificate cert) {
    if (!(cert != null ? true : false)) {
      return -1;
    }
    for (int I = 0, stop = count() - 1; I <= stop; I++) {
      {
        TElX509Certificate certificate = this.getCertificateAt(I).getCertificate();
        if (cert.sameCertificate(certificate)) {
          return I;
        }
      }
    }
    return -1;
  }

  @Override
  public BaseItemList createEmpty() {
    return new CertificateWrapperList();
  }

  /**
   * Throws unless the source is a CertificateWrapperList, so only certificate items are copied in.
   */
  @Override
  public void copyFrom(BaseItemList source) {
    if (!(source instanceof CertificateWrapperList)) {
      CoreUtils.throwInvalidObjectType();
    }
    super.copyFrom(source);
  }

  /**
   * Casts whatever fetch returns to CertificateWrapper.
   */
  public CertificateWrapper getCertificateAt(int index) {
    return (CertificateWrapper) fetch(index);
  }

  @Override
  public Item createItem() {
    return new CertificateWrapper();
  }

  public CertificateWrapper getEntry(int index) {
    return getCertificateAt(index);
  }
}
