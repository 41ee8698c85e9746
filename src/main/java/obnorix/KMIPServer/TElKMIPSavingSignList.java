/*
 * Holds a crypto object and a hashing object for each correlation byte string, kept as three
 * parallel lists that share one index. add appends to all three lists in one call, so positions
 * stay aligned. find searches the values by content, and its index is then passed to getCrypto,
 * getHash or remove. The list owns the crypto and hash objects, and remove, clear and Destroy free
 * them.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSavingSignList extends TSBBaseObject
{
  protected TElByteArrayList FCorrelationValues = new TElByteArrayList();
  protected ArrayList FCryptoList = new ArrayList();
  protected ArrayList FHashList = new ArrayList();
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public void Destroy()
  {
    // clear is reached only when values exist; add grows all three lists together, so this covers
    // every held crypto and hash object.
    if (FCorrelationValues.getCount() > 0)
      clear();
    // Boxing each list lets freeAndNil free it and null the reference, which is then read back
    // into the field.
    Object []_obj_FCorrelationValues = {FCorrelationValues};
    SBUtils.freeAndNil(_obj_FCorrelationValues);
    FCorrelationValues = (TElByteArrayList)_obj_FCorrelationValues[0];

    Object []_obj_FCryptoList = {FCryptoList};
    SBUtils.freeAndNil(_obj_FCryptoList);
    FCryptoList = (ArrayList)_obj_FCryptoList[0];

    Object []_obj_FHashList = {FHashList};
    SBUtils.freeAndNil(_obj_FHashList);
    FHashList = (ArrayList)_obj_FHashList[0];
    super.Destroy();
  }
  
  /**
   * Returns the first index whose bytes equal value, or -1 when none does; with values A, B, A,
   * finding A gives 0.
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
    // An index at or past the end of the hash list yields null instead of an exception; getCryptos
    // does the same for the crypto list.
    if (FHashList.getCount() <= index)
      result = null;
    else
      result = (TElHashFunction)(FHashList.getItem(index));
    return result;
  }
  
  protected final TElCustomCrypto getCryptos(int index)
  {
    TElCustomCrypto result;
    if (FCryptoList.getCount() <= index)
      result = null;
    else
      result = (TElCustomCrypto)(FCryptoList.getItem(index));
    return result;
  }
  
  public final TElCustomCrypto getCrypto(int index)
  {
    return getCryptos(index);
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
   * Frees and removes the hash and the crypto at index, then the value, so later entries shift
   * down together and stay paired; the index must be valid for all three lists.
   */
  public final void remove(int index)
  {
    ((TElHashFunction)(FHashList.getItem(index))).Free();
    FHashList.removeAt(index);
    ((TElCustomCrypto)(FCryptoList.getItem(index))).Free();
    FCryptoList.removeAt(index);
    FCorrelationValues.delete(index);
  }
  
  public final int add(byte[] value, TElCustomCrypto crypto, TElHashFunction hash)
  {
    int result;
    result = FCorrelationValues.add(value);
    FHashList.add_2(hash);
    FCryptoList.add_2(crypto);
    return result;
  }
  
  public final void clear()
  {
    for (int i = 0, stop = FHashList.getCount() - 1; i <= stop; i++)
      ((TObject)(FHashList.getItem(i))).Free();
    FHashList.clear();
    for (int i = 0, stop = FCryptoList.getCount() - 1; i <= stop; i++)
      ((TObject)(FCryptoList.getItem(i))).Free();
    FCryptoList.clear();
    getCorrelationValues().clear();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public TElByteArrayList getCorrelationValues()
  {
    return FCorrelationValues;
  }
  
  public final TElCustomCrypto tElKMIPSavingSignList$Cryptos$public$getter$170(int index)
  {
    return getCryptos(index);
  }
  
  public final TElHashFunction tElKMIPSavingSignList$Hashes$public$getter$173(int index)
  {
    return getHashes(index);
  }
}
