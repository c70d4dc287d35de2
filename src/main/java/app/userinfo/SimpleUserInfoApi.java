package app.userinfo;

import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.HttpUtils;
import com.tencent.open.utils.h;

public class SimpleUserInfoApi extends com.tencent.connect.common.a {

	public SimpleUserInfoApi(Context context, com.tencent.connect.auth.c_2 token) {
		super(token);
	}

	/**
	 * Sends an asynchronous GET to user/get_simple_userinfo, with the result wrapped for the given
	 * listener.
	 */
	public void requestSimpleUserInfo(com.tencent.tauth.c_2 listener) {
		Bundle params = a();
		com.tencent.connect.common.a.a_2 requestListener = new com.tencent.connect.common.a.a_2(listener);
		HttpUtils.requestAsync(super.c, h.a(), "user/get_simple_userinfo", params, "GET", requestListener);
	}
}
