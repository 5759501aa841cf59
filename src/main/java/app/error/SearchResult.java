package app.error;

/**
 * Where a text search in the drawing stands: the 0-based index of the current match and the number
 * of matches.
 */
public class SearchResult {
    private int currentIndex;
    private int count;

    public SearchResult() {
    }

    public SearchResult(int currentIndex, int count) {
        this.currentIndex = currentIndex;
        this.count = count;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCount() {
        return count;
    }
}
