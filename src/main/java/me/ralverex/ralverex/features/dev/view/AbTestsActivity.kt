/*
 * Shows a list of A/B tests for one segment, numbered 1 to 6, that is picked from a spinner.
 * Creating the screen restores a saved segment, disables the spinner, attaches both adapters and
 * the selection listener, and only then signals that view creation has finished. The presenter
 * pushes data back through setSegment and updateTests. A user's spinner choice reaches the
 * presenter only when it differs from the segment already held. The chosen segment is kept across
 * recreation in the saved state bundle.
 */
package me.ralverex.ralverex.features.dev.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.NothingSelectedSpinnerAdapter
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.dev.model.dto.ABTest
import me.ralverex.ralverex.features.dev.presenter.AbTestsPresenter
import me.ralverex.ralverex.features.dev.presenter.AbTestsPresenterInterface
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.TimeUtils

class AbTestsActivity : BaseActivity() {

	/* Views */

	@BindView(R.id.spinner_segment)
	lateinit var spinnerSegment: Spinner

	@BindView(R.id.text_tests_empty)
	lateinit var textTestsEmpty: TextView

	@BindView(R.id.list)
	lateinit var list: RecyclerView


	/* Adapters */

	private lateinit var testsAdapter: TestsAdapter

	private lateinit var segmentsAdapter: SegmentsAdapter


	/* Presenters */

	private lateinit var presenter: AbTestsPresenterInterface


	/* Variables */

	var selectedSegment: Int? = null

	companion object {

		/**
		 * Bundle key for the chosen segment; it is written only while a segment is set.
		 */
		private const val STATE_SEGMENT = "selectedSegment"
	}


	/* Events */

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.abtests)

		// The key check keeps selectedSegment null when nothing was saved, because getInt would
		// otherwise return 0, which is not a valid segment.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SEGMENT)) {
			selectedSegment = savedInstanceState.getInt(STATE_SEGMENT)
		}

		// Stays disabled until updateTests delivers the first list.
		spinnerSegment.isEnabled = false
		segmentsAdapter = SegmentsAdapter(spinnerSegment)
		spinnerSegment.adapter = segmentsAdapter

		testsAdapter = TestsAdapter()
		list.layoutManager = LinearLayoutManager(list.context)
		list.adapter = testsAdapter

		spinnerSegment.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
				val oldSegment = selectedSegment
				// The nullable cast lets a null data item leave selectedSegment null, in which
				// case the presenter is not called.
				selectedSegment = segmentsAdapter.selectedDataItem as Int?
				selectedSegment?.let {
					// setSegment stores the segment before moving the spinner, so the selection it
					// causes compares equal here and is not echoed back to the presenter.
					if (!CommonUtils.isObjectsBothNullOrEquals(oldSegment, it)) {
						presenter.onSegmentChanged(it)
					}
				}
			}

			override fun onNothingSelected(parent: AdapterView<*>) {
			}
		}

		onViewCreationFinished()
	}

	override fun createPresenter(): AbTestsPresenter {
		val presenter = AbTestsPresenter()
		this.presenter = presenter
		return presenter
	}

	/**
	 * The order matters: storing the value first is what lets the listener skip it.
	 */
	fun setSegment(segment: Int) {
		selectedSegment = segment
		segmentsAdapter.setSelectedSegment(segment)
	}

	fun updateTests(tests: List<ABTest>?) {
		testsAdapter.update(tests)
		// The empty message appears only for a non-null empty list; a null list hides it.
		textTestsEmpty.visibility = if (tests?.isEmpty() == true) View.VISIBLE else View.GONE
		// disabled in onCreate until the tests are there
		spinnerSegment.isEnabled = true
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		selectedSegment?.let { outState.putInt(STATE_SEGMENT, it) }
	}


	/* Adapters */

	class TestsAdapter : RecyclerView.Adapter<TestsAdapter.Holder>() {
		private val tests = mutableListOf<ABTest>()

		/**
		 * The items are copied into the adapter's own list, and a null argument simply empties it.
		 */
		fun update(tests: List<ABTest>?) {
			this.tests.clear()
			tests?.let { this.tests.addAll(it) }
			notifyDataSetChanged()
		}

		override fun getItemCount() = tests.size

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
			LayoutInflater.from(parent.context).inflate(R.layout.abtest_item, parent, false)
		)

		override fun onBindViewHolder(holder: Holder, position: Int) {
			holder.populate(position)
		}

		inner class Holder(view: View) : RecyclerView.ViewHolder(view) {

			/* Views */

			@BindView(R.id.text_name)
			lateinit var textName: TextView

			@BindView(R.id.text_description)
			lateinit var textDescription: TextView

			@BindView(R.id.text_task)
			lateinit var textTask: TextView

			@BindView(R.id.text_segments)
			lateinit var textSegments: TextView

			@BindView(R.id.text_started_time)
			lateinit var textStartedTime: TextView


			/* Events */

			init {
				ButterKnife.bind(this, view)
			}


			/* Methods */

			fun populate(position: Int) {
				// Segments are joined as "[a,b]": for example 2 and 5 give "[2,5]", and no
				// segments give "[]".
				val test = tests[position]
				textName.text = test.name
				textDescription.text = test.description

				val segments = StringBuilder()
				segments.append("[")
				for (i in 0 until test.segments.size) {
					segments.append(test.segments[i].toInt())
					if (i != test.segments.size - 1) {
						segments.append(',')
					}
				}
				segments.append("]")

				// The task line is built only when it is visible, which requires isStringEmpty to
				// have reported the task as non-empty before it is force-unwrapped.
				textTask.visibility = if (CommonUtils.isStringEmpty(test.task)) View.GONE else View.VISIBLE
				if (textTask.visibility == View.VISIBLE) {
					textTask.text = SpannedStringBuilder(textTask.context)
						.setBold().append("Task: ")
						.unsetBold().append(test.task!!)
						.build()
				}
				textSegments.text = SpannedStringBuilder(textSegments.context)
					.setBold().append("Segments: ")
					.unsetBold().append(segments.toString())
					.build()
				// The formatted start date is asserted non-null, so a null from calendarToString
				// throws here.
				textStartedTime.text = SpannedStringBuilder(textStartedTime.context)
					.setBold().append("Started: ")
					.unsetBold().append(
						TimeUtils.calendarToString(
							test.startedTime.calendar,
							TimeUtils.DATE_FORMAT_DDMMYYYY,
							false
						)!!
					)
					.build()
			}
		}
	}

	/**
	 * Spinner rows after the placeholder map to segments 1 to 6.
	 */
	private class SegmentsAdapter(spinner: Spinner) : NothingSelectedSpinnerAdapter(spinner) {

		// Segments are numbered from 1, spinner positions from 0
		fun setSelectedSegment(segment: Int) {
			// For example, segment 3 selects data position 2.
			setSelection(segment - 1)
		}

		override fun getDataItemCount() = 6

		/**
		 * Position 0 gives segment 1 and position 5 gives segment 6.
		 */
		override fun getDataItem(position: Int) = position + 1

		override fun getDataItemText(position: Int) = SpannedStringBuilder(spinner.context)
			.setAllerRegularTypeface()
			.setTextColorRes(R.color.edit_text_light_bg)
			.append(getDataItem(position).toString())
			.build()

		override fun getDropDownDataItemText(position: Int)
			= SpannedStringBuilder(spinner.context)
			.setAllerRegularTypeface()
			.setTextColorRes(R.color.edit_text_light_bg)
			.append(getDataItem(position).toString())
			.build()

		/**
		 * The hint shown while no segment is chosen, styled lighter than the numbered rows.
		 */
		override fun getNothingSelectedText() = SpannedStringBuilder(spinner.context)
			.setAllerLightTypeface()
			.setTextColorRes(R.color.edit_text_hint_light_bg)
			.append("Segment")
			.build()
	}
}
