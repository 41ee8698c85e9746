/*
 * Simple MIME message that can sign and/or encrypt itself when assembled. Callers set a
 * TElSimpleSMIMEOptions instance and separate signing and encryption certificate storages.
 * doAssemble then builds a new TElMessagePartHandlerSMime from these, attaches it to the main part
 * and lets the base class write the message. The options object belongs to the message and is
 * freed in Destroy, while the two storages are only held by reference.
 */
package obnorix.SMIME;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElSimpleMIMEMessage;

public class TElSimpleSMIMEMessage extends TElSimpleMIMEMessage
{
    protected TElSimpleSMIMEOptions FSMIMEOptions;
    protected TElCustomCertStorage FEncryptCertStorage;
    protected TElCustomCertStorage FSignCertStorage;

    /**
     * A new handler is built on every assemble call, so option changes made between calls take
     * effect on the next one.
     */
    @Override
    protected int doAssemble( TElStream Stream ) {
        TElMessage _msg = getMessage();
        TElMessagePartHandlerSMime _mimeHandler = new TElMessagePartHandlerSMime( null );

        _mimeHandler.setCryptoProviderManager( this.FSMIMEOptions.getCryptoProviderManager() );
        _mimeHandler.setEncoderCryptCertStorage( FEncryptCertStorage );
        _mimeHandler.setEncoderSignCertStorage( FSignCertStorage );

        // The handler is attached before the sign and encrypt settings below; those settings are
        // all applied before super.doAssemble runs.
        _msg.getMainPart().setMessagePartHandler(_mimeHandler);

        _mimeHandler.setEncoderIncludeIssuerCertificates( this.FSMIMEOptions.getIncludeIssuerCertificates() );
        _mimeHandler.setEncoderIgnoreCertAddress( this.FSMIMEOptions.FIgnoreCertAddress );

        // Signing settings are copied only when signing is on; otherwise the handler keeps its own
        // defaults for them.
        if ( this.FSMIMEOptions.FSignMessage )
        {
            _mimeHandler.setEncoderSigned( true );
            _mimeHandler.setEncoderSignOnlyClearFormat( this.FSMIMEOptions.FSignOnlyClearFormat );
            _mimeHandler.setEncoderMicalg( this.FSMIMEOptions.FMicalg );
            _mimeHandler.setEncoderSignBeforeCrypt( this.FSMIMEOptions.fSignBeforeCrypt );
            _mimeHandler.setEncoderSignTime( this.FSMIMEOptions.FSignTime );
            _mimeHandler.setEncoderSignRootHeader( this.FSMIMEOptions.FSignRootHeader );
        }

        // Encryption is checked separately from signing, so both can be enabled together.
        if ( this.FSMIMEOptions.FEncryptMessage )
        {
            _mimeHandler.setEncoderCrypted( true );
            _mimeHandler.setEncoderCryptBitsInKey( this.FSMIMEOptions.FEncryptBitsInKey );
            _mimeHandler.setEncoderCryptAlgorithm( this.FSMIMEOptions.FEncryptAlgorithm );
            _mimeHandler.setEncoderAlignEncryptedKey( this.FSMIMEOptions.FAlignEncryptedKey );
        }

        return super.doAssemble( Stream );
    }

    /**
     * Copies the values into the owned options object instead of replacing it, so the caller keeps
     * ownership of Value and the back-reference set in the constructor stays in place.
     */
    public final void setSMIMEOptions( TElSimpleSMIMEOptions Value )
    {
        this.FSMIMEOptions.assign( Value );
    }

    public TElCustomCertStorage getEncryptCertStorage()
    {
        return FEncryptCertStorage;
    }

    /**
     * Stores the reference only; the storage is not copied and Destroy does not free it.
     */
    public final void setEncryptCertStorage( TElCustomCertStorage value )
    {
        FEncryptCertStorage = value;
    }

    public TElSimpleSMIMEOptions getSMIMEOptions()
    {
        return FSMIMEOptions;
    }

    public TElCustomCertStorage getSignCertStorage()
    {
        return FSignCertStorage;
    }

    public final void setSignCertStorage( TElCustomCertStorage value )
    {
        this.FSignCertStorage = value;
    }

    @Override
    public void Destroy()
    {
        // Only the options object is freed here; the storages are left to whoever supplied them.
        Object[] _f = new Object[] { this.FSMIMEOptions };
        SBUtils.freeAndNil( _f );
        this.FSMIMEOptions = ( TElSimpleSMIMEOptions )_f[0];
        super.Destroy();
    }

    public TElSimpleSMIMEMessage( TSBBaseObject AOwner )
    {
        super();
        FSMIMEOptions = new TElSimpleSMIMEOptions();
        // Back-reference from the options to this message.
        FSMIMEOptions.FMessage = this;
    }

    public TElSimpleSMIMEMessage()
    {
        this(( TSBBaseObject )null );
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper( )
    {
    }

}
