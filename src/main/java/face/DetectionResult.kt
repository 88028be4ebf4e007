/*
 * Observable face-detection result used by data binding. Setting any of the four box edges or the
 * confidence notifies that property's binding id, while time, threshold and hasFace are plain
 * fields. An instance is either built empty, meaning no face, or built from an engine FaceBoxes
 * and an elapsed time. In the second case it copies the box and marks a face as found.
 */
package face

import android.graphics.Rect
import androidx.databinding.BaseObservable
import rentabex.mv.engine.FaceBoxes

class DetectionResult() : BaseObservable() {

    // Data-binding property ids: bottom=1, confidence=2, hasFace=3, left=4, right=6, top=9
    var left = 0
        set(value) {
            field = value
            notifyPropertyChanged(4)
        }
    var top = 0
        set(value) {
            field = value
            notifyPropertyChanged(9)
        }
    var right = 0
        set(value) {
            field = value
            notifyPropertyChanged(6)
        }
    var bottom = 0
        set(value) {
            field = value
            notifyPropertyChanged(1)
        }
    var confidence = 0f
        set(value) {
            field = value
            notifyPropertyChanged(2)
        }
    /**
     * FaceEngine sets this to the milliseconds spent scoring liveness.
     */
    var time: Long = 0
    var threshold = 0f
    /**
     * Set only by markFaceFound, which also notifies binding id 3. Assigning it directly notifies
     * no observer.
     */
    var hasFace = false

    constructor(faceBoxes: FaceBoxes, time: Long) : this() {
        left = faceBoxes.left
        top = faceBoxes.top
        right = faceBoxes.right
        bottom = faceBoxes.bottom
        confidence = faceBoxes.confidence
        this.time = time
        markFaceFound()
    }

    fun markFaceFound() {
        hasFace = true
        notifyPropertyChanged(3)
    }

    /**
     * Copies only the four edges, and each one notifies its own binding id. Confidence and hasFace
     * are left unchanged, and the method returns this so calls can be chained.
     */
    fun setBounds(rect: Rect): DetectionResult {
        left = rect.left

        top = rect.top

        right = rect.right

        bottom = rect.bottom

        return this
    }

    override fun toString(): String {
        return "DetectionResult(left=$left, top=$top, right=$right, bottom=$bottom, confidence=$confidence, time=$time, threshold=$threshold, hasFace=$hasFace)"
    }

}
