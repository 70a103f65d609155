// Stand-in for the native media engine's push controller: nothing is pushed; flags are only stored.
package unnamed;

public class PushextController {
    private static final PushextController instance = new PushextController();
    private boolean flag;
    private boolean paused;

    public static PushextController getInstance() {
        return instance;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void clearState() {
        flag = false;
        paused = false;
    }

    public boolean applyOption(boolean option) {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public boolean applyFlag(boolean flag) {
        this.flag = flag;
        return false;
    }

    public boolean isReady() {
        return false;
    }

    public boolean isRunning() {
        return false;
    }

    public boolean applyState(boolean running) {
        return false;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean setPaused(boolean paused) {
        this.paused = paused;
        return true;
    }

    public boolean isStopped() {
        return true;
    }
}
