/*
 * Empty final class with no fields, methods or constructors.
 */
package obnorix.Base;

public final class BaseBBoxJava
{
};
