/*
 * List of MessageInfo items; getMessageInfo returns the item at an index, or null when the object
 * stored there is not a MessageInfo.
 */
package app.signing;

public class MessageInfoList extends BaseItemList {

	public MessageInfoList() {
		super();
	}

	@Override
	public BaseItemList createEmpty() {
		return new MessageInfoList();
	}

	protected MessageInfo getItem(int index) {
		Object item = fetch(index);
		return !(item instanceof MessageInfo) ? null : (MessageInfo) item;
	}

	@Override
	public Item createItem() {
		return new MessageInfo();
	}

	public MessageInfo getMessageInfo(int index) {
		return getItem(index);
	}

}
