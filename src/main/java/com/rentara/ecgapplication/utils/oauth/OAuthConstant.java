/*
 * Groups the type codes, preference keys, provider settings and result codes that the OAuth
 * handlers share. The type codes select a handler in OAuthApi and are passed back in every
 * callback.
 */
package com.rentara.ecgapplication.utils.oauth;

public interface OAuthConstant {

    //授权类型：微信 31000，QQ  32000，微博 33000
    interface OAuthType {
        int WEIXIN = 31000;
        int QQ = 32000;
        int SINA = 33000;
    }

    //SharedPreferences
    interface OAuthSP {
        /**
         * Keys under which OAuthDataUtil stores the type and JSON text of the last successful
         * authorization.
         */
        String AUTH_TYPE = "auth_type";  // 授权类型
        String AUTH_DATA = "auth_data";  // 返回的数据授权
    }

    interface OAuthSetting {

        //微博第三方参数
        interface Sina {
            String APP_KEY = "YOUR_SINA_APP_KEY";
            String APP_SECRET = "YOUR_SINA_APP_SECRET";
            // 应用的回调页
            String REDIRECT_URL = "http://sns.whalecloud.com";
            // 应用申请的高级权限
            String SCOPE =
                    "email,"
                            + "direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,"
                            + "statuses_to_me_read,follow_app_official_microblog,"
                            + "invitation_write";
        }

        //QQ第三方参数
        interface QQ {
            String APP_KEY = "YOUR_QQ_APP_ID";
            String APP_SECRET = "YOUR_QQ_APP_SECRET";

        }

        //微信第三方参数
        interface Weixin {
            //通过审批后到微信开发平台申请的唯一标识，ID
            String APP_KEY = "YOUR_WEIXIN_APP_ID";
            String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

        }
    }

    //OAuth返回结果代码
    interface OAuthResultCode {

        /**
         * Only Code_Success is 0.
         */
        int Code_Success = 0;
        int Code_Fail = -1;
        /**
         * Sent when a provider reply or an HTTP reply is empty or cannot be parsed as JSON.
         */
        int Code_Resolve_Error = 1 ;
    }
}
