/*
 * Plain record of one warp control: its origin, radius, drag and rotation state, filled by
 * WarpController.createControl and moveControl and read by its mapping methods.
 */
package com.zentarel.preggobooth.warp;

public class WarpControl {
    /** Warp Object id */
    public int id ;
    public int type ;
    /**
     * Package-private, so only code in this package reads and writes these fields directly.
     */
    double orig_x ;
    double orig_y, max_dist ;
    double mou_dx_norm, mou_dy_norm, max_dist_sq ;
    double mou_dx, mou_dy ;
    /** Warp value, used by WARP_ROTATE */
    double angle ;
    /** Warp value, used by WARP_ROTATE */
    double angle_offset ;
    double dirPointX ;
    double dirPointY ;
    EControlId controlId;
    /**
     * Chooses the branch that moveControl and the mapping methods take.
     */
    EWarpTypes warp_type;

    @Override
    public String toString() {
        return "WarpControl [id=" + id + ", type=" + type + ", orig_x="
                + orig_x + ", orig_y=" + orig_y + ", max_dist=" + max_dist
                + ", mou_dx_norm=" + mou_dx_norm + ", mou_dy_norm="
                + mou_dy_norm + ", max_dist_sq=" + max_dist_sq + ", mou_dx="
                + mou_dx + ", mou_dy=" + mou_dy + ", angle=" + angle
                + ", angle_offset=" + angle_offset + ", dirPointX=" + dirPointX
                + ", dirPointY=" + dirPointY + "]";
    }


}
