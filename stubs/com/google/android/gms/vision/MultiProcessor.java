// Stand-in for Google Play services' vision library, which needs Play services on a device: gives
// each detected item its own tracker, made by the factory.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MultiProcessor<T> implements Detector.Processor<T> {

    /**
     * An item missing from this many frames in a row is done.
     */
    private static final int MAX_GAP_FRAMES = 3;

    private final Factory<T> factory;
    private final Map<Integer, Tracker<T>> trackers = new HashMap<>();
    private final Map<Integer, Integer> gaps = new HashMap<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    /**
     * Unlike the library's builder, this one has no setMaxGapFrames, so the gap stays fixed at
     * three frames.
     */
    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }

    /**
     * Trackers are created and called on the thread that delivers the frame.
     */
    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(item);
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            gaps.put(id, 0);
            tracker.onUpdate(detections, item);
        }
        Iterator<Map.Entry<Integer, Tracker<T>>> iterator = trackers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Tracker<T>> entry = iterator.next();
            if (items.indexOfKey(entry.getKey()) >= 0) {
                continue;
            }
            int gap = gaps.get(entry.getKey()) + 1;
            gaps.put(entry.getKey(), gap);
            entry.getValue().onMissing(detections);
            if (gap >= MAX_GAP_FRAMES) {
                entry.getValue().onDone();
                gaps.remove(entry.getKey());
                iterator.remove();
            }
        }
    }

    @Override
    public void release() {
        for (Tracker<T> tracker : trackers.values()) {
            tracker.onDone();
        }
        trackers.clear();
        gaps.clear();
    }
}
