/*
 * Holds the parts of a distribution point: general-name collections for the name and the CRL
 * issuer, reason flags and an included value. Both collections are created with the object,
 * returned by reference from their getters and freed in Destroy. The flags and the included value
 * start at fixed defaults.
 */
package obnorix.Base;

public class TElDistributionPoint extends TSBBaseObject
{
  protected TElGeneralNames FName = new TElGeneralNames();
  protected TElGeneralNames FCRLIssuer = new TElGeneralNames();
  protected int FReasonFlags = 1919;
  protected short FIncluded = 7;

  public TElDistributionPoint()
  {
    super();
  }

  @Override
  public void Destroy()
  {
    // Each collection goes to freeAndNil through a one-element array, and the field is then
    // reassigned from the array slot.
    Object[] nameRef = {FName};
    SBUtils.freeAndNil(nameRef);
    FName = (TElGeneralNames) nameRef[0];
    Object[] issuerRef = {FCRLIssuer};
    SBUtils.freeAndNil(issuerRef);
    FCRLIssuer = (TElGeneralNames) issuerRef[0];

    super.Destroy();
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElGeneralNames getCRLIssuer()
  {
    return FCRLIssuer;
  }

  public short getIncluded()
  {
    return FIncluded;
  }

  public TElGeneralNames getName()
  {
    return FName;
  }

  public int getReasonFlags()
  {
    return FReasonFlags;
  }

  public void setIncluded(short value)
  {
    FIncluded = value;
  }

  public void setReasonFlags(int value)
  {
    FReasonFlags = value;
  }
}
