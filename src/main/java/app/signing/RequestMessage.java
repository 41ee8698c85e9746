/*
 * A list whose items are RequestHeaders: createEmpty and createItem give BaseItemList a new list
 * or item of these types, and copyFrom accepts only another RequestMessage before delegating.
 */
package app.signing;

public class RequestMessage extends app.signing.BaseItemList
{
    @Override
    public app.signing.BaseItemList createEmpty()
    {
        return new RequestMessage();
    }

    @Override
    public void copyFrom(app.signing.BaseItemList srcObj)
    {
        if (!(srcObj instanceof RequestMessage))
            app.signing.CoreUtils.throwInvalidObjectType();
        super.copyFrom(srcObj);
    }

    @Override
    public app.signing.Item createItem()
    {
        return new RequestHeaders();
    }
}
