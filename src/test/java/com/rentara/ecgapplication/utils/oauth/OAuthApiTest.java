/*
 * Drives the sign-in layer through a LoginActivity, with a small recorder that implements both
 * callback interfaces and keeps each answer as a text line. The first test checks that refresh and
 * user info fail before sign-in and succeed once a QQ sign-in has been stored. The second checks
 * that a cancelled activity result reaches the callback of the latest Weibo request.
 */
package com.rentara.ecgapplication.utils.oauth;

import static com.rentara.ecgapplication.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rentara.ecgapplication.ui.activity.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OAuthApiTest {

    /** Records what a provider answers, as "event type code" lines and the last JSON. */
    private static class Recorder implements OAuthCallBack, OAuthUserInfoCallBack {
        /**
         * Lines are appended in call order, so tests can check position as well as presence.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Only onComplete sets this, so it holds the JSON of the latest completion and stays null
         * if none came.
         */
        JSONObject data;

        @Override
        public void onStart(int authType) {
            events.add("start " + authType);
        }

        @Override
        public void onComplete(int authType, int resultCode, JSONObject data) {
            events.add("complete " + authType + " " + resultCode);
            this.data = data;
        }

        @Override
        public void onError(int authType, int resultCode, Throwable t) {
            events.add("error " + authType + " " + resultCode);
        }

        @Override
        public void onCancel(int authType, int resultCode) {
            events.add("cancel " + authType + " " + resultCode);
        }

        /**
         * Returns a condition for TestSupport.waitFor, which polls it until the asynchronous
         * answer has been recorded.
         */
        Callable<Boolean> has(final String event) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.contains(event);
                }
            };
        }
    }

    @Test
    public void qqSignInIsKeptThenReplayedByRefreshAndGivesTheUserInfo() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        OAuthDataUtil.getInstance(activity).clearAuthData();
        Recorder refresh = new Recorder();
        OAuthApi.getInstance().refreshToken(activity, OAuthConstant.OAuthType.QQ, refresh);
        // Read at once, with no wait, so refreshToken has already reported its failure when it
        // returns; the error is the second line recorded.
        assertEquals("error 32000 -1", refresh.events.get(1));
        // not signed in yet: the user info request tells its own callback that it failed
        Recorder info = new Recorder();
        OAuthApi.getInstance().getUserInfo(activity, OAuthConstant.OAuthType.QQ, info);
        // The user info request answers asynchronously, so the test polls for its error line
        // instead of reading it at once.
        waitFor(info.has("error 32000 100030"));

        Recorder login = new Recorder();
        OAuthApi.getInstance().doOauthVerify(activity, OAuthConstant.OAuthType.QQ, login);
        waitFor(login.has("complete 32000 0"));
        // After a completed sign-in, the stored data names QQ as the provider, which the later
        // refresh relies on.
        assertEquals(OAuthConstant.OAuthType.QQ, OAuthDataUtil.getInstance(activity).getAuthType());

        refresh = new Recorder();
        OAuthApi.getInstance().refreshToken(activity, OAuthConstant.OAuthType.QQ, refresh);
        // The refresh answers synchronously from the stored sign-in, giving back the same openid
        // that the login produced.
        assertEquals(login.data.getString("openid"), refresh.data.getString("openid"));
        assertEquals("start 32000", refresh.events.get(0));

        info = new Recorder();
        OAuthApi.getInstance().getUserInfo(activity, OAuthConstant.OAuthType.QQ, info);
        waitFor(info.has("complete 32000 0"));
        // With a stored sign-in, the user info request completes and carries a nickname that is
        // not empty.
        assertFalse(info.data.getString("nickname").isEmpty());
    }

    @Test
    public void activityResultsGoToTheProviderOfTheLastRequest() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Recorder login = new Recorder();
        OAuthApi.getInstance().doOauthVerify(activity, OAuthConstant.OAuthType.SINA, login);
        // The first Weibo sign-in completes on its own, and its data carries a uid.
        waitFor(login.has("complete 33000 0"));
        assertTrue(login.data.has("uid"));
        // The Weibo screen came back cancelled: the host hands the result on to the provider.
        Recorder cancelled = new Recorder();
        // A second request makes this recorder the latest one, so the result below must reach it
        // and not the first recorder.
        OAuthApi.getInstance().doOauthVerify(activity, OAuthConstant.OAuthType.SINA, cancelled);
        Intent weibo = new Intent("weibo.sso");
        activity.startActivityForResult(weibo, 32973);
        // Robolectric delivers a cancelled result for the intent, as if the Weibo screen had come
        // back, and the activity passes it on.
        shadowOf(activity).receiveResult(weibo, Activity.RESULT_CANCELED, null);
        waitFor(cancelled.has("cancel 33000 0"));
        // A cancelled result must yield only the cancel line for this request, never a completion.
        assertFalse(cancelled.events.contains("complete 33000 0"));
    }
}
