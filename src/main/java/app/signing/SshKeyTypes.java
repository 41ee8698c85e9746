/*
 * Converts between text, integer codes and TSBSSHKeyFormat values for SSH key algorithms, elliptic
 * curves and key file formats, using static functions with no shared state. Each parser accepts
 * the decimal text of a code or one of several names, and returns an out-of-range sentinel when
 * nothing matches. Each printer turns a code back into one canonical name. The pairs
 * keyTypeId/keyTypeName, curveId/curveName and formatCode/formatFromCode share one numbering, so
 * changing an id in one function needs the same change in its partner.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.SSHCommon.TSBSSHKeyFormat;

public class SshKeyTypes {

    // Accepts either the numeric id as text or the algorithm name.
    public static int keyTypeId(String s) {
        // Each branch tests its candidates in turn with SBStrUtils.stringEquals and assigns its
        // id, so this initial 0 is always overwritten. Example: "DSA" fails both id-0 tests,
        // matches the third test of the id-1 branch and yields 1.
        int i = 0;
        // Id 0 accepts the text CoreUtils.intToString gives for 0, or "RSA".
        if ((SBStrUtils.stringEquals(s, CoreUtils.intToString(0), true)) || (SBStrUtils.stringEquals(s, "RSA", true))) {
            i = 0;
        } else {
            // Id 1 has two names, "DSS" and "DSA". keyTypeName prints only "DSS", so a round trip
            // turns "DSA" into "DSS".
            if ((SBStrUtils.stringEquals(s, CoreUtils.intToString(1), true)) || (SBStrUtils.stringEquals(s, "DSS", true)) || (SBStrUtils.stringEquals(s, "DSA", true))) {
                i = 1;
            } else {
                // Id 2 accepts only "ECDSA" besides its number text; the curve is chosen
                // separately through curveId.
                if ((SBStrUtils.stringEquals(s, CoreUtils.intToString(2), true)) || (SBStrUtils.stringEquals(s, "ECDSA", true))) {
                    i = 2;
                } else {
                    // Id 3 accepts only "EDDSA" besides its number text.
                    if ((SBStrUtils.stringEquals(s, CoreUtils.intToString(3), true)) || (SBStrUtils.stringEquals(s, "EDDSA", true))) {
                        i = 3;
                    } else {
                        // Any other input, for example "XYZ", gives 65535, which keyTypeName
                        // reports as "Not specified".
                        i = 65535;
            }
          }
        }
      }
      return i;
    }

    /**
     * Maps a key file format to a code from 0 to 9, in the order of the branches below.
     * formatFromCode reverses the mapping for those ten codes.
     */
    public static int formatCode(TSBSSHKeyFormat format) {
        int i = 0;
        // A null format gives 0, the same code as kfOpenSSH, so formatFromCode(formatCode(null))
        // returns kfOpenSSH rather than null.
        if (format == null) {
            i = 0;
        } else {
            if (format == TSBSSHKeyFormat.kfOpenSSH) {
                i = 0;
            } else {
                if (format == TSBSSHKeyFormat.kfOpenSSH2) {
                    i = 1;
                } else {
                    if (format == TSBSSHKeyFormat.kfIETF) {
                        i = 2;
                    } else {
                        if (format == TSBSSHKeyFormat.kfPuTTY) {
                            i = 3;
                        } else {
                            if (format == TSBSSHKeyFormat.kfX509) {
                                i = 4;
                            } else {
                                if (format == TSBSSHKeyFormat.kfBinary) {
                                    i = 5;
                                } else {
                                    if (format == TSBSSHKeyFormat.kfSSH1) {
                                        i = 6;
                                    } else {
                                        if (format == TSBSSHKeyFormat.kfPGP) {
                                            i = 7;
                                        } else {
                                            if (format == TSBSSHKeyFormat.kfPKCS8) {
                                                i = 8;
                                            } else {
                                                // A format matched by none of these tests leaves i
                                                // at its initial 0 and so also reads back as
                                                // kfOpenSSH.
                                                if (format == TSBSSHKeyFormat.kfPuTTY3) {
                                                    i = 9;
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
        // Returns the code of the first test that matched, or 0 when none did.
        return i;
    }

    /**
     * Prints the canonical algorithm name for an id from keyTypeId. Ids 1 to 3 have their own
     * cases, while 0 reaches the default branch and returns "RSA" there. Every other value,
     * including the 65535 sentinel, gives "Not specified".
     */
    public static String keyTypeName(int typeId) {
        switch (typeId) {
            case 1:  return "DSS";
            case 2:  return "ECDSA";
            case 3:  return "EDDSA";
            default: {
                if (typeId == 0) { return "RSA"; }
                else if (typeId == 1) { return "DSS"; }
                else if (typeId == 2) { return "ECDSA"; }
                else if (typeId == 3) { return "EDDSA"; }
                else { return "Not specified"; }
            }
        }
    }

    // Accepts either the numeric id as text or the curve name, with or without underscore.
    public static int curveId(String curveName) {
        // Tests ids 0 to 13 in turn, and each branch accepts the decimal text of its id and the
        // curve name with or without an underscore. Example: "NIST_P384" fails the three id-0
        // tests, matches the second id-1 test and yields 1, which curveName prints as "NISTP384".
        int i = 0;
        if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(0), true)) || (SBStrUtils.stringEquals(curveName, "NIST_P256", true))
                || (SBStrUtils.stringEquals(curveName, "NISTP256", true))) {
            i = 0;
        } else {
            if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(1), true)) || (SBStrUtils.stringEquals(curveName, "NIST_P384", true))
                    || (SBStrUtils.stringEquals(curveName, "NISTP384", true))) {
                i = 1;
            } else {
                if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(2), true)) || (SBStrUtils.stringEquals(curveName, "NIST_P521", true))
                        || (SBStrUtils.stringEquals(curveName, "NISTP521", true))) {
                    i = 2;
                } else {
                    if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(3), true)) || (SBStrUtils.stringEquals(curveName, "NIST_K163", true))
                            || (SBStrUtils.stringEquals(curveName, "NISTK163", true))) {
                        i = 3;
                    } else {
                        // The ids do not follow key size: P192 is 4 and P224 is 5, after K163 at
                        // 3. Callers must use these exact numbers and not an order by size.
                        if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(4), true)) || (SBStrUtils.stringEquals(curveName, "NIST_P192", true))
                                || (SBStrUtils.stringEquals(curveName, "NISTP192", true))) {
                            i = 4;
                        } else {
                            if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(5), true)) || (SBStrUtils.stringEquals(curveName, "NIST_P224", true))
                                    || (SBStrUtils.stringEquals(curveName, "NISTP224", true))) {
                                i = 5;
                            } else {
                                if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(6), true)) || (SBStrUtils.stringEquals(curveName, "NIST_K233", true))
                                        || (SBStrUtils.stringEquals(curveName, "NISTK233", true))) {
                                    i = 6;
                                } else {
                                    if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(7), true)) || (SBStrUtils.stringEquals(curveName, "NIST_B233", true))
                                            || (SBStrUtils.stringEquals(curveName, "NISTB233", true))) {
                                        i = 7;
                                    } else {
                                        if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(8), true)) || (SBStrUtils.stringEquals(curveName, "NIST_K283", true))
                                                || (SBStrUtils.stringEquals(curveName, "NISTK283", true))) {
                                            i = 8;
                                        } else {
                                            if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(9), true)) || (SBStrUtils.stringEquals(curveName, "NIST_K409", true))
                                                    || (SBStrUtils.stringEquals(curveName, "NISTK409", true))) {
                                                i = 9;
                                            } else {
                                                if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(10), true)) || (SBStrUtils.stringEquals(curveName, "NIST_B409", true))
                                                        || (SBStrUtils.stringEquals(curveName, "NISTB409", true))) {
                                                    i = 10;
                                                } else {
                                                    if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(11), true)) || (SBStrUtils.stringEquals(curveName, "NIST_K571", true))
                                                            || (SBStrUtils.stringEquals(curveName, "NISTK571", true))) {
                                                        i = 11;
                                                    } else {
                                                        // Ids 12 and 13 cover the two CURVE names and close
                                                        // the table. A new curve needs a branch here and a
                                                        // case in curveName.
                                                        if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(12), true)) || (SBStrUtils.stringEquals(curveName, "CURVE_25519", true))
                                                                || (SBStrUtils.stringEquals(curveName, "CURVE25519", true))) {
                                                            i = 12;
                                                        } else {
                                                            if ((SBStrUtils.stringEquals(curveName, CoreUtils.intToString(13), true)) || (SBStrUtils.stringEquals(curveName, "CURVE_448", true))
                                                                    || (SBStrUtils.stringEquals(curveName, "CURVE448", true))) {
                                                                i = 13;
                                                            } else {
                                                                // Unmatched input gives 32767, a different sentinel
                                                                // from the 65535 of keyTypeId, and curveName turns
                                                                // it into "Unknown".
                                                                i = 32767;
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
        return i;
    }

    /**
     * Prints the underscore-free name for a curve id. Each name it returns for ids 0 to 13 parses
     * back to the same id through curveId.
     */
    public static String curveName(int curveId_) {
        String s = null;
        switch (curveId_) {
            case 0: {
                s = "NISTP256";
                break;
            }
            case 1: {
                s = "NISTP384";
                break;
            }
            case 2: {
                s = "NISTP521";
                break;
            }
            case 3: {
                s = "NISTK163";
                break;
            }
            case 4: {
                s = "NISTP192";
                break;
            }
            case 5: {
                s = "NISTP224";
                break;
            }
            case 6: {
                s = "NISTK233";
                break;
            }
            case 7: {
                s = "NISTB233";
                break;
            }
            case 8: {
                s = "NISTK283";
                break;
            }
            case 9: {
                s = "NISTK409";
                break;
            }
            case 10: {
                s = "NISTB409";
                break;
            }
            case 11: {
                s = "NISTK571";
                break;
            }
            case 12: {
                s = "CURVE25519";
                break;
            }
            case 13: {
                s = "CURVE448";
                break;
            }
            // Any id outside 0 to 13, negative ones included, ends at "Unknown" here.
            default: {
                if (curveId_ == 0) { s = "NISTP256"; }
                else if (curveId_ == 1) { s = "NISTP384"; }
                else if (curveId_ == 2) { s = "NISTP521"; }
                else if (curveId_ == 3) { s = "NISTK163"; }
                else if (curveId_ == 4) { s = "NISTP192"; }
                else if (curveId_ == 5) { s = "NISTP224"; }
                else if (curveId_ == 6) { s = "NISTK233"; }
                else if (curveId_ == 7) { s = "NISTB233"; }
                else if (curveId_ == 8) { s = "NISTK283"; }
                else if (curveId_ == 9) { s = "NISTK409"; }
                else if (curveId_ == 10) { s = "NISTB409"; }
                else if (curveId_ == 11) { s = "NISTK571"; }
                else if (curveId_ == 12) { s = "CURVE25519"; }
                else if (curveId_ == 13) { s = "CURVE448"; }
                else { s = "Unknown"; }
        }
      }
      return s;
    }

    /**
     * Reverses formatCode: codes 0 to 9 map back to the same format constants.
     */
    public static TSBSSHKeyFormat formatFromCode(int formatCode) {
        // kfOpenSSH is the fallback, so any code outside 0 to 9, such as 10 or -1, returns
        // kfOpenSSH and never null.
        TSBSSHKeyFormat format = TSBSSHKeyFormat.kfOpenSSH;
        switch (formatCode) {
            case 0: {
                format = TSBSSHKeyFormat.kfOpenSSH;
                break;
            }
            case 1: {
                format = TSBSSHKeyFormat.kfOpenSSH2;
                break;
            }
            case 2: {
                format = TSBSSHKeyFormat.kfIETF;
                break;
            }
            case 3: {
                format = TSBSSHKeyFormat.kfPuTTY;
                break;
            }
            case 4: {
                format = TSBSSHKeyFormat.kfX509;
                break;
            }
            case 5: {
                format = TSBSSHKeyFormat.kfBinary;
                break;
            }
            case 6: {
                format = TSBSSHKeyFormat.kfSSH1;
                break;
            }
            case 7: {
                format = TSBSSHKeyFormat.kfPGP;
                break;
            }
            case 8: {
                format = TSBSSHKeyFormat.kfPKCS8;
                break;
            }
            case 9: {
                format = TSBSSHKeyFormat.kfPuTTY3;
                break;
            }
            default: {
                if (formatCode == 0) { format = TSBSSHKeyFormat.kfOpenSSH; }
                else if (formatCode == 1) { format = TSBSSHKeyFormat.kfOpenSSH2; }
                else if (formatCode == 2) { format = TSBSSHKeyFormat.kfIETF; }
                else if (formatCode == 3) { format = TSBSSHKeyFormat.kfPuTTY; }
                else if (formatCode == 4) { format = TSBSSHKeyFormat.kfX509; }
                else if (formatCode == 5) { format = TSBSSHKeyFormat.kfBinary; }
                else if (formatCode == 6) { format = TSBSSHKeyFormat.kfSSH1; }
                else if (formatCode == 7) { format = TSBSSHKeyFormat.kfPGP; }
                else if (formatCode == 8) { format = TSBSSHKeyFormat.kfPKCS8; }
                else if (formatCode == 9) { format = TSBSSHKeyFormat.kfPuTTY3; }
            }
        }
        return format;
    }
}
