/*
 * Maps string or byte-array keys to TObject values with a chained hash table held in two parallel
 * arrays. FBuckets gives the first entry index of each bucket. Each TElDictionaryEntry in FEntries
 * links to the next index in its chain, and -1 ends the chain. A lookup hashes the key, picks a
 * bucket by unsigned modulo, then walks the chain comparing the stored hash and then the key.
 * Removed slots stay allocated on a free list that insert reuses before growing, and growth
 * rehashes into a larger prime size. clear, remove and Destroy pass each dropped value to the
 * OnDeleteValue handler when one is assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDictionary extends TObject {
	/**
	 * Index of the most recently freed slot, -1 when there is none; freed slots chain to each
	 * other through their next field.
	 */
	int FFreeList;
	TSBDictionaryDeleteValueEvent FOnDeleteValue = new TSBDictionaryDeleteValueEvent();
	int FVersion;
	/**
	 * Count of FEntries slots ever handed out, freed ones included; the live count is FCount minus
	 * FFreeCount.
	 */
	int FCount;
	int FFreeCount;
	/**
	 * Head entry index per bucket, -1 for an empty bucket; its length is the modulus used for
	 * bucket selection.
	 */
	int[] FBuckets;
	TElDictionaryEntry[] FEntries;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Empties the map but keeps both arrays at their current size, so later inserts need no
	 * regrowth; it does nothing when no slot was ever used.
	 */
	public final void clear() {
		if (FCount > 0) {
			int i;
			{
				i = 0;
				int _stop = (FBuckets != null ? FBuckets.length : 0) - 1;
				if (i <= _stop) {
					do {
						FBuckets[i] = -1;
					} while (i++ < _stop);
				}
			}
			{
				i = 0;
				int _stop = FCount - 1;
				if (i <= _stop) {
					do {
						// Freed slots are still non-null, so the handler is also called for them,
						// with their null value.
						if (FEntries[i] != null) {
							if (FOnDeleteValue.method.code != null) {
								FOnDeleteValue.invoke(this,
									FEntries[i].getValue());
							}
							FEntries[i].Free();
							// Nulled slots make the next inserts build fresh entry objects.
							FEntries[i] = null;
						}
					} while (i++ < _stop);
				}
			}
			// With every slot dropped, the free list and both counters restart from empty.
			FFreeList = -1;
			FCount = 0;
			FFreeCount = 0;
			FVersion++;
		}
	}

	/**
	 * Maps a position among live entries to a slot: it scans slots 0..x and extends x by one for
	 * each freed slot passed (hash 0, null value). Example: for slots [A, freed, B] and x = 1,
	 * slot 1 is freed so x becomes 2, and B is returned.
	 */
	final TElDictionaryEntry getEntries(int x) {
		TElDictionaryEntry Result = null;
		if (x >= 0 && getCount() >= x) {
			for (int i = 0; i < FCount && i <= x; i++) {
				Result = FEntries[i];
				if (0 == Result.getHashCode() && null == Result.getValue()) {
					x++;
				}
			}
		}
		return Result;
	}

	/**
	 * Positional value read; null when the position resolves to no entry.
	 */
	public final TObject getValues(int x) {
		TObject Result;
		TElDictionaryEntry ent = getEntries(x);
		if (null == ent) {
			Result = null;
		} else {
			Result = ent.getValue();
		}
		return Result;
	}

	/**
	 * Returns an empty string both when there is no entry and for byte-keyed entries, whose string
	 * key is stored empty.
	 */
	public final String getStringKeys(int x) {
		String Result;
		TElDictionaryEntry ent = getEntries(x);
		if (null == ent) {
			Result = "";
		} else {
			Result = ent.getStrKey();
		}
		return Result;
	}

	/**
	 * Returns the stored array itself; string-keyed entries yield the UTF-8 bytes stored by
	 * insert.
	 */
	public final byte[] getByteKeys(int x) {
		byte[] Result;
		TElDictionaryEntry ent = getEntries(x);
		if (null == ent) {
			Result = SBUtils.emptyArray();
		} else {
			Result = ent.getByteKey();
		}
		return Result;
	}

	/**
	 * Returns the slot index holding key, or -1; before the first insert after the zero-capacity
	 * constructor there are no buckets, so it returns -1 without hashing.
	 */
	final int findEntry(String key) {
		int Result;
		int hashCode;
		int i;
		Result = -1;
		if ((FBuckets != null ? FBuckets.length : 0) > 0) {
			hashCode = getHash(key);
			// Masking to long makes the hash unsigned, so a negative hash still picks a valid
			// bucket: with 7 buckets, hash -1 becomes 4294967295, and 4294967295 mod 7 = 3.
			i = FBuckets[(int) ((hashCode & 0xFFFFFFFFL) % (0xFFFFFFFFL & (
				FBuckets != null ? FBuckets.length : 0)))];
			while (i >= 0) {
				if (null == FEntries[i]) {
					break;
				}
				{
					// The stored hash is compared first, so the string comparison runs only on
					// likely matches.
					if (FEntries[i].getHashCode() == hashCode && 0 == SBStrUtils
						.compareStr(FEntries[i].getStrKey(), key)) {
						Result = i;
						return Result;
					}
				}
				i = FEntries[i].getNext();
			}
		}
		return Result;
	}

	/**
	 * Same chain walk for byte keys, matching with compareArrays.
	 */
	final int findEntry(byte[] key) {
		int Result;
		int hashCode;
		int i;
		Result = -1;
		if ((FBuckets != null ? FBuckets.length : 0) > 0) {
			hashCode = getHash(key);
			i = FBuckets[(int) ((hashCode & 0xFFFFFFFFL) % (0xFFFFFFFFL & (
				FBuckets != null ? FBuckets.length : 0)))];
			while (i >= 0) {
				if (null == FEntries[i]) {
					break;
				}
				{
					if (FEntries[i].getHashCode() == hashCode && 0 == SBBufferUtils
						.compareArrays(FEntries[i].getByteKey(), key)) {
						Result = i;
						return Result;
					}
				}
				i = FEntries[i].getNext();
			}
		}
		return Result;
	}

	/**
	 * Shared body of setItem and add. When the key exists, add mode returns false and leaves the
	 * entry alone; otherwise the value is replaced in place, with no delete event for the old one.
	 * A new key takes the free-list head, or else the next unused slot, growing the arrays first
	 * when they are full. It is then pushed onto the front of its bucket chain.
	 */
	final boolean insert(String key, TObject value, boolean add) {
		boolean Result;
		int hashCode;
		int targetBucket;
		int entryIndex;
		Result = true;
		// Builds the table lazily on the first insert after the zero-capacity constructor.
		if ((FBuckets != null ? FBuckets.length : 0) == 0) {
			initialize(0);
		}
		hashCode = getHash(key);
		targetBucket = (int) ((hashCode & 0xFFFFFFFFL) % (0xFFFFFFFFL & (
			FBuckets != null ? FBuckets.length : 0)));
		entryIndex = FBuckets[targetBucket];
		while (entryIndex >= 0) {
			if (null == FEntries[entryIndex]) {
				break;
			}
			{
				if (FEntries[entryIndex].getHashCode() == hashCode && 0 == SBStrUtils
					.compareStr(FEntries[entryIndex].getStrKey(), key)) {
					if (add) {
						Result = false;
					} else {
						FEntries[entryIndex].setValue(value);
						FVersion++;
					}
					return Result;
				}
			}
			entryIndex = FEntries[entryIndex].getNext();
		}
		// Freed slots are reused before FCount grows, so resize only ever runs with an empty free
		// list.
		if (FFreeCount > 0) {
			entryIndex = FFreeList;
			FFreeList = FEntries[entryIndex].getNext();
			FFreeCount--;
		} else {
			if ((FEntries != null ? FEntries.length : 0) == FCount) {
				// Resize changes the modulus, so the bucket chosen above is recomputed; after
				// resize FEntries and FBuckets have the same length.
				resize(expandPrime(FCount));
				targetBucket = (int) ((hashCode & 0xFFFFFFFFL) % (0xFFFFFFFFL & (
					FEntries != null ? FEntries.length : 0)));
			}
			entryIndex = FCount;
			++FCount;
		}
		// A reused free slot keeps its entry object; only never-used slots need a new one.
		if (null == FEntries[entryIndex]) {
			FEntries[entryIndex] = new TElDictionaryEntry();
		}
		FEntries[entryIndex].setHashCode(hashCode);
		FEntries[entryIndex].setNext(FBuckets[targetBucket]);
		FEntries[entryIndex].setStrKey(key);
		// String keys also store their UTF-8 bytes, which getByteKeys returns for them.
		FEntries[entryIndex].setByteKey(SBStrUtils.strToUTF8(key));
		FEntries[entryIndex].setValue(value);
		FBuckets[targetBucket] = entryIndex;
		FVersion++;
		return Result;
	}

	/**
	 * Byte-key counterpart of the string insert. The key goes through SBBufferUtils.cloneArray,
	 * and the string key is left empty, which remove(TObject) uses to tell the two key kinds
	 * apart.
	 */
	final boolean insert(byte[] key, TObject value, boolean add) {
		boolean Result;
		int hashCode;
		int targetBucket;
		int entryIndex;
		Result = true;
		if ((FBuckets != null ? FBuckets.length : 0) == 0) {
			initialize(0);
		}
		hashCode = getHash(key);
		targetBucket = (int) ((hashCode & 0xFFFFFFFFL) % (0xFFFFFFFFL & (
			FBuckets != null ? FBuckets.length : 0)));
		entryIndex = FBuckets[targetBucket];
		while (entryIndex >= 0) {
			if (null == FEntries[entryIndex]) {
				break;
			}
			{
				if (FEntries[entryIndex].getHashCode() == hashCode && 0 == SBBufferUtils
					.compareArrays(FEntries[entryIndex].getByteKey(), key)) {
					if (add) {
						Result = false;
					} else {
						FEntries[entryIndex].setValue(value);
						FVersion++;
					}
					return Result;
				}
			}
			entryIndex = FEntries[entryIndex].getNext();
		}
		if (FFreeCount > 0) {
			entryIndex = FFreeList;
			FFreeList = FEntries[entryIndex].getNext();
			FFreeCount--;
		} else {
			if ((FEntries != null ? FEntries.length : 0) == FCount) {
				resize(expandPrime(FCount));
				targetBucket = (int) ((hashCode & 0xFFFFFFFFL) % (0xFFFFFFFFL & (
					FEntries != null ? FEntries.length : 0)));
			}
			entryIndex = FCount;
			++FCount;
		}
		if (null == FEntries[entryIndex]) {
			FEntries[entryIndex] = new TElDictionaryEntry();
		}
		FEntries[entryIndex].setHashCode(hashCode);
		FEntries[entryIndex].setNext(FBuckets[targetBucket]);
		FEntries[entryIndex].setStrKey("");
		FEntries[entryIndex].setByteKey(SBBufferUtils.cloneArray(key));
		FEntries[entryIndex].setValue(value);
		FBuckets[targetBucket] = entryIndex;
		FVersion++;
		return Result;
	}

	/**
	 * Frees every entry object below FCount, calling the delete handler for each one first; freed
	 * slots report a null value. It then drops both arrays before the inherited teardown.
	 */
	public void Destroy() {
		int i;
		{
			i = 0;
			if (i <= (FCount - 1)) {
				do {
					if (FEntries[i] != null) {
						if (FOnDeleteValue.method.code != null) {
							FOnDeleteValue.invoke(this,
								FEntries[i].getValue());
						}
						FEntries[i].Free();
					}
				} while (i++ < (FCount - 1));
			}
		}
		FBuckets = new int[0];
		FEntries = new TElDictionaryEntry[0];
		FCount = 0;
		super.Destroy();
	}

	/**
	 * Returns the first of SmallPrimes indexes 0 through 71 that is at least min. Past that table
	 * it tests odd numbers from min upward, by trial division up to the rounded square root, and
	 * takes the first prime j for which j - 1 is divisible by 101. If the scan reaches the int
	 * limit, min is returned unchanged.
	 */
	final int getPrime(int min) {
		int Result;
		int i;
		int j;
		boolean prime;
		int t;
		int k;
		Result = min;
		{
			i = 0;
			if (i <= 71) {
				do {
					if (SBDictionary.SmallPrimes[i] >= min) {
						Result = SBDictionary.SmallPrimes[i];
						return Result;
					}
				} while (i++ < 71);
			}
		}
		j = min;
		// Setting the low bit starts the scan on an odd number; for example, 1000 becomes 1001.
		j = j | 1;
		while (j < 0x7FFFFFFF) {
			prime = true;
			t = (int) (system.fpc_round_real(system.fpc_sqrt_real(j)));
			if (t >= 3) {
				{
					k = 2;
					if (k <= t) {
						do {
							if (0 == j % k) {
								prime = false;
								break;
							}
						} while (k++ < t);
					}
				}
			}
			if (prime && 0 == (j - 1) % 101) {
				Result = j;
				return Result;
			}
			j += 2;
		}
		return Result;
	}

	/**
	 * Growth size for a full table: a prime of at least twice t, except that counts from
	 * 0x3FF7FFFF up to just below 0x7FEFFFFD map straight to 0x7FEFFFFD instead of doubling.
	 */
	final int expandPrime(int t) {
		int Result;
		if (t >= 0x3FF7FFFF
			&& t < 0x7FEFFFFD) {
			Result = 0x7FEFFFFD;
		} else {
			// For example, t = 10 asks getPrime for at least 20.
			Result = getPrime(t << 1);
		}
		return Result;
	}

	/**
	 * Allocates both arrays at getPrime(t) slots with every bucket empty and no free list. Counts
	 * are left untouched; both callers reach it only while no slot has been used.
	 */
	final void initialize(int t) {
		int newSize;
		int i;
		newSize = getPrime(t);
		FBuckets = new int[newSize];
		{
			i = 0;
			if (i <= (newSize - 1)) {
				do {
					FBuckets[i] = -1;
				} while (i++ < (newSize - 1));
			}
		}
		FEntries = new TElDictionaryEntry[newSize];
		{
			i = 0;
			if (i <= (newSize - 1)) {
				do {
					FEntries[i] = null;
				} while (i++ < (newSize - 1));
			}
		}
		FFreeList = -1;
	}

	/**
	 * Hashes each UTF-16 char as two bytes, low then high. Each byte is xored into the running
	 * value, which is then multiplied by 16777619 with int wraparound; a null string hashes like
	 * an empty one. For "A" the string hash mixes 65 and then 0, while the byte overload hashing
	 * its UTF-8 form mixes only 65.
	 */
	final int getHash(String s) {
		int Result;
		int i;
		int c;
		Result = -2128831035;
		{
			i = 0;
			if (i <= ((s != null ? s.length() : 0) - 1)) {
				do {
					c = (int) s.charAt(i);
					Result = (Result ^ (c & 0xFF)) * 16777619;
					Result = (Result ^ (c >> 8)) * 16777619;
				} while (i++ < ((s != null ? s.length() : 0) - 1));
			}
		}
		return Result;
	}

	/**
	 * Same scheme over single bytes, each read unsigned through the 0xFF mask; a null array hashes
	 * like an empty one.
	 */
	final int getHash(byte[] b) {
		int Result;
		int i;
		Result = -2128831035;
		{
			i = 0;
			if (i <= ((b != null ? b.length : 0) - 1)) {
				do {
					Result = (Result ^ (b[i] & 0xFF)) * 16777619;
				} while (i++ < ((b != null ? b.length : 0) - 1));
			}
		}
		return Result;
	}

	/**
	 * Resizes both arrays to newSize while keeping the existing entry objects, empties every
	 * bucket, and rebuilds the chains by pushing each non-null slot below FCount onto its new
	 * bucket. insert calls it only with an empty free list, so each such slot is live.
	 */
	final void resize(int newSize) {
		int ObjArrayLen = 0;
		int i;
		int j;
		int oldSize;
		if (FBuckets != null) {

			ObjArrayLen = FBuckets.length;
		}
		oldSize = ObjArrayLen;
		FBuckets = (int[]) system.fpc_setlength_dynarr_generic(FBuckets, new int[newSize], false, true);
		FEntries = (TElDictionaryEntry[]) system.fpc_setlength_dynarr_generic(FEntries,
			new TElDictionaryEntry[newSize], false, true);
		{
			i = 0;
			if (i <= (newSize - 1)) {
				do {
					FBuckets[i] = -1;
				} while (i++ < (newSize - 1));
			}
		}
		// Slots added by growth start null, so insert allocates entries for them.
		if (newSize > oldSize) {
			{
				i = oldSize;
				if (i <= (newSize - 1)) {
					do {
						FEntries[i] = null;
					} while (i++ < (newSize - 1));
				}
			}
		}
		{
			i = 0;
			if (i <= (FCount - 1)) {
				do {
					if (FEntries[i] != null) {
						// Buckets are chosen with the same unsigned modulo that lookups use, now
						// taken over newSize.
						j = (int) ((FEntries[i].getHashCode() & 0xFFFFFFFFL) % (0xFFFFFFFFL
							& newSize));
						FEntries[i].setNext(FBuckets[j]);
						FBuckets[j] = i;
					}
				} while (i++ < (FCount - 1));
			}
		}
	}

	/**
	 * Returns null both for a missing key and for a key stored with a null value; containsKey or
	 * tryGetValue tells the two cases apart.
	 */
	public final TObject getItem(String key) {
		TObject Result;
		int i;
		i = findEntry(key);
		if (i < 0) {
			Result = null;
		} else {
			Result = FEntries[i].getValue();
		}
		return Result;
	}

	public final TObject getItem(byte[] key) {
		TObject Result;
		int i;
		i = findEntry(key);
		if (i < 0) {
			Result = null;
		} else {
			Result = FEntries[i].getValue();
		}
		return Result;
	}

	public final void setItem(String key, TObject value) {
		insert(key, value, false);
	}

	public final void setItem(byte[] key, TObject value) {
		insert(key, value, false);
	}

	/**
	 * Returns false and keeps the existing value when the key is already present.
	 */
	public final boolean add(String key, TObject value) {
		boolean Result;
		Result = insert(key, value, true);
		return Result;
	}

	public final boolean add(byte[] key, TObject value) {
		boolean Result;
		Result = insert(key, value, true);
		return Result;
	}

	public final boolean containsKey(String key) {
		boolean Result;
		int i;
		i = findEntry(key);
		Result = i >= 0;
		return Result;
	}

	public final boolean containsKey(byte[] key) {
		boolean Result;
		int i;
		i = findEntry(key);
		Result = i >= 0;
		return Result;
	}

	/**
	 * Linear scan over the slots below FCount, comparing values by reference identity.
	 */
	public final boolean containsValue(TObject value) {
		boolean Result;
		int i;
		Result = false;
		{
			i = 0;
			if (i <= (FCount - 1)) {
				do {
					if (FEntries[i] != null) {
						if (FEntries[i].getValue() == value) {
							Result = true;
							return Result;
						}
					}
				} while (i++ < (FCount - 1));
			}
		}
		return Result;
	}

	/**
	 * Unlinks the matching entry from its chain, through the previous entry or through the bucket
	 * head when it is first. It then blanks the hash and keys, passes the value to the delete
	 * handler, nulls the value and pushes the slot onto the free list. The entry object stays in
	 * FEntries for reuse.
	 */
	public final boolean remove(String key) {
		boolean Result;
		int hashCode;
		int targetBucket;
		int entryIndex;
		int lastIndex;
		Result = false;
		if ((FBuckets != null ? FBuckets.length : 0) > 0) {
			hashCode = getHash(key);
			targetBucket = (int) ((hashCode & 0xFFFFFFFFL) % (0xFFFFFFFFL & (
				FBuckets != null ? FBuckets.length : 0)));
			entryIndex = FBuckets[targetBucket];
			lastIndex = -1;
			while (entryIndex >= 0) {
				if (null == FEntries[entryIndex]) {
					break;
				}
				{
					if (FEntries[entryIndex].getHashCode() == hashCode && 0 == SBStrUtils
						.compareStr(key, FEntries[entryIndex].getStrKey())) {
						if (lastIndex >= 0) {
							FEntries[lastIndex].setNext(FEntries[entryIndex]
								.getNext());
						} else {
							FBuckets[targetBucket] = FEntries[entryIndex]
								.getNext();
						}
						// A zero hash together with the null value set below marks the slot as
						// freed for getEntries.
						FEntries[entryIndex].setHashCode(0);
						FEntries[entryIndex].setNext(FFreeList);
						FEntries[entryIndex].setStrKey("");
						FEntries[entryIndex].setByteKey(SBUtils.emptyArray());
						if (FOnDeleteValue.method.code != null) {
							FOnDeleteValue.invoke(this,
								FEntries[entryIndex].getValue());
						}
						// The handler has already run, so it received the value before it is
						// cleared here.
						FEntries[entryIndex].setValue(null);
						FFreeList = entryIndex;
						FFreeCount++;
						Result = true;
						FVersion++;
						return Result;
					}
				}
				lastIndex = entryIndex;
				entryIndex = FEntries[entryIndex].getNext();
			}
		}
		return Result;
	}

	/**
	 * Byte-key counterpart of the string remove, matching with compareArrays.
	 */
	public final boolean remove(byte[] key) {
		boolean Result;
		int hashCode;
		int targetBucket;
		int entryIndex;
		int lastIndex;
		Result = false;
		if ((FBuckets != null ? FBuckets.length : 0) > 0) {
			hashCode = getHash(key);
			targetBucket = (int) ((hashCode & 0xFFFFFFFFL) % (0xFFFFFFFFL & (
				FBuckets != null ? FBuckets.length : 0)));
			entryIndex = FBuckets[targetBucket];
			lastIndex = -1;
			while (entryIndex >= 0) {
				if (null == FEntries[entryIndex]) {
					break;
				}
				{
					if (FEntries[entryIndex].getHashCode() == hashCode && 0 == SBBufferUtils
						.compareArrays(key, FEntries[entryIndex].getByteKey())) {
						if (lastIndex >= 0) {
							FEntries[lastIndex].setNext(FEntries[entryIndex]
								.getNext());
						} else {
							FBuckets[targetBucket] = FEntries[entryIndex]
								.getNext();
						}
						FEntries[entryIndex].setHashCode(0);
						FEntries[entryIndex].setNext(FFreeList);
						FEntries[entryIndex].setStrKey("");
						FEntries[entryIndex].setByteKey(SBUtils.emptyArray());
						if (FOnDeleteValue.method.code != null) {
							FOnDeleteValue.invoke(this,
								FEntries[entryIndex].getValue());
						}
						FEntries[entryIndex].setValue(null);
						FFreeList = entryIndex;
						FFreeCount++;
						Result = true;
						FVersion++;
						return Result;
					}
				}
				lastIndex = entryIndex;
				entryIndex = FEntries[entryIndex].getNext();
			}
		}
		return Result;
	}

	/**
	 * Removes only the first slot, in index order, whose value is the same object. An empty string
	 * key means the entry is byte-keyed, so the byte overload is used for it.
	 */
	public final boolean remove(TObject value) {
		boolean Result;
		int i;
		Result = false;
		{
			i = 0;
			if (i <= (FCount - 1)) {
				do {
					if (FEntries[i] != null) {
						if (FEntries[i].getValue() == value) {
							if ((FEntries[i].getStrKey() != null ? FEntries[i].getStrKey().length() : 0) <= 0) {
								Result = remove(FEntries[i].getByteKey());
							} else {
								Result = remove(FEntries[i].getStrKey());
							}
							return Result;
						}
					}
				} while (i++ < (FCount - 1));
			}
		}
		return Result;
	}

	/**
	 * value is a one-element holder; value[0] is written only when the key is found.
	 */
	public final boolean tryGetValue(String key, TObject[] value) {
		boolean Result;
		int i;
		Result = false;
		i = findEntry(key);
		if (i >= 0) {
			value[0] = FEntries[i].getValue();
			Result = true;
		}
		return Result;
	}

	public final boolean tryGetValue(byte[] key, TObject[] value) {
		boolean Result;
		int i;
		Result = false;
		i = findEntry(key);
		if (i >= 0) {
			value[0] = FEntries[i].getValue();
			Result = true;
		}
		return Result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Creates and initializes the dictionary
	 */
	public TElDictionary() {
		this(0);
	}

	/**
	 * A negative capacity throws. Zero leaves both arrays empty until the first insert, while a
	 * positive capacity sizes them to getPrime(aCapacity) at once.
	 */
	public TElDictionary(int aCapacity) {
		if (aCapacity < 0) {
			throw (new EElDictionaryError("Invalid parameter"));
		}
		FVersion = 0;
		FCount = 0;
		FFreeCount = 0;
		if (aCapacity <= 0) {
			FBuckets = new int[0];
			FEntries = new TElDictionaryEntry[0];
		} else {
			initialize(aCapacity);
		}
	}

	public int getCount() {
		return (FCount - FFreeCount);
	}

	public int getFreeCount() {
		return FFreeCount;
	}

	/**
	 * Returns a separate event object that fpcDeepCopy fills from the held handler.
	 */
	public TSBDictionaryDeleteValueEvent getOnDeleteValue() {
		TSBDictionaryDeleteValueEvent Result;
		Result = new TSBDictionaryDeleteValueEvent();
		FOnDeleteValue.fpcDeepCopy(Result);
		return Result;
	}

	/**
	 * Fills the held FOnDeleteValue object through fpcDeepCopy instead of replacing the field, so
	 * clear, remove and Destroy keep testing that same object.
	 */
	public void setOnDeleteValue(TSBDictionaryDeleteValueEvent Value) {
		Value.fpcDeepCopy(FOnDeleteValue);
	}
}
