/*
 * Writes an indented text picture of a view tree to the debug log, one line per view. The public
 * entry collects the lines in a list while walking the tree depth first, with describeView
 * deciding whether to descend. The lines are logged only after the walk, so if an exception is
 * thrown partway, the lines gathered so far are still logged along with an error marker.
 */
package com.syvoria.screenfilter.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class DumpView {

	public static final String TAG = "Screen Filter DEBUG";
	
	public static void dumpHierarchy(View startView, Context context) {
		Resources res = context.getResources();
		LinkedList<String> list = new LinkedList<String>();

		list.add("===== dump view hierarchy =====");
		try {
			dumpHierarchy(startView, "", list, res);
		}
		catch (Throwable t) {
			list.add("!! " + t.toString() + " !!");
		}
		list.add("===== ===== === === ===== =====");

		// Print the list out to the log
		for (String s : list)
			Log.d(TAG, s);
	}

	/**
	 * describeView returns true only for a ViewGroup that is not a ToolboxView, which is what
	 * makes the cast below valid. Each level of depth adds two spaces of indent.
	 */
	private static void dumpHierarchy(View v, String prefix, LinkedList<String> list, Resources res) {
		if (!describeView(v, prefix, list, res))
			return;

		final ViewGroup vg = (ViewGroup)v;
		prefix = prefix + "  ";
		for (int i = 0, m = vg.getChildCount(); i < m; i++)
			dumpHierarchy(vg.getChildAt(i), prefix, list, res);
	}

	/**
	 * Line format: the indent, then in brackets a kind mark (T for ToolboxView; F, L or _ for
	 * other groups; = for plain views), the class chain, width x height, the visibility flag and
	 * the layout params. After the brackets come the id's entry name and, for groups, a trailing
	 * colon.
	 */
	private static boolean describeView(View v, String prefix, LinkedList<String> list, Resources res) {
		StringBuilder sb = new StringBuilder();
		boolean hasChild = false;

		sb.append(prefix);
		if (v == null) {
			sb.append("!! view is null !!");
		}
		else {
			sb.append('[');

			if (v instanceof ToolboxView) {
				sb.append("T ");
				sb.append(v.getClass().getSimpleName());
			}
			else {
				if (v instanceof ViewGroup) {
					hasChild = true;

					if (v instanceof FrameLayout)
						sb.append('F');
					else if (v instanceof LinearLayout)
						sb.append('L');
					else
						sb.append('_');
				}
				else
					sb.append('=');
				
				sb.append(' ').append(decomposeClass(v.getClass()));
			}

			sb.append(' ').append(v.getWidth()).append('x').append(v.getHeight());
			sb.append(' ').append(v.getVisibility() == View.VISIBLE);

			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (null != lp)
				sb.append(' ').append(describeLayout(lp));

			sb.append(']');
			
			// id

			int id = v.getId();
			if (id != View.NO_ID) {
				sb.append(' ');
				if (res == null)
					sb.append("!! Resources is null !!");

				else {
					// Stays _ when the lookup throws NotFoundException.
					String name = "_";
					try {
						name = res.getResourceEntryName(id);
					}
					catch (Resources.NotFoundException e) {
					}
					sb.append(name);
				}
			}

			if (hasChild)
				sb.append(':');
		}

		list.add(sb.toString());
		return hasChild;
	}

	private static String describeLayout(ViewGroup.LayoutParams lp) {
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		// Width and height may be negative layout constants such as MATCH_PARENT (-1) rather than
		// pixels, and the margins follow in top, right, bottom, left order.
		sb.append(lp.width).append('x').append(lp.height);
		sb.append(' ');

		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
			sb.append(mlp.topMargin).append(',');
			sb.append(mlp.rightMargin).append(',');
			sb.append(mlp.bottomMargin).append(',');
			sb.append(mlp.leftMargin);

			if (lp instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)lp;
				sb.append(' ').append(flp.gravity);
			}
			else if (lp instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)lp;
				sb.append(' ').append(llp.gravity).append(',').append(llp.weight);
			}
		}

		sb.append(')');
		return sb.toString();
	}

	/**
	 * Lists the class and its superclasses up to but not including Object. For example, a
	 * LinearLayout gives LinearLayout < ViewGroup < View.
	 */
	private static String decomposeClass(Class<?> clazz) {
		StringBuilder sb = new StringBuilder();
		Class<?> stopClazz = Object.class;

		while (clazz != null && clazz != stopClazz) {
			sb.append(clazz.getSimpleName());
			clazz = clazz.getSuperclass();
			if (clazz != null && clazz != stopClazz)
				sb.append(" < ");
		}
		return sb.toString();
	}
}
