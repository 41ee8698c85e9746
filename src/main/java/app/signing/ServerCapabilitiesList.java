package app.signing;

/**
 * List whose items are ServerCapabilities records.
 */
public class ServerCapabilitiesList extends BaseNode {

	public ServerCapabilitiesList() {
		super();
	}

	@Override
	public BaseNode createEmpty() {
		return new ServerCapabilitiesList();
	}

	@Override
	public BaseRecord createItem() {
		return new ServerCapabilities();
	}

}
