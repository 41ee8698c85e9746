package app.signing;

public class FileEntryList 
    extends ItemList2
{
    @Override
    public ItemList2 createEmpty()
    {
        return new FileEntryList();
    }
    
    @Override
    public void copyFrom(ItemList2 src)
    {
        if (!(src instanceof FileEntryList))
			CoreUtils.throwInvalidObjectType();
        
        super.copyFrom(src);
    }
    
    @Override
    public Item createItem()
    {
        return new FileEntry();
    }
}
