/*
 * Holds a type label and a SearchResult; its only behavior is toString, which prints both.
 */
package app.error;

public class SearchTypeEntry {
    private String type;
    private SearchResult value;

    public SearchTypeEntry(String type, SearchResult value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return "ZWSearchType [type=" + this.type + ", value=" + this.value + "]";
    }
}
