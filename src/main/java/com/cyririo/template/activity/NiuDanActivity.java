package com.cyririo.template.activity;

/** The capsule-list menu page: the same screen and extras as SysWebViewActivity. */
public class NiuDanActivity extends SysWebViewActivity {
}
