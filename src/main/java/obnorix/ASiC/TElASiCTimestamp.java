/*
 * Timestamp signature in an ASiC container, holding a TSP client given at construction and the TSP
 * info set later. Its only validation elements are the certificates in that TSP info.
 */
package obnorix.ASiC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponseStorage;

public class TElASiCTimestamp extends TElASiCSignature
{
  static { fpc_init_typed_consts_helper(); }

  protected TElClientTSPInfo FTSPInfo;
  protected TElCustomTSPClient FTSPClient;
  
  public TElASiCTimestamp()
  {
    this(null);
  }

  public TElASiCTimestamp(TElCustomTSPClient tspClient)
  {
    super();

    FTSPClient = tspClient;
    FSignatureType = TSBASiCSignatureType.astTimestamp;
  }

  public void Destroy()
  {
    // The client is only released, not freed, while the TSP info is freed when present.
    FTSPClient = null;
    if (FTSPInfo != null)
    {
      Object[] tspInfoRef = {FTSPInfo};
      SBUtils.freeAndNil(tspInfoRef);
      FTSPInfo = (TElClientTSPInfo) tspInfoRef[0];
    }

    super.Destroy();
  }
  
  public void extractAllValidationElements(TElCustomCertStorage certStorage, TElMemoryCRLStorage crlStorage, 
    TElOCSPResponseStorage ocspStorage)
  {
    // Without TSP info nothing is exported; the CRL and OCSP storages are never touched.
    if (FTSPInfo != null)
      FTSPInfo.getCertificates().exportTo(certStorage);
  }

    public TElCustomTSPClient getTSPClient() { return FTSPClient; }

    public TElClientTSPInfo getTSPInfo() {  return FTSPInfo; }

    public void setTSPInfo( TElClientTSPInfo value ) {  FTSPInfo = value; }

    public static void fpc_init_typed_consts_helper(){}
}
