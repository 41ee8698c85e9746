package app.signing;

/**
 * A node type whose items are RequestHeaders. copyFrom accepts only another RequestMessage.
 */
public class RequestMessage extends app.signing.BaseNode
{
    @Override
    public app.signing.BaseNode createEmpty()
    {
        return new RequestMessage();
    }

    @Override
    public void copyFrom(app.signing.BaseNode srcObj)
    {
        if (!(srcObj instanceof RequestMessage))
            app.signing.CoreUtils.throwInvalidObjectType();
        super.copyFrom(srcObj);
    }

    @Override
    public app.signing.BaseRecord createItem()
    {
        return new RequestHeaders();
    }
}
