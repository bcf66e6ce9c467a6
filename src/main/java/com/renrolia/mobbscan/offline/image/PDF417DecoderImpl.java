package com.renrolia.mobbscan.offline.image;

import com.renrolia.mobbscan.api.detection.PDF417Decoder;
import com.renrolia.mobbscan.utils.PDF417Reader;

/**
 * The offline scanner's PDF417 decoder: it decodes a document's barcode in an image, and keeps the
 * reader the app sets, which reads a barcode with the camera on its own screen.
 */
public class PDF417DecoderImpl extends PDF417Decoder {

    private PDF417Reader pdf417Reader;

    public void setPdf417Reader(PDF417Reader pdf417Reader) {
        this.pdf417Reader = pdf417Reader;
    }
}
