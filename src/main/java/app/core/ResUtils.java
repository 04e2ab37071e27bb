/*
 * Looks up resources in the app's own package by name rather than through the generated R class.
 * Every typed getter goes through getResourceId, which asks Resources.getIdentifier for the given
 * type.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class ResUtils {
	

	/**
	 * Returns 0 when no resource of that name and type exists.
	 */
	public static int getResourceId(Context context, String name, String type) {	
		return context.getResources().getIdentifier(name,
				type, context.getPackageName());
	}
	
	
	public static Drawable getDrawable(Context pContext, String resName) {
		return ContextCompat.getDrawable(pContext, getDrawableId(pContext, resName));
	}

	
	public static int getLayoutId(Context context, String layoutName) {
		return getResourceId(context, layoutName, "layout");
	}
	
	
	public static String getString2(Context context, String stringName) {
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getResources().getString(getStringId(context, stringName));
	}
	

	public static int getStringId(Context context, String stringName) {
		return getResourceId(context, stringName, "string");
	}
	

	public static int getStyleId(Context context, String styleName) {
		return getResourceId(context, styleName, "style");
	}

	public static int getViewId(Context context, String viewIdName) {
		return getResourceId(context, viewIdName, "id");
	}

	public static int getDrawableId(Context context, String drawableName) {
		return getResourceId(context, drawableName, "drawable");
	}
}
