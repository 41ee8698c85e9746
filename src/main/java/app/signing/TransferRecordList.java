package app.signing;

public class TransferRecordList 
    extends ItemList2
{
   
    @Override
    public ItemList2 createEmpty()
    {
        return new TransferRecordList();
    }
    
    @Override
    public void copyFrom(ItemList2 src)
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
