/*
 * Converts toolbox layout strings to and from Description records and creates the matching views.
 * A string lists widgets separated by ':', each as a name, a width and optional integer arguments
 * separated by ','. parseSettings and generateSettings mirror each other for well-formed input,
 * and instanciate turns one Description into an IconWidget, SliderWidget or ToggleWidget with
 * layout params derived from the width.
 */
package com.syvoria.screenfilter.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.text.ParseException;

public class Widgets {

	public final static String D_WIDGETS = ":";
	public final static String D_VALUES = ",";

	public static enum Type {ICON, SLIDER, TOGGLE};

	public static class Description {
		private Type type;
		private int width;
		private int[] parameters;

		private Description(int size) {
			parameters = new int[size];
		}

		public int[] getArgs() {
			return parameters;
		}
	}

	public static Description[] parseSettings(String string) throws ParseException {
		String settings[];
		String detail[];
		Description[] descriptions;
		int i, j;

		int pos = 0;
		// Null yields no widgets, while an empty string still splits into one empty entry and
		// fails the two-value check.
		if (string == null)
			settings = new String[0];
		else
			settings = string.split(D_WIDGETS);

		descriptions = new Description[settings.length];
		for (i = 0; i < settings.length; i++) {
			detail = settings[i].split(D_VALUES);
			if (detail.length < 2)
				throw new ParseException("At least 2 values are required", pos);
			// Fields after name and width become args; "TOG,0,1,4" gives type TOGGLE, width 0 and
			// parameters [1,4].
			descriptions[i] = new Description(detail.length - 2);
			switch (detail[0]) {
			case IconWidget.NAME:
				descriptions[i].type = Type.ICON;
				break;
			case SliderWidget.NAME:
				descriptions[i].type = Type.SLIDER;
				break;
			case ToggleWidget.NAME:
				descriptions[i].type = Type.TOGGLE;
				break;
			default:
				throw new ParseException("Unknown widget name '"+detail[0]+"'", pos);
			}
			// pos advances past each parsed field and its comma and is passed as the error offset.
			pos += detail[0].length() + D_VALUES.length();
			try {
				descriptions[i].width = Integer.parseInt(detail[1]);
				pos += detail[1].length() + D_VALUES.length();
				for (j = 2; j < detail.length; j++) {
					descriptions[i].parameters[j-2] = Integer.parseInt(detail[j]);
					pos += detail[j].length() + D_VALUES.length();
				}
			} catch (NumberFormatException e) {
				throw new ParseException(e.getMessage(), pos);
			}
		}
		return descriptions;
	}

	public static String generateSettings(Description[] descriptions) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < descriptions.length; i++) {
			if (i != 0)
				builder.append(D_WIDGETS);
			String type = null;
			switch (descriptions[i].type) {
			case ICON:
				type = IconWidget.NAME;
				break;
			case SLIDER:
				type = SliderWidget.NAME;
				break;
			case TOGGLE:
				type = ToggleWidget.NAME;
				break;
			}
			builder.append(type);
			builder.append(D_VALUES);
			builder.append(descriptions[i].width);
			int[] parameters = descriptions[i].parameters;
			for (int j = 0; j < parameters.length; j++) {
				builder.append(D_VALUES);
				builder.append(parameters[j]);
			}
		}
		return builder.toString();
	}

	public static IWidget instanciate(Context ctx, float density, Description descr) {
		int width = 0;
		int weight = 0;
		// Width 0 wraps content, a positive width is in dp (10 at density 2 gives 20 px), and a
		// negative one is a layout weight with zero width, so -1 becomes weight 1.
		if (descr.width == 0)
			width = LinearLayout.LayoutParams.WRAP_CONTENT;
		else if (descr.width > 0)
			width = (int) (descr.width * density);
		else
			weight = -descr.width;

		LinearLayout.LayoutParams layoutParams;
		layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, weight);

		View view = null;
		switch (descr.type) {
		case ICON:
			view = new IconWidget(ctx);
			break;
		case SLIDER:
			view = new SliderWidget(ctx);
			break;
		case TOGGLE:
			view = new ToggleWidget(ctx);
			break;
		}
		// IconWidget.init and SliderWidget.init set layout params of their own that replace these.
		view.setLayoutParams(layoutParams);

		return (IWidget)view;
	}
}
