/*
 * Typed list of XmlReference parameters. copyFrom rejects any other list type before delegating,
 * createItem makes XmlReference items, and getParam casts the fetched item back.
 */
package app.signing;

public class XPathFilterParamList extends BaseItemList {
  @Override
  public BaseItemList createEmpty() {
    return new XPathFilterParamList();
  }

  @Override
  public void copyFrom(BaseItemList value)
  {
    if (!(value instanceof XPathFilterParamList))
      CoreUtils.throwInvalidObjectType();
    super.copyFrom(value);
  }

  @Override
  public Item createItem() {
    return new XmlReference();
  }

  public XmlReference getParam(int index)
  {
    Object item = fetch(index);
    return (XmlReference)item;
  }
}
