package app.signing;

/**
 * A list of connection details.
 */
public class ChannelInfoList extends ItemList2 {

  @Override
  public ItemList2 createEmpty() {
    return new ChannelInfoList();
  }

  @Override
  public void copyFrom(ItemList2 value) {
    if (!(value instanceof ChannelInfoList)) {
      CoreUtils.throwInvalidObjectType();
    }
    super.copyFrom(value);
  }

  @Override
  public Item createItem() {
    return new ChannelInfo();
  }

  public ChannelInfo getItem(int index) {
    return (ChannelInfo) fetch(index);
  }
}
