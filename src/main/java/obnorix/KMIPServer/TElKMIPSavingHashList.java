/*
 * Pairs hashing objects with correlation byte strings in two parallel lists, where position i of
 * one list matches position i of the other. add appends to both lists, so positions stay aligned.
 * find searches the values by content, and its index is then passed to getHash or remove. The list
 * frees the hash objects it holds on remove, clear and Destroy.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSavingHashList extends TSBBaseObject
{
  protected TElByteArrayList FCorrelationValues = new TElByteArrayList();
  protected ArrayList FHashList = new ArrayList();
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public void Destroy()
  {
    // clear runs only if values exist; add grows both lists together, so this still reaches every
    // held hash.
    if (FCorrelationValues.getCount() > 0)
      clear();
    // Boxing the list in a one-element array lets freeAndNil free it and null the reference, which
    // is then read back into the field.
    Object []_obj_FCorrelationValues = {FCorrelationValues};
    SBUtils.freeAndNil(_obj_FCorrelationValues);
    FCorrelationValues = (TElByteArrayList)_obj_FCorrelationValues[0];

    Object []_obj_FHashList = {FHashList};
    SBUtils.freeAndNil(_obj_FHashList);
    FHashList = (ArrayList)_obj_FHashList[0];
    super.Destroy();
  }
  
  /**
   * Linear content search that returns the first match or -1; with stored values A, B, A, finding
   * A gives 0.
   */
  public final int find(byte[] value)
  {
    int result;
    result = -1;
    for (int i = 0, stop = FCorrelationValues.getCount() - 1; i <= stop; i++)
    {
      if (SBBufferUtils.compareContent(FCorrelationValues.getItem(i), value))
      {
        result = i;
        break;
      }
    }
    
    return result;
  }
  
  protected final TElHashFunction getHashes(int index)
  {
    TElHashFunction result;
    // An index at or past the end of the hash list yields null instead of an exception.
    if (FHashList.getCount() <= index)
      result = null;
    else
      result = (TElHashFunction)(FHashList.getItem(index));
    return result;
  }
  
  public final TElHashFunction getHash(int index)
  {
    return getHashes(index);
  }

  
  public final int getCount()
  {
    return FCorrelationValues.getCount();
  }
  
  /**
   * Frees the hash, then drops that position from both lists, so later entries shift down together
   * and stay paired.
   */
  public final void remove(int index)
  {
    ((TElHashFunction)(FHashList.getItem(index))).Free();
    FHashList.removeAt(index);
    FCorrelationValues.delete(index);
  }
  
  public final int add(byte[] value, TElHashFunction hash)
  {
    int result;
    result = FCorrelationValues.add(value);
    FHashList.add_2(hash);
    return result;
  }
  
  public final void clear()
  {
    for (int i = 0, stop = FHashList.getCount() - 1; i <= stop; i++)
      ((TObject)(FHashList.getItem(i))).Free();
    FHashList.clear();
    getCorrelationValues().clear();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public TElByteArrayList getCorrelationValues()
  {
    return FCorrelationValues;
  }
  
  public final TElHashFunction tElKMIPSavingHashList$Hashes$public$getter$193(int index)
  {
    return getHashes(index);
  }
}
