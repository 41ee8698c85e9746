package obnorix;

import app.signing.PageBoxInfo;

/**
*  PDFPage stores information about a page in a PDF document.
*/
public class PDFPage implements Cloneable {

  /**
   * All getters read through to this native object.
   */
  private PageBoxInfo nativePage = null;

  /**
    * The X coordinate of the Bottom-Left corner of the Crop Box.
    */
  public int getCropLLX() {
    // Crop and Media Box coordinates are returned as ints, exactly as the native object reports
    // them.
    return nativePage.getCropLeft();
  }

  /**
    * The Y coordinate of the Bottom-Left corner of the Crop Box.
    */
  public int getCropLLY() {
    return nativePage.getCropBottom();
  }

  /**
    * The X coordinate of the Top-Right corner of the Crop Box.
    */
  public int getCropURX() {
    return nativePage.getCropRight();
  }

  /**
    * The Y coordinate of the Top-Right corner of the Crop Box.
    */
  public int getCropURY() {
    return nativePage.getCropTop();
  }

  /**
    * Defines the height of the page.
    */
  public int getHeight() {
    return nativePage.getHeight();
  }

  /**
    * The X coordinate of the Bottom-Left corner of the Media Box.
    */
  public int getMediaLLX() {
    return nativePage.getMediaLeft();
  }

  /**
    * The Y coordinate of the Bottom-Left corner of the Media Box.
    */
  public int getMediaLLY() {
    return nativePage.getMediaBottom();
  }

  /**
    * The X coordinate of the Top-Right corner of the Media Box.
    */
  public int getMediaURX() {
    return nativePage.getMediaRight();
  }

  /**
    * The Y coordinate of the Top-Right corner of the Media Box.
    */
  public int getMediaURY() {
    return nativePage.getMediaTop();
  }

  /**
    * The rotation of the page.
    */
  public int getRotate() {
    return nativePage.getRotation();
  }

  /**
    * Defines the width of the page.
    */
  public int getWidth() {
    return nativePage.getWidth();
  }

  /**
    * Creates a copy of the PDFPage class instance.
    */
  public Object clone() throws CloneNotSupportedException {
    // Clones the native object, so the copy shares no state with this instance.
    return new PDFPage((PageBoxInfo) nativePage.clone());
  }

  /**
    * Creates a new instance of PDFPage.
    */
  public PDFPage() {
    nativePage = new PageBoxInfo();
  }

  /**
   * Wraps the given native object without copying it, so both sides see the same data.
   */
  PDFPage(PageBoxInfo nativePage) {
    this.nativePage = nativePage;
  }

  PageBoxInfo getNativePage() {
    return nativePage;
  }
}
