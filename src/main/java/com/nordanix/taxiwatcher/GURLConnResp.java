/*
 * Carries the outcome of one HTTP call: an error code, a message and the server body. A new
 * instance starts as ERR_GENERAL, so hasError stays true until setResponse(String) records success
 * with ERR_OK.
 */
package com.nordanix.taxiwatcher;

public class GURLConnResp {
	
	public static final int ERR_GENERAL = -1;
	public static final int ERR_OK = 0;
	public static final int ERR_IOException = 1;
	public static final int ERR_MalformedURLException = 2;
	public static final int ERR_ProtocolException = 3;
	public static final int ERR_UnsupportedEncodingException = 4;
	public static final int ERR_HTTP_ERROR = 5;
	public static final int ERR_FileNotFoundException = 6;

	public static final int ERR_MAX_ERR_CODE = 99;
	
	
	protected int _err_code;
	protected String _err_msg;
	protected String _srv_response;
	
	public GURLConnResp() {
		super();
		setResponse(ERR_GENERAL, "", "");
	}
	
	public int getErrCode() {
		return _err_code;
	}
		
	public boolean hasError() {
		return !(_err_code == ERR_OK);
	}
	
	public String getResponse() {
		return _srv_response;
	}
	

	public String getErrMessage() {
		return _err_msg;
	}

	protected void setResponse(int err_code, String err_msg, String server_resp) {
		_err_code = err_code;
		_srv_response = server_resp;
		// A null message is stored as an empty string, so after any call here getErrMessage
		// returns text rather than null.
		if (err_msg != null)
			_err_msg = err_msg;
		else
			_err_msg = "";
	}
	
	public void setResponse(String server_response) {
		setResponse(ERR_OK, "", server_response);
	}
	
	public void setError(int err_code, String err_msg, String err_data) {
		// The error data goes into the same field as a server body, so getResponse returns it
		// after an error.
		setResponse(err_code, err_msg, err_data);
	}
}
