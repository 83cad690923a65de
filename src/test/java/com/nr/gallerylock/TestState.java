package com.nr.gallerylock;

import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.PreferenceHelper;

import java.lang.reflect.Field;

// The app keeps process-wide state in statics; each test starts from a fresh process's state.
public final class TestState {
    public static void reset() throws Exception {
        Field instance = PreferenceHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppToaster.selectionMode = false;
        AppToaster.searchText = "";
        AppToaster.selectedItems = null;
        AppToaster.hiddenVideosPath = null;
    }
}
