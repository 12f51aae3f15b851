/*
 * Base authorization screen: show stores the helper before displaying itself through the SDK
 * context, so subclasses can read it via getHelper.
 */
package cn.landenia.core.authorize;

import cn.landenia.core.FakeActivity;
import cn.landenia.core.LandeNiaSDK;

public class AbstractAuthorizeActivity extends FakeActivity {

    protected AuthorizeHelper helper;

    public void show(AuthorizeHelper helper) {
        this.helper = helper;
        super.show(LandeNiaSDK.getContext(), null);
    }

    public AuthorizeHelper getHelper() {
        return helper;
    }

}
