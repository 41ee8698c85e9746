/*
 * List type whose items are FileEntry objects. createEmpty and createItem supply the concrete
 * types, and copyFrom accepts only another FileEntryList before running the base copy.
 */
package app.signing;

public class FileEntryList 
    extends BaseItemList
{
    @Override
    public BaseItemList createEmpty()
    {
        return new FileEntryList();
    }
    
    @Override
    public void copyFrom(BaseItemList src)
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
