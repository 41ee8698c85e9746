/*
 * List type whose items are TransferRecord objects. createItem and createEmpty supply the concrete
 * types, and copyFrom accepts only another TransferRecordList before delegating to the base copy.
 */
package app.signing;

public class TransferRecordList 
    extends BaseItemList
{
   
    @Override
    public BaseItemList createEmpty()
    {
        return new TransferRecordList();
    }
    
    @Override
    public void copyFrom(BaseItemList src)
    {
        if (!(src instanceof TransferRecordList))
            CoreUtils.throwInvalidObjectType();
        
        super.copyFrom(src);
    }
    
    @Override
    public Item createItem()
    {
        return new TransferRecord();
    }
}
