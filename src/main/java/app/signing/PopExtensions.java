/*
 * Keeps a snapshot of the POP3 extensions a mail client reports: a supported flag for each
 * extension, plus the expire value, the login delay and the implementation string. loadFrom fills
 * the snapshot from a client object, and copyFrom duplicates another snapshot. reset is called by
 * both of them and by the constructor, and brings every field back to its default. The loaded flag
 * tells whether the values came from a client or are still defaults.
 */
package app.signing;

import obnorix.Mail.TElPOP3Client;

public class PopExtensions extends Item {

    protected boolean apopSupported;
    protected String implementation;
    protected int expire;
    protected boolean uidlSupported;
    protected int loginDelay;
    protected boolean respCodesSupported;
    protected boolean loginDelaySupported;
    protected boolean topSupported;
    protected boolean saslSupported;
    protected boolean implementationSupported;
    protected boolean loaded;
    protected boolean userSupported;
    protected boolean expireSupported;

    /**
     * Defaults are every flag false, loaded false, loginDelay 0, an empty implementation string,
     * and expire -1 rather than 0.
     */
    protected void reset() {
        apopSupported = false;
        loaded = false;
        expire = -1;
        expireSupported = false;
        implementationSupported = false;
        loginDelay = 0;
        loginDelaySupported = false;
        respCodesSupported = false;
        saslSupported = false;
        implementation = CoreUtils.emptyString();
        topSupported = false;
        uidlSupported = false;
        userSupported = false;
    }

    public PopExtensions() {
        super();
        reset();
    }

    @Override
    public void copyFrom(Item item) {
        // A null source is not an error here: it resets this object to defaults and skips the base
        // copy.
        if (item == null) {
            reset();
            return;
        }
        final boolean validKind = item instanceof PopExtensions;
        if (!validKind) {
            CoreUtils.throwInvalidObjectType();
        }
        // After the base copy all thirteen fields are copied, including loaded, so a copy of an
        // unloaded snapshot stays unloaded.
        super.copyFrom(item);
        this.apopSupported = (validKind ? (PopExtensions) item : (PopExtensions) null).apopSupported;
        this.loaded = (validKind ? (PopExtensions) item : (PopExtensions) null).loaded;
        this.expire = (validKind ? (PopExtensions) item : (PopExtensions) null).expire;
        this.expireSupported = (validKind ? (PopExtensions) item : (PopExtensions) null).expireSupported;
        this.implementationSupported = (validKind ? (PopExtensions) item : (PopExtensions) null).implementationSupported;
        this.loginDelay = (validKind ? (PopExtensions) item : (PopExtensions) null).loginDelay;
        this.loginDelaySupported = (validKind ? (PopExtensions) item : (PopExtensions) null).loginDelaySupported;
        this.respCodesSupported = (validKind ? (PopExtensions) item : (PopExtensions) null).respCodesSupported;
        this.saslSupported = (validKind ? (PopExtensions) item : (PopExtensions) null).saslSupported;
        this.implementation = (validKind ? (PopExtensions) item : (PopExtensions) null).implementation;
        this.topSupported = (validKind ? (PopExtensions) item : (PopExtensions) null).topSupported;
        this.uidlSupported = (validKind ? (PopExtensions) item : (PopExtensions) null).uidlSupported;
        this.userSupported = (validKind ? (PopExtensions) item : (PopExtensions) null).userSupported;
    }

    /**
     * Resets first so nothing from an earlier client survives. With a null client the object stays
     * at defaults with loaded false; otherwise loaded is set and every value is read from the
     * client's extension getters.
     */
    protected void loadFrom(TElPOP3Client c) {
        reset();
        if (c == null) {
            return;
        }
        loaded = true;
        apopSupported = c.getExtAPOPSupported();
        expire = c.getExtExpire();
        expireSupported = c.getExtEXPIRESupported();
        implementationSupported = c.getExtIMPLEMENTATIONSupported();
        loginDelay = c.getExtLoginDelay();
        loginDelaySupported = c.getExtLOGIN_DELAYSupported();
        respCodesSupported = c.getExtRESP_CODESSupported();
        saslSupported = c.getExtSASLSupported();
        implementation = c.getExtImplementation();
        topSupported = c.getExtTOPSupported();
        uidlSupported = c.getExtUIDLSupported();
        userSupported = c.getExtUSERSupported();
    }

    @Override
    public Item newInstance() {
        return new PopExtensions();
    }

    public boolean getApopSupported() {
        return apopSupported;
    }

    /**
     * True only after loadFrom ran with a non-null client, or after copying from a snapshot for
     * which that held.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public int getExpire() {
        return expire;
    }

    public boolean getExpireSupported() {
        return expireSupported;
    }

    public boolean getImplementationSupported() {
        return implementationSupported;
    }

    public int getLoginDelay() {
        return loginDelay;
    }

    public boolean getLoginDelaySupported() {
        return loginDelaySupported;
    }

    public boolean getRespCodesSupported() {
        return respCodesSupported;
    }

    public boolean getSaslSupported() {
        return saslSupported;
    }

    public String getImplementation() {
        return implementation;
    }

    public boolean getTopSupported() {
        return topSupported;
    }

    public boolean getUidlSupported() {
        return uidlSupported;
    }

    public boolean getUserSupported() {
        return userSupported;
    }
}
