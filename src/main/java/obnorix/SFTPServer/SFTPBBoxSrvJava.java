/*
 * Has no fields or behavior beyond a public no-argument constructor.
 */
package obnorix.SFTPServer;

public final class SFTPBBoxSrvJava {

  public SFTPBBoxSrvJava()
  {
    super();
  }
 }
