/*
 * Reads, writes and runs a PBKDF2 key derivation described in xenc11 XML. The constructor creates
 * the salt and PRF sub-objects and presets the algorithm URI. loadFromXML requires that URI, then
 * fills the iteration count, key length, salt and PRF from a PBKDF2-params child. saveToXML writes
 * the same pieces back in the order salt, count, length, PRF. derive maps the PRF URI to a
 * pseudo-random function for a TElPKCS5PBE instance, gives it the salt and iteration count, and
 * asks for FKeyLength bytes of key.
 */
package obnorix.XMLSecurity;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPKCS5PBE;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoPBKDF2DerivationMethod extends TElXMLKeyInfoKeyDerivationMethod
{
    protected TElXMLPBKDF2Salt FSalt;
    protected TElXMLPRFAlgorithmIdentifierType FPRFAlgorithm;
    protected int FIterationCount;
    protected int FKeyLength;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        // Frees the salt and PRF sub-objects through one-element arrays so the call can replace
        // each reference. The base cleanup, which then releases FAlgorithm, runs afterwards.
        Object[] tempObject1 = { FSalt };
        SBUtils.freeAndNil(tempObject1);
        FSalt = (TElXMLPBKDF2Salt)tempObject1[0];
        Object[] tempObject2 = { FPRFAlgorithm };
        SBUtils.freeAndNil(tempObject2);
        FPRFAlgorithm = (TElXMLPRFAlgorithmIdentifierType)tempObject2[0];
        super.Destroy();
}

    @Override
    public void loadFromXML(TElXMLDOMElement AElement) {
        // The base call checks the element name and reads Algorithm into FAlgorithm, so the URI
        // test below sees the value from this element.
        super.loadFromXML(AElement);
        if (!SBStrUtils.stringEquals(FAlgorithm, "http://www.w3.org/2009/xmlenc11#pbkdf2"))
        {
            throw new EElXMLError(725009, "Invalid XML element.");
        }
        TElXMLDOMElement AParams;
        // Every required child is searched for under PBKDF2-params in the xenc11 namespace. A
        // missing child aborts with the same error, and any fields already read stay updated.
        AParams = SBXMLUtils.findElementByName(AElement, "PBKDF2-params", "http://www.w3.org/2009/xmlenc11#");
        if (AParams == null)
        {
            throw new EElXMLError(725009, "Invalid XML element.");
        }

        TElXMLDOMElement Icount;
        Icount = SBXMLUtils.findElementByName(AParams, "IterationCount", "http://www.w3.org/2009/xmlenc11#");

        if (Icount == null)
        {
            throw new EElXMLError(725009, "Invalid XML element.");
        }

        // The text content is parsed as an int, so "1000" gives an iteration count of 1000.
        FIterationCount = SBStrUtils.strToInt(Icount.getTextContent());

        TElXMLDOMElement KLen;
        KLen = SBXMLUtils.findElementByName(AParams, "KeyLength", "http://www.w3.org/2009/xmlenc11#");

        if (KLen == null)
        {
            throw new EElXMLError(725009, "Invalid XML element.");
        }

        FKeyLength = SBStrUtils.strToInt(KLen.getTextContent());

        // both values are unsigned, so only zero is rejected
        if ((FIterationCount == 0) || (FKeyLength == 0))
        {
            throw new EElXMLError(725009, "Invalid XML element.");
        }

        TElXMLDOMElement ASalt;
        ASalt = SBXMLUtils.findElementByName(AParams, "Salt", "http://www.w3.org/2009/xmlenc11#");
        if (ASalt == null)
        {
            throw new EElXMLError(725009, "Invalid XML element.");
        }
        // Salt and PRF load into the sub-objects created by the constructor, so neither may have
        // been set to null through its setter.
        FSalt.loadFromXML(ASalt);

        TElXMLDOMElement APRF;
        APRF = SBXMLUtils.findElementByName(AParams, "PRF", "http://www.w3.org/2009/xmlenc11#");
        if (APRF == null)
        {
            throw new EElXMLError(725009, "Invalid XML element.");
        }
        FPRFAlgorithm.loadFromXML(APRF);
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
    {
        // Applies the same zero check as on load, before anything is created in ADocument.
        if ((FIterationCount == 0) || (FKeyLength == 0))
        {
            throw new EElXMLError(725009, "Invalid XML element.");
        }
        TElXMLDOMElement result;
        result = super.saveToXML(ADocument, AFormatter);
        TElXMLDOMNode AParams;
        TElXMLDOMElement ItCount;
        TElXMLDOMElement KeyLen;
        AParams = ADocument.createElementNS("http://www.w3.org/2009/xmlenc11#", "PBKDF2-params");
        result.appendChild(AParams);
        AParams.appendChild(FSalt.saveToXML(ADocument, AFormatter));
        ItCount = ADocument.createElementNS("http://www.w3.org/2009/xmlenc11#", "IterationCount");
        // Masking into a long prints the value as unsigned, so an int of -1 is written as
        // 4294967295.
        ItCount.setTextContent(SBStrUtils.intToStr(FIterationCount & 0xffffffffL));
        AParams.appendChild(ItCount);
        KeyLen = ADocument.createElementNS("http://www.w3.org/2009/xmlenc11#", "KeyLength");
        KeyLen.setTextContent(SBStrUtils.intToStr(FKeyLength & 0xffffffffL));
        AParams.appendChild(KeyLen);
        AParams.appendChild(FPRFAlgorithm.saveToXML(ADocument, AFormatter));
        return result;
    }
    
    @Override
    public byte [] derive(byte [] APassphrase, int AKeyLength) {
        TElPKCS5PBE PBKDF2;
        // The constructor codes are passed as given. The finally block frees this instance on
        // every path, including the throw for an unsupported hash.
        PBKDF2 = new TElPKCS5PBE(28677, 28932, true);
        try {
            String hashAlgoID;
            hashAlgoID = FPRFAlgorithm.getAlgorithm();
            // Only these four HMAC URIs are accepted, each selecting its own pseudo-random
            // function code. Any other PRF URI throws before the salt is used.
            if ((SBStrUtils.stringEquals(hashAlgoID, "http://www.w3.org/2000/09/xmldsig#hmac-sha1")))
            {
                PBKDF2.setPseudoRandomFunction(29441);
            }
            else if ((SBStrUtils.stringEquals(hashAlgoID, "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256")))
            {
                PBKDF2.setPseudoRandomFunction(29443);
            }
            else if ((SBStrUtils.stringEquals(hashAlgoID, "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384")))
            {
                PBKDF2.setPseudoRandomFunction(29444);
            }
            else if ((SBStrUtils.stringEquals(hashAlgoID, "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512")))
            {
                PBKDF2.setPseudoRandomFunction(29445);
            }
            else
            {
                throw new EElXMLError(725763, "Hash algorithm not supported");
            }

            // The salt bytes come from the salt object's getSpecified value.
            PBKDF2.setSalt(FSalt.getSpecified());
            PBKDF2.setIterationCount(FIterationCount);

            // deriveKey takes a length in bits, so FKeyLength in bytes is multiplied by 8; a
            // KeyLength of 32 requests 256 bits.
            return PBKDF2.deriveKey(APassphrase, FKeyLength * 8);
        } finally {
            Object[] tempObject2 = { PBKDF2 };
            SBUtils.freeAndNil(tempObject2);
            PBKDF2 = (TElPKCS5PBE)tempObject2[0];
        }
    }

    public TElXMLPBKDF2Salt getSalt() {
        return FSalt;
    }

    public void setSalt(TElXMLPBKDF2Salt value) {
        FSalt = value;
    }
    
    public TElXMLPRFAlgorithmIdentifierType getPRFAlgorithm() {
        return FPRFAlgorithm;
    }
    
    public void setPRFAlgorithm(TElXMLPRFAlgorithmIdentifierType value) {
        FPRFAlgorithm = value;
    }
    
    public int getIterationCount() {
        return FIterationCount;
    }
    
    public void setIterationCount(int value) {
        FIterationCount = value;
    }
    
    public int getKeyLength() {
        return FKeyLength;
    }

    public void setKeyLength(int value) {
        FKeyLength = value;
    }

    public static void fpc_init_typed_consts_helper() {
    }


    public TElXMLKeyInfoPBKDF2DerivationMethod() {
        super();
        FSalt = new TElXMLPBKDF2Salt();
        FPRFAlgorithm = new TElXMLPRFAlgorithmIdentifierType();
        FIterationCount = 0;
        FKeyLength = 0;
        // Preset so that saveToXML writes the PBKDF2 URI even for an object built in code rather
        // than loaded.
        FAlgorithm = "http://www.w3.org/2009/xmlenc11#pbkdf2";
    }
}
