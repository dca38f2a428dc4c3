/*
 * Wraps the follow endpoints of NetHandler in RxJava observables. Every call goes through request,
 * which waits until subscription to check the network and make the HTTP call, then unwraps the
 * BaseResponse and turns a non-OK result code into an error. getFollowInfo maps the page to a list
 * that is never null, and the follow calls reduce the result to its status through followStatus.
 * Nothing is sent until the returned observable is subscribed, and each new subscription sends the
 * request again.
 */
package com.daltedex.smartdialer.voiceavtor.util;

import com.daltedex.andes.model.exception.NetworkUnavailableException;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.voiceavtor.model.FollowListResult;
import com.daltedex.smartdialer.voiceavtor.model.FollowModel;
import com.daltedex.smartdialer.voiceavtor.model.FollowResult;
import com.daltedex.smartdialer.voiceavtor.model.exceptions.RequestLogicException;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * The follow API: a user's follow and fans lists, following and unfollowing someone. Without a
 * network the calls fail with NetworkUnavailableException, a refusal of the server with
 * RequestLogicException carrying its message.
 */
public class VoiceActorNetworkUtil {

    /**
     * @param page from 1, ten rows a page; an empty page is past the end
     * @param type "follow" (whom the peer follows) or "fans" (who follows the peer)
     */
    public static Observable<List<FollowModel>> getFollowInfo(final String peerId, final int page, final String type) {
        // The Func0 is handed to request rather than called here, so the fetch happens only on
        // subscription.
        return request(new Func0<Observable<BaseResponse<FollowListResult>>>() {
            @Override
            public Observable<BaseResponse<FollowListResult>> call() {
                return NetHandler.getInst().fetchFollowInfo(peerId, page, type);
            }
        }).map(new Func1<FollowListResult, List<FollowModel>>() {
            @Override
            public List<FollowModel> call(FollowListResult result) {
                // A missing body or a missing users list becomes an empty list, so subscribers
                // never receive null.
                return result == null || result.users == null ? new ArrayList<FollowModel>() : result.users;
            }
        });
    }

    /**
     * @return how the two now follow each other: 0 once the signed-in user no longer follows the peer
     */
    public static Observable<Integer> unFollow(final String peerId) {
        return followStatus(request(new Func0<Observable<BaseResponse<FollowResult>>>() {
            @Override
            public Observable<BaseResponse<FollowResult>> call() {
                return NetHandler.getInst().unFollow(peerId);
            }
        }));
    }

    /**
     * @param from where the follow is made, e.g. "profile"
     * @return how the two now follow each other: 1, or 2 when the peer follows back
     */
    public static Observable<Integer> followUser(final String peerId, final String from) {
        return followStatus(request(new Func0<Observable<BaseResponse<FollowResult>>>() {
            @Override
            public Observable<BaseResponse<FollowResult>> call() {
                return NetHandler.getInst().followUser(peerId, from);
            }
        }));
    }

    /**
     * Shared by followUser and unFollow; an exception thrown inside map reaches the subscriber as
     * an error rather than escaping.
     */
    private static Observable<Integer> followStatus(Observable<FollowResult> result) {
        return result.map(new Func1<FollowResult, Integer>() {
            @Override
            public Integer call(FollowResult followResult) {
                return followResult.followStatus;
            }
        });
    }

    private static <T> Observable<T> request(final Func0<Observable<BaseResponse<T>>> call) {
        // defer runs the network check at subscription time, not when request is called, so every
        // later subscription or retry checks again.
        return Observable.defer(new Func0<Observable<BaseResponse<T>>>() {
            @Override
            public Observable<BaseResponse<T>> call() {
                // With no network, fail at once with NetworkUnavailableException and never call
                // the endpoint.
                if (!NetworkUtil.isNetworkAvailable()) {
                    return Observable.error(new NetworkUnavailableException());
                }
                return call.call();
            }
        }).flatMap(new Func1<BaseResponse<T>, Observable<T>>() {
            @Override
            public Observable<T> call(BaseResponse<T> response) {
                // Any code other than RESULT_OK becomes a RequestLogicException carrying the
                // server's errorMsg, so subscribers handle refusals through one error path.
                if (response.resultCode != NetHandler.RESULT_OK) {
                    return Observable.error(new RequestLogicException(response.errorMsg));
                }
                // On success only the payload is passed on; the code and the message are dropped.
                return Observable.just(response.result);
            }
        });
    }
}
