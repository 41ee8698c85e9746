/*
 * Extends TElMailAddress with a parse step that stores the alias and the address only when
 * parseMail succeeds.
 */
package app.signing;

import obnorix.MIME.TElMailAddress;

class MailAddressParser extends TElMailAddress {

    public MailAddressParser() {
    }

    public boolean parseAddress(String mailbox) {
        String[] alias = CoreUtils.singletonStringArray(CoreUtils.emptyString());
        String[] address = CoreUtils.singletonStringArray(CoreUtils.emptyString());
        // On failure the method returns early, so fAddress and fAlias keep whatever values they
        // held before the call.
        boolean output = parseMail(mailbox, alias, address);
        if (!output)
            return output;

        this.fAddress = CoreUtils.unpackString(address);
        this.fAlias = CoreUtils.unpackString(alias);

        return output;
    }

}
