/*
 * Declares the form-encoded POST endpoints of the MCI subscription service as a Retrofit interface
 * and builds one implementation for each RestClient. Each call sends the server name, token and
 * mobile number, and confirm also sends a code and an opt id. Gson parses the replies into the
 * answer models.
 */
package com.valreto.soldelin.mci.api;

import android.os.Handler;
import android.os.Looper;

import com.soldelin.sdm.util.SdmUtils;
import com.valreto.soldelin.mci.model.AuthorizaztionAnswer;
import com.valreto.soldelin.mci.model.SubscribeRequestAnswer;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Client of the MCI VAS subscription service: status of a number, subscribe (sends an SMS code),
 * confirm the code, unsubscribe. Answers are handed to the callers on the main thread, as on Android.
 */
public class RestClient {
    /**
     * Passed through SdmUtils.serverUrl before use; Retrofit requires the resulting base URL to
     * end in a slash.
     */
    public static final String BASE_URL = "https://api.service.example/";

    public interface ApiService {
        @FormUrlEncoded
        @POST("mci/status")
        Call<AuthorizaztionAnswer> StatusRequest(@Field("server_name") String serverName, @Field("token") String token, @Field("mobile") String mobile);

        @FormUrlEncoded
        @POST("mci/subscribe")
        Call<SubscribeRequestAnswer> SubscribeRequest(@Field("server_name") String serverName, @Field("token") String token, @Field("mobile") String mobile);

        @FormUrlEncoded
        @POST("mci/unsubscribe")
        Call<SubscribeRequestAnswer> UnSubscribeRequest(@Field("server_name") String serverName, @Field("token") String token, @Field("mobile") String mobile);

        @FormUrlEncoded
        @POST("mci/confirm")
        Call<SubscribeRequestAnswer> ConfirmRequest(@Field("server_name") String serverName, @Field("token") String token,
                                                    @Field("mobile") String mobile, @Field("code") String code, @Field("opt_id") String optId);
    }

    /**
     * Built once per RestClient instance, when the instance is created.
     */
    private final ApiService apiService = new Retrofit.Builder()
            .baseUrl(SdmUtils.serverUrl(BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    // Retrofit runs enqueue callbacks through this executor, so posting them to
                    // the main looper lets them update views directly.
                    new Handler(Looper.getMainLooper()).post(command);
                }
            })
            .build().create(ApiService.class);

    public ApiService getApiService() {
        return apiService;
    }
}
