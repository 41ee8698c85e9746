/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.ASiC;

public final class ASiCBBoxJava {
}
