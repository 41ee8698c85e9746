/*
 * Carries the state of one SFTP operation as plain fields: a handle string, an action code, a
 * modes value, a path and an opaque user object. Each field has a getter and a setter that store
 * and return the value with no checks.
 */
package obnorix.SFTPServer;

import org.freepascal.rtl.TObject;

public class TElSFTPOperationState extends TObject
{
  static {
    fpc_init_typed_consts_helper();
  }
  protected String FHandle;

  protected int FAction;

  protected int FModes;

  protected TObject FUserData;

  protected String FPath;

  public TElSFTPOperationState()
  {
    super();
    this.FHandle = "";
    // New states start with action 1, modes 0, empty handle and path strings and no user data. The
    // string getters therefore return non-null values until a setter stores a null.
    this.FAction = 1;
    this.FModes = 0;
    this.FUserData = null;
    this.FPath = "";
  }

  
  /**
   * Destroy only calls the base class. The FUserData object is not freed here and stays with
   * whoever assigned it.
   */
  public void Destroy()
  {
    super.Destroy();
  }

  public static void fpc_init_typed_consts_helper() {}

  
  public int getAction()
  {
    return this.FAction;
  }

  
  public String getHandle()
  {
    return this.FHandle;
  }

  
  public int getModes()
  {
    return this.FModes;
  }

  
  public String getPath()
  {
    return this.FPath;
  }

  
  public TObject getUserData()
  {
    return this.FUserData;
  }

  
  public void setAction(int newValue)
  {
    this.FAction = newValue;
  }

  
  public void setHandle(String newValue)
  {
    this.FHandle = newValue;
  }

  
  public void setModes(int newValue)
  {
    this.FModes = newValue;
  }

  
  public void setPath(String newValue)
  {
    this.FPath = newValue;
  }

  
  public void setUserData(TObject newValue)
  {
    this.FUserData = newValue;
  }
}
