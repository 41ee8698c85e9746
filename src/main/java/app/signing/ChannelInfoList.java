package app.signing;

/**
 * A list of connection details.
 */
public class ChannelInfoList extends BaseItemList {

  @Override
  public BaseItemList createEmpty() {
    return new ChannelInfoList();
  }

  @Override
  public void copyFrom(BaseItemList value) {
    // Throws before super.copyFrom, so nothing is copied from another list type or from null.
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
    // The cast holds because createItem only makes ChannelInfo items.
    return (ChannelInfo) fetch(index);
  }
}
