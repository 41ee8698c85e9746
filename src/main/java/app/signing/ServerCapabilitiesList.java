package app.signing;

/**
 * List whose items are ServerCapabilities records.
 */
public class ServerCapabilitiesList extends ItemList2 {

	public ServerCapabilitiesList() {
		super();
	}

	@Override
	public ItemList2 createEmpty() {
		return new ServerCapabilitiesList();
	}

	@Override
	public Item createItem() {
		return new ServerCapabilities();
	}

}
