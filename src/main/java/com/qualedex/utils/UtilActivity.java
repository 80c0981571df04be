/*
 * An abstract Cocos2d-x activity that declares the game's native answer callbacks and posts each
 * answer onto the GL thread instead of calling it directly.
 */
package com.qualedex.utils;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class UtilActivity extends Cocos2dxActivity {

    // The game's native callbacks: type and result codes of an answer, and its text for the
    // on-demand asset answers.
    public static native void nativeResponse(int type, int result);
    public static native void nativeResponseOnDemand(int type, int result, String text);

    // Answers reach the game only on its GL thread.
    public static void sendNativeResponseOnOpenGLThread(final int type, final int result) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(() -> nativeResponse(type, result));
    }

    /**
     * The lambda captures the arguments, so the caller returns before the game sees the answer.
     */
    public static void sendNativeResponseOnDemandOnOpenGLThread(final int type, final int result, final String text) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(() -> nativeResponseOnDemand(type, result, text));
    }
}
