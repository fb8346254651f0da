package com.fennovel.jmsmartutils.controller;

import androidx.fragment.app.Fragment;

/**
 * Fragment基类，可直接用于{@link com.fennovel.jmsmartutils.system.JMPermissions}请求权限
 */
public class JMBaseRxFragment extends Fragment {
}
