// Stand-in for the native media engine's layer snapshot (ARGB pixels, width*height*4 bytes).
package unnamed;

public class LayerSnapshot {
    public int width;
    public int height;
    public byte[] data;
}
