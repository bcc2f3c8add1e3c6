package com.wellaren.activity.forum;

import android.app.Activity;

/** A forum screen that this module opens; its content lies outside this module. */
public class ForumConversationActivity extends Activity {
}
