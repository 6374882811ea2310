/*
 * Wraps one private SharedPreferences file named by the caller. Booleans are staged with update
 * and only written by commit, while saveList writes a string map plus its size under "count" and
 * commits at once.
 */
package cn.evvetia.blc.radio.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class SavaManager {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    public SavaManager(Context context, String strNodeName) {
        sharedPreferences = context.getSharedPreferences(strNodeName, Context.MODE_PRIVATE);
        // One editor is reused for all calls, so staged changes accumulate until a commit.
        editor = sharedPreferences.edit();
    }
    public void update(String strKey, boolean value) {
        editor.putBoolean(strKey, value);
    }
    public void commit() {
        editor.commit();
    }
    public boolean getBoolean(String strKey) {
        // Missing keys read as false.
        return sharedPreferences.getBoolean(strKey, false);

    }
    public void saveList(LinkedHashMap<String, String> map) {
        editor.putInt("count", map.size());
        for (Map.Entry<String, String> mapData : map.entrySet()) {
            editor.putString(mapData.getKey().toString(), mapData.getValue().toString());
        }
        editor.commit();
    }
    public SharedPreferences getSharePre(){
        return sharedPreferences;
    }
}
