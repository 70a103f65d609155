// Stand-in for the native media engine's camera snap controller: no camera, no frames.
package unnamed;

public class SnapController {
    public interface FrameCallback {
        void onFrame(int frameFormat, byte[] data, int width, int height, int videoFormat, long frameTime, int videoType, boolean mirrored);
    }

    private static final SnapController instance = new SnapController();
    private int width;
    private int height;

    public static SnapController getInstance() {
        return instance;
    }

    public boolean applyOption(boolean option) {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public boolean setFlag(boolean flag) {
        return false;
    }

    public boolean isReady() {
        return false;
    }

    public boolean isRecording() {
        return false;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void start(FrameCallback callback) {
    }

    public void stop() {
    }
}
