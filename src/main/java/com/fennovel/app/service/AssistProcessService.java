/*
 * Runs a helper service that answers bound clients through two AIDL stubs and keeps a watchdog
 * thread going for its whole life. The network stub turns a method name into a command, invokes
 * that command by reflection on a connection class, and posts either the compressed response or a
 * failure message as an EventBusModel. The second stub counts the files in a folder. Ten seconds
 * after creation the watchdog starts polling a shared app-status flag every two seconds: while the
 * app is up it restarts an auxiliary service, and once the flag is false it kills this process.
 */
package com.fennovel.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.fennovel.app.aidl.IAccessNetworksAidl;
import com.fennovel.app.aidl.IAssistProcessAidl;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observer;

/**
 *  辅助进程服务
 */

public class AssistProcessService extends Service {

    public static final String TAG = "Terran_A";


    public static final String ACTION = "com.fennovel.app.service.assistprocess";

    /**
     * Total returned by getFileCnt; it lives on the service, so every MyRemoteServiceImpl stub
     * created by onBind adds to this same value.
     */
    private int fileCnt = 0;

    /**
     * Holds the current watchdog thread: first the ten-second delay thread, then the polling
     * thread that checkProcessIsRun swaps in. It is written on a worker thread and read by
     * onDestroy on the main thread, hence volatile.
     */
    private volatile Thread mWatchdog;

    /**
     * Service创建时调用
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The watchdog below kills this (the main) process while app_status is false; a start marks
        // the app as running, so only an exit from MainActivity (which clears it) ends the process,
        // not a logged-out user resting on the login screen.
        SharedPre.getInstance(this).saveAppstatus(true);
        // Delays the first check by 10 s; if onDestroy interrupts during this sleep,
        // checkProcessIsRun is never called and no polling thread starts.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                    checkProcessIsRun();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mWatchdog = thread;
        thread.start();
    }

    /**
     * Service销毁时调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts whichever thread mWatchdog holds at this moment, ending either the startup
        // delay or the polling loop.
        mWatchdog.interrupt();
    }


    /**
     * 解除绑定时调用
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // 一般不用重写这个方法,默认就可以了
        return super.onUnbind(intent);
    }

    /**
     * 调用startService()方法启动服务时回调
     *
     * @param intent  启动服务的Intent
     * @param flags   启动请求的附加标记
     * @param startId 本次启动请求的标识
     * @return 返回值是一个整数类型
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 调用bindService方法（自定义方法）方法时回调
     *
     * @param intent
     * @return 返回值中包含着服务端的代理对象
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        LogUtil.e(TAG, "---------onBind-------");
        // 服务与客户端连接成功后,就可以拿到服务端的代理对象
        int bindCode = intent.getIntExtra(C.message.ASSISTPROCESS_BINDCODE,-1);
        // A missing extra gives -1, which matches neither case and falls through to the file-count
        // stub, as ASSISTPROCESS_BACKUP does; each bind gets a new stub instance.
        switch (bindCode){
            case C.message.ASSISTPROCESS_NET:
                return  new AccessNetworkServiceImpl();

            case C.message.ASSISTPROCESS_BACKUP:
                return  new MyRemoteServiceImpl();
        }
        return new MyRemoteServiceImpl();
    }


    /**
     * 服务端服务类
     */
    private class AccessNetworkServiceImpl extends IAccessNetworksAidl.Stub {
        @Override
        public void ConnectMethod(final String methodName, final String caller, Map map) throws RemoteException {

            // Every reflection failure while dispatching, including InvocationTargetException for
            // an exception thrown inside the invoked command, becomes a failure event for this
            // methodName and caller with a fixed message.
            try {
                CallMethod(methodName,caller,map);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                doFailure(methodName, caller, "暂时无法获取数据");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                doFailure(methodName, caller, "暂时无法获取数据");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                doFailure(methodName, caller, "暂时无法获取数据");
            } catch (InstantiationException e) {
                e.printStackTrace();
                doFailure(methodName, caller, "暂时无法获取数据");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                doFailure(methodName, caller, "暂时无法获取数据");
            }
        }


        /**
         * Chooses a command from substrings of methodName, then calls it on a fresh instance of
         * the class named by C.message.CONNECTSERVICE_PACKGENAME, passing map and an observer that
         * turns the result into an EventBus event; this method returns as soon as invoke returns.
         */
        public void CallMethod(final String methodName, final String caller, Map map) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException {
            Observer<ResponseBody> observer = new Observer<ResponseBody>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // Unlike the other failure paths, this posts the throwable's own message,
                    // which can be null.
                    doFailure(methodName, caller, e.getMessage());
                }

                @Override
                public void onNext(final ResponseBody responseBody) {
                    try {
                        // The body is read as a string and passed through ZipUtils.compress, so
                        // subscribers receive the compressed form in json.
                        String data = ZipUtils.compress(responseBody.string());

                        // The target Type is the value of a field named exactly like methodName on
                        // a new instance of the class named by C.message.SERVICEAPI_PACKGENAME; if
                        // there is no such field, NoSuchFieldException leads to a failure event.
                        Class<?> serviceClass = Class.forName(C.message.SERVICEAPI_PACKGENAME);
                        Field field = serviceClass.getDeclaredField(methodName);
                        Object serviceObj = serviceClass.newInstance();
                        Type returnType = (Type) field.get(serviceObj);
                        // Success and failure use distinct flags derived from methodName, and
                        // caller is copied on so subscribers can tell whose request completed.
                        EventBusModel eventBusModelSuccess = new EventBusModel(C.message.getSuccessFlag(methodName));
                        eventBusModelSuccess.caller = caller;
                        eventBusModelSuccess.json = data;
                        eventBusModelSuccess.cls = returnType;
                        EventBus.getDefault().post(eventBusModelSuccess);
                    } catch (IOException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "暂时无法获取数据");
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "暂时无法获取数据");
                    } catch ( InstantiationException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "暂时无法获取数据");
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "暂时无法获取数据");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "暂时无法获取数据");
                    }catch (Exception e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "暂时无法获取数据");
                    }
                }
            };

            // Checks run in this order and the first match wins; contains is case-sensitive.
            // Example: "searchregion" contains both "reg" and "search" and maps to "reg"; a name
            // matching none of them maps to "connect".
            String  cmond = "connect";
            if(methodName.contains("reg")){
                cmond = "reg";
            }else if(methodName.contains("fiel")){
                cmond = "fiel";
            }else  if(methodName.contains("DynamicUrl")){
                cmond = "DynamicUrl";
            }else  if(methodName.contains("insert")){
                cmond = "insert";
            }else  if(methodName.contains("search")){
                cmond = "search";
            }else  if(methodName.contains("update")){
                cmond = "update";
            }else  if(methodName.contains("delete")){
                cmond = "delete";
            }
            Class<?> connectSerice = Class.forName(C.message.CONNECTSERVICE_PACKGENAME);
                // The command must be a public method taking (Map, Observer), and the class needs
                // an accessible no-argument constructor; otherwise a reflection exception reaches
                // ConnectMethod.
                Method method = connectSerice.getMethod(cmond, Map.class, Observer.class);
                Object instance = connectSerice.newInstance();
                method.invoke(instance, map, observer);
        }

    }

    private void doFailure(String methodName, String caller, String msg) {
        // Failure events always carry the PackageModel type with the plain message in json,
        // whatever the method.
        Type type = new TypeToken<PackageModel>() {
        }.getType();
        EventBusModel eventBusModelFailure = new EventBusModel(C.message.getFailureFlag(methodName));
        eventBusModelFailure.caller = caller;
        eventBusModelFailure.json = msg;
        eventBusModelFailure.cls = type;
        EventBus.getDefault().post(eventBusModelFailure);
    }

    /**
     * Replaces the startup thread in mWatchdog with a polling loop. If the flag is set and the
     * package's process has foreground, visible or service importance, it starts the auxiliary
     * service when no running service has that class name. If the flag is clear, it kills this
     * process. If the flag is set but the process ranks lower, it does nothing.
     */
    private void checkProcessIsRun(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 2 s until the service is destroyed (onDestroy interrupts it).
                while (true){
                    try {
                        Thread.sleep(2000);
                        if (SharedPre.getInstance(AssistProcessService.this).getAppstatus()&&checkMainprocessIsRun()){
                            if(!isServiceWork(AssistProcessService.this,C.message.ROCESS_AUXILIARYSERVICE_NAME)){
                                Intent intent = new Intent();
                                intent.setAction("com.fennovel.app.service.auxiliaryprocess");
                                // With only an action the intent is implicit; setPackage restricts
                                // it to this app's own components.
                                intent.setPackage(getPackageName());
                                startService(intent);
                            }
                        }else if(!SharedPre.getInstance(AssistProcessService.this).getAppstatus()){
                            //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        mWatchdog = thread;
        thread.start();
    }
    /**
     * Looks for the process whose name equals the package name, which is the app's default
     * process, and reports whether its importance is foreground, visible or service; returns false
     * when no such process is listed.
     */
    public  boolean checkMainprocessIsRun() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        // 遍历进程列表
        for (ActivityManager.RunningAppProcessInfo process : processList) {
            if (process.processName.equals(getPackageName())) {
                int importance = process.importance;
                // 是否位于前台
                return importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                        importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE ||
                        importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
            }
        }
        return false;
    }

    /**
     * Requests at most 100 running services and compares serviceName exactly against each
     * component's full class name; an empty list or no match gives false.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }


    private  class MyRemoteServiceImpl extends IAssistProcessAidl.Stub {
        @Override
        public int getFileCnt(String path) throws RemoteException {

            Log.e(TAG, "path: "+path);
            // Counts only regular files directly inside path, not subdirectories or their
            // contents; a missing path or one that is not a directory adds nothing.
            File folder = new File(path);
            if (folder.exists()&&folder.isDirectory()){
                File[] files = folder.listFiles();
                if(files==null){
                    // 无法列出文件时直接返回
                    return 0;
                }
                for (int i = 0; i < files.length; i++) {
                    // 判断是否为文件还是目录
                    if (files[i].isFile()) {
                        // 统计文件个数
                        fileCnt++;
                    }
                }
            }

            return fileCnt;
        }


    }
}
