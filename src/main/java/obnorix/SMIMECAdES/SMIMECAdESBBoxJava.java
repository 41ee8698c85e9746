/*
 * An empty final class with only a public no-argument constructor.
 */
package obnorix.SMIMECAdES;

public final class SMIMECAdESBBoxJava 
{
    public SMIMECAdESBBoxJava() {
    }
}
