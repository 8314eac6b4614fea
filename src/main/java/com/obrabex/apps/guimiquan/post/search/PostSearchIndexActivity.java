/*
 * Declares an activity that adds nothing to what it inherits from BaseActivity.
 */
package com.obrabex.apps.guimiquan.post.search;

import com.obrabex.apps.guimiquan.BaseActivity;

public class PostSearchIndexActivity extends BaseActivity {
}
