/*
 * Holds an ordered list of DNS resource records and creates records of the matching class from a
 * resource type. It searches the records by type, name, key and signature fields, and verifies
 * signature records against public keys. Records enter through add, addCopy, insert or assign, and
 * the type-based entry points go through createResourceByType. FOwnRecords decides whether clear,
 * delete and Destroy free the records as well as removing them. verify gathers the records a
 * signature covers into a temporary non-owning set, prepares and sorts them, and writes them after
 * the signature record into a memory stream. It then hands that stream to the RSA, DSA or ECDSA
 * routine chosen by the signature's algorithm value.
 */
package obnorix.Base;

import java.util.Collections;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSResourceRecordSet extends TSBBaseObject
{
	/**
	 * Ordered storage for the records; indexes returned by add, find and the other searches are
	 * positions in this list, so insert, delete and sort shift them.
	 */
	protected ArrayList FList = new ArrayList();
	/**
	 * Defaults to true, so a new set frees its records on clear, delete and Destroy; verify turns
	 * it off on its temporary set because that set shares record objects with this one.
	 */
	protected boolean FOwnRecords = true;
	
	/**
	 * Adds a new resource record to the set.
	 */
	public final TElDNSResourceRecord add(TSBDNSResourceType type)
	{
		TElDNSResourceRecord r = null;
		r = createResourceByType(type);
		// When OwnRecords is true the new record belongs to the set from here on; the caller gets
		// a reference to fill in, not a copy.
		FList.add_2(r);
		
		return r;
	}
	
	/**
	 * Stores the given object itself, not a copy, and returns its position; with OwnRecords on, a
	 * later clear or delete frees it, so the caller must not free it as well.
	 */
	public final int add(TElDNSResourceRecord record)
	{
		return FList.add_2(record);
	}
	
	/**
	 * Adds a copy of resource record to the set.
	 */
	public final int addCopy(TElDNSResourceRecord record)
	{
		TElDNSResourceRecord cpy = null;
		// The copy is built from the source's resource type, so it gets the matching record class
		// before assign copies the fields into it.
		cpy = createResourceByType(record.getResourceType());
		cpy.assign(record);
		return FList.add_2(cpy);
	}
	
	/**
	 * Copies the content of another resource record set into this one.
	 * If OwnRecords property is set to True, the resource records
	 * previously held by this set are destroyed before assignment.
	 */
	public void assign(TElDNSResourceRecordSet value)
	{
		// Existing records are cleared, and freed when owned, before copying; each record of value
		// is then rebuilt through add by type plus assign, so this set ends up holding new objects
		// rather than sharing value's records.
		clear();
		
		int index = 0;

		index = -1;
		// The do-while runs only when value has at least one record; index starts at -1 and is
		// raised before each use, so positions 0 to Count-1 are copied in order.
		if (value.getCount() - 1 >= 0)
		{
			do
			{
				index++;
				add(value.getItem(index).getResourceType()).assign(value.getItem(index));
			}
			while (value.getCount() - 1 > index);
		}
	}
	
	/**
	 * Deletes all the items from the resource record set.
	 * If OwnRecords is set to True, destroys the resource
	 * records as well.
	 */
	public final void clear()
	{
		if (FList.getCount() > 0)
		{
			if (FOwnRecords)
			{
				int i = 0;
				TElDNSResourceRecord o = null;
				
				// Walks from the last position down and nulls each slot before freeing its record,
				// so the list never holds a freed object; null slots are skipped.
				for (i = FList.getCount() - 1; i >= 0; i--)
				{
					if (FList.getItem(i) != null)
					{
						o = (TElDNSResourceRecord)(FList.getItem(i));
						FList.setItem(i, null);
						Object[] os = {o};
						SBUtils.freeAndNil(os);
						o = (TElDNSResourceRecord) os[0];
					}
				}
			}

			// The list is emptied whether or not records were freed, so with OwnRecords off the
			// records survive and remain with whoever else holds them.
			FList.clear();
		}
	}
	
	/**
	 * Creates an identical copy of the resource record set.
	 */
	public final TElDNSResourceRecordSet clone_2()
	{
		TElDNSResourceRecordSet result = null;
		
		result = 
			new TElDNSResourceRecordSet();
		// The clone has OwnRecords at its default of true and receives its own copies through
		// assign, so freeing the clone leaves this set's records intact.
		result.assign(this);
		
		return result;
	}
	
	/**
	 * Creates a new resource record by the resource type specified.
	 */
	protected TElDNSResourceRecord createResourceByType(TSBDNSResourceType resourceType)
	{
		TElDNSResourceRecord result = null;
		// Ordinals 1 to 19 each pick a specialised record class; any other ordinal, including 0,
		// falls back to the plain TElDNSResourceRecord.
		switch (resourceType.fpcOrdinal())
		{
			case 1:
				result = new TElDNSIPv4AddressRecord();
				break;
			case 2:
				result = new TElDNSNameServerRecord();
				break;
			case 3:
				result = new TElDNSCanonicalNameRecord();
				break;
			case 4:
				result = new TElDNSStartOfAuthorityRecord();
				break;
			case 5:
				result = new TElDNSWellKnownServiceRecord();
				break;
			case 6:
				result = new TElDNSDomainNamePointerRecord();
				break;
			case 7:
				result = new TElDNSHostInfoRecord();
				break;
			case 8:
				result = new TElDNSMailInfoRecord();
				break;
			case 9:
				result = new TElDNSMailExchangeRecord();
				break;
			case 10:
				result = new TElDNSTextStringsRecord();
				break;
			case 11:
				result = new TElDNSIPv6AddressRecord();
				break;
			case 12:
				result = new TElDNSServiceLocationRecord();
				break;
			case 13:
				result = new TElDNSExtensionsRecord();
				break;
			case 14:
				result = new TElDNSDelegationSignerRecord();
				break;
			case 15:
				result = new TElDNSSignatureRecord();
				break;
			case 16:
				result = new TElDNSNextSecureRecord();
				break;
			case 17:
				result = new TElDNSPublicKeyRecord();
				break;
			case 18:
				result = new TElDNSNextSecure3Record();
				break;
			case 19:
				result = new TElDNSNextSecure3ParamRecord();
				break;
			default:
				result = new TElDNSResourceRecord();
				break;
		}
		
		// The type is stored on the new record whichever branch ran, so a fallback record still
		// reports the type that was requested.
		result.setResourceType(resourceType);
		
		return result;
	}
	
	/**
	 * Deletes the resource specified.
	 *
	 * @param index It must be less than the value returned by Count.
	 */
	public final void delete(int index)
	{
		TElDNSResourceRecord res = null;

		// The record is fetched before removeAt so that it can still be freed after its slot is
		// gone; removal shifts later positions down by one.
		res = getItem(index);
		FList.removeAt(index);

		if (FOwnRecords)
		{
			Object[] os = {res};
			SBUtils.freeAndNil(os);
			res = (TElDNSResourceRecord) os[0];
		}
	}
	
	/**
	 * Destroys the set; the records are destroyed too if OwnRecords is set.
	 */
	@Override
	public void Destroy()
	{
		// Records are cleared first, while the list still exists, and only then is the list itself
		// freed.
		clear();
		Object[] os = {FList};
		SBUtils.freeAndNil(os);
		FList = (ArrayList) os[0];
		super.Destroy();
	}
	
	/**
	 * Searches for specified record with the specified name.
	 */
	public final int find(String name, TSBDNSResourceType resourceType, int fromIndex)
	{
		int result = 0;

		result = -1;
		// The scan starts at fromIndex and stops at the first match, returning its position or -1;
		// a fromIndex at or past Count returns -1 at once. Example: with 3 records and fromIndex
		// 1, only positions 1 and 2 are checked.
		if (FList.getCount() > fromIndex)
		{
			int index = 0;

			index = fromIndex - 1;
			if (FList.getCount() - 1 >= fromIndex)
			{
				do
				{
					index++;
					// Types are compared by ordinal and names through SBStrUtils.sameText; passing
					// the last found position plus one as fromIndex continues the search after
					// that match.
					if (resourceType.fpcOrdinal() == ((TElDNSResourceRecord)(FList.getItem(index))).getResourceType().fpcOrdinal() && 
						SBStrUtils.sameText(((TElDNSResourceRecord)(FList.getItem(index))).getName(), name))
					{
						result = index;

						return result;
					}
				}
				while (FList.getCount() - 1 > index);
			}
		}

		return result;
	}
	
	/**
	 * Searches for the first record of the specified type.
	 */
	public final int findAny(TSBDNSResourceType resourceType, int fromIndex)
	{
		int result = 0;

		result = -1;
		if (FList.getCount() > fromIndex)
		{
			int index = 0;

			index = fromIndex - 1;
			if (FList.getCount() - 1 >= fromIndex)
			{
				do
				{
					index++;
					// Same scan as find, but it matches on the type ordinal alone and ignores the
					// name.
					if (resourceType.fpcOrdinal() == ((TElDNSResourceRecord)(FList.getItem(index))).getResourceType().fpcOrdinal())
					{
						result = index;

						return result;
					}
				}
				while (FList.getCount() - 1 > index);
			}
		}

		return result;
	}
	
	/**
	 * Searches for public key with the specified name, tag and algorithm.
	 */
	public final int findKey(String name, short tag, byte algorithm, int fromIndex)
	{
		int result = 0;
		// Java short and byte are signed, so the tag and algorithm are masked to their unsigned
		// values, and each record's values are masked the same way; a tag of (short)-1 becomes
		// 65535 on both sides.
		int tagValue = tag & 0xFFFF;
		int algorithmValue = algorithm & 0xFF;

		result = -1;

		if (FList.getCount() > fromIndex)
		{
			int index = 0;

			index = fromIndex - 1;
			// Because && short-circuits, the cast to TElDNSPublicKeyRecord is only evaluated after
			// the type ordinal check has passed.
			if (FList.getCount() - 1 >= fromIndex)
			{
				do
				{
					index++;
					// ordinal 17 is the public key record type
					if (((TElDNSResourceRecord)(FList.getItem(index))).getResourceType().fpcOrdinal() == 17 && 
						SBStrUtils.sameText(((TElDNSResourceRecord)(FList.getItem(index))).getName(), name) && 
						(((TElDNSPublicKeyRecord)(FList.getItem(index))).getKeyTag() & 0xFFFF) == tagValue &&
						(((TElDNSPublicKeyRecord)(FList.getItem(index))).getAlgorithm() & 0xFF) == algorithmValue)
					{
						result = index;

						return result;
					}
				}
				while (FList.getCount() - 1 > index);
			}
		}

		return result;
	}
	
	/**
	 * Searches for signature record for the resource type specified.
	 */
	public final int findSignature(String name, TSBDNSResourceType resourceType, int fromIndex)
	{
		int result = 0;

		result = -1;
		if (FList.getCount() > fromIndex)
		{
			TElDNSResourceRecord r = null;
			int index = 0;

			index = fromIndex - 1;
			if (FList.getCount() - 1 >= fromIndex)
			{
				do
				{
					index++;
					// Besides the signature type and the owner name, the covered type stored in
					// the signature must equal resourceType; the cast is reached only after the
					// type check succeeds.
					r = (TElDNSResourceRecord)(FList.getItem(index));
					// ordinal 15 is the signature record type
					if (r.getResourceType().fpcOrdinal() == 15 && 
						SBStrUtils.sameText(r.getName(), name) && 
						resourceType.fpcOrdinal() == (((TElDNSSignatureRecord)r).getCoveredType()).fpcOrdinal())
					{
						result = index;

						return result;
					}
				}
				while (FList.getCount() - 1 > index);
			}
		}

		return result;
	}
	
	/**
	 * Searches for self-signing signature record for the resource type specified.
	 */
	public final int findSelfSignedSignature(String name, TSBDNSResourceType resourceType, int fromIndex)
	{
		int result = 0;

		result = -1;
		if (FList.getCount() > fromIndex)
		{
			TElDNSResourceRecord r = null;
			int index = 0;

			index = fromIndex - 1;
			if (FList.getCount() - 1 >= fromIndex)
			{
				do
				{
					index++;
					r = (TElDNSResourceRecord)(FList.getItem(index));
					// Also requires the signer name to equal the owner name, so only signatures
					// made under the name itself match.
					if (r.getResourceType().fpcOrdinal() == 15 && 
						SBStrUtils.sameText(r.getName(), name) && 
						resourceType.fpcOrdinal() == (((TElDNSSignatureRecord)r).getCoveredType()).fpcOrdinal() &&
						SBStrUtils.sameText(((TElDNSSignatureRecord)r).getSigner(), name))
					{
						result = index;

						return result;
					}
				}
				while (FList.getCount() - 1 > index);
			}
		}

		return result;
	}
	
	/**
	 * Searches for signature record for the resource type specified.
	 */
	public final int findSignature(String name, TSBDNSResourceType resourceType, TElDNSPublicKeyRecord publicKey, int fromIndex)
	{
		int result = 0;

		result = -1;
		if (FList.getCount() > fromIndex)
		{
			TElDNSResourceRecord r = null;
			int index = 0;

			index = fromIndex - 1;
			if (FList.getCount() - 1 >= fromIndex)
			{
				do
				{
					index++;
					r = (TElDNSResourceRecord)(FList.getItem(index));
					// Instead of the signer name, this overload requires the signature's key tag
					// and algorithm to equal those of publicKey, each masked to unsigned before
					// the comparison.
					if (r.getResourceType().fpcOrdinal() == 15 && 
						SBStrUtils.sameText(r.getName(), name) && 
						resourceType.fpcOrdinal() == (((TElDNSSignatureRecord)r).getCoveredType()).fpcOrdinal() && 
						(publicKey.getKeyTag() & 0xFFFF) == (0xFFFF & ((TElDNSSignatureRecord)r).getKeyTag()) && 
						(publicKey.getAlgorithm() & 0xFF) == (0xFF & ((TElDNSSignatureRecord)r).getAlgorithm()))
					{
						result = index;

						return result;
					}
				}
				while (FList.getCount() - 1 > index);
			}
		}

		return result;
	}
	
	/**
	 * Searches for a signature record for the resource type specified
	 * whose signer differs from the record name.
	 */
	public final int findSignatureByUpperLevel(String name, TSBDNSResourceType resourceType, int fromIndex)
	{
		int result = 0;

		result = -1;
		if (FList.getCount() > fromIndex)
		{
			TElDNSResourceRecord r = null;
			int index = 0;

			index = fromIndex - 1;
			if (FList.getCount() - 1 >= fromIndex)
			{
				do
				{
					index++;
					r = (TElDNSResourceRecord)(FList.getItem(index));
					// The negated signer test makes this the complement of findSelfSignedSignature
					// for the same name and covered type.
					if (r.getResourceType().fpcOrdinal() == 15 && 
						SBStrUtils.sameText(r.getName(), name) && 
						resourceType.fpcOrdinal() == (((TElDNSSignatureRecord)r).getCoveredType()).fpcOrdinal() && 
						!SBStrUtils.sameText(((TElDNSSignatureRecord)r).getSigner(), name))
					{
						result = index;

						return result;
					}
				}
				while (FList.getCount() - 1 > index);
			}
		}

		return result;
	}
	
	/**
	 * Returns the number of items in the resource record set.
	 */
	public final int getCount()
	{
		return FList.getCount();
	}
	
	/**
	 * Contains all stored resources.
	 *
	 * @param index must be less than the value returned by Count.
	 */
	public final TElDNSResourceRecord getItem(int index)
	{
		// The cast assumes each stored object is a TElDNSResourceRecord, which holds for objects
		// added through this class's methods.
		return (TElDNSResourceRecord)(FList.getItem(index));
	}
	
	public final int indexOf(TElDNSResourceRecord record)
	{
		return FList.indexOf(record);
	}
	
	/**
	 * Inserts a new resource record to the set.
	 */
	public final TElDNSResourceRecord insert(int beforeIndex, TSBDNSResourceType type)
	{
		TElDNSResourceRecord r = null;
		r = createResourceByType(type);
		// beforeIndex is passed straight to FList.insert, so its allowed range is that method's
		// rule; records at and after that position move up by one.
		FList.insert(beforeIndex, r);
		return r;
	}
	
	public final int remove(TElDNSResourceRecord record)
	{
		int result = 0;

		result = FList.indexOf(record);
		// Unlike delete, the record is only detached and never freed, whatever OwnRecords says, so
		// the caller holds it afterwards; -1 is returned when the record is not in the set.
		if (result >= 0)
			FList.removeAt(result);

		return result;
	}
	
	/**
	 * Sorts the items with TElDNSResourceRecordComparer.
	 */
	public final void sort()
	{
		// verify relies on this ordering so that covered records are written to the signed stream
		// in a fixed order, whatever order they were added in.
		Collections.sort(FList, new TElDNSResourceRecordComparer());
	}
	
	/**
	 * Verifies the signature against the public key specified.
	 */
	public final int verify(TElDNSSignatureRecord signer, TElDNSPublicKeyRecord publicKey)
	{
		int result = 0;

		if (publicKey != null)
		{
			// All five checks must hold: the same algorithm, a signer name equal to the key's
			// owner name, the same key tag, the zone key flag set, and non-empty key bytes;
			// otherwise the key is rejected without the list being searched.
			if ((0xFF & publicKey.getAlgorithm()) == (0xFF & signer.getAlgorithm()) && 
				SBStrUtils.sameText(signer.getSigner(), publicKey.getName()) &&
				(0xFFFF & publicKey.getKeyTag()) == (0xFFFF & signer.getKeyTag()) && 
				publicKey.getZoneKey() && ((publicKey.getPublicKey() != null ? publicKey.getPublicKey().length : 0) != 0))
			{
				int index = 0;
				
				// The signer must itself be a member of this set, because its position limits
				// which records are gathered below.
				index = FList.indexOf(signer);
				if (index >= 0)
				{
					// Any non-zero result from validate is returned unchanged, and no
					// cryptographic check runs.
					result = signer.validate();
					if (result == 0)
					{
						TElDNSResourceRecordSet records = null;
						
						records = new TElDNSResourceRecordSet();
						try
						{
							// The temporary set holds the same record objects as this set, so it
							// must not free them when the finally block destroys it.
							records.setOwnRecords(false);
							int i = 0;

							i = -1;
							// Only positions 0 to index-1, the records placed before the
							// signature, are gathered, and only when their resource code equals
							// the covered code and their name matches; a signature at position 0
							// therefore covers nothing and yields 42769.
							if (index - 1 >= 0)
							{
								do
								{
									i++;
									if ((0xFFFF & signer.getCoveredCode()) == (0xFFFF & getItem(i).getResourceCode()) && 
										SBStrUtils.sameText(getItem(i).getName(), signer.getName()))
										records.add(getItem(i));
								}
								while (index - 1 > i);
							}
							
							if (records.getCount() != 0)
							{
								String canonicalName = "";

								// The owner name is lowercased; when labelCount reports more
								// labels than the signature's label field, the name becomes "*."
								// followed by extractLabels for that label count, and the records
								// are prepared under that form.
								canonicalName = SBStrUtils.lowerCase(signer.getName());
								if (SBDNSSECUtils.labelCount(canonicalName) > (0xFF & signer.getLabels()))
								{
									canonicalName = "*." + SBDNSSECUtils.extractLabels(canonicalName, 0xFF & signer.getLabels());
								}
								
								i = -1;
								if (records.getCount() - 1 >= 0)
								{
									do
									{
										i++;
										// prepare is applied to the shared objects, so it also
										// changes the records held in this set, not copies of
										// them.
										records.getItem(i).prepare(canonicalName, signer.getOriginalTTL());
									}
									while (records.getCount() - 1 > i);
								}

								String[] nameRef = {canonicalName};
								SBUtils.releaseString(nameRef);
								canonicalName = nameRef[0];
								// Sorting happens after prepare, so the order follows the prepared
								// records as TElDNSResourceRecordComparer compares them.
								records.sort();
								TElStream stream = null;
								
								stream = new TElMemoryStream();
								try
								{
									// The signature record is prepared with its signer name and
									// written first, then each covered record in sorted order;
									// this byte sequence is what the signature is checked against.
									signer.prepare(signer.getSigner(), signer.getOriginalTTL());
									signer.write(stream);
									i = -1;
									if (records.getCount() - 1 >= 0)
									{
										do
										{
											i++;
											records.getItem(i).write(stream);
										}
										while (records.getCount() - 1 > i);
									}
									
									// Rewinding to the start lets the chosen verifier read the
									// whole buffer.
									stream.setPosition(0);
									// Only these algorithm values reach a verifier; verifyRSA and
									// verifyECDSA switch on the same value again to pick their
									// scheme or curve.
									switch ((0xFF & signer.getAlgorithm()))
									{
										case 1:
										case 5:
										case 7:
										case 8:
										case 10:
											result = verifyRSA(stream, signer, publicKey);
											break;
										case 3:
										case 6:
											result = verifyDSA(stream, signer, publicKey);
											break;
										case 13:
										case 14:
											result = verifyECDSA(stream, signer, publicKey);
											break;
										default:
											// unsupported algorithm
											result = 42773;
											break;
									}
								}
								finally
								{
									// The stream, and below it the temporary set, are freed even
									// when writing or verifying throws.
									Object[] os = {stream};
									SBUtils.freeAndNil(os);
									stream = (TElStream) os[0];
								}
							}
							else
								// no records covered by the signature
								result = 42769;
						}
						finally
						{
							Object[] os = {records};
							SBUtils.freeAndNil(os);
							records = (TElDNSResourceRecordSet) os[0];
						}
					}
				}
				else
					// signature is not in this set
					result = 42768;
			}
			else
				// key does not match the signature
				result = 42775;
		}
		else
			// no public key given
			result = 42774;

		return result;
	}
	
	/**
	 * Splits the key bytes into DSA parameters, imports them and checks the signature over the
	 * stream; exceptions that defaultExceptionHandler does not ask to rethrow become result codes.
	 */
	protected final int verifyDSA(TElStream stream, TElDNSSignatureRecord signer, TElDNSPublicKeyRecord publicKey)
	{
		try
		{
			int result = 0;
			byte[] p = SBUtils.emptyArray();
			byte[] q = SBUtils.emptyArray();
			byte[] g = SBUtils.emptyArray();
			byte[] y = SBUtils.emptyArray();
			TElDSAKeyMaterial k = null;
			
			// Set first so that each early return during key parsing reports a key mismatch.
			result = 42775;
			k = new TElDSAKeyMaterial();
			try
			{
				int t = 0;
				TElDSAPublicKeyCrypto crypto = null;

				try
				{
					t = publicKey.getPublicKey()[0] & 0xFF;
					// The first byte t determines all sizes; values above 8 are refused before any
					// arrays are allocated.
					if (t > 8)
						return result;

					q = new byte[20];
					// Shifting by 3 multiplies by 8, so p, g and y are each 64+8t bytes long and q
					// is 20. Example: t=8 gives 128-byte p, g and y at offsets 21, 149 and 277
					// after the 1-byte prefix and q, for 405 bytes in all.
					t <<= 3;
					p = new byte[64 + t];
					g = new byte[64 + t];
					y = new byte[64 + t];
					SBBufferUtils.sbMove(publicKey.getPublicKey(), 1, q, 0, 20);
					SBBufferUtils.sbMove(publicKey.getPublicKey(), 0 + 21, p, 0, 64 + t);
					SBBufferUtils.sbMove(publicKey.getPublicKey(), 0 + 20 + 1 + 64 + t, g, 0, 64 + t);
					SBBufferUtils.sbMove(publicKey.getPublicKey(), 0 + 20 + 1 + 64 + t + 64 + t, y, 0, 64 + t);
					k.importPublicKey(p, 0, 64 + t, q, 0, 20, g, 0, 64 + t, y, 0, 64 + t);
				}
				catch (Exception e)
				{
					// Any exception while parsing lands here; unless the handler asks for it to be
					// rethrown, the key mismatch code preset above is returned.
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;

					return result;
				}

				crypto = new TElDSAPublicKeyCrypto(5, null);
				try
				{
					// Input encoding is raw binary, so the data and the signature are passed as
					// plain byte buffers.
					crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
					crypto.setKeyMaterial(k);
					result = 42777;
					try
					{
						TElStream sigStream = null;
						
						sigStream = new TElMemoryStream();
						try
						{
							// The signature bytes go through a memory stream and back to a buffer
							// via streamToBuffer before verifyDetached; the crypto result is then
							// mapped to this class's result codes.
							sigStream.write(signer.getSignature(), 0, signer.getSignature() != null ? signer.getSignature().length : 0);
							sigStream.setPosition(0);
							byte[] data = SBDNSSECTypes.streamToBuffer(stream);
							byte[] signature = SBDNSSECTypes.streamToBuffer(sigStream);
							result = SBDNSSECTypes.verificationResultToDnsVerifyResult(crypto.verifyDetached(data, 0,
									data != null ? data.length : 0, signature, 0, signature != null ? signature.length : 0));
						}
						finally
						{
							Object[] os = {sigStream};
							SBUtils.freeAndNil(os);
							sigStream = (TElStream) os[0];
						}
					}
					catch (Exception e)
					{
						// unless rethrown, the error code set above is kept
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
					}
				}
				finally
				{
					Object[] os = {crypto};
					SBUtils.freeAndNil(os);
					crypto = (TElDSAPublicKeyCrypto) os[0];
				}
			}
			finally
			{
				// Runs on every exit, including the early returns above, freeing the key material
				// and releasing p, q, g and y.
				Object[] os = {k};
				SBUtils.freeAndNil(os);
				k = (TElDSAKeyMaterial) os[0];
				byte[][] pRef = {p};
				byte[][] qRef = {q};
				byte[][] gRef = {g};
				byte[][] yRef = {y};
				SBUtils.releaseArrays(pRef, qRef, gRef, yRef);
			}

			return result;
		}
		catch (Throwable thrown)
		{
			// rethrowUnchecked lets checked exceptions rethrown by the handler leave a method that
			// declares none.
			throw rethrowUnchecked(thrown);
		}
	}
	
	protected final int verifyECDSA(TElStream stream, TElDNSSignatureRecord signer, TElDNSPublicKeyRecord publicKey)
	{
		int result = 0;
		byte[] data = new byte[0];
		TSBPublicKeyVerificationResult vr = TSBPublicKeyVerificationResult.pkvrSuccess;
		byte[] hashAlgorithm = SBUtils.emptyArray();
		
		TElECKeyMaterial k = null;

		k = new TElECKeyMaterial();
		try
		{
			try
			{
				// The algorithm value picks both the curve and the hash OID given to
				// TElECDSAPublicKeyCrypto; any other value returns 42773, and k is still freed by
				// the outer finally.
				switch ((0xFF & signer.getAlgorithm()))
				{
					case 13:
						k.setCurve(25101);
						hashAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_PLAIN_SHA256);
						break;
					case 14:
						k.setCurve(25102);
						hashAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_PLAIN_SHA384);
						break;
					default:
						result = 42773;
						return result;
				}

				// the key holds the X and Y coordinates of equal length
				int half = (publicKey.getPublicKey() != null ? publicKey.getPublicKey().length : 0) / 2;
				// Integer division splits the key into two equal halves: a 64-byte key gives
				// regions 0..31 and 32..63, and with an odd length the last byte is left out.
				k.importPublicKey(publicKey.getPublicKey(), 0, half, publicKey.getPublicKey(), half, half);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;

				// Import failures report a key mismatch unless the handler asks for a rethrow.
				result = 42775;

				return result;
			}

			TElECDSAPublicKeyCrypto ec = null;

			ec = new TElECDSAPublicKeyCrypto(hashAlgorithm, null);
			try
			{
				ec.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
				ec.setKeyMaterial(k);
				// Unlike the RSA and DSA paths, the data is read with streamReadAll, and the
				// signature bytes are passed directly without a stream round trip.
				data = SBStreams.streamReadAll(stream);

				result = SBDNSSECTypes.verificationResultToDnsVerifyResult(ec.verifyDetached(data, 0,
						data != null ? data.length : 0, signer.getSignature(), 0,
						signer.getSignature() != null ? signer.getSignature().length : 0));
			}
			finally
			{
				// data is released and the crypto object freed even when verification throws.
				byte[][] dataRef = {data};
				SBUtils.releaseArray(dataRef);
				data = dataRef[0];
				Object[] os = {ec};
				SBUtils.freeAndNil(os);
				ec = (TElECDSAPublicKeyCrypto) os[0];
			}
		}
		finally
		{
			Object[] os = {k};
			SBUtils.freeAndNil(os);
			k = (TElECKeyMaterial) os[0];
		}

		return result;
	}
	
	protected final int verifyRSA(TElStream stream, TElDNSSignatureRecord signer, TElDNSPublicKeyRecord publicKey)
	{
		try
		{
			int result = 0;
			TElRSAKeyMaterial rk = null;
			
			rk = new TElRSAKeyMaterial();
			try
			{
				try
				{
					// A zero first byte means the length t is read with swapUInt16 at offset 1 and
					// its region starts at 3; otherwise the first byte itself is t and the region
					// starts at 1. Example: first byte 3 in a 131-byte key passes bytes 1..3 as
					// the second region and the remaining 127 bytes from offset 4 as the first.
					if ((0xFF & publicKey.getPublicKey()[0]) == 0)
					{
						int t = 0;

						t = 0xFFFF & SBUtils.swapUInt16(publicKey.getPublicKey(), 1);
						rk.loadPublic(publicKey.getPublicKey(), 3 + t, (publicKey.getPublicKey() != null ? publicKey.getPublicKey().length : 0) - t - 3, publicKey.getPublicKey(), 3, t);
					}
					else
					{
						int t = 0;

						t = 0xFF & publicKey.getPublicKey()[0];
						rk.loadPublic(publicKey.getPublicKey(), 1 + t, (publicKey.getPublicKey() != null ? publicKey.getPublicKey().length : 0) - t - 1, publicKey.getPublicKey(), 1, t);
					}
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;

					// Parsing failures, such as an empty key array, report a key mismatch unless
					// the handler rethrows.
					result = 42775;

					return result;
				}

				TElRSAPublicKeyCrypto crypto = null;

				int schemeID = 0;

				// Each accepted algorithm value is mapped to a scheme number for
				// TElRSAPublicKeyCrypto, and values 5 and 7 share one; verify routes only the
				// values listed here, so the default case matters only for other callers.
				switch ((0xFF & signer.getAlgorithm()))
				{
					case 1:
						schemeID = 2;
						break;
					case 5:
					case 7:
						schemeID = 3;
						break;
					case 8:
						schemeID = 8;
						break;
					case 10:
						schemeID = 10;
						break;
					default:
						result = 42773;
						return result;
				}

				crypto = new TElRSAPublicKeyCrypto(schemeID, null);
				try
				{
					crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
					crypto.setKeyMaterial(rk);
					try
					{
						TElStream sigStream = null;
						
						sigStream = new TElMemoryStream();
						try
						{
							sigStream.write(signer.getSignature(), 0, signer.getSignature() != null ? signer.getSignature().length : 0);
							sigStream.setPosition(0);
							byte[] data = SBDNSSECTypes.streamToBuffer(stream);
							byte[] signature = SBDNSSECTypes.streamToBuffer(sigStream);
							result = SBDNSSECTypes.verificationResultToDnsVerifyResult(crypto.verifyDetached(data, 0,
									data != null ? data.length : 0, signature, 0, signature != null ? signature.length : 0));
						}
						finally
						{
							Object[] os = {sigStream};
							SBUtils.freeAndNil(os);
							sigStream = (TElStream) os[0];
						}
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;

						// A failure inside verification yields 42777 unless the handler asks for a
						// rethrow.
						result = 42777;
					}
				}
				finally
				{
					Object[] os = {crypto};
					SBUtils.freeAndNil(os);
					crypto = (TElRSAPublicKeyCrypto) os[0];
				}
			}
			finally
			{
				Object[] os = {rk};
				SBUtils.freeAndNil(os);
				rk = (TElRSAKeyMaterial) os[0];
			}

			return result;
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}
	
	public static TElDNSResourceRecordSet create(Class<? extends TElDNSResourceRecordSet> c)
	{
		// Dispatches through VirtualClassMethodHolder with c as the target, the name of the method
		// below and a single Class parameter type; the version defined here ignores c and returns
		// a plain set with OwnRecords on.
		return new VirtualClassMethodHolder(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
	}
	
	/** Internal use only */
	public static TElDNSResourceRecordSet create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecordSet> c)
	{
		return new TElDNSResourceRecordSet();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The unchecked cast lets a checked Throwable leave a method without a throws clause; the
		// RuntimeException return type exists only so that call sites can write throw in front of
		// the call.
		throw (T) thrown;
	}
	
	/**
	 * Wraps FpcBaseProcVarType so that create can call the named static method and cast its
	 * result.
	 */
	private static final class VirtualClassMethodHolder extends FpcBaseProcVarType
	{
		public VirtualClassMethodHolder()
		{
			super();
		}
		
		public VirtualClassMethodHolder(Object pobjData, String pstrName, Class[] pTypeArgs)
		{
			super(pobjData, pstrName, pTypeArgs);
		}
		
		public VirtualClassMethodHolder(TMethod tm)
		{
			super(tm);
		}
		
		public final TElDNSResourceRecordSet invoke()
		{
			// Invokes with an empty argument array and casts the returned object to the set type.
			return (TElDNSResourceRecordSet)invokeObjectFunc(new Object[] {  });
		}
	}
	
	static
	{
		// Runs when the class loads; the helper does nothing here.
		fpc_init_typed_consts_helper();
	}
	
	public boolean getOwnRecords()
	{
		return FOwnRecords;
	}
	public void setOwnRecords(boolean value)
	{
		// Affects only later clear, delete and Destroy calls; records already freed or kept are
		// not touched.
		FOwnRecords = value;
	}
}
