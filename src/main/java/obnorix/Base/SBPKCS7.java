package obnorix.Base;

public final class SBPKCS7
{
}
