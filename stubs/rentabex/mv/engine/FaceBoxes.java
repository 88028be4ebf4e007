// Stand-in for the native face engine's face box (rentabex.mv.engine): the real engine is a native
// library that can't be had here. A box in frame pixels plus the confidence the engine gives it.
package rentabex.mv.engine;

public class FaceBoxes {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public float confidence;

    public FaceBoxes() {
    }

    public FaceBoxes(int left, int top, int right, int bottom, float confidence) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.confidence = confidence;
    }

    @Override
    public String toString() {
        return "FaceBoxes(" + left + ", " + top + ", " + right + ", " + bottom + ", " + confidence + ")";
    }
}
