package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject {

	protected final boolean keyCorresponds(TElX509Certificate certificate, byte[] key) {
	  try {
	    boolean Result = true;
	    // public values taken from the certificate
	    byte[] certValue1 = new byte[0];
	    byte[] certValue2 = new byte[0];
	    byte[] certValue3 = new byte[0];
	    byte[] certValue4 = new byte[0];
	    // components decoded from the private key blob
	    byte[] keyValue1 = new byte[0];
	    byte[] keyValue2 = new byte[0];
	    byte[] keyValue3 = new byte[0];
	    byte[] keyValue4 = new byte[0];
	    byte[] keyValue5 = new byte[0];
	    try {
	        switch (certificate.getPublicKeyAlgorithm()) {
	            case 0:
	            case 11:
	            case 12: {
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[0], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[0], false, true);
	                byte[][] certRef1 = {certValue1};
	                int[] certLen1 = {0};
	                byte[][] certRef2 = {certValue2};
	                int[] certLen2 = {0};
	                // the first call reports the sizes, the second one fills the buffers
	                certificate.getRSAParams(certRef1, certLen1, certRef2, certLen2);
	                certValue1 = certRef1[0];
	                certValue2 = certRef2[0];
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[certLen1[0]], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[certLen2[0]], false, true);
	                certRef1[0] = certValue1;
	                certRef2[0] = certValue2;
	                certificate.getRSAParams(certRef1, certLen1, certRef2, certLen2);
	                certValue1 = certRef1[0];
	                certValue2 = certRef2[0];
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[certLen1[0]], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[certLen2[0]], false, true);

	                keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[0], false, true);
	                keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[0], false, true);
	                keyValue3 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue3, new byte[0], false, true);
	                byte[][] keyRef1 = {keyValue1};
	                int[] keyLen1 = {0};
	                byte[][] keyRef2 = {keyValue2};
	                int[] keyLen2 = {0};
	                byte[][] keyRef3 = {keyValue3};
	                int[] keyLen3 = {0};
	                SBRSA.decodePrivateKey(key, keyRef1, keyLen1, keyRef2, keyLen2, keyRef3, keyLen3);
	                keyValue1 = keyRef1[0];
	                keyValue2 = keyRef2[0];
	                keyValue3 = keyRef3[0];
	                keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[keyLen1[0]], false, true);
	                keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[keyLen2[0]], false, true);
	                keyValue3 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue3, new byte[keyLen3[0]], false, true);
	                keyRef1[0] = keyValue1;
	                keyRef2[0] = keyValue2;
	                keyRef3[0] = keyValue3;
	                boolean decoded = SBRSA.decodePrivateKey(key, keyRef1, keyLen1, keyRef2, keyLen2, keyRef3, keyLen3);
	                keyValue1 = keyRef1[0];
	                keyValue2 = keyRef2[0];
	                keyValue3 = keyRef3[0];
	                if (decoded) {
	                    keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[keyLen1[0]], false, true);
	                    keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[keyLen2[0]], false, true);
	                    if (SBPKCS12.compareInt32Mem(keyValue1, certValue1) && SBPKCS12.compareInt32Mem(certValue2, keyValue2)) {
	                        Result = true;
	                        break;
	                    }
	                }
	                Result = false;
	                break;
	            }
	            case 4: {
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[0], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[0], false, true);
	                certValue3 = (byte[]) system.fpc_setlength_dynarr_generic(certValue3, new byte[0], false, true);
	                certValue4 = (byte[]) system.fpc_setlength_dynarr_generic(certValue4, new byte[0], false, true);
	                byte[][] certRef1 = {certValue1};
	                int[] certLen1 = {0};
	                byte[][] certRef2 = {certValue2};
	                int[] certLen2 = {0};
	                byte[][] certRef3 = {certValue3};
	                int[] certLen3 = {0};
	                byte[][] certRef4 = {certValue4};
	                int[] certLen4 = {0};
	                // the first call reports the sizes, the second one fills the buffers
	                certificate.getDSSParams(certRef1, certLen1, certRef2, certLen2, certRef3, certLen3, certRef4, certLen4);
	                certValue1 = certRef1[0];
	                certValue2 = certRef2[0];
	                certValue3 = certRef3[0];
	                certValue4 = certRef4[0];
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[certLen1[0]], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[certLen2[0]], false, true);
	                certValue3 = (byte[]) system.fpc_setlength_dynarr_generic(certValue3, new byte[certLen3[0]], false, true);
	                certValue4 = (byte[]) system.fpc_setlength_dynarr_generic(certValue4, new byte[certLen4[0]], false, true);
	                certRef1[0] = certValue1;
	                certRef2[0] = certValue2;
	                certRef3[0] = certValue3;
	                certRef4[0] = certValue4;
	                certificate.getDSSParams(certRef1, certLen1, certRef2, certLen2, certRef3, certLen3, certRef4, certLen4);
	                certValue1 = certRef1[0];
	                certValue2 = certRef2[0];
	                certValue3 = certRef3[0];
	                certValue4 = certRef4[0];
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[certLen1[0]], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[certLen2[0]], false, true);
	                certValue3 = (byte[]) system.fpc_setlength_dynarr_generic(certValue3, new byte[certLen3[0]], false, true);
	                certValue4 = (byte[]) system.fpc_setlength_dynarr_generic(certValue4, new byte[certLen4[0]], false, true);

	                keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[0], false, true);
	                keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[0], false, true);
	                keyValue3 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue3, new byte[0], false, true);
	                keyValue4 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue4, new byte[0], false, true);
	                keyValue5 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue5, new byte[0], false, true);
	                byte[][] keyRef1 = {keyValue1};
	                int[] keyLen1 = {0};
	                byte[][] keyRef2 = {keyValue2};
	                int[] keyLen2 = {0};
	                byte[][] keyRef3 = {keyValue3};
	                int[] keyLen3 = {0};
	                byte[][] keyRef4 = {keyValue4};
	                int[] keyLen4 = {0};
	                byte[][] keyRef5 = {keyValue5};
	                int[] keyLen5 = {0};
	                SBDSA.decodePrivateKey(key, keyRef1, keyLen1, keyRef2, keyLen2, keyRef3, keyLen3, keyRef4, keyLen4, keyRef5, keyLen5);
	                keyValue1 = keyRef1[0];
	                keyValue2 = keyRef2[0];
	                keyValue3 = keyRef3[0];
	                keyValue4 = keyRef4[0];
	                keyValue5 = keyRef5[0];
	                keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[keyLen1[0]], false, true);
	                keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[keyLen2[0]], false, true);
	                keyValue3 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue3, new byte[keyLen3[0]], false, true);
	                keyValue4 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue4, new byte[keyLen4[0]], false, true);
	                keyValue5 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue5, new byte[keyLen5[0]], false, true);
	                keyRef1[0] = keyValue1;
	                keyRef2[0] = keyValue2;
	                keyRef3[0] = keyValue3;
	                keyRef4[0] = keyValue4;
	                keyRef5[0] = keyValue5;
	                boolean decoded = SBDSA.decodePrivateKey(key, keyRef1, keyLen1, keyRef2, keyLen2, keyRef3, keyLen3, keyRef4, keyLen4, keyRef5, keyLen5);
	                keyValue1 = keyRef1[0];
	                keyValue2 = keyRef2[0];
	                keyValue3 = keyRef3[0];
	                keyValue4 = keyRef4[0];
	                keyValue5 = keyRef5[0];
	                if (decoded) {
	                    keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[keyLen1[0]], false, true);
	                    keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[keyLen2[0]], false, true);
	                    keyValue3 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue3, new byte[keyLen3[0]], false, true);
	                    keyValue4 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue4, new byte[keyLen4[0]], false, true);
	                    if (SBPKCS12.compareInt32Mem(certValue1, keyValue1) && SBPKCS12.compareInt32Mem(certValue2, keyValue2)
	                            && SBPKCS12.compareInt32Mem(certValue3, keyValue3) && SBPKCS12.compareInt32Mem(certValue4, keyValue4)) {
	                        Result = true;
	                        break;
	                    }
	                }
	                Result = false;
	                break;
	            }
	            case 21:
	                Result = false;
	                try {
	                    TElECKeyMaterial material = new TElECKeyMaterial();
	                    try {
	                        material.assign(certificate.getKeyMaterial());
	                        material.loadSecret(key, 0, key != null ? key.length : 0);
	                        Result = material.equals(certificate.getKeyMaterial(), true);
	                    } finally {
	                        Object[] os = {material};
	                        SBUtils.freeAndNil(os);
	                    }
	                } catch (Exception ex) {
	                    if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
	                        throw ex;
	                    }
	                }
	                break;
	            case 88:
	            case 90:
	                // only the length of the raw key is checked
	                if ((key == null) || (key.length != 32)) {
	                    Result = false;
	                    break;
	                }
	                break;
	            case 89:
	            case 91:
	                // only the length of the raw key is checked
	                if ((key == null) || (key.length != 57)) {
	                    Result = false;
	                    break;
	                }
	                break;
	            case 23:
	            case 24:
	                // accepted without a check
	                break;
	            default:
	                Result = false;
	        }
	    } finally {
	        byte[][] ref1 = {certValue1};
	        byte[][] ref2 = {certValue2};
	        byte[][] ref3 = {certValue3};
	        byte[][] ref4 = {certValue4};
	        byte[][] ref5 = {keyValue1};
	        byte[][] ref6 = {keyValue2};
	        byte[][] ref7 = {keyValue3};
	        byte[][] ref8 = {keyValue4};
	        byte[][] ref9 = {keyValue5};
	        SBUtils.releaseArrays(ref1, ref2, ref3, ref4, ref5, ref6, ref7, ref8, ref9);
	    }
	    return Result;
	  } catch (Throwable undeclared$) {
	    throw rethrow$(undeclared$);
	  }
	}

}
