/*
 * Builds share content for several channels and sends it through the matching app or the system
 * SMS screen. Share templates are JSON arrays stored in PrefUtil under per-channel keys. Each call
 * rotates through the array with a persisted index and substitutes the stored invite code. The
 * constructor, weixinInvite and weixinShare serve the two weixin targets. smsShare and shareToQQ
 * go through parseInfo, composeLongUrl and getShortUrl, which shortens the tracking URL, caches it
 * in preferences and then calls back; voipShare reads the stored invite code and, only when it is
 * non-empty, hands it to doShare, which dispatches on a type code.
 */
package com.daltedex.smartdialer.voip;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.shorturl.GenShortUrlParam;
import com.daltedex.smartdialer.retrofit.model.shorturl.GenShortUrlResponse;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.ChannelCodeUtils;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.NetworkLocalImageUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.PhoneNumberUtil;
import com.daltedex.smartdialer.voip.c2c.QQShareManager;
import com.daltedex.smartdialer.voip.c2c.VoipConstant;
import com.daltedex.smartdialer.wechat.WXApiHelpler;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *  一条分享信息，包括标题、链接、描述，以及带不带logo
 */
public class ShareInfo {

    private static final String TAG = ShareInfo.class.getSimpleName();

    /**
     * Target codes for the constructor, which tests only two of them: TYPE_SHARE_WEIXIN picks the
     * weixin rotation keys, with any other value using the timeline keys, and TYPE_SHARE_TIMELINE
     * picks the timeline URL, title and share tag.
     */
    public static final int    TYPE_SHARE_WEIXIN    = 0;
    public static final int    TYPE_SHARE_TIMELINE  = 1;
    public static final int    TYPE_SHARE_SMS       = 2;
    public static final int    TYPE_SHARE_CLIPBOARD = 3;

    /**
     * Type code for doShare that opens the chooser dialog; the doShare codes are a separate set
     * from the TYPE_SHARE_* values.
     */
    public static final int    SHARE_DIALOG         = 3;

    public static final String SHARE_TAG       = "voip_share";

    /**
     * Used by checkInviteCode when no invite code is stored or the stored one is empty.
     */
    private static final String DEFAULT_INVITE_CODE = "0000";

    /**
     * In doShare, WEIXIN_SHARE calls weixinShare (the timeline share) and WEIXIN_INVITE calls
     * weixinInvite.
     */
    public static final int WEIXIN_SHARE  = 1;
    public static final int WEIXIN_INVITE = 2;
    private static boolean mIsCanceling = false;

    private static final String SHARE_INFO_ID        = "id";
    private static final String SHARE_INFO_URL       = "url";
    private static final String SHARE_INFO_CONTENT   = "content";
    private static final String SHARE_INFO_HASPHOTO  = "hasphoto";
    private static final String SHARE_INFO_TITLE     = "title";
    /**
     * Placeholder that checkInviteCode replaces in template url, title and content strings.
     */
    private static final String FLAG_SHARE_INFO_INVITE_CODE = "[invite_code]";

    /*   share to more     */

    public static final int SHARE_COPY = 5;

    public static final int SHARE_QQ = 6;
    public static final int SHARE_QZONE = 7;

    /**
     * SHARE_SMS routes doShare to smsShare; SHARE_COPY has no case in doShare, so it reaches the
     * default branch and does nothing.
     */
    public static final int    SHARE_SMS            = 4;


    /**
     * Filled by the constructor. url, title and bitmap stay null when a JSON template has hasphoto
     * false, and weixinInvite then sends content as plain text instead.
     */
    public String url;
    public String content;
    public boolean hasPhoto;
    public Bitmap bitmap;
    /**
     * Base statistics tags; the share methods append the caller's viewId in parentheses, e.g.
     * template id 7 and viewId main give "wechat_coto_tag_7(main)".
     */
    public String timeline_tag;
    public String wechat_tag;
    public String title;
    public int type;

    /**
     * Two paths. With null or empty shareInfo it uses built-in defaults and always sets hasPhoto.
     * With JSON it picks one template by the same rotation as selectShareContent and fills fields
     * from it. A JSONException is logged and swallowed, leaving whatever fields were already set,
     * so callers always get an object back.
     */
    public ShareInfo(Context context, String shareInfo, int type, String inviteCode){
        if(TextUtils.isEmpty(shareInfo)){
            this.hasPhoto    = true;
            if(type == TYPE_SHARE_TIMELINE){
                // A null inviteCode selects the plain default URL; any non-null value, even an
                // empty one, selects the invite-code variant.
                if(inviteCode == null){
                    this.url = addUrlParam(VoipConstant.getDefaultShareTimelineUrl(), context, "timeline020", "timeline");
                } else {
                    this.url = addUrlParam(VoipConstant.getDefaultShareTimelineUrlWithInviteCode(inviteCode), context, "timeline020", "timeline");
                }
                this.title       = context.getString(R.string.voip_c2c_disconnect_share_timesline_title);
                this.content     = "";
            } else {
                if(inviteCode == null){
                    this.url = addUrlParam(VoipConstant.getDefaultShareUrl(), context, "weixin020", "friends");
                } else {
                    this.url = addUrlParam(VoipConstant.getDefaultShareUrlWithInviteCode(inviteCode), context, "weixin020", "friends");
                }
                this.title       = context.getString(R.string.voip_c2c_disconnect_share_title);
                this.content     = context.getString(R.string.voip_c2c_disconnect_share_content);
            }
            this.bitmap = ShareInfo.getDefaultBitmap(bitmap);
            // Default-path tags carry no template id suffix.
            this.timeline_tag = "timeline_coto_tag";
            this.wechat_tag = "wechat_coto_tag";
        } else {
            try {
                JSONArray shareJSONArray    = new JSONArray(shareInfo);
                int size                    = shareJSONArray.length();
                int index                   = 0;
                String key_max_pieces       = type == TYPE_SHARE_WEIXIN ? "voip_share_max_weixin_pieces" : "voip_share_max_timeline_pieces";
                String key_cur_pieces       = type == TYPE_SHARE_WEIXIN ? "voip_share_cur_weixin_pieces" : "voip_share_cur_timeline_pieces";

                // When the array length differs from the stored length, store the new length and
                // start at a random index in [0, size); otherwise advance the stored index,
                // wrapping at size. Example with 3 templates and stored index 2: 2+1 = 3 equals
                // size, so index 0 is used and saved. An empty array makes getJSONObject throw,
                // which lands in the catch.
                if(size != PrefUtil.getKeyInt(key_max_pieces, 0)){
                    PrefUtil.setKey(key_max_pieces, size);
                    index = (int)(Math.random() * size);
                } else {
                    index = PrefUtil.getKeyInt(key_cur_pieces, 0) + 1;
                    if(index == size){
                        index = 0;
                    }
                }
                // The index is saved before the object is read, so the next call advances past it
                // even if this template fails to parse.
                PrefUtil.setKey(key_cur_pieces, index);
                JSONObject jsonObject = shareJSONArray.getJSONObject(index);
                this.hasPhoto = jsonObject.optBoolean(SHARE_INFO_HASPHOTO);

                if(hasPhoto){
                    // A custom image path in preferences overrides the default icon; it is read
                    // only when the template asks for a photo.
                    String photoPath = PrefUtil.getKeyString("voip_share_photo", "");
                    if(TextUtils.isEmpty(photoPath)){
                        this.bitmap = getDefaultBitmap(bitmap);
                    } else {
                        this.bitmap = NetworkLocalImageUtil.readFile(photoPath);
                    }
                    url = checkInviteCode(jsonObject.optString(SHARE_INFO_URL));
                    // Every type other than TYPE_SHARE_TIMELINE is tagged as "friends".
                    String share = type == TYPE_SHARE_TIMELINE ? "timeline" : "friends";
                    // The template id becomes tempId, e.g. a timeline template with id 7 ends its
                    // url with "&tempId=7&share=timeline".
                    url = addUrlParam(url, context, jsonObject.optString(SHARE_INFO_ID), share);
                    title   = checkInviteCode(jsonObject.optString(SHARE_INFO_TITLE));
                }

                // content and both tags are set for every template, with or without a photo.
                content  = checkInviteCode(jsonObject.optString(SHARE_INFO_CONTENT));
                timeline_tag = String.format("%s_%s", "timeline_coto_tag", jsonObject.optString(SHARE_INFO_ID));
                wechat_tag = String.format("%s_%s", "wechat_coto_tag", jsonObject.optString(SHARE_INFO_ID));
            } catch (JSONException e) {
                TLog.printStackTrace(e);
            }
        }
    }

    /**
     * Appends versionCode, channel, tempId and share, each after '&' whatever url already
     * contains; values are added as given, without URL encoding. composeLongUrl is the variant
     * that checks for '?' and skips empty values.
     */
    public String addUrlParam(String url, Context context, String id, String share){
        StringBuilder sb = new StringBuilder(url);
        sb.append("&versionCode=").append(TPApplication.getCurVersionCode())
          .append("&channel=").append(ChannelCodeUtils.getChannelCode(context))
          .append("&tempId=").append(id)
          .append("&share=").append(share);
        return sb.toString();
    }

    /**
     * Replaces every occurrence of the placeholder with the stored invite code; null, empty or
     * placeholder-free input is returned unchanged. Example: "code [invite_code]" with stored
     * "AB12" gives "code AB12", and with nothing stored gives "code 0000".
     */
    private String checkInviteCode(String shareInfoContent){
        if(!TextUtils.isEmpty(shareInfoContent) && shareInfoContent.contains(FLAG_SHARE_INFO_INVITE_CODE)){
            String inviteCode = PrefUtil.getKeyString("voip_invite_code", DEFAULT_INVITE_CODE);
            if(TextUtils.isEmpty(inviteCode)){
                inviteCode = DEFAULT_INVITE_CODE;
            }
            shareInfoContent = shareInfoContent.replace(FLAG_SHARE_INFO_INVITE_CODE, inviteCode);
        }
        return shareInfoContent;
    }

    /**
     * Decodes the weixin icon from resources. If that runs out of memory, it retries with a
     * different drawable at inSampleSize 4, which decodes at a quarter of the width and height,
     * about one sixteenth of the pixels.
     */
    public static Bitmap getDefaultBitmap(Bitmap bitmap){
        Bitmap bitmapTemp = null;
        try{
            bitmapTemp = BitmapFactory.decodeResource(ModelManager.getContext().getResources(), R.drawable.icon_weixin);
        }catch (OutOfMemoryError err){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            bitmapTemp = BitmapFactory.decodeResource(ModelManager.getContext().getResources(),com.daltedex.battery.R.drawable.icon_dialer, options);
        }
        return bitmapTemp;
    }

    /**
     * Goes through voipShare, so the dialog shows only when an invite code is stored.
     */
    public static void voipShareDialog(Context context, String viewId){
        voipShare(context, viewId, SHARE_DIALOG);
    }

    /**
     * Builds a dialog with two targets; each click dismisses the dialog first and then shares with
     * the clicked view's context. The weixin row calls weixinInvite and the timeline row calls
     * weixinShare. Both labels pair a base string with a reward string and a colour resource
     * through getSpannableForString.
     */
    public static void showDialog(Context context, String entryId, String viewID) {
        Dialog dlg = new Dialog(context, R.style.dlg_standard_theme);
        View view = LayoutInflater.from(context).inflate(R.layout.voip_share, null);
        view.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                ShareInfo.weixinInvite(v.getContext(), viewID, entryId);
            }
        });
        TextView friendLabel = view.findViewById(R.id.weixin_friend);
        friendLabel.setText(VoipConstant.getSpannableForString(context, context.getString(R.string.voip_share_weixin), context.getString(R.string.voip_share_weixin_reward), com.daltedex.battery.R.color.amber_800));
        view.findViewById(R.id.timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                ShareInfo.weixinShare(v.getContext(), viewID, entryId);
            }
        });
        TextView timelineLabel = view.findViewById(R.id.weixin_timeline);
        timelineLabel.setText(VoipConstant.getSpannableForString(context, context.getString(R.string.voip_share_timeline), context.getString(R.string.voip_share_timeline_reward), R.color.voip_color));
        dlg.setContentView(view);
        dlg.show();
    }

    /**
     * Builds a weixin-type ShareInfo from the stored template list. Without a photo, it sends the
     * text content to the component named in the Intent via ACTION_SEND, and
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. With a photo, it shares
     * url, title, content and bitmap through WXApiHelpler with false as the fifth argument, where
     * weixinShare passes true.
     */
    public static void weixinInvite(Context context, String viewId, String entryId){
        ShareInfo shareInfo = new ShareInfo(context, PrefUtil.getKeyString("voip_share_weixin", null), TYPE_SHARE_WEIXIN, entryId);
        if(shareInfo == null)
            return;
        if(!shareInfo.hasPhoto){
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareInfo.content);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            WXApiHelpler api = new WXApiHelpler(context);
            api.shareUrl(shareInfo.url, shareInfo.title, shareInfo.content, shareInfo.bitmap, false, String.format("%s(%s)", shareInfo.wechat_tag, viewId));
            // The bitmap is recycled as soon as shareUrl returns, so shareUrl must be done with it
            // by then; the field is cleared so nothing reuses the recycled bitmap.
            if(shareInfo.bitmap != null && !shareInfo.bitmap.isRecycled())
                shareInfo.bitmap.recycle();
            shareInfo.bitmap = null;
        }
    }

    /**
     * Works like the photo path of weixinInvite but with timeline templates, true as the fifth
     * shareUrl argument and the timeline tag. It has no text-only branch, so a template with
     * hasphoto false passes null url and title.
     */
    public static void weixinShare(Context context, String viewId, String entryId){
        WXApiHelpler api = new WXApiHelpler(context);
        ShareInfo shareInfo = new ShareInfo(context, PrefUtil.getKeyString("voip_share_timeline", null), TYPE_SHARE_TIMELINE, entryId);
        api.shareUrl(shareInfo.url, shareInfo.title, shareInfo.content, shareInfo.bitmap, true, String.format("%s(%s)", shareInfo.timeline_tag, viewId));
    }


    /**
     * 通过请求服务器获取的分享内容信息进行选择分享内容
     * @param shareInfo 页面通过调用服务器获取的内容
     * @param maxPieces 页面所取的key值
     * @param curPieces 页面所取的key值
     * @return 要分享内容的JSONObject对象
     * @throws JSONException 解析异常
     */
    private static JSONObject selectShareContent(JSONArray shareInfo, String maxPieces, String curPieces) throws JSONException {
        // Same rotation as the constructor: a changed array length resets to a random index, and
        // an unchanged one advances and wraps. Example: size 4 and stored index 1 give index 2,
        // which is saved. An empty array throws from getJSONObject.
        int size = shareInfo.length();
        int index = 0;
        if(size != PrefUtil.getKeyInt(maxPieces, 0)){
            PrefUtil.setKey(maxPieces, size);
            index = (int)(Math.random() * size);
        } else {
            index = PrefUtil.getKeyInt(curPieces, 0) + 1;
            if(index == size){
                index = 0;
            }
        }
        PrefUtil.setKey(curPieces, index);
        return shareInfo.getJSONObject(index);
    }

    /**
     * sms 分享
     * @param ctx 上下文环境
     * @param phoneNumber 输入的电话号码
     */
    public static void smsShare(final Context ctx, final String viewId, final String entryId, final String phoneNumber){

        // Defaults are tempId sms020, the fixed landing page, and no title or content; parseInfo
        // may replace them from the stored sms template list. Because mContent can stay null, the
        // callback below falls back to a resource string.
        ShareParams params = new ShareParams
                ("sms020"
                        , "http://share-cdn.example/web/external/dec2/index.html"
                        , null
                        , null
                        , PrefUtil.getKeyString("voip_share_sms", null)
                        , "voip_share_max_sms_pieces"
                        , "voip_share_cur_sms_pieces");
        parseInfo(params);

        // entryId is passed as the invite code, and params.mId becomes tempId.
        String url = composeLongUrl(ctx, params.mUrl, "sms", entryId, params.mId);

        getShortUrl(url, params.mContent, new ShortUrlCallback() {
            @Override
            public void action(String shortUrl, String formatContent) {
                // formatContent is a format string whose first specifier receives the short URL,
                // with Locale.US fixing the formatting locale. No template content, or an empty
                // result, falls back to the resource text built with the short URL.
                String contentTemp = null;
                if(!TextUtils.isEmpty(formatContent))
                    contentTemp = String.format(Locale.US, formatContent, shortUrl);
                if(TextUtils.isEmpty(contentTemp)){
                    contentTemp = ctx.getResources().getString(R.string.voip_c2c_sms_invite_content_text, shortUrl);
                }
                // Only a number that passes isVoipCellPhoneNumber is pre-filled; otherwise the
                // list passed to getSMSIntent is empty.
                ArrayList<String> phoneNumbers = new ArrayList<>();
                if (PhoneNumberUtil.isVoipCellPhoneNumber(phoneNumber)) {
                    phoneNumbers.add(phoneNumber);
                }
                IntentUtil.startIntent(IntentUtil.getSMSIntent(ctx, phoneNumbers, contentTemp), 0);
            }
        });
    }

    /**
     * 生成电话分享列表中分享url
     * @param context 上下文环境
     * @param longUrl url
     * @param param 分享电话的方式
     * @param inviteCode 邀请码
     * @param tempId 分享模板id
     * @return 组装后的url
     */
    public static String composeLongUrl(Context context, String longUrl, String param, String inviteCode, String tempId) {

        // Adds each parameter only when non-empty and tracks whether a '?' was just written, so
        // the first added one needs no '&'. Example: a base without '?', version code 120, empty
        // channel, tempId sms020, param sms and invite code X give
        // base?versionCode=120&tempId=sms020&share=sms&inviteCode=X. A base that already has '?'
        // gets '&' before its first added parameter.
        boolean firstParam = !longUrl.contains("?");
        StringBuilder sb = new StringBuilder();
        sb.append(longUrl);
        if (firstParam) {
            sb.append("?");
        }
        int versionCode = TPApplication.getCurVersionCode();
        // A version code of 0 is treated as unknown and left out.
        String versionName = versionCode == 0 ? null : String.valueOf(versionCode);
        if (!TextUtils.isEmpty(versionName)) {
            if (!firstParam) {
                sb.append("&");
            }
            sb.append("versionCode").append("=").append(versionName);
            firstParam = false;
        }
        String channelCode = ChannelCodeUtils.getChannelCode(context);
        if (!TextUtils.isEmpty(channelCode)) {
            if (!firstParam) {
                sb.append("&");
            }
            sb.append("channel").append("=").append(channelCode);
            firstParam = false;
        }

        if (!TextUtils.isEmpty(tempId)) {
            if (!firstParam) {
                sb.append("&");
            }
            sb.append("tempId").append("=").append(tempId);
            firstParam = false;
        }

        if (!TextUtils.isEmpty(param)) {
            if (!firstParam) {
                sb.append("&");
            }
            sb.append("share").append("=").append(param);
            firstParam = false;
        }

        if(!TextUtils.isEmpty(inviteCode)){
            if (!firstParam) {
                sb.append("&");
            }
            sb.append("inviteCode").append("=").append(inviteCode);
        }

        return sb.toString();
    }

    public static void voipShare(Context context, final String viewId, final int type){
        voipShare(context, viewId ,type , null);
    }

    /**
     * When no invite code is stored, or it is empty, nothing is shared at all.
     */
    public static void voipShare(Context context, final String viewId, final int type, String phoneNumber){
        String entryId = PrefUtil.getKeyString("voip_invite_code", "");
        if(!TextUtils.isEmpty(entryId))
            doShare(context,viewId,type,entryId ,phoneNumber);
    }

    /**
     * SHARE_COPY and any unknown type reach the default branch and do nothing. Note that
     * showDialog takes entryId before viewId, unlike the other targets.
     */
    public static void doShare(Context context, String viewId, int type, String entryId, String phoneNumber){

        switch (type) {
            case WEIXIN_SHARE:
                weixinShare(context,viewId,entryId);
                break;
            case WEIXIN_INVITE:
                weixinInvite(context,viewId,entryId);
                break;
            case SHARE_DIALOG:
                showDialog(context,entryId,viewId);
                break;
            case SHARE_SMS:
                smsShare(context,viewId,entryId,phoneNumber);
                break;
            case SHARE_QQ:
                shareToQQ(context,viewId,entryId,SHARE_QQ);
                break;
            case SHARE_QZONE:
                shareToQQ(context,viewId,entryId,SHARE_QZONE);
                break;
            default:
                break;
        }
    }


    /**
     * Receives the short URL and the content string given to getShortUrl, unchanged; smsShare
     * treats that content as a format string.
     */
    public interface ShortUrlCallback{
        void action(String shortUrl, String content);
    }

    /**
     * Mutable holder: the caller sets per-channel defaults, and parseInfo overwrites id, url,
     * title and content in place. mInfo is the stored JSON array text, and mMaxKey and mCurKey are
     * the preference keys for the rotation.
     */
    public static class ShareParams{

        public String mId;

        public String mUrl;

        public String mTitle;

        public String mContent;

        public String mInfo;

        public String mMaxKey;

        public String mCurKey;

        public ShareParams(String id, String url, String title, String content, String info, String maxKey, String curKey){
            this.mId = id;
            this.mUrl = url;
            this.mTitle = title;
            this.mContent = content;
            this.mInfo = info;
            this.mMaxKey = maxKey;
            this.mCurKey = curKey;
        }
    }

    /**
     * 解析从服务器获取的内容
     * @param params 需要传入的值包括[id, url, title, content, info, maxKey, curKey]
     * @return 经过解析的ShareParams的实例
     */
    public static ShareParams parseInfo(ShareParams params){

        // A null mInfo keeps the defaults. Each template field replaces its default only when
        // non-empty, so a template can override just content and keep the default url. A bad JSON
        // string or an empty array throws before any field is replaced, and the exception is
        // logged, leaving params as given.
        if(params.mInfo != null){
            try{
                JSONArray jsonArray = new JSONArray(params.mInfo);
                JSONObject jsonObj = selectShareContent(jsonArray, params.mMaxKey, params.mCurKey);

                String jsonStr = jsonObj.optString("id");
                if(!TextUtils.isEmpty(jsonStr))
                    params.mId = jsonStr;

                jsonStr = jsonObj.optString("url");
                if(!TextUtils.isEmpty(jsonStr))
                    params.mUrl = jsonStr;

                jsonStr = jsonObj.optString("content");
                if(!TextUtils.isEmpty(jsonStr))
                    params.mContent = jsonStr;

                jsonStr = jsonObj.optString("title");
                if(!TextUtils.isEmpty(jsonStr))
                    params.mTitle = jsonStr;

            }catch (Exception e){
                TLog.printStackTrace(e);
            }

        }

        // Returns the same instance it mutated, so callers may ignore the return value, as
        // smsShare and shareToQQ do.
        return params;
    }

    /**
     * 分享到QQ或QQ空间
     * @param context 上下文环境
     * @param viewId 页面Id
     * @param entryId 邀请码
     * @param type 分享的目的地
     */
    public static void shareToQQ(final Context context, final String viewId, String entryId, final int type) {

        ShareParams params;

        // The two targets differ in tempId, default title, template key and rotation keys; their
        // default content is the same.
        if(SHARE_QQ == type){
            params = new ShareParams
                    ("qq020"
                            , "http://share-cdn.example/web/external/dec2/index.html"
                            , ModelManager.getContext().getString(R.string.voip_c2c_disconnect_share_title)
                            , ModelManager.getContext().getString(R.string.voip_c2c_disconnect_share_content)
                            , PrefUtil.getKeyString("voip_share_qq", null)
                            , "voip_share_max_qq_pieces"
                            , "voip_share_cur_qq_pieces");
        }else {
            params = new ShareParams
                    ("qzone020"
                            , "http://share-cdn.example/web/external/dec2/index.html"
                            , ModelManager.getContext().getString(R.string.voip_c2c_disconnect_share_timesline_title)
                            , ModelManager.getContext().getString(R.string.voip_c2c_disconnect_share_content)
                            , PrefUtil.getKeyString("voip_share_qzone", null)
                            , "voip_share_max_qzone_pieces"
                            , "voip_share_cur_qzone_pieces");
        }

        parseInfo(params);

        // The share param is qq or qzone by type, and entryId goes in as the invite code.
        String url = composeLongUrl(context, params.mUrl, (SHARE_QQ == type)?"qq":"qzone", entryId, params.mId);

        getShortUrl(url, params.mContent, new ShortUrlCallback() {
            @Override
           public void action(String shortUrl, String content) {
                // context is cast to Activity, so this path needs an Activity context.
                QQShareManager qqmanager = new QQShareManager();
                // params.mTitle is read when the callback runs, which after a network request
                // happens later on the main thread.
                qqmanager.registShare(context, params.mTitle, shortUrl, content, "http://share-cdn.example/android/default/voipShare/shareicon_5.jpg");
                if(type == SHARE_QQ)
                    qqmanager.shareByQQ((Activity) context, QQShareManager.TARGET_QQ,false);
                else
                    qqmanager.shareByQQ((Activity) context, QQShareManager.TARGET_QZONE,false);
            }
        });
    }

    /**
     * Returns at once for a null callback. A cached short URL, stored in preferences with the long
     * URL itself as key, goes to the callback synchronously. Otherwise it requests one on the io
     * scheduler and delivers on the main thread; the callback runs only on success, so a failed or
     * errored request produces no share.
     */
    public static void getShortUrl(String longUrl, String contentFormat, ShortUrlCallback callback){
        if(callback == null)
            return;
        String shortUrl = PrefUtil.getKeyString(longUrl, null);
        if(!TextUtils.isEmpty(shortUrl)){
            callback.action(shortUrl, contentFormat);
        }else{

            // With no network, it only shows a toast and still goes on to send the request.
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showMessage(ModelManager.getContext(), R.string.network_not_reachable_message, Toast.LENGTH_LONG);
            }
            Observable.just(longUrl)
                    .subscribeOn(Schedulers.io())
                    .flatMap((String url)-> {
                        GenShortUrlParam param = new GenShortUrlParam();
                        param.longUrl = url;
                        return NetHandler.getInst().genShortUrl(param);
                    } )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GenShortUrlResponse>() {
                        @Override
                        public void onCompleted() { }

                        @Override
                        public void onError(Throwable e) {
                            TLog.printStackTrace(e);
                        }

                        @Override
                        public void onNext(GenShortUrlResponse response) {
                            TLog.i(TAG, "getShortUrl : response=[%s]", response);
                            // A result counts only with RESULT_OK, a non-null result and a
                            // non-empty shortUrl. It is cached before the callback, so the next
                            // share of the same long URL skips the network. Success and failure
                            // are both recorded as statistics.
                            if(response != null && response.resultCode == NetHandler.RESULT_OK && response.result != null && !TextUtils.isEmpty(response.result.shortUrl)){
                                PrefUtil.setKey(longUrl, response.result.shortUrl);
                                callback.action(response.result.shortUrl, contentFormat);
                                StatRecorder.record("path_share_short_url", "short_url_behaviour", "gen_short_url_success");
                            } else {
                                StatRecorder.record("path_share_short_url", "short_url_behaviour", "gen_short_url_fail");
                            }
                        }
                    });

        }
    }

    private static void cancelRequiring(Context context) {
    }
}
