// Stand-in for the closed Mob ShareSDK: a share platform; no platform client is reachable, so none is valid.
package cn.sharesdk.framework;

public class Platform {
    /** What to share. */
    public static class ShareParams {
        private String text;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return false;
    }

    public void share(ShareParams params) {
    }
}
