package obnorix.SSLCommon;

public enum TSBEncryptAlgorithm {
	eaNULL,
	eaRC4,
	eaRC2,
	eaDES,
	ea3DES,
	eaIDEA,
	eaAES128,
	eaAES256,
	eaCamellia128,
	eaCamellia256,
	eaSeed,
	eaAES128GCM,
	eaAES256GCM,
	eaCamellia128GCM,
	eaCamellia256GCM,
	eaChaCha20Poly1305,
	eaAES128CCM,
	eaAES128CCM8;

	public int fpcOrdinal() {
		return ordinal();
	}
}
