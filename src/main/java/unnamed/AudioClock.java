/*
 * Keeps the video frames of an encode in step with its audio. The audio side announces a chunk
 * (prepare, start), then reports it queued to the encoder (update) or that none was needed (skip);
 * stop ends the clock when the encode finishes.
 */
package unnamed;

public interface AudioClock {
    void prepare();

    void start();

    void skip();

    void update();

    void stop();
}
