/*
 * Keeps an array of fourteen-field warp records in step between Java objects and a RenderScript
 * allocation whose element layout is built in createElement. Each instance holds three views of
 * the same records: mItemArray holds Item objects, mIOBuffer holds the packed bytes for every
 * slot, and mAllocation is the script-side memory. The per-field set_ methods update the Item and,
 * with copyNow true, also patch the matching bytes in mIOBuffer and push just that field to the
 * allocation. copyAll instead repacks every slot from the Item objects and uploads the whole
 * buffer at once. The allocation must exist, through a public constructor or a factory, before any
 * setter or resize runs, because the array and buffer sizes are read from its type's X dimension.
 */
package com.zentarel.preggobooth.warp;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.Type;

import java.lang.ref.WeakReference;

/**
 * Script.FieldBase supplies mElement, mAllocation, getType and init, which every constructor and
 * factory here fills in.
 */
public class ScriptField_WarpControl extends Script.FieldBase {
    /**
     * One record as packed into the allocation: two 4-byte ints, then twelve 8-byte doubles, in
     * the same order as createElement and copyToArrayLocal.
     */
    static public class Item {
        /**
         * 104 = 2 × 4 + 12 × 8; it is the byte stride between slots in mIOBuffer, so slot 3 starts
         * at byte 312.
         */
        public static final int sizeof = 104;

        int type;
        int id;
        double orig_x;
        double orig_y;
        double max_dist;
        double mou_dx_norm;
        double mou_dy_norm;
        double max_dist_sq;
        double mou_dx;
        double mou_dy;
        double angle;
        double angle_offset;
        double dirPointX;
        double dirPointY;

        /**
         * Package-private, so code outside this package cannot build an Item and fills records
         * through the set_ methods, which create an empty Item in any null slot.
         */
        Item() {
        }
    }

    /**
     * Java-side copy of each slot, created on first write at the allocation's X size; a slot stays
     * null until set or a set_ method fills it.
     */
    private Item mItemArray[] = null;
    /**
     * Packed bytes for all slots, X × 104 long, created on first use by copyToArray or a set_
     * method and rebuilt by resize.
     */
    private FieldPacker mIOBuffer = null;


    private static WeakReference<Element> mElementCache = new WeakReference<Element>(null);

    /**
     * The order of add calls fixes each field's member index (type is 0, dirPointY is 13), which
     * the set_ methods pass to setFromFieldPacker; it must stay in step with copyToArrayLocal and
     * the byte offsets used there.
     */
    public static Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        eb.add(Element.I32(rs), "type");
        eb.add(Element.I32(rs), "id");
        eb.add(Element.F64(rs), "orig_x");
        eb.add(Element.F64(rs), "orig_y");
        eb.add(Element.F64(rs), "max_dist");
        eb.add(Element.F64(rs), "mou_dx_norm");
        eb.add(Element.F64(rs), "mou_dy_norm");
        eb.add(Element.F64(rs), "max_dist_sq");
        eb.add(Element.F64(rs), "mou_dx");
        eb.add(Element.F64(rs), "mou_dy");
        eb.add(Element.F64(rs), "angle");
        eb.add(Element.F64(rs), "angle_offset");
        eb.add(Element.F64(rs), "dirPointX");
        eb.add(Element.F64(rs), "dirPointY");
        return eb.create();
    }


    /**
     * Leaves mAllocation unset; only the static factories call it, and each assigns the allocation
     * itself.
     */
    private ScriptField_WarpControl(RenderScript rs) {
        mElement = createElement(rs);
    }

    /**
     * init, from Script.FieldBase, creates an allocation of count records from mElement, so the
     * element has to be built first.
     */
    public ScriptField_WarpControl(RenderScript rs, int count) {
        mElement = createElement(rs);
        init(rs, count);
    }

    public ScriptField_WarpControl(RenderScript rs, int count, int usages) {
        mElement = createElement(rs);
        init(rs, count, usages);
    }

    /**
     * Allocation.createSized makes a one-dimensional allocation of dimX records with the given
     * usage flags.
     */
    public static ScriptField_WarpControl create1D(RenderScript rs, int dimX, int usages) {
        ScriptField_WarpControl obj = new ScriptField_WarpControl(rs);
        obj.mAllocation = Allocation.createSized(rs, obj.mElement, dimX, usages);
        return obj;
    }

    public static ScriptField_WarpControl create1D(RenderScript rs, int dimX) {
        return create1D(rs, dimX, android.renderscript.Allocation.USAGE_SCRIPT);
    }

    /**
     * Uses USAGE_SCRIPT as the default usage.
     */
    public static ScriptField_WarpControl create2D(RenderScript rs, int dimX, int dimY) {
        return create2D(rs, dimX, dimY, android.renderscript.Allocation.USAGE_SCRIPT);
    }

    /**
     * Builds a Type with both dimensions over this field's element and allocates memory of that
     * type.
     */
    public static ScriptField_WarpControl create2D(RenderScript rs, int dimX, int dimY, int usages) {
        ScriptField_WarpControl obj = new ScriptField_WarpControl(rs);
        Type.Builder b = new Type.Builder(rs, obj.mElement);
        b.setX(dimX);
        b.setY(dimY);
        Type t = b.create();
        obj.mAllocation = Allocation.createTyped(rs, t, usages);
        return obj;
    }

    /**
     * Returns a builder over a newly built element, for callers that set their own dimensions
     * before handing it to createCustom.
     */
    public static android.renderscript.Type.Builder createTypeBuilder(RenderScript rs) {
        Element e = createElement(rs);
        return new Type.Builder(rs, e);
    }

    /**
     * Rejects the builder unless the created type's element is the very object this instance
     * built, compared by reference rather than by layout.
     */
    public static ScriptField_WarpControl createCustom(RenderScript rs, android.renderscript.Type.Builder tb, int usages) {
        ScriptField_WarpControl obj = new ScriptField_WarpControl(rs);
        Type t = tb.create();
        if (t.getElement() != obj.mElement) {
            throw new RSIllegalArgumentException("Type.Builder did not match expected element type.");
        }
        obj.mAllocation = Allocation.createTyped(rs, t, usages);
        return obj;
    }

    /**
     * Appends one record in element order; the caller must already have positioned fp at the
     * record's start, and the bytes written add up to Item.sizeof.
     */
    private void copyToArrayLocal(Item i, FieldPacker fp) {
        fp.addI32(i.type);
        fp.addI32(i.id);
        fp.addF64(i.orig_x);
        fp.addF64(i.orig_y);
        fp.addF64(i.max_dist);
        fp.addF64(i.mou_dx_norm);
        fp.addF64(i.mou_dy_norm);
        fp.addF64(i.max_dist_sq);
        fp.addF64(i.mou_dx);
        fp.addF64(i.mou_dy);
        fp.addF64(i.angle);
        fp.addF64(i.angle_offset);
        fp.addF64(i.dirPointX);
        fp.addF64(i.dirPointY);
    }

    /**
     * Positions the shared buffer at the slot's byte offset (index 2 starts at 2 × 104 = 208) and
     * packs the whole record there without touching the allocation.
     */
    private void copyToArray(Item i, int index) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        mIOBuffer.reset(index * Item.sizeof);
        copyToArrayLocal(i, mIOBuffer);
    }

    /**
     * Stores the caller's Item object itself in the slot, so later edits to it are seen by get and
     * copyAll. With copyNow, the record is packed twice: into mIOBuffer to keep the full buffer
     * current, and into a fresh 104-byte packer that setFromFieldPacker writes to element index
     * alone.
     */
    public synchronized void set(Item i, int index, boolean copyNow) {
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        mItemArray[index] = i;
        if (copyNow) {
            copyToArray(i, index);
            FieldPacker fp = new FieldPacker(Item.sizeof);
            copyToArrayLocal(i, fp);
            mAllocation.setFromFieldPacker(index, fp);
        }
    }

    /**
     * Returns null while nothing has been stored; otherwise the stored Item, which is null for a
     * slot never written.
     */
    public synchronized Item get(int index) {
        return mItemArray == null ? null :  mItemArray[index];
    }

    /**
     * Each set_ method follows this pattern: create the buffer, array and slot on demand, update
     * the Item, and with copyNow true write the value into mIOBuffer at index × 104 plus the
     * field's byte offset and send a packer holding only that field to the allocation by member
     * index. Without copyNow only the Java copy changes, and mIOBuffer and the allocation keep the
     * old value until copyAll.
     */
    public synchronized void set_type(int index, int v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].type = v;
        if (copyNow) {
            // type is the first member, at byte offset 0 within the record.
            mIOBuffer.reset(index * Item.sizeof + 0);
            mIOBuffer.addI32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addI32(v);
            mAllocation.setFromFieldPacker(index, 0 /* type */, fp);
        }
    }

    public synchronized void set_id(int index, int v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].id = v;
        if (copyNow) {
            // id follows the 4-byte type, so it sits at offset 4.
            mIOBuffer.reset(index * Item.sizeof + 4);
            mIOBuffer.addI32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addI32(v);
            mAllocation.setFromFieldPacker(index, 1 /* id */, fp);
        }
    }

    public synchronized void set_orig_x(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].orig_x = v;
        if (copyNow) {
            // The first double starts at byte 8, right after the two ints, and each later double
            // is 8 bytes further on; at index 1, orig_x lands at 104 + 8 = 112.
            mIOBuffer.reset(index * Item.sizeof + 8);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            // The second argument is the member index from createElement (orig_x is the third
            // member, so 2), not a byte offset.
            mAllocation.setFromFieldPacker(index, 2 /* orig_x */, fp);
        }
    }

    public synchronized void set_orig_y(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].orig_y = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 16);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            mAllocation.setFromFieldPacker(index, 3 /* orig_y */, fp);
        }
    }

    public synchronized void set_max_dist(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].max_dist = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 24);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            mAllocation.setFromFieldPacker(index, 4 /* max_dist */, fp);
        }
    }

    public synchronized void set_mou_dx_norm(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].mou_dx_norm = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 32);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            mAllocation.setFromFieldPacker(index, 5 /* mou_dx_norm */, fp);
        }
    }

    public synchronized void set_mou_dy_norm(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].mou_dy_norm = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 40);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            mAllocation.setFromFieldPacker(index, 6 /* mou_dy_norm */, fp);
        }
    }

    public synchronized void set_max_dist_sq(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].max_dist_sq = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 48);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            mAllocation.setFromFieldPacker(index, 7 /* max_dist_sq */, fp);
        }
    }

    public synchronized void set_mou_dx(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].mou_dx = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 56);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            mAllocation.setFromFieldPacker(index, 8 /* mou_dx */, fp);
        }
    }

    public synchronized void set_mou_dy(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].mou_dy = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 64);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            mAllocation.setFromFieldPacker(index, 9 /* mou_dy */, fp);
        }
    }

    public synchronized void set_angle(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].angle = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 72);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            mAllocation.setFromFieldPacker(index, 10 /* angle */, fp);
        }
    }

    public synchronized void set_angle_offset(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].angle_offset = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 80);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            mAllocation.setFromFieldPacker(index, 11 /* angle_offset */, fp);
        }
    }

    public synchronized void set_dirPointX(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].dirPointX = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 88);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            mAllocation.setFromFieldPacker(index, 12 /* dirPointX */, fp);
        }
    }

    public synchronized void set_dirPointY(int index, double v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].dirPointY = v;
        if (copyNow) {
            // dirPointY is the last member: offset 96 plus its 8 bytes ends the record at exactly
            // 104.
            mIOBuffer.reset(index * Item.sizeof + 96);
            mIOBuffer.addF64(v);
            FieldPacker fp = new FieldPacker(8);
            fp.addF64(v);
            mAllocation.setFromFieldPacker(index, 13 /* dirPointY */, fp);
        }
    }

    /**
     * Getters return 0 before any slot array exists; after that they read only the Java copy,
     * never the allocation, so values the script writes there are not seen here.
     */
    public synchronized int get_type(int index) {
        return mItemArray == null ? 0 : mItemArray[index].type;
    }

    public synchronized int get_id(int index) {
        return mItemArray == null ? 0 : mItemArray[index].id;
    }

    public synchronized double get_orig_x(int index) {
        return mItemArray == null ? 0 : mItemArray[index].orig_x;
    }

    public synchronized double get_orig_y(int index) {
        return mItemArray == null ? 0 : mItemArray[index].orig_y;
    }

    public synchronized double get_max_dist(int index) {
        return mItemArray == null ? 0 : mItemArray[index].max_dist;
    }

    public synchronized double get_mou_dx_norm(int index) {
        return mItemArray == null ? 0 : mItemArray[index].mou_dx_norm;
    }

    public synchronized double get_mou_dy_norm(int index) {
        return mItemArray == null ? 0 : mItemArray[index].mou_dy_norm;
    }

    public synchronized double get_max_dist_sq(int index) {
        return mItemArray == null ? 0 : mItemArray[index].max_dist_sq;
    }

    public synchronized double get_mou_dx(int index) {
        return mItemArray == null ? 0 : mItemArray[index].mou_dx;
    }

    public synchronized double get_mou_dy(int index) {
        return mItemArray == null ? 0 : mItemArray[index].mou_dy;
    }

    public synchronized double get_angle(int index) {
        return mItemArray == null ? 0 : mItemArray[index].angle;
    }

    public synchronized double get_angle_offset(int index) {
        return mItemArray == null ? 0 : mItemArray[index].angle_offset;
    }

    public synchronized double get_dirPointX(int index) {
        return mItemArray == null ? 0 : mItemArray[index].dirPointX;
    }

    public synchronized double get_dirPointY(int index) {
        return mItemArray == null ? 0 : mItemArray[index].dirPointY;
    }

    /**
     * Repacks each slot into mIOBuffer in index order, then uploads the whole buffer starting at
     * record 0 in one call; copyToArray creates mIOBuffer on the first pass if it does not exist
     * yet.
     */
    public synchronized void copyAll() {
        for (int ct = 0; ct < mItemArray.length; ct++) copyToArray(mItemArray[ct], ct);
        mAllocation.setFromFieldPacker(0, mIOBuffer);
    }

    /**
     * Keeps the first min(old, new) Items: shrinking 5 to 3 drops slots 3 and 4, and growing
     * leaves the new slots null.
     */
    public synchronized void resize(int newSize) {
        if (mItemArray != null) {
            int oldSize = mItemArray.length;
            int copySize = Math.min(oldSize, newSize);
            // Equal sizes return before mAllocation.resize, so nothing at all changes.
            if (newSize == oldSize) {
                return;
            }
            Item ni[] = new Item[newSize];
            System.arraycopy(mItemArray, 0, ni, 0, copySize);
            mItemArray = ni;
        }
        // Runs even when no Item was ever stored, because a null mItemArray skips only the
        // Java-side copy.
        mAllocation.resize(newSize);
        // The old packed bytes are dropped and a new buffer is sized from the resized type; it has
        // to be refilled by copyAll or by setters with copyNow.
        if (mIOBuffer != null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
    }

}
