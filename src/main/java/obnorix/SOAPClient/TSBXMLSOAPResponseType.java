package obnorix.SOAPClient;

/**
 * fpcOrdinal depends on declaration order (None = 0 .. SOAPMessage = 3), so keep new constants at
 * the end.
 */
public enum TSBXMLSOAPResponseType {
	None,
	Stream,
	XMLDocument,
	SOAPMessage;

	public int fpcOrdinal() {
		return ordinal();
	}
}
