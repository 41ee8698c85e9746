/*
 * Item list that creates SshClientSettings items, builds empty copies of its own type, and reports
 * an invalid object type when asked to copy from another list type.
 */
package app.signing;

public class SshClientSettingsFactory
  extends BaseItemList
{
  @Override
  public BaseItemList createEmpty()
  {
    return new SshClientSettingsFactory();
  }
  
  @Override
  public void copyFrom(BaseItemList node)
  {
    if (!(node instanceof SshClientSettingsFactory)) {
      CoreUtils.throwInvalidObjectType();
    }
    super.copyFrom(node);
  }
  
  @Override
  public Item createItem()
  {
    return new SshClientSettings();
  }
}
