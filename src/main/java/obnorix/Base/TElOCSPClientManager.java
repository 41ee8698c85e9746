/*
 * Keeps a list of OCSP client factories and picks a client for a location from the first
 * registered factory that supports it. Registration skips factories already listed, so each
 * factory is asked at most once per lookup.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPClientManager extends TObject
{
   ArrayList FFactoryList;

  static {
    fpc_init_typed_consts_helper();
  }


  /**
   * Factories are tried in registration order; the first one whose supportsLocation is true
   * creates the client with the given owner, and null is returned if none matches.
   */
  public final TElOCSPClient findOCSPClientByLocation(String location, TObject owner)
  {
    TElCustomOCSPClientFactory ocspf;
    int i;

    for (i = 0; i <= FFactoryList.getCount() - 1; i++)
    {
      ocspf = (TElCustomOCSPClientFactory)(FFactoryList.getItem(i));
      if (ocspf.supportsLocation(location))
      {
	return ocspf.getClientInstance(owner);
      }
    }
    return null;
  }

  public final void registerOCSPClientFactory(TElCustomOCSPClientFactory ocspf)
  {
    // Registering a factory that is already listed leaves the list unchanged, so order is kept
    // from the first registration.
    if (FFactoryList.indexOf(ocspf) < 0)
      FFactoryList.add_2(ocspf);
  }

  public final void unregisterOCSPClientFactory(TElCustomOCSPClientFactory ocspf)
  {
    FFactoryList.remove(ocspf);
  }

  public static void fpc_init_typed_consts_helper()  {}


  public TElOCSPClientManager()
  {
    super();

    FFactoryList = new ArrayList();

  }

  @Override
  public void Destroy()
  {
    Object[] listRef = { FFactoryList };
    SBUtils.freeAndNil(listRef);
    FFactoryList = (ArrayList) listRef[0];
    super.Destroy();
  }

}
