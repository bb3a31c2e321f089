/*
 * Plain mutable holder for how a pivot field groups its values: two kind flags (date and numeric),
 * a numeric start, end and interval, and seven flags that choose date-time units from years down
 * to seconds. Every field starts at false or 0.0, and each setter writes its value on its own, so
 * no rule here keeps the flags consistent. For example, date and numeric grouping may both be
 * true, and a zero interval is stored as is. Code that reads a grouping must decide which flags
 * apply.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SPivotFieldGrouping;

import java.io.Serializable;

/**
 * Mutable implementation of {@link SPivotFieldGrouping}.
 */
public class PivotFieldGroupingImpl implements SPivotFieldGrouping, Serializable {

	private static final long serialVersionUID = 1L;

	private boolean _dateGrouping;
	private boolean _numericGrouping;
	/**
	 * Start, end and interval are stored unchecked, so start may exceed end and the interval may
	 * be zero or negative.
	 */
	private double _startNum;
	private double _endNum;
	private double _groupInterval;
	/**
	 * The unit flags are separate booleans, so several can be set together, for example years and
	 * months both true.
	 */
	private boolean _groupByYears;
	private boolean _groupByQuarters;
	private boolean _groupByMonths;
	private boolean _groupByDays;
	private boolean _groupByHours;
	private boolean _groupByMinutes;
	private boolean _groupBySeconds;

	@Override
	public boolean isDateGrouping() {
		return _dateGrouping;
	}

	public void setDateGrouping(boolean dateGrouping) {
		_dateGrouping = dateGrouping;
	}

	@Override
	public boolean isNumericGrouping() {
		return _numericGrouping;
	}

	public void setNumericGrouping(boolean numericGrouping) {
		_numericGrouping = numericGrouping;
	}

	@Override
	public double getStartNum() {
		return _startNum;
	}

	public void setStartNum(double startNum) {
		_startNum = startNum;
	}

	@Override
	public double getEndNum() {
		return _endNum;
	}

	public void setEndNum(double endNum) {
		_endNum = endNum;
	}

	@Override
	public double getGroupInterval() {
		return _groupInterval;
	}

	public void setGroupInterval(double groupInterval) {
		_groupInterval = groupInterval;
	}

	@Override
	public boolean isGroupByYears() {
		return _groupByYears;
	}

	public void setGroupByYears(boolean groupByYears) {
		_groupByYears = groupByYears;
	}

	@Override
	public boolean isGroupByQuarters() {
		return _groupByQuarters;
	}

	public void setGroupByQuarters(boolean groupByQuarters) {
		_groupByQuarters = groupByQuarters;
	}

	@Override
	public boolean isGroupByMonths() {
		return _groupByMonths;
	}

	public void setGroupByMonths(boolean groupByMonths) {
		_groupByMonths = groupByMonths;
	}

	@Override
	public boolean isGroupByDays() {
		return _groupByDays;
	}

	public void setGroupByDays(boolean groupByDays) {
		_groupByDays = groupByDays;
	}

	@Override
	public boolean isGroupByHours() {
		return _groupByHours;
	}

	public void setGroupByHours(boolean groupByHours) {
		_groupByHours = groupByHours;
	}

	@Override
	public boolean isGroupByMinutes() {
		return _groupByMinutes;
	}

	public void setGroupByMinutes(boolean groupByMinutes) {
		_groupByMinutes = groupByMinutes;
	}

	@Override
	public boolean isGroupBySeconds() {
		return _groupBySeconds;
	}

	public void setGroupBySeconds(boolean groupBySeconds) {
		_groupBySeconds = groupBySeconds;
	}
}
