/*
 * Mutable record of a tag name and value with an integer offset and size.
 */
package app.signing;

class TypedEntry
{
	public String tagName;
	public String value;
	public int offset;
	public int size;

	public TypedEntry() {}
}
