package com.daltedex.smartdialer.retrofit;

import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.pay.withdraw.WithdrawParam;
import com.daltedex.smartdialer.publicnumber.engine.UnreadResponse;
import com.daltedex.smartdialer.retrofit.model.BannedResponse;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.withdraw.BindModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawHistoryResult;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawRequestResultModel;
import com.daltedex.smartdialer.v6.signInPackage.model.AutoSignInResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.ProfitHomeResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.PropertyResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.ShareRewardResponse;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.daltedex.smartdialer.websearch.WebSearchLocalAssistant;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The app's web API. Each call carries the signed-in user's auth token; a host named in the app's
 * hosts setting is reached at the address given there. Success is resultCode 2000.
 */
public class NetHandler {
    public static final int RESULT_OK = 2000;
    private static volatile NetHandler sInstance;
    private final Api mApi;

    interface Api {
        @GET("wallet/property")
        Observable<PropertyResponse> fetchProperty();

        @GET("wallet/home")
        Observable<ProfitHomeResponse> fetchProfitHome();

        @POST("wallet/auto_sign_in")
        Observable<AutoSignInResponse> fetchAutoSignInData();

        @POST("wallet/share_reward")
        Observable<ShareRewardResponse> reportInviteShare(@Query("package_id") String packageId);

        @GET("wallet/unread")
        Observable<UnreadResponse> fetchWalletUnread();

        @GET("user/banned")
        Observable<BannedResponse> fetchBannedIds();

        @POST("user/banned")
        Observable<BannedResponse> uploadBannedId(@Query("id") String id, @Query("banned") int banned);

        @GET("wallet/messages")
        Observable<UnreadResponse> fetchWalletMessages(@Query("service_id") String serviceId);

        @GET("withdraw/index")
        Observable<BaseResponse<WithdrawIndexResult>> fetchWithdrawIndex(@Query("type") int type, @Query("user_info_hash") String userInfoHash);

        @POST("withdraw/alipay_commit")
        Observable<BaseResponse> alipayCommitToServer();

        @POST("withdraw/alipay_bind")
        Observable<BaseResponse<BindModel>> bindAlipay(@Query("auth_code") String authCode);

        @POST("withdraw/request")
        Observable<BaseResponse<WithdrawRequestResultModel>> requestWithdraw(@Query("type") String type, @Query("version") int version,
                @Query("amount") int amount, @Query("user_info_hash") String userInfoHash, @Query("user_id") String userId,
                @Query("user_name") String userName);

        @GET("withdraw/history")
        Observable<BaseResponse<WithdrawHistoryResult>> fetchWithdrawHistory();
    }

    public static NetHandler getInst() {
        if (sInstance == null) {
            synchronized (NetHandler.class) {
                if (sInstance == null) {
                    sInstance = new NetHandler();
                }
            }
        }
        return sInstance;
    }

    private NetHandler() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url();
                String[] address = HttpClientWrapper.resolveAddress(url.host(), url.port()).split(":");
                HttpUrl.Builder builder = url.newBuilder().host(address[0]).port(Integer.parseInt(address[1]));
                String authToken = WebSearchLocalAssistant.getAuthToken();
                if (authToken != null) {
                    builder.addQueryParameter("auth_token", authToken);
                }
                return chain.proceed(request.newBuilder().url(builder.build()).build());
            }
        }).build();
        mApi = new Retrofit.Builder()
                .baseUrl("http://" + ServicePrefManager.getInst().getApiDomain() + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    public Observable<PropertyResponse> fetchProperty() {
        return mApi.fetchProperty();
    }

    public Observable<ProfitHomeResponse> fetchProfitHome() {
        return mApi.fetchProfitHome();
    }

    public Observable<AutoSignInResponse> fetchAutoSignInData() {
        return mApi.fetchAutoSignInData();
    }

    public Observable<ShareRewardResponse> reportInviteShare(String packageId) {
        return mApi.reportInviteShare(packageId);
    }

    public Observable<UnreadResponse> fetchWalletUnread() {
        return mApi.fetchWalletUnread();
    }

    public Observable<BannedResponse> fetchBannedIds() {
        return mApi.fetchBannedIds();
    }

    /**
     * Blocks (1) or allows (0) the messages of an id.
     */
    public Observable<BannedResponse> uploadBannedId(String id, int banned) {
        return mApi.uploadBannedId(id, banned);
    }

    /**
     * A service account's messages; the server marks them read.
     */
    public Observable<UnreadResponse> fetchWalletMessages(String serviceId) {
        return mApi.fetchWalletMessages(serviceId);
    }

    /**
     * The withdraw screen's data; needUserInfo unless the hash is the identity the server keeps.
     */
    public Observable<BaseResponse<WithdrawIndexResult>> fetchWithdrawIndex(int type, String userInfoHash) {
        return mApi.fetchWithdrawIndex(type, userInfoHash);
    }

    /**
     * The user agrees to hand the phone number to Alipay for the account binding.
     */
    public Observable<BaseResponse> alipayCommitToServer() {
        return mApi.alipayCommitToServer();
    }

    /**
     * Binds the Alipay account that an authorisation's code names.
     */
    public Observable<BaseResponse<BindModel>> bindAlipay(String authCode) {
        return mApi.bindAlipay(authCode);
    }

    public Observable<BaseResponse<WithdrawRequestResultModel>> requestWithdraw(WithdrawParam param) {
        return mApi.requestWithdraw(param.type, param.version, param.amount, param.userInfoHash, param.userId, param.userName);
    }

    public Observable<BaseResponse<WithdrawHistoryResult>> fetchWithdrawHistory() {
        return mApi.fetchWithdrawHistory();
    }
}
