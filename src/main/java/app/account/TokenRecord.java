/*
 * Plain holder for a url, its local path, an expiry time and a cached flag.
 */
package app.account;

public class TokenRecord {
    public String url;
    public String localPath;
    public long expireTime;
    public boolean cached;
}
