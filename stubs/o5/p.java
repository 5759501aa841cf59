// Stand-in for the closed Twitter Kit result (short name): the data a successful request returned.
package o5;

public class p<T> {
    public final T data;

    public p(T data) {
        this.data = data;
    }
}
