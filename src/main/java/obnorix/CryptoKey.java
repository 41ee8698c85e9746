package obnorix;

/**
*  Represents a key or key pair whether symmetric or asymmetric.
*/
public class CryptoKey implements Cloneable
{
    /**
     * Every accessor delegates to this holder; the wrapper keeps no key state of its own.
     */
    private app.signing.KeyHolder nativeKey = null;
    
    
    
    /**
    * Creates a new CryptoKey instance.
    */
    public CryptoKey()
    {
        nativeKey = new app.signing.KeyHolder();
    }
    
    /**
     * Wraps the given holder without copying it, so changes made through this wrapper are seen by
     * every other owner of that holder, such as a list or the key manager.
     */
    CryptoKey(app.signing.KeyHolder aKey)
    {
        nativeKey = aKey;
    }

    
    
    /**
     * The name of the key algorithm.
     *
     */
    public String getAlgorithm()
    {
        return nativeKey.getAlgorithm();
    }
    
    /**
     * Sets the key algorithm.
     * 
     * @param value
     * @throws ObnoRixException
     */
    public void setAlgorithm(String value) throws ObnoRixException
    {
        try
        {
            nativeKey.setAlgorithm(value);
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new ObnoRixException(xmlError);
        }
    }

    
    /**
     * The number of bits in the key.
     *
     */
    public int getBits()
    {
        return nativeKey.getBits();
    }
    
  
    /**
     * The elliptic curve of the key.
     *
     */
    public String getCurve()
    {
        return nativeKey.getCurve();
    }
    
    /**
     * Sets the elliptic curve of the key.
     * 
     * @param value
     * @throws ObnoRixException
     */
    public void setCurve(String value) throws ObnoRixException
    {
        try
        {
            nativeKey.setCurve(value);
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new ObnoRixException(xmlError);
        }
    }

    
    /**
     * Indicates whether the key may be exported.
     *
     */
    public boolean getExportable()
    {
        return nativeKey.isExportable();
    }
    
  
    /**
     * The ID of the key.
     *
     */
    public byte[] getID()
    {
        return nativeKey.getId();
    }
    
    /**
     * Sets the ID of the key.
     * 
     * @param value
     * @throws ObnoRixException
     */
    public void setID(byte[] value) throws ObnoRixException
    {
        try
        {
            // The array is cloned before it is handed on, so later changes to the caller's array
            // do not reach the stored ID. A null value is passed through as null.
            nativeKey.setId(value != null ? value.clone() : null);
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new ObnoRixException(xmlError);
        }
    }
    
    /**
     * The Initialization Vector to be used for sym. key.
     *
     */
    public byte[] getIV()
    {
        // Returns whatever array the holder gives back. Unlike the setters, this method makes no
        // copy of its own.
        return nativeKey.getIv();
    }
    
    /**
     * Set the IV to be used for symmetric encryption.
     * 
     * @param value
     * @throws ObnoRixException
     */
    public void setIV(byte[] value) throws ObnoRixException
    {
        try
        {
            // The IV array is cloned here, as with the ID, so the caller can reuse its own buffer
            // afterwards.
            nativeKey.setIv(value != null ? value.clone() : null);
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new ObnoRixException(xmlError);
        }
    }
    
    /**
     * The key value.
     *
     */
    public byte[] getKey()
    {
        return nativeKey.getKey();
    }

    /**
     * The nonce value.
     *
     */
    public byte[] getNonce()
    {
        return nativeKey.getNonce();
    }
    
    /**
     * Sets the Nonce to be used for symmetric encryption.
     * 
     * @param value
     * @throws ObnoRixException
     */
    public void setNonce(byte[] value) throws ObnoRixException
    {
        try
        {
            // The nonce array is cloned before it is stored; a null value is passed on unchanged.
            nativeKey.setNonce(value != null ? value.clone() : null);
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new ObnoRixException(xmlError);
        }
    }
    
    /**
     * Returns true if the key contains a private half.
     *
     */
    public boolean getPrivate()
    {
        return nativeKey.isPrivate();
    }
    
  
    /**
     * Returns True if the key contains a public half.
     *
     */
    public boolean getPublic()
    {
        return nativeKey.isPublic();
    }

    /**
     * The key subject.
     *
     */
    public byte[] getSubject()
    {
        return nativeKey.getSubject();
    }
    
    /**
     * Sets the key subject.
     * 
     * @param value
     * @throws ObnoRixException
     */
    public void setSubject(byte[] value) throws ObnoRixException
    {
        try
        {
            // The subject array is cloned before it is stored; a null value is passed on
            // unchanged.
            nativeKey.setSubject(value != null ? value.clone() : null);
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new ObnoRixException(xmlError);
        }
    }
    
  
    /**
     * Returns True if this key is symmetric.
     *
     */
    public boolean getSymmetric()
    {
        return nativeKey.isSymmetric();
    }

    
    /**
     * Returns True if the key is valid. False otherwise. 
     *
     */
    public boolean getValid()
    {
        return nativeKey.isValid();
    }

    
    /**
     * Makes a deep copy of this CryptoKey object.
     * @return A newly created CryptoKey object, containing a clone of this CryptoKey object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The copy gets its own cloned holder, so changes to the clone do not affect this key.
        return new CryptoKey((app.signing.KeyHolder)nativeKey.clone());
    }
    
    
    
    /**
     * Package-private access to the shared holder, used by the list and the manager to unwrap the
     * key without copying it.
     */
    app.signing.KeyHolder getNativeKey()
    {
        return nativeKey;
    }
    
}
