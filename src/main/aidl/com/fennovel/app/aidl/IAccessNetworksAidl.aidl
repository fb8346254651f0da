// Network calls handed from ServiceProcessProxy to AssistProcessService; the reply comes back on EventBus.
package com.fennovel.app.aidl;

interface IAccessNetworksAidl {
    void ConnectMethod(String methodName, String caller, in Map map);
}
