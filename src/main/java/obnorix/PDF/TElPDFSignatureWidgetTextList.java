/*
 * Keeps an ordered list of signature widget text entries in an ArrayList that owns them. Entries
 * come in through the add overloads and leave through delete or clear, which free the entries they
 * drop. assign rebuilds the list as a field-by-field copy of another list.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElPDFSignatureWidgetTextList extends TObject
{
  protected ArrayList FTextDataList = new ArrayList();

  public final int add()
  {
    return FTextDataList.add_2(new TElPDFSignatureWidgetText());
  }

  public final int add(TElPDFSignatureWidgetText data)
  {
    // A null entry is rejected with -1 and nothing is stored.
    return (data == null) ? -1 : FTextDataList.add_2(data);
  }

  public final int add(String textData, double x, double y, double fontsize)
  {
    // One size is used for both axes, so add("Signed", 10, 20, 12) stores font sizes 12 and 12.
    return this.add(textData, x, y, fontsize, fontsize);
  }

  public final int add(String textData, double x, double y, double fontsizeX, double fontsizeY)
  {
    TElPDFSignatureWidgetText textObj;
    textObj = new TElPDFSignatureWidgetText();
    textObj.setText(textData);
    textObj.setX(x);
    textObj.setY(y);
    textObj.setFontSizeX(fontsizeX);
    textObj.setFontSizeY(fontsizeY);
    return this.add(textObj);
  }

  public final void clear()
  {
    int i;
    TElPDFSignatureWidgetText textObj;
    // This guard skips the do-while on an empty list, where the body would read index 0 out of
    // range.
    if (FTextDataList.getCount() - 1 >= 0)
    {
      i = -1;
      do
      {
        i++;
        textObj = (TElPDFSignatureWidgetText)(FTextDataList.getItem(i));
        // The slot is emptied before the entry is freed, so the list never refers to a destroyed
        // entry.
        FTextDataList.setItem(i, null);
        // freeAndNil takes its argument by reference, as a one-element array
        Object[] tempvar = {textObj};
        SBUtils.freeAndNil(tempvar);
      }
      while (!(FTextDataList.getCount() - 1 <= i));
    }
    // This drops the emptied slots, so getCount then returns 0.
    FTextDataList.clear();
  }

  public void Destroy()
  {
    clear();
    Object[] tempvar = {FTextDataList};
    SBUtils.freeAndNil(tempvar);
    FTextDataList = (ArrayList) tempvar[0];
    super.Destroy();
  }

  public final void assign(TElPDFSignatureWidgetTextList src)
  {
    int i;
    int index;
    // Existing entries are freed first, so passing this list as src empties it before anything is
    // read.
    clear();
    if (src.getCount() - 1 >= 0)
    {
      i = -1;
      do
      {
        i++;
        index = this.add();
        // Each field goes onto a newly added entry rather than sharing src's entry objects.
        this.getTextData(index).setText(src.getTextData(i).getText());
        this.getTextData(index).setFontSizeX(src.getTextData(i).getFontSizeX());
        this.getTextData(index).setFontSizeY(src.getTextData(i).getFontSizeY());
        this.getTextData(index).setX(src.getTextData(i).getX());
        this.getTextData(index).setY(src.getTextData(i).getY());
        this.getTextData(index).setFontResourceName(src.getTextData(i).getFontResourceName());
        this.getTextData(index).setCustomData(src.getTextData(i).getCustomData());
      }
      while (!(src.getCount() - 1 <= i));
    }
  }

  public final void delete(int index)
  {
    // Valid indexes run from 0 to getCount()-1, and any other index raises EElPDFError.
    if ((index < 0) || (getCount() <= index))
      throw new EElPDFError(720899, "Index out of bounds (%d)", index);
    Object[] tempvar = {(TElPDFSignatureWidgetText)(FTextDataList.getItem(index))};
    SBUtils.freeAndNil(tempvar);
    FTextDataList.removeAt(index);
  }

  public final int getCount()
{
  return FTextDataList.getCount();
}


  public final TElPDFSignatureWidgetText getTextData(int index)
{
  TElPDFSignatureWidgetText result = null;
  if ((index < 0) || (getCount() <= index))
    throw new EElPDFError(720899, "Index out of bounds (%d)", index);
  result = (TElPDFSignatureWidgetText)(FTextDataList.getItem(index));
  return result;
}


  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    //no initialization required
  }

}
