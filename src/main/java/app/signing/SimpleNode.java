/*
 * An XPath filter node whose copyFrom accepts only another SimpleNode and whose newInstance
 * creates the same type.
 */
package app.signing;

public class SimpleNode extends XPathFilterNode {
	@Override
	public void copyFrom(Item other) {
		if (!(other instanceof SimpleNode)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(other);
	}
	@Override
	public Item newInstance() {
		return new SimpleNode();
	}
}
