// Stand-in for the native face engine's liveness scorer (rentabex.mv.engine): the real engine is a
// native library that can't be had here. It loads nothing and scores every face with the score it
// is fed with feed(score).
package rentabex.mv.engine;

import android.content.res.AssetManager;

public class Lives {
    private static volatile float score = 0f;
    /** What loadModel returns: 0 means loaded. */
    public static volatile int loadResult = 0;

    /** The liveness score (0..1) every later detectLiveness() returns. */
    public static void feed(float livenessScore) {
        score = livenessScore;
    }

    public int loadModel(AssetManager assetManager) {
        return loadResult;
    }

    public float detectLiveness(byte[] yuv, int width, int height, int rotation, FaceBoxes face) {
        return score;
    }

    public void destroy() {
    }
}
