/*
 * Abstract Tracker holding a timestamp, min and max bounds, a threshold and a scale. Subclasses
 * supply reading, scaling, normalizing and comparison, while this class provides getters and
 * setScale.
 */
package app.range;

public abstract class RangeTracker implements Tracker {
    public long timestamp = 0L;
    public float minValue = 0.0f;
    public float maxValue = 0.0f;
    public float scale = Float.MIN_VALUE;
    public float threshold = 0.0f;
    public float scaledValue = Float.MIN_VALUE;

    public abstract float applyValue(float f);

    public abstract boolean isAbove(float f);

    public abstract float normalize(float f);

    public abstract float readValue();

    public abstract float scaleTo(float f);

    public float getMaxValue() {
        return this.maxValue;
    }

    public float getMinValue() {
        return this.minValue;
    }

    public float getTimestamp() {
        return this.timestamp;
    }

    public RangeTracker setScale(float f) {
        // Example: setScale(-2) stores scale 2 and scaledValue 125, because the sign is dropped
        // before multiplying by 62.5.
        this.scale = Math.abs(f);
        this.scaledValue = this.scale * 62.5f;
        return this;
    }
}
