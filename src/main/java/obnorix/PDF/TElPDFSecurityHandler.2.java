package obnorix.PDF;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElPDFSecurityHandler extends TSBBaseObject {
	protected int FFilterV = 2;
	protected int FStreamEncryptionAlgorithm = 28673;
	protected int FStringEncryptionAlgorithm = 28673;
	TSBPDFSecurityHandlerEncryptionMethod FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emUnknown;
	TSBPDFSecurityHandlerEncryptionMethod FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emUnknown;
	protected TElPDFDocument FDocument = null;

	// Maps an encryption method to its cipher algorithm identifier
	public static final int getAlgorithmByEncryptionMethod(CipherInfoScope scope, TSBPDFSecurityHandlerEncryptionMethod method) {
		// Ordinals 1 to 3 map to distinct algorithm ids; ordinal 0 and any unknown ordinal both
		// map to 32767.
		switch (method.fpcOrdinal()) {
			case 0:
				return 32767;
			case 1:
				return 28673;
			case 2:
				return 28677;
			case 3:
				return 28679;
			default:
				return 32767;
		}
	}

	protected final void loadBaseCipherInfo(TElPDFDictionary dictionary, String streamName, String stringName) {
		CipherInfoScope scope = new CipherInfoScope();
		try {
			// Both methods are read before the algorithms are derived, since each algorithm comes
			// from its method.
			FStreamEncryptionMethod = TElPDFSecurityHandler.extractEncryptionMethod(scope, SBPDFCore.getDictionaryObjectFromDictionary(dictionary, streamName, false));
			FStringEncryptionMethod = TElPDFSecurityHandler.extractEncryptionMethod(scope, SBPDFCore.getDictionaryObjectFromDictionary(dictionary, stringName, false));
			FStreamEncryptionAlgorithm = TElPDFSecurityHandler.getAlgorithmByEncryptionMethod(scope, FStreamEncryptionMethod);
			FStringEncryptionAlgorithm = TElPDFSecurityHandler.getAlgorithmByEncryptionMethod(scope, FStringEncryptionMethod);
		} catch (Exception e) {
			// Unless the default handler takes the exception, it is replaced by a generic
			// invalid-information error; otherwise the original is rethrown.
			if (!SBBaseClasses.defaultExceptionHandler((Exception) (e), getInternalObjectID())) {
				throw new EElPDFSecurityHandlerError(721187, "Invalid security handler information");
			}
			throw e;
		}
	}

	public static final void setupCryptFilter(HandlerScope scope, TElPDFDictionary cryptFilters, TSBPDFSecurityHandlerEncryptionMethod algorithm) {
		int len;
		String name = "";
		TElPDFDictionary dict;
		TElPDFName filterName;
		TElPDFName cfm;
		TElPDFReal lenObj;
		switch (algorithm.fpcOrdinal()) {
			case 1:
				// Length is in bytes: 16 for V2 and AESV2, 32 for AESV3.
				len = 16;
				name = "V2";
				break;
			case 2:
				len = 16;
				name = "AESV2";
				break;
			case 3:
				len = 32;
				name = "AESV3";
				break;
			// Method ordinal 0 writes Length 0 with an empty CFM name.
			case 0:
				len = 0;
				name = "";
				break;
			default:
				// The message shows FFilterV, not the rejected method ordinal.
				throw new EElPDFSecurityHandlerError(721159, "Unsupported encryption algorithm: %d", scope.owner.FFilterV);
		}
		try {
			dict = cryptFilters;
			lenObj = new TElPDFReal(scope.owner.FDocument.FPDFFile);
			lenObj.setIntValue(len);
			filterName = new TElPDFName(scope.owner.FDocument.FPDFFile);
			filterName.setName("DocOpen");
			cfm = new TElPDFName(scope.owner.FDocument.FPDFFile);
			cfm.setName(name);
			// Length is left out for public-key handlers; AuthEvent and CFM are always added.
			if (!(scope.owner.isPublicKeyHandler())) {
				dict.add(SBUtils.bytesOfString("Length"), lenObj);
			}
			dict.add(SBUtils.bytesOfString("AuthEvent"), filterName);
			dict.add(SBUtils.bytesOfString("CFM"), cfm);
		} finally {
			String[] nameRef = new String[] { name };
			SBUtils.releaseString(nameRef);
			name = nameRef[0];
		}
	}

	protected final void saveBaseEncryptionProps(TElPDFDictionary dictionary) {
		HandlerScope scope = new HandlerScope();
		TElPDFName filterName = null;
		TElPDFObject streamFilter = null;
		TElPDFObject stringFilter = null;
		TElPDFDictionary cryptFilters = null;
		String stringFilterName = "";
		String streamFilterName = "";
		TElPDFDictionary dict2 = null;
		TElPDFDictionary dict1 = null;
		scope.owner = this;
		// A Filter entry already present is kept; only a missing one is added.
		if (dictionary.getItemByName("Filter") == null) {
			filterName = new TElPDFName(scope.owner.FDocument.FPDFFile);
			String customName = scope.owner.getCustomName();
			// A non-empty custom name takes precedence over getName() for the Filter entry.
			if ((customName == null ? 0 : customName.length()) != 0) {
				((TElPDFName)(filterName)).setName(scope.owner.getCustomName());
			} else {
				((TElPDFName)(filterName)).setName(scope.owner.getName());
			}
			dictionary.add(SBUtils.bytesOfString("Filter"), filterName);
		}
		// Crypt filter entries are written only for FFilterV 4 or 5; any other value leaves just
		// Filter in the dictionary.
		switch (scope.owner.FFilterV)  {
			case 4:
				/* no break */
			case 5:
				try {
					dict1 = new TElPDFDictionary(scope.owner.FDocument.FPDFFile);
					dict1.setRender(true);
					dict2 = new TElPDFDictionary(scope.owner.FDocument.FPDFFile);
					dict2.setRender(true);
					String[] stringNameRef = new String[] { "" };
					scope.owner.saveCustomCipherInfo(dict1, TSBPDFEncryptionSubject.esString, stringNameRef);
					stringFilterName = stringNameRef[0];
					String[] streamNameRef = new String[] { "" };
					scope.owner.saveCustomCipherInfo(dict2, TSBPDFEncryptionSubject.esStream, streamNameRef);
					streamFilterName = streamNameRef[0];
					// An empty name from saveCustomCipherInfo falls back to "StdCF", so StmF and
					// StrF always name an entry in CF.
					if ((stringFilterName == null ? 0 : stringFilterName.length()) == 0) {
						stringFilterName = "StdCF";
					}
					if ((streamFilterName == null ? 0 : streamFilterName.length()) == 0) {
						streamFilterName = "StdCF";
					}
					// An existing StmF entry is reused and renamed, so saving twice does not add a
					// second key.
					streamFilter = dictionary.getItemByName("StmF");
					if (streamFilter == null) {
						streamFilter = new TElPDFName(scope.owner.FDocument.FPDFFile);
						dictionary.add(SBUtils.bytesOfString("StmF"), streamFilter);
					}
					((TElPDFName)(streamFilter)).setName(streamFilterName);
					stringFilter = dictionary.getItemByName("StrF");
					if (stringFilter == null) {
						stringFilter = new TElPDFName(scope.owner.FDocument.FPDFFile);
						dictionary.add(SBUtils.bytesOfString("StrF"), stringFilter);
					}
					((TElPDFName)(stringFilter)).setName(stringFilterName);
					// An existing CF dictionary is kept and extended, so filters already in it
					// stay.
					cryptFilters = SBPDFCore.getDictionaryObjectFromDictionary(dictionary, "CF", false);
					if (cryptFilters == null) {
						cryptFilters = new TElPDFDictionary(scope.owner.FDocument.FPDFFile);
						cryptFilters.setRender(true);
						dictionary.add(SBUtils.bytesOfString("CF"), cryptFilters);
					}
					// The stream and string filter dictionaries are filled separately because each
					// subject can use its own encryption method.
					TElPDFSecurityHandler.setupCryptFilter(scope, dict2, scope.owner.FStreamEncryptionMethod);
					TElPDFSecurityHandler.setupCryptFilter(scope, dict1, scope.owner.FStringEncryptionMethod);
					cryptFilters.add(SBUtils.bytesOfString(streamFilterName), dict2);
					// The string filter is registered only when its name differs from the stream
					// filter's, so both subjects share one entry when the names match, e.g. both
					// default to "StdCF".
					if (SBStrUtils.compareStr((stringFilterName), (streamFilterName)) != 0) {
						cryptFilters.add(SBUtils.bytesOfString(stringFilterName), dict1);
					}
				} finally {
					String[] stringNameRef = new String[] { stringFilterName };
					SBUtils.releaseString(stringNameRef);
					stringFilterName = stringNameRef[0];
					String[] streamNameRef = new String[] { streamFilterName };
					SBUtils.releaseString(streamNameRef);
					streamFilterName = streamNameRef[0];
				}
				break;
		}
	}

	protected final void saveBaseSignatureProps(TElPDFDictionary dictionary) {
		String customName = getCustomName();
		// Same precedence as for encryption: a non-empty custom name wins over getName().
		if ((customName == null ? 0 : customName.length()) != 0) {
			SBPDFCore.addNameObjectToDictionary(dictionary, "Filter", getCustomName());
		} else {
			SBPDFCore.addNameObjectToDictionary(dictionary, "Filter", getName());
		}
	}
}
