/*
 * Bends a bitmap around circular control points, with a strength set by a stage number.
 * createControllers converts a region box into translate and scale controls held in the controls
 * list. warp then refreshes each control's displacement for the requested stage. After that it
 * walks columns and then rows, sending each pixel through every control in order and copying the
 * nearest source pixel into a reused output bitmap. warpTest performs the per-point mapping alone
 * for one coordinate.
 */
package com.zentarel.preggobooth.warp;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class MultipleThreadsWarpController extends AbstractWarpController {

    private static final int DEFAULT_MAX_DISTANCE = 40;
    /**
     * Controls for belly (4), chest (2) and butt (2). warp() indexes as many as createControllers
     * added.
     */
    private static final int NR_CONTROLLERS = 8;

    private static final int BELLY = 0;
    private static final int CHEST = 1;
    private static final int BUTT = 2;

    private static final int WARP_TRANSLATE = 0;
    private static final int WARP_SCALE = 1;

    /**
     * Appended to by createControllers and mutated by warp; NR_CONTROLLERS only sets the starting
     * capacity, so further createControllers calls keep adding controls.
     */
    private ArrayList<WarpControl> controls = new ArrayList<WarpControl>(NR_CONTROLLERS);
    /**
     * Built on the first warp call with that bitmap's size and config, and reused on every later
     * call.
     */
    private Bitmap outBitmap;

    public MultipleThreadsWarpController(Rectangle cropBox) {
        super(cropBox);
    }

    /**
     * Splits length into x = length·cos and y = length·sin of control.angle in degrees, e.g.
     * length 20 at 0° gives (20, 0). Controls whose id is BELLY add 5, 10 or 20 to y only at
     * stages 3, 6 and 9, before storing through the overload that takes dx and dy.
     */
    @Override
    protected void moveControl(WarpControl control, double length) {
        double lengthX = length * Math.cos(Math.toRadians(control.angle));
        double lengthY = length * Math.sin(Math.toRadians(control.angle));
        if(control.id == BELLY) {
            // belly controllers get an extra shift along y depending on the stage
            switch(stage) {
                case 3:
                    lengthY += 5;
                    break;
                case 6:
                    lengthY += 10;
                    break;
                case 9:
                    lengthY += 20;
                    break;
            }
        }
        moveControl(control, lengthX, lengthY);
    }

    /**
     * Using length for both axes makes mou_dx_norm equal length / max_dist, which the pixel
     * mapping uses as the zoom strength; the angle is ignored.
     */
    @Override
    protected void scaleControl(WarpControl control, double length) {
        // todo add real scale using for example matrix
        moveControl(control, length, length);
    }

    @Override
    public Bitmap warp(Bitmap bitmap, int stage){
        //creates the output bitmap if it doesn't exist yet
        if(outBitmap == null) {
            outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        }
        // Set first because moveControl reads stage when shifting belly controls.
        this.stage = stage;
        double oldX = 0;
        double oldY = 0;
        for(int i=0;i<controls.size();i++){
            //first we move the control points
            WarpControl control = controls.get(i);
            double distance;
            // Displacements are rebuilt from the stage on every call, not added to earlier ones,
            // since moveControl overwrites mou_dx and mou_dy; ids other than CHEST and BUTT take
            // the belly branch.
            switch(control.id) {
                case BELLY:
                default:
                    // Stage 9 with max_dist 140 gives 140 / 5 = 28; stage 6 gives about 18.7.
                    if (control.type == WARP_TRANSLATE) {
                        //move the controls
                        distance = ((stage/9.0f) * control.max_dist)/5.0;
                        moveControl(control, distance);
                        // remembers the origin of the translate control
                        oldX = control.orig_x;
                        oldY = control.orig_y;
                    }
                    if (control.type == WARP_SCALE) {
                        distance = ((stage/9.0f) * control.max_dist)/1.5;
                        control.orig_x = oldX;
                        control.orig_y = oldY;
                        scaleControl(control, distance);
                    }
                    break;
                case CHEST:
                    if (control.type == WARP_TRANSLATE) {
                        //move the controls
                        distance = ((stage/9.0f) * control.max_dist)/5.0;
                        moveControl(control, distance);
                    }
                    if (control.type == WARP_SCALE) {
                        distance = ((stage/9.0f) * control.max_dist)/1.5;
                        scaleControl(control, distance);
                    }
                    break;
                case BUTT:
                    // Butt translate uses divisor 14.5, so max_dist 120 at stage 9 moves only
                    // about 8.3.
                    if (control.type == WARP_TRANSLATE) {
                        //move the controls
                        distance = ((stage/9.0f) * control.max_dist)/14.5;
                        moveControl(control, distance);
                    }
                    if (control.type == WARP_SCALE) {
                        distance = ((stage/9.0f) * control.max_dist)/2.5;
                        scaleControl(control, distance);
                    }
                    break;
            }
        }

        double u, v;
        double msq, rsq;
        double a, edge_dist;
        // we need to iterate over each pixel of the bitmap and find which control point influences it
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                u = x;
                v = y;
                int pixel;
                // Each control measures from the (u, v) produced by the controls before it, so
                // list order matters.
                for(WarpControl c: controls){
                    double dx = u - c.orig_x;
                    double dy = v - c.orig_y;
                    // A bounding-square test skips the squared distance for points far from the
                    // control.
                    if (dx > -c.max_dist && dx < c.max_dist && dy > -c.max_dist && dy < c.max_dist) {
                        rsq = dx*dx + dy*dy;
                        if (rsq < c.max_dist_sq){
                            if(c.type == WARP_TRANSLATE) {
                                // Weight a = (edge / (edge + msq))², with edge = R² − r²: 0 at the
                                // rim, 1 where the offset equals the displacement. With
                                // displacement (10, 0) and dx 10, u drops by 10 and samples the
                                // control's origin.
                                msq = (dx - c.mou_dx) * (dx - c.mou_dx) + (dy - c.mou_dy) * (dy - c.mou_dy);
                                edge_dist = c.max_dist_sq - rsq;
                                a = edge_dist/(edge_dist + msq);
                                a *= a;
                                u -= c.mou_dx*a;
                                v -= c.mou_dy*a;
                            }else {
                                // With s = mou_dx_norm, a = 1 − s·(r/R − 1)²; for s 0.5 the centre
                                // samples at half its offset (about 2× zoom) and the rim at its
                                // own offset.
                                double rnorm = Math.sqrt((float)(rsq/c.max_dist_sq));
                                a = 1-c.mou_dx_norm*(rnorm-1)*(rnorm-1);
                                u = c.orig_x + a*dx;
                                v = c.orig_y + a*dy;
                            }
                        }
                    }
                }
                // Only coordinates strictly inside (0, w) × (0, h) are truncated and sampled;
                // anything else, including exactly 0, keeps the original pixel at (x, y).
                if(u > 0 && v > 0 && u < w && v < h) {
                    pixel = bitmap.getPixel((int) u, (int) v);
                    outBitmap.setPixel(x, y, pixel);
                }else{
                    pixel = bitmap.getPixel(x, y);
                    outBitmap.setPixel(x, y, pixel);
                }
            }
        }

        return outBitmap;
    }

    public WarpControl createControl(int x, int y, int type){
        WarpControl c = new WarpControl();
        c.orig_x = x;
        c.orig_y = y;
        c.max_dist = DEFAULT_MAX_DISTANCE;
        c.type = type;
        return c;
    }

    /**
     * Ignores null. Dividing by max_dist and multiplying back leaves mou_dx equal to dx when
     * max_dist > 0, and 0 otherwise; e.g. dy 12 with max_dist 120 gives mou_dy_norm 0.1.
     */
    public void moveControl(WarpControl c, double dx, double dy){
        if(c != null) {

            if (c.max_dist > 0) {
                c.mou_dx_norm = dx / c.max_dist;
                c.mou_dy_norm = dy / c.max_dist;
            }else{
                c.mou_dx_norm = 0;
                c.mou_dy_norm = 0;
            }

            // Refreshed here so that a max_dist changed after createControl is used in the radius
            // test of the pixel loop.
            c.max_dist_sq = c.max_dist * c.max_dist;
            c.mou_dx = c.mou_dx_norm * c.max_dist;
            c.mou_dy = c.mou_dy_norm * c.max_dist;

        }
    }

    /**
     * Converts box to real coordinates, then adds one translate and scale pair at one point for
     * chest or butt, or a pair on the top edge and a pair on the bottom edge for belly.
     */
    @Override
    public void createControllers(Rectangle box, EControlId id) {
        // coordinates calculated in real coordinates (not normalized)
        box.computeRealCoordinates(cropBox);

        double angle = box.getRotationAngle();

        Log.d("db", "angle"+  angle + " id:" + id);
        angle = Math.abs(angle);
        angle = angle % 360;

        Log.d("temp", "sin:" + Math.sin(angle));
        Log.d("temp", "cos:" + Math.cos(angle));
        int multiplier = 1;
        // Below 90° after abs and modulo 360 the anchor is left + width, otherwise left; e.g. 45
        // and -400 (which becomes 40) give the right edge, 120 the left.
        if(angle >= 90)
            multiplier = 0;

        int intId;
        if(id == EControlId.BELLY)
            intId = BELLY;
        else if(id == EControlId.BUTT)
            intId = BUTT;
        else
            intId = CHEST;

        if(id != EControlId.BELLY) {
            WarpControl control = createControl(box.getLeft() + multiplier * box.getWidth(), box.getTop(), WARP_TRANSLATE);
            control.max_dist = 3*box.getWidth();
            control.id = intId;
            control.angle = box.getRotationAngle();
            controls.add(control);

            control = createControl(box.getLeft() + multiplier * box.getWidth(), box.getTop(), WARP_SCALE);
            control.max_dist = 3*box.getWidth();
            control.id = intId;
            control.angle = box.getRotationAngle();
            controls.add(control);

        }
        else {
            // Belly radius is 3.5 × box width, e.g. 140 for a 40-wide box, against 3 × width for
            // chest and butt.
            double bellyMultiplier = 3.5;

            // belly
            WarpControl control = createControl(box.getLeft() + multiplier * box.getWidth(), box.getTop(), WARP_TRANSLATE);
            control.max_dist = bellyMultiplier*box.getWidth();
            control.id = intId;
            control.angle = box.getRotationAngle();
            controls.add(control);

            control = createControl(box.getLeft() + multiplier * box.getWidth(), box.getTop(), WARP_SCALE);
            control.max_dist = bellyMultiplier*box.getWidth();
            control.id = intId;
            control.angle = box.getRotationAngle();
            controls.add(control);


            // add the points at the bottom of the box using the height
            control = createControl(box.getLeft() + multiplier * box.getWidth(), box.getTop() + box.getHeight(), WARP_TRANSLATE);
            control.max_dist = bellyMultiplier*box.getWidth();
            control.id = intId;
            control.angle = box.getRotationAngle();
            controls.add(control);

            control = createControl(box.getLeft() + multiplier * box.getWidth(), box.getTop() + box.getHeight(), WARP_SCALE);
            control.max_dist = bellyMultiplier*box.getWidth();
            control.id = intId;
            control.angle = box.getRotationAngle();
            controls.add(control);
        }
    }

    /**
     * Runs one point through every control as the pixel loop in warp does and returns the
     * truncated source coordinate, with no bounds check or fallback.
     */
    private int[] warpTest(int x, int y){
        double u = x;
        double v = y;

        for(WarpControl c: controls){
            double dx = u - c.orig_x;
            double dy = v - c.orig_y;
            if (dx > -c.max_dist && dx < c.max_dist && dy > -c.max_dist && dy < c.max_dist) {
                double rsq = dx*dx + dy*dy;
                if (rsq < c.max_dist_sq){
                    switch(c.type){
                        case WARP_SCALE:
                            double rnorm = Math.sqrt((float)(rsq/c.max_dist_sq));
                            double a = 1-c.mou_dx_norm*(rnorm-1)*(rnorm-1);
                            u = c.orig_x + a*dx;
                            v = c.orig_y + a*dy;
                            break;

                        case WARP_TRANSLATE:
                            double msq = (dx - c.mou_dx) * (dx - c.mou_dx) + (dy - c.mou_dy) * (dy - c.mou_dy);
                            double edge_dist = c.max_dist_sq - rsq;
                            a = edge_dist/(edge_dist + msq);
                            a *= a;
                            u -= c.mou_dx*a;
                            v -= c.mou_dy*a;
                            break;
                    }
                }
            }
        }
        return new int[]{(int)u, (int)v};
    }
}
