package app.signing;

public class TransferRecordList 
    extends BaseNode
{
   
    @Override
    public BaseNode createEmpty()
    {
        TransferRecordList result = new TransferRecordList();
        return result;
    }
    
    @Override
    public void copyFrom(BaseNode src)
    {
        if (!(src instanceof TransferRecordList))
            CoreUtils.throwInvalidObjectType();
        
        super.copyFrom(src);
    }
    
    @Override
    public BaseRecord createItem()
    {
        TransferRecord result = new TransferRecord();
        return result;
    }
}
