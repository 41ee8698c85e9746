/*
 * Shared base for the signing and encryption objects. getKeyUse tells them apart by instanceof
 * TElJWSignature or TElJWEncryption. It holds a payload as bytes, a protected and an unprotected
 * JSON header, and comma-separated lists naming which header parameters belong in which header.
 * The get*ValueFromHeaders readers look in the per-recipient header first, then the protected
 * header, then the unprotected one. The set*InHeaders writers and
 * updateHeadersFromKey/updateHeadersFromCert choose one target header and delete the name from the
 * others. Parameter strings are validated by checkHeaderParams before setParamsList splits them,
 * so the string and its list change only together through their setters.
 */
package obnorix.Base;

public class TElJWCryptoBase extends TSBBaseObject
{
  /**
   * Provider manager handed to the HMAC key material and hash function through getCPM(); it stays
   * null until setCryptoProviderManager is called.
   */
  protected TElCustomCryptoProviderManager FCryptoProviderManager;
  /**
   * Comma-separated names of key parameters that updateHeadersFromKey and updateHeadersFromCert
   * copy into headers; the constructor sets it to "kid".
   */
  protected String FKeyHeaderParams;
  /**
   * Created at declaration, not in the constructor, because the constructor's first step,
   * setKeyHeaderParams, fills this list before any other field is set.
   */
  protected TElStringList FKeyHeaderParamsList = new TElStringList();
  /**
   * Payload bytes; it starts as an empty array and is read back as UTF-8 text or parsed as JSON.
   */
  protected byte[] FData;
  protected TElJsonObject FProtectedHeader;
  protected TElJsonObject FUnprotectedHeader;
  protected String FUnprotectedHeaderParams;
  /**
   * Names forced into the unprotected header by the setters even when that header does not yet
   * hold them.
   */
  protected TElStringList FUnprotectedHeaderParamsList;
  protected String FPerRecipientHeaderParams;
  /**
   * Names placed in the per-recipient header; it starts empty, so nothing is routed there until
   * the list holds names.
   */
  protected TElStringList FPerRecipientHeaderParamsList;
  
  public TElJWCryptoBase()
  {
    super();
    // Validates "kid" and fills FKeyHeaderParamsList, which is why that list must already exist at
    // this point.
    setKeyHeaderParams("kid");
    FData = SBUtils.emptyArray();
    FProtectedHeader = new TElJsonObject();
    FUnprotectedHeader = new TElJsonObject();
    FUnprotectedHeaderParams = SBStrUtils.EmptyString;
    FUnprotectedHeaderParamsList = new TElStringList();
    FPerRecipientHeaderParams = SBStrUtils.EmptyString;
    FPerRecipientHeaderParamsList = new TElStringList();
  }
  
  @Override
  public void Destroy()
  {
    {
      // Each block passes a field in a one-element holder so that freeAndNil can return the
      // cleared reference, which is then written back to the field.
      Object holder[] = new Object[] { FUnprotectedHeader };
      SBUtils.freeAndNil(holder);
      FUnprotectedHeader = (TElJsonObject)holder[0];
    };
    {
      Object holder[] = new Object[] { FPerRecipientHeaderParamsList };
      SBUtils.freeAndNil(holder);
      FPerRecipientHeaderParamsList = (TElStringList)holder[0];
    };
    {
      Object holder[] = new Object[] { FUnprotectedHeader };
      SBUtils.freeAndNil(holder);
      FUnprotectedHeader = (TElJsonObject)holder[0];
    };
    {
      Object holder[] = new Object[] { FUnprotectedHeaderParamsList };
      SBUtils.freeAndNil(holder);
      FUnprotectedHeaderParamsList = (TElStringList)holder[0];
    };
    {
      Object holder[] = new Object[] { FProtectedHeader };
      SBUtils.freeAndNil(holder);
      FProtectedHeader = (TElJsonObject)holder[0];
    };
    {
      Object holder[] = new Object[] { FKeyHeaderParamsList };
      SBUtils.freeAndNil(holder);
      FKeyHeaderParamsList = (TElStringList)holder[0];
    };
    // The base destroy runs last, after the objects this instance owns have been released.
    super.Destroy();
  }
  
  /**
   * Computes an HMAC of data under key with hashAlgorithm, using the provider manager from
   * getCPM(). The hash function and then the key material are freed in nested finally blocks, so
   * neither leaks if setKey, update or finish throws.
   */
  protected final byte[] calcHMACSHA(int hashAlgorithm, byte[] key, byte[] data)
  {
    byte[] result;
    TElHMACKeyMaterial keyMaterial = new TElHMACKeyMaterial(getCPM(), null);
    try
    {
      keyMaterial.setKey(key);
      TElHashFunction hashFunction = new TElHashFunction(hashAlgorithm, keyMaterial, getCPM(), null);
      try
      {
        hashFunction.update(data);
        result = hashFunction.finish();
      }
      finally
      {
        {
          Object holder[] = new Object[] { hashFunction };
          SBUtils.freeAndNil(holder);
          hashFunction = (TElHashFunction)holder[0];
        };
      }
    }
    finally
    {
      {
        Object holder[] = new Object[] { keyMaterial };
        SBUtils.freeAndNil(holder);
        keyMaterial = (TElHMACKeyMaterial)holder[0];
      };
    }
    return result;
  }
  
  /**
   * Characters no header parameter name may contain: tab, line feed, carriage return, space,
   * comma, colon, square brackets and braces.
   */
  static String checkHeaderParams$$376$ProhibitedChars = "\t\n\r ,:[]{}";
  
  /**
   * Splits params on commas, keeping empty tokens, and throws EElJWCryptoError if any token holds
   * a prohibited character. For example "kid,x5t" passes, "kid, x5t" fails on the space, and
   * "kid,,x5t" passes because an empty token has no characters.
   */
  protected static void checkHeaderParams(java.lang.Class<? extends TElJWCryptoBase> type, String params)
  {
    String header = "";
    TElStringTokenizer tokenizer = new TElStringTokenizer();
    try
    {
      tokenizer.setSourceString(params);
      tokenizer.setDelimiters(",");
      tokenizer.setReturnEmptyTokens(true);
      while (true)
      {
        String[] tokenHolder = new String[] { header };
        // getNext returns false once the tokens run out; the holder array carries each token back
        // into header.
        if (!tokenizer.getNext(tokenHolder))
        {
          header = tokenHolder[0];
          break;
        }
        header = tokenHolder[0];
        // Walks the characters with a one-based counter and reads charAt(i - 1); a null token
        // gives zero iterations.
        for (int i = 1; i <= (header == null ? 0 : header.length()); ++i)
        {
          if (SBStrUtils.stringIndexOf(checkHeaderParams$$376$ProhibitedChars, header.charAt(i - 1)) >= 1)
          {
            throw new EElJWCryptoError("Invalid header params");
          }
        }
      }
    }
    finally
    {
      {
        Object holder[] = new Object[] { tokenizer };
        SBUtils.freeAndNil(holder);
        tokenizer = (TElStringTokenizer)holder[0];
      };
    }
  }
  
  /**
   * Returns an empty key bound to this object; nothing is loaded into it.
   */
  public final TElJWKey createKey()
  {
    return new TElJWKey(this);
  }
  
  public final TElJWKey createKey(String key)
  {
    return createKey(key, "", false);
  }
  
  public final TElJWKey createKey(String key, boolean forceSigOrEnc)
  {
    return createKey(key, "", forceSigOrEnc);
  }
  
  /**
   * Loads the key from text, using password if the text needs one. On any failure it frees the
   * half-built key and rethrows, so a caller never receives a partly loaded key. With
   * forceSigOrEnc true, getKeyUse returns jwuseUnknown, so no use is imposed on the key.
   */
  public final TElJWKey createKey(String key, String password, boolean forceSigOrEnc)
  {
    TElJWKey result = new TElJWKey(this);
    try
    {
      result.loadFromString(key, password, getKeyUse(forceSigOrEnc), TSBJWKeyType.jwkUnknown);
    }
    catch (Throwable e)
    {
      {
        Object holder[] = new Object[] { result };
        SBUtils.freeAndNil(holder);
        result = (TElJWKey)holder[0];
      };
      throw e;
    };
    return result;
  }
  
  public final TElJWKey createKeyFromJSON(TElJsonObject key)
  {
    return createKeyFromJSON(key, false);
  }
  
  /**
   * Same as the string loader, but the key comes from a JSON object; the key is freed and the
   * error rethrown on failure.
   */
  public final TElJWKey createKeyFromJSON(TElJsonObject key, boolean forceSigOrEnc)
  {
    TElJWKey result = new TElJWKey(this);
    try
    {
      result.loadFromJSON(key, getKeyUse(forceSigOrEnc), TSBJWKeyType.jwkUnknown);
    }
    catch (Throwable e)
    {
      {
        Object holder[] = new Object[] { result };
        SBUtils.freeAndNil(holder);
        result = (TElJWKey)holder[0];
      };
      throw e;
    };
    return result;
  }
  
  public final TElJWKeySet createKeySet()
  {
    return new TElJWKeySet(this);
  }
  
  public final TElJWKeySet createKeySet(String keySet)
  {
    return createKeySet(keySet, "", false);
  }
  
  public final TElJWKeySet createKeySet(String keySet, boolean forceSigOrEnc)
  {
    return createKeySet(keySet, "", forceSigOrEnc);
  }
  
  /**
   * Builds a key set from text. It frees the set and rethrows on failure, like createKey.
   */
  public final TElJWKeySet createKeySet(String keySet, String password, boolean forceSigOrEnc)
  {
    TElJWKeySet result = new TElJWKeySet(this);
    try
    {
      result.loadFromString(keySet, password, getKeyUse(forceSigOrEnc));
    }
    catch (Throwable e)
    {
      {
        Object holder[] = new Object[] { result };
        SBUtils.freeAndNil(holder);
        result = (TElJWKeySet)holder[0];
      };
      throw e;
    };
    return result;
  }
  
  public final TElJWKeySet createKeySetFromJSON(TElJsonObject keySet)
  {
    return createKeySetFromJSON(keySet, false);
  }
  
  public final TElJWKeySet createKeySetFromJSON(TElJsonObject keySet, boolean forceSigOrEnc)
  {
    TElJWKeySet result = new TElJWKeySet(this);
    try
    {
      result.loadFromJSON(keySet, getKeyUse(forceSigOrEnc));
    }
    catch (Throwable e)
    {
      {
        Object holder[] = new Object[] { result };
        SBUtils.freeAndNil(holder);
        result = (TElJWKeySet)holder[0];
      };
      throw e;
    };
    return result;
  }
  
  /**
   * Stores the password bytes as an octet-sequence key whose use comes from getKeyUse(false);
   * unlike the loaders, it has no free-on-failure handling.
   */
  public final TElJWKey createPasswordKey(byte[] password)
  {
    TElJWKey result = new TElJWKey(this);
    result.setOctetSequence(password, getKeyUse(false));
    return result;
  }
  
  /**
   * The text password is converted to UTF-8 bytes before it becomes the key.
   */
  public final TElJWKey createPasswordKey(String password)
  {
    return createPasswordKey(SBStrUtils.strToUTF8(password));
  }
  
  protected final TElJsonObject getDataAsJSON()
  {
    TElJsonObject result;
    // Parses the payload bytes as JSON and returns the top-level object through
    // SBJWCrypto.getJSONObject.
    result = SBJWCrypto.getJSONObject(TElJsonEntity.read(FData), true);
    return result;
  }
  
  protected final String getDataAsString()
  {
    String result;
    result = SBStrUtils.utf8ToStr(FData);
    return result;
  }
  
  /**
   * The first header holding name wins, in the order per-recipient, protected, unprotected. If no
   * header holds it, the method throws when required is true and otherwise returns defaultValue.
   * For example, with "x" set to 5 in the protected header and 7 in the unprotected one, the
   * result is 5. The stored integer is narrowed by an int cast.
   */
  protected final int getIntValueFromHeaders(TElJsonObject protectedHdr, TElJsonObject unprotectedHdr, TElJsonObject perRecipientHdr, boolean required, String name, int defaultValue)
  {
    int result;
    result = defaultValue;
    if (perRecipientHdr != null && perRecipientHdr.valueExists(name))
    {
      result = (int)perRecipientHdr.getIntegerValue(name);
    }
    else
    {
      if (protectedHdr.valueExists(name))
      {
        result = (int)protectedHdr.getIntegerValue(name);
      }
      else
      {
        if (unprotectedHdr != null && unprotectedHdr.valueExists(name))
        {
          result = (int)unprotectedHdr.getIntegerValue(name);
        }
        else
        {
          if (required)
          {
            throw new EElJWCryptoError(SBStrUtils.format("Required value \"%s\" not found in headers", new Object[] { name }));
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Reads a boolean with the same precedence, default and required rules as the integer reader.
   */
  protected final boolean getBooleanValueFromHeaders(TElJsonObject protectedHdr, TElJsonObject unprotectedHdr, TElJsonObject perRecipientHdr, boolean required, String name, boolean defaultValue)
  {
    boolean result;
    result = defaultValue;
    if (perRecipientHdr != null && perRecipientHdr.valueExists(name))
    {
      result = perRecipientHdr.getBooleanValue(name);
    }
    else
    {
      if (protectedHdr.valueExists(name))
      {
        result = protectedHdr.getBooleanValue(name);
      }
      else
      {
        if (unprotectedHdr != null && unprotectedHdr.valueExists(name))
        {
          result = unprotectedHdr.getBooleanValue(name);
        }
        else
        {
          if (required)
          {
            throw new EElJWCryptoError(SBStrUtils.format("Required value \"%s\" not found in headers", new Object[] { name }));
          }
        }
      }
    }
    return result;
  }
  
  /**
   * An explicit key takes priority and is returned only if it matches this object's use, the given
   * type and minBits; maxBits is not checked for it. Without a key, the set picks its best match
   * by name within the bit range. The result is null when neither a key nor a set is given.
   */
  protected final TElJWKey getKey(String name, TSBJWKeyType type, int minBits, int maxBits, TElJWKey key, TElJWKeySet keySet)
  {
    TElJWKey result = null;
    if (key == null)
    {
      if (keySet != null)
      {
        result = keySet.getBetterKey(name, getKeyUse(false), type, minBits, maxBits);
      }
    }
    else
    {
      result = (!key.isCompatible(getKeyUse(false), type, minBits)) ? null : key;
    }
    return result;
  }
  
  /**
   * Returns the signature use for TElJWSignature, the encryption use for TElJWEncryption, and
   * unknown for anything else. forceSigOrEnc true yields unknown in every case, so key loading
   * then applies no use constraint.
   */
  protected final TSBJWKeyUse getKeyUse(boolean forceSigOrEnc)
  {
    TSBJWKeyUse result;
    result = TSBJWKeyUse.jwuseUnknown;
    result = ((!forceSigOrEnc && (this instanceof TElJWSignature))) ? TSBJWKeyUse.jwuseSignature : (((!forceSigOrEnc && (this instanceof TElJWEncryption))) ? TSBJWKeyUse.jwuseEncryption : TSBJWKeyUse.jwuseUnknown);
    return result;
  }
  
  /**
   * Reads an object with the same precedence. There is no default: the result is null when the
   * name is absent and not required.
   */
  protected final TElJsonObject getObjectValueFromHeaders(TElJsonObject protectedHdr, TElJsonObject unprotectedHdr, TElJsonObject perRecipientHdr, boolean required, String name)
  {
    TElJsonObject result;
    result = null;
    if (perRecipientHdr != null && perRecipientHdr.valueExists(name))
    {
      result = perRecipientHdr.getObject(name);
    }
    else
    {
      if (protectedHdr.valueExists(name))
      {
        result = protectedHdr.getObject(name);
      }
      else
      {
        if (unprotectedHdr != null && unprotectedHdr.valueExists(name))
        {
          result = unprotectedHdr.getObject(name);
        }
        else
        {
          if (required)
          {
            throw new EElJWCryptoError(SBStrUtils.format("Required value \"%s\" not found in headers", new Object[] { name }));
          }
        }
      }
    }
    return result;
  }
  
  protected final byte[] getRandom(int size)
  {
    byte[] result;
    result = new byte[0];
    result = new byte[size];
    // Fills all size bytes from the library's random generator.
    SBRandom.sbRndGenerate(result, 0, size);
    return result;
  }
  
  /**
   * Reads a string with the same precedence, default and required rules as the integer reader.
   */
  protected final String getStringValueFromHeaders(TElJsonObject protectedHdr, TElJsonObject unprotectedHdr, TElJsonObject perRecipientHdr, boolean required, String name, String defaultValue)
  {
    String result;
    result = defaultValue;
    if (perRecipientHdr != null && perRecipientHdr.valueExists(name))
    {
      result = perRecipientHdr.getStringValue(name);
    }
    else
    {
      if (protectedHdr.valueExists(name))
      {
        result = protectedHdr.getStringValue(name);
      }
      else
      {
        if (unprotectedHdr != null && unprotectedHdr.valueExists(name))
        {
          result = unprotectedHdr.getStringValue(name);
        }
        else
        {
          if (required)
          {
            throw new EElJWCryptoError(SBStrUtils.format("Required value \"%s\" not found in headers", new Object[] { name }));
          }
        }
      }
    }
    return result;
  }
  
  protected final void setDataAsJSON(TElJsonObject value)
  {
    // Serialises the object with write() and stores the resulting string's bytes as the payload,
    // replacing it.
    FData = SBUtils.bytesOfString(value.write());
  }
  
  protected final void setDataAsString(String value)
  {
    FData = SBStrUtils.strToUTF8(value);
  }
  
  /**
   * Placement rule shared by the value setters. Names in the per-recipient list go to the
   * per-recipient header and are removed from the other two. Otherwise, a name already in the
   * unprotected header or listed for it goes there and is removed from the protected header.
   * Anything else goes to the protected header. For example, with unprotected params "alg",
   * setting "alg" writes to the unprotected header and deletes it from the protected one.
   */
  protected final void setIntValueInHeaders(TElJsonObject protectedHdr, TElJsonObject unprotectedHdr, TElJsonObject perRecipientHdr, String name, int value)
  {
    if (perRecipientHdr != null && FPerRecipientHeaderParamsList.indexOf(name) >= 0)
    {
      perRecipientHdr.setIntegerValue(name, value);
      protectedHdr.deleteValue(name);
      if (unprotectedHdr != null)
      {
        unprotectedHdr.deleteValue(name);
      }
    }
    else
    {
      if (unprotectedHdr != null && (unprotectedHdr.valueExists(name) || FUnprotectedHeaderParamsList.indexOf(name) >= 0))
      {
        unprotectedHdr.setIntegerValue(name, value);
        protectedHdr.deleteValue(name);
      }
      else
      {
        if (protectedHdr != null)
        {
          protectedHdr.setIntegerValue(name, value);
        }
      }
    }
  }
  
  /**
   * Writes a boolean using the same placement rule as setIntValueInHeaders.
   */
  protected final void setBooleanValueInHeaders(TElJsonObject protectedHdr, TElJsonObject unprotectedHdr, TElJsonObject perRecipientHdr, String name, boolean value)
  {
    if (perRecipientHdr != null && FPerRecipientHeaderParamsList.indexOf(name) >= 0)
    {
      perRecipientHdr.setBooleanValue(name, value);
      protectedHdr.deleteValue(name);
      if (unprotectedHdr != null)
      {
        unprotectedHdr.deleteValue(name);
      }
    }
    else
    {
      if (unprotectedHdr != null && (unprotectedHdr.valueExists(name) || FUnprotectedHeaderParamsList.indexOf(name) >= 0))
      {
        unprotectedHdr.setBooleanValue(name, value);
        protectedHdr.deleteValue(name);
      }
      else
      {
        if (protectedHdr != null)
        {
          protectedHdr.setBooleanValue(name, value);
        }
      }
    }
  }
  
  /**
   * Validation runs first, so an invalid string throws and leaves both the stored string and its
   * list unchanged.
   */
  public final void setKeyHeaderParams(String value)
  {
    checkHeaderParams(getClass(), value);
    FKeyHeaderParams = value;
    setParamsList(getClass(), FKeyHeaderParamsList, value);
  }
  
  /**
   * Object variant of the placement rule; in every branch it checks protectedHdr for null before
   * touching it.
   */
  protected final void setObjectValueInHeaders(TElJsonObject protectedHdr, TElJsonObject unprotectedHdr, TElJsonObject perRecipientHdr, String name, TElJsonObject value)
  {
    if (perRecipientHdr != null && FPerRecipientHeaderParamsList.indexOf(name) >= 0)
    {
      perRecipientHdr.setObject(name, value);
      if (protectedHdr != null)
      {
        protectedHdr.deleteValue(name);
      }
      if (unprotectedHdr != null)
      {
        unprotectedHdr.deleteValue(name);
      }
    }
    else
    {
      if (unprotectedHdr != null && (unprotectedHdr.valueExists(name) || FUnprotectedHeaderParamsList.indexOf(name) >= 0))
      {
        unprotectedHdr.setObject(name, value);
        if (protectedHdr != null)
        {
          protectedHdr.deleteValue(name);
        }
      }
      else
      {
        if (protectedHdr != null)
        {
          protectedHdr.setObject(name, value);
        }
      }
    }
  }
  
  /**
   * Array variant of the placement rule, with the same null checks as the object variant.
   */
  protected final void setArrayValueInHeaders(TElJsonObject protectedHdr, TElJsonObject unprotectedHdr, TElJsonObject perRecipientHdr, String name, TElJsonArray value)
  {
    if (perRecipientHdr != null && FPerRecipientHeaderParamsList.indexOf(name) >= 0)
    {
      perRecipientHdr.setArray(name, value);
      if (protectedHdr != null)
      {
        protectedHdr.deleteValue(name);
      }
      if (unprotectedHdr != null)
      {
        unprotectedHdr.deleteValue(name);
      }
    }
    else
    {
      if (unprotectedHdr != null && (unprotectedHdr.valueExists(name) || FUnprotectedHeaderParamsList.indexOf(name) >= 0))
      {
        unprotectedHdr.setArray(name, value);
        if (protectedHdr != null)
        {
          protectedHdr.deleteValue(name);
        }
      }
      else
      {
        if (protectedHdr != null)
        {
          protectedHdr.setArray(name, value);
        }
      }
    }
  }
  
  /**
   * Clears the list first, so it holds only the tokens of the new params string.
   */
  protected static void setParamsList(java.lang.Class<? extends TElJWCryptoBase> type, TElStringList paramsList, String params)
  {
    paramsList.clear();
    TElStringTokenizer tokenizer = new TElStringTokenizer();
    try
    {
      tokenizer.setSourceString(params);
      tokenizer.setDelimiters(",");
      tokenizer.getAll(paramsList);
    }
    finally
    {
      {
        Object holder[] = new Object[] { tokenizer };
        SBUtils.freeAndNil(holder);
        tokenizer = (TElStringTokenizer)holder[0];
      };
    }
  }
  
  public final void setProtectedHeader(TElJsonObject value)
  {
    // Copies value's contents into the existing header object; the field keeps its own object
    // rather than taking value.
    FProtectedHeader.assign(value);
  }
  
  /**
   * String variant of the placement rule, with null checks on the protected and unprotected
   * headers.
   */
  protected final void setStringValueInHeaders(TElJsonObject protectedHdr, TElJsonObject unprotectedHdr, TElJsonObject perRecipientHdr, String name, String value)
  {
    if (perRecipientHdr != null && FPerRecipientHeaderParamsList.indexOf(name) >= 0)
    {
      perRecipientHdr.setStringValue(name, value);
      if (protectedHdr != null)
      {
        protectedHdr.deleteValue(name);
      }
      if (unprotectedHdr != null)
      {
        unprotectedHdr.deleteValue(name);
      }
    }
    else
    {
      if (unprotectedHdr != null && (unprotectedHdr.valueExists(name) || FUnprotectedHeaderParamsList.indexOf(name) >= 0))
      {
        unprotectedHdr.setStringValue(name, value);
        if (protectedHdr != null)
        {
          protectedHdr.deleteValue(name);
        }
      }
      else
      {
        if (protectedHdr != null)
        {
          protectedHdr.setStringValue(name, value);
        }
      }
    }
  }
  
  /**
   * The token's claims become the payload. For a JWS, its header becomes the protected header and
   * the unprotected header is cleared; otherwise the header goes to the unprotected side and the
   * protected header is cleared.
   */
  public final void setToken(TElJWToken value, boolean jws)
  {
    setDataAsJSON(value.getClaims());
    if (!jws)
    {
      setUnprotectedHeader(value.getHeader());
      FProtectedHeader.clear();
    }
    else
    {
      setProtectedHeader(value.getHeader());
      FUnprotectedHeader.clear();
    }
  }
  
  public final void getToken(TElJWToken value)
  {
  };
  
  public final void setUnprotectedHeader(TElJsonObject value)
  {
    // Copies value's contents into the held unprotected header object.
    FUnprotectedHeader.assign(value);
  }
  
  public final void setUnprotectedHeaderParams(String value)
  {
    // Validates, then stores and splits the params, as setKeyHeaderParams does.
    checkHeaderParams(getClass(), value);
    FUnprotectedHeaderParams = value;
    setParamsList(getClass(), FUnprotectedHeaderParamsList, value);
  }
  
  /**
   * Serialises the key to JSON and copies each member whose name is in FKeyHeaderParamsList into a
   * header by the placement rule. Unlike the setters, the per-recipient header is also chosen when
   * it already holds the name. With the default "kid", a key JSON such as {"kty":..,"kid":"a"}
   * copies only "kid", into the protected header unless it is listed elsewhere. The temporary JSON
   * is freed in finally.
   */
  protected final void updateHeadersFromKey(TElJsonObject protectedHdr, TElJsonObject unprotectedHdr, TElJsonObject perRecipientHdr, TElJWKey key)
  {
    if (key != null && FKeyHeaderParamsList.getCount() > 0)
    {
      TElJsonObject keyHdr = key.saveToJSON(false, false);
      try
      {
        for (int index = 0; index <= (keyHdr.getCount() - 1); index++)
        {
          int i = index;
          String name = keyHdr.nameAtIndex(i);
          if (FKeyHeaderParamsList.indexOf(name) >= 0)
          {
            // Each value is cloned so the header does not hold an entity owned by keyHdr, which is
            // freed when the loop ends.
            TElJsonEntity je = keyHdr.valueAtIndex(i).clone_2();
            if (perRecipientHdr != null && (perRecipientHdr.valueExists(name) || FPerRecipientHeaderParamsList.indexOf(name) >= 0))
            {
              perRecipientHdr.setValue(name, je);
              if (unprotectedHdr != null)
              {
                unprotectedHdr.deleteValue(name);
              }
              if (protectedHdr != null)
              {
                protectedHdr.deleteValue(name);
              }
            }
            else
            {
              if (unprotectedHdr != null && (unprotectedHdr.valueExists(name) || FUnprotectedHeaderParamsList.indexOf(name) >= 0))
              {
                unprotectedHdr.setValue(name, je);
                if (protectedHdr != null)
                {
                  protectedHdr.deleteValue(name);
                }
              }
              else
              {
                if (protectedHdr != null)
                {
                  protectedHdr.setValue(name, je);
                }
              }
            }
          }
        }
      }
      finally
      {
        {
          Object holder[] = new Object[] { keyHdr };
          SBUtils.freeAndNil(holder);
          keyHdr = (TElJsonObject)holder[0];
        };
      }
    }
  }
  
  /**
   * Writes only the certificate parameters named in FKeyHeaderParamsList, so the default "kid"
   * list adds none of them. x5t holds the base64url SHA-1 thumbprint and x5t#S256 the SHA-256 one.
   * x5c holds the certificate's binary encoding first, then each certificate in certStorage in
   * index order.
   */
  protected final void updateHeadersFromCert(TElJsonObject protectedHdr, TElJsonObject unprotectedHdr, TElJsonObject perRecipientHdr, TElX509Certificate cert, TElCustomCertStorage certStorage)
  {
    byte[] deByteCert = new byte[0];
    if (cert != null && FKeyHeaderParamsList.getCount() > 0)
    {
      if (FKeyHeaderParamsList.indexOf("x5t") >= 0)
      {
        setStringValueInHeaders(protectedHdr, unprotectedHdr, perRecipientHdr, "x5t", SBJWCrypto.base64UrlEncodeBytes(SBBufferUtils.digestToByteArray160(cert.getHashSHA1())));
      }
      if (FKeyHeaderParamsList.indexOf("x5t#S256") >= 0)
      {
        setStringValueInHeaders(protectedHdr, unprotectedHdr, perRecipientHdr, "x5t#S256", SBJWCrypto.base64UrlEncodeBytes(SBBufferUtils.digestToByteArray256(cert.getHashSHA256())));
      }
      if (FKeyHeaderParamsList.indexOf("x5c") >= 0)
      {
        TElJsonArray x5c = new TElJsonArray();
        try
        {
          deByteCert = cert.getCertificateBinary();
          x5c.append(SBEncoding.base64EncodeArray(deByteCert, false));
          if (certStorage != null)
          {
            for (int index = 0; index <= (certStorage.getCount() - 1); index++)
            {
              int i = index;
              deByteCert = certStorage.getCertificate(i).getCertificateBinary();
              x5c.append(SBEncoding.base64EncodeArray(deByteCert, false));
            }
          }
          setArrayValueInHeaders(protectedHdr, unprotectedHdr, perRecipientHdr, "x5c", x5c);
        }
        finally
        {
          {
            // Releases the last certificate byte buffer and frees the temporary x5c array after it
            // has been handed to setArrayValueInHeaders.
            byte[][] certHolder = new byte[][] { deByteCert };
            SBUtils.releaseArray(certHolder);
            deByteCert = certHolder[0];
            Object holder[] = new Object[] { x5c };
            SBUtils.freeAndNil(holder);
            x5c = (TElJsonArray)holder[0];
          };
        }
      }
    }
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  //Properties
  
  protected final TElCustomCryptoProviderManager getCPM()
  {
    // Internal accessor used wherever a provider manager is passed to crypto objects; it returns
    // the same field as the public getter.
    return FCryptoProviderManager;
  }
  
  public TElCustomCryptoProviderManager getCryptoProviderManager()
  {
    return FCryptoProviderManager;
  }
  
  protected final byte[] getData()
  {
    // Returns the stored array itself, so changes to it alter the payload.
    return FData;
  }
  
  protected final void setData(byte[] value)
  {
    // Stores the given array reference as the payload, without copying it.
    FData = value;
  }
  
  public String getKeyHeaderParams()
  {
    return FKeyHeaderParams;
  }
  
  public TElJsonObject getProtectedHeader()
  {
    // Returns the live header object; edits made through it change this object's protected header.
    return FProtectedHeader;
  }
  
  public TElJsonObject getUnprotectedHeader()
  {
    // Returns the live unprotected header object; edits made through it change this object's
    // header.
    return FUnprotectedHeader;
  }
  
  public String getUnprotectedHeaderParams()
  {
    return FUnprotectedHeaderParams;
  }
  
  public final void setCryptoProviderManager(TElCustomCryptoProviderManager value)
  {
    FCryptoProviderManager = value;
  }
  //start of static initialization
  
  static
  {
    fpc_init_typed_consts_helper();
  }
}
