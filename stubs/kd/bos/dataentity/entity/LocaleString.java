// Stand-in for the host platform: a text kept per language, read in the current language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public static final String CURRENT_LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String text) { put(CURRENT_LANG, text); }
    @Override
    public String getLocaleValue() { return get(CURRENT_LANG); }
    @Override
    public String toString() { return getLocaleValue(); }
}
