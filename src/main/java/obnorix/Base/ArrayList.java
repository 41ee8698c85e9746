/*
 * Extends the raw java.util.ArrayList with index-based getters and setters, typed reads for byte
 * arrays and strings, and a search for byte arrays. The getters catch every Throwable and fall
 * back to a default value instead of throwing. Setters, insert and removal keep the list's usual
 * exceptions. Byte arrays given to add and insert go through SBStrUtils.sbCopy first, and the list
 * stores what that call returns.
 */
package obnorix.Base;

import java.util.Collection;

public class ArrayList extends java.util.ArrayList 
{
   static 
  {
    fpc_init_typed_consts_helper();
  }

  public final int getCount()
{
  int result;
  result = super.size();
  return result;
};

  /**
   * Any failure, such as index 5 on a three-element list, yields null rather than an exception.
   */
  public final Object getElementByIndex(int index)
{
  Object result = null;
  try
  {
  result = super.get(index);
  }
  catch (Throwable E)
  {
  }
  return result;
};

  public final void setElementByIndex(int index, Object value)
{
  super.set(index, value);
};

  /**
   * An element that is not a byte[] gives the empty array. A bad index gives null, because the
   * null from getElementByIndex casts without error.
   */
  public final byte[] getArrayByIndex(int index)
{
  byte[] result = new byte[0];
  try
  {
  result = (byte[])getElementByIndex(index);
  }
  catch (Throwable E)
  {
  }
  return result;
};

  public final void setArrayByIndex(int index, byte[] value)
{
  super.set(index, value);
};

  /**
   * As with byte arrays, a non-String element gives "" but a bad index gives null.
   */
  public final String getStringByIndex(int index)
{
  String result = "";
  try
  {
  result = (String)getElementByIndex(index);
  }
  catch (Throwable E)
  {
  }
  return result;
};

  public final void setStringByIndex(int index, String value)
{
  super.set(index, value);
};

  /**
   * Appends at the end and returns the new element's index, which is the size before the add: a
   * three-element list returns 3.
   */
  public final int add_2(Object value)
{
  int result;
  result = this.size();
  super.add(result, value);
  return result;
};

  public final int add(byte[] da)
{
  int result;
  result = this.add_2(SBStrUtils.sbCopy(da, 0, ((da != null) ? (da.length) : (0))));
  return result;
};

  public final int add(String value)
{
  int result;
  result = this.add_2(value);
  return result;
};

  public final void insert(int index, Object value)
{
  super.add(index, value);
};

  public final void insert(int index, byte[] da)
{
  super.add(index, SBStrUtils.sbCopy(da, 0, ((da != null) ? (da.length) : (0))));
};

  public final void removeAt(int index)
{
  super.remove(index);
};

  /**
   * Takes a count, not an end index, so (2, 3) removes indices 2, 3 and 4.
   */
  @Override
  public void removeRange(int firstIndex, int count)
{
  super.removeRange(firstIndex, firstIndex+count);
};

  /**
   * Null or empty elements are skipped, so an empty da never matches. An element that is not a
   * byte[] ends the scan with -1.
   */
  public final int indexOf(byte[] da)
{
  byte[]  v = null;
  int i = 0;
	int result;
  result = -1;try
  {
  for (i = 0; i <= (this.getCount() -1); i++)
  {
  v = (byte[])this.getElementByIndex(i);
  if (((v != null) ? (v.length) : (0)) == 0)
  {
  continue;
  };
  if (SBBufferUtils.compareMem(da, v))
  {
  result = i;
  break;
  };
  };
  }
  catch (Throwable E)
  {
  };
  return result;
};

public ArrayList()
{
};

  public ArrayList(int initialCapacity)
{
  super(initialCapacity);
};

  public ArrayList(Collection c)
{
  super(c);
};

public static void fpc_init_typed_consts_helper()
{
};

  public final byte[] getArrays(int index)
{
  byte[] result = new byte[0];
  result = this.getArrayByIndex(index);
  return result;
};

  public final Object getItem(int index)
{
  Object result = null;
  result = this.getElementByIndex(index);
  return result;
};

  public final void setArrays(int Index, byte[] value)
{
  this.setArrayByIndex(Index, value);
};

  public final void setItem(int Index, Object value)
{
  this.setElementByIndex(Index, value);
};
};
