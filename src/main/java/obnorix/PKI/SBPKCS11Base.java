package obnorix.PKI;

public final class SBPKCS11Base
{
}
