/*
 * Retrofit interface whose GET path is relative, so it resolves against the client's base URL; the
 * Observable emits the parsed UpdateBean.
 */
package com.zaldarel.unity.util;

import com.zaldarel.unity.bean.UpdateBean;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface RequestApis {

    //检查更新
    @GET("api/app/home/check_update.service")
    Observable<UpdateBean> checkUpdate();
}
