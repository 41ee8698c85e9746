/*
 * Typed list of signature entries: it creates WsSecurityToken items, copies only from another
 * SignatureList, and getSignature casts each fetched entry back to that type.
 */
package app.signing;

public class SignatureList extends XadesSettingsCollection {

  @Override
  public BaseItemList createEmpty() {
    return new SignatureList();
  }

  @Override
  public void copyFrom(BaseItemList source) {
    if (!(source instanceof SignatureList))
      CoreUtils.throwInvalidObjectType();
    super.copyFrom(source);
  }

  @Override
  public Item createItem() {
    return new WsSecurityToken();
  }

  public WsSecurityToken getSignature(int index) {
    return (WsSecurityToken) (fetch(index));
  }
}
