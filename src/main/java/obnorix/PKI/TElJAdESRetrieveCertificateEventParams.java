/*
 * Carries a certificate for a retrieval callback together with a ReleaseObj flag.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;

public class TElJAdESRetrieveCertificateEventParams extends TObject
{
  public TElX509Certificate Certificate;
  public boolean ReleaseObj;

  public TElJAdESRetrieveCertificateEventParams()
  {
    super();
  }

}
