/*
 * Stand-in for the PDF SDK behind com.zaltero.gsdk (a closed native engine, not served): the
 * exception its Java wrappers throw with the engine's error code.
 */
package com.zaltero.gsdk;

public class PDFException extends Exception {
    public PDFException(int errorCode) {
        super("PDF error " + errorCode);
    }
}
