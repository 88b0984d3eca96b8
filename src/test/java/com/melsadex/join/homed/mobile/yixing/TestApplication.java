package com.melsadex.join.homed.mobile.yixing;

import com.melsadex.join.mobile.application.MobileApplication;

/** The app's own Application, started with its server settings pointed at the test backend. */
public class TestApplication extends MobileApplication {
    @Override
    public void onCreate() {
        TestBackend.pointApp(this);
        super.onCreate();
    }
}
