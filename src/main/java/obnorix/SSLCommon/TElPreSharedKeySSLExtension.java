/*
 * Models the TLS pre_shared_key extension (type 41) as a list of TElSSLPSKIdentity objects that it
 * owns, plus a selected index. When FServer is false, setExtensionData parses the payload into
 * identities and then gives each binder that follows to the identity at the same position. In that
 * case getExtensionData rebuilds the same layout and refills every binder with random bytes, one
 * digest long. When FServer is true, the payload is just the two-byte big-endian selected index.
 * Parsing also records the body length and the identities section length, which callers read back
 * through getters.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;

/**
 * Implements the pre_shared_key extension.
 */
public class TElPreSharedKeySSLExtension extends TElCustomSSLExtension 
{
    /**
     * Holds owned TElSSLPSKIdentity objects: clearIdentities and removeIdentity call Free on each
     * one before dropping it from the list, and Destroy does so through clearIdentities.
     */
    protected ArrayList FIdentities;
    /**
     * Index of the selected identity; -1 means none, and both clear and every setExtensionData
     * call reset it to -1.
     */
    protected int FSelectedIdentity;
    /**
     * Total length of the last parsed payload; it is set only when FServer is false and the
     * payload has at least two bytes.
     */
    protected int FBodyLen;
    /**
     * Only stored by this class: it is written by setExtensionDataOffset, copied by assign and
     * never computed here.
     */
    protected int FExtensionDataOffset;
    /**
     * Length of the identities vector including its two-byte length prefix; it stays 0 when
     * parsing stops before the vector length is checked.
     */
    protected int FIdentitiesSectionLength;
    
    public TElPreSharedKeySSLExtension()
    {
        super();
        FIdentities = new ArrayList();
        FSelectedIdentity = -1;
        FBodyLen = 0;
        FIdentitiesSectionLength = 0;
    }

    public /* override */ void Destroy()
    {
        // Identities are freed while the list still exists, and the list is released afterwards.
        clearIdentities();
        // freeAndNil works on a one-element array so that the reference it clears can be copied
        // back into FIdentities.
        Object[] identitiesRef = {FIdentities};
        obnorix.Base.SBUtils.freeAndNil(identitiesRef);
        FIdentities = (ArrayList)identitiesRef[0];
        
        super.Destroy();
    }

    public /* override */ void clear()
    {
        super.clear();
        
        clearIdentities();
        FSelectedIdentity = -1;
        FBodyLen = 0;
        FIdentitiesSectionLength = 0;
    }

    public /* override */ void assign(TElCustomSSLExtension value) throws EConvertError
    {
        // Only another TElPreSharedKeySSLExtension can be copied; any other type raises
        // EConvertError before any state changes.
        if (!(value instanceof TElPreSharedKeySSLExtension))
            throw new EConvertError("Invalid object type");
        
        super.assign(value);
        
        clearIdentities();
        
        TElPreSharedKeySSLExtension ext = (TElPreSharedKeySSLExtension)value;
        
        // Each source identity is re-added through addIdentity instead of being shared, so this
        // extension gets identity objects of its own.
        for (int i = 0, stop = ext.FIdentities.getCount() - 1; i <= stop; i++)
        {
            addIdentity(ext.getIdentities(i).getIdentity(), ext.getIdentities(i).getPreSharedKey(), 
                    ext.getIdentities(i).getBinder(), ext.getIdentities(i).getObfuscatedTicketAge(), 
                    ext.getIdentities(i).getHashAlgorithm(), ext.getIdentities(i).getCipherSuite(),
                    ext.getIdentities(i).getResumptionPSK());
        }
        
        FSelectedIdentity = ext.FSelectedIdentity;
        
        FBodyLen = ext.FBodyLen;
        FExtensionDataOffset = ext.FExtensionDataOffset;
        FIdentitiesSectionLength = ext.FIdentitiesSectionLength;
    }

    protected /* override */ boolean getTLS13AllowedInHelloRetryRequest()
    {
        return false;
    }

    public /* override */ TSBSSLExtensionDisposition getTLS13Disposition()
    {
        return TSBSSLExtensionDisposition.tedClientHello;
    }

    protected /* override */ EnumSet getTLS13SupportedDispositions()
    {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        
        // EnumSet.range takes every disposition declared from tedClientHello through
        // tedServerHello inclusive; the noneOf value above is discarded.
        result = EnumSet.range(TSBSSLExtensionDisposition.tedClientHello,
                TSBSSLExtensionDisposition.tedServerHello);
        return result;
    }

    protected final TElSSLPSKIdentity getIdentity(int Index)
    {
        return (TElSSLPSKIdentity)FIdentities.getItem(Index);
    }

    /**
     * The extension type. Returns 41 ($0029).
     */
    public /* override */ int getExtensionType()
    {
        return 41;
    }

    /**
     * If set to True, this extension is supported by TLS 1.0.
     */
    public /* override */ boolean getSupportedByTLS10()
    {
        return false;
    }

    /**
     * If set to True, this extension is supported in TLS 1.3.
     */
    public /* override */ boolean getSupportedByTLS13()
    {
        return true;
    }

    public final int addIdentity()
    {
        int result = 0;
        // Returns the value add_2 gives back, which the other overload uses as the new identity's
        // index for getIdentities.
        result = FIdentities.add_2(new TElSSLPSKIdentity());
        
        return result;
    }

    public final int addIdentity(byte[] identity, byte[] preSharedKey, byte[] binder, int obfuscatedTicketAge, 
            int hashAlgorithm, short cipherSuite, boolean resumptionPSK)
    {
        int result = 0;
        result = FIdentities.add_2(new TElSSLPSKIdentity());
        
        // The three byte arrays go through cloneArray, while the four scalar fields are set as
        // given.
        getIdentities(result).setIdentity(SBBufferUtils.cloneArray(identity));
        getIdentities(result).setPreSharedKey(SBBufferUtils.cloneArray(preSharedKey));
        getIdentities(result).setBinder(SBBufferUtils.cloneArray(binder));
        getIdentities(result).setObfuscatedTicketAge(obfuscatedTicketAge);
        getIdentities(result).setHashAlgorithm(hashAlgorithm);
        getIdentities(result).setCipherSuite(cipherSuite);
        getIdentities(result).setResumptionPSK(resumptionPSK);
        
        return result;
    }

    public final void removeIdentity(int Index)
    {
        // The finally block removes the slot even if Free throws, so the list does not keep a
        // freed identity.
        try 
        {
            ((TElSSLPSKIdentity)FIdentities.getItem(Index)).Free();
        }
        finally
        {
            FIdentities.removeAt(Index);
        }
    }

    public final void clearIdentities()
    {
        // Every item is freed and the list is then emptied in finally, so a Free that throws still
        // leaves the list empty.
        try 
        {
            for (int i = 0, stop = FIdentities.getCount() - 1; i <= stop; i++)
            {
                ((TElSSLPSKIdentity)FIdentities.getItem(i)).Free();
            }
        }
        finally
        {
            FIdentities.clear();
        }
    }

    /**
     * Property accessor.
     */
    public /* override */ void setExtensionData(byte[] value)
    {
        int i = 0;
        super.setExtensionData(value);
        
        // parses the PSK extension
        clearIdentities();
        // Parsing starts from a clean state, so a payload that stops early leaves only the
        // identities read before the stop.
        FSelectedIdentity = -1;
        
        FIdentitiesSectionLength = 0;
        
        if (!FServer)
        {
            // Client layout: a 2-byte identities length; then, per identity, a 2-byte length, the
            // identity bytes and a 4-byte ticket age; then a 2-byte binders length; then, per
            // binder, a 1-byte length and its bytes.
            if ((value != null ? value.length : 0) >= 2)
            {
                FBodyLen = (value != null ? value.length : 0);
                
                // cipherListLen holds the big-endian identities vector length and counts down as
                // entries are read; keyLen counts the bytes left in the whole payload.
                int cipherListLen = ((value[i] & 0xFF) << 8) | (value[i + 1] & 0xFF);
                
                i += 2;
                byte[] key = null;
                byte [] binder = null;
                int keyLen = (value != null ? value.length : 0) - i;
                // A declared length longer than the bytes that remain ends parsing with no
                // identities and with FIdentitiesSectionLength still 0.
                if (keyLen < cipherListLen)
                {
                    return;
                }
                
                // Example: prefix 00 0B followed by one 5-byte identity (2 + 5 + 4 = 11 bytes)
                // gives 13.
                FIdentitiesSectionLength = cipherListLen + 2;
                
                while (cipherListLen > 0)
                {
                    int pskLen;
                    
                    // An entry that does not fit in the remaining identities length ends parsing;
                    // identities added before it are kept.
                    if (cipherListLen < 2)
                    {
                        return;
                    }
                    pskLen = ((value[i] & 0xFF) << 8) | (value[i + 1] & 0xFF);
                    i += 2;
                    keyLen -= 2;
                    cipherListLen -= 2;
                    
                    if (cipherListLen < pskLen)
                    {
                        return;
                    }
                    
                    key = SBBufferUtils.cloneArray(value, i, pskLen);
                    keyLen -= pskLen;
                    i += pskLen;
                    cipherListLen -= pskLen;
                    
                    // obfuscated_ticket_age
                    if (cipherListLen < 4)
                    {
                        return;
                    }
                    
                    // NOTE: we store the obfuscated age as is
                    int obfuscatedTicketAge = ((value[i] & 0xFF) << 24) | ((value[i + 1] & 0xFF) << 16) | ((value[i + 2] & 0xFF) << 8) | (value[i + 3] & 0xFF);
                    
                    // The four bytes are read big-endian and kept unchanged as the ticket age.
                    i += 4;
                    keyLen -= 4;
                    cipherListLen -= 4;
                    // Parsed identities get an empty key and binder, hash algorithm 0x7FFF and
                    // cipher suite 0; binders are attached below by position.
                    addIdentity(key, SBUtils.emptyArray(), SBUtils.emptyArray(), obfuscatedTicketAge, 
                            0x7FFF, (short)0, 
                            false /* not resumption */);
                }
                
                // now we have binders, let's get them
                if ((keyLen + cipherListLen) >= 2)
                {
                    // Reached only when at least two bytes remain after the identities, since
                    // cipherListLen is 0 once the loop ends; cnt is the big-endian total length of
                    // all binders.
                    int offset = 0;
                    int cnt = ((value[i] & 0xFF) << 8) | (value[i + 1] & 0xFF);
                    i += 2;
                    
                    keyLen -= 2;
                    
                    // A binders length larger than the bytes that remain leaves every identity
                    // without a binder.
                    if (keyLen < cnt)
                    {
                        return;
                    }
                    
                    while (cnt > 0)
                    {
                        if (cnt < 1) { return; };
                        
                        // Each binder has a one-byte length, so a single binder holds at most 255
                        // bytes.
                        int binderLen = (value[i] & 0xFF);
                        i += 1;
                        cnt -= 1;
                        
                        if (cnt < binderLen)
                        {
                            return;
                        }
                        
                        binder = SBBufferUtils.cloneArray(value, i, binderLen);
                        i += binderLen;
                        cnt -= binderLen;
                        
                        // Binders pair with identities by order; a binder with no identity at its
                        // position ends parsing.
                        if (getCount() <= offset)
                        {
                            return;
                        }
                        
                        // should we check if binder.FBinder is actually nil at this point?
                        getIdentities(offset).FBinder = binder;
                        ++offset;
                    }
                }
            }
        }
        else
        {
            // Server layout is exactly two bytes holding the selected index; any other length
            // leaves FSelectedIdentity at -1.
            if ((value != null) && ((value != null ? value.length : 0) == 2))
            {
                FSelectedIdentity = ((value[i] & 0xFF) << 8) | (value[i + 1] & 0xFF);
            }
        }
    }

    /**
     * Property accessor.
     */
    public /* override */ byte[] getExtensionData()
    {
        byte[] result = SBUtils.emptyArray();
        if (!FServer)
        {
            // Identities are written in list order; each entry is a 2-byte length, the identity
            // bytes (none when null) and the 4-byte big-endian ticket age.
            byte[] idData = SBUtils.emptyArray();
            byte[] binderData = SBUtils.emptyArray();
            
            // NOTE: zero-length vars
            for (int i = 0, stop = FIdentities.getCount() - 1; i <= stop; i++)
            {
                int keyLen = (((TElSSLPSKIdentity)FIdentities.getItem(i)).getIdentity() != null) ? 
                    ((TElSSLPSKIdentity)FIdentities.getItem(i)).getIdentity().length : 0;
                idData = SBBufferUtils.sbConcatArrays(idData, 
                        SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays((byte)(keyLen >>> 8 & 0xFF), 
                        (byte)(keyLen & 0xFF), 
                        ((TElSSLPSKIdentity)FIdentities.getItem(i)).getIdentity()), 
                        SBBufferUtils.getByteArrayFromDWordBE(((TElSSLPSKIdentity)FIdentities.getItem(i)).getObfuscatedTicketAge())));
                
                // the binder is filled with random bytes, one digest long
                int hashBits = TElHashFunction.getDigestSizeBits(TElHashFunction.class, ((TElSSLPSKIdentity)FIdentities.getItem(i)).getHashAlgorithm(), null);
                
                // A negative bit count means the identity's hash algorithm is not supported, and
                // encoding stops with EElSSLError.
                if (hashBits < 0)
                {
                    throw new EElSSLError(75789, "Unsupported PSK hash algorithm");
                }
                
                // Bits are turned into bytes: a 256-bit digest gives hashSize 32, so that binder
                // entry is 33 bytes with its length byte.
                int hashSize = hashBits >>> 3;
                
                ((TElSSLPSKIdentity)FIdentities.getItem(i)).FBinder = (byte[])system.fpc_setlength_dynarr_generic(((TElSSLPSKIdentity)FIdentities.getItem(i)).FBinder, new byte[hashSize], false, true);
                
                // Each call overwrites the identity's stored binder with fresh random bytes, so a
                // binder set by parsing is replaced.
                SBRandom.sbRndGenerate(((TElSSLPSKIdentity)FIdentities.getItem(i)).FBinder, 0, hashSize);
                binderData = SBBufferUtils.sbConcatArrays(binderData, 
                        SBBufferUtils.sbConcatArrays((byte)(hashSize & 0xFF), ((TElSSLPSKIdentity)FIdentities.getItem(i)).FBinder));
            }
            
            int idLen = (idData != null) ? idData.length : 0;
            // Each vector gets a 2-byte big-endian length prefix; for example, one 5-byte identity
            // makes idData 11 bytes long with prefix 00 0B.
            result = SBBufferUtils.sbConcatArrays((byte)(idLen >>> 8 & 0xFF), (byte)(idLen & 0xFF), idData);
            
            int binderSize = (binderData != null) ? binderData.length : 0;
            result = SBBufferUtils.sbConcatArrays(result, 
                    SBBufferUtils.sbConcatArrays((byte)(binderSize >>> 8 & 0xFF), 
                    (byte)(binderSize & 0xFF), 
                    binderData));
        }
        else
        {
            // The server side writes FSelectedIdentity big-endian in two bytes; the default -1
            // encodes as FF FF.
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[2], false, true);
            result[0] = (byte)(FSelectedIdentity >>> 8 & 0xFF);
            result[1] = (byte)(FSelectedIdentity & 0xFF);
        }
        
        return result;
    }

    /**
     * The number of identities.
     */
    public final int getCount()
    {
        return FIdentities.getCount();
    }

    public final TElSSLPSKIdentity getIdentities(int Index)
    {
        return getIdentity(Index);
    }

    public int getBodyLen()
    {
        return FBodyLen;
    }

    public int getExtensionDataOffset()
    {
        return FExtensionDataOffset;
    }

    public int getIdentitiesSectionLength()
    {
        return FIdentitiesSectionLength;
    }

    public int getSelectedIdentity()
    {
        return FSelectedIdentity;
    }

    public void setSelectedIdentity(int value)
    {
        FSelectedIdentity = value;
    }

    public void setExtensionDataOffset(int value)
    {
        FExtensionDataOffset = value;
    }

    /**
     * Property accessor.
     */
    public /* override */ void setExtensionType(int value)
    {
        /* empty */
    }

}
