/*
 * Robolectric shadows that let tabbed activities run as they would on a device. The two empty tab
 * shadows replace Robolectric's defaults so the framework's TabHost code runs, and NoSdkSandbox
 * answers the sandbox check made during launch. EmbeddedActivity records which tab child started
 * each intent; deliver later takes that entry out to route the result. So deliver must get the
 * very Intent instance that was started.
 */
package com.jalvavex.JalvaVex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's ShadowTabHost only records tabs; these let the real TabHost and
 * LocalActivityManager run LHTabHost's tabs.
 */
public final class TabHostShadows {
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /** SDK 35's performLaunchActivity asks this with a null system context under Robolectric. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Always false, so every launch takes the ordinary activity path.
            return false;
        }
    }

    /**
     * Robolectric answers getParent() from its own field; an activity inside a tab has the real one.
     * Android hands the result of a start made from a tab to the host tagged with the tab's id
     * (see deliver), which a plain host activity drops.
     */
    @Implements(Activity.class)
    public static class EmbeddedActivity extends ShadowActivity {
        /**
         * Static, so entries are shared by all activities in the JVM and stay until deliver
         * removes them. Intent keeps Object equality, so two equal-looking intents are separate
         * keys.
         */
        static final Map<Intent, String> startedFromChild = new HashMap<>();
        @RealObject private Activity real;

        @Implementation
        protected void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
            startedFromChild.put(intent, ReflectionHelpers.getField(child, "mEmbeddedID"));
            real.startActivityForResult(intent, requestCode, options);
        }

        /** Gives the host the result of a start it recorded, as Android does. */
        static void deliver(Activity host, IntentForResult started, int resultCode, Intent data) {
            // An intent not recorded here gives a null id, and Android then hands the result to
            // the host itself.
            shadowOf(host).internalCallDispatchActivityResult(startedFromChild.remove(started.intent),
                    started.requestCode, resultCode, data);
        }

        @Implementation
        @Override
        protected Activity getParent() {
            Activity parent = super.getParent();
            // Falls back to the mParent field that Activity.attach sets for an embedded child.
            return parent != null ? parent : ReflectionHelpers.<Activity>getField(real, "mParent");
        }
    }
}
