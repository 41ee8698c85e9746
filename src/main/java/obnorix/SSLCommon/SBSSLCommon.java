package obnorix.SSLCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBX509;

/**
 * Unit-level members shared by the TLS client and server: the process-wide SSL environment, the
 * TLS 1.3 finite-field groups (RFC 7919) and key share groups, per-suite algorithm tables indexed by
 * SB_SUITE_* id, and the conversions between alerts, error codes, digests and named curves.
 */
public final class SBSSLCommon
{
	/**
	 * Created lazily by sslEnvironment(). Read it through that method, because the field stays
	 * null until that method's first call.
	 */
	static TElSSLEnvironment G_SSLEnvironment;

	/** Groups the key share provider can pre-generate, in its order of preference. */
	public static final int[] SB_KSP_SUPPORTED_GROUPS = new int[] {29, 23, 24, 25, 30, 256, 257, 258, 259, 260};

	/** TLS named group ids of ffdhe2048, ffdhe3072, ffdhe4096, ffdhe6144 and ffdhe8192. */
	public static final int[] SB_TLS13_FFDHE_GROUP_CONSTS = new int[] {256, 257, 258, 259, 260};
	/**
	 * Parallel to SB_TLS13_FFDHE_GROUP_CONSTS: the group at index i has the size at index i, and
	 * getKeyExchangeNamedGroupBits relies on that. For example, group 258 at index 2 gives 4096.
	 */
	public static final int[] SB_TLS13_FFDHE_GROUP_BITS = new int[] {2048, 3072, 4096, 6144, 8192};
	/**
	 * Also parallel to the group ids; every group uses generator 2.
	 */
	public static final byte[] SB_TLS13_FFDHE_GENERATORS = new byte[] {2, 2, 2, 2, 2};
	/** The RFC 7919 safe primes, hex, in the order of SB_TLS13_FFDHE_GROUP_CONSTS. */
	public static final String[] SB_TLS13_FFDHE_PRIMES = new String[] {
		"FFFFFFFFFFFFFFFFADF85458A2BB4A9AAFDC5620273D3CF1D8B9C583CE2D3695A9E13641146433FBCC939DCE249B3EF97D2FE363630C75D8F681B202AEC4617AD3DF1ED5D5FD65612433F51F5F066ED0856365553DED1AF3B557135E7F57C935984F0C70E0E68B77E2A689DAF3EFE8721DF158A136ADE73530ACCA4F483A797ABC0AB182B324FB61D108A94BB2C8E3FBB96ADAB760D7F4681D4F42A3DE394DF4AE56EDE76372BB190B07A7C8EE0A6D709E02FCE1CDF7E2ECC03404CD28342F619172FE9CE98583FF8E4F1232EEF28183C3FE3B1B4C6FAD733BB5FCBC2EC22005C58EF1837D1683B2C6F34A26C1B2EFFA886B423861285C97FFFFFFFFFFFFFFFF",
		"FFFFFFFFFFFFFFFFADF85458A2BB4A9AAFDC5620273D3CF1D8B9C583CE2D3695A9E13641146433FBCC939DCE249B3EF97D2FE363630C75D8F681B202AEC4617AD3DF1ED5D5FD65612433F51F5F066ED0856365553DED1AF3B557135E7F57C935984F0C70E0E68B77E2A689DAF3EFE8721DF158A136ADE73530ACCA4F483A797ABC0AB182B324FB61D108A94BB2C8E3FBB96ADAB760D7F4681D4F42A3DE394DF4AE56EDE76372BB190B07A7C8EE0A6D709E02FCE1CDF7E2ECC03404CD28342F619172FE9CE98583FF8E4F1232EEF28183C3FE3B1B4C6FAD733BB5FCBC2EC22005C58EF1837D1683B2C6F34A26C1B2EFFA886B4238611FCFDCDE355B3B6519035BBC34F4DEF99C023861B46FC9D6E6C9077AD91D2691F7F7EE598CB0FAC186D91CAEFE130985139270B4130C93BC437944F4FD4452E2D74DD364F2E21E71F54BFF5CAE82AB9C9DF69EE86D2BC522363A0DABC521979B0DEADA1DBF9A42D5C4484E0ABCD06BFA53DDEF3C1B20EE3FD59D7C25E41D2B66C62E37FFFFFFFFFFFFFFFF",
		"FFFFFFFFFFFFFFFFADF85458A2BB4A9AAFDC5620273D3CF1D8B9C583CE2D3695A9E13641146433FBCC939DCE249B3EF97D2FE363630C75D8F681B202AEC4617AD3DF1ED5D5FD65612433F51F5F066ED0856365553DED1AF3B557135E7F57C935984F0C70E0E68B77E2A689DAF3EFE8721DF158A136ADE73530ACCA4F483A797ABC0AB182B324FB61D108A94BB2C8E3FBB96ADAB760D7F4681D4F42A3DE394DF4AE56EDE76372BB190B07A7C8EE0A6D709E02FCE1CDF7E2ECC03404CD28342F619172FE9CE98583FF8E4F1232EEF28183C3FE3B1B4C6FAD733BB5FCBC2EC22005C58EF1837D1683B2C6F34A26C1B2EFFA886B4238611FCFDCDE355B3B6519035BBC34F4DEF99C023861B46FC9D6E6C9077AD91D2691F7F7EE598CB0FAC186D91CAEFE130985139270B4130C93BC437944F4FD4452E2D74DD364F2E21E71F54BFF5CAE82AB9C9DF69EE86D2BC522363A0DABC521979B0DEADA1DBF9A42D5C4484E0ABCD06BFA53DDEF3C1B20EE3FD59D7C25E41D2B669E1EF16E6F52C3164DF4FB7930E9E4E58857B6AC7D5F42D69F6D187763CF1D5503400487F55BA57E31CC7A7135C886EFB4318AED6A1E012D9E6832A907600A918130C46DC778F971AD0038092999A333CB8B7A1A1DB93D7140003C2A4ECEA9F98D0ACC0A8291CDCEC97DCF8EC9B55A7F88A46B4DB5A851F44182E1C68A007E5E655F6AFFFFFFFFFFFFFFFF",
		"FFFFFFFFFFFFFFFFADF85458A2BB4A9AAFDC5620273D3CF1D8B9C583CE2D3695A9E13641146433FBCC939DCE249B3EF97D2FE363630C75D8F681B202AEC4617AD3DF1ED5D5FD65612433F51F5F066ED0856365553DED1AF3B557135E7F57C935984F0C70E0E68B77E2A689DAF3EFE8721DF158A136ADE73530ACCA4F483A797ABC0AB182B324FB61D108A94BB2C8E3FBB96ADAB760D7F4681D4F42A3DE394DF4AE56EDE76372BB190B07A7C8EE0A6D709E02FCE1CDF7E2ECC03404CD28342F619172FE9CE98583FF8E4F1232EEF28183C3FE3B1B4C6FAD733BB5FCBC2EC22005C58EF1837D1683B2C6F34A26C1B2EFFA886B4238611FCFDCDE355B3B6519035BBC34F4DEF99C023861B46FC9D6E6C9077AD91D2691F7F7EE598CB0FAC186D91CAEFE130985139270B4130C93BC437944F4FD4452E2D74DD364F2E21E71F54BFF5CAE82AB9C9DF69EE86D2BC522363A0DABC521979B0DEADA1DBF9A42D5C4484E0ABCD06BFA53DDEF3C1B20EE3FD59D7C25E41D2B669E1EF16E6F52C3164DF4FB7930E9E4E58857B6AC7D5F42D69F6D187763CF1D5503400487F55BA57E31CC7A7135C886EFB4318AED6A1E012D9E6832A907600A918130C46DC778F971AD0038092999A333CB8B7A1A1DB93D7140003C2A4ECEA9F98D0ACC0A8291CDCEC97DCF8EC9B55A7F88A46B4DB5A851F44182E1C68A007E5E0DD9020BFD64B645036C7A4E677D2C38532A3A23BA4442CAF53EA63BB454329B7624C8917BDD64B1C0FD4CB38E8C334C701C3ACDAD0657FCCFEC719B1F5C3E4E46041F388147FB4CFDB477A52471F7A9A96910B855322EDB6340D8A00EF092350511E30ABEC1FFF9E3A26E7FB29F8C183023C3587E38DA0077D9B4763E4E4B94B2BBC194C6651E77CAF992EEAAC0232A281BF6B3A739C1226116820AE8DB5847A67CBEF9C9091B462D538CD72B03746AE77F5E62292C311562A846505DC82DB854338AE49F5235C95B91178CCF2DD5CACEF403EC9D1810C6272B045B3B71F9DC6B80D63FDD4A8E9ADB1E6962A69526D43161C1A41D570D7938DAD4A40E329CD0E40E65FFFFFFFFFFFFFFFF",
		"FFFFFFFFFFFFFFFFADF85458A2BB4A9AAFDC5620273D3CF1D8B9C583CE2D3695A9E13641146433FBCC939DCE249B3EF97D2FE363630C75D8F681B202AEC4617AD3DF1ED5D5FD65612433F51F5F066ED0856365553DED1AF3B557135E7F57C935984F0C70E0E68B77E2A689DAF3EFE8721DF158A136ADE73530ACCA4F483A797ABC0AB182B324FB61D108A94BB2C8E3FBB96ADAB760D7F4681D4F42A3DE394DF4AE56EDE76372BB190B07A7C8EE0A6D709E02FCE1CDF7E2ECC03404CD28342F619172FE9CE98583FF8E4F1232EEF28183C3FE3B1B4C6FAD733BB5FCBC2EC22005C58EF1837D1683B2C6F34A26C1B2EFFA886B4238611FCFDCDE355B3B6519035BBC34F4DEF99C023861B46FC9D6E6C9077AD91D2691F7F7EE598CB0FAC186D91CAEFE130985139270B4130C93BC437944F4FD4452E2D74DD364F2E21E71F54BFF5CAE82AB9C9DF69EE86D2BC522363A0DABC521979B0DEADA1DBF9A42D5C4484E0ABCD06BFA53DDEF3C1B20EE3FD59D7C25E41D2B669E1EF16E6F52C3164DF4FB7930E9E4E58857B6AC7D5F42D69F6D187763CF1D5503400487F55BA57E31CC7A7135C886EFB4318AED6A1E012D9E6832A907600A918130C46DC778F971AD0038092999A333CB8B7A1A1DB93D7140003C2A4ECEA9F98D0ACC0A8291CDCEC97DCF8EC9B55A7F88A46B4DB5A851F44182E1C68A007E5E0DD9020BFD64B645036C7A4E677D2C38532A3A23BA4442CAF53EA63BB454329B7624C8917BDD64B1C0FD4CB38E8C334C701C3ACDAD0657FCCFEC719B1F5C3E4E46041F388147FB4CFDB477A52471F7A9A96910B855322EDB6340D8A00EF092350511E30ABEC1FFF9E3A26E7FB29F8C183023C3587E38DA0077D9B4763E4E4B94B2BBC194C6651E77CAF992EEAAC0232A281BF6B3A739C1226116820AE8DB5847A67CBEF9C9091B462D538CD72B03746AE77F5E62292C311562A846505DC82DB854338AE49F5235C95B91178CCF2DD5CACEF403EC9D1810C6272B045B3B71F9DC6B80D63FDD4A8E9ADB1E6962A69526D43161C1A41D570D7938DAD4A40E329CCFF46AAA36AD004CF600C8381E425A31D951AE64FDB23FCEC9509D43687FEB69EDD1CC5E0B8CC3BDF64B10EF86B63142A3AB8829555B2F747C932665CB2C0F1CC01BD70229388839D2AF05E454504AC78B7582822846C0BA35C35F5C59160CC046FD8251541FC68C9C86B022BB7099876A460E7451A8A93109703FEE1C217E6C3826E52C51AA691E0E423CFC99E9E31650C1217B624816CDAD9A95F9D5B8019488D9C0A0A1FE3075A577E23183F81D4A3F2FA4571EFC8CE0BA8A4FE8B6855DFE72B0A66EDED2FBABFBE58A30FAFABE1C5D71A87E2F741EF8C1FE86FEA6BBFDE530677F0D97D11D49F7A8443D0822E506A9F4614E011E2A94838FF88CD68C8BB7C5C6424CFFFFFFFFFFFFFFFF"
	};

	/** SSL 3.0 key derivation labels: "A", "BB", "CCC", ... */
	public static final byte[][] SingleKeys = makeSingleKeys(26);
	/** The three labels of the SSL 3.0 master secret derivation. */
	public static final byte[][] SingleKeys3 = makeSingleKeys(3);

	/**
	 * Indexed by SB_SUITE_* id, like the signature, encryption and digest tables below. Index 0 is
	 * the null suite in all four tables. An entry added, removed or moved here must be changed at
	 * the same index in the other three tables. Otherwise every later suite is looked up with the
	 * wrong algorithms.
	 */
	public static final TSBKeyExchangeAlgorithm[] SSLCipherSuiteKeyExchangeAlgorithms = new TSBKeyExchangeAlgorithm[] {
		TSBKeyExchangeAlgorithm.kaNULL, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA,
		TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA,
		TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA,
		TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH,
		TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH,
		TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE,
		TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE,
		TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaDHanon,
		TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaRSA,
		TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH,
		TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaDHanon,
		TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDHE,
		TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaDH,
		TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHanon,
		TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaPSK,
		TSBKeyExchangeAlgorithm.kaDHEPSK, TSBKeyExchangeAlgorithm.kaDHEPSK, TSBKeyExchangeAlgorithm.kaDHEPSK, TSBKeyExchangeAlgorithm.kaDHEPSK,
		TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaRSAPSK,
		TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDHE,
		TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaSRP, TSBKeyExchangeAlgorithm.kaSRP,
		TSBKeyExchangeAlgorithm.kaSRP, TSBKeyExchangeAlgorithm.kaSRP, TSBKeyExchangeAlgorithm.kaSRP, TSBKeyExchangeAlgorithm.kaSRP,
		TSBKeyExchangeAlgorithm.kaSRP, TSBKeyExchangeAlgorithm.kaSRP, TSBKeyExchangeAlgorithm.kaSRP, TSBKeyExchangeAlgorithm.kaECDH_ECDSA,
		TSBKeyExchangeAlgorithm.kaECDH_ECDSA, TSBKeyExchangeAlgorithm.kaECDH_ECDSA, TSBKeyExchangeAlgorithm.kaECDH_ECDSA, TSBKeyExchangeAlgorithm.kaECDH_ECDSA,
		TSBKeyExchangeAlgorithm.kaECDHE_ECDSA, TSBKeyExchangeAlgorithm.kaECDHE_ECDSA, TSBKeyExchangeAlgorithm.kaECDHE_ECDSA, TSBKeyExchangeAlgorithm.kaECDHE_ECDSA,
		TSBKeyExchangeAlgorithm.kaECDHE_ECDSA, TSBKeyExchangeAlgorithm.kaECDH_RSA, TSBKeyExchangeAlgorithm.kaECDH_RSA, TSBKeyExchangeAlgorithm.kaECDH_RSA,
		TSBKeyExchangeAlgorithm.kaECDH_RSA, TSBKeyExchangeAlgorithm.kaECDH_RSA, TSBKeyExchangeAlgorithm.kaECDHE_RSA, TSBKeyExchangeAlgorithm.kaECDHE_RSA,
		TSBKeyExchangeAlgorithm.kaECDHE_RSA, TSBKeyExchangeAlgorithm.kaECDHE_RSA, TSBKeyExchangeAlgorithm.kaECDHE_RSA, TSBKeyExchangeAlgorithm.kaECDH_anon,
		TSBKeyExchangeAlgorithm.kaECDH_anon, TSBKeyExchangeAlgorithm.kaECDH_anon, TSBKeyExchangeAlgorithm.kaECDH_anon, TSBKeyExchangeAlgorithm.kaECDH_anon,
		TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaDH,
		TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDH,
		TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHanon,
		TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaDHE,
		TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDHE,
		TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDHanon,
		TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaECDHE_ECDSA, TSBKeyExchangeAlgorithm.kaECDHE_ECDSA, TSBKeyExchangeAlgorithm.kaECDH_ECDSA,
		TSBKeyExchangeAlgorithm.kaECDH_ECDSA, TSBKeyExchangeAlgorithm.kaECDHE_RSA, TSBKeyExchangeAlgorithm.kaECDHE_RSA, TSBKeyExchangeAlgorithm.kaECDH_RSA,
		TSBKeyExchangeAlgorithm.kaECDH_RSA, TSBKeyExchangeAlgorithm.kaECDHE_ECDSA, TSBKeyExchangeAlgorithm.kaECDHE_ECDSA, TSBKeyExchangeAlgorithm.kaECDH_ECDSA,
		TSBKeyExchangeAlgorithm.kaECDH_ECDSA, TSBKeyExchangeAlgorithm.kaECDHE_RSA, TSBKeyExchangeAlgorithm.kaECDHE_RSA, TSBKeyExchangeAlgorithm.kaECDH_RSA,
		TSBKeyExchangeAlgorithm.kaECDH_RSA, TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaDHEPSK,
		TSBKeyExchangeAlgorithm.kaDHEPSK, TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaPSK,
		TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaDHEPSK,
		TSBKeyExchangeAlgorithm.kaDHEPSK, TSBKeyExchangeAlgorithm.kaDHEPSK, TSBKeyExchangeAlgorithm.kaDHEPSK, TSBKeyExchangeAlgorithm.kaRSAPSK,
		TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaRSA,
		TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE,
		TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDH,
		TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaECDHE_ECDSA,
		TSBKeyExchangeAlgorithm.kaECDHE_ECDSA, TSBKeyExchangeAlgorithm.kaECDH_ECDSA, TSBKeyExchangeAlgorithm.kaECDH_ECDSA, TSBKeyExchangeAlgorithm.kaECDHE_RSA,
		TSBKeyExchangeAlgorithm.kaECDHE_RSA, TSBKeyExchangeAlgorithm.kaECDH_RSA, TSBKeyExchangeAlgorithm.kaECDH_RSA, TSBKeyExchangeAlgorithm.kaRSA,
		TSBKeyExchangeAlgorithm.kaRSA, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDH,
		TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaDH,
		TSBKeyExchangeAlgorithm.kaDH, TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaDHanon, TSBKeyExchangeAlgorithm.kaECDHE_ECDSA,
		TSBKeyExchangeAlgorithm.kaECDHE_ECDSA, TSBKeyExchangeAlgorithm.kaECDH_ECDSA, TSBKeyExchangeAlgorithm.kaECDH_ECDSA, TSBKeyExchangeAlgorithm.kaECDHE_RSA,
		TSBKeyExchangeAlgorithm.kaECDHE_RSA, TSBKeyExchangeAlgorithm.kaECDH_RSA, TSBKeyExchangeAlgorithm.kaECDH_RSA, TSBKeyExchangeAlgorithm.kaPSK,
		TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaDHEPSK, TSBKeyExchangeAlgorithm.kaDHEPSK, TSBKeyExchangeAlgorithm.kaRSAPSK,
		TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaDHEPSK,
		TSBKeyExchangeAlgorithm.kaDHEPSK, TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaECDHE_PSK,
		TSBKeyExchangeAlgorithm.kaECDHE_PSK, TSBKeyExchangeAlgorithm.kaECDHE_PSK, TSBKeyExchangeAlgorithm.kaECDHE_PSK, TSBKeyExchangeAlgorithm.kaECDHE_PSK,
		TSBKeyExchangeAlgorithm.kaECDHE_PSK, TSBKeyExchangeAlgorithm.kaECDHE_PSK, TSBKeyExchangeAlgorithm.kaECDHE_PSK, TSBKeyExchangeAlgorithm.kaECDHE_PSK,
		TSBKeyExchangeAlgorithm.kaECDHE_PSK, TSBKeyExchangeAlgorithm.kaECDHE_PSK, TSBKeyExchangeAlgorithm.kaECDHE_RSA, TSBKeyExchangeAlgorithm.kaECDHE_ECDSA,
		TSBKeyExchangeAlgorithm.kaDHE, TSBKeyExchangeAlgorithm.kaPSK, TSBKeyExchangeAlgorithm.kaECDHE_PSK, TSBKeyExchangeAlgorithm.kaDHEPSK,
		TSBKeyExchangeAlgorithm.kaRSAPSK, TSBKeyExchangeAlgorithm.kaNULL, TSBKeyExchangeAlgorithm.kaNULL, TSBKeyExchangeAlgorithm.kaNULL,
		TSBKeyExchangeAlgorithm.kaNULL, TSBKeyExchangeAlgorithm.kaNULL
	};

	/**
	 * Same index as SSLCipherSuiteKeyExchangeAlgorithms. saNull appears only at index 0 and in the
	 * last five entries, the same places where kaNULL appears in the key exchange table.
	 */
	public static final TSBSignatureAlgorithm[] SSLCipherSuiteSignatureAlgorithms = new TSBSignatureAlgorithm[] {
		TSBSignatureAlgorithm.saNull, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA,
		TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saDSA,
		TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA,
		TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA,
		TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saDSA,
		TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA,
		TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saECDSA,
		TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saDSA,
		TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saDSA, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saECDSA,
		TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saECDSA, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saAnonymous,
		TSBSignatureAlgorithm.saAnonymous, TSBSignatureAlgorithm.saRSA, TSBSignatureAlgorithm.saNull, TSBSignatureAlgorithm.saNull, TSBSignatureAlgorithm.saNull,
		TSBSignatureAlgorithm.saNull, TSBSignatureAlgorithm.saNull
	};

	/**
	 * Same index as the tables above. eaNULL also appears on suites with a real key exchange
	 * (indices 1 and 2 pair it with kaRSA), so a null cipher does not by itself mark the null
	 * suite.
	 */
	public static final TSBEncryptAlgorithm[] SSLCipherSuiteEncryptionAlgorithms = new TSBEncryptAlgorithm[] {
		TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaRC4,
		TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.eaRC2, TSBEncryptAlgorithm.eaIDEA, TSBEncryptAlgorithm.eaIDEA,
		TSBEncryptAlgorithm.eaDES, TSBEncryptAlgorithm.eaDES, TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.ea3DES,
		TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaDES, TSBEncryptAlgorithm.ea3DES,
		TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaDES, TSBEncryptAlgorithm.ea3DES,
		TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaDES, TSBEncryptAlgorithm.ea3DES,
		TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaDES, TSBEncryptAlgorithm.ea3DES,
		TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.eaDES,
		TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaRC2,
		TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.eaDES, TSBEncryptAlgorithm.eaDES, TSBEncryptAlgorithm.eaDES,
		TSBEncryptAlgorithm.eaDES, TSBEncryptAlgorithm.eaDES, TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.eaDES,
		TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia128,
		TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia256,
		TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia256,
		TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256,
		TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256,
		TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256,
		TSBEncryptAlgorithm.eaSeed, TSBEncryptAlgorithm.eaSeed, TSBEncryptAlgorithm.eaSeed, TSBEncryptAlgorithm.eaSeed,
		TSBEncryptAlgorithm.eaSeed, TSBEncryptAlgorithm.eaSeed, TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.ea3DES,
		TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES128,
		TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaNULL,
		TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256,
		TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.eaAES128,
		TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.ea3DES,
		TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaRC4,
		TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaNULL,
		TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256,
		TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES128,
		TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256,
		TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES128,
		TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES128GCM, TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128GCM,
		TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128GCM, TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128GCM,
		TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128GCM, TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128GCM,
		TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES128,
		TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES128,
		TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES128GCM, TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128GCM,
		TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128GCM, TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128GCM,
		TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128GCM, TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128GCM,
		TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128GCM, TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaAES128,
		TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaAES128,
		TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaAES128,
		TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaCamellia128,
		TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia128,
		TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia256,
		TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia128,
		TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia128,
		TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia128GCM,
		TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM, TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM,
		TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM, TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM,
		TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM, TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM,
		TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM, TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM,
		TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM, TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM,
		TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM, TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128GCM,
		TSBEncryptAlgorithm.eaCamellia256GCM, TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia128,
		TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia128, TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaCamellia128,
		TSBEncryptAlgorithm.eaCamellia256, TSBEncryptAlgorithm.eaRC4, TSBEncryptAlgorithm.ea3DES, TSBEncryptAlgorithm.eaAES128,
		TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaAES128, TSBEncryptAlgorithm.eaAES256, TSBEncryptAlgorithm.eaNULL,
		TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaNULL, TSBEncryptAlgorithm.eaChaCha20Poly1305, TSBEncryptAlgorithm.eaChaCha20Poly1305,
		TSBEncryptAlgorithm.eaChaCha20Poly1305, TSBEncryptAlgorithm.eaChaCha20Poly1305, TSBEncryptAlgorithm.eaChaCha20Poly1305, TSBEncryptAlgorithm.eaChaCha20Poly1305,
		TSBEncryptAlgorithm.eaChaCha20Poly1305, TSBEncryptAlgorithm.eaAES128GCM, TSBEncryptAlgorithm.eaAES256GCM, TSBEncryptAlgorithm.eaChaCha20Poly1305,
		TSBEncryptAlgorithm.eaAES128CCM, TSBEncryptAlgorithm.eaAES128CCM8
	};

	/**
	 * Same index as the tables above. The last five suites carry kaNULL and saNull, so this table
	 * and the encryption table are all that describe them. daSHA512 appears nowhere here, although
	 * the digest conversions below handle it.
	 */
	public static final TSBDigestAlgorithm[] SSLCipherSuiteDigestAlgorithms = new TSBDigestAlgorithm[] {
		TSBDigestAlgorithm.daNULL, TSBDigestAlgorithm.daMD5, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daMD5, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daMD5, TSBDigestAlgorithm.daMD5, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daMD5, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daMD5, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daMD5, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daMD5, TSBDigestAlgorithm.daMD5, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daMD5, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA384, TSBDigestAlgorithm.daSHA256,
		TSBDigestAlgorithm.daSHA256, TSBDigestAlgorithm.daSHA256
	};

	/**
	 * Label i is i + 1 copies of the letter 'A' + i; a count of 3 gives "A", "BB", "CCC". A count
	 * above 26 would run past 'Z' into '[' and later characters, so 26 is the largest count that
	 * stays within letters.
	 */
	private static byte[][] makeSingleKeys(int count)
	{
		byte[][] result = new byte[count][];
		for (int i = 0; i < count; i++)
		{
			result[i] = new byte[i + 1];
			for (int j = 0; j <= i; j++)
				result[i][j] = (byte) ('A' + i);
		}
		return result;
	}

	/**
	 * The process-wide SSL environment, created on first use and registered as a global object.
	 */
	public static final TElSSLEnvironment sslEnvironment()
	{
		// The unlocked test skips the global lock once the environment exists.
		if (G_SSLEnvironment == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				// Tested again under the lock, so two callers that both saw null still create and
				// register one environment, not two.
				if (G_SSLEnvironment == null)
				{
					G_SSLEnvironment = new TElSSLEnvironment();
					// Registered inside the lock, so no other caller can create a second
					// environment before this one is registered.
					SBUtils.registerGlobalObject(G_SSLEnvironment);
				}
			}
			finally
			{
				// Released in finally, so a constructor or registration that throws does not leave
				// the global lock held.
				SBUtils.releaseGlobalLock();
			}
		}
		return G_SSLEnvironment;
	}

	/** The ERROR_SSL_* code of an alert; alerts it does not know give ERROR_SSL_UNKNOWN_PROTOCOL_ERROR. */
	public static final int convertAlertDescriptionToErrorCode(TSBAlertDescription alert)
	{
		// A null alert throws NullPointerException. Any alert without a case, including constants
		// added to the enum later, falls to ERROR_SSL_UNKNOWN_PROTOCOL_ERROR.
		switch (alert)
		{
			case adCloseNotify: return SBSSLConstants.ERROR_SSL_CLOSE_NOTIFY;
			case adUnexpectedMessage: return SBSSLConstants.ERROR_SSL_UNEXPECTED_MESSAGE;
			case adBadRecordMac: return SBSSLConstants.ERROR_SSL_BAD_RECORD_MAC;
			case adDecryptionFailed: return SBSSLConstants.ERROR_SSL_DECRYPTION_FAILED;
			case adRecordOverflow: return SBSSLConstants.ERROR_SSL_RECORD_OVERFLOW;
			case adDecompressionFailure: return SBSSLConstants.ERROR_SSL_DECOMPRESSION_FAILURE;
			case adHandshakeFailure: return SBSSLConstants.ERROR_SSL_HANDSHAKE_FAILURE;
			case adNoCertificate: return SBSSLConstants.ERROR_SSL_NO_CERTIFICATE;
			case adBadCertificate: return SBSSLConstants.ERROR_SSL_BAD_CERTIFICATE;
			case adUnsupportedCertificate: return SBSSLConstants.ERROR_SSL_UNSUPPORTED_CERTIFICATE;
			case adCertificateRevoked: return SBSSLConstants.ERROR_SSL_CERTIFICATE_REVOKED;
			case adCertificateExpired: return SBSSLConstants.ERROR_SSL_CERTIFICATE_EXPIRED;
			case adCertificateUnknown: return SBSSLConstants.ERROR_SSL_CERTIFICATE_UNKNOWN;
			case adIllegalParameter: return SBSSLConstants.ERROR_SSL_ILLEGAL_PARAMETER;
			case adUnknownCA: return SBSSLConstants.ERROR_SSL_UNKNOWN_CA;
			case adAccessDenied: return SBSSLConstants.ERROR_SSL_ACCESS_DENIED;
			case adDecodeError: return SBSSLConstants.ERROR_SSL_DECODE_ERROR;
			case adDecryptError: return SBSSLConstants.ERROR_SSL_DECRYPT_ERROR;
			case adExportRestriction: return SBSSLConstants.ERROR_SSL_EXPORT_RESTRICTION;
			case adProtocolVersion: return SBSSLConstants.ERROR_SSL_PROTOCOL_VERSION;
			case adInsufficientSecurity: return SBSSLConstants.ERROR_SSL_INSUFFICIENT_SECURITY;
			case adInternalError: return SBSSLConstants.ERROR_SSL_INTERNAL_ERROR;
			case adUserCanceled: return SBSSLConstants.ERROR_SSL_USER_CANCELED;
			case adNoRenegotiation: return SBSSLConstants.ERROR_SSL_NO_RENEGOTIATION;
			case adUnsupportedExtension: return SBSSLConstants.ERROR_SSL_UNSUPPORTED_EXTENSION;
			case adInappropriateFallback: return SBSSLConstants.ERROR_SSL_INAPPROPRIATE_FALLBACK;
			default: return SBSSLConstants.ERROR_SSL_UNKNOWN_PROTOCOL_ERROR;
		}
	}

	/** The TLS wire code (RFC 8446 AlertDescription) of an alert. */
	public static final int convertAlertDescriptionToSSLError(TSBAlertDescription alert)
	{
		// The cases are ordered by wire code, which is why adInappropriateFallback (86) comes
		// before adUserCanceled (90). An alert without a case is sent as 80, the same code as
		// adInternalError. A null alert throws NullPointerException.
		switch (alert)
		{
			case adCloseNotify: return 0;
			case adUnexpectedMessage: return 10;
			case adBadRecordMac: return 20;
			case adDecryptionFailed: return 21;
			case adRecordOverflow: return 22;
			case adDecompressionFailure: return 30;
			case adHandshakeFailure: return 40;
			case adNoCertificate: return 41;
			case adBadCertificate: return 42;
			case adUnsupportedCertificate: return 43;
			case adCertificateRevoked: return 44;
			case adCertificateExpired: return 45;
			case adCertificateUnknown: return 46;
			case adIllegalParameter: return 47;
			case adUnknownCA: return 48;
			case adAccessDenied: return 49;
			case adDecodeError: return 50;
			case adDecryptError: return 51;
			case adExportRestriction: return 60;
			case adProtocolVersion: return 70;
			case adInsufficientSecurity: return 71;
			case adInternalError: return 80;
			case adInappropriateFallback: return 86;
			case adUserCanceled: return 90;
			case adNoRenegotiation: return 100;
			case adUnsupportedExtension: return 110;
			default: return 80;
		}
	}

	/**
	 * The alert of a TLS wire code. Codes with no alert of their own map to the nearest one: the
	 * other certificate alerts to adBadCertificate, and any other code to adUnexpectedMessage.
	 */
	public static final TSBAlertDescription convertSSLError(byte code)
	{
		// Masking with 0xFF reads the byte as 0..255; without it, codes 128..255 would arrive
		// negative and match no case. For example, (byte) 200 is -56, becomes 200 after masking,
		// and goes to the default.
		switch (code & 0xFF)
		{
			case 0: return TSBAlertDescription.adCloseNotify;
			case 10: return TSBAlertDescription.adUnexpectedMessage;
			case 20: return TSBAlertDescription.adBadRecordMac;
			case 21: return TSBAlertDescription.adDecryptionFailed;
			case 22: return TSBAlertDescription.adRecordOverflow;
			case 30: return TSBAlertDescription.adDecompressionFailure;
			case 40: return TSBAlertDescription.adHandshakeFailure;
			case 41: return TSBAlertDescription.adNoCertificate;
			// This mapping is many-to-one: convertAlertDescriptionToSSLError(convertSSLError(111))
			// gives 42. Codes 111, 113, 114 and 116 therefore do not survive a round trip.
			case 42:
			case 111:
			case 113:
			case 114:
			case 116: return TSBAlertDescription.adBadCertificate;
			case 43: return TSBAlertDescription.adUnsupportedCertificate;
			case 44: return TSBAlertDescription.adCertificateRevoked;
			case 45: return TSBAlertDescription.adCertificateExpired;
			case 46: return TSBAlertDescription.adCertificateUnknown;
			case 47: return TSBAlertDescription.adIllegalParameter;
			case 48: return TSBAlertDescription.adUnknownCA;
			case 49: return TSBAlertDescription.adAccessDenied;
			case 50: return TSBAlertDescription.adDecodeError;
			case 51: return TSBAlertDescription.adDecryptError;
			case 60: return TSBAlertDescription.adExportRestriction;
			case 70: return TSBAlertDescription.adProtocolVersion;
			case 71: return TSBAlertDescription.adInsufficientSecurity;
			case 80: return TSBAlertDescription.adInternalError;
			case 86: return TSBAlertDescription.adInappropriateFallback;
			case 90: return TSBAlertDescription.adUserCanceled;
			case 100: return TSBAlertDescription.adNoRenegotiation;
			case 110: return TSBAlertDescription.adUnsupportedExtension;
			// An unknown wire code is reported as adUnexpectedMessage, and converting that back
			// gives 10, not the code that arrived.
			default: return TSBAlertDescription.adUnexpectedMessage;
		}
	}

	/**
	 * The alert to send for a certificate that failed validation with the given vr* reasons: a
	 * certificate without the needed key usage is unsupported, any other is a bad certificate.
	 */
	public static final TSBAlertDescription getAlertDescriptionFromValidityReason(int reason)
	{
		// adUnsupportedCertificate is returned only when vrNoKeyUsage is the only bit set.
		// vrNoKeyUsage together with any other reason, or a reason of 0, gives adBadCertificate.
		if (((reason & SBX509.vrNoKeyUsage) != 0) && ((reason & ~SBX509.vrNoKeyUsage) == 0))
			return TSBAlertDescription.adUnsupportedCertificate;
		return TSBAlertDescription.adBadCertificate;
	}

	/** Whether an error code reports a peer certificate that failed validation. */
	public static final boolean isCertificateValidationError(int code)
	{
		// ERROR_SSL_NO_CERTIFICATE is not in this list, so a missing certificate is not counted as
		// a validation failure.
		return (code == SBSSLConstants.ERROR_SSL_BAD_CERTIFICATE) || (code == SBSSLConstants.ERROR_SSL_UNSUPPORTED_CERTIFICATE)
			|| (code == SBSSLConstants.ERROR_SSL_CERTIFICATE_REVOKED) || (code == SBSSLConstants.ERROR_SSL_CERTIFICATE_EXPIRED)
			|| (code == SBSSLConstants.ERROR_SSL_CERTIFICATE_UNKNOWN) || (code == SBSSLConstants.ERROR_SSL_UNKNOWN_CA);
	}

	/** The hash algorithm id (SB_ALGORITHM_DGST_*) of a suite digest; 0 for daNULL. */
	public static final int convertSSLDigestAlgorithm(TSBDigestAlgorithm algorithm)
	{
		// This is the exact inverse of convertSSLDigestAlgorithmBack for the five digests, so
		// change both switches together. daNULL and any digest without a case give 0, which maps
		// back to daNULL. A null argument throws NullPointerException.
		switch (algorithm)
		{
			case daMD5: return 28930;
			case daSHA: return 28929;
			case daSHA256: return 28932;
			case daSHA384: return 28933;
			case daSHA512: return 28934;
			default: return 0;
		}
	}

	/** The suite digest of a hash algorithm id; daNULL for the others. */
	public static final TSBDigestAlgorithm convertSSLDigestAlgorithmBack(int algorithm)
	{
		// Any id without a case, 0 included, gives daNULL, so callers cannot tell an unrecognised
		// hash from daNULL.
		switch (algorithm)
		{
			case 28930: return TSBDigestAlgorithm.daMD5;
			case 28929: return TSBDigestAlgorithm.daSHA;
			case 28932: return TSBDigestAlgorithm.daSHA256;
			case 28933: return TSBDigestAlgorithm.daSHA384;
			case 28934: return TSBDigestAlgorithm.daSHA512;
			default: return TSBDigestAlgorithm.daNULL;
		}
	}

	/** TLS named curve ids 1..25 (RFC 8422) and their SB_EC_* curves, in pairs. */
	private static final int[] TLS_CURVES = new int[] {
		1, SBConstants.SB_EC_SECT163K1, 2, SBConstants.SB_EC_SECT163R1, 3, SBConstants.SB_EC_SECT163R2,
		4, SBConstants.SB_EC_SECT193R1, 5, SBConstants.SB_EC_SECT193R2, 6, SBConstants.SB_EC_SECT233K1,
		7, SBConstants.SB_EC_SECT233R1, 8, SBConstants.SB_EC_SECT239K1, 9, SBConstants.SB_EC_SECT283K1,
		10, SBConstants.SB_EC_SECT283R1, 11, SBConstants.SB_EC_SECT409K1, 12, SBConstants.SB_EC_SECT409R1,
		13, SBConstants.SB_EC_SECT571K1, 14, SBConstants.SB_EC_SECT571R1, 15, SBConstants.SB_EC_SECP160K1,
		16, SBConstants.SB_EC_SECP160R1, 17, SBConstants.SB_EC_SECP160R2, 18, SBConstants.SB_EC_SECP192K1,
		19, SBConstants.SB_EC_SECP192R1, 20, SBConstants.SB_EC_SECP224K1, 21, SBConstants.SB_EC_SECP224R1,
		22, SBConstants.SB_EC_SECP256K1, 23, SBConstants.SB_EC_SECP256R1, 24, SBConstants.SB_EC_SECP384R1,
		25, SBConstants.SB_EC_SECP521R1
	};

	/** The SB_EC_* curve of a TLS named curve id; SB_EC_CUSTOM when it names no known curve. */
	public static final int getCurveByTlsCurve(int tlsCurve)
	{
		// Steps by two over the id/curve pairs: even positions hold TLS ids, odd positions hold
		// their curves. The table's length must stay even, or TLS_CURVES[i + 1] reads past its
		// end. Ids 26..30, which getKeyExchangeNamedGroupBits knows, are not in the table here and
		// give SB_EC_CUSTOM.
		for (int i = 0; i < TLS_CURVES.length; i += 2)
			if (TLS_CURVES[i] == tlsCurve)
				return TLS_CURVES[i + 1];
		return SBConstants.SB_EC_CUSTOM;
	}

	/**
	 * The TLS named curve id of an SB_EC_* curve (PRIME192V1 and PRIME256V1 being secp192r1 and
	 * secp256r1); 25088 when TLS has no name for the curve.
	 */
	public static final int getTlsCurveByCurve(int curve)
	{
		// PRIME192V1 and PRIME256V1 are checked before the table because the table lists only the
		// SECP names. Each alias and its SECP counterpart give the same id, 19 or 23.
		if (curve == SBConstants.SB_EC_PRIME192V1)
			return 19;
		if (curve == SBConstants.SB_EC_PRIME256V1)
			return 23;
		// The first matching pair wins, so a curve listed twice would always return its lower id.
		for (int i = 0; i < TLS_CURVES.length; i += 2)
			if (TLS_CURVES[i + 1] == curve)
				return TLS_CURVES[i];
		return 25088;
	}

	/** The size in bits of a TLS named group (curve or finite-field group); 0 for an unknown group. */
	public static final int getKeyExchangeNamedGroupBits(int group)
	{
		// Ids 1..25 match the curves in TLS_CURVES. Ids 26..30 have cases here but no pair in that
		// table; for example, 29 gives 256 and 30 gives 448.
		switch (group)
		{
			case 1: case 2: case 3: return 163;
			case 4: case 5: return 193;
			case 6: case 7: return 233;
			case 8: return 239;
			case 9: case 10: return 283;
			case 11: case 12: return 409;
			case 13: case 14: return 571;
			case 15: case 16: case 17: return 160;
			case 18: case 19: return 192;
			case 20: case 21: return 224;
			case 22: case 23: case 26: case 29: return 256;
			case 24: case 27: return 384;
			case 25: return 521;
			case 28: return 512;
			case 30: return 448;
			// Finite-field groups are found by their position in SB_TLS13_FFDHE_GROUP_CONSTS and
			// sized from SB_TLS13_FFDHE_GROUP_BITS at the same index: 256 gives 2048, and 260
			// gives 8192.
			default:
				for (int i = 0; i < SB_TLS13_FFDHE_GROUP_CONSTS.length; i++)
					if (SB_TLS13_FFDHE_GROUP_CONSTS[i] == group)
						return SB_TLS13_FFDHE_GROUP_BITS[i];
				// Every id in SB_KSP_SUPPORTED_GROUPS is resolved above, so none of them gives 0.
				return 0;
		}
	}

	/** The DTLS-SRTP protection profile names (RFC 5764, RFC 7714) by id. */
	private static final int[] SRTP_PROFILE_IDS = new int[] {1, 2, 5, 6, 7, 8};
	/**
	 * Parallel to SRTP_PROFILE_IDS: the name at index i belongs to the id at index i. Both arrays
	 * must keep the same length and order.
	 */
	private static final String[] SRTP_PROFILE_NAMES = new String[] {
		"SRTP_AES128_CM_HMAC_SHA1_80", "SRTP_AES128_CM_HMAC_SHA1_32", "SRTP_NULL_HMAC_SHA1_80",
		"SRTP_NULL_HMAC_SHA1_32", "SRTP_AEAD_AES_128_GCM", "SRTP_AEAD_AES_256_GCM"
	};

	/** The name of an SRTP protection profile; an empty string for an unknown id. */
	public static final String getSRTPProfileNameByID(int id)
	{
		// Linear scan. An id with no entry, 3 and 4 included, returns the empty string rather than
		// null.
		for (int i = 0; i < SRTP_PROFILE_IDS.length; i++)
			if (SRTP_PROFILE_IDS[i] == id)
				return SRTP_PROFILE_NAMES[i];
		return "";
	}

	/** The id of an SRTP protection profile named case-insensitively; -1 for an unknown name. */
	public static final int getSRTPProfileIDByName(String name)
	{
		// The input is trimmed and compared without case, so " srtp_aead_aes_128_gcm " gives 7. A
		// null name is treated as empty, matches nothing, and gives -1.
		for (int i = 0; i < SRTP_PROFILE_NAMES.length; i++)
			if (SRTP_PROFILE_NAMES[i].equalsIgnoreCase(name == null ? "" : name.trim()))
				return SRTP_PROFILE_IDS[i];
		return -1;
	}

	/** Seconds since 1970-01-01 UTC (the gmt_unix_time of hello randoms and ticket stamps). */
	public static final int getSecondsCount()
	{
		// Integer division drops the milliseconds, so 1999 ms past a second boundary still gives
		// that second. The int cast keeps only the low 32 bits of the count.
		return (int) (System.currentTimeMillis() / 1000L);
	}

	/**
	 * Reads a value preceded by a big-endian length of lengthSize bytes from buffer (size bytes at
	 * offset). consumed[0] receives the bytes read (length prefix included); null when the data is
	 * shorter than the value.
	 */
	public static final byte[] readLengthPrefixedArray(byte[] buffer, int offset, int size, int lengthSize, int[] consumed)
	{
		int len = 0;
		byte[] result;
		// consumed must have at least one element. It is cleared before any check, so both null
		// returns leave consumed[0] at 0.
		consumed[0] = 0;
		// There are too few bytes even for the length prefix; return null without reading the
		// buffer.
		if (size < lengthSize)
			return null;
		// Big-endian: with lengthSize 2 and bytes 00 03 41 42 43, len is 3, the copy is 41 42 43,
		// and consumed[0] becomes 5.
		for (int i = 0; i < lengthSize; i++)
			len = (len << 8) | (buffer[offset + i] & 0xFF);
		// Bounds are checked against size, not buffer.length. Callers must pass a size that fits
		// inside buffer from offset, or the read or the copy can throw
		// ArrayIndexOutOfBoundsException.
		if (size - lengthSize < len)
			return null;
		// A zero length gives an empty array, not null, so null always means the data was too
		// short.
		result = new byte[len];
		System.arraycopy(buffer, offset + lengthSize, result, 0, len);
		consumed[0] = lengthSize + len;
		return result;
	}
}
