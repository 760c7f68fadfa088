/*
 * Contract between the toolbox and each widget it hosts: the master calls init with the widget's
 * stored integer arguments, pushes filter state through the change and switch methods, and calls
 * deinit before dropping the widget.
 */
package com.syvoria.screenfilter.widget;

import android.content.res.Resources;

import com.syvoria.screenfilter.view.IToolboxMaster;
import com.syvoria.screenfilter.view.IToolboxSlave;

public interface IWidget extends IToolboxSlave {

	public void init(IToolboxMaster master, int[] args, Resources resources);

	public void deinit();

	public WidgetSetting[] getSettingsDefinition();

	public void changeColor(int color);

	public void changeMinMax(char min, char max);

	public void changeTransparency(char transparency);

	public void switchColorFilter(boolean filter);

	public void switchDimFilter(boolean filter);

	/**
	 * Pairs a setting's label resource with the label resources of its choices; a stored argument
	 * is an index into valueNamesId.
	 */
	public static class WidgetSetting {

		private int nameId;
		private int[] valueNamesId;

		public WidgetSetting(int name, int[] valueNames) {
			nameId = name;
			valueNamesId = valueNames;
		}

		public int getNameId() {
			return nameId;
		}

		public int[] getValueNamesId() {
			return valueNamesId;
		}
	}

	public static interface OnValueChangingListener {

		public void onTransparencyChanging(int value);
	}
}
