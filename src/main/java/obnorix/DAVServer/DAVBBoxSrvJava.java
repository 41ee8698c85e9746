/*
 * Public final class with no fields or methods beyond those it inherits from Object.
 */
package obnorix.DAVServer;

public final class DAVBBoxSrvJava extends Object 
{
	
}
