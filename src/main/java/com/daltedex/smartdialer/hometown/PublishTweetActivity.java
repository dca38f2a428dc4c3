/*
 * Editor screen where the user writes text for a single picture or short video and publishes it to
 * a circle. Callers pass either an image path or a MediaParam; parseIntent turns both into
 * mMediaParam, and loadImageOrVideo and showImageView keep the thumbnail, delete and add controls
 * in step with it. The publish button is enabled only when the text has non-blank content and
 * mMediaParam has a file path. A publish tap hands text and media to the presenter, whose success
 * or failure callback closes the spinner. New media comes from a bottom sheet, a permission
 * request and an activity started with request code 233; its result replaces mMediaParam.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.newchat.imgmsg.compress.event.MainAppTransision;
import com.daltedex.andes.photopickernew.data.MediaParam;
import com.daltedex.andes.photopickernew.ui.PhotoPickerInUIActivity;
import com.daltedex.andes.utils.TextUtils;
import com.daltedex.andes.videorecord.RecordActivity;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.permission.checker.PermissionListener;
import com.daltedex.permission.checker.PermissionUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.hometown.contract.TweetPublishContract;
import com.daltedex.smartdialer.hometown.fragments.SheetDialogFragment;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.interfaces.ISheetItemClickListener;
import com.daltedex.smartdialer.hometown.module.SheetItem;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.hometown.presenter.TweetPublishPresenter;
import com.daltedex.smartdialer.hometown.utils.AppSelectImageMethodInterface;
import com.daltedex.smartdialer.hometown.views.RoundCornerImageView;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.FastClickUtils;
import com.daltedex.smartdialer.voiceavtor.entrance.index.VideoPlayerActivity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class PublishTweetActivity extends TPBaseAppCompatActivity implements View.OnClickListener, TweetPublishContract.ITweetPublishView, ISheetItemClickListener{
    private static final String TAG = "PublishTweetActivity";
    /**
     * Intent extra keys shared by start, startForResult and parseIntent; EXTRA_VIDEO_PARAM takes
     * precedence over EXTRA_IMAGE_PATH when both are present.
     */
    private static final String EXTRA_CIRCLE_ID = "extra_circle_id";
    private static final String EXTRA_IMAGE_PATH = "extra_image_path";
    private static final String EXTRA_VIDEO_PARAM = "extra_video_param";
    /**
     * Compared against MediaParam.filesType; a value matching neither constant leaves every branch
     * that tests it doing nothing.
     */
    public static final int FILE_TYPE_IMAGE = 0;
    public static final int FILE_TYPE_VIDEO = 1;
    private RoundCornerImageView mImageView ;
    private EditText mEditText ;
    private String mCircleId ;
    private TweetPublishContract.ITweetPublishPresenter mTweetPublishPresenter ;
    private View btnSubmit ;
    private View mImageAddView ;
    private View mImageDeleteView ;
    private View mVideoHintView;
    private KProgressHUD mSavingDialog;

    /**
     * The media being edited and published. Deleting it clears only filePath and keeps filesType,
     * so a deleted video is still treated as a video by the publish and preview branches.
     */
    private MediaParam mMediaParam;

    /**
     * Contexts other than an Activity (a service too) get FLAG_ACTIVITY_NEW_TASK, since Android
     * rejects starting an activity from such a context without it.
     */
    public static void start(Context context, String circleId, String imagePath) {
        Intent intent = new Intent(context, PublishTweetActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        context.startActivity(intent);
    }

    /**
     * The caller's onActivityResult receives request code 10001 when this screen closes.
     */
    public static void startForResult(Activity context, String circleId, MediaParam param) {
        Intent intent = new Intent(context, PublishTweetActivity.class);
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        intent.putExtra(EXTRA_VIDEO_PARAM, param);
        context.startActivityForResult(intent, 10001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zenvafen.matrix_battery.R.layout.activity_publish_tweet);
        parseIntent(getIntent());
        initView();
        // Created after initView, so the presenter exists before any click can reach publishTweet
        // or publishShortVideo; it is given this view so its results arrive through
        // showPublishTweetSuccessView and showPublishTweetFailView.
        mTweetPublishPresenter = new TweetPublishPresenter(this);

        StatRecorder.record("path_hometown", "tweet_edit_page", "show");
    }

    /**
     * mMediaParam comes from EXTRA_VIDEO_PARAM, else it is the picture of EXTRA_IMAGE_PATH (none
     * when that is missing too), so later code can dereference it.
     */
    private void parseIntent(Intent intent) {
        mCircleId = intent.getStringExtra(EXTRA_CIRCLE_ID);
        mMediaParam = intent.getParcelableExtra(EXTRA_VIDEO_PARAM);
        if (mMediaParam == null) {
            mMediaParam = new MediaParam(FILE_TYPE_IMAGE, intent.getStringExtra(EXTRA_IMAGE_PATH), null);
        }
        TLog.i(TAG, "parseIntent mCircleId=[%s],mMediaParam=[%s]", mCircleId, mMediaParam);
    }

    private void initView() {
        View backView = findViewById(com.zenvafen.matrix_battery.R.id.btn_back);
        btnSubmit = findViewById(com.zenvafen.matrix_battery.R.id.btn_publish);
        mImageView = (RoundCornerImageView) findViewById(com.zenvafen.matrix_battery.R.id.img_tweet);
        mEditText = (EditText) findViewById(com.zenvafen.matrix_battery.R.id.et_content);
        mImageDeleteView = findViewById(com.zenvafen.matrix_battery.R.id.btn_delete_img);
        mImageAddView = findViewById(com.zenvafen.matrix_battery.R.id.btn_add_img);
        backView.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mImageAddView.setOnClickListener(this);
        mImageDeleteView.setOnClickListener(this);
        mEditText.addTextChangedListener(mTextWatcher);

        mVideoHintView = findViewById(com.zenvafen.matrix_battery.R.id.publish_tweet_video_hint);

        loadImageOrVideo(mMediaParam);
    }

    /**
     * Images show filePath itself, while videos show their cover fileDefaultPic plus the video
     * hint. In both cases the visibility of the thumbnail, delete and add controls follows
     * filePath rather than the cover, so a video with an empty filePath is hidden even if it has a
     * cover.
     */
    private void loadImageOrVideo(MediaParam param) {
        if (param.filesType == FILE_TYPE_IMAGE) {
            mImageView.setImage(param.filePath);
            mVideoHintView.setVisibility(View.GONE);
        } else if (param.filesType == FILE_TYPE_VIDEO) {
            mVideoHintView.setVisibility(View.VISIBLE);
            mImageView.setImage(param.fileDefaultPic);
        }
        showImageView(param.filePath);
    }

    /**
     * Only afterTextChanged acts, re-evaluating the publish button after every edit.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            TLog.i(TAG, "afterTextChanged s=[%s]", s);
            doChangePublishStatus();
        }
    };

    private void doChangePublishStatus(){
        String content = mEditText.getText().toString();
        btnSubmit.setEnabled(isSubmitEnable(content));
    }

    /**
     * Requires non-blank text and a media path. For example, "   " trims to empty and returns
     * false, "hi" with filePath "" returns false, and "hi" with a path returns true. Until the
     * first edit or media result, the button keeps the enabled state the layout gives it.
     */
    private boolean isSubmitEnable(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (TextUtils.isEmpty(text.trim())) {
            return false;
        }

        return !TextUtils.isEmpty(mMediaParam.filePath);
    }

    /**
     * The fast-double-click guard drops a repeated tap, so a second spinner and a duplicate
     * request are not created. Only the file path is sent for images.
     */
    private void publishTweet() {
        if (FastClickUtils.getInstance().isFastDoubleClick()) {
            return;
        }
        showProgressDialog();
        mTweetPublishPresenter.publishImageTweet(mCircleId, mEditText.getText().toString(), mMediaParam.filePath);
        StatRecorder.record("path_hometown", "tweet_edit_page", "click");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zenvafen.matrix_battery.R.id.btn_back:
                finish();
                break;
            case com.zenvafen.matrix_battery.R.id.btn_publish:
                // The kind of media decides which presenter call is made; the text and circle id
                // are passed the same way in both.
                if (mMediaParam.filesType == FILE_TYPE_IMAGE) {
                    publishTweet();
                } else if (mMediaParam.filesType == FILE_TYPE_VIDEO){
                    publishShortVideo();
                }
                break;
            case com.zenvafen.matrix_battery.R.id.img_tweet:
                showImagePreView();
                break;
            case com.zenvafen.matrix_battery.R.id.btn_delete_img:
                doDeleteImage();
                break;
            case com.zenvafen.matrix_battery.R.id.btn_add_img:
                showImagePopWindow();
                break;
        }
    }

    private void showImagePreView(){
        // The preview and the video player below are both told that the editor opened them.
        if (mMediaParam.filesType == FILE_TYPE_IMAGE) {
            HometownTweetManager.getInst().doPreviewImage(this, mMediaParam.filePath, SourceType.TWEET_EDIT);
        } else if (mMediaParam.filesType == FILE_TYPE_VIDEO){
            Glide.with(this)
                    .load(mMediaParam.fileDefaultPic)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            VideoPlayerActivity.start(PublishTweetActivity.this, mMediaParam.filePath, SourceType.TWEET_EDIT, mMediaParam.fileDefaultPic);
                        }
                    });
        }
    }

    /**
     * The item ids 1 (pick from album) and 2 (shoot a photo or short video) must match the ids
     * tested in onSheetItemClick; this activity receives the choice as the sheet's listener.
     */
    private void showImagePopWindow(){
        ArrayList<SheetItem> list = new ArrayList<SheetItem>();
        list.add(new SheetItem(1,"从相册中选择"));
        list.add(new SheetItem(2,"拍摄","照片或小视频"));
        SheetDialogFragment sheetDialogFragment = SheetDialogFragment.newInstance(list);
        sheetDialogFragment.setSheetItemClickListener(this);
        sheetDialogFragment.show(getSupportFragmentManager(),"sheet");
    }

    /**
     * With filePath emptied, showImageView shows the add button again, and doChangePublishStatus
     * disables publishing because isSubmitEnable needs a path.
     */
    private void doDeleteImage(){
        mMediaParam.filePath = "";
        showImageView(mMediaParam.filePath);
        doChangePublishStatus();
    }

    /**
     * An empty path switches back to the add button and also hides the video hint. A non-empty
     * path leaves the hint as loadImageOrVideo set it.
     */
    private void showImageView(String filePath){
        if (TextUtils.isEmpty(filePath)) {
            mImageView.setVisibility(View.GONE);
            mImageDeleteView.setVisibility(View.GONE);
            mImageAddView.setVisibility(View.VISIBLE);
            mVideoHintView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mImageDeleteView.setVisibility(View.VISIBLE);
            mImageAddView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.gc();
        if (resultCode == RESULT_OK) {
            // Code 233 is used by both the photo picker and the recorder, and both are read
            // through the "SELECTED_PHOTOS" list. Only the first entry is used, so its filesType
            // decides whether the draft becomes an image or a video.
            if (requestCode == 233 && data != null) {
                ArrayList<MediaParam> selectList = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                if (selectList != null && selectList.size() > 0) {
                    MediaParam mediaParam = selectList.get(0);
                    TLog.i(TAG, "image selected mediaItem=[%s]", mediaParam);
                    this.mMediaParam = mediaParam;
                    loadImageOrVideo(this.mMediaParam);
                }
                // Runs even when the list is empty, so the button state is refreshed against the
                // unchanged media.
                doChangePublishStatus();
            }
        }
    }

    @Override
    public void onSheetItemClick(SheetItem sheetItem) {
        if (sheetItem.id == 1){
            // A storage denial closes the whole editor, so typed text is lost, and then shows a
            // toast.
            PermissionUtil.requestPermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PermissionListener() {
                @Override
                public void onPermissionGranted(String permission) {
                    // The image-selection interface is installed on MainAppTransision before the
                    // picker is launched.
                    MainAppTransision.getInst().setMainAppMethodInterface(new AppSelectImageMethodInterface());
                    startActivityForResult(PhotoPickerInUIActivity.getStartIntent(ContactManager.getInst().getHostUserId(), 1), 233);
                }

                @Override
                public void onPermissionDenied(String permission) {
                    finish();
                    ToastUtil.showMessage(TPApplication.getAppContext(), "没有读取权限！");
                }

                @Override
                public void onRequestComplete(List<String> permissionsRequest, List<String> permissionsDeclined) {

                }
            });

        } else if (sheetItem.id == 2){
            PermissionUtil.requestPermission(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new PermissionListener() {
                @Override
                public void onPermissionGranted(String permission) {
                    TLog.i(TAG, permission + " : granted.");
                }

                @Override
                public void onRequestComplete(List<String> permissionsRequest, List<String> permissionsDeclined) {
                    // Opens the recorder with request code 233 when permissionsRequest holds at
                    // least two entries, otherwise shows a toast asking for permissions.
                    // permissionsDeclined is not read here.
                    if (permissionsRequest != null && permissionsRequest.size() >= 2) {
                        Intent intent = new Intent(PublishTweetActivity.this, RecordActivity.class);
                        startActivityForResult(intent, 233);
                    } else {
                        ToastUtil.showMessage(TPApplication.getAppContext(), "请授予相应权限");
                    }
                }

                @Override
                public void onPermissionDenied(String permission) {

                }

            });
        }
    }

    /**
     * Each call builds a new, non-cancellable HUD and overwrites mSavingDialog, so the user waits
     * for the presenter callback; hideProgressDialog dismisses only the most recent one.
     */
    private void showProgressDialog() {
        mSavingDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在发布, 请稍后")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        mSavingDialog.show();
    }

    private void hideProgressDialog() {
        if (mSavingDialog != null) {
            mSavingDialog.dismiss();
        }
    }

    /**
     * Unlike the image path, the whole MediaParam, including the cover, goes to the presenter. The
     * same double-click guard applies.
     */
    private void publishShortVideo(){
        if (FastClickUtils.getInstance().isFastDoubleClick()) {
            return;
        }
        showProgressDialog();
        mTweetPublishPresenter.publishVideoTweet(mCircleId, mEditText.getText().toString(), mMediaParam);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before onCreate assigned the presenter. unSubscribe
        // lets it drop work that would otherwise call back into a finished screen.
        if (mTweetPublishPresenter != null) {
            mTweetPublishPresenter.unSubscribe();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void showPublishTweetSuccessView() {
        hideProgressDialog();
        finish();
    }

    /**
     * On failure the editor stays open with text and media intact, so the user can tap publish
     * again. resultCode is not used.
     */
    @Override
    public void showPublishTweetFailView(int resultCode) {
        hideProgressDialog();
    }

}
