/*
 * Static helpers around the chat module. Opening a chat builds a peer from the user id and starts
 * the chat panel with the given entry source. Meta info is merged into the record that
 * UserMetaInfoManager holds, and a record is created when none exists. The source goes into a
 * private shared-preferences file keyed by user id.
 */
package com.daltedex.smartdialer.voiceavtor.util;

import android.content.Context;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.actionmanager.engine.PeerInfo;
import com.daltedex.andes.chat.module.ChatEntryParam;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.smartdialer.TPApplication;

/**
 * The nearby and sincere screens' way into the chat module: opens a chat with a user, and keeps what
 * the chat shows of a user (its meta info) and where the user was met (its source).
 */
public class ChatUtil {

    /**
     * from is passed unchanged into the entry parameters.
     */
    public static void enterChatPanel(String userId, int from) {
        com.daltedex.andes.chat.ChatUtil.startChatPanel(ChatEntryParam.newInstance(PeerInfo.generatePeerInfo(userId), from));
    }

    /**
     * Keeps a user's meta info; a value given as null keeps the one already kept.
     */
    public static void saveUserMetaInfo(String userId, String gender, String avatar, String remark, String nickName) {
        UserMetaInfo info = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId);
        // There is no record yet, so start a fresh one that carries only the id; the save below
        // then creates it.
        if (info == null) {
            info = new UserMetaInfo();
            info.userId = userId;
        }
        if (gender != null) {
            info.userGender = gender;
        }
        if (avatar != null) {
            info.userAvatarPath = avatar;
        }
        if (nickName != null) {
            info.userNickname = nickName;
        }
        // Saves the merged record back, whether it was found or newly made.
        UserMetaInfoManager.getInst().saveUserMetaInfo(info);
    }

    /**
     * Keeps where the user was met (5: the nearby people).
     */
    public static void saveUserSource(String userId, int source) {
        // apply writes asynchronously; a later call for the same user overwrites the earlier
        // source.
        TPApplication.getAppContext().getSharedPreferences("chat_user_source", Context.MODE_PRIVATE)
                .edit().putInt(userId, source).apply();
    }
}
