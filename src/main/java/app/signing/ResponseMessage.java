package app.signing;

/**
 * A node type whose items are ResponseHeaders. copyFrom accepts only another ResponseMessage.
 */
public class ResponseMessage extends app.signing.BaseNode
{
    @Override
    public app.signing.BaseNode createEmpty()
    {
        return new ResponseMessage();
    }

    @Override
    public void copyFrom(app.signing.BaseNode srcObj)
    {
        if (!(srcObj instanceof ResponseMessage))
            app.signing.CoreUtils.throwInvalidObjectType();
        super.copyFrom(srcObj);
    }

    @Override
    public BaseRecord createItem()
    {
        return new ResponseHeaders();
    }
}
