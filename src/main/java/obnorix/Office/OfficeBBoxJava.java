/*
 * An empty final class: it has no members and cannot be extended.
 */
package obnorix.Office;

public final class OfficeBBoxJava
{
}
