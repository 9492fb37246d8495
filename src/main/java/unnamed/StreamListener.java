/*
 * Callbacks for a stream's start, each frame, each segment label, and its close.
 */
package unnamed;

public interface StreamListener {
    void onClose();
    void onFrame(FrameEvent frame);
    void onSegment(Label segment);
    void onStart();
}
