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
	public static int getAnimId(Context paramContext, String paramString) {
		int id = -1;
		try {
			Resources resources = paramContext.getResources();
			String packageName = paramContext.getPackageName();
			id = resources.getIdentifier(paramString, "anim", packageName);
		} catch (Exception e) {
		}

		return id;
	}

	public static int getArrayId(Context paramContext, String paramString) {
		int stringId = -1;
		try {
			stringId = paramContext.getResources().getIdentifier(paramString, "array", paramContext.getPackageName());
		} catch (Exception e) {
		}
		return stringId;
	}

	public static int getColorId(Context paramContext, String paramString) {
		int stringId = -1;
		try {
			stringId = paramContext.getResources().getIdentifier(paramString, "color", paramContext.getPackageName());
		} catch (Exception e) {
		}
		return stringId;
	}

	public static int getDimenId(Context paramContext, String paramString) {
		int stringId = -1;
		try {
			stringId = paramContext.getResources().getIdentifier(paramString, "dimen", paramContext.getPackageName());
		} catch (Exception e) {
		}
		return stringId;
	}

	public static int getDrawableId(Context paramContext, String paramString) {
		int stringId = -1;
		try {
			stringId = paramContext.getResources().getIdentifier(paramString, "drawable", paramContext.getPackageName());
		} catch (Exception e) {
		}
		return stringId;
	}

	/**
	 * Looks up the "id" type, which holds view IDs such as those declared with "@+id/" in layouts.
	 */
	public static int getId(Context paramContext, String paramString) {
		int stringId = -1;
		try {
			stringId = paramContext.getResources().getIdentifier(paramString, "id", paramContext.getPackageName());
		} catch (Exception e) {
		}
		return stringId;
	}

	/**
	 * Gives the layout ID by name for inflation. 0 means no layout with that name is present in
	 * the app's package.
	 */
	public static int getLayoutId(Context paramContext, String paramString) {
		int stringId = -1;
		try {
			stringId = paramContext.getResources().getIdentifier(paramString, "layout", paramContext.getPackageName());
		} catch (Exception e) {
		}
		return stringId;
	}

	public static int getRawId(Context paramContext, String paramString) {
		int stringId = -1;
		try {
			stringId = paramContext.getResources().getIdentifier(paramString, "raw", paramContext.getPackageName());
		} catch (Exception e) {
		}
		return stringId;
	}

	/**
	 * ManifestUtil.getStringId calls this with the context saved by its init.
	 */
	public static int getStringId(Context paramContext, String paramString) {
		int stringId = -1;
		try {
			stringId = paramContext.getResources().getIdentifier(paramString, "string", paramContext.getPackageName());
		} catch (Exception e) {
		}
		return stringId;
	}

	public static int getStyleId(Context paramContext, String paramString) {
		int stringId = -1;
		try {
			stringId = paramContext.getResources().getIdentifier(paramString, "style", paramContext.getPackageName());
		} catch (Exception e) {
		}
		return stringId;
	}

	/**
	 * The name is passed with type "styleable" just like the other types. As elsewhere, 0 means
	 * getIdentifier found no such entry.
	 */
	public static int getStyleableId(Context paramContext, String paramString) {
		int stringId = -1;
		try {
			stringId = paramContext.getResources().getIdentifier(paramString, "styleable", paramContext.getPackageName());
		} catch (Exception e) {
		}
		return stringId;
	}
}
