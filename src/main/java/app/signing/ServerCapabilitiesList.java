/*
 * List of ServerCapabilities items that creates empty lists and new items of those types.
 */
package app.signing;

public class ServerCapabilitiesList extends BaseItemList {

	public ServerCapabilitiesList() {
		super();
	}

	@Override
	public BaseItemList createEmpty() {
		return new ServerCapabilitiesList();
	}

	@Override
	public Item createItem() {
		return new ServerCapabilities();
	}

}
