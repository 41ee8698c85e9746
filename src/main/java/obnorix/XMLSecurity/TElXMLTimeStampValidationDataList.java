/*
 * Keeps an ordered list of timestamp validation data objects and owns them: delete, clear and
 * Destroy free each item before removing it, so callers must not free items that are still in the
 * list. Index access and delete check bounds and throw an AdES error, while insert hands its index
 * straight to the underlying list.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLTimeStampValidationDataList extends TObject
{
    /**
     * Stores items as untyped objects; every read casts them back to the validation data type.
     */
    protected ArrayList FTSPValidationDataList;
    
    public final int add(TElXMLTimeStampValidationData Value)
    {
        // A null value is refused with -1 instead of being stored; otherwise the result is the new
        // item's index from the underlying list.
        return (Value==null) ? -1 : FTSPValidationDataList.add_2(Value);
    }
    
    public final void clear()
    {
        int Index = 0;
        // On an empty list LastIndex is -1 and the loop is skipped. Each slot is nulled after its
        // item is freed, before the list itself is emptied.
        int LastIndex = FTSPValidationDataList.getCount() - 1;
        if (Index <= LastIndex)
        {
            do
            {
                ((TElXMLTimeStampValidationData) FTSPValidationDataList.getItem(Index)).Free();
                FTSPValidationDataList.setItem(Index , null);
            }
            while (!(Index++ == LastIndex));
        }
        
        FTSPValidationDataList.clear();
    }
    
    public final void delete(int Index)
    {
        // The valid range is 0 to Count-1; with 3 items, index 3 or -1 throws before anything is
        // freed.
        if ((Index < 0) || (getCount() <= Index))
        {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        
        ((TElXMLTimeStampValidationData) FTSPValidationDataList.getItem(Index)).Free();
        
        FTSPValidationDataList.removeAt(Index);
    }
    
    public TElXMLTimeStampValidationDataList()
    {
        FTSPValidationDataList = new ArrayList();
    }
    
    @Override
    public void Destroy()
    {
        // clear runs first so every item is freed before the list object itself is.
        clear();
        {
            Object[] TempObj = { FTSPValidationDataList };
            SBUtils.freeAndNil(TempObj);
            FTSPValidationDataList = (ArrayList) TempObj[0];
        }
        
        super.Destroy();
    }
    
    public final int getCount()
    {
        return FTSPValidationDataList.getCount();
    }
    
    public final TElXMLTimeStampValidationData getTimeStampValidationData(int Index)
    {
        TElXMLTimeStampValidationData Result = null;
        if ((Index < 0) || (getCount() <= Index))
        {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        
        Result = (TElXMLTimeStampValidationData)FTSPValidationDataList.getItem(Index);
        return Result;
    }
    
    public final void insert(int Index, TElXMLTimeStampValidationData Value)
    {
        FTSPValidationDataList.insert(Index, Value );
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
};
