/*
 * Builds one Retrofit client over OkHttp for the app's JSON API and exposes each endpoint as an
 * RxJava Observable. Every request passes through an interceptor that swaps in the current host
 * and port and appends auth_token, so the base URL only supplies scheme and path. Callers reach it
 * through the lazily created singleton from getInst. Some wrappers hand back the raw response for
 * the caller to check; others go through result, which unwraps BaseResponse and turns every other
 * answer into an Rx error. Nothing is sent until the returned Observable is subscribed, and each
 * subscription sends the request again.
 */
package com.daltedex.smartdialer.retrofit;

import android.location.Location;

import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.pay.withdraw.WithdrawParam;
import com.daltedex.smartdialer.publicnumber.engine.UnreadResponse;
import com.daltedex.smartdialer.retrofit.model.BannedResponse;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.HometownTweetDetailResult;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetListResult;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.param.HometownGroupListParam;
import com.daltedex.smartdialer.retrofit.model.hometown.param.TweetCommentDeleteParam;
import com.daltedex.smartdialer.retrofit.model.hometown.param.TweetLikesAllParam;
import com.daltedex.smartdialer.retrofit.model.hometown.response.HometownGroupResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.response.HometownTweetMessageResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.response.TweetCommentDeleteResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.response.TweetLikesAllResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.CommentPublishResult;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownGroupBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.LikeResult;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterAllTasksBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterExtraInfoResult;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TasksBagBarrageResultBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.VideoReadResult;
import com.daltedex.smartdialer.commercial.CommercialAdResult;
import com.daltedex.smartdialer.commercial.ControlServerData;
import com.daltedex.smartdialer.retrofit.model.roicontrol.RoiControlListResponse;
import com.daltedex.smartdialer.retrofit.model.news.NewsListResult;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyLikeResult;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModuleRefreshResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResponse;
import com.daltedex.smartdialer.retrofit.model.sincere.SincereMatchResponse;
import com.daltedex.smartdialer.retrofit.model.withdraw.BindModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawHistoryResult;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawRequestResultModel;
import com.daltedex.smartdialer.retrofit.model.shorturl.GenShortUrlParam;
import com.daltedex.smartdialer.retrofit.model.shorturl.GenShortUrlResponse;
import com.daltedex.smartdialer.voiceavtor.model.FollowListResult;
import com.daltedex.smartdialer.voiceavtor.model.FollowResult;
import com.daltedex.smartdialer.v6.signInPackage.model.AutoSignInResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.ProfitHomeResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.PropertyResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.ShareRewardResponse;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.daltedex.smartdialer.websearch.WebSearchLocateManager;
import com.daltedex.smartdialer.websearch.WebSearchLocalAssistant;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Multipart;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;
import rx.functions.Func1;

/**
 * The app's web API. Each call carries the signed-in user's auth token; a host named in the app's
 * hosts setting is reached at the address given there. Success is resultCode 2000.
 */
public class NetHandler {
    /**
     * In result, only 2000 with a non-null result counts as success; FuWuHaoWalletManager compares
     * the unread answer against it too.
     */
    public static final int RESULT_OK = 2000;
    /**
     * Volatile so the double-checked locking in getInst hands other threads a fully built
     * instance.
     */
    private static volatile NetHandler sInstance;
    /**
     * Retrofit's generated implementation of Api, built once in the constructor and shared by
     * every call.
     */
    private final Api mApi;

    interface Api {
        @GET("hometown/tasks")
        Observable<BaseResponse<TaskCenterAllTasksBean>> fetchTaskCenterAllTasks();

        @POST("hometown/task/award")
        Observable<BaseResponse<HometownReceiveRewardBean>> applyHometownAward(@Query("type") String type);

        @GET("hometown/task/extra_info")
        Observable<BaseResponse<TaskCenterExtraInfoResult>> fetchTaskCenterExtraInfo();

        @GET("hometown/task/barrages")
        Observable<BaseResponse<TasksBagBarrageResultBean>> fetchTasksBagBarrages();

        @POST("hometown/video/read")
        Observable<BaseResponse<VideoReadResult>> reportVideoRead(@Query("tweet_id") String tweetId);

        @GET("hometown/video/list")
        Observable<BaseResponse<TweetListResult>> fetchVideoTweets();

        @GET("hometown/tweet/list")
        Observable<BaseResponse<TweetListResult>> fetchUserTweets(@Query("user_id") String userId);

        /**
         * The body holds only the file and cover parts; every other field goes as a query
         * parameter, not a form field.
         */
        @Multipart
        @POST("hometown/tweet/publish")
        Observable<BaseResponse<TweetModel>> publishTweet(@Query("circle_id") String circleId, @Query("content") String content,
                @Query("type") int type, @Query("width") int width, @Query("height") int height, @Query("duration") int duration,
                @Part MultipartBody.Part file, @Part MultipartBody.Part cover);

        @GET("hometown/tweet/detail")
        Observable<BaseResponse<HometownTweetDetailResult>> fetchTweetDetail(@Query("tweet_id") String tweetId);

        @POST("hometown/tweet/like")
        Observable<BaseResponse<LikeResult>> likeTweet(@Query("tweet_id") String tweetId, @Query("liked") int liked);

        @POST("hometown/tweet/delete")
        Observable<BaseResponse<Object>> deleteTweet(@Query("tweet_id") String tweetId);

        @GET("hometown/tweet/likes")
        Observable<TweetLikesAllResponse> fetchTweetLikesAll(@Query("tweet_id") String tweetId, @Query("liked_id") String likedId);

        @GET("hometown/tweet/comments")
        Observable<BaseResponse<TweetCommentResultBean>> fetchTweetComments(@Query("tweet_id") String tweetId, @Query("page") int page);

        @POST("hometown/comment/publish")
        Observable<BaseResponse<CommentPublishResult>> publishTweetComment(@Query("tweet_id") String tweetId,
                @Query("comment_id") String commentId, @Query("content") String content);

        @POST("hometown/comment/like")
        Observable<BaseResponse<LikeResult>> likeTweetComment(@Query("comment_id") String commentId, @Query("liked") int liked);

        @POST("hometown/comment/delete")
        Observable<TweetCommentDeleteResponse> deleteTweetComment(@Query("comment_id") String commentId);

        @GET("hometown/messages")
        Observable<HometownTweetMessageResponse> fetchMessageList(@Query("last_id") String lastId);

        @GET("hometown/groups")
        Observable<HometownGroupResponse> fetchHometownGroupList(@Query("circle_id") String circleId);

        @POST("hometown/group/join")
        Observable<BaseResponse<HometownGroupBean>> joinHometownGroup(@Query("group_id") String groupId);

        @GET("ad/roi_control_list")
        Observable<RoiControlListResponse> roiControlList(@Query("type") String type);

        @GET("ad/control_server")
        Observable<BaseResponse<ControlServerData>> fetchControlServerData(@Query("tu") int tu, @Query("ftu") int ftu);

        /**
         * Each map entry becomes one query parameter, so the caller decides which ones are sent.
         */
        @GET("ad/commercial")
        Observable<BaseResponse<CommercialAdResult>> fetchCommercialAds(@QueryMap Map<String, String> request);

        @GET("news/list")
        Observable<BaseResponse<NewsListResult>> fetchNewsList();

        /**
         * lat and lng are boxed Double, so null, meaning no known location, drops them from the
         * query.
         */
        @GET("nearby/persons")
        Observable<NearbyMutipleResponse> fetchNearbyPersons(@Query("sex") String sex, @Query("lat") Double lat, @Query("lng") Double lng);

        @GET("nearby/module")
        Observable<NearbyModuleRefreshResponse> refreshNearbyModuleUsers(@Query("module") String module, @Query("sex") String sex,
                @Query("lat") Double lat, @Query("lng") Double lng);

        @POST("nearby/praise")
        Observable<BaseResponse> praiseNearbyPerson(@Query("user_id") String userId);

        @POST("nearby/visible")
        Observable<BaseResponse> switchNearbyVisible(@Query("visible") int visible);

        @POST("nearby/hi")
        Observable<BaseResponse> sendNearbyHi(@Query("user_id") String userId, @Query("message") String message);

        @POST("nearby/report")
        Observable<BaseResponse> reportNearbyPerson(@Query("user_id") String userId, @Query("reason") String reason);

        @GET("nearby/likers")
        Observable<BaseResponse<NearbyLikeResult>> fetchNearbyLikers(@Query("user_id") String userId, @Query("page") int page);

        @GET("sincere/match")
        Observable<SincereMatchResponse> fetchSincereMatch();

        @GET("wallet/property")
        Observable<PropertyResponse> fetchProperty();

        @GET("wallet/home")
        Observable<ProfitHomeResponse> fetchProfitHome();

        @POST("wallet/auto_sign_in")
        Observable<AutoSignInResponse> fetchAutoSignInData();

        @POST("wallet/share_reward")
        Observable<ShareRewardResponse> reportInviteShare(@Query("package_id") String packageId);

        /**
         * Shares UnreadResponse with wallet/messages; from this endpoint only result.count is
         * read.
         */
        @GET("wallet/unread")
        Observable<UnreadResponse> fetchWalletUnread();

        @GET("user/banned")
        Observable<BannedResponse> fetchBannedIds();

        /**
         * Same path as the GET above. This POST changes one id and is parsed into the same
         * BannedResponse.
         */
        @POST("user/banned")
        Observable<BannedResponse> uploadBannedId(@Query("id") String id, @Query("banned") int banned);

        /**
         * Only result.messages is read from this answer.
         */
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

        /**
         * GenShortUrlParam is serialized to JSON by the Gson converter; this is the only call here
         * with a JSON body.
         */
        @POST("shorturl/gen")
        Observable<GenShortUrlResponse> genShortUrl(@Body GenShortUrlParam param);

        @GET("follow/list")
        Observable<BaseResponse<FollowListResult>> fetchFollowInfo(@Query("user_id") String userId, @Query("page") int page,
                @Query("type") String type);

        @POST("follow/unfollow")
        Observable<BaseResponse<FollowResult>> unFollow(@Query("user_id") String userId);

        @POST("follow/follow")
        Observable<BaseResponse<FollowResult>> followUser(@Query("user_id") String userId, @Query("from") String from);
    }

    /**
     * The outer check skips the lock once the instance is built. The inner check stops two threads
     * that both saw null from building two clients.
     */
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

    /**
     * Reads getApiDomain once for the base URL. The interceptor reads it again on every request,
     * so a later change takes effect without a new instance.
     */
    private NetHandler() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // url.port() is the request's port: 80 for the http base URL unless the domain
                // names one. It is passed to resolveAddress along with the current domain.
                HttpUrl url = request.url();
                // the API host as the service file names it now, reached where the hosts setting says
                String[] address = HttpClientWrapper.resolveAddress(ServicePrefManager.getInst().getApiDomain(), url.port()).split(":");
                // resolveAddress must answer in the form host:port. For example, "host:8080" gives
                // host "host" and port 8080. Path and existing query are kept from the original
                // URL.
                HttpUrl.Builder builder = url.newBuilder().host(address[0]).port(Integer.parseInt(address[1]));
                String authToken = WebSearchLocalAssistant.getAuthToken();
                // When the token is null, no auth_token is appended and the request goes out
                // without one.
                if (authToken != null) {
                    builder.addQueryParameter("auth_token", authToken);
                }
                // Only the URL is replaced; the original request's method, headers and body go
                // through unchanged.
                return chain.proceed(request.newBuilder().url(builder.build()).build());
            }
        }).build();
        // Gson parses every JSON answer into the declared types, and the RxJava adapter makes each
        // Api method return an Observable that sends on subscription.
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

    /**
     * Returns the raw response. FuWuHaoWalletManager maps it to a count, with 0 for any answer but
     * 2000.
     */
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
        // Returns the raw BannedResponse; callers check resultCode themselves, since result only
        // unwraps BaseResponse.
        return mApi.uploadBannedId(id, banned);
    }

    /**
     * A service account's messages; the server marks them read.
     */
    public Observable<UnreadResponse> fetchWalletMessages(String serviceId) {
        // The marking happens on the server as a side effect of this GET, so each subscription
        // marks again. The detail screen asks for a new unread count afterwards.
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
        // Unpacks WithdrawParam field by field into query parameters. type is a String here but an
        // int in fetchWithdrawIndex.
        return mApi.requestWithdraw(param.type, param.version, param.amount, param.userInfoHash, param.userId, param.userName);
    }

    public Observable<BaseResponse<WithdrawHistoryResult>> fetchWithdrawHistory() {
        return mApi.fetchWithdrawHistory();
    }

    /**
     * A short URL for a long one; the server keeps one per long URL.
     */
    public Observable<GenShortUrlResponse> genShortUrl(GenShortUrlParam param) {
        return mApi.genShortUrl(param);
    }

    /**
     * A page (from 1) of whom the user follows ("follow") or who follows the user ("fans").
     */
    public Observable<BaseResponse<FollowListResult>> fetchFollowInfo(String userId, int page, String type) {
        return mApi.fetchFollowInfo(userId, page, type);
    }

    public Observable<BaseResponse<FollowResult>> unFollow(String userId) {
        return mApi.unFollow(userId);
    }

    public Observable<BaseResponse<FollowResult>> followUser(String userId, String from) {
        return mApi.followUser(userId, from);
    }

    /**
     * The people near the device's location, in their modules; sex "female" or "male" keeps only
     * those, "" all.
     */
    public Observable<NearbyMutipleResponse> fetchNearbyPersons(String sex) {
        Location location = WebSearchLocateManager.getInst().getLocation();
        // With no known location, both coordinates are null and Retrofit drops lat and lng, so the
        // server gets only sex.
        return mApi.fetchNearbyPersons(sex, location == null ? null : location.getLatitude(),
                location == null ? null : location.getLongitude());
    }

    /**
     * A module's next users (banners for the banner module), by the sex filter when given.
     */
    public Observable<NearbyModuleRefreshResponse> refreshNearbyModuleUsers(String module, String lookSex) {
        Location location = WebSearchLocateManager.getInst().getLocation();
        // Same location handling as fetchNearbyPersons. A null lookSex also leaves sex out of the
        // query.
        return mApi.refreshNearbyModuleUsers(module, lookSex, location == null ? null : location.getLatitude(),
                location == null ? null : location.getLongitude());
    }

    public Observable<BaseResponse> praiseNearbyPerson(String userId) {
        return mApi.praiseNearbyPerson(userId);
    }

    /**
     * Shows (true) or hides the user from the others' nearby lists.
     */
    public Observable<BaseResponse> switchNearbyVisible(boolean visible) {
        // true sends visible=1; false sends visible=0.
        return mApi.switchNearbyVisible(visible ? 1 : 0);
    }

    /**
     * Leaves a greeting for a nearby user; the server takes one a day for each user.
     */
    public Observable<BaseResponse> sendNearbyHi(String userId, String message) {
        return mApi.sendNearbyHi(userId, message);
    }

    public Observable<BaseResponse> reportNearbyPerson(String userId, String reason) {
        return mApi.reportNearbyPerson(userId, reason);
    }

    /**
     * A page (from 1) of the users who praised the user of the id (the signed-in user when null).
     */
    public Observable<BaseResponse<NearbyLikeResult>> fetchNearbyLikers(String userId, int page) {
        // A null userId leaves user_id out of the query altogether.
        return mApi.fetchNearbyLikers(userId, page);
    }

    /**
     * Asks for a sincere match: the server pairs two users who both asked within a minute.
     */
    public Observable<SincereMatchResponse> fetchSincereMatch() {
        return mApi.fetchSincereMatch();
    }

    /**
     * The ad slots' switches of a list ("upgrade_show_list").
     */
    public Observable<RoiControlListResponse> roiControlList(String type) {
        return mApi.roiControlList(type);
    }

    /**
     * The control server's answer for an ad slot: the platforms to try, in order.
     */
    public Observable<BaseResponse<ControlServerData>> fetchControlServerData(int tu, int ftu) {
        return mApi.fetchControlServerData(tu, ftu);
    }

    /**
     * The app's own ad server's ads for a request.
     */
    public Observable<BaseResponse<CommercialAdResult>> fetchCommercialAds(Map<String, String> request) {
        return mApi.fetchCommercialAds(request);
    }

    public Observable<BaseResponse<NewsListResult>> fetchNewsList() {
        return mApi.fetchNewsList();
    }

    /**
     * A call's result when its resultCode is 2000; any other answer is an error.
     */
    private static <T> Observable<T> result(Observable<BaseResponse<T>> call) {
        // The check runs inside map, so the thrown IllegalStateException reaches the subscriber's
        // onError instead of escaping. For example, resultCode 2000 with result null still fails,
        // and any other code fails with the response object in the message.
        return call.map(new Func1<BaseResponse<T>, T>() {
            @Override
            public T call(BaseResponse<T> response) {
                if (response == null || response.resultCode != RESULT_OK || response.result == null) {
                    throw new IllegalStateException("request failed: " + response);
                }
                return response.result;
            }
        });
    }

    /**
     * The signed-in user's hometown tasks.
     */
    public Observable<TaskCenterAllTasksBean> fetchTaskCenterAllTasks() {
        // Unwrapped through result, so subscribers get the bean itself and see every other answer
        // as an error; the other wrappers that call result behave the same way.
        return result(mApi.fetchTaskCenterAllTasks());
    }

    /**
     * Receives the award of a task of this type; the server pays it into the user's coins or cash.
     */
    public Observable<BaseResponse<HometownReceiveRewardBean>> applyHometownAward(String type) {
        // Not passed through result: the caller gets the whole BaseResponse and must check
        // resultCode itself.
        return mApi.applyHometownAward(type);
    }

    public Observable<TaskCenterExtraInfoResult> fetchTaskCenterExtraInfo() {
        return result(mApi.fetchTaskCenterExtraInfo());
    }

    public Observable<TasksBagBarrageResultBean> fetchTasksBagBarrages() {
        return result(mApi.fetchTasksBagBarrages());
    }

    /**
     * Tells the server the user watched this video (the watch tasks count them).
     */
    public Observable<VideoReadResult> reportVideoRead(String tweetId) {
        return result(mApi.reportVideoRead(tweetId));
    }

    public Observable<TweetListResult> fetchVideoTweets() {
        return result(mApi.fetchVideoTweets());
    }

    public Observable<TweetListResult> fetchUserTweets(String userId) {
        return result(mApi.fetchUserTweets(userId));
    }

    /**
     * Publishes a tweet in a circle: type 1 with a picture file, type 2 with a video file and its
     * cover picture (width and height are the picture's or cover's, duration the video's seconds).
     */
    public Observable<TweetModel> publishTweet(String circleId, String content, int type, File file, File cover,
            int width, int height, int duration) {
        // file must not be null, since its name is read for the part; neither part declares a
        // media type.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(null, file));
        // A null cover gives a null part, which Retrofit leaves out of the multipart body, as for
        // picture tweets.
        MultipartBody.Part coverPart = cover == null ? null : MultipartBody.Part.createFormData("cover", cover.getName(),
                RequestBody.create(null, cover));
        return result(mApi.publishTweet(circleId, content, type, width, height, duration, filePart, coverPart));
    }

    public Observable<HometownTweetDetailResult> fetchTweetDetail(String tweetId) {
        return result(mApi.fetchTweetDetail(tweetId));
    }

    /**
     * Likes (1) or unlikes (0) a tweet; answers the like state and count after it.
     */
    public Observable<LikeResult> likeTweet(String tweetId, int liked) {
        return result(mApi.likeTweet(tweetId, liked));
    }

    /**
     * Raw BaseResponse<Object>: the caller reads only the code.
     */
    public Observable<BaseResponse<Object>> deleteTweet(String tweetId) {
        return mApi.deleteTweet(tweetId);
    }

    public Observable<TweetLikesAllResponse> fetchTweetLikesAll(TweetLikesAllParam param) {
        // Takes the param object but sends only its tweetId and likedId, as query parameters.
        return mApi.fetchTweetLikesAll(param.tweetId, param.likedId);
    }

    /**
     * A page (from 0) of a tweet's comments.
     */
    public Observable<TweetCommentResultBean> fetchTweetComments(String tweetId, int page) {
        // Pages count from 0 here, while fetchFollowInfo and fetchNearbyLikers start at 1.
        return result(mApi.fetchTweetComments(tweetId, page));
    }

    /**
     * Comments on a tweet, or replies to one of its comments when commentId is given.
     */
    public Observable<CommentPublishResult> publishTweetComment(String tweetId, String commentId, String content) {
        // A null commentId drops comment_id from the query, which makes this a comment on the
        // tweet itself.
        return result(mApi.publishTweetComment(tweetId, commentId, content));
    }

    public Observable<LikeResult> likeTweetComment(String commentId, int liked) {
        return result(mApi.likeTweetComment(commentId, liked));
    }

    public Observable<TweetCommentDeleteResponse> deleteTweetComment(TweetCommentDeleteParam param) {
        // Only the param's commentId is sent. The answer comes back raw, not through result.
        return mApi.deleteTweetComment(param.commentId);
    }

    /**
     * The messages about the user's tweets, after lastId ("" for all).
     */
    public Observable<HometownTweetMessageResponse> fetchMessageList(String lastId) {
        // Raw response, not passed through result; the caller checks it.
        return mApi.fetchMessageList(lastId);
    }

    public Observable<HometownGroupResponse> fetchHometownGroupList(HometownGroupListParam param) {
        // Only the param's circleId is sent.
        return mApi.fetchHometownGroupList(param.circleId);
    }

    public Observable<HometownGroupBean> joinHometownGroup(String groupId) {
        // Through result, a join answered without a group bean is reported as an error, even with
        // code 2000.
        return result(mApi.joinHometownGroup(groupId));
    }
}
