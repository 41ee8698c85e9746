package obnorix.DC;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomTSPClient;

//  CMS TSP Client event parameters
public  class TSBDCCMSTSPClientNeededEventParams extends TObject
{
  /**
   * Runs the typed-constant helper once, when the class is loaded; the helper currently does
   * nothing.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  //  Specifies the ID of the TSA provider which shall process the current timestamping request.
  //  Input
  public byte[] TSPServiceID;

  //  When the event fires, you are supposed to initialize this reference with an TSP Client
  //  which can handle the request identified by TSPServiceID.
  //  Output
  public TElCustomTSPClient TSPClient;

  //  Specifies if the request should be sent.
  //  Output
  public boolean Success;
}
