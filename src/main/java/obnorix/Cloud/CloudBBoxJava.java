/*
 * Declares an empty public final class with no fields or methods.
 */
package obnorix.Cloud;

public final class CloudBBoxJava {

};
