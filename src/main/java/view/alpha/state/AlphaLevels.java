package view.alpha.state;

public interface AlphaLevels {
    /**
     * The defined levels are 1 and 2, one bit each of a level mask. The listener receives a mask
     * and the visibility for the views of those levels.
     */
    int[] LEVELS = {1, 2};

    interface LevelListener {
        void onLevelChanged(int levelMask, int visibility);
    }
}
