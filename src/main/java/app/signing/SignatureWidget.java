/*
 * Exposes the widget settings of a PDF signature as plain strings, int codes and bit flags instead
 * of library enums, so they can be copied, stored as text or chosen by number. Most accessors read
 * and write straight through signature.getWidgetProps(), so signature must be assigned before they
 * are used. Label, notes, anchor, background position and the two offsets are held in this
 * object's own fields. copyFrom replays each getter of another widget into the matching setter, in
 * an order that lets later calls settle state changed by earlier ones. setBackgroundData also
 * notifies the registered observers with this widget.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.PDF.TElPDFImage;
import obnorix.PDF.TElPDFSignature;
import obnorix.PDF.TElPDFSignatureWidgetProps;
import obnorix.PDF.TSBPDFImageType;
import obnorix.PDF.TSBPDFWidgetBackgroundPosition;
import obnorix.PDF.TSBPDFWidgetBackgroundStyle;
import obnorix.PDF.TSBPDFWidgetPositionAnchor;

public class SignatureWidget extends Item {

  /**
   * Stays null until addObserver receives its first non-null sink; setBackgroundData walks this
   * list in insertion order.
   */
  public ArrayList<ObjectSink> observers;

  // Internal objects
  public TElPDFSignature signature = null;

  // Value holders
  public String label = "";
  public String notes = "";
  /**
   * Held only in this field; setAnchor and getAnchorCode translate between it and int codes 0 to
   * 5.
   */
  public TSBPDFWidgetPositionAnchor anchor = TSBPDFWidgetPositionAnchor.ppaDefault;
  /**
   * Either pbpCenter or pbpCustom as set by setBackgroundPosition; when custom, the position is
   * the pair offsetX, offsetY.
   */
  public TSBPDFWidgetBackgroundPosition backgroundPosition = TSBPDFWidgetBackgroundPosition.pbpCenter;
  /**
   * Filled by setBackgroundPosition from the first part of the position text, or 0 when that part
   * does not parse; copyFrom also assigns it directly.
   */
  public double offsetX = 0;
  public double offsetY = 0;

  /**
   * This and the following pass-through getters dereference signature, so they throw a
   * NullPointerException while signature is still null.
   */
  public String getDateCaptionFormat() {
    return signature.getWidgetProps().getDateCaptionFormat();
  }

  public byte[] getCustomAppearance() {
    return signature.getWidgetProps().getCustomAppearance();
  }

  public boolean getHideDefaultText() {
    return signature.getWidgetProps().getHideDefaultText();
  }

  public boolean getCompressWidgetData() {
    return signature.getWidgetProps().getCompressWidgetData();
  }

  public String getCustomBackgroundContentStream() {
    return signature.getWidgetProps().getCustomBackgroundContentStream();
  }

  public boolean getShowVisualStatus() {
    return signature.getWidgetProps().getShowVisualStatus();
  }

  public String getCustomVisualStatusMatrix() {
    return signature.getWidgetProps().getCustomVisualStatusMatrix();
  }

  public boolean getIgnoreExistingAppearance() {
    return signature.getWidgetProps().getIgnoreExistingAppearance();
  }

  public String getLabel() {
    return label;
  }

  public String getNotes() {
    return notes;
  }

  public boolean getLocked() {
    return signature.getWidgetProps().getLocked();
  }

  public boolean getLockedContents() {
    return signature.getWidgetProps().getLockedContents();
  }

  /**
   * Unlike the other accessors, it does nothing when signature is null instead of throwing.
   */
  public void reset() {
    if (signature != null) {
      signature.getWidgetProps().reset();
    }
  }

  /**
   * Bit 0 maps to NoRotate, bit 1 to NoView, bit 2 to NoZoom, bit 3 to Print, bit 4 to ReadOnly
   * and bit 5 to ToggleNoView; higher bits are ignored. Every property is assigned, so a clear bit
   * turns its property off, and flags 9 (binary 1001) leaves only NoRotate and Print on.
   */
  public void setFlags(int flags) {
    signature.getWidgetProps().setNoRotate((flags & 1) == 1);
    signature.getWidgetProps().setNoView((flags & (1 << 1)) == (1 << 1));
    signature.getWidgetProps().setNoZoom((flags & (1 << 2)) == (1 << 2));
    signature.getWidgetProps().setPrint((flags & (1 << 3)) == (1 << 3));
    signature.getWidgetProps().setReadOnly((flags & (1 << 4)) == (1 << 4));
    signature.getWidgetProps().setToggleNoView((flags & (1 << 5)) == (1 << 5));
  }

  @Override
  public void copyFrom(Item source) {
    // Only another SignatureWidget is accepted; any other Item goes to
    // CoreUtils.throwInvalidObjectType.
    if (!(source instanceof SignatureWidget))
      CoreUtils.throwInvalidObjectType();

    setInvisible(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getInvisible());
    setAlgorithmInfo(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getAlgorithmInfo());
    setHeader(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getHeader());
    setFlags(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getFlags());
    setShowTimestamp(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getShowTimestamp());
    setSignerInfo(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getSignerInfo());
    setTitleFontSize(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getTitleFontSize());
    setTimestampFontSize(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getTimestampFontSize());
    setSectionTitleFontSize(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getSectionTitleFontSize());
    setSectionTextFontSize(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getSectionTextFontSize());
    setBackgroundImageType(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getBackgroundImageType());
    // setBackgroundData may switch the background style between default and custom, so the style
    // code copied three lines later is what finally applies.
    setBackgroundData(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getBackgroundData());
    setBackgroundWidth(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getBackgroundWidth());
    setBackgroundHeight(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getBackgroundHeight());
    setBackgroundStyleCode(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getBackgroundStyleCode());
    // New mask data can force the mask type to pitMask, so the inverted state is applied right
    // after it to restore the source's exact type.
    setMaskImageData(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getMaskImageData());
    setMaskInverted(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).isMaskInverted());
    // Each stretch setter recomputes auto-stretch from both values, so after the second call the
    // result reflects the source's full pair.
    setStretchXText(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getStretchXText());
    setStretchYText(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getStretchYText());
    setRotate(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getRotate());
    setSignerCaption(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getSignerCaption());
    setAlgorithmCaption(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getAlgorithmCaption());
    setDateCaptionFormat(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getDateCaptionFormat());
    setCustomAppearance(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getCustomAppearance());
    setHideDefaultText(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getHideDefaultText());
    setCompressWidgetData(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getCompressWidgetData());
    setCustomBackgroundContentStream(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getCustomBackgroundContentStream());
    setShowVisualStatus(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getShowVisualStatus());
    setCustomVisualStatusMatrix(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getCustomVisualStatusMatrix());
    setIgnoreExistingAppearance(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getIgnoreExistingAppearance());
    setLabel(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getLabel());
    setNotes(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getNotes());
    setLocked(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getLocked());
    setLockedContents(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getLockedContents());
    // The offsets are copied before setBackgroundPosition: for "center" the setter returns early
    // and keeps these values, while for custom text it parses the same "x y" pair back into them.
    offsetX = ((source instanceof SignatureWidget) ? (SignatureWidget)source : null).offsetX;
    offsetY = ((source instanceof SignatureWidget) ? (SignatureWidget)source : null).offsetY;
    setAnchor(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getAnchorCode());
    setBackgroundPosition(((source instanceof SignatureWidget) ? (SignatureWidget)source : null).getBackgroundPositionText());
  }

  /**
   * Null sinks are ignored; the same sink added twice is kept twice and is notified twice.
   */
  public void addObserver(ObjectSink value)
  {
    if (value == null) {
      return;
    }
    if (observers == null) {
      observers = new ArrayList<ObjectSink>();
    }
    observers.add(value);
  }

  public void setAlgorithmInfo(String value) {
    signature.getWidgetProps().setAlgorithmInfo(value);
  }

  public void setInvisible(boolean value) {
    signature.setInvisible(value);
  }

  /**
   * Non-empty data sets the mask type to pitMask unless it is already pitMask or pitMaskInverted,
   * so an inverted setting survives new data; null or empty data leaves the type unchanged.
   */
  public void setMaskImageData(byte[] value) {
    signature.getWidgetProps().getBackground().getMaskImage().setData(SBBufferUtils.cloneArray(value));
    if (((value != null) ? value.length : 0) > 0) {
      if (signature.getWidgetProps().getBackground().getMaskImage().getImageType() != TSBPDFImageType.pitMaskInverted) {
        if (signature.getWidgetProps().getBackground().getMaskImage().getImageType() != TSBPDFImageType.pitMask) {
          signature.getWidgetProps().getBackground().getMaskImage().setImageType(TSBPDFImageType.pitMask);
        }
      }
    }
  }

  @Override
  public Item newInstance()
  {
    return new SignatureWidget();
  }

  /**
   * Codes are 0 for JPEG 2000, 1 for JPEG and 2 for Custom; any other code is passed to
   * CoreUtils.throwIntError.
   */
  public void setBackgroundImageType(int value) {
    switch (value)
    {
      case 0: // Jpeg2000
          signature.getWidgetProps().getBackground().setImageType(TSBPDFImageType.pitJPEG2000);
        break ;
      case 1: // Jpeg
          signature.getWidgetProps().getBackground().setImageType(TSBPDFImageType.pitJPEG);
        break ;
      case 2: // Custom
          signature.getWidgetProps().getBackground().setImageType(TSBPDFImageType.pitCustom);
        break ;
      default:
          CoreUtils.throwIntError(1048580, "Unsupported background image type");
        break;
    }
  }

  public void setHeader(String value) {
    signature.getWidgetProps().setHeader(value);
  }

  public void setShowTimestamp(boolean value) {
    signature.getWidgetProps().setShowTimestamp(value);
  }

  /**
   * Keeps the background style in line with the data: non-empty data under pbsDefault becomes
   * pbsCustom, and null or empty data under pbsCustom falls back to pbsDefault. pbsNoBackground is
   * never changed here.
   */
  public void setBackgroundData(byte[] value) {
    signature.getWidgetProps().getBackground().setData(SBBufferUtils.cloneArray(value));
    if (((signature.getWidgetProps().getBackground().getData() != null) ? signature.getWidgetProps().getBackground().getData().length : 0) > 0 && signature.getWidgetProps().getBackgroundStyle() == TSBPDFWidgetBackgroundStyle.pbsDefault)
      signature.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsCustom);
    if (((signature.getWidgetProps().getBackground().getData() != null) ? signature.getWidgetProps().getBackground().getData().length : 0) == 0 && signature.getWidgetProps().getBackgroundStyle() == TSBPDFWidgetBackgroundStyle.pbsCustom)
      signature.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsDefault);

    // The size is read once before the loop, and the do-while runs only when it is at least 1, so
    // each sink present at that moment gets consume(this) once. observers.size() is read without a
    // null check, so at least one addObserver call must come before this setter.
    int i = 0;
    int ti = observers.size();
    if (ti - 1 >= 0) {
      do {
        observers.get(i).consume(this);
        i++;
      } while (i != ti);
    }
  }

  /**
   * The mask image gets the same width as the background so that both keep equal dimensions.
   */
  public void setBackgroundWidth(int value) {
    signature.getWidgetProps().getBackground().setWidth(value);
    signature.getWidgetProps().getBackground().getMaskImage().setWidth(value);
  }

  public void setSignerInfo(String value) {
    signature.getWidgetProps().setSignerInfo(value);
  }

  /**
   * false always sets pitMask, even when no mask data has been supplied.
   */
  public void setMaskInverted(boolean value) {
    if (value) {
      signature.getWidgetProps().getBackground().getMaskImage().setImageType(TSBPDFImageType.pitMaskInverted);
    }
    else {
      signature.getWidgetProps().getBackground().getMaskImage().setImageType(TSBPDFImageType.pitMask);
    }
  }

  public void setCustomAppearance(byte[] value) {
    signature.getWidgetProps().setCustomAppearance(SBBufferUtils.cloneArray(value));
  }

  public boolean getInvisible() {
    return signature.getInvisible();
  }

  public String getAlgorithmInfo() {
    return signature.getWidgetProps().getAlgorithmInfo();
  }

  /**
   * The mask image gets the same height as the background, matching setBackgroundWidth.
   */
  public void setBackgroundHeight(int value) {
    signature.getWidgetProps().getBackground().setHeight(value);
    signature.getWidgetProps().getBackground().getMaskImage().setHeight(value);
  }

  /**
   * Font sizes travel as text: the setters parse with CoreUtils.parseDouble and the getters format
   * with CoreUtils.doubleToString.
   */
  public void setTitleFontSize(String value) {
    signature.getWidgetProps().setTitleFontSize(CoreUtils.parseDouble(value));
  }

  public void setHideDefaultText(boolean value) {
    signature.getWidgetProps().setHideDefaultText(value);
  }

  public String getHeader() {
    return signature.getWidgetProps().getHeader();
  }

  /**
   * Codes are 0 for Default, 1 for NoBackground and 2 for Custom; other codes are passed to
   * CoreUtils.throwIntError.
   */
  public void setBackgroundStyleCode(int value) {
    switch (value)
    {
      case 0: // Default
          signature.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsDefault);
          break ;
        case 1://NoBackground
          signature.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsNoBackground);
          break ;
        case 2://Custom
          signature.getWidgetProps().setBackgroundStyle(TSBPDFWidgetBackgroundStyle.pbsCustom);
          break ;
        default:
          CoreUtils.throwIntError(1048580, "Unsupported widget background style");
          break ;
    }
  }

  public void setTimestampFontSize(String value) {
    signature.getWidgetProps().setTimestampFontSize(CoreUtils.parseDouble(value));
  }

  public void setCompressWidgetData(boolean value) {
    signature.getWidgetProps().setCompressWidgetData(value);
  }

  /**
   * Builds the same bit layout that setFlags reads, so with NoRotate and Print on the result is
   * 0x1 | 0x8 = 9, and setFlags(getFlags()) reproduces the current state.
   */
  public int getFlags() {
    int res = 0x0;
    if (signature.getWidgetProps().getNoRotate()) {
      res |= 0x1;
    }
    if (signature.getWidgetProps().getNoView()) {
      res |= 0x2;
    }
    if (signature.getWidgetProps().getNoZoom()) {
      res |= 0x4;
    }
    if (signature.getWidgetProps().getPrint()) {
      res |= 0x8;
    }
    if (signature.getWidgetProps().getReadOnly()) {
      res |= 0x10;
    }
    if (signature.getWidgetProps().getToggleNoView()) {
      res |= 0x20;
    }
    return res;
  }

  /**
   * Unlike the image type and style setters, unknown codes, 0 included, fall back to ppaDefault
   * instead of raising an error.
   */
  public void setAnchor(int value) {
    switch (value)
    {
      case 1: // BottomLeft
        anchor = TSBPDFWidgetPositionAnchor.ppaBottomLeft;
        break ;
      case 2: // BottomRight
        anchor = TSBPDFWidgetPositionAnchor.ppaBottomRight;
        break ;
      case 3: // TopLeft
        anchor = TSBPDFWidgetPositionAnchor.ppaTopLeft;
        break ;
      case 4: // TopRight
        anchor = TSBPDFWidgetPositionAnchor.ppaTopRight;
        break ;
      case 5: // Center
        anchor = TSBPDFWidgetPositionAnchor.ppaCenter;
        break ;
      default:
        anchor = TSBPDFWidgetPositionAnchor.ppaDefault;
        break ;
    }
  }

  public void setSectionTitleFontSize(String value) {
    signature.getWidgetProps().setSectionTitleFontSize(CoreUtils.parseDouble(value));
  }

  public void setShowVisualStatus(boolean value) {
    signature.getWidgetProps().setShowVisualStatus(value);
  }

  public void setRotate(int value) {
    signature.getWidgetProps().setRotate(value);
  }

  public void setSectionTextFontSize(String value) {
    signature.getWidgetProps().setSectionTextFontSize(CoreUtils.parseDouble(value));
  }

  public void setIgnoreExistingAppearance(boolean value) {
    signature.getWidgetProps().setIgnoreExistingAppearance(value);
  }

  public boolean getShowTimestamp() {
    return signature.getWidgetProps().getShowTimestamp();
  }

  public String getSignerInfo() {
    return signature.getWidgetProps().getSignerInfo();
  }

  /**
   * The input is trimmed and lower-cased first. Null, empty, "center" and "centre" select
   * pbpCenter and leave the offsets unchanged. Any other text must split on spaces into exactly
   * two parts: "10 20" gives offsetX 10 and offsetY 20, "10 abc" gives 10 and 0, and "1 2 3" goes
   * to CoreUtils.throwIntError.
   */
  public void setBackgroundPosition(String value) {
    String s = CoreUtils.trimString(value);
    s = CoreUtils.toLowerCaseSafe(s);
    if (CoreUtils.isNullOrEmpty(s)
        || SBStrUtils.stringEquals(s, "center", true)
        || SBStrUtils.stringEquals(s, "centre", true)) {
      backgroundPosition = TSBPDFWidgetBackgroundPosition.pbpCenter;
      return;
    }
    String[] vals = SBStrUtils.stringSplit(s, ' ', true);
    if (vals == null || !(vals.length == 2)) {
      CoreUtils.throwIntError(1048580, "Invalid value");
    }
    try {
      offsetX = CoreUtils.parseDouble(vals[0]);
    }
    catch (Throwable e) {
      offsetX = 0;
    }
    try {
      offsetY = CoreUtils.parseDouble(vals[1]);
    }
    catch (Throwable e) {
      offsetY = 0;
    }
    backgroundPosition = TSBPDFWidgetBackgroundPosition.pbpCustom;
  }

  public void setLocked(boolean value) {
    signature.getWidgetProps().setLocked(value);
  }

  public String getTitleFontSize() {
    return CoreUtils.doubleToString(signature.getWidgetProps().getTitleFontSize());
  }

  /**
   * Auto-stretch is on when either stretch factor is zero. For example, X 1.5 with Y 0 turns it
   * on, and X 1.5 with Y 2 turns it off.
   */
  public void setStretchXText(String value) {
    signature.getWidgetProps().setStretchX(CoreUtils.parseDouble(value));
    signature.getWidgetProps().setAutoStretchBackground((signature.getWidgetProps().getStretchX() == 0) || (signature.getWidgetProps().getStretchY() == 0));
  }

  public void setLockedContents(boolean value) {
    signature.getWidgetProps().setLockedContents(value);
  }

  public String getTimestampFontSize() {
    return CoreUtils.doubleToString(signature.getWidgetProps().getTimestampFontSize());
  }

  /**
   * Same auto-stretch rule as setStretchXText, recomputed so the setters can be called in either
   * order.
   */
  public void setStretchYText(String value) {
    signature.getWidgetProps().setStretchY(CoreUtils.parseDouble(value));
    signature.getWidgetProps().setAutoStretchBackground((signature.getWidgetProps().getStretchX() == 0) || (signature.getWidgetProps().getStretchY() == 0));
  }

  public String getSectionTitleFontSize() {
    return CoreUtils.doubleToString(signature.getWidgetProps().getSectionTitleFontSize());
  }

  public void setSignerCaption(String value) {
    signature.getWidgetProps().setSignerCaption(value);
  }

  public String getSectionTextFontSize() {
    return CoreUtils.doubleToString(signature.getWidgetProps().getSectionTextFontSize());
  }

  public void setAlgorithmCaption(String value) {
    signature.getWidgetProps().setAlgorithmCaption(value);
  }

  /**
   * A null type or any type other than the two JPEG kinds reports as 2, so mask and other types
   * read back as Custom.
   */
  public int getBackgroundImageType() {
    TSBPDFImageType t = signature.getWidgetProps().getBackground().getImageType();
    if (t == null) {
      return 2; //Custom
    } else if (t == TSBPDFImageType.pitJPEG2000) {
      return 0; //Jpeg 2000
    } else if (t == TSBPDFImageType.pitJPEG) {
      return 1; //Jpeg
    } else {
      return 2; //Custom
    }
  }

  public void setDateCaptionFormat(String value) {
    signature.getWidgetProps().setDateCaptionFormat(value);
  }

  public void setCustomBackgroundContentStream(String value) {
    signature.getWidgetProps().setCustomBackgroundContentStream(value);
  }

  public byte[] getMaskImageData() {
    return signature.getWidgetProps().getBackground().getMaskImage().getData();
  }

  public void setCustomVisualStatusMatrix(String value) {
    signature.getWidgetProps().setCustomVisualStatusMatrix(value);
  }

  /**
   * True only for pitMaskInverted; a null or any other mask type reads as not inverted.
   */
  public boolean isMaskInverted() {
    return signature.getWidgetProps().getBackground().getMaskImage().getImageType() == TSBPDFImageType.pitMaskInverted;
  }

  public void setLabel(String value) {
    label = value;
  }

  public byte[] getBackgroundData() {
    return signature.getWidgetProps().getBackground().getData();
  }

  public int getBackgroundWidth() {
    return signature.getWidgetProps().getBackground().getWidth();
  }

  public void setNotes(String value) {
    notes = value;
  }

  public int getBackgroundHeight() {
    return signature.getWidgetProps().getBackground().getHeight();
  }

  /**
   * A null or unrecognised style reports as 0, the same code as pbsDefault.
   */
  public int getBackgroundStyleCode() {
    TSBPDFWidgetBackgroundStyle t = signature.getWidgetProps().getBackgroundStyle();
    if (t == null || t == TSBPDFWidgetBackgroundStyle.pbsDefault) {
      return 0;
    } else if (t == TSBPDFWidgetBackgroundStyle.pbsNoBackground) {
      return 1;
    } else if (t == TSBPDFWidgetBackgroundStyle.pbsCustom) {
      return 2;
    } else {
      return 0;
    }
  }

  /**
   * Produces text that setBackgroundPosition accepts: "center" for the centred case, otherwise the
   * two offsets joined by one space, such as "10 20", which splits back into exactly two parts.
   */
  public String getBackgroundPositionText() {
    if (backgroundPosition == TSBPDFWidgetBackgroundPosition.pbpCenter) {
      return "center";
    } else {
      // null parts count as empty text
      String x = CoreUtils.doubleToString(offsetX);
      String s = (x != null ? x : "") + " ";
      String y = CoreUtils.doubleToString(offsetY);
      s = s + (y != null ? y : "");
      return s;
    }
  }

  /**
   * The inverse of setAnchor: ppaDefault and any other value give 0, which setAnchor maps back to
   * ppaDefault.
   */
  public int getAnchorCode() {
    if (anchor == TSBPDFWidgetPositionAnchor.ppaBottomLeft) {
      return 1;
    } else if (anchor == TSBPDFWidgetPositionAnchor.ppaBottomRight) {
      return 2;
    } else if (anchor == TSBPDFWidgetPositionAnchor.ppaTopLeft) {
      return 3;
    } else if (anchor == TSBPDFWidgetPositionAnchor.ppaTopRight) {
      return 4;
    } else if (anchor == TSBPDFWidgetPositionAnchor.ppaCenter) {
      return 5;
    } else {
      return 0;
    }
  }

  public String getStretchXText() {
    return CoreUtils.doubleToString(signature.getWidgetProps().getStretchX());
  }

  public String getStretchYText() {
    return CoreUtils.doubleToString(signature.getWidgetProps().getStretchY());
  }

  public int getRotate() {
    return signature.getWidgetProps().getRotate();
  }

  public String getSignerCaption() {
    return signature.getWidgetProps().getSignerCaption();
  }

  public String getAlgorithmCaption() {
    return signature.getWidgetProps().getAlgorithmCaption();
  }

}
