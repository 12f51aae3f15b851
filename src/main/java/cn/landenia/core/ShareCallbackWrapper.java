/*
 * Wraps a PlatformActionListener delegate, forwards platform callbacks to it and then reports the
 * outcome through platform.saveShareUserToServer. onComplete and onCancel route action 1 to the
 * register handlers and action 9 to the share handlers, and forward any other action directly. A
 * handled outcome clears the delegate, so one request is reported once. authorizeAndRegister swaps
 * in a temporary listener, starts doAuthorize, and that listener restores the previous delegate on
 * every outcome; the register handlers notice the swap and leave the reporting to it.
 */
package cn.landenia.core;

import java.util.HashMap;

/**
 * 分享的回调包装
 */
public class ShareCallbackWrapper implements PlatformActionListener {

    /**
     * Cleared after cancel, error and the share or register completions, so repeated callbacks for
     * the same request are dropped. A register callback that puts another delegate in place, as
     * authorizeAndRegister's handler does, keeps it and reports on its own.
     */
    private PlatformActionListener delegate;

    /**
     * 分享取消回调
     */
    private void cancelShare(Platform platform, int action) {
        // With the delegate already cleared, a repeated cancel for the same request is ignored and
        // nothing is reported.
        if (delegate != null) {
            try {
                delegate.onCancel(platform, action);
                // If onCancel throws, the catch only logs, so the delegate stays set and nothing
                // is reported.
                delegate = null;
                // Share cancel reports status 1 with the platform's shareParams; share completion
                // uses 0, register completion 2 and register cancel 3.
                platform.saveShareUserToServer(action,1,platform.shareParams);
            } catch (Throwable t) {
               OdinLog.getInstance().d(t);
            }
        }
    }

    /**
     * 分享完成回调
     */
    private void completeShare(Platform platform, int action, HashMap<String, Object> res) {
        if (delegate != null) {
            try {
                delegate.onComplete(platform, action, res);
                delegate = null;
                // Share completion reports status 0 with shareParams, and only after the delegate
                // has been notified and cleared.
                platform.saveShareUserToServer(action,0,platform.shareParams);
            } catch (Throwable t) {
                OdinLog.getInstance().d(t);
            }
        }
    }

    /**
     * 授权登录取消回调
     */
    private void cancelRegister(Platform platform, int action) {
        if (delegate != null) {
            try {
                // Keeps a reference to the delegate before the call, so a delegate replaced inside
                // onCancel can be spotted by a reference comparison.
                PlatformActionListener current = delegate;
                delegate.onCancel(platform, action);
                // Example: with authorizeAndRegister's listener installed, its onCancel sets the
                // delegate back to the previous one. They differ, so the method returns without
                // clearing or reporting status 3 a second time.
                if (delegate != current) {
                    return;
                }
                delegate = null;
                platform.saveShareUserToServer(action,3,null);
            } catch (Throwable t) {
               OdinLog.getInstance().d(t);
            }
        }
    }

    /**
     * 授权登录成功回调
     */
    private void completeRegister(Platform platform, int action, HashMap<String, Object> res) {
        if (delegate != null) {
            try {
                // Same swap check as cancelRegister, applied to completion with status 2.
                PlatformActionListener current = delegate;
                delegate.onComplete(platform, action, res);
                if (delegate != current) {
                    return;
                }
                delegate = null;
                platform.saveShareUserToServer(action,2,null);
            } catch (Throwable t) {
                OdinLog.getInstance().d(t);
            }
        }
    }

    public void setDelegate(PlatformActionListener delegate) {
        this.delegate = delegate;
    }

    public PlatformActionListener getDelegate() {
        return delegate;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Example: action 9 runs completeShare, which notifies the delegate, clears it and reports
        // status 0. Action 5 is only forwarded, and the delegate is kept.
        switch (action) {
            case 1:
                completeRegister(platform, action, res);
                break;
            case 9:
                completeShare(platform,action,res);
                break;
            default:
                // Other actions keep the delegate, so it can receive further completions.
                if (delegate != null) {
                    delegate.onComplete(platform, action, res);
                }
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Errors for any action clear the delegate and report nothing to the server.
        if (delegate != null) {
            delegate.onError(platform, action, t);
            delegate = null;
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        switch (action) {
            case 1:
                cancelRegister(platform,action);
                break;
            case 9:
                cancelShare(platform,action);
                break;
            default:
                // Unlike the default completion path, a cancel for any other action clears the
                // delegate.
                if (delegate != null) {
                    delegate.onCancel(platform, action);
                    delegate = null;
                }
        }
    }

    /**
     * 临时替换回调并发起授权，授权结束后恢复原回调并上报结果
     */
    public void authorizeAndRegister(final Platform platform, final int platformId, final  Object registerParams){

        // Captured so the temporary listener can put the caller's delegate back once authorization
        // ends.
        final PlatformActionListener  previous = delegate;
        delegate = new PlatformActionListener(){

            @Override
            public void onError(Platform platform,int action,Throwable t) {
                // Restores the previous delegate and forwards the error with platformId in place
                // of the received action.
                delegate = previous;
                if(delegate != null){
                    delegate.onError(platform,platformId,t);
                }
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Completion does not notify the previous delegate. It runs afterRegister with
                // registerParams and reports status 2 under platformId.
                delegate = previous;
                platform.afterRegister(platformId,registerParams);
                platform.saveShareUserToServer(platformId,2,null);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                delegate = previous;
                if (delegate != null) {
                   delegate.onCancel(platform, platformId);
                }
                //取消授权登录
                platform.saveShareUserToServer(platformId,3,null);
            }
        };
        // Authorization starts only after the temporary listener is in place.
        platform.doAuthorize(platformId,null);
    }
}
