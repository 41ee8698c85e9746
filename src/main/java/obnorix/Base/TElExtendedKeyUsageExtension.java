/*
 * Holds the purposes listed in a certificate's extended key usage extension: nine boolean flags
 * for well-known purpose OIDs, plus a list of other purpose OIDs as raw byte arrays. setValue
 * parses DER data that must be one SEQUENCE (tag 48) of OBJECT IDENTIFIERs (tag 6), sets the flag
 * for each known OID and appends any other OID to the custom list. getValue rebuilds the encoding
 * from the flags, in a fixed order, followed by the custom OIDs. The extension's OID is fixed:
 * getOID returns a copy of the extended key usage constant, and setOID does nothing.
 */
package obnorix.Base;

public class TElExtendedKeyUsageExtension extends TElCustomExtension {

    protected boolean FServerAuthentication ;
    protected boolean FClientAuthentication ;
    protected boolean FCodeSigning ;
    protected boolean FEmailProtection ;
    protected boolean FTimeStamping ;
    protected boolean FOCSPSigning ;
    protected boolean FSmartCardLogon ;
    protected boolean FKeyPurposeClientAuth ;
    protected boolean FKeyPurposeKDC ;
    /**
     * Owned list of custom purpose OIDs (content bytes without tag or length), created in the
     * constructor and released in Destroy.
     */
    protected TElByteArrayList FCustomUsages ;

    public   TElExtendedKeyUsageExtension() {
        super();
        FCustomUsages =  new TElByteArrayList();
    }

    public void Destroy() /*override*/ {
        // freeAndNil takes a one-slot array so it can null the reference; reading the slot back
        // sets the field to null after the free.
        Object [] _obf_temp = new Object [] {FCustomUsages};
        SBUtils.freeAndNil(_obf_temp);
        FCustomUsages = (TElByteArrayList) _obf_temp[0];
        super.Destroy();
    }

    /**
     * Resets the object to having no purposes: every flag false and the custom list empty.
     */
    protected  /*override*/ void clear() {
        FServerAuthentication = false;
        FClientAuthentication = false;
        FCodeSigning = false;
        FEmailProtection = false;
        FTimeStamping = false;
        FOCSPSigning = false;
        FSmartCardLogon = false;
        FKeyPurposeClientAuth = false;
        FKeyPurposeKDC = false;
        clearCustomUsages();
    }

    /**
     * Turns a flag into 1 or 0 so getTotalUsageCount can add flags together; the result depends
     * only on value.
     */
    public static final int countUsage(ExtUsageVars vars, boolean value) {
        int result;
        if (value)
            result = 1;
        else
            result = 0;


        return result;
    }

    public   byte [] getOID() /*override*/ {
        return   SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE);
    }

    public  /*override*/ void setOID( byte [] Value) {
    }

    public  /*override*/ void setValue( byte [] data)  {
        TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag) null;
        byte [] comp = SBUtils.emptyArray();
        // The raw data is passed to the base class before parsing, so it is stored even when
        // parsing then raises an error.
        super.setValue( data);
        tag =   TElASN1ConstrainedTag.createInstance();
        try  {
            // The buffer must parse and must hold exactly one top-level field, a constructed
            // SEQUENCE; anything else goes to raiseInvalidExtensionError.
            if (!tag.loadFromBuffer(data))
                raiseInvalidExtensionError();
            else      if (!((tag.getCount() == 1 && tag.getField(0).checkType((byte) 48, true))))
                raiseInvalidExtensionError();
            else      {
                // Every child of the sequence must be a primitive OBJECT IDENTIFIER; a child with
                // another tag goes to raiseInvalidExtensionError.
                for (int i = 0, _for_to = ((TElASN1ConstrainedTag)tag.getField(0)).getCount() - 1; i <= _for_to; i++)
                    if (!((TElASN1ConstrainedTag)tag.getField(0)).getField(i).checkType((byte) 6, false))
                        raiseInvalidExtensionError();
                    else      {
                        comp = (((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i))).getContent();
                        // The OID content is compared against the nine known purposes in order,
                        // and the first match sets its flag; for example, a sequence holding the
                        // server authentication OID and one unlisted OID sets
                        // FServerAuthentication and adds one custom usage. A repeated known OID
                        // just sets its flag again, while a repeated unlisted OID is appended
                        // again.
                        if (SBBufferUtils.compareContent(comp, SBConstants.SB_OID_SERVER_AUTH))
                            FServerAuthentication = true;
                        else      if (SBBufferUtils.compareContent(comp, SBConstants.SB_OID_CLIENT_AUTH))
                            FClientAuthentication = true;
                        else      if (SBBufferUtils.compareContent(comp, SBConstants.SB_OID_CODE_SIGNING))
                            FCodeSigning = true;
                        else      if (SBBufferUtils.compareContent(comp, SBConstants.SB_OID_EMAIL_PROT))
                            FEmailProtection = true;
                        else      if (SBBufferUtils.compareContent(comp, SBConstants.SB_OID_TIME_STAMPING))
                            FTimeStamping = true;
                        else      if (SBBufferUtils.compareContent(comp, SBConstants.SB_OID_OCSP_SIGNING))
                            FOCSPSigning = true;
                        else      if (SBBufferUtils.compareContent(comp, SBConstants.SB_OID_SMART_CARD_LOGON))
                            FSmartCardLogon = true;
                        else      if (SBBufferUtils.compareContent(comp, SBConstants.SB_OID_KEY_PURPOSE_CLIENT_AUTH))
                            FKeyPurposeClientAuth = true;
                        else      if (SBBufferUtils.compareContent(comp, SBConstants.SB_OID_KEY_PURPOSE_KDC))
                            FKeyPurposeKDC = true;
                        else       FCustomUsages.add(comp);
                    }

            };

        }  finally  {
            // Runs in the finally block, so the parsed tag tree is freed whether parsing succeeds
            // or raises an error.
            Object [] _obf_temp = new Object [] {tag};
            SBUtils.freeAndNil(_obf_temp);
            tag = (TElASN1ConstrainedTag) _obf_temp[0];
        }

        return;
    }

    public final int getTotalUsageCount()    {
        ExtUsageVars usageTypeVars = new ExtUsageVars();
        // Counts each set flag as one and adds the custom OIDs; for example, server authentication
        // and code signing set with two custom OIDs gives 2 + 2 = 4.
        int result = 
        countUsage(usageTypeVars, getKeyPurposeKDC())+
        countUsage(usageTypeVars, getKeyPurposeClientAuth())+
        countUsage(usageTypeVars, getSmartCardLogon())+
        countUsage(usageTypeVars, getOCSPSigning())+
        countUsage(usageTypeVars, getTimeStamping())+
        countUsage(usageTypeVars, getEmailProtection())+
        countUsage(usageTypeVars, getCodeSigning())+
        countUsage(usageTypeVars, getClientAuthentication())+
        countUsage(usageTypeVars, getServerAuthentication())+
        getCustomUsageCount();
        return result;

    }

    public final int addCustomUsage( byte [] oid)    {
        int result;
        result = FCustomUsages.add(oid);

        return result;

    }

    public final void removeCustomUsage( int oidIndex)  {
        // Valid indexes are 0 to count - 1, so an empty list rejects every index.
        if ((oidIndex < 0) || (FCustomUsages.getCount() <= oidIndex)) {
            throw new EElCertificateError("List index out of bounds");
        }
        FCustomUsages.delete(oidIndex);
    }

    public final int getCustomUsageCount()    {
        int result;
        result = FCustomUsages.getCount();

        return result;

    }

    public final void clearCustomUsages() {
        FCustomUsages.clear();
    }

    public final   byte [] getCustomUsage( int oidIndex)  {
        byte [] result = SBUtils.emptyArray();
        if ((oidIndex < 0) || (FCustomUsages.getCount() <= oidIndex)) {
            throw new EElCertificateError("List index out of bounds");
        }
        // Returns a cloneArray copy of the stored OID bytes rather than the stored array.
        result =   SBBufferUtils.cloneArray(FCustomUsages.getItem(oidIndex));

        return result;

    }

    public final void setCustomUsage( int oidIndex,   byte [] Value)  {
        if ((oidIndex < 0) || (FCustomUsages.getCount() <= oidIndex)) {
            throw new EElCertificateError("List index out of bounds");
        }
        // The stored entry is a cloneArray copy of Value, taken after the same bounds check as
        // getCustomUsage.
        FCustomUsages.setItem(oidIndex, SBBufferUtils.cloneArray(Value));
    }

    public static void fpc_init_typed_consts_helper () {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    public boolean getClientAuthentication () {
        return FClientAuthentication;
    }

    public boolean getCodeSigning () {
        return FCodeSigning;
    }

    public boolean getEmailProtection () {
        return FEmailProtection;
    }

    public boolean getKeyPurposeClientAuth () {
        return FKeyPurposeClientAuth;
    }

    public boolean getKeyPurposeKDC () {
        return FKeyPurposeKDC;
    }

    public boolean getOCSPSigning () {
        return FOCSPSigning;
    }

    public boolean getServerAuthentication () {
        return FServerAuthentication;
    }

    public boolean getSmartCardLogon () {
        return FSmartCardLogon;
    }

    public boolean getTimeStamping () {
        return FTimeStamping;
    }

    public void setClientAuthentication ( boolean Value ) {
        this.FClientAuthentication = Value;
    }

    public void setCodeSigning ( boolean Value ) {
        this.FCodeSigning = Value;
    }

    public void setEmailProtection ( boolean Value ) {
        this.FEmailProtection = Value;
    }

    public void setKeyPurposeClientAuth ( boolean Value ) {
        this.FKeyPurposeClientAuth = Value;
    }

    public void setKeyPurposeKDC ( boolean Value ) {
        this.FKeyPurposeKDC = Value;
    }

    public void setOCSPSigning ( boolean Value ) {
        this.FOCSPSigning = Value;
    }

    public void setServerAuthentication ( boolean Value ) {
        this.FServerAuthentication = Value;
    }

    public void setSmartCardLogon ( boolean Value ) {
        this.FSmartCardLogon = Value;
    }

    public void setTimeStamping ( boolean Value ) {
        this.FTimeStamping = Value;
    }

	/**
	 * The value is written from the fields, in the form setValue reads.
	 */
	@Override
	public byte[] getValue()
	{
		TElByteArrayList oids = new TElByteArrayList();
		// The flags and known arrays are paired by position, so the two must keep the same order
		// and length.
		boolean[] flags = { FServerAuthentication, FClientAuthentication, FCodeSigning, FEmailProtection, FTimeStamping, FOCSPSigning, FSmartCardLogon, FKeyPurposeClientAuth, FKeyPurposeKDC };
		TByteArrayConst[] known = { SBConstants.SB_OID_SERVER_AUTH, SBConstants.SB_OID_CLIENT_AUTH, SBConstants.SB_OID_CODE_SIGNING, SBConstants.SB_OID_EMAIL_PROT, SBConstants.SB_OID_TIME_STAMPING,
			SBConstants.SB_OID_OCSP_SIGNING, SBConstants.SB_OID_SMART_CARD_LOGON, SBConstants.SB_OID_KEY_PURPOSE_CLIENT_AUTH, SBConstants.SB_OID_KEY_PURPOSE_KDC };
		// Known purposes are written first, in field order, and the custom OIDs follow in list
		// order; for example, client authentication and time stamping set with one custom OID
		// gives a three-OID sequence in that order.
		for (int i = 0; i < flags.length; i++)
			if (flags[i])
				oids.add(SBASN1.writeOID(known[i].Data));
		for (int i = 0; i < FCustomUsages.getCount(); i++)
			oids.add(SBASN1.writeOID(FCustomUsages.getItem(i)));
		// The encoding is built fresh from the fields on each call, not taken from the data stored
		// by setValue.
		return SBASN1.writeListSequence(oids);
	}
}
