package app.signing;

public class FileEntryList 
    extends BaseNode
{
    @Override
    public BaseNode createEmpty()
    {
        return new FileEntryList();
    }
    
    @Override
    public void copyFrom(BaseNode src)
    {
        if (!(src instanceof FileEntryList))
			CoreUtils.throwInvalidObjectType();
        
        super.copyFrom(src);
    }
    
    @Override
    public BaseRecord createItem()
    {
        return new FileEntry();
    }
}
