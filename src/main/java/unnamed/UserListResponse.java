/*
 * Response wrapper holding a list of UserInfo under users.
 */
package unnamed;

import java.util.List;

public class UserListResponse {
    public List<UserInfo> users;
}
