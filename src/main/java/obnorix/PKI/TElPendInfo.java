/*
 * Holds a pending token byte array and a time. setPendToken copies the token, getPendToken returns
 * the stored array itself, and Destroy releases it.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
 * This class represents the PendInfo element: a pending token and its time.
 */
public class TElPendInfo extends TObject {
  protected byte[] FPendToken;

  protected Date FPendTime;

  @Override
  public void Destroy() {
    {
      final byte[][] tokenRef = new byte[1][];
      system.fpc_initialize_array_dynarr(tokenRef, 0);
      tokenRef[0] = FPendToken;
      SBUtils.releaseArray(tokenRef);
      FPendToken = tokenRef[0];
    }
    super.Destroy();
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Stores a clone, so later changes to the caller's array do not reach this object.
   */
  public final void setPendToken(byte[] value) {
    FPendToken = SBBufferUtils.cloneArray(value);
  }

  public final Date getPendTime() {
    return FPendTime;
  }

  public final byte[] getPendToken() {
    return FPendToken;
  }

  /**
   * Unlike the token, the Date is stored by reference, so mutating it afterwards changes the
   * stored time.
   */
  public final void setPendTime(Date value) {
    FPendTime = value;
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
