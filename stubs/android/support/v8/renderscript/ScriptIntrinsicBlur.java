/*
 * Stand-in for the support library's RenderScript ScriptIntrinsicBlur
 * (android.support.v8.renderscript): a separable Gaussian blur in plain Java. The kernel reaches
 * the radius in pixels, which is three standard deviations; pixels past an edge repeat the edge.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * There is no range check here, unlike the support library, which throws for a radius outside
     * the range above 0 and up to 25.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int width = input.type.width, height = input.type.height;
        int reach = (int) Math.ceil(radius);
        float sigma = radius / 3f;
        float[] weights = new float[2 * reach + 1];
        float sum = 0f;
        for (int i = -reach; i <= reach; i++)
            sum += weights[i + reach] = (float) Math.exp(-i * i / (2f * sigma * sigma));
        for (int i = 0; i < weights.length; i++)
            weights[i] /= sum;

        float[] rows = new float[input.data.length];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                for (int c = 0; c < 4; c++) {
                    float value = 0f;
                    for (int i = -reach; i <= reach; i++) {
                        int xi = Math.min(width - 1, Math.max(0, x + i));
                        value += weights[i + reach] * (input.data[(y * width + xi) * 4 + c] & 0xff);
                    }
                    rows[(y * width + x) * 4 + c] = value;
                }
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                for (int c = 0; c < 4; c++) {
                    float value = 0f;
                    for (int i = -reach; i <= reach; i++) {
                        int yi = Math.min(height - 1, Math.max(0, y + i));
                        value += weights[i + reach] * rows[(yi * width + x) * 4 + c];
                    }
                    output.data[(y * width + x) * 4 + c] = (byte) Math.min(255, Math.round(value));
                }
    }
}
