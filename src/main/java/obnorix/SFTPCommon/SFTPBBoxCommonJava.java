/*
 * Empty final class with no members; it cannot be subclassed.
 */
package obnorix.SFTPCommon;

public final class SFTPBBoxCommonJava
{

}
