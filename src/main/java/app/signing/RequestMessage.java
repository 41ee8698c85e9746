package app.signing;

/**
 * A node type whose items are RequestHeaders. copyFrom accepts only another RequestMessage.
 */
public class RequestMessage extends app.signing.ItemList2
{
    @Override
    public app.signing.ItemList2 createEmpty()
    {
        return new RequestMessage();
    }

    @Override
    public void copyFrom(app.signing.ItemList2 srcObj)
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
