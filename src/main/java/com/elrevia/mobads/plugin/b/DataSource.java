/*
 * Contract to report a body string for an account id and fetch one back.
 */
package com.elrevia.mobads.plugin.b;

import androidx.annotation.NonNull;

import com.elrevia.mobads.plugin.pi.util.executor.Result;

public interface DataSource {

    void report(String accountId, String bodyString);

    @NonNull
    Result<String> fetch(String accountId);
}
