package app.signing;

/**
 * Produces SshSettingsHolder items for a collection of settings holders.
 */
public class SshSettingsHolderFactory
  extends BaseNode
{
  @Override
  public BaseNode createEmpty()
  {
    return new SshSettingsHolderFactory();
  }
  
  @Override
  public void copyFrom(BaseNode node)
  {
    // Copying from any other node type raises an error before the base copy runs.
    if (!(node instanceof SshSettingsHolderFactory)) {
      CoreUtils.throwInvalidObjectType();
    }
    super.copyFrom(node);
  }
  
  @Override
  public BaseRecord createItem()
  {
    return new SshSettingsHolder();
  }
}
