/*
 * Record holding byte arrays, written counts and a keyring owner. The constructor always creates
 * Last, so Last is never null after construction, while the other references start as null.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class KeyringWriteFrame extends FpcBaseRecordType {
	public byte[] savedB;
	public int savedWritten;
	public TElPGPKeyring owner;
	public byte[] B;
	public int Written;
	public obnorix.Base.TSBBoolean Last;

	public KeyringWriteFrame() {
		Last = new obnorix.Base.TSBBoolean();
	}
}
