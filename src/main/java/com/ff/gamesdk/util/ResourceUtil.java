/*
 * Looks up resource IDs by name in the app's own package with Resources.getIdentifier, one method
 * per resource type. Each method returns -1 when the lookup throws, for example with a null
 * context. Otherwise it returns what getIdentifier gives, which is 0 when no resource of that name
 * and type exists. Callers must therefore treat both 0 and -1 as not found.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {

	/**
	 * Matches names only within the "anim" type, so a drawable with the same name is not returned
	 * here.
	 */
	public static int getAnimId(Context context, String name) {
		int id = -1;
		try {
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			id = resources.getIdentifier(name, "anim", packageName);
		} catch (Exception e) {
		}

		return id;
	}

	public static int getArrayId(Context context, String name) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(name, "array", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}

	public static int getColorId(Context context, String name) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(name, "color", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}

	public static int getDimenId(Context context, String name) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}

	public static int getDrawableId(Context context, String name) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * Looks up the "id" type, which holds view IDs such as those declared with "@+id/" in layouts.
	 */
	public static int getId(Context context, String name) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(name, "id", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * Gives the layout ID by name for inflation. 0 means no layout with that name is present in
	 * the app's package.
	 */
	public static int getLayoutId(Context context, String name) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}

	public static int getRawId(Context context, String name) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * ManifestUtil.getStringId calls this with the context saved by its init.
	 */
	public static int getStringId(Context context, String name) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}

	public static int getStyleId(Context context, String name) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(name, "style", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * The name is passed with type "styleable" just like the other types. As elsewhere, 0 means
	 * getIdentifier found no such entry.
	 */
	public static int getStyleableId(Context context, String name) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(name, "styleable", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}
}
