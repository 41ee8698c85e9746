/*
 * Creates a key in the storage, builds an X.509 certificate on that key and stores the encoded
 * certificate in FContainer with key ID, label, subject, issuer and serial-number properties. The
 * result is what createAndAddCertificateContext returns for the new object ID. Every
 * createCertificate overload ends in the five-argument form taking issuerCert, cert, algo,
 * keyClass and keyParams. The six-argument form first maps an algorithm and parameter pair to a
 * certificate algorithm. The static create reaches create__fpcvirtualclassmethod__ through
 * VirtualClassMethodPv.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.EElUniversalCertStorageError;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;

public class TElUniversalCertStorageEx extends TElUniversalCertStorage
{
    static {
        fpc_init_typed_consts_helper();
    }
    
	@Override
	public void Destroy(  )
	{
		super.Destroy(  );
	}
	
	public final int createCertificate( 
		TElX509CertificateEx cert, int algorithm, int algorithmParam, int keyClass, byte [] keyParams)
	{
		return createCertificate(null, cert, algorithm, algorithmParam, keyClass, keyParams);
	}

	public final int createCertificate( 
		TElX509CertificateEx cert, int keyClass, byte [] keyParams)
	{
		// Uses the fixed pair 29697 and 28932 as algorithm and parameter, so the certificate
		// algorithm comes from the lookup in the six-argument overload.
		return createCertificate(null, cert, 29697, 
			28932, keyClass, keyParams);
	}	

	public final int createCertificate(
		TElX509CertificateEx cert, int algo)
	{
		// Passes the second argument in the keyClass position, together with the fixed pair
		// 29697/28932 and an empty keyParams array.
		return createCertificate(null, cert, 29697, 
			28932, algo, SBUtils.emptyArray());
	}	

	public final int createCertificate(
		TElX509CertificateEx cert, int algo, int keyClass, byte [] keyParams)
	{
		// Treats algo as an already chosen certificate algorithm, skipping the pair lookup, with a
		// null issuer.
		return createCertificate(null, cert, algo, keyClass, keyParams);
	}	

	public final int createCertificate( 
		TElX509Certificate issuerCert, TElX509CertificateEx cert, int keyClass, byte [] keyParams)
	{
		return createCertificate(issuerCert, cert, 29697, 
			28932, keyClass, keyParams);
	}	

	public final int createCertificate( 
		TElX509Certificate issuerCert, TElX509CertificateEx cert,  
		int algorithm, int algorithmParam, int keyClass, byte [] keyParams)
	{
		int certAlg;
		// An algorithmParam of 0x7fff is replaced by 28932 before the lookup, so algorithm 29697
		// with 0x7fff is looked up as 29697 with 28932.
		certAlg = SBConstants.getCertAlgorithmFromNormalizedAlgorithms(algorithm, (algorithmParam == 0x7fff) ? 28932 : algorithmParam);
		// A lookup result of 65535 is rejected with error 152069 before any key is created.
		if (certAlg == 65535)
			throw new EElUniversalCertStorageError(152069, "Unsupported certificate algorithm");
		return createCertificate(issuerCert, cert, certAlg, keyClass, keyParams);
	}

	public final int createCertificate(
		TElX509Certificate issuerCert, TElX509CertificateEx cert, int algo, int keyClass, byte [] keyParams)
	{
		int normAlgorithm, keyIdx;
		TElCPParameters parameters;
		byte[] fKeyID;
		int fKeyIDSize;
		int prefHashAlgorithm;
		byte []  certBytes = SBUtils.emptyArray();
		byte []  certBytes2;
		int bytesWritten;
		TName name;

		// The key is created from the normalized form of algo, while the unnormalized algo is used
		// for hashing and generation. A negative index aborts with error 152067 before parameters
		// is allocated, so nothing needs freeing on that path.
		normAlgorithm = SBConstants.normalizeAlgorithmConstant(algo);
		keyIdx = createKey(normAlgorithm, keyClass, keyParams);

		if (keyIdx < 0)
			throw new EElUniversalCertStorageError(152067, "Failed to add key");

		// The key ID may be null or empty; only a non-empty ID is added as the SB_KEYPROP_ID
		// property.
		fKeyID = getKeys(keyIdx).getKeyID();

		parameters = new TElCPParameters();

		try 
		{
			fKeyIDSize = (fKeyID != null) ? fKeyID.length : 0;
			if (fKeyIDSize > 0)
				parameters.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), fKeyID, (byte)0);

			// The storage key at keyIdx becomes the certificate's key material, and preserving it
			// is switched on before generate runs.
			cert.setKeyMaterial((TElPublicKeyMaterial)getKeys(keyIdx));
			cert.setPreserveKeyMaterial(true);
			// The hash derived from the signature algorithm is applied only when the lookup does
			// not return 0x7fff; otherwise the certificate keeps its current preferred hash.
			prefHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(algo);
			if (prefHashAlgorithm != 0x7fff)
				cert.setPreferredHashAlgorithm(prefHashAlgorithm);
			if (issuerCert != null)
				cert.generate(issuerCert, algo, 0);
			else
				cert.generate(algo, 0);

			// the first pass only reports the required buffer size
			byte [] [] certBytesRef = new byte [1] [];
			system.fpc_initialize_array_dynarr(certBytesRef, 0);
			certBytesRef[0] = certBytes;
			int [] bytesWrittenRef = new int [] {0};
			cert.saveToBuffer(certBytesRef, bytesWrittenRef);
			bytesWritten = bytesWrittenRef[0];
			// The buffer is then sized to the bytesWritten reported by the first call, and
			// saveToBuffer fills it. The final array is cut to the count the second call returns.
			certBytes2 = (byte[]) system.fpc_setlength_dynarr_generic(certBytesRef[0], new byte[bytesWritten], false, true);
			certBytesRef = new byte [1] [];
			system.fpc_initialize_array_dynarr(certBytesRef, 0);
			certBytesRef[0] = certBytes2;
			bytesWrittenRef = new int [] {bytesWritten};
			cert.saveToBuffer(certBytesRef, bytesWrittenRef);
			certBytes = (byte[]) system.fpc_setlength_dynarr_generic(certBytesRef[0], new byte[bytesWrittenRef[0]], false, true);

			String [] labelRef = new String [1];
			system.fpc_initialize_array_unicodestring(labelRef, 0);
			labelRef[0] = "";
			String [] labelParts = new String [3];
			system.fpc_initialize_array_unicodestring(labelParts, 0);
			name = new TName();
			// The label is the issuer common name, " | ", then the subject common name, each read
			// from a deep copy. Issuer Root and subject Server give "Root | Server", which is
			// stored as UTF-8.
			cert.getIssuerName().fpcDeepCopy(name);
			labelParts[0] = name.CommonName;
			labelParts[1] = " | ";
			name = new TName();
			cert.getSubjectName().fpcDeepCopy(name);
			labelParts[2] = name.CommonName;
			system.fpc_unicodestr_concat_multi(labelRef, labelParts);
			parameters.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_LABEL), SBStrUtils.strToUTF8(labelRef[0]), (byte)0);

			parameters.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), cert.writeSubject(), (byte)0);
			parameters.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ISSUER), cert.writeIssuer(), (byte)0);
			parameters.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SERIAL_NUMBER), cert.writeSerialNumber(), (byte)0);
			// The whole encoded certificate is stored with the collected properties. A null or
			// empty object ID fails with error 152068; otherwise the ID is turned into a
			// certificate context.
			String tmpId = FContainer.addObject(TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE), certBytes, 0, certBytes != null ? certBytes.length : 0, parameters);
			if (((tmpId == null ? 0 : tmpId.length()) <= 0))
				throw new EElUniversalCertStorageError(152068, "Failed to add certificate");
			return createAndAddCertificateContext(tmpId);
		}finally{
		
			// Releases parameters whether the method returns or throws.
			Object[] objectsToReleaseAndNil = new Object[]{parameters};
			SBUtils.freeAndNil(objectsToReleaseAndNil);
			parameters = (TElCPParameters) objectsToReleaseAndNil[0];
		}
	}

	/**
	 * Binds a VirtualClassMethodPv to ClassType, the name create__fpcvirtualclassmethod__ and the
	 * parameter types {Class.class}. It copies that binding into method, invokes it with no
	 * arguments and casts the result.
	 */
	public static 		TElUniversalCertStorageEx create(Class<? extends TElUniversalCertStorage> ClassType)
	{
		VirtualClassMethodPv method = new VirtualClassMethodPv();
		new VirtualClassMethodPv(ClassType, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(method);
		return method.invoke();
	}		

	public static 		TElUniversalCertStorageEx create__fpcvirtualclassmethod__(Class<? extends TElUniversalCertStorage> ClassType)
	{
		// Ignores ClassType and always returns a new TElUniversalCertStorageEx.
		return new TElUniversalCertStorageEx();
	}
	private static final class VirtualClassMethodPv extends FpcBaseProcVarType {
		public VirtualClassMethodPv() {
			
		}
		public VirtualClassMethodPv(Object instance, String methodName, Class[] parameterTypes) {
			super(instance, methodName, parameterTypes);
		}
		public VirtualClassMethodPv(TMethod method) {
			super(method);
		}
		public final TElUniversalCertStorageEx invoke() {
			return (TElUniversalCertStorageEx)invokeObjectFunc(new Object[] {});
		}
	}
	
	/**
	 * Has an empty body, so the static block that calls it does no work.
	 */
	public static void fpc_init_typed_consts_helper() {
		
	}
}
