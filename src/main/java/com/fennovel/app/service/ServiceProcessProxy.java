/*
 * Routes the app's network requests through one bound service. getInstance creates the singleton
 * and starts binding when there is neither a service nor a bind in progress. Method turns a name
 * and string arguments into a parameter map, then sends it at once, queues it while binding, or
 * posts a failure event. onServiceConnected sends the queued calls in order and clears the queue,
 * and onServiceDisconnected drops the service and binds again. Method and both connection
 * callbacks are synchronized on the instance.
 */
package com.fennovel.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.aidl.IAccessNetworksAidl;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.protocol.ServiceApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Client side of AssistProcessService: Method(name, args) builds the parameters with the ServiceApi
 * builder of that name and sends them over IAccessNetworksAidl. The reply comes back on EventBus
 * with C.message.getSuccessFlag(name) / getFailureFlag(name) and caller "SimpleClass.method" of the
 * code that called Method. Calls made before the service is connected wait in a queue.
 */
public class ServiceProcessProxy implements ServiceConnection {
    public static final String TAG = "ServiceProcessProxy";

    private static ServiceProcessProxy mInstance;
    private IAccessNetworksAidl mService;
    /**
     * True from a successful bindService until onServiceConnected, so a second bind is not started
     * while one is pending.
     */
    private boolean mBinding = false;
    /**
     * Each entry is {method name, caller, parameter map}, kept until the service connects.
     */
    private final List<Object[]> mWaiting = new ArrayList<>();

    public static synchronized ServiceProcessProxy getInstance() {
        if (mInstance == null) {
            mInstance = new ServiceProcessProxy();
        }
        if (mInstance.mService == null && !mInstance.mBinding) {
            mInstance.bind();
        }
        return mInstance;
    }

    private void bind() {
        Intent intent = new Intent(AssistProcessService.ACTION);
        intent.setPackage(MainApplication.getInstance().getPackageName());
        intent.putExtra(C.message.ASSISTPROCESS_BINDCODE, C.message.ASSISTPROCESS_NET);
        // bindService returns false when the service cannot be bound, leaving mBinding false so
        // Method posts a failure.
        mBinding = MainApplication.getInstance().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public synchronized void Method(String methodName, String... params) {
        // Read first so even a call whose parameters fail to build reports the screen that made
        // it.
        String caller = getCaller();
        Map map;
        try {
            // Looks up a public ServiceApi method with this exact name and one String[] parameter;
            // the (Object) cast passes params as that single array instead of spreading it as
            // varargs, and an unknown name or throwing builder posts a failure.
            ServiceApi.Bulider bulider = (ServiceApi.Bulider) ServiceApi.class
                    .getMethod(methodName, String[].class).invoke(new ServiceApi(), (Object) params);
            map = bulider.getData();
        } catch (Exception e) {
            e.printStackTrace();
            postFailure(methodName, caller, "no request " + methodName + ": " + e);
            return;
        }
        if (mService != null) {
            send(methodName, caller, map);
        } else if (!mBinding) {
            bind();
            if (mBinding) {
                mWaiting.add(new Object[]{methodName, caller, map});
            } else {
                postFailure(methodName, caller, "service not bound");
            }
        } else if (mWaiting.size() < C.message.SETVICELIST_MAXNUM) {
            mWaiting.add(new Object[]{methodName, caller, map});
        } else {
            postFailure(methodName, caller, "too many requests waiting");
        }
    }

    private void send(String methodName, String caller, Map map) {
        try {
            mService.ConnectMethod(methodName, caller, map);
        } catch (RemoteException e) {
            e.printStackTrace();
            postFailure(methodName, caller, e.toString());
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        LogUtil.e(TAG, "onServiceConnected " + name);
        mBinding = false;
        mService = IAccessNetworksAidl.Stub.asInterface(service);
        // mService is null if asInterface got a null binder; queued calls then get a failure event
        // instead of vanishing.
        for (Object[] call : mWaiting) {
            if (mService != null) {
                send((String) call[0], (String) call[1], (Map) call[2]);
            } else {
                postFailure((String) call[0], (String) call[1], "service not bound");
            }
        }
        mWaiting.clear();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        mService = null;
        // Binding again at once means later Method calls queue instead of failing.
        bind();
    }

    /**
     * "SimpleClass.method" of the first stack frame outside this class, VMStack and Thread.
     */
    private static String getCaller() {
        // Skips Thread.getStackTrace's own frames, the VM stack helper and this class (nested
        // classes too, by prefix), so a call from RegisterActivity.sendCode yields
        // "RegisterActivity.sendCode".
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String cls = element.getClassName();
            if (cls.startsWith(ServiceProcessProxy.class.getName()) || cls.equals("dalvik.system.VMStack")
                    || cls.equals("java.lang.Thread")) {
                continue;
            }
            return cls.substring(cls.lastIndexOf('.') + 1) + "." + element.getMethodName();
        }
        return "";
    }

    /** The same failure event AssistProcessService posts, so screens close their waiting state. */
    private static void postFailure(String methodName, String caller, String msg) {
        EventBusModel model = new EventBusModel(C.message.getFailureFlag(methodName));
        model.caller = caller;
        // json carries the error text in place of a server reply.
        model.json = msg;
        model.cls = new TypeToken<PackageModel>() {
        }.getType();
        EventBus.getDefault().post(model);
    }
}
