/*
 * Holds the state of one session as public fields. cleanup releases the session ID and master-key
 * arrays through SBUtils and drops the session-info reference; it leaves Version, StartTime,
 * AuthDone and FreeOnRelease unchanged.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TSBSessionContext extends TObject {

  public int Version;
  public int StartTime;
  public byte [] SessionID;
  public byte [] MasterKey;
  public boolean AuthDone;
  public TObject SessionInfo;
  public boolean FreeOnRelease;

  /**
   * Each byte array goes into a one-element holder so that releaseArray can replace the slot; the
   * field is then read back from the holder.
   */
  public final void cleanup() {
    {
      byte[][] varName = new byte[1][];
      // The slot is initialised first and then overwritten with the field's current array.
      system.fpc_initialize_array_dynarr(varName, 0);
      varName[0] = SessionID;
      // Whatever releaseArray leaves in the slot becomes the new SessionID.
      SBUtils.releaseArray(varName); SessionID = varName[0];
    }
    {
      byte[][] varName = new byte[1][];
      system.fpc_initialize_array_dynarr(varName, 0);
      varName[0] = MasterKey;
      SBUtils.releaseArray(varName); MasterKey = varName[0];
    }
    // Only the reference is cleared; the object itself is not released here.
    SessionInfo = null;
    
  }


  public TSBSessionContext() {
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
