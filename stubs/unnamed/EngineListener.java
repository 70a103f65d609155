// Stand-in for the native media engine's listener type.
package unnamed;

public interface EngineListener {
    void onEngineParams(int width, int height);
}
