/*
 * A BaseItemList whose entries, made by createItem, are MailBoxState objects.
 */
package app.signing;

public class MailBoxStateList extends BaseItemList {


	@Override
	public BaseItemList createEmpty() {
		return new MailBoxStateList();
	}

	@Override
	public Item createItem() {
		return new MailBoxState();
	}

}
