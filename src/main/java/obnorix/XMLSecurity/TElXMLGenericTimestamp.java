/*
 * Builds, stores, serializes and verifies a generic timestamp element that hashes included data
 * and keeps timestamp tokens returned by TSP clients. Callers feed raw bytes, canonicalized nodes
 * or references into FHashFuncs, which createHashFuncs fills with one hash function per distinct
 * algorithm among the configured TSP clients. timestamp() finishes those hashes, sends each client
 * the digest of its algorithm, and stores each reply's CMS as an encapsulated timestamp.
 * Verification either rehashes the include list in checkTimestamp, or runs startTimestampCheck,
 * then addTimestampData calls, then finishTimestampCheck, which share FHashFuncs and
 * FSrcDigestData and must come in that order. loadFromXML and saveToXML map the Id attribute and
 * the Include, CanonicalizationMethod, EncapsulatedTimeStamp and XMLTimeStamp children.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElTSPReply;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLGenericTimestamp extends TElXMLCustomTimestamp
{
	/**
	 * Id attribute; saveToXML writes it only when non-empty, and isEmpty counts it.
	 */
	protected String FID;

	/**
	 * Canonicalization code used when hashing includes, references and nodes. Constructors, clear
	 * and loadFromXML default it to 1; the value 0 stops saveToXML from writing a
	 * CanonicalizationMethod element.
	 */
	protected short FCanonicalizationMethod;

	protected TElXMLEncapsulatedPKIDataList FEncapsulatedTimestamps;

	protected TElXMLAnyTypeList FXMLTimestamps;

	protected TElXMLIncludeList FIncludes;

	/**
	 * Clients whose hash algorithms decide which hash functions createHashFuncs builds;
	 * timestamp() needs at least one, while the single-client timestamp overload requires the list
	 * to be empty.
	 */
	protected TElCustomTSPClientList FTSPClients;

	/**
	 * Running hash functions, or null when no hashing is in progress. createHashFuncs puts one
	 * entry per distinct client algorithm here, startTimestampCheck puts exactly one, and
	 * freeHashFuncs frees them and sets the field back to null.
	 */
	protected ArrayList FHashFuncs;

	/**
	 * Digest from the message imprint of the token under verification; startTimestampCheck fills
	 * it and finishTimestampCheck compares against it.
	 */
	protected byte[] FSrcDigestData;

	/**
	 * Passed to every hash function built by createHashFuncs and startTimestampCheck; null unless
	 * set through the setter.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	/**
	 * Feeds the same bytes into every current hash function, first building them from the TSP
	 * clients if none exist. Null or empty data is ignored, and with no TSP clients the list is
	 * empty, so nothing is hashed.
	 */
	public final void addTimestampData(byte[] data /*const*/)
	{
		int i = 0;

		if (FHashFuncs == null)
		{
			createHashFuncs();
		}

		if ((data != null ? data.length : 0) > 0)
		{
			int stop = FHashFuncs.getCount() - 1;
			if (stop >= 0)
				for (int i0 = 0; i0 <= stop; i0++)
				{
					i = i0;
					((TElHashFunction)(FHashFuncs.getItem(i))).update(data, 0, (data != null ? data.length : 0));
				}
		}
	}

	/**
	 * Adds timestamp data taken from the canonicalized XML node
	 */
	public final void addTimestampData(TElXMLDOMNode node)
	{
		String xmlStr = "";
		byte[] bytes = new byte[0];

		if (node == null)
			throw new EElXMLAdESError(725004, "No XML node available.");

		if (FHashFuncs == null)
		{
			createHashFuncs();
		}

		try
		{
			// The canonical form depends on FCanonicalizationMethod at call time, so changing the
			// method between calls changes the hashed bytes.
			xmlStr = node.getOuterXMLCanonical(FCanonicalizationMethod);
			bytes = SBStrUtils.strToUTF8(xmlStr);

			if ((bytes != null ? bytes.length : 0) > 0)
			{
				int stop = FHashFuncs.getCount() - 1;
				if (stop >= 0)
					for (int i = 0; i <= stop; i++)
						((TElHashFunction)(FHashFuncs.getItem(i))).update(bytes, 0, (bytes != null ? bytes.length : 0));
			}

		}
		finally
		{
			{
				// The finally block releases both buffers even if canonicalization throws. Each
				// release passes the reference through a one-slot holder and copies the slot back,
				// so the local picks up whatever the release left there.
				byte[][] bytesHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(bytesHolder,0);
				bytesHolder[0] = bytes;
				SBUtils.releaseArray(bytesHolder);
				bytes = bytesHolder[0];
			};
			{
				String[] strHolder = new String[1];
				system.fpc_initialize_array_unicodestring(strHolder,0);
				strHolder[0] = xmlStr;
				SBUtils.releaseString(strHolder);
				xmlStr = strHolder[0];
			};
		}
	}

	/**
	 * Lets the reference push its own data into each hash function, using the current
	 * canonicalization method; a null reference is ignored, though the hash functions are still
	 * created.
	 */
	public final void addTimestampData(TElXMLReference reference)
	{
		int i = 0;

		if (FHashFuncs == null)
		{
			createHashFuncs();
		}

		if (reference != null)
		{
			int stop0 = FHashFuncs.getCount() - 1;
			if (stop0 >= 0)
				for (int i0 = 0; i0 <= stop0; i0++)
				{
					i = i0;
					reference.processData(((TElHashFunction)(FHashFuncs.getItem(i))), getCanonicalizationMethod());
				}
		}
	}

	/**
	 * Returns true if the timestamp is valid
	 */
	@Override
	public boolean checkTimestamp(TElClientTSPInfo timestamp, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)
	{
		byte[] tstampDigest = new byte[0];

		byte[] result = new byte[0];
		int hashFunc = 0;
		boolean checkTimestamp = false;
		TElHashFunction hashFunction;

		checkTimestamp = false;
		// A null timestamp returns false without any hashing.
		if (timestamp != null)
		{
			{
				int imprintAlgorithm;
				byte[][] digestHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(digestHolder,0);
				{
					digestHolder[0] = tstampDigest;
					// The parser returns the imprint's hash algorithm and writes the imprint
					// digest through the holder; an algorithm of 0 leaves the result false.
					imprintAlgorithm = SBXMLAdES.parseTimestampMessageImprint(timestamp, digestHolder);
				}
				;
				tstampDigest = digestHolder[0];
				hashFunc = imprintAlgorithm;
			};
			if (hashFunc != 0)
			{
				// A fresh hash function built only for this check, so it does not touch any
				// hashing in progress in FHashFuncs.
				hashFunction = new TElHashFunction(hashFunc, (TElCPParameters)null, cryptoProviderManager, cryptoProvider);

				try
				{
					// Rehashes every include in list order with the stored canonicalization
					// method, reproducing the digest that timestamp() would have sent.
					int stop3 = FIncludes.getCount() - 1;
					if (stop3 >= 0)
						for (int i = 0; i <= stop3; i++)
							FIncludes.getInclude(i).processIncludeData(FCanonicalizationMethod, hashFunction);

					result = hashFunction.finish();
					// Lengths are compared before content, so a 32-byte imprint against a 20-byte
					// result is rejected without a byte comparison.
					if (((tstampDigest != null ? tstampDigest.length : 0) == (result != null ? result.length : 0)) && (SBBufferUtils.compareContent(tstampDigest, result)))
						checkTimestamp = true;
					else
						checkTimestamp = false;
				}
				finally
				{
					{
						// Frees the hash function and releases both digests even when include
						// processing throws.
						TElHashFunction[] funcHolder = new TElHashFunction[1];
						funcHolder[0] = hashFunction;
						SBUtils.freeAndNil(funcHolder);
						hashFunction = funcHolder[0];
					};
					{
						byte[][] digestHolder = new byte[1][];
						system.fpc_initialize_array_dynarr(digestHolder,0);
						digestHolder[0] = tstampDigest;
						SBUtils.releaseArray(digestHolder);
						tstampDigest = digestHolder[0];
					};
					{
						byte[][] resultHolder = new byte[1][];
						system.fpc_initialize_array_dynarr(resultHolder,0);
						resultHolder[0] = result;
						SBUtils.releaseArray(resultHolder);
						result = resultHolder[0];
					};
				}
			}
		}
		return checkTimestamp;
	}

	/**
	 * Rebuilds FHashFuncs with one hash function per distinct client algorithm, in first-seen
	 * order: clients with algorithms A, B, A give two functions, A then B. Existing functions are
	 * freed first, so any data already hashed into them is lost.
	 */
	protected final void createHashFuncs()
	{
		int i = 0;
		boolean hf = false;
		int j = 0;
		TElHashFunction hashFunction;
		if (FHashFuncs != null)
		{
			freeHashFuncs();
		}

		FHashFuncs = new ArrayList();
		int stop2 = FTSPClients.getCount() - 1;
		if (stop2 >= 0)
			for (int i0 = 0; i0 <= stop2; i0++)
			{
				i = i0;
				hf = false;
				// Linear search for an existing hash function with this client's algorithm; a
				// match sets hf and skips creation.
				int stop3 = FHashFuncs.getCount() - 1;
				if (stop3 >= 0)
					for (int j0 = 0; j0 <= stop3; j0++)
					{
						j = j0;
						if (FTSPClients.getTSPClient(i).getHashAlgorithm() == ((TElHashFunction)(FHashFuncs.getItem(j))).getAlgorithm())
						{
							hf = true;
							break;
						}
					}

				if (!hf)
				{
					hashFunction = new TElHashFunction(FTSPClients.getTSPClient(i).getHashAlgorithm(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
					FHashFuncs.add_2(hashFunction);
				}
			}
	}

	/**
	 * Not supported; always throws
	 */
	@Override
	public void assign(TElXMLAdESElement value)
	{
		throw new EElXMLAdESError("Not implemented");
	}

	/**
	 * Purges all properties
	 */
	@Override
	public void clear()
	{
		// Also frees the running hash functions and empties the client list, so any check or
		// timestamping in progress is abandoned.
		super.clear();
		FID = SBXMLDefs.EmptyXMLString;
		FCanonicalizationMethod = 1;
		FEncapsulatedTimestamps.clear();
		FXMLTimestamps.clear();
		FIncludes.clear();
		FTSPClients.clear();
		freeHashFuncs();
		FSrcDigestData = new byte[0];
	}

	/**
	 * Class constructor
	 */
	public TElXMLGenericTimestamp(short version)
	{
		// Uses the default element name GenericTimeStamp; FHashFuncs starts null, meaning nothing
		// has been hashed yet.
		super(version, "GenericTimeStamp", false);
		FID = "";
		FCanonicalizationMethod = 1;
		FEncapsulatedTimestamps = new TElXMLEncapsulatedPKIDataList();
		FXMLTimestamps = new TElXMLAnyTypeList();
		FIncludes = new TElXMLIncludeList();
		FTSPClients = new TElCustomTSPClientList(false);
		FHashFuncs = null;
		FSrcDigestData = new byte[0];
		FCryptoProviderManager = null;
	}

	/**
	 * Class constructor
	 */
	public TElXMLGenericTimestamp(short version, String name)
	{
		super(version, name, false);
		FID = "";
		FCanonicalizationMethod = 1;
		FEncapsulatedTimestamps = new TElXMLEncapsulatedPKIDataList();
		FXMLTimestamps = new TElXMLAnyTypeList();
		FIncludes = new TElXMLIncludeList();
		FTSPClients = new TElCustomTSPClientList(false);
		FHashFuncs = null;
		FSrcDigestData = new byte[0];
		FCryptoProviderManager = null;
	}

	/**
	 * Class constructor
	 */
	public TElXMLGenericTimestamp(short version, String name, boolean cloned)
	{
		super(version, name, cloned);
		FID = SBXMLDefs.EmptyXMLString;
		FCanonicalizationMethod = 1;
		FEncapsulatedTimestamps = new TElXMLEncapsulatedPKIDataList();
		FXMLTimestamps = new TElXMLAnyTypeList();
		FIncludes = new TElXMLIncludeList();
		FTSPClients = new TElCustomTSPClientList(false);
		FHashFuncs = null;
		FSrcDigestData = new byte[0];
		FCryptoProviderManager = null;
	}

	/**
	 * Internal factory method
	 */
	@Override
	protected TElXMLAdESElement createInstance(short aVersion)
	{
		// Uses the single-argument constructor, so the new instance is named GenericTimeStamp
		// whatever this instance's name is.
		return new TElXMLGenericTimestamp(aVersion);
	}

	@Override
	public void Destroy()
	{
		// Hash functions and owned lists are freed here, and the superclass teardown runs last.
		freeHashFuncs();
		{
			TElCustomTSPClientList[] listHolder = new TElCustomTSPClientList[1];
			listHolder[0] = FTSPClients;
			SBUtils.freeAndNil(listHolder);
			FTSPClients = listHolder[0];
		};
		{
			TElXMLEncapsulatedPKIDataList[] listHolder = new TElXMLEncapsulatedPKIDataList[1];
			listHolder[0] = FEncapsulatedTimestamps;
			SBUtils.freeAndNil(listHolder);
			FEncapsulatedTimestamps = listHolder[0];
		};
		{
			TElXMLAnyTypeList[] listHolder = new TElXMLAnyTypeList[1];
			listHolder[0] = FXMLTimestamps;
			SBUtils.freeAndNil(listHolder);
			FXMLTimestamps = listHolder[0];
		};
		{
			TElXMLIncludeList[] listHolder = new TElXMLIncludeList[1];
			listHolder[0] = FIncludes;
			SBUtils.freeAndNil(listHolder);
			FIncludes = listHolder[0];
		};
		{
			String[] strHolder = new String[1];
			system.fpc_initialize_array_unicodestring(strHolder,0);
			strHolder[0] = FID;
			SBUtils.releaseString(strHolder);
			FID = strHolder[0];
		};

		super.Destroy();
	}

	/**
	 * Finishes only the first hash function, which is the single one startTimestampCheck creates.
	 * It returns false when no check was started, and it frees the hash functions, so a second
	 * call also returns false.
	 */
	public final boolean finishTimestampCheck()
	{
		byte[] tstampDigest = new byte[0];

		boolean checkTimestamp = false;

		if ((FHashFuncs != null) && (FHashFuncs.getCount() > 0))
		{
			tstampDigest = ((TElHashFunction)(FHashFuncs.getItem(0))).finish();
			// The check succeeds only if the finished digest has the imprint's length and the same
			// bytes.
			checkTimestamp = (((tstampDigest != null ? tstampDigest.length : 0) == (FSrcDigestData != null ? FSrcDigestData.length : 0)) &&
				(SBBufferUtils.compareContent(FSrcDigestData, tstampDigest)));
			{
				byte[][] digestHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(digestHolder,0);
				digestHolder[0] = tstampDigest;
				SBUtils.releaseArray(digestHolder);
				tstampDigest = digestHolder[0];
			};
			freeHashFuncs();
		}

		return checkTimestamp;
	}

	/**
	 * Frees each hash function and clears its slot, then frees the list and sets FHashFuncs to
	 * null; if FHashFuncs is already null it does nothing.
	 */
	protected final void freeHashFuncs()
	{
		int i = 0;
		if (FHashFuncs != null)
		{
			int stop1 = FHashFuncs.getCount() - 1;
			if (stop1 >= 0)
				for (int i0 = 0; i0 <= stop1; i0++)
				{
					i = i0;
					(((TElHashFunction)(FHashFuncs.getItem(i)))).Free();
					FHashFuncs.setItem(i, null);
				}

			FHashFuncs.clear();
			{
				ArrayList[] listHolder = new ArrayList[1];
				listHolder[0] = FHashFuncs;
				SBUtils.freeAndNil(listHolder);
				FHashFuncs = listHolder[0];
			};

		}
	}

	/**
	 * Counts encapsulated tokens only; XML timestamps are not included.
	 */
	public final int getTimestampInfoCount()
	{
		return FEncapsulatedTimestamps.getCount();
	}

	@Override
	public TElClientTSPInfo getTimestampInfo()
	{
		// Parses only the first encapsulated token, again on every call, and returns null when
		// there is none.
		return FEncapsulatedTimestamps.getCount() != 0 ? SBXMLAdES.parseTimestampInfo(FEncapsulatedTimestamps.getPKIData(0).getData()) : null;
	}

	public final TElClientTSPInfo getTimestampInfo(int indx)
	{
		// A negative index or one at or past the count throws, with the index in the message.
		if ((indx < 0) || (FEncapsulatedTimestamps.getCount() <= indx))
		{
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", indx);
		}
		return SBXMLAdES.parseTimestampInfo(FEncapsulatedTimestamps.getPKIData(indx).getData());
	}

	/**
	 * Checks whether the object is empty
	 */
	@Override
	public boolean isEmpty()
	{
		// The canonicalization method and the TSP clients are not taken into account.
		return (((FID != null) ? FID.length() : 0) == 0) && (FEncapsulatedTimestamps.getCount() == 0) && (FXMLTimestamps.getCount() == 0) && (FIncludes.getCount() == 0);
	}

	/**
	 * Loads the object properties from the XML node
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement node)
	{
		TElXMLDOMNode child = null;
		TElXMLDOMElement elem = null;

		// Found items are appended to the existing lists, so loading twice without clear() gives
		// duplicate entries.
		super.loadFromXML(node);
		FID = node.getAttribStrings("Id");
		// With no CanonicalizationMethod child the method falls back to 1; otherwise the Algorithm
		// URI is mapped to its code.
		elem = SBXMLSec.findChildElementSig(node, "CanonicalizationMethod");
		if (elem == null)
			FCanonicalizationMethod = 1;
		else
			FCanonicalizationMethod = SBXMLUtils.uriToCanonicalizationMethod(elem.getAttribStrings("Algorithm"));
		child = node.getFirstChild();
		while (child != null)
		{
			// Node type 1 is an element. Local names are lowercased before comparison, so Include
			// and INCLUDE both match; any other child is skipped.
			if ((child.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(child.getLocalName()), "include") == 0))
			{
				TElXMLInclude include1 = new TElXMLInclude(FVersion);
				try
				{
					include1.loadFromXML((TElXMLDOMElement)child);
					FIncludes.add(include1);
				}
				catch (Throwable e)
				{
					{
						TElXMLInclude[] includeHolder = new TElXMLInclude[1];
						includeHolder[0] = include1;
						SBUtils.freeAndNil(includeHolder);
						include1 = includeHolder[0];
					};
					throw e;
				}
			}
			else if ((child.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(child.getLocalName()), "encapsulatedtimestamp") == 0))
			{
				TElXMLEncapsulatedPKIData encapsulatedPKIData1 = new TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");
				try
				{
					encapsulatedPKIData1.loadFromXML((TElXMLDOMElement)child);
					FEncapsulatedTimestamps.add(encapsulatedPKIData1);
				}
				catch (Throwable e)
				{
					{
						TElXMLEncapsulatedPKIData[] dataHolder = new TElXMLEncapsulatedPKIData[1];
						dataHolder[0] = encapsulatedPKIData1;
						SBUtils.freeAndNil(dataHolder);
						encapsulatedPKIData1 = dataHolder[0];
					};
					throw e;
				}
			}
			else if ((child.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(child.getLocalName()), "xmltimestamp") == 0))
			{
				TElXMLAnyType anyType = new TElXMLAnyType(FVersion, "XMLTimeStamp");

				try
				{
					anyType.loadFromXML((TElXMLDOMElement)child);
					FXMLTimestamps.add(anyType);
				}
				catch (Throwable e)
				{
					{
						TElXMLAnyType[] anyTypeHolder = new TElXMLAnyType[1];
						anyTypeHolder[0] = anyType;
						SBUtils.freeAndNil(anyTypeHolder);
						anyType = anyTypeHolder[0];
					};
					throw e;
				}
			}

			child = child.getNextSibling();
		}
	}

	/**
	 * Saves the object properties to the XML node
	 */
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDoc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		TElXMLDOMElement encElement = null;

		// Children are written in a fixed order: includes, then CanonicalizationMethod, then
		// encapsulated tokens, then XML timestamps.
		result = super.saveToXML(xmlDoc, formatter);
		if (((FID != null) ? FID.length() : 0) > 0)
			result.setAttribStrings("Id", FID);

		int stop2 = FIncludes.getCount() - 1;
		if (stop2 >= 0)
			for (int i = 0; i <= stop2; i++)
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FIncludes.getInclude(i), xmlDoc);

		if (FCanonicalizationMethod != 0)
		{
			// Created in the XML Signature namespace with the URI form of the current method.
			encElement = xmlDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod");
			encElement.setAttribStrings("Algorithm", SBXMLUtils.canonicalizationMethodToURI(FCanonicalizationMethod));
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, encElement);
		}

		int stop3 = FEncapsulatedTimestamps.getCount() - 1;
		if (stop3 >= 0)
			for (int i = 0; i <= stop3; i++)
			{
				// Empty tokens are skipped. The element name is forced to EncapsulatedTimeStamp so
				// the output matches what loadFromXML recognizes.
				if (!FEncapsulatedTimestamps.getPKIData(i).isEmpty())
				{
					FEncapsulatedTimestamps.getPKIData(i).FName = "EncapsulatedTimeStamp";
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FEncapsulatedTimestamps.getPKIData(i), xmlDoc);
				}
			}

		int stop5 = FXMLTimestamps.getCount() - 1;
		if (stop5 >= 0)
			for (int i = 0; i <= stop5; i++)
			{
				// Same rule for XML timestamps: empty ones are skipped and the rest are renamed to
				// XMLTimeStamp.
				if (!FXMLTimestamps.getItem(i).isEmpty())
				{
					FXMLTimestamps.getItem(i).FName = "XMLTimeStamp";

					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FXMLTimestamps.getItem(i), xmlDoc);
				}
			}

		return result;
	}

	/**
	 * Starts an incremental check. It discards any earlier hashing, stores the token's imprint
	 * digest in FSrcDigestData, and creates one hash function of the imprint's algorithm. The
	 * caller then feeds the data through addTimestampData in the order it was originally hashed,
	 * and ends with finishTimestampCheck. A null tstInfo or an algorithm of 0 creates no hash
	 * function.
	 */
	public final void startTimestampCheck(TElClientTSPInfo tstInfo)
	{
		int hashAlgorithm = 0;
		freeHashFuncs();
		if (tstInfo != null)
		{
			{
				int imprintAlgorithm;
				byte[][] digestHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(digestHolder,0);
				{
					digestHolder[0] = FSrcDigestData;
					imprintAlgorithm = SBXMLAdES.parseTimestampMessageImprint(tstInfo, digestHolder);
				}
				;
				FSrcDigestData = digestHolder[0];
				hashAlgorithm = imprintAlgorithm;
			};
			if (hashAlgorithm != 0)
			{
				FHashFuncs = new ArrayList();
				FHashFuncs.add_2(new TElHashFunction(hashAlgorithm, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null));
			}
		}
	}

	/**
	 * Requests tokens from every configured client. It uses the hash functions already fed by
	 * addTimestampData, or, if none exist, builds them and hashes every include into each.
	 */
	public final int timestamp()
	{
		byte[] digest = new byte[0];

		byte[][] digests = new byte[0][];
		system.fpc_initialize_array_dynarr(digests,0);

		int timestamp = 0, i = 0, j = 0;
		TElTSPReply reply = new TElTSPReply();
		TElXMLEncapsulatedPKIData timestampData;
		int stop2;

		if (FTSPClients.getCount() == 0)
		{
			throw new EElXMLAdESError(726283, "No TSP Client available.");
		}
		// Fails when nothing has been hashed and there are no includes to hash.
		if ((FHashFuncs == null) && (FIncludes.getCount() == 0))
		{
			throw new EElXMLAdESError(724993, "Internal error: No data to hash specified.");
		}

		try
		{
			if (FHashFuncs == null)
			{
				createHashFuncs();
				int stop0 = FIncludes.getCount() - 1;
				if (stop0 >= 0)
					for (i = 0; i <= stop0; i++)
					{
						stop2 = FHashFuncs.getCount() - 1;
						if (stop2 >= 0)
							for (j = 0; j <= stop2; j++)
								FIncludes.getInclude(i).processIncludeData(FCanonicalizationMethod, ((TElHashFunction)(FHashFuncs.getItem(j))));
					}

			}

			{
				// One digest slot per client, index-aligned with FTSPClients.
				byte[][] newDigests = new byte[FTSPClients.getCount()][];
				system.fpc_initialize_array_dynarr(newDigests,0);
				digests = (byte[][])system.fpc_setlength_dynarr_generic((Object[])digests,(Object[])newDigests,false,true);
			}

			stop2 = FHashFuncs.getCount() - 1;
			if (stop2 >= 0)
				for (i = 0; i <= stop2; i++)
				{
					// Each hash function is finished once and its digest goes to every client with
					// that algorithm: for clients A, B, A, slots 0 and 2 share the digest of
					// function A.
					digest = ((TElHashFunction)(FHashFuncs.getItem(i))).finish();
					int stop3 = FTSPClients.getCount() - 1;
					if (stop3 >= 0)
						for (j = 0; j <= stop3; j++)
						{
							if (FTSPClients.getTSPClient(j).getHashAlgorithm() == ((TElHashFunction)(FHashFuncs.getItem(i))).getAlgorithm())
								digests[j] = digest;
						}

				}

			int stop4 = FTSPClients.getCount() - 1;
			if (stop4 >= 0)
				for (i = 0; i <= stop4; i++)
					if ((digests[i] != null ? digests[i].length : 0) == 0)
						throw new EElXMLAdESError(724993, "Internal error: There is no HashFunction corresponds to a TSPClient.");

			int stop5 = FTSPClients.getCount() - 1;
			if (stop5 >= 0)
				for (i = 0; i <= stop5; i++)
				{
					// Clients are asked in order. The first nonzero result stops the loop and is
					// returned; tokens from earlier clients stay added.
					timestamp = getTSPClients().getTSPClient(i).timestamp(digests[i], reply);
					if (timestamp != 0)
					{
						break;
					}

					// Each successful reply's CMS is stored as a new encapsulated token with
					// encoding 1.
					timestampData = new TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");

					timestampData.FData = reply.ReplyCMS;
					timestampData.FEncoding = 1;
					FEncapsulatedTimestamps.add(timestampData);
				}


		}
		finally
		{
			// The hash functions are always freed, so every call needs the data hashed again.
			freeHashFuncs();
			{
				byte[][][] digestsHolder = new byte[1][][];
				system.fpc_initialize_array_dynarr(digestsHolder,0);
				digestsHolder[0] = digests;
				SBUtils.releaseArray(digestsHolder);
				digests = digestsHolder[0];
			};
			{
				byte[][] digestHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(digestHolder,0);
				digestHolder[0] = digest;
				SBUtils.releaseArray(digestHolder);
				digest = digestHolder[0];
			};
		}
		return timestamp;
	}

	/**
	 * Explicit path that hashes the includes with the given client's algorithm and providers. It
	 * refuses to run when TSP clients are configured and requires at least one include. A null
	 * tspClient returns 0 without adding a token.
	 */
	@Override
	public int timestamp(TElCustomTSPClient tspClient, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)
	{
		TElXMLEncapsulatedPKIData timestampData;
		byte[] digest = new byte[0];

		int result = 0;
		TElHashFunction hashFunction = null;
		TElTSPReply reply = new TElTSPReply();

		if (FTSPClients.getCount() > 0)
		{
			throw new EElXMLAdESError(724993, "Internal error: Cann't use this method when TSPClients specified.");
		}
		if (FIncludes.getCount() == 0)
		{
			throw new EElXMLAdESError(724993, "Internal error: Implicit mechanism should be used.");
		}

		if (tspClient != null)
		{
			try
			{
				hashFunction = new TElHashFunction(tspClient.getHashAlgorithm(), (TElCPParameters)null, cryptoProviderManager, cryptoProvider);
				try
				{

					int stop0 = FIncludes.getCount() - 1;
					if (stop0 >= 0)
						for (int i = 0; i <= stop0; i++)
							FIncludes.getInclude(i).processIncludeData(FCanonicalizationMethod, hashFunction);

					// The hash function is freed in the inner finally before the network request,
					// whether or not hashing succeeded.
					digest = hashFunction.finish();
				}
				finally
				{
					{
						TElHashFunction[] funcHolder = new TElHashFunction[1];
						funcHolder[0] = hashFunction;
						SBUtils.freeAndNil(funcHolder);
						hashFunction = funcHolder[0];
					};

				}

				result = tspClient.timestamp(digest, reply);
				// Only a result of 0 appends the reply's CMS as an encapsulated token; any other
				// result is returned unchanged.
				if (result == 0)
				{
					timestampData = new TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");

					timestampData.FData = reply.ReplyCMS;
					timestampData.FEncoding = 1;
					FEncapsulatedTimestamps.add(timestampData);
				}
			}
			finally
			{
				{
					byte[][] digestHolder = new byte[1][];
					system.fpc_initialize_array_dynarr(digestHolder,0);
					digestHolder[0] = digest;
					SBUtils.releaseArray(digestHolder);
					digest = digestHolder[0];
				};
			}
		}
		return result;
	}

	/**
	 * Leaves every field at its Java default, including null lists.
	 */
	public TElXMLGenericTimestamp()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Binds a class method by name and casts the result of the call to this type.
	 */
	private static final class __fpc_virtualclassmethod_pv_t493 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t493()
		{
			super();
		}

		public __fpc_virtualclassmethod_pv_t493(Object aobject, String amethodname, Class<?>[] parameterTypes)
		{
			super(aobject, amethodname, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t493(TMethod m)
		{
			super(m);
		}

		public final TElXMLGenericTimestamp invoke(short version, String name, boolean cloned)
		{
			return (TElXMLGenericTimestamp) invokeObjectFunc(new Object[] {version, name, cloned});
		}

	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ on class c by reflection, so a subclass can supply
	 * its own version. The bound method is copied into procVar, and the call is made through it.
	 */
	public static TElXMLGenericTimestamp create(Class<? extends TElXMLAdESElement> c, short version, String name, boolean cloned)
	{
		__fpc_virtualclassmethod_pv_t493 procVar = new __fpc_virtualclassmethod_pv_t493();
		new __fpc_virtualclassmethod_pv_t493(
			c,
			"create__fpcvirtualclassmethod__",
			new Class []{Class.class, Short.TYPE, String.class, Boolean.TYPE}
			).fpcDeepCopy(procVar);

		return procVar.invoke(version, name, cloned);
	}

	/**
	 * This class's version ignores c and always builds this type.
	 */
	public static TElXMLGenericTimestamp create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> c, short version, String name, boolean cloned)
	{

		return new TElXMLGenericTimestamp(version, name, cloned);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public short getCanonicalizationMethod()
	{
		return FCanonicalizationMethod;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public TElXMLEncapsulatedPKIDataList getEncapsulatedTimestamps()
	{
		return FEncapsulatedTimestamps;
	}

	public String getID()
	{
		return FID;
	}

	public TElXMLIncludeList getIncludes()
	{
		return FIncludes;
	}

	public TElCustomTSPClientList getTSPClients()
	{
		return FTSPClients;
	}

	public TElXMLAnyTypeList getXMLTimestamps()
	{
		return FXMLTimestamps;
	}

	/**
	 * Affects later hashing of includes, references and nodes, and whether saveToXML writes a
	 * CanonicalizationMethod element.
	 */
	public void setCanonicalizationMethod(short newCanonicalizationMethod)
	{
		FCanonicalizationMethod = newCanonicalizationMethod;
	}

	/**
	 * Only hash functions created after this call use the new manager.
	 */
	public void setCryptoProviderManager(TElCustomCryptoProviderManager newcryptoprovidermanager)
	{
		FCryptoProviderManager = newcryptoprovidermanager;
	}

	public void setID(String newid)
	{
		FID = newid;
	}

}
