/*
 * Wraps a TElUniversalUser account and a separate byte payload as a list item, and passes most of
 * its getters and setters through to the account. Setters for the username, password, key secret,
 * SSH key, speed limits and base path also send event code 3 to each listener of the owning
 * UserList while that list is notifying. The other setters change the account without any event.
 * The owner field is set by UserList when an entry is added, inserted or copied. An owner whose
 * allowEmpty is false refuses username changes.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElUniversalUser;

public class UserEntry extends Item {
    protected TElUniversalUser account;
    protected byte[] data;
    /**
     * Stays null until a UserList adds, inserts or copies this entry; while it is null, no events
     * fire and renames are always allowed.
     */
    protected UserList owner;

    public String getUsername() {
        return account.getName();
    }

    public void setOutgoingSpeedLimit(int value) {
        {
            account.setOutgoingSpeedLimit(value);
            if (owner != null && owner.isNotifying()) {
                {
                    // The listener count is read once, before the loop; each listener receives
                    // index -1 and the account name as it stands after the change.
                    int cnt = owner.listeners.size();
                    int i = 0;
                    for (i = 0; i < cnt; i++) {
                         owner.listeners.get(i).fireItemEvent(this, -1, account.getName(), 3);
                    }
                }
            }
        }
    }

    @Override
    public void copyFrom(Item item) {
        // Items that are not a UserEntry are rejected before the casts below, so each cast always
        // sees a UserEntry.
        if (!(item instanceof UserEntry)) 
            CoreUtils.throwInvalidObjectType();
        // The account goes through setAccount, so this entry gets its own TElUniversalUser rather
        // than the source's; the owner, by contrast, is the same reference as the source's.
        this.setAccount(((UserEntry) ((item instanceof UserEntry) ? (UserEntry)(item) : null)).getAccount());
        this.setData(((UserEntry) ((item instanceof UserEntry) ? (UserEntry)(item) : null)).getData());
        this.owner = ((UserEntry) ((item instanceof UserEntry) ? (UserEntry)(item) : null)).owner;
    }

    /** The username to be used with this account */
    public void setUsername(String value) {
        // Renaming fails with error 1048584 only when the entry belongs to a list whose allowEmpty
        // is false; the event below carries the new name.
        if (owner != null && !owner.isAllowEmpty()) 
            CoreUtils.throwIntError(1048584, "Cannot change username");
        else {
            account.setName(value);
            if (owner != null && owner.isNotifying()) {
                int cnt = owner.listeners.size();
                for (int i = 0; i < cnt; i++) {
                     owner.listeners.get(i).fireItemEvent(this, -1, account.getName(), 3);
                }
            }
        }
    }

    /** Replaces the account with a copy of the given one */
    public void setAccount(TElUniversalUser value) {
        if (this.account != null) {
            // The previous account is released before it is replaced, so any reference a caller
            // took from getAccount earlier should not be used afterwards.
            CoreUtils.ignore(this.account);
            this.account = null;
        }
        
        // value must not be null: its name seeds the new account, and assign then copies the rest
        // of its state.
        this.account = new TElUniversalUser(value.getName());
        this.account.assign(value);
    }

    public void setData(byte[] value) {
        this.data = SBBufferUtils.cloneArray(value);
    }

    @Override
    public Item newInstance() {
        return new UserEntry();
    }

    public void setIncomingSpeedLimit(int value) {
        {
            account.setIncomingSpeedLimit(value);
            if (owner != null && owner.isNotifying()) {
                {
                    int cnt = owner.listeners.size();
                    int i = 0;
                    for (i = 0; i < cnt; i++) {
                         owner.listeners.get(i).fireItemEvent(this, -1, account.getName(), 3);
                    }
                }
            }
        }
    }

    public void setPassword(String value) {
        {
            account.setPassword(value);
            if (owner != null && owner.isNotifying()) {
                {
                    int cnt = owner.listeners.size();
                    int i = 0;
                    for (i = 0; i < cnt; i++) {
                         owner.listeners.get(i).fireItemEvent(this, -1, account.getName(), 3);
                    }
                }
            }
        }
    }

    /**
     * The certificate, OTP, password-length, comment and algorithm setters update the account
     * without notifying listeners.
     */
    public void setCert(byte[] value) {
        {
            account.setCert(value);
        }
    }

    public String getPassword() {
        return account.getPassword();
    }

    public void setOTPValue(int value) {
        {
            account.setOTPValue(value);
        }
    }

    public void setBasePath(String value) {
        {
            account.setBasePath(value);
            if (owner != null && owner.isNotifying()) {
                {
                    int cnt = owner.listeners.size();
                    int i = 0;
                    for (i = 0; i < cnt; i++) {
                         owner.listeners.get(i).fireItemEvent(this, -1, account.getName(), 3);
                    }
                }
            }
        }
    }

    public void setKeySecret(byte[] value) {
        {
            account.setKeySecret(value);
            if (owner != null && owner.isNotifying()) {
                {
                    int cnt = owner.listeners.size();
                    int i = 0;
                    for (i = 0; i < cnt; i++) {
                         owner.listeners.get(i).fireItemEvent(this, -1, account.getName(), 3);
                    }
                }
            }
        }
    }

    public String getBasePath() {
        return account.getBasePath();
    }

    public void setPasswordLength(int value) {
        {
            account.setPasswordLen(value);
        }
    }

    public void setComment(String value) {
        {
            account.setComment(value);
        }
    }

    public void setSSHKey(byte[] value) {
        {
            account.setSSHKey(value);
            if (owner != null && owner.isNotifying()) {
                {
                    int cnt = owner.listeners.size();
                    int i = 0;
                    for (i = 0; i < cnt; i++) {
                         owner.listeners.get(i).fireItemEvent(this, -1, account.getName(), 3);
                    }
                }
            }
        }
    }

    public int getOutgoingSpeedLimit() {
        return account.getOutgoingSpeedLimit();
    }

    public void setOTPAlgorithm(int value) {
        {
            account.setOTPAlgorithm(value);
        }
    }

    public void setHashAlgorithm(String value) {
        {
            // The name is stored as a digest code; getHashAlgorithm maps the code back through
            // hashAlgorithmName, so a round trip depends on both mappings agreeing.
            account.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(value));
        }
    }

    public int getIncomingSpeedLimit() {
        return account.getIncomingSpeedLimit();
    }

    public byte[] getData() {
        // Returns the stored array itself, so changes a caller makes to it show up in this entry.
        return this.data;
    }

    public String getComment() {
        return account.getComment();
    }

    public String getHashAlgorithm() {
        return HashAlgorithms.hashAlgorithmName(account.getHashAlgorithm());
    }

    public int getOTPValue() {
        return account.getOTPValue();
    }

    public int getPasswordLength() {
        return account.getPasswordLen();
    }

    public byte[] getCert() {
        return account.getCert();
    }

    public byte[] getKeySecret() {
        return account.getKeySecret();
    }

    public byte[] getSSHKey() {
        return account.getSSHKey();
    }

    
    public int getOTPAlgorithm() {
        return account.getOTPAlgorithm();
    }

    public TElUniversalUser getAccount() {
        return this.account;
    }

    /** Default constructor. */
    public UserEntry() {
        // A new entry already has an account named "anonymous", so the getters work before any
        // setAccount call.
        account = new TElUniversalUser("anonymous");
        owner = null;
    }
}
