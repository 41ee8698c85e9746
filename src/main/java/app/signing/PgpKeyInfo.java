/*
 * Wraps one PGP key (primary key or subkey, secret or public) as a list record and caches its
 * display attributes in plain fields. Each set* method first calls reset(), then takes a private
 * copy of the given key, sets its tag, works out trustLevel and revoked from self-signatures, and
 * fills the cached fields. copyFrom and the file constructor go through the same setters, and the
 * copying flag decides how tags are carried over. Methods that read the held key check the secret
 * key before the public one. Plain getters and setters touch only the cached fields, which stand
 * on their own when no key object is held.
 */
package app.signing;

import obnorix.Base.SBDateUtils;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPPublicSubkey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;

public class PgpKeyInfo extends Item {
    /**
     * Private copy owned by this record; for a subkey it is the subkey object inside
     * masterSecretKey, not a standalone copy.
     */
    protected TElPGPCustomSecretKey secretKey;
    protected TElPGPCustomPublicKey publicKey;
    /**
     * Set only by setSecretSubkey: a copy of the owning primary key, stripped down to the single
     * subkey held in secretKey.
     */
    protected TElPGPSecretKey masterSecretKey;
    protected TElPGPPublicKey masterPublicKey;
    /**
     * Levels as set by the updateTrust methods: 4 no own certification or binding found, 3
     * verification threw, 2 certification present but none verified, 1 verified, 0 verified and
     * strictly valid.
     */
    protected int trustLevel;
    protected boolean revoked;
    // Set while copying from another record; the source's tags are then taken over
    protected boolean copying;
    protected String userName;
    protected int expiryDays;
    /**
     * The cached fields from here down mirror the held key after a set* call, or are edited
     * directly through the setters when no key is held.
     */
    protected int qBits;
    protected int bitLength;
    protected String algorithm;
    protected String hashAlgorithm;
    protected int curve;
    protected String timeStamp;
    protected boolean useOldPackets;
    protected String secretHashAlgorithm;
    protected String encryptionAlgorithm;
    protected int protection;
    protected String passphrase;

    /**
     * These defaults must stay in step with the ones reset() restores, because copyFrom and the
     * setters rely on reset() to return to this state.
     */
    public PgpKeyInfo() {
        this.secretKey = null;
        this.publicKey = null;
        this.masterSecretKey = null;
        this.masterPublicKey = null;
        this.trustLevel = 4;
        this.revoked = false;
        this.copying = false;
        this.userName = "";
        this.expiryDays = 0;
        this.qBits = 0;
        this.bitLength = 2048;
        this.algorithm = PgpCodeMapper.publicKeyAlgorithmName(1);
        this.hashAlgorithm = PgpCodeMapper.hashAlgorithmName(8);
        this.curve = 0;
        this.timeStamp = "";
        this.useOldPackets = false;
        this.secretHashAlgorithm = PgpCodeMapper.hashAlgorithmName(8);
        this.encryptionAlgorithm = PgpCodeMapper.symmetricAlgorithmName(3);
        this.protection = 0;
        this.passphrase = "";
    }

    /**
     * Loads the key through a temporary wrapper and copies it in with copyFrom, so tags are taken
     * over from the wrapper's record; the finally block releases the wrapper even when loading or
     * copying throws.
     */
    public PgpKeyInfo(String filename) {
        this();
        PgpKeyWrapper keyWrapper = new PgpKeyWrapper(null, null);
        try {
            keyWrapper.loadFromFile(filename);
            copyFrom(keyWrapper.getKey());
        }
        finally {
            CoreUtils.ignore(keyWrapper);
        }
    }

    /**
     * The secret key takes precedence; with neither key held the record reports itself disabled.
     */
    public boolean isEnabled() {
        if (this.secretKey != null)
            return this.secretKey.getEnabled();
            else
        if (this.publicKey != null)
            return this.publicKey.getEnabled();
        return false;
    }

    /**
     * Subkey objects are owned by their master copy, so they are not released here; the master
     * fields, released just below, free them instead. The copying flag is deliberately left alone
     * because copyFrom calls the setters, which call this, while the flag is set.
     */
    protected void reset() {
        if (!(this.secretKey instanceof TElPGPSecretSubkey) &&
            !(this.publicKey instanceof TElPGPPublicSubkey))
        {
            CoreUtils.ignore(this.secretKey);
            CoreUtils.ignore(this.publicKey);
        }
        this.secretKey = null;
        this.publicKey = null;
        CoreUtils.ignore(this.masterSecretKey);
        CoreUtils.ignore(this.masterPublicKey);
        this.masterSecretKey = null;
        this.masterPublicKey = null;
        this.trustLevel = 4;
        this.revoked = false;
        this.userName = "";
        this.expiryDays = 0;
        this.qBits = 0;
        this.bitLength = 2048;
        this.algorithm = PgpCodeMapper.publicKeyAlgorithmName(1);
        this.hashAlgorithm = PgpCodeMapper.hashAlgorithmName(8);
        this.curve = 0;
        this.timeStamp = "";
        this.useOldPackets = false;
        this.secretHashAlgorithm = PgpCodeMapper.hashAlgorithmName(8);
        this.encryptionAlgorithm = PgpCodeMapper.symmetricAlgorithmName(3);
        this.protection = 0;
        this.passphrase = "";
    }

    /**
     * Only the first user ID is examined. For each certification the trust can only rise toward 0
     * while verification succeeds; for example, a verified non-strict signature gives 1 and a
     * later verified strict one gives 0, after which the guard keeps it at 0. Any exception from
     * verify forces 3 and stops the scan, even after a higher level was reached.
     */
    protected void updateTrustFromUserIds(TElPGPPublicKey key) {
        int count;
        boolean hasOwnCert;

        this.trustLevel = 4;
        this.revoked = false;
        hasOwnCert = false;
        if (key.getUserIDCount() > 0) {
            count = key.getUserID(0).getSignatureCount();
            // With no signatures the loop body never runs and trustLevel stays 4.
            for (int i = 0; i <= count - 1; i++) {
                if (key.getUserID(0).getSignature(i).isUserCertification()) {
                    try {
                        if (key.verify(key, key.getUserID(0), key.getUserID(0).getSignature(i))) {
                            if (this.trustLevel != 0) {
                                this.trustLevel = 1;
                                if (key.getUserID(0).getSignature(i).getStrictlyValid()) this.trustLevel = 0;
                            }
                        }
                        // Marked even when verify returns false, so an unverifiable certification
                        // still lifts the final level from 4 to 2.
                        hasOwnCert = true;
                    }
                    catch (Throwable e) {
                        this.trustLevel = 3;
                        break;
                    }
                }
                else if (key.getUserID(0).getSignature(i).isUserRevocation()) {
                    // Once one revocation verifies, later revocation signatures are not checked.
                    if (!this.revoked)
                        this.revoked = key.revocationVerify(key, key.getUserID(0).getSignature(i));
                }
            }
            if (hasOwnCert && (this.trustLevel == 4)) this.trustLevel = 2;
        }
    }
    
    /**
     * Same scheme as updateTrustFromUserIds, but using subkey binding signatures verified by the
     * superkey; without a superkey the defaults 4 and not revoked remain.
     */
    protected void updateTrustFromSubkey(TElPGPPublicSubkey key) {
        int count;
        boolean hasOwnBinding;
        
        this.trustLevel = 4;
        this.revoked = false;
        hasOwnBinding = false;
        if (key.getSupkey() != null) {
            count = key.getSignatureCount();
            for (int i = 0; i <= count - 1; i++) {
                if (key.getSignature(i).isSubkeyBinding()) {
                    try {
                        if (key.getSupkey().verify(key, key.getSignature(i))) {
                            if (this.trustLevel != 0) {
                                this.trustLevel = 1;
                                if (key.getSignature(i).getStrictlyValid()) this.trustLevel = 0;
                            }
                        }
                        hasOwnBinding = true;
                    }
                    catch (Throwable e) {
                        this.trustLevel = 3;
                        break;
                    }
                }
                else if (key.getSignature(i).isKeyRevocation() ||
                         key.getSignature(i).isSubkeyRevocation())
                {
                    if (!this.revoked) 
                        this.revoked = key.revocationVerify(key, key.getSignature(i));
                }
            }
            if (hasOwnBinding && (this.trustLevel == 4)) this.trustLevel = 2;
        }
    }

    
    /**
     * A null key leaves the record in its reset state. The trust level comes from the public key
     * embedded in the secret key; if there is none, trust stays at 4 and revoked stays false.
     */
    public void setSecretKey(TElPGPSecretKey key) {
        reset();
        if (key != null) {
            this.secretKey = new TElPGPSecretKey();
            this.secretKey.assign(key);
            // When copying, the source record's key already carries the tag of the object first
            // passed in, so taking that tag keeps the link to it; otherwise the tag points at the
            // argument itself.
            if (this.copying) {
                this.secretKey.setTag(key.getTag());
            }
            else {
                this.secretKey.setTag(key);
            }
            if (((TElPGPSecretKey)this.secretKey).getPublicKey() != null)
                updateTrustFromUserIds(((TElPGPSecretKey)this.secretKey).getPublicKey());
            if ((key.getPublicKey() != null) && (key.getPublicKey().getUserIDCount() > 0)) this.userName = key.getPublicKey().getUserID(0).getName();
            this.expiryDays = key.getExpires();
            this.qBits = key.getQBits();
            this.bitLength = key.getBitsInKey();
            this.algorithm = PgpCodeMapper.publicKeyAlgorithmName(key.getPublicKeyAlgorithm());
            this.hashAlgorithm = PgpCodeMapper.hashAlgorithmName(key.getKeyHashAlgorithm());
            this.timeStamp = CoreUtils.dateToString(key.getTimeStamp());
            this.curve = key.getCurve();
            this.useOldPackets = key.getUseOldPackets();
            this.secretHashAlgorithm = PgpCodeMapper.hashAlgorithmName(key.getHashAlgorithm());
            this.encryptionAlgorithm = PgpCodeMapper.symmetricAlgorithmName(key.getEncryptionAlgorithm());
            this.protection = PgpCodeMapper.protectionToInt(key.getProtection());
        }
    }
    
    /**
     * Both arguments are required; if either is null only reset() takes effect.
     */
    public void setSecretSubkey(TElPGPSecretSubkey subkey, TElPGPSecretKey key) {
        reset();
        if ((subkey != null) && (key != null)) {
            this.masterSecretKey = new TElPGPSecretKey();
            this.masterSecretKey.assign(key);
            // Every existing subkey is removed so that the master copy holds exactly one subkey,
            // the one being wrapped, and subkeyIndex is its position after addSubkey.
            while (this.masterSecretKey.getSubkeyCount() > 0)
                this.masterSecretKey.removeSubkey(0);
            int subkeyIndex = this.masterSecretKey.addSubkey(subkey);
            this.secretKey = this.masterSecretKey.getSubkey(subkeyIndex);
            if (this.copying) {
                this.secretKey.setTag(subkey.getTag());
            }
            else {
                this.secretKey.setTag(subkey);
            }
            if (((TElPGPSecretSubkey)this.secretKey).getPublicKey() != null)
                updateTrustFromSubkey(((TElPGPSecretSubkey)this.secretKey).getPublicKey());
            // The user name comes from the master key, because subkeys carry no user IDs here; the
            // other attributes come from the subkey.
            if ((key.getPublicKey() != null) && (key.getPublicKey().getUserIDCount() > 0)) this.userName = key.getPublicKey().getUserID(0).getName();
            this.expiryDays = subkey.getExpires();
            this.qBits = subkey.getQBits();
            this.bitLength = subkey.getBitsInKey();
            this.algorithm = PgpCodeMapper.publicKeyAlgorithmName(subkey.getPublicKeyAlgorithm());
            this.hashAlgorithm = PgpCodeMapper.hashAlgorithmName(subkey.getKeyHashAlgorithm());
            this.timeStamp = CoreUtils.dateToString(subkey.getTimeStamp());
            this.curve = subkey.getCurve();
            this.useOldPackets = subkey.getUseOldPackets();
            this.secretHashAlgorithm = PgpCodeMapper.hashAlgorithmName(subkey.getHashAlgorithm());
            this.encryptionAlgorithm = PgpCodeMapper.symmetricAlgorithmName(subkey.getEncryptionAlgorithm());
            this.protection = PgpCodeMapper.protectionToInt(subkey.getProtection());
        }
    }
    
    /**
     * The secret-side fields (hash, encryption, protection) change only when a secret key is
     * attached; otherwise they keep the defaults from reset().
     */
    public void setPublicKey(TElPGPPublicKey key) {
        reset();
        if (key != null) {
            this.publicKey = new TElPGPPublicKey();
            this.publicKey.assign(key);
            if (this.copying) {
                this.publicKey.setTag(key.getTag());
            }
            else {
                this.publicKey.setTag(key);
            }
            // Trust is computed on the private copy, not on the argument.
            updateTrustFromUserIds((TElPGPPublicKey)this.publicKey);
            if (key.getUserIDCount() > 0) this.userName = key.getUserID(0).getName();
            this.expiryDays = key.getExpires();
            this.qBits = key.getQBits();
            this.bitLength = key.getBitsInKey();
            this.algorithm = PgpCodeMapper.publicKeyAlgorithmName(key.getPublicKeyAlgorithm());
            this.hashAlgorithm = PgpCodeMapper.hashAlgorithmName(key.getKeyHashAlgorithm());
            this.timeStamp = CoreUtils.dateToString(key.getTimeStamp());
            this.curve = key.getCurve();
            this.useOldPackets = key.getUseOldPackets();
            if (key.getSecretKey() != null) {
                this.secretHashAlgorithm = PgpCodeMapper.hashAlgorithmName(key.getSecretKey().getHashAlgorithm());
                this.encryptionAlgorithm = PgpCodeMapper.symmetricAlgorithmName(key.getSecretKey().getEncryptionAlgorithm());
                this.protection = PgpCodeMapper.protectionToInt(key.getSecretKey().getProtection());
            }
        }
    }
    
    /**
     * Mirrors setSecretSubkey for public keys: a stripped master copy holds the single subkey, and
     * publicKey points into it.
     */
    public void setPublicSubkey(TElPGPPublicSubkey subkey, TElPGPPublicKey key) {
        reset();
        if ((subkey != null) && (key != null)) {
            this.masterPublicKey = new TElPGPPublicKey();
            this.masterPublicKey.assign(key);
            while (this.masterPublicKey.getSubkeyCount() > 0)
                this.masterPublicKey.removeSubkey(0);
            int subkeyIndex = this.masterPublicKey.addSubkey(subkey);
            this.publicKey = this.masterPublicKey.getSubkey(subkeyIndex);
            if (this.copying) {
                this.publicKey.setTag(subkey.getTag());
            }
            else {
                this.publicKey.setTag(subkey);
            }
            updateTrustFromSubkey((TElPGPPublicSubkey)this.publicKey);
            if (key.getUserIDCount() > 0) this.userName = key.getUserID(0).getName();
            this.expiryDays = subkey.getExpires();
            this.qBits = subkey.getQBits();
            this.bitLength = subkey.getBitsInKey();
            this.algorithm = PgpCodeMapper.publicKeyAlgorithmName(subkey.getPublicKeyAlgorithm());
            this.hashAlgorithm = PgpCodeMapper.hashAlgorithmName(subkey.getKeyHashAlgorithm());
            this.timeStamp = CoreUtils.dateToString(subkey.getTimeStamp());
            this.curve = subkey.getCurve();
            this.useOldPackets = subkey.getUseOldPackets();
            if (subkey.getSecretKey() != null) {
                this.secretHashAlgorithm = PgpCodeMapper.hashAlgorithmName(subkey.getSecretKey().getHashAlgorithm());
                this.encryptionAlgorithm = PgpCodeMapper.symmetricAlgorithmName(subkey.getSecretKey().getEncryptionAlgorithm());
                this.protection = PgpCodeMapper.protectionToInt(subkey.getSecretKey().getProtection());
            }
        }
    }
    
    /**
     * Only the held copy changes; the key object originally passed in is not touched.
     */
    public void setEnabled(boolean enabled) {
        if (this.secretKey != null)
            this.secretKey.setEnabled(enabled);
            else
        if (this.publicKey != null)
            this.publicKey.setEnabled(enabled);
    }
    
    /**
     * Returns -1 when no key is held, which callers can use to tell an empty record.
     */
    public int getVersion() {
        if (this.secretKey != null)
            return this.secretKey.getVersion();
            else
        if (this.publicKey != null)
            return this.publicKey.getVersion();
        return -1;
    }
    
    public String getKeyId() {
        if (this.secretKey != null)
            return SBPGPUtils.keyID2Str(this.secretKey.keyID(), true);
            else
        if (this.publicKey != null)
            return SBPGPUtils.keyID2Str(this.publicKey.keyID(), true);
        return "";
    }
    
    public String getKeyFingerprint() {
        if (this.secretKey != null)
            return SBPGPUtils.keyFP2Str(this.secretKey.keyFP());
            else
        if (this.publicKey != null)
            return SBPGPUtils.keyFP2Str(this.publicKey.keyFP());
        return "";
    }
    
    /**
     * Applies only when a primary key is held, never a subkey, and reports the first subkey; it
     * returns an empty string when there are no subkeys or the record wraps a subkey.
     */
    public String getSubkeyId() {
        if ((this.secretKey instanceof TElPGPSecretKey) && 
             (((TElPGPSecretKey)this.secretKey).getSubkeyCount() > 0))
        {
            return SBPGPUtils.keyID2Str(((TElPGPSecretKey)this.secretKey).getSubkey(0).keyID(), true);
        }
        else if ((this.publicKey instanceof TElPGPPublicKey) && 
                  (((TElPGPPublicKey)this.publicKey).getSubkeyCount() > 0))
        {
            return SBPGPUtils.keyID2Str(((TElPGPPublicKey)this.publicKey).getSubkey(0).keyID(), true);
        }
        return "";
    }
    
    public String getSubkeyFingerprint() {
        if ((this.secretKey instanceof TElPGPSecretKey) && 
            (((TElPGPSecretKey)this.secretKey).getSubkeyCount() > 0))
        {
            return SBPGPUtils.keyFP2Str(((TElPGPSecretKey)this.secretKey).getSubkey(0).keyFP());
        }
        else if ((this.publicKey instanceof TElPGPPublicKey) && 
                  (((TElPGPPublicKey)this.publicKey).getSubkeyCount() > 0))
        {
            return SBPGPUtils.keyFP2Str(((TElPGPPublicKey)this.publicKey).getSubkey(0).keyFP());
        }
        return "";
    }
    
    /**
     * For a subkey this returns the superkey's ID, or an empty string when there is no superkey;
     * for a primary key, or for no key at all, it falls back to getKeyId, which itself returns an
     * empty string when nothing is held.
     */
    public String getSupkeyId() {
        if (this.secretKey instanceof TElPGPSecretSubkey) {
            if (((TElPGPSecretSubkey)this.secretKey).getSupkey() != null)
                return SBPGPUtils.keyID2Str(((TElPGPSecretSubkey)this.secretKey).getSupkey().keyID(), true);
        }
        else if (this.publicKey instanceof TElPGPPublicSubkey) {
            if (((TElPGPPublicSubkey)this.publicKey).getSupkey() != null)
                return SBPGPUtils.keyID2Str(((TElPGPPublicSubkey)this.publicKey).getSupkey().keyID(), true);
        }        
        else {
            return getKeyId();
        }            
        return "";
    }
    
    public boolean isSigningKey() {
        if (this.secretKey != null)
            return this.secretKey.isSigningKey(true);
            else
        if (this.publicKey != null)
            return this.publicKey.isSigningKey(true);
        return false;
    }
   
    public boolean isEncryptingKey() {
        if (this.secretKey != null)
            return this.secretKey.isEncryptingKey(true);
            else
        if (this.publicKey != null)
            return this.publicKey.isEncryptingKey(true);
        return false;
    }
   
    /**
     * A secret subkey on its own does not count; only a primary secret key with an embedded public
     * key does.
     */
    public boolean hasPublicKey() {
        if ((this.publicKey != null) ||
            ((this.secretKey instanceof TElPGPSecretKey) && 
             (((TElPGPSecretKey)this.secretKey).getPublicKey() != null)))
        {
            return true;
        }
        return false;
    }
    
    /**
     * A public subkey with an attached secret does not count here, although getPassphrase and
     * passphraseValid do accept that case.
     */
    public boolean hasSecretForPublic() {
        if ((this.secretKey != null) ||
            ((this.publicKey instanceof TElPGPPublicKey) && 
             (((TElPGPPublicKey)this.publicKey).getSecretKey() != null)))
        {
            return true;
        }
        return false;
    }
    
    public String getTimeStamp() {
        return this.timeStamp;
    }

    public int getExpiryDays() {
        return this.expiryDays;
    }
    
    public int getBitLength() {
        return this.bitLength;
    }
    
    public String getAlgorithm() {
        return this.algorithm;
    }
    
    public String getHashAlgorithm() {
        return this.hashAlgorithm;
    }
    
    public int getQBits() {
        return this.qBits;
    }
    
    public String getCurveName() {
        return PgpCodeMapper.curveCodeToName(this.curve);
    }
    
    public boolean getUseOldPackets() {
        return this.useOldPackets;
    }
    
    public String getSecretHashAlgorithm() {
        return this.secretHashAlgorithm;
    }
    
    public String getEncryptionAlgorithm() {
        return this.encryptionAlgorithm;
    }
    
    public int getProtection() {
        return this.protection;
    }
    
    /**
     * The cached passphrase field is returned only when no held key object carries a secret part.
     */
    public String getPassphrase() {
        if (this.secretKey != null)
            return this.secretKey.getPassphrase();
            else
        if ((this.publicKey instanceof TElPGPPublicKey) && 
            (((TElPGPPublicKey)this.publicKey).getSecretKey() != null))
        {
            return ((TElPGPPublicKey)this.publicKey).getSecretKey().getPassphrase();
        }
        else 
        if ((this.publicKey instanceof TElPGPPublicSubkey) && 
            (((TElPGPPublicSubkey)this.publicKey).getSecretKey() != null))
        {
            return ((TElPGPPublicSubkey)this.publicKey).getSecretKey().getPassphrase();
        }
        return this.passphrase;
    }
    
    public boolean passphraseValid() {
        if (this.secretKey != null)
            return this.secretKey.passphraseValid();
            else
        if ((this.publicKey instanceof TElPGPPublicKey) && 
            (((TElPGPPublicKey)this.publicKey).getSecretKey() != null))
        {
            return ((TElPGPPublicKey)this.publicKey).getSecretKey().passphraseValid();
        }
        else 
        if ((this.publicKey instanceof TElPGPPublicSubkey) && 
            (((TElPGPPublicSubkey)this.publicKey).getSecretKey() != null))
        {
            return ((TElPGPPublicSubkey)this.publicKey).getSecretKey().passphraseValid();
        }
        return false;
    }
    
    public boolean isSubkey() {
        return ((this.secretKey instanceof TElPGPSecretSubkey) ||
                (this.publicKey instanceof TElPGPPublicSubkey));
    }
    
    public int getTrustLevel() {
        return this.trustLevel;
    }
    
    public boolean isRevoked() {
        return this.revoked;
    }
    
    /**
     * Without a timestamp, or with expiryDays of 0 or less, the key is treated as non-expiring and
     * the date is 100 years from now in UTC. For example, a timestamp plus expiryDays of 30 gives
     * that date moved 30 days later.
     */
    public String getExpirationDate() {
        String result;
        
        result = this.timeStamp;
        if ((!CoreUtils.isNullOrEmpty(result)) && (this.expiryDays > 0))
            result = CoreUtils.dateToString(SBDateUtils.dateTimeAddDays(CoreUtils.parseDate(result), this.expiryDays));
            else
            result = CoreUtils.dateToString(SBDateUtils.dateTimeAddYears(SBDateUtils.dateTimeUtcNow(), 100));

        return result; 
    }
    
    /**
     * These return the record's own copies, which reset() may release on the next set* call, so
     * callers should not keep them across changes.
     */
    public TElPGPCustomSecretKey getSecretKey() {
        return this.secretKey;
    }
    
    public TElPGPCustomPublicKey getPublicKey() {
        return this.publicKey;
    }
    
    public TElPGPSecretKey getMasterSecretKey() {
        return this.masterSecretKey;
    }
    
    public TElPGPPublicKey getMasterPublicKey() {
        return this.masterPublicKey;
    }
    
    /**
     * Like the other setters below except setPassphrase, this changes only the cached field; the
     * held key objects keep their own values.
     */
    public void setExpires(int value) {
        this.expiryDays = value;
    }
    
    public void setBitLength(int value) {
        this.bitLength = value;
    }
    
    public void setAlgorithm(String value) {
        this.algorithm = value;
    }
    
    public void setQBits(int value) {
        this.qBits = value;
    }
    
    /**
     * The curve is stored as the code that PgpCodeMapper maps the name to; getCurveName maps it
     * back.
     */
    public void setCurve(String value) {
        this.curve = PgpCodeMapper.curveNameToCode(value);
    }
    
    public void setUserName(String value) {
        this.userName = value;
    }
    
    public void setUseOldPackets(boolean value) {
        this.useOldPackets = value;
    }
    
    public void setSecretHashAlgorithm(String value) {
        this.secretHashAlgorithm = value;
    }
    
    public void setEncryptionAlgorithm(String value) {
        this.encryptionAlgorithm = value;
    }
    
    public void setProtection(int value) {
        this.protection = value;
    }
    
    /**
     * Writes to the same target that getPassphrase reads from; the cached field is used only when
     * no secret part is held.
     */
    public void setPassphrase(String value) {
        if (this.secretKey != null)
            this.secretKey.setPassphrase(value);
            else
        if ((this.publicKey instanceof TElPGPPublicKey) && 
            (((TElPGPPublicKey)this.publicKey).getSecretKey() != null))
        {
            ((TElPGPPublicKey)this.publicKey).getSecretKey().setPassphrase(value);
        }
        else 
        if ((this.publicKey instanceof TElPGPPublicSubkey) && 
            (((TElPGPPublicSubkey)this.publicKey).getSecretKey() != null))
        {
            ((TElPGPPublicSubkey)this.publicKey).getSecretKey().setPassphrase(value);
        }
        else
            this.passphrase = value;
    }
    
    public String getUserName() {
        return this.userName;
    }
    
    @Override
    public void copyFrom(Item fromRecord) {
        // Any source that is not a PgpKeyInfo is passed to CoreUtils.throwInvalidObjectType before
        // any state changes.
        if (!(fromRecord instanceof  PgpKeyInfo))
            CoreUtils.throwInvalidObjectType();
        
        // The flag makes the setters take over the source keys' tags; the finally block clears it
        // even if a setter throws.
        this.copying = true;
        try {
            // Each setter starts with reset(), so when the source holds both keys the later
            // public-key call replaces what the secret-key call set, and only the public key
            // remains.
            if (((PgpKeyInfo) fromRecord).getSecretKey() != null) {
                if (((PgpKeyInfo) fromRecord).getSecretKey() instanceof TElPGPSecretKey)
                    setSecretKey((TElPGPSecretKey) ((PgpKeyInfo) fromRecord).getSecretKey());
                else setSecretSubkey((TElPGPSecretSubkey) ((PgpKeyInfo) fromRecord).getSecretKey(),
                                ((PgpKeyInfo) fromRecord).getMasterSecretKey());
            }
    
            if (((PgpKeyInfo) fromRecord).getPublicKey() != null) {
                if (((PgpKeyInfo) fromRecord).getPublicKey() instanceof TElPGPPublicKey)
                    setPublicKey((TElPGPPublicKey) ((PgpKeyInfo) fromRecord).getPublicKey());
                else setPublicSubkey((TElPGPPublicSubkey) ((PgpKeyInfo) fromRecord).getPublicKey(),
                                ((PgpKeyInfo) fromRecord).getMasterPublicKey());
            }
            
            // A record without keys is copied field by field. trustLevel and revoked are not
            // copied and stay at the reset defaults of 4 and false, while the passphrase is copied
            // directly from the source's field.
            if ((((PgpKeyInfo) fromRecord).getSecretKey() == null) &&
                (((PgpKeyInfo) fromRecord).getPublicKey() == null))
            {
                reset();
                this.userName = ((PgpKeyInfo) fromRecord).userName;
                this.expiryDays = ((PgpKeyInfo) fromRecord).expiryDays;
                this.bitLength = ((PgpKeyInfo) fromRecord).bitLength;
                this.algorithm = ((PgpKeyInfo) fromRecord).algorithm;
                this.hashAlgorithm = ((PgpKeyInfo) fromRecord).hashAlgorithm;
                this.qBits = ((PgpKeyInfo) fromRecord).qBits;
                this.curve = ((PgpKeyInfo) fromRecord).curve;
                this.timeStamp = ((PgpKeyInfo) fromRecord).timeStamp;
                this.useOldPackets = ((PgpKeyInfo) fromRecord).useOldPackets;
                this.secretHashAlgorithm = ((PgpKeyInfo) fromRecord).secretHashAlgorithm;
                this.encryptionAlgorithm = ((PgpKeyInfo) fromRecord).encryptionAlgorithm;
                this.protection = ((PgpKeyInfo) fromRecord).protection;
                this.passphrase = ((PgpKeyInfo) fromRecord).passphrase;
            }
        }
        finally {
            this.copying = false;
        }
    }

    @Override
    public Item newInstance() {
        // Returns a record holding only the defaults; nothing is copied from this one.
        return new PgpKeyInfo();
    }
}
