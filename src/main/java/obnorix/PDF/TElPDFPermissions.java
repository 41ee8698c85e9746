/*
 * Holds eight permission flags and converts them to and from a permission integer for a given
 * revision. Revision 2 packs them into four bits, each bit driving two flags. Revision 3 and above
 * gives each flag its own bit, unless epub selects a separate set of wider masks. For a revision
 * below 2, load changes nothing and save returns 0xc0. The constructor starts with every flag off.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

public class TElPDFPermissions extends TObject
{
  boolean FAnnotations;
  
  boolean FAssemble;
  
  boolean FExtract;
  
  boolean FExtractAcc;
  
  boolean FFillInForms;
  
  boolean FHighQualityPrint;
  
  boolean FLowQualityPrint;
  
  boolean FModify;
  
  public TElPDFPermissions() {
    super();
    disableAll();
  }
  
  /**
   * In revision 2, bit 8 sets modify and assemble, 16 sets both extract flags, 32 sets annotations
   * and form filling, and 4 sets both print flags. For example, aCMD 44 (32+8+4) turns on all but
   * the two extract flags.
   */
  public void load(int aCMD, int aRev, boolean epub) {
    if (aRev == 2) {
      {
        setModify((aCMD & 8) == 8);
        setExtract((aCMD & 16) == 16);
        setAnnotations((aCMD & 32) == 32);
        setFillInForms(getAnnotations());
        setExtractAcc(getExtract());
        setAssemble(getModify());
        setLowQualityPrint((aCMD & 4) == 4);
        setHighQualityPrint(getLowQualityPrint());
      }
    }
    else if (aRev >= 3) {
      
      if (!epub) {
        setModify((aCMD & 8) == 8);
        setExtract((aCMD & 16) == 16);
        setAnnotations((aCMD & 32) == 32);
        setFillInForms((aCMD & 256) == 256);
        setExtractAcc((aCMD & 512) == 512);
        setAssemble((aCMD & 1024) == 1024);
        setLowQualityPrint((aCMD & 4) == 4);
        setHighQualityPrint((aCMD & 2048) == 2048);
      }
      else {
        // 536936448 covers bits 16 and 29; modify and annotations are set only when both bits are
        // present.
        int  mask = aCMD & 536936448;
        setModify(mask == 536936448);
        setAnnotations(mask == 536936448);
        // XOR with the sign bit turns the masked value v into MIN+v, which exceeds MIN exactly
        // when v is nonzero. So this is a plain bit test: aCMD 65536 sets form filling, while 0
        // clears it.
        setFillInForms((aCMD & 65536 ^ -2147483648) > -2147483648);
        setExtract((aCMD & 268435456 ^ -2147483648) > -2147483648);
        setExtractAcc((aCMD & 131072 ^ -2147483648) > -2147483648);
        setAssemble((aCMD & 262144 ^ -2147483648) > -2147483648);
        setLowQualityPrint((aCMD & 67108864 ^ -2147483648) > -2147483648);
        // High-quality printing needs both bit 26 and bit 19 (67108864 + 524288).
        setHighQualityPrint((aCMD & 67633152) == 67633152);
      }
    }
  }
  
  /**
   * Result starts from 0xc0 (bits 6 and 7), which is also what a revision below 2 returns.
   */
  public int save(int aRev, boolean epub) {
    int Result = 0xc0;
    if (aRev == 2) {
      {
        Result = 0xc8;
        if (!getModify() && !getAssemble()) {
          // 65472 is 0xFFC0, clearing bits 0 to 5 and so removing the 8 added above. With every
          // flag off, revision 2 yields 192.
          Result = Result & 65472;
        }
        if (getExtract() || getExtractAcc()) {
          // Either extract flag sets the shared bit, so load then turns both on. With every flag
          // on, revision 2 yields 0xc8|16|32|4 = 252.
          Result = Result | 16;
        }
        if (getAnnotations() || getFillInForms()) {
          Result = Result | 32;
        }
        if (!getLowQualityPrint() && !getHighQualityPrint()) {
          // 65531 clears bit 2.
          Result = Result & 65531;
        }
        else {
          Result = Result | 4;
        }
      }
    }
    else if (aRev >= 3) {
      
      if (!epub) {
        Result = 0xc8;
        if (!getModify()) {
          Result = Result & 65472;
        }
        if (getExtract()) {
          Result = Result | 16;
        }
        if (getAnnotations()) {
          Result = Result | 32;
        }
        if (getFillInForms()) {
          Result = Result | 256;
        }
        if (getExtractAcc()) {
          Result = Result | 512;
        }
        if (getAssemble()) {
          Result = Result | 1024;
        }
        if (getLowQualityPrint()) {
          Result = Result | 4;
        }
        if (getHighQualityPrint()) {
          Result = Result | 2048;
        }
        // Sets bits 12 to 31, so the result is always negative. With every flag off it is
        // -4096|192 = -3904.
        Result = Result | -4096;
      }
      else {
        if (!getModify()) {
          // 16777408 is 0x10000C0: bit 24 plus the 0xc0 base.
          Result = 16777408;
        }
        else {
          // Equals 16777408 plus 536936448, the same two-bit mask that load reads back as both
          // modify and annotations.
          Result = 553713856;
        }
        if (getExtract()) {
          Result = Result | 268435456;
        }
        if (getAnnotations()) {
          Result = Result | 536936448;
        }
        if (getFillInForms()) {
          Result = Result | 65536;
        }
        if (getExtractAcc()) {
          Result = Result | 131072;
        }
        if (getAssemble()) {
          Result = Result | 262144;
        }
        if (getLowQualityPrint()) {
          Result = Result | 67108864;
        }
        if (getHighQualityPrint()) {
          // 67633152 includes bit 26, which load tests for low-quality printing, so this value
          // reads back with both print flags on.
          Result = Result | 67633152;
        }
      }
    }
    return Result;
  }
  
  public final void disableAll() {
    switchAll(false);
  }
  
  public final void enableAll() {
    switchAll(true);
  }
  
  public static void fpc_init_typed_consts_helper() {}
  static {
    fpc_init_typed_consts_helper();
  }
  
  public boolean getAnnotations() {
    return FAnnotations;
  }
  
  public boolean getAssemble() {
    return FAssemble;
  }
  
  public boolean getExtract() {
    return FExtract;
  }
  
  public boolean getExtractAcc() {
    return FExtractAcc;
  }
  
  public boolean getFillInForms() {
    return FFillInForms;
  }
  
  public boolean getHighQualityPrint() {
    return FHighQualityPrint;
  }
  
  public boolean getLowQualityPrint() {
    return FLowQualityPrint;
  }
  
  public boolean getModify() {
    return FModify;
  }

  public void setAnnotations(boolean Value) {
    FAnnotations = Value;
  }
  
  public void setAssemble(boolean Value) {
    FAssemble = Value;
  }
  
  public void setExtract(boolean Value) {
    FExtract = Value;
  }
  
  public void setExtractAcc(boolean Value) {
    FExtractAcc = Value;
  }
  
  public void setFillInForms(boolean Value) {
    FFillInForms = Value;
  }
  
  public void setHighQualityPrint(boolean Value) {
    FHighQualityPrint = Value;
  }
  
  public void setLowQualityPrint(boolean Value) {
    FLowQualityPrint = Value;
  }
  
  public void setModify(boolean Value) {
    FModify = Value;
  }
  
  /**
   * Sets all eight flags together, used by disableAll and enableAll.
   */
  final void switchAll(boolean aState) {
    FModify = aState;
    FExtract = aState;
    FAnnotations = aState;
    FFillInForms = aState;
    FExtractAcc = aState;
    FAssemble = aState;
    FLowQualityPrint = aState;
    FHighQualityPrint = aState;
  }
  
}
