/*
 * Builds fixed lookup tables that pair each CA public key constant with a string at the same index
 * in a matching _SHA1 array: seven slots in the MASTERCARD_ pair and eleven in the VISA_ pair. The
 * static initializer fills every slot when the class loads. Each _KEYS array and its _SHA1 array
 * must keep the same length and index order. Two RID byte constants and two header sizes are
 * declared beside them but are not read in this file.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBEMVCard 
{

/**
 * Each MC_CA_PKn constant is copied into slot n of MASTERCARD_CA_KEYS.
 */
static final String MC_CA_PK0 = "";
static final String MC_CA_PK1 = "";
static final String MC_CA_PK2 = "";
static final String MC_CA_PK3 = "";
static final String MC_CA_PK4 = "";
static final String MC_CA_PK5 = "";
static final String MC_CA_PK6 = "";
/**
 * VS_CA_PK0 to VS_CA_PK10 fill VISA_CA_KEYS slots 0 to 10 in the same way.
 */
static final String VS_CA_PK0 = "";
static final String VS_CA_PK1 = "";
static final String VS_CA_PK2 = "";
static final String VS_CA_PK3 = "";
static final String VS_CA_PK4 = "";
static final String VS_CA_PK5 = "";
static final String VS_CA_PK6 = "";
static final String VS_CA_PK7 = "";
static final String VS_CA_PK8 = "";
static final String VS_CA_PK9 = "";
static final String VS_CA_PK10 = "";
/**
 * Built with the default constructor; their contents are not set in this file.
 */
static TByteArrayConst VISA_RID = new TByteArrayConst();
static TByteArrayConst MASTERCARD_RID = new TByteArrayConst();
/**
 * Header sizes in bytes: 42 for the ICC header and 36 for the issuer header.
 */
static final byte ICC_HEADER_SZ = 42;
static final byte ISSUER_HEADER_SZ = 36;
/**
 * The lengths fix the table sizes: 7 for each MASTERCARD_ array and 11 for each VISA_ array, one
 * slot per key constant. Adding a key means growing both arrays of the pair.
 */
static String[] MASTERCARD_CA_KEYS = new String[7];
static String[] MASTERCARD_CA_SHA1 = new String[7];
static String[] VISA_CA_KEYS = new String[11];
static String[] VISA_CA_SHA1 = new String[11];

static 
{
  // The runtime helper sets up each array before any slot is assigned, and every slot is then
  // overwritten below.
  system.fpc_initialize_array_unicodestring(MASTERCARD_CA_KEYS, 0);
  system.fpc_initialize_array_unicodestring(MASTERCARD_CA_SHA1, 0);
  system.fpc_initialize_array_unicodestring(VISA_CA_KEYS, 0);
  system.fpc_initialize_array_unicodestring(VISA_CA_SHA1, 0);
  MASTERCARD_CA_KEYS[0] = MC_CA_PK0;
  MASTERCARD_CA_KEYS[1] = MC_CA_PK1;
  MASTERCARD_CA_KEYS[2] = MC_CA_PK2;
  MASTERCARD_CA_KEYS[3] = MC_CA_PK3;
  MASTERCARD_CA_KEYS[4] = MC_CA_PK4;
  MASTERCARD_CA_KEYS[5] = MC_CA_PK5;
  MASTERCARD_CA_KEYS[6] = MC_CA_PK6;
  // Slot i here belongs to the key in slot i of MASTERCARD_CA_KEYS, so both arrays must be edited
  // together.
  MASTERCARD_CA_SHA1[0] = "";
  MASTERCARD_CA_SHA1[1] = "";
  MASTERCARD_CA_SHA1[2] = "";
  MASTERCARD_CA_SHA1[3] = "";
  MASTERCARD_CA_SHA1[4] = "";
  MASTERCARD_CA_SHA1[5] = "";
  MASTERCARD_CA_SHA1[6] = "";
  VISA_CA_KEYS[0] = VS_CA_PK0;
  VISA_CA_KEYS[1] = VS_CA_PK1;
  VISA_CA_KEYS[2] = VS_CA_PK2;
  VISA_CA_KEYS[3] = VS_CA_PK3;
  VISA_CA_KEYS[4] = VS_CA_PK4;
  VISA_CA_KEYS[5] = VS_CA_PK5;
  VISA_CA_KEYS[6] = VS_CA_PK6;
  VISA_CA_KEYS[7] = VS_CA_PK7;
  VISA_CA_KEYS[8] = VS_CA_PK8;
  VISA_CA_KEYS[9] = VS_CA_PK9;
  VISA_CA_KEYS[10] = VS_CA_PK10;
  VISA_CA_SHA1[0] = "";
  VISA_CA_SHA1[1] = "";
  VISA_CA_SHA1[2] = "";
  VISA_CA_SHA1[3] = "";
  VISA_CA_SHA1[4] = "";
  VISA_CA_SHA1[5] = "";
  VISA_CA_SHA1[6] = "";
  VISA_CA_SHA1[7] = "";
  VISA_CA_SHA1[8] = "";
  VISA_CA_SHA1[9] = "";
  VISA_CA_SHA1[10] = "";
};


/**
 * Empty finalization hook with no cleanup.
 */
private static final void SBEMVCARD_$$_finalize_implicit() 
{

}

}
