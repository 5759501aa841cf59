package app.refresh;

import message.Message2;

public class Labels {

    // Stub: always throws a NullPointerException.
    public static String label(Message2 status) {
        throw null;
    }

}
