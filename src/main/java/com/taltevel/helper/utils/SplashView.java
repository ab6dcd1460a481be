/*
 * Adds nothing to View; its type alone marks the splash, which LauncherTest checks.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.view.View;

/**
 * 闪屏视图，启动页把闪屏图片设为它的背景
 */
public class SplashView extends View {

    public SplashView(Context context) {
        super(context);
    }
}
