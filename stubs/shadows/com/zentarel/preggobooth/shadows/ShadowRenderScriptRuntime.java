// A stand-in for the RenderScript runtime (Robolectric shadow of RenderScript's natives): elements, types, allocations and scripts by id, and bitmapwarp's root run in Java.
package com.zentarel.preggobooth.shadows;

import android.graphics.Bitmap;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRenderScript;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what the native runtime would: each object the Java classes create gets its own id, an
 * allocation holds its bytes (pixels as RGBA), a script its globals by slot. Robolectric's own
 * shadow still makes the context.
 */
@Implements(RenderScript.class)
public class ShadowRenderScriptRuntime extends ShadowRenderScript {

	private static class Elem {
		int size;
		int[] offsets; // of each field, for a struct
	}

	private static class Typ {
		Elem element;
		int x, y;
	}

	private static class Alloc {
		Typ type;
		byte[] data;
	}

	private final List<Object> objects = new ArrayList<Object>();

	private synchronized long add(Object o) {
		objects.add(o);
		return objects.size(); // ids start at 1; 0 means failure to the Java side
	}

	@SuppressWarnings("unchecked")
	private synchronized <T> T get(long id) {
		return (T) objects.get((int) id - 1);
	}

	/** A script's globals, by slot: ints, and ids of the objects set or bound there. */
	synchronized long createScript() {
		return add(new HashMap<Integer, Long>());
	}

	@Implementation
	protected long rsnElementCreate(long con, long type, int kind, boolean norm, int vecSize) {
		Elem e = new Elem();
		for (Element.DataType dt : Element.DataType.values()) {
			if ((Integer) ReflectionHelpers.getField(dt, "mID") == type) {
				// a 3-vector takes the room of 4
				e.size = (Integer) ReflectionHelpers.getField(dt, "mSize") * (vecSize == 3 ? 4 : vecSize);
			}
		}
		return add(e);
	}

	@Implementation
	protected long rsnElementCreate2(long con, long[] ids, String[] names, int[] arraySizes) {
		Elem e = new Elem();
		e.offsets = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			e.offsets[i] = e.size;
			e.size += ((Elem) get(ids[i])).size * arraySizes[i];
		}
		return add(e);
	}

	@Implementation
	protected long rsnTypeCreate(long con, long eid, int x, int y, int z, boolean mips, boolean faces, int yuv) {
		Typ t = new Typ();
		t.element = get(eid);
		t.x = x;
		t.y = Math.max(y, 1);
		return add(t);
	}

	@Implementation
	protected long rsnAllocationCreateTyped(long con, long type, int mip, int usage, long pointer) {
		Alloc a = new Alloc();
		a.type = get(type);
		a.data = new byte[a.type.x * a.type.y * a.type.element.size];
		return add(a);
	}

	@Implementation
	protected long rsnAllocationCreateFromBitmap(long con, long type, int mip, Bitmap b, int usage) {
		long id = rsnAllocationCreateTyped(con, type, mip, usage, 0);
		int[] argb = new int[b.getWidth() * b.getHeight()];
		b.getPixels(argb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		byte[] rgba = ((Alloc) get(id)).data;
		for (int i = 0; i < argb.length; i++) {
			rgba[4 * i] = (byte) (argb[i] >> 16);
			rgba[4 * i + 1] = (byte) (argb[i] >> 8);
			rgba[4 * i + 2] = (byte) argb[i];
			rgba[4 * i + 3] = (byte) (argb[i] >>> 24);
		}
		return id;
	}

	@Implementation
	protected void rsnAllocationCopyToBitmap(long con, long alloc, Bitmap b) {
		byte[] rgba = ((Alloc) get(alloc)).data;
		int[] argb = new int[b.getWidth() * b.getHeight()];
		for (int i = 0; i < argb.length; i++) {
			argb[i] = (rgba[4 * i + 3] & 0xff) << 24 | (rgba[4 * i] & 0xff) << 16
					| (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
		}
		b.setPixels(argb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
	}

	/** count whole elements from off (setFromFieldPacker packs bytes). */
	@Implementation
	protected void rsnAllocationData1D(long con, long id, int off, int mip, int count, Object d, int sizeBytes,
			int dt, int mSize, boolean usePadding) {
		Alloc a = get(id);
		System.arraycopy((byte[]) d, 0, a.data, off * a.type.element.size, sizeBytes);
	}

	/** One field (comp) of the struct at xoff. */
	@Implementation
	protected void rsnAllocationElementData(long con, long id, int xoff, int yoff, int zoff, int mip, int comp,
			byte[] d, int sizeBytes) {
		Alloc a = get(id);
		System.arraycopy(d, 0, a.data, xoff * a.type.element.size + a.type.element.offsets[comp], sizeBytes);
	}

	@Implementation
	protected void rsnScriptSetVarI(long con, long script, int slot, int val) {
		this.<Map<Integer, Long>>get(script).put(slot, (long) val);
	}

	@Implementation
	protected void rsnScriptSetVarObj(long con, long script, int slot, long val) {
		this.<Map<Integer, Long>>get(script).put(slot, val);
	}

	@Implementation
	protected void rsnScriptBindAllocation(long con, long script, long alloc, int slot) {
		this.<Map<Integer, Long>>get(script).put(slot, alloc);
	}

	/**
	 * bitmapwarp's root (src/main/rs/bitmapwarp.rs) over every pixel of aout, with its globals:
	 * gIn slot 0, width 4, height 5, nrControls 6, controls 7.
	 */
	@Implementation
	protected void rsnScriptForEach(long con, long script, int slot, long[] ains, long aout, byte[] params, int[] limits) {
		Map<Integer, Long> g = get(script);
		Alloc in = get(g.get(0));
		int width = g.get(4).intValue();
		int height = g.get(5).intValue();
		int nrControls = g.get(6).intValue();
		Alloc controls = get(g.get(7));
		Alloc out = get(aout);

		ByteBuffer c = ByteBuffer.wrap(controls.data).order(ByteOrder.LITTLE_ENDIAN);
		int[] off = controls.type.element.offsets;
		for (int y = 0; y < out.type.y; y++) {
			for (int x = 0; x < out.type.x; x++) {
				double fu = x;
				double fv = y;
				for (int i = 0; i < nrControls; i++) {
					// WarpControl fields by index: type 0, orig_x 2, orig_y 3, max_dist 4,
					// mou_dx_norm 5, max_dist_sq 7, mou_dx 8, mou_dy 9
					int base = i * controls.type.element.size;
					double origX = c.getDouble(base + off[2]);
					double origY = c.getDouble(base + off[3]);
					double maxDist = c.getDouble(base + off[4]);
					double maxDistSq = c.getDouble(base + off[7]);
					double dx = fu - origX;
					double dy = fv - origY;
					if ((dx > -maxDist) && (dx < maxDist) && (dy > -maxDist) && (dy < maxDist)) {
						double rsq = dx * dx + dy * dy;
						if (rsq < maxDistSq) {
							int type = c.getInt(base + off[0]);
							double a;
							if (type == 0) { // WARP_TRANSLATE
								double mouDx = c.getDouble(base + off[8]);
								double mouDy = c.getDouble(base + off[9]);
								double msq = (dx - mouDx) * (dx - mouDx) + (dy - mouDy) * (dy - mouDy);
								double edgeDist = maxDistSq - rsq;
								a = edgeDist / (edgeDist + msq);
								a *= a;
								fu = fu - mouDx * a;
								fv = fv - mouDy * a;
							} else if (type == 1) { // WARP_SCALE
								double rnorm = Math.sqrt((float) (rsq / maxDistSq));
								a = 1.0 - c.getDouble(base + off[5]) * (rnorm - 1.0) * (rnorm - 1.0);
								fu = origX + a * dx;
								fv = origY + a * dy;
							}
						}
					}
				}
				int u = (int) fu;
				int v = (int) fv;
				int src = (u >= 0 && u < width && v >= 0 && v < height) ? v * in.type.x + u : y * in.type.x + x;
				System.arraycopy(in.data, 4 * src, out.data, 4 * (y * out.type.x + x), 4);
			}
		}
	}

}
