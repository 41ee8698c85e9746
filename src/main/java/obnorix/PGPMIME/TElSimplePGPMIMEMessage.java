/*
 * Composes a MIME message that is signed, encrypted and/or compressed with PGP, by combining
 * stored keyrings, an options object and three event handlers. Nothing PGP-specific happens until
 * doAssemble runs: it builds a fresh PGP/MIME handler, attaches it to the main part, copies every
 * setting and event into it, and then lets the base class assemble. Keyrings are kept by
 * reference, options are copied into one owned object, and events are copied in both directions.
 */
package obnorix.PGPMIME;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElSimpleMIMEMessage;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TSBPGPKeyPassphraseEvent;

/**
 * A component class that allows you to compose PGP MIME messages in a simple way.
 */
public class TElSimplePGPMIMEMessage extends TElSimpleMIMEMessage
{
    /**
     * Caller-supplied keyrings, kept by reference; this class neither copies nor frees them.
     */
    protected TElPGPKeyring FEncryptingKeys;
    protected TSBPGPKeyNotFoundEvent FOnEncryptingKeyNotFound;
    protected TSBPGPKeyPassphraseEvent FOnKeyPassphrase;
    protected TSBPGPKeyNotFoundEvent FOnSigningKeyNotFound;
    protected TElSimplePGPMIMEOptions FPGPMIMEOptions;
    protected TElPGPKeyring FSigningKeys;
    public TElSimplePGPMIMEMessage(){
        super();
        FOnEncryptingKeyNotFound = new TSBPGPKeyNotFoundEvent();
        FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();
        FOnSigningKeyNotFound = new TSBPGPKeyNotFoundEvent();
        // The options object is owned by this message: setPGPMIMEOptions copies values into it,
        // and Destroy frees it.
        FPGPMIMEOptions = new TElSimplePGPMIMEOptions();
    }
    @Override
    public void Destroy(){
        // Only the owned options object is freed; the keyrings set through the setters belong to
        // the caller.
        Object[] tmp_assignobj = new Object[]{FPGPMIMEOptions};
        SBUtils.freeAndNil(tmp_assignobj);
        FPGPMIMEOptions = (TElSimplePGPMIMEOptions) tmp_assignobj[0];
        super.Destroy();
    }

    @Override
    protected int doAssemble(TElStream stream){
        int result;
        TElMessage message;
        TElMessagePartHandlerPGPMime handler;
        message = getMessage();
        // A new handler is created on each assembly and replaces the main part's handler, so
        // settings are read fresh each time and changes made after assembly have no effect until
        // the next one.
        handler = new TElMessagePartHandlerPGPMime(null);
        handler.setEncryptingKeys(getEncryptingKeys());
        handler.setSigningKeys(FSigningKeys);
        message.getMainPart().setMessagePartHandler(handler);
        handler.setIgnoreHeaderRecipients(FPGPMIMEOptions.getIgnoreHeaderRecipients());
        handler.setIgnoreHeaderSigners(FPGPMIMEOptions.getIgnoreHeaderSigners());
        handler.setCompressionAlgorithm(FPGPMIMEOptions.getCompressionAlgorithm());
        handler.setHashAlgorithm(FPGPMIMEOptions.getHashAlgorithm());
        handler.setSymmetricKeyAlgorithm(FPGPMIMEOptions.getSymmetricKeyAlgorithm());
        handler.setUseNewFeatures(FPGPMIMEOptions.getUseNewFeatures());
        handler.setUseOldPackets(FPGPMIMEOptions.getUseOldPackets());
        handler.setEncryptionType(FPGPMIMEOptions.getEncryptionType());
        handler.setPassphrases(FPGPMIMEOptions.getPassphrases());
        handler.setArmorHeaders(FPGPMIMEOptions.getArmorHeaders());
        handler.setProtection(FPGPMIMEOptions.getProtection());
        // Event handlers are copied into the handler's own event fields rather than shared, so
        // changing this message's events later does not affect a handler already built.
        FOnKeyPassphrase.fpcDeepCopy(handler.FOnKeyPassphrase);
        FOnEncryptingKeyNotFound.fpcDeepCopy(handler.FOnEncryptingKeyNotFound);
        FOnSigningKeyNotFound.fpcDeepCopy(handler.FOnSigningKeyNotFound);
        handler.setSign(FPGPMIMEOptions.FSignMessage);
        handler.setEncrypt(FPGPMIMEOptions.FEncryptMessage);
        handler.setCompress(FPGPMIMEOptions.FCompressMessage);
        // The base assembly must run after all settings are copied, since that is when the main
        // part's handler does the signing, encryption and compression.
        result = super.doAssemble(stream);

        return result;
    }

    public final void setPGPMIMEOptions(TElSimplePGPMIMEOptions Value)    {
        // Values are copied into the existing options object rather than replacing it, so a
        // reference from getPGPMIMEOptions stays valid and keeps ownership here.
        FPGPMIMEOptions.assign(Value);
    }

    public TElPGPKeyring getEncryptingKeys(){
        return FEncryptingKeys;
    }

    public TSBPGPKeyNotFoundEvent getOnEncryptingKeyNotFound(){
        // Returns a copy of the stored event, so changing the returned object does not change this
        // message; the setters likewise copy the given value in.
        TSBPGPKeyNotFoundEvent result;
        result = new TSBPGPKeyNotFoundEvent();
        FOnEncryptingKeyNotFound.fpcDeepCopy(result);
        return result;
    }

    public TSBPGPKeyPassphraseEvent getOnKeyPassphrase(){
        TSBPGPKeyPassphraseEvent result;
        result = new TSBPGPKeyPassphraseEvent();
        FOnKeyPassphrase.fpcDeepCopy(result);
        return result;
    }

    public TSBPGPKeyNotFoundEvent getOnSigningKeyNotFound(){
        TSBPGPKeyNotFoundEvent result;
        result = new TSBPGPKeyNotFoundEvent();
        FOnSigningKeyNotFound.fpcDeepCopy(result);
        return result;
    }

    public TElSimplePGPMIMEOptions getPGPMIMEOptions(){
        return FPGPMIMEOptions;
    }

    public TElPGPKeyring getSigningKeys(){
        return FSigningKeys;
    }

    public final void setEncryptingKeys(TElPGPKeyring Value)    {
        // Stored by reference and passed to the handler on the next doAssemble; null is accepted
        // and passed on unchanged.
        FEncryptingKeys = Value;
    }

    public void setOnEncryptingKeyNotFound(TSBPGPKeyNotFoundEvent Value)    {
        Value.fpcDeepCopy(FOnEncryptingKeyNotFound);
    }

    public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent Value)    {
        Value.fpcDeepCopy(FOnKeyPassphrase);
    }

    public void setOnSigningKeyNotFound(TSBPGPKeyNotFoundEvent Value)    {
        Value.fpcDeepCopy(FOnSigningKeyNotFound);
    }

    public final void setSigningKeys(TElPGPKeyring Value)    {
        FSigningKeys = Value;
    }

    static{
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper(){
        //no constants
    }
}
