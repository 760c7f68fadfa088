/*
 * Registers FilterService with the system service manager and hooks SystemUI so that the screen
 * filter and its status bar strap are created there. Preferences are loaded in initZygote into a
 * static field that log() and the FilterService constructor both read, so initZygote must run
 * before either. The service is registered after ActivityManagerService.main before Lollipop, and
 * after setSystemProcess from Lollipop on. In SystemUI, makeStatusBarView is hooked to prepare the
 * filter early, and each status bar layout that is found is hooked to add a FilterSystemUIView
 * strap tagged with that layout's type.
 */
package com.syvoria.screenfilter;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.LPServiceManagerProxy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.syvoria.screenfilter.view.FilterSystemUIView;
import com.syvoria.screenfilter.view.FilterView;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Method;

/**
 * Main entry point for the filter, this will keep persistent as part of the SystemServer
 */
public class FilterXposed implements IXposedHookInitPackageResources,
                                     IXposedHookLoadPackage,
                                     IXposedHookZygoteInit {

    /**
     * Set in the zygote and read by log() and by each FilterService built in AMServiceHook.
     */
    private static XSharedPreferences   prefs;

    @Override
    public void initZygote( StartupParam startupParam ) throws Throwable {
        prefs = new XSharedPreferences( Common.PACKAGE_NAME, Common.PREFERENCE_FILE );
        // Before SDK 21, hook ActivityManagerService's main() method to register the filter service.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            // A null class loader makes findClass search the boot class path.
            Class< ? > service = XposedHelpers.findClass( "com.android.server.am.ActivityManagerService", null );
            XposedBridge.hookAllMethods( service, "main", new AMServiceHook() );
            // This hook only logs, marking when the home activity is started.
            XposedBridge.hookAllMethods( service, "startHomeActivityLocked", new XC_MethodHook() {
                @Override
                protected void afterHookedMethod( MethodHookParam param ) throws Throwable {
                    log( "com.android.server.am.ActivityManagerService.startHomeActivityLocked()", false );
                }
            });
        }
    }
    
    @Override
    public void handleInitPackageResources( XC_InitPackageResources.InitPackageResourcesParam resparam ) throws Throwable {
        if ( resparam.packageName.equals( "com.android.systemui" ) ) {
            // Try to hook onto the status bar to inject our filter preference strap.
            int statusBarResId = resparam.res.getIdentifier( "status_bar_expanded", "layout", "com.android.systemui" );
            // getIdentifier returns 0 when the layout does not exist; only the phone layout's
            // absence is logged, because the other layouts are optional.
            if ( statusBarResId == 0 ) {
                log( "com.android.systemui:layout_inflated:status_bar_expanded NotFound!", false );
            } else {
                // Each layout that is found gets its own hook holding its type constant, which is
                // passed on to the strap.
                resparam.res.hookLayout( statusBarResId, new StatusBarLayoutHook( PHONE ) );
            }
            // Try to find the layout used in tablets.
            statusBarResId = resparam.res.getIdentifier( "system_bar_notification_panel", "layout", "com.android.systemui" );
            if ( statusBarResId != 0 ) {
                log( "com.android.systemui:layout_inflated:system_bar_notification_panel Found!", false );
                resparam.res.hookLayout( statusBarResId, new StatusBarLayoutHook( TABLET ) );
            }
            // Try to find the Sony layout.
            statusBarResId = resparam.res.getIdentifier( "somc_tabs_status_bar_expanded", "layout", "com.android.systemui" );
            if ( statusBarResId != 0 ) {
                log( "com.android.systemui:layout_inflated:somc_tabs_status_bar_expanded Found!", false );
                resparam.res.hookLayout( statusBarResId, new StatusBarLayoutHook( SONY ) );
            }
            // Try to find the Gemini layout.
            statusBarResId = resparam.res.getIdentifier( "gemini_status_bar_expanded", "layout", "com.android.systemui" );
            if ( statusBarResId != 0 ) {
                log( "com.android.systemui:layout_inflated:gemini_status_bar_expanded Found!", false );
                resparam.res.hookLayout( statusBarResId, new StatusBarLayoutHook( GEMINI ) );
            }
        }
    }
    
    @Override
    public void handleLoadPackage( XC_LoadPackage.LoadPackageParam lpparam ) throws Throwable {
        // The android package is the system server; hooking setSystemProcess registers the service
        // once the activity manager has started.
        if ( lpparam.packageName.equals( "android" ) ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                // Starting from Lollipop, inject our service just after the AM service is ready.
                XposedHelpers.findAndHookMethod(
                        "com.android.server.am.ActivityManagerService",
                        lpparam.classLoader,
                        "setSystemProcess",
                        new AMServiceHook()
                );
            }
        }
        if ( lpparam.packageName.equals( "com.android.systemui" ) ) {
            // Try to hook onto TabletStatusBar.makeStatusBarView()
            // Try to hook onto PhoneStatusBar.makeStatusBarView()
            try {
                // findAndHookMethod throws when the class or method is missing, so the tablet hook
                // is attempted and any failure ignored.
                XposedHelpers.findAndHookMethod( "com.android.systemui.statusbar.tablet.TabletStatusBar",
                                                 lpparam.classLoader,
                                                 "makeStatusBarView",
                                                 new MakeStatusBarViewHook()
                );
            } catch ( Throwable t ) {
                // No-op; no tablet status bar on this device
            }
            // Not wrapped like the tablet hook, so a failure to find
            // PhoneStatusBar.makeStatusBarView propagates out of handleLoadPackage.
            XposedHelpers.findAndHookMethod( "com.android.systemui.statusbar.phone.PhoneStatusBar",
                                             lpparam.classLoader,
                                             "makeStatusBarView",
                                             new MakeStatusBarViewHook()
            );
        }
    }
    
    /**
     * Forced messages ignore the debug log preference, which defaults to true; prefs must already
     * be set by initZygote.
     */
    private static void log( String msg, boolean forced ) {
        if ( forced || prefs.getBoolean( Common.SETTING_DEBUG_LOG, Common.DEFAULT_DEBUG_LOG ) ) {
            XposedBridge.log("Screen Filter: " + msg);
        }
    }

    private static class AMServiceHook extends XC_MethodHook {
        @Override
        protected void afterHookedMethod( MethodHookParam param ) throws Throwable {
            // Inject the actual filter service
            log( "registering service on SDK " + Build.VERSION.SDK_INT + "...", false );
            // The service reads the preferences only in its constructor; later changes reach it
            // through its binder calls.
            FilterService service = new FilterService( prefs );
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                // From Lollipop on, the service manager binder comes from
                // BinderInternal.getContextObject and is wrapped in LPServiceManagerProxy to add
                // the service.
                Class< ? > bi = Class.forName( "com.android.internal.os.BinderInternal" );
                Method m = bi.getDeclaredMethod( "getContextObject" );
                IBinder context = ( IBinder ) m.invoke( null );
                new LPServiceManagerProxy( context ).addService( Common.SERVICE_NAME, service, true );
            } else {
                Class< ? > sm = Class.forName( "android.os.ServiceManager" );
                // Jelly Bean and later use the three-argument addService with its boolean set to
                // true; earlier releases use the two-argument form.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                    Method m = sm.getDeclaredMethod( "addService", String.class, IBinder.class, boolean.class );
                    m.invoke( null, Common.SERVICE_NAME, service, true );
                } else {
                    Method m = sm.getDeclaredMethod( "addService", String.class, IBinder.class );
                    m.invoke( null, Common.SERVICE_NAME, service );
                }
            }
            // Forced so that a successful registration is logged even with debug logging off.
            log( "service successfully registered (" + Common.VERSION_NAME + ")", true );
        }
    }
    
    private static class MakeStatusBarViewHook extends XC_MethodHook {
        @Override
        protected void beforeHookedMethod( MethodHookParam param ) throws Throwable {
            // Initial preparation. When the SystemUI status bar view is created, prepare and
            // show the filter, so that it is enabled even before the activity is opened.
            log( param.thisObject.getClass().getName() + ".makeStatusBarView()", false );
            // mContext is read by reflection from the status bar object; this runs before the
            // hooked method, so the filter exists before the status bar view is built.
            Context context = ( Context ) XposedHelpers.getObjectField( param.thisObject, "mContext" );
            FilterView.prepareFilter( context );
        }
    }
    
    /**
     * Layout types handed through StatusBarLayoutHook to FilterSystemUIView.
     */
    public static final int PHONE = 1;
    public static final int TABLET = 2;
    public static final int SONY = 3;
    public static final int GEMINI = 4;
    
    private static class StatusBarLayoutHook extends XC_LayoutInflated {
        
        /**
         * One of PHONE, TABLET, SONY or GEMINI, as chosen in handleInitPackageResources.
         */
        private int mType;
        
        public StatusBarLayoutHook( int type ) {
            mType = type;
        }

        @Override
        public void handleLayoutInflated( LayoutInflatedParam liparam ) throws Throwable {
            log( liparam.resNames.fullName, false );
            ViewGroup root = null;
            // If the top level is a scroll view, inject our strap into its first child instead.
            View v = liparam.view;
            if ( v instanceof ScrollView ) {
                // An empty ScrollView yields no child here, and root then stays null.
                v = ( ( ViewGroup ) v ).getChildAt( 0 );
            }
            if ( v instanceof ViewGroup ) {
                root = ( ViewGroup ) v;
            }
            // The filter is prepared from the inflated view's context even when no strap can be
            // added.
            FilterView filterView = FilterView.prepareFilter( liparam.view.getContext() );
            // Get a FilterSystemUIView strap
            FilterSystemUIView strap = new FilterSystemUIView( liparam.view.getContext(), filterView, mType );
            if ( root != null ) {
                // Inject the view in the top level...
                root.addView( strap );
                log( "SystemUI strap successfully injected", false );
            } else {
                // Forced so that a missing strap is logged whatever the debug preference says.
                log( "couldn't find a suitable place to include SystemUI strap!", true );
            }
        }

    }
}
