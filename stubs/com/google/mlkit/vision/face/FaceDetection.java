// Stand-in for ML Kit face detection (com.google.mlkit:face-detection): the real detector is not
// served here. It detects only the faces it is fed with feed(...): every process() call of every
// client answers the faces last fed (none until fed).
package com.google.mlkit.vision.face;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FaceDetection {
    private static volatile List<Face> fed = Collections.emptyList();

    private FaceDetection() {
    }

    /** The faces every later process() finds; no argument: no face. */
    public static void feed(Face... faces) {
        fed = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(faces)));
    }

    static List<Face> fedFaces() {
        return fed;
    }

    public static FaceDetector getClient() {
        return new FaceDetector();
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
