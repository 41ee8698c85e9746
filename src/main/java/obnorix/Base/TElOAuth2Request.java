/*
 * Holds one outgoing request as a body byte array, a numeric method, a URL and a list of header
 * lines. clear resets all four, and the constructor creates the header list before calling it
 * because clear empties that list.
 */
package obnorix.Base;

public class TElOAuth2Request extends TSBBaseObject
{
  protected byte [] FBody;   
  protected int FMethod;
  protected String FURL;
  protected TElStringList FHeader;

  static {
    fpc_init_typed_consts_helper();
  }
 
  public final byte[] getBody()
  { return FBody; }

  public final TElStringList getHeader()
  { return FHeader; }

  public final int getMethod() 
  { return FMethod; }

  public final String getURL() 
  { return FURL; }

  /**
   * Resets to an empty body, no headers, method 0 and an empty URL, keeping the same header list
   * object.
   */
  public final void clear()
  {
      FBody = new byte[0];
      FHeader.clear();
      FMethod = 0;
      FURL = SBStrUtils.EmptyString;
  }



  public static void fpc_init_typed_consts_helper() {}



  public TElOAuth2Request() 
  {
    super();

    FHeader = new TElStringList();
   
    clear();
  }

  @Override
  public void Destroy() 
  {
    Object[] headerRef = { FHeader };
    SBUtils.freeAndNil( headerRef );
    FHeader = (TElStringList) headerRef[0];
    super.Destroy();
  }

}
