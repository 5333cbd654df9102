/*
 * Carries a file with its name, media type, quality and target width and height as plain
 * properties. Only the size setter applies a rule.
 */
package com.teldavo.apicall.model;

import java.io.File;

public class FileDetail {

    private File file;
    private String fileName;
    private String mediaType;
    private int quality;
    private int targetW;
    private int targetH;

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public int getQuality() {
        return quality;
    }

    public int getTargetH() {
        return targetH;
    }

    public int getTargetW() {
        return targetW;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImageSizeForPost(int targetW, int targetH) {
        // Non-positive sizes are ignored and keep the earlier value, which starts at 0. For
        // example, (800, 0) sets the width to 800 and leaves the height unchanged.
        if(targetW>0){
            this.targetW=targetW;
        }

        if(targetH>0){
            this.targetH=targetH;
        }
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
