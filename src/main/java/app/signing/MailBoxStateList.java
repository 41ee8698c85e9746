package app.signing;

/**
 * List whose created items are MailBoxState.
 */
public class MailBoxStateList extends ItemList2 {


	@Override
	public ItemList2 createEmpty() {
		return new MailBoxStateList();
	}

	@Override
	public Item createItem() {
		return new MailBoxState();
	}

}
