/*
 * Empty final class that declares no fields or methods.
 */
package obnorix.PGPMIME;

public final class PGPMIMEBBoxJava {

}
