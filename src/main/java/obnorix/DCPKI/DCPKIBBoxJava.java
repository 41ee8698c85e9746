/*
 * Declares an empty final class that has no fields or methods.
 */
package obnorix.DCPKI;

public final class DCPKIBBoxJava 
{
}
