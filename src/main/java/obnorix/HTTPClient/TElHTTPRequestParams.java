/*
 * Request parameters for the HTTP client, adding a cookie property on top of the shared request
 * parameters. The cookie list FCookies is read back as one header value and written from a single
 * text value.
 */
package obnorix.HTTPClient;

import obnorix.HTTPCommon.TElHTTPCustomRequestParams;

/**
 * HTTPRequestParams
 */
public class TElHTTPRequestParams extends TElHTTPCustomRequestParams {
  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Returns "" when there are no cookies and the single entry as is when there is one. Several
   * entries are joined with "; ", for example "a=1" and "b=2" become "a=1; b=2".
   */
  protected final String getCookie() {
    String Result;
    int I, L;
    StringBuilder Buffer;
    Result = "";
    if (FCookies.getCount() != 0) {
      if (FCookies.getCount() == 1)
        Result = FCookies.getString(0);
      else {
        Buffer = new StringBuilder();
        L = 0;
        for (int I_ = 0, stop_ = FCookies.getCount() - 1; I_ <= stop_; I_++) {
          I = I_;
          if (L > 0)
            Buffer.append("; ");
          Buffer.append(FCookies.getString(I));
          L++;
        }

        if (L > 0)
          Result = Buffer.toString();
      }

    }

    return Result;
  }

  /**
   * Replaces the whole cookie list through setText, so earlier entries are discarded.
   */
  protected final void setCookie(String Value) {
    FCookies.setText(Value);
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
