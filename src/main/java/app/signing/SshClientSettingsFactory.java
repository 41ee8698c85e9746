package app.signing;

/**
 * Produces SshClientSettings items for a collection of settings records.
 */
public class SshClientSettingsFactory
  extends BaseNode
{
  @Override
  public BaseNode createEmpty()
  {
    return new SshClientSettingsFactory();
  }
  
  @Override
  public void copyFrom(BaseNode node)
  {
    // Copying from any other node type raises an error before the base copy runs.
    if (!(node instanceof SshClientSettingsFactory)) {
      CoreUtils.throwInvalidObjectType();
    }
    super.copyFrom(node);
  }
  
  @Override
  public BaseRecord createItem()
  {
    return new SshClientSettings();
  }
}
