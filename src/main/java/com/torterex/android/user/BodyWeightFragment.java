/*
 * Shows a body-weight history as a line chart plus a list, and lets the user add, overwrite or
 * delete entries stored in Realm. setupRecycler starts an async, newest-first query whose change
 * listener redraws the chart, remembers the newest entry and toggles the empty-state layout. Add
 * and delete transactions change that query, so the listener refreshes the screen without explicit
 * redraw calls. The add dialog and the date picker share mSelectedDate, which addWeightEntry reads
 * when saving, and onDestroyView detaches the listener.
 */
package com.torterex.android.user;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.torterex.android.R;
import com.torterex.android.application.RealmManager;
import com.torterex.android.base.AdMobFragment;
import com.torterex.android.model.WeightEntry;
import com.torterex.android.utils.AppUtils;
import com.torterex.android.utils.DateHelper;
import com.torterex.android.utils.DialogFactory;
import com.torterex.android.utils.ThemeManager;
import com.torterex.android.views.adapter.itemadapter.WeightEntriesAdapter;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BodyWeightFragment extends AdMobFragment {

  public static final String TAG = "BodyWeightFragment";

  @BindView(com.ctran.progressive.overload.lite.R.id.fab) FloatingActionButton fab;

  @BindView(R.id.no_weight_entries_layout) LinearLayout noEntriesLayout;
  @BindView(R.id.chart_body_weight) LineChart chartBodyWeight;
  @BindView(R.id.recycler_weight_entries) RecyclerView weightEntriesRecycler;

  /**
   * Live async query results sorted newest first, kept as a field so onDestroyView removes the
   * listener from the same object it was added to.
   */
  private RealmResults<WeightEntry> weightEntries;
  /**
   * Newest entry seen by the change listener, whose weight pre-fills the add dialog. It can become
   * invalid once that row is deleted, which is why the add button checks isValid first.
   */
  private WeightEntry mLatestWeightEntry;
  /**
   * Date the next save uses: set by showAddEntryDialog and the date picker, and read by
   * addWeightEntry and showDatePicker.
   */
  private Date mSelectedDate = new Date();
  /**
   * Short, locale-dependent format used only for the dialog's date field.
   */
  private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

  /**
   * Callback to handle when a weight entry is tapped.
   */
  private WeightEntriesAdapter.ItemActionListener itemActionListener = weightEntry -> {
    // Show delete dialog
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    builder.setTitle(R.string.action_delete);
    builder.setPositiveButton(R.string.action_delete, (dialogInterface, i) -> {
      // Delete entry, fires change listener so need to update chart
      deleteEntry(weightEntry);
    });
    builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
      dialogInterface.dismiss();
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  };

  /*
   * Callback that updates chart and displays data.
   */
  private RealmChangeListener<RealmResults<WeightEntry>> changeListener =
      new RealmChangeListener<RealmResults<WeightEntry>>() {
        // Runs on the first async load and after each change to the query. Because results are
        // newest first, index 0 is the latest entry and becomes the dialog's default weight.
        @Override public void onChange(RealmResults<WeightEntry> results) {
          // Either an empty result or a fragment no longer attached to its activity takes the
          // empty-state branch.
          if (results.isEmpty() || !isAdded()) {
            // No weight entries so hide everything
            noEntriesLayout.setVisibility(View.VISIBLE);
            weightEntriesRecycler.setVisibility(View.GONE);
            chartBodyWeight.setVisibility(View.GONE);
          } else {
            if (chartBodyWeight != null) {
              drawChart(results);
            }
            if (results.get(0) != null) {
              mLatestWeightEntry = results.get(0);
            }
            noEntriesLayout.setVisibility(View.GONE);
            weightEntriesRecycler.setVisibility(View.VISIBLE);
            chartBodyWeight.setVisibility(View.VISIBLE);
          }
        }
      };

  /**
   * Empty public constructor, which the framework needs to recreate the fragment.
   */
  public BodyWeightFragment() {
  }

  public static BodyWeightFragment newInstance() {
    BodyWeightFragment fragment = new BodyWeightFragment();
    return fragment;
  }

  @Override protected int getFragmentLayout() {
    return R.layout.fragment_body_weight;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Opts into options-menu callbacks, which here only defer to the superclass.
    setHasOptionsMenu(true);
  }

  @Nullable @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {
    // The lines below use fab, the chart and the recycler, so they rely on this call having
    // inflated the layout and filled those fields.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    if (isAdded()) {
      getActivity().setTitle(R.string.bodyweight);
    }
    // Chart styling happens before setupRecycler starts the query whose listener draws into the
    // chart.
    setupChart();
    setupRecycler();
    // Listen to add button tap
    fab.setOnClickListener((clickedView) ->
        showAddEntryDialog(mLatestWeightEntry != null && mLatestWeightEntry.isValid() ?
            mLatestWeightEntry.getWeight() : 0, new Date())
    );

    return view;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    item.getItemId();
    return super.onOptionsItemSelected(item);
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Stops Realm callbacks from reaching views that are being torn down.
    weightEntries.removeChangeListener(changeListener);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    itemActionListener = null;
  }

  /**
   * Builds the add-entry dialog. The add button passes 0 when there is no valid latest entry, and
   * a defaultWeight of exactly 0.0 leaves the field empty. Otherwise a value such as 72.5 appears
   * with the cursor after it. OK saves only a non-empty weight, parsed as a double, on
   * mSelectedDate.
   */
  public void showAddEntryDialog(double defaultWeight, Date defaultDate) {
    AlertDialog.Builder builder =
        DialogFactory.INSTANCE.createDialogBuilder(getActivity(), R.string.bodyweight);
    LayoutInflater inflater = (LayoutInflater)getActivity()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent because the dialog supplies the container through setView.
    View promptView =  inflater.inflate(R.layout.dialog_edit_bodyweight_entry, null);
    EditText inputBodyWeight = (EditText) promptView.findViewById(R.id.edit_body_weight);
    EditText inputEntryDate = (EditText) promptView.findViewById(R.id.edit_entry_date);
    inputBodyWeight.setText(defaultWeight == 0.0 ? "" : String.valueOf(defaultWeight));
    inputBodyWeight.setSelection(inputBodyWeight.getText().length());
    // The entry is saved on the date the dialog shows, until another one is picked.
    mSelectedDate = defaultDate;
    inputEntryDate.setText(dateFormat.format(defaultDate));
    // Not focusable, so tapping the field opens the date picker instead of the keyboard.
    inputEntryDate.setFocusable(false);
    // Calendar starts at the current time and only its year, month and day are replaced, so the
    // saved date is the picked day at the current clock time.
    DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
      Calendar cal = Calendar.getInstance();
      cal.set(year, monthOfYear, dayOfMonth);
      mSelectedDate = cal.getTime();
      inputEntryDate.setText(dateFormat.format(mSelectedDate));
    };
    inputEntryDate.setOnClickListener((view) -> {
      showDatePicker(dateSetListener);
    });
    builder.setView(promptView);
    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
      // Empty input closes the dialog without saving anything.
      if (!TextUtils.isEmpty(inputBodyWeight.getText())) {
        double weight = Double.parseDouble(inputBodyWeight.getText().toString());
        addWeightEntry(weight);
      }
    });
    AlertDialog dialog = builder.create();
    if (dialog.getWindow() != null) {
      // Opens the keyboard together with the dialog so the weight can be typed at once.
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    dialog.show();
  }

  /**
   * Keeps at most one entry per calendar day. The match uses the default-locale date string of
   * mSelectedDate on "dateWithoutHours", so a second save for the same day overwrites weight and
   * date and keeps the old key. The date is mSelectedDate: the dialog's defaultDate, or the date
   * picked in it.
   */
  public void addWeightEntry(double weight) {
    // Computed outside the transaction, and discarded when a same-day entry already exists.
    final long nextPrimaryKey = RealmManager.getNextId(WeightEntry.class);
    // The default date style carries no time of day, so two saves on the same day give equal
    // strings whatever the clock time.
    final String weightDate = DateFormat.getDateInstance().format(mSelectedDate);
    RealmManager.getRealm().executeTransaction((realm) -> {
      WeightEntry weightEntry = realm.where(WeightEntry.class).equalTo("dateWithoutHours", weightDate).findFirst();
      if (weightEntry == null) {
        weightEntry = new WeightEntry(nextPrimaryKey, weight, mSelectedDate);
      } else {
        weightEntry.setWeight(weight);
        weightEntry.setDate(mSelectedDate);
      }
      // insertOrUpdate handles both the new unmanaged object and the managed one just edited,
      // matching by primary key.
      realm.insertOrUpdate(weightEntry);
    });
    // The dialog forced the keyboard open, so it is hidden again after a save.
    AppUtils.Companion.hideSoftKeyboard(requireActivity());
  }

  public void showDatePicker(DatePickerDialog.OnDateSetListener listener) {
    Calendar calendar = Calendar.getInstance();
    // Opens on the date the add-entry dialog shows.
    calendar.setTime(mSelectedDate);
    DatePickerDialog datePickerDialog;
    datePickerDialog = new DatePickerDialog(requireContext(), listener,
        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));
    datePickerDialog.show();
  }

  private void setupChart() {
    final LineChart lineChartBodyWeight = chartBodyWeight;
    // An empty no-data text keeps the chart blank until the async query delivers entries.
    lineChartBodyWeight.setNoDataText("");
    Description description = lineChartBodyWeight.getDescription();
    description.setEnabled(false);
    lineChartBodyWeight.setDrawGridBackground(false);
    YAxis leftAxis = lineChartBodyWeight.getAxisLeft();
    YAxis rightAxis = lineChartBodyWeight.getAxisRight();
    rightAxis.setEnabled(false);
    XAxis xAxis = lineChartBodyWeight.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    // Granularity 1 keeps x-axis steps at whole units, matching the integer day offsets that
    // drawChart uses.
    xAxis.setGranularity(1f);
    xAxis.setDrawGridLines(false);
    xAxis.setCenterAxisLabels(false);
    int textColorPrimary = ThemeManager.getTextColorPrimary(requireContext());
    xAxis.setTextColor(textColorPrimary);
    leftAxis.setTextColor(textColorPrimary);
    Legend legend = lineChartBodyWeight.getLegend();
    legend.setTextColor(textColorPrimary);
  }

  /**
   * Deletes the given weight entry from Realm.
   */
  private void deleteEntry(WeightEntry weightEntry) {
    RealmManager.getRealm().executeTransaction(realm -> {
      // The entry is a managed object from the live results, so deleting it has to happen inside a
      // write transaction.
      weightEntry.deleteFromRealm();
    });
  }

  /**
   * Sets up the RecyclerView and its Adapter.
   */
  private void setupRecycler() {
    // findAllAsync returns at once and loads in the background, and the change listener added next
    // receives the loaded results.
    weightEntries = RealmManager.getRealm().where(WeightEntry.class).sort("date", Sort.DESCENDING).findAllAsync();
    weightEntries.addChangeListener(changeListener);
    // The adapter shares these live results, so the list and the chart reflect one query.
    WeightEntriesAdapter weightEntriesAdapter = new WeightEntriesAdapter(weightEntries, true, itemActionListener);
    LinearLayoutManager linearLayoutManager =
        new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    weightEntriesRecycler.setLayoutManager(linearLayoutManager);
    weightEntriesRecycler.setAdapter(weightEntriesAdapter);
    weightEntriesRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    ViewCompat.setNestedScrollingEnabled(weightEntriesRecycler, false);
  }

  /**
   * Draws the chart of body weight entries, oldest entry first.
   *
   * @param weightEntryResults weight entries sorted newest first.
   */
  private void drawChart(RealmResults<WeightEntry> weightEntryResults) {
    // An empty result draws a single point at (0, 0), with the axis starting at 0.
    if (weightEntryResults.isEmpty()) {
      chartBodyWeight.getAxisLeft().setAxisMinimum(0f);
      List<Entry> yEntry = new ArrayList<>();
      yEntry.add(new Entry(0, 0));
      final LineDataSet lineDataSet = new LineDataSet(yEntry, "weights");
      lineDataSet.setLabel(getString(R.string.bodyweight));
      final LineData lineData = new LineData(lineDataSet);
      lineData.setValueTextColor(ThemeManager.getTextColorPrimary(requireContext()));
      chartBodyWeight.setData(lineData);
      chartBodyWeight.invalidate();
      return;
    }
    final List<Entry> yEntries = new ArrayList<>();
    HashMap<Integer, String> xLabels = new HashMap<>();

    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
    // Walks from the oldest entry at the last index to the newest, so x values grow from left to
    // right.
    WeightEntry previousEntry = weightEntryResults.last();
    int weightEntryIndex = weightEntryResults.size() - 1;
    int daysSinceFirstEntry = 0;
    while (weightEntryIndex >= 0) {
      final WeightEntry weightEntry = weightEntryResults.get(weightEntryIndex);
      // x is the running sum of daysBetween over consecutive entries, starting from the oldest
      // entry compared with itself. If daysBetween gives whole-day gaps, entries 3 and then 6 days
      // apart get x = 0, 3, 9.
      daysSinceFirstEntry += DateHelper.INSTANCE.daysBetween(previousEntry.getDate(), weightEntry.getDate());
      final Date shortenedDate = DateHelper.INSTANCE.removeTime(weightEntry.getDate());
      yEntries.add(new Entry(daysSinceFirstEntry, (float) weightEntry.getWeight()));
      // When two entries share an x value, only the newer entry's label is kept, because later
      // puts overwrite earlier ones.
      xLabels.put(daysSinceFirstEntry, dateFormat.format(shortenedDate));
      previousEntry = weightEntry;
      weightEntryIndex--;
    }
    final DayAxisValueFormatter dayAxisValueFormatter = new DayAxisValueFormatter(xLabels);
    final XAxis xAxis = chartBodyWeight.getXAxis();
    final YAxis leftAxis = chartBodyWeight.getAxisLeft();
    final YAxis rightAxis = chartBodyWeight.getAxisRight();
    xAxis.setValueFormatter(dayAxisValueFormatter);
    // Asks for as many labels as there are distinct x values, forced so the chart does not choose
    // its own count.
    xAxis.setLabelCount(xLabels.entrySet().size(), true);

    final LineDataSet lineDataSet = new LineDataSet(yEntries, "weights");

    // The y axis starts 2 units below the lightest weight, so a minimum of 70.4 gives 68.4 and the
    // line stays above the bottom edge.
    leftAxis.setAxisMinimum(lineDataSet.getYMin() - 2);
    rightAxis.setAxisMinimum(lineDataSet.getYMin() - 2);
    lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    lineDataSet.setLabel(getString(R.string.bodyweight));
    lineDataSet.setColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
    lineDataSet.setCircleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
    lineDataSet.setDrawFilled(true);
    lineDataSet.setFillColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
    final LineData lineData = new LineData(lineDataSet);
    // Point values are shown truncated to whole numbers, so 72.9 appears as 72.
    lineData.setValueFormatter((float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) -> {
      return String.valueOf((int) value);
    });
    // Pins the x range to the first and last day offsets so the axis spans exactly the data.
    xAxis.setAxisMaximum(lineData.getXMax());
    xAxis.setAxisMinimum(lineData.getXMin());
    lineData.setValueTextColor(ThemeManager.getTextColorPrimary(requireContext()));
    chartBodyWeight.setData(lineData);
    // Animates the new data in over 1000 ms.
    chartBodyWeight.animateY(1000);
  }

  /**
   * Formats the xLabels of the chart (converts value into a String).
   */
  class DayAxisValueFormatter implements IAxisValueFormatter {

    /**
     * Maps day offsets to the dd/MM labels built by drawChart. The map is held by reference, not
     * copied.
     */
    private HashMap<Integer, String> xLabels;

    public DayAxisValueFormatter(HashMap<Integer, String> xLabels) {
      this.xLabels = xLabels;
    }

    @Override public String getFormattedValue(float value, AxisBase axis) {
      // Truncates the axis value, so 3.7 reads key 3, and positions without an entry get an empty
      // label.
      int key = (int)value;
      String label = xLabels.get(key);
      if (TextUtils.isEmpty(label)) {
        return "";
      }
      return label;
    }
  }
}
