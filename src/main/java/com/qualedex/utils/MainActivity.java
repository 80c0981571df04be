package com.qualedex.utils;

// The launcher activity: the game's activity, with all its work in BaseMainActivity.
public class MainActivity extends BaseMainActivity {
}
