// Stand-in for the native face engine's detector (rentabex.mv.engine): the real engine is a native
// library that can't be had here. It loads nothing and detects only the faces it is fed with
// feed(...): every detect() call returns a copy of the boxes last fed (none until fed).
package rentabex.mv.engine;

import android.content.res.AssetManager;

public class FaceDetectors {
    private static volatile FaceBoxes[] fed = new FaceBoxes[0];
    /** What loadModel returns: 0 means loaded. */
    public static volatile int loadResult = 0;

    /** The faces every later detect() finds (frame pixels); no argument: no face. */
    public static void feed(FaceBoxes... faces) {
        fed = faces.clone();
    }

    public int loadModel(AssetManager assetManager) {
        return loadResult;
    }

    public FaceBoxes[] detect(byte[] yuv, int width, int height, int rotation) {
        FaceBoxes[] faces = fed;
        FaceBoxes[] out = new FaceBoxes[faces.length];
        for (int i = 0; i < faces.length; i++) {
            FaceBoxes f = faces[i];
            out[i] = new FaceBoxes(f.left, f.top, f.right, f.bottom, f.confidence);
        }
        return out;
    }

    public void destroy() {
    }
}
