package android.content.res;

import android.view.View;

import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the resources that Xposed hands a module for one package (a host program, not
 * rebuilt here). It resolves the names that the host declares, records layout hooks, and runs them
 * when the host reports a layout inflated.
 */
public class XResources {

	private final String mPackageName;
	private final Map<String, Integer> mIds = new HashMap<>();
	private final Map<Integer, String> mNames = new HashMap<>();
	private final Map<Integer, List<XC_LayoutInflated>> mLayoutHooks = new HashMap<>();

	public XResources(String packageName) {
		mPackageName = packageName;
	}

	/** Declares a resource of the host's package, as its resource table would hold it. */
	public void declare(String name, String type, int id) {
		mIds.put(type + "/" + name, id);
		mNames.put(id, mPackageName + ":" + type + "/" + name);
	}

	public int getIdentifier(String name, String defType, String defPackage) {
		Integer id = mPackageName.equals(defPackage) ? mIds.get(defType + "/" + name) : null;
		return id == null ? 0 : id;
	}

	public void hookLayout(int id, XC_LayoutInflated callback) {
		List<XC_LayoutInflated> hooks = mLayoutHooks.get(id);
		if (hooks == null) {
			hooks = new ArrayList<>();
			mLayoutHooks.put(id, hooks);
		}
		hooks.add(callback);
	}

	/** Runs the hooks of layout id on the view that the host inflated from it. */
	public void layoutInflated(int id, View view) throws Throwable {
		List<XC_LayoutInflated> hooks = mLayoutHooks.get(id);
		if (hooks == null)
			return;
		XC_LayoutInflated.LayoutInflatedParam param = new XC_LayoutInflated.LayoutInflatedParam();
		param.view = view;
		param.resNames = new ResourceNames(mNames.get(id));
		for (XC_LayoutInflated hook : hooks)
			hook.handleLayoutInflated(param);
	}

	public static class ResourceNames {
		/** package:type/name */
		public final String fullName;

		ResourceNames(String fullName) {
			this.fullName = fullName;
		}
	}
}
