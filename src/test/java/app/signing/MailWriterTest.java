package app.signing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MailWriterTest {
    private static MailAddressList2 list(String address) {
        MailAddressList2 result = new MailAddressList2();
        result.addAndIndex(new MailAddress2("", address));
        return result;
    }

    private static String first(MailAddressList2 list) {
        return ((MailAddress2) list.fetch(0)).getAddress();
    }

    @Test
    public void eachAddressListReadsBackWhatWasSet() {
        MailWriter writer = new MailWriter(null, null);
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
