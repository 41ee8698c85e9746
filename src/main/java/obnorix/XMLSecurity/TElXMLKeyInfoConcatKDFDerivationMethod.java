/*
 * Defines a concatenation-style key derivation method for XML key info. It holds AlgorithmID,
 * PartyUInfo and PartyVInfo byte strings, optional SuppPubInfo and SuppPrivInfo byte strings, and
 * a digest method URI. loadFromXML fills these fields from a ConcatKDFParams element after the
 * base class has parsed the node, and saveToXML writes them back as hex attributes under the
 * element the base class creates. derive reads the same fields to build the hash input, so it uses
 * whatever values were last set or loaded. The setters store the given references without checking
 * them.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLKeyInfoConcatKDFDerivationMethod extends obnorix.XMLSecurity.TElXMLKeyInfoKeyDerivationMethod
{
	/**
	 * Every parameter starts as an empty array, so derive and saveToXML work before anything is
	 * set; an empty SuppPubInfo or SuppPrivInfo is treated as absent.
	 */
	protected byte[] FAlgorithmID = SBUtils.emptyArray();
	protected byte[] FPartyUInfo = SBUtils.emptyArray();
	protected byte[] FPartyVInfo = SBUtils.emptyArray();
	protected byte[] FSuppPubInfo = SBUtils.emptyArray();
	protected byte[] FSuppPrivInfo = SBUtils.emptyArray();
	/**
	 * The default digest is one of the four URIs that derive accepts.
	 */
	protected String FDigestMethod = "http://www.w3.org/2001/04/xmlenc#sha256";

	public byte[] getAlgorithmID()
	{
		return FAlgorithmID;
	}

	public void setAlgorithmID(byte[] value)
	{
		FAlgorithmID = value;
	}

	public String getDigestMethod()
	{
		return FDigestMethod;
	}

	public void setDigestMethod(String value)
	{
		FDigestMethod = value;
	}
	public byte[] getPartyUInfo()
	{
		return FPartyUInfo;
	}

	public void setPartyUInfo(byte[] value)
	{
		FPartyUInfo = value;
	}

	public byte[] getPartyVInfo()
	{
		return FPartyVInfo;
	}

	public void setPartyVInfo(byte[] value)
	{
		FPartyVInfo = value;
	}

	public byte[] getSuppPrivInfo()
	{
		return FSuppPrivInfo;
	}

	public void setSuppPrivInfo(byte[] value)
	{
		FSuppPrivInfo = value;
	}

	public byte[] getSuppPubInfo()
	{
		return FSuppPubInfo;
	}

	public void setSuppPubInfo(byte[] value)
	{
		FSuppPubInfo = value;
	}

	public TElXMLKeyInfoConcatKDFDerivationMethod()
	{
		// This is the same URI that loadFromXML requires after the base class has parsed the node.
		FAlgorithm = "http://www.w3.org/2009/xmlenc11#ConcatKDF";
	}

	@Override
	public void Destroy()
	{
		// releaseArray takes a one-element holder so it can replace the reference, and the field
		// is then copied back from holder[0]; the same pattern repeats for each field.
		byte[][] algorithmIDHolder = new byte[][] { FAlgorithmID };
		SBUtils.releaseArray(algorithmIDHolder);
		FAlgorithmID = algorithmIDHolder[0];
		byte[][] partyUInfoHolder = new byte[][] { FPartyUInfo };
		SBUtils.releaseArray(partyUInfoHolder);
		FPartyUInfo = partyUInfoHolder[0];
		byte[][] partyVInfoHolder = new byte[][] { FPartyVInfo };
		SBUtils.releaseArray(partyVInfoHolder);
		FPartyVInfo = partyVInfoHolder[0];
		byte[][] suppPubInfoHolder = new byte[][] { FSuppPubInfo };
		SBUtils.releaseArray(suppPubInfoHolder);
		FSuppPubInfo = suppPubInfoHolder[0];
		byte[][] suppPrivInfoHolder = new byte[][] { FSuppPrivInfo };
		SBUtils.releaseArray(suppPrivInfoHolder);
		FSuppPrivInfo = suppPrivInfoHolder[0];
		String[] digestMethodHolder = new String[] { FDigestMethod };
		SBUtils.releaseString(digestMethodHolder);
		FDigestMethod = digestMethodHolder[0];
		// The base class is destroyed only after this class's own fields have been released.
		super.Destroy();
	}

	/**
	 * Produces bytes by concatenating rounds of Hash(counter || sharedSecret || otherInfo), with a
	 * 32-bit big-endian counter starting at 1, then cuts the result to bitsToProduce/8 bytes.
	 */
	@Override
	public byte[] derive(byte[] sharedSecret, int bitsToProduce)
	{
		byte[] result;
		int hashAlgo;
		int digestLen;
		int i;
		byte[] hashInput;
		int cnt;
		int iterations;
		int i1;
		byte[] counterBytes;
		byte[] curRound;
		TElHashFunction hashFunction;

		result = new byte[0];
		// Each accepted digest URI selects a hash id and its output size in bits; any other URI
		// throws before any hashing happens.
		if (system.fpc_unicodestr_compare_equal(FDigestMethod, "http://www.w3.org/2000/09/xmldsig#sha1") == 0)
		{
			hashAlgo = 28929; // SHA-1
			digestLen = 160;
		}
		else
		{
			if (system.fpc_unicodestr_compare_equal(FDigestMethod, "http://www.w3.org/2001/04/xmlenc#sha256") == 0)
			{
				hashAlgo = 28932; // SHA-256
				digestLen = 256;
			}
			else
			{
				if (system.fpc_unicodestr_compare_equal(FDigestMethod, "http://www.w3.org/2001/04/xmldsig-more#sha384") == 0)
				{
					hashAlgo = 28933; // SHA-384
					digestLen = 384;
				}
				else
				{
					if (system.fpc_unicodestr_compare_equal(FDigestMethod, "http://www.w3.org/2001/04/xmlenc#sha512") == 0)
					{
						hashAlgo = 28934; // SHA-512
						digestLen = 512;
					}
					else
					{
						throw new EElXMLError(725763, "Hash algorithm not supported");
					}
				}
			}
		}

		// Rounds are rounded up, so bitsToProduce = 384 with SHA-256 gives ceil(384/256) = 2
		// rounds and 64 bytes before the final cut.
		iterations = Double.valueOf(Math.ceil((double) bitsToProduce / digestLen)).intValue();
		// Other info is always AlgorithmID, PartyUInfo and PartyVInfo in that order, followed by
		// SuppPubInfo and then SuppPrivInfo only when they are non-empty.
		hashInput = SBBufferUtils.sbConcatArrays(FAlgorithmID, FPartyUInfo, FPartyVInfo);
		if ((FSuppPubInfo != null ? FSuppPubInfo.length : 0) > 0)
		{
			hashInput = SBBufferUtils.sbConcatArrays(hashInput, FSuppPubInfo);
		}

		if ((FSuppPrivInfo != null ? FSuppPrivInfo.length : 0) > 0)
		{
			hashInput = SBBufferUtils.sbConcatArrays(hashInput, FSuppPrivInfo);
		}

		// counter runs from 1 to iterations, compared as unsigned values
		i1 = iterations ^ Integer.MIN_VALUE;
		// The hash object is freed in the finally block, even when a round throws.
		hashFunction = new TElHashFunction(hashAlgo, (TElCustomCryptoProvider)null);
		try
		{
			// Flipping the sign bit makes signed comparison act as unsigned, so iterations = 0
			// skips the loop and returns an empty array; with iterations = 2, the loop continues
			// after cnt = 1 and stops after cnt = 2.
			if (i1 >= Integer.MIN_VALUE + 1)
			{
				cnt = 0;
				do
				{
					cnt += 1;
					counterBytes = SBBufferUtils.getByteArrayFromDWordBE(cnt);
					// The reset makes each round start from a fresh hash state instead of
					// extending the previous round.
					hashFunction.reset();
					hashFunction.update(counterBytes);
					hashFunction.update(sharedSecret);
					hashFunction.update(hashInput);
					curRound = hashFunction.finish();
					result = SBBufferUtils.sbConcatArrays(result, curRound);
					byte[][] counterHolder = new byte[][] { counterBytes };
					byte[][] roundHolder = new byte[][] { curRound };
					// Round buffers are released only after their contents have been appended to
					// result.
					SBUtils.releaseArrays(counterHolder, roundHolder);
				}
				while (i1 > (cnt ^ Integer.MIN_VALUE));
			}
		}
		finally
		{
			Object[] hashHolder = new Object[] { hashFunction };
			SBUtils.freeAndNil(hashHolder);
			hashFunction = (TElHashFunction) hashHolder[0];
		}

		// Integer division drops partial bytes, so 100 bits yields 12 bytes; in the SHA-256
		// example, 64 bytes are cut to 48.
		i = (bitsToProduce / 8);
		if ((result != null ? result.length : 0) > i)
		{
			result = SBStrUtils.sbCopy(result, 0, i);
		}

		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement node)
	{
		String str;
		TElXMLDOMElement ConcatKDFParams;
		TElXMLDOMElement DigestMethod;

		// The base class sets FAlgorithm from the node, and any algorithm other than ConcatKDF is
		// rejected.
		super.loadFromXML(node);
		if (!SBStrUtils.stringEquals(FAlgorithm, "http://www.w3.org/2009/xmlenc11#ConcatKDF"))
		{
			throw new EElXMLError(725009, "Invalid XML element.");
		}

		ConcatKDFParams = SBXMLUtils.findElementByName(node, "ConcatKDFParams", "http://www.w3.org/2009/xmlenc11#");
		if (ConcatKDFParams == null)
		{
			throw new EElXMLError(725009, "Invalid XML element.");
		}

		// AlgorithmID, PartyUInfo and PartyVInfo are required hex attributes, and a missing or
		// empty one throws the same error.
		str = ConcatKDFParams.getAttribStrings("AlgorithmID");
		if (SBStrUtils.stringIsEmpty(str))
		{
			throw new EElXMLError(725009, "Invalid XML element.");
		}

		FAlgorithmID = SBXMLSec.hexToArray(str);
		str = ConcatKDFParams.getAttribStrings("PartyUInfo");
		if (SBStrUtils.stringIsEmpty(str))
		{
			throw new EElXMLError(725009, "Invalid XML element.");
		}

		FPartyUInfo = SBXMLSec.hexToArray(str);
		str = ConcatKDFParams.getAttribStrings("PartyVInfo");
		if (SBStrUtils.stringIsEmpty(str))
		{
			throw new EElXMLError(725009, "Invalid XML element.");
		}

		FPartyVInfo = SBXMLSec.hexToArray(str);
		// When an optional attribute is absent, its field is reset to empty, so a reused object
		// does not keep earlier values.
		str = ConcatKDFParams.getAttribStrings("SuppPubInfo");
		if (!SBStrUtils.stringIsEmpty(str))
		{
			FSuppPubInfo = SBXMLSec.hexToArray(str);
		}
		else
		{
			FSuppPubInfo = SBUtils.emptyArray();
		}

		str = ConcatKDFParams.getAttribStrings("SuppPrivInfo");
		if (!SBStrUtils.stringIsEmpty(str))
		{
			FSuppPrivInfo = SBXMLSec.hexToArray(str);
		}
		else
		{
			FSuppPrivInfo = SBUtils.emptyArray();
		}

		// DigestMethod is searched for under ConcatKDFParams in the xmldsig namespace; its
		// Algorithm value is stored unchecked, and an unsupported value only fails later in
		// derive.
		DigestMethod = SBXMLUtils.findElementByName(ConcatKDFParams, "DigestMethod", "http://www.w3.org/2000/09/xmldsig#");
		if (DigestMethod == null)
		{
			throw new EElXMLError(725009, "Invalid XML element.");
		}

		FDigestMethod = DigestMethod.getAttribStrings("Algorithm");
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		TElXMLDOMElement ConcatKDFParams;
		TElXMLDOMElement DigestMethod;

		// The parameters are nested inside the element that the base class built and returned.
		result = super.saveToXML(document, formatter);

		ConcatKDFParams = document.createElementNS("http://www.w3.org/2009/xmlenc11#", "ConcatKDFParams");
		result.appendChild(ConcatKDFParams);
		ConcatKDFParams.setAttribute("AlgorithmID", SBXMLSec.arrayToHex(FAlgorithmID));
		ConcatKDFParams.setAttribute("PartyUInfo", SBXMLSec.arrayToHex(FPartyUInfo));
		ConcatKDFParams.setAttribute("PartyVInfo", SBXMLSec.arrayToHex(FPartyVInfo));
		// The optional attributes are written only when non-empty, which matches loadFromXML
		// reading an absent attribute as empty.
		if ((FSuppPubInfo != null ? FSuppPubInfo.length : 0) > 0)
		{
			ConcatKDFParams.setAttribute("SuppPubInfo", SBXMLSec.arrayToHex(FSuppPubInfo));
		}

		if ((FSuppPrivInfo != null ? FSuppPrivInfo.length : 0) > 0)
		{
			ConcatKDFParams.setAttribute("SuppPrivInfo", SBXMLSec.arrayToHex(FSuppPrivInfo));
		}

		DigestMethod = document.createElementNS("http://www.w3.org/2000/09/xmldsig#","DigestMethod");
		ConcatKDFParams.appendChild(DigestMethod);
		DigestMethod.setAttribute("Algorithm", FDigestMethod);
		return result;
	}

	static
	{
		// The static initializer calls a helper whose body is empty.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
