package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A screen of the larger program; here it opens with its title only.
 */
public class ForumProfileActivity extends Activity {
}
