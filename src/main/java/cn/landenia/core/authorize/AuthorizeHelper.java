/*
 * Supplies an authorization screen with its platform, redirect and authorize URLs, both listeners,
 * and an SSO processor bound to a given activity.
 */
package cn.landenia.core.authorize;

import cn.landenia.core.Platform;

public interface AuthorizeHelper {

    public SSOListener getSSOListener();

    public AuthorizeListener getAuthorizeListener();

    public Platform getPlatform();

    public String getRedirectUri();

    public String getAuthorizeUrl();

    public SSOProcessor getSSOProcessor(SSOAuthorizeActivity activity);

}
