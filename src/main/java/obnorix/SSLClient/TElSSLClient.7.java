package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSRPPublicKeyCrypto;
import obnorix.Base.TSBCloseReason;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;

public class TElSSLClient extends TElSSLClass {
    protected byte[] FPSKIdentityHint;

    protected TElDHKeyMaterial FDHParams;

    protected TElRSAKeyMaterial FRSAParams;

    protected TElSRPKeyMaterial FSRPParams;

    protected final void sslParseRSAKeyExchange(byte[] inputBuffer, int inputPtr, int size) {
        byte[] modulus;
        byte[] exp;
        int modlen;
        int explen;

        modulus = new byte[0];
        exp = new byte[0];
        try {
            // lengths are 16-bit big-endian values
            modlen = ((inputBuffer[inputPtr] & 0xff) << 8 | (inputBuffer[inputPtr + 1] & 0xff));
            if ((size - 2) < modlen) {
                modlen = 0;
            } else {
                modulus = (byte[]) system.fpc_setlength_dynarr_generic(modulus, new byte[modlen], false, true);
                SBBufferUtils.sbMove(inputBuffer, inputPtr + 2, modulus, 0, modlen);
            }

            explen = ((inputBuffer[inputPtr + 2 + modlen] & 0xff) << 8 | (inputBuffer[inputPtr + 3 + modlen] & 0xff));
            if ((size - modlen - 4) < explen) {
                explen = 0;
            } else {
                exp = (byte[]) system.fpc_setlength_dynarr_generic(exp, new byte[explen], false, true);
                SBBufferUtils.sbMove(inputBuffer, inputPtr + 4 + modlen, exp, 0, explen);
            }

            try {
                FRSAParams.loadPublic(modulus, 0, modlen, exp, 0, explen);
                if (!ssl3ValidateKeyExchangeSignature(inputBuffer, inputPtr, 4 + modlen + explen, inputBuffer, inputPtr + 4 + modlen + explen, size - 4 - modlen - explen)) {
                    throw new EObnoRixError(73737, "Failed to verify signature during key exchange");
                }
            } catch (java.lang.Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                   throw e;
                }

                sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
        } finally {
            
            
            if (true) {
                byte[][] tempBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempBuf, 0);
                tempBuf[0] = modulus; SBUtils.releaseArray(tempBuf); modulus = tempBuf[0]; 
            } 
            
            
            if (true) {
                byte[][] tempBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempBuf, 0);
                tempBuf[0] = exp; SBUtils.releaseArray(tempBuf); exp = tempBuf[0]; 
            } 
        } 
    }

    protected final boolean isTrustedSRPPrime(byte[] prime) {
        boolean result = TElSRPPublicKeyCrypto.isTrustedPrime(TElSRPPublicKeyCrypto.class, prime);
        return result;
    }

    protected final void sslParseSRPKeyExchange(byte[] inputBuffer, int inputPtr, int size) {
        // declarations
        byte[] prime;
        byte[] g;
        byte[] salt;
        byte[] b;
        int p = 0;
        boolean inputIsValid;
        
        prime = new byte[0];
        g = new byte[0];
        salt = new byte[0];
        b = new byte[0];
        
        // parsing SRP params
        try {
            int[] primeLen = new int[1];
            primeLen[0] = p;
            prime = SBSSLCommon.readLengthPrefixedArray(inputBuffer, inputPtr, size, 2, primeLen);
            p = primeLen[0];

            if ((prime == null) || (prime.length < 128)) {
                throw new EObnoRixError("SRP prime is too short");
            }

            // option 0x20 restricts the prime to the trusted ones
            if ((getOptions() & 0x20) == 0x20 &&
            isTrustedSRPPrime(prime) == false) {
                throw new EObnoRixError("SRP prime is not trusted");
            }

            // each read reports the number of bytes it consumed
            int[] gLen = new int[1];
            gLen[0] = p;
            g = SBSSLCommon.readLengthPrefixedArray(inputBuffer, inputPtr + p, size - p, 2, gLen);
            p = p + gLen[0];
            int[] saltLen = new int[1];
            saltLen[0] = gLen[0];
            salt = SBSSLCommon.readLengthPrefixedArray(inputBuffer, inputPtr + p, size - p, 1, saltLen);
            p = p + saltLen[0];
            int[] bLen = new int[1];
            bLen[0] = saltLen[0];
            b = SBSSLCommon.readLengthPrefixedArray(inputBuffer, inputPtr + p, size - p, 2, bLen);
            p = p + bLen[0];

            inputIsValid = true;
        } catch (java.lang.Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
               throw e;
            }

            inputIsValid = false;
        }  // try
        
        if (inputIsValid == false) {
            sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInsufficientSecurity);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInsufficientSecurity), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;
        }
        
        // validate server signature
        if (!ssl3ValidateKeyExchangeSignature(inputBuffer, inputPtr, p, inputBuffer, inputPtr + p, size - p)) {
            sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;
        }

        // create SRP parameters representation
        FSRPParams.loadPublicValues(prime, g, salt, b);
    }

    protected final void sslParsePSKKeyExchange(byte[] inputBuffer, int inputPtr, int size) {
        int l;
        boolean CertificateIsValid;                   

        CertificateIsValid = true;
        if (size >= 2) {
            l = ((inputBuffer[inputPtr] & 0xff) << 8 | (inputBuffer[inputPtr + 1] & 0xff));
            if ((size - 2) < l) {
                CertificateIsValid = false;
            } else {
                FPSKIdentityHint = (byte[]) system.fpc_setlength_dynarr_generic(FPSKIdentityHint, new byte[l], false, true);
                SBBufferUtils.sbMove(inputBuffer, inputPtr + 2, FPSKIdentityHint, 0, (FPSKIdentityHint != null?FPSKIdentityHint.length:0));
            }
        } else {
            CertificateIsValid = false;
        }

        if (CertificateIsValid == false) {
            sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
        }
    }

    protected final void sslParseDHEPSKKeyExchange(byte[] inputBuffer, int inputPtr, int size) {
        // declarations
        byte[] p;
        byte[] g;
        byte[] y;
        int l;
        int s = 0;
        boolean CertificateIsValid;                   

        g = new byte[0];
        
        p = new byte[0];
        
        y = new byte[0];
        
        try {
            CertificateIsValid = true;
            if (size >= 2) {
                l = ((inputBuffer[inputPtr] & 0xff) << 8 | (inputBuffer[inputPtr + 1] & 0xff));
                
                if ((size - 2) >= l) {
                    FPSKIdentityHint = (byte[]) system.fpc_setlength_dynarr_generic(FPSKIdentityHint, new byte[l], false, true);
                    SBBufferUtils.sbMove(inputBuffer, inputPtr + 2, FPSKIdentityHint, 0, (FPSKIdentityHint != null?FPSKIdentityHint.length:0));
                    s = s + 2 + l;
                    CertificateIsValid = true;
                }
                else {
                    CertificateIsValid = false;
                }
            }
            else {
                CertificateIsValid = false;
            }
            if (CertificateIsValid) {
                l = ((inputBuffer[inputPtr + s] & 0xff) << 8 | (inputBuffer[inputPtr + 1 + s] & 0xff));
                if ((size - 2 - s) < l) {
                    CertificateIsValid = false;
                    l = 0;
                } else {
                    p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[l], false, true);
                    SBBufferUtils.sbMove(inputBuffer, inputPtr + 2 + s, p, 0, l);
                }

                l = ((inputBuffer[inputPtr + 2 + p.length + s] & 0xff) << 8 | (inputBuffer[inputPtr + 3 + p.length + s] & 0xff));
                if (((size - 4 - p.length - s) < l) ||
                (CertificateIsValid == false)) {
                    CertificateIsValid = false;
                    l = 0;
                } else {
                    g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[l], false, true);

                    SBBufferUtils.sbMove(inputBuffer, inputPtr + 4 + p.length + s, g, 0, l);
                }

                l = ((inputBuffer[inputPtr + 4 + p.length + g.length + s] & 0xff) << 8 | (inputBuffer[inputPtr + 5 + p.length + g.length + s] & 0xff));
                if (((size - 6 - g.length - p.length - s) < l) ||
                (CertificateIsValid == false)) {
                    CertificateIsValid = false;
                    l = 0;
                } else {
                    y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[l], false, true);
                    
                    SBBufferUtils.sbMove(inputBuffer, inputPtr + 6 + p.length + g.length + s, y, 0, l);
                }
            }

            if (CertificateIsValid == false) {
                sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                return;
            } else {
                FDHParams.loadPublic(p, 0, p.length, g, 0, g.length, y, 0, y.length);
                return;
            }
        } finally {
            
            
            if (true) {
                byte[][] tempBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempBuf, 0);
                tempBuf[0] = p; SBUtils.releaseArray(tempBuf); p = tempBuf[0]; 
            } 
            
            
            if (true) {
                byte[][] tempBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempBuf, 0);
                tempBuf[0] = g; SBUtils.releaseArray(tempBuf); g = tempBuf[0]; 
            } 
            
            
            if (true) {
                byte[][] tempBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempBuf, 0);
                tempBuf[0] = y; SBUtils.releaseArray(tempBuf); y = tempBuf[0]; 
            } 
        } 
    }

    protected final void sslParseECDHEPSKKeyExchange(byte[] inputBuffer, int inputPtr, int size) {
        int l;
        int s = 0;
        int i;
        boolean CertificateIsValid;

        CertificateIsValid = true;
        if (size >= 2) {
            l = ((inputBuffer[inputPtr] & 0xff) << 8 | (inputBuffer[inputPtr + 1] & 0xff));
            if (((size - 2) < l) ||
            (CertificateIsValid == false)) {
                CertificateIsValid = false;
            } else {
                FPSKIdentityHint = (byte[]) system.fpc_setlength_dynarr_generic(FPSKIdentityHint, new byte[l], false, true);
                SBBufferUtils.sbMove(inputBuffer, inputPtr + 2, FPSKIdentityHint, 0, (FPSKIdentityHint != null?FPSKIdentityHint.length:0));
                s = 2 + l;
            }
        } else {
            CertificateIsValid = false;
        }
        if (CertificateIsValid == false) {
            sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            
            return;
        } else {
            i = sslParseECKeyExchange(TSBKeyExchangeAlgorithm.kaECDHE_PSK, inputBuffer, inputPtr + s, size - s, false);
            if (i != 0 && ssl3ValidateKeyExchangeSignature(inputBuffer, inputPtr, s + i, inputBuffer, inputPtr + s + i, (size - s) - i) == false) {
                sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                return;
            }
        }
    }
}
