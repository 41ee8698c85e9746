package obnorix.PGPMIME;

import obnorix.MIME.SBMIME;

/**
 * Error bit flags, message types and handler registration for the PGP/MIME unit.
 */
public final class SBPGPMIME {

    //TElMessagePartHandlerPGPMime error bit fields

    /// First error flag.
    public static final byte pmeFirst = 0x01;
    /// Unknown error.
    public static final byte pmeUnknown = 0x01;
    /// No PGP part was found.
    public static final byte pmePGPPartNotFound = 0x02;
    /// The signature is invalid.
    public static final byte pmeInvalidSignature = 0x04;
    /// The signature can not be verified.
    public static final byte pmeUnverifiableSignature = 0x08;
    /// The recipient's key was not found.
    public static final byte pmeRecipientKeyNotFound = 0x10;
    /// There are no signers.
    public static final byte pmeNoSigners = (byte)0x80;
    /// The sender's key was not found.
    public static final byte pmeSenderKeyNotFound = 0x20;
    /// There are no recipients.
    public static final byte pmeNoRecipients = 0x40;
    /// No action was selected.
    public static final short pmeActionNotSelected = 0x100;
    /// Last error flag.
    public static final short pmeLast = pmeActionNotSelected;
//---------------------------------------------------------------------------------------------------------------------

    //TElMessagePartHandlerPGPKeys error bit fields

	/// First error flag.
	public static final byte pkeFirst = 0x01;
    /// Unknown error.
    public static final byte pkeUnknown = 0x01;
    /// No keys part was found.
    public static final byte pkeKeysPartNotFound = 0x02;
    /// No public keys were found.
    public static final byte pkeNoPublicKeys = 0x04;
    /// Last error flag.
    public static final byte pkeLast = pkeNoPublicKeys;
//---------------------------------------------------------------------------------------------------------------------
    /// "UNKNOWN" PGP/MIME message type.
    public static final byte pmtUnknown = 1;
    /// "SIGNED" PGP/MIME message type.
    public static final byte pmtSigned = 2;
    /// "ENCRYPTED" PGP/MIME message type.
    public static final byte pmtEncrypted = 4;
    /// "SIGNED-ENCRYPTED" PGP/MIME message type.
    public static final byte pmtSignedEncrypted = 8;
//---------------------------------------------------------------------------------------------------------------------

    /**
     * Initializes the SBPGPMIME unit by registering its message part handlers. For internal use only.
     */
    static final void internalInitialize() {
        // The two handlers are added in this order and removed in the same order on finalize.
        SBMIME.RegisteredMessagePartHandlers.addHandler(TElMessagePartHandlerPGPMime.class);
        SBMIME.RegisteredMessagePartHandlers.addHandler(TElMessagePartHandlerPGPKeys.class);
    }

    /**
     * Finalizes the SBPGPMIME unit by unregistering its message part handlers. For internal use only.
     */
    static final void internalFinalize() {
        // Removes the handlers registered by internalInitialize.
        SBMIME.RegisteredMessagePartHandlers.removeHandler(TElMessagePartHandlerPGPMime.class);
        SBMIME.RegisteredMessagePartHandlers.removeHandler(TElMessagePartHandlerPGPKeys.class);
    }

    /**
     * Calling this again runs registration again, on top of the run already made when the class
     * loaded.
     */
    public static final void initialize() {
        internalInitialize();
    }

    /**
     * Private and never called within this class, so the handlers stay registered unless it is
     * reached from elsewhere.
     */
    private static final void finalizeUnit() {
        internalFinalize();
    }

    static {
        // Registration runs as soon as the class loads, so touching any constant here registers
        // the handlers.
        internalInitialize();
    }
}
