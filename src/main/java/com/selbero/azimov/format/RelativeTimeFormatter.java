package com.selbero.azimov.format;

import android.text.format.DateUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.util.ArrayUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats durations between timestamps into a String in the format of relative time e.g 2 minutes
 * ago, in 3 days, etc.
 */
public class RelativeTimeFormatter {

  private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  private long referenceTime = 0;
  private RelativeTimeUnit cutoffUnit;
  private RelativeTimeUnit[] units;

  /**
   * pickUnit reads cutoffUnit.timeInMillis on every call, so the builder must set a cutoff unit
   * before format is used. A null unit list falls back to every enum value in declaration order.
   */
  RelativeTimeFormatter(Builder builder) {
    units = builder.units;
    cutoffUnit = builder.cutoffUnit;
    if (builder.dateFormat != null) dateFormat = builder.dateFormat;
    referenceTime = builder.referenceTime;
    if (units == null) units = RelativeTimeUnit.values();
  }


  public String format(long timeStamp) {
    // The sign carries the direction: a negative offset gets the "in" prefix, and a zero or
    // positive offset gets the "ago" suffix.
    long offset = timeStamp - referenceTime;
    RelativeTimeUnit unit = pickUnit(offset);
    if (unit != RelativeTimeUnit.TIMESTAMP) {
      // The count is truncated toward zero, e.g. 150,000 ms with MINUTES gives 2.
      return formatUnits((int)countUnits(offset, unit), unit);
    } else {
      return formatTimestamp();
    }
  }


  /**
   * Formats the reference time with the defined {@link DateFormat}.
   */
  private String formatTimestamp() {
    return dateFormat.format(new Date(referenceTime));
  }

  /**
   * Formats a {@link RelativeTimeUnit} count into the appropriate string. e.g '2 minutes ago' or
   * 'in 3 days'
   */
  private String formatUnits(int count, RelativeTimeUnit unit) {
    // The shown number is always the absolute count; the sign only decides the direction wording
    // below.
    String format = Controller.getInstance().getResources().getQuantityString(unit.pluralString,
        count, Math.abs(count));
    // NOW has no direction, so no "in" or "ago" is added.
    if (unit == RelativeTimeUnit.NOW) return format;
    if (count < 0) {
      format = Controller.getInstance().getString(R.string.in) + " " + format;
    } else {
      format = format + " " + Controller.getInstance().getString(R.string.ago);
    }
    return format;
  }

  /**
   * Returns the number of units that the offset should be represented by. If the offset was 50
   * seconds, and the cutoff unit was MINUTES, this method will return 0 because the offset does not
   * reach MINUTES. However if 5 minutes was given in that example it would return 5.
   */
  private long countUnits(long offset, RelativeTimeUnit cutoff) {
    if (cutoff == null) return -1;
    // NOW has a length of 0, so it returns before the division by zero below.
    if (cutoff == RelativeTimeUnit.NOW) return 0;
    return offset / cutoff.timeInMillis;
  }

  /**
   * Selects the appropriate RelativeTimeUnit for the given offset. If the offset reaches the
   * cutoff unit, returns {@link RelativeTimeUnit#TIMESTAMP}.
   */
  private RelativeTimeUnit pickUnit(long offset) {
    if (offset < 0) offset = -offset;
    // Offsets of at least one cutoff unit are shown as absolute dates, e.g. with DAYS any offset
    // of 86,400,000 ms or more.
    if (offset >= cutoffUnit.timeInMillis) return RelativeTimeUnit.TIMESTAMP;

    RelativeTimeUnit result = RelativeTimeUnit.NOW;
    RelativeTimeUnit[] individualUnits = offset > 0 ? units : ArrayUtils.reverse(units);
    // The unit list must stay in ascending length, because the loop stops at the first unit that
    // is too large.
    for (RelativeTimeUnit unit : individualUnits) {
      if (unit == RelativeTimeUnit.NOW) continue;
      if (unit == RelativeTimeUnit.TIMESTAMP) continue;
      // The division is done on longs before the float conversion, so the fraction is already
      // lost.
      float count = offset / unit.timeInMillis;
      // A unit is chosen only once the offset reaches two of it, e.g. 90 s gives 1 and stays NOW,
      // while 150 s gives 2 and picks MINUTES.
      if (count <= 1) {
        break;
      } else {
        result = unit;
      }
    }
    return result;
  }


  public static class Builder {

    private RelativeTimeUnit cutoffUnit;
    private RelativeTimeUnit[] units;
    private DateFormat dateFormat;
    private long referenceTime;

    public Builder() {
    }

    /**
     * Sets the largest {@link RelativeTimeUnit} that can be used to represent time. Dates
     * after this time will be formatted as absolute dates with the date format passed in
     * via {@link #setDateFormat(DateFormat)}.
     */
    public Builder setCutoffUnit(RelativeTimeUnit cutoffUnit) {
      this.cutoffUnit = cutoffUnit;
      return this;
    }

    public Builder setDateFormat(DateFormat dateFormat) {
      this.dateFormat = dateFormat;
      return this;
    }

    /**
     * Sets a reference time to calculate relative unit times from to the provided timestamp.
     */
    public Builder setReferenceTime(long referenceTime) {
      this.referenceTime = referenceTime;
      return this;
    }


    public RelativeTimeFormatter build() {
      return new RelativeTimeFormatter(this);
    }


  }

  //
  // Relative Time Enum
  //

  public enum RelativeTimeUnit {
    /**
     * NOW (length 0) and TIMESTAMP (-1) are markers that pickUnit skips, so they are never divided
     * by. Only the real units must stay in ascending order.
     */
    NOW(0, R.plurals.just_now),
    MINUTES(DateUtils.MINUTE_IN_MILLIS, R.plurals.minutes),
    HOURS(DateUtils.HOUR_IN_MILLIS, R.plurals.hours),
    DAYS(DateUtils.DAY_IN_MILLIS, R.plurals.days),
    TIMESTAMP(-1, -1);

    private final long timeInMillis;
    private final int pluralString;

    RelativeTimeUnit(long timeInMillis, int pluralString) {
      this.timeInMillis = timeInMillis;
      this.pluralString = pluralString;
    }
  }


}
