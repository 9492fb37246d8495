/*
 * The AudioClock of an encode: a frame started with beginFrame waits while an announced audio
 * chunk has not yet reached the encoder, so a video frame is never stamped ahead of the audio
 * written for its time, and a chunk is announced only between frames. Until start, and after stop,
 * frames never wait, so an encode without audio (a slideshow) runs its frames straight through.
 */
package unnamed;

public class RealAudioClock implements AudioClock {
    private boolean started;
    private boolean pending;
    private boolean inFrame;

    @Override
    public synchronized void prepare() {
        while (inFrame) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        pending = true;
    }

    @Override
    public synchronized void start() {
        started = true;
    }

    @Override
    public synchronized void skip() {
        pending = false;
        notifyAll();
    }

    @Override
    public synchronized void update() {
        pending = false;
        notifyAll();
    }

    @Override
    public synchronized void stop() {
        started = false;
        pending = false;
        notifyAll();
    }

    public synchronized void beginFrame() {
        while (started && pending) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        inFrame = true;
    }

    public synchronized void endFrame() {
        inFrame = false;
        notifyAll();
    }
}
