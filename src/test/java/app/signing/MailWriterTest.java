package app.signing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MailWriterTest {
    private static MailAddressEntryList list(String address) {
        MailAddressEntryList result = new MailAddressEntryList();
        result.addAndIndex(new MailAddressEntry("", address));
        return result;
    }

    private static String first(MailAddressEntryList list) {
        // fetch returns a plain object, so the entry is cast back.
        return ((MailAddressEntry) list.fetch(0)).getAddress();
    }

    @Test
    public void eachAddressListReadsBackWhatWasSet() {
        MailWriter writer = new MailWriter(null, null);
        // From is filled by addAddresses and the others by setters; each getter must return its
        // own list, so no two lists may share storage.
        writer.addAddresses(list("from@example.org"));
        writer.setRecipients(list("to@example.org"));
        writer.setCc(list("cc@example.org"));
        writer.setBcc(list("bcc@example.org"));
        writer.setReplyTo(list("reply@example.org"));
        assertEquals("from@example.org", first(writer.getFrom()));
        assertEquals("to@example.org", first(writer.getTo()));
        assertEquals("cc@example.org", first(writer.getCc()));
        assertEquals("bcc@example.org", first(writer.getBcc()));
        assertEquals("reply@example.org", first(writer.getReplyTo()));
    }
}
