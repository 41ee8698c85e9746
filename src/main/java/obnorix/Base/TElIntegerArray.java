/*
 * Keeps a growable list of ints in FArray with FCount used slots, growing capacity by a fixed step
 * when full and never shrinking it. add, removeAt and clear keep each slot at or past FCount zero.
 * Index access is bounds-checked against FCount, not capacity. selfTest exercises a fresh instance
 * and throws through localAssert on the first failed check.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElIntegerArray extends TSBBaseObject 
{


  /**
   * FCount is the number of used slots, and FArray.length is the capacity, which is at least
   * FCount.
   */
  protected int FCount;    
  protected int[] FArray;  


  

  public final static void localAssert(AssertScope scope, boolean a, String txt) 
    	throws Exception 
  {
      // A true condition returns at once, and a false one throws with the text prefixed by
      // "Assertion failed: ".
      if (a)  return; 
		  
    	String message = "";
      message = "Assertion failed: "+txt;
			throw new Exception(message);		
	}
  
	public TElIntegerArray() {

    super();

    FCount = 0;
    FArray =(int[]) system.fpc_setlength_dynarr_generic(FArray, new int[SBUtils.SB_INTARRAY_DEF_CAPACITY],false,true); // set default array size
    for (int last = (FArray != null ? FArray.length : 0) - 1, i = 0; last >= i ;i++){
      FArray[i] = 0;

    }

  }  

  public void Destroy() {

    FArray = new int[0];
    FCount = 0;
    super.Destroy();

  }  

  public final int add(int value) {
    
    int Result = 0;
    int l = 0;
    l = (FArray != null ? FArray.length : 0);
    // Grows by exactly one SB_INTARRAY_DEF_CAPACITY_STEP, which is enough because one value is
    // added per call, and zero-fills the new slots from FCount on.
    if (1 + FCount > l
    )
    {
	
      FArray =(int[]) system.fpc_setlength_dynarr_generic(FArray, new int[((FArray != null ? FArray.length : 0)+ SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP)],false,true);
	
      for (int last = (FArray != null ? FArray.length : 0) - 1, i = FCount; last >= i; i++)
	      FArray[i] = 0;
    }
    	

    FArray[FCount] = value;
    // Returns the index the value landed at, so the first add on an empty array returns 0.
    Result = FCount;
    FCount++;
    return Result;

  }  

  public final void assign(TElIntegerArray array) {
    
    // Empties this array and re-adds each item of the source in order, leaving the capacity as it
    // was.
    clear();
    for (int last = array.getCount() - 1, i1 = 0; last >= i1; i1++)
      add(array.getItems(i1));
  }  

  public final void clear() {
    
    // Zeros only the used slots and keeps the capacity.
    for (int last = FCount - 1, i1 = 0; last >= i1; i1++)
      FArray[i1] = 0;
    FCount = 0;

  }  

  public final int firstIndexOf(int value) {
    
    int Result = 0;
    int i = 0;
    for (i = 0; i<= getCount() - 1; i++)
      if (getItems(i) == value)
	break;
    // A value not found leaves i at getCount(), which gives -1; an empty array also gives -1,
    // since 0 > -1.
    if (i > getCount() - 1)
	Result = -1;
    else
	Result = i;
    return Result;

  }  

	protected final  int getCount() {
    return FCount;

  }  

	protected final  int getItem(int index) {
    
    int Result = 0;
    // Checks against FCount, so slots within capacity but beyond the count cannot be read.
    if (index >= FCount || index < 0)
      throw new EObnoRixError("Index out of bounds");
    Result = FArray[index];
    return Result;

  }  

	public final int getItems(int index) {
    return getItem(index);

  }  

  public final void removeAt(int index) {
    int i = 0;
    if (index >= FCount || index < 0)
    	throw new EObnoRixError("Index out of bounds");
    // Shifts later items left by one and zeros the freed last slot, e.g. count 3 and index 0 copy
    // slots 1 and 2 down and zero slot 2.
    for (i = index; FCount-2 >= i; i++)
      FArray[i] = FArray[1+ i];
    FArray[FCount -1] = 0;
    FCount--;

  }  

  public final boolean selfTest() 
    	throws Exception 
  {
    
    boolean Result = false;
    AssertScope scope = new AssertScope(); 
		TElIntegerArray array;
    int i = 0;
    int n = 0;
    int s = 0;
		
		// Tests run on a separate instance, so this object's contents are untouched.
		array = new TElIntegerArray();
    try 
    {
      localAssert(scope, array.getCount() == 0, "Initial count non-zero");
      localAssert(scope, array.add(7731) == 0, "First object add result bad");
      localAssert(scope, array.getCount() == 1, "Count bad after first object added");
      localAssert(scope, array.add(9) == 1, "Second object add result bad");
      localAssert(scope, array.getCount() == 2, "Count bad after second object added");
      localAssert(scope, array.getItems(0) == 7731, "First object bad");
      localAssert(scope, array.getItems(1) ==  9, "Second object bad");
      array.removeAt(0);
      localAssert(scope, array.getCount() == 1, "Count bad after first object removed");
      localAssert(scope, array.getItems(0) == 9, "Remaining object bad after first object removed");
      array.removeAt(0);
      localAssert(scope, array.getCount() == 0, "Count bad after second object removed");
      // each element holds its index plus 1000
      for (n = 0, i = 7 + SBUtils.SB_INTARRAY_DEF_CAPACITY + 2 * SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP; n <= i; n++)
	{
        s = n + 1000;
        array.add(s);
      }
      localAssert(scope, (array.FArray != null ? array.FArray.length : 0) == (3 * SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP + SBUtils.SB_INTARRAY_DEF_CAPACITY), "Bad array capacity after adding a big number of ints");
      localAssert(scope, array.getCount() == (8 + SBUtils.SB_INTARRAY_DEF_CAPACITY + 2 * SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP), "Bad object count");
      for (n = 0, i = 7 + SBUtils.SB_INTARRAY_DEF_CAPACITY + 2 * SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP; n <= i; n++)
			{
        s = array.getItems(n);
        localAssert(scope, s == n + 1000, "Bad object value");
      }
      // Removes 12 items from the end and 33 from the front, 45 in all, so the count becomes
      // CAPACITY + 2*STEP - 37.
      for (n = 0; n <= 11; n++)
        array.removeAt(array.getCount()-1);
      for (n = 0; n <= 32; n++)
        array.removeAt(0);
      localAssert(scope, array.getCount() == (2 * SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP + SBUtils.SB_INTARRAY_DEF_CAPACITY - 37), "Count bad after batch removal");
      // 33 elements were removed from the front, so values are shifted by 33
      for (n = 0, i = 2 * SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP + SBUtils.SB_INTARRAY_DEF_CAPACITY - 38; n <= i; n++)
	{
        s = array.getItems(n);
        localAssert(scope, s == n + 1033, "Bad object value");
      }
    }
    finally {
      // The array is freed through a one-element array even when an assertion throws.
      Object[] os = {array};
      SBUtils.freeAndNil(os);
    }
    Result = true;
    return Result;

  }  

  protected final void setItem(int index, int value) {
    
    // Only overwrites existing items and cannot append; use add for that.
    if (index >= FCount ||index < 0 )
      throw new EObnoRixError("Index out of bounds");
    FArray[index] = value;

  }  

  public final void setItems(int index, int value) {	
      setItem(index, value);
  }

  public static void fpc_init_typed_consts_helper() {
      	
  }

	static {  
    fpc_init_typed_consts_helper();
  }  

  /**
   * Public counterpart of the protected getCount.
   */
  public final int count() {
    return FCount;
  }

}
