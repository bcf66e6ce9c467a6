package com.renrolia.mobbscan.api.result;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** The faces of a face capture: one still, or the faces the scanning server found in a video. */
public class MobbScanFaceAcquisitorData {

    private final ArrayList<Bitmap> faces;

    public MobbScanFaceAcquisitorData(Bitmap face) {
        faces = new ArrayList<>();
        faces.add(face);
    }

    public MobbScanFaceAcquisitorData(ArrayList<Bitmap> faces) {
        this.faces = faces;
    }

    public ArrayList<Bitmap> getFaces() {
        return faces;
    }
}
