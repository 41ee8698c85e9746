/*
 * Keeps the cookies filed under one domain string in a list and takes ownership of them: clear and
 * Destroy free every stored cookie, while removeCookie and deleteCookie only drop the list entry
 * without freeing it. addCookie ignores a cookie already in the list. findSameCookie scans for an
 * entry that matches a given cookie's name, domain, path and port.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElCookieDomain extends TObject
{
  protected String FDomain;
  protected ArrayList FCookies = new ArrayList();

  @Override
  public void Destroy()
  {
      // Cookies are freed before the list that holds them is released.
      clear();
      FDomain = "";
      // freeAndNil receives the reference in an array slot so it can clear it, and reading t[0]
      // back stores that result in FCookies.
      Object[] t = { FCookies };
      SBUtils.freeAndNil(t);
      FCookies = (ArrayList)t[0];
      super.Destroy();
  }

  public final void addCookie(TElCookie cookie)
  {
      // Adding a cookie that is already in the list does nothing, so clear never frees the same
      // object twice.
      if (FCookies.indexOf(cookie) == -1)
          FCookies.add_2(cookie);
  }

  public final void clear()
  {
      int first = 0;
      // For an empty list n is -1, so the loop is skipped.
      int n = FCookies.getCount() - 1;
      if (n >= first)
      {
          int i = first;
          do
          {
            {
                Object[] t = { (TElCookie) FCookies.getItem(i) };
                SBUtils.freeAndNil(t);
            }
            if (n == i)
                break;
            else
                i++;
          }
          while (true); ;
      }
      // The list is emptied after freeing so it keeps no references to freed cookies.
      FCookies.clear();
  }

  public final void removeCookie(TElCookie cookie)
  {
      // This only unlinks the cookie, so the caller still owns it.
      FCookies.remove(cookie);
  }

  public final void deleteCookie(int index)
  {
      // An out-of-range index is silently ignored.
      if (index >= 0 && getCookieCount() > index)
          FCookies.removeAt(index);
  }

  // Name and domain are compared case-insensitively; path and port must match exactly.
  public final TElCookie findSameCookie(TElCookie cookie)
  {
      // The given cookie's name and domain are upper-cased once, outside the loop. For example,
      // "SessionId"/"Example.com" matches a stored "SESSIONID"/"example.com" when path and port
      // are equal.
      String cname = SBStrUtils.upperCase(cookie.getName());
      String cdom = SBStrUtils.upperCase(cookie.getDomain());
      int first = 0;
      int n = getCookieCount() - 1;
      if (n >= first)
      {
          int i = first;
          do
          {
            if (system.fpc_unicodestr_compare_equal(SBStrUtils.upperCase(getCookies(i).getName()), cname) == 0 && system.fpc_unicodestr_compare_equal(SBStrUtils.upperCase(getCookies(i).getDomain()), cdom) == 0 && system.fpc_unicodestr_compare_equal(getCookies(i).getPath(), cookie.getPath()) == 0 && system.fpc_unicodestr_compare_equal(getCookies(i).getPort(), cookie.getPort()) == 0)
            {
                return (TElCookie) FCookies.getItem(i);
            }
            else
                if (n == i)
                    break;
                else
                    i++;
          }
          while (true); ;
      }
      // If nothing matches, including when the list is empty, the method returns null.
      return null;
  }

  public final TElCookie getCookies(int Index)
  {
      return (TElCookie) FCookies.getItem(Index);
  }

  public final int getCookieCount()
  {
      return FCookies.getCount();
  }

  public String getDomain()
  {
      return FDomain;
  }

  public void setDomain(String Value)
  {
      FDomain = Value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
      fpc_init_typed_consts_helper();
  }

}
