/*
 * Holds one external signature's certificate, name, digest algorithm and raw signature bytes.
 */
package app.signing;

public class ExternalSignature {
    public String certificate;
    public String name;
    public String digestAlgorithm;
    public byte[] signatureBytes;
}
