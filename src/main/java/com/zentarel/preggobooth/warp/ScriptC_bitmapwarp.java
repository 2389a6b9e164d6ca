/*
 * Java binding for the bitmapwarp RenderScript. It loads the script from a raw resource, and each
 * setter writes its value to a numbered global slot and caches it, so a getter only returns the
 * last value set from Java. Plain values and gIn/gOut go in through setVar, while the pixel and
 * controls globals are attached with bindAllocation. forEach_root runs the root kernel over an
 * output allocation once its element is confirmed to be U8_4.
 */
package com.zentarel.preggobooth.warp;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_bitmapwarp extends ScriptC {
    private static final String RESOURCE_NAME = "bitmapwarp";

    private static final int ROOT_FOR_EACH_IDX = 0;

    /**
     * These slot numbers index the script's globals, so a wrong number writes to a different
     * variable.
     */
    private static final int NR_CONTROLS_SLOT = 8;
    private static final int WARP_SCALE_SLOT = 10;
    private static final int WARP_TRANSLATE_SLOT = 9;
    private static final int CONTROLS_SLOT = 7;
    private static final int GIN_SLOT = 0;
    private static final int GOUT_SLOT = 1;
    private static final int GIN_PIXELS_SLOT = 2;
    private static final int GOUT_PIXELS_SLOT = 3;
    private static final int HEIGHT_SLOT = 5;
    private static final int NR_CONTROLS_VAR_SLOT = 6;
    private static final int WIDTH_SLOT = 4;
    private FieldPacker fpAllocation;
    private FieldPacker fpI32;
    private ScriptField_WarpControl controls;
    private Allocation gIn;
    private Allocation gInPixels;
    private Allocation gOut;
    private Allocation gOutPixels;
    private int height;
    private int nrControls;
    private int width;
    public final static int const_NR_CONTROLS = 8;
    public final static int const_WARP_SCALE = 1;
    public final static int const_WARP_TRANSLATE = 0;
    /**
     * Java-side copies of the constants, read only by the getters and never sent to the script.
     */
    private int NR_CONTROLS = 8;
    private int WARP_TRANSLATE = 0;
    private int WARP_SCALE = 1;
    private Element elementU8_4;

	/**
	 * Looks the resource up by the name bitmapwarp in the app's raw resources.
	 */
	public ScriptC_bitmapwarp(RenderScript rs) {
        this(rs, 
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(RESOURCE_NAME,
             "raw", rs.getApplicationContext().getPackageName()));
    }
    
	public ScriptC_bitmapwarp(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // Kept for the type check in forEach_root.
        elementU8_4 = Element.U8_4(rs);
    }
    
	public synchronized void set_gIn(Allocation v) {
        setVar(GIN_SLOT, v);
        gIn = v;
    }
    
	public Allocation get_gIn() {
        return gIn;
    }
    
	public synchronized void set_gOut(Allocation v) {
        setVar(GOUT_SLOT, v);
        gOut = v;
    }
    
	public Allocation get_gOut() {
        return gOut;
    }
    
	/**
	 * Passing null unbinds the slot.
	 */
	public void bind_gInPixels(Allocation v) {
        gInPixels = v;
        if (v == null) bindAllocation(null, GIN_PIXELS_SLOT);
        else bindAllocation(v, GIN_PIXELS_SLOT);
    }
    
	public Allocation get_gInPixels() {
        return gInPixels;
    }
    
	public void bind_gOutPixels(Allocation v) {
        gOutPixels = v;
        if (v == null) bindAllocation(null, GOUT_PIXELS_SLOT);
        else bindAllocation(v, GOUT_PIXELS_SLOT);
    }
    
	public Allocation get_gOutPixels() {
        return gOutPixels;
    }
    
	public synchronized void set_width(int v) {
        setVar(WIDTH_SLOT, v);
        width = v;
    }
    
	public int get_width() {
        return width;
    }
    
	public synchronized void set_height(int v) {
        setVar(HEIGHT_SLOT, v);
        height = v;
    }
    
	public int get_height() {
        return height;
    }
    
	public synchronized void set_nrControls(int v) {
        setVar(NR_CONTROLS_VAR_SLOT, v);
        nrControls = v;
    }
    
	public int get_nrControls() {
        return nrControls;
    }
    
	/**
	 * Binds the field's backing allocation, so later item writes that copy to it are seen without
	 * binding again.
	 */
	public void bind_controls(ScriptField_WarpControl v) {
        controls = v;
        if (v == null) bindAllocation(null, CONTROLS_SLOT);
        else bindAllocation(v.getAllocation(), CONTROLS_SLOT);
    }
    
	public ScriptField_WarpControl get_controls() {
        return controls;
    }
    
	public int get_NR_CONTROLS() {
        return NR_CONTROLS;
    }
    
	public int get_WARP_TRANSLATE() {
        return WARP_TRANSLATE;
    }
    
	public int get_WARP_SCALE() {
        return WARP_SCALE;
    }
    
	/**
	 * The input is null because the kernel reads its source through gIn, and only the output
	 * allocation is iterated. Any element type other than U8_4 throws before launch.
	 */
	public void forEach_root(Allocation aout) {
        if(!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(ROOT_FOR_EACH_IDX, (Allocation) null, aout, (FieldPacker) null);
    }
}
