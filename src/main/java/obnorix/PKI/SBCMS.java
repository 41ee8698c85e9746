package obnorix.PKI;

public final class SBCMS
{
}
