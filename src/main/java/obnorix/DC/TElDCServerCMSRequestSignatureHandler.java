/*
 * Checks, on the server, the CMS signature a client sent over a request hash, and then has the
 * application approve the signer's certificate. validateSignature loads the signature and request
 * bytes into memory streams and parses them as a signed CMS message. It requires exactly one
 * signature and locates its signing certificate, asking the OnCertificateNeeded event when the
 * message carries none. Once the signature checks out, all certificates from the message go to the
 * OnCertificateValidate event, whose answer decides acceptance. Every failure throws
 * EElDCServerError, and nested finally blocks release the message, streams and storages on every
 * path.
 */
package obnorix.DC;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.PKI.TElSignedCMSMessage;

public class TElDCServerCMSRequestSignatureHandler extends TElDCServerRequestSignatureHandler
{
    /**
     * Held as private copies: the setters copy the given event into these fields, and the getters
     * return fresh copies, so changing a returned event does not alter the handler.
     */
    protected TSBDCServerCertificateValidateEvent FOnCertificateValidate = new TSBDCServerCertificateValidateEvent();
    protected TSBDCServerCertificateNeededEvent FOnCertificateNeeded = new TSBDCServerCertificateNeededEvent();

    /**
     * Reports back through the one-element OUT_gCert array and _gHandled. With a listener
     * attached, the listener gets the current certificate slot and may fill it and set _gHandled.
     * With no listener, the slot is cleared and _gHandled is set to false, which tells
     * validateSignature not to free the certificate.
     */
    protected final void doCertificateNeeded(TElX509Certificate[] OUT_gCert, TSBBoolean _gHandled)
    {
        if (FOnCertificateNeeded.method.code != null)
        {
            TElX509Certificate[] hCertTmp = {OUT_gCert[0]};
        	FOnCertificateNeeded.invoke(this, null, hCertTmp, _gHandled);
        	OUT_gCert[0] = hCertTmp[0];
        }
        else
        {
            OUT_gCert[0] = null;
            TSBBoolean.assign(false).fpcDeepCopy(_gHandled);
        }
    }

    /**
     * Starts from false, so without an OnCertificateValidate listener, or with one that leaves the
     * flag untouched, every certificate is rejected and validateSignature throws.
     */
    protected final boolean doCertificateValidate(TElX509Certificate gCert, TElMemoryCertStorage gSigningCertStorage)
    {
        TSBBoolean ValiationPassed = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(ValiationPassed);
        if (FOnCertificateValidate.method.code != null)
        {
            FOnCertificateValidate.invoke(this, gCert, gSigningCertStorage, ValiationPassed);
        }

        return TSBBoolean.assign(ValiationPassed);
    }


/*
 Verifies the CMS signature over the request hash and validates
  the originator's certificate.
  @param Signature a CMS message containing the signature.
  @param RequestData the signed hash of the request.
*/
    
    @Override
    public void validateSignature(byte[] Signature, byte[] RequestData, int HashAlgorithm, TElStringList AttributeValues)
    {
        TElSignedCMSMessage SC = null;
        TSBBoolean Handled = new TSBBoolean();
        TSBCMSSignatureValidity SV = TSBCMSSignatureValidity.csvValid;
        TElMemoryStream Data = null;
        TElMemoryStream DS = null;
        
        // Debug output is written only when a dumper exists and its level is non-zero; null byte
        // arrays are logged with length 0.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "ValidateSignature", "Signature:");

            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "ValidateSignature", Signature, 0, Signature != null ? Signature.length : 0);

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "ValidateSignature", "Hash:");

            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "ValidateSignature", RequestData, 0, RequestData != null ? RequestData.length : 0);

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "ValidateSignature", "HashAlgorithm: " + SBStrUtils.intToStr(HashAlgorithm));
        }

        // Handled must start false: only an OnCertificateNeeded listener changes it, and the
        // finally block below frees the signing certificate only when it is true.
        TSBBoolean.assign(false).fpcDeepCopy(Handled);
        SC = new TElSignedCMSMessage();
	    try
        {

            Data = new TElMemoryStream();
            try
            {
                DS = new TElMemoryStream();
                try
                {
                    // A null array is written with length 0, leaving an empty stream.
                    Data.write(RequestData, 0, RequestData != null ? RequestData.length : 0);

                    DS.write(Signature, 0, Signature != null ? Signature.length : 0);

                    // Writing leaves each stream positioned at its end; rewinding both lets the
                    // parser read them from the start.
                    Data.setPosition(0);

                    DS.setPosition(0);

                    // The signature stream is parsed as the CMS message, and the request-hash
                    // stream is supplied alongside it as data.
                    SC.open(DS, Data, 0, 0);

                    // Exactly one signature is accepted; zero or several raise "Unsupported
                    // signature form".
                    if (SC.getSignatureCount() == 1)
                    {
                    	TElMemoryCertStorage SigningCertStorage ;

                    	SigningCertStorage = new TElMemoryCertStorage(null);
                        try
                        {
                            TElX509Certificate SC0Cert ;
                            SC0Cert = SC.getSignature(0).findSigningCertificate();
                            if (SC0Cert == null) // we not found certificate in CMS
                            {
                                // A listener may supply the missing certificate; it is added to a
                                // temporary storage attached to the message so that validation can
                                // find it.
                                TElX509Certificate[] NeededCert = {SC0Cert};
                                doCertificateNeeded(NeededCert, Handled);
                                SC0Cert = NeededCert[0];
                                if (SC0Cert == null)
                                    throw new EElDCServerError("Originator's certificate was not found");
                                else
                                {
                                    SigningCertStorage.add(SC0Cert, true);
                                    SC.setCertStorage(SigningCertStorage);
                                }
                            }

                            try {
                                // Only a result with ordinal 0 counts as a pass; any other
                                // validity result throws "Invalid signature" before the
                                // certificate reaches the application.
                                if (SC.getSignature(0).validate().fpcOrdinal() == 0)
                                {
                                	TElMemoryCertStorage CA = new TElMemoryCertStorage(null);
                                	try
                                	{
                                		// The listener receives the signer's certificate plus
                                		// every certificate extracted from the message; CA is
                                		// freed right after the call, so a listener must not keep
                                		// a reference to it.
                                		SC.extractAllCertificates(CA);

                                		if (!doCertificateValidate(SC0Cert, CA))
                                		{
                                			throw new EElDCServerError("Failed to validate the originator's certificate");
                                		}
                                	}
                                	finally
                                	{
                                		Object[] os = {CA};
                                		SBUtils.freeAndNil(os);
                                		CA = (TElMemoryCertStorage) os[0];
                                	}
                                }
                                else throw new EElDCServerError("Invalid signature");
                            }
                            finally
                            {
                            	// Handled is true only when a listener supplied the certificate
                            	// and set the flag; such a certificate is freed here. A
                            	// certificate found inside the message is left to the message,
                            	// which is freed last.
                            	if (TSBBoolean.assign(Handled))
                            	{
                            		Object[] os = {SC0Cert};
                            		SBUtils.freeAndNil(os);
                            		SC0Cert = (TElX509Certificate) os[0];
                            	}
                            }
                        }
                        finally
                        {
                        	// Released on every path once work on the single signature has
                        	// finished, whether validation passed or threw.
                        	Object[] os = {SigningCertStorage};
                        	SBUtils.freeAndNil(os);
                        	SigningCertStorage = (TElMemoryCertStorage) os[0];
                        }
                    }
                    else throw new EElDCServerError("Unsupported signature form");
                }
                finally
                {
                    // The finally blocks unwind in reverse order of creation: signature stream,
                    // request stream, then the CMS message.
                    Object[] os = {DS};
                    SBUtils.freeAndNil(os);
                    DS = (TElMemoryStream) os[0];
                }
            }
            finally
            {
            	Object[] os = {Data};
            	SBUtils.freeAndNil(os);
            	Data = (TElMemoryStream) os[0];
            }
        }
        finally
        {
            Object[] os = {SC};
            SBUtils.freeAndNil(os);
            SC = (TElSignedCMSMessage) os[0];
        }
    }
    
    @Override
    public String getName()
    {
    	// Fixed identifier for this handler type; it does not depend on any configured state.
    	return "pkcs7";   
    }

    public void setOnCertificateValidate(TSBDCServerCertificateValidateEvent newValue)
    {
        // Copies the event's contents into the existing field rather than keeping newValue, so
        // later changes to newValue do not affect this handler.
        newValue.fpcDeepCopy(FOnCertificateValidate);
    }

    public void setOnCertificateNeeded(TSBDCServerCertificateNeededEvent newValue)
    {
        newValue.fpcDeepCopy(FOnCertificateNeeded);
    }

    public TSBDCServerCertificateValidateEvent getOnCertificateValidate()
    {
        TSBDCServerCertificateValidateEvent temp = new TSBDCServerCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(temp);
        return temp;
    }

    public TSBDCServerCertificateNeededEvent getOnCertificateNeeded()
    {
        TSBDCServerCertificateNeededEvent temp = new TSBDCServerCertificateNeededEvent();
        FOnCertificateNeeded.fpcDeepCopy(temp);
        return temp;
    }

    
    
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


}
