package com.fennovel.jmsmartutils.controller;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity基类，可直接用于{@link com.fennovel.jmsmartutils.system.JMPermissions}请求权限
 */
public class JMBaseRxActivity extends AppCompatActivity {
}
