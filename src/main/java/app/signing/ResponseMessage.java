/*
 * A list whose items are ResponseHeaders: createEmpty and createItem give BaseItemList a new list
 * or item of these types, and copyFrom accepts only another ResponseMessage before delegating.
 */
package app.signing;

public class ResponseMessage extends app.signing.BaseItemList
{
    @Override
    public app.signing.BaseItemList createEmpty()
    {
        return new ResponseMessage();
    }

    @Override
    public void copyFrom(app.signing.BaseItemList srcObj)
    {
        if (!(srcObj instanceof ResponseMessage))
            app.signing.CoreUtils.throwInvalidObjectType();
        super.copyFrom(srcObj);
    }

    @Override
    public Item createItem()
    {
        return new ResponseHeaders();
    }
}
