/*
 * Keeps an ordered, owning list of TElJAdESPKIObject items and converts it to and from a JSON
 * array holding one JSON object per item. Items handed to add or insert become owned by the list:
 * clear, delete and Destroy free them, so callers must not free an item after adding it. Both add
 * and insert ignore null items.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESPKIObjects extends TElJAdESBaseArray
{
  ArrayList FObjects = new ArrayList();

  public TElJAdESPKIObjects()
  {
    super();
  }

  @Override
  public void Destroy()
  {
    clear();
    Object[] objectsRef = {FObjects};
    SBUtils.freeAndNil(objectsRef);
    FObjects = (ArrayList) objectsRef[0];
    super.Destroy();
  }

  public final int add(TElJAdESPKIObject newObj)
  {
    int result = -1;
    if (!(newObj != null))
    {
      return result;
    }

    // The index returned is the new item's position in the underlying list; -1 signals a rejected
    // null.
    result = FObjects.add_2(newObj);
    return result;
  }

  @Override
  public void clear() 
  {
    int i;
    TElJAdESPKIObject obj;

    for (i = 0; i <= FObjects.getCount() - 1; i++)
    {
      obj = (TElJAdESPKIObject)FObjects.getItem(i);
      // The slot is nulled before the item is freed, so the list never holds a freed object while
      // the loop runs.
      FObjects.setItem(i, null);
      Object[] objRef = {obj};
      SBUtils.freeAndNil(objRef);
    }

    FObjects.clear();
  }

  @Override
  public boolean isEmpty() 
  {
    return FObjects.getCount() == 0;
  }

  @Override
  public void loadFromJSON(TElJsonArray _array, short version) 
  {
    clear();

    if (_array == null) 
    {
      throw new EElJAdESError(738566, "No JSON array available.");
    }

    int i = 0;
    int stop = _array.getLength() - 1;
    if (i <= stop)
    {
      do
      {
        TElJAdESPKIObject obj = new TElJAdESPKIObject();
        try 
        {
          obj.loadFromJSON(_array.getObject(i), version);
          // Items loaded before a failure stay in the list. For example, if the third of three
          // entries throws, the first two remain and only the failing one is freed.
          FObjects.add_2(obj);
        }
        catch (Throwable e)
        {
          Object[] objRef = {obj};
          SBUtils.freeAndNil(objRef);
          throw e;
        }
        ++i;
      }
      while (!(i > stop));
    }
  }

  @Override
  public TElJsonArray saveToJSON(short version)
  {
    TElJsonArray result = new TElJsonArray();

    int i = 0;
    int stop = FObjects.getCount() - 1;
    if (i <= stop)
    {
      do
      {
        TElJsonObject obj = ((TElJAdESPKIObject) FObjects.getItem(i)).saveToJSON(version);
        result.append(obj);
        ++i;
      }
      while (!(i > stop));
    }

    return result;
  }

  public final void delete(int index)
  {
    // Valid indexes run from 0 to count minus one; with three items, index 3 raises the
    // out-of-bounds error.
    if (index < 0 || FObjects.getCount()<= index)
    {
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
    }

    TElJAdESPKIObject obj = (TElJAdESPKIObject)FObjects.getItem(index);
    Object[] objRef = {obj};
    SBUtils.freeAndNil(objRef);
  
    FObjects.removeAt(index);
  }

  public final void insert(int index, TElJAdESPKIObject newObj)
  {
    if (newObj != null)
    {
      FObjects.insert(index, newObj);
    }
  }

  public final int getCount()
  {
    return FObjects.getCount();
  }

  final TElJAdESPKIObject getObject(int index) 
  {
    if (index < 0 || FObjects.getCount()<= index)
    {
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
    }

    return ((TElJAdESPKIObject)FObjects.getItem(index));
  }


}
