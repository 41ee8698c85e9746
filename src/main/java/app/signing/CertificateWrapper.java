/*
 * Wraps a library X.509 certificate object and exposes its fields and extensions as strings, byte
 * arrays, booleans and ints. Each loading constructor creates an empty certificate object and
 * hands it to CertLoader to fill from a stream, file or buffer, with an optional password or a
 * separate key source. The no-argument constructor instead stamps a one-year validity window
 * starting now. Extension accessors test or toggle a bit in the extensions' included mask before
 * touching the matching extension object, so a getter returns an empty value when its bit is
 * clear. Multi-valued extensions travel as '|'-separated strings, and the curve and key algorithm
 * names are cached strings that the resolve methods fill lazily.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElAccessDescription;
import obnorix.Base.TElDistributionPoint;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;
import obnorix.PKI.TElX509CertificateEx;

public class CertificateWrapper extends Item {

  /**
   * Curve name cache; every constructor starts it empty, and resolveCurve fills it from EC key
   * material only while it stays empty.
   */
  protected String curve;
  protected TElX509CertificateEx certificate;
  /**
   * Starts empty so that resolveKeyAlgorithm derives the name from the certificate until
   * setKeyAlgorithm stores one.
   */
  protected String keyAlgorithm = "";


  /**
   * Builds a blank certificate rather than loading one. For example, created at 10:00 UTC on some
   * day, it is valid until 10:00 UTC on the same day one year later.
   */
  public CertificateWrapper() {
    super();
    certificate = new TElX509CertificateEx(null);
    certificate.setValidFrom(SBDateUtils.dateTimeUtcNow());
    certificate.setValidTo(SBDateUtils.dateTimeAddYears(certificate.getValidFrom(), 1));
    curve = "";
  }

  /**
   * Loads the certificate alone, passing an empty password to the loader.
   */
  public CertificateWrapper(InputStream s) {
    super();
    certificate = new TElX509CertificateEx(null);
    curve = "";
    CertLoader.loadCertificateFromStream(certificate, s, "");
  }

  /**
   * Loads the certificate and its private key from two separate streams that share one password.
   */
  public CertificateWrapper(InputStream certStream, InputStream keyStream, String password) {
    super();
    certificate = new TElX509CertificateEx(null);
    curve = "";
    CertLoader.loadCertificateAndKeyFromStream(certificate, certStream, keyStream, password);
  }

  public CertificateWrapper(InputStream s, String password) {
    super();
    certificate = new TElX509CertificateEx(null);
    curve = "";
    CertLoader.loadCertificateFromStream(certificate, s, password);
  }

  public CertificateWrapper(String path) {
    super();
    certificate = new TElX509CertificateEx(null);
    curve = "";
    CertLoader.loadCertificateFromFile(certificate, path, "");
  }

  public CertificateWrapper(String path, String password) {
    super();
    certificate = new TElX509CertificateEx(null);
    curve = "";
    CertLoader.loadCertificateFromFile(certificate, path, password);
  }

  public CertificateWrapper(String certPath, String keyPath, String password) {
    super();
    certificate = new TElX509CertificateEx(null);
    curve = "";
    CertLoader.loadCertificateAndKeyFromFile(certificate, certPath, keyPath, password);
  }

  public CertificateWrapper(byte[] b, int offset, int length) {
    super();
    certificate = new TElX509CertificateEx(null);
    curve = "";
    CertLoader.loadCertificateFromBuffer(certificate, b, offset, length, "");
  }

  public CertificateWrapper(byte[] b, int offset, int length, String password) {
    super();
    certificate = new TElX509CertificateEx(null);
    curve = "";
    CertLoader.loadCertificateFromBuffer(certificate, b, offset, length, password);
  }

  /**
   * Each buffer has its own offset and length, so certificate and key may sit in different arrays
   * or in different slices of one array.
   */
  public CertificateWrapper(byte[] b, int offset, int length, byte[] keyBuffer, int keyOffset, int keyLength, String password) {
    super();
    certificate = new TElX509CertificateEx(null);
    curve = "";
    CertLoader.loadCertificateAndKeyFromBuffer(certificate, b, offset, length, keyBuffer, keyOffset, keyLength, password);
  }

  public String getSubject() {
    return HashAlgorithms.rdnToDisplayName(certificate.getSubjectRDN());
  }

  public String getSubjectDn() {
    return certificate.getSubjectRDN().saveToDNString();
  }

  /**
   * Bit 2 of the included mask gates the subject key identifier extension; when it is clear an
   * empty array is returned instead of null.
   */
  public byte[] getSubjectKeyId() {
    return (certificate.getExtensions().getIncluded() & 2) == 2 ?
        certificate.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier() : CoreUtils.emptyBytes();
  }

  public String getNotBefore() {
    return CoreUtils.dateToString(certificate.getValidFrom());
  }

  public String getNotAfter() {
    return CoreUtils.dateToString(certificate.getValidTo());
  }

  /**
   * Reads a flag bit in the extensions mask, not the key itself; isPrivateKeyExtractable asks the
   * certificate object instead.
   */
  public boolean isExtractable() {
    return (certificate.getExtensions().getIncluded() & 0x1000000) == 0x1000000;
  }

  /**
   * Joins the subject alternative names with '|'. For example, two entries become "name0|name1".
   * The result is empty when bit 0x40 is clear or the list has no entries.
   */
  public String getSubjectAltNames() {
    String subjectNames = "";
    if ((certificate.getExtensions().getIncluded() & 0x40) == 0x40 &&
        certificate.getExtensions().getSubjectAlternativeName().getContent().getCount() > 0) {
      subjectNames = HashAlgorithms.generalNameToString(certificate.getExtensions().getSubjectAlternativeName().getContent().getName(0));
      // Starts at index 1 because entry 0 is written before the loop without a leading separator.
      for (int I = 1, stop = certificate.getExtensions().getSubjectAlternativeName().getContent().getCount() - 1; I <= stop; I++) {
        subjectNames = subjectNames + "|" +
            HashAlgorithms.generalNameToString(certificate.getExtensions().getSubjectAlternativeName().getContent().getName(I));
      }
    }
    return subjectNames;
  }

  /**
   * Returns the same codes setQualifiedStatements accepts: 1 when both EU compliance and SSCD are
   * set, 2 for compliance without SSCD, and 0 when bit 0x2000000 is clear or compliance is false.
   */
  public int getQcType() {
    if ((certificate.getExtensions().getIncluded() & 0x2000000) == 0x2000000) {
      if (certificate.getExtensions().getQualifiedStatements().getEuQcCompliance()) {
        return certificate.getExtensions().getQualifiedStatements().getEuQcSSCD() ? 1 : 2;
      }
    }
    return 0;
  }

  public TElX509CertificateEx getCertificate() {
    return certificate;
  }

  public String getKeyAlgorithm() {
    return keyAlgorithm;
  }

  public String getCurve() {
    return curve;
  }

  public void setIncludedFlags(int value) {
    HashAlgorithms.applyExtensionFlags(value, certificate.getExtensions());
  }

  /**
   * Throws unless the source is a CertificateWrapper. The certificate is rebuilt through setCertificate,
   * while curve and keyAlgorithm are copied as references.
   */
  @Override
  public void copyFrom(Item source) {

    if (!(source instanceof CertificateWrapper)) {
      CoreUtils.throwInvalidObjectType();
    }
    // Goes through setCertificate, so this wrapper gets its own new certificate object filled from
    // the source's data rather than sharing the source's instance.
    setCertificate((source instanceof CertificateWrapper ? (CertificateWrapper) source : null).getCertificate());
    curve = (source instanceof CertificateWrapper ? (CertificateWrapper) source : null).curve;
    keyAlgorithm = (source instanceof CertificateWrapper ? (CertificateWrapper) source : null).keyAlgorithm;
  }

  /**
   * An empty or null value clears bit 0x1000. Otherwise each '|' piece becomes one distribution
   * point holding a single URI name. For example, "u1|u2" yields two points, with u1 at index 0
   * and u2 at index 1.
   */
  public void setCrlDistributionPoints(String value) {
    if ((value != null ? value.length() : 0) == 0 || SBStrUtils.stringSplit(value, '|', true) == null || (SBStrUtils.stringSplit(value, '|', true) != null ? SBStrUtils.stringSplit(value, '|', true).length : 0) <= 0) {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() & ~0x1000);
    } else {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() | 0x1000);
      // The list is sized to the number of pieces before the loop fills entries by index.
      certificate.getExtensions().getCRLDistributionPoints().setCount(SBStrUtils.stringSplit(value, '|', true) != null ? SBStrUtils.stringSplit(value, '|', true).length : 0);
      {
        TElDistributionPoint point = null;
        for (int k = 0, stop = (SBStrUtils.stringSplit(value, '|', true) != null ? SBStrUtils.stringSplit(value, '|', true).length : 0) - 1; k <= stop; k++) {
          point = certificate.getExtensions().getCRLDistributionPoints().getDistributionPoint(k);
          point.setIncluded((short) 1);
          // Clearing and then adding one name guarantees that index 0 exists and is the only name
          // for this point.
          point.getName().clear();
          point.getName().add();
          point.getName().getName(0).setNameType(TSBGeneralName.gnUniformResourceIdentifier);
          point.getName().getName(0).setUniformResourceIdentifier(SBStrUtils.stringSplit(value, '|', true)[k]);
        }
      }
    }
  }

  /**
   * Defaults includeData to true for the clone step.
   */
  protected void setCertificate(TElX509Certificate value) {
    setCertificate(value, true);
  }

  /**
   * Releases the current object through CoreUtils.ignore and builds a fresh one. A source with
   * encoded bytes is cloned whole. Otherwise extensions, serial, validity and both names are
   * copied field by field; unlike the TElX509CertificateEx overload, this path does not copy the
   * preferred hash algorithm.
   */
  protected void setCertificate(TElX509Certificate value, boolean includeData) {
    if (certificate != null) {
      CoreUtils.ignore(certificate);
      certificate = null;
    }
    certificate = new TElX509CertificateEx(null);
    // A size of zero means the source has no encoded form to clone, so only its individual fields
    // can be carried over.
    if (value.getCertificateSize() > 0) {
      value.clone(certificate, includeData);
    } else {
      certificate.getExtensions().assign(value.getExtensions());
      certificate.setSerialNumber(value.getSerialNumber());
      certificate.setValidFrom(value.getValidFrom());
      certificate.setValidTo(value.getValidTo());
      certificate.getIssuerRDN().assign(value.getIssuerRDN());
      certificate.getSubjectRDN().assign(value.getSubjectRDN());
    }
  }

  protected void setCertificate(TElX509CertificateEx value) {
    setCertificate(value, true);
  }

  /**
   * Same replacement steps as the base-type overload, but the field-by-field path also copies the
   * preferred hash algorithm.
   */
  protected void setCertificate(TElX509CertificateEx value, boolean includeData) {
    if (certificate != null) {
      CoreUtils.ignore(certificate);
      certificate = null;
    }
    certificate = new TElX509CertificateEx(null);
    if (value.getCertificateSize() > 0) {
      value.clone(certificate, includeData);
    } else {
      certificate.getExtensions().assign(value.getExtensions());
      certificate.setPreferredHashAlgorithm(value.getPreferredHashAlgorithm());
      certificate.setSerialNumber(value.getSerialNumber());
      certificate.setValidFrom(value.getValidFrom());
      certificate.setValidTo(value.getValidTo());
      certificate.getIssuerRDN().assign(value.getIssuerRDN());
      certificate.getSubjectRDN().assign(value.getSubjectRDN());
    }
  }

  /**
   * Passing false only clears bit 0x100 and leaves the basic constraints CA flag untouched; isCA
   * still reports false because it checks the bit first.
   */
  public void setCA(boolean value) {
    if (value) {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() | 0x100);
      certificate.getExtensions().getBasicConstraints().setCA(true);
    } else {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() & ~0x100);
    }
  }

  public void setSerialNumber(byte[] value) {
    certificate.setSerialNumber(ByteArrays.copyOrEmpty(value));
  }

  /**
   * Copies exactly getCertificateSize bytes of the encoded certificate into a new array, so
   * callers cannot change the certificate's own buffer through the result.
   */
  public byte[] getCertificateData() {
    byte[] b = CoreUtils.resizeBytes(null, certificate.getCertificateSize());
    SBBufferUtils.sbMove(certificate.getCertificateBinary(), 0, b, 0, certificate.getCertificateSize());
    return b;
  }

  @Override
  public Item newInstance() {
    return new CertificateWrapper();
  }

  /**
   * Code 0 clears bit 0x2000000. Code 1 sets compliance and SSCD, code 2 sets compliance without
   * SSCD, and any other code raises an error without changing the mask.
   */
  public void setQualifiedStatements(int stype) {
    switch (stype) {
      case 0:
        certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() & ~0x2000000);
        break;
      case 1:
        certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() | 0x2000000);
        certificate.getExtensions().getQualifiedStatements().setEuQcCompliance(true);
        certificate.getExtensions().getQualifiedStatements().setEuQcSSCD(true);
        break;
      case 2:
        certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() | 0x2000000);
        certificate.getExtensions().getQualifiedStatements().setEuQcCompliance(true);
        certificate.getExtensions().getQualifiedStatements().setEuQcSSCD(false);
        break;
      default:
        CoreUtils.throwIntError(1048580, "Unsupported qualified statements");
        break;
    }
  }

  public void setCurve(String value) {
    curve = value;
  }

  public void setExtractable(boolean value) {
    if (value) {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() | 0x1000000);
    } else {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() & ~0x1000000);
    }
  }

  /**
   * A null or empty value clears bit 2. Otherwise the bit is set and a copy of the bytes is stored
   * as the identifier.
   */
  public void setSubjectKeyId(byte[] value) {
    if ((value != null ? value.length : 0) == 0) {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() & ~2);
    } else {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() | 2);
      certificate.getExtensions().getSubjectKeyIdentifier().setKeyIdentifier(ByteArrays.copyOrEmpty(value));
    }
  }

  public void setPreferredHashAlgorithm(String value) {
    certificate.setPreferredHashAlgorithm(HashAlgorithms.digestAlgorithmCode(value));
  }

  /**
   * The CA flag counts only when bit 0x100 is set; otherwise this returns false whatever the basic
   * constraints hold.
   */
  public boolean isCA() {
    return (certificate.getExtensions().getIncluded() & 0x100) != 0x100 ?
        false : certificate.getExtensions().getBasicConstraints().getCA();
  }

  public void setIssuer(String value) {
    certificate.getIssuerRDN().loadFromDNString(value, true);
  }

  /**
   * Bit 1 gates the authority key identifier; an empty array is returned when it is clear.
   */
  public byte[] getAuthorityKeyId() {
    return (certificate.getExtensions().getIncluded() & 1) == 1 ?
        certificate.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier() : CoreUtils.emptyBytes();
  }

  /**
   * Collects DNS, URI and IP names from every distribution point, joined with '|'. Other name
   * types and empty values are skipped, so the output can hold kinds of names that
   * setCrlDistributionPoints never writes.
   */
  public String getCrlDistributionPoints() {
    String s = "";
    if ((certificate.getExtensions().getIncluded() & 0x1000) == 0x1000) {
      {
        TElDistributionPoint point = null;
        for (int I = 0, stop = certificate.getExtensions().getCRLDistributionPoints().getCount() - 1; I <= stop; I++) {
          point = certificate.getExtensions().getCRLDistributionPoints().getDistributionPoint(I);
          String ss = "";
          {
            TElGeneralName generalName = null;
            for (int J = 0, nameStop = point.getName().getCount() - 1; J <= nameStop; J++) {
              generalName = point.getName().getName(J);
              TSBGeneralName nameType = generalName.getNameType();
              if (nameType == TSBGeneralName.gnDNSName) {
                ss = generalName.getDNSName();
              } else if (nameType == TSBGeneralName.gnUniformResourceIdentifier) {
                ss = generalName.getUniformResourceIdentifier();
              } else if (nameType == TSBGeneralName.gnIPAddress) {
                ss = generalName.getIpAddress();
              } else {
                ss = "";
              }
              if ((ss != null ? ss.length() : 0) > 0) {
                s = s + ss + "|";
              }
            }
          }
        }
      }
      // Each kept name is followed by '|', so the result is cut to one character shorter than the
      // accumulated text.
      if ((s != null ? s.length() : 0) > 0) {
        s = SBStrUtils.stringSubstring(s, 1, (s != null ? s.length() : 0) - 1);
      }
    }
    return s;
  }

  public void setKeyAlgorithm(String value) {
    keyAlgorithm = value;
  }

  /**
   * Runs only when no curve is cached and the key material is EC. It first looks up a curve name
   * from the key's curve code and, if that gives nothing, falls back to the dotted form of the
   * curve OID. The result stays cached, so later calls skip the lookup.
   */
  public String resolveCurve() {
    if ((curve != null ? curve.length() : 0) == 0 && certificate.getKeyMaterial() instanceof TElECKeyMaterial) {
      curve = HashAlgorithms.nameFromAltTableCode((certificate.getKeyMaterial() instanceof TElECKeyMaterial ? (TElECKeyMaterial) certificate.getKeyMaterial() : null).getCurve());
      if ((curve != null ? curve.length() : 0) == 0) {
        curve = SBStrUtils.oidToStr((certificate.getKeyMaterial() instanceof TElECKeyMaterial ? (TElECKeyMaterial) certificate.getKeyMaterial() : null).getCurveOID());
      }
    }
    return curve;
  }

  /**
   * Same clear-or-fill pattern as CRL points, using bit 0x2000. Every piece becomes an access
   * description with the OCSP method and a URI location.
   */
  public void setAuthorityInfoAccess(String value) {
    if ((value != null ? value.length() : 0) == 0 || SBStrUtils.stringSplit(value, '|', true) == null || (SBStrUtils.stringSplit(value, '|', true) != null ? SBStrUtils.stringSplit(value, '|', true).length : 0) <= 0) {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() & ~0x2000);
    } else {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() | 0x2000);
      certificate.getExtensions().getAuthorityInformationAccess().setCount(SBStrUtils.stringSplit(value, '|', true) != null ? SBStrUtils.stringSplit(value, '|', true).length : 0);
      {
        TElAccessDescription description = null;
        for (int k = 0, stop = (SBStrUtils.stringSplit(value, '|', true) != null ? SBStrUtils.stringSplit(value, '|', true).length : 0) - 1; k <= stop; k++) {
          description = certificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(k);
          description.setAccessMethod(SBConstants.SB_OID_ACCESS_METHOD_OCSP.Data);
          description.getAccessLocation().setNameType(TSBGeneralName.gnUniformResourceIdentifier);
          description.getAccessLocation().setUniformResourceIdentifier(SBStrUtils.stringSplit(value, '|', true)[k]);
        }
      }
    }
  }

  /**
   * Uses bit 0x10. Each '|' piece is parsed as a dotted OID string and becomes one policy
   * identifier, in input order.
   */
  public void setCertificatePolicies(String value) {
    if ((value != null ? value.length() : 0) == 0 || SBStrUtils.stringSplit(value, '|', true) == null || (SBStrUtils.stringSplit(value, '|', true) != null ? SBStrUtils.stringSplit(value, '|', true).length : 0) <= 0) {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() & ~0x10);
    } else {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() | 0x10);
      certificate.getExtensions().getCertificatePolicies().setCount(SBStrUtils.stringSplit(value, '|', true) != null ? SBStrUtils.stringSplit(value, '|', true).length : 0);
      for (int I = 0, stop = (SBStrUtils.stringSplit(value, '|', true) != null ? SBStrUtils.stringSplit(value, '|', true).length : 0) - 1; I <= stop; I++) {
        certificate.getExtensions().getCertificatePolicies().getPolicyInformation(I).setPolicyIdentifier(SBStrUtils.strToOID(SBStrUtils.stringSplit(value, '|', true)[I]));
      }
    }
  }

  public byte[] getSha1Thumbprint() {
    return SBBufferUtils.digestToByteArray160(certificate.getHashSHA1());
  }

  public void setSubject(String value) {
    certificate.getSubjectRDN().loadFromDNString(value, true);
  }

  public byte[] getKeyHash() {
    return SBBufferUtils.digestToByteArray160(certificate.getKeyHashSHA1());
  }

  public String getNoPassword() {
    return "";
  }

  public void setNotBefore(String value) {
    certificate.setValidFrom(CoreUtils.parseDate(value));
  }

  public String getPreferredHashAlgorithm() {
    return HashAlgorithms.hashAlgorithmName(certificate.getPreferredHashAlgorithm());
  }

  public void setNotAfter(String value) {
    certificate.setValidTo(CoreUtils.parseDate(value));
  }

  public String getIssuer() {
    return HashAlgorithms.rdnToDisplayName(certificate.getIssuerRDN());
  }

  /**
   * Rebuilds the names from scratch. If one piece fails to parse, bit 0x40 is cleared and an error
   * is raised, and the names already added stay in the content list.
   */
  public void setSubjectAltNames(String value) {
    if ((value != null ? value.length() : 0) == 0 || SBStrUtils.stringSplit(value, '|', true) == null || (SBStrUtils.stringSplit(value, '|', true) != null ? SBStrUtils.stringSplit(value, '|', true).length : 0) <= 0) {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() & ~0x40);
    } else {
      certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() | 0x40);
      certificate.getExtensions().getSubjectAlternativeName().getContent().clear();
      for (int I = 0, stop = (SBStrUtils.stringSplit(value, '|', true) != null ? SBStrUtils.stringSplit(value, '|', true).length : 0) - 1; I <= stop; I++) {
        {
          int k = certificate.getExtensions().getSubjectAlternativeName().getContent().add();
          try {
            HashAlgorithms.setGeneralNameFromString(certificate.getExtensions().getSubjectAlternativeName().getContent().getName(k), SBStrUtils.stringSplit(value, '|', true)[I]);
          } catch (Throwable E) {
            certificate.getExtensions().setIncluded(certificate.getExtensions().getIncluded() & ~0x40);
            CoreUtils.throwIntError(1048577, "Invalid extension value");
          }
        }
      }
    }
  }

  public String getIssuerDn() {
    return certificate.getIssuerRDN().saveToDNString();
  }

  /**
   * Derives the name from the public key algorithm code only while the cache is empty, then keeps
   * it for later calls.
   */
  public String resolveKeyAlgorithm() {
    if ((keyAlgorithm != null ? keyAlgorithm.length() : 0) == 0) {
      keyAlgorithm = HashAlgorithms.nameFromTableCode(certificate.getPublicKeyAlgorithm());
    }
    return keyAlgorithm;
  }

  public int getPublicKeySize() {
    return certificate.getPublicKeySize();
  }

  public int getKeyUsage() {
    return HashAlgorithms.extensionsToFlags(certificate.getExtensions());
  }

  public boolean isKeyValid() {
    return certificate.isKeyValid();
  }

  /**
   * Gathers only the access descriptions whose method bytes equal the OCSP OID. For each one it
   * takes a DNS, URI or IP location, skips empty ones, and joins the rest with '|'.
   */
  public String getOcspUrls() {
    String s = "";
    if ((certificate.getExtensions().getIncluded() & 0x2000) == 0x2000) {
      for (int I = 0, stop = certificate.getExtensions().getAuthorityInformationAccess().getCount() - 1; I <= stop; I++) {
        if (SBBufferUtils.compareContent(certificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(I).getAccessMethod(), SBConstants.SB_OID_ACCESS_METHOD_OCSP.Data)) {
          String ss = "";
          if (certificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(I).getAccessLocation().getNameType() == TSBGeneralName.gnDNSName) {
            ss = certificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(I).getAccessLocation().getDNSName();
          } else if (certificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(I).getAccessLocation().getNameType() == TSBGeneralName.gnUniformResourceIdentifier) {
            ss = certificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(I).getAccessLocation().getUniformResourceIdentifier();
          } else if (certificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(I).getAccessLocation().getNameType() == TSBGeneralName.gnIPAddress) {
            ss = certificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(I).getAccessLocation().getIpAddress();
          } else {
            ss = "";
          }
          if ((ss != null ? ss.length() : 0) > 0) {
            s = s + ss + "|";
          }
        }
      }
      // Trimmed the same way as the CRL list: one character shorter than the accumulated text.
      if ((s != null ? s.length() : 0) > 0) {
        s = SBStrUtils.stringSubstring(s, 1, (s != null ? s.length() : 0) - 1);
      }
    }
    return s;
  }

  public int getReserved() {
    return 0;
  }

  /**
   * Starts from null so the first OID string is assigned, not appended. Later null conversions are
   * skipped, but a '|' is still added for them. For example, two policies accumulate to "1.2|3.4|"
   * before the cut below.
   */
  public String getCertificatePolicies() {
    String s;
    if ((certificate.getExtensions().getIncluded() & 0x10) == 0x10) {
      s = null;
      for (int I = 0, stop = certificate.getExtensions().getCertificatePolicies().getCount() - 1; I <= stop; I++) {
        {
          String privateLocalName = SBStrUtils.oidToStr(certificate.getExtensions().getCertificatePolicies().getPolicyInformation(I).getPolicyIdentifier());
          if (s == null) {
            s = privateLocalName;
          } else if (privateLocalName != null) {
            s = s + privateLocalName;
          }
          if (s == null) {
            s = "|";
          } else {
            s = s + "|";
          }
        }
      }
      if ((s != null ? s.length() : 0) > 0) {
        s = SBStrUtils.stringSubstring(s, 1, (s != null ? s.length() : 0) - 1);
      }
    } else {
      s = "";
    }
    return s;
  }

  /**
   * Saves the key with an empty password and format code 1.
   */
  public byte[] getPrivateKey() {
    return certificate.saveKeyToBuffer("", 1);
  }

  public byte[] getPublicKeyBlob() {
    return certificate.getPublicKeyBlob();
  }

  public boolean hasPrivateKey() {
    return certificate.getPrivateKeyExists();
  }

  public boolean isPrivateKeyExtractable() {
    return certificate.getPrivateKeyExtractable();
  }

  public boolean isSelfSigned() {
    return certificate.getSelfSigned();
  }

  public byte[] getSerialNumber() {
    return certificate.getSerialNumber();
  }

  public String getSignatureAlgorithm() {
    return HashAlgorithms.nameFromTableCode(certificate.getSignatureAlgorithm());
  }
}
