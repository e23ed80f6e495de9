/*
 * Shows the finished workout sessions, newest first, and opens a session's summary when its row is
 * tapped. onViewCreated starts an asynchronous Realm query and attaches a change listener, then
 * wires the RecyclerView. Each time results arrive or change, the listener rebuilds SessionItem
 * rows and replaces the adapter's list. onDestroyView removes the listener so it no longer fires
 * for a view that is gone.
 */
package com.torterex.android.session

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.model.WorkoutSession
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.duration
import com.torterex.android.utils.get
import com.torterex.android.utils.visible
import com.torterex.android.utils.TimeAgo
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.fragment_session_history.*
import timber.log.Timber

class SessionHistoryFragment : Fragment() {
  private lateinit var sessions: RealmResults<WorkoutSession>

  private var sessionItemsAdapter = FastItemAdapter<SessionItem>()
  /**
   * Sessions started in the current year use this medium format, and sessions from any other year
   * use the short one below.
   */
  private val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
  private val dateFormatShort: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)

  /**
   * Runs when the async results first load and again after every change, passing the live results
   * to showSessions.
   */
  private val realmChangeListener = RealmChangeListener<RealmResults<WorkoutSession>> { results ->
    showSessions(results)
  }

  companion object {
    const val TAG = "SessionHistoryFragment"
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_session_history, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    loadSessions()
    setupRecycler()
    // Returning true marks the click as handled.
    sessionItemsAdapter.withOnClickListener { _, _, item, _ ->
      AppUtils.showSessionSummary(requireContext(), item.sessionId)
      true
    }
    activity?.setTitle(R.string.history)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // sessions is lateinit and set only by loadSessions, so this needs onViewCreated to have run
    // first.
    sessions.removeChangeListener(realmChangeListener)
  }

  private fun loadSessions() {
    Timber.d("Load sessions")
    // findAllAsync returns at once with results that fill in later, so rows appear only when the
    // listener added below fires.
    sessions = RealmManager.getRealm().where(WorkoutSession::class.java)
        .equalTo("finished", true)
        .sort("start", Sort.DESCENDING)
        .findAllAsync()

    sessions.addChangeListener(realmChangeListener)
  }

  private fun showSessions(sessions: List<WorkoutSession>) {
    // The empty-history frame toggles even when there is no activity and no rows get built.
    frameNoHistory.visible = sessions.isEmpty()
    activity?.let { activity ->

      val items = sessions.map { workoutSession ->
        // Sessions from another year get the short format
        val dateString = if (workoutSession.start.get(Calendar.YEAR) != Date().get(Calendar.YEAR)) {
          dateFormatShort
        } else {
          dateFormat
        }.format(workoutSession.start)

        SessionItem(
            sessionId = workoutSession.id,
            dateString = dateString,
            timeAgo = workoutSession.end?.let { TimeAgo(activity).timeAgo(it) } ?: "",
            planName = workoutSession.workout?.workoutPlans?.firstOrNull()?.name,
            workoutName = workoutSession.workout?.name ?: "",
            duration = DateUtils.formatElapsedTime(workoutSession.duration)
        )
      }

      // The whole list is replaced on every change rather than updated row by row.
      sessionItemsAdapter.setNewList(items)
    }
  }

  private fun setupRecycler() {
    recyclerSessions.apply {
      itemAnimator = DefaultItemAnimator()
      adapter = sessionItemsAdapter
    }
  }
}
