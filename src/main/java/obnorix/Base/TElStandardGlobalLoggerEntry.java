/*
 * Holds one log line with its level and category. The three-argument constructor also records the
 * calling thread's ID, a tick count and the UTC time.
 */
package obnorix.Base;

import java.util.Date;

class TElStandardGlobalLoggerEntry extends TSBBaseObject {
  protected String FLine;
  protected String FSource;
  protected long FThreadID;
  protected int FTick;
  protected Date FTime;
  protected TSBGlobalLoggerLevel FLevel;

  @Override
  public void Destroy() {
    FSource = "";
    FLine = "";
    super.Destroy();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TElStandardGlobalLoggerEntry() {
    super();
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public TElStandardGlobalLoggerEntry(TSBGlobalLoggerLevel aLevel, String aCategory, String aLine) {
    super();
    FLevel = aLevel;
    FSource = aCategory;
    FLine = aLine;
    // The mask reads the ID as unsigned 32-bit, so an ID of -1 is stored as 4294967295.
    FThreadID = ((long) (SBUtils.getCurrentThreadID()) & 0xFFFFFFFFL);
    // The tick count is cut down to int, so large values wrap.
    FTick = (int) SBDateUtils.getTickCount();
    FTime = SBDateUtils.utcNow();
  }
}
