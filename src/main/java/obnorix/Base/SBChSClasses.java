/*
 * Declares the empty final class SBChSClasses, which has no fields or methods.
 */
package obnorix.Base;

public final class SBChSClasses 
{
}
