package app.common;

import android.text.TextUtils;

import org.xutils.http.RequestParams;

public class AuthRequestParams extends RequestParams {

	public AuthRequestParams(String url) {
		super(url);
		String toke = PrefsUtils.getString2(getContext(), "user_token", "");
		if (!TextUtils.isEmpty(toke)) {
			addHeader("token", toke);
		}
	}
}
