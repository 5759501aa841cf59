// Stand-in for the closed Twitter Kit session (short name): a signed-in Twitter user.
package o5;

public class x_2 {
}
