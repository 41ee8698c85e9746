/*
 * Holds a list of signature widgets: createItem supplies SignatureWidget entries, createEmpty a
 * new list, and copyFrom accepts only SignatureWidgetBase before deferring to the base copy.
 */
package app.signing;

public class SignatureWidgetBase extends BaseItemList {

  @Override
  public BaseItemList createEmpty() { return new SignatureWidgetBase(); }

  @Override
  public void copyFrom(BaseItemList source)
  {
    if (!(source instanceof SignatureWidgetBase))
      CoreUtils.throwInvalidObjectType();

    super.copyFrom(source);
  }
   
   @Override
   public Item createItem() { return new SignatureWidget(); }
   
}
