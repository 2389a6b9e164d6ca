// A stand-in for ScriptC's loading (Robolectric shadow): makes the bitmapwarp script without its bitcode, which is not shipped; the RenderScript stand-in runs its root.
package com.zentarel.preggobooth.shadows;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import com.zentarel.preggobooth.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(ScriptC.class)
public class ShadowScriptCStandIn {

	/** 0 (load failed) for any script but bitmapwarp, the only one the stand-in runs. */
	@Implementation
	protected static long internalCreate(RenderScript rs, Resources resources, int resourceID) {
		if (resourceID != R.raw.bitmapwarp) {
			return 0;
		}
		return ((ShadowRenderScriptRuntime) Shadow.extract(rs)).createScript();
	}

}
