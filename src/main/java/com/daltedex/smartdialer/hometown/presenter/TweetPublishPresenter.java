/*
 * Builds one publishTweet request per post and runs it through publish. The image path measures
 * the picture; the video path measures the cover, reads the video's length and sends both files.
 * publish subscribes on an io thread and reports on the main thread. Success shows a toast, tells
 * TweetManager's listeners and then the view; failure shows a toast and the fail view. unSubscribe
 * cancels any upload in flight.
 */
package com.daltedex.smartdialer.hometown.presenter;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.daltedex.andes.photopickernew.data.MediaParam;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.contract.TweetPublishContract;
import com.daltedex.smartdialer.hometown.handler.TweetManager;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Publishes the editor's tweet: uploads its picture, or its video with the cover picture, with
 * the text; a published tweet is announced through TweetManager.
 */
public class TweetPublishPresenter implements TweetPublishContract.ITweetPublishPresenter {
    private static final String TAG = "TweetPublishPresenter";
    /**
     * Media type codes sent with the tweet.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private final TweetPublishContract.ITweetPublishView mView;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public TweetPublishPresenter(TweetPublishContract.ITweetPublishView view) {
        mView = view;
    }

    @Override
    public void publishImageTweet(String circleId, String text, String imagePath) {
        // Measuring runs on the calling thread before the request is built.
        BitmapFactory.Options size = bounds(imagePath);
        // An image tweet sends no cover file and a duration of 0.
        publish(NetHandler.getInst().publishTweet(circleId, text.trim(), TYPE_IMAGE, new File(imagePath), null,
                size.outWidth, size.outHeight, 0));
    }

    @Override
    public void publishVideoTweet(String circleId, String text, MediaParam mediaParam) {
        BitmapFactory.Options size = bounds(mediaParam.fileDefaultPic);
        publish(NetHandler.getInst().publishTweet(circleId, text.trim(), TYPE_VIDEO, new File(mediaParam.filePath),
                new File(mediaParam.fileDefaultPic), size.outWidth, size.outHeight, durationSeconds(mediaParam.filePath)));
    }

    /**
     * The picture's size (its header only is read).
     */
    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // A missing or unreadable file is only logged and the options are still returned, so
            // publishing goes on with whatever size they hold.
            TLog.e(TAG, "size of %s: %s", path, e);
        }
        return options;
    }

    private static int durationSeconds(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Metadata gives milliseconds as text, and the division truncates, so 75900 becomes
            // 75; missing metadata gives 0.
            return millis == null ? 0 : (int) (Long.parseLong(millis) / 1000);
        } catch (RuntimeException e) {
            TLog.printStackTrace(e);
            return 0;
        } finally {
            try {
                // release is always attempted, and its own failure is swallowed so it cannot
                // replace the returned value.
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    private void publish(Observable<TweetModel> request) {
        mSubscriptions.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TweetModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "publish failed: %s", e);
                        ToastUtil.showMessage(TPApplication.getAppContext(), "发布失败，请重试");
                        // -1 goes to the view as the failure code.
                        mView.showPublishTweetFailView(-1);
                    }

                    @Override
                    public void onNext(TweetModel tweetModel) {
                        TLog.i(TAG, "published %s", tweetModel);
                        ToastUtil.showMessage(TPApplication.getAppContext(), "发布成功");
                        // Listeners hear of the new tweet before the view's success callback runs.
                        TweetManager.getInstance().notifyNewTweetPublish();
                        mView.showPublishTweetSuccessView();
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        // clear leaves the composite usable, so the presenter can publish again afterward.
        mSubscriptions.clear();
    }
}
