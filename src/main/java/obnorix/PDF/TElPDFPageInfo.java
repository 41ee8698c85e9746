/*
 * Record of one page's geometry: width, height, rotation, crop and media box corners as lower-left
 * and upper-right x and y, a user unit, and the page dictionary. The fields are package-private,
 * so only code in obnorix.PDF fills them, and outside callers read them through the getters. The
 * constructor zeroes every number except the user unit, which starts at 1.0.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

public class TElPDFPageInfo extends TObject
{
  int FWidth;
  
  int FHeight;
  
  int FRotate;
  
  double FCropLLX;
  
  double FCropLLY;
  
  double FCropURX;
  
  double FCropURY;
  
  double FMediaLLX;
  
  double FMediaLLY;
  
  double FMediaURX;
  
  double FMediaURY;
  
  double FUserUnit;
  
  TElPDFDictionary FPageObj;
  
  public void Destroy() {
    // Only the reference is dropped; the dictionary itself is not destroyed here.
    FPageObj = null;
    super.Destroy();
  }
  
  public TElPDFPageInfo() {
    super();
    FWidth = 0;
    FHeight = 0;
    FRotate = 0;
    FCropLLX = 0.0;
    FCropLLY = 0.0;
    FCropURX = 0.0;
    FCropURY = 0.0;
    FMediaLLX = 0.0;
    FMediaLLY = 0.0;
    FMediaURX = 0.0;
    FMediaURY = 0.0;
    FUserUnit = 1.0;
    FPageObj = null;
  }
  
  public static void fpc_init_typed_consts_helper() {}
  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * True only when all four crop coordinates are exactly 0.0, the state the constructor leaves.
   * Any nonzero coordinate counts as a set box, even a degenerate one such as (5,5,5,5).
   */
  public final boolean cropBoxEmpty() {
    return 0.0 == FCropLLX && 0.0 == FCropLLY && 0.0 == FCropURX && 0.0 == FCropURY;
  }
  
  public double getCropLLX() {
    return FCropLLX;
  }
  
  public double getCropLLY() {
    return FCropLLY;
  }
  
  public double getCropURX() {
    return FCropURX;
  }
  
  public double getCropURY() {
    return FCropURY;
  }
  
  public int getHeight() {
    return FHeight;
  }
  
  public double getMediaLLX() {
    return FMediaLLX;
  }
  
  public double getMediaLLY() {
    return FMediaLLY;
  }
  
  public double getMediaURX() {
    return FMediaURX;
  }
  
  public double getMediaURY() {
    return FMediaURY;
  }
  
  public TElPDFDictionary getPageObject() {
    return FPageObj;
  }
  
  public int getRotate() {
    return FRotate;
  }
  
  public double getUserUnit() {
    return FUserUnit;
  }
  
  public int getWidth() {
    return FWidth;
  }
  
}
