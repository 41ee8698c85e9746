/*
 * An empty final class with no fields, methods or initialization.
 */
package obnorix.Base;

public final class csCNS_11643_4 {

}
