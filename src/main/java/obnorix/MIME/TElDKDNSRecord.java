/*
 * Holds the tags of a DKIM key record published in DNS and converts between them and the
 * "tag=value;..." text form. load clears the object, splits the text on ';', reads the known tags
 * into the fields and hands the p value to a public key object that it creates. save writes the
 * fields back in a fixed order and uses the key's own save for the p value. clear sets the
 * defaults that the constructor and load start from, and clear, assign and createPublicKey release
 * the current key through freeAndNil.
 */
package obnorix.MIME;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBString;

public class TElDKDNSRecord extends TSBBaseObject {
   /**
    * Hash algorithm list read from the h tag; clear sets it to "sha256;sha1".
    */
   String FAlgorithms;
   /**
    * Set by the t flag "s"; save writes it as "t=s", or as ":s" after "y".
    */
   boolean FExactMode;
   /**
    * Key granularity from the g tag; save emits it only when it is non-empty.
    */
   String FKeyGranularity;
   String FNotes;
   String FServiceType;
   /**
    * Set by the t flag "y".
    */
   boolean FTestMode;
   /**
    * Written by save as the v tag; load checks v but never stores it, so it keeps the value set by
    * clear.
    */
   String FVersion;
   /**
    * Owned by this record; clear, assign and createPublicKey free the old key before replacing it,
    * and it may be null after clear or a failed load.
    */
   TElDKPublicKey FPublicKey = null;

   static {
      fpc_init_typed_consts_helper();
   }

   /**
    * Copies only granularity, notes, test mode and the key; service type, exact mode, version and
    * algorithms keep their current values. The source must hold a key, since record.FPublicKey is
    * dereferenced without a check.
    */
   public void assign(TElDKDNSRecord record) {
      this.FKeyGranularity = record.FKeyGranularity;
      this.FNotes = record.FNotes;
      this.FTestMode = record.FTestMode;
      // The holder array lets freeAndNil release the key and reset the reference; the field is
      // read back from holder[0].
      Object[] holder = {this.FPublicKey};
      SBUtils.freeAndNil(holder);
      this.FPublicKey = (TElDKPublicKey) holder[0];
      // The new key comes from the source key's clone_2, then assign copies the source key's state
      // into it.
      this.FPublicKey = record.FPublicKey.clone_2();
      this.FPublicKey.assign(record.FPublicKey);
   }

   /**
    * Resets every tag to the defaults used by the constructor and load: service "*", version
    * "DKIM1", algorithms "sha256;sha1", granularity "*", empty notes, both flags off and the key
    * released.
    */
   public final void clear() {
      this.FKeyGranularity = "";
      this.FNotes = "";
      Object[] holder = {this.FPublicKey};
      SBUtils.freeAndNil(holder);
      this.FPublicKey = (TElDKPublicKey) holder[0];
      this.FTestMode = false;
      this.FServiceType = "*";
      this.FExactMode = false;
      this.FVersion = "DKIM1";
      this.FAlgorithms = "sha256;sha1";
      this.FKeyGranularity = "*";
   }

   public TElDKDNSRecord() {
      this.clear();
   }

   /**
    * Replaces the key with an empty one; only type 0 creates an RSA key, and any other value
    * leaves the reference as freeAndNil left it.
    */
   public final void createPublicKey(short keyType) {
      Object[] holder = {this.FPublicKey};
      SBUtils.freeAndNil(holder);
      this.FPublicKey = (TElDKPublicKey) holder[0];
      if (keyType == 0) {
         this.FPublicKey = new TElDKRSAPublicKey();
      }
   }

   @Override
   public void Destroy() {
      // clear releases the public key before the base object is destroyed.
      this.clear();
      super.Destroy();
   }

   // Returns 0 on success, 1 for empty input, 2 for no tags or a bad version,
   // 3 for a missing key, 4 for an unsupported key type, 5 if the key fails to load.
   public final int load(String data) {
      // Starting from clear means tags missing from data keep their defaults and any previous key
      // is released.
      this.clear();
      int length = data == null ? 0 : data.length();
      // Empty or null input returns 1 without building the list.
      int result = 1;
      if (length != 0) {
         TElStringList list = new TElStringList();
         try {
            String rest;
            String item;
            // split the record into "tag=value" entries separated by ';'
            do {
               // Positions are 1-based: a match is >= 1, and the head is the sepPos - 1 characters
               // from position 1, e.g. "v=DKIM1; p=ABC" gives "v=DKIM1" and then "p=ABC".
               int sepPos = SBStrUtils.stringIndexOf(data, ';');
               if (sepPos >= 1) {
                  String head = SBStrUtils.stringSubstring(data, 1, sepPos - 1);
                  rest = SBStrUtils.stringSubstring(data, sepPos + 1);
                  data = head;
               } else {
                  rest = SBStrUtils.EmptyString;
               }
               item = SBStrUtils.stringTrim(data);
               // Pieces without '=' are dropped, e.g. the empty piece between the two separators
               // in "a=1;;b=2".
               if (SBStrUtils.stringIndexOf(item, '=') >= 1) {
                  list.add(item);
               }
               data = rest;
            } while ((rest == null ? 0 : rest.length()) != 0);

            // From here an early break keeps result 2, so an empty tag list and a v other than
            // DKIM1 both return 2.
            result = 2;
            parse: {
               if (list.getCount() != 0) {
                  String keyData = SBStrUtils.EmptyString;
                  int last = list.getCount() - 1;
                  boolean keyFound;
                  String name;
                  String value;
                  if (last >= 0) {
                     int index = -1;
                     keyFound = false;
                     do {
                        ++index;
                        item = list.getString(index);
                        int eqPos = SBStrUtils.stringIndexOf(item, '=');
                        // Tag names are trimmed and lowercased, so " K =rsa" is read as k; values
                        // lose only their leading spaces.
                        name = SBStrUtils.stringToLower(SBStrUtils.stringTrimEnd(SBStrUtils.stringSubstring(item, 1, eqPos - 1)));
                        value = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(item, eqPos + 1));
                        // Tags are applied in order, so those before a rejected v or k are already
                        // stored in the fields when load returns.
                        if (SBStrUtils.stringEquals(name, "v")) {
                           if (!SBStrUtils.stringEquals(value, "DKIM1", true)) {
                              break parse;
                           }
                        } else if (SBStrUtils.stringEquals(name, "g")) {
                           this.FKeyGranularity = value;
                        } else if (SBStrUtils.stringEquals(name, "k")) {
                           // Any key type other than rsa stops parsing with 4, before p is loaded.
                           if (!SBStrUtils.stringEquals(value, "rsa", true)) {
                              result = 4;
                              break parse;
                           }

                           this.FPublicKey = new TElDKRSAPublicKey();
                        } else if (SBStrUtils.stringEquals(name, "n")) {
                           this.FNotes = value;
                        } else if (SBStrUtils.stringEquals(name, "s")) {
                           this.FServiceType = value;
                        } else if (SBStrUtils.stringEquals(name, "h")) {
                           this.FAlgorithms = value;
                        } else if (SBStrUtils.stringEquals(name, "p")) {
                           // A later p replaces an earlier one, so only the last value is loaded.
                           keyData = value;
                           keyFound = true;
                        } else if (SBStrUtils.stringEquals(name, "t")) {
                           // flags are separated by ':'
                           do {
                              int colonPos = SBStrUtils.stringIndexOf(value, ':');
                              if (colonPos >= 1) {
                                 item = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(value, 1, colonPos - 1));
                                 value = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(value, colonPos + 1));
                              } else {
                                 item = SBStrUtils.stringTrim(value);
                                 value = SBStrUtils.EmptyString;
                              }

                              // Flag names are matched as given; "t=y:s" sets both modes and
                              // unknown flags are skipped.
                              if (SBStrUtils.stringEquals(item, "y")) {
                                 this.FTestMode = true;
                              } else if (SBStrUtils.stringEquals(item, "s")) {
                                 this.FExactMode = true;
                              }
                           } while ((value == null ? 0 : value.length()) != 0);
                        }
                     } while (last > index);
                  } else {
                     name = "";
                     value = "";
                     keyFound = false;
                  }

                  SBUtils.releaseString(new String[]{item});
                  SBUtils.releaseString(new String[]{name});
                  SBUtils.releaseString(new String[]{value});
                  // Without a p tag the result is 3, even when every other tag was read.
                  if (!keyFound) {
                     result = 3;
                  } else {
                     // With no k tag the key defaults to RSA.
                     if (this.FPublicKey == null) {
                        this.FPublicKey = new TElDKRSAPublicKey();
                     }

                     // A key that fails to load is released and reported as 5.
                     if (!this.FPublicKey.load(keyData)) {
                        Object[] holder = {this.FPublicKey};
                        SBUtils.freeAndNil(holder);
                        this.FPublicKey = (TElDKPublicKey) holder[0];
                        result = 5;
                     } else {
                        result = 0;
                     }
                     SBUtils.releaseString(new String[]{keyData});
                  }
               }
            }
         } finally {
            // The temporary list is freed on every exit, including the early breaks out of parse.
            Object[] holder = {list};
            SBUtils.freeAndNil(holder);
         }
      }
      return result;
   }

   // Returns 0 on success, 3 without a key, 4 for an unsupported key type, 5 if the key fails to save.
   public final int save(TSBString result) {
      TSBString keyString = new TSBString();
      // result is emptied first, so callers get an empty string for codes 3, 4 and 5.
      TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(result);
      TElDKPublicKey key = this.FPublicKey;
      int status;
      if (key != null) {
         // The key is saved before its type is checked, so a failing save returns 5 even for an
         // unsupported type.
         if (!key.save(keyString)) {
            status = 5;
         } else {
            StringBuilder builder = new StringBuilder();
            try {
               builder.append("v=");
               builder.append(this.FVersion);
               builder.append(';');
               // Only key type 0 is written, as rsa; other types return 4.
               if (this.FPublicKey.getKeyType() != 0) {
                  status = 4;
               } else {
                  builder.append("k=rsa;p=");
                  builder.append(TSBString.assign(keyString));
                  // builder already holds "v=...;k=rsa;p=...", so each of these length checks adds
                  // the ';' separator.
                  if (!SBStrUtils.stringIsEmpty(this.FKeyGranularity)) {
                     if (builder.length() != 0) {
                        builder.append(';');
                     }

                     builder.append("g=");
                     builder.append(this.FKeyGranularity);
                  }

                  if (!SBStrUtils.stringIsEmpty(this.FNotes)) {
                     if (builder.length() != 0) {
                        builder.append(';');
                     }

                     builder.append("n=");
                     builder.append(this.FNotes);
                  }

                  // Flags come out as "t=y", "t=s" or "t=y:s".
                  if (this.FTestMode || this.FExactMode) {
                     if (builder.length() != 0) {
                        builder.append(';');
                     }

                     builder.append("t=");
                     if (this.FTestMode) {
                        builder.append('y');
                     }

                     if (this.FExactMode) {
                        if (!this.FTestMode) {
                           builder.append('s');
                        } else {
                           builder.append(":s");
                        }
                     }
                  }

                  // An empty service type, or one other than "*" or "email", is replaced by "*" in
                  // the field itself, so save changes the record; e.g. "ftp" is stored and written
                  // as "*".
                  if (SBStrUtils.stringIsEmpty(this.FServiceType) || !SBStrUtils.stringEquals(this.FServiceType, "*")
                        && !SBStrUtils.stringEquals(this.FServiceType, "email", true)) {
                     this.FServiceType = "*";
                  }

                  if (builder.length() != 0) {
                     builder.append(';');
                  }

                  builder.append("s=");
                  builder.append(this.FServiceType);
                  // With the defaults and a key text of ABC, the output is
                  // "v=DKIM1;k=rsa;p=ABC;g=*;s=*".
                  TSBString.assign(builder.toString()).fpcDeepCopy(result);
                  status = 0;
               }
            } finally {
               Object[] holder = {builder};
               SBUtils.freeAndNil(holder);
            }
         }
      } else {
         status = 3;
      }

      return status;
   }

   public static void fpc_init_typed_consts_helper() {
   }

   public String getAlgorithms() {
      return this.FAlgorithms;
   }

   public boolean getExactMode() {
      return this.FExactMode;
   }

   public String getKeyGranularity() {
      return this.FKeyGranularity;
   }

   public String getNotes() {
      return this.FNotes;
   }

   /**
    * May be null after clear or after a failed load.
    */
   public TElDKPublicKey getPublicKey() {
      return this.FPublicKey;
   }

   public String getServiceType() {
      return this.FServiceType;
   }

   public boolean getTestMode() {
      return this.FTestMode;
   }

   public String getVersion() {
      return this.FVersion;
   }

   public void setAlgorithms(String algorithms) {
      this.FAlgorithms = algorithms;
   }

   public void setExactMode(boolean exactMode) {
      this.FExactMode = exactMode;
   }

   public void setKeyGranularity(String keyGranularity) {
      this.FKeyGranularity = keyGranularity;
   }

   public void setNotes(String notes) {
      this.FNotes = notes;
   }

   /**
    * save replaces any value other than "*" or "email" with "*".
    */
   public void setServiceType(String serviceType) {
      this.FServiceType = serviceType;
   }

   public void setTestMode(boolean testMode) {
      this.FTestMode = testMode;
   }

   /**
    * save writes this value verbatim as the v tag, while load accepts only DKIM1.
    */
   public void setVersion(String version) {
      this.FVersion = version;
   }
}
