/*
 * Keeps an ordered list of signer commitment objects that can be filled from a JSON array or
 * written back to one. The list holds its items: clearing, deleting or destroying frees each item
 * it holds, while add and insert take in items the caller supplies. loadFromJSON empties the list
 * first and then builds one item per array element, and saveToJSON writes the items out in list
 * order.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESSignerCommitments extends TElJAdESBaseArray
{
    /**
     * Items stay in the order they were added or inserted, and that is the order in which
     * saveToJSON writes them.
     */
    ArrayList FCommitments = new ArrayList();
    
    
    /**
     * Returns the position that the list's add_2 reports for the new item, or -1 when commitment
     * is null, in which case nothing is stored.
     */
    public final int add(TElJAdESSignerCommitment commitment)
    {
        int Result;
        if (commitment != null)
            Result = FCommitments.add_2(commitment);
        else
            Result = -(1);
        
        return Result;
    }
    
    
    /**
     * Each slot is set to null before its item is freed, so the list never holds a freed object
     * during the loop; the emptied list is then cleared. An empty list skips the loop.
     */
    @Override
    public void clear()
    {
        int i;
        int count;
        TElJAdESSignerCommitment LItem;
        
        count = FCommitments.getCount();
        for (i = 0; i < count; i++)
        {
            LItem = ((TElJAdESSignerCommitment)FCommitments.getItem(i));
            FCommitments.setItem(i, null);
            {
            Object[] holder = {LItem};
            // freeAndNil gets the reference inside a one-element array so it can write the cleared
            // reference back, and that value is copied back into the local variable.
            SBUtils.freeAndNil(holder);
            LItem =  (TElJAdESSignerCommitment) holder[0];
            }
        }
        
        FCommitments.clear();
    }
    
    /**
     * Checks Index against the current count, from 0 to count - 1, and throws before changing
     * anything; otherwise it frees the item and only then removes its slot, so later items move
     * down by one.
     */
    public final void delete(int Index)
    {
        TElJAdESSignerCommitment LItem;
        
        if ((Index < 0) || (FCommitments.getCount() <= Index))
            throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
        
        {
        Object[] holder = {((TElJAdESSignerCommitment)FCommitments.getItem(Index))};
        SBUtils.freeAndNil(holder);
        LItem =  (TElJAdESSignerCommitment) holder[0];
        }
        
        FCommitments.removeAt(Index);
    }
    
    @Override
    public void Destroy()
    {
        // Items are freed before the list object itself, because freeing the list first would
        // leave no way to reach them.
        clear();
        
        {
        Object[] holder = {FCommitments};
        SBUtils.freeAndNil(holder);
        FCommitments =  (ArrayList) holder[0];
        }
        
        super.Destroy();
    }
    
    final TElJAdESSignerCommitment getCommitment(int Index)
    {
        TElJAdESSignerCommitment Result = null;
        if ((Index < 0) || (FCommitments.getCount() <= Index))
            throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
        else
            Result = ((TElJAdESSignerCommitment)FCommitments.getItem(Index));
        return Result;
    }
    
    public final int getCount()
    {
        return FCommitments.getCount();
    }
    
    public final TElJAdESSignerCommitment getCommitments(int Index)
    {
        return getCommitment(Index);
    }
    
    /**
     * A null commitment is ignored without any error; any range check on Index is left to the
     * list's insert.
     */
    public final void insert(int Index, TElJAdESSignerCommitment commitment)
    {
        if (commitment != null)
            FCommitments.insert(Index, commitment);
    }
    
    @Override
    public boolean isEmpty()
    {
        boolean Result;
        Result = FCommitments.getCount() == 0;
        return Result;
    }
    
    /**
     * Existing items are freed even when jArray turns out to be null, so a failed call still
     * leaves the list empty.
     */
    @Override
    public void loadFromJSON(TElJsonArray jArray, short mode)
    {
        int i;
        int count;
        TElJAdESSignerCommitment LItem;
        
        clear();
        if (jArray == null)
            throw new EElJAdESError(738566, "No JSON array available.");
        
        count = jArray.getLength();
        for (i = 0; i < count; i++)
        {
            LItem = new TElJAdESSignerCommitment();
            try
            {
                LItem.loadFromJSON(jArray.getObject(i), mode);
                FCommitments.add_2(LItem);
            }
            catch (Throwable e)
            {
                // The item that failed to load has not been added yet, so it is freed here and the
                // error is passed on; items loaded before it stay in the list.
                Object[] holder = {LItem};
                SBUtils.freeAndNil(holder);
                LItem =  (TElJAdESSignerCommitment) holder[0];
                throw e;
            }
        }
    }
    
    
    
    /**
     * Builds a new array with one JSON value per item, appended in list order, so an empty list
     * gives an empty array.
     */
    @Override
    public TElJsonArray saveToJSON(short mode)
    {
        TElJsonArray Result = new TElJsonArray();
        int i;
        int count;
        
        count = FCommitments.getCount();
        for (i = 0; i < count; i++)
            Result.append(((TElJAdESSignerCommitment)FCommitments.getItem(i)).saveToJSON(mode));
        
        return Result;
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

}
