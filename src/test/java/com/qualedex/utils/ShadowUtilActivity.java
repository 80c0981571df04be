/*
 * Replaces UtilActivity's static native callbacks with methods that append "type/result" or
 * "type/result/text" to one static list, which tests compare through toString. For example,
 * nativeResponse(6, 602) gives [6/602].
 */
package com.qualedex.utils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

// Stands in for the game's C++: records each answer that reaches the native callbacks.
@Implements(UtilActivity.class)
public class ShadowUtilActivity extends ShadowActivity {
    public static final List<String> answers = new ArrayList<>();

    @Implementation
    protected static void nativeResponse(int type, int result) {
        answers.add(type + "/" + result);
    }

    @Implementation
    protected static void nativeResponseOnDemand(int type, int result, String text) {
        answers.add(type + "/" + result + "/" + text);
    }
}
