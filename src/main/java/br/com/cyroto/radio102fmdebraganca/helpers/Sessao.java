package br.com.cyroto.radio102fmdebraganca.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/**
 * Values kept between runs in SharedPreferences; lists are stored as Gson JSON.
 */
public class Sessao {
    private final SharedPreferences preferences;

    private Sessao(Context context) {
        preferences = context.getSharedPreferences("sessao", Context.MODE_PRIVATE);
    }

    public static Sessao sessao(Context context) {
        return new Sessao(context);
    }

    /** Returns "" when nothing is stored under the key. */
    public String get(String key) {
        return preferences.getString(key, "");
    }

    public void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Returns null when nothing is stored under the key. */
    public <T> List<T> getList(String key, Class<T[]> type) {
        T[] array = new Gson().fromJson(get(key), type);
        return array == null ? null : Arrays.asList(array);
    }

    public <T> void setList(String key, List<T> list) {
        set(key, new Gson().toJson(list));
    }
}
