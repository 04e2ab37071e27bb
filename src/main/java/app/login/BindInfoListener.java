/*
 * Callback that receives the result code and bind information of a bind-info query.
 */
package app.login;

import com.alex.haier.bean.BindInfo;

public interface BindInfoListener {
    void onBindInfoResult(int code, BindInfo bindInfo);
}
