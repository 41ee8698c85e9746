/*
 * A record of a lookup, a CA list, an int search result and an owner validator; SearchResult and
 * hiddenSearchResult are stored independently.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class CertValidatorScope548 extends FpcBaseRecordType {
  public int hiddenSearchResult;
  public TElCertificateLookup Lookup;
  public TElX509CACertificateList Res;
  public int SearchResult;
  public TElX509CertificateValidator owner;

  public CertValidatorScope548() {
    super();
  }

}
