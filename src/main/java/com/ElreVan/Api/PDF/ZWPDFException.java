/*
 * A checked exception that carries an integer error code and optional details. getMessage returns
 * only the details, so it is null when the exception is built from the code alone.
 */
package com.ElreVan.Api.PDF;

public class ZWPDFException extends Exception
{
	private static final long serialVersionUID = 1L;
	private int m_errorCode;
	private String m_errorMessage;
	
	public ZWPDFException(int code)
	{
		m_errorCode = code;
		m_errorMessage = null;
	}
	
	public ZWPDFException(int code, String details)
	{
		m_errorCode = code;
		m_errorMessage = details;
	}
	
	public int getErrorCode()
	{
		return m_errorCode;
	}
	
	@Override
	public String getMessage()
	{
		return m_errorMessage;
	}
}
