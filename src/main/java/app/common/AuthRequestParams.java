/*
 * Creates xUtils request parameters that send the stored login token as a "token" header, leaving
 * the header out when no token is saved.
 */
package app.common;

import android.text.TextUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class AuthRequestParams extends RequestParams {

	public AuthRequestParams(String url) {
		super(url);
		String token = PrefsUtils.getString(x.app(), "user_token", "");
		if (!TextUtils.isEmpty(token)) {
			addHeader("token", token);
		}
	}
}
