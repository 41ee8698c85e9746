/*
 * An empty final class with only a public no-argument constructor.
 */
package obnorix.SOAPClient;

public final class SOAPBBoxCliJava 
{
    public SOAPBBoxCliJava() {
    }
}
