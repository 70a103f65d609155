/*
 * A danmu item carrying its text content and the sending user.
 */
package unnamed;

public class DanMuMessage extends DanMuBean {
    public String content;
    public UserInfo user;

    public UserInfo getUser() {
        return user;
    }
}
