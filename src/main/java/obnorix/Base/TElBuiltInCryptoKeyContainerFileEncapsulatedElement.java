/*
 * Models one entry of a built-in crypto key container file as a chain of wrapper elements. Each
 * element holds either plain data or a protection header plus one of two things: a nested element
 * (when no encryption is in effect) or encrypted bytes. loadFromTag and saveToTag convert between
 * ASN.1 tags and this chain, and attributes such as ID, subject, issuer and label live in an RDN
 * keyed by OID. unprotect decrypts the stored bytes into a new inner element, and protect
 * re-serialises the inner element and encrypts it again. touch marks an element and every outer
 * element as changed, and saveToTag refuses changed elements unless the owner re-protects them
 * first.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Subclasses must override createElement, and usually loadElementData and saveElementData, to
 * supply the concrete element kind and its plain content.
 */
class TElBuiltInCryptoKeyContainerFileEncapsulatedElement extends TSBBaseObject
{
    /**
     * Set by touch and removeProtection and cleared by protect and reset; while true, saveToTag
     * will not write the element.
     */
    protected boolean FChanged;
    protected TElCustomCryptoProvider FCryptoProvider;
    protected TElBuiltInCryptoKeyContainerFile FOwner;
    protected TElBuiltInCryptoKeyContainerFileProtectedData FProtectedData;
    protected TElBuiltInCryptoKeyContainerFileProtectionInfo FProtection;
    /**
     * Protection of the enclosing level, used whenever FProtection has type 1. It is only a shared
     * reference: it is never created or freed here, and reset leaves it in place.
     */
    protected TElBuiltInCryptoKeyContainerFileProtectionInfo FInheritedProtection;
    protected TElRelativeDistinguishedName FAttributes;
    /**
     * Owned decrypted or nested content; reset and forget drop it, and it is null while the
     * content is still encrypted.
     */
    protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement FInnerElement;
    /**
     * Back-link to the element that owns this one; touch follows it upward.
     */
    protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement FOuterElement;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates the owned protection, data and attribute objects, and points the protection back at
     * this element. FInheritedProtection stays null until setInheritedProtection, assign or a
     * parent load sets it, and it must be set before any type-1 protection is evaluated.
     */
    public TElBuiltInCryptoKeyContainerFileEncapsulatedElement(TElCustomCryptoProvider crp, TElBuiltInCryptoKeyContainerFile owner) 
    {
        super();
        this.FCryptoProvider = crp;
        this.FOwner = owner;
        this.FProtectedData = new TElBuiltInCryptoKeyContainerFileProtectedData();
        this.FProtection = new TElBuiltInCryptoKeyContainerFileProtectionInfo(FCryptoProvider, owner);
        this.FProtection.FOwnerElement = this;        
        this.FAttributes = new TElRelativeDistinguishedName();
        this.FInnerElement = null;
        this.FOuterElement = null;
        this.reset();
    }
    
    /**
     * reset runs first so the inner chain is dropped before the owned objects are released.
     */
    @Override
    public void Destroy() 
    {
        this.reset();
        
        Object[] tempVar_ = new Object[] { this.FProtectedData };
        SBUtils.freeAndNil(tempVar_);
        this.FProtectedData = (TElBuiltInCryptoKeyContainerFileProtectedData) tempVar_[0];
        Object[] tempVar_2 = new Object[] { this.FProtection };
        SBUtils.freeAndNil(tempVar_2);
        this.FProtection = (TElBuiltInCryptoKeyContainerFileProtectionInfo) tempVar_2[0];
        Object[] tempVar_3 = new Object[] { this.FAttributes };
        SBUtils.freeAndNil(tempVar_3);
        this.FAttributes = (TElRelativeDistinguishedName) tempVar_3[0];
        super.Destroy();
    }

    /**
     * The base version always throws. loadFromTag, internalUnprotect, assign, addProtection and
     * removeProtection all call it to build nested elements of the same kind.
     */
    protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement createElement() 
    {
        throw new EElBuiltInCryptoKeyContainerFileError(88068, "Method not implemented");
    }    

    /**
     * Reads one element, where only the low byte of the tag id is examined. An 0xA0 tag with
     * exactly two fields, a constructed first field of type 48 and a constrained second field, is
     * the protected form. An 0xA1 tag, or an 0xA0 tag failing any of those tests that is 0xA1
     * anyway, goes to loadElementData. For example, an 0xA0 tag with three fields throws
     * "Unsupported element format".
     */
    public void loadFromTag(TElASN1ConstrainedTag tag) 
    {
        // Clears previous state but keeps FInheritedProtection, which the protection header and
        // the nested element rely on below.
        this.reset();
        if (((tag.getTagId() & 0xff) != 160) && ((tag.getTagId() & 0xff) != 161)) 
        {
            throw new EElBuiltInCryptoKeyContainerFileError(88127, "Unsupported element format");
        }
        
        if ((((tag.getTagId() & 0xff) != 160) || (tag.getCount() != 2)) || (!tag.getField(0).checkType((byte) 48, true)) || 
                (!tag.getField(1).getIsConstrained())) 
        {
            if ((tag.getTagId() & 0xff) != 161) 
            {
                throw new EElBuiltInCryptoKeyContainerFileError(88127, "Unsupported element format");
            }
        
            this.loadElementData(tag);
        }
        else 
        {
            // The inherited protection is passed along so that a type-1 header can be resolved
            // against it.
            this.FProtection.loadFromTag((TElASN1ConstrainedTag) tag.getField(0), this.FInheritedProtection);
            // protection type 0 = none, 1 = inherited from the outer level
            if ((this.FProtection.FProtType == 0) ||
                    ((this.FProtection.FProtType == 1) && (this.FInheritedProtection.FProtType == 0))) 
            {
                // With no effective encryption, the second field is itself a full nested element
                // and is loaded recursively.
                TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem = this.createElement();
                try
                {
                    // Must be set before the nested load so that type-1 headers inside it resolve
                    // to the same outer protection.
                    elem.FInheritedProtection = this.FInheritedProtection;
                    elem.loadFromTag((TElASN1ConstrainedTag) tag.getField(1));
                    // The links are made only after a successful load, so a failed nested element
                    // never becomes part of the chain.
                    elem.FOuterElement = this;
                    this.FInnerElement = elem;
                }
                catch (Exception ee)
                {
                    // A failing nested load is logged, the partial element is freed and the error
                    // is passed on to the caller.
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFileEncapsulatedElement", "LoadFromTag", ee);
                    Object[] tempVar_ = new Object[] { elem };
                    SBUtils.freeAndNil(tempVar_);
                    elem = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) tempVar_[0];
                    throw ee;
                }                
            }
            else           
            {
                // Encrypted content is kept as is. FInnerElement stays null, so getIsUnprotected
                // reports false until unprotect runs.
                this.FProtectedData.loadFromTag((TElASN1ConstrainedTag) tag.getField(1));
            }         
        }            
    } 
    
    /**
     * Writes the reverse of loadFromTag. An unprotected, unnested element becomes 0xA1 with its
     * plain data; anything else becomes 0xA0 with the protection header and then either the nested
     * element or the stored encrypted bytes.
     */
    public void saveToTag(TElASN1ConstrainedTag tag) 
    {
        if (this.FChanged) 
        {
            if (this.FOwner.FAutoProtectChangedElements) 
            {
                // Lets the owner re-protect the changed chain. If FChanged is still set
                // afterwards, the save is refused below.
                this.FOwner.protectElementChain(this, false);
            }
            
            if (this.FChanged) 
            {
                throw new EElBuiltInCryptoKeyContainerFileError(88137, "Element has changed and " +
                        "needs to be re-protected before saving");
            }
        }
        
        // The target tag is cleared first, so any fields it already had are discarded.
        tag.clear();
        if ((this.FInnerElement == null) && !(this.getIsProtected())) 
        {
            this.saveElementData(tag);
            // 0xA1: plain element data
            tag.setTagId((byte) -95);
        }
        else 
        {
            // addField returns the index of the new constructed field, which is fetched back to be
            // filled in.
            TElASN1ConstrainedTag tempVar = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            this.FProtection.saveToTag(tempVar);
            tempVar = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            // Uses the same effective-no-encryption test as loadFromTag, so a saved element
            // reloads along the same branch.
            if ((this.FProtection.FProtType == 0)  ||
                ((this.FProtection.FProtType == 1) && (this.FInheritedProtection.FProtType == 0))) 
            {
                this.FInnerElement.saveToTag(tempVar);
            }
            else 
            {                
                this.FProtectedData.saveToTag(tempVar);
            }
            
            // 0xA0: protection info followed by the (protected) content
            tag.setTagId((byte) -96);
        }
    }

    /**
     * Resolves type 1 to the outer level's protection. For example, an element with FProtType 1
     * under an outer password protection of type 2 yields that type-2 object, and any other type
     * yields FProtection itself.
     */
    protected final TElBuiltInCryptoKeyContainerFileProtectionInfo getActualProtection() 
    {
        TElBuiltInCryptoKeyContainerFileProtectionInfo result;
        if (this.FProtection.FProtType == 1) 
        {
            result = this.FInheritedProtection;
        }
        else 
        {
            result = this.FProtection;
        }
        
        return result;
    }

    public final boolean getIsProtected() 
    {
        // Judged on the resolved protection, so type 1 under an outer type 0 counts as
        // unprotected.
        return this.getActualProtection().FProtType != 0;
    }

    /**
     * True when nothing is encrypted, or when the encrypted content has already been decrypted
     * into FInnerElement.
     */
    public final boolean getIsUnprotected() 
    {
        TElBuiltInCryptoKeyContainerFileProtectionInfo ap = this.getActualProtection();
        return (ap.FProtType == 0) || (this.FInnerElement != null);
    }

    /**
     * Returns the element to an empty state: header, encrypted data and attributes are cleared,
     * the inner element is released, and the outer link and change flag are dropped.
     * FInheritedProtection is deliberately not touched.
     */
    public void reset() 
    {
        this.FProtection.reset();
        this.FProtectedData.reset();
        this.FAttributes.clear();
        if (this.FInnerElement != null) 
        {
            Object[] tempVar_ = new Object[] { this.FInnerElement };
            SBUtils.freeAndNil(tempVar_);
            this.FInnerElement = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) tempVar_[0];
        }
        
        this.FOuterElement = null;
        this.FChanged = false;
    }

   
    /**
     * Recurses up the outer links. For example, touching the innermost of three nested elements
     * sets FChanged on all three, so saving the outermost one requires re-protection.
     */
    public final void touch() 
    {
        this.FChanged = true;
        if (this.FOuterElement != null) 
        {
            this.FOuterElement.touch();
        } 
    }

    /**
     * Linear scan of the attributes for the ID property OID, returning the first match or an empty
     * array if there is none. The do/while with a break at the last index is a plain 0..count-1
     * loop that is skipped when count is 0.
     */
    public final byte[] getID() 
    {
        byte[] result = SBUtils.emptyArray();
        int i = 0;
        int ii = this.FAttributes.getCount() - 1;
        if (ii >= i) 
        {
            do 
            {
                if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID)) 
                {
                    result = this.FAttributes.getValue(i);
                    break;
                }
                
                if (ii <= i) 
                {
                    break;
                }
                
                i++;
            }
            while (true);
        }
        return result;
    }

    /**
     * Finds the ID attribute the same way as getID. It adds a new entry when absent and otherwise
     * replaces the value with a cloned copy. It does not call touch, so callers that need
     * re-protection must mark the element changed themselves.
     */
    public final void setID(byte[] value) 
    {
        int i = 0;
        int ii = this.FAttributes.getCount() - 1;
        int j = -1;
        if (ii >= i) 
        {
            do 
            {
                if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID)) 
                {
                    j = i;
                    break;
                }
                
                if (ii <= i) 
                {
                    break;
                }
                
                i++;
            }
            while (true);
        }
        if (j < 0) 
        {
            this.FAttributes.add(TByteArrayConst.assign(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID), value, (byte) 0);
        }
        else 
        {
            this.FAttributes.setValue(j, SBBufferUtils.cloneArray(value));
        }
    }

    /**
     * Same lookup as getID, but for the subject property OID.
     */
    public final byte[] getSubject() 
    {
        byte[] result = SBUtils.emptyArray();
        int i = 0;
        int ii = this.FAttributes.getCount() - 1;
        if (ii >= i) 
        {
            do 
            {
                if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SUBJECT)) 
                {
                    result = this.FAttributes.getValue(i);
                    break;
                }
                
                if (ii <= i) 
                {
                    break;
                }
                
                i++;
            }
            while (true);
        }
        return result;
    }

    /**
     * Same add-or-replace pattern as setID, for the subject property, and likewise does not call
     * touch.
     */
    public final void setSubject(byte[] value) 
    {
        int i = 0;
        int ii = this.FAttributes.getCount() - 1;
        int j = -1;
        if (ii >= i) 
        {
            do 
            {
                if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SUBJECT)) 
                {
                    j = i;
                    break;
                }
                
                if (ii <= i) 
                {
                    break;
                }
                
                i++;
            }
            while (true);
        }
        if (j < 0) 
        {
            this.FAttributes.add(TByteArrayConst.assign(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SUBJECT), value, (byte) 0);
        }
        else 
        {
            this.FAttributes.setValue(j, SBBufferUtils.cloneArray(value));
        }
    }

    /**
     * Same lookup as getID, for the issuer property OID.
     */
    public final byte[] getIssuer() 
    {
        byte[] result = SBUtils.emptyArray();
        int i = 0;
        int ii = this.FAttributes.getCount() - 1;
        if (ii >= i) 
        {
            do 
            {
                if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ISSUER)) 
                {
                    result = this.FAttributes.getValue(i);
                    break;
                }
                
                if (ii <= i) 
                {
                    break;
                }
                
                i++;
            }
            while (true);
        }
        return result;
    }

    /**
     * Same add-or-replace pattern as setID, for the issuer property.
     */
    public final void setIssuer(byte[] value) 
    {
        int i = 0;
        int ii = this.FAttributes.getCount() - 1;
        int j = -1;
        if (ii >= i) 
        {
            do 
            {
                if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ISSUER)) 
                {
                    j = i;
                    break;
                }
                
                if (ii <= i) 
                {
                    break;
                }
                
                i++;
            }
            while (true);
        }
        if (j < 0) 
        {
            this.FAttributes.add(TByteArrayConst.assign(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ISSUER), value, (byte) 0);
        }
        else 
        {
            this.FAttributes.setValue(j, SBBufferUtils.cloneArray(value));
        }
    }

    /**
     * Same lookup as getID, for the label property OID.
     */
    public final byte[] getObjLabel() 
    {
        byte[] result = SBUtils.emptyArray();
        int i = 0;
        int ii = this.FAttributes.getCount() - 1;
        if (ii >= i) 
        {
            do 
            {
                if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL)) 
                {
                    result = this.FAttributes.getValue(i);
                    break;
                }
                
                if (ii <= i) 
                {
                    break;
                }
                
                i++;
            }
            while (true);
        }
        return result;
    }

    /**
     * Same add-or-replace pattern as setID, for the label property.
     */
    public final void setObjLabel(byte[] value) 
    {
        int i = 0;
        int ii = this.FAttributes.getCount() - 1;
        int j = -1;
        if (ii >= i) 
        {
            do 
            {
                if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL)) 
                {
                    j = i;
                    break;
                }
                
                if (ii <= i) 
                {
                    break;
                }
                
                i++;
            }
            while (true);
        }
        if (j < 0) 
        {
            this.FAttributes.add(TByteArrayConst.assign(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL), value, (byte) 0);
        }
        else 
        {
            this.FAttributes.setValue(j, SBBufferUtils.cloneArray(value));
        }     
    }

    /**
     * Deep-copies another element, including a recursive copy of its inner chain built through the
     * source inner element's createElement.
     */
    public void assign(TElBuiltInCryptoKeyContainerFileEncapsulatedElement source) 
    {
        this.reset();
        this.FProtection.assign(source.FProtection);
        this.FProtectedData.assign(source.FProtectedData);
        this.FAttributes.assign(source.FAttributes);
        if (source.FInnerElement != null) 
        {
            this.FInnerElement = source.FInnerElement.createElement();
            try
            {
                this.FInnerElement.assign(source.FInnerElement);
            }
            catch (Exception ee)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFileEncapsulatedElement", "Assign", ee);
                Object[] tempVar_ = new Object[] { this.FInnerElement };
                SBUtils.freeAndNil(tempVar_);
                this.FInnerElement = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) tempVar_[0];
            }                        
        }
        
        // Copied after reset, which cleared FChanged, so the copy carries the source's change
        // state and shared outer protection.
        this.FChanged = source.FChanged;
        this.FInheritedProtection = source.FInheritedProtection;    
    }

    /**
     * Decrypts FProtectedData into a new inner element. It first unlocks the resolved protection,
     * with or without a password, then derives key material from the stored salt, decrypts, and
     * parses the plaintext as a nested element.
     */
    protected final void internalUnprotect(String password, boolean isPassword) 
    {
        byte[] key = new byte[0];
        byte[] salt = new byte[0];
        byte[] iv = new byte[0];
        TElBuiltInCryptoKeyContainerFileProtectionInfo inf = this.getActualProtection();

        // Returns without doing anything when there is nothing to decrypt or the content is
        // already decrypted.
        if ((inf.FProtType == 0) || (this.FInnerElement != null)) 
        {
            return;
        }
    
        // An already unlocked protection is reused, so the password is only needed the first time.
        if (!inf.isUnlocked()) 
        {
            if (!isPassword) 
            {
                inf.unlock();
            }
            else
            {
                inf.unlock(password);
            }
        }

        if (!inf.isUnlocked()) 
        {
            throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
        } 

        // The one-element arrays serve as out parameters. getKey takes the stored salt and returns
        // three values, which are then passed straight to decryptContent.
        byte[][] tempVar_ = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar_, 0);
        tempVar_[0] = salt;       
        byte[][] tempVar_2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar_2, 0);
        tempVar_2[0] = key;
        byte[][] tempVar_3 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar_3, 0);
        tempVar_3[0] = iv;
        inf.getKey(this.FProtectedData.FSalt, tempVar_, tempVar_2, tempVar_3);
        byte[] salt1 = tempVar_[0];
        key = tempVar_2[0];
        iv = tempVar_3[0];
    
        byte[] plainContent = inf.decryptContent(this.FProtectedData.FEncryptedData, salt1, key, iv);
    
        TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem = this.createElement();
        try
        {
            elem.FInheritedProtection = this.FInheritedProtection;
            TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
            try 
            {
                // The plaintext must parse into exactly one constructed child, which is the
                // serialised inner element written by protect.
                if ((!(tag.loadFromBuffer(plainContent, 0, (plainContent != null) ? (plainContent.length) : (0)))) ||
                        (tag.getCount() != 1) || 
                        (!tag.getField(0).getIsConstrained()))
                {
                    throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
                }
            
                elem.loadFromTag((TElASN1ConstrainedTag) tag.getField(0));
                // The new element is linked in only after it loads successfully, so a failed
                // decrypt leaves FInnerElement null.
                elem.FOuterElement = this;
                this.FInnerElement = elem;
            }
            finally
            { 
                // The temporary tag is released on both success and failure.
                Object[] tempVar_4 = new Object[] { tag };
                SBUtils.freeAndNil(tempVar_4);
                tag = (TElASN1ConstrainedTag) tempVar_4[0];
            }          
        }
        catch (Exception ee)
        {
            // Any failure after unlocking, including the parse check above, is logged here and
            // reported to the caller as an unprotection failure.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFileEncapsulatedElement", "InternalUnprotect", ee);
            Object[] tempVar_5 = new Object[] { elem };
            SBUtils.freeAndNil(tempVar_5);
            elem = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) tempVar_5[0];
            throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
        }      
    }

    /**
     * Unlocks through the protection's own password-less unlock.
     */
    public final void unprotect() 
    {
        this.internalUnprotect("", false);
    }

    /**
     * Unlocks with the given password when the protection is not already unlocked.
     */
    public final void unprotect(String password) 
    {
        this.internalUnprotect(password, true);
    }

    /**
     * Encrypts the current inner element into FProtectedData using a fresh random salt. It runs
     * only when the element is changed, or when allowRecrypt forces it.
     */
    public final void protect(boolean allowRecrypt) 
    {
        byte[] encryptedContent;
        byte[] plainContent = new byte[0];
        byte[] mac = new byte[0];
        byte[] iv = new byte[0];
        byte[] salt = new byte[0];
        byte[] key = new byte[0];

        if (!this.FChanged && !allowRecrypt) 
        {
            return;
        }
    
        // With no effective encryption there is nothing to encrypt, so only the change flag is
        // cleared.
        if ((this.FProtection.getProtType() == 0) || 
                ((this.FProtection.getProtType() == 1)  && 
                 (this.FInheritedProtection.getProtType() == 0))) 
        {
            this.FChanged = false;
            return;
        }
    
        // Picks the same object getActualProtection would, because FProtType 1 resolves to the
        // inherited protection.
        TElBuiltInCryptoKeyContainerFileProtectionInfo inf; 
        if (this.FProtection.getProtType() != 1) 
        {
            inf = this.FProtection;
        }
        else 
        {
            inf = this.getActualProtection();
        }
    
        // Protection needs the decrypted content, so an encrypted element must be unprotected
        // first.
        if (this.FInnerElement == null) 
        {
            throw new EElBuiltInCryptoKeyContainerFileError(88133, "Internal error");
        }
    
        // Uses the password-less unlock only, so a password protection must already be unlocked,
        // for example by an earlier unprotect(password).
        if (!inf.isUnlocked()) 
        {
            inf.unlock();
        }

        if (!inf.isUnlocked()) 
        {
            throw new EElBuiltInCryptoKeyContainerFileError(88134, "Element protection failed");
        } 
    
        if (inf.getProtType() != 0) 
        {
            // A new salt of SB_DEF_SALT_SIZE random bytes is generated on every protect, so each
            // run derives fresh key material.
            salt = (byte[]) system.fpc_setlength_dynarr_generic(salt, new byte[SBCryptoProvBuiltIn.SB_DEF_SALT_SIZE], false, true);
            SBRandom.sbRndGenerate(salt, 0, (salt != null) ? (salt.length) : (0));

            byte[][] tempVar_ = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar_, 0);
            tempVar_[0] = mac;    
            byte[][] tempVar_2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar_2, 0);
            tempVar_2[0] = key;
            byte[][] tempVar_3 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar_3, 0);
            tempVar_3[0] = iv;          
            inf.getKey(salt, tempVar_, tempVar_2, tempVar_3);
            mac = tempVar_[0];
            key = tempVar_2[0];
            iv = tempVar_3[0];

            TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
            try
            {
                // Serialises the inner element through saveToTag. Any changed inner element must
                // therefore be re-protectable by the owner, or this call throws.
                this.FInnerElement.saveToTag(tag);
                // first pass only determines the required buffer size
                byte[][] tempVar_4 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar_4, 0);
                tempVar_4[0] = plainContent;
                int[] size = new int[] { 0 };
                tag.saveToBuffer(tempVar_4, 0, size);
                // Resizes the buffer to the size reported by the first pass, then the second
                // saveToBuffer fills it.
                plainContent = (byte[]) system.fpc_setlength_dynarr_generic(tempVar_4[0], new byte[size[0]], false, true);
                byte[][] tempVar_5 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar_5, 0);
                tempVar_5[0] = plainContent;
                tag.saveToBuffer(tempVar_5, 0, size);
                plainContent = (byte[]) system.fpc_setlength_dynarr_generic(tempVar_5[0], new byte[size[0]], false, true);
            }
            finally
            {
                Object[] tempVar_6 = new Object[] { tag };
                SBUtils.freeAndNil(tempVar_6);
                tag = (TElASN1ConstrainedTag) tempVar_6[0];                
            }            
            encryptedContent = inf.encryptContent(plainContent, mac, key, iv);
            // Stores the ciphertext with the salt used, since internalUnprotect reads that same
            // salt back to rebuild the key. The inner element is kept, so the element stays
            // unprotected.
            this.FProtectedData.FEncryptedData = encryptedContent;
            this.FProtectedData.FSalt = salt;
        }
    
        this.FChanged = false;
    }

    /**
     * Drops the decrypted inner element, leaving only FProtectedData. For an encrypted element,
     * this should follow protect so the stored bytes match the current content.
     */
    public final void forget() 
    {
        if (this.FInnerElement != null) 
        {
            Object[] tempVar_ = new Object[] { this.FInnerElement };
            SBUtils.freeAndNil(tempVar_);
            this.FInnerElement = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) tempVar_[0];
        }        
    }

    /**
     * Builds a temporary type-1 header chained to this element's inherited protection.
     * addProtection copies it through assign, so the temporary is freed afterwards.
     */
    public final void addDefaultProtection() 
    {
        TElBuiltInCryptoKeyContainerFileProtectionInfo inf = new TElBuiltInCryptoKeyContainerFileProtectionInfo(this.FCryptoProvider, this.FOwner, this.FInheritedProtection);
        try
        {
            inf.FProtType = 1;
            this.addProtection(inf);            
        }
        finally
        { 
            Object[] tempVar_ = new Object[] { inf };
            SBUtils.freeAndNil(tempVar_);
            inf = (TElBuiltInCryptoKeyContainerFileProtectionInfo) tempVar_[0];
        }        
    }

    /**
     * A type-0 header, which addProtection accepts without changing the element.
     */
    public final void addNullProtection() 
    {
        TElBuiltInCryptoKeyContainerFileProtectionInfo inf = new TElBuiltInCryptoKeyContainerFileProtectionInfo(this.FCryptoProvider, this.FOwner, this.FInheritedProtection);
        try
        {
            inf.FProtType = 0;
            this.addProtection(inf);            
        }
        finally
        { 
            Object[] tempVar_ = new Object[] { inf };
            SBUtils.freeAndNil(tempVar_);
            inf = (TElBuiltInCryptoKeyContainerFileProtectionInfo) tempVar_[0];
        }
    }

    /**
     * initPassword configures a password header with the given algorithm, key size and iteration
     * count, and it is then applied like the others.
     */
    public final void addPasswordProtection(int algorithm, int keySize, int iterationCount) 
    {
        TElBuiltInCryptoKeyContainerFileProtectionInfo inf = new TElBuiltInCryptoKeyContainerFileProtectionInfo(this.FCryptoProvider, this.FOwner, this.FInheritedProtection);
        try
        {
            inf.initPassword(algorithm, keySize, iterationCount);
            this.addProtection(inf);            
        }
        finally
        { 
            Object[] tempVar_ = new Object[] { inf };
            SBUtils.freeAndNil(tempVar_);
            inf = (TElBuiltInCryptoKeyContainerFileProtectionInfo) tempVar_[0];
        }
    }

    /**
     * Wraps the current content in a new protection layer. Types 0, 1 and 2 are accepted, and type
     * 0 changes nothing.
     */
    public final void addProtection(TElBuiltInCryptoKeyContainerFileProtectionInfo protection) 
    {
        if (this.getIsProtected()) 
        {
            throw new EElBuiltInCryptoKeyContainerFileError(88132, "Element is already protected");
        }
        
        // 0 = none, 1 = inherited, 2 = password
        if(protection.FProtType != 0)
        {
            if(protection.FProtType != 1)
            {
                if(protection.FProtType != 2)
                {
                    throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
                }
            }
            else
            {
                // A type-1 header is resolved through its own inherited protection, falling back
                // to this element's. If that resolves to type 0, nothing changes.
                TElBuiltInCryptoKeyContainerFileProtectionInfo inf = protection.FInheritedProtection;
                if (inf == null) 
                {
                    inf = this.FInheritedProtection;
                }
                
                if (inf == null) 
                {
                    throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
                }
                
                if (inf.FProtType == 0) 
                {
                    return;
                }                
            }
        
            // A copy of this element becomes the inner element, and this element takes the new
            // header with empty encrypted data. The copy is touched before it is linked, and this
            // element is touched separately, so both are flagged for the next protect or save.
            TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem = this.createElement();
            elem.assign(this);
            elem.touch();
            this.touch();
            this.FInnerElement = elem;
            elem.FOuterElement = this;
            this.FProtection.assign(protection);
            this.FProtectedData.reset();            
        }       
    }

    /**
     * Replaces the header's settings through init. When preserveContent is true, a non-null
     * protection cannot be changed to a null one. touch marks the chain changed, so the next
     * protect or save re-encrypts.
     */
    public final void changeProtection(TElBuiltInCryptoKeyContainerFileProtectionInfo info, boolean preserveContent) 
    {
        if (this.FProtection.isLocked() && !(this.FProtection.isUnlocked())) 
        {
            // A locked header is unlocked first, with the password-less unlock.
            this.FProtection.unlock();
        }
        
        if (!preserveContent) 
        {
            this.FProtection.init(info, false);
        }
        else 
        {
            if (info.isNull() && !(this.FProtection.isNull())) 
            {
                throw new EElBuiltInCryptoKeyContainerFileError(88145, "Protection cannot be changed");
            }
            
            this.FProtection.init(info, true);
        }
        
        this.touch();
    }

    public final void changeProtection() 
    {
        // Passes the current header to itself while preserving content, which only re-initialises
        // it and marks the chain changed.
        this.changeProtection(this.FProtection, true);
    }

    /**
     * Collapses one protection layer by replacing this element with a copy of its decrypted inner
     * element. An element still encrypted throws.
     */
    public final void removeProtection() 
    {
        if (this.getIsProtected()) 
        {
            if (!(this.getIsUnprotected())) 
            {
                throw new EElBuiltInCryptoKeyContainerFileError(88136, "Element is protected");
            }
            
            TElBuiltInCryptoKeyContainerFileEncapsulatedElement tmp = this.createElement();
            try
            {
                // The inner element is copied into tmp first, because assign starts with reset,
                // which would release FInnerElement before it could be read.
                tmp.assign(this.FInnerElement);
                this.assign(tmp);                
            }
            finally
            { 
                Object[] tempVar_ = new Object[] { tmp };
                SBUtils.freeAndNil(tempVar_);
                tmp = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) tempVar_[0];
            }   
            
            this.FChanged = true;
        }        
    }                

    /**
     * Leaves every owned object null; only the two-argument constructor creates them.
     */
    public TElBuiltInCryptoKeyContainerFileEncapsulatedElement()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElRelativeDistinguishedName getAttributes()
    {
        return this.FAttributes;
    }

    public boolean getChanged()
    {
        return this.FChanged;
    }

    public TElBuiltInCryptoKeyContainerFileProtectionInfo getInheritedProtection()
    {
        return this.FInheritedProtection;
    }

    public TElBuiltInCryptoKeyContainerFileEncapsulatedElement getInnerElement()
    {
        return this.FInnerElement;
    }

    public TElBuiltInCryptoKeyContainerFileEncapsulatedElement getOuterElement()
    {
        return this.FOuterElement;
    }

    public TElBuiltInCryptoKeyContainerFileProtectionInfo getProtection()
    {
        return this.FProtection;
    }

    /**
     * Hook for reading the plain 0xA1 form; the base version reads nothing.
     */
    protected void loadElementData(TElASN1ConstrainedTag tag)
    {
    }

    /**
     * Hook for writing the plain form; saveToTag sets the tag id to 0xA1 after it returns.
     */
    protected void saveElementData(TElASN1ConstrainedTag tag)
    {
    }

    /**
     * Must be called before loadFromTag, protect or addProtection whenever the element may carry a
     * type-1 header.
     */
    public void setInheritedProtection(TElBuiltInCryptoKeyContainerFileProtectionInfo value)
    {
        this.FInheritedProtection = value;
    }
}
