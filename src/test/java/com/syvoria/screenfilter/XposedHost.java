package com.syvoria.screenfilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XResources;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.internal.os.BinderInternal;
import com.syvoria.screenfilter.ui.ScreenFilterActivity;
import com.syvoria.screenfilter.util.Util;
import com.syvoria.screenfilter.view.FilterSystemUIView;
import com.syvoria.screenfilter.view.FilterView;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host example: plays Xposed, the system server and SystemUI for the module, and no more. It boots
 * the class named in assets/xposed_init as Xposed does, then runs the hooks it recorded: service
 * registration, the status bar's creation and the inflation of SystemUI's expanded panel.
 *
 * Its start() opens ScreenFilterActivity on the booted system and prints what the screen and the
 * overlay show: mvn -q test -Dtest=XposedHost
 */
@RunWith(RobolectricTestRunner.class)
public class XposedHost {

	/** SystemUI's resource ids, facts of the host's SystemUI. */
	public static final int STATUS_BAR_EXPANDED = 0x7f030010;
	public static final int SCROLL = 0x7f0b0010;

	/** SystemUI's expanded panel, holding the module's strap. */
	public FrameLayout panel;

	/**
	 * Boots a fresh system. With legacySystemUI, SystemUI is one from before Lollipop (SDK 19), whose
	 * panel has the "scroll" view that injectToolbox places the toolbox beside.
	 */
	public static XposedHost boot(boolean legacySystemUI) throws Throwable {
		return boot(legacySystemUI, false);
	}

	/**
	 * With framedContent, the panel's content is a FrameLayout whose second child is the view that
	 * the toolbox goes above.
	 */
	public static XposedHost boot(boolean legacySystemUI, boolean framedContent) throws Throwable {
		XposedHost host = new XposedHost();
		Application app = RuntimeEnvironment.getApplication();
		// A reboot: the module's static state goes, with the hooks of the previous boot
		for (String name : new String[] { "mFilterView", "mWindowManager", "mParams" })
			ReflectionHelpers.setStaticField(FilterView.class, name, null);
		XposedBridge.clearHooks();

		BufferedReader init = new BufferedReader(new InputStreamReader(app.getAssets().open("xposed_init")));
		Object module = Class.forName(init.readLine().trim()).getDeclaredConstructor().newInstance();
		init.close();

		((IXposedHookZygoteInit) module).initZygote(new IXposedHookZygoteInit.StartupParam());
		for (String pkg : new String[] { "android", "com.android.systemui" }) {
			XC_LoadPackage.LoadPackageParam lpparam = new XC_LoadPackage.LoadPackageParam();
			lpparam.packageName = pkg;
			lpparam.classLoader = XposedHost.class.getClassLoader();
			((IXposedHookLoadPackage) module).handleLoadPackage(lpparam);
		}
		XC_InitPackageResources.InitPackageResourcesParam resparam = new XC_InitPackageResources.InitPackageResourcesParam();
		resparam.packageName = "com.android.systemui";
		resparam.res = new XResources("com.android.systemui");
		resparam.res.declare("status_bar_expanded", "layout", STATUS_BAR_EXPANDED);
		((IXposedHookInitPackageResources) module).handleInitPackageResources(resparam);

		// The system server starts
		XposedBridge.callHookedMethod("com.android.server.am.ActivityManagerService", "setSystemProcess", new Object());

		// SystemUI starts: its status bar, then its expanded panel
		Context systemUI = legacySystemUI ? new LegacySystemUIContext(app) : app;
		XposedBridge.callHookedMethod("com.android.systemui.statusbar.phone.PhoneStatusBar", "makeStatusBarView", new PhoneStatusBar(systemUI));
		int sdk = Build.VERSION.SDK_INT;
		if (legacySystemUI)
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		try {
			host.panel = new FrameLayout(systemUI);
			ViewGroup content = framedContent ? new FrameLayout(systemUI) : new LinearLayout(systemUI);
			FrameLayout scrollFrame = new FrameLayout(systemUI);
			ScrollView scroll = new ScrollView(systemUI);
			scroll.setId(SCROLL);
			scrollFrame.addView(scroll);
			content.addView(scrollFrame);
			if (framedContent)
				content.addView(new View(systemUI));
			host.panel.addView(content);
			resparam.res.layoutInflated(STATUS_BAR_EXPANDED, host.panel);
			idle();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		return host;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The strap that the module added to the panel. */
	public FilterSystemUIView strap() {
		for (int i = 0; i < panel.getChildCount(); i++)
			if (panel.getChildAt(i) instanceof FilterSystemUIView)
				return (FilterSystemUIView) panel.getChildAt(i);
		return null;
	}

	/** SystemUI's status bar, as makeStatusBarView's hook reads it. */
	static class PhoneStatusBar {
		final Context mContext;

		PhoneStatusBar(Context context) {
			mContext = context;
		}
	}

	/** The context of a SystemUI from before Lollipop, whose resources know its "scroll" view. */
	static class LegacySystemUIContext extends ContextWrapper {
		private Resources mResources;

		LegacySystemUIContext(Context base) {
			super(base);
		}

		@Override
		public Resources getResources() {
			if (mResources == null) {
				Resources base = getBaseContext().getResources();
				mResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public int getIdentifier(String name, String defType, String defPackage) {
						if ("scroll".equals(name) && "id".equals(defType) && "com.android.systemui".equals(defPackage))
							return SCROLL;
						return super.getIdentifier(name, defType, defPackage);
					}
				};
			}
			return mResources;
		}
	}

	/**
	 * Android's service manager, which Robolectric lacks: it reads the add-service transaction and
	 * registers the binder where ServiceManager.getService finds it.
	 */
	@Implements(value = BinderInternal.class, isInAndroidSdk = false)
	public static class ShadowBinderInternal {
		@Implementation
		protected static IBinder getContextObject() {
			return new Binder() {
				@Override
				protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
					if (code != IBinder.FIRST_CALL_TRANSACTION + 2)
						return super.onTransact(code, data, reply, flags);
					data.enforceInterface("android.os.IServiceManager");
					String name = data.readString();
					IBinder service = data.readStrongBinder();
					ShadowServiceManager.addBinderService(name, IFilterService.class, IFilterService.Stub.asInterface(service));
					return true;
				}
			};
		}
	}

	/** The program's start: boots the system and opens the app, printing what it shows. */
	@Test
	public void start() throws Throwable {
		boot(false);
		Activity activity = Robolectric.setupActivity(ScreenFilterActivity.class);
		idle();
		IFilterService service = Util.getService();
		FilterView overlay = ReflectionHelpers.getStaticField(FilterView.class, "mFilterView");
		System.out.println("ScreenFilter " + service.getVersion() + ", service set up: " + service.isServiceSetup());
		System.out.println("Screen: tab " + activity.getActionBar().getSelectedTab().getText()
				+ ", dim filter " + (((Switch) activity.findViewById(R.id.sEnable)).isChecked() ? "on" : "off")
				+ ", transparency " + text(activity, R.id.tvTransparency)
				+ " (" + text(activity, R.id.tvMin) + " to " + text(activity, R.id.tvMax) + ")"
				+ ", colour filter " + (((Switch) activity.findViewById(R.id.sEnableColor)).isChecked() ? "on" : "off")
				+ ", colour " + text(activity, R.id.tvColor));
		System.out.println("Overlay: " + (overlay.isAttachedToWindow() ? "shown" : "not shown")
				+ ", dim layer #" + Util.generateARGBString(layerColor(overlay, "mDim"))
				+ ", colour layer #" + Util.generateARGBString(layerColor(overlay, "mColor")));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The colour that the overlay paints for one of its layers. */
	public static int layerColor(FilterView overlay, String layer) throws Exception {
		Field field = FilterView.class.getDeclaredField(layer);
		field.setAccessible(true);
		Object fade = field.get(overlay);
		return (Integer) fade.getClass().getMethod("getColor").invoke(fade);
	}
}
