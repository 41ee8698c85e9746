package app.signing;

/**
 * Container node whose items are SignatureWidget records.
 */
public class SignatureWidgetBase extends BaseNode {

  @Override
  public BaseNode createEmpty() { return new SignatureWidgetBase(); }

  @Override
  public void copyFrom(BaseNode source)
  {
    if (!(source instanceof SignatureWidgetBase))
      CoreUtils.throwInvalidObjectType();

    super.copyFrom(source);
  }
   
   @Override
   public BaseRecord createItem() { return new SignatureWidget(); }
   
}
