// Stand-in for the closed Mob ShareSDK: the Tumblr platform's name.
package cn.sharesdk.tumblr;

public class Tumblr {
    public static final String NAME = "Tumblr";
}
