package com.sylelor.news.activity.bean;

import android.support.v4.app.FragmentActivity;

/**
 * 带Fragment的页面基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
