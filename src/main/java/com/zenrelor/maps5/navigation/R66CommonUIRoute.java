package com.zenrelor.maps5.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.StyleSpan;

import com.zenrelor.maps5.R;

import java.io.Serializable;

/**
 * A route as the engine reports it: departure and destination names, length in metres, time in
 * seconds, and whether it is a driving route (otherwise a walking one).
 */
public class R66CommonUIRoute implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String from;
	private final String to;
	private final int distance;
	private final int time;
	private final boolean driving;

	public R66CommonUIRoute(String from, String to, int distance, int time, boolean driving)
	{
		this.from = from;
		this.to = to;
		this.distance = distance;
		this.time = time;
		this.driving = driving;
	}

	public String getFrom()
	{
		return from;
	}

	public CharSequence getTo()
	{
		return to;
	}

	public int getDistance()
	{
		return distance;
	}

	public int getTime()
	{
		return time;
	}

	public boolean isDriving()
	{
		return driving;
	}

	/**
	 * "departure - destination" with the destination in bold; an empty departure is the user's own
	 * position.
	 */
	public Spanned toSpannedString(Context ctx)
	{
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(from == null || from.length() == 0 ? ctx.getString(R.string.eStrMyPosition) : from);
		sb.append(" - ");
		int start = sb.length();
		sb.append(to == null ? "" : to);
		sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return new SpannedString(sb);
	}
}
