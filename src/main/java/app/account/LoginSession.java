/*
 * Holds a login name and token. The setters take any value including null, and the getters turn
 * null into an empty string, so callers never receive null.
 */
package app.account;

public class LoginSession {
    private String name = null;
    private String token = null;

    /***************************************************
     * Getter                                          *
     **************************************************/

    public String getName() {
        if (name == null) {
            return "";
        }

        return name;
    }

    public String getToken() {
        if (token == null) {
            return "";
        }

        return token;
    }

    /***************************************************
     * Setter                                          *
     **************************************************/

    public void setName(String name) {
        this.name = name;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
