/*
 * Holds a mailbox's message count and its total size, the size as a long.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;

public class TElPOP3MailboxInfo extends TObject {
    public int Messages;
    public long TotalSize;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
