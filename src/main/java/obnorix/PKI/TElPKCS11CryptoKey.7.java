package obnorix.PKI;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBECCommon;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElECDomainParameters;

/**
 * Key object that lives on a PKCS#11 token. It keeps the token handles (FHandle for the private
 * object, FPubHandle for the public one, plus a session handle) next to local copies of the public
 * components for RSA, DSA and EC keys. getKeyProp answers property queries from these fields.
 */
class TElPKCS11CryptoKey extends TElCustomCryptoKey {
    protected byte[] FCurveOID;
    protected byte[] FDSAG;
    protected byte[] FDSAP;
    protected byte[] FDSAQ;
    protected byte[] FDSAY;
    protected boolean FECCompressPoints;
    protected byte[] FECD;
    protected boolean FECHybridPoints;
    protected byte[] FECQ;
    protected byte[] FECQX;
    protected byte[] FECQY;
    protected byte[] FKeyID;
    protected byte[] FKeySubject;
    protected long FPubHandle;
    protected byte[] FRSAE;
    protected byte[] FRSAM;
    protected boolean FRawPublicKey;
    protected long FHandle;
    protected long FSessionHandle;
    protected TElECDomainParameters FECDomainParameters;

    /**
     * Returns the result of a full clone(), so the copy may carry more than the public part.
     */
    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters cpParams){
        return clone(cpParams);
    }

    /**
     * Delegates to reset(), so clearing the public part resets the whole key state.
     */
    @Override
    public void clearPublic(){
        reset();
    }

    @Override
    public byte[] getKeyProp(byte[] id0, byte[] val) {
        // The three handle properties are encoded as 64-bit integer buffers, because the token
        // handles are held as long.
        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE))
            val = SBCryptoProvUtils.getBufferFromInt64(FHandle);
        else
        {
            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE))
                val = SBCryptoProvUtils.getBufferFromInt64(FSessionHandle);
            else
            {
                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE))
                    val = SBCryptoProvUtils.getBufferFromInt64(FPubHandle);
                else
                {
                    // The key format answer is always the PKCS#1 identifier, whatever kind of key
                    // this object holds.
                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_KEYFORMAT))
                        val = TByteArrayConst.assign(SBCryptoProvPKCS11.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
                    else
                    {
                        // Reports whether the public key is kept in raw form, encoded as a boolean
                        // buffer.
                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
                            val = SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
                        else
                        {
                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_RSA_M))
                                val = SBBufferUtils.cloneArray(FRSAM);
                            else
                            {
                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_RSA_E))
                                    val = SBBufferUtils.cloneArray(FRSAE);
                                else
                                {
                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_DSA_P))
                                        val = SBBufferUtils.cloneArray(FDSAP);
                                    else
                                    {
                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_DSA_Q))
                                            val = SBBufferUtils.cloneArray(FDSAQ);
                                        else
                                        {
                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_DSA_G))
                                                val = SBBufferUtils.cloneArray(FDSAG);
                                            else
                                            {
                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_DSA_Y))
                                                    val = SBBufferUtils.cloneArray(FDSAY);
                                                else
                                                {
                                                    // The Q length is derived from the stored Q bytes,
                                                    // not read from a stored bit count. A null or empty
                                                    // Q gives 0.
                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_DSA_QBITS))
                                                    {
                                                        byte[] buf = FDSAQ;
                                                        int buflen = 0;
                                                        if (buf != null)
                                                            buflen = buf.length;
                                                        // Shifting by 3 turns bytes into bits. For example,
                                                        // a 20-byte Q gives 160.
                                                        val = SBCryptoProvUtils.getBufferFromInteger(buflen << 3);
                                                    }
                                                    else
                                                    {
                                                        // The hash algorithm answer is always the SHA-1 OID,
                                                        // whatever the key type.
                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
                                                            val = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
                                                        else
                                                        {
                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_CURVE))
                                                                val = SBBufferUtils.cloneArray(FCurveOID);
                                                            else
                                                            {
                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_Q))
                                                                    val = SBBufferUtils.cloneArray(FECQ);
                                                                else
                                                                {
                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_D))
                                                                        val = SBBufferUtils.cloneArray(FECD);
                                                                    else
                                                                    {
                                                                        // This group and the following EC domain properties
                                                                        // read FECDomainParameters directly.
                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
                                                                            val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getCurve());
                                                                        else
                                                                        {
                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE))
                                                                            {
                                                                                // 24577: prime field, 24578: binary field
                                                                                if (FECDomainParameters.getFieldType() == 24577)
                                                                                    val = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_FP);
                                                                                else
                                                                                {
                                                                                    if (FECDomainParameters.getFieldType() == 24578)
                                                                                        val = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M);
                                                                                    else
                                                                                        val = new byte[0];
                                                                                }
                                                                            }
                                                                            else
                                                                            {
                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))
                                                                                    val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldType());
                                                                                else
                                                                                {
                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS))
                                                                                        val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldBits());
                                                                                    else
                                                                                    {
                                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS))
                                                                                            val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getSubgroupBits());
                                                                                        else
                                                                                        {
                                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_FIELD))
                                                                                            {
                                                                                                // 24832: custom field
                                                                                                if (FECDomainParameters.getField() == 24832)
                                                                                                    val = TByteArrayConst.assign(SBConstants.SB_OID_FLD_CUSTOM);
                                                                                                else
                                                                                                    val = new byte[0];
                                                                                            }
                                                                                            else
                                                                                            {
                                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
                                                                                                    val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getField());
                                                                                                else
                                                                                                {
                                                                                                    // For P, A, B, N, X and Y, a null or zero-length
                                                                                                    // value gives a new empty array, so callers get a
                                                                                                    // non-null result in those cases.
                                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_P))
                                                                                                    {
                                                                                                        byte[] _p = FECDomainParameters.getP();
                                                                                                        int _pLen = 0;
                                                                                                        if (_p != null)
                                                                                                            _pLen = _p.length;
                                                                                                        if (_pLen > 0)
                                                                                                            val = SBBufferUtils.cloneArray(FECDomainParameters.getP());
                                                                                                        else
                                                                                                            val = new byte[0];
                                                                                                    }
                                                                                                    else
                                                                                                    {
                                                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_M))
                                                                                                            val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getM());
                                                                                                        else
                                                                                                        {
                                                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_K1))
                                                                                                                val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK1());
                                                                                                            else
                                                                                                            {
                                                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_K2))
                                                                                                                    val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK2());
                                                                                                                else
                                                                                                                {
                                                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_K3))
                                                                                                                        val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK3());
                                                                                                                    else
                                                                                                                    {
                                                                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_A))
                                                                                                                        {
                                                                                                                            byte[] _a = FECDomainParameters.getA();
                                                                                                                            int _aLen = 0;
                                                                                                                            if (_a != null)
                                                                                                                                _aLen = _a.length;
                                                                                                                            if (_aLen > 0)
                                                                                                                                val = SBBufferUtils.cloneArray(FECDomainParameters.getA());
                                                                                                                            else
                                                                                                                                val = new byte[0];
                                                                                                                        }
                                                                                                                        else
                                                                                                                        {
                                                                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_B))
                                                                                                                            {
                                                                                                                                byte[] _b = FECDomainParameters.getB();
                                                                                                                                int _bLen = 0;
                                                                                                                                if (_b != null)
                                                                                                                                    _bLen = _b.length;
                                                                                                                                if (_bLen > 0)
                                                                                                                                    val = SBBufferUtils.cloneArray(FECDomainParameters.getB());
                                                                                                                                else
                                                                                                                                    val = new byte[0];
                                                                                                                            }
                                                                                                                            else
                                                                                                                            {
                                                                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_N))
                                                                                                                                {
                                                                                                                                    byte[] _n = FECDomainParameters.getN();
                                                                                                                                    int _nLen = 0;
                                                                                                                                    if (_n != null)
                                                                                                                                        _nLen = _n.length;
                                                                                                                                    if (_nLen > 0)
                                                                                                                                        val = SBBufferUtils.cloneArray(FECDomainParameters.getN());
                                                                                                                                    else
                                                                                                                                        val = new byte[0];
                                                                                                                                }
                                                                                                                                else
                                                                                                                                {
                                                                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_H))
                                                                                                                                        val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getH());
                                                                                                                                    else
                                                                                                                                    {
                                                                                                                                        // The seed is copied without the empty check applied
                                                                                                                                        // to the other domain byte arrays.
                                                                                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_SEED))
                                                                                                                                            val = SBBufferUtils.cloneArray(FECDomainParameters.getSeed());
                                                                                                                                        else
                                                                                                                                        {
                                                                                                                                            // X and Y are the base point coordinates from the
                                                                                                                                            // domain parameters. They are not the public key
                                                                                                                                            // coordinates, which are FECQX and FECQY.
                                                                                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_X))
                                                                                                                                            {
                                                                                                                                                byte[] _x1 = FECDomainParameters.getX();
                                                                                                                                                int _x1Len = 0;
                                                                                                                                                if (_x1 != null)
                                                                                                                                                    _x1Len = _x1.length;
                                                                                                                                                if (_x1Len > 0)
                                                                                                                                                    val = SBBufferUtils.cloneArray(FECDomainParameters.getX());
                                                                                                                                                else
                                                                                                                                                    val = new byte[0];
                                                                                                                                            }
                                                                                                                                            else
                                                                                                                                            {
                                                                                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_Y))
                                                                                                                                                {
                                                                                                                                                    byte[] _y1 = FECDomainParameters.getY();
                                                                                                                                                    int _y1Len = 0;
                                                                                                                                                    if (_y1 != null)
                                                                                                                                                        _y1Len = _y1.length;
                                                                                                                                                    if (_y1Len > 0)
                                                                                                                                                        val = SBBufferUtils.cloneArray(FECDomainParameters.getY());
                                                                                                                                                    else
                                                                                                                                                        val = new byte[0];
                                                                                                                                                }
                                                                                                                                                else
                                                                                                                                                {
                                                                                                                                                    // The base point is encoded only when both
                                                                                                                                                    // coordinates are non-empty. Otherwise the result is
                                                                                                                                                    // an empty array.
                                                                                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_BP))
                                                                                                                                                    {
                                                                                                                                                        byte[] _x2 = FECDomainParameters.getX();
                                                                                                                                                        int _x2Len = 0;
                                                                                                                                                        if (_x2 != null)
                                                                                                                                                            _x2Len = _x2.length;
                                                                                                                                                        byte[] _y2 = FECDomainParameters.getY();
                                                                                                                                                        int _y2Len = 0;
                                                                                                                                                        if (_y2 != null)
                                                                                                                                                            _y2Len = _y2.length;
                                                                                                                                                        // The encoding uses this key's compress and hybrid
                                                                                                                                                        // point flags, so changing those flags changes the
                                                                                                                                                        // encoded base point.
                                                                                                                                                        if ((_x2Len > 0) && (_y2Len > 0))
                                                                                                                                                        {
                                                                                                                                                            byte[] x = FECDomainParameters.getX();
                                                                                                                                                            byte[] y = FECDomainParameters.getY();
                                                                                                                                                            byte[] bufTmp;
                                                                                                                                                            int bufLen;
                                                                                                                                                            // first call only queries the required buffer size
                                                                                                                                                            byte[][] tmp1 = { new byte[0] };
                                                                                                                                                            int[] tmp2 = { 0 };
                                                                                                                                                            SBECCommon.pointToBuffer(x, y, FECDomainParameters, tmp1, tmp2, FECCompressPoints, FECHybridPoints);
                                                                                                                                                            val = tmp1[0];
                                                                                                                                                            bufLen = tmp2[0];
                                                                                                                                                            // A reported size of 0 skips the second call and
                                                                                                                                                            // keeps the buffer returned by the first call.
                                                                                                                                                            if (bufLen != 0)
                                                                                                                                                            {
                                                                                                                                                                // Allocates bufLen bytes and passes that size in
                                                                                                                                                                // tmp2 so that the second call has room to write the
                                                                                                                                                                // point.
                                                                                                                                                                bufTmp = (byte[]) system.fpc_setlength_dynarr_generic(val, new byte[bufLen], false, true);
                                                                                                                                                                tmp1[0] = bufTmp;
                                                                                                                                                                tmp2[0] = bufLen;
                                                                                                                                                                SBECCommon.pointToBuffer(x, y, FECDomainParameters, tmp1, tmp2, FECCompressPoints, FECHybridPoints);
                                                                                                                                                                // The array is trimmed to the length the second call
                                                                                                                                                                // reports as written, which can be smaller than the
                                                                                                                                                                // size asked for.
                                                                                                                                                                val = (byte[]) system.fpc_setlength_dynarr_generic(tmp1[0], new byte[tmp2[0]], false, true);
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                        else
                                                                                                                                                            val = new byte[0];
                                                                                                                                                    }
                                                                                                                                                    else
                                                                                                                                                    {
                                                                                                                                                        // FECQX and FECQY are returned as stored. A null or
                                                                                                                                                        // empty value gives an empty array.
                                                                                                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_QX))
                                                                                                                                                        {
                                                                                                                                                            int FQXlen = 0;
                                                                                                                                                            if (FECQX != null)
                                                                                                                                                                FQXlen = FECQX.length;
                                                                                                                                                            if (FQXlen > 0)
                                                                                                                                                                val = SBBufferUtils.cloneArray(FECQX);
                                                                                                                                                            else
                                                                                                                                                                val = new byte[0];
                                                                                                                                                        }
                                                                                                                                                        else
                                                                                                                                                        {
                                                                                                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_QY))
                                                                                                                                                            {
                                                                                                                                                                int FQYlen = 0;
                                                                                                                                                                if (FECQY != null)
                                                                                                                                                                    FQYlen = FECQY.length;
                                                                                                                                                                if (FQYlen > 0)
                                                                                                                                                                    val = SBBufferUtils.cloneArray(FECQY);
                                                                                                                                                                else
                                                                                                                                                                    val = new byte[0];
                                                                                                                                                            }
                                                                                                                                                            else
                                                                                                                                                            {
                                                                                                                                                                // The point-format flags are reported as boolean
                                                                                                                                                                // buffers.
                                                                                                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))
                                                                                                                                                                    val = SBCryptoProvUtils.getBufferFromBool(FECCompressPoints);
                                                                                                                                                                else
                                                                                                                                                                {
                                                                                                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))
                                                                                                                                                                        val = SBCryptoProvUtils.getBufferFromBool(FECHybridPoints);
                                                                                                                                                                    else
                                                                                                                                                                    {
                                                                                                                                                                        // The PKCS#11 ID and the generic ID property give
                                                                                                                                                                        // the same answer.
                                                                                                                                                                        if ((SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_PKCS11_ID)) || (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_ID)))
                                                                                                                                                                        {
                                                                                                                                                                            int buflen = 0;
                                                                                                                                                                            if (FKeyID != null)
                                                                                                                                                                                buflen = FKeyID.length;
                                                                                                                                                                            // The ID is read from the token only while no ID is
                                                                                                                                                                            // cached. Once read, it is kept in FKeyID, and later
                                                                                                                                                                            // calls return the cached value without going to the
                                                                                                                                                                            // token.
                                                                                                                                                                            if (buflen == 0)
                                                                                                                                                                            {
                                                                                                                                                                                // The private object handle is preferred. The public
                                                                                                                                                                                // handle is used only when the private one is 0.
                                                                                                                                                                                long h;
                                                                                                                                                                                if (FHandle != 0)
                                                                                                                                                                                    h = FHandle;
                                                                                                                                                                                else
                                                                                                                                                                                    h = FPubHandle;
                                                                                                                                                                                // When both handles are 0, no token read happens,
                                                                                                                                                                                // and the cached FKeyID, possibly null or empty, is
                                                                                                                                                                                // copied as it stands.
                                                                                                                                                                                if (h != 0)
                                                                                                                                                                                {
                                                                                                                                                                                    try
                                                                                                                                                                                    {
                                                                                                                                                                                        // 258 = CKA_ID
                                                                                                                                                                                        FKeyID = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FModule, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FSessionHandle, h, 258L);
                                                                                                                                                                                    }
                                                                                                                                                                                    catch (Exception E)
                                                                                                                                                                                    {
                                                                                                                                                                                        // The exception is rethrown only when the default
                                                                                                                                                                                        // handler says so. Otherwise FKeyID keeps its
                                                                                                                                                                                        // earlier value and that value is returned below.
                                                                                                                                                                                        if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                                                                                                                                                                                            throw E;
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                            // Copies whatever FKeyID holds after the lookup
                                                                                                                                                                            // attempt.
                                                                                                                                                                            val = SBBufferUtils.cloneArray(FKeyID);
                                                                                                                                                                        }
                                                                                                                                                                        else
                                                                                                                                                                        {
                                                                                                                                                                            // Works like the ID branch above: the subject and
                                                                                                                                                                            // generic subject properties share one cache,
                                                                                                                                                                            // FKeySubject, which is filled from the token on
                                                                                                                                                                            // first use.
                                                                                                                                                                            if ((SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT)) || (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_SUBJECT)))
                                                                                                                                                                            {
                                                                                                                                                                                int buflen = 0;
                                                                                                                                                                                if (FKeySubject != null)
                                                                                                                                                                                    buflen = FKeySubject.length;
                                                                                                                                                                                // An empty cached subject is treated as absent, so
                                                                                                                                                                                // an empty value triggers a new token read on every
                                                                                                                                                                                // call.
                                                                                                                                                                                if (buflen == 0)
                                                                                                                                                                                {
                                                                                                                                                                                    long h;
                                                                                                                                                                                    if (FHandle != 0)
                                                                                                                                                                                        h = FHandle;
                                                                                                                                                                                    else
                                                                                                                                                                                        h = FPubHandle;
                                                                                                                                                                                    if (h != 0)
                                                                                                                                                                                    {
                                                                                                                                                                                        try
                                                                                                                                                                                        {
                                                                                                                                                                                            // 257 = CKA_SUBJECT
                                                                                                                                                                                            FKeySubject = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FModule, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FSessionHandle, h, 257L);
                                                                                                                                                                                        }
                                                                                                                                                                                        catch (Exception E)
                                                                                                                                                                                        {
                                                                                                                                                                                            // When the exception is swallowed, the previous
                                                                                                                                                                                            // FKeySubject is returned unchanged.
                                                                                                                                                                                            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                                                                                                                                                                                                throw E;
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                                val = SBBufferUtils.cloneArray(FKeySubject);
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Also reached when no identifier matched, in which case this is the caller's own val.
        return val;
    }
}
