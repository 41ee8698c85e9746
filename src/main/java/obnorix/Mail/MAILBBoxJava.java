/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.Mail;

public final class MAILBBoxJava
{
}
