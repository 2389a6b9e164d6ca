package com.zentarel.preggobooth.warp;

import android.graphics.Bitmap;
import android.util.Log;

public class MTImageController {
    private Bitmap originalImage;
    private float offsetScaleX;
    private float offsetScaleY;
    private Point offsetPoint;

    public MTImageController(Bitmap originalImage) {
        this.originalImage = originalImage;
        offsetPoint = new Point();
    }

    public void setCroppedRect(Rectangle cropBox) {
        float scale = cropBox.getScale();
        // ratio between the original image and the scaled crop box
        offsetScaleX = originalImage.getWidth() / (cropBox.getWidth() * scale);
        offsetScaleY = originalImage.getHeight() / (cropBox.getHeight() * scale);

        // store the offset point
        offsetPoint.x = cropBox.getLeft() * scale;
        offsetPoint.y = cropBox.getTop() * scale;
    }


    /**
     * Only logs the mapped point: x divided by the ratio plus the scaled crop origin.
     */
    public void print(int x, int y) {
        // cropped image does not necessarily start at zero
        float newX = (x / offsetScaleX) + offsetPoint.x;
        float newY = (y / offsetScaleY) + offsetPoint.y;
        Log.d("db", "newX: " + newX + " newY:" + newY);

    }

    // TODO add control point
    public void addControllPointFromMTControllView(Rectangle box) {
    }


}
