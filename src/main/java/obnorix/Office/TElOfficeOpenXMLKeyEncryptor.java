/*
 * Abstract base for key encryptors bound to an agile encryption handler. Subclasses load
 * themselves from an XML key encryptor, decrypt and encrypt the encryption key, and build their
 * XML form. Each constructor starts both user-info flags as false.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;

public abstract class TElOfficeOpenXMLKeyEncryptor extends TObject
{
    protected TElOfficeOpenXMLAgileEncryptionHandler FHandler;
    protected boolean FUserInfoValid;
    protected boolean FUserInfoChecked;

    protected abstract void loadFromXMLKeyEncryptor(TElOfficeXMLKeyEncryptor value);
    protected abstract byte[] decryptEncryptionKey();
    protected abstract void encryptEncryptionKey(byte[] data);
    protected abstract TElOfficeXMLKeyEncryptor createXMLKeyEncryptor();
    public TElOfficeOpenXMLKeyEncryptor()
    {
        FHandler = null;
        FUserInfoValid = false;
        FUserInfoChecked = false;
    }

    public TElOfficeOpenXMLKeyEncryptor(TElOfficeOpenXMLAgileEncryptionHandler value)
    {
        FHandler = value;
        FUserInfoValid = false;
        FUserInfoChecked = false;
    }

    @Override
    public void Destroy()
    {
        // Only drops the handler reference; the handler itself is not freed here.
        FHandler = null;
        super.Destroy();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
