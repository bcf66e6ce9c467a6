package com.renrolia.mobbscan.api;

/**
 * An image the engine works on: a name, the file it is stored in on a server, and on the device
 * the image itself (a Bitmap) as its value.
 */
public class MobbScanImage {

    private final String name;

    private String path;

    private Object value;

    public MobbScanImage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
