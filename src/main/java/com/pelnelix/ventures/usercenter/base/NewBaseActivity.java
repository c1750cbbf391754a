package com.pelnelix.ventures.usercenter.base;

/**
 * 与 UCBaseActivity 相同的标题栏；布局里标了 android:onClick="onClick" 的控件也由子类的
 * onClick 处理
 */
public class NewBaseActivity extends UCBaseActivity {
}
