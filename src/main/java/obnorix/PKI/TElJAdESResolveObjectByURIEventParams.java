/*
 * Carries the data for a resolve-by-URI callback: the bytes and a b64 flag.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElJAdESResolveObjectByURIEventParams extends TObject 
{
  public byte[] Data;
  public boolean b64;
  
  public TElJAdESResolveObjectByURIEventParams()
  {
	  super();
  }
}
