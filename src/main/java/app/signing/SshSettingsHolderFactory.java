package app.signing;

/**
 * Produces SshSettingsHolder items for a collection of settings holders.
 */
public class SshSettingsHolderFactory
  extends ItemList2
{
  @Override
  public ItemList2 createEmpty()
  {
    return new SshSettingsHolderFactory();
  }
  
  @Override
  public void copyFrom(ItemList2 node)
  {
    // Copying from any other node type raises an error before the base copy runs.
    if (!(node instanceof SshSettingsHolderFactory)) {
      CoreUtils.throwInvalidObjectType();
    }
    super.copyFrom(node);
  }
  
  @Override
  public Item createItem()
  {
    return new SshSettingsHolder();
  }
}
