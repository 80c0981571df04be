/*
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView, the view the game engine renders into: here a
 * plain view that fills the activity, as no renderer is part of this project.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
