/*
 * Empty final class that declares no fields, methods or constructors.
 */
package obnorix.SAMLSP;

public final class SAMLBBoxSPJava {
}
