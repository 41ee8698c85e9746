/*
 * Typed list of XPath filter entries. copyFrom rejects any other list type before delegating to
 * the base copy, createEmpty makes the same type, and getNode returns an entry cast to
 * XPathFilterNode.
 */
package app.signing;

public class XPathFilterList extends XadesSettingsCollection {
  @Override
  public BaseItemList createEmpty() {
    return new XPathFilterList();
  }

  @Override
  public void copyFrom(BaseItemList value)
  {
    if (!(value instanceof XPathFilterList))
      CoreUtils.throwInvalidObjectType();
    super.copyFrom(value);
  }

  @Override
  public Item createItem() {
    return new SimpleNode();
  }

  public XPathFilterNode getNode(int index)
  {
    Object item = fetch(index);
    return (XPathFilterNode)item;
  }
}
