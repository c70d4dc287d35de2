/*
 * Requests a QQ user's simple profile. BaseApi's composeCGIParams supplies the parameters, and the
 * call is an asynchronous GET to user/get_simple_userinfo with the token given at construction.
 * The reply is relayed to the caller's listener through a TempRequestListener wrapper.
 */
package app.userinfo;

import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.BaseApi;
import com.tencent.open.utils.Global;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IUiListener;

public class SimpleUserInfoApi extends BaseApi {

	public SimpleUserInfoApi(Context context, QQToken token) {
		super(token);
	}

	public void requestSimpleUserInfo(IUiListener listener) {
		Bundle params = composeCGIParams();
		BaseApi.TempRequestListener requestListener = new BaseApi.TempRequestListener(listener);
		HttpUtils.requestAsync(super.mToken, Global.getContext(), "user/get_simple_userinfo", params, "GET", requestListener);
	}
}
