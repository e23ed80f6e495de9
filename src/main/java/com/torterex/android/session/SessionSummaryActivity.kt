/*
 * Hosts SessionSummaryFragment for the session id passed in the intent, under a toolbar whose up
 * button acts like back. onCreate increments a RealmManager count under TAG and onDestroy
 * decrements it, so the two calls stay paired over the activity's life. The return-home flag is
 * passed through to the fragment unchanged.
 */
package com.torterex.android.session

import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.base.BaseActivity

class SessionSummaryActivity : BaseActivity() {

  companion object {
    const val TAG = "SessionSummaryActivity"
    const val ARG_SESSION_ID = "sessionId"
    const val ARG_RETURN_HOME_ON_SAVE_OR_DISCARD = "returnHome"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    RealmManager.incrementCount(TAG)

    setContentView(R.layout.activity_session_summary)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    setupToolbar()

    // A missing extra defaults to 0, which is treated as no session.
    val sessionId = this.intent.getLongExtra(ARG_SESSION_ID, 0)
    val returnHome = this.intent.getBooleanExtra(ARG_RETURN_HOME_ON_SAVE_OR_DISCARD, false)

    // With no id, the activity stays open with just the toolbar and an empty content frame.
    if (sessionId == 0L) {
      return
    }

    val sessionFragment = SessionSummaryFragment.newInstance(sessionId, returnHome)
    // Using replace keeps at most one fragment in contentFrame, even when onCreate runs again.
    supportFragmentManager.beginTransaction().replace(R.id.contentFrame, sessionFragment).commit()

  }

  override fun onDestroy() {
    super.onDestroy()
    RealmManager.decrementCount(TAG)
  }

  override fun onSupportNavigateUp(): Boolean {
    // Returning true reports that up navigation was handled.
    onBackPressed()
    return true
  }

  private fun setupToolbar() {
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      title = getString(R.string.summary)
    }
  }
}
