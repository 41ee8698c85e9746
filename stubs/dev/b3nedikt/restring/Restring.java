// Stand-in for Restring (dev.b3nedikt.restring:restring, not served): keeps strings put for a
// locale and serves them, by resource entry name, from the resources of contexts it wraps; other
// strings come from the app's own resources.
package dev.b3nedikt.restring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Restring {
    private static final Map<Locale, Map<String, CharSequence>> strings = new HashMap<>();
    private Restring() {}

    /** Strings are kept in memory only: there is nothing to load. */
    public static void init(Context context) {
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static void putStrings(Locale locale, Map<String, ? extends CharSequence> newStrings) {
        synchronized (strings) {
            Map<String, CharSequence> forLocale = strings.get(locale);
            if (forLocale == null) {
                forLocale = new HashMap<>();
                strings.put(locale, forLocale);
            }
            forLocale.putAll(newStrings);
        }
    }

    static CharSequence lookup(String key) {
        synchronized (strings) {
            Map<String, CharSequence> forLocale = strings.get(getLocale());
            return forLocale == null ? null : forLocale.get(key);
        }
    }

    public static Context wrapContext(Context base) {
        return new ContextWrapper(base) {
            private Resources resources;

            @Override
            public Resources getResources() {
                if (resources == null) {
                    resources = new RestringResources(super.getResources());
                }
                return resources;
            }
        };
    }

    /** Resources whose strings put through putStrings win over the app's own. */
    static final class RestringResources extends Resources {
        @SuppressWarnings("deprecation")
        RestringResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            CharSequence value = lookup(getResourceEntryName(id));
            return value != null ? value : super.getText(id);
        }

        @Override
        public CharSequence getText(int id, CharSequence def) {
            CharSequence value = null;
            try {
                value = lookup(getResourceEntryName(id));
            } catch (NotFoundException e) {
                // not a resource of this app: the default below applies
            }
            return value != null ? value : super.getText(id, def);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            return getText(id).toString();
        }
    }
}
