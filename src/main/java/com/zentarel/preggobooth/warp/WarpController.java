/*
 * Builds warp controls, updates them from drag offsets, and maps a point back through a list of
 * controls to find where it samples from. createControl sets only the origin, a radius of 40 and
 * the warp type; moveControl derives the normalised drag, the squared radius and, for rotation, an
 * accumulated angle. mapping and mappingf apply each control in list order, feeding one control's
 * output point into the next, and skip any control whose radius does not contain the current
 * point. Because max_dist_sq stays 0 until moveControl runs, a control has no effect on either
 * mapping before its first move.
 */
package com.zentarel.preggobooth.warp;

import android.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;

public class WarpController {
    private static final double DY_PERCENTAGE = 1.0;
    private static final int DEFAULT_MAX_DISTANCE = 40;
    private static final int DY_OFFSET = 20;
    /**
     * Squared length with no square root; comparing it with max_dist_sq keeps sqrt out of the
     * radius test.
     */
    private double hypotsq(double x, double y) {
        return x*x + y*y;
    }

    /**
     * Every other field keeps its Java default of 0, including angle_offset, which moveControl
     * treats as not yet set.
     */
    public WarpControl createControl(int x, int y, EWarpTypes warpType) {
        WarpControl c = new WarpControl();
        c.orig_x = x;
        c.orig_y = y;
        c.max_dist = DEFAULT_MAX_DISTANCE;
        c.warp_type = warpType;
        return c;
    }

    public double sqr(double x) {
        return x*x;
    }

    /**
     * A null control is ignored.
     */
    public void moveControl(WarpControl c, double dx, double dy) {
        if (c != null) {
            // Squaring the square root gives back dx² + dy² up to rounding; only the rotate branch
            // reads it.
            double cur_dist = Math.sqrt(hypotsq(dx, dy));
            double cur_dist_sq = sqr(cur_dist);

            // A radius of 0 or less zeroes the drag instead of dividing by it.
            if (c.max_dist > 0.0) {
                c.mou_dx_norm = dx/c.max_dist ;
                c.mou_dy_norm = dy/c.max_dist ;
            } else {
                c.mou_dy_norm = 0.0;
                c.mou_dx_norm = 0.0;
            }

            if (c.warp_type == EWarpTypes.WARP_ROTATE) {
                /* Get desired target angle */
                if (cur_dist_sq >= sqr(5)) {
                    double new_angle = Math.atan2(dy , dx);
                    double delta_angle;

                    // An offset of 0 counts as unset, so the first drag of 5 units or more fixes
                    // the reference direction that angle is measured from.
                    if (c.angle_offset == 0.0) c.angle_offset = new_angle;
                    // Wrapping delta into [-π, π] keeps angle continuous across the atan2 jump at
                    // ±π; with offset 0.5, angle 0 and new angle 0.8, delta is 0.3 and angle
                    // becomes 0.3.
                    delta_angle = new_angle - c.angle_offset - c.angle;
                    while (delta_angle > M_PI) delta_angle -= 2.0*M_PI;
                    while (delta_angle < -M_PI) delta_angle += 2.0*M_PI;
                    c.angle += delta_angle;
                }
            }
            c.max_dist_sq = sqr(c.max_dist) ;
            // With a positive radius mou_dx ends equal to dx: dx 10 and radius 40 give a norm of
            // 0.25 and mou_dx 10.
            c.mou_dx = c.mou_dx_norm*c.max_dist ;
            c.mou_dy = c.mou_dy_norm*c.max_dist ;
        }

    }

    private static final double M_PI = Math.PI;

    /**
     * Results are cut toward zero by the int cast, so -0.5 and 0.9 both become 0.
     */
    public int[] mapping(ArrayList<WarpControl> controls, double x, double y) {
        double fu, fv;
        fu = x;
        fv = y;

        ListIterator<WarpControl> iterControl = controls.listIterator();
        while (iterControl.hasNext()) {
            WarpControl c = iterControl.next();
            double fnewu, fnewv, a, rnorm;

            fnewu = fu ;
            fnewv = fv ;
            double dx = fu - c.orig_x ;
            double dy = fv - c.orig_y ;
            double rsq = hypotsq(dx, dy);
            if (rsq >= c.max_dist_sq) continue; /* Source pixel is outside of the warping feature */
            switch (c.warp_type) {
            case WARP_TRANSLATE:
            {
                // msq is the squared distance from the point to origin plus drag, so a point
                // exactly at the dragged position gets a = 1 and samples from orig; a falls toward
                // 0 at the radius, where edge_dist is 0.
                double msq = hypotsq(dx - c.mou_dx, dy - c.mou_dy);
                double edge_dist = c.max_dist_sq - rsq;
                a = edge_dist / (edge_dist + msq);
                a *= a;
                fnewu -= c.mou_dx * a;
                fnewv -= c.mou_dy * a;
            }
                break;
                case WARP_ROTATE:
                {
                    // as in mappingf: the full angle at the centre, none at the edge
                    a = 1.0 - rsq / c.max_dist_sq;
                    double alpha = sqr(a) * c.angle;
                    // Rotates the offset (dx, dy) by -alpha about the control's origin.
                    fnewu = dx * Math.cos(alpha) + dy * Math.sin(alpha) + c.orig_x;
                    fnewv = dy * Math.cos(alpha) - dx * Math.sin(alpha) + c.orig_y;
                }
                break;
                default:
                {
                    /* every other type is mapped as a scale here */
                    rnorm = Math.sqrt(rsq / c.max_dist_sq);
                    // With mou_dx_norm 0.25, a is 0.75 at the centre and 1 at the radius, so the
                    // scaling fades out toward the edge.
                    a = 1.0 - c.mou_dx_norm * sqr(rnorm - 1.0);

                    fnewu = c.orig_x + a*dx;
                    fnewv = c.orig_y + a*dy;
                }
                break;
            }
            fu = fnewu;
            fv = fnewv;
        }

        return new int[]{(int) fu, (int) fv};

    }

    public void display() {
        Log.d("fail", "not altered: "+notAltered);
        notAltered = 0;
    }

    private int notAltered = 0;

    /**
     * Runs the same chain as mapping but returns floats without truncation, and null for a null
     * list; a warp type with no case here leaves that control's point unchanged.
     */
    public float[] mappingf(ArrayList<WarpControl> controls, double x, double y) {
        double fu = x;
        double fv = y;
        if (controls != null) {
            ListIterator<WarpControl> iterControl = controls.listIterator();
            while (iterControl.hasNext()) {
                WarpControl c = iterControl.next();
                double a, si, cs, rnorm, dx, dy, msq;
                double fnewu, fnewv, alpha, edge_dist;
                fnewu = fu;
                fnewv = fv;
                dx = fu - c.orig_x;
                dy = fv - c.orig_y;

                // Cheap box test before the squared distance; with DY_PERCENTAGE 1.0 the box is
                // the square around the circle, so it drops only points the circle test would also
                // drop.
                if (!(dx > -c.max_dist && dx < c.max_dist && dy > -DY_PERCENTAGE*c.max_dist && dy < DY_PERCENTAGE*c.max_dist)) {
                    continue;
                }
                double rsq = hypotsq(dx, dy);
                if (rsq >= c.max_dist_sq) {
                    continue; /* Source pixel is outside of the warping feature */
                }

                switch (c.warp_type) {
                case  WARP_TRANSLATE:
                {
                    msq = hypotsq(dx - c.mou_dx, dy - c.mou_dy);
                    edge_dist = c.max_dist_sq - rsq;
                    a = edge_dist / (edge_dist + msq);
                    a = a*a;
                    fnewu -= c.mou_dx*a;
                    fnewv -= c.mou_dy*a;
                }
                    break;
                    case WARP_SCALE:
                    {
                        rnorm = Math.sqrt(rsq / c.max_dist_sq);
                        a = 1.0 - c.mou_dx_norm*sqr(rnorm-1.0) ;

                        fnewu = c.orig_x + a*dx;
                        fnewv = c.orig_y + a*dy;
                    }
                    break;
                    case WARP_ROTATE:
                    {
                        a = (1.0 - rsq / c.max_dist_sq);
                        alpha = sqr(a)* c.angle;
                        si = Math.sin(alpha);
                        cs = Math.cos(alpha);

                        fnewu = dx*cs + dy*si + c.orig_x;
                        fnewv = dy*cs - dx*si + c.orig_y;
                    }
                    break;
                }
                fu = fnewu;
                fv = fnewv;
            }

            float fs[] = new float[2];
            fs[0] = (float) fu;
            fs[1] = (float) fv;
            return fs;
        }
        return null;
    }

}
