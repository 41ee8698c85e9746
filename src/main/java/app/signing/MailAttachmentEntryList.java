package app.signing;

/**
 * List whose items are MailAttachmentEntry instances.
 */
public class MailAttachmentEntryList extends app.signing.BaseItemList {
    @Override
    public BaseItemList createEmpty() {
        return new MailAttachmentEntryList();
    }

    protected MailAttachmentEntry messageAt(int index) {
        // The cast holds for items made by createItem().
        return (MailAttachmentEntry)fetch(index);
    }

    @Override
    public Item createItem() {
        // Items made here are MailAttachmentEntry, which messageAt's cast relies on.
        return new MailAttachmentEntry();
    }

}
