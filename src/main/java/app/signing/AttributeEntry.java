/*
 * Mutable record of four public strings: prefix, namespace, name and value.
 */
package app.signing;

class AttributeEntry
{
	public String prefix;
	public String namespace;
	public String name;
	public String value;

	public AttributeEntry() {}
}
