/*
 * A BaseItemList whose new entries are MailBoxInfo objects. getItem returns null when the entry at
 * index is of another type.
 */
package app.signing;

public class MailBoxInfoList extends BaseItemList {


	@Override
	public BaseItemList createEmpty(){
		return new MailBoxInfoList();
	}

	@Override
	public Item createItem() {
		return new MailBoxInfo();
	}


	protected MailBoxInfo getItem(int index) {
	    Object res;
		res = fetch(index);
		return (res instanceof MailBoxInfo) ? (MailBoxInfo) res : null;
	}

}
