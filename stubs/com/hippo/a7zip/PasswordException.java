// Stand-in for the a7zip archive library (no registry serves it): an entry needs a password that is missing or wrong.
package com.hippo.a7zip;

import java.io.IOException;

public class PasswordException extends IOException {
    public PasswordException(String message) {
        super(message);
    }
}
