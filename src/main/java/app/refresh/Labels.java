package app.refresh;

import message.Message;

public class Labels {

    // Stub: always throws a NullPointerException.
    public static String label(Message status) {
        throw null;
    }

}
