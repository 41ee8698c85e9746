package app.signing;

/**
 * Container node whose items are SignatureWidget records.
 */
public class SignatureWidgetBase extends ItemList2 {

  @Override
  public ItemList2 createEmpty() { return new SignatureWidgetBase(); }

  @Override
  public void copyFrom(ItemList2 source)
  {
    if (!(source instanceof SignatureWidgetBase))
      CoreUtils.throwInvalidObjectType();

    super.copyFrom(source);
  }
   
   @Override
   public Item createItem() { return new SignatureWidget(); }
   
}
