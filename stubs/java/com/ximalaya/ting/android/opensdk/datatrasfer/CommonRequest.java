// Stand-in for the radio SDK (stubs/): the data calls, answered from the local station catalogue
// (RadioCatalogue, the file named by the system property radio.catalogue) instead of the SDK's
// online service.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each call reads its keys, filters the catalogue and answers on the main thread, whatever
 * thread it was made on. A missing or malformed required key, or an unreadable catalogue, calls
 * onError; an unknown province or category gives an empty list. Paged calls take "page" (from 1,
 * default 1) and the default page size.
 */
public class CommonRequest {

    /** A required key is missing or is not a valid value. */
    public static final int ERROR_PARAMS = 1001;
    /** The catalogue could not be read. */
    public static final int ERROR_CATALOGUE = 1002;

    private static final CommonRequest sInstance = new CommonRequest();
    private static volatile int sPageSize = 20;

    private CommonRequest() {
    }

    public static CommonRequest getInstanse() {
        return sInstance;
    }

    /** Any secret is accepted: there is no licence to check here. */
    public void init(Context context, String appSecret) {
    }

    public void setDefaultPagesize(int pageSize) {
        if (pageSize > 0) {
            sPageSize = pageSize;
        }
    }

    public static void getProvinces(Map<String, String> params, IDataCallBack<ProvinceList> callBack) {
        try {
            // Unlike the SDK, which asks its online service, this ignores params: every province
            // in the catalogue file is answered, in file order.
            deliver(callBack, new ProvinceList(new ArrayList<>(RadioCatalogue.get().provinces)));
        } catch (IOException e) {
            fail(callBack, ERROR_CATALOGUE, e.getMessage());
        }
    }

    /** Keys: radio_type 1, 2 or 3; province_code for type 2; page. */
    public static void getRadios(Map<String, String> params, IDataCallBack<RadioList> callBack) {
        try {
            long type = number(params, "radio_type");
            if (type < 1 || type > 3) {
                throw new IllegalArgumentException("radio_type must be 1, 2 or 3");
            }
            long province = type == 2 ? number(params, "province_code") : 0;
            int page = page(params);
            List<Radio> found = new ArrayList<>();
            for (RadioCatalogue.Station s : RadioCatalogue.get().stations) {
                if (s.type == type && (type != 2 || s.province == province)) {
                    found.add(s.radio);
                }
            }
            deliver(callBack, new RadioList(page(found, page)));
        } catch (IllegalArgumentException e) {
            fail(callBack, ERROR_PARAMS, e.getMessage());
        } catch (IOException e) {
            fail(callBack, ERROR_CATALOGUE, e.getMessage());
        }
    }

    /** Keys: radio_category_id; page. */
    public static void getRadiosByCategory(Map<String, String> params,
                                           IDataCallBack<RadioListByCategory> callBack) {
        try {
            long category = number(params, "radio_category_id");
            int page = page(params);
            List<Radio> found = new ArrayList<>();
            for (RadioCatalogue.Station s : RadioCatalogue.get().stations) {
                if (s.category == category) {
                    found.add(s.radio);
                }
            }
            deliver(callBack, new RadioListByCategory(page(found, page)));
        } catch (IllegalArgumentException e) {
            fail(callBack, ERROR_PARAMS, e.getMessage());
        } catch (IOException e) {
            fail(callBack, ERROR_CATALOGUE, e.getMessage());
        }
    }

    /** Keys: ids, comma-joined station ids. The stations come in the order of the ids, each once;
     * ids the catalogue lacks are left out. */
    public static void getRadiosByIds(Map<String, String> params, IDataCallBack<RadioListById> callBack) {
        try {
            String value = params == null ? null : params.get("ids");
            if (value == null || value.trim().isEmpty()) {
                throw new IllegalArgumentException("ids is required");
            }
            Set<Long> ids = new LinkedHashSet<>();
            for (String part : value.split(",")) {
                ids.add(parse("ids", part));
            }
            List<RadioCatalogue.Station> stations = RadioCatalogue.get().stations;
            List<Radio> found = new ArrayList<>();
            for (long id : ids) {
                for (RadioCatalogue.Station s : stations) {
                    if (s.radio.getDataId() == id) {
                        found.add(s.radio);
                        break;
                    }
                }
            }
            deliver(callBack, new RadioListById(found));
        } catch (IllegalArgumentException e) {
            fail(callBack, ERROR_PARAMS, e.getMessage());
        } catch (IOException e) {
            fail(callBack, ERROR_CATALOGUE, e.getMessage());
        }
    }

    /** Keys: radio_count. The first radio_count stations by rank, the most listened first. */
    public static void getRankRadios(Map<String, String> params, IDataCallBack<RadioList> callBack) {
        try {
            long count = number(params, "radio_count");
            if (count < 1) {
                throw new IllegalArgumentException("radio_count must be at least 1");
            }
            List<RadioCatalogue.Station> ranked = new ArrayList<>(RadioCatalogue.get().stations);
            // The SDK ranks stations by its online listening figures, but here the order is the
            // catalogue's rank field alone. Collections.sort is stable, so stations of equal rank
            // keep their file order.
            Collections.sort(ranked, new Comparator<RadioCatalogue.Station>() {
                @Override
                public int compare(RadioCatalogue.Station a, RadioCatalogue.Station b) {
                    return Integer.compare(a.rank, b.rank);
                }
            });
            List<Radio> found = new ArrayList<>();
            for (int i = 0; i < ranked.size() && i < count; i++) {
                found.add(ranked.get(i).radio);
            }
            deliver(callBack, new RadioList(found));
        } catch (IllegalArgumentException e) {
            fail(callBack, ERROR_PARAMS, e.getMessage());
        } catch (IOException e) {
            fail(callBack, ERROR_CATALOGUE, e.getMessage());
        }
    }

    private static long number(Map<String, String> params, String key) {
        String value = params == null ? null : params.get(key);
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        return parse(key, value);
    }

    private static long parse(String key, String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key + " is not a number: " + value);
        }
    }

    private static int page(Map<String, String> params) {
        if (params == null || params.get("page") == null) {
            return 1;
        }
        long page = parse("page", params.get("page"));
        if (page < 1) {
            throw new IllegalArgumentException("page starts at 1");
        }
        return (int) Math.min(page, Integer.MAX_VALUE);
    }

    private static List<Radio> page(List<Radio> all, int page) {
        int size = sPageSize;
        long from = (long) (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(from + size, all.size())));
    }

    private static <T> void deliver(final IDataCallBack<T> callBack, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    private static void fail(final IDataCallBack<?> callBack, final int code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, message);
            }
        });
    }
}
