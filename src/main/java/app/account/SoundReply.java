/*
 * Plain reply holder; version starts as "0", mode as 2, code and message as null.
 */
package app.account;

public class SoundReply {
    public String version = "0";
    public int mode = 2;
    public String code = null;
    public String message = null;
}
