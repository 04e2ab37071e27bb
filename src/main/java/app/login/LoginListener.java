/*
 * Callback that receives a login attempt's result code and user.
 */
package app.login;

import com.alex.haier.bean.UserInfo;

public interface LoginListener {
    void onLoginResult(int code, UserInfo user);
}
