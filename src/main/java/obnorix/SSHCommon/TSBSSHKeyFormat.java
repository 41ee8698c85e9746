package obnorix.SSHCommon;

public enum TSBSSHKeyFormat {
	kfOpenSSH,
	kfOpenSSH2,
	kfIETF,
	kfPuTTY,
	kfX509,
	kfBinary,
	kfSSH1,
	kfPGP,
	kfPKCS8,
	kfPuTTY3;

	/**
	 * Ordinals follow declaration order, kfOpenSSH 0 to kfPuTTY3 9; add new formats only at the
	 * end.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
