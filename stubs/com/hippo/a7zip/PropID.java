// Stand-in for the a7zip archive library (no registry serves it): the archive and entry properties that can be read.
package com.hippo.a7zip;

public enum PropID {
    ENCRYPTED, M_TIME, SIZE, IS_DIR
}
