/*
 * Item list that creates SshSettingsHolder items, builds empty copies of its own type, and reports
 * an invalid object type when asked to copy from another list type.
 */
package app.signing;

public class SshSettingsHolderFactory
  extends BaseItemList
{
  @Override
  public BaseItemList createEmpty()
  {
    return new SshSettingsHolderFactory();
  }
  
  @Override
  public void copyFrom(BaseItemList node)
  {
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
