/*
 * Plain holder of a url, message and token, set and read through accessors; PaymentConfig keeps a
 * list of them as its servers.
 */
package c.a.a.a.model;

public class ResponseInfo {

	private String url;

	private String message;

	private String token;

	public String getUrl() {
		return url;
	}

	public String getMessage() {
		return message;
	}

	public String getToken() {
		return token;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
