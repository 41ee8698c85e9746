/*
 * Hashes entry data as it streams through a processing chain, using one hash function per distinct
 * algorithm, and passes each block on unchanged. initializeProcessing builds the hash function
 * list. processBlock feeds every block into each function and then forwards it with doOutputData.
 * finalizeProcessing finishes the digests, copies each one into the entry signatures that use its
 * algorithm, and frees the functions. The calls must run in that order, and Destroy finalizes
 * first if processing is still in progress.
 */
package obnorix.ZIP;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;

class TElZipStrongEncryptionHashingUnit extends TElZipProcessingUnit {

	public ArrayList FHashFunctions = new ArrayList();

	public byte[] FHash = SBUtils.emptyArray();

	public int FHashAlgorithm;

	@Override
	public void Destroy() {
		if (FProcessingInProgress) {
			finalizeProcessing();
		}
		clearHashFunctions();
		Object[] hashFunctions = {FHashFunctions};
		SBUtils.freeAndNil(hashFunctions);
		FHashFunctions = (ArrayList) hashFunctions[0];
		byte[][] hash = {FHash};
		SBUtils.releaseArray(hash);
		FHash = hash[0];
		super.Destroy();
	}

	public final void clearHashFunctions() {
		int i;

		for (i = 0; i <= FHashFunctions.getCount() - 1; i++) {
			((TElHashFunction) FHashFunctions.getItem(i)).Free();
		}
		FHashFunctions.clear();
	}

	@Override
	public void initializeProcessing() {
		int i;
		int j;
		int a;
		boolean re;
		TElHashFunction fn;

		super.initializeProcessing();

		clearHashFunctions();

		// 32767 means that no matching hash algorithm exists
		if (FProcessingEntry == null) {
			// Without an entry, the unit's own FHashAlgorithm picks the single hash; an algorithm
			// that cannot be mapped leaves the list empty, so no data is hashed.
			a = SBZipUtils.zipHashAlgorithmToSBB(FHashAlgorithm);
			if (a != 32767) {
				fn = new TElHashFunction(a, (TElCPParameters) null, FCryptoProviderManager,
						(TElCustomCryptoProvider) null);
				FHashFunctions.add_2(fn);
			}
		} else {
			for (i = 0; i <= FProcessingEntry.getSignatureCount() - 1; i++) {
				a = SBZipUtils.zipHashAlgorithmToSBB(FProcessingEntry
						.getSignature(i).getHashAlgorithm());
				// Signatures may share an algorithm, and this scan keeps one function per
				// algorithm: for example, three signatures using algorithms X, X and Y produce two
				// functions.
				re = true;
				for (j = 0; j <= FHashFunctions.getCount() - 1; j++) {
					if (((TElHashFunction) FHashFunctions.getItem(j))
							.getAlgorithm() == a) {
						re = false;
						break;
					}
				}
				if (re && a != 32767) {
					fn = new TElHashFunction(a, (TElCPParameters) null, FCryptoProviderManager,
							(TElCustomCryptoProvider) null);
					FHashFunctions.add_2(fn);
				}
			}
		}
	}

	@Override
	public void processBlock(byte[] data, int offset, int[] data_len) {
		int i;

		if (data_len[0] > 0) {
			for (i = 0; i <= FHashFunctions.getCount() - 1; i++) {
				((TElHashFunction) FHashFunctions.getItem(i)).update(data,
						offset, data_len[0]);
			}
			// A zero-length block neither updates the hashes nor emits output.
			doOutputData(data, offset, data_len[0]);
		}
	}

	@Override
	public void finalizeProcessing() {
		int i;
		int j;
		int a;

		for (i = 0; i <= FHashFunctions.getCount() - 1; i++) {
			// FHash is overwritten for each function, so after the loop getHash returns the last
			// digest finished; with no functions it keeps its previous value.
			FHash = ((TElHashFunction) FHashFunctions.getItem(i)).finish();
			if (FProcessingEntry != null) {
				for (j = 0; j <= FProcessingEntry.getSignatureCount() - 1; j++) {
					a = SBZipUtils.zipHashAlgorithmToSBB(FProcessingEntry
							.getSignature(j).getHashAlgorithm());
					if (((TElHashFunction) FHashFunctions.getItem(i))
							.getAlgorithm() == a) {
						// getHash here returns the digest just finished for function i, so every
						// signature whose mapped algorithm matches it receives that value.
						FProcessingEntry.getSignature(j).setContentHash(
								getHash());
					}
				}
			}
		}
		clearHashFunctions();
		super.finalizeProcessing();
	}

	/**
	 * Returns the hash value of the processed data.
	 */
	public byte[] getHash() {
		return FHash;
	}

	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	public void setHashAlgorithm(int value) {
		FHashAlgorithm = value;
	}
}
