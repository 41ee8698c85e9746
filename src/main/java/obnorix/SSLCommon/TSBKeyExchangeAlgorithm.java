package obnorix.SSLCommon;

public enum TSBKeyExchangeAlgorithm {
	kaNULL,
	kaRSA,
	kaDH,
	kaDHE,
	kaDHanon,
	kaPSK,
	kaDHEPSK,
	kaRSAPSK,
	kaSRP,
	kaECDH_ECDSA,
	kaECDHE_ECDSA,
	kaECDH_RSA,
	kaECDHE_RSA,
	kaECDH_anon,
	kaECDHE_PSK;

	public int fpcOrdinal() {
		return ordinal();
	}
}
