/*
 * Pairs the view with its presenter: the success of uploadBannedId comes back through
 * onUploadBannedIdResult, and the list from getBannedId through onGetBannedId.
 */
package com.daltedex.smartdialer.contract;

import java.util.List;

/**
 * The message-reminder page and its presenter for the ids the user blocks messages from.
 */
public interface IUserBannedContract {

    interface IUserBannedView {
        void onUploadBannedIdResult(boolean result);

        void onGetBannedId(List<String> list);
    }

    interface IUserBannedPresenter {
        void uploadBannedId(String id, int banned);

        void getBannedId();

        void unSubscribe();
    }
}
