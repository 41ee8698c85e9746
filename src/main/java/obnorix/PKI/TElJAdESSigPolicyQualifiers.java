/*
 * Keeps an ordered list of policy qualifiers that it owns and maps it to a JSON array with one
 * JSON object per entry. Qualifiers passed to add or insert become owned by the list: clear,
 * delete and Destroy free them, and loadFromJSON rebuilds the list from scratch. add and insert
 * ignore a null qualifier instead of storing it.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

/*
  Represents JSON array of JSON signature policy qualifiers.
*/
public class TElJAdESSigPolicyQualifiers extends TElJAdESBaseArray
{
  ArrayList FQualifiers = new ArrayList();

  static
  {
		fpc_init_typed_consts_helper();
  }

  public final int add(TElJAdESSigPolicyQualifier qualifier) {
    // A null qualifier yields -1 and is not stored; otherwise the result is the index returned by
    // the list's add_2.
    int result = -1;
    if (qualifier == null)
      return result;

    return FQualifiers.add_2(qualifier);
  }

  @Override
  public void clear()
  {
    int i = -1;
    int to_ = FQualifiers.getCount() - 1;
    if (to_ >= 0)
    {
      do
      {
        i++;
        TElJAdESSigPolicyQualifier s = (TElJAdESSigPolicyQualifier)FQualifiers.getItem(i);
        // The slot is set to null before its entry is freed, and FQualifiers.clear then removes
        // the emptied slots.
        FQualifiers.setItem(i, null);
        {  Object[] os_object = {s}; SBUtils.freeAndNil(os_object); s = (TElJAdESSigPolicyQualifier)os_object[0]; };
      } while (!(to_ <= i));
    };
    FQualifiers.clear();
  }

  public final void delete(int index)
  {
    // Valid indexes run from 0 to getCount()-1, so with three entries delete(3) raises error
    // 738563.
    if ((index < 0) || (FQualifiers.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    Object tmpObj = ((TElJAdESSigPolicyQualifier)FQualifiers.getItem(index));
    {  Object[] os_object = {tmpObj}; SBUtils.freeAndNil(os_object); tmpObj = (TElJAdESSigPolicyQualifier)os_object[0]; };
    // Removing after freeing shifts every later entry down by one, so indexes that callers hold
    // beyond this point change.
    FQualifiers.removeAt(index);
  }

  @Override
  public void Destroy()
  {
    clear();

    {  Object[] os_object = {FQualifiers}; SBUtils.freeAndNil(os_object); FQualifiers = (ArrayList)os_object[0]; };
    super.Destroy();
  }

  public final int getCount()
  {
    return FQualifiers.getCount();
  }

  final TElJAdESSigPolicyQualifier getQualifier(int index)
  {
    TElJAdESSigPolicyQualifier result;
    if ((index < 0) || (FQualifiers.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    result = (TElJAdESSigPolicyQualifier)FQualifiers.getItem(index);
    return result;
  }

  public final void insert(int index, TElJAdESSigPolicyQualifier qualifier)
  {
    if (qualifier == null)
      return;

    FQualifiers.insert(index, qualifier);
  }

  @Override
  public boolean isEmpty()
  {
    return (FQualifiers.getCount() == 0);
  }

  @Override
  public void loadFromJSON(TElJsonArray jsonArray, short version)
  {
    clear();

    if (jsonArray == null)
      throw new EElJAdESError(738566, "No JSON array available.");

    int i = -1;
    int to_ = jsonArray.getLength() - 1;
    if (to_ >= 0)
    {
      do
      {
        i++;
        // Each parsed qualifier is added only after its own load succeeds; on failure it is freed
        // and the error rethrown, while qualifiers from earlier elements stay in the list.
        TElJAdESSigPolicyQualifier q = new TElJAdESSigPolicyQualifier  (  );
          {
          try
          {
            q.loadFromJSON(jsonArray.getObject(i), version);
            FQualifiers.add_2(q);
          }
          catch(Throwable tempObject)
          {
               {  Object[] os_object = {q}; SBUtils.freeAndNil(os_object); q = (TElJAdESSigPolicyQualifier)os_object[0]; };
               throw tempObject;
          };
        }
      } while (!(to_ <= i));
    }
  }

  @Override
  public TElJsonArray saveToJSON(short version)
  {
    TElJsonArray result = new TElJsonArray();
    int i = -1;
    int to_ = getCount() - 1;
    if (to_ >= 0)
    {
      do
      {
        i++;
        // Every entry is appended in order, including entries whose own isEmpty is true.
        result.append(((TElJAdESSigPolicyQualifier)FQualifiers.getItem(i)).saveToJSON(version));
      } while (!(to_ <= i));
    }

    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public final TElJAdESSigPolicyQualifier getQualifierByIndex(int index)
  {
    return getQualifier(index);
  }

}
