/*
 * Holds one page's height, width, rotation and crop and media box edges as integers. loadFrom
 * fills them from a library page-info object, and copyFrom fills them from another instance.
 * newInstance gives the list classes blank entries of this type.
 */
package app.signing;

import obnorix.PDF.TElPDFPageInfo;

public class PageBoxInfo extends Item {

    public int getCropLeft() {
        return cropLeft;
    }

    public int getCropBottom() {
        return cropBottom;
    }

    public int getCropRight() {
        return cropRight;
    }

    public int getCropTop() {
        return cropTop;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getRotation() {
        return rotation;
    }

    public int getMediaLeft() {
        return mediaLeft;
    }

    public int getMediaBottom() {
        return mediaBottom;
    }

    public int getMediaRight() {
        return mediaRight;
    }

    public int getMediaTop() {
        return mediaTop;
    }

    public int cropLeft;
    public int cropBottom;
    public int cropRight;
    public int cropTop;
    public int height;
    public int width;
    public int rotation;
    public int mediaLeft;
    public int mediaBottom;
    public int mediaRight;
    public int mediaTop;

    @Override
    public void copyFrom(Item source) {
        // Sources of any other type go to throwInvalidObjectType before the cast below.
        if (!(source instanceof PageBoxInfo)) CoreUtils.throwInvalidObjectType();
        PageBoxInfo src = (PageBoxInfo) source;
        cropLeft = src.cropLeft; cropBottom = src.cropBottom; cropRight = src.cropRight; cropTop = src.cropTop;
        height = src.height; width = src.width; rotation = src.rotation;
        mediaLeft = src.mediaLeft; mediaBottom = src.mediaBottom; mediaRight = src.mediaRight; mediaTop = src.mediaTop;
    }

    public void loadFrom(TElPDFPageInfo pageInfo) {
        // Height, width and rotation are read outside the try, so they are kept even if a box read
        // below throws.
        height = pageInfo.getHeight();
        width = pageInfo.getWidth();
        rotation = pageInfo.getRotate();
        try {
            // Box edges are rounded to the nearest integer, so 595.5 becomes 596. If any getter
            // throws, the catch swallows it, and the fields after the failing one keep their
            // previous values.
            cropLeft = (int)Math.round(pageInfo.getCropLLX());
            cropBottom = (int)Math.round(pageInfo.getCropLLY());
            cropRight = (int)Math.round(pageInfo.getCropURX());
            cropTop = (int)Math.round(pageInfo.getCropURY());
            mediaLeft = (int)Math.round(pageInfo.getMediaLLX());
            mediaBottom = (int)Math.round(pageInfo.getMediaLLY());
            mediaRight = (int)Math.round(pageInfo.getMediaURX());
            mediaTop = (int)Math.round(pageInfo.getMediaURY());
        } catch (Throwable ignored) {}
    }

    @Override
    public Item newInstance() { return new PageBoxInfo(); }

}
