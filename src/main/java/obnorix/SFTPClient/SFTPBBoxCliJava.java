/*
 * Empty final class exposing only a public no-argument constructor.
 */
package obnorix.SFTPClient;

public final class SFTPBBoxCliJava
{
  public SFTPBBoxCliJava()
  {
  }

}
