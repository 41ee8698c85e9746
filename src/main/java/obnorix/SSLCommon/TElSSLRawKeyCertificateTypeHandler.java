/*
 * Ties the raw-key certificate type to the TElSSLCertificateTypeHandler contract:
 * getCertificateType reports ctRawKey, so code that dispatches on the certificate type reaches
 * this handler for raw public keys.
 */
package obnorix.SSLCommon;

import obnorix.Base.EElNotImplementedError;
import obnorix.Base.TElKeyMaterial;

public class TElSSLRawKeyCertificateTypeHandler extends TElSSLCertificateTypeHandler {

	@Override
	public  TElSSLCertificateType getCertificateType() {
		// The returned constant is the only value this class supplies on its own; the handler's
		// other overrides throw EElNotImplementedError.
		return TElSSLCertificateType.ctRawKey;
	}

	@Override
	public  int getKeyCount() {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public  int getDataForRemote(int index, TSBKeyExchangeAlgorithm exchangeAlgorithm, byte[][] data, int maxLength) {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public  boolean validateRemoteCert(byte[] data, int length) {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public  void getRemoteKeyMaterial(byte[] data, int length, int[] tmpKeySize, int[] tmpKeyAlgorithm, TElKeyMaterial[] keyMaterial) {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public  TElKeyMaterial getKeyMaterial() {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public  int getPublicKeySize() {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public  int getPublicKeyAlgorithm() {
		throw new EElNotImplementedError("Not implemented");
	}

	static {
		// Calls the helper once when the class is loaded; the helper's body is empty, so loading
		// has no other side effect.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
