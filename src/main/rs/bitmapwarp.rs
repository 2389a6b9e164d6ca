/*
 * Warps a bitmap through a list of controls. ScriptC_bitmapwarp and ScriptField_WarpControl (in
 * warp/) are reflected from this file: the order of the globals below gives their slots.
 * Each output pixel is mapped through the first nrControls controls, translate and scale, the same
 * way as RenderscriptWarpController.warpTest, and takes gIn's pixel at the mapped point, or its
 * own pixel when that point falls outside the image.
 */
#pragma version(1)
#pragma rs java_package_name(com.zentarel.preggobooth.warp)

typedef struct WarpControl {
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
} WarpControl_t;

rs_allocation gIn;              // slot 0: source pixels
rs_allocation gOut;             // slot 1
uchar4 *gInPixels;              // slot 2
uchar4 *gOutPixels;             // slot 3
int width;                      // slot 4: size of gIn
int height;                     // slot 5
int nrControls;                 // slot 6: controls in use, at most NR_CONTROLS
WarpControl_t *controls;        // slot 7

const int NR_CONTROLS = 8;      // slot 8
const int WARP_TRANSLATE = 0;   // slot 9
const int WARP_SCALE = 1;       // slot 10

void root(uchar4 *v_out, uint32_t x, uint32_t y) {
	double fu = x;
	double fv = y;

	for (int i = 0; i < nrControls; i++) {
		const WarpControl_t *c = &controls[i];
		double dx = fu - c->orig_x;
		double dy = fv - c->orig_y;
		// cheap square test first, then the circle of radius max_dist
		if ((dx > -c->max_dist) && (dx < c->max_dist) && (dy > -c->max_dist) && (dy < c->max_dist)) {
			double rsq = dx * dx + dy * dy;
			if (rsq < c->max_dist_sq) {
				double a;
				if (c->type == WARP_TRANSLATE) {
					double msq = (dx - c->mou_dx) * (dx - c->mou_dx) + (dy - c->mou_dy) * (dy - c->mou_dy);
					double edge_dist = c->max_dist_sq - rsq;
					a = edge_dist / (edge_dist + msq);
					a *= a;
					fu = fu - c->mou_dx * a;
					fv = fv - c->mou_dy * a;
				} else if (c->type == WARP_SCALE) {
					double rnorm = sqrt((float) (rsq / c->max_dist_sq));
					a = 1.0 - c->mou_dx_norm * (rnorm - 1.0) * (rnorm - 1.0);
					fu = c->orig_x + a * dx;
					fv = c->orig_y + a * dy;
				}
			}
		}
	}

	int u = (int) fu;
	int v = (int) fv;
	if (u >= 0 && u < width && v >= 0 && v < height) {
		*v_out = rsGetElementAt_uchar4(gIn, u, v);
	} else {
		*v_out = rsGetElementAt_uchar4(gIn, x, y);
	}
}
