/*
 * Checks the JSON payload that each callback of UnitySendMessage sends for each State.
 * TestSupport's last reads back the latest payload sent under a method name, and sent gives every
 * payload, so each assertion checks the call just before it. All tests use the one anonymous
 * instance in the field.
 */
package com.fenrorel;

import com.taltevel.helper.base.UnitySendMessage;
import com.taltevel.helper.base.UnitySendMessage.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenrorel.TestSupport.last;
import static com.fenrorel.TestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The "code" each kind of message carries for each state. */
@RunWith(RobolectricTestRunner.class)
public class UnitySendMessageTest {
    /**
     * The anonymous subclass has an empty body, so every callback under test runs as
     * UnitySendMessage defines it.
     */
    private final UnitySendMessage unity = new UnitySendMessage() {
    };

    @Test
    public void initTreatsUnlistedStatesAsFailureAndKeepsTheObject() {
        // REWARD is not an init state, so it counts as failure with code -1, and empty data gives
        // an object holding only the code.
        unity.onInitFinish(State.REWARD, "Init", "");
        assertEquals("{\"code\":-1}", last("onInitFinish"));
        // CANCEL gives code 2, which is added after the keys the data already has: {"a":1} becomes
        // {"a":1,"code":2}.
        unity.onInitFinish(State.CANCEL, "Init", "{\"a\":1}");
        assertEquals("{\"a\":1,\"code\":2}", last("onInitFinish"));
        assertEquals("Init", UnitySendMessage.GAMEOBJ);
    }

    @Test
    public void loginAndSwitchKeepACodeOnFailureAndTakeIntegers() {
        // On FAILED, login keeps the code already in the data (-101). SUCCESS below replaces that
        // code with 1.
        unity.onLoginFinish(State.FAILED, "Go", "{\"code\":-101}");
        assertEquals("{\"code\":-101}", last("onLoginFinish"));
        unity.onLoginFinish(State.SUCCESS, "Go", "{\"code\":-101}");
        assertEquals("{\"code\":1}", last("onLoginFinish"));
        // An Integer given as data is taken as the code itself, so 7 is sent as {"code":7}.
        unity.onLoginFinish(State.FAILED, "Go", 7);
        assertEquals("{\"code\":7}", last("onLoginFinish"));
        unity.onLoginFinish(State.REWARD, "Go", "");
        assertEquals("{\"code\":-1}", last("onLoginFinish"));

        unity.onSwitchAccountFinish(State.FAILED, "Go", "{\"code\":-101}");
        assertEquals("{\"code\":-101}", last("onSwitchAccountFinish"));
        // For a state that is not listed, the Integer 5 is ignored and -1 is sent.
        unity.onSwitchAccountFinish(State.REWARD, "Go", 5);
        assertEquals("{\"code\":-1}", last("onSwitchAccountFinish"));
    }

    @Test
    public void plainCallbacksReplaceTheCodeAndSendRewardAsSuccess() {
        // Pay replaces an existing code on FAILED, so 9 becomes -1, while "order" stays in its
        // place.
        unity.onPayFinish(State.FAILED, "Go", "{\"order\":\"a\",\"code\":9}");
        assertEquals("{\"order\":\"a\",\"code\":-1}", last("onPayFinish"));
        unity.onPayFinish(State.REWARD, "Go", null);
        assertEquals("{\"code\":1}", last("onPayFinish"));
        unity.onLogoutFinish(State.REWARD, "Go", "");
        assertEquals("{\"code\":1}", last("onLogoutFinish"));
        unity.onExitFinish(State.CANCEL, "Go", "");
        assertEquals("{\"code\":2}", last("onExitFinish"));
        unity.onCloseAccount(State.FAILED, "Go", "");
        assertEquals("{\"code\":-1}", last("onCloseAccount"));
    }

    @Test
    public void adsReportRewardAsThreeAndCancelAsTwo() {
        unity.onPlayAdFinish(State.REWARD, "Ad", "");
        assertEquals("{\"code\":3}", last("onPlayAdFinish"));
        unity.onPlayAdFinish(State.CANCEL, "Ad", "");
        assertEquals("{\"code\":2}", last("onPlayAdFinish"));
    }

    @Test
    public void malformedOrUntypedDataSendsNothing() {
        // Text that is not a JSON object, null data and a Double (not an Integer) each produce no
        // message at all.
        unity.onPayFinish(State.SUCCESS, "Go", "not json");
        unity.onLoginFinish(State.SUCCESS, "Go", null);
        unity.onSwitchAccountFinish(State.SUCCESS, "Go", 1.5);
        assertTrue(sent().isEmpty());
    }
}
