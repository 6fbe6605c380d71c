package app.common;

import android.text.TextUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class AuthRequestParams extends RequestParams {

	public AuthRequestParams(String url) {
		super(url);
		String toke = PrefsUtils.getString(x.app(), "user_token", "");
		if (!TextUtils.isEmpty(toke)) {
			addHeader("token", toke);
		}
	}
}
