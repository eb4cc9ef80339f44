package view.alpha.state;

public interface AlphaLevels {
    /**
     * The defined levels are 1 and 2. The listener receives the old level and then the new one.
     */
    int[] LEVELS = {1, 2};

    interface LevelListener {
        void onLevelChanged(int fromLevel, int toLevel);
    }
}
