package com.obvavex;

import android.app.Activity;

/**
 * The post list itself is not in this code: this is only the launcher screen that notifications open.
 */
public class PostListActivity extends Activity {
}
