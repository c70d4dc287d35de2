// Stand-in for tess-two's TessBaseAPI (its AAR carries only Android-ABI native libraries, which do
// not load on this host). It hands on to the host's Tesseract through tess4j's TessAPI, call for
// call: init, setImage, getUTF8Text, clear and end. (tess4j's TessAPI1 binds every function at
// load and fails on a Tesseract older than tess4j's; TessAPI binds each on first use.)
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.io.File;
import java.nio.ByteBuffer;

public class TessBaseAPI {
    private static final TessAPI API = TessAPI.INSTANCE;

    private ITessAPI.TessBaseAPI handle;
    private ByteBuffer image;

    public TessBaseAPI() {
        handle = API.TessBaseAPICreate();
    }

    /**
     * As in tess-two, datapath is the folder that holds tessdata/, which must hold the language's
     * traineddata file. Tesseract itself is given the tessdata folder.
     */
    public boolean init(String datapath, String language) {
        if (datapath == null) {
            throw new IllegalArgumentException("Data path must not be null!");
        }
        if (!datapath.endsWith(File.separator)) {
            datapath += File.separator;
        }
        File tessdata = new File(datapath + "tessdata");
        if (!tessdata.isDirectory()) {
            throw new IllegalArgumentException("Data path must contain subfolder tessdata!");
        }
        // The whole language string is checked as one file, so "eng+deu" throws here; tess-two
        // checks the file of each "+"-joined language.
        File data = new File(tessdata, language + ".traineddata");
        if (!data.exists()) {
            throw new IllegalArgumentException("Data file not found at " + data.getPath());
        }
        return API.TessBaseAPIInit3(handle, tessdata.getPath() + File.separator, language) == 0;
    }

    /** The bitmap goes to Tesseract as 8-bit RGB. */
    public void setImage(Bitmap bmp) {
        if (bmp == null) {
            throw new RuntimeException("Failed to read bitmap");
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        image = ByteBuffer.allocateDirect(pixels.length * 3);
        for (int p : pixels) {
            image.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p);
        }
        image.flip();
        API.TessBaseAPISetImage(handle, image, width, height, 3, width * 3);
    }

    /** The recognised text, trimmed as tess-two does; null if Tesseract gives none. */
    public String getUTF8Text() {
        Pointer text = API.TessBaseAPIGetUTF8Text(handle);
        if (text == null) {
            return null;
        }
        String result = text.getString(0, "UTF-8");
        API.TessDeleteText(text);
        return result.trim();
    }

    public void clear() {
        API.TessBaseAPIClear(handle);
        image = null;
    }

    /** Frees the engine; the object can't be used afterwards. */
    public void end() {
        if (handle != null) {
            API.TessBaseAPIEnd(handle);
            API.TessBaseAPIDelete(handle);
            handle = null;
        }
    }
}
