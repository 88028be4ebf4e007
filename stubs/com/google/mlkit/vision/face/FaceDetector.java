// Stand-in for ML Kit's FaceDetector (see FaceDetection): answers the fed faces as a completed
// play-services Task.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

public class FaceDetector implements Closeable {
    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.forResult(FaceDetection.fedFaces());
    }

    @Override
    public void close() {
    }
}
