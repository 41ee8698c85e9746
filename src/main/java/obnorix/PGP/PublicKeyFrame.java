/*
 * Record pairing a TElPGPCustomPublicKey reference with a TElPublicKeyMaterial value.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class PublicKeyFrame extends FpcBaseRecordType {
	public TElPGPCustomPublicKey self;
	public obnorix.Base.TElPublicKeyMaterial KeyMaterial;

	public PublicKeyFrame() {
	}
}
