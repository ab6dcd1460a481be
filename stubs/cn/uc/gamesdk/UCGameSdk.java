// Stand-in for the UC game SDK (the channel's sign-in and billing service, which can't be had
// here). It keeps the registered receivers and hands each result to their @Subscribe methods on
// the calling thread. As a billing stand-in it takes no money: whether an order was paid is for
// the game server's order query to answer.
package cn.uc.gamesdk;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk INSTANCE = new UCGameSdk();
    private static final String[] ROLE_KEYS = {"roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName"};

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private boolean initialized;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) {
        Log.i(TAG, "initSdk " + params);
        initialized = true;
        raise(1, null);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        raise(4, UUID.randomUUID().toString().replace("-", ""));
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        raise(13, null);
    }

    /** The player confirms the exit dialog. */
    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        raise(15, "exit");
    }

    /** Creates the order, then closes the pay screen. */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        OrderInfo order = new OrderInfo((String) params.get("cpOrderId"),
                Float.parseFloat(String.valueOf(params.get("amount"))));
        raise(7, order);
        raise(8, order);
    }

    public void submitRoleData(Activity activity, SDKParams params) {
        for (String key : ROLE_KEYS) {
            if (params.get(key) == null) {
                throw new IllegalArgumentException("missing " + key);
            }
        }
        Log.i(TAG, "submitRoleData " + params);
    }

    /** Hands event number {@code event} to every receiver, with {@code arg} where the method takes one. */
    public void raise(int event, Object arg) {
        for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                method.setAccessible(true);
                try {
                    if (method.getParameterTypes().length == 0) {
                        method.invoke(receiver);
                    } else {
                        method.invoke(receiver, arg);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                }
            }
        }
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (!initialized) {
            throw new AliNotInitException();
        }
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }
}
