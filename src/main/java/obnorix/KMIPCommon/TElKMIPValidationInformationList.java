package obnorix.KMIPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/** 
 * 
 * KMIP Validation Information List
 * 
 */
public class TElKMIPValidationInformationList extends TSBBaseObject
{
    protected ArrayList FItems;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /** 
     * 
     * Creates the instance of the class. 
     * 
     */
    public TElKMIPValidationInformationList()
    {
        super();
        FItems = new ArrayList();
    }
    
    
    public void Destroy()
    {
        // Items are freed one by one before the list itself is freed.
        if (FItems.getCount() > 0)
        {
            clear();
        }
        Object[] itemsRef = {FItems};
        SBUtils.freeAndNil(itemsRef);
        FItems = (ArrayList)itemsRef[0];
        super.Destroy();
    }
    
    /** 
     * 
     * Assigns values from another TElKMIPValidationInformationList object to this
     *			object.
     * @param AValidationInfoList TElKMIPValidationInformationList object to assign
     *			values from.
     * 
     */
    public final void assign(TElKMIPValidationInformationList AValidationInfoList)
    {
        int lastIndex; 

        // The current items are freed first, so a null source leaves this list empty.
        clear();
        if (AValidationInfoList != null)
        {
            lastIndex = (AValidationInfoList.getCount() - 1);
            if (lastIndex >= 0)
            {
                int index = -1;
                do
                {
                    index++;
                    // Each source item is copied into a new object owned by this list; the items
                    // are never shared.
                    getItems(add()).assign(AValidationInfoList.getItemAt(index));
                }
                while (!(lastIndex == index));
            }
        }
    }
    
    protected final TElKMIPValidationInformation getItems(int Index)
    {
        // Out-of-range indexes at or above the count give null instead of throwing.
        if (FItems.getCount() <= Index)
        {
            return null;
        }
        else
        {

            return (TElKMIPValidationInformation)FItems.getItem(Index);
        }
        
    }
    
/**
     * 
     * Validation Information List Elements.
     * @param Index - zero-based list element index.
     * @return A Validation Information structure instance.
     * 
     */
    public final TElKMIPValidationInformation getItem(int Index)
    {
        return getItems(Index);
    }
    
    /** 
     * 
     * Returns the number of items in the Validation Information list.
     * @return the number of items in the Validation Information list.
     * 
     */
    public final int getCount()
    {
        return FItems.getCount(); 

    }
    
    /** 
     * 
     * Removes the Validation Information from the list.
     * @param Index Index of the Validation Information to be removed.
     * 
     */
    public final void remove(int Index)
    {
        ((TElKMIPValidationInformation)FItems.getItem(Index)).Free();
        FItems.removeAt(Index); 

    }
    
    /** 
     * 
     * Adds a Validation Information to the end of the Validation Information list.
     * @return The index of the Validation Information that was added to the
     *			Validation Information list.
     * 
     */
    public final int add()
    {
        // The list owns the new object and frees it in remove() or clear().
        return FItems.add_2(new TElKMIPValidationInformation()); 

    }
    
    /** 
     * 
     * Clears the Validation Information list, disposing each Validation Information 
     * from the list.
     * 
     */
    public final void clear()
    {
         int lastIndex; 
         int index; 

        lastIndex = (FItems.getCount() - 1);
        index = -1;
        if (index < lastIndex)
        {
            do
            {
                // Frees each owned item before the references are dropped, so none outlives the
                // list.
                index++;
                ((TObject)FItems.getItem(index)).Free();
            }
            while (!(lastIndex == index));
        }
        FItems.clear();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    } 
 

    public final TElKMIPValidationInformation getItemAt(int index)
    {
        return getItems(index);
    }
}
