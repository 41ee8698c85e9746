/*
 * Empty final class with no members, state or behaviour.
 */
package obnorix.SMIME;

public final class SMIMEBBoxJava
{
}
