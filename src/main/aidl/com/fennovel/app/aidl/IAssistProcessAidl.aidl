// Backup binder of AssistProcessService (bind code C.message.ASSISTPROCESS_BACKUP): counts the files in a folder.
package com.fennovel.app.aidl;

interface IAssistProcessAidl {
    int getFileCnt(String path);
}
