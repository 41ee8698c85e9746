/*
 * Carries a CRL for a retrieval callback, with a ReleaseObj flag beside it.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElAbstractCRL;

public class TElJAdESRetrieveCRLEventParams extends TObject 
{
  public TElAbstractCRL CRL;
  public boolean ReleaseObj;
  
 public TElJAdESRetrieveCRLEventParams()
 {
	  super();
 }
}
