/*
 * Plugs into OkHttp as an Authenticator, the hook OkHttp invokes after a server answers with an
 * authentication challenge; a returned Request is sent as a retry, while null ends the attempt.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import android.support.annotation.Nullable;

import com.jaldazo.smartpen.t_one_zero_one.service.TokenTimeTask;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;

public class  TokenAuthenticator implements Authenticator {
    TokenTimeTask tokenTimeTask;
    @Nullable
    @Override
    public Request authenticate(Route route, Response response) throws IOException {

        Call<String> fileCall =null;
        String token = fileCall.execute().body();
        return null;
    }
}
