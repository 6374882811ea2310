// Stand-in for the radio SDK (stubs/): the station catalogue that the stand-in's data calls and
// player read, in place of the SDK's online service.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The catalogue is a JSON file named by the system property {@value #PROPERTY}:
 * <pre>
 * {"provinces": [{"code": 110000, "name": "北京市"}, ...],
 *  "radios": [{"id": 1001, "name": "...", "program": "...", "cover": "http://...png",
 *              "type": 1, "province": 0, "category": 5, "rank": 1}, ...]}
 * </pre>
 * type is 1 national, 2 province, 3 internet; province is the province code of a type 2 station
 * (0 otherwise); rank 1 is the most listened. Stations keep the file's order.
 */
public final class RadioCatalogue {

    public static final String PROPERTY = "radio.catalogue";

    /** One station with the fields the data calls filter on. */
    static final class Station {
        final Radio radio;
        final int type;
        final long province;
        final long category;
        final int rank;

        Station(Radio radio, int type, long province, long category, int rank) {
            this.radio = radio;
            this.type = type;
            this.province = province;
            this.category = category;
            this.rank = rank;
        }
    }

    private static RadioCatalogue sLoaded;
    private static String sLoadedPath;

    final List<Province> provinces;
    final List<Station> stations;

    private RadioCatalogue(List<Province> provinces, List<Station> stations) {
        this.provinces = provinces;
        this.stations = stations;
    }

    /** Reads the file the property names, once per path. */
    static synchronized RadioCatalogue get() throws IOException {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new IOException("system property " + PROPERTY + " is not set");
        }
        if (sLoaded == null || !path.equals(sLoadedPath)) {
            sLoaded = parse(read(path));
            sLoadedPath = path;
        }
        return sLoaded;
    }

    private static String read(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static RadioCatalogue parse(String text) throws IOException {
        try {
            JSONObject root = new JSONObject(text);
            List<Province> provinces = new ArrayList<>();
            JSONArray p = root.getJSONArray("provinces");
            for (int i = 0; i < p.length(); i++) {
                JSONObject o = p.getJSONObject(i);
                provinces.add(new Province(o.getLong("code"), o.getString("name")));
            }
            List<Station> stations = new ArrayList<>();
            JSONArray r = root.getJSONArray("radios");
            for (int i = 0; i < r.length(); i++) {
                JSONObject o = r.getJSONObject(i);
                Radio radio = new Radio(o.getLong("id"), o.getString("name"),
                        o.getString("program"), o.optString("cover", ""));
                stations.add(new Station(radio, o.getInt("type"), o.optLong("province", 0),
                        o.getLong("category"), o.getInt("rank")));
            }
            return new RadioCatalogue(Collections.unmodifiableList(provinces),
                    Collections.unmodifiableList(stations));
        } catch (JSONException e) {
            throw new IOException("bad radio catalogue: " + e.getMessage(), e);
        }
    }

    /**
     * The stations a player steps through around the given one: those of the same type (and, for
     * type 2, the same province) in catalogue order, with the given object in its own place. A
     * station the catalogue lacks, or an unreadable catalogue, gives a list of that station alone.
     */
    public static List<Radio> playListOf(Radio radio) {
        List<Radio> list = new ArrayList<>();
        try {
            RadioCatalogue catalogue = get();
            Station own = null;
            for (Station s : catalogue.stations) {
                if (s.radio.getDataId() == radio.getDataId()) {
                    own = s;
                    break;
                }
            }
            if (own != null) {
                for (Station s : catalogue.stations) {
                    if (s.type == own.type && s.province == own.province) {
                        list.add(s == own ? radio : s.radio);
                    }
                }
            }
        } catch (IOException e) {
            list.clear();
        }
        if (list.isEmpty()) {
            list.add(radio);
        }
        return list;
    }
}
