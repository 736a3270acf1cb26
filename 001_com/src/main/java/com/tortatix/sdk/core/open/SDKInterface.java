/*
 * Callback contracts on the game's side. SDKBase stores one of each and forwards every adapter
 * result to it.
 */
package com.tortatix.sdk.core.open;

/**
 * The callbacks through which the channel SDK reports back to the game.
 */
public interface SDKInterface {

    interface InitCallBack {
        void initSucceed(String extraJson);

        void initFailed(String reason);
    }

    interface LoginCallBack {
        void succeed(String userId, String token, String channelName, String extraJson);

        void failed(String msg);

        void cancelled();
    }

    interface LogoutCallBack {
        void succeed();

        void failed(String msg);
    }

    interface PayCallBack {
        void succeed(String gameOrderId, String extraJson);

        void failed(String gameOrderId, String msg);

        void cancelled(String gameOrderId, String msg);

        void ordered(String gameOrderId, String msg);
    }

    /**
     * SDKBase.onKeyDown uses onGameHasExitView on Back when no channel exit screen exists.
     */
    interface ExitCallBack {
        void onGameHasExitView();

        void onChannelHasExitView();
    }

    /**
     * Lets SDKBase signal that a lifecycle hook or a role submission has finished.
     */
    interface CompleteCallBack {
        void onComplete();
    }
}
