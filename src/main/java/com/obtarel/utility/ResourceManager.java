package com.obtarel.utility;

import android.content.Context;

import com.sydelix.lcm.store.dena.auth.dena.common.LCMResource;

/**
 * The game shell's by-name resource lookups: LCMResource's, plus drawable ids.
 */
public class ResourceManager extends LCMResource {

	private ResourceManager(Context context) {
		super(context);
	}

	public static ResourceManager getInstance(Context context) {
		return new ResourceManager(context);
	}

	/**
	 * The drawable's resource id, or 0 when there is none of that name.
	 */
	public int getDrawableForId(String name) {
		return getIdentifier(name, "drawable");
	}
}
