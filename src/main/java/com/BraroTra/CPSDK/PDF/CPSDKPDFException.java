/*
 * A checked exception that carries an integer error code and an optional message. getMessage
 * returns only that message, which is null when the code-only constructor was used.
 */
package com.BraroTra.CPSDK.PDF;

public class CPSDKPDFException extends Exception{
	private static final long serialVersionUID = 1;
	
	public CPSDKPDFException(int errorCode) {
		m_errorCode = errorCode;
		m_errorMessage = null;
	}
	
	public CPSDKPDFException(int errorCode, String errorMessage){
		m_errorCode = errorCode;
		m_errorMessage = errorMessage;
	}
	
	public int getErrorCode(){
		return m_errorCode;
	}
	
	@Override
	public String getMessage(){
		return m_errorMessage;
	}
	
	private int m_errorCode = 0;
	private String m_errorMessage = null;
	

}
