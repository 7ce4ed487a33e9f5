/*
 * Stores one configuration text per account id in the "yna_ad_sdk_sp" preferences store: report
 * writes it and fetch reads it back as a DataSource.
 */
package com.elrevia.mobads.plugin.adconfig;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elrevia.mobads.plugin.b.DataSource;
import com.elrevia.mobads.plugin.pi.util.SPUtils;
import com.elrevia.mobads.plugin.pi.util.executor.Result;

public class SpAdConfigRepository implements DataSource {
    private static final DataSource instance = new SpAdConfigRepository();

    public static DataSource getInstance() {
        return instance;
    }

    /**
     * For example, account "123" gives "key_ad_config_123". A null id gives "key_ad_config_null"
     * through string concatenation.
     */
    private static String buildKey(String accountId) {
        return "key_ad_config_" + accountId;
    }

    @NonNull
    @Override
    public Result<String> fetch(String accountId) {
        Result<String> result = new Result<>();
        String bodyString = SPUtils.getInstance("yna_ad_sdk_sp")
                .getString(buildKey(accountId));
        // A missing or empty value returns a Result with neither data nor message set.
        if (TextUtils.isEmpty(bodyString)) {
            return result;
        }
        result.setData(bodyString);
        return result;
    }

    @Override
    public void report(String accountId, String bodyString) {
        // A null body leaves any earlier stored value in place. An empty string is stored, but
        // fetch then treats it as absent.
        if (bodyString == null) {
            return;
        }
        SPUtils.getInstance("yna_ad_sdk_sp")
                .put(buildKey(accountId), bodyString);
    }
}
